/*
 * A full-screen settings screen that lets the user pick one of six color picker layouts. The
 * choice is stored both in default shared preferences under "PREF_COLOR_PICKER_TYPE" and in the
 * static ColorPickerManager.type. onCreate inflates the layout, makes taps outside the panel close
 * the screen, and then calls update(). update() derives the whole screen from
 * ColorPickerManager.type: it shows the matching live picker and hides its thumbnail. bindView()
 * then links that picker's color square, optional hue seek bar and optional button, so a change in
 * one reaches the others.
 */
package com.dalvetec.infinitestudio.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.color.ColorPickerButton;
import com.dalvetec.infinitestudio.color.ColorPickerManager;
import com.dalvetec.infinitestudio.color.ColorPickerView;
import com.dalvetec.infinitestudio.color.ColorPickerView.OnColorChangeListener;
import com.dalvetec.infinitestudio.color.HueSeek;

public class ColorPickerSetup extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window flag is added before the content view is inflated, so the first layout pass
		// is already full screen.
		getWindow().addFlags(LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.color_pickers);
		
		View container = findViewById(R.id.container);
		View panel = findViewById(R.id.panel);
		// The panel swallows touches so only taps outside it close the screen
		panel.setOnTouchListener(new OnTouchListener() { @Override public boolean onTouch(View v, MotionEvent event) { return true; }});
		container.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) { finish(); }});
		
		update();
	}
	
	/**
	 * This runs again after every thumbnail tap. Re-registering the click listeners replaces the
	 * earlier ones rather than stacking them.
	 */
	private void update(){
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ColorPickerSetup.this);
		
		ImageView colorPickerImage1 = (ImageView) findViewById(R.id.color_picker_1_image);
		ImageView colorPickerImage2 = (ImageView) findViewById(R.id.color_picker_2_image);
		ImageView colorPickerImage3 = (ImageView) findViewById(R.id.color_picker_3_image);
		ImageView colorPickerImage4 = (ImageView) findViewById(R.id.color_picker_4_image);
		ImageView colorPickerImage5 = (ImageView) findViewById(R.id.color_picker_5_image);
		ImageView colorPickerImage6 = (ImageView) findViewById(R.id.color_picker_6_image);
		
		colorPickerImage1.setOnClickListener(new OnClickListener(){@Override public void onClick(View v) {
			// The stored index and the static type must use the same 0–5 numbering that the branch
			// below tests. commit() writes synchronously before the screen is rebuilt.
			prefs.edit().putInt("PREF_COLOR_PICKER_TYPE", 0).commit();
			ColorPickerManager.type = 0;
			update();
		}});
		colorPickerImage2.setOnClickListener(new OnClickListener(){@Override public void onClick(View v) {
			prefs.edit().putInt("PREF_COLOR_PICKER_TYPE", 1).commit();
			ColorPickerManager.type = 1;
			update();
		}});
		colorPickerImage3.setOnClickListener(new OnClickListener(){@Override public void onClick(View v) {
			prefs.edit().putInt("PREF_COLOR_PICKER_TYPE", 2).commit();
			ColorPickerManager.type = 2;
			update();
		}});
		colorPickerImage4.setOnClickListener(new OnClickListener(){@Override public void onClick(View v) {
			prefs.edit().putInt("PREF_COLOR_PICKER_TYPE", 3).commit();
			ColorPickerManager.type = 3;
			update();
		}});
		colorPickerImage5.setOnClickListener(new OnClickListener(){@Override public void onClick(View v) {
			prefs.edit().putInt("PREF_COLOR_PICKER_TYPE", 4).commit();
			ColorPickerManager.type = 4;
			update();
		}});
		colorPickerImage6.setOnClickListener(new OnClickListener(){@Override public void onClick(View v) {
			prefs.edit().putInt("PREF_COLOR_PICKER_TYPE", 5).commit();
			ColorPickerManager.type = 5;
			update();
		}});
		
		View colorPicker1 = findViewById(R.id.color_picker_1);
		View colorPicker2 = findViewById(R.id.color_picker_2);
		View colorPicker3 = findViewById(R.id.color_picker_3);
		View colorPicker4 = findViewById(R.id.color_picker_4);
		View colorPicker5 = findViewById(R.id.color_picker_5);
		View colorPicker6 = findViewById(R.id.color_picker_6);
		
		// Every view is reset to thumbnail-shown and picker-hidden first. Without this, the
		// previously selected picker would stay visible next to the new one.
		colorPickerImage1.setVisibility(View.VISIBLE);
		colorPickerImage2.setVisibility(View.VISIBLE);
		colorPickerImage3.setVisibility(View.VISIBLE);
		colorPickerImage4.setVisibility(View.VISIBLE);
		colorPickerImage5.setVisibility(View.VISIBLE);
		colorPickerImage6.setVisibility(View.VISIBLE);
		
		colorPicker1.setVisibility(View.GONE);
		colorPicker2.setVisibility(View.GONE);
		colorPicker3.setVisibility(View.GONE);
		colorPicker4.setVisibility(View.GONE);
		colorPicker5.setVisibility(View.GONE);
		colorPicker6.setVisibility(View.GONE);
		
		// A type outside 0–5 matches no branch, so all six thumbnails stay visible and no picker
		// is bound.
		if(ColorPickerManager.type == 0) {
			colorPickerImage1.setVisibility(View.GONE);
			colorPicker1.setVisibility(View.VISIBLE);
			bindView(colorPicker1);
		} else if(ColorPickerManager.type == 1) {
			colorPickerImage2.setVisibility(View.GONE);
			colorPicker2.setVisibility(View.VISIBLE);
			bindView(colorPicker2);
		} else if(ColorPickerManager.type == 2) {
			colorPickerImage3.setVisibility(View.GONE);
			colorPicker3.setVisibility(View.VISIBLE);
			bindView(colorPicker3);
		} else if(ColorPickerManager.type == 3) {
			colorPickerImage4.setVisibility(View.GONE);
			colorPicker4.setVisibility(View.VISIBLE);
			bindView(colorPicker4);
		} else if(ColorPickerManager.type == 4) {
			colorPickerImage5.setVisibility(View.GONE);
			colorPicker5.setVisibility(View.VISIBLE);
			bindView(colorPicker5);
		} else if(ColorPickerManager.type == 5) {
			colorPickerImage6.setVisibility(View.GONE);
			colorPicker6.setVisibility(View.VISIBLE);
			bindView(colorPicker6);
		}
	}
	
	private void bindView(View v){
		// Each bind starts from this fixed color, rgb(121,125,76), not from any saved color.
		final int startColor = Color.rgb(121,125,76);
		
		final ColorPickerButton colorPickerButton = (ColorPickerButton) v.findViewById(R.id.color_picker_button);
		// The button is hidden here but is still given colors by the listener below. The null
		// checks let layouts without a button or hue bar bind cleanly.
		if(colorPickerButton != null) colorPickerButton.setVisibility(View.GONE);
		final ColorPickerView colorPicker = (ColorPickerView) v.findViewById(R.id.color_square);
		final HueSeek hueSeek = (HueSeek) v.findViewById(R.id.hue_seek);
		colorPicker.setOnColorChangeListener(new OnColorChangeListener(){
			
			@Override
			public void colorChanged(int color) {
				if(colorPickerButton != null) colorPickerButton.setColor(color);
				if(hueSeek != null) hueSeek.update(color);
			}
			
			@Override
			public void colorChanging(int color) {
				if(colorPickerButton != null) colorPickerButton.setColor(color);
			}
		});
		// The square is seeded only after its listener is attached.
		colorPicker.update(startColor);
		if(hueSeek != null){
			// A maximum of 360 makes progress a hue in degrees. Below, that value is divided by
			// 360 to get the 0–1 fraction setHue receives, so progress 180 becomes 0.5.
			hueSeek.setMax(360);
			hueSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){@Override public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress changes not made by the user are ignored, so only drags move the
				// square's hue.
				if (fromUser) {
					colorPicker.setHue((float)progress / 360.0F);
					// The square's listener is called directly because setting the hue alone
					// leaves the button showing the old color while dragging.
					colorPicker.listener.colorChanging(colorPicker.getColor());
				}
			}
			@Override public void onStopTrackingTouch(SeekBar seekBar) {
				// Releasing the bar reports a finished change. This refreshes the button and syncs
				// the hue bar to the square's resulting color.
				colorPicker.listener.colorChanged(colorPicker.getColor());
			}});
			// The hue bar starts at the hue of the same starting color as the square.
			hueSeek.update(startColor);
		}
		
		
		
	}
}
