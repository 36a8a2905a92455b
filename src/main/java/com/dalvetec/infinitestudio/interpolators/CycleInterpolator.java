/*
 * interpolate clamps the delay and early-arrival window like the sibling interpolators, then
 * returns 0.0f for any input. Setters chain by returning this, reverse toggles a flag, and getType
 * reports 0.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class CycleInterpolator implements Interpolator{

	float overshoot_ = 10f;
	float period_ = 2f;
	float delay_ = 0f;
	float preArrive_ = 0f;
	int loops_ = 0;
	int cycles_ = 1;
	int loopsCount_ = 0;
	boolean reverse_ = false;
	
	/**
	 * cycles: how many passes the function makes in the interpolation time
	 */
	public CycleInterpolator(int cycles){
		
		cycles_ = cycles;
	}
	
	@Override
	public float interpolate(float delta, float time, float duration) {
		// delay_ and preArrive_ are used here as given, in the units of time, whereas the sibling
		// interpolators multiply them by duration. Example: delay_ 2 means 2 time units, not twice
		// the duration.
		float premature = preArrive_;
		float delay = delay_;
		premature = (premature > delay) ? premature : duration;
		premature = (premature < duration) ? premature : duration;
		delay = (delay < 0) ? 0 : delay;
		delay = (delay > premature) ? premature : delay;
		float n = time - delay;
		n = (n > 0) ? n : 0;
		float m = duration - (duration - premature) - delay;
		
		return 0.0f;
	}

	@Override
	public CycleInterpolator setDelay(float delay) {
		delay_ = delay;
		return this;
	}

	@Override
	public CycleInterpolator setPrematureArrival(float delay) {
		preArrive_ = delay;
		return this;
	}

	@Override
	public CycleInterpolator loop(int loops) {
		loops_ = loops;
		return this;
	}

	@Override
	public CycleInterpolator reverse() {
		reverse_ = !reverse_;
		return this;
	}

	@Override
	public CycleInterpolator setTransform(Interpolator interpolator) {
		return this;
	}

	@Override
	public Interpolator getTransform() {
		return null;
	}

    @Override
    public int getType() {
        return 0;
    }

	@Override
	public void save(BufferedWriter buf) throws IOException {

	}

}
