/*
 * Shows a brush-stroke image centred in a view measured at up to 1000×250 pixels. onDraw picks the
 * image source by priority: a downloaded name first, then a resource id when no name is set,
 * otherwise a named stroke loaded through BrushManager. Each setter clears the competing sources
 * so that its own source wins. Touches are always consumed and toggle a pressed flag.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvetec.painterfull.R;

import custom.utils.UsefulMethods;

import java.io.IOException;

public class StrokeView extends View {

	final int WIDTH = 1000;
	final int HEIGHT = 250;
	int strokeWidth, strokeHeight;
	private int back = Color.WHITE;
	private String name = null;
	private String downloaded;
	private boolean pressed;
	
	private int drawableId = 0;

	public StrokeView(Context context, int id) {
		super(context);
		setFocusable(true);
		drawableId = id;
		name = null;
	}

	public StrokeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		drawableId = R.drawable.title;
		name = null;
	}

	/**
	 * drawableId stays 0, so the named stroke is the only source.
	 */
	public StrokeView(Context context, String name) {
		super(context);
		setFocusable(true);
		this.name = name;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = View.getDefaultSize(WIDTH, widthMeasureSpec);
		int h = View.getDefaultSize(HEIGHT, heightMeasureSpec);
		// Widths above WIDTH are capped, so the view is never wider than 1000 pixels.
		if (w > WIDTH) {
			w = WIDTH;
		}
		// A narrower width gets its height from UsefulMethods.getAdjustedValue, given the
		// reference width and height; at full width the fixed 1000×250 is used.
		if (w < WIDTH) {
			strokeWidth = w;
			strokeHeight = UsefulMethods
					.getAdjustedValue(WIDTH, strokeWidth, HEIGHT);
		} else {
			strokeWidth = WIDTH;
			strokeHeight = HEIGHT;
		}
		this.setMeasuredDimension(strokeWidth, strokeHeight);
	}

	public boolean whiten = false;
	
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(getWidth() / 2, getHeight() / 2);
		// The image takes 90% of the measured width. For example, 1000 gives w = 900 and
		// horizontal bounds from -450 to 450 around the centre set by translate.
		int w = strokeWidth * 9 / 10;
		int h = UsefulMethods.getAdjustedValue(500, w, 100);
		BitmapDrawable drawable = null;
		if(downloaded != null){
			try {
				// A failed load leaves drawable null, so nothing is drawn instead of throwing.
				drawable = new BitmapDrawable(getResources(), BrushManager.loadDownloadedStrokeView(downloaded));
			} catch (IOException e) {}
		}else{
			if (name == null)
				drawable = (BitmapDrawable) getResources().getDrawable(
						drawableId);
			else
				try {
					drawable = new BitmapDrawable(getResources(), BrushManager.loadStrokeView(name));
				} catch (IOException e) {}
		}
		if (drawable != null) {
			// SRC_IN with white keeps the image's alpha shape but paints every visible pixel
			// white.
			if(whiten)
				drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
			drawable.setBounds(-w / 2, -h / 2, w / 2,
					h / 2);
			drawable.draw(canvas);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		double x = event.getX();
		double y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			requestFocus();
			pressed = true;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			clearFocus();
			pressed = false;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			pressed = true;
			invalidate();
			break;
		}
		// Returning true for every action keeps this view receiving the rest of the gesture.
		return true;
	}

	public void setImage(int id) {
		drawableId = id;
		name = null;
		downloaded = null;
		invalidate();
	}

	/**
	 * drawableId is kept, but onDraw ignores it while name is set because it checks name first.
	 */
	public void setImage(String name) {
		this.name = name;
		downloaded = null;
		invalidate();
	}
	
	public void setDownloadedImage(String name) {
		this.downloaded = name;
		this.name = null;
		invalidate();
	}

}
