/*
 * Holds the settings of a particle brush, namely particle count, particle size, size jitter and
 * metallicity, each stored per brush and preset in SharedPreferences. load and save read and write
 * all four under keys built from a prefix, PREF_KEY and the preset, while resetToDefaultSettings
 * writes the DEFAULT_ values back. setupDialog adds four label-and-slider row pairs that change
 * the fields live and re-install the brush when a slider is released. getMetallicColor shifts a
 * color's red, green and blue by one shared random amount bounded by metallicity.
 */
package com.dalvetec.painter.brushes.master;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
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
import com.dalvetec.infinitestudio.sketchbook.Symmetry;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.infinitestudio.utils.UsefulMethods;
import com.dalvetec.painter.brushes.PainterStandard;
import com.dalvetec.painterfull.PainterMain;
import com.dalvetec.painterfull.R;

public class ParticleBrush extends PainterStandard {

    /**
     * Key prefixes; PREF_KEY and the preset number are appended, so each brush and preset gets its
     * own entry.
     */
    public static final String PREF_DEFAULT_PARTICLES_ = "PREF_DEFAULT_PARTICLES_";
    public static final String PREF_DEFAULT_PARTICLES_SIZE_ = "PREF_DEFAULT_PARTICLES_SIZE_";
    public static final String PREF_DEFAULT_PARTICLES_SIZE_JITTER_ = "PREF_DEFAULT_PARTICLES_SIZE_JITTER_";
    public static final String PREF_DEFAULT_PARTICLES_METALLICITY_ = "PREF_DEFAULT_PARTICLES_METALLICITY_";

    protected Paint brushPaint;
    /**
     * Defaults that load uses when a key is missing and that resetToDefaultSettings writes.
     */
    public int DEFAULT_PARTICLES = 2;
    public float DEFAULT_PARTICLES_SIZE = 2;
    public float DEFAULT_PARTICLES_SIZE_JITTER = 2;
    public float DEFAULT_PARTICLES_METALLICITY = 0f;
    /**
     * Number of particles, 0 to 40 through the dialog.
     */
    protected int particles;
    /**
     * Particle size, 1 to 51 through the dialog.
     */
    protected float particleSize;
    /**
     * Size jitter, 0 to 10 in steps of 0.1 through the dialog.
     */
    protected float jitter;
    /**
     * Metallicity, 0 to 100 through the dialog; it bounds the random shift in getMetallicColor.
     */
    protected float metallicity;

    public ParticleBrush() {
        brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Fixed at 100 in place of the inherited height; getWidth does the same for width.
     */
    public float getHeight() {
        return 100;
    }

    public float getWidth() {
        return 100;
    }

    public Brush copy() {
        // The copy is filled from the saved preferences, not from this object.
        Brush brush = new ParticleBrush();
        brush.load(PainterMain.prefs);
        return brush;
    }

    public int getMetallicColor(int color) {
        // One offset serves all three channels. It is drawn between -metallicity and metallicity
        // and cut toward zero by the int cast, so the channels move together.
        int sc = (int) UsefulMethods.rand(-metallicity, metallicity);
        int nr = Color.red(color) + sc;
        int ng = Color.green(color) + sc;
        int nb = Color.blue(color) + sc;
        // Each channel is clamped to 0..255. Example: metallicity 30, color (200, 240, 10) and
        // offset 25 give (225, 255, 35), with green clipped from 265.
        if (nr < 0) {
            nr = 0;
        }
        if (nr > 255) {
            nr = 255;
        }
        if (ng < 0) {
            ng = 0;
        }
        if (ng > 255) {
            ng = 255;
        }
        if (nb < 0) {
            nb = 0;
        }
        if (nb > 255) {
            nb = 255;
        }
        // The alpha of the input color is kept.
        color = Color.argb(Color.alpha(color), nr, ng, nb);
        return color;
    }

    public void setupDialog(final View brushDialog, final CustomStrokeView strokeView) {
        super.setupDialog(brushDialog, strokeView);
        PreferenceManager.getDefaultSharedPreferences(brushDialog.getContext());

        TableRow.LayoutParams param = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        param.span = 2;

        // Rows are inserted at indices 0 to 7 in order, so this block sits above any rows already
        // in the table.
        final TableLayout tb = (TableLayout) brushDialog.findViewById(R.id.brush_attributes_table);
        int pop = 0;

        TableRow row5 = new TableRow(brushDialog.getContext());
        TextView partText = new TextView(brushDialog.getContext());
        partText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
        partText.setText(Strings.get(R.string.particles));
        row5.addView(partText);
        final TextView particleValue = new TextView(brushDialog.getContext());
        particleValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
        // Placeholder text; the listener replaces it once setProgress changes the slider value.
        particleValue.setText("0");
        particleValue.setGravity(Gravity.RIGHT);
        row5.addView(particleValue);
        tb.addView(row5, pop++);

        TableRow row6 = new TableRow(brushDialog.getContext());
        final SeekBar particleer = new SeekBar(brushDialog.getContext());
        particleer.setBackgroundResource(R.drawable.slider);
        particleer.setProgressDrawable(PainterMain.res.getDrawable(R.drawable.indent));
        particleer.setThumb(PainterMain.res.getDrawable(R.drawable.knob));
        particleer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The slider position is the particle count itself.
                particles = progress;
                particleValue.setText(progress + "");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, this brush becomes the current one, the paint, saved settings and
                // brush are rebuilt in this order, and the stroke view takes the new
                // BrushManager.brush.
                BrushManager.brush = ParticleBrush.this;
                PaintManager.create();
                BrushManager.savePrevBrushSettings(BrushManager.type);
                BrushManager.create();
                Symmetry.init();
                strokeView.setBrush(BrushManager.brush);
            }

        });
        // setProgress runs before setMax, so it is clipped to the default maximum of 100;
        // setMax(40) then clips it again, giving a range of 0 to 40.
        particleer.setProgress(particles);
        particleer.setMax(40);
        row6.addView(particleer, param);
        tb.addView(row6, pop++);

        TableRow row7 = new TableRow(brushDialog.getContext());
        TextView pSizeText = new TextView(brushDialog.getContext());
        pSizeText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
        pSizeText.setText(Strings.get(R.string.particle_size));
        row7.addView(pSizeText);
        final TextView pSizeValue = new TextView(brushDialog.getContext());
        pSizeValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
        pSizeValue.setText("0");
        pSizeValue.setGravity(Gravity.RIGHT);
        row7.addView(pSizeValue);
        tb.addView(row7, pop++);

        TableRow row8 = new TableRow(brushDialog.getContext());
        final SeekBar pSizeer = new SeekBar(brushDialog.getContext());
        pSizeer.setBackgroundResource(R.drawable.slider);
        pSizeer.setProgressDrawable(PainterMain.res.getDrawable(R.drawable.indent));
        pSizeer.setThumb(PainterMain.res.getDrawable(R.drawable.knob));
        pSizeer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // slider position 0 means a particle size of 1
                particleSize = progress + 1;
                // The label shows the size, not the raw slider position.
                pSizeValue.setText((progress + 1) + "");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same release sequence as the particle-count slider.
                BrushManager.brush = ParticleBrush.this;
                PaintManager.create();
                BrushManager.savePrevBrushSettings(BrushManager.type);
                BrushManager.create();
                Symmetry.init();
                strokeView.setBrush(BrushManager.brush);
            }
        });
        // Inverse of the listener mapping: size 2 gives position 1, and max 50 makes the largest
        // size 51.
        pSizeer.setProgress((int) particleSize - 1);
        pSizeer.setMax(50);
        row8.addView(pSizeer, param);
        tb.addView(row8, pop++);

        TableRow row9 = new TableRow(brushDialog.getContext());
        TextView jitterText = new TextView(brushDialog.getContext());
        jitterText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
        jitterText.setText(Strings.get(R.string.size_jitter));
        row9.addView(jitterText);
        final TextView jitterValue = new TextView(brushDialog.getContext());
        jitterValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
        jitterValue.setText("0");
        jitterValue.setGravity(Gravity.RIGHT);
        row9.addView(jitterValue);
        tb.addView(row9, pop++);

        TableRow row10 = new TableRow(brushDialog.getContext());
        final SeekBar jitterer = new SeekBar(brushDialog.getContext());
        jitterer.setBackgroundResource(R.drawable.slider);
        jitterer.setProgressDrawable(PainterMain.res.getDrawable(R.drawable.indent));
        jitterer.setThumb(PainterMain.res.getDrawable(R.drawable.knob));
        jitterer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Tenths: position 25 gives jitter 2.5, while the label shows the raw 25.
                jitter = progress / 10f;
                jitterValue.setText((progress) + "");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                BrushManager.brush = ParticleBrush.this;
                PaintManager.create();
                BrushManager.savePrevBrushSettings(BrushManager.type);
                BrushManager.create();
                Symmetry.init();
                strokeView.setBrush(BrushManager.brush);
            }
        });
        // Inverse mapping: the default jitter of 2 gives position 20 out of 100.
        jitterer.setProgress((int) (jitter * 10f));
        jitterer.setMax(100);
        row10.addView(jitterer, param);
        tb.addView(row10, pop++);

        TableRow row11 = new TableRow(brushDialog.getContext());
        TextView metallicityText = new TextView(brushDialog.getContext());
        metallicityText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
        metallicityText.setText(Strings.get(R.string.metallicity));
        row11.addView(metallicityText);
        final TextView metallicityValue = new TextView(brushDialog.getContext());
        metallicityValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
        metallicityValue.setText("0");
        metallicityValue.setGravity(Gravity.RIGHT);
        row11.addView(metallicityValue);
        tb.addView(row11, pop++);

        TableRow row12 = new TableRow(brushDialog.getContext());
        final SeekBar metallicityer = new SeekBar(brushDialog.getContext());
        metallicityer.setBackgroundResource(R.drawable.slider);
        metallicityer.setProgressDrawable(PainterMain.res.getDrawable(R.drawable.indent));
        metallicityer.setThumb(PainterMain.res.getDrawable(R.drawable.knob));
        metallicityer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The position maps straight to metallicity, stored as a float.
                metallicity = progress;
                metallicityValue.setText(progress + "");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                BrushManager.brush = ParticleBrush.this;
                PaintManager.create();
                BrushManager.savePrevBrushSettings(BrushManager.type);
                BrushManager.create();
                Symmetry.init();
                strokeView.setBrush(BrushManager.brush);
            }

        });
        // The float is cut to an int, so a fractional stored metallicity loses its fraction on the
        // slider.
        metallicityer.setProgress((int) metallicity);
        metallicityer.setMax(100);
        row12.addView(metallicityer, param);
        tb.addView(row12, pop++);


    }

    public void save(SharedPreferences pref) {
        super.save(pref);
        SharedPreferences.Editor editor = pref.edit();
        // particles is stored as an int and the other three as floats; load must read each with
        // the matching type, or SharedPreferences throws ClassCastException.
        editor.putInt(PREF_DEFAULT_PARTICLES_ + PREF_KEY + "_PRESET_" + preset, particles);
        editor.putFloat(PREF_DEFAULT_PARTICLES_SIZE_ + PREF_KEY + "_PRESET_" + preset, particleSize);
        editor.putFloat(PREF_DEFAULT_PARTICLES_SIZE_JITTER_ + PREF_KEY + "_PRESET_" + preset, jitter);
        editor.putFloat(PREF_DEFAULT_PARTICLES_METALLICITY_ + PREF_KEY + "_PRESET_" + preset, metallicity);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public void load(SharedPreferences pref) {
        super.load(pref);
        // Each key falls back to its DEFAULT_ value when this brush and preset have nothing saved.
        particles = pref.getInt(PREF_DEFAULT_PARTICLES_ + PREF_KEY + "_PRESET_" + preset, DEFAULT_PARTICLES);
        particleSize = pref.getFloat(PREF_DEFAULT_PARTICLES_SIZE_ + PREF_KEY + "_PRESET_" + preset, DEFAULT_PARTICLES_SIZE);
        jitter = pref.getFloat(PREF_DEFAULT_PARTICLES_SIZE_JITTER_ + PREF_KEY + "_PRESET_" + preset, DEFAULT_PARTICLES_SIZE_JITTER);
        metallicity = pref.getFloat(PREF_DEFAULT_PARTICLES_METALLICITY_ + PREF_KEY + "_PRESET_" + preset, DEFAULT_PARTICLES_METALLICITY);
    }

    public void resetToDefaultSettings(SharedPreferences pref) {
        super.resetToDefaultSettings(pref);
        SharedPreferences.Editor editor = pref.edit();
        // Only the stored values are reset; the fields keep their values until the next load.
        editor.putInt(PREF_DEFAULT_PARTICLES_ + PREF_KEY + "_PRESET_" + preset, DEFAULT_PARTICLES);
        editor.putFloat(PREF_DEFAULT_PARTICLES_SIZE_ + PREF_KEY + "_PRESET_" + preset, DEFAULT_PARTICLES_SIZE);
        editor.putFloat(PREF_DEFAULT_PARTICLES_SIZE_JITTER_ + PREF_KEY + "_PRESET_" + preset, DEFAULT_PARTICLES_SIZE_JITTER);
        editor.putFloat(PREF_DEFAULT_PARTICLES_METALLICITY_ + PREF_KEY + "_PRESET_" + preset, DEFAULT_PARTICLES_METALLICITY);
        editor.commit();
    }
}
