/*
 * Fur is a particle brush that draws short hair strokes scattered inside a disc around the head,
 * each pointing back against the stroke direction. A sweep value fans the hairs out from that
 * backward direction. Sweep is set from a slider that this class adds to the brush dialog. It is
 * persisted next to the parent's settings under the "FUR" preference key.
 */
package com.dalvetec.painter.brushes.particles;

import android.content.SharedPreferences;
import android.graphics.Canvas;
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
import com.dalvetec.painter.brushes.master.ParticleBrush;
import com.dalvetec.painterfull.PainterMain;
import com.dalvetec.painterfull.R;

public class Fur extends ParticleBrush {

	//Default pref keys
	public static final String PREF_DEFAULT_FUR_SWEEP = "PREF_DEFAULT_FUR_SWEEP";
	/**
	 * A quarter turn each way in sweep units, which is plus or minus 45 degrees around the
	 * backward direction.
	 */
	public static final float DEFAULT_FUR_SWEEP = 0.25f;

	/**
	 * Fraction of pi, from 0 to 1 when set by the slider, by which hair angles may stray from
	 * straight back.
	 */
	private float sweep;
	
	public Fur() {
		type = 173;
	}
	
	public Brush copy() {
		Brush brush = new Fur();
		brush.load(PainterMain.prefs);
		return brush;
	}

	public void drawHead(Canvas canvas, float x, float y, float size, float angle, int color, boolean first) {
		float rads = (float) Math.toRadians(angle);

		brushPaint.setColor(color);

		canvas.save();
		canvas.translate(x, y);
		canvas.rotate(rads);
		
		// Captured after setColor, so it equals color; metallic variants are derived from it and
		// it is restored after the loop so the variants do not carry over to the next call.
		int originalColor = brushPaint.getColor();

		for(int i = 0; i < particles; i++) {
			// Random angle and random radius up to half the brush size place the hair root
			// anywhere in the head disc, packed more densely toward the centre.
			float direction = (float) (Math.random() * 2 * Math.PI);
			float psize = this.size / 100 * UsefulMethods.rand(particleSize - jitter, particleSize + jitter);
			float offset =  (float) (this.size / 2 * Math.random());
			float px = (float) (offset * Math.cos(direction));
			float py = (float) (offset * Math.sin(direction));
			if(metallicity > 0.0f) brushPaint.setColor(getMetallicColor(originalColor));
			
			//Each hair points backwards, fanned out by the sweep amount
			float particleAngle = (float) (rads + Math.PI);
			// With sweep 0.25 the hair angle is drawn between particleAngle minus pi/4 and
			// particleAngle plus pi/4.
			float ldx = UsefulMethods.rand((float) (particleAngle - sweep * Math.PI), (float) (particleAngle + sweep * Math.PI));
			// The hair length is psize, so jitter varies both the count-independent length and
			// thickness feel of each hair.
			float lx = (float) (px + psize * Math.cos(ldx));
			float ly = (float) (py + psize * Math.sin(ldx));
			
			canvas.drawLine(px, py, lx, ly, brushPaint);
		}

		brushPaint.setColor(originalColor);
		
		canvas.restore();

		updateStrokeRect(x - 100*size, y - 100*size, x + 100*size, y + 100*size);
		
	}

	/**
	 * Appends two rows below whatever the parent puts into the attributes table: a label row
	 * showing the current fan value and a full-width slider row.
	 */
	public void setupDialog(final View brushDialog, final CustomStrokeView strokeView) {
		super.setupDialog(brushDialog, strokeView);
		
		int row = 0;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(brushDialog.getContext());
		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		// Makes the slider span both columns of the label row above it.
		params.span = 2;

		TableLayout tb = (TableLayout) brushDialog.findViewById(R.id.brush_attributes_table);
		
		TableRow tr = new TableRow(brushDialog.getContext());

		TextView txt1 = new TextView(brushDialog.getContext());
		txt1.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		txt1.setText(Strings.get(R.string.fan));
		tr.addView(txt1);

		final TextView txt3 = new TextView(brushDialog.getContext());
		txt3.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		txt3.setText("0");
		txt3.setGravity(Gravity.RIGHT);
		
		tr.addView(txt3);

		tb.addView(tr, row++);

		TableRow tr3 = new TableRow(brushDialog.getContext());
		final SeekBar skb = new SeekBar(brushDialog.getContext());
		skb.setBackgroundResource(R.drawable.slider);
		skb.setProgressDrawable(PainterMain.res.getDrawable(R.drawable.indent));
		skb.setThumb(PainterMain.res.getDrawable(R.drawable.knob));
		skb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Slider progress 0 to 100 maps linearly to sweep 0.0 to 1.0; the change stays in
				// memory until save is called.
				sweep = progress / 100.0f;
				
				txt3.setText(progress + "");
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {

				// After the drag ends, this brush is registered as the current brush and the
				// paint, brush and symmetry state are rebuilt before the stroke preview gets it.
				BrushManager.brush = Fur.this;
				
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				strokeView.setBrush(BrushManager.brush);

			}
		});
		// Shows the loaded sweep as a percentage, for example 0.25 becomes progress 25.
		skb.setProgress((int) (sweep * 100));
		skb.setMax(100);
		tr3.addView(skb, params);
		tb.addView(tr3, row++);
		
	}


	/**
	 * The sweep key has no preset suffix, so all Fur presets share one stored sweep value.
	 */
	public void save(SharedPreferences prefs) {
		PREF_KEY = "FUR";
		super.save(prefs);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat(PREF_DEFAULT_FUR_SWEEP, sweep);
		editor.commit();
	}

	public void load(SharedPreferences prefs) {
		PREF_KEY = "FUR";
		DEFAULT_SPREAD = 1;
		DEFAULT_HEAD_ROLL = 1;
		DEFAULT_PRESSURE_EFFECTS = 1;
		DEFAULT_PARTICLES = 30;
		DEFAULT_PARTICLES_SIZE = 40;
		DEFAULT_PARTICLES_SIZE_JITTER = 8;
		DEFAULT_PARTICLES_METALLICITY = 40;
		super.load(prefs);
		// Read after super.load, falling back to 0.25 when nothing is stored.
		sweep = prefs.getFloat(PREF_DEFAULT_FUR_SWEEP, DEFAULT_FUR_SWEEP);
	}

	/**
	 * Stores the default sweep after the parent resets its own settings.
	 */
	public void resetToDefaultSettings(SharedPreferences prefs) {
		super.resetToDefaultSettings(prefs);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat(PREF_DEFAULT_FUR_SWEEP, DEFAULT_FUR_SWEEP);
		editor.commit();
	}
}
