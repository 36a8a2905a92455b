/*
 * Produces a curve that follows a base interpolator plus a sine wave, after applying the same
 * delay and early-arrival window as the other interpolators here. The base is linear unless it is
 * replaced with setTransform. The sine's amplitude and frequency are derived from the period and
 * the active time. The chainable setters configure the instance before interpolate is called. save
 * writes the settings in the colon-separated form that
 * InterpolationTester.createInterpolatorFromString reads back, with the period as the fifth field.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class DecelAccelInterpolator implements Interpolator {

	/**
	 * Number of half-waves the sine term makes across the active time; any whole number makes the
	 * sine zero at both ends, so the start and end values equal the transform's.
	 */
	float period_ = 2;
	
	float delay_ = 0;
	
	float preArrive_ = 0;
	
	int loops_ = 0;
	int loopsCount_ = 0;
	
	boolean reverse_ = false;
	
	Interpolator transform_ = new LinearInterpolator();
	
	public DecelAccelInterpolator(float period) {
		period_ = period;
	}
	
	@Override
	public float interpolate(float range, float position, float duration) {
		// Simple version of Delay
		float premature = preArrive_*duration;
		float delay = delay_*duration;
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
		float totalTime = duration - (duration-premature) - delay;
		if(currentTime >= premature-delay)
			currentTime = totalTime;
					
		// Example with the defaults, duration 10, range 100 and period 2: totalTime is 10, amp is
		// 100/5/2*π ≈ 31.4 and freq is 0.2π, so at position 5 the sine is sin(π) = 0 and the
		// result is the linear 50.
		double amp = range/(totalTime/2f)/(double) period_ * Math.PI;
		double freq = ((double) period_/totalTime)*Math.PI;
		
		double temp = transform_.interpolate(range, currentTime, totalTime) + amp*Math.sin(freq*currentTime);
		if(reverse_)
			temp = -1.0*temp + range;
		return (float) temp;
	}

	public DecelAccelInterpolator setDelay(float delay) {
		delay_ = delay;
		return this;
	}

	public DecelAccelInterpolator setPrematureArrival(float prematureArrival) {
		preArrive_ = prematureArrival;
		return this;
	}

	public DecelAccelInterpolator loop(int loops) {
		loops_ = loops;
		return this;
	}

	public DecelAccelInterpolator reverse() {
		reverse_ = !reverse_;
		return this;
	}

	public DecelAccelInterpolator setTransform(Interpolator transform) {
		transform_ = transform;
		return this;
	}

	public Interpolator getTransform() {
		return transform_;
	}
	
	@Override
	public int getType() {
		return DECEL_ACCEL;
	}
	
	public void setPeriod(float period){
		period_ = period;
	}
	
	/**
	 * The transform is not written, so a reloaded instance gets the default linear base.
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
		buf.write(Float.toString(period_));
	}
}
