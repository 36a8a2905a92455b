/*
 * Routes volume-key presses and canvas gestures to app actions according to mode constants. Volume
 * presses become empty messages posted to Main.handler, with up and down sending different codes
 * for the same mode. Gestures registered by apply are resolved through handleGestureEvent, which
 * clears the stroke bitmap and adjusts the Camera before redrawing.
 */
package com.dalvetec.painter;

import android.graphics.Color;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MainControls;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GestureView;
import com.dalvetec.infinitestudio.sketchbook.cursors.FatFinger;
import com.dalvetec.infinitestudio.utils.Debugger;

public class PainterMainControls extends MainControls {

	public static final int VOLUME_NONE = 0; // volume keys do nothing
	public static final int VOLUME_UNDO = 1;
	public static final int VOLUME_LAYERS = 2;
	public static final int VOLUME_SIZE = 3;
	public static final int VOLUME_OPACITY = 4;

	public static final int FINGER_NONE = 0;
	public static final int FINGER_BLEND = 1;
	public static final int FINGER_ERASE = 2;
	public static final int FINGER_PICKER = 3;
	public static final int FINGER_TRANSLATE = 4;
	public static final int FINGER_DISABLE = 5;

	public static final int STYLUS_1_NONE = 0;
	public static final int STYLUS_1_BLEND = 1;
	public static final int STYLUS_1_MENUS = 2;
	public static final int STYLUS_2_NONE = 0;
	public static final int STYLUS_2_COLORS = 1;

	public static final int LONGPRESS_NONE = 0;
	public static final int LONGPRESS_FIT = 1;
	public static final int LONGPRESS_FLIP = 2;

	public static final int DOUBLE_TAP_NONE = 0;
	public static final int DOUBLE_TAP_FIT = 1;
	public static final int DOUBLE_TAP_FLIP = 2;

	//Gesture state
	public static final int GESTURE_NONE = 0;
	/**
	 * These share values with the LONGPRESS_ and DOUBLE_TAP_ constants, which lets apply pass a
	 * stored mode straight to handleGestureEvent; renumbering one set alone would break that link.
	 */
	public static final int GESTURE_FIT = 1;
	public static final int GESTURE_FLIP = 2;

	public PainterMainControls() {
	}

	@Override
	public void handleVolumeDown(int volume) {
		// Only modes 1 to 4 post a message; VOLUME_NONE or any other value does nothing.
		switch (volume) {
			case VOLUME_UNDO:
				Main.handler.sendEmptyMessage(4);
				break;
			case VOLUME_LAYERS:
				Main.handler.sendEmptyMessage(515);
				break;
			case VOLUME_SIZE:
				Main.handler.sendEmptyMessage(511);
				break;
			case VOLUME_OPACITY:
				Main.handler.sendEmptyMessage(513);
				break;
		}
	}

	@Override
	public void handleVolumeUp(int volume) {
		Debugger.print("volume = " + volume);
		switch (volume) {
			case VOLUME_UNDO:
				Main.handler.sendEmptyMessage(5);
				break;
			case VOLUME_LAYERS:
				Main.handler.sendEmptyMessage(514);
				break;
			case VOLUME_SIZE:
				Main.handler.sendEmptyMessage(510);
				break;
			case VOLUME_OPACITY:
				Main.handler.sendEmptyMessage(512);
				break;
		}
	}

	@Override
	public void apply(GestureView view) {

		view.setOnLongpressListener(new GestureView.OnLongpressListener() {
			@Override
			public void longpress() {
				// The mode is read when the gesture fires, not when apply runs, so later changes
				// to PainterMainView.longPressMode take effect without registering again.
				handleGestureEvent(PainterMainView.longPressMode);
			}
		});

		view.setOnDoubleTapListener(new GestureView.OnDoubleTapListener() {
			@Override
			public void doubleTap() {
				handleGestureEvent(PainterMainView.doubleTapMode);
			}
		});
	}

	@Override
	protected void handleGestureEvent(int gesture) {
		switch (gesture) {
			case GESTURE_FIT:
				// FatFinger is destroyed and the stroke bitmap cleared to transparent before the
				// camera changes, so the redraw starts from an empty stroke layer.
				FatFinger.destroy();
				BitmapManager.getCurrentStrokeBitmap().eraseColor(Color.TRANSPARENT);
				Camera.fullscreen();
				PainterMainView.redraw();
				break;
			case GESTURE_FLIP:
				FatFinger.destroy();
				BitmapManager.getCurrentStrokeBitmap().eraseColor(Color.TRANSPARENT);
				// Negating toggles the sign each time, so 1 becomes -1 and a second flip restores
				// 1.
				Camera.mirror *= -1;
				PainterMainView.redraw();
				break;
		}
	}
}
