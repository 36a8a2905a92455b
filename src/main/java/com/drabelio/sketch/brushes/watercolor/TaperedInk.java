/*
 * A brush that draws a filled outline around the most recent touch points, narrow at both ends of
 * that window and wider in the middle by pressure. onDown clears the previous stroke and seeds the
 * paths. Each onMove adds a point and its pressure, trims the window, has newTaper build left and
 * right offset points and newSmooth join them into cubic curves, then copies the result into path
 * for draw. onUp draws once more and returns a StrokeResult holding a path smoothed from every
 * point of the stroke, and destroy clears all per-stroke state. Settings are stored per preset
 * through save, load and resetToDefaultSettings, and setupDialog adds a taper-length slider.
 */
package com.drabelio.sketch.brushes.watercolor;

import android.content.SharedPreferences;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalvetec.painterfull.Main;
import com.dalvetec.painterfull.R;
import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.custom.anim.interpolators.LinearInterpolator;
import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.CustomStrokeView;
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
import com.drabelio.sketch.brushes.master.Brush;

import custom.utils.Line;
import custom.utils.Point;

import java.util.LinkedList;
import java.util.List;

public class TaperedInk extends Brush
{
	public static final String PREF_KEY = "TAPERED_INK";
	public static final String PREF_INK_TAPER_LENGTH = "PREF_MARKER_TAPER_LENGTH";
	public static final String PREF_INK_INITIAL_TAPER = "PREF_MARKER_INITIAL_TAPER";
	public static final float DEFAULT_SIZE = 50;
	public static final float DEFAULT_TAPER_LENGTH = 40;
	public static final float DEFAULT_INITIAL_TAPER = 0f;
	public static final int DEFAULT_BLEND_STRENGTH = 125;
	public static final int DEFAULT_BLEND_SMUDGE = 50;
	public static final boolean DEFAULT_BLEND_MIX_IN = false;
	public static final float DEFAULT_BLEND_MIX_AMOUNT = 1.5f;
	public static final boolean DEFAULT_BLEND_FADE_OUT = false;
	public static final float DEFAULT_BLEND_FADE_RATE = 0.05f;
	public static final int DEFAULT_PRESSURE_EFFECTS = 2;
	public static final int DEFAULT_FLOW = 200;
	public static final int DEFAULT_OPACITY = 255;

	/**
	 * Running length along the window while newTaper walks it, compared with totalMag to tell
	 * which end is nearer.
	 */
	int curMag;
	/**
	 * Outline built by newTaper: all left-side points first, then the right-side list, whose loop
	 * and end-cap points were inserted at its front.
	 */
	List<Point> taperPoints = new LinkedList<Point>();
	/**
	 * Scratch path rebuilt on every move from taperPoints and then copied into path.
	 */
	PathTracer temp = new PathTracer();
	/**
	 * Taper length setting; newTaper gives the interpolator taperMag * 10 as the distance over
	 * which the width grows from an end.
	 */
	float taperMag, prevTaperMag;
	private float prevTaper;
	Interpolator interp = new LinearInterpolator();
	/**
	 * Pressures kept index-aligned with points: both get one entry per event and are trimmed
	 * together.
	 */
	List<Float> pressures = new LinkedList<Float>();
	/**
	 * Touch records handed to the stroke's Attributes in getStroke.
	 */
	List<TouchEvent> touches = new LinkedList<TouchEvent>();
	/**
	 * Unmodified paint that destroy and non-blending onDown restore paint from.
	 */
	PaintTracer origPaint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Number of draw calls since the last recorded touch, stored in each TouchEvent and then
	 * reset.
	 */
	int drawCount;
	/**
	 * initialRatio is the fraction of size used as the half-width at each end; initialSize is that
	 * product.
	 */
	float initialRatio, initialSize;

	/**
	 * Sets the window length: once points reaches paths * 3 = 24 it is trimmed back to 22.
	 */
	private int paths = 8;
	/**
	 * Every point of the stroke, never trimmed, used by onUp for the final smoothed path.
	 */
	List<Point> allPoints = new LinkedList<Point>();
	/**
	 * Sum of segment lengths in the current window, recomputed in each onMove.
	 */
	int totalMag;

	public TaperedInk()
	{
		super();
	}

	public TaperedInk(PaintTracer paint, float mag, float percent)
	{
		super();
		this.type = 11;
		this.init(paint, true, mag, percent);
	}

	private void init(PaintTracer paint, boolean smooth, float mag, float percent)
	{
		this.smooth = smooth;
		// size is half the stroke width, with 1 as the minimum so a zero-width paint still gives a
		// visible outline.
		this.size = paint.getStrokeWidth() / 2.0f;
		if (this.size == 0.0f)
			this.size = 1.0f;

		// The taper length is truncated to a whole number and 0 becomes 1, so newTaper never works
		// over a zero distance.
		this.taperMag = (int) mag;
		if(taperMag == 0){
			taperMag = 1;
		}
		this.paint.set(paint);
		this.paint.setAlpha((int) (paint.getAlpha() * 0.5f));
		this.paint.setBlurMask(8f, 1);
		this.initialRatio = percent;
		this.initialSize = size * initialRatio;

		// Both paints are set to FILL because the brush paints the closed outline, not a line
		// along the points.
		paint.setStyle(Paint.Style.FILL);
		this.paint.setStyle(Paint.Style.FILL);

		// origPaint now refers to the caller's paint object itself.
		this.origPaint = paint;

		cursor.setStyle(Paint.Style.STROKE);
		cursor.setColor(0xFF444444);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(2f);
	}

	@Override
	public void onDown(int x, int y)
	{
		// Clears anything left from an earlier stroke before recording the new one.
		destroy();
		prevX = x;
		prevY = y;
		if (blend)
		{
			// With blending on, the ink colour is sampled at the touch point over a diameter of
			// size * 2.
			int color = getBlendColor(x, y, paint.getColor(), (int) (size * 2), origPaint.getAlpha());
			paint.setColor(
					Color.argb(
							Color.alpha(color),
							Color.red(color),
							Color.green(color),
							Color.blue(color)));
		} else
		{
			paint.set(origPaint);
		}
		// The first pressure is the start of the window's pressure list; newTaper uses
		// pressures.get(0) for the end widths.
		pressures.add(Pressure.pressure);
		path.moveTo(prevX, prevY);
		temp.moveTo(prevX, prevY);
		points.add(new Point(x, y));
		allPoints.add(new Point(x, y));
		attributes.paint.set(paint);
		paint.applyShadowLayer();
		touches.add(new TouchEvent(x,y, Pressure.pressure, 0));
	}

	@Override
	public void onMove(int x, int y)
	{
		points.add(new Point(x, y));
		allPoints.add(new Point(x, y));
		pressures.add(Pressure.pressure);
		float pres = Pressure.pressure;
		if (pres > maxPressure)
			maxPressure = pres;

		if (blend)
		{
			int color = getBlendColor(
					(int) x,
					(int) y,
					paint.getColor(),
					(int) size,
					origPaint.getAlpha());
			paint.setColor(
					Color.argb(
							Color.alpha(color),
							Color.red(color),
							Color.green(color),
							Color.blue(color)));
		}

		// Drops the oldest points and pressures together so indexes keep matching; for example 24
		// points are cut to 22.
		if (points.size() >= paths * 3)
		{
			while (points.size() > paths * 3 - 2)
			{
				points.remove(0);
				pressures.remove(0);
			}
		}

		// totalMag is an int, so each += truncates: segments of 3.7 and 2.6 give 3, then (int)(3 +
		// 2.6) = 5.
		totalMag = 0;
		Line line = new Line(prevX, prevY, x, y);
		for (int i = 0; i < points.size() - 1; i++)
		{
			line.init(points.get(i), points.get(i + 1));
			totalMag += line.getLength();
		}
		// With fewer than four points newTaper returns early and taperPoints stays empty, so path
		// is left as onDown set it.
		newTaper();
		if (!taperPoints.isEmpty())
		{
			temp.rewind();
			if (!smooth)
			{
				Point p = taperPoints.get(0);
				temp.moveTo(p.x, p.y);
				for (int i = 1; i < taperPoints.size(); i++)
				{
					p = taperPoints.get(i);
					temp.lineTo(p.x, p.y);
				}
				temp.close();
			} else
			{
				// Any non-empty taperPoints holds at least 12 points, so newSmooth's minimum of 8
				// is always met here.
				newSmooth(taperPoints, temp);
			}
			if (points.size() > 1)
			{
				Point p1 = points.get(1);
				Point p2 = points.get(0);

				Line endLine = new Line(p1, p2);
				int size = points.size();
				p1 = points.get(size - 2);
				p2 = points.get(size - 1);
				endLine.init(p1, p2);
			}
			path.set(temp);
		}

		prevX = x;
		prevY = y;
		touches.add(new TouchEvent(x,y, Pressure.pressure, drawCount));
		// Reset after recording so the next TouchEvent counts only draws made since this move.
		drawCount = 0;
	}

	@Override
	public StrokeResult onUp(Canvas canvas)
	{
		attributes.blendAttributes.remember();
		touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, drawCount));
		PathTracer path = new PathTracer();
		// The returned path is smoothed from allPoints, the whole stroke, unlike the windowed path
		// that draw paints.
		quadSmooth(catmullPopulate(allPoints, 2), path, true);

		// In mode SCREEN the peak pressure is forced to 1 before the final draw and before the result
		// size is set.
		if(Pressure.mode == Pressure.SCREEN)
			maxPressure = 1f;

		// Paints the last windowed outline onto the canvas before the stroke state is cleared.
		draw(canvas, true);
		Stroke stroke = null;
		// An empty smoothed path yields no Stroke, and the empty StrokeResult below is returned.
		if (!path.isEmpty())
		{
			paint.clearShadowLayer();
			stroke = getStroke();
		}
		StrokeResult result;
		if (stroke == null)
		{
			destroy();
			result = new StrokeResult();
		} else
		{
			PathTracer newPath = new PathTracer();
			newPath.set(path);
			// Result size is twice the brush width, scaled by peak pressure outside SCREEN mode:
			// width 50 and peak 0.8 give 80.
			float size = PaintManager.width * 2f;
			if(Pressure.mode != Pressure.SCREEN){
				size *= maxPressure;
			}else{
				size *= 1;
			}
			result = new StrokeResult(newPath, size);
			// destroy runs only after newPath has been copied, because it clears the recorded
			// state.
			destroy();
		}
		return result;
	}

	@Override
	public void onMultiDown(int x2, int y2, int x3, int y3)
	{
		destroy();
		// Only the brush whose index is 0 forwards multi-touch to Hand, so the gesture is passed
		// on once.
		if (index == 0)
			Hand.onMultiDown(x2, y2, x3, y3);
	}

	@Override
	public void onMultiMove(int x2, int y2, int x3, int y3)
	{
		if (index == 0)
			Hand.onMultiMove(x2, y2, x3, y3);
	}

	@Override
	public void onMultiUp()
	{
		if (index == 0)
			Hand.onMultiUp();
	}

	@Override
	public void draw(Canvas canvas)
	{
		draw(canvas, false);
	}

	@Override
	public void draw(Canvas canvas, boolean end)
	{
		// A fresh Paint takes the mask and alpha changes, so this.paint stays as set by onDown and
		// onMove.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.set(this.paint);
		float tempFlow = PaintManager.alpha;
		// Only pressure modes SCREEN and BOTH scale the flow by the current pressure.
		float p = Pressure.mode != Pressure.SCREEN && Pressure.mode != Pressure.BOTH ? 1 : Pressure.pressure;
		// With PaintManager.alpha 200 and pressure 0.5 in a pressure-flow mode, tempFlow becomes
		// 100.
		tempFlow *= p;
		if (blend)
		{
			// Blur radius is half the size below 20, otherwise 10, and at least 1: size 6 gives 3,
			// size 1 gives 0 raised to 1.
			int blur = (int) (size < 20 ? size / 2f : 10);
			if (blur < 1)
				blur = 1;
			paint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
			// While blending, flow is capped by blendStrength before the general 255 cap.
			if (tempFlow > blendStrength)
				tempFlow = blendStrength;
		}
		if (tempFlow > 255)
			tempFlow = 255;
		paint.setAlpha((int) tempFlow);
		if (canvas != null)
			canvas.drawPath(path, paint);
		// Counted per frame so onMove and onUp can record how many draws happened between events.
		drawCount++;
	}

	@Override
	public Brush copy()
	{
		PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		p.set(this.paint);
		// The copy runs through init, so its paint alpha is half of this brush's current paint
		// alpha.
		return new TaperedInk(p, taperMag, initialRatio);
	}

	@Override
	public void destroy()
	{
		drawCount = 0;
		pressures.clear();
		this.path.rewind();
		temp.rewind();
		this.points.clear();
		taperPoints.clear();
		attributes.reset();
		totalMag = 0;
		touches.clear();
		allPoints.clear();
		// -1 lies below any pressure, so the first onMove always replaces it.
		maxPressure = -1;
		paint.set(origPaint);
		// Paint alpha is reset to the global flow, not to origPaint's alpha.
		paint.setAlpha(PaintManager.alpha);
	}

	@Override
	public Stroke getStroke()
	{
		// Attributes are refilled from this stroke's touches, then copied so the Stroke keeps its
		// own set.
		attributes.touches.clear();
		for(TouchEvent t : touches){
			attributes.touches.add(t);
		}
		Attributes a = attributes.copy();
		return new Stroke(copy(), a);
	}

	@Override
	public void drawCursor(Canvas canvas, int x, int y)
	{
		if (!pressures.isEmpty())
		{
			float p = pressures.get(pressures.size() - 1);
			// Radius is half the size times the latest pressure; nothing is drawn before a
			// pressure is recorded.
			canvas.drawCircle(x, y, size / 2f * p, cursor);
		}
	}

	private void newTaper()
	{
		// The start cap, loop and end cap read up to points.get(2), so at least four points are
		// needed.
		if (points.size() < 4)
			return;

		taperPoints.clear();
		curMag = 0;
		List<Point> lefts = new LinkedList<Point>();
		List<Point> rights = new LinkedList<Point>();

		Point p1 = points.get(0);
		Point p2 = points.get(1);
		Line line = new Line(p1, p2);

		float angle1 = line.getAngle();
		// Start cap: two points on either side of the first point, perpendicular to the first
		// segment, at half-width initialSize times the first pressure.
		float x1 = (float) (p1.x + initialSize * pressures.get(0) * Math.cos(angle1 + Math.PI / 2));
		float y1 = (float) (p1.y + initialSize * pressures.get(0) * Math.sin(angle1 + Math.PI / 2));
		float x2 = (float) (p1.x + initialSize * pressures.get(0) * Math.cos(angle1 - Math.PI / 2));
		float y2 = (float) (p1.y + initialSize * pressures.get(0) * Math.sin(angle1 - Math.PI / 2));

		lefts.add(new Point(x1, y1));
		rights.add(new Point(x2, y2));

		float length = line.getLength();
		// The cap points are pushed forward by half the first segment length to round off the tip.
		x1 = (float) (x1 + (length / 2f) * Math.cos(angle1));
		y1 = (float) (y1 + (length / 2f) * Math.sin(angle1));
		x2 = (float) (x2 + (length / 2f) * Math.cos(angle1));
		y2 = (float) (y2 + (length / 2f) * Math.sin(angle1));

		lefts.add(new Point(x1, y1));
		rights.add(new Point(x2, y2));

		// taper, using only a multiple of three points after the first four
		int s = (points.size() - 4) / 3 * 3 + 4;
		for (int i = 0; i < s; i++)
		{

			p1 = points.get(i);
			// The loop stops when a third point is missing, so it runs s - 2 times.
			if (i + 1 >= s)
			{
				break;
			}
			p2 = points.get(i + 1);
			if (i + 2 >= s)
			{
				break;
			}
			Point p3 = points.get(i + 2);

			line.init(p1, p2);
			curMag += line.getLength();
			float mag;
			// totalMag / 2 is integer division; before that midpoint the width grows with distance
			// from the start, after it with distance left to the end, so both ends taper.
			if (curMag < totalMag / 2)
			{
				mag = initialSize * pressures.get(0) + interp
						.interpolate(
								size * pressures.get(i) - pressures.get(0) * initialSize,
								curMag,
								taperMag * 10);
			} else
			{
				mag = initialSize * pressures.get(0) + interp
						.interpolate(
								size * pressures.get(i) - pressures.get(0) * initialSize,
								totalMag - curMag,
								taperMag * 10);
			}

			// The offset direction at p2 comes from the chord p1 to p3, which smooths the side
			// angle across sharp turns.
			line.init(p1, p3);
			angle1 = line.getAngle();
			x1 = (float) (p2.x + mag * Math.cos(angle1 + Math.PI / 2));
			y1 = (float) (p2.y + mag * Math.sin(angle1 + Math.PI / 2));
			x2 = (float) (p2.x + mag * Math.cos(angle1 - Math.PI / 2));
			y2 = (float) (p2.y + mag * Math.sin(angle1 - Math.PI / 2));

			lefts.add(new Point(x1, y1));
			// Right-side points go to the front so the right side runs from the end back toward
			// the start and the two lists join into one loop.
			rights.add(0, new Point(x2, y2));
		}

		// End cap: the same narrow width at the last used point, perpendicular to the last segment
		// and pushed forward by half its length.
		p1 = points.get(s - 2);
		p2 = points.get(s - 1);
		line.init(p1, p2);
		angle1 = line.getAngle();
		x1 = (float) (p2.x + initialSize * pressures.get(0) * Math.cos(angle1 + Math.PI / 2));
		y1 = (float) (p2.y + initialSize * pressures.get(0) * Math.sin(angle1 + Math.PI / 2));
		x2 = (float) (p2.x + initialSize * pressures.get(0) * Math.cos(angle1 - Math.PI / 2));
		y2 = (float) (p2.y + initialSize * pressures.get(0) * Math.sin(angle1 - Math.PI / 2));

		lefts.add(new Point(x1, y1));
		rights.add(0, new Point(x2, y2));

		length = line.getLength();
		x1 = (float) (x1 + (length / 2f) * Math.cos(angle1));
		y1 = (float) (y1 + (length / 2f) * Math.sin(angle1));
		x2 = (float) (x2 + (length / 2f) * Math.cos(angle1));
		y2 = (float) (y2 + (length / 2f) * Math.sin(angle1));

		lefts.add(new Point(x1, y1));
		rights.add(0, new Point(x2, y2));

		for (Point p : lefts)
		{
			taperPoints.add(p);
		}
		for (Point p : rights)
		{
			taperPoints.add(p);
		}
	}

	private void newSmooth(List<Point> points, PathTracer path)
	{
		// Curves are built in a local path and copied out only at the end, so on early return the
		// caller's path is left as it was.
		PathTracer temp = new PathTracer();
		int size = points.size();

		if (size < 8)
		{
			return;
		}

		Point p1, p2, p3, n;
		Line line;

		// half splits the outline into the left list and the right list that newTaper
		// concatenated.
		int half = size / 2;

		Point o = points.get(1);
		temp.moveTo(o.x, o.y);

		// Each step of three uses points i and i+1 as controls and ends at the midpoint of i+1 and
		// i+3, or at i+2 when i+3 is past the half.
		for (int i = 2; i < half; i += 3)
		{

			if (i + 3 < half)
			{
				p1 = points.get(i);
				p2 = points.get(i + 1);
				p3 = points.get(i + 3);
				line = new Line(p2, p3);
				n = line.getCenter();
				temp.cubicTo(p1.x, p1.y, p2.x, p2.y, n.x, n.y);
			} else if (i + 2 < half)
			{
				p1 = points.get(i);
				p2 = points.get(i + 1);
				p3 = points.get(i + 2);
				temp.cubicTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
			}
		}

		// Bridge curve joining the last left point to the first right points.
		p1 = points.get(half - 1);
		p2 = points.get(half);
		p3 = points.get(half + 1);
		temp.cubicTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);

		// Example with 12 points: half is 6, the first loop ends at the midpoint of 3 and 5, the
		// bridge uses 5, 6, 7, this loop ends at the midpoint of 8 and 10, and the closing curve
		// runs through 11 and 0 back to 1.
		for (int i = half + 1; i < size - 1; i += 3)
		{

			if (i + 3 < size)
			{
				p1 = points.get(i);
				p2 = points.get(i + 1);
				p3 = points.get(i + 3);
				line = new Line(p2, p3);
				n = line.getCenter();
				temp.cubicTo(p1.x, p1.y, p2.x, p2.y, n.x, n.y);
			} else if (i + 2 < size - 1)
			{
				p1 = points.get(i);
				p2 = points.get(i + 1);
				p3 = points.get(i + 2);
				temp.cubicTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
			}
		}

		p1 = points.get(size - 1);
		p2 = points.get(0);
		// Closes the outline through the last point and point 0 back to point 1, where it began.
		temp.cubicTo(p1.x, p1.y, p2.x, p2.y, o.x, o.y);
		temp.close();
		path.set(temp);
	}

	@Override
	public void setupDialog(final View view, final CustomStrokeView strokeView)
	{
		PreferenceManager.getDefaultSharedPreferences(view.getContext());
		final TextView taperValue;

		final TableRow.LayoutParams wrapFill = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		wrapFill.span = 2;

		final TableLayout tb = (TableLayout) view.findViewById(R.id.brush_attributes_table);

		int row = 0;

		TableRow tr;
		tr = new TableRow(view.getContext());
		TextView taperText = new TextView(view.getContext());
		taperText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		taperText.setText(Strings.get(R.string.taper_length));
		tr.addView(taperText);
		taperValue = new TextView(view.getContext());
		taperValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		taperValue.setText("" + 0);
		taperValue.setGravity(Gravity.RIGHT);
		tr.addView(taperValue);
		tb.addView(tr, row);
		row++;
		tr = new TableRow(view.getContext());
		SeekBar taperAmountSeek = new SeekBar(view.getContext());
		taperAmountSeek.setBackgroundResource(R.drawable.slider);
		taperAmountSeek.setProgressDrawable(Main.res.getDrawable(R.drawable.indent));
		taperAmountSeek.setThumb(Main.res.getDrawable(R.drawable.knob));
		// Progress 0 to 99 maps to taper lengths 1 to 100 in onProgressChanged.
		taperAmountSeek.setMax(100 - 1);
		taperAmountSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// On release the brush is registered again and the managers are rebuilt, so the
				// new taper length reaches the stroke view.
				BrushManager.brush = TaperedInk.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				strokeView.setBrush(TaperedInk.this);
			}

			@Override
			public void onProgressChanged(
					SeekBar seekBar,
					int progress,
					boolean fromUser)
			{
				taperMag = progress + 1;
				taperValue.setText("" + (int) taperMag);
			}
		});
		// Set after the listener is attached, so a changed value reaches taperMag and the label
		// through onProgressChanged.
		taperAmountSeek.setProgress((int) (taperMag - 1));
		tr.addView(taperAmountSeek, wrapFill);
		tb.addView(tr, row);
		row++;
	}

	@Override
	public void save(SharedPreferences preferences)
	{
		SharedPreferences.Editor e = preferences.edit();
		// Each key ends in the preset number, so every preset keeps its own values.
		e.putFloat(
				"PREF_BRUSH_SIZE_TAPERED_INK_PRESET_" + preset,
				PaintManager.width);
		// The OPACITY key holds PaintManager.flow and the FLOW key holds PaintManager.alpha, the
		// same pairing load reads back.
		e.putFloat(
				"PREF_BRUSH_OPACITY_TAPERED_INK_PRESET_" + preset,
				PaintManager.flow);
		e.putInt(
				"PREF_BRUSH_FLOW_TAPERED_INK_PRESET_" + preset,
				PaintManager.alpha);
		e.putInt(
				"PREF_BRUSH_BLEND_STRENGTH_TAPERED_INK_PRESET_" + preset,
				blendStrength);
		e.putInt(
				"PREF_BRUSH_BLEND_SMUDGE_TAPERED_INK_PRESET_" + preset,
				smudgeStrength);
		e.putBoolean(
				"PREF_BRUSH_BLEND_MIX_IN_TAPERED_INK_PRESET_" + preset,
				mixOn);
		e.putFloat(
				"PREF_BRUSH_BLEND_MIX_AMOUNT_TAPERED_INK_PRESET_" + preset,
				mixDecay);
		e.putBoolean(
				"PREF_BRUSH_BLEND_FADE_OUT_TAPERED_INK_PRESET_" + preset,
				fadeOut);
		e.putFloat(
				"PREF_BRUSH_BLEND_FADE_RATE_TAPERED_INK_PRESET_" + preset,
				alphaDecay);
		e.putInt(
				"PREF_BRUSH_PRESSURE_EFFECTS_TAPERED_INK_PRESET_" + preset,
				Pressure.mode);
		e.putFloat(
				PREF_INK_TAPER_LENGTH + "_PRESET_" + preset,
				taperMag);
		e.putFloat(
				PREF_INK_INITIAL_TAPER + "_PRESET_" + preset,
				initialRatio);
		// commit writes synchronously before returning.
		e.commit();
	}

	@Override
	public void load(SharedPreferences preferences)
	{
		// Missing keys fall back to the DEFAULT constants declared at the top of the class.
		PaintManager.width = preferences
				.getFloat(
						"PREF_BRUSH_SIZE_TAPERED_INK_PRESET_" + preset,
						DEFAULT_SIZE);
		PaintManager.flow = preferences
				.getFloat(
						"PREF_BRUSH_OPACITY_TAPERED_INK_PRESET_" + preset,
						DEFAULT_OPACITY);
		PaintManager.alpha = preferences
				.getInt(
						"PREF_BRUSH_FLOW_TAPERED_INK_PRESET_" + preset,
						DEFAULT_FLOW);
		blendStrength = preferences
				.getInt(
						"PREF_BRUSH_BLEND_STRENGTH_TAPERED_INK_PRESET_" + preset,
						DEFAULT_BLEND_STRENGTH);
		smudgeStrength = preferences
				.getInt(
						"PREF_BRUSH_BLEND_SMUDGE_TAPERED_INK_PRESET_" + preset,
						DEFAULT_BLEND_SMUDGE);
		mixOn = preferences
				.getBoolean(
						"PREF_BRUSH_BLEND_MIX_IN_TAPERED_INK_PRESET_" + preset,
						DEFAULT_BLEND_MIX_IN);
		mixDecay = preferences
				.getFloat(
						"PREF_BRUSH_BLEND_MIX_AMOUNT_TAPERED_INK_PRESET_" + preset,
						DEFAULT_BLEND_MIX_AMOUNT);
		fadeOut = preferences
				.getBoolean(
						"PREF_BRUSH_BLEND_FADE_OUT_TAPERED_INK_PRESET_" + preset,
						DEFAULT_BLEND_FADE_OUT);
		alphaDecay = preferences
				.getFloat(
						"PREF_BRUSH_BLEND_FADE_RATE_TAPERED_INK_PRESET_" + preset,
						DEFAULT_BLEND_FADE_RATE);
		Pressure.mode = preferences
				.getInt(
						"PREF_BRUSH_PRESSURE_EFFECTS_TAPERED_INK_PRESET_" + preset,
						DEFAULT_PRESSURE_EFFECTS);
		taperMag = preferences
				.getFloat(
						PREF_INK_TAPER_LENGTH + "_PRESET_" + preset,
						DEFAULT_TAPER_LENGTH);
		initialRatio = preferences
				.getFloat(
						PREF_INK_INITIAL_TAPER + "_PRESET_" + preset,
						DEFAULT_INITIAL_TAPER);

		// The shared paint is rebuilt from the loaded values, then init derives size and
		// initialSize from its stroke width.
		PaintManager.create();
		origPaint.set(PaintManager.paint);
		paint.set(PaintManager.paint);
		init(origPaint, true, taperMag, initialRatio);
	}

	@Override
	public void resetToDefaultSettings(SharedPreferences preferences)
	{
		// Only the stored values change; the brush takes them up at its next load.
		SharedPreferences.Editor e = preferences.edit();
		e.putFloat(
				"PREF_BRUSH_SIZE_TAPERED_INK_PRESET_" + preset,
				DEFAULT_SIZE);
		e.putFloat(
				"PREF_BRUSH_OPACITY_TAPERED_INK_PRESET_" + preset,
				200);
		e.putInt(
				"PREF_BRUSH_FLOW_TAPERED_INK_PRESET_" + preset,
				255);
		e.putInt(
				"PREF_BRUSH_BLEND_STRENGTH_TAPERED_INK_PRESET_" + preset,
				DEFAULT_BLEND_STRENGTH);
		e.putInt(
				"PREF_BRUSH_BLEND_SMUDGE_TAPERED_INK_PRESET_" + preset,
				DEFAULT_BLEND_SMUDGE);
		e.putBoolean(
				"PREF_BRUSH_BLEND_MIX_IN_TAPERED_INK_PRESET_" + preset,
				DEFAULT_BLEND_MIX_IN);
		e.putFloat(
				"PREF_BRUSH_BLEND_MIX_AMOUNT_TAPERED_INK_PRESET_" + preset,
				DEFAULT_BLEND_MIX_AMOUNT);
		e.putBoolean(
				"PREF_BRUSH_BLEND_FADE_OUT_TAPERED_INK_PRESET_" + preset,
				DEFAULT_BLEND_FADE_OUT);
		e.putFloat(
				"PREF_BRUSH_BLEND_FADE_RATE_TAPERED_INK_PRESET_" + preset,
				DEFAULT_BLEND_FADE_RATE);
		e.putInt(
				"PREF_BRUSH_PRESSURE_EFFECTS_TAPERED_INK_PRESET_" + preset,
				DEFAULT_PRESSURE_EFFECTS);
		e.putFloat(
				PREF_INK_TAPER_LENGTH + "_PRESET_" + preset,
				DEFAULT_TAPER_LENGTH);
		e.putFloat(
				PREF_INK_INITIAL_TAPER + "_PRESET_" + preset,
				DEFAULT_INITIAL_TAPER);
		e.commit();
	}
}
