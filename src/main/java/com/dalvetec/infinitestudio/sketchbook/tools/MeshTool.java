/*
 * A mesh warp tool that deforms a square patch of the stroke bitmap around the finger. `init(rect,
 * m, rm)` copies the current layer into the stroke bitmap. `onDown` sizes the mesh from `radius`
 * and picks the grid vertices near the patch center, weighting each by a falloff curve. Each
 * `onMove` step shifts those vertices by the enabled bloat, swirl, ripple and move effects,
 * redraws the patch through the warped mesh and re-centers the patch on the new finger position.
 * All state is static and shared, so `init` must run before `onDown`, and `onDown` before
 * `onMove`; `apply` then copies the stroke bitmap into a new layer bitmap.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.interpolators.AccelInterpolator;
import com.dalvetec.infinitestudio.interpolators.DecelInterpolator;
import com.dalvetec.infinitestudio.interpolators.Interpolator;
import com.dalvetec.infinitestudio.interpolators.LinearInterpolator;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import java.util.LinkedList;
import java.util.List;

public class MeshTool {

	public static final int QUALITY = 20;
	/**
	 * Side in pixels of the mesh and of the patch bitmaps; `onDown` recomputes it from `radius`.
	 */
	public static int SIZE = 400;
	
	static RectF maxRect = new RectF();
	
	static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint cursor = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	static boolean set = true;
	
	/**
	 * The mesh's own vertex objects: the effects change them in place, and `setFromPoints` pushes
	 * them back into the mesh before drawing.
	 */
	static List<Point> vertices = new LinkedList<Point>();
	private static Mesh mesh;
	private static Paint filter = new Paint();
	
	private static Matrix matrix;
	private static Matrix reverseMatrix;
	
	public static float moveIntensity = 1f;
	public static float bloatIntensity = 0.5f;
	public static float swirlIntensity = 0.5f;
	public static float rippleIntensity = 0f;
	public static boolean mix = true;
	public static boolean pressureEffectsIntensity = true;
	public static boolean pressureEffectsSize = true;
	public static float curve = 1.5f;
	public static boolean move = true;
	public static boolean bloat = true;
	public static boolean swirl = true;
	public static boolean ripple = true;
	public static float radius = 50f;
	
	public static void init(RectF rect, Matrix m, Matrix rm){
		filter.setFilterBitmap(true);
		// `RectF.set` copies the values, so later changes to the caller's rect do not move the
		// drawn outline.
		maxRect.set(rect);

		init();

		cursor.setColor(Color.LTGRAY);
		cursor.setStyle(Style.STROKE);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
	    cursor.setStrokeCap(Paint.Cap.ROUND);
	    cursor.setStrokeWidth(2);
	    cursor.setShadowLayer(2, 1, 1, Color.DKGRAY);
		
		stroke.setStyle(Style.STROKE);
		stroke.setColor(Color.BLACK);
		stroke.setStrokeWidth(2);
		stroke.setAlpha(200);
		set = true;
		
		matrix = m;
		reverseMatrix = rm;

		// Clearing and then drawing the layer makes the stroke bitmap an exact copy, which
		// `onMove` warps and `apply` commits.
		BitmapManager.getCurrentStrokeBitmap().eraseColor(Color.TRANSPARENT);
		BitmapManager.getCurrentStrokeCanvas().drawBitmap(BitmapManager.getCurrentLayerBitmap(), 0, 0, null);
	}
	
	private static void init(){
		mesh = new Mesh(SIZE, SIZE, QUALITY, QUALITY);
		
		vertices = mesh.getPoints();
	}

	public static void draw(Canvas canvas){
		canvas.drawBitmap(BitmapManager.getCurrentStrokeBitmap(), matrix, null);
		canvas.drawRect(maxRect, stroke);
	}
	
	private static float downX;
	private static float downY;

	private static List<MagneticPoint> activePoints;
	
	public static void onDown(float x, float y){
		int prevSize = SIZE;
		// For example, radius 50 gives 200, which stays 200; radius 37 gives 148, which becomes
		// 140; radius 3 gives 12, which is raised to 20.
		SIZE = (int)(radius * 4);
		
		// Snap the mesh size to a multiple of the grid quality
		if(SIZE < 20){
			SIZE = 20;
		}
		int times = SIZE/20;
		SIZE = times * 20;
		
		if(SIZE < 5){
			SIZE = 5;
		}
		// The mesh is rebuilt only when the size changed; otherwise the mesh reset at the end of
		// the last move step is reused.
		if(prevSize != SIZE){
			init();
		}
		
		Point xy = new Point(x, y);
		xy.transform(reverseMatrix);

		//Magnetic points are points near the touch down location
		activePoints = getNeighboringPoints(SIZE/2, SIZE/2);
		Point t = new Point(x, y);
		t.transform(reverseMatrix);
		
		// The touch point, mapped into bitmap coordinates, becomes the center of the patch that
		// the next move warps.
		downX = xy.x;
		downY = xy.y;
	}

	public static void onMove(float x, float y){
		Point xy = new Point(x, y);
		xy.transform(reverseMatrix);

		float dx = Math.abs(xy.x - downX);
		float dy = Math.abs(xy.y - downY);
		
		int times = (int)Math.max(dx/(SIZE/2), dy/(SIZE/2));
		
		times = 1;
		
		// With `times` at 1 the loop runs once, and `tx`, `ty` are the full drag since the last
		// step, in bitmap coordinates.
		for(int i = 0; i < times; i++){
			float tx = (xy.x - downX) * (1f/times);
			float ty = (xy.y - downY) * (1f/times);
			
			// The effects add up on the same vertices in this order, and each offset is scaled by
			// the vertex's influence.
			if(bloat){
				bloat(SIZE/2, SIZE/2);
			}
			if(swirl){
				swirl(SIZE/2, SIZE/2);
			}
			if(ripple){
				ripple(SIZE/2, SIZE/2);
			}
			if(move){
				// For example, a 10 px drag with pressure 0.5 and `moveIntensity` 1 moves a
				// full-influence vertex by 5 px.
				move((pressureEffectsIntensity ? tx*Pressure.pressure : tx) * moveIntensity, 
					(pressureEffectsIntensity ? ty*Pressure.pressure : ty) * moveIntensity);
			}
			
			RectF rect = new RectF(downX - SIZE/2, downY - SIZE/2, downX + SIZE/2, downY + SIZE/2);
			
			Bitmap temp = Bitmap.createBitmap(SIZE, SIZE, Config.ARGB_8888);
			Canvas tempCanvas = new Canvas(temp);
			
			Bitmap temp2 = Bitmap.createBitmap(SIZE, SIZE, Config.ARGB_8888);
			Canvas tempCanvas2 = new Canvas(temp2);
			
			mesh.setFromPoints(vertices);
			
			Paint clear = new Paint();
			clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			
			temp.eraseColor(Color.TRANSPARENT);
			// The offset puts the patch corner (downX - SIZE/2, downY - SIZE/2) at the origin of
			// `temp2`; with downX 300 and SIZE 200, bitmap columns 200 to 400 land on 0 to 200.
			tempCanvas2.drawBitmap(BitmapManager.getCurrentStrokeBitmap(), (-downX + SIZE/2), (-downY + SIZE/2), filter);
			// The mesh renders the copied patch into `temp`; `mix` decides whether bitmap
			// filtering is used.
			mesh.draw(tempCanvas, temp2, mix ? filter : null);
			
			// The area is cleared first because `temp` is drawn with default blending, which would
			// leave the unwarped pixels showing through its transparent parts.
			BitmapManager.getCurrentStrokeCanvas().drawRect(rect, clear);
			BitmapManager.getCurrentStrokeCanvas().drawBitmap(temp, downX - SIZE/2, downY - SIZE/2, null);
			
			// Moving the center to the finger makes the next step warp around the new point, so
			// content is dragged along the path.
			downX = xy.x;
			downY = xy.y;
			// The warp is now in the stroke bitmap, so the mesh is reset and the vertices and
			// active points are read again for the next step.
			mesh.reset();
			vertices = mesh.getPoints();
			
			//Magnetic points are points near the touch down location
			activePoints = getNeighboringPoints(SIZE/2, SIZE/2);
		}
	}

	public static void onUp(){

	}
	
	private static void ripple(float x, float y){
		Point t = new Point(x, y);
		t.transform(reverseMatrix);
		
		for(MagneticPoint p : activePoints){
			Line line = new Line(t, p.point);
			// A new random direction for every vertex on every step makes a jitter; its size is
			// SIZE/4 * rippleIntensity * 0.1, which is zero at the default intensity 0.
			double ang = Math.random() * 2 * Math.PI;
			
			float s = SIZE/4;
			
			float tx = (float) ((pressureEffectsIntensity ? Pressure.pressure : 1) * s * rippleIntensity * .1f * Math.cos(ang * 2));
			float ty = (float) ((pressureEffectsIntensity ? Pressure.pressure : 1) * s * rippleIntensity * .1f * Math.sin(ang * 2));
			
			p.move(tx, ty);
		}
	}
	
	private static void bloat(float x, float y){
		Point t = new Point(x, y);
		
		for(MagneticPoint p : activePoints){
			Line line = new Line(t, p.point);
			float ang = line.getAngle();
			
			float s = SIZE/2;
			
			// The factor (bloatIntensity - 0.5) is zero at 0.5 and changes sign around it. For
			// example, SIZE 200, intensity 1 and pressure 1 give 100 * 0.5 * 0.1 = 5 px along the
			// vertex's angle from the center.
			float tx = (float) ((pressureEffectsIntensity ? Pressure.pressure : 1) * s * (bloatIntensity-0.5f) * .1f *  Math.cos(ang));
			float ty = (float) ((pressureEffectsIntensity ? Pressure.pressure : 1) * s * (bloatIntensity-0.5f) * .1f *  Math.sin(ang));
			
			p.move(tx, ty);
		}
	}
	
	private static void move(float tx, float ty){
		for(MagneticPoint p : activePoints){
			p.move(tx, ty);
		}
	}
	
	private static void swirl(float x, float y){
		Point t = new Point(x, y);
		
		for(MagneticPoint p : activePoints){
			Line line = new Line(t, p.point);
			float ang = line.getAngle();
			// Adding 3π/2 turns the offset a quarter turn from the center-to-vertex angle, so
			// vertices move around the center. The sign of (swirlIntensity - 0.5) picks the
			// direction, and intensity 1 gives 5 px.
			float tx = (float) ((pressureEffectsIntensity ? Pressure.pressure : 1) * 10 * (swirlIntensity - 0.5f) * Math.cos(ang + 3*Math.PI/2));
			float ty = (float) ((pressureEffectsIntensity ? Pressure.pressure : 1) * 10 * (swirlIntensity - 0.5f) * Math.sin(ang + 3*Math.PI/2));
			p.move(tx, ty);
		}
	}
	
	/**
	 * A linear search: on ties the earlier vertex is kept because of the strict comparison, and an
	 * empty list returns null.
	 */
	private static Point getClosestPoint(float x, float y){
		float min = 0;
		Point closest = null;
		
		for(int i = 0; i < vertices.size(); i++){
			Point p = vertices.get(i);
			float dist = (float) Math.sqrt(Math.pow(x - p.x, 2) + Math.pow(y - p.y, 2));
			
			if(closest == null || dist < min){
				min = dist;
				closest = p;
			}
		}
		
		return closest;
	}
	
	private static List<MagneticPoint> getNeighboringPoints(float x, float y){
		List<MagneticPoint> points = new LinkedList<MagneticPoint>();

		// With pressure scaling on, zero pressure makes the square empty; `RectF.contains` is then
		// false, so no points are picked.
		float d = SIZE/2 * (pressureEffectsSize ? Pressure.pressure : 1);
		
		RectF r = new RectF(x - d, y - d, x + d, y + d);
		
		for(Point p : vertices){
			if(r.contains(p.x, p.y)){
				float dist = UsefulMethods.dist(x, y, p.x, p.y);
				float i = (dist)/d;

				// The square is a cheap first test; this check keeps only vertices inside the
				// circle of radius d. For example, with d = 100 a vertex 50 away gives i = 0.5,
				// and the curve maps it to an influence that is highest near the center and near
				// zero at the edge.
				if(i < 1){
					i = getCurve().interpolate(1, i, 1);
					points.add(new MagneticPoint(p, 1 - i));
				}
			}
		}
		
		return points;
	}
	
	/**
	 * The layer is replaced by a new layer-sized ARGB_8888 copy of the warped stroke bitmap.
	 */
	public static void apply(Matrix matrix){
		Bitmap bitmap = Bitmap.createBitmap(BitmapManager.getCurrentLayerBitmap().getWidth(), BitmapManager.getCurrentLayerBitmap().getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		c.drawBitmap(BitmapManager.getCurrentStrokeBitmap(), 0, 0, null);
		BitmapManager.setCurrentLayerBitmap(bitmap);
	}
	
	//TODO:CURVES store as an enum
	public static Interpolator getCurve(){
		// A curve of 0 is linear; a negative value gives deceleration of strength |curve|, and a
		// positive one acceleration, so the default 1.5 gives AccelInterpolator(1.5).
		Interpolator interp;
		if(curve == 0){
			interp = new LinearInterpolator();
		}else if(curve < 0){
			interp = new DecelInterpolator(Math.abs(curve));
		}else{
			interp = new AccelInterpolator(curve);
		}
		return interp;
	}
	
	/**
	 * The same mapping as `getCurve`, with acceleration and deceleration swapped.
	 */
	public static Interpolator getReverseCurve(){
		Interpolator interp;
		if(curve == 0){
			interp = new LinearInterpolator();
		}else if(curve < 0){
			interp = new AccelInterpolator(Math.abs(curve));
		}else{
			interp = new DecelInterpolator(curve);
		}
		return interp;
	}
	
	/**
	 * Wraps a vertex taken from `vertices`, so moving it changes the mesh vertex itself; the
	 * influence ranges from 0 to 1 and scales each offset.
	 */
	private static class MagneticPoint{
		private float influence;
		Point point;
		
		public MagneticPoint(Point point, float influence){
			this.point = point;
			this.influence = influence;
		}
		
		public void move(float tx, float ty){
			point.x += tx * influence;
			point.y += ty * influence;
		}
		
	}
}
