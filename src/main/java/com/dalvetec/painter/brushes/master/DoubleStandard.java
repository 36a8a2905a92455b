/*
 * Draws a brush head with a texture layer whose opacity is its own setting, optionally scaled by
 * the paint's alpha, and stores that opacity per brush and preset in SharedPreferences. drawHead
 * builds the head transform in the inherited matrix, hands it to BrushEngine with both the paint
 * color and the texture alpha, then widens the stroke rect. load points the shared HeadManager
 * texture at TEXTURE_HEAD before reading the opacity. setupDialog adds a slider that edits
 * textureOpacity live and re-installs the brush when the slider is released.
 */
package com.dalvetec.painter.brushes.master;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.sketchbook.CustomStrokeView;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.sketchbook.Symmetry;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushEngine;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.HeadManager;
import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.painter.brushes.PainterStandard;
import com.dalvetec.painterfull.PainterMain;
import com.dalvetec.painterfull.R;

public class DoubleStandard extends PainterStandard {

    /**
     * Key prefix; PREF_KEY and the preset number are appended, so each brush and preset keeps its
     * own value.
     */
    public static final String PREF_TEXTURE_OPACITY_ = "PREF_TEXTURE_OPACITY_";
    /**
     * When true, drawHead scales the texture alpha by the paint alpha, so a faint paint also gets
     * a faint texture.
     */
    public boolean fadeWithPaint = true;
    /**
     * Texture id copied into the shared HeadManager on every load.
     */
    public int TEXTURE_HEAD = -1;
    public int DEFAULT_TEXTURE_OPACITY = 150;
    /**
     * Texture alpha from 0 to 255, set by the dialog slider and read back in load.
     */
    protected int textureOpacity;

    public void drawHead(Canvas canvas, float x, float y, float size, float rotation, int color, boolean end) {
        int textureAlph = textureOpacity;
        if (fadeWithPaint) {
            // Example: opacity 150 and paint alpha 128 give 150 * 128 / 255 = 75. This uses the
            // alpha from before the tilt fade below, so tilt dims the paint but not the texture.
            textureAlph = (int) (Color.alpha(color) * textureAlph / 255f);
        }
        float hw = getWidth();
        float hh = getHeight();
        // Shifts the head so its centre lands on (x, y); rotate and scale then pivot on that
        // point, so the centre stays put.
        matrix.setTranslate(x - hw / 2, y - hh / 2);
        matrix.postRotate(rotation, x, y);
        // Stays 1 without tilt; it also sizes the stroke rect below.
        float sml = 1;
        if (stylusTilt) {
            // stylus tilt stretches the head and fades the paint
            sml = tiltInterp.interpolate(sml, Pressure.prevPointer.tilt / 1.2566371f, sml);
            int alph = Color.alpha(color);
            // With sml at 1 only 20% of the alpha is left; for example, alpha 255 and sml 0.5 give
            // 255 - 102 = 153.
            color = Color.argb((int) (alph - alph * .8f * sml), Color.red(color), Color.green(color), Color.blue(color));
            // The stretch is split by the pointer's rotation plus a quarter turn, so at rotation 0
            // all of sml goes to the y scale and none to x.
            float mx = (float) (sml * Math.abs(Math.cos(Pressure.prevPointer.rotation + (Math.PI / 2))));
            float my = (float) (sml * Math.abs(Math.sin(Pressure.prevPointer.rotation + (Math.PI / 2))));
            matrix.postScale(size + mx, size + my, x, y);
        } else {
            matrix.postScale(size, size, x, y);
        }
        BrushEngine.drawHeadAndTexture(canvas, matrix, color, textureAlph);
        // The bounds are a square of half-side (sml + 1) * size * 50 about (x, y); with no tilt
        // that is 100 * size, so size 0.5 marks 50 px each way.
        float mx = x - (sml + 1) * size * 50;
        float my = y - (sml + 1) * size * 50;
        float mw = x + (sml + 1) * size * 50;
        float mh = y + (sml + 1) * size * 50;
        updateStrokeRect(mx, my, mw, mh);
    }

    public Brush copy() {
        // The copy is filled from the saved preferences, not from this object, so unsaved field
        // changes aren't carried over.
        Brush brush = new DoubleStandard();
        brush.load(PainterMain.prefs);
        return brush;
    }

    public void save(SharedPreferences pref) {
        super.save(pref);
        Debugger.print("save = " + textureOpacity);
        SharedPreferences.Editor editor = pref.edit();
        // commit writes synchronously, so the value is stored before save returns.
        editor.putInt(PREF_TEXTURE_OPACITY_ + PREF_KEY + "_PRESET_" + preset, textureOpacity);
        editor.commit();
    }

    public void load(SharedPreferences pref) {
        super.load(pref);
        // HeadManager is used statically, so loading this brush switches the texture for every
        // user of HeadManager; the id is set before loadTexture runs.
        HeadManager.textureId = TEXTURE_HEAD;
        HeadManager.loadTexture();
        // Falls back to DEFAULT_TEXTURE_OPACITY when this brush and preset have no saved value.
        textureOpacity = pref.getInt(PREF_TEXTURE_OPACITY_ + PREF_KEY + "_PRESET_" + preset, DEFAULT_TEXTURE_OPACITY);
        Debugger.print("load = " + textureOpacity);
    }

    public void resetToDefaultSettings(SharedPreferences pref) {
        super.resetToDefaultSettings(pref);
        SharedPreferences.Editor editor = pref.edit();
        // Only the stored value is reset; textureOpacity keeps its value until the next load.
        editor.putInt(PREF_TEXTURE_OPACITY_ + PREF_KEY + "_PRESET_" + preset, DEFAULT_TEXTURE_OPACITY);
        editor.commit();
    }

    public void setupDialog(final View brushDialog, final CustomStrokeView strokeView) {
        super.setupDialog(brushDialog, strokeView);

        TableRow.LayoutParams param = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        param.span = 2;

        // The two rows below are inserted at table index 0 and 1, so they sit above any rows
        // already in the table.
        final TableLayout tb = (TableLayout) brushDialog.findViewById(R.id.brush_attributes_table);
        int rowPopulation = 0;

        TableRow row11 = new TableRow(brushDialog.getContext());
        TextView textureOpacityText = new TextView(brushDialog.getContext());
        textureOpacityText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
        textureOpacityText.setText(Strings.get(R.string.texture_opacity));
        row11.addView(textureOpacityText);
        final TextView textureOpacityValue = new TextView(brushDialog.getContext());
        textureOpacityValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
        // Shown as a percent: 150 / 2.55 gives 58.
        textureOpacityValue.setText((int) (textureOpacity / 2.55f) + "");
        textureOpacityValue.setGravity(Gravity.RIGHT);
        row11.addView(textureOpacityValue);
        tb.addView(row11, rowPopulation++);

        TableRow row12 = new TableRow(brushDialog.getContext());
        final SeekBar textureOpacitySeek = new SeekBar(brushDialog.getContext());
        textureOpacitySeek.setBackgroundResource(R.drawable.slider);
        textureOpacitySeek.setProgressDrawable(PainterMain.res.getDrawable(R.drawable.indent));
        textureOpacitySeek.setThumb(PainterMain.res.getDrawable(R.drawable.knob));
        // Set before setProgress, because a SeekBar's default maximum of 100 would clip a stored
        // opacity such as 150.
        textureOpacitySeek.setMax(255);
        textureOpacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates the live field on every move, and also on the setProgress call below
                // when it changes the value.
                textureOpacity = progress;
                textureOpacityValue.setText((int) (progress / 2.55f) + "");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, this brush becomes the current one and the managers are rebuilt in
                // this order, ending with the stroke view taking BrushManager.brush.
                BrushManager.brush = DoubleStandard.this;
                PaintManager.create();
                BrushManager.savePrevBrushSettings(BrushManager.type);
                BrushManager.create();
                Symmetry.init();
                strokeView.setBrush(BrushManager.brush);
            }
        });
        // Called after the listener is attached, so a nonzero stored value also refreshes the
        // percent label.
        textureOpacitySeek.setProgress(textureOpacity);
        row12.addView(textureOpacitySeek, param);
        tb.addView(row12, rowPopulation++);


    }


}
