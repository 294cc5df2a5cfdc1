/*
 * Draws one square grid cell: a bitmap that a Matrix scales, centers and rotates, plus optional
 * overlays. setImage supplies the bitmap and every drawing flag in one call, and setSelectedToDraw
 * toggles the check mark. Both invalidate, so onDraw repaints with the new state.
 */
package com.renlazo.appsbackup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renlazo.appsbackup.support.BitmapCache;
import com.renlazo.appsbackup.support.StoragePaths;

public class CustomImageViewForGridList extends View implements StoragePaths {

	private Bitmap image = null;
	private Bitmap checkIcon = null;
	private Bitmap videoIcon = null;
	private Bitmap audioIcon = null;
	private Rect dstRect = new Rect();
	private RectF mappedRect=new RectF();
	private Matrix matrix = new Matrix();
	private Paint overlayPaint = new Paint();
	/**
	 * Degrees of rotation about the view's center, applied after scaling.
	 */
	private int rotation=0;
	
	private boolean dimmed=false;
	private boolean selected=false;
	private boolean showAudioIcon=false;
	private boolean showVideoIcon=false;
	/**
	 * When the bitmap needs scaling, true covers the cell and false fits the whole bitmap inside
	 * it.
	 */
	private boolean fitToWidth=false;

	public CustomImageViewForGridList(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		
		initIcons();
	}

	public CustomImageViewForGridList(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initIcons();
	}

	public CustomImageViewForGridList(Context context) {
		super(context);
		
		initIcons();
	}
	
	private void initIcons() {
		checkIcon = BitmapCache.getResourceBitmap(getContext(), R.drawable.check_icon);
		videoIcon = BitmapCache.getResourceBitmap(getContext(), R.drawable.video_play_icon);
		audioIcon = BitmapCache.getResourceBitmap(getContext(), R.drawable.audio_play_icon);
		
		overlayPaint.setColor(0x55000000);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (image != null) {
			float scale=1.0f;
			
			// A bitmap smaller than the cell in both directions is drawn at its own size and never
			// enlarged.
			if(image.getWidth()<getWidth() && image.getHeight()<getHeight()) scale=1.0f;
			else {
				// For a 200x200 cell and a 400x800 bitmap, fitToWidth gives scale 0.5, so the
				// image is 200x400 with ty = -100 and is cropped top and bottom. Otherwise scale
				// is 0.25, giving 100x200 with tx = 50.
				if(fitToWidth){
					if(image.getHeight()>image.getWidth()) scale=(float)getWidth()/image.getWidth();
					else scale=(float)getHeight()/image.getHeight();
				}
				else {
					if(image.getHeight()>image.getWidth()) scale=(float)getHeight()/image.getHeight();
					else scale=(float)getWidth()/image.getWidth();
				}
			}
			
			matrix.reset();
			// tx and ty center the scaled bitmap and go negative when it overflows; the int cast
			// truncates before halving.
			int tx = (int) (getWidth() - (image.getWidth() * scale)) / 2;
		    int ty = (int) (getHeight() - (image.getHeight() * scale)) / 2;
		    
			matrix.setTranslate(tx, ty);
			// Scaling about (tx, ty) keeps the translated top-left corner in place, so the bitmap
			// spans tx to tx + width*scale.
			matrix.postScale(scale, scale, tx , ty);
			// Rotating about the view's center keeps a centered bitmap centered; >>1 halves the
			// size.
			matrix.postRotate(rotation, getWidth()>>1, getHeight()>>1);
			canvas.drawBitmap(image, matrix, null);
			if(showAudioIcon){
				mappedRect.set(0, 0, image.getWidth(), image.getHeight());
				// mapRect gives the axis-aligned bounds of the transformed bitmap, so the dark
				// overlay covers the box around the drawn image rather than the whole cell.
				matrix.mapRect(mappedRect);
				canvas.drawRect(mappedRect, overlayPaint);
				canvas.drawBitmap(audioIcon, getWidth()/2.0f-audioIcon.getWidth()/2.0f, getHeight()/2.0f-audioIcon.getHeight()/2.0f, null);
			}
			if(showVideoIcon){
				mappedRect.set(0, 0, image.getWidth(), image.getHeight());
				matrix.mapRect(mappedRect);
				canvas.drawRect(mappedRect, overlayPaint);
				canvas.drawBitmap(videoIcon, getWidth()/2.0f-videoIcon.getWidth()/2.0f, getHeight()/2.0f-videoIcon.getHeight()/2.0f, null);
			}
			// The white wash comes after the icons, so they are dimmed too, but before the check
			// mark, which stays at full strength.
			if(dimmed) canvas.drawColor(0xAAFFFFFF);
			if(selected){
				// The check mark is scaled into a square 55% of the width, centered slightly below
				// the middle at 52% of the height.
				int size=(int)(getWidth()*0.55f);
				int centerX=(int)(getWidth()/2.0f);
				int centerY=(int)(getHeight()*0.52f);
				dstRect.set(centerX-size/2, centerY-size/2, centerX+size/2, centerY+size/2);
				canvas.drawBitmap(checkIcon, null, dstRect, null);
			}
		} else {
			canvas.drawColor(Color.TRANSPARENT);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Height is forced to the measured width, so the cell is square whatever height its parent
		// offers.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}

	public void setImage(Bitmap bitmap, int rotation, boolean dimmed, boolean showAudioIcon, boolean showVideoIcon, boolean fitToWidth) {
		this.image = bitmap;
		this.rotation=rotation;
		this.dimmed=dimmed;
		this.showAudioIcon=showAudioIcon;
		this.showVideoIcon=showVideoIcon;
		this.fitToWidth=fitToWidth;
		invalidate();
	}
	
	public void setSelectedToDraw(boolean selected) {
		this.selected=selected;
		invalidate();
	}
}
