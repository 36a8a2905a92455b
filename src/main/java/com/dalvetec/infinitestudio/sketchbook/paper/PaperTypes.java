/*
 * Maps a paper type to its bitmap; every type yields null.
 */
package com.dalvetec.infinitestudio.sketchbook.paper;

import android.graphics.Bitmap;

public class PaperTypes {
	public Bitmap getPaperResource(int paper) {
		return null;
	}
}
