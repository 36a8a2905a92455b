/*
 * Recolors a bitmap with one ColorMatrix chosen by type: a hue rotation, a saturation change, or a
 * uniform RGB scale. apply draws the bitmap through a color-filtered drawable into a new bitmap,
 * then clears the original and copies the result back, so the caller's bitmap object is updated in
 * place and must be mutable.
 */
package com.dalvetec.infinitestudio.image.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

public class ColorMatrixFilter extends PhotoFilter {

    private float value;
    private int type;

    public static final int HUE = 0;
    public static final int SATURATION = 1;
    public static final int BRIGHTNESS = 2;

    public ColorMatrixFilter(float value, int type) {
        this.value = value;
        this.type = type;
    }

    @Override
    public void addLayout(Activity actvity, ViewGroup container) {

    }

    @Override
    public void apply(Bitmap bitmap) {
        BitmapDrawable image = new BitmapDrawable(bitmap);
        image.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        ColorMatrix finalMatrix = new ColorMatrix();
        if(type == HUE) {
            // value is a fraction of a full turn, e.g. 0.25 becomes 90 degrees; adjustHue clamps
            // to 180, so values above 0.5 all act as 180.
            adjustHue(finalMatrix, value * 360f);
        }else if(type == SATURATION){
            finalMatrix.setSaturation(value);
        }else{
            // Any type other than HUE or SATURATION lands here; each color channel is multiplied
            // by (1 - value) * 2, so 0.5 leaves colors unchanged, 0 doubles them and 1 turns them
            // black, while alpha keeps factor 1.
            finalMatrix.setScale((1 - value) * 2, (1 - value) * 2, (1 - value) * 2, 1);
        }
        image.setColorFilter(new ColorMatrixColorFilter(finalMatrix));
        Bitmap newBMP = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBMP);
        image.draw(canvas);
        // Clearing to transparent first matters because drawBitmap blends over existing pixels;
        // without it translucent areas would mix old and new colors.
        bitmap.eraseColor(0);
        Canvas canvas2 = new Canvas(bitmap);
        canvas2.drawBitmap(newBMP, 0, 0, null);
    }

    @Override
    public boolean isLinear() {
        return false;
    }

    @Override
    public int chain(int thisChain) {
        return 0;
    }

    public static void adjustHue(ColorMatrix cm, float value) {
        // Degrees are clamped to [-180, 180] and turned into radians; 0 returns early, leaving cm
        // unchanged.
        value = cleanValue(value, 180f) / 180f * (float) Math.PI;
        if (value == 0) {
            return;
        }
        float cosVal = (float) Math.cos(value);
        float sinVal = (float) Math.sin(value);
        float lumR = 0.213f;
        float lumG = 0.715f;
        float lumB = 0.072f;
        float[] mat = new float[]
                {
                        lumR + cosVal * (1 - lumR) + sinVal * (-lumR), lumG + cosVal * (-lumG) + sinVal * (-lumG), lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
                        lumR + cosVal * (-lumR) + sinVal * (0.143f), lumG + cosVal * (1 - lumG) + sinVal * (0.140f), lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
                        lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)), lumG + cosVal * (-lumG) + sinVal * (lumG), lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0,
                        0, 0, 0, 1, 0,
                        0, 0, 0, 0, 1
                };
        // postConcat applies the hue rotation after whatever cm already holds.
        cm.postConcat(new ColorMatrix(mat));
    }

    protected static float cleanValue(float p_val, float p_limit) {
        return Math.min(p_limit, Math.max(-p_limit, p_val));
    }

}
