/*
 * Callback receiving an alpha value and a colour as two ints.
 */
package com.drabelio.sketch;

public interface OnColorAndAlphaChangedListener {
	void colorChanged(int alpha, int color);
}
