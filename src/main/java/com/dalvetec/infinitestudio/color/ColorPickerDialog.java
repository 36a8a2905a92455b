/*
 * Shows a full-screen color panel whose picker area is filled by ColorPickerManager according to
 * its current type. onCreate builds the panel, inserts the picker and then looks up the picker
 * square and the preview button. update, setListener and getColor use the square found there, so
 * they work only after the dialog has been created, normally by showing it. Tapping the preview
 * button closes the dialog.
 */
package com.dalvetec.infinitestudio.color;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dalvetec.infinitestudio.R;

public class ColorPickerDialog extends AlertDialog {

    private ColorPickerView colorPicker;
    private ColorPickerButton colorPickerButton;

    public ColorPickerDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.colors_panel);
        View parent = findViewById(R.id.linear);
        // The panel's root view is also handed to the manager, which searches it for the numeric
        // slider views.
        parent.setBackgroundResource(getBackgroundResource());

        ViewGroup container = (ViewGroup) findViewById(R.id.container);
        // Emptying the container first leaves room for exactly one inserted picker layout. The
        // button and square lookups below run after the insert, so they find the views of that
        // layout.
        container.removeAllViews();

        container.addView(ColorPickerManager.getColorPickerView(getLayoutInflater(), parent));

        int startColor = PaintManager.getOpaqueColor(PaintManager.color);

        colorPickerButton = (ColorPickerButton) findViewById(R.id.color_picker_button);
        if(colorPickerButton != null) {
            colorPickerButton.setPreviousColor(startColor);
            // Replaces the do-nothing click listener the manager put on the same button, so a tap
            // dismisses the dialog.
            colorPickerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        colorPicker = (ColorPickerView) findViewById(R.id.color_square);

        RelativeLayout swatches = (RelativeLayout) findViewById(R.id.swatch_container);
        if(swatches != null)
            swatches.setVisibility(View.GONE);

    }

    public void update(int color) {
        if(colorPickerButton != null)
            colorPickerButton.setPreviousColor(color);

        colorPicker.update(color);
    }

    public void setListener(ColorPickerView.OnColorChangeListener listener) {
        ColorPickerManager.setConcatenatedListener(colorPicker, listener);
    }

    public int getColor() {
        return colorPicker.getColor();
    }

    public int getBackgroundResource() {
        return R.drawable.all_bar;
    }

}
