/*
 * Shows the color wheel in a fullscreen AlertDialog built from the rgb_wheel layout, and passes
 * listener, update and getter calls on to the RGBWheel with id colorwheel.
 */
package com.drabelio.sketch;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.dalvetec.painterfull.R;

public class RGBWheelDialog extends AlertDialog {

    private RGBWheel   wheel;
    private Context context;

    public RGBWheelDialog(Context context){
        super(context);
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.rgb_wheel);

        // wheel is found only here, so the forwarding methods need onCreate to have run, which a
        // Dialog does when it is first shown.
        wheel = (RGBWheel)findViewById(R.id.colorwheel);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        wheel.setOnColorChangedListener(listener);
    }

    public void update(float hue, float sat, float bright){
        wheel.update(hue, sat, bright);
    }

    public float getBrightness() {
        return wheel.getBrightness();
    }

    public float getHue() {
        return wheel.getHue();
    }

    public float getSaturation() {
        return wheel.getSaturation();
    }

    public int getColor(){
        return wheel.getColor();
    }
}
