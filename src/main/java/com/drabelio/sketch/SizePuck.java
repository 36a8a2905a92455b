/*
 * Round size control: dragging away from or toward its centre scales PaintManager.width, and the
 * face shows that width as a filled circle and a number. onMeasure caps both sides at 1000 and
 * sets the text size. onTouchEvent compares each event's distance from the centre with the
 * previous one, then rebuilds the paint, brush and Symmetry state on release.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drabelio.sketch.brushes.Symmetry;

import custom.utils.Line;
import custom.utils.UsefulMethods;

import java.text.DecimalFormat;

public class SizePuck extends View {

	final int WIDTH = 1000, HEIGHT = 1000; //default view size
	private Line line = new Line(0, 0, 0, 0);
	/**
	 * Distance from the centre at the previous event; each move's growth is measured against it.
	 */
	private float prevMag;
	private Paint mStrokePaint;
	private Paint backPaint;
	private Paint alphaPaint;
	private Paint textPaint;
	int w, h;
	private float r;
	private DecimalFormat format;
	
	public SizePuck(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mStrokePaint.setColor(Color.LTGRAY);
		mStrokePaint.setDither(true);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
		mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		mStrokePaint.setStrokeWidth(3);
		mStrokePaint.setShadowLayer(2, 1, 1, Color.DKGRAY);
		alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		alphaPaint.setColor(Color.BLACK);
		alphaPaint.setAlpha(100);
		backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backPaint.setColor(Color.WHITE);
		backPaint.setAlpha(200);
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
		format = new DecimalFormat("###.##");
		
		
		setFocusable(true);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int w = getDefaultSize(WIDTH, widthMeasureSpec); //use default or custom size
		int h = getDefaultSize(HEIGHT, heightMeasureSpec);
		
		if(h > HEIGHT) h = HEIGHT;
		if(w > WIDTH) w = WIDTH;
		
		// The smaller side is kept, and the other side is derived from it through
		// getAdjustedValue.
		if(w < h) 
		{
			this.w = w;
			this.h = UsefulMethods.getAdjustedValue(HEIGHT,w,WIDTH);
		}else{
			this.h = h;
			this.w = UsefulMethods.getAdjustedValue(WIDTH,h,HEIGHT);
		}
		
		// Text size is one fourteenth of the height, for example 50 for a height of 700.
		textPaint.setTextSize(this.h/14);
		
		setMeasuredDimension(this.w, this.h);
	}
	
	protected void onDraw(Canvas c)
	{
		c.drawCircle(w/2, h/2, w/2-5, backPaint);
		c.drawCircle(w/2, h/2, w/2-5, mStrokePaint);
		// The inner disc's diameter equals the width, so width 100 draws a radius of 50.
		c.drawCircle(w/2, h/2, ((float)PaintManager.width)/2, alphaPaint);
		c.drawCircle(w/2, h/2, ((float)PaintManager.width)/2, mStrokePaint);
		// The label sits halfway between the top and 50 pixels above centre, for example y 150 for
		// a height of 700.
		c.drawText(""+format.format(PaintManager.width), w/2, ((h/2)-50)/2, textPaint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX(), y = event.getY();
		
		line.init(w/2,h/2,x,y);
		float i = (float)line.getLength();
		float degs = (float) Math.toDegrees(line.getAngle());
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				this.requestFocus();
				prevMag = i; postInvalidate();
				// falls through to apply the move handling
			case MotionEvent.ACTION_MOVE:
				// The change is proportional to the current width: at width 20, moving 10 pixels
				// outward adds 2, giving 22, and moving inward shrinks it. On a down, grow is 0
				// because prevMag was just set.
				float grow = i - prevMag;
				PaintManager.width += (PaintManager.width/100)*grow;
				// Width is held between 1 and 100.
				if(PaintManager.width > 100) PaintManager.width = 100;
				if(PaintManager.width < 1) PaintManager.width = 1;
				prevMag = i; postInvalidate();
				break;
			case MotionEvent.ACTION_UP:
				// Release rebuilds the paint, the brush and Symmetry from the new width.
				PaintManager.create();
				BrushManager.create();
				Symmetry.init();
				clearFocus(); postInvalidate();
				break;
		}
		return true;
	}
}
