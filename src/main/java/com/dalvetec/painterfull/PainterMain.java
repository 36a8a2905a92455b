package com.dalvetec.painterfull;
import android.app.ProgressDialog;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.RadialSeek;
import com.dalvetec.infinitestudio.sketchbook.Layer;
import com.dalvetec.infinitestudio.sketchbook.ReferenceImage;
import com.dalvetec.infinitestudio.sketchbook.ReferenceView;
import com.dalvetec.infinitestudio.sketchbook.Sketchbook;
import com.dalvetec.painter.ColorButtonView;
import com.dalvetec.painter.PainterMainView;
import com.dalvetec.painter.SizeButtonView;
import com.mobeta.android.dslv.DragSortListView;
import java.text.DateFormat;
import java.util.LinkedList;
import java.util.List;

public class PainterMain extends Main implements SensorEventListener {
    
    /**
     * These are message codes for the screen's handler, and each must stay unique. SPEN_PRESSED
     * (269) through SHOW_REFERENCE (294) and ERASER_PRESSED (252) through HIDE_MENU_BUTTON (222)
     * share a range with the codes at 202–226. A new code has to avoid every number already used
     * here.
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
    
    /**
     * These are menu page ids held in menuMode. It starts at 0, which is MENU_MAIN. The values run
     * 0–6, while SETTINGS sits apart at 8.
     */
    private static final int MENU_MAIN = 0;
    private static final int MENU_LAYERS = 3;
    private static final int MENU_NAVIGATION = 2;
    private static final int MENU_GUIDES = 4;
    private static final int MENU_CORRECTIONS = 1;
    private static final int MENU_SKETCH = 5;
    private static final int MENU_IMAGES = 6;
    public static final int SETTINGS = 8;
    
    public static final String TOAST_MODE_KEY = "mode";
    /**
     * The size, opacity and layer step codes sit in their own 510–515 block, clear of the 2xx
     * handler codes.
     */
    public static final int INCREASE_SIZE_PRESSED = 510;
    public static final int DECREASE_SIZE_PRESSED = 511;
    public static final int INCREASE_OPACITY_PRESSED = 512;
    public static final int DECREASE_OPACITY_PRESSED = 513;
	public static final int LAYER_UP_PRESSED = 514;
	public static final int LAYER_DOWN_PRESSED = 515;
    
	private ViewGroup leftBar;
	private ViewGroup topBar;
	private ViewGroup rightBar;
	private ViewGroup colorsBar;
	private View colorsContainer;
	private ColorButtonView colorBtn;
	private SizeButtonView sizeBtn;
    
    ProgressBar pr;
	private DragSortListView container;
	private DragSortListView refContainer;
    ProgressDialog pd = null;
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
	private boolean starting;
	private boolean fromProjectManager;
	private ViewGroup brushesBar;
	private ViewGroup modesBar;
	private ViewGroup acceptBar;
	protected ProgressDialog redrawDialog;
	private boolean hideBottomButtons;
	private SensorManager sensorManager = null;
    
    DateFormat dateFormat = DateFormat.getDateTimeInstance();
	private boolean loadReference = false;
	
	/**
	 * These are export format codes and must stay distinct. PNG is 0, so a format value left at
	 * its default means PNG.
	 */
	private final int PNG = 0;
	private final int JPEG = 1;
    private final int PSD = 2;
    
    /**
     * The adapter wraps a list passed in, but getView reads Sketchbook.getSelected().layers
     * directly. The two must hold the same layers in the same order.
     */
    private class LayersAdapter extends ArrayAdapter<Layer>{
    	public LayersAdapter(Context context, List<Layer> layers) {
    	    super(context, R.layout.layer_thumb, layers);
    	}
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		// the list shows the top layer first, so positions are mirrored
    		int count = getCount() - 1;
    	    	// Row 0 shows the last entry of Sketchbook.getSelected().layers. With 4 layers,
    	    	// count is 3, so row 0 maps to index 3 and row 3 maps to index 0. The index passed
    	    	// to getLayerThumb is the same mirrored one.
    	    	View v = getLayerThumb(PainterMain.this, getLayoutInflater(), Sketchbook.getSelected().layers.get(count - position), count - position);
    	    	return v;
    	}
    }
    
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
            	// DragSortListView reports from and to as visible rows, and the rows are mirrored.
            	// Both are turned back into list indices with count - row before the adapter is
            	// touched.
            	int count = adapter.getCount() - 1;
            	// The selected Layer object is read before the move, because its index shifts once
            	// the list is reordered.
            	Layer selected = Sketchbook.getSelected().getSelected();
            	Layer item = adapter.getItem(count - from);
            	// The order of remove then insert matters. The insert position count - to is taken
            	// in the list after the item is gone. With 4 layers, dragging row 0 to row 2 takes
            	// index 3 and reinserts it at index 1.
            	adapter.remove(item);
            	adapter.insert(item, count - to);
            	
            	// keep the same layer selected after the move
            	int index = Sketchbook.getSelected().layers.indexOf(selected);
            	Sketchbook.getSelected().selected = index;
            	// Sketchbook.load() runs after the selection index is fixed, so it sees both the
            	// new order and the matching index.
            	Sketchbook.load();
            }
        };
    
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
            @Override
            public void remove(int which) {
            	int count = adapter.getCount() - 1;
            	// removeItem gets a list index, not the visible row. For 5 layers, swiping row 0
            	// removes index 4.
            	removeItem(count - which);
            }
        };
    
	private class ReferenceImageAdapter extends ArrayAdapter<ReferenceImage>{
    	public ReferenceImageAdapter(Context context, List<ReferenceImage> images) {
    	    super(context, R.layout.reference_thumb, images);
    	}
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		int count = getCount() - 1;
    	    	// This is the same mirrored mapping as the layers list, applied to
    	    	// Sketchbook.images. It only lines up while refAdapter's backing list and
    	    	// Sketchbook.images have the same length and order.
    	    	View v = getReferenceThumb(PainterMain.this, getLayoutInflater(), Sketchbook.images.get(count - position), count - position);
    	    	return v;
    	}
    }
    
    ReferenceImageAdapter refAdapter;
    
    private DragSortListView.DropListener onDrop2 = new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
            	int count = refAdapter.getCount() - 1;
            	// The mirroring works as in onDrop. There is no selection to restore for
            	// references, so the move ends with a redraw.
            	ReferenceImage item = refAdapter.getItem(count - from);
            	refAdapter.remove(item);
            	refAdapter.insert(item, count - to);
            	// Reordering references changes how they stack on screen, so the canvas view is
            	// redrawn right after the move.
            	PainterMainView.redraw();
            }
        };
    
    private DragSortListView.RemoveListener onRemove2 = new DragSortListView.RemoveListener() {
            @Override
            public void remove(int which) {
            	int count = refAdapter.getCount() - 1;
            	// The index is computed from refAdapter's count but handed to the same removeItem
            	// used for layers. The value alone does not say which list it refers to.
            	removeItem(count - which);
            }
        };
   
    /**
     * A LinkedList makes get(index) in getView walk the list, which costs more as the number of
     * layers grows.
     */
    List<Layer> layers = new LinkedList<Layer>();
    LayersAdapter adapter;
    protected boolean keepBack;
    
    
}
