/*
 * Sprays random dots or short lines in random directions inside a disc around each touch point,
 * and adds a particle-type choice to the brush dialog. The particleType field sets both the paint
 * style and the shape drawHead draws. It is stored per preset under
 * PREF_DEFAULT_SPRAYER_PARTICLE_TYPE + "_PRESET_" + preset, next to the common settings saved
 * under "PARTICLE_SPRAYER". Changing the type in the dialog saves it at once and recreates the
 * brush and paint managers, so the change takes effect right away.
 */
package com.drabelio.sketch.brushes.particles;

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

import com.dalvetec.painterfull.Main;
import com.dalvetec.painterfull.R;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.CustomStrokeView;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.Rotation;
import com.drabelio.sketch.Strings;
import com.drabelio.sketch.brushes.Symmetry;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.ParticleBrush;

import custom.utils.UsefulMethods;

public class Sprayer extends ParticleBrush {

	public static final String PREF_DEFAULT_SPRAYER_PARTICLE_TYPE = "PREF_DEFAULT_SPRAYER_PARTICLE_TYPE";
	public static final int DEFAULT_PARTICLE_TYPE = 0;
	/**
	 * These values match the spinner order in setupDialog, where position 0 is dots and position 1
	 * is lines.
	 */
	public static final int DOTS = 0;
	public static final int LINES = 1;
	Path head;
    private int particleType = DEFAULT_PARTICLE_TYPE;

	public Sprayer() {

	}

	public Sprayer(PaintTracer paintTracer, Rotation rotationGPU, float spread, boolean pressureSize, boolean fadeOut,
                   int particleType, int particles, float particleSize, float particleSizeJitter, float metallicity) {
		super(paintTracer, rotationGPU, spread, pressureSize, fadeOut, particles, particleSize, particleSizeJitter, metallicity);
        type = BrushManager.SPRAYER;
        this.particleType = particleType;
		this.particles = particles;
		this.particleSize = particleSize;
		this.jitter = particleSizeJitter;
		head = new Path();
		// Dots are filled circles and lines use a 1-pixel stroke; any other type value leaves the
		// paint style as it was.
		if (particleType == DOTS) brushPaint.setStyle(Paint.Style.FILL);
		else if (particleType == LINES) {
		    brushPaint.setStyle(Paint.Style.STROKE);
		    brushPaint.setStrokeWidth(1);
        }
		brushPaint.setColor(paintTracer.getColor());
		head.addCircle(0, 0, 50, Path.Direction.CW);
	}

	@Override
	public void drawHead(Canvas canvas, float x, float y, float radius, float angle, int color, boolean isTouch) {
        angle = (float)Math.toRadians(angle);

        brushPaint.setColor(color);

        canvas.save();
        canvas.translate(x, y);
        canvas.rotate(angle);

        for (int i = 0; i < particles; i++) {
            // Each particle sits at a random direction and at a distance spread evenly up to
            // size/2, which gathers particles toward the middle.
            float angle2 = (float) ((float) Math.random() * 2 * Math.PI);
            // With size 40, particleSize 3 and jitter 2 the bounds are 1 and 5; a pick of 3 gives
            // a dot radius or line length of 1.2.
            float size = (float) ((this.size / 100f) * UsefulMethods.rand(particleSize - jitter, particleSize + jitter));
            float distance = (float) (this.size / 2f * Math.random());
            float cx = (float) (distance * Math.cos(angle2));
            float cy = (float) (distance * Math.sin(angle2));
            if (particleType == DOTS) {
                canvas.drawCircle(cx, cy, size, brushPaint);
            }
            else if (particleType == LINES) {
                // A line points its own random way, apart from the direction used to place it.
                // Only lines get a metallic colour per particle; dots keep the base colour set
                // above.
                float angle3 = (float) (Math.random() * 2 * Math.PI);
                float cx2 = (float) (cx + size * Math.cos(angle3));
                float cy2 = (float) (cy + size * Math.sin(angle3));
                if (metallicity > 0) {
                    brushPaint.setColor(getMetallicColor(color));
                }
                canvas.drawLine(cx, cy, cx2, cy2, brushPaint);
            }

        }

        canvas.restore();
        strokePath.addCircle(x, y, 100 * radius, Path.Direction.CW);
	}
	
	@Override
	public Brush copy()
	{
		Brush copy = new Sprayer();
        copy.load(Main.prefs);
		return copy;
	}
	
	@Override
	public void setupDialog(View view, final CustomStrokeView strokeView)
	{
		super.setupDialog(view, strokeView);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());
		
		TableRow.LayoutParams rowParams2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		rowParams2.span = 2;
		TableLayout tb = (TableLayout)view.findViewById(R.id.brush_attributes_table);
		// Since rowIndex starts at 0, the particle-type row goes above any rows already in the
		// table.
		int rowIndex = 0;
		
		TableRow row1 = new TableRow(view.getContext());
		TextView particleText = new TextView(view.getContext());
		particleText.setText(Strings.get(R.string.particle_type));
		particleText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		row1.addView(particleText);
		Spinner particleTypes = new Spinner(view.getContext());
		ArrayAdapter<CharSequence> particleAdapter = new ArrayAdapter<>(view.getContext(),
				android.R.layout.simple_spinner_item, new String[]{Strings.get(R.string.dots), Strings.get(R.string.lines)});
		particleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		particleTypes.setAdapter(particleAdapter);
		particleTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// The spinner position is taken as the type directly, so the adapter must keep the
				// order dots, then lines.
				particleType = pos;
				strokeView.setBrush(Sprayer.this);	
				
				SharedPreferences.Editor edit = prefs.edit();
			    // The key includes the preset, for example
			    // PREF_DEFAULT_SPRAYER_PARTICLE_TYPE_PRESET_2 for preset 2, so each preset keeps
			    // its own type.
			    edit.putInt(PREF_DEFAULT_SPRAYER_PARTICLE_TYPE + "_PRESET_" + preset, particleType);
			    edit.commit();
			    
			    // BrushManager.brush is set to this sprayer before the manager, paint and symmetry
			    // calls that follow.
			    BrushManager.brush = Sprayer.this;
			    PaintManager.create();
			    BrushManager.savePrevBrushSettings(BrushManager.type);
			    BrushManager.create();
			    Symmetry.init();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
	    	
	    });
		// Selects the stored type, so the spinner opens showing the current setting.
		particleTypes.setSelection(particleType);
		row1.addView(particleTypes);
		tb.addView(row1, rowIndex++);
	}

    @Override
    public void save(SharedPreferences prefs) {
        PREF_KEY = "PARTICLE_SPRAYER";
        super.save(prefs);
        SharedPreferences.Editor edit = prefs.edit();
        // The type is written after super.save under its own per-preset key, apart from the common
        // settings.
        edit.putInt(PREF_DEFAULT_SPRAYER_PARTICLE_TYPE + "_PRESET_" + preset, particleType);

        edit.commit();
    }

    @Override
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

        // This is read after super.load; with no stored entry the type falls back to DOTS.
        particleType = prefs.getInt(PREF_DEFAULT_SPRAYER_PARTICLE_TYPE + "_PRESET_" + preset, DEFAULT_PARTICLE_TYPE);
    }

	@Override
	public void resetToDefaultSettings(SharedPreferences prefs)
	{
		super.resetToDefaultSettings(prefs);

		SharedPreferences.Editor edit = prefs.edit();
		// Only the stored value is reset here; the particleType field keeps its value until load
		// runs again.
		edit.putInt(PREF_DEFAULT_SPRAYER_PARTICLE_TYPE + "_PRESET_" + preset, DEFAULT_PARTICLE_TYPE);
		edit.commit();
	}

}
