/*
 * Holds the current brush settings in static fields shared by the whole app and turns them into
 * one PaintTracer. init must run first: it reads every setting from the default SharedPreferences,
 * then calls create, and create needs the stored prefs object. After that, callers change fields
 * and call create again; create rebuilds the paint from the fields and writes most of them back to
 * preferences. createString serializes the same fields into a colon-separated string whose length
 * depends on style and special.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.preference.PreferenceManager;

public class PaintManager {

	public static final int CAP_BUTT = 0, CAP_ROUND = 1, CAP_SQUARE = 2;
	public static final String PREF_CAP = "PREF_CAP";
	public static int cap;
	public static final int JOIN_BEVEL = 0, JOIN_MITER = 1, JOIN_ROUND = 2;
	public static final String PREF_JOIN = "PREF_JOIN";
	public static int join;
	public static final int STYLE_FILL = 0, STYLE_FILL_AND_STROKE = 1, STYLE_STROKE = 2;
	public static final String PREF_STYLE = "PREF_STYLE";
	public static int style;
	/**
	 * color is a packed ARGB int; alpha is 0–255 and is applied after the color, so it overrides
	 * the color's own alpha byte.
	 */
	public static int color, alpha;
	public static float flow = 255;
	public static final String PREF_WIDTH = "PREF_WIDTH";
	/**
	 * Stored unscaled; create divides it by Camera.fullZoom before it reaches the paint.
	 */
	public static float width;
	
	// special
	public static final int SPECIAL_NONE = 0, SPECIAL_BLUR = 1, SPECIAL_EMBOSS = 2, SPECIAL_SHADOW = 3;
	public static final String PREF_SPECIAL = "PREF_SPECIAL";
	public static int special;

	// blur
	public static final int BLUR_NORMAL = 0, BLUR_INNER = 1, BLUR_OUTER = 2, BLUR_SOLID = 3;
	public static final String PREF_BLUR_TYPE = "PREF_BLUR_TYPE", PREF_BLUR_RADIUS = "PREF_BLUR_RADIUS";
	public static int blurType;
	public static float blurRadius = 5.0f;

	// emboss
	public static final String PREF_EMBOSS_X = "PREF_EMBOSS_X", PREF_EMBOSS_Y = "PREF_EMBOSS_Y",
			PREF_EMBOSS_Z = "PREF_EMBOSS_Z", PREF_EMBOSS_AMBIENT = "PREF_EMBOSS_AMBIENT",
			PREF_EMBOSS_SPECULAR = "PREF_EMBOSS_SPECULAR", PREF_EMBOSS_BLUR = "PREF_EMBOSS_BLUR";
	/**
	 * x, y, z light-direction components handed to setEmbossMask. init replaces these starting
	 * values with 0.2, 0.2, 0.5 unless stored values exist.
	 */
	public static float embossDirection[] = { 0.5f, 0.5f, 0.5f };
	public static float embossAmbient;
	public static float embossSpecular;
	public static float embossBlurRadius = 5.0f;

	// shadow
	public static final String PREF_SHADOW_BLUR = "PREF_SHADOW_BLUR", PREF_SHADOW_DX = "PREF_SHADOW_DX",
			PREF_SHADOW_DY = "PREF_SHADOW_DY", PREF_SHADOW_TYPE = "PREF_SHADOW_TYPE";
	public static float shadowRadius = 5.0f;
	public static float shadowDX;
	public static float shadowDY;
	public static final int SHADOW_OUTER = 0, SHADOW_INNER = 1;
	public static int shadowType;
	/**
	 * Opaque black. init resets it to this every time; it is never loaded from or written to
	 * preferences.
	 */
	public static int shadowColor = 0xff000000;

	// generic
	public static final String PREF_SCALE = "PREF_SCALE";
	/**
	 * create replaces this object rather than changing it, so code holding an older reference
	 * keeps the settings it had before.
	 */
	public static PaintTracer paint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
	public static boolean cut, scale;

	/**
	 * Set only by init; until then create would fail dereferencing it.
	 */
	private static SharedPreferences prefs;

	public static void init(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		color = prefs.getInt("PREF_COLOR", 0xffff0000); // red
		// Stored as a fraction and scaled to 0–255. The default 0.5 gives 127.5, which the cast
		// truncates to 127.
		alpha = (int) (prefs.getFloat("PREF_ALPHA", 0.5f) * 255);
		width = prefs.getFloat(PREF_WIDTH, 40.0f);
		cap = prefs.getInt(PREF_CAP, CAP_ROUND);
		join = prefs.getInt(PREF_JOIN, JOIN_BEVEL);
		style = prefs.getInt(PREF_STYLE, STYLE_FILL);
		special = prefs.getInt(PREF_SPECIAL, SPECIAL_NONE);
		blurType = prefs.getInt(PREF_BLUR_TYPE, BLUR_NORMAL);
		blurRadius = prefs.getFloat(PREF_BLUR_RADIUS, 5.0f);
		embossDirection[0] = prefs.getFloat(PREF_EMBOSS_X, 0.2f);
		embossDirection[1] = prefs.getFloat(PREF_EMBOSS_Y, 0.2f);
		embossDirection[2] = prefs.getFloat(PREF_EMBOSS_Z, 0.5f);
		embossAmbient = prefs.getFloat(PREF_EMBOSS_AMBIENT, 0.4f);
		embossSpecular = prefs.getFloat(PREF_EMBOSS_SPECULAR, 3.0f);
		embossBlurRadius = prefs.getFloat(PREF_EMBOSS_BLUR, 5.0f);
		shadowRadius = prefs.getFloat(PREF_SHADOW_BLUR, 5.0f);
		shadowDX = prefs.getFloat(PREF_SHADOW_DX, 25.0f);
		shadowDY = prefs.getFloat(PREF_SHADOW_DY, 25.0f);
		shadowColor = 0xff000000;
		shadowType = prefs.getInt(PREF_SHADOW_TYPE, SHADOW_OUTER);
		scale = prefs.getBoolean(PREF_SCALE, true);
		// On a first run this writes all the defaults above into preferences.
		create();
	}

	/**
	 * Rebuilds the paint from the static fields, then writes them to preferences. PREF_COLOR and
	 * PREF_ALPHA are only read in init and are not written here.
	 */
	public static void create() {
		paint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		paint.setDither(true);
		paint.setColor(color);
		paint.setAlpha(alpha);
		// Example: width 40 with fullZoom 2 gives a stroke width of 20.
		paint.setStrokeWidth(width / Camera.fullZoom);

		// A value outside the known constants matches no case here or in the join and style
		// switches. The new paint then keeps Android's defaults: BUTT cap, MITER join, FILL style.
		switch (cap) {
		case CAP_BUTT:
			paint.setStrokeCap(Cap.BUTT);
			break;
		case CAP_ROUND:
			paint.setStrokeCap(Cap.ROUND);
			break;
		case CAP_SQUARE:
			paint.setStrokeCap(Cap.SQUARE);
			break;
		}

		switch (join) {
		case JOIN_BEVEL:
			paint.setStrokeJoin(Join.BEVEL);
			break;
		case JOIN_MITER:
			paint.setStrokeJoin(Join.MITER);
			break;
		case JOIN_ROUND:
			paint.setStrokeJoin(Join.ROUND);
			break;
		}

		switch (style) {
		case STYLE_FILL:
			paint.setStyle(Style.FILL);
			break;
		case STYLE_FILL_AND_STROKE:
			paint.setStyle(Style.FILL_AND_STROKE);
			break;
		case STYLE_STROKE:
			paint.setStyle(Style.STROKE);
			break;
		}

		// SPECIAL_NONE matches no case, so the fresh paint has no mask or shadow.
		switch (special) {
		case PaintManager.SPECIAL_BLUR:
			// Each case passes on the same constant it matched, so only blurType values 0–3 set a
			// mask.
			switch (blurType) {
			case PaintManager.BLUR_INNER:
				paint.setBlurMask(blurRadius, BLUR_INNER);
				break;
			case PaintManager.BLUR_NORMAL:
				paint.setBlurMask(blurRadius, BLUR_NORMAL);
				break;
			case PaintManager.BLUR_OUTER:
				paint.setBlurMask(blurRadius, BLUR_OUTER);
				break;
			case PaintManager.BLUR_SOLID:
				paint.setBlurMask(blurRadius, BLUR_SOLID);
				break;
			}
			break;
		case PaintManager.SPECIAL_EMBOSS:
			paint.setEmbossMask(embossDirection, embossAmbient, embossSpecular, embossBlurRadius);
			break;
		case PaintManager.SPECIAL_SHADOW:
			paint.setupShadowLayer(shadowType, shadowRadius, shadowDX, shadowDY, shadowColor);
			break;
		}

		// write it all to shared preferences
		Editor editor = prefs.edit();
		editor.putFloat(PREF_WIDTH, width);
		editor.putInt(PREF_CAP, cap);
		editor.putInt(PREF_JOIN, join);
		editor.putInt(PREF_STYLE, style);
		editor.putInt(PREF_SPECIAL, special);
		editor.putInt(PREF_BLUR_TYPE, blurType);
		editor.putFloat(PREF_BLUR_RADIUS, blurRadius);
		editor.putFloat(PREF_EMBOSS_X, embossDirection[0]);
		editor.putFloat(PREF_EMBOSS_Y, embossDirection[1]);
		editor.putFloat(PREF_EMBOSS_Z, embossDirection[2]);
		editor.putFloat(PREF_EMBOSS_AMBIENT, embossAmbient);
		editor.putFloat(PREF_EMBOSS_SPECULAR, embossSpecular);
		editor.putFloat(PREF_EMBOSS_BLUR, embossBlurRadius);
		editor.putFloat(PREF_SHADOW_BLUR, shadowRadius);
		editor.putFloat(PREF_SHADOW_DX, shadowDX);
		editor.putFloat(PREF_SHADOW_DY, shadowDY);
		editor.putInt(PREF_SHADOW_TYPE, shadowType);
		editor.putBoolean(PREF_SCALE, scale);
		// commit writes synchronously on the calling thread; its boolean result is not checked.
		editor.commit();
	}

	/**
	 * Field order is style, then width:cap:join only for non-FILL styles, then
	 * color:alpha:special, then the extras for the chosen special. Example: FILL, red 0xffff0000,
	 * alpha 127, no special gives "0:-65536:127:0". STROKE with width 40, cap 1 and join 0 gives
	 * "2:40.0:1:0:-65536:127:0". A reader must parse style and special first to know how many
	 * fields follow.
	 */
	public static String createString() {
		StringBuilder builder = new StringBuilder();

		builder.append(style);
		if (style != STYLE_FILL) {
			builder.append(":");
			builder.append(width);
			builder.append(":");
			builder.append(cap);
			builder.append(":");
			builder.append(join);
		}
		builder.append(":");
		builder.append(color);
		builder.append(":");
		builder.append(alpha);

		// special requests
		builder.append(":");
		builder.append(special);
		// Blur adds 2 fields, emboss 6 and shadow 5; any other special value adds none.
		if (special != SPECIAL_NONE) {
			switch (special) {
			case SPECIAL_BLUR:
				builder.append(":");
				builder.append(blurType);
				builder.append(":");
				builder.append(blurRadius);
				break;
			case SPECIAL_EMBOSS:
				builder.append(":");
				builder.append(embossDirection[0]);
				builder.append(":");
				builder.append(embossDirection[1]);
				builder.append(":");
				builder.append(embossDirection[2]);
				builder.append(":");
				builder.append(embossAmbient);
				builder.append(":");
				builder.append(embossSpecular);
				builder.append(":");
				builder.append(embossBlurRadius);
				break;
			case SPECIAL_SHADOW:
				builder.append(":");
				builder.append(shadowType);
				builder.append(":");
				builder.append(shadowRadius);
				builder.append(":");
				builder.append(shadowDX);
				builder.append(":");
				builder.append(shadowDY);
				builder.append(":");
				// Appended as a signed int, so opaque black prints as -16777216.
				builder.append(shadowColor);
				break;
			}
		}

		return builder.toString();
	}

}
