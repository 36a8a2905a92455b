/*
 * Button that draws itself as a rounded rectangle inset 5 pixels from each edge, first filled and
 * then outlined with a 1-pixel stroke. draw replaces the normal Button drawing without calling
 * super, so no text or standard background appear; refresh lets other code ask for a redraw after
 * the color or paper paint changes.
 */
package com.dalvetec.painter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.Button;

import com.dalvetec.infinitestudio.sketchbook.paper.PaperManager;

public class BackgroundColorButton extends Button {
	
	private SharedPreferences prefs;
	public int color = Color.RED;
	private Paint paint, shadow;

	public BackgroundColorButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadow.setStrokeWidth(1.0f);
		shadow.setStyle(Paint.Style.STROKE);
	}
	
	public void draw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		RectF rect = new RectF(5, 5, width-5, height-5);
		Path path = new Path();
		path.addRoundRect(rect, 5, 5, Path.Direction.CW);
		
		paint.setColor(color);
		// When PaperManager.paperPaint is set it is used for the fill, so the color field only
		// shows while paperPaint is null.
		canvas.drawPath(path, PaperManager.paperPaint != null ? PaperManager.paperPaint : paint);
		canvas.drawPath(path, shadow);
	}

	public void refresh() {
		postInvalidate();
	}

}
