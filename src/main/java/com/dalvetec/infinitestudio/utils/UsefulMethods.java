package com.dalvetec.infinitestudio.utils;

public class UsefulMethods {

	public static float dist(float x1, float y1, float x2, float y2) {
		return (float) Math.hypot(x2 - x1, y2 - y1);
	}

	/**
	 * Random value from min (included) to max (excluded); min may be the larger one.
	 */
	public static float rand(float min, float max) {
		return min + (float) Math.random() * (max - min);
	}

	public static int rand(int min, int max) {
		// Truncation keeps the result below max when min < max.
		return min + (int) (Math.random() * (max - min));
	}

	/**
	 * Scales value by actual/base, e.g. a height kept in proportion when the width base becomes
	 * actual.
	 */
	public static int getAdjustedValue(int base, int actual, int value) {
		// Multiplying in long keeps value * actual from overflowing int; e.g. base 100, actual
		// 250, value 40 gives 100.
		return (int) ((long) value * actual / base);
	}
}
