/*
 * A button that paints only a paper texture, tiled with REPEAT across its area inset by padding,
 * in place of the normal button drawing.
 */
package com.dalvetec.painter.paper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.Button;

import com.dalvetec.infinitestudio.sketchbook.paper.PaperManager;

public class PaperView extends Button {

	/**
	 * Inset in pixels on each side; for a 100 by 60 view the texture fills 4, 4 to 96, 56.
	 */
	private int padding = 4;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PaperView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@Override
	public void draw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        Rect rect = new Rect(padding, padding, w-padding, h-padding);
        canvas.drawRect(rect, paint);
    }
	
	/**
	 * A null bitmap keeps the previous shader. postInvalidate schedules a redraw and may be called
	 * from any thread.
	 */
	public void setResource(Bitmap bitmap, boolean colorize) {
        if(bitmap != null) {
            BitmapShader bitmapShader = new BitmapShader(PaperManager.getColoredPaper(bitmap, colorize), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setShader(bitmapShader);
        }
		postInvalidate();
	}
}
