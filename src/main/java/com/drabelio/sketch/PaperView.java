/*
 * A button drawn as a padded rectangle tiled with a paper bitmap, used as a preview tile;
 * setResource picks the bitmap and schedules a redraw.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.Button;

public class PaperView extends Button
{

	private Paint paint;
	/**
	 * Inset in pixels on each side: a 100x60 view draws the rectangle from (4,4) to (96,56).
	 */
	private int padding = 4;
	
	public PaperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	/**
	 * super.draw is not called, so the button's own background and text are not drawn.
	 */
	public void draw(Canvas canvas)
	{
		int w = this.getWidth();
		int h = this.getHeight();
		
		Rect rect = new Rect(padding, padding, w - padding, h - padding);
		
		canvas.drawRect(rect, paint);
	}
	
	public void setResource(int id, boolean documentPaper)
	{
		Bitmap b = documentPaper ? PaperManager.getPaper(id) : PaperManager.getPaperFromId(id);
		BitmapShader shader = new BitmapShader(b, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		paint.setShader(shader);
		this.postInvalidate();
	}
	
}
