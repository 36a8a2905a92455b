/*
 * Callback with one no-argument method, brushChanged, for implementers.
 */
package com.drabelio.sketch;

public interface OnBrushChangedListener {
	public void brushChanged();
}
