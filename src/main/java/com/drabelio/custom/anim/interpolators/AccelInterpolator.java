/*
 * Scales the transform interpolator's value by (frame/window)^intensity, so a higher intensity
 * starts slower and still reaches the transform's full value at the end of the window. Delay and
 * early-arrival fractions trim the window first, and reverse mirrors the result about
 * destinationFrame. Setters return this for chaining. save writes type, reverse, delay, arrival
 * and intensity separated by colons.
 */
package com.drabelio.custom.anim.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class AccelInterpolator implements Interpolator {
	float intensity_ = 1;
	float delay_ = 0;
	float preArrive_ = 0;
	int loops_ = 0;
	int loopsCount_ = 0;
	boolean reverse_ = false;
	Interpolator transform_ = new LinearInterpolator();


	public AccelInterpolator(float intensity) {
		intensity_ = intensity;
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
		// totalFrames becomes the window between delay and arrival. Once the shifted frame reaches
		// it, currentFrame is pinned to the window length, so the ratio below is exactly 1.
		totalFrames = totalFrames - (totalFrames - preArrive);
		totalFrames = totalFrames - delay;
		currentFrame = (currentFrame < preArrive - delay) ? currentFrame : totalFrames;

		float exponent = intensity_;
		double position = transform_.interpolate(destinationFrame, currentFrame, totalFrames);
		// Example: intensity 2 at frame 5 of 10 gives a factor of 0.25. A zero-length window makes
		// the ratio 0/0, which yields NaN for a positive intensity.
		position = position * (((Math.pow(currentFrame, exponent)) / (Math.pow(totalFrames, exponent))));
		if (reverse_) {
			position = (-1 * position) + destinationFrame;
		}
		return (float) position;
	}


	@Override
	public AccelInterpolator setDelay(float delay) {
		delay_ = delay;
		return this;
	}


	@Override
	public AccelInterpolator setPrematureArrival(float arrive) {
		preArrive_ = arrive;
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


	public void setIntensity(float intensity) {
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
