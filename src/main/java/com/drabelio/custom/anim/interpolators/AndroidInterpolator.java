/*
 * Adapts a platform android.view.animation.Interpolator to this package's interface. interpolate
 * passes currentFrame/totalFrames to getInterpolation and scales the result by destinationFrame.
 */
package com.drabelio.custom.anim.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class AndroidInterpolator implements Interpolator {
	private android.view.animation.Interpolator interpolator_;


	public AndroidInterpolator(android.view.animation.Interpolator interpolator) {
		interpolator_ = interpolator;
	}


	@Override
	public float interpolate(float destinationFrame, float currentFrame, float totalFrames) {
		// No delay or early-arrival trimming happens here. For example, frame 5 of 10 with
		// destination 200 gives 200 times the platform value at 0.5. A totalFrames of 0 makes the
		// fraction infinite or NaN.
		return interpolator_.getInterpolation(currentFrame / totalFrames) * destinationFrame;
	}


	@Override
	public Interpolator setDelay(float delay) {
		/* not implemented */
		return null;
	}


	@Override
	public Interpolator setPrematureArrival(float arrive) {
		/* not implemented */
		return null;
	}


	@Override
	public Interpolator loop(int loops) {
		/* not implemented */
		return null;
	}


	@Override
	public Interpolator reverse() {
		/* not implemented */
		return null;
	}


	@Override
	public Interpolator setTransform(Interpolator interpolator) {
		/* not implemented */
		return null;
	}


	@Override
	public Interpolator getTransform() {
		/* not implemented */
		return null;
	}


	@Override
	public int getType() {
		return 15;
	}


	public void setInterpolator(android.view.animation.Interpolator interpolator) {
		interpolator_ = interpolator;
	}


	@Override
	public void save(BufferedWriter buf) throws IOException {
		/* not implemented */
	}
}
