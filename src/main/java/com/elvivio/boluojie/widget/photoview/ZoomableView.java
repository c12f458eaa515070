/*
 * Declares what a zoomable image view offers: its display rectangle, current scale and scale type,
 * three scale limits, turning zoom on or off, letting a parent intercept at edges, and tap,
 * long-click and matrix-change listeners.
 */
package com.elvivio.boluojie.widget.photoview;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom and tap controls for an image view; the listener types come from PhotoViewAttacher.
 */
public interface ZoomableView
{
	RectF getDisplayRect();
	
	float getMaxScale();
	
	float getMidScale();
	
	float getMinScale();
	
	float getScale();
	
	ImageView.ScaleType getScaleType();

	boolean isZoomable();
	
	void setAllowParentInterceptOnEdge(boolean allowParentIntercept);
	
	void setMaxScale(float maxScale);
	
	void setMidScale(float midScale);
	
	void setMinScale(float minScale);
	
	void setOnLongClickListener(View.OnLongClickListener listener);
	
	void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangeListener listener);
	
	void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener);
	
	void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener);
	
	void setScaleType(ImageView.ScaleType scaleType);
	
	void setZoomable(boolean zoomable);
	
	/**
	 * Scales the view to the given scale around the point given by focalX and focalY.
	 */
	void zoomTo(float scale, float focalX, float focalY);
}
