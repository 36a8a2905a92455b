/*
 * Holds a grid of vertices for Canvas.drawBitmapMesh. The constructor lays out an evenly spaced
 * grid and keeps a copy of it. setFromPoints and getPoints move vertices in and out as Point
 * lists, draw renders the bitmap through the current vertices with an optional grid overlay, and
 * reset restores the starting layout.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.dalvetec.infinitestudio.geometry.Point;

import java.util.LinkedList;
import java.util.List;

public class Mesh
{
	
	Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private final Matrix matrix = new Matrix();
	private final Matrix inverse = new Matrix();
	
	public boolean drawGrid = false;
	int width, height, columns, rows, count;
	/**
	 * Vertices are stored row by row as x,y pairs, so vertex (r,c) sits at index
	 * ((columns+1)*r+c)*2.
	 */
	float[] verts;
	float[] origs;
	int vertOffset;
	int[] colors;
	int colorOffset;
	
	public Mesh(int width, int height, int columns, int rows){
		
		gridPaint.setColor(Color.LTGRAY);
		
		this.width = width;
		this.height = height;
		this.columns = columns;
		this.rows = rows;
		// Example: 2 columns and 1 row over a 100 by 40 area give 6 vertices, at x 0, 50 and 100
		// on both y 0 and y 40.
		count = (columns+1)*(rows+1);
		verts = new float[count*2];
		origs = new float[count*2];
		
		int index = 0;
		for(int y = 0; y <= rows; y++){
			float fy = (float) height * y / rows;
			for(int x = 0; x <= columns; x++){
				float fx = (float) width * x / columns;
				setXY(verts, index, fx, fy);
				setXY(origs, index, fx, fy);
				index += 1;
			}
		}
		matrix.invert(inverse);
		vertOffset = 0;
		colors = null;
		colorOffset = 0;
		
	}
	
	/**
	 * Points are written in list order from the first vertex; a list longer than count runs past
	 * verts and throws, while a shorter one leaves the remaining vertices as they were.
	 */
	public void setFromPoints(List<Point> points){
		int index = 0;
		for(Point point : points){
			setXY(verts, index, point.x, point.y);
			index += 1;
		}
	}
	
	/**
	 * Returns new Point copies, so changing them moves nothing until they are passed back through
	 * setFromPoints.
	 */
	public List<Point> getPoints(){
		List<Point> points = new LinkedList<Point>();
		for(int i=0;i<verts.length-1;i+=2)
			points.add(new Point(verts[i],verts[i+1]));
		return points;
	}
	
	private void setXY(float[] array, int index, float x, float y) {
        array[index*2 + 0] = x;
        array[index*2 + 1] = y;
    }
	
	public void toggleGrid(){
		drawGrid = !drawGrid;
	}
	
	public void draw(Canvas canvas, Bitmap bitmap, Paint paint){
		
		canvas.drawBitmapMesh(bitmap, columns, rows, verts, vertOffset, colors, colorOffset, paint);
		if(drawGrid){
			for(int r=0;r<rows+1;r++)
				for(int c=0;c<columns;c++){
					// This index uses columns+1 vertices per row, and the c!=r-1 test
					// skips some cells.
					int m = (columns+1)*r*2+c*2;
					if(c!=r-1){
						// m+2 and m+3 hold the right-hand neighbour, and the offset (columns+1)*2
						// reaches the vertex directly below, which exists only while r < rows.
						canvas.drawLine(verts[m], verts[m+1], verts[m+2], verts[m+3], gridPaint);
						if(r<rows)
							canvas.drawLine(verts[m], verts[m+1], verts[(columns+1)*2+m], verts[(columns+1)*2+m+1], gridPaint);
					}
				}
		}
		
	}
	
	public void bloat(float d){
		
	}
	
	/**
	 * Both arrays are count*2 long from the constructor; the length check keeps the copy within
	 * verts.
	 */
	public void reset(){
		for(int i=0;i<origs.length;i++)
			if(i<verts.length)
				verts[i] = origs[i];
	}
	
}
