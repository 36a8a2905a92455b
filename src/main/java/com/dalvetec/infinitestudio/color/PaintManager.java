/*
 * Keeps the current brush settings in mutable static fields, loads most of them from the default
 * shared preferences, and builds PaintTracer objects from them. init reads the stored values into
 * the fields and then calls create, which maps the integer cap, join, style and special codes onto
 * a new shared paint. getDemoPaint builds a separate preview paint from the same fields, with
 * width, blur and shadow values clamped small. createString encodes the fields as a
 * colon-separated string whose length depends on style and special. Color and alpha are not read
 * from preferences, so they keep whatever callers assigned, and create must be rerun after any
 * field changes for paint to reflect them.
 */
package com.dalvetec.infinitestudio.color;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.preference.PreferenceManager;

public class PaintManager {

	/**
	 * Shared brush; create assigns a new object here rather than changing the old one, so code
	 * holding an earlier reference keeps the earlier settings.
	 */
	public static PaintTracer paint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
	public static float width;
	public static int alpha;
	public static boolean scale;
	public static float flow = 255;
	public static int style;
	/**
	 * Paint.Cap declares BUTT, ROUND, SQUARE in that order, so this starts as 1, which is the
	 * round case in create's switch; init overwrites it.
	 */
	public static int cap = Paint.Cap.ROUND.ordinal();
	public static int join = 1;
	public static int blurType;
	public static float blurRadius = 5;
	/**
	 * Effect code read by create: 0 none, 1 blur, 2 emboss, 3 shadow, 4 clear transfer mode.
	 */
	public static int special;
	public static boolean cut;

	// emboss
	public static float[] embossDirection = { .5f, .5f, .5f };
	public static float embossAmbient, embossSpecular;
	public static float embossBlurRadius = 5;

	// shadow
	public static int shadowType;
	public static float shadowRadius = 5;
	public static float shadowDX, shadowDY;
	public static int shadowColor = 0xFF000000;

	public static int color;

	private static SharedPreferences prefs;

	// constants
	public static final int STYLE_FILL = 0; // ordinal of style
	public static final int STYLE_FILL_AND_STROKE = 1; // ordinal of style
	public static final int STYLE_STROKE = 2; // ordinal of style
	public static final int CAP_BUTT = 0; // ordinal of cap
	public static final int CAP_ROUND = 1; // ordinal of cap
	public static final int CAP_SQUARE = 2; // ordinal of cap
	public static final int JOIN_BEVEL = 0; // ordinal of join
	public static final int JOIN_MITER = 1; // ordinal of join
	public static final int JOIN_ROUND = 2; // ordinal of join
	public static final int BLUR_NORMAL = 0; // ordinal of blur
	public static final int BLUR_INNER = 1; // ordinal of blur
	public static final int BLUR_OUTER = 2; // ordinal of blur
	public static final int BLUR_SOLID = 3; // ordinal of blur
	public static final int SHADOW_OUTER = 0; // ordinal of shadow type
	public static final int SPECIAL_NONE = 0; // ordinal of special
	public static final int SPECIAL_BLUR = 1; // ordinal of special
	public static final int SPECIAL_EMBOSS = 2; // ordinal of special
	public static final int SPECIAL_SHADOW = 3; // ordinal of special
	public static final int SPECIAL_ = 0; // ordinal of special
	public static final int SPECIAL_CLIP = 4; // ordinal of special

	// preference tags
	public static final String PREF_WIDTH = "PREF_WIDTH";
	public static final String PREF_CAP = "PREF_CAP";
	public static final String PREF_JOIN = "PREF_JOIN";
	public static final String PREF_STYLE = "PREF_STYLE";
	public static final String PREF_SPECIAL = "PREF_SPECIAL";
	public static final String PREF_BLUR_TYPE = "PREF_BLUR_TYPE";
	public static final String PREF_BLUR_RADIUS = "PREF_BLUR_RADIUS";
	public static final String PREF_EMBOSS_X = "PREF_EMBOSS_X";
	public static final String PREF_EMBOSS_Y = "PREF_EMBOSS_Y";
	public static final String PREF_EMBOSS_Z = "PREF_EMBOSS_Z";
	public static final String PREF_EMBOSS_AMBIENT = "PREF_EMBOSS_AMBIENT";
	public static final String PREF_EMBOSS_SPECULAR = "PREF_EMBOSS_SPECULAR";
	public static final String PREF_EMBOSS_BLUR = "PREF_EMBOSS_BLUR";
	public static final String PREF_SHADOW_BLUR = "PREF_SHADOW_BLUR";
	public static final String PREF_SHADOW_DX = "PREF_SHADOW_DX";
	public static final String PREF_SHADOW_DY = "PREF_SHADOW_DY";
	public static final String PREF_SHADOW_TYPE = "PREF_SHADOW_TYPE";
	public static final String PREF_SCALE = "PREF_SCALE";

	/**
	 * Must run before create can use stored values; with empty preferences the brush is width 20,
	 * round cap, round join, fill style and no effect.
	 */
	public static void init(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		width = prefs.getFloat(PREF_WIDTH, 20);
		cap = prefs.getInt(PREF_CAP, 1);
		join = prefs.getInt(PREF_JOIN, 2);
		style = prefs.getInt(PREF_STYLE, 0);
		special = prefs.getInt(PREF_SPECIAL, 0);

		blurType = prefs.getInt(PREF_BLUR_TYPE, 0);
		blurRadius = prefs.getFloat(PREF_BLUR_RADIUS, 5);
		embossDirection[0] = prefs.getFloat(PREF_EMBOSS_X, .2f);
		embossDirection[1] = prefs.getFloat(PREF_EMBOSS_Y, .2f);
		embossDirection[2] = prefs.getFloat(PREF_EMBOSS_Z, .5f);
		embossAmbient = prefs.getFloat(PREF_EMBOSS_AMBIENT, .4f);
		embossSpecular = prefs.getFloat(PREF_EMBOSS_SPECULAR, 3);
		embossBlurRadius = prefs.getFloat(PREF_EMBOSS_BLUR, 5);
		shadowRadius = prefs.getFloat(PREF_SHADOW_BLUR, 5);
		shadowDX = prefs.getFloat(PREF_SHADOW_DX, 5);
		shadowDY = prefs.getFloat(PREF_SHADOW_DY, 5);
		// Shadow color has no preference key and is reset to opaque black on every init.
		shadowColor = 0xFF000000;
		shadowType = prefs.getInt(PREF_SHADOW_TYPE, 0);

		scale = prefs.getBoolean(PREF_SCALE, true);

		PaintManager.create();
	}

	public static void create() {

		// A fresh object each call, so effects from a previous special setting cannot carry over.
		paint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		paint.clearEffects();
		paint.setDither(true);
		paint.setColor(color);
		paint.setAlpha(alpha);
		paint.setStrokeWidth(width);

		// A code outside 0..2 matches no case and leaves the paint's default cap; the join and
		// style switches below behave the same way.
		switch (cap) {
		case 0:
			// butt
			paint.setStrokeCap(Paint.Cap.BUTT);
			break;
		case 1:
			// round
			paint.setStrokeCap(Paint.Cap.ROUND);
			break;
		case 2:
			// square
			paint.setStrokeCap(Paint.Cap.SQUARE);
			break;
		}

		switch (join) {
		case 0:
			// bevel
			paint.setStrokeJoin(Paint.Join.BEVEL);
			break;
		case 1:
			// miter
			paint.setStrokeJoin(Paint.Join.MITER);
			break;
		case 2:
			// round
			paint.setStrokeJoin(Paint.Join.ROUND);
			break;
		}

		switch (style) {
		case 0:
			// FILL
			paint.setStyle(Paint.Style.FILL);
			break;
		case 1:
			// FILL_AND_STROKE
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			break;
		case 2:
			// STROKE
			paint.setStyle(Paint.Style.STROKE);
			break;
		}

		switch (special) {
		case 0:
			// none
			break;
		case 1:
			// blur
			switch (blurType) {
			case 0:
				// Each blurType case passes the BLUR_ constant of the same value, so type 2 gives
				// BLUR_OUTER; a type outside 0..3 sets no mask.
				paint.setBlurMask(blurRadius, BLUR_NORMAL);
				break;
			case 1:
				paint.setBlurMask(blurRadius, BLUR_INNER);
				break;
			case 2:
				paint.setBlurMask(blurRadius, BLUR_OUTER);
				break;
			case 3:
				paint.setBlurMask(blurRadius, BLUR_SOLID);
				break;
			}
			break;
		case 2:
			// emboss
			paint.setEmbossMask(embossDirection, embossAmbient, embossSpecular,
					embossBlurRadius);
			break;
		case 3:
			// shadow
			paint.setupShadowLayer(shadowType, shadowRadius, shadowDX, shadowDY, shadowColor);
			break;
		case 4:
			// erase
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			break;
		}

	}

	/**
	 * Example: style 0, color 0xFF000000, alpha 255, special 0 gives "0:-16777216:255:0"; a stroke
	 * style adds width, cap and join after the style, as in "2:20.0:1:2:...".
	 */
	public static String createString() {
		StringBuilder s = new StringBuilder();

		s.append(style);

		if (style != STYLE_FILL) {
			s.append(":");
			s.append(width);
			s.append(":");
			s.append(cap);
			s.append(":");
			s.append(join);
		}

		s.append(":");
		s.append(color);
		s.append(":");
		s.append(alpha);

		s.append(":");
		s.append(special);
		// Special 4 has no case, so it encodes exactly like none, with no extra fields.
		if (special != SPECIAL_NONE) {
			switch (special) {
			case SPECIAL_BLUR:
				s.append(":");
				s.append(blurType);
				s.append(":");
				s.append(blurRadius);
				break;
			case SPECIAL_EMBOSS:
				s.append(":");
				s.append(embossDirection[0]);
				s.append(":");
				s.append(embossDirection[1]);
				s.append(":");
				s.append(embossDirection[2]);
				s.append(":");
				s.append(embossAmbient);
				s.append(":");
				s.append(embossSpecular);
				s.append(":");
				s.append(embossBlurRadius);
				break;
			case SPECIAL_SHADOW:
				s.append(":");
				s.append(shadowType);
				s.append(":");
				s.append(shadowRadius);
				s.append(":");
				s.append(shadowDX);
				s.append(":");
				s.append(shadowDY);
				s.append(":");
				s.append(shadowColor);
				break;
			}
		}

		return s.toString();
	}

	/**
	 * Alpha is fixed at 255 so the preview is always visible, and special 4 sets no transfer mode
	 * here, so the clear effect is not shown.
	 */
	public static PaintTracer getDemoPaint() {
		PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		p.setDither(true);
		p.setColor(color);
		p.setAlpha(255);
		// Width is capped at 8, so a width of 20 previews as 8 while 3 stays 3.
		p.setStrokeWidth(width > 8 ? 8 : width);

		switch (cap) {
		case 0:
			// butt
			p.setStrokeCap(Paint.Cap.BUTT);
			break;
		case 1:
			// round
			p.setStrokeCap(Paint.Cap.ROUND);
			break;
		case 2:
			// square
			p.setStrokeCap(Paint.Cap.SQUARE);
			break;
		}

		switch (join) {
		case 0:
			// bevel
			p.setStrokeJoin(Paint.Join.BEVEL);
			break;
		case 1:
			// miter
			p.setStrokeJoin(Paint.Join.MITER);
			break;
		case 2:
			// round
			p.setStrokeJoin(Paint.Join.ROUND);
			break;
		}

		switch (style) {
		case 0:
			// FILL
			p.setStyle(Paint.Style.FILL);
			break;
		case 1:
			// FILL_AND_STROKE
			p.setStyle(Paint.Style.FILL_AND_STROKE);
			break;
		case 2:
			// STROKE
			p.setStyle(Paint.Style.STROKE);
			break;
		}

		switch (special) {
		case 0:
			// none
			break;
		case 1:
			// blur
			float blurR = blurRadius;
			if (blurR > 6)
				blurR = 6;
			switch (blurType) {
			case 0:
				p.setBlurMask(blurR, BLUR_NORMAL);
				break;
			case 1:
				p.setBlurMask(blurR, BLUR_INNER);
				break;
			case 2:
				p.setBlurMask(blurR, BLUR_OUTER);
				break;
			case 3:
				p.setBlurMask(blurR, BLUR_SOLID);
				break;
			}
			break;
		case 2:
			// emboss
			float embossR = embossBlurRadius;
			if (embossR > 6)
				embossR = 6;
			p.setEmbossMask(embossDirection, embossAmbient, embossSpecular,
					embossR);
			break;
		case 3:
			// shadow
			float dx = shadowDX;
			float dy = shadowDY;
			// Shadow offsets are clamped to the range -2 to 2, so dx 5 becomes 2 and dx -7 becomes
			// -2.
			if (dx > 2)
				dx = 2;
			if (dx < -2)
				dx = -2;
			if (dy > 2)
				dy = 2;
			if (dy < -2)
				dy = -2;
			// Shadow radius is clamped to 6, like the blur radii.
			float shadowR = shadowRadius;
			if (shadowR > 6)
				shadowR = 6;
			p.setupShadowLayer(shadowType, shadowR, dx, dy, shadowColor);
			// The preview paint applies its shadow immediately after setting it up.
			p.applyShadowLayer();
			break;
		}

		return p;
	}

	/**
	 * Maps a cap code to the Paint enum; an unknown code returns ROUND.
	 */
	public static Paint.Cap getCap(int idx) {
		switch (idx) {
		case 0:
			// butt
			return Paint.Cap.BUTT;
		case 1:
			// round
			return Paint.Cap.ROUND;
		case 2:
			// square
			return Paint.Cap.SQUARE;
		}
		return Paint.Cap.ROUND;
	}

	/**
	 * Maps a join code to the Paint enum; an unknown code returns BEVEL, unlike getCap's round
	 * fallback.
	 */
	public static Paint.Join getJoin(int idx) {
		switch (idx) {
		case 0:
			// bevel
			return Paint.Join.BEVEL;
		case 1:
			// miter
			return Paint.Join.MITER;
		case 2:
			// round
			return Paint.Join.ROUND;
		}
		return Paint.Join.BEVEL;
	}

	/**
	 * Keeps the red, green and blue channels and forces alpha to 255, so 0x80FF0000 becomes
	 * 0xFFFF0000.
	 */
	public static int getOpaqueColor(int color) {
		return Color.argb(255, Color.red(color), Color.green(color),
				Color.blue(color));
	}

}
