package com.dalvetec.infinitestudio.sketchbook;

import com.dalvetec.infinitestudio.color.PaintTracer;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;

/**
 * One stroke's recorded data: path, paint and brush.
 */
public class Attributes {
	public PathTracer path;
	public PaintTracer paint;
	public Brush brush;

	public Attributes() {
		paint = new PaintTracer(1);
		path = new PathTracer();
	}

	public void reset() {
	}
	
	/**
	 * The paint is copied; the brush is shared with the original, and the path is a new empty one
	 * that callers set.
	 */
	public Attributes copy() {
		Attributes copy = new Attributes();
		copy.paint.set(paint);
		if (brush != null) {
			copy.brush = brush;
		}
		return copy;
	}

}
