/*
 * Wraps three blur implementations behind one PhotoFilter: the constructor stores the radius and
 * mode, picks the matching concrete filter once through getBlur, and apply forwards the bitmap to
 * it. getBlurModes and getBlurName let callers list the modes and label them.
 */
package com.dalvetec.infinitestudio.image.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

public class BlurFilter extends PhotoFilter {

    private int blurMode = BOX;
    private int radius = 0;

    /**
     * Built once by getBlur from the radius and mode given to the constructor; apply always
     * delegates here.
     */
    private PhotoFilter filter;

    public static final int BOX = 0;
    public static final int GAUSSIAN = 1;
    public static final int SMART = 2;

    /**
     * radius must be assigned before getBlur runs, because getBlur reads the field rather than
     * taking it as a parameter.
     */
    public BlurFilter(int radius, int blurMode) {
        this.radius = radius;
        this.blurMode = blurMode;
        filter = getBlur(blurMode);
    }

    @Override
    public void addLayout(Activity context, ViewGroup container) {

    }

    @Override
    public void apply(Bitmap bitmap) {
        filter.apply(bitmap);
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
        return 100;
    }

    private float getValue(int progress) {
        return progress;
    }

    /**
     * A fresh array is built on each call, in the order of the constant values 0, 1, 2.
     */
    public static int[] getBlurModes() {
        return new int[]{BOX, GAUSSIAN, SMART};
    }

    /**
     * Any mode other than BOX, GAUSSIAN or SMART matches no case and returns null.
     */
    public PhotoFilter getBlur(int blurType) {
        PhotoFilter filter = null;
        switch (blurType) {
            case BlurFilter.BOX:
                filter = new BoxBlurFilter(radius);
                break;
            case BlurFilter.GAUSSIAN:
                filter = new GaussianBlurFilter(radius);
                break;
            case BlurFilter.SMART:
                filter = new SmartBlurFilter(radius, radius, 10);
                break;
        }
        return filter;
    }

    public CharSequence getBlurName(int blur) {
        // Preset to "Box" so a value outside the three modes still gets a label.
        String name = "Box";
        switch (blur) {
            case BOX:
                name = "Box";
                break;
            case GAUSSIAN:
                name = "Gaussian";
                break;
            case SMART:
                name = "Smart";
                break;
        }
        return name;
    }

}
