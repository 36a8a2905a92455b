/*
 * Shows the blend setting as a hue ring around a round button. update maps brightness and smudge
 * strength into bright and smudge, then invalidates. onDraw sizes the ring from the view width,
 * rebuilds the gradients in updatePaints and re-renders the button in updateButton. The ring's
 * sweep gradient holds each secondary hue across a band that narrows as smudge rises. The button
 * layers smudge and lighten or darken drawables whose alphas follow smudge and bright. Each draw
 * replaces button with a new bitmap-backed drawable, which both getButton and getDrawable return.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.dalvetec.painterfull.R;

import custom.utils.Line;
import custom.utils.UsefulMethods;

public class BlendWheel extends View {

	private Line line = new Line(0, 0, 0, 0);
	private Paint 
	mStrokePaint
	, mColorPaint
	, mCenterPaint
	, mSatPaint
	, mBWPaint
	, clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int[] mSatColors = new int[2],
			mWheelColors = new int[10],
			mBWColors = new int[3];
	private boolean mTrackingCenter;
	private boolean mHighlightCenter;
	private final float[] satPeriods = { 0.000000f, .38889f },
			bwPeriods = { 0.000000f, .19444f, .38889f };
	final int WIDTH = 1000;
	final int HEIGHT = 1000;
	private float smudge;
    private float bright;
    private float sat;
    /**
     * Static, so every BlendWheel shares it; onMeasure rescales it and onDraw overwrites it on
     * each draw.
     */
    private static int CENTER_RADIUS = 120;
    private float radius;
    private Drawable button;
    int width, height;
	
    public BlendWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    	button = getResources().getDrawable(R.drawable.blend);
        sat = 1;
        bright = 0;
		
		// With sat 1 and bright 0, both bounds reach 255 after clamping, so the wheel built here
		// is white until updatePaints runs with the bright value from update.
		int curMaxRed = (int) (-128 * sat + 255 * (1 - bright) + sat * (1 - bright) * 255 + sat * 128);
		int curMinRed = (int) (-128 * sat + 255 * (1 - bright) + sat * (1 - bright) * 255 - sat * 127);
		if (curMaxRed > 255) curMaxRed = 255;
		if (curMinRed < 0) curMinRed = 0;
		
		mWheelColors[0] = Color.argb(0xFF, curMaxRed, curMinRed, curMinRed);	//RED to YELLOW
        // These equal neighbours keep one hue flat between the two stops they are given in
        // updatePaints.
        mWheelColors[1] = Color.argb(0xFF, curMaxRed, curMaxRed, curMinRed);
        mWheelColors[2] = Color.argb(0xFF, curMaxRed, curMaxRed, curMinRed);
        mWheelColors[3] = Color.argb(0xFF, curMinRed, curMaxRed, curMinRed);	//YELLOW to GREEN
        mWheelColors[4] = Color.argb(0xFF, curMinRed, curMaxRed, curMaxRed);
        mWheelColors[5] = Color.argb(0xFF, curMinRed, curMaxRed, curMaxRed);
        mWheelColors[6] = Color.argb(0xFF, curMinRed, curMinRed, curMaxRed);	//GREEN to BLUE
        mWheelColors[7] = Color.argb(0xFF, curMaxRed, curMinRed, curMaxRed);
        mWheelColors[8] = Color.argb(0xFF, curMaxRed, curMinRed, curMaxRed);
        mWheelColors[9] = Color.argb(0xFF, curMaxRed, curMinRed, curMinRed);
        
        mSatColors[0] = Color.argb(0x00, 0x00, 0x00, 0x00);	//SAT alpha
        mSatColors[1] = Color.argb(0xFF, 0x00, 0x00, 0x00);	//Full sat
        
        mBWColors[0] = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);	//WHITE
        mBWColors[1] = Color.argb(0xFF, 0x7F, 0x7F, 0x7F);	//GREY
        mBWColors[2] = Color.argb(0xFF, 0x00, 0x00, 0x00);	//BLACK

        mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorPaint.setStyle(Style.STROKE);

        mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterPaint.setStrokeWidth(5);
        mCenterPaint.setColor(Color.WHITE);

        mSatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSatPaint.setStyle(Style.FILL);
        
        mBWPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBWPaint.setStyle(Style.FILL);
        
        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setColor(Color.BLACK);
        mStrokePaint.setDither(true);
        
        mStrokePaint.setStyle(Style.STROKE);
        mStrokePaint.setStrokeJoin(Join.ROUND);
        mStrokePaint.setStrokeCap(Cap.ROUND);

        mStrokePaint.setStrokeWidth(1);
        mStrokePaint.setShadowLayer(2, 1, 1, Color.DKGRAY);
        
		setFocusable(true);
    }
    
    /**
     * Caps both sides at 1000 and lets the shorter measured side drive the size. The other side
     * and CENTER_RADIUS come from UsefulMethods.getAdjustedValue.
     */
    @Override
	protected void onMeasure(int widthSp, int heightSp) {
		int minW = WIDTH;
		int w = View.getDefaultSize(minW, widthSp);
		int h = View.getDefaultSize(HEIGHT, heightSp);
		if (h > HEIGHT) {
			h = HEIGHT;
		}
		if (w > WIDTH) {
			w = WIDTH;
		}
		if (w < h) {
			width = w;
			height = UsefulMethods.getAdjustedValue(WIDTH, w, HEIGHT);
			CENTER_RADIUS = UsefulMethods.getAdjustedValue(WIDTH, w, CENTER_RADIUS);
		}else {
			height = h;
			width = UsefulMethods.getAdjustedValue(WIDTH, h, HEIGHT);
			CENTER_RADIUS = UsefulMethods.getAdjustedValue(WIDTH, h, CENTER_RADIUS);
		}
		setMeasuredDimension(width, height);
	}

    @Override
    protected void onDraw(Canvas canvas) {
    	
    	// With a width of 600, 295 * 0.7 gives a CENTER_RADIUS of 206 and a stroke of 88.5. The
    	// radius of 250.25 then puts the ring's outer edge at 294.5, just inside the view.
    	CENTER_RADIUS = (int) ((width / 2 - 5) * 0.7f);
    	mColorPaint.setStrokeWidth((width / 2 - 5) * 0.3f);
    	
        updatePaints();
        radius = CENTER_RADIUS + mColorPaint.getStrokeWidth() * 0.5f;
        
        canvas.save();
        // Moves the origin to the view centre, where every gradient, the button bounds and the
        // ring are placed.
        canvas.translate(getWidth() / 2, getHeight() / 2);

        // The bounds must be set before updateButton, which sizes its bitmap from them.
        button.setBounds(- CENTER_RADIUS + 1, - CENTER_RADIUS + 1, CENTER_RADIUS - 1, CENTER_RADIUS - 1);
        updateButton();
        button.draw(canvas);
        canvas.drawOval(new RectF(-radius, -radius, radius, radius), mColorPaint);

        canvas.restore();
    }
    
    private void updateButton() {
    	// The button's bounds are centred on the origin, so the bitmap canvas is translated to its
    	// middle before the layers are drawn with those same bounds.
    	Bitmap b = Bitmap.createBitmap(button.getBounds().width(), button.getBounds().height(), Config.ARGB_8888);
    	Canvas c = new Canvas(b);
    	Drawable d = getResources().getDrawable(R.drawable.blend);
    	d.setBounds(button.copyBounds());
    	c.save();
        c.translate(c.getWidth() / 2, c.getHeight() / 2);
    	d.draw(c);
    	
    	// The smudge overlay's alpha follows smudge: 0.5 gives 127.
    	if (smudge > 0) {
    		d = getResources().getDrawable(R.drawable.blend_smudge);
    		d.setBounds(button.copyBounds());
    		d.setAlpha((int) (smudge * 255));
    		d.draw(c);
    	}
    	// A bright value below 0.5 lightens and one above 0.5 darkens, with alpha growing with the
    	// distance from 0.5; 0.25 gives lighten at 127. Exactly 0.5 adds no overlay.
    	if (bright != 0.5f) {
    		d = getResources().getDrawable(bright < 0.5f? R.drawable.lighten: R.drawable.darken);
    		d.setBounds(button.copyBounds());
    		d.setAlpha((int) (Math.abs(bright - 0.5f) * 2 * 255));
    		d.draw(c);
    	}
        c.restore();
    	
    	// The rendered bitmap replaces button and keeps its bounds.
    	BitmapDrawable bd = new BitmapDrawable(b);
    	bd.setBounds(button.copyBounds());
    	button = bd;
    }
    
    public Drawable getDrawable() {
    	return button;
    }

    private void updatePaints() {

    	interpColor(mBWColors, bright);

        //SAT
        Shader satShader = new SweepGradient(0, 0, mSatColors, satPeriods);
        mSatPaint.setShader(satShader);

		// With sat 1 and bright 0.5 (brightness 0 in update), max is 255 and min is 0, giving pure
		// hues. Lower bright raises min toward white, and higher bright lowers max toward black.
		int curMaxRed = (int) (-128 * sat + 255 * (1 - bright) + sat * (1 - bright) * 255 + sat * 128);
		int curMinRed = (int) (-128 * sat + 255 * (1 - bright) + sat * (1 - bright) * 255 - sat * 127);
		if (curMaxRed > 255) curMaxRed = 255;
		if (curMinRed < 0) curMinRed = 0;

		mWheelColors[0] = Color.argb(0xFF, curMaxRed, curMinRed, curMinRed);	//RED to YELLOW
        mWheelColors[1] = Color.argb(0xFF, curMaxRed, curMaxRed, curMinRed);
        mWheelColors[2] = Color.argb(0xFF, curMaxRed, curMaxRed, curMinRed);
        mWheelColors[3] = Color.argb(0xFF, curMinRed, curMaxRed, curMinRed);	//YELLOW to GREEN
        mWheelColors[4] = Color.argb(0xFF, curMinRed, curMaxRed, curMaxRed);
        mWheelColors[5] = Color.argb(0xFF, curMinRed, curMaxRed, curMaxRed);
        mWheelColors[6] = Color.argb(0xFF, curMinRed, curMinRed, curMaxRed);	//GREEN to BLUE
        mWheelColors[7] = Color.argb(0xFF, curMaxRed, curMinRed, curMaxRed);
        mWheelColors[8] = Color.argb(0xFF, curMaxRed, curMinRed, curMaxRed);
        mWheelColors[9] = Color.argb(0xFF, curMaxRed, curMinRed, curMinRed);

        //COLOR
		float pos = (1-smudge) * .14f;
		float mid = 0.1666667f;
		float gr = 0.33333334f;
		float gr2 = mid + gr;
		float bl = 0.6666667f;
		float bl2 = mid + bl;

		// The stops must stay in ascending order; a pos of 0.14 or below keeps each band inside
		// its sixth of the circle.
		final float[] colorWheel = {
	        0.0f       		//RED to YELLOW
	        , mid - pos,  	mid + pos
	        , gr          	//YELLOW to GREEN
	        , gr2 - pos,  	gr2 + pos
	        , bl          	//GREEN to BLUE
	        , bl2 - pos, bl2 + pos
	        , 1.0f          //RED
	    };
        Shader s = new SweepGradient(0, 0, mWheelColors, colorWheel);
        mColorPaint.setShader(s);

        //BW
        mBWColors[0] = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);	//WHITE
        mBWColors[1] = Color.argb(0xFF, 0x7F, 0x7F, 0x7F);	//GREY
        mBWColors[2] = Color.argb(0xFF, 0x00, 0x00, 0x00);	//BLACK
        Shader bwShader = new SweepGradient(0, 0, mBWColors, bwPeriods);
        mBWPaint.setShader(bwShader);

        // A bright value of 0.5 lands exactly on the grey entry.
        int color = interpColor(mBWColors, bright);
        mCenterPaint.setColor(color);
    }

    /**
     * Steps linearly from s to d by the fraction p and rounds the result: 255 to 127 at 0.5 gives
     * 191.
     */
    private int ave(int s, int d, float p) {
        return s + Math.round(p * (d - s));
    }

    /**
     * Finds the two neighbouring colours around unit, scaled over the array, and blends each
     * channel; values outside 0 to 1 clamp to the end colours. With three colours and unit 0.25, p
     * is 0.5 and i is 0, giving a colour halfway between white and grey.
     */
    private int interpColor(int colors[], float unit) {
        if (unit <= 0) {
            return colors[0];
        }
        if (unit >= 1) {
            return colors[colors.length - 1];
        }

        float p = unit * (colors.length - 1);
        int i = (int)p;
        p -= i;

        // now p is just the fractional part [0...1) and i is the index
        int c0 = colors[i];
        int c1 = colors[i+1];
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);

        return Color.argb(a, r, g, b);
    }

	/**
	 * A brightness of 0 maps bright to 0.5, 20 maps it to 0 and -20 maps it to 1. A smudgeStrength
	 * of 99 maps smudge to 1.
	 */
	public void update(float brightness, float smudgeStrength) {
		bright = 1 - (0.5f + ((brightness/20) * 0.5f));
		smudge = smudgeStrength / 99;
		sat = 1;
		this.invalidate();
	}

	/**
	 * Returns the drawable built by the latest draw, or the plain blend drawable before any draw
	 * has run.
	 */
	public Drawable getButton() {
		return button;
	}
}
