/*
 * Moves out to delta and back to 0 within the window. The wrapped transform's progress, taken as a
 * fraction of delta, is fed to a half sine wave. The window comes from the same delay and
 * early-arrival clamping as the sibling interpolators. Setters chain by returning this, and save
 * writes type, reverse, delay and arrival with no extra parameter.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class BoomerangInterpolator implements Interpolator{

	float delay_ = 0f;
	float preArrive_ = 0f;
	int loops_ = 0;
	int loopsCount_ = 0;
	boolean reverse_ = false;
	Interpolator transform_ = new LinearInterpolator();
	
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
		// ratio is the transform's progress as a fraction of delta; a delta of 0 gives a ratio of 0.
		float ratio = (delta == 0) ? 0 : transform_.interpolate(delta, n, m) / delta;
        // Ratio 0.5 gives delta, the peak. Ratios 0 and 1 both give 0, so the value ends where it
        // started.
        double f =  delta * (Math.sin(Math.PI * ratio));
		if(reverse_){
			// When reversed, the value starts and ends at delta and drops to 0 at ratio 0.5.
			f = -1*f + delta;
		}
		return (float)f;
	}

	@Override
	public BoomerangInterpolator setDelay(float delay) {
		delay_ = delay;
		return this;
	}

	@Override
	public BoomerangInterpolator setPrematureArrival(float delay) {
		preArrive_ = delay;
		return this;
	}

	@Override
	public BoomerangInterpolator loop(int loops) {
		loops_ = loops;
		return this;
	}

	@Override
	public BoomerangInterpolator reverse() {
		reverse_ = !reverse_;
		return this;
	}

	@Override
	public BoomerangInterpolator setTransform(Interpolator interpolator) {
		transform_ = interpolator;
		return this;
	}

	@Override
	public Interpolator getTransform() {
		return transform_;
	}

    @Override
    public int getType() {
        return 10;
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
