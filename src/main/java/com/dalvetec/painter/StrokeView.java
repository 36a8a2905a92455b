/*
 * Shows one drawable centred in a view at most 1000 px wide, scaled to nine tenths of the measured
 * width and optionally tinted white; setImage swaps the drawable and touches only move focus and
 * redraw.
 */
package com.dalvetec.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvetec.infinitestudio.utils.UsefulMethods;
import com.dalvetec.painterfull.R;

public class StrokeView extends View {

	public boolean whiten;
	int w, h;
	final int WIDTH = 1000;
	final int HEIGHT = 250;
	private int back = Color.WHITE;
	private int drawableId = 0;
	
	public StrokeView(Context context, int drawableId) {
		super(context);
		setFocusable(true);
		this.drawableId = drawableId;
	}
	
	public StrokeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		drawableId = R.drawable.title;
	}
	
	/**
	 * Ignores back and shows the default title drawable.
	 */
	public StrokeView(Context context, String back) {
		super(context);
		setFocusable(true);
		drawableId = R.drawable.title;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(WIDTH, widthMeasureSpec);
		int h = getDefaultSize(HEIGHT, heightMeasureSpec);
		// Width is capped at 1000; below that, height is derived from width against the 1000 by
		// 250 reference.
		if(w > WIDTH) w = WIDTH;
		if(w < WIDTH) {
		    this.w = w;
		    this.h = UsefulMethods.getAdjustedValue(WIDTH, w, HEIGHT);
		} else {
		    this.w = WIDTH;
		    this.h = HEIGHT;
		}
		setMeasuredDimension(this.w, this.h);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(getWidth() / 2, getHeight() / 2);
		// Local w and h hide the fields: the image takes 90 % of the measured width, e.g. 900 px
		// in a 1000 px view.
		int s = (9 * w) / 10;
		int w = s;
		int h = UsefulMethods.getAdjustedValue(500, w, 100);
		BitmapDrawable d = (BitmapDrawable) getResources().getDrawable(drawableId);
		if(d != null) {
			// mutate keeps the colour filter from reaching other users of the same drawable
			// resource.
			d.mutate();
			// SRC_IN keeps the image's alpha and paints every visible pixel white.
			if(whiten) d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
			else d.clearColorFilter();
			d.setBounds(-w / 2, -h / 2, w / 2, h / 2);
			d.draw(canvas);
		}
		canvas.restore();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				requestFocus();
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				clearFocus();
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				invalidate();
				break;
		}
		// Every event is consumed, so touches never pass to views behind this one.
		return true;
	}
	
	public void setImage(int id) {
		this.drawableId = id;
		invalidate();
	}
}
