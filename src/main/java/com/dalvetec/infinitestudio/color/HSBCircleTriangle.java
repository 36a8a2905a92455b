/*
 * Draws a circular color picker: an outer sweep-gradient hue ring, a thinner inner ring showing
 * every hue at the current saturation and value, and a triangle filled by stacked gradients, plus
 * optional marker sets at fixed hue offsets. A touch in the ring band sets hue from its angle, and
 * a touch inside sets sat and bright from its position; either way it recomputes color, rebuilds
 * the gradients and notifies the listener while dragging and on release. update(int) goes the
 * other way, deriving hue, sat, value and bright from a color and placing the marker through
 * setXY. The inherited w, h, color, hue, sat and bright are shared by onDraw, setXY, updatePaints
 * and onTouchEvent, and rect must be filled by onDraw before setXY and the touch math use its
 * width.
 */
package com.dalvetec.infinitestudio.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.utils.Debugger;

public class HSBCircleTriangle extends ColorPickerView {

	/**
	 * Seven stops from red round to red again, so the sweep gradient meets itself with no seam
	 * where 0 and 360 degrees coincide.
	 */
	private final int[] mHueColors = new int[] { 
			Color.argb(0xFF, 0xFF, 0, 0),
			Color.argb(0xFF, 0xFF, 0xFF, 0), 
			Color.argb(0xFF, 0, 0xFF, 0),
			Color.argb(0xFF, 0, 0xFF, 0xFF), 
			Color.argb(0xFF, 0, 0, 0xFF),
			Color.argb(0xFF, 0xFF, 0, 0xFF), 
			Color.argb(0xFF, 0xFF, 0, 0), };

	/**
	 * Square inscribed in the triangle's circle, reset on every draw; its center places the sweep
	 * gradients and its width feeds the sat mapping.
	 */
	Rect rect = new Rect();

	private boolean inCenter;

	/**
	 * Touch region is chosen on ACTION_DOWN, kept for every ACTION_MOVE of that gesture and reset
	 * to NONE on ACTION_UP.
	 */
	private static final int NONE = -1;
	private static final int CENTER = 0;
	private static final int HUE = 1;
	
	private Paint mHuePaint;
	private Paint mTruePaint;
	private Paint mColorPaint;
	private Paint mWhitePaint;
	private Paint mBlackPaint;
	private Paint mPaint;
	private Paint mStrokePaint;
	private Paint mMarkerPaint;
	
	/**
	 * Each flag adds one set of harmony markers on the hue ring in onDraw; only the complementary
	 * set is on by default.
	 */
	private boolean drawComplimentary = true;
	private boolean drawSplitComplimentary;
	private boolean drawTriadic;
	private boolean drawSquare;
	private boolean drawSplitAnalogous;
	
	/**
	 * Ring widths as fractions of view width: with w = 480 the hue ring stroke is 40 px and the
	 * inner ring 20 px.
	 */
	float RING_W = (float)1 / 12;
	float INNER_RING_W = RING_W / 2;
	
	/**
	 * Screen position of the sat/bright marker, written only by setXY.
	 */
	private float prevX;
	private float prevY;

	private int touchRegion = NONE;

	public HSBCircleTriangle(Context context, AttributeSet attrs) {
		super(context, attrs);

		paintColor = color;
		
		mHuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mHuePaint.setStyle(Paint.Style.STROKE);

		mTruePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTruePaint.setStyle(Paint.Style.STROKE);

		mWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mWhitePaint.setStyle(Paint.Style.FILL);

		mBlackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBlackPaint.setStyle(Paint.Style.FILL);

		mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mColorPaint.setStyle(Paint.Style.FILL);
		
		mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMarkerPaint.setStyle(Paint.Style.FILL);		
		mMarkerPaint.setColor(Color.BLACK);
		mMarkerPaint.setAlpha(100);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);

		mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mStrokePaint.setColor(Color.DKGRAY);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeJoin(Join.ROUND);
		mStrokePaint.setStrokeCap(Cap.ROUND);
		mStrokePaint.setStrokeWidth(2);
		mStrokePaint.setShadowLayer(1, 0, 0, Color.BLACK);

		setFocusable(true);

		// Seeds hue, sat and bright from the inherited color; onDraw calls setXY again once the
		// view has a real size.
		update(color);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		w = getWidth();
		h = getHeight();

		// With w = 480: r = 240 - 20 = 220 is the hue ring's center line, sr = 220 - 40 = 180 the
		// triangle's circumradius, s = 127 the half side of the square inside radius sr, and tr =
		// 190 centers the 20 px inner ring so it spans 180 to 200 and abuts the hue ring's 200 to
		// 240.
		int r = (int) ((w / 2) - (w * INNER_RING_W));
		int sr = (int) (r - (w * RING_W));
		int cw = w / 2;
		int ch = h / 2;
		int s = (int) Math.sqrt((Math.pow(sr, 2) / 2));
		float tr = sr + ((w * INNER_RING_W) / 2);
		
		rect.set(cw - s, ch - s, cw + s, ch + s);

		// setXY needs a nonzero size and the rect set just above, so it runs on the first draw
		// that has them; the inherited set flag keeps it from running again.
		if (!set) {
			if (w > 0 && h > 0) {
				setXY();
				set = true;
			}
		}

		mHuePaint.setStrokeWidth(w * RING_W);
		mTruePaint.setStrokeWidth(w * INNER_RING_W);

		// Shaders depend on w, h and the current color, so they are rebuilt on every draw.
		updatePaints();

		// draw hue color wheel
		canvas.drawCircle((w / 2), h / 2, sr, mStrokePaint);
		canvas.drawCircle((w / 2), h / 2, tr, mTruePaint);
		canvas.drawCircle((w / 2), h / 2, r + mHuePaint.getStrokeWidth() / 2, mStrokePaint);
		canvas.drawCircle((w / 2), h / 2, r, mHuePaint);
				
		// Triangle vertices lie on radius sr at 0, 120 and 240 degrees: the right tip, then
		// lower-left and upper-left, since y grows downward.
		Path path = new Path();
		path.moveTo((w / 2) + (sr * (float) Math.cos(0)),
				(h / 2) + (sr * (float) Math.sin(0)));
		path.lineTo((w / 2) + (sr * (float) Math.cos(Math.toRadians(120))),
				(h / 2) + (sr * (float) Math.sin(Math.toRadians(120))));
		path.lineTo((w / 2) + (sr * (float) Math.cos(Math.toRadians(240))),
				(h / 2) + (sr * (float) Math.sin(Math.toRadians(240))));
		path.close();
		
		// Outline first, then the hue fill, then the white and black fills, which fade from
		// transparent and so must be layered over it.
		canvas.drawPath(path, mStrokePaint);
		canvas.drawPath(path, mColorPaint);
		canvas.drawPath(path, mWhitePaint);
		canvas.drawPath(path, mBlackPaint);

		float hueX = (float) (cw + (r * Math.cos(Math.toRadians(hue))));
		float hueY = (float) (ch + (r * Math.sin(Math.toRadians(hue))));

		// Marker half-size is w/64, for example 7 px at w = 480.
		int ms = (int) (w * (.125f / 8));
		
		if(drawSplitAnalogous) {
			
			Path semiCircle = new Path();
			semiCircle.addArc(new RectF(-ms, -ms, ms, ms), 0, -180);
			
			// Translating to the center, rotating by the offset angle and translating by r puts
			// the origin on the hue ring at that angle; save and restore keep each marker's
			// transform from leaking into the next.
			canvas.save();
			{
				canvas.translate(cw, ch);
				canvas.save();
				{
					canvas.rotate(hue - 30);
					canvas.translate(r, 0);
					canvas.drawPath(semiCircle, mMarkerPaint);
				}
				canvas.restore();
				
				// The second half-circle at hue + 30 is turned 180 degrees so the pair face each
				// other.
				canvas.rotate(hue + 30);
				canvas.translate(r, 0);
				
				canvas.save();
				{
					canvas.rotate(180);
					canvas.drawPath(semiCircle, mMarkerPaint);
				}
				canvas.restore();
			}
			canvas.restore();
		}
		
		if(drawComplimentary) {
			
			Path diamond = new Path();
			diamond.moveTo(ms, 0);
			diamond.lineTo(0, ms * .8f);
			diamond.lineTo(-ms, 0);
			diamond.lineTo(0, -ms * .8f);
			diamond.close();
			
			canvas.save();
			{
				canvas.translate(cw, ch);
				// Complementary marker sits opposite the current hue.
				canvas.rotate(hue + 180);
				canvas.translate(r, 0);
				canvas.drawPath(diamond, mMarkerPaint);
			}			
			canvas.restore();
		}

		if(drawSplitComplimentary) {
			
			Path halfDiamond = new Path();
			halfDiamond.moveTo(ms, 0);
			halfDiamond.lineTo(0, -ms * .8f);
			halfDiamond.lineTo(-ms, 0);
			halfDiamond.close();
			
			canvas.save();
			{
				canvas.translate(cw, ch);
				canvas.save();
				{
					// Split-complementary markers sit at hue + 150 and hue + 210.
					canvas.rotate((hue + 180) - 30);
					canvas.translate(r, 0);
					canvas.drawPath(halfDiamond, mMarkerPaint);
				}
				canvas.restore();
				
				canvas.rotate((hue + 180) + 30);
				canvas.translate(r, 0);
				
				canvas.save();
				{
					canvas.rotate(180);
					canvas.drawPath(halfDiamond, mMarkerPaint);
				}
				canvas.restore();
			}			
			canvas.restore();
		}
		
		if(drawTriadic) {
			
			Path triangle = new Path();
			triangle.moveTo(ms, 0);
			triangle.lineTo(-ms, -ms);
			triangle.lineTo(-ms, ms);
			triangle.close();
			
			// Starts at i = 1 so no triadic marker is drawn on the hue itself, which has its own
			// marker; this gives hue + 120 and hue + 240.
			for(int i = 1; i < 3; i ++) {
				canvas.save();
				{
					canvas.translate(cw, ch);
					canvas.rotate(hue + (i * 120));
					canvas.translate(r, 0);
					canvas.drawPath(triangle, mMarkerPaint);
				}
				canvas.restore();
			}
		}
		
		if(drawSquare) {
			Path square = new Path();
			square.addRect(-ms, -ms, ms, ms, Direction.CW);
			
			// Gives square markers at hue + 90, 180 and 270.
			for(int i = 1; i < 4; i ++) {
				canvas.save();
				{
					canvas.translate(cw, ch);
					canvas.rotate(hue + (i * 90));
					canvas.translate(r, 0);
					canvas.drawPath(square, mMarkerPaint);
				}
				canvas.restore();
			}
		}
		
		// draw hue marker
		canvas.drawCircle(hueX, hueY, 5, mStrokePaint);

		// draw saturation brightness marker
		canvas.drawCircle(prevX, prevY, 20, mPaint);
		// Marker is filled with the current color by mPaint, then outlined.
		canvas.drawCircle(prevX, prevY, 20, mStrokePaint);
	}

	/**
	 * Maps sat to x and bright to y inside a box spanning the triangle, then pulls the point back
	 * onto the triangle edge if it lies outside.
	 */
	private void setXY() {
		
		int r = (int) ((w / 2) - (w * INNER_RING_W));
		int sr = (int) (r - (w * RING_W));
		
		float startX = (w / 2) + (sr * (float) Math.cos(Math.toRadians(120)));
		float newWidth = rect.width() - (rect.width() / 2 - startX);
		// startY is the upper-left vertex, and newHeight is the vertical span between the two left
		// vertices, sr * sqrt(3), about 312 px for sr = 180.
		float startY = (h / 2) + (sr * (float) Math.sin(Math.toRadians(240)));
	    float newHeight = ((h/2) + (sr * (float) Math.sin(Math.toRadians(120)))) 
	    		- ((h/2) + (sr * (float) Math.sin(Math.toRadians(240)))); 

		Point xy = new Point((sat * newWidth) + startX, (bright * newHeight) + startY);
		
		Line line = new Line((w / 2), (h / 2), xy.x, xy.y);
		float theta = line.getAngle();
		// The Line angle is used as radians here; getNGonR scaled by sr gives the center-to-edge
		// distance of the triangle in that direction.
		float minR = getNGonR(theta, 3) * sr;
		
		// keep the marker inside the triangle
		if(line.getLength() > minR) {
			// Moves the point along the same ray to the triangle's edge, so direction is kept and
			// only distance shrinks.
			float nx = (float) ((w / 2) + (minR * Math.cos(theta)));
			float ny = (float) ((h / 2) + (minR * Math.sin(theta)));
			xy.x = nx;
			xy.y = ny;
		}
		
		prevX = xy.x;
		prevY = xy.y;
	}

	@Override
	public void updatePaints(){
		
		float exactCenterX = rect.exactCenterX();
		float exactCenterY = rect.exactCenterY();
		
		// Both sweep gradients are centered on rect, which onDraw centers on the view.
		Shader s = new SweepGradient(exactCenterX, exactCenterY, mHueColors, null);
		mHuePaint.setShader(s);
		
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		int count = 7;
		int[] mTrueColors = new int[count];
		for(int i = 0; i < count; i ++){
			float[] hsv2 = new float[3];
			Color.colorToHSV(color, hsv2);
			float sat = hsv2[1];
			float val = hsv2[2];
			// Integer math gives hues 0, 60, ... 360 at the current color's saturation and value,
			// so the inner ring previews every hue at that saturation and value.
			float newHue = 360 * i / (count - 1);
			float[] hsvHue = new float[]{newHue, sat, val};
			mTrueColors[i] = Color.HSVToColor(hsvHue);
		}
		
		float trueCenterX = rect.exactCenterX();
		float trueCenterY = rect.exactCenterY();
		s = new SweepGradient(trueCenterX, trueCenterY, mTrueColors, null);
		mTruePaint.setShader(s);
		
		Color.colorToHSV(color, hsv);
		hsv = new float[]{hue, 1, 1};
		int c = Color.HSVToColor(hsv);

		int r = (int) ((w / 2) - (w * INNER_RING_W));
		int sr = (int) (r - (w * RING_W));

		float x1 = (w / 2) + (sr * (float) Math.cos(Math.toRadians(-60)));
		float y1 = (h / 2) + ((sr/2) * (float) Math.sin(Math.toRadians(-60)));
		float x2 = (w / 2) + ((sr/2) * (float) Math.cos(Math.toRadians(120)));
		float y2 = (h / 2) + (sr * (float) Math.sin(Math.toRadians(120)));

		// Fades from transparent near the upper right to black at the height of the lower-left
		// vertex, darkening the bottom of the triangle.
		s = new LinearGradient(x1, y1, x2, y2, new int[] { Color.TRANSPARENT, Color.BLACK },
				new float[] { 0, 1 }, TileMode.CLAMP);
		mBlackPaint.setShader(s);

		x1 = (w / 2) + (sr * (float) Math.cos(Math.toRadians(60)));
		y1 = (h / 2) + ((sr/2) * (float) Math.sin(Math.toRadians(60)));
		x2 = (w / 2) + ((sr/2) * (float) Math.cos(Math.toRadians(-120)));
		y2 = (h / 2) + (sr * (float) Math.sin(Math.toRadians(-120)));

		// Mirror of the black gradient, whitening toward the upper-left vertex.
		s = new LinearGradient(x1, y1, x2, y2, new int[] { Color.TRANSPARENT, Color.WHITE },
				new float[] { 0, 1 }, TileMode.CLAMP);
		mWhitePaint.setShader(s);


		x1 = (w / 2) + (sr * (float) Math.cos(Math.toRadians(180)));
		y1 = (h / 2) + ((sr/2) * (float) Math.sin(Math.toRadians(180)));
		x2 = (w / 2) + ((sr/2) * (float) Math.cos(Math.toRadians(0)));
		y2 = (h / 2) + (sr * (float) Math.sin(Math.toRadians(0)));

		// Runs from gray at x = cw - sr to the pure hue at x = cw + sr/2, clamped beyond, so
		// saturation grows toward the right tip.
		s = new LinearGradient(x1, y1, x2, y2, new int[] { Color.GRAY, c },	new float[] { 0, 1 }, TileMode.CLAMP);
		mColorPaint.setShader(s);

		mPaint.setColor(color);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();

		Line line = new Line((w / 2), (h / 2), x, y);
		float mag = line.getLength();
		float angle = (float) Math.toDegrees(line.getAngle());

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
            // Threshold equals sr (180 at w = 480), the inner edge of the inner ring, so touches
            // on either ring set hue; any touch inside sr, even outside the triangle, sets sat and
            // bright and is clamped by setXY.
            if(mag >= (w / 2) - (w * RING_W) - (w * INNER_RING_W))
                touchRegion = HUE;
            else
                touchRegion = CENTER;

			requestFocus();
			// falls through to apply the touched position
		case MotionEvent.ACTION_MOVE:
			if (touchRegion == HUE) {
				// Changes only the H component of the current color and keeps its saturation and
				// value.
				hue = angle;
				float[] hsv = new float[3];
				Color.colorToHSV(color, hsv);
				hsv[0] = hue;
				color = Color.HSVToColor(hsv);
				invalidate();
			} else if (touchRegion == CENTER){
				
				int r = (int) ((w / 2) - (w * INNER_RING_W));
				int sr = (int) (r - (w * RING_W));

				float startX = (w / 2) + (sr * (float) Math.cos(Math.toRadians(120)));
				float newWidth = rect.width() - (rect.width() / 2 - startX);
				float startY = (h / 2) + (sr * (float) Math.sin(Math.toRadians(240)));
				float newHeight = ((h/2) + (sr * (float) Math.sin(Math.toRadians(120)))) 
						- ((h/2) + (sr * (float) Math.sin(Math.toRadians(240)))); 
				
				// x past the left edge scales by newWidth and is clamped to 0..1.
				sat = (x - startX) / newWidth;
				
				if(sat < 0){
					sat = 0;
				}
				
				if(sat > 1){
					sat = 1;
				}

			    float cy = h / 2f;
				// Top vertex y = cy - 0.866 sr gives 0.5 + 0.5 = 1, so bright = 0; the bottom
				// vertex gives bright = 1.
				bright = 1 - ((cy - y) / newHeight + .5f);
				
				if(bright < 0)
					bright = 0;
				
				if(bright > 1)
					bright = 1;
			    
			    
			    // Lightness is 1 - bright, so the top of the triangle is white and the bottom
			    // black; hue is passed as a fraction of a turn.
			    float[] hsl = new float[]{hue / 360, sat, 1 - bright};
			    int newColor = HSLColor.toRGB(hsl);
			    float[] hsv = new float[3];
			    Color.colorToHSV(newColor, hsv);
			    value = 1 - hsv[2];
			    
				setXY();
								
				Debugger.print("hue = " + hue + ", " + "sat = " + sat + ", " + "bright = " + bright);
				
				color = newColor;
				invalidate();
			}
			
			// colorChanging fires on both down and move; colorChanged fires only on up.
			if(listener != null){
				listener.colorChanging(color);
			}
			break;
		case MotionEvent.ACTION_UP:
			clearFocus();
			inCenter = false;
			touchRegion = NONE;
			
			if(listener != null){
				listener.colorChanged(color);
			}
			
			break;
		}

		// Runs for every action, including up and unmatched ones, so gradients always match the
		// latest color.
		updatePaints();
		
		invalidate();

		return true;
	}
	
	/**
	 * Derives hue and sat from HSV, value as 1 - V, and bright from HSL lightness as 1 - L; the
	 * listener is told synchronously before the marker is placed.
	 */
	@Override
	public void update(int color){
		this.color = color;
		
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		float[] hsl = new float[3];
		HSLColor.fromRGB(color, hsl);
		
		hue = hsv[0];
		sat = hsv[1];
		value = 1 - hsv[2];
		bright = 1 - hsl[2];
		
		updatePaints();
		if(listener != null){
			listener.colorChanged(color);
		}
		// Uses the rect from the last draw.
		setXY();
		invalidate();
	}
	
	/**
	 * Recomputes marker and gradients from the current fields without changing color.
	 */
	@Override
	public void update(){
		
		setXY();
		updatePaints();
		invalidate();
	}
	
	// distance from the center to the edge of a regular n-gon at angle theta, for a unit circumradius
	private float getNGonR(float theta, int n) {
		// Folds theta into one edge's 120 degree sector and measures against that edge: theta = 0
		// gives cos60 / cos(-60) = 1, a vertex, while theta = 60 degrees gives cos60 / cos0 = 0.5,
		// an edge midpoint.
		return (float) (Math.cos(Math.PI / n) / Math.cos(theta % (Math.PI * 2 / n) - Math.PI / n));
	}

}
