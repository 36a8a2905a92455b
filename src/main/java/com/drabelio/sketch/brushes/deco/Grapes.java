/*
 * Paints a cluster of shapes that do not overlap. Each drawHead call tries five random points
 * within 50*size of the touch. A point is accepted only if it lies outside every stored circle and
 * far enough from the nearest one. Accepted circles stay in points across calls until destroy
 * clears them, so later strokes pack around earlier ones. Subclasses supply the shape through
 * getPath, drawn scaled by radius/50.
 */
package com.drabelio.sketch.brushes.deco;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.brushes.master.Brush;

import custom.utils.Point;
import custom.utils.UsefulMethods;

import java.util.LinkedList;
import java.util.List;

public class Grapes extends Brush {

	List<Circle> points = new LinkedList<Circle>();
	private Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);

	@Override
	public Brush copy() {
		Brush brush = new Grapes();
		brush.load(Main.prefs);
		return brush;
	}
	
	public void drawHead(Canvas canvas, float x, float y, float size,
			float angle, int color, boolean reset) {

		fill.setColor(color);

		float radius, theta;
		float max_radius = 50 / 2f;
		for (int j = 0; j < 5; j++) {
			radius = (float) (50 * Math.random() * size);
			theta = (float) (Math.random() * 2 * Math.PI);
			float newx = (float) (x + radius * Math.cos(theta));
			float newy = (float) (y + radius * Math.sin(theta));
			// With nothing stored yet, the point is accepted without checks, with radius 50*size.
			if (points.isEmpty()) {
				Circle c = new Circle(newx, newy, 50 * size);
				points.add(c);
				canvas.save();
				canvas.translate(newx, newy);
				canvas.scale(size, size);
				canvas.rotate(angle);
				canvas.drawPath(path, fill);
				canvas.restore();
			} else {
				Circle c;
				Circle current = null;
				float minDistance = 0;
				float distance, realDistance;
				for (int i = 0; i < points.size(); i++) {
					c = points.get(i);
					distance = UsefulMethods.dist(c.x, c.y, newx, newy);
					realDistance = distance - c.r;
					// A negative gap means the point lies inside a stored circle, so this attempt
					// is dropped.
					if (realDistance < 0) {
						current = null;
						break;
					} else if (current == null || realDistance < minDistance) {
						current = c;
						minDistance = realDistance;
					}
				}
				// The new radius is the gap to the nearest edge, so the circles touch. For
				// example, a circle at (0,0) with r 20 and a point at (60,0) give r 40 and size
				// 0.8, which passes the threshold of 25 when size is 1.
				if (current != null) {
					// Create circle
					if (minDistance > max_radius * size) {
						// Draw circle
						Circle circle = new Circle(newx, newy, minDistance);
						points.add(circle);
						// The new scale also applies to the following attempts
						size = minDistance / 50;
						canvas.save();
						canvas.translate(newx, newy);
						canvas.scale(size, size);
						canvas.rotate(angle);
						canvas.drawPath(getPath(), fill);
						canvas.restore();
					}
				}
			}

		}

	}
	
	public PathTracer getPath(){
		return new PathTracer();
    }
	
	@Override
	public void destroy(){
		super.destroy();
		points.clear();
	}

	private class Circle extends Point {

		float r;

		public Circle(float x, float y, float r) {
			super(x, y);
			this.r = r;
		}

	}
	
	public void save(SharedPreferences prefs){
		super.save(prefs);
	}
	
	public void load(SharedPreferences prefs){
		DEFAULT_PRESSURE_EFFECTS = 0;
		super.load(prefs);
	}

}
