/*
 * Paints a stroke as a cluster of bristle sub-brushes, each held at a polar offset from the touch
 * point with its own slightly shifted color and width. onDown resets the stroke, takes the color
 * from the canvas blend and recolors every bristle. onMove moves each bristle and decays the mix,
 * metallic and alpha values. draw3 recolors the bristles, draws them and rebuilds the smoothed
 * path, and onUp draws once more and packages the path and a copy of the brush as the stroke
 * result. Static Brush and PaintManager settings are changed only for one call and then restored,
 * and setupDialog adds seek bars that edit the bristle settings.
 */
package com.drabelio.sketch.brushes.old;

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

import com.dalvetec.painterfull.R;
import com.drabelio.sketch.Attributes;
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

import custom.utils.Point;
import custom.utils.Polar;
import custom.utils.UsefulMethods;

import java.util.LinkedList;
import java.util.List;

public class ZenBrush extends Brush {
	
	/**
	 * Head shapes that init uses to place the bristles; each shape picks angle and radius
	 * differently.
	 */
	private static final int ROUND = 0;
	private static final int FAN = 1;
	private static final int ANGLE = 2;
	
	private static final int METALLIC_FLOOR = 10;
	
	private float initialSize;
	private boolean drawing;
	//color
	private int metallic;
	/**
	 * Restored into metallic on every onDown, because onMove wears metallic down as the stroke
	 * goes on.
	 */
	private int initialMetallic;
	//decay
	private int metallicDecay;
	//alpha
	private int alpha;
	private int initialAlpha;
	private int alphaDecay;
	//mix
	private int mixAmount;
	//smaller, more mix
	private float mixDecay;
	
	/**
	 * Touches recorded during the current stroke; getStroke copies them into attributes before
	 * destroy clears them.
	 */
	List<TouchEvent> touches = new LinkedList<TouchEvent>();
	
	int drawCount = 0;
	private float startSize;
	private int headType;
	private int spread;
	private int pointsMul;
	
	private float prevMixRate;
	private int prevBristles;
	private int prevMetallicity;
	private int prevMetallicDecay;
	private boolean mix;
	private int numBristles;
	private boolean blend;
	
	private float prevDistance = 0;
	
	/**
	 * Parallel to brushes: the polar at index i is the offset of the bristle brush at the same
	 * index.
	 */
	private List<Polar> polars = new LinkedList<Polar>();
	private List<Brush> brushes = new LinkedList<Brush>();
	private int refreshRate = 3;
	
	//blend
	private Paint origPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * Writes the static Brush.initialBright, so the change affects every Brush, not only this one.
	 */
	public ZenBrush(int bristles, PaintTracer paint, boolean smooth, int alphaDecay, int metallic, int metallicDecay, float mixRate){
		super();
		//mix is always on now, mix # determines how opaque it is
		Brush.initialBright = 0;
		type = 8;
		//init
		init(bristles, paint, smooth, alphaDecay, metallic, metallicDecay, mixRate);
	}
	
	private void init(int bristles, PaintTracer paint, boolean smooth, int alphaDecay, int metallic, int metallicDecay, float mixRate){
		
		this.headType = ROUND;
		this.pointsMul = 1;
		this.spread = 40;
		
		// Sets STROKE on the caller's paint too, before it is copied into this.paint and
		// origPaint.
		paint.setStyle(Paint.Style.STROKE);		
		this.paint.set(paint);
		origPaint.set(paint);
		this.initialAlpha = paint.getAlpha();
		this.alpha = initialAlpha;
		this.alphaDecay = alphaDecay;
		//no alpha decay for now
		this.alphaDecay = 0;
		
		this.metallic = metallic;
		this.initialMetallic = metallic;
		this.metallicDecay = metallicDecay;
		this.mixAmount = 100;
		this.mixDecay = mixRate;
		
		this.blend = true; 
		
		if(blend) {
			mix = true;
			mixAmount = 100;
		}
		
		//reset polars
		brushes.clear();
		polars.clear();
		
		
		//place bristles in polar coordinates
		startSize = paint.getStrokeWidth();
		// Each pass makes one polar and one bristle brush, so polars and brushes always have the
		// same length and order.
		for(int i = 0; i < bristles; i++){
			
			float angle = 0;
			float radius = 0;
			
			if(headType == ROUND){
				// Degrees are converted to radians because onMove passes polar.angle + angle to
				// Math.cos and Math.sin. A negative radius puts the bristle on the far side of the
				// center.
				angle = (float) Math.toRadians( UsefulMethods.rand(0, 359) );
				radius = (float) UsefulMethods.rand(-paint.getStrokeWidth()/2, paint.getStrokeWidth()/2);
			}else if(headType == FAN){
				angle = (float) Math.toRadians( UsefulMethods.rand(-30, -150) );
				radius = (float) UsefulMethods.rand(3*paint.getStrokeWidth()/4, paint.getStrokeWidth());
			}else if(headType == ANGLE){
				angle = (float) Math.toRadians(-45);
				radius = (float) UsefulMethods.rand(-paint.getStrokeWidth()/2, paint.getStrokeWidth()/2);
			}
			polars.add(new Polar(radius, angle));
			
			//sub paintbrushes
			//metallicity
			int bias = (int) UsefulMethods.rand(-metallic, metallic);
			int _red = Color.red(paint.getColor()) + bias;
			int _grn = Color.green(paint.getColor()) + bias;
			int _blu = Color.blue(paint.getColor()) + bias;
			
			if(_red < 0) _red = 0;
			if(_grn < 0) _grn = 0;
			if(_blu < 0) _blu = 0;
			
			if(_red > 255) _red = 255;
			if(_grn > 255) _grn = 255;
			if(_blu > 255) _blu = 255;
			
			PaintTracer _paint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
			_paint.set(this.paint);
			_paint.setColor(Color.rgb(_red, _grn, _blu));
			//opacity
			_paint.setAlpha(paint.getAlpha());
			//density
			_paint.setStrokeWidth((float) UsefulMethods.rand(10*(1-bristles/80f), 20*(1-bristles/80f))*(paint.getStrokeWidth()/80f));
			
			brushes.add(new ZenBristle(_paint, true, (int) UsefulMethods.rand(1, 50), 0));		
		}
		
		this.smooth = smooth;
		
		cursor.setStyle(Paint.Style.STROKE);
		cursor.setColor(Color.DKGRAY);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(2);	
		cursor.setShadowLayer(2f, 1, 1, Color.LTGRAY);
		
		// With width 80 and 40 bristles this gives 80 + 20*0.5*1 = 90. At 80 bristles the added
		// term is zero, and above 80 it becomes negative.
		initialSize = startSize + 20*(1-bristles/80f)*(paint.getStrokeWidth()/80f);
	}
		
	public void onDown(int x, int y){
		// Clears the points, path and touches of any earlier stroke before this one starts.
		destroy();
		
		prevX = x;
		prevY = y;
		
		// The paint is restored from origPaint because the blending and draw3 calls of the last
		// stroke changed its color and alpha.
		paint.set(origPaint);
		metallic = initialMetallic;
		alpha = initialAlpha;
		attributes.paint.set(origPaint);
		
		points.add(new Point(x, y));
		paint.applyShadowLayer();
			
		mixAmount = 100;
		
		//record touch
		touches.add(new TouchEvent(x, y, Pressure.pressure, 0));
		
		//blending
		if(Brush.blend){
			// The blend sample width follows the pressure only when Pressure.mode is SIZE or BOTH.
			paint.setColor(getBlendColor((int)x, (int)y, paint.getColor(), (int)(origPaint.getStrokeWidth()*(Pressure.mode == Pressure.SIZE || Pressure.mode == Pressure.BOTH ? Pressure.pressure : 1)), origPaint.getAlpha()));		
		}else if(blend && !test){
			// The static Brush blend settings are saved, replaced for this single getBlendColor
			// call, then restored, so other brushes keep their own settings.
			int prevBackTreatment = Brush.backTreatment;
			boolean prevMix = Brush.mix;
			int prevMixAmount = Brush.mixAmount;
			int prevBlendStrength = Brush.blendStrength;
			Brush.backTreatment = 2;
			Brush.mix = true;
			Brush.mixAmount = mixAmount;
			Brush.blendStrength = PaintManager.alpha;
			int blendColor = getBlendColor((int)x, (int)y, paint.getColor(), (int)(origPaint.getStrokeWidth()*(Pressure.mode == Pressure.SIZE || Pressure.mode == Pressure.BOTH ? Pressure.pressure : 1)), origPaint.getAlpha());
			// Only the RGB of the blended color is kept; the paint keeps its own alpha.
			paint.setColor(Color.argb(paint.getAlpha(), Color.red(blendColor), Color.green(blendColor), Color.blue(blendColor)));
			Brush.backTreatment = prevBackTreatment;
			Brush.mix = prevMix;
			Brush.mixAmount = prevMixAmount;
			Brush.blendStrength = prevBlendStrength;
		}
				
		//metallicity, etc.
		
		paint.setAlpha(this.initialAlpha);
		
		// Each bristle gets its own fresh metallic bias around the blended color, so the bristles
		// start the stroke in slightly different shades.
		for(int i = 0; i < polars.size(); i++){
			Polar polar = polars.get(i);
			Brush brush = brushes.get(i);
			int bias = (int) UsefulMethods.rand(-metallic, metallic);
			int _red = Color.red(paint.getColor()) + bias;
			int _grn = Color.green(paint.getColor()) + bias;
			int _blu = Color.blue(paint.getColor()) + bias;
			
			if(_red < 0) _red = 0;
			if(_grn < 0) _grn = 0;
			if(_blu < 0) _blu = 0;
			
			if(_red > 255) _red = 255;
			if(_grn > 255) _grn = 255;
			if(_blu > 255) _blu = 255;
			
			brush.paint.setColor(Color.rgb(_red, _grn, _blu));
			brush.paint.setAlpha(paint.getAlpha());
		}
	}
	
	/**
	 * Each bristle follows the touch at its polar offset, turned by the brush angle. When
	 * Pressure.mode is SIZE or BOTH the offset is scaled by pressure, so light pressure pulls the
	 * bristles in toward the center.
	 */
	public void onMove(int x, int y){
		
		points.add(new Point(x, y));
		
		// The cursor radius in drawCursor is half of this size.
		size = startSize*(Pressure.mode == Pressure.SIZE || Pressure.mode == Pressure.BOTH ? Pressure.pressure : 1);
		for(int i = 0; i < polars.size(); i++){
			Polar polar = polars.get(i);
			Brush brush = brushes.get(i);
			
			// With pressure 0.5 in SIZE mode, r = 10 and a total angle of 0, the bristle lands at
			// x + 5, y.
			int pX = (int) (x + (Pressure.mode == Pressure.SIZE || Pressure.mode == Pressure.BOTH ? Pressure.pressure : 1)*polar.r * Math.cos( polar.angle + angle )) ;
			int pY = (int) (y + (Pressure.mode == Pressure.SIZE || Pressure.mode == Pressure.BOTH ? Pressure.pressure : 1)*polar.r * Math.sin( polar.angle + angle ));
			
			brush.onMove(pX, pY);
		}
		
		// The float decay is subtracted from an int, so each step truncates. With mixDecay 2.5,
		// mixAmount goes 100, 97, 94, and it never falls below 0.
		mixAmount -= mixDecay;
		if(mixAmount < 0) mixAmount = 0;
		
		metallic -= metallicDecay;
		if(metallic < 0) metallic = 0;
				
		alpha -= alphaDecay;
		if(alpha < 0) alpha = 0;
		
		//record touch
		prevX = x;
		prevY = y;
		touches.add(new TouchEvent(x, y, Pressure.pressure, drawCount));
		// drawCount goes back to 0 after each recorded touch, so each TouchEvent carries the count
		// since the previous one.
		drawCount = 0;
	}
	
	public StrokeResult onUp(Canvas c){
		
		// The final draw comes before the bristles are destroyed, because drawing needs their
		// paths.
		draw(c, true);
		for(Brush brush : brushes) brush.destroy();
		
		attributes.blendAttributes.remember();
		touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, drawCount));
		
		Stroke stroke = null;
		// An empty path means nothing was drawn, and then an empty StrokeResult is returned.
		if(!path.isEmpty()){
			paint.clearShadowLayer();
			// getStroke must run before destroy, which clears the touches it copies.
			stroke = getStroke();
		}
		
		StrokeResult strokeInfo;
		if(stroke != null) {
			PathTracer temp = new PathTracer();
			temp.set(path);
			// The stroke width is doubled and scaled by the peak pressure, except in Pressure.mode
			// SCREEN, where pressure does not change size.
			strokeInfo = new StrokeResult(temp, PaintManager.width*2*(Pressure.mode == Pressure.SCREEN ? 1 : maxPressure));
			destroy();
		} else {
			destroy();
			strokeInfo = new StrokeResult();
		}
		return strokeInfo;
	}
	
	/**
	 * Resets everything the stroke built up, including each bristle's own state, so the next
	 * stroke starts empty.
	 */
	public void destroy(){
		prevDistance = 0;
		
		points.clear();
		path.rewind();
		
		attributes.reset();
		
		//multi
		touches.clear();
		
		for(Brush brush : brushes) brush.destroy();
	}	
	
	//multi event
	public void onMultiDown(int x1, int y1, int x2, int y2){
		destroy();
		// Only the brush with index 0 forwards two-finger gestures to Hand, so the gesture is
		// handled once.
		if(index == 0 ) Hand.onMultiDown(x1, y1, x2, y2);
	}
	public void onMultiMove(int x1, int y1, int x2, int y2){
		if(index == 0 ) Hand.onMultiMove(x1, y1, x2, y2);
	}
	public void onMultiUp(){
		if(index == 0 ) Hand.onMultiUp();
	}
	
	public void draw2(Canvas c){
		c.drawPath(path, origPaint);
	}
	
	public void draw(Canvas c){
		draw(c, false);
	}
	/**
	 * fillZen is ignored; every draw goes through draw3.
	 */
	public void draw(Canvas c, boolean fillZen){
		draw3(c);
	}
	
	public void draw3(Canvas c){
				
		// When the global blend is on, mixing is switched off and the canvas color is sampled at
		// the last touch point.
		if(Brush.blend){
			Brush.mix = false;
			Brush.mixAmount = 0;
			paint.setColor(getBlendColor((int)prevX, (int)prevY, paint.getColor(), (int)(origPaint.getStrokeWidth()*(Pressure.mode == Pressure.SIZE || Pressure.mode == Pressure.BOTH ? Pressure.pressure : 1)), origPaint.getAlpha()));
			paint.setColor(Color.argb(Color.alpha(paint.getColor()), Color.red(paint.getColor()), Color.green(paint.getColor()), Color.blue(paint.getColor())));
		}else if(blend && !test){
			int prevBackTreatment = Brush.backTreatment;
			boolean prevMix = Brush.mix;
			int prevMixAmount = Brush.mixAmount;
			int prevBlendStrength = Brush.blendStrength;
			Brush.backTreatment = 2;
			Brush.mix = true;
			Brush.mixAmount = mixAmount;
			Brush.blendStrength = PaintManager.alpha;
			int blendColor = getBlendColor((int)prevX, (int)prevY, paint.getColor(), (int)(origPaint.getStrokeWidth()*(Pressure.mode == Pressure.SIZE || Pressure.mode == Pressure.BOTH ? Pressure.pressure : 1)), origPaint.getAlpha());
			paint.setColor(Color.argb(paint.getAlpha(), Color.red(blendColor), Color.green(blendColor), Color.blue(blendColor)));
			Brush.backTreatment = prevBackTreatment;
			Brush.mix = prevMix;
			Brush.mixAmount = prevMixAmount;
			Brush.blendStrength = prevBlendStrength;
		}
		
		// PaintManager.alpha is swapped for this brush's alpha only while the bristles draw, then
		// restored on the line after the draw loop.
		paint.setAlpha(alpha);
		int prevAlpha = PaintManager.alpha;
		PaintManager.alpha = alpha;
		
		//metallicity
		for(int i = 0; i < polars.size(); i++){
			Polar polar = polars.get(i);
			Brush brush = brushes.get(i);
			int bias = (int) UsefulMethods.rand(-metallic, metallic);
			int _red = Color.red(paint.getColor()) + bias;
			int _grn = Color.green(paint.getColor()) + bias;
			int _blu = Color.blue(paint.getColor()) + bias;
			
			if(_red < 0) _red = 0;
			if(_grn < 0) _grn = 0;
			if(_blu < 0) _blu = 0;
			
			if(_red > 255) _red = 255;
			if(_grn > 255) _grn = 255;
			if(_blu > 255) _blu = 255;
			
			brush.paint.setColor(Color.rgb(_red, _grn, _blu));
			brush.paint.setAlpha(paint.getAlpha());
		}		
		for(Brush brush : brushes) brush.draw(c);
		PaintManager.alpha = prevAlpha;
		
		drawing = false;
		
		// With no points the old path is kept; otherwise it is rebuilt from every point through
		// quadSmooth.
		if(points.isEmpty()) return;
		path.rewind();
		quadSmooth(points, path);
	}
		/**
		 * Passes the current metallic, which may already have decayed during the stroke, and init
		 * places the bristles anew rather than copying their offsets.
		 */
		public Brush copy(){
		PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		p.set(origPaint);
		return new ZenBrush(brushes.size(), p, smooth, 0, metallic, metallicDecay, mixDecay);
	}
	
	public Stroke getStroke(){
		attributes.touches.clear();
		for(TouchEvent touch : touches) attributes.touches.add(touch);
		
		// The copy is taken after the touches are filled in, so the Stroke keeps them after
		// destroy clears the live attributes.
		Attributes attributes = this.attributes.copy();
		return new Stroke(this.copy(), attributes);
	}

	public void drawCursor(Canvas c, int x, int y){
		c.drawCircle(x, y, size/2f, cursor);
	}
	public void setupDialog(View attributesDialog){

		// The values as they stood when the dialog opened are kept in the prev fields.
		prevBristles = brushes.size();
		prevMetallicity = metallic;
		prevMetallicDecay = metallicDecay;
		prevMixRate = mixDecay;
		
		numBristles = prevBristles;
		
		CustomStrokeView strokeView = (CustomStrokeView) attributesDialog.findViewById(R.id.stroke_view);

		PreferenceManager.getDefaultSharedPreferences(attributesDialog.getContext());
		
		final TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		params.span = 2;
		
		final TableLayout tb = (TableLayout)attributesDialog.findViewById(R.id.brush_attributes_table);

		
		TableRow tr2 = new TableRow(attributesDialog.getContext());
		TextView bristle = new TextView(attributesDialog.getContext());
		bristle.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		bristle.setText("Bristles:");
		tr2.addView(bristle);
		
		final TextView bristles = new TextView(attributesDialog.getContext());
		bristles.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		bristles.setText("0");
		bristles.setGravity(Gravity.RIGHT);
		
		tr2.addView(bristles);
		// Rows go in at fixed positions in a table that already holds rows from the layout, so
		// these indices interleave with those rows.
		tb.addView(tr2, 2);
		
		TableRow tr3 = new TableRow(attributesDialog.getContext());
		SeekBar bristler = new SeekBar(attributesDialog.getContext());
		// The listener is set before setProgress, so the initial setProgress fills the label
		// whenever the progress changes from 0.
		bristler.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 to 29 maps to 1 to 30 bristles; this only updates numBristles and the
				// label.
				numBristles = (progress + 1);
				bristles.setText(numBristles+"");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		bristler.setMax(29);
		bristler.setProgress(brushes.size()-1);
		tr3.addView(bristler, params);
		
		tb.addView(tr3, 3);
		
		TableRow tr6 = new TableRow(attributesDialog.getContext());
		TextView metalText = new TextView(attributesDialog.getContext());
		metalText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		metalText.setText("Metallicity:");
		tr6.addView(metalText);
		
		final TextView metalValue = new TextView(attributesDialog.getContext());
		metalValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		metalValue.setText("0");
		metalValue.setGravity(Gravity.RIGHT);
		tr6.addView(metalValue);
		tb.addView(tr6, 6);
		
		TableRow tr7 = new TableRow(attributesDialog.getContext());
		SeekBar metalBar = new SeekBar(attributesDialog.getContext());
		metalBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Writes metallic directly, but the next onDown resets metallic from
				// initialMetallic.
				metallic = progress;
				metalValue.setText(""+progress);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		metalBar.setMax(100);
		metalBar.setProgress(metallic);
		tr7.addView(metalBar, params);
		
		tb.addView(tr7, 7);
		
		TableRow tr8 = new TableRow(attributesDialog.getContext());
		TextView metalDText = new TextView(attributesDialog.getContext());
		metalDText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		metalDText.setText("Metallic Decay:");
		tr8.addView(metalDText);
		
		final TextView metalDValue = new TextView(attributesDialog.getContext());
		metalDValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		metalDValue.setText("0");
		metalDValue.setGravity(Gravity.RIGHT);
		tr8.addView(metalDValue);
		tb.addView(tr8, 8);
		
		TableRow tr9 = new TableRow(attributesDialog.getContext());
		SeekBar metalDBar = new SeekBar(attributesDialog.getContext());
		metalDBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				//max should be ... like 5
				metallicDecay = (int) (5*(progress/100.f)); 
				metalDValue.setText(""+progress);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		metalDBar.setMax(100);
		// The reverse mapping: a decay of 2 shows as progress 40. After a user picks 50, the bar
		// reopens at 40.
		metalDBar.setProgress((int)(100*(metallicDecay/5f)));
		tr9.addView(metalDBar, params);
		
		tb.addView(tr9, 9);
		
	}
}
