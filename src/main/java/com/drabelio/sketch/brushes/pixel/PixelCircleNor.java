/*
 * Resizable pixel brush whose kernel sets cells inside a circle in a size-by-size mask, indexed x
 * + y * size, where exactly one coordinate is odd. This gives a checkerboard within the circle.
 * Settings are kept under their own key.
 */
package com.drabelio.sketch.brushes.pixel;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;

import custom.utils.UsefulMethods;

public class PixelCircleNor extends CustomPixel
{

	@Override
	public boolean [] getKernel(int size)
	{

		boolean [] kernel = new boolean[size*size];

		// For size 1 the integer radius is 0, so without this case the mask would be empty.
		if(size==1)
			kernel[0] = true;
		else {
			float centerX = (float)size/2;
			float centerY = (float)size/2;

			for(int y=0;y<size;y++)
				for(int x=0;x<size;x++) {
					double dist = UsefulMethods.dist(centerX, centerY, x, y);
					// In Java ^ binds tighter than &&, so this reads dist < r && (oddY ^ oddX).
					// For size 4 it sets (1,2), (2,1), (2,3) and (3,2).
					kernel[x + y * size] = dist < size / 2 && ((y % 2) != 0) ^ ((x % 2) != 0);
				}
		}
		return kernel;
	}

	@Override
	public Brush copy() {
		Brush brush = new PixelCircleNor();
		brush.load(Main.prefs);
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
