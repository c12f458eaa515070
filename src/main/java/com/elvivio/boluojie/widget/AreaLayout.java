/*
 * Lays children out in a grid of five equal square cells per row, and wraps its height to the
 * number of rows. onMeasure derives the cell size from the width and measures every child to
 * exactly that size; onLayout reuses the cellWidth and cellHeight that onMeasure stored, so it
 * relies on a measure pass having run first.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 地区布局
 */
public class AreaLayout extends ViewGroup {

	private static final String TAG = "AreaLayout";
	private static final int COLUMN_COUNT = 5; //一行固定为五列
	private static final int TOP_GAP = 5; 
	private static final int SIDE_GAP = 2; 
	
	private int cellWidth = 0;
	private int cellHeight = 0;
	
	public AreaLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public AreaLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AreaLayout(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		int contentWidth = width - paddingLeft - paddingRight;
		
		// Example: width 500 with no padding gives 100 per column, then 96 after the 4 px
		// subtracted below, for a 96 x 96 cell.
		cellWidth = cellHeight = contentWidth / COLUMN_COUNT; //计算列宽
		cellWidth = cellWidth - 4;  //面减掉边距
		cellHeight = cellHeight - 4; 
		
		int cellWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
		int cellHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
		
		int childCount = getChildCount();//获取子view的数量
		
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			view.measure(cellWidthSpec, cellHeightSpec);
		}
		
		// Rounds the row count up, e.g. 7 children give 2 rows.
		int rowCount = childCount % COLUMN_COUNT == 0 ? childCount / COLUMN_COUNT : childCount / COLUMN_COUNT + 1;
		
		// Each row takes the cell height plus TOP_GAP above and below; with 96 px cells and 7
		// children the height is 2 * 106 = 212 plus vertical padding.
		height = rowCount * (cellHeight + TOP_GAP * 2) + paddingTop + paddingBottom;
		
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		
		//使用这个方法可以间接改变viewgroup的大小。
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightSpec));
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		
		int childCount = getChildCount();
		
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			
			int row = i / COLUMN_COUNT;
			int column = i % COLUMN_COUNT;
			
			// The column step adds back the 4 px taken from the cell, and SIDE_GAP puts 2 px on
			// each side. Column 2 of row 1 with 96 px cells starts at x = 2 * 100 + 2 = 202, y =
			// 106 + 5 = 111.
			int x = paddingLeft + column * (cellWidth + 4) + SIDE_GAP;
			int y = paddingTop + row * (cellHeight + TOP_GAP * 2) + TOP_GAP; 
			int x2 = x + cellWidth;
			int y2 = y + cellHeight;
			view.layout(x, y, x2, y2);
		}
	}
}
