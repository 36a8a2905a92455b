/*
 * Callback receiving a single int colour value through colorChanged.
 */
package com.drabelio.sketch;

public interface OnColorChangedListener {
	void colorChanged(int color);
}
