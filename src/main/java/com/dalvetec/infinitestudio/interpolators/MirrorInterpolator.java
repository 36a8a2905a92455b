/*
 * Plays an inner interpolator forward up to a split point and then backward, so the value reaches
 * the inner curve's end and returns to its start by the end of the active time. The split fraction
 * comes from the transform's value at its midpoint. The delay and early-arrival window is applied
 * before the split. save nests the inner interpolator's text after its own fields, and
 * createInterpolatorFromString unpacks it recursively.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class MirrorInterpolator implements Interpolator {

	float delay_ = 0;
	
	float preArrive_ = 0;
	
	int loops_ = 0;
	int loopsCount_ = 0;
	
	boolean reverse_ = false;
	
	Interpolator transform_;
	
	Interpolator interpolator_;
	
	public MirrorInterpolator(Interpolator interpolator) {
		transform_ = new LinearInterpolator();
		interpolator_ = interpolator;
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
		
		// Range 1 at position 1 of 2 gives the transform's midpoint value as a fraction; the
		// default linear transform yields 0.5, which splits at totalTime/2.
		float half = totalTime * transform_.interpolate(1, 1, 2);
		
		if(currentTime < half){
			return interpolator_.interpolate(range, currentTime, half);
		}else{
			// The second argument equals totalTime - currentTime, which runs the clock backward.
			// Example with totalTime 10, a linear inner interpolator and range 100: t 2.5 gives
			// 50, t 5 gives 100, t 7.5 gives 50 and t 10 gives 0.
			return interpolator_.interpolate(range, totalTime - half - (currentTime-half), totalTime - half);
		}
	}

	public MirrorInterpolator setDelay(float delay) {
		delay_ = delay;
		return this;
	}

	public MirrorInterpolator setPrematureArrival(float prematureArrival) {
		preArrive_ = prematureArrival;
		return this;
	}

	public MirrorInterpolator loop(int loops) {
		loops_ = loops;
		return this;
	}

	public MirrorInterpolator reverse() {
		reverse_ = !reverse_;
		return this;
	}

	public MirrorInterpolator setTransform(Interpolator transform) {
		transform_ = transform;
		return this;
	}

	public Interpolator getTransform() {
		return transform_;
	}
	
	@Override
	public int getType() {
		return MIRROR;
	}
	
	public void setInterpolator(Interpolator newInterpolator){
		interpolator_ = newInterpolator;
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
		// The inner interpolator must be non-null. The transform is not written, so a reloaded
		// mirror uses the default linear split.
		interpolator_.save(buf);
	}
}
