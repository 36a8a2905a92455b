/*
 * Paints each dab of a painter brush with dry, broken bristle marks. A mask bitmap collects small
 * blurred spots dab after dab, and fewer spots are added as the inherited length grows. For each
 * dab a second bitmap is filled with the colour, the randomly rotated mask is cut out of it, the
 * result is clipped to the brush head and drawn on the target canvas. On the last point spots are
 * erased instead, and destroy wipes the mask. Three extra settings are stored per preset in
 * SharedPreferences and edited through sliders added to the brush dialog.
 */
package com.dalvetec.painter.brushes.paintbrushes;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.sketchbook.CustomStrokeView;
import com.dalvetec.infinitestudio.sketchbook.Symmetry;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushEngine;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.infinitestudio.utils.UsefulMethods;
import com.dalvetec.painter.brushes.PainterStandard;
import com.dalvetec.painterfull.PainterMain;
import com.dalvetec.painterfull.R;

public class DryBristle extends PainterStandard {

	/**
	 * Key prefixes; each is joined with PREF_KEY, "_PRESET_" and the preset, giving keys such as
	 * PREF_DRYOUT_RATEDRY_BRISTLES_PRESET_ followed by the preset.
	 */
	public static final String PREF_DRYOUT_END = "PREF_DRYOUT_END";
	public static final String PREF_DRYOUT_RATE = "PREF_DRYOUT_RATE";
	public static final String PREF_DRYOUT_INTENSITY = "PREF_DRYOUT_INTENSITY";

	/**
	 * Mask of dry spots, sized like the head; spots pile up across dabs until destroy or the next
	 * init clears it.
	 */
	public Bitmap mapBit;
	public Canvas mapCanvas;
	/**
	 * Scratch bitmap rebuilt on every dab: colour, minus the mask, clipped to the head.
	 */
	public Bitmap dstBit;
	public Canvas dstCanvas;

	/**
	 * Number of spots erased on the last point of a stroke; default 10.
	 */
	public int endArtifacts = 0;
	/**
	 * Numerator of the per-dab spot count; 0 turns dryout off completely.
	 */
	public int dryoutRate = 0;
	/**
	 * Exponent on length when dividing dryoutRate; larger values make the spot count fall faster
	 * along the stroke.
	 */
	public float intensity = .1f;

	Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint dstIn = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint dstOut = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Must run once BrushEngine.head is set, because both bitmaps take its size; load calls it
	 * last, which also discards earlier spots.
	 */
	public void init() {
		Bitmap head = BrushEngine.head;
		dstBit = Bitmap.createBitmap(head.getWidth(), head.getHeight(), Bitmap.Config.ARGB_8888);
		dstCanvas = new Canvas(dstBit);
		mapBit = Bitmap.createBitmap(head.getWidth(), head.getHeight(), Bitmap.Config.ARGB_8888);
		mapCanvas = new Canvas(mapBit);

		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(1);
		stroke.setAlpha(200);

		// DST_OUT removes colour where the mask is opaque; DST_IN keeps colour only inside the
		// head's alpha.
		dstIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		dstOut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// CLEAR erases to transparent; the blur softens the edge of each erased spot.
		clear.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));
		clear.setAlpha(200);

		fill.setAlpha(200);
		fill.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));
	}

	@Override
	public void drawHead(Canvas holder, float x, float y, float scale, float theta, int color, boolean lastPoint) {
		int number;
		if (lastPoint) {
			number = endArtifacts;
		} else {
			// With dryoutRate 100, intensity 0.5 and length 400 this is 100 / 20 = 5 spots; at
			// length 10000 it drops to 1.
			number = (int) (dryoutRate / Math.pow(length, intensity));
		}
		// Because of this clamp the last point still erases one spot when endArtifacts is 0,
		// unless dryoutRate is 0.
		if (number < 1)
			number = 1; //always draw at least 1 into the map
		if (dryoutRate == 0)
			number = 0; //don't draw any dryout pixels
		for (int i = 0; i < number; i++) {
			float width = mapCanvas.getWidth();
			float height = mapCanvas.getHeight();
			// Spot centres fall anywhere in the mask; the radius comes from UsefulMethods.rand(2,
			// 4).
			float sX = UsefulMethods.rand(0, width);
			float sY = UsefulMethods.rand(0, height);
			float eX = UsefulMethods.rand(0, width);
			float eY = UsefulMethods.rand(0, height);
			float size = (float) UsefulMethods.rand(2, 4);
			// Ordinary points add blurred spots; the last point erases spots with the clear paint.
			mapCanvas.drawCircle(sX, sY, size, lastPoint ? clear : fill);
		}

		Bitmap head = BrushEngine.head;
		// SRC replaces every pixel, so nothing from the previous dab carries over.
		dstCanvas.drawColor(color, PorterDuff.Mode.SRC);

		dstCanvas.save();//rotate
		// A random turn about the centre makes the same mask fall differently on each dab.
		dstCanvas.rotate((float) Math.random() * 360, dstCanvas.getWidth() / 2, dstCanvas.getHeight() / 2);
		dstCanvas.drawBitmap(mapBit, 0, 0, dstOut);
		dstCanvas.restore();

		// Leaves the head's shape in the brush colour with the spots punched out.
		dstCanvas.drawBitmap(head, 0, 0, dstIn);

		holder.save();
		holder.translate(x, y);
		holder.scale(scale, scale);
		holder.rotate(theta);
		// Centred on (x, y) using the inherited width and height, after scaling and turning by
		// theta.
		holder.drawBitmap(dstBit, -this.getWidth() / 2f, -this.getHeight() / 2f, null);
		holder.restore();
		float max = 50;
		// Dirty area is a fixed half extent of 50 scaled with the dab: at scale 2 and x 300 it
		// spans 200 to 400 horizontally.
		updateStrokeRect(x - max * scale, y - max * scale, x + max * scale, y + max * scale);
	}

	/**
	 * Built from the stored preferences, so the copy gets the saved values, not unsaved edits held
	 * in this object.
	 */
	public Brush copy() {
		Brush brush = new DryBristle();
		brush.load(PainterMain.prefs);
		return brush;
	}

	public void destroy() {
		super.destroy();
		// CLEAR over the whole map wipes every spot.
		mapCanvas.drawPaint(clear);
	}

	@Override
	public void save(SharedPreferences prefs) {
		// The keys below embed PREF_KEY, so it is set before anything is written.
		PREF_KEY = "DRY_BRISTLES";
		super.save(prefs);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(PREF_DRYOUT_RATE + PREF_KEY + "_PRESET_" + preset, dryoutRate);
		edit.putInt(PREF_DRYOUT_END + PREF_KEY + "_PRESET_" + preset, endArtifacts);
		edit.putFloat(PREF_DRYOUT_INTENSITY + PREF_KEY + "_PRESET_" + preset, intensity);
		edit.commit();
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "DRY_BRISTLES";
		BASE_HEAD = 203;
		DEFAULT_SPREAD = 0.8f;
		DEFAULT_HEAD_ROLL = 1;
		DEFAULT_TAPER_ENDS = true;
		DEFAULT_FADE_ENDS = true;
		DEFAULT_BLEND_MIX_IN = true;
		DEFAULT_BLEND_MIX_AMOUNT = 0.5f;
		DEFAULT_PRESSURE_EFFECTS = 2;
		super.load(prefs);

		// These fallbacks must match the values written by resetToDefaultSettings.
		dryoutRate = prefs.getInt(PREF_DRYOUT_RATE + PREF_KEY + "_PRESET_" + preset, 100);
		endArtifacts = prefs.getInt(PREF_DRYOUT_END + PREF_KEY + "_PRESET_" + preset, 10);
		intensity = prefs.getFloat(PREF_DRYOUT_INTENSITY + PREF_KEY + "_PRESET_" + preset, .5f);

		// Runs after super.load, so the bitmaps take the head size as it stands then.
		init();//create/reset canvases
	}

	@Override
	public void resetToDefaultSettings(SharedPreferences prefs) {
		// Writes only to prefs; the fields keep their values until load runs again, and the keys
		// use the PREF_KEY left by an earlier load or save.
		super.resetToDefaultSettings(prefs);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(PREF_DRYOUT_RATE + PREF_KEY + "_PRESET_" + preset, 100);
		edit.putInt(PREF_DRYOUT_END + PREF_KEY + "_PRESET_" + preset, 10);
		edit.putFloat(PREF_DRYOUT_INTENSITY + PREF_KEY + "_PRESET_" + preset, .5f);
		edit.commit();
	}

	@Override
	public void setupDialog(View holder, final CustomStrokeView strokeView) {
		super.setupDialog(holder, strokeView);
		TableLayout tb = ((TableLayout) holder.findViewById(R.id.brush_attributes_table));

		// Rows are inserted from index 0 upward, so these six rows sit above the inherited ones in
		// this order.
		int whereToPutIt = 0;

		TableRow.LayoutParams showUp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		// Span 2 lets each slider cover both columns of the label row above it.
		showUp.span = 2;

		TableRow r11 = new TableRow(holder.getContext());
		TextView opacity = new TextView(holder.getContext());
		opacity.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		opacity.setText(Strings.get(R.string.dryout_rate));
		r11.addView(opacity);
		final TextView dryoutRateValue = new TextView(holder.getContext());
		dryoutRateValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		dryoutRateValue.setText("" + dryoutRate);
		dryoutRateValue.setGravity(Gravity.RIGHT);

		r11.addView(dryoutRateValue);

		tb.addView(r11, whereToPutIt++);

		TableRow r12 = new TableRow(holder.getContext());

		final SeekBar dryoutRateSeek = new SeekBar(holder.getContext());
		dryoutRateSeek.setBackgroundResource(R.drawable.slider);
		dryoutRateSeek.setProgressDrawable(PainterMain.res.getDrawable(R.drawable.indent));
		dryoutRateSeek.setThumb(PainterMain.res.getDrawable(R.drawable.knob));
		dryoutRateSeek.setMax(200);
		dryoutRateSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// On release the brush is made current, paint, brush and symmetry state are
				// rebuilt, and the result is handed to the stroke view.
				BrushManager.brush = DryBristle.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				strokeView.setBrush(BrushManager.brush);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {

				// Updated live while dragging, so dabs use the new rate before release.
				dryoutRate = progress;
				dryoutRateValue.setText("" + dryoutRate);

			}

		});
		dryoutRateSeek.setProgress(dryoutRate);
		r12.addView(dryoutRateSeek, showUp);
		tb.addView(r12, whereToPutIt++);

		TableRow r13 = new TableRow(holder.getContext());
		TextView endAmount = new TextView(holder.getContext());
		endAmount.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		endAmount.setText(Strings.get(R.string.end_artifacts));
		r13.addView(endAmount);
		final TextView endArtifactsValue = new TextView(holder.getContext());
		endArtifactsValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		endArtifactsValue.setText("" + endArtifacts);
		endArtifactsValue.setGravity(Gravity.RIGHT);

		r13.addView(endArtifactsValue);

		tb.addView(r13, whereToPutIt++);

		TableRow r14 = new TableRow(holder.getContext());

		final SeekBar endArtifactsSeek = new SeekBar(holder.getContext());
		endArtifactsSeek.setBackgroundResource(R.drawable.slider);
		endArtifactsSeek.setProgressDrawable(PainterMain.res.getDrawable(R.drawable.indent));
		endArtifactsSeek.setThumb(PainterMain.res.getDrawable(R.drawable.knob));
		// No setMax here, so the SeekBar default maximum of 100 applies.
		endArtifactsSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				BrushManager.brush = DryBristle.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				strokeView.setBrush(BrushManager.brush);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {

				endArtifacts = progress;
				endArtifactsValue.setText("" + endArtifacts);

			}

		});
		endArtifactsSeek.setProgress(endArtifacts);
		r14.addView(endArtifactsSeek, showUp);
		tb.addView(r14, whereToPutIt++);

		TableRow r15 = new TableRow(holder.getContext());
		TextView intensityText = new TextView(holder.getContext());
		intensityText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		intensityText.setText(Strings.get(R.string.intensity));
		r15.addView(intensityText);
		final TextView intensityValue = new TextView(holder.getContext());
		intensityValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		intensityValue.setText("" + (int) (intensity));
		intensityValue.setGravity(Gravity.RIGHT);

		r15.addView(intensityValue);

		tb.addView(r15, whereToPutIt++);

		TableRow r16 = new TableRow(holder.getContext());

		final SeekBar intensitySeek = new SeekBar(holder.getContext());
		intensitySeek.setBackgroundResource(R.drawable.slider);
		intensitySeek.setProgressDrawable(PainterMain.res.getDrawable(R.drawable.indent));
		intensitySeek.setThumb(PainterMain.res.getDrawable(R.drawable.knob));
		intensitySeek.setMax(100);
		intensitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				BrushManager.brush = DryBristle.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				strokeView.setBrush(BrushManager.brush);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {

				// Progress 0 gives 1.0, 50 gives 0.525, 100 gives 0.05, so the exponent never
				// reaches 0.
				intensity = ((100 - progress) / 100f) * .95f + .05f;
				intensityValue.setText("" + progress);

			}

		});
		// Approximate inverse of the mapping: intensity 0.5 gives 52, which the listener turns
		// back into about 0.506 when the progress changes.
		intensitySeek.setProgress((int) (-105.0f * (intensity - 1)));
		r16.addView(intensitySeek, showUp);
		tb.addView(r16, whereToPutIt++);

	}

}
