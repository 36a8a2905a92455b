/*
 * Drives a color-selection panel for a painting view. It wires a color picker, a two-ended mix
 * slider, a 5x5 swatch grid, a short color history and two online search lists to one shared
 * target color. show() must run first, since it fills the static fields (panel, prefs, picker,
 * type, mix colors) that the other methods read. Color edits go through setColor() and getColor(),
 * which route to PaintManager or PainterMainView by the type chosen in show(), and the listener is
 * told only of finished picker changes. The grid is written to a per-project colors file after
 * each change and read back when the panel opens, while the history lives in default shared
 * preferences and is saved by onDismiss().
 */
package com.dalvetec.painter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.color.ColorPickerButton;
import com.dalvetec.infinitestudio.color.ColorPickerManager;
import com.dalvetec.infinitestudio.color.ColorPickerView;
import com.dalvetec.infinitestudio.color.ColourLovers;
import com.dalvetec.infinitestudio.color.HSLColor;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.color.RoundedColorButton;
import com.dalvetec.infinitestudio.color.Swatch;
import com.dalvetec.painterfull.Gallery;
import com.dalvetec.painterfull.PainterMain;
import com.dalvetec.painterfull.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

/**
 * All state is static, so one panel is live at a time and a second show() call rebinds every field
 * to the new panel.
 */
public class ColorsDialog {
	
	/**
	 * Target selectors passed as the type argument of show(); getColor(), setColor(), getAlpha()
	 * and setAlpha() switch on them.
	 */
	public static final int BRUSH = 0;
	public static final int BACKGROUND = 1;
	public static final int FILL = 2;
	
	/**
	 * Most recent colors first, read from five preference keys with suffixes 0 to 4; a value of 0
	 * marks an empty slot.
	 */
	static List<Integer> colorHistory = new LinkedList<Integer>();
	
	/**
	 * Prefix for history preference keys; the slot index is appended, so index 2 gives
	 * PREF_COLOR_HISTORY_2.
	 */
	public static final String PREF_COLOR_HISTORY = "PREF_COLOR_HISTORY_";
	
	/**
	 * True while the user drags the mix slider; picker callbacks then leave the slider gradient
	 * and the first mix button untouched.
	 */
	private static boolean inMix = false;
	/**
	 * Which color the panel edits, one of BRUSH, BACKGROUND or FILL; set by show().
	 */
	private static int type = BRUSH;
	/**
	 * Opaque target color captured when show() runs; it stays the fixed far end of the mix
	 * gradient.
	 */
	private static int mixColor;
	/**
	 * Opaque color from before the panel opened; saveColorHistory() prepends it to the history.
	 */
	private static int prevColor;
	
	private static Context context;
	private static Activity activity;
	private static Handler handler;
	static ColorPickerView picker;
	static View searchPanel;
	static View searchPanel2;
	private static ListView searchList;
	private static ListView searchList2;
	private static Button colorCollapser;
	static ColorPaletteButton paletteButton;
	
	private static ViewGroup swatchesBar;
	
	/**
	 * Message code the search handlers react to; any other code is ignored.
	 */
	private static final int UPDATE = 0;
	
	/**
	 * Default shared preferences of the activity's base context, assigned in show();
	 * loadColorHistory() and saveColorHistory() need show() to have run first.
	 */
	static private SharedPreferences prefs;
	
	/**
	 * Callback contract for the owner of the panel; within this class only colorChanged() is
	 * invoked, from the picker's finished-change callback.
	 */
	public interface OnColorsChangeListener {
		
		/**
		 * This will be called whenever the color is changed.
		 * 
		 * @param color
		 */
		public void colorChanged(int color);
		
		/**
		 * This will be called whenever the opacity is changed.
		 * 
		 * @param opacity
		 */
		public void opacityChanged(int opacity);
		
		/**
		 * This will be called when dismissing the dialog.
		 */
		public void onDismiss();
		
	}
	
	/**
	 * Builds the panel's behaviour on the given view group, which must hold every view id looked
	 * up below, and resets the per-session state. Order matters: swatchesBar is stored first
	 * because saveColorPalette() reads the grid through it, prefs is set before
	 * loadColorHistory(), history is loaded before updateSwatchesBar() reads entries 0 to 3, and
	 * default grid colors go in before loadColorPalette() overwrites them with saved project
	 * colors.
	 */
	public static void show(final Activity activity, int type, final OnColorsChangeListener listener, final ViewGroup panel) {
		// Puts the panel on a software layer, only on API levels strictly above Honeycomb.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) panel.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		
		swatchesBar = panel;
		ColorsDialog.type = type;
		inMix = false;
		// Both mix colors start as the current target color with alpha forced to 255, so the
		// history entry and mix end ignore opacity.
		mixColor = getOpaqueColor(getColor());
		prevColor = getOpaqueColor(getColor());
		
		context = activity.getBaseContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		ViewGroup colorPickerContainer = (ViewGroup) panel.findViewById(R.id.container);
		// Clears the container before adding a freshly built picker view, so repeated show() calls
		// do not stack pickers.
		colorPickerContainer.removeAllViews();
		colorPickerContainer.addView(ColorPickerManager.getColorPickerView(activity.getLayoutInflater(), panel));
		
		// Taken from the brush color whatever the type, unlike getColor(), which returns the
		// background for BACKGROUND.
		final int startColor = PaintManager.getOpaqueColor(PaintManager.color);

		// The preview button is optional in the layout; each use below checks for null.
		final ColorPickerButton colorButton = ((ColorPickerButton)panel.findViewById(R.id.color_picker_button));
		if(colorButton != null){
			colorButton.setPreviousColor(startColor);
			colorButton.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
					}
				});
		}
		
		loadColorHistory();

		ColorsDialog.activity = activity;
		
		final ViewGroup items = panel;
		final RoundedColorButton mixButton1 = (RoundedColorButton)panel.findViewById(R.id.mix_1);
		Gallery.setPressAction(mixButton1,0.9f);
		final GradientSeek mixSeek = (GradientSeek)panel.findViewById(R.id.mix_seek);
		
		if(colorButton != null){
			colorButton.setColor(getColor());
		}
		
		// Stored statically because the colour result rows send their chosen color to it.
		picker = (ColorPickerView) panel.findViewById(R.id.color_square);
		//Set color picker and listener
		ColorPickerManager.setConcatenatedListener(picker, new ColorPickerView.OnColorChangeListener() {
			// Finished change: store the color, notify the listener, then, unless the slider is
			// being dragged, reset the slider to its start and rebuild the gradient from the new
			// color to mixColor.
			public void colorChanged(int color) {
				setColor((Integer)color);
				listener.colorChanged(color);
				if(!inMix) {
					mixSeek.setProgress(0);
					mixSeek.update(new int[]{getColor(),mixColor});
					mixButton1.setBackgroundColor(getColor());
				}
			}
			// In-progress change: the target color is updated live, but the listener is not told
			// and the slider keeps its position.
			public void colorChanging(final int color) {
				setColor(color);
				if(!inMix) {
					mixSeek.update(new int[]{getColor(),mixColor});
					mixButton1.setBackgroundColor(getColor());
				}
			}
		});
		// Syncs the picker with the current target color after its listener is attached.
		picker.update(getColor());

		final RoundedColorButton mixButton2 = (RoundedColorButton)panel.findViewById(R.id.mix_2);
		Gallery.setPressAction(mixButton2,0.9f);
		
		//Set mix buttons
		mixButton1.setBackgroundColor(mixColor);
		mixButton2.setBackgroundColor(mixColor);
		mixButton1.setDirection(1);
		mixButton2.setDirection(1);
		mixButton1.setOnClickListener(new View.OnClickListener() {
			// Resets the slider to progress 0 before reading the slider's color, then pushes that
			// color to the target, the picker and the preview button.
			public void onClick(View v) {
				mixSeek.setProgress(0);
				setColor(getOpaqueColor(mixSeek.getColor()));
				picker.update(getColor());
				if(colorButton != null) colorButton.setColor(getColor());
			}
		});
		mixButton2.setOnClickListener(new View.OnClickListener() {
			// Takes the slider's color at its current position without moving the slider.
			public void onClick(View v) {
				setColor(getOpaqueColor(mixSeek.getColor()));
				picker.update(getColor());
				if(colorButton != null) colorButton.setColor(getColor());
			}
		});
		
		//Set mix seek
		mixSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Only user drags change the color; programmatic setProgress() calls, such as the
			// reset in the first mix button, are ignored here.
			public void onProgressChanged(SeekBar sb, int arg1, boolean fromUser) {
				if(fromUser) {
					setColor(getOpaqueColor(mixSeek.getColor()));
					picker.update(getColor());
					if(colorButton != null) colorButton.setColor(getColor());
				}
			}
			// Raised for the whole drag so any picker callback arriving meanwhile leaves the
			// gradient and first mix button as they are.
			public void onStartTrackingTouch(SeekBar arg0) {
				ColorsDialog.inMix = true;
			}
			public void onStopTrackingTouch(SeekBar arg0) {
				ColorsDialog.inMix = false;
			}
		});
		// Both gradient ends start at mixColor, so the slider shows one flat color until the
		// picker changes.
		mixSeek.update(new int[]{mixColor,mixColor});
		
		
		//Color Search panel
		searchList = (ListView) items.findViewById(R.id.colors_list);
		// Static so a tapped colour result row can hide it.
		searchPanel = items.findViewById(R.id.search_linear);
		final EditText colorSearch = (EditText) items.findViewById(R.id.color_search);
		//Set color search pane
		colorSearch.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 66 is KeyEvent.KEYCODE_ENTER, so the search runs on Enter; returning false lets
				// the key event continue to the text field.
				if(keyCode == 66) {
					colorSearch(colorSearch.getText().toString());
				}
				return false;
			}
		});
		
		//Color Palette panel
		searchList2 = (ListView) panel.findViewById(R.id.palettes_list);
		searchPanel2 = panel.findViewById(R.id.search_linear2);
		final EditText paletteSearch = (EditText) panel.findViewById(R.id.palette_search);
		paletteSearch.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == 66) {
					// Enter in the palette field runs the two-argument paletteSearch, which fills
					// the swatch grid with colors rather than the palette list.
					paletteSearch(paletteSearch.getText().toString(),panel);
				}
				return false;
			}
		});
		
		//Set color collapser
		colorCollapser = (Button) items.findViewById(R.id.collapser);
		colorCollapser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Toggles the color search results and swaps the collapser icon to match the new
				// state.
				if(searchPanel.getVisibility() == View.GONE) {
					searchPanel.setVisibility(View.VISIBLE);
					colorCollapser.setBackgroundResource(R.drawable.collapse_button);
				}
				else {
					searchPanel.setVisibility(View.GONE);
					colorCollapser.setBackgroundResource(R.drawable.expand_button);
				}
			}
		});
		Gallery.setPressAction(colorCollapser,0.9f);
		
		// Default grid colors and history go in first; loadColorPalette() then overwrites grid
		// buttons with any saved project colors.
		updateSwatchesBar(panel,picker);
		loadColorPalette(panel);
	}
	
	/**
	 * Initialises the 5x5 grid row by row from getStartColor(row, column) with click and
	 * long-click handlers, then fills four history buttons from the first four history entries. It
	 * relies on colorHistory holding at least four entries, which loadColorHistory() ensures by
	 * adding five.
	 */
	private static void updateSwatchesBar(ViewGroup swatchesBar, ColorPickerView picker){
		RoundedColorButton button_1_1 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_1_1);
		RoundedColorButton button_1_2 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_1_2);
		RoundedColorButton button_1_3 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_1_3);
		RoundedColorButton button_1_4 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_1_4);
		RoundedColorButton button_1_5 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_1_5);
		
		updateButton(button_1_1,1,1,picker);
		updateButton(button_1_2,1,2,picker);
		updateButton(button_1_3,1,3,picker);
		updateButton(button_1_4,1,4,picker);
		updateButton(button_1_5,1,5,picker);
		
		RoundedColorButton button_2_1 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_2_1);
		RoundedColorButton button_2_2 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_2_2);
		RoundedColorButton button_2_3 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_2_3);
		RoundedColorButton button_2_4 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_2_4);
		RoundedColorButton button_2_5 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_2_5);
		
		updateButton(button_2_1,2,1,picker);
		updateButton(button_2_2,2,2,picker);
		updateButton(button_2_3,2,3,picker);
		updateButton(button_2_4,2,4,picker);
		updateButton(button_2_5,2,5,picker);
		
		RoundedColorButton button_3_1 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_3_1);
		RoundedColorButton button_3_2 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_3_2);
		RoundedColorButton button_3_3 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_3_3);
		RoundedColorButton button_3_4 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_3_4);
		RoundedColorButton button_3_5 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_3_5);
		
		updateButton(button_3_1,3,1,picker);
		updateButton(button_3_2,3,2,picker);
		updateButton(button_3_3,3,3,picker);
		updateButton(button_3_4,3,4,picker);
		updateButton(button_3_5,3,5,picker);
		
		RoundedColorButton button_4_1 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_4_1);
		RoundedColorButton button_4_2 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_4_2);
		RoundedColorButton button_4_3 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_4_3);
		RoundedColorButton button_4_4 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_4_4);
		RoundedColorButton button_4_5 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_4_5);
		
		updateButton(button_4_1,4,1,picker);
		updateButton(button_4_2,4,2,picker);
		updateButton(button_4_3,4,3,picker);
		updateButton(button_4_4,4,4,picker);
		updateButton(button_4_5,4,5,picker);
		
		RoundedColorButton button_5_1 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_5_1);
		RoundedColorButton button_5_2 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_5_2);
		RoundedColorButton button_5_3 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_5_3);
		RoundedColorButton button_5_4 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_5_4);
		RoundedColorButton button_5_5 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_5_5);
		
		updateButton(button_5_1,5,1,picker);
		updateButton(button_5_2,5,2,picker);
		updateButton(button_5_3,5,3,picker);
		updateButton(button_5_4,5,4,picker);
		updateButton(button_5_5,5,5,picker);
		
        // Only entries 0 to 3 get a button; entry 4 is loaded but not shown.
        updateColorHistoryButton((RoundedColorButton) swatchesBar.findViewById(R.id.history_1), picker, colorHistory.get(0));
        updateColorHistoryButton((RoundedColorButton) swatchesBar.findViewById(R.id.history_2), picker, colorHistory.get(1));
        updateColorHistoryButton((RoundedColorButton) swatchesBar.findViewById(R.id.history_3), picker, colorHistory.get(2));
        updateColorHistoryButton((RoundedColorButton) swatchesBar.findViewById(R.id.history_4), picker, colorHistory.get(3));
	}
	
	/**
	 * Sets a grid button to its default color and wires it: a click sends the button's current
	 * color to the picker, and a long click overwrites the button with the current brush color and
	 * saves the whole grid.
	 */
	private static void updateButton(final RoundedColorButton button, int x, int y, final ColorPickerView picker){
			Gallery.setPressAction(button,0.9f);
			button.setDirection(1);
			int color = getStartColor(x, y);
			button.setBackgroundColor(color);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Reads button.color at click time, so a color stored later by long click or
					// by updateColorBook() is the one picked.
					picker.update(button.color);
				}
			});
			button.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					// Uses the opaque brush color from PaintManager, even when type is BACKGROUND.
					int color = getOpaqueColor(PaintManager.color);
					button.setBackgroundColor(color);
					saveColorPalette();
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
	}
	
	/**
	 * Default grid colors, indexed by row x and column y, each 1 to 5: row 1 runs red to orange,
	 * row 2 yellow to dark green, row 3 cyan to violet, row 4 browns and skin tones, row 5 white
	 * through grays to black. For example (3, 3) returns rgb(0, 0, 255). Any out-of-range pair
	 * leaves the switch and returns black.
	 */
	private static int getStartColor(int x, int y){
		switch(x){
			case 1:
				switch(y){
					case 1:
						return Color.rgb(255, 0, 0);
					case 2: 
						return Color.rgb(255, 97, 0);
					case 3:
						return Color.rgb(255, 127, 0);
					case 4:
						return Color.rgb(255, 159, 0);
					case 5:
						return Color.rgb(255, 190, 0);
				}
			break;
			case 2:
				switch(y){
					case 1:
						return Color.rgb(255, 255, 0);
					case 2: 
						return Color.rgb(148, 254, 6);
					case 3:
						return Color.rgb(0, 191, 0);
					case 4:
						return Color.rgb(0, 128, 0);
					case 5:
						return Color.rgb(0, 95, 0);
				}
			break;
			case 3:
				switch(y){
					case 1:
						return Color.rgb(0, 223, 255);
					case 2: 
						return Color.rgb(0, 116, 255);
					case 3:
						return Color.rgb(0, 0, 255);
					case 4:
						return Color.rgb(101, 0, 255);
					case 5:
						return Color.rgb(204, 0, 255);
				}
			break;
			case 4:
				switch(y){
					case 1:
						return Color.rgb(117, 81, 49);
					case 2: 
						return Color.rgb(150, 90, 30);
					case 3:
						return Color.rgb(159, 132, 65);
					case 4:
						return Color.rgb(255, 189, 161);
					case 5:
						return Color.rgb(244, 223, 204);
				}
			break;
			case 5:
				switch(y){
					case 1:
						return Color.rgb(255, 255, 255);
					case 2: 
						return Color.rgb(212, 212, 212);
					case 3:
						return Color.rgb(170, 170, 170);
					case 4:
						return Color.rgb(128, 128, 128);
					case 5:
						return Color.rgb(0, 0, 0);
				}
			break;
		}
		return Color.BLACK;
	}

	/**
	 * A stored value of 0 marks an unused slot, so the button is hidden; fully transparent black
	 * is also 0 and is hidden the same way. Other values are drawn opaque, so 0x80FF0000 shows as
	 * 0xFFFF0000, but a click passes the stored color, alpha included, to the picker.
	 */
	private static void updateColorHistoryButton(final RoundedColorButton button, final ColorPickerView picker, final int color){
			Gallery.setPressAction(button,0.9f);
			button.setDirection(1);
			if(color == 0){
				button.setVisibility(View.GONE);
			}
			else {
				button.setBackgroundColor(getOpaqueColor(color));
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						picker.update(color);
					}
				});
			}
	}

	/**
	 * Rebuilds the list from exactly five preference slots, defaulting missing ones to 0, so the
	 * list holds five entries after this call.
	 */
	protected static void loadColorHistory(){
		colorHistory.clear();
		for (int i = 0; i < 5; i++) {
			colorHistory.add(prefs.getInt(PREF_COLOR_HISTORY+i, 0));
		}
	}
	

	/**
	 * Saves current color history shared preferences
	 */
	public static void saveColorHistory() {
		// prevColor is prepended only when it differs from the newest entry, so closing without a
		// change adds no duplicate. Nothing is removed here, so the list can grow past five; each
		// entry is written to its own key, but loadColorHistory() reads back only keys 0 to 4.
		if(!colorHistory.isEmpty() && colorHistory.get(0) != prevColor) {
			colorHistory.add(0,prevColor);
		}
		
		SharedPreferences.Editor edit = prefs.edit();
		for(int i=0; i<colorHistory.size(); i++) {
			edit.putInt(PREF_COLOR_HISTORY+i, colorHistory.get(i));
		}
		// commit() writes synchronously; its boolean result is not checked.
		edit.commit();
	}
	
	/**
	 * Saves the history, then sends message 285 to PainterMain's handler, which decides what that
	 * code does.
	 */
	public static void onDismiss() {
		saveColorHistory();
		PainterMain.handler.sendEmptyMessage(285);
	}
	
	/**
	 * Forces alpha to 255 while keeping red, green and blue, so 0x40123456 becomes 0xFF123456.
	 */
	private static int getOpaqueColor(int color) {
		return Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
	}
	
	/**
	 * BACKGROUND reads the canvas background; BRUSH, FILL and any other value share
	 * PaintManager.color.
	 */
	private static int getColor() {
		switch(type) {
		case BRUSH:
			return PaintManager.color;
		case BACKGROUND:
			return PainterMainView.background;
		case FILL:
			return PaintManager.color;
		default:
			return PaintManager.color;
		}
	}
	
	/**
	 * Only the brush carries its own alpha; background and fill report fully opaque 255.
	 */
	private static int getAlpha() {
		switch(type) {
		case BRUSH:
			return PaintManager.alpha;
		case BACKGROUND:
			return 255;
		case FILL:
			return 255;
		default:
			return PaintManager.alpha;
		}
	}
	
	/**
	 * BRUSH falls through to FILL, so both end up writing PaintManager.color; an unknown type
	 * writes nothing, whereas getColor() falls back to PaintManager.color.
	 */
	private static void setColor(int color) {
		switch(type) {
		case BRUSH:
			PaintManager.color = color;
			// falls through to FILL
		case FILL:
			PaintManager.color = color;
			break;
		case BACKGROUND:
			PainterMainView.background = color;
			break;
		}
	}
	
	/**
	 * Only BRUSH stores an alpha; the other types ignore the value.
	 */
	private static void setAlpha(int alpha) {
		switch(type) {
		case BRUSH:
			PaintManager.alpha = alpha;
			break;
		case BACKGROUND:
			break;
		case FILL:
			break;
		}
	}
	
	/*
	 * SEARCH
	 */
	
	protected static void colorSearch(String search) {
		// The handler is created on the calling thread, the UI thread for the key listener, so the
		// results callback, whatever thread it runs on, hands the list over through a message and
		// every view change happens on that thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case UPDATE:
	                	// Reopens the results panel and shows the collapser with the collapse
	                	// icon, so the toggle matches the open state.
	                	searchPanel.setVisibility(View.VISIBLE);
	                	List<ColourLovers.Colour> colours = (List<ColourLovers.Colour>) msg.obj;
	        			// Detaches the old adapter, then builds the new one from a copy of the
	        			// results typed as Object, which is what ListColourAdapter takes.
	        			searchList.setAdapter(null);
	        			
	        			List<Object> list = new LinkedList<Object>();
	        			for(Object o: colours)
	        				list.add(o);
	        			ListColourAdapter adapter = new ListColourAdapter(activity,list);
	        			searchList.setAdapter(adapter);
	        			
	        			colorCollapser.setVisibility(View.VISIBLE);
	        			colorCollapser.setBackgroundResource(R.drawable.collapse_button);
	                    break;
	            }
	        }
		};
		// The server base comes from the colourlovers.server system property with a built-in
		// default; the path and a count of 50 are passed to ColourLovers to build the query.
		String url = ColourLovers.getColorsSearchUrl(System.getProperty("colourlovers.server", "http://www.colourlovers.com") + "/api//colors", search, 50);
		ColourLovers.getColors(url, new ColourLovers.OnColorsCompletionListener() {
			public void onCompletion(List<ColourLovers.Colour> colours) {
				// Runs when the ColourLovers request completes; the list reaches the UI through
				// the static handler, which a newer search replaces.
				Message msg = handler.obtainMessage(UPDATE);
				msg.obj = colours;
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Searches palettes and lists them in the palette results list; the palette panel opens at
	 * request time, before results arrive.
	 */
	protected static void paletteSearch(String search) {
		handler = new Handler() {
			public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case UPDATE:
	                	List<ColourLovers.Palette> palettes = (List<ColourLovers.Palette>) msg.obj;
	        			searchList2.setAdapter(null);
	        			
	        			List<Object> list = new LinkedList<Object>();
	        			for(Object o: palettes)
	        				list.add(o);
	        			ListPaletteAdapter adapter = new ListPaletteAdapter(activity,list);
	        			searchList2.setAdapter(adapter);
	        			break;
	            }
	        }
		};

		searchPanel2.setVisibility(View.VISIBLE);
		String url = ColourLovers.getPalettesSearchUrl(System.getProperty("colourlovers.server", "http://www.colourlovers.com") + "/api//palettes", search, 50);
		ColourLovers.getPalettes(url, new ColourLovers.OnPalettesCompletionListener() {
			public void onCompletion(List<ColourLovers.Palette> palettes) {
				Message msg = handler.obtainMessage(UPDATE);
				msg.obj = palettes;
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Searches colors, not palettes, and writes the results straight into the swatch grid through
	 * updateColorBook(), which also saves the grid; only the first 25 results can land.
	 */
	protected static void paletteSearch(String search, final ViewGroup panel) {
		handler = new Handler() {
			public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case UPDATE:
	                	List<ColourLovers.Colour> colours = (List<ColourLovers.Colour>) msg.obj;
	                	updateColorBook(panel,colours);
	                	break;
	            }
	        }
		};
		String url = ColourLovers.getColorsSearchUrl(System.getProperty("colourlovers.server", "http://www.colourlovers.com") + "/api//colors", search, 50);
		ColourLovers.getColors(url, new ColourLovers.OnColorsCompletionListener() {
			public void onCompletion(List<ColourLovers.Colour> colours) {
				Message msg = handler.obtainMessage(UPDATE);
				msg.obj = colours;
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Writes the given colors into the 25 grid buttons in row-major order and saves the grid.
	 * Buttons past the list length keep their colors: with 3 colors, buttons 0 to 2 change and 3
	 * to 24 stay; with more than 25, the extras are ignored.
	 */
	public static void updateColorBook(ViewGroup palettePane, List<ColourLovers.Colour> colours) {
		RoundedColorButton button_1_1 =	(RoundedColorButton) palettePane.findViewById(R.id.color_1_1);
		RoundedColorButton button_1_2 =	(RoundedColorButton) palettePane.findViewById(R.id.color_1_2);
		RoundedColorButton button_1_3 =	(RoundedColorButton) palettePane.findViewById(R.id.color_1_3);
		RoundedColorButton button_1_4 =	(RoundedColorButton) palettePane.findViewById(R.id.color_1_4);
		RoundedColorButton button_1_5 =	(RoundedColorButton) palettePane.findViewById(R.id.color_1_5);
		
		RoundedColorButton button_2_1 =	(RoundedColorButton) palettePane.findViewById(R.id.color_2_1);
		RoundedColorButton button_2_2 =	(RoundedColorButton) palettePane.findViewById(R.id.color_2_2);
		RoundedColorButton button_2_3 =	(RoundedColorButton) palettePane.findViewById(R.id.color_2_3);
		RoundedColorButton button_2_4 =	(RoundedColorButton) palettePane.findViewById(R.id.color_2_4);
		RoundedColorButton button_2_5 =	(RoundedColorButton) palettePane.findViewById(R.id.color_2_5);
		
		RoundedColorButton button_3_1 =	(RoundedColorButton) palettePane.findViewById(R.id.color_3_1);
		RoundedColorButton button_3_2 =	(RoundedColorButton) palettePane.findViewById(R.id.color_3_2);
		RoundedColorButton button_3_3 =	(RoundedColorButton) palettePane.findViewById(R.id.color_3_3);
		RoundedColorButton button_3_4 =	(RoundedColorButton) palettePane.findViewById(R.id.color_3_4);
		RoundedColorButton button_3_5 =	(RoundedColorButton) palettePane.findViewById(R.id.color_3_5);

		RoundedColorButton button_4_1 =	(RoundedColorButton) palettePane.findViewById(R.id.color_4_1);
		RoundedColorButton button_4_2 =	(RoundedColorButton) palettePane.findViewById(R.id.color_4_2);
		RoundedColorButton button_4_3 =	(RoundedColorButton) palettePane.findViewById(R.id.color_4_3);
		RoundedColorButton button_4_4 =	(RoundedColorButton) palettePane.findViewById(R.id.color_4_4);
		RoundedColorButton button_4_5 =	(RoundedColorButton) palettePane.findViewById(R.id.color_4_5);
		
		RoundedColorButton button_5_1 =	(RoundedColorButton) palettePane.findViewById(R.id.color_5_1);
		RoundedColorButton button_5_2 =	(RoundedColorButton) palettePane.findViewById(R.id.color_5_2);
		RoundedColorButton button_5_3 =	(RoundedColorButton) palettePane.findViewById(R.id.color_5_3);
		RoundedColorButton button_5_4 =	(RoundedColorButton) palettePane.findViewById(R.id.color_5_4);
		RoundedColorButton button_5_5 =	(RoundedColorButton) palettePane.findViewById(R.id.color_5_5);
		
		// Row-major index: row r, column c maps to (r - 1) * 5 + (c - 1), so color_3_2 is index
		// 11.
		RoundedColorButton[] buttons = new RoundedColorButton[25];
		buttons[0] = button_1_1;
		buttons[1] = button_1_2;
		buttons[2] = button_1_3;
		buttons[3] = button_1_4;
		buttons[4] = button_1_5;
		
		buttons[5] = button_2_1;
		buttons[6] = button_2_2;
		buttons[7] = button_2_3;
		buttons[8] = button_2_4;
		buttons[9] = button_2_5;
		
		buttons[10] = button_3_1;
		buttons[11] = button_3_2;
		buttons[12] = button_3_3;
		buttons[13] = button_3_4;
		buttons[14] = button_3_5;
		
		buttons[15] = button_4_1;
		buttons[16] = button_4_2;
		buttons[17] = button_4_3;
		buttons[18] = button_4_4;
		buttons[19] = button_4_5;
		
		buttons[20] = button_5_1;
		buttons[21] = button_5_2;
		buttons[22] = button_5_3;
		buttons[23] = button_5_4;
		buttons[24] = button_5_5;
		
		for(int i=0; i<25; i++) {
			// Same as i < colours.size(); an empty list changes no button, but the grid is still
			// saved.
			if(i<=colours.size()-1) {
				ColourLovers.Colour c = colours.get(i);
				buttons[i].setBackgroundColor(c.color);
			}
		}
		
		saveColorPalette();
	}
	
	/**
	 * Inserts the given colors at the front of the grid and shifts existing colors back. New
	 * colors come first, then the 25 current ones, and the first 25 of that list are kept: with 2
	 * new colors, buttons 0 and 1 take them, buttons 2 to 24 take the old 0 to 22, and old 23 and
	 * 24 are dropped.
	 */
	public static void pushColorBook(ViewGroup palettePane, List<ColourLovers.Colour> colours) {
		RoundedColorButton button_1_1 =	(RoundedColorButton) palettePane.findViewById(R.id.color_1_1);
		RoundedColorButton button_1_2 =	(RoundedColorButton) palettePane.findViewById(R.id.color_1_2);
		RoundedColorButton button_1_3 =	(RoundedColorButton) palettePane.findViewById(R.id.color_1_3);
		RoundedColorButton button_1_4 =	(RoundedColorButton) palettePane.findViewById(R.id.color_1_4);
		RoundedColorButton button_1_5 =	(RoundedColorButton) palettePane.findViewById(R.id.color_1_5);
		
		RoundedColorButton button_2_1 =	(RoundedColorButton) palettePane.findViewById(R.id.color_2_1);
		RoundedColorButton button_2_2 =	(RoundedColorButton) palettePane.findViewById(R.id.color_2_2);
		RoundedColorButton button_2_3 =	(RoundedColorButton) palettePane.findViewById(R.id.color_2_3);
		RoundedColorButton button_2_4 =	(RoundedColorButton) palettePane.findViewById(R.id.color_2_4);
		RoundedColorButton button_2_5 =	(RoundedColorButton) palettePane.findViewById(R.id.color_2_5);
		
		RoundedColorButton button_3_1 =	(RoundedColorButton) palettePane.findViewById(R.id.color_3_1);
		RoundedColorButton button_3_2 =	(RoundedColorButton) palettePane.findViewById(R.id.color_3_2);
		RoundedColorButton button_3_3 =	(RoundedColorButton) palettePane.findViewById(R.id.color_3_3);
		RoundedColorButton button_3_4 =	(RoundedColorButton) palettePane.findViewById(R.id.color_3_4);
		RoundedColorButton button_3_5 =	(RoundedColorButton) palettePane.findViewById(R.id.color_3_5);

		RoundedColorButton button_4_1 =	(RoundedColorButton) palettePane.findViewById(R.id.color_4_1);
		RoundedColorButton button_4_2 =	(RoundedColorButton) palettePane.findViewById(R.id.color_4_2);
		RoundedColorButton button_4_3 =	(RoundedColorButton) palettePane.findViewById(R.id.color_4_3);
		RoundedColorButton button_4_4 =	(RoundedColorButton) palettePane.findViewById(R.id.color_4_4);
		RoundedColorButton button_4_5 =	(RoundedColorButton) palettePane.findViewById(R.id.color_4_5);
		
		RoundedColorButton button_5_1 =	(RoundedColorButton) palettePane.findViewById(R.id.color_5_1);
		RoundedColorButton button_5_2 =	(RoundedColorButton) palettePane.findViewById(R.id.color_5_2);
		RoundedColorButton button_5_3 =	(RoundedColorButton) palettePane.findViewById(R.id.color_5_3);
		RoundedColorButton button_5_4 =	(RoundedColorButton) palettePane.findViewById(R.id.color_5_4);
		RoundedColorButton button_5_5 =	(RoundedColorButton) palettePane.findViewById(R.id.color_5_5);
		
		RoundedColorButton[] buttons = new RoundedColorButton[25];
		buttons[0] = button_1_1;
		buttons[1] = button_1_2;
		buttons[2] = button_1_3;
		buttons[3] = button_1_4;
		buttons[4] = button_1_5;
		
		buttons[5] = button_2_1;
		buttons[6] = button_2_2;
		buttons[7] = button_2_3;
		buttons[8] = button_2_4;
		buttons[9] = button_2_5;
		
		buttons[10] = button_3_1;
		buttons[11] = button_3_2;
		buttons[12] = button_3_3;
		buttons[13] = button_3_4;
		buttons[14] = button_3_5;
		
		buttons[15] = button_4_1;
		buttons[16] = button_4_2;
		buttons[17] = button_4_3;
		buttons[18] = button_4_4;
		buttons[19] = button_4_5;
		
		buttons[20] = button_5_1;
		buttons[21] = button_5_2;
		buttons[22] = button_5_3;
		buttons[23] = button_5_4;
		buttons[24] = button_5_5;
		
		List<Integer> newColors = new LinkedList<Integer>();
		for(ColourLovers.Colour c: colours)
			newColors.add(c.color);
		// Reads the current colors before any button is repainted, so the shift uses the old
		// values.
		for(int i=0; i<25; i++)
			newColors.add(buttons[i].color);
		for(int i=0; i<25; i++) 
			buttons[i].setBackgroundColor(newColors.get(i));
		
		saveColorPalette();
	}
	
	/**
	 * Serialises the grid through Swatch into project.colors inside the current project's folder,
	 * overwriting it. An IOException is printed and swallowed, so the caller is not told of a
	 * failed write.
	 */
	public static void saveColorPalette() {
		File file = new File(FileManager.getFilePath(FileManager.getProjectsPath()+File.separator+Main.projectName, "project.colors"));
		try {
			FileWriter writer = new FileWriter(file);
			getSwatch().save(writer);

			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects the 25 grid colors, in row-major order, from the panel stored by show() into a new
	 * Swatch; show() must have run first.
	 */
	private static Swatch getSwatch() {
		Swatch swatch = new Swatch();

		RoundedColorButton button_1_1 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_1_1);
		RoundedColorButton button_1_2 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_1_2);
		RoundedColorButton button_1_3 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_1_3);
		RoundedColorButton button_1_4 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_1_4);
		RoundedColorButton button_1_5 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_1_5);
		
		RoundedColorButton button_2_1 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_2_1);
		RoundedColorButton button_2_2 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_2_2);
		RoundedColorButton button_2_3 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_2_3);
		RoundedColorButton button_2_4 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_2_4);
		RoundedColorButton button_2_5 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_2_5);
		
		RoundedColorButton button_3_1 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_3_1);
		RoundedColorButton button_3_2 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_3_2);
		RoundedColorButton button_3_3 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_3_3);
		RoundedColorButton button_3_4 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_3_4);
		RoundedColorButton button_3_5 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_3_5);

		RoundedColorButton button_4_1 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_4_1);
		RoundedColorButton button_4_2 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_4_2);
		RoundedColorButton button_4_3 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_4_3);
		RoundedColorButton button_4_4 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_4_4);
		RoundedColorButton button_4_5 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_4_5);
		
		RoundedColorButton button_5_1 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_5_1);
		RoundedColorButton button_5_2 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_5_2);
		RoundedColorButton button_5_3 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_5_3);
		RoundedColorButton button_5_4 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_5_4);
		RoundedColorButton button_5_5 =	(RoundedColorButton) swatchesBar.findViewById(R.id.color_5_5);
		
		RoundedColorButton[] buttons = new RoundedColorButton[25];
		buttons[0] = button_1_1;
		buttons[1] = button_1_2;
		buttons[2] = button_1_3;
		buttons[3] = button_1_4;
		buttons[4] = button_1_5;
		
		buttons[5] = button_2_1;
		buttons[6] = button_2_2;
		buttons[7] = button_2_3;
		buttons[8] = button_2_4;
		buttons[9] = button_2_5;
		
		buttons[10] = button_3_1;
		buttons[11] = button_3_2;
		buttons[12] = button_3_3;
		buttons[13] = button_3_4;
		buttons[14] = button_3_5;
		
		buttons[15] = button_4_1;
		buttons[16] = button_4_2;
		buttons[17] = button_4_3;
		buttons[18] = button_4_4;
		buttons[19] = button_4_5;
		
		buttons[20] = button_5_1;
		buttons[21] = button_5_2;
		buttons[22] = button_5_3;
		buttons[23] = button_5_4;
		buttons[24] = button_5_5;
		
		for(int i=0; i<buttons.length; i++){
			swatch.colors.add(i,buttons[i].color);
		}
		return swatch;
	}
	
	/**
	 * Reads project.colors for the current project and applies it to the grid through
	 * updateColorBook(), which also writes the file back out. If the file is absent the exception
	 * is printed and the defaults from updateSwatchesBar() stay. A file with fewer than 25 colors
	 * updates only the leading buttons.
	 */
	private static void loadColorPalette(ViewGroup panel) {
		try {
			InputStream is = new FileInputStream(FileManager.getFilePath(FileManager.getProjectsPath()+File.separator+Main.projectName, "project.colors"));
			if (is != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				Swatch swatch = new Swatch(reader);
				List<ColourLovers.Colour> colours = new LinkedList<ColourLovers.Colour>();
				for(int i=0; i<swatch.colors.size(); i++) {
					// Wraps each stored color in a Colour with an empty title so updateColorBook()
					// can take it.
					ColourLovers.Colour c = new ColourLovers.Colour("");
					c.color = swatch.get(i);
					colours.add(c);
				}
				updateColorBook(panel,colours);
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports that the back press was not handled.
	 */
	public static boolean back() {
		return false;
	}
	
	/**
	 * List adapter for color search results; each row shows a color button and the title in upper
	 * case, and a tap closes the results panel and loads the color into the picker.
	 */
	static class ListColourAdapter extends BaseAdapter{
		
		/**
		 * Keeps a row's child views in the row's tag so recycled rows skip findViewById.
		 */
		public class ViewHolder{
		    public RoundedColorButton colorButton;
		    public TextView textView;
		}
		
	    private Context context;
	    
	    private LayoutInflater inflater=null;
	    
	    public List<Object> list;
	 
	    public ListColourAdapter(Context c,List<Object> files) {
	    	context = c;
	        list=files;
	        inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	 
	    public int getCount() {
	        return list.size();
	    }
	 
	    public Object getItem(int position) {
	        return list.get(position);
	    }
	 
	    public long getItemId(int position) {
	        return position;
	    }
	 
	    /**
	     * Inflates a row only when no recycled view is given, otherwise reuses the holder from the
	     * tag. Listener, color and text are reset on every call because a recycled row may have
	     * shown another item.
	     */
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        View vi=convertView;
	        ViewHolder holder;
	        RoundedColorButton cv;
	        TextView text;
	        
	        if(convertView==null){
	            vi = inflater.inflate(R.layout.colour_view, null);
	            
	            cv = (RoundedColorButton)vi.findViewById(R.id.colour_view);
	            text = (TextView)vi.findViewById(R.id.text_view);
	            
	            holder = new ViewHolder();
	            holder.colorButton = cv;
	            holder.textView = text;
	            vi.setTag(holder);
	        }else{
	        	holder=(ViewHolder)vi.getTag();
	        }
	        
			cv = holder.colorButton;
	        text = holder.textView;
	        
	        final ColourLovers.Colour colour = (ColourLovers.Colour)this.list.get(position);
		    cv.setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v) {
		    		searchPanel.setVisibility(View.GONE);
		    		picker.update(colour.color);
		    	}
			});
		    cv.setBackgroundColor(colour.color);
		    text.setText(colour.title.toUpperCase());
	    	// Chooses text contrast from the third HSL component: above 0.3 gets dark gray text,
	    	// otherwise light gray, so a black swatch at 0 gets light gray.
	    	float[] hsl = new float[3];
			HSLColor.fromRGB(colour.color, hsl);
			if(hsl[2] > 0.3f) {
				text.setTextColor(Color.DKGRAY);
			}
			else {
				text.setTextColor(Color.LTGRAY);
			}
		    return vi;
	    }
	}
	
	/**
	 * List adapter for palette search results; a tap closes the palette results panel and hands
	 * the palette to paletteButton.
	 */
	static class ListPaletteAdapter extends BaseAdapter{
		
		public class ViewHolder{
		    public RoundedPaletteButton colorButton;
		    public TextView textView;
		}
		
	    private Context context;
	    
	    private LayoutInflater inflater=null;
	    
	    public List<Object> list;
	 
	    public ListPaletteAdapter(Context c,List<Object> files) {
	    	context = c;
	        list=files;
	        inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	 
	    public int getCount() {
	        return list.size();
	    }
	 
	    public Object getItem(int position) {
	        return list.get(position);
	    }
	 
	    public long getItemId(int position) {
	        return position;
	    }
	 
	    /**
	     * Same view recycling as the colour adapter, using the palette row layout.
	     */
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        View vi=convertView;
	        ViewHolder holder;
	        RoundedPaletteButton cv;
	        TextView text;
	        
	        if(convertView==null){
	            vi = inflater.inflate(R.layout.palette_view, null);
	            
	            cv = (RoundedPaletteButton)vi.findViewById(R.id.colour_view);
	            text = (TextView)vi.findViewById(R.id.text_view);
	            
	            holder = new ViewHolder();
	            holder.colorButton = cv;
	            holder.textView = text;
	            vi.setTag(holder);
	        }else{
	        	holder=(ViewHolder)vi.getTag();
	        }
	        
			cv = holder.colorButton;
	        text = holder.textView;
	        
	        final ColourLovers.Palette palette = (ColourLovers.Palette)this.list.get(position);
		    cv.setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v) {
		    		searchPanel2.setVisibility(View.GONE);
		    		paletteButton.setPalette(palette);
		    	}
			});
		    cv.setPalette(palette);
		    text.setText(palette.title.toUpperCase());
			// Uses the palette's average brightness with the same 0.3 threshold as the colour rows
			// to choose dark or light gray text.
			if(palette.getAverageBrightness() > 0.3f) {
				text.setTextColor(Color.DKGRAY);
			}
			else {
				text.setTextColor(Color.LTGRAY);
			}
		    return vi;
	    }
	}
	
}
