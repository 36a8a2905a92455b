/*
 * Draws a tapered marker stroke as a filled outline: onDown starts a stroke, and onMove appends
 * each touch point with its pointer sample, then rebuilds the whole outline through constructPath
 * and newTaper, smoothing it with cubic curves in newSmooth when smooth is set. The outline starts
 * at an initial width, widens over the taper distance, and narrows again toward the end. onUp
 * draws the final path and returns a copy of it with a width; draw renders live previews through
 * the Camera matrix. setupDialog, save and load expose and store the taper length and initial
 * ratio for each preset.
 */
package com.drabelio.sketch.brushes.vector;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.dalvetec.painterfull.Main;
import com.dalvetec.painterfull.R;
import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.custom.anim.interpolators.LinearInterpolator;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.Camera;
import com.drabelio.sketch.CustomStrokeView;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Pointer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Strings;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.StrokeResult;
import com.drabelio.sketch.TouchEvent;
import com.drabelio.sketch.brushes.Symmetry;
import com.drabelio.sketch.brushes.master.Brush;

import custom.utils.Line;
import custom.utils.Point;

import java.util.LinkedList;
import java.util.List;

public class Marker extends Brush {

	public static final String PREF_KEY = "MARKER";
	public static final float DEFAULT_SIZE = 10.0f;
	public static final int DEFAULT_OPACITY = 255;
	public static final String PREF_MARKER_TAPER_LENGTH = "PREF_MARKER_TAPER_LENGTH";
	public static final String PREF_MARKER_INITIAL_TAPER = "PREF_MARKER_INITIAL_TAPER";
	public static final float DEFAULT_INITIAL_TAPER = 0.2f;
	public static final float DEFAULT_TAPER_LENGTH = 20.0f;

	/**
	 * curMag is the length walked so far while newTaper builds the outline; totalMag is the whole
	 * polyline length summed in onMove. Comparing them decides which end a point's taper is
	 * measured from.
	 */
	int curMag, totalMag;
	float prevTaperMag;
	float taperMag;

	/**
	 * Holds one pointer sample for each entry of points, appended in the same calls, so index i of
	 * both lists refers to the same touch.
	 */
	List<Pointer> pointers = new LinkedList<Pointer>();

	/**
	 * initialSize is the start radius, size times initialRatio; e.g. size 5 and ratio 0.2 give 1.
	 */
	float initialSize, initialRatio;

	/**
	 * Outline vertices from newTaper: the left edge forward followed by the right edge backward,
	 * so walking the list goes once around the stroke.
	 */
	List<Point> taperPoints = new LinkedList<Point>();
	PathTracer temp = new PathTracer();
	Interpolator interp = new LinearInterpolator();
	List<TouchEvent> touches = new LinkedList<TouchEvent>();

	/**
	 * Floor for the tilt factor; while it is 1.0 the factor never drops below 1 and pressure is
	 * always read from the pointer.
	 */
	float calligraphy = 1.0f;
	PaintTracer origPaint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);

	public Marker() {
	}

	public Marker(PaintTracer paint, boolean smooth, float taperMag, float initialRatio) {
		type = BrushManager.MARKER;
		init(paint, smooth, taperMag, initialRatio);
	}

	private void init(PaintTracer paint, boolean smooth, float taperMag, float initialRatio) {
		this.smooth = smooth;
		// size is a radius, half the paint width; a zero width falls back to 1 so the outline
		// keeps some width.
		this.size = paint.getStrokeWidth() / 2;
		if (this.size == 0)
			this.size = 1;
		// The taper length is cut to a whole number and kept at least 1; e.g. 20.7 becomes 20 and
		// 0.4 becomes 1.
		this.taperMag = (int) taperMag;
		if (this.taperMag == 0)
			this.taperMag = 1;
		// origPaint keeps the passed object itself rather than a copy; onDown copies it into
		// paint, which is how the FILL style set below reaches the drawn strokes.
		origPaint = paint;
		this.paint.set(paint);
		this.initialRatio = initialRatio;
		this.initialSize = this.size * this.initialRatio;
		paint.setStyle(Paint.Style.FILL);
		cursor.setStyle(Paint.Style.STROKE);
		cursor.setColor(Color.DKGRAY);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(2);
	}

	public void onDown(int x, int y) {
		// Clears the previous stroke's data before starting; totalMag must also restart at 0
		// because newTaper splits the taper at half of it.
		destroy();
		totalMag = 0;
		prevX = x;
		prevY = y;
		paint.set(origPaint);
		// The first pointer sample pairs with the first point, keeping pointers aligned with
		// points.
		pointers.add(Pressure.prevPointer);
		path.moveTo(prevX, prevY);
		temp.moveTo(prevX, prevY);
		points.add(new Point(x, y));
		attributes.paint.set(paint);
		paint.applyShadowLayer();
		touches.add(new TouchEvent(x, y, Pressure.pressure, 0));
	}

	public void onMove(int x, int y) {
		Line line = new Line(prevX, prevY, x, y);
		// Running polyline length; newTaper compares its own walked length against half of this.
		totalMag += line.getLength();
		points.add(new Point(x, y));
		pointers.add(Pressure.prevPointer);
		// The whole outline is rebuilt from all points on every move, so the work grows with
		// stroke length.
		constructPath();
		prevX = x;
		prevY = y;
	}

	public StrokeResult onUp(Canvas canvas) {
		attributes.blendAttributes.remember();
		touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, 0));
		// maxPressure of -1 means no pressure was recorded; pressure mode SCREEN also forces a width
		// factor of 1.
		if (maxPressure == -1)
			maxPressure = 1;
		if(Pressure.mode == Pressure.SCREEN)
			maxPressure = 1;
		paint.getStrokeWidth();
		// The final draw uses the stored coordinates untransformed and full alpha.
		draw(canvas, true);
		Stroke stroke = null;
		if (!path.isEmpty()) {
			paint.clearShadowLayer();
			stroke = getStroke();
		}
		StrokeResult result;
		// An empty path yields an empty StrokeResult; otherwise the caller gets its own copy of
		// the path, since destroy then clears the brush's.
		if (stroke == null) {
			destroy();
			result = new StrokeResult();
		} else {
			PathTracer temp = new PathTracer();
			temp.set(path);
			// Reported width covers the full stroke diameter, scaled by peak pressure except in
			// pressure mode SCREEN.
			result = new StrokeResult(temp, PaintManager.width * 2 * (Pressure.mode != Pressure.SCREEN ? maxPressure : 1));
			destroy();
		}
		return result;
	}

	public void draw(Canvas canvas) {
		draw(canvas, false);
	}

	public void draw(Canvas canvas, boolean end) {
		PathTracer p = path;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.set(this.paint);
		// Previews are drawn from a copy moved by the Camera matrix; the final or a forced draw
		// uses the stored coordinates as they are.
		if (!(end || force)) {
			PathTracer temp = new PathTracer();
			temp.set(path);
			Matrix matrix = Camera.getMatrix();
			temp.transform(matrix);
			p = temp;
		}

		paint.setColor(PaintManager.color);
		paint.setAlpha(end ? 255 : PaintManager.alpha);
		canvas.drawPath(p, paint);
	}

	public Brush copy() {
		PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		p.set(this.paint);
		return new Marker(p, smooth, taperMag, initialRatio);
	}

	public void drawCursor(Canvas canvas, int x, int y) {
		// No cursor appears until a pointer has been recorded; the circle radius is size scaled by
		// the latest pressure.
		if (!pointers.isEmpty()) {
			float pressure = pointers.get(pointers.size() - 1).pressure;
			canvas.drawCircle(x, y, size * pressure, cursor);
		}
	}

	public void destroy() {
		super.destroy();
		pointers.clear();
	}

	/**
	 * Holds the brush, points and taperPoints locks, in that order, while the outline is rebuilt
	 * and copied into path.
	 */
	public synchronized void constructPath() {
		synchronized (points) {
			synchronized (taperPoints) {
				newTaper();
				List<Point> taperPts = new LinkedList<Point>();
				for (Point p : taperPoints)
					taperPts.add(p);
				List<Point> pts = new LinkedList<Point>();
				for (Point p : points)
					pts.add(p);
				// While taperPoints is empty the path keeps only the moveTo from onDown.
				if (!taperPts.isEmpty()) {
					temp.rewind();
					// Without smoothing the outline is a closed polygon through every vertex.
					if (!smooth) {
						Point prev = taperPts.get(0);
						temp.moveTo(prev.x, prev.y);
						for (int i = 1; i < taperPts.size(); i++) {
							Point p = taperPts.get(i);
							temp.lineTo(p.x, p.y);
						}
						temp.close();
					} else {
						newSmooth(taperPts, temp);
					}
					if (pts.size() > 1) {
						Point p = pts.get(1);
						Point p2 = pts.get(0);
						Line l = new Line(p, p2);
						int i = pts.size();
						Point l3 = pts.get(i - 2);
						Point l2 = pts.get(i - 1);
						l.init(l3, l2);
					}
					path.set(temp);
				}
			}
		}
	}

	// Builds the stroke outline: the left edge runs forward, the right edge is prepended so it runs back.
	private void newTaper() {
		// Four points is the minimum: the walk below needs three consecutive points and the end
		// cap needs a final segment.
		if (points.size() >= 4) {
			float initialSize = this.initialSize;
			float taperMag = this.taperMag;
			// With pressure input the stroke starts at zero width and tapers over a quarter of the
			// distance.
			if (Pressure.on) {
				initialSize = 0;
				taperMag = taperMag / 4;
			}

			taperPoints.clear();
			curMag = 0;
			float mag, angle, radius, ratio, cx, cy, cx2, cy2;
			float x, y, x1, y1, x2, y2;
			Point p1, p2, p3;

			List<Point> leftPts = new LinkedList<Point>();
			List<Point> rightPts = new LinkedList<Point>();

			Line l;

			p1 = points.get(0);
			p2 = points.get(1);
			l = new Line(p1, p2);
			angle = l.getAngle();

			Pointer pn1 = pointers.get(0);
			if (pn1 == null)
				pn1 = new Pointer(0);
			radius = initialSize;
			float normal = angle;
			// Folds the direction into 0..π so that, for tilt 1, the tilt factor normal/π lies in
			// 0..1; e.g. an angle of 3π/2 folds to π/2 and gives 0.5.
			if (normal > Math.PI) {
				normal = (float) (Math.PI * 2 - normal);
			}
			float ntilt = (float) Math.abs(normal / Math.PI);
			ntilt *= pn1.tilt;
			if (ntilt < calligraphy) {
				ntilt = calligraphy;
			}
			float pressure = pn1.pressure;
			if (calligraphy < 1.0f) {
				pressure = 1;
			}

			radius *= ntilt;
			radius *= pressure;
			// Start cap: the two edge points sit radius away on each side of the first point,
			// perpendicular to the first segment.
			x = (float) (p1.x + 1 * radius * Math.cos(angle + Math.PI / 2));
			y = (float) (p1.y + 1 * radius * Math.sin(angle + Math.PI / 2));
			x2 = (float) (p1.x + 1 * radius * Math.cos(angle - Math.PI / 2));
			y2 = (float) (p1.y + 1 * radius * Math.sin(angle - Math.PI / 2));
			mag = l.getLength() / 2;
			// Both edges then advance half the first segment forward, giving a second vertex per
			// side.
			cx = (float) (x + mag * Math.cos(angle));
			cy = (float) (y + mag * Math.sin(angle));
			cx2 = (float) (x2 + mag * Math.cos(angle));
			cy2 = (float) (y2 + mag * Math.sin(angle));

			leftPts.add(new Point(x, y));
			rightPts.add(new Point(x2, y2));
			leftPts.add(new Point(cx, cy));
			rightPts.add(new Point(cx2, cy2));

			// Rounds the used point count down to 4 plus a multiple of 3; e.g. 9 points give
			// (5/3)*3+4 = 7, so the last two points are not used until more arrive.
			int edge = ((points.size() - 4) / 3 * 3) + 4;
			for (int i = 0; i < edge; i++) {
				Pointer pn2 = pointers.get(i);
				if (pn2 == null)
					pn2 = new Pointer(0);

				p1 = points.get(i);
				// These breaks stop the walk once the three-point window would reach edge, so it
				// runs edge-2 times, once for each point from index 1 to edge-2.
				if (i + 1 >= edge)
					break;
				p2 = points.get(i + 1);
				if (i + 2 >= edge)
					break;
				p3 = points.get(i + 2);

				l.init(p1, p2);
				mag = l.getLength();
				curMag += mag;
				// In the first half of the length the taper is driven by the distance from the
				// start; past it, by the distance left to the end, so both ends taper alike. The
				// interpolation span is 10 times taperMag, e.g. 200 for the default 20.
				if (curMag < totalMag / 2) {
					ratio = curMag;
					radius = initialSize
							+ interp.interpolate(size - initialSize, ratio, 10 * (taperMag));
				} else {
					ratio = totalMag - curMag;
					radius = initialSize
							+ interp.interpolate(size - initialSize, ratio, 10 * (taperMag));
				}
				// The tilt factor here still uses the angle from the previous point, since angle
				// is only updated below.
				normal = angle;
				if (normal > Math.PI) {
					normal = (float) (Math.PI * 2 - normal);
				}
				ntilt = (float) Math.abs(normal / Math.PI);
				ntilt *= pn2.tilt;
				if (ntilt < calligraphy) {
					ntilt = calligraphy;
				}
				pressure = pn2.pressure;
				if (calligraphy < 1.0f) {
					pressure = 1;
				}

				radius *= ntilt;
				radius *= pressure;

				// The edge direction at p2 comes from its neighbours p1 and p3, which evens out
				// the offset at corners.
				l.init(p1, p3);
				angle = l.getAngle();
				x1 = (float) (p2.x + radius * Math.cos(angle + Math.PI / 2));
				y1 = (float) (p2.y + radius * Math.sin(angle + Math.PI / 2));
				x2 = (float) (p2.x + radius * Math.cos(angle - Math.PI / 2));
				y2 = (float) (p2.y + radius * Math.sin(angle - Math.PI / 2));

				leftPts.add(new Point(x1, y1));
				// Right-edge points are inserted at the front, so the right edge ends up reversed.
				rightPts.add(0, new Point(x2, y2));
			}
			// End cap built from the last used segment, points edge-2 to edge-1.
			int i = edge - 2;
			p1 = points.get(i);
			p2 = points.get(i + 1);
			l.init(p1, p2);
			angle = l.getAngle();

			Pointer pn2 = pointers.get(i);
			if (pn2 == null)
				pn2 = new Pointer(0);

			pressure = pn2.pressure;
			if (calligraphy < 1.0f) {
				pressure = 1;
			}

			// The end radius is just the pressure, e.g. 1 at pressure 1, so the stroke closes in a
			// narrow tip.
			radius = pressure;
			x = (float) (p2.x + radius * Math.cos(angle + Math.PI / 2));
			y = (float) (p2.y + radius * Math.sin(angle + Math.PI / 2));
			x2 = (float) (p2.x + radius * Math.cos(angle - Math.PI / 2));
			y2 = (float) (p2.y + radius * Math.sin(angle - Math.PI / 2));
			// As at the start, both edges advance half the last segment, past the last point.
			mag = l.getLength() / 2;
			cx = (float) (x + mag * Math.cos(angle));
			cy = (float) (y + mag * Math.sin(angle));
			cx2 = (float) (x2 + mag * Math.cos(angle));
			cy2 = (float) (y2 + mag * Math.sin(angle));

			leftPts.add(new Point(x, y));
			rightPts.add(0, new Point(x2, y2));
			leftPts.add(new Point(cx, cy));
			rightPts.add(0, new Point(cx2, cy2));

			// Each side holds edge+2 points, so taperPoints gets 2*edge+4 entries, an even count
			// of at least 12.
			for (Point p : leftPts)
				taperPoints.add(p);
			for (Point p : rightPts)
				taperPoints.add(p);
		}
	}

	/**
	 * Expects the outline from newTaper: the first half of points is the left edge, the second the
	 * right. Below 8 points the path is left unchanged.
	 */
	private void newSmooth(List<Point> points, PathTracer path) {
		PathTracer temp = new PathTracer();
		int s = points.size();
		if (s >= 8) {
			// Example with 12 points, half 6: from points[1], one cubic uses controls 2 and 3 and
			// ends midway between 3 and 5; the join cubic uses 5 and 6 and ends at 7; one cubic
			// uses 7 and 8 and ends midway between 8 and 10; the closing cubic uses 11 and 0 and
			// ends at 1.
			int half = s / 2;
			Point p = points.get(1);
			temp.moveTo(p.x, p.y);
			int i = 2;
			for (; i < half; i += 3) {
				// Interior curves end midway between points i+1 and i+3; a shorter tail ends
				// exactly on point i+2.
				if (i + 3 < half) {
					Point p1 = points.get(i);
					Point p2 = points.get(i + 1);
					Point p3 = points.get(i + 3);
					Point p4 = new Line(p2, p3).getCenter();
					temp.cubicTo(p1.x, p1.y, p2.x, p2.y, p4.x, p4.y);
				} else if (i + 2 < half) {
					Point p1 = points.get(i);
					Point p2 = points.get(i + 1);
					Point p3 = points.get(i + 2);
					temp.cubicTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
				}
			}
			// This curve crosses from the left edge to the right one around the end cap.
			Point half1 = points.get(half - 1);
			Point half2 = points.get(half);
			Point half3 = points.get(half + 1);
			temp.cubicTo(half1.x, half1.y, half2.x, half2.y, half3.x, half3.y);

			i = half + 1;
			for (; i < s - 1; i += 3) {
				if (i + 3 < s) {
					Point p1 = points.get(i);
					Point p2 = points.get(i + 1);
					Point p3 = points.get(i + 3);
					Point p4 = new Line(p2, p3).getCenter();
					temp.cubicTo(p1.x, p1.y, p2.x, p2.y, p4.x, p4.y);
				} else if (i + 2 < s - 1) {
					Point p1 = points.get(i);
					Point p2 = points.get(i + 1);
					Point p3 = points.get(i + 2);
					temp.cubicTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
				}
			}
			// The closing curve runs through the start cap back to points[1], where the path
			// began.
			Point end = points.get(s - 1);
			Point pf = points.get(0);
			temp.cubicTo(end.x, end.y, pf.x, pf.y, p.x, p.y);
			temp.close();
			path.set(temp);
		}
	}

	public void setupDialog(View brushDialog, CustomStrokeView strokeView) {
		int index = 0;
		PreferenceManager.getDefaultSharedPreferences(brushDialog.getContext());

		// Each setting adds a label-and-value row, then a slider row spanning both columns.
		LayoutParams ll = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		ll.span = 2;

		TableLayout tb = (TableLayout) brushDialog.findViewById(R.id.brush_attributes_table);
		TableRow tr = new TableRow(brushDialog.getContext());
		{
			TextView t = new TextView(brushDialog.getContext());
			t.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6.0f);
			t.setText(Strings.get(R.string.taper_length));
			tr.addView(t);
		}
		final TextView taperValue = new TextView(brushDialog.getContext());
		{
			taperValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6.0f);
			taperValue.setText("0");
			taperValue.setGravity(Gravity.RIGHT);
			tr.addView(taperValue);
		}
		tb.addView(tr, index++);
		tr = new TableRow(brushDialog.getContext());
		{
			SeekBar taper = new SeekBar(brushDialog.getContext());
			taper.setBackgroundResource(R.drawable.slider);
			taper.setProgressDrawable(Main.res.getDrawable(R.drawable.indent));
			taper.setThumb(Main.res.getDrawable(R.drawable.knob));
			// Progress 0..99 maps to taperMag 1..100 below, keeping it above zero.
			taper.setMax(99);
			taper.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStopTrackingTouch(SeekBar seekBar) {
					// Releasing the slider makes this brush current and rebuilds the paint, brush
					// settings and symmetry so the new value is used.
					BrushManager.brush = Marker.this;
					PaintManager.create();
					BrushManager.savePrevBrushSettings(BrushManager.type);
					BrushManager.create();
					Symmetry.init();
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					taperMag = progress + 1;
					taperValue.setText((int) taperMag + "");
					strokeView.setBrush(Marker.this);
				}
			});
			taper.setProgress((int) (taperMag - 1.0f));
			tr.addView(taper, ll);
		}
		tb.addView(tr, index++);
		tr = new TableRow(brushDialog.getContext());
		{
			TextView t = new TextView(brushDialog.getContext());
			t.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6.0f);
			t.setText(Strings.get(R.string.initial_taper));
			tr.addView(t);
		}
		final TextView initialValue = new TextView(brushDialog.getContext());
		{
			initialValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6.0f);
			initialValue.setText("0");
			initialValue.setGravity(Gravity.RIGHT);
			tr.addView(initialValue);
		}
		tb.addView(tr, index++);
		tr = new TableRow(brushDialog.getContext());
		{
			SeekBar initial = new SeekBar(brushDialog.getContext());
			initial.setBackgroundResource(R.drawable.slider);
			initial.setProgressDrawable(Main.res.getDrawable(R.drawable.indent));
			initial.setThumb(Main.res.getDrawable(R.drawable.knob));
			initial.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStopTrackingTouch(SeekBar seekBar) {
					BrushManager.brush = Marker.this;
					PaintManager.create();
					BrushManager.savePrevBrushSettings(BrushManager.type);
					BrushManager.create();
					Symmetry.init();
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Progress is a percentage; e.g. 25 sets ratio 0.25 and, with size 8,
					// initialSize 2.
					initialRatio = ((float) (progress)) / 100.0f;
					initialSize = size * initialRatio;
					initialValue.setText((progress) + "");
					strokeView.setBrush(Marker.this);
				}
			});
			initial.setProgress((int) (initialRatio * 100.0f));
			initial.setMax(100);
			tr.addView(initial, ll);
		}
		tb.addView(tr, index++);

	}

	public void save(SharedPreferences prefs) {
		SharedPreferences.Editor edit = prefs.edit();
		// Each key joins the setting name, the brush key and the preset, so every preset keeps
		// separate values.
		edit.putFloat("PREF_BRUSH_SIZE" + "_" + PREF_KEY + "_PRESET_" + preset, PaintManager.width);
		edit.putInt("PREF_BRUSH_OPACITY" + "_" + PREF_KEY + "_PRESET_" + preset, PaintManager.alpha);
		edit.putFloat(PREF_MARKER_TAPER_LENGTH + "_PRESET_" + preset, taperMag);
		edit.putFloat(PREF_MARKER_INITIAL_TAPER + "_PRESET_" + preset, initialRatio);
		edit.commit();
	}

	public void load(SharedPreferences prefs) {
		// Width and opacity go into PaintManager's shared state, which PaintManager.create then
		// builds the paint from.
		PaintManager.width = prefs.getFloat("PREF_BRUSH_SIZE" + "_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_SIZE);
		PaintManager.alpha = prefs.getInt("PREF_BRUSH_OPACITY" + "_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_OPACITY);
		taperMag = prefs.getFloat(PREF_MARKER_TAPER_LENGTH + "_PRESET_" + preset, DEFAULT_TAPER_LENGTH);
		initialRatio = prefs.getFloat(PREF_MARKER_INITIAL_TAPER + "_PRESET_" + preset, DEFAULT_INITIAL_TAPER);
		PaintManager.create();
		origPaint.set(PaintManager.paint);
		paint.set(PaintManager.paint);
		// init recomputes size and initialSize from the new paint width, truncates taperMag and
		// always turns smoothing on.
		init(this.paint, true, taperMag, initialRatio);
	}

	@Override
	public void resetToDefaultSettings(SharedPreferences prefs) {
		super.resetToDefaultSettings(prefs);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putFloat("PREF_BRUSH_SIZE" + "_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_SIZE);
		edit.putInt("PREF_BRUSH_OPACITY" + "_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_OPACITY);
		edit.putFloat(PREF_MARKER_TAPER_LENGTH + "_PRESET_" + preset, DEFAULT_TAPER_LENGTH);
		edit.putFloat(PREF_MARKER_INITIAL_TAPER + "_PRESET_" + preset, DEFAULT_INITIAL_TAPER);
		edit.commit();
	}

}
