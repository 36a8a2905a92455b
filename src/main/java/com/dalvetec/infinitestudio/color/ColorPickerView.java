/*
 * Abstract base for picker views that holds the current color as one int, plus cached hue,
 * saturation, inverted lightness and inverted HSV value. Conversions go through HSLColor and the
 * platform Color class. Each setter changes one component, recomputes the cached fields from the
 * result and calls the subclass's update() to redraw. The getters derive channel and HSL values
 * from color on every call. The remaining methods build gradient stop colors that vary one
 * component of the current color and keep the rest.
 */
package com.dalvetec.infinitestudio.color;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public abstract class ColorPickerView extends View {

    public int w;
    public int h;
    public int paintColor;
    /**
     * Current color as an ARGB int; every setter rebuilds it with Color.rgb or HSLColor.toRGB.
     */
    public int color;
    /**
     * hue is kept in degrees, 0 to 360, while setHue takes a 0 to 1 fraction. bright holds 1 minus
     * HSL lightness, so bright 0.25 means lightness 0.75.
     */
    public float hue, sat, bright;
    /**
     * Holds 1 minus the HSV value of color and is refreshed by every setter.
     */
    public float value;
    /**
     * Read directly by ColorPickerManager's slider callbacks; it is null until
     * setOnColorChangeListener is called.
     */
    public OnColorChangeListener listener;
    public boolean set;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void updatePaints();

    public abstract void update();

    public abstract void update(int color);

    public void setOnColorChangeListener(final OnColorChangeListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return color;
    }

    public interface OnColorChangeListener {
        public void colorChanged(int color);
        public void colorChanging(int color);
    }

    public void setRed(int value) {
        // Color.rgb sets alpha to 255, so any alpha in the previous color is dropped.
        color = Color.rgb(value, Color.green(color), Color.blue(color));

        float[] hslP = new float[3];
        // The hue fraction from HSLColor is stored as degrees and lightness is stored inverted,
        // matching the fields' conventions.
        HSLColor.fromRGB(color, hslP);
        hue = hslP[0] * 360;
        sat = hslP[1];
        bright = 1 - hslP[2];

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        this.value = 1 - hsv[2];

        update();
    }

    public void setGreen(int value) {
        color = Color.rgb(Color.red(color), value, Color.blue(color));

        float[] hslP = new float[3];
        HSLColor.fromRGB(color, hslP);
        hue = hslP[0] * 360;
        sat = hslP[1];
        bright = 1 - hslP[2];

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        this.value = 1 - hsv[2];

        update();
    }

    public void setBlue(int value) {
        color = Color.rgb(Color.red(color), Color.green(color), value);

        float[] hslP = new float[3];
        HSLColor.fromRGB(color, hslP);
        hue = hslP[0] * 360;
        sat = hslP[1];
        bright = 1 - hslP[2];

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        this.value = 1 - hsv[2];

        update();
    }

    public void setHue(float value) {
        // Uses the cached sat and bright rather than values read back from color, so a hue change
        // keeps them as they were.
        float[] hsl = new float[] {value, sat, 1 - bright};
        hue = value * 360;
        color = HSLColor.toRGB(hsl);

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        this.value = 1 - hsv[2];

        update();
    }

    public void setSaturation(float value) {
        float[] hsl = new float[3];
        HSLColor.fromRGB(color, hsl);
        hsl[0] = hue / 360f;
        hsl[1] = value;
        hsl[2] = 1 - bright;
        sat = value;
        color = HSLColor.toRGB(hsl);

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        this.value = 1 - hsv[2];

        update();
    }

    public void setBrightness(float value) {
        float[] hsl = new float[3];
        HSLColor.fromRGB(color, hsl);
        hsl[0] = hue / 360f;
        hsl[1] = sat;
        hsl[2] = value;
        // The stored bright is inverted, so setBrightness(0.75) leaves bright at 0.25.
        bright = 1 - value;
        color = HSLColor.toRGB(hsl);

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        this.value = 1 - hsv[2];

        update();
    }

    public int getRed() {
        return Color.red(color);
    }

    public int getGreen() {
        return Color.green(color);
    }

    public int getBlue() {
        return Color.blue(color);
    }

    /**
     * Returns a fraction rather than the degrees kept in hue; the manager multiplies it by 360.
     */
    public float getHue() {
        float[] hsl = new float[3];
        HSLColor.fromRGB(color, hsl);
        return hsl[0];
    }

    public float getSaturation() {
        float[] hsl = new float[3];
        HSLColor.fromRGB(color, hsl);
        return hsl[1];
    }

    public float getBrightness() {
        float[] hsl = new float[3];
        HSLColor.fromRGB(color, hsl);
        return hsl[2];
    }

    /**
     * Each getStart and getEnd pair gives the current color with one channel at 0 or at 255. These
     * are the two ends of a gradient for that channel.
     */
    public int getStartRed() {
        int color = this.color;
        color = Color.rgb(0, Color.green(color), Color.blue(color));
        return color;
    }

    public int getStartGreen() {
        int color = this.color;
        color = Color.rgb(Color.red(color), 0, Color.blue(color));
        return color;
    }

    public int getStartBlue() {
        int color = this.color;
        color = Color.rgb(Color.red(color), Color.green(color), 0);
        return color;
    }

    public int getEndRed() {
        int color = this.color;
        color = Color.rgb(255, Color.green(color), Color.blue(color));
        return color;
    }

    public int getEndGreen() {
        int color = this.color;
        color = Color.rgb(Color.red(color), 255, Color.blue(color));
        return color;
    }

    public int getEndBlue() {
        int color = this.color;
        color = Color.rgb(Color.red(color), Color.green(color), 255);
        return color;
    }

    /**
     * Seven stops at hues 0, 60 and so on up to 360 degrees, keeping the current saturation and
     * lightness. The first and last share a hue, so the gradient closes. For i = 3 the hue is 180
     * degrees, passed as 0.5.
     */
    public int[] getHueColors() {
        int color = this.color;
        float[] hsl = new float[3];
        HSLColor.fromRGB(color, hsl);
        int[] colors = new int[7];
        for(int i = 0; i < colors.length; i++) {
            hsl[0] = i * 360f / (float) (colors.length - 1);
            hsl[0] /= 360f;
            colors[i] = HSLColor.toRGB(hsl);
        }
        return colors;
    }

    /**
     * Two stops, at saturation 0 and 1. The brightness version below gives three, at lightness 0,
     * 0.5 and 1.
     */
    public int[] getSaturationColors() {
        int color = this.color;
        float[] hsl = new float[3];
        HSLColor.fromRGB(color, hsl);
        int[] colors = new int[2];
        for(int i = 0; i < colors.length; i++) {
            hsl[1] = i * 1f;
            colors[i] = HSLColor.toRGB(hsl);
        }
        return colors;
    }

    public int[] getBrightnessColors() {
        int color = this.color;
        float[] hsl = new float[3];
        HSLColor.fromRGB(color, hsl);
        int[] colors = new int[3];
        for(int i = 0; i < colors.length; i++) {
            hsl[2] = i * 0.5f;
            colors[i] = HSLColor.toRGB(hsl);
        }
        return colors;
    }

}
