/*
 * Draws a split colour preview, with the previous colour filling the left half and the current
 * colour the right. A softly blurred black frame surrounds both halves, and each setter stores its
 * colour and invalidates to redraw.
 */
package com.dalvetec.infinitestudio.color;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

public class ColorPickerButton extends Button {

	public int color = Color.RED;
	public int prevColor = Color.BLUE;
	private Paint paint;
	private Paint blurPaint;
	
	public ColorPickerButton(Context context, AttributeSet attributes) {
		super(context, attributes);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blurPaint.setColor(Color.BLACK);
		blurPaint.setStyle(Paint.Style.STROKE);
		blurPaint.setStrokeCap(Paint.Cap.ROUND);
		blurPaint.setStrokeWidth(3);
		// A radius-1 blur on a 3-pixel stroke softens the frame edge.
		blurPaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
	}
	
	@Override
	public void draw(Canvas canvas) {
		
		int w = getWidth();
		int h = getHeight();
		
		float half = w * .5f;
		
		Path left = new Path();
		left.addRect(new RectF(0, 0, half, h), Path.Direction.CW);
		
		Path right = new Path();
		right.addRect(new RectF(half, 0, w, h), Path.Direction.CW);
		
		
		paint.setColor(color);
		canvas.drawPath(right, paint);
		
		paint.setColor(prevColor);
		canvas.drawPath(left, paint);
		
		// Drawn last, so the frame lies over both halves.
		canvas.drawRect(0, 0, w, h, blurPaint);
	}
	
	public void setColor(int color) {
		this.color = color;
		this.invalidate();
	}
	
	public void setPreviousColor(int color){
		prevColor = color;
		this.invalidate();
	}
}
