/*
 * Draws a circular ARGB picker and turns touches into hue, saturation, brightness and alpha
 * values. Those four floats are the whole state. Touches, the setters and update write them. Each
 * onDraw calls updatePaints to rebuild the gradient shaders and the center color from them, then
 * draws a hue ring, three 112° outer arcs with markers for the other values, and a center disc
 * showing the result over a tiled pattern. ACTION_DOWN fixes a hit region from the distance and
 * angle to the center, and ACTION_MOVE maps the angle into that region's value. A press that
 * begins and ends inside the center reports the color to the listeners and to Container.handler.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalvetec.painterfull.R;

import custom.utils.Line;
import custom.utils.UsefulMethods;

public class ARGBWheel extends RGBWheel
{

	/**
	 * Upper bound and default for each measured side; onMeasure passes them to getDefaultSize and
	 * caps the result at them.
	 */
	final int WIDTH = 1000,HEIGHT = 1000;
	/**
	 * Codes stored in hitRegion on ACTION_DOWN to route later moves: CENTER for the result disc,
	 * COLORS for the hue ring, and one per outer arc; NONE between gestures.
	 */
	private final static int NONE = -1, CENTER = 0, COLORS = 1, SATURATES = 2, BRIGHTNESS = 3, ALPHA = 4;
	/**
	 * Static, so every instance shares one value; onMeasure rederives it through getAdjustedValue,
	 * onDraw overwrites it with width/8, and touch hit-testing reads whatever the last of these
	 * left.
	 */
	private static int CENTER_RADIUS = 120;

	/**
	 * Tiles R.drawable.transparent; drawn beneath the alpha arc and the center disc so their
	 * translucent colors sit on that pattern.
	 */
	private Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * CLEAR transfer mode: whatever this paints is erased rather than covered.
	 */
	private Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int[] mAlphaColors = new int[2];
	private int[] mSatColors = new int[2];
	private int[] mWheelColors = new int[7];
	private int[] mBWColors = new int[3];
	/**
	 * Stops for the alpha arc's SweepGradient as fractions of a full turn: 0.31111 is 112/360, the
	 * sweep of each outer arc, so the gradient spans exactly the arc once the canvas is rotated to
	 * its start.
	 */
	private final float[] alphaPeriods = {
	        0.0f, 0.31111f
	};
	private final float[] satPeriods = {
	        0.0f, 0.31111f
	};
	
	/**
	 * White, the wheel color at the hue, and black at 0°, 56° and 112° of the brightness arc.
	 */
	private final float[] bwPeriods = {
			0.0f, 0.15555f, 0.31111f
	};
	
	/**
	 * Reused on every touch event to measure distance and angle from the view center.
	 */
	private Line line = new Line(0,0,0,0);
	/**
	 * Radius of the hue ring's centerline, set in onDraw and read by hit-testing, so it is 0 until
	 * the first draw.
	 */
	private float radius;
	private int hitRegion = NONE;
	/**
	 * Opaque red, yellow, green, cyan, blue, magenta and red again; interpColor over it turns hue
	 * 0..1 into a fully saturated color.
	 */
	private final int[] mTrueColors;
	int width,height;
	/**
	 * Picker state, each meant to lie in 0..1; everything drawn is rebuilt from these four on each
	 * onDraw.
	 */
	private float hue,sat,bright,alpha;
	private int rgb;
	private int satColor,trueColor;
	/**
	 * paintColor is what getColor returns: PaintManager.color until the first updatePaints, then
	 * the opaque result color.
	 */
	private int paintColor,backColor;
	private Drawable button;
	private Paint mColorPaint;
	private Paint mCenterPaint;
	private Paint mSatPaint; 
	private Paint mBWPaint;
	private Paint mStrokePaint;
	private Paint mAlphaPaint;
	/**
	 * mTrackingCenter means the gesture began in the center disc; mHighlightCenter and inCenter
	 * mean the finger is currently inside it.
	 */
	private boolean mTrackingCenter;
	private boolean mHighlightCenter;
	private boolean inCenter;
	private OnColorChangedListener listener;
	private OnColorAndAlphaChangedListener listener2;

	public ARGBWheel( Context context, AttributeSet attrs) 
	{
		super( context, attrs);
		
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		alphaPaint.setShader(new BitmapShader(BitmapFactory.decodeResource(getResources(), R.drawable.transparent), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		mTrueColors =  new int[] { 
		              Color.argb(0xFF, 0xFF,0,0),
		              Color.argb(0xFF, 0xFF,0xFF, 0),
		              Color.argb(0xFF, 0,0xFF, 0),
		              Color.argb(0xFF, 0,0xFF, 0xFF),
		              Color.argb(0xFF, 0,0,0xFF),
		              Color.argb(0xFF, 0xFF, 0,0xFF),
		              Color.argb(0xFF, 0xFF,0,0),
		};
		hue = 0.0f;
		sat = 0.0f;
		bright = 0.0f;
		alpha = 0f;
		button = getResources().getDrawable(R.drawable.button);
		
		// gray reduces to 255(1-bright)(1+sat) and gray2 to 255(1-bright-sat*bright): gray is the
		// level of a hue's lit channels, gray2 of its unlit ones. Bright 0.5 and sat 1 give 255
		// and 0, pure hues; bright 0.5 and sat 0 give 127 and 127, grey; bright 0 gives 255 and
		// 255, white. For inputs in 0..1 only these two clamps can trigger.
		int gray = (int) (255*(1f-bright) - (sat*128) + ((1f-bright)*(sat*255)) + (sat*128)); 
		int gray2 = (int) (255*(1f-bright) - (sat*128) + ((1f-bright)*(sat*255)) - (sat*127)); 
		if(gray > 255){ gray = 255; }
		if(gray2 < 0){ gray2 = 0; }
		// Same hue sequence as mTrueColors, with gray for the lit channels and gray2 for the unlit
		// ones.
		mWheelColors[0] = Color.argb(0xFF, gray,  gray2, gray2 );
		mWheelColors[1] = Color.argb(0xFF, gray,  gray, gray2 );
		mWheelColors[2] = Color.argb(0xFF, gray2, gray, gray2 );
		mWheelColors[3] = Color.argb(0xFF, gray2, gray, gray );
		mWheelColors[4] = Color.argb(0xFF, gray2, gray2, gray );
		mWheelColors[5] = Color.argb(0xFF, gray,  gray2, gray );
		mWheelColors[6] = Color.argb(0xFF, gray,  gray2, gray2 );
		// With hue 0 both pick index 0: rgb is opaque red and satColor is mWheelColors[0].
		rgb = interpColor(mTrueColors, hue);
		satColor = interpColor(mWheelColors, hue);
		mSatColors[0] = Color.argb(0xFF, 127,127,127);
		mSatColors[1] = Color.argb( Color.alpha(rgb), Color.red(rgb),Color.green(rgb),Color.blue(rgb));
		// Brightness ramp white, satColor, black; with bright 0 the starting center color below is
		// white.
		mBWColors[0] = Color.argb(0xFF, 255,255,255);
		mBWColors[1] = Color.argb(0xFF, Color.red(satColor),Color.green(satColor),Color.blue(satColor));
		mBWColors[2] = Color.argb(0xFF,0,0,0 );
		
		int color = interpColor(mBWColors, bright);
		trueColor = color;
		paintColor = PaintManager.color;
		backColor = LayersManager.background;
		
		mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mColorPaint.setStyle(Paint.Style.STROKE);
		
		mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCenterPaint.setColor(color);
		mCenterPaint.setStrokeWidth(5);
		
		mSatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSatPaint.setStyle(Paint.Style.FILL);
		
		mBWPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBWPaint.setStyle(Paint.Style.FILL);
		
		mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mStrokePaint.setColor(0xFFCCCCCC);
		mStrokePaint.setDither(true);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
		mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		mStrokePaint.setStrokeWidth(3);
		mStrokePaint.setShadowLayer(2f, 1f, 1f, 0xFF444444);
		
		mAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mAlphaPaint.setStyle(Paint.Style.FILL);
		
		setFocusable(true);
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) 
    {
    	int w = getDefaultSize(WIDTH, widthMeasureSpec);
    	int h = getDefaultSize(HEIGHT, heightMeasureSpec);
    	if(h > HEIGHT){ h = HEIGHT; }
    	if(w > WIDTH){ w = WIDTH; }
    	// The smaller side is kept, and the other side and CENTER_RADIUS are derived from it
    	// through UsefulMethods.getAdjustedValue with the 1000-unit constants.
    	if(w < h){
    		width = w;
    		height = UsefulMethods.getAdjustedValue(WIDTH, w, HEIGHT);
    		CENTER_RADIUS = UsefulMethods.getAdjustedValue(WIDTH, w, CENTER_RADIUS);
    	} else {
    		height = h;
    		width = UsefulMethods.getAdjustedValue(HEIGHT, h, WIDTH);
    		CENTER_RADIUS = UsefulMethods.getAdjustedValue(HEIGHT, h, CENTER_RADIUS);
    	}
    	setMeasuredDimension(width, height);
    }
    
    @Override
    protected void onDraw(Canvas canvas) 
    {
    	// Sizes are rederived each draw from width: for width 800 the center radius and the ring
    	// stroke are 100, and radius is 400*5/8 - 50 = 200, so the ring covers 150..250 from the
    	// center.
    	CENTER_RADIUS = width/8;
    	mColorPaint.setStrokeWidth(width/8);
    	updatePaints();
    	radius = ((width/2)*5/8)-(mColorPaint.getStrokeWidth()*.5f);
    	
    	canvas.save();
    	// All following coordinates are relative to the view center.
    	canvas.translate(getWidth()/2, getHeight()/2);
    	
    	// Thin quad along the +y axis from the ring's outer edge to 5 px past the arcs' rim (250
    	// to 355 at width 800); each use rotates the canvas so it lands at a value's angle.
    	Path marker = new Path();
    	marker.moveTo(2, radius+(width/16));
    	marker.lineTo(4, radius+(width*3/16)+5);
    	marker.lineTo(-4, radius+(width*3/16)+5);
    	marker.lineTo(-2, radius+(width/16));
    	marker.close();
    	Path path = new Path();
    	// Disc out to the ring's outer edge, used below with clearPaint.
    	path.addCircle(0, 0, radius+(width/16), Path.Direction.CW);
    	
    	

    	canvas.save();
    	// Each outer arc is a 112° pie wedge reaching radius+3w/16; saturation spans 274° to 26°,
    	// brightness 154°..266°, and alpha 34°..146°, leaving 8° gaps. Rotating the canvas instead
    	// of passing a start angle also turns the SweepGradient, so its stops begin at the arc's
    	// start.
    	canvas.rotate(274);
    	canvas.drawArc(new RectF(-radius-(width*3/16),-radius-(width*3/16),radius+(width*3/16),radius+(width*3/16)),0,112,true,mSatPaint);
    	canvas.drawArc(new RectF(-radius-(width*3/16),-radius-(width*3/16),radius+(width*3/16),radius+(width*3/16)),0,112,true,mStrokePaint);
    	
    	canvas.restore();
    	
    	canvas.save();
    	// The marker points along +90°, so rotating by 184+sat*112 puts it at 274°+sat*112: sat 0
    	// at the arc start, sat 1 at 386° = 26°, its end. The brightness and alpha markers use the
    	// same 90° offset.
    	canvas.rotate(184+(sat*112));
    	canvas.drawPath(marker,mStrokePaint);
    	canvas.restore();
    	
    	canvas.save();
    	canvas.rotate(154);
    	canvas.drawArc(new RectF(-radius-(width*3/16),-radius-(width*3/16),radius+(width*3/16),radius+(width*3/16)),0,112,true,mBWPaint);
    	canvas.drawArc(new RectF(-radius-(width*3/16),-radius-(width*3/16),radius+(width*3/16),radius+(width*3/16)),0,112,true,mStrokePaint);
    	canvas.restore();
    	
    	canvas.save();
    	canvas.rotate(64+(bright*112));
    	canvas.drawPath(marker,mStrokePaint);
    	canvas.restore();
    	
    	canvas.save();
    	canvas.rotate(34);
    	// Pattern first, then the transparent-to-opaque gradient over it, then the outline.
    	canvas.drawArc(new RectF(-radius-(width*3/16),-radius-(width*3/16),radius+(width*3/16),radius+(width*3/16)),0,112,true,alphaPaint);
    	canvas.drawArc(new RectF(-radius-(width*3/16),-radius-(width*3/16),radius+(width*3/16),radius+(width*3/16)),0,112,true,mAlphaPaint);
    	canvas.drawArc(new RectF(-radius-(width*3/16),-radius-(width*3/16),radius+(width*3/16),radius+(width*3/16)),0,112,true,mStrokePaint);
    	// Erases everything drawn so far inside the ring's outer edge, so each of the three wedges
    	// keeps only its outer band; the ring and center are drawn afterwards on top.
    	canvas.drawPath(path,clearPaint);
    	canvas.restore();
    	
    	canvas.save();
    	canvas.rotate(-56+(alpha*112));
    	canvas.drawPath(marker,mStrokePaint);
    	canvas.restore();
    	
    	// Stroked oval of width w/8 centered on radius forms the hue ring, colored by the
    	// seven-stop sweep from updatePaints.
    	canvas.drawOval(new RectF(-radius, -radius, radius, radius), mColorPaint);

    	canvas.drawCircle(0, 0, radius+(width/16), mStrokePaint);
    	canvas.drawCircle(0, 0, radius-(width/16), mStrokePaint);
    	
    	Path hueMarker = new Path();
    	hueMarker.moveTo(2, radius-(width/16));
    	hueMarker.lineTo(4, radius+(width/16)+5);
    	hueMarker.lineTo(-4, radius+(width/16)+5);
    	hueMarker.lineTo(-2, radius-(width/16));
    	hueMarker.close();
    	canvas.save();
    	// Puts the marker at hue*360 degrees, where the ring's sweep gradient shows
    	// interpColor(mWheelColors, hue).
    	canvas.rotate(-90+(hue*360));
    	canvas.drawPath(hueMarker, mStrokePaint);
    	canvas.restore();
    	
        // updatePaints has just set an opaque color, so the alpha must be applied after it; the
        // color later reported on release carries this alpha.
        mCenterPaint.setAlpha( (int)(alpha*255) );
        
        Path circ = new Path();
    	circ.addCircle(0,0, (CENTER_RADIUS-1), Path.Direction.CCW);
    	canvas.drawCircle(0, 0, CENTER_RADIUS, alphaPaint);
    	canvas.drawCircle(0, 0, CENTER_RADIUS, mCenterPaint);
    	// Button drawable covers the disc with 1 px to spare on each side.
    	button.setBounds(-CENTER_RADIUS-1,-CENTER_RADIUS-1,CENTER_RADIUS+1,CENTER_RADIUS+1);
    	button.draw(canvas);
    	// Halo while a center press is tracked: a ring 5 px (the stroke width) outside the disc,
    	// at full opacity while the finger is inside and half opacity once it slides out.
    	// Restoring the saved c brings back the alpha that setAlpha overwrote.
    	if (mTrackingCenter) 
    	{
            int c = mCenterPaint.getColor();
            mCenterPaint.setStyle(Paint.Style.STROKE);
            if (mHighlightCenter) {
                mCenterPaint.setAlpha(255);
            } else {
                mCenterPaint.setAlpha(128);
            }
            canvas.drawCircle(0, 0,
                          CENTER_RADIUS + mCenterPaint.getStrokeWidth(),
                          mCenterPaint);
            mCenterPaint.setStyle(Paint.Style.FILL);
            mCenterPaint.setColor(c);
        }
        canvas.restore();
    }

    /**
     * Rebuilds every shader and the result color from hue, sat, bright and alpha; onDraw calls it
     * each frame, and update(float...) calls it so getColor is current without a draw.
     */
    private void updatePaints()
    {
    	interpColor(mBWColors, bright);
        rgb = interpColor(mTrueColors, hue);
        satColor = interpColor(mWheelColors, hue);
        mSatColors[0] = Color.argb(0xFF, 127,127,127);
        mSatColors[1] = Color.argb( Color.alpha(rgb), Color.red(rgb),Color.green(rgb),Color.blue(rgb));
        
        // Grey 127 at the arc start to the pure hue at 112°.
        Shader s = new SweepGradient(0, 0, mSatColors, satPeriods); 
    	mSatPaint.setShader(s);
        int gray = (int) (255*(1f-bright) - (sat*128) + ((1f-bright)*(sat*255)) + (sat*128)); 
        int gray2 = (int) (255*(1f-bright) - (sat*128) + ((1f-bright)*(sat*255)) - (sat*127)); 
        
        if(gray > 255){ gray = 255; }
        if(gray2 < 0){ gray2 = 0; }
        mWheelColors[0] = Color.argb(0xFF, gray,  gray2, gray2 );
		mWheelColors[1] = Color.argb(0xFF, gray,  gray, gray2 );
		mWheelColors[2] = Color.argb(0xFF, gray2, gray, gray2 );
		mWheelColors[3] = Color.argb(0xFF, gray2, gray, gray );
		mWheelColors[4] = Color.argb(0xFF, gray2, gray2, gray );
		mWheelColors[5] = Color.argb(0xFF, gray,  gray2, gray );
		mWheelColors[6] = Color.argb(0xFF, gray,  gray2, gray2 );	  	
    	
    	
		// No positions, so the seven stops are spaced evenly, one every 60°, matching
		// interpColor's spacing.
		s = new SweepGradient(0, 0, mWheelColors, null);
    	mColorPaint.setShader(s);
    	
    	mBWColors[0] = Color.argb(0xFF, 255,255,255);
        mBWColors[1] = Color.argb(0xFF, Color.red(satColor),Color.green(satColor),Color.blue(satColor));
        mBWColors[2] = Color.argb(0xFF,0,0,0 );
    	s = new SweepGradient(0,0,mBWColors,bwPeriods);
    	mBWPaint.setShader(s);
    
        // Bright 0 gives white, 0.5 the wheel color at the hue, and 1 black; 0.25 lies halfway
        // between white and that color.
        int color = interpColor(mBWColors, bright);
        mCenterPaint.setColor(color);
        trueColor = color;
        // paintColor stays opaque; alpha lives only in the alpha field and is applied to the
        // center paint in onDraw.
        paintColor = color;
        
    	// Alpha arc fades from the result RGB at alpha 0 to the opaque result color.
    	mAlphaColors[0] = Color.argb(0, Color.red(color),Color.green(color),Color.blue(color));
        mAlphaColors[1] = color;    
        s = new SweepGradient(0, 0, mAlphaColors, alphaPeriods); 
    	mAlphaPaint.setShader(s);   
    	update(color);
    }

    /**
     * Called by updatePaints with each new opaque result color; does nothing in this class.
     */
    public void update(int color)
    {

    }
    
    @Override
	public boolean onTouchEvent(MotionEvent event) 
    {
        float x = event.getX();
        float y = event.getY();
        // Distance and angle are taken from the center of the measured width and height.
        line.init(width/2, height/2, x, y);
        float mag = line.getLength();
        float angle = (float)Math.toDegrees(line.getAngle());
        switch (event.getAction()) 
        {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
            	// Inside CENTER_RADIUS is the center. Up to radius+3w/32 (275 at width 800,
            	// between the ring's outer edge at 250 and the arcs' rim at 350) is the hue ring.
            	// Beyond that the angle picks the arc, with borders at 30°, 150° and 270°, the
            	// middles of the gaps between arcs.
            	if (mag <= CENTER_RADIUS) 
                {
                    hitRegion = CENTER;
                    inCenter = true;
                } 
            	else if(mag <= radius+(width*3/32))
            	{
            		hitRegion = COLORS;
            	}
            	else if(mag >radius+(width*3/32) && angle >= 150 && angle < 270)
            	{
            		hitRegion = BRIGHTNESS;
            	}
            	else if(mag >radius+(width*3/32) && angle >= 30 && angle < 150)
            	{
            		hitRegion = ALPHA;
            	}
            	else if((mag >radius+(width*3/32) && angle >= 270) || angle < 30)
            	{
            		hitRegion = SATURATES;
            	}
                mTrackingCenter = inCenter;
                
                // A center press stops here; any other press falls through into ACTION_MOVE, so
                // the first touch already sets the value.
                if (inCenter) 
                {
                    mHighlightCenter = true;
                    invalidate();
                    break;
                }
            case MotionEvent.ACTION_MOVE:
                
            	if (mTrackingCenter) 
            	{
                    // Redraws only when the inside/outside state flips.
                    inCenter = mag <= CENTER_RADIUS;
                    if (mHighlightCenter != inCenter) 
                    {
                        mHighlightCenter = inCenter;
                        invalidate();
                    }
                } 
                else
                {
                    if(hitRegion == BRIGHTNESS)
                    {
                    	// The angle is clamped into the arc's 154°..266° span and then scaled by
                    	// its 112° sweep, so 210° gives 0.5. Angles on the alpha side snap to 154,
                    	// and those past 266 or on the saturation side snap to 266.
                    	float val = angle;
                    	if(val < 154 && val > 30){ val = 154; }
                    	if(val > 266 || val <= 30){ val = 266; }
                    	bright = (val-154)/112f;
                    }
                    else if(hitRegion == SATURATES)
                    {
                    	// The saturation arc wraps past 0°, so after clamping to 274°..26° the
                    	// angle is shifted by 274 and wrapped: 330° gives 56/112 = 0.5, and 0°
                    	// gives 86/112 ≈ 0.77.
                    	float val = angle;
                    	if(val < 274 && val > 150){ val = 274; }
                    	if(val > 26 && val < 150){ val = 26; }
                    	if(val <= 150 && val > 26){ val = 26; }
                    	val = val-274;
                    	if(val < 0){ val = val + 360; }
                    	sat = val/112f;
                    }
                    else if(hitRegion == ALPHA)
                    {
                    	// Clamped into 34°..146°, so 90° gives 0.5.
                    	float val = angle;
                    	if(val > 146 && val < 270){ val = 146; }
                    	if(val < 34 || val > 270){ val = 34; }
                    	alpha = (val-34)/112f;
                    }
                    else if(hitRegion == COLORS)
                    {
                    	hue = angle/360f;
                    }
                    
                    // Only a redraw follows; listeners hear of a change only on a release in the
                    // center.
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                clearFocus();
                // A press begun in the center fires only if released inside it. Message 3 is
                // posted first, then the listeners get the center paint's color and alpha as the
                // last draw left them.
                if (mTrackingCenter) 
                {
                	if(inCenter)
                	{
                		Container.handler.sendEmptyMessage(3);
                		if(listener != null){ listener.colorChanged(mCenterPaint.getColor()); }
                		if(listener2 != null){ listener2.colorChanged(mCenterPaint.getColor(), mCenterPaint.getAlpha()); }
                	}
                	mTrackingCenter = false;    // so we draw w/o halo
                	invalidate();
                }
                inCenter = false;
                // Reset so the next gesture starts with no region.
                hitRegion = NONE;
                break;
        }
        return true;
    }
    
    /**
     * Linear step from s to d, rounded: s 0, d 255 and p 0.5 give 128.
     */
    private int interpolate(int s, int d, float p) 
    {
    	return Math.round((d - s)*p) + s;
	}
    
    /**
     * Treats colors as evenly spaced stops over 0..1 and blends the two stops around unit per
     * channel, alpha included; units at or beyond the ends return the end stops.
     */
    private int interpColor(int colors[], float unit) 
    {
        if (unit <= 0) 
        {
        	return colors[0];
        }
    	if (unit >= 1) 
        {
        	return colors[colors.length - 1];
        }

    	// For three stops and unit 0.75, p is 1.5, so i is 1 and the fraction 0.5, halfway from
    	// colors[1] to colors[2]. Because unit < 1 here, i+1 stays inside the array.
    	float p = unit * (colors.length - 1);
    	int i = (int)p;
    	p -= i;

    	// now p is just the fractional part [0...1) and i is the index
    	int c0 = colors[i];
    	int c1 = colors[i+1];
    	int a = interpolate(Color.alpha(c0), Color.alpha(c1), p);
    	int r = interpolate(Color.red(c0), Color.red(c1), p);
    	int g = interpolate(Color.green(c0), Color.green(c1), p);
    	int b = interpolate(Color.blue(c0), Color.blue(c1), p);
    	return Color.argb(a, r, g, b);
	}
    
	/**
	 * The setters only store the value and invalidate, with no range check; the next onDraw
	 * rebuilds the paints.
	 */
	@Override
	public void setHue(float hue)
	{ 
		this.hue = hue; 
		invalidate();
	}
	
	@Override
	public void setSaturation(float sat) 
	{
		this.sat = sat;
		invalidate();
	}
	
	@Override
	public void setBrightness(float bright)
	{
		this.bright = bright;
		invalidate();
	}
	
	@Override
	public void setAlpha(float alpha)
	{
		this.alpha = alpha;
		invalidate();
	}
	
	@Override
	public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) 
	{
		this.listener = onColorChangedListener;
	}
	
	public void setOnColorAndAlphaChangedListener(OnColorAndAlphaChangedListener onColorChangedListener)
	{
		this.listener2 = onColorChangedListener;
	}
	
	@Override
	public float getBrightness(){ return bright; }
	@Override
	public float getHue(){ return hue; }
	@Override
	public float getSaturation(){ return sat; }
	public float getFade(){ return alpha; }
	/**
	 * Opaque; getFade supplies the alpha separately.
	 */
	@Override
	public int getColor(){ return this.paintColor; }

	/**
	 * Unlike the setters, this rebuilds the paints at once, so getColor reflects the new values
	 * before the next draw.
	 */
	public void update(float h, float s, float b, float alpha2)
	{
		hue = h;
		bright = b;
		sat = s;
		alpha = alpha2;
		updatePaints();
		invalidate();
	}




}
