/*
 * Holds the settings of a particle brush built on Standard: particle count, particle size, size
 * jitter and metallicity. The constructor fixes the brush type and a thin, round-capped paint in
 * the tracer's colour. setupDialog inserts a label row and a slider row for each setting at the
 * top of the attributes table. Each slider writes its field as it moves and rebuilds the shared
 * brush through BrushManager when released. save, load and resetToDefaultSettings keep the four
 * values in SharedPreferences under one key per preset, each running after the matching base call.
 */
package com.drabelio.sketch.brushes.master;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalvetec.painterfull.Main;
import com.dalvetec.painterfull.R;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.CustomStrokeView;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.Rotation;
import com.drabelio.sketch.Strings;
import com.drabelio.sketch.brushes.Symmetry;

import custom.utils.UsefulMethods;

public class ParticleBrush extends Standard {

	protected Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Particle settings as the dialog sets them: particles 0 to 40, particleSize 1 to 51, jitter 0
	 * to 10 in steps of 0.1, and metallicity 0 to 100, which is used as the bound of the colour
	 * offset in getMetallicColor.
	 */
	protected int particles;
	protected float particleSize;
	protected float jitter;
	protected float metallicity;

	/**
	 * Key prefixes; the full key is prefix + PREF_KEY + "_PRESET_" + preset, so each preset of
	 * each brush keeps its own value.
	 */
	public static final String PREF_DEFAULT_PARTICLES_ = "PREF_DEFAULT_PARTICLES_";
	public static final String PREF_DEFAULT_PARTICLES_SIZE_ = "PREF_DEFAULT_PARTICLES_SIZE_";
	public static final String PREF_DEFAULT_PARTICLES_SIZE_JITTER_ = "PREF_DEFAULT_PARTICLES_SIZE_JITTER_";
	public static final String PREF_DEFAULT_PARTICLES_METALLICITY_ = "PREF_DEFAULT_PARTICLES_METALLICITY_";

	/**
	 * Fallbacks that load uses when a key is missing and that resetToDefaultSettings writes back;
	 * they are instance fields, not constants.
	 */
	public int DEFAULT_PARTICLES = 2;
	public float DEFAULT_PARTICLES_SIZE = 2;
	public float DEFAULT_PARTICLES_SIZE_JITTER = 2;
	public float DEFAULT_PARTICLES_METALLICITY = 0;

	/**
	 * Leaves the particle fields at Java defaults until load fills them; copy relies on this
	 * followed by load.
	 */
	public ParticleBrush(){

	}

	public ParticleBrush(PaintTracer paint, Rotation rotation,
			float baseSpread, boolean taper, boolean fadeTaper, int particles, float particleSize, float jitter, float metallicity) {
		super(paint, rotation, baseSpread, taper, fadeTaper);
		type = BrushManager.SPRAYER;
		this.metallicity = metallicity;
		this.particles = particles;
		this.particleSize = particleSize;
		this.jitter = jitter;
		// The paint gets a 1-unit stroke, round caps and the tracer's colour, which is read once
		// here.
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setStrokeWidth(1);
		brushPaint.setColor(paint.getColor());
		brushPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * Reports a fixed 100 by 100 size, whatever the particle settings are.
	 */
	@Override
	public float getHeight(){
		return 100f;
	}

	@Override
	public float getWidth(){
		return 100f;
	}

	@Override
	public Brush copy(){
		Brush brush = new ParticleBrush();
		brush.load(Main.prefs);
		return brush;
	}

	public int getMetallicColor(int color) {
		// One offset, taken from UsefulMethods.rand with bounds -metallicity and metallicity and
		// truncated to int, is added to all three channels. For example, (200, 100, 50) with an
		// offset of 70 becomes (270, 170, 120), and the clamp below cuts red to 255.
		int sc = (int)UsefulMethods.rand(-metallicity, metallicity);

		int nr = Color.red(color) + sc;
		int ng = Color.green(color) + sc;
		int nb = Color.blue(color) + sc;

		// Clamps each channel to 0..255 so Color.argb gets valid components even when the offset
		// pushes past either end.
		if(nr < 0) nr = 0;
		if(nr > 255) nr = 255;
		if(ng < 0) ng = 0;
		if(ng > 255) ng = 255;
		if(nb < 0) nb = 0;
		if(nb > 255) nb = 255;

		// Alpha is passed through unchanged; only the colour channels move.
		return Color.argb(Color.alpha(color), nr, ng, nb);
	}

	@Override
	public void setupDialog(final View brushDialog, final CustomStrokeView strokeView) {
		super.setupDialog(brushDialog, strokeView);
		PreferenceManager.getDefaultSharedPreferences(brushDialog.getContext());
		// tb.addView(child, index) inserts at that index, so the eight rows added here land in
		// order above any rows already in the table.
		int row = 0;

		TableRow.LayoutParams seekBarParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		// A span of 2 lets each slider stretch under both the label cell and the value cell of the
		// row above it.
		seekBarParams.span = 2;

		TableLayout tb = (TableLayout) brushDialog.findViewById(R.id.brush_attributes_table);
		TableRow row5 = new TableRow(brushDialog.getContext());
		TextView partText = new TextView(brushDialog.getContext());
		partText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6f);
		partText.setText(Strings.get(R.string.particles));
		row5.addView(partText);

		final TextView particleValue = new TextView(brushDialog.getContext());
		particleValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6f);
		particleValue.setText("0");
		particleValue.setGravity(Gravity.RIGHT);
		row5.addView(particleValue);

		tb.addView(row5, row++);

		TableRow row6 = new TableRow(brushDialog.getContext());
		final SeekBar particleer = new SeekBar(brushDialog.getContext());
		particleer.setBackgroundResource(R.drawable.slider);
		particleer.setProgressDrawable(Main.res.getDrawable(R.drawable.indent));
		particleer.setThumb(Main.res.getDrawable(R.drawable.knob));
		particleer.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// Runs only on release: it makes this brush current, recreates the paint, saves the
			// previous settings for the current type, rebuilds the brush and symmetry, and hands
			// the result to the preview. Dragging only updates the field and the label.
			public void onStopTrackingTouch(SeekBar seekBar) {
				BrushManager.brush = ParticleBrush.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				strokeView.setBrush(BrushManager.brush);
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar,
					int progress, boolean fromUser) {
				particles = progress;
				particleValue.setText("" + progress);
			}
		});
		// The listener is attached before this call, so a non-zero value also refreshes the value
		// label through onProgressChanged.
		particleer.setProgress(particles);
		particleer.setMax(40);
		row6.addView(particleer, seekBarParams);
		tb.addView(row6, row++);

		TableRow row7 = new TableRow(brushDialog.getContext());
		TextView pSizeText = new TextView(brushDialog.getContext());
		pSizeText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6f);
		pSizeText.setText(Strings.get(R.string.particle_size));
		row7.addView(pSizeText);

		final TextView pSizeValue = new TextView(brushDialog.getContext());
		pSizeValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6f);
		pSizeValue.setText("0");
		pSizeValue.setGravity(Gravity.RIGHT);
		row7.addView(pSizeValue);

		tb.addView(row7, row++);

		TableRow row8 = new TableRow(brushDialog.getContext());
		final SeekBar pSizeer = new SeekBar(brushDialog.getContext());
		pSizeer.setBackgroundResource(R.drawable.slider);
		pSizeer.setProgressDrawable(Main.res.getDrawable(R.drawable.indent));
		pSizeer.setThumb(Main.res.getDrawable(R.drawable.knob));
		pSizeer.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				BrushManager.brush = ParticleBrush.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				strokeView.setBrush(BrushManager.brush);
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar,
					int progress, boolean fromUser) {
				particleSize = progress + 1;
				// The label shows the stored size, one more than the bar position.
				pSizeValue.setText("" + (progress + 1));
			}
		});
		// Matching particleSize = progress + 1 in the listener, this sets progress from
		// particleSize - 1, so reopening the dialog with size 5 puts the bar at 4 and shows 4 + 1 = 5.
		pSizeer.setProgress((int)particleSize - 1);
		pSizeer.setMax(50);
		row8.addView(pSizeer, seekBarParams);
		tb.addView(row8, row++);

		TableRow row9 = new TableRow(brushDialog.getContext());
		TextView jitterText = new TextView(brushDialog.getContext());
		jitterText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6f);
		jitterText.setText(Strings.get(R.string.size_jitter));
		row9.addView(jitterText);

		final TextView jitterValue = new TextView(brushDialog.getContext());
		jitterValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6f);
		jitterValue.setText("0");
		jitterValue.setGravity(Gravity.RIGHT);
		row9.addView(jitterValue);

		tb.addView(row9, row++);

		TableRow row10 = new TableRow(brushDialog.getContext());
		final SeekBar jitterer = new SeekBar(brushDialog.getContext());
		jitterer.setBackgroundResource(R.drawable.slider);
		jitterer.setProgressDrawable(Main.res.getDrawable(R.drawable.indent));
		jitterer.setThumb(Main.res.getDrawable(R.drawable.knob));
		jitterer.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				BrushManager.brush = ParticleBrush.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				strokeView.setBrush(BrushManager.brush);
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar,
					int progress, boolean fromUser) {
				// the slider works in tenths of the jitter value
				jitter = progress / 10f;
				// The label shows the raw slider value, so 25 means a jitter of 2.5.
				jitterValue.setText("" + progress);
			}
		});
		// This is the inverse of the tenths mapping: a jitter of 2.5 gives a progress of 25, and
		// the cast drops any finer fraction.
		jitterer.setProgress((int)(jitter * 10f));
		jitterer.setMax(100);
		row10.addView(jitterer, seekBarParams);
		tb.addView(row10, row++);

		TableRow row11 = new TableRow(brushDialog.getContext());
		TextView metallicityText = new TextView(brushDialog.getContext());
		metallicityText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6f);
		metallicityText.setText(Strings.get(R.string.metallicity));
		row11.addView(metallicityText);

		final TextView metallicityValue = new TextView(brushDialog.getContext());
		metallicityValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6f);
		metallicityValue.setText("0");
		metallicityValue.setGravity(Gravity.RIGHT);
		row11.addView(metallicityValue);

		tb.addView(row11, row++);

		TableRow row12 = new TableRow(brushDialog.getContext());
		final SeekBar metallicityer = new SeekBar(brushDialog.getContext());
		metallicityer.setBackgroundResource(R.drawable.slider);
		metallicityer.setProgressDrawable(Main.res.getDrawable(R.drawable.indent));
		metallicityer.setThumb(Main.res.getDrawable(R.drawable.knob));
		metallicityer.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				BrushManager.brush = ParticleBrush.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				strokeView.setBrush(BrushManager.brush);
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar,
					int progress, boolean fromUser) {
				// Metallicity moves in whole steps from 0 to 100, and each step is one unit of the
				// largest channel offset.
				metallicity = progress;
				metallicityValue.setText("" + progress);
			}
		});
		metallicityer.setProgress((int)metallicity);
		metallicityer.setMax(100);
		row12.addView(metallicityer, seekBarParams);
		tb.addView(row12, row++);

	}

	@Override
    public void save(SharedPreferences prefs){
        // The base settings are stored first; this brush's four values then go into a separate
        // editor and are written with commit, which is synchronous.
        super.save(prefs);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(PREF_DEFAULT_PARTICLES_ + PREF_KEY + "_PRESET_" + preset, particles);
		edit.putFloat(PREF_DEFAULT_PARTICLES_SIZE_ + PREF_KEY + "_PRESET_" + preset, particleSize);
		edit.putFloat(PREF_DEFAULT_PARTICLES_SIZE_JITTER_ + PREF_KEY + "_PRESET_" + preset, jitter);
		edit.putFloat(PREF_DEFAULT_PARTICLES_METALLICITY_ + PREF_KEY + "_PRESET_" + preset, metallicity);
		edit.commit();
	}

    @Override
    public void load(SharedPreferences prefs){
        super.load(prefs);
		// Each read falls back to the DEFAULT_ field when this preset has no stored key yet.
		particles = prefs.getInt(PREF_DEFAULT_PARTICLES_ + PREF_KEY + "_PRESET_" + preset, DEFAULT_PARTICLES);
		particleSize = prefs.getFloat(PREF_DEFAULT_PARTICLES_SIZE_ + PREF_KEY + "_PRESET_" + preset, DEFAULT_PARTICLES_SIZE);
		jitter = prefs.getFloat(PREF_DEFAULT_PARTICLES_SIZE_JITTER_ + PREF_KEY + "_PRESET_" + preset, DEFAULT_PARTICLES_SIZE_JITTER);
		metallicity = prefs.getFloat(PREF_DEFAULT_PARTICLES_METALLICITY_ + PREF_KEY + "_PRESET_" + preset, DEFAULT_PARTICLES_METALLICITY);
	}

    @Override
    public void resetToDefaultSettings(SharedPreferences prefs) {
        // Only the stored values are reset; the in-memory fields keep their values until the next
        // load reads the defaults back.
        super.resetToDefaultSettings(prefs);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(PREF_DEFAULT_PARTICLES_ + PREF_KEY + "_PRESET_" + preset, DEFAULT_PARTICLES);
		edit.putFloat(PREF_DEFAULT_PARTICLES_SIZE_ + PREF_KEY + "_PRESET_" + preset, DEFAULT_PARTICLES_SIZE);
		edit.putFloat(PREF_DEFAULT_PARTICLES_SIZE_JITTER_ + PREF_KEY + "_PRESET_" + preset, DEFAULT_PARTICLES_SIZE_JITTER);
		edit.putFloat(PREF_DEFAULT_PARTICLES_METALLICITY_ + PREF_KEY + "_PRESET_" + preset, DEFAULT_PARTICLES_METALLICITY);
		edit.commit();
    }
}
