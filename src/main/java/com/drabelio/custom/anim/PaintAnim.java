/*
 * Keeps a Paint's colour and a set of position, rotation, size, colour-index and text values in
 * three layers: new is the base an animation starts from, cur is the value for the current frame,
 * and prev is the value from the previous call. create, setColor and setAlpha write base and
 * current together, and colorize then moves the colour from the base toward a target over frames 0
 * to fMax, writing the clamped result into the Paint. save and load copy every layer, but not the
 * Paint object, to and from a Bundle, and load rebuilds the Paint's colour from the restored cur
 * channels.
 */
package com.drabelio.custom.anim;

import android.graphics.Paint;
import android.os.Bundle;

import com.dalvetec.infinitestudio.interpolators.Interpolator;

public class PaintAnim
{
    public float curD;

    public int curA, curR, curG, curB;
    public int prevA, prevB, prevR, prevG;

    public int curSize;

    public float curX, curY;
    public float prevX, prevY;

    public int curC, prevC;


    public float newD;

    public int newR;
    public int newB;
    public int newG;
    public int newA;

    public int newSize;

    public float newX;
    public float newY;

    public int newC;

    public float prevD;

    public int prevSize;

    public String text;

    public Paint paint = new Paint();

    /**
     * Suffix added to every Bundle key, so several instances can save into one Bundle without
     * overwriting each other; load must see the same value that save used.
     */
    private String s;

    /**
     * Base key names only; each stored key is the name plus s, for example "curA" + s.
     */
    private static final String KEY_CURA = "curA",
            KEY_CURR = "curR",
            KEY_CURG = "curG",
            KEY_CURB = "curB";

    private static final String KEY_PREVA = "prevA",
            KEY_PREVR = "prevR",
            KEY_PREVG = "prevG",
            KEY_PREVB = "prevB";

    private static final String KEY_NEWA = "newA",
            KEY_NEWR = "newR",
            KEY_NEWG = "newG",
            KEY_NEWB = "newB";

    private static final String KEY_CUR_SIZE = "curSize",
            KEY_PREV_SIZE = "prevSize",
            KEY_NEW_SIZE = "newSize";

    private static final String KEY_CURX = "curX", KEY_CURY = "curY",
            KEY_PREVX = "prevX", KEY_PREVY = "prevY",
            KEY_NEWX = "newX", KEY_NEWY = "newY";

    private static final String KEY_CURC = "curC",
            KEY_PREVC = "prevC",
            KEY_NEWC = "newC";

    private static final String KEY_CURD = "curD",
            KEY_PREVD = "prevD",
            KEY_NEWD = "newD";

    private static final String KEY_TEXT = "text";

    public PaintAnim(String newS)
    {
        s = newS;
    }

    public void create(int a, int r, int g, int b)
    {
        paint.setARGB(a, r, g, b);
        newA = a;
        newR = r;
        newG = g;
        newB = b;

        curA = a;
        curR = r;
        curG = g;
        curB = b;


    }

    /**
     * Each channel is computed from the base plus the interpolated share of the whole change, not
     * added on from the last frame, so frames may be skipped or repeated. Calls with f below 0 or
     * above fMax change nothing.
     */
    public void colorize(int toA, int toR, int toG, int toB, float f, float fMax, boolean fillAfter,
                         Interpolator aInterpolator, Interpolator rInterpolator, Interpolator gInterpolator, Interpolator bInterpolator)
    {


        // The base is captured before anything changes so the last frame can go back to it when
        // fillAfter is false.
        final int FROM_A = newA;
        final int FROM_R = newR;
        final int FROM_G = newG;
        final int FROM_B = newB;

        float dA = toA - FROM_A;
        float dR = toR - FROM_R;
        float dG = toG - FROM_G;
        float dB = toB - FROM_B;

        if ((f >= 0) && (f <= fMax))
        {

            // prev holds the channels from before this call; colorize itself does not read them
            // back.
            prevA = curA;
            prevR = curR;
            prevG = curG;
            prevB = curB;

            // The float from the interpolator is truncated by the cast. If newR is 100 and toR is
            // 200, then dR is 100, and if the interpolator returns 50 the result is curR = 150.
            curA = (int) (newA + aInterpolator.interpolate(dA, f, fMax));
            curR = (int) (newR + rInterpolator.interpolate(dR, f, fMax));
            curG = (int) (newG + gInterpolator.interpolate(dG, f, fMax));
            curB = (int) (newB + bInterpolator.interpolate(dB, f, fMax));

            // Clamping keeps each channel within 0 to 255; with newA at 250 and a step of 10, curA
            // becomes 260 and is then cut to 255.
            curA = curA < 0 ? 0 : curA;
            curA = curA > 255 ? 255 : curA;

            curR = curR < 0 ? 0 : curR;
            curR = curR > 255 ? 255 : curR;

            curG = curG < 0 ? 0 : curG;
            curG = curG > 255 ? 255 : curG;

            curB = curB < 0 ? 0 : curB;
            curB = curB > 255 ? 255 : curB;

            // The paint is updated after the final-frame revert, so with fillAfter false the
            // paint returns to the start colour together with cur.
            if (f == fMax)
            {
                // The end-of-animation branch runs only when f equals fMax exactly, so the caller
                // must pass fMax as the last frame. With fillAfter, the targets are stored
                // unclamped as the base for the next colorize.
                if (fillAfter)
                {
                    newA = toA;
                    newR = toR;
                    newG = toG;
                    newB = toB;
                }
                else
                {
                    curA = FROM_A;
                    curR = FROM_R;
                    curG = FROM_G;
                    curB = FROM_B;
                }
            }
            paint.setARGB(curA, curR, curG, curB);
        }
    }

    /**
     * Only the reference changes; cur and new stay as they are, and the new Paint keeps its own
     * colour until a method here writes to it.
     */
    public void setPaint(Paint mP)
    {
        paint = mP;
    }

    /**
     * Writing both layers makes the next colorize start from this alpha rather than from an older
     * base.
     */
    public void setAlpha(int mA)
    {
        newA = mA;
        curA = mA;
        paint.setAlpha(curA);
    }

    public void setColor(int a, int r, int g, int b)
    {
        newA = curA = a;
        newR = curR = r;
        newB = curB = b;
        newG = curG = g;

        paint.setARGB(a, r, g, b);
    }

    /**
     * The Paint is not stored; load recreates its colour from the cur channels.
     */
    public void save(Bundle map)
    {
        map.putString(KEY_TEXT + s, String.valueOf(text));

        map.putFloat(KEY_PREVX + s, prevX);
        map.putFloat(KEY_PREVY + s, prevY);
        map.putInt(KEY_PREVC + s, prevC);
        map.putFloat(KEY_PREVD + s, prevD);
        map.putInt(KEY_PREV_SIZE + s, prevSize);

        map.putFloat(KEY_NEWX + s, newX);
        map.putFloat(KEY_NEWY + s, newY);
        map.putInt(KEY_NEWC + s, newC);
        map.putFloat(KEY_NEWD + s, newD);
        map.putInt(KEY_NEW_SIZE + s, newSize);

        map.putFloat(KEY_CURX + s, curX);
        map.putFloat(KEY_CURY + s, curY);
        map.putInt(KEY_CURC + s, curC);
        map.putFloat(KEY_CURD + s, curD);
        map.putInt(KEY_CUR_SIZE + s, curSize);

        map.putInt(KEY_PREVA + s, prevA);
        map.putInt(KEY_PREVR + s, prevR);
        map.putInt(KEY_PREVG + s, prevG);
        map.putInt(KEY_PREVB + s, prevB);

        map.putInt(KEY_NEWA + s, newA);
        map.putInt(KEY_NEWR + s, newR);
        map.putInt(KEY_NEWG + s, newG);
        map.putInt(KEY_NEWB + s, newB);

        map.putInt(KEY_CURA + s, curA);
        map.putInt(KEY_CURR + s, curR);
        map.putInt(KEY_CURG + s, curG);
        map.putInt(KEY_CURB + s, curB);
    }

    /**
     * Bundle returns 0 for a missing int or float key and null for a missing string, so a Bundle
     * saved under a different s resets these fields.
     */
    public void load(Bundle savedState)
    {
        text = savedState.getString(KEY_TEXT + s);

        prevX = savedState.getFloat(KEY_PREVX + s);
        prevY = savedState.getFloat(KEY_PREVY + s);
        prevC = savedState.getInt(KEY_PREVC + s);
        prevD = savedState.getFloat(KEY_PREVD + s);
        prevSize = savedState.getInt(KEY_PREV_SIZE + s);

        newX = savedState.getFloat(KEY_NEWX + s);
        newY = savedState.getFloat(KEY_NEWY + s);
        newC = savedState.getInt(KEY_NEWC + s);
        newD = savedState.getFloat(KEY_NEWD + s);
        newSize = savedState.getInt(KEY_NEW_SIZE + s);

        curX = savedState.getFloat(KEY_CURX + s);
        curY = savedState.getFloat(KEY_CURY + s);
        curC = savedState.getInt(KEY_CURC + s);
        curD = savedState.getFloat(KEY_CURD + s);
        curSize = savedState.getInt(KEY_CUR_SIZE + s);

        prevA = savedState.getInt(KEY_PREVA + s);
        prevR = savedState.getInt(KEY_PREVR + s);
        prevG = savedState.getInt(KEY_PREVG + s);
        prevB = savedState.getInt(KEY_PREVB + s);

        newA = savedState.getInt(KEY_NEWA + s);
        newR = savedState.getInt(KEY_NEWR + s);
        newG = savedState.getInt(KEY_NEWG + s);
        newB = savedState.getInt(KEY_NEWB + s);

        curA = savedState.getInt(KEY_CURA + s);
        curR = savedState.getInt(KEY_CURR + s);
        curG = savedState.getInt(KEY_CURG + s);
        curB = savedState.getInt(KEY_CURB + s);

        // Done after all reads so the Paint matches the restored current frame.
        paint.setARGB(curA, curR, curG, curB);
    }

}
