/*
 * Bundles everything recorded for one stroke: the traced path and paint, touch events with their
 * pressures, the brush, an image name and blend settings. Each list starts empty.
 */
package com.dalvetec.infinitestudio.sketchbook;

import com.dalvetec.infinitestudio.color.PaintTracer;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;

import java.util.LinkedList;
import java.util.List;

public class Attributes {
	public PathTracer path;
	public PaintTracer paint;
	public List<TouchEvent> touches;
	public List<Float> pressures;
	public Brush brush;
	public String image;
	public BlendAttributes blendAttributes;

	public Attributes() {
		paint = new PaintTracer(1);
		path = new PathTracer();
		pressures = new LinkedList<Float>();
		touches = new LinkedList<TouchEvent>();
		blendAttributes = new BlendAttributes();
	}

	public void reset() {
	}
	
	/**
	 * The copy gets new lists, but they hold the same TouchEvent objects, and the copy shares the
	 * same brush reference. Paint is copied through set, and a null brush stays null.
	 */
	public Attributes copy() {
		Attributes copy = new Attributes();
		copy.blendAttributes.copy(blendAttributes);
		copy.touches.clear();
		for (TouchEvent touch : touches) {
			copy.touches.add(touch);
		}
		List<Float> pressures = new LinkedList<Float>();
		for (Float p : this.pressures) {
			pressures.add(p);
		}
		copy.paint.set(paint);
		copy.pressures = pressures;
		if (brush != null) {
			copy.brush = brush;
		}
		copy.image = image;
		return copy;
	}

}
