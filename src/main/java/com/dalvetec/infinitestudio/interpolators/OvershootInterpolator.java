/*
 * Maps elapsed time to a parabola that climbs from 0 to overshoot_ times start and settles on
 * start at the end of a window set by delay and premature-arrival fractions; the chained setters
 * hold that state for interpolate and save.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class OvershootInterpolator implements Interpolator {

	float overshoot_ = 1.2f;

	float delay_ = 0;
	float preArrive_ = 0;
	int loops_ = 0;
	int loopsCount_ = 0;
	boolean reverse_ = false;
	public OvershootInterpolator(float overshoot){
		overshoot_ = overshoot;
	}
	@Override
	public float interpolate(float start, float time, float duration) {
		// Example: duration 10, delay_ 0.2 and preArrive_ 0.8 give arrive 8, d 2 and end 6, so
		// time 5 maps to 3 and time 9 clamps to 6; a preArrive_ of 0 means the full duration.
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
		float overshoot = (overshoot_*start)-start;
		double n21;
		if(start<0) {
			// Turns overshoot into the positive peak magnitude, so this branch runs the same curve
			// on -start and negates the result.
			overshoot = -overshoot-start;
			float n2x = (float) (-Math.sqrt((overshoot+start)*overshoot) + overshoot);
			n2x = n2x/(-start/end);
			n21 = -overshoot*(Math.pow((n2-n2x)/n2x, 2)) + overshoot;
			if(reverse_)n21 = -1.0*n21 + start;
			return -1f*(float)n21;
		}else {
			overshoot +=start;
			// For start 10 and factor 1.2 the peak of 12 sits at about 0.71 of end and the curve
			// is back at 10 at end; a factor between 0 and 1 makes the root's argument negative,
			// giving NaN.
			float n2x = (float) (-Math.sqrt((overshoot-start)*overshoot) + overshoot);
			n2x = n2x/(start/end);
			n21 = -overshoot*(Math.pow((n2-n2x)/n2x, 2)) + overshoot;
			if(reverse_)n21 = -1.0*n21 + start;
			return (float)n21;
		}
	}
	@Override
	public OvershootInterpolator setDelay(float delay) {
		delay_ = delay;
		return this;
	}
	@Override
	public OvershootInterpolator setPrematureArrival(float arrive) {
		preArrive_ = arrive;
		return this;
	}
	@Override
	public OvershootInterpolator loop(int loops) {
		loops_ = loops;
		return this;
	}
	@Override
	public OvershootInterpolator reverse() {
		reverse_ = !reverse_;
		return this;
	}
	@Override
	public OvershootInterpolator setTransform(Interpolator transform) {
		return this;
	}
	@Override
	public Interpolator getTransform() {
		return null;
	}
	@Override
	public int getType() {
		return 8;
	}
	public void setOvershoot(float value) {
		overshoot_ = value;
	}
	/**
	 * Writes type, reverse, delay, arrival and factor, colon-separated in that order.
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
		buf.write(":");
		buf.write(Float.toString(overshoot_));
	}

}
