/*
 * Animator evaluator that moves a point along a cubic Bezier curve from the start value to the end
 * value, bent by the two control points given at construction.
 */
package com.elvivio.boluojie.widget;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator {
	private PointF startControl;
	private PointF endControl;
	
	@Override
	public Object evaluate(float fraction, Object startValue, Object endValue) {
		return interpolate(fraction, (PointF) startValue, (PointF) endValue);
	}
	
	public BezierEvaluator(PointF startControl, PointF endControl) {
		this.startControl = startControl;
		this.endControl = endControl;
	}
	
	/**
	 * Uses the cubic Bernstein weights; at t = 0.5 they are 1/8, 3/8, 3/8 and 1/8 for start, first
	 * control, second control and end. A new PointF is returned on each call.
	 */
	public PointF interpolate(float t, PointF startValue, PointF endValue) {
		PointF point = new PointF();
		float h = 1.0f - t;
        point.x = (h*h*h * startValue.x)
                     + (3 * h*h * t * startControl.x)
                     + (3 * h * t * t * endControl.x)
                     + (t * t * t * endValue.x);
        point.y = (h*h*h * startValue.y)
                     + (3 * h*h * t * startControl.y)
                     + (3 * h * t * t * endControl.y)
                     + (t * t * t * endValue.y);
		return point;
	}

}
