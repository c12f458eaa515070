/*
 * Wraps a ViewPager so that a horizontal drag stays with the pager until it is at its first or
 * last page. On touch down the layout forbids its parent from intercepting. During a move it gives
 * control back when the swipe would go past either end. The layout never intercepts touches
 * itself.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ViewPagerLayout extends RelativeLayout {
	    float lastX = 0;
	    ViewPager child_viewpager;

	    public ViewPagerLayout(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    @Override
	    public boolean onInterceptTouchEvent(MotionEvent ev) {
	        switch (ev.getAction()) {
	            case MotionEvent.ACTION_DOWN: {
	                // Records the down X. Moves are compared against this point, because lastX is
	                // not updated during a move.
	                lastX = ev.getX();
	                // 告诉父布局，不用管我要干啥了。要干啥我自己来就行
	                getParent().requestDisallowInterceptTouchEvent(true);
	                break;
	            }

	            case MotionEvent.ACTION_MOVE: {
	                // 如果两次X坐标相同且处于第一页或最后一页，由父控件决定
	                if (lastX == ev.getX()) {
	                    // The pager must have been set through setChild_viewpager, with an
	                    // adapter, before any move arrives.
	                    if (child_viewpager.getCurrentItem() == 0
	                            || child_viewpager.getCurrentItem() == child_viewpager
	                            .getAdapter().getCount() - 1) {
	                        getParent().requestDisallowInterceptTouchEvent( false);
	                    }
	                } else {
	                    // 如果是往左滑，看是否已经在最后一页
	                    if (lastX > ev.getX()) {
	                        if (child_viewpager.getCurrentItem() == child_viewpager
	                                .getAdapter().getCount() - 1) {
	                            // 允许父视图拦截
	                            getParent().requestDisallowInterceptTouchEvent(
	                                    false);
	                        }
	                    } else if (lastX < ev.getX()) {
	                        if (child_viewpager.getCurrentItem() == 0) {
	                            getParent().requestDisallowInterceptTouchEvent( false);
	                        }
	                    } else {
	                        getParent().requestDisallowInterceptTouchEvent(true);
	                    }
	                }
	                break;
	            }
	            case MotionEvent.ACTION_CANCEL:
	            case MotionEvent.ACTION_UP: {
	                // A finished or cancelled gesture always lets the parent intercept again.
	                getParent().requestDisallowInterceptTouchEvent( false);
	                break;
	            }

	            default:
	                break;
	        }
	        // Returning false leaves every event to the children.
	        return false;
	    }

	    // 将ViewPager传递进来
	    public void setChild_viewpager(ViewPager child_viewpager) {
	        this.child_viewpager = child_viewpager;
	    }

	}
