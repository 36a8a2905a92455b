/*
 * Pixel brush whose pixel size the user chooses and which is stored per PREF_KEY and preset. load
 * and save wrap the parent's settings with this one value, and resetToDefaultSettings writes it
 * back to 10. setupDialog adds a label and a slider for the size at the top of the brush dialog.
 * Once the slider is released, the brush is rebuilt and given to the stroke view.
 */
package com.drabelio.sketch.brushes.pixel;

import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalvetec.painterfull.Main;
import com.dalvetec.painterfull.R;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.CustomStrokeView;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.Strings;
import com.drabelio.sketch.brushes.Symmetry;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.PixelBrush;

public class CustomPixel extends PixelBrush
{

	public static final String PREF_PIXEL_SIZE = "PREF_PIXEL_SIZE";

	@Override
	public Brush copy() {
		Brush brush = new CustomPixel();
		brush.load(Main.prefs);
		return brush;
	}

	@Override
	public void save(SharedPreferences prefs) {
		super.save(prefs);
		SharedPreferences.Editor edit = prefs.edit();
		// The key joins PREF_PIXEL_SIZE, PREF_KEY and the preset, so each brush and preset keeps
		// its own size.
		edit.putInt(PREF_PIXEL_SIZE + PREF_KEY + "_PRESET_" + preset, pixelSize);
		edit.commit();
	}

	@Override
	public void load(SharedPreferences prefs) {
		// The defaults are set before super.load so that the parent can use them.
		DEFAULT_SPREAD = 0.8f;
		DEFAULT_HEAD_ROLL = 0;
		DEFAULT_PRESSURE_EFFECTS = 2;
		super.load(prefs);
		// The size is read after super.load, using PREF_KEY and preset as they stand then; 10 is
		// used if nothing is stored.
		pixelSize = prefs.getInt(PREF_PIXEL_SIZE + PREF_KEY + "_PRESET_" + preset, 10);
	}

	@Override
	public void resetToDefaultSettings(SharedPreferences prefs) {
		super.resetToDefaultSettings(prefs);

		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(PREF_PIXEL_SIZE + PREF_KEY + "_PRESET_" + preset, 10);
		edit.commit();
	}

	@Override
	public void setupDialog(View brushDialog, final CustomStrokeView strokeView) {

		super.setupDialog(brushDialog, strokeView);

		TableLayout tb = (TableLayout) brushDialog.findViewById(R.id.brush_attributes_table);
		int i = 0;

		// Span 2 lets the slider cover both columns of the label row above it.
		TableRow.LayoutParams params = new TableRow.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.span = 2;


		TableRow row11 = new TableRow(brushDialog.getContext());
		TextView spreadText = new TextView(brushDialog.getContext());
		spreadText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		spreadText.setText(Strings.get(R.string.pixel_size));
		row11.addView(spreadText);
		final TextView spreadValue = new TextView(brushDialog.getContext());
		spreadValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		spreadValue.setText("" + pixelSize);
		spreadValue.setGravity(Gravity.RIGHT);
		row11.addView(spreadValue);
		// The rows are inserted at positions 0 and 1, which places them above the rows the parent
		// already added.
		tb.addView(row11, i++);

		TableRow row12 = new TableRow(brushDialog.getContext());
		SeekBar spreadSeek = new SeekBar(brushDialog.getContext());
		spreadSeek.setBackgroundResource(R.drawable.slider);
		spreadSeek.setProgressDrawable(Main.res.getDrawable(R.drawable.indent));
		spreadSeek.setThumb(Main.res.getDrawable(R.drawable.knob));
		// A maximum of 49 together with progress + 1 gives sizes from 1 to 50.
		spreadSeek.setMax(49);
		spreadSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// The brush is rebuilt only when the drag ends, not on every progress step.
				BrushManager.brush = CustomPixel.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				strokeView.setBrush(BrushManager.brush);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Updates the size and the label live while the slider moves; the value is saved
				// only when the drag ends.
				pixelSize = progress + 1;
				spreadValue.setText(pixelSize + "");
			}
		});
		// The slider is set after its listener is attached, so a stored size above 50 is clamped
		// by the slider and written back to pixelSize as 50.
		spreadSeek.setProgress(pixelSize - 1);
		row12.addView(spreadSeek, params);
		tb.addView(row12, i++);

	}

}
