/*
 * Computes an eased animation value. The shared delay window maps time to a local progress n over
 * a window of length m, a wrapped transform interpolator gives the base value, and a sine term is
 * added so the motion speeds up and then slows down. Setters return this for chaining, reverse
 * toggles a mirror of the result about delta, and save writes the settings as colon-separated
 * text.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class AccelDecelInterpolator implements Interpolator{

	float period_ = 2f;
	float delay_ = 0f;
	float preArrive_ = 0f;
	int loops_ = 0;
	int loopsCount_ = 0;
	boolean reverse_ = false;
	Interpolator transform_ = new LinearInterpolator();
	
	public AccelDecelInterpolator(float period){
		period_ = period;
	}
	
	@Override
	public float interpolate(float delta, float time, float duration) {
		// delay_ and preArrive_ are fractions of duration. Example: duration 10, delay_ 0.2 and
		// preArrive_ 0.8 give delay 2 and premature 8, so m is 6, time 5 maps to n 3 and time 9
		// clamps to n 6. With preArrive_ 0, premature is not above delay, so it becomes duration.
		float premature = preArrive_ * duration;
		float delay = delay_ * duration;
		premature = (premature > delay) ? premature : duration;
		premature = (premature < duration) ? premature : duration;
		delay = (delay < 0) ? 0 : delay;
		delay = (delay > premature) ? premature : delay;
		float n = time - delay;
		n = (n > 0) ? n : 0;
		float m = duration - (duration - premature) - delay;
		n = (n >= (premature - delay)) ? m : n;
		// The sine term's amplitude scales with delta and is divided by the period and by pi.
		double s = delta / (double) period_ / Math.PI;
		// a makes sin(-a*n) run through period/2 full cycles across the window. With the default
		// period 2, the sine term is 0 at n 0 and n m. With a linear transform, its slope cancels
		// the linear slope at both ends, so the value starts and stops with zero speed.
		double a = (double) period_ / m * Math.PI;
        double f = (transform_.interpolate(delta, n, m) + s * Math.sin((-a * n)));
		if(reverse_){
			f = -1*f + delta;
		}
		return (float)f;
	}

	@Override
	public AccelDecelInterpolator setDelay(float delay) {
		delay_ = delay;
		return this;
	}

	@Override
	public AccelDecelInterpolator setPrematureArrival(float delay) {
		preArrive_ = delay;
		return this;
	}

	@Override
	public AccelDecelInterpolator loop(int loops) {
		loops_ = loops;
		return this;
	}

	@Override
	public AccelDecelInterpolator reverse() {
		reverse_ = !reverse_;
		return this;
	}

	@Override
	public AccelDecelInterpolator setTransform(Interpolator interpolator) {
		transform_ = interpolator;
		return this;
	}

	@Override
	public Interpolator getTransform() {
		return transform_;
	}

    @Override
    public int getType() {
        return 5;
    }

	public void setPeriod(float p) {
		period_ = p;
	}

	@Override
	public void save(BufferedWriter buf) throws IOException {
		// With default settings this writes "5:false:0.0:0.0:2.0": type, reverse flag, delay
		// fraction, arrival fraction and period.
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
