/*
 * Stamps a brush head whose shape is a path: the constructor copies the given path and paint
 * color, drawHead fills that shape at each point after moving, rotating and scaling the canvas,
 * and copy builds a new brush from fresh copies of the paint and head path.
 */
package com.drabelio.sketch.brushes.vector;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Rotation;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.Standard;

public class VectorStandard extends Standard {

	Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Path head;

	public VectorStandard(PaintTracer paint, Rotation rotation, float baseSpread, boolean decreaseTaper,
						  boolean increasePressureTaper, PathTracer path) {
		super(paint, rotation, baseSpread, decreaseTaper, increasePressureTaper);
		type = BrushManager.STANDARD;
		head = new Path();
		// Copies the path's contents, so later edits to the caller's PathTracer leave this head
		// unchanged.
		head.set(path);

		brushPaint.setStyle(Paint.Style.FILL);
		brushPaint.setColor(paint.getColor());
	}

	@Override
	public void drawHead(Canvas canvas, float x, float y, float width, float rotation, int alpha, boolean selected) {
		brushPaint.setColor(alpha);
		// The head path is defined around the origin; save/translate/rotate/scale/restore places it
		// at (x, y) with the given rotation and width without leaking the transform to later draws.
		canvas.save();
		canvas.translate(x, y);
		canvas.rotate(rotation);
		// Width is a uniform scale factor, so a head drawn with radius 1 around the origin comes
		// out with radius width.
		canvas.scale(width, width);
		canvas.drawPath(head, brushPaint);
		canvas.restore();
	}

	@Override
	public Brush copy() {
		// Fresh paint and path objects keep the copy from sharing either with this brush.
		PaintTracer paintCopy = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		paintCopy.set(paint);
		PathTracer headCopy = new PathTracer();
		headCopy.set(head);
		return new VectorStandard(paintCopy, rotation, baseSpread, taper, fadeTaper, headCopy);
	}

}
