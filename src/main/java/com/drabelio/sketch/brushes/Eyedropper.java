/*
 * Samples a colour from the screen for the eyedropper tool. onDown and onMove store the touch
 * point and sample the composited pixel under it through getColor, and draw paints a ring in that
 * colour at the point. onUp makes the sample the paint colour, rebuilds paint, brushes and
 * symmetry, signals the UI handler and moves the ring off screen. init must run first to size the
 * ring and style its paints.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.Camera;
import com.drabelio.sketch.FrameManager;
import com.drabelio.sketch.MainView;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.ReferenceImage;

import custom.utils.Point;

/**
 * Used to store, draw, and otherwise handle user interactions for the eyedropper tool.
 *
 */
public class Eyedropper {

	public static int color = -1;

	private static int x = 0;
	private static int y = 0;

	private static int w = 100;

	public static void init() {
		// The ring scale is the larger camera side capped at 460, so the outer radius w/4 is at
		// most 115 and the inner radius w/8 at most 57.
		w = Math.max(Camera.w, Camera.h);
		if (w > 460) {
			w = 460;
		}

		newFullPaint.setColor(color);
		newFullPaint.setAlpha(255);
		newFullPaint.setStyle(Paint.Style.FILL);

		stroke.setColor(Color.LTGRAY);
		stroke.setDither(true);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeJoin(Paint.Join.ROUND);
		stroke.setStrokeCap(Paint.Cap.ROUND);
		stroke.setStrokeWidth(3);
		stroke.setShadowLayer(2, 1, 1, 0xFF444444);

		x = Camera.screen_w / 2;
		y = Camera.screen_h / 2;
	}

	private static Paint newFullPaint = new Paint(
			Paint.ANTI_ALIAS_FLAG);
	private static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);

	public static void draw(Canvas canvas) {
		Point xy = new Point(x, y);

		int x = (int) xy.x;
		int y = (int) xy.y;

		newFullPaint.setColor(color);
		Path p = new Path();
		p.addCircle(x, y, w / 4, Path.Direction.CW);
		// The opposite winding makes the inner circle a hole under the default fill rule, so only
		// the band between w/8 and w/4 is filled.
		p.addCircle(x, y, w / 8, Path.Direction.CCW);
		canvas.drawPath(p, newFullPaint);

		canvas.drawPath(p, stroke);
		canvas.drawPath(p, stroke);
	}

	public static void onDown(int x, int y) {
		Eyedropper.x = x;
		Eyedropper.y = y;
		color = Eyedropper.getColor(x, y, MainView.board, MainView.bottom);
	}

	public static void onMove(int x, int y) {
		Eyedropper.x = x;
		Eyedropper.y = y;
		color = Eyedropper.getColor(x, y, MainView.board, MainView.bottom);
	}

	public static void onUp() {
		PaintManager.color = color;
        PaintManager.create();
        BrushManager.create();
        Symmetry.init();

        Main.handler.sendEmptyMessage(85);

		// At (-w, -w) the whole ring, radius w/4, lies off the top-left of the screen.
		x = -w;
		y = -w;
	}

	/**
	 * Renders only the screen pixel (tx, ty) into a 1x1 bitmap: bottom, then board, then each
	 * reference image, each covering the last. The result is returned fully opaque.
	 */
	public static int getColor(int tx, int ty, Bitmap board, Bitmap bottom) {

		Matrix m = Camera.getMatrix();
		// The shift maps screen point (tx, ty) to the sample's pixel (0,0).
		m.postTranslate(-tx, -ty);

		if (MainView.sample == null) {
			MainView.sample = Bitmap.createBitmap(1, 1,
                    Bitmap.Config.ARGB_8888);
			MainView.sampleCanvas = new Canvas(MainView.sample);
		} else {
			// Clearing to transparent keeps the previous sample from showing where no layer covers
			// the pixel.
			MainView.sample.eraseColor(0);
		}

		if (bottom != null) {
			MainView.sampleCanvas.drawBitmap(bottom, m, null);
		}
		MainView.sampleCanvas.drawBitmap(board, m, null);

		MainView.sampleCanvas.save();
		MainView.sampleCanvas.translate(-tx, -ty);
		for (ReferenceImage ii : FrameManager.images) {
			ii.draw(MainView.sampleCanvas);
		}
		MainView.sampleCanvas.restore();

		int[] pixels = new int[1];
		MainView.sample.getPixels(pixels, 0, 1, 0, 0, 1, 1);

		int merged = pixels[0];
		int a = Color.alpha(merged);
		// Where no layer covers the pixel the result is white; e.g. a transparent pixel returns
		// 0xFFFFFFFF.
		if (a == 0) {
			merged = Color.WHITE;
		}
		
		int r = Color.red(merged);
		int g = Color.green(merged);
		int b = Color.blue(merged);
		int mergedNoAlpha = Color.argb(255, r, g, b);

		return mergedNoAlpha;
	}

	public static void cancel() {
		x = -w;
		y = -w;
	}

}
