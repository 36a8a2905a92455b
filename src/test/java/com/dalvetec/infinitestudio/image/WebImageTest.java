/*
 * Drives the image search and online gallery screens against a local StubServer whose files live
 * in a temporary folder, checking thumbnails by their centre pixel colour through
 * ImageFetcherTest.shownColor. setUp prepares storage, FileManager and Strings before any screen
 * is built, and each test polls the main looper with short sleeps because the network loads finish
 * on other threads. Search reads its server from the imagesearch.server system property, and the
 * picked image's destination from the FILE_PATH preference.
 */
package com.dalvetec.infinitestudio.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painter.PainterImageSearch;
import com.dalvetec.painter.PainterOnlineGallery;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubs.StubServer;

/** Web image search and the online gallery, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebImageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Started afresh for each test in setUp and stopped in tearDown, serving from the rule's
	 * "server" folder.
	 */
	StubServer server;

	@Before
	public void setUp() throws Exception {
		// What Gallery sets up before it starts these screens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileManager.init(RuntimeEnvironment.getApplication(), FileManager.PAINTER_ROOT);
		Strings.init(RuntimeEnvironment.getApplication());
		// Runs last, after the temporary folder rule has created its root, since the server's
		// folder is made inside it.
		server = StubServer.startAndPoint(tmp.newFolder("server"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls up to 300 times with 20 ms sleeps (about 6 s) until an adapter is set and the grid has
	 * count children, then requires the adapter to hold exactly count items, so extra results fail
	 * too; if no adapter ever appears, the final assertion throws a NullPointerException.
	 */
	static GridView filled(GridView grid, int count) throws InterruptedException {
		for (int i = 0; i < 300 && (grid.getAdapter() == null || grid.getChildCount() < count); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(count, grid.getAdapter().getCount());
		return grid;
	}

	@Test
	public void searchShowsThumbnailsAndPickSavesTheImage() throws Exception {
		File target = new File(tmp.getRoot(), "picked.png");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString("FILE_PATH", target.getPath()).commit();
		PainterImageSearch search = Robolectric.buildActivity(PainterImageSearch.class).setup().get();
		EditText field = (EditText) search.findViewById(R.id.txtViewSearch);
		field.setText("apple");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

		// green_apple and red_apple match; their 60-pixel thumbnails show.
		GridView grid = filled((GridView) search.findViewById(R.id.grid), 2);
		assertEquals(Color.rgb(0x20, 0xA0, 0x20), ImageFetcherTest.shownColor((ImageView) grid.getChildAt(0), 60));
		assertEquals(Color.rgb(0xD0, 0x10, 0x10), ImageFetcherTest.shownColor((ImageView) grid.getChildAt(1), 60));

		// Clicking the second cell picks red_apple; the loop then waits for the screen to finish
		// once the download is written.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		for (int i = 0; i < 300 && !search.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		// The saved file must match the server's source image byte for byte, so the pick stores
		// the full image rather than the 60 px thumbnail.
		assertArrayEquals(Files.readAllBytes(new File("stubs/images/red_apple.png").toPath()), Files.readAllBytes(target.toPath()));
	}

	@Test
	public void searchAfterAFailedOneShowsResultsAndAFailedPickReportsNoImage() throws Exception {
		// The picked image's folder is missing, so its download cannot be written.
		File target = new File(tmp.getRoot(), "missing/picked.png");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString("FILE_PATH", target.getPath()).commit();
		PainterImageSearch search = Robolectric.buildActivity(PainterImageSearch.class).setup().get();
		EditText field = (EditText) search.findViewById(R.id.txtViewSearch);
		field.setText("apple");
		// The first search finds no server.
		System.setProperty("imagesearch.server", "http://127.0.0.1:1");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Dialog wait = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 300 && wait.isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertFalse(wait.isShowing());

		// The property is read again by the next search, so the same screen now reaches the
		// working server.
		System.setProperty("imagesearch.server", server.url());
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		GridView grid = filled((GridView) search.findViewById(R.id.grid), 2);

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		for (int i = 0; i < 300 && !search.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(search.isFinishing());
		// With the target folder missing, the download cannot be saved and the screen finishes
		// with RESULT_CANCELED instead of RESULT_OK.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
	}

	@Test
	public void onlineGalleryShowsTheUploadedImages() throws Exception {
		// The uploads folder lies inside the server's root, so the gallery's listing finds the two
		// files; their .jpg names hold PNG data.
		File uploads = new File(tmp.getRoot(), "server/uploads");
		uploads.mkdirs();
		Files.copy(new File("stubs/images/blue_sky.png").toPath(), new File(uploads, "a.jpg").toPath());
		Files.copy(new File("stubs/images/yellow_sun.png").toPath(), new File(uploads, "b.jpg").toPath());

		PainterOnlineGallery gallery = Robolectric.buildActivity(PainterOnlineGallery.class).setup().get();
		// The gallery's grid is the content view's first child, and its thumbnails are 120 px
		// wide.
		GridView grid = filled((GridView) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0), 2);
		// Newest first, as the server lists them; the list is kept as Extra/uploads.json.
		assertEquals(Color.rgb(0xF0, 0xD0, 0x00), ImageFetcherTest.shownColor((ImageView) grid.getChildAt(0), 120));
		assertEquals(Color.rgb(0x30, 0x70, 0xE0), ImageFetcherTest.shownColor((ImageView) grid.getChildAt(1), 120));
		assertTrue(FileManager.fileExists(FileManager.getExtraPath(), "uploads.json"));
	}
}
