package com.dalvetec.infinitestudio.sketchbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;

import com.dalvetec.infinitestudio.geometry.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The view transform, moved by two fingers on the canvas. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SketchbookCameraTest extends SketchbookScreen {

	private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	private static Point toScreen(Point canvasPoint) {
		Point p = new Point(canvasPoint.x, canvasPoint.y);
		Camera.applyMatrixToPoint(p);
		return p;
	}

	@Test
	public void pinchZoomsAboutTheScreenCentreAndDragPans() {
		float cx = w / 2, cy = h / 2;
		// the canvas fits the screen when it opens
		assertTrue(toScreen(new Point(0, 0)).x >= -0.5f && toScreen(new Point(Camera.w, Camera.h)).y <= h + 0.5f);
		float z0 = Camera.zoom;
		stroke(cx - 40, cy, cx + 40, cy);
		assertFalse(is(Color.RED, color(render(), cx + 70, cy)));

		Point centre = new Point(cx, cy);
		Camera.applyMatrixToTouch(centre);
		send(MotionEvent.ACTION_DOWN, cx - 50, cy);
		send(SECOND_DOWN, cx - 50, cy, cx + 50, cy);
		send(MotionEvent.ACTION_MOVE, cx - 100, cy, cx + 100, cy);
		assertEquals(2 * z0, Camera.zoom, 0.01f);
		Point p = toScreen(centre);
		assertEquals(cx, p.x, 1);
		assertEquals(cy, p.y, 1);
		// the stroke is drawn twice as long about the centre
		assertTrue(is(Color.RED, color(render(), cx + 70, cy)));

		// moving both fingers 30 px right pans by 30 px
		send(MotionEvent.ACTION_MOVE, cx - 70, cy, cx + 130, cy);
		send(SECOND_UP, cx - 70, cy, cx + 130, cy);
		send(MotionEvent.ACTION_UP, cx - 70, cy);
		idle();
		p = toScreen(centre);
		assertEquals(cx + 30, p.x, 1.5f);
		assertEquals(cy, p.y, 1);
		assertEquals(2 * z0, Camera.zoom, 0.01f);
	}
}
