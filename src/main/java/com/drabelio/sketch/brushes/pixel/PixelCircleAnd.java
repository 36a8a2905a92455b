/*
 * Resizable pixel brush whose kernel is a size-by-size mask stored row by row at x + y * size. A
 * cell is set when it lies within the circle and both of its coordinates are odd, which gives a
 * grid of spaced dots. Settings are kept under their own key.
 */
package com.drabelio.sketch.brushes.pixel;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;

import custom.utils.UsefulMethods;

public class PixelCircleAnd extends CustomPixel
{

	@Override
	public boolean [] getKernel(int size)
	{

		boolean [] kernel = new boolean[size*size];

		// The radius is size / 2 in integer division, which is 0 for size 1, so no cell would pass
		// the distance test without this case.
		if(size==1)
			kernel[0] = true;
		else {
			float centerX = (float)size/2;
			float centerY = (float)size/2;

			for(int y=0;y<size;y++)
				for(int x=0;x<size;x++) {
					double dist = UsefulMethods.dist(centerX, centerY, x, y);
					// For size 4 the center is (2,2) and the radius is 2, so only (1,1), (1,3),
					// (3,1) and (3,3) are set.
					kernel[x + y * size] = dist < size / 2 && ((y % 2) != 0) && ((x % 2) != 0);
				}
		}
		return kernel;
	}

	@Override
	public Brush copy() {
		Brush brush = new PixelCircleAnd();
		brush.load(Main.prefs);
		return brush;
	}

	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "PIXEL_CIRCLE_AND";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "PIXEL_CIRCLE_AND";
		super.load(prefs);
	}

}
