package com.drabelio.custom.anim;

import android.graphics.Canvas;
import android.os.Bundle;

import com.dalvetec.infinitestudio.interpolators.Interpolator;

/**
 * Handles basic drawing, moving and scaling, automatically retrieving and storing relevant
 * information
 */
public abstract class Anim {
	/**
	 * Suffix appended to every Bundle key in save() and load(), so several instances can share one
	 * Bundle; instances sharing a Bundle need distinct values or their keys collide.
	 */
	public String s;
	/**
	 * State before the current movement or scaling: position, size, and the D, A and G values.
	 */
	public float prevX, prevY, prevW, prevH, prevD;
	public int prevA, prevG;
	/**
	 * Target state of the current movement or scaling; there is no newG, so G is saved and
	 * restored only in its previous and current forms.
	 */
	public float newX, newY, newW, newH, newD;
	public int newA;
	/**
	 * State as last computed, used by draw() implementations and by pressed().
	 */
	public float curX, curY, curW, curH, curD;
	public int curA, curG;

	/**
	 * Key prefixes for save() and load(); each is concatenated with s, and the two methods must
	 * list the same keys with the same put and get types.
	 */
	private static final String KEY_PREVX = "prevX",
			KEY_PREVY = "prevY",
			KEY_PREVH = "prevH",
			KEY_PREVW = "prevW",
			KEY_PREVA = "prevA",
			KEY_PREVD = "prevD",
			KEY_PREVG = "prevG",
			KEY_NEWX = "newX",
			KEY_NEWY = "newY",
			KEY_NEWH = "newH",
			KEY_NEWW = "newW",
			KEY_NEWA = "newA",
			KEY_NEWD = "newD",
			KEY_CURX = "curX",
			KEY_CURY = "curY",
			KEY_CURH = "curH",
			KEY_CURW = "curW",
			KEY_CURA = "curA",
			KEY_CURD = "curD",
			KEY_CURG = "curG";


	/**
	 * Move the object
	 * 
	 * @param canvas
	 *            The Canvas to get metrics from
	 * @param destX
	 *            The destination x
	 * @param destY
	 *            The destination y
	 * @param frame
	 *            The current frame
	 * @param numberOfFrames
	 *            The number of frames desired
	 * @param draw
	 *            Whether to draw this frame
	 * @param fillAfter
	 *            On the last frame, whether to keep the end state as the new base (else revert)
	 * @param xInterpolator
	 *            interpolator for movement on x axis
	 */
	public abstract void move(Canvas canvas, float destX, float destY, float frame, float numberOfFrames,
			boolean draw, boolean fillAfter, Interpolator xInterpolator, Interpolator yInterpolator);

	/**
	 * Scales an object to a particular width and height
	 * 
	 * @param canvas
	 *            The Canvas to get metric from
	 * @param destW
	 *            Desired width
	 * @param destH
	 *            Desired height
	 * @param frame
	 *            The frame this scaling should take place in
	 * @param numberOfFrames
	 *            The number of frames desired
	 * @param draw
	 *            Whether to draw this frame
	 * @param fillAfter
	 *            On the last frame, whether to keep the end state as the new base (else revert)
	 * @param wInterpolator
	 *            The interpolator for scaling from width to height
	 * @param hInterpolator
	 *            The interpolator for scaling from height to width
	 */
	public abstract void scale(Canvas canvas, float destW, float destH, float frame, float numberOfFrames,
			boolean draw, boolean fillAfter, Interpolator wInterpolator, Interpolator hInterpolator);


	/**
	 * Draw the object at its current transform, with no animation
	 * 
	 * @param canvas
	 *            The Canvas to get metrics from
	 * @param frame
	 *            The current frame
	 * @param numberOfFrames
	 *            The number of frames desired
	 * @param draw
	 *            Whether to draw this frame
	 */
	public abstract void set(Canvas canvas, float frame, float numberOfFrames, boolean draw);


	/**
	 * Set the location of the object
	 * 
	 * @param canvas
	 *            The Canvas to get metrics from
	 * @param x
	 *            The X coord of the location
	 * @param y
	 *            The Y coord of the location
	 * @param frame
	 *            The current frame
	 * @param numberOfFrames
	 *            The number of frames desired
	 * @param draw
	 *            Whether to draw this frame
	 * @param fillAfter
	 *            On the last frame, whether to keep the end state as the new base (else revert)
	 */
	public abstract void set(Canvas canvas, float x, float y, float frame, float numberOfFrames, boolean draw,
			boolean fillAfter);


	/**
	 * Draws this shape on to the canvas
	 * 
	 * @param canvas
	 *            The Canvas to draw on
	 */
	public abstract void draw(Canvas canvas);


	/**
	 * Just resets this object
	 * 
	 * @param canvas
	 *            The Canvas to get metrics from
	 */
	public abstract void set(Canvas canvas);


	/**
	 * Clears only the prev values; new and cur values are left as they are.
	 */
	public void resetPrevious() {
		prevX = 0;
		prevY = 0;
		prevW = 0;
		prevH = 0;
		prevA = 0;
		prevD = 0;
		prevG = 0;
	}


	/**
	 * Hit test treating (curX, curY) as the centre of a curW by curH box, edges included. For
	 * example, curX 100 and curW 40 accept screenX from 80 to 120.
	 */
	public boolean pressed(float screenX, float screenY) {
		float left = (curX - (curW / 2f));
		float right = (curX + (curW / 2f));
		float top = (curY - (curH / 2f));
		float bottom = (curY + (curH / 2f));
		if (screenX >= left && screenX <= right && screenY >= top && screenY <= bottom) {
			return true;
		}
		return false;
	}


	/**
	 * Saves the current state
	 * 
	 * @param SavedState
	 *            The Bundle to be saved in
	 */
	public void save(Bundle SavedState) {
		// Each key is prefix plus s; for example, with s "ball" the first key is "prevXball".
		SavedState.putFloat(KEY_PREVX + s, prevX);
		SavedState.putFloat(KEY_PREVY + s, prevY);
		SavedState.putFloat(KEY_PREVH + s, prevH);
		SavedState.putFloat(KEY_PREVW + s, prevW);
		SavedState.putInt(KEY_PREVA + s, prevA);
		SavedState.putFloat(KEY_PREVD + s, prevD);
		SavedState.putInt(KEY_PREVG + s, prevG);
		SavedState.putFloat(KEY_NEWX + s, newX);
		SavedState.putFloat(KEY_NEWY + s, newY);
		SavedState.putFloat(KEY_NEWH + s, newH);
		SavedState.putFloat(KEY_NEWW + s, newW);
		SavedState.putInt(KEY_NEWA + s, newA);
		SavedState.putFloat(KEY_NEWD + s, newD);
		SavedState.putFloat(KEY_CURX + s, curX);
		SavedState.putFloat(KEY_CURY + s, curY);
		SavedState.putFloat(KEY_CURH + s, curH);
		SavedState.putFloat(KEY_CURW + s, curW);
		SavedState.putInt(KEY_CURA + s, curA);
		SavedState.putFloat(KEY_CURD + s, curD);
		SavedState.putInt(KEY_CURG + s, curG);
	}


	/**
	 * Loads an instance from the given state
	 * 
	 * @param SavedState
	 *            The Bundle to load from
	 */
	public void load(Bundle SavedState) {
		// A key missing from the Bundle reads as 0, so loading from a Bundle this instance never
		// saved into zeroes the fields.
		prevX = SavedState.getFloat(KEY_PREVX + s);
		prevY = SavedState.getFloat(KEY_PREVY + s);
		prevH = SavedState.getFloat(KEY_PREVH + s);
		prevW = SavedState.getFloat(KEY_PREVW + s);
		prevA = SavedState.getInt(KEY_PREVA + s);
		prevD = SavedState.getFloat(KEY_PREVD + s);
		prevG = SavedState.getInt(KEY_PREVG + s);
		newX = SavedState.getFloat(KEY_NEWX + s);
		newY = SavedState.getFloat(KEY_NEWY + s);
		newH = SavedState.getFloat(KEY_NEWH + s);
		newW = SavedState.getFloat(KEY_NEWW + s);
		newA = SavedState.getInt(KEY_NEWA + s);
		newD = SavedState.getFloat(KEY_NEWD + s);
		curX = SavedState.getFloat(KEY_CURX + s);
		curY = SavedState.getFloat(KEY_CURY + s);
		curH = SavedState.getFloat(KEY_CURH + s);
		curW = SavedState.getFloat(KEY_CURW + s);
		curA = SavedState.getInt(KEY_CURA + s);
		curD = SavedState.getFloat(KEY_CURD + s);
		curG = SavedState.getInt(KEY_CURG + s);
	}

}
