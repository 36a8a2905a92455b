/*
 * Stamps text along a stroke, one character per head, cycling through a string the user can set.
 * characters is saved and loaded per preset under a key built from PREF_TEXT_CHARACTERS, the fixed
 * PREF_KEY and the preset. setupDialog adds a text field that replaces the string and rebuilds the
 * active brush on each edit. index marks the next character and carries over from one stroke to
 * the next unless refreshIndex is set.
 */
package com.dalvetec.painter.brushes.master;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.sketchbook.CustomStrokeView;
import com.dalvetec.infinitestudio.sketchbook.Symmetry;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.painter.brushes.PainterStandard;
import com.dalvetec.painterfull.PainterMain;
import com.dalvetec.painterfull.R;

public class TextBrush extends PainterStandard {
	
	public static final String PREF_TEXT_CHARACTERS = "PREF_TEXT_CHARACTERS";
	public static final String DEFAULT_TEXT_CHARACTERS = Strings.get(R.string.text_start_string);

	private Paint textPaint;
	
	String characters = Strings.get(R.string.text_start_string);
	/**
	 * Position of the next character. When repeat is set it wraps to 0 after the last character;
	 * otherwise it stops at the end and nothing more is drawn.
	 */
	int index = 0;
	boolean repeat = true;
	boolean refreshIndex = false;
	
	public TextBrush() {
		super();
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}
	
	@Override
	public Brush copy() {
		Brush brush = new TextBrush();
		brush.load(PainterMain.prefs);
		return brush;
	}

	@Override
	public void drawHead(Canvas canvas, float x, float y, float scale, float angle, int color, boolean head) {
		// Glyph size follows the scale, 100 units at scale 1, which is the same span the dirty
		// rect below covers.
		textPaint.setTextSize(100*scale);
		textPaint.setColor(color);
		canvas.save();
		// Translating and then rotating turns the glyph around the stamp point. With center
		// alignment and the baseline at 0, the glyph sits above the point and is centered
		// horizontally.
		canvas.translate(x, y);
		canvas.rotate(angle);
		char[] chars = characters.toCharArray();
		// Catches an index left past the end, for example after the string was shortened in the
		// dialog. With an empty string no character is drawn and only the dirty rect is updated.
		if(repeat && index >= chars.length) index = 0;
		if(index < chars.length) {
			canvas.drawText(""+chars[index], 0, 0, textPaint);
			index++;
			// With "ab", the first call draws 'a' and sets index to 1. The second call draws 'b',
			// so index reaches 2 and wraps to 0.
			if(index > chars.length - 1 && repeat) {
				index = 0;
			}
		}
		canvas.restore();
		updateStrokeRect(x-scale*50, y-scale*50, scale*50 + x, 50*scale+y);
	}

	@Override
	public void destroy() {
		super.destroy();
		if(refreshIndex) index = 0;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		// PREF_KEY is fixed before super.save so that the inherited settings and the characters
		// entry use the same key.
		PREF_KEY = "TEXT_BRUSH";
		super.save(prefs);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(PREF_TEXT_CHARACTERS+PREF_KEY+"_PRESET_"+preset, characters);
		edit.commit();
	}

	@Override
	public void load(SharedPreferences prefs) {
		// The key, the defaults and adjustSpread are all set before super.load so that they are in
		// place when it runs.
		PREF_KEY = "TEXT_BRUSH";
		DEFAULT_SPREAD = 1.5f;
		DEFAULT_HEAD_ROLL = 1;
		DEFAULT_PRESSURE_EFFECTS = 2;
		adjustSpread = false;
		super.load(prefs);
		characters = prefs.getString(PREF_TEXT_CHARACTERS+PREF_KEY+"_PRESET_"+preset, DEFAULT_TEXT_CHARACTERS);
	}
	
	@Override
	public void setupDialog(View brushDialog, final CustomStrokeView strokeView) {
		super.setupDialog(brushDialog, strokeView);
		// Initialize tablelayout
		TableLayout tb = (TableLayout) brushDialog.findViewById(R.id.brush_attributes_table);
		int i = 0;
		
		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		params.span = 2;
		
		TableRow row11 = new TableRow(brushDialog.getContext());
		EditText editText = new EditText(brushDialog.getContext());
		editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		editText.setText(characters+"");
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every change, not only when the dialog closes. It stores the new string,
				// rebuilds the active brush from this instance and hands the brush back to the
				// stroke view.
				characters = s.toString();
				BrushManager.brush = 	TextBrush.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				strokeView.setBrush(TextBrush.this);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
			}
			
		});
		row11.addView(editText, params);
		// Inserted at position 0, so the text field sits above any rows already in the table.
		tb.addView(row11, i++);
	}
	
}
