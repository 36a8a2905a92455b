/*
 * Paints a stroke as a bundle of small sub-brushes, each a Simple brush held at a fixed random
 * polar offset from the touch path. onDown and onMove collect touch points and smooth them into
 * path. draw walks that path at fixed spacing from where its last call stopped, moving each
 * sub-brush; every few samples it ends and restarts them with freshly sampled, jittered colours.
 * onUp finishes the sub-brushes and packages the path as a StrokeResult. polars and brushes are
 * parallel lists sharing an index, prevDistance carries progress between draw calls, and
 * setupDialog adds sliders that change the bristle count, colour jitter and decay rates.
 */
package com.drabelio.sketch.brushes.old;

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

import com.dalvetec.painterfull.R;
import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.Camera;
import com.drabelio.sketch.CustomStrokeView;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.StrokeResult;
import com.drabelio.sketch.TouchEvent;
import com.drabelio.sketch.brushes.Hand;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.vector.Simple;

import custom.utils.Line;
import custom.utils.Point;
import custom.utils.Polar;
import custom.utils.UsefulMethods;

import java.util.LinkedList;
import java.util.List;

public class Bristle extends Brush{
	/**
	 * Touch samples of the current stroke, each with its pressure and drawCount; getStroke copies
	 * them into attributes and destroy clears them.
	 */
	List<TouchEvent> touches = new LinkedList<TouchEvent>();
	int drawCount = 0;
	/**
	 * Path length already walked by draw. Samples below it are skipped on later calls, so each
	 * part of the path is laid down once until destroy sets this back to 0.
	 */
	private float prevDistance = 0;
	/**
	 * Per-bristle offset from the path point, read by the same index as brushes; init fills the
	 * two lists together, so they must stay the same length.
	 */
	private List<Polar> polars = new LinkedList<Polar>();
	private List<Brush> brushes = new LinkedList<Brush>();
	/**
	 * draw ends and restarts every sub-brush once every refreshRate * pointsMul samples, and
	 * resamples colour and applies both decays at that point.
	 */
	private int refreshRate = 7;
	/**
	 * Subtracted from mixAmount at each restart; the result is clamped so mixAmount never drops
	 * below 0.
	 */
	private float mixDecay = 2;
	private int metallicDecay = 0;
	private int mixAmount = 100;
	/**
	 * Current half-range of the random shift added to each bristle's RGB channels; onDown resets
	 * it to initialMetallic and draw lowers it by metallicDecay.
	 */
	private int metallic;
	/**
	 * The paint as handed to init, kept apart from paint, which blending recolours during a
	 * stroke; onDown copies it back into paint.
	 */
	private Paint origPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int initialAlpha;
	private int initialMetallic;
	private boolean mix, blend;
	/**
	 * Nothing here assigns headType after this point, so init takes the ROUND branch.
	 */
	private int headType = ROUND;
	private static final int ROUND = 0, FAN = 1, ANGLE = 2;
	private int pointsMul = 1;
	/**
	 * Spacing in pixels between the samples draw takes along the path.
	 */
	private int spread = 40;
	private float initialSize = 0;
	private static final int METALLIC_FLOOR = 10;
	
	public Bristle(int bristles, PaintTracer paint, boolean smooth, int alphaDecay, int metallic,
			int metallicDecay, float mixDecay){
		super();
		initialBright = 0;
		type = BrushManager.BRISTLE;
		init(bristles, paint, smooth, alphaDecay, metallic, metallicDecay, mixDecay);
	}
	
	private void init(int bristles, PaintTracer paint, boolean smooth, int alphaDecay, int metallic, 
			int metallicDecay, float mixDecay){
		// Stroke style is set on the caller's paint before it is copied into this.paint, origPaint
		// and every sub-paint.
		paint.setStyle(Paint.Style.STROKE);
		this.paint.set(paint);
		origPaint.set(paint);
		initialAlpha = paint.getAlpha();
		
		this.metallic = metallic;
		initialMetallic = metallic;
		this.metallicDecay = metallicDecay;
		this.mixDecay = mixDecay;
		
		blend = true;
		if(blend){
			mix = true;
			mixAmount = 100;
		}

		// Builds one offset and one Simple sub-brush per bristle; for a count of zero or less both
		// lists stay empty.
		for(int i = 0; i < bristles; i++){
			float angle = 0, r = 0;
			if(headType == ROUND){
				// ROUND picks a random direction and a radius of up to half the stroke width
				// either side, so the bristles fill a disc whose diameter is the stroke width.
				angle = (float)Math.toRadians(UsefulMethods.rand(0f, 359f));
				r = (float)UsefulMethods.rand(-paint.getStrokeWidth() / 2, paint.getStrokeWidth() / 2);
			}
			else if(headType == FAN){
				angle = (float)Math.toRadians(UsefulMethods.rand(-30f, -150f));
				r = (float)UsefulMethods.rand(3 * paint.getStrokeWidth() / 4, paint.getStrokeWidth());
			}
			else if(headType == ANGLE){
				angle = (float) Math.toRadians(-45);
				r = (float)UsefulMethods.rand(-paint.getStrokeWidth() / 2, paint.getStrokeWidth() / 2);
			}
			
			polars.add(new Polar(r, angle));
			
			// The same shift goes to all three channels, which brightens or darkens the colour,
			// and each channel is then clamped into 0..255. For example, red 250 with s = 12 gives
			// 262, which is stored as 255.
			int s = (int)UsefulMethods.rand(-metallic, metallic);
			int red = Color.red(paint.getColor()) + s;
			int green = Color.green(paint.getColor()) + s;
			int blue = Color.blue(paint.getColor()) + s;
			if(red < 0){
				red = 0;
			}
			if(green < 0){
				green = 0;
			}
			if(blue < 0){
				blue = 0;
			}
			if(red > 255){
				red = 255;
			}
			if(green > 255){
				green = 255;
			}
			if(blue > 255){
				blue = 255;
			}

			PaintTracer sub = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
			sub.set(this.paint);
			sub.setColor(Color.rgb(red, green, blue));
			sub.setAlpha(paint.getAlpha());
			// Bristle width shrinks as the count grows and scales with 1% of the stroke width.
			// With 20 bristles and width 50 this is rand(3.2, 4.8) * 0.5, so 1.6 to 2.4.
			sub.setStrokeWidth((float)UsefulMethods.rand(4 * (1 - bristles / 100f), 6 * (1 - bristles / 100f)) * (paint.getStrokeWidth() / 100));
			brushes.add(new Simple(sub, true));
		}
		this.smooth = smooth;

		// Half of the stroke width plus the widest possible bristle width; with width 50 and 20
		// bristles, (50 + 4.8 * 0.5) / 2 = 26.2.
		initialSize = (paint.getStrokeWidth() + 
				6 * (1 - bristles / 100f) * (paint.getStrokeWidth() / 100)) / 2f;

		this.cursor.setColor(Color.DKGRAY);
		this.cursor.setDither(true);
		this.cursor.setStrokeJoin(Paint.Join.ROUND);
		this.cursor.setStrokeCap(Paint.Cap.ROUND);
		this.cursor.setStrokeWidth(1);
		this.cursor.setShadowLayer(1, 1, 1, Color.LTGRAY);
	}
	
	@Override
	public void onDown(int x, int y){
		prevX = x;
		prevY = y;
		
		// Undoes the colour and metallic changes made during the last stroke, so each stroke
		// starts from the configured paint.
		paint.set(origPaint);
		metallic = initialMetallic;
		attributes.paint.set(origPaint);
		
		points.add(new Point(x, y));
		paint.applyShadowLayer();

		// Each stroke starts fully mixed, and draw lowers mixAmount from here.
		mixAmount = 100;
		touches.add(new TouchEvent(x, y, Pressure.pressure, 0));
		if(Brush.blend){
			// The sample radius scales with pressure only in pressure modes SIZE and BOTH. In other
			// modes the full stroke width is used.
			int color = getBlendColor(x, y, paint.getColor(), (int)((Pressure.mode == Pressure.SIZE 
					|| Pressure.mode == Pressure.BOTH ? Pressure.pressure : 1) * origPaint.getStrokeWidth()),
					origPaint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(color), Color.red(color),
					Color.green(color), Color.blue(color)));
		}
		else if(blend && !test){
			// The static Brush blend settings are saved, replaced for this one sample with values
			// from this brush, and then put back, so the shared settings hold their old values
			// once the call returns.
			int backTreatment = Brush.backTreatment;
			boolean mix = Brush.mix;
			int mixAmount = Brush.mixAmount;
			int blendStrength = Brush.blendStrength;
			
			Brush.backTreatment = 2;
			Brush.mix = true;
			Brush.mixAmount = this.mixAmount;
			Brush.blendStrength = PaintManager.alpha;
			int color = getBlendColor(x, y, paint.getColor(), (int)((Pressure.mode == Pressure.SIZE 
					|| Pressure.mode == Pressure.BOTH ? Pressure.pressure : 1) * origPaint.getStrokeWidth() * 2),
					origPaint.getAlpha());
			paint.setColor(Color.argb(paint.getAlpha(), Color.red(color),
					Color.green(color), Color.blue(color)));
			
			Brush.backTreatment = backTreatment;
			Brush.mix = mix;
			Brush.mixAmount = mixAmount;
			Brush.blendStrength = blendStrength;
		}
		// Alpha is reset after blending, so only the sampled RGB carries over.
		paint.setAlpha(initialAlpha);
		
		// Gives each bristle its own jittered copy of the sampled colour before draw starts it.
		for(int i = 0; i < polars.size(); i++){
			Polar polar = polars.get(i);
			Brush b = brushes.get(i);
			
			int s = (int)UsefulMethods.rand(-metallic, metallic);
			int red = Color.red(paint.getColor()) + s;
			int green = Color.green(paint.getColor()) + s;
			int blue = Color.blue(paint.getColor()) + s;
			if(red < 0){
				red = 0;
			}
			if(green < 0){
				green = 0;
			}
			if(blue < 0){
				blue = 0;
			}
			if(red > 255){
				red = 255;
			}
			if(green > 255){
				green = 255;
			}
			if(blue > 255){
				blue = 255;
			}
			b.paint.setColor(Color.rgb(red, green, blue));
			b.paint.setAlpha(paint.getAlpha());
		}
	}
	
	@Override
	public void onMove(int x, int y){
		points.add(new Point(x, y));
		// cubicSmooth is given all the points so far together with path; draw later measures path
		// from its start.
		cubicSmooth(points, path);
		
		prevX = x;
		prevY = y;
		
		// drawCount is stored with the touch and then zeroed, so each TouchEvent carries the count
		// gathered since the previous one.
		touches.add(new TouchEvent(x, y, Pressure.pressure, drawCount));
		drawCount = 0;
	}
	
	@Override
	public StrokeResult onUp(Canvas canvas){
		attributes.blendAttributes.remember();
		touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, drawCount));
		
		Brush p = brushes.get(0);
		
		// Draws each sub-brush's pending segment onto canvas and ends it before the stroke is
		// packaged.
		for(Brush b : brushes){
			b.draw(canvas);
			b.onUp(canvas);
		}
		
		Stroke stroke = null;
		// An empty path gives no Stroke, and the result is then an empty StrokeResult.
		if(!path.isEmpty()){
			paint.clearShadowLayer();
			stroke = getStroke();
		}
		
		StrokeResult res;
		if(stroke == null){
			destroy();
			res = new StrokeResult();
		}
		else{
			// The path is copied before destroy() rewinds this.path. The result size is twice the
			// global width, times maxPressure except in pressure mode SCREEN.
			PathTracer path = new PathTracer();
			path.set(this.path);
			float size = (PaintManager.width) * 2;
			float pressure = Pressure.mode == Pressure.SCREEN ? 1 : maxPressure;
			res = new StrokeResult(path, size * pressure);
			destroy();
		}
		return res;
	}
	
	@Override
	public void onMultiDown(int x1, int y1, int x2, int y2){
		destroy();
		// Only the brush with index 0 forwards multi-touch to Hand, while every brush still drops
		// its current stroke.
		if(index == 0){
			Hand.onMultiDown(x1, y1, x2, y2);
		}
	}
	
	@Override
	public void onMultiMove(int x1, int y1, int x2, int y2){
		if(index == 0){
			Hand.onMultiMove(x1, y1, x2, y2);
		}
	}
	
	@Override
	public void onMultiUp(){
		if(index == 0){
			Hand.onMultiUp();
		}
	}
	
	@Override
	public void drawCursor(Canvas canvas, int x, int y){
	}
	
	
	// plain old bristles ( no vectors )
	public void draw2(Canvas canvas){
		canvas.drawPath(path, origPaint);
	}
	
	@Override
	public void draw(Canvas canvas){
		// In test mode the canvas is drawn without the Camera matrix and without save and restore.
		if(!test){
			canvas.save();
			Camera.applyMatrix(canvas);
		}
		
		PathMeasure pm = new PathMeasure(path, false);
		float l = pm.getLength();
		float[] tan = new float[2], pos = new float[2];
		// Clamped to at least 1 so the loop below always advances.
		float step = spread;
		if(step < 1){
			step = 1;
		}
		// Caps how far past prevDistance a single call walks. The rest is picked up on later
		// calls, because prevDistance only advances by what is drawn.
		if(l - prevDistance > TRAIL ){
			l = prevDistance + TRAIL;
		}
		// ii counts every sample from the start of the path, whether skipped or drawn, so the
		// restart schedule stays tied to path position rather than to call boundaries.
		int ii = 0;
		// i runs from 0 on every call, but only samples at or beyond prevDistance are drawn. With
		// step 40 and l 130 on a fresh path, samples at 0, 40, 80 and 120 are drawn and
		// prevDistance becomes 160; a later call with l 200 then draws only the sample at 160.
		for(int i = 0; i < l; i += step){
			if(i >= prevDistance){
				pm.getPosTan(i, pos, tan);
				Line line = new Line(pos[0], pos[1], pos[0] + 10 * tan[0], pos[1] + 10 * tan[1]);
				
				int x = (int)pos[0];
				int y = (int)pos[1];

				angle = 0;
				// Sample 0 is reached only when prevDistance is 0, that is, on the first draw
				// after destroy. It samples the colour and starts each bristle with onDown.
				if(ii == pointsMul * 0){
					if(Brush.blend){
						int color = getBlendColor(x, y, paint.getColor(), (int)((Pressure.mode == Pressure.SIZE 
								|| Pressure.mode == Pressure.BOTH ? Pressure.pressure : 1) * origPaint.getStrokeWidth()),
								origPaint.getAlpha());
						paint.setColor(Color.argb(Color.alpha(color), Color.red(color),
								Color.green(color), Color.blue(color)));
					}
					else if(blend && !test){
						int backTreatment = Brush.backTreatment;
						boolean mix = Brush.mix;
						int mixAmount = Brush.mixAmount;
						int blendStrength = Brush.blendStrength;
						
						Brush.backTreatment = 2;
						Brush.mix = true;
						Brush.mixAmount = this.mixAmount;
						Brush.blendStrength = PaintManager.alpha;
						int color = getBlendColor(x, y, paint.getColor(), (int)((Pressure.mode == Pressure.SIZE 
								|| Pressure.mode == Pressure.BOTH ? Pressure.pressure : 1) * origPaint.getStrokeWidth() * 2),
								origPaint.getAlpha());
						paint.setColor(Color.argb(paint.getAlpha(), Color.red(color),
								Color.green(color), Color.blue(color)));
						
						Brush.backTreatment = backTreatment;
						Brush.mix = mix;
						Brush.mixAmount = mixAmount;
						Brush.blendStrength = blendStrength;
					}
					paint.setAlpha(initialAlpha);
					
					for(int a = 0; a < polars.size(); a++){
						Polar polar = polars.get(a);
						Brush b = brushes.get(a);
						
						float pressureX = 1;
						float pressureY = 1;
						
						// The offset is scaled by pressure only in modes SIZE and BOTH. With r 10,
						// a polar angle of 90 degrees and pressure 0.5 in SIZE mode, the bristle
						// sits at (x, y + 5).
						int px = (int) (x + (Pressure.mode == Pressure.SIZE 
								|| Pressure.mode == Pressure.BOTH ? Pressure.pressure : 1) * polar.r * pressureX * Math.cos(polar.angle + angle));
						int py = (int) (y + (Pressure.mode == Pressure.SIZE 
								|| Pressure.mode == Pressure.BOTH ? Pressure.pressure : 1) * polar.r * pressureY * Math.sin(polar.angle + angle));
						
						b.paint.setAlpha(initialAlpha);
						b.onDown(px, py);
					}
				}
				
				// True when ii is 6, 13, 20 and so on with refreshRate 7 and pointsMul 1, so with
				// spread 40 the bristles restart every 280 px of path.
				if((ii + 1) % (refreshRate * pointsMul) == 0){
					if(Brush.blend){
						int color = getBlendColor(x, y, paint.getColor(), (int)((Pressure.mode == Pressure.SIZE 
								|| Pressure.mode == Pressure.BOTH ? Pressure.pressure : 1) * origPaint.getStrokeWidth() * 2),
								origPaint.getAlpha());
						paint.setColor(Color.argb(paint.getAlpha(), Color.red(color),
								Color.green(color), Color.blue(color)));
					}
					else if(blend && !test){
						int backTreatment = Brush.backTreatment;
						boolean mix = Brush.mix;
						int mixAmount = Brush.mixAmount;
						int blendStrength = Brush.blendStrength;
						
						Brush.backTreatment = 2;
						Brush.mix = true;
						Brush.mixAmount = this.mixAmount;
						Brush.blendStrength = PaintManager.alpha;
						int color = getBlendColor(x, y, paint.getColor(), (int)((Pressure.mode == Pressure.SIZE 
								|| Pressure.mode == Pressure.BOTH ? Pressure.pressure : 1) * origPaint.getStrokeWidth() * 2),
								origPaint.getAlpha());
						paint.setColor(Color.argb(paint.getAlpha(), Color.red(color),
								Color.green(color), Color.blue(color)));
						
						Brush.backTreatment = backTreatment;
						Brush.mix = mix;
						Brush.mixAmount = mixAmount;
						Brush.blendStrength = blendStrength;
					}
					// Both decays happen only at restarts, so a long stroke picks up less canvas
					// colour and less jitter as it goes, down to 0.
					mixAmount -= mixDecay;
					if(mixAmount < 0){
						mixAmount = 0;
					}
					
					metallic -= metallicDecay;
					if(metallic < 0){
						metallic = 0;
					}
					
					// Restarting from the previous sample lets the new segments join the ones just
					// finished without a gap.
					pm.getPosTan(i - step * pointsMul, pos, tan);
					Point prev = new Point(pos[0], pos[1]);
					
					for(int a = 0; a < polars.size(); a++){
						Brush b = brushes.get(a);
						Polar polar = polars.get(a);
						// Each bristle is drawn and ended, re-coloured from the freshly blended
						// paint within the current metallic range, and then started again.
						b.draw(canvas);
						b.onUp(canvas);
						
						int m = (int)UsefulMethods.rand(-metallic, metallic);
						int red = Color.red(paint.getColor()) + m;
						int green = Color.green(paint.getColor()) + m;
						int blue = Color.blue(paint.getColor()) + m;
						if(red < 0){
							red = 0;
						}
						if(green < 0){
							green = 0;
						}
						if(blue < 0){
							blue = 0;
						}
						if(red > 255){
							red = 255;
						}
						if(green > 255){
							green = 255;
						}
						if(blue > 255){
							blue = 255;
						}
						b.paint.setColor(Color.rgb(red, green, blue));
						b.paint.setAlpha(paint.getAlpha());
							
						float pressureX = 1;
						float pressureY = 1;
						int px = (int) (prev.x + (Pressure.mode == Pressure.SIZE 
														|| Pressure.mode == Pressure.BOTH ? Pressure.pressure : 1) 
												* polar.r * pressureX * Math.cos(polar.angle + angle));
						int py = (int) (prev.y + (Pressure.mode == Pressure.SIZE 
														|| Pressure.mode == Pressure.BOTH ? Pressure.pressure : 1) 
												* polar.r * pressureY * Math.sin(polar.angle + angle));
	
						b.onDown(px, py);
					}
				}
				else{
					// Between restarts, each bristle just extends its current segment to its
					// offset from this sample.
					for(int a = 0; a < polars.size(); a++){
						Polar polar = polars.get(a);
						Brush b = brushes.get(a);
					
						float pressureX = 1;
						float pressureY = 1;
						
						int px = (int) (x + (Pressure.mode == Pressure.SIZE 
														|| Pressure.mode == Pressure.BOTH ? Pressure.pressure : 1) 
												* polar.r * pressureX * Math.cos(polar.angle + angle));
						int py = (int) (y + (Pressure.mode == Pressure.SIZE 
														|| Pressure.mode == Pressure.BOTH ? Pressure.pressure : 1) 
												* polar.r * pressureY * Math.sin(polar.angle + angle));

						b.onMove(px, py);
					}
				}
				
				drawCount = 0;
				// prevDistance grows by step for every drawn sample, marking where the next call
				// resumes.
				prevDistance += step;
			}
			ii++;
		}
		
		// Draws the open segments so the bristles show while the stroke is still in progress.
		for(Brush b: brushes){
			b.draw(canvas);
		}

		if(!test){
			canvas.restore();
		}
	}
	
	@Override
	public Brush copy(){
		PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		p.set(origPaint);
		// Builds a new Bristle from origPaint with the same bristle count and the current metallic
		// and decay values. init draws new random offsets and colours, so the copy does not
		// reproduce this brush's bristle layout.
		return new Bristle(brushes.size(), p, smooth, 0, metallic, metallicDecay, mixDecay);
	}
	
	@Override
	public void destroy(){
		// Resetting prevDistance makes the next draw start from the beginning of the path, where
		// sample 0 starts the bristles again.
		prevDistance = 0;
		points.clear();
		path.rewind();
		attributes.reset();
		touches.clear();
	}
	
	@Override
	public Stroke getStroke(){
		// Touches are copied into attributes before attributes.copy() runs, so the Stroke's
		// snapshot holds them.
		attributes.touches.clear();
		for(TouchEvent touch : touches){
			attributes.touches.add(touch);
		}
		Attributes attributes = this.attributes.copy();
		return new Stroke(copy(), attributes);
	}
	
	private int prevBristles;
	private int prevMetallicity;
	private int prevMetallicDecay;
	private float prevMixRate;
	private int numBristles;
	public void setupDialog(View v){
		// The current settings are recorded before the sliders can change them.
		prevBristles = brushes.size();
		prevMetallicity = metallic;
		prevMetallicDecay = metallicDecay;
		prevMixRate = mixDecay;
		
		numBristles = prevBristles;
		
		CustomStrokeView strokeView = (CustomStrokeView)v.findViewById(R.id.stroke_view);
		PreferenceManager.getDefaultSharedPreferences(v.getContext());

		TableRow.LayoutParams trlp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		trlp.span = 2;
		
		// Rows are inserted at fixed indices 2, 3 and 6 to 11 of brush_attributes_table, so the
		// table must already hold enough rows for each of those indices to be valid when it is
		// used.
		TableLayout tb = (TableLayout)v.findViewById(R.id.brush_attributes_table);
		// row 2 ( heading )
		TableRow tr2 = new TableRow(v.getContext());
		TextView bristles = new TextView(v.getContext());
		bristles.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		bristles.setText("Bristles:");
		tr2.addView(bristles);
		final TextView bristlesValue = new TextView(v.getContext());
		bristlesValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		bristlesValue.setText("0");
		bristlesValue.setGravity(Gravity.RIGHT);
		tr2.addView(bristlesValue);
		tb.addView(tr2, 2);
		//row 3 ( control )
		TableRow tr3 = new TableRow(v.getContext());
		SeekBar bristler = new SeekBar(v.getContext());
		bristler.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser){
				// The slider runs from 0 to 80, giving 1 to 81 bristles. A new count rebuilds the
				// offsets and sub-brushes.
				numBristles = progress + 1;
				// Rebuilding clears both lists before init, so offsets and sub-brushes stay
				// paired. init also re-copies paint and origPaint and sets initialMetallic from
				// the current metallic.
				if(numBristles != brushes.size()){
					PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
					p.set(origPaint);
					polars.clear();
					brushes.clear();
					init(numBristles, p, smooth, 0, metallic, metallicDecay, mixDecay);
				}
				bristlesValue.setText(numBristles + "");
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar){
				
			}
		});
		bristler.setMax(80);
		// The count minus 1 matches the +1 in the listener; if setting it fires the listener with
		// the same count, no rebuild happens.
		bristler.setProgress(brushes.size() - 1);
		tr3.addView(bristler, trlp);
		tb.addView(tr3, 3);
		
		//row 6 (heading)
		TableRow tr6 = new TableRow(v.getContext());
		TextView metallicText = new TextView(v.getContext());
		metallicText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		metallicText.setText("Metallicity:");
		tr6.addView(metallicText);
		final TextView metallicValue = new TextView(v.getContext());
		metallicValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		metallicValue.setText("0");
		metallicValue.setGravity(Gravity.RIGHT);
		tr6.addView(metallicValue);
		tb.addView(tr6, 6);
		//row 7 (control)
		TableRow tr7 = new TableRow(v.getContext());
		SeekBar metallicer = new SeekBar(v.getContext());
		metallicer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser){
				// Progress 0..100 is used directly as the jitter half-range in colour steps.
				metallic = progress;
				metallicValue.setText(progress + "");
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){
				
			}
	
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){
				
			}
		});
		metallicer.setMax(100);
		metallicer.setProgress(metallic);
		tr7.addView(metallicer, trlp);
		tb.addView(tr7, 7);
		
		//row 8 (heading)
		TableRow tr8 = new TableRow(v.getContext());
		TextView metallicDecayText = new TextView(v.getContext());
		metallicDecayText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		metallicDecayText.setText("Metallic Decay:");
		tr8.addView(metallicDecayText);
		final TextView metallicDecayValue = new TextView(v.getContext());
		metallicDecayValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		metallicDecayValue.setText("0");
		metallicDecayValue.setGravity(Gravity.RIGHT);
		tr8.addView(metallicDecayValue);
		tb.addView(tr8, 8);
		//row 9 (control)
		TableRow tr9 = new TableRow(v.getContext());
		SeekBar metallicDecayer = new SeekBar(v.getContext());
		metallicDecayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser){
				// Progress 0..100 maps to 0..5 by truncation: 50 gives 2.5, which is stored as 2.
				metallicDecay = (int) (5 * ((float)progress / 100));
				metallicDecayValue.setText(progress + "");
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){
				
			}
	
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){
				
			}
		});
		metallicDecayer.setMax(100);
		// This is the inverse of the listener mapping, so a stored 2 shows as 40, and a value set
		// at 50 reappears as 40.
		metallicDecayer.setProgress((int)((float)metallicDecay / 5 * 100));
		tr9.addView(metallicDecayer, trlp);
		tb.addView(tr9, 9);
		
		
		
		//row 10 (heading)
		TableRow tr10 = new TableRow(v.getContext());
		TextView mixDecayText = new TextView(v.getContext());
		mixDecayText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		mixDecayText.setText("Mix Rate:");
		tr10.addView(mixDecayText);
		final TextView mixDecayValue = new TextView(v.getContext());
		mixDecayValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		mixDecayValue.setText("0");
		mixDecayValue.setGravity(Gravity.RIGHT);
		tr10.addView(mixDecayValue);
		tb.addView(tr10, 10);
		//row 11 (control)
		TableRow tr11 = new TableRow(v.getContext());
		SeekBar mixDecayer = new SeekBar(v.getContext());
		mixDecayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser){
				// Uses the same 0..5 mapping, cast to int before being stored in the float, so mix
				// rates are whole steps; 30 gives 1.
				mixDecay = (int) (5 * ((float)progress / 100));
				mixDecayValue.setText(progress + "");
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){
				
			}
	
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){
				
			}
		});
		mixDecayer.setMax(100);
		mixDecayer.setProgress((int)((float)mixDecay / 5 * 100));
		tr11.addView(mixDecayer, trlp);
		tb.addView(tr11, 11);
		
		
	}
	
}
