/*
 * Adapts an android.view.animation.Interpolator to this package's interface. interpolate divides
 * time by duration to get the 0 to 1 fraction the Android interpolator expects, then multiplies
 * its result by delta. No delay window, transform or reverse is applied, and getType reports 15.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class AndroidInterpolator implements Interpolator{
	
	private android.view.animation.Interpolator interpolator_;

	public AndroidInterpolator(android.view.animation.Interpolator interpolator){
		interpolator_ = interpolator;
	}

	@Override
	public float interpolate(float delta, float time, float duration) {
		// Example: time 250 of duration 1000 gives 0.25, and an Android LinearInterpolator then
		// returns 0.25 * delta.
		float n = time / duration;
		return interpolator_.getInterpolation(n)*delta;
	}

	@Override
	public Interpolator setDelay(float delay) {
		return null;
	}

	@Override
	public Interpolator setPrematureArrival(float delay) {
		return null;
	}

	@Override
	public Interpolator loop(int loops) {
		return null;
	}

	@Override
	public Interpolator reverse() {
		return null;
	}

	@Override
	public Interpolator setTransform(Interpolator interpolator) {
		return null;
	}

	@Override
	public Interpolator getTransform() {
		return null;
	}

    @Override
    public int getType() {
        return 15;
    }

	public void setInterpolator(android.view.animation.Interpolator s) {
		interpolator_ = s;
	}

	@Override
	public void save(BufferedWriter buf) throws IOException {
		
	}

}
