package com.dalvetec.infinitestudio.sketchbook;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * The canvas-sized working bitmaps: the selected layer, the stroke being drawn, the layers below
 * and above the selected one, plus a temp bitmap of tempWidth x tempHeight and a 1x1 sample.
 * Each is created on first use at the current Camera.w x Camera.h; clearAll drops them so the next
 * use creates them at a new size.
 */
public class BitmapManager {

	/**
	 * Both must be positive before getTempBitmap, or createBitmap throws.
	 */
	public static int tempWidth, tempHeight;

	private static Bitmap currentLayer, currentStroke, bottomLayers, topLayers, temp, sample;
	private static Canvas currentLayerCanvas, currentStrokeCanvas, tempCanvas, sampleCanvas;

	/**
	 * Camera.w and Camera.h must be positive at first use, or createBitmap throws; ARGB_8888 costs
	 * 4 bytes per pixel, e.g. 12 MB for 2000x1500.
	 */
	private static Bitmap create() {
		return Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
	}

	public static Bitmap getCurrentLayerBitmap() {
		if (currentLayer == null) {
			setCurrentLayerBitmap(create());
		}
		return currentLayer;
	}

	public static Canvas getCurrentLayerCanvas() {
		getCurrentLayerBitmap();
		return currentLayerCanvas;
	}

	/**
	 * The canvas is rebuilt so getCurrentLayerCanvas draws into the new bitmap; its size is not
	 * checked against Camera.
	 */
	public static void setCurrentLayerBitmap(Bitmap bitmap) {
		currentLayer = bitmap;
		currentLayerCanvas = new Canvas(bitmap);
	}

	public static boolean currentLayerInMemory() {
		return currentLayer != null;
	}

	public static Bitmap getCurrentStrokeBitmap() {
		if (currentStroke == null) {
			currentStroke = create();
			currentStrokeCanvas = new Canvas(currentStroke);
		}
		return currentStroke;
	}

	public static Canvas getCurrentStrokeCanvas() {
		getCurrentStrokeBitmap();
		return currentStrokeCanvas;
	}

	/**
	 * No canvas is kept for the layer composites; callers wrap them in their own.
	 */
	public static Bitmap getBottomLayersBitmap() {
		if (bottomLayers == null) {
			bottomLayers = create();
		}
		return bottomLayers;
	}

	public static Bitmap getTopLayersBitmap() {
		if (topLayers == null) {
			topLayers = create();
		}
		return topLayers;
	}

	/**
	 * Recreated whenever tempWidth or tempHeight no longer match it.
	 */
	public static Bitmap getTempBitmap() {
		if (temp == null || temp.getWidth() != tempWidth || temp.getHeight() != tempHeight) {
			temp = Bitmap.createBitmap(tempWidth, tempHeight, Bitmap.Config.ARGB_8888);
			tempCanvas = new Canvas(temp);
		}
		return temp;
	}

	public static Canvas getTempCanvas() {
		getTempBitmap();
		return tempCanvas;
	}

	public static Bitmap getSampleBitmap() {
		if (sample == null) {
			sample = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			sampleCanvas = new Canvas(sample);
		}
		return sample;
	}

	public static Canvas getSampleCanvas() {
		getSampleBitmap();
		return sampleCanvas;
	}

	/**
	 * The 1x1 sample is kept because its size never depends on the canvas; old canvases are
	 * replaced when the bitmaps are created again.
	 */
	public static void clearAll() {
		currentLayer = null;
		currentStroke = null;
		bottomLayers = null;
		topLayers = null;
		temp = null;
	}
}
