/*
 * A circular HSV color picker: an outer ring shows a full hue sweep, a thin inner ring shows six
 * hues at the current color's saturation and value, and a square turned 45 degrees in the middle
 * sets saturation and value. onDraw works out all geometry from the view width, stores the square
 * in rect, rebuilds shaders through updatePaints and draws harmony markers at angles offset from
 * the current hue. onTouchEvent picks a zone on ACTION_DOWN and keeps it until ACTION_UP.
 * update(int) goes from a color back to hue, sat, value and the marker position, and setXY needs
 * rect from a prior onDraw to place that marker.
 */
package com.dalvetec.infinitestudio.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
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

public class HSBCircleDiamond extends ColorPickerView {

    private Paint mStrokePaint;
    private Paint mHuePaint;
    private Paint mTruePaint;
    private Paint mBrightPaint;
    private Paint mColorPaint;
    private Paint mPaint;
    private Paint mMarkerPaint;

    private boolean inCenter;

    private float prevX;
    private float prevY;

    private final int[] mHueColors = new int[]{
            Color.argb(255, 255, 0, 0),
            Color.argb(255, 255, 255, 0),
            Color.argb(255, 0, 255, 0),
            Color.argb(255, 0, 255, 255),
            Color.argb(255, 0, 0, 255),
            Color.argb(255, 255, 0, 255),
            Color.argb(255, 255, 0, 0)
    };

    Rect rect = new Rect();

    private boolean drawComplimentary = true;
    private boolean drawTriadic;
    private boolean drawSquare;
    private boolean drawSplitComplimentary;
    private boolean drawSplitAnalogous;

    /**
     * Fractions of the view width: 1/12 is the hue ring's stroke and 1/24 the inner ring's stroke
     * and outer margin.
     */
    float RING_W = 0.083333336f;
    float INNER_RING_W = 0.041666668f;

    /**
     * Touch zones fixed on ACTION_DOWN so a drag that starts in the diamond keeps changing
     * saturation and value even when it crosses into the ring.
     */
    private static final int CENTER = 0;
    private static final int HUE = 1;
    private static final int NONE = -1;
    private int touchZone = NONE;

    public HSBCircleDiamond(Context c, AttributeSet attrs) {
        super(c, attrs);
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
        mMarkerPaint.setColor(Color.BLACK);
        mMarkerPaint.setAlpha(100);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);

        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setColor(Color.DKGRAY);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        mStrokePaint.setStrokeWidth(2);
        mStrokePaint.setShadowLayer(1, 0, 0, Color.BLACK);

        this.setFocusable(true);

        update(color);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        w = getWidth();
        h = getHeight();


        // For w = 480: radius = 240 - 20 = 220, so the 40 wide hue stroke spans 200 to 240. r2 =
        // 220 - 40 = 180, and the inner ring (trueRadius 190, stroke 20) fills 180 to 200.
        int radius = (int) (w / 2 - w * INNER_RING_W);
        int r2 = (int) (radius - w * RING_W);

        int cx = w / 2;
        int cy = h / 2;

        // Half-side of a square whose corners, once turned 45 degrees, touch the circle r2. For r2
        // = 180 this is sqrt(16200) ≈ 127.
        int side = (int) Math.sqrt(Math.pow(r2, 2) / 2);
        float trueRadius = r2 + w * INNER_RING_W / 2;

        rect.set(cx - side, cy - side, cx + side, cy + side);

        // rect only has a size after the first draw, so a setXY run earlier by update placed the
        // marker against an empty rect; this recomputes it once the view has been measured.
        if (!set) {
            if (w > 0 && h > 0) {
                setXY();
                set = true;
            }
        }

        mHuePaint.setStrokeWidth(w * RING_W);
        mTruePaint.setStrokeWidth(w * INNER_RING_W);

        updatePaints();
        canvas.drawCircle(w / 2, h / 2, r2, mStrokePaint);
        canvas.drawCircle(w / 2, h / 2, trueRadius, mTruePaint);
        canvas.drawCircle(w / 2, h / 2, radius + mHuePaint.getStrokeWidth() / 2, mStrokePaint);
        canvas.drawCircle(w / 2, h / 2, radius, mHuePaint);

        canvas.save();
        canvas.rotate(45, cx, cy);
        canvas.drawRect(rect, mStrokePaint);
        // The white-to-hue horizontal fill goes first, then the transparent-to-black vertical fill
        // over it, giving the saturation/value plane.
        canvas.drawRect(rect, mColorPaint);
        canvas.drawRect(rect, mBrightPaint);
        canvas.restore();

        // Current hue position on the ring, measured clockwise from the positive x axis in screen
        // coordinates, which is the same order the SweepGradient uses.
        float tempX =  (float) (cx + radius * Math.cos(Math.toRadians(hue)));
        float tempY = (float) (cy + radius * Math.sin(Math.toRadians(hue)));

        // Marker half-size, 1/64 of the width.
        int width = (int) (w * 0.015625f);
        if(drawSplitAnalogous) {
            Path path = new Path();
            RectF rectF = new RectF(-width, -width, width, width);
            // A half disc. The second copy is turned 180 degrees so the two analogous markers at
            // hue - 30 and hue + 30 face opposite ways.
            path.addArc(rectF, 0, -180);

            canvas.save();
            canvas.translate(cx, cy);

            canvas.save();
            canvas.rotate(hue - 30);
            canvas.translate(radius, 0);
            canvas.drawPath(path, mMarkerPaint);
            canvas.restore();

            canvas.rotate(hue + 30);
            canvas.translate(radius, 0);
            canvas.save();
            canvas.rotate(180);
            canvas.drawPath(path, mMarkerPaint);
            canvas.restore();
            canvas.restore();
        }

        if(drawComplimentary) {
            Path path = new Path();
            path.moveTo(width, 0);
            path.lineTo(0, width * 0.8f);
            path.lineTo(-width, 0);
            path.lineTo(0, -width * 0.8f);
            path.close();

            canvas.save();
            canvas.translate(cx, cy);
            // The complementary marker sits directly opposite the current hue.
            canvas.rotate(hue + 180);
            canvas.translate(radius, 0);
            canvas.drawPath(path, mMarkerPaint);
            canvas.restore();
        }

        if(drawSplitComplimentary) {
            Path path = new Path();
            path.moveTo(width, 0);
            // A triangle drawn at hue + 150 and, flipped, at hue + 210.
            path.lineTo(0, -width * 0.8f);
            path.lineTo(-width, 0);
            path.close();

            canvas.save();
            canvas.translate(cx, cy);

            canvas.save();
            canvas.rotate(hue + 180 - 30);
            canvas.translate(radius, 0);
            canvas.drawPath(path, mMarkerPaint);
            canvas.restore();

            canvas.rotate(hue + 180 + 30);
            canvas.translate(radius, 0);
            canvas.save();
            canvas.rotate(180);
            canvas.drawPath(path, mMarkerPaint);
            canvas.restore();
            canvas.restore();
        }

        if(drawTriadic) {
            Path path = new Path();
            path.moveTo(width, 0);
            path.lineTo(-width, -width);
            path.lineTo(-width, width);
            path.close();
            // Starts at 1 because the current hue already has its own dot, so only the +120 and
            // +240 points are drawn.
            for(int i = 1; i < 3; i ++) {
                canvas.save();
                canvas.translate(cx, cy);
                canvas.rotate(hue + i * 120);
                canvas.translate(radius, 0);
                canvas.drawPath(path, mMarkerPaint);
                canvas.restore();
            }
        }

        if(drawSquare) {
            Path path = new Path();
            path.addRect(-width, -width, width, width, Path.Direction.CW);
            // Draws the three other corners of a square scheme at +90, +180 and +270.
            for(int i = 1; i < 4; i ++) {
                canvas.save();
                canvas.translate(cx, cy);
                canvas.rotate(hue + i * 90);
                canvas.translate(radius, 0);
                canvas.drawPath(path, mMarkerPaint);
                canvas.restore();
            }
        }

        canvas.drawCircle(tempX, tempY, 5, mStrokePaint);

        // prevX and prevY are in the unrotated square's coordinates, so they are drawn under the
        // same 45 degree rotation as the diamond.
        canvas.save();
            canvas.rotate(45, w /2, h /2);
            canvas.drawCircle(prevX, prevY, 20, mPaint);
            canvas.drawCircle(prevX, prevY, 20, mStrokePaint);
        canvas.restore();
    }

    private void setXY() {
        // Maps sat to x across the square and value to y down it, then clamps to its edges. With
        // left 113, width 254 and sat 0.5, x = 240.
        Point temp = new Point(this.rect.left + this.rect.width() * this.sat, this.rect.top + this.rect.height() * this.value);
        if (temp.x < this.rect.left) {
            temp.x = this.rect.left;
        }

        if (temp.y < this.rect.top) {
            temp.y = this.rect.top;
        }

        if (temp.x > this.rect.left + this.rect.width()) {
            temp.x = this.rect.left + this.rect.width();
        }

        if (temp.y > this.rect.top + this.rect.height()) {
            temp.y = this.rect.top + this.rect.height();
        }

        this.prevX = temp.x;
        this.prevY = temp.y;
    }

    @Override
    public void updatePaints() {
        float cx = rect.exactCenterX();
        float cy = rect.exactCenterY();

        int[] mHueColors = this.mHueColors;
        // Both sweeps are centered on rect's center, which equals the view center once onDraw has
        // set rect.
        SweepGradient hueShader = new SweepGradient(cx, cy, mHueColors, null);
        mHuePaint.setShader(hueShader);

        float[] hsr = new float[3];
        Color.colorToHSV(this.color, hsr);
        int[] trueHue = new int[7];
        for (int i = 0; i < trueHue.length; i++) {
            float[] tempHSV = new float[3];
            Color.colorToHSV(this.color, tempHSV);
            float sat = tempHSV[1];
            float val = tempHSV[2];
            // Integer math gives hues 0, 60, … 360. The seventh stop returns to red so the sweep
            // closes without a seam.
            float hue = i * 360 / 6;
            float[] trueHSV = new float[]{hue, sat, val};
            trueHue[i] = Color.HSVToColor(trueHSV);
        }

        cx = rect.exactCenterX();
        cy = rect.exactCenterY();

        SweepGradient trueShader = new SweepGradient(cx, cy, trueHue, null);
        mTruePaint.setShader(trueShader);

        Color.colorToHSV(this.color, hsr);
        float[] _hsv = new float[]{this.hue, 1, 1};
        int strip = Color.HSVToColor(_hsv);

        float top = rect.left;
        float bot = rect.top;
        float left = rect.left;
        float right = rect.bottom;
        // Runs from (rect.left, rect.top) to (rect.left, rect.bottom): transparent at the top and
        // black at the bottom, matching value growing downward.
        Shader brightShader = new LinearGradient(top, bot, left, right, new int[]{ Color.TRANSPARENT, Color.BLACK }, new float[]{ 0f, 1f }, Shader.TileMode.CLAMP);
        mBrightPaint.setShader(brightShader);

        top = rect.right;
        bot = rect.top;
        left = rect.left;
        right = rect.top;
        // Runs from (rect.right, rect.top) to (rect.left, rect.top): pure hue on the right and
        // white on the left, matching sat = 0 at the left edge.
        Shader colorShader = new LinearGradient(top, bot, left, right, strip, Color.WHITE, Shader.TileMode.CLAMP);
        mColorPaint.setShader(colorShader);

        this.mPaint.setColor(this.color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        Line line = new Line(w / 2, h / 2, x, y);
        float dist = line.getLength();
        float angle = (float) Math.toDegrees(line.getAngle());

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The threshold equals r2 (180 for w = 480), so touches on the inner ring also
                // count as hue touches.
                if (dist >= w / 2 - w * RING_W - w * INNER_RING_W) {
                    touchZone = HUE;
                }else {
                    touchZone = CENTER;
                }

                this.requestFocus();
                // falls through to handle the initial touch like a move
            case MotionEvent.ACTION_MOVE:

                if (touchZone == HUE) {
                    hue = angle;
                    float[] hsv = new float[3];
                    Color.colorToHSV(this.color, hsv);
                    // Only the hue is replaced. For a gray or black color the saturation or value
                    // is zero, so the color stays the same while the hue field and marker still
                    // move.
                    hsv[0] = hue;
                    int color = Color.HSVToColor(hsv);
                    this.color = color;

                    invalidate();
                }else if(touchZone == CENTER) {
                    // undo the 45 degree rotation of the diamond
                    Point p = new Point(x, y);
                    Matrix m = new Matrix();
                    m.setRotate(-45, w/2, h/2);
                    p.transform(m);
                    x = p.x;
                    y = p.y;
                    // After the inverse rotation, the position inside rect gives sat from left to
                    // right and value from top to bottom, each clamped to 0..1.
                    sat = (x - rect.left) / rect.width();
                    if (sat < 0) sat = 0;
                    if (sat > 1) sat = 1;
                    value = (y - rect.top) / rect.height();
                    if (value < 0) value = 0;
                    if (value > 1) value = 1;
                    // value is stored inverted, so the top edge (value 0) is full HSV brightness.
                    float[] hsr = new float[] { hue, sat, 1 - value };
                    int color = Color.HSVToColor(hsr);
                    float[] hsl = new float[3];
                    HSLColor.fromRGB(color, hsl);
                    // bright is one minus the third component that HSLColor.fromRGB writes.
                    bright = 1 - hsl[2];

                    setXY();
                    this.color = color;

                    invalidate();
                }
                // colorChanging fires on every down and move. colorChanged fires only on
                // ACTION_UP.
                if (listener != null) {
                    listener.colorChanging(this.color);
                }
                break;

            case MotionEvent.ACTION_UP:
                clearFocus();
                inCenter = false;
                touchZone = NONE;
                if (listener != null) {
                    listener.colorChanged(this.color);
                }
        }

        // Runs for every action, including ones the switch ignores, so the shaders always follow
        // the latest color.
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
        this.hue = hsv[0];
        sat = hsv[1];
        // Inverted to match the square's y axis, the same way onTouchEvent computes value.
        value = 1 - hsv[2];
        bright = 1 - hsl[2];

        updatePaints();

        // Fires colorChanged even for colors set from code, not only at the end of a touch.
        if(listener != null) {
            listener.colorChanged(this.color);
        }

        setXY();

        invalidate();
    }

    @Override
    public void update() {
        // Recomputes the marker and shaders from the current hue, sat, value and color without
        // changing the color or notifying the listener.
        setXY();

        updatePaints();

        invalidate();
    }
}
