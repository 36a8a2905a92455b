/*
 * Lets the user warp the current layer by dragging a four-corner quad, kept in static fields
 * shared by every method. init must run first: it seeds the corners from a rectangle and stores
 * the view matrix and its reverse. onDown picks an edit case from where the touch lands and
 * snapshots the center and corner angles. onMove reshapes the quad from those snapshots, draw
 * previews the warped layer under the quad outline, and apply writes the warped pixels back
 * through BitmapManager.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import java.util.LinkedList;
import java.util.List;

public class FreeTransformTool
{

	static Paint filter = new Paint();
	/**
	 * Copy of the rectangle given to init; nothing else reshapes it, so draw outlines it as the
	 * quad's starting frame.
	 */
	static RectF maxRect = new RectF();

	/**
	 * Corner cases 0 to 3 follow the same clockwise order as the corner list in getClosestCase, so
	 * the nearest corner's index is returned directly as the edit case.
	 */
	private static final int TOP_LEFT = 0, TOP_RIGHT = 1, BOTTOM_RIGHT = 2, BOTTOM_LEFT = 3, LEFT = 4, TOP = 5, RIGHT = 6, BOTTOM = 7, MOVE = 8, ROTATE = 9;
	private static int editCase;

	static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG), cursor = new Paint(
			Paint.ANTI_ALIAS_FLAG);
	static boolean set = true;
	private static Matrix matrix;
	private static Matrix reverseMatrix;

	static Point topLeft = new Point(0,0), topRight = new Point(0,0), bottomRight = new Point(0,0), bottomLeft = new Point(0,0);
	
	/**
	 * The rectangle is copied into maxRect and split into four fresh corner Points; m and rm are
	 * kept by reference, so later changes the caller makes to them show up in draw.
	 */
	public static void init(RectF rect, Matrix m, Matrix rm) {
		filter.setFilterBitmap(true);
		maxRect.set(rect);

		topLeft = new Point(rect.left, rect.top);
		bottomRight = new Point(rect.right, rect.bottom);
		topRight = new Point(rect.right, rect.top);
		bottomLeft = new Point(rect.left, rect.bottom);

		cursor.setColor(Color.LTGRAY);
		cursor.setStyle(Paint.Style.STROKE);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(2f);
		cursor.setShadowLayer(2.0f, 1.0f, 1.0f, Color.DKGRAY);

		stroke.setStyle(Paint.Style.STROKE);
		stroke.setColor(Color.BLACK);
		stroke.setStrokeWidth(2f);
		stroke.setAlpha(200);

		set = true;
		
		matrix = m;
		reverseMatrix = rm;
	}

	/**
	 * The outline is drawn without a matrix, so the corners live in canvas coordinates; copies are
	 * mapped through reverseMatrix into layer-bitmap space, leaving the stored corners unchanged.
	 */
	public static void draw(Canvas canvas) {

		Point topLeft2 = new Point(topLeft.x,topLeft.y);
		Point topRight2 = new Point(topRight.x,topRight.y);
		Point bottomRight2 = new Point(bottomRight.x,bottomRight.y);
		Point bottomLeft2 = new Point(bottomLeft.x,bottomLeft.y);
		
		topLeft2.transform(reverseMatrix);
		topRight2.transform(reverseMatrix);
		bottomRight2.transform(reverseMatrix);
		bottomLeft2.transform(reverseMatrix);
		
		int iw = BitmapManager.getCurrentLayerBitmap().getWidth();
		int ih = BitmapManager.getCurrentLayerBitmap().getHeight();
		Matrix m = new Matrix();
		float[] src = { 0, 0, iw, 0, iw, ih, 0, ih };
		float[] dst = {topLeft2.x,topLeft2.y,topRight2.x,topRight2.y,bottomRight2.x,bottomRight2.y,bottomLeft2.x,bottomLeft2.y};
		// src.length >> 1 is 8 >> 1 = 4 point pairs, so setPolyToPoly builds a full perspective
		// map that sends (0,0), (iw,0), (iw,ih) and (0,ih) onto the quad in the same clockwise
		// order.
		m.setPolyToPoly(src, 0, dst, 0, src.length >> 1);

		// The warp is rendered into a new bitmap the size of the layer, so anything the quad
		// pushes outside 0..iw by 0..ih is cut off; that result is then drawn through matrix into
		// canvas space.
		Bitmap bitmap = Bitmap.createBitmap(BitmapManager
				.getCurrentLayerBitmap().getWidth(), BitmapManager
				.getCurrentLayerBitmap().getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		c.drawBitmap(BitmapManager.getCurrentLayerBitmap(), m, filter);

		canvas.drawBitmap(bitmap, matrix, filter);

		Path path = new Path();
		path.moveTo(topLeft.x, topLeft.y);
		path.lineTo(topRight.x, topRight.y);
		path.lineTo(bottomRight.x, bottomRight.y);
		path.lineTo(bottomLeft.x, bottomLeft.y);
		path.close();
		canvas.drawPath(path, cursor);

		canvas.drawRect(maxRect, stroke);

	}
	
	/**
	 * Snapshot taken in onDown: the touch radius and angle around the center, and each corner's
	 * angle around that center in degrees. onMove rebuilds the corners from these rather than from
	 * their current positions.
	 */
	private static float downX, downY, downR, downAngle, downTLAngle, downTRAngle, downBRAngle, downBLAngle;
	private static Point downCenter;
	
	public static void onDown(float x, float y) {

		editCase = getClosestCase(x, y);
		
		// The center is the midpoint of the topLeft to bottomRight diagonal, which for a
		// parallelogram is also the midpoint of the other diagonal.
		Line line = new Line(topLeft,bottomRight);
		Point center = line.getCenter();

		Line tlc = new Line(center,topLeft);
		Line trc = new Line(center,topRight);
		Line brc = new Line(center,bottomRight);
		Line blc = new Line(center,bottomLeft);
		
		downR = UsefulMethods.dist(center.x, center.y, x, y);
		downAngle = (float) Math.toDegrees(line.getAngle());
		downCenter = center;
		downTLAngle = (float) Math.toDegrees(tlc.getAngle());
		downTRAngle = (float) Math.toDegrees(trc.getAngle());
		downBRAngle = (float) Math.toDegrees(brc.getAngle());
		downBLAngle = (float) Math.toDegrees(blc.getAngle());
		
		// For rotation every corner is later placed at the center-to-topLeft distance, not the
		// touch distance, and downAngle becomes the touch angle so onMove can measure how far the
		// finger has turned.
		if(editCase==ROTATE){
			downR = tlc.getLength();
			line = new Line(downCenter,new Point(x,y));
			downAngle = (float) Math.toDegrees(line.getAngle());
		}
		downX = x;
		downY = y;
		
	}

	/**
	 * tx and ty are per-event deltas because downX and downY are reset at the end of each call; tr
	 * is the finger's current distance from the center fixed at onDown.
	 */
	public static void onMove(float x, float y) {

		float tx = x - downX;
		float ty = y - downY;

		float tr = UsefulMethods.dist(downCenter.x, downCenter.y, x, y);
		
		switch (editCase) {

		// All four corners go to radius tr along their onDown angles, so a rectangle scales about
		// its center: with the center at (100,100) and the finger 50 px away, every corner ends 50
		// px from (100,100).
		case TOP_LEFT:
		case TOP_RIGHT:
		case BOTTOM_RIGHT:
		case BOTTOM_LEFT:
			
			topLeft.x = (float) (downCenter.x+tr*Math.cos(Math.toRadians(downTLAngle)));
			topLeft.y = (float) (downCenter.y+tr*Math.sin(Math.toRadians(downTLAngle)));

			topRight.x = (float) (downCenter.x+tr*Math.cos(Math.toRadians(downTRAngle)));
			topRight.y = (float) (downCenter.y+tr*Math.sin(Math.toRadians(downTRAngle)));

			bottomRight.x = (float) (downCenter.x+tr*Math.cos(Math.toRadians(downBRAngle)));
			bottomRight.y = (float) (downCenter.y+tr*Math.sin(Math.toRadians(downBRAngle)));

			bottomLeft.x = (float) (downCenter.x+tr*Math.cos(Math.toRadians(downBLAngle)));
			bottomLeft.y = (float) (downCenter.y+tr*Math.sin(Math.toRadians(downBLAngle)));

			break;
			
		// The grabbed side moves by the delta and the opposite side by its negative, so the quad
		// changes symmetrically about its center; dragging the left edge 10 px left moves the left
		// corners to x-10 and the right ones to x+10.
		case LEFT:
			topLeft.x += tx;
			bottomLeft.x += tx;
			topRight.x -= tx;
			bottomRight.x -= tx;
			break;
		case TOP:
			topLeft.y += ty;
			topRight.y += ty;
			bottomLeft.y -= ty;
			bottomRight.y -= ty;
			break;
		case RIGHT:
			topRight.x += tx;
			bottomRight.x += tx;
			topLeft.x -= tx;
			bottomLeft.x -= tx;
			break;
		case BOTTOM:
			bottomRight.y += ty;
			bottomLeft.y += ty;
			topRight.y -= ty;
			topLeft.y -= ty;
			break;
		case MOVE:
			topLeft.x += tx;
			topLeft.y += ty;
			topRight.x += tx;
			topRight.y += ty;
			bottomRight.x += tx;
			bottomRight.y += ty;
			bottomLeft.x += tx;
			bottomLeft.y += ty;
			break;
		// The angle change since the last event is added to every corner angle and downAngle moves
		// forward, so rotation accumulates across moves; a whole-turn jump in that change leaves
		// cos and sin, and so the corners, unchanged.
		case ROTATE:
			
			Line line = new Line(downCenter,new Point(x,y));
			float angle = (float) Math.toDegrees(line.getAngle());

			downTLAngle += angle - downAngle;
			downTRAngle += angle - downAngle;
			downBRAngle += angle - downAngle;
			downBLAngle += angle - downAngle;
			downAngle = angle;
			
			tr = downR;
			
			topLeft.x = (float) (downCenter.x+tr*Math.cos(Math.toRadians(downTLAngle)));
			topLeft.y = (float) (downCenter.y+tr*Math.sin(Math.toRadians(downTLAngle)));

			topRight.x = (float) (downCenter.x+tr*Math.cos(Math.toRadians(downTRAngle)));
			topRight.y = (float) (downCenter.y+tr*Math.sin(Math.toRadians(downTRAngle)));

			bottomRight.x = (float) (downCenter.x+tr*Math.cos(Math.toRadians(downBRAngle)));
			bottomRight.y = (float) (downCenter.y+tr*Math.sin(Math.toRadians(downBRAngle)));

			bottomLeft.x = (float) (downCenter.x+tr*Math.cos(Math.toRadians(downBLAngle)));
			bottomLeft.y = (float) (downCenter.y+tr*Math.sin(Math.toRadians(downBLAngle)));
		}
		
		downX = x;
		downY = y;
		
	}

	public static void onUp() {

	}

	/**
	 * The nearest corner within 40 px wins and gives its index 0 to 3, ties going to the earlier
	 * corner. Beyond 40 px, edges within 20 px are tried, then the inside of the quad gives MOVE,
	 * and anything else is ROTATE. Example: 60 px from every corner but 10 px from the top edge
	 * gives TOP.
	 */
	private static int getClosestCase(float x, float y) {

		// list all points in order
		List<Point> points = new LinkedList<Point>();
		points.add(topLeft);
		points.add(topRight);
		points.add(bottomRight);
		points.add(bottomLeft);
		
		Line tltr = new Line(topLeft, topRight);
		Line trbr = new Line(topRight, bottomRight);
		Line brbl = new Line(bottomRight, bottomLeft);
		Line bltl = new Line(bottomLeft, topLeft);

		float min = 0;
		int closest = -1;
		
		for (int i = 0; i < points.size(); i++) {
			
			Point p = points.get(i);
			float dist = (float) Math.sqrt(Math.pow(x - p.x, 2) + Math.pow(y - p.y, 2));

			if (closest == -1 || dist < min) {
				min = dist;
				closest = i;
			}
		}

		// getClosestPoint may return null for an edge, so only the non-null edge points are
		// collected; the order left, top, right, bottom decides ties.
		if (min > 40) {

			Point t = new Point(x,y);
			
			// Check each line
			Point tp = tltr.getClosestPoint(t, 5);
			Point rp = trbr.getClosestPoint(t, 5);
			Point bp = brbl.getClosestPoint(t, 5);
			Point lp = bltl.getClosestPoint(t, 5);
			
			points.clear();
			if(lp != null)
				points.add(lp);
			if(tp != null)
				points.add(tp);
			if(rp != null)
				points.add(rp);
			if(bp != null)
				points.add(bp);
			
			min = 0;
			Point pt = null;
			for (int i = 0; i < points.size(); i++) {

				Point p = points.get(i);
				float dist = (float) Math.sqrt(Math.pow(x - p.x, 2) + Math.pow(y - p.y, 2));

				if (pt == null || dist < min) {
					min = dist;
					pt = p;
				}

			}

			// The region is the filled quad clipped to the Camera.w by Camera.h rectangle, so a
			// touch outside that area is never inside and gives ROTATE.
			if (pt == null || min >= 20)// check within bounds
			{

				Path path = new Path();
				path.moveTo(topLeft.x, topLeft.y);
				path.lineTo(topRight.x, topRight.y);
				path.lineTo(bottomRight.x, bottomRight.y);
				path.lineTo(bottomLeft.x, bottomLeft.y);
				Region r = new Region();
				r.setPath(path, new Region(new Rect(0, 0, Camera.w, Camera.h)));

				if (r.contains((int) x, (int) y))
					return MOVE;

				return ROTATE;

			}

			// pt is one of the edge points by identity, so one of these tests always matches here,
			// and the final return of closest is reached only when a corner lay within 40 px.
			if (pt == lp)
				return LEFT;
			if (pt == tp)
				return TOP;
			if (pt == rp)
				return RIGHT;
			if (pt == bp)
				return BOTTOM;

		}

		return closest;

	}

	/**
	 * Same warp as draw, but the corners go through the passed matrix instead of reverseMatrix,
	 * and the result replaces the current layer bitmap at the layer's size, so content warped
	 * outside it is lost.
	 */
	public static void apply(Matrix matrix){

		Point topLeft2 = new Point(topLeft.x,topLeft.y);
		Point topRight2 = new Point(topRight.x,topRight.y);
		Point bottomRight2 = new Point(bottomRight.x,bottomRight.y);
		Point bottomLeft2 = new Point(bottomLeft.x,bottomLeft.y);
		
		topLeft2.transform(matrix);
		topRight2.transform(matrix);
		bottomRight2.transform(matrix);
		bottomLeft2.transform(matrix);
		
		int iw = BitmapManager.getCurrentLayerBitmap().getWidth();
		int ih = BitmapManager.getCurrentLayerBitmap().getHeight();
		Matrix m = new Matrix();
		float[] src = { 0, 0, iw, 0, iw, ih, 0, ih };
		float[] dst = {topLeft2.x,topLeft2.y,topRight2.x,topRight2.y,bottomRight2.x,bottomRight2.y,bottomLeft2.x,bottomLeft2.y};
		m.setPolyToPoly(src, 0, dst, 0, src.length >> 1);

		Bitmap bitmap = Bitmap.createBitmap(BitmapManager
				.getCurrentLayerBitmap().getWidth(), BitmapManager
				.getCurrentLayerBitmap().getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		c.drawBitmap(BitmapManager.getCurrentLayerBitmap(), m, filter);

		BitmapManager.setCurrentLayerBitmap(bitmap);
		
	}
	
}
