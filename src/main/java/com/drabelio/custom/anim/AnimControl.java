package com.drabelio.custom.anim;

import android.os.Bundle;

/**
 * Frame counter and step tracker for one animation; its state is persisted under keys ending in
 * keySuffix.
 */
public class AnimControl {
	public int state;
	public int step;
	public boolean finished;
	public float frame;
	public boolean starting;
	public boolean adjustmentNeeded;
	String keySuffix;

	/**
	 * 0 means frames are counted per next() call; any other value derives frames from wall-clock
	 * time since newT.
	 */
	private int fps;
	/**
	 * Time of the latest timed frame; newT is the start time frames are measured from.
	 */
	private long curT;
	private long newT;

	private static final String KEY_ANIMSTATE = "state",
			KEY_ANIMSTEP = "step",
			KEY_ANIMFINISHED = "finished",
			KEY_FRAME = "frame",
			KEY_FPS = "fps",
			KEY_CURT = "curT",
			KEY_NEWT = "newT";

	public AnimControl(String suffix) {
		keySuffix = suffix;
	}


	/**
	 * Resets this anim control completely
	 */
	public void reset() {
		step = 0;
		frame = 0;
		finished = false;
		newT = System.currentTimeMillis();
		starting = true;
	}

	/**
	 * Resets this anim control partially, continuing at the given step
	 * 
	 * @param step
	 *            The step to execute on
	 */
	public void reset(int step) {
		this.step = step;
		frame = 0;
		finished = false;
		newT = System.currentTimeMillis();
		starting = true;
	}

	/**
	 * Initializes fps, must be within animation loop and called before any next()
	 * <p>
	 * Simply call this before any consideration whether or not a new anim control is to be used
	 * 
	 * @param desiredFPS
	 *            The frame rate to derive frames from; 0 counts one frame per next() call
	 */
	public void init(int desiredFPS) {
		fps = desiredFPS;
		starting = true;
	}

	/**
	 * Increments frame counter, is the basis of the anim loop
	 * <p>
	 * Must be called after the drawing is done, and it must loop constantly executing the same
	 * actions all over again
	 */
	public void next() {
		if (fps == 0) {
			frame++;
		} else {
			if (starting) {
				frame = 0;
				starting = false;
			} else {
				long current = System.currentTimeMillis();
				// After loading a saved state, shift the start time so the elapsed time carries over
				if (adjustmentNeeded) {
					// Keeps the saved elapsed time: if curT - newT was 500 ms, newT becomes now -
					// 500, so frames resume from the same point instead of counting the time spent
					// away.
					long clockDiff = curT - newT;
					curT = current;
					newT = current - clockDiff;
					adjustmentNeeded = false;
				}
				curT = current;
				// Elapsed milliseconds divided by milliseconds per frame; at 30 fps, 100 ms gives
				// frame 3.33.
				frame = (curT - newT) / (1000f / fps);
				// A timed frame is never reported as 0 after the first call, so frame 0 appears
				// only on the starting call.
				if (frame == 0) {
					frame = 1;
				}
			}
		}
	}

	/**
	 * Initialize and move on to the next step
	 */
	public void step() {
		frame = 0;
		newT = System.currentTimeMillis();
		step++;
		finished = false;
		starting = true;
	}

	/**
	 * Reset the current frame to frame 0, does not go to the next step
	 */
	public void refreshTime() {
		newT = System.currentTimeMillis();
	}

	public void repeatCurrentStep() {
		frame = 0;
		newT = System.currentTimeMillis();
		starting = true;
	}

	public void save(Bundle SavedState) {
		SavedState.putInt(KEY_ANIMSTATE + keySuffix, state);
		SavedState.putInt(KEY_ANIMSTEP + keySuffix, step);
		SavedState.putBoolean(KEY_ANIMFINISHED + keySuffix, finished);
		SavedState.putFloat(KEY_FRAME + keySuffix, frame);
		SavedState.putInt(KEY_FPS + keySuffix, fps);
		SavedState.putLong(KEY_CURT + keySuffix, curT);
		SavedState.putLong(KEY_NEWT + keySuffix, newT);
	}


	public void load(Bundle SavedState) {
		state = SavedState.getInt(KEY_ANIMSTATE + keySuffix);
		step = SavedState.getInt(KEY_ANIMSTEP + keySuffix);
		finished = SavedState.getBoolean(KEY_ANIMFINISHED + keySuffix);
		frame = SavedState.getFloat(KEY_FRAME + keySuffix);
		fps = SavedState.getInt(KEY_FPS + keySuffix);
		curT = SavedState.getLong(KEY_CURT + keySuffix);
		newT = SavedState.getLong(KEY_NEWT + keySuffix);
		// Makes the next timed next() shift newT by the stored clock difference.
		adjustmentNeeded = true;
	}
}
