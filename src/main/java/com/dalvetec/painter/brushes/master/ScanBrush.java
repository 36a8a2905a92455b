/*
 * Lays a scanned image along the stroke, one strip at a time. The constructor cuts the drawable
 * into vertical slices 5 units wide. Each drawHead call after the first warps the next slice into
 * the quad between the previous head's edge and the current one, so the calls tile the image along
 * the path. index and starting carry this state from call to call, and destroy resets both so the
 * next stroke begins again with the first slice.
 */
package com.dalvetec.painter.brushes.master;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushEngine;
import com.dalvetec.painter.brushes.PainterStandard;
import com.dalvetec.painterfull.PainterMain;
import com.dalvetec.painterfull.R;

public class ScanBrush extends PainterStandard {
	
	public Bitmap[] heads;
	public int index = 0;
	private boolean starting = true;
	private Point prevLeft = new Point(0, 0);
	private Point prevRight = new Point(0, 0);
	Paint filter = new Paint(Paint.FILTER_BITMAP_FLAG);
	
	private int cutSize = 5;
	
	public ScanBrush() {
		super();
		
		Bitmap realImage = BitmapFactory.decodeResource(PainterMain.res, R.drawable.test_scan_4);
		int w = realImage.getWidth();
		int h = realImage.getHeight();
		
		// One extra slice covers the leftover columns. For example, w = 23 gives 5 slices and the
		// last one holds columns 20 to 22. When w divides evenly, the extra slice holds no image
		// pixels.
		int times = w/cutSize + 1;
		heads = new Bitmap[times];
		for(int i=0;i<times;i++) {
			Bitmap bitmap = Bitmap.createBitmap(cutSize, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Drawing the source shifted left by i*cutSize puts slice i at the new bitmap's
			// origin.
			canvas.drawBitmap(realImage, -i*cutSize, 0, null);
			heads[i] = bitmap;
		}
	}

	@Override
	public void drawHead(Canvas canvas, float x, float y, float scale,
			float angle, int color, boolean end) {
		// Once every slice has been placed, later heads draw nothing until destroy resets index.
		if(heads == null || index >= heads.length) return;
		float radians = (float)Math.toRadians(angle);
		
		Bitmap head = heads[index];
		float w = head.getWidth();
		int h = head.getHeight();
		
		// The edge is a segment across the stroke reaching (h/4)*scale on each side of the head,
		// and it is then rotated by the stroke angle around (x, y).
		Point newLeft = new Point(x, y-(h/4)*scale);
		Point newRight = new Point(x, y+(h/4)*scale);
		
		Matrix matrix = new Matrix();
		matrix.setRotate((float)Math.toDegrees(radians), x, y);
		newLeft.transform(matrix);
		newRight.transform(matrix);
		if(!starting) {
			//only execute this after starting
			float aw = prevRight.x - prevLeft.x;
			float ah = prevRight.y - prevLeft.y;
			float dw = newRight.x - newLeft.x;
			float dh = newRight.y - newLeft.y;
			
			int yCuts = 5;
			// drawBitmapMesh with a meshWidth of 1 and a meshHeight of yCuts needs 2*(yCuts+1) =
			// 12 vertices, which is 24 floats. Each row pairs a point on the previous edge with
			// the matching point on the new edge, so the left side of the slice lands on the
			// previous edge.
			float[] verts = new float[2 * (2 * (yCuts + 1))];
			int i;
			// Every vertex gets the stroke color, which tints the slice.
			int[] colors = new int[verts.length];
			for (i = 0; i <= verts.length-4; i+=4) {
			    // i steps by 4 floats, so (i/4)/yCuts runs 0..1 along the edge.
			    float nax = (prevLeft.x + (i / 4) * aw / yCuts);
			    float nay = (prevLeft.y + (i / 4) * ah / yCuts);
			    verts[i] = nax;
			    verts[i + 1] = nay;
			    float ndx = (newLeft.x + (i / 4) * dw / yCuts);
			    float ndy = (newLeft.y + (i / 4) * dh / yCuts);
			    verts[i + 2] = ndx;
			    verts[i + 3] = ndy;
			    colors[i] = color;
			    colors[i+1] = color;
			    colors[i+2] = color;
			    colors[i+3] = color;
			}
			canvas.drawBitmapMesh(head, 1, yCuts, verts, 0, colors, 0, filter);
			
			updateStrokeRect(x-50*scale, y-50*scale, 50*scale + x, 50*scale+y);
			index++;
		} else {
			// The first call only records the edge, because a quad needs two edges.
			starting = false;
		}
		// On both branches, the current edge becomes the previous edge for the next call.
		prevLeft = newLeft;
		prevRight = newRight;
	}
	
	@Override
	public float getHeight() {
		return BrushEngine.height;
	}

	@Override
	public float getWidth() {
		return BrushEngine.width;
	}
	
	@Override
	public void destroy() {
		super.destroy();
		index = 0;
		starting = true;
	}

	@Override
	public Brush copy() {
		// Builds a fresh brush, which slices the image again, and loads its settings from the app
		// preferences.
		Brush brush = new ScanBrush();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		super.load(prefs);
		// Assigned after super.load so that it replaces whatever value loading gave baseSpread.
		baseSpread = 1f;
	}
	
}
