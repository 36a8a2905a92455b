/*
 * Tints a bitmap in place toward the color of a given temperature while keeping each pixel's
 * lightness. apply computes that color once with tempToRGB, blends each pixel toward it by str,
 * converts the blend with rgbToHsl, puts back the original pixel's lightness held in the hsl
 * field, and converts back with hslToRgb, restoring alpha.
 */
package com.dalvetec.infinitestudio.image.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;

import com.dalvetec.infinitestudio.interpolators.AccelInterpolator;
import com.dalvetec.infinitestudio.interpolators.DecelInterpolator;
import com.dalvetec.infinitestudio.interpolators.Interpolator;
import com.dalvetec.infinitestudio.utils.Debugger;

public class TemperatureFilter extends PhotoFilter {

    Interpolator interp = new AccelInterpolator(1);
    Interpolator rInterp = new DecelInterpolator(1);
    int temp;
    float str;

    float[] hsl;

    public TemperatureFilter(int temp, int str) {
        this.temp = temp;
        // Dividing by 200f turns the int strength into a blend fraction without integer division;
        // a strength of 100 gives 0.5, and 200 replaces the color fully before the lightness step.
        this.str = str/200f;
        hsl = new float[3];
    }

    @Override
    public void apply(Bitmap bitmap) {
        int tempColor = tempToRGB();
        float[] newHSL = new float[3];
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w*h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        for(int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // get old color
                int color = pixels[y*w+x];

                // get component for luminosity
                rgbToHsl(color, hsl);

                // get alpha
                int alpha = Color.alpha(color);

                // blend color
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                int newA = alpha;
                // With str 0.5, a red of 100 and a temperature red of 255 give 100 * 0.5 + 255 *
                // 0.5 = 177.5, truncated to 177.
                int newR = (int)(red * (1f-str) + Color.red(tempColor) * str);
                int newG = (int)(green * (1f-str) + Color.green(tempColor) * str);
                int newB = (int)(blue * (1f-str) + Color.blue(tempColor) * str);
                int newColor = Color.argb(newA, newR, newG, newB);

                // adjust lightness
                rgbToHsl(newColor, newHSL);
                // Only the lightness is copied back, so the tint moves hue and saturation while
                // brightness stays as it was.
                newHSL[2] = hsl[2];
                newColor = hslToRgb(newHSL);
                // hslToRgb returns just the RGB bits with a zero alpha byte, so the original alpha
                // is ORed in.
                newColor |= (alpha << 24);

                // store new color
                if(color != 0)
                Debugger.print("Old: " + color + " New: " + newColor);
                pixels[y*w+x] = newColor;
            }
        }

        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Yields hue in degrees from 0 up to 360 and saturation and lightness from 0 to 1, ignoring
     * alpha; pure red gives max 1, min 0, chroma 1, hue 0, lightness 0.5 and saturation 1.
     */
    public void rgbToHsl(int rgb, float[] hsl) {
        float r = ((rgb & 0x00ff0000) >> 16) / 255f;
        float g = ((rgb & 0x0000ff00) >> 8) / 255f;
        float b = (rgb & 0x000000ff) / 255f;

        float max = Math.max(Math.max(r, g), b);
        float min = Math.min(Math.min(r, g), b);
        float h, s, l, c;

        c = max - min;

        if (c == 0) h = 0;
        else if (max == r) h = ((g - b) / c);
        else if (max == g) h = ((b - r) / c) + 2f;
        else if (max == b) h = ((r - g) / c) + 4f;
        else h = 0;

        // Hue is negative only when red is largest and blue exceeds green; for r 1, g 0, b 0.5 it
        // is -0.5, wrapped to 5.5, which becomes 330 degrees.
        if (h < 0) h += 6f;

        h *= 60f;

        l = (max + min) * .5f;

        if (c == 0) s = 0;
        else s = c / (1f - Math.abs(2f * l - 1f));

        hsl[0] = h;
        hsl[1] = s;
        hsl[2] = l;
    }

    /**
     * Picks one of six 60-degree sectors, places chroma and the intermediate x in two channels,
     * adds m so the lightness matches, and rounds with + 0.5; hue 0, saturation 1 and lightness
     * 0.5 give 0x00FF0000.
     */
    public int hslToRgb(float[] hsl) {
        float h = hsl[0];
        float s = hsl[1];
        float l = hsl[2];
        float r_, g_, b_, m, c, x;
        int r, g, b, argb;
        float h_m2;

        c = (1f - Math.abs(2f * l - 1f)) * s;

        float h_ = h/60f;

        h_m2 = h_;
        if (h_m2 >= 4f) h_m2 -= 4f;
        else if (h_m2 >= 2f) h_m2 -= 2f;

        x = c * (1f - Math.abs(h_m2 - 1f));

        if(h_ < 1f) {
            r_ = c;
            g_ = x;
            b_ = 0f;
        }
        else if(h_ < 2f) {
            r_ = x;
            g_ = c;
            b_ = 0f;
        }
        else if(h_ < 3f) {
            r_ = 0f;
            g_ = c;
            b_ = x;
        }
        else if(h_ < 4f) {
            r_ = 0f;
            g_ = x;
            b_ = c;
        }
        else if(h_ < 5f) {
            r_ = x;
            g_ = 0f;
            b_ = c;
        }
        else {
            r_ = c;
            g_ = 0f;
            b_ = x;
        }

        m = l - .5f * c;

        r = (int)((r_ + m) * 255f + .5f);
        g  = (int)((g_ + m) * 255f + .5f);
        b = (int)((b_ + m) * 255f + .5f);

        argb = (r << 16) | (g << 8) | b;

        return argb;
    }

    public int tempToRGB() {
        // work on a copy so repeated calls see the original temperature
        int temp = this.temp;

        if(temp > 40000) {
            temp = 40000;
        }
        if(temp < 1000) {
            temp = 1000;
        }

        // Integer division scales the clamped value down, so 6500 becomes 65, and the thresholds
        // 66 and 19 below apply to this scaled value.
        temp /= 100;

        int red, green, blue;
        // calc red and green
        if(temp <= 66) {
            red = 255;
            // For 6500, green is 99.47 * ln 65 - 161.12, about 254.1, truncated to 254.
            green = (int)(99.4708025861 * Math.log(temp) - 161.1195681661);
            if(green < 0) {
                green = 0;
            }
            if(green > 255) {
                green = 255;
            }
        }
        else {
            red = (int)(329.698727446 * (Math.pow(temp-60, -0.1332047592)));
            if(red < 0) {
                red = 0;
            }
            if(red > 255) {
                red = 255;
            }
            green = (int)(288.1221695283 * (Math.pow(temp-60, -0.0755148492 )));
            if(green < 0) {
                green = 0;
            }
            if(green > 255) {
                green = 255;
            }
        }

        // calc blue
        if(temp >= 66) {
            blue = 255;
        }
        else if(temp <= 19) {
            blue = 0;
        }
        else {
            // Blue at 65 is 138.52 * ln 55 - 305.04, about 250.0, so 6500 yields the color (255,
            // 254, 250).
            blue = (int)(138.5177312231 * Math.log(temp - 10) - 305.0447927307);
            if(blue < 0) {
                blue = 0;
            }
            if(blue > 255) {
                blue = 255;
            }
        }

        return Color.rgb(red, green, blue);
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

    private float getValue(int i) {
        // Offsets i by the initial progress of 1500, passes the interpolator the span of 13500 up
        // to the maximum of 15000, and adds 1500 back.
        return getInitialProgress() + interp.interpolate(getMax()-getInitialProgress(), i-getInitialProgress(), getMax()-getInitialProgress());
    }

    private int getInitialProgress() {
        return 1500;
    }

    private int getMax() {
        return 15000;
    }

    private float getValue2(int i) {
        return i;
    }

    private int getInitialProgress2() {
        return 60;
    }

    private int getMax2() {
        return 200;
    }

}
