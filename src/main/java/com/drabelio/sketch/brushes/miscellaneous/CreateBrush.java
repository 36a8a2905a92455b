/*
 * Builds a standard brush whose head image is set to "from_canvas" as soon as it is constructed.
 */
package com.drabelio.sketch.brushes.miscellaneous;

import com.drabelio.sketch.ImageManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.Rotation;
import com.drabelio.sketch.brushes.master.Standard;

public class CreateBrush extends Standard {
	public CreateBrush(final PaintTracer paint, final Rotation rotation, final float baseSpread, final boolean taper,
			final boolean fadeTaper) {
		super(paint, rotation, baseSpread, taper, fadeTaper);
		// Sets a shared static in ImageManager, so the change affects the head image for every
		// brush that reads it.
		ImageManager.image = "from_canvas";
		ImageManager.setDrawable();
	};
}
