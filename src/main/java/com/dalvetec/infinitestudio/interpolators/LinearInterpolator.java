/*
 * Maps elapsed time linearly onto range after applying the delay and early-arrival window shared
 * by the other interpolators here. Its save writes only the four common fields, which matches type
 * 0 in createInterpolatorFromString.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class LinearInterpolator implements Interpolator {

	float delay_ = 0;
	
	float preArrive_ = 0;
	
	int loops_ = 0;
	int loopsCount_ = 0;
	
	boolean reverse_ = false;
	
	public LinearInterpolator() {}
	
	@Override
	public float interpolate(float range, float position, float duration) {
		// Simple version of Delay
		float premature = preArrive_*duration;
		float delay = delay_*duration;
		// Window rules: an early arrival that is not after the delay, or not before duration,
		// means the motion ends at duration, and delay is held within 0..premature. Example with
		// duration 10, delay_ 0.2 and preArrive_ 0.8: the window is 2..8 and totalTime is 6, so
		// position 5 gives range/2 and position 9 clamps to range.
		if(premature>delay == false)
			premature = duration;
		if(premature<duration == false)
			premature = duration;
		if(delay<0)
			delay = 0;
		if(delay>premature)
			delay = premature;
		float currentTime = position-delay;
		if(currentTime>0 == false)
			currentTime = 0;
		// Simplifies to premature - delay. If it is 0, for example with delay_ of 1 or more, the
		// division below gives NaN.
		float totalTime = duration - (duration-premature) - delay;
		if(currentTime >= premature-delay)
			currentTime = totalTime;
		
		float temp = range*(currentTime)/(totalTime);
		if(reverse_)
			temp = -1.0f*temp + range;
		return temp;
	}

	public LinearInterpolator setDelay(float delay) {
		delay_ = delay;
		return this;
	}

	public LinearInterpolator setPrematureArrival(float prematureArrival) {
		preArrive_ = prematureArrival;
		return this;
	}

	public LinearInterpolator loop(int loops) {
		loops_ = loops;
		return this;
	}

	public LinearInterpolator reverse() {
		reverse_ = !reverse_;
		return this;
	}

	@Override
	public LinearInterpolator setTransform(Interpolator transform) {
		return this;
	}

	@Override
	public Interpolator getTransform() {
		return null;
	}
	
	@Override
	public int getType() {
		return LINEAR;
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
	}	
}
