/*
 * Replaces a SeekBar's look with a horizontal gradient through a list of colors and a white line
 * at the current progress. update(int[]) builds the gradient shader, which needs a known width, so
 * draw defers it until the view is laid out. getColor linearly blends RGB between the two stops
 * around the progress, and update(int) sets progress from a color's hue. Touches map x straight to
 * progress and report to a listener kept in this class.
 */
package com.dalvetec.infinitestudio.color;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class HueSeek extends SeekBar {
	
	public SharedPreferences prefs;
	
	public int w;
	public int h;
	/**
	 * Default stops are evenly spaced by getPositions.
	 */
	public int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.RED};
	
	public Paint paint;
	
	public Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint blurPaint;

	public OnSeekBarChangeListener listener;
	
	public HueSeek(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		
		mStrokePaint.setColor(Color.WHITE);
		mStrokePaint.setDither(true);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeJoin(Join.ROUND);
		mStrokePaint.setStrokeCap(Cap.ROUND);
		mStrokePaint.setStrokeWidth(2);	
		mStrokePaint.setShadowLayer(2, 1, 1, Color.BLACK);
		
		blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blurPaint.setColor(Color.BLACK);
		blurPaint.setStyle(Paint.Style.STROKE);
		blurPaint.setStrokeCap(Cap.ROUND);
		blurPaint.setStrokeWidth(3);	
		blurPaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
	}
	
	/**
	 * Overrides draw without calling super, so no standard track, thumb or background is drawn.
	 */
	@Override
	public void draw(Canvas canvas) {
		
		w = getWidth();
		h = getHeight();
		
		// paint is null until update(int[]) runs with a known width; with no size yet, drawing is
		// retried after 100 ms.
		if(paint == null){
			if(w > 0 && h > 0){
				update(colors);
			}else{
				postInvalidateDelayed(100);
				return;
			}
		}
		
		
		canvas.drawRect(new RectF(0, 0, w, h), paint);
		
		// Line x scales with progress: w = 300 at progress 50 of 100 gives 150.
		int x = (int) ((float)w * ((float)getProgress() / (float)getMax()));
		canvas.drawLine(x, 5, x, h - 5, mStrokePaint);
		
		canvas.drawRect(new RectF(0, 0, w, h), blurPaint);
	}
	
	public void update(int[] colors){
		
		this.colors = colors;
		
		// w is set only in draw and stays 0 before the first one, so the shader is built later
		// from draw.
		if(w <= 0){
			paint = null;
			invalidate();
			return;
		}
		
		float[] pos = getPositions(colors.length);
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		Shader s = new LinearGradient(0, 0, w, 0, colors, pos, TileMode.CLAMP);
		paint.setShader(s);
		
		invalidate();
	}
	
	protected float[] getPositions(int length){
		
		// Evenly spaced stops with the last forced to exactly 1: length 4 gives 0, 1/3, 2/3, 1.
		float step = 1f / (length - 1);
		
		float[] pos = new float[length];
		
		for(int i = 0; i < length; i ++){
			if(i == length - 1){
				pos[i] = 1;
			}else{
				pos[i] = i * step;
			}
		}
		
		return pos;
	}
	
	public int getColor(){
		
		//progress
		float p = (float)getProgress() / (float)getMax();
		
		float pp = 0;
		float sp = 0;
		float d = 0;
		
		int index = 0;
		
		float[] pos = getPositions(colors.length);
		
		// Picks the first segment whose end stop is at or past p, so p = 0 selects the first
		// color.
		for(int i = 0; i < colors.length; i ++){
			if(i + 1 < colors.length){
				if(pos[i + 1] >= p){
					index = i;
					break;
				}
			}
		}
		
		float s = pos[index];
		float e = pos[index + 1];
		d = e - s;
		sp = p - s;
		// Example with the default four stops at p = 0.5: index 1, pp = 0.5, halfway from green to
		// blue, giving rgb(0, 127, 127).
		pp = sp/d;
		
		
		int sc = colors[index];
		int ec = colors[index + 1];
		
		int sr = Color.red(sc);
		int sg = Color.green(sc);
		int sb = Color.blue(sc);
		
		int er = Color.red(ec);
		int eg = Color.green(ec);
		int eb = Color.blue(ec);
		
		int nr = (int) (sr + ((er - sr) * pp));
		int ng = (int) (sg + ((eg - sg) * pp));
		int nb = (int) (sb + ((eb - sb) * pp));
		
		return Color.rgb(nr, ng, nb);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		int x = (int) event.getX();
		
		// The /100 and *100 cancel, leaving x / w * max; w = 300, x = 150, max = 100 gives 50,
		// clamped to 0..max.
		int progress = (int) ((float)x / (float)w * (getMax()/100f) * 100);
		if(progress < 0)
			progress = 0;
		if(progress > getMax())
			progress = getMax();
		
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				setPressed(true);
				setProgress(progress);
				if(listener != null){
					listener.onStartTrackingTouch(this);
					listener.onProgressChanged(this, progress, true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				setProgress(progress);
				if(listener != null){
					listener.onProgressChanged(this, progress, true);
				}
				break;
			case MotionEvent.ACTION_UP:
				setPressed(false);
				if(listener != null){
					listener.onStopTrackingTouch(this);
				}
				break;
		}
		invalidate();
		return true;
	}
	
	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		// Stored here instead of passed to SeekBar; only this class's onTouchEvent invokes it.
		listener = l;
	}
	
	public void update(int c){
		
		float[] hsv = new float[3];
		Color.colorToHSV(c, hsv);
		// Local h shadows the height field; hue 180 gives 0.5, so progress is half of max.
		float h = hsv[0] / 360;
		
		setProgress((int) (getMax() * h));
	}

}
