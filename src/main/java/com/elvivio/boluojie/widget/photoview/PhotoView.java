/*
 * Image view that hands pinch zoom, pan, double tap and tap reports to a PhotoViewAttacher built
 * in its constructor, and passes each ZoomableView call straight through to it. ImageView itself
 * always draws with the image matrix; scale types set on this view go to the attacher, which turns
 * them into its base fit. Each image setter makes the attacher refit the new drawable, and
 * detaching from the window makes the attacher let go of the view.
 */
package com.elvivio.boluojie.widget.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom, panning and double-tap zoom, through a PhotoViewAttacher.
 */
public class PhotoView extends ImageView implements ZoomableView {

	private final PhotoViewAttacher attacher;
	/**
	 * Holds a scale type set while ImageView's constructor runs, before the attacher exists;
	 * having no initializer, this field keeps that value after super() returns.
	 */
	private ScaleType pendingScaleType;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public PhotoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		// The super call bypasses the override below, so the view itself draws through the image
		// matrix.
		super.setScaleType(ScaleType.MATRIX);
		attacher = new PhotoViewAttacher(this);
		// Hands the type saved during super() to the attacher now that it exists.
		if (pendingScaleType != null) {
			setScaleType(pendingScaleType);
			pendingScaleType = null;
		}
	}

	@Override
	public RectF getDisplayRect() {
		return attacher.getDisplayRect();
	}

	@Override
	public float getMaxScale() {
		return attacher.getMaxScale();
	}

	@Override
	public float getMidScale() {
		return attacher.getMidScale();
	}

	@Override
	public float getMinScale() {
		return attacher.getMinScale();
	}

	@Override
	public float getScale() {
		return attacher.getScale();
	}

	@Override
	public ScaleType getScaleType() {
		return attacher.getScaleType();
	}

	@Override
	public boolean isZoomable() {
		return attacher.isZoomable();
	}

	@Override
	public void setAllowParentInterceptOnEdge(boolean allowParentIntercept) {
		attacher.setAllowParentInterceptOnEdge(allowParentIntercept);
	}

	@Override
	public void setMaxScale(float maxScale) {
		attacher.setMaxScale(maxScale);
	}

	@Override
	public void setMidScale(float midScale) {
		attacher.setMidScale(midScale);
	}

	@Override
	public void setMinScale(float minScale) {
		attacher.setMinScale(minScale);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The attacher drops its listeners and its view here, so later calls through it no longer
		// act on this view.
		attacher.cleanup();
		super.onDetachedFromWindow();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor can set an image before the attacher exists
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener listener) {
		// The attacher owns the touch listener, so long presses come from its gesture detector.
		attacher.setOnLongClickListener(listener);
	}

	@Override
	public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangeListener listener) {
		attacher.setOnMatrixChangeListener(listener);
	}

	@Override
	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		attacher.setOnPhotoTapListener(listener);
	}

	@Override
	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// attacher is null only while ImageView's constructor runs.
		if (attacher != null) {
			attacher.setScaleType(scaleType);
		} else {
			pendingScaleType = scaleType;
		}
	}

	@Override
	public void setZoomable(boolean zoomable) {
		attacher.setZoomable(zoomable);
	}

	@Override
	public void zoomTo(float scale, float focalX, float focalY) {
		attacher.zoomTo(scale, focalX, focalY);
	}
}
