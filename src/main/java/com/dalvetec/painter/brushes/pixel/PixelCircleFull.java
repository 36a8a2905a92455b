/*
 * Builds a solid round pixel stamp: each cell whose distance from the center is below half the
 * pixel size is set, and the rest stay false. Size and settings are kept by CustomPixel under the
 * PIXEL_CIRCLE_FILL key.
 */
package com.dalvetec.painter.brushes.pixel;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.utils.UsefulMethods;
import com.dalvetec.painterfull.PainterMain;

public class PixelCircleFull extends CustomPixel {
	
	@Override
	public boolean[] getKernel(int pixelSize) {
		boolean[] kernel = new boolean[pixelSize * pixelSize];
		// Size 1 is set outright; through the loop, the integer cutoff 1 / 2 would be 0.
		if (pixelSize == 1) {
			kernel[0] = true;
		} else {
			float centerX = pixelSize / 2f;
			float centerY = pixelSize / 2f;
			for (int y = 0; y < pixelSize; y++) {
				for (int x = 0; x < pixelSize; x++) {
					float dist = UsefulMethods.dist(centerX, centerY, x, y);
					if (dist < pixelSize / 2) {
						kernel[(y * pixelSize) + x] = true;
					}
				}
			}
		}
		return kernel;
	}

	@Override
	public Brush copy() {
		Brush brush = new PixelCircleFull();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "PIXEL_CIRCLE_FILL";
		super.save(prefs);
	}
	
	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "PIXEL_CIRCLE_FILL";
		super.load(prefs);
	}
	

}
