/*
 * Drives the Gallery activity under Robolectric with native graphics, started as the launcher or
 * another app would start it, and checks that projects can be browsed, created, opened,
 * duplicated, deleted, exported, uploaded and played back. setUp registers a media store provider,
 * mounts external storage, keeps the what's-new dialog shut and starts a StubServer over a fresh
 * temporary folder; tearDown stops that server. Helpers build real saved projects through the
 * sketchbook's own save, write solid-colour PNGs and send finger touches. Some gallery work
 * finishes later or on worker threads, so helpers run the main looper and poll until an activity
 * start or a thumbnail shows up. Much of the checked state is static (Camera, PaperManager,
 * Sketchbook), so each test reads it right after the step that sets it.
 */
package com.dalvetec.painterfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dalvetec.painterfull.PainterMainTest.choose;
import static com.dalvetec.painterfull.PainterMainTest.confirm;
import static com.dalvetec.painterfull.PainterMainTest.dialog;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.sketchbook.ActionManager;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.Sketchbook;
import com.dalvetec.infinitestudio.sketchbook.paper.PaperManager;
import com.dalvetec.painter.PainterImageManager;
import com.dalvetec.painter.PainterImageSearch;
import com.dalvetec.painter.PainterMainView;
import com.dalvetec.painter.PainterOnlineGallery;
import com.dalvetec.painter.paper.PainterPaperTypes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/** Gallery, started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

	/**
	 * The application's default preferences, the same store the gallery writes flags such as
	 * PREF_SHOW_PROJECT_GRID and PREF_PROJECT_NAME to.
	 */
	SharedPreferences prefs;
	/**
	 * Folder the stub server is started over; the upload and PSD tests read what was sent back
	 * from its uploads and painter/psd subfolders.
	 */
	File data;
	/**
	 * Started anew in each setUp and stopped in tearDown, so no test sees another test's uploads.
	 */
	StubServer stub;

	/** Stands in for the media scanner Android asks when a file:// EXTRA_OUTPUT goes to the camera. */
	public static class MediaScanner extends android.content.ContentProvider {
		/**
		 * Whatever method is asked, hands back a file Uri for the given path under EXTRA_STREAM,
		 * so a caller that asks for a file to be scanned gets that same file back.
		 */
		public android.os.Bundle call(String method, String path, android.os.Bundle extras) {
			android.os.Bundle scanned = new android.os.Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}
		public boolean onCreate() { return true; }
		public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, android.content.ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		// Puts MediaScanner behind MediaStore.AUTHORITY, so calls to the media store in these
		// tests reach it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		// Mounted storage makes FileManager use the card paths; the no-card test switches this off
		// and restores it at its end.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// False means the what's-new dialog was already shown, so no dialog gets in the way; the
		// first-start test removes the key to bring the dialog back.
		prefs.edit().putBoolean(Gallery.PREF_FEATURES, false).commit();
		// A new temporary folder for each test, so that folder counts such as the single PSD
		// export start from zero.
		data = java.nio.file.Files.createTempDirectory("stub").toFile();
		stub = StubServer.startAndPoint(data);
	}

	@After
	public void tearDown() {
		// Stopping it here lets the next setUp start a server of its own.
		stub.stop();
	}

	static Gallery launch(Intent intent) {
		// setup() takes the activity through create, start, resume and visible before it is
		// returned.
		return Robolectric.buildActivity(Gallery.class, intent).setup().get();
	}

	static Gallery launch() {
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	static void idle() {
		// Runs every main-looper task that is already due, without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity the gallery starts (some are started from its worker threads). */
	static Intent started(Activity a) throws InterruptedException {
		// Up to 1200 tries 25 ms apart, about 30 seconds; on timeout null is returned and the
		// caller's next use of it fails.
		for (int i = 0; i < 1200; i++) {
			idle();
			// Each call takes the intent off the shadow's queue, so calls in a row return the
			// activities in the order they were started.
			Intent intent = shadowOf(a).getNextStartedActivity();
			if (intent != null)
				return intent;
			Thread.sleep(25);
		}
		return null;
	}

	static File projectDir(String name) {
		return new File(FileManager.getFilePath(FileManager.getProjectsPath(), name));
	}

	/** A saved project, made by the sketchbook's own save: left half red, right half empty. */
	static void makeProject(String name) {
		// Sets the static project name, then the matching folder, before Sketchbook.init and save
		// run, so the saved files are then expected under projectDir(name).
		PainterMain.projectName = name;
		FileManager.createDirectory(FileManager.getProjectsPath(), name);
		// A 40 by 30 canvas with no paper, no colouring, a white background and a blank load;
		// Sketchbook.init reads these statics.
		Camera.w = 40;
		Camera.h = 30;
		PaperManager.paper = 0;
		PaperManager.colorize = false;
		PainterMainView.background = Color.WHITE;
		Sketchbook.loadType = Sketchbook.BLANK;
		Sketchbook.init(PainterMain.prefs);
		android.graphics.Paint p = new android.graphics.Paint();
		p.setColor(Color.RED);
		// Fills x 0 to 20 over the full height of 30, the left half of the 40-wide layer; tests
		// expect red at (5,15) and nothing at (35,15).
		new Canvas(BitmapManager.getCurrentLayerBitmap()).drawRect(0, 0, 20, 30, p);
		Sketchbook.save(true);
	}

	/** Starts the gallery once so that the folders are set, makes the projects, then starts it again. */
	static Gallery launchWithProjects(String... names) {
		launch();
		for (String name : names)
			makeProject(name);
		// This second launch lists the projects that were just saved.
		return launch();
	}

	static File image(File file, int w, int h, int color) throws Exception {
		// Creates missing parents, so nested names such as DCIM/picked.png or Playback/untitled
		// work.
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		// PNG keeps colours exact, so tests can compare pixels with assertEquals, for example
		// Color.BLUE.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static void assertStartsPainter(Intent intent) {
		assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), PainterMain.class), intent.getComponent());
		// The painter must be started with FROM_PM set to true; false is the default when the
		// extra is missing.
		assertTrue(intent.getBooleanExtra(Gallery.FROM_PM, false));
	}

	static void assertRed(int pixel) {
		// Loose bounds allow for scaling and JPEG blending: red above 200, green below 60, fully
		// opaque; the hex value is the failure message.
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.alpha(pixel) == 255);
	}

	/**
	 * Event time of the last touch, shared by every touch call.
	 */
	static long time;

	/** A finger touch, as the screen reports it. */
	static void touch(View v, int action, float x, float y) {
		// Keeps event times rising by at least 16 ms even when the uptime clock stands still, e.g.
		// time 100 and uptime 100 give 116, and the next call gives 132.
		time = Math.max(time + 16, SystemClock.uptimeMillis());
		MotionEvent.PointerProperties finger = new MotionEvent.PointerProperties();
		finger.id = 0;
		finger.toolType = MotionEvent.TOOL_TYPE_FINGER;
		MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
		at.x = x;
		at.y = y;
		at.pressure = 1;
		at.size = 1;
		// One finger pointer; down time equals event time, the meta, button, device, edge, source
		// and flag values are all zero and both precisions are 1; the event goes to the view
		// directly, not through the window.
		v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 1, new MotionEvent.PointerProperties[] {finger},
				new MotionEvent.PointerCoords[] {at}, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** The first grid cell's thumbnail, once it has loaded. */
	static Bitmap thumbnail(GridView grid) throws InterruptedException {
		// Builds cell 0 afresh from the adapter, with no view to reuse.
		ImageView cell = (ImageView) grid.getAdapter().getView(0, null, grid);
		// Polls up to 600 times 10 ms until the cell's bitmap is 10 pixels wide, the width of the
		// thumbnails in these tests; on timeout it returns whatever bitmap is there, and the cast
		// assumes the drawable is always a BitmapDrawable.
		for (int i = 0; i < 600 && ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth() != 10; i++) {
			Thread.sleep(10);
			idle();
		}
		return ((BitmapDrawable) cell.getDrawable()).getBitmap();
	}

	@Test
	public void browsesProjectsAsGridWithThumbnailsAndAsPager() throws Exception {
		Gallery g = launchWithProjects("0", "1");
		// No dialog, since setUp marked the feature dialog as already seen.
		assertNull(ShadowDialog.getLatestDialog());
		GridView grid = (GridView) g.findViewById(R.id.grid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(new File(projectDir("0"), "preview_thumb").exists());
		// Pixel (1,3) lies in the scaled-down red left half.
		assertRed(thumbnail(grid).getPixel(1, 3));

		// Back from the drawing screen, the cell shows the thumbnail saved there.
		grid.performItemClick(null, 0, 0);
		choose(g.getString(R.string.open));
		Intent open = started(g);
		// Writes a blue 10 by 8 thumbnail into the project the gallery stored as opened, as the
		// drawing screen would have saved it.
		image(new File(projectDir(prefs.getString("PREF_PROJECT_NAME", null)), "preview_thumb"), 10, 8, Color.BLUE);
		// A RESULT_OK from the drawing screen is what makes the grid show the new thumbnail.
		shadowOf(g).receiveResult(open, Activity.RESULT_OK, null);
		assertEquals(Color.BLUE, thumbnail(grid).getPixel(1, 3));

		// Switches to the pager; the test then expects the choice to be saved as false.
		click(g, R.id.grid_btn);
		ViewPager pager = (ViewPager) g.findViewById(R.id.project_pager);
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertFalse(prefs.getBoolean(Gallery.PREF_SHOW_PROJECT_GRID, true));
		assertEquals(2, pager.getAdapter().getCount());
		ImageView page = (ImageView) pager.findViewById(R.id.image_view);
		Bitmap shown = ((BitmapDrawable) page.getDrawable()).getBitmap();
		// A page shows the full 40-pixel-wide preview, not the small thumbnail.
		assertEquals(40, shown.getWidth());
		assertRed(shown.getPixel(5, 15));
	}

	@Test
	public void makesBlankProjectWithSizePaperAndBackgroundThenDrawsInIt() throws Exception {
		Gallery g = launch();
		click(g, R.id.new_button);
		choose(g.getString(R.string.blank));
		AlertDialog d = dialog();
		((android.widget.EditText) d.findViewById(R.id.width_edit)).setText("300");
		((android.widget.EditText) d.findViewById(R.id.height_edit)).setText("200");
		d.findViewById(R.id.paper_btn).performClick();
		// The paper chooser is the latest dialog; picking paper_3 is expected to set
		// PaperManager.paper to PAPER_3.
		dialog().findViewById(R.id.paper_3).performClick();
		idle();
		assertEquals(PainterPaperTypes.PAPER_3, PaperManager.paper);
		((ToggleButton) d.findViewById(R.id.color_paper_toggle)).setChecked(true);
		assertEquals(View.VISIBLE, d.findViewById(R.id.back_color_row).getVisibility());
		d.findViewById(R.id.color_btn).performClick();
		Dialog picker = dialog();
		View square = picker.findViewById(R.id.color_square);
		// Touches near the right edge at half height, a point the test expects to give a colour
		// other than white.
		touch(square, MotionEvent.ACTION_DOWN, square.getWidth() - 2, square.getHeight() / 2f);
		touch(square, MotionEvent.ACTION_UP, square.getWidth() - 2, square.getHeight() / 2f);
		picker.dismiss();
		assertNotEquals(Color.WHITE, PainterMainView.background);
		// Kept so the test can check that the drawing screen starts with this same background.
		int background = PainterMainView.background;
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Intent intent = started(g);
		assertStartsPainter(intent);
		assertEquals(300, Camera.w);
		assertEquals(200, Camera.h);
		assertTrue(PaperManager.colorize);
		// The first project made in an empty projects folder is named 0.
		assertEquals("0", prefs.getString("PREF_PROJECT_NAME", null));
		assertTrue(projectDir("0").isDirectory());

		// Window focus is given here as on a real start, before the canvas is drawn and touched.
		PainterMain p = Robolectric.buildActivity(PainterMain.class, intent).setup().windowFocusChanged(true).get();
		idle();
		assertEquals(background, PainterMainView.background);
		View canvas = p.findViewById(R.id.main_view);
		canvas.draw(new Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
		// A horizontal drag at y 235 from x 40 to 280 in 10-pixel steps, ending with an up event.
		touch(canvas, MotionEvent.ACTION_DOWN, 40, 235);
		for (int x = 50; x < 280; x += 10)
			touch(canvas, MotionEvent.ACTION_MOVE, x, 235);
		touch(canvas, MotionEvent.ACTION_UP, 280, 235);
		// Waits up to 4 seconds while ActionManager reports undoing, then runs posted work.
		for (int i = 0; i < 400 && ActionManager.isUndoing(); i++)
			Thread.sleep(10);
		idle();
		Bitmap layer = BitmapManager.getCurrentLayerBitmap();
		assertEquals(300, layer.getWidth());
		// A stroke, not a dot: every column between the down and the up point is painted.
		for (int x = 60; x <= 240; x += 20) {
			int painted = 0;
			for (int y = 0; y < layer.getHeight(); y++)
				if (Color.alpha(layer.getPixel(x, y)) > 0)
					painted++;
			assertTrue("column " + x, painted > 0);
		}
	}

	@Test
	public void makesProjectsFromGalleryImageCameraPhotoAndWebSearch() throws Exception {
		Gallery g = launch();
		// A 64 by 48 blue picture in the card's DCIM folder, to be handed back as the picked item.
		File picked = image(new File(Environment.getExternalStorageDirectory(), "DCIM/picked.png"), 64, 48, Color.BLUE);
		click(g, R.id.new_button);
		choose(g.getString(R.string.gallery));
		Intent get = started(g);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("image/*", get.getType());
		shadowOf(g).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertStartsPainter(started(g));
		// imageUri holds the file path itself, not the Uri string.
		assertEquals(picked.getPath(), PainterImageManager.imageUri);
		assertEquals(Sketchbook.IMAGE, Sketchbook.loadType);
		// The new canvas takes the picked picture's size, 64 by 48.
		assertEquals(64, Camera.w);
		assertEquals(48, Camera.h);

		click(g, R.id.new_button);
		choose(g.getString(R.string.camera));
		Intent capture = started(g);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The photo is written to the file the gallery named in EXTRA_OUTPUT, as a camera would
		// write it.
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		image(photo, 32, 24, Color.GREEN);
		// The result carries no data, so the gallery has to use the output file it chose itself.
		shadowOf(g).receiveResult(capture, Activity.RESULT_OK, null);
		assertStartsPainter(started(g));
		assertEquals(photo.getPath(), PainterImageManager.imageUri);
		assertEquals(32, Camera.w);

		click(g, R.id.new_button);
		choose(g.getString(R.string.web_search));
		Intent search = started(g);
		assertEquals(new ComponentName(g, PainterImageSearch.class), search.getComponent());
		// The search screen is expected to write its picture to the path kept in the FILE_PATH
		// preference; the test writes a 16 by 12 yellow one there.
		File found = image(new File(prefs.getString("FILE_PATH", null)), 16, 12, Color.YELLOW);
		shadowOf(g).receiveResult(search, Activity.RESULT_OK, null);
		assertStartsPainter(started(g));
		assertEquals(found.getPath(), PainterImageManager.imageUri);
		assertEquals(16, Camera.w);
		// One project folder each for the picked picture, the photo and the search result.
		assertEquals(3, projectDir("").list().length);
	}

	@Test
	public void makesProjectFromImageSharedByAnotherApp() throws Exception {
		launch();
		File shared = image(new File(Environment.getExternalStorageDirectory(), "shared.png"), 40, 40, Color.BLUE);
		// A second launch with ACTION_SEND and a file Uri, as another app's share would start the
		// gallery.
		Gallery g = launch(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)));
		Intent intent = started(g);
		assertStartsPainter(intent);
		assertEquals(shared.getPath(), PainterImageManager.imageUri);
		assertEquals(Sketchbook.IMAGE, Sketchbook.loadType);
		assertEquals(40, Camera.w);
		assertEquals(40, Camera.h);
		assertTrue(projectDir("0").isDirectory());
		// the drawing screen opens on it, the picture as an image layer
		Robolectric.buildActivity(PainterMain.class, intent).setup().get();
		idle();
		// The selected object of the selected layer points at the shared file.
		assertEquals(shared.getPath(), Sketchbook.getSelected().getSelected().object.loc);
		assertTrue(com.dalvetec.infinitestudio.MainView.touch);
	}

	@Test
	public void imageSharedWithoutAFilePathOpensNoEmptyProject() throws Exception {
		launch();
		// the media store stand-in (MediaScanner) gives no cursor, so no file path is found
		Gallery g = launch(new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + MediaStore.AUTHORITY + "/external/images/media/7")));
		idle();
		// Nothing may be started, since no file path could be found for the content Uri.
		assertNull(shadowOf(g).getNextStartedActivity());
	}

	/** Every button the bottom bar shows lies within the window's width. */
	static void assertBarFits(Gallery g) {
		// The decor view's width stands for the screen width.
		int width = g.getWindow().getDecorView().getWidth();
		int[] at = new int[2];
		for (int id : new int[] {R.id.grid_btn, R.id.play_button, R.id.duplicate_button, R.id.new_button,
				R.id.export_button, R.id.delete_button, R.id.online_btn}) {
			View b = g.findViewById(id);
			// GONE buttons take no space and are skipped; INVISIBLE ones still keep their place
			// and are checked.
			if (b.getVisibility() == View.GONE)
				continue;
			b.getLocationInWindow(at);
			String name = g.getResources().getResourceEntryName(id);
			// For example a button at x 1000 that is 100 wide fails in a 1080-wide window, since
			// 1100 > 1080; a width of 0 fails too.
			assertTrue(name + " at " + at[0] + "+" + b.getWidth(), b.getWidth() > 0 && at[0] >= 0 && at[0] + b.getWidth() <= width);
		}
	}

	@Test
	public void showsEveryBottomBarButtonOnScreenInGridAndPagerMode() {
		Gallery g = launch();
		assertBarFits(g);
		click(g, R.id.grid_btn);
		// The export button has to be visible in pager mode, so the second check covers it.
		assertEquals(View.VISIBLE, g.findViewById(R.id.export_button).getVisibility());
		assertBarFits(g);
	}

	@Test
	public void opensProjectFromPager() throws Exception {
		prefs.edit().putBoolean(Gallery.PREF_SHOW_PROJECT_GRID, false).commit();
		Gallery g = launchWithProjects("0");
		// Set to 1 so that the 40 asserted below can only come from opening the project.
		Camera.w = Camera.h = 1;
		g.findViewById(R.id.project_pager).findViewById(R.id.image_view).performClick();
		choose(g.getString(R.string.open));
		assertStartsPainter(started(g));
		assertEquals("0", prefs.getString("PREF_PROJECT_NAME", null));
		// The opened project is read from its data.painter2 file.
		assertEquals("data.painter2", PainterMain.fileName);
		assertEquals(40, Camera.w);
		assertRed(Sketchbook.getSelected().getLayer(0).getPixel(5, 5));
	}

	@Test
	public void duplicatesAndDeletesProject() throws Exception {
		prefs.edit().putBoolean(Gallery.PREF_SHOW_PROJECT_GRID, false).commit();
		Gallery g = launchWithProjects("0");
		// Duplicating finishes later, so the loop polls for up to 15 seconds, running the looper,
		// until two projects are listed.
		click(g, R.id.duplicate_button);
		for (int i = 0; i < 600 && Gallery.projects.size() < 2; i++) {
			Thread.sleep(25);
			idle();
		}
		assertEquals(2, Gallery.projects.size());
		String[] files = projectDir("0").list();
		Arrays.sort(files);
		String[] copied = projectDir("1").list();
		Arrays.sort(copied);
		// Only the file names of both folders are compared, after sorting, not what is in the
		// files.
		assertEquals(Arrays.asList(files), Arrays.asList(copied));

		click(g, R.id.delete_button);
		assertEquals(g.getString(R.string.delete_project), shadowOf(dialog()).getMessage().toString());
		confirm();
		assertEquals(1, Gallery.projects.size());
		// After the delete only one project folder is left.
		assertEquals(1, projectDir("").list().length);
	}

	@Test
	public void playsTimeLapseWhenPlaybackIsOn() throws Exception {
		prefs.edit().putBoolean(Gallery.PREF_SHOW_PROJECT_GRID, false).commit();
		launch();
		makeProject("0");
		// Two playback frames: untitled1 blue, and untitled green with a last-modified time of
		// 1000 ms, earlier than the other; the test expects green first, then blue, then the saved
		// red picture.
		image(new File(projectDir("0"), "Playback/untitled1"), 40, 30, Color.BLUE);
		image(new File(projectDir("0"), "Playback/untitled"), 40, 30, Color.GREEN).setLastModified(1000);
		Gallery g = launch();
		View play = g.findViewById(R.id.play_button);
		assertEquals(View.VISIBLE, play.getVisibility());
		assertTrue(play.isEnabled());
		ImageView page = (ImageView) g.findViewById(R.id.project_pager).findViewById(R.id.image_view);
		// Lets the opening animations end before play is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the opening animations
		play.performClick();
		idle();
		assertEquals(Color.GREEN, ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(1, 1));
		// Each 50 ms of looper time is expected to move playback on by one frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(Color.BLUE, ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(1, 1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertRed(((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(5, 15));

		prefs.edit().putBoolean("PREF_PLAYBACK_PROJECT", false).commit();
		// With playback turned off the button is INVISIBLE, not GONE, so it keeps its place in the
		// bar.
		assertEquals(View.INVISIBLE, launch().findViewById(R.id.play_button).getVisibility());
	}

	/** Runs the export dialog for the selected project and returns the shared stream. */
	static Uri export(Gallery g, int type, boolean keepBack) throws Exception {
		click(g, R.id.export_button);
		AlertDialog d = dialog();
		((Spinner) d.findViewById(R.id.type_spinner)).setSelection(type);
		// Lets work posted by the selection run before the background toggle is set.
		idle();
		((ToggleButton) d.findViewById(R.id.back_toggle)).setChecked(keepBack);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent chooser = started(g);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual SEND intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(type == 1 ? "image/jpeg" : "image/png", share.getType());
		return share.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	@Test
	public void exportsPngWithAndWithoutBackgroundAndJpegAndSharesThem() throws Exception {
		prefs.edit().putBoolean(Gallery.PREF_SHOW_PROJECT_GRID, false).commit();
		Gallery g = launchWithProjects("0");
		Uri bare = export(g, 0, false);
		// The first PNG export is named untitled.png in the export folder.
		assertEquals(new File(FileManager.getFilePath(FileManager.getExportPath(), "untitled.png")), new File(bare.getPath()));
		Bitmap png = BitmapFactory.decodeFile(bare.getPath());
		assertRed(png.getPixel(5, 15));
		// Without the background the empty right half stays transparent.
		assertEquals(0, Color.alpha(png.getPixel(35, 15)));

		Uri second = export(g, 0, true);
		// untitled.png is taken already, so the second export is named untitled1.png.
		assertTrue(second.getPath().endsWith("untitled1.png"));
		Bitmap withBack = BitmapFactory.decodeFile(second.getPath());
		// With the background kept, the right half shows the project's white.
		assertEquals(Color.WHITE, withBack.getPixel(35, 15));

		Uri jpeg = export(g, 1, false);
		assertTrue(jpeg.getPath().endsWith("untitled.jpg"));
		Bitmap jpg = BitmapFactory.decodeFile(jpeg.getPath());
		assertRed(jpg.getPixel(5, 15));
		// JPEG has no alpha, so even the empty half comes out opaque.
		assertEquals(255, Color.alpha(jpg.getPixel(35, 15)));
	}

	@Test
	public void showsWhatsNewOnFirstStartOnly() {
		prefs.edit().remove(Gallery.PREF_FEATURES).commit();
		launch();
		assertNotNull(ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The first start stores false, so the dialog does not open again.
		assertFalse(prefs.getBoolean(Gallery.PREF_FEATURES, true));
		// Clears the latest dialog, so the next check sees only dialogs from the second launch.
		ShadowDialog.reset();
		launch();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void listsReadsAndMovesProjectFilesSavedWithoutACard() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Re-initialised after the state change, so FileManager now works with paths for storage
		// without a card.
		FileManager.init(RuntimeEnvironment.getApplication(), FileManager.PAINTER_ROOT);
		String art = FileManager.getProjectsPath() + File.separator + "my_art";
		FileManager.save(art, "layer_1", new byte[] {7});
		// my_art2 shares its prefix with my_art; the listing below must still hold only layer_1.
		FileManager.save(art + "2", "layer_2", new byte[] {8});
		assertEquals(Arrays.asList("layer_1"), Arrays.asList(FileManager.getFiles(art, false)));
		assertEquals(7, FileManager.getFile(art, "layer_1").read());

		// Moves layer_1 from my_art into my_art3, leaving my_art empty.
		FileManager.move(art, "layer_1", art + "3");
		assertEquals(0, FileManager.getFiles(art, false).length);
		assertEquals(7, FileManager.getFile(art + "3", "layer_1").read());
		// A new extra image is a file of the app's own files folder.
		assertEquals(RuntimeEnvironment.getApplication().getFilesDir(), new File(FileManager.getNewExtraPath()).getParentFile());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Restores mounted storage and re-initialises FileManager, so the paths point at the card
		// again.
		FileManager.init(RuntimeEnvironment.getApplication(), FileManager.PAINTER_ROOT);
	}

	@Test
	public void movesOlderProjectsFolderIntoPlaceAtStart() throws Exception {
		// A project named 7 in the older projects folder, with a preview and a data.painter2 file.
		File old = new File(FileManager.getFilePath(FileManager.getOldPainterProjectsPath(), "7"));
		image(new File(old, "preview"), 8, 8, Color.RED);
		new File(old, "data.painter2").createNewFile();
		Gallery g = launch();
		// Waits up to 15 seconds for the old folder to disappear.
		for (int i = 0; i < 600 && old.exists(); i++)
			Thread.sleep(25);
		idle();
		assertFalse(old.exists());
		assertTrue(new File(projectDir("7"), "data.painter2").exists());
		// The grid, the default view, lists the moved project.
		assertEquals(1, ((GridView) g.findViewById(R.id.grid)).getAdapter().getCount());
	}

	@Test
	public void exportsPsdThroughTheStandInAndMailsItsAnswer() throws Exception {
		prefs.edit().putBoolean(Gallery.PREF_SHOW_PROJECT_GRID, false).commit();
		Gallery g = launchWithProjects("0");
		click(g, R.id.export_button);
		AlertDialog d = dialog();
		((Spinner) d.findViewById(R.id.type_spinner)).setSelection(2);
		idle();
		((ToggleButton) d.findViewById(R.id.back_toggle)).setChecked(true);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// PSD export first asks for confirmation with the psd_prompt message.
		assertEquals(g.getString(R.string.psd_prompt), shadowOf(dialog()).getMessage().toString());
		confirm();
		Intent mail = started(g).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		// The stub server stores each PSD export as one folder under painter/psd in the data
		// folder.
		File[] made = new File(data, "painter/psd").listFiles();
		assertEquals(1, made.length);
		// The mail text ends with the stub's path to that folder.
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().endsWith("/painter/psd/" + made[0].getName()));
		String[] layers = made[0].list();
		Arrays.sort(layers);
		assertEquals(Arrays.asList("background", "layer0"), Arrays.asList(layers));
		Bitmap layer = BitmapFactory.decodeFile(new File(made[0], "layer0").getPath());
		assertRed(layer.getPixel(5, 15));
		// layer0 keeps transparency: red left half, empty right half.
		assertEquals(0, Color.alpha(layer.getPixel(35, 15)));
	}

	@Test
	public void uploadsPreviewAndBrowsesOnlineGallery() throws Exception {
		prefs.edit().putBoolean(Gallery.PREF_SHOW_PROJECT_GRID, false).commit();
		Gallery g = launchWithProjects("0");
		g.findViewById(R.id.project_pager).findViewById(R.id.image_view).performClick();
		choose(g.getString(R.string.upload));
		// Confirms the upload; it finishes later, so the loop waits up to 15 seconds for a file in
		// uploads.
		confirm();
		File uploads = new File(data, "uploads");
		for (int i = 0; i < 600 && (uploads.list() == null || uploads.list().length == 0); i++)
			Thread.sleep(25);
		String[] sent = uploads.list();
		assertEquals(1, sent.length);
		// The uploaded file is the project's picture, red at (5,15).
		assertRed(BitmapFactory.decodeFile(new File(uploads, sent[0]).getPath()).getPixel(5, 15));

		click(g, R.id.online_btn);
		// With no companion app installed, the online button opens PainterOnlineGallery.
		assertEquals(new ComponentName(g, PainterOnlineGallery.class), started(g).getComponent());

		ComponentName companion = new ComponentName("com.dalvetec.inspirestream", "com.dalvetec.inspirestream.Main");
		// Makes the companion app's main activity resolvable, so the same button now starts it
		// instead.
		shadowOf(g.getPackageManager()).addActivityIfNotPresent(companion);
		click(g, R.id.online_btn);
		Intent view = started(g);
		assertEquals(companion, view.getComponent());
		assertEquals("view", view.getStringExtra(Intent.EXTRA_TEXT));
		// The companion gets the path of a JSON file; it must name the uploaded file's URL on the
		// stub server.
		String json = new String(java.nio.file.Files.readAllBytes(new File(view.getStringExtra("images_location")).toPath()));
		assertTrue(json, json.contains(stub.url() + "/uploads/" + sent[0]));
	}
}
