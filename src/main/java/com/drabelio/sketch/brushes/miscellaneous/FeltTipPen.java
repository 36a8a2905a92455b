/*
 * Configures a standard brush whose head image is built from a fall-off value between 0 and 1.
 * load sets felt-pen defaults and the preference key before the parent load, then reads the
 * fall-off and, at index 0, regenerates the head image. The settings dialog adds a 0–100 slider
 * that updates the fall-off and image live and, when released, rebuilds the active brush. save and
 * reset store the fall-off under a key made from the preset alone.
 */
package com.drabelio.sketch.brushes.miscellaneous;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalvetec.painterfull.Main;
import com.dalvetec.painterfull.R;
import com.drabelio.custom.anim.interpolators.AccelInterpolator;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.CustomStrokeView;
import com.drabelio.sketch.ImageManager;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.Rotation;
import com.drabelio.sketch.Strings;
import com.drabelio.sketch.brushes.Symmetry;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.Standard;

public class FeltTipPen extends Standard {

	/*****************
	 * Falloff
	 *****************/
	private float fallOff;
	/**
	 * Used when no stored fall-off exists for the preset.
	 */
	public static final float DEFAULT_FALL_OFF = .85f;
	public static final String PREF_DEFAULT_FALL_OFF = "PREF_DEFAULT_FALL_OFF";

	public FeltTipPen(final PaintTracer paint, final Rotation rotation, final float baseSpread, final boolean taper,
			final boolean fadeTaper, final float fallOff) {
		super(paint, rotation, baseSpread, taper, fadeTaper);
		// Reports the standard brush type even though this is a felt-tip pen.
		type = BrushManager.STANDARD;
		this.fallOff = fallOff;
	}

	/**
	 * Used by copy, which fills every field through load.
	 */
	public FeltTipPen() {
	}

	@Override
	public Brush copy() {
		// The copy takes its settings from the stored preferences, so unsaved dialog changes are
		// not carried over.
		final Brush brush = new FeltTipPen();
		brush.load(Main.prefs);
		return brush;
	}

	@Override
	public void setupDialog(final View v, final CustomStrokeView strokeView) {
		super.setupDialog(v, strokeView);
		int row = 0;

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(v.getContext());

		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		params.span = 2;

		TableRow tr = new TableRow(v.getContext());

		// Falloff title
		{
			TableLayout tl = (TableLayout) v.findViewById(R.id.brush_attributes_table);
			tr = new TableRow(v.getContext());

			final TextView attTV = new TextView(v.getContext());
			attTV.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
			attTV.setText(Strings.get(R.string.fall_off));

			tr.addView(attTV);

			final TextView value = new TextView(v.getContext());
			value.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
			// Placeholder text; the label is refreshed once setProgress below fires
			// onProgressChanged.
			value.setText(0 + "");
			value.setGravity(Gravity.RIGHT);

			tr.addView(value);
			tl.addView(tr, row++);

			// Slider
			tr = new TableRow(v.getContext());
			final SeekBar slide = new SeekBar(v.getContext());
			slide.setBackgroundResource(R.drawable.slider);
			slide.setProgressDrawable(Main.res.getDrawable(R.drawable.indent));
			slide.setThumb(Main.res.getDrawable(R.drawable.knob));
			slide.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(final SeekBar seekBar) {
					// Rebuilds the brush only when the finger lifts, so dragging does not recreate
					// it on every step.
					BrushManager.brush = FeltTipPen.this;
					PaintManager.create();
					BrushManager.savePrevBrushSettings(BrushManager.type);
					BrushManager.create();
					Symmetry.init();
					strokeView.setBrush(BrushManager.brush);
				}

				@Override
				public void onStartTrackingTouch(final SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
					// Maps slider position to fall-off: 85 becomes 0.85.
					fallOff = progress / 100f;
					value.setText(progress + "");
					// Regenerates the head image on each change so the preview follows the slider.
					ImageManager.createDefault(fallOff, new AccelInterpolator(1));
				}
			});

			slide.setMax(100);
			// Set after the listener is attached, so the label and head image match the stored
			// fall-off as soon as the dialog opens.
			slide.setProgress((int) (fallOff * 100));
			tr.addView(slide, params);

			tl.addView(tr, row++);
		}
	}

	@Override
	public void save(final SharedPreferences prefs) {
		// PREF_KEY must be set before the parent save so its keys use the felt-pen name.
		PREF_KEY = "FELT_TIP_PEN";
		super.save(prefs);

		final SharedPreferences.Editor edit = prefs.edit();
		// The fall-off key holds no PREF_KEY part, only the preset number.
		edit.putFloat(PREF_DEFAULT_FALL_OFF + "_PRESET_" + preset, fallOff);
		edit.commit();
	}

	@Override
	public void load(final SharedPreferences prefs) {
		PREF_KEY = "FELT_TIP_PEN";
		// These defaults are assigned before the parent load, which reads them as fallbacks.
		DEFAULT_SPREAD = .4f;
		DEFAULT_HEAD_ROLL = 1;
		DEFAULT_PRESSURE_EFFECTS = 2;
		super.load(prefs);

		fallOff = prefs.getFloat(PREF_DEFAULT_FALL_OFF + "_PRESET_" + preset, DEFAULT_FALL_OFF);
		// Only the brush at index 0 rebuilds the shared head image on load.
		if (index == 0)
			ImageManager.createDefault(fallOff, new AccelInterpolator(5));
	}

	@Override
	public void resetToDefaultSettings(final SharedPreferences prefs) {
		super.resetToDefaultSettings(prefs);

		final SharedPreferences.Editor edit = prefs.edit();
		// Writes the default fall-off back so the next load picks it up.
		edit.putFloat(PREF_DEFAULT_FALL_OFF + "_PRESET_" + preset, DEFAULT_FALL_OFF);
		edit.commit();
	};

}
