/*
 * Converts between packed Android colours and HSL arrays with every component in 0..1, using the
 * usual max/min formulas; fromRGB writes into the caller's array and ignores alpha. Example: pure
 * red gives max 1 and min 0, so l 0.5, s 1 and h 0; toRGB of that gives opaque red again.
 */
package com.dalvetec.infinitestudio.color;

import android.graphics.Color;

/**
 * HSL with hue, saturation and lightness each in 0..1.
 */
public class HSLColor {

	public static void fromRGB(int color, float[] hsl) {
		float r = Color.red(color) / 255f, g = Color.green(color) / 255f, b = Color.blue(color) / 255f;
		float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
		float l = (max + min) / 2f, h = 0, s = 0;
		float d = max - min;
		// Greys, where max equals min, keep hue and saturation at 0.
		if (d != 0) {
			s = l > 0.5f ? d / (2f - max - min) : d / (max + min);
			if (max == r) {
				h = (g - b) / d + (g < b ? 6 : 0);
			} else if (max == g) {
				h = (b - r) / d + 2;
			} else {
				h = (r - g) / d + 4;
			}
			h /= 6f;
		}
		hsl[0] = h;
		hsl[1] = s;
		hsl[2] = l;
	}

	/**
	 * Opaque colour for hsl.
	 */
	public static int toRGB(float[] hsl) {
		float h = hsl[0], s = hsl[1], l = hsl[2];
		float q = l < 0.5f ? l * (1 + s) : l + s - l * s;
		float p = 2 * l - q;
		return Color.rgb(Math.round(hue(p, q, h + 1 / 3f) * 255), Math.round(hue(p, q, h) * 255),
				Math.round(hue(p, q, h - 1 / 3f) * 255));
	}

	private static float hue(float p, float q, float t) {
		if (t < 0) t += 1;
		if (t > 1) t -= 1;
		if (t < 1 / 6f) return p + (q - p) * 6 * t;
		if (t < 1 / 2f) return q;
		if (t < 2 / 3f) return p + (q - p) * (2 / 3f - t) * 6;
		return p;
	}
}
