/*
 * Holds the layers, bitmap and bounds passed to the package-private constructor, plus a limits
 * rectangle that stays null until the package-private setLimits is called. createDrawable and
 * getBitmap both return that same stored bitmap.
 */
package com.dalvetec.infinitestudio.image.svg;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.sketchbook.Layer;

import java.util.LinkedList;
import java.util.List;

public class SVG {

    /**
     * The constructor always replaces this list, so the initial empty LinkedList is never the one
     * in use after construction.
     */
    public List<Layer> layers = new LinkedList<>();

    private RectF limits = null;

    private Bitmap bitmap;
    private RectF bounds;

    SVG(List<Layer> layers, Bitmap bitmap, RectF bounds) {
        this.layers = layers;
        this.bitmap = bitmap;
        this.bounds = bounds;
    }

    void setLimits(RectF limits) {
        this.limits = limits;
    }

    public Bitmap createDrawable() {
        return bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public RectF getBounds() {
        return bounds;
    }

    public RectF getLimits() {
        return limits;
    }
}
