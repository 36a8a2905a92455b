/*
 * Holds a shared set of guide paths, draws them as faint lines, and pulls touch points toward
 * points sampled along them. buildSnapMap samples every path into snapMap. snap, getSnap and
 * snapToCurrentMap then search a square of RANGE around a point for the nearest sample, and snap
 * and snapToCurrentMap move the point toward it by an amount from gravitator. onDown, onMove and
 * onUp pass touches on to Symmetry, and onMove snaps first when forceSnap is set. The lists and
 * paints are static and shared, so buildSnapMap must run again after paths changes for snapping to
 * see the new guides.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.MainView;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.interpolators.AccelInterpolator;
import com.dalvetec.infinitestudio.interpolators.DecelInterpolator;
import com.dalvetec.infinitestudio.interpolators.Interpolator;
import com.dalvetec.infinitestudio.interpolators.LinearInterpolator;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import java.util.LinkedList;
import java.util.List;

public class GuideLines {

	public static final float TOUCH_SIZE = 40;
	public static int SNAP_DISTANCE = 50;
	
	/**
	 * Guide paths drawn by draw and sampled by buildSnapMap; both skip null entries.
	 */
	public static List<Path> paths = new LinkedList<Path>();
	/**
	 * Points sampled along paths, rebuilt only by buildSnapMap and searched by snap and getSnap.
	 */
	private static List<Point> snapMap = new LinkedList<Point>();
	private static List<Point> currentMap = new LinkedList<Point>();
	public static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static Paint snapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	boolean showGrid = false;
	public static boolean snap = true;
	public static Interpolator interp = new AccelInterpolator(0.2f);
	public static boolean forceSnap = false;
	
	public static Interpolator gravitator = new AccelInterpolator(0.5f);
	/**
	 * Half-width of the search square and, in snap, the exclusive distance limit; it is also
	 * passed to gravitator as the full range.
	 */
	public static int RANGE = 50;
    
	/**
	 * Picks white on a dark background (HSV value under 0.5) and black otherwise, and copies that
	 * color to fill. snapPaint is then derived from paint with a dotted effect.
	 */
	public static void init(){
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
        paint.setAlpha( 60 );
        float[] hsv = new float[3];
        Color.colorToHSV( MainView.background, hsv );
		if( hsv[2] < 0.5f ){
			paint.setColor( Color.WHITE );
		}
		else{
			paint.setColor( Color.BLACK );
		}
		fill.setStyle(Paint.Style.FILL);
		fill.setColor( paint.getColor() );
		
		clear();
        snapPaint.set(paint);
        // The intervals 2 on, 10 off, repeated, give a dotted stroke; phase 0 starts on a dash.
        DashPathEffect dot = new DashPathEffect(new float[] { 2, 10, 2, 10 }, 0);
        snapPaint.setPathEffect(dot);
	}
	
	/**
	 * Recomputes the colors from the current background on every call, so the guides follow a
	 * background change, then strokes each non-null path. Alpha is set after setColor because
	 * setColor also replaces the alpha.
	 */
	public synchronized static void draw(Canvas canvas){
        float[] hsv = new float[3];
        Color.colorToHSV( MainView.background, hsv );
		if( hsv[2] < 0.5f ){
			paint.setColor( Color.WHITE );
			snapPaint.setColor( Color.WHITE );
		}
		else{
			paint.setColor( Color.BLACK );
			snapPaint.setColor( Color.BLACK );
		}
        paint.setAlpha( 60 );
        snapPaint.setAlpha( 60 );
		fill.setColor( paint.getColor() );
		for( Path path : paths ){
			if( path != null ){
				canvas.drawPath(path, paint);
			}
		}
	}

	public static void transform( Matrix matrix ){
	}
	
	public synchronized static void clear(){
	}
	
	/**
	 * Returns the closest snapMap sample inside the square of half-width RANGE, or null if none
	 * lies inside. The best == null test accepts the first sample in the square even beyond RANGE,
	 * for example a corner sample about 70.7 away when RANGE is 50; later samples must then be
	 * strictly closer.
	 */
	public static Point getSnap( Point point ){
		RectF rect = new RectF( point.x - RANGE, point.y - RANGE, point.x + RANGE, point.y + RANGE );
		Point best = null;
		float distance = (float) RANGE;
		for( Point p : snapMap ){
			if( rect.contains( p.x, p.y ) ){
				float dist = UsefulMethods.dist( point.x, point.y, p.x, p.y );
				if( dist < distance || best == null ){
					distance = dist;
					best = p;
				}
			}
		}
		return best;
	}
	
	/**
	 * Moves point in place toward the nearest snapMap sample that is strictly closer than RANGE.
	 * Unlike getSnap, a corner sample 50 or more away is ignored, and with no qualifying sample
	 * the point is left unchanged.
	 */
	public synchronized static void snap( Point point ){
		RectF rect = new RectF( point.x - RANGE, point.y - RANGE, point.x + RANGE, point.y + RANGE );
		Point best = null;
		float distance = (float) RANGE;
		for( Point p : snapMap ){
			if( rect.contains( p.x, p.y ) ){
				float dist = UsefulMethods.dist( point.x, point.y, p.x, p.y );
				if( dist < distance ){
					distance = dist;
					best = p;
				}
			}
		}
		// pull the point toward the nearest snap point
		if( best != null ){
			Line line = new Line( point.x, point.y, best.x, best.y );
			float length = line.getLength();
			float angle = line.getAngle();
			// The step along the line to best comes from gravitator, given the distance, what
			// remains of RANGE, and RANGE; setGravity decides its curve.
			float pull = gravitator.interpolate( length, RANGE - length, RANGE );
			point.x += pull * Math.cos( angle );
			point.y += pull * Math.sin( angle );
		}
	}
	
	/**
	 * Same pull as snap, but over currentMap and skipping its last ten entries; with ten or fewer
	 * entries the loop does not run and point is unchanged.
	 */
	public synchronized static void snapToCurrentMap( Point point ){
		RectF rect = new RectF( point.x - RANGE, point.y - RANGE, point.x + RANGE, point.y + RANGE );
		Point best = null;
		float distance = (float) RANGE;
		for( int i = 0; i < currentMap.size() - 10; i++ ){
			Point p = currentMap.get(i);
			if( rect.contains( p.x, p.y ) ){
				float dist = UsefulMethods.dist( point.x, point.y, p.x, p.y );
				if( dist < distance ){
					distance = dist;
					best = p;
				}
			}
		}
		if( best != null ){
			Line line = new Line( point.x, point.y, best.x, best.y );
			float length = line.getLength();
			float angle = line.getAngle();
			float pull = gravitator.interpolate( length, RANGE - length, RANGE );
			point.x += pull * Math.cos( angle );
			point.y += pull * Math.sin( angle );
		}
	}

	/**
	 * Starts a stroke: clears forceSnap and hands the point to Symmetry.
	 */
	public static void onDown( float x, float y ) {
		forceSnap = false;
		Point point = new Point( x, y );
		Symmetry.onDown(point.x, point.y);
	}
	
	public static void onMove( float x, float y ) {
		Point point = new Point( x, y );
		// When forceSnap is set, the point is pulled toward a guide before Symmetry sees it.
		if( forceSnap ){
			snap( point );
		}
		Symmetry.onMove(point.x, point.y);
	}
	
	/**
	 * Maps a percent to one interpolator shared by interp and gravitator: 20 gives
	 * AccelInterpolator(3), 50 gives LinearInterpolator, and 80 gives DecelInterpolator(3). The
	 * factor grows by 0.1 per percent away from 50 and reaches 5 at 0 or 100.
	 */
	public static void setGravity( int percent ) {
		float per = percent / 100f;
		if( per < 0.5f ){
			interp = gravitator = new AccelInterpolator( ( 0.5f - per ) * 10f );
		}
		else if( per == 0.5f ){
			interp = gravitator = new LinearInterpolator();
		}
		else{
			interp = gravitator = new DecelInterpolator( ( per - 0.5f ) * 10f );
		}
	}
	
	public static void onUp( Canvas canvas ) {
		Symmetry.onUp( canvas );
	}

	/**
	 * Rebuilds snapMap from scratch, taking one sample every 5 units of length along each non-null
	 * path. The loop stops before the full length, so a path of length 12 yields samples at 0, 5
	 * and 10 and its end is not sampled; a zero-length path adds none.
	 */
	public static void buildSnapMap() {
		snapMap.clear();
		for( Path p : paths ){
			if( p != null ){
				PathMeasure pm = new PathMeasure( p, false );
				float length = pm.getLength();
				float[] pos = new float[2];
				for( int i = 0; i < length; i += 5 ){
					pm.getPosTan( i, pos, null );
					snapMap.add( new Point( pos[0], pos[1] ) );
				}
			}
		}
	}	
	
}
