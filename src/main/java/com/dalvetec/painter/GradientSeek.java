/*
 * Draws a SeekBar as a rounded track filled with a horizontal gradient through the colors array,
 * with a circular outlined thumb, and maps the current progress back to an interpolated color.
 * update rebuilds the gradient paint from the colors and the last measured width, so draw and
 * onWindowFocusChanged refresh width and height before calling it. Nothing is drawn until update
 * has run once, since draw returns while paint is null, and super.draw is never called, so the
 * stock SeekBar visuals are replaced.
 */
package com.dalvetec.painter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class GradientSeek extends SeekBar{
	
	private int width, height;
	
	private SharedPreferences prefs;
	
	private Paint paint, mStrokePaint;
	
	private boolean set = true;
	
	public int[] colors =				{ Color.WHITE, Color.BLACK };
	
	public GradientSeek(Context context, AttributeSet attrs){
		super(context, attrs);
		
		mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mStrokePaint.setColor(Color.LTGRAY);
		
		mStrokePaint.setDither(true);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
		mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		mStrokePaint.setStrokeWidth(3.0f);
		mStrokePaint.setShadowLayer(2, 1, 1, Color.DKGRAY);
		
	}
	
	@Override
	public void draw(Canvas canvas){
		width = getWidth();
		height = getHeight();
		if(paint == null) return;
		// A zero size means layout has not finished; draw retries after 50 ms and flags a rebuild,
		// because a gradient made with width 0 would have no span.
		if(width == 0 || height == 0){
			set = true;
			postInvalidateDelayed(50);
			return;
		}
		if(set){
			update(colors);
			set = false;
		}
		canvas.drawRoundRect(new RectF(10, height / 4, width - 10, height * 3 / 4), 5, 5, paint);
		
		int buffer = 7;
		int diameter = 10;
		
		float percent = (float) getProgress() / (float) getMax();
		
		// The thumb centre runs from 17 to width - 17; with width 200 and progress 50 of 100 it
		// sits at 17 + 166 × 0.5 = 100.
		canvas.drawCircle(buffer + diameter + (width - buffer * 2 - diameter * 2) * percent, height / 2, diameter, mStrokePaint);
		
	}
	
	public void update(int[] colors){
		this.colors = colors;
		
		float[] pos = getPositions(colors.length);
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		
		Shader shader = new LinearGradient(0, 0, width, 0, colors, pos, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		
		invalidate();
	}
	
	private float[] getPositions(int length){
		float step = 1f / ((float) length - 1);
		float[] pos = new float[length];
		
		for(int i = 0; i < length; i++){
			if(i == length - 1) pos[i] = 1;
			else pos[i] = step * i;
		}
		
		return pos;
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		width = getWidth();
		height = getHeight();
		update(colors);
		invalidate();
	}
	
	/**
	 * Example: colors {WHITE, BLACK} and progress 50 give p 0.5 in segment 0, so each channel is
	 * 255 - 255 × 0.5, truncated to 127.
	 */
	public int getColor(){
		float p = (float)getProgress() / 100f;
		
		float[] pos = getPositions(colors.length);
		int index = 0;
		for(int i = 0; i < colors.length; i++){
			if(i + 1 < colors.length){
				if(pos[i + 1] >= p) {
					index = i;
					break;
				}
			}
		}
		
		float start = pos[index];
		float end = pos[index + 1];
		
		float d = end - start;
		float sp = p - start;
		float pp = sp / d;
		
		int startColor = colors[index];
		int endColor = colors[index + 1];
		
		int sr = Color.red(startColor);
		int sg = Color.green(startColor);
		int sb = Color.blue(startColor);
		
		int er = Color.red(endColor);
		int eg = Color.green(endColor);
		int eb = Color.blue(endColor);
		
		int nr = (int) (sr + (er - sr) * pp);
		int ng = (int) (sg + (eg - sg) * pp);
		int nb = (int) (sb + (eb - sb) * pp);
		
		return Color.rgb(nr, ng, nb);
	}

}
