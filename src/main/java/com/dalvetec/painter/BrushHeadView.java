/*
 * Focusable view capped at 200 pixels of width that tracks a pressed flag from touches and calls
 * its own click listener when a touch is released.
 */
package com.dalvetec.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.dalvetec.infinitestudio.utils.UsefulMethods;

/**
 * To work it needs to be inside an existing layout or else it will remain 200
 * by 200
 * 
 */
public class BrushHeadView extends View {

	final int WIDTH = 200;
	final int HEIGHT = 200;
	int tx, ty;
	int w, h;

	private boolean pressed;

	// Background color
	private int back = Color.WHITE;

	private OnClickListener listener;

	public BrushHeadView(Context c) {
		super(c);
		setFocusable(true);
	}

	public void onDraw(Canvas c) {
	}

	/**
	 * Limits the width to WIDTH and adjusts the height to match.
	 */
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wSize = View.getDefaultSize(WIDTH, widthMeasureSpec);
		int hSize = View.getDefaultSize(HEIGHT, heightMeasureSpec);

		// A width over 200 is cut to 200; a smaller width takes its height from
		// UsefulMethods.getAdjustedValue, and otherwise the view is 200 by 200.
		if (wSize > WIDTH) {
			wSize = WIDTH;
		}

		if (wSize < WIDTH) {
			w = wSize;
			h = UsefulMethods.getAdjustedValue(WIDTH, wSize, HEIGHT);

		} else {
			w = WIDTH;
			h = HEIGHT;
		}

		setMeasuredDimension(w, h);
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			requestFocus();
			pressed = true;
			invalidate();
			break;

		case MotionEvent.ACTION_MOVE:
			pressed = true;
			invalidate();
			break;

		case MotionEvent.ACTION_UP:
			clearFocus();
			if (listener != null)
				listener.onClick(this);
			pressed = false;
			invalidate();
			break;
		}
		// Every event is consumed, so after ACTION_DOWN the move and up events keep arriving here.
		return true;
	}

	/**
	 * The listener is kept in this class's own field and is called only from ACTION_UP in
	 * onTouchEvent.
	 */
	public void setOnClickListener(OnClickListener l) {
		listener = l;
	}

}
