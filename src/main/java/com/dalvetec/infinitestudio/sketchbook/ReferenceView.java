/*
 * Full-screen preview for a reference image. show decodes a larger copy through
 * ReferenceImage.loadBitmap into the static preview, makes the view visible and requests a redraw.
 * onDraw centres that bitmap and scales it to fit. hide only makes the view gone and leaves
 * preview set. Because preview is static, every instance shares it.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ReferenceView extends View {
	
	private Matrix matrix;
	private static Paint filter = new Paint();
	private int canvasHeight;
	private int canvasWidth;
	private int imageHeight;
	private int imageWidth;
	
	public static Bitmap preview;
	
	public ReferenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		filter.setFilterBitmap(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		
		Bitmap image = preview;
		if (preview != null) {

			imageWidth = image.getWidth();
			imageHeight = image.getHeight();
			matrix = getNormalMatrix();
			canvas.drawBitmap(image, matrix, filter);
		}
	}

	// setup the matrix so the image is centered
	private Matrix getNormalMatrix() {
		Matrix matrix = new Matrix();

		// Centres the image first, then scales about the view centre so it stays centred; a
		// 1000×2000 view with a 500×500 image is width-limited (2 < 4), so the scale is 1.7 and
		// the image is 850 px wide.
		matrix.setTranslate(canvasWidth / 2 - imageWidth / 2, canvasHeight / 2 - imageHeight / 2);

		float scaleWidth;
		float scaleHeight;

		// Fit the limiting dimension of the image to 85% of the view
		if ((float) canvasWidth / (float) imageWidth < (float) canvasHeight
				/ (float) imageHeight) {
			scaleWidth = (canvasWidth * 0.85f) / imageWidth;
			matrix.postScale(scaleWidth, scaleWidth, canvasWidth / 2,
					canvasHeight / 2);
		} else {
			scaleHeight = (canvasHeight * 0.85f) / imageHeight;
			matrix.postScale(scaleHeight, scaleHeight, canvasWidth / 2,
					canvasHeight / 2);
		}

		return matrix;

	}
	
	/**
	 * The object must be a ReferenceImage, because it is cast without a check.
	 */
	public void show(Object obj) {
		ReferenceImage ref = (ReferenceImage) obj;
		preview = ref.loadBitmap();
		setVisibility(View.VISIBLE);
		postInvalidate();
	}
	
	public void hide() {
		setVisibility(View.GONE);
		postInvalidate();
	}

}
