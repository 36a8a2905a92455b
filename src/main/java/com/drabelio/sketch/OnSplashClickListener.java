/*
 * Callback receiving one int option value through optionClicked.
 */
package com.drabelio.sketch;

public interface OnSplashClickListener {
	public void optionClicked(int option);
}
