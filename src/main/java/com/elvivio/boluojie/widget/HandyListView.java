/*
 * Base ListView that tracks scroll position and touch points for subclasses. It registers itself
 * as its own scroll listener to keep firstVisible, atTop and atBottom current. Its onTouchEvent
 * records the down, move and up coordinates, calls the matching abstract hook, and then passes the
 * event to ListView so normal scrolling still works.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public  abstract class HandyListView extends ListView implements AbsListView.OnScrollListener{
	
	protected Context context;
	protected LayoutInflater inflater;
	protected boolean atTop,atBottom;
	protected int firstVisible;
	protected android.graphics.Point downPoint,movePoint,upPoint;
	
	public HandyListView(Context context) {
		super(context);
		init(context);
	}
	
	public HandyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Because the view registers itself, a caller that sets a different scroll listener
		// replaces this one and the position flags stop updating.
		setOnScrollListener(this);
	}

	public HandyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		firstVisible = firstVisibleItem;
		// atTop is set when position 0 is the first visible item. Both flags are cleared only in
		// the else branch, so when one flag is set the other keeps its previous value.
		if ((view.getFirstVisiblePosition() == 0)) {
			atTop = true;
		} else if (view.getLastVisiblePosition() == view.getCount() - 1) {
			atBottom = true;
		} else {
			atTop = false;
			atBottom = false;
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
	}
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Points are in view coordinates truncated to int, so subclasses can compare them
			// directly, for example upPoint.y minus downPoint.y for the drag distance.
			downPoint = new android.graphics.Point((int)ev.getX(),(int)ev.getY());
			onTouchDown(ev);
			break;
		case MotionEvent.ACTION_UP:
			upPoint = new android.graphics.Point((int)ev.getX(),(int)ev.getY());
			onTouchUp(ev);
			break;
			case MotionEvent.ACTION_MOVE:
				movePoint = new android.graphics.Point((int)ev.getX(),(int)ev.getY());
				onTouchMove(ev);
				break;
		default:
			break;
		}
		// The hooks run before ListView's own handling, and the return value comes from ListView,
		// so subclasses cannot consume an event here.
		return super.onTouchEvent(ev);
	}
	
	
	
	public abstract void onTouchMove(MotionEvent ev);

	public abstract void onTouchDown(MotionEvent ev);
	
	public abstract void onTouchUp(MotionEvent ev);
	

	

}
