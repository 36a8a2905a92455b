/*
 * Builds a random star-shaped polygon for ShapesGrid to stamp at grid points, and keeps its
 * settings under its own preference key. getPath picks a new vertex count and inner-radius ratio
 * on every call, so each dab differs. It then traces alternating outer and inner vertices into a
 * closed PathTracer centred on the origin, and passes that through a rotate, skew and scale
 * matrix. save and load only set the key and hand over to ShapesGrid.
 */
package com.drabelio.sketch.brushes.deco;

import android.content.SharedPreferences;
import android.graphics.Matrix;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.brushes.master.Brush;

import custom.utils.Line;
import custom.utils.Point;

import java.util.LinkedList;
import java.util.List;

public class PolyGrid extends ShapesGrid {
	
	@Override
	public Brush copy(){
		Brush copy = new PolyGrid();
		copy.load(Main.prefs);
		return copy;
	}
	
	@Override
	public PathTracer getPath(){
		// The vertex count is 3 to 7, since a random value in [0,5) plus 3 truncates to 3..7.
		// aster is in [0,0.5), so the inner radius ranges from 50 down to just over 25.
		int points = (int) ( Math.random() * 5 + 3 );
		float aster = (float) Math.random() * .5f, rotate = 0, stretch = 1, squash = 1, skewX = 0, skewY = 0;
		float startAngle = 0f, sweepAngle = (float)(Math.PI * 2.0f);
		int outerSmooth = 0, innerSmooth = 0;
		float theta = sweepAngle / points;
		float w = 50;
		float innerRadius = ( (w) * (1.0f - aster) );
		// Inner vertices sit halfway between outer ones: with 5 points theta is 72 degrees and the
		// offset is 36.
		float startingOffset = theta / 2f + startAngle;
		
		PathTracer temp = new PathTracer();
		
		int x = (int) (w * Math.cos(0)); 
		int y = (int) (w * Math.sin(0));
		if(outerSmooth != 0 || innerSmooth != 0){
			List<Point> pts = new LinkedList<Point>();
			for ( int i = 1; i < points * 2 + 1; i++ ){
				if ( i % 2 != 0 ){
					x = (int) (innerRadius * Math.cos(i / 2 * theta + startingOffset));
					y = (int) (innerRadius * Math.sin(i / 2 * theta + startingOffset));
					pts.add(new Point(x, y));
				}
				else{
					x = (int) (w * Math.cos(i / 2 * theta));
					y = (int) (w * Math.sin(i / 2 * theta));
					pts.add(new Point(x, y));
				}
			}
			
			for ( int i = 0; i < pts.size(); i++ ) {
				float r = i % 2 == 0 ? innerSmooth : outerSmooth;
				Point point = pts.get(i);
				Point last = i == 0 ? pts.get(pts.size() - 1) : pts.get(i - 1);
				Point next = i == pts.size() - 1 ? pts.get(0) : pts.get(i + 1);
				Line l = new Line(last, point);
				Point start = l.getCenter();
				if(i == 0){
					temp.moveTo(start.x, start.y);
				}
				float mag = l.getLength() / 2 - r;
				if(mag < 0) mag = 0;
				float a = l.getAngle();
				float c1x = (float) (start.x + mag * Math.cos(a));
				float c1y = (float) (start.y + mag * Math.sin(a));
				
				temp.lineTo(c1x, c1y);
								
				float bx = point.x;
				float by = point.y;
				
				l = new Line(next, point);
				Point end = l.getCenter();
				mag = l.getLength() / 2 - r;
				if(mag < 0) mag = 0;
				a = l.getAngle();
				float c2x = (float) (end.x + mag * Math.cos(a));
				float c2y = (float) (end.y + mag * Math.sin(a));
				temp.quadTo(bx, by, c2x, c2y);
				temp.lineTo(end.x, end.y);
			}
			temp.close();
		}
		else{
			temp.moveTo(x, y);
			// i/2 is integer division, so odd i gives an inner vertex at i/2*theta plus the
			// offset, and even i gives an outer vertex at i/2*theta. For 5 points, i=1 is inner at
			// 36 degrees, i=2 is outer at 72, and so on up to i=10, which lands back on the start
			// at 360.
			for ( int i = 1; i < points * 2 + 1; i++ ){
				if ( i % 2 != 0 ){
					x = (int) (innerRadius * Math.cos(i / 2 * theta + startingOffset));
					y = (int) (innerRadius * Math.sin(i / 2 * theta + startingOffset));
					temp.lineTo(x, y);
				}
				else{
					x = (int) (w * Math.cos(i / 2 * theta));
					y = (int) (w * Math.sin(i / 2 * theta));
					temp.lineTo(x, y);
				}
			}
			temp.close();
		}

		Matrix matrix = new Matrix();
		matrix.setRotate((int)rotate);
		
		// With the fixed values here, stretchMax is 1 and skewMax is 0, so sx and sy both come to
		// 1 and the matrix leaves the shape unchanged.
		float skewMax = skewX > skewY ? skewX : skewY;
		float stretchMax = squash > stretch ? squash : stretch;
										//minus maximum skew dimension, divided by skew adjustment (magic number)
		float sx = squash + (1 - stretchMax) - (skewMax / 4f);
		float sy = stretch + (1 - stretchMax) - (skewMax / 4f);
		
		matrix.postSkew(skewX, skewY);
		matrix.postScale(sx, sy);
		temp.transform(matrix);
		
		return temp;
	}
	
	@Override
	public void save(SharedPreferences prefs){
		PREF_KEY = "POLY_GRID";
		super.save(prefs);
	}
	
	@Override
	public void load(SharedPreferences prefs){
		PREF_KEY = "POLY_GRID";
		DEFAULT_PRESSURE_EFFECTS = 0;
		super.load(prefs);
	}
}
