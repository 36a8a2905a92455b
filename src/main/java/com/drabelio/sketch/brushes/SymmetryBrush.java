/*
 * A Brush that draws nothing and serves only to edit symmetry settings in the brush dialog.
 * setupDialog hides the rows used by other brushes, wires the trace toggle, the symmetry-type
 * spinner and the OK and Cancel buttons, then calls updateDialog, which shows a description and
 * the seek bars for the chosen type. Each control writes straight into the static Symmetry fields
 * as it changes. This object's fields hold only starting values, apart from sym, which the spinner
 * updates; their copies taken in setupDialog let Cancel restore Symmetry. OK recentres symmetry on
 * the screen and calls BrushManager.create.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvetec.painterfull.R;
import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.BrushDialog;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.Camera;
import com.drabelio.sketch.Container;
import com.drabelio.sketch.MainView;
import com.drabelio.sketch.Stroke;

import java.io.BufferedWriter;
import java.io.IOException;

public class SymmetryBrush extends Brush {

	// inputs
	int sym;
	/**
	 * Starting centre, saved for Cancel; OK sets Symmetry's centre to the middle of the screen
	 * rather than to these.
	 */
	int px, py;
	/**
	 * Starting radial count; the seek bar maps progress 0..58 to 2..60.
	 */
	int rCount;
	/**
	 * Starting sweep in radians, shown and edited as whole degrees.
	 */
	float sweep;
	/**
	 * Starting plane count; the dialog shows twice this value.
	 */
	int planes;
	
	/**
	 * Snapshot taken in setupDialog that Cancel copies back to Symmetry; prevMerge is neither set
	 * nor read here.
	 */
	int prevSym, prevPX, prevPY, prevRcount, prevPlanes;
	float prevSweep;
	boolean prevMerge;
	
	/**
	 * Lowest values the seek bars can give; progress 0 maps to these.
	 */
	private static final int RCOUNT_MIN = 2;
	private static final int K_PLANE_MIN = 2;
	
	public SymmetryBrush(int _sym, int _cx, int _cy, int _rCount, float _sweep, int _planes){
		type = BrushManager.SYMMETRY;
		
		sym = _sym;
		px = _cx;
		py = _cy;
		rCount = _rCount;
		sweep = _sweep;
		planes = _planes;
		
	}
	
	/**
	 * Input and drawing callbacks do nothing, and onUp, copy and getStroke return null, so this
	 * brush never yields a stroke or a copy.
	 */
	public void onDown(int x, int y){}
	
    public void onMove(int x, int y){}
    
    public Stroke onUp(){ return null;}
    
    //Multitouch
    public void onMultiDown(int x1, int y1, int x2, int y2){}
    public void onMultiMove(int x1, int y1, int x2, int y2){}
    public void onMultiUp(){}
    
    public void draw(Canvas canvas){}
    
    public void redraw(Canvas canvas, Attributes attributes){}
   
	public void drawCursor(Canvas canvas, int x2, int y2){}
   
	public Brush copy(){ return null; }
	
	public void destroy() {}
        
	public Stroke getStroke(){ return null; }
    
    /**
     * View references set in setupDialog and read by updateDialog, which must not run before they
     * are assigned.
     */
    TextView desc;
    TextView seek1Txt;
    TextView seek1Val;
    SeekBar seek1;
    TableRow seek1Table;
    TableRow seek1TxtTable;
    TextView seek2Txt;
    TextView seek2Val;
    SeekBar seek2;
    TableRow seek2Table;
    TableRow seek2TxtTable;
    TableRow spinner1Table;
    TableRow toggle2Table;
    
    //Symmetry Settings
    public void setupDialog(final BrushDialog brushDialog){
    	TextView title = (TextView) brushDialog.findViewById(R.id.brush_title);
		title.setText("SYMMETRY MANAGER");
		
		//remove all other elements
		TableRow table;
		// The dialog is shared with other brushes, so rows unused here are hidden by id.
		table = (TableRow)brushDialog.findViewById(R.id.brush_ops_row);
		table.setVisibility(TableRow.GONE);
		
		table = (TableRow)brushDialog.findViewById(R.id.lazy_text_row);
        table.setVisibility(TableRow.GONE);
        table = (TableRow)brushDialog.findViewById(R.id.lazy_seek_row);
        table.setVisibility(TableRow.GONE);
        
        table = (TableRow)brushDialog.findViewById(R.id.touch_text_row);
        table.setVisibility(TableRow.GONE);
        table = (TableRow)brushDialog.findViewById(R.id.touch_seek_row);
        table.setVisibility(TableRow.GONE);
        
        table = (TableRow)brushDialog.findViewById(R.id.fat_text_row);
        table.setVisibility(TableRow.GONE);
        table = (TableRow)brushDialog.findViewById(R.id.fat_spinner_row);
        table.setVisibility(TableRow.GONE);
        table = (TableRow)brushDialog.findViewById(R.id.fat_seek_row);
        table.setVisibility(TableRow.GONE);
        
        table = (TableRow)brushDialog.findViewById(R.id.eye_text_row);
        table.setVisibility(TableRow.GONE);
        table = (TableRow)brushDialog.findViewById(R.id.eye_seek_row);
        table.setVisibility(TableRow.GONE);
        
        table = (TableRow)brushDialog.findViewById(R.id.mix_text_row);
        table.setVisibility(TableRow.GONE);
        table = (TableRow)brushDialog.findViewById(R.id.mix_seek_row);
        table.setVisibility(TableRow.GONE);
        table = (TableRow)brushDialog.findViewById(R.id.mix_toggle_row);
        table.setVisibility(TableRow.GONE);
		
    	//seek 1 row
    	seek1Table = (TableRow)brushDialog.findViewById(R.id.seek1_row);
		
		//seek 2 row
    	seek2Table = (TableRow)brushDialog.findViewById(R.id.seek2_row);
		
		seek1TxtTable = (TableRow)brushDialog.findViewById(R.id.seek1_text_row);
		seek2TxtTable = (TableRow)brushDialog.findViewById(R.id.seek2_text_row);
		
		//hide assist toggle rows
    	table = (TableRow)brushDialog.findViewById(R.id.fat_toggle_row);
		table.setVisibility(TableRow.GONE);
		table = (TableRow)brushDialog.findViewById(R.id.lazy_toggle_row);
		table.setVisibility(TableRow.GONE);
		table = (TableRow)brushDialog.findViewById(R.id.tan_toggle_row);
		table.setVisibility(TableRow.GONE);
		table = (TableRow)brushDialog.findViewById(R.id.eye_toggle_row);
		table.setVisibility(TableRow.GONE);

		//toggle 2 row
		toggle2Table = (TableRow)brushDialog.findViewById(R.id.toggle2_row);
    	
    	TextView toggle2Txt = (TextView)brushDialog.findViewById(R.id.toggle2_text);
    	// Trace switches Symmetry.assist at once; Cancel does not restore it.
    	toggle2Txt.setText("Trace");
    	final ToggleButton toggle2 = (ToggleButton)brushDialog.findViewById(R.id.toggle2);
    	toggle2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Symmetry.assist = isChecked;
			}
		});
    	toggle2.setChecked(Symmetry.assist);
        
        //	spinner
        Spinner spinner = (Spinner) brushDialog.findViewById(R.id.brushes_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
        		brushDialog.getContext(), R.array.sym_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
        // The spinner position is the symmetry type code switched on in updateDialog.
        spinner.setSelection(sym);
        
        //save
        prevSym = sym;
        prevPX = px;
        prevPY = py;
        prevRcount = rCount;
        prevSweep = sweep;
        prevPlanes = planes;
        
    	//description
    	desc = (TextView)brushDialog.findViewById(R.id.description);
    	
    	seek1Txt = (TextView)brushDialog.findViewById(R.id.seek1_text);
		seek1Val = (TextView)brushDialog.findViewById(R.id.seek1_value);
		seek1 = (SeekBar)brushDialog.findViewById(R.id.seek1);
    	
		seek2Txt = (TextView)brushDialog.findViewById(R.id.seek2_text);
		seek2Val = (TextView)brushDialog.findViewById(R.id.seek2_value);
		seek2 = (SeekBar)brushDialog.findViewById(R.id.seek2);
		
		//ok button
        final Button ok_btn = (Button)brushDialog.findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Type 3 turns on Symmetry.drawAngle; other types leave it as it was.
				if(sym == 3){ 
					Symmetry.drawAngle = true; 
				}
				// Centre is reset to the middle of the screen from Camera before Symmetry.center,
				// BrushManager.create and Symmetry.init run, then the view is redrawn.
				Symmetry.py = Camera.screen_h/2;
				Symmetry.px = Camera.screen_w/2;
				Symmetry.center();
				BrushManager.create();
				Symmetry.init();
				MainView.redraw();
				//close menu
				brushDialog.dismiss();
			}
        });
        
        //cancel button
        final Button cancel_btn = (Button)brushDialog.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//reset all
				Symmetry.type = prevSym;
				Symmetry.px = prevPX;
				Symmetry.py = prevPY;
				Symmetry.rCount = prevRcount;
				Symmetry.sweep = prevSweep;
				Symmetry.planes = prevPlanes;
				
				brushDialog.dismiss();
			}
        });
        spinner.setSelection(sym);
        // Fills in the rows for the current type now that every view field is assigned.
        updateDialog();
    }
    
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

	    public void onItemSelected(AdapterView<?> parent,
	        View view, int pos, long id) {
	    	// Updates both this brush and Symmetry.type, then rebuilds the visible rows.
	    	sym = pos;
	    	Symmetry.type = sym;
	    	updateDialog();
	    }
	
	    public void onNothingSelected(AdapterView parent) {}
	}
    
    private void updateDialog(){
    	// Each call starts from the default layout, with trace shown and both seek rows hidden, so
    	// switching type never leaves rows from the previous one.
    	toggle2Table.setVisibility(TableRow.VISIBLE);
    	seek1Table.setVisibility(TableRow.GONE);
		seek2Table.setVisibility(TableRow.GONE);
		
		seek1TxtTable.setVisibility(TableRow.GONE);
		seek2TxtTable.setVisibility(TableRow.GONE);
    	
    	switch(sym){
    	
    	case 0:
    		desc.setText(Container.res.getText(R.string.no_sym_desc));
    		// Type 0 has no symmetry, so the trace option is hidden too.
    		toggle2Table.setVisibility(TableRow.GONE);
    		break;
    	case 1:
    		desc.setText(Container.res.getText(R.string.x_sym_desc));
    		break;
    	case 2:
    		desc.setText(Container.res.getText(R.string.y_sym_desc));
    		break;
    	case 3:
    		desc.setText(Container.res.getText(R.string.angle_sym_desc));
    		break;
    	case 4:
    		desc.setText(Container.res.getText(R.string.radial_sym_desc));	
    		
    		seek1Table.setVisibility(TableRow.VISIBLE);
    		seek1TxtTable.setVisibility(TableRow.VISIBLE);
    		
    		seek1Txt.setText("Radial Count");
    		seek1Val.setText(rCount+"");
    		// Progress 0..58 plus RCOUNT_MIN gives 2..60; for example progress 4 sets
    		// Symmetry.rCount to 6.
    		seek1.setMax(58);
			seek1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Writes only Symmetry.rCount; this object's rCount keeps its starting value.
					Symmetry.rCount = progress+RCOUNT_MIN;
					seek1Val.setText(Symmetry.rCount+"");
				}});
			// Set after the listener is attached, so the bar starts at the stored count.
			seek1.setProgress(rCount-RCOUNT_MIN);
			
			seek2Table.setVisibility(TableRow.VISIBLE);
    		seek2TxtTable.setVisibility(TableRow.VISIBLE);
			
			seek2Txt.setText("Sweep Degrees");
    		seek2Val.setText(Integer.toString((int)Math.toDegrees(sweep)));
    		// Progress is whole degrees 0..360, stored in Symmetry.sweep as radians; for example
    		// 90 becomes about 1.571.
    		seek2.setMax(360);
			seek2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					Symmetry.sweep = (float)Math.toRadians(progress);
					seek2Val.setText(Integer.toString((int)Math.toDegrees(Symmetry.sweep)));
				}});
			seek2.setProgress((int)Math.toDegrees(sweep));
    		break;
    	case 5:
    		desc.setText(Container.res.getText(R.string.k_sym_desc));
    		
    		seek1Table.setVisibility(TableRow.VISIBLE);
    		seek1TxtTable.setVisibility(TableRow.VISIBLE);
    		
    		seek1Txt.setText("Planes of Reflection");
    		seek1Val.setText((planes*2)+"");
    		// Progress 0..30 plus K_PLANE_MIN gives 2..32 planes, labelled doubled: progress 3
    		// gives planes 5, shown as 10.
    		seek1.setMax(30);
			seek1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					Symmetry.planes = progress+K_PLANE_MIN;
					seek1Val.setText((Symmetry.planes*2)+"");
				}});
			seek1.setProgress(planes-K_PLANE_MIN);
    		break;
    	}
    }

	/**
	 * Saving and loading do nothing here, and toString returns null.
	 */
	public void save(BufferedWriter buf, Attributes attributes) throws IOException {}
	
	public String toString(){ return null; }
	
	public void createFromString(String s){}

}
