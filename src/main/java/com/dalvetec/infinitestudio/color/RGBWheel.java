/*
 * Draws a color picker with a hue ring in the middle, a saturation arc across the top and a
 * brightness arc across the bottom, and turns touches on them into hue, sat and bright values in
 * 0..1. Each draw first calls updatePaints, which rebuilds the sweep gradients from those three
 * values and sets the center disc's color. onTouchEvent picks a control on touch down from the
 * distance and angle to the view center, updates the matching value on down and move, and reports
 * an HSL-derived color to the listener. update(int) goes the other way: it splits an RGB color
 * into hue, sat and bright, then repaints.
 */
package com.dalvetec.infinitestudio.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.geometry.Line;

/**
 * ColorPickerView with a hue ring, surrounded by a saturation arc and a brightness arc
 */

public class RGBWheel extends ColorPickerView {
	/**
	 * Two saturation stops, gray then the pure hue, addressed through the CENTER and COLORS
	 * constants as indexes 0 and 1.
	 */
	private int[] mSatColors = new int[2];
	/**
	 * Seven hue stops shaded for the current sat and bright; the first and last are the same red
	 * so the sweep closes without a seam.
	 */
	private int[] mWheelColors = new int[7];
	/**
	 * White, the shaded hue, then black; bright 0 picks white, 0.5 the hue and 1 black.
	 */
	private int[] mBWColors = new int[3];
	
	private Paint mColorPaint;
	private Paint mCenterPaint;
	private Paint mStrokePaint;
	private Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint mSatPaint;
	private Paint mBWPaint;
	
	/**
	 * Fully saturated hue stops red, yellow, green, cyan, blue, magenta, red, which rgb and the
	 * saturation arc use.
	 */
	private final int[] mTrueColors;
	/**
	 * 0.38889 is about 140/360, so the gradient ends where the 140° arc ends.
	 */
	private final float[] satPeriods = new float[] { 0.0f, 0.38889f };
	/**
	 * The middle stop sits at half of the 140° arc, matching bright 0.5.
	 */
	private final float[] bwPeriods = new float[] { 0.0f, 0.19444f, 0.38889f };

	private float radius;
	/**
	 * Static, so it is shared by every instance and is reset from the width on each draw.
	 */
	protected static int CENTER_RADIUS = 120;
	private int rgb, satColor, trueColor;
	
	private Paint whiteTextPaint, blackTextPaint;
	
	private Line line = new Line(0,0,0,0);
	
	/**
	 * CENTER and COLORS also serve as array indexes 0 and 1 elsewhere in this class.
	 */
	private static final int NONE = -1, CENTER = 0, COLORS = 1, SATURATES = 2, BRIGHTNESS = 3;
	private int region = NONE;
	
	/**
	 * inCenter is set only on a touch down inside the center disc and cleared only on touch up.
	 */
	private boolean mTrackingCenter, mHighlightCenter, inCenter;

	private Drawable button;

	public RGBWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		clearPaint.setColor(Color.DKGRAY);
		
		mTrueColors = new int[] {Color.argb(0xFF, 0xFF, 0, 0), Color.argb(0xFF, 0xFF, 0xFF, 0), Color.argb(0xFF, 0, 0xFF, 0),
		                    Color.argb(0xFF, 0, 0xFF, 0xFF), Color.argb(0xFF, 0, 0, 0xFF), Color.argb(0xFF, 0xFF, 0, 0xFF),
		                    Color.argb(0xFF, 0xFF, 0, 0) };
		
		hue = 0;
		sat = 0;
		bright = 0;

		button = getResources().getDrawable(R.drawable.button);
		
		// At sat 1, bright 0.5: value = -128+127.5+127.5+128 = 255 and red = 0, giving pure hues;
		// at bright 0 both are 255 (white), at bright 1 both clamp to 0 (black).
		int value = (int)(-128f * sat + 255f * (1f - bright) + sat * (1f - bright) * 255f + sat * 128f);
		int red = (int)(-128f * sat + 255f * (1f - bright) + sat * (1f - bright) * 255f - sat * 127f);
		value = (value > 255) ? 255 : value;
		red = (red < 0) ? 0 : red;
		mWheelColors[0] = Color.argb(0xFF, value, red, red);
		mWheelColors[1] = Color.argb(0xFF, value, value, red);
		mWheelColors[2] = Color.argb(0xFF, red, value, red);
		mWheelColors[3] = Color.argb(0xFF, red, value, value);
		mWheelColors[4] = Color.argb(0xFF, red, red, value);
		mWheelColors[5] = Color.argb(0xFF, value, red, value);
		mWheelColors[6] = Color.argb(0xFF, value, red, red);
		
		rgb = interpColor(mTrueColors, hue);
		satColor = interpColor(mWheelColors,hue);
		
		mSatColors[CENTER] = Color.argb(0xFF, 127, 127, 127);
		mSatColors[COLORS] = Color.argb(Color.alpha(rgb), Color.red(rgb), Color.green(rgb), Color.blue(rgb));
		
		mBWColors[0] = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
		mBWColors[COLORS] = Color.argb(0xFF, Color.red(satColor), Color.green(satColor), Color.blue(satColor));
		mBWColors[2] = Color.argb(0xFF, 0x00, 0x00, 0x00);
		
		int c = interpColor(mBWColors, bright);
        mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterPaint.setColor(c);
        mCenterPaint.setStrokeWidth(5);
        
        trueColor = c;
        paintColor = Color.RED;
        
        mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorPaint.setStyle(Paint.Style.STROKE);

        mSatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSatPaint.setStyle(Paint.Style.FILL);

        mBWPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBWPaint.setStyle(Paint.Style.FILL);
        
        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setColor(Color.DKGRAY);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        mStrokePaint.setStrokeWidth(2);
        mStrokePaint.setShadowLayer(1, 0, 0, Color.BLACK);

        setFocusable(true);
    }
	
	@Override
	protected void onDraw(Canvas canvas){
		//Dimensions
		w = getWidth();
        h = getHeight();
        // This only schedules another draw in 50 ms; the current pass still runs with the zero
        // size.
        if (w <= 0 || h <= 0) postInvalidateDelayed(50);
        
		CENTER_RADIUS = w / 8;
        mColorPaint.setStrokeWidth(w / 8);
		
		updatePaints();
		
		// For w = 800: (400*5)/8 = 250, minus half the 100 px stroke, gives 200, so the ring spans
		// 150..250.
		radius = (((w / 2) * 5) / 8) - (mColorPaint.getStrokeWidth() * 0.5f);
		
        whiteTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		whiteTextPaint.setColor(Color.WHITE);
		whiteTextPaint.setTextSize(radius / 6f);
		whiteTextPaint.setTextAlign(Paint.Align.CENTER);
		whiteTextPaint.setAlpha(140);

        blackTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blackTextPaint.set(whiteTextPaint);
		blackTextPaint.setColor(Color.BLACK);
		
		canvas.save();
		canvas.translate(getWidth() / 2, getHeight() / 2);
		
		// The marker points along +y (90°) and reaches from the ring's outer edge to just past the
		// arcs' outer edge, radius + 3w/16.
		Path marker = new Path();
		marker.moveTo(2, radius + (w / 16));
		marker.lineTo(4, radius + ((3 * w) / 16) + 5);
		marker.lineTo(-4, radius + ((3 * w) / 16) + 5);
		marker.lineTo(-2, radius + (w / 16));
		marker.close();
		
		Path outerWhite = new Path();
		outerWhite.addCircle(0, 0, radius + (w / 16), Path.Direction.CW);
		
		Path outerBlack = new Path();
		outerBlack.addCircle(0, 0, radius + (w / 16), Path.Direction.CCW);
		
		Path inner = new Path();
		inner.addCircle(0, 0, radius, Path.Direction.CW);
		
		//Saturates
		canvas.save();
		// A clockwise turn of 200° puts the 140° pie slice at 200..340°, the upper half; the
		// gradient turns with the canvas, so gray sits at the slice's start.
		canvas.rotate(200f);
		canvas.drawArc(new RectF(-radius - ((3 * w) / 16), -radius - ((3 * w) / 16), radius + ((3 * w) / 16), radius + ((3 * w) / 16)), 0, 140, true, mSatPaint);
		canvas.drawArc(new RectF(-radius - ((3 * w) / 16), -radius - ((3 * w) / 16), radius + ((3 * w) / 16), radius + ((3 * w) / 16)), 0, 140, true, mStrokePaint);
		canvas.restore();
		
		canvas.save();
		// The marker already points at 90°, so it lands at 200 + sat*140°, from the start to the
		// end of the arc.
		canvas.rotate(110 + sat * 140);
		canvas.drawPath(marker,  mStrokePaint);
		canvas.restore();
		
		//Brightness
        canvas.save();
        // This slice covers 20..160°, the lower half.
        canvas.rotate(20f);
		canvas.drawArc(new RectF(-radius - ((3 * w) / 16), -radius - ((3 * w) / 16), radius + ((3 * w) / 16), radius + ((3 * w) / 16)), 0, 140, true, mBWPaint);
		canvas.drawArc(new RectF(-radius - ((3 * w) / 16), -radius - ((3 * w) / 16), radius + ((3 * w) / 16), radius + ((3 * w) / 16)), 0, 140, true, mStrokePaint);
		// The filled disc of radius + w/16 hides the inner parts of both pie slices, leaving bands
		// outside the ring; it has to come after both arcs and before the ring.
		canvas.drawPath(outerWhite, clearPaint);
        canvas.restore();
        
        canvas.save();
        // -70 plus the marker's 90° gives 20 + bright*140°, tracking the brightness slice.
        canvas.rotate(-70f + bright * 140);
        canvas.drawPath(marker,  mStrokePaint);
        canvas.restore();
        
        //Color wheel
		canvas.drawOval(new RectF(-radius, -radius, radius, radius), mColorPaint);
		
		//Outlines
		canvas.drawCircle(0, 0, radius + (w / 16), mStrokePaint);
		canvas.drawCircle(0, 0, radius - (w / 16), mStrokePaint);
		
		//Hue indicator
		Path rec = new Path();
		rec.moveTo(2, radius - (w / 16));
		rec.lineTo(4, radius + (w / 16) + 5);
		rec.lineTo(-4, radius + (w / 16) + 5);
		rec.lineTo(-2, radius - (w / 16));
		rec.close();
		canvas.save();
		// -90 cancels the path's 90°, so the indicator sits at hue*360°, where the wheel gradient
		// starting at 0° shows that hue.
		canvas.rotate(-90 + hue * 360);
		canvas.drawPath(rec, mStrokePaint);
		canvas.restore();
		
		//Center circle
		Path centerClip = new Path();
		centerClip.addCircle(0, 0, CENTER_RADIUS - 1, Path.Direction.CCW);

        // The disc shows the chosen color, and the button drawable is laid over it at the same
        // size plus 1 px.
        canvas.drawCircle(0, 0, CENTER_RADIUS, mCenterPaint);
		button.setBounds(-CENTER_RADIUS - 1, -CENTER_RADIUS - 1, CENTER_RADIUS + 1, CENTER_RADIUS + 1);
		button.draw(canvas);

        // While a center touch is held, a stroked halo is drawn just outside the disc, full alpha
        // when highlighted and half otherwise.
        if (mTrackingCenter) {
            int c = mCenterPaint.getColor();
            mCenterPaint.setStyle(Paint.Style.STROKE);

            if (mHighlightCenter) {
                mCenterPaint.setAlpha(0xFF);
            } else {
                mCenterPaint.setAlpha(0x80);
            }
            canvas.drawCircle(0, 0,
                              CENTER_RADIUS + mCenterPaint.getStrokeWidth(),
                              mCenterPaint);

            mCenterPaint.setStyle(Paint.Style.FILL);
            // setAlpha changed the paint color's alpha, so restoring c undoes it for the next
            // fill.
            mCenterPaint.setColor(c);
        }
		
		canvas.restore();
	}
	
	@Override
	public void updatePaints(){
		interpColor(mBWColors, bright);
		rgb = interpColor(mTrueColors, hue);
        // This reads mWheelColors as they stand before the rebuild further down, so the stops set
        // by the previous call to updatePaints, or by the constructor, are used here.
        satColor = interpColor(mWheelColors,hue);
        
        //Update sat wheel
		mSatColors[CENTER] = Color.argb(0xFF, 127, 127, 127);
		mSatColors[COLORS] = Color.argb(Color.alpha(rgb), Color.red(rgb), Color.green(rgb), Color.blue(rgb));
		// The gradients are centered at 0,0 because onDraw translates the canvas to the view
		// center before drawing.
		final Shader mSatShader = new SweepGradient(0, 0, mSatColors, satPeriods);
		mSatPaint.setShader(mSatShader);
		
		//Update color wheel
		int value = (int)(-128f * sat + 255f * (1f - bright) + sat * (1f - bright) * 255f + sat * 128f);
		int red = (int)(-128f * sat + 255f * (1f - bright) + sat * (1f - bright) * 255f - sat * 127f);
		value = (value > 255) ? 255 : value;
		red = (red < 0) ? 0 : red;
		mWheelColors[0] = Color.argb(0xFF, value, red, red);
		mWheelColors[1] = Color.argb(0xFF, value, value, red);
		mWheelColors[2] = Color.argb(0xFF, red, value, red);
		mWheelColors[3] = Color.argb(0xFF, red, value, value);
		mWheelColors[4] = Color.argb(0xFF, red, red, value);
		mWheelColors[5] = Color.argb(0xFF, value, red, value);
		mWheelColors[6] = Color.argb(0xFF, value, red, red);
		// Null positions spread the seven stops evenly, one every 60°.
		final Shader mColorShader = new SweepGradient(0, 0, mWheelColors, null);
		mColorPaint.setShader(mColorShader);
		
		//Update b/w wheel
		mBWColors[0] = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
		mBWColors[COLORS] = Color.argb(0xFF, Color.red(satColor), Color.green(satColor), Color.blue(satColor));
		mBWColors[2] = Color.argb(0xFF, 0x00, 0x00, 0x00);
		final Shader mShader = new SweepGradient(0, 0, mBWColors, bwPeriods);
		mBWPaint.setShader(mShader);
		
		// Center color for the example values: bright 0 gives white, 0.5 the shaded hue and 1
		// black.
		int c = interpColor(mBWColors, bright);
		mCenterPaint.setColor(c);
		trueColor = c;
		paintColor = c;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		float x = event.getX();
		float y = event.getY();
		// A line from the view center to the touch gives the distance and angle used to choose and
		// drive a control.
		line.init(w / 2, h / 2, x, y);
		
		float mag = line.getLength();
		float angle = (float)Math.toDegrees(line.getAngle());

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN: {
                requestFocus();
                // The control is chosen only on touch down; later moves keep driving it even if
                // the finger leaves its area.
                if (mag <= CENTER_RADIUS) {
                    region = CENTER;
                    inCenter = true;
                } 
                else {
                    // For w = 800 the cut is at 200 + 75 = 275, halfway between the ring's outer
                    // edge at 250 and the arcs' outer edge at 350.
                    if (mag <= radius + (3 * w / 32)) {
                        region = COLORS;
                    } 
                    else if (mag > radius + (3 * w / 32) && angle >= 10 && angle < 170) {
                        region = BRIGHTNESS;
                    } 
                    else if (mag > radius + (3 * w / 32) && angle >= 190 && angle < 350) {
                        region = SATURATES;
                    }
                }
                mTrackingCenter = inCenter;
                // Outside the center there is no break, so control falls through to ACTION_MOVE
                // and the touch down sets the value at once.
                if (inCenter) {
                    mHighlightCenter = true;
                    invalidate();
                    break;
                }
            }
            case MotionEvent.ACTION_MOVE: {
                if (mTrackingCenter) {
                    if (mHighlightCenter != inCenter) {
                        mHighlightCenter = inCenter;
                        invalidate();
                    }
                } else {
                    if(region == BRIGHTNESS){
                        float newAngle = angle;
                        // Angles past the arc clamp to its ends: 200° becomes 160, so bright = 1;
                        // 90° gives 70/140 = 0.5.
                        if(newAngle > 160 && newAngle < 270) newAngle = 160;
                        if(newAngle < 20 || newAngle >= 270) newAngle = 20;
                        bright = (newAngle - 20f) / 140f;
                    }
                    else if(region == SATURATES){
                        // Shifting by 180 maps the upper arc to 20..160: a touch at 270° gives 90,
                        // so sat = 0.5; at 10° it gives -170, which clamps to 160, so sat = 1.
                        float newAngle = angle - 180;
                        if(newAngle < 20 && newAngle > -110) newAngle = 20;
                        if(newAngle > 160 || newAngle < -110) newAngle = 160;
                        sat = (newAngle - 20f) / 140f;
                    }
                    else if(region == COLORS){
                        // A touch at 90° gives hue 0.25.
                        hue = angle / 360f;
                    }
                    invalidate();
                    // Lightness is 1 - bright, the same mapping update(int) reverses.
                    color = HSLColor.toRGB(new float[]{hue, sat, 1f - bright});
                    if(this.listener != null) this.listener.colorChanging(color);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                clearFocus();
                color = HSLColor.toRGB(new float[]{hue, sat, 1f - bright});
                if (mTrackingCenter) {
                    if (inCenter && listener != null) {
                        listener.colorChanged(color);
                    }
                    mTrackingCenter = false;    // so we draw w/o halo
                    invalidate();
                }
                if(this.listener != null) this.listener.colorChanged(color);
                inCenter = false;
                // These resets make the next gesture choose its control from scratch.
                region = NONE;
                break;
            }
        }
		return true;
	}
	
	/**
	 * Rounded linear blend of s toward d: s = 255, d = 0, p = 0.5 gives 255 + round(-127.5) = 128.
	 */
	private int ave(int s, int d, float p){
		return s + Math.round(p * (d - s));
	}
	
	/**
	 * unit is clamped to the end stops, and inside 0..1 each channel is blended between the two
	 * neighboring stops; for 7 stops, unit 0.25 gives p = 1.5, so halfway from stop 1 to stop 2.
	 */
	protected int interpColor(int[] colors, float unit){
        int color;
		if(unit <= 0){
			color = colors[0];
		}
		else if(unit >= 1){
			color = colors[colors.length - 1];
		}
		else{
			float p = unit * (colors.length - 1);
			int i = (int)p;
			p -= i;
			
			int c0 = colors[i];
			int c1 = colors[i+1];
			int a = ave(Color.alpha(c0), Color.alpha(c1), p);
			int r = ave(Color.red(c0), Color.red(c1), p);
			int g = ave(Color.green(c0), Color.green(c1), p);
			int b = ave(Color.blue(c0), Color.blue(c1), p);
			
			color = Color.argb(a, r, g, b);
		}
        return color;
	}

    @Override
    public void update(int color) {
        // Lightness becomes bright = 1 - l, then the paints are rebuilt and the listener is told
        // of the new color.
        this.color = color;
        float[] hsl = new float[3];
        HSLColor.fromRGB(color, hsl);
        hue = hsl[0];
        sat = hsl[1];
        bright = 1f - hsl[2];
        updatePaints();
        if(this.listener != null) this.listener.colorChanged(color);
        invalidate();
    }

    @Override
    public void update(){
        updatePaints();
        invalidate();
    }
}
