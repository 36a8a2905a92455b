/*
 * Drives the painter drawing screen end to end under Robolectric. setUp creates a blank project
 * through the gallery's new-project dialogs and starts PainterMain with the intent the gallery
 * produced. Each test then sends synthetic touches and clicks to buttons, sliders and the canvas.
 * It checks static state in PaintManager, BrushManager, HeadManager and Sketchbook, the saved
 * preferences, and pixels of the current layer bitmap. Most helpers idle the main looper after
 * their input so posted work runs before the next assertion; the online search test points the
 * screen at a StubServer and stops it in finally.
 */
package com.dalvetec.painter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.color.RoundedColorButton;
import com.dalvetec.infinitestudio.sketchbook.ActionManager;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Layer;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.sketchbook.Sketchbook;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.HeadManager;
import com.dalvetec.infinitestudio.sketchbook.cursors.FatFinger;
import com.dalvetec.infinitestudio.sketchbook.paper.PaperManager;
import com.dalvetec.painter.brushes.PainterBrushTypes;
import com.dalvetec.painter.brushes.PainterHeadTypes;
import com.dalvetec.painter.brushes.master.TextBrush;
import com.dalvetec.painter.brushes.master.Textured;
import com.dalvetec.painter.paper.PainterPaperTypes;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import stubs.StubServer;

/** The painter panels in the drawing screen, started from the gallery as a blank project. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PainterPanelsTest {

	/**
	 * Default preferences of the app, used to seed values and to check what the panels saved.
	 */
	SharedPreferences prefs;
	/**
	 * The drawing screen that setUp started; every view lookup goes through it.
	 */
	PainterMain p;

	@Before
	public void setUp() {
		// Reports external storage as mounted; the image-layer test also writes its picture there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// With the feature and tutorial prompts off, the latest dialog is the new-project list
		// that the next steps click in.
		prefs.edit().putBoolean(Gallery.PREF_FEATURES, false).putBoolean("PREF_TUTORIAL", false).commit();
		Gallery g = Robolectric.buildActivity(Gallery.class).setup().get();
		g.findViewById(R.id.new_button).performClick();
		idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The blank-project item is found by its label text, not by its position.
		shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(g.getString(R.string.blank)));
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The gallery starts the drawing screen from posted work, so the looper is idled up to 400
		// times until a started intent appears.
		Intent intent = null;
		for (int i = 0; i < 400 && intent == null; i++) {
			idle();
			intent = shadowOf(g).getNextStartedActivity();
		}
		// Starts PainterMain with the gallery's intent and gives its window focus; the colour
		// button reads its wheel mode on focus, as the fade-mode sweep shows.
		p = Robolectric.buildActivity(PainterMain.class, intent).setup().windowFocusChanged(true).get();
		idle();
	}

	/**
	 * Runs every task queued on the main looper, so handlers and posted view changes take effect
	 * before the next check.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View v, int action, float x, float y) {
		// The current uptime serves as both down time and event time, and the event goes straight
		// to the view's dispatchTouchEvent.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Drags a finger across the canvas along row y, from x0 to x1. */
	void stroke(float y, float x0, float x1) {
		View canvas = p.findViewById(R.id.main_view);
		touch(canvas, MotionEvent.ACTION_DOWN, x0, y);
		// Moves in 8 px steps while x stays at or below x1, then lifts at x1; for example, 20 to
		// 200 sends 23 moves.
		for (float x = x0; x <= x1; x += 8)
			touch(canvas, MotionEvent.ACTION_MOVE, x, y);
		touch(canvas, MotionEvent.ACTION_UP, x1, y);
		idle();
	}

	/** Painted pixels of the current layer in rows y0..y1. */
	static int painted(int y0, int y1) {
		Bitmap layer = BitmapManager.getCurrentLayerBitmap();
		int n = 0;
		// Rows are clamped to the bitmap and y1 is exclusive; a pixel counts when its alpha is
		// above 0.
		for (int y = Math.max(0, y0); y < Math.min(layer.getHeight(), y1); y++)
			for (int x = 0; x < layer.getWidth(); x++)
				if (Color.alpha(layer.getPixel(x, y)) > 0) n++;
		return n;
	}

	/** Taps the middle of the size button's brush target. */
	void tapSizeButton() {
		SizeButtonView b = (SizeButtonView) p.findViewById(R.id.brushes_button);
		// sizeBounds is a private field of the button, read by reflection so the tap lands inside
		// the target whatever size layout gave it.
		RectF r = ReflectionHelpers.getField(b, "sizeBounds");
		touch(b, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		touch(b, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
		idle();
	}

	@Test
	public void choosesABrushFromEachFolderAndDrawsWithIt() {
		tapSizeButton();
		assertEquals(View.VISIBLE, p.findViewById(R.id.brushes_container).getVisibility());
		ViewGroup folders = (ViewGroup) p.findViewById(R.id.folders);
		// The picker must hold 8 brush folders.
		assertEquals(8, folders.getChildCount());
		for (int i = 0; i < folders.getChildCount(); i++) {
			GridView grid = (GridView) folders.getChildAt(i).findViewById(R.id.brush_grid);
			// expanded grids show every row, so the folders stack in one scrolling list
			int rows = (grid.getAdapter().getCount() + 3) / 4;
			assertTrue(grid.getHeight() + " for " + rows, grid.getHeight() >= rows * grid.getChildAt(0).getHeight());
			// Selects the folder's first brush through the grid's item click, as a tap would.
			grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
			idle();
			int type = BrushManager.type;
			assertNotEquals(0, type);
			// Each folder draws on its own row, 40 px lower than the last, and before holds what
			// earlier strokes already left in the ±4 band, so this stroke must add more than 50
			// pixels itself.
			int y = 20 + i * 40, before = painted(y - 4, y + 4);
			stroke(y, 20, 200);
			assertTrue("folder " + i + " brush " + type, painted(y - 4, y + 4) > before + 50);
		}
	}

	/** Picks brush n of folder f in the brush picker. */
	void pick(int f, int n) {
		GridView grid = (GridView) ((ViewGroup) p.findViewById(R.id.folders)).getChildAt(f).findViewById(R.id.brush_grid);
		grid.performItemClick(grid.getAdapter().getView(n, null, grid), n, n);
		idle();
	}

	/** Drags a slider of the open settings panel to progress and lets go. */
	void slide(int id, int progress) {
		SeekBar s = (SeekBar) p.findViewById(id);
		s.setProgress(progress);
		// After setProgress, the listener's stop-tracking callback runs, as when a finger lifts
		// off the slider.
		shadowOf(s).getOnSeekBarChangeListener().onStopTrackingTouch(s);
		idle();
	}

	void click(int id) {
		p.findViewById(id).performClick();
		idle();
	}

	/** Height of the stroke along row y, measured in column x. */
	static int thickness(int x, int y) {
		Bitmap layer = BitmapManager.getCurrentLayerBitmap();
		int n = 0;
		// Scans 60 rows above and below y (upper bound exclusive), clamped to the bitmap, and
		// counts the non-transparent pixels in column x.
		for (int r = Math.max(0, y - 60); r < Math.min(layer.getHeight(), y + 60); r++)
			if (Color.alpha(layer.getPixel(x, r)) > 0) n++;
		return n;
	}

	@Test
	public void brushSettingsAreUsedAndKept() {
		tapSizeButton();
		// The first brush of folder 3 is TEXTURE_1.
		pick(3, 0);
		assertEquals(PainterBrushTypes.TEXTURE_1, BrushManager.type);
		// the texture brushes start on the SOFT base, the default head
		assertEquals(HeadManager.DEFAULT, HeadManager.headId);
		click(R.id.settings_toggle);
		// Progress maps to width plus one (59 gives 60, as checked below), so progress 9 draws at
		// width 10.
		slide(R.id.size_seek, 9);
		stroke(60, 20, 200);
		int thin = thickness(100, 60);
		slide(R.id.size_seek, 59);
		assertEquals(60, (int) PaintManager.width);
		stroke(180, 20, 200);
		// A width of 60 against 10 must thicken column 100 by more than 20 pixels.
		assertTrue(thin + " < " + thickness(100, 180), thickness(100, 180) > thin + 20);
		slide(R.id.opacity_seek, 99);
		stroke(280, 20, 200);
		assertTrue(Color.alpha(BitmapManager.getCurrentLayerBitmap().getPixel(100, 280)) < 160);

		// Preset 2 is index 1 and keeps its own width; going back to preset 1 restores the width
		// of 60.
		click(R.id.preset_2);
		assertEquals(1, BrushManager.brush.preset);
		assertNotEquals(60, (int) PaintManager.width);
		click(R.id.preset_1);
		assertEquals(60, (int) PaintManager.width);

		// brush-specific: the texture brush's base type, HARD takes its own head
		click(R.id.brush_settings_header);
		TableLayout table = (TableLayout) p.findViewById(R.id.brush_attributes_table);
		Spinner base = null;
		for (int i = 0; i < table.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) table.getChildAt(i);
			// The base-type spinner is found by its row's label text, not by its place in the
			// table.
			if (row.getChildAt(1) instanceof Spinner && ((TextView) row.getChildAt(0)).getText().toString().equals(p.getString(R.string.base_type)))
				base = (Spinner) row.getChildAt(1);
		}
		// HARD swaps both the head and the texture head to the brush's own pair, as the next two
		// checks show.
		base.setSelection(Textured.HARD);
		idle();
		assertEquals(PainterHeadTypes.TEXTURE_1, HeadManager.headId);
		assertEquals(PainterHeadTypes.TEXTURE_1A, HeadManager.textureId);

		click(R.id.mix_toggle);
		assertTrue(Brush.mixOn);
		assertEquals(View.VISIBLE, p.findViewById(R.id.mix_seek_row).getVisibility());
		click(R.id.pressure_toggle);
		click(R.id.fat_toggle);
		assertEquals(View.VISIBLE, p.findViewById(R.id.fat_seek_row).getVisibility());
		// Fat-finger progress 50 is stored as a magnitude of 100.
		slide(R.id.fat_seek, 50);
		assertEquals(100, FatFinger.fatMag);

		// another brush, then back: the texture brush comes back as it was left
		pick(1, 0);
		assertFalse(Brush.mixOn);
		pick(3, 0);
		assertEquals(60, (int) PaintManager.width);
		assertEquals(PainterHeadTypes.TEXTURE_1, HeadManager.headId);
		assertTrue(Brush.mixOn);
		assertFalse(Pressure.on);
		assertTrue(FatFinger.active);
		// The base type is saved under a key built from the brush key TEXTURE_1 and preset 0;
		// pressure and fat finger have their own keys.
		assertEquals(Textured.HARD, prefs.getInt("PREF_BASE_TYPE_TEXTURE_1_PRESET_0", 0));
		assertFalse(prefs.getBoolean(BrushManager.PREF_PRESSURE_ON, true));
		assertTrue(prefs.getBoolean(BrushManager.PREF_FAT_ACTIVE, false));
		assertEquals(100, prefs.getInt(BrushManager.PREF_FAT_MAG, 0));
	}

	/** Drags a slider by touch from its left end to the given fraction of its width. */
	static void drag(SeekBar s, float to) {
		// Starts at the left padding, where the track begins, halfway down the slider.
		float y = s.getHeight() / 2f, x = s.getPaddingLeft();
		touch(s, MotionEvent.ACTION_DOWN, x, y);
		// Steps 8 px at a time until x reaches the given fraction of the full width, and lifts
		// where the last step stopped.
		for (; x < s.getWidth() * to; x += 8)
			touch(s, MotionEvent.ACTION_MOVE, x, y);
		touch(s, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	@Test
	public void dragsTheSizeAndOpacitySliders() {
		tapSizeButton();
		click(R.id.settings_toggle);
		SeekBar size = (SeekBar) p.findViewById(R.id.size_seek), opacity = (SeekBar) p.findViewById(R.id.opacity_seek);
		// Both sliders must be laid out wider than 200 px, so that a fraction of the width gives a
		// distinct value.
		assertTrue(size.getWidth() + " " + opacity.getWidth(), size.getWidth() > 200 && opacity.getWidth() > 200);
		drag(size, .8f);
		// Dragging to 80% of the width gives a width of about 80, allowing 6 for padding and step
		// size.
		assertEquals(80, PaintManager.width, 6);
		drag(opacity, .3f);
		// Dragging to 30% gives a flow of about 0.3 × 255 ≈ 77, within 15.
		assertEquals(255 * .3f, PaintManager.flow, 15);
	}

	@Test
	public void brushesAndSettingsTogglesSwitchThePanes() {
		tapSizeButton();
		View brushes = p.findViewById(R.id.brushes_bar), settings = p.findViewById(R.id.settings_bar);
		// isShown is false unless the view and all its ancestors are visible, so opening the
		// picker shows only the brushes bar.
		assertTrue(brushes.isShown());
		assertFalse(settings.isShown());
		click(R.id.settings_toggle);
		assertFalse(brushes.isShown());
		assertTrue(settings.isShown());
		click(R.id.brushes_toggle);
		assertTrue(brushes.isShown());
		assertFalse(settings.isShown());
	}

	/** Taps the middle of the colour button. */
	void tapColorButton() {
		ColorButtonView b = (ColorButtonView) p.findViewById(R.id.colors_button);
		// The same reflection read as for the size button, using the colour button's private
		// bounds.
		RectF r = ReflectionHelpers.getField(b, "bounds");
		touch(b, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		touch(b, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
		idle();
	}

	static int opaque(int c) {
		// Forces alpha to 255 so that colours compare by RGB alone; for example, 0x802050A0
		// becomes 0xFF2050A0.
		return c | 0xFF000000;
	}

	@Test
	public void picksColourWithPickerSwatchesHistoryAndMix() {
		// a history colour that is in no default swatch, so a swatch can keep it
		int h = 0xFF2050A0;
		// Seeds history slot 0 before the panel opens, so history_1 shows h.
		prefs.edit().putInt(ColorsDialog.PREF_COLOR_HISTORY + 0, h).commit();
		int start = opaque(PaintManager.color);
		tapColorButton();
		assertEquals(View.VISIBLE, p.findViewById(R.id.colors_container).getVisibility());

		View square = p.findViewById(R.id.color_square);
		// The square is drawn once into a throwaway bitmap before it is touched, as the screen
		// would draw it.
		square.draw(new Canvas(Bitmap.createBitmap(square.getWidth(), square.getHeight(), Bitmap.Config.ARGB_8888)));
		touch(square, MotionEvent.ACTION_DOWN, square.getWidth() / 2f, square.getHeight() / 2f);
		touch(square, MotionEvent.ACTION_UP, square.getWidth() / 2f, square.getHeight() / 2f);
		idle();
		int picked = opaque(PaintManager.color);
		assertNotEquals(start, picked);

		click(R.id.history_1);
		assertEquals(h, opaque(PaintManager.color));

		// two-colour mix: the slider runs from the current colour to the colour the panel opened with
		GradientSeek mix = (GradientSeek) p.findViewById(R.id.mix_seek);
		mix.setProgress(mix.getMax() / 2);
		// The listener is called directly with fromUser true, the path a finger drag takes, so the
		// mix is applied.
		shadowOf(mix).getOnSeekBarChangeListener().onProgressChanged(mix, mix.getMax() / 2, true);
		int mixed = opaque(PaintManager.color);
		// The current colour is h and the panel opened with start, so halfway gives the mean of
		// each channel, within 8.
		assertEquals((Color.red(start) + Color.red(h)) / 2f, Color.red(mixed), 8);
		assertEquals((Color.green(start) + Color.green(h)) / 2f, Color.green(mixed), 8);
		assertEquals((Color.blue(start) + Color.blue(h)) / 2f, Color.blue(mixed), 8);

		click(R.id.color_1_1);
		assertEquals(Color.RED, opaque(PaintManager.color));
		click(R.id.smoke_screen);
		assertEquals(View.GONE, p.findViewById(R.id.colors_container).getVisibility());
		// Closing the panel pushes the colour it opened with into slot 0 and moves h to slot 1.
		assertEquals(start, prefs.getInt(ColorsDialog.PREF_COLOR_HISTORY + 0, 0));
		assertEquals(h, prefs.getInt(ColorsDialog.PREF_COLOR_HISTORY + 1, 0));
		stroke(100, 20, 200);
		int px = BitmapManager.getCurrentLayerBitmap().getPixel(100, 100);
		// color_1_1 chose red, so the stroke must come out strongly red.
		assertTrue(Integer.toHexString(px), Color.alpha(px) > 0 && Color.red(px) > 120 && Color.green(px) < 40 && Color.blue(px) < 40);

		// a swatch held down stores the current colour, and the panel keeps it for the project;
		// closed with the colour button, the picked colour is used and kept too
		tapColorButton();
		click(R.id.history_2);
		// history_2 now holds h, and the long press stores that current colour in swatch 5_5.
		p.findViewById(R.id.color_5_5).performLongClick();
		// This time the panel is closed with the colour button rather than the smoke screen.
		tapColorButton();
		stroke(200, 20, 200);
		px = BitmapManager.getCurrentLayerBitmap().getPixel(100, 200);
		assertTrue(Integer.toHexString(px), Color.blue(px) > Color.red(px) + 40);
		assertEquals(h, prefs.getInt(ColorButtonView.PREF_COLOR, 0));
		tapColorButton();
		// When the panel is reopened, the swatch still holds h.
		assertEquals(h, ((RoundedColorButton) p.findViewById(R.id.color_5_5)).color);
	}

	@Test
	public void searchesColoursAndPalettesOnline() throws Exception {
		// stop runs in finally, so the stub never outlives this test even when an assertion fails.
		StubServer server = StubServer.startAndPoint(new File(p.getCacheDir(), "stub"));
		try {
			tapColorButton();
			EditText search = (EditText) p.findViewById(R.id.color_search);
			search.setText("red");
			// Enter starts the search. Results arrive off the main thread, so the loop sleeps and
			// idles up to 400 times until the list has an adapter.
			search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			ListView list = (ListView) p.findViewById(R.id.colors_list);
			for (int i = 0; i < 400 && list.getAdapter() == null; i++) {
				Thread.sleep(10);
				idle();
			}
			assertEquals(View.VISIBLE, p.findViewById(R.id.search_linear).getVisibility());
			View row = list.getAdapter().getView(0, null, list);
			// The first result row must show the name the stub gives for the query.
			assertEquals("FIRE RED", ((TextView) row.findViewById(R.id.text_view)).getText().toString());
			row.findViewById(R.id.colour_view).performClick();
			idle();
			assertEquals(0xFFD01010, opaque(PaintManager.color));
			// Tapping a result's colour sets the paint colour and hides the search results.
			assertEquals(View.GONE, p.findViewById(R.id.search_linear).getVisibility());

			// a palette search fills the swatches with what it finds
			EditText palette = (EditText) p.findViewById(R.id.palette_search);
			palette.setText("red");
			palette.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			RoundedColorButton first = (RoundedColorButton) p.findViewById(R.id.color_1_1);
			// Waits until swatch 1_1 stops holding the default red, which happens once the palette
			// result replaces it.
			for (int i = 0; i < 400 && first.color == Color.RED; i++) {
				Thread.sleep(10);
				idle();
			}
			assertEquals(0xFFD01010, first.color);
			first.performClick();
			idle();
			assertEquals(0xFFD01010, opaque(PaintManager.color));
		} finally {
			server.stop();
		}
	}

	/** Opens the options menu and picks the entry with this label. */
	void option(int label) {
		click(R.id.gallery_btn);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The menu entry is found by its label text in the gallery button's list dialog.
		shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(p.getString(label)));
		idle();
	}

	/** All the text shown in a dialog's view tree. */
	static String texts(View v) {
		// A TextView adds its text and a newline, a group recurses into its children, and any
		// other view adds nothing.
		if (v instanceof TextView) return ((TextView) v).getText() + "\n";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	@Test
	public void picksPaperType() {
		option(R.string.properties);
		// The properties and paper pickers are dialogs, so their buttons are looked up in the
		// latest dialog, not in the activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.paper_btn).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.paper_5).performClick();
		idle();
		assertEquals(PainterPaperTypes.PAPER_5, PaperManager.paper);
		// The paper resource's top-left pixel must differ from white, so the check below can tell
		// the paper apart from a blank canvas.
		int paper = BitmapFactory.decodeResource(p.getResources(), R.drawable.paper_5).getPixel(0, 0);
		assertNotEquals(Color.WHITE, paper);
		View canvas = p.findViewById(R.id.main_view);
		Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		canvas.draw(new Canvas(shown));
		// The canvas view, drawn into a bitmap, shows that paper colour at its centre.
		assertEquals(paper, shown.getPixel(canvas.getWidth() / 2, canvas.getHeight() / 2));
	}

	@Test
	public void readsHelp() {
		option(R.string.help);
		String help = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(help.contains(p.getString(R.string.help_welcome)));
		assertTrue(help.contains(p.getString(R.string.help_layers_header)));
		assertTrue(help.contains(p.getString(R.string.help_layers_6)));
	}

	/** Drags from the middle of a button's target out to dist pixels from corner (cx, cy) at angle. */
	void sweep(View b, RectF from, float cx, float cy, double angle, float dist) {
		touch(b, MotionEvent.ACTION_DOWN, from.centerX(), from.centerY());
		// The target lies dist pixels from (cx, cy) at the given angle in radians, with y pointing
		// down as on screen.
		float x = (float) (cx + dist * Math.cos(angle)), y = (float) (cy + dist * Math.sin(angle));
		touch(b, MotionEvent.ACTION_MOVE, x, y);
		touch(b, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	@Test
	public void setsSizeByDraggingSizeButtonAndShadeOrOpacityBySweepingColourButton() {
		SizeButtonView size = (SizeButtonView) p.findViewById(R.id.brushes_button);
		int w = size.getWidth(), h = size.getHeight();
		// the size arc turns about the button's lower right corner: straight up is 100, straight left 0
		sweep(size, ReflectionHelpers.getField(size, "sizeBounds"), w - w / 10, h - w / 10, Math.PI * 5 / 4, w / 2f);
		assertEquals(50, PaintManager.width, 2);
		assertEquals(View.GONE, p.findViewById(R.id.brushes_container).getVisibility());
		stroke(100, 20, 200);
		int thick = thickness(100, 100);
		// 9π/8 is π/8 past left, a quarter of the π/2 to up, which gives a width of 25.
		sweep(size, ReflectionHelpers.getField(size, "sizeBounds"), w - w / 10, h - w / 10, Math.PI * 9 / 8, w / 2f);
		assertEquals(25, PaintManager.width, 2);
		stroke(250, 20, 200);
		assertTrue(thickness(100, 250) < thick);

		ColorButtonView colour = (ColorButtonView) p.findViewById(R.id.colors_button);
		w = colour.getWidth();
		h = colour.getHeight();
		RectF oval = ReflectionHelpers.getField(colour, "oval");
		int before = PaintManager.color;
		// The colour button turns about its lower-left corner (w/10, h − w/10); 7π/4 points up and
		// to the right, 40% of the oval's height out.
		sweep(colour, ReflectionHelpers.getField(colour, "bounds"), w / 10, h - w / 10, Math.PI * 7 / 4, oval.height() * 0.4f);
		assertNotEquals(before, PaintManager.color);
		assertEquals(PaintManager.color, prefs.getInt(ColorButtonView.PREF_COLOR, 0));
		assertEquals(View.GONE, p.findViewById(R.id.colors_container).getVisibility());

		// in fade mode the same sweep sets the opacity instead: halfway is about half
		prefs.edit().putInt(ColorButtonView.PREF_WHEEL_MODE, ColorButtonView.FADE).commit();
		// The button reads the wheel mode when it regains focus, so the new FADE preference takes
		// effect.
		colour.onWindowFocusChanged(true);
		int rgb = PaintManager.color & 0xFFFFFF;
		sweep(colour, ReflectionHelpers.getField(colour, "bounds"), w / 10, h - w / 10, Math.PI * 7 / 4, oval.height() * 0.4f);
		// The halfway sweep sets alpha near 128 and leaves the RGB as it was.
		assertEquals(128, PaintManager.alpha, 10);
		assertEquals(rgb, PaintManager.color & 0xFFFFFF);
	}

	@Test
	public void textureBrushesKeepTheirOwnSettingsAndHeads() {
		// For each of the 20 texture brushes, the key and head ids follow from its place n.
		for (int n = 1; n <= 20; n++) {
			String key = "PREF_BASE_TYPE_TEXTURE_" + n + "_PRESET_0";
			prefs.edit().putInt(key, Textured.HARD).commit();
			Textured brush = (Textured) BrushManager.getBrush(PainterBrushTypes.TEXTURE_1 + n - 1);
			assertEquals("TEXTURE_" + n, brush.PREF_KEY);
			// Heads come in pairs per brush: the base head is TEXTURE_1 + 2(n−1) and the texture
			// head the next id; brush 3, for example, uses TEXTURE_1 + 4 and + 5.
			assertEquals(PainterHeadTypes.TEXTURE_1 + 2 * (n - 1), brush.BASE_HEAD);
			assertEquals(brush.BASE_HEAD + 1, brush.TEXTURE_HEAD);
			assertTrue(HeadManager.headTypes.loadHead(brush.BASE_HEAD) != null && HeadManager.headTypes.loadHead(brush.TEXTURE_HEAD) != null);
			brush.baseType = Textured.SOFT;
			// Saving SOFT overwrites the HARD written above, which shows that save uses the same
			// key.
			brush.save(prefs);
			assertEquals(Textured.SOFT, prefs.getInt(key, -1));
		}
	}

	/** Drags a finger along the corners given as x, y pairs. */
	void trace(float... xy) {
		View canvas = p.findViewById(R.id.main_view);
		touch(canvas, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		// Each leg between consecutive corners is split into 10 moves, so the stroke passes
		// exactly through every corner.
		for (int i = 2; i < xy.length; i += 2)
			for (int s = 1; s <= 10; s++)
				touch(canvas, MotionEvent.ACTION_MOVE, xy[i - 2] + (xy[i] - xy[i - 2]) * s / 10, xy[i - 1] + (xy[i + 1] - xy[i - 1]) * s / 10);
		touch(canvas, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
		idle();
	}

	/** Whether the current layer is painted at canvas point x, y. */
	static boolean inked(int x, int y) {
		return Color.alpha(BitmapManager.getCurrentLayerBitmap().getPixel(x, y)) > 0;
	}

	@Test
	public void knifeCutsOutWhatItsStrokeEncloses() {
		stroke(100, 20, 280);
		// the canvas moved about 40 to the right with the hand, so the loop below encloses about canvas x 60..160
		PainterMain.handler.sendEmptyMessage(PainterMain.HAND_PRESSED);
		idle();
		stroke(300, 100, 140);
		PainterMain.handler.sendEmptyMessage(PainterMain.KNIFE_PRESSED);
		idle();
		assertEquals(BrushManager.KNIFE, BrushManager.brush.type);
		// A closed square loop of screen points; after the shift it encloses the line from about
		// canvas x 60 to 160, while the ends at 30 and 190 stay outside.
		trace(100, 60, 200, 60, 200, 140, 100, 140, 100, 60);
		assertTrue(inked(30, 100) && inked(190, 100));
		// Checks every 10 px across the enclosed stretch of the line.
		for (int x = 70; x <= 150; x += 10)
			assertFalse("x " + x, inked(x, 100));
	}

	@Test
	public void eraserStrokeErasesWhereItIsDrawn() {
		stroke(100, 20, 280);
		// the canvas moved about 40 to the right with the hand, so the eraser below runs down about canvas x 110
		PainterMain.handler.sendEmptyMessage(PainterMain.HAND_PRESSED);
		idle();
		stroke(300, 100, 140);
		PainterMain.handler.sendEmptyMessage(PainterMain.ERASER_PRESSED);
		idle();
		assertEquals(BrushManager.ERASER, BrushManager.brush.type);
		trace(150, 40, 150, 160);
		// Only the crossed spot is cleared; both ends of the line remain.
		assertTrue(inked(30, 100) && inked(190, 100));
		assertFalse(inked(110, 100));
	}

	/** A picture provider: the row of "blank" has no file path, "none" has no row at all. */
	public static class Pictures extends android.content.ContentProvider {
		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			// The cursor has one DATA column; a "blank" uri gets one row holding null, and any
			// other uri gets an empty cursor.
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {android.provider.MediaStore.Images.Media.DATA});
			if (u.getLastPathSegment().equals("blank"))
				c.addRow(new Object[] {null});
			return c;
		}
		public boolean onCreate() { return true; }
		public String getType(android.net.Uri u) { return null; }
		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
		public int delete(android.net.Uri u, String s, String[] a) { return 0; }
		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void referencePickedWithoutAFilePathAddsNothing() {
		// The fake provider is registered under the authority "pictures", which matches the
		// content uris below.
		Robolectric.setupContentProvider(Pictures.class, "pictures");
		prefs.edit().putString("FILE_PATH", new File(Environment.getExternalStorageDirectory(), "ref.jpg").getPath()).commit();
		int before = Sketchbook.images.size();
		// Neither a row with a null path nor no row at all may add a reference image.
		for (String row : new String[] {"blank", "none"})
			ImageRetriever.handleReturn(p, new Intent().setData(android.net.Uri.parse("content://pictures/" + row)), ImageRetriever.RETURNING_REF_FROM_GALLERY);
		idle();
		assertEquals(before, Sketchbook.images.size());
	}

	@Test
	public void imageLoadedAsLayerComesBackWithItsPictureOnRedo() throws Exception {
		File picture = new File(Environment.getExternalStorageDirectory(), "picked.png");
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		java.io.FileOutputStream out = new java.io.FileOutputStream(picture);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The picture's path is placed in this static field before loadBitmap runs.
		PainterImageManager.imageUri = picture.getPath();
		try {
			ImageRetriever.loadBitmap();
			idle();
			int layers = Sketchbook.getSelected().layers.size();
			// Undo removes the new layer; redo must bring it back as an object layer that still
			// points at the picture file.
			ActionManager.undo();
			assertEquals(layers - 1, Sketchbook.getSelected().layers.size());
			ActionManager.redo();
			idle();
			assertEquals(layers, Sketchbook.getSelected().layers.size());
			Layer layer = Sketchbook.getSelected().getSelected();
			assertTrue(layer.isObject);
			assertEquals(picture.getPath(), layer.object.loc);
		} finally {
			// the other cases draw, so no image is left in the transform
			PainterMainView.sceneObject = null;
		}
	}

	@Test
	public void textBrushKeepsDrawingAfterItsTextIsShortened() {
		TextBrush brush = new TextBrush();
		brush.load(prefs);
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// two of the three letters of the default text
		brush.drawHead(c, 100, 150, 1, 0, Color.BLACK, false);
		brush.drawHead(c, 100, 150, 1, 0, Color.BLACK, false);
		// The text is cut to one letter and reloaded; the next head must still draw, which is
		// checked as more than 100 inked pixels.
		prefs.edit().putString(TextBrush.PREF_TEXT_CHARACTERS + "TEXT_BRUSH_PRESET_" + brush.preset, "W").commit();
		brush.load(prefs);
		b.eraseColor(Color.TRANSPARENT);
		brush.drawHead(c, 100, 150, 1, 0, Color.BLACK, false);
		int inked = 0;
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 200; y++)
				if (Color.alpha(b.getPixel(x, y)) > 0) inked++;
		assertTrue(inked > 100);
	}
}
