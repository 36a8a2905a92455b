package com.dalvetec.infinitestudio.color;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HSLColor as the colour pickers use it: h, s and l each in 0..1, and back to the same colour. */
@RunWith(RobolectricTestRunner.class)
public class HSLColorTest {

	@Test
	public void convertsToUnitRangesAndBack() {
		float[] hsl = new float[3];
		HSLColor.fromRGB(Color.BLUE, hsl);
		// Blue has a hue of 240 degrees, which is 2/3 of the circle, with full saturation and
		// lightness 0.5.
		assertArrayEquals(new float[] {2 / 3f, 1, 0.5f}, hsl, 1e-6f);
		HSLColor.fromRGB(Color.rgb(255, 128, 128), hsl);
		// Lightness is (255 + 128) / 2 / 255, about 0.751, and saturation is still 1 because
		// lightness is over one half.
		assertArrayEquals(new float[] {0, 1, 0.751f}, hsl, 1e-3f);
		HSLColor.fromRGB(Color.GRAY, hsl);
		assertEquals(0, hsl[1], 0);

		// every branch of the hue (red, green or blue largest, hue wrapping below red) comes back
		int[] colors = {Color.rgb(200, 30, 90), Color.rgb(40, 220, 10), Color.rgb(12, 60, 250),
				Color.rgb(250, 240, 5), Color.rgb(90, 90, 90), Color.BLACK, Color.WHITE};
		for (int c : colors) {
			HSLColor.fromRGB(c, hsl);
			assertEquals(Integer.toHexString(c), c, HSLColor.toRGB(hsl));
		}
	}
}
