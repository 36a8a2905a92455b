/*
 * Draws a watercolor-like stroke as a filled, blurred outline that tapers to points at both ends,
 * built only from the most recent touch points. onDown resets state and records the start. onMove
 * filters points by distance, rebuilds the outline through newTaper and optionally newSmooth, and
 * replaces path, while each draw paints path onto the image layer. Each recorded touch becomes a
 * TouchEvent holding the number of draws since the previous one, so redraw can replay the stroke
 * and save/createFromString can persist it.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvetec.painterfull.R;
import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.custom.anim.interpolators.LinearInterpolator;
import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.BlendAttributes;
import com.drabelio.sketch.BrushDialog;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.Container;
import com.drabelio.sketch.ImageManager;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.TouchEvent;

import custom.utils.Line;
import custom.utils.Point;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class Watercolor extends Brush {

	/**
	 * Taper length setting; newTaper passes ten times this value to the interpolator.
	 */
	float taperMag;
	float prevTaperMag;
	/**
	 * Lengths summed as ints: totalMag covers the whole kept window, curMag runs up to the point
	 * being offset in newTaper.
	 */
	int totalMag, curMag;
	/**
	 * Outline vertices from newTaper: the left side in forward order, then the right side in
	 * reverse.
	 */
	List<Point> taperPoints = new LinkedList<Point>();
	PathTracer temp = new PathTracer();
	Interpolator interp = new LinearInterpolator();
	List<Float> pressures = new LinkedList<Float>();
	/**
	 * Events kept for replay and saving; each event's drawCount holds the draws made since the
	 * event before it.
	 */
	List<TouchEvent> touches = new LinkedList<TouchEvent>();
	int drawCount;
	/**
	 * Minimum distance in pixels between accepted move points.
	 */
	private static final double FILTER = 20;
	private int paths = 8;
	float initialRatio, initialSize;

	public Watercolor(PaintTracer paint, boolean smooth, float taperSize, float initialRatio) {
		super();
		type = BrushManager.WATER_COLOR;
		init(paint, smooth, taperSize, initialRatio);
	}

	private void init(PaintTracer paint, boolean smooth, float taperSize, float initialRatio) {
		this.smooth = smooth;
		// Half the stroke width is the offset on each side of the path, and a zero width falls
		// back to 1 so the outline keeps some width. Example: width 10 gives size 5.
		size = paint.getStrokeWidth() / 2.0F;
		if(size == 0){
			size = 1.0F;
		}
		this.taperMag = (int) taperSize;
		this.paint.set(paint);
		// Alpha is halved, so 200 becomes 100, and a blur mask softens the edge.
		this.paint.setAlpha((int) (paint.getAlpha() * 0.5F));
		this.paint.setBlurMask(8, 1);
		this.initialRatio = initialRatio;
		this.initialSize = size * initialRatio;
		this.paint.setStyle(Paint.Style.FILL);

		cursor.setColor(paint.getColor());
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(2);
		cursor.setAlpha(paint.getAlpha());
		cursor.setStyle(Paint.Style.STROKE);
	}

	@Override
	public void onDown(int x, int y) {
		// Clears anything left from an earlier stroke before the first point, pressure and event
		// are recorded; this first event carries drawCount 0.
		destroy();

		prevX = x;
		prevY = y;
		if (blend) {
			int color = getBlendColor(x, y, paint.getColor(),
					(int) (this.size * 2), paint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(color), Color.red(color),
					Color.green(color), Color.blue(color)));
		}

		pressures.add(Pressure.pressure);
		path.moveTo(prevX, prevY);
		temp.moveTo(prevX, prevY);
		points.add(new Point(x, y));

		// The attributes snapshot takes the paint before the shadow layer is applied.
		attributes.paint.set(paint);
		paint.applyShadowLayer();

		touches.add(new TouchEvent(x,y,Pressure.pressure, 0));
	}

	@Override
	public void onMove(int x, int y) {
		// check if OK with distance filter
		double dist = Math.sqrt(Math.pow((x - prevX), 2)
				+ Math.pow((y - prevY), 2));

		// Points closer than FILTER to the last accepted one change nothing, not even the recorded
		// events.
		if (dist < FILTER)
			return;

		points.add(new Point(x, y));
		pressures.add(Pressure.pressure);

		if (blend) {
			int color = getBlendColor(x, y, paint.getColor(),
					(int) (this.size * 2), paint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(color), Color.red(color),
					Color.green(color), Color.blue(color)));
		}

		// keep only the most recent points
		if(points.size() >= paths * 3){
			// With paths at 8, the list is cut back to 22 points whenever it reaches 24, so after
			// any move it holds at most 23 and the outline covers only the tail of the stroke.
			while(points.size() > paths * 3 - 2){
				points.remove(0);
			}
		}
		// totalMag is the summed segment length of the kept window, which newTaper uses to find
		// where the taper turns around; the int sum drops fractions.
		totalMag = 0;
		Line line = new Line(prevX, prevY, x, y);
		for (int i = 0; i < points.size() - 1; i++) {
			line.init(points.get(i), points.get(i + 1));
			totalMag += line.getLength();
		}

		newTaper();

		// newTaper leaves taperPoints empty until four points exist, so path is replaced only once
		// an outline is available.
		if(!taperPoints.isEmpty()) {
			temp.rewind();
			// Without smoothing, the outline is a closed polygon through every vertex.
			if (!smooth) {
				Point p = taperPoints.get(0);
				temp.moveTo(p.x, p.y);
				for (int i = 1; i < taperPoints.size(); i++) {
					p = taperPoints.get(i);
					temp.lineTo(p.x, p.y);
				}
				temp.close();
			} else {
				newSmooth(taperPoints, temp);
			}
			if(points.size() > 1) {
				Point fp = points.get(1);
				Point lp = points.get(0);
				Line l = new Line(fp, lp);
				fp = points.get(points.size() - 2);
				lp = points.get(points.size() - 1);
				l.init(fp, lp);
			}
			
			path.set(temp);
		}
		
		prevX = x;
		prevY = y;
		// The event records how many draws happened since the previous event, and then the counter
		// restarts.
		touches.add(new TouchEvent(x,y,Pressure.pressure, drawCount));
		drawCount = 0;
	}

	@Override
	public Stroke onUp() {
		attributes.blendAttributes.remember();
		touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, drawCount));
		draw(LayersManager.imageCanvas);
		Stroke stroke = null;
		if(!touches.isEmpty()) {
			// The shadow layer is removed before getStroke copies this brush's paint.
			paint.clearShadowLayer();
			stroke = getStroke();
		} 
		destroy();
		return stroke;
		

	}

	@Override
	public void onMultiDown(int x1, int y1, int x2, int y2) {
		// A second finger cancels the stroke in progress; only the brush whose index is 0 passes
		// multi-touch on to Hand.
		destroy();
		if(index == 0) {
			Hand.onMultiDown(x1, y1, x2, y2);
		}
	}

	@Override
	public void onMultiMove(int x1, int y1, int x2, int y2) {
		if(index == 0) {
			Hand.onMultiMove(x1, y1, x2, y2);
		}
	}

	@Override
	public void onMultiUp() {
		if(index == 0) {
			Hand.onMultiUp();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Paints onto LayersManager.imageCanvas rather than the canvas argument; the counter feeds
		// the drawCount of the next recorded event.
		LayersManager.imageCanvas.drawPath(path, paint);
		this.drawCount++;
	}

	@Override
	public Brush copy() {
		PaintTracer paint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		paint.set(super.paint);
		
		return new Watercolor(paint, smooth, taperMag, initialRatio);
	}

	@Override
	public void destroy() {
		this.drawCount = 0;
		pressures.clear();
		path.rewind();
		temp.rewind();
		points.clear();
		taperPoints.clear();
		attributes.reset();
		totalMag = 0;
		touches.clear();
	}

	@Override
	public void redraw(Canvas canvas, Attributes attributes) {
		// The current blend state and image are saved first and restored at the end, so replay
		// leaves the live settings as they were.
		BlendAttributes blend = new BlendAttributes();
		blend.remember();
		attributes.blendAttributes.set();
		String prevImage = ImageManager.image;
		ImageManager.image = attributes.image;
		paint.set(attributes.paint);
		// The stored touches must hold at least two events: the first is replayed as down, the
		// middle ones as moves and the last as up, each after the draws recorded with it.
		TouchEvent touch = attributes.touches.get(0);
		Pressure.pressure = touch.pressure;
		onDown((int) touch.x1, (int)touch.y1);

		// Draws made after an event are stored on the event that follows it, hence index 1 here
		// and i + 1 in the loop below. Example: events [down, move with drawCount 3, up with
		// drawCount 2] replay as down, 3 draws, move, 2 draws, up.
		for (int i = 0; i < attributes.touches.get(1).drawCount; i++) {
			draw(canvas);
		}

		for (int i = 1; i < attributes.touches.size() - 1; i++) {
			TouchEvent event = attributes.touches.get(i);
			Pressure.pressure = event.pressure;
			onMove((int) event.x1, (int) event.y1);
			for (int j = 0; j < attributes.touches.get(i + 1).drawCount; j++) {
				draw(canvas);
			}
		}
		
		TouchEvent last = attributes.touches.get(attributes.touches.size() - 1);
		Pressure.pressure = last.pressure;
		// onUp draws one last time and builds a stroke, which this replay does not use.
		onUp();
		destroy();
		ImageManager.image = prevImage;
		blend.set();
	}

	@Override
	public Stroke getStroke() {
		// Touches are placed in the attributes before those are copied, so the returned stroke
		// carries the events that redraw and save read.
		attributes.touches.clear();
		for (TouchEvent touch: touches) {
			attributes.touches.add(touch);
		}
		Attributes attributes = this.attributes.copy();
		return new Stroke(copy(), attributes);
	}

	@Override
	public void drawCursor(Canvas canvas, int x, int y) {
		// A 10-pixel cross plus a circle 2 pixels inside the brush radius.
		canvas.drawLine(x - 5, y, x + 5, y, cursor);
		canvas.drawLine(x, y - 5, x, y + 5, cursor);
		canvas.drawCircle(x, y, size - 2, cursor);
	}

	// Builds the outline of a polygon around the recent points, tapering at both ends
	private void newTaper() {
		// Needs four points: the first and last become the pointed tips, and at least two inner
		// points get width.
		if (points.size() >= 4) {
			taperPoints.clear();
			curMag = 0;
			List<Point> leftSide = new LinkedList<Point>();
			List<Point> rightSide = new LinkedList<Point>();
			Point first = points.get(0);
			Point second = points.get(1);
			Line line = new Line(first, second);
			line.getAngle();
			float ax = first.x;
			float ay = first.y;
			float bx = first.x;
			float by = first.y;
			leftSide.add(new Point(ax, ay));
			rightSide.add(new Point(bx, by));
			// Rounds the count down to 4 plus a multiple of 3; trailing points beyond s wait for a
			// later move. Example: 22 points give s = 22, 11 give 10, and 5 give 4.
			int s = (points.size() - 4) / 3 * 3 + 4;
			// The loop offsets each inner point cur, from points[1] to points[s-2]; the breaks end
			// it once next would reach s.
			for (int i = 0; i < s; i++) {
				Point prev = points.get(i);
				if (i + 1 >= s)
					break;
				Point cur = points.get(i + 1);
				if (i + 2 >= s)
					break;
				Point next = points.get(i + 2);
				line.init(prev, cur);
				curMag += line.getLength();
				float width;
				// Width grows with distance from the nearer end of the window, measured as curMag
				// or totalMag - curMag, so both ends narrow. It is interpolated from size, with
				// ten times taperMag as the third argument.
				if (curMag < totalMag / 2) {
					width = interp.interpolate(size, curMag, taperMag * 10.0F);
				} else {
					width = interp.interpolate(size, totalMag - curMag, taperMag * 10.0F);
				}
				// The direction from prev to next gives the local heading at cur. Offsets of plus
				// and minus a right angle from it place the left and right vertices width away
				// from cur.
				line.init(prev, next);
				float angle = line.getAngle();
				ax = (float) (cur.x + width * Math.cos(angle + Math.PI / 2));
				ay = (float) (cur.y + width * Math.sin(angle + Math.PI / 2));
				bx = (float) (cur.x + width * Math.cos(angle - Math.PI / 2));
				by = (float) (cur.y + width * Math.sin(angle - Math.PI / 2));
				leftSide.add(new Point(ax, ay));
				// Right-side vertices are prepended, so once they are appended after the left side
				// the outline runs forward on one side and back on the other. Example: s = 4 gives
				// 4 left and 4 right vertices, 8 in all.
				rightSide.add(0, new Point(bx, by));
			}
			// The last point used, points[s-1], closes the far tip at zero width.
			int last = s - 2;
			Point prev = points.get(last);
			Point cur = points.get(last + 1);
			line.init(prev, cur);
			line.getAngle();
			ax = cur.x;
			ay = cur.y;
			bx = cur.x;
			by = cur.y;
			leftSide.add(new Point(ax, ay));
			rightSide.add(0, new Point(bx, by));
			for (Point p : leftSide) {
				taperPoints.add(p);
			}
			for (Point p : rightSide) {
				taperPoints.add(p);
			}
		}
	}

	/**
	 * Turns the taper outline into curves by walking each half, left then right, in steps of three
	 * vertices. Outlines with fewer than 8 vertices leave path untouched. The local size and path
	 * shadow the fields.
	 */
	private void newSmooth(List<Point> points, PathTracer path) {

		PathTracer temp = new PathTracer();
		int size = points.size();
		if (size >= 8) {
			int halfway = size / 2;
			Point p = points.get(0);
			temp.moveTo(p.x, p.y);
			for (int i = 1; i < halfway; i += 3) {
				// Ending each cubic at the midpoint of vertices i+1 and i+3 makes it
				// tangent-continuous with the next cubic, whose first control point is i+3.
				// Example: halfway 4 gives a single cubic through vertices 1, 2 and 3 by the else
				// branch.
				if (i + 3 < halfway) {
					Point p1 = points.get(i);
					Point p2 = points.get(i + 1);
					Line l = new Line(p2, points.get(i + 3));
					Point p3 = l.getCenter();
					temp.cubicTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
				} else if (i + 2 < halfway) {
					Point p1 = points.get(i);
					Point p2 = points.get(i + 1);
					Point p3 = points.get(i + 2);
					temp.cubicTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
				}
			}

			// The two halves meet with a straight line at the far tip.
			p = points.get(halfway);
			temp.lineTo(p.x, p.y);

			for (int i = halfway + 1; i < size; i += 3) {
				if (i + 3 < size) {
					Point p1 = points.get(i);
					Point p2 = points.get(i + 1);
					Line l = new Line(p2, points.get(i + 3));
					Point p3 = l.getCenter();
					temp.cubicTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
				} else if (i + 2 < size) {
					Point p1 = points.get(i);
					Point p2 = points.get(i + 1);
					Point p3 = points.get(i + 2);
					temp.cubicTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
				}
			}
			// A straight line back to vertex 0 closes the outline at the starting tip.
			Point start = points.get(0);
			temp.lineTo(start.x, start.y);
			temp.close();
			path.set(temp);
		}

	}

	@Override
	public String toString() {
		return "7";
	}

	@Override
	public void setupDialog(final BrushDialog brushDialog) {
		// The previous values are kept so that Cancel can put them back.
		prevSmooth = smooth;
		prevTaperMag = taperMag;
		prevSize = size;
		TableRow toggle1 = (TableRow) brushDialog.findViewById(R.id.toggle1_row);
		toggle1.setVisibility(TableRow.VISIBLE);
		TableRow seek1Table = (TableRow) brushDialog.findViewById(R.id.seek1_row);
		seek1Table.setVisibility(TableRow.VISIBLE);
		TableRow seek2Table = (TableRow) brushDialog.findViewById(R.id.seek2_row);
		seek2Table.setVisibility(TableRow.VISIBLE);
		TableRow seek1TxtTable = (TableRow) brushDialog.findViewById(R.id.seek1_text_row);
		seek1TxtTable.setVisibility(TableRow.VISIBLE);
		TableRow seek2TxtTable = (TableRow) brushDialog.findViewById(R.id.seek2_text_row);
		seek2TxtTable.setVisibility(TableRow.VISIBLE);
		TextView desc = (TextView) brushDialog.findViewById(R.id.description);
		desc.setText(Container.res.getText(R.string.taper_poly_desc));
		((TextView)brushDialog.findViewById(R.id.toggle1_text)).setText("Smooth");
		final ToggleButton toggle = (ToggleButton) brushDialog.findViewById(R.id.toggle1);
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				BrushManager.freeSmooth = arg1;
			}
			
		});
		// The listeners are set before the initial values, so setting those values also writes the
		// current smooth, size and taper into the globals.
		toggle.setChecked(smooth);
		TextView seek1Txt = (TextView) brushDialog.findViewById(R.id.seek1_text);
		final TextView seek1Val = (TextView) brushDialog.findViewById(R.id.seek1_value);
		final SeekBar seek1 = (SeekBar) brushDialog.findViewById(R.id.seek1);
		TextView seek2Txt = (TextView) brushDialog.findViewById(R.id.seek2_text);
		final TextView seek2Val = (TextView) brushDialog.findViewById(R.id.seek2_value);
		final SeekBar seek2 = (SeekBar) brushDialog.findViewById(R.id.seek2);
		seek1Txt.setText("Size");
		seek1Val.setText((size/BrushManager.sizeMul) + "");
		seek1.setMax(100);
		seek1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				PaintManager.width = arg1;
				seek1Val.setText(PaintManager.width + "");
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {}
			
		});
		// Size is shown divided by BrushManager.sizeMul, while the listener writes the raw
		// progress to PaintManager.width.
		seek1.setProgress((int)(size/BrushManager.sizeMul));
		seek2Txt.setText("Taper Length");
		seek2Val.setText((int)taperMag + "");
		seek2.setMax(100);
		seek2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				// Progress 0 to 100 maps to a taper of 1 to 101, so the initial progress is
				// taperMag - 1.
				BrushManager.taperMag = arg1 + 1;
				seek2Val.setText(BrushManager.taperMag + "");
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {}
			
		});
		seek2.setProgress((int)taperMag - 1);
		Button restore = (Button) brushDialog.findViewById(R.id.restore_btn);
		restore.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Defaults: smoothing on, size 20, and taper progress 9, which is taper 10.
				toggle.setChecked(true);
				seek1.setProgress(20);
				seek2.setProgress(9);
			}
			
		});
		Button cancel = (Button) brushDialog.findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Cancel also restores the FatFinger, LazyFinger and TangentGuide settings from
				// their prev fields.
				FatFinger.active = FatFinger.prevActive;
				FatFinger.fatMag = FatFinger.prevFatMag;
				FatFinger.mode = FatFinger.prevMode;
				
				LazyFinger.active = LazyFinger.prevActive;
				LazyFinger.radius = LazyFinger.prevRadius;
				
				TangentGuide.active = TangentGuide.prevActive;
				
				BrushManager.freeSmooth = prevSmooth;
				BrushManager.taperMag = prevTaperMag;
				PaintManager.width = prevSize / BrushManager.sizeMul;
				brushDialog.dismiss();
			}
			
		});
		Button ok = (Button) brushDialog.findViewById(R.id.ok_btn);
		ok.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// OK rebuilds the brush from the globals, so the changes take effect only through
				// BrushManager.create.
				BrushManager.type = type;
				BrushManager.create();
				Symmetry.init();
				brushDialog.dismiss();
			}
			
		});
	}
	
	@Override
	public void createFromString(String loader) {
		// Fields are split on the letter a, in the order save writes them from the paint onward:
		// paint, blend attributes, taper, stroke width, initial ratio, touches. No field may
		// contain that letter. init then rebuilds size and paint, always with smoothing on.
		String[] split = loader.split("a");
		attributes.paint.set(PaintTracer.createFromString(split[0]));
		attributes.blendAttributes.copy(BlendAttributes.createFromString(split[1]));
		taperMag = Float.valueOf(split[2]);
		attributes.paint.setStrokeWidth(Float.valueOf(split[3]));
		float initialRatio = Float.valueOf(split[4]);
		touches = TouchEvent.createFromString(split[5]);
		init(attributes.paint, true, taperMag, initialRatio);
	}
	
	@Override
	public void save(BufferedWriter buf, Attributes attributes) throws IOException {
		// Layout: the type, then b, then the six fields separated by a that createFromString reads
		// back.
		buf.write(Integer.toString(type));
		buf.write("b");
		attributes.paint.save(buf); //Save styllus paint style
		buf.write("a");
		attributes.blendAttributes.save(buf);
		buf.write("a");
		buf.write(Float.toString(taperMag));
		buf.write("a");
		buf.write(Float.toString(attributes.paint.getStrokeWidth()));
		buf.write("a");
		buf.write(Float.toString(initialRatio));
		buf.write("a");
		TouchEvent.save(buf, attributes.touches);
	}
}
