/*
 * Makes a standard brush whose save and load go through BrushManager's custom_2 slot; any
 * IOException is printed and swallowed.
 */
package com.drabelio.sketch.brushes.miscellaneous;

import android.content.SharedPreferences;

import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.brushes.master.Standard;

import custom.utils.Debugger;

import java.io.IOException;

public class CustomBrush extends Standard {
	
	@Override
	public void save(final SharedPreferences prefs) {
		// The passed preferences are not written here; the brush is saved to the custom_2 slot
		// instead.
		try {
			BrushManager.saveBrush(BrushManager.custom_2, this);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void load(SharedPreferences prefs) {
		super.load(prefs);
		// Runs after the regular preference load, so the slot contents are read last.
		try {
			BrushManager.loadBrush(BrushManager.custom_2);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Debugger.print("LOADED CUSTOM");
	}

}
