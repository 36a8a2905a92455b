/*
 * Robolectric tests drive the drawing activity through its real views with native graphics,
 * checking both on-screen state and the pixels that land in the current layer bitmap. setUp writes
 * preferences and static fields the way the project gallery does, builds the activity through
 * open(), and only then resets paint, brushes and symmetry so every test starts with opaque red.
 * Helpers build finger and stylus MotionEvents on an ever-increasing clock, answer dialogs and
 * started activities through Robolectric shadows, and wait for the screen's worker threads by
 * idling the main looper in a bounded loop. Most state checked here is static (PaintManager,
 * Sketchbook, Camera, MainView flags), so setUp's order matters.
 */
package com.dalvetec.painterfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalvetec.infinitestudio.MainView;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.sketchbook.ActionManager;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.Sketchbook;
import com.dalvetec.infinitestudio.sketchbook.Symmetry;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;

/** The drawing screen, opened as Gallery opens it for a blank project. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PainterMainTest {

	/**
	 * Default preferences of the test application; settings() writes into them to stand in for the
	 * preferences screen.
	 */
	SharedPreferences prefs;
	/**
	 * Set up only to serve as the Context of the intents that start the drawing screen.
	 */
	Gallery g;
	/**
	 * Kept so a test can pause, stop and destroy the drawing screen and check what happens when it
	 * is left.
	 */
	org.robolectric.android.controller.ActivityController<PainterMain> screen;
	PainterMain p;
	/**
	 * The drawing view (R.id.main_view); stroke, tap and render all work on it.
	 */
	View canvas;
	/**
	 * Event clock: set to uptimeMillis at the end of setUp, and every synthetic event adds 16 ms
	 * to it, so timestamps within a test strictly increase.
	 */
	long time;

	@Before
	public void setUp() {
		// Marks external storage as mounted before any activity starts, since image() and the save
		// tests write files under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit() is synchronous, so both flags are stored before Gallery is built on the next
		// line.
		prefs.edit().putBoolean(Gallery.PREF_FEATURES, false).putBoolean("PREF_TUTORIAL", false).commit();
		g = Robolectric.buildActivity(Gallery.class).setup().get();
		// what Gallery's "new blank project" does before it starts the drawing screen
		Camera.w = 300;
		// With the 300 by 200 size, a blank layer is 300 pixels wide and a full bucket fill covers
		// exactly 300 * 200 pixels, as the tests assert.
		Camera.h = 200;
		prefs.edit().putString("PREF_PROJECT_NAME", "p").commit();
		// These statics and the preference are set before open() builds the activity, matching the
		// blank-project path.
		PainterMain.projectName = "p";
		PainterMain.fileName = "test";
		Sketchbook.loadType = Sketchbook.BLANK;
		open();
		// This runs after open(), so the activity's own start-up cannot override it; red() and
		// redAt() then detect what the default stroke paints.
		PaintManager.color = Color.RED;
		PaintManager.alpha = 255;
		PaintManager.paint.setColor(Color.RED);
		PaintManager.create();
		BrushManager.create();
		Symmetry.init();
		// Starting the clock here gives the first event a timestamp at or after the current
		// uptime.
		time = SystemClock.uptimeMillis();
	}

	/** Starts the drawing screen as Gallery does. */
	void open() {
		// Runs before every build, including the rebuild in the lazy finger test, so a reopened
		// screen starts from a freshly initialised sketchbook with cleared bitmaps.
		Sketchbook.init(prefs);
		BitmapManager.clearAll();
		// setup() takes the activity through create, start, resume and visible;
		// windowFocusChanged(true) then gives its window focus as a real launch would.
		screen = Robolectric.buildActivity(PainterMain.class, new Intent(g, PainterMain.class).putExtra(Gallery.FROM_PM, true)).setup().windowFocusChanged(true);
		p = screen.get();
		idle();
		canvas = p.findViewById(R.id.main_view);
		// Draws once right after start-up so the canvas has been laid out and drawn before any
		// test touches it.
		render();
	}

	/** What the screen shows. */
	Bitmap render() {
		// Bitmap.createBitmap throws when the width or height is zero, so this requires a laid-out
		// canvas.
		Bitmap b = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		canvas.draw(new android.graphics.Canvas(b));
		// Runs anything the draw posted to the main looper before the bitmap is returned.
		idle();
		return b;
	}

	static void idle() {
		// Runs the tasks queued on the main looper; tests call it after each action so posted UI
		// work is done before asserting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles until the condition holds (work done on the screen's worker threads). */
	static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Bounded at 1500 rounds of a 10 ms sleep, about 15 seconds; if the condition never holds
		// it simply returns and the caller's asserts report the failure.
		for (int i = 0; i < 1500 && !done.call(); i++) {
			idle();
			Thread.sleep(10);
		}
		// One more idle after the condition holds, so UI work posted by the finishing worker is
		// run too.
		idle();
	}

	void send(View v, int action, float... xy) {
		// xy holds one x, y pair per pointer; four values give two pointers, and an odd trailing
		// value is dropped by the integer division.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids equal their index, so a pointer index shifted into the action (as in the
			// pinch test) names the matching pair.
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		time += 16;
		// downTime and eventTime both take the current clock; meta state, button state, device,
		// edge flags, source and flags are all 0 and both precisions are 1.
		MotionEvent e = MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		// The event goes back to the pool after dispatch, so it must not be used again here.
		e.recycle();
	}

	/** A one-finger drag on the canvas, in screen coordinates. */
	void stroke(float x1, float y1, float x2, float y2) throws Exception {
		// Twenty evenly spaced moves follow the down; stroke(40, 235, 280, 235) advances 12 pixels
		// per move along screen row 235.
		send(canvas, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 20; i++)
			send(canvas, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 20, y1 + (y2 - y1) * i / 20);
		send(canvas, MotionEvent.ACTION_UP, x2, y2);
		// Waits until ActionManager no longer reports undoing before the caller reads the layer.
		await(() -> !ActionManager.isUndoing());
	}

	/** Count of opaque reddish pixels. */
	static int red(Bitmap b) {
		// A pixel counts when alpha is over 128 and red beats both green and blue by more than 60:
		// pure red 255,0,0 counts, while white 255,255,255 and blue fail.
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++) {
				int c = b.getPixel(x, y);
				if (Color.alpha(c) > 128 && Color.red(c) > Color.green(c) + 60 && Color.red(c) > Color.blue(c) + 60)
					n++;
			}
		return n;
	}

	/**
	 * Counts every pixel with any alpha, so 0 means the bitmap is fully transparent.
	 */
	static int any(Bitmap b) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (Color.alpha(b.getPixel(x, y)) > 0) n++;
		return n;
	}

	static AlertDialog dialog() {
		// Idles first so a dialog shown by queued work exists before the latest one is fetched;
		// the cast expects an AlertDialog.
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void choose(String label) {
		AlertDialog d = dialog();
		// Finds the item by exact string match against the dialog's list items and clicks it.
		shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(label));
		idle();
	}

	static void confirm() {
		// Presses the positive button of the latest dialog, then runs what it posted.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	void click(int id) {
		// Clicks the view with this id on the drawing screen and runs the resulting main-looper
		// work.
		p.findViewById(id).performClick();
		idle();
	}

	/**
	 * A single finger stroke along screen row 235 paints red into the blank layer.
	 */
	@Test
	public void startsAndDrawsAStroke() throws Exception {
		assertTrue(MainView.touch);
		assertEquals(View.GONE, p.findViewById(R.id.top_bar).getVisibility());
		stroke(40, 235, 280, 235);
		Bitmap layer = BitmapManager.getCurrentLayerBitmap();
		// Equals Camera.w from setUp.
		assertEquals(300, layer.getWidth());
		assertTrue(red(layer) > 50);
	}

	/**
	 * Started by a shared plain-text intent rather than from the gallery, the screen still
	 * dismisses its loading dialog and takes touch.
	 */
	@Test
	public void sharedTextClosesTheLoadingDialog() {
		// This intent has no FROM_PM extra and no import flag.
		PainterMain shared = Robolectric.buildActivity(PainterMain.class, new Intent(Intent.ACTION_SEND)
				.setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello")).setup().windowFocusChanged(true).get();
		idle();
		assertFalse(shared.pd.isShowing());
		assertTrue(MainView.touch);
	}

	/**
	 * Builds an export.paint file by hand and imports it; the opacity written for the layer must
	 * survive.
	 */
	@Test
	public void anExportedDesignIsImportedKeepingItsLayerOpacity() {
		// export.paint: the background, then per layer its opacity, the image length and the image
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Twelve header bytes: background colour int, opacity float and image length int, 4 bytes
		// each, followed by the PNG bytes; ByteBuffer writes them big-endian.
		java.nio.ByteBuffer paint = java.nio.ByteBuffer.allocate(12 + png.size());
		paint.putInt(Color.WHITE).putFloat(0.5f).putInt(png.size()).put(png.toByteArray());
		com.dalvetec.infinitestudio.FileManager.save(com.dalvetec.infinitestudio.FileManager.getProjectsPath(), "export.paint", paint.array());
		// The import flag is the only extra on this intent.
		Robolectric.buildActivity(PainterMain.class, new Intent(g, PainterMain.class).putExtra("import", true)).setup().windowFocusChanged(true);
		idle();
		assertEquals(2, Sketchbook.getSelected().layers.size());
		// Layer 0 keeps the 0.5 written into the file.
		assertEquals(0.5f, Sketchbook.getSelected().layers.get(0).opacity, 0);
	}

	/**
	 * A stylus event with the eraser tool type removes paint instead of adding it.
	 */
	@Test
	public void stylusEraserEndErases() throws Exception {
		stroke(40, 235, 280, 235);
		int before = red(BitmapManager.getCurrentLayerBitmap());
		// A vertical drag at x 160 from y 200 to y 280, in 4-pixel steps, crossing the red stroke
		// at screen row 235.
		tool(canvas, MotionEvent.TOOL_TYPE_ERASER, 0, MotionEvent.ACTION_DOWN, 160, 200);
		for (int i = 1; i <= 20; i++)
			tool(canvas, MotionEvent.TOOL_TYPE_ERASER, 0, MotionEvent.ACTION_MOVE, 160, 200 + i * 4);
		tool(canvas, MotionEvent.TOOL_TYPE_ERASER, 0, MotionEvent.ACTION_UP, 160, 280);
		await(() -> !ActionManager.isUndoing());
		assertTrue(red(BitmapManager.getCurrentLayerBitmap()) < before);
	}

	/** One event of a stylus or its eraser end, with these buttons held. */
	void tool(View v, int type, int buttons, int action, float x, float y) {
		// A single pointer with id 0; the tool type and the held buttons are what set these events
		// apart from finger events.
		MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
		props.id = 0;
		props.toolType = type;
		MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
		c.x = x;
		c.y = y;
		c.pressure = 1;
		c.size = 1;
		time += 16;
		// buttons becomes the event's button state, which the stylus tests read as a held stylus
		// button.
		MotionEvent e = MotionEvent.obtain(time, time, action, 1, new MotionEvent.PointerProperties[]{props}, new MotionEvent.PointerCoords[]{c}, 0, buttons, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * The menu button shows and hides the three bars; dragging from the size button changes the
	 * brush width and hides the menu button while the drag lasts.
	 */
	@Test
	public void menuButtonTogglesBarsAndSizeDragHidesIt() throws Exception {
		click(R.id.bottom_menu);
		assertEquals(View.VISIBLE, p.findViewById(R.id.top_bar).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.left_bar).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.right_bar).getVisibility());
		click(R.id.bottom_menu);
		assertEquals(View.GONE, p.findViewById(R.id.top_bar).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.right_bar).getVisibility());

		// dragging out of the size button picks a size; the menu button hides meanwhile
		View size = p.findViewById(R.id.brushes_button);
		float width = PaintManager.width;
		// The drag starts at 96% across and 89% down the size button and moves to 60% across and
		// 20% down.
		send(size, MotionEvent.ACTION_DOWN, size.getWidth() * 0.96f, size.getHeight() * 0.89f);
		send(size, MotionEvent.ACTION_MOVE, size.getWidth() * 0.6f, size.getHeight() * 0.2f);
		idle();
		// The menu button is INVISIBLE, not GONE, while the drag is in progress.
		assertEquals(View.INVISIBLE, p.findViewById(R.id.bottom_menu).getVisibility());
		send(size, MotionEvent.ACTION_UP, size.getWidth() * 0.6f, size.getHeight() * 0.2f);
		idle();
		assertEquals(View.VISIBLE, p.findViewById(R.id.bottom_menu).getVisibility());
		assertTrue(PaintManager.width != width);
	}

	/**
	 * Undo removes the stroke, redo brings back exactly the same red pixel count, and a long press
	 * on undo, once confirmed, clears the layer.
	 */
	@Test
	public void undoRedoAndClear() throws Exception {
		stroke(40, 235, 280, 235);
		int drawn = red(BitmapManager.getCurrentLayerBitmap());
		click(R.id.bottom_undo);
		await(() -> !ActionManager.isUndoing());
		assertEquals(0, red(BitmapManager.getCurrentLayerBitmap()));
		click(R.id.bottom_redo);
		// Redo is checked with no await, so its result is already in place after the click's idle.
		assertEquals(drawn, red(BitmapManager.getCurrentLayerBitmap()));

		p.findViewById(R.id.bottom_undo).performLongClick();
		confirm();
		// any() rather than red() proves that no pixel of any colour remains.
		assertEquals(0, any(BitmapManager.getCurrentLayerBitmap()));
	}

	/** Options -> Settings, then back from the settings screen with these preferences. */
	void settings(String key, Object value) {
		// Opens the options dialog and picks Settings, which must start PainterPreferencesActivity
		// for a result.
		click(R.id.gallery_btn);
		choose(p.getString(R.string.settings));
		Intent settings = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(com.dalvetec.painter.settings.PainterPreferencesActivity.class.getName(), settings.getComponent().getClassName());
		// The value is written straight into preferences, as if changed on the settings screen; it
		// must be a Boolean or an Integer, or the cast fails.
		if (value instanceof Boolean) prefs.edit().putBoolean(key, (Boolean) value).commit();
		else prefs.edit().putInt(key, (Integer) value).commit();
		// Delivering RESULT_OK makes the drawing screen react to the new preferences.
		shadowOf(p).receiveResult(settings, android.app.Activity.RESULT_OK, null);
		idle();
	}

	void key(int code) {
		// Calls the activity's key handlers directly, a down then an up, instead of dispatching
		// through the window.
		p.onKeyDown(code, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
		p.onKeyUp(code, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
		idle();
	}

	/**
	 * Each volume key mode is set through settings() and then tried: size, opacity, undo and redo,
	 * and layer order.
	 */
	@Test
	public void volumeKeysStepSizeOpacityLayersAndUndo() throws Exception {
		settings("PREF_VOLUME_MODE", com.dalvetec.painter.PainterMainControls.VOLUME_SIZE);
		float width = PaintManager.width;
		key(android.view.KeyEvent.KEYCODE_VOLUME_UP);
		// Up adds 5 to the width, capped at 100; from a width of 98 it gives 100, and two downs
		// then give 90.
		assertEquals(Math.min(100, width + 5), PaintManager.width, 0.01);
		key(android.view.KeyEvent.KEYCODE_VOLUME_DOWN);
		key(android.view.KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(Math.min(100, width + 5) - 10, PaintManager.width, 0.01);

		settings("PREF_VOLUME_MODE", com.dalvetec.painter.PainterMainControls.VOLUME_OPACITY);
		int alpha = PaintManager.alpha;
		key(android.view.KeyEvent.KEYCODE_VOLUME_DOWN);
		// In opacity mode one volume down takes 5 from the alpha.
		assertEquals(alpha - 5, PaintManager.alpha);

		settings("PREF_VOLUME_MODE", com.dalvetec.painter.PainterMainControls.VOLUME_UNDO);
		stroke(40, 235, 280, 235);
		// In undo mode volume down undoes the stroke and volume up redoes it.
		key(android.view.KeyEvent.KEYCODE_VOLUME_DOWN);
		await(() -> !ActionManager.isUndoing());
		assertEquals(0, red(BitmapManager.getCurrentLayerBitmap()));
		key(android.view.KeyEvent.KEYCODE_VOLUME_UP);
		assertTrue(red(BitmapManager.getCurrentLayerBitmap()) > 0);

		// a second layer, then the selection steps down and up
		openLayers();
		// Adds a layer above the first one and selects it; tapping the smoke screen then closes
		// the panel.
		click(R.id.layers_add_button);
		click(R.id.smoke_screen);
		settings("PREF_VOLUME_MODE", com.dalvetec.painter.PainterMainControls.VOLUME_LAYERS);
		com.dalvetec.infinitestudio.sketchbook.Layer added = Sketchbook.getSelected().getSelected();
		key(android.view.KeyEvent.KEYCODE_VOLUME_DOWN);
		// Waits both for the selection index and for MainView.touch to be true again.
		await(() -> Sketchbook.getSelected().selected == 0 && MainView.touch);
		// After volume down the added layer sits at index 0 and is selected there.
		assertEquals(added, Sketchbook.getSelected().layers.get(0));
		assertEquals(0, Sketchbook.getSelected().selected);
		key(android.view.KeyEvent.KEYCODE_VOLUME_UP);
		await(() -> Sketchbook.getSelected().selected == 1 && MainView.touch);
		assertEquals(1, Sketchbook.getSelected().selected);
	}

	void tap(View v, float x, float y) {
		// Down and up at the same point, 16 ms apart, with no move in between.
		send(v, MotionEvent.ACTION_DOWN, x, y);
		send(v, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/** A tap on the canvas point (x, y) of the layer. */
	void tapCanvas(float x, float y) {
		// Canvas to screen: screen = Camera translation + canvas coordinate * Camera.zoom, read at
		// the moment of the tap.
		tap(canvas, Camera.tx + x * Camera.zoom, Camera.ty + y * Camera.zoom);
	}

	/**
	 * In picker finger mode, a tap on the stroke sets the paint colour to the layer pixel under
	 * it.
	 */
	@Test
	public void eyedropperFingerPicksTheColourUnderIt() throws Exception {
		stroke(40, 235, 280, 235);
		settings("PREF_FINGER_MODE", com.dalvetec.painter.PainterMainControls.FINGER_PICKER);
		// Switching to blue first makes a real pick detectable: the result must be close to the
		// pixel and reddish, within 4 per channel.
		PaintManager.color = Color.BLUE;
		tapCanvas(150, 100);
		int picked = BitmapManager.getCurrentLayerBitmap().getPixel(150, 100);
		assertEquals(Color.red(picked), Color.red(PaintManager.color), 4);
		assertEquals(Color.green(picked), Color.green(PaintManager.color), 4);
		assertEquals(Color.blue(picked), Color.blue(PaintManager.color), 4);
		assertTrue(Color.red(PaintManager.color) > Color.blue(PaintManager.color) + 60);
	}

	/**
	 * After a two-finger zoom, a stylus with its button held picks colours under the stylus at the
	 * zoomed position, live on down and again on lift.
	 */
	@Test
	public void stylusWithButtonHeldPicksTheColourUnderItOnAZoomedCanvas() throws Exception {
		stroke(40, 235, 280, 235);
		// Sets stylus button 1 to mode 1.
		settings("PREF_STYLUS_BUTTON_1_MODE", 1);
		// two fingers spread apart zoom the canvas in
		float zoom = Camera.zoom;
		// Pointer index 1 placed in the action bits, so the POINTER_DOWN and POINTER_UP events
		// refer to the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		send(canvas, MotionEvent.ACTION_DOWN, 110, 200);
		// The fingers start 100 pixels apart (110 and 210) and the move spreads them to 200 (60
		// and 260); the zoom must then be more than 1.5 times its old value.
		send(canvas, MotionEvent.ACTION_POINTER_DOWN | second, 110, 200, 210, 200);
		send(canvas, MotionEvent.ACTION_MOVE, 60, 200, 260, 200);
		send(canvas, MotionEvent.ACTION_POINTER_UP | second, 60, 200, 260, 200);
		send(canvas, MotionEvent.ACTION_UP, 60, 200);
		idle();
		assertTrue(Camera.zoom > zoom * 1.5f);
		PaintManager.color = Color.BLUE;
		// the stylus, its button held, touches the stroke and slides along it, where it shows now
		com.dalvetec.infinitestudio.geometry.Point at = new com.dalvetec.infinitestudio.geometry.Point(150, ROW), to = new com.dalvetec.infinitestudio.geometry.Point(200, ROW);
		// Both canvas points are turned in place into the screen positions they have under the new
		// zoom.
		Camera.applyMatrixToPoint(at);
		Camera.applyMatrixToPoint(to);
		tool(canvas, MotionEvent.TOOL_TYPE_STYLUS, MotionEvent.BUTTON_TERTIARY, MotionEvent.ACTION_DOWN, at.x, at.y);
		// On down, Eyedropper.color is the pixel at the touch point with its alpha byte forced to
		// 0xff by the OR.
		assertEquals(BitmapManager.getCurrentLayerBitmap().getPixel(150, ROW) | 0xff000000, com.dalvetec.infinitestudio.sketchbook.tools.Eyedropper.color);
		tool(canvas, MotionEvent.TOOL_TYPE_STYLUS, MotionEvent.BUTTON_TERTIARY, MotionEvent.ACTION_MOVE, to.x, to.y);
		tool(canvas, MotionEvent.TOOL_TYPE_STYLUS, MotionEvent.BUTTON_TERTIARY, MotionEvent.ACTION_UP, to.x, to.y);
		idle();
		// After the drag and lift, the paint colour comes from the lift point at x 200, not from
		// where the stylus first touched.
		assertEquals(BitmapManager.getCurrentLayerBitmap().getPixel(200, ROW) | 0xff000000, PaintManager.color);
		assertTrue(Color.red(PaintManager.color) > Color.blue(PaintManager.color) + 60);
	}

	/**
	 * The bucket button turns fill mode on, a tap fills the blank layer, and a second press turns
	 * the mode off.
	 */
	@Test
	public void bucketFillsTheAreaUnderTheTap() throws Exception {
		click(R.id.bottom_menu);
		click(R.id.bucket_btn);
		assertTrue(((com.dalvetec.painter.PainterMainView) canvas).fill);
		tapCanvas(150, 150);
		// The fill finishes asynchronously, so the test waits for the first red pixel.
		await(() -> red(BitmapManager.getCurrentLayerBitmap()) > 0);
		// the blank layer is filled, up to its edges
		assertEquals(300 * 200, red(BitmapManager.getCurrentLayerBitmap()));
		click(R.id.bucket_btn);
		assertFalse(((com.dalvetec.painter.PainterMainView) canvas).fill);
	}

	/** Canvas y of the screen's middle row, where stroke(…, 235, …, 235) paints. */
	static final int ROW = 94;

	/**
	 * Returns 1 or 0 for one pixel of the current layer; unlike red() it does not compare red
	 * against blue.
	 */
	int redAt(int x, int y) {
		int c = BitmapManager.getCurrentLayerBitmap().getPixel(x, y);
		return Color.alpha(c) > 128 && Color.red(c) > Color.green(c) + 60 ? 1 : 0;
	}

	/**
	 * A drag in transform mode moves the layer only when accepted; cancel leaves the stroke where
	 * it was.
	 */
	@Test
	public void transformMovesTheLayerOnAcceptAndCancelDropsIt() throws Exception {
		stroke(40, 235, 280, 235);
		click(R.id.bottom_menu);
		click(R.id.transform_btn);
		com.dalvetec.painter.PainterMainView view = (com.dalvetec.painter.PainterMainView) canvas;
		assertTrue(view.transform);
		assertEquals(View.VISIBLE, p.findViewById(R.id.accept_bar).getVisibility());
		// A 50-pixel downward drag on the screen while transforming.
		stroke(160, 235, 160, 285);
		click(R.id.cancel_btn);
		assertFalse(view.transform);
		assertEquals(1, redAt(150, ROW));

		click(R.id.transform_btn);
		stroke(160, 235, 160, 285);
		click(R.id.accept_btn);
		// Accept finishes asynchronously; the transform flag clears when it is done.
		await(() -> !view.transform);
		assertEquals(0, redAt(150, ROW));
		// The stroke is expected 47 canvas rows lower after the 50-pixel screen drag.
		assertEquals(1, redAt(150, ROW + 47));
	}

	/**
	 * Liquify shows its bars, a drag warps the layer once accepted, and the mode and its bars
	 * close afterwards.
	 */
	@Test
	public void liquifyWarpsTheLayerOnAccept() throws Exception {
		stroke(40, 235, 280, 235);
		// A copy keeps the pixels as they were, because the layer bitmap may be changed in place.
		Bitmap before = BitmapManager.getCurrentLayerBitmap().copy(Bitmap.Config.ARGB_8888, false);
		click(R.id.bottom_menu);
		click(R.id.warp_btn);
		assertTrue(MainView.liquify);
		assertEquals(View.VISIBLE, p.findViewById(R.id.warp_bar_left).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.accept_bar).getVisibility());
		stroke(160, 235, 160, 300);
		click(R.id.accept_btn);
		// The warp is applied asynchronously, so the test waits until the layer differs from the
		// copy.
		await(() -> !BitmapManager.getCurrentLayerBitmap().sameAs(before));
		assertFalse(MainView.liquify);
		assertEquals(View.GONE, p.findViewById(R.id.warp_bar_left).getVisibility());
		assertFalse(BitmapManager.getCurrentLayerBitmap().sameAs(before));
		// the warp drags paint below the stroke
		int below = 0;
		// Counts red rows at x 150 from 8 to 59 rows below the stroke's middle row.
		for (int y = ROW + 8; y < ROW + 60; y++) below += redAt(150, y);
		assertTrue(below > 0);
	}

	/**
	 * Tapping the bloat dial opens an input holding its shown value; a typed value is mapped back
	 * to progress and to MeshTool.bloatIntensity.
	 */
	@Test
	public void tappingTheWarpBloatDialEditsTheValueItShows() {
		com.dalvetec.infinitestudio.RadialSeek bloat = (com.dalvetec.infinitestudio.RadialSeek) p.findViewById(R.id.warp_bloat_slider);
		// progress 50 with min value -50: the dial shows 0
		send(bloat, MotionEvent.ACTION_DOWN, 5, 5);
		send(bloat, MotionEvent.ACTION_UP, 5, 5);
		idle();
		// The dialog's view is the EditText itself.
		android.widget.EditText input = (android.widget.EditText) shadowOf(dialog()).getView();
		assertEquals("0", input.getText().toString());
		input.setText("-20");
		confirm();
		// Shown value -20 with a minimum of -50 gives progress -20 - (-50) = 30, and the intensity
		// is 30 / 100 = 0.3.
		assertEquals(30, bloat.getProgress());
		assertEquals(0.3f, com.dalvetec.infinitestudio.sketchbook.tools.MeshTool.bloatIntensity, 1e-6f);
	}

	/**
	 * The mode bar switches between freehand, rectangle, oval, line and pen modes; each shape is
	 * checked by sampling layer pixels.
	 */
	@Test
	public void strokeModesDrawRectanglesAndLines() throws Exception {
		click(R.id.bottom_menu);
		click(R.id.mode_btn);
		assertEquals(View.VISIBLE, p.findViewById(R.id.mode_bar).getVisibility());
		// The button of the mode already in use is hidden in the bar.
		assertEquals(View.GONE, p.findViewById(R.id.stroke_mode_btn).getVisibility());
		click(R.id.rect_mode_btn);
		assertEquals(View.GONE, p.findViewById(R.id.mode_bar).getVisibility());
		assertTrue(((com.dalvetec.painter.PainterMainView) canvas).strict);
		assertEquals(com.dalvetec.painter.brushes.StrictTool.RECT, com.dalvetec.painter.brushes.StrictTool.type);
		// Drags from screen 60,180 to 260,300.
		stroke(60, 180, 260, 300);
		int edge = 0;
		// Rows 40 to 159 at x 150 must cross an edge of the rectangle, while its inside at 150,100
		// stays empty.
		for (int y = 40; y < 160; y++) edge += redAt(150, y);
		assertTrue(edge > 0);
		assertEquals(0, redAt(150, 100));
		// The rectangle is undone so the oval is checked on an empty layer.
		click(R.id.bottom_undo);
		await(() -> !ActionManager.isUndoing());
		assertEquals(0, any(BitmapManager.getCurrentLayerBitmap()));

		click(R.id.mode_btn);
		click(R.id.oval_mode_btn);
		assertEquals(com.dalvetec.painter.brushes.StrictTool.ELLIPSE, com.dalvetec.painter.brushes.StrictTool.type);
		stroke(60, 180, 260, 300);
		int top = 0;
		// The oval's top must fall somewhere in rows 35 to 49 at x 140; its middle at 140,98 and
		// the box corner at 52,46 stay empty.
		for (int y = 35; y < 50; y++) top += redAt(140, y);
		assertTrue(top > 0);
		assertEquals(0, redAt(140, 98));
		assertEquals(0, redAt(52, 46));

		click(R.id.mode_btn);
		click(R.id.line_mode_btn);
		assertEquals(com.dalvetec.painter.brushes.StrictTool.LINE, com.dalvetec.painter.brushes.StrictTool.type);
		stroke(60, 180, 260, 300);
		// The line, drawn over the oval, passes through 140,98, which the oval left empty.
		assertEquals(1, redAt(140, 98));

		click(R.id.mode_btn);
		click(R.id.strict_mode_btn);
		// Pen mode keeps strict mode on; only the freehand stroke button turns it off.
		assertEquals(com.dalvetec.painter.brushes.StrictTool.PEN, com.dalvetec.painter.brushes.StrictTool.type);
		click(R.id.mode_btn);
		click(R.id.stroke_mode_btn);
		assertFalse(((com.dalvetec.painter.PainterMainView) canvas).strict);
	}

	/**
	 * Lock keeps new paint on painted pixels only; trace adds a layer above, and rub copies the
	 * paint below into it only where paint exists.
	 */
	@Test
	public void lockKeepsPaintInsideAndTraceRubsTheLayerBelow() throws Exception {
		stroke(40, 235, 280, 235);
		click(R.id.bottom_menu);
		click(R.id.lock_btn);
		assertTrue(MainView.locked);
		// Colour, paint and colour button are set together, as a colour change in the UI would.
		PaintManager.color = Color.BLUE;
		PaintManager.paint.setColor(Color.BLUE);
		PainterMain.handler.sendEmptyMessage(PainterMain.UPDATE_COLOR_BUTTON);
		idle();
		// A vertical blue drag at screen x 160 that crosses the red stroke and runs well above and
		// below it.
		stroke(160, 150, 160, 320);
		int c = BitmapManager.getCurrentLayerBitmap().getPixel(150, ROW);
		// Where the stroke was, the pixel is now bluer than red; 40 rows above it stays
		// transparent.
		assertTrue(Color.blue(c) > Color.red(c));
		assertEquals(0, Color.alpha(BitmapManager.getCurrentLayerBitmap().getPixel(150, ROW - 40)));
		click(R.id.lock_btn);
		assertFalse(MainView.locked);

		click(R.id.trace_btn);
		// Trace runs asynchronously; the test waits for the second layer and the trace flag.
		await(() -> Sketchbook.getSelected().layers.size() == 2 && MainView.trace);
		assertEquals(1, Sketchbook.getSelected().selected);
		assertEquals(View.VISIBLE, p.findViewById(R.id.rub_btn).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.trace_opacity_container).getVisibility());
		click(R.id.rub_btn);
		assertTrue(MainView.rub);
		// Rubs at screen x 100, left of the blue lock stroke, so the layer below is still red
		// there.
		stroke(100, 150, 100, 320);
		// rubbing copies the paint below into the new layer, only where there is some
		assertEquals(1, redAt(90, ROW));
		// Above the stroke the lower layer is empty, so nothing is copied there.
		assertEquals(0, Color.alpha(BitmapManager.getCurrentLayerBitmap().getPixel(90, ROW - 40)));
	}

	/**
	 * Writes a 60 by 40 PNG of one solid colour under DCIM on external storage, creating the
	 * folder when needed.
	 */
	static java.io.File image(String name, int color) throws Exception {
		java.io.File file = new java.io.File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		java.io.FileOutputStream out = new java.io.FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Picks "Gallery" in the image options and returns this picture from the system picker. */
	void pickFromGallery(java.io.File picture) {
		// Picks Gallery, expects ACTION_GET_CONTENT, and answers it with a file Uri for the
		// picture.
		choose(p.getString(R.string.gallery));
		Intent get = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		shadowOf(p).receiveResult(get, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
		idle();
	}


	/**
	 * Opens the layers panel and waits until its bar is visible; the ListView is the container
	 * view inside the panel.
	 */
	android.widget.ListView openLayers() throws Exception {
		click(R.id.layers_btn);
		await(() -> p.findViewById(R.id.layer_bar).getVisibility() == View.VISIBLE);
		return (android.widget.ListView) p.findViewById(R.id.layers_panel).findViewById(R.id.container);
	}

	/** The panel row of list position i, laid out as the list shows it. */
	static View row(android.widget.ListView list, int i) {
		// Asks the adapter for a fresh row with no recycled view, then measures it 220 pixels wide
		// at its natural height and lays it out, so its views have sizes; the row is not a child
		// of the list.
		View row = list.getAdapter().getView(i, null, list);
		row.measure(View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 220, row.getMeasuredHeight());
		return row;
	}

	/**
	 * The layers panel is driven through its buttons and rows: add, select, hide, opacity,
	 * duplicate, merge, transform and delete.
	 */
	@Test
	public void layersPanelAddsSelectsHidesDuplicatesMergesAndDeletes() throws Exception {
		stroke(40, 235, 280, 235);
		android.widget.ListView list = openLayers();
		assertEquals(1, list.getAdapter().getCount());
		p.findViewById(R.id.layers_add_button).performClick();
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals(2, Sketchbook.getSelected().layers.size());
		assertEquals(1, Sketchbook.getSelected().selected);
		// The new layer is above the first, selected, and empty.
		assertEquals(0, red(BitmapManager.getCurrentLayerBitmap()));

		// the list shows the top layer first: row 1 is layer 0
		row(list, 1).findViewById(R.id.layer_thumb_image).performClick();
		idle();
		assertEquals(0, Sketchbook.getSelected().selected);
		assertTrue(red(BitmapManager.getCurrentLayerBitmap()) > 0);

		// Two eye clicks hide layer 0 and then show it again.
		row(list, 1).findViewById(R.id.eye_button).performClick();
		idle();
		assertFalse(Sketchbook.getSelected().layers.get(0).visible);
		row(list, 1).findViewById(R.id.eye_button).performClick();
		idle();

		android.widget.SeekBar opacity = (android.widget.SeekBar) row(list, 1).findViewById(R.id.opacity_seek).findViewById(R.id.seek);
		// left is where the track starts and span its usable width, so the drag goes from the
		// right end of the bar to 40% along it.
		float left = opacity.getPaddingLeft(), span = opacity.getWidth() - opacity.getPaddingLeft() - opacity.getPaddingRight();
		send(opacity, MotionEvent.ACTION_DOWN, left + span, opacity.getHeight() / 2f);
		send(opacity, MotionEvent.ACTION_MOVE, left + span * 0.4f, opacity.getHeight() / 2f);
		send(opacity, MotionEvent.ACTION_UP, left + span * 0.4f, opacity.getHeight() / 2f);
		idle();

		// Duplicating the selected layer gives three layers; the selected copy, at index 1, keeps
		// the 0.4 opacity and the red paint.
		p.findViewById(R.id.layers_duplicate_button).performClick();
		idle();
		assertEquals(3, Sketchbook.getSelected().layers.size());
		assertEquals(1, Sketchbook.getSelected().selected);
		assertEquals(0.4f, Sketchbook.getSelected().layers.get(1).opacity, 0.01);
		assertTrue(red(BitmapManager.getCurrentLayerBitmap()) > 0);

		// Merge asks for confirmation and leaves two layers with the lower one selected.
		p.findViewById(R.id.layers_merge_button).performClick();
		confirm();
		assertEquals(2, Sketchbook.getSelected().layers.size());
		assertEquals(0, Sketchbook.getSelected().selected);

		// The panel's transform button turns transform mode on; the second click turns it off
		// again.
		p.findViewById(R.id.layers_transform_button).performClick();
		idle();
		assertTrue(((com.dalvetec.painter.PainterMainView) canvas).transform);
		p.findViewById(R.id.layers_transform_button).performClick();
		idle();

		p.findViewById(R.id.layers_remove_button).performClick();
		confirm();
		assertEquals(1, Sketchbook.getSelected().layers.size());
		// the last layer is cleared instead of removed
		stroke(40, 235, 280, 235);
		// With one layer left, remove confirmed still leaves one layer, but it has been emptied.
		p.findViewById(R.id.layers_remove_button).performClick();
		confirm();
		assertEquals(1, Sketchbook.getSelected().layers.size());
		assertEquals(0, any(BitmapManager.getCurrentLayerBitmap()));
	}

	/** Drags the top row of the list by its handle below the second row, in window coordinates. */
	void dragTopRowDown(android.widget.ListView list) {
		// Needs exactly two laid-out rows; the drag starts at the middle of the top row's handle
		// and ends 5 pixels below the second row.
		assertEquals(2, list.getChildCount());
		View handle = list.getChildAt(0).findViewById(R.id.drag_handle);
		int[] at = new int[2];
		handle.getLocationInWindow(at);
		float x = at[0] + handle.getWidth() / 2f, y0 = at[1] + handle.getHeight() / 2f;
		list.getChildAt(1).getLocationInWindow(at);
		float y1 = at[1] + list.getChildAt(1).getHeight() + 5;
		View window = p.getWindow().getDecorView();
		// Events go to the window's decor view in window coordinates, so they are dispatched the
		// way real touches are, not straight to the handle.
		send(window, MotionEvent.ACTION_DOWN, x, y0);
		for (int i = 1; i <= 10; i++)
			send(window, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10);
		send(window, MotionEvent.ACTION_UP, x, y1);
		idle();
	}

	/**
	 * Dragging the top row's handle below the second row moves that layer to the bottom, and it
	 * stays selected.
	 */
	@Test
	public void layersPanelReordersByDraggingTheHandle() throws Exception {
		stroke(40, 235, 280, 235);
		android.widget.ListView list = openLayers();
		p.findViewById(R.id.layers_add_button).performClick();
		await(() -> list.getAdapter().getCount() == 2);
		// The added layer is at index 1, shown as the top row.
		com.dalvetec.infinitestudio.sketchbook.Layer top = Sketchbook.getSelected().layers.get(1);
		dragTopRowDown(list);
		// the top layer went to the bottom and stays selected
		assertEquals(top, Sketchbook.getSelected().layers.get(0));
		assertEquals(0, Sketchbook.getSelected().selected);
	}

	/**
	 * A picked image is added as an image object layer; accept turns it into pixels and writes the
	 * layer file, while cancel removes the layer.
	 */
	@Test
	public void imageInsertedAsLayerIsRasterizedOnAcceptOrDeletedOnCancel() throws Exception {
		java.io.File picture = image("picked.png", Color.BLUE);
		openLayers();
		click(R.id.layers_add_image_button);
		pickFromGallery(picture);
		// offered to trace it: no
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, Sketchbook.getSelected().layers.size());
		com.dalvetec.infinitestudio.sketchbook.Layer layer = Sketchbook.getSelected().getSelected();
		assertTrue(layer.isObject);
		// The object keeps the path of the picked file.
		assertEquals(picture.getPath(), layer.object.loc);
		render();
		// The accept bar is checked after a render of the object layer.
		assertEquals(View.VISIBLE, p.findViewById(R.id.accept_bar).getVisibility());

		click(R.id.accept_btn);
		confirm();
		// Accept and confirm run asynchronously; the object is gone when they finish.
		await(() -> layer.object == null);
		assertFalse(layer.isObject);
		// the layer file is written after the object is dropped
		String raster = com.dalvetec.infinitestudio.FileManager.getFilePath(com.dalvetec.infinitestudio.FileManager.getProjectsPath() + "/p", "layer_" + layer.id);
		// The layer file may not exist yet: decodeFile then returns null and bluePixels gives 0,
		// so the await keeps polling until over half of the 60 * 40 = 2400 pixels, more than 1200,
		// are blue.
		await(() -> bluePixels(BitmapFactory.decodeFile(raster)) > 60 * 40 / 2);
		assertTrue(bluePixels(BitmapFactory.decodeFile(raster)) > 60 * 40 / 2);

		openLayers();
		click(R.id.layers_add_image_button);
		pickFromGallery(picture);
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(3, Sketchbook.getSelected().layers.size());
		render();
		// Cancel with confirm removes the new image layer, leaving the two layers there were
		// before.
		click(R.id.cancel_btn);
		confirm();
		assertEquals(2, Sketchbook.getSelected().layers.size());
		assertFalse(Sketchbook.getSelected().getSelected().isObject);
	}

	static int bluePixels(Bitmap raster) {
		int blue = 0;
		// A null bitmap gives 0, since the loop condition checks it before reading any pixel; a
		// pixel counts when blue and alpha are both over 200.
		for (int x = 0; raster != null && x < raster.getWidth(); x++)
			for (int y = 0; y < raster.getHeight(); y++)
				if (Color.blue(raster.getPixel(x, y)) > 200 && Color.alpha(raster.getPixel(x, y)) > 200) blue++;
		return blue;
	}

	/** Picks "Web search", searches "car" in the screen it starts and taps the thumbnail; the result goes back. */
	void pickFromWebSearch() throws Exception {
		// Builds the started search activity from its intent, searches "car" with the enter key,
		// taps the first grid item once results appear, then hands the result code and data back
		// to the drawing screen.
		choose(p.getString(R.string.web_search));
		Intent started = shadowOf(p).getNextStartedActivityForResult().intent;
		com.dalvetec.painter.PainterImageSearch search = Robolectric.buildActivity(com.dalvetec.painter.PainterImageSearch.class, started).setup().get();
		android.widget.EditText field = (android.widget.EditText) search.findViewById(R.id.txtViewSearch);
		field.setText("car");
		field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
		android.widget.GridView grid = (android.widget.GridView) search.findViewById(R.id.grid);
		await(() -> grid.getChildCount() > 0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The search screen finishes by itself after the tap; the result is read only once it is
		// finishing.
		await(search::isFinishing);
		shadowOf(p).receiveResult(started, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		idle();
	}

	/**
	 * An image from web search comes back both as an object layer and as a reference image; the
	 * stub server is stopped in finally, even when an assert fails.
	 */
	@Test
	public void webSearchImageComesBackAsLayerAndReference() throws Exception {
		stubs.StubServer server = stubs.StubServer.startAndPoint(java.nio.file.Files.createTempDirectory("server").toFile());
		try {
			openLayers();
			click(R.id.layers_add_image_button);
			pickFromWebSearch();
			dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle();
			assertEquals(2, Sketchbook.getSelected().layers.size());
			assertTrue(Sketchbook.getSelected().getSelected().isObject);
			// More than half of 120 * 90, that is over 5400 rendered pixels, must be red.
			assertTrue(red(render()) > 120 * 90 / 2);

			click(R.id.bottom_menu);
			click(R.id.refs_btn);
			click(R.id.refs_add_button);
			pickFromWebSearch();
			assertEquals(1, Sketchbook.images.size());
			assertTrue(red(Sketchbook.images.get(0).bitmap) > 120 * 90 / 2);
		} finally {
			server.stop();
		}
	}

	/**
	 * Reference images are added from the gallery, reordered, hidden, shown large, deleted, turned
	 * into a layer and then into pixels.
	 */
	@Test
	public void referenceImagesAreAddedShownHiddenConvertedAndDeleted() throws Exception {
		click(R.id.bottom_menu);
		click(R.id.refs_btn);
		assertEquals(View.VISIBLE, p.findViewById(R.id.refs_bar).getVisibility());
		android.widget.ListView list = (android.widget.ListView) p.findViewById(R.id.refs_panel).findViewById(R.id.container);
		click(R.id.refs_add_button);
		pickFromGallery(image("ref1.png", Color.GREEN));
		click(R.id.refs_add_button);
		pickFromGallery(image("ref2.png", Color.BLUE));
		assertEquals(2, Sketchbook.images.size());
		assertEquals(2, list.getAdapter().getCount());
		// the list shows the last added on top; dragging it down puts it first
		com.dalvetec.infinitestudio.sketchbook.ReferenceImage first = Sketchbook.images.get(1);
		dragTopRowDown(list);
		assertEquals(first, Sketchbook.images.get(0));

		// the eye hides it on the canvas
		row(list, 1).findViewById(R.id.eye_button).performClick();
		idle();
		// After the drag it is at index 0 and is row 1 in the list, the row whose eye is clicked.
		assertFalse(first.visible);

		// a tap shows it large and offers its options
		row(list, 1).findViewById(R.id.reference_thumb_image).performClick();
		idle();
		View large = p.findViewById(R.id.reference_view);
		assertEquals(View.VISIBLE, large.getVisibility());
		// A click on the large view hides it and leaves the options dialog showing.
		large.performClick();
		assertEquals(View.GONE, large.getVisibility());
		choose(p.getString(R.string.delete));
		confirm();
		assertEquals(1, Sketchbook.images.size());
		assertFalse(Sketchbook.images.contains(first));

		// The remaining image is at row 0; converting it empties the list and adds an object layer
		// above.
		row(list, 0).findViewById(R.id.reference_thumb_image).performClick();
		idle();
		choose(p.getString(R.string.convert_to_layer));
		assertEquals(0, Sketchbook.images.size());
		assertEquals(2, Sketchbook.getSelected().layers.size());
		assertTrue(Sketchbook.getSelected().getSelected().isObject);

		// the image layer's row in the layers panel rasterizes it
		row(openLayers(), 0).findViewById(R.id.object_button).performClick();
		// The layer row's object button asks for confirmation before turning the image into
		// pixels.
		confirm();
		assertFalse(Sketchbook.getSelected().getSelected().isObject);
	}

	/**
	 * The pen button appears only with pen mode set in settings; while it is active, finger drags
	 * paint nothing and stylus drags paint.
	 */
	@Test
	public void penOnlyModeIgnoresFingersWhenActive() throws Exception {
		assertEquals(View.GONE, p.findViewById(R.id.pen_btn).getVisibility());
		settings("PREF_PEN_MODE", true);
		assertEquals(View.VISIBLE, p.findViewById(R.id.pen_btn).getVisibility());
		click(R.id.pen_btn);
		assertTrue(com.dalvetec.painter.PenOnlyView.penActive);
		View window = p.getWindow().getDecorView();
		// The drags go through the decor view so the pen-only handling in the window sees them.
		send(window, MotionEvent.ACTION_DOWN, 40, 235);
		for (int i = 1; i <= 20; i++)
			send(window, MotionEvent.ACTION_MOVE, 40 + i * 12, 235);
		send(window, MotionEvent.ACTION_UP, 280, 235);
		idle();
		// Only finger events were sent, so the layer stays fully transparent.
		assertEquals(0, any(BitmapManager.getCurrentLayerBitmap()));
		tool(window, MotionEvent.TOOL_TYPE_STYLUS, 0, MotionEvent.ACTION_DOWN, 40, 235);
		for (int i = 1; i <= 20; i++)
			tool(window, MotionEvent.TOOL_TYPE_STYLUS, 0, MotionEvent.ACTION_MOVE, 40 + i * 12, 235);
		tool(window, MotionEvent.TOOL_TYPE_STYLUS, 0, MotionEvent.ACTION_UP, 280, 235);
		await(() -> !ActionManager.isUndoing());
		assertTrue(red(BitmapManager.getCurrentLayerBitmap()) > 50);
		click(R.id.pen_btn);
		assertFalse(com.dalvetec.painter.PenOnlyView.penActive);
	}

	/**
	 * The file with this name inside the named project's folder under the projects path.
	 */
	static java.io.File project(String name, String file) {
		return new java.io.File(com.dalvetec.infinitestudio.FileManager.getFilePath(com.dalvetec.infinitestudio.FileManager.getProjectsPath() + "/" + name, file));
	}

	void option(int name) {
		// Opens the options dialog from the gallery button and picks the item with this string.
		click(R.id.gallery_btn);
		choose(p.getString(name));
	}

	/**
	 * Save writes the project and its layer files; save as image exports a PNG and starts a
	 * chooser; save as new project copies it and switches to the copy, which is saved again when
	 * the screen pauses.
	 */
	@Test
	public void optionsSaveSaveAsCopyAndExportImage() throws Exception {
		stroke(40, 235, 280, 235);
		option(R.string.save);
		// Waits for the project file and for touch to be back on.
		await(() -> project("p", "data.painter2").exists() && MainView.touch);
		assertTrue(project("p", "data.painter2").exists());
		Bitmap saved = BitmapFactory.decodeFile(project("p", "layer_" + Sketchbook.getSelected().getSelected().id).getPath());
		assertTrue(red(saved) > 50);

		// save as image: the export dialog the gallery has, run on the open drawing
		option(R.string.save_as);
		choose(p.getString(R.string.image));
		confirm();
		// The export is named after the untitled string with .png added.
		java.io.File png = new java.io.File(com.dalvetec.infinitestudio.FileManager.getFilePath(com.dalvetec.infinitestudio.FileManager.getExportPath(), p.getString(R.string.untitled) + ".png"));
		assertTrue(png.exists());
		assertTrue(red(BitmapFactory.decodeFile(png.getPath())) > 50);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(p).getNextStartedActivity().getAction());

		// save as a new project: a copy, which becomes the open project
		option(R.string.save_as);
		choose(p.getString(R.string.new_project));
		confirm();
		// The open project changes to the copy's name, and the preference follows it.
		await(() -> !"p".equals(PainterMain.projectName) && MainView.touch);
		String copy = PainterMain.projectName;
		assertEquals(copy, prefs.getString("PREF_PROJECT_NAME", null));
		assertTrue(project(copy, "data.painter2").exists());
		assertTrue(project("p", "data.painter2").exists());

		// the copy is saved when the screen is left, with what was drawn since
		stroke(160, 150, 160, 320);
		// Pausing saves; the copy's layer then holds both strokes, so more red than the first
		// save.
		screen.pause();
		assertTrue(red(BitmapFactory.decodeFile(project(copy, "layer_" + Sketchbook.getSelected().getSelected().id).getPath())) > red(saved));
	}

	/**
	 * New, once confirmed, saves the current project and opens an empty one with a new name.
	 */
	@Test
	public void optionsNewStartsAnEmptyProjectAfterSaving() throws Exception {
		stroke(40, 235, 280, 235);
		option(R.string.new_string);
		confirm();
		await(() -> !"p".equals(PainterMain.projectName) && MainView.touch);
		assertEquals(PainterMain.projectName, prefs.getString("PREF_PROJECT_NAME", null));
		assertTrue(project("p", "data.painter2").exists());
		assertEquals(0, any(BitmapManager.getCurrentLayerBitmap()));
	}

	/**
	 * Properties toggles paper colouring and the background colour row with it; Open, once
	 * confirmed, finishes with RESULT_OK.
	 */
	@Test
	public void optionsPropertiesAndOpenGallery() throws Exception {
		option(R.string.properties);
		AlertDialog d = dialog();
		boolean colorize = com.dalvetec.infinitestudio.sketchbook.paper.PaperManager.colorize;
		d.findViewById(R.id.color_paper_toggle).performClick();
		assertEquals(!colorize, com.dalvetec.infinitestudio.sketchbook.paper.PaperManager.colorize);
		// The row is shown only when colouring was off before the toggle.
		assertEquals(colorize ? View.GONE : View.VISIBLE, d.findViewById(R.id.back_color_row).getVisibility());
		d.dismiss();

		// open: back to the project gallery that started the screen
		option(R.string.open);
		confirm();
		// The screen finishes asynchronously after confirm.
		await(() -> p.isFinishing());
		assertTrue(p.isFinishing());
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(p).getResultCode());
	}

	/**
	 * Back first closes an open panel without leaving; after drawing, back offers to exit, and
	 * confirming saves the project and finishes with RESULT_CANCELED.
	 */
	@Test
	public void backClosesPanelsThenOffersToExit() throws Exception {
		View color = p.findViewById(R.id.colors_button);
		// A tap near the left bottom corner of the colour button, at 11% across and 89% down,
		// opens the colour panel.
		tap(color, color.getWidth() * 0.11f, color.getHeight() * 0.89f);
		assertEquals(View.VISIBLE, p.findViewById(R.id.colors_container).getVisibility());
		key(android.view.KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, p.findViewById(R.id.colors_container).getVisibility());
		assertFalse(p.isFinishing());

		stroke(40, 235, 280, 235);
		key(android.view.KeyEvent.KEYCODE_BACK);
		choose(p.getString(R.string.return_exit));
		confirm();
		await(() -> p.isFinishing());
		assertTrue(p.isFinishing());
		assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
		assertTrue(project("p", "data.painter2").exists());
	}

	/**
	 * Exit with the return-to-projects choice and the negative answer in the next dialog still
	 * finishes with RESULT_OK.
	 */
	@Test
	public void optionsExitReturnsToTheProjectsWithoutSaving() throws Exception {
		option(R.string.exit);
		choose(p.getString(R.string.return_pm));
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		await(() -> p.isFinishing());
		assertTrue(p.isFinishing());
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(p).getResultCode());
	}

	/**
	 * Lazy finger, turned on in the brush panel's cursor settings, is still on after the screen is
	 * destroyed and opened again.
	 */
	@Test
	public void lazyFingerChosenInTheBrushPanelIsKeptAfterReopening() throws Exception {
		View size = p.findViewById(R.id.brushes_button);
		// A tap at 96% across and 89% down the size button opens the brush panel.
		tap(size, size.getWidth() * 0.96f, size.getHeight() * 0.89f);
		assertEquals(View.VISIBLE, p.findViewById(R.id.brushes_container).getVisibility());
		click(R.id.settings_toggle);
		click(R.id.cursor_settings_header);
		click(R.id.lazy_toggle);
		assertTrue(com.dalvetec.infinitestudio.sketchbook.cursors.LazyFinger.active);
		// a tap beside the panel hides it
		click(R.id.smoke_screen);
		assertEquals(View.GONE, p.findViewById(R.id.brushes_container).getVisibility());
		// The old activity is torn down before open() builds a new one, which reruns
		// Sketchbook.init and BitmapManager.clearAll.
		screen.pause().stop().destroy();
		open();
		assertTrue(com.dalvetec.infinitestudio.sketchbook.cursors.LazyFinger.active);
	}

	/**
	 * With blending toggled on, a tap on the colour spot of the colour button opens the brush
	 * panel instead of the colour panel.
	 */
	@Test
	public void colourButtonInBlendModeOpensTheBrushPanel() throws Exception {
		View color = p.findViewById(R.id.colors_button);
		// the small target beside the colour toggles blending
		tap(color, color.getWidth() * 0.27f, color.getHeight() * 0.92f);
		// The small target at 27% across and 92% down toggles Brush.blend.
		assertTrue(com.dalvetec.infinitestudio.sketchbook.brushes.Brush.blend);
		tap(color, color.getWidth() * 0.11f, color.getHeight() * 0.89f);
		assertEquals(View.VISIBLE, p.findViewById(R.id.brushes_container).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.colors_container).getVisibility());
	}
}
