/*
 * Tester set of main controls: it defines integer mode constants for the volume keys, gestures,
 * finger and two stylus buttons, and routes a GestureView's long-press and double-tap into
 * handleGestureEvent. The volume handlers and handleGestureEvent each switch on a mode value, and
 * a value outside the listed constants matches no case.
 */
package com.dalvetec.infinitestudio.tester;

import com.dalvetec.infinitestudio.MainControls;
import com.dalvetec.infinitestudio.MainView;
import com.dalvetec.infinitestudio.sketchbook.GestureView;

public class TesterMainControls extends MainControls {

	public static final int VOLUME_NONE = 0;
	public static final int VOLUME_TEST_1 = 1;
	public static final int VOLUME_TEST_2 = 2;

	public void handleVolumeUp(int mode) {
		switch (mode) {
			case VOLUME_TEST_1:
				break;
			case VOLUME_TEST_2:
				break;
		}
	}

	public void handleVolumeDown(int mode) {
		switch (mode) {
			case VOLUME_TEST_1:
				break;
			case VOLUME_TEST_2:
				break;
		}
	}

	public static final int GESTURE_NONE = 0;
	public static final int GESTURE_TEST_1 = 1;
	public static final int GESTURE_TEST_2 = 2;

	protected void handleGestureEvent(int mode) {
		switch (mode) {
			case GESTURE_TEST_1:
				break;
			case GESTURE_TEST_2:
				break;
		}
	}

	/**
	 * The listeners read MainView.longPressMode and MainView.doubleTapMode when each gesture
	 * happens, not when apply runs, so later mode changes take effect without calling apply again.
	 */
	public void apply(GestureView gestureView) {
		gestureView.setOnLongpressListener(new GestureView.OnLongpressListener() {
			public void longpress() {
				handleGestureEvent(MainView.longPressMode);
			}
		});
		gestureView.setOnDoubleTapListener(new GestureView.OnDoubleTapListener() {
			public void doubleTap() {
				handleGestureEvent(MainView.doubleTapMode);
			}
		});
	}
	
	public static final int FINGER_NONE = 0;
	public static final int FINGER_TEST_1 = 1;
	public static final int FINGER_TEST_2 = 2;
	
	public static final int STYLUS_1_NONE = 0;
	public static final int STYLUS_1_TEST_1 = 1;
	public static final int STYLUS_1_TEST_2 = 2;
	
	public static final int STYLUS_2_NONE = 0;
	public static final int STYLUS_2_TEST_1 = 1;
	
}
