/*
 * Keeps one process-wide current palette, created empty on first use, and forwards adding,
 * snapping and clearing to it. setSwatch replaces it, and after setSwatch(null) the next call
 * creates a fresh one.
 */
package com.dalvetec.infinitestudio.color;

public class SwatchManager
{
	private static Swatch swatch;

	public static Swatch getCurrentSwatch()
	{
		if (swatch == null) swatch = new Swatch();
		return swatch;
	}
	
	public static void addColor(int color)
	{
		getCurrentSwatch().add(color);
	}

	public static void setSwatch(Swatch swatch)
	{
		SwatchManager.swatch = swatch;
	}
	
	public static int snap(int color)
	{
		return getCurrentSwatch().snap(color);
	}
	
	public static void clear()
	{
		getCurrentSwatch().clear();
	}

}
