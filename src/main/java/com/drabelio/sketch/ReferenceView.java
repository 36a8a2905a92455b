/*
 * Shows a large preview of a reference image. show stores ReferenceImage.loadBitmap's result in
 * the static preview, makes the view visible and asks for a redraw. onDraw centres that bitmap,
 * scaled to 85% of the tighter view side, and hide only hides the view without clearing preview.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ReferenceView extends View {

    /**
     * Being static, preview is shared by every instance.
     */
    public static Bitmap preview;

    private static Paint filter = new Paint();

    private Matrix matrix;
    private int canvasWidth;
    private int canvasHeight;
    private int imageWidth;
    private int imageHeight;

    public ReferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        filter.setFilterBitmap(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        Bitmap image = ReferenceView.preview;
        if (ReferenceView.preview != null) {
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
            canvas.drawBitmap(image, getNormalMatrix(), filter);
        }
    }

    private Matrix getNormalMatrix() {
        matrix = new Matrix();
        // translate it to center it
        matrix.setTranslate(canvasWidth / 2 - imageWidth / 2, canvasHeight / 2
                - imageHeight / 2);

        // scale to fit whichever side is tighter
        if (canvasWidth / (float) imageWidth < canvasHeight
                / (float) imageHeight) {
            float scale = canvasWidth * 0.85f / imageWidth;
            matrix.postScale(scale, scale, canvasWidth / 2, canvasHeight / 2);
        } else {
            float scale = canvasHeight * 0.85f / imageHeight;
            matrix.postScale(scale, scale, canvasWidth / 2, canvasHeight / 2);
        }
        return matrix;
    }

    public void show(Object obj) {
        ReferenceImage ref = ((ReferenceImage) obj);
        preview = ref.loadBitmap();
        setVisibility(View.VISIBLE);
        postInvalidate();
    }

    public void hide() {
        setVisibility(View.GONE);
        postInvalidate();
    }

}
