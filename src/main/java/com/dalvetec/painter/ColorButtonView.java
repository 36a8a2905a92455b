/*
 * Draws a colour button in the view's bottom-left corner and lets the user drag out of it to pick
 * a shade or opacity on a quarter-circle wheel, or past the wheel to sample the canvas with the
 * eyedropper. init() lays everything out once width and height are known, and is run from draw()
 * or onWindowFocusChanged(). onTouchEvent() sends gestures to onDown, onMove and onUp, which share
 * the touched, altPressed and pickShade flags and the line from the pivot to the finger. onMove
 * only previews the choice in newPaint and newFullPaint, and onUp commits it to PaintManager,
 * rebuilds the brush and saves preferences. A Handler loop grows a ring around the button until
 * cancel is set.
 */
package com.dalvetec.painter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvetec.infinitestudio.color.HSLColor;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.interpolators.DecelInterpolator;
import com.dalvetec.infinitestudio.interpolators.Interpolator;
import com.dalvetec.infinitestudio.interpolators.LinearInterpolator;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.Symmetry;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.SoftEraser;
import com.dalvetec.infinitestudio.sketchbook.tools.Eyedropper;
import com.dalvetec.infinitestudio.utils.UsefulMethods;
import com.dalvetec.painterfull.PainterMain;
import com.dalvetec.painterfull.R;

public class ColorButtonView extends View{
	
	final public static String PREF_HUE = "PREF_HUE";
	final public static String PREF_BRIGHT = "PREF_BRIGHT";
	final public static String PREF_SATURATION = "PREF_SATURATION";
	final public static String PREF_COLOR = "PREF_COLOR";
	final public static String PREF_ALPHA = "PREF_ALPHA";
	final public static String PREF_LAYER_HUE = "PREF_LAYER_HUE";
	final public static String PREF_LAYER_BRIGHT = "PREF_LAYER_BRIGHT";
	final public static String PREF_LAYER_SATURATION = "PREF_LAYER_SATURATION";
	final public static String PREF_LAYER_COLOR = "PREF_LAYER_COLOR";
	final public static String PREF_SHADOW_BRIGHT = "PREF_SHADOW_BRIGHT";
	final public static String PREF_SHADOW_COLOR = "PREF_SHADOW_COLOR";

	/**
	 * Selects which wheel the shade picker shows, SHADE or FADE; init() loads it from preferences,
	 * defaulting to SHADE.
	 */
	final public static String PREF_WHEEL_MODE = "PREF_WHEEL_MODE";
	
	public static int size = 0;
	public static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static Paint fullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static int alpha;
	
	static Paint newPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint newFullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private Drawable button2;
	private Drawable button;
	public static Drawable blend;
	public static Drawable smudge;
	public static Drawable warp;
	
	/**
	 * Static, so all instances share it; onMove and onUp read it to choose between shade and
	 * opacity picking.
	 */
	public static int wheelMode = 1;
	
	Resources res;

	/**
	 * Static while height is per instance; draw() and init() treat a zero in either as "not laid
	 * out yet".
	 */
	static int width;
	int height;
	
	/**
	 * Pivot offset, width / 10; the wheel and its sweep gradients are centred on (center, height -
	 * center).
	 */
	int center;
	
	public static final int SHADE = 0;
	public static final int FADE = 1;
	public static final int ALT_BLEND = 0;
	
	private Paint shadeWheel = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint fadeWheel = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Three gradient stops for the shade wheel, white, mid-lightness hue and black, filled by
	 * updateShadeWheel.
	 */
	private int[] colors = new int[3];
	/**
	 * Two gradient stops for the fade wheel, the colour fully opaque and then fully transparent.
	 */
	private int[] fColors = new int[2];
	private int[] trueColors = {Color.argb(255, 255, 0, 0),
			Color.argb(255, 255, 255, 0),
			Color.argb(255, 0, 255, 0),
			Color.argb(255, 0, 255, 255),
			Color.argb(255, 0, 0, 255),
			Color.argb(255, 255, 0, 255),
			Color.argb(255, 255, 0, 0)};
	
	private Interpolator accel = new LinearInterpolator();
	
	private Shader alphaShader = new Shader();
	private Paint mAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Stop positions as fractions of a full sweep; 0.25 is 90 degrees, so the gradient fits
	 * exactly inside the quarter arc that draw() paints.
	 */
	private float[] periods = {0.0F, 0.125F, 0.25F};
	
	private RectF oval = new RectF();
	private RectF innerOval = new RectF();
	private RectF bounds = new RectF();
	private RectF altBounds = new RectF();
	
	/**
	 * Runs from the pivot to the finger; onMove sets it, and draw() reads its angle to place the
	 * knob.
	 */
	Line line = new Line(0, 0, 0, 0);
	
	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Radius of the animated ring; 0 hides it, and the Handler sets 0 when a cancelled animation
	 * ends.
	 */
	private float circleR = 0;
	
	private SharedPreferences prefs;
	
	private Interpolator interp = new DecelInterpolator(1);
	
	private Handler handler;
	
	public static int altMode = ALT_BLEND;
	
	/**
	 * Set on any touch step or release, so the ring fades out quickly and stops restarting;
	 * launchCircle clears it.
	 */
	private boolean cancel = false;
	
	public ColorButtonView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    this.context = context;
	    res = context.getResources();
	}
	
	private void init() {
		
		// Animates an expanding ring around the color button
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int time = 200;
				if (msg.what < time) {
					// Alpha falls from 200 at tick 0 to 5 at tick 195; when cancelled it is also
					// multiplied by ((255 - tick) / 255)^6, e.g. tick 100 gives about 0.055 times
					// 100, so about 5.
					circlePaint.setAlpha((int) ((cancel ? Math.pow((255-msg.what)/255.0f, 6) : 1) * (255 - (msg.what + 55))));
					// The radius grows from 10% of the width by an eased fraction of a further 75%
					// of the width.
					circleR = width * 0.10f + interp.interpolate(1, msg.what, time) * (float)width * 0.75f;
					postInvalidate();
					handler.sendEmptyMessage(msg.what+5);
				} else if (!cancel) {
					handler.sendEmptyMessageDelayed(0, time);
				} else {
					circleR = 0;
				}
			}
		};
		
		button = res.getDrawable(R.drawable.colorbutton2);
		button2 = res.getDrawable(R.drawable.colorbutton);
		blend = res.getDrawable(R.drawable.blend);
		smudge = res.getDrawable(R.drawable.smudge);
		warp = res.getDrawable(R.drawable.warp);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The defaults are opaque red and half opacity; alpha is stored as a 0..1 float, so the
		// default 0.5 becomes 127.
		color = prefs.getInt(PREF_COLOR, 0xFFFF0000);
		alpha = (int)(prefs.getFloat(PREF_ALPHA, 0.5f) * 255);
		wheelMode = prefs.getInt(PREF_WHEEL_MODE, SHADE);
		update(color, alpha);
		whitePaint.setColor(Color.WHITE);
		paint.setColor(color);
		paint.setAlpha(alpha);
		paint.setStyle(Style.FILL);
		circlePaint.setColor(Color.LTGRAY);
		circlePaint.setStyle(Style.STROKE);
		circlePaint.setStrokeWidth(2);
		fullPaint.setColor(color);
		fullPaint.setStyle(Style.FILL);
		fullPaint.setAlpha(255);
		newPaint.setColor(color);
		newPaint.setStyle(Style.FILL);
		newFullPaint.setColor(color);
		newFullPaint.setAlpha(255);
		newFullPaint.setStyle(Style.FILL);
		alphaPaint.setShader(new BitmapShader(BitmapFactory.decodeResource(res, R.drawable.transparent), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		stroke.setColor(Color.LTGRAY);
		stroke.setDither(true);
		stroke.setStyle(Style.STROKE);
		stroke.setStrokeJoin(Paint.Join.ROUND);
        stroke.setStrokeCap(Paint.Cap.ROUND);
        stroke.setStrokeWidth(3);
        stroke.setShadowLayer(2.0f, 1.0f, 1.0f, Color.DKGRAY);
		shadeWheel = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadeWheel.setStyle(Style.FILL);
		fadeWheel = new Paint(Paint.ANTI_ALIAS_FLAG);
		fadeWheel.setStyle(Style.FILL);
		// Must come before the wheel shaders below, which use it as their centre.
		center = width / 10;
		
		{
			// Wheel radius; for a width of 400, center is 40 and the radius is 400 - 80 - 5 = 315,
			// so the oval is a 630-pixel square around the pivot.
			int size = width - width / 5 - 5;
			oval.set(center - size, (height - center) - size, center + size, (height - center) + size);
			innerOval = new RectF(oval.left + 32, oval.top + 32, oval.right - 32, oval.bottom - 32);
		}
		{
			// Color and alt circle positions as fractions of the button drawable
			int dim = width / 4;
			int w = UsefulMethods.getAdjustedValue(211, width / 4, 352);
			int cx = (int)(0.27272728f * w);
			int r = (int)(93 * (dim / 211.0f));
			int cy = (int)(height - 0.44549763f * dim);
			int acx = (int)(0.73295456f * w);
			int acy = (int)(height - 0.3270142f * dim);
			int ar = (int)(65 * (dim / 211.0f));
			button.setBounds(0, height - dim, w, height);
			bounds.set(cx - r, cy - r, cx + r, cy + r);
			altBounds.set(acx - ar, acy - ar, acx + ar, acy + ar);
		}
		
		{
			int dim = width / 4;
			int w = UsefulMethods.getAdjustedValue(211, width / 4, 234);
			button2.setBounds(0, height - dim, w, height);
			int ww = w * 2 / 5;
			int ww2 = UsefulMethods.getAdjustedValue(100, ww, 200);
			// All three alt icons share the alt circle bounds; draw() may later move the blend
			// icon onto the main circle.
			blend.setBounds((int)altBounds.left, (int)altBounds.top, (int)altBounds.right, (int)altBounds.bottom);
			smudge.setBounds((int)altBounds.left, (int)altBounds.top, (int)altBounds.right, (int)altBounds.bottom);
			warp.setBounds((int)altBounds.left, (int)altBounds.top, (int)altBounds.right, (int)altBounds.bottom);
		}
		
		int w = width * 3 / 4;
		int w2 = UsefulMethods.getAdjustedValue(500, width * 3 / 4, 100);
		
		// White at 0, hue at 45 degrees and black at 90 degrees, around the pivot.
		Shader shader = new SweepGradient(center, height - center, colors, periods);
		shadeWheel.setShader(shader);
		
		Shader fShader = new SweepGradient(center, (height - center), fColors, new float[]{0, 0.25f});
		fadeWheel.setShader(fShader);
		
		getBright();
	}
	
	/**
	 * Keeps the third component from HSLColor.fromRGB in bright; draw() uses it to place the shade
	 * marker, and onUp saves it.
	 */
	private void getBright() {
		float[] hsv = new float[3];
		HSLColor.fromRGB(color, hsv);
		bright = hsv[2];
	}
	
	@Override
	public void draw(Canvas canvas) {
		// On the first frame without a size, it measures, initialises and asks for a redraw 50 ms
		// later instead of drawing with an unset layout.
		if (width == 0 || height == 0) {
			width = this.getWidth();
			height = this.getHeight();
			init();
			this.postInvalidateDelayed(50);
			return;
		}
		
		// Draws nothing until init() has loaded the drawables, or while the brush type is -3.
		if (blend == null || smudge == null || warp == null || button == null || button2 == null || Symmetry.brush != null && Symmetry.brush.type == -3) return;
		
		if (circleR > 0) {
			canvas.drawCircle(bounds.centerX(), bounds.centerY(), circleR, circlePaint);
		}
		// Resyncs each frame from PaintManager, so colour changes made elsewhere show on the
		// button.
		fullPaint.setColor(PaintManager.color);
		fullPaint.setAlpha(255);
		paint.setColor(PaintManager.color);
		paint.setAlpha(PaintManager.alpha);
		float r = oval.width() / 2;
		if (PainterMainView.mode == 2 || PainterMainView.mode == 3) {
			// Hidden in these modes
			return;
		}
		if (pickShade) {
			canvas.save();
			// Turning 270 degrees about the pivot maps the 0-90 degree arc onto the quarter above
			// and to the right of the pivot, the bottom-left corner.
			canvas.rotate(270, width / 10, height - width / 10);
			if ((PainterMainView.mode == 0 || PainterMainView.mode == -1 && Symmetry.brush != null && Symmetry.brush.type == -1) || PainterMainView.mode == 6) {
				if (PainterMainView.mode == -1) {
					
					// In mode -1 the fade wheel is rebuilt from the background colour instead of
					// the paint colour.
					int c = PainterMainView.background;
					fColors[0] = Color.argb(255, Color.red(c), Color.green(c), Color.blue(c));
					fColors[1] = Color.argb(0, Color.red(c), Color.green(c), Color.blue(c));
					
					Shader fShader = new SweepGradient(center, (height - center), fColors, new float[]{0, 0.25f});
					fadeWheel.setShader(fShader);
					
					canvas.drawArc(oval, 0, 90, true, alphaPaint);
					canvas.drawArc(oval, 0, 90, true, fadeWheel);
				} else if (wheelMode == SHADE && !Brush.blend) {
					canvas.drawArc(oval, 0, 90, true, shadeWheel);
				} else {
					canvas.drawArc(oval, 0, 90, true, alphaPaint);
					canvas.drawArc(oval, 0, 90, true, fadeWheel);
				}
				
				// oldSize lies in -1..0 and comes from the current alpha, blend strength or
				// brightness; a zero points the marker at the arc's 0-degree edge.
				float oldSize = 0;
				if (PainterMainView.mode == -1) oldSize = alpha / 255f - 1;
				else if (Brush.blend) oldSize = Brush.blendStrength / 255f - 1;
				else if (wheelMode == SHADE) oldSize = bright - 1;
				else oldSize = alpha / 255f - 1;
				
				// Converts to radians within the rotated quarter; for example, bright 0.75 gives
				// oldSize -0.25 and an angle of pi/8, 22.5 degrees in from the white edge.
				float unit = (float) (-oldSize * Math.PI / 2);
				int oldX1 = (int) line.x1;
				int oldY1 = (int) line.y1;
				int oldX2 = (int)(oldX1 + r * Math.cos(unit));
				int oldY2 = (int)(oldY1 + r * Math.sin(unit));
				
				canvas.drawLine(oldX1, oldY1, oldX2, oldY2, stroke);
			} 
			
			
			// A 1-pixel offset before the outline stroke.
			canvas.translate(-1, -1);
			canvas.drawArc(oval, 0, 90, true, stroke);
			canvas.restore();
			
			// Angles inside the first range snap to 0 and those inside the third range to 3*pi/2,
			// so the knob stays on an edge of the wheel; onMove clamps the same ranges.
			float angle = line.getAngle();
			if (angle >= 0 && angle <= Math.PI/2) angle = 0;
			else if (angle >= Math.PI && angle <= 3*Math.PI/2) angle = (float) (3*Math.PI/2);
			
			int x1 = (int) line.x1;
			int y1 = (int) line.y1;
			// The knob is drawn at the wheel's rim, radius r from the pivot, in unrotated
			// coordinates after restore().
			int x2 = (int)(x1 + r * Math.cos(angle));
			int y2 = (int)(y1 + r * Math.sin(angle));
			
			canvas.drawLine(x1, y1, x2, y2, stroke);
			
			
			// The preview copies newPaint and newFullPaint but swaps in the background colour,
			// keeping the previewed alpha.
			if (PainterMainView.mode == -1) {
				int oldAlpha = newPaint.getAlpha();
				Paint np = new Paint(Paint.ANTI_ALIAS_FLAG);
				np.set(newPaint);
				np.setColor(PainterMainView.background);
				np.setAlpha(oldAlpha);
				Paint nfp = new Paint(Paint.ANTI_ALIAS_FLAG);
				nfp.set(newFullPaint);
				nfp.setColor(PainterMainView.background);
				nfp.setAlpha(255);
				canvas.drawCircle(x2, y2, width / 10, alphaPaint);
				canvas.drawCircle(x2, y2, width / 10, np);
				canvas.drawCircle(x2, y2, width / 20, nfp);
				canvas.drawCircle(x2, y2, width / 10, stroke);
			}
			if (PainterMainView.mode == 0 || PainterMainView.mode == 6) {
				canvas.drawCircle(x2, y2, width / 10, alphaPaint);
				canvas.drawCircle(x2, y2, width / 10, newPaint);
				canvas.drawCircle(x2, y2, width / 20, newFullPaint);
				canvas.drawCircle(x2, y2, width / 10, stroke);
			}
		}
		// Without a brush, or with brush type -2, only the wheel parts above are drawn.
		if (Symmetry.brush == null || Symmetry.brush.type == -2) return;
		Path circ = new Path();
		circ.addCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, Path.Direction.CCW);
		// Mode 6, brush type -1 or vector brushes show a plain swatch with button2 and no alt
		// circle.
		if (PainterMainView.mode == 6 || Symmetry.brush != null && (Symmetry.brush.type == -1 || BrushManager.isVectorBrush())) {
			Paint p = paint;
			Paint fp = fullPaint;
			// In mode -1 the swatch shows the background colour at the current alpha instead of
			// the paint colour.
			if (PainterMainView.mode == -1) {
				Paint np = new Paint(Paint.ANTI_ALIAS_FLAG);
				np.set(p);
				np.setColor(PainterMainView.background);
				np.setAlpha(PaintManager.alpha);
				p = np;
				Paint nfp = new Paint(Paint.ANTI_ALIAS_FLAG);
				nfp.set(fp);
				nfp.setColor(PainterMainView.background);
				nfp.setAlpha(255);
				fp = nfp;
			}
			// The checkerboard goes underneath only when the colour is translucent, so the
			// transparency shows.
			if (paint.getAlpha() < 255) canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, alphaPaint);
			canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, p);
			canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 4, fp);
			button2.draw(canvas);
		} else if (Brush.blend || PainterMainView.liquify || PainterMainView.smudge) {
			if (paint.getAlpha() < 255) canvas.drawCircle(altBounds.centerX(), altBounds.centerY(), altBounds.width() / 2, alphaPaint);
			canvas.drawCircle(altBounds.centerX(), altBounds.centerY(), altBounds.width() / 2, paint);
			canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, whitePaint);
			getAltDrawable().setBounds((int)bounds.left,(int)bounds.top, (int)bounds.right, (int)bounds.bottom);
			getAltDrawable().draw(canvas);
			if (PainterMainView.mode != 2) {
				button.draw(canvas);
			}
		} else {
			// Outer disc at the paint's alpha, inner disc at half the radius fully opaque, so both
			// the colour and its opacity stay visible.
			if (paint.getAlpha() < 255) canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, alphaPaint);
			canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, paint);
			canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 4, fullPaint);
			if (PainterMainView.mode != 2) {
				canvas.drawCircle(altBounds.centerX(), altBounds.centerY(), altBounds.width() / 2, whitePaint);
				getAltDrawable().setBounds((int)altBounds.left,(int)altBounds.top, (int)altBounds.right, (int)altBounds.bottom);
				getAltDrawable().draw(canvas);
			}
			if (PainterMainView.mode != 2){
				button.draw(canvas);
			}
		}
		
	}
	
	private Drawable getAltDrawable() {
		return blend;
	}
	
	public static void updateAlpha(){
		paint.setAlpha(PaintManager.alpha);
	}
	
	int color;
	float sat;
	float bright;
	int hue;
	/**
	 * Also writes the static alpha through this, so the new value reaches every instance and the
	 * commit code in onUp.
	 */
	public void update(int color, int alpha){
		this.alpha = alpha;
		this.color = color;
		paint.setColor(color);
		paint.setAlpha(alpha);
		fullPaint.setColor(color);
		fullPaint.setAlpha(255);
		
		updateShadeWheel(color);
		invalidate();
	}
	
	/**
	 * Forcing lightness to 0.5 makes the middle stop the pure hue, so the wheel runs white, hue,
	 * black whatever the colour's lightness.
	 */
	private void updateShadeWheel(int color) {
		float[] hsl = new float[3];
		HSLColor.fromRGB(color, hsl);
		hsl[2] = 0.5f;
		int c = HSLColor.toRGB(hsl);
		
		int r = Color.red(c);
		int g = Color.green(c);
		int b = Color.blue(c);
		
		colors[0] = Color.argb(255, 255, 255, 255);
		colors[1] = Color.argb(255, r, g, b);
		colors[2] = Color.argb(255, 0, 0, 0);
		
		Shader shader = new SweepGradient(center, (height - center), colors, periods);
		shadeWheel.setShader(shader);
		
		// The fade wheel keeps the colour's RGB and only ramps alpha from 255 to 0.
		fColors[0] = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
		fColors[1] = Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
		
		Shader fShader = new SweepGradient(center, (height - center), fColors, new float[]{0, 0.25f});
		fadeWheel.setShader(fShader);
	}
	
	public int prevX;
	public int prevY;
	Context context;
	boolean touched;
	private boolean altPressed;
	
	/**
	 * The gesture is claimed only when it starts inside the main or alt circle; otherwise later
	 * moves return false because touched stays false.
	 */
	public boolean onDown(int x, int y) {
		if (Symmetry.brush != null && Symmetry.brush.type == -3) return false;
		// Rebuilt here so the wheel matches any colour set since the last gesture.
		updateShadeWheel(color);
		touched = false;
		if (PainterMainView.mode == 2 || PainterMainView.mode == 3) return false;
		if (bounds.contains(x, y) || altBounds.contains(x, y)) {
			if (Symmetry.brush != null && Symmetry.brush.type == -2) {
				return false;
			} else if ((PainterMainView.mode == 0 || PainterMainView.mode == -1) && (Symmetry.brush == null || Symmetry.brush.type != -1 && Symmetry.brush.type != -2 && !BrushManager.isVectorBrush()) && altBounds.contains(x, y)) {
				altPressed = true;
			}
			touched = true;
			prevX = x;
			prevY = y;
			return true;
		}
		return false;
	}
	
	private void launchCircle(){
		cancel = false;
		handler.sendEmptyMessage(0);
	}
	
	public boolean onMove(int x, int y) {
		if (Symmetry.brush != null && Symmetry.brush.type == -3) return false;
		if (touched) {
			// Sliding onto the alt circle selects it and cancels any shade pick or eyedropper in
			// progress.
			if ((PainterMainView.mode == 0 || PainterMainView.mode == -1) && (Symmetry.brush == null || Symmetry.brush.type != -1 && !BrushManager.isVectorBrush() && Symmetry.brush.type != -1 && Symmetry.brush.type != -2) && altBounds.contains(x, y)) {
				PainterMain.handler.sendEmptyMessage(223);
				altPressed = true;
				pickShade = false;
				PainterMainView.eyedropper = false;
			} else if (bounds.contains(x, y) && Symmetry.brush != null && Symmetry.brush.type != -2) {
				PainterMain.handler.sendEmptyMessage(223);
				pickShade = false;
				altPressed = false;
			} else if (!bounds.contains(x, y)) {
				PainterMain.handler.sendEmptyMessage(222);
				// The line starts at the wheel pivot, (width / 10, height - width / 10), and ends
				// at the finger, so its angle and length find the wheel position.
				line.init(width / 10, height - width / 10, x, y);
				float angle = line.getAngle(); 
				float mag = line.getLength();
				// Maps the quarter from 3*pi/2 to 2*pi onto unit 0..1; for example, angle 7*pi/4
				// gives 0.5. The clamps after it pin the listed ranges to the ends.
				float unit = (float) ((angle-(Math.PI * 3.0f/2.0f)) / (Math.PI / 2.0f));
				if (angle >= 0 && angle <= Math.PI/2) unit = 1;
				else if (angle >= Math.PI && angle <= 3*Math.PI/2) unit = 0;
				// Inside the wheel radius the wheel is used; outside it the eyedropper is used,
				// except in mode -1.
				if (mag <= oval.height() / 2 && !PainterMainView.eyedropper && (PainterMainView.mode != -1 || Symmetry.brush == null || Symmetry.brush.type == -1)) {
					if (PainterMainView.mode == 0 || PainterMainView.mode == 6) {
						// In shade mode the RGB comes from the gradient and the current alpha is
						// kept; unit 0.25 lands halfway between white and the pure hue.
						int temp = interpColor(colors, unit);
						if (wheelMode == SHADE && !Brush.blend) {
							color = Color.argb(alpha, Color.red(temp), Color.green(temp), Color.blue(temp));
							newPaint.setColor(color);
							newFullPaint.setColor(color);
							newFullPaint.setAlpha(255);
						} else {
							// In fade mode unit sets opacity: unit 0 gives alpha 255 and unit 1
							// gives 0, keeping the RGB.
							color = Color.argb((int)(255*(1-unit)), Color.red(color), Color.green(color), Color.blue(color));
							newPaint.setColor(color);
							newFullPaint.setColor(color);
							newFullPaint.setAlpha(255);
						}
					} else if (PainterMainView.mode == -1) {
						color = Color.argb((int)(255*(1-unit)), Color.red(color), Color.green(color), Color.blue(color));
						newPaint.setColor(color);
						newFullPaint.setColor(color);
						newFullPaint.setAlpha(255);
					} 
					pickShade = true;
					altPressed = false;
					cancel = true;
				} else if (PainterMainView.mode != -1) {
					PainterMain.handler.sendEmptyMessage(222);
					// The touch is moved to parent coordinates by the view's offset, then through
					// the camera matrix, so the eyedropper samples the drawing under the finger.
					Point np = new Point(this.getLeft()+x, this.getTop()+y);
					Point xy = new Point(np.x, np.y);
					Camera.applyMatrixToTouch(xy);
					if (!PainterMainView.eyedropper) {
						// The first time outside the wheel it initialises and starts the
						// eyedropper; later moves only update it.
						Eyedropper.init();
						Eyedropper.onDown((int)xy.x, (int)xy.y);
						PainterMainView.eyedropper = true;
					} else {
						Eyedropper.onMove((int)xy.x, (int)xy.y);
					}
					pickShade = false;
					PainterMainView.eyedropper = true;
					altPressed = false;
					cancel = true;
					PainterMainView.redraw();
				}
			}
			prevX = x;
			prevY = y;
			return true;
		}
		return false;
	}
	
	private boolean pickShade;
	
	/**
	 * Cancels the ring and sends message 223 before any checks, so they happen even when the
	 * release is ignored.
	 */
	public boolean onUp() {
		cancel = true;
		PainterMain.handler.sendEmptyMessage(223);
		if (Symmetry.brush != null && Symmetry.brush.type == -3) return false;
		if (touched) {
			if (pickShade) {
				if (PainterMainView.mode == 0 || PainterMainView.mode == 6) {
					// When blending, the chosen alpha sets the blend strength instead of only the
					// paint opacity.
					if (Brush.blend) Brush.blendStrength = Color.alpha(color);
					if (wheelMode == FADE) {
						alpha = Color.alpha(color);
						paint.setAlpha(Color.alpha(color));
						PaintManager.paint.setAlpha(Color.alpha(color));
					} else {
						alpha = PaintManager.alpha;
						color = Color.argb(PaintManager.alpha, Color.red(color), Color.green(color), Color.blue(color));
					}
					paint.setColor(color);
					
					fullPaint.setColor(color);
					fullPaint.setAlpha(255);
					
					PaintManager.color = color;
					PaintManager.alpha = Color.alpha(color);
					PaintManager.paint.setColor(color);
					// Previous settings are saved before the brush is rebuilt; a type -1 brush is
					// rebuilt and then wrapped in SoftEraser, and Symmetry is reinitialised after
					// the new brush exists.
					BrushManager.savePrevBrushSettings(BrushManager.type);
					PaintManager.create();
					if (BrushManager.brush.type == -1) {
						BrushManager.create();
						BrushManager.brush = new SoftEraser(BrushManager.brush);
					}
					else BrushManager.create();
					Symmetry.init();
					getBright();
					Editor edit = prefs.edit();
					// Saves 1 - bright under PREF_BRIGHT, and alpha again as a 0..1 fraction to
					// match how init() reads it.
					edit.putFloat(PREF_BRIGHT, 1-bright);
					edit.putFloat(PREF_ALPHA, alpha / 255f);
					edit.putInt(PREF_COLOR, color);
					edit.commit();
				} else if (PainterMainView.mode == -1) {
					PaintManager.alpha = Color.alpha(color);
					PaintManager.create();
					BrushManager.savePrevBrushSettings(BrushManager.type);
					if (BrushManager.brush.type == -1) {
						BrushManager.create();
						BrushManager.brush = new SoftEraser(BrushManager.brush);
					}
					else BrushManager.create();
					Symmetry.init();
				}
				pickShade = false;
			} else if (PainterMainView.eyedropper) {
				Eyedropper.onUp();
				// Reads PaintManager's colour and alpha only after Eyedropper.onUp has run, then
				// pushes them into the paints, the brush and the preferences.
				color = PaintManager.color;
				alpha = PaintManager.alpha;
				paint.setColor(color);
				paint.setAlpha(alpha);
				
				fullPaint.setColor(color);
				fullPaint.setAlpha(255);
				
				PaintManager.paint.setColor(color);
				PaintManager.paint.setAlpha(alpha);
				BrushManager.create();
				Symmetry.init();
				float[] hsv = new float[3];
				HSLColor.fromRGB(color, hsv);
				Editor edit = prefs.edit();
				
				edit.putFloat(PREF_HUE, hsv[0]);
				edit.putFloat(PREF_SATURATION, hsv[1]);
				getBright();
				edit.putFloat(PREF_BRIGHT, (bright));
				edit.commit();
				// Calls update last so the wheels are rebuilt from the sampled colour.
				update(color, alpha);
				PainterMainView.eyedropper = false;
				PainterMainView.redraw();
			} else if (altPressed) {
				// With ALT_BLEND, a tap toggles blending and turns off smudge and liquify, then
				// rebuilds the paint, brush and symmetry in that order.
				switch(altMode) {
				case ALT_BLEND:
					PainterMainView.smudge = false;
					PainterMainView.liquify = false;
					Brush.blend = !Brush.blend;
					PaintManager.create();
					BrushManager.create();
					Symmetry.init();
					break;
				}
			} else if (PainterMainView.mode == 0 || PainterMainView.mode == 6) {
				// A plain tap sends message 278 or 279; 278 only outside mode 6 while blend,
				// smudge or liquify is active.
				if (PainterMainView.mode != 6 && (Brush.blend || PainterMainView.smudge || PainterMainView.liquify)) {
					PainterMain.handler.sendEmptyMessage(278);
				} else {
					PainterMain.handler.sendEmptyMessage(279);
				}
			}
			touched = false;
			altPressed = false;
			return true;
		}
		return false;
	}
	
	/**
	 * Linear step rounded to the nearest int; ave(255, 0, 0.5) = round(-127.5) + 255 = 128.
	 */
	private int ave(int s, int d, float p){
		return Math.round((d - s) * p) + s;
	}
	
	private int interpColor(int[] colors, float unit){
		// The end checks keep i + 1 within the array; unit at or below 0 and at or above 1 return
		// the end colours.
		if(unit <= 0){
			return colors[0];
		}
		if(unit >= 1){
			return colors[colors.length - 1];
		}

		// With three stops, unit 0.75 gives p = 1.5, so i = 1 and the fraction is 0.5, halfway
		// between the hue and black.
		float p = unit * (colors.length - 1);
		int i = (int)p;
		p -= i;

		// now p is just the fractional part [0...1) and i is the index
		int c0 = colors[i];
		int c1 = colors[i+1];
		int a = ave(Color.alpha(c0), Color.alpha(c1), p);
		int r = ave(Color.red(c0), Color.red(c1), p);
		int g = ave(Color.green(c0), Color.green(c1), p);
		int b = ave(Color.blue(c0), Color.blue(c1), p);

		return Color.argb(a, r, g, b);
	}

	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Every focus change re-measures and reruns init(), which reloads the colour, alpha and
		// wheel mode from preferences.
		width = getWidth();
		height = getHeight();
		init();
		invalidate();
	}
	
	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
		// Touches are ignored until init() has loaded the drawables.
		if (blend == null || smudge == null || warp == null) return false;
		boolean consumed = false;
		float x = event.getX();
		float y = event.getY();
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			consumed = onDown((int)x, (int)y);
			break;
		case MotionEvent.ACTION_UP:
			consumed = onUp();
			break;
		case MotionEvent.ACTION_MOVE:
			consumed = onMove((int)x, (int)y);
			break;
		default:
			// Any other action, such as a cancel, stops the ring animation without changing the
			// colour.
			cancel = true;
		}
		// Redraws after every event so the knob, preview and ring follow the finger.
		invalidate();
		return consumed;
	}
	
}
