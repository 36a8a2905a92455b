/*
 * Inflates one of six picker layouts chosen by the static type and wires it to the starting paint
 * color. setupView links three groups: the picker square and preview button inside the inflated
 * layout, the hue, saturation, lightness, red, green and blue sliders found in the parent view,
 * and an optional hue seek bar in the layout. Dragging a slider pushes its value into the
 * ColorPickerView and reports colorChanging through the view's listener, and releasing it reports
 * colorChanged. The listener installed here copies the picker's color back to every slider and the
 * button. setConcatenatedListener lets callers add their own listener after it without dropping
 * it.
 */
package com.dalvetec.infinitestudio.color;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.RadialSeek;

public class ColorPickerManager {

    /*
    SV bottom - 0
    SV left - 1
    HSB circle s,b square - 2
    HSB circle s,b diamond - 3
    HSB circle s,b triangle - 4
    Wheel - 5
     */

    public static final int COLOR_WHEEL_SQUARE_BOTTOM = 0;
    public static final int COLOR_WHEEL_SQUARE_LEFT = 1;
    public static final int COLOR_WHEEL_CIRCLE_SQUARE = 2;
    public static final int COLOR_WHEEL_CIRCLE_DIAMOND = 3;
    public static final int COLOR_WHEEL_CIRCLE_TRIANGLE = 4;
    public static final int COLOR_WHEEL_ARCS = 5;

    /**
     * Read only when getColorPickerView runs, so changing it does not alter a picker that is
     * already built.
     */
    public static int type = 0;

    public static View getColorPickerView(LayoutInflater inflater, final View parent) {

        // Any type outside 0 to 5 matches no case and keeps this default layout.
        int id = R.layout.colors_sv_square;
        switch(type) {
            case COLOR_WHEEL_SQUARE_BOTTOM: id = R.layout.colors_sv_square; break;
            case COLOR_WHEEL_SQUARE_LEFT: id = R.layout.colors_sv_square_left; break;
            case COLOR_WHEEL_CIRCLE_SQUARE: id = R.layout.colors_hsb_circle_square; break;
            case COLOR_WHEEL_CIRCLE_DIAMOND: id = R.layout.colors_hsb_circle_diamond; break;
            case COLOR_WHEEL_CIRCLE_TRIANGLE: id = R.layout.colors_hsb_circle_triangle; break;
            case COLOR_WHEEL_ARCS: id = R.layout.colors_hsb_wheel; break;
        }

        // Inflated without a root, so the view is not attached here; the caller adds it to its own
        // container, as the dialog does.
        View v = inflater.inflate(id, null);
        setupView(v, parent);
        return v;

    }

    private static void setupView(View v, final View parent) {
        // The starting color comes from PaintManager. It is applied to the button, the picker and
        // the hue seek bar.
        int startColor = PaintManager.getOpaqueColor(PaintManager.color);

        final ColorPickerButton colorPickerButton = (ColorPickerButton) v.findViewById(R.id.color_picker_button);
        if (colorPickerButton != null) {
            colorPickerButton.setPreviousColor(startColor);
            // The click does nothing here; ColorPickerDialog sets its own listener on the same
            // button after inflation.
            colorPickerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        // color_square is used below without a null check, so every picker layout must contain it.
        final ColorPickerView colorPicker = (ColorPickerView) v.findViewById(R.id.color_square);

        // These six are looked up in parent rather than in v, since they belong to the surrounding
        // panel. Any the panel lacks stay null and are skipped.
        final RadialSeek hValue = (RadialSeek) parent.findViewById(R.id.h_value);
        final RadialSeek sValue = (RadialSeek) parent.findViewById(R.id.s_value);
        final RadialSeek lValue = (RadialSeek) parent.findViewById(R.id.l_value);
        final RadialSeek rValue = (RadialSeek) parent.findViewById(R.id.r_value);
        final RadialSeek gValue = (RadialSeek) parent.findViewById(R.id.g_value);
        final RadialSeek bValue = (RadialSeek) parent.findViewById(R.id.b_value);

        if(hValue != null) {
            // Hue progress runs 0 to 360 and is divided by 360 for setHue, so progress 90 becomes
            // 0.25.
            hValue.setMax(360);
            hValue.setMod(true);
            hValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Only user drags are applied. The setProgress calls made by the color
                    // listener below report fromUser false, so they do not feed back into the
                    // picker and loop.
                    if(b) {
                        colorPicker.setHue(i / 360f);
                        colorPicker.listener.colorChanging(colorPicker.getColor());
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Releasing the slider sends the final color as colorChanged; drags only send
                    // colorChanging.
                    colorPicker.listener.colorChanged(colorPicker.getColor());
                }
            });
        }

        if(sValue != null) {
            // No max is set here, so the layout's range applies. Progress is read as a percentage,
            // so 40 sets saturation 0.4.
            sValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    if(b) {
                        colorPicker.setSaturation(i / 100f);
                        colorPicker.listener.colorChanging(colorPicker.getColor());
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    colorPicker.listener.colorChanged(colorPicker.getColor());
                }
            });
        }

        if(lValue != null) {
            lValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    if(b) {
                        // The slider value goes straight in as HSL lightness, so 75 gives
                        // lightness 0.75.
                        colorPicker.setBrightness(i / 100f);
                        colorPicker.listener.colorChanging(colorPicker.getColor());
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    colorPicker.listener.colorChanged(colorPicker.getColor());
                }
            });
        }

        if(rValue != null) {
            // Red, green and blue use raw channel values 0 to 255 with no scaling.
            rValue.setMax(255);
            rValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    if(b) {
                        colorPicker.setRed(i);
                        colorPicker.listener.colorChanging(colorPicker.getColor());
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    colorPicker.listener.colorChanged(colorPicker.getColor());
                }
            });
        }

        if(gValue != null) {
            gValue.setMax(255);
            gValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    if(b) {
                        colorPicker.setGreen(i);
                        colorPicker.listener.colorChanging(colorPicker.getColor());
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    colorPicker.listener.colorChanged(colorPicker.getColor());
                }
            });
        }

        if(bValue != null) {
            bValue.setMax(255);
            bValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    if(b) {
                        colorPicker.setBlue(i);
                        colorPicker.listener.colorChanging(colorPicker.getColor());
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    colorPicker.listener.colorChanged(colorPicker.getColor());
                }
            });
        }

        // Optional hue bar inside the picker layout itself, unlike the sliders found in parent.
        final HueSeek hueSeek = (HueSeek) v.findViewById(R.id.hue_seek);

        // The slider callbacks above call colorPicker.listener without a null check, so this must
        // be registered before any of them can fire. It puts the hue fraction times 360 and the
        // other HSL parts times 100 into the sliders, truncated by the int cast, so hue 0.999
        // becomes progress 359.
        colorPicker.setOnColorChangeListener(new ColorPickerView.OnColorChangeListener() {
            @Override
            public void colorChanged(int color) {
                if(colorPickerButton != null)
                    colorPickerButton.setColor(color);
                // Only colorChanged moves the hue seek bar; colorChanging leaves it where it is
                // during drags.
                if(hueSeek != null)
                    hueSeek.update(color);

                if(hValue != null)
                    hValue.setProgress((int) (colorPicker.getHue() * 360f));
                if(sValue != null)
                    sValue.setProgress((int) (colorPicker.getSaturation() * 100f));
                if(lValue != null)
                    lValue.setProgress((int) (colorPicker.getBrightness() * 100f));

                if(rValue != null)
                    rValue.setProgress(colorPicker.getRed());
                if(gValue != null)
                    gValue.setProgress(colorPicker.getGreen());
                if(bValue != null)
                    bValue.setProgress(colorPicker.getBlue());
            }
            @Override
            public void colorChanging(int color) {
                if(colorPickerButton != null)
                    colorPickerButton.setColor(color);

                if(hValue != null)
                    hValue.setProgress((int) (colorPicker.getHue() * 360f));
                if(sValue != null)
                    sValue.setProgress((int) (colorPicker.getSaturation() * 100f));
                if(lValue != null)
                    lValue.setProgress((int) (colorPicker.getBrightness() * 100f));

                if(rValue != null)
                    rValue.setProgress(colorPicker.getRed());
                if(gValue != null)
                    gValue.setProgress(colorPicker.getGreen());
                if(bValue != null)
                    bValue.setProgress(colorPicker.getBlue());
            }
        });

        // Loads the start color into the picker after its listener is in place.
        colorPicker.update(startColor);

        if(hueSeek != null) {
            hueSeek.setMax(360);
            hueSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    if(b) {
                        colorPicker.setHue(i / 360f);
                        colorPicker.listener.colorChanging(colorPicker.getColor());
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    colorPicker.listener.colorChanged(colorPicker.getColor());
                }
            });

            // Runs after setMax(360), so the start color is placed within the hue bar's final
            // range.
            hueSeek.update(startColor);
        }
    }

    /**
     * Wraps the picker's current listener and the given one in a new listener. The new listener
     * forwards each event to the old one first and then to the given one, skipping whichever is
     * null. Each further call nests another wrapper, so listeners run in the order they were
     * added. The current listener is read at call time, so it must already be set, as setupView
     * does, for it to be kept.
     */
    public static void setConcatenatedListener(final ColorPickerView colorPicker, final ColorPickerView.OnColorChangeListener listener) {
        final ColorPickerView.OnColorChangeListener oldListener = colorPicker.listener;
        ColorPickerView.OnColorChangeListener newListener = new ColorPickerView.OnColorChangeListener() {
            @Override
            public void colorChanged(int color) {
                if(oldListener != null) oldListener.colorChanged(color);
                if(listener != null) listener.colorChanged(color);
            }
            @Override
            public void colorChanging(int color) {
                if(oldListener != null) oldListener.colorChanging(color);
                if(listener != null) listener.colorChanging(color);
            }
        };
        colorPicker.setOnColorChangeListener(newListener);
    }

}
