package com.dalvetec.infinitestudio.sketchbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MainView;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A page of layers saved to the project files and loaded back, as the exit path and Gallery drive them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SketchbookLayersTest extends SketchbookScreen {

	private Page page() {
		return Sketchbook.getSelected();
	}

	private void pick(int color) {
		PaintManager.color = color;
		PaintManager.create();
		BrushManager.create();
		Symmetry.init();
	}

	/** The layer panel's add button. */
	private void addLayer() {
		Sketchbook.save(false);
		ActionManager.destroy();
		int selected = page().selected;
		Sketchbook.getNextFrame();
		page().layers.add(selected + 1, new Layer(Sketchbook.frame));
		page().selected++;
		Sketchbook.load();
	}

	/** Red across the middle on the bottom layer, blue down the middle on a layer above it. */
	private void drawCross() {
		stroke(w * 0.2f, h / 2f, w * 0.8f, h / 2f);
		addLayer();
		pick(Color.BLUE);
		stroke(w / 2f, h * 0.2f, w / 2f, h * 0.8f);
	}

	@Test
	public void savedProjectLoadsBackWithTheSamePixels() throws Exception {
		drawCross();
		Bitmap before = render();
		// the exit path: layers, previews and the data file
		Sketchbook.save(true);
		String dir = FileManager.getProjectsPath() + File.separator + Main.projectName;
		String data = new String(Files.readAllBytes(new File(FileManager.getFilePath(dir, "data.painter2")).toPath()),
				StandardCharsets.UTF_8);
		assertTrue(data.contains("SELECTED_LAYER: 1"));
		assertEquals(2, data.split("END-LAYER").length - 1);
		int id = page().layers.get(0).id;
		Bitmap layer0 = android.graphics.BitmapFactory.decodeStream(FileManager.getFile(dir, "layer_" + id));
		assertTrue(is(Color.RED, layer0.getPixel(Camera.w / 4, Camera.h / 2)));
		assertTrue(new File(FileManager.getFilePath(dir, page().getThumbPath())).exists());

		// Gallery opens the project, then the drawing screen shows it
		Sketchbook.frames.clear();
		BitmapManager.clearAll();
		Main.fileName = "data.painter2";
		Sketchbook.loadType = Sketchbook.PAINTER_ONE;
		Sketchbook.init(prefs);
		view = new MainView(activity, null);
		activity.setContentView(view);
		idle();
		assertEquals(2, page().layers.size());
		assertEquals(1, page().selected);
		Bitmap after = render();
		assertTrue(before.sameAs(after));
		assertTrue(is(Color.RED, color(after, w * 0.3f, h / 2f)));
	}
}
