/*
 * Adds a blurred drop shadow behind a bitmap's contents in place: a black silhouette with the
 * source's alpha is drawn offset by x and y and box-blurred by radius, the original is drawn over
 * it, and the result is copied back into the source bitmap.
 */
package com.dalvetec.infinitestudio.image.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.view.ViewGroup;

public class ShadowFilter extends PhotoFilter {

    private int x, y;
    private int radius;

    public ShadowFilter(int x, int y, int radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    @Override
    public void apply(Bitmap b) {
        Bitmap bitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps the gradient's color only where the bitmap shader has alpha, and since both
        // gradient colors are opaque black the result is a black silhouette.
        p.setShader(
                new ComposeShader(
                        new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP),
                        new LinearGradient(0, 0, 1, 1, 0xff000000, 0xff000000, Shader.TileMode.CLAMP),
                        PorterDuff.Mode.SRC_IN
                )
        );
        // Saving and restoring confines the offset to the shadow, so the original drawn afterwards
        // lands at the origin.
        c.save();
        c.translate(x, y);
        c.drawPaint(p);
        c.restore();

        BoxBlurFilter blur = new BoxBlurFilter(radius);
        blur.apply(bitmap);

        c.drawBitmap(b, 0, 0, null);

        // The source must be mutable, since it is erased and redrawn here.
        b.eraseColor(0);
        Canvas canvas = new Canvas(b);
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    public boolean isLinear() {
        return false;
    }

    @Override
    public int chain(int srcColor) {
        return 0;
    }

    @Override
    public void addLayout(Activity activity, ViewGroup parent) {

    }

}
