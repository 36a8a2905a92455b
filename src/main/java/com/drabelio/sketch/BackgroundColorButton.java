/*
 * Paints a button as a rounded rectangle inset 5 pixels on each side, filled with color or with
 * the shared paper paint, then outlined with a 1-pixel stroke.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.Button;

public class BackgroundColorButton extends Button {

	private Paint paint, shadow;
	public int color = Color.RED;
	private SharedPreferences prefs;
	
	public BackgroundColorButton(final Context context, AttributeSet attrs) {
		super(context, attrs);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadow.setStrokeWidth(1);
		shadow.setStyle(Style.STROKE);
	}

	@Override
	public void draw(Canvas canvas) {
		int width = this.getWidth();
		int height = this.getHeight();
		RectF rect = new RectF(5, 5, width - 5, height - 5);
		Path path = new Path();
		path.addRoundRect(rect, 5, 5, Path.Direction.CW);
		paint.setColor(color);
		// When PaperManager.paperPaint is set it overrides color, so color shows only while
		// paperPaint is null.
		canvas.drawPath(path, (PaperManager.paperPaint != null) ? PaperManager.paperPaint : paint);		
		canvas.drawPath(path, shadow);
	}
	
	/**
	 * postInvalidate lets this be called from a thread other than the UI thread.
	 */
	public void refresh() {
		postInvalidate();
	}

}
