/*
 * Sprayer is a particle brush that scatters either filled dots or short random-angle lines inside
 * a disc around the head. A spinner added to the brush dialog picks the particle type. The choice
 * is stored per preset under a key built from the type key, "_PRESET_" and the preset. Other
 * settings go through the parent under the "PARTICLE_SPRAYER" key.
 */
package com.dalvetec.painter.brushes.particles;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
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

public class Sprayer extends ParticleBrush {

	/**
	 * Values match the spinner positions, since its adapter lists dots first and lines second.
	 */
	public static final int DOTS = 0;
	public static final int LINES = 1;
	
	//Default pref keys
	public static final String PREF_DEFAULT_SPRAYER_PARTICLE_TYPE = "PREF_DEFAULT_SPRAYER_PARTICLE_TYPE2";
	public static final int DEFAULT_PARTICLE_TYPE = DOTS;
	
	/**
	 * Holds DOTS until load or the spinner changes it.
	 */
	private int particleType = DEFAULT_PARTICLE_TYPE;

	Path head;

	public Sprayer() {
		type = 173;
		head = new Path();
		// Runs with the field's initial value, which is DOTS, so the paint is set to fill here.
		if(particleType == DOTS) {
			brushPaint.setStyle(Paint.Style.FILL);
		} else if(particleType == LINES) {
			brushPaint.setStyle(Paint.Style.STROKE);
			brushPaint.setStrokeWidth(1);
		}
		brushPaint.setColor(paint.getColor());
		head.addCircle(0, 0, 50, Path.Direction.CW);
	}

	public void drawHead(Canvas canvas, float x, float y, float size, float angle, int color, boolean first) {
		float rads = (float) Math.toRadians(angle);
		
		brushPaint.setColor(color);
		
		canvas.save();
		canvas.translate(x, y );
		canvas.rotate(rads);
		
		// Each particle gets a random angle and a random radius up to half the brush size, for
		// example up to 25 units at size 50.
		for(int i = 0; i < particles; i++) {
			float direction = (float) (Math.random() * 2 * Math.PI);
			float r = this.size / 100 * UsefulMethods.rand(particleSize - jitter, particleSize + jitter);
			float m =  (float) (this.size / 2 * Math.random());
			float cx = (float) (m * Math.cos(direction));
			float cy = (float) (m * Math.sin(direction));
			// Dots use r as the circle radius; any particleType other than DOTS or LINES draws
			// nothing for the particle.
			if(particleType == DOTS) {
				canvas.drawCircle(cx, cy, r, brushPaint);
			} else if(particleType == LINES) {
				// A second random angle, independent of the placement angle, sets which way the
				// line points from its start.
				direction = (float) (Math.random() * 2 * Math.PI);
				float lx = (float) (cx + r * Math.cos(direction));
				float ly = (float) (cy + r * Math.sin(direction));
				// Metallic colour variation is applied only in the lines branch.
				if(metallicity > 0.0f) brushPaint.setColor(getMetallicColor(color));
				
				canvas.drawLine(cx, cy, lx, ly, brushPaint);
			}
		}
		
		canvas.restore();
		
		updateStrokeRect(x - 100*size, y - 100*size, x + 100*size, y + 100*size);
		
	}
	
	public Brush copy() {
		Brush brush = new Sprayer();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	/**
	 * Adds one row under the parent's attributes with a label and a spinner for the particle type.
	 */
	public void setupDialog(final View brushDialog, final CustomStrokeView strokeView) {
		super.setupDialog(brushDialog, strokeView);
		
		int row = 0;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(brushDialog.getContext());
		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		params.span = 2;

		TableLayout tb = (TableLayout) brushDialog.findViewById(R.id.brush_attributes_table);

		TableRow bt = new TableRow(brushDialog.getContext());

		TextView txt1 = new TextView(brushDialog.getContext());
		txt1.setText(Strings.get(R.string.particle_type));
		txt1.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		bt.addView(txt1);
		
		final Spinner sn = new Spinner(brushDialog.getContext());
		final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(brushDialog.getContext(), android.R.layout.simple_spinner_item, 
				new String[] { Strings.get(R.string.dots), Strings.get(R.string.lines) });
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sn.setAdapter(adapter);
		sn.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner position becomes the type directly, so the adapter order must stay
				// dots then lines.
				particleType = position;
				strokeView.setBrush(Sprayer.this);
				SharedPreferences.Editor editor = prefs.edit();
				// Saved at once, not on save; with preset 2 the key ends in "_PRESET_2", so each
				// preset keeps its own type.
				editor.putInt(PREF_DEFAULT_SPRAYER_PARTICLE_TYPE + "_PRESET_" + preset, particleType);
				editor.commit();
				// Registers this brush as current and rebuilds paint, brush and symmetry state
				// after the type changes.
				BrushManager.brush = Sprayer.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}});
		// Puts the spinner on the stored type when the dialog opens.
		sn.setSelection(particleType);
		bt.addView(sn);
		
		tb.addView(bt, row++);
		
	}
	
	public void save(SharedPreferences prefs) {
		PREF_KEY = "PARTICLE_SPRAYER";
		super.save(prefs);
		SharedPreferences.Editor editor = prefs.edit();
		// Written after the parent's settings, under the same preset-suffixed key the spinner
		// uses.
		editor.putInt(PREF_DEFAULT_SPRAYER_PARTICLE_TYPE + "_PRESET_" + preset, particleType);
		editor.commit();
	}

	public void load(SharedPreferences prefs) {
		PREF_KEY = "PARTICLE_SPRAYER";
		DEFAULT_SPREAD = 1f;
		DEFAULT_HEAD_ROLL = 1;
		DEFAULT_PRESSURE_EFFECTS = 1;
		DEFAULT_PARTICLES = 4;
		DEFAULT_PARTICLES_SIZE = 3f;
		DEFAULT_PARTICLES_SIZE_JITTER = 2f;
		DEFAULT_PARTICLES_METALLICITY = 10f;
		super.load(prefs);
		// Read after super.load, so the preset used in the key is whatever the parent left in that
		// field; DOTS is the fallback.
		particleType = prefs.getInt(PREF_DEFAULT_SPRAYER_PARTICLE_TYPE + "_PRESET_" + preset, DEFAULT_PARTICLE_TYPE);
	}

	/**
	 * Resets only the current preset's type key to DOTS, after the parent resets its own settings.
	 */
	public void resetToDefaultSettings(SharedPreferences prefs) {
		super.resetToDefaultSettings(prefs);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREF_DEFAULT_SPRAYER_PARTICLE_TYPE + "_PRESET_" + preset, DEFAULT_PARTICLE_TYPE);
		editor.commit();
	}
}
