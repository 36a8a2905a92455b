/*
 * Builds a round checkerboard stamp: inside the circle, a cell is set when exactly one of its row
 * and column is odd, as the exclusive-or below gives. Stored under PIXEL_CIRCLE_NOR through
 * CustomPixel.
 */
package com.dalvetec.painter.brushes.pixel;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.utils.UsefulMethods;
import com.dalvetec.painterfull.PainterMain;

public class PixelCircleNor extends CustomPixel {
	
	@Override
	public boolean[] getKernel(int pixelSize) {
		boolean[] kernel = new boolean[pixelSize * pixelSize];
		if (pixelSize == 1) {
			kernel[0] = true;
		} else {
			float centerX = pixelSize / 2f;
			float centerY = pixelSize / 2f;
			for (int y = 0; y < pixelSize; y++) {
				for (int x = 0; x < pixelSize; x++) {
					float dist = UsefulMethods.dist(centerX, centerY, x, y);
					// In a 2x2 block, cells (1,0) and (0,1) pass the parity test while (0,0) and
					// (1,1) fail it; the circle cutoff then trims the edges.
					kernel[(y * pixelSize) + x] = dist < pixelSize / 2 && ((y % 2 != 0) ^ (x % 2 != 0));
				}
			}
		}
		return kernel;
	}

	@Override
	public Brush copy() {
		Brush brush = new PixelCircleNor();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "PIXEL_CIRCLE_NOR";
		super.save(prefs);
	}
	
	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "PIXEL_CIRCLE_NOR";
		super.load(prefs);
	}
	

}
