/*
 * Reads the activity's default display metrics once, when constructed, and holds the pixel width
 * and height, density and dpi. The setters overwrite those values without reading the display
 * again, and setting another activity does not refresh them.
 */
package com.elvivio.boluojie.widget.wheel;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenInfo {
	private int width;
	private int height;
	private float density;
	private int densityDpi;
	
	private Activity activity;
	
	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public int getDensityDpi() {
		return densityDpi;
	}

	public void setDensityDpi(int densityDpi) {
		this.densityDpi = densityDpi;
	}

	public ScreenInfo(Activity activity){
		this.activity=activity;
		
		this.initMetrics();
	}
	
	private void initMetrics(){
		DisplayMetrics dm = new DisplayMetrics();
	    // Runs from the constructor, so the activity passed in must be non-null and have a window
	    // manager, or construction throws.
	    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		width = dm.widthPixels;
		height = dm.heightPixels;
		density = dm.density;
		densityDpi = dm.densityDpi;
	}
}
