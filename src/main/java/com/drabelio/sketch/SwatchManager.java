/*
 * Holds one shared Swatch in a static field, created on first use, and forwards add, snap and
 * clear to it. setSwatch replaces the shared swatch; passing null makes the next call start an
 * empty one.
 */
package com.drabelio.sketch;

public class SwatchManager {

	private static Swatch swatch;

	public static Swatch getCurrentSwatch() {
		if (swatch == null)
			swatch = new Swatch();
		return swatch;
	}

	public static void addColor(int color) {
		getCurrentSwatch().add(color);
	}

	public static void setSwatch(Swatch swatch) {
		SwatchManager.swatch = swatch;
	}

	public static void createSwatchFromProject() {
	}

	public static void replaceAllColors(int prevColor, int nextColor) {
	}

	public static int snap(int color) {
		return getCurrentSwatch().snap(color);
	}
	
	public static void clear(){
		getCurrentSwatch().clear();
	}

}
