/*
 * Runs the main painting screen: onCreate finds the toolbars, panels and canvas view, wires each
 * button, builds one static Handler, then applies the user's preferences. Almost every action goes
 * through that handler as a message code from the int constants below, and the handler's switch
 * changes shared static state held by MainView, FrameManager, BrushManager, PaintManager, Symmetry
 * and Camera. Slow work such as saving frames, undo and redo, inserting layers, importing,
 * exporting and uploading runs on worker threads, which post back to the handler whenever views
 * must change. MainView.touch works as an input gate: it is cleared while long operations run, and
 * most touch-driven cases do nothing while it is false. The lifecycle methods reload frames on
 * resume and pause-save on pause, unless the exit flow has already saved or restored the project.
 */
package com.dalvetec.painterfull;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.drabelio.sketch.ActionManager;
import com.drabelio.sketch.AspectRatio;
import com.drabelio.sketch.BackgroundColorButton;
import com.drabelio.sketch.BrushCreatorDialog;
import com.drabelio.sketch.BrushDialog;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.BrushesDialog;
import com.drabelio.sketch.Camera;
import com.drabelio.sketch.ClipManager;
import com.drabelio.sketch.Clipboard;
import com.drabelio.sketch.ColorButtonView;
import com.drabelio.sketch.ColorPickerDialog;
import com.drabelio.sketch.ColorsDialog;
import com.drabelio.sketch.CustomStrokeView;
import com.drabelio.sketch.FileManager;
import com.drabelio.sketch.FloodFill;
import com.drabelio.sketch.FrameManager;
import com.drabelio.sketch.FullDialog;
import com.drabelio.sketch.GuideLines;
import com.drabelio.sketch.Help;
import com.drabelio.sketch.ImageFrame;
import com.drabelio.sketch.ImageManager;
import com.drabelio.sketch.ImageRetriever;
import com.drabelio.sketch.MainView;
import com.drabelio.sketch.MenuOption;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaperManager;
import com.drabelio.sketch.PaperPicker;
import com.drabelio.sketch.PaperView;
import com.drabelio.sketch.PenOnlyView;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.ReferenceImage;
import com.drabelio.sketch.ReferenceView;
import com.drabelio.sketch.SceneObject;
import com.drabelio.sketch.SelectionManager;
import com.drabelio.sketch.SizeButtonView;
import com.drabelio.sketch.SquareColorPicker;
import com.drabelio.sketch.Strings;
import com.drabelio.sketch.SymPreview;
import com.drabelio.sketch.TiledBitmap;
import com.drabelio.sketch.brushes.FatFinger;
import com.drabelio.sketch.brushes.LazyFinger;
import com.drabelio.sketch.brushes.PaintBucket;
import com.drabelio.sketch.brushes.Protractor;
import com.drabelio.sketch.brushes.StrictTool;
import com.drabelio.sketch.brushes.Symmetry;
import com.drabelio.sketch.brushes.Transformer;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.miscellaneous.Eraser;
import com.drabelio.sketch.brushes.miscellaneous.Knife;
import com.drabelio.sketch.brushes.miscellaneous.SoftEraser;
import com.drabelio.sketch.brushes.vector.FreePoly;
import com.drabelio.sketch.brushes.vector.Simple;

import custom.utils.Debugger;
import custom.utils.HttpFileUploader;
import custom.utils.HttpUtil;
import custom.utils.Line;
import custom.utils.Point;
import custom.utils.VerticalSeekBar;

import google.analytics.easytracker.TrackedActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements SensorEventListener only to turn accelerometer tilt into FatFinger.ang. Most of its
 * state lives in fields declared further down the class, next to the methods that use them.
 */
public class Main extends TrackedActivity implements SensorEventListener {

	/**
	 * Message codes for the handler's switch, which dispatches on msg.what alone. Two codes sent
	 * to the handler must therefore never share a value, or one case would run for both.
	 */
	public static final int CLOSE = 0;
	public static final int LAUNCH_REDRAW = 8;
	public static final int DISMISS_REDRAW = 9;
	public static final int GET_IMAGE = 12;
	public static final int SHOW_IMAGE_EDIT = 13; 
	public static final int HIDE_IMAGE_EDIT = 14;
	public static final int LAUNCH_LOAD_PROJECT = 11;
	public static final int LAUNCH_NEW_CANVAS_DIALOG = 19;
	public static final int SHOW_LAYER_BAR = 20;
	public static final int HIDE_ACTION_BAR = 2;
	public static final int TOAST_MODE = 7;
	public static final int LIGHT_VIBRATE = 3;
	public static final int LOAD_LAST_PROJECT = 6;
	public static final int SHOW_SUCCESS_UPLOADING = 18;
	public static final int SHOW_ERROR_UPLOADING = 17;
	public static final int LAUNCH_GOOGLE_SEARCH = 24;
	public static final int HIDE_MENU_BUTTON = 22;
	public static final int LAUNCH_NEW_BRUSH_OPTIONS = 25;
	public static final int CHANGE_TO_DRAW_MODE = 26;
	public static final int SHOW_MENU_BUTTON = 23;
	/**
	 * SETTINGS is the request code for the preferences activity in options() and onActivityResult,
	 * not a handler message. It has the same value 8 as LAUNCH_REDRAW, so sending it to the
	 * handler would run the LAUNCH_REDRAW case.
	 */
	public static final int SETTINGS = 8;
	public static final int INVALIDATE = 80;
	public static final int LAUNCH_BRUSH_PICKER = 77;
	public static final int LAUNCH_BLEND_WHEEL = 78;
	public static final int LAUNCH_COLOR_WHEEL = 79;
	public static final int SKETCH_ERASER_PRESSED = 76;
	public static final int SHOW_NEW_DIALOG = 75;
	public static final int SHOW_FILL_DIALOG = 74;
	public static final int BUCKET_PRESSED = 73;
	public static final int SELECTION_OPTIONS = 72;
	public static final int SELECTION_PRESSED = 71;
	public static final int SAVE_PRESSED = 70;
	public static final int HELP_PRESSED = 68;
	public static final int SPEN_PRESSED = 69;
	public static final int SKETCH_NEW_PRESSED = 67;
	public static final int PAINT_PRESSED = 66;
	public static final int CIRCLE_GUIDE_PRESSED = 65;
	public static final int LINE_GUIDE_PRESSED = 64;
	public static final int GUIDES_PRESSED = 63;
	public static final int SKETCH_PRESSED = 62;
	public static final int HAND_PRESSED = 61;
	public static final int IMAGE_PRESSED = 60;
	public static final int LAYERS_PRESSED = 58;
	public static final int SYM_PRESSED = 59;
	public static final int BRUSH_OPS_PRESSED = 57;
	public static final int REDO_PRESSED = 56;
	public static final int SOFT_ERASER_PRESSED = 55;
	public static final int KNIFE_PRESSED = 54;
	public static final int CLEAR_PRESSED = 53;
	public static final int ERASER_PRESSED = 52;
	public static final int UNDO_PRESSED = 51;
	public static final int MENU_PRESSED = 50;

	public static final int HIDE_TOP_BAR = 82;
	public static final int SHOW_TOP_BAR = 81;

	public static final int SHOW_ZOOM = 83;
	public static final int HIDE_ZOOM = 84;
	public static final int UPDATE_COLOR_BUTTON = 85;
	public static final int FORCE_EYEDROPPER = 86;
	public static final int UPDATE_BUTTONS = 87;

	public static final int SHOW_PEN = 88;
	public static final int HIDE_PEN = 89;

	public static final int FULLSCREEN_PRESSED = 90;
	public static final int SHOW_REFS_BAR = 91;
	public static final int REFS_PRESSED = 92;
	public static final int TRACE_PROMPT = 93;
	public static final int SHOW_REFERENCE = 94;

	public static final String TOAST_MODE_KEY = "mode";
	public static final String PREF_SET_SCREEN_RESOLUTION = "PREF_SET_SCREEN_RESOLUTION";
	
	/**
	 * Preference key names shared with other classes. Within this class, only PREF_PROJECT_NAME
	 * (read at startup) and PREF_TUTORIAL (the first-run flag) are read or written.
	 */
	public static final String PREF_PEN = "PREF_PEN";
	public static final String PREF_HAND = "PREF_HAND";
	public static final String PREF_ERASE = "PREF_ERASE";
	public static final String PREF_EDIT = "PREF_EDIT";
	public static final String PREF_TUTORIAL = "PREF_TUTORIAL";
	public static final String PREF_IMAGES = "PREF_IMAGES";
	public static final String PREF_LAYER_TUTORIAL = "PREF_LAYER_TUTORIAL";
	public static final String PREF_IMAGE_TUTORIAL = "PREF_IMAGE_TUTORIAL";
	public static final String PREF_LAST_ERASER = "PREF_LAST_ERASER";
	public static final String PREF_PROJECT_NAME = "PREF_PROJECT_NAME";

	private final static int MENU_CORRECTIONS = 1;
	private final static int MENU_MAIN = 0;
	private final static int MENU_NAVIGATION = 2;
	private final static int MENU_LAYERS = 3;
	private final static int MENU_GUIDES = 4;
	private final static int MENU_SKETCH = 5;
	private final static int MENU_IMAGES = 6;

	/**
	 * Mirrors the PREF_PLAYBACK_PROJECT preference, default true; updateFromPreferences reloads it
	 * each time settings return.
	 */
	public static boolean playback = true;
	
	/**
	 * When true, the export dialog allows only the JPG type: choosing any other position opens
	 * FullDialog and moves the spinner back to position 1.
	 */
	public static boolean lock = false;
	/**
	 * Name of the open project, taken from preferences in onCreate and replaced with a fresh name
	 * on import. While it is null, onResume skips FrameManager.load, onPause skips pauseSave, and
	 * the save paths skip saveProject2 and filterPlayback.
	 */
	public static String projectName;
	/**
	 * Set to null for shared-image imports and to a fixed data file name for design imports; this
	 * class only writes it.
	 */
	public static String fileName;
	
	/**
	 * Distribution flags: amazon selects the main_amazon layout, while samsung and spen choose
	 * which store link the lock bar text opens.
	 */
	public static boolean spen = false;
	
	public static boolean amazon = false;
	public static boolean samsung = false;

	/**
	 * Static so that helper classes and this activity share one SharedPreferences and one
	 * Resources object. Both are assigned at the start of onCreate, before anything here reads
	 * them.
	 */
	public static SharedPreferences prefs;
	public static Resources res;

	/**
	 * Accelerometer source for onSensorChanged; registered in onCreate and again in onResume,
	 * unregistered in onStop.
	 */
	private SensorManager sensorManager = null;

	/**
	 * Progress dialog shared by startup loading and undo. onCreate shows it, LOAD_LAST_PROJECT and
	 * the undo worker dismiss it, and onPause dismisses it and sets it to null, which is why every
	 * use checks for null first.
	 */
	ProgressDialog pd = null;
	/**
	 * Pairs LAUNCH_REDRAW with DISMISS_REDRAW, so several launches in a row show the spinner and
	 * disable touch only once, and one dismiss undoes it.
	 */
	boolean progress = false;
	
	int menuMode = MENU_MAIN;

	DateFormat dateFormat = DateFormat.getDateTimeInstance();

	private MainView view;
	ProgressBar pr;
	/**
	 * Tells ImageRetriever where a picked image goes: true when the request came from the
	 * references panel, false when it came from the layers panel's add-image button.
	 */
	private boolean loadReference = false;

	private ViewGroup topBar, rightBar, leftBar, acceptBar;
	private boolean vibrateOn;
	/**
	 * Static handler that buttons, worker threads and other classes use to drive the UI on the
	 * main thread. It is created near the end of onCreate, so button listeners and later callbacks
	 * can rely on it. Worker threads must post here instead of touching views directly.
	 */
	public static Handler handler;

	private Button penButton;
	
	List<ImageFrame> layers = new LinkedList<ImageFrame>();

	/**
	 * Builds the whole screen in one pass: global helpers, layout, view lookups, button listeners,
	 * then the handler. updateFromPreferences must come last, because it sends UPDATE_BUTTONS
	 * through the handler and changes bars that are only found earlier in this method.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = getResources();
		
		// Strings.init has to run before any Strings.get call, such as the progress dialog titles
		// shown below.
		Strings.init(this);
		
		Intent i = getIntent();
		if (i != null) {
			// True when a project manager started this screen. On exit it makes the activity set a
			// result and finish instead of starting Gallery in a new task, and it makes
			// LOAD_LAST_PROJECT skip importing from the intent.
			fromProjectManager = i.getBooleanExtra("from_pm", false);
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

		// ImageRetriever and AspectRatio load their saved settings from prefs, so prefs has to be
		// assigned on the line before.
		ImageRetriever.init(prefs);
		AspectRatio.init(prefs);

		projectName = prefs.getString(Main.PREF_PROJECT_NAME, null);

		FileManager.init(this);

		// The screen size in pixels is stored on Camera; the design import in LOAD_LAST_PROJECT
		// later copies it into Camera.w and Camera.h as the canvas size.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		Camera.screen_w = width;
		Camera.screen_h = height;

		// Both layouts must define every view id looked up below, because the lookups are not
		// null-checked apart from the two flippers.
		if (amazon) {
			setContentView(R.layout.main_amazon);
		} else {
			setContentView(R.layout.main);
		}

		// A non-null value means the activity is being recreated after a configuration change,
		// after onRetainNonConfigurationInstance saved the frames and returned 1.
		Object data = getLastNonConfigurationInstance();

		if (data == null) {
			Bundle b = getIntent().getExtras();
			if (b != null) {
				b.isEmpty();
			}
		} else {
			((Integer)data).intValue();
		}

		zoom = (TextView)findViewById(R.id.zoom_text);
		lockText = findViewById(R.id.lock_bar);
		TextView lockTextText = (TextView)findViewById(R.id.lock_text);
		// Tapping the lock bar text opens a store page. The samsung flag is checked before spen;
		// if neither is set, the default listing is opened.
		lockTextText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				String uri;
				if (samsung) {
					uri = "samsungapps://ProductDetail/com.example.painternote";
				} else if (spen) {
					uri = "market://details?id=com.example.painternote";
				} else {
					uri = "market://details?id=com.example.painterfull";
				}
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				startActivity(i);
			}
		});

		// Non-cancellable loading dialog kept in pd, which blocks input until the project finishes
		// loading and LOAD_LAST_PROJECT or onPause dismisses it.
		pd = ProgressDialog.show(this, Strings.get(R.string.loading), Strings.get(R.string.loading_project), true, false);

		res = getResources();
		// Declared final so the handler's LIGHT_VIBRATE case can capture it.
		final Vibrator vibrator =  (Vibrator)getSystemService(VIBRATOR_SERVICE);

		pr = (ProgressBar)findViewById(R.id.progressImage);

		view = (MainView)findViewById(R.id.main_view);

		// First-run flag, read once here. If it is true, LOAD_LAST_PROJECT shows help and clears
		// the preference instead of loading. Clearing the preference later does not change this
		// captured value during the current run.
		final boolean starting = prefs.getBoolean(PREF_TUTORIAL, true);

		vibrateOn = prefs.getBoolean("PREF_VIBRATE_ON", true);
		
		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		// Rate 0 is SensorManager.SENSOR_DELAY_FASTEST; onResume registers again at
		// SENSOR_DELAY_NORMAL.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 0);

		smokeScreen = findViewById(R.id.smoke_screen);
		// The smoke screen is the backdrop behind pop-out panels, and tapping it closes them all.
		// Brush settings and colors are saved before the panels are hidden, because the visibility
		// checks are what tell which panel was open.
		smokeScreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (brushesBar.getVisibility() == View.VISIBLE) {
					BrushesDialog.save();
				}
				if (colorsBar.getVisibility() == View.VISIBLE) {
					ColorsDialog.onDismiss();
				}
				smokeScreen.setVisibility(View.GONE);
				refsBar.setVisibility(View.GONE);
				layerBar.setVisibility(View.GONE);
				brushesBar.setVisibility(View.GONE);
				colorsBar.setVisibility(View.GONE);
			}
		});

		colorBtn = ((ColorButtonView)findViewById(R.id.colors_button));
		sizeBtn = ((SizeButtonView)findViewById(R.id.brushes_button));
		// ImageManager reads picked images through this resolver; the shared-image import sets it
		// again before FrameManager.init.
		ImageManager.contentResolver = getContentResolver();

		layerBar = (ViewGroup)findViewById(R.id.layer_bar);
		refsBar = (ViewGroup)findViewById(R.id.refs_bar);

		// The flippers exist only in some layouts. When they are missing, the toggle buttons below
		// get no listeners and the brush and color containers keep their layout visibility.
		final View brushesFlipper = findViewById(R.id.brushes_flipper);
		final View colorsFlipper = findViewById(R.id.colors_flipper);

		Button brushesToSettingsButton = (Button)findViewById(R.id.settings_toggle);
		Button settingsToBrushesButton = (Button)findViewById(R.id.brushes_toggle);

		Button swatchToWheelButton = (Button)findViewById(R.id.colors_toggle);
		Button wheelToSwatchButton = (Button)findViewById(R.id.swatches_toggle);

		CustomStrokeView stroke = (CustomStrokeView) findViewById(R.id.stroke_view);
		BrushesDialog.setStrokeView(stroke);
		final ReferenceView referenceView = (ReferenceView)findViewById(R.id.reference_view);
		// Tapping the reference overlay hides it; the SHOW_REFERENCE message shows it again with
		// whatever object the message carries.
		referenceView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				referenceView.hide();
			}
		});
		Gallery.setPressAction(referenceView, 0.99f);

		// Switches between the brush list and the brush settings in the same space; the settings
		// start hidden, so the brush list shows first.
		if (brushesFlipper != null) {
			final View brushesContainer = findViewById(R.id.brushes_bar);
			final View settingsContainer = findViewById(R.id.settings_bar);
			settingsContainer.setVisibility(View.GONE);
			brushesToSettingsButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					settingsContainer.setVisibility(View.VISIBLE);
					brushesContainer.setVisibility(View.GONE);
				}
			});
			settingsToBrushesButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					brushesContainer.setVisibility(View.VISIBLE);
					settingsContainer.setVisibility(View.GONE);
				}
			});
			Gallery.setPressAction(brushesToSettingsButton, 0.80f);
			Gallery.setPressAction(settingsToBrushesButton, 0.80f);
		}

		// The same switch for the color wheel and the swatches; the swatches start hidden, so the
		// wheel shows first.
		if (colorsFlipper != null) {
			final View colorsContainer = findViewById(R.id.colors_bar);
			final View swatchContainer = findViewById(R.id.swatches_bar);
			swatchContainer.setVisibility(View.GONE);
			swatchToWheelButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					swatchContainer.setVisibility(View.GONE);
					colorsContainer.setVisibility(View.VISIBLE);
				}
			});
			wheelToSwatchButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					swatchContainer.setVisibility(View.VISIBLE);
					colorsContainer.setVisibility(View.GONE);
				}
			});
			Gallery.setPressAction(swatchToWheelButton, 0.80f);
			Gallery.setPressAction(wheelToSwatchButton, 0.80f);
		}

		penButton = (Button) findViewById(R.id.pen_btn);
		// Pen-only mode: flips PenOnlyView.penActive and shows the matching icon.
		// updateFromPreferences sets it back to inactive whenever settings are applied.
		penButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PenOnlyView.penActive = !PenOnlyView.penActive;
				if (PenOnlyView.penActive) {
					penButton.setBackgroundResource(R.drawable.pen_active_button);
				} else {
					penButton.setBackgroundResource(R.drawable.pen_button);
				}
			}
		});
		Gallery.setPressAction(penButton, 0.80f);

		Button acceptButton = (Button) findViewById(R.id.accept_btn);
		// Accept ends the current edit. If the selected layer holds an image object, it offers to
		// rasterize that object into pixels; otherwise it commits the pending transform and leaves
		// both transform modes. The accept bar is hidden at once, even before the rasterize
		// question is answered.
		acceptButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Object obj = FrameManager.getSelected().getSelected().object;
				if (obj != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
					builder.setMessage(Strings.get(R.string.rasterize));
					builder.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Rasterizing can be slow, so it runs on a worker thread behind a
							// non-cancellable spinner, which the worker dismisses when it
							// finishes.
							final ProgressDialog progressBar = new ProgressDialog(Main.this);
							progressBar.setCancelable(false);
							progressBar.setMessage(Strings.get(R.string.saving)+"..."); 
							progressBar.setIndeterminate(true);
							progressBar.show();

							Runnable runner = new Runnable() {
								@Override
								public void run() {
									FrameManager.getSelected().rasterize(FrameManager.getSelected().selected);
									progressBar.dismiss();
								}
							};

							Thread thread = new Thread(runner);
							thread.start();

						}
					});
					builder.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					// The cancel button runs the same steps without Transformer.applyMatrix, so
					// committing the matrix is the only thing that separates accepting from
					// cancelling.
					Transformer.applyMatrix();
					view.transform = false;
					view.transformAll = false;
					Transformer.reset();
					MainView.redraw();
				}
				acceptBar.setVisibility(View.GONE);
			}
		});
		Gallery.setPressAction(acceptButton, 0.80f);

		Button cancelButton = (Button) findViewById(R.id.cancel_btn);
		// Cancel on an image object asks whether to delete it. With more than one layer, the undo
		// history is dropped and the layer deleted; with only one layer it sends CLEAR_PRESSED,
		// which asks to clear the canvas instead. Without an object, the pending transform is
		// thrown away.
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Object obj =FrameManager.getSelected().getSelected().object; 
				if (obj != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
					builder.setMessage(Strings.get(R.string.delete_image));
					builder.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							if (FrameManager.getSelected().layers.size() > 1) {
								ActionManager.destroy();
								FrameManager.getSelected().delete(FrameManager.getSelected().selected);
								handler.sendEmptyMessage(Main.SHOW_LAYER_BAR);
							} else {
								handler.sendEmptyMessage(Main.CLEAR_PRESSED);
							}
							handler.sendEmptyMessage(Main.UPDATE_BUTTONS);
						}
					});
					builder.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					view.transform = false;
					view.transformAll = false;
					Transformer.reset();
					MainView.redraw();
				}
				acceptBar.setVisibility(View.GONE);
			}
		});
		Gallery.setPressAction(cancelButton, 0.80f);

		Button transformButton = (Button) findViewById(R.id.transform_btn);
		transformButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Fill and transform are not meant to be active together; turning fill off here
				// also queues PAINT_PRESSED.
				if (view.fill) {
					view.fill = false;
					handler.sendEmptyMessage(Main.PAINT_PRESSED);
				}

				// A second press commits the transform with applyMatrix and leaves transform mode;
				// the first press only enters it.
				if (view.transform) {
					Transformer.applyMatrix();
					view.transform = false;
				} else {
					view.transform = true;
				}

				handler.sendEmptyMessage(Main.UPDATE_BUTTONS);
			}
		});
		Gallery.setPressAction(transformButton, 0.80f);

		final Button modesButton = (Button) findViewById(R.id.mode_btn);
		// The modes button also works as an exit: during fill or transform it goes back to
		// painting; otherwise it opens or closes the stroke-mode bar.
		modesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (view.fill || view.transform) {
					view.fill = false;
					view.transform = false;
					handler.sendEmptyMessage(Main.PAINT_PRESSED);
				} else {
					if (modesBar.getVisibility() == View.VISIBLE) {
						modesBar.setVisibility(View.GONE);
					} else {
						showModesBar();
					}
				}
				handler.sendEmptyMessage(Main.UPDATE_BUTTONS);
			}
		});
		Gallery.setPressAction(modesButton, 0.80f);

		symPanel = ((ViewGroup)findViewById(R.id.sym_panel));

		brushesBar = (ViewGroup)findViewById(R.id.brushes_container);
		colorsBar = (ViewGroup)findViewById(R.id.colors_container);
		// These panels consume every touch by returning true, so strokes on a panel never reach
		// the canvas below it.
		brushesBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		colorsBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		symPanel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		modesBar = ((ViewGroup)findViewById(R.id.mode_bar));

		// Builds the brush picker and settings once at startup; the picker is tied to the size
		// button so the two stay in step.
		BrushesDialog.show(this, sizeBtn, findViewById(R.id.brush_picker), (ViewGroup)findViewById(R.id.brush_settings));

		Button layersButton = (Button) findViewById(R.id.layers_btn);
		// Saves the current frame on a worker thread, then asks the handler to open the layer
		// panel. That way the layer list is built after the save, and the views are changed only
		// on the UI thread.
		layersButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				final ProgressDialog progressBar = new ProgressDialog(Main.this);
				progressBar.setCancelable(false);
				progressBar.setMessage(Strings.get(R.string.saving)+"..."); 
				progressBar.setIndeterminate(true);
				progressBar.show();

				Runnable runner = new Runnable() {
					@Override
					public void run() {
						FrameManager.save(false);
						handler.sendEmptyMessage(Main.SHOW_LAYER_BAR);
						progressBar.dismiss();
					}
				};

				Thread thread = new Thread(runner);
				thread.start();

			}
		});
		Gallery.setPressAction(layersButton, 0.80f);

		final Button refsButton = (Button) findViewById(R.id.refs_btn);
		refsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(Main.REFS_PRESSED);
			}
		});
		Gallery.setPressAction(refsButton, 0.80f);

		final Button lockButton = (Button) findViewById(R.id.lock_btn);
		// Toggles MainView.locked; UPDATE_BUTTONS then swaps the lock icon to match.
		lockButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainView.locked = !MainView.locked;
				handler.sendEmptyMessage(UPDATE_BUTTONS);
			}
		});
		Gallery.setPressAction(lockButton, 0.80f);

		final Button rubButton = (Button) findViewById(R.id.rub_btn);
		// Toggles MainView.rub, which is only shown while tracing; UPDATE_BUTTONS swaps the rub
		// icon.
		rubButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainView.rub = !MainView.rub;
				handler.sendEmptyMessage(UPDATE_BUTTONS);
			}
		});
		Gallery.setPressAction(rubButton, 0.80f);

		// Trace opacity slider with range 0 to 255. Setting its progress to 100 after the listener
		// is attached makes the listener copy 100 into MainView.traceOpacity and redraw.
		final VerticalSeekBar traceSeek = (VerticalSeekBar) findViewById(R.id.trace_seek);
		traceSeek.setMax(255);
		traceSeek.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(VerticalSeekBar v) { }
			@Override
			public void onStartTrackingTouch(VerticalSeekBar v) { }
			@Override
			public void onProgressChanged(VerticalSeekBar v, int progress, boolean fromUser) {
				MainView.traceOpacity = progress;
				MainView.redraw();
			}
		});
		traceSeek.setProgress(100);

		final Button traceButton = (Button) findViewById(R.id.trace_btn);
		// Toggles tracing. Switching it on shows the opacity slider and rub button; switching it
		// off hides them and restores the plain icon. Only the branch below, for the background
		// layer or an image layer, needs a worker thread.
		traceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MainView.trace) {

					// The background layer or an image layer gets a new layer to trace on
					if (FrameManager.getSelected().selected == 0 || FrameManager.getSelected().getSelected().isObject) {

						final ProgressDialog progressBar = new ProgressDialog(Main.this);
						progressBar.setCancelable(false);
						progressBar.setMessage(Strings.get(R.string.saving)+"..."); 
						progressBar.setIndeterminate(true);
						progressBar.show();

						Runnable runner = new Runnable() {
							@Override
							public void run() {
								// Worker steps in order: save the frame, drop the undo history,
								// insert a blank frame at selected+1, select it, and record one
								// undoable action. Example: with only the background layer
								// (selected 0), the new layer lands at index 1 and becomes
								// selected; undo selects 0 again and removes index 1.
								FrameManager.save(false);
								ActionManager.destroy();
								final int selected = FrameManager.getSelected().selected;
								FrameManager.getNextFrame();
								FrameManager.getSelected().layers.add(selected+1, new ImageFrame(FrameManager.frame)); 
								FrameManager.getSelected().selected++;

								ActionManager.add(new ActionManager.Action(0) {
									@Override
									public void redo() {
										FrameManager.getNextFrame();
										FrameManager.getSelected().layers.add(selected+1, new ImageFrame(FrameManager.frame)); 
										FrameManager.getSelected().selected = selected+1;
									}
									@Override
									public void undo() {
										FrameManager.getSelected().selected = selected;
										FrameManager.getSelected().layers.remove(selected+1);
									}
								});

								FrameManager.load();

								MainView.rub = false;
								MainView.trace = true;
								progressBar.dismiss();
							}
						};

						Thread thread = new Thread(runner);
						thread.start();

						// These UI updates run at once on the UI thread, while the worker may
						// still be saving and inserting the new layer.
						traceSeek.setVisibility(View.VISIBLE);
						traceSeek.setProgress(MainView.traceOpacity);
						rubButton.setVisibility(View.VISIBLE);
						traceButton.setBackgroundResource(R.drawable.trace_on_button);
						MainView.redraw();

					} else {

						MainView.rub = false;
						MainView.trace = true;
						traceSeek.setVisibility(View.VISIBLE);
						rubButton.setVisibility(View.VISIBLE);
						traceSeek.setProgress(MainView.traceOpacity);
						MainView.redraw();

					}

				} else {

					MainView.trace = false;
					traceSeek.setVisibility(View.GONE);
					rubButton.setVisibility(View.GONE);
					traceButton.setBackgroundResource(R.drawable.trace_button);
					MainView.redraw();

				}
			}
		});
		Gallery.setPressAction(traceButton, 0.80f);

		topBar = ((ViewGroup)findViewById(R.id.top_bar));
		rightBar = ((ViewGroup)findViewById(R.id.right_bar));
		leftBar = ((ViewGroup)findViewById(R.id.left_bar));
		acceptBar = ((ViewGroup)findViewById(R.id.accept_bar));

		Button bottomMenu = (Button) findViewById(R.id.bottom_menu);
		bottomMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(MENU_PRESSED);
			}
		});
		Gallery.setPressAction(bottomMenu, 0.80f);
		undo = (Button) findViewById(R.id.bottom_undo);
		// Tapping undo sends UNDO_PRESSED. A long press asks to clear the canvas, and returning
		// true consumes the long press so the tap's undo does not also run.
		undo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(UNDO_PRESSED);
			}
		});
		undo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				handler.sendEmptyMessage(CLEAR_PRESSED);
				return true;
			}
		});
		redo = (Button) findViewById(R.id.bottom_redo);
		redo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(REDO_PRESSED);
			}
		});

		final Button bucket = (Button) findViewById(R.id.bucket_btn);
		// The bucket toggles fill mode and turns transform off first. Entering fill sends
		// BUCKET_PRESSED, which sets up PaintBucket and canvas mode 6; leaving fill sends
		// PAINT_PRESSED.
		bucket.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (view.transform) {
					view.transform = false;
				}
				view.fill = !view.fill;
				if (!view.fill) {
					handler.sendEmptyMessage(PAINT_PRESSED);
				} else {
					handler.sendEmptyMessage(BUCKET_PRESSED);
				}
				handler.sendEmptyMessage(UPDATE_BUTTONS);
			}
		});
		Gallery.setPressAction(bucket, 0.80f);

		final Button sym = (Button) findViewById(R.id.sym_btn);
		sym.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(SYM_PRESSED);
			}
		});
		Gallery.setPressAction(sym, 0.80f);

		Button options = (Button) findViewById(R.id.gallery_btn);
		// Despite the view id, this button opens the options menu by sending SAVE_PRESSED.
		options.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(SAVE_PRESSED);
			}
		});
		Gallery.setPressAction(options, 0.80f);

		// Runs on the UI thread and handles every message code in one switch. Cases that start
		// user actions check MainView.touch first, so presses that arrive while a long operation
		// has touch disabled are dropped, not queued.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REFS_PRESSED:
					if (MainView.touch) {
						if (refsBar.getVisibility() == View.GONE) {
							handler.sendEmptyMessage(Main.SHOW_REFS_BAR);
						} else {
							refsBar.setVisibility(View.GONE);
						}
						handler.sendEmptyMessage(UPDATE_BUTTONS);
					}
					break;
				case SHOW_REFERENCE:
					referenceView.show(msg.obj);
					break;
				// Closes every other panel, saving brush settings or color history if either was
				// open. It rebuilds the reference list from FrameManager.images each time, and
				// plays the slide-in animation only when the bar was hidden.
				case SHOW_REFS_BAR:
					if (brushesBar.getVisibility() == View.VISIBLE) {
						BrushesDialog.save();
					}
					if (colorsBar.getVisibility() == View.VISIBLE) {
						ColorsDialog.saveColorHistory();
					}
					symPanel.setVisibility(View.GONE);
					colorsBar.setVisibility(View.GONE);
					brushesBar.setVisibility(View.GONE);
					layerBar.setVisibility(View.GONE);
					modesBar.setVisibility(View.GONE);
					smokeScreen.setVisibility(View.VISIBLE);
					ViewGroup refsPanel = ((ViewGroup)findViewById(R.id.refs_panel));
					setupReferencesPanel(refsPanel);
					if (refsBar.getVisibility() != View.VISIBLE) {
						Animation fromRight = AnimationUtils.loadAnimation(Main.this, R.anim.from_right);
						refsBar.startAnimation(fromRight);
						refsBar.setVisibility(View.VISIBLE);
					}
					view.invalidate();
					break;
				// Uses postInvalidate, so worker threads can send this message too; view is
				// null-checked in case it arrives before the view is set.
				case INVALIDATE:
					if (view != null) {
						view.postInvalidate();
					}
					break;
				case FULLSCREEN_PRESSED:
					Camera.fullscreen();
					MainView.redraw();
					break;
				// Toggle. If the current brush type is -3, the press goes back to painting.
				// Otherwise the canvas mode becomes -1, the current brush is kept as the previous
				// one, an Eraser over a Simple brush using the current paint replaces it, and
				// eraser softness is reset to 0.
				case ERASER_PRESSED:
					if (MainView.touch) {
						if (BrushManager.brush.type != -3) {
							if (MainView.mode != -1) {
								view.changeMode(-1);
							}
							BrushManager.setPreviousBrush(BrushManager.brush); 
							BrushManager.brush = new Eraser(new Simple(PaintManager.paint, true));
							Symmetry.init();
							Eraser.softness = 0;
						} else {
							handler.sendEmptyMessage(PAINT_PRESSED);
						}
						handler.sendEmptyMessage(UPDATE_BUTTONS);
					}
					break;
				// An empty undo stack makes the press do nothing. Otherwise pd is shown unless it
				// is already showing. If an earlier undo is still running, the message posts
				// itself again after 50 ms until ActionManager.isUndoing() is false, so undos run
				// one after another on worker threads.
				case UNDO_PRESSED:
					if (!ActionManager.undos.isEmpty()) {
						if (pd == null || !pd.isShowing()) {
							pd = new ProgressDialog(Main.this);
							pd.setCancelable(false);
							pd.setMessage(Strings.get(R.string.please_wait));
							pd.setIndeterminate(true);
							pd.show();
						}
						if (ActionManager.isUndoing()) {
							handler.sendEmptyMessageDelayed(Main.UNDO_PRESSED, 50L);
						} else {
							Runnable runner = new Runnable() {
								@Override
								public void run() {
									ActionManager.undo();
									if (pd != null) {
										pd.dismiss();
									}
								}
							};
							new Thread(runner).start();
						}
					} 
					break;
				// Recomputes icons and bar visibility from shared state. StrictTool.type chooses
				// the mode icon: 1 rect, 2 oval, 4 dot, 3 strict, and any other value line; when
				// strict mode is off, the freehand stroke icon is shown.
				case UPDATE_BUTTONS:
					if (view.strict) {
						if (StrictTool.type == 1) {
							modesButton.setBackgroundResource(R.drawable.rect_button);
						} else if (StrictTool.type == 2) {
							modesButton.setBackgroundResource(R.drawable.oval_button);
						} else if (StrictTool.type == 4) {
							modesButton.setBackgroundResource(R.drawable.dot_button);
						} else if (StrictTool.type == 3) {
							modesButton.setBackgroundResource(R.drawable.strict_button);
						} else {
							modesButton.setBackgroundResource(R.drawable.line_button);
						}
					} else {
						modesButton.setBackgroundResource(R.drawable.stroke_button);
					}
					// Transform hides the top, right, left and modes bars (and the bottom buttons
					// when PREF_HIDE_BOTTOM_BUTTONS is set) and shows the accept bar. The
					// image-object case below does the same but leaves the right bar visible.
					if (view.transform || view.transformAll) {
						if (topBar.getVisibility() == View.VISIBLE) {
							topBar.setVisibility(View.GONE);
							rightBar.setVisibility(View.GONE);
							leftBar.setVisibility(View.GONE);
							modesBar.setVisibility(View.GONE);
							if (hideBottomButtons) {
								undo.setVisibility(View.GONE);
								redo.setVisibility(View.GONE);
								colorBtn.setVisibility(View.GONE);
								sizeBtn.setVisibility(View.GONE);
							}
							Protractor.show = topBar.getVisibility() == View.VISIBLE;
							MainView.redraw();
						}
						layerBar.setVisibility(View.GONE);
						acceptBar.setVisibility(View.VISIBLE);
					}
					if (FrameManager.getSelected().getSelected().object != null) {
						if (topBar.getVisibility() == View.VISIBLE) {
							topBar.setVisibility(View.GONE);
							leftBar.setVisibility(View.GONE);
							modesBar.setVisibility(View.GONE);
							if (hideBottomButtons) {
								undo.setVisibility(View.GONE);
								redo.setVisibility(View.GONE);
								colorBtn.setVisibility(View.GONE);
								sizeBtn.setVisibility(View.GONE);
							}
							Protractor.show = topBar.getVisibility() == View.VISIBLE;
							MainView.redraw();
						}
						acceptBar.setVisibility(View.VISIBLE);
					}
					// Icons are refreshed only while the top bar is visible. With it hidden, the
					// only change is showing the lock text when BrushManager reports the current
					// brush type as locked.
					if (topBar.getVisibility() == View.VISIBLE) {

						lockText.setVisibility(View.GONE);
						
						if (!FrameManager.images.isEmpty()) {
							refsButton.setBackgroundResource(R.drawable.refs_on_button);
						} else {
							refsButton.setBackgroundResource(R.drawable.refs_button);
						}
						if (view.fill) {
							bucket.setBackgroundResource(R.drawable.bucket_on_button);
						} else {
							bucket.setBackgroundResource(R.drawable.bucket_button);
						}

						// Symmetry.type chooses the active icon: 1 x, 2 y, 3 angle, 4 r, 5 k, and
						// any other value shows symmetry off.
						if (Symmetry.type == 1) {
							sym.setBackgroundResource(R.drawable.sym_x_active_button);
						} else if (Symmetry.type == 2) {
							sym.setBackgroundResource(R.drawable.sym_y_active_button);
						} else if (Symmetry.type == 3) {
							sym.setBackgroundResource(R.drawable.sym_angle_active_button);
						} else if (Symmetry.type == 4) {
							sym.setBackgroundResource(R.drawable.sym_r_active_button);
						} else if (Symmetry.type == 5) {
							sym.setBackgroundResource(R.drawable.sym_k_active_button);
						} else {
							sym.setBackgroundResource(R.drawable.sym_off_button);
						}

						// The protractor follows the top bar's visibility, which is visible in
						// this branch, so a hidden protractor is turned back on and the canvas
						// redrawn.
						if (!Protractor.show) {
							Protractor.show = topBar.getVisibility() == View.VISIBLE;
							MainView.redraw();
						}

						if (MainView.trace) {
							traceButton.setBackgroundResource(R.drawable.trace_on_button);
							if (MainView.rub) {
								rubButton.setBackgroundResource(R.drawable.rub_on_button);
							} else {
								rubButton.setBackgroundResource(R.drawable.rub_button);
							}
						} else {
							traceButton.setBackgroundResource(R.drawable.trace_button);
						}
						if (MainView.locked) {
							lockButton.setBackgroundResource(R.drawable.lock_on_button);
						} else {
							lockButton.setBackgroundResource(R.drawable.lock_button);
						}
					} else {
						if (BrushManager.isBrushLocked(BrushManager.type)) {
							lockText.setVisibility(View.VISIBLE);
						} else {
							lockText.setVisibility(View.GONE);
						}
					}

					sizeBtn.postInvalidate();
					break;
				// Shows msg.obj as text and fades it in over 200 ms only if it was gone. It starts
				// INVISIBLE and becomes VISIBLE when the fade begins, so it never shows at full
				// opacity first. Callers follow it with HIDE_ZOOM delayed by 2000 ms.
				case SHOW_ZOOM:
					zoom.setText((String)msg.obj);
					if (zoom.getVisibility() == View.GONE) {
						zoom.setVisibility(View.INVISIBLE);
						Animation fadeIn = new AlphaAnimation(0, 1);
						fadeIn.setDuration(200);
						fadeIn.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								zoom.setVisibility(View.VISIBLE);
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							@Override
							public void onAnimationEnd(Animation animation) {
							}
						});
						zoom.startAnimation(fadeIn);
					}
					break;
				// Fades out over 600 ms and sets GONE only when the animation ends, so SHOW_ZOOM's
				// check still sees it as shown during the fade.
				case HIDE_ZOOM:
					if (zoom.getVisibility() != View.GONE) {
						Animation fadeOut = new AlphaAnimation(1, 0);
						fadeOut.setDuration(600);
						fadeOut.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								zoom.setVisibility(View.GONE);
							}
						});
						zoom.startAnimation(fadeOut);
					}
					break;
				// Toggle on brush type -1. Otherwise it behaves like the eraser case, but also
				// calls copy() on the stored previous brush and installs a Knife over a FreePoly
				// brush.
				case KNIFE_PRESSED:
					if (MainView.touch) {
						if (BrushManager.brush.type != -1) {
							if (MainView.mode != -1) {
								view.changeMode(-1);
							}
							BrushManager.setPreviousBrush(BrushManager.brush); 
							BrushManager.prevBrush.copy();
							BrushManager.brush = new Knife(new FreePoly());
							Symmetry.init();
							Eraser.softness = 0;
						} else {
							handler.sendEmptyMessage(PAINT_PRESSED);
						}
						handler.sendEmptyMessage(UPDATE_BUTTONS);
					}
					break;
				// Does nothing when the redo stack is empty or touch is disabled. Clearing touch
				// blocks other touch-gated actions until the worker's redo finishes and sets it
				// again, so a press during a redo is dropped, whereas undo waits and retries.
				case REDO_PRESSED:
					if (!ActionManager.redos.isEmpty()) {
						if (MainView.touch) {
							MainView.touch = false;
							final ProgressDialog progressBar = new ProgressDialog(Main.this);
							progressBar.setCancelable(false);
							progressBar.setMessage(Strings.get(R.string.please_wait)); 
							progressBar.setIndeterminate(true);
							progressBar.show();
							Runnable runner = new Runnable() {
								@Override
								public void run() {
									ActionManager.redo();
									MainView.touch = true;
									progressBar.dismiss();
								}
							};
							new Thread(runner).start();
						}
					}
					break;
				// The UPDATE_BUTTONS sent first is only queued, so it runs after this case has
				// shown or hidden the bars. While transforming, the menu press toggles the accept
				// bar instead of the menu bars.
				case MENU_PRESSED:
					handler.sendEmptyMessage(UPDATE_BUTTONS);
					if (view.transform || view.transformAll) {
						if (acceptBar.getVisibility() == View.VISIBLE) {
							acceptBar.setVisibility(View.GONE);
						} else {
							acceptBar.setVisibility(View.VISIBLE);
						}
					} else {
						if (topBar.getVisibility() == View.VISIBLE) {
							hideMenuBars();
						} else {
							showMenuBars();
						}
					}
					break;
				// Like SHOW_REFS_BAR for the layer list: destroyThumbs is called on the selected
				// frame set before setupLayersPanel builds a new adapter over its layers.
				case SHOW_LAYER_BAR:
					FrameManager.getSelected().destroyThumbs();
					if (brushesBar.getVisibility() == View.VISIBLE) {
						BrushesDialog.save();
					}
					if (colorsBar.getVisibility() == View.VISIBLE) {
						ColorsDialog.saveColorHistory();
					}
					modesBar.setVisibility(View.GONE);
					symPanel.setVisibility(View.GONE);
					colorsBar.setVisibility(View.GONE);
					brushesBar.setVisibility(View.GONE);
					refsBar.setVisibility(View.GONE);
					smokeScreen.setVisibility(View.VISIBLE);
					ViewGroup layersPanel = ((ViewGroup)findViewById(R.id.layers_panel));
					setupLayersPanel(layersPanel);
					if (layerBar.getVisibility() != View.VISIBLE) {
						Animation fromRight = AnimationUtils.loadAnimation(Main.this, R.anim.from_right);
						layerBar.startAnimation(fromRight);
						layerBar.setVisibility(View.VISIBLE);
					}
					view.invalidate();
					break;
				// Finishes startup once loading is done. It resets the camera, then on first run
				// shows help. Otherwise, plain launches and project-manager launches only dismiss
				// pd (and offer tracing if FrameManager.loadType is 1), an ACTION_SEND carrying an
				// image stream is imported as a new project, and other launches with extras import
				// a design file as layers.
				case LOAD_LAST_PROJECT:

					Camera.reset();
					Camera.fullscreen();

					if (!starting) {

						Intent i = getIntent();
						Bundle b = i.getExtras();
						i.getAction();
						if (fromProjectManager || b == null || b.isEmpty()) {
							Runnable runner = new Runnable() {
								@Override
								public void run() {
									MainView.touch = false;
									if (pd != null) {
										pd.dismiss();
									}
									MainView.touch = true;
								}
							};
							// Calling run() directly executes the runnable right here on the UI
							// thread; no new thread is started. The same holds for the two import
							// runnables below.
							new Thread(runner).run();

							if (handler != null) {
								if (FrameManager.loadType == 1) {
									handler.sendEmptyMessage(TRACE_PROMPT);
								}
							}
						} else {

							Intent sendIntent = getIntent();
							Bundle extras = sendIntent.getExtras();
							String iAction = sendIntent.getAction();
							if (Intent.ACTION_SEND.equals(iAction)) {
								if (extras.containsKey(Intent.EXTRA_STREAM)) {
									try {
										MainView.clear();
										System.gc();
										
										Uri imageUri = ((Uri)extras.getParcelable(Intent.EXTRA_STREAM));
										String path = null;

										try {
											// Works out a file path from the shared URI: content
											// URIs are queried for the MediaStore DATA column, and
											// file URIs use their own path. Any other scheme, or
											// any failure, leaves path null.
											Uri selectedImage = (Uri)b.getParcelable(Intent.EXTRA_STREAM);
											String[] filePathColumn = { MediaStore.Images.Media.DATA };
											String filePath = null;
											String scheme = selectedImage.getScheme();
											if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
												Cursor cursor = getContentResolver().query(
														selectedImage, filePathColumn, null, null, null);
												cursor.moveToFirst();
												int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
												filePath = cursor.getString(columnIndex);
												cursor.close();
											} else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
												filePath = selectedImage.getPath();
											}
											path = filePath;
										} catch (Exception e) {}

										final String image = path;
										Runnable runner = new Runnable() {
											@Override
											public void run() {
												if (pd != null) {
													pd.setMessage(Strings.get(R.string.importing));
												}
												// Starts a fresh project with a name from
												// ProjectManager and loadType 1, points ImageManager
												// at the resolved path, and lets FrameManager.init
												// build the frames, with touch disabled meanwhile.
												projectName = ProjectManager.getNewProjectName();
												fileName = null;
												FrameManager.loadType = 1;
												ImageManager.imageUri = image;
												ImageManager.contentResolver = getContentResolver();
												MainView.touch = false;
												FrameManager.init(prefs);
												if (pd != null) {
													pd.dismiss();
												}
												MainView.touch = true;
											}
										};
										new Thread(runner).run();
										// Leaves the switch early, so the common tail below is
										// skipped; the runnable has already dismissed pd and
										// turned touch back on.
										break;
									} catch (Exception e) { 
										if (pd != null) {
											pd.dismiss();
										}
										MainView.touch = true;
									}
								} else if (extras.containsKey(Intent.EXTRA_TEXT)) {
									// A shared text extra is not imported; the load just ends.
									if (pd != null) {
										pd.dismiss();
									}
									MainView.touch = true;
									break;
								}
							} else {

								// Any other intent with extras imports the design file
								// export.paint as layers into a new project with loadType 5, using
								// the screen size as the canvas. Conversion errors are ignored,
								// and whatever FrameManager.load then finds is shown.
								Debugger.print("IMPORTING");
								
								Runnable runner = new Runnable() {
									@Override
									public void run() {
										projectName = ProjectManager.getNewProjectName();
										fileName = "data.painter2";
										FrameManager.loadType = 5;

										if (pd != null) {
											pd.setMessage(Strings.get(R.string.importing));
										}
										MainView.touch = false;
										Camera.w = Camera.screen_w;
										Camera.h = Camera.screen_h;
										try {
											TiledBitmap.convertDesignToLayers(Main.this, "export.paint", true);
										} catch(Exception ex) { }
										FrameManager.load();
										MainView.redraw();
										handler.sendEmptyMessage(INVALIDATE);
										if (pd != null) {
											pd.dismiss();
										}
										MainView.touch = true;
									}
								};
								new Thread(runner).run();
								
							}
						}
					} else {
						// First run: PREF_TUTORIAL is committed as false so help appears only
						// once, help is opened, and the camera is reset.
						if (pd != null) {
							pd.dismiss();
						}
						SharedPreferences.Editor e = prefs.edit();
						e.putBoolean(Main.PREF_TUTORIAL, false);
						e.commit();
						handler.sendEmptyMessage(HELP_PRESSED);
						Camera.reset();
						MainView.touch = true;
						
					}
					// Common tail reached by every path that did not break out early: the dialog
					// goes away and input is turned back on.
					if (pd != null) {
						pd.dismiss();
					}
					MainView.touch = true;
					break;
				// Menu bars stay up while a transform or an image object is active, so the accept
				// bar stays reachable, but every panel closes. Brush settings are saved first, and
				// a brush of type 100 is also written to custom_2; color state is saved through
				// onDismiss.
				case HIDE_ACTION_BAR:
					if (!view.transform && !view.transformAll && FrameManager.getSelected().getSelected().object == null) {
						hideMenuBars();
					}
					layerBar.setVisibility(View.GONE);
					refsBar.setVisibility(View.GONE);
					if (brushesBar != null) {
						if (brushesBar.getVisibility() == View.VISIBLE) {
							brushesBar.setVisibility(View.GONE);
							BrushesDialog.save();
							if (BrushManager.type == 100) {
								try {
									BrushManager.saveBrush(BrushManager.custom_2, BrushManager.brush);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
					if (colorsBar != null) {
						if (colorsBar.getVisibility() == View.VISIBLE) {
							colorsBar.setVisibility(View.GONE);
							ColorsDialog.onDismiss();
						}
					}
					if (symPanel.getVisibility() == View.VISIBLE) {
						symPanel.setVisibility(View.GONE);
					}
					if (modesBar.getVisibility() == View.VISIBLE) {
						modesBar.setVisibility(View.GONE);
					}
					break;
				case GET_IMAGE:
					ImageRetriever.showOptions(Main.this, loadReference);
					break;
				// A 50 ms buzz, sent only when the PREF_VIBRATE_ON preference is enabled.
				case LIGHT_VIBRATE:
					if (vibrateOn) {
						vibrator.vibrate(50);
					}
					break;
				// Workers send this before a long save; it disables touch and shows the inline
				// spinner once, then asks for a redraw.
				case LAUNCH_REDRAW:
					if (!progress) {
						MainView.touch = false;
						pr.setVisibility(View.VISIBLE);
						progress = true;
					}
					MainView.redraw();
					break;
				case DISMISS_REDRAW:
					if (progress) {
						pr.setVisibility(View.GONE);
						MainView.touch = true;
						progress = false;
					}
					MainView.redraw();
					break;
				// Resets drawing state for a blank canvas: brush size multiplier 1, fresh paint
				// and brush, empty clip lists with clip numbering back at 1, eraser softness 0,
				// and rotation 0, before clearing the canvas and resetting the camera.
				case LAUNCH_NEW_CANVAS_DIALOG:
					BrushManager.sizeMul = 1;
					PaintManager.create();
					BrushManager.create();
					Symmetry.init();
					ClipManager.temps.clear();
					ClipManager.clips.clear();
					ClipManager.clipNum = 1;
					Eraser.softness = 0;
					Camera.deg = 0;
					MainView.redraw();
					MainView.clear();
					Camera.reset();
					break;
				case LAUNCH_GOOGLE_SEARCH:
					ImageRetriever.launchGoogleSearch(Main.this, loadReference);
					break;
				case SHOW_SUCCESS_UPLOADING:
					Toast.makeText(Main.this, Strings.get(R.string.upload_success), Toast.LENGTH_LONG).show();
					break;
				case SHOW_ERROR_UPLOADING:
					Toast.makeText(Main.this, Strings.get(R.string.upload_error), Toast.LENGTH_LONG).show();
					break;
				case CHANGE_TO_DRAW_MODE:
					view.changeMode(0);
					break;
				case LAUNCH_NEW_BRUSH_OPTIONS: {
					
					String[] titles = new String[2];
					titles[0] = Strings.get(R.string.from_current_layer);
					titles[1] = Strings.get(R.string.from_image);

					AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
					builder.setTitle(Strings.get(R.string.options));

					// Item 0 creates a brush from the current layer by setting both ImageManager
					// image sources to the canvas before opening the brush creator. Item 1 starts
					// an image pick instead.
					builder.setItems(titles, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
							case 0:
								ImageManager.image = "from_canvas";
								ImageManager.setDrawable();
								ImageManager.image2 = "from_canvas";
								ImageManager.setDrawable2();
								BrushCreatorDialog.show(Main.this);
								break;
							case 1:
								final String extra = FileManager.getExtraPath();
								// The output path is kept in the FILE_PATH preference and passed
								// as EXTRA_OUTPUT. Request code 14 is not SETTINGS, so
								// onActivityResult hands a non-cancelled result to
								// ImageRetriever.handleReturn.
								prefs.edit().putString("FILE_PATH", extra).commit();
								Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								photoPickerIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(extra)));
								startActivityForResult(photoPickerIntent, 14);
								break;
							}
						}

					});
					AlertDialog alert = builder.create();
					alert.show();
					
					break;
				}
				// Toggle on brush type -2. Otherwise the current brush is kept as the previous one
				// and a SoftEraser is wrapped around a fresh brush of BrushManager.type; pressing
				// again goes back to draw mode 0 and painting.
				case SOFT_ERASER_PRESSED:
					if (MainView.touch) {
						if (BrushManager.brush.type != -2) {
							if (MainView.mode != -1) {
								view.changeMode(-1);
							}
							BrushManager.setPreviousBrush(BrushManager.brush); 
							BrushManager.brush = new SoftEraser(BrushManager.getBrush(BrushManager.type));
							Symmetry.init();
							Eraser.softness = 0;
						} else {
							view.changeMode(0);
							handler.sendEmptyMessage(PAINT_PRESSED);
						}
						handler.sendEmptyMessage(UPDATE_BUTTONS);
					}
					break;
				case SYM_PRESSED:
					if (MainView.touch) {
						if (symPanel.getVisibility() == View.VISIBLE) {
							symPanel.setVisibility(View.GONE);
						} else {
							showSymPanel(symPanel);
						}
					}
					break;
				case BRUSH_OPS_PRESSED:
					if (MainView.touch) {
						BrushDialog.show(Main.this, BrushManager.brush, (ViewGroup)findViewById(R.id.brush_settings));
					}
					break;
				// Opening the brush picker closes the modes, references, layers, symmetry and
				// colors panels and shows the smoke screen; pressing again closes the picker and
				// the smoke screen.
				case LAUNCH_BRUSH_PICKER:
					if (brushesBar.getVisibility() == View.VISIBLE) {
						brushesBar.setVisibility(View.GONE);
						smokeScreen.setVisibility(View.GONE);
					} else {
						modesBar.setVisibility(View.GONE);
						refsBar.setVisibility(View.GONE);
						layerBar.setVisibility(View.GONE);
						symPanel.setVisibility(View.GONE);
						smokeScreen.setVisibility(View.VISIBLE);
						colorsBar.setVisibility(View.GONE);
						brushesBar.setVisibility(View.VISIBLE);
						BrushDialog.show(Main.this, BrushManager.brush, (ViewGroup)findViewById(R.id.brush_settings));
					}
					break;
				case LAUNCH_COLOR_WHEEL:
					if (colorsBar.getVisibility() == View.VISIBLE) {
						colorsBar.setVisibility(View.GONE);
						smokeScreen.setVisibility(View.GONE);
					} else {
						modesBar.setVisibility(View.GONE);
						refsBar.setVisibility(View.GONE);
						layerBar.setVisibility(View.GONE);
						symPanel.setVisibility(View.GONE);
						smokeScreen.setVisibility(View.VISIBLE);
						brushesBar.setVisibility(View.GONE);
						colorsBar.setVisibility(View.VISIBLE);
						ColorsDialog.show(Main.this, 0, new ColorsDialog.OnColorsChangeListener() {
							@Override
							public void onDismiss() {
							}
							@Override
							public void opacityChanged(int alpha) {
								// If the symmetry brush is a soft eraser (type -2), the rebuilt
								// brush is wrapped in SoftEraser again, so the eraser stays in use
								// after the opacity change.
								BrushManager.savePrevBrushSettings(BrushManager.type);
								if (Symmetry.brush != null && Symmetry.brush.type == -2) {
									PaintManager.create();
									BrushManager.create();
									BrushManager.brush = new SoftEraser(BrushManager.brush);
									Symmetry.init();
								} else {
									PaintManager.create();
									BrushManager.create();
									Symmetry.init();
								}
							}
							@Override
							public void colorChanged(int color) {
								SharedPreferences.Editor e = prefs.edit();
								e.putFloat("PREF_ALPHA", PaintManager.alpha);
								e.putInt("PREF_COLOR", color);
								// The color is set before the alpha because Paint.setColor also
								// replaces the alpha with the color's own; setting the alpha
								// afterwards keeps the chosen opacity. fullPaint is forced to 255
								// so the button also shows the color fully opaque.
								PaintManager.color = color;
								PaintManager.paint.setColor(color);
								PaintManager.paint.setAlpha(PaintManager.alpha);
								PaintManager.create();
								BrushManager.savePrevBrushSettings(BrushManager.type);
								BrushManager.create();
								Symmetry.init();
								e.commit();

								ColorButtonView.paint.setColor(color);
								ColorButtonView.paint.setAlpha(PaintManager.alpha);
								ColorButtonView.fullPaint.setColor(color);
								ColorButtonView.fullPaint.setAlpha(255);

								colorBtn.update(color, PaintManager.alpha);

								MainView.redraw();
							}
						}, (ViewGroup)findViewById(R.id.colors_bar), (ViewGroup)findViewById(R.id.swatches));
					}
					break;
				// Refreshes brushes and the color button from PaintManager's current color and
				// alpha without writing preferences, for callers that changed the color elsewhere.
				case UPDATE_COLOR_BUTTON:
					BrushManager.savePrevBrushSettings(BrushManager.type);
					BrushManager.create();
					Symmetry.init();

					ColorButtonView.paint.setColor(PaintManager.color);
					ColorButtonView.paint.setAlpha(PaintManager.alpha);
					ColorButtonView.fullPaint.setColor(PaintManager.color);
					ColorButtonView.fullPaint.setAlpha(255);

					colorBtn.update(PaintManager.color, PaintManager.alpha);
					
					MainView.redraw();
					break;
				case FORCE_EYEDROPPER:
					view.forceEyedropper();
					break;
				// After confirmation: the previous brush comes back if mode -1 (eraser tools) is
				// active, draw mode 0 is restored, guides are cleared and symmetry switched off,
				// the undo history is dropped, the canvas cleared, playback data under the
				// project's Playback folder deleted, and the camera reset to fullscreen and
				// centered.
				case CLEAR_PRESSED:
					if (MainView.touch) {
						AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Main.this);
						alertBuilder.setMessage(Strings.get(R.string.clear_prompt));
						alertBuilder.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (MainView.mode == -1) {
									BrushManager.brush = BrushManager.prevBrush;
									Symmetry.init();
								}
								if (MainView.mode != 0) {
									view.changeMode(0);
								}
								GuideLines.clear();
								Symmetry.type = 0;
								Symmetry.init();
								ActionManager.destroy();
								MainView.clear();
								FileManager.delete( FileManager.PROJECTS + File.separator + projectName + File.separator + "Playback", "");
								Camera.fullscreen();
								Camera.center();
								handler.sendEmptyMessage(UPDATE_BUTTONS);
								handler.sendEmptyMessage(HIDE_ACTION_BAR);
								dialog.dismiss();
							}
						});
						alertBuilder.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						});
						alertBuilder.setCancelable(true);
						alertBuilder.show();
					}
					break;
				// Item 0 copies the current layer, item 1 the bottom, board and top layers
				// combined, each cropped to the bounds of its content and stored on the Clipboard
				// as PNG bytes. Example: bounds (10,20)-(110,70) give a 100x50 bitmap with the
				// layer drawn at (-10,-20), so the content's corner lands at (0,0).
				case SELECTION_OPTIONS: {
						String[] options = new String[2];
						options[0] = Strings.get(R.string.clip_layer);
						options[1] = Strings.get(R.string.clip_all);

						AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
						builder.setTitle(Strings.get(R.string.options));

						builder.setItems(options, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								switch (item) {
								case 0:
									Rect r = FrameManager.getImageBounds(MainView.board);
									// An empty layer gives zero-size bounds, and
									// Bitmap.createBitmap rejects a width or height of 0, so
									// nothing is copied then.
									if (r.width() > 0 && r.height() > 0) {
										Bitmap myImage = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
										Canvas c = new Canvas(myImage);
										c.drawBitmap(MainView.board, -r.left, -r.top, null);
										Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;
										ByteArrayOutputStream bytes = new ByteArrayOutputStream();
										myImage.compress(compressor, 100, bytes);
										Clipboard.add(bytes.toByteArray());
									}
									break;
								case 1:
									SelectionManager.clip((Canvas) null);
									Rect r2 = FrameManager.getImageBounds(MainView.bottom);
									r2.union(FrameManager.getImageBounds(MainView.board));
									r2.union(FrameManager.getImageBounds(MainView.top));
									if (r2.width() > 0 && r2.height() > 0) {
										Bitmap myImage = Bitmap.createBitmap(r2.width(), r2.height(), Bitmap.Config.ARGB_8888);
										Canvas c3 = new Canvas(myImage);
										c3.save();
										// The layers are drawn bottom, board, top so they stack as
										// on screen; bottom and top may be null, while board is
										// used without a check.
										if (MainView.bottom != null) c3.drawBitmap(MainView.bottom, -r2.left, -r2.top, null);
										c3.drawBitmap(MainView.board, -r2.left, -r2.top, null);
										if (MainView.top != null) c3.drawBitmap(MainView.top, -r2.left, -r2.top, null);
										c3.restore();
										Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;
										ByteArrayOutputStream bytes = new ByteArrayOutputStream();
										myImage.compress(compressor, 100, bytes);
										Clipboard.add(bytes.toByteArray());
									}
									break;
								}
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					break;
				}
				case SHOW_FILL_DIALOG:
					launchFillDialog();
					break;
				// Switches to canvas mode 1 unless it is already active, then refreshes the
				// buttons.
				case HAND_PRESSED:
					if (MainView.mode != 1) {
						view.changeMode(1);
					}
					handler.sendEmptyMessage(UPDATE_BUTTONS);
					break;
				// Leaves every special tool: transform and fill are turned off, the brush saved
				// before the eraser, knife or soft eraser comes back and is rebuilt, and draw mode
				// 0 is set.
				case PAINT_PRESSED:
					if (MainView.touch) {
						view.transform = false;
						view.transformAll = false;
						view.fill = false;
						BrushManager.brush = BrushManager.prevBrush;
						BrushManager.create();
						Symmetry.init();
						view.changeMode(0);
						handler.sendEmptyMessage(UPDATE_BUTTONS);
					}
					break;
				case SAVE_PRESSED:
					options();
					break;
				case SHOW_NEW_DIALOG:
					launchNewDialog();
					break;
				case HELP_PRESSED:
					Help.show(Main.this, 0);
					break;
				// Image mode 3 works as a toggle: pressing while in it goes back to draw mode with
				// rebuilt paint and brush; otherwise an image pick starts.
				case IMAGE_PRESSED:
					if (MainView.touch) {
						if (MainView.mode == 3) {
							view.changeMode(0);
							PaintManager.create();
							BrushManager.create();
							Symmetry.init();
						} else {
							handler.sendEmptyMessage(GET_IMAGE);
						}
						handler.sendEmptyMessage(UPDATE_BUTTONS);
					}
					break;
				// Sets up the bucket fill and switches to canvas mode 6. The fill itself runs in
				// launchFillDialog when SHOW_FILL_DIALOG arrives.
				case BUCKET_PRESSED:
					PaintBucket.init();
					view.changeMode(6);
					view.fill = true;
					break;
				// Lets exit workers end the activity through the handler once saving or restoring
				// is done.
				case CLOSE:
					Main.this.finish();
					break;
				// Same save-then-open flow as the layers button, but a press while the bar is open
				// closes it instead.
				case LAYERS_PRESSED:
					if (MainView.touch) {
						if (layerBar.getVisibility() == View.GONE) {
							final ProgressDialog progressBar = new ProgressDialog(Main.this);
							progressBar.setCancelable(false);
							progressBar.setMessage(Strings.get(R.string.saving)+"..."); 
							progressBar.setIndeterminate(true);
							progressBar.show();
							Runnable runner = new Runnable() {
								@Override
								public void run() {
									FrameManager.save(false);
									handler.sendEmptyMessage(SHOW_LAYER_BAR);
									progressBar.dismiss();
								}
							};
							new Thread(runner).start();
						} else {
							layerBar.setVisibility(View.GONE);
						}
						handler.sendEmptyMessage(UPDATE_BUTTONS);
					}
					break;
				// Offers to trace over a newly loaded image. Yes inserts a blank layer above it,
				// exactly as the trace button does, and resets the opacity to 100. Either way the
				// layer bar and smoke screen close now, while the question is still showing.
				case TRACE_PROMPT: {
					AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
					builder.setMessage(Strings.get(R.string.trace_image));
					builder.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActionManager.destroy();

							final ProgressDialog progressBar = new ProgressDialog(Main.this);
							progressBar.setCancelable(false);
							progressBar.setMessage(Strings.get(R.string.saving)+"..."); 
							progressBar.setIndeterminate(true);
							progressBar.show();

							Runnable runner = new Runnable() {
								@Override
								public void run() {
									FrameManager.save(false);
									ActionManager.destroy();
									final int selected = FrameManager.getSelected().selected;
									FrameManager.getNextFrame();
									FrameManager.getSelected().layers.add(selected+1, new ImageFrame(FrameManager.frame)); 
									FrameManager.getSelected().selected++;

									ActionManager.add(new ActionManager.Action(0) {
										@Override
										public void redo() {
											FrameManager.getNextFrame();
											FrameManager.getSelected().layers.add(selected+1, new ImageFrame(FrameManager.frame)); 
											FrameManager.getSelected().selected = selected+1;
										}
										@Override
										public void undo() {
											FrameManager.getSelected().selected = selected;
											FrameManager.getSelected().layers.remove(selected+1);
										}
									});

									FrameManager.load();

									MainView.rub = false;
									MainView.trace = true;
									progressBar.dismiss();
								}
							};

							Thread thread = new Thread(runner);
							thread.start();

							traceSeek.setVisibility(View.VISIBLE);
							rubButton.setVisibility(View.VISIBLE);
							MainView.rub = false;
							MainView.trace = true;
							MainView.traceOpacity = 100;
							traceSeek.setProgress(100);
							traceButton.setBackgroundResource(R.drawable.trace_on_button);
							MainView.redraw();
						}
					});
					builder.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
					layerBar.setVisibility(View.GONE);
					smokeScreen.setVisibility(View.GONE);
					break;
				}
				}
			}

			private View getLayerThumb(ImageFrame frame, int i, int selected, int size) {
				return null;
			}
		};

		updateFromPreferences();
		MainView.redraw();
	}

	/**
	 * Any exception while restoring saved view state is swallowed, so the activity keeps starting
	 * with its default view state.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {}
	}

	/**
	 * New-canvas dialog: width and height start at the current canvas size, and the paper,
	 * colorize toggle and background color are edited live through PaperManager and
	 * MainView.background. Only OK applies the size.
	 */
	public void launchNewDialog() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Main.this);
		LayoutInflater li = getLayoutInflater();
		TableLayout items = (TableLayout)li.inflate(R.layout.new_project, null);
		final EditText width = (EditText) items.findViewById(R.id.width_edit);
		final EditText height = (EditText) items.findViewById(R.id.height_edit);
		width.setEnabled(true);
		height.setEnabled(true);
		width.setText(""+Camera.w);
		height.setText(""+Camera.h);

		final PaperView paperButton = (PaperView) items.findViewById(R.id.paper_btn);
		paperButton.setResource(PaperManager.getPaperResource(PaperManager.paper), true);
		paperButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PaperPicker.show(Main.this, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						paperButton.setResource(PaperManager.getPaperResource(PaperManager.paper), true);
					} 
				});
			}
		});
		final TableRow colorRow = (TableRow) items.findViewById(R.id.back_color_row);
		final Button colorButton = (Button) items.findViewById(R.id.color_btn);
		ToggleButton colorPaper = (ToggleButton) items.findViewById(R.id.color_paper_toggle);
		colorPaper.setChecked(PaperManager.colorize);
		// Colorizing refreshes the paper preview and shows the background color row; the color
		// button is repainted from MainView.background each time the row appears.
		colorPaper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PaperManager.colorize = isChecked;
				PaperManager.refresh();
				paperButton.setResource(PaperManager.getPaperResource(PaperManager.paper), true);
				if (isChecked) {
					colorRow.setVisibility(View.VISIBLE);
					colorButton.setBackgroundColor(MainView.background);
				} else {
					colorRow.setVisibility(View.GONE);
				}
			}
		});
		if (PaperManager.colorize) {
			colorRow.setVisibility(View.VISIBLE);
		} else {
			colorRow.setVisibility(View.GONE);
		}
		colorButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final ColorPickerDialog picker = new ColorPickerDialog(Main.this);
				picker.show();
				picker.setListener(new SquareColorPicker.OnColorChangeListener() {
					@Override
					public void colorChanged(int color) {
						// Both the live and the final callbacks write MainView.background, so the
						// color takes effect while the user is still dragging.
						MainView.background = color;
						colorButton.setBackgroundColor(color);
					}
					@Override
					public void colorChanging(int color) {
						MainView.background = color;
						colorButton.setBackgroundColor(color);
					}
				});
				picker.update(MainView.background);
			}
		});
		colorButton.setBackgroundColor(MainView.background);

		alertBuilder.setPositiveButton(Strings.get(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Sizes are clamped to 1..10000. If the width text does not parse, the exception
				// skips the height too, and both stay 1; for example width "abc" gives a 1x1
				// canvas, and width "20000" gives 10000.
				int w = 1;
				int h = 1;
				try {
					w = Integer.valueOf(width.getText().toString());
					h = Integer.valueOf(height.getText().toString());
				} catch (NumberFormatException ex) {
				}
				
				if (w < 1) w = 1;
				if (h < 1) h = 1;
				if (w > 10000) w = 10000;
				if (h > 10000) h = 10000;
				
				Camera.w = w;
				Camera.h = h;
				
				MainView.redraw();
				
				dialog.dismiss();
			}
		});

		alertBuilder.setView(items);
		alertBuilder.setCancelable(true);
		alertBuilder.show();
	}

	/**
	 * Builds the options menu from MenuOption entries, each carrying its own click action, so
	 * adding an entry needs no index bookkeeping.
	 */
	public void options() {

		final List<MenuOption> options = new LinkedList<MenuOption>();
		options.add(new MenuOption(Strings.get(R.string.save_project), 0) {
			@Override
			public void onClicked() {
				// Save project: the inline spinner goes up, then a worker saves the frames with
				// true, writes the project and trims playback, and sends DISMISS_REDRAW at the
				// end.
				handler.sendEmptyMessage(LAUNCH_REDRAW);
				Runnable runner = new Runnable() {
					public void run() {
						Debugger.print("saving preview: options");
						FrameManager.save(true);
						if (projectName != null) {
							FrameManager.saveProject2(projectName);
							filterPlayback();
						}
						handler.sendEmptyMessage(DISMISS_REDRAW);
					}
				};
				Thread thread = new Thread(runner);
				thread.start();
			}
		});
		options.add(new MenuOption(Strings.get(R.string.export), 0) {
			@Override
			public void onClicked() {
				launchExportDialog(projectName);
			}
		});
		options.add(new MenuOption(Strings.get(R.string.clear), 0) {
			@Override
			public void onClicked() {
				handler.sendEmptyMessage(CLEAR_PRESSED);
			}
		});
		options.add(new MenuOption(Strings.get(R.string.help), 0) {
			@Override
			public void onClicked() {
				handler.sendEmptyMessage(HELP_PRESSED);
			}
		});
		options.add(new MenuOption(Strings.get(R.string.settings), 0) {
			@Override
			public void onClicked() { 
				Intent settings = new Intent(Main.this, Preferences.class);
				startActivityForResult(settings, Main.SETTINGS);
			}
		});
		options.add(new MenuOption(Strings.get(R.string.exit), 0) {
			@Override
			public void onClicked() { 
				launchExitOptions();
			}
		});
		// The titles are built after sorting, so the index of a tapped dialog item matches the
		// MenuOption at that index in the sorted list.
		Collections.sort(options);
		String[] titles = new String[options.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = options.get(i).name;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
		builder.setTitle(Strings.get(R.string.options));
		builder.setItems(titles, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				options.get(item).onClicked();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	// Keeps at most 80 playback files by dropping every other one and renumbering the rest
	private void filterPlayback() {
		// Worked example: with 85 files, i runs 1, 3, ..., 81, which removes 41 files and leaves
		// 44; those are renamed to the untitled string followed by 0..43, and the loop ends
		// because 44 is not over 80.
		int i;
		String[] files;
		do {
			files = FileManager.getFiles2(FileManager.PROJECTS + File.separator + projectName + File.separator + "Playback", false);
			Debugger.print("playbacks = \t" + files.length);
			if (files.length > 80) {
				List<String> removals = new LinkedList<String>();
				// i stops before files.length - 2, so index 0 and the last two entries are never
				// removed in a pass.
				for (i = 1; i < files.length - 2; i += 2) {
					removals.add(files[i]);
				}
				for (String file : removals) {
					FileManager.delete(FileManager.PROJECTS + File.separator + projectName + File.separator + "Playback", file);
				}
				files = FileManager.getFiles2(FileManager.PROJECTS + File.separator + projectName + File.separator + "Playback", false);
				// Renaming goes in reverse listing order, so the file listed last gets number 0
				// and the first gets the highest number.
				String[] reversedFiles = new String[files.length];
				for (i = 0; i < files.length; i++) {
					reversedFiles[i] = files[files.length-i-1];
				}
				for (i = 0; i < reversedFiles.length; i++) {
					FileManager.rename(FileManager.PROJECTS + File.separator + projectName + File.separator + "Playback", reversedFiles[i], Strings.get(R.string.untitled)+i);
				}
			}
		} while (files.length > 80);
	}

	/**
	 * Same paper and background-color editing as launchNewDialog, without the size fields. The
	 * given button is refreshed after each paper or colorize change, and OK only redraws, because
	 * the changes already apply live.
	 */
	public void launchBackgroundDialog(final BackgroundColorButton backgroundButton) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Main.this);
		LayoutInflater li = getLayoutInflater();
		TableLayout items = (TableLayout)li.inflate(R.layout.background, null);
		final PaperView paperButton = (PaperView) items.findViewById(R.id.paper_btn);
		paperButton.setResource(PaperManager.getPaperResource(PaperManager.paper), true);
		paperButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PaperPicker.show(Main.this, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						paperButton.setResource(PaperManager.getPaperResource(PaperManager.paper), true);
						backgroundButton.refresh();
					} 
				});
			}
		});
		final TableRow colorRow = (TableRow) items.findViewById(R.id.back_color_row);
		final Button colorButton = (Button) items.findViewById(R.id.color_btn);
		ToggleButton colorPaper = (ToggleButton) items.findViewById(R.id.color_paper_toggle);
		colorPaper.setChecked(PaperManager.colorize);
		colorPaper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PaperManager.colorize = isChecked;
				PaperManager.refresh();
				paperButton.setResource(PaperManager.getPaperResource(PaperManager.paper), true);
				if (isChecked) {
					colorRow.setVisibility(View.VISIBLE);
					colorButton.setBackgroundColor(MainView.background);
				} else {
					colorRow.setVisibility(View.GONE);
				}
				backgroundButton.refresh();
			}
		});
		if (PaperManager.colorize) {
			colorRow.setVisibility(View.VISIBLE);
		} else {
			colorRow.setVisibility(View.GONE);
		}
		colorButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final ColorPickerDialog picker = new ColorPickerDialog(Main.this);
				picker.show();
				picker.setListener(new SquareColorPicker.OnColorChangeListener() {
					@Override
					public void colorChanged(int color) {
						MainView.background = color;
						colorButton.setBackgroundColor(color);
					}
					@Override
					public void colorChanging(int color) {
						MainView.background = color;
						colorButton.setBackgroundColor(color);
					}
				});
				picker.update(MainView.background);
			}
		});
		colorButton.setBackgroundColor(MainView.background);

		alertBuilder.setPositiveButton(Strings.get(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				MainView.redraw();
				dialog.dismiss();
			}
		});

		alertBuilder.setView(items);
		alertBuilder.setCancelable(true);
		alertBuilder.show();
	}

	/**
	 * Flood-fills from the bucket point on a worker thread behind a progress dialog. This local pd
	 * hides the field of the same name, so the shared loading dialog is left alone. The runnable
	 * is passed to FloodFillThread, which runs it on the UI thread after filling to record undo
	 * for the whole canvas, call saveLast and redraw.
	 */
	public void launchFillDialog() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Main.this);

		ProgressDialog pd = new ProgressDialog(Main.this);
		pd.setMessage(Strings.get(R.string.filling_area));
		pd.show();
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect(0,0,Camera.w,Camera.h);
				ActionManager.saveUndo(bounds);
				MainView.saveLast();
				MainView.redraw();
			}
		};
		
		Point pt = PaintBucket.getPoint();
		int targetColor = PaintBucket.getColor((int)pt.x, (int)pt.y, MainView.board, null);
		// The fill color keeps PaintManager's red, green and blue but always has alpha 255, so the
		// fill is opaque whatever the brush opacity is.
		int newColor = Color.argb(255, Color.red(PaintManager.color), Color.green(PaintManager.color), Color.blue(PaintManager.color));
		FloodFillThread fillThread = new FloodFillThread(pd, runner, MainView.board, pt, targetColor, newColor, PaintBucket.tolerance);
		fillThread.start();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Reloads the project's frames and paper when a project is open, and registers the
	 * accelerometer again at normal rate, balancing the unregister in onStop.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Debugger.print("RESUMING");

		if (projectName != null) {
			PaperManager.refresh();
			FrameManager.prefs = prefs;
			FrameManager.load();
		}

		if (sensorManager != null) {
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		}

		MainView.redraw();

	}

	/**
	 * pd is dismissed and set to null so a later use cannot touch a dialog from a window that was
	 * paused. pauseSave is skipped while exiting, because the exit flow saves or restores on its
	 * own, and when the board bitmap is missing or recycled.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (pd != null) {
			pd.dismiss();
			pd = null;
		}

		if (projectName != null && !exiting) {
			if (MainView.board != null && !MainView.board.isRecycled()) FrameManager.pauseSave();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (sensorManager != null) sensorManager.unregisterListener(this);
	}

	/**
	 * Clears FileManager's cache and asks the runtime to finalize and collect, releasing the large
	 * bitmaps this screen held.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		FileManager.clearCache();
		System.runFinalization();
		System.gc();
	}

	/**
	 * The settings activity returns under SETTINGS and triggers a reload of preferences. Any other
	 * non-cancelled result (RESULT_CANCELED is 0) goes to ImageRetriever.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SETTINGS) {
			updateFromPreferences();
		} else if (resultCode != 0) {
			ImageRetriever.handleReturn(this, data, requestCode);
		}
	}

	/**
	 * Adds ImageManager.imageUri as an editable scene object on a new layer above the selected
	 * one. It stops editing any previous object first, saves, drops the undo history, and records
	 * an undo action that removes the layer again. It then posts invalidate, layer bar and trace
	 * prompt, in that order.
	 */
	private void loadBitmap() {

		if (MainView.sceneObject != null) {
			MainView.sceneObject.editing = false;
			MainView.sceneObject = null;
		}

		final SceneObject obj = new SceneObject(ImageManager.imageUri);
		obj.editing = true;
		MainView.sceneObject = obj;

		FrameManager.save(false);
		ActionManager.destroy();
		final int selected = FrameManager.getSelected().selected;
		FrameManager.getNextFrame();
		FrameManager.getSelected().layers.add(selected+1, new ImageFrame(FrameManager.frame, MainView.sceneObject));
		FrameManager.getSelected().selected ++;
		ActionManager.add(new ActionManager.Action(0) {
			@Override
			public void redo() {
				FrameManager.getNextFrame();
				FrameManager.getSelected().layers.add(selected+1, new ImageFrame(FrameManager.frame)); 
				FrameManager.getSelected().selected = selected+1;
			}
			@Override
			public void undo() {
				FrameManager.getSelected().selected = selected;
				FrameManager.getSelected().layers.remove(selected+1);
			}
		});

		FrameManager.load();
		MainView.redraw();

		obj.paint.setColor(Color.WHITE);
		handler.sendEmptyMessage(Main.INVALIDATE);
		handler.sendEmptyMessage(Main.SHOW_LAYER_BAR);

		handler.sendEmptyMessage(Main.TRACE_PROMPT);
	}

	/**
	 * Applies every preference with its default, for example lazy finger radius 40, fat finger
	 * magnification 100 and volume mode 1. It ends by hiding the menu bars and sending
	 * UPDATE_BUTTONS, so it needs the views and the handler that onCreate sets up first.
	 */
	private void updateFromPreferences() {
		Strings.init(this);

		vibrateOn = prefs.getBoolean("PREF_VIBRATE_ON", true);
		hideBottomButtons = prefs.getBoolean("PREF_HIDE_BOTTOM_BUTTONS", false);

		FatFinger.active = prefs.getBoolean("PREF_FAT_ACTIVE", false);
		FatFinger.fatMag = prefs.getInt("PREF_FAT_MAG", 100);
		FatFinger.angleOffset = prefs.getInt("PREF_FAT_ANGLE", 0);

		LazyFinger.active = prefs.getBoolean("PREF_LAZY_ACTIVE", false);
		LazyFinger.radius = prefs.getInt("PREF_LAZY_MAG", 40);

		Pressure.buffer = prefs.getFloat("PREF_PRESSURE_BUFFER", 2);
		Pressure.mul = prefs.getInt("PREF_PRESSURE_MUL", 10);
		Pressure.amp = prefs.getInt("PREF_PRESSURE_AMP", 2);
		Pressure.curve = prefs.getFloat("PREF_PRESSURE_CURVE", 0);

		getResources().getDisplayMetrics();
		Brush.TRAIL = 4000;

		MainView.doubleTapMode = prefs.getInt("PREF_DOUBLE_TAP_MODE", 0);
		MainView.longPressMode = prefs.getInt("PREF_LONGPRESS_MODE", 0);
		MainView.fingerMode = prefs.getInt("PREF_FINGER_MODE", 0);
		MainView.volumeMode = prefs.getInt("PREF_VOLUME_MODE", 1);
		
		MainView.stylusButton1 = prefs.getInt("PREF_STYLUS_BUTTON_1_MODE", 0);
		MainView.stylusButton2 = prefs.getInt("PREF_STYLUS_BUTTON_2_MODE", 0);

		Camera.rotate = prefs.getBoolean("PREF_ROTATE_CANVAS", true);

		layerBar.setVisibility(View.GONE);
		refsBar.setVisibility(View.GONE);
		Protractor.show = topBar.getVisibility() == View.VISIBLE;
		MainView.redraw();

		playback = prefs.getBoolean("PREF_PLAYBACK_PROJECT", true);

		PenOnlyView.penOnly = prefs.getBoolean("PREF_PEN_MODE", false);
		// penActive always starts false, so the pen button below always shows the inactive icon
		// after settings are applied.
		PenOnlyView.penActive = false;

		if (PenOnlyView.penOnly) {
			penButton.setVisibility(View.VISIBLE);
			if (PenOnlyView.penActive) {
				penButton.setBackgroundResource(R.drawable.pen_active_button);
			} else {
				penButton.setBackgroundResource(R.drawable.pen_button);
			}
		} else {
			penButton.setVisibility(View.GONE);
		}

		hideMenuBars();
		handler.sendEmptyMessage(UPDATE_BUTTONS);

	}

	/**
	 * Hides the accept bar and all menu bars, and the bottom buttons only when
	 * PREF_HIDE_BOTTOM_BUTTONS is on. Protractor.show is then false because the top bar is gone.
	 */
	private void hideMenuBars() {
		acceptBar.setVisibility(View.GONE);
		topBar.setVisibility(View.GONE);
		rightBar.setVisibility(View.GONE);
		leftBar.setVisibility(View.GONE);
		modesBar.setVisibility(View.GONE);
		if (hideBottomButtons) {
			undo.setVisibility(View.GONE);
			redo.setVisibility(View.GONE);
			colorBtn.setVisibility(View.GONE);
			sizeBtn.setVisibility(View.GONE);
		}
		Protractor.show = topBar.getVisibility() == View.VISIBLE;
		MainView.redraw();
	}

	private View lockText;
	private ViewGroup modesBar;

	private boolean exiting;

	private TextView zoom;

	/**
	 * In normal mode, animates in the top, left and right bars and the bottom buttons. The bottom
	 * buttons animate only when they were GONE, so buttons already on screen do not slide again.
	 * With an image object selected, the press only toggles the right bar.
	 */
	private void showMenuBars() {
		Animation fromLeft = AnimationUtils.loadAnimation(Main.this, R.anim.from_left);
		Animation fromRight = AnimationUtils.loadAnimation(Main.this, R.anim.from_right);
		Animation fromTop = AnimationUtils.loadAnimation(Main.this, R.anim.from_top);
		Animation fromBottom = AnimationUtils.loadAnimation(Main.this, R.anim.from_bottom);
		boolean accept = FrameManager.getSelected().getSelected().object != null;
		boolean b = !view.transform && !view.transformAll && !accept;
		if (b) {
			topBar.startAnimation(fromTop);

			leftBar.startAnimation(fromLeft);

			if (undo.getVisibility() == View.GONE) {
				undo.startAnimation(fromBottom);
			}
			if (redo.getVisibility() == View.GONE) {
				redo.startAnimation(fromBottom);
			}
			if (colorBtn.getVisibility() == View.GONE) {
				colorBtn.startAnimation(fromLeft);
			}
			if (sizeBtn.getVisibility() == View.GONE) {
				sizeBtn.startAnimation(fromRight);
			}

			rightBar.startAnimation(fromRight);
			rightBar.setVisibility(View.VISIBLE);
			topBar.setVisibility(View.VISIBLE);
			leftBar.setVisibility(View.VISIBLE);
			undo.setVisibility(View.VISIBLE);
			redo.setVisibility(View.VISIBLE);
			colorBtn.setVisibility(View.VISIBLE);
			sizeBtn.setVisibility(View.VISIBLE);
			Protractor.show = topBar.getVisibility() == View.VISIBLE;
			MainView.redraw();
		} else if (accept) {
			if (rightBar.getVisibility() == View.GONE) {
				rightBar.setVisibility(View.VISIBLE);
				rightBar.startAnimation(fromRight);
			} else {
				rightBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reset by each onKeyDown and set by onKeyLongPress, so onKeyUp can skip the ±5 step when the
	 * key was held and the long press already applied ±1.
	 */
	private boolean longPressed;

	private boolean backLongPressed;
	private boolean menuLongPressed;
	private boolean searchLongPressed;

	/**
	 * startTracking is what makes the framework deliver onKeyLongPress for back, menu and search.
	 * Returning true for the volume keys stops the system volume from changing, since those keys
	 * are used for undo, layers, size or opacity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		longPressed = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			event.startTracking();
			backLongPressed = false;
			return true;
		case KeyEvent.KEYCODE_MENU:
			event.startTracking();
			menuLongPressed = false;
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return true;
		case KeyEvent.KEYCODE_SEARCH:
			event.startTracking();
			searchLongPressed = false;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A long volume press in mode 3 changes the brush width by 1, clamped to 1..100, and in mode 4
	 * the alpha by 1, clamped to 1..255. Brushes are rebuilt, and the new value shows for 2000 ms
	 * through SHOW_ZOOM and HIDE_ZOOM.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		longPressed = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
				switch (MainView.volumeMode) {
				case 3:
					PaintManager.width += 1.0f;
					if (PaintManager.width > 100) PaintManager.width = 100;
					BrushManager.savePrevBrushSettings(BrushManager.type);
					PaintManager.create();
					BrushManager.create();
					Symmetry.init();
					Message msg = handler.obtainMessage(SHOW_ZOOM);
					msg.obj = Strings.get(R.string.size) + " = " + (int)PaintManager.width + "%"; 
					handler.sendMessage(msg);
					handler.sendEmptyMessageDelayed(HIDE_ZOOM, 2000);
					break;
				case 4:
					PaintManager.alpha += 1.0f;
					if (PaintManager.alpha > 255) PaintManager.alpha = 255;
					BrushManager.savePrevBrushSettings(BrushManager.type);
					PaintManager.create();
					BrushManager.create();
					Symmetry.init();
					Message msg2 = handler.obtainMessage(SHOW_ZOOM);
					msg2.obj = Strings.get(R.string.opacity) + " = " + (int)PaintManager.alpha + "%"; 
					handler.sendMessage(msg2);
					handler.sendEmptyMessageDelayed(HIDE_ZOOM, 2000);
					break;
				}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
				switch (MainView.volumeMode) {
				case 3:
					PaintManager.width -= 1.0f;
					if (PaintManager.width < 1) PaintManager.width = 1;
					BrushManager.savePrevBrushSettings(BrushManager.type);
					PaintManager.create();
					BrushManager.create();
					Symmetry.init();
					Message msg = handler.obtainMessage(SHOW_ZOOM);
					msg.obj = Strings.get(R.string.size) + " = " + (int)PaintManager.width + "%"; 
					handler.sendMessage(msg);
					handler.sendEmptyMessageDelayed(HIDE_ZOOM, 2000);
					break;
				case 4:
					PaintManager.alpha -= 1.0f;
					if (PaintManager.alpha < 1) PaintManager.alpha = 1;
					BrushManager.savePrevBrushSettings(BrushManager.type);
					PaintManager.create();
					BrushManager.create();
					Symmetry.init();
					Message msg2 = handler.obtainMessage(SHOW_ZOOM);
					msg2.obj = Strings.get(R.string.opacity) + " = " + (int)PaintManager.alpha + "%"; 
					handler.sendMessage(msg2);
					handler.sendEmptyMessageDelayed(HIDE_ZOOM, 2000);
					break;
				}
			return true;
		}

		return super.onKeyLongPress(keyCode, event);
	}

	/**
	 * Volume keys act on release, by volume mode: 1 redo or undo, 2 move the selected layer up or
	 * down, 3 width ±5 (clamped to 1..100, so 98 + 5 gives 100), 4 alpha ±5 (clamped to 1..255).
	 * Modes 3 and 4 skip the step when the key was long-pressed.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes open panels first. ColorsDialog.back() gets a chance to handle its own inner
		// navigation, and if it does, nothing else happens. Exit options appear only when no panel
		// was closed by this press.
		case  KeyEvent.KEYCODE_BACK:
			if (backLongPressed) {
				backLongPressed = false;
			} else {
				if (MainView.touch) {
					boolean b = false;
					if (layerBar.getVisibility() == View.VISIBLE) {
						layerBar.setVisibility(View.GONE);
						b = true;
					}
					if (refsBar.getVisibility() == View.VISIBLE) {
						refsBar.setVisibility(View.GONE);
						b = true;
					}
					if (brushesBar != null) {
						if (brushesBar.getVisibility() == View.VISIBLE) {
							brushesBar.setVisibility(View.GONE);
							if (BrushManager.type == 100) {
								try {
									BrushManager.saveBrush(BrushManager.custom_2, BrushManager.brush);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							BrushesDialog.save();
							b = true;
						}
					}
					if (ColorsDialog.back()) return true;
					if (colorsBar != null) {
						if (colorsBar.getVisibility() == View.VISIBLE) {
							colorsBar.setVisibility(View.GONE);
							ColorsDialog.onDismiss();
							b = true;
						}
					}
					if (symPanel.getVisibility() == View.VISIBLE) {
						symPanel.setVisibility(View.GONE);
						b = true;
					}
					if (modesBar.getVisibility() == View.VISIBLE) {
						modesBar.setVisibility(View.GONE);
						b = true;
					}
					smokeScreen.setVisibility(View.GONE);
					if (b) return true;
					launchExitOptions();
					view.invalidate();
				}
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
				switch (MainView.volumeMode) {
				case 1:
					handler.sendEmptyMessage(REDO_PRESSED);
					break;
				case 2:
					if (MainView.touch) {
						if (MainView.mode == 3) {
							view.changeMode(0);
						}
						handler.sendEmptyMessage(LAUNCH_REDRAW);
						// The selected index and layer count are read before the worker starts. At
						// the top, for example selected 3 of 4 layers, the worker only dismisses
						// the spinner and the toast reads the at-top string.
						final int selected2 = FrameManager.getSelected().selected;
						final int size = FrameManager.getSelected().layers.size();
						Runnable runner = new Runnable() {
							@Override
							public synchronized void run() {
								if (selected2 < size-1) {
									FrameManager.save(false);
									FrameManager.getSelected().moveUp();
									handler.sendEmptyMessage(SHOW_LAYER_BAR);
								}
								handler.sendEmptyMessage(DISMISS_REDRAW);
							}
						};
						Thread thread2 = new Thread(runner);
						thread2.start();
						if (selected2 < size-1) {
							Message msg = handler.obtainMessage(SHOW_ZOOM);
							msg.obj = Strings.get(R.string.moved_up); 
							handler.sendMessage(msg);
							handler.sendEmptyMessageDelayed(HIDE_ZOOM, 2000);
						} else {
							Message msg = handler.obtainMessage(SHOW_ZOOM);
							msg.obj = Strings.get(R.string.at_top); 
							handler.sendMessage(msg);
							handler.sendEmptyMessageDelayed(HIDE_ZOOM, 2000);
						}
					}
					break;
				case 3:
					if (!longPressed) {
						PaintManager.width += 5.0f;
						if (PaintManager.width > 100) PaintManager.width = 100;
						BrushManager.savePrevBrushSettings(BrushManager.type);
						PaintManager.create();
						BrushManager.create();
						Symmetry.init();
						Message msg = handler.obtainMessage(SHOW_ZOOM);
						msg.obj = Strings.get(R.string.size) + " = " + (int)PaintManager.width + "%"; 
						handler.sendMessage(msg);
						handler.sendEmptyMessageDelayed(HIDE_ZOOM, 2000);
					}
					break;
				case 4:
					if (!longPressed) {
						PaintManager.alpha += 5.0f;
						if (PaintManager.alpha > 255) PaintManager.alpha = 255;
						BrushManager.savePrevBrushSettings(BrushManager.type);
						PaintManager.create();
						BrushManager.create();
						Symmetry.init();
						Message msg2 = handler.obtainMessage(SHOW_ZOOM);
						msg2.obj = Strings.get(R.string.opacity) + " = " + (int)PaintManager.alpha + "%"; 
						handler.sendMessage(msg2);
						handler.sendEmptyMessageDelayed(HIDE_ZOOM, 2000);
					}
					break;
				}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
				switch (MainView.volumeMode) {
				case 1:
					handler.sendEmptyMessage(UNDO_PRESSED);
					break;
				case 2:
					if (MainView.touch) {
						handler.sendEmptyMessage(LAUNCH_REDRAW);
						Runnable runner = new Runnable() {
							@Override
							public synchronized void run() {
								FrameManager.save(false);
								FrameManager.getSelected().moveDown();
								handler.sendEmptyMessage(SHOW_LAYER_BAR);
								handler.sendEmptyMessage(DISMISS_REDRAW);
							}
						};
						Thread thread2 = new Thread(runner);
						thread2.start();
						if (FrameManager.getSelected().selected > 0) {
							Message msg = handler.obtainMessage(SHOW_ZOOM);
							msg.obj = Strings.get(R.string.moved_down); 
							handler.sendMessage(msg);
							handler.sendEmptyMessageDelayed(HIDE_ZOOM, 2000);
						} else {
							Message msg = handler.obtainMessage(SHOW_ZOOM);
							msg.obj = Strings.get(R.string.at_bottom); 
							handler.sendMessage(msg);
							handler.sendEmptyMessageDelayed(HIDE_ZOOM, 2000);
						}
					}
					break;
				case 3:
					if (!longPressed) {
						PaintManager.width -= 5.0f;
						if (PaintManager.width < 1) PaintManager.width = 1;
						BrushManager.savePrevBrushSettings(BrushManager.type);
						PaintManager.create();
						BrushManager.create();
						Symmetry.init();
						Message msg = handler.obtainMessage(SHOW_ZOOM);
						msg.obj = Strings.get(R.string.size) + " = " + (int)PaintManager.width + "%"; 
						handler.sendMessage(msg);
						handler.sendEmptyMessageDelayed(HIDE_ZOOM, 2000);
					}
					break;
				case 4:
					if (!longPressed) {
						PaintManager.alpha -= 5.0f;
						if (PaintManager.alpha < 1) PaintManager.alpha = 1;
						BrushManager.savePrevBrushSettings(BrushManager.type);
						PaintManager.create();
						BrushManager.create();
						Symmetry.init();
						Message msg2 = handler.obtainMessage(SHOW_ZOOM);
						msg2.obj = Strings.get(R.string.opacity) + " = " + (int)PaintManager.alpha + "%"; 
						handler.sendMessage(msg2);
						handler.sendEmptyMessageDelayed(HIDE_ZOOM, 2000);
					}
					break;
				}
			return true;
		case KeyEvent.KEYCODE_MENU:
			// A menu release opens or closes the menu unless touch is disabled; it never does so
			// while a long operation runs.
			if (menuLongPressed || !MainView.touch) {
				menuLongPressed = false;
			} else {
				handler.sendEmptyMessage(MENU_PRESSED);
			}
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Exit options. Item 0 returns to the project manager, or to Gallery in a new task; item 1
	 * closes the screen. Each asks whether to save: yes saves the frames, writes the project and
	 * trims playback, no restores the previous session. exiting is set so that onPause does not
	 * pause-save on top of this.
	 */
	private void launchExitOptions() {
		CharSequence[] titles = new CharSequence[2];
		titles[0] = Strings.get(R.string.return_pm);
		titles[1] = Strings.get(R.string.return_exit);

		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
		builder.setTitle(Strings.get(R.string.options));

		builder.setItems(titles, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				AlertDialog.Builder alert = new AlertDialog.Builder(Main.this);
				alert.setMessage(Strings.get(R.string.save_project_prompt));
				switch (item) {
				case 0:
					alert.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							final ProgressDialog progressBar = new ProgressDialog(Main.this);
							progressBar.setCancelable(false);
							progressBar.setMessage(Strings.get(R.string.saving_project));
							progressBar.setIndeterminate(true);
							progressBar.show();

							Runnable runner = new Runnable() {
								public void run() {
									exiting = true;
									handler.sendEmptyMessage(LAUNCH_REDRAW);
									Debugger.print("saving preview: saving");
									FrameManager.save(true);
									if (projectName != null) {
										FrameManager.saveProject2(projectName);
										filterPlayback();
									}
									handler.sendEmptyMessage(DISMISS_REDRAW);
									progressBar.dismiss();
									// Returning to the project manager reports RESULT_OK, whereas
									// item 1's plain exit reports RESULT_CANCELED; when the screen
									// was not started from a project manager, Gallery is started
									// with a cleared task.
									if (fromProjectManager) {
										setResult(RESULT_OK);
										handler.sendEmptyMessage(CLOSE);
									} else {
										Intent i = new Intent(Main.this, Gallery.class);
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
										startActivity(i);
									}
								}
							};
							Thread thread = new Thread(runner);
							thread.start();

						}
					});
					alert.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							exiting = true;

							final ProgressDialog progressBar = new ProgressDialog(Main.this);
							progressBar.setCancelable(false);
							progressBar.setMessage(Strings.get(R.string.restoring_project)+"..."); 
							progressBar.setIndeterminate(true);
							progressBar.show();

							Runnable runner = new Runnable() {
								public void run() {
									handler.sendEmptyMessage(LAUNCH_REDRAW);
									FrameManager.restorePreviousSession();
									handler.sendEmptyMessage(DISMISS_REDRAW);
									progressBar.dismiss();
									if (fromProjectManager) {
										setResult(RESULT_OK);
										handler.sendEmptyMessage(CLOSE);
									} else {
										Intent i = new Intent(Main.this, Gallery.class);
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
										startActivity(i);
									}
								}
							};
							Thread thread = new Thread(runner);
							thread.start();
						}
					});
					break;
				case 1:
					alert.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							exiting = true;

							final ProgressDialog progressBar = new ProgressDialog(Main.this);
							progressBar.setCancelable(false);
							progressBar.setMessage(Strings.get(R.string.saving_project)); 
							progressBar.setIndeterminate(true);
							progressBar.show();

							Runnable runner = new Runnable() {
								public void run() {
									handler.sendEmptyMessage(LAUNCH_REDRAW);
									Debugger.print("saving preview: saving");
									FrameManager.save(true);
									if (projectName != null) {
										FrameManager.saveProject2(projectName);
										filterPlayback();
									}
									handler.sendEmptyMessage(DISMISS_REDRAW);
									progressBar.dismiss();
									if (fromProjectManager) {
										setResult(RESULT_CANCELED);
									}
									handler.sendEmptyMessage(CLOSE);

								}
							};
							Thread thread = new Thread(runner);
							thread.start();

						}
					});
					alert.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							exiting = true;

							final ProgressDialog progressBar = new ProgressDialog(Main.this);
							progressBar.setCancelable(false);
							progressBar.setMessage(Strings.get(R.string.restoring_project)+"..."); 
							progressBar.setIndeterminate(true);
							progressBar.show();

							Runnable runner = new Runnable() {
								public void run() {
									handler.sendEmptyMessage(LAUNCH_REDRAW);
									FrameManager.restorePreviousSession();
									handler.sendEmptyMessage(DISMISS_REDRAW);
									progressBar.dismiss();
									if (fromProjectManager) {
										setResult(RESULT_CANCELED);
									}
									handler.sendEmptyMessage(CLOSE);
								}
							};
							Thread thread = new Thread(runner);
							thread.start();
						}
					});
					break;
				}
				AlertDialog a = alert.create();
				a.show();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private boolean fromProjectManager;

	/**
	 * Export dialog's keep-background choice. The PNG export passes it to getExport, and
	 * CreatePSDTask adds a paper-filled background layer when it is set.
	 */
	protected boolean keepBack;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private String getFileName() {
		return ""+(System.currentTimeMillis());
	}

	/**
	 * Builds a line from the origin to the tilt vector and stores its angle in FatFinger.ang. In
	 * portrait it uses (x, -y); in landscape the axes swap to (-y, -x), so the angle follows the
	 * screen rather than the device.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float aX = event.values[0];
			float aY = event.values[1];
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();  
			int height = display.getHeight();
			Line test;
			if (width < height) {
				test = new Line(0, 0, aX, -aY);
			} else {
				test = new Line(0, 0, -aY, -aX);
			}
			FatFinger.ang = test.getAngle();
		}
	}

	/**
	 * Saves the frames before a configuration change recreates the activity; onCreate only checks
	 * whether the returned value is present.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		FrameManager.save(false);
		return 1;
	}

	private void nullButtons() {
	}

	/**
	 * Encodes MainView.temp as quality-100 JPEG and uploads it under the given name, with "-"
	 * replacing an empty name. Errors are only logged, and DISMISS_REDRAW is always sent, so the
	 * spinner started here always goes away.
	 */
	public void uploadImageToServer(String uploadName) {
		if (uploadName.length() == 0) uploadName = "-";
		final String name = uploadName;
		handler.sendEmptyMessage(Main.LAUNCH_REDRAW);
		Runnable runner = new Runnable() {
			@Override
			public synchronized void run() {
				try {
					Bitmap myImage = MainView.temp;
					Bitmap.CompressFormat compressor = Bitmap.CompressFormat.JPEG;
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					myImage.compress(compressor, 100, bytes);

					String myserver = "http://www.uploads.example/uploader.php";
					HttpFileUploader htfu = new HttpFileUploader(myserver, "", "");
					htfu.doStart(new ByteArrayInputStream(bytes.toByteArray()), name);
				} catch (Exception e) {
					Debugger.print("Error Readingfile", e.toString());
				}
				handler.sendEmptyMessage(Main.DISMISS_REDRAW);
			}
		};

		Thread thread = new Thread(runner);
		thread.start();
	}

	/**
	 * PSD export: writes each layer as a PNG, posts them all in one multipart request, and on
	 * success offers the returned link by email. The progress bar covers 0..50 while layers are
	 * prepared, then 60 after the upload and 100 once the server answers.
	 */
	private class CreatePSDTask extends AsyncTask<Object, Integer, Void> {
		private final static int PREPARING_LAYER = 0;
		private final static int UPLOADING_LAYERS = 1;
		private final static int GENERATING_PSD = 2;
		private final static int DOWNLOADING_PSD = 3;
		/**
		 * The boundary marks each multipart part, so it must not occur inside the uploaded file
		 * bytes.
		 */
		String HTTP_FIELD_BOUNDARY = "==================================";
		String FORM_TARGET_URL = "http://www.uploads.example/painter/psd/psd_creator.php";
		String PSD_TARGET_URL = "http://www.uploads.example/painter/psd/";

		Handler pHandler;
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(Main.this);
			dialog.setMessage(""+Strings.get(R.string.preparing)+"...");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setIndeterminate(false);
			dialog.setProgress(0);
			dialog.setCancelable(false);
			dialog.show();

			// Created in onPreExecute, which runs on the UI thread, so messages sent from
			// doInBackground update the dialog text on the UI thread.
			pHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case PREPARING_LAYER:
						int layerNumber = msg.arg1;
						dialog.setMessage(""+Strings.get(R.string.preparing_layer)+" "+layerNumber+"...");
						break;
					case UPLOADING_LAYERS:
						dialog.setMessage(""+Strings.get(R.string.sending_layers)+"...");
						break;
					case GENERATING_PSD:
						dialog.setMessage(""+Strings.get(R.string.generating_psd)+"...");
						break;
					}
				}
			};
		}

		@Override
		protected Void doInBackground(Object... params) {

			List<String> files = new LinkedList<String>();
			Bitmap myImage;
			String name;
			String fileType;
			Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();

			// With keep background on, a canvas-sized bitmap filled with the paper paint is saved
			// first, so it becomes the first uploaded file.
			if (keepBack) {
				myImage = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(myImage);
				c.drawPaint(PaperManager.paperPaint);
				name = "background";
				fileType = "";
				compressor = Bitmap.CompressFormat.PNG;
				bytes = new ByteArrayOutputStream();
				myImage.compress(compressor, 100, bytes);
				files.add(FileManager.save("Extra", name + fileType, bytes.toByteArray()));
			}

			int layers = FrameManager.getSelected().layers.size();
			for (int i = 0; i < layers; i++) {
				// Progress is 50*(i+1)/(layers+1). Example with 3 layers: 12, 25 and 37 (37.5 cut
				// to an int), then 50 once all layers are prepared.
				this.publishProgress((int) (50 * ((float)(i+1) / (layers+1))));

				Message msg = pHandler.obtainMessage(PREPARING_LAYER);
				msg.arg1 = i + 1;
				pHandler.sendMessage(msg);
				myImage = FrameManager.getSelected().getLayer(i);
				name = "layer" + i;
				fileType = "";
				compressor = Bitmap.CompressFormat.PNG;
				bytes = new ByteArrayOutputStream();
				myImage.compress(compressor, 100, bytes);
				files.add(FileManager.save("Extra", name + fileType, bytes.toByteArray()));
			}

			this.publishProgress(50);

			// Layers are streamed as a multipart/form-data POST: a submit field first, then one
			// upload[] part per saved file, then the closing boundary.
			try{
				int bytesRead, bytesAvailable, bufferSize;
				byte[] buffer;
				int maxBufferSize = 1*1024*1024;
				URL url = new URL(FORM_TARGET_URL);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);

				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + HTTP_FIELD_BOUNDARY);

				DataOutputStream dataOS = new DataOutputStream(conn.getOutputStream());
				dataOS.writeBytes(HttpUtil.getRequestParameter(HTTP_FIELD_BOUNDARY, "submit", "submit"));

				for (int i = 0; i < files.size(); i++) {

					pHandler.sendEmptyMessage(UPLOADING_LAYERS);
					Debugger.print(files.get(i));
					File fileToUpload = new File(files.get(i));

					// Part layout: "--" plus the boundary, the disposition and content-type
					// headers, a blank line, the file bytes and a CRLF. The final "--boundary--"
					// line ends the body.
					dataOS.writeBytes("--" + HTTP_FIELD_BOUNDARY + "\r\n");
					dataOS.writeBytes("Content-Disposition: form-data; name=\"upload[]\"; filename=\"" + fileToUpload.getAbsoluteFile() + "\";\r\n");
					dataOS.writeBytes("Content-Type: image/png\r\n");
					dataOS.writeBytes("\r\n");

					// The file is copied in chunks sized from available(), capped at 1*1024*1024 =
					// 1,048,576 bytes.
					FileInputStream fileInputStream = new FileInputStream(fileToUpload);
					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					buffer = new byte[bufferSize];
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					while(bytesRead > 0){
						dataOS.write(buffer, 0, bufferSize);
						bytesAvailable = fileInputStream.available();
						bufferSize = Math.min(bytesAvailable, maxBufferSize);
						bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					}
					dataOS.writeBytes("\r\n");
				}
				dataOS.writeBytes("--" + HTTP_FIELD_BOUNDARY + "--\r\n");
				dataOS.writeBytes("\r\n");
				this.publishProgress(60);

				pHandler.sendEmptyMessage(GENERATING_PSD);
				// A response other than 200 is logged and the task ends without offering a link;
				// the dialog still closes in onPostExecute.
				int responseCode = conn.getResponseCode();
				if (responseCode!=200) {
					Log.i("LOG", String.format("Received the response code %d from the URL %s", responseCode, url));
					return null;
				} else {
					this.publishProgress(100);
					pHandler.sendEmptyMessage(DOWNLOADING_PSD);
					InputStream is = conn.getInputStream();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] byteChunk = new byte[1024];
					int n;

					while ((n = is.read(byteChunk)) != -1) {
						baos.write(byteChunk, 0, n);
					}
					byte[] bytesReceived = baos.toByteArray();
					baos.close();
					is.close();
					// The whole response body is used as a file name, appended to PSD_TARGET_URL
					// and attached as a clickable URLSpan to the email text.
					String psdURL = new String(bytesReceived);
					conn.disconnect();

					Debugger.print(psdURL);

					final String psd = PSD_TARGET_URL + psdURL;
					final SpannableStringBuilder builder = new SpannableStringBuilder();
					builder.append(Strings.get(R.string.psd_info)+": ");
					final int start = builder.length();
					builder.append(psd);
					final int end = builder.length();
					builder.setSpan(new URLSpan(psd), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					final android.content.Intent emailIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("message/rfc822");
					String[] toArr = {""};
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, toArr);
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Infinite Painter PSD");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, builder);
					startActivity(Intent.createChooser(emailIntent, Strings.get(R.string.select_application)));
				}
			} catch (MalformedURLException e){
				e.printStackTrace(); 
			} catch (IOException e){
				e.printStackTrace(); 
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer ... progress) {
			dialog.setProgress(progress[0]);
		}

		/**
		 * dismiss() is wrapped in a try so that a window already gone when the task finishes
		 * cannot throw from here.
		 */
		@Override
		protected void onPostExecute(Void param) {
			try {
				dialog.dismiss();
			} catch (Exception ex) {
			}
		}

	}

	/**
	 * Export dialog. Spinner position 0 is PNG, 1 JPG and 2 PSD, matching getSuffix. Saving first
	 * stores the project, then writes the image to Paintings and opens a share chooser, or asks
	 * before starting the PSD upload.
	 */
	private void launchExportDialog(String dir) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Main.this);
		LayoutInflater li = getLayoutInflater();
		TableLayout items = (TableLayout)li.inflate(R.layout.export, null);
		final EditText nameEdit = (EditText) items.findViewById(R.id.edit_name);
		nameEdit.setText(getNewImageName(".png", false));
		final TableRow backRow = (TableRow) items.findViewById(R.id.back_row);
		final ToggleButton backToggle = (ToggleButton) items.findViewById(R.id.back_toggle);

		final Spinner typeSpinner = (Spinner) items.findViewById(R.id.type_spinner);
		ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(this, R.array.image_save_types, android.R.layout.simple_spinner_item);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(typeAdapter);
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
				int type;
				type = position;
				// Locked builds allow only JPG: any other pick opens FullDialog and selects
				// position 1 again, which runs this listener once more with type 1.
				if (lock && type != 1) {
					FullDialog.show(Main.this);
					typeSpinner.setSelection(1);
				}
				// The name changes with the type only while it still starts with the untitled
				// string, so a name typed by the user is kept.
				if (nameEdit.getText().toString().startsWith(Strings.get(R.string.untitled))) {
					nameEdit.setText(getNewImageName(getSuffix(type), false));
				}
				// The keep-background row applies only to PNG and PSD; JPG always exports with the
				// background.
				if (position == 0) {
					backRow.setVisibility(View.VISIBLE);
				} else if (position == 2) {
					backRow.setVisibility(View.VISIBLE);
				} else {
					backRow.setVisibility(View.GONE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		typeSpinner.setSelection(0);

		alertBuilder.setView(items);

		alertBuilder.setPositiveButton(Strings.get(R.string.save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Debugger.print("saving preview: png");
				// The project is saved before any export, so an exported image and the saved
				// project match.
				FrameManager.save(true);
				if (projectName != null) {
					FrameManager.saveProject2(projectName);
					filterPlayback();
				}

				String name = nameEdit.getText().toString();
				int type;
				type = typeSpinner.getSelectedItemPosition();
				keepBack = backToggle.isChecked();
				// JPG export calls getExport(true, false), always with the background, since JPEG
				// has no transparency. The file URI is then shared through a chooser.
				if (type == 1) {
					Bitmap myImage = FrameManager.getSelected().getExport(true, false);
					String fileType = ".jpg";
					Bitmap.CompressFormat compressor = Bitmap.CompressFormat.JPEG;
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					myImage.compress(compressor, 100, bytes);
					FileManager.save("Paintings", name + fileType, bytes.toByteArray());
					FileManager.updateGallery();

					Intent share = new Intent(android.content.Intent.ACTION_SEND);
					String fileType2 = "image/jpeg";
					share.setType(fileType2);
					Uri uri = Uri.fromFile(new File(FileManager.getFilePath("Paintings", name + fileType)));
					share.putExtra(Intent.EXTRA_STREAM, uri);
					Main.this.startActivity(Intent.createChooser(share, Strings.get(R.string.share)));

				} else if (type == 2) { 
					AlertDialog.Builder alert = new AlertDialog.Builder(Main.this);
					alert.setMessage(Strings.get(R.string.psd_prompt));
					alert.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							keepBack = backToggle.isChecked();
							CreatePSDTask task = new CreatePSDTask();
							task.execute();
						}
					});
					alert.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					alert.show();
				} else {
					// PNG export passes the keep-background choice to getExport, so the result can
					// be transparent.
					Bitmap myImage = FrameManager.getSelected().getExport(keepBack, true);
					String fileType = ".png";
					Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					myImage.compress(compressor, 100, bytes);
					FileManager.save("Paintings", name + fileType, bytes.toByteArray());
					FileManager.updateGallery();

					Intent share = new Intent(android.content.Intent.ACTION_SEND);
					String fileType2 = "image/png";
					share.setType(fileType2);
					Uri uri = Uri.fromFile(new File(FileManager.getFilePath("Paintings", name + fileType)));
					share.putExtra(Intent.EXTRA_STREAM, uri);
					Main.this.startActivity(Intent.createChooser(share, Strings.get(R.string.share)));
				}
				dialog.dismiss();
			}
		});

		alertBuilder.setNegativeButton(Strings.get(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		alertBuilder.setCancelable(true);
		alertBuilder.show();
	}

	protected String getSuffix(int type) {
		if (type == 1) {
			return ".jpg";
		} else if (type == 2) {
			return ".psd";
		} else {
			return ".png";
		}
	}

	/**
	 * Tries the untitled string, then the same string followed by 1, 2, ..., until no file with
	 * that name and suffix exists in Paintings. Example: if the bare name and the name with 1
	 * already exist as .png, the result uses 2; with type false the suffix is left off.
	 */
	private CharSequence getNewImageName(String suffix, boolean type) {
		boolean exists = true;
		int i = 0;
		while (exists){
			String shortName = Strings.get(R.string.untitled)+(i == 0 ? ""  : i);
			String filename = shortName + suffix;
			if (!FileManager.fileExists("Paintings", filename)) {
				return type ? filename : shortName;
			}
			i ++;
		}
		return "";
	}

	private DragSortListView container;
	LayersAdapter adapter;

	/**
	 * Drag from the drag_handle view reorders rows; removal is disabled, so the remove listeners
	 * below are not triggered by swipes.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		controller.setDragInitMode(0);
		controller.setRemoveMode(1);
		return controller;
	}


	/**
	 * Binds the layer list to FrameManager's live layers list, so the adapter's remove and insert
	 * in onDrop reorder the real layers. It also wires the add, add-image, duplicate, merge,
	 * transform and remove buttons.
	 */
	private void setupLayersPanel(View layersPanel) {
		adapter = new LayersAdapter(this, FrameManager.getSelected().layers);

		container = (DragSortListView) layersPanel.findViewById(R.id.container);
		container.setAdapter(adapter);

		DragSortController mController = buildController(container);
		container.setFloatViewManager(mController);
		container.setOnTouchListener(mController);
		container.setDragEnabled(true);

		container.setDropListener(onDrop);
		container.setRemoveListener(onRemove);

		Button add = (Button)layersPanel.findViewById(R.id.layers_add_button);
		Gallery.setPressAction(add, 0.80f);
		Button addImage = (Button)layersPanel.findViewById(R.id.layers_add_image_button);
		Gallery.setPressAction(addImage, 0.80f);
		Button duplicate = (Button)layersPanel.findViewById(R.id.layers_duplicate_button);
		Gallery.setPressAction(duplicate, 0.80f);
		Button merge = (Button)layersPanel.findViewById(R.id.layers_merge_button);
		Gallery.setPressAction(merge, 0.80f);
		Button transform = (Button)layersPanel.findViewById(R.id.layers_transform_button);
		Gallery.setPressAction(transform, 0.80f);
		Button remove = (Button)layersPanel.findViewById(R.id.layers_remove_button);
		Gallery.setPressAction(remove, 0.80f);

		// Adds a blank layer above the selected one with the next frame number and selects it. The
		// undo history is dropped first because it does not cover layer insertion.
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MainView.touch) {
					ActionManager.destroy();
					view.transform = false;
					final int selected = FrameManager.getSelected().selected;
					FrameManager.frame++;
					FrameManager.getSelected().layers.add(selected+1, new ImageFrame(FrameManager.frame));
					FrameManager.getSelected().selected ++;

					handler.sendEmptyMessage(UPDATE_BUTTONS);
					handler.sendEmptyMessage(SHOW_LAYER_BAR);
					FrameManager.load();
				}
			}
		});
		addImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadReference = false;
				handler.sendEmptyMessage(GET_IMAGE);
			}
		});
		// Duplicates the selected layer and drops the undo history, then refreshes the buttons and
		// the layer panel.
		duplicate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view.transform = false;
				ActionManager.destroy();
				FrameManager.getSelected().duplicate(FrameManager.getSelected().selected);
				handler.sendEmptyMessage(UPDATE_BUTTONS);
				handler.sendEmptyMessage(SHOW_LAYER_BAR);
			}
		});
		// Merging needs a layer below, so nothing is merged when the background (index 0) is
		// selected; the panel is refreshed in any case.
		merge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainView.touch = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
				builder.setMessage(Strings.get(R.string.merge_down));
				builder.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						view.transform = false;
						ActionManager.destroy();

						int selected = FrameManager.getSelected().selected;
						if (selected > 0) {
							FrameManager.getSelected().mergeDown(FrameManager.getSelected().selected);
						}

						handler.sendEmptyMessage(UPDATE_BUTTONS);
						handler.sendEmptyMessage(SHOW_LAYER_BAR);

						dialog.dismiss();

					}
				});

				builder.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

				AlertDialog alertDialog = builder.create();
				alertDialog.show();

			}
		});

		// Same toggle as the toolbar transform button, but it also resets Transformer after
		// committing.
		transform.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (view.transform) {
					Transformer.applyMatrix();
					Transformer.reset();
					view.transform = false;
				} else {
					view.transform = true;
				}
			}
		});

		// A single remaining layer cannot be deleted; removing it asks to clear the canvas
		// instead.
		remove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view.transform = false;
				if (FrameManager.getSelected().layers.size() > 1) {
					AlertDialog.Builder alert = new AlertDialog.Builder(Main.this);

					alert.setMessage(Strings.get(R.string.delete_layer));

					alert.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							ActionManager.destroy();
							FrameManager.getSelected().delete(FrameManager.getSelected().selected);
							Main.handler.sendEmptyMessage(Main.SHOW_LAYER_BAR);
						}
					});
					alert.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					alert.show();
				} else {
					Main.handler.sendEmptyMessage(Main.CLEAR_PRESSED);
				}

				handler.sendEmptyMessage(UPDATE_BUTTONS);
			}
		});
	}

	private DragSortListView refContainer;
	ReferenceImageAdapter refAdapter;

	/**
	 * Deletes reference image i from FrameManager.images through refAdapter after confirmation,
	 * then redraws so the reference disappears from the canvas.
	 */
	public void removeItem(final int i) {
		AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
		builder.setMessage(Strings.get(R.string.delete_reference));
		builder.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				refAdapter.remove((ReferenceImage)refAdapter.getItem(i));
				MainView.redraw();
			}
		});

		builder.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { }
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The reference list shows the last image first, so list positions are mirrored: with 4 images
	 * (num 3), dragging row 0 to row 2 moves images[3] to index 1.
	 */
	private DragSortListView.DropListener onDrop2 = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			int num = refAdapter.getCount() - 1;
			ReferenceImage item = refAdapter.getItem(num-from);
			refAdapter.remove(item);
			refAdapter.insert(item, num-to);
			MainView.redraw();
		}
	};

	private DragSortListView.RemoveListener onRemove2 = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			int num = refAdapter.getCount() - 1;
			removeItem(num-which);
		}
	};

	/**
	 * Rebuilds the reference panel over the live FrameManager.images list, so drag reordering
	 * changes the real image order.
	 */
	private void setupReferencesPanel(View refsPanel) {
		refAdapter = new ReferenceImageAdapter(this, FrameManager.images);

		refContainer = (DragSortListView) refsPanel.findViewById(R.id.container);
		refContainer.setAdapter(refAdapter);

		DragSortController mController = buildController(refContainer);
		refContainer.setFloatViewManager(mController);
		refContainer.setOnTouchListener(mController);
		refContainer.setDragEnabled(true);

		refContainer.setDropListener(onDrop2);
		refContainer.setRemoveListener(onRemove2);

		Button add = (Button)refsPanel.findViewById(R.id.refs_add_button);
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadReference = true;
				handler.sendEmptyMessage(GET_IMAGE);
			}
		});
		Gallery.setPressAction(add, 0.80f);
	}

	/**
	 * The selected ImageFrame is remembered before the move, and its new index is looked up after.
	 * Example: layers [A,B,C,D] with B selected; dragging row 0 (D) to row 3 gives [D,A,B,C], and
	 * selected becomes 2, so B stays selected.
	 */
	private DragSortListView.DropListener onDrop =
	new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {

			// The list shows the top layer first, so positions are mirrored
			int num = adapter.getCount() - 1;

			ImageFrame selected = FrameManager.getSelected().getSelected();

			ImageFrame item = adapter.getItem(num-from);
			adapter.remove(item);
			adapter.insert(item, num-to);

			int now = FrameManager.getSelected().layers.indexOf(selected);
			FrameManager.getSelected().selected = now;
			FrameManager.load();
		}
	};

	private DragSortListView.RemoveListener onRemove = 
		new DragSortListView.RemoveListener() {
			@Override
			public void remove(int which) {
				int num = adapter.getCount() - 1;
				removeItem(num-which);
			}
		};

	private ViewGroup refsBar;

	/**
	 * Rebinds the five mode buttons on each opening, and hides the button for the current mode so
	 * the bar offers only alternatives. Strict types 0 and 4 both hide the line button. The
	 * scale-in animation plays only when the bar was hidden.
	 */
	private void showModesBar() {

		final Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out_quick);

		Button strokeButton = (Button)findViewById(R.id.stroke_mode_btn);
		strokeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view.strict = false;
				modesBar.startAnimation(fadeOut);
				modesBar.setVisibility(View.GONE);
				handler.sendEmptyMessage(UPDATE_BUTTONS);
			}
		});
		Gallery.setPressAction(strokeButton, 0.80f);

		Button strictButton = (Button)findViewById(R.id.strict_mode_btn);
		strictButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view.strict = true;
				StrictTool.type = 3;
				modesBar.startAnimation(fadeOut);
				modesBar.setVisibility(View.GONE);
				handler.sendEmptyMessage(UPDATE_BUTTONS);
			}
		});
		Gallery.setPressAction(strictButton, 0.80f);

		Button rectButton = (Button)findViewById(R.id.rect_mode_btn);
		rectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view.strict = true;
				StrictTool.type = 1;
				modesBar.startAnimation(fadeOut);
				modesBar.setVisibility(View.GONE);
				handler.sendEmptyMessage(UPDATE_BUTTONS);
			}
		});
		Gallery.setPressAction(rectButton, 0.80f);

		Button ovalButton = (Button)findViewById(R.id.oval_mode_btn);
		ovalButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view.strict = true;
				StrictTool.type = 2;
				modesBar.startAnimation(fadeOut);
				modesBar.setVisibility(View.GONE);
				handler.sendEmptyMessage(UPDATE_BUTTONS);
			}
		});
		Gallery.setPressAction(ovalButton, 0.80f);

		Button lineButton = (Button)findViewById(R.id.line_mode_btn);
		lineButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view.strict = true;
				StrictTool.type = 0;
				modesBar.startAnimation(fadeOut);
				modesBar.setVisibility(View.GONE);
				handler.sendEmptyMessage(UPDATE_BUTTONS);
			}
		});
		Gallery.setPressAction(lineButton, 0.80f);

		strokeButton.setVisibility(View.VISIBLE);
		strictButton.setVisibility(View.VISIBLE);
		rectButton.setVisibility(View.VISIBLE);
		ovalButton.setVisibility(View.VISIBLE);
		lineButton.setVisibility(View.VISIBLE);

		if (view.strict) {
			if (StrictTool.type == 1) {
				rectButton.setVisibility(View.GONE);
			} else if (StrictTool.type == 2) {
				ovalButton.setVisibility(View.GONE);
			} else if (StrictTool.type == 3) {
				strictButton.setVisibility(View.GONE);
			} else {
				lineButton.setVisibility(View.GONE);
			}
		} else {
			strokeButton.setVisibility(View.GONE);
		}

		if (modesBar.getVisibility() == View.GONE) {
			modesBar.setVisibility(View.VISIBLE);
			final Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_in_left);
			modesBar.startAnimation(anim);
		}
	}

	/**
	 * Fills the symmetry panel for the current Symmetry.type. Each type button sets the type,
	 * calls Symmetry.init and center (except the off button), and calls this method again to
	 * refresh the slider and highlight. The entry animation plays only when the panel was hidden.
	 */
	private void showSymPanel(View s) {
		final View symPanel = s;

		final SymPreview preview = (SymPreview)symPanel.findViewById(R.id.preview);

		View seekView = symPanel.findViewById(R.id.plane_seek);
		TextView sizeLabel = (TextView)seekView.findViewById(R.id.seek_label);
		if (Symmetry.type == 4) {
			sizeLabel.setText(Strings.get(R.string.stems));
		} else if (Symmetry.type == 5) {
			sizeLabel.setText(Strings.get(R.string.planes));
		}
		final TextView sizeValue = (TextView)seekView.findViewById(R.id.seek_value);
		final SeekBar planesSeek = (SeekBar)seekView.findViewById(R.id.seek);
		planesSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Type 4 maps progress to rCount = progress + 2, so max 16 gives 2..18. Type 5
				// maps it to planes = progress*2 + 2, so max 8 gives 2..18 and the label shows
				// planes*2, 4..36. For example progress 3 gives 8 planes, shown as 16.
				if (Symmetry.type == 4) {
					Symmetry.rCount = progress + 2;
					sizeValue.setText(""+Symmetry.rCount);
				} else if (Symmetry.type == 5) {
					Symmetry.planes = progress * 2 + 2;
					sizeValue.setText(""+(Symmetry.planes*2));
				}
				Symmetry.init();
				preview.postInvalidate();
			}
		});
		if (Symmetry.type == 4) {
			planesSeek.setMax(16);
			// The setProgress calls invert those formulas: rCount 5 gives progress 3, and planes 8
			// gives (8-2)/2 = 3.
			planesSeek.setProgress(Symmetry.rCount-2);
		} else if (Symmetry.type == 5) {
			planesSeek.setMax(8);
			planesSeek.setProgress((Symmetry.planes-2)/2);
		}
		if (Symmetry.type == 4 || Symmetry.type == 5) {
			seekView.setVisibility(View.VISIBLE);
		} else {
			seekView.setVisibility(View.GONE);
		}

		Button symButton = (Button) symPanel.findViewById(R.id.sym);
		Button symXButton = (Button) symPanel.findViewById(R.id.sym_x);
		Button symYButton = (Button) symPanel.findViewById(R.id.sym_y);
		Button symAButton = (Button) symPanel.findViewById(R.id.sym_a);
		Button symRButton = (Button) symPanel.findViewById(R.id.sym_r);
		Button symKButton = (Button) symPanel.findViewById(R.id.sym_k);

		Gallery.setPressAction(symButton, 0.80f);
		Gallery.setPressAction(symXButton, 0.80f);
		Gallery.setPressAction(symYButton, 0.80f);
		Gallery.setPressAction(symAButton, 0.80f);
		Gallery.setPressAction(symRButton, 0.80f);
		Gallery.setPressAction(symKButton, 0.80f);
		
		symButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Symmetry.type = 0;
				Symmetry.init();
				showSymPanel(symPanel);
				MainView.redraw();
				handler.sendEmptyMessage(UPDATE_BUTTONS);
			}
		});
		symXButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Symmetry.type = 1;
				Symmetry.center();
				Symmetry.init();
				showSymPanel(symPanel);
				MainView.redraw();
				handler.sendEmptyMessage(UPDATE_BUTTONS);
			}
		});
		symYButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Symmetry.type = 2;
				Symmetry.init();
				showSymPanel(symPanel);
				Symmetry.center();
				MainView.redraw();
				handler.sendEmptyMessage(UPDATE_BUTTONS);
			}
		});
		symAButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Symmetry.type = 3;
				Symmetry.init();
				showSymPanel(symPanel);
				Symmetry.center();
				Symmetry.drawAngle = true;
				MainView.redraw();
				handler.sendEmptyMessage(UPDATE_BUTTONS);
			}
		});
		symRButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Symmetry.type = 4;
				Symmetry.init();
				showSymPanel(symPanel);
				Symmetry.center();
				MainView.redraw();
				handler.sendEmptyMessage(UPDATE_BUTTONS);
			}
		});

		symKButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Symmetry.type = 5;
				Symmetry.init();
				showSymPanel(symPanel);
				Symmetry.center();
				MainView.redraw();
				handler.sendEmptyMessage(UPDATE_BUTTONS);
			}
		});

		// Every button is first reset to its idle icon, then the active type alone gets its active
		// icon.
		symXButton.setBackgroundResource(R.drawable.sym_x_button);
		symYButton.setBackgroundResource(R.drawable.sym_y_button);
		symAButton.setBackgroundResource(R.drawable.sym_angle_button);
		symRButton.setBackgroundResource(R.drawable.sym_r_button);
		symKButton.setBackgroundResource(R.drawable.sym_k_button);
		symButton.setBackgroundResource(R.drawable.sym_off_button);

		if (Symmetry.type == 1) {
			symXButton.setBackgroundResource(R.drawable.sym_x_active_button);
		} else if (Symmetry.type == 2) {
			symYButton.setBackgroundResource(R.drawable.sym_y_active_button);
		} else if (Symmetry.type == 3) {
			symAButton.setBackgroundResource(R.drawable.sym_angle_active_button);
		} else if (Symmetry.type == 4) {
			symRButton.setBackgroundResource(R.drawable.sym_r_active_button);
		} else if (Symmetry.type == 5) {
			symKButton.setBackgroundResource(R.drawable.sym_k_active_button);
		} else {
			symButton.setBackgroundResource(R.drawable.sym_off_active_button);
		}

		preview.postInvalidate();

		if (symPanel.getVisibility() == View.GONE) {
			symPanel.setVisibility(View.VISIBLE);
			final Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_in_top);
			symPanel.startAnimation(anim);
		}
	}

	public void apply3DFlipAnimation(View v) {
	}

	/**
	 * Fills mBitmap on its own thread, then installs it as the board with a new canvas. The inner
	 * handler is created while the object is built, so it is bound to the constructing thread's
	 * looper, which is the UI thread in launchFillDialog. That is where the dialog is dismissed
	 * and the callback run.
	 */
	public class FloodFillThread extends Thread {
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mProgressDialog.dismiss();
				mCallback.run();
			}
		};
		Bitmap mBitmap;
		Point mPoint;
		int mTargetColor;
		int mNewColor;
		ProgressDialog mProgressDialog;
		Runnable mCallback;
		int mTolerance;

		public FloodFillThread(ProgressDialog pd, Runnable callback, Bitmap bitmap, Point pt, int targetColor, int newColor, int tolerance) {
			Debugger.print("!!!!!!!!!!!!  alpha = " + Color.alpha(targetColor));
			mBitmap = bitmap;
			mPoint = pt;
			mTargetColor = targetColor;
			mNewColor = newColor;
			mProgressDialog = pd;
			mCallback = callback;
			mTolerance = tolerance;
		}

		@Override
		public void run() {
			// The fill changes the bitmap's pixels directly, starting at the bucket point and
			// spreading with the given color tolerance.
			FloodFill filler = new FloodFill(mBitmap, mTargetColor, mNewColor);
			filler.setTolerance(mTolerance);
			filler.floodFill((int)mPoint.x, (int)mPoint.y);
			MainView.board = mBitmap;
			MainView.boardCanvas = new Canvas(MainView.board);
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Shows layers top-first: position 0 maps to the last layer, so with 4 layers position 0 shows
	 * index 3 and position 3 the background. Each frame builds its own row view from its index.
	 */
	private class LayersAdapter extends ArrayAdapter<ImageFrame> {
		public LayersAdapter(Context context, List<ImageFrame> layers) {
			super(context, R.layout.layer_thumb, layers);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int size = getCount() - 1;
			View v = FrameManager.getSelected().layers.get(size - position).getView(Main.this, getLayoutInflater(), size - position);
			return v;
		}
	}

	/**
	 * The same mirrored mapping for reference images, with views built by each ReferenceImage.
	 */
	private class ReferenceImageAdapter extends ArrayAdapter<ReferenceImage> {
		public ReferenceImageAdapter(Context context, List<ReferenceImage> images) {
			super(context, R.layout.reference_thumb, images);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int size = getCount() - 1;
			View v = FrameManager.images.get(size - position).getView(Main.this, getLayoutInflater(), size - position);
			return v;
		}
	}

	/**
	 * Y-axis rotation with depth, for view flip animations. The graphics Camera is created in
	 * initialize, before the first applyTransformation call.
	 */
	public class Rotate3dAnimation extends Animation {
		private final float mFromDegrees;
		private final float mToDegrees;
		private final float mCenterX;
		private final float mCenterY;
		private final float mDepthZ;
		private final boolean mReverse;
		private android.graphics.Camera mCamera;

		public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
			mFromDegrees = fromDegrees;
			mToDegrees = toDegrees;
			mCenterX = centerX;
			mCenterY = centerY;
			mDepthZ = depthZ;
			mReverse = reverse;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			mCamera = new android.graphics.Camera();
		}
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			final float fromDegrees = mFromDegrees;
			float degrees = fromDegrees + ((mToDegrees - fromDegrees) * interpolatedTime);

			final float centerX = mCenterX;
			final float centerY = mCenterY;
			final android.graphics.Camera camera = mCamera;

			final Matrix matrix = t.getMatrix();

			camera.save();
			if (mReverse) {
				camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
			} else {
				camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
			}
			camera.rotateY(degrees);
			camera.getMatrix(matrix);
			camera.restore();

			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}

	private ViewGroup symPanel;

	private ViewGroup layerBar;

	private final int PNG = 0;
	private final int JPEG = 1;
	private final int PSD = 2;

	private Button redo;
	private ColorButtonView colorBtn;
	private SizeButtonView sizeBtn;
	private Button undo;
	private View smokeScreen;
	private ViewGroup brushesBar;
	private ViewGroup colorsBar;
	/**
	 * From PREF_HIDE_BOTTOM_BUTTONS; when true, hiding the menu bars also hides undo, redo, color
	 * and size, and showing them brings those buttons back.
	 */
	private boolean hideBottomButtons;

	protected ProgressDialog redrawDialog;

}
