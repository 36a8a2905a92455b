/*
 * Stamps text along a stroke, one character per dab, taken in turn from a user-editable string.
 * drawHead draws the character at index, rotated by the head angle and sized from the scale, then
 * advances index and wraps it back to 0 when repeat is set. destroy resets index when refreshIndex
 * is set. save and load store the string per preset under the fixed key TEXT_BRUSH. The dialog
 * adds an edit box whose every change replaces the string and rebuilds the shared brush.
 */
package com.drabelio.sketch.brushes.master;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.dalvetec.painterfull.Main;
import com.dalvetec.painterfull.R;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.CustomStrokeView;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.Strings;
import com.drabelio.sketch.brushes.Symmetry;

public class TextBrush extends Standard {

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public static final String PREF_TEXT_CHARACTERS = "PREF_TEXT_CHARACTERS";

	public static final String DEFAULT_TEXT_CHARACTERS = Strings.get(R.string.text_start_string);
	/**
	 * The characters to stamp, with index pointing at the next one to draw.
	 */
	String characters = Strings.get(R.string.text_start_string);
	int index = 0;
	/**
	 * When repeat is false, index stops at the end of the string and no more characters are drawn
	 * until it is reset.
	 */
	boolean repeat = true;
	boolean refreshIndex = false;

	public TextBrush(){
		// Centre alignment makes each glyph sit horizontally on the head point; the baseline stays
		// at the point's y.
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
    public Brush copy(){
		Brush brush = new TextBrush();
		brush.load(Main.prefs);
		return brush;
	}

	@Override
	public void drawHead(Canvas canvas, float x, float y, float scale, float angle, int color, boolean head) {
		// The text size follows the head size: a scale of 0.3 gives 30-unit glyphs.
		textPaint.setTextSize(scale * 100f);
		textPaint.setColor(color);
		// The translate and rotate are wrapped in save and restore, so the glyph turns about the
		// head point without changing the canvas for later drawing.
		canvas.save();
		canvas.translate(x, y);
		canvas.rotate(angle);
		char[] chars = characters.toCharArray();
		// Cycling example with "AB": the first dab draws A and index becomes 1; the second draws B
		// and index wraps to 0. An empty string draws nothing, but the circle is still added.
		if (repeat && index >= chars.length) {
			index = 0;
		}
		if(index < chars.length){
			canvas.drawText(chars[index] + "", 0, 0, textPaint);
			index++;
			if (index > chars.length - 1 && repeat) {
				index = 0;
			}
		}
		canvas.restore();
		// Adds a circle at the head with radius scale * 100 to strokePath.
		strokePath.addCircle(x, y, scale * 100f, Path.Direction.CW);
	}

	@Override
	public void destroy() {
		super.destroy();
		// Resets index only when refreshIndex is set; otherwise the next stroke continues from
		// where this one stopped.
		if(refreshIndex) {
			index = 0;
		}
	}

	@Override
    public void save(SharedPreferences prefs){
		// PREF_KEY is fixed before the base save, so the base keys and the character key are all
		// filed under TEXT_BRUSH.
		PREF_KEY = "TEXT_BRUSH";
        super.save(prefs);
        SharedPreferences.Editor edit = prefs.edit();
		edit.putString(PREF_TEXT_CHARACTERS + PREF_KEY + "_PRESET_" + preset, characters);
        edit.commit();
    }

    @Override
    public void load(SharedPreferences prefs){
		PREF_KEY = "TEXT_BRUSH";
		DEFAULT_SPREAD = 1.5f;
		DEFAULT_HEAD_ROLL = 1;
		DEFAULT_PRESSURE_EFFECTS = 2;
		// These defaults and the adjustSpread flag are set before super.load runs, so they are in
		// place when the base load executes.
		adjustSpread = false;
		super.load(prefs);
		characters = prefs.getString(PREF_TEXT_CHARACTERS + PREF_KEY + "_PRESET_" + preset, DEFAULT_TEXT_CHARACTERS);
    }

	@Override
	public void setupDialog(View brushDialog, final CustomStrokeView strokeView) {
		super.setupDialog(brushDialog, strokeView);
		TableLayout tb = (TableLayout) brushDialog.findViewById(R.id.brush_attributes_table);
		int row = 0;

		TableRow.LayoutParams seekBarParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		seekBarParams.span = 2;

		//Create character edittext
		TableRow row11 = new TableRow(brushDialog.getContext());
		EditText editText = new EditText(brushDialog.getContext());
		editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		editText.setText("" + characters);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, so each keystroke stores the new string and rebuilds the
				// brush and symmetry before updating the preview.
				characters = s.toString();
				BrushManager.brush = TextBrush.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				strokeView.setBrush(TextBrush.this);
			}
		});
		row11.addView(editText, seekBarParams);
		tb.addView(row11, row++);
	}

}
