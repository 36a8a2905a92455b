/*
 * Draws a round colour swatch that also starts an eyedropper drag. A touch that never moves far
 * calls performClick. Once the finger moves more than twice the button's larger side from where it
 * went down, touches go to Eyedropper in coordinates passed through Camera.applyMatrixToTouch, and
 * MainView.eyedropper stays on while the finger is beyond that distance.
 */
package com.dalvetec.infinitestudio.color;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MainView;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.tools.Eyedropper;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

public class ColorFillButton extends Button {

	public int color = Color.RED;
	private Paint paint;
	private Paint stroke;
	
	boolean needsMeasurement = true;
	int prevW = 0;
	int prevH = 0;
	
	private int downX;
	private int downY;
	
	private boolean out = false;
	private boolean outted = false;

	private SharedPreferences prefs;
	
	public ColorFillButton(Context context) {
		super(context);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(1);
		
		needsMeasurement = true;
	}
	
	public ColorFillButton(Context context, AttributeSet attributes) {
		super(context, attributes);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(1);
		
		needsMeasurement = true;
	}
	
	@Override
	public void draw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		
		// Uses a square of the shorter side, so the oval is a circle.
		w = h = Math.min(w, h);
		
		if (w != prevW || h != prevH) {
			needsMeasurement = true;
		}
		
		prevW = w;
		prevH = h;
		
		if (needsMeasurement) {
			needsMeasurement = false;
		}		
		
		paint.setColor(color);
		// The 4-pixel inset keeps the 1-pixel outline inside the view.
		RectF rect = new RectF(4, 4, w - 4, h - 4);
		canvas.drawOval(rect, paint);
		canvas.drawOval(rect, stroke);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Screen coordinates keep the drag distance meaningful after the finger leaves the button.
		int[] l = new int[2];
		getLocationOnScreen(l);
		
		int x = (int) (l[0] + event.getX());
		int y = (int) (l[1] + event.getY());
		
		Point point = new Point(x, y);
		Camera.applyMatrixToTouch(point);
		
		int w = getWidth();
		int h = getHeight();

		// For a 48 by 40 button the threshold is 96 pixels.
		int dist = Math.max(w, h) * 2;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				out = false;
				outted = false;

				
				downX = x;
				downY = y;
				break;
			case MotionEvent.ACTION_MOVE:

				// Each move past the threshold calls Eyedropper.init and onDown again before
				// onMove. Moving back inside turns MainView.eyedropper off.
				if (UsefulMethods.dist(downX, downY, x, y) > dist) {
					out = true;
					Eyedropper.init();
					Eyedropper.onDown((int) point.x, (int) point.y);
					MainView.eyedropper = true;
					// outted remembers that the drag went out at some point, so a release back
					// inside does not click.
					outted = true;
				} else {
					out = false;
					MainView.eyedropper = false;
				}
				
				if (out) {
					Eyedropper.onMove((int) point.x, (int) point.y);
					
				}
				
				Main.handler.sendEmptyMessage(2);				
				break;
			case MotionEvent.ACTION_UP:
				invalidate();
				
				if (out) {
					Eyedropper.onUp();
					MainView.eyedropper = false;
					Main.handler.sendEmptyMessage(2);
				} else if (!outted) {
					this.performClick();					
				}
				
				out = false;
				outted = false;
				break;
		}
		return true;
	}
	
	/**
	 * Changes only the swatch fill; the view's real background is left as it is.
	 */
	@Override
	public void setBackgroundColor(int color) {
		this.color = color;
		this.invalidate();
	}
	
}
