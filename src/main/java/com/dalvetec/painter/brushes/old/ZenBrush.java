/*
 * Simulates a multi-bristle paint brush whose head is a set of sub-brushes, each held at a fixed
 * polar offset from the touch point with its own slightly shifted colour. init lays out the
 * offsets and builds one bristle paint per offset. onDown resets per-stroke state and can tint the
 * paint from the canvas colour. onMove passes each touch point, rotated and scaled by pressure, to
 * every bristle and decays the mix amount, metallic spread and alpha. draw3 recolours and draws
 * the bristles and rebuilds the smoothed path, and onUp finishes the stroke, destroys the bristles
 * and returns a StrokeResult, while setupDialog adds seekbars that edit bristle count and metallic
 * settings.
 */
package com.dalvetec.painter.brushes.old;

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

import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.color.PaintTracer;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.geometry.Polar;
import com.dalvetec.infinitestudio.sketchbook.Attributes;
import com.dalvetec.infinitestudio.sketchbook.CustomStrokeView;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.sketchbook.Stroke;
import com.dalvetec.infinitestudio.sketchbook.StrokeResult;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.tools.Hand;
import com.dalvetec.infinitestudio.utils.UsefulMethods;
import com.dalvetec.painterfull.R;

import java.util.LinkedList;
import java.util.List;

public class ZenBrush extends Brush {
	
	/**
	 * Per-stroke alpha applied in draw3; reset to initialAlpha in onDown and lowered by alphaDecay
	 * on each move, never below 0.
	 */
	private int alpha;
	private int alphaDecay;
	private int initialAlpha;
	/**
	 * Half-width of the random shift added equally to the red, green and blue of each bristle;
	 * onDown restores it from initialMetallic and onMove lowers it by metallicDecay.
	 */
	private int metallic;
	private int metallicDecay = 0;
	private int initialMetallic;
	private boolean drawing;
	
	//head settings
	private static final int ROUND = 0;
	private static final int FAN = 1;
	private static final int ANGLE = 2;
	
	private static final int METALLIC_FLOOR = 10;
	
	//PAINT SETTINGS
	private boolean blend, mix;
	
	int drawCount = 0;
	
	/**
	 * Copy of the paint as it was at init; onDown restores paint from it, and copy() builds the
	 * new brush from it, so a colour blended during one stroke does not carry into the next stroke
	 * or into copies.
	 */
	private Paint origPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Paint width at init; onMove scales it by pressure into size, which drawCursor uses as the
	 * cursor circle's diameter.
	 */
	private float startSize;
	private float initialSize;
	
	private float prevDistance = 0;
	
	/**
	 * polars and brushes are parallel lists: entry i of one pairs with entry i of the other, and
	 * every loop walks them together by index.
	 */
	private List<Polar> polars = new LinkedList<Polar>();
	private List<Brush> brushes = new LinkedList<Brush>();
	private int refreshRate = 3;
	
	/**
	 * Subtracted from mixAmount on each move; mixAmount is an int, so the result is truncated back
	 * to a whole number.
	 */
	private float mixDecay = 2;
	
	private int mixAmount = 100;
	
	private int headType = ROUND;
	private int pointsMul = 1;
	private int spread = 40;
	
	public ZenBrush(int bristles, PaintTracer paint, boolean smooth, int alphaDecay, 
			int metallic, int metallicDecay, float mixDecay) {
		
		initialBright = 0;
		type = 172;
		
		init(bristles, paint, smooth, alphaDecay, metallic, metallicDecay, mixDecay);
	}
	
	private void init(int bristles, PaintTracer paint, boolean smooth, int alphaDecay, 
			int metallic, int metallicDecay, float mixDecay) {
		
		// STROKE is set on the caller's paint before the copies below, so this.paint, origPaint
		// and every bristle paint copied from this.paint all draw as strokes.
		paint.setStyle(Paint.Style.STROKE);

		this.paint.set(paint);
		origPaint.set(paint);
		
		initialAlpha = paint.getAlpha();
		alpha = initialAlpha;
		this.alphaDecay = alphaDecay; 
		this.alphaDecay = 0; // alpha decay is disabled
		
		this.metallic = metallic;
		this.initialMetallic = metallic;
		this.metallicDecay = metallicDecay;
		
		this.mixDecay = mixDecay;
		// blend is forced true here, so after init mix is true and mixAmount is 100.
		this.blend = true;
		if (blend) {
			mix = true;
			mixAmount = 100;
		}
		
		// Both lists are cleared together so the loop leaves exactly `bristles` entries in each.
		brushes.clear();
		polars.clear();
		
		startSize = paint.getStrokeWidth();
		for (int i = 0; i < bristles; i++) {
			float angle = 0, r = 0;
			// ROUND picks a random angle and a radius in [-w/2, w/2], where a negative radius
			// lands on the opposite side, so bristles fill a disk of diameter w. FAN places them
			// between 3w/4 and w on angles between -30 and -150 degrees, and ANGLE places them all
			// on one -45 degree line.
			if (headType == ROUND) {
				angle = (float) Math.toRadians(UsefulMethods.rand(0.f, 359.f));
				r = UsefulMethods.rand(-paint.getStrokeWidth()/2, paint.getStrokeWidth()/2);
			} else if (headType == FAN) {
				angle = (float) Math.toRadians(UsefulMethods.rand(-30.f, -150.f));
				r = UsefulMethods.rand(3.f*paint.getStrokeWidth()/4, paint.getStrokeWidth());
			} else if (headType == ANGLE) {
				angle = (float) Math.toRadians(-45);
				r = UsefulMethods.rand(-paint.getStrokeWidth()/2, paint.getStrokeWidth()/2);
			}
			polars.add(new Polar(r, angle));
			
			// One shift s is added to all three channels, then each is clamped to 0..255 for
			// Color.rgb; for example, red 250 with s = 10 gives 260, which becomes 255.
			int s = UsefulMethods.rand(-metallic, metallic);
			int red = Color.red(paint.getColor()) + s;
			int green = Color.green(paint.getColor()) + s;
			int blue = Color.blue(paint.getColor()) + s;
			
			if (red < 0) red = 0;
			if (green < 0) green = 0;
			if (blue < 0) blue = 0;
			if (red > 255) red = 255;
			if (green > 255) green = 255;
			if (blue > 255) blue = 255;
			
			PaintTracer sub = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
			sub.set(this.paint);
			sub.setColor(Color.rgb(red, green, blue));
			sub.setAlpha(paint.getAlpha());
			// Bristle width is rand(10k, 20k) * w/80 with k = 1 - bristles/80; for 20 bristles and
			// w = 40, k = 0.75, so widths fall between 3.75 and 7.5. More bristles give thinner
			// ones, and at 80 bristles the width reaches 0.
			sub.setStrokeWidth(
					UsefulMethods.rand(10*(1+-(bristles/80.f)), 20.f*(1+-(bristles/80.f)))*
					((paint.getStrokeWidth()/80)));
			brushes.add(new ZenBristle(sub, true, (int) UsefulMethods.rand(1.f, 50.f), 0));
		}
		this.smooth = smooth;

		cursor.setStyle(Paint.Style.STROKE);
		cursor.setColor(Color.DKGRAY);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(2);
    	cursor.setShadowLayer(2, 1, 1, Color.LTGRAY);
    	
    	// startSize plus the widest bristle width possible; with w = 40 and 20 bristles this is 40
    	// + 20*0.75*0.5 = 47.5.
    	initialSize = startSize + 20.f*(1+-(bristles/80.f))*(paint.getStrokeWidth()/80);
	}
	
	public void onDown(int x, int y) {
		// Clears points, path, attributes and bristles left from any earlier stroke before the new
		// one starts.
		destroy();
		
		prevX = x;
		prevY = y;
		paint.set(origPaint);
		metallic = initialMetallic;
		alpha = initialAlpha;
		attributes.paint.set(origPaint);
		points.add(new Point(x, y));
		paint.applyShadowLayer();
		mixAmount = 100;
		
		// With the global Brush.blend on, the sampled colour's own alpha is used. Otherwise,
		// unless testing, the static Brush mix settings are saved, overridden for one
		// getBlendColor call and restored, and the paint keeps its current alpha.
		if (Brush.blend) {
			// Live pressure counts only in modes 0 and 2, otherwise it is 1; the sample size is
			// pressure times the original width.
			float pressure = (Pressure.mode != 0 && Pressure.mode != 2 ? 1.f : Pressure.pressure);
			int color = getBlendColor(x, y, paint.getColor(),
					(int) (pressure*origPaint.getStrokeWidth()), origPaint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
		} else if (this.blend && !test) {
			int prevBackTreatment = Brush.backTreatment;
		    boolean prevMix = Brush.mix;
		    int prevMixAmount = Brush.mixAmount;
		    int prevBlendStrength = Brush.blendStrength;
		    Brush.backTreatment = 2;
		    Brush.mix = true;
		    Brush.mixAmount = mixAmount;
		    Brush.blendStrength = PaintManager.alpha;
			float pressure = (Pressure.mode != 0 && Pressure.mode != 2 ? 1.f : Pressure.pressure);
			int color = getBlendColor(x, y, paint.getColor(),
					(int) (pressure*origPaint.getStrokeWidth()), origPaint.getAlpha());
			paint.setColor(Color.argb(paint.getAlpha(), Color.red(color), Color.green(color), Color.blue(color)));
			Brush.backTreatment = prevBackTreatment;
		    Brush.mix = prevMix;
		    Brush.mixAmount = prevMixAmount;
		    Brush.blendStrength = prevBlendStrength;
		}
		
		// Reset after blending because the Brush.blend branch may have replaced the alpha with the
		// sampled colour's.
		paint.setAlpha(initialAlpha);
		
		// Each bristle gets a fresh shift around the blended colour, clamped the same way as in
		// init.
		for (int i = 0; i < polars.size(); i++) {
			Polar polar = polars.get(i);
			Brush brush = brushes.get(i);
			
			int s = UsefulMethods.rand(-metallic, metallic);
			int red = Color.red(paint.getColor()) + s;
			int green = Color.green(paint.getColor()) + s;
			int blue = Color.blue(paint.getColor()) + s;
			
			if (red < 0) red = 0;
			if (green < 0) green = 0;
			if (blue < 0) blue = 0;
			if (red > 255) red = 255;
			if (green > 255) green = 255;
			if (blue > 255) blue = 255;
			brush.paint.setColor(Color.rgb(red, green, blue));
			brush.paint.setAlpha(paint.getAlpha());
		}
	}
	
	public void onMove(int x, int y) {
		points.add(new Point(x, y));

		// Only the size used by the cursor is set here; nothing is drawn until draw3.
		size = startSize*(
		        Pressure.mode != 0 && Pressure.mode != 2 ? 1.f : Pressure.pressure);
		
		for (int i = 0; i < polars.size(); i++) {
			Polar p = polars.get(i);
			Brush b = brushes.get(i);
			
			// The offset is rotated by the base angle plus the bristle's own angle and scaled by
			// pressure; r = 10, both angles 0 and pressure 0.5 give px = x + 5, py = y, with the
			// int cast truncating toward zero.
			int px = (int) (x + p.r*
					(Pressure.mode != 0 && Pressure.mode != 2 ? 1.f : Pressure.pressure)*
					1.f*
					Math.cos(p.angle+angle));
			int py = (int) (y + p.r*
					(Pressure.mode != 0 && Pressure.mode != 2 ? 1.f : Pressure.pressure)*
					1.f*
					Math.sin(p.angle+angle));
			b.onMove(px, py);
		}
		
		// With mixDecay 2 this goes 100, 98 and so on, reaching 0 after 50 moves; a fractional
		// decay of 0.5 still drops it by 1 each move, since 99.5 truncates to 99.
		mixAmount -= mixDecay;
		if (mixAmount < 0) 
			mixAmount = 0;
		
		// metallic is not restored until the next onDown, so a copy made at onUp uses the decayed
		// value.
		metallic -= metallicDecay;
		if (metallic < 0) {
			metallic = 0;
		}
		
		alpha -= alphaDecay;
		if (alpha < 0) {
			alpha = 0;
		}
		
		prevX = x;
		prevY = y;
		
		drawCount = 0;
	}
	
	@Override
	public StrokeResult onUp(Canvas canvas) {		
		// The end flag is ignored; this is a last draw3 pass, which also rebuilds path from the
		// points.
		draw(canvas, true);
		
		for (Brush brush : brushes) {
			brush.destroy();
		}
		
		Stroke stroke = null;
		// An empty path means no points were recorded, and the result is then an empty
		// StrokeResult.
		if (!path.isEmpty()) {
			paint.clearShadowLayer();
			stroke = getStroke();
		}
		
		if (stroke == null) {
			destroy();
			return new StrokeResult();
		}
		else {
			// path is copied because destroy() rewinds it right after. The width is twice
			// PaintManager.width, times maxPressure unless the pressure mode is 1.
			PathTracer temp = new PathTracer();
			temp.set(path); 
			float w = PaintManager.width*2.f;
			float mul = (Pressure.mode != 1 ? maxPressure : 1.f);
			StrokeResult result = new StrokeResult(temp, w*mul);
			destroy();
			return result;
		}
	}
	
	public void onMultiDown(int x1, int y1, int x2, int y2) {
		// A second finger discards the stroke in progress; only the brush with index 0 passes the
		// gesture on to Hand.
		destroy();
		if (index == 0)
			Hand.onMultiDown(x1, y1, x2, y2);
	}
	
	public void onMultiMove(int x1, int y1, int x2, int y2) {
		if (index == 0) 
			Hand.onMultiMove(x1, y1, x2, y2);
	}

	@Override
	public void onMultiUp() {
		if (index == 0) 
			Hand.onMultiUp();
	}
	
	public void draw2(Canvas canvas) {
		canvas.drawPath(path, origPaint);
	}
	
	@Override
	public void draw(Canvas c) {
		draw(c, false);
	}

	@Override
	public void draw(Canvas canvas, boolean end) {
		// Both draw overloads end in draw3 and ignore the end flag.
		draw3(canvas);
	}
	
	public void draw3(Canvas c) {
		// Sampling uses prevX and prevY, the last position recorded by onDown or onMove.
		if (Brush.blend) {
		    Brush.mix = false;
		    Brush.mixAmount = 0;
			float pressure = (Pressure.mode != 0 && Pressure.mode != 2 ? 1.f : Pressure.pressure);
			int color = getBlendColor(prevX, prevY, paint.getColor(),
					(int) (pressure*origPaint.getStrokeWidth()), origPaint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
		} else if (this.blend && !test) {
			int prevBackTreatment = Brush.backTreatment;
		    boolean prevMix = Brush.mix;
		    int prevMixAmount = Brush.mixAmount;
		    int prevBlendStrength = Brush.blendStrength;
		    Brush.backTreatment = 2;
		    Brush.mix = true;
		    Brush.mixAmount = mixAmount;
		    Brush.blendStrength = PaintManager.alpha;
			float pressure = (Pressure.mode != 0 && Pressure.mode != 2 ? 1.f : Pressure.pressure);
			int color = getBlendColor(prevX, prevY, paint.getColor(),
					(int) (pressure*origPaint.getStrokeWidth()), origPaint.getAlpha());
			paint.setColor(Color.argb(paint.getAlpha(), Color.red(color), Color.green(color), Color.blue(color)));
			Brush.backTreatment = prevBackTreatment;
		    Brush.mix = prevMix;
		    Brush.mixAmount = prevMixAmount;
		    Brush.blendStrength = prevBlendStrength;
		}
		
		// PaintManager.alpha holds this stroke's alpha only while the bristles draw and is
		// restored afterwards.
		paint.setAlpha(alpha);
		int prevAlpha = PaintManager.alpha;
		PaintManager.alpha = alpha;
		
		// A new shift is drawn on every draw call, so the colour scatter changes from frame to
		// frame and narrows as metallic decays.
		for (int i = 0; i < polars.size(); i++) {
			Polar polar = polars.get(i);
			Brush brush = brushes.get(i);

			int s = UsefulMethods.rand(-metallic, metallic);
			int red = Color.red(paint.getColor()) + s;
			int green = Color.green(paint.getColor()) + s;
			int blue = Color.blue(paint.getColor()) + s;
			
			if (red < 0) red = 0;
			if (green < 0) green = 0;
			if (blue < 0) blue = 0;
			if (red > 255) red = 255;
			if (green > 255) green = 255;
			if (blue > 255) blue = 255;
			brush.paint.setColor(Color.rgb(red, green, blue));
			brush.paint.setAlpha(paint.getAlpha());
		}
		for (Brush brush : brushes) {
			brush.draw(c);
		}
		PaintManager.alpha = prevAlpha;
		
		drawing = false;
		
		// The path is rewound before quadSmooth so it is rebuilt from all points rather than
		// appended to.
		if (!points.isEmpty()) {
			path.rewind();
			quadSmooth(points, path);
		}
	}
	
	@Override 
	public Brush copy() {
		PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		p.set(origPaint);
		// The bristle count is carried over, but offsets and widths are drawn afresh at random,
		// and alpha decay is passed as 0.
		return new ZenBrush(brushes.size(), p, smooth, 0, metallic, metallicDecay, mixDecay);
	}

	@Override
	public void destroy() {
		// Brush resets between strokes come through here: onDown, onUp and onMultiDown all call
		// it.
		prevDistance = 0;
		points.clear();
		path.rewind();
		attributes.reset();
		for (Brush brush : brushes) {
			brush.destroy();
		}
	}
	
	@Override
	public Stroke getStroke() {
		// The attributes are copied so that the destroy() after this call, which resets them,
		// leaves the stroke untouched.
		Attributes attrs = attributes.copy();
		return new Stroke(copy(), attrs);
	}
	
	public void drawCursor(Canvas c, int x, int y) {
		c.drawCircle(x, y, size/2, cursor);
	}

	private int prevBristles;
	private int prevMetallicity;
	private int prevMetallicDecay;
	private float prevMixRate;
	
	private int numBristles;
	
	public void setupDialog(View brushDialog) {
		// Values at dialog opening; numBristles then follows the bristle seekbar.
		prevBristles = brushes.size();
		prevMetallicity = metallic;
		prevMetallicDecay = metallicDecay;
		prevMixRate = mixDecay;
		numBristles = prevBristles;
		
		CustomStrokeView view = (CustomStrokeView)brushDialog.findViewById(R.id.stroke_view);
		
		PreferenceManager.getDefaultSharedPreferences(brushDialog.getContext());
		
		//ROWS FOR ATTRIBUTE VIEW
		final TableRow.LayoutParams params = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
	    params.span=2;
		TableLayout tb = (TableLayout)brushDialog.findViewById(R.id.brush_attributes_table);

		//BRISTLES TEXT VIEW
		TableRow row2 = new TableRow(brushDialog.getContext());
		TextView textView2 = new TextView(brushDialog.getContext());
		textView2.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		textView2.setText("Bristles:");
		row2.addView(textView2);
		
		//BRISTLES VALUE
		final TextView valView2 = new TextView(brushDialog.getContext());
		valView2.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		valView2.setText("0");
		valView2.setGravity(Gravity.RIGHT);
		row2.addView(valView2);
		// Rows go in at fixed table positions; adding at index 6 needs at least six children by
		// then, so the table must already hold rows besides those inserted here.
		tb.addView(row2, 2);

		//BRISTLES SEEKBAR
		TableRow row3 = new TableRow(brushDialog.getContext());
		final SeekBar bristles = new SeekBar(brushDialog.getContext());
		bristles.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
						// Progress 0..29 maps to 1..30 bristles. Only numBristles and its label
						// change; the bristle lists are untouched.
						numBristles = arg1+1;
						valView2.setText("" + numBristles);
					}
					@Override
					public void onStartTrackingTouch(SeekBar arg0) {}
					@Override
					public void onStopTrackingTouch(SeekBar arg0) {}
		});
		bristles.setMax(29);
		// The listener is attached first so this call updates the label, though SeekBar only calls
		// it when progress differs from its starting 0.
		bristles.setProgress(brushes.size()-1);
		row3.addView(bristles, params);
		tb.addView(row3, 3);
	
		//METALLICITY TEXT VIEW
		TableRow row6 = new TableRow(brushDialog.getContext());
		TextView textView6 = new TextView(brushDialog.getContext());
		textView6.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		textView6.setText("Metallicity:");
		row6.addView(textView6);
		
		//METALLICITY VAL
		final TextView valView6 = new TextView(brushDialog.getContext());
		valView6.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		valView6.setText("0");
		valView6.setGravity(Gravity.RIGHT);
		row6.addView(valView6);
		tb.addView(row6, 6);
		
		//METALLICITY SEEKBAR
		TableRow row7 = new TableRow(brushDialog.getContext());
		SeekBar metallicer = new SeekBar(brushDialog.getContext());
		metallicer.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
						// initialMetallic is set too, so the next onDown keeps the new value
						// instead of restoring the old one.
						metallic = arg1;
						initialMetallic = arg1;
						valView6.setText("" + metallic); 
					}
					@Override
					public void onStartTrackingTouch(SeekBar arg0) {}
					@Override
					public void onStopTrackingTouch(SeekBar arg0) {}
		});
		metallicer.setMax(100);
		metallicer.setProgress(metallic);
		row7.addView(metallicer, params);
		tb.addView(row7, 7);
		
		//DECAY TEXT VIEW
		TableRow row8 = new TableRow(brushDialog.getContext());
		TextView textView8 = new TextView(brushDialog.getContext());
		textView8.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		textView8.setText("Metallic Decay:");
		row8.addView(textView8);
		
		//DECAY VAL
		final TextView valView8 = new TextView(brushDialog.getContext());
		valView8.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		valView8.setText("0");
		valView8.setGravity(Gravity.RIGHT);
		row8.addView(valView8);
		tb.addView(row8, 8);
		
		//DECAY SEEKBAR
		TableRow row9 = new TableRow(brushDialog.getContext());
		SeekBar metallicDecayer = new SeekBar(brushDialog.getContext());
		metallicDecayer.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
						// Progress 0..100 maps to a decay of 0..5 by truncation: 0-19 gives 0,
						// 20-39 gives 1, and 100 gives 5, while the label shows raw progress.
						metallicDecay =(int)((float)5*(arg1/100.f));
						valView8.setText("" + arg1);	
					}
					@Override
					public void onStartTrackingTouch(SeekBar arg0) {}
					@Override
					public void onStopTrackingTouch(SeekBar arg0) {}
		});
		metallicDecayer.setMax(100);
		// Inverse of the mapping above: a decay of 3 sets progress 60.
		metallicDecayer.setProgress((int)(((float)metallicDecay/(float)5)*100));
		row9.addView(metallicDecayer, params);
		tb.addView(row9, 9);
	}
}
