/*
 * Paints a stroke as a bundle of thin sub-strokes, each drawn by its own Simple brush at a fixed
 * random polar offset from the smoothed path and tinted by a random shift of the base color.
 * onDown picks the starting color, and onMove only adds points to the smoothed path. draw walks
 * that path at fixed spacing, resuming after the length it already covered, and moves every
 * bristle; every few samples it ends their segments, samples a new color from the canvas and
 * restarts them. Color sampling temporarily overrides the static Brush blend settings and then
 * restores them. onUp flushes the bristles, packages the path into a StrokeResult and a Stroke
 * built from a fresh copy, and destroy then clears the state for the next stroke.
 */
package com.dalvetec.painter.brushes.old;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.color.PaintTracer;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.geometry.Polar;
import com.dalvetec.infinitestudio.sketchbook.Attributes;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.CustomStrokeView;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.sketchbook.Stroke;
import com.dalvetec.infinitestudio.sketchbook.StrokeResult;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.Simple;
import com.dalvetec.infinitestudio.sketchbook.tools.Hand;
import com.dalvetec.infinitestudio.utils.UsefulMethods;
import com.dalvetec.painterfull.R;

import java.util.LinkedList;
import java.util.List;

public class Bristle extends Brush {

	/**
	 * Bristle offsets from the stroke point, one per bristle; entry i belongs to the sub-brush at
	 * index i in brushes, so both lists must keep the same length and order.
	 */
	private List<Polar> polars = new LinkedList<Polar>();
	private List<Brush> brushes = new LinkedList<Brush>();
	private static final int METALLIC_FLOOR = 10;
	/**
	 * metallic is the live spread of the random per-bristle color shift and is lowered during a
	 * stroke by metallicDecay; initialMetallic is the value onDown restores it to.
	 */
	private int metallic, initialMetallic;
	private int initialAlpha;
	/**
	 * Number of path samples between color refreshes; with pointsMul 1, refreshes fall on sample
	 * indices 6, 13, 20 and so on.
	 */
	private int refreshRate = 7;
	/**
	 * Subtracted from mixAmount on each refresh; with 2, mixAmount goes 100, 98, 96 and reaches 0
	 * after 50 refreshes.
	 */
	private float mixDecay = 2;
	private int metallicDecay = 0;
	private boolean blend, mix;
	/**
	 * mixAmount is handed to Brush.mixAmount while sampling color, so its effect falls through a
	 * stroke; the prev fields hold the values setupDialog found when it opened.
	 */
	private int mixAmount = 100, prevMetallicity, prevMetallicDecay, prevBristles;
	private int numBristles;
	/**
	 * Unmodified stroke paint; onDown restores paint from it, and draw uses its width for the
	 * color sample size.
	 */
	private Paint origPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Path length already drawn in this stroke; draw skips samples before it so each call only
	 * adds new bristle segments, and destroy sets it back to 0.
	 */
	private float prevDistance = 0;

	/**
	 * 0 = ROUND
	 * 1 = FAN
	 * 2 = ANGLE
	 */
	private int headType = 0;
	private static final int ROUND = 0, FAN = 1, ANGLE = 2;

    /**
     * Multiplier on the refresh period and on the step back to the previous sample; at 1 it leaves
     * both unchanged.
     */
    private int pointsMul = 1;
    /**
     * Distance along the path between bristle samples.
     */
    private int spread = 40;
    private float initialSize = 0, prevMixRate;

	int drawCount = 0;

	/**
	 * @param alphaDecay - unused
	 */
	public Bristle(int bristles, PaintTracer paint, boolean smooth, int alphaDecay, int metallicity, int metallicDecay, float mixRate) {
		// Sets the static Brush.initialBright, which every brush shares, before init builds the
		// bristles.
		super();
		Brush.initialBright = 0;
		type = 172;
		init(bristles, paint, smooth, alphaDecay, metallicity, metallicDecay, mixRate);
	}
	
	private void init(int bristles, PaintTracer paint, boolean smooth, int alphaDecay, int metallicity, int metallicDecay, float mixRate) {
		// Sets the style on the caller's paint object itself, before it is copied into paint and
		// origPaint, so both copies stroke rather than fill.
		paint.setStyle(Paint.Style.STROKE);
		this.paint.set(paint);
		this.origPaint.set(paint);
		initialAlpha = paint.getAlpha();
		metallic = metallicity;
		initialMetallic = metallicity;
		this.metallicDecay = metallicDecay;
		mixDecay = mixRate;
		numBristles = bristles;
		// blend is forced on here, so the mix branch always runs and mixAmount starts at 100.
		blend = true;
		if(blend) {
			mix = true;
			mixAmount = 100;
		}
		// headType is still 0 at this point, so every bristle takes the ROUND branch: a random
		// direction and a radius between minus and plus half the stroke width, where a negative
		// radius points the opposite way.
		for(int i = 0; i < bristles; i++) {
			float angle = 0, r = 0;
			if(headType == ROUND) {
				angle = (float) Math.toRadians(UsefulMethods.rand(0f, 359f));
				r = UsefulMethods.rand(-paint.getStrokeWidth() / 2, paint.getStrokeWidth() / 2);
			} else if(headType == FAN) {
				angle = (float) Math.toRadians(UsefulMethods.rand(-30f, -150f));
				r = UsefulMethods.rand(3 * paint.getStrokeWidth() / 4, paint.getStrokeWidth());
			} else if(headType == ANGLE) {
				angle = (float) Math.toRadians(-45);
				r = UsefulMethods.rand(-paint.getStrokeWidth() / 2, paint.getStrokeWidth() / 2);
			} 
			polars.add(new Polar(r, angle));
			// random per-bristle shift of the color channels
			int s = UsefulMethods.rand(-metallicity, metallicity);
			int red = Color.red(paint.getColor()) + s, green = Color.green(paint.getColor()) + s, blue = Color.blue(paint.getColor()) + s;
			// Channels are clamped so a shift past either end saturates; red 250 with s 12 gives
			// 255.
			if(red < 0) red = 0; if(green < 0) green = 0; if(blue < 0) blue = 0;
			if(red > 255) red = 255; if(green > 255) green = 255; if(blue > 255) blue = 255;
		    PaintTracer sub = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
			sub.set(this.paint);
			sub.setColor(Color.rgb(red, green, blue));
			sub.setAlpha(paint.getAlpha());
			// Bristle width falls as the bristle count rises: with 20 bristles and stroke width 50
			// it is drawn between 3.2 * 0.5 = 1.6 and 4.8 * 0.5 = 2.4; at 100 bristles both bounds
			// are 0.
			sub.setStrokeWidth(UsefulMethods.rand(4 * (1 - bristles / 100f), 6 * (1 - bristles / 100f)) * (paint.getStrokeWidth() / 100f));
			brushes.add(new Simple(sub, true));
		}
		this.smooth = smooth;
		// Example: width 50 and 20 bristles give (50 + 4.8 * 0.5) / 2 = 26.2.
		initialSize = (paint.getStrokeWidth() + 6 * (1 - bristles / 100f) * (paint.getStrokeWidth() / 100f)) / 2;
		cursor.setColor(Color.DKGRAY);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(1);
		cursor.setShadowLayer(1, 1, 1, Color.LTGRAY);
	}
	
	public void onDown(int x, int y) {
		prevX = x;
		prevY = y;
		// Each stroke starts from the original paint and metallic spread, undoing the color and
		// decay changes the previous stroke made.
		paint.set(origPaint);
		metallic = initialMetallic;
		attributes.paint.set(origPaint);
		points.add(new Point(x, y));
		paint.applyShadowLayer();
		mixAmount = 100;
		// With the shared Brush.blend on, the color is sampled over the stroke width, scaled by
		// pressure when Pressure.mode is 0 or 2.
		if(Brush.blend) {
			paint.setColor(getBlendColor(x, y, paint.getColor(), (int) (origPaint.getStrokeWidth() * (Pressure.mode == 0 || Pressure.mode == 2 ? Pressure.pressure : 1)), origPaint.getAlpha()));
		} else if(blend && !test) {
			// Otherwise the shared Brush settings are saved, overridden so getBlendColor mixes
			// with this brush's mixAmount over twice the width, then restored so other brushes see
			// their own settings again; only the RGB of the result is kept.
			int treatment = backTreatment, blendStrength = Brush.blendStrength;
			boolean prevMix = Brush.mix;
			int prevMixAmount = Brush.mixAmount;
			backTreatment = 2;
			Brush.mix = true;
			Brush.mixAmount = mixAmount;
			Brush.blendStrength = PaintManager.alpha;
			int color = getBlendColor(x, y, paint.getColor(), (int) (2 * origPaint.getStrokeWidth() * (Pressure.mode == 0 || Pressure.mode == 2 ? Pressure.pressure : 1)), origPaint.getAlpha());
			paint.setColor(Color.argb(paint.getAlpha(), Color.red(color), Color.green(color), Color.blue(color)));
			backTreatment = treatment;
			Brush.mix = prevMix;
			Brush.mixAmount = prevMixAmount;
			Brush.blendStrength = blendStrength;
		}
		// Alpha returns to the stroke's starting alpha whatever the blend produced.
		paint.setAlpha(initialAlpha);
		// Gives each bristle the new base color shifted by its own fresh random offset between
		// minus and plus metallic, clamped to 0..255.
		for(int i = 0; i < polars.size(); i++) {
			Polar polar = polars.get(i);
			Brush brush = brushes.get(i);
			int s = UsefulMethods.rand(-metallic, metallic);
			int red = Color.red(paint.getColor()) + s, green = Color.green(paint.getColor()) + s, blue = Color.blue(paint.getColor()) + s;
			if(red < 0) red = 0; if(green < 0) green = 0; if(blue < 0) blue = 0;
			if(red > 255) red = 255; if(green > 255) green = 255; if(blue > 255) blue = 255;
			brush.paint.setColor(Color.rgb(red, green, blue));
			brush.paint.setAlpha(paint.getAlpha());
		}
	}
	
	public void onMove(int x, int y) {
		// Only records the point and rebuilds the smoothed path; the bristles are moved later in
		// draw, which walks this path.
		points.add(new Point(x, y));
		cubicSmooth(points, path);
		prevX = x;
		prevY = y;
		drawCount = 0;
	}
	
	public StrokeResult onUp(Canvas canvas) {
		Brush drawBrush = brushes.get(0);
		// Flushes each bristle's pending segment to the canvas and ends it, so nothing stays open
		// into the next stroke.
		for(Brush b : brushes) {
			b.draw(canvas);
			b.onUp(canvas);
		}
		Stroke stroke = null;
		if(!path.isEmpty()) {
			paint.clearShadowLayer();
			stroke = getStroke();
		}
		StrokeResult result;
		if(stroke == null) {
			destroy();
			result = new StrokeResult();
		} else {
			// The path is copied before destroy, because destroy rewinds path and would leave the
			// result empty.
			PathTracer temp = new PathTracer();
			temp.set(path);
			// With Pressure.mode not 1, maxPressure 0.8 and PaintManager.width 10, the width is
			// 0.8 * 20 = 16; in mode 1 it is 20.
			result = new StrokeResult(temp, (Pressure.mode != 1 ? this.maxPressure : 1) * (2 * PaintManager.width));
			destroy();
		}
		return result;
	}
	
	public void onMultiDown(int x0, int y0, int x1, int y1) {
		// A second finger discards the stroke in progress; only the brush whose inherited index is
		// 0 forwards the gesture to Hand.
		destroy();
		if(index == 0) {
			Hand.onMultiDown(x0, y0, x1, y1);
		}
	}
	
	public void onMultiMove(int x0, int y0, int x1, int y1) {
		if(index == 0) {
			Hand.onMultiMove(x0, y0, x1, y1);
		}
	}
	
	public void onMultiUp() {
		if(index == 0) {
			Hand.onMultiUp();
		}
	}
	
	public void draw2(Canvas canvas) {
		// Draws the whole path in one pass with the original paint, without bristles or the camera
		// matrix.
		canvas.drawPath(path, origPaint);
	}
	
	public void draw(Canvas canvas) {
		// In test mode the canvas is drawn without the camera transform; otherwise this save is
		// matched by the restore at the end.
		if(!test) {
			canvas.save();
			Camera.applyMatrix(canvas);
		}

		PathMeasure pm = new PathMeasure(this.path, false);
		float l = pm.getLength();
		float[] tan = new float[2];
		float[] pos = new float[2];
		float step = spread;
		// A step below 1 would never advance s, so it is held at 1.
		if(step < 1) step = 1;
		// Limits one call to at most TRAIL beyond what is already drawn; the rest is reached by
		// later calls.
		if(l - prevDistance > TRAIL) l = prevDistance + TRAIL;
		
		// This local index shadows the inherited field and counts samples from the start of the
		// path, skipped ones included, so refresh timing stays tied to position along the path.
		int index = 0;
		// Example with step 40: prevDistance 80 and length 200 skip samples 0 and 40 (index 2),
		// draw 80, 120 and 160, and leave prevDistance at 200, where the next call resumes.
		for(int s = 0; s < l; s += step) {
			if(s < prevDistance) {
				index++;
				continue;
			}
			pm.getPosTan(s, pos, tan);
			Line line = new Line(pos[0], pos[1], pos[0] + 10 * tan[0], pos[1] + 10 * tan[1]);
			int x = (int) pos[0];
			int y = (int) pos[1];
			// angle is 0 here, so bristle offsets keep fixed screen directions rather than turning
			// with the path tangent.
			angle = 0;
			// Only the first sample of the path puts the bristles down, after repeating the onDown
			// color pickup; x 100, y 100, r 10, bristle angle 90 degrees and pressure 0.5 give
			// (100, 105).
			if(index == 0 * pointsMul) {
				if(Brush.blend) {
					paint.setColor(getBlendColor(x, y, paint.getColor(), (int) (origPaint.getStrokeWidth() * (Pressure.mode == 0 || Pressure.mode == 2 ? Pressure.pressure : 1)), origPaint.getAlpha()));
				} else if(blend && !test) {
					int treatment = backTreatment, blendStrength = Brush.blendStrength;
					boolean prevMix = Brush.mix;
					int prevMixAmount = Brush.mixAmount;
					backTreatment = 2;
					Brush.mix = true;
					Brush.mixAmount = mixAmount;
					Brush.blendStrength = PaintManager.alpha;
					int color = getBlendColor(x, y, paint.getColor(), (int) (2 * origPaint.getStrokeWidth() * (Pressure.mode == 0 || Pressure.mode == 2 ? Pressure.pressure : 1)), origPaint.getAlpha());
					paint.setColor(Color.argb(paint.getAlpha(), Color.red(color), Color.green(color), Color.blue(color)));
					backTreatment = treatment;
					Brush.mix = prevMix;
					Brush.mixAmount = prevMixAmount;
					Brush.blendStrength = blendStrength;
				}
				paint.setAlpha(initialAlpha);
				for (int i = 0; i < polars.size(); i++) {
					Polar p = polars.get(i);
					Brush b = brushes.get(i);
					float scaleX = 1;
					float scaleY = 1;
					int px = (int) (x + p.r * scaleX * (Pressure.mode == 0 || Pressure.mode == 2 ? Pressure.pressure : 1) * Math.cos(p.angle + angle));
					int py = (int) (y + p.r * scaleY * (Pressure.mode == 0 || Pressure.mode == 2 ? Pressure.pressure : 1) * Math.sin(p.angle + angle));
					b.paint.setAlpha(initialAlpha);
					b.onDown(px, py);
				}
			}
			// every refreshRate steps the bristles pick up a new color and restart
			if((index + 1) % (refreshRate * pointsMul) == 0) {
				if(Brush.blend) {
					int color = getBlendColor(x, y, paint.getColor(), (int) (2 * origPaint.getStrokeWidth() * (Pressure.mode == 0 || Pressure.mode == 2 ? Pressure.pressure : 1)), origPaint.getAlpha());
					paint.setColor(Color.argb(paint.getAlpha(), Color.red(color), Color.green(color), Color.blue(color)));
				} else if(blend && !test) {
					int treatment = backTreatment, blendStrength = Brush.blendStrength;
					boolean prevMix = Brush.mix;
					int prevMixAmount = Brush.mixAmount;
					backTreatment = 2;
					Brush.mix = true;
					Brush.mixAmount = mixAmount;
					Brush.blendStrength = PaintManager.alpha;
					int color = getBlendColor(x, y, paint.getColor(), (int) (2 * origPaint.getStrokeWidth() * (Pressure.mode == 0 || Pressure.mode == 2 ? Pressure.pressure : 1)), origPaint.getAlpha());
					paint.setColor(Color.argb(paint.getAlpha(), Color.red(color), Color.green(color), Color.blue(color)));
					backTreatment = treatment;
					Brush.mix = prevMix;
					Brush.mixAmount = prevMixAmount;
					Brush.blendStrength = blendStrength;
				}
				// Both values stop at 0; metallic 10 with decay 3 goes 7, 4, 1, 0, after which
				// every bristle takes the plain base color.
				mixAmount -= mixDecay;
				if(mixAmount < 0) mixAmount = 0;
				metallic -= metallicDecay;
				if(metallic < 0) metallic = 0;
				// The restart point is the previous sample, so each new segment begins where the
				// finished one last moved and no gap opens between colors.
				pm.getPosTan(s - pointsMul * step, pos, tan);
				Point prev = new Point(pos[0], pos[1]);
				for(int i = 0; i < polars.size(); i++) {
					Brush b = brushes.get(i);
					Polar p = polars.get(i);
					// Each bristle draws and ends its segment in the old color before taking a new
					// color and going down again.
					b.draw(canvas);
					b.onUp(canvas);
					int m = UsefulMethods.rand(-metallic, metallic);
					int red = Color.red(paint.getColor()) + m, green = Color.green(paint.getColor()) + m, blue = Color.blue(paint.getColor()) + m;
					if(red < 0) red = 0; if(green < 0) green = 0; if(blue < 0) blue = 0;
					if(red > 255) red = 255; if(green > 255) green = 255; if(blue > 255) blue = 255;
					b.paint.setColor(Color.rgb(red, green, blue));
					b.paint.setAlpha(paint.getAlpha());
					float scaleX = 1;
					float scaleY = 1;
					int px = (int) (prev.x + p.r * scaleX * (Pressure.mode == 0 || Pressure.mode == 2 ? Pressure.pressure : 1) * Math.cos(p.angle + angle));
					int py = (int) (prev.y + p.r * scaleY * (Pressure.mode == 0 || Pressure.mode == 2 ? Pressure.pressure : 1) * Math.sin(p.angle + angle));
					b.onDown(px, py);
				}
			} else {
				// Between refreshes each bristle moves to its offset from the current sample; this
				// also runs at index 0, moving each bristle to the point it just went down on.
				float scaleX = 1;
				float scaleY = 1;
				for(int i = 0; i < polars.size(); i++) {
					Polar p = polars.get(i);
					Brush b = brushes.get(i);
					int px = (int) (x + p.r * scaleX * (Pressure.mode == 0 || Pressure.mode == 2 ? Pressure.pressure : 1) * Math.cos(p.angle + angle));
					int py = (int) (y + p.r * scaleY * (Pressure.mode == 0 || Pressure.mode == 2 ? Pressure.pressure : 1) * Math.sin(p.angle + angle));
					b.onMove(px, py);
				}
			}
			drawCount = 0;
			// prevDistance grows by a whole step per drawn sample and can pass the path length, so
			// the next call resumes at the first unvisited sample.
			prevDistance += step;
			index++;
		}
		// Draws the segments still open since their last refresh.
		for(Brush b : brushes) {
			b.draw(canvas);
		}
		
		if(!test) canvas.restore();
	}


	public Brush copy() {
		PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		p.set(this.origPaint);
		// Rebuilt from origPaint and the current numBristles, metallic, metallicDecay and
		// mixDecay, so the copy gets a fresh random bristle layout and colors; metallic may
		// already be lowered by a stroke.
		return new Bristle(numBristles, p, smooth, 0, metallic, metallicDecay, mixDecay);
	}

	public void destroy() {
		// Clearing prevDistance together with the path makes the next stroke's draw start sampling
		// from 0.
		prevDistance = 0;
		points.clear();
		path.rewind();
		attributes.reset();
	}

	public Stroke getStroke() {
		// The attributes are copied because destroy resets them right after onUp builds the
		// stroke.
		Attributes attributes = this.attributes.copy();
		return new Stroke(copy(), attributes);
	}

	public void drawCursor(Canvas canvas, int x, int y) {

	}

	public void setupDialog(View brushDialog) {
		final Bristle brush = this;
		
		// numBristles is reset to the current bristle count so opening the dialog without moving
		// the bar changes nothing.
		brush.prevBristles = brush.brushes.size();
		brush.prevMetallicity = brush.metallic;
		brush.prevMetallicDecay = brush.metallicDecay;
		brush.prevMixRate = brush.mixDecay;
		numBristles = prevBristles;
		
		final CustomStrokeView view = (CustomStrokeView) brushDialog.findViewById(R.id.stroke_view);
	    PreferenceManager.getDefaultSharedPreferences(brushDialog.getContext());
	    
	    TableRow.LayoutParams params = new TableRow.LayoutParams(-1,  -2); 
		params.span = 2;
		
		// Rows are inserted at fixed indices 2, 3 and 6 to 11 among existing rows, so the table
		// must already hold at least four rows before the first insert or addView throws.
		final TableLayout tb = (TableLayout)brushDialog.findViewById(R.id.brush_attributes_table);
		
		TableRow row2 = new TableRow(brushDialog.getContext());
		final TextView bristlesText = new TextView(brushDialog.getContext());
		bristlesText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		bristlesText.setText("Bristles:");
		row2.addView(bristlesText);
		final TextView bristlesValue = new TextView(brushDialog.getContext());
		bristlesValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		bristlesValue.setText("" + 0);
		bristlesValue.setGravity(Gravity.RIGHT);
		row2.addView(bristlesValue);
		tb.addView(row2, 2);
		
		TableRow row3 = new TableRow(brushDialog.getContext());
		SeekBar bristles = new SeekBar(brushDialog.getContext());
		bristles.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				// Progress 0 to 80 maps to 1 to 81 bristles; this only changes numBristles, which
				// copy reads, and leaves the current brushes list as it is.
				brush.numBristles = arg1 + 1;
				bristlesValue.setText("" + brush.numBristles);
			}
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}
		});
		bristles.setMax(80);
		// The listener is attached first so a nonzero starting progress also updates the label.
		bristles.setProgress(brush.brushes.size() - 1);
		row3.addView(bristles, params);
		tb.addView(row3, 3);
		
		TableRow row6 = new TableRow(brushDialog.getContext());
		final TextView metallicText = new TextView(brushDialog.getContext());
		metallicText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		metallicText.setText("Metallicity:");
		row6.addView(metallicText);
		final TextView metallicValue = new TextView(brushDialog.getContext());
		metallicValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		metallicValue.setText("" + 0);
		metallicValue.setGravity(Gravity.RIGHT);
		row6.addView(metallicValue);
		tb.addView(row6, 6);
		
		TableRow row7 = new TableRow(brushDialog.getContext());
		SeekBar metallicer = new SeekBar(brushDialog.getContext());
		metallicer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				// Setting both keeps the new spread for this stroke's remaining refreshes and
				// again from the next onDown.
				brush.metallic = arg1;
				brush.initialMetallic = arg1;
				metallicValue.setText("" + arg1);
			}
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}
		});
		metallicer.setMax(100);
		metallicer.setProgress(brush.metallic);
		row7.addView(metallicer, params);
		tb.addView(row7, 7);
		
		
		TableRow row8 = new TableRow(brushDialog.getContext());
		final TextView metallicDecayText = new TextView(brushDialog.getContext());
		metallicDecayText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		metallicDecayText.setText("Metallic Decay:");
		row8.addView(metallicDecayText);
		final TextView metallicDecayValue = new TextView(brushDialog.getContext());
		metallicDecayValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		metallicDecayValue.setText("" + 0);
		metallicDecayValue.setGravity(Gravity.RIGHT);
		row8.addView(metallicDecayValue);
		tb.addView(row8, 8);
		
		TableRow row9 = new TableRow(brushDialog.getContext());
		SeekBar metallicDecayer = new SeekBar(brushDialog.getContext());
		metallicDecayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				// Progress 0 to 100 maps to whole decays 0 to 5, truncated; 50 gives 2.
				brush.metallicDecay = (int) (5 * (arg1 / 100f));
				metallicDecayValue.setText("" + arg1);
			}
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}
		});
		metallicDecayer.setMax(100);
		// Inverse of the listener's mapping: decay 2 reopens as progress 40, so a value set at 50
		// comes back lower.
		metallicDecayer.setProgress((int) (brush.metallicDecay / 5f * 100));
		row9.addView(metallicDecayer, params);
		tb.addView(row9, 9);
		
		TableRow row10 = new TableRow(brushDialog.getContext());
		final TextView mixDecayText = new TextView(brushDialog.getContext());
		mixDecayText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		mixDecayText.setText("Mix Rate:");
		row10.addView(mixDecayText);
		final TextView mixDecayValue = new TextView(brushDialog.getContext());
		mixDecayValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		mixDecayValue.setText("" + 0);
		mixDecayValue.setGravity(Gravity.RIGHT);
		row10.addView(mixDecayValue);
		tb.addView(row10, 10);
		
		TableRow row11 = new TableRow(brushDialog.getContext());
		SeekBar mixDecayer = new SeekBar(brushDialog.getContext());
		mixDecayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				// Same mapping as metallic decay, so the dialog only gives mixDecay whole values 0
				// to 5; at 5, mixAmount reaches 0 after 20 refreshes.
				brush.mixDecay = (int) (5 * (arg1 / 100f));
				mixDecayValue.setText("" + arg1);
			}
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}
		});
		mixDecayer.setMax(100);
		// A constructor mix rate of 2.5 opens at progress 50.
		mixDecayer.setProgress((int) (brush.mixDecay / 5f * 100));
		row11.addView(mixDecayer, params);
		tb.addView(row11, 11);
	}

}
