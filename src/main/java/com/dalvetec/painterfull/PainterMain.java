/*
 * Runs the painting screen. onCreate finds the views and wires each button and slider either
 * straight into shared static state (MainView, PainterMainView, BrushManager, PaintManager,
 * MeshTool, Symmetry, Sketchbook) or to an integer code posted to handler. handleMessageCall
 * switches on msg.what to toggle panels, swap brushes, import an intent's image and refresh the
 * button icons through UPDATE_BUTTONS. Slow work such as saving, rasterizing, flood filling and
 * moving layers runs on plain threads that post codes like SHOW_LAYER_BAR and DISMISS_REDRAW back,
 * while LAUNCH_REDRAW and DISMISS_REDRAW bracket work that must block touch. The layers and
 * references panels are drag-sortable lists over Sketchbook's live lists, shown top item first,
 * and the options menu and exitProject save or restore the project on a worker before leaving.
 */
package com.dalvetec.painterfull;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.HandlerTags;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MainControls;
import com.dalvetec.infinitestudio.MainView;
import com.dalvetec.infinitestudio.MenuOption;
import com.dalvetec.infinitestudio.RadialSeek;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.color.ColorPickerDialog;
import com.dalvetec.infinitestudio.color.ColorPickerView;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.interpolators.InterpolationView;
import com.dalvetec.infinitestudio.interpolators.LinearInterpolator;
import com.dalvetec.infinitestudio.sketchbook.ActionManager;
import com.dalvetec.infinitestudio.sketchbook.AspectRatio;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.CustomStrokeView;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.sketchbook.Layer;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.sketchbook.ReferenceImage;
import com.dalvetec.infinitestudio.sketchbook.ReferenceView;
import com.dalvetec.infinitestudio.sketchbook.Sketchbook;
import com.dalvetec.infinitestudio.sketchbook.Symmetry;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.HeadManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.Simple;
import com.dalvetec.infinitestudio.sketchbook.brushes.SoftEraser;
import com.dalvetec.infinitestudio.sketchbook.brushes.vector.FreePoly;
import com.dalvetec.infinitestudio.sketchbook.cursors.FatFinger;
import com.dalvetec.infinitestudio.sketchbook.cursors.LazyFinger;
import com.dalvetec.infinitestudio.sketchbook.paper.PaperManager;
import com.dalvetec.infinitestudio.sketchbook.tools.Eyedropper;
import com.dalvetec.infinitestudio.sketchbook.tools.FloodFill;
import com.dalvetec.infinitestudio.sketchbook.tools.MeshTool;
import com.dalvetec.infinitestudio.sketchbook.tools.PaintBucket;
import com.dalvetec.infinitestudio.sketchbook.tools.Transformer;
import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.painter.BrushCreatorDialog;
import com.dalvetec.painter.BrushDialog;
import com.dalvetec.painter.BrushesDialog;
import com.dalvetec.painter.ClipManager;
import com.dalvetec.painter.ColorButtonView;
import com.dalvetec.painter.ColorsDialog;
import com.dalvetec.painter.ImageRetriever;
import com.dalvetec.painter.PainterHelpDialog;
import com.dalvetec.painter.PainterImageManager;
import com.dalvetec.painter.PainterMainControls;
import com.dalvetec.painter.PainterMainView;
import com.dalvetec.painter.PenOnlyView;
import com.dalvetec.painter.SizeButtonView;
import com.dalvetec.painter.SymPreview;
import com.dalvetec.painter.TiledBitmap;
import com.dalvetec.painter.brushes.PainterBrushTypes;
import com.dalvetec.painter.brushes.PainterHeadTypes;
import com.dalvetec.painter.brushes.Protractor;
import com.dalvetec.painter.brushes.StrictTool;
import com.dalvetec.painter.brushes.miscellaneous.Eraser;
import com.dalvetec.painter.brushes.miscellaneous.Knife;
import com.dalvetec.painter.paper.PainterPaperTypes;
import com.dalvetec.painter.paper.PaperPicker;
import com.dalvetec.painter.paper.PaperView;
import com.dalvetec.painter.settings.PainterPreferencesActivity;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * Besides the activity lifecycle, the class listens to the accelerometer: onSensorChanged turns
 * gravity into an angle for FatFinger. Listening starts in onCreate, is registered again in
 * onResume and ends in onStop.
 */
public class PainterMain extends Main implements SensorEventListener {
    
    /**
     * Codes posted to handler and matched in handleMessageCall. Most cases there are written as
     * literal numbers, such as case 287 for UPDATE_BUTTONS and case 220 for SHOW_LAYER_BAR.
     * Changing a value here without changing its case leaves the message unhandled, and every code
     * must stay distinct from the others.
     */
    public static final int SHOW_REFERENCE = 294;
    public static final int TRACE_PROMPT = 293;
    public static final int REFS_PRESSED = 292;
    public static final int SHOW_REFS_BAR = 291;
    public static final int FULLSCREEN_PRESSED = 290;
    public static final int HIDE_PEN = 289;
    public static final int SHOW_PEN = 288;
    public static final int UPDATE_BUTTONS = 287;
    public static final int FORCE_EYEDROPPER = 286;
    public static final int UPDATE_COLOR_BUTTON = 285;
    public static final int HIDE_ZOOM = 284;
    public static final int SHOW_ZOOM = 283;
    public static final int HIDE_TOP_BAR = 282;
    public static final int SHOW_TOP_BAR = 281;
    public static final int INVALIDATE = 280;
    public static final int LAUNCH_COLOR_WHEEL = 279;
    public static final int LAUNCH_BLEND_WHEEL = 278;
    public static final int LAUNCH_BRUSH_PICKER = 277;
    public static final int SKETCH_ERASER_PRESSED = 276;
    public static final int SHOW_NEW_DIALOG = 275;
    public static final int SHOW_FILL_DIALOG = 274;
    public static final int BUCKET_PRESSED = 273;
    public static final int SELECTION_OPTIONS = 272;
    public static final int SELECTION_PRESSED = 271;
    public static final int SAVE_PRESSED = 270;
    public static final int SPEN_PRESSED = 269;
    public static final int HELP_PRESSED = 268;
    public static final int SKETCH_NEW_PRESSED = 267;
    public static final int PAINT_PRESSED = 266;
    public static final int SKETCH_PRESSED = 262;
    public static final int HAND_PRESSED = 261;
    public static final int IMAGE_PRESSED = 260;
    public static final int SYM_PRESSED = 259;
    public static final int LAYERS_PRESSED = 258;
    public static final int BRUSH_OPS_PRESSED = 257;
    public static final int CLEAR_PRESSED = 253;
    public static final int ERASER_PRESSED = 252;
    public static final int KNIFE_PRESSED = 254;
    public static final int SOFT_ERASER_PRESSED = 255;
    public static final int TOAST_MODE = 207;
    public static final int SHOW_IMAGE_EDIT = 213;
    public static final int HIDE_IMAGE_EDIT = 214;
    public static final int GET_IMAGE = 212;
    public static final int SHOW_ERROR_UPLOADING = 217;
    public static final int LAUNCH_NEW_CANVAS_DIALOG = 219;
    public static final int SHOW_LAYER_BAR = 220;
    public static final int HIDE_MENU_BUTTON = 222;
    public static final int SHOW_MENU_BUTTON = 223;
    public static final int HIDE_ACTION_BAR = 202;
    public static final int LAUNCH_LOAD_PROJECT = 211;
    public static final int CHANGE_TO_DRAW_MODE = 226;
    public static final int LAUNCH_NEW_BRUSH_OPTIONS = 225;
    public static final int LAUNCH_GOOGLE_SEARCH = 224;
    public static final int DISMISS_REDRAW = 209;
    public static final int LAUNCH_REDRAW = 208;
    public static final int LOAD_LAST_PROJECT = 206;
    public static final int SHOW_SUCCESS_UPLOADING = 218;
    public static final int CIRCLE_GUIDE_PRESSED = 265;
    public static final int GUIDES_PRESSED = 263;
    public static final int LINE_GUIDE_PRESSED = 264;
    /**
     * Preference keys. The code also reads and writes "PREF_PROJECT_NAME" and "PREF_TUTORIAL"
     * through identical string literals rather than these constants, so a renamed key has to be
     * changed at those call sites too.
     */
    public static final String PREF_IMAGE_TUTORIAL = "PREF_IMAGE_TUTORIAL";
    public static final String PREF_WACOM_SETUP = "PREF_WACOM_SETUP";
	public static final String PREF_PROJECT_NAME = "PREF_PROJECT_NAME";
	public static final String PREF_SET_SCREEN_RESOLUTION = "PREF_SET_SCREEN_RESOLUTION";
    
    public static final String PREF_TUTORIAL = "PREF_TUTORIAL";
    public static final String PREF_LAYER_TUTORIAL = "PREF_LAYER_TUTORIAL";
    public static final String PREF_ERASE = "PREF_ERASE";
    public static final String PREF_PEN = "PREF_PEN";
    public static final String PREF_EDIT = "PREF_EDIT";
    public static final String PREF_HAND = "PREF_HAND";
    public static final String PREF_LAST_ERASER = "PREF_LAST_ERASER";
    public static final String PREF_IMAGES = "PREF_IMAGES";
    
    private static final int MENU_MAIN = 0;
    private static final int MENU_LAYERS = 3;
    private static final int MENU_NAVIGATION = 2;
    private static final int MENU_GUIDES = 4;
    private static final int MENU_CORRECTIONS = 1;
    private static final int MENU_SKETCH = 5;
    private static final int MENU_IMAGES = 6;
    /**
     * Request code used when the options menu starts the settings activity. onActivityResult
     * checks it before the result code, so preferences are reloaded even when settings closes with
     * RESULT_CANCELED.
     */
    public static final int SETTINGS = 8;
    
    public static final String TOAST_MODE_KEY = "mode";
    /**
     * Step codes handled by cases 510 to 515: size and opacity move in steps of 5, and the
     * selected layer moves one place up or down.
     */
    public static final int INCREASE_SIZE_PRESSED = 510;
    public static final int DECREASE_SIZE_PRESSED = 511;
    public static final int INCREASE_OPACITY_PRESSED = 512;
    public static final int DECREASE_OPACITY_PRESSED = 513;
	public static final int LAYER_UP_PRESSED = 514;
	public static final int LAYER_DOWN_PRESSED = 515;
    
	/**
	 * Views looked up once in onCreate. The handler cases and the hide and show helpers toggle
	 * their visibility, so all of them must be assigned before the first message is handled.
	 */
	private ViewGroup leftBar;
	private ViewGroup topBar;
	private ViewGroup rightBar;
	private ViewGroup colorsBar;
	private View colorsContainer;
	private ColorButtonView colorBtn;
	private SizeButtonView sizeBtn;
    
    /**
     * Indeterminate bar made visible by LAUNCH_REDRAW and hidden again by DISMISS_REDRAW.
     */
    ProgressBar pr;
	private DragSortListView container;
	private DragSortListView refContainer;
    /**
     * Loading dialog shown in onCreate and dismissed by LOAD_LAST_PROJECT. The undo case reuses
     * the field for its wait dialog, and onPause dismisses it and sets it to null, which is why
     * every use checks for null first.
     */
    ProgressDialog pd = null;
    /**
     * True between LAUNCH_REDRAW and DISMISS_REDRAW. It makes both messages idempotent: a second
     * LAUNCH_REDRAW while one is active changes nothing, so only the first turns touch off and
     * only the matching DISMISS_REDRAW turns it back on.
     */
    boolean progress = false;
    int menuMode = 0;
    
    private ViewGroup symPanel;
	private RadialSeek warpSizeSeek;
	private RadialSeek warpTipSeek;
	private RadialSeek warpMoveSeek;
	private RadialSeek warpBloatSeek;
	private RadialSeek warpRippleSeek;
	private RadialSeek warpSwirlSeek;
	private ViewGroup warpBarLeft;
	private ViewGroup warpBarRight;
	private ViewGroup layerBar;
	private View smokeScreen;
	private Button warp;
	private Button sym;
	private View swatchContainer;
	private Button bucket;
	private Button lockButton;
	private View lockText;
	private Button blend;
	private Button undo;
	private Button redo;
	private RadialSeek traceSeek;
	private Button traceButton;
	private ViewGroup traceContainer;
	private Button refsButton;
	private ViewGroup refsBar;
	private ReferenceView referenceView;
	private Button penButton;
	private Button rubButton;
	private Button modesButton;
	/**
	 * Holds PREF_TUTORIAL as read in onCreate, true on a first run. LOAD_LAST_PROJECT uses it to
	 * show help and clear the preference instead of importing from the intent.
	 */
	private boolean starting;
	/**
	 * Set from the "from_pm" boolean extra. When true, leaving the screen sets a result and posts
	 * CLOSE. When false, it starts Gallery in a fresh, cleared task.
	 */
	private boolean fromProjectManager;
	private ViewGroup brushesBar;
	private ViewGroup modesBar;
	private ViewGroup acceptBar;
	protected ProgressDialog redrawDialog;
	/**
	 * Mirrors PREF_HIDE_BOTTOM_BUTTONS. When true, hiding the menu bars also hides undo, redo, the
	 * colour button and the size button.
	 */
	private boolean hideBottomButtons;
	private SensorManager sensorManager = null;
    
    DateFormat dateFormat = DateFormat.getDateTimeInstance();
	/**
	 * Passed to ImageRetriever.showOptions and launchGoogleSearch. The references panel's add
	 * button sets it true and the layers panel's add-image button sets it false, each just before
	 * posting GET_IMAGE.
	 */
	private boolean loadReference = false;
	
	private final int PNG = 0;
	private final int JPEG = 1;
    private final int PSD = 2;
    
    /**
     * Row adapter over the selected sketchbook's layer list. getView ignores convertView and
     * builds a fresh row through getLayerThumb on every call. It reads the layer from
     * Sketchbook.getSelected().layers, the same list setupLayersPanel wraps, and passes the real
     * index so a row's clicks act on the right layer.
     */
    private class LayersAdapter extends ArrayAdapter<Layer>{
    	public LayersAdapter(Context context, List<Layer> layers) {
    	    super(context, R.layout.layer_thumb, layers);
    	}
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		// the list shows the top layer first, so positions are mirrored
    		int count = getCount() - 1;
    	    	// With three layers count is 2, so row 0 shows layer index 2, the top of the
    	    	// stack, and row 2 shows index 0.
    	    	return getLayerThumb(PainterMain.this, getLayoutInflater(), Sketchbook.getSelected().layers.get(count - position), count - position);
    	}
    }
    
    /**
     * Reorders layers when a row is dragged. from and to are list rows, turned into layer indices
     * as count minus row. With four layers, dragging row 0 to row 3 removes index 3 and inserts it
     * at index 0, moving the top layer to the bottom.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
            	int count = adapter.getCount() - 1;
            	// The selected layer object is captured before the move because its index changes
            	// with the reorder; it is looked up again afterwards.
            	Layer selected = Sketchbook.getSelected().getSelected();
            	Layer item = adapter.getItem(count - from);
            	adapter.remove(item);
            	adapter.insert(item, count - to);
            	
            	// keep the same layer selected after the move
            	int index = Sketchbook.getSelected().layers.indexOf(selected);
            	Sketchbook.getSelected().selected = index;
            	// Reloads after both the list order and the selection index have changed, so the
            	// sketchbook works from the new order.
            	Sketchbook.load();
            }
        };
    
    /**
     * Converts the list row to an index with the same mirroring and hands it to removeItem.
     */
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
            @Override
            public void remove(int which) {
            	int count = adapter.getCount() - 1;
            	removeItem(count - which);
            }
        };
    
	/**
	 * Same mirrored row scheme as LayersAdapter, over Sketchbook.images; each call builds a new
	 * row through getReferenceThumb.
	 */
	private class ReferenceImageAdapter extends ArrayAdapter<ReferenceImage>{
    	public ReferenceImageAdapter(Context context, List<ReferenceImage> images) {
    	    super(context, R.layout.reference_thumb, images);
    	}
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		int count = getCount() - 1;
    	    	return getReferenceThumb(PainterMain.this, getLayoutInflater(), Sketchbook.images.get(count - position), count - position);
    	}
    }
    
    /**
     * Rebuilt each time setupReferencesPanel runs; removeItem and the drag listeners act through
     * it.
     */
    ReferenceImageAdapter refAdapter;
    
    /**
     * Reorders reference images with the same row-to-index mirroring as onDrop, then redraws the
     * canvas. No selection needs restoring here.
     */
    private DragSortListView.DropListener onDrop2 = new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
            	int count = refAdapter.getCount() - 1;
            	ReferenceImage item = refAdapter.getItem(count - from);
            	refAdapter.remove(item);
            	refAdapter.insert(item, count - to);
            	PainterMainView.redraw();
            }
        };
    
    /**
     * Mirrors the row to an index and asks removeItem to delete that reference.
     */
    private DragSortListView.RemoveListener onRemove2 = new DragSortListView.RemoveListener() {
            @Override
            public void remove(int which) {
            	int count = refAdapter.getCount() - 1;
            	removeItem(count - which);
            }
        };
   
    List<Layer> layers = new LinkedList<Layer>();
    /**
     * Replaced with a new adapter each time setupLayersPanel runs. onDrop and onRemove read its
     * count, so they work only after the layers panel has been opened once.
     */
    LayersAdapter adapter;
    protected boolean keepBack;
    
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters in onCreate. The brush, paper and head registries and the managers are set
        // up first, and preferences are loaded before anything reads them. updateFromPreferences
        // and the handler messages come only after every view field is assigned.
        super.onCreate(savedInstanceState);

		// These flags come from Main and are cleared here. Later code reads them: amazon picks the
		// layout, samsung and spen pick the store link, and lock makes HIDE_ACTION_BAR also hide
		// the menu bars.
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

		// prefs must be assigned before ImageRetriever, AspectRatio and the projectName read
		// below, all of which take or use it.
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		ImageRetriever.init(prefs);
		AspectRatio.init(prefs);
		PaintManager.init(this);
		BrushManager.init(this);
		controls = getMainControls();

		// May be null on a first run. Every save path then skips saveProject2 and filterPlayback,
		// which both take the project name.
		projectName = prefs.getString("PREF_PROJECT_NAME", null);
		FileManager.init(this, "Painter");
		
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
	    int height = dm.heightPixels;
	    // Screen size in pixels. onSensorChanged compares the two values to tell portrait from
	    // landscape, and the design import sets the canvas to this size.
	    Camera.screen_w = width;
		Camera.screen_h = height;

	    if(amazon) setContentView(R.layout.main_amazon);
		else setContentView(R.layout.main);

        // Non-null only after a configuration change, when onRetainNonConfigurationInstance has
        // returned 1.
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
		// Tapping the locked-brush banner opens a store page. It checks the samsung flag first,
		// then spen, and otherwise uses the third URI.
		lockTextText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String uri;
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
		
		// Non-cancelable loading dialog. It stays up until LOAD_LAST_PROJECT, posted at the end of
		// this method, dismisses it.
		pd = ProgressDialog.show(this, Strings.get(R.string.loading), Strings.get(R.string.loading_project), true, false);
        res = getResources();
		pr = (ProgressBar) findViewById(R.id.progressImage);
        view = (PainterMainView) findViewById(R.id.main_view);
		starting = prefs.getBoolean("PREF_TUTORIAL", true);
		vibrateOn = prefs.getBoolean("PREF_VIBRATE_ON", true);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Registered at the fastest rate here; onResume registers again at the normal rate and
		// onStop unregisters.
		sensorManager.registerListener(this, 
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_FASTEST);

		smokeScreen = findViewById(R.id.smoke_screen);
		// The smoke screen sits behind an open panel, and tapping it closes every panel. Brush and
		// colour state is saved first, while the visibility checks can still see which panel was
		// open.
		smokeScreen.setOnClickListener(new OnClickListener() {
		@Override
			public void onClick(View v) {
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
		// The stroke preview view is handed to BrushesDialog before BrushesDialog.show is called
		// further down.
		BrushesDialog.setStrokeView(strokeView);

		referenceView = (ReferenceView) findViewById(R.id.reference_view);
		// The full-size reference view closes on any tap.
		referenceView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				referenceView.hide();
			}
		});
		Gallery.setPressAction(referenceView, .99f);

		//with the flipper layout, brushes and settings are shown one at a time
		if(brushesFlipper != null){
			final View brushesContainer = findViewById(R.id.brushes_bar);
			final View settingsContainer = findViewById(R.id.settings_bar);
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

		// Toggles whether pen-only input is active and swaps the icon to match. The button is
		// shown only when PenOnlyView.penOnly is set.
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
		// Enters warp (liquify) mode. Blend and smudge are turned off and other tools deselected,
		// so only the mesh acts. MeshTool gets a rectangle covering the whole canvas with identity
		// matrices, and the menu bars give way to the accept bar and the two warp slider bars
		// until accept or cancel.
		warp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Brush.blend = false;
				PainterMainView.smudge = false;
				view.deselectTools();
				MeshTool.init(new RectF(0, 0, Camera.w, Camera.h), new Matrix(), new Matrix());
				PainterMainView.liquify = true;
				hideMenuBars();
			    acceptBar.setVisibility(View.VISIBLE);
			    warpBarLeft.setVisibility(View.VISIBLE);
			    warpBarRight.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(UPDATE_BUTTONS);
			}
		});
		Gallery.setPressAction(warp, .8f);
		
		Button acceptButton = (Button) findViewById(R.id.accept_btn);
		acceptButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accept checks three branches in order. A selected layer holding an object asks
				// to rasterize it, liquify mode commits the warp, and anything else commits the
				// pending transform. The accept bar is hidden after whichever branch runs.
				if(Sketchbook.getSelected().getSelected().object != null){
					AlertDialog.Builder builder = new AlertDialog.Builder(PainterMain.this);
					builder.setMessage(Strings.get(R.string.rasterize));
					builder.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
						   // Rasterizing runs on a worker thread behind a non-cancelable dialog,
						   // which the worker dismisses when done.
						   final ProgressDialog progressBar = new ProgressDialog(PainterMain.this);
							progressBar.setCancelable(false);
							progressBar.setMessage(Strings.get(R.string.saving)+"...");
							progressBar.setIndeterminate(true);
							progressBar.show();
							Runnable runner = new Runnable(){
								@Override
								public void run() {
									Sketchbook.getSelected().rasterize(Sketchbook.getSelected().selected);
	                                handler.sendEmptyMessage(UPDATE_BUTTONS);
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
			        // The warped pixels are in the stroke bitmap. Committing saves undo from both
			        // bitmaps, erases the layer, draws the stroke bitmap into it and clears the
			        // stroke bitmap. saveUndo runs before the erase, so it sees the layer as it
			        // was before the warp.
			        final ProgressDialog pd = new ProgressDialog(PainterMain.this);
			        pd.setMessage(Strings.get(R.string.please_wait));
			        pd.show();
			        Runnable runner = new Runnable(){
						@Override
						public void run() {
							ActionManager.saveUndo(BitmapManager.getCurrentStrokeBitmap(), BitmapManager.getCurrentLayerBitmap());
							BitmapManager.getCurrentLayerBitmap().eraseColor(0x00000000);
							BitmapManager.getCurrentLayerCanvas().drawBitmap(BitmapManager.getCurrentStrokeBitmap(),0,0,null);
							BitmapManager.getCurrentStrokeBitmap().eraseColor(0x00000000);
		                    handler.sendEmptyMessage(UPDATE_BUTTONS);
							MainView.redraw();
							pd.dismiss();
						}
			        };
			        Thread thread = new Thread(runner);
			        thread.start();
					
					// Liquify is switched off and the bars restored right away on the UI thread,
					// without waiting for the worker to finish.
					MainView.liquify = false;
				    warpBarLeft.setVisibility(View.GONE);
				    warpBarRight.setVisibility(View.GONE);
				    showMenuBars();
                    handler.sendEmptyMessage(UPDATE_BUTTONS);
				} else {
			        final ProgressDialog pd = new ProgressDialog(PainterMain.this);
			        pd.setMessage(Strings.get(R.string.please_wait));
			        pd.show();
			        Runnable runner = new Runnable(){
						@Override
						public void run() {
							// The transform matrix is applied to the layer before the transform
							// flags are cleared and Transformer is reset.
							Transformer.applyMatrix();
							view.transform = false;
							view.transformAll = false;
							Transformer.reset();
							PainterMainView.redraw();
                            handler.sendEmptyMessage(UPDATE_BUTTONS);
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
				// Cancel mirrors accept. On an object layer it offers to delete that layer, in
				// liquify it discards the warp, and otherwise it drops the transform without
				// applying it.
				if(Sketchbook.getSelected().getSelected().object != null){
					AlertDialog.Builder builder = new AlertDialog.Builder(PainterMain.this);
					builder.setMessage(Strings.get(R.string.delete_image));
					builder.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
						   // The last remaining layer is never deleted; CLEAR_PRESSED is sent
						   // instead.
						   if(Sketchbook.getSelected().layers.size() > 1){
								ActionManager.destroy();
								Sketchbook.getSelected().delete(Sketchbook.getSelected().selected);
	                            handler.sendEmptyMessage(SHOW_LAYER_BAR);
						   } else {
	                            handler.sendEmptyMessage(CLEAR_PRESSED);
						   }
                           handler.sendEmptyMessage(UPDATE_BUTTONS);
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
					// Clearing the stroke bitmap throws away the warped copy, leaving the layer
					// bitmap as it was.
					BitmapManager.getCurrentStrokeBitmap().eraseColor(0x00000000);
				    showMenuBars();
                    handler.sendEmptyMessage(UPDATE_BUTTONS);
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
		// Fill mode is left first, with PAINT_PRESSED restoring the previous brush, and then the
		// button toggles transform mode. The second press applies the matrix before leaving it.
		transformButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                if(view.fill) {
                    view.fill = false;
	                handler.sendEmptyMessage(PAINT_PRESSED);
                }
                if(view.transform){
					Transformer.applyMatrix();
					view.transform = false;
				} else {
					view.transform = true;
				}
                handler.sendEmptyMessage(UPDATE_BUTTONS);
			}
		});
		Gallery.setPressAction(transformButton, .8f);

		modesButton = (Button) findViewById(R.id.mode_btn);
		// While fill or transform is active, the button leaves them and returns to painting. Only
		// otherwise does it open or close the modes bar.
		modesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                if(view.fill || view.transform) {
	                view.fill = false;
                    view.transform = false;
	                handler.sendEmptyMessage(PAINT_PRESSED);
                } else if (modesBar.getVisibility() == View.VISIBLE)
					modesBar.setVisibility(View.GONE);
				else
					showModesBar();
                handler.sendEmptyMessage(UPDATE_BUTTONS);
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

		// The brush panel is built once here, tied to the size button, the brush picker and the
		// settings container. BrushDialog.show later refills the settings part.
		BrushesDialog.show(this, sizeBtn, findViewById(R.id.brush_picker), (ViewGroup) findViewById(R.id.brush_settings));
		
		Button layersButton = (Button) findViewById(R.id.layers_btn);
		// Saves the sketchbook on a worker and then opens the layers panel through SHOW_LAYER_BAR.
		// Unlike LAYERS_PRESSED, it only opens the panel and never closes it.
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
                        handler.sendEmptyMessage(SHOW_LAYER_BAR);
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
                handler.sendEmptyMessage(REFS_PRESSED);
			}
		});
		Gallery.setPressAction(refsButton, .8f);

		lockButton = (Button) findViewById(R.id.lock_btn);
		// Toggles MainView.locked; UPDATE_BUTTONS then picks the matching lock icon.
		lockButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainView.locked = !MainView.locked;
                handler.sendEmptyMessage(UPDATE_BUTTONS);
			}
		});
		Gallery.setPressAction(lockButton, .8f);
		
		rubButton = (Button) findViewById(R.id.rub_btn);
		// Toggles MainView.rub. The button is made visible only when trace is turned on.
		rubButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainView.rub = !MainView.rub;
                handler.sendEmptyMessage(UPDATE_BUTTONS);
			}
		});
		Gallery.setPressAction(rubButton, .8f);

		traceContainer = (ViewGroup) findViewById(R.id.trace_opacity_container);
		traceSeek = (RadialSeek) findViewById(R.id.opacity_slider);
		// Trace opacity follows the slider value directly and redraws; the slider starts at 100.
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
		traceSeek.setProgress(100);
		traceSeek.setHorizontalable(false);

		final InterpolationView warpTipView = (InterpolationView) findViewById(R.id.warp_tip_view);
		warpTipView.setMirror(true);
		warpTipView.setDrawGrid(false);
		warpTipView.setInterpolator(new LinearInterpolator());
		warpTipSeek = (RadialSeek) findViewById(R.id.warp_tip_slider);
		// Maps slider progress to a curve from -2 to 2: progress 0 gives -2, 50 gives 0 and 100
		// gives 2. The preview view shows the reverse curve.
		warpTipSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
		// The warp radius is the raw slider value, starting at 50.
		warpSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
		// Move strength is progress over 100, so the default 100 gives 1.0.
		warpMoveSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
		// Bloat strength is progress over 100. The label says Pinch below 50 and Bloat from 50 up,
		// so progress 30 gives 0.3 and shows Pinch.
		warpBloatSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
		// Swirl strength is progress over 100, starting at 50, which gives 0.5.
		warpSwirlSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
		// Ripple strength is progress over 100 and starts at 0, so there is no ripple until the
		// slider moves.
		warpRippleSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
		// Turning trace on works directly on a raster layer above index 0. On layer 0 or an object
		// layer, the else branch runs instead. Turning trace off hides the opacity slider and the
		// rub button and restores the plain icon.
		traceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!MainView.trace){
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
								// The worker saves, clears history, inserts a layer at selected
								// plus one and selects it. It then records an action whose undo
								// removes that index and restores the selection, and whose redo
								// inserts a new Layer built from the next frame.
								Sketchbook.save(false);
								ActionManager.destroy();
								final int selected = Sketchbook.getSelected().selected;
								// getNextFrame is called before each new Layer so that
								// Sketchbook.frame holds the value the layer is built with.
								Sketchbook.getNextFrame();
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
						// These view changes happen on the UI thread at once, while the worker may
						// still be adding the layer.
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
              handler.sendEmptyMessage(HandlerTags.MENU_PRESSED);
		  }
		});
    	Gallery.setPressAction(bottomMenu, .8f);
		
		undo = (Button) findViewById(R.id.bottom_undo);
		undo.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View arg0) {
              handler.sendEmptyMessage(HandlerTags.UNDO_PRESSED);
		  }
		});
		// Long-pressing undo goes to CLEAR_PRESSED, which asks before clearing the canvas.
		undo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
	            handler.sendEmptyMessage(CLEAR_PRESSED);
				return true;
			}
		});
		
		redo = (Button) findViewById(R.id.bottom_redo);
		redo.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View arg0) {
              handler.sendEmptyMessage(HandlerTags.REDO_PRESSED);
		  }
		});
    	
    	bucket = (Button) findViewById(R.id.bucket_btn);
    	// Toggles fill mode, dropping a pending transform without applying it. Turning fill off
    	// restores the previous brush through PAINT_PRESSED, and turning it on goes through
    	// BUCKET_PRESSED. The ternary simply negates view.fill.
    	bucket.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View arg0) {
              if(view.transform)
            	  view.transform = false;
              view.fill = !view.fill ? true : false;
              if(!view.fill) handler.sendEmptyMessage(PAINT_PRESSED);
              else handler.sendEmptyMessage(BUCKET_PRESSED);
              handler.sendEmptyMessage(UPDATE_BUTTONS);
		  }
		});
    	Gallery.setPressAction((Button) findViewById(R.id.bucket_btn), .8f);
    	
    	sym = (Button) findViewById(R.id.sym_btn);
    	sym.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View arg0) {
              handler.sendEmptyMessage(SYM_PRESSED);
		  }
		});
    	Gallery.setPressAction((Button) findViewById(R.id.sym_btn), .8f);
    	
    	Button options = (Button) findViewById(R.id.gallery_btn);
    	// The gallery button opens the options menu through SAVE_PRESSED.
    	options.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View arg0) {
              handler.sendEmptyMessage(SAVE_PRESSED);
		  }
		});
    	Gallery.setPressAction((Button) findViewById(R.id.gallery_btn), .8f);

		// The picked colour is stored opaque in PaintManager.color, while the paint keeps the
		// current alpha. Picking 0x80FF0000 stores 0xFFFF0000, and the paint gets
		// PaintManager.alpha. Paint, brush and symmetry are then rebuilt so the next stroke uses
		// it.
		Eyedropper.listener = new ColorPickerView.OnColorChangeListener() {
			@Override
			public void colorChanged(int color) {
				PaintManager.color = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
				PaintManager.paint.setColor(color);
				PaintManager.paint.setAlpha(PaintManager.alpha);
				PaintManager.create();
				colorBtn.update(PaintManager.color, PaintManager.alpha);
				BrushManager.create();
				Symmetry.init();
				PainterMainView.redraw();
                handler.sendEmptyMessage(UPDATE_BUTTONS);
			}
			@Override
			public void colorChanging(int color) {}
		};
		
		// A fill copies the layer into the stroke bitmap and floods that copy on a
		// FloodFillThread. When the fill finishes, the runner saves undo and copies the filled
		// stroke bitmap back into the layer. The fill point comes from PaintBucket.getPoint, not
		// from the x and y arguments.
		PaintBucket.listener = new PaintBucket.OnFillListener() {
			@Override
			public void onFill(int x, int y) {
		        final ProgressDialog pd = new ProgressDialog(PainterMain.this);
		        pd.setMessage(Strings.get(R.string.filling_area));
				pd.show();
				Runnable runner = new Runnable() {
					@Override
					public void run() {
						ActionManager.saveUndo(BitmapManager.getCurrentStrokeBitmap(), BitmapManager.getCurrentLayerBitmap());
						BitmapManager.getCurrentLayerBitmap().eraseColor(0x00000000);
						BitmapManager.getCurrentLayerCanvas().drawBitmap(BitmapManager.getCurrentStrokeBitmap(),0,0,null);
						BitmapManager.getCurrentStrokeBitmap().eraseColor(0x00000000);
						MainView.redraw();
					}
				};
				Point pt = PaintBucket.getPoint();
				// The target colour is sampled from the layer at the point, and the new colour is
				// the current paint colour made opaque.
				int targetColor = PaintBucket.getColor((int)pt.x, (int)pt.y, BitmapManager.getCurrentLayerBitmap(), null);
				int newColor = Color.argb(255, Color.red(PaintManager.color), Color.green(PaintManager.color), Color.blue(PaintManager.color));
				BitmapManager.getCurrentStrokeBitmap().eraseColor(0x00000000);
				BitmapManager.getCurrentStrokeCanvas().drawBitmap(BitmapManager.getCurrentLayerBitmap(),0,0,null);
				// The handler inside FloodFillThread is created here, so the dialog dismissal and
				// the runner run back on the thread that called onFill.
				FloodFillThread fillThread = new FloodFillThread(pd, runner, BitmapManager.getCurrentStrokeBitmap(), pt, targetColor, newColor, PaintBucket.tolerance);
				fillThread.start();
			}
		};

		// Runs only now because it sets the visibility of layerBar, refsBar and penButton and
		// calls hideMenuBars, all of which need the views found above.
		updateFromPreferences();
		layerBar.setVisibility(View.GONE);
		refsBar.setVisibility(View.GONE);

        // updateFromPreferences has just set penActive to false, so with pen mode on this shows
        // the inactive pen icon.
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
		// hideMenuBars just hid topBar, so this switches the protractor off.
		Protractor.show = topBar.getVisibility() == View.VISIBLE;
		PainterMainView.redraw();
        handler.sendEmptyMessage(UPDATE_BUTTONS);
        // Posted last, once every view and listener above is in place.
        handler.sendEmptyMessage(LOAD_LAST_PROJECT);
        PainterMainView.redraw();
    }

	@Override
	public void handleMessageCall(Message msg)
	{
		// Dispatches the codes defined above. Several cases first check PainterMainView.touch, so
		// tool changes are ignored while a LAUNCH_REDRAW lock or an undo holds touch off.
		Debugger.print("msg what? = " + msg.what);
		
		switch (msg.what) {
		case 3:
		{
			// toggle the menu bars or the accept bar
        	handler.sendEmptyMessage(UPDATE_BUTTONS);
        	
            // In transform mode, the menu toggle only shows or hides the accept bar. In liquify,
            // it hides the bars when the accept bar is up and shows them otherwise. In all other
            // cases it flips the menu bars according to the top bar's state.
            if (view.transform || view.transformAll)
            {
            	if (acceptBar.getVisibility() == View.VISIBLE)
            		acceptBar.setVisibility(View.GONE);
            	else
            		acceptBar.setVisibility(View.VISIBLE);
            }
            else if (MainView.liquify) {
            	if (acceptBar.getVisibility() == View.VISIBLE) {
            		hideMenuBars();
            	}
            	else {
            		showMenuBars();
            	}
            }
            else if (topBar.getVisibility() == View.VISIBLE)
            {
            	hideMenuBars();
            }
            else
            {
            	showMenuBars();
            }
            break;
		}
		case 4:
			// undo, waiting while a previous undo is still running
        	if(ActionManager.isUndoing()) {
            	if (pd == null || !pd.isShowing()) {
            		pd = new ProgressDialog(this);
            		pd.setCancelable(false);
            		pd.setMessage(Strings.get(R.string.please_wait));
            		pd.setIndeterminate(true);
            		pd.show();
            	}
        		// Re-posts the same message every 50 ms until the running undo finishes, keeping a
        		// single wait dialog on screen across retries.
        		handler.sendEmptyMessageDelayed(HandlerTags.UNDO_PRESSED, 50);
        	} else {
        		if (pd != null) pd.dismiss();
        		// An undo is skipped when the undo stack is empty or touch is already off. Touch
        		// is turned off for the length of the undo so no stroke can land midway, and UPDATE_BUTTONS
        		// then refreshes the buttons for the new state.
        		if (!ActionManager.undos.isEmpty() && MainView.touch){
                	MainView.touch = false;
        			ActionManager.undo();
        			MainView.touch = true;
        			handler.sendEmptyMessage(UPDATE_BUTTONS);
        		}
        	}
        	break;
		case 5:
			// redo
        	if (!ActionManager.redos.isEmpty()){
            	// Redo runs only with something on the redo stack. Touch is off for its length, as
            	// with undo, and any wait dialog is dismissed.
            	MainView.touch = false;
            	ActionManager.redo();
            	if (pd != null) pd.dismiss();
            	MainView.touch = true;
        	}
        	break;
		// Case 202 is HIDE_ACTION_BAR. It closes the symmetry panel and the modes bar, and with
		// lock set it also hides the menu bars.
		case 202:
			// dismiss the drop-down panels
        	if (symPanel.getVisibility() == View.VISIBLE) symPanel.setVisibility(View.GONE);
        	if (modesBar.getVisibility() == View.VISIBLE) modesBar.setVisibility(View.GONE);
        	if (lock && topBar.getVisibility() == View.VISIBLE) hideMenuBars();
        	break;
		// Case 206 is LOAD_LAST_PROJECT, and the camera is reset and fitted first. A first run
		// shows help. An intent with extras not from the project manager imports a shared image or
		// a design file. Any other start just dismisses the loading dialog and may offer to trace.
		case 206:
			//used to resolve intent from another app
        	Camera.reset();
        	Camera.fullscreen();
        	
        	if (!starting) {
            	
        		Intent Tidentent = getIntent();
            	Bundle extras = Tidentent.getExtras();
            	Tidentent.getAction();
        		if (!fromProjectManager && extras != null && !extras.isEmpty()) {
        			Intent intent = getIntent();
        			Bundle extras2 = intent.getExtras();
        			String action = intent.getAction();
        			
        			if (Intent.ACTION_SEND.equals(action)) {
        				if (extras2.containsKey(Intent.EXTRA_STREAM)) {
        					
        					try {
            					MainView.clear();
                    			System.gc();
                    			Uri real = (Uri)extras2.getParcelable(Intent.EXTRA_STREAM);
                    			
                    			String pickedImage = null;

                    			try {
                        			// The path is resolved from the URI scheme. A content URI is
                        			// queried for the media DATA column and a file URI gives its
                        			// path. Any other scheme, or any exception, leaves the path
                        			// null.
                        			Uri selectedImage = (Uri)extras.getParcelable(Intent.EXTRA_STREAM);        			 
                        			String[] filePathColumn = { MediaStore.Images.Media.DATA };
                        			String filePath = null;
                        			
                        			String src = selectedImage.getScheme();
                        			if(src.equals("content")) {
	                        			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
	                        			cursor.moveToFirst();
	                        			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	                        			filePath = cursor.getString(columnIndex);
	                        			cursor.close();
                        			} else if(src.equals("file")) {
                        				filePath = selectedImage.getPath();
                        			}
	                        			 
	                        		pickedImage = filePath;
                    			} catch(Exception e) {}
                    			final String image = pickedImage;

                    			Runnable runner = new Runnable() {
                    				@Override
                    				public void run() {
                    					if(pd != null) pd.setMessage(Strings.get(R.string.importing));
                    	            	
                    	            	// The project name, file name, loadType and imageUri are
                    	            	// all set before Sketchbook.init, which runs with touch
                    	            	// off.
                    	            	PainterMain.projectName = Gallery.getNewProjectName();
                    	    			PainterMain.fileName = null;
                                        Sketchbook.loadType = 1;
                    	    			PainterImageManager.imageUri = image;

                    	    			PainterMainView.touch = false;
                                        Sketchbook.init(prefs);

                                        if(pd != null) pd.dismiss();
                                        PainterMainView.touch = true;
                    				}
                    			};

                                // run() is called directly instead of start(), so the import runs
                                // on this thread before the switch continues. The break then
                                // leaves case LOAD_LAST_PROJECT early and skips the final dismiss and touch
                                // reset below.
                                new Thread(runner).run();
                                break;
        					}
                    		catch (Exception e) {
                			    if (pd != null) pd.dismiss();
                            	PainterMainView.touch = true;
        					}
            				
        				} else if (extras2.containsKey(Intent.EXTRA_TEXT)) {
        					// A shared text payload leaves the case without importing anything,
        					// after dismissing the loading dialog and turning touch back on.
        					if (pd != null) pd.dismiss();
        					PainterMainView.touch = true;
        					break;
        				}
        			} else {
        				Debugger.print("IMPORTING");
        				Runnable runner = new Runnable() {
           					 @Override
           					 public void run() {
           						PainterMain.projectName = Gallery.getNewProjectName();
		            	    	// An intent that is not ACTION_SEND is treated as a design import.
		            	    	// The canvas takes the screen size before the conversion, and a
		            	    	// failed conversion is ignored so Sketchbook.load still runs.
		            	    	PainterMain.fileName = "data.painter2";
		            	    	Sketchbook.loadType = 5;
		            	    	if(pd != null) pd.setMessage(Strings.get(R.string.importing));
		
		            	    	PainterMainView.touch = false;
		
		            	    	Camera.w = Camera.screen_w;
		            	    	Camera.h = Camera.screen_h;
		
		            	    	try {
            						TiledBitmap.convertDesignToLayers(PainterMain.this, "export.paint", true);
            					} catch (Exception e) {
            						
            					}
		
		            	        Sketchbook.load();
                                PainterMainView.redraw();
                                handler.sendEmptyMessage(INVALIDATE);
            					if (pd != null) pd.dismiss();
                                PainterMainView.touch = true;
           					 }
           				};
           				// Called with run(), like the send branch, so the conversion finishes
           				// before the handler continues.
           				new Thread(runner).run();
        			}
        		} else {
        			// No import here: the runner only dismisses the loading dialog, inline on this
        			// thread.
        			Runnable runner = new Runnable() {
                        @Override
                        public void run() {
                        	PainterMainView.touch = false;
                	    	if(pd != null) pd.dismiss();
                	        PainterMainView.touch = true;
                        }
                    };
                    new Thread(runner).run();
                    
        			// A loadType of 1, the value the shared-image import sets, leads to the trace
        			// prompt.
        			if(handler != null && Sketchbook.loadType == 1) handler.sendEmptyMessage(TRACE_PROMPT);
        		}

        	} else {
        		if (pd != null) pd.dismiss();
        		// This branch runs while the activity is still starting. It marks the tutorial
        		// preference false and opens the help dialog through HELP_PRESSED.
        		SharedPreferences.Editor ed = prefs.edit();
    			ed.putBoolean("PREF_TUTORIAL", false);
    	        ed.commit();
    	        
        		handler.sendEmptyMessage(HELP_PRESSED);
        		Camera.reset();
            	PainterMainView.touch = true;
        	}

            // Reached by every path of this case except the two early breaks.
            if (pd != null) pd.dismiss();
            PainterMainView.touch = true;
            break;
		case 208:
			// lock the UI and show the progress bar
    		if (!progress) {
    			// Touch stays off until DISMISS_REDRAW arrives.
    			MainView.touch = false;
		    	pr.setVisibility(View.VISIBLE);
		    	progress = true;
    		}
    		PainterMainView.redraw();
    		break;
		// Case 209 (DISMISS_REDRAW) clears only a lock that LAUNCH_REDRAW actually took; with
		// progress false it just redraws.
		case 209:
			// release the UI lock
    		if (progress) {
    			pr.setVisibility(View.GONE);
    			MainView.touch = true;
		    	progress = false;
    		}
    		PainterMainView.redraw();
    		break;
		case 212:
        	// Activities started for a picked image report back through onActivityResult, which
        	// hands their data to ImageRetriever.handleReturn.
        	ImageRetriever.showOptions(this, loadReference);
        	break;
		case 217:
			Toast.makeText(this, Strings.get(R.string.upload_error), Toast.LENGTH_LONG).show();
			break;
		case 218:
			Toast.makeText(this, Strings.get(R.string.upload_success), Toast.LENGTH_LONG).show();
			break;
		// Case 219 (LAUNCH_NEW_CANVAS_DIALOG). The size multiplier returns to 1, clips are emptied
		// and numbering restarts at 1, and eraser softness and canvas rotation go to 0. The canvas
		// is then cleared and the camera reset.
		case 219:
			// reset brush settings
        	BrushManager.sizeMul = 1f;
            PaintManager.create();
            BrushManager.create();
            Symmetry.init();
            
            ClipManager.temps.clear();
            ClipManager.clips.clear();
            ClipManager.clipNum = 1;
            
            Eraser.softness = 0;
            
            Camera.deg = 0;
            PainterMainView.redraw();
            PainterMainView.clear();
            Camera.reset();
            break;
		// Case 220 (SHOW_LAYER_BAR) first drops the cached layer thumbnails, so every row rebuilds
		// its thumbnail in getLayerThumb.
		case 220:
		{
			// saved: open the layers panel
        	Sketchbook.getSelected().destroyThumbs();
			
			// Brush and colour state are saved before their panels are hidden, while the
			// visibility checks still show which one was open.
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
			
			ViewGroup layersPanel = (ViewGroup)findViewById(R.id.layers_panel);
            setupLayersPanel(layersPanel);
			
			// The slide-in runs only when the panel was hidden, so refreshing an already open
			// panel does not replay it.
			if(layerBar.getVisibility() != View.VISIBLE) {
				Animation an = AnimationUtils.loadAnimation(this, R.anim.from_right);
				layerBar.startAnimation(an);
				layerBar.setVisibility(View.VISIBLE);
			}
			
			view.invalidate();
			break;
		}
		case HIDE_MENU_BUTTON:
			// the size and colour buttons' drag rings cover the menu button while they are open
			findViewById(R.id.bottom_menu).setVisibility(View.INVISIBLE);
			break;
		case SHOW_MENU_BUTTON:
			findViewById(R.id.bottom_menu).setVisibility(View.VISIBLE);
			break;
		case 224:
			ImageRetriever.launchGoogleSearch(this, loadReference);
			break;
		case 225:
		{
			// create a brush from the current layer or from an image
			final CharSequence[] brushItems = new CharSequence[2];
			brushItems[0] = Strings.get(R.string.from_current_layer);
			brushItems[1] = Strings.get(R.string.from_image);
			AlertDialog.Builder brushBuilder = new AlertDialog.Builder(this);
			brushBuilder.setTitle(Strings.get(R.string.options));
			brushBuilder.setItems(brushItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					switch(item) {
					case 0:
						BrushCreatorDialog.show(PainterMain.this);
						break;
					case 1:
						// The target path is stored in preferences before the picker launches. The
						// request code RETURNING_FOR_NEW_BRUSH reply is presumably read back from that preference,
						// since the activity may not survive until the result arrives.
						String extra = FileManager.getExtraPath();
						prefs.edit().putString("FILE_PATH", extra).commit();
						Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						pick.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(extra)));
						startActivityForResult(pick, ImageRetriever.RETURNING_FOR_NEW_BRUSH);
						break;
					default:
						break;
					}
				}
			});
			brushBuilder.create().show();
			break;
		}
		// Case 226 (CHANGE_TO_DRAW_MODE) returns the view to mode 0.
		case 226:
			view.changeMode(0);
			break;
		case 252:
			// toggle the eraser
        	if (PainterMainView.touch) {
        		// A brush type of -2 marks the eraser as already active. In that case the message
        		// acts as a toggle, and PAINT_PRESSED restores the previous brush.
        		if (BrushManager.brush.type != -2) {
        			if (MainView.mode != -1) view.changeMode(-1);
        			// The current brush is stored before it is replaced, so PAINT_PRESSED can return to it
        			// later.
        			BrushManager.setPreviousBrush(BrushManager.brush);
        			// The eraser wraps a Simple brush on the current paint; the soft eraser case
        			// instead wraps the brush of the current brush type.
        			BrushManager.brush = new Eraser(new Simple(PaintManager.paint, true));
        			Symmetry.init();
        			Eraser.softness = 0;
        		}
        		else {
        			handler.sendEmptyMessage(PAINT_PRESSED);
        		}
        		handler.sendEmptyMessage(UPDATE_BUTTONS);
        	}
        	break;
		case 253:
			// clear the canvas after confirmation
			if (PainterMainView.touch) {
				AlertDialog.Builder clearAlert = new AlertDialog.Builder(this);
				clearAlert.setMessage(Strings.get(R.string.clear_prompt));
				clearAlert.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// In mode -1, the mode the erasers and knife switch to, the previous brush
						// is put back before the mode returns to 0.
						if (MainView.mode == -1) {
							BrushManager.brush = BrushManager.prevBrush;
							Symmetry.init();
						}
						if (MainView.mode != 0) view.changeMode(0);
						// Clearing also resets guides, symmetry (type 0), history, the canvas and
						// the project's Playback folder, then fits and centres the camera.
						GuideLines.clear();
						Symmetry.type = 0;
						Symmetry.init();
						ActionManager.destroy();
						PainterMainView.clear();
						FileManager.delete(FileManager.getProjectsPath() + File.separator + projectName + File.separator + "Playback", "");
						Camera.fullscreen();
						Camera.center();
						handler.sendEmptyMessage(UPDATE_BUTTONS);
						handler.sendEmptyMessage(HIDE_ACTION_BAR);
						dialog.dismiss();
					}
				});
				clearAlert.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				clearAlert.setCancelable(true);
				clearAlert.show();
			}
			break;
		case 254:
			// toggle the knife
        	if (PainterMainView.touch) {
        		// This case treats brush type -3 as the knife already being active, and pressing
        		// again restores the previous brush.
        		if (BrushManager.brush.type != -3) {
        			if (MainView.mode != -1) view.changeMode(-1);
        			BrushManager.setPreviousBrush(BrushManager.brush);
        			BrushManager.prevBrush.copy();
        			// The knife wraps a FreePoly brush.
        			BrushManager.brush = new Knife(new FreePoly());
        			Symmetry.init();
        			Eraser.softness = 0;
        		}
        		else {
        			handler.sendEmptyMessage(PAINT_PRESSED);
        		}
        		handler.sendEmptyMessage(UPDATE_BUTTONS);
        	}
        	break;
		case 255:
			// toggle the soft eraser
        	if (PainterMainView.touch) {
        		// This case treats brush type -1 as the soft eraser; the colours panel's opacity
        		// listener checks the same value.
        		if (BrushManager.brush.type != -1) {
        			if (MainView.mode != -1) view.changeMode(-1);
        			BrushManager.setPreviousBrush(BrushManager.brush);
        			BrushManager.brush = new SoftEraser(BrushManager.getBrush(BrushManager.type));
        			Symmetry.init();
        			Eraser.softness = 0;
        		}
        		else {
        			// The mode is reset before PAINT_PRESSED runs, because PAINT_PRESSED is skipped entirely when
        			// touch is off.
        			view.changeMode(0);
        			handler.sendEmptyMessage(PAINT_PRESSED);
        		}
        		handler.sendEmptyMessage(UPDATE_BUTTONS);
        	}
        	break;
		case 257:
			// Case 257 (BRUSH_OPS_PRESSED) refills the brush settings container for the current
			// brush.
			if (PainterMainView.touch) {
				BrushDialog.show(this, BrushManager.brush, (ViewGroup)findViewById(R.id.brush_settings));
			}
			break;
		case 258:
			// save, then show the layers panel
        	if (PainterMainView.touch) {
	        	// The sketchbook is saved on a worker thread, and SHOW_LAYER_BAR then opens the layers panel
	        	// back on the handler. The progress dialog is non-cancelable, so the user cannot
	        	// act until the save finishes.
	        	if (layerBar.getVisibility() == View.GONE) {
	        		final ProgressDialog progressBar = new ProgressDialog(this);
	        		progressBar.setCancelable(false);
	        		progressBar.setMessage(Strings.get(R.string.saving) + "...");
	        		progressBar.setIndeterminate(true);
	        		progressBar.show();
	
	        		Runnable runner = new Runnable() {
	        			@Override
	        			public void run() {
	        				Sketchbook.save(false);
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
		case 259:
        	// Case 259 (SYM_PRESSED) toggles the symmetry panel, and opening it rebuilds the panel
        	// through showSymPanel.
        	if (PainterMainView.touch) {
	        	if (symPanel.getVisibility() == View.VISIBLE) {
	        		symPanel.setVisibility(View.GONE);
	        	}
	        	else {
	        		showSymPanel(symPanel);
	        	}
        	}
        	break;
		case 260:
			// toggle the eyedropper
        	if (PainterMainView.touch) {
	        	// Mode 3 is the eyedropper. Pressing it again leaves that mode and rebuilds the
	        	// paint and brush, while entering it goes through the image options in GET_IMAGE.
	        	if (MainView.mode == 3) {
	        		view.changeMode(0);
	        		PaintManager.create();
	           		BrushManager.create();
	            	Symmetry.init();
	        	}
	    		else {
	    			handler.sendEmptyMessage(GET_IMAGE);
	    		}
	        	handler.sendEmptyMessage(UPDATE_BUTTONS);
        	}
        	break;
		case 261:
			// Case 261 (HAND_PRESSED) switches to mode 1 without the touch check that the other
			// tool cases use.
			if (MainView.mode != 1) view.changeMode(1);
			handler.sendEmptyMessage(UPDATE_BUTTONS);
			break;
		case 266:
			// go back to the previous brush
        	if (PainterMainView.touch) {
	            // Transform, transform-all and fill are all cleared, so no tool mode survives the
	            // return to painting.
	            view.transform = view.transformAll = view.fill = false;
        		BrushManager.brush = BrushManager.prevBrush;
        		BrushManager.create();
	        	Symmetry.init();
	            view.changeMode(0);
				handler.sendEmptyMessage(UPDATE_BUTTONS);
        	}
        	break;
		case 268:
		{
    		PainterHelpDialog helpDialog = new PainterHelpDialog();
    		helpDialog.show(this);
    		break;
		}
		case 270:
			// Case 270 (SAVE_PRESSED) opens the options menu.
			options();
			break;
		case 272:
		{
        	final CharSequence[] items = new CharSequence[2];
			items[0] = Strings.get(R.string.clip_layer);
			items[1] = Strings.get(R.string.clip_all);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle(Strings.get(R.string.options));
	    	builder.setItems(items, new DialogInterface.OnClickListener() {
	    	    @Override
	    	    public void onClick(DialogInterface dialog, int item) {
	    	        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
	    	        new ByteArrayOutputStream();
	    	    }
	    	});
	    	AlertDialog alert = builder.create();
	    	alert.show();
	    	break;
		}
		case 273:
			// paint bucket
			PaintBucket.init();
			// Mode 6 with fill set is the state that the bucket button later leaves through
			// PAINT_PRESSED.
			view.changeMode(6);
			view.fill = true;
			break;
		case 274:
        	// Cases 274 and 275 open the fill and new-canvas dialogs.
        	launchFillDialog();
        	break;
		case 275:
        	launchNewDialog();
        	break;
		case 277:
			// toggle the brushes panel
        	if (brushesBar.getVisibility() == View.VISIBLE) {
        		brushesBar.setVisibility(View.GONE);
        		smokeScreen.setVisibility(View.GONE);
        	}
        	else {
        		// Opening the brush panel closes every other panel, raises the smoke screen and
        		// refills the settings for the current brush.
        		modesBar.setVisibility(View.GONE);
        		refsBar.setVisibility(View.GONE);
        		layerBar.setVisibility(View.GONE);
        		symPanel.setVisibility(View.GONE);
        		smokeScreen.setVisibility(View.VISIBLE);
        		colorsBar.setVisibility(View.GONE);
        		brushesBar.setVisibility(View.VISIBLE);
        		BrushDialog.show(this, BrushManager.brush, (ViewGroup)findViewById(R.id.brush_settings));
        	}
        	break;
		case 278:
			// blend, smudge and liquify paint no colour: the colour button opens the brush
			// panel with its blend settings instead
			if (brushesBar.getVisibility() != View.VISIBLE) handler.sendEmptyMessage(LAUNCH_BRUSH_PICKER);
			break;
		case 279:
			// toggle the colors panel
			if (colorsBar.getVisibility() == View.VISIBLE) {
				colorsBar.setVisibility(View.GONE);
				smokeScreen.setVisibility(View.GONE);
				break;
			}
			modesBar.setVisibility(View.GONE);
			refsBar.setVisibility(View.GONE);
			layerBar.setVisibility(View.GONE);
			symPanel.setVisibility(View.GONE);
			smokeScreen.setVisibility(View.VISIBLE);
			brushesBar.setVisibility(View.GONE);
			colorsBar.setVisibility(View.VISIBLE);
			// On a colour change, the listener stores PREF_ALPHA and PREF_COLOR and updates the
			// paint. It saves the previous brush settings, rebuilds paint, brush and symmetry, and
			// commits. It then repaints the colour button with the new colour at the current alpha
			// plus a fully opaque copy.
			ColorsDialog.show(this, 0, new ColorsDialog.OnColorsChangeListener() {
				@Override
				public void colorChanged(int color) {
					SharedPreferences.Editor ed = prefs.edit();
					ed.putFloat("PREF_ALPHA", PaintManager.alpha);
					ed.putInt("PREF_COLOR", color);
					PaintManager.color = color;
					PaintManager.paint.setColor(color);
					PaintManager.paint.setAlpha(PaintManager.alpha);
					PaintManager.create();
					BrushManager.savePrevBrushSettings(BrushManager.type);
					BrushManager.create();
					Symmetry.init();
					ed.commit();
					ColorButtonView.paint.setColor(color);
					ColorButtonView.paint.setAlpha(PaintManager.alpha);
					ColorButtonView.fullPaint.setColor(color);
					ColorButtonView.fullPaint.setAlpha(255);
					colorBtn.update(color, PaintManager.alpha);
					PainterMainView.redraw();
				}

				@Override
				public void opacityChanged(int alpha) {
					BrushManager.savePrevBrushSettings(BrushManager.type);
					// When the symmetry brush is a soft eraser (type -1), the rebuilt brush is
					// wrapped in a SoftEraser again so erasing continues after the opacity change.
					if (Symmetry.brush != null && Symmetry.brush.type == -1) {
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
				public void onDismiss() {
				}
			}, (ViewGroup)findViewById(R.id.colors_container));
			break;
		case 280:
    		// Case 280 (INVALIDATE) uses postInvalidate, which may be called from any thread.
    		if(view != null) view.postInvalidate();
    		break;
		// Case 283 (SHOW_ZOOM) takes the label text from msg.obj. The fade-in runs only when the
		// label is GONE, so a burst of messages only updates the text.
		case 283:
			// show the zoom label with the given text
			zoom.setText((String)msg.obj);
			if (zoom.getVisibility() == View.GONE) {
				zoom.setVisibility(View.INVISIBLE);
				Animation fadeIn = new AlphaAnimation(0f, 1f);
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
		case 284:
			// fade out the zoom label
			if (zoom.getVisibility() != View.GONE) {
				// Case 284 (HIDE_ZOOM) runs a 600 ms fade, and the label is set GONE only when the
				// fade ends.
				Animation fadeOut = new AlphaAnimation(1f, 0f);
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
		case 285:
			// apply the current paint color
			BrushManager.savePrevBrushSettings(BrushManager.type);
			BrushManager.create();
			Symmetry.init();
			ColorButtonView.paint.setColor(PaintManager.color);
			ColorButtonView.paint.setAlpha(PaintManager.alpha);
			ColorButtonView.fullPaint.setColor(PaintManager.color);
			ColorButtonView.fullPaint.setAlpha(255);
			colorBtn.update(PaintManager.color, PaintManager.alpha);
			PainterMainView.redraw();
			break;
		case 286:
        	view.forceEyedropper();
        	break;
		case 287:
		{
			// refresh the buttons and bars for the current state
    		if(view.strict) {
				// StrictTool.type picks the modes icon: 1 is rect, 2 is oval, 3 is strict, and
				// anything else is line. Outside strict mode the stroke icon shows.
				if(StrictTool.type == 1) modesButton.setBackgroundResource(R.drawable.rect_button);
				else if(StrictTool.type == 2) modesButton.setBackgroundResource(R.drawable.oval_button);
				else if(StrictTool.type == 3) modesButton.setBackgroundResource(R.drawable.strict_button);
				else modesButton.setBackgroundResource(R.drawable.line_button);
			}
			else {
				modesButton.setBackgroundResource(R.drawable.stroke_button);
			}
    		
    		//START: accept bar
    		boolean object = Sketchbook.getSelected().getSelected().object != null;
			// The accept bar shows when the layer holds an object or a transform is active, and it
			// is hidden when neither holds and liquify is off. A transform hides the bars, sparing
			// the bottom buttons unless hideBottomButtons is set. An object hides the bottom
			// buttons as well.
			boolean selection = view.transform || view.transformAll;
			if (!object && !selection && !MainView.liquify) acceptBar.setVisibility(View.GONE);
			if (selection) {
				if (topBar.getVisibility() == View.VISIBLE) {
		    		topBar.setVisibility(View.GONE);
		    		rightBar.setVisibility(View.GONE);
		    		leftBar.setVisibility(View.GONE);
		    		modesBar.setVisibility(View.GONE);
		    		if(hideBottomButtons) {
		    			undo.setVisibility(View.GONE);
		    			redo.setVisibility(View.GONE);
		    			colorBtn.setVisibility(View.GONE);
		    			sizeBtn.setVisibility(View.GONE);
		    		}
		    		Protractor.show = topBar.getVisibility() == View.VISIBLE;
		        	PainterMainView.redraw();
		    	}
				layerBar.setVisibility(View.GONE);
				acceptBar.setVisibility(View.VISIBLE);
			}
			if (object) {
				if (topBar.getVisibility() == View.VISIBLE) {
					topBar.setVisibility(View.GONE);
					rightBar.setVisibility(View.GONE);
		    		leftBar.setVisibility(View.GONE);
		    		modesBar.setVisibility(View.GONE);
		    		undo.setVisibility(View.GONE);
		    		redo.setVisibility(View.GONE);
		    		colorBtn.setVisibility(View.GONE);
		    		sizeBtn.setVisibility(View.GONE);
		    		Protractor.show = false;
		        	PainterMainView.redraw();
				}
				acceptBar.setVisibility(View.VISIBLE);
			}
			//END: accept bar
			
			if (topBar.getVisibility() == View.VISIBLE) {
				// Icons are refreshed only while the top bar is visible. With it hidden, the
				// locked-brush banner shows instead when the current brush is locked and the
				// accept bar is hidden.
				lockText.setVisibility(View.GONE);
				
				// The references icon shows its on state whenever any reference image exists.
				if(!Sketchbook.images.isEmpty()) {
					refsButton.setBackgroundResource(R.drawable.refs_on_button);
				}
				else {
					refsButton.setBackgroundResource(R.drawable.refs_button);
				}
				
				if (view.fill) bucket.setBackgroundResource(R.drawable.bucket_on_button);
				else bucket.setBackgroundResource(R.drawable.bucket_button);

				if (Symmetry.type == Symmetry.X) {
            		sym.setBackgroundResource(R.drawable.sym_x_active_button);
            	}
            	else if (Symmetry.type == Symmetry.Y) {
            		sym.setBackgroundResource(R.drawable.sym_y_active_button);
            	}
            	else if (Symmetry.type == Symmetry.ANGULAR) {
            		sym.setBackgroundResource(R.drawable.sym_angle_active_button);
            	}
            	else if (Symmetry.type == Symmetry.RADIAL) {
            		sym.setBackgroundResource(R.drawable.sym_r_active_button);
            	}
            	else if (Symmetry.type == Symmetry.KALEIDOSCOPIC) {
            		sym.setBackgroundResource(R.drawable.sym_k_active_button);
            	}
            	else {
            		sym.setBackgroundResource(R.drawable.sym_off_button);
            	}
				
				// The protractor is turned back on together with the top bar.
				if(!Protractor.show) {
					Protractor.show = topBar.getVisibility() == View.VISIBLE;
		        	PainterMainView.redraw();
				}
				
				if (PainterMainView.trace) {
					traceButton.setBackgroundResource(R.drawable.trace_on_button);
					if(PainterMainView.rub) rubButton.setBackgroundResource(R.drawable.rub_on_button);
					else rubButton.setBackgroundResource(R.drawable.rub_button);
				}
				else {
					traceButton.setBackgroundResource(R.drawable.trace_button);
				}
				
				if (PainterMainView.locked) lockButton.setBackgroundResource(R.drawable.lock_on_button);
				else lockButton.setBackgroundResource(R.drawable.lock_button);
			} else {
				if(BrushManager.isBrushLocked(BrushManager.type) && acceptBar.getVisibility() == View.GONE) lockText.setVisibility(View.VISIBLE);
				else lockText.setVisibility(View.GONE);
			}
			
			sizeBtn.postInvalidate();
			break;
		}
		case 290:
			// Case 290 (FULLSCREEN_PRESSED) fits the canvas to the screen.
			Camera.fullscreen();
			PainterMainView.redraw();
			break;
		case 291:
		{
			// open the references panel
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
        	ViewGroup refsPanel = (ViewGroup)findViewById(R.id.refs_panel);
        	setupReferencesPanel(refsPanel);
        	
        	if(refsBar.getVisibility() != View.VISIBLE) {
				Animation an = AnimationUtils.loadAnimation(this, R.anim.from_right);
				refsBar.startAnimation(an);
				refsBar.setVisibility(View.VISIBLE);
			}
			
			view.invalidate();
			break;
		}
		case 292:
			// toggle the references panel
			if (PainterMainView.touch) {
				if (refsBar.getVisibility() == View.GONE) {
					handler.sendEmptyMessage(SHOW_REFS_BAR);
				} else {
					refsBar.setVisibility(View.GONE);
				}
				handler.sendEmptyMessage(UPDATE_BUTTONS);
			}
			break;
		case 293:
		{
			// offer to trace the imported image on a new layer
			AlertDialog.Builder traceBuilder = new AlertDialog.Builder(this);
			// Yes adds a layer above the selected one on a worker, with the same undoable action
			// as the trace button, and turns trace on at full opacity. The layers panel and smoke
			// screen close whichever answer is chosen.
			traceBuilder.setMessage(Strings.get(R.string.trace_image));
			traceBuilder.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActionManager.destroy();
					final ProgressDialog progressBar = new ProgressDialog(PainterMain.this);
					progressBar.setCancelable(false);
					progressBar.setMessage(Strings.get(R.string.saving) + "...");
					progressBar.setIndeterminate(true);
					progressBar.show();

					Runnable runner = new Runnable() {
						@Override
						public void run() {
							Sketchbook.save(false);
							ActionManager.destroy();
							final int selected = Sketchbook.getSelected().selected;
							Sketchbook.getNextFrame();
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
					traceContainer.setVisibility(View.VISIBLE);
					rubButton.setVisibility(View.VISIBLE);
					MainView.rub = false;
					MainView.trace = true;
					MainView.traceOpacity = 100;
					traceSeek.setProgress(100);
					traceButton.setBackgroundResource(R.drawable.trace_on_button);
					PainterMainView.redraw();
				}
			});
			traceBuilder.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			traceBuilder.create().show();
			layerBar.setVisibility(View.GONE);
			smokeScreen.setVisibility(View.GONE);
			break;
		}
		case 294:
        	// Case 294 (SHOW_REFERENCE): msg.obj is the ReferenceImage sent by a reference row.
        	referenceView.show(msg.obj);
        	break;
		case 510:
		{
			// brush width up
        	PaintManager.width += 5;
        	// Width is clamped to 1..100. At 98 a step gives 103, which is stored as 100, and the
        	// label ends with "= 100%".
        	if(PaintManager.width > 100) PaintManager.width = 100;
        	BrushManager.savePrevBrushSettings(BrushManager.type);
            PaintManager.create();
            BrushManager.create();
        	Symmetry.init();
        	
        	Message m = handler.obtainMessage(SHOW_ZOOM);
			m.obj = Strings.get(R.string.size) + " = " + (int)PaintManager.width + "%";
            handler.sendMessage(m);
            // Each step shows the zoom label for 2 seconds before HIDE_ZOOM fades it out.
            handler.sendEmptyMessageDelayed(HIDE_ZOOM, 2000);
            handler.sendEmptyMessage(UPDATE_BUTTONS);
            break;
		}
		case 511:
		{
			// brush width down
        	PaintManager.width -= 5;
        	// Same step downward: at 4 a step gives -1, which is stored as 1.
        	if(PaintManager.width < 1) PaintManager.width = 1;
        	BrushManager.savePrevBrushSettings(BrushManager.type);
            PaintManager.create();
            BrushManager.create();
        	Symmetry.init();
        	Message m = handler.obtainMessage(SHOW_ZOOM);
			m.obj = Strings.get(R.string.size) + " = " + (int)PaintManager.width + "%";
            handler.sendMessage(m);
            handler.sendEmptyMessageDelayed(HIDE_ZOOM, 2000);
            handler.sendEmptyMessage(UPDATE_BUTTONS);
            break;
		}
		case 512:
		{
			// opacity up
        	PaintManager.alpha += 5;
        	// Alpha is clamped to 0..255 and shown as a percentage by dividing by 2.55. At 253 a
        	// step gives 258, stored as 255 and shown as 100%; an alpha of 128 shows 50%.
        	if(PaintManager.alpha > 255) PaintManager.alpha = 255;
        	BrushManager.savePrevBrushSettings(BrushManager.type);
            PaintManager.create();
            BrushManager.create();
        	Symmetry.init();
        	Message m = handler.obtainMessage(SHOW_ZOOM);
			m.obj = Strings.get(R.string.opacity) + " = " + (int)(PaintManager.alpha / 2.55f) + "%";
            handler.sendMessage(m);
            handler.sendEmptyMessageDelayed(HIDE_ZOOM, 2000);
            handler.sendEmptyMessage(UPDATE_BUTTONS);
            break;
		}
		case 513:
		{
			// opacity down
        	PaintManager.alpha -= 5;
        	// At 3 a step gives -2, which is stored as 0 and shown as 0%.
        	if(PaintManager.alpha < 0) PaintManager.alpha = 0;
        	BrushManager.savePrevBrushSettings(BrushManager.type);
            PaintManager.create();
            BrushManager.create();
        	Symmetry.init();
        	Message m = handler.obtainMessage(SHOW_ZOOM);
			m.obj = Strings.get(R.string.opacity) + " = " + (int)(PaintManager.alpha / 2.55f) + "%";
            handler.sendMessage(m);
            handler.sendEmptyMessageDelayed(HIDE_ZOOM, 2000);
            handler.sendEmptyMessage(UPDATE_BUTTONS);
            break;
		}
		case 514:
			// move the selected layer up
        	if (PainterMainView.touch) {
        		// Eyedropper mode is left first. selected and size are read here on the UI thread,
        		// and both the worker and the label use those values. With three layers and index
        		// 2 selected, nothing moves and the label says the layer is at the top.
        		if (MainView.mode == 3) {
	        		view.changeMode(0);
	        	}
        		handler.sendEmptyMessage(LAUNCH_REDRAW);
            	final int selected = Sketchbook.getSelected().selected;
        		final int size = Sketchbook.getSelected().layers.size();
        		
            	Runnable runner = new Runnable() {
            		@Override
            		public synchronized void run() {
            			if (selected < size - 1) {
	            			Sketchbook.save(false);
	            			Sketchbook.getSelected().moveUp();
	            			handler.sendEmptyMessage(SHOW_LAYER_BAR);
            			}
            			// DISMISS_REDRAW is always sent, so the UI lock taken by LAUNCH_REDRAW is released even when no
            			// move happened.
            			handler.sendEmptyMessage(DISMISS_REDRAW);
            		}
            	};
            	new Thread(runner).start();
            	if(selected < size - 1) {
            		Message m = handler.obtainMessage(SHOW_ZOOM);
        			m.obj = Strings.get(R.string.moved_up);
	                handler.sendMessage(m);
	                handler.sendEmptyMessageDelayed(HIDE_ZOOM, 2000);
            	}
            	else {
            		Message m = handler.obtainMessage(SHOW_ZOOM);
        			m.obj = Strings.get(R.string.at_top);
	                handler.sendMessage(m);
	                handler.sendEmptyMessageDelayed(HIDE_ZOOM, 2000);
            	}
        	}
        	break;
		case 515:
			// move the selected layer down
        	if (PainterMainView.touch) {
        		handler.sendEmptyMessage(LAUNCH_REDRAW);
        		
            	Runnable runner = new Runnable() {
            		@Override
            		public synchronized void run() {
            			// Unlike the move up, the worker calls moveDown without checking the
            			// index. The label is chosen from the selected index as read after the
            			// worker starts, and 0 gives the at-bottom text.
            			Sketchbook.save(false);
            			Sketchbook.getSelected().moveDown();
        				handler.sendEmptyMessage(SHOW_LAYER_BAR);
        				handler.sendEmptyMessage(DISMISS_REDRAW);
            		}
            	};
            	new Thread(runner).start();
            	
            	if(Sketchbook.getSelected().selected > 0) {
            		Message m = handler.obtainMessage(SHOW_ZOOM);
        			m.obj = Strings.get(R.string.moved_down);
	                handler.sendMessage(m);
	                handler.sendEmptyMessageDelayed(HIDE_ZOOM, 2000);
            	}
            	else {
            		Message m = handler.obtainMessage(SHOW_ZOOM);
        			m.obj = Strings.get(R.string.at_bottom);
	                handler.sendMessage(m);
	                handler.sendEmptyMessageDelayed(HIDE_ZOOM, 2000);
            	}
        	}
        	break;
		default:
			break;
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// failures while restoring the saved state are ignored
		try{
			super.onRestoreInstanceState(savedInstanceState);
		}catch(Exception e){

		}
	}

	@Override
	public MainControls getMainControls() {
		return new PainterMainControls();
	}

	/**
	 * Edits the canvas size. The fields start from Camera.w and Camera.h. The paper,
	 * coloured-paper and background colour controls act as soon as they change, and only the size
	 * waits for OK.
	 */
	public void launchNewDialog(){
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		TableLayout items = (TableLayout) getLayoutInflater().inflate(R.layout.new_project, null);
		final EditText width = (EditText) items.findViewById(R.id.width_edit);
		final EditText height = (EditText) items.findViewById(R.id.height_edit);
		width.setEnabled(true);
		height.setEnabled(true);
		width.setText(Camera.w + "");
		height.setText(Camera.h + "");
		final PaperView paperButton = (PaperView) items.findViewById(R.id.paper_btn);
		paperButton.setResource(PaperManager.paperTypes.getPaperResource(PaperManager.paper), true);
		paperButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					PaperPicker.show(PainterMain.this, new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							paperButton.setResource(PaperManager.paperTypes.getPaperResource(PaperManager.paper), true);
						}
					});
				}
			}
		);
		final TableRow colorRow = (TableRow) items.findViewById(R.id.back_color_row);
		final Button colorButton = (Button) items.findViewById(R.id.color_btn);
    	ToggleButton colorPaper = (ToggleButton) items.findViewById(R.id.color_paper_toggle);
    	colorPaper.setChecked(PaperManager.colorize);
    	colorPaper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	PaperManager.colorize = isChecked;
	        	PaperManager.refresh();
	    		paperButton.setResource(PaperManager.paperTypes.getPaperResource(PaperManager.paper), true);
	        	if(isChecked){
	        		colorRow.setVisibility(View.VISIBLE);
	        		colorButton.setBackgroundColor(PainterMainView.background);
	        	}else{
	        		colorRow.setVisibility(View.GONE);
	        	}
	        }
    	});
    	if(PaperManager.colorize){
    		colorRow.setVisibility(View.VISIBLE);
    	}else{
    		colorRow.setVisibility(View.GONE);
    	}
    	colorButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ColorPickerDialog picker = new ColorPickerDialog(PainterMain.this);
        		picker.show();
        		picker.setListener(new ColorPickerView.OnColorChangeListener() {
					public void colorChanging(int color) {
						PainterMainView.background = color;
						colorButton.setBackgroundColor(color);
					}
					public void colorChanged(int color) {
						PainterMainView.background = color;
						colorButton.setBackgroundColor(color);
					}
				});
        		picker.update(PainterMainView.background);
			}
		});
    	colorButton.setBackgroundColor(PainterMainView.background);
		alertBuilder.setPositiveButton(Strings.get(R.string.ok), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// If the width fails to parse, both values stay 1, because the height is never
				// read. If only the height fails, "800" and "x" give 800 by 1. Values are then
				// clamped to 1..10000, so 20000 becomes 10000.
				int w = 1;
				int h = 1;
				try{
					w = Integer.valueOf(width.getText().toString());
					h = Integer.valueOf(height.getText().toString());
				}catch(NumberFormatException e){
				}
				if(w < 1){
					w = 1;
				}
				if(h < 1){
					h = 1;
				}
				if(w > 10000){
					w = 10000;
				}
				if(h > 10000){
					h = 10000;
				}
				
				Camera.w = w;
				Camera.h = h;
				PainterMainView.redraw();
				dialog.dismiss();
			}
		});
		alertBuilder.setView(items);
		alertBuilder.setCancelable(true);
		alertBuilder.show();
	}

	public void options() {
		// Builds the options menu from MenuOption entries, sorts them and shows their names. The
		// tapped index is looked up in the same sorted list, so the names must be taken after the
		// sort.
		final List<MenuOption> options = new LinkedList<MenuOption>();
		options.add(new MenuOption(Strings.get(R.string.new_string), 0){
			@Override
			public void onClicked() {
				// Yes saves the project first, and No restores the previous session instead.
				// Either way, a new project name is stored in preferences and the sketchbook is
				// cleared.
				AlertDialog.Builder alert = new AlertDialog.Builder(PainterMain.this);
				alert.setMessage(Strings.get(R.string.save_project_prompt));
	        	alert.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int which) {
	        			final ProgressDialog saveProgress = new ProgressDialog(PainterMain.this);
	        			saveProgress.setCancelable(false);
	        			saveProgress.setMessage(Strings.get(R.string.saving_project));
	        			saveProgress.setIndeterminate(true);
	        			saveProgress.show();
	        			
	        			Runnable saveRunner = new Runnable(){
	        				@Override
	        				public void run(){	
						    	// LAUNCH_REDRAW and DISMISS_REDRAW are sent to Main.handler around the work. Every
						    	// worker in this menu brackets its save, restore or copy the same
						    	// way, sending DISMISS_REDRAW only after the work is done.
						    	Main.handler.sendEmptyMessage(LAUNCH_REDRAW);
						    	
						    	//save current project state
						    	Sketchbook.save(true);
						    	// Saving is the same in every path: Sketchbook.save(true) first,
						    	// then, when a project name exists, saveProject2 and
						    	// filterPlayback to trim the playback frames.
						    	if(projectName != null){
						    		Sketchbook.saveProject2(projectName);
						    		filterPlayback();
						    	}
						    	
						    	Main.handler.sendEmptyMessage(DISMISS_REDRAW);
						    	saveProgress.dismiss();

		    					// The new name goes to PREF_PROJECT_NAME, so the next onCreate
		    					// reads it.
		    					projectName = Gallery.getNewProjectName();

		    					//save the project name for next startup
		    					prefs.edit().putString("PREF_PROJECT_NAME", projectName).commit();
								Sketchbook.clear();
	        				}
	        			};
	        			Thread saveThread = new Thread(saveRunner);
	        			saveThread.start();
	        		}
	        	});
	        	alert.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int which) {
	        			// exiting is raised before the restore and lowered once the new project is
	        			// ready.
	        			exiting = true;
	        			final ProgressDialog restoreProgress = new ProgressDialog(PainterMain.this);
	        			restoreProgress.setCancelable(false);
	        			restoreProgress.setMessage(Strings.get(R.string.restoring_project) + "...");
	        			restoreProgress.setIndeterminate(true);
	        			restoreProgress.show();
	        			
	        			Runnable restoreRunner = new Runnable(){
	        				@Override
	        				public void run(){
						    	Main.handler.sendEmptyMessage(LAUNCH_REDRAW);
						    	
						    	Sketchbook.restorePreviousSession();
						    	
						    	Main.handler.sendEmptyMessage(DISMISS_REDRAW);
						    	restoreProgress.dismiss();

		    					projectName = Gallery.getNewProjectName();

								//save the project name for next startup
		    					prefs.edit().putString("PREF_PROJECT_NAME", projectName).commit();
								Sketchbook.clear();
								exiting = false;
	        				}
	        			};
	        			Thread restoreThread = new Thread(restoreRunner);
	        			restoreThread.start();

					}
	        	});
	    		alert.show();
			}
		});
		options.add(new MenuOption(Strings.get(R.string.open), 0) {
			@Override
			public void onClicked() {
				// Same save-or-restore choice as New, after which the screen is left rather than
				// cleared.
				AlertDialog.Builder alert = new AlertDialog.Builder(PainterMain.this);
				alert.setMessage(Strings.get(R.string.save_project_prompt));
	        	alert.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int which) {
	        			final ProgressDialog saveProgress = new ProgressDialog(PainterMain.this);
	        			saveProgress.setCancelable(false);
	        			saveProgress.setMessage(Strings.get(R.string.saving_project));
	        			saveProgress.setIndeterminate(true);
	        			saveProgress.show();
	        			
	        			Runnable saveRunner = new Runnable(){
	        				@Override
	        				public void run(){	
						    	Main.handler.sendEmptyMessage(LAUNCH_REDRAW);
						    	
						    	//save current project state
						    	Sketchbook.save(true);
						    	if(projectName != null){
						    		Sketchbook.saveProject2(projectName);
						    		filterPlayback();
						    	}
						    	
						    	Main.handler.sendEmptyMessage(DISMISS_REDRAW);
						    	saveProgress.dismiss();
								// When opened from the project manager, this returns RESULT_OK and
								// sends CLOSE to the handler. Otherwise it starts Gallery as a
								// fresh task, which clears this activity's task.
								if(fromProjectManager){
									setResult(RESULT_OK);
									Main.handler.sendEmptyMessage(HandlerTags.CLOSE);
								}else{
									Intent i = new Intent(PainterMain.this, Gallery.class);
					    			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					    			startActivity(i);
								}
	        				}
	        			};
	        			Thread saveThread = new Thread(saveRunner);
	        			saveThread.start();
	        		}
	        	});
	        	alert.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int which) {
	        			exiting = true;
	        			final ProgressDialog restoreProgress = new ProgressDialog(PainterMain.this);
	        			restoreProgress.setCancelable(false);
	        			restoreProgress.setMessage(Strings.get(R.string.restoring_project) + "...");
	        			restoreProgress.setIndeterminate(true);
	        			restoreProgress.show();
	        			
	        			Runnable restoreRunner = new Runnable(){
	        				@Override
	        				public void run(){
						    	Main.handler.sendEmptyMessage(LAUNCH_REDRAW);
						    	
						    	Sketchbook.restorePreviousSession();
						    	
						    	Main.handler.sendEmptyMessage(DISMISS_REDRAW);
						    	restoreProgress.dismiss();
								if(fromProjectManager){
									setResult(RESULT_OK);
									Main.handler.sendEmptyMessage(HandlerTags.CLOSE);
								}else{
									Intent i = new Intent(PainterMain.this, Gallery.class);
					    			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					    			startActivity(i);
								}
	        				}
	        			};
	        			Thread restoreThread = new Thread(restoreRunner);
	        			restoreThread.start();
					}
	        	});
	    		alert.show();
			}
		});
		options.add(new MenuOption(Strings.get(R.string.save), 0) {
			@Override
			public void onClicked() {
				// LAUNCH_REDRAW is posted from the UI thread before the worker starts, and no
				// dialog is shown; touch stays off until the worker's DISMISS_REDRAW.
				Main.handler.sendEmptyMessage(LAUNCH_REDRAW);
				
				Runnable runner = new Runnable(){
					@Override
					public void run(){
						Debugger.print("saving preview: options");
						
				    	Sketchbook.save(true);
				    	if(projectName != null){
				    		Sketchbook.saveProject2(projectName);
				    		filterPlayback();
				    	}
				    	
						Main.handler.sendEmptyMessage(DISMISS_REDRAW);
					}
				};
				
				Thread thread = new Thread(runner);
				thread.start();
			}
		});
		options.add(new MenuOption(Strings.get(R.string.save_as), 0){
			@Override
			public void onClicked() {
				// The project item saves or restores, then copies the project folder under a new
				// name and switches to it. The image item opens the export dialog.
				final CharSequence[] items = new CharSequence[]{Strings.get(R.string.new_project), Strings.get(R.string.image)};
				AlertDialog.Builder builder = new AlertDialog.Builder(PainterMain.this);
				builder.setTitle(Strings.get(R.string.save_as));
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				        switch(item){
				        case 0:
				        	AlertDialog.Builder alert = new AlertDialog.Builder(PainterMain.this);
				        	alert.setMessage(Strings.get(R.string.save_project_prompt));
				        	alert.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
				        		public void onClick(DialogInterface dialog, int which) {
				        			final ProgressDialog saveProgress = new ProgressDialog(PainterMain.this);
				        			saveProgress.setCancelable(false);
				        			saveProgress.setMessage(Strings.get(R.string.saving_project));
				        			saveProgress.setIndeterminate(true);
				        			saveProgress.show();
				        			
				        			Runnable saveRunner = new Runnable(){
				        				@Override
				        				public void run(){	
				        					exiting = true;
								    		Main.handler.sendEmptyMessage(LAUNCH_REDRAW);
								    		
								    		Debugger.print("saving preview: saving");
								    		
								    		//save current project state
								    		Sketchbook.save(true);
								    		if(projectName != null){
    											Sketchbook.saveProject2(projectName);
    											filterPlayback();
								    		}
								    		
		    								//copy the project
		    								String copy = Gallery.getNewProjectName();
		    								File sourceLocation = new File(FileManager.getFilePath(FileManager.getProjectsPath()+File.separator+projectName, ""));
		    								File targetLocation = new File(FileManager.getFilePath(FileManager.getProjectsPath()+File.separator+copy, ""));
		    								// A failed copy is only printed; the project name
		    								// still switches to the copy.
		    								try {
		    									FileManager.copyDirectory(sourceLocation, targetLocation);
		    								} catch (IOException e) {
		    									e.printStackTrace();
		    								}
		    								
			    							//update the project to point to current name
			    							projectName = copy;
			    							prefs.edit().putString("PREF_PROJECT_NAME", copy).commit();
		    								
			    							//reload the saved project
		    								Sketchbook.load();
		    								exiting = false;
		    								    								
								    		Main.handler.sendEmptyMessage(DISMISS_REDRAW);
								    		saveProgress.dismiss();
				        				}
				        			};
				        			Thread saveThread = new Thread(saveRunner);
				        			saveThread.start();
				        		}
				        	});
				        	alert.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
				        		public void onClick(DialogInterface dialog, int which) {
				        			exiting = true;
				        			final ProgressDialog restoreProgress = new ProgressDialog(PainterMain.this);
				        			restoreProgress.setCancelable(false);
				        			restoreProgress.setMessage(Strings.get(R.string.restoring_project) + "...");
				        			restoreProgress.setIndeterminate(true);
				        			restoreProgress.show();
				        			
				        			Runnable restoreRunner = new Runnable(){
				        				@Override
				        				public void run(){
								    		Main.handler.sendEmptyMessage(LAUNCH_REDRAW);
								    		
								    		// On No, the previous session is restored first, and
								    		// the folder is copied after that restore.
								    		Sketchbook.restorePreviousSession();
								    		
	                                        String copy = Gallery.getNewProjectName();

	    									//copy the project under the new name (Save As)
	    									File sourceLocation = new File(FileManager.getFilePath(FileManager.getProjectsPath()+File.separator+projectName, ""));
	    									File targetLocation = new File(FileManager.getFilePath(FileManager.getProjectsPath()+File.separator+copy, ""));
	    									try {
	    										FileManager.copyDirectory(sourceLocation, targetLocation);
	    									} catch (IOException e) {
	    										e.printStackTrace();
	    									}

	    									//update the project to point to current name
	    									projectName = copy;
				        					prefs.edit().putString("PREF_PROJECT_NAME", copy).commit();
                                            Sketchbook.load();
                                            exiting = false;

								    		Main.handler.sendEmptyMessage(DISMISS_REDRAW);
								    		restoreProgress.dismiss();
				        				}
				        			};
				        			Thread restoreThread = new Thread(restoreRunner);
				        			restoreThread.start();
								}
				        	});
				    		alert.show();
				        	break;
				        case 1:
				        	launchExportDialog(projectName);
				            break;
				        }
				    }
				});
				builder.show();
			}
		});
		options.add(new MenuOption(Strings.get(R.string.properties), 0) {
			@Override
			public void onClicked() {
				launchPropertiesDialog();
			}
		});
		options.add(new MenuOption(Strings.get(R.string.help), 0) {
			@Override
			public void onClicked() {
				Main.handler.sendEmptyMessage(HELP_PRESSED);
			}
		});
		options.add(new MenuOption(Strings.get(R.string.settings), 0) {
			@Override
			public void onClicked() {
				Intent settings = new Intent(PainterMain.this, PainterPreferencesActivity.class);
				// Request code SETTINGS identifies the settings result when it comes back to this
				// activity.
				startActivityForResult(settings, SETTINGS);
			}
		});
		options.add(new MenuOption(Strings.get(R.string.exit), 0) {
			@Override
			public void onClicked() {
				launchExitOptions();
			}
		});
		// The sort uses MenuOption's own ordering, which decides the menu order shown.
		java.util.Collections.sort(options);
		String[] optionNames = new String[options.size()];
		for(int i = 0; i < optionNames.length; i++){
			optionNames[i] = options.get(i).name;
		}
        
        AlertDialog.Builder optionsBuilder = new AlertDialog.Builder(this);
        optionsBuilder.setTitle(Strings.get(R.string.options));
        optionsBuilder.setItems(optionNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            	options.get(item).onClicked();
            }
        });
        AlertDialog optionsDialog = optionsBuilder.create();
        optionsDialog.show();
	}


	/**
	 * Hides the tool bars; the bottom buttons go too only when hideBottomButtons is set.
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
		// topBar was just hidden, so this always switches the protractor off.
		Protractor.show = topBar.getVisibility() == View.VISIBLE;
		PainterMainView.redraw();
	}

	/**
	 * Shows the bars unless a transform or an object layer is active. The bottom buttons slide in
	 * only if they were hidden, so visible ones are not animated again. On an object layer only
	 * the right bar toggles, and during a transform without an object nothing changes.
	 */
	private void showMenuBars() {
		Animation fromLeft = AnimationUtils.loadAnimation(this, R.anim.from_left);
		Animation fromRight = AnimationUtils.loadAnimation(this, R.anim.from_right);
		Animation fromTop = AnimationUtils.loadAnimation(this, R.anim.from_top);
		Animation fromBottom = AnimationUtils.loadAnimation(this, R.anim.from_bottom);
		boolean accept = Sketchbook.getSelected().getSelected().object != null;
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
			PainterMainView.redraw();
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
	 * Rebuilds the listeners of the five mode buttons on each open and hides the button for the
	 * mode already in use.
	 */
	private void showModesBar() {
		final Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out_quick);

		// stroke_mode_btn leaves strict mode; the others set StrictTool.type PEN, RECT, ELLIPSE and LINE
		int[] ids = {R.id.stroke_mode_btn, R.id.strict_mode_btn, R.id.rect_mode_btn, R.id.oval_mode_btn, R.id.line_mode_btn};
		// -1 stands for leaving strict mode; any type of 0 or more turns strict on and becomes
		// StrictTool.type.
		int[] types = {-1, StrictTool.PEN, StrictTool.RECT, StrictTool.ELLIPSE, StrictTool.LINE};
		for (int i = 0; i < ids.length; i++) {
			final int type = types[i];
			Button b = (Button) findViewById(ids[i]);
			b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					view.strict = type >= 0;
					if (type >= 0) StrictTool.type = type;
					modesBar.startAnimation(fadeOut);
					modesBar.setVisibility(View.GONE);
					handler.sendEmptyMessage(UPDATE_BUTTONS);
				}
			});
			Gallery.setPressAction(b, .8f);
			// With strict on and type RECT, the rect button hides; with strict off, the stroke
			// button (-1) hides.
			b.setVisibility(type == (view.strict ? StrictTool.type : -1) ? View.GONE : View.VISIBLE);
		}

		if (modesBar.getVisibility() == View.GONE) {
			modesBar.setVisibility(View.VISIBLE);
			modesBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_in_left));
		}
	}

	/**
	 * Rebuilds the symmetry panel on every open and after every type change, so the label, the
	 * seek range and the button icons follow Symmetry.type.
	 */
	private void showSymPanel(View s) {
		final View symPanel = s;
		final SymPreview preview = (SymPreview) symPanel.findViewById(R.id.preview);

		View seekView = symPanel.findViewById(R.id.plane_seek);
		TextView sizeLabel = (TextView) seekView.findViewById(R.id.seek_label);
		if (Symmetry.type == Symmetry.RADIAL) {
			sizeLabel.setText(Strings.get(R.string.stems));
		} else if (Symmetry.type == Symmetry.KALEIDOSCOPIC) {
			sizeLabel.setText(Strings.get(R.string.planes));
		}
		final TextView sizeValue = (TextView) seekView.findViewById(R.id.seek_value);
		final SeekBar planesSeek = (SeekBar) seekView.findViewById(R.id.seek);
		planesSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (Symmetry.type == Symmetry.RADIAL) {
					// Radial stems are progress plus 2, so a max of 16 allows 2 to 18.
					// Kaleidoscopic planes are progress times 2 plus 2, and the label shows twice
					// that: progress 3 gives 8 planes, shown as 16.
					Symmetry.rCount = progress + 2;
					sizeValue.setText("" + Symmetry.rCount);
				} else if (Symmetry.type == Symmetry.KALEIDOSCOPIC) {
					Symmetry.planes = progress * 2 + 2;
					sizeValue.setText("" + (Symmetry.planes * 2));
				}
				Symmetry.init();
				preview.postInvalidate();
			}
		});
		// The range and position are set from the current values by inverting those formulas,
		// after the listener is attached.
		if (Symmetry.type == Symmetry.RADIAL) {
			planesSeek.setMax(16);
			planesSeek.setProgress(Symmetry.rCount - 2);
		} else if (Symmetry.type == Symmetry.KALEIDOSCOPIC) {
			planesSeek.setMax(8);
			planesSeek.setProgress((Symmetry.planes - 2) / 2);
		}
		seekView.setVisibility(Symmetry.type == Symmetry.RADIAL || Symmetry.type == Symmetry.KALEIDOSCOPIC ? View.VISIBLE : View.GONE);

		// sym, sym_x, sym_y, sym_a, sym_r and sym_k pick Symmetry.type 0 to 5
		int[] ids = {R.id.sym, R.id.sym_x, R.id.sym_y, R.id.sym_a, R.id.sym_r, R.id.sym_k};
		int[] off = {R.drawable.sym_off_button, R.drawable.sym_x_button, R.drawable.sym_y_button, R.drawable.sym_angle_button, R.drawable.sym_r_button, R.drawable.sym_k_button};
		int[] on = {R.drawable.sym_off_active_button, R.drawable.sym_x_active_button, R.drawable.sym_y_active_button, R.drawable.sym_angle_active_button, R.drawable.sym_r_active_button, R.drawable.sym_k_active_button};
		for (int i = 0; i < ids.length; i++) {
			final int type = i;
			Button b = (Button) symPanel.findViewById(ids[i]);
			Gallery.setPressAction(b, .8f);
			b.setBackgroundResource(Symmetry.type == type ? on[i] : off[i]);
			b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any type but NONE recentres the symmetry, and angular also turns on its
					// angle drawing. The panel then rebuilds itself to update the icons and the
					// seek bar.
					Symmetry.type = type;
					if (type != Symmetry.NONE) Symmetry.center();
					if (type == Symmetry.ANGULAR) Symmetry.drawAngle = true;
					Symmetry.init();
					showSymPanel(symPanel);
					PainterMainView.redraw();
					handler.sendEmptyMessage(UPDATE_BUTTONS);
				}
			});
		}
		preview.postInvalidate();

		if (symPanel.getVisibility() == View.GONE) {
			symPanel.setVisibility(View.VISIBLE);
			symPanel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_in_top));
		}
	}

	/**
	 * Fills at the paint bucket's point, the same way a tap with the bucket does.
	 */
	public void launchFillDialog() {
		Point pt = PaintBucket.getPoint();
		PaintBucket.listener.onFill((int) pt.x, (int) pt.y);
	}

	/**
	 * Runs one flood fill off the calling thread. The handler is created along with the thread
	 * object, on the constructing thread's looper. When run posts message 0, that handler
	 * dismisses the dialog and runs the callback there.
	 */
	public class FloodFillThread extends Thread {
		private Handler fillHandler = new Handler() {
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
			FloodFill filler = new FloodFill(mBitmap, mTargetColor, mNewColor);
			filler.setTolerance(mTolerance);
			filler.floodFill((int) mPoint.x, (int) mPoint.y);
			fillHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Drags start from the row's drag handle. Sorting is on and removing is off.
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
	 * Rebuilds the adapter and controller over the live layer list on every SHOW_LAYER_BAR, then
	 * wires the six panel buttons.
	 */
	private void setupLayersPanel(View layersPanel) {
		adapter = new LayersAdapter(this, Sketchbook.getSelected().layers);

		container = (DragSortListView) layersPanel.findViewById(R.id.container);
		container.setAdapter(adapter);

		DragSortController mController = buildController(container);
		container.setFloatViewManager(mController);
		container.setOnTouchListener(mController);
		container.setDragEnabled(true);

		container.setDropListener(onDrop);
		container.setRemoveListener(onRemove);

		Button add = (Button) layersPanel.findViewById(R.id.layers_add_button);
		Gallery.setPressAction(add, .8f);
		Button addImage = (Button) layersPanel.findViewById(R.id.layers_add_image_button);
		Gallery.setPressAction(addImage, .8f);
		Button duplicate = (Button) layersPanel.findViewById(R.id.layers_duplicate_button);
		Gallery.setPressAction(duplicate, .8f);
		Button merge = (Button) layersPanel.findViewById(R.id.layers_merge_button);
		Gallery.setPressAction(merge, .8f);
		Button transform = (Button) layersPanel.findViewById(R.id.layers_transform_button);
		Gallery.setPressAction(transform, .8f);
		Button remove = (Button) layersPanel.findViewById(R.id.layers_remove_button);
		Gallery.setPressAction(remove, .8f);

		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MainView.touch) {
					// History is cleared first, because its layer positions would no longer match.
					Sketchbook.save(false);
					ActionManager.destroy();
					view.transform = false;
					// The new layer goes at selected plus one and becomes selected. No undo action
					// is recorded here, unlike the trace path.
					final int selected = Sketchbook.getSelected().selected;
					Sketchbook.getNextFrame();
					Sketchbook.getSelected().layers.add(selected + 1, new Layer(Sketchbook.frame));
					Sketchbook.getSelected().selected++;
					Sketchbook.load();
					handler.sendEmptyMessage(UPDATE_BUTTONS);
					handler.sendEmptyMessage(SHOW_LAYER_BAR);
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
		duplicate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Duplicating saves and clears history first, as the other structural edits do.
				view.transform = false;
				Sketchbook.save(false);
				ActionManager.destroy();
				Sketchbook.getSelected().duplicate(Sketchbook.getSelected().selected);
				handler.sendEmptyMessage(UPDATE_BUTTONS);
				handler.sendEmptyMessage(SHOW_LAYER_BAR);
			}
		});
		merge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PainterMain.this);
				builder.setMessage(Strings.get(R.string.merge_down));
				builder.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						view.transform = false;
						Sketchbook.save(false);
						ActionManager.destroy();
						// The bottom layer (index 0) has nothing below it; mergeDown ignores it.
						Sketchbook.getSelected().mergeDown(Sketchbook.getSelected().selected);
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
				builder.create().show();
			}
		});
		transform.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Applying the matrix here also resets Transformer, while the top-bar transform
				// button only applies it.
				if (view.transform) {
					Transformer.applyMatrix();
					Transformer.reset();
					view.transform = false;
				} else {
					view.transform = true;
				}
				handler.sendEmptyMessage(UPDATE_BUTTONS);
			}
		});
		remove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view.transform = false;
				// Deleting needs at least two layers; with only one, the clear prompt runs
				// instead.
				if (Sketchbook.getSelected().layers.size() > 1) {
					AlertDialog.Builder alert = new AlertDialog.Builder(PainterMain.this);
					alert.setMessage(Strings.get(R.string.delete_layer));
					alert.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							ActionManager.destroy();
							Sketchbook.getSelected().delete(Sketchbook.getSelected().selected);
							handler.sendEmptyMessage(SHOW_LAYER_BAR);
						}
					});
					alert.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					alert.show();
				} else {
					handler.sendEmptyMessage(CLEAR_PRESSED);
				}
				handler.sendEmptyMessage(UPDATE_BUTTONS);
			}
		});
	}

	/**
	 * Same list wiring as the layers panel, over Sketchbook.images, with a single add button.
	 */
	private void setupReferencesPanel(View refsPanel) {
		refAdapter = new ReferenceImageAdapter(this, Sketchbook.images);

		refContainer = (DragSortListView) refsPanel.findViewById(R.id.container);
		refContainer.setAdapter(refAdapter);

		DragSortController mController = buildController(refContainer);
		refContainer.setFloatViewManager(mController);
		refContainer.setOnTouchListener(mController);
		refContainer.setDragEnabled(true);

		refContainer.setDropListener(onDrop2);
		refContainer.setRemoveListener(onRemove2);

		Button add = (Button) refsPanel.findViewById(R.id.refs_add_button);
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadReference = true;
				handler.sendEmptyMessage(GET_IMAGE);
			}
		});
		Gallery.setPressAction(add, .8f);
	}

	/**
	 * Asks, then removes reference image i. Only swipe-to-remove calls it, which buildController
	 * leaves disabled.
	 */
	public void removeItem(final int i) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(Strings.get(R.string.delete_reference));
		builder.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// i is a position in refAdapter. Removing through the adapter changes
				// Sketchbook.images, the list the adapter wraps.
				refAdapter.remove(refAdapter.getItem(i));
				PainterMainView.redraw();
			}
		});
		builder.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		});
		builder.create().show();
	}

	/**
	 * Row of the layers panel: the thumb selects the layer, the seek bar sets its opacity, the eye
	 * toggles it and, for an image layer, the object button rasterizes it.
	 */
	View getLayerThumb(final Context context, LayoutInflater inflater, final Layer layer, final int index) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layer_thumb, null);

		// The selected row gets a translucent black background at alpha 120; the others are
		// transparent.
		v.findViewById(R.id.layer_thumb_container).setBackgroundColor(index == Sketchbook.getSelected().selected ? Color.argb(120, 0, 0, 0) : Color.argb(0, 0, 0, 0));

		ImageView iv = (ImageView) v.findViewById(R.id.layer_thumb_image);
		Gallery.setPressAction(iv, .9f);
		// The thumbnail is cached on the layer until the panel is opened again (destroyThumbs).
		if (layer.thumb == null) {
			layer.thumb = Sketchbook.getSelected().getLayerThumb(index);
		}
		iv.setImageBitmap(layer.thumb);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selecting a layer saves, clears history, sets the index and reloads, then
				// refreshes the panel.
				Sketchbook.save(false);
				ActionManager.destroy();
				Sketchbook.getSelected().selected = index;
				Sketchbook.load();
				handler.sendEmptyMessage(UPDATE_BUTTONS);
				handler.sendEmptyMessage(SHOW_LAYER_BAR);
			}
		});

		View seekView = v.findViewById(R.id.opacity_seek);
		((TextView) seekView.findViewById(R.id.seek_label)).setText(Strings.get(R.string.opacity));
		final TextView seekValue = (TextView) seekView.findViewById(R.id.seek_value);
		SeekBar opacityBar = (SeekBar) seekView.findViewById(R.id.seek);
		// Opacity is 0..1 on the layer and 0..100 on the bar, so 0.75 shows as 75.
		opacityBar.setProgress((int) (layer.opacity * 100));
		seekValue.setText("" + (int) (layer.opacity * 100));
		opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				seekValue.setText("" + progress);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Opacity is committed only when the drag ends, so the layers are reloaded once.
				layer.opacity = seekBar.getProgress() / 100f;
				Sketchbook.load();
			}
		});

		ImageView vis = (ImageView) v.findViewById(R.id.eye_button);
		Gallery.setPressAction(vis, .8f);
		vis.setImageResource(layer.visible ? R.drawable.layers_vis_button_active : R.drawable.layers_vis_button);
		vis.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A visibility change reloads the sketchbook and rebuilds the panel so the eye
				// icon updates.
				layer.visible = !layer.visible;
				Sketchbook.load();
				handler.sendEmptyMessage(SHOW_LAYER_BAR);
			}
		});

		ImageView object = (ImageView) v.findViewById(R.id.object_button);
		Gallery.setPressAction(object, .8f);
		object.setVisibility(layer.isObject ? View.VISIBLE : View.GONE);
		object.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(Strings.get(R.string.rasterize));
				builder.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Rasterizes this row's layer by its index, not necessarily the selected
						// one.
						Sketchbook.getSelected().rasterize(index);
						handler.sendEmptyMessage(UPDATE_BUTTONS);
						handler.sendEmptyMessage(SHOW_LAYER_BAR);
					}
				});
				builder.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		return v;
	}

	/**
	 * Row of the references panel: the thumb shows the image large and offers to convert it to an
	 * image layer or delete it; the eye toggles it on the canvas.
	 */
	View getReferenceThumb(final Context context, LayoutInflater inflater, final ReferenceImage image, int index) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.reference_thumb, null);
		ImageView iv = (ImageView) v.findViewById(R.id.reference_thumb_image);
		Gallery.setPressAction(iv, .9f);
		// Prefers the in-memory bitmap and falls back to the thumbnail file; with neither, the
		// image view stays empty.
		if (image.bitmap != null) {
			iv.setImageBitmap(image.bitmap);
		} else if (image.thumb != null) {
			iv.setImageURI(Uri.fromFile(new File(image.thumb)));
		}
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reference is shown large first, then the options dialog opens over it, and
				// choosing an option hides it again.
				Message show = handler.obtainMessage(SHOW_REFERENCE);
				show.obj = image;
				handler.sendMessage(show);

				final CharSequence[] items = {Strings.get(R.string.convert_to_layer), Strings.get(R.string.delete)};
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(Strings.get(R.string.options));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						referenceView.hide();
						if (item == 0) {
							// The reference becomes an image layer just above the selected one.
							PainterImageManager.imageUri = image.image;
							ImageRetriever.loadBitmap();
							Sketchbook.images.remove(image);
						} else {
							AlertDialog.Builder alert = new AlertDialog.Builder(context);
							alert.setMessage(Strings.get(R.string.delete_reference));
							alert.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									Sketchbook.images.remove(image);
									PainterMainView.redraw();
									handler.sendEmptyMessage(SHOW_REFS_BAR);
								}
							});
							alert.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							});
							alert.show();
						}
					}
				});
				builder.create().show();
			}
		});

		ImageView vis = (ImageView) v.findViewById(R.id.eye_button);
		Gallery.setPressAction(vis, .8f);
		vis.setImageResource(image.visible ? R.drawable.layers_vis_button_active : R.drawable.layers_vis_button);
		vis.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				image.visible = !image.visible;
				PainterMainView.redraw();
				handler.sendEmptyMessage(SHOW_REFS_BAR);
			}
		});
		return v;
	}

	/**
	 * Keeps at most 80 playback frames: every other frame is dropped and the rest renumbered.
	 */
	private void filterPlayback() {
		String dir = FileManager.getProjectsPath() + File.separator + projectName + File.separator + "Playback";
		String[] files = FileManager.getFiles2(dir, false);
		// With 100 files, odd positions 1 to 97 are deleted and the last two are untouched,
		// leaving 51. The loop repeats until 80 or fewer remain.
		while (files.length > 80) {
			for (int i = 1; i < files.length - 2; i += 2) {
				FileManager.delete(dir, files[i]);
			}
			files = FileManager.getFiles2(dir, false);
			// Files are renamed to untitled0, untitled1 and so on, walking the list from its end.
			for (int i = 0; i < files.length; i++) {
				FileManager.rename(dir, files[files.length - i - 1], Strings.get(R.string.untitled) + i);
			}
			files = FileManager.getFiles2(dir, false);
		}
	}

	/**
	 * Delegates the image export dialog to Gallery, passing this activity.
	 */
	private void launchExportDialog(String dir) {
		Gallery.launchExportDialog(this);
	}

	/**
	 * Project properties: the paper, coloured paper and background colour apply right away; OK
	 * only redraws.
	 */
	private void launchPropertiesDialog() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		TableLayout items = (TableLayout) getLayoutInflater().inflate(R.layout.background, null);
		final PaperView paperButton = (PaperView) items.findViewById(R.id.paper_btn);
		paperButton.setResource(PaperManager.paperTypes.getPaperResource(PaperManager.paper), true);
		paperButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PaperPicker.show(PainterMain.this, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						paperButton.setResource(PaperManager.paperTypes.getPaperResource(PaperManager.paper), true);
						PainterMainView.redraw();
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
				paperButton.setResource(PaperManager.paperTypes.getPaperResource(PaperManager.paper), true);
				colorRow.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				colorButton.setBackgroundColor(PainterMainView.background);
				PainterMainView.redraw();
			}
		});
		colorRow.setVisibility(PaperManager.colorize ? View.VISIBLE : View.GONE);
		colorButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ColorPickerDialog picker = new ColorPickerDialog(PainterMain.this);
				picker.show();
				picker.setListener(new ColorPickerView.OnColorChangeListener() {
					public void colorChanging(int color) {
						PainterMainView.background = color;
						colorButton.setBackgroundColor(color);
					}
					public void colorChanged(int color) {
						PainterMainView.background = color;
						colorButton.setBackgroundColor(color);
					}
				});
				picker.update(PainterMainView.background);
			}
		});
		colorButton.setBackgroundColor(PainterMainView.background);
		alertBuilder.setPositiveButton(Strings.get(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				PainterMainView.redraw();
				dialog.dismiss();
			}
		});
		alertBuilder.setView(items);
		alertBuilder.setCancelable(true);
		alertBuilder.show();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Builds a line from the origin along the gravity vector's x and y and stores its angle.
		// Portrait uses (aX, -aY), and landscape swaps the axes to (-aY, -aX). Held upright in
		// portrait, gravity (0, 9.8) gives the line to (0, -9.8).
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float aX = event.values[0];
			float aY = event.values[1];
			Line test;
			if (Camera.screen_w < Camera.screen_h) {
				test = new Line(0, 0, aX, -aY);
			} else {
				test = new Line(0, 0, -aY, -aX);
			}
			FatFinger.ang = test.getAngle();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code goes to ImageRetriever with its data unless the result is
		// RESULT_CANCELED.
		if (requestCode == SETTINGS) {
			updateFromPreferences();
		} else if (resultCode != RESULT_CANCELED) {
			ImageRetriever.handleReturn(this, data, requestCode);
		}
	}

	/**
	 * Reloads the settings from preferences. It runs at start and after the settings screen
	 * closes.
	 */
	@Override
	public void updateFromPreferences() {
		Strings.init(this);

		// The defaults apply when a key is absent. Vibration is on and the bottom buttons stay
		// visible. Fat finger is off at magnification 100 and angle 0, and lazy finger is off at
		// radius 40. The pressure curve is 0, every tap, press and button mode is 0, and playback
		// is on.
		vibrateOn = prefs.getBoolean("PREF_VIBRATE_ON", true);
		hideBottomButtons = prefs.getBoolean("PREF_HIDE_BOTTOM_BUTTONS", false);

		FatFinger.active = prefs.getBoolean("PREF_FAT_ACTIVE", false);
		FatFinger.fatMag = prefs.getInt("PREF_FAT_MAG", 100);
		FatFinger.angleOffset = prefs.getInt("PREF_FAT_ANGLE", 0);
		LazyFinger.active = prefs.getBoolean("PREF_LAZY_ACTIVE", false);
		LazyFinger.radius = prefs.getInt("PREF_LAZY_MAG", 40);
		Pressure.curve = prefs.getFloat("PREF_PRESSURE_CURVE", 0);

		MainView.doubleTapMode = prefs.getInt("PREF_DOUBLE_TAP_MODE", 0);
		MainView.longPressMode = prefs.getInt("PREF_LONGPRESS_MODE", 0);
		MainView.fingerMode = prefs.getInt("PREF_FINGER_MODE", 0);
		MainView.volumeMode = prefs.getInt("PREF_VOLUME_MODE", 0);
		MainView.stylusButton1 = prefs.getInt("PREF_STYLUS_BUTTON_1_MODE", 0);
		MainView.stylusButton2 = prefs.getInt("PREF_STYLUS_BUTTON_2_MODE", 0);
		MainView.expressKeysMode = prefs.getInt("PREF_WACOM_EXPRESS_KEYS_MODE", 0);

		playback = prefs.getBoolean("PREF_PLAYBACK_PROJECT", true);

		layerBar.setVisibility(View.GONE);
		refsBar.setVisibility(View.GONE);

		PenOnlyView.penOnly = prefs.getBoolean("PREF_PEN_MODE", false);
		// Pen-active always starts off, so the pen button first shows the inactive state.
		PenOnlyView.penActive = false;
		if (PenOnlyView.penOnly) {
			penButton.setVisibility(View.VISIBLE);
			penButton.setBackgroundResource(R.drawable.pen_button);
		} else {
			penButton.setVisibility(View.GONE);
		}

		// Ends with the bars hidden and an UPDATE_BUTTONS refresh, so icons match the reloaded
		// settings.
		hideMenuBars();
		handler.sendEmptyMessage(UPDATE_BUTTONS);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The paper is refreshed only when a project name is set.
		if (projectName != null) {
			PaperManager.refresh();
		}
		if (sensorManager != null) {
			// Registers again at the normal rate after a pause.
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		}
		PainterMainView.redraw();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The dialog is dropped so later code sees null rather than a dialog left from before the
		// pause.
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (sensorManager != null) sensorManager.unregisterListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears FileManager's cache when the activity is destroyed.
		FileManager.clearCache();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The layer is saved before a configuration change recreates the activity. The returned 1
		// only marks that a retained instance exists.
		Sketchbook.save(false);
		return 1;
	}

	/**
	 * Back closes the open panels first; only with none open does it go on to the exit options.
	 */
	@Override
	public boolean back() {
		// While touch is off, back is swallowed so a running save or undo cannot be interrupted
		// from here.
		if (!MainView.touch) return true;
		boolean b = false;
		if (layerBar.getVisibility() == View.VISIBLE) {
			layerBar.setVisibility(View.GONE);
			b = true;
		}
		if (refsBar.getVisibility() == View.VISIBLE) {
			refsBar.setVisibility(View.GONE);
			b = true;
		}
		if (brushesBar.getVisibility() == View.VISIBLE) {
			brushesBar.setVisibility(View.GONE);
			BrushesDialog.save();
			b = true;
		}
		// When the colours panel handles back itself, the panel stays open.
		if (ColorsDialog.back()) return true;
		if (colorsBar.getVisibility() == View.VISIBLE) {
			colorsBar.setVisibility(View.GONE);
			ColorsDialog.onDismiss();
			b = true;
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
		// Returns whether any panel closed, and the smoke screen is hidden in every case.
		return b;
	}

	@Override
	public void launchExitOptions() {
		// The tapped item index becomes exitProject's target, and the save question decides
		// whether the project is saved or the previous session restored.
		CharSequence[] titles = {Strings.get(R.string.return_pm), Strings.get(R.string.return_exit)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(Strings.get(R.string.options));
		builder.setItems(titles, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int item) {
				AlertDialog.Builder alert = new AlertDialog.Builder(PainterMain.this);
				alert.setMessage(Strings.get(R.string.save_project_prompt));
				alert.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						exitProject(item, true);
					}
				});
				alert.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						exitProject(item, false);
					}
				});
				alert.show();
			}
		});
		builder.show();
	}

	/**
	 * Saves the project (or restores the previous session), then returns to the project gallery
	 * (target 0) or exits (target 1).
	 */
	private void exitProject(final int target, final boolean save) {
		exiting = true;
		final ProgressDialog progressBar = new ProgressDialog(this);
		progressBar.setCancelable(false);
		// The "..." is appended only to the restoring message, because string concatenation binds
		// tighter than the conditional.
		progressBar.setMessage(save ? Strings.get(R.string.saving_project) : Strings.get(R.string.restoring_project) + "...");
		progressBar.setIndeterminate(true);
		progressBar.show();
		Runnable runner = new Runnable() {
			public void run() {
				handler.sendEmptyMessage(LAUNCH_REDRAW);
				if (save) {
					Sketchbook.save(true);
					if (projectName != null) {
						Sketchbook.saveProject2(projectName);
						filterPlayback();
					}
				} else {
					Sketchbook.restorePreviousSession();
				}
				handler.sendEmptyMessage(DISMISS_REDRAW);
				progressBar.dismiss();
				// A fresh, cleared Gallery task starts only when returning and not opened from the
				// project manager; every other case finishes through CLOSE.
				if (target == 0 && !fromProjectManager) {
					Intent i = new Intent(PainterMain.this, Gallery.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
				} else {
					// Returning reports RESULT_OK to the project gallery, exiting RESULT_CANCELED,
					// which closes the gallery too.
					if (fromProjectManager) setResult(target == 0 ? RESULT_OK : RESULT_CANCELED);
					handler.sendEmptyMessage(HandlerTags.CLOSE);
				}
			}
		};
		new Thread(runner).start();
	}

}
