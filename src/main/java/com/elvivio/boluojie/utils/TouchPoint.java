/*
 * Stores one process-wide touch position and reports whether a point lies strictly less than 10
 * units from it. Until setTouchPoint runs, the stored point is (0, 0).
 */
package com.elvivio.boluojie.utils;

public class TouchPoint {
	
	private static float touchX = 0.f;
	private static float touchY = 0.f;

	public static void setTouchPoint(float touchX, float touchY) {
		TouchPoint.touchX = touchX;
		TouchPoint.touchY = touchY;
	}

	private static double distanceFromTouch(float x, float y) {
		return Math.sqrt((touchX - x) * (touchX - x) + (touchY - y)
				* (touchY - y));
	}
	
	public static boolean isNearTouchPoint(float x, float y) {
		if (distanceFromTouch(x, y) < 10.0)
			return true;
		else
			return false;
	}
}
