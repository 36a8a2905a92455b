/*
 * Packs non-overlapping filled shapes around the touch point. Each dab tries five random centres
 * and gives each one the largest radius that reaches the nearest existing circle without
 * overlapping it. Every accepted circle stays in points until destroy clears it. Subclasses supply
 * the shape through getPath, drawn from a 50-unit base and scaled to each circle's radius.
 */
package com.dalvetec.painter.brushes.deco;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.utils.UsefulMethods;
import com.dalvetec.painterfull.PainterMain;

import java.util.LinkedList;
import java.util.List;

public class Grapes extends Brush {

	/**
	 * Centre and radius of a drawn shape, used for the overlap tests.
	 */
	private class Circle extends Point {
		
		float r;
		
		public Circle(float x, float y, float r) {
			super(x, y);
			this.r = r;
		}
		
	}
	
	private Paint fill;
	List<Circle> points = new LinkedList<Circle>();
	
	public Grapes(){
		super();
		this.fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	@Override
	public Brush copy() {
		Brush brush = new Grapes();
		brush.load(PainterMain.prefs);
		return brush;
	}

	@Override
	public void drawHead(Canvas canvas, float x, float y, float scale,
			float d, int col, boolean blend) {
		fill.setColor(col);
		for(int b = 0; b < 5; b++){
			// The candidate lies up to 50*scale from the dab centre.
			float m = (float) (50 * Math.random() * scale * 1);
			float a = (float) (Math.random() * (Math.PI * 2));
			float nx = (float) (x + m * Math.cos(a));
			float ny = (float) (y + m * Math.sin(a));
			if(!points.isEmpty()){
				float minR = 50*scale/2;
				float min = 0;
				Circle closestPoint = null;
				for(int i = 0; i < points.size(); i++){
					Circle c = points.get(i);
					float dist = UsefulMethods.dist(c.x, c.y, nx, ny);
					float r = dist - c.r;
					// A negative gap means the candidate lies inside an existing circle, so it is
					// rejected outright.
					if(r < 0) {
						closestPoint = null;
						break;
					} else {
						if(closestPoint == null || r < min){
							min = r;
							closestPoint = c;
						}
					}
				}
				// Only gaps over half the base radius are drawn; e.g. scale 1 needs a gap above
				// 25.
				if(closestPoint != null && min > minR){
					Circle circle = new Circle(nx, ny, min);
					points.add(circle);
					// Rescales the 50-unit path to radius min; this new scale also carries into
					// the later candidates of the same call.
					scale = min / 50;
					canvas.save();
					canvas.translate(nx, ny);
					canvas.scale(scale, scale);
					canvas.rotate(d);
					canvas.drawPath(getPath(), fill);
					canvas.restore();
					updateStrokeRect(nx - 50*scale, ny - 50*scale, nx + 50*scale, ny + 50*scale);
				}
			} else {
				// The first circle takes the full 50*scale radius.
				Circle circle = new Circle(nx, ny, 50*scale);
				points.add(circle);
				canvas.save();
				canvas.translate(nx, ny);
				canvas.scale(scale, scale);
				canvas.rotate(d);
				canvas.drawPath(path, fill);
				canvas.restore();
				updateStrokeRect(nx - 50*scale, ny - 50*scale, nx + 50*scale, ny + 50*scale);
			}
		}
	}

	public PathTracer getPath(){
		return new PathTracer();
	}
	
	@Override
	public void destroy() {
		super.destroy();
		points.clear();
	}

	public void save(SharedPreferences prefs){
		super.save(prefs);
	}
	
	public void load(SharedPreferences prefs){
		DEFAULT_PRESSURE_EFFECTS = 0;
		super.load(prefs);
	}

}
