/*
 * Builds a solid square pixel stamp with all pixelSize by pixelSize cells set, indexed row by row
 * as y * pixelSize + x. Stored under PIXEL_SQUARE_FILL through CustomPixel.
 */
package com.dalvetec.painter.brushes.pixel;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painterfull.PainterMain;

public class PixelSquareFull extends CustomPixel {
	
	@Override
	public boolean[] getKernel(int pixelSize) {
		boolean[] kernel = new boolean[pixelSize * pixelSize];
		if (pixelSize == 1) {
			// This branch gives the same result as the loop for size 1; a size of 0 yields an
			// empty array.
			kernel[0] = true;
		} else {
			for (int y = 0; y < pixelSize; y++) {
				for (int x = 0; x < pixelSize; x++) {
					kernel[(y * pixelSize) + x] = true;
				}
			}
		}
		return kernel;
	}

	@Override
	public Brush copy() {
		Brush brush = new PixelSquareFull();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "PIXEL_SQUARE_FILL";
		super.save(prefs);
	}
	
	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "PIXEL_SQUARE_FILL";
		super.load(prefs);
	}
	

}
