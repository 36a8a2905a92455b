/*
 * Defines the contract for curves that map a position within a duration to a value scaled by
 * range, with chainable configuration and text serialisation. The type constants are the first
 * field written by save. They are also the case labels that
 * InterpolationTester.createInterpolatorFromString switches on.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public interface Interpolator {

	public static final int LINEAR = 0;
	public static final int ACCEL = 1;
	public static final int DECEL = 2;
	public static final int SMOOTH_ACCEL = 3;
	public static final int SMOOTH_DECEL = 4;
	public static final int ACCEL_DECEL = 5;
	public static final int DECEL_ACCEL = 6;
	public static final int ANTICIPATE = 7;
	public static final int OVERSHOOT = 8;
	public static final int CIRCLE = 9;
	public static final int BOOMERANG = 10;
	public static final int RUBBERBAND = 11;
	public static final int RUBBERBAND_IN = 12;
	public static final int RUBBERBAND_OUT = 13;
	public static final int MIRROR = 14;
	public static final int ANDROID = 15;
	
	/**
	 * In the shown implementations, delay and early arrival are fractions of duration that narrow
	 * the active time before the curve is evaluated.
	 */
	public float interpolate(float range, float position, float duration);

	Interpolator setDelay(float delay);
	
	Interpolator setPrematureArrival(float prematureArrival);
	
	Interpolator loop(int loops);
	
	Interpolator reverse();
	
	Interpolator setTransform(Interpolator transform);
	
	Interpolator getTransform();
	
	int getType();
	
	public void save(BufferedWriter buf) throws IOException ;
	
}
