package com.dalvetec.painterfull;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MainView;
import com.dalvetec.infinitestudio.RadialSeek;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.color.ColorPickerView;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.interpolators.InterpolationView;
import com.dalvetec.infinitestudio.interpolators.LinearInterpolator;
import com.dalvetec.infinitestudio.sketchbook.ActionManager;
import com.dalvetec.infinitestudio.sketchbook.AspectRatio;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.CustomStrokeView;
import com.dalvetec.infinitestudio.sketchbook.Layer;
import com.dalvetec.infinitestudio.sketchbook.ReferenceView;
import com.dalvetec.infinitestudio.sketchbook.Sketchbook;
import com.dalvetec.infinitestudio.sketchbook.Symmetry;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.HeadManager;
import com.dalvetec.infinitestudio.sketchbook.paper.PaperManager;
import com.dalvetec.infinitestudio.sketchbook.tools.Eyedropper;
import com.dalvetec.infinitestudio.sketchbook.tools.MeshTool;
import com.dalvetec.infinitestudio.sketchbook.tools.PaintBucket;
import com.dalvetec.infinitestudio.sketchbook.tools.Transformer;
import com.dalvetec.painter.BrushesDialog;
import com.dalvetec.painter.ColorButtonView;
import com.dalvetec.painter.ColorsDialog;
import com.dalvetec.painter.ImageRetriever;
import com.dalvetec.painter.PainterMainView;
import com.dalvetec.painter.PenOnlyView;
import com.dalvetec.painter.SizeButtonView;
import com.dalvetec.painter.brushes.PainterBrushTypes;
import com.dalvetec.painter.brushes.PainterHeadTypes;
import com.dalvetec.painter.brushes.Protractor;
import com.dalvetec.painter.paper.PainterPaperTypes;
import java.util.List;

/**
 * Main editor activity: wires every toolbar button, slider and popup bar of the painting screen,
 * and registers for accelerometer updates so it can receive sensor events.
 */
public class PainterMain extends Main implements SensorEventListener {
	private ViewGroup acceptBar;
	private Button blend;
	private ViewGroup brushesBar;
	private Button bucket;
	private ColorButtonView colorBtn;
	private ViewGroup colorsBar;
	private boolean fromProjectManager;
	private ViewGroup layerBar;
	private ViewGroup leftBar;
	private Button lockButton;
	private View lockText;
	private ViewGroup modesBar;
	private Button modesButton;
	private Button penButton;
	ProgressBar pr;
	private Button redo;
	private ReferenceView referenceView;
	private ViewGroup refsBar;
	private Button refsButton;
	private ViewGroup rightBar;
	private Button rubButton;
	private SizeButtonView sizeBtn;
	private View smokeScreen;
	private boolean starting;
	private Button sym;
	private ViewGroup symPanel;
	private ViewGroup topBar;
	private Button traceButton;
	private ViewGroup traceContainer;
	private RadialSeek traceSeek;
	private Button undo;
	private Button warp;
	private ViewGroup warpBarLeft;
	private ViewGroup warpBarRight;
	private RadialSeek warpBloatSeek;
	private RadialSeek warpMoveSeek;
	private RadialSeek warpRippleSeek;
	private RadialSeek warpSizeSeek;
	private RadialSeek warpSwirlSeek;
	private RadialSeek warpTipSeek;
	private SensorManager sensorManager = null;
	ProgressDialog pd = null;
	boolean progress = false;
	List<Layer> layers;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		lock = false;
		spen = false;
		amazon = false;
		samsung = false;
        
		res = getResources();
		//register the custom brush, paper and head types
		BrushManager.brushTypes = new PainterBrushTypes();
		PaperManager.paperTypes = new PainterPaperTypes();
		HeadManager.headTypes = new PainterHeadTypes();
		PaperManager.refresh();
		Strings.init(this);
		
		Intent i = getIntent();
		if(i != null){
			fromProjectManager = i.getBooleanExtra("from_pm", false);
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		ImageRetriever.init(prefs);
		AspectRatio.init(prefs);
		PaintManager.init(this);
		BrushManager.init(this);
		controls = getMainControls();

		projectName = prefs.getString("PREF_PROJECT_NAME", null);
		FileManager.init(this, "Painter");
		
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
	    int height = dm.heightPixels;
	    Camera.screen_w = width;
		Camera.screen_h = height;

	    if(amazon) setContentView(R.layout.main_amazon);
		else setContentView(R.layout.main);

        // A non-null value holds the screen index retained across a configuration change; it is
        // read but not used.
        Object data = getLastNonConfigurationInstance();
    	if (data == null) {
    		Bundle b = getIntent().getExtras(); 
    		if(b != null) {
    			if (b.isEmpty()) {

				}
    		}
		} else {
			int screen = ((Integer)data).intValue();

		}
		zoom = (TextView) findViewById(R.id.zoom_text);

		lockText = findViewById(R.id.lock_bar);
		TextView lockTextText = (TextView) findViewById(R.id.lock_text);
		lockTextText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String uri;
				// The store link for the lock banner depends on which build flags are set; samsung
				// takes precedence over spen.
				if(samsung){
					uri = "samsungapps://ProductDetail/com.dalvetec.painternote";
				} else if(spen){
					uri = "market://details?id=com.dalvetec.painternote";
				} else {
					uri = "market://details?id=com.dalvetec.painterfull";
				}
		        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		        startActivity(i);
			}
		});
		
		// The loading dialog cannot be cancelled and stays open until a handler message dismisses
		// it.
		pd = ProgressDialog.show(this, Strings.get(R.string.loading), Strings.get(R.string.loading_project), true, false);
        res = getResources();
		pr = (ProgressBar) findViewById(R.id.progressImage);
        view = (PainterMainView) findViewById(R.id.main_view);
		starting = prefs.getBoolean("PREF_TUTORIAL", true);
		vibrateOn = prefs.getBoolean("PREF_VIBRATE_ON", true);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// The fastest delay gives the highest accelerometer event rate, at a higher battery cost.
		sensorManager.registerListener(this, 
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_FASTEST);

		smokeScreen = findViewById(R.id.smoke_screen);
		smokeScreen.setOnClickListener(new OnClickListener() {
		@Override
			public void onClick(View v) {
				// Tapping outside the open panels saves brush or colour changes first, then hides
				// every panel together with the backdrop.
				if(brushesBar.getVisibility() == View.VISIBLE)
					BrushesDialog.save();
				if(colorsBar.getVisibility() == View.VISIBLE)
					ColorsDialog.onDismiss();
				smokeScreen.setVisibility(View.GONE);
				refsBar.setVisibility(View.GONE);
				layerBar.setVisibility(View.GONE);
				brushesBar.setVisibility(View.GONE);
				colorsBar.setVisibility(View.GONE);
			}
		});
		
		colorBtn = (ColorButtonView) findViewById(R.id.colors_button);
		sizeBtn = (SizeButtonView) findViewById(R.id.brushes_button);
		layerBar = (ViewGroup) findViewById(R.id.layer_bar);
		refsBar = (ViewGroup) findViewById(R.id.refs_bar);
		View brushesFlipper = findViewById(R.id.brushes_flipper);
		Button brushesToSettingsButton = (Button) findViewById(R.id.settings_toggle);
		Button settingsToBrushesButton = (Button) findViewById(R.id.brushes_toggle);
		CustomStrokeView strokeView = (CustomStrokeView) findViewById(R.id.stroke_view);
		BrushesDialog.setStrokeView(strokeView);

		referenceView = (ReferenceView) findViewById(R.id.reference_view);
		referenceView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				referenceView.hide();
			}
		});
		// Sets the reference view's press feedback; it takes 0.99, while the toolbar buttons use
		// 0.8.
		Gallery.setPressAction(referenceView, .99f);

		//with the flipper layout, brushes and settings are shown one at a time
		if(brushesFlipper != null){
			final View brushesContainer = (View) findViewById(R.id.brushes_bar);
			final View settingsContainer = (View) findViewById(R.id.settings_bar);
			// The settings pane starts hidden, so only the brush list shows at first.
			settingsContainer.setVisibility(View.GONE);
			brushesToSettingsButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					settingsContainer.setVisibility(View.VISIBLE);
					brushesContainer.setVisibility(View.GONE);
				}
			});
			settingsToBrushesButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					brushesContainer.setVisibility(View.VISIBLE);
					settingsContainer.setVisibility(View.GONE);
				}
			});
			
			Gallery.setPressAction(brushesToSettingsButton, .8f);
			Gallery.setPressAction(settingsToBrushesButton, .8f);
		}

		penButton = (Button) findViewById(R.id.pen_btn);
		penButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                PenOnlyView.penActive = !PenOnlyView.penActive;
                if(PenOnlyView.penActive)
                    penButton.setBackgroundResource(R.drawable.pen_active_button);
                else
                    penButton.setBackgroundResource(R.drawable.pen_button);
			}
		});
		Gallery.setPressAction(penButton, .8f);

		warp = (Button) findViewById(R.id.warp_btn);
		warp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Brush.blend = false;
				PainterMainView.smudge = false;
				view.deselectTools();
				// The warp mesh covers the full canvas, from (0,0) to Camera.w by Camera.h, with
				// identity matrices.
				MeshTool.init(new RectF(0, 0, Camera.w, Camera.h), new Matrix(), new Matrix());
				PainterMainView.liquify = true;
				hideMenuBars();
			    acceptBar.setVisibility(View.VISIBLE);
			    warpBarLeft.setVisibility(View.VISIBLE);
			    warpBarRight.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(287);
			}
		});
		Gallery.setPressAction(warp, .8f);
		
		Button acceptButton = (Button) findViewById(R.id.accept_btn);
		acceptButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accept has three meanings: with an object selected it asks whether to rasterize
				// it; in liquify mode it commits the warp; otherwise it applies the pending
				// transform.
				if(Sketchbook.getSelected().getSelected().object != null){
					AlertDialog.Builder builder = new AlertDialog.Builder(PainterMain.this);
					builder.setMessage(Strings.get(R.string.rasterize));
					builder.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
						   final ProgressDialog progressBar = new ProgressDialog(PainterMain.this);
							progressBar.setCancelable(false);
							progressBar.setMessage(Strings.get(R.string.saving)+"...");
							progressBar.setIndeterminate(true);
							progressBar.show();
							Runnable runner = new Runnable(){
								@Override
								public void run() {
									Sketchbook.getSelected().rasterize(Sketchbook.getSelected().selected);
	                                handler.sendEmptyMessage(287);
									progressBar.dismiss();
								}
							};
							Thread thread = new Thread(runner);
							thread.start();
					   }
					});
					builder.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
						    dialog.dismiss();
					   }
					});

					AlertDialog alert = builder.create();
					alert.show();
				} else if(MainView.liquify){
			        final ProgressDialog pd = new ProgressDialog(PainterMain.this);
			        pd.setMessage(Strings.get(R.string.please_wait));
			        pd.show();
			        Runnable runner = new Runnable(){
						@Override
						public void run() {
							// Commits the warp: saves undo first, then replaces the layer contents
							// with the warped stroke bitmap and clears the stroke bitmap. The undo
							// must be saved before the layer is erased, or the old pixels are
							// lost.
							ActionManager.saveUndo(BitmapManager.getCurrentStrokeBitmap(), BitmapManager.getCurrentLayerBitmap());
							BitmapManager.getCurrentLayerBitmap().eraseColor(0x00000000);
							BitmapManager.getCurrentLayerCanvas().drawBitmap(BitmapManager.getCurrentStrokeBitmap(),0,0,null);
							BitmapManager.getCurrentStrokeBitmap().eraseColor(0x00000000);
		                    handler.sendEmptyMessage(287);
							MainView.redraw();
							pd.dismiss();
						}
			        };
			        Thread thread = new Thread(runner);
			        thread.start();
					
					// The liquify flag and bars are reset on the UI thread while the commit is
					// still running in the background.
					MainView.liquify = false;
				    warpBarLeft.setVisibility(View.GONE);
				    warpBarRight.setVisibility(View.GONE);
				    showMenuBars();
                    handler.sendEmptyMessage(287);
				} else {
			        final ProgressDialog pd = new ProgressDialog(PainterMain.this);
			        pd.setMessage(Strings.get(R.string.please_wait));
			        pd.show();
			        Runnable runner = new Runnable(){
						@Override
						public void run() {
							Transformer.applyMatrix();
							view.transform = false;
							view.transformAll = false;
							Transformer.reset();
							PainterMainView.redraw();
                            handler.sendEmptyMessage(287);
							pd.dismiss();
						}
			        };
			        Thread thread = new Thread(runner);
			        thread.start();
				}
				acceptBar.setVisibility(View.GONE);
			}
		});
		Gallery.setPressAction(acceptButton, .8f);
		
		Button cancelButton = (Button) findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel mirrors accept: with an object selected it offers to delete it, in
				// liquify mode it drops the warp, otherwise it discards the pending transform.
				if(Sketchbook.getSelected().getSelected().object != null){
					AlertDialog.Builder builder = new AlertDialog.Builder(PainterMain.this);
					builder.setMessage(Strings.get(R.string.delete_image));
					builder.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
						   // The last remaining layer is never deleted; message 253 is sent
						   // instead.
						   if(Sketchbook.getSelected().layers.size() > 1){
								ActionManager.destroy();
								Sketchbook.getSelected().delete(Sketchbook.getSelected().selected);
	                            handler.sendEmptyMessage(220);
						   } else {
	                            handler.sendEmptyMessage(253);
						   }
                           handler.sendEmptyMessage(287);
					   }
					});
					builder.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
						    dialog.dismiss();
					   }
					});

					AlertDialog alert = builder.create();
					alert.show();
				} else if(MainView.liquify){
					MainView.liquify = false;
				    warpBarLeft.setVisibility(View.GONE);
				    warpBarRight.setVisibility(View.GONE);
					// Clearing the stroke bitmap throws away the warp preview and leaves the layer
					// bitmap untouched.
					BitmapManager.getCurrentStrokeBitmap().eraseColor(0x00000000);
				    showMenuBars();
                    handler.sendEmptyMessage(287);
				} else {
					view.transform = false;
					view.transformAll = false;
					Transformer.reset();

					PainterMainView.redraw();
				}
				acceptBar.setVisibility(View.GONE);
			}
		});
		Gallery.setPressAction(cancelButton, .8f);

		Button transformButton = (Button) findViewById(R.id.transform_btn);
		transformButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // Fill mode and transform mode are mutually exclusive, so fill is turned off
                // before transform is toggled.
                if(view.fill) {
                    view.fill = false;
	                handler.sendEmptyMessage(266);
                }
                // Turning transform off applies the pending matrix; cancelling is done only
                // through the cancel button.
                if(view.transform){
					Transformer.applyMatrix();
					view.transform = false;
				} else {
					view.transform = true;
				}
                handler.sendEmptyMessage(287);
			}
		});
		Gallery.setPressAction(transformButton, .8f);

		modesButton = (Button) findViewById(R.id.mode_btn);
		modesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // When fill or transform is active, the modes button only leaves that mode and
                // does not open the modes bar.
                if(view.fill || view.transform) {
	                view.fill = false;
                    view.transform = false;
	                handler.sendEmptyMessage(266);
                } else if (modesBar.getVisibility() == View.VISIBLE)
					modesBar.setVisibility(View.GONE);
				else
					showModesBar();
                handler.sendEmptyMessage(287);
			}
		});
		Gallery.setPressAction(modesButton, .8f);
		
		symPanel = (ViewGroup) findViewById(R.id.sym_panel);
		brushesBar = (ViewGroup) findViewById(R.id.brushes_container);
		colorsBar = (ViewGroup) findViewById(R.id.colors_container);
		// swallow touches so they don't reach the canvas underneath
		OnTouchListener listener = new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		};
		brushesBar.setOnTouchListener(listener);
		colorsBar.setOnTouchListener(listener);
		symPanel.setOnTouchListener(listener);
		modesBar = (ViewGroup) findViewById(R.id.mode_bar);

		BrushesDialog.show(this, sizeBtn, findViewById(R.id.brush_picker), (ViewGroup) findViewById(R.id.brush_settings));
		
		Button layersButton = (Button) findViewById(R.id.layers_btn);
		layersButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final ProgressDialog progressBar = new ProgressDialog(PainterMain.this);
				progressBar.setCancelable(false);
				progressBar.setMessage(Strings.get(R.string.saving)+"...");
				progressBar.setIndeterminate(true);
				progressBar.show();
				Runnable runner = new Runnable(){
					@Override
					public void run() {
						Sketchbook.save(false);
                        handler.sendEmptyMessage(220);
						progressBar.dismiss();
					}
				};
				Thread thread = new Thread(runner);
				thread.start();
			}
		});
		Gallery.setPressAction(layersButton, .8f);
		
		refsButton = (Button) findViewById(R.id.refs_btn);
		refsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                handler.sendEmptyMessage(292);
			}
		});
		Gallery.setPressAction(refsButton, .8f);

		lockButton = (Button) findViewById(R.id.lock_btn);
		lockButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainView.locked = !MainView.locked;
                handler.sendEmptyMessage(287);
			}
		});
		Gallery.setPressAction(lockButton, .8f);
		
		rubButton = (Button) findViewById(R.id.rub_btn);
		rubButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainView.rub = !MainView.rub;
                handler.sendEmptyMessage(287);
			}
		});
		Gallery.setPressAction(rubButton, .8f);

		traceContainer = (ViewGroup) findViewById(R.id.trace_opacity_container);
		traceSeek = (RadialSeek) findViewById(R.id.opacity_slider);
		traceSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				MainView.traceOpacity = progress;
				PainterMainView.redraw();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		// Sets the initial slider positions; each call also fires the listener above, so the
		// MeshTool fields and trace opacity start with these values.
		traceSeek.setProgress(100);
		traceSeek.setHorizontalable(false);

		final InterpolationView warpTipView = (InterpolationView) findViewById(R.id.warp_tip_view);
		warpTipView.setMirror(true);
		warpTipView.setDrawGrid(false);
		warpTipView.setInterpolator(new LinearInterpolator());
		warpTipSeek = (RadialSeek) findViewById(R.id.warp_tip_slider);
		warpTipSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Maps slider progress 0..100 onto a curve value of -2..2, e.g. 50 gives 0 and 75
				// gives 1; the preview view then shows the reverse curve.
				MeshTool.curve = -2 + 4 * progress / 100f;
				warpTipView.setInterpolator(MeshTool.getReverseCurve());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		warpTipSeek.setProgress(50);
		warpTipSeek.setHorizontalable(false);

		warpSizeSeek = (RadialSeek) findViewById(R.id.warp_size_slider);
		warpSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The radius is the raw progress value, with no scaling.
				MeshTool.radius = progress;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		warpSizeSeek.setProgress(50);
		warpSizeSeek.setHorizontalable(false);

		warpMoveSeek = (RadialSeek) findViewById(R.id.warp_move_slider);
		warpMoveSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Move intensity is progress/100, so the default of 100 gives full strength 1.0.
				MeshTool.moveIntensity = progress / 100f;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		warpMoveSeek.setProgress(100);
		warpMoveSeek.setHorizontalable(false);

		final TextView bloatText = (TextView) findViewById(R.id.warp_bloat_text);
		warpBloatSeek = (RadialSeek) findViewById(R.id.warp_bloat_slider);
		warpBloatSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Stored as progress/100, so with the slider's min value of -50 the intensity
				// presumably spans about -0.5..0.5 rather than 0..1; below 50 is labelled Pinch,
				// otherwise Bloat.
				MeshTool.bloatIntensity = (progress) / 100f;
				if(progress < 50) bloatText.setText("Pinch");
				else bloatText.setText("Bloat");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		warpBloatSeek.setProgress(50);
		warpBloatSeek.setMinValue(-50);
		warpBloatSeek.setHorizontalable(false);

		warpSwirlSeek = (RadialSeek) findViewById(R.id.warp_swirl_slider);
		warpSwirlSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Same scaling as bloat: progress/100, with a min value of -50 set below, so
				// negative values swirl the other way.
				MeshTool.swirlIntensity = (progress) / 100f;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		warpSwirlSeek.setProgress(50);
		warpSwirlSeek.setMinValue(-50);
		warpSwirlSeek.setHorizontalable(false);

		warpRippleSeek = (RadialSeek) findViewById(R.id.warp_ripple_slider);
		warpRippleSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Ripple has no min value set and starts at 0, so it runs from no ripple upward.
				MeshTool.rippleIntensity = (progress) / 100f;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		warpRippleSeek.setProgress(0);
		warpRippleSeek.setHorizontalable(false);

		traceButton = (Button) findViewById(R.id.trace_btn);
		traceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!MainView.trace){
					// Tracing needs a plain bitmap layer other than layer 0; if the selected layer
					// is 0 or an object layer, a new layer is inserted above it first.
					if(Sketchbook.getSelected().selected != 0 && !Sketchbook.getSelected().getSelected().isObject){
						MainView.rub = false;
						MainView.trace = true;
						traceContainer.setVisibility(View.VISIBLE);
						rubButton.setVisibility(View.VISIBLE);
						traceSeek.setProgress(MainView.traceOpacity);
						PainterMainView.redraw();
					} else {
						// trace needs a layer to draw on: add one above the current layer first
						final ProgressDialog progressBar = new ProgressDialog(PainterMain.this);
						progressBar.setCancelable(false);
						progressBar.setMessage(Strings.get(R.string.saving)+"...");
						progressBar.setIndeterminate(true);
						progressBar.show();
						Runnable runner = new Runnable(){
							@Override
							public void run() {
								Sketchbook.save(false);
								// Existing undo history is cleared before the layer list changes,
								// because earlier actions refer to the old layer indices.
								ActionManager.destroy();
								// Captured before the insert so redo and undo refer to the same
								// index even after the selection changes.
								final int selected = Sketchbook.getSelected().selected;
								Sketchbook.getNextFrame();
								// Inserted at selected + 1, so the new layer sits directly above
								// the old one and becomes selected.
								Sketchbook.getSelected().layers.add(selected + 1, new Layer(Sketchbook.frame));
								Sketchbook.getSelected().selected++;
								ActionManager.add(new ActionManager.Action(0) {
									@Override
									public void redo() {
										Sketchbook.getNextFrame();
										Sketchbook.getSelected().layers.add(selected + 1, new Layer(Sketchbook.frame));
										Sketchbook.getSelected().selected = selected + 1;
									}

									@Override
									public void undo() {
										Sketchbook.getSelected().selected = selected;
										// Undo restores the old selection before removing the
										// inserted layer, so selected never points past the end of
										// the list.
										Sketchbook.getSelected().layers.remove(selected + 1);
									}
								});
								Sketchbook.load();
								MainView.rub = false;
								MainView.trace = true;
								progressBar.dismiss();
							}
						};
						Thread thread = new Thread(runner);
						thread.start();
						// These UI updates run on the UI thread right away, without waiting for
						// the background layer insert to finish.
						traceContainer.setVisibility(View.VISIBLE);
						traceSeek.setProgress(MainView.traceOpacity);
						rubButton.setVisibility(View.VISIBLE);
						traceButton.setBackgroundResource(R.drawable.trace_on_button);
						PainterMainView.redraw();
					}
				} else {
					MainView.trace = false;
					traceContainer.setVisibility(View.GONE);
					rubButton.setVisibility(View.GONE);
					traceButton.setBackgroundResource(R.drawable.trace_button);
					PainterMainView.redraw();
				}
			}
		});
		Gallery.setPressAction(traceButton, .8f);

		topBar = (ViewGroup) findViewById(R.id.top_bar);
		rightBar = (ViewGroup) findViewById(R.id.right_bar);
		leftBar = (ViewGroup) findViewById(R.id.left_bar);
		acceptBar = (ViewGroup) findViewById(R.id.accept_bar);
		warpBarLeft = (ViewGroup) findViewById(R.id.warp_bar_left);
		warpBarRight = (ViewGroup) findViewById(R.id.warp_bar_right);
		
		Button bottomMenu = (Button) findViewById(R.id.bottom_menu);
		bottomMenu.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View arg0) {
              handler.sendEmptyMessage(3);
		  }
		});
    	Gallery.setPressAction(bottomMenu, .8f);
		
		undo = (Button) findViewById(R.id.bottom_undo);
		undo.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View arg0) {
              handler.sendEmptyMessage(4);
		  }
		});
		undo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
	            handler.sendEmptyMessage(253);
				return true;
			}
		});
		
		redo = (Button) findViewById(R.id.bottom_redo);
		redo.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View arg0) {
              handler.sendEmptyMessage(5);
		  }
		});
    	
    	bucket = (Button) findViewById(R.id.bucket_btn);
    	bucket.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View arg0) {
              if(view.transform)
            	  view.transform = false;
              // Toggles fill mode; transform mode is switched off first so the two are never
              // active together.
              view.fill = !view.fill ? true : false;
              if(!view.fill) handler.sendEmptyMessage(266);
              else handler.sendEmptyMessage(273);
              handler.sendEmptyMessage(287);
		  }
		});
    	Gallery.setPressAction((Button) findViewById(R.id.bucket_btn), .8f);
    	
    	sym = (Button) findViewById(R.id.sym_btn);
    	sym.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View arg0) {
              handler.sendEmptyMessage(259);
		  }
		});
    	Gallery.setPressAction((Button) findViewById(R.id.sym_btn), .8f);
    	
    	Button options = (Button) findViewById(R.id.gallery_btn);
    	options.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View arg0) {
              handler.sendEmptyMessage(270);
		  }
		});
    	Gallery.setPressAction((Button) findViewById(R.id.gallery_btn), .8f);

		Eyedropper.listener = new ColorPickerView.OnColorChangeListener() {
			@Override
			public void colorChanged(int color) {
				// The stored colour is forced to alpha 255, while the paint keeps the alpha
				// setting separately.
				PaintManager.color = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
				PaintManager.paint.setColor(color);
				PaintManager.paint.setAlpha(PaintManager.alpha);
				PaintManager.create();
				colorBtn.update(PaintManager.color, PaintManager.alpha);
				BrushManager.create();
				Symmetry.init();
				PainterMainView.redraw();
                handler.sendEmptyMessage(287);
			}
			@Override
			public void colorChanging(int color) {}
		};
		
		PaintBucket.listener = new PaintBucket.OnFillListener() {
			@Override
			public void onFill(int x, int y) {
		        final ProgressDialog pd = new ProgressDialog(PainterMain.this);
		        pd.setMessage(Strings.get(R.string.filling_area));
				pd.show();
				Runnable runner = new Runnable() {
					@Override
					public void run() {
						// Runs after the flood fill: the filled stroke bitmap replaces the current
						// layer, in the same sequence used when a warp is committed.
						ActionManager.saveUndo(BitmapManager.getCurrentStrokeBitmap(), BitmapManager.getCurrentLayerBitmap());
						BitmapManager.getCurrentLayerBitmap().eraseColor(0x00000000);
						BitmapManager.getCurrentLayerCanvas().drawBitmap(BitmapManager.getCurrentStrokeBitmap(),0,0,null);
						BitmapManager.getCurrentStrokeBitmap().eraseColor(0x00000000);
						MainView.redraw();
					}
				};
				Point pt = PaintBucket.getPoint();
				// The target colour is read from the layer bitmap before the stroke bitmap is
				// overwritten below.
				int targetColor = PaintBucket.getColor((int)pt.x, (int)pt.y, BitmapManager.getCurrentLayerBitmap(), null);
				// The fill colour is always fully opaque; the alpha from PaintManager is dropped
				// here.
				int newColor = Color.argb(255, Color.red(PaintManager.color), Color.green(PaintManager.color), Color.blue(PaintManager.color));
				// The stroke bitmap is reset to a copy of the layer, so the fill runs on a copy
				// and the layer stays unchanged until the runner commits it.
				BitmapManager.getCurrentStrokeBitmap().eraseColor(0x00000000);
				BitmapManager.getCurrentStrokeCanvas().drawBitmap(BitmapManager.getCurrentLayerBitmap(),0,0,null);
				FloodFillThread fillThread = new FloodFillThread(pd, runner, BitmapManager.getCurrentStrokeBitmap(), pt, targetColor, newColor, PaintBucket.tolerance);
				fillThread.start();
			}
		};

		// Preferences are applied before the bars are hidden and the first redraw, so the initial
		// state reflects the saved settings.
		updateFromPreferences();
		layerBar.setVisibility(View.GONE);
		refsBar.setVisibility(View.GONE);

        if(PenOnlyView.penOnly) {
            penButton.setVisibility(View.VISIBLE);
            if(PenOnlyView.penActive)
                penButton.setBackgroundResource(R.drawable.pen_active_button);
            else
                penButton.setBackgroundResource(R.drawable.pen_button);
        } else{
            penButton.setVisibility(View.GONE);
        }

		hideMenuBars();
		Protractor.show = topBar.getVisibility() == View.VISIBLE;
		PainterMainView.redraw();
        handler.sendEmptyMessage(287);
        handler.sendEmptyMessage(206);
        PainterMainView.redraw();
    }
    
}
