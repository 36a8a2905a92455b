package com.dalvetec.infinitestudio.sketchbook.guides;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.geometry.Point;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Touch handlers return true when the guide consumes the event. Holds the state the perspective
 * guides share: the dragged control (adjust), the snap direction chosen for the stroke
 * (snapCase, snapAngle) and the last snapped point (snapX, snapY), drawn as a hint.
 */
public abstract class Guide {

	protected Point adjust, snapCase;
	protected boolean move, lock, snapping;
	protected boolean snap = true, showGrid = true, showCursor = true;
	protected float downX, downY, snapX, snapY, snapAngle;
	protected Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG), guideStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Drawable control, controlPressed;

	public Guide() {
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setColor(Color.LTGRAY);
		stroke.setStrokeWidth(2f);
		stroke.setPathEffect(new DashPathEffect(new float[] { 10, 5, 10, 5 }, 1));
		guideStroke.setStyle(Paint.Style.STROKE);
		guideStroke.setColor(Color.LTGRAY);
		// The grid rays are faint so they don't hide the drawing.
		guideStroke.setAlpha(40);

		control = Main.res.getDrawable(R.drawable.knob);
		control.setBounds(-20, -20, 20, 20);
		controlPressed = Main.res.getDrawable(R.drawable.knob_pressed);
		controlPressed.setBounds(-20, -20, 20, 20);
	}

	public abstract boolean onDown(float x, float y);
	
	public abstract boolean onMove(float x, float y);
	
	public abstract boolean onUp();
	
	public abstract void draw(Canvas canvas);
	
	/**
	 * May move p in place; returns whether snapping applied.
	 */
	public abstract boolean snap(Point p);

	public void transform(Matrix matrix) {
	}

	public void drawHint(Canvas canvas, float x, float y) {
	}

	public JSONObject getJSON() throws JSONException {
		return null;
	}

	public void load(JSONObject o) throws JSONException {
	}

	protected void updateSnapPoint(Point p) {
		snapX = p.x;
		snapY = p.y;
	}
}
