/*
 * Oscillates with a negative sine that completes period_ cycles over the time window, scaled by
 * how far the transform's output lies from start, so the result is an offset around 0 rather than
 * around start.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class RubberbandInterpolator implements Interpolator {

	float period_ = 2;
	float delay_ = 0;
	float preArrive_ = 0;
	int loops_ = 0;
	int loopsCount_ = 0;
	boolean reverse_ = false;
	Interpolator transform_ = new LinearInterpolator();
	public RubberbandInterpolator(float period) {
		period_ = period;
	}
	@Override
	public float interpolate(float start, float time, float duration) {

		float arrive = preArrive_*duration;
		// Both fractions scale by duration, so delay_ 0.25 on duration 8 holds the curve at its n2
		// 0 value until time 2.
		float delay = delay_*duration;
		arrive = arrive>delay?arrive:duration;
		arrive = arrive<duration?arrive:duration;
		float d =delay;//slow down start of motion by this percentage
		float n =delay<0?0:delay;
		d = n>arrive?arrive:n;//don't start deceleration phase until after this percentage of the duration
		float n2 =(time-d)>0?(time-d):0;//curve after post arrival point
		float end =duration-(duration-arrive)-d;
		n2 = n2 >= arrive-d?end:n2;//only correct until arrival time

	    float period = period_;

    	// The phase runs from 0 to 2π times period_ as n2 reaches end; with period 2, at n2 =
    	// end/8 the phase is π/2 and the value is start minus the transform's output, and any
    	// whole or half period ends at 0.
    	double value = (-start + transform_.interpolate(start, n2, end))*-Math.sin(2f*period*Math.PI*(n2)/(end));
    	if(reverse_)value = -1.0*value+start;
    	return (float)value;
	}
	@Override
	public RubberbandInterpolator setDelay(float delay) {
		delay_ = delay;
		return this;
	}
	@Override
	public RubberbandInterpolator setPrematureArrival(float arrive) {
		preArrive_ = arrive;
		return this;
	}
	@Override
	public RubberbandInterpolator loop(int loops) {
		loops_ = loops;
		return this;
	}
	@Override
	public RubberbandInterpolator reverse() {
		reverse_ = !reverse_;
		return this;
	}
	@Override
	public RubberbandInterpolator setTransform(Interpolator transform) {
		transform_ = transform;
		return this;
	}
	@Override
	public Interpolator getTransform() {
		return transform_;
	}
	@Override
	public int getType() {
		return 11;
	}
	public void setPeriod(float value) {
		period_ = value;
	}
	@Override
	public void save(BufferedWriter buf) throws IOException {
		buf.write(Integer.toString(getType()));
		buf.write(":");
		buf.write(Boolean.toString(reverse_));
		buf.write(":");
		buf.write(Float.toString(delay_));
		buf.write(":");
		buf.write(Float.toString(preArrive_));
		buf.write(":");
		buf.write(Float.toString(period_));
	}

}
