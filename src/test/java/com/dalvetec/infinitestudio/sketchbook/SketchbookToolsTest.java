package com.dalvetec.infinitestudio.sketchbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.settings.Preferences;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.infinitestudio.sketchbook.tools.FloodFill;
import com.dalvetec.painter.PainterMainControls;
import com.dalvetec.painterfull.Gallery;
import com.dalvetec.painterfull.PainterMain;
import com.dalvetec.painterfull.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;

/**
 * The engine's jobs on the drawing screen's canvas, opened as Gallery opens it: the two-finger view, eraser,
 * symmetry, bucket, undo of transform and liquify, double tap and long press, save and open again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SketchbookToolsTest {

	private PainterMain screen;
	private View canvas;
	private long time;

	@Before
	public void openBlankProject() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putBoolean(Gallery.PREF_FEATURES, false).putBoolean("PREF_TUTORIAL", false)
				.putBoolean(Gallery.PREF_SHOW_PROJECT_GRID, false).putString("PREF_PROJECT_NAME", "tools").commit();
		Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
		Camera.w = 300;
		Camera.h = 200;
		PainterMain.projectName = "tools";
		Sketchbook.loadType = Sketchbook.BLANK;
		Sketchbook.init(prefs);
		BitmapManager.clearAll();
		screen = Robolectric.buildActivity(PainterMain.class, new Intent(gallery, PainterMain.class).putExtra(Gallery.FROM_PM, true))
				.setup().get();
		idle();
		canvas = screen.findViewById(R.id.main_view);
		show(screen);
		PaintManager.color = Color.RED;
		PaintManager.alpha = 255;
		PaintManager.paint.setColor(Color.RED);
		PaintManager.create();
		BrushManager.create();
		Symmetry.init();
		time = SystemClock.uptimeMillis();
		// a red line from top to bottom of the canvas at x = 150
		drag(150, -20, 150, 220);
	}

	/** Draws the screen once, as on a device. */
	private static void show(PainterMain screen) {
		View root = screen.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles until no undo snapshot is being written and the screen's progress dialog is closed. */
	private static void settle() {
		for (int i = 0; i < 2000; i++) {
			idle();
			Dialog d = ShadowDialog.getLatestDialog();
			if (!ActionManager.isUndoing() && (d == null || !d.isShowing())) {
				break;
			}
			LockSupport.parkNanos(10000000);
		}
		idle();
	}

	private void send(int action, float x, float y) {
		// touches are given in canvas coordinates and sent where they show on screen
		Point p = new Point(x, y);
		Camera.applyMatrixToPoint(p);
		time += 16;
		MotionEvent e = MotionEvent.obtain(time, time, action, p.x, p.y, 0);
		canvas.dispatchTouchEvent(e);
		e.recycle();
	}

	/** One event of fingers at screen points (x, y) ...; ACTION_POINTER_* act on the second finger. */
	private void fingers(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
		}
		if (action != MotionEvent.ACTION_MOVE && n == 2) {
			action |= 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		}
		time += 16;
		MotionEvent e = MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		canvas.dispatchTouchEvent(e);
		e.recycle();
	}

	private void drag(float x1, float y1, float x2, float y2) {
		send(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 20; i++) {
			send(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 20, y1 + (y2 - y1) * i / 20);
		}
		send(MotionEvent.ACTION_UP, x2, y2);
		settle();
	}

	private static int layer(int x, int y) {
		return BitmapManager.getCurrentLayerBitmap().getPixel(x, y);
	}

	private static boolean red(int c) {
		return Color.alpha(c) > 128 && Color.red(c) > Color.green(c) + 60 && Color.red(c) > Color.blue(c) + 60;
	}

	/** Whether the layer is red within 3 pixels of (x, y). */
	private static boolean redNear(float x, float y) {
		for (int i = -3; i <= 3; i++) {
			for (int j = -3; j <= 3; j++) {
				if (red(layer((int) x + i, (int) y + j))) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void twoFingersZoomAndTurnAboutThemAndPan() {
		float z0 = Camera.zoom;
		Point c = new Point(150, 100);
		Camera.applyMatrixToPoint(c);
		// whole pixels, as the gesture code reads them
		float cx = Math.round(c.x), cy = Math.round(c.y);
		fingers(MotionEvent.ACTION_DOWN, cx - 50, cy);
		fingers(MotionEvent.ACTION_POINTER_DOWN, cx - 50, cy, cx + 50, cy);
		// spread to twice the distance, then turn a quarter about the same middle
		fingers(MotionEvent.ACTION_MOVE, cx - 100, cy, cx + 100, cy);
		assertEquals(2 * z0, Camera.zoom, 0.01f);
		fingers(MotionEvent.ACTION_MOVE, cx, cy - 100, cx, cy + 100);
		assertEquals(90, Math.abs(Camera.deg), 1);
		// both fingers 30 px right
		fingers(MotionEvent.ACTION_MOVE, cx + 30, cy - 100, cx + 30, cy + 100);
		fingers(MotionEvent.ACTION_POINTER_UP, cx + 30, cy - 100, cx + 30, cy + 100);
		fingers(MotionEvent.ACTION_UP, cx + 30, cy - 100);
		idle();
		assertEquals(2 * z0, Camera.zoom, 0.01f);
		// the canvas point under the fingers' middle stayed under it
		c = new Point(150, 100);
		Camera.applyMatrixToPoint(c);
		assertEquals(cx + 30, c.x, 1.5f);
		assertEquals(cy, c.y, 1.5f);
	}

	@Test
	public void pinchWithASlightTiltOnlyZooms() {
		float z0 = Camera.zoom, deg0 = Camera.deg;
		Point c = new Point(150, 100);
		Camera.applyMatrixToPoint(c);
		float cx = Math.round(c.x), cy = Math.round(c.y);
		fingers(MotionEvent.ACTION_DOWN, cx - 50, cy);
		fingers(MotionEvent.ACTION_POINTER_DOWN, cx - 50, cy, cx + 50, cy);
		// spread to twice the distance while the fingers tilt by about 3 degrees
		fingers(MotionEvent.ACTION_MOVE, cx - 100, cy - 5, cx + 100, cy + 5);
		fingers(MotionEvent.ACTION_POINTER_UP, cx - 100, cy - 5, cx + 100, cy + 5);
		fingers(MotionEvent.ACTION_UP, cx - 100, cy - 5);
		idle();
		assertEquals(2 * z0, Camera.zoom, 0.02f);
		assertEquals(deg0, Camera.deg, 0.01f);
	}

	@Test
	public void pinchingATransformScalesWithoutMirroring() {
		// a second red line left of the middle, so a mirror would show
		drag(100, 20, 100, 180);
		screen.findViewById(R.id.transform_btn).performClick();
		idle();
		Point c = new Point(150, 100);
		Camera.applyMatrixToPoint(c);
		float cx = Math.round(c.x), cy = Math.round(c.y);
		fingers(MotionEvent.ACTION_DOWN, cx - 50, cy);
		fingers(MotionEvent.ACTION_POINTER_DOWN, cx - 50, cy, cx + 50, cy);
		fingers(MotionEvent.ACTION_MOVE, cx - 100, cy, cx + 100, cy);
		fingers(MotionEvent.ACTION_POINTER_UP, cx - 100, cy, cx + 100, cy);
		fingers(MotionEvent.ACTION_UP, cx - 100, cy);
		idle();
		// then one finger drags the layer 30 to the right
		drag(150, 100, 180, 100);
		screen.findViewById(R.id.transform_btn).performClick();
		settle();
		// scaled by 2 with the fingers' distance about the middle, then moved: x = 100 goes to 80, not
		// to 280 as a mirror would
		assertTrue(redNear(80, 100));
		assertFalse(redNear(280, 100));
	}

	/** Taps the small eraser target on the size button. */
	private void pickEraser() {
		View size = screen.findViewById(R.id.brushes_button);
		float dh = size.getWidth() / 4f, dw = dh * 352 / 211;
		float x = size.getWidth() - 0.733f * dw, y = size.getHeight() - 0.327f * dh;
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			size.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
		}
		idle();
		assertEquals(BrushManager.SOFT_ERASER, BrushManager.brush.type);
	}

	@Test
	public void softEraserClearsToTransparentAndIsUndone() {
		pickEraser();
		drag(120, 100, 180, 100);
		// erased to transparent, not painted over
		assertEquals(0, Color.alpha(layer(150, 100)));
		assertTrue(red(layer(150, 40)));
		screen.findViewById(R.id.bottom_undo).performClick();
		settle();
		assertTrue(red(layer(150, 100)));
	}

	@Test
	public void anEraseRedoneStaysErasedWhenTheNextStrokeIsUndone() {
		pickEraser();
		drag(120, 100, 180, 100);
		screen.findViewById(R.id.bottom_undo).performClick();
		settle();
		screen.findViewById(R.id.bottom_redo).performClick();
		settle();
		assertEquals(0, Color.alpha(layer(150, 100)));
		drag(120, 40, 180, 40);
		screen.findViewById(R.id.bottom_undo).performClick();
		settle();
		// only the second erase is undone
		assertTrue(red(layer(150, 40)));
		assertEquals(0, Color.alpha(layer(150, 100)));
	}

	@Test
	public void aWideDabMarksEveryTileItCovers() {
		// one sample, its 100 px square over four 64 px tiles
		com.dalvetec.infinitestudio.geometry.PathTracer path = new com.dalvetec.infinitestudio.geometry.PathTracer();
		path.moveTo(100, 100);
		path.lineTo(102, 100);
		assertEquals(4, new StrokeResult(path, 100).getTilesFromRects().size());
	}

	@Test
	public void aTurnedImageIsHitWhereItShows() throws Exception {
		Bitmap img = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
		File file = new File(screen.getCacheDir(), "bar.png");
		FileOutputStream out = new FileOutputStream(file);
		img.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// a 60 x 20 bar at (150, 100), turned 45 degrees as draw turns it
		SceneObject bar = new SceneObject(file.getPath());
		bar.angle = 45;
		float d = 25 / (float) Math.sqrt(2);
		// 25 px along the bar's length, and 25 px across it
		assertTrue(bar.contains(Math.round(150 + d), Math.round(100 + d)));
		assertFalse(bar.contains(Math.round(150 + d), Math.round(100 - d)));
	}

	@Test
	public void symmetryPanelTypesMirrorTheStroke() {
		BitmapManager.getCurrentLayerBitmap().eraseColor(Color.TRANSPARENT);
		screen.findViewById(R.id.bottom_menu).performClick();
		screen.findViewById(R.id.sym_btn).performClick();
		idle();
		int[] buttons = {R.id.sym_x, R.id.sym_y, R.id.sym_a, R.id.sym_r, R.id.sym_k};
		// a short stroke from (x1,y1) to (x2,y2) and a mirrored point, relative to the canvas centre
		float[][] cases = {
				{-10, -70, 10, -70, 0, 70},
				{-70, -10, -70, 10, 70, 0},
				{60, -20, 70, -20, -20, 65},
				{70, -10, 70, 10, -35, 60.6f},
				{70, -10, 70, 10, -35, 60.6f},
		};
		for (int i = 0; i < buttons.length; i++) {
			screen.findViewById(R.id.sym_panel).findViewById(buttons[i]).performClick();
			idle();
			if (buttons[i] == R.id.sym_a) {
				// the first drag lays the mirror line, here the diagonal through the centre
				drag(50, 0, 250, 200);
			} else if (buttons[i] == R.id.sym_r) {
				// six stems: copies every 60 degrees
				assertEquals(View.VISIBLE, screen.findViewById(R.id.plane_seek).getVisibility());
				((SeekBar) screen.findViewById(R.id.sym_panel).findViewById(R.id.seek)).setProgress(4);
			} else if (buttons[i] == R.id.sym_k) {
				// six planes: copies every 60 degrees
				((SeekBar) screen.findViewById(R.id.sym_panel).findViewById(R.id.seek)).setProgress(2);
			}
			float[] c = cases[i];
			drag(150 + c[0], 100 + c[1], 150 + c[2], 100 + c[3]);
			assertTrue("case " + i, redNear(150 + (c[0] + c[2]) / 2, 100 + (c[1] + c[3]) / 2));
			assertTrue("case " + i, redNear(150 + c[4], 100 + c[5]));
			BitmapManager.getCurrentLayerBitmap().eraseColor(Color.TRANSPARENT);
		}
		// the strokes hid the panel; its button shows it and hides it again
		for (int shown : new int[] {View.VISIBLE, View.GONE}) {
			screen.findViewById(R.id.sym_btn).performClick();
			idle();
			assertEquals(shown, screen.findViewById(R.id.sym_panel).getVisibility());
		}
	}

	/** Picks the item with this label in the latest list dialog. */
	private static void choose(String label) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(label));
		settle();
	}

	@Test
	public void savedProjectOpensFromTheGalleryWithItsLayers() throws Exception {
		// a second layer from the layer panel, with a blue line across
		screen.findViewById(R.id.layers_btn).performClick();
		// the project is saved in the background before the panel opens
		settle();
		screen.findViewById(R.id.layers_add_button).performClick();
		settle();
		screen.findViewById(R.id.smoke_screen).performClick();
		PaintManager.color = Color.BLUE;
		PaintManager.create();
		BrushManager.create();
		Symmetry.init();
		drag(20, 100, 280, 100);
		Bitmap top = BitmapManager.getCurrentLayerBitmap().copy(Bitmap.Config.ARGB_8888, false);
		screen.findViewById(R.id.gallery_btn).performClick();
		idle();
		choose(screen.getString(R.string.save));

		// the project gallery opens it again
		Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
		gallery.findViewById(R.id.project_pager).findViewById(R.id.image_view).performClick();
		idle();
		choose(gallery.getString(R.string.open));
		Intent open = shadowOf(gallery).getNextStartedActivity();
		for (int i = 0; i < 400 && open == null; i++) {
			LockSupport.parkNanos(25000000);
			idle();
			open = shadowOf(gallery).getNextStartedActivity();
		}
		show(Robolectric.buildActivity(PainterMain.class, open).setup().get());
		settle();
		Page page = Sketchbook.getSelected();
		assertEquals(2, page.layers.size());
		assertEquals(1, page.selected);
		assertTrue(top.sameAs(BitmapManager.getCurrentLayerBitmap()));
		assertTrue(red(page.getLayer(0).getPixel(150, 40)));
		assertEquals(0, Color.alpha(page.getLayer(0).getPixel(40, 100)));
	}

	@Test
	public void bucketFillsInsideAClosedShape() {
		// a red frame, split in two by the line
		drag(60, 20, 240, 20);
		drag(240, 20, 240, 180);
		drag(240, 180, 60, 180);
		drag(60, 180, 60, 20);
		PaintManager.color = Color.BLUE;
		screen.findViewById(R.id.bucket_btn).performClick();
		idle();
		send(MotionEvent.ACTION_DOWN, 105, 100);
		send(MotionEvent.ACTION_UP, 105, 100);
		settle();
		assertEquals(Color.BLUE, layer(105, 100));
		assertEquals(Color.BLUE, layer(105, 40));
		assertTrue(red(layer(150, 100)));
		assertEquals(0, Color.alpha(layer(195, 100)));
		assertEquals(0, Color.alpha(layer(20, 100)));
		ActionManager.undo();
		assertEquals(0, Color.alpha(layer(105, 100)));

		// one filler used twice: the second fill matches the colour under its own seed
		Bitmap two = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);
		two.setPixels(new int[] {Color.RED, Color.RED, Color.GREEN, Color.GREEN}, 0, 4, 0, 0, 4, 1);
		FloodFill filler = new FloodFill(two);
		filler.setFillColor(Color.BLUE);
		filler.floodFill(0, 0);
		filler.floodFill(3, 0);
		assertEquals(Color.BLUE, filler.getImage().getPixel(2, 0));
	}

	@Test
	public void transformAndLiquifyAreUndoneOneStepEach() {
		screen.findViewById(R.id.transform_btn).performClick();
		idle();
		drag(100, 100, 140, 100);
		screen.findViewById(R.id.transform_btn).performClick();
		settle();
		assertTrue(red(layer(190, 100)));
		screen.findViewById(R.id.warp_btn).performClick();
		idle();
		drag(180, 100, 230, 100);
		screen.findViewById(R.id.accept_btn).performClick();
		settle();
		assertFalse(red(layer(190, 100)));
		assertTrue(red(layer(240, 100)));
		screen.findViewById(R.id.bottom_undo).performClick();
		settle();
		assertTrue(red(layer(190, 100)));
		assertFalse(red(layer(240, 100)));
		screen.findViewById(R.id.bottom_undo).performClick();
		settle();
		assertTrue(red(layer(150, 100)));
		assertFalse(red(layer(190, 100)));
	}

	@Test
	public void doubleTapAndLongPressDoTheChosenActions() {
		// "Double tap: fit to screen", "Long press: mirror the view", as the settings screen saves them
		PreferenceManager.getDefaultSharedPreferences(screen).edit().putInt(Preferences.PREF_DOUBLE_TAP_MODE, PainterMainControls.DOUBLE_TAP_FIT)
				.putInt(Preferences.PREF_LONGPRESS_MODE, PainterMainControls.LONGPRESS_FLIP).commit();
		screen.updateFromPreferences();
		// zoomed in and panned away
		Camera.update(40, -30, Camera.zoom * 2);
		for (int i = 0; i < 2; i++) {
			time += 100;
			send(MotionEvent.ACTION_DOWN, 60, 60);
			send(MotionEvent.ACTION_UP, 60, 60);
		}
		idle();
		Point c = new Point(Camera.w / 2f, Camera.h / 2f);
		Camera.applyMatrixToPoint(c);
		assertEquals(Camera.screen_w / 2f, c.x, 1);
		assertEquals(Camera.screen_h / 2f, c.y, 1);
		assertEquals(Math.min(Camera.screen_w / 300f, Camera.screen_h / 200f), Camera.zoom, 0.01f);

		time += 1000;
		send(MotionEvent.ACTION_DOWN, 60, 60);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		send(MotionEvent.ACTION_UP, 60, 60);
		assertEquals(-1, Camera.mirror);
		// mirrored about the screen centre: the canvas right of the middle shows left of it
		c = new Point(Camera.w / 2f + 10, Camera.h / 2f);
		Camera.applyMatrixToPoint(c);
		assertTrue(c.x < Camera.screen_w / 2f);
	}

	@Test
	public void tappingAReferenceImageOpensTheViewer() throws Exception {
		Bitmap img = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		img.eraseColor(Color.GREEN);
		File file = new File(screen.getCacheDir(), "ref.png");
		FileOutputStream out = new FileOutputStream(file);
		img.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// as the image picker adds a reference: it floats at the screen centre
		Sketchbook.images.add(new ReferenceImage(file.getPath()));
		View viewer = screen.findViewById(R.id.reference_view);
		assertEquals(View.GONE, viewer.getVisibility());
		time += 16;
		MotionEvent e = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, Camera.screen_w / 2, Camera.screen_h / 2, 0);
		canvas.dispatchTouchEvent(e);
		e = MotionEvent.obtain(time, time + 16, MotionEvent.ACTION_UP, Camera.screen_w / 2, Camera.screen_h / 2, 0);
		canvas.dispatchTouchEvent(e);
		idle();
		assertEquals(View.VISIBLE, viewer.getVisibility());
	}

	@Test
	public void aProjectWhoseReferenceFileIsGoneLoadsWithoutIt() throws Exception {
		// as Sketchbook loads a REFERENCE-IMAGE entry whose file was moved since the save
		ReferenceImage ref = new ReferenceImage();
		ref.load("REFERENCE-IMAGE: " + new File(screen.getCacheDir(), "gone.png").getPath(), new BufferedReader(
				new StringReader("REFERENCE-IMAGE-DETAIL:true 0 0 1.0 0.0\nEND-REFERENCE-IMAGE\n")));
		Sketchbook.images.add(ref);
		show(screen);
		Sketchbook.images.remove(ref);
		assertNull(ref.bitmap);
	}
}
