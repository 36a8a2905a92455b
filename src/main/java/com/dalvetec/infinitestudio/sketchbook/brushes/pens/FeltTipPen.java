/*
 * Felt-tip pen on the Standard brush with an extra fall-off value stored per preset. load sets the
 * pen's key and defaults before the parent load, then reads fallOff and, on the instance whose
 * index is 0, builds the default heads from it with an acceleration interpolator. save and
 * resetToDefaultSettings write fallOff under the same per-preset key after the parent has done its
 * own work.
 */
package com.dalvetec.infinitestudio.sketchbook.brushes.pens;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.color.PaintTracer;
import com.dalvetec.infinitestudio.interpolators.AccelInterpolator;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.HeadManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.Rotation;
import com.dalvetec.infinitestudio.sketchbook.brushes.Standard;

public class FeltTipPen extends Standard
{	
	//preferences
	public static final String PREF_DEFAULT_FALL_OFF = "PREF_DEFAULT_FALL_OFF";
	/**
	 * Used when no fall-off is stored for the current preset.
	 */
	public static final float DEFAULT_FALL_OFF = .85f;
	
	private float fallOff;
	
	public FeltTipPen()
	{
		super();
	}
	
	/**
	 * Builds a pen from explicit settings and marks it as type 2.
	 */
	public FeltTipPen(PaintTracer paint, Rotation rotation, float baseSpread, boolean taper, boolean fadeTaper, float fallOff)
	{
		super(paint, rotation, baseSpread, taper, fadeTaper);
		type = 2;
		this.fallOff = fallOff;
	}


	@Override
	public Brush copy() {
		Brush b = new FeltTipPen();
		b.load(Main.prefs);
		return b;
	}

	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "FELT_TIP_PEN";
		super.save(prefs);
		SharedPreferences.Editor editor = prefs.edit();
		// The key is the constant plus "_PRESET_" plus the preset, so each preset keeps its own
		// fall-off.
		editor.putFloat(PREF_DEFAULT_FALL_OFF + "_PRESET_" + preset, fallOff);
		editor.commit();
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "FELT_TIP_PEN";
		DEFAULT_SPREAD				= .3f;
		DEFAULT_HEAD_ROLL			= 1;
		DEFAULT_PRESSURE_EFFECTS	= 2;
		DEFAULT_SIZE_MULTIPLIER		= .5f;
		
		super.load(prefs);
		
		// Read after super.load, so it uses whatever preset value is in place once the parent has
		// loaded.
		fallOff = prefs.getFloat(PREF_DEFAULT_FALL_OFF + "_PRESET_" + preset, DEFAULT_FALL_OFF);
		//only the first instance builds the default heads
		if(index == 0) HeadManager.createDefault(fallOff, new AccelInterpolator(5));
	}

	@Override
	public void resetToDefaultSettings(SharedPreferences prefs) {
		super.resetToDefaultSettings(prefs);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat(PREF_DEFAULT_FALL_OFF + "_PRESET_" + preset, DEFAULT_FALL_OFF);
		editor.commit();
	}		
}
