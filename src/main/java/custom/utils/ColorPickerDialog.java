/*
 * Defines string constants used as preference keys for colour picker state: one group for a
 * general colour with alpha, and one for a layer colour, each holding hue, saturation and
 * brightness entries.
 */
package custom.utils;

public class ColorPickerDialog {
	//Color picker constants
	public static final String PREF_COLOR = "PREF_COLOR";
	public static final String PREF_HUE = "PREF_HUE";
	public static final String PREF_SATURATION = "PREF_SATURATION";
	public static final String PREF_BRIGHT = "PREF_BRIGHT";
	public static final String PREF_ALPHA = "PREF_ALPHA";

	/**
	 * Layer keys follow the general keys above but have no alpha entry.
	 */
	public static final String PREF_LAYER_COLOR = "PREF_LAYER_COLOR";
	public static final String PREF_LAYER_HUE = "PREF_LAYER_HUE";
	public static final String PREF_LAYER_SATURATION = "PREF_LAYER_SATURATION";
	public static final String PREF_LAYER_BRIGHT = "PREF_LAYER_BRIGHT";
}
