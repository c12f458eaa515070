/*
 * Turns a view one full turn, from 0 to 360 degrees, about the X, Y or Z axis chosen in the
 * constructor, using a Camera to build a 3D rotation matrix for each frame. The rotation is
 * centred on the pixel point (pivotX, pivotY) in the view's own coordinates.
 */
package com.elvivio.boluojie.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕x,y,z旋转
 */
public class RotateAnimation extends Animation {

	/** 围绕某个轴进行旋转 */
	public enum Mode{X,Y,Z}
	/** X 中心点  Y中心点*/
	private float pivotX,pivotY;
	/** 相机旋转 */
	private Camera camera;
	
	private Mode mode;
	
	/**
	 * @param pivotX  围绕旋转的x点
	 * @param pivotY  围绕旋转的y点
	 * @param mode  围绕旋转的轴
	 */
	public RotateAnimation(float pivotX, float pivotY ,Mode mode) {
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.mode = mode;
	}

	@Override
	public void initialize(int width, int height, int parentWidth , int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The Camera is created here, so applyTransformation needs initialize to have run first.
		camera = new Camera();
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final int end = 360;
		// Degrees grow linearly with the interpolated time; for example, 0.25 gives 90.
		float degress = end * interpolatedTime;
		Matrix matrix = t.getMatrix();
		// Save and restore undo each frame's rotation, so rotations do not add up from frame to
		// frame.
		camera.save();
		if(mode == Mode.X){
			camera.rotateX(degress);  //围绕x旋转
		}
		if(mode == Mode.Y){
			camera.rotateY(degress);  //围绕Y旋转
		}
		if(mode == Mode.Z){
			camera.rotateZ(degress);  //围绕Z旋转
		}
		camera.getMatrix(matrix);
		camera.restore();
		// Moving the pivot to the origin before the rotation and back after it turns the view
		// about the pivot instead of its top-left corner.
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);
	}

}
