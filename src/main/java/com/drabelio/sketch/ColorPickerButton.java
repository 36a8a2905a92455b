/*
 * Button drawn as two rounded halves: the previous color on the left and the current color on the
 * right. Each setter stores its color and calls invalidate to trigger a redraw. draw does not call
 * the superclass, so the button's own background and text are never painted.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

public class ColorPickerButton extends Button {

	public int color = 0xFFFF0000;
	public int prevColor = 0xFF0000FF;
	
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public ColorPickerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void draw(Canvas canvas) {

		int w = getWidth();
		int h = getHeight();
		// The split is at half the width; at w = 200 the previous color covers 0..100 and the
		// current color covers 100..200.
		float mid = w * 0.5f;
		Path left = new Path();
		left.addRoundRect(new RectF(0, 0f, mid, h), new float[] {5f, 5f, 0f, 0f, 0f, 0f, 5f, 5f}, Path.Direction.CW);
		Path right = new Path();
		right.addRoundRect(new RectF(mid, 0f, w, h), new float[] {0f, 0f, 5f, 5f, 5f, 5f, 0, 0}, Path.Direction.CW);
		paint.setColor(color);
		canvas.drawPath(right, paint);
		paint.setColor(prevColor);
		canvas.drawPath(left, paint);
	
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}
	
	public void setPreviousColor(int prevColor) {
		this.prevColor = prevColor;
		invalidate();
	}
	
}
