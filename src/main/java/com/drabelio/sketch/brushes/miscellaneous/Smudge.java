/*
 * Smudges by carrying pixels. For each dab, drawHead copies the board around the dab into a
 * scratch bitmap the size of the brush head. It can tint that sample with the stroke color, masks
 * it to the head shape, and stamps it back scaled and rotated. After each stamp the scratch alpha
 * is lowered. destroy clears the scratch bitmap and resets the tint, so sBit and mixValue carry
 * state from dab to dab only within one stroke.
 */
package com.drabelio.sketch.brushes.miscellaneous;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.dalvetec.painterfull.Main;
import com.drabelio.custom.anim.interpolators.AccelInterpolator;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.ImageManager;
import com.drabelio.sketch.MainView;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.Rotation;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.Standard;

public class Smudge extends Standard{

	public boolean mix = false; 
	public float mixValue = 100;
	/**
	 * mixValue is the tint strength in percent, and mixDecay is subtracted from it per dab while
	 * mix is on, so 100 falls to 0 after 400 dabs.
	 */
	public float mixDecay = .25F;

	public Bitmap sBit;
	public Canvas sCanvas;
	
	Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public Smudge() {
		super();
	}
	
	public Smudge(PaintTracer paint, Rotation rotation, float spread, boolean mode, boolean tSpread) {
		super(paint, rotation, spread, mode, tSpread);
		type = BrushManager.SMUDGE;
		
		// The default head is created only when the static Brush.index is 0; the scratch bitmap
		// below is sized from whichever head ImageManager holds.
		if(Brush.index == 0)
			ImageManager.createDefault(0, new AccelInterpolator(1));
		
		Bitmap head = ImageManager.getHead();
		
		// The scratch bitmap matches the head size, so the DST_IN mask in drawHead lines up at the
		// origin.
		sBit = Bitmap.createBitmap(head.getWidth(), head.getHeight(), Bitmap.Config.ARGB_8888);
		sCanvas = new Canvas(sBit);
		
		clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
	
	@Override
	public Brush copy() {
		Smudge brush = new Smudge();
		// The copy takes its settings from the saved preferences rather than from this instance,
		// and gets its own scratch bitmap.
		brush.load(Main.prefs);
		Bitmap head = ImageManager.getHead();
		brush.sBit = Bitmap.createBitmap(head.getWidth(), head.getHeight(), Bitmap.Config.ARGB_8888);
		brush.sCanvas = new Canvas(brush.sBit);
		brush.clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		return brush;
	}
	
	@Override
	public void drawHead(Canvas canvas, float x, float y, float flow, float rotation, int color, boolean mix) {
		Bitmap head = ImageManager.getHead();

		sCanvas.save();
		Paint a = new Paint();
		a.setAlpha(255);
		// Shifts the board so the point (x, y) lands at the scratch center.
		sCanvas.translate(-x + sCanvas.getWidth() / 2, -y + sCanvas.getHeight() / 2);
		sCanvas.drawBitmap(MainView.board, 0, 0, a);
		sCanvas.restore();
		
		// The field mix, not the mix parameter, controls tinting; at mixValue 50 the color is
		// drawn at alpha (50 * 255) / 100 = 127 over the sample.
		if(this.mix) {
			sCanvas.drawColor(Color.argb((int)((mixValue * 255) / 100), 
				Color.red(color), Color.green(color), Color.blue(color)));
			
			mixValue -= mixDecay;
			if(mixValue < 0)
				mixValue = 0;
		}
		
		Paint paint = new Paint();
		paint.setXfermode((new PorterDuffXfermode(PorterDuff.Mode.DST_IN)));
		paint.setAlpha(255);
		// The head bitmap is drawn with DST_IN over the sample, cutting the sample to the head
		// shape.
		sCanvas.drawBitmap(head, 0, 0, paint);

		canvas.save();
		canvas.translate(x, y);
		canvas.scale(flow, flow);
		canvas.rotate(rotation);
		canvas.drawBitmap(sBit, -getWidth() / 2f, -getHeight() / 2f, null); 
		canvas.restore();
		
		Paint composit = new Paint(Paint.ANTI_ALIAS_FLAG);
		composit.setXfermode((new PorterDuffXfermode(PorterDuff.Mode.DST_OUT)));
		composit.setAlpha(20);
		// DST_OUT with alpha 20 multiplies every scratch pixel's alpha by 1 - 20/255, keeping
		// about 92%.
		sCanvas.drawPaint(composit);
		sCanvas.drawColor(Color.TRANSPARENT);
	}
	
	public void destroy() {
		super.destroy();
		
		mixValue = 100;
		// Empties the scratch bitmap so the next stroke does not start with pixels carried over
		// from this one.
		sCanvas.drawPaint(clear);
	}
	
}
