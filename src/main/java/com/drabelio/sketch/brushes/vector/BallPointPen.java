/*
 * Stroke-style pen brush that draws its recorded path as an outlined line in the shared
 * PaintManager color and opacity. The constructor and load copy a paint into the brush's two
 * paints, and draw renders either a camera-transformed preview or the untransformed final path.
 * setupDialog adds a cap-type spinner whose selection rewrites PaintManager.cap, rebuilds the
 * shared paint and hands this brush back to BrushManager. Size, opacity and cap are kept in
 * SharedPreferences under keys ending in the current preset number.
 */
package com.drabelio.sketch.brushes.vector;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalvetec.painterfull.R;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.Camera;
import com.drabelio.sketch.CustomStrokeView;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Strings;
import com.drabelio.sketch.brushes.Symmetry;
import com.drabelio.sketch.brushes.master.Brush;

public class BallPointPen extends Brush {

	public static final String PREF_KEY = "BALL_POINT_PEN";
	public static final float DEFAULT_SIZE = 5;
	public static final int DEFAULT_OPACITY = 255;
	public static final String PREF_PEN_CAP = "PREF_PEN_CAP";
	public static final int DEFAULT_PEN_CAP = 1;

	public BallPointPen(){
		
	}
	
	public BallPointPen(PaintTracer paint) {
		type = 40;
		
		origPaint.set(paint);
		origPaint.setStyle(Paint.Style.STROKE);
		// Size is half the stroke width, so a width of 10 gives size 5; a zero width would give
		// size 0, so it is raised to 1.
		size = paint.getStrokeWidth()/2;
		if(size == 0) size = 1;
		
		this.paint.set(paint);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeJoin(Paint.Join.ROUND);
	}
	
	
	@Override
	public void draw(Canvas canvas, boolean end) {
		PathTracer p = path;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.set(this.paint);
		// For a live preview, a copy of the path is mapped to screen space by the camera matrix
		// and the width is scaled by the zoom, leaving the stored path unchanged; final rendering
		// (end or force) uses canvas coordinates directly.
		if(!end && !force){
			PathTracer temp = new PathTracer();
			temp.set(path);
			temp.transform(Camera.getMatrix());
			p =  temp;
			paint.setStrokeWidth(this.paint.getStrokeWidth()*Camera.zoom);
		}
		
		paint.setColor(PaintManager.color);
		// Committed strokes are fully opaque, while previews use the user's opacity.
		paint.setAlpha(end?255: PaintManager.alpha);
		
		canvas.drawPath(p, paint);
	}

	@Override
	public Brush copy() {
		// The copy is built from the current shared paint, not from this instance's paints.
		return new BallPointPen(PaintManager.paint);
	}
		
	@Override
	public void setupDialog(View brushDialog, final CustomStrokeView strokeView) {
		final SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(brushDialog.getContext());
		int index = 0;
		
		TableRow.LayoutParams params2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		params2.span = 2;
		
		TableRow row1 = new TableRow(brushDialog.getContext());
		TextView capTextView = new TextView(brushDialog.getContext());
		capTextView.setText(Strings.get(R.string.cap_type));
		capTextView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		row1.addView(capTextView);
		Spinner capTypes = new Spinner(brushDialog.getContext());
		// Spinner positions 0, 1 and 2 map to butt, round and square and are stored as
		// PaintManager.cap, so the default cap of 1 selects round.
		ArrayAdapter<CharSequence> dataAdapter = new ArrayAdapter<CharSequence>(
				brushDialog.getContext(),
				android.R.layout.simple_spinner_item,
				new String[] {
						Strings.get(R.string.butt),
						Strings.get(R.string.round),
						Strings.get(R.string.square)
				});

		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		capTypes.setAdapter(dataAdapter);
		
		capTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The shared paint is rebuilt with the new cap before it is copied into both
				// paints; copying first would keep the old cap.
				PaintManager.cap = position;
				PaintManager.create();
	    		paint.set(PaintManager.paint);
	    		origPaint.set(PaintManager.paint);
				strokeView.setBrush(BallPointPen.this);
				
				Editor edit = prefs.edit();
				// The cap key leaves out PREF_KEY, so preset 2 writes PREF_PEN_CAP_PRESET_2.
				edit.putInt(PREF_PEN_CAP+"_PRESET_" + preset, PaintManager.cap);
				edit.commit();
	    		BrushManager.brush = BallPointPen.this;
	    		PaintManager.create();
	    		BrushManager.savePrevBrushSettings(BrushManager.type);
	    		BrushManager.create();
	    		Symmetry.init();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});
		// This runs after the listener is attached, so the spinner starts on the cap already in
		// PaintManager.
		capTypes.setSelection(PaintManager.cap);
		row1.addView(capTypes);
		TableLayout tb = (TableLayout)brushDialog.findViewById(R.id.brush_attributes_table);
		// index is 0, so the cap row goes at the top of the attributes table.
		tb.addView(row1, index++);
	}

	@Override
	public void save(SharedPreferences prefs) {
		Editor edit = prefs.edit();
		// For preset 0 the key is PREF_BRUSH_SIZE_BALL_POINT_PEN_PRESET_0; load reads the same
		// keys.
		edit.putFloat("PREF_BRUSH_SIZE_"+PREF_KEY+"_PRESET_" + preset, PaintManager.width);
		edit.putInt("PREF_BRUSH_OPACITY_"+PREF_KEY+"_PRESET_" + preset, PaintManager.alpha);
		edit.putInt(PREF_PEN_CAP+"_PRESET_" + preset, PaintManager.cap);
		edit.commit();
	}

	@Override
	public void load(SharedPreferences prefs) {
		PaintManager.width = prefs.getFloat("PREF_BRUSH_SIZE_"+PREF_KEY+"_PRESET_" + preset, DEFAULT_SIZE);
		PaintManager.alpha = prefs.getInt("PREF_BRUSH_OPACITY_"+PREF_KEY+"_PRESET_" + preset, DEFAULT_OPACITY);
		PaintManager.cap = prefs.getInt(PREF_PEN_CAP+"_PRESET_" + preset, DEFAULT_PEN_CAP);
		// The shared paint must be rebuilt from the loaded values before it is copied into
		// origPaint and paint.
		PaintManager.create();
		origPaint.set(PaintManager.paint);
		paint.set(PaintManager.paint);
	}
	
	@Override
	public void resetToDefaultSettings(SharedPreferences prefs) {
		// Only stored values are overwritten; PaintManager and this brush's paints keep their
		// current settings until load runs.
		super.resetToDefaultSettings(prefs);
		Editor edit = prefs.edit();
		edit.putFloat("PREF_BRUSH_SIZE_"+PREF_KEY+"_PRESET_" + preset, DEFAULT_SIZE);
		edit.putInt("PREF_BRUSH_OPACITY_"+PREF_KEY+"_PRESET_" + preset, DEFAULT_OPACITY);
		edit.putInt(PREF_PEN_CAP+"_PRESET_" + preset, DEFAULT_PEN_CAP);
		edit.commit();
	}
}
