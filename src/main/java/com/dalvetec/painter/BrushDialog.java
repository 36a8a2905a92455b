/*
 * Builds the brush settings panel inside a supplied bar and wires each control straight to static
 * settings fields on PaintManager, Brush, Pressure, FatFinger and LazyFinger. show() stores the
 * activity and default SharedPreferences in static fields, empties the bar's container, then
 * inflates and appends the basic, brush-specific, blend, pressure and cursor sections in that
 * order. Most brush-affecting handlers finish with BrushManager.savePrevBrushSettings,
 * BrushManager.create and Symmetry.init, so the current brush is rebuilt from the updated statics.
 * The preset and restore buttons rebuild the whole panel by calling show() again. The static
 * activity and prefs must be set by show() before any add method runs, because every section and
 * listener reads them.
 */
package com.dalvetec.painter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.interpolators.InterpolationView;
import com.dalvetec.infinitestudio.sketchbook.CustomStrokeView;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.sketchbook.Symmetry;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.infinitestudio.sketchbook.cursors.FatFinger;
import com.dalvetec.infinitestudio.sketchbook.cursors.LazyFinger;
import com.dalvetec.painterfull.PainterMain;
import com.dalvetec.painterfull.R;

public class BrushDialog {
	
	/**
	 * Keys that record whether each collapsible section's table is expanded. They are read with a
	 * default of false, so a section starts collapsed until its header is clicked, and each click
	 * writes the new state back.
	 */
	public static final String PREF_SHOW_SPECIFIC_SETTINGS = "PREF_SHOW_SPECIFIC_SETTINGS";
	public static final String PREF_SHOW_BLEND_SETTINGS = "PREF_SHOW_BLEND_SETTINGS";
	public static final String PREF_SHOW_PRESSURE_SETTINGS = "PREF_SHOW_PRESSURE_SETTINGS";
	public static final String PREF_SHOW_CURSOR_SETTINGS = "PREF_SHOW_CURSOR_SETTINGS";

	/**
	 * Overwritten on every show() call. Listeners read it later, so it always refers to the
	 * activity from the most recent show().
	 */
	static Activity activity;

	static SharedPreferences prefs;

	/**
	 * Kept so the preset and restore listeners can pass the same bar back into show() when they
	 * rebuild the panel.
	 */
	private static ViewGroup brushSettings;

	/**
	 * Runs again whenever a preset or restore button is pressed, so it must be able to rebuild
	 * from scratch with the container already populated.
	 */
	public static void show(Activity dialogActivity, final Brush brush, ViewGroup brushSettingsBar) {
		
		activity = dialogActivity;
		
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		
		ViewGroup items = brushSettingsBar;
		// The same preview view goes to the basic and brush-specific sections. The size and
		// opacity handlers re-point it at BrushManager.brush after each rebuild.
		final CustomStrokeView strokeView = BrushesDialog.getStrokeView(activity);
		strokeView.setBrush(brush);
		
		ViewGroup container = (ViewGroup)items.findViewById(R.id.container);
		// Clearing first means a repeated show() replaces the old sections instead of appending a
		// second copy of them.
		container.removeAllViews();
		
		brushSettings = brushSettingsBar;
		
		// The call order fixes the on-screen order of the sections, and prefs and activity are
		// already set for all of them.
		addBasicSettings(container, brush, strokeView);
		
		addBrushSpecificSettings(container, brush, strokeView);

		addBlendSettings(container, brush);
		
		addPressureSettings(container, brush);
		
		addCursorSettings(container);
		
		// Reset at the end of every show(), including the nested calls made by the preset and
		// restore buttons.
		Brush.test = false;
		
	}
	
    /**
     * Adds the always-open section with five preset buttons, size and opacity sliders and a
     * restore button.
     */
    private static void addBasicSettings(ViewGroup items, final Brush brush, final CustomStrokeView strokeView) {
		
		View basicSettings = activity.getLayoutInflater().inflate(R.layout.basic_settings, null);

        ViewGroup brushSettingsHeader = basicSettings.findViewById(R.id.basic_settings_header);
        // The click handler is empty, so unlike the other sections this one cannot be collapsed
        // and has no PREF_SHOW key.
        brushSettingsHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

            }
        });
		
		Button preset1 = basicSettings.findViewById(R.id.preset_1);
		// Each preset button follows the same steps with its own index from 0 to 4. It saves the
		// current type's settings, sets the preset index, persists it through PainterMain.prefs
		// rather than the local prefs field, builds a new brush and re-initialises symmetry. It
		// then rebuilds the panel around whatever BrushManager.brush now is.
		preset1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.brush.preset = 0;
				BrushManager.brush.savePreset(PainterMain.prefs);
				BrushManager.create();

				Symmetry.init();

				show(activity, BrushManager.brush, brushSettings);
			}
		});

		Button preset2 = basicSettings.findViewById(R.id.preset_2);
		preset2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.brush.preset = 1;
				BrushManager.brush.savePreset(PainterMain.prefs);
				BrushManager.create();

				Symmetry.init();

				show(activity, BrushManager.brush, brushSettings);
			}
		});

		Button preset3 = basicSettings.findViewById(R.id.preset_3);
		preset3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.brush.preset = 2;
				BrushManager.brush.savePreset(PainterMain.prefs);
				BrushManager.create();

				Symmetry.init();

				show(activity, BrushManager.brush, brushSettings);
			}
		});

		Button preset4 = basicSettings.findViewById(R.id.preset_4);
		preset4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.brush.preset = 3;
				BrushManager.brush.savePreset(PainterMain.prefs);
				BrushManager.create();

				Symmetry.init();

				show(activity, BrushManager.brush, brushSettings);
			}
		});

		Button preset5 = basicSettings.findViewById(R.id.preset_5);
		preset5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other four buttons, this one first makes the brush passed to show()
				// the current BrushManager.brush, so savePrevBrushSettings and savePreset act on
				// that brush.
				BrushManager.brush = brush;
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.brush.preset = 4;
				BrushManager.brush.savePreset(PainterMain.prefs);
				BrushManager.create();

				Symmetry.init();

				show(activity, BrushManager.brush, brushSettings);
			}
		});

		// All five buttons are reset to the empty background and then at most one is marked
		// active. A preset value outside 0..4 leaves every button empty.
		preset1.setBackgroundResource(R.drawable.preset_empty);
		preset2.setBackgroundResource(R.drawable.preset_empty);
		preset3.setBackgroundResource(R.drawable.preset_empty);
		preset4.setBackgroundResource(R.drawable.preset_empty);
		preset5.setBackgroundResource(R.drawable.preset_empty);
		if (brush.preset == 0) {
			preset1.setBackgroundResource(R.drawable.preset_active);
		} else if (brush.preset == 1) {
			preset2.setBackgroundResource(R.drawable.preset_active);
		} else if (brush.preset == 2) {
			preset3.setBackgroundResource(R.drawable.preset_active);
		} else if (brush.preset == 3) {
			preset4.setBackgroundResource(R.drawable.preset_active);
		} else if (brush.preset == 4) {
			preset5.setBackgroundResource(R.drawable.preset_active);
		}
		
		final TextView sizeSeekVal = basicSettings.findViewById(R.id.size_value);
		// The initial label truncates the width to an int, while the change handler prints
		// PaintManager.width directly.
		sizeSeekVal.setText("" + (int)PaintManager.width);
        SeekBar sizeSeek = basicSettings.findViewById(R.id.size_seek);
        // With the +1 offset below, a max of 99 gives widths from 1 to 100. For example, progress
        // 0 gives width 1 and progress 99 gives width 100, so the width is never zero.
        sizeSeek.setMax(99);
        // The listener is attached before setProgress on the last line of this block, so that call
        // can itself run onProgressChanged when the progress actually changes.
        sizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				strokeView.setBrush(BrushManager.brush);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				PaintManager.width = progress+1;
				// The panel's brush is made current before PaintManager.create on every step, the
				// same order used by the other slider and toggle handlers.
				BrushManager.brush = brush;
				PaintManager.create();
				sizeSeekVal.setText("" + PaintManager.width);
			}
		});
        // Inverse of the +1 mapping, so width 100 maps to progress 99. A width above 100 is
        // clamped to the bar's maximum by SeekBar.
        sizeSeek.setProgress((int)(PaintManager.width-1));
		
		final TextView opacitySeekVal = basicSettings.findViewById(R.id.opacity_value);
		opacitySeekVal.setText("" + PaintManager.flow);
        SeekBar opacitySeek = basicSettings.findViewById(R.id.opacity_seek);
        // A max of 254 with the +1 offset gives flow from 1 to 255, so flow never reaches zero
        // from this slider.
        opacitySeek.setMax(254);
        opacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				strokeView.setBrush(BrushManager.brush);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// For vector brushes, alpha is set to the same 1..255 value as flow.
				if(BrushManager.isVectorBrush()) {
					PaintManager.alpha = progress+1;
				}
				PaintManager.flow = progress+1;
				BrushManager.brush = brush;
				PaintManager.create();
				// shown as a percentage of the 0..255 flow range
				opacitySeekVal.setText("" + (int)(PaintManager.flow/2.55f));
			}
		});
        // Inverse of the +1 mapping. For example, flow 128 gives progress 127, and the handler's
        // label then reads (int)(128/2.55) = 50.
        opacitySeek.setProgress((int)(PaintManager.flow-1));

		Button restore = basicSettings.findViewById(R.id.restore_button);
		restore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset runs before load, so load runs after reset has been applied to the same
				// default prefs. The panel is then rebuilt around BrushManager.brush as it stands
				// after create, not around the brush captured here.
				brush.resetToDefaultSettings(prefs);
				brush.load(prefs);
				BrushManager.create();
				Symmetry.init();
				show(activity, BrushManager.brush, brushSettings);
			}
		});
		
		// The section is added only after every control in it has been wired and initialised.
		items.addView(basicSettings);
		
	}

	/**
	 * The rows of this section come entirely from brush.setupDialog. The local variable named
	 * brushSettings here hides the static field of the same name.
	 */
	private static void addBrushSpecificSettings(ViewGroup items, final Brush brush, final CustomStrokeView strokeView) {

		View brushSettings = activity.getLayoutInflater().inflate(R.layout.brush_specific_settings, null);

        final TableLayout tb = brushSettings.findViewById(R.id.brush_attributes_table);

        ViewGroup brushSettingsHeader = brushSettings.findViewById(R.id.brush_settings_header);
        brushSettingsHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Flips the table between GONE and VISIBLE and commits the new state under this
				// section's key. The same pattern repeats for the blend, pressure and cursor
				// headers.
				if (tb.getVisibility() == View.GONE) {
					tb.setVisibility(View.VISIBLE);
					prefs.edit().putBoolean(PREF_SHOW_SPECIFIC_SETTINGS, true).commit();
				} else {
					tb.setVisibility(View.GONE);
					prefs.edit().putBoolean(PREF_SHOW_SPECIFIC_SETTINGS, false).commit();
				}
			}
		});

		if (prefs.getBoolean(PREF_SHOW_SPECIFIC_SETTINGS, false) == false) {
			tb.setVisibility(View.GONE);
		}

		// setupDialog receives the inflated view and the preview. The child-count check below
		// depends on it adding rows to the brush_attributes_table.
		brush.setupDialog(brushSettings, strokeView);
		
		// A brush whose setupDialog adds no rows gets no section at all.
		if (tb.getChildCount() > 0) {
			items.addView(brushSettings);
		}
	}

    /**
     * Adds the blend section: mix and fade-out toggles with decay sliders, strength and smudge
     * sliders, and four layer toggles.
     */
    private static void addBlendSettings(ViewGroup items, final Brush brush) {

		View blendSettings = activity.getLayoutInflater().inflate(R.layout.blend_settings, null);
		
        final TableLayout tb = blendSettings.findViewById(R.id.blend_settings_table);

        ViewGroup blendSettingsHeader = blendSettings.findViewById(R.id.blend_settings_header);
        blendSettingsHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (tb.getVisibility() == View.GONE) {
					tb.setVisibility(View.VISIBLE);
					prefs.edit().putBoolean(PREF_SHOW_BLEND_SETTINGS, true).commit();
				} else {
					tb.setVisibility(View.GONE);
					prefs.edit().putBoolean(PREF_SHOW_BLEND_SETTINGS, false).commit();
				}
			}
		});
		
		if (prefs.getBoolean(PREF_SHOW_BLEND_SETTINGS, false) == false) {
			tb.setVisibility(View.GONE);
		}
		
        final TableRow mixTextRow = blendSettings.findViewById(R.id.mix_text_row);
        final TableRow mixSeekRow = blendSettings.findViewById(R.id.mix_seek_row);
        ToggleButton mixToggle = blendSettings.findViewById(R.id.mix_toggle);
        // Brush.mixOn is a static field, so the toggle changes mixing for all brushes. It triggers
        // a full rebuild and shows or hides the decay rows.
        mixToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Brush.mixOn = isChecked;
				
				BrushManager.brush = brush;
				PaintManager.create();
				
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();

                if (Brush.mixOn) {
                    mixTextRow.setVisibility(View.VISIBLE);
                    mixSeekRow.setVisibility(View.VISIBLE);
                }
				else {
                    mixTextRow.setVisibility(View.GONE);
                    mixSeekRow.setVisibility(View.GONE);
                }
			}
		});
		// setChecked runs the listener only when the checked state actually changes, which would
		// include its rebuild. The visibility block below covers the case where no callback fires.
		mixToggle.setChecked(Brush.mixOn);

        if (Brush.mixOn) {
            mixTextRow.setVisibility(View.VISIBLE);
            mixSeekRow.setVisibility(View.VISIBLE);
        }
		else {
            mixTextRow.setVisibility(View.GONE);
            mixSeekRow.setVisibility(View.GONE);
        }
		
		final TextView mixSeekVal = blendSettings.findViewById(R.id.mix_value);
		mixSeekVal.setText("" + Brush.mixDecay);
        SeekBar mixSeek = blendSettings.findViewById(R.id.mix_seek);
        mixSeek.setMax(100);
        // Like the size slider, the rebuild runs only when the drag stops.
        mixSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// maps 0..100 onto a decay of 0.05..3.0
				Brush.mixDecay = (progress/100.0f * 2.95f) + 0.05f;
				mixSeekVal.setText("" + Brush.mixDecay);
				BrushManager.brush = brush;
				PaintManager.create();
			}
		});
        // Inverse of the decay mapping. For example, mixDecay 1.525 gives (1.475/2.95)*100 = 50.
        // The truncating cast can land one step low because of float rounding.
        mixSeek.setProgress((int)(((Brush.mixDecay-0.05f)/2.95f)*100.0f));
		

		final TableRow fadeOutTextRow = blendSettings.findViewById(R.id.fade_out_text_row);
		final TableRow fadeOutSeekRow = blendSettings.findViewById(R.id.fade_out_seek_row);
		ToggleButton fadeOutToggle = blendSettings.findViewById(R.id.fade_out_toggle);
		// Mirrors the mix toggle for Brush.fadeOut and its own pair of rows.
		fadeOutToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Brush.fadeOut = isChecked;
			
				BrushManager.brush = brush;
				PaintManager.create();
				
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();

                if (Brush.fadeOut) {
                    fadeOutTextRow.setVisibility(View.VISIBLE);
                    fadeOutSeekRow.setVisibility(View.VISIBLE);
                }
				else {
                    fadeOutTextRow.setVisibility(View.GONE);
                    fadeOutSeekRow.setVisibility(View.GONE);
                }
			}
		});
		fadeOutToggle.setChecked(Brush.fadeOut);

        if (Brush.fadeOut) {
            fadeOutTextRow.setVisibility(View.VISIBLE);
            fadeOutSeekRow.setVisibility(View.VISIBLE);
        }
		else {
            fadeOutTextRow.setVisibility(View.GONE);
            fadeOutSeekRow.setVisibility(View.GONE);
        }
		
		final TextView fadeOutSeekVal = blendSettings.findViewById(R.id.fade_out_value);
		fadeOutSeekVal.setText("" + Brush.alphaDecay);
        SeekBar fadeOutSeek = blendSettings.findViewById(R.id.fade_out_seek);
        fadeOutSeek.setMax(100);
        // Unlike the mix slider, this one performs the full rebuild on every progress step in
        // onProgressChanged, and its stop handler does nothing.
        fadeOutSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// maps 0..100 onto a decay of 0.05..10.0
				Brush.alphaDecay = (progress/100.0f * 9.95f) + 0.05f;
				fadeOutSeekVal.setText("" + Brush.alphaDecay);
				BrushManager.brush = brush;
				PaintManager.create();
				
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
			}
		});
        // Inverse of the fade-out mapping. For example, alphaDecay 5.025 gives (4.975/9.95)*100 =
        // 50.
        fadeOutSeek.setProgress((int)(((Brush.alphaDecay-0.05f)/9.95f)*100.0f));
		
		
		
		final TextView strengthSeekVal = blendSettings.findViewById(R.id.strength_value);
		strengthSeekVal.setText("" + Brush.blendStrength);
        SeekBar blendSeek = blendSettings.findViewById(R.id.strength_seek);
        // A max of 99 with the +1 offset gives a blend strength from 1 to 100, and the initial
        // setProgress subtracts the same 1.
        blendSeek.setMax(99);
        blendSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Brush.blendStrength = progress+1;
				BrushManager.brush = brush;
				PaintManager.create();
				strengthSeekVal.setText("" + Brush.blendStrength);
			}
		});
        blendSeek.setProgress(Brush.blendStrength-1);

		final TextView smudgeSeekVal = blendSettings.findViewById(R.id.smudge_value);
		smudgeSeekVal.setText("" + Brush.smudgeStrength);
        SeekBar smudgeSeek = blendSettings.findViewById(R.id.smudge_seek);
        // Same 1..100 mapping as blend strength, applied to Brush.smudgeStrength.
        smudgeSeek.setMax(99);
        smudgeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Brush.smudgeStrength = progress+1;
				BrushManager.brush = brush;
				PaintManager.create();
				smudgeSeekVal.setText("" + Brush.smudgeStrength);
			}
		});
        smudgeSeek.setProgress(Brush.smudgeStrength-1);

        // Each of the four layer toggles sets a static Brush flag and commits it under a literal
        // PREF_BLEND key, without rebuilding the brush. Because setChecked follows the listener,
        // opening the panel can write the pref whenever the flag differs from the button's initial
        // state.
        ToggleButton considerBottomLayersToggle = blendSettings.findViewById(R.id.consider_bottom_layers_toggle);
        considerBottomLayersToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Brush.blendBottomLayers = isChecked;
				prefs.edit().putBoolean("PREF_BLEND_BOTTOM_LAYERS", Brush.blendBottomLayers).commit();
			}
		});
        considerBottomLayersToggle.setChecked(Brush.blendBottomLayers);

		ToggleButton considerCurrentLayerToggle = blendSettings.findViewById(R.id.consider_current_layer_toggle);
        considerCurrentLayerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Brush.blendCurrentLayer = isChecked;
				prefs.edit().putBoolean("PREF_BLEND_CURRENT_LAYER", Brush.blendCurrentLayer).commit();
			}
		});
        considerCurrentLayerToggle.setChecked(Brush.blendCurrentLayer);

		ToggleButton considerCurrentStrokeToggle = blendSettings.findViewById(R.id.consider_current_stroke_toggle);
        considerCurrentStrokeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Brush.blendCurrentStroke = isChecked;
				prefs.edit().putBoolean("PREF_BLEND_CURRENT_STROKE", Brush.blendCurrentStroke).commit();
			}
		});
        considerCurrentStrokeToggle.setChecked(Brush.blendCurrentStroke);

		ToggleButton considerTopLayersToggle = blendSettings.findViewById(R.id.consider_top_layers_toggle);
        considerTopLayersToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Brush.blendTopLayers = isChecked;
				prefs.edit().putBoolean("PREF_BLEND_TOP_LAYERS", Brush.blendTopLayers).commit();
			}
		});
        considerTopLayersToggle.setChecked(Brush.blendTopLayers);

		items.addView(blendSettings);
	}
	
	/**
	 * Adds the pressure section: an on/off toggle, a mode spinner and a curve slider with a live
	 * curve preview.
	 */
	private static void addPressureSettings(ViewGroup items, final Brush brush) {
		
		View pressureSettings = activity.getLayoutInflater().inflate(R.layout.pressure_settings, null);

        final TableLayout tb = pressureSettings.findViewById(R.id.pressure_settings_table);

        ViewGroup pressureSettingsHeader = pressureSettings.findViewById(R.id.pressure_settings_header);
        pressureSettingsHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (tb.getVisibility() == View.GONE) {
					tb.setVisibility(View.VISIBLE);
					prefs.edit().putBoolean(PREF_SHOW_PRESSURE_SETTINGS, true).commit();
				} else {
					tb.setVisibility(View.GONE);
					prefs.edit().putBoolean(PREF_SHOW_PRESSURE_SETTINGS, false).commit();
				}
			}
		});
		
		if (prefs.getBoolean(PREF_SHOW_PRESSURE_SETTINGS, false) == false) {
			tb.setVisibility(View.GONE);
		}

        ToggleButton pressureToggle = pressureSettings.findViewById(R.id.pressure_toggle);
        pressureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// This only flips Pressure.on. It neither persists the value nor rebuilds the
				// brush.
				Pressure.on = isChecked;
			}
		});
		pressureToggle.setChecked(Pressure.on);

		Spinner pressTypes = pressureSettings.findViewById(R.id.pressure_spinner);
		// The item order defines Pressure.mode: 0 is size, 1 is opacity and 2 is both.
		ArrayAdapter<CharSequence> pressAdapter = new ArrayAdapter<>(activity,
				android.R.layout.simple_spinner_item, new String[] {
						Strings.get(R.string.size),
						Strings.get(R.string.opacity),
						Strings.get(R.string.size_and_opacity) });
		pressAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pressTypes.setAdapter(pressAdapter);

		// Every selection triggers a full rebuild. A spinner also reports its initial selection
		// once it is laid out, so opening the panel can run this handler too.
		pressTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						Pressure.mode = position;
						BrushManager.brush = brush;
						PaintManager.create();
						BrushManager.savePrevBrushSettings(BrushManager.type);
						BrushManager.create();
						Symmetry.init();
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
				});

		// Pressure.mode must be 0, 1 or 2 to match one of the three adapter entries.
		pressTypes.setSelection(Pressure.mode);

		final InterpolationView curveView = pressureSettings.findViewById(R.id.pressure_curve_view);
		final TextView curveSeekVal = pressureSettings.findViewById(R.id.curve_value);
        SeekBar curveSeek = pressureSettings.findViewById(R.id.curve_seek);
        // No max is set, so SeekBar's default of 100 applies and the curve ranges from -5.0 to
        // 5.0. For example, progress 50 gives 0.0 and progress 100 gives 5.0.
        curveSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// progress is centred so that the curve ranges around zero
				Pressure.curve = (progress/10.0f) - 5.0f;
				curveSeekVal.setText("" + Pressure.curve);
				// The preview is handed the freshly computed curve on every step, so it tracks the
				// slider while it is dragged.
				curveView.setInterpolator(Pressure.getPressureCurve());
			}
		});
        // Inverse of the mapping. For example, curve -2.5 gives (2.5)*10 = progress 25.
        curveSeek.setProgress((int)((Pressure.curve+5.0f)*10.0f));
		
		items.addView(pressureSettings);
	}

    /**
     * Adds the cursor section for the fat-finger offset and the lazy-finger radius. Its controls
     * only set static fields and never rebuild the brush.
     */
    private static void addCursorSettings(ViewGroup items) {
		
		View cursorSettings = activity.getLayoutInflater().inflate(R.layout.cursor_settings, null);

        final TableLayout tb = cursorSettings.findViewById(R.id.cursor_settings_table);

        ViewGroup cursorSettingsHeader = cursorSettings.findViewById(R.id.cursor_settings_header);
        cursorSettingsHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (tb.getVisibility() == View.GONE) {
					tb.setVisibility(View.VISIBLE);
					prefs.edit().putBoolean(PREF_SHOW_CURSOR_SETTINGS, true).commit();
				} else {
					tb.setVisibility(View.GONE);
					prefs.edit().putBoolean(PREF_SHOW_CURSOR_SETTINGS, false).commit();
				}
			}
		});
		
		if (prefs.getBoolean(PREF_SHOW_CURSOR_SETTINGS, false) == false) {
			tb.setVisibility(View.GONE);
		}
		
        final TableRow fatDesc = cursorSettings.findViewById(R.id.fat_desc);
        final TableRow fatTextRow = cursorSettings.findViewById(R.id.fat_text_row);
        final TableRow fatTextRow2 = cursorSettings.findViewById(R.id.fat_text_row2);
        final TableRow fatSeekRow = cursorSettings.findViewById(R.id.fat_seek_row);
        final TableRow fatSeekRow2 = cursorSettings.findViewById(R.id.fat_seek_row2);
        ToggleButton fatToggle = cursorSettings.findViewById(R.id.fat_toggle);
        // Shows or hides the description row and both text and slider row pairs together with
        // FatFinger.active.
        fatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				FatFinger.active = isChecked;

                if (FatFinger.active) {
                    fatDesc.setVisibility(View.VISIBLE);
                    fatTextRow.setVisibility(View.VISIBLE);
                    fatTextRow2.setVisibility(View.VISIBLE);
                    fatSeekRow.setVisibility(View.VISIBLE);
                    fatSeekRow2.setVisibility(View.VISIBLE);
                }
				else {
                    fatDesc.setVisibility(View.GONE);
                    fatTextRow.setVisibility(View.GONE);
                    fatTextRow2.setVisibility(View.GONE);
                    fatSeekRow.setVisibility(View.GONE);
                    fatSeekRow2.setVisibility(View.GONE);
                }
			}
		});
        fatToggle.setChecked(FatFinger.active);

		final TextView fatSeekVal = cursorSettings.findViewById(R.id.fatmag_value);
		fatSeekVal.setText(FatFinger.fatMag + "px");
        SeekBar fatSeek = cursorSettings.findViewById(R.id.fat_seek);
        // With the +50 offset, the magnitude runs from 50 to 250 px. For example, progress 0 gives
        // 50px.
        fatSeek.setMax(200);
        fatSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				FatFinger.fatMag = progress+50;
				fatSeekVal.setText(FatFinger.fatMag + "px");
			}
		});
        // A fatMag below 50 would give a negative progress, which SeekBar clamps to 0.
        fatSeek.setProgress(FatFinger.fatMag-50);
		
		
		final TextView fatSeekVal2 = cursorSettings.findViewById(R.id.fatang_value);
		fatSeekVal2.setText("" + (FatFinger.angleOffset));
        SeekBar fatSeek2 = cursorSettings.findViewById(R.id.fat_seek2);
        // The angle offset takes whole values from 0 to 359, stored without any offset.
        fatSeek2.setMax(359);
        fatSeek2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				FatFinger.angleOffset = progress;
				fatSeekVal2.setText("" + (FatFinger.angleOffset));
			}
		});
        fatSeek2.setProgress(FatFinger.angleOffset);
		
        final TableRow lazyDesc = cursorSettings.findViewById(R.id.lazy_desc);
        final TableRow lazyTextRow = cursorSettings.findViewById(R.id.lazy_text_row);
        final TableRow lazySeekRow = cursorSettings.findViewById(R.id.lazy_seek_row);
        ToggleButton lazyToggle = cursorSettings.findViewById(R.id.lazy_toggle);
        // Same show/hide pattern as the fat-finger toggle, applied to the three lazy-finger rows.
        lazyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				LazyFinger.active = isChecked;

				if (LazyFinger.active) {
					lazyDesc.setVisibility(View.VISIBLE);
					lazyTextRow.setVisibility(View.VISIBLE);
					lazySeekRow.setVisibility(View.VISIBLE);
				}
				else {
					lazyDesc.setVisibility(View.GONE);
					lazyTextRow.setVisibility(View.GONE);
					lazySeekRow.setVisibility(View.GONE);
				}
			}
		});
        lazyToggle.setChecked(LazyFinger.active);

		final TextView lazySeekVal = cursorSettings.findViewById(R.id.lazy_value);
		lazySeekVal.setText("" + LazyFinger.radius + "px");
        SeekBar lazySeek = cursorSettings.findViewById(R.id.lazy_seek);
        // The radius is the raw progress, from 0 to 100 px.
        lazySeek.setMax(100);
        lazySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				LazyFinger.radius = progress;
				lazySeekVal.setText("" + LazyFinger.radius + "px");
			}
		});
        lazySeek.setProgress(LazyFinger.radius);
		
		// Appended last, so the cursor section always sits at the bottom of the container.
		items.addView(cursorSettings);
	}
	
}
