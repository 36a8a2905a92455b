/*
 * Turns a touch gesture into a smoothed stroke path, shades each step by pressure, blending,
 * mixing and fade settings, and returns the finished path as a StrokeResult. onDown resets
 * per-stroke state, seeds the path and records the first touch; onMove appends a point and
 * rebuilds the path from all points; onUp completes the path, draws the last head, snapshots the
 * stroke and resets again. Colour sampling goes through static state shared by every brush, such
 * as smudgeColor, refreshSmudge and the blend and mix settings, and through MainView's bitmaps.
 * Per-preset settings are kept in SharedPreferences under keys built from PREF_KEY and the preset
 * number.
 */
package com.drabelio.sketch.brushes.master;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalvetec.painterfull.Main;
import com.dalvetec.painterfull.R;
import com.drabelio.custom.anim.interpolators.DecelInterpolator;
import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.custom.anim.interpolators.LinearInterpolator;
import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.CustomStrokeView;
import com.drabelio.sketch.ImageManager;
import com.drabelio.sketch.MainView;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Strings;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.StrokeResult;
import com.drabelio.sketch.TouchEvent;
import com.drabelio.sketch.brushes.Hand;
import com.drabelio.sketch.brushes.Symmetry;

import custom.utils.Line;
import custom.utils.Point;
import custom.utils.UsefulMethods;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public abstract class Brush {

	public static float TRAIL = 5000;
	public static boolean test = false;
	public static boolean force = false;
	/**
	 * Last colour produced by the sampling methods. Unless refreshSmudge is set,
	 * getBlendColorQuick pulls each new sample toward it, which carries colour from one sample to
	 * the next.
	 */
	public static int smudgeColor;
	/**
	 * Percent by which a sample is pulled toward smudgeColor. It also scales down initialBright.
	 * It is saved per preset, with a default of 50.
	 */
	public static int smudgeStrength = 50;
	/**
	 * Upper bound on the alpha of blended colours. It is saved per preset, with a default of 125.
	 */
	public static int blendStrength;
	/**
	 * Brightness offsets added to every channel of a visible sample in getBlendColorQuick;
	 * initialBright is first scaled by (100 - smudgeStrength) percent.
	 */
	public static int initialBright = 0;
	public static int bright = 0;
	/**
	 * While true, the next visible sample ignores smudgeColor; the sampling methods clear it once
	 * they have produced a colour.
	 */
	public static boolean refreshSmudge = true;
	public static boolean lock;
	public static float blendSize;
	/**
	 * Number of random probes getContrast takes per call.
	 */
	public static int blendPoints;
	/**
	 * One of NO_COLOR, BACKGROUND_COLOR or SELECTED_COLOR. It picks the colour getBlendColorQuick
	 * returns when the pixel under the point is fully transparent.
	 */
	public static int backTreatment;
	/**
	 * When set, every draw step replaces the paint colour with the canvas colour sampled under the
	 * previous point.
	 */
	public static boolean blend;
	/**
	 * Mixes mixAmount percent of the brush colour into every sampled colour.
	 */
	public static boolean mix;
	/**
	 * Gradual mixing: mixValue falls by mixDecay on each draw, so the paint drifts from the brush
	 * colour toward the sampled colour along the stroke.
	 */
	public static boolean mixOn;
	public static float mixDecay = 1.5f;
	public static int mixAmount;
	/**
	 * With fadeOut, alphaValue falls by alphaDecay on each draw, which scales the stroke's alpha
	 * toward zero.
	 */
	public static boolean fadeOut;
	public static float alphaDecay = 0f;

	public static final int NO_COLOR = 0;
	public static final int BACKGROUND_COLOR = 1;
	public static final int SELECTED_COLOR = 2;

	public int type;

	public float angle;

	public Matrix matrix = new Matrix();

	public boolean close;
	/**
	 * Peak pressure of the current stroke. destroy sets it to -1, meaning none seen yet, draw
	 * raises it, and onUp uses it to scale the result width.
	 */
	public float maxPressure;

	public boolean hFlip;
	public boolean vFlip;

	public boolean multi;
	/**
	 * Draw counter stored in each move's TouchEvent and then restarted at 0.
	 */
	public int drawCount;
	/**
	 * Pressure-adjusted stroke width from the last draw; drawCursor uses it for the cursor radius.
	 */
	public float size;
	public float length;

	public PaintTracer paint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Touch events of the current stroke, copied into attributes by getStroke.
	 */
	public List<TouchEvent> touches = new LinkedList<TouchEvent>();

	public boolean dot = true;
	public int prevDistance;

	public Paint cursor = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Last touch position. draw samples and places the head here, and onUp records it as the final
	 * touch.
	 */
	protected int prevX;
	protected int prevY;
	/**
	 * Raw touch points of the current stroke; the smoothing methods rebuild path from the whole
	 * list each time.
	 */
	protected List<Point> points = new LinkedList<Point>();

	public PathTracer path = new PathTracer();

	/**
	 * Paint that destroy restores into paint. Blending, mixing and fading change paint during a
	 * stroke, so this copy has to stay at the preset's colour and alpha.
	 */
	public Paint origPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public int preset;

	public Attributes attributes = new Attributes();

	public boolean smooth;

	public int count = 0;
	public int trailLength = 80;
	public int initialOffset;
	public Interpolator taperInterp = new DecelInterpolator(2.0f);
	public Interpolator fTaperInterp = new DecelInterpolator(0);
	public Paint trailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public float prevPressure;
	/**
	 * Multiplies both the head size passed to drawHead and the cursor radius; load resets it to
	 * DEFAULT_SIZE_MULTIPLIER.
	 */
	public float sizeMul = 1.0f;
	public boolean prevSmooth;
	public float prevSize;
	boolean hasPressure;
	public int index;
	public Interpolator linear = new LinearInterpolator();
	/**
	 * Percentages from 100 down to 0, used by the mix and fade steps in draw. destroy resets both
	 * to 100.
	 */
	protected float mixValue = 100;
	protected float alphaValue = 100;
	public Path strokePath = new Path();

	/**
	 * Gives the outline cursor a 2-pixel dark grey round stroke and leaves paint and origPaint as
	 * fresh anti-aliased paints.
	 */
	public Brush() {
		// initialBright is static, so constructing any brush resets it for every brush.
		initialBright = 0;
		cursor.setStyle(Paint.Style.STROKE);
		cursor.setColor(Color.DKGRAY);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(2);
	}

	public Brush(final PaintTracer paint) {
		// The given paint goes into both paint and origPaint, so the first destroy restores this
		// same paint.
		this.paint.set(paint);
		this.origPaint.set(paint);
		initialBright = 0;
		cursor.setStyle(Paint.Style.STROKE);
		cursor.setColor(Color.DKGRAY);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(2);
	}

	/**
	 * Starts a stroke. It first clears the previous one, then optionally takes the paint colour
	 * from the canvas under the touch, sampling with twice the stroke width. Finally it seeds the
	 * path, the point list and the first TouchEvent, whose draw count is 0.
	 */
	public void onDown(int x, int y) {
		// Must come first: it restores paint from origPaint, so calling it after the blend step
		// would undo the sampled colour.
		destroy();
		prevX = x;
		prevY = y;

		if (blend) {
			int color = getBlendColor((int) x, (int) y, paint.getColor(),
					(int) (paint.getStrokeWidth() * 2), origPaint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(color), Color.red(color),
					Color.green(color), Color.blue(color)));
		}

		path.moveTo(prevX, prevY);
		// attributes keeps the paint as it is at stroke start, after blending but before the
		// shadow layer, which onUp clears again before getStroke.
		attributes.paint.set(paint);
		points.add(new Point(x, y));
		paint.applyShadowLayer();
		touches.add(new TouchEvent(x, y, Pressure.pressure, 0));

	}

	protected boolean draw;

	/**
	 * Each move appends the point and rebuilds the whole path from all points. Because end is
	 * false, the last, still-changing group of points is left out until onUp.
	 */
	public void onMove(int x, int y) {
		points.add(new Point(x, y));
		// catmullPopulate returns the list itself in this class, so the raw points are smoothed
		// directly.
		cubicSmooth(catmullPopulate(points, 2), path, false);

		prevX = x;
		prevY = y;

		// The TouchEvent carries the number of draws counted since the previous move, and then the
		// counter restarts.
		touches.add(new TouchEvent(x, y, Pressure.pressure, drawCount));
		drawCount = 0;
	}

	/**
	 * Finishes the stroke: rebuilds the path including its tail, draws the final head, records the
	 * last touch, and returns a StrokeResult with a copy of the path and a width. An empty path
	 * gives an empty StrokeResult. Either way destroy resets the brush before returning.
	 */
	public StrokeResult onUp(Canvas canvas) {
		throwPath();
		// end true includes the tail points that onMove left out.
		cubicSmooth(catmullPopulate(points, 2), path, true);
		// -1 is the "no pressure seen" value set by destroy(). Pressure mode SCREEN only affects alpha,
		// so the width ignores pressure there.
		if (maxPressure == -1) {
			maxPressure = 1;
		}

		if (Pressure.mode == Pressure.SCREEN) {
			maxPressure = 1;
		}

		this.draw(canvas, true);

		// Runs after the final draw, so any blend state that draw changed is what attributes
		// keeps.
		attributes.blendAttributes.remember();

		touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, drawCount));

		Stroke stroke = null;
		// No Stroke is built for an empty path, so a tap that never formed a curve returns an
		// empty result.
		if (!path.isEmpty()) {
			paint.clearShadowLayer();
			stroke = getStroke();
		}
		if (stroke == null) {
			destroy();
			return new StrokeResult();
		} else {
			// The path is copied because destroy rewinds path before the caller can use the
			// result.
			PathTracer temp = new PathTracer();
			temp.set(path);

			// The stored width is twice the global brush width, scaled by peak pressure except in
			// mode SCREEN.
			float width = PaintManager.width * 2;
			if (Pressure.mode != Pressure.SCREEN) {
				width *= maxPressure;
			} else {
				width *= 1;
			}
			// Example: PaintManager.width 10 and a peak pressure of 0.6 outside mode SCREEN give a
			// width of 12; in mode SCREEN the width stays 20.
			StrokeResult result = new StrokeResult(temp, width);
			destroy();
			return result;
		}
	}

	private void throwPath() {
	}

	/**
	 * Finds the centre of the circle through three points by intersecting the perpendicular
	 * bisectors of p1-p2 and p2-p3. Each bisector is a segment running 10000 units from its
	 * chord's midpoint at the chord angle plus 90 degrees, in one direction only. The result is
	 * whatever intersectsAt returns for those two segments.
	 */
	private Point getCenterOfCircle(Point p1, Point p2, Point p3) {
		Line l1 = new Line(p1, p2);
		Line l2 = new Line(p2, p3);
		Point l1c = l1.getCenter();
		float l1a = l1.getAngle();
		Line l12 = new Line(l1c.x, l1c.y, l1c.x + 10000
				* (float) Math.cos(l1a + Math.PI / 2), l1c.y + 10000
				* (float) Math.sin(l1a + Math.PI / 2));
		Point l2c = l2.getCenter();
		float l2a = l2.getAngle();
		Line l22 = new Line(l2c.x, l2c.y, l2c.x + 10000
				* (float) Math.cos(l2a + Math.PI / 2), l2c.y + 10000
				* (float) Math.sin(l2a + Math.PI / 2));
		Point center = l12.intersectsAt(l22);

		return center;
	}

	/**
	 * A two-finger gesture drops any stroke in progress on every brush, but only the brush whose
	 * index is 0 passes it on to Hand.
	 */
	public void onMultiDown(int x1, int y1, int x2, int y2) {
		destroy();
		if (index == 0) {
			Hand.onMultiDown(x1, y1, x2, y2);
		}
	}

	public void onMultiMove(int x1, int y1, int x2, int y2) {
		if (index == 0) {
			Hand.onMultiMove(x1, y1, x2, y2);
		}
	}

	public void onMultiUp() {
		if (index == 0) {
			Hand.onMultiUp();
		}
	}

	public void draw(Canvas canvas) {
		draw(canvas, false);
	}

	/**
	 * Works out the colour and width for one step and hands them to drawHead. The order is: the
	 * mix and fade counters decay, alpha is scaled by fade and pressure, width by pressure,
	 * blending or mixing may replace the colour, and fade is applied again to the final colour.
	 */
	public void draw(Canvas canvas, boolean end) {
		// Example: with mixDecay 1.5, mixValue goes 100, 98.5, 97 and so on. It is clamped to 0 on
		// the 67th draw, and from then on mixing uses only the sampled colour.
		if (mixOn) {
			mixValue -= mixDecay;
			if (mixValue < 0) {
				mixValue = 0;
			}
		}

		int a = paint.getAlpha();
		// Example: alphaDecay 0.05 leaves alphaValue at 99.95 after one draw, so a paint alpha of
		// 200 becomes (int) (200 * 0.9995) = 199.
		if (fadeOut) {
			alphaValue -= alphaDecay;
			if (alphaValue < 0) {
				alphaValue = 0;
			}

			a = (int) (a * (alphaValue / 100f));

			if (a < 0) {
				a = 0;
			}
		}

		int base = paint.getColor();
		float pressureAdj = 0;
		// The peak is tracked in every pressure mode; onUp decides whether to use it.
		if (Pressure.pressure > maxPressure) {
			maxPressure = Pressure.pressure;
		}
		// modes SCREEN and BOTH apply pressure to the alpha
		if (Pressure.mode == Pressure.SCREEN || Pressure.mode == Pressure.BOTH) {
			pressureAdj = Pressure.pressure;
		} else {
			pressureAdj = 1;
		}

		// The int alpha is multiplied as a float and truncated; for example, 200 at pressure 0.5
		// gives 100.
		a *= pressureAdj;

		// Clamps in case the pressure product goes past the channel range.
		if (a > 255) {
			a = 255;
		}

		int c = Color.argb(a, Color.red(base), Color.green(base), Color.blue(base));

		float w = paint.getStrokeWidth();

		// modes SIZE and BOTH apply pressure to the size
		if (Pressure.mode == Pressure.SIZE || Pressure.mode == Pressure.BOTH) {
			pressureAdj = Pressure.pressure;
		} else {
			pressureAdj = 1;
		}

		w *= pressureAdj;

		// A zero pressure or width is raised to 1, so size is never 0.
		if (w == 0) {
			w = 1;
		}

		size = w;

		// When blending, the sample at the previous point replaces c entirely. Its cap is
		// origPaint's alpha, so the pressure-scaled alpha above does not apply here.
		if (blend) {
			int newC = getBlendColor(prevX, prevY, paint.getColor(),
					(int) paint.getStrokeWidth(), origPaint.getAlpha());
			paint.setColor(newC);

			c = newC;
		} else {

			// Interpolates each channel from the brush colour toward the sample, with weight 1 -
			// mixValue / 100. Example: mixValue 60, brush red 200 and sampled red 100 give 200 +
			// (100 - 200) * 0.4 = 160.
			if (mixOn) {
				int newC = getBlendColor(prevX, prevY, paint.getColor(),
						(int) paint.getStrokeWidth(), origPaint.getAlpha());

				int aS = Color.alpha(base);
				int rS = Color.red(base);
				int gS = Color.green(base);
				int bS = Color.blue(base);

				int aN = Color.alpha(newC);
				int rN = Color.red(newC);
				int gN = Color.green(newC);
				int bN = Color.blue(newC);

				int a2 = (int) (aS + ((aN - aS) * (1.0f - (mixValue / 100f))));
				int r2 = (int) (rS + ((rN - rS) * (1.0f - (mixValue / 100f))));
				int g2 = (int) (gS + ((gN - gS) * (1.0f - (mixValue / 100f))));
				int b2 = (int) (bS + ((bN - bS) * (1.0f - (mixValue / 100f))));

				newC = Color.argb(a2, r2, g2, b2);

				paint.setColor(newC);

				c = newC;
			}
		}

		// Fade is applied again because blending or mixing may have replaced c. Writing the result
		// into paint means the next draw starts from the already reduced alpha.
		if (fadeOut) {
			a = (int) (Color.alpha(c) * (alphaValue / 100f));

			c = Color.argb(a, Color.red(c), Color.green(c), Color.blue(c));

			paint.setColor(c);
		}

		// The head size is the width divided by 100 and scaled by sizeMul; for example, width 50
		// with sizeMul 1 gives 0.5.
		drawHead(canvas, prevX, prevY, size / 100 * sizeMul, angle, c, end);
	}

	/**
	 * Empty in this class, so draw paints nothing unless a subclass supplies a head.
	 */
	public void drawHead(Canvas canvas, float x, float y, float size,
			float angle, int color, boolean end) {
	};

	public float getHeight() {
		return 100;
	}

	public float getWidth() {
		return 100;
	}

	public abstract Brush copy();

	/**
	 * Clears all per-stroke state: touches, points and both paths. It restores paint from
	 * origPaint, puts maxPressure back to -1 and sets the mix and fade percentages to 100. Static
	 * blend state such as smudgeColor and refreshSmudge is not touched.
	 */
	public void destroy() {
		touches.clear();
		initialOffset = 0;
		points.clear();
		path.rewind();
		attributes.reset();
		drawCount = 0;
		prevDistance = 0;
		paint.set(origPaint);
		maxPressure = -1;
		alphaValue = 100;
		mixValue = 100;
		strokePath.rewind();
	}

	/**
	 * Snapshots the stroke: copies touches into attributes along with the current
	 * ImageManager.image, then pairs the brush from copy() with attributes.copy().
	 */
	public Stroke getStroke() {
		attributes.touches.clear();
		attributes.image = ImageManager.image;
		for (TouchEvent t : touches) {
			attributes.touches.add(t);
		}

		Attributes attributes2 = attributes.copy();
		return new Stroke(copy(), attributes2);
	}

	/**
	 * One input event, with a type code and up to two points; each subclass fills only the fields
	 * its event uses. These are inner classes, so creating one needs an enclosing Brush instance.
	 */
	public class BrushEvent {
		public static final int DOWN = 1;
		public static final int MOVE = 2;
		public static final int UP = 3;
		public static final int MULTI_DOWN = 4;
		public static final int MULTI_MOVE = 5;
		public static final int MULTI_UP = 6;
		int type;
		int x1, y1, x2, y2;
	}

	public class Down extends BrushEvent {

		public Down(int x1, int y1) {
			this.type = DOWN;
			this.x1 = x1;
			this.y1 = y1;
		}

	}

	public class Move extends BrushEvent {
		public Move(int x1, int y1) {
			this.type = MOVE;
			this.x1 = x1;
			this.y1 = y1;
		}
	}

	public class MultiDown extends BrushEvent {
		public MultiDown(int x1, int y1, int x2, int y2) {
			this.type = MULTI_DOWN;
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
		}
	}

	public class MultiMove extends BrushEvent {
		public MultiMove(int x1, int y1, int x2, int y2) {
			this.type = MULTI_MOVE;
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
		}
	}

	public class Up extends BrushEvent {
		public Up() {
			this.type = UP;
		}
	}

	public class MultiUp extends BrushEvent {
		public MultiUp() {
			this.type = MULTI_UP;
		}
	}

	/**
	 * PREF_KEY starts every stored key, so brushes with different keys keep separate settings.
	 * Per-preset keys have the form name + PREF_KEY + PRESET_STRING + preset, for example
	 * "PREF_BRUSH_SIZE_BRUSH_PRESET_0".
	 */
	public String PREF_KEY = "BRUSH";
	public static final String PRESET_STRING = "_PRESET_";
	public static final String PREF_BRUSH_PRESET_NUMBER = "PREF_BRUSH_PRESET";
	public float DEFAULT_SIZE = 50;
	public int DEFAULT_OPACITY = 255;
	public int DEFAULT_FLOW = 200;
	public int DEFAULT_BLEND_STRENGTH = 125;
	public int DEFAULT_BLEND_SMUDGE = 50;
	public boolean DEFAULT_BLEND_MIX_IN = false;
	public float DEFAULT_BLEND_MIX_AMOUNT = 1.5f;
	public boolean DEFAULT_BLEND_FADE_OUT = false;
	public float DEFAULT_BLEND_FADE_RATE = 0.05f;
	public int DEFAULT_PRESSURE_EFFECTS = 2;
	public float DEFAULT_SIZE_MULTIPLIER = 1.0f;

	public void drawCursor(Canvas canvas, int x, int y) {
		// The radius is half the last pressure-adjusted width times sizeMul, so the cursor follows
		// pressure; before the first draw, size is 0.
		canvas.drawCircle(x, y, (size / 2) * sizeMul, cursor);
	}

	public void drawControls(Canvas canvas) {
	};

	public void saveParameters(FileOutputStream fo) throws IOException {
	}

	public void loadParameters(BufferedInputStream buf) throws IOException {
	}

	/**
	 * Needs at least three points; with fewer, path is left as it was. Odd-indexed points are
	 * control points, and each following even point is moved onto the midpoint between its
	 * neighbours so consecutive curves meet smoothly. This writes into the caller's Point objects.
	 * Example N = 5: p2 becomes mid(p1, p3) and quadTo(p1, p2) is drawn, then quadTo(p3, p4).
	 */
	public void quadSmooth(List<Point> points, PathTracer path) {
		PathTracer temp = new PathTracer();
		int N = points.size();
		if (N < 3) {
		} else {
			Point a = points.get(0);
			temp.moveTo(a.x, a.y);

			for (int i = 1; i < N; i += 2) {
				if (i + 2 < N) {
					a = points.get(i + 0);
					Point c = points.get(i + 2);
					Point b = points.get(i + 1);
					Line ac = new Line(a, c);
					Point b2 = ac.getCenter();
					b.x = b2.x;
					b.y = b2.y;
					temp.quadTo(a.x, a.y, b.x, b.y);
				} else {
					if (i + 1 < N) {
						a = points.get(i);
						Point b = points.get(i + 1);
						temp.quadTo(a.x, a.y, b.x, b.y);
					} // else do nothing!
				}
			}
			path.set(temp);

		}
	}

	/**
	 * Needs at least four points, otherwise path stays as it was. It walks groups of three: p[i]
	 * and p[i+1] are the control points, and the curve ends at the midpoint of p[i+1] and p[i+3],
	 * which keeps the joins smooth. Example N = 7: cubic(p1, p2, mid(p2, p4)), then the tail
	 * cubic(p4, p5, p6) ends at the last point.
	 */
	public static void cubicSmooth(List<Point> points, PathTracer path) {
		PathTracer temp = new PathTracer();
		int N = points.size();
		if (N < 4) {
		} else {
			Point a = points.get(0);
			temp.moveTo(a.x, a.y);

			for (int i = 1; i < N; i += 3) {
				if (i + 3 < N) {
					a = points.get(i + 0);
					Point b = points.get(i + 1);
					Point d = points.get(i + 3);
					Line bd = new Line(b, d);
					Point c = bd.getCenter();
					temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
				} else {
					if (i + 2 < N) {
						a = points.get(i);
						Point b = points.get(i + 1);
						Point c = points.get(i + 2);
						temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
					} // else do nothing!
				}
			}
			path.set(temp);
		}
	}

	/**
	 * Same walk as cubicSmooth. With end false the loop stops three points earlier, leaving out
	 * the tail group that is still changing during a move. Example N = 7, end false: only
	 * cubic(p1, p2, mid(p2, p4)) is drawn. Below four points path is unchanged, so it keeps just
	 * the moveTo from onDown.
	 */
	public static void cubicSmooth(List<Point> points, PathTracer path,
			boolean end) {
		PathTracer temp = new PathTracer();
		int N = points.size();
		if (N < 4) {
		} else {
			Point a = points.get(0);
			temp.moveTo(a.x, a.y);

			int subtract = end ? 0 : -3;
			for (int i = 1; i < N + subtract; i += 3) {
				if (i + 3 < N) {
					a = points.get(i + 0);
					Point b = points.get(i + 1);
					Point d = points.get(i + 3);
					Line bd = new Line(b, d);
					Point c = bd.getCenter();
					temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
				} else {
					if (i + 2 < N) {
						a = points.get(i);
						Point b = points.get(i + 1);
						Point c = points.get(i + 2);
						temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
					} // else do nothing!
				}
			}
			path.set(temp);
		}
	}

	/**
	 * Rebuilds only the recent end of the curve. Every complete group of three has its third point
	 * moved onto the midpoint of its neighbours, even groups that are not drawn, and only groups
	 * with i at or past start are added. Needs at least seven points and an extra of at least 1.
	 */
	public void cubicSmoothSpecial(List<Point> points, PathTracer path,
			int extra) {
		PathTracer temp = new PathTracer();
		int N = points.size();
		if (N < 7 || extra < 1) {
		} else {

			int start = 0;
			// Example: N = 13 and extra = 2 give di = 7 and start = 13 - 7 - 0 - 1 = 5, so only
			// the group at i = 7 is drawn. With fewer than di + 3 points, start stays 0 and every
			// group is drawn.
			int di = 4 + (3 * (extra - 1));
			if (N < di + 3) {
				Point a = points.get(start);
				temp.moveTo(a.x, a.y);
			} else {
				start = N - di - (((N - 4) % 3)) - 1;
				Point a = points.get(start);
				temp.moveTo(a.x, a.y);
			}
			Point a;

			for (int i = 1; i < N; i += 3) {
				if (i + 3 < N) {

					a = points.get(i + 0);
					Point b = points.get(i + 1);
					Point d = points.get(i + 3);
					Point c = points.get(i + 2);
					Line bd = new Line(b, d);
					Point c2 = bd.getCenter();
					c.x = c2.x;
					c.y = c2.y;

					if (i >= start) {
						temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
					}
				}
			}
			path.set(temp);
		}
	}

	/**
	 * Handles every list size. 0 leaves path unchanged, 1 gives just a moveTo, 2 a line, 3 one
	 * quadratic, and 4 one cubic. Larger lists get cubic groups of three joined at midpoints,
	 * followed by a tail chosen by (N + 1) % 3.
	 */
	public static void smooth(List<Point> points, PathTracer path) {
		PathTracer temp = new PathTracer();
		int N = points.size();
		if (N == 0) {
		} else {
			Point a = points.get(0);
			temp.moveTo(a.x, a.y);

			if (N == 1) {
				path.set(temp);
			} else if (N == 2) {
				a = points.get(1);
				temp.lineTo(a.x, a.y);
				path.set(temp);
			} else if (N == 3) {
				a = points.get(1);
				Point b = points.get(2);
				temp.quadTo(a.x, a.y, b.x, b.y);
				path.set(temp);
			} else {
				if (N != 4) {

					// Example N = 8: s = 3, r = 0. The loop draws cubic(p1, p2, mid(p2, p4)), and
					// the r = 0 tail draws quad(p4, mid(p4, p6)) then quad(p6, p7), ending at the
					// last point.
					int s = (N + 1) / 3;
					int r = (N + 1) % 3; // remainder

					int i = 0;
					for (i = 0; i < s - 2; i++) {
						Point b = points.get(1 + (3 * i));
						Point c = points.get(2 + (3 * i));
						Point e = points.get(4 + (3 * i));
						Point useC = new Line(c, e).getCenter();
						temp.cubicTo(b.x, b.y, c.x, c.y, useC.x, useC.y);
					}

					if (r == 0) {
						Point b = points.get(N - 4);
						Point c = points.get(N - 2);
						Point d = points.get(N - 1);
						Point c2 = new Line(b, c).getCenter();
						temp.quadTo(b.x, b.y, c2.x, c2.y);
						temp.quadTo(c.x, c.y, d.x, d.y);
					} else if (r == 1) {
						Point b = points.get(N - 5);
						Point c = points.get(N - 4);
						Point d = points.get(N - 2);
						Point e = points.get(N - 1);
						Point c2 = new Line(c, d).getCenter();

						temp.cubicTo(b.x, b.y, c.x, c.y, c2.x, c2.y);
						temp.quadTo(d.x, d.y, e.x, e.y);
					} else if (r == 2) {
						Point a2 = points.get(N - 6);
						Point b = points.get(N - 5);
						Point c = points.get(N - 3);
						Point d = points.get(N - 2);
						Point e = points.get(N - 1);
						Point c2 = new Line(b, c).getCenter();

						temp.cubicTo(a2.x, a2.y, b.x, b.y, c2.x, c2.y);
						temp.cubicTo(c.x, c.y, d.x, d.y, e.x, e.y);
					}

					path.set(temp);
				} else {
					Point b = points.get(1);
					Point c = points.get(2);
					Point e = points.get(3);
					temp.cubicTo(b.x, b.y, c.x, c.y, e.x, e.y);
					path.set(temp);
				}

			}

		}
	}

	/**
	 * Samples the canvas at (x, y) with the given sample scale and alpha cap, leaving
	 * MainView.last out of the composite.
	 */
	public static int getBlendColor(float x, float y, int color, int size,
			int alpha) {
		return getBlendColorQuick(x, y, color, size, alpha, false);
	}

	/**
	 * Samples the canvas colour at (x, y), then adjusts it with the smudge, mix and brightness
	 * settings and caps its alpha. A size below 1 returns color unchanged. The layers composited
	 * are MainView.bottom when present, MainView.last when after is true, and then MainView.board.
	 * Each sample also becomes the new static smudgeColor, so calls need to come in stroke order.
	 */
	public static int getBlendColorQuick(float x, float y, int color, int size,
			int alpha, boolean after) {
		int c = 0;
		if (size < 1) {
			c = color;
		} else {
			// The 1x1 sample bitmap and its canvas are created once and reused. Later calls erase
			// it to transparent so an earlier sample cannot show through.
			if (MainView.sample == null) {
				MainView.sample = Bitmap.createBitmap(1, 1,
						Bitmap.Config.ARGB_8888);
				MainView.sampleCanvas = new Canvas(MainView.sample);
			} else {
				MainView.sample.eraseColor(Color.TRANSPARENT);
			}

			MainView.sampleCanvas.save();
			// Layer point (x, y) lands at 0.5 * size / 100 in the sample. At size 100 the sample
			// pixel covers the layer area from x - 0.5 to x + 0.5; larger sizes take in less and
			// smaller sizes more.
			MainView.sampleCanvas.scale(size / 100f, size / 100f);
			MainView.sampleCanvas.translate(-x + 0.5f, -y + 0.5f);
			if (MainView.bottom != null) {
				MainView.sampleCanvas.drawBitmap(MainView.bottom, 0, 0, null);
			}
			if (after) {
				MainView.sampleCanvas.drawBitmap(MainView.last, 0, 0, null);
			}
			MainView.sampleCanvas.drawBitmap(MainView.board, 0, 0, null);
			MainView.sampleCanvas.restore();

			int[] pixel = new int[1];
			MainView.sample.getPixels(pixel, 0, 1, 0, 0, 1, 1);

			int clr = pixel[0];
			// The sampled alpha never exceeds the caller's cap.
			if (Color.alpha(clr) > alpha) {
				clr = Color.argb(alpha, Color.red(clr), Color.green(clr),
						Color.blue(clr));
			}

			if (Color.alpha(clr) > 0) {
				int a = Color.alpha(clr);
				int r = Color.red(clr);
				int g = Color.green(clr);
				int b = Color.blue(clr);

				float strengthF = 1;

				// Pulls each channel toward the previous sample by smudgeStrength percent; for
				// example, sampled red 100, smudge red 200 and strength 50 give 150.
				if (!refreshSmudge) {
					int dr = (int) ((Color.red(smudgeColor) - r) * (smudgeStrength / 100f));
					int dg = (int) ((Color.green(smudgeColor) - g) * (smudgeStrength / 100f));
					int db = (int) ((Color.blue(smudgeColor) - b) * (smudgeStrength / 100f));
					r += dr;
					g += dg;
					b += db;
				}

				// mixAmount is the percentage of brush colour; for example, 25 with sampled red
				// 100 and brush red 200 gives (75 * 100 + 25 * 200) / 100 = 125.
				if (mix) {

					r = ((100 - mixAmount) * r + mixAmount * Color.red(color)) / 100;
					g = ((100 - mixAmount) * g + mixAmount * Color.green(color)) / 100;
					b = ((100 - mixAmount) * b + mixAmount * Color.blue(color)) / 100;
				}

				// With initialBright and bright both 0, the channels stay unchanged.
				r = (int) (r + (initialBright * ((100.0f - smudgeStrength) / 100f) + bright));
				g = (int) (g + (initialBright * ((100.0f - smudgeStrength) / 100f) + bright));
				b = (int) (b + (initialBright * ((100.0f - smudgeStrength) / 100f) + bright));
				a = (int) (a * strengthF / 3);

				if (a > blendStrength) {
					a = blendStrength;
				}
				if (a < 0) {
					a = 0;
				}
				// Smudge and brightness can push channels outside 0 to 255, so they are clamped.
				if (r < 0) {
					r = 0;
				}
				if (g < 0) {
					g = 0;
				}
				if (b < 0) {
					b = 0;
				}
				if (r > 255) {
					r = 255;
				}
				if (g > 255) {
					g = 255;
				}
				if (b > 255) {
					b = 255;
				}
				// The returned alpha is the smaller of blendStrength and the cap, not the sampled
				// alpha.
				c = Color.argb(blendStrength < alpha ? blendStrength : alpha, r,
						g, b);

				smudgeColor = c;

				if (refreshSmudge) {
					refreshSmudge = false;
				}
			} else {
				// Nothing visible under the point. NO_COLOR and SELECTED_COLOR keep the brush
				// colour at alpha 0, so nothing shows. BACKGROUND_COLOR uses MainView.background,
				// optionally mixed, with the same capped alpha as a visible sample.
				if (backTreatment == NO_COLOR) {
					int r = Color.red(color);
					int g = Color.green(color);
					int b = Color.blue(color);

					if (mix) {

						r = ((100 - mixAmount) * r + mixAmount * Color.red(color)) / 100;
						g = ((100 - mixAmount) * g + mixAmount * Color.green(color)) / 100;
						b = ((100 - mixAmount) * b + mixAmount * Color.blue(color)) / 100;
					}

					if (r > 255) {
						r = 255;
					}
					if (g > 255) {
						g = 255;
					}
					if (b > 255) {
						b = 255;
					}

					c = Color.argb(0, r, g, b);
				} else if (backTreatment == BACKGROUND_COLOR) {
					int r = Color.red(MainView.background);
					int g = Color.green(MainView.background);
					int b = Color.blue(MainView.background);

					if (mix) {
						r = ((100 - mixAmount) * r + mixAmount * Color.red(color)) / 100;
						g = ((100 - mixAmount) * g + mixAmount * Color.green(color)) / 100;
						b = ((100 - mixAmount) * b + mixAmount * Color.blue(color)) / 100;
					}

					c = Color.argb(
							blendStrength < alpha ? blendStrength : alpha, r,
							g, b);
				} else {
					int r = Color.red(color);
					int g = Color.green(color);
					int b = Color.blue(color);
					c = Color.argb(0, r, g, b);
				}

				// A transparent result also becomes the new smudge colour.
				smudgeColor = c;

				if (refreshSmudge) {
					refreshSmudge = false;
				}
			}
		}

		return c;
	}

	/**
	 * Samples random points behind the stroke direction and returns those that
	 * have a visible color.
	 */
	public static List<Point> getNeighboringColors(float x, float y,
			int color, float size, int points, float angle) {
		// Returns an empty list when size is below 1 or points is 0. Otherwise it returns at most
		// points entries, because transparent probes are dropped.
		List<Point> result = new LinkedList<Point>();
		if (size < 1.0f) {
		} else {
			for (int n = 0; n < points; n++) {
				// angle in degrees
				float rangeStart = 120;
				float rangeStop = 240;
				// Directions fall between 120 and 240 degrees minus angle, centred on 180 - angle,
				// at a distance of a quarter to half of size.
				float randAngle = (float) Math.toRadians(UsefulMethods.rand(
						rangeStart, rangeStop) - angle);
				float tDist = (float) UsefulMethods.rand(size / 4f, size / 2f);
				int px = (int) (x + tDist * Math.cos(randAngle));
				int py = (int) (y + tDist * Math.sin(randAngle));
				// Probes use sample size 5 with after true, so MainView.last is included and each
				// probe takes in a wider area than at size 100.
				int clr = getBlendColorQuick(px, py, color, 5, 255, true);

				if (Color.alpha(clr) > 0) {
					result.add(new Point(px, py));
				}
			}
		}

		return result;
	}

	/**
	 * Estimates local contrast from blendPoints random probes on MainView.board within half of
	 * size from (x, y). It averages the spread between the highest and lowest value of each
	 * channel over the visible probes and scales alpha by it. It returns 0 when no probe is
	 * visible, and alpha unchanged when any in-bounds probe is transparent.
	 */
	public static int getContrast(float x, float y, int size, int alpha) {
		Bitmap bt = MainView.board;

		int rCeil = 0;
		int gCeil = 0;
		int bCeil = 0;
		int rFloor = 0;
		int gFloor = 0;
		int bFloor = 0;
		int t = 0;

		boolean edge = false;
		for (int i = 0; i < blendPoints; i++) {
			float angleRand = (float) UsefulMethods.rand(0f, 359f);
			float sizeRand = (float) UsefulMethods.rand(0f, (size / 2));
			int px = (int) (x + sizeRand * Math.cos(angleRand));
			int py = (int) (y + sizeRand * Math.sin(angleRand));
			// Probes outside the board are skipped, and so are probes on row 0 and column 0.
			if (px < bt.getWidth() && px > 0 && py < bt.getHeight() && py > 0) {
				int clr = bt.getPixel(px, py);

				if (Color.alpha(clr) > 0) {
					if (t == 0) {
						rCeil = Color.red(clr);
						rFloor = Color.red(clr);
						gCeil = Color.green(clr);
						gFloor = Color.green(clr);
						bCeil = Color.blue(clr);
						bFloor = Color.blue(clr);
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
				// Example: spreads of red 100, green 50 and blue 30 average 60. An alpha of 255
				// then gives 60, and an alpha of 128 gives (int) (60 * 128 / 255) = 30.
				int avg = (rCeil - rFloor + gCeil - gFloor + bCeil - bFloor) / 3;
				alpha = (int) (avg * (alpha / 255.0f));
			}
		} else {
			alpha = 0;
		}

		return alpha;
	}

	/**
	 * Seeds smudgeColor with the board pixel under (x, y). Points off the board, including row 0
	 * and column 0, leave it unchanged.
	 */
	public static void prepareSmudgeColor(float x, float y) {
		Bitmap bt = MainView.board;

		int px = (int) x;
		int py = (int) y;
		if (px < bt.getWidth() && px > 0 && py < bt.getHeight() && py > 0) {
			int clr = bt.getPixel(px, py);

			int ac = Color.alpha(clr);
			int rc = Color.red(clr);
			int gc = Color.green(clr);
			int bc = Color.blue(clr);

			int c = Color.argb(ac, rc, gc, bc);
			smudgeColor = c;
		}
	}

	/**
	 * Averages the board pixel with smudgeColor half and half, stores the result as the new
	 * smudgeColor and returns it, so repeated calls along a stroke drag colour forward. Example:
	 * board red 100 and smudge red 200 give 150. Off the board it returns transparent black and
	 * leaves smudgeColor unchanged.
	 */
	public static int getSmudgeColor(float x, float y, int alpha) {
		Bitmap bt = MainView.board;

		int px = (int) x;
		int py = (int) y;
		if (px < bt.getWidth() && px > 0 && py < bt.getHeight() && py > 0) {
			int clr = bt.getPixel(px, py);

			int ac = Color.alpha(clr);
			int rc = Color.red(clr);
			int gc = Color.green(clr);
			int bc = Color.blue(clr);

			float strengthC = 0.5f;
			float strengthL = 0.5f;

			int a = (int) (ac * strengthC + Color.alpha(smudgeColor)
					* strengthL);
			int r = (int) (rc * strengthC + Color.red(smudgeColor) * strengthL);
			int g = (int) (gc * strengthC
					+ Color.green(smudgeColor) * strengthL);
			int b = (int) (bc * strengthC + Color.blue(smudgeColor) * strengthL);

			if (r > 255) {
				r = 255;
			}
			if (g > 255) {
				g = 255;
			}
			if (b > 255) {
				b = 255;
			}

			// The result's alpha is the smaller of blendStrength and the given alpha.
			int c = Color.argb(blendStrength < alpha ? blendStrength : alpha, r,
					g, b);
			smudgeColor = c;
			return c;
		} else {
			return Color.argb(0, 0, 0, 0);
		}

	}

	/**
	 * Inserts a flow label row and a slider row at indices 0 and 1 of the dialog's attribute
	 * table. Dragging the slider updates PaintManager.alpha and the preview at once. Releasing it
	 * makes this the current brush and rebuilds the paint and brush through PaintManager,
	 * BrushManager and Symmetry.
	 */
	public void setupDialog(View brushDialog, final CustomStrokeView strokeView) {
		TableLayout tb = (TableLayout) brushDialog
				.findViewById(R.id.brush_attributes_table);
		int i = 0;

		TableRow.LayoutParams labelParams = new TableRow.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A span of 2 lets the slider cover both the label and the value columns.
		labelParams.span = 2;

		TableRow row11 = new TableRow(brushDialog.getContext());

		final TextView flowText = new TextView(brushDialog.getContext());
		flowText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		flowText.setText(Strings.get(R.string.flow));
		row11.addView(flowText);

		final TextView flowValue = new TextView(brushDialog.getContext());
		flowValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		flowValue.setText(PaintManager.alpha + "");
		flowValue.setGravity(Gravity.RIGHT);
		row11.addView(flowValue);

		tb.addView(row11, i++);

		TableRow row12 = new TableRow(brushDialog.getContext());

		final SeekBar flow = new SeekBar(brushDialog.getContext());
		flow.setBackgroundResource(R.drawable.slider);
		flow.setProgressDrawable(Main.res.getDrawable(R.drawable.indent));
		flow.setThumb(Main.res.getDrawable(R.drawable.knob));
		flow.setMax(254); // progress is 0 so set min as 1
		flow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				BrushManager.brush = Brush.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 0 to 254 maps to alpha 1 to 255. The label shows a percentage: alpha
				// 255 shows 100 and alpha 128 shows 50.
				PaintManager.alpha = progress + 1;
				// origPaint is refreshed so the next destroy restores the paint with the new
				// setting.
				origPaint.set(PaintManager.paint);
				flowValue.setText((int) (PaintManager.alpha / 2.55f) + "");
				strokeView.setBrush(Brush.this);
			}
		});

		// Set after the listener is attached, so a progress different from the initial 0 triggers
		// onProgressChanged, which rewrites the label as a percentage.
		flow.setProgress((int) (PaintManager.alpha - 1));

		row12.addView(flow, labelParams);

		tb.addView(row12, i++);
	}

	/**
	 * Always leaves out the tail pair, as during a move.
	 */
	public void quadSmooth2(List<Point> points, PathTracer path) {
		quadSmooth(points, path, false);
	}

	/**
	 * Same walk as quadSmooth with end, but it draws straight segments to each odd point and then
	 * to the midpoint before the next odd point, giving a polyline. With exactly two points it
	 * draws one line and the loop adds nothing.
	 */
	public void noSmooth(List<Point> points, PathTracer path, boolean end) {
		Path temp = new Path();
		int N = points.size();
		if (N < 2) {
		} else {
			if (N == 2) {
				Point p0 = points.get(0);
				Point p1 = points.get(1);
				temp.moveTo(p0.x, p0.y);
				temp.lineTo(p1.x, p1.y);
			} else {
				Point a = points.get(0);
				temp.moveTo(a.x, a.y);
			}

			int subtract = end ? 0 : -2;
			for (int i = 1; i < N + subtract; i += 2) {
				if (i + 2 < N) {
					Point a = points.get(i + 0);
					Point c = points.get(i + 2);
					Point b = new Line(a, c).getCenter();
					temp.lineTo(a.x, a.y);
					temp.lineTo(b.x, b.y);
				} else {
					if (i + 1 < N) {
						Point a = points.get(i);
						Point b = points.get(i + 1);
						temp.lineTo(a.x, a.y);
						temp.lineTo(b.x, b.y);
					} // else do nothing!
				}
			}
			path.set(temp);
		}
	}

	/**
	 * Unlike the two-argument quadSmooth, this leaves the points untouched and ends each curve at
	 * a newly computed midpoint; with end false the last pair is left out. Example N = 5, end
	 * true: quad(p1, mid(p1, p3)) then quad(p3, p4).
	 */
	public void quadSmooth(List<Point> points, PathTracer path, boolean end) {
		Path temp = new Path();
		int N = points.size();
		if (N < 2) {
		} else {
			if (N == 2) {
				Point p0 = points.get(0);
				Point p1 = points.get(1);
				temp.moveTo(p0.x, p0.y);
				temp.lineTo(p1.x, p1.y);
			} else {
				Point a = points.get(0);
				temp.moveTo(a.x, a.y);
			}

			int subtract = end ? 0 : -2;
			for (int i = 1; i < N + subtract; i += 2) {
				if (i + 2 < N) {
					Point a = points.get(i + 0);
					Point c = points.get(i + 2);
					Point b = new Line(a, c).getCenter();
					temp.quadTo(a.x, a.y, b.x, b.y);
				} else {
					if (i + 1 < N) {
						Point a = points.get(i);
						Point b = points.get(i + 1);
						temp.quadTo(a.x, a.y, b.x, b.y);
					} // else do nothing!
				}
			}
			path.set(temp);

		}
	}

	/**
	 * Like quadSmooth with end, but each curve ends at the foot of the perpendicular from p[i+1]
	 * onto the chord p[i] to p[i+2]. The midpoint is used when the lines do not meet. The end
	 * point is then held between 30 and 70 percent of the chord length from p[i].
	 */
	public void quadSmooth3(List<Point> points, PathTracer path, boolean end) {
		PathTracer temp = new PathTracer();

		int N = points.size();
		if (N < 2) {
		} else {

			if (N == 2) {
				Point p0 = points.get(0);
				Point p1 = points.get(1);
				temp.moveTo(p0.x, p0.y);
				temp.lineTo(p1.x, p1.y);
			} else {
				Point a = points.get(0);
				temp.moveTo(a.x, a.y);
			}

			int subtract = end ? 0 : -2;
			for (int i = 1; i < N + subtract; i += 2) {
				if (i + 2 < N) {
					Point a = points.get(i + 0);
					Point b = points.get(i + 1);
					Point c = points.get(i + 2);
					Line ac = new Line(a, c);

					// project b onto the chord a-c, kept within its middle part
					float angle = ac.getAngle();
					// A 10-unit segment from b perpendicular to the chord.
					Line bb = new Line(b, new Point((float) (b.x + 10
							* Math.cos(angle + Math.PI / 2)),
							(float) (b.y + 10
									* Math.sin(angle + Math.PI / 2))));
					Point bi = bb.intersectsAt(ac);
					if (bi == null) {
						bi = ac.getCenter();
					}

					Line ab = new Line(a, bi);
					float abLen = ab.getLength();
					float acLen = ac.getLength();
					// Example: a (0, 0), c (10, 0) and b (1, 5) project to (1, 0). The ratio 0.1
					// is below 0.3, so bi becomes ac.getPointAtT(0.3f).
					float ratio = abLen / acLen;
					if (ratio < 0.3f) {
						bi = ac.getPointAtT(0.3f);
					} else if (ratio > 0.7f) {
						bi = ac.getPointAtT(0.7f);
					}

					temp.quadTo(a.x, a.y, bi.x, bi.y);
				} else {
					if (i + 1 < N) {
						Point a = points.get(i);
						Point b = points.get(i + 1);
						temp.quadTo(a.x, a.y, b.x, b.y);
					} // else do nothing!
				}
			}
			path.set(temp);

		}
	}

	/**
	 * Fits one cubic through every consecutive pair of points, with control points from
	 * computeControlPoints run separately on the x and y coordinates. Needs at least two points,
	 * because computeControlPoints reads K[1].
	 */
	public void knotSmooth(List<Point> points, PathTracer path) {
		PathTracer temp = new PathTracer();

		int rangeLength = points.size();
		float xs[] = new float[rangeLength];
		float ys[] = new float[rangeLength];

		for (int i = 0; i < rangeLength; i++) {
			Point p = points.get(i);
			xs[i] = p.x;
			ys[i] = p.y;
		}

		List<float[]> pxpys = computeControlPoints(xs);
		List<float[]> pypys = computeControlPoints(ys);

		temp.moveTo(xs[0], ys[0]);

		float[] px1 = pxpys.get(0);
		float[] py1 = pypys.get(0);
		float[] px2 = pxpys.get(1);
		float[] py2 = pypys.get(1);

		for (int i = 0; i < rangeLength - 1; i++) {
			temp.cubicTo(px1[i], py1[i], px2[i], py2[i], xs[i + 1], ys[i + 1]);
		}

		path.set(temp);
	}

	/**
	 * Keeps every third point (indices 0, 3, 6 and so on), drops the last offset of those, and
	 * fits the curve through the rest. It needs more than two points left, otherwise path is
	 * unchanged. Example: 10 points keep 0, 3, 6 and 9, and an offset of 1 fits through the first
	 * three.
	 */
	public void knotSmooth(List<Point> list, PathTracer path, int offset) {
		PathTracer temp = new PathTracer();

		List<Point> points = new LinkedList<Point>();
		for (int i = 0; i < list.size(); i += 3) {
			points.add(list.get(i));
		}
		int rangeLength = points.size() - offset;
		if (rangeLength <= 2) {
		} else {

			float xs[] = new float[rangeLength];
			float ys[] = new float[rangeLength];

			for (int i = 0; i < rangeLength; i++) {
				Point p = points.get(i);
				xs[i] = p.x;
				ys[i] = p.y;
			}

			List<float[]> pxpys = computeControlPoints(xs);
			List<float[]> pypys = computeControlPoints(ys);

			temp.moveTo(xs[0], ys[0]);

			float[] px1 = pxpys.get(0);
			float[] py1 = pypys.get(0);
			float[] px2 = pxpys.get(1);
			float[] py2 = pypys.get(1);

			for (int i = 0; i < rangeLength - 1; i++) {
				temp.cubicTo(px1[i], py1[i], px2[i], py2[i], xs[i + 1],
						ys[i + 1]);
			}

			path.set(temp);

		}
	}

	/**
	 * Solves the tridiagonal system for the first control point of each segment of a smooth open
	 * cubic spline through K, using forward elimination and then back substitution. The second
	 * control points are derived from the first. Returns two arrays with K.length - 1 entries
	 * each: index 0 holds first controls and index 1 second controls, one per segment.
	 */
	public List<float[]> computeControlPoints(float[] K) {
		int n = K.length - 1;
		float[] p1 = new float[n];
		float[] p2 = new float[n];

		float[] a = new float[n];
		float[] b = new float[n];
		float[] c = new float[n];
		float[] r = new float[n];

		// The first row is 2 * p1[0] + p1[1] = K[0] + 2 * K[1], and the last row is 2 * p1[n-2] +
		// 7 * p1[n-1] = 8 * K[n-1] + K[n]. Every row in between is p1[i-1] + 4 * p1[i] + p1[i+1] =
		// 4 * K[i] + 2 * K[i+1].
		a[0] = 0;
		b[0] = 2;
		c[0] = 1;
		r[0] = K[0] + 2 * K[1];

		for (int i = 1; i < n - 1; i++) {
			a[i] = 1;
			b[i] = 4;
			c[i] = 1;
			r[i] = 4 * K[i] + 2 * K[i + 1];
		}

		a[n - 1] = 2;
		b[n - 1] = 7;
		c[n - 1] = 0;
		r[n - 1] = 8 * K[n - 1] + K[n];

		// Example K = {0, 3, 6}: elimination leaves b[1] = 6 and r[1] = 24. That gives p1 = {1, 4}
		// and p2 = {2, 5}, evenly spaced controls along a straight line.
		for (int i = 1; i < n; i++) {
			float m = a[i] / b[i - 1];
			b[i] = b[i] - m * c[i - 1];
			r[i] = r[i] - m * r[i - 1];
		}

		p1[n - 1] = r[n - 1] / b[n - 1];
		for (int i = n - 2; i >= 0; --i)
			p1[i] = (r[i] - c[i] * p1[i + 1]) / b[i];

		// Each second control mirrors the next segment's first control across the knot they share,
		// so the tangents match there.
		for (int i = 0; i < n - 1; i++)
			p2[i] = 2 * K[i + 1] - p1[i + 1];

		// The last segment's second control is the midpoint of the end knot and its first control.
		p2[n - 1] = 0.5f * (K[n] + p1[n - 1]);

		List<float[]> ps = new LinkedList<float[]>();
		ps.add(p1);
		ps.add(p2);

		return ps;
	}

	/**
	 * Returns the very list it was given, so onMove and onUp smooth the raw touch points; division
	 * is not used here.
	 */
	public List<Point> catmullPopulate(List<Point> points, int division) {
		return points;
	}

	protected static List<Point> getPnPoints(List<Point> points) {
		// With fewer than three points the input list is returned. Otherwise a new list of 3N - 4
		// points is returned: the first point, a triple for each interior point, and the last
		// point.
		if (points.size() < 3) {
		} else {
			List<Point> pts = new LinkedList<Point>();

			// strategy: get the middle absolute point + control points

			// first
			pts.add(points.get(0));

			// middle
			for (int i = 0; i < points.size() - 1; i++) {
				// Each interior point b gets a neighbour on each side, placed on the line through
				// b parallel to the chord from the point before to the point after, at 10 percent
				// of b's distance to each of those points.
				if (i + 2 < points.size()) {
					Point a = points.get(i);
					Point b = points.get(i + 1);
					Point c = points.get(i + 2);
					Line ab = new Line(a, b);
					Line bc = new Line(b, c);
					Line ac = new Line(a, c);
					float tan = ac.getAngle();
					float l1 = ab.getLength() * 0.1f;
					float l2 = bc.getLength() * 0.1f;

					Point aa = new Point((float) (b.x + l1
							* Math.cos(tan + Math.PI)), (float) (b.y + l1
							* Math.sin(tan + Math.PI)));
					Point cc = new Point((float) (b.x + l2 * Math.cos(tan)),
							(float) (b.y + l2 * Math.sin(tan)));

					pts.add(aa);
					pts.add(b);
					pts.add(cc);
				}
			}

			// last
			pts.add(points.get(points.size() - 1));

			points = pts;
		}
		return points;
	}

	/**
	 * Polyline through the points in order; an empty list gives an empty path.
	 */
	public static void linear(List<Point> points, PathTracer path) {
		PathTracer temp = new PathTracer();

		for (int i = 0; i < points.size(); i++) {
			Point p = points.get(i);
			if (i == 0) {
				temp.moveTo(p.x, p.y);
			} else {
				temp.lineTo(p.x, p.y);
			}
		}
		path.set(temp);
	}

	/**
	 * Writes the preset number and that preset's settings, taken from the static PaintManager and
	 * Brush fields, and commits them at once. PREF_BRUSH_OPACITY_ holds PaintManager.flow,
	 * PREF_BRUSH_FLOW_ holds PaintManager.alpha, and PREF_BRUSH_BLEND_MIX_AMOUNT_ holds mixDecay.
	 * load reads them back in the same pairs, so the two methods must change together.
	 */
	public void save(SharedPreferences prefs) {
		SharedPreferences.Editor e = prefs.edit();
		e.putInt(PREF_KEY + PREF_BRUSH_PRESET_NUMBER, this.preset);

		e.putFloat("PREF_BRUSH_SIZE_" + PREF_KEY + PRESET_STRING + this.preset,
				PaintManager.width);
		e.putFloat("PREF_BRUSH_OPACITY_" + PREF_KEY + PRESET_STRING + this.preset,
				PaintManager.flow);
		e.putInt("PREF_BRUSH_FLOW_" + PREF_KEY + PRESET_STRING + this.preset,
				PaintManager.alpha);

		e.putInt("PREF_BRUSH_BLEND_STRENGTH_" + PREF_KEY + PRESET_STRING + preset,
				blendStrength);
		e.putInt("PREF_BRUSH_BLEND_SMUDGE_" + PREF_KEY + PRESET_STRING + preset,
				smudgeStrength);

		e.putBoolean("PREF_BRUSH_BLEND_MIX_IN_" + PREF_KEY + PRESET_STRING + preset,
				mixOn);
		e.putFloat("PREF_BRUSH_BLEND_MIX_AMOUNT_" + PREF_KEY + PRESET_STRING + preset,
				mixDecay);

		e.putBoolean("PREF_BRUSH_BLEND_FADE_OUT_" + PREF_KEY + PRESET_STRING + preset,
				fadeOut);
		e.putFloat("PREF_BRUSH_BLEND_FADE_RATE_" + PREF_KEY + PRESET_STRING + preset,
				alphaDecay);

		e.putInt("PREF_BRUSH_PRESSURE_EFFECTS_" + PREF_KEY + PRESET_STRING
				+ preset, Pressure.mode);

		e.commit();
	}

	/**
	 * Reads the preset number, defaulting to 0, then that preset's settings into the static fields
	 * with the DEFAULT_ values as fallbacks, and resets sizeMul.
	 */
	public void load(SharedPreferences prefs) {
		this.preset = prefs.getInt(PREF_KEY + PREF_BRUSH_PRESET_NUMBER, 0);

		PaintManager.width = prefs.getFloat("PREF_BRUSH_SIZE_" + PREF_KEY
				+ PRESET_STRING + this.preset, DEFAULT_SIZE);

		PaintManager.flow = prefs.getFloat("PREF_BRUSH_OPACITY_" + PREF_KEY
				+ PRESET_STRING + this.preset, DEFAULT_OPACITY);

		PaintManager.alpha = prefs.getInt("PREF_BRUSH_FLOW_" + PREF_KEY
				+ PRESET_STRING + this.preset, DEFAULT_FLOW);

		blendStrength = prefs.getInt("PREF_BRUSH_BLEND_STRENGTH_" + PREF_KEY
				+ PRESET_STRING + preset, DEFAULT_BLEND_STRENGTH);
		smudgeStrength = prefs.getInt("PREF_BRUSH_BLEND_SMUDGE_" + PREF_KEY
				+ PRESET_STRING + preset, DEFAULT_BLEND_SMUDGE);

		mixOn = prefs.getBoolean("PREF_BRUSH_BLEND_MIX_IN_" + PREF_KEY + PRESET_STRING
				+ preset, DEFAULT_BLEND_MIX_IN);
		mixDecay = prefs.getFloat("PREF_BRUSH_BLEND_MIX_AMOUNT_" + PREF_KEY
				+ PRESET_STRING + preset, DEFAULT_BLEND_MIX_AMOUNT);

		fadeOut = prefs.getBoolean("PREF_BRUSH_BLEND_FADE_OUT_" + PREF_KEY
				+ PRESET_STRING + preset, DEFAULT_BLEND_FADE_OUT);
		alphaDecay = prefs.getFloat("PREF_BRUSH_BLEND_FADE_RATE_" + PREF_KEY
				+ PRESET_STRING + preset, DEFAULT_BLEND_FADE_RATE);

		Pressure.mode = prefs.getInt("PREF_BRUSH_PRESSURE_EFFECTS_" + PREF_KEY
				+ PRESET_STRING + preset,
				DEFAULT_PRESSURE_EFFECTS);
		sizeMul = DEFAULT_SIZE_MULTIPLIER;

		// create must run after the settings are read. The result is copied into origPaint as well
		// as paint so the next destroy restores the loaded paint.
		PaintManager.create();
		this.origPaint.set(PaintManager.paint);
		paint.set(PaintManager.paint);
	}

	/**
	 * Overwrites the current preset's stored settings with the defaults without changing any field
	 * in memory; a later load picks them up. The preset number key is not written.
	 */
	public void resetToDefaultSettings(SharedPreferences prefs) {
		SharedPreferences.Editor e = prefs.edit();

		e.putFloat("PREF_BRUSH_SIZE_" + PREF_KEY + PRESET_STRING + this.preset,
				DEFAULT_SIZE);
		e.putFloat("PREF_BRUSH_OPACITY_" + PREF_KEY + PRESET_STRING + this.preset,
				DEFAULT_OPACITY);
		e.putInt("PREF_BRUSH_FLOW_" + PREF_KEY + PRESET_STRING + this.preset,
				DEFAULT_FLOW);

		e.putInt("PREF_BRUSH_BLEND_STRENGTH_" + PREF_KEY + PRESET_STRING + preset,
				DEFAULT_BLEND_STRENGTH);
		e.putInt("PREF_BRUSH_BLEND_SMUDGE_" + PREF_KEY + PRESET_STRING + preset,
				DEFAULT_BLEND_SMUDGE);

		e.putBoolean("PREF_BRUSH_BLEND_MIX_IN_" + PREF_KEY + PRESET_STRING + preset,
				DEFAULT_BLEND_MIX_IN);
		e.putFloat("PREF_BRUSH_BLEND_MIX_AMOUNT_" + PREF_KEY
				+ PRESET_STRING + preset, DEFAULT_BLEND_MIX_AMOUNT);

		e.putBoolean("PREF_BRUSH_BLEND_FADE_OUT_" + PREF_KEY + PRESET_STRING + preset,
				DEFAULT_BLEND_FADE_OUT);
		e.putFloat("PREF_BRUSH_BLEND_FADE_RATE_" + PREF_KEY + PRESET_STRING + preset,
				DEFAULT_BLEND_FADE_RATE);

		e.putInt("PREF_BRUSH_PRESSURE_EFFECTS_" + PREF_KEY + PRESET_STRING
				+ preset, DEFAULT_PRESSURE_EFFECTS);

		e.commit();
	}

	/**
	 * Stores only the preset number, so the next load switches to that preset's settings.
	 */
	public void savePreset(SharedPreferences prefs) {
		SharedPreferences.Editor e = prefs.edit();
		e.putInt(PREF_KEY + PREF_BRUSH_PRESET_NUMBER, this.preset);
		e.commit();
	}
}
