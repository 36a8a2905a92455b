/*
 * A seek bar that draws itself as a rounded bar filled with a horizontal gradient of the colors
 * array, plus a gray outlined circle at the progress position. getColor maps the progress back to
 * a blended color. update builds the gradient paint from the current bar width. It is therefore
 * rebuilt when window focus changes and, through the set flag, on the first draw that sees a
 * nonzero size.
 */
package com.drabelio.sketch;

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

	private Paint paint;
	private int barWidth;
	private int barHeight;
	private boolean set = true;
	private SharedPreferences prefs;
	public int[] colors = {Color.WHITE, Color.BLACK};
	
	private Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public GradientSeek(Context context, AttributeSet attrs){
		super(context,attrs);
		mStrokePaint.setColor(Color.LTGRAY);
		mStrokePaint.setDither(true);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
		mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		mStrokePaint.setStrokeWidth(3);
		mStrokePaint.setShadowLayer(2, 1, 1, Color.DKGRAY);
	}
	
	@Override
	public void draw(Canvas canvas) {	   
		// super.draw is not called, so only this bar and circle appear, and nothing is drawn until
		// update has made the paint.
		barWidth = getWidth();
		barHeight = getHeight();	
		
	    if(paint != null) {		    	
	    	if(barWidth != 0 && barHeight != 0){		    	
		    	if(set){	
		    		update(colors);
		    				    
		    		set = false;
		    	}
				canvas.drawRoundRect(new RectF(10, barHeight/4, barWidth-10, barHeight*3/4), 5, 5, paint);

				final int shift = 10;
				final int shadowShift = 7;
				// The circle moves between 17 and the width minus 17; at a width of 334 and
				// progress 50 of 100, its centre is 17 + 300 * 0.5 = 167.
				canvas.drawCircle(shadowShift+shift+(barWidth-2*shadowShift-2*shift)*((float)getProgress()/(float)getMax()), barHeight/2, 10, mStrokePaint);		

			}
			else {
				set = true;
				// A zero size means layout has not happened yet, so the draw is retried after 50
				// ms and the gradient is rebuilt at the real width.
				postInvalidateDelayed(50);
			}
    	} 	       
		
	}

	public void update(int[] colors){    	
		this.colors = colors;
		float[] pos = getPositions(colors.length);
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(new LinearGradient(0,0,barWidth,0, colors, pos, Shader.TileMode.CLAMP));
	
		invalidate();
    }
	
	private float[] getPositions(int length){
		float step = 1f/(length - 1f);
		float[] pos = new float[length];
		for(int i=0; i<length; i++){
			// The last stop is pinned to exactly 1 so that rounding in step times i cannot leave
			// it short; three colors give stops of 0, 0.5 and 1.
			if(i == length-1) pos[i] = 1f;
			else pos[i] = step*i;
		}
		return pos;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		barWidth = getWidth();
		barHeight = getHeight();	
		update(colors);			
		invalidate();
	}
	
	public int getColor() {
		// Progress is divided by 100, not by getMax.
		float p = getProgress()/(float)100;
		
		float[] pos = getPositions(colors.length);
		int index = 0;
		for(int i=0; i<colors.length; i++){
			// Picks the first segment whose end stop reaches p.
			if(i+1 < colors.length && pos[i+1] >= p){
				index = i;
				break;
			}
		}
		
		float start = pos[index];
		float end = pos[index+1];
		float d = end - start;
		float sp = p - start;
		float pp = sp/d;
		
		int startColor = colors[index];
		int endColor = colors[index+1];
		
		int sr = Color.red(startColor), sg = Color.green(startColor), sb = Color.blue(startColor);
		int er = Color.red(endColor), eg = Color.green(endColor), eb = Color.blue(endColor);
		
		// A linear blend per channel: with white to black and progress 25, pp is 0.25 and each
		// channel is 255 - 255 * 0.25 = 191.25, truncated to 191; alpha is not blended, because
		// Color.rgb gives an opaque color.
		int nr = (int)(sr + (er - sr)*pp);
		int ng = (int)(sg + (eg - sg)*pp);
		int nb = (int)(sb + (eb - sb)*pp);
		
		return Color.rgb(nr, ng, nb);
		
	}


}
