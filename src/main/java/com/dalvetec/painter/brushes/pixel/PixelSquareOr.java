/*
 * Builds a square stamp that is solid except for a grid of holes where both row and column are
 * even; for size 4 the holes are (0,0), (2,0), (0,2) and (2,2). Stored under PIXEL_SQUARE_OR
 * through CustomPixel.
 */
package com.dalvetec.painter.brushes.pixel;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painterfull.PainterMain;

public class PixelSquareOr extends CustomPixel {
	
	@Override
	public boolean[] getKernel(int pixelSize) {
		boolean[] kernel = new boolean[pixelSize * pixelSize];
		// Size 1 is forced on because its only cell is an even-even hole.
		if (pixelSize == 1) {
			kernel[0] = true;
		} else {
			for (int y = 0; y < pixelSize; y++) {
				for (int x = 0; x < pixelSize; x++) {
					kernel[(y * pixelSize) + x] = y % 2 != 0 || x % 2 != 0;
				}
			}
		}
		return kernel;
	}

	@Override
	public Brush copy() {
		Brush brush = new PixelSquareOr();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "PIXEL_SQUARE_OR";
		super.save(prefs);
	}
	
	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "PIXEL_SQUARE_OR";
		super.load(prefs);
	}
	

}
