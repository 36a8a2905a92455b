/*
 * Builds and runs a color-editing panel for one shared color, chosen by type: the brush or fill
 * color in PaintManager, or the background in MainView. show links a SquareColorPicker, six
 * gradient seek bars (red, green, blue, hue, saturation, brightness), a before/after color button,
 * a mix slider and a 5x5 swatch grid to each other, and most edit paths store the color and then
 * copy the picker's channels back into the bars. All state is in static fields, so show must run
 * first: it sets type, prefs, activity and picker, which every other method reads. Swatches and a
 * short color history persist in default SharedPreferences. Text searches fetch colors or palettes
 * through ColourLovers and post the results back through the shared handler, and onDismiss saves
 * the history.
 */
package com.drabelio.sketch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dalvetec.painterfull.Gallery;
import com.dalvetec.painterfull.Main;
import com.dalvetec.painterfull.R;

import custom.utils.ColourLovers;
import custom.utils.ColourLovers.Colour;
import custom.utils.ColourLovers.OnColorsCompletionListener;
import custom.utils.ColourLovers.OnPalettesCompletionListener;
import custom.utils.ColourLovers.Palette;

import java.util.LinkedList;
import java.util.List;

public class ColorsDialog {
	/**
	 * Selectors for the value being edited. show stores one in type, and getColor, setColor,
	 * getAlpha and setAlpha switch on it. BRUSH and FILL share PaintManager.color, while
	 * BACKGROUND maps to MainView.background.
	 */
	public final static int BRUSH = 0;
	public final static int BACKGROUND = 1;
	public final static int FILL = 2;
	
	/**
	 * Callback handed to show. In this file only colorChanged is invoked, once each time the
	 * picker reports a committed change, and it runs before the panel refreshes its own controls.
	 */
	public interface OnColorsChangeListener{
		void colorChanged(int color);
		void opacityChanged(int opacity);
		void onDismiss();
	}
	
	/**
	 * Prefix of the preference keys for history slots. The slot index is appended, so slot 2 is
	 * stored under PREF_COLOR_HISTORY_2.
	 */
	public static final String PREF_COLOR_HISTORY = "PREF_COLOR_HISTORY_";
	/**
	 * Set by show from the activity's base context. prefs is derived from it, and every swatch and
	 * history read or write goes through prefs, so show must run before any of them.
	 */
	private static Context context;
	private static SharedPreferences prefs;
	/**
	 * History colors in slot order, newest first. loadColorHistory fills it with five values,
	 * where 0 marks a slot that holds nothing.
	 */
	static List<Integer> colorHistory = new LinkedList<Integer>();
	/**
	 * Both hold the edited color as it was when show ran, with alpha forced to 255. mixColor is
	 * the fixed far end of the mix slider and the second mix button's color. prevColor is what
	 * saveColorHistory pushes to the front of the history.
	 */
	private static int mixColor, prevColor;
	static SquareColorPicker picker;
	/**
	 * Each flag is true while the user's finger is on the matching seek bar; that bar's start and
	 * stop tracking callbacks set and clear it. The picker's colorChanged callback skips a bar
	 * whose flag is set, so programmatic progress updates do not fight the drag. inMix also keeps
	 * the mix slider's gradient and the first mix button frozen while the mix slider is dragged.
	 */
	private static boolean 	inMix = false, 
							inRed = false, 
							inGreen = false, 
							inBlue = false, 
							inHue = false, 
							inSat = false, 
							inBright = false;
	/**
	 * Used as the context for the search result adapters.
	 */
	private static Activity activity;
	/**
	 * Shared by all search methods. Each search replaces it, and the completion listeners read
	 * this field only when they fire, so a result goes to whichever handler was installed last.
	 */
	private static Handler handler;
	/**
	 * The colors search result panel and the palette search panel. The adapters hide their panel
	 * when a result row is tapped.
	 */
	static View searchPanel, searchPanel2;
	private static Button colorCollapser;
	private static ListView searchList;
	private static ListView searchList2;
	/**
	 * Which value this panel edits. It keeps the value from the last show call until show runs
	 * again.
	 */
	private static int type = BRUSH;
	/**
	 * The only message code the search handlers act on; any other what value is ignored.
	 */
	private static final int UPDATE = 0;
	static ColorPaletteButton paletteButton;
	
	/**
	 * Wires every control in colorsBar and swatchesBar to the value selected by type and reports
	 * committed changes to listener. The order matters: type must be set before the first
	 * getColor, prefs before loadColorHistory, and picker must be found before the seek bars read
	 * their first positions. Each seek bar gets its listener before its first setProgress, so that
	 * first call only updates the number label; with fromUser false it does not write back into
	 * the picker.
	 */
	public static void show(
			final Activity activity,
			final int type,
			final OnColorsChangeListener listener,
			final ViewGroup colorsBar,
			final ViewGroup swatchesBar
			){
		
		// setLayerType arrived in API 11. This branch runs only on API 12 and up, where both bars
		// then draw with software layers.
		if (Build.VERSION.SDK_INT > 11) {
			colorsBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null); 
			swatchesBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		ColorsDialog.type = type;
		
		inMix = false;
		inRed = false;
		inGreen = false;
		inBlue = false;
		// Alpha is dropped so the mix ends and the history hold RGB only. For example, 0x80FF0000
		// becomes 0xFFFF0000.
		mixColor = getOpaqueColor(getColor());
		prevColor = getOpaqueColor(getColor());
		
		context = activity.getBaseContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
        // Needs prefs from the lines above. It reloads the five history slots on every show.
        loadColorHistory();
        
        ColorsDialog.activity = activity;
        
        final ViewGroup items = colorsBar;
		
        handler = new Handler(){
        	@Override
        	public void handleMessage(Message msg) {
        		int what = msg.what;
        	}
        };
        
        final RoundedColorButton mixButton1 = (RoundedColorButton) swatchesBar.findViewById(R.id.mix_1);
        Gallery.setPressAction(mixButton1, 0.9f);
        final GradientSeek mixSeek = (GradientSeek) swatchesBar.findViewById(R.id.mix_seek);
        // The picker holds the color's channels. Every seek bar position and gradient below is
        // read back from it.
        picker = (SquareColorPicker) items.findViewById(R.id.square_picker);
		
		final TextView rhValue = (TextView) items.findViewById(R.id.rh_value);
		final TextView gsValue = (TextView) items.findViewById(R.id.gs_value);
		final TextView bbValue = (TextView) items.findViewById(R.id.bb_value);
		final GradientSeek RHSeek = (GradientSeek) items.findViewById(R.id.rh_seek);
		final GradientSeek GSSeek = (GradientSeek) items.findViewById(R.id.gs_seek);
		final GradientSeek BBSeek = (GradientSeek) items.findViewById(R.id.bb_seek);
		RHSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				inRed = false;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				inRed = true;
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Maps 0-100 progress to a 0-255 channel and truncates the result: progress 50
				// gives 0.5 x 255 = 127.5, shown as 127. Only a user drag writes into the picker;
				// a programmatic setProgress just updates the label.
				int val = (int) (((float)progress / 100) * 255);
				if (fromUser) picker.setRed(val);
				rhValue.setText(""+val);
			}
		});
		// Reverse mapping, which also truncates. Red 200 gives 200/255 x 100 = 78.4, so the
		// progress is 78. The label then shows 78/100 x 255 = 198.9, truncated to 198, so the
		// label can differ from the picker's channel by a few units.
		RHSeek.setProgress((int)(((float)picker.getRed() / 255) * 100));
		
		GSSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				inGreen = false;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				inGreen = true;
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				int val = (int) (((float)progress / 100) * 255);
				if (fromUser) picker.setGreen(val);
				gsValue.setText(""+val);
			}
		});
		GSSeek.setProgress((int)(((float)picker.getGreen() / 255) * 100));
		
		BBSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				inBlue = false;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				inBlue = true;
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				int val = (int) (((float)progress / 100) * 255);
				if (fromUser) picker.setBlue(val);
				bbValue.setText(""+val);
			}
		});
		BBSeek.setProgress((int)(((float)picker.getBlue() / 255) * 100));
		
		final TextView hValue = (TextView) items.findViewById(R.id.h_value);
		final TextView sValue = (TextView) items.findViewById(R.id.s_value);
		final TextView bValue = (TextView) items.findViewById(R.id.b_value);
		final GradientSeek HSeek = (GradientSeek) items.findViewById(R.id.h_seek);
		final GradientSeek SSeek = (GradientSeek) items.findViewById(R.id.s_seek);
		final GradientSeek BSeek = (GradientSeek) items.findViewById(R.id.b_seek);
		HSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				inHue = false;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				inHue = true;
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Hue, saturation and brightness use a 0-1 float, which is the progress divided by
				// 100. The hue label scales that by 359, so progress 50 shows 179.
				float val = ((float) progress / 100);
				if (fromUser) picker.setHue(val);
				hValue.setText(""+(int)(val*359));
			}
		});
		HSeek.setProgress((int) (picker.getHue() * 100));
		
		SSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				inSat = false;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				inSat = true;
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				float val = ((float) progress / 100);
				if (fromUser) picker.setSaturation(val);
				// Saturation and brightness labels show a percentage, so 0.73 shows 73.
				sValue.setText(""+(int)(val*100));
			}
		});
		SSeek.setProgress((int) (picker.getSaturation() * 100));
		
		BSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				inBright = false;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				inBright = true;
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				float val = ((float) progress / 100);
				if (fromUser) picker.setBrightness(val);
				bValue.setText(""+(int)(val*100));
			}
		});
		BSeek.setProgress((int) (picker.getBrightness() * 100));
		
		// Holds the current color and the one before it. Both start equal to the color at open
		// time, and a tap swaps them.
		final ColorPickerButton colorButton = (ColorPickerButton) items.findViewById(R.id.color_button);
		colorButton.setPreviousColor(getColor());
		colorButton.setColor(getColor());
		
		picker.setOnColorChangeListener(new SquareColorPicker.OnColorChangeListener() {
			
			// Called repeatedly while the picker is dragged. It stores the color through setColor
			// and refreshes every bar regardless of the in* flags, but it does not call listener
			// and leaves the mix slider's progress as it is.
			@Override
			public void colorChanging(int color) {
				setColor(color);
				colorButton.setColor(color);
				
				RHSeek.setProgress((int)(((float)picker.getRed() / 255) * 100));
				GSSeek.setProgress((int)(((float)picker.getGreen() / 255) * 100));
				BBSeek.setProgress((int)(((float)picker.getBlue() / 255) * 100));
				RHSeek.update(new int[]{picker.getStartRed(), picker.getEndRed()});
				GSSeek.update(new int[]{picker.getStartGreen(), picker.getEndGreen()});
				BBSeek.update(new int[]{picker.getStartBlue(), picker.getEndBlue()});
				
				HSeek.setProgress((int) (picker.getHue() * 100));
				HSeek.update(picker.getHueColors());
				SSeek.setProgress((int) (picker.getSaturation() * 100));
				SSeek.update(picker.getSaturationColors());
				BSeek.setProgress((int) (picker.getBrightness() * 100));
				BSeek.update(picker.getBrightnessColors());
				
				// While the mix slider is not held, the first mix button follows the live color,
				// and the slider's gradient runs from that color to mixColor.
				if(!inMix){
					mixSeek.update(new int[]{getColor(), mixColor});
					mixButton1.setBackgroundColor(getColor());
				}
			}
			
			
			// Called when a picker change is committed. The listener is told first; then the color
			// is stored, and each bar not under the user's finger is moved and recolored. Unless
			// the mix slider is being dragged, its progress returns to 0 and its gradient is
			// rebuilt from the new color to mixColor.
			@Override
			public void colorChanged(int color) {
				listener.colorChanged(color);
				
				setColor(color);
				colorButton.setColor(color);
				
				if(!inRed){
					RHSeek.setProgress((int)(((float)picker.getRed() / 255) * 100));
					RHSeek.update(new int[]{picker.getStartRed(), picker.getEndRed()});
				}if(!inGreen){
					GSSeek.setProgress((int)(((float)picker.getGreen() / 255) * 100));
					GSSeek.update(new int[]{picker.getStartGreen(), picker.getEndGreen()});
				}if(!inBlue){
					BBSeek.setProgress((int)(((float)picker.getBlue() / 255) * 100));
					BBSeek.update(new int[]{picker.getStartBlue(), picker.getEndBlue()});
				}
				
				if(!inHue){
					HSeek.setProgress((int) (picker.getHue() * 100));
					HSeek.update(picker.getHueColors());
				}if(!inSat){
					SSeek.setProgress((int) (picker.getSaturation() * 100));
					SSeek.update(picker.getSaturationColors());
				}if(!inBright){
					BSeek.setProgress((int) (picker.getBrightness() * 100));
					BSeek.update(picker.getBrightnessColors());
				}
				
				if(!inMix){
					mixSeek.setProgress(0);
					mixSeek.update(new int[]{getColor(), mixColor});
					mixButton1.setBackgroundColor(getColor());
				}
			}
		});
		// Loads the open-time color into the picker after the picker's listener is installed.
		picker.update(getColor());
		
		// Swaps the two colors on colorButton and loads the new current one into the picker. The
		// handler then refreshes the six bars and the mix controls itself.
		OnClickListener clickListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				// swap the current and previous colors
				int color = colorButton.color;
				colorButton.setColor(colorButton.prevColor);
				colorButton.setPreviousColor(color);
				picker.update(colorButton.color);
				
				RHSeek.setProgress((int)(((float)picker.getRed() / 255) * 100));
				GSSeek.setProgress((int)(((float)picker.getGreen() / 255) * 100));
				BBSeek.setProgress((int)(((float)picker.getBlue() / 255) * 100));
				RHSeek.update(new int[]{picker.getStartRed(), picker.getEndRed()});
				GSSeek.update(new int[]{picker.getStartGreen(), picker.getEndGreen()});
				BBSeek.update(new int[]{picker.getStartBlue(), picker.getEndBlue()});
				
				HSeek.setProgress((int) (picker.getHue() * 100));
				HSeek.update(picker.getHueColors());
				SSeek.setProgress((int) (picker.getSaturation() * 100));
				SSeek.update(picker.getSaturationColors());
				BSeek.setProgress((int) (picker.getBrightness() * 100));
				BSeek.update(picker.getBrightnessColors());
				
				if(!inMix){
					mixSeek.setProgress(0);
					mixSeek.update(new int[]{getColor(), mixColor});
					mixButton1.setBackgroundColor(getColor());
				}
			}
		};
		
		colorButton.setOnClickListener(clickListener);
		Gallery.setPressAction(colorButton, 0.95f);
		
		// Refreshes all six bars after picker.update above, so their positions and gradients match
		// the loaded color.
		RHSeek.setProgress((int)(((float)picker.getRed() / 255) * 100));
		GSSeek.setProgress((int)(((float)picker.getGreen() / 255) * 100));
		BBSeek.setProgress((int)(((float)picker.getBlue() / 255) * 100));
		RHSeek.update(new int[]{picker.getStartRed(), picker.getEndRed()});
		GSSeek.update(new int[]{picker.getStartGreen(), picker.getEndGreen()});
		BBSeek.update(new int[]{picker.getStartBlue(), picker.getEndBlue()});
		
		HSeek.setProgress((int) (picker.getHue() * 100));
		HSeek.update(picker.getHueColors());
		SSeek.setProgress((int) (picker.getSaturation() * 100));
		SSeek.update(picker.getSaturationColors());
		BSeek.setProgress((int) (picker.getBrightness() * 100));
		BSeek.update(picker.getBrightnessColors());
		
		// The second mix button keeps mixColor for the whole session, while mixButton1 follows the
		// current color in the picker callbacks.
		RoundedColorButton mixButton2 = (RoundedColorButton) swatchesBar.findViewById(R.id.mix_2);
		Gallery.setPressAction(mixButton2, 0.9f);
		mixButton1.setBackgroundColor(mixColor);
		mixButton2.setBackgroundColor(mixColor);
		mixButton1.setDirection(1);
		mixButton2.setDirection(1);
		
		// Progress is reset to 0 before mixSeek.getColor() is read, so the applied color is the
		// slider's value at its start position. The color is stored with alpha stripped, and the
		// picker and bars are refreshed by hand.
		mixButton1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mixSeek.setProgress(0);
				setColor(getOpaqueColor(mixSeek.getColor()));
				picker.update(getColor());
				colorButton.setColor(getColor());
				
				RHSeek.setProgress((int)(((float)picker.getRed() / 255) * 100));
				GSSeek.setProgress((int)(((float)picker.getGreen() / 255) * 100));
				BBSeek.setProgress((int)(((float)picker.getBlue() / 255) * 100));
				RHSeek.update(new int[]{picker.getStartRed(), picker.getEndRed()});
				GSSeek.update(new int[]{picker.getStartGreen(), picker.getEndGreen()});
				BBSeek.update(new int[]{picker.getStartBlue(), picker.getEndBlue()});
				
				HSeek.setProgress((int) (picker.getHue() * 100));
				HSeek.update(picker.getHueColors());
				SSeek.setProgress((int) (picker.getSaturation() * 100));
				SSeek.update(picker.getSaturationColors());
				BSeek.setProgress((int) (picker.getBrightness() * 100));
				BSeek.update(picker.getBrightnessColors());
			}
		});
		// Unlike mixButton1, this applies the slider's color at its current progress without
		// resetting the slider.
		mixButton2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setColor(getOpaqueColor(mixSeek.getColor()));
				picker.update(getColor());
				colorButton.setColor(getColor());
				
				RHSeek.setProgress((int)(((float)picker.getRed() / 255) * 100));
				GSSeek.setProgress((int)(((float)picker.getGreen() / 255) * 100));
				BBSeek.setProgress((int)(((float)picker.getBlue() / 255) * 100));
				RHSeek.update(new int[]{picker.getStartRed(), picker.getEndRed()});
				GSSeek.update(new int[]{picker.getStartGreen(), picker.getEndGreen()});
				BBSeek.update(new int[]{picker.getStartBlue(), picker.getEndBlue()});
				
				HSeek.setProgress((int) (picker.getHue() * 100));
				HSeek.update(picker.getHueColors());
				SSeek.setProgress((int) (picker.getSaturation() * 100));
				SSeek.update(picker.getSaturationColors());
				BSeek.setProgress((int) (picker.getBrightness() * 100));
				BSeek.update(picker.getBrightnessColors());
			}
		});
		// Only user drags apply the blended color, stored with alpha stripped. The setProgress(0)
		// calls made elsewhere in show arrive with fromUser false and change nothing here.
		mixSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(fromUser){
					setColor(getOpaqueColor(mixSeek.getColor()));
					picker.update(getColor());
					colorButton.setColor(getColor());
					
					RHSeek.setProgress((int)(((float)picker.getRed() / 255) * 100));
					GSSeek.setProgress((int)(((float)picker.getGreen() / 255) * 100));
					BBSeek.setProgress((int)(((float)picker.getBlue() / 255) * 100));
					RHSeek.update(new int[]{picker.getStartRed(), picker.getEndRed()});
					GSSeek.update(new int[]{picker.getStartGreen(), picker.getEndGreen()});
					BBSeek.update(new int[]{picker.getStartBlue(), picker.getEndBlue()});
					
					HSeek.setProgress((int) (picker.getHue() * 100));
					HSeek.update(picker.getHueColors());
					SSeek.setProgress((int) (picker.getSaturation() * 100));
					SSeek.update(picker.getSaturationColors());
					BSeek.setProgress((int) (picker.getBrightness() * 100));
					BSeek.update(picker.getBrightnessColors());
				}
				
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				inMix = true;
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				inMix = false;
			}
		});
		// Both gradient ends start at mixColor. The picker callbacks later replace the first end
		// with the current color.
		mixSeek.update(new int[]{mixColor, mixColor});
		
		// wheelButton switches to child 0 and detailButton to child 1. Only the button for the
		// child not on screen is visible, and the block below applies the same rule to the initial
		// child.
		final ViewSwitcher wheelSwitcher = (ViewSwitcher) items.findViewById(R.id.wheel_switcher);
		final Button detailButton = (Button) items.findViewById(R.id.detail_button);
		final Button wheelButton = (Button) items.findViewById(R.id.wheel_button);
		wheelButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				wheelSwitcher.setDisplayedChild(0);
				detailButton.setVisibility(View.VISIBLE);
				wheelButton.setVisibility(View.GONE);
			}
		});
		detailButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				wheelSwitcher.setDisplayedChild(1);
				detailButton.setVisibility(View.GONE);
				wheelButton.setVisibility(View.VISIBLE);
			}
		});
		if(wheelSwitcher.getDisplayedChild() == 0){
			detailButton.setVisibility(View.VISIBLE);
			wheelButton.setVisibility(View.GONE);
		}else{
			detailButton.setVisibility(View.GONE);
			wheelButton.setVisibility(View.VISIBLE);
		}
		
		searchList = (ListView) items.findViewById(R.id.colors_list);
		searchPanel = items.findViewById(R.id.search_linear);
		final EditText colorSearch = (EditText) items.findViewById(R.id.color_search);
		// Enter starts a colors search with the field's text. Returning false leaves the key event
		// to the EditText's normal handling.
		colorSearch.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					colorSearch(colorSearch.getText().toString());				    
				}
				return false;
			}
		});
		
		searchList2 = (ListView) swatchesBar.findViewById(R.id.palettes_list);
		searchPanel2 = swatchesBar.findViewById(R.id.search_linear2);
		final EditText paletteSearch = (EditText) swatchesBar.findViewById(R.id.palette_search);
		// Enter runs the two-argument paletteSearch, which searches colors and writes the results
		// into the swatch grid.
		paletteSearch.setOnKeyListener(new OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					paletteSearch(paletteSearch.getText().toString(), swatchesBar);
				}
				return false;
            }
		});
		
		// Toggles the colors search panel and switches the button image to match the panel's new
		// state.
		colorCollapser = (Button) items.findViewById(R.id.collapser);
		colorCollapser.setOnClickListener(new OnClickListener() {
		  @Override
		  public void onClick(View view) {
			    if (searchPanel.getVisibility() == View.GONE) {
			    	searchPanel.setVisibility(View.VISIBLE);
			    	colorCollapser.setBackgroundResource(R.drawable.collapse_button);
			    } else {
			    	searchPanel.setVisibility(View.GONE);
			    	colorCollapser.setBackgroundResource(R.drawable.expand_button);
			    }
		  }
		});
		
		Gallery.setPressAction(colorCollapser, 0.9f);
		
		// Fills the swatch grid and the history buttons. This runs last because it reads
		// colorHistory, which was loaded at the start of show.
		updateSwatchesBar(swatchesBar, picker);
	}
	
	/**
	 * Binds each grid button to its row and column, then binds four history buttons to history
	 * slots 0 to 3. colorHistory.get needs at least four entries, and loadColorHistory supplies
	 * five.
	 */
	private static void updateSwatchesBar(ViewGroup swatchesBar, SquareColorPicker picker){
		RoundedColorButton button_1_1 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_1_1);
		RoundedColorButton button_1_2 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_1_2);
		RoundedColorButton button_1_3 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_1_3);
		RoundedColorButton button_1_4 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_1_4);
		RoundedColorButton button_1_5 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_1_5);
		
		updateButton(button_1_1, 1, 1, picker);
		updateButton(button_1_2, 1, 2, picker);
		updateButton(button_1_3, 1, 3, picker);
		updateButton(button_1_4, 1, 4, picker);
		updateButton(button_1_5, 1, 5, picker);
		
		RoundedColorButton button_2_1 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_2_1);
		RoundedColorButton button_2_2 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_2_2);
		RoundedColorButton button_2_3 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_2_3);
		RoundedColorButton button_2_4 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_2_4);
		RoundedColorButton button_2_5 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_2_5);
		
		updateButton(button_2_1, 2, 1, picker);
		updateButton(button_2_2, 2, 2, picker);
		updateButton(button_2_3, 2, 3, picker);
		updateButton(button_2_4, 2, 4, picker);
		updateButton(button_2_5, 2, 5, picker);
		
		RoundedColorButton button_3_1 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_3_1);
		RoundedColorButton button_3_2 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_3_2);
		RoundedColorButton button_3_3 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_3_3);
		RoundedColorButton button_3_4 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_3_4);
		RoundedColorButton button_3_5 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_3_5);
		
		updateButton(button_3_1, 3, 1, picker);
		updateButton(button_3_2, 3, 2, picker);
		updateButton(button_3_3, 3, 3, picker);
		updateButton(button_3_4, 3, 4, picker);
		updateButton(button_3_5, 3, 5, picker);
		
		RoundedColorButton button_4_1 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_4_1);
		RoundedColorButton button_4_2 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_4_2);
		RoundedColorButton button_4_3 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_4_3);
		RoundedColorButton button_4_4 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_4_4);
		RoundedColorButton button_4_5 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_4_5);
		
		updateButton(button_4_1, 4, 1, picker);
		updateButton(button_4_2, 4, 2, picker);
		updateButton(button_4_3, 4, 3, picker);
		updateButton(button_4_4, 4, 4, picker);
		updateButton(button_4_5, 4, 5, picker);
		
		RoundedColorButton button_5_1 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_5_1);
		RoundedColorButton button_5_2 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_5_2);
		RoundedColorButton button_5_3 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_5_3);
		RoundedColorButton button_5_4 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_5_4);
		RoundedColorButton button_5_5 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_5_5);
		
		updateButton(button_5_1, 5, 1, picker);
		updateButton(button_5_2, 5, 2, picker);
		updateButton(button_5_3, 5, 3, picker);
		updateButton(button_5_4, 5, 4, picker);
		updateButton(button_5_5, 5, 5, picker);
		
		updateColorHistoryButton((RoundedColorButton) swatchesBar.findViewById(R.id.history_1), picker, colorHistory.get(0));
		updateColorHistoryButton((RoundedColorButton) swatchesBar.findViewById(R.id.history_2), picker, colorHistory.get(1));
		updateColorHistoryButton((RoundedColorButton) swatchesBar.findViewById(R.id.history_3), picker, colorHistory.get(2));
		updateColorHistoryButton((RoundedColorButton) swatchesBar.findViewById(R.id.history_4), picker, colorHistory.get(3));
	}
	
	/**
	 * Shows the stored swatch for row x and column y, or its built-in default, and makes the
	 * button editable by long press.
	 */
	private static void updateButton(final RoundedColorButton button, final int x, final int y, final SquareColorPicker picker){
		Gallery.setPressAction(button, 0.9f);
		button.setDirection(1);
		// Key example: x 3 and y 2 read COLOR_3_2, falling back to getStartColor(3, 2), which is
		// rgb(0,116,255).
		int color = prefs.getInt("COLOR_"+x+"_"+y, getStartColor(x, y));
		button.setBackgroundColor(color);
		button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// A tap loads the swatch into the picker. A long press overwrites the swatch with
				// the color being edited.
				picker.update(button.color);
			}
		});
		button.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				// This reads the color being edited through getColor. Alpha is stripped before
				// saving.
				int color = getOpaqueColor(getColor());
				// commit writes to storage before returning, and the same key is read by
				// updateButton on the next show.
				prefs.edit().putInt("COLOR_"+x+"_"+y, color).commit();
				button.setBackgroundColor(color);
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
	}
	
	/**
	 * Default palette for the grid, one row per x: red to amber, yellow through greens, cyan
	 * through violet, browns and light skin tones, then white through grays to black.
	 */
	private static int getStartColor(int x, int y){
		switch(x){
		case 1:
			switch(y){
			case 1:
				return Color.rgb(255,0,0);
			case 2:
				return Color.rgb(255,97,0);
			case 3:
				return Color.rgb(255,127,0);
			case 4:
				return Color.rgb(255,159,0);
			case 5:
				return Color.rgb(255,190,0);
			}
			break;
		case 2:
			switch(y){
			case 1:
				return Color.rgb(255,255,0);
			case 2:
				return Color.rgb(148,254,6);
			case 3:
				return Color.rgb(0,191,0);
			case 4:
				return Color.rgb(0,128,0);
			case 5:
				return Color.rgb(0,95,0);
			}
			break;
		case 3:
			switch(y){
			case 1:
				return Color.rgb(0,223,255);
			case 2:
				return Color.rgb(0,116,255);
			case 3:
				return Color.rgb(0,0,255);
			case 4:
				return Color.rgb(101,0,255);
			case 5:
				return Color.rgb(204,0,255);
			}
			break;
		case 4:
			switch(y){
			case 1:
				return Color.rgb(117,81,49);
			case 2:
				return Color.rgb(150,90,30);
			case 3:
				return Color.rgb(159,132,65);
			case 4:
				return Color.rgb(255,189,161);
			case 5:
				return Color.rgb(244,223,204);
			}
			break;
		case 5:
			switch(y){
			case 1:
				return Color.rgb(255,255,255);
			case 2:
				return Color.rgb(212,212,212);
			case 3:
				return Color.rgb(170,170,170);
			case 4:
				return Color.rgb(128,128,128);
			case 5:
				return Color.rgb(0,0,0);
			}
			break;
		}
		
		// Reached for any x or y outside 1 to 5.
		return Color.BLACK;
	}
	
	/**
	 * A history slot holding 0 is hidden. 0 is also the default for a slot never saved, so before
	 * any save no history button shows. A click loads the stored value into the picker as it is,
	 * while the background shows it with alpha forced to 255.
	 */
	private static void updateColorHistoryButton(final RoundedColorButton button, final SquareColorPicker picker, final int color){
		Gallery.setPressAction(button, 0.9f);
		button.setDirection(1);
		if(color == 0){
			button.setVisibility(View.GONE);
		}else{
			button.setBackgroundColor(getOpaqueColor(color));
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					picker.update(color);
				}
			});
		}
	}
	
	/**
	 * Clears first so repeated show calls do not append to the list. It then reads slots 0 to 4,
	 * each defaulting to 0.
	 */
	protected static void loadColorHistory() {
		colorHistory.clear();
		for (int i = 0 ; i < 5 ; i++) {
			colorHistory.add(prefs.getInt(PREF_COLOR_HISTORY+i, 0));
		}
	}
	
	/**
	 * Puts prevColor, the color at open time, at the front unless it already leads the list, then
	 * writes each entry under its index. Trace: history [A,B,C,D,E] with prevColor X becomes
	 * [X,A,B,C,D,E], written to slots 0 to 5, and the next load reads slots 0 to 4 as [X,A,B,C,D].
	 */
	public static void saveColorHistory() {
		// When prevColor already equals the head, the list is left as it is and the same values
		// are written again.
		if (!colorHistory.isEmpty() && colorHistory.get(0) != prevColor) {
			colorHistory.add(0, prevColor);
		}
		Editor edit = prefs.edit();
		for (int i = 0 ; i < colorHistory.size() ; i++) {
			edit.putInt(PREF_COLOR_HISTORY+i, colorHistory.get(i));
		}
		edit.commit();
	}
	
	/**
	 * Saves the history, then sends an empty message with what value 85 to Main.handler.
	 */
	public static void onDismiss(){
        saveColorHistory();
        Main.handler.sendEmptyMessage(85);
	}
	
	/**
	 * Always reports the back key as not consumed.
	 */
	public static boolean back() {
		return false;
	}
	
	/**
	 * Keeps the RGB channels and forces alpha to 255, so 0x4000FF00 becomes 0xFF00FF00.
	 */
	private static int getOpaqueColor(int color){
		return Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * BRUSH and FILL both read PaintManager.color, and BACKGROUND reads MainView.background. Any
	 * other type falls back to PaintManager.color.
	 */
	private static int getColor() {
		switch (type) {
		case BRUSH:
			return PaintManager.color;
		case BACKGROUND:
			return MainView.background;
		case FILL:
			return PaintManager.color;
		}
		return PaintManager.color;
	}
	
	/**
	 * Only BRUSH has its own opacity; BACKGROUND and FILL report 255.
	 */
	private static int getAlpha() {
		switch (type) {
		case BRUSH:
			return PaintManager.alpha;
		case BACKGROUND:
			return 255;
		case FILL:
			return 255;
		}
		return PaintManager.alpha;
	}

	/**
	 * BRUSH has no break, so it falls into the FILL case and writes the same value to
	 * PaintManager.color again. BACKGROUND writes MainView.background, and an unknown type writes
	 * nothing.
	 */
	private static void setColor(int color){
		switch (type) {
		case BRUSH:
			PaintManager.color = color;
		case FILL:
			PaintManager.color = color;
			break;
		case BACKGROUND:
			MainView.background = color;
			break;
		}
	}
	
	/**
	 * Only BRUSH stores opacity; other types ignore the value.
	 */
	private static void setAlpha(int alpha){
		switch (type) {
		case BRUSH:
			PaintManager.alpha = alpha;
			break;
		}
	}
	
	/**
	 * Installs a new handler, then starts a colors search for the text, passing 50 to the URL
	 * builder. The completion listener wraps the result list in an UPDATE message. Because this
	 * handler is created on the thread handling the key press, the list is applied on that thread.
	 */
	protected static void colorSearch(String search) {
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case UPDATE:
					searchPanel.setVisibility(View.VISIBLE);
					List<Colour> colours = (List<Colour>) msg.obj;
					// The old adapter is detached before the new one is set. The results are
					// copied into a List<Object> because the adapter takes that type.
					searchList.setAdapter(null);
					List<Object> list = new LinkedList<Object>();
					for (Object o : colours) {
						list.add(o);
					}
					ListColourAdapter adapter = new ListColourAdapter(activity, (List<Object>)list);
					searchList.setAdapter(adapter);
	        
					// The collapser is shown with the collapse image, matching the panel that was
					// just opened.
					colorCollapser.setVisibility(View.VISIBLE);
					colorCollapser.setBackgroundResource(R.drawable.collapse_button);
					break;
				}
			}
		};
		ColourLovers.getColors(
				ColourLovers.getColorsSearchUrl(
						"http://www.colourlovers.com/api//colors",
						search, 
						50),
						new OnColorsCompletionListener(){
							@Override
							public void onCompletion(List<Colour> colours) {
								Message msg = handler.obtainMessage(UPDATE);
								msg.obj = colours;
								handler.sendMessage(msg);
							}
			
		});
	}

	/**
	 * Works like colorSearch but for palettes, which are shown in the palette list. The panel
	 * opens at once, before any result arrives.
	 */
	protected static void paletteSearch(String search) {
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case UPDATE:
					List<Palette> palettes = (List<Palette>) msg.obj;
					searchList2.setAdapter(null);
					List<Object> list = new LinkedList<Object>();
					for (Object o : palettes) {
						list.add(o);
					}
					ListPaletteAdapter adapter = new ListPaletteAdapter(activity, (List<Object>)list);
					searchList2.setAdapter(adapter);
					break;
				}
			}
		};
		searchPanel2.setVisibility(View.VISIBLE);
		ColourLovers.getPalettes(
				ColourLovers.getPalettesSearchUrl(
						"http://www.colourlovers.com/api//palettes",
						search, 
						50), 
						new OnPalettesCompletionListener(){
							@Override
							public void onCompletion(List<Palette> palettes) {
								Message msg = handler.obtainMessage(UPDATE);
								msg.obj = palettes;
								handler.sendMessage(msg);
							}
			
		});
	}
	
	/**
	 * Searches colors, not palettes, and passes the results to updateColorBook. That method
	 * recolors the swatch grid's buttons without changing the stored swatch preferences.
	 */
	protected static void paletteSearch(String search, final ViewGroup swatchesBar) {
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case UPDATE:
					List<Colour> colours = (List<Colour>) msg.obj;
					updateColorBook(swatchesBar, colours);
					break;
				}
			}
		};
		ColourLovers.getColors(
				ColourLovers.getColorsSearchUrl(
						"http://www.colourlovers.com/api//colors",
						search, 
						50),
						new OnColorsCompletionListener(){
							@Override
							public void onCompletion(List<Colour> colours) {
								Message msg = handler.obtainMessage(UPDATE);
								msg.obj = colours;
								handler.sendMessage(msg);
							}
			
		});
	}
	
	/**
	 * Shows search results in the grid in row-major order: index 0 is row 1 column 1, and index 5
	 * is row 2 column 1.
	 */
	public static void updateColorBook(ViewGroup swatchesBar, List<Colour> colours){
		
		RoundedColorButton button_1_1 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_1_1);
		RoundedColorButton button_1_2 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_1_2);
		RoundedColorButton button_1_3 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_1_3);
		RoundedColorButton button_1_4 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_1_4);
		RoundedColorButton button_1_5 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_1_5);
		
		RoundedColorButton button_2_1 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_2_1);
		RoundedColorButton button_2_2 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_2_2);
		RoundedColorButton button_2_3 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_2_3);
		RoundedColorButton button_2_4 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_2_4);
		RoundedColorButton button_2_5 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_2_5);
		
		RoundedColorButton button_3_1 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_3_1);
		RoundedColorButton button_3_2 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_3_2);
		RoundedColorButton button_3_3 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_3_3);
		RoundedColorButton button_3_4 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_3_4);
		RoundedColorButton button_3_5 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_3_5);
		
		RoundedColorButton button_4_1 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_4_1);
		RoundedColorButton button_4_2 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_4_2);
		RoundedColorButton button_4_3 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_4_3);
		RoundedColorButton button_4_4 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_4_4);
		RoundedColorButton button_4_5 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_4_5);
		
		RoundedColorButton button_5_1 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_5_1);
		RoundedColorButton button_5_2 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_5_2);
		RoundedColorButton button_5_3 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_5_3);
		RoundedColorButton button_5_4 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_5_4);
		RoundedColorButton button_5_5 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_5_5);
		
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
		
		// Stops after 25 buttons or at the end of the list, whichever comes first. 3 colours fill
		// buttons 0 to 2 and leave the rest as they were, and 30 colours fill all 25. An empty
		// list changes nothing because size()-1 is -1.
		for (int i = 0 ; i < buttons.length && i <= colours.size()-1 ; i++) {
			Colour colour = colours.get(i);
			buttons[i].setBackgroundColor(colour.color);
		}
	}
	
	/**
	 * Puts the given colours at the front of the grid in the same row-major order and moves the
	 * existing swatches toward the end.
	 */
	public static void pushColorBook(ViewGroup swatchesBar, List<Colour> colours){
		
		RoundedColorButton button_1_1 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_1_1);
		RoundedColorButton button_1_2 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_1_2);
		RoundedColorButton button_1_3 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_1_3);
		RoundedColorButton button_1_4 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_1_4);
		RoundedColorButton button_1_5 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_1_5);
		
		RoundedColorButton button_2_1 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_2_1);
		RoundedColorButton button_2_2 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_2_2);
		RoundedColorButton button_2_3 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_2_3);
		RoundedColorButton button_2_4 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_2_4);
		RoundedColorButton button_2_5 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_2_5);
		
		RoundedColorButton button_3_1 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_3_1);
		RoundedColorButton button_3_2 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_3_2);
		RoundedColorButton button_3_3 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_3_3);
		RoundedColorButton button_3_4 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_3_4);
		RoundedColorButton button_3_5 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_3_5);
		
		RoundedColorButton button_4_1 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_4_1);
		RoundedColorButton button_4_2 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_4_2);
		RoundedColorButton button_4_3 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_4_3);
		RoundedColorButton button_4_4 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_4_4);
		RoundedColorButton button_4_5 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_4_5);
		
		RoundedColorButton button_5_1 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_5_1);
		RoundedColorButton button_5_2 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_5_2);
		RoundedColorButton button_5_3 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_5_3);
		RoundedColorButton button_5_4 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_5_4);
		RoundedColorButton button_5_5 = (RoundedColorButton) swatchesBar.findViewById(R.id.color_5_5);
		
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
		
		// new colors go first, pushing the existing ones down
		List<Integer> newColors = new LinkedList<Integer>();
		for(Colour c : colours){
			newColors.add(c.color);
		}
		// Existing colours are read from each button's color field and appended after the new
		// ones, so the list holds colours.size() + 25 entries.
		for (int i = 0 ; i < 25 ; i++) {
			newColors.add(buttons[i].color);
		}
		
		// Only the first 25 entries are shown. With 3 new colours, they take buttons 0 to 2, old
		// buttons 0 to 21 move to 3 to 24, and old 22 to 24 are no longer shown. An empty list
		// leaves the grid as it was.
		for (int i = 0 ; i < 25 ; i++) {
			buttons[i].setBackgroundColor(newColors.get(i));
		}
	}
	
	/**
	 * List adapter over the colors search results. Items are held as Object and cast to Colour
	 * when a row is bound.
	 */
	static class ListColourAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Context context;
		public List<Object> list;
		
		/**
		 * Keeps the given list by reference, and getCount and getItem read it directly.
		 */
		public ListColourAdapter(Context context, List<Object> files) {
			this.context = context;
			list = files;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches a row's swatch and label so that a recycled row skips findViewById.
		 */
		public class ViewHolder{
			public RoundedColorButton colorButton;
			public TextView textView;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		    
		ViewHolder holder;
		    
		// A new row is inflated only when there is no view to reuse; otherwise the holder comes
		// from the view's tag.
		if(convertView==null) {
		    	vi = inflater.inflate(R.layout.colour_view, null);
		    	RoundedColorButton cv = (RoundedColorButton) vi.findViewById(R.id.colour_view);
		    	TextView text = (TextView) vi.findViewById(R.id.text_view);
		    	
		    	holder = new ViewHolder();
			    holder.colorButton = cv;
			    holder.textView = text;
			    vi.setTag(holder);
		    }
		    else 
		        holder=(ViewHolder)vi.getTag();
		    
		    RoundedColorButton cv = holder.colorButton;
			TextView text = holder.textView;
		    final Colour colour = (Colour) list.get(position);
		    // The listener is set on every bind because a recycled row may have shown another
		    // colour. A tap closes the search panel and loads this colour into the picker.
		    cv.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					searchPanel.setVisibility(View.GONE);
					picker.update(colour.color);
				}
		    });
		    cv.setBackgroundColor(colour.color);
		    text.setText(colour.title.toUpperCase());
		    // Sets label contrast: if the third value from HSLColor.fromRGB is above 0.3, the text
		    // is dark gray; otherwise it is light gray.
		    float[] hsl = new float[3];
		    HSLColor.fromRGB(colour.color, hsl);
		    if (hsl[2] > 0.3f) {
		    	text.setTextColor(Color.DKGRAY);
		    } else {
		    	text.setTextColor(Color.LTGRAY);
		    }
		    return vi;
		}
	}
	
	/**
	 * Follows the same pattern as ListColourAdapter, but for palette results, with a
	 * RoundedPaletteButton in each row.
	 */
	static class ListPaletteAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Context context;
		public List<Object> list;
		
		public ListPaletteAdapter(Context context, List<Object> files) {
			this.context = context;
			list = files;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder{
			public RoundedPaletteButton colorButton;
			public TextView textView;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi=convertView;
			
			ViewHolder holder;
			
			// As in the colour list, a row is inflated only when none is passed in for reuse.
			if(convertView==null) {
				vi = inflater.inflate(R.layout.palette_view, null);
				RoundedPaletteButton cv = (RoundedPaletteButton) vi.findViewById(R.id.colour_view);
				TextView text = (TextView) vi.findViewById(R.id.text_view);
				
				holder = new ViewHolder();
				holder.colorButton = cv;
				holder.textView = text;
				vi.setTag(holder);
			}
			else
			holder=(ViewHolder)vi.getTag();
			
			RoundedPaletteButton cv = holder.colorButton;
			TextView text = holder.textView;
		    final Palette palette = (Palette) list.get(position);
		    // A tap hides the palette panel and hands this palette to paletteButton.
		    cv.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					searchPanel2.setVisibility(View.GONE);
					paletteButton.setPalette(palette);
				}
		    });
		    cv.setPalette(palette);
		    text.setText(palette.title.toUpperCase());
		    // Text color uses the palette's average brightness, with the same 0.3 cutoff as the
		    // colour list.
		    if (palette.getAverageBrightness() > 0.3f) {
		    	text.setTextColor(Color.DKGRAY);
		    } else {
		    	text.setTextColor(Color.LTGRAY);
		    }
		    return vi;
		}
	}
	
}
