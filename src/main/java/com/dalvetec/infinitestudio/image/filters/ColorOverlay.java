/*
 * Tints a bitmap in place with a solid color at a given alpha. apply builds a shader that paints
 * the color only where the bitmap has coverage, optionally combines that with the bitmap through a
 * PorterDuff mode obtained from BlendManager, and fills the bitmap's whole canvas with it.
 */
package com.dalvetec.infinitestudio.image.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.view.ViewGroup;

import com.dalvetec.infinitestudio.image.BlendManager;

public class ColorOverlay extends PhotoFilter {

    private int color;
    private int alpha;

    /**
     * Only assigned here, so the mode requested from BlendManager.getBlendMode is always the one
     * for 0.
     */
    private int blendMode = 0;

    public ColorOverlay(int color, int alpha) {
        this.color = color;
        this.alpha = alpha;
    }

    @Override
    public void addLayout(Activity actvity, ViewGroup container) {

    }

    @Override
    public void apply(Bitmap bitmap) {
        Shader shader;
        // Keeps the RGB of color but replaces its alpha with the alpha field, e.g. color
        // 0xFF336699 with alpha 128 becomes 0x80336699.
        int newColor = Color.argb(
                alpha,
                Color.red(color),
                Color.green(color),
                Color.blue(color)
        );
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        PorterDuff.Mode mode = BlendManager.getBlendMode(blendMode);
        if(mode == null) {
            // A gradient between two equal colors acts as a flat color shader; SRC_IN keeps that
            // color only where the bitmap shader has alpha, giving a tinted silhouette.
            shader = new ComposeShader(
                    new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP),
                    new LinearGradient(0, 0, 1, 1, newColor, newColor, Shader.TileMode.CLAMP),
                    PorterDuff.Mode.SRC_IN
            );
        }else {
            shader = new ComposeShader(
                    new ComposeShader(
                            new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP),
                            new LinearGradient(0, 0, 1, 1, newColor, newColor, Shader.TileMode.CLAMP),
                            PorterDuff.Mode.SRC_IN
                        ),
                    new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP),
                    mode
            );
        }
        paint.setShader(shader);
        // drawPaint covers the whole canvas with default source-over blending, so the shader
        // result is layered over the existing pixels.
        canvas.drawPaint(paint);
    }

    @Override
    public boolean isLinear() {
        return false;
    }

    @Override
    public int chain(int thisChain) {
        return 0;
    }

    private int getInitialProgress() {
        return 0;
    }

    private int getMax() {
        return 255;
    }

    private float getValue(int progress) {
        return progress;
    }
}
