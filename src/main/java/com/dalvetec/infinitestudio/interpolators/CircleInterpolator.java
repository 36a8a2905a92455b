/*
 * Returns one full sine cycle of amplitude delta over the window, starting at a phase offset. The
 * wrapped transform's progress, taken as a fraction of delta, sets how far through the cycle the
 * value is. The window uses the shared delay and early-arrival clamping, setters chain by
 * returning this, and save writes the settings as colon-separated text.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class CircleInterpolator implements Interpolator{

	float offset_ = 0;
	float delay_ = 0f;
	float preArrive_ = 0f;
	int loops_ = 0; 
	int loopsCount_ = 0;
	boolean reverse_ = false;
	private Interpolator transform_ = new LinearInterpolator();


	public CircleInterpolator(float offset){
		// Takes the offset as a fraction of a turn and stores it in radians. Example: 0.25 becomes
		// about 1.5708, so the value starts at delta instead of 0.
		offset_ = (float) (offset * 2 * Math.PI);
	}

	@Override
	public float interpolate(float delta, float time, float duration) {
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
		// A delta of 0 makes this 0/0, so ratio is NaN.
		float ratio = transform_.interpolate(delta, n, m) / delta;
		double f = delta * Math.sin(offset_ + 2.0f * Math.PI * ratio);
		if(reverse_){
			// Reverse negates the sine here rather than mirroring it about delta.
			f = -1*delta * Math.sin(offset_ + 2.0f * Math.PI * ratio);
		}
		return (float)f;
	}

	@Override
	public CircleInterpolator setDelay(float delay) {
		delay_ = delay;
		return this;
	}

	@Override
	public CircleInterpolator setPrematureArrival(float delay) {
		preArrive_ = delay;
		return this;
	}

	@Override
	public CircleInterpolator loop(int loops) {
		loops_ = loops;
		return this;
	}

	@Override
	public CircleInterpolator reverse() {
		reverse_ = !reverse_;
		return this;
	}

	@Override
	public CircleInterpolator setTransform(Interpolator interpolator) {
		transform_ = interpolator;
		return this;
	}


	@Override
	public Interpolator getTransform() {
		return transform_;
	}

    @Override
    public int getType() {
        return 9;
    }

	/**
	 * Stores its argument unchanged, so the value is used as radians, not as the fraction of a
	 * turn the constructor takes.
	 */
	public void setOffset(float offset) {
		offset_ = offset;
	}

	@Override
	public void save(BufferedWriter buf) throws IOException{
		buf.write(Integer.toString(getType()));
		buf.write(":");
		buf.write(Boolean.toString(reverse_));
		buf.write(":");
		buf.write(Float.toString(delay_));
		buf.write(":");
		buf.write(Float.toString(preArrive_));
		buf.write(":");
		// Written in radians, e.g. 1.5707964 for a constructor offset of 0.25.
		buf.write(Float.toString(offset_));
	}
}
