/*
 * Holds the app-wide drawing-tool state in static fields and builds the active brush from a
 * numeric type id. init has to run first: it stores the default shared preferences, reads them
 * into this class and into the cursor, symmetry, pressure and blend statics, then calls create.
 * create builds the brush and writes the settings back through save. getBrush maps the built-in
 * ids to concrete brush classes, each loading its own settings from prefs, and passes any other id
 * to brushTypes.
 */
package com.dalvetec.infinitestudio.sketchbook.brushes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalvetec.infinitestudio.MainView;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.sketchbook.Symmetry;
import com.dalvetec.infinitestudio.sketchbook.brushes.pens.FeltTipPen;
import com.dalvetec.infinitestudio.sketchbook.brushes.pens.Quill;
import com.dalvetec.infinitestudio.sketchbook.brushes.pens.Sharpie;
import com.dalvetec.infinitestudio.sketchbook.brushes.vector.BallpointPen;
import com.dalvetec.infinitestudio.sketchbook.brushes.vector.FreePoly;
import com.dalvetec.infinitestudio.sketchbook.brushes.vector.TaperedPen;
import com.dalvetec.infinitestudio.sketchbook.cursors.FatFinger;
import com.dalvetec.infinitestudio.sketchbook.cursors.LazyFinger;
import com.dalvetec.infinitestudio.sketchbook.tools.Smudge;

public class BrushManager {

	/**
	 * Id of the selected brush, either one of the constants below or an id answered by brushTypes;
	 * persisted under PREF_BRUSH_TYPE.
	 */
	public static int type;

	/**
	 * Running size multiplier that transform multiplies into, so calls with 2 and then 0.5 bring
	 * it back to 1; it is neither reset nor persisted here.
	 */
	public static float sizeMul = 1;

	/**
	 * Active brush, replaced on each create; it is a new instance each time because getBrush
	 * always constructs one.
	 */
	public static Brush brush;
	public static Brush prevBrush;

	/**
	 * Forced to true on every init rather than read from preferences.
	 */
	public static boolean freeSmooth;
	public static boolean eraserUseCurrent;
	public static int eraserBrush;
	/**
	 * Consulted for any id that getBrush has no case for, and for the extra vector and lock
	 * checks.
	 */
	public static BrushTypes brushTypes = new BrushTypes();

	/**
	 * Null until init runs; getBrush, save and savePrevBrushSettings all depend on it.
	 */
	public static SharedPreferences prefs;

	//Basic presets
	public static final int SIMPLE = 1;
	/**
	 * getBrush has no case for STANDARD or for the negative eraser and knife ids, so those are
	 * resolved only through brushTypes.
	 */
	public static final int STANDARD = 2;
	public static final int FREE_POLY = 101;
	public static final int BALLPOINT_PEN = 102;
	public static final int TAPERED_PEN = 103;
	public static final int QUILL_PEN = 104;
	public static final int SHARPIE_PEN = 105;
	public static final int FELT_TIP_PEN = 106;

	//Utility tools
	public static final int SMUDGE = 290;

	public static final int SOFT_ERASER = -1;
	public static final int ERASER = -2;
	public static final int KNIFE = -3;

	public static final String PREF_BRUSH_TYPE = "PREF_BRUSH_TYPE";
	public static final String PREF_LAZY_ACTIVE = "PREF_LAZY_ACTIVE";
	public static final String PREF_LAZY_FILTER = "PREF_LAZY_FILTER";
	public static final String PREF_LAZY_MAG = "PREF_LAZY_MAG";
	public static final String PREF_TANGENT_ACTIVE = "PREF_TANGENT_ACTIVE";
	public static final String PREF_TOUCH_ACTIVE = "PREF_TOUCH_ACTIVE";
	public static final String PREF_FAT_ACTIVE = "PREF_FAT_ACTIVE";
	public static final String PREF_FAT_ANGLE = "PREF_FAT_ANGLE";
	public static final String PREF_FAT_MAG = "PREF_FAT_MAG";
	public static final String PREF_FAT_MODE = "PREF_FAT_MODE";
	public static final String PREF_SYM_RCOUNT = "PREF_SYM_RCOUNT";
	public static final String PREF_SYM_SWEEP = "PREF_SYM_SWEEP";
	public static final String PREF_SYM_PLANES = "PREF_SYM_PLANES";
	public static final String PREF_SYM_TYPE = "PREF_SYM_TYPE";
	public static final String PREF_PRESSURE_ON = "PREF_PRESSURE_ON";
	public static final String PREF_DRAW_CURSOR = "PREF_DRAW_CURSOR";

	public static final String PREF_BRUSH_HISTORY_1 = "PREF_BRUSH_HISTORY_1";
	public static final String PREF_BRUSH_HISTORY_2 = "PREF_BRUSH_HISTORY_2";
	public static final String PREF_BRUSH_HISTORY_3 = "PREF_BRUSH_HISTORY_3";
	public static final String PREF_BRUSH_HISTORY_4 = "PREF_BRUSH_HISTORY_4";
	public static final String PREF_BRUSH_HISTORY_5 = "PREF_BRUSH_HISTORY_5";

	public static final String PREF_CUSTOM_BRUSH_HISTORY_1 = "PREF_CUSTOM_BRUSH_HISTORY_1";
	public static final String PREF_CUSTOM_BRUSH_HISTORY_2 = "PREF_CUSTOM_BRUSH_HISTORY_2";
	public static final String PREF_CUSTOM_BRUSH_HISTORY_3 = "PREF_CUSTOM_BRUSH_HISTORY_3";
	public static final String PREF_CUSTOM_BRUSH_HISTORY_4 = "PREF_CUSTOM_BRUSH_HISTORY_4";
	public static final String PREF_CUSTOM_BRUSH_HISTORY_5 = "PREF_CUSTOM_BRUSH_HISTORY_5";

	public static final String PREF_BRUSH_COUNT_ = "PREF_BRUSH_COUNT_";

	public static final String PREF_BRUSH_SIZE_ = "PREF_BRUSH_SIZE_";
	public static final String PREF_BRUSH_OPACITY_ = "PREF_BRUSH_OPACITY_";
	public static final String PREF_BRUSH_FLOW_ = "PREF_BRUSH_FLOW_";
	public static final String PREF_BRUSH_SPREAD_ = "PREF_BRUSH_SPREAD_";
	public static final String PREF_BRUSH_BLEND_SMUDGE_ = "PREF_BRUSH_BLEND_SMUDGE_";
	public static final String PREF_BRUSH_BLEND_STRENGTH_ = "PREF_BRUSH_BLEND_STRENGTH_";
	public static final String PREF_BRUSH_BLEND_MIX_AMOUNT_ = "PREF_BRUSH_BLEND_MIX_AMOUNT_";
	public static final String PREF_BRUSH_BLEND_MIX_IN_ = "PREF_BRUSH_BLEND_MIX_IN_";
	public static final String PREF_BRUSH_BLEND_FADE_OUT_ = "PREF_BRUSH_BLEND_FADE_OUT_";
	public static final String PREF_BRUSH_BLEND_FADE_RATE_ = "PREF_BRUSH_BLEND_FADE_RATE_";
	public static final String PREF_BRUSH_HEAD_SPIN_ = "PREF_BRUSH_HEAD_SPIN_";
	public static final String PREF_BRUSH_HEAD_ANGLE_ = "PREF_BRUSH_HEAD_ANGLE_";
	public static final String PREF_BRUSH_HEAD_JITTER_ = "PREF_BRUSH_HEAD_JITTER_";
	public static final String PREF_BRUSH_HEAD_SPIN_AMOUNT_ = "PREF_BRUSH_HEAD_SPIN_AMOUNT_";
	public static final String PREF_BRUSH_PRESSURE_EFFECTS_ = "PREF_BRUSH_PRESSURE_EFFECTS_";
	public static final String PREF_BRUSH_TAPER_ENDS_ = "PREF_BRUSH_TAPER_ENDS_";
	public static final String PREF_BRUSH_FADE_ENDS_ = "PREF_BRUSH_FADE_ENDS_";
	public static final String PREF_BRUSH_HEAD_ROLL_ = "PREF_BRUSH_HEAD_ROLL_";

	public static void init(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Falls back to brushTypes.getDefault(), which is SIMPLE in BrushTypes, when no type was
		// saved yet.
		type = prefs.getInt(PREF_BRUSH_TYPE, brushTypes.getDefault());

		freeSmooth = true;

		LazyFinger.active = prefs.getBoolean(PREF_LAZY_ACTIVE, false);
		LazyFinger.radius = prefs.getInt(PREF_LAZY_MAG, 40);

		FatFinger.active = prefs.getBoolean(PREF_FAT_ACTIVE, false);
		FatFinger.mode = prefs.getInt(PREF_FAT_MODE, 0);
		FatFinger.fatMag = prefs.getInt(PREF_FAT_MAG, 100);
		FatFinger.angleOffset = prefs.getInt(PREF_FAT_ANGLE, 0);

		Symmetry.rCount = prefs.getInt(PREF_SYM_RCOUNT, 10);
		Symmetry.sweep = prefs.getFloat(PREF_SYM_SWEEP, (float) (Math.PI * 2f));
		Symmetry.planes = prefs.getInt(PREF_SYM_PLANES, 3);

		// These blend values are fixed on every init, while the four layer flags below are
		// restored from preferences.
		Brush.blendSize = 99;
		Brush.mix = false;
		Brush.mixAmount = 20;
		Brush.backTreatment = 2;
		Brush.blendStrength = 125;
		Brush.blendPoints = 10;
		Brush.blendBottomLayers = prefs.getBoolean("PREF_BLEND_BOTTOM_LAYERS", true);
		Brush.blendCurrentLayer = prefs.getBoolean("PREF_BLEND_CURRENT_LAYER", true);
		Brush.blendCurrentStroke = prefs.getBoolean("PREF_BLEND_CURRENT_STROKE", true);
		Brush.blendTopLayers = prefs.getBoolean("PREF_BLEND_TOP_LAYERS", false);

		Pressure.on = prefs.getBoolean(PREF_PRESSURE_ON, true);

		Brush.blend = false;

		// Runs last so the brush is built after the cursor, symmetry and pressure statics have
		// been set.
		create();
	}

	/**
	 * Builds brush from type and then persists the settings. If getBrush gives null, for example
	 * for id 999 when brushTypes returns null, a SIMPLE brush is used, but type is left at 999, so
	 * save still writes 999 under PREF_BRUSH_TYPE.
	 */
	public static void create() {
		brush = getBrush(type);

		if(brush == null)
			brush = getBrush(SIMPLE);

		save();
	}

	/**
	 * Writes the current option values to preferences so the next init() reads them again.
	 */
	public static void save() {
		// Without init() prefs is null, and nothing is saved.
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			editor.putInt(PREF_BRUSH_TYPE, type);

			editor.putBoolean(PREF_LAZY_ACTIVE, LazyFinger.active);
			editor.putInt(PREF_LAZY_MAG, LazyFinger.radius);

			editor.putBoolean(PREF_FAT_ACTIVE, FatFinger.active);
			editor.putInt(PREF_FAT_MODE, FatFinger.mode);
			editor.putInt(PREF_FAT_MAG, FatFinger.fatMag);
			editor.putInt(PREF_FAT_ANGLE, FatFinger.angleOffset);

			editor.putInt(PREF_SYM_RCOUNT, Symmetry.rCount);
			editor.putFloat(PREF_SYM_SWEEP, Symmetry.sweep);
			editor.putInt(PREF_SYM_PLANES, Symmetry.planes);


			editor.putBoolean(PREF_PRESSURE_ON, Pressure.on);
			editor.putFloat("PREF_PRESSURE_CURVE", Pressure.curve);

			editor.putBoolean(PREF_DRAW_CURSOR, MainView.drawCursor);

			// commit writes synchronously on the calling thread, unlike apply.
			editor.commit();
		}
	}

	/**
	 * Returns a new brush for brushType without changing type or brush. It first resets Brush.test
	 * and rebuilds the shared PaintManager paint. Each built-in case then constructs its class and
	 * loads that brush's settings from prefs. Ids with no case go to brushTypes, whose result may
	 * be null.
	 */
	public static Brush getBrush(int brushType) {
		Brush.test = false;
		Brush brush = null;

		// The paint is rebuilt before the switch because the Simple case takes PaintManager.paint.
		PaintManager.style = 2;
		PaintManager.create();

		switch (brushType) {
		case BrushManager.SIMPLE:
			brush = new Simple(PaintManager.paint, true);
			brush.load(prefs);
			break;
		case BrushManager.FREE_POLY:
			brush = new FreePoly();
			brush.load(prefs);
			break;
		case BrushManager.BALLPOINT_PEN:
			brush = new BallpointPen();
			brush.load(prefs);
			break;
		case BrushManager.TAPERED_PEN:
			brush = new TaperedPen();
			brush.load(prefs);
			break;
		case BrushManager.QUILL_PEN:
			brush = new Quill();
			brush.load(prefs);
			break;
		case BrushManager.SHARPIE_PEN:
			brush = new Sharpie();
			brush.load(prefs);
			break;
		case BrushManager.FELT_TIP_PEN:
			brush = new FeltTipPen();
			brush.load(prefs);
			break;
		case BrushManager.SMUDGE:
			brush = new Smudge();
			brush.load(prefs);
			break;
		}
		if(brush == null) {
			brush = brushTypes.getBrush(brushType);
		}

		return brush;
	}

	/**
	 * Writes the active brush's own settings into prefs through brush.save; init must have run.
	 */
	public static void savePrevBrushSettings(int brushType) {
		brush.save(prefs);
	}


	/**
	 * Only SIMPLE, FREE_POLY, BALLPOINT_PEN and TAPERED_PEN count as vector by id, so QUILL_PEN,
	 * SHARPIE_PEN, FELT_TIP_PEN and SMUDGE return false unless brushTypes.isVectorBrush() says
	 * true.
	 */
	public static boolean isVectorBrush() {
		return type == BrushManager.SIMPLE || type == BrushManager.FREE_POLY || type == BrushManager.BALLPOINT_PEN || type == BrushManager.TAPERED_PEN || brushTypes.isVectorBrush();
	}

	public static boolean isBrushLocked(int type) {
		return brushTypes.isBrushLocked(type);
	}

	/**
	 * Compounds instead of setting: two calls with 1.5 give 1 × 1.5 × 1.5 = 2.25.
	 */
	public static void transform(float mul) {
		sizeMul = sizeMul * mul;
	}

	public static void loadBrushFromHistory(int index) {

	}

	public static void saveBrushToHistory() {

	}

	/**
	 * Stores only the reference; no copy of the brush is made.
	 */
	public static void setPreviousBrush(Brush brush) {
		prevBrush = brush;
	}
}
