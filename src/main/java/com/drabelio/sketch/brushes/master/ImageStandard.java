/*
 * Draws the brush head image at each sample: the image is centred on the point, rotated by the
 * angle and scaled by pressure about it. It is drawn through BrushEngine.drawHead in
 * PaintManager.color, and a circle of radius 100*pressure is added to strokePath. copy returns a
 * new instance whose settings are loaded from Main.prefs.
 */
package com.drabelio.sketch.brushes.master;

import android.graphics.Canvas;
import android.graphics.Path;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.Rotation;
import com.drabelio.sketch.brushes.BrushEngine;

public class ImageStandard extends Standard{

	public ImageStandard(PaintTracer paint, Rotation rotation, float baseSpread, boolean taper, boolean fadeTaper){
		super(paint, rotation, baseSpread, taper, fadeTaper);
		type = BrushManager.STANDARD;
	}

	public ImageStandard(){
		super();
	}

	@Override
	public void drawHead(Canvas can, float x, float y, float pressure,
			float angle, int color, boolean real) {
		float width = getWidth();
		float height = getHeight();
		// The translation centres the image on (x, y), so the rotation and scaling about that
		// point keep it centred.
		matrix.setTranslate(x - width/2, y - height/2);
		matrix.postRotate(angle, x, y);
		matrix.postScale(pressure, pressure, x, y);
		BrushEngine.drawHead(can, matrix, PaintManager.color);
		strokePath.addCircle(x, y, 100*pressure, Path.Direction.CW);
	}

	public Brush copy(){
		Brush ret = new ImageStandard();
		ret.load(Main.prefs);
		return ret;
	}

}
