/*
 * Robolectric tests reach the settings activity directly or through the drawing screen's Options
 * menu, tap headers and preference rows through the same list views a user touches, and then check
 * what the screens show and which static fields and preferences change. setUp resets the static
 * state that these activities share (Main.res, Strings, the MainView modes, the picker type and
 * the store flags) so that one test cannot leak into the next. The helpers chain together: open or
 * settings starts the activity, section taps a header and returns the shown fragment's screen, tap
 * and choose act on its rows, and back delivers the result that makes the drawing screen read the
 * settings again. The translation tests start a stub server on a temporary directory and poll for
 * the file it writes.
 */
package com.dalvetec.painter.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.os.Environment;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.Sketchbook;
import com.dalvetec.painter.PainterMainControls;
import com.dalvetec.painter.PenOnlyView;
import com.dalvetec.painterfull.Gallery;
import com.dalvetec.painterfull.PainterMain;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import java.util.Arrays;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MainView;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.TranslationTextView;
import com.dalvetec.infinitestudio.color.ColorPickerDialog;
import com.dalvetec.infinitestudio.color.ColorPickerManager;
import com.dalvetec.infinitestudio.color.HSBCircleDiamond;
import com.dalvetec.infinitestudio.color.SVSquare;
import com.dalvetec.infinitestudio.settings.ColorPickerSetup;
import com.dalvetec.infinitestudio.settings.TranslationManager;
import com.dalvetec.infinitestudio.settings.WacomSetup;
import com.dalvetec.painterfull.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The settings screens, opened as the drawing screen opens them (Main's static state set). */
@RunWith(RobolectricTestRunner.class)
public class PainterSettingsTest {

	Application app;
	SharedPreferences prefs;
	/**
	 * Saved before any test overwrites Build.HARDWARE, so tearDown can restore it after
	 * wacomSetupOnCintiqHardware forces another value.
	 */
	String hardware = Build.HARDWARE;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Main.res and Strings are static and are set here as the drawing screen sets them;
		// prevLocale is cleared first so Strings.init does not run against a value left by an
		// earlier test, which matters because some tests use the "de" qualifiers.
		Main.res = app.getResources();
		ReflectionHelpers.setStaticField(Strings.class, "prevLocale", null);
		Strings.init(app);
		// Every mode starts at 0, so an assertion expecting another value can only pass if a
		// screen actually wrote it.
		MainView.doubleTapMode = MainView.longPressMode = MainView.fingerMode = MainView.volumeMode = 0;
		MainView.stylusButton1 = MainView.stylusButton2 = MainView.expressKeysMode = 0;
		// The picker type and store flags are reset because colorPickerSetupChoosesThePanelsPicker
		// expects the default picker and developmentLinksAndDialogs sets Main.amazon to true.
		ColorPickerManager.type = ColorPickerManager.COLOR_WHEEL_SQUARE_BOTTOM;
		Main.amazon = Main.samsung = false;
	}

	@After
	public void tearDown() {
		ReflectionHelpers.setStaticField(Build.class, "HARDWARE", hardware);
	}

	static void idle() {
		// Runs the tasks posted to the main looper, so dialogs, fragment transactions and click
		// handlers finish before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static PainterPreferencesActivity open() {
		// setup() takes the activity through create, start and resume, so its header list is
		// filled before headers reads it.
		return Robolectric.buildActivity(PainterPreferencesActivity.class).setup().get();
	}

	/**
	 * Titles are resolved through the resources because a header may carry a string id rather than
	 * text; the list order is what tapHeader indexes into and what the tests assert by position
	 * (for example index 3 and index 5).
	 */
	static List<String> headers(PreferenceActivity a) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < a.getListAdapter().getCount(); i++)
			titles.add(((PreferenceActivity.Header) a.getListAdapter().getItem(i)).getTitle(a.getResources()).toString());
		return titles;
	}

	/** Taps the header with that title, as a user does in the settings list. */
	static void tapHeader(PreferenceActivity a, String title) {
		int i = headers(a).indexOf(title);
		// The title is the failure message, so a missing header fails with its name instead of
		// clicking position -1.
		assertTrue(title, i >= 0);
		a.getListView().performItemClick(null, i, i);
		idle();
	}

	/** Opens a section with a tap on its header, and returns its preference screen. */
	static PreferenceScreen section(String title) {
		// Each call builds a fresh settings activity, so screens returned by earlier calls belong
		// to other activities; they still share the default preferences.
		return section(open(), title);
	}

	static PreferenceScreen section(PreferenceActivity a, String title) {
		tapHeader(a, title);
		// After the tap, the first attached fragment is taken as the section, which relies on only
		// one preference fragment being present.
		return ((PreferenceFragment) a.getFragmentManager().getFragments().get(0)).getPreferenceScreen();
	}

	static void tap(PreferenceScreen screen, String key) {
		// Rows are matched by key and clicked by position through onItemClick, which runs the
		// preference's own click handling as a real tap would; a key that the screen hides (as the
		// express-keys mode is on default hardware) fails the test.
		ListAdapter items = screen.getRootAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (key.equals(((Preference) items.getItem(i)).getKey())) {
				screen.onItemClick(null, null, i, i);
				idle();
				return;
			}
		fail("no " + key);
	}

	/** Taps a list setting and picks the entry at index in its dialog. */
	static void choose(PreferenceScreen screen, String key, int index) {
		tap(screen, key);
		// The latest dialog is the list dialog that the tapped preference opened, and index
		// selects one of its entries.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getListView().performItemClick(null, index, index);
		idle();
	}

	@Test
	public void eachSectionOpensWithItsSettings() {
		assertEquals(List.of("General", "Interface", "Workflow", "Language", "Development"), headers(open()));
		assertNotNull(section("General").findPreference("PREF_VIBRATE_ON"));
		assertNotNull(section("Interface").findPreference("PREF_COLOR_PICKER_SETUP"));
		PreferenceScreen workflow = section("Workflow");
		for (String key : new String[] {"PREF_DOUBLE_TAP_MODE", "PREF_LONGPRESS_MODE", "PREF_VOLUME_MODE", "PREF_PEN_MODE",
				"PREF_FINGER_MODE", "PREF_STYLUS_BUTTON_1_MODE", "PREF_STYLUS_BUTTON_2_MODE"})
			assertNotNull(key, workflow.findPreference(key));
		// On the default Build.HARDWARE the express-keys mode is missing;
		// wacomSetupOnCintiqHardware shows that it appears under another value.
		assertNull(workflow.findPreference("PREF_WACOM_EXPRESS_KEYS_MODE"));
		assertNotNull(section("Language").findPreference("PREF_FORCE_ENGLISH_2"));
		assertNotNull(section("Development").findPreference("PREF_SHOW_COMING"));
	}

	/** The drawing screen, opened as Gallery opens it for a blank project. */
	PainterMain drawingScreen() {
		// Gallery is built first with storage mounted and the two booleans written false, then the
		// static project state is set as for a blank project: a 300×200 camera, project "p", file
		// "test", the BLANK load type, Sketchbook.init reading prefs, and BitmapManager cleared of
		// bitmaps from earlier tests.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		prefs.edit().putBoolean(Gallery.PREF_FEATURES, false).putBoolean("PREF_TUTORIAL", false).commit();
		Gallery g = Robolectric.buildActivity(Gallery.class).setup().get();
		Camera.w = 300;
		Camera.h = 200;
		prefs.edit().putString("PREF_PROJECT_NAME", "p").commit();
		PainterMain.projectName = "p";
		PainterMain.fileName = "test";
		Sketchbook.loadType = Sketchbook.BLANK;
		Sketchbook.init(prefs);
		BitmapManager.clearAll();
		// The intent comes from the Gallery instance and carries FROM_PM, matching how Gallery
		// itself launches the drawing screen.
		PainterMain p = Robolectric.buildActivity(PainterMain.class, new Intent(g, PainterMain.class).putExtra(Gallery.FROM_PM, true)).setup().get();
		idle();
		return p;
	}

	/**
	 * Set by settings() and used by back(), so back must only follow a settings() call in the same
	 * test.
	 */
	ShadowActivity.IntentForResult started;

	/** Taps Options in the drawing screen and returns the names its menu shows. */
	static List<String> options(PainterMain p) {
		// gallery_btn opens the Options dialog; items are read with String.valueOf, so the names
		// come back in whatever language the labels currently use.
		p.findViewById(R.id.gallery_btn).performClick();
		idle();
		ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < items.getCount(); i++)
			names.add(String.valueOf(items.getItem(i)));
		return names;
	}

	/** Options → Settings in the drawing screen, and the settings screen it starts. */
	PreferenceActivity settings(PainterMain p) {
		// Settings is looked up by its localized string, so the same helper also works while the
		// labels are German.
		int i = options(p).indexOf(Strings.get(R.string.settings));
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, i, i);
		// The drawing screen starts settings for a result; the recorded intent is checked and then
		// used to build the real settings activity.
		started = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(PainterPreferencesActivity.class.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(PainterPreferencesActivity.class, started.intent).setup().get();
	}

	/** The settings screen closes and the drawing screen comes back. */
	void back(PainterMain p) {
		// The result is RESULT_CANCELED, yet the tests show the drawing screen still applies the
		// new settings, so it reads them back regardless of the result code.
		shadowOf(p).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		idle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void choicesTakeEffectBackInTheDrawingScreen() {
		PainterMain p = drawingScreen();
		// Checked before any change, so the GONE checks at the end prove that the Interface toggle
		// hid the button.
		assertEquals(View.VISIBLE, p.findViewById(R.id.bottom_undo).getVisibility());
		PreferenceActivity settings = settings(p);
		PreferenceScreen s = section(settings, "Workflow");
		// The indexes chosen here, in order 1, 2, 4, 3, 2, 1, are the ints asserted after back,
		// which shows that each entry's position is stored as its int value.
		choose(s, "PREF_DOUBLE_TAP_MODE", 1);
		choose(s, "PREF_LONGPRESS_MODE", 2);
		choose(s, "PREF_FINGER_MODE", 4);
		choose(s, "PREF_VOLUME_MODE", 3);
		choose(s, "PREF_STYLUS_BUTTON_1_MODE", 2);
		choose(s, "PREF_STYLUS_BUTTON_2_MODE", 1);
		tap(s, "PREF_PEN_MODE");
		// General and Interface open in new activities, but they write to the same default
		// preferences that the drawing screen reads.
		tap(section("General"), "PREF_VIBRATE_ON");
		tap(section("Interface"), "PREF_HIDE_BOTTOM_BUTTONS");
		// A list preference's title shows the chosen entry; for example, double tap at index 1
		// reads "Fit to screen".
		assertEquals("Double tap: Fit to screen", s.findPreference("PREF_DOUBLE_TAP_MODE").getTitle().toString());
		// Workflow is reopened in a new activity here, so "Move canvas" for finger index 4 proves
		// that the choice was persisted and not only held by the old screen.
		assertEquals("Finger treatment: Move canvas", section("Workflow").findPreference("PREF_FINGER_MODE").getTitle().toString());

		// The drawing screen reads the settings again (as ints) when the settings screen returns
		// (request code PainterMain.SETTINGS).
		MainView.doubleTapMode = MainView.longPressMode = MainView.fingerMode = MainView.volumeMode = 0;
		MainView.stylusButton1 = MainView.stylusButton2 = 0;
		back(p);
		int[] modes = {MainView.doubleTapMode, MainView.longPressMode, MainView.fingerMode, MainView.volumeMode,
				MainView.stylusButton1, MainView.stylusButton2};
		// The array order follows the choose calls: double tap 1, long press 2, finger 4, volume
		// 3, stylus button 1 set to 2, stylus button 2 set to 1.
		assertEquals("[1, 2, 4, 3, 2, 1]", Arrays.toString(modes));
		// A single tap on the pen-mode row turns penOnly on and shows pen_btn; a single tap on the
		// vibrate row leaves vibrateOn false.
		assertTrue(PenOnlyView.penOnly);
		assertEquals(View.VISIBLE, p.findViewById(R.id.pen_btn).getVisibility());
		assertFalse(p.vibrateOn);
		// One tap on the hide-bottom-buttons setting hides all four of these buttons.
		for (int id : new int[] {R.id.bottom_undo, R.id.bottom_redo, R.id.colors_button, R.id.brushes_button})
			assertEquals(View.GONE, p.findViewById(id).getVisibility());
	}

	@Test
	@Config(qualifiers = "de")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void forceEnglishSwitchesTheLabelsToTheDeviceLanguageAndBack() {
		PainterMain p = drawingScreen();
		// Under "de" the menu is still English because the force-English checkbox starts checked.
		assertTrue(options(p).contains("Settings"));
		PreferenceScreen s = section(settings(p), "Language");
		assertTrue(((CheckBoxPreference) s.findPreference("PREF_FORCE_ENGLISH_2")).isChecked());
		tap(s, "PREF_FORCE_ENGLISH_2");
		// Unchecking it shows a warning dialog before the choice takes effect.
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("errors in your language"));
		back(p);
		// Once the settings screen returns, the drawing screen rebuilds its labels, and the menu
		// is now German.
		assertEquals(List.of("Neu", "Öffnen", "Speichern", "Speichern unter", "Eigenschaften", "Hilfe", "Einstellungen", "Beenden"), options(p));

		PreferenceActivity settings = settings(p);
		// The section header is translated too, so the next lookup must use "Sprache".
		assertEquals("Sprache", headers(settings).get(3));
		// Clearing the latest dialog makes the following assertNull show that checking the box
		// again opens no warning.
		ShadowDialog.reset();
		tap(section(settings, "Sprache"), "PREF_FORCE_ENGLISH_2");
		assertNull(ShadowDialog.getLatestDialog());
		back(p);
		assertTrue(options(p).contains("Settings"));
	}

	@Test
	public void colorPickerSetupChoosesThePanelsPicker() {
		PreferenceScreen s = section("Interface");
		// This row starts ColorPickerSetup through the application and not for a result, so the
		// intent is read from the application shadow.
		tap(s, "PREF_COLOR_PICKER_SETUP");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ColorPickerSetup.class.getName(), intent.getComponent().getClassName());
		ColorPickerSetup setup = Robolectric.buildActivity(ColorPickerSetup.class, intent).setup().get();
		// With the default type from setUp, the first picker is shown and uses an SVSquare.
		assertEquals(View.VISIBLE, setup.findViewById(R.id.color_picker_1).getVisibility());
		assertTrue(setup.findViewById(R.id.color_picker_1).findViewById(R.id.color_square) instanceof SVSquare);

		// Clicking the fourth picker's image stores COLOR_WHEEL_CIRCLE_DIAMOND and swaps which
		// views are visible.
		setup.findViewById(R.id.color_picker_4_image).performClick();
		assertEquals(ColorPickerManager.COLOR_WHEEL_CIRCLE_DIAMOND, prefs.getInt("PREF_COLOR_PICKER_TYPE", -1));
		assertEquals(View.GONE, setup.findViewById(R.id.color_picker_1).getVisibility());
		assertEquals(View.GONE, setup.findViewById(R.id.color_picker_4_image).getVisibility());
		assertEquals(View.VISIBLE, setup.findViewById(R.id.color_picker_4).getVisibility());

		// A new ColorPickerDialog reads the stored type, so the panel now builds an
		// HSBCircleDiamond.
		ColorPickerDialog panel = new ColorPickerDialog(setup);
		panel.show();
		assertTrue(panel.findViewById(R.id.color_square) instanceof HSBCircleDiamond);
		panel.dismiss();

		// A click on the panel leaves the setup open, while a click on the surrounding container
		// finishes it.
		setup.findViewById(R.id.panel).performClick();
		assertFalse(setup.isFinishing());
		setup.findViewById(R.id.container).performClick();
		assertTrue(setup.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void wacomSetupOnCintiqHardware() {
		// Set before the drawing screen opens, so every screen built afterwards sees this hardware
		// value; tearDown restores it.
		ReflectionHelpers.setStaticField(Build.class, "HARDWARE", "asterix");
		PainterMain p = drawingScreen();
		PreferenceActivity a = settings(p);
		// A volume choice made in the workflow section first: WacomSetup reads it as an int.
		PreferenceScreen workflow = section(a, "Workflow");
		// The volume choice is made first so WacomSetup can be checked to show it (rocker 1 at
		// position 2).
		choose(workflow, "PREF_VOLUME_MODE", 2);
		assertNotNull(workflow.findPreference("PREF_WACOM_EXPRESS_KEYS_MODE"));

		// A sixth header appears only with this hardware, and tapping it starts WacomSetup instead
		// of showing a fragment.
		assertEquals("Wacom setup", headers(a).get(5));
		tapHeader(a, "Wacom setup");
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(WacomSetup.class.getName(), intent.getComponent().getClassName());
		WacomSetup w = Robolectric.buildActivity(WacomSetup.class, intent).setup().get();
		idle();
		Spinner rocker1 = w.findViewById(R.id.rocker_1_spinner), rocker2 = w.findViewById(R.id.rocker_2_spinner);
		assertEquals(2, rocker1.getSelectedItemPosition());
		// Rocker 2 shows the express-keys mode, which has not been set yet, so this is its default
		// entry.
		assertEquals("Move layer down", rocker2.getSelectedItem());

		((Spinner) w.findViewById(R.id.finger_spinner)).setSelection(2);
		((Spinner) w.findViewById(R.id.stylus_1_spinner)).setSelection(1);
		// Rocker 1 and express key 2 are set to different positions so the test can check how each
		// setting flows into the other spinners.
		rocker1.setSelection(4);
		((Spinner) w.findViewById(R.id.express_2_spinner)).setSelection(3);
		idle();
		// Each spinner writes its preference as a PainterMainControls constant: finger 2 gives
		// FINGER_ERASE, stylus 1 gives STYLUS_1_BLEND, rocker 1 writes the volume mode, and
		// express key 2 writes the express-keys mode.
		assertEquals(PainterMainControls.FINGER_ERASE, prefs.getInt("PREF_FINGER_MODE", -1));
		assertEquals(PainterMainControls.STYLUS_1_BLEND, prefs.getInt("PREF_STYLUS_BUTTON_1_MODE", -1));
		assertEquals(PainterMainControls.VOLUME_OPACITY, prefs.getInt("PREF_VOLUME_MODE", -1));
		// The paired spinners mirror each other: rocker 2 follows to position 4 and express key 1
		// follows to position 3.
		assertEquals(4, rocker2.getSelectedItemPosition());
		assertEquals(PainterMainControls.VOLUME_SIZE, prefs.getInt("PREF_WACOM_EXPRESS_KEYS_MODE", -1));
		assertEquals(3, ((Spinner) w.findViewById(R.id.express_1_spinner)).getSelectedItemPosition());
		back(p);
		// Back in the drawing screen, both values are read as ints into MainView.
		assertEquals(PainterMainControls.VOLUME_OPACITY, MainView.volumeMode);
		assertEquals(PainterMainControls.VOLUME_SIZE, MainView.expressKeysMode);
	}

	@Test
	public void developmentLinksAndDialogs() {
		PreferenceScreen s = section("Development");
		// The email row starts a chooser that wraps an ACTION_SEND with the developer address and
		// a subject built from the app name and version.
		tap(s, "PREF_EMAIL_DEV");
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("help@developer.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Painter, Version 3.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		tap(s, "PREF_VISIT_DEV");
		assertEquals("http://www.developer.example", shadowOf(app).getNextStartedActivity().getDataString());
		tap(s, "PREF_RATE_APP");
		assertEquals("market://details?id=com.dalvetec.painterfull", shadowOf(app).getNextStartedActivity().getDataString());
		// With the store flag set, the rate link switches to the other store's web URL.
		Main.amazon = true;
		tap(s, "PREF_RATE_APP");
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.dalvetec.painterfull", shadowOf(app).getNextStartedActivity().getDataString());

		tap(s, "PREF_SHOW_CHANGES");
		// Each info dialog's text includes a known string resource, read through dialogText.
		assertTrue(dialogText().contains(app.getString(R.string.v_3_0_5_1)));
		tap(s, "PREF_SHOW_COMING");
		assertTrue(dialogText().contains(app.getString(R.string.cs_6)));
	}

	@Test
	public void rateAppWithoutAStoreAppLeavesTheSettingsOpen() {
		PreferenceScreen s = section("Development");
		// checkActivities(true) makes Robolectric throw when no activity resolves, so this passes
		// only if the tap catches that case and starts nothing.
		shadowOf(app).checkActivities(true);
		tap(s, "PREF_RATE_APP");
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	static String dialogText() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Reads the title, then each TextView under the first child of the dialog's custom view,
		// which is the layout the changes and coming dialogs use.
		StringBuilder text = new StringBuilder(String.valueOf(shadowOf(d).getTitle()));
		LinearLayout items = (LinearLayout) ((android.view.ViewGroup) shadowOf(d).getView()).getChildAt(0);
		for (int i = 0; i < items.getChildCount(); i++)
			text.append('\n').append(((TextView) items.getChildAt(i)).getText());
		return text.toString();
	}

	@Test
	public void renamingALabelSendsTheTranslation() throws Exception {
		File data = Files.createTempDirectory("translations").toFile();
		// The stub server runs on a fresh temporary directory; what the app sends ends up in
		// translations.txt there.
		StubServer server = StubServer.startAndPoint(data);
		try {
			WacomSetup w = Robolectric.buildActivity(WacomSetup.class).setup().get();
			TranslationTextView label = (TranslationTextView) ((LinearLayout) w.findViewById(R.id.panel)).getChildAt(0);
			// A long click on a TranslationTextView opens an edit dialog whose view is the
			// EditText.
			label.performLongClick();
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) shadowOf(d).getView()).setText("Bouton 1 du stylet");
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals("Bouton 1 du stylet", label.getText().toString());

			File sent = new File(data, "translations.txt");
			// Sending happens asynchronously, so the test polls up to 100 times at 50 ms each
			// (five seconds) for the file.
			for (int i = 0; i < 100 && !sent.exists(); i++)
				Thread.sleep(50);
			String line = new String(Files.readAllBytes(sent.toPath()));
			assertTrue(line, line.contains("\"original\":\"Stylus button 1\"") && line.contains("\"newTranslation\":\"Bouton 1 du stylet\"")
					&& line.contains("\"app\":\"Painter\""));
			// The label keeps its new name when the screen opens again.
			WacomSetup again = Robolectric.buildActivity(WacomSetup.class).setup().get();
			assertEquals("Bouton 1 du stylet", ((TextView) ((LinearLayout) again.findViewById(R.id.panel)).getChildAt(0)).getText().toString());
		} finally {
			// Stopping the server in finally keeps a failed assertion from leaving it running for
			// later tests.
			server.stop();
		}
	}

	@Test
	@Config(qualifiers = "de")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void translationsListTheLabelsAndSendAChangedOne() throws Exception {
		File data = Files.createTempDirectory("translations").toFile();
		StubServer server = StubServer.startAndPoint(data);
		try {
			// Force English is turned off before anything opens, so the labels and this list are
			// German.
			prefs.edit().putBoolean("PREF_FORCE_ENGLISH_2", false).commit();
			PainterMain p = drawingScreen();
			tap(section(settings(p), "Sprache"), "PREF_TRANSLATIONS");
			Intent intent = shadowOf(app).getNextStartedActivity();
			assertEquals(TranslationManager.class.getName(), intent.getComponent().getClassName());
			// Resolving the intent checks that TranslationManager is declared in the manifest, not
			// only built directly.
			assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
			TranslationManager t = Robolectric.buildActivity(TranslationManager.class, intent).setup().get();
			LinearLayout list = t.findViewById(R.id.linear);
			Map<String, View> rows = new HashMap<>();
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				String original = ((TextView) row.findViewById(R.id.original_text)).getText().toString();
				// Rows are keyed "original = translation", so a row is found by its pair and an
				// untranslated label shows the same text on both sides.
				rows.put(original + " = " + ((TextView) row.findViewById(R.id.translated_text)).getText(), row);
			}
			assertTrue(rows.keySet().toString(), rows.keySet().containsAll(List.of("Double tap = Doppeltippen", "Language = Sprache", "Painter = Painter", "Decrease size = Decrease size")));
			// There is one row for each field of the library's R.string, and an equal map size
			// means no two rows share a pair.
			assertEquals(com.dalvetec.infinitestudio.R.string.class.getFields().length, list.getChildCount());
			assertEquals(list.getChildCount(), rows.size());
			assertFalse(rows.keySet().toString(), rows.keySet().stream().anyMatch(k -> k.startsWith("General")));

			rows.get("Double tap = Doppeltippen").performClick();
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) shadowOf(d).getView()).setText("Doppelt tippen");
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			File sent = new File(data, "translations.txt");
			for (int i = 0; i < 100 && !sent.exists(); i++)
				Thread.sleep(50);
			// Read as UTF-8 so the German text compares correctly.
			String line = new String(Files.readAllBytes(sent.toPath()), "UTF-8");
			assertTrue(line, line.contains("\"locale\":\"de\"") && line.contains("\"name\":\"double_tap\"") && line.contains("\"original\":\"Double tap\"")
					&& line.contains("\"oldTranslation\":\"Doppeltippen\"") && line.contains("\"newTranslation\":\"Doppelt tippen\""));

			// a label with no German text yet is sent too
			rows.get("Decrease size = Decrease size").performClick();
			d = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) shadowOf(d).getView()).setText("Verkleinern");
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			// The file already exists from the first send, so this waits until its content
			// includes the second translation.
			for (int i = 0; i < 100 && !line.contains("Verkleinern"); i++) {
				Thread.sleep(50);
				line = new String(Files.readAllBytes(sent.toPath()), "UTF-8");
			}
			assertTrue(line, line.contains("\"original\":\"Decrease size\"") && line.contains("\"newTranslation\":\"Verkleinern\""));
		} finally {
			server.stop();
		}
	}
}
