package com.drabelio.custom.anim;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.dalvetec.infinitestudio.interpolators.Interpolator;

/**
 * Animates one Drawable centred at (curX, curY). Each property keeps a "cur" value drawn on the
 * current frame and a "new" value that is the base the next animation starts from; "prev" holds
 * the last interpolated offset so frames can be applied incrementally.
 */
public class DrawableAnim extends Anim
{
    public Drawable drawable;

    public DrawableAnim(String newS)
    {
        s = newS;
    }


    /**
     * Creates a DrawbleAnim
     *
     * @param r
     * @param n
     */
    public void create(Resources r, int n)
    {
        // The Drawable is replaced on every create call; size defaults to the intrinsic size,
        // which is -1 for drawables with no intrinsic size.
        drawable = r.getDrawable(n);
        drawable.mutate();
        /*
        mutate() so that the Drawable state isn't shared between instances.
         */
        curX = 0;
        curY = 0;
        curA = 255;
        curH = drawable.getIntrinsicHeight();
        curW = drawable.getIntrinsicWidth();
        curD = 0;
        newX = 0;
        newY = 0;
        newA = 255;
        newH = drawable.getIntrinsicHeight();
        newW = drawable.getIntrinsicWidth();
        newD = 0;
    }

    /**
     * Creates a DrawableAnim
     *
     * @param r
     * @param n
     * @param x centerX The absolute position the image is centered at
     * @param y centerY The absolute position the image is centered at
     */
    public void create(Resources r, int n, float x, float y)
    {
        drawable = r.getDrawable(n);
        drawable.mutate();
        curX = x;
        curY = y;
        curA = 255;
        curH = drawable.getIntrinsicHeight();
        curW = drawable.getIntrinsicWidth();
        curD = 0;
        newX = x;
        newY = y;
        newA = 255;
        newH = drawable.getIntrinsicHeight();
        newW = drawable.getIntrinsicWidth();
        newD = 0;
    }

    /**
     * Creates a DrawableAnim
     *
     * @param r
     * @param n
     * @param mX centerX The absolute position the image is centered at
     * @param mY centerY The absolute position the image is centered at
     * @param mW image width
     * @param mH image height
     * @param mA alpha
     * @param mD The current rotation angle of the image, in degrees.
     */
    public void create(Resources r, int n, float mX, float mY,
                       float mW, float mH, int mA, float mD
                       )
    {
        // Unlike the other overloads, alpha is taken as given here and is not clamped to 0..255.
        drawable = r.getDrawable(n);
        drawable.mutate();
        curX = mX;
        curY = mY;

        curH = mH;
        curW = mW;

        curA = mA;

        curD = mD;

        newX = mX;
        newY = mY;
        newH = mH;
        newW = mW;
        newA = mA;
        newD = mD;
    }

    /**
     * set sets a frame
     * @param c
     */
    @Override
    public void set(Canvas c)
    {
        draw(c, curA, curD);
    }

    /**
     * set sets a frame
     * @param c
     * @param f the current frame
     * @param fMax max frames
     * @param draw if false, will not draw to canvas
     */
    @Override
    public void set(Canvas c, float f, float fMax, boolean draw)
    {

        // Frames outside 0..fMax are ignored, so a caller may keep ticking past the end without
        // side effects.
        if ((f >= 0) && (f <= fMax))
        {
            if (draw)
                draw(c, curA, curD);
        }

    }

    /**
     * set sets a frame
     *
     * @param c
     * @param x centerX The absolute position the image is centered at
     * @param y centerY The absolute position the image is centered at
     * @param f current frame
     * @param fMax max frames
     * @param draw if false, will not draw to canvas
     * @param fillAfter if true, stores the new transformation set by this method as the new base of the bit
     */
    @Override
    public void set(Canvas c, float x, float y, float f, float fMax, boolean draw, boolean fillAfter)
    {
        // The start point is read from the committed base, not from cur, so a jump that is not
        // filled after snaps back to where it began.
        final float FROM_X = newX;
        final float FROM_Y = newY;
        final float newH = this.newH;
        final float newW = this.newW;

        if ((f >= 0) && (f <= fMax))
        {

            curX = x;
            curY = y;

            if (draw)
                draw(c, curA, curD);

            // Only the exact last frame commits or reverts; if f never equals fMax, cur keeps the
            // jumped value and new is unchanged.
            if (f == fMax)
                if (fillAfter)
                {
                    newX = x;
                    newY = y;
                }
                else
                {
                    curX = FROM_X;
                    curY = FROM_Y;
                }
        }

    }

    /**
     * set sets a frame
     *
     * @param c
     * @param x centerX The absolute position the image is centered at
     * @param y centerY The absolute position the image is centered at
     * @param w image width
     * @param h image height
     * @param alpha
     * @param degrees The current rotation angle of the bit, in degrees.
     * @param f current frame
     * @param fMax max frames
     * @param draw if false, will not draw to canvas
     * @param fillAfter if true, stores the new transformation set by this method as the new base of the bit
     */
    public void set(Canvas c, float x, float y, float w, float h, int alpha, float degrees,
                    float f, float fMax, boolean draw, boolean fillAfter)
    {
        // Snapshot of the committed base taken before any cur value is overwritten, used to revert
        // when fillAfter is false.
        final float FROM_X = newX;
        final float FROM_Y = newY;
        final float FROM_H = newH;
        final float FROM_W = newW;
        final int FROM_A = newA;
        final float FROM_D = newD;

        if ((f >= 0) && (f <= fMax))
        {

            curX = x;
            curY = y;
            curH = h;
            curW = w;
            curA = alpha;
            curD = degrees;

            if (draw)
                draw(c, curA, curD);

            if (f == fMax)
                if (fillAfter)
                {
                    newX = x;
                    newY = y;
                    newH = h;
                    newW = w;
                    newA = alpha;
                    newD = degrees;
                }
                else
                {
                    curX = FROM_X;
                    curY = FROM_Y;
                    curH = FROM_H;
                    curW = FROM_W;
                    curA = FROM_A;
                    curD = FROM_D;
                }
        }

    }

    @Override
    public void move(Canvas c, float toX, float toY, float f, float fMax, boolean draw, boolean fillAfter, Interpolator xInterpolator, Interpolator yInterpolator)
    {
        // Distance is measured from the committed base, so the delta stays fixed across all frames
        // of one animation.
        float FROM_X, FROM_Y;
        FROM_Y = newY;
        FROM_X = newX;

        float dY, dX;
        dY = toY - FROM_Y;
        dX = toX - FROM_X;

        float stepX, stepY;

        if ((f >= 0) && (f <= fMax))
        {
            // Frame 0 clears the previous offset so a fresh animation does not subtract a stale
            // step left from another one.
            if (f == 0)
            {
                prevX = 0;
                prevY = 0;
            }

            stepX = xInterpolator.interpolate(dX, f, fMax);
            stepY = yInterpolator.interpolate(dY, f, fMax);

            // Removes last frame's offset and adds this frame's, so cur moves by the interpolated
            // total without drift and other changes to cur are kept. Example: dX 100, steps 30
            // then 60 give cur +30 then +60 from the start.
            curX = (curX - prevX) + stepX;
            curY = (curY - prevY) + stepY;

            prevX = stepX;
            prevY = stepY;


            if (draw)
                draw(c, curA, curD);

            if (f == fMax)
            {
                if (fillAfter)
                {
                    newX = toX;
                    newY = toY;
                }
                else
                {
                    curX = FROM_X;
                    curY = FROM_Y;
                }

                // Cleared at the end so the next animation, even one not starting at f == 0,
                // begins from a zero offset.
                prevX = 0;
                prevY = 0;
            }
        }
    }

    @Override
    public void scale(Canvas c, float toW, float toH, float f, float fMax, boolean draw, boolean fillAfter, Interpolator wInterpolator, Interpolator hInterpolator)
    {
        float FROM_H, FROM_W;
        FROM_H = newH;
        FROM_W = newW;

        float dH, dW;
        dH = toH - FROM_H;
        dW = toW - FROM_W;

        float stepW, stepH;

        if ((f >= 0) && (f <= fMax))
        {
            if (f == 0)
            {
                prevH = 0;
                prevW = 0;
            }

            stepW = wInterpolator.interpolate(dW, f, fMax);
            stepH = hInterpolator.interpolate(dH, f, fMax);

            // Same incremental scheme as move: undo the previous step, apply the current one.
            curH = (curH - prevH) + stepH;
            curW = (curW - prevW) + stepW;

            prevH = stepH;
            prevW = stepW;

            if (draw)
                draw(c, curA, curD);

            if (f == fMax)
            {
                if (fillAfter)
                {
                    newW = toW;
                    newH = toH;
                }
                else
                {
                    curH = FROM_H;
                    curW = FROM_W;
                }

                prevH = 0;
                prevW = 0;
            }
        }
    }

    public void fade(Canvas c, int toA, float f, float fMax, boolean draw, boolean fillAfter, Interpolator mInterpolator)
    {
        final int FROM_A = newA;
        float dA = toA - FROM_A;


        float step;

        if ((f >= 0) && (f <= fMax))
        {
            if (f == 0)
            {
                prevA = 0;
            }

            step = mInterpolator.interpolate(dA, f, fMax);

            // The sum is truncated to int and clamped to 0..255, the range Drawable.setAlpha
            // expects.
            curA = (int) ((curA - prevA) + step);
            curA = curA < 0 ? 0 : curA;
            curA = curA > 255 ? 255 : curA;

            // prevA keeps the truncated step, so the fraction lost on each frame is not undone on
            // the next one.
            prevA = (int) step;

            if (draw)
                draw(c, curA, curD);

            if (f == fMax)
            {
                if (fillAfter)
                    newA = toA;
                else
                    curA = FROM_A;
                prevA = 0;
            }
        }

    }

    public void rotate(Canvas c, float toD, float f, float fMax, boolean draw, boolean fillAfter, Interpolator mInterpolator)
    {
        final float FROM_D = newD;
        float dD = toD - FROM_D;


        float step;

        if ((f >= 0) && (f <= fMax))
        {
            if (f == 0)
            {
                prevD = 0;
            }

            step = mInterpolator.interpolate(dD, f, fMax);

            curD = (curD - prevD) + step;
            prevD = step;

            if (draw)
                draw(c, curA, curD);
            if (f == fMax)
            {
                if (fillAfter)
                    newD = toD;
                else
                    curD = FROM_D;
                prevD = 0;
            }
        }

    }

    public void rotate(Canvas c, float toD, float pX, float pY, float f, float fMax, boolean draw, boolean fillAfter, Interpolator mInterpolator)
    {
        final float FROM_D = newD;
        float dD = toD - FROM_D;


        float step;

        if ((f >= 0) && (f <= fMax))
        {
            if (f == 0)
            {
                prevD = 0;
            }

            step = mInterpolator.interpolate(dD, f, fMax);

            curD = (curD - prevD) + step;
            prevD = step;

            if (draw)
                draw(c, curA, curD, pX, pY);
            if (f == fMax)
            {
                if (fillAfter)
                    newD = toD;
                else
                    curD = FROM_D;
                prevD = 0;
            }
        }

    }

    /**
     * Steps through the frames in g by index; g must have at least one element or g[0] throws.
     */
    public void reel(Canvas c, Drawable[] g, float f, float fMax, boolean draw, boolean fillAfter, Interpolator gInterpolator)
    {
        Drawable FROM_G = g[0];
        int dG = g.length - 1;
        int stepG;

        if ((f >= 0) && (f <= fMax))
        {
            if (f == 0)
            {
                prevG = 0;
            }

            // The interpolated step is truncated, so the last frame is reached only when the
            // interpolator returns exactly g.length - 1.
            stepG = (int) gInterpolator.interpolate(dG, f, fMax);
            curG = (curG - prevG) + stepG;
            // Clamped to a valid index so overshooting interpolators cannot read past the array.
            curG = curG < 0 ? 0 : curG;

            curG = curG <= dG ? curG : dG;

            prevG = stepG;

            setGraphic(g[curG]);

            if (draw)
                draw(c, curA, curD);

            if (f == fMax)
            {
                if (fillAfter)
                    drawable = g[g.length - 1];
                else
                {
                    drawable = FROM_G;
                    curG = 0;
                }
                prevG = 0;
            }
        }

    }

    public void reel(Canvas c, Resources r, int[] g, float f, float fMax, boolean draw, boolean fillAfter, Interpolator gInterpolator)
    {
        // Holds a resource id, not a Drawable; each frame reloads from Resources, which
        // prepareReel avoids by loading the frames once.
        int FROM_G = g[0];
        int dG = g.length - 1;
        int stepG;

        if ((f >= 0) && (f <= fMax))
        {
            if (f == 0)
            {
                prevG = 0;
            }

            stepG = (int) gInterpolator.interpolate(dG, f, fMax);

            curG = (curG - prevG) + stepG;
            curG = curG < 0 ? 0 : curG;

            curG = curG <= dG ? curG : dG;

            prevG = stepG;

            setGraphic(r, g[curG]);

            if (draw)
                draw(c, curA, curD);

            if (f == fMax)
            {
                if (fillAfter)
                    setGraphic(r, g[g.length - 1]);
                else
                {
                    setGraphic(r, FROM_G);
                    curG = 0;
                }
                prevG = 0;
            }
        }

    }




    @Override
    public void draw(Canvas c)
    {
        // Bounds are centred on (curX, curY); halves are truncated to int, so an odd size loses
        // one pixel. Example: width 11 at x 50 gives left 45, right 55.
        int cH = (int) (curH / 2f), cW = (int) (curW / 2f);
        int l = (int) (curX - cW), t = (int) (curY - cH);
        int r = (int) (curX + cW), b = (int) (curY + cH);

        setBounds(l, t, r, b);
        drawable.draw(c);
    }

    /**
     * draws to Canvas
     *
     * @param c Canvas to draw to
     * @param alpha custom Alpha
     */
    public void draw(Canvas c, int alpha)
    {
        int cH = (int) (curH / 2f), cW = (int) (curW / 2f);
        int l = (int) (curX - cW), t = (int) (curY - cH);
        int r = (int) (curX + cW), b = (int) (curY + cH);

        setBounds(l, t, r, b);
        drawable.setAlpha(alpha);
        drawable.draw(c);
    }

    /**
     * draws to Canvas
     *
     * @param c Canvas to draw to
     * @param alpha custom Alpha
     * @param degrees custom Degrees
     */
    public void draw(Canvas c, int alpha, float degrees)
    {
        int cH = (int) (curH / 2f), cW = (int) (curW / 2f);
        int l = (int) (curX - cW), t = (int) (curY - cH);
        int r = (int) (curX + cW), b = (int) (curY + cH);

        setBounds(l, t, r, b);
        // save/restore keeps the rotation from leaking into later drawing on the same canvas.
        c.save();


        drawable.setAlpha(alpha);
        // Rotation pivots on the image centre; bounds are set before the canvas is rotated so the
        // rotation applies to them.
        c.rotate(degrees, curX, curY);

        drawable.draw(c);

        c.restore();
    }

    /**
     * draws to Canvas
     *
     * @param c Canvas to draw to
     * @param alpha custom Alpha
     * @param degrees custom Degrees
     */
    public void draw(Canvas c, int alpha, float degrees, float pX, float pY)
    {
        int cH = (int) (curH / 2f), cW = (int) (curW / 2f);
        int l = (int) (curX - cW), t = (int) (curY - cH);
        int r = (int) (curX + cW), b = (int) (curY + cH);

        setBounds(l, t, r, b);
        c.save();

        drawable.setAlpha(alpha);
        c.rotate(degrees, pX, pY);

        drawable.draw(c);

        c.restore();
    }



    public void destroy()
    {
        // Later draw, set or setAlpha calls throw until create or setGraphic assigns a new
        // Drawable.
        drawable = null;
    }

    /**
     * Only clears the caller's array slots; the Drawable held by this object is kept.
     */
    public void destroyReel(Drawable[] bit)
    {
        for(int i = 0; i < bit.length; i++)
            bit[i] = null;
    }



    public void setGraphic(Resources r, int n)
    {
        drawable = r.getDrawable(n);
        drawable.mutate();
    }

    public void setGraphic(Drawable d)
    {
        drawable = d;
        // mutate() lets alpha and bounds set here not affect other users of the same drawable
        // state.
        drawable.mutate();
    }

    public void setAlpha(int mA)
    {
        // Sets both base and current so the next fade starts from this alpha.
        newA = mA;
        curA = mA;
        drawable.setAlpha(curA);
    }

    public void setBounds(int l, int t, int r, int b)
    {
        drawable.setBounds(l, t, r, b);
    }

    /**
     *
     * @param w final width
     * @param h final height
     *
     * Sets the size at once, without animating.
     */
    public void preScale(float w, float h)
    {
        // Bounds are set from the old size; the new size takes effect on the next draw.
        drawable.mutate();
        int cH = (int) (curH / 2f), cW = (int) (curW / 2f);
        int l = (int) (curX - cW), t = (int) (curY - cH);
        int r = (int) (curX + cW), b = (int) (curY + cH);

        setBounds(l, t, r, b);

        newH = h;
        newW = w;
        curH = h;
        curW = w;
    }

    /**
     * Caches frames of a reel before use.
     * @param r
     * @param g
     */
    public Drawable[] prepareReel(Resources r, int[] g)
    {
        // Drawables here are not mutated; setGraphic(Drawable) mutates each one when the reel
        // shows it.
        Drawable[] bit = new Drawable[g.length];
        for(int i = 0; i < g.length; i++)
            bit[i] = r.getDrawable(g[i]);

        return bit;
    }




}
