/*
 * Draws a circular progress indicator: a gradient disc, a filled segment whose height follows a
 * 0–100 value, two concentric rings that cross-fade, and either an icon or "Loading.." text in the
 * middle. onSizeChanged fixes the center, radius and arc bounds, and onLayout builds the gradient
 * from them. updateArc turns the value into a closed path that onDraw fills. setIcon picks the
 * icon and restarts a Handler task that steps the value and ring alphas every 100 ms and then
 * invalidates. The value is not stepped while the backup icon is shown.
 */
package com.renlazo.appsbackup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.renlazo.appsbackup.support.StoragePaths;
import com.renlazo.appsbackup.support.StorageUtils;

public class CustomFillingCircleView extends View implements StoragePaths {

	/**
	 * Null means the loading text is drawn instead; only setIcon changes this.
	 */
	private Bitmap currentBitmap=null;
	private Bitmap sdCardBitmap=null;
	private Bitmap phoneBitmap=null;
	private Bitmap backupBitmap=null;

	private int fillColor;
	private int strokeColor;
	/**
	 * Fill level in percent. setValue and the animation store it unclamped; only init passes it
	 * through clampValue.
	 */
	private int value;
	private int radius;
	private int ringColorOuter=0xFF005AFD;
	private int ringColorInner=0xFF7FACFF;
	private Paint ringPaint = new Paint();

	private PointF center = new PointF();
	private RectF arcBounds = new RectF();
	private Path arcPath = new Path();
	private Paint backgroundPaint = new Paint();
	private Paint fillPaint = new Paint();
	private Paint textPaint = new Paint();
	private String loadingText="Loading..";

	/**
	 * The two ring alphas move in opposite directions by alphaStep, so one ring brightens as the
	 * other fades.
	 */
	private int outerAlpha=255;
	private int innerAlpha=0;
	private int alphaStep=40;
	private boolean fadingIn=false;
	private int animDelay=100;
	private Handler animHandler=new Handler();
	/**
	 * True while the animation is draining the fill rather than raising it.
	 */
	private boolean valueDecreasing=false;

	public CustomFillingCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomFillingCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomFillingCircleView(Context context) {
		super(context);
		init();
	}

	private void init(){
		sdCardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading_sd_ic);
		phoneBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading_phone_ic);
		backupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.creating_backup);

		fillColor = 0xFF015AFF;
		strokeColor = Color.BLACK;
		value = 0;
		clampValue(value);

		fillPaint.setColor(fillColor);
		fillPaint.setAntiAlias(true);

		backgroundPaint.setColor(strokeColor);
		backgroundPaint.setAntiAlias(true);

		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(StorageUtils.dpToPx(getContext(), 1.0F));
		ringPaint.setAntiAlias(true);

		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(StorageUtils.spToPx(getContext(), 18.0F));
	}

	public void setFillColor(int color) {
		fillColor = color;
		fillPaint.setColor(fillColor);
		invalidate();
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setStrokeColor(int color) {
		strokeColor = color;
		backgroundPaint.setColor(strokeColor);
		invalidate();
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	/**
	 * Rebuilds the arc but does not invalidate; the animation task redraws after calling it.
	 */
	public void setValue(int newValue) {
		value = newValue;
		updateArc();
	}

	public int getValue() {
		return value;
	}

	private void clampValue(int newValue) {
		value = Math.min(100, Math.max(0, newValue));
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		super.onSizeChanged(width, height, oldw, oldh);
		center.x = getWidth() / 2;
		center.y = getHeight() / 2;
		// The radius is a quarter of the width, whatever the height: a 400 px wide view gives 100.
		radius = (int) ((getWidth() / 2) * 0.5);
		arcBounds.set(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
		updateArc();
	}

	// Rebuilds the filled segment of the circle for the current value (0-100)
	private void updateArc() {
		// Integer arithmetic truncates the level to whole pixels. Worked example with center
		// (200,200), radius 100 and value 50: height = 300 - (100 - 1) = 201, so the chord is 1 px
		// below center, deltaX ≈ 100.005 and angle ≈ 0.57°.
		float height = (center.y + radius) - (((2 * radius) * value / 100) - 1);
		float deltaX = center.x - (float)Math.sqrt(Math.pow(radius, 2.0) - Math.pow(height - center.y, 2.0));
		float angle = (float)Math.toDegrees(Math.atan((center.y - height) / (deltaX - center.x)));
		float startAngle = 180 - angle;
		// For value 50 the arc starts near 179.4° and sweeps about -178.9°. A negative sweep runs
		// counter-clockwise on screen, so the arc goes from the left edge down through the bottom
		// to the right edge, and close() adds the chord that caps the filled part.
		float sweep = 2 * angle - 180;
		// rewind drops the previous segment so each call holds a single arc.
		arcPath.rewind();
		arcPath.addArc(arcBounds, startAngle, sweep);
		arcPath.close();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// In a layout pass onSizeChanged runs before onLayout, so the gradient spans the current
		// circle from top to bottom. The shader, not the color from setStrokeColor, decides the
		// disc's colors.
		backgroundPaint.setShader(new LinearGradient(
				center.x, center.y - radius, center.x, center.y + radius,
				0xFF035CFF, Color.WHITE, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A translucent white wash covers the whole view before the disc, so content behind it
		// shows faintly.
		canvas.drawColor(0xAAFFFFFF);
		canvas.drawCircle(center.x, center.y, radius, backgroundPaint);
		canvas.drawPath(arcPath, fillPaint);
		ringPaint.setColor(ringColorOuter);
		ringPaint.setAlpha(outerAlpha);
		// Both rings sit outside the disc. Color is set before alpha on each one because setColor
		// also replaces the alpha.
		canvas.drawCircle(center.x, center.y, radius*1.135f, ringPaint);
		ringPaint.setColor(ringColorInner);
		ringPaint.setAlpha(innerAlpha);
		canvas.drawCircle(center.x, center.y, radius*1.3f, ringPaint);
		// The text baseline is moved down by half the text height, which is half of -(ascent +
		// descent), so the line is centered vertically.
		if(currentBitmap!=null) canvas.drawBitmap(currentBitmap, center.x-currentBitmap.getWidth()/2, center.y-currentBitmap.getHeight()/2, null);
		else canvas.drawText(loadingText, center.x - textPaint.measureText(loadingText) / 2, center.y - ((textPaint.ascent() + textPaint.descent()) / 2), textPaint);
	}

	/**
	 * Stops the task and zeroes the state without redrawing or rebuilding the arc, so the current
	 * path stays until setValue or a size change.
	 */
	public void reset() {
		animHandler.removeCallbacks(animTask);
		value = 0;
		outerAlpha=255;
		innerAlpha=0;
		valueDecreasing=false;
		fadingIn=false;
	}

	/**
	 * An unknown non-null name keeps the current icon; every call, null included, restarts the
	 * animation.
	 */
	public void setIcon(String iconName){
		if(iconName!=null){
			if(iconName.equals("sdCardAnalysis")) currentBitmap=sdCardBitmap;
			else if(iconName.equals("phoneAnalysis")) currentBitmap=phoneBitmap;
			else if(iconName.equals("backupIc")) currentBitmap=backupBitmap;
		}
		else currentBitmap=null;
		
		restartAnimation();
	}
	
	private void restartAnimation() {
		// Only the fields are zeroed here. The arc keeps its last shape until an animation step
		// calls setValue, and with the backup icon no step does.
		value = 0;
		outerAlpha=255;
		innerAlpha=0;
		valueDecreasing=false;
		fadingIn=false;
		
		// Removing first keeps a single pending task, so repeated setIcon calls don't stack extra
		// loops.
		animHandler.removeCallbacks(animTask);
		animHandler.postDelayed(animTask, animDelay);
	}

	// Fills and drains the circle and cross-fades the two rings, re-posting itself each step
	private Runnable animTask=new Runnable() {

		@Override
		public void run() {

			// With the backup icon the fill is frozen and only the rings pulse.
			if(currentBitmap==null || !currentBitmap.equals(backupBitmap)){
				if(!valueDecreasing){
					// Filling by 4 from 0 reaches 100 after 25 steps; the next step finds it not
					// below 100 and turns to draining.
					if(value<100) value+=4;
					else {
						value=100;
						valueDecreasing=true;
					}

					setValue(value);
				}
				else {
					// Draining by 8 from 100 passes 4 and then -4 before the next step sets 0 and
					// turns back to filling.
					if(value>0) value-=8;
					else {
						value=0;
						valueDecreasing=false;
					}

					setValue(value);
				}
			}
			
			if(!fadingIn){
				// With alphaStep 40 the outer ring goes 255, 215 and so on down to 15, then -25,
				// which is snapped to 0 with the inner ring at 255. A half-cycle takes 7 steps,
				// about 700 ms at the 100 ms delay.
				if(outerAlpha>0){
					outerAlpha-=alphaStep;
					innerAlpha+=alphaStep;
					if(outerAlpha<=0){
						outerAlpha=0;
						innerAlpha=255;
						fadingIn=true;
					}
				}
			}
			else {
				if(outerAlpha<255){
					outerAlpha+=alphaStep;
					innerAlpha-=alphaStep;
					if(outerAlpha>=255){
						outerAlpha=255;
						innerAlpha=0;
						fadingIn=false;
					}
				}
			}

			invalidate();
			// The task re-posts itself every time. Only reset() and restartAnimation() remove it.
			animHandler.postDelayed(animTask, animDelay);
		}
	};
}
