/*
 * Resizable pixel brush whose kernel sets every cell of a size-by-size mask, indexed x + y * size,
 * that lies strictly inside a circle. The circle is centered at size / 2. Settings are kept under
 * their own key.
 */
package com.drabelio.sketch.brushes.pixel;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;

import custom.utils.UsefulMethods;

public class PixelCircleFull extends CustomPixel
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
					// The center is a float but the radius is an int, so for size 3 the center is
					// 1.5 and the radius 1. Only (1,1), (2,1), (1,2) and (2,2) are set.
					if (dist < size / 2)
						kernel[x + y * size] = true;
				}
		}
		return kernel;
	}

	@Override
	public Brush copy() {
		Brush brush = new PixelCircleFull();
		brush.load(Main.prefs);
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
