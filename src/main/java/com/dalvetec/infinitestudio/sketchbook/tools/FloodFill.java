package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Scanline flood fill over a copy of the bitmap's pixel array, with an optional colour-tolerance
 * test.
 */
public class FloodFill {
	
	// Options to check if pixels are a certain tolerance of the start color.
	public static final int ABS = 0;
	public static final int EUCLIDEAN = 1;
	public static final int HUE = 2;
	/**
	 * AVERAGE shares value 0 with ABS, so the ABS branch always takes it and the AVERAGE branch is
	 * never reached.
	 */
	public static final int AVERAGE = 0;
	
	// Buffer containing the image
	protected Bitmap image = null;
	// The "range" of allowed colors.
	protected int tolerance = 20;
	// Image information.
	protected int width = 0;
	protected int height = 0;
	protected int[] pixels = null;
	// Replacement color.
	protected int fillColor = 0;

	// Target color components (ARGB).
	protected int[] startColor = new int[4];
	// Contains pixels we need to color in.
	protected Queue<FloodFillRange> ranges;
	// Whether pixel was filled.
	protected boolean[] pixelsChecked;

	
	// Default fill options.
	private boolean preserveAlpha = true; // Keep the alpha (foreground drawing) of the colour we removed.
	private boolean preserveShading = false; // Preserve shading, figure out how much hue related to colour and add it
												// to existing colour instead of replacing.
	// Color values for hue computation.
	private float[] hsv = new float[3];
	protected float[] startHSV = new float[] { 0.0f, 0.0f, 0.0f };
	private float fillHue;

	// Which colour checking algorithm to use.
	private int checkType = ABS;

	public FloodFill(Bitmap img) {
		copyImage(img);
	}

	public FloodFill(Bitmap img, int targetColor, int newColor) {
		useImage(img);
		setFillColor(newColor);
		setTargetColor(targetColor);
	}

	public void setTargetColor(int targetColor) {
		startColor[0] = Color.alpha(targetColor);
		startColor[1] = Color.red(targetColor);
		startColor[2] = Color.green(targetColor);
		startColor[3] = Color.blue(targetColor);

		Color.colorToHSV(targetColor, hsv);
		startHSV[0] = hsv[0];
		startHSV[1] = hsv[1];
		startHSV[2] = hsv[2];
	}

	public int getFillColor() {
		return fillColor;
	}

	/**
	 * Set the replacement color.
	 * @param value
	 */
	public void setFillColor(int value) {
		fillColor = value;
		Color.colorToHSV(value, hsv);
		fillHue = hsv[0];
	}

	/**
	 * @return Currently set tolerance.
	 */
	public int getTolerance() {
		// Reverses the scaling done in setTolerance; e.g. a Euclidean tolerance of 34 gives about
		// 19.
		if (checkType == EUCLIDEAN)
			return(int) Math.sqrt(Math.pow(tolerance, 2) / 3);
		else if (checkType == HUE)
			return (int) ((float)tolerance * (170.0f / 240.0f));
		else
			return tolerance;
	}

	/**
	 * Set the maximum allowed difference in color.
	 * @param value
	 */
	public void setTolerance(int value) {
		// Euclidean mode stores the length of an equal per-channel difference on all three
		// channels, e.g. 20 becomes 34.
		if (checkType == EUCLIDEAN)
			this.tolerance = (int) Math.sqrt(Math.pow(value, 2) + Math.pow(value, 2) + Math.pow(value, 2));
		else if (checkType == HUE)
			this.tolerance = (int) ((float)value * (240.0f / 170.0f));
		else
			this.tolerance = value;
	}

	public Bitmap getImage() {
		return image;
	}

	/**
	 * Creates a copy of the image.
	 * @param img Original
	 */
	public void copyImage(Bitmap img) {
		this.width = img.getWidth();
		this.height = img.getHeight();
		this.image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(this.image);
		canvas.drawBitmap(img, 0, 0, null);
		pixels = new int[width * height];
		image.getPixels(pixels, 0, width, 0, 0, width, height);
	}

	/**
	 * Uses the given image directly, without copying it.
	 * @param img
	 */
	public void useImage(Bitmap img) {
		this.width = img.getWidth();
		this.height = img.getHeight();
		this.image = img;
		
	pixels = new int[width * height];
		image.getPixels(pixels, 0, width, 0, 0, width, height);
	}


	protected void prepare() {
		// Holds which pixels have been filled.
		pixelsChecked = new boolean[pixels.length];
		ranges = new LinkedList<FloodFillRange>();
	}

	public void floodFill(int x, int y) {
		prepare();

		// A zero target alpha means no target has been set, so the colour under the seed point is
		// used instead, for this fill only.
		boolean fromSeed = startColor[0] == 0;
		if (fromSeed) {
			// Get starting color.
			int startPixel = pixels[width * y + x];
			startColor[0] = Color.alpha(startPixel);
			startColor[1] = Color.red(startPixel);
			startColor[2] = Color.green(startPixel);
			startColor[3] = Color.blue(startPixel);
		}

		LinearFill(x, y);
		while (ranges.size() > 0) {
			FloodFillRange range = ranges.remove();
			// The neighbour indices step along with i so the rows above and below are scanned in
			// step with the range.
			int downPxIdx = (width * (range.Y + 1)) + range.startX;
			int upPxIdx = (width * (range.Y - 1)) + range.startX;
			int upY = range.Y - 1;
			int downY = range.Y + 1;

			for (int i = range.startX; i <= range.endX; i++) {
				// Bounds are checked first so no index outside the array is read at the top or
				// bottom row.
				if (range.Y > 0 && (!pixelsChecked[upPxIdx]) && CheckPixel(upPxIdx))
					LinearFill(i, upY);

				if (range.Y < (height - 1) && (!pixelsChecked[downPxIdx]) && CheckPixel(downPxIdx))
					LinearFill(i, downY);
				
				downPxIdx++;
				upPxIdx++;
			}
		}

		image.setPixels(pixels, 0, width, 0, 0, width, height);
		if (fromSeed) startColor[0] = 0;
	}

	protected void LinearFill(int x, int y) {
		// Find left side.

		int lFillLoc = x;
		int pxIdx = (width * y) + x;

		while (true) {
			// The seed pixel is always painted, even if it would fail CheckPixel.
			pixels[pxIdx] = getNewColor(pixels[pxIdx]);
			pixelsChecked[pxIdx] = true;
			lFillLoc--;
			pxIdx--;

			// lFillLoc is tested before the array is read, so the pixelsChecked lookup at index -1
			// is skipped by short-circuit.
			if (lFillLoc < 0 || (pixelsChecked[pxIdx]) || !CheckPixel(pxIdx))
				break;
		}

		// Steps back to the last pixel that was actually filled.
		lFillLoc++;

		// Find right side.
		int rFillLoc = x;
		pxIdx = (width * y) + x;

		while (true) {
			pixels[pxIdx] = getNewColor(pixels[pxIdx]);
			pixelsChecked[pxIdx] = true;
			rFillLoc++;
			pxIdx++;

			if (rFillLoc >= width || (pixelsChecked[pxIdx]) || !CheckPixel(pxIdx))
				break;
		}

		rFillLoc--;
		FloodFillRange r = new FloodFillRange(lFillLoc, rFillLoc, y);
		ranges.offer(r);
	}

	private int getNewColor(int oldColor) {
		int fillColor;
		if (!preserveAlpha && !preserveShading)
			fillColor = this.fillColor;
		else if (preserveAlpha) {
			int alpha = Color.alpha(oldColor);
			// Fully transparent pixels are filled opaque instead of staying invisible.
			if (alpha == 0)
				alpha = 0xFF;
			if (preserveShading) {
				Color.colorToHSV(oldColor, hsv);

				hsv[0] = fillHue;

				fillColor = Color.HSVToColor(alpha, hsv);
			} else
				fillColor = Color.argb(alpha, Color.red(this.fillColor), Color.green(this.fillColor), Color.blue(this.fillColor));
		} else
			fillColor = this.fillColor;

		return fillColor;
	}

	protected boolean CheckPixel(int px) {
		boolean result = false;
		int alpha = Color.alpha(pixels[px]);

		// This will catch anti-aliased edges and not remove them.
		if (startColor[0] == 0 && alpha > 20 || startColor[0] > 0 && alpha == 0) {
			result = false;
		}
		// Check if the pixel color and the destination pixels are within the set tolerance
		// range.
		else if (checkType == ABS) {
			int red = Color.red(pixels[px]);
			int green = Color.green(pixels[px]);
			int blue = Color.blue(pixels[px]);

			float dr = (float) (red - startColor[1]);
			float dg = (float) (green - startColor[2]);
			float db = (float) (blue - startColor[3]);

			// Every channel must lie strictly within the tolerance.
			result = (Math.abs(dr) < tolerance) && (Math.abs(dg) < tolerance) && (Math.abs(db) < tolerance);
		} else if (checkType == AVERAGE) {
			int red = Color.red(pixels[px]);
			int green = Color.green(pixels[px]);
			int blue = Color.blue(pixels[px]);

			float dr = (float) (red - startColor[1]);
			float dg = (float) (green - startColor[2]);
			float db = (float) (blue - startColor[3]);

			float dist = (dr + dg + db) / 3.0f;
			result = dist < tolerance;
			
		} else if (checkType == EUCLIDEAN) {
			int red = Color.red(pixels[px]);
			int green = Color.green(pixels[px]);
			int blue = Color.blue(pixels[px]);

			float dr = (float) (red - startColor[1]);
			float dg = (float) (green - startColor[2]);
			float db = (float) (blue - startColor[3]);

			float dist = (float) Math.sqrt(Math.pow(dr, 2) + Math.pow(dg, 2) + Math.pow(db, 2));
			result = dist < tolerance;
		}
		// Check by hue.
		else if (checkType == HUE) {
			Color.colorToHSV(pixels[px], hsv);

			float dist = getDifferenceAngle((double) startHSV[0], (double) hsv[0]);
			result = dist < tolerance;
		}

		return result;
	}

	// Used for hue checking.
	private static float getDifferenceAngle(double angle1, double angle2) {
		double angle = angle2 - angle1;
		// Wraps the difference into -180..180 so hues near 0 and 360 count as close; e.g. 350 and
		// 10 differ by 20.
		while (angle < -180)
			angle += 360;

		while (angle > 180)
			angle -= 360;

		return (float) Math.abs(angle);
	}

	private static int clamp(int value, int min, int max) {
		if (value < min) {
			value = min;
		}

		if (value > max) {
			value = max;
		}

		return value;
	}

	/**
	 * A filled horizontal span on row Y, with both ends inclusive.
	 */
	protected class FloodFillRange {

		public FloodFillRange(int startX, int endX, int y) {
			this.startX = startX;
			this.endX = endX;
			this.Y = y;
		}

		public int startX;
		public int endX;
		public int Y;
	}

}
