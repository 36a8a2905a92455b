/*
 * Extends the standard brush with a settings dialog that adds flow, spread, roll type, head angle,
 * angle jitter and spin controls. Each control writes its value straight into shared state:
 * PaintManager.alpha, or this brush's baseSpread and rotation fields. A commit sequence runs when
 * a slider is released, a roll type is chosen or the spin toggle flips. In that sequence this
 * brush becomes BrushManager.brush, then PaintManager.create, BrushManager.savePrevBrushSettings,
 * BrushManager.create and Symmetry.init are called in that order, and the stroke view is handed
 * the brush. The parent's dialog setup runs last.
 */
package com.dalvetec.painter.brushes;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.sketchbook.CustomStrokeView;
import com.dalvetec.infinitestudio.sketchbook.Symmetry;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.Standard;
import com.dalvetec.painterfull.R;

public class PainterStandard extends Standard {

	public PainterStandard() {
		super();
	}
	
	/**
	 * Builds the rows in a fixed order and inserts each at index i, counting up from 0, so they
	 * appear in the order written here ahead of any rows the table already holds. Label rows hold
	 * a name and a right-aligned value text, and slider rows hold one SeekBar.
	 */
	public void setupDialog(View brushDialog, final CustomStrokeView strokeView) {
		TableLayout tb = (TableLayout) brushDialog.findViewById(R.id.brush_attributes_table);
		int i = 0;
		
		// One layout shared by every slider row, stretching the slider across both columns of the
		// label rows.
		TableRow.LayoutParams params = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.span = 2;
		
		TableRow row11 = new TableRow(brushDialog.getContext());
		TextView flowText = new TextView(brushDialog.getContext());
		flowText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		flowText.setText(Strings.get(R.string.flow));
		row11.addView(flowText);	
		final TextView flowValue = new TextView(brushDialog.getContext());
		flowValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		// Starts as the raw alpha; whenever the flow listener runs it shows a percentage instead.
		flowValue.setText("" + PaintManager.alpha);
		flowValue.setGravity(Gravity.RIGHT);
		row11.addView(flowValue);
		tb.addView(row11, i++);	
		
		TableRow row12 = new TableRow(brushDialog.getContext());
		SeekBar flow = new SeekBar(brushDialog.getContext());
		flow.setBackgroundResource(R.drawable.slider);
		flow.setProgressDrawable(Main.res.getDrawable(R.drawable.indent));
		flow.setThumb(Main.res.getDrawable(R.drawable.knob));
		// Progress 0..254 maps to alpha 1..255 in the listener, so this slider can never set alpha
		// to 0.
		flow.setMax(254);
		flow.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar arg0,
						int progress, boolean touch) {
					PaintManager.alpha = progress + 1;
					// Copies the shared paint into origPaint on every progress step, and the view
					// gets the brush during the drag, not only on release.
					origPaint.set(PaintManager.paint);
					// Alpha is shown as a whole percent: alpha 255 gives 255 / 2.55 = 100, and
					// alpha 128 gives 50.19, truncated to 50.
					flowValue.setText("" + (int)(PaintManager.alpha / 2.55f));
					strokeView.setBrush(PainterStandard.this);
				}
				public void onStartTrackingTouch(SeekBar arg0) {
				}
				// The commit sequence runs only on release, not for every progress step.
				public void onStopTrackingTouch(SeekBar arg0) {
					BrushManager.brush = PainterStandard.this;
					PaintManager.create();
					BrushManager.savePrevBrushSettings(BrushManager.type);
					BrushManager.create();
					Symmetry.init();
				}
			});
		// The listener is already attached, so when this call changes the bar's value it also runs
		// onProgressChanged with the current alpha.
		flow.setProgress(PaintManager.alpha - 1);
		row12.addView(flow, params);
		tb.addView(row12, i++);	
		
		TableRow row9 = new TableRow(brushDialog.getContext());
		TextView spreadText = new TextView(brushDialog.getContext());
		spreadText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		spreadText.setText(Strings.get(R.string.spread));
		row9.addView(spreadText);	
		final TextView spreadValue = new TextView(brushDialog.getContext());
		spreadValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		// Starts at 0; the listener overwrites it whenever the progress changes, including through
		// the initial setProgress below.
		spreadValue.setText("0");
		spreadValue.setGravity(Gravity.RIGHT);
		row9.addView(spreadValue);
		tb.addView(row9, i++);
		
		TableRow row10 = new TableRow(brushDialog.getContext());
		SeekBar spread = new SeekBar(brushDialog.getContext());
		spread.setBackgroundResource(R.drawable.slider);
		spread.setProgressDrawable(Main.res.getDrawable(R.drawable.indent));
		spread.setThumb(Main.res.getDrawable(R.drawable.knob));
		spread.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar arg0,
						int progress, boolean touch) {
					// Maps progress 0..100 linearly onto a spread of 0.1..5.0; progress 50 gives
					// 0.1 + 4.9 * 0.5 = 2.55.
					baseSpread = .1f + 4.9f * (progress / 100f);
					spreadValue.setText("" + progress);
				}
				public void onStartTrackingTouch(SeekBar arg0) {
				}
				public void onStopTrackingTouch(SeekBar arg0) {
					BrushManager.brush = PainterStandard.this;
					PaintManager.create();
					BrushManager.savePrevBrushSettings(BrushManager.type);
					BrushManager.create();
					Symmetry.init();
					// Unlike flow, the view gets the brush only after release, at the end of the
					// commit sequence.
					strokeView.setBrush(PainterStandard.this);
				}
			});
		spread.setMax(100);
		// Inverse of the listener's mapping: a spread of 2.55 gives (2.45 / 4.9) * 100 = 50. The
		// int cast truncates, so a float result just under a whole number loses one step.
		spread.setProgress((int) ((baseSpread - .1f) / 4.9f * 100f));
		row10.addView(spread, params);
		tb.addView(row10, i++);
		
		TableRow row1 = new TableRow(brushDialog.getContext());
		TextView rollText = new TextView(brushDialog.getContext());
		rollText.setText(Strings.get(R.string.roll_type));
		rollText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		row1.addView(rollText);
		
		Spinner rollTypes = new Spinner(brushDialog.getContext());
		// The chosen position becomes rotation.type directly, so reordering these entries changes
		// which type each one sets.
		ArrayAdapter<CharSequence> rollAdapter = new ArrayAdapter<CharSequence>(brushDialog.getContext(), android.R.layout.simple_spinner_item, new String[] { 
				Strings.get(R.string.fixed), Strings.get(R.string.tangent), Strings.get(R.string.random) });
		rollAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rollTypes.setAdapter(rollAdapter);
		rollTypes.setOnItemSelectedListener(new OnItemSelectedListener() {
			   public void onItemSelected(AdapterView<?> arg0, 
					       View arg1, int arg2, long arg3) {
				// The commit sequence runs at once, since a spinner has no separate release step.
				rotation.type = arg2;
				BrushManager.brush = PainterStandard.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				strokeView.setBrush(PainterStandard.this);
			   }
			   public void onNothingSelected(AdapterView<?> arg0) {
			   }
			});
		// The listener is already attached, so any selection event the spinner reports for this
		// call also runs the commit sequence.
		rollTypes.setSelection(rotation.type);
		row1.addView(rollTypes);	
		tb.addView(row1, i++);
		
		TableRow row2 = new TableRow(brushDialog.getContext());
		TextView headAngleText = new TextView(brushDialog.getContext());
		headAngleText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		headAngleText.setText(Strings.get(R.string.head_angle));
		row2.addView(headAngleText);
		final TextView headAngleValue = new TextView(brushDialog.getContext());
		headAngleValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		headAngleValue.setText("0");
		headAngleValue.setGravity(Gravity.RIGHT);
		row2.addView(headAngleValue);
		tb.addView(row2, i++);
		
		TableRow row3 = new TableRow(brushDialog.getContext());
		SeekBar headAngle = new SeekBar(brushDialog.getContext());
		headAngle.setBackgroundResource(R.drawable.slider);
		headAngle.setProgressDrawable(Main.res.getDrawable(R.drawable.indent));
		headAngle.setThumb(Main.res.getDrawable(R.drawable.knob));
		// Head angle is kept in whole degrees 0..359 and written straight into rotation.angle. The
		// int cast when reading it back truncates a fractional angle.
		headAngle.setMax(359);
		headAngle.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar arg0,
						int progress, boolean touch) {
					int headAngle = progress;
					rotation.angle = headAngle;
					headAngleValue.setText("" + progress);
				}
				public void onStartTrackingTouch(SeekBar arg0) {
				}
				public void onStopTrackingTouch(SeekBar arg0) {
					BrushManager.brush = PainterStandard.this;
					PaintManager.create();
					BrushManager.savePrevBrushSettings(BrushManager.type);
					BrushManager.create();
					Symmetry.init();
					strokeView.setBrush(BrushManager.brush);
				}
			});
		headAngle.setProgress((int) rotation.angle);
		row3.addView(headAngle, params);
		tb.addView(row3, i++);
		
		TableRow row4 = new TableRow(brushDialog.getContext());
		TextView angleJitterText = new TextView(brushDialog.getContext());
		angleJitterText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		angleJitterText.setText(Strings.get(R.string.angle_jitter));
		row4.addView(angleJitterText);	
		final TextView angleJitterValue = new TextView(brushDialog.getContext());
		angleJitterValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		angleJitterValue.setText("0");
		angleJitterValue.setGravity(Gravity.RIGHT);
		row4.addView(angleJitterValue);
		tb.addView(row4, i++);	
		
		TableRow row5 = new TableRow(brushDialog.getContext());
		SeekBar angleJitter = new SeekBar(brushDialog.getContext());
		angleJitter.setBackgroundResource(R.drawable.slider);
		angleJitter.setProgressDrawable(Main.res.getDrawable(R.drawable.indent));
		angleJitter.setThumb(Main.res.getDrawable(R.drawable.knob));
		// Jitter ranges over 0..45 and is stored unchanged in rotation.jitter.
		angleJitter.setMax(45);
		angleJitter.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar arg0,
						int progress, boolean touch) {
					int angleJitter = progress;
					rotation.jitter = angleJitter;
					angleJitterValue.setText("" + progress);
				}
				public void onStartTrackingTouch(SeekBar arg0) {
				}
				public void onStopTrackingTouch(SeekBar arg0) {
					BrushManager.brush = PainterStandard.this;
					PaintManager.create();
					BrushManager.savePrevBrushSettings(BrushManager.type);
					BrushManager.create();
					Symmetry.init();
					strokeView.setBrush(BrushManager.brush);
				}
			});
		angleJitter.setProgress((int) rotation.jitter);
		row5.addView(angleJitter, params);
		tb.addView(row5, i++);
		
		// The spin-rate controls are created here but placed in row7 and row8, which are added
		// only after the toggle row, so they sit directly beneath the toggle.
		TextView spinAmountText = new TextView(brushDialog.getContext());
		spinAmountText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		spinAmountText.setText(Strings.get(R.string.spin_rate));
		final TextView spinAmountValue = new TextView(brushDialog.getContext());
		spinAmountValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		spinAmountValue.setText("0");
		spinAmountValue.setGravity(Gravity.RIGHT);
		SeekBar spinAmount = new SeekBar(brushDialog.getContext());
		spinAmount.setBackgroundResource(R.drawable.slider);
		spinAmount.setProgressDrawable(Main.res.getDrawable(R.drawable.indent));
		spinAmount.setThumb(Main.res.getDrawable(R.drawable.knob));
		spinAmount.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar arg0,
						int progress, boolean touch) {
					int spinAmount = progress;
					// Progress 0..100 divided by 20 gives a spin amount of 0..5; progress 30 gives
					// 1.5, and the setProgress below multiplies by 20 to get back to 30.
					rotation.spinAmount = spinAmount / 20f;
					spinAmountValue.setText("" + progress);
				}
				public void onStartTrackingTouch(SeekBar arg0) {
				}
				public void onStopTrackingTouch(SeekBar arg0) {
					BrushManager.brush = PainterStandard.this;
					PaintManager.create();
					BrushManager.savePrevBrushSettings(BrushManager.type);
					BrushManager.create();
					Symmetry.init();
					strokeView.setBrush(BrushManager.brush);
				}
			});
		spinAmount.setMax(100);
		spinAmount.setProgress((int) (rotation.spinAmount * 20f));
		
		TableRow row6 = new TableRow(brushDialog.getContext());
		TextView spinText = new TextView(brushDialog.getContext());
		spinText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		spinText.setText(Strings.get(R.string.spin));
		row6.addView(spinText);
		// Final so the toggle's listener can show or hide these rows. They are created before the
		// toggle but filled and added to the table after it.
		final TableRow row7 = new TableRow(brushDialog.getContext());
		final TableRow row8 = new TableRow(brushDialog.getContext());
		ToggleButton spinToggle = new ToggleButton(brushDialog.getContext());
		spinToggle.setTextOn(Strings.get(R.string.on));
		spinToggle.setTextOff(Strings.get(R.string.off));
		spinToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				rotation.spin = isChecked;
				BrushManager.brush = PainterStandard.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				// The rate rows are shown only while spin is on; GONE also removes their space
				// from the table.
				if (rotation.spin) {
					row7.setVisibility(View.VISIBLE);
					row8.setVisibility(View.VISIBLE);
				} else {
					row7.setVisibility(View.GONE);
					row8.setVisibility(View.GONE);
				}
				strokeView.setBrush(PainterStandard.this);
			}
		});
		// setChecked calls the listener only when the state changes, so when spin is already off
		// the listener does not run. The block below therefore sets the rows' visibility directly
		// in both cases.
		spinToggle.setChecked(rotation.spin);
		if (rotation.spin) {
			row7.setVisibility(View.VISIBLE);
			row8.setVisibility(View.VISIBLE);
		} else {
			row7.setVisibility(View.GONE);
			row8.setVisibility(View.GONE);
		}
		row6.addView(spinToggle);	
		tb.addView(row6, i++);
		
		row7.addView(spinAmountText);
		row7.addView(spinAmountValue);
		tb.addView(row7, i++);
		row8.addView(spinAmount, params);
		tb.addView(row8, i++);
		
		// Called only after all of this brush's rows are in the table.
		super.setupDialog(brushDialog, strokeView);
	}
}
