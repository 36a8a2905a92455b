/*
 * Builds a round stamp of scattered dots: each cell inside the circle is set with a 10 percent
 * chance, and cells outside keep Java's default of false. A fresh pattern is drawn on every
 * getKernel call. Stored under PIXEL_CIRCLE_RANDOM through CustomPixel.
 */
package com.dalvetec.painter.brushes.pixel;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.utils.UsefulMethods;
import com.dalvetec.painterfull.PainterMain;

public class PixelCircleRandom extends CustomPixel {
	
	@Override
	public boolean[] getKernel(int pixelSize) {
		boolean[] kernel = new boolean[pixelSize * pixelSize];
		// Size 1 skips the random draw and always sets its single cell.
		if (pixelSize == 1) {
			kernel[0] = true;
		} else {
			float centerX = pixelSize / 2f;
			float centerY = pixelSize / 2f;
			for (int y = 0; y < pixelSize; y++) {
				for (int x = 0; x < pixelSize; x++) {
					float dist = UsefulMethods.dist(centerX, centerY, x, y);
					if (dist < pixelSize / 2) {
						kernel[(y * pixelSize) + x] = Math.random() < 0.1f;
					}
				}
			}
		}
		return kernel;
	}

	@Override
	public Brush copy() {
		Brush brush = new PixelCircleRandom();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "PIXEL_CIRCLE_RANDOM";
		super.save(prefs);
	}
	
	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "PIXEL_CIRCLE_RANDOM";
		super.load(prefs);
	}
	

}
