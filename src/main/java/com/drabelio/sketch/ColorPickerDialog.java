/*
 * Full-screen dialog hosting the SquareColorPicker from the square_picker layout. update passes a
 * color to the picker. setListener forwards only final colorChanged events and drops
 * colorChanging. picker is assigned in onCreate, so update and setListener need the dialog to have
 * been created first.
 */
package com.drabelio.sketch;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.dalvetec.painterfull.R;

public class ColorPickerDialog extends AlertDialog {

	private SquareColorPicker.OnColorChangeListener listener;
	private SquareColorPicker picker;
	
	public ColorPickerDialog(Context context) {
		super(context);
		
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.square_picker);
        picker = (SquareColorPicker) findViewById(R.id.square_picker);
	}

	public void update(int color) {
		picker.update(color);
		
	}

	public void setListener(final SquareColorPicker.OnColorChangeListener listener) {
		this.listener = listener;
		// The wrapper reads the stored listener each time it fires, so a later setListener call
		// replaces which listener receives colors.
		this.picker.setOnColorChangeListener(new SquareColorPicker.OnColorChangeListener() {
			public void colorChanging(int color) {}
			public void colorChanged(int color) {
				if (ColorPickerDialog.this.listener != null)
					ColorPickerDialog.this.listener.colorChanged(color);
			}
		});
	}
	
}
