/*
 * Draws a color picker: an outer ring of pure hues, an inner ring sweeping all hues at the current
 * saturation and value, and a square blending a gray-to-hue gradient under a white-to-black
 * overlay. Fields hue, sat, bright and color are shared state: update() derives the first three
 * from a color and rebuilds the paints, touches rewrite hue or sat and bright and recompute color,
 * and the setters change one RGB or HSLColor channel and go back through update(). onDraw
 * recomputes geometry into rect before calling updatePaints, whose gradients center on rect. The
 * listener hears colorChanging while dragging and colorChanged on release or on every update().
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import custom.utils.Debugger;
import custom.utils.Line;
import custom.utils.UsefulMethods;

public class SquareColorPicker extends View {
	
	private Paint mHuePaint;
	private Paint mTruePaint;
	private Paint mBrightPaint;
	private Paint mColorPaint;
	private Paint mPaint;
	private Paint mStrokePaint;
	private Paint mMarkerPaint;
	
	int viewWidth;
	int viewHeight;
	
	final int WIDTH = 1000;
	final int HEIGHT = 1000;
	/**
	 * Values of touchZone: ACTION_DOWN picks HUE or CENTER by distance from the center, and
	 * ACTION_UP resets it to NONE.
	 */
	private static final int CENTER = 0;
	private static final int HUE = 1;
	private static final int NONE = -1;
	 
	/**
	 * Working color edited by touches and setters; paintColor keeps the constructor's value and is
	 * what getColor returns.
	 */
	private int color;
	private int paintColor;
	 
	/**
	 * Red appears at both ends so the sweep gradient closes without a jump at the seam.
	 */
	private final int[] mHueColors = {
		Color.argb(255, 255, 0, 0),
		Color.argb(255, 255, 255, 0),
		Color.argb(255, 0, 255, 0),
		Color.argb(255, 0, 255, 255),
		Color.argb(255, 0, 0, 255),
		Color.argb(255, 255, 0, 255),
		Color.argb(255, 255, 0, 0),
	};
	
	Rect rect = new Rect();
	 
	/**
	 * hue is in degrees; sat and bright are 0..1 fractions that place the marker in the square,
	 * left to right and bottom to top.
	 */
	private float sat;
	private float hue;
	private float bright;
	
	private boolean inCenter;
	/**
	 * Choose the harmony markers onDraw adds on the hue ring; only drawComplimentary starts true,
	 * and no shown method changes any of them.
	 */
	private boolean drawSplitComplimentary;
	private boolean drawSplitAnalogous;
	private boolean drawSquare;
	private boolean drawTriadic;
	private boolean drawComplimentary = true;
	
	float RING_W = 1f/12f;
	float INNER_RING_W = 1f/24f;
	
	private int touchZone = NONE;
	
	private OnColorChangeListener listener;
	
	/**
	 * The closing update() runs before layout, so updatePaints sees an empty rect and no listener
	 * yet; onDraw rebuilds the paints once the view is sized.
	 */
	public SquareColorPicker(Context c, AttributeSet attrs) {
		super(c, attrs);
		
		color = PaintManager.color;
		paintColor = color;
		
		mHuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mHuePaint.setStyle(Paint.Style.STROKE);

		mTruePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTruePaint.setStyle(Paint.Style.STROKE);
		
		mBrightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBrightPaint.setStyle(Paint.Style.FILL);
		
		mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mColorPaint.setStyle(Paint.Style.FILL);
		
		mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMarkerPaint.setStyle(Paint.Style.FILL);
		mMarkerPaint.setColor(Color.BLACK);
		mMarkerPaint.setAlpha(100);
		
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		
		mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mStrokePaint.setColor(Color.LTGRAY);
		mStrokePaint.setDither(true);
		mStrokePaint.setStyle(android.graphics.Paint.Style.STROKE);
		mStrokePaint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
		mStrokePaint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
		mStrokePaint.setStrokeWidth(3f);
		mStrokePaint.setShadowLayer(2, 1, 1, Color.DKGRAY);
		
		setFocusable(true);
		update(color);
	}
	
	/**
	 * Caps each default size at 1000; the smaller side keeps its value and
	 * UsefulMethods.getAdjustedValue derives the other from the 1000x1000 reference.
	 */
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(WIDTH, widthMeasureSpec);
		int h = getDefaultSize(HEIGHT, heightMeasureSpec);
	
		if (h > HEIGHT)
			h = HEIGHT;
		if (w > WIDTH)
			w = WIDTH;
	
		// Square screen
		if (w < h) {
			viewWidth = w;
			viewHeight = UsefulMethods.getAdjustedValue(WIDTH, w, HEIGHT);
		} else {
			viewHeight = h;
			viewWidth = UsefulMethods.getAdjustedValue(HEIGHT, h, WIDTH);
		}
	
		setMeasuredDimension(viewWidth, viewHeight);
	}
	
	@Override protected void onDraw(Canvas canvas) {
		viewWidth = getWidth();
		viewHeight = getHeight();

	// Hue ring
	int r = (int) (viewWidth / 2 - viewWidth * INNER_RING_W);
	
	// True circle
	int sr = (int) (r - viewWidth * RING_W);
	
	int cw = viewWidth / 2;
	int ch = viewHeight / 2;
	
	// s is half the side of a square whose corners lie on radius sr, s = sr/√2; at a width of
	// 1000, r = 458, sr = 374 and s = 264, so rect spans 236 to 764.
	int s = (int) Math.sqrt(Math.pow(sr, 2f) / 2f);
	
	// The inner ring is centered half its stroke outside sr, so its inner edge sits on sr; at 1000
	// px it spans about 374 to 416 and the hue ring about 416 to 500.
	float tr = sr + viewWidth * INNER_RING_W / 2;
	// Set rect size
	rect.set(cw - s, ch - s, cw + s, ch + s);
	
	// Hue stroke width
	mHuePaint.setStrokeWidth(viewWidth * RING_W);
	
	// True stroke width
	mTruePaint.setStrokeWidth(viewWidth * INNER_RING_W);
	
	// Get gradients for paints
	updatePaints();
	
	// Hue ring
	canvas.drawCircle(viewWidth / 2, viewHeight / 2, r, mHuePaint);
	
	// True circle
	canvas.drawCircle(viewWidth / 2, viewHeight / 2, tr, mTruePaint);
	
	// Color
	canvas.drawRect(rect, mColorPaint);
	 
	// Brightness
	canvas.drawRect(rect, mBrightPaint);
	
	// Place hue marker
	float hx = (float) (cw + r * Math.cos(Math.toRadians(hue)));
	// With y growing downward, angles run clockwise from the positive x axis, matching
	// Canvas.rotate in the markers below.
	float hy = (float) (cw + r * Math.sin(Math.toRadians(hue)));
	
	// Place brightness and saturation marker
	float sx = rect.left + rect.width() * sat;
	// Inverted so bright 1 lies at rect.top, the same mapping onTouchEvent reads back.
	float sy = rect.bottom - rect.height() * bright;
	
	int ms = (int) (viewWidth * (1f / 64f));
	
	// Half discs at hue - 30 and hue + 30; the inner restore returns to the centered frame between
	// them, and the second is turned 180 degrees.
	if(drawSplitAnalogous){
		Path p = new Path();
		p.addArc(new RectF(-ms, -ms, ms, ms), 0, -180);
		canvas.save();
		canvas.translate(cw, ch);
		canvas.save();
		canvas.rotate((hue-30f));
		canvas.translate(r, 0);
		canvas.drawPath(p, mMarkerPaint);
		canvas.restore();
		canvas.rotate((hue+30f));
		canvas.translate(r, 0);
		canvas.save();
		canvas.rotate(180);
		canvas.drawPath(p, mMarkerPaint);
		canvas.restore();
		canvas.restore();
	}
	
	// Diamond at hue + 180: translate to the center, rotate, then step out r along the rotated x
	// axis.
	if(drawComplimentary){
		Path p = new Path();
		p.moveTo(ms, 0);
		p.lineTo(0, .8f*ms);
		p.lineTo(-ms, 0);
		p.lineTo(0, -.8f*ms);
		p.close();
		canvas.save();
		canvas.translate(cw, ch);
		canvas.rotate((hue+180));
		canvas.translate(r, 0);
		canvas.drawPath(p, mMarkerPaint);
		canvas.restore();
	}
	
	// Triangles at hue + 150 and hue + 210, placed like the split-analogous pair.
	if(drawSplitComplimentary){
		Path p = new Path();
		p.moveTo(ms, 0);
		p.lineTo(0, -.8f*ms);
		p.lineTo(-ms, 0);
		p.close();
		canvas.save();
		canvas.translate(cw, ch);
		canvas.save();
		canvas.rotate((hue+180-30f));
		canvas.translate(r, 0);
		canvas.drawPath(p, mMarkerPaint);
		canvas.restore();
		canvas.rotate((hue+180+30f));
		canvas.translate(r, 0);
		canvas.save();
		canvas.rotate(180);
		canvas.drawPath(p, mMarkerPaint);
		canvas.restore();
		canvas.restore();
	}
	
	// Triangles at hue + 120 and hue + 240; the base hue is left to the hue marker.
	if(drawTriadic){
		Path t = new Path();
		t.moveTo(ms, 0);
		t.lineTo(-ms, -ms);
		t.lineTo(-ms, ms);
		t.close();
		for(int i=1; i<3; i++){
			canvas.save();
			canvas.translate(cw, ch);
			canvas.rotate((hue+(i*120)));
			canvas.translate(r, 0);
			canvas.drawPath(t, mMarkerPaint);
			canvas.restore();
		}
	}
	
	if(drawSquare){
		Path square = new Path();
		square.addRect(-ms, -ms, ms, ms, Path.Direction.CW);
		for(int i=1; i<4; i++){
			canvas.save();
			canvas.translate(cw, ch);
			canvas.rotate((hue+(i*90)));
			canvas.translate(r, 0);
			canvas.drawPath(square, mMarkerPaint);
			canvas.restore();
		}
	}
	 
	// Hue marker
	canvas.drawCircle(hx, hy, 5, mStrokePaint);
	
	// Saturation/value marker
	canvas.drawCircle(sx, sy, 20, mPaint);
	canvas.drawCircle(sx, sy, 20, mStrokePaint);
	}

	/**
	 * Must follow the rect update in onDraw, since both sweeps center on rect. The inner ring gets
	 * hues 0, 60, ..., 360, each with the current color's HSV saturation and value.
	 */
	private void updatePaints() {
		// Hue
		float cx = rect.exactCenterX();
		float cy = rect.exactCenterY();
		Shader s = new SweepGradient(cx, cy, mHueColors, null);
		mHuePaint.setShader(s);
		
		// True
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		
		int[] list = new int[7];
		for(int i=0; i<7; i++){
			float[] c = new float[3];
			Color.colorToHSV(color, c);
			float newH = (i*360/6);
			float s1 = c[1];
			float v = c[2];
			float[] hh = {newH, s1, v};
			int col = Color.HSVToColor(hh);
			list[i] = col;
		}
		
		cx = rect.exactCenterX();
		cy = rect.exactCenterY();
		s = new SweepGradient(cx, cy, list, null);
		mTruePaint.setShader(s);
	
		// Brightness
			float[] pureHue = {hue, 1, 1};
			int hueColor = Color.HSVToColor(pureHue);
			int c1 = hueColor;
			int c2 = Color.GRAY;
			// Overlay from opaque white at the top through transparent at the middle to opaque
			// black at the bottom.
			s = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, new int[] { 0xFFFFFFFF, 0, 0xFF000000 }, new float[] { 0, 0.5f, 1f }, Shader.TileMode.CLAMP);
			mBrightPaint.setShader(s);
		
			// Color
			s = new LinearGradient(rect.right, rect.top, rect.left, rect.top, c1, c2, Shader.TileMode.CLAMP);
			mColorPaint.setShader(s);
	
		mPaint.setColor(color);
	}
	 
	/**
	 * The zone set on ACTION_DOWN rules the whole gesture, so a drag that leaves the ring keeps
	 * editing hue.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		Line l = new Line(viewWidth / 2, viewHeight / 2, x, y);
		
		float mag = l.getLength();
		float angle = (float) Math.toDegrees(l.getAngle());
		
	 
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The threshold w/2 - w/12 - w/24 is 375 at a width of 1000, about radius sr, so a
			// touch on either ring selects HUE.
			if (mag >= viewWidth / 2 - viewWidth * RING_W - viewWidth * INNER_RING_W)
				touchZone = HUE;
			else
				touchZone = CENTER;

			requestFocus();

		// ACTION_DOWN has no break and falls through here, so the first contact already applies a
		// color.
		case MotionEvent.ACTION_MOVE:
			if(touchZone == HUE){
				hue = angle;
				float[] hsv = new float[3];
				Color.colorToHSV(color, hsv);
				hsv[0] = hue;
				int c = Color.HSVToColor(hsv);
				color = c;
				invalidate();
			} else if(touchZone == CENTER){
				// With rect 236..764, x = 500 gives sat = 264 / 528 = 0.5; points off the square
				// clamp to 0 or 1.
				sat = (x - rect.left) / rect.width();
		
				if (sat < 0)
					sat = 0;
				if (sat > 1)
					sat = 1;
		
				bright = 1 - ((y - rect.top) / rect.height());
		
				if (bright < 0)
					bright = 0;
				if (bright > 1)
					bright = 1;
				
				Debugger.print("hue = " + hue);
				Debugger.print("sat = " + sat);
				Debugger.print("bright = " + bright);
				
				// This call takes hue scaled to 0..1, hence the division by 360.
				int c = HSLColor.toRGB(hue/360f, sat, bright);
				
				color = c;
				invalidate();
			}
			
			// Fires for every step of the drag; the final color goes out as colorChanged on
			// ACTION_UP.
			if (listener != null)
				listener.colorChanging(color);
			break;
		case MotionEvent.ACTION_UP:
			clearFocus();
			inCenter = false;
			touchZone = NONE;
			if (listener != null)
				listener.colorChanged(color);
			break;
		}
		
		return true;
	}

	public void setOnColorChangeListener(final OnColorChangeListener p) {
		this.listener = p;
	}
	
	public int getColor() {
		return paintColor;
	}
	
	/**
	 * Takes hue from HSV but sat and bright from HSLColor, then fires colorChanged, so each setter
	 * below notifies the listener.
	 */
	public void update(final int c) {
		color = c;
		float[] hsv = new float[3];
		Color.colorToHSV(c, hsv);
		float[] hsl = new float[3];
		HSLColor.fromRGB(c, hsl);
		hue = hsv[0];
		sat = hsl[1];
		bright = hsl[2];
		
		updatePaints();
		
		if (listener != null)
			listener.colorChanged(color);
		
		invalidate();
	}
	
	/**
	 * Swaps one channel, e.g. setRed(200) on (10, 20, 30) gives (200, 20, 30); Color.rgb makes the
	 * result opaque.
	 */
	public void setRed(int n){
		color = Color.rgb(n, Color.green(color), Color.blue(color));
		update(color);
	}
	
	public void setGreen(int n){
		color = Color.rgb(Color.red(color), n, Color.blue(color));
		update(color);
	}
	
	public void setBlue(int n){
		color = Color.rgb(Color.red(color), Color.green(color), n);
		update(color);
	}
	
	/**
	 * The HSL setters convert, overwrite one component and convert back before update().
	 */
	public void setHue(float n){
		float[] hsl = new float[3];
		HSLColor.fromRGB(color, hsl);
		hsl[0] = n;
		color = HSLColor.toRGB(hsl);
		update(color);
	}
	
	public void setSaturation(float n){
		float[] hsl = new float[3];
		HSLColor.fromRGB(color, hsl);
		hsl[1] = n;
		color = HSLColor.toRGB(hsl);
		update(color);
	}
	
	public void setBrightness(float n){
		float[] hsl = new float[3];
		HSLColor.fromRGB(color, hsl);
		hsl[2] = n;
		color = HSLColor.toRGB(hsl);
		update(color);
	}
	
	public int getRed(){
		return Color.red(color);
	}
	
	public int getGreen(){
		return Color.green(color);
	}
	
	public int getBlue(){
		return Color.blue(color);
	}
	
	public float getHue(){
		float[] hsl = new float[3];
		HSLColor.fromRGB(color, hsl);
		return hsl[0];
	}
	
	public float getSaturation(){
		float[] hsl = new float[3];
		HSLColor.fromRGB(color, hsl);
		return hsl[1];
	}
	
	public float getBrightness(){
		float[] hsl = new float[3];
		HSLColor.fromRGB(color, hsl);
		return hsl[2];
	}
	
	/**
	 * Start and end getters set one channel to 0 or 255: for (10, 20, 30), getStartRed gives (0,
	 * 20, 30) and getEndRed (255, 20, 30).
	 */
	public int getStartRed(){
		int c = color;
		c = Color.rgb(0, Color.green(c), Color.blue(c));
		return c;
	}
	
	public int getStartGreen(){
		int c = color;
		c = Color.rgb(Color.red(c), 0, Color.blue(c));
		return c;
	}
	
	public int getStartBlue(){
		int c = color;
		c = Color.rgb(Color.red(c), Color.green(c), 0);
		return c;
	}
	
	public int getEndRed(){
		int c = color;
		c = Color.rgb(255, Color.green(c), Color.blue(c));
		return c;
	}
	
	public int getEndGreen(){
		int c = color;
		c = Color.rgb(Color.red(c), 255, Color.blue(c));
		return c;
	}
	
	public int getEndBlue(){
		int c = color;
		c = Color.rgb(Color.red(c), Color.green(c), 255);
		return c;
	}
	
	/**
	 * Seven colors at the current saturation and lightness with hsl[0] = i / 6, running from 0 to
	 * 1.
	 */
	public int[] getHueColors(){
		int c = color;
		
		float[] hsl = new float[3];
		HSLColor.fromRGB(c, hsl);
		
		float numColors = 7;
		float numStartAtMin = numColors-1;
		int[] result = new int[(int) numColors];
		
		for(int i=0; i<result.length; i++){
			hsl[0] = (360f * (float)i / numStartAtMin) / 360f;
			result[i] = HSLColor.toRGB(hsl);
		}
		
		return result;
	}
	
	public int[] getSaturationColors(){
		int c = color;
		
		float[] hsl = new float[3];
		HSLColor.fromRGB(c, hsl);
		
		float numColors = 2;
		int[] result = new int[(int) numColors];
		
		for(int i=0; i<result.length; i++){
			hsl[1] = (1f * (float)i);
			result[i] = HSLColor.toRGB(hsl);
		}
		
		return result;
	}
	
	/**
	 * Lightness steps 0, 0.5 and 1; getSaturationColors does the same with saturation 0 and 1.
	 */
	public int[] getBrightnessColors(){
		int c = color;
		
		float[] hsl = new float[3];
		HSLColor.fromRGB(c, hsl);
		
		float numColors = 3;
		int[] result = new int[(int) numColors];
		
		for(int i=0; i<result.length; i++){
			hsl[2] = (.5f * (float)i);
			result[i] = HSLColor.toRGB(hsl);
		}
		
		return result;
	}
	
	public interface OnColorChangeListener {
		public void colorChanging(final int color);
		public void colorChanged(final int fcolor);
	}
	
}
