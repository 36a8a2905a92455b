package com.dalvetec.infinitestudio.sketchbook;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Learns the lowest and highest raw pressure a tool reports and maps raw pressure onto 0..1 over
 * that range. The range is kept in the default preferences under keyPrefix + "_PRESSURE_MIN/MAX".
 */
public class PressureCooker {

	/**
	 * The starting range until a raw value falls outside it.
	 */
	private static final float DEFAULT_MIN = 0.2f;
	private static final float DEFAULT_MAX = 0.9f;

	private SharedPreferences prefs;
	private String keyPrefix;
	private float min, max;

	public PressureCooker(Context context, String keyPrefix) {
		this.keyPrefix = keyPrefix;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		min = prefs.getFloat(keyPrefix + "_PRESSURE_MIN", DEFAULT_MIN);
		max = prefs.getFloat(keyPrefix + "_PRESSURE_MAX", DEFAULT_MAX);
	}

	/**
	 * Widens the learned range to take in the raw value (saving it when it grows), then returns
	 * where the value lies in it, e.g. 0.55 over 0.2..0.9 gives 0.5.
	 */
	public float getAdjustedPressure(float pressure) {
		if (pressure < min || pressure > max) {
			min = Math.min(min, pressure);
			max = Math.max(max, pressure);
			prefs.edit().putFloat(keyPrefix + "_PRESSURE_MIN", min)
					.putFloat(keyPrefix + "_PRESSURE_MAX", max).commit();
		}
		// After widening, pressure lies within min..max, so the result is within 0..1; e.g. 1.0
		// over 0.2..0.9 raises max to 1.0 and gives 1.
		return (pressure - min) / (max - min);
	}
}
