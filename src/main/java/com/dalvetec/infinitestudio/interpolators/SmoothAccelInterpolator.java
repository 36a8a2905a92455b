/*
 * Bends the transform's output with a half-sine dip whose depth is 2π times start divided by the
 * window length and which is zero at both ends of the window, so for a positive start the value
 * trails the transform mid-window.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class SmoothAccelInterpolator implements Interpolator {

	float delay_ = 0;
	float preArrive_ = 0;
	int loops_ = 0;
	int loopsCount_ = 0;
	boolean reverse_ = false;
	Interpolator transform_ = new LinearInterpolator();
	@Override
	public float interpolate(float start, float time, float duration) {
		float arrive = preArrive_*duration;
		float delay = delay_*duration;
		arrive = arrive>delay?arrive:duration;
		arrive = arrive<duration?arrive:duration;
		float d =delay;//slow down start of motion by this amount
		float n =delay<0?0:delay;
		d = n>arrive?arrive:n;//don't start deceleration phase until after this real time has been reached
		float n2 =(time-d)>0?(time-d):0;//curve after post arrival point
		float end =duration-(duration-arrive)-d;
		n2 = n2 >= arrive-d?end:n2;//only correct until arrival time
		double x = 1;
		// With x at 1, m is 2π·start/end and m2 is π/end; for start 10 and end 4, m is about 15.7,
		// and at n2 2 the sine is 1, so 15.7 is subtracted.
		double m = (start/((end)/2f))/x*Math.PI;
		double m2 = (x/end)*Math.PI;
		double n21 = transform_.interpolate(start, n2, end)+m*Math.sin(-m2*(n2));
		// Reverse turns each value v into start minus v.
		if(reverse_)n21 = -1.0*n21+start;
		return (float)n21;
	}
	@Override
	public SmoothAccelInterpolator setDelay(float delay) {
		delay_ = delay;
		return this;
	}
	@Override
	public SmoothAccelInterpolator setPrematureArrival(float arrive) {
		preArrive_ = arrive;
		return this;		
	}
	@Override
	public SmoothAccelInterpolator loop(int loops) {
		loops_ = loops;
		return this;
	}
	@Override
	public SmoothAccelInterpolator reverse() {
		reverse_ = !reverse_;
		return this;
	}
	@Override
	public SmoothAccelInterpolator setTransform(Interpolator transform) {
		transform_ = transform;
		return this;
	}
	@Override
	public Interpolator getTransform() {
		return transform_;
	}
	@Override
	public int getType() {
		return 3;
	}
	/**
	 * Writes type, reverse, delay and arrival; this curve has no extra parameter to save.
	 */
	@Override
	public void save(BufferedWriter buf) throws IOException {
		buf.write(Integer.toString(getType()));
		buf.write(":");
		buf.write(Boolean.toString(reverse_));
		buf.write(":");
		buf.write(Float.toString(delay_));
		buf.write(":");
		buf.write(Float.toString(preArrive_));
	}

}
