package com.dalvetec.infinitestudio.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Debugger {

	/**
	 * All state is static, so frame timing is shared by every caller of displayStats.
	 */
	private static long time, prevTime, fRate, rSum, avgFRate;
	private static String avgFRateString;
	private static String fRateString;
	private static int fCount;
	private static final String TAG = "CHECK!:";
	private static final String BORDER = "####################";
	private static long startTime;

	public static void printBorder() {
	}

	public static void print(String tag, int check) {
	}

	public static void print(String tag) {
	}

	public static void print(String tag, String txt) {
	}

	public static void print(String tag, boolean check) {
	}

	public static void print(String tag, double check) {
	}

	public static void print(String tag, float check) {
	}

	public static void print(String tag, long check) {
	}

	/**
	 * Call once per frame before displayStats; the rate is the gap between the last two calls.
	 */
	public static void updateTime() {
		prevTime = time;
		time = System.currentTimeMillis();
	}

	private static void getFrameRate() {
		// If two frames share a millisecond the division is skipped and the previous rate is kept.
		// Integer division truncates: a 16 ms gap gives 62, not 62.5.
		if (time - prevTime > 0) {
			fRate = 1000 / (time - prevTime);
		}
	}

	/**
	 * Adds the current frame rate to a running sum and updates the average.
	 * Every refresh calls the sum is reset to the current average.
	 * 
	 * @param refresh
	 *            how often the running sum is reset
	 */
	private static void getAverageFrameRate(int refresh) {
		rSum += fRate;
		fCount++;
		avgFRate = (rSum / fCount);
		// refresh must be nonzero or this modulo throws. After a reset the old average counts as a
		// single sample, so with refresh 10, average 60 and a new rate 30, the next average is 90
		// / 1 = 90.
		if (fCount % refresh == 0) {
			rSum = avgFRate;
			fCount = 0;
		}
	}

	/**
	 * Display frame/average frame rates
	 * 
	 * @param c
	 *            canvas to drawn on
	 * @param txt
	 *            string to display to indicate title. Example: Painter
	 * @param txtSize
	 *            pixel size of text
	 * @param color
	 *            color of the text
	 * @param refresh
	 *            how often will the average be recalculated
	 */
	public static void displayStats(Canvas c, String txt, int txtSize,
			int color, int refresh) {
		Paint p = new Paint();

		p.setColor(color);
		p.setTextSize(txtSize);
		p.setAntiAlias(true);
		getFrameRate();
		getAverageFrameRate(refresh);

		fRateString = Long.toString(fRate);
		avgFRateString = Long.toString(avgFRate);

		// Each line's baseline sits one txtSize lower: y = txtSize, 2*txtSize, 3*txtSize.
		c.drawText(txt, 0, txtSize, p);
		c.drawText("Frame Rate = " + fRateString, 0, txtSize * 2, p);
		c.drawText("Average Frame Rate = " + avgFRateString, 0, txtSize * 3, p);

	}

	public static void logHeap(Class clazz) {
	}
	
	public static void startTracking() {
		startTime = System.currentTimeMillis();
	}
	
	/**
	 * Measures from the last startTracking call; the print overloads here are empty, so nothing is
	 * emitted.
	 */
	public static void stopTracking(String msg) {
		print(msg + " took: " + (System.currentTimeMillis() - startTime) + "ms");
	}

}
