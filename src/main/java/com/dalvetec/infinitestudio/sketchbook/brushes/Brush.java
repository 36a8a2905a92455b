/*
 * Base class for drawing brushes that turns touch input into a smoothed stroke and hands each
 * point to a brush head drawn by subclasses. Between onDown and onUp, onMove collects canvas
 * points and rebuilds the path with cubicSmooth, and draw walks only the points added since its
 * last call, working out pressure-scaled size and alpha, blended or mixed color and heading before
 * calling drawHead. onUp finishes the path, draws the rest, snapshots the brush into a Stroke and
 * returns the covered area; destroy then clears every per-stroke field. The static blend and
 * smudge settings are shared by all brushes and feed getBlendColorQuick, which composites layer
 * bitmaps to sample the canvas color. save, load and resetToDefaultSettings keep those settings in
 * SharedPreferences, keyed by PREF_KEY and the preset number.
 */
package com.dalvetec.infinitestudio.sketchbook.brushes;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.View;

import com.dalvetec.infinitestudio.MainView;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.color.PaintTracer;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.geometry.QuadraticBezier;
import com.dalvetec.infinitestudio.interpolators.AccelInterpolator;
import com.dalvetec.infinitestudio.interpolators.DecelInterpolator;
import com.dalvetec.infinitestudio.interpolators.Interpolator;
import com.dalvetec.infinitestudio.interpolators.LinearInterpolator;
import com.dalvetec.infinitestudio.sketchbook.Attributes;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.CustomStrokeView;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.sketchbook.Stroke;
import com.dalvetec.infinitestudio.sketchbook.StrokeResult;
import com.dalvetec.infinitestudio.sketchbook.tools.Hand;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Brushes are the main drawing tools.
 * They control what gets drawn as the user drags a finger on the screen.
 * @see Stroke
 * @see StrokeResult
 */
public abstract class Brush {

	public int type;
	/**
	 * Set to zero by every accepted move and by destroy; this class never reads it.
	 */
	public int drawCount;
	public Matrix matrix = new Matrix();
	/**
	 * Minimum screen-space move, divided by Camera.zoom in onMove so it stays constant on screen;
	 * at zoom 2 moves under 1.5 canvas units are ignored.
	 */
	public int MIN_DISTANCE = 3;
	/**
	 * Longest gap allowed between stored points before onMove fills in extra points; it is also
	 * divided by Camera.zoom.
	 */
	public int MAX_DISTANCE = 200;
	/**
	 * Heading in degrees passed to drawHead; draw only updates it for points after the first, so
	 * the first point of a stroke keeps the last heading of the previous one.
	 */
	public float angle;
	/**
	 * Working paint whose color blending and mixing overwrite point by point; destroy restores it
	 * from origPaint.
	 */
	public PaintTracer paint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Paint as configured before any stroke; its alpha caps the sampled alpha when blending.
	 */
	public Paint origPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint cursor = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected boolean draw;
	public boolean dot = true, hFlip, vFlip;
	/**
	 * Canvas points of the current stroke in touch order; onMove and some smoothing methods move
	 * entries in place.
	 */
	protected List<Point> points = new LinkedList<Point>();
	/**
	 * Rebuilt from points on every move, so it always reflects the whole stroke rather than an
	 * appended tail.
	 */
	public PathTracer path = new PathTracer();
	public Attributes attributes = new Attributes();
	/**
	 * Last accepted touch position, compared against each new move for the distance checks.
	 */
	protected float prevX, prevY;
	/**
	 * Last pressure-scaled width computed in draw; drawCursor uses it for the cursor radius.
	 */
	public float size;
	public int count = 0;
	public int trailLength = 80;
	public Interpolator taperInterp = new DecelInterpolator(2.0f);
	public Interpolator fTaperInterp = new DecelInterpolator(0.0f);
	public Paint trailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Multiplies the head scale in draw and the reported stroke size in onUp; load resets it to
	 * DEFAULT_SIZE_MULTIPLIER.
	 */
	public float sizeMul = 1.0f;
	public Interpolator tiltInterp = new AccelInterpolator(8.0f);
	public boolean isEraser = false;
	public boolean multi;
	public Interpolator linear = new LinearInterpolator();
	public int initialOffset;
	public float length;
	/**
	 * Percentages that draw lowers by mixDecay and alphaDecay for each point, clamped at 0, and
	 * destroy resets to 100.
	 */
	protected float mixValue = 100.0f, alphaValue = 100.0f;
	/**
	 * Index of the first point draw has not yet drawn, so repeated draw calls never draw a point
	 * twice.
	 */
	private int pointIndex = 0;
	/**
	 * Bounding box grown by updateStrokeRect; when it is non-empty onUp reports this box instead
	 * of the path.
	 */
	public RectF strokeRect = new RectF();

	/**
	 * Preset number appended to every preference key so each preset keeps its own settings.
	 */
	public int preset;
	/**
	 * Only the brush with index 0 forwards two-finger gestures to Hand.
	 */
	public int index;

	public boolean smooth, close;
	public boolean prevSmooth;

	/**
	 * No color.
	 */
	public static final int NO_COLOR = 0;

	/**
	 * Background color.
	 */
	public static final int BACKGROUND_COLOR = 1;

	/**
	 * Selected color.
	 */
	public static final int SELECTED_COLOR = 2;

	/**
	 * Blend bottom layers into the brush at every brush step when drawing. False by default.
	 */
	public static boolean blendBottomLayers = false;

	/**
	 * Blend current layer into the brush at every brush step when drawing. True by default.
	 */
	public static boolean blendCurrentLayer = true;

	/**
	 * Blend current stroke into the brush at every brush step when drawing. True by default.
	 */
	public static boolean blendCurrentStroke = true;

	/**
	 * Blend top layers into the brush at every brush step when drawing. False by default.
	 */
	public static boolean blendTopLayers = false;

	public static float TRAIL = 5000.0f;

	public static boolean test = false;

	public static boolean force = false;

	/**
	 * Prefix joined with PRESET_STRING and preset to build each preference key; with the default
	 * prefix and preset 0 the size key is PREF_BRUSH_SIZE_BRUSH_PRESET_0.
	 */
	public String PREF_KEY = "BRUSH";

	public static final String PRESET_STRING = "_PRESET_";

	/**
	 * SharedPreferences key representing the current preset number of a brush in its brush list.
	 */
	public static final String PREF_BRUSH_PRESET_NUMBER = "PREF_BRUSH_PRESET";

	/**
	 * Defaults that load falls back on when a key is missing and that resetToDefaultSettings
	 * writes; note load reads the OPACITY key into PaintManager.flow and the FLOW key into
	 * PaintManager.alpha, matching how save writes them.
	 */
	public float DEFAULT_SIZE = 50;
	public int DEFAULT_OPACITY = 255;
	public int DEFAULT_FLOW = 200;

	/**
	 * Default blend strength.
	 */
	public int DEFAULT_BLEND_STRENGTH = 125;
	public int DEFAULT_BLEND_SMUDGE = 50;
	public boolean DEFAULT_BLEND_MIX_IN = false;
	public float DEFAULT_BLEND_MIX_AMOUNT = 1.5f;
	public boolean DEFAULT_BLEND_FADE_OUT = false;
	public float DEFAULT_BLEND_FADE_RATE = 0.05f;
	// pressure affects both size and opacity
	public int DEFAULT_PRESSURE_EFFECTS = 2;
	public float DEFAULT_SIZE_MULTIPLIER = 1.0f;

	/**
	 * Static blend settings shared by every brush: blendStrength caps the alpha of sampled colors,
	 * smudgeStrength is the percentage a sample is pulled toward smudgeColor, and backTreatment
	 * chooses what an empty pixel yields. bright takes initialBright's value at class load, which
	 * is 0.
	 */
	public static int blendStrength, smudgeStrength = 50, initialBright = 0,
			backTreatment, bright = initialBright;
	/**
	 * Color from the most recent sample; getBlendColorQuick, getSmudgeColor and prepareSmudgeColor
	 * update it, so each sample can lean on the last.
	 */
	public static int smudgeColor;
	/**
	 * When set, getBlendColorQuick blends mixAmount percent (0 to 100) of the brush color into the
	 * sampled color.
	 */
	public static boolean mix;
	public static int mixAmount;
	public static float blendSize;
	/**
	 * Number of random pixels getContrast samples.
	 */
	public static int blendPoints;
	/**
	 * mixOn turns on gradual mixing in draw, fadeOut turns on alpha decay, and refreshSmudge makes
	 * the next sample skip the pull toward smudgeColor; getBlendColorQuick clears it and this
	 * class never sets it back.
	 */
	public static boolean mixOn, refreshSmudge = true, fadeOut;
	/**
	 * When set, draw replaces the paint color with a fresh canvas sample at every point, so the
	 * color is carried along the stroke.
	 */
	public static boolean blend;
	public static boolean lock;
	/**
	 * When set, burnDodgeValue is added to each sampled channel before clamping to 0..255.
	 */
	public static boolean burnDodge = false;
	public static float burnDodgeValue = 40;
	public static boolean stylusTilt = true;
	/**
	 * Percentage points removed from mixValue per drawn point; at 1.5 the mix reaches full
	 * strength after 67 points.
	 */
	public static float mixDecay = 1.5f;
	/**
	 * Percentage points removed from alphaValue per drawn point; 0 means no fade, and the load
	 * default of 0.05 takes 2000 points to fade fully.
	 */
	public static float alphaDecay = 0f;

	/**
	 * Copies the given paint into both the working and original paints. Resetting the static
	 * initialBright here affects every brush, not just this one.
	 */
	public Brush(PaintTracer paint) {
		this.paint.set(paint);
		origPaint.set(paint);
		initialBright = 0;
		cursor.setStyle(Paint.Style.STROKE);
		cursor.setColor(Color.DKGRAY);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(2);
	}

	/**
	 * Leaves paint and origPaint as default anti-aliased paints and sets up the same cursor
	 * outline as the other constructor.
	 */
	public Brush() {
		initialBright = 0;
		cursor.setStyle(Paint.Style.STROKE);
		cursor.setColor(Color.DKGRAY);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(2);
	}

	/**
	 * Called when the user first touches the screen.
	 */
	public void onDown(float x, float y) {
		// Clears any leftover points, drawn index and changed paint color before the new stroke,
		// so the blend sample below starts from origPaint.
		destroy();
		prevX = x;
		prevY = y;
		// With blending on, the starting color is sampled over twice the stroke width and capped
		// at the original alpha.
		if (blend) {
			int color = getBlendColor(x, y, paint.getColor(),
					(int) (paint.getStrokeWidth()*2f), origPaint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(color), Color.red(color),
					Color.green(color), Color.blue(color)));
		}
		path.moveTo(prevX, prevY);

		// The paint is copied into the attributes before applyShadowLayer runs, so the copy is
		// taken without the shadow that call adds.
		attributes.paint.set(paint);
		// The first point is drawn on the next draw call.
		points.add(new Point(x, y));
		paint.applyShadowLayer();
	}

	/**
	 * Called as the finger moves. Fills in extra points across long jumps and rebuilds the smoothed path.
	 */
	public void onMove(float x, float y) {
		float d = UsefulMethods.dist(prevX, prevY, x, y);
		if (d < MIN_DISTANCE / Camera.zoom)
			return;
		if (d > MAX_DISTANCE / Camera.zoom) {
			// Example at zoom 1: a 450-unit jump gives times = 450 / 200 + 1 = 3, adding points at
			// t = 1/3 and 2/3 before the end point.
			int times = (int) (d / (MAX_DISTANCE / Camera.zoom)) + 1;
			Line line = new Line(prevX, prevY, x, y);
			for (int i = 1; i < times; i++) {
				Point n = line.getPointAtT((float) i / times);
				points.add(new Point(n.x, n.y));
			}
		}
		points.add(new Point(x, y));
		// Runs when the list holds 3, 5, 8, 11 and so on points; because a long jump adds several
		// points at once, some of these sizes can be skipped.
		if (points.size() == 3 || points.size() > 3 && points.size() % 3 == 2) {
			Point a = points.get(points.size() - 3);
			Point b = points.get(points.size() - 2);
			Point c = points.get(points.size() - 1);
			// move the middle point so the curve passes through it
			Point newControl = QuadraticBezier.getControlPointFromMaxPoint(a, b, c);
			b.x = newControl.x;
			b.y = newControl.y;
		}
		// The whole path is rebuilt with end false, which leaves out the last group until onUp;
		// the default catmullPopulate passes points through unchanged.
		cubicSmooth(catmullPopulate(points, 2), path, false);
		prevX = x;
		prevY = y;
		drawCount = 0;
	}

	/**
	 * Called when the finger is lifted. Commits the stroke and returns its result.
	 *
	 * @param canvas The canvas the final stroke is drawn onto.
	 * @return The area covered by the finished stroke.
	 */
	public StrokeResult onUp(Canvas canvas) {
		throwPath();
		// end true adds the trailing segment that the moves left out.
		cubicSmooth(catmullPopulate(points, 2), path, true);
		// maxPressure is -1 after destroy until draw sees a pressure; mode 1 does not scale size
		// by pressure, so it is forced to 1 there.
		if (maxPressure == -1f)
			maxPressure = 1f;
		if (Pressure.mode == 1)
			maxPressure = 1f;

		// Draws the points added since the last draw call.
		draw(canvas, true);
		Stroke stroke = null;
		// With the default catmullPopulate, fewer than four points leave only the moveTo from
		// onDown, so the path is empty and no Stroke is made.
		if (!path.isEmpty()) {
			// The shadow is cleared before getStroke copies the brush, so the stored copy has no
			// shadow.
			paint.clearShadowLayer();
			stroke = getStroke();
		}

		StrokeResult retValue;
		// No stroke: an empty result.
		if(stroke == null){
			destroy();
			retValue = new StrokeResult();
		} else if (!strokeRect.isEmpty()){
			PathTracer push = new PathTracer();
			push.addRect(strokeRect, Path.Direction.CW);
			retValue = new StrokeResult(push, 0);
			destroy();
		} else {
			// The path is copied before destroy rewinds it; this order matters.
			PathTracer push = new PathTracer();
			push.set(path);
			// Reported width is twice PaintManager.width, times maxPressure unless mode is 1,
			// times sizeMul; width 50, pressure 0.8, sizeMul 1 gives 80.
			float tempSize = PaintManager.width*2;
			if(Pressure.mode != 1) {
				tempSize *= maxPressure;
			}
			tempSize *= sizeMul;
			retValue = new StrokeResult(push, tempSize);
			destroy();
		}
		return retValue;
	}

	private void throwPath(){
	}

	/**
	 * Limits a to the range [min, max]; if min is greater than max the result is max.
	 */
	protected int clamp(int a, int min, int max) {
		if (a < min)
			a = min;
		if (a > max)
			a = max;
		return a;
	}

	/**
	 * Finds where the perpendicular bisectors of ab and bc cross, each drawn from its chord's
	 * midpoint as a 10000-unit segment turned +90 degrees from the chord.
	 */
	private Point getCenterOfCircle(Point a, Point b, Point c){
		Line ab = new Line(a, b);
		Line bc = new Line(b, c);
		Point abc = ab.getCenter();
		float aba = ab.getAngle();
		Line nab = new Line(abc.x, abc.y,
				abc.x+10000*(float)Math.cos(aba+Math.PI / 2),
				abc.y+10000*(float)Math.sin(aba+Math.PI / 2));
		Point bcc = bc.getCenter();
		float bca = bc.getAngle();
		Line nbc = new Line(bcc.x, bcc.y,
				bcc.x+10000*(float)Math.cos(bca+Math.PI / 2),
				bcc.y+10000*(float)Math.sin(bca+Math.PI / 2));
		return nab.intersectsAt(nbc);
	}

	/**
	 * Called when the user presses down on the canvas with two fingers.
	 * @param x1 The point of the first finger on the x axis.
	 */
	public void onMultiDown(float x1, float y1, float x2, float y2) {
		// Ends any stroke in progress before the two-finger gesture starts.
		destroy();
		if (index == 0) {
			Hand.onMultiDown(x1, y1, x2, y2);
		}
	}

	/**
	 * Called when the user moves two fingers on the canvas.
	 */
	public void onMultiMove(float x1, float y1, float x2, float y2) {
		if (index == 0) {
			Hand.onMultiMove(x1, y1, x2, y2);
		}
	}

	/**
	 * Called when the user ends a two finger gesture.
	 */
	public void onMultiUp() {
		if (index == 0) {
			Hand.onMultiUp();
		}
	}

	/**
	 * maxPressure holds the highest pressure seen in the stroke and is -1 after destroy; onUp uses
	 * it to size the result.
	 */
	public float prevPressure,
	maxPressure, prevSize;
	public int prevDistance;
	boolean hasPressure;

	/**
	 * Delegates to the overloaded method below.
	 */
	public void draw(Canvas canvas) {
		draw(canvas, false);
	}

	/**
	 * Draws the points of the current stroke that have not been drawn yet.
	 * @param canvas The current canvas for the current layer the user is on.
	 * @param end True when the stroke is being finished.
	 */
	public void draw(Canvas canvas, boolean end) {
		final int pointsSize = points.size();
		// Starting at pointIndex makes each call incremental: points drawn on earlier moves are
		// not redrawn even though the path is rebuilt.
		for (int i = pointIndex; i < pointsSize; i++) {
			Point point = points.get(i);
			// mixValue falls with each point, so the weight of the sampled color rises; with
			// mixDecay 1.5 it is 85 after ten points, a weight of 0.15.
			if (mixOn) {
				mixValue -= mixDecay;
				if (mixValue < 0f)
					mixValue = 0f;
			}
			int a = paint.getAlpha();
			// Example: alpha 200 at alphaValue 50 gives 100.
			if (fadeOut) {
				alphaValue -= alphaDecay;
				if (alphaValue < 0f)
					alphaValue = 0f;
				a = (int)(a * (alphaValue / 100f));
				if (a < 0)
					a = 0;
			}
			int clr = paint.getColor();
			float pressure = Pressure.pressure;
			// Tracked so onUp can size the finished stroke by its peak pressure.
			if (pressure > maxPressure) {
				maxPressure = pressure;
			}
			// pressure mode 1 or 2 scales opacity, 0 or 2 scales size
			int alpha = (int) (a * (Pressure.mode == 1 ||
					Pressure.mode == 2 ? pressure : 1f));
			// Pressure can exceed 1, so alpha is capped; alpha 200 at pressure 0.5 in mode 2 gives
			// 100, and width 40 gives size 20.
			if (alpha > 255)
				alpha = 255;
			int color = Color.argb(alpha, Color.red(clr), Color.green(clr),
					Color.blue(clr));
			float size = paint.getStrokeWidth() *
					(Pressure.mode == 0 ||
					Pressure.mode == 2 ? pressure : 1f);
			// Zero width, for example at zero pressure, becomes 1; small non-zero widths are kept.
			if(size==0)
				size = 1;
			this.size = size;

			// The sample replaces both the color drawn here and the paint color, so the next point
			// samples from the new color; pressure-scaled alpha is dropped in this case.
			if (blend) {
				int c = getBlendColor(point.x, point.y, paint.getColor(),
						(int) paint.getStrokeWidth(), origPaint.getAlpha());
				paint.setColor(c);
				color = c;
			} else if (mixOn) {
				int c = getBlendColor(point.x, point.y, paint.getColor(),
						(int) paint.getStrokeWidth(), origPaint.getAlpha());

				int sa = Color.alpha(clr);
				int sr = Color.red(clr);

				int sg = Color.green(clr);

				int sb = Color.blue(clr);

				int na = Color.alpha(c);
				int nr = Color.red(c);

				int ng = Color.green(c);

				int nb = Color.blue(c);

				int finalA = (int) (sa + (na - sa) * (1f - (mixValue / 100f)));
				int finalR = (int) (sr + (nr - sr) * (1f - (mixValue / 100f)));
				int finalG = (int) (sg + (ng - sg) * (1f - (mixValue / 100f)));
				int finalB = (int) (sb + (nb - sb) * (1f - (mixValue / 100f)));

				c = Color.argb(finalA, finalR, finalG, finalB);
				paint.setColor(c);
				color = c;
			}
			// Blend and mix replace the color, so the fade is applied again on the new alpha.
			if (fadeOut && (blend || mixOn)) {
				int finalA = (int) (Color.alpha(color) * (alphaValue / 100f));
				finalA = Color.argb(finalA, Color.red(color),
						Color.green(color), Color.blue(color));
				color = finalA;
			}

			// The heading comes from the tangent at the end of the whole path, not at this point,
			// so every point in one batch gets the same angle.
			if(i>0) {
				PathMeasure pm = new PathMeasure(path, false);
				float farr[] = new float[2];
				pm.getPosTan(pm.getLength(), null, farr);
				angle = (float)Math.toDegrees(new Line(point.x, point.y,
						point.x+farr[0]*10000,point.y+farr[1]*10000).getAngle());
			}

			// Scale is relative to the 100-unit head from getWidth and getHeight; size 50 with
			// sizeMul 1 gives 0.5.
			drawHead(canvas, point.x, point.y, size / 100f * sizeMul, angle, color,
					end);
		}
		// Marks every current point as drawn.
		pointIndex = pointsSize;
	}

	/**
	 * Draws the brush head at one point of the stroke.
	 * @param canvas The canvas of the current layer where the brush head should be drawn.
	 * @param x The x location on the canvas to place the brush head.
	 * @param y The y location on the canvas to place the brush head.
	 * @param scale The scale of the brush head relative to a size of 100.
	 * @param angle The heading of the stroke in degrees.
	 * @param color The color of the brush head.
	 * @param end True when the stroke is being finished.
	 */
	public void drawHead(Canvas canvas, float x, float y, float scale,
			float angle, int color, boolean end) {
	};

	/**
	 * @return Reference height of the brush head.
	 */
	public float getHeight(){
		return 100;
	};

	/**
	 * @return Reference width of the brush head.
	 */
	public float getWidth(){
		return 100;
	};

	/**
	 * Resets the state of the current stroke.
	 */
	public void destroy() {
		// onDown, onMultiDown and onUp all call this, so any new per-stroke field must also be
		// reset here; maxPressure -1 is the value onUp checks for.
		initialOffset = 0;
		points.clear();
		path.rewind();
		attributes.reset();
		drawCount = 0;
		prevDistance = 0;
		paint.set(origPaint);
		maxPressure = -1f;
		alphaValue = 100f;
		mixValue = 100f;
		strokeRect = new RectF();
		pointIndex = 0;
	}

	/**
	 * Grows strokeRect to take in the given box, swapping reversed edges first, so pl 30 and pr 10
	 * give 10..30. An axis with zero extent is skipped, and while strokeRect has zero width or
	 * height on an axis the new edges replace it rather than being merged.
	 */
	public void updateStrokeRect(float pl, float pt, float pr, float pb) {
		if (pl != pr) {
			float l = pl, r = pr;
			if (pr < pl) {
				l = r;
				r = pl;
			}

			if (strokeRect.width() == 0) {
				strokeRect.left = l;
				strokeRect.right = r;
			} else {
				if (l < strokeRect.left)
					strokeRect.left = l;
				if (r > strokeRect.right)
					strokeRect.right = r;
			}
		}
		if (pt != pb) {
			float t = pt, b = pb;
			if (pb < pt) {
				t = b;
				b = pt;
			}

			if (strokeRect.height() == 0) {
				strokeRect.top = t;
				strokeRect.bottom = b;
			} else {
				if (t < strokeRect.top)
					strokeRect.top = t;
				if (b > strokeRect.bottom)
					strokeRect.bottom = b;
			}
		}
	}

	/**
	 * @return A stroke holding a copy of this brush and of its attributes.
	 */
	public Stroke getStroke() {
		// Copying the attributes means the destroy that follows in onUp does not alter the stored
		// stroke.
		Attributes attributes = this.attributes.copy();
		return new Stroke(copy(), attributes);
	}

	/**
	 * Subclasses return a copy of themselves; getStroke stores it in the Stroke.
	 */
	public abstract Brush copy();

	public void drawCursor(Canvas canvas, float x, float y) {
		// size is a canvas width, so half of it is scaled by Camera.zoom to get the screen radius;
		// size 40 at zoom 2 draws radius 40.
		canvas.drawCircle(x, y, (size / 2f) * Camera.zoom, cursor);
	}

	/**
	 * Event describing brush interaction on the canvas.
	 */
	public class BrushEvent {

		/**
		 * Event type codes; x2 and y2 are set only by the two-finger events.
		 */
		public static final int DOWN = 1;
		public static final int MOVE = 2;
		public static final int UP = 3;
		public static final int MULTI_DOWN = 4;
		public static final int MULTI_MOVE = 5;
		public static final int MULTI_UP = 6;

		int type;
		int x1, y1, x2, y2;
	}

	/**
	 * Inner, non-static event classes, so each one needs an enclosing Brush instance to create.
	 */
	public class Down extends BrushEvent {

		public Down(int x1, int y1) {
			type = DOWN;
			this.x1 = x1;
			this.y1 = y1;
		}
	}

	public class Move extends BrushEvent {

		public Move(int x1, int y1) {
			type = MOVE;
			this.x1 = x1;
			this.y1 = y1;
		}
	}

	public class Up extends BrushEvent {

		public Up() {
			type = UP;
		}
	}

	public class MultiDown extends BrushEvent {

		public MultiDown(int x1, int y1, int x2, int y2) {
			type = MULTI_DOWN;
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
		}
	}

	public class MultiMove extends BrushEvent {
		public MultiMove(int x1, int y1, int x2, int y2) {
			type = MULTI_MOVE;
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
		}
	}

	public class MultiUp extends BrushEvent {
		public MultiUp() {
			type = MULTI_UP;
		}
	}

	/**
	 * Empty here; a subclass can override these to write and read its own parameters.
	 */
	public void saveParameters(FileOutputStream fo) throws IOException {
	}

	public void loadParameters(BufferedInputStream buf) throws IOException {
	}

	/**
	 * Needs at least three points, otherwise path is left as it was. The point after each odd
	 * index is moved to the midpoint of its neighbours in the caller's list, so each quad ends
	 * where the next begins on a shared tangent; with five points this draws quad(p1, mid(p1, p3))
	 * and then quad(p3, p4).
	 */
	public void quadSmooth(List<Point> points, PathTracer path) {
		PathTracer temp = new PathTracer();
		final int size = points.size();
		if (size >= 3) {
			Point p = points.get(0);
			temp.moveTo(p.x, p.y);
			for (int i = 1; i < size; i += 2) {
				if(i + 2 < size) {
					Point a = points.get(i);
					Point c = points.get(i + 2);
					Point b = points.get(i + 1);
					Line tan = new Line(a, c);
					Point nb = tan.getCenter();
					b.x = nb.x;
					b.y = nb.y;
					temp.quadTo(a.x, a.y, b.x, b.y);
				} else if(i + 1 < size) {
					Point a = points.get(i);
					Point b = points.get(i + 1);
					temp.quadTo(a.x, a.y, b.x, b.y);
				}
			}
			path.set(temp);
		}
	}

	/**
	 * Needs at least four points. Each full group ends at the midpoint of points i+1 and i+3,
	 * which is also the next group's first control, so the segments join smoothly; with seven
	 * points the path is p0, cubic(p1, p2, mid(p2, p4)), then cubic(p4, p5, p6). The list is not
	 * modified.
	 */
	public static void cubicSmooth(List<Point> points, PathTracer path) {
		PathTracer temp = new PathTracer();
		final int size = points.size();
		if (size >= 4) {
			Point p = points.get(0);
			temp.moveTo(p.x, p.y);
			for (int i = 1; i < size; i+=3) {
				if(i + 3 < size) {
					Point a = points.get(i);
					Point b = points.get(i + 1);
					Point d = points.get(i + 3);
					Line tan = new Line(b, d);
					Point c = tan.getCenter();
					temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
				} else if(i + 2 < size) {
					Point a = points.get(i);
					Point b = points.get(i + 1);
					Point c = points.get(i + 2);
					temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
				}
			}
			path.set(temp);
		}
	}

	/**
	 * With end false the last group is left out, since its shape can still change as points
	 * arrive; with seven points only the segment ending at mid(p2, p4) is drawn until end is true.
	 */
	public static void cubicSmooth(List<Point> points, PathTracer path, boolean end) {
		PathTracer temp = new PathTracer();
		final int size = points.size();
		if (size >= 4) {
			Point p = points.get(0);
			temp.moveTo(p.x, p.y);
			for (int i = 1; i < size + (end ? 0 : -3); i += 3) {
				if(i + 3 < size) {
					Point a = points.get(i);
					Point b = points.get(i + 1);
					Point d = points.get(i + 3);
					Line tan = new Line(b, d);
					Point c = tan.getCenter();
					temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
				} else if(i + 2 < size) {
					Point a = points.get(i);
					Point b = points.get(i + 1);
					Point c = points.get(i + 2);
					temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
				}
			}
			path.set(temp);
		}
	}

	/**
	 * Needs at least seven points and paths of at least 1. Each full group moves point i+2 to the
	 * midpoint of i+1 and i+3 in the caller's list, but only groups with i at or past the start
	 * index j are added to the path.
	 */
	public void cubicSmoothSpecial(List<Point> points, PathTracer path, int paths) {
		PathTracer temp = new PathTracer();
		final int size = points.size();
		if (size >= 7 && paths >= 1) {
			// num is the point count for paths cubic segments; only once size reaches num + 3 does
			// the start move from index 0 to j near the tail.
			int num = 4 + (paths - 1) * 3; int j = 0;
			if (size < num + 3) {
				Point p = points.get(j);
				temp.moveTo(p.x, p.y);
			} else {
				j = size - num - (size - 4) % 3 - 1;
				Point p = points.get(j);
				temp.moveTo(p.x, p.y);
			}
			for (int i = 1; i < size; i += 3) {
				if(i + 3 < size) {
					Point a = points.get(i);
					Point b = points.get(i + 1);
					Point d = points.get(i + 3);
					Point c = points.get(i + 2);
					Line bd = new Line(b, d);
					Point nt = bd.getCenter();
					c.x = nt.x;
					c.y = nt.y;
					if (i >= j)
						temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
				}
			}
			path.set(temp);
		}
	}

	/**
	 * Builds a path for any count: one point gives a bare moveTo, two a line, three a quad and
	 * four a cubic. Longer lists join cubics at midpoints and use r = (size + 1) % 3 to shape the
	 * tail; with eight points, s = 3 and r = 0 give cubic(p1, p2, mid(p2, p4)), quad(p4, mid(p4,
	 * p6)) and quad(p6, p7), so the path ends exactly on the last point.
	 */
	public static void smooth(List<Point> points, PathTracer path) {
		PathTracer temp = new PathTracer();
		final int size = points.size();
		if (size != 0) {
			Point p = points.get(0);
			temp.moveTo(p.x, p.y);
			if (size == 1) {
				path.set(temp);
			} else if (size == 2) {
				Point a = points.get(1);
				temp.lineTo(a.x, a.y);
				path.set(temp);
			} else if (size == 3) {
				Point a = points.get(1);
				Point b = points.get(2);
				temp.quadTo(a.x, a.y, b.x, b.y);
				path.set(temp);
			} else if (size == 4) {
				Point a = points.get(1);
				Point b = points.get(2);
				Point c = points.get(3);
				temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
				path.set(temp);
			} else {
				final int s = (size + 1) / 3, r = (size + 1) % 3;
				for (int i = 0, l = s - 2; i < l; i++) {
					Point a = points.get(i * 3 + 1);
					Point b = points.get(i * 3 + 2);
					Point d = points.get(i * 3 + 4);
					Line cd = new Line(b, d);
					Point ad = cd.getCenter();
					temp.cubicTo(a.x, a.y, b.x, b.y, ad.x, ad.y);
				}
				if (r == 0) {

					Point a = points.get(size - 4);
					Point b = points.get(size - 2);
					Point c = points.get(size - 1);
					Line ab = new Line(a, b);
					Point ad = ab.getCenter();
					temp.quadTo(a.x, a.y, ad.x, ad.y);
					temp.quadTo(b.x, b.y, c.x, c.y);
				}
				else if (r == 1) {
					Point a = points.get(size - 5);
					Point b = points.get(size - 4);
					Point c = points.get(size - 2);
					Point d = points.get(size - 1);
					Line bc = new Line(b, c);
					Point ad = bc.getCenter();
					temp.cubicTo(a.x, a.y, b.x, b.y, ad.x, ad.y);
					temp.quadTo(c.x, c.y, d.x, d.y);
				}
				else if (r == 2) {
					Point a = points.get(size - 6);
					Point b = points.get(size - 5);
					Point c = points.get(size - 3);
					Point d = points.get(size - 2);
					Point e = points.get(size - 1);
					Line bc = new Line(b, c);
					Point ad = bc.getCenter();
					temp.cubicTo(a.x, a.y, b.x, b.y, ad.x, ad.y);
					temp.cubicTo(c.x, c.y, d.x, d.y, e.x, e.y);
				}
				path.set(temp);
			}
		}
	}

	public void drawControls(Canvas canvas) {
	}

	/**
	 * Samples without the current stroke bitmap.
	 */
	public static int getBlendColor(float x, float y, int color, int size,
			int alpha) {
		return getBlendColorQuick(x, y, color, size, alpha, false);
	}

	public static int getBlendColorQuick(float x, float y, int color, int size,
			int alpha, boolean includeCurrent) {
		// A size below 1 returns the brush color unchanged, with no effect on smudgeColor.
		if (size < 1)
			return color;
		final Bitmap sample = BitmapManager.getSampleBitmap();
		final Canvas sampleCanvas = BitmapManager.getSampleCanvas();
		// The shared sample bitmap is cleared first, so only the layers drawn below go into the
		// sample.
		sample.eraseColor(Color.TRANSPARENT);
		final float sizeRatio = (float) (size) / 100f;
		sampleCanvas.save();
		sampleCanvas.scale(sizeRatio, sizeRatio);
		// Under a scale of size/100, this translation brings (x, y) near the origin; only pixel
		// (0, 0) is read back.
		sampleCanvas.translate(-x + 0.5f, -y + 0.5f);

		// Layers are drawn in stacking order, bottom first, so the pixel shows their composite;
		// the current stroke counts only when includeCurrent and blendCurrentStroke are both true.
		if (blendBottomLayers)
			sampleCanvas.drawBitmap(BitmapManager.getBottomLayersBitmap(), 0, 0, null);
		if (blendCurrentLayer)
			sampleCanvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(), 0, 0, null);
		if (includeCurrent)
			if (blendCurrentStroke)
				sampleCanvas.drawBitmap(BitmapManager.getCurrentStrokeBitmap(), 0, 0,
						null);
		if (blendTopLayers)
			sampleCanvas.drawBitmap(BitmapManager.getTopLayersBitmap(), 0, 0, null);
		sampleCanvas.restore();

		final int pixel[] = new int[1];
		sample.getPixels(pixel, 0, 1, 0, 0, 1, 1);
		int clr = pixel[0];
		// The sampled alpha is capped at the alpha argument.
		if (Color.alpha(clr) > alpha)
			clr = Color.argb(alpha, Color.red(clr), Color.green(clr),
					Color.blue(clr));
		int r, g, b, a;

		if (Color.alpha(clr) > 0) {
			float maxFill = 1;

			a = Color.alpha(clr);
			r = Color.red(clr);
			g = Color.green(clr);
			b = Color.blue(clr);
			// Unless refreshSmudge is set, each channel moves smudgeStrength percent toward the
			// last smudge color; red 100 toward 200 at 50 gives 150.
			if (!refreshSmudge) {
				int sr = (int) ((Color.red(Brush.smudgeColor) - r) * (smudgeStrength / 100f));
				int sg = (int) ((Color.green(Brush.smudgeColor) - g) * (smudgeStrength / 100f));
				int sb = (int) ((Color.blue(Brush.smudgeColor) - b) * (smudgeStrength / 100f));

				r += sr;
				g += sg;
				b += sb;
			}

			// Integer weighted mix; mixAmount 25 with sample red 100 and brush red 200 gives (75 *
			// 100 + 25 * 200) / 100 = 125.
			if(mix) {
				r = ((100 - mixAmount) * r + mixAmount * Color.red(color)) / 100;
				g = ((100 - mixAmount) * g + mixAmount * Color.green(color)) / 100;
				b = ((100 - mixAmount) * b + mixAmount * Color.blue(color)) / 100;
			}

			// Adds initialBright scaled by the non-smudge share, plus burnDodgeValue when
			// burnDodge is on; results are clamped to 0..255 below.
			r = (int) ((r + (initialBright * ((100f - smudgeStrength) / 100f))) + (burnDodge ? burnDodgeValue : 0));
			g = (int) ((g + (initialBright * ((100f - smudgeStrength) / 100f))) + (burnDodge ? burnDodgeValue : 0));
			b = (int) ((b + (initialBright * ((100f - smudgeStrength) / 100f))) + (burnDodge ? burnDodgeValue : 0));

			a *= maxFill;

			a /= 3f;

			if (a > blendStrength)
				a = blendStrength;

			if (a < 0)
				a = 0;
			if (r < 0)
				r = 0;
			if (g < 0)
				g = 0;
			if (b < 0)
				b = 0;

			if (r > 255)
				r = 255;
			if (g > 255)
				g = 255;
			if (b > 255)
				b = 255;
			// The returned alpha is the smaller of blendStrength and alpha, whatever the sampled
			// pixel's alpha was.
			color = Color.argb((blendStrength < alpha ? blendStrength : alpha), r, g,
					b);
			// Stored so the next sample in the stroke is pulled toward this one.
			smudgeColor = color;
			if (refreshSmudge) {
				refreshSmudge = false;
			}
			return color;
		} else {
			// Over a transparent pixel, backTreatment 1 returns the view background color mixed
			// with the brush color; 0 and any other value return the brush color with alpha 0.
			if (backTreatment == 0) {
				r = Color.red(color);
				g = Color.green(color);
				b = Color.blue(color);
				if(mix) {
					r = ((100 - mixAmount) * r + mixAmount * Color.red(color)) / 100;
					g = ((100 - mixAmount) * g + mixAmount * Color.green(color)) / 100;
					b = ((100 - mixAmount) * b + mixAmount * Color.blue(color)) / 100;
				}
				if (r > 255)
					r = 255;
				if (g > 255)
					g = 255;
				if (b > 255)
					b = 255;
				color = Color.argb(0, r, g, b);
			} else if (backTreatment == 1) {
				r = Color.red(MainView.background);
				g = Color.green(MainView.background);
				b = Color.blue(MainView.background);
				if(mix) {
					r = ((100 - mixAmount) * r + mixAmount * Color.red(color)) / 100;
					g = ((100 - mixAmount) * g + mixAmount * Color.green(color)) / 100;
					b = ((100 - mixAmount) * b + mixAmount * Color.blue(color)) / 100;
				}
				color = Color.argb((blendStrength < alpha ? blendStrength : alpha), r, g,
						b);
			} else {
				r = Color.red(color);
				g = Color.green(color);
				b = Color.blue(color);
				color = Color.argb(0, r, g, b);
			}
			smudgeColor = color;
			if (refreshSmudge) {
				refreshSmudge = false;
			}
			return color;
		}
	}

	/**
	 * Picks up to times random points at a radius between size/4 and size/2, at an angle 120 to
	 * 240 degrees offset by angle, and keeps those whose composited pixel, current stroke
	 * included, is not transparent. Each sample also updates smudgeColor, and a size below 1
	 * returns an empty list.
	 */
	public static List<Point> getNeighboringColors(float x, float y,
			int color, float size, int times, float angle) {
		List<Point> points = new LinkedList<Point>();
		if (size < 1)
			return points;
		for (int i = 0; i < times; i++) {
			float ang = (float) Math.toRadians(UsefulMethods.rand(120f, 240f) - angle);
			float radius = UsefulMethods.rand(size/4f, size/2f);

			int px = (int) (x + radius * Math.cos(ang));
			int py = (int) (y + radius * Math.sin(ang));

			int clr = getBlendColorQuick(px, py, color, 5, 255, true);

			if (Color.alpha(clr) > 0)
				points.add(new Point(px, py));
		}
		return points;
	}

	/**
	 * Samples blendPoints random pixels of the current layer within size/2 of (x, y). No opaque
	 * sample returns 0, any transparent sample inside the bounds returns alpha, otherwise the mean
	 * channel range scaled by alpha/255; ranges of 40, 20 and 0 at alpha 255 give 20.
	 */
	public static int getContrast(float x, float y, int size, int alpha) {
		Bitmap bm = BitmapManager.getCurrentLayerBitmap();
		int rCeil = 0, gCeil = 0, bCeil = 0;
		int rFloor = 0, gFloor = 0, bFloor = 0;
		boolean edge = false;
		int t = 0;
		for (int i = 0; i < blendPoints; i++) {
			float angle = UsefulMethods.rand(0f, 359f);
			float radius = UsefulMethods.rand(0f, size/2);

			int px = (int) (x + radius * Math.cos(angle));
			int py = (int) (y + radius * Math.sin(angle));

			// Row 0 and column 0 fail this check as well as pixels outside the bitmap.
			if (px < bm.getWidth() && px > 0 && py < bm.getHeight() && py > 0) {
				int clr = bm.getPixel(px, py);
				if (Color.alpha(clr) > 0) {
					if (t == 0) {
						rCeil = rFloor = Color.red(clr);
						gCeil = gFloor = Color.green(clr);
						bCeil = bFloor = Color.blue(clr);
					} else {
						rCeil = Math.max(rCeil, Color.red(clr));
						rFloor = Math.min(rFloor, Color.red(clr));
						gCeil = Math.max(gCeil, Color.green(clr));
						gFloor = Math.min(gFloor, Color.green(clr));
						bCeil = Math.max(bCeil, Color.blue(clr));
						bFloor = Math.min(bFloor, Color.blue(clr));
					}
					t++;
				} else {
					edge = true;
				}
			}
		}
		if (t > 0) {
			if (!edge) {
				int m = ((rCeil - rFloor) + (gCeil - gFloor) + (bCeil - bFloor)) / 3;
				return (int) (m * (alpha / 255f));
			}
		} else
			return 0;
		return alpha;
	}

	/**
	 * Sets smudgeColor to the current layer pixel under (x, y); outside the bounds, row 0 and
	 * column 0 included, smudgeColor is left as it was.
	 */
	public static void prepareSmudgeColor(float x, float y) {
		Bitmap bm = BitmapManager.getCurrentLayerBitmap();
		int px = (int) x, py = (int) y;

		if (px < bm.getWidth() && px > 0 && py < bm.getHeight() && py > 0) {
			int clr = bm.getPixel(px, py);
			int a = Color.alpha(clr),
					r = Color.red(clr), g = Color.green(clr), b = Color
					.blue(clr);

			smudgeColor = Color.argb(a, r, g, b);
		}
	}

	/**
	 * Averages the layer pixel with smudgeColor half and half and stores the result back, so
	 * repeated calls drag color along; red 100 with smudge red 200 gives 150. Out of bounds it
	 * returns transparent black and leaves smudgeColor unchanged.
	 */
	public static int getSmudgeColor(float x, float y, int alpha) {
		Bitmap bm = BitmapManager.getCurrentLayerBitmap();
		int px = (int) x, py = (int) y;

		int f;
		if (px < bm.getWidth() && px > 0 && py < bm.getHeight() && py > 0) {
			int clr = bm.getPixel(px, py);
			int ac = Color.alpha(clr), rc = Color.red(clr), gc = Color.green(clr), bc = Color
					.blue(clr);

			float cR = 0.5f, lR = 0.5f;
			int a = (int) (ac * cR + Color.alpha(Brush.smudgeColor) * lR);
			int r = (int) (rc * cR + Color.red(Brush.smudgeColor) * lR);
			int g = (int) (gc * cR + Color.green(Brush.smudgeColor) * lR);
			int b = (int) (bc * cR + Color.blue(Brush.smudgeColor) * lR);

			if (r > 255)
				r = 255;
			if (g > 255)
				g = 255;
			if (b > 255)
				b = 255;
			f = Color
					.argb((blendStrength < alpha ? blendStrength : alpha), r, g, b);
			smudgeColor = f;
		} else {
			f = Color.argb(0, 0x00, 0x00, 0x00);
		}
		return f;
	}

	public void quadSmooth2(List<Point> points, PathTracer path) {
		quadSmooth(points, path, false);
	}

	/**
	 * Needs at least two points; two give a straight line. Segments end at the midpoint of points
	 * i and i+2 without modifying the list, and end false leaves out the last group; with five
	 * points it draws quad(p1, mid(p1, p3)), and end true adds quad(p3, p4).
	 */
	public void quadSmooth(List<Point> points, PathTracer path, boolean end) {
		Path temp = new Path();
		final int size = points.size();
		if (size >= 2) {
			if (size == 2) {
				Point a = points.get(0);
				Point b = points.get(1);
				temp.moveTo(a.x, a.y);
				temp.lineTo(b.x, b.y);
			} else {
				Point p = points.get(0);
				temp.moveTo(p.x, p.y);
			}
			for (int i = 1; i < size + (end ? 0 : -2); i += 2) {
				if(i + 2 < size) {
					Point a = points.get(i);
					Point c = points.get(i + 2);
					Line tan = new Line(a, c);
					Point b = tan.getCenter();
					temp.quadTo(a.x, a.y, b.x, b.y);
				} else if(i + 1 < size) {
					Point a = points.get(i);
					Point b = points.get(i + 1);
					temp.quadTo(a.x, a.y, b.x, b.y);
				}
			}
			path.set(temp);
		}
	}

	/**
	 * Walks the points the same way as quadSmooth but joins them with straight lines through each
	 * control point and midpoint, giving a polyline.
	 */
	public void noSmooth(List<Point> points, PathTracer path, boolean end) {
		Path temp = new Path();
		final int size = points.size();
		if (size >= 2) {
			if (size == 2) {
				Point a = points.get(0);
				Point b = points.get(1);
				temp.moveTo(a.x, a.y);
				temp.lineTo(b.x, b.y);
			} else {
				Point p = points.get(0);
				temp.moveTo(p.x, p.y);
			}
			for (int i = 1; i < size + (end ? 0 : -2); i += 2) {
				if(i + 2 < size) {
					Point a = points.get(i);
					Point c = points.get(i + 2);
					Line tan = new Line(a, c);
					Point b = tan.getCenter();
					temp.lineTo(a.x, a.y);
					temp.lineTo(b.x, b.y);
				} else if(i + 1 < size) {
					Point a = points.get(i);
					Point b = points.get(i + 1);
					temp.lineTo(a.x, a.y);
					temp.lineTo(b.x, b.y);
				}
			}
			path.set(temp);
		}
	}

	/**
	 * Like quadSmooth, but each segment ends where a short perpendicular through point i+1 meets
	 * the line from i to i+2, falling back to the midpoint when intersectsAt returns null.
	 */
	public void quadSmooth3(List<Point> points, PathTracer path, boolean end) {
		PathTracer temp = new PathTracer();
		final int size = points.size();
		if (size >= 2) {
			if (size == 2) {
				Point a = points.get(0);
				Point b = points.get(1);
				temp.moveTo(a.x, a.y);
				temp.lineTo(b.x, b.y);
			} else {
				Point p = points.get(0);
				temp.moveTo(p.x, p.y);
			}
			for (int i = 1; i < size + (end ? 0 : -2); i += 2) {
				if(i + 2 < size) {
					Point a = points.get(i), b = points.get(i + 1),
							c = points.get(i + 2), nb;
					Line ac = new Line(a, c);
					float angle = ac.getAngle();
					Line bb = new Line(b, new Point((float) (b.x + 10 * Math.cos((angle + Math.PI / 2))), (float) (b.y + 10 * Math.sin((angle + Math.PI / 2)))));
					nb = bb.intersectsAt(ac);
					if(nb==null)
						nb = ac.getCenter();
					Line anb = new Line(a, nb);
					float anbl = anb.getLength();
					float acl = ac.getLength();
					float t = anbl/acl;
					// The end point is kept between 30 and 70 percent along ac; a crossing at 10
					// percent becomes the 30 percent point.
					if(t<0.3f) {
						nb = ac.getPointAtT(0.3f);
					} else if(t>0.7f) {
						nb = ac.getPointAtT(0.7f);
					}
					temp.quadTo(a.x, a.y, nb.x, nb.y);
				} else if(i + 1 < size) {
					Point a = points.get(i);
					Point b = points.get(i + 1);
					temp.quadTo(a.x, a.y, b.x, b.y);
				}
			}
			path.set(temp);
		}
	}

	/**
	 * Passes a cubic spline through every point, solving for control points on each axis
	 * separately; needs at least two points.
	 */
	public void knotSmooth(List<Point> points, PathTracer path) {
		PathTracer temp = new PathTracer();
		final int size = points.size();
		float cxs[] = new float[size];
		float cys[] = new float[size];
		for (int i = 0; i < size; i++) {
			Point p = points.get(i);
			cxs[i] = p.x;
			cys[i] = p.y;
		}
		List<float[]> pxs = computeControlPoints(cxs);
		List<float[]> pys = computeControlPoints(cys);
		temp.moveTo(cxs[0], cys[0]);
		float[] px1 = pxs.get(0), py1 = pys.get(0), px2 = pxs.get(1), py2 = pys
				.get(1);
		for (int i = 0; i < size - 1; ++i) {
			temp.cubicTo(px1[i], py1[i], px2[i], py2[i], cxs[i + 1],
					cys[i + 1]);
		}
		path.set(temp);
	}

	/**
	 * Uses every third point (indices 0, 3, 6 and so on) as knots and drops the last offset knots;
	 * ten points with offset 1 give three knots, and fewer than three knots leave path as it was.
	 */
	public void knotSmooth(List<Point> pts, PathTracer path, int offset) {
		PathTracer temp = new PathTracer();
		List<Point> points = new LinkedList<Point>();
		for (int i = 0; i < pts.size(); i += 3)
			points.add(pts.get(i));
		final int size = points.size() - offset;
		if (size > 2) {
			float cxs[] = new float[size];
			float cys[] = new float[size];
			for (int i = 0; i < size; i++) {
				Point p = points.get(i);
				cxs[i] = p.x;
				cys[i] = p.y;
			}
			List<float[]> pxs = computeControlPoints(cxs);
			List<float[]> pys = computeControlPoints(cys);
			temp.moveTo(cxs[0], cys[0]);
			float[] px1 = pxs.get(0), py1 = pys.get(0), px2 = pxs.get(1), py2 = pys
					.get(1);
			for (int i = 0; i < size - 1; ++i) {
				temp.cubicTo(px1[i], py1[i], px2[i], py2[i], cxs[i + 1],
						cys[i + 1]);
			}
			path.set(temp);
		}
	}

	/**
	 * Solves the tridiagonal system for the two inner control points of each segment of a smooth
	 * spline through knots K, using forward elimination then back-substitution, and returns [first
	 * controls, second controls]. For K = {0, 3, 6} it gives p1 = {1, 4} and p2 = {2, 5}, so
	 * evenly spaced knots get evenly spaced controls.
	 */
	public List<float[]> computeControlPoints(float[] K) {
		int n = K.length - 1;
		float[] p1 = new float[n];
		float[] p2 = new float[n];

		float[] a = new float[n];
		float[] b = new float[n];
		float[] c = new float[n];
		float[] r = new float[n];

		a[0] = 0;
		b[0] = 2;
		c[0] = 1;
		r[0] = K[0] + 2 * K[1];

		for (int i = 1; i < n - 1; ++i) {
			a[i] = 1;
			b[i] = 4;
			c[i] = 1;
			r[i] = 4 * K[i] + 2 * K[i + 1];
		}

		a[n - 1] = 2;
		b[n - 1] = 7;
		c[n - 1] = 0;
		r[n - 1] = 8 * K[n - 1] + K[n];

		for (int i = 1; i < n; ++i) {
			float m = a[i] / b[i - 1];
			b[i] = b[i] - m * c[i - 1];
			r[i] = r[i] - m * r[i - 1];
		}

		p1[n - 1] = r[n - 1] / b[n - 1];
		for (int i = n - 2; i >= 0; --i)
			p1[i] = (r[i] - c[i] * p1[i + 1]) / b[i];

		// we have p1, now compute p2
		for (int i = 0; i < n - 1; ++i)
			p2[i] = 2 * K[i + 1] - p1[i + 1];

		p2[n - 1] = 0.5f * (K[n] + p1[n - 1]);

		List<float[]> ps = new LinkedList<float[]>();
		ps.add(p1);
		ps.add(p2);
		return ps;
	}

	/**
	 * Returns the same list unchanged and ignores division; subclasses can override it to add
	 * points before onMove and onUp smooth them.
	 */
	public List<Point> catmullPopulate(List<Point> points, int division) {
		return points;
	}

	/**
	 * Puts handles on either side of each interior point b along the a-to-c direction, at 10
	 * percent of the adjoining chord lengths. n points become 3n - 4 (four become eight), and
	 * fewer than three return the input list itself.
	 */
	protected static List<Point> getPnPoints(List<Point> points) {
		//If there are fewer than 3 points, exit the method.
		if(points.size()<3)
			return points;
		//Create a new List of Points to house the population.
		List<Point> pts = new LinkedList<Point>();
		pts.add(points.get(0));

		int i = 0;
		while(i < points.size()-1) {
			if (i + 2 < points.size()) {
				Point a = points.get(i);
				Point b = points.get(i + 1);
				Point c = points.get(i + 2);
				Line ab = new Line(a, b);
				Line bc = new Line(b, c);
				Line ac = new Line(a, c);
				float tan = ac.getAngle();
				float l1 = ab.getLength();
				float l2 = bc.getLength();
				l1 *= 0.1f;
				l2 *= 0.1f;
				Point aa = new Point((float) (b.x + l1
						* Math.cos((tan + Math.PI))), (float) (b.y + l1
						* Math.sin(tan + Math.PI)));
				Point cc = new Point((float) (b.x + l2 * Math.cos(tan)),
						(float) (b.y + l2 * Math.sin(tan)));
				pts.add(aa);
				pts.add(b);
				pts.add(cc);
			}
			i++;
		}
		pts.add(points.get(points.size()-1));
		return pts;
	}

	/**
	 * Joins every point with straight lines; an empty list sets path to an empty path.
	 */
	public static void linear(List<Point> points, PathTracer path) {
		PathTracer temp = new PathTracer();
		for (int i = 0; i < points.size(); i++) {
			Point p = points.get(i);
			if (i == 0) {
				temp.moveTo(p.x, p.y);
			} else
				temp.lineTo(p.x, p.y);
		}
		path.set(temp);
	}

	/**
	 * Writes the current global PaintManager, blend and Pressure settings under this brush's
	 * preset keys; each key must keep the same type in load, since SharedPreferences throws
	 * ClassCastException on a type mismatch.
	 */
	public void save(SharedPreferences prefs) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(PREF_KEY + PREF_BRUSH_PRESET_NUMBER, preset);
		edit.putFloat(
				"PREF_BRUSH_SIZE_" + PREF_KEY + Brush.PRESET_STRING
						+ preset, PaintManager.width);
		edit.putFloat("PREF_BRUSH_OPACITY_" + PREF_KEY
						+ Brush.PRESET_STRING + preset, PaintManager.flow);
		edit.putInt("PREF_BRUSH_FLOW_" + PREF_KEY + Brush.PRESET_STRING
				+ preset, PaintManager.alpha);
		edit.putInt("PREF_BRUSH_BLEND_STRENGTH_" + PREF_KEY
						+ Brush.PRESET_STRING + preset, blendStrength);
		edit.putInt("PREF_BRUSH_BLEND_SMUDGE_" + PREF_KEY
						+ Brush.PRESET_STRING + preset, smudgeStrength);
		edit.putBoolean("PREF_BRUSH_BLEND_MIX_IN_" + PREF_KEY
				+ Brush.PRESET_STRING + preset, mixOn);
		edit.putFloat("PREF_BRUSH_BLEND_MIX_AMOUNT_" + PREF_KEY
				+ Brush.PRESET_STRING + preset, mixDecay);
		edit.putBoolean("PREF_BRUSH_BLEND_FADE_OUT_" + PREF_KEY
				+ Brush.PRESET_STRING + preset, fadeOut);
		edit.putFloat("PREF_BRUSH_BLEND_FADE_RATE_" + PREF_KEY
				+ Brush.PRESET_STRING + preset, alphaDecay);
		edit.putInt("PREF_BRUSH_PRESSURE_EFFECTS_" + PREF_KEY
						+ Brush.PRESET_STRING + preset, Pressure.mode);
		edit.commit();
	}

	/**
	 * Reads the preset number first, because every other key depends on it, then each setting with
	 * its default.
	 */
	public void load(SharedPreferences prefs) {
		preset = prefs.getInt(PREF_KEY + PREF_BRUSH_PRESET_NUMBER, 0);

		PaintManager.width = prefs.getFloat("PREF_BRUSH_SIZE_"
				+ PREF_KEY + Brush.PRESET_STRING + preset, DEFAULT_SIZE);
		PaintManager.flow = (int)prefs
				.getFloat("PREF_BRUSH_OPACITY_" + PREF_KEY + Brush.PRESET_STRING
				+ preset, DEFAULT_OPACITY);
		PaintManager.alpha = prefs.getInt("PREF_BRUSH_FLOW_" + PREF_KEY
				+ Brush.PRESET_STRING + preset, DEFAULT_FLOW);

		blendStrength = prefs.getInt("PREF_BRUSH_BLEND_STRENGTH_"
				+ PREF_KEY + Brush.PRESET_STRING + preset,
				DEFAULT_BLEND_STRENGTH);
		smudgeStrength = prefs.getInt("PREF_BRUSH_BLEND_SMUDGE_"
				+ PREF_KEY + Brush.PRESET_STRING + preset,
				DEFAULT_BLEND_SMUDGE);
		mixOn = prefs.getBoolean("PREF_BRUSH_BLEND_MIX_IN_" + PREF_KEY
				+ Brush.PRESET_STRING + preset,
				DEFAULT_BLEND_MIX_IN);
		mixDecay = prefs.getFloat("PREF_BRUSH_BLEND_MIX_AMOUNT_" + PREF_KEY
				+ Brush.PRESET_STRING + preset,
				DEFAULT_BLEND_MIX_AMOUNT);
		fadeOut = prefs.getBoolean("PREF_BRUSH_BLEND_FADE_OUT_" + PREF_KEY
				+ Brush.PRESET_STRING + preset,
				DEFAULT_BLEND_FADE_OUT);
		alphaDecay = prefs.getFloat("PREF_BRUSH_BLEND_FADE_RATE_" + PREF_KEY
				+ Brush.PRESET_STRING + preset,
				DEFAULT_BLEND_FADE_RATE);
		Pressure.mode = prefs.getInt("PREF_BRUSH_PRESSURE_EFFECTS_"
				+ PREF_KEY + Brush.PRESET_STRING + preset,
				DEFAULT_PRESSURE_EFFECTS);
		sizeMul = DEFAULT_SIZE_MULTIPLIER;

		// The working and original paints are set from PaintManager.paint only after
		// PaintManager.create() has run.
		PaintManager.create();

		origPaint.set(PaintManager.paint);
		paint.set(PaintManager.paint);
	}

	/**
	 * Writes the defaults for the current preset only; the values in memory stay as they are until
	 * load runs.
	 */
	public void resetToDefaultSettings(SharedPreferences prefs) {
		SharedPreferences.Editor edit = prefs.edit();

		edit.putFloat("PREF_BRUSH_SIZE_" + PREF_KEY + Brush.PRESET_STRING
				+ preset, DEFAULT_SIZE);
		edit.putFloat("PREF_BRUSH_OPACITY_"
				+ PREF_KEY + Brush.PRESET_STRING + preset, DEFAULT_OPACITY);
		edit.putInt("PREF_BRUSH_FLOW_" + PREF_KEY + Brush.PRESET_STRING
				+ preset, DEFAULT_FLOW);
		edit
				.putInt("PREF_BRUSH_BLEND_STRENGTH_" + PREF_KEY
						+ Brush.PRESET_STRING + preset,
						DEFAULT_BLEND_STRENGTH);
		edit.putInt("PREF_BRUSH_BLEND_SMUDGE_" + PREF_KEY
				+ Brush.PRESET_STRING + preset, DEFAULT_BLEND_SMUDGE);
		edit.putBoolean("PREF_BRUSH_BLEND_MIX_IN_"
				+ PREF_KEY + Brush.PRESET_STRING + preset,
				DEFAULT_BLEND_MIX_IN);
		edit.putFloat("PREF_BRUSH_BLEND_MIX_AMOUNT_" + PREF_KEY
				+ Brush.PRESET_STRING + preset,
				DEFAULT_BLEND_MIX_AMOUNT);
		edit.putBoolean("PREF_BRUSH_BLEND_FADE_OUT_"
				+ PREF_KEY + Brush.PRESET_STRING + preset,
				DEFAULT_BLEND_FADE_OUT);
		edit.putFloat("PREF_BRUSH_BLEND_FADE_RATE_" + PREF_KEY
				+ Brush.PRESET_STRING + preset,
				DEFAULT_BLEND_FADE_RATE);
		edit.putInt("PREF_BRUSH_PRESSURE_EFFECTS_" + PREF_KEY
				+ Brush.PRESET_STRING + preset,
				DEFAULT_PRESSURE_EFFECTS);
		edit.commit();
	}

	/**
	 * Stores only the preset number, leaving the preset's settings untouched.
	 */
	public void savePreset(SharedPreferences prefs) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(PREF_KEY + PREF_BRUSH_PRESET_NUMBER, preset);
		edit.commit();
	}

	public void setupDialog(View view, CustomStrokeView sv) {
	}
}
