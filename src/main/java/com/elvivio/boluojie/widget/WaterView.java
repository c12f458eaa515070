/*
 * Draws a liquid level inside a circular clip, filled from the bottom in proportion to
 * currentWater over capacity, with a sine-shaped surface. The constructor fixes the size at 28 by
 * 29 dp rather than taking it from layout. A caller sets capacity through setWaterAmount before
 * setVelocity or addWater, since both divide by it. start() then runs a WaterThread that advances
 * wavePhase and posts a redraw every frameDelay ms, and onDraw rebuilds the wave path from
 * waterLevelY and wavePhase. When the amount reaches capacity, the thread posts
 * FullListener.onFull to the UI thread and sets isWaterFull, which holds the phase still until a
 * setter clears it.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class WaterView extends View {

	Path circlePath = new Path();  //根据裁剪区域形状生成圆形Path
	     private Path waveFillPath = new Path(); //绘制填充水波的Path
	     private Path waveOutlinePath = new Path(); //绘制水波外轮廓线的Path
	     private float waveFrequency = 0.01f;  //水波频率(个数)
	 
	     /**
	      * Radians added to the sine argument; WaterThread writes it and onDraw reads it on the UI
	      * thread.
	      */
	     float wavePhase = 0.0f;  //水波移动位移
	     /**
	      * Screen y of the water surface, measured down from the top: viewHeight means empty and 0
	      * means full.
	      */
	     float waterLevelY = 0.0f; //水位高度
	 
	     private int viewWidth;  //视图宽度
	     private int viewHeight; //视图高度
	     private int waveAmplitude = 5; //水波振幅(单位:像素)
	     private Paint frontPaint; //水波画笔
	     private Paint backPaint;

	     private float centerX;  //圆形区域中心点x坐标
	     private float centerY; //圆形区域中心点y坐标

	 	private float currentWater;

	 	private float capacity;

	 	private float phaseStep = 0.4f;

	 	/**
	 	 * Filled height in pixels; setVelocity and fill derive waterLevelY from it, while addWater
	 	 * moves waterLevelY by a delta instead.
	 	 */
	 	private  volatile int waterHeightPx =  5;

	 	/**
	 	 * Milliseconds WaterThread sleeps per frame; at 100 ms the phase gains about ten steps of
	 	 * 0.4 rad per second.
	 	 */
	 	private int frameDelay = 100;

	 	private volatile boolean running = false;
	 	volatile WaterThread animThread;

	 	/**
	 	 * Both active and running must stay true for WaterThread to keep looping; stop() and
	 	 * reset() clear both.
	 	 */
	 	private volatile boolean active = false;
	 	public WaterView(Context context) {
	         this(context, null);
	     }
	 	public WaterView(Context context, AttributeSet attrs) {
	         this(context, attrs, 0);
	     }
	     public WaterView(final Context context, AttributeSet attrs, int defStyleAttr) {
	         super(context, attrs, defStyleAttr);
	         waveAmplitude = 5;
	         phaseStep = 0.4f;
	         waterHeightPx =  5;
	         frameDelay = 100;

	         // Both gradients run diagonally across the view's box and clamp beyond it; onDraw
	         // draws only with frontPaint.
	         LinearGradient lg = new LinearGradient(0, 0, dpToPx(context, 28f),dpToPx(context, 29f),
	        		 Color.parseColor("#ff6eb4"), Color.parseColor("#e61153"), Shader.TileMode.CLAMP);
	 	     LinearGradient lg1 = new LinearGradient(0, 0, dpToPx(context, 28f),dpToPx(context, 29f),
		        		 Color.parseColor("#7FB75A"), 	Color.parseColor("#7308A9"), Shader.TileMode.CLAMP);
	         
	        
	         frontPaint = new Paint();
	         frontPaint.setShader(lg);
	         frontPaint.setAntiAlias(true);
	         
	         backPaint = new Paint();
	         backPaint.setShader(lg1);
	         backPaint.setAntiAlias(true);
	         
	         // Rounded dp conversion: at density 2, 28 dp gives 56 px and 29 dp gives 58 px, so
	         // the centre computed below is (28, 29) and the circle radius is 29.
	         viewWidth = dpToPx(context, 28f);
	         viewHeight = dpToPx(context, 29f);
	         waterLevelY = viewHeight;//位置
	 
	         centerX = viewWidth / 2;
	         centerY = viewHeight / 2;
	 
	         //把矩形区域裁剪为圆形区域
	         circlePath.addCircle(centerX, centerY, viewHeight / 2, Path.Direction.CCW);
	     }
	     @Override
	     protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	         super.onSizeChanged(w, h, oldw, oldh);
	     }
	 
	     @Override
	     protected void onDraw(Canvas canvas) {
	         //裁剪为圆形
	         canvas.clipPath(circlePath, Region.Op.INTERSECT);

	         // When running is false only the clip is applied, so the circle stays empty.
	         if (running) {
	        	 canvas.drawPath(buildWaveFillPath(), frontPaint);
			}
		}
	     
	    /**
	     * Stores the capacity that setVelocity divides by, then sets the level from waterAmount;
	     * capacity must be non-zero before any setter runs.
	     */
	    public void setWaterAmount(long waterAmount,long capacity) {
			currentWater = waterAmount;
			this.capacity = capacity;
			
			 waterLevelY = viewHeight;//位置
			 
			setVelocity(waterAmount);
		}

	     /**
	      * 生成填充水波的波形路径
	      *
	      * @return
	      */
	     private Path buildWaveFillPath() {
	         // The same Path is reused every frame, so reset() must clear the previous wave before
	         // new points are added.
	         waveFillPath.reset();
	         waveFillPath.moveTo(0, viewHeight);
	         for (float i = 0.0f; i <= viewWidth; i++) {
	             // One vertex per pixel column; the sine argument starts at wavePhase on the left
	             // edge and grows by a fixed span across the width, whatever the width is. The
	             // amplitude of 5 moves the surface up to 5 px either side of waterLevelY.
	             float y = waterLevelY + (float)(waveAmplitude * Math.sin(4.71238898038469 / viewWidth * i + wavePhase));
	             waveFillPath.lineTo(i, y);
	         }
	         // Dropping to the bottom corners and closing encloses the area under the surface, and
	         // the clip then trims it to the circle.
	         waveFillPath.lineTo(viewWidth, viewHeight);
	         waveFillPath.lineTo(0, viewHeight);
	         waveFillPath.close();
	 
	         return waveFillPath;
	     }
	 
	     /**
	      * 生成绘制水波外轮廓的波形路径
	      * @return
	      */

	     private Path buildWaveOutlinePath() {
	         waveOutlinePath.reset();
	         waveOutlinePath.moveTo(0, viewHeight);
	         for (float i = 0.0f; i <= viewWidth; i++) {
	             float y = waterLevelY + (float)(waveAmplitude * Math.sin(waveFrequency * i + wavePhase));
	             waveOutlinePath.lineTo(i, y);
	         }
	         waveOutlinePath.lineTo(viewWidth, viewHeight);
	         waveOutlinePath.lineTo(0, viewHeight);
	         waveOutlinePath.close();
	 
	         return waveOutlinePath;
	     }
	     
	     /**
	      * Adds 0.5 before truncating so the result rounds to nearest: at density 1.5, 29 dp is
	      * 43.5 and becomes 44.
	      */
	     public int dpToPx(Context context ,float dp) {
	         return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	     }
	     
	     
	     
	     /**
	      * Nulling animThread ends the old thread through its animThread==this check. invalidate()
	      * must run on the UI thread, unlike the postInvalidate the setters use.
	      */
	     public void reset(){
	    	 if (animThread!=null) {
				animThread = null;
			}
	    	 active = false;
	    	 running = false;
	    	 isWaterFull = false;
	    	 waterLevelY = viewHeight;//位置
	    	 wavePhase = 0.0f;
	    	invalidate();
	     }
	     
	     /**
	      * Does not redraw; the next draw shows an empty circle because running is false.
	      */
	     public void stop() {
	    	 active = false;
	    	 running = false;
	    	 isWaterFull = false;
		}
	     
	     /**
	      * A second start() while running only resets the flags and keeps the existing thread.
	      */
	     public void start(){
	    	 active = true;
	    	 isWaterFull = false;
	    	 if(!running)
	    	 {
	    		 running = true;
	    		 animThread = new WaterThread();
	    		 animThread.start();
	    	 }
	     }
	     
	     
	     
	     public interface FullListener{
	    	 public void onFull();
	     }
	     
	     FullListener fullListener;
	     
	     /**
	      * velocity is the absolute amount: with capacity 100, viewHeight 58 and velocity 50,
	      * waterHeightPx is 29 and waterLevelY is 29, which is half way up.
	      */
	     public synchronized void setVelocity(long velocity){
	    	 isWaterFull = false;
	    	 currentWater = velocity;
		     waterHeightPx=(int) (currentWater*viewHeight/capacity);
		     waterLevelY=viewHeight-waterHeightPx;
		     postInvalidate();
	     }
	     
	     /**
	      * Shifts the level by the share of the height that the added amount represents: with
	      * viewHeight 58 and capacity 100, adding 10 raises the surface by 5.8 px, and a negative
	      * amount lowers it.
	      */
	     public synchronized void addWater(long water){
	    	 isWaterFull = false;
			currentWater += water;
			waterHeightPx = (int) (currentWater * viewHeight / capacity);
			waterLevelY-=viewHeight*water/capacity;
	        postInvalidate();
			
		}
	     
	     
	     public synchronized float getCurrentWater() {
	    	 return currentWater;
		}
	     
	     
	     class WaterThread extends Thread{

			@Override
			public void run() {
				// Exits after stop() or reset() clears a flag, or once a newer thread replaces it.
				// The thread is not interrupted, so a pending sleep still finishes first.
				while (running&&active&&animThread==this) {
					if(!isWaterFull)
					{
						try {
							sleep(frameDelay);
				            wavePhase += phaseStep;//水波移动位移
				            postInvalidate();
				            // The currentWater > 0 test stops an empty view with capacity 0 from
				            // counting as full.
				            if(currentWater>=capacity&&currentWater>0)
				            {
				            	if(fullListener!=null)
				            	{
			            			// post() queues onFull to run on the UI thread instead of this
			            			// worker thread.
			            			post(new Runnable() {
											@Override
											public void run() {
												fullListener.onFull();
											}
										});
								}
				            	// Marks the fill as handled so onFull is not posted again each
				            	// frame; setVelocity, addWater, start or clearFull clears it
				            	// again.
				            	isWaterFull = true;
				            }
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}	
			}
	    	 
	     }
	     
	     
	     private boolean isWaterFull = false;
	     
	     /**
	      * Compares the amounts directly and ignores isWaterFull, so it can return true before the
	      * thread has noticed.
	      */
	     public  boolean isFull(){
	    	 return currentWater>=capacity;
	     }
	     
		public void fill() {
			// Puts the level at the top: waterHeightPx equals viewHeight and waterLevelY becomes
			// 0.
			currentWater = capacity;
			waterHeightPx=(int) (currentWater*viewHeight/capacity);
			waterLevelY=viewHeight-waterHeightPx;
			postInvalidate();
		}
		
		/**
		 * Freezes the wave as if full without changing the amount; clearFull lets a running thread
		 * advance it again.
		 */
		public void markFull() {
			isWaterFull = true;
		}
		public void clearFull() {
			isWaterFull = false;
		}
		public void setFullListener(FullListener fullListener) {
			this.fullListener = fullListener;
		}
	     
}
