/*
 * A SeekBar that paints its own track as a rounded bar filled with a horizontal gradient through
 * colors, with a stroked circle as the thumb, and that maps progress back to the color at that
 * point. update builds the gradient paint from the width last stored. onWindowFocusChanged stores
 * the size and then calls update, so nothing is drawn before update has run.
 */
package com.dalvetec.infinitestudio.color;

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

	/**
	 * Gradient stops in left-to-right order; LinearGradient and getColor both need at least two.
	 */
	public int[] colors = new int[]{0xFFFFFFFF,0xFF000000};

	private int w;
	private int h;

	private Paint paint;

	private SharedPreferences prefs;

	private Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public GradientSeek(Context context, AttributeSet attrs) {
		super(context, attrs);

		mStrokePaint.setColor(Color.LTGRAY);
		mStrokePaint.setDither(true);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
		mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		mStrokePaint.setStrokeWidth(3f);
		mStrokePaint.setShadowLayer(2, 1, 1, Color.DKGRAY);
	
	}

	@Override
	public void draw(Canvas canvas) {
		// super.draw is not called, so the stock track and thumb are never painted, and paint
		// stays null until update runs.
		w = getWidth();
		h = getHeight();
		if (paint != null){
			RectF r = new RectF(10, h/4, w-10, h*3/4);
			canvas.drawRoundRect(r, 5, 5, paint);
			int diameter = -14 - 20;
			// The thumb center travels from x=17 to w-17. Example: w=234 and progress 50 of max
			// 100 give 17 + 200*0.5 = 117.
			float d = w + diameter;
			float p = d*((float)getProgress()/(float)getMax());
			canvas.drawCircle(17 + p, h/2, 10, mStrokePaint);
		}
	}

	public void update(int[] c){
		colors = c;
		float[] pos = getPositions(colors.length);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		// The shader spans x from 0 to the stored w, so it has to be rebuilt whenever the width
		// changes.
		paint.setShader(new LinearGradient(0, 0, w, 0, colors, pos, Shader.TileMode.CLAMP));
		invalidate();
	}
	
	private float[] getPositions(final int len){
		// Produces evenly spaced stops with the last forced to exactly 1. Example: len 3 gives 0,
		// 0.5, 1.
		float spread = 1f/(float)(len-1);
		float[] p = new float[len];
		for (int a = 0; a < len; a++){
			if (a == len - 1){
				p[a] = 1;
			}
			else{
				p[a] = (float)a*spread;
			}
		}
		return p;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// set up your height and width variables here
		super.onWindowFocusChanged(hasWindowFocus);
		w = this.getWidth();
		h = this.getHeight();
		update(colors);
		invalidate();
	}
	
	// Interpolates between the two gradient stops surrounding the current progress
	public int getColor(){
		// The divisor is 100, so the mapping matches the drawn bar when max is 100.
		float p = (float)getProgress()/100f;
		float[] pos = getPositions(colors.length);
		int index = 0;
		// Picks the first segment whose upper stop reaches p, and index stays 0 if none does.
		for (int i = 0; i < colors.length; i++){
			if (i+1 < colors.length){
				if (pos[i+1] >= p){
					index = i;
					break;
				}
			}
		}
		float lPos = pos[index];
		float hPos = pos[index+1];
		float dif = hPos - lPos;
		float subP = p - lPos;
		float relP = subP/dif;
		int tempLColor = colors[index];
		int tempHColor = colors[index+1];
		int mr = Color.red(tempLColor);
		int mg = Color.green(tempLColor);
		int mb = Color.blue(tempLColor);
		int pr = Color.red(tempHColor);
		int pg = Color.green(tempHColor);
		int pb = Color.blue(tempHColor);
		// Blends each channel linearly and truncates, and alpha is dropped because Color.rgb
		// returns an opaque color. Example: white to black at progress 25 gives relP 0.25 and 255
		// - 63.75 = 191 per channel.
		int or = (int) ((float)mr + ((float)(pr - mr)*relP));
		int og = (int) ((float)mg + ((float)(pg - mg)*relP));
		int ob = (int) ((float)mb + ((float)(pb - mb)*relP));
		return Color.rgb(or, og, ob);
		
	}

}
