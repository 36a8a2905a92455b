/*
 * Simulates motion by stacking fading, progressively transformed copies of a bitmap onto a copy of
 * itself. apply derives per-step translation, zoom and rotation from the constructor values, draws
 * each step with a shrinking alpha, then clears the original and copies the result back.
 */
package com.dalvetec.infinitestudio.image.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.ViewGroup;

public class FastMotionFilter extends PhotoFilter {

    private float angle = 0;
    private float falloff = 1;
    private float distance = 1;
    private float zoom = 0;
    private float rotation = 0;
    private boolean wrapEdges = false;

    public FastMotionFilter(float angle, float falloff, float distance, float zoom, float rotation, boolean wrapEdges) {
        this.angle = angle;
        this.falloff = falloff;
        this.distance = distance;
        this.zoom = zoom;
        this.rotation = rotation;
        this.wrapEdges = wrapEdges;
    }

    @Override
    public void addLayout(Activity context, ViewGroup container) {

    }

    /**
     * Returns the smallest exponent whose power of two reaches number, e.g. 5 gives 3 and anything
     * up to 1 gives 0.
     */
    private int log2(int number) {
        int current = 1;
        int log = 0;
        while(current < number) {
            current *= 2;
            ++log;
        }
        return log;
    }

    @Override
    public void apply(Bitmap bitmap) {
        float px1 = bitmap.getWidth()/2f;
        float py1 = bitmap.getHeight()/2f;
        float maxRad = (float) Math.sqrt(px1 * px1 + py1 * py1);

        // angle is taken in radians, since it goes to Math.cos and Math.sin.
        float dx = (float) (distance * Math.cos(angle));
        float dy = (float) (distance * Math.sin(angle));
        float dz = zoom;
        float da = rotation;

        // Step count is the largest of half the distance, three times the absolute rotation and
        // 200 times the zoom, truncated; distance 40 with no zoom or rotation gives 20 steps of 2
        // pixels each.
        int breadth = (int)Math.max(Math.max(distance/2f, 3 * Math.abs(rotation)), zoom * 200);

        dx/=breadth;
        dy/=breadth;
        dz/=breadth;
        da/=breadth;
        // Float division by a zero breadth throws nothing, and this return discards those values
        // before any drawing.
        if(breadth == 0) return;

        Bitmap overlay = bitmap.copy(bitmap.getConfig(), true);
        Canvas newBMPCanvas = new Canvas(overlay);
        Paint newBMPPaint = new Paint();
        // Overwritten in the loop; with 20 steps the alpha runs from 40 on the first copy down to
        // 2 on the last.
        newBMPPaint.setAlpha(40);
        Matrix matrix = new Matrix();
        for(int i = 0; i < breadth; ++i) {
            // Each successive step is drawn fainter
            newBMPPaint.setAlpha((breadth - i) * 40 / breadth);
            // The same matrix gathers every step's increments, so copy i is shifted, scaled and
            // rotated by i + 1 increments; postRotate takes degrees.
            matrix.postTranslate(dx, dy);
            matrix.postScale(1 + dz, 1 + dz, px1, py1);
            matrix.postRotate(da, px1, py1);
            newBMPCanvas.drawBitmap(bitmap, matrix, newBMPPaint);
        }
        bitmap.eraseColor(0);

        Canvas canvas2 = new Canvas(bitmap);
        canvas2.drawBitmap(overlay, 0, 0, null);
    }

    @Override
    public boolean isLinear() {
        return false;
    }

    @Override
    public int chain(int thisChain) {
        return 0;
    }
}
