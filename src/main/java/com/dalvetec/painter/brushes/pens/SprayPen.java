package com.dalvetec.painter.brushes.pens;

import android.content.SharedPreferences;
import android.graphics.Path;

import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.pens.VectorPen;
import com.dalvetec.infinitestudio.utils.UsefulMethods;
import com.dalvetec.painterfull.PainterMain;

/**
 * VectorPen that sprays eight small circles around each smart point at random offsets; save and
 * load share the "SPRAY_PEN" key, and load clears taper and pinch and sets a 0.2 size multiplier
 * before super.load.
 */
public class SprayPen extends VectorPen {
	
	public SprayPen() {
		super();
	}
	
	@Override
	public PathTracer createPathFromSmartPoints(){
		PathTracer path = new PathTracer();
		for(SmartPoint p : smartPoints) {
			for(int i = 0; i < 8; i++) {
				// Writes the inherited angle field with a random direction in [0, 2π).
				angle = (float)((float)java.lang.Math.random() * 2f * java.lang.Math.PI);
				// Circle radius scales with size: with size 40 and rand returning 3, r = 40 / 100
				// * 3 = 1.2.
				float r = size / 100f * UsefulMethods.rand(1, 7);
				// Circle centres lie from 0 up to below size / 2 away from the point, so the spray
				// covers a disc about as wide as the brush size.
				float m = (float)(size / 2f * java.lang.Math.random());
				float cx = (float)(m * java.lang.Math.cos(angle));
				float cy = (float)(m * java.lang.Math.sin(angle));
				path.addCircle(p.x + cx, p.y + cy, r, Path.Direction.CW);
			}
		}
		path.close();
		return path;
	}

	@Override
	public Brush copy() {
		// The copy is filled from PainterMain.prefs, not from this instance's current fields.
		Brush brush = new SprayPen();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "SPRAY_PEN";
		super.save(prefs);
	}
	
	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "SPRAY_PEN";
		DEFAULT_PRESSURE_EFFECTS = 0;
		DEFAULT_SIZE_MULTIPLIER = 0.2f;
		taper = false;
		pinch = false;
		super.load(prefs);
	}

}
