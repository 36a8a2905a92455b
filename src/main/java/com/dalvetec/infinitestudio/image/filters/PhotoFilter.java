/*
 * Abstract base for image filters: subclasses modify a bitmap in apply, report linearity, map
 * single colors through chain, and add layout views.
 */
package com.dalvetec.infinitestudio.image.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

public abstract class PhotoFilter {
	

	public abstract void apply(Bitmap bitmap);
	public abstract boolean isLinear();
	public abstract int chain(int srcColor);
	public abstract void addLayout(Activity activity, ViewGroup parent);
	
}
