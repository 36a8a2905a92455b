/*
 * Checks pressure calibration: each tool name keeps its own range, a press beyond it widens it and
 * the wider range is read back by a new PressureCooker, and a screen stroke reports the calibrated
 * value.
 */
package com.dalvetec.infinitestudio.sketchbook;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SketchbookPressureTest {

	@Test
	public void calibrationWidensPerToolAndIsKept() {
		Context context = RuntimeEnvironment.getApplication();
		PressureCooker stylus = new PressureCooker(context, "STYLUS");
		// With the default range 0.2..0.9, (0.55 - 0.2) / (0.9 - 0.2) = 0.5.
		assertEquals(0.5f, stylus.getAdjustedPressure(0.55f), 0.001f);
		// a harder press than any before becomes full pressure and widens the range
		assertEquals(1f, stylus.getAdjustedPressure(1.1f), 0.001f);
		// A fresh cooker sees the widened range 0.2..1.1: (0.65 - 0.2) / (1.1 - 0.2) = 0.45 / 0.9
		// = 0.5, showing the range was stored.
		assertEquals(0.5f, new PressureCooker(context, "STYLUS").getAdjustedPressure(0.65f), 0.001f);
		// the finger keeps its own range
		assertEquals(0.5f, new PressureCooker(context, "FINGER").getAdjustedPressure(0.55f), 0.001f);
	}

	@Test
	public void screenPressureOfAStrokeIsTheCalibratedOne() {
		Pressure.init(RuntimeEnvironment.getApplication());
		// These are static fields, so they are set directly and on is cleared in finally to keep
		// later tests unaffected.
		Pressure.on = true;
		Pressure.type = Pressure.SCREEN;
		Pressure.curve = 0;
		try {
			Pointer finger = new Pointer(0);
			finger.pressure = 0.55f;
			Pressure.onDown(finger);
			finger.x = 30;
			// The pressure set before onDown is read back after a move to a new x.
			Pressure.onMove(finger);
			// 0.55 over the default finger range 0.2..0.9
			assertEquals(0.5f, finger.pressure, 0.001f);
		} finally {
			Pressure.on = false;
		}
	}
}
