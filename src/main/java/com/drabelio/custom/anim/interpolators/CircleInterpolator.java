/*
 * Turns frame progress into a full sine cycle of amplitude destinationFrame, shifted by a phase
 * offset. Pairing one instance on x with another a quarter turn apart on y therefore traces a
 * circle. Delay and early-arrival fractions trim the window first, and the transform's value
 * divided by destinationFrame gives the progress fraction. Setters return this for chaining. save
 * writes type, reverse, delay, arrival and offset as colon-separated text.
 */
package com.drabelio.custom.anim.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class CircleInterpolator implements Interpolator {
	float offset_ = 0;
	float delay_ = 0;
	float preArrive_ = 0;
	int loops_ = 0;
	int loopsCount_ = 0;
	boolean reverse_ = false;
	private Interpolator transform_ = new LinearInterpolator();


	/**
	 * @param offset
	 *            Phase offset as a fraction of a full turn
	 */
	public CircleInterpolator(float offset) {
		// The constructor takes turns and stores radians, so 0.25 becomes π/2 ≈ 1.571. setOffset,
		// by contrast, stores its argument as is.
		offset_ = (float) ((offset) * 2 * (Math.PI));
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

		float normalizedCurrentFrame = transform_.interpolate(destinationFrame, currentFrame, totalFrames) / destinationFrame;
		// Example: offset π/2 with progress 0 gives destinationFrame, and progress 0.5 gives
		// sin(3π/2), which is the negative destinationFrame.
		float position = (float) (destinationFrame * Math.sin(offset_ + (2 * normalizedCurrentFrame * Math.PI)));
		if (reverse_) {
			// reverse here negates the wave instead of mirroring it about destinationFrame.
			position = (float) (-destinationFrame * (Math.sin(offset_ + (2 * (normalizedCurrentFrame * Math.PI)))));
		}
		return position;
	}


	@Override
	public CircleInterpolator setDelay(float delay) {
		delay_ = delay;
		return this;
	}


	@Override
	public CircleInterpolator setPrematureArrival(float arrive) {
		preArrive_ = arrive;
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
	 * Change the offset
	 * 
	 * @param offset
	 *            Phase offset in radians
	 */
	public void setOffset(float offset) {
		offset_ = offset;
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
		// The offset is written in radians, not in the turns the constructor takes.
		buf.write(Float.toString(offset_));
	}
}
