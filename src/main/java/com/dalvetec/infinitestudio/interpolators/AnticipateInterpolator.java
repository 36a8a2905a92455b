/*
 * Produces a motion that first moves backward, then accelerates to delta. It uses a parabola
 * fitted to pass through 0 at the start of the window and delta at its end. The window n, m comes
 * from the shared delay and early-arrival clamping, and anticipate_ is the tension that sets how
 * far the curve dips. Setters chain by returning this, and save writes type, reverse, delay,
 * arrival and tension as colon-separated text.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class AnticipateInterpolator implements Interpolator{
	
	float anticipate_ = 1.2f;
	float delay_ = 0f;
	float preArrive_ = 0f;
	int loops_ = 0;
	int loopsCount_ = 0;
	boolean reverse_ = false;
	
	public AnticipateInterpolator(float anticipate){
		anticipate_ = anticipate;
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
		// The tension must be at least 1 so the square roots below stay real. At exactly 1 the
		// curve becomes delta*(n/m)^2 with no dip.
		float tension = anticipate_;
		float si = tension * delta - delta;
		float f = 0;
		if (delta < 0){
			// For a negative delta, si becomes tension*|delta| and the same curve is built for
			// |delta|, then negated at the end.
			si = -si - delta;
			float offset = -delta / m;
			float offsetI = (float) (+si - Math.sqrt((si + delta) * si));
			float start = offsetI / offset;
			double r = ((-1 * (n - m)) - start) / start;
			double step = si * Math.pow(r, 2) - si - delta;
			if(reverse_){
				step = -1*step + delta;
			}
			f = -1 * (float) step;
		}
		else{
			// For delta >= 0, si becomes tension*delta. start works out to m*(t - sqrt(t*(t-1))),
			// where t is the tension: this is how far before the end the parabola bottoms out at
			// delta - si. Example: tension 1.2 and delta 1 give start about 0.71m, so the value is
			// 0 at n 0, dips to -0.2 near n 0.29m and reaches 1 at n m.
			si = si + delta;
			float offset = delta / m;
			float offsetI = (float) (+si - Math.sqrt((si - delta) * si));
			float start = offsetI / offset;
			double r = ((-1 * (n - m)) - start) / start;
			double step = si * Math.pow(r, 2) - si + delta;
			if(reverse_){
				step = -1*step + delta;
			}
			f = (float) step;
		}
		return f;
	}

	@Override
	public AnticipateInterpolator setDelay(float delay) {
		delay_ = delay;
		return this;
	}

	@Override
	public AnticipateInterpolator setPrematureArrival(float delay) {
		preArrive_ = delay;
		return this;
	}

	@Override
	public AnticipateInterpolator loop(int loops) {
		loops_ = loops;
		return this;
	}

	@Override
	public AnticipateInterpolator reverse() {
		reverse_ = !reverse_;
		return this;
	}

	@Override
	public AnticipateInterpolator setTransform(Interpolator interpolator) {
		return this;
	}

	@Override
	public Interpolator getTransform() {
		return null;
	}

    @Override
    public int getType() {
        return 7;
    }

	public void setAnticipate(float f) {
		anticipate_ = f;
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
		buf.write(Float.toString(anticipate_));
	}

}
