/*
 * Shared static state that turns each pointer sample of a stroke into a drawing pressure: onDown
 * starts a stroke, onMove handles each later sample and writes the result back into the pointer,
 * and onUp ends it. init must run before onDown, which uses the PressureCooker it creates. With
 * pressure on, FADE passes the adjusted pressure through the curve from getPressureCurve and
 * clamps it to 0.25..1, and SPEED uses the stroke speed clamped to 0.2..1. With pressure off, the
 * value is 1.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;

import com.drabelio.custom.anim.interpolators.AccelInterpolator;
import com.drabelio.custom.anim.interpolators.DecelInterpolator;
import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.custom.anim.interpolators.LinearInterpolator;

import custom.utils.Line;

public class Pressure {

	public static final int NONE = 0;
	public static final int FADE = 1;
	public static final int SPEED = 2;
	/**
	 * SCREEN, SIZE and BOTH are values for mode and share their numbers with the type constants.
	 */
	public static final int SCREEN = 1;
	public static final int SIZE = 0;
	public static final int BOTH = 2;
	
	public static int type = FADE;
	public static float intensity = 1;
	public static int mode = SIZE;
	public static boolean on;

	public static float speed, buffer, pressure;
	public static int x, y;
	public static int mul = 1;
	public static int amp = 1;
	public static float prevLength;
	public static long then;
	public static int prevX, prevY;
	public static Pointer prevPointer;
	private static Path path;
	private static PressureCooker cooker;
	
	private static Interpolator interp;
	public static float curve = 0;
	
	static {
		prevPointer = new Pointer(0);
		path = new Path();
		interp = new DecelInterpolator(1.0f);
	}
	
	public static void init(Context context)
	{
		cooker = new PressureCooker(context);
	}
	
	public static void onDown(Pointer p)
	{
		interp = getPressureCurve();
		speed = 0.5f;
		then = System.currentTimeMillis();
		prevLength = 0;
		prevPointer = p.copy();
		// With pressure off, the stroke starts at full pressure 1 before the adjustment.
		pressure = on?p.pressure:1f;
		pressure = cooker.getAdjustedPressure(pressure);
		prevPointer.pressure = pressure;
		prevX = (int) p.x;
		prevY = (int) p.y;
		path = new Path();
		path.moveTo(p.x, p.y);
	}

	public static void onMove(Pointer p)
	{		
		path.lineTo(p.x, p.y);
		PathMeasure pm = new PathMeasure(path, false);
		float length = pm.getLength();
		float dl = length-prevLength;
		
		// Speed is remeasured only after the path grows more than 100 units; for example, 150
		// units in 300 ms gives 150/300*0.8 = 0.4.
		if(dl > 100)
		{
			long now = System.currentTimeMillis();
			int dt = (int) (now-then);
			speed = (dl/dt) * 0.8f;
			then = now;
			prevLength = length;
		}
		
		if(on)
		{
			new Line(prevX, prevY, p.x, p.y);
			if(type == Pressure.FADE)
			{
				pressure = cooker.getAdjustedPressure(p.pressure);

				// The curve is applied to the adjusted pressure above.
				pressure = interp.interpolate(1f, pressure, 1f);
				
				if(pressure<0.25f) pressure = 0.25f;
				if(pressure>1) pressure = 1;
			}
			else if(type == Pressure.SPEED)
			{
				pressure = speed;
				if(pressure<0.2f) pressure = 0.2f;
				if(pressure>1) pressure = 1;
			}
		}
		else
		{
			pressure=1;
		}
		prevPointer.pressure = pressure;
		prevPointer = p.copy();
		p.pressure = pressure;
		prevX = (int) p.x;
		prevY = (int) p.y;
	}
	
	public static void onUp()
	{
		path.rewind();
		if(on)
		{
			pressure *= 0.5f;
		}
	}
	
	public static Interpolator getPressureCurve()
	{
		Interpolator interp;
		
		// A curve of 0 gives a linear mapping, a negative curve decelerates with strength |curve|,
		// and a positive one accelerates.
		if(curve == 0)
		{
			interp = new LinearInterpolator();
		}
		else if(curve < 0)
		{
			interp = new DecelInterpolator(Math.abs(curve));
		}
		else
		{
			interp = new AccelInterpolator(curve);
		}
		
		return interp;
	}
	
}
