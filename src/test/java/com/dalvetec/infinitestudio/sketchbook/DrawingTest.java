package com.dalvetec.infinitestudio.sketchbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dalvetec.infinitestudio.MainView;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.SoftEraser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Strokes erased and mirrored on MainView with touches, as on the drawing screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest extends SketchbookScreen {

	/** Whether the stroke colour shows within 3 pixels of (x, y). */
	private static boolean red(Bitmap b, float x, float y) {
		for (int i = -3; i <= 3; i++) {
			for (int j = -3; j <= 3; j++) {
				int c = b.getPixel((int) x + i, (int) y + j);
				if (Color.red(c) > 180 && Color.green(c) < 100 && Color.blue(c) < 100) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void eraserClearsToTransparentAndIsUndone() {
		float y = h / 2f;
		stroke(w * 0.2f, y, w * 0.8f, y);
		// the eraser button: a soft eraser wrapping the current brush
		view.changeMode(MainView.MODE_ERASE);
		BrushManager.setPreviousBrush(BrushManager.brush);
		BrushManager.brush = new SoftEraser(BrushManager.getBrush(BrushManager.type));
		Symmetry.init();
		stroke(w * 0.5f, y - 60, w * 0.5f, y + 60);
		Bitmap b = render();
		assertFalse(red(b, w * 0.5f, y));
		assertTrue(red(b, w * 0.3f, y));
		// erased to transparent, not painted over
		Point p = new Point(w * 0.5f, y);
		Camera.applyMatrixToTouch(p);
		assertEquals(0, Color.alpha(BitmapManager.getCurrentLayerBitmap().getPixel((int) p.x, (int) p.y)));
		ActionManager.undo();
		assertTrue(red(render(), w * 0.5f, y));
	}

	@Test
	public void eachSymmetryTypeMirrorsTheStroke() {
		float cx = w / 2f, cy = h / 2f;
		// type; a short stroke from (x1,y1) to (x2,y2) and the mirrored point, relative to the centre
		float[][] cases = {
				{Symmetry.Y, -70, -10, -70, 10, 70, 0},
				{Symmetry.ANGULAR, 60, -20, 70, -20, -20, 65},
				{Symmetry.RADIAL, 70, -10, 70, 10, -70, 0},
				{Symmetry.KALEIDOSCOPIC, 70, -10, 70, 10, -35, 60.6f},
		};
		for (float[] c : cases) {
			// as the symmetry panel sets a type
			Symmetry.type = (int) c[0];
			Symmetry.init();
			Symmetry.center();
			if (Symmetry.type == Symmetry.ANGULAR) {
				// the first drag lays the mirror line, here the diagonal through the centre
				Symmetry.drawAngle = true;
				stroke(cx - 100, cy - 100, cx + 100, cy + 100);
			}
			stroke(cx + c[1], cy + c[2], cx + c[3], cy + c[4]);
			Bitmap b = render();
			assertTrue("type " + c[0], red(b, cx + (c[1] + c[3]) / 2, cy + (c[2] + c[4]) / 2));
			assertTrue("type " + c[0], red(b, cx + c[5], cy + c[6]));
			BitmapManager.getCurrentLayerBitmap().eraseColor(Color.TRANSPARENT);
		}
	}
}
