/*
 * Keeps one shared, static pressure state for the stroke currently being drawn. onDown resets that
 * state from the first touch point, starts a path and runs the touch pressure through a stylus or
 * finger PressureCooker. onMove extends the path, samples drawing speed, and derives pressure
 * either from the screen reading (cooked, curved, clamped to 0.25–1) or from speed (clamped to
 * 0.2–1), then writes the result into the pointer. onUp rewinds the path. init must run before any
 * touch call, and onMove relies on the path and curve that onDown sets.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.interpolators.AccelInterpolator;
import com.dalvetec.infinitestudio.interpolators.DecelInterpolator;
import com.dalvetec.infinitestudio.interpolators.Interpolator;
import com.dalvetec.infinitestudio.interpolators.LinearInterpolator;

public class Pressure {

	public static boolean on = false;
	public static final int SIZE = 0;
	public static final int SCREEN = 1;
	public static final int SPEED = 2;
	public static int type = SCREEN;
	public static float pressure;
	public static int mode = SIZE;
	public static int mul = 1;
	public static int amp = 1;
	public static int x = 0, y = 0;
	public static int prevX = 0, prevY = 0;
	public static float prevLength = 0;
	public static Pointer prevPointer = new Pointer(0);
	private static Path path = new Path();
	public static final int NONE = 0;
	public static final int FADE = 1;
	public static final int BOTH = 2;
	public static float speed;
	public static long then;
	private static Interpolator interp = new DecelInterpolator(1);
	public static float buffer;
	public static float intensity = 1;
	public static float curve = 0;
	
	private static PressureCooker stylusCooker;
	private static PressureCooker fingerCooker;
	
	/**
	 * Both cookers stay null until this runs, and getCooker would then hand back null to onDown
	 * and onMove.
	 */
	public static void init(Context context) {
		stylusCooker = new PressureCooker(context, "STYLUS");
		fingerCooker = new PressureCooker(context, "FINGER");
	}
	
	public static void onDown(Pointer pointer) {
		// The curve is rebuilt on every touch-down, so a change to curve takes effect from the
		// next stroke.
		interp = getPressureCurve();
		speed = .5f;
		then = System.currentTimeMillis();
		prevLength = 0;
		prevPointer = pointer.copy();
		// With pressure sensing off, the first point starts from 1 before cooking instead of the
		// hardware reading.
		pressure = (on)?(pointer.pressure):(1);
		pressure = getCooker(pointer).getAdjustedPressure(pressure);
		prevPointer.pressure = pressure;
		prevX = (int)pointer.x;
		prevY = (int)pointer.y;
		path = new Path();
		path.moveTo(pointer.x, pointer.y);
	}
	
	private static PressureCooker getCooker(Pointer pointer) {
		return pointer.isStylus()?stylusCooker:fingerCooker;
	}
	
	public static void onMove(Pointer pointer) {
		path.lineTo(pointer.x, pointer.y);
		PathMeasure pm = new PathMeasure(path, false);
		float length = pm.getLength();
		float dl = length - prevLength;
		// Speed is resampled only once the path has grown more than 100 px since the last sample;
		// 120 px over 150 ms gives 120/150 × 0.8 = 0.64.
		if(dl > 100) {
			long now = System.currentTimeMillis();
			int dt = (int) (now - then);
			speed = (dl/dt) * 0.8f;
			then = now;
			prevLength = length;
		}
		
		if(on) {
			Line l = new Line(prevX, prevY, pointer.x, pointer.y);
			if(type == SCREEN) {
				pressure = getCooker(pointer).getAdjustedPressure(pointer.pressure);
				// The cooked reading is shaped by the curve chosen in onDown, then clamped so a
				// light touch never drops below a quarter.
				pressure = interp.interpolate(1, pressure, 1);
				if(pressure < 0.25f) pressure = 0.25f;
				if(pressure > 1) pressure = 1;
			} else if(type == SPEED) {
				pressure = speed;
				if(pressure < .2f) pressure = .2f;
				if(pressure > 1) pressure = 1;
			}
		} else {
			pressure = 1;
		}
		
		// The outgoing previous pointer is stamped with the final pressure before it is replaced
		// by the current one.
		prevPointer.pressure = pressure;
		prevPointer = pointer.copy();
		pointer.pressure = pressure;
		prevX = (int)pointer.x;
		prevY = (int)pointer.y;
	}
	
	public static void onUp() {
		path.rewind();
		if(on) {
			// Lifting the pointer halves the last pressure, but only while sensing is on.
			pressure = pressure * 0.5f;
		}
	}
	
	/**
	 * A curve of 0 gives linear response, a negative value a deceleration curve of that magnitude,
	 * and a positive value an acceleration curve.
	 */
	public static Interpolator getPressureCurve() {
		Interpolator interp;
		if(curve == 0 ) interp = new LinearInterpolator();
		else if(curve < 0) interp = new DecelInterpolator(Math.abs(curve));
		else interp = new AccelInterpolator(curve);
		return interp;
	}
	
}
