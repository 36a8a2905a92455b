/*
 * Maps elapsed time to a decelerating value after the shared delay and early-arrival window. The
 * value is range/T times the (intensity+1)-th root of T^intensity·t, which reaches exactly range
 * at t = T. The chainable setters configure the instance. save writes the intensity as the fifth
 * colon-separated field, and createInterpolatorFromString passes that field back to the
 * constructor for type 2.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class DecelInterpolator implements Interpolator {

	float intensity_ = 1.0f;
	
	float delay_ = 0;
	
	float preArrive_ = 0;
	
	int loops_ = 0;
	int loopsCount_ = 0;
	
	boolean reverse_ = false;
	
	public DecelInterpolator(float intensity) {
		intensity_ = intensity;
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
		
		// Example with intensity 1, totalTime 100 and range 100: at t = 25 the result is
		// sqrt(100·25) = 50, so half the range is covered in a quarter of the time. Intensity 0
		// reduces the formula to the linear range·t/T.
		double result = range/(totalTime)*Math.pow(Math.pow(totalTime, intensity_) * (currentTime), 1.0/(intensity_+1.0));
		if(reverse_)
			result = -1.0*result + range;
		return (float) result;
	}

	public DecelInterpolator setDelay(float delay) {
		delay_ = delay;
		return this;
	}

	public DecelInterpolator setPrematureArrival(float prematureArrival) {
		preArrive_ = prematureArrival;
		return this;
	}

	public DecelInterpolator loop(int loops) {
		loops_ = loops;
		return this;
	}

	public DecelInterpolator reverse() {
		reverse_ = !reverse_;
		return this;
	}

	/**
	 * The transform is not used here: setTransform returns this unchanged and getTransform returns
	 * null.
	 */
	@Override
	public DecelInterpolator setTransform(Interpolator transform) {
		return this;
	}

	@Override
	public Interpolator getTransform() {
		return null;
	}
	
	@Override
	public int getType() {
		return DECEL;
	}
	
	public void setIntensity(float intensity){
		intensity_ = intensity;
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
		buf.write(Float.toString(intensity_));
	}
}
