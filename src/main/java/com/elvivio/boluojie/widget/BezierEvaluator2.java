/*
 * Computes points on a Bézier curve for property animations. evaluate casts the animator's start
 * and end values to PointF and passes them to interpolate, which places the stored control points
 * between them. The curve's degree is the number of control points plus one, and each term is
 * weighted with coefficients built from power and binomial.
 */
package com.elvivio.boluojie.widget;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

import java.util.ArrayList;

public class BezierEvaluator2 implements TypeEvaluator {
	private ArrayList<PointF> controlPoints;

	@Override
	public Object evaluate(float fraction, Object startValue, Object endValue) {
		return interpolate(fraction, (PointF)startValue, (PointF)endValue);
	}

	public BezierEvaluator2(ArrayList<PointF> controlPoints) {
		this.controlPoints = controlPoints;
	}

	/**
	 * With one control point c the degree is 2, so at t = 0.5 the result is 0.25·p0 + 2·0.5·0.5·c
	 * + 0.25·p3, which is 0.25·p0 + 0.5·c + 0.25·p3.
	 */
	public PointF interpolate(float t, PointF p0, PointF p3) {
		float u = 1.0f - t;
		PointF result = new PointF();
		float x = power(u, controlPoints.size() + 1 )*(p0.x) + power(t, controlPoints.size() + 1 )*(p3.x);
		float y = power(u, controlPoints.size() + 1)*p0.y + power(t, controlPoints.size() + 1)*p3.y;
		for (int i = 1; i < controlPoints.size() + 1; i++) {
			x = x + binomial(controlPoints.size() + 1, i)*power(u, controlPoints.size() - i + 1)*power(t, i) *((this.controlPoints.get(i-1).x));
			y = y + binomial(controlPoints.size() + 1, i)*power(u, controlPoints.size() - i + 1)*power(t, i) *((this.controlPoints.get(i-1).y));
		}
		result.x = x;
		result.y = y;
		return result;
	}

	private float power(float x, int n) {
		float result = 1.0f;
		for (int i = 0; i < n; i++) {
			result = result * x;
		}
		return result;
	}

	/**
	 * Starts at n and multiplies by 1 through n−1, so factorial(4) = 4·1·2·3 = 24. interpolate
	 * only passes values of at least 1, and a long stays exact up to 20!.
	 */
	private long factorial(int n) {
		long res = n;
		for (int i = 1; i < n; i++) {
			res = res * i;
		}
		return res;
	}

	private long binomial(int n, int i) {
		return factorial(n) / (factorial(i) * factorial(n - i));
	}

	public static class WeightedPoint {
		PointF point;
		float weight;
		public PointF getPoint() {
			return point;
		}
		public void setPoint(PointF point) {
			this.point = point;
		}
		public float getWeight() {
			return weight;
		}
		public void setWeight(float weight) {
			this.weight = weight;
		}
	}
}
