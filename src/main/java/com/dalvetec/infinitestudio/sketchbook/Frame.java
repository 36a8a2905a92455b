/*
 * Abstract base class: each subclass draws itself onto a given canvas and carries a public id.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.graphics.Canvas;

public abstract class Frame {
	public int id;
	
	public abstract void draw(Canvas canvas);
}
