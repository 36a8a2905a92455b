package com.dalvetec.infinitestudio.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * Grid cell image view; it lets go of its bitmap when it leaves the window.
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Lets go of the bitmap before detaching. The cache may still hold it, and loadImage sets
		// an image again when the cell is reused.
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}
}
