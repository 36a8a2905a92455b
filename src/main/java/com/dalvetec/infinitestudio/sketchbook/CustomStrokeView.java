/*
 * Previews what the current brush draws by running it along a fixed S-shaped cubic curve into an
 * offscreen bitmap. The view then shows that bitmap centred, with an alpha taken from
 * PaintManager.flow, or shows a white-tinted drawable instead once setDrawable has been called.
 * onMeasure fixes the size, capped at 1000 by 200, and remakes the bitmap when the size changes.
 * setBrush erases the bitmap and redraws the stroke through drawStrokeOnCanvas, which other code
 * can also reach through drawStrokePreview. The brush field is static, so every instance and both
 * static helpers share one brush.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.geometry.CubicBezier;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.interpolators.AccelInterpolator;
import com.dalvetec.infinitestudio.interpolators.DecelInterpolator;
import com.dalvetec.infinitestudio.interpolators.Interpolator;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

public class CustomStrokeView extends View {

	private static Paint line;
	public static Brush brush;
		
	private Bitmap image;
	private static Path container;
	
	private Paint alphaPaint;

	private boolean pressed;
	
	final int WIDTH = 1000;
	final int HEIGHT = 200;

	int strokeWidth;
	int strokeHeight;

	private boolean useDrawable;
	private int drawableId;
	
	static Interpolator interp2 = new DecelInterpolator(0);
	static Interpolator boomer = new AccelInterpolator(0);
	
	public CustomStrokeView(Context context, AttributeSet attrs){
    	super(context,attrs);
    	alphaPaint = new Paint();
    	
    	// Puts brushes into test-stroke mode from the moment a view is built from layout;
    	// drawStrokePreview sets it back to false after drawing.
    	Brush.test = true;
    	setFocusable(true);

		line = new Paint(Paint.ANTI_ALIAS_FLAG);
		line.setColor(Color.DKGRAY);
		line.setDither(true);
		line.setStyle(Paint.Style.STROKE);
		line.setStrokeJoin(Paint.Join.ROUND);
		line.setStrokeCap(Paint.Cap.ROUND);
		line.setStrokeWidth(0);

    }

	public CustomStrokeView(Context context, Brush br) {
		super(context);
		alphaPaint = new Paint();
		setFocusable(true);
		brush = br;
	}

	/** Called to determine the size requirements of this view. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int diameter = View.getDefaultSize(WIDTH, widthMeasureSpec);
		View.getDefaultSize(HEIGHT, heightMeasureSpec);
		// The width follows the measure spec but never exceeds 1000: a 1200 spec gives 1000 by
		// 200, while a 600 spec gives a width of 600 and a height from
		// UsefulMethods.getAdjustedValue.
		if (diameter > WIDTH)
			diameter = WIDTH;
		if (diameter < WIDTH) {
			strokeWidth = diameter;
			strokeHeight = UsefulMethods.getAdjustedValue(WIDTH, strokeWidth, HEIGHT);
		} else {
			strokeWidth = WIDTH;
			strokeHeight = HEIGHT;
		}
		
		// The bitmap is made at the first positive size and made again whenever the measured size
		// changes.
		if(strokeWidth > 0 && strokeHeight > 0 && (image == null
				|| image.getWidth() != strokeWidth || image.getHeight() != strokeHeight))
		image = Bitmap.createBitmap(strokeWidth, strokeHeight, Bitmap.Config.ARGB_8888);
		
		// Redrawing the stroke here fills a freshly made bitmap with the brush that was set before
		// layout.
		if(brush != null){
			setBrush(brush);
		}
		
		setMeasuredDimension(strokeWidth, strokeHeight);
	}
	
	/** Render the view */
	@Override
	protected void onDraw(Canvas canvas) {
		if (brush != null || useDrawable) {
			
			canvas.save();
			// Both branches draw around the origin, so moving the origin to the view centre
			// centres the preview.
			canvas.translate(getWidth() / 2, getHeight() / 2);
			
			int w = strokeWidth;
			int h = strokeHeight;
			
			if(useDrawable){
				// The drawable takes 90% of the stroke width, so a width of 1000 gives 900, with
				// the height from getAdjustedValue(500, 900, 100).
				w = strokeWidth * 9/10;
				h = UsefulMethods.getAdjustedValue(500, w, 100);
				BitmapDrawable b = (BitmapDrawable) this.getResources().getDrawable(drawableId);
				if(b != null){
					// SRC_IN keeps the drawable's alpha shape but paints every visible pixel
					// white.
					b.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
					b.setBounds(-w/2, -h/2, w/2, h/2);
					b.draw(canvas);
				}
			} else {
				// The alpha comes from PaintManager.flow truncated to an int, so the preview fades
				// with the flow setting.
				alphaPaint.setAlpha((int)(PaintManager.flow));
		    	if(image != null)
		    		canvas.drawBitmap(image,-strokeWidth / 2, -strokeHeight / 2, alphaPaint);
			}

			canvas.restore();
	    	
		}
	}
	
	
	
	public static void drawStrokeOnCanvas(Canvas brushCanvas, int strokeWidth, int strokeHeight){
		

		brushCanvas.save();
		// The coordinates are relative to the origin, which callers place at the bitmap centre;
		// for a 1000 by 200 stroke the integer arguments come to -437, 0, -125, -87, 125, 87, 437,
		// 0.
		CubicBezier curve = new CubicBezier(
				-(strokeWidth/2)*7/8,
				0,
				-strokeWidth/2/4,
				-strokeHeight/2*7/8,
				
				strokeWidth/2/4,
				strokeHeight/2*7/8,
				(strokeWidth/2)*7/8,
				0
				);
		
		
		Point p;
		Pressure.pressure = 1;
		
		// Blending is switched off for the preview, and the saved value is put back afterwards so
		// the global setting survives.
		boolean b = Brush.blend;
		Brush.blend = false;
		float percent;
		int max = 10;
		boolean pressure = false;
		// Eleven samples, with i running from 0 to 10; the first starts the stroke with onDown and
		// the rest extend it with onMove.
		for(float i=0; i<=max; i++){
			percent = interp2.interpolate(1, i, max);
			// With the local flag false, each sample stores a fresh Pointer with pressure 1 as
			// Pressure.prevPointer.
			if(pressure){
				Pressure.pressure = 1+boomer.interpolate(-1, i, max);
				Pointer pointer = new Pointer(0);
				pointer.pressure = Pressure.pressure;
				Pressure.prevPointer = pointer;
			} else {
				Pointer pointer = new Pointer(0);
				pointer.pressure = 1;
				Pressure.prevPointer = pointer;
			}
			p = curve.getPointAtT(percent);
			if(i == 0){
				brush.onDown((int)p.x, (int)p.y);
			}
			else {
				brush.onMove((int)p.x, (int)p.y);
			}
			
			// Stamp every other sample onto the canvas
			if(i%2f == 0){
				// Samples 0, 2, 4, 6, 8 and 10 are stamped, six in all; vector brushes are not
				// stamped here, though onUp still receives the canvas.
				if(!BrushManager.isVectorBrush())
					brush.draw(brushCanvas);
			}
		}
		brush.onUp(brushCanvas);
		
		Brush.blend = b;
		// Pressure is reset to 1 so that later drawing does not inherit the preview's value.
		Pressure.pressure = 1;
		brushCanvas.restore();
	}
	
	public static void drawStrokePreview(Canvas canvas, int width, int height){
	
		Debugger.print("brush = null : "+(brush == null));
		if(brush != null){
		
			// Test mode stays on only while this preview is being drawn.
			Brush.test = true;
			
			canvas.save();
			canvas.translate(width / 2, height / 2);
			drawStrokeOnCanvas(canvas, width, height);
			canvas.restore();
			
			Brush.test = false;
		
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		event.getX();
		event.getY();

		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN: {
				requestFocus();
				pressed = true;
				invalidate();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				pressed = true;
				invalidate();
				break;
			}
			case MotionEvent.ACTION_UP: {
				clearFocus();
				pressed = false;
				invalidate();
				break;
			}
		}

		// Returning true for every action keeps the view receiving the rest of the gesture.
		return true;
	}
	
	public void setBrush(Brush br){
		brush = br;
		
		if(strokeWidth > 0 && strokeHeight > 0){
			// The bitmap is made here only if onMeasure has not made one; size changes are handled
			// there.
			if(image == null) image = Bitmap.createBitmap(strokeWidth, strokeHeight, Bitmap.Config.ARGB_8888);
			Canvas mCanvas = new Canvas(image);
			
			// Erasing first stops the previous brush's stroke from showing under the new one.
			image.eraseColor(Color.TRANSPARENT);
			
			mCanvas.save();
			
			mCanvas.translate(strokeWidth/2, strokeHeight/2);
			drawStrokeOnCanvas(mCanvas, strokeWidth, strokeHeight);
			mCanvas.restore();
		
		}
		
		// postInvalidate allows this method to be called from a thread other than the UI thread.
		postInvalidate();
	}
	
	public void setDrawable(int d){
		// Takes effect on the next onDraw, and from then on the stroke bitmap is no longer shown.
		drawableId = d;
		useDrawable = true;
	}

}
