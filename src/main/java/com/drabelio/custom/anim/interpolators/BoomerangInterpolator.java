/*
 * Maps a frame to a value that rises from 0 to destinationFrame and back, by feeding the
 * transform's progress fraction into a half sine wave. Delay and early-arrival fractions trim the
 * window before the transform sees it, and reverse mirrors the result about destinationFrame.
 * Setters return this for chaining. save writes type, reverse, delay and arrival as
 * colon-separated text.
 */
package com.drabelio.custom.anim.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class BoomerangInterpolator implements Interpolator {
	float delay_ = 0;
	float preArrive_ = 0;
	int loops_ = 0;
	int loopsCount_ = 0;
	boolean reverse_ = false;
	Interpolator transform_ = new LinearInterpolator();


	/**
	 * Boomerang within destination frames once <br>
	 * Has no offset or decay <br>
	 * Transform only applies to it once
	 */
	public BoomerangInterpolator() {
	}


	@Override
	public float interpolate(float destinationFrame, float currentFrame, float totalFrames) {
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

		// factor is the transform's value as a fraction of destinationFrame. A destinationFrame of
		// 0 makes it NaN, and the result NaN as well.
		float factor = transform_.interpolate(destinationFrame, currentFrame, totalFrames) / destinationFrame;
		// Example: with destination 100, factor 0.5 gives 100·sin(π/2) = 100, and factor 1 gives
		// sin(π) ≈ 0, back at the start. Reversed, these become 0 and about 100.
		double position = (destinationFrame) * Math.sin(factor * Math.PI);
		if (reverse_) {
			position = (-1 * position) + destinationFrame;
		}
		return (float) position;
	}


	@Override
	public BoomerangInterpolator setDelay(float delay) {
		delay_ = delay;
		return this;
	}


	@Override
	public BoomerangInterpolator setPrematureArrival(float arrive) {
		preArrive_ = arrive;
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
