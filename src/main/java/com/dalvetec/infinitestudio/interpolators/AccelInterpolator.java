/*
 * Scales a wrapped transform interpolator's value by (n/m) raised to an intensity power. n and m
 * come from the same delay and early-arrival window as the sibling interpolators, so a higher
 * intensity keeps the value low for longer before it reaches the transform's value at n equal to
 * m. Setters chain by returning this, reverse mirrors the result about delta, and save writes the
 * settings as colon-separated text.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class AccelInterpolator implements Interpolator{

	float intensity_ = 1.0f;
	float delay_ = 0f;
	float preArrive_ = 0f;
	int loops_ = 0;
	int loopsCount_ = 0;
	boolean reverse_ = false;
	Interpolator transform_ = new LinearInterpolator();
	
	public AccelInterpolator(float intensity){
		intensity_ = intensity;
	}
	
	@Override
	public float interpolate(float delta, float time, float duration) {
		float premature = preArrive_ * duration;
		float delay = delay_ * duration;
		premature = (premature > delay) ? premature : duration;
		premature = (premature < duration) ? premature : duration;
		delay = (delay < 0) ? 0 : delay;
		delay = (delay > premature) ? premature : delay;
		// n is the time after the delay, held in [0, m]. With default settings the window is the
		// whole duration and m equals duration.
		float n = time - delay;
		n = (n > 0) ? n : 0;
		float m = duration - (duration - premature) - delay;
		n = (n >= (premature - delay)) ? m : n;
		float a = intensity_;
        // Example: intensity 2 and n/m 0.5 give a factor of 0.25. n 0 gives a factor of 0 for any
        // positive intensity, and n equal to m gives 1.
        double f = transform_.interpolate(delta, n, m) * (Math.pow(n, a) / Math.pow(m, a));
		if(reverse_){
			f = -1*f + delta;
		}
		return (float)f;
	}

	@Override
	public AccelInterpolator setDelay(float delay) {
		delay_ = delay;
		return this;
	}

	@Override
	public AccelInterpolator setPrematureArrival(float delay) {
		preArrive_ = delay;
		return this;
	}

	@Override
	public AccelInterpolator loop(int loops) {
		loops_ = loops;
		return this;
	}

	@Override
	public AccelInterpolator reverse() {
		reverse_ = !reverse_;
		return this;
	}

	@Override
	public AccelInterpolator setTransform(Interpolator interpolator) {
		transform_ = interpolator;
		return this;
	}

	@Override
	public Interpolator getTransform() {
		return transform_;
	}

    @Override
    public int getType() {
        return 1;
    }

	public void setIntensity(float i) {
		intensity_ = i;
	}

	@Override
	public void save(BufferedWriter buf) throws IOException {
		// Intensity 1 with the other settings at their defaults writes "1:false:0.0:0.0:1.0".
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
