/*
 * Draws a round preview of the current opacity. It shows a near-white disc with an embossed
 * outline, a black inner disc sized to PaintManager.width at the chosen alpha, and the alpha
 * number above it. Alpha starts from PaintManager.alpha and changes only through setProgress.
 * Every draw first rebuilds all four paints through init, so no paint exists before the first
 * draw.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.geometry.Line;

import java.text.DecimalFormat;

public class AlphaPuck extends View {

	private Line line = new Line(0, 0, 0, 0);
	private Paint 
	mStrokePaint,
	backPaint,
	alphaPaint,
	textPaint;
	private Context context;
	private DecimalFormat format;
	final int WIDTH = 1000;
	final int HEIGHT = 1000;
	int width, height;
	private float prevMag;
	private int alpha;
	
    public AlphaPuck(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        alpha = PaintManager.alpha;
    }
    
    private void init(){
    	
    	
        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setColor(Color.GRAY);
        mStrokePaint.setDither(true);
        
        mStrokePaint.setStyle(Style.STROKE);
        mStrokePaint.setStrokeJoin(Join.ROUND);
        mStrokePaint.setStrokeCap(Cap.ROUND);

        mStrokePaint.setStrokeWidth(4);
        mStrokePaint.setMaskFilter(new EmbossMaskFilter(new float[] { .6f, .6f, .2f }, 0.2f, 6, 1));
    	
    	
        alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        alphaPaint.setColor(Color.BLACK);
        alphaPaint.setAlpha(100);
        
        backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backPaint.setColor(Color.WHITE);
        backPaint.setAlpha(240);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setFakeBoldText(true);
        
        format = new DecimalFormat("###");
        
    }

	@Override
	public void draw(Canvas canvas){
		init();
        width = getWidth();
        height = getHeight();
        
        // Text scales with the view: a height of 700 gives a size of 50.
        textPaint.setTextSize(height / 14);
        
        alphaPaint.setAlpha(alpha);
        
        canvas.drawCircle(width / 2, height / 2, (width / 2) - 5, backPaint);
        canvas.drawCircle(width / 2, height / 2 , (width / 2) - 5, mStrokePaint);
        // The inner disc's diameter is the brush width in pixels, and it is not clipped to the
        // puck.
        canvas.drawCircle(width / 2, height / 2 , PaintManager.width / 2f, alphaPaint);
        canvas.drawCircle(width / 2, height / 2 , PaintManager.width / 2f, mStrokePaint);
        
        // With integer division, a height of 700 puts the text baseline at (350-50)/2 = 150. The
        // ### pattern prints whole numbers with no grouping, such as 100.
        canvas.drawText(format.format(alpha), width / 2, ((height / 2) - 50) / 2 , textPaint);
        
	}


	/**
	 * Only stores the value; the caller must invalidate the view for it to redraw.
	 */
	public void setProgress(int progress) {
		alpha = progress;
	}
    
}
