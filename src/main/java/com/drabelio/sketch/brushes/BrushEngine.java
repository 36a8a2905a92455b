/*
 * Stamps a brush head onto a canvas using shared static bitmaps and paints. setHead keeps a copy
 * of the given tip tinted with the current paint colour and records its size. createPaper then
 * allocates the paper and scratch bitmaps at that size and sets the blend modes, so it must run
 * after setHead. drawHead and drawHeadAndTexture stamp the head through a matrix, recolouring or
 * fading it; drawHeadAndPaper first cuts the head against the paper in the scratch bitmap.
 * benchmarkMethods times several ways of drawing a transformed bitmap.
 */
package com.drabelio.sketch.brushes;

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

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.MainView;
import com.drabelio.sketch.PaintManager;

import custom.utils.Debugger;

/**
 * The BrushEngine handles all the drawing for Brushes.
 * 
 */
public class BrushEngine {

    public static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    public static Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    public static Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * These are the blend paints for drawHeadAndPaper; they get their DST_IN and DST_OUT modes
     * only in createPaper.
     */
    public static Paint dstIn = new Paint(Paint.FILTER_BITMAP_FLAG);
    public static Paint dstOut = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * drawHead and setHead share these paints; each call overwrites alphaPaint's alpha or
     * colorPaint's colour filter, and the last setting stays on them.
     */
    public static Paint filterPaint, alphaPaint, colorPaint;

    private static Canvas paperCanvas;
    /**
     * This is the scratch target where drawHeadAndPaper builds the paper-cut head; createPaper
     * creates it at width x height.
     */
    public static Canvas dstCanvas;

    /**
     * head is the tip tinted by setHead; drawHeadAndTexture stamps texture as an overlay with the
     * same matrix.
     */
    public static Bitmap head, texture;
    private static Bitmap paper;
    public static Bitmap dstBit;

    /**
     * The size of the last bitmap given to setHead; createPaper sizes paper and dstBit from it.
     */
    public static int width, height;

    /**
     * createPaper replaces this with a paint carrying the radial paper pattern.
     */
    public static Paint bump = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
		filterPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		alphaPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		colorPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	}

    /**
     * Stamps head through m. When the RGB differs from the current paint colour and the special
     * case is off, the head is recoloured with an SRC_IN filter. Otherwise the head, already
     * tinted by setHead, is drawn faded to alpha a, or through filterPaint when a is 255.
     */
    public static void drawHead(Canvas canvas, Matrix m, int color) {
        int a = Color.alpha(color);
        // Alpha below 10 is floored to 0, which makes the stamp fully transparent; e.g. 0x05FF0000
        // draws nothing, while 0x0AFF0000 draws at alpha 10.
        if (a < 10) {
            a = 0;
        }

        if (color != PaintManager.color && !isSpecialCase()) {

            // Only alpha differs from the current colour, so the head already carries this RGB and
            // just needs fading; e.g. 0x80FF0000 against 0xFFFF0000 draws at alpha 128.
            if(Color.red(color) == Color.red(PaintManager.color) &&
                    Color.green(color) == Color.green(PaintManager.color) &&
                    Color.blue(color) == Color.blue(PaintManager.color))
            {
                if (a < 255) {
                    alphaPaint.setAlpha(a);
                    canvas.drawBitmap(head, m, alphaPaint);
                } else {
                    canvas.drawBitmap(head, m, filterPaint);
                }
            } else {
                // SRC_IN takes RGB and alpha from color and coverage from the head, so color's own
                // alpha fades the stamp here and the floor on a plays no part.
                colorPaint.setColorFilter(new PorterDuffColorFilter(color,
                        PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(head, m, colorPaint);
            }
        } else {
            // Same colour or special case: there is no recolouring, and the head keeps its setHead
            // tint.
            if (a < 255) {
                alphaPaint.setAlpha(a);
                canvas.drawBitmap(head, m, alphaPaint);
            } else {
                canvas.drawBitmap(head, m, filterPaint);
            }
        }
    }

    /**
     * Stamps the head, then overlays texture with the same matrix at alpha t. A t below 10 skips
     * the texture; 255 or more draws it unfaded through filterPaint.
     */
    public static void drawHeadAndTexture(Canvas canvas, Matrix m, int color,
            int t) {
        drawHead(canvas, m, color);
        if (t < 10) {
            t = 0;
        }
        if (t != 0) {
            if (t < 255) {
                alphaPaint.setAlpha(t);
                canvas.drawBitmap(texture, m, alphaPaint);
            } else {
                canvas.drawBitmap(texture, m, filterPaint);
            }
        }
    }


    public static void drawHeadAndPaper(Canvas canvas, Matrix m, int color) {

		// SRC replaces every pixel, alpha included, so nothing from the previous stamp remains.
		// DST_OUT then removes colour where paper is opaque, and DST_IN keeps only what lies under
		// the head's opaque pixels.
		dstCanvas.drawColor(color, PorterDuff.Mode.SRC);
		// Paper and head are drawn at 0,0 unscaled, so both are expected to match dstBit's size,
		// which is the setHead size at the last createPaper.
		dstCanvas.drawBitmap(paper, 0, 0, dstOut);
		dstCanvas.drawBitmap(head, 0, 0, dstIn);

		// Only this final step applies m; the composition above works in head coordinates.
		canvas.drawBitmap(dstBit, m, filterPaint);
    }

    public static void updatePaper(float pressure, boolean dryout) {
    }

    public static int endArtifacts = 100;
    public static int dryoutRate = 10;
    public static float intensity = 0.5f;

    /**
     * Rubbing, or MODE_ERASE with a symmetry brush of type SOFT_ERASER, makes drawHead skip recoloring.
     */
    public static boolean isSpecialCase() {
        return MainView.rub || (MainView.mode == MainView.MODE_ERASE && Symmetry.brush.type == BrushManager.SOFT_ERASER);
    }

    /**
     * Records the size and keeps a tinted copy instead of the given bitmap. Every pixel takes the
     * current paint RGB and keeps its own alpha, because SRC_IN with a filter colour of alpha 255
     * multiplies by the bitmap's alpha alone.
     */
    public static void setHead(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();

        Bitmap newBit = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(newBit);

        int color = PaintManager.color;
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // colorPaint keeps this filter afterwards; drawHead sets a new filter before it uses
        // colorPaint.
        colorPaint.setColorFilter(new PorterDuffColorFilter(Color.argb(255,
                r, g, b), PorterDuff.Mode.SRC_IN));
        c.drawBitmap(bitmap, 0, 0, colorPaint);

        head = newBit;
    }

    public static void setTexture(Bitmap bitmap) {
        texture = bitmap;
    }

    /**
     * Needs width and height from setHead; while both are still 0, Bitmap.createBitmap throws on
     * the zero size.
     */
    public static void createPaper() {
        paper = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        paperCanvas = new Canvas(paper);
        dstBit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        dstCanvas = new Canvas(dstBit);

        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(3);
        stroke.setAlpha(200);

        fill.setAlpha(200);
        fill.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));

        dstIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        dstOut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clear.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));
        clear.setAlpha(200);

        int r = 5;

        bump = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gradient runs from opaque black at the origin to clear at radius 5, and MIRROR
        // repeats the fade back and forth. drawPaint therefore fills paper with rings centred on
        // the top-left corner: black at distance 0, clear at 5, black again at 10.
        bump.setShader(new RadialGradient(0, 0, r,
                new int[] {
                Color.argb(255, 0, 0, 0),
				Color.argb(0, 0, 0, 0)
        }, new float[] {
                0.0F, 1.0F
        }, Shader.TileMode.MIRROR));

        paperCanvas.drawPaint(bump);
    }

    /**
     * Times 13 ways of drawing a rotated, scaled bitmap, 10000 draws each, and logs each duration
     * under its label through Debugger. The local width, height, colorPaint and filterPaint shadow
     * the static fields, so none of the class's static fields are changed.
     */
    public static void benchmarkMethods() {

		int width = 512;
		int height = 512;

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		int w = 100;
		// bitmap now names a blank 100x100 source, while canvas still draws into the 512x512
		// bitmap created above.
		bitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
		int x = 250;
		int y = 250;
		float a = 0.5f;
		int mag = 215;

		int test = 10000;

		Paint colorPaint = new Paint();
		int color = Color.RED;

		Paint filterPaint = new Paint();
		filterPaint.setFilterBitmap(true);

		Debugger.startTracking();
		for(int i = 0; i < test; i++) {

			// Canvas concatenation applies the last call first: the bitmap is scaled, then
			// rotated, then moved to (x, y).
			canvas.save();
			canvas.translate(x, y);
			canvas.rotate(mag);
			canvas.scale(a, a);
			canvas.drawBitmap(bitmap, 0, 0, null);
			canvas.restore();

		}
		Debugger.stopTracking("METHOD 1: Canvas save and restore (no filter, no color)");

		Debugger.startTracking();
		for(int i = 0; i < test; i++) {

			canvas.save();
			canvas.translate(x, y);
			canvas.rotate(mag);
			canvas.scale(a, a);
			canvas.drawBitmap(bitmap, 0, 0, filterPaint);
			canvas.restore();

		}
		Debugger.stopTracking("METHOD 2: Canvas save and restore (filter, no color)");

		Debugger.startTracking();
		for(int i = 0; i < test; i++) {

			canvas.save();
			canvas.translate(x, y);
			canvas.rotate(mag);
			canvas.scale(a, a);
			// A new filter object is built on each iteration, so its allocation counts in the
			// measured time.
			colorPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, 0, 0, colorPaint);
			canvas.restore();

		}
		Debugger.stopTracking("METHOD 3: Canvas save and restore (no filter, color)");

		colorPaint.setFilterBitmap(true);

		Debugger.startTracking();
		for(int i = 0; i < test; i++) {

			canvas.save();
			canvas.translate(x, y);
			canvas.rotate(mag);
			canvas.scale(a, a);
			colorPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, 0, 0, colorPaint);
			canvas.restore();

		}
		Debugger.stopTracking("METHOD 4: Canvas save and restore (filter, color)");

		Matrix matrix = new Matrix();

		Debugger.startTracking();
		for(int i = 0; i < test; i++) {

			// Post-concatenation applies in call order: translate first, then rotate and scale
			// about the origin. These runs therefore place the bitmap differently from the
			// save/restore runs.
			matrix.setTranslate(x, y);
			matrix.postRotate(mag);
			matrix.postScale(a, a);
			canvas.drawBitmap(bitmap, matrix, null);

		}
		Debugger.stopTracking("METHOD 5: matrix (no filter, no color)");

		Debugger.startTracking();
		for(int i = 0; i < test; i++) {

			matrix.setTranslate(x, y);
			matrix.postRotate(mag);
			matrix.postScale(a, a);
			canvas.drawBitmap(bitmap, matrix, filterPaint);

		}
		Debugger.stopTracking("METHOD 6: matrix (filter, no color)");

		colorPaint.setFilterBitmap(false);

		Debugger.startTracking();
		for(int i = 0; i < test; i++) {

			matrix.setTranslate(x, y);
			matrix.postRotate(mag);
			matrix.postScale(a, a);
			colorPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, matrix, colorPaint);

		}
		Debugger.stopTracking("METHOD 7: matrix (no filter, color)");

		Debugger.startTracking();
		colorPaint.setFilterBitmap(true);
		for(int i = 0; i < test; i++) {

			matrix.setTranslate(x, y);
			matrix.postRotate(mag);
			matrix.postScale(a, a);
			colorPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, matrix, colorPaint);

		}
		Debugger.stopTracking("METHOD 8: matrix (filter, color)");

		Paint newPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		newPaint.setAlpha(200);

		Debugger.startTracking();
		colorPaint.setFilterBitmap(true);
		for(int i = 0; i < test; i++) {

			matrix.setTranslate(x, y);
			matrix.postRotate(mag);
			matrix.postScale(a, a);
			canvas.drawBitmap(bitmap, matrix, newPaint);

		}
		Debugger.stopTracking("METHOD 9: matrix (filter, alpha (no color))");

		Debugger.startTracking();
		int alpha = 200;
		int alphaColor = Color.argb(alpha, 255, 0, 0);
		colorPaint.setFilterBitmap(true);
		for(int i = 0; i < test; i++) {

			matrix.setTranslate(x, y);
			matrix.postRotate(mag);
			matrix.postScale(a, a);
			colorPaint.setColorFilter(new PorterDuffColorFilter(alphaColor, PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, matrix, colorPaint);

		}
		Debugger.stopTracking("METHOD 10: matrix (filter, color and alpha)");

		// A half-size source drawn without scaling, to compare with scaling the 100x100 one.
		Bitmap small = Bitmap.createBitmap(w / 2, w / 2, Bitmap.Config.ARGB_8888);
		Debugger.startTracking();
		colorPaint.setFilterBitmap(true);
		for(int i = 0; i < test; i++) {

			matrix.setTranslate(x, y);
			matrix.postRotate(mag);
			colorPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(small, matrix, colorPaint);

		}
		Debugger.stopTracking("METHOD 11: matrix (filter, color) - small head");

		BitmapDrawable d = new BitmapDrawable(Main.res, bitmap);
		// The bounds centre the drawable on the canvas origin, since it is drawn with no matrix.
		d.setBounds(-w / 2, -w / 2, w / 2, w / 2);

		PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;

		Debugger.startTracking();
		for(int i = 0; i < test; i++) {

			d.setColorFilter(color, mode);
			d.draw(canvas);

		}
		Debugger.stopTracking("METHOD 12: drawable, no matrix, with color");

		int[] colors = new int[w * w];

		Debugger.startTracking();
		for(int i = 0; i < test; i++) {

			// Draws the zero-filled pixel array straight at (x, y) with stride w, timing an upload
			// with no transform.
			canvas.drawBitmap(colors, 0, w, x, y, w, w, true, filterPaint);

		}
		Debugger.stopTracking("METHOD 13: int[], no color, only translate");

    }

}
