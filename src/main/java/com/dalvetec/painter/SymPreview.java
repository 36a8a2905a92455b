/*
 * Draws a translucent preview of the active symmetry mode at the view's center. draw waits for a
 * nonzero size, washes the canvas with translucent white, moves the origin to the center and calls
 * drawCenterImage, which reads the static Symmetry.type, rCount and planes fields on every frame
 * and draws stroke drawables with dashed light gray axis lines.
 */
package com.dalvetec.painter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.dalvetec.infinitestudio.sketchbook.Symmetry;
import com.dalvetec.painterfull.R;

/**
 * Simple view for drawing the symmetry paths at the center of the canvas.
 */
public class SymPreview extends View {
	
	private int w, h;
	
	public SymPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void draw(Canvas canvas) {
		
		w = getWidth();
		h = getHeight();
		// Before layout the size is zero, so it retries in 50 ms instead of drawing into an empty
		// area.
		if(w == 0 || h == 0){
			this.postInvalidateDelayed(50);
			return;
		}
		canvas.drawColor(Color.argb(50, 255,255,255));
		
		// Every case in drawCenterImage restores what it saves, so this restore undoes only the
		// centering translate.
		canvas.save();
		canvas.translate(w/2, h/2);
		drawCenterImage(canvas);
		canvas.restore();
	}
	
	private void drawCenterImage(Canvas canvas){
		
		int type = Symmetry.type;
		Resources res = getResources();
        Drawable d;
		
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.LTGRAY);
        paint.setDither(true);
        DashPathEffect effect = new DashPathEffect(new float[] { 5,5,5,5 }, 1);
        paint.setPathEffect(effect);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2);
        
		// Half the larger side; for an 800x600 view r is 400, so the stroke drawable spans 80 by
		// 400 pixels around the origin and mirrored copies sit 100 pixels off the axis.
		float r = Math.max(w, h) * .5f;
		
		// Symmetry type values 0-5
		switch(type){
		
		case 0 :
			
			d = res.getDrawable(R.drawable.sym_stroke);
			d.setBounds((int)(-r / 10),(int)(-r / 2),(int)(r / 10),(int)(r / 2));
        	d.draw(canvas);
        	
			break;
		// Same mirrored pair as case 2, turned 90 degrees so the axis is horizontal.
		case 1 :
			canvas.save();
			canvas.rotate(90);
        	canvas.drawLine(0, -r/2, 0, r/2, paint);
			d = res.getDrawable(R.drawable.sym_stroke);
			d.setBounds((int)(-r / 10),(int)(-r / 2),(int)(r / 10),(int)(r / 2));
        	canvas.save();
        	canvas.translate(-r / 4,0);
        	d.draw(canvas);
        	canvas.restore();
        	canvas.save();
        	// Flipping x before translating puts the second copy at +r/4, a mirror image of the
        	// first.
        	canvas.scale(-1, 1);
        	canvas.translate(-r / 4,0);
        	d.draw(canvas);
        	canvas.restore();
        	canvas.restore();
			break;
		case 2 :
			canvas.drawLine(0, -r/2, 0, r/2, paint);
			d = res.getDrawable(R.drawable.sym_stroke);
			d.setBounds((int)(-r / 10),(int)(-r / 2),(int)(r / 10),(int)(r / 2));
        	canvas.save();
        	canvas.translate(-r / 4,0);
        	d.draw(canvas);
        	canvas.restore();
        	canvas.save();
        	canvas.scale(-1, 1);
        	canvas.translate(-r / 4,0);
        	d.draw(canvas);
        	canvas.restore();
			break;
		case 3 :
			canvas.save();
			canvas.rotate(45);
        	canvas.drawLine(0, -r/2, 0, r/2, paint);
			d = res.getDrawable(R.drawable.sym_stroke);
			d.setBounds((int)(-r / 10),(int)(-r / 2),(int)(r / 10),(int)(r / 2));
        	canvas.save();
        	canvas.translate(-r / 4,0);
        	d.draw(canvas);
        	canvas.restore();
        	canvas.save();
        	canvas.scale(-1, 1);
        	canvas.translate(-r / 4,0);
        	d.draw(canvas);
        	canvas.restore();
        	canvas.restore();
			break;
		// rCount strokes spread evenly around the center, each pushed r/4 outward along its own
		// direction; a count of zero draws nothing.
		case 4 :
			int count = Symmetry.rCount;
			
			canvas.save();
			// For an even count this is whole turns and changes nothing; for an odd count it turns
			// the ring 180 degrees.
			canvas.rotate(-180 * count);
			for(int j = 0; j < count; j++){
				canvas.save();
				canvas.rotate(j * (360f / (float)count));
				canvas.translate(0, r / 4);
				d = res.getDrawable(R.drawable.sym_stroke);
				d.setBounds((int)(-r / 10),(int)(-r / 2),(int)(r / 10),(int)(r / 2));
	        	d.draw(canvas);
				canvas.restore();
			}
			canvas.restore();
			
			break;
		case 5 :
			
			int vCount = Symmetry.planes;
			vCount += 2;

			for(int i = 0; i < vCount * 2; i++){
				canvas.save();
	        	canvas.rotate(((360f / (float)(vCount * 2)) * (float)i));
	        	
	        	canvas.drawLine(0, -r/2, 0, r/2, paint);
	        	canvas.restore();
			}
			
			for(int i = 0; i < vCount; i++){
				canvas.save();
	        	canvas.rotate(((360f / (float)(vCount)) * (float)i));
	        	canvas.translate(0, r / 4);
				d = res.getDrawable(R.drawable.sym_stroke);
				d.setBounds((int)(-r / 10),(int)(-r / 2),(int)(r / 10),(int)(r / 2));
	        	canvas.save();
	        	canvas.translate(-r / 4,0);
	        	d.draw(canvas);
	        	canvas.restore();
	        	canvas.save();
	        	canvas.scale(-1, 1);
	        	canvas.translate(-r / 4,0);
	        	d.draw(canvas);
	        	canvas.restore();
	        	canvas.restore();
			}
			break;
		}
	}
}
