/*
 * Produces a value between 0 and destinationFrame for a frame by taking the transform
 * interpolator's value and adding a sine wobble whose amplitude and frequency come from the
 * period. The frame is first shifted and clipped by the delay and early-arrival fractions, and
 * reverse mirrors the result about destinationFrame. Configuration calls return this so they can
 * be chained. save writes the settings as colon-separated text.
 */
package com.drabelio.custom.anim.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class AccelDecelInterpolator implements Interpolator {
	float period_ = 2;
	float delay_ = 0;
	float preArrive_ = 0;
	int loops_ = 0;
	int loopsCount_ = 0;
	boolean reverse_ = false;
	Interpolator transform_ = new LinearInterpolator();


	public AccelDecelInterpolator(float period) {
		period_ = period;
	}


	@Override
	public float interpolate(float destinationFrame, float currentFrame, float totalFrames) {
		// The fractions become frame counts. If the arrival point is not after the delay, it falls
		// back to the full length. Example: total 10, delay_ 0.2 and preArrive_ 0.8 give delay 2,
		// arrival 8 and a 6-frame window; frame 5 maps to 3, while frame 9 clips to 6.
		float preArrive = preArrive_ * totalFrames;
		float delay = delay_ * totalFrames;
		preArrive = (preArrive > delay) ? preArrive : totalFrames;
		preArrive = (preArrive < totalFrames) ? preArrive : totalFrames;
		delay = (delay < 0) ? 0 : delay;
		delay = (delay > preArrive) ? preArrive : delay;
		currentFrame = currentFrame - delay;
		currentFrame = (currentFrame > 0) ? currentFrame : 0;
		totalFrames = totalFrames - (totalFrames - preArrive);
		totalFrames = totalFrames - delay;
		currentFrame = (currentFrame < preArrive - delay) ? currentFrame : totalFrames;

		double maxA_ = destinationFrame / (double) period_ / Math.PI;
		double maxW_ = (double) period_ / totalFrames * Math.PI;
		double position = transform_.interpolate(destinationFrame, currentFrame, totalFrames);
		// For a whole-number period the sine is zero at the last frame, because currentFrame is
		// pinned to the window length there. So the end value equals the transform's value.
		double offset = Math.sin(-maxW_ * currentFrame) * maxA_;
		position = position + offset;
		if (reverse_) {
			position = (-1 * position) + destinationFrame;
		}
		return (float) position;
	}


	@Override
	public AccelDecelInterpolator setDelay(float delay) {
		delay_ = delay;
		return this;
	}


	@Override
	public AccelDecelInterpolator setPrematureArrival(float arrive) {
		preArrive_ = arrive;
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


	public void setPeriod(float period) {
		period_ = period;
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
		buf.write(Float.toString(period_));
	}

}
