/*
 * Draws an HSV color picker and handles its touches: a hue ring, a thinner inner ring showing
 * every hue at the current saturation and value, and a square whose horizontal axis is saturation
 * and vertical axis is darkness. onDraw derives all geometry from the view width, fits the square
 * inside the inner ring, and rebuilds the gradient shaders through updatePaints before drawing.
 * The region a press lands in decides whether the gesture edits hue or saturation and value. The
 * hue, sat, value, bright and color fields are kept in step by update and the touch handler, and
 * setXY turns sat and value into the square marker's position.
 */
package com.dalvetec.infinitestudio.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;

public class HSBCircleSquare extends ColorPickerView {

    private Paint mHuePaint;
    private Paint mTruePaint;
    private Paint mBrightPaint;
    private Paint mColorPaint;

    private Paint mPaint;
    private Paint mStrokePaint;
    private Paint mMarkerPaint;

	/**
	 * Only this flag starts true, so by default the complementary diamond is the only harmony
	 * marker drawn.
	 */
	private boolean drawComplimentary = true;
	private boolean drawSplitComplimentary;
	private boolean drawTriadic;
	private boolean drawSquare;
	private boolean drawSplitAnalogous;
    private float prevX;
    private float prevY;
    /**
     * Red appears at both ends so the sweep gradient wraps without a seam, and the stops sit 60
     * degrees apart in hue order, so an angle on the ring in degrees equals the hue.
     */
    private final int[] mHueColors = new int[] {
	    Color.argb(0xff, 0xff, 0x00, 0x00),
	    Color.argb(0xff, 0xff, 0xff, 0x00),
	    Color.argb(0xff, 0x00, 0xff, 0x00),
	    Color.argb(0xff, 0x00, 0xff, 0xff),
	    Color.argb(0xff, 0x00, 0x00, 0xff),
	    Color.argb(0xff, 0xff, 0x00, 0xff),
	    Color.argb(0xff, 0xff, 0x00, 0x00)
    };
    
    /**
     * The saturation/value square, recomputed on every draw; setXY, updatePaints and the touch
     * handler all read it, so their results match the size used by the latest onDraw.
     */
    Rect rect = new Rect();
    
    /**
     * Fractions of the view width: the hue ring is w/12 thick and the inner ring w/24.
     */
    float RING_W = 1f / 12f;
    float INNER_RING_W = 1f / 24f;
    
    /**
     * Set on ACTION_DOWN and kept for the whole gesture, so a drag that leaves the square keeps
     * editing saturation and value instead of switching to hue.
     */
    private int in = -1;
    private static final int CENTER = 0;
    private static final int HUE = 1;
    private static final int NONE = -1;
    private boolean inCenter;

    public HSBCircleSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        paintColor = color;
        
        mHuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHuePaint.setStyle(Paint.Style.STROKE);
        mTruePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTruePaint.setStyle(Paint.Style.STROKE);
        
        mBrightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBrightPaint.setStyle(Paint.Style.FILL);
        mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorPaint.setStyle(Paint.Style.FILL);

		mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMarkerPaint.setStyle(Paint.Style.FILL);
        mMarkerPaint.setColor(0xFF000000);
		mMarkerPaint.setAlpha(100);
        
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        
        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setColor(Color.DKGRAY);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        mStrokePaint.setStrokeWidth(2);
        mStrokePaint.setShadowLayer(1, 0, 0, 0xFF000000);
        
        setFocusable(true);
        // Derives hue, sat, value and bright from the starting color; rect is still empty here, so
        // onDraw rebuilds the shaders once the size is known.
        update(color);
    }
	
    @Override
    protected void onDraw(Canvas canvas) {
    	w = getWidth();
    	h = getHeight();
        int r = (int) (w/2 - w*INNER_RING_W);
        int sr = (int) (r - w*RING_W); //radius inside the hue ring
        int cw = w / 2;
        int ch = h / 2;

    	// Example at w=480: r=220 (the hue ring spans 200 to 240), sr=180, s=127 and tr=190 (the
    	// inner ring spans 180 to 200); the square's corners lie about 180 from the centre, so it
    	// is inscribed in the inner circle.
    	int s = (int) Math.sqrt(Math.pow(sr, 2) / 2);
    	float tr = sr + (w * INNER_RING_W) / 2; //take care of center circle

    	rect.set(
    	cw - s,
    	ch - s,
    	cw + s,
    	ch + s);
    	
    	// rect is empty before the first sized draw, so the marker position can only be computed
    	// here.
    	if(!set && w > 0 && h > 0) {
    		setXY();
    		set = true;
    	}
    	
        mHuePaint.setStrokeWidth(w*RING_W);
        mTruePaint.setStrokeWidth(w*INNER_RING_W);
        // Called after rect.set so the gradients line up with the current square and ring centre.
        updatePaints();
        
        //draw center
        canvas.drawCircle(
        w/2, 
        h/2, 
        sr,
        mStrokePaint);
        
        canvas.drawCircle(
        w/2, 
        h/2, 
        tr,
        mTruePaint);
        
        //draw circle gradient
        canvas.drawCircle(
        		w/2, 
                h/2, 
                r + mHuePaint.getStrokeWidth()/2,
                mStrokePaint);
        
        canvas.drawCircle(
        w/2, 
        h/2, 
        r,
        mHuePaint);
        
        //draw square gradient
        canvas.drawRect(rect, mStrokePaint);
        // The opaque hue-to-white layer goes first and the transparent-to-black layer over it; in
        // the other order the opaque layer would hide the darkening.
        canvas.drawRect(rect, mColorPaint);
        canvas.drawRect(rect, mBrightPaint);

        //draw hue marker
        float hueX = (float) (cw + r * Math.cos(Math.toRadians(hue)));
        // With y pointing down, cos/sin measure angles clockwise, as the sweep gradient and
        // canvas.rotate do, so this marker and the rotated harmony markers share one angle scale.
        float hueY = (float) (ch + r * Math.sin(Math.toRadians(hue)));
        // For example 7 px at w=480.
        int ms = (int) (w * (1f / 64f)); //marker size
		// Semicircles at hue-30 and hue+30; the second is turned 180 degrees so the flat sides
		// face opposite ways, and the nested save/restore pairs leave the canvas as it was.
		if(drawSplitAnalogous) {
			Path semiCircle = new Path();
			semiCircle.addArc(new RectF(-ms, -ms, ms, ms), 0, -180);
	        canvas.save();
	        canvas.translate(cw, ch);
	        canvas.save();
	        canvas.rotate(hue - 30);
	        canvas.translate(r, 0);
	        canvas.drawPath(semiCircle, mMarkerPaint);
	        canvas.restore();
	        canvas.rotate(hue + 30);
	        canvas.translate(r, 0);
			canvas.save();
	        canvas.rotate(180);
	        canvas.drawPath(semiCircle, mMarkerPaint);
	        canvas.restore();
	        canvas.restore();
		}
		// Diamond on the opposite side of the ring, at hue+180.
		if(drawComplimentary) {
			Path diamond = new Path();
			diamond.moveTo(ms, 0);
			diamond.lineTo(0, ms * 0.8f);
			diamond.lineTo(-ms, 0);
			diamond.lineTo(0, -ms * 0.8f);
			diamond.close();
	        canvas.save();
	        canvas.translate(cw, ch);
	        canvas.rotate(hue + 180);
	        canvas.translate(r, 0);
	        canvas.drawPath(diamond, mMarkerPaint);
	        canvas.restore();
		}
		// Half diamonds at hue+150 and hue+210, the second flipped.
		if(drawSplitComplimentary) {
			Path halfDiamond = new Path();
			halfDiamond.moveTo(ms, 0);
			halfDiamond.lineTo(0, -ms * 0.8f);
			halfDiamond.lineTo(-ms, 0);
			halfDiamond.close();
	        canvas.save();
	        canvas.translate(cw, ch);
	        canvas.save();
	        canvas.rotate(hue + 180 - 30);
	        canvas.translate(r, 0);
	        canvas.drawPath(halfDiamond, mMarkerPaint);
	        canvas.restore();
	        canvas.rotate(hue + 180 + 30);
	        canvas.translate(r, 0);
			canvas.save();
	        canvas.rotate(180);
	        canvas.drawPath(halfDiamond, mMarkerPaint);
	        canvas.restore();
	        canvas.restore();
		}
		if(drawTriadic) {
			Path triangle = new Path();
			triangle.moveTo(ms, 0);
			triangle.lineTo(-ms, -ms);
			triangle.lineTo(-ms, ms);
			triangle.close();
			// i runs 1 and 2, giving hue+120 and hue+240; the base hue has its own circle marker
			// below.
			for(int i = 1; i < 3; i++) {
		        canvas.save();
		        canvas.translate(cw, ch);
		        canvas.rotate(hue + (i * 120));
		        canvas.translate(r, 0);
		        canvas.drawPath(triangle, mMarkerPaint);
		        canvas.restore();
			}
		}
		if(drawSquare) {
			Path square = new Path();
			square.addRect(-ms, -ms, ms, ms, Path.Direction.CW);
			// Squares at hue+90, hue+180 and hue+270.
			for(int i = 1; i < 4; i++) {
		        canvas.save();
		        canvas.translate(cw, ch);
		        canvas.rotate(hue + (i * 90));
		        canvas.translate(r, 0);
		        canvas.drawPath(square, mMarkerPaint);
		        canvas.restore();
			}
		}
        canvas.drawCircle(hueX, hueY, 5, mStrokePaint);
        
        //draw square marker
        canvas.drawCircle(prevX, prevY, 20, mPaint);
        canvas.drawCircle(prevX, prevY, 20, mStrokePaint);
    }

    /**
     * sat maps to x and value to y, clamped to the square's edges; for a square from 113 to 367,
     * sat 0.5 gives x = 113 + 254 * 0.5 = 240.
     */
    private void setXY() {
    	Point xy = new Point(
    			rect.left + rect.width() * sat, 
    			rect.top + rect.height() * value);
		if(xy.x < rect.left)
			xy.x = rect.left;
		if(xy.y < rect.top)
			xy.y = rect.top;
		if(xy.x > rect.left + rect.width())
			xy.x = rect.left + rect.width();
		if(xy.y > rect.top + rect.height())
			xy.y = rect.top + rect.height();
		
		prevX = xy.x;
		prevY = xy.y;
	}

    @Override
    public void updatePaints() {
		// rect is built around (w/2, h/2), so its centre is also the ring centre.
		float exactCenterX = rect.exactCenterX();
		float exactCenterY = rect.exactCenterY();
    	int[] mHueColors1 = mHueColors;
    	Shader mHueShader = new SweepGradient(
		        exactCenterX, 
		        exactCenterY, 
		        mHueColors1,
		        null);
    	
    	mHuePaint.setShader(mHueShader);
    	
    	float[] hsv = new float[3];
    	Color.colorToHSV(color, hsv);
    	int[] mTrueColors1 = new int[7];
    	// Seven stops at hues 0, 60 ... 360, each with the current color's saturation and value.
    	for(int i = 0; i < mTrueColors1.length; i++) {
    		float[] hsv1 = new float[3];
    		Color.colorToHSV(color, hsv1);
    		float v = hsv1[1];
    		float v1 = hsv1[2];
    		float h = (i * 360) / (mTrueColors1.length - 1f);
    		float[] hsv2 = new float[]{h, v, v1};
    		mTrueColors1[i] = Color.HSVToColor(hsv2);
    	}
		float exactCenterX1 = rect.exactCenterX();
		float exactCenterY1 = rect.exactCenterY();
		Shader mTrueShader = new SweepGradient(
				exactCenterX1,
				exactCenterY1,
				mTrueColors1,
				null);
    	mTruePaint.setShader(mTrueShader);

    	Color.colorToHSV(color, hsv);
    	float[] hsvHue = new float[]{hue, 1, 1};
    	int colorHue = Color.HSVToColor(hsvHue);
		// Top transparent, bottom opaque black.
		Shader mBrightShader = new LinearGradient(
				rect.left,
				rect.top,
				rect.left,
				rect.bottom,
				new int[]{ 0, 0xFF000000 },
				new float[]{ 0f, 1f },
				Shader.TileMode.CLAMP);
    	mBrightPaint.setShader(mBrightShader);
    	
		// Pure hue at the right edge fading to -1, opaque white, at the left, so saturation grows
		// to the right.
		Shader mColorShader = new LinearGradient(
				rect.right,
				rect.top,
				rect.left,
				rect.top,
				colorHue,
				-1,
				Shader.TileMode.CLAMP);
    	mColorPaint.setShader(mColorShader);
    	
    	mPaint.setColor(color); //marker color for square color
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        Line line = new Line(w/2, h/2, x, y);
        float mag = line.getLength();
        float angle = (float) Math.toDegrees(line.getAngle());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	// The threshold equals sr, for example 180 at w=480, the inner edge of the inner
            	// ring; presses on either ring or outside them edit hue, and all others edit the
            	// square, even outside its corners, where the values are clamped.
            	if(mag >= w/2 - w*RING_W - w*INNER_RING_W)
            		in = HUE;
            	else in = CENTER;
            	
                // No break: ACTION_DOWN falls through to ACTION_MOVE so the press itself already
                // changes the color.
                requestFocus();
            case MotionEvent.ACTION_MOVE:
            	if(in == HUE) {
	                // Keeps the current saturation and brightness and replaces only the hue.
	                hue = angle;
	            	float[] hsv = new float[3];
	            	Color.colorToHSV(color, hsv);
	            	hsv[0] = hue;
	            	int color = Color.HSVToColor(hsv);
	            	this.color = color;
	                invalidate();
            	}
            	else if(in == CENTER) {
					// For example, a touch at the square's centre gives sat 0.5 and value 0.5,
					// which becomes HSV(hue, 0.5, 0.5).
					sat = (x - rect.left) / rect.width();
					if(sat < 0)
						sat = 0;
					if(sat > 1)
						sat = 1;
					value = (y - rect.top) / rect.height();
					if(value < 0)
						value = 0;
					if(value > 1)
						value = 1;

	            	// Brightness is 1 - value because the square darkens as y grows.
	            	float[] hsv = new float[] { hue, sat, 1 - value };
	            	int color = Color.HSVToColor(hsv);
	            	float[] hsl = new float[3];
					HSLColor.fromRGB(color, hsl);
					bright = 1 - hsl[2];
					setXY();
					this.color = color;
            		invalidate();
            	}
            	
                // colorChanging fires during the press and drag; colorChanged only on ACTION_UP.
                if (listener != null) {
                    listener.colorChanging(color);
                }
                break;
            case MotionEvent.ACTION_UP:
                clearFocus();
                inCenter = false;
                in = NONE;
            	
                if (listener != null) {
                    listener.colorChanged(color);
                }
                break;
        }
        
        // Returning true consumes the gesture, so later MOVE and UP events keep reaching this
        // view.
        updatePaints();
        invalidate();
        return true;
    }

    @Override
    public void update(int color) {

    	this.color = color;
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		float[] hsl = new float[3];
		HSLColor.fromRGB(color, hsl);
		hue = hsv[0];
		sat = hsv[1];
		// value is stored as 1 - V and bright as 1 - hsl[2], the same way the touch path sets
		// them.
		value = 1 - hsv[2];
		bright = 1 - hsl[2];

        updatePaints();
        
        if (listener != null) {
            listener.colorChanged(color);
        }
        
        // Uses rect from the latest draw.
        setXY();
        
        invalidate();
    }

	@Override
	public void update() {
		// Recomputes the marker and shaders from the current fields without changing the color.
		setXY();
        updatePaints();
        invalidate();
	}

}
