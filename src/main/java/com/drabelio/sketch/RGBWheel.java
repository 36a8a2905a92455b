/*
 * Draws a color picker as a hue ring with two outer arcs, saturation on one side and brightness on
 * the other, around a center disk filled with the current color, and turns touches into three
 * floats, hue, sat and bright, each meant to run from 0 to 1. Touches and the public setters only
 * change these floats. onDraw calls updatePaints, which rebuilds the sweep-gradient stops and the
 * center color from them, so each change shows after invalidate. A press that begins and ends
 * inside the center disk hands the center color to the listener.
 */
package com.drabelio.sketch;

import android.content.Context;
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
import android.view.View;

import com.dalvetec.painterfull.R;

import custom.utils.Line;
import custom.utils.UsefulMethods;

/**
 * A color picker with a hue ring, a saturation arc and a brightness arc
 * around a center button that confirms the chosen color.
 */
public class RGBWheel extends View {

    /**
     * Whether the last touch point lay within CENTER_RADIUS; every ACTION_UP resets it to false,
     * so a later press outside the center is not treated as a center press.
     */
    private boolean inCenter;

    int measuredWidth;
    int measuredHeight;

    final int WIDTH = 1000;
    final int HEIGHT = 1000;

    /**
     * Static, set by onMeasure and set again in onDraw to one eighth of measuredWidth, so touch
     * tests use the value from the last draw.
     */
    private static int CENTER_RADIUS = 120;

    /**
     * Values for region, chosen on ACTION_DOWN from where the press lands; later moves change only
     * the value that belongs to that region.
     */
    private static final int CENTER = 0;
    private static final int COLORS = 1;
    private static final int SATURATES = 2;
    private static final int BRIGHTNESS = 3;
    private static final int NONE = -1;

    private OnColorChangedListener listener;

    private Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint   mColorPaint;
    private Paint   mCenterPaint;
    private Paint  mSatPaint;
    private Paint mBWPaint;

    /**
     * Gradient stops rebuilt by updatePaints: mSatColors runs from gray to the pure hue,
     * mWheelColors holds the seven ring stops with the first repeated as the last so the sweep
     * closes, and mBWColors runs from white through the ring color at the hue to black.
     */
    private int[]   mSatColors = new int[2];
    private int[]   mWheelColors = new int[7];
    private int[]   mBWColors = new int[3];

    private Paint   mStrokePaint;

    /**
     * Sweep positions as fractions of a full turn: 0.38889 of 360 degrees is 140 and 0.19444 is
     * 70, so each gradient ends where its 140-degree arc ends and the middle brightness stop sits
     * at the arc's middle.
     */
    private final float[] satPeriods = { 0.0f, 0.38889f };
    private final float[] bwPeriods = { 0.0f, 0.19444f, 0.38889f };

    /**
     * mTrackingCenter stays set while a press that began in the center is held, which makes onDraw
     * add a halo; mHighlightCenter picks full or half alpha for that halo, depending on whether
     * the finger is still inside.
     */
    private boolean mTrackingCenter;
    private boolean mHighlightCenter;

    /**
     * Reused for every touch event, set from the view center to the touch point.
     */
    private Line line = new Line(0,0,0,0);

    private int region = -1;

    private Drawable button;

    /**
     * Fully saturated hues at even steps, starting and ending with red; the color at the current
     * hue becomes the end of the saturation arc.
     */
    private final int[] mTrueColors;

    public RGBWheel(Context c, AttributeSet attrs){
        super(c, attrs);

        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        button = getResources().getDrawable(R.drawable.button);

        mTrueColors = new int[] {
                Color.argb(0xFF, 0xFF, 0x00, 0x00),
                Color.argb(0xFF, 0xFF, 0xFF, 0x00),
                Color.argb(0xFF, 0x00, 0xFF, 0x00),
                Color.argb(0xFF, 0x00, 0xFF, 0xFF),
                Color.argb(0xFF, 0x00, 0x00, 0xFF),
                Color.argb(0xFF, 0xFF, 0x00, 0xFF),
                Color.argb(0xFF, 0xFF, 0x00, 0x00)
        };

        hue = 0.0f;	//The emphasised color or hue selection
        sat = 0.0f; //unsaturated to partial saturation between emphasised color and white
        bright = 0.0f; //fully black to full emphasised color or saturation

        // Same derivation as in updatePaints; with all three values at 0 both levels are 255, so
        // the ring starts out white.
        int emph = (int) (-128.0f * sat + 255.0f * (1.0f - bright) + sat * (1.0f - bright) * 255.0f
                + sat * 128f);
        int none = (int) (-128.0f * sat + 255.0f * (1.0f - bright) + sat * (1.0f - bright) * 255.0f
                - sat * 127f);
        if (emph > 255) {
            emph = 255;
        }
        if (none < 0) {
            none = 0;
        }

        mWheelColors[0] = Color.argb(0xFF, emph, none, none);
        mWheelColors[1] = Color.argb(0xFF, emph, emph, none);
        mWheelColors[2] = Color.argb(0xFF, none, emph, none);
        mWheelColors[3] = Color.argb(0xFF, none, emph, emph);
        mWheelColors[4] = Color.argb(0xFF, none, none, emph);
        mWheelColors[5] = Color.argb(0xFF, emph, none, emph);
        mWheelColors[6] = Color.argb(0xFF, emph, none, none);

        rgb = interpColor(mTrueColors, hue);
        satColor = interpColor(mWheelColors, hue);

        mSatColors[0] = Color.argb(0xFF, 127, 127, 127);
        mSatColors[1] = Color.argb(Color.alpha(rgb), Color.red(rgb), Color.green(rgb), Color.blue(rgb));

        mBWColors[0] = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
        mBWColors[1] = Color.argb(0xFF, Color.red(satColor), Color.green(satColor), Color.blue(satColor));
        mBWColors[2] = Color.argb(0xFF, 0, 0, 0);

        int currColor = interpColor(mBWColors, bright);
        trueColor = currColor;

        // getColor returns paintColor, which starts as PaintManager.color and is replaced by the
        // wheel's own color at the first updatePaints.
        paintColor = PaintManager.color;

        mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorPaint.setStyle(Paint.Style.STROKE);

        mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterPaint.setColor(currColor);
        mCenterPaint.setStrokeWidth(5);

        mSatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSatPaint.setStyle(Paint.Style.FILL);

        mBWPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBWPaint.setStyle(Paint.Style.FILL);

        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setColor(Color.LTGRAY);
        mStrokePaint.setDither(true);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        mStrokePaint.setStrokeWidth(3);
        mStrokePaint.setShadowLayer(2,1,1,Color.DKGRAY);

        setFocusable(true);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // getDefaultSize gives the spec size for EXACTLY and AT_MOST specs and 1000 when the spec
        // is unspecified; both sides are then capped at 1000.
        int w = View.getDefaultSize(WIDTH, widthMeasureSpec);
        int h = View.getDefaultSize(HEIGHT, heightMeasureSpec);

        if(h>HEIGHT)h=HEIGHT;
        if(w>WIDTH)w=WIDTH;

        // The smaller side sets the scale: it is kept, and the other side and CENTER_RADIUS are
        // rescaled from it through UsefulMethods.getAdjustedValue.
        if(w<h){
            measuredWidth = w;
            measuredHeight = UsefulMethods.getAdjustedValue(HEIGHT,w,HEIGHT);
            CENTER_RADIUS = UsefulMethods.getAdjustedValue(WIDTH,w,CENTER_RADIUS);
        }else{
            measuredHeight = h;
            measuredWidth = UsefulMethods.getAdjustedValue(WIDTH,h,WIDTH);
            CENTER_RADIUS = UsefulMethods.getAdjustedValue(WIDTH, h, CENTER_RADIUS);
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Center-line radius of the hue ring; set in onDraw and read by onTouchEvent to tell the ring
     * from the outer arcs.
     */
    private float radius;

    protected void onDraw(Canvas canvas) {

        // Sizes come from measuredWidth on each frame. With 1000, the ring stroke and
        // CENTER_RADIUS are 125 and radius is 312 - 62.5 = 249.5, so the ring spans about 187 to
        // 312 and the arcs reach 249.5 + 187 = 436.5.
        CENTER_RADIUS = measuredWidth/8;
        mColorPaint.setStrokeWidth(measuredWidth/8);

        updatePaints();

        radius = measuredWidth/2*5/8-mColorPaint.getStrokeWidth()*.5f;

        canvas.save();
        canvas.translate(getWidth()/2, getHeight()/2);

        // Marker for the outer arcs, pointing along +y, which is 90 degrees in canvas angles,
        // across the band between the ring's outer edge and the outer edge of the arcs.
        Path square = new Path();
        square.moveTo(2, radius + measuredWidth / 16);
        square.lineTo(4, radius + measuredWidth * 3 / 16 + 5);
        square.lineTo(-4, radius + measuredWidth * 3 / 16 + 5);
        square.lineTo(-2, radius + measuredWidth / 16);
        square.close();

        Path clear = new Path();
        clear.addCircle(0, 0, radius + measuredWidth / 16, Path.Direction.CW);

        canvas.save();
        // The rotation makes the 140-degree wedge cover 200 to 340 degrees and lines the sweep
        // gradient's start up with the wedge's start.
        canvas.rotate(200);
        canvas.drawArc(new RectF(-radius - measuredWidth * 3 / 16, -radius - measuredWidth * 3 / 16, radius + measuredWidth * 3 / 16, radius + measuredWidth * 3 / 16), 0, 140, true, mSatPaint);
        canvas.drawArc(new RectF(-radius - measuredWidth * 3 / 16, -radius - measuredWidth * 3 / 16, radius + measuredWidth * 3 / 16, radius + measuredWidth * 3 / 16), 0, 140, true, mStrokePaint);
        canvas.restore();

        canvas.save();
        // The marker rests at 90 degrees, so rotating by 110 + sat * 140 places it at 200 + sat *
        // 140 on the saturation arc; sat 0.5 puts it at 270.
        canvas.rotate(110 + sat * 140.0f);
        canvas.drawPath(square, mStrokePaint);
        canvas.restore();

        canvas.save();
        canvas.rotate(20);
        canvas.drawArc(new RectF(-radius - measuredWidth * 3 / 16, -radius - measuredWidth * 3 / 16, radius + measuredWidth * 3 / 16, radius + measuredWidth * 3 / 16), 0, 140, true, mBWPaint);
        canvas.drawArc(new RectF(-radius - measuredWidth * 3 / 16, -radius - measuredWidth * 3 / 16, radius + measuredWidth * 3 / 16, radius + measuredWidth * 3 / 16), 0, 140, true, mStrokePaint);
        // Both wedges are drawn out from the center, so clearing a disk out to the ring's outer
        // edge leaves only the outer band of each.
        canvas.drawPath(clear, clearPaint);
        canvas.restore();

        canvas.save();
        // Maps bright 0 to 1 onto 20 to 160 degrees, the span of the brightness arc.
        canvas.rotate(-70 + bright * 140.0f);
        canvas.drawPath(square, mStrokePaint);
        canvas.restore();

        canvas.drawOval(new RectF(-radius,-radius,radius,radius), mColorPaint);
        canvas.drawCircle(0,0,radius+measuredWidth/16, mStrokePaint);
        canvas.drawCircle(0,0,radius-measuredWidth/16, mStrokePaint);

        // Hue marker across the ring's width; rotating by -90 + hue * 360 moves it from 90 degrees
        // to hue * 360, so hue 0.25 points at 90.
        Path poly = new Path();
        poly.moveTo(2, radius - measuredWidth/16);
        poly.lineTo(4, radius+measuredWidth/16+5);
        poly.lineTo(-4, radius+measuredWidth/16+5);
        poly.lineTo(-2, radius - measuredWidth / 16);
        poly.close();

        canvas.save();
        canvas.rotate(-90 + hue * 360.0f);
        canvas.drawPath(poly, mStrokePaint);
        canvas.restore();

        Path circ = new Path();
        circ.addCircle(0, 0, CENTER_RADIUS - 1, Path.Direction.CCW);

        canvas.drawCircle(0, 0, CENTER_RADIUS, mCenterPaint);
        button.setBounds(-CENTER_RADIUS-1,-CENTER_RADIUS-1,CENTER_RADIUS+1,CENTER_RADIUS+1);
        button.draw(canvas);

        // setAlpha changes the paint's color, so the color saved in c is restored along with the
        // fill style once the halo is drawn.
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
            mCenterPaint.setColor(c);
        }

        canvas.restore();

    }

    /**
     * Rebuilds every shader from hue, sat and bright, then sets the center, true and paint colors;
     * the center color is read from mBWColors only after its middle stop has been replaced with
     * satColor.
     */
    private void updatePaints(){

        float currBright = bright;

        int currColor = interpColor(mBWColors, currBright);
        rgb = interpColor(mTrueColors, hue);
        satColor = interpColor(mWheelColors, hue);

        // The saturation arc runs from mid gray to the full hue, so sat does not change this arc;
        // it moves only its marker and the ring levels.
        mSatColors[0] = Color.argb(0xFF, 127, 127, 127);
        mSatColors[1] = Color.argb(Color.alpha(rgb), Color.red(rgb), Color.green(rgb), Color.blue(rgb));
        Shader s = new SweepGradient(0, 0, mSatColors, satPeriods);
        mSatPaint.setShader(s);

        // emph is the level for the hue's lit channels and none for the others, truncated by the
        // cast. With sat 1 and bright 0.5, emph = -128 + 127.5 + 127.5 + 128 = 255 and none = -128
        // + 127.5 + 127.5 - 127 = 0, giving pure hues; with sat 0 both equal 255 * (1 - bright), a
        // gray.
        int emph = (int) (-128.0f * sat + 255.0f * (1.0f - bright) + sat * (1.0f - bright) * 255.0f
                + sat * 128f);
        int none = (int) (-128.0f * sat + 255.0f * (1.0f - bright) + sat * (1.0f - bright) * 255.0f
                - sat * 127f);
        // Sat 1 with bright 0 gives emph 510, and sat 1 with bright 1 gives none -255, so both are
        // clamped to the channel range.
        if (emph > 255) {
            emph = 255;
        }
        if (none < 0) {
            none = 0;
        }

        mWheelColors[0] = Color.argb(0xFF, emph, none, none);
        mWheelColors[1] = Color.argb(0xFF, emph, emph, none);
        mWheelColors[2] = Color.argb(0xFF, none, emph, none);
        mWheelColors[3] = Color.argb(0xFF, none, emph, emph);
        mWheelColors[4] = Color.argb(0xFF, none, none, emph);
        mWheelColors[5] = Color.argb(0xFF, emph, none, emph);
        mWheelColors[6] = Color.argb(0xFF, emph, none, none);

        // Null positions spread the seven stops evenly around the turn, 60 degrees apart, which is
        // the same even spacing interpColor assumes.
        s = new SweepGradient(0, 0, mWheelColors, null);
        mColorPaint.setShader(s);

        mBWColors[0] = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
        mBWColors[1] = Color.argb(0xFF, Color.red(satColor), Color.green(satColor), Color.blue(satColor));
        mBWColors[2] = Color.argb(0xFF, 0, 0, 0);

        s = new SweepGradient(0, 0, mBWColors, bwPeriods);
        mBWPaint.setShader(s);
        // Bright 0 gives white, 0.5 the ring color at the hue, and 1 black.
        currColor = interpColor(mBWColors, currBright);
        mCenterPaint.setColor(currColor);
        trueColor = currColor;
        paintColor = currColor;
    }

    /**
     * A press picks a region from its distance to the center and its angle; later moves change
     * only that region's value, and releasing inside the center after a center press reports the
     * color. Returns true for every event.
     */
    public boolean onTouchEvent(MotionEvent event) {


        float x = event.getX();
        float y = event.getY();

        // mag and angle come from line and are compared with the drawn radii and arc angles.
        line.init(measuredWidth/2, measuredHeight/2, x, y);

        float mag = line.getLength();

        float angle = (float) Math.toDegrees(line.getAngle());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                requestFocus();

                // With measuredWidth 1000, a press within 125 is the center and one within 249.5 +
                // 93 = 342.5 is the ring. Farther out, it is brightness for angles 10 to 170 and
                // saturation for 190 to 350, ten degrees wider on each side than the drawn arcs;
                // other far presses set no region.
                if (mag <= CENTER_RADIUS) {
                    region = CENTER;
                    // Check _before_ setting mTrackingCenter
                    inCenter = true;
                }else if (mag <= radius+measuredWidth*3/32){
                    region = COLORS;
                } else if(mag > radius+measuredWidth*3/32 && angle >=10 && angle < 170){
                    region = BRIGHTNESS;
                } else if(mag > radius+measuredWidth*3/32 && angle >=190 && angle < 350){
                    region = SATURATES;
                }

                mTrackingCenter = inCenter;
                // A press outside the center does not break, so control falls into ACTION_MOVE and
                // sets the value on the first touch.
                if (inCenter) {
                    mHighlightCenter = true;
                    invalidate();
                    break;
                }
            case MotionEvent.ACTION_MOVE:
                // While a center press is held, moves only toggle the halo highlight, redrawing
                // only when it changes.
                if (mTrackingCenter) {
                    inCenter = mag <= CENTER_RADIUS;
                    if (mHighlightCenter != inCenter) {
                        mHighlightCenter = inCenter;
                        invalidate();
                    }
                } else {
                    if(region == BRIGHTNESS){

                        float b = angle;

                        // Angles from 160 to 270 clamp to bright 1, and other angles outside the
                        // arc clamp to 0; angle 90 gives (90 - 20) / 140 = 0.5.
                        if(b>160 && b<270){
                            b = 160;
                        }

                        if(b<20 || b>= 270){
                            b = 20;
                        }

                        bright = (b - 20f) / 140.0f;
                    }else if(region == SATURATES){
                        // The angle is moved so the saturation arc starts at 0. Out-of-arc angles
                        // are clamped to 0 or 140, so sat stays between 0 and 1.
                        float s = angle-200f;

                        if(s < 0 && s > -110){
                            s = 0;
                        }

                        if(s>140 || s< -110){
                            s = 140;
                        }

                        // Angle 270 gives s = 70 and sat 0.5.
                        sat = s / 140.0f;
                    }else if(region == COLORS){

                        // Angle 180 gives hue 0.5.
                        hue = angle / 360.0f;
                    }

                    //TRIGGERS DRAWING OF JUST CHANGED COLOR
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                clearFocus();

                // A release inside the center after a center press sends message 3 to
                // Container.handler and passes the center color to the listener; a release
                // elsewhere only ends the halo.
                if (mTrackingCenter) {
                    inCenter = mag <= CENTER_RADIUS;
                    if (inCenter) {
                        Container.handler.sendEmptyMessage(3);
                        listener.colorChanged(mCenterPaint.getColor());
                    }
                    mTrackingCenter = false;	// so we draw w/o halo
                    invalidate();
                }
                // These reset on every release, so the next press starts with no region and no
                // center tracking.
                inCenter = false;
                region = NONE;
                break;
        }

        return true;
    }

    private int interpolate(int a, int b, float proportion) {
        // Steps from a toward b and rounds the step: a 255, b 0 and proportion 0.5 give 255 +
        // round(-127.5) = 128.
        return a + Math.round(proportion*(b-a));
    }

    private int rgb;
    private int trueColor;
    private int satColor;
    private int paintColor;

    /**
     * Returns the color at the given position (0 to 1) along a gradient
     * made of evenly spaced colors.
     */
    private int interpColor(int colors[], float unit) {
        // Positions at or past the ends return the end colors, which also keeps i + 1 inside the
        // array below.
        if (unit <= 0) {
            return colors[0];
        }
        if (unit >=1) {
            return colors[colors.length - 1];
        }

        // With seven colors and unit 0.25, p is 1.5, so i is 1 and each channel, alpha included,
        // lies halfway between colors[1] and colors[2].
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
     * The setters store the value without a range check and only invalidate; updatePaints runs in
     * the next onDraw, so getColor changes only after that draw.
     */
    public void setHue(float hue){
        this.hue = hue;
        invalidate();
    }

    public void setSaturation(float sat){
        this.sat = sat;
        invalidate();
    }

    public void setBrightness(float bright){
        this.bright = bright;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener){
        this.listener = listener;
    }

    public float getBrightness(){
        return bright;
    }

    public float getHue(){
        return hue;
    }

    public float getSaturation(){
        return sat;
    }

    public int getColor(){
        return paintColor;
    }
    /**
     * Unlike the setters, this calls updatePaints at once, so getColor reflects the new values
     * before any redraw.
     */
    public void update(float hue2, float sat2, float bright2) {
        hue = hue2;
        bright = bright2;
        sat = sat2;
        updatePaints();
        invalidate();
    }

    /**
     * Pure red, HSV (0, 1, 1), gives hue 0, sat 1 and bright 1 - 1 * 0.5 = 0.5; updatePaints is
     * not called here, so getColor keeps the old color until the next draw.
     */
    public void updateByHSV(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // colorToHSV gives hue in degrees from 0 to 360, scaled here to 0 to 1.
        hue = hsv[0]/360.0f;
        sat = hsv[1];
        // bright is one minus HSL lightness, value * (1 - sat / 2): white 0, pure hue 0.5, black 1.
        bright = 1.0f - hsv[2] * (1.0f - hsv[1] / 2.0f);
        invalidate();
    }

    private float hue;	//The emphasised color or hue selection
    private float sat; //unsaturated to partial saturation between emphasised color and white
    private float bright; //fully black to full emphasised color or saturation

}
