/*
 * Pairs a brush with attributes that hold the stroke's path and paint; getPath exposes that path.
 * The swatch and color-replacement calls are passed to the paint only when it has no mask filter,
 * so masked strokes take no part in color collection or replacement.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.graphics.Canvas;

import com.dalvetec.infinitestudio.color.Swatch;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;

public class Stroke {
	public Brush brush;
	public Attributes attributes;
	public int id;

	public Stroke(Brush brush, Attributes attributes) {
		this.brush = brush;
		this.attributes = attributes;
	}

	public void redraw(Canvas c) {
		
	}

	public PathTracer getPath() {
		return attributes.path;
	}
	
	public void populateSwatch(Swatch swatch) {
		if(attributes.paint.getMaskFilter() == null){
			attributes.paint.populateSwatch(swatch);
		}
	}
	
	public void replaceAllColors(int cpColor, int targetColor) {
		if(attributes.paint.getMaskFilter() == null){
			attributes.paint.replaceAllColors(cpColor, targetColor);
		}
	}
}
