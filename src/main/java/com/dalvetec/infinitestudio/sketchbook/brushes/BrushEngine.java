/*
 * Stamps brush-head bitmaps onto a canvas through one set of static bitmaps and paints shared by
 * every caller. setHead or setHeads first copies each source bitmap into a new bitmap tinted fully
 * opaque in the current PaintManager color and records the size. createPaper then sizes the paper
 * and scratch bitmaps from that width and height, so it must run after them and before
 * drawHeadAndPaper. Each stamp call takes a matrix that places the head on the target and a color
 * whose alpha sets the opacity; drawMultiHead chooses which of several heads to use and then hands
 * off to drawHead. benchmarkMethods times other ways of drawing a transformed bitmap.
 */
package com.dalvetec.infinitestudio.sketchbook.brushes;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MainView;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.sketchbook.Symmetry;
import com.dalvetec.infinitestudio.utils.Debugger;

public class BrushEngine {

    /**
     * filterPaint draws with bitmap filtering at full opacity, alphaPaint adds a per-call alpha,
     * and colorPaint carries a per-call SRC_IN color filter; callers reconfigure the last two
     * before each use, and that state stays between calls.
     */
    public static Paint filterPaint, alphaPaint, colorPaint;

    public static int endArtifacts = 100;
    public static int dryoutRate = 10;
    public static float intensity = .5f;

    public static final int REPEAT = 0;
    public static final int MIRROR = 1;
    public static final int RANDOM = 2;
    public static boolean noRepeats = true;

    /**
     * Position in the walk over heads; drawMultiHead reads and advances it, and setHeads resets it
     * to 0.
     */
    private static int index = 0;
    /**
     * Selects how drawMultiHead walks heads. REPEAT and MIRROR advance index, while RANDOM leaves
     * it untouched.
     */
    public static int walkMode = RANDOM;

    /**
     * head is the bitmap that drawHead stamps. dstBit and its dstCanvas are scratch space for
     * drawHeadAndPaper and are created by createPaper.
     */
    public static Bitmap head, texture, dstBit;
    private static Bitmap paper;
    public static Bitmap[] heads;

    public static int width, height; // Holds the highest dimensions of loaded heads

    private static Canvas paperCanvas;
    public static Canvas dstCanvas;
    public static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG),
            fill = new Paint(Paint.ANTI_ALIAS_FLAG),
            dstIn = new Paint(Paint.FILTER_BITMAP_FLAG),
            dstOut = new Paint(Paint.FILTER_BITMAP_FLAG),
            clear = new Paint(Paint.ANTI_ALIAS_FLAG),
            bump = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        filterPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        alphaPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        colorPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Alphas below 10 become 0. When the color equals the one the head was tinted with at load
     * time, or isSpecialCase holds, the stored pixels are drawn as they are and only the alpha is
     * applied. An opaque color skips the alpha and uses filterPaint.
     */
    public static void drawHead(Canvas paper, Matrix mat, int color) {
        if(head == null) return;
        int alpha = Color.alpha(color);
        if(alpha < 10) alpha = 0;
        if(color == PaintManager.color || isSpecialCase()) {
            if(alpha < 255) {
                alphaPaint.setAlpha(alpha);
                paper.drawBitmap(head, mat, alphaPaint);
            } else {
                paper.drawBitmap(head, mat, filterPaint);
            }
        } else if(Color.red(color) == Color.red(PaintManager.color)
                && Color.green(color) == Color.green(PaintManager.color)
                && Color.blue(color) == Color.blue(PaintManager.color)) {
            // Same RGB as the load-time tint but a different alpha: the stored tint is still
            // right, so only the alpha changes.
            if(alpha < 255) {
                alphaPaint.setAlpha(alpha);
                paper.drawBitmap(head, mat, alphaPaint);
            } else {
                paper.drawBitmap(head, mat, filterPaint);
            }
        } else {

            // Any other color replaces the head's RGB. SRC_IN keeps the head's shape from its
            // alpha and fills it with the filter color, including that color's alpha. A new filter
            // object is built for every such stamp.
            colorPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

            paper.drawBitmap(head, mat, colorPaint);
        }
    }

    /**
     * Stamps the head, then overlays texture with the same matrix, using tex as its alpha. A tex
     * below 10 counts as 0 and skips the overlay; 255 or more draws through filterPaint at full
     * opacity. The texture is drawn untinted.
     */
    public static void drawHeadAndTexture(Canvas paper, Matrix mat, int color, int tex) {

        BrushEngine.drawHead(paper, mat, color);

        if(texture == null) return;

        if(tex < 10) tex = 0;

            if (tex != 0) {
                if (tex < 255) {
                    alphaPaint.setAlpha(tex);
                    paper.drawBitmap(texture, mat, alphaPaint);
                } else {
                    paper.drawBitmap(texture, mat, filterPaint);
                }
            }

    }

    /**
     * Builds a colored stamp in dstBit and draws it once with matrix, so createPaper must already
     * have run. All of dstBit is cleared first, and later work is clipped to the head's size, so
     * any part of dstBit beyond a smaller head stays transparent.
     */
    public static void drawHeadAndPaper(Canvas target, Matrix matrix, int color) {

        dstCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        dstCanvas.save();
        dstCanvas.clipRect(0, 0, head.getWidth(), head.getHeight());
        // SRC overwrites the clipped area with color, alpha included, whatever was there.
        dstCanvas.drawColor(color, PorterDuff.Mode.SRC);
        // DST_OUT removes color where paper is opaque. At paper alpha 255 the color vanishes and
        // at alpha 0 it stays, which gives the stamp its paper grain.
        dstCanvas.drawBitmap(paper, 0, 0, dstOut);
        // DST_IN then keeps what is left only where head is opaque, so the stamp takes the head's
        // outline.
        dstCanvas.drawBitmap(head, 0, 0, dstIn);
        dstCanvas.restore();
        target.drawBitmap(dstBit, matrix, filterPaint);
    }

    /**
     * Picks one of heads and stamps it with drawHead, so heads must hold at least one bitmap. The
     * chosen bitmap is left in head after the call.
     */
    public static void drawMultiHead(Canvas paper, Matrix mat, int color) {

        int indexToUse = index;

        switch(walkMode) {
            case REPEAT: // always goes linearly 1, 2, ..n, 1, 2, ...
                break;
            case MIRROR: // goes forward then back: 1, 2, ..n, n-1, ...
                // Example with 4 heads: with noRepeats, index runs 0 to 5 and 4 and 5 map to 2 and
                // 1, giving 0,1,2,3,2,1,0,... without repeating the ends. Otherwise index runs 0
                // to 7 and 4 to 7 map to 3,2,1,0, so each end is drawn twice in a row.
                if(indexToUse >= heads.length) {
                    if(noRepeats) {
                        indexToUse = heads.length*2-2 - indexToUse;
                    } else {
                        indexToUse = heads.length*2-1 - indexToUse;
                    }
                }
                break;
            case RANDOM:

                // Uniform over 0 to heads.length-1, because Math.random() stays below 1.
                indexToUse = (int) (Math.random() * heads.length);

                break;
        }

        head = heads[indexToUse];

        drawHead(paper, mat, color);

        // Update index for next draw, depending on walkMode
        switch(walkMode) {
            case REPEAT:
                index++;
                if(index >= heads.length) {
                    index = 0;
                }
                break;
            // The cycle length is 2n-2 with noRepeats and 2n otherwise, which matches the mapping
            // above. With one head and noRepeats the bound is 0, so index falls back to 0 on every
            // call.
            case MIRROR:
                index++;
                if(noRepeats) {
                    if(index >= heads.length*2-2) {
                        index = 0;
                    }
                } else {
                    if(index >= heads.length*2) {
                        index = 0;
                    }
                }
                break;
        }

    }

    public static void updatePaper(float dist, boolean reset) {
    }

    /**
     * True while rubbing, or when MainView.mode and Symmetry.brush.type are both -1. In that case
     * drawHead skips recoloring and keeps the stored tint.
     */
    public static boolean isSpecialCase() {
        return MainView.rub || (MainView.mode == -1 &&
            Symmetry.brush.type == -1);
    }

    // This will set the current head list and adjust width and height
    public static void setHeads(Bitmap[] bits) {
        // width and height only grow here and are never reset, so afterwards they hold the largest
        // sizes across these heads and any set earlier.
        heads = new Bitmap[bits.length];
        index = 0;

        for(int i = 0; i < bits.length; i++) {
            Bitmap b = bits[i];
            int w = b.getWidth();
            int h = b.getHeight();

            if(w > width) {
                width = w;
            }
            if(h > height) {
                height = h;
            }

            // Each head is copied into a fresh ARGB_8888 bitmap tinted with the current color at
            // full alpha, which is why drawHead compares later colors against PaintManager.color.
            // The loop also leaves that tint set in colorPaint.
            Bitmap blank = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas bc = new Canvas(blank);
            int co = PaintManager.color;
            colorPaint.setColorFilter(new PorterDuffColorFilter(Color.argb(255, Color.red(co),
                Color.green(co), Color.blue(co)), PorterDuff.Mode.SRC_IN));
            bc.drawBitmap(b, 0, 0, colorPaint);
            heads[i] = blank;
        }
    }

    // This will set the current head and adjust width and height
    public static void setHead(Bitmap bit) {

        // Unlike setHeads, width and height are overwritten with this bitmap's size, even when it
        // is smaller than before.
        width = bit.getWidth();
        height = bit.getHeight();

        Bitmap blank = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas bc = new Canvas(blank);
        int co = PaintManager.color;
        colorPaint.setColorFilter(new PorterDuffColorFilter(Color.argb(255, Color.red(co), Color.green(co),
                Color.blue(co)), PorterDuff.Mode.SRC_IN));
        bc.drawBitmap(bit, 0, 0, colorPaint);
        head = blank;
    }


    public static void setTexture(Bitmap bit) {
        texture = bit;
    }

    public static void createPaper() {
        // Both bitmaps take the current width and height, so a head must be set before this call.
        paper = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        paperCanvas = new Canvas(paper);
        dstBit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        dstCanvas = new Canvas(dstBit);

        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(3);
        stroke.setAlpha(200);
        // DST_IN keeps the destination only where the source is opaque, DST_OUT removes it there,
        // and CLEAR erases it. The blur on clear and fill softens their edges with a radius of 2.
        dstIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        dstOut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clear.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));
        clear.setAlpha(200);
        fill.setAlpha(200);
        fill.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));
        bump = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Radial gradient from opaque black at the origin to transparent at radius 5. MIRROR
        // tiling repeats it outward as rings, and drawPaint fills the whole paper with that
        // pattern for drawHeadAndPaper to subtract.
        bump.setShader(new RadialGradient(0, 0, 5,
                new int[] { Color.argb(255, 0, 0, 0), Color.argb(0, 0, 0, 0) }, new float[] { 0, 1 },
                Shader.TileMode.MIRROR));

        paperCanvas.drawPaint(bump);
    }

    /**
     * Times 13 ways to stamp a bitmap, 10000 draws each, onto a 512 by 512 scratch bitmap, and
     * logs each duration under its label through Debugger. The heads are freshly created and
     * transparent, and nothing drawn is kept, so only the cost of drawing is measured.
     */
    public static void benchmarkMethods() {

        int w = 512;
        int h = 512;

        Bitmap paper = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas paperCanvas = new Canvas(paper);

        int brushW = 100;
        int brushH = 100;
        Bitmap head = Bitmap.createBitmap(brushW, brushH, Bitmap.Config.ARGB_8888);

        int testSamples = 10000;

        int angle = 215;
        int x = 250;
        int y = 250;
        float sx = 0.5f;
        float sy = 0.5f;

        Paint p = new Paint();
        int testColor = Color.RED;
        Paint f = new Paint();
        f.setFilterBitmap(true);
        Matrix matrix = new Matrix();

        Debugger.startTracking();
        for(int i = 0; i < testSamples; i++) {
            paperCanvas.save();
            paperCanvas.translate(x, y);
            paperCanvas.rotate(angle);
            paperCanvas.scale(sx, sy);
            paperCanvas.drawBitmap(head, 0, 0, null);
            paperCanvas.restore();
        }
        Debugger.stopTracking("METHOD 1: Canvas save and restore (no filter, no color)");

        Debugger.startTracking();
        for(int i = 0; i < testSamples; i++) {
            paperCanvas.save();
            paperCanvas.translate(x, y);
            paperCanvas.rotate(angle);
            paperCanvas.scale(sx, sy);
            paperCanvas.drawBitmap(head, 0, 0, f);
            paperCanvas.restore();
        }
        Debugger.stopTracking("METHOD 2: Canvas save and restore (filter, no color)");

        Debugger.startTracking();
        for(int i = 0; i < testSamples; i++) {
            paperCanvas.save();
            paperCanvas.translate(x, y);
            paperCanvas.rotate(angle);
            paperCanvas.scale(sx, sy);
            p.setColorFilter(new PorterDuffColorFilter(testColor, PorterDuff.Mode.SRC_IN));
            paperCanvas.drawBitmap(head, 0, 0, p);
            paperCanvas.restore();
        }
        Debugger.stopTracking("METHOD 3: Canvas save and restore (no filter, color)");

        p.setFilterBitmap(true);
        Debugger.startTracking();
        for(int i = 0; i < testSamples; i++) {
            paperCanvas.save();
            paperCanvas.translate(x, y);
            paperCanvas.rotate(angle);
            paperCanvas.scale(sx, sy);
            p.setColorFilter(new PorterDuffColorFilter(testColor, PorterDuff.Mode.SRC_IN));
            paperCanvas.drawBitmap(head, 0, 0, p);
            paperCanvas.restore();
        }
        Debugger.stopTracking("METHOD 4: Canvas save and restore (filter, color)");

        Debugger.startTracking();
        for(int i = 0; i < testSamples; i++) {
            // setTranslate followed by postRotate and postScale applies the translation first,
            // then rotates and scales about the origin. This is the reverse of the canvas steps
            // above, so these stamps land elsewhere; the loops compare cost only.
            matrix.setTranslate(x, y);
            matrix.postRotate(angle);
            matrix.postScale(sx, sy);
            paperCanvas.drawBitmap(head, matrix, null);
        }
        Debugger.stopTracking("METHOD 5: matrix (no filter, no color)");

        Debugger.startTracking();
        for(int i = 0; i < testSamples; i++) {
            matrix.setTranslate(x, y);
            matrix.postRotate(angle);
            matrix.postScale(sx, sy);
            paperCanvas.drawBitmap(head, matrix, f);
        }
        Debugger.stopTracking("METHOD 6: matrix (filter, no color)");

        p.setFilterBitmap(false);
        Debugger.startTracking();
        for(int i = 0; i < testSamples; i++) {
            matrix.setTranslate(x, y);
            matrix.postRotate(angle);
            matrix.postScale(sx, sy);
            p.setColorFilter(new PorterDuffColorFilter(testColor, PorterDuff.Mode.SRC_IN));
            paperCanvas.drawBitmap(head, matrix, p);
        }
        Debugger.stopTracking("METHOD 7: matrix (no filter, color)");


        Debugger.startTracking();
        p.setFilterBitmap(true);
        for(int i = 0; i < testSamples; i++) {
            matrix.setTranslate(x, y);
            matrix.postRotate(angle);
            matrix.postScale(sx, sy);
            p.setColorFilter(new PorterDuffColorFilter(testColor, PorterDuff.Mode.SRC_IN));
            paperCanvas.drawBitmap(head, matrix, p);
        }
        Debugger.stopTracking("METHOD 8: matrix (filter, color)");



        Paint a = new Paint(Paint.FILTER_BITMAP_FLAG);
        a.setAlpha(200);
        Debugger.startTracking();
        p.setFilterBitmap(true);
        for(int i = 0; i < testSamples; i++) {
            matrix.setTranslate(x, y);
            matrix.postRotate(angle);
            matrix.postScale(sx, sy);
            paperCanvas.drawBitmap(head, matrix, a);
        }
        Debugger.stopTracking("METHOD 9: matrix (filter, alpha (no color))");

        Debugger.startTracking();
        int colorTest = Color.argb(200, 255, 0, 0);
        p.setFilterBitmap(true);
        for(int i = 0; i < testSamples; i++) {
            matrix.setTranslate(x, y);
            matrix.postRotate(angle);
            matrix.postScale(sx, sy);
            p.setColorFilter(new PorterDuffColorFilter(colorTest, PorterDuff.Mode.SRC_IN));
            paperCanvas.drawBitmap(head, matrix, p);
        }
        Debugger.stopTracking("METHOD 10: matrix (filter, color and alpha)");


        brushW = 50;
        brushH = 50;
        Bitmap smallHead = Bitmap.createBitmap(brushW, brushH, Bitmap.Config.ARGB_8888);

        // There is no scale step here, so a 50 by 50 head drawn at full size takes the place of
        // the 100 by 100 head drawn at half scale.
        Debugger.startTracking();
        p.setFilterBitmap(true);
        for(int i = 0; i < testSamples; i++) {
            matrix.setTranslate(x, y);
            matrix.postRotate(angle);
            p.setColorFilter(new PorterDuffColorFilter(testColor, PorterDuff.Mode.SRC_IN));
            paperCanvas.drawBitmap(smallHead, matrix, p);
        }
        Debugger.stopTracking("METHOD 11: matrix (filter, color) - small head");

        BitmapDrawable bd = new BitmapDrawable(Main.res, head);
        // The bounds from -50 to 50 fix the drawable's placement, so no matrix is needed.
        bd.setBounds(-50, -50, 50, 50);
        Debugger.startTracking();
        for(int i = 0; i < testSamples; i++) {
            bd.setColorFilter(testColor, PorterDuff.Mode.SRC_IN);
            bd.draw(paperCanvas);
        }
        Debugger.stopTracking("METHOD 12: drawable, no matrix, with color");

        // The 10000 ints form one 100 by 100 block with a stride of 100. It is drawn at x, y with
        // its alpha honored.
        int[] data = new int[10000];
        Debugger.startTracking();
        for(int i = 0; i < testSamples; i++) {
            paperCanvas.drawBitmap(data, 0, 100, x, y, 100, 100, true, f);
        }
        Debugger.stopTracking("METHOD 13: int[], no color, only translate");

    }

}
