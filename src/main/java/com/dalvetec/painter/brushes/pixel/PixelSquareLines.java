/*
 * Builds a square stamp of horizontal stripes: every cell in an odd row is set and every cell in
 * an even row is clear. Stored under PIXEL_SQUARE_LINES through CustomPixel.
 */
package com.dalvetec.painter.brushes.pixel;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painterfull.PainterMain;

public class PixelSquareLines extends CustomPixel {
	
	@Override
	public boolean[] getKernel(int pixelSize) {
		boolean[] kernel = new boolean[pixelSize * pixelSize];
		// Size 1 is forced on because row 0 is even and the stripe rule would leave it empty.
		if (pixelSize == 1) {
			kernel[0] = true;
		} else {
			for (int y = 0; y < pixelSize; y++) {
				for (int x = 0; x < pixelSize; x++) {
					kernel[(y * pixelSize) + x] = y % 2 != 0;
				}
			}
		}
		return kernel;
	}

	@Override
	public Brush copy() {
		Brush brush = new PixelSquareLines();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "PIXEL_SQUARE_LINES";
		super.save(prefs);
	}
	
	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "PIXEL_SQUARE_LINES";
		super.load(prefs);
	}
	

}
