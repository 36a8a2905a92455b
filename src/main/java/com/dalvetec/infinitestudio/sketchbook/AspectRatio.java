/*
 * Keeps one global frame shape for the sketch, read from SharedPreferences under PREF_RATIO_TYPE,
 * along with a translucent stroke paint and the rect and bounds that outline it. init must run
 * before draw, because it creates framePaint and calls refreshRect to size rect and bounds to
 * Camera.w by Camera.h. getNewBounds returns those bounds once they exist. Otherwise it builds a
 * rectangle of the chosen ratio with the same area as the size it is given.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;

public class AspectRatio {

	public static final int STANDARD = 0;
	public static final int STANDARD_HD = 1;
	public static final int THEATRICAL = 2;
	public static final int THEATRICAL_WIDE = 3;
	public static final int SCREEN_SIZE = 4;
	public static final String PREF_RATIO_TYPE = "PREF_RATIO_TYPE";
	public static int type = SCREEN_SIZE;
	
	private static Paint framePaint;
	private static RectF rect;
	public static Rect bounds;
	private static SharedPreferences prefs = null;
	
	
	public static void init(SharedPreferences prefs2) {
		prefs = prefs2;
		type = prefs.getInt(PREF_RATIO_TYPE, SCREEN_SIZE);
		framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		framePaint.setStyle(Style.STROKE);
		framePaint.setStrokeWidth(4);
		framePaint.setAlpha(100);
		framePaint.setStrokeJoin(Join.MITER);
		refreshRect();
	}
	
	/**
	 * SCREEN_SIZE and any unknown type keep the default 1, giving 1:1. The theatrical types pair
	 * this width with a height of 1, so THEATRICAL_WIDE gives 2.39:1.
	 */
	public static float getWidthRatio() {
		float width = 1;
		switch (type) {
		case STANDARD:
			width = 4;
			break;
		case STANDARD_HD:
			width = 16;
			break;
		case THEATRICAL:
			width = 1.85f;
			break;
		case THEATRICAL_WIDE:
			width = 2.39f;
			break;
		}
		return width;
	}
	
	public static float getHeightRatio() {
		float height = 1;
		switch (type) {
		case STANDARD:
			height = 3;
			break;
		case STANDARD_HD:
			height = 9;
			break;
		case THEATRICAL:
			break;
		case THEATRICAL_WIDE:
			break;
		}
		return height;
	}
	
	public static void draw(Canvas canvas) {
		canvas.drawRect(rect, framePaint);
	}
	
	public static void refreshRect() {
		rect = new RectF(0, 0, Camera.w, Camera.h);
		bounds = new Rect(0, 0, Camera.w, Camera.h);
	}
	
	public static Rect getNewBounds(int w, int h) {
		// Whenever bounds is set, rect is rebuilt from it and w and h are ignored.
		if (bounds != null) {
			rect = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
			return bounds;			
		}else {
			Rect rect = new Rect(0, 0, w, h);
			if (type != SCREEN_SIZE) {
				int cw = (int) (1000 * getWidthRatio());
				int ch = (int) (1000 * getHeightRatio());
				Rect roughThumb = new Rect(0, 0, cw, ch);
				float roughWidth = roughThumb.width();
				float roughHeight = roughThumb.height();
				// Scales the ratio box to the area w*h. For STANDARD at 800x600 the box is
				// 4000x3000, the scale is sqrt(480000/12000000) = 0.2, and the result is 800x600.
				float scale = (float) Math.sqrt((w * h) / (roughWidth * roughHeight));
				// A zero-sized or NaN box falls back to w by h unchanged.
				if (roughWidth == 0 || roughHeight == 0 || Float.isNaN(scale) || Float.isNaN(roughWidth) || Float.isNaN(roughHeight)) {
					roughWidth = w;
					roughHeight = h;
					scale = 1;
				}
				rect.set(0, 0, (int) (roughWidth * scale), (int) (roughHeight * scale));
			}
			return rect;
		}
	}

	public static RectF getRect() {
		return rect;
	}
	
}
