/*
 * Provides two static helpers for interpolators. draw plots one onto a Canvas, scaled to fit its
 * full value span. createInterpolatorFromString rebuilds one from the colon-separated text that
 * the save methods write. draw evaluates the curve in two passes: the first finds its extremes,
 * and the second draws it with a range chosen so those extremes land on the canvas edges. The
 * parser reads the four shared fields, passes a fifth to constructors that take one, and recurses
 * for mirrored curves.
 */
package com.dalvetec.infinitestudio.interpolators;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class InterpolationTester {
	
	public static void draw(Canvas canvas, Interpolator interp){
		canvas.drawColor(Color.WHITE);
		
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		
		// Both extremes start at 0, so the plotted span always includes the zero baseline even
		// when every sample is positive.
		float top = 0;
		float bottom = 0;
		
		for(int i = 0; i < w; i++){
			float temp2 = interp.interpolate(h, i, w);
			if(temp2 < bottom)
				bottom = temp2;
			if(temp2 > top)
				top = temp2;
		}
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(2);
		
		Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setColor(Color.LTGRAY);
		gridPaint.setDither(true);
		DashPathEffect effect = new DashPathEffect(new float[] { 5, 5, 5, 5}, 1);
		gridPaint.setPathEffect(effect);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(2);
		
		// The shown interpolators scale linearly with range, so plotting with range use stretches
		// the sampled span top - bottom to exactly h, and start shifts the minimum onto the bottom
		// edge. Example: a curve peaking at 1.2h with bottom 0 gives scale 1/1.2, use ≈ 0.83h and
		// start 0, so the upper dashed line sits about 0.17h below the top. If top equals bottom,
		// scale is not finite.
		float scale = h/(top - bottom);
		
		float use = scale * h;
		float start = -(scale * bottom);
		
		// The two dashed lines mark value 0 and the full range use.
		canvas.drawLine(0, h - start, w, h - start, gridPaint);
		canvas.drawLine(0, h - start - use, w, h - start - use, gridPaint);
		
		// Each of the w-1 segments joins two adjacent pixel columns, evaluating the interpolator
		// at both ends.
		for(int i = 0; i < w-1; i++){
			canvas.drawLine(i, h - start - interp.interpolate(use, i, w), i+1, h - start - interp.interpolate(use, i+1, w), paint);
		}
	}
	
	public static Interpolator createInterpolatorFromString(String string){ 
		
		Interpolator ret = null;
		
		// Expects type:reverse:delay:preArrive with optional further fields, as written by save.
		// Fewer than four fields throws ArrayIndexOutOfBoundsException, and a non-numeric value
		// throws NumberFormatException. Boolean.valueOf yields true only for "true", ignoring
		// case.
		String[] stringValues = string.split(":");

		int interpType = Integer.valueOf(stringValues[0]);
		boolean reverse = Boolean.valueOf(stringValues[1]);
		float delay = Float.valueOf(stringValues[2]);
		float preArrive = Float.valueOf(stringValues[3]);
		
		// The case labels match the constants in Interpolator; an unmatched type, including
		// ANDROID (15), leaves ret null. reverse() toggles from false, so a single call marks the
		// result as reversed.
		switch(interpType){
			case 0:
				ret = (reverse) ? new LinearInterpolator().setDelay(delay).setPrematureArrival(preArrive).reverse() : new LinearInterpolator().setDelay(delay).setPrematureArrival(preArrive);
				break;
			case 1:
				ret = (reverse) ? new AccelInterpolator(Float.valueOf(stringValues[4])).setDelay(delay).setPrematureArrival(preArrive).reverse() : new AccelInterpolator(Float.valueOf(stringValues[4])).setDelay(delay).setPrematureArrival(preArrive);
				break;
			case 2:
				ret = (reverse) ? new DecelInterpolator(Float.valueOf(stringValues[4])).setDelay(delay).setPrematureArrival(preArrive).reverse() : new DecelInterpolator(Float.valueOf(stringValues[4])).setDelay(delay).setPrematureArrival(preArrive);
				break;
			case 3:
				ret = (reverse) ? new SmoothAccelInterpolator().setDelay(delay).setPrematureArrival(preArrive).reverse() : new SmoothAccelInterpolator().setDelay(delay).setPrematureArrival(preArrive);
				break;
			case 4:
				ret = (reverse) ? new SmoothDecelInterpolator().setDelay(delay).setPrematureArrival(preArrive).reverse() : new SmoothDecelInterpolator().setDelay(delay).setPrematureArrival(preArrive);
				break;
			case 5:
				ret = (reverse) ? new AccelDecelInterpolator(Float.valueOf(stringValues[4])).setDelay(delay).setPrematureArrival(preArrive).reverse() : new AccelDecelInterpolator(Float.valueOf(stringValues[4])).setDelay(delay).setPrematureArrival(preArrive);
				break;
			case 6:
				ret = (reverse) ? new DecelAccelInterpolator(Float.valueOf(stringValues[4])).setDelay(delay).setPrematureArrival(preArrive).reverse() : new DecelAccelInterpolator(Float.valueOf(stringValues[4])).setDelay(delay).setPrematureArrival(preArrive);
				break;
			case 7:
				ret = (reverse) ? new AnticipateInterpolator(Float.valueOf(stringValues[4])).setDelay(delay).setPrematureArrival(preArrive).reverse() : new AnticipateInterpolator(Float.valueOf(stringValues[4])).setDelay(delay).setPrematureArrival(preArrive);
				break;
			case 8:
				ret = (reverse) ? new OvershootInterpolator(Float.valueOf(stringValues[4])).setDelay(delay).setPrematureArrival(preArrive).reverse() : new OvershootInterpolator(Float.valueOf(stringValues[4])).setDelay(delay).setPrematureArrival(preArrive);
				break;
			case 9:
				ret = (reverse) ? new CircleInterpolator(Float.valueOf(stringValues[4])).setDelay(delay).setPrematureArrival(preArrive).reverse() : new CircleInterpolator(Float.valueOf(stringValues[4])).setDelay(delay).setPrematureArrival(preArrive);
				break;
			case 10:
				ret = (reverse) ? new BoomerangInterpolator().setDelay(delay).setPrematureArrival(preArrive).reverse() : new BoomerangInterpolator().setDelay(delay).setPrematureArrival(preArrive);
				break;
			
			case 11:
				ret = (reverse) ? new RubberbandInterpolator(Float.valueOf(stringValues[4])).setDelay(delay).setPrematureArrival(preArrive).reverse() : new RubberbandInterpolator(Float.valueOf(stringValues[4])).setDelay(delay).setPrematureArrival(preArrive);
				break;
			case 12:
				ret = (reverse) ? new RubberbandInInterpolator(Float.valueOf(stringValues[4])).setDelay(delay).setPrematureArrival(preArrive).reverse() : new RubberbandInInterpolator(Float.valueOf(stringValues[4])).setDelay(delay).setPrematureArrival(preArrive);
				break;
			case 13:
				ret = (reverse) ? new RubberbandOutInterpolator(Float.valueOf(stringValues[4])).setDelay(delay).setPrematureArrival(preArrive).reverse() : new RubberbandOutInterpolator(Float.valueOf(stringValues[4])).setDelay(delay).setPrematureArrival(preArrive);
				break;	
			// MirrorInterpolator.save appends the inner interpolator's own text after its four
			// fields, so fields 4 onward are rejoined with ':' and parsed recursively. Example:
			// "14:false:0.0:0.0:2:true:0.0:0.0:1.5" yields a mirror around a reversed
			// DecelInterpolator of intensity 1.5.
			case 14:
				String interpString = "";
				for(int i = 4; i < stringValues.length; i++){
					interpString += stringValues[i];
					if(i != stringValues.length-1)
						interpString += ":";
				}
				ret = (reverse) ? new MirrorInterpolator(createInterpolatorFromString(interpString)).setDelay(delay).setPrematureArrival(preArrive).reverse() : new MirrorInterpolator(createInterpolatorFromString(interpString)).setDelay(delay).setPrematureArrival(preArrive);
				break;
		}
		
		return ret;
	}
	
}
