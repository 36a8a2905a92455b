/*
 * Draws the inherited hue seek bar from top to bottom and maps vertical touches to progress.
 * update builds the gradient shader from the colors, and draw paints it with a line at the current
 * progress. Until the view has a height there is no paint, so draw retries every 100 ms and builds
 * it then.
 */
package com.dalvetec.infinitestudio.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerticalHueSeek extends HueSeek
{
	
	public VerticalHueSeek(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		w = getWidth();
		h = getHeight();
		
		if (paint == null) 
		{
			if(w <= 0 || h <= 0)
			{
				postInvalidateDelayed(100);
				return;
			}
			
			update(colors);
		}
		
		canvas.drawRect(new RectF(0,0,w,h),paint);
		
		// On a 300 px tall bar, progress 50 of a max of 100 puts the line at y 150.
		int y = (int) (h*((float)getProgress()/getMax()));
		canvas.drawLine(5, y,w-5,y,mStrokePaint);
		
		canvas.drawRect(new RectF(0,0,w,h),blurPaint);
	}

	@Override
	public void update(int[] colors)
	{
		this.colors = colors;
		if(h <= 0)
		{
			paint = null;
			invalidate();
			return;
		}
		// The shader spans 0 to the h at the time of this call, so it follows the height only when
		// update runs again.
		float[] pos = getPositions(colors.length);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(new LinearGradient(0,0,0,h,colors,pos,
				Shader.TileMode.CLAMP));
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The control reads along the vertical axis.
		int y = (int)event.getY();
		// The factors 1/100 and 100 cancel, leaving y/h times max: on a 300 px bar with max 360, y
		// 75 gives 90. Values above or below the bar are clamped.
		int progress = (int)(((float)y/h)*(getMax()/100f)*100);
		if(progress < 0) progress = 0;
		if(progress > getMax()) progress = getMax();

		switch(event.getAction())
        {
			case MotionEvent.ACTION_DOWN:			
				setPressed(true);
				setProgress(progress);
				// DOWN reports the new progress to onProgressChanged, as MOVE does.
				if(listener != null)
				{
					listener.onStartTrackingTouch(this);
					listener.onProgressChanged(this, progress, true);
				}
	            break;
            // Only DOWN and MOVE change progress; UP just ends tracking.
            case MotionEvent.ACTION_UP:
            	setPressed(false);
				if(listener != null)
					listener.onStopTrackingTouch(this);
                break;
            case MotionEvent.ACTION_MOVE:
                setProgress(progress);
				if(listener != null)
					listener.onProgressChanged(this, progress, true);
        }
		
		invalidate();
		
		return true;
	}
	
}
