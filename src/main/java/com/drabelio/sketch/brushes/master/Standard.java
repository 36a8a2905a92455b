/*
 * Draws a stamp brush by walking the stroke path with PathMeasure and placing a rotated, scaled
 * head image at fixed steps, and keeps that brush's settings in a binary stream, SharedPreferences
 * presets and a settings dialog. Each draw call works out one alpha, color and size from the
 * paint, Pressure and the fade or mix state, then steps from prevDistance to the path's current
 * length. Along the way it adjusts size and color per stamp for tapering, pressure interpolation
 * and smudging, and hands each stamp to drawHead, which positions it with the shared matrix, has
 * BrushEngine draw it and adds a circle to strokePath. prevDistance and prevPressure carry
 * progress from one draw call of a stroke to the next, so only the newly added part of the path is
 * stamped. saveParameters and loadParameters must keep the same field order, and each dialog
 * control edits fields live, then re-registers this brush with BrushManager and the stroke view
 * when the user lets go.
 */
package com.drabelio.sketch.brushes.master;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvetec.painterfull.Main;
import com.dalvetec.painterfull.R;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.CustomStrokeView;
import com.drabelio.sketch.ImageManager;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Rotation;
import com.drabelio.sketch.Strings;
import com.drabelio.sketch.brushes.BrushEngine;
import com.drabelio.sketch.brushes.Symmetry;

import custom.utils.Debugger;
import custom.utils.Line;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class Standard extends Brush {
	/**
	 * Gives the head angle of every stamp through getAngle; its type, angle, jitter, spin and
	 * spinAmount are edited in the dialog and stored per preset.
	 */
	public Rotation rotation = new Rotation(0);

	// parameters
	public float baseSpread;
	/**
	 * When set, head size is scaled down near the path start (stamps with i <= taperLength) and,
	 * on the finishing call, toward the path end.
	 */
	public boolean taper;
	/**
	 * Same as taper but scales the stamp alpha instead of its size, using fadeLength for the
	 * start.
	 */
	public boolean fadeTaper;
	/**
	 * Distance from the path start, in path units, within which the start taper is applied.
	 */
	public float taperLength;
	public float fadeLength;
	/**
	 * Makes spread follow this call's pressure-scaled size instead of PaintManager.width.
	 */
	public boolean adjustSpread = false;
	/**
	 * Divides pressure by a speed factor at high speed, and also turns on per-stamp pressure
	 * interpolation when Pressure.on is false.
	 */
	public boolean pinch = false;
	/**
	 * Multiplies pressure by the same speed factor, but only when that factor is above 1, so it
	 * can only grow pressure.
	 */
	public boolean inflate = false;

	/**
	 * Head image name given to ImageManager at the end of load, so loading this brush also
	 * switches the drawn head.
	 */
	public String BASE_HEAD = "s1";
	/**
	 * Fallbacks for load and the values written by resetToDefaultSettings. A spread of 0.4 shows
	 * as slider progress 6 in the dialog: (0.4 - 0.1) / 4.9 * 100 = 6.12, truncated.
	 */
	public float DEFAULT_SPREAD = 0.4f;
	/**
	 * Roll type is the spinner position, so 1 selects the second entry of the list built in
	 * setupDialog, the tangent string.
	 */
	public int DEFAULT_HEAD_ROLL = 1;
	public float DEFAULT_HEAD_ANGLE = 0;
	public float DEFAULT_HEAD_JITTER = 0;
	public boolean DEFAULT_HEAD_SPIN = false;
	public float DEFAULT_HEAD_SPIN_AMOUNT = 0;
	public boolean DEFAULT_TAPER_ENDS = false;
	public boolean DEFAULT_FADE_ENDS = false;

	/** 
	 * WARNING: Only call the empty constructor if you are loading this Brush manually.
	 * Otherwise, use the other constructor. 
	 */
	public Standard(){

	}

	/**
	 * Builds a brush that can draw at once, unlike the empty constructor, and tags it with
	 * BrushManager.STANDARD as its type.
	 */
	public Standard(PaintTracer paint, Rotation rotation, float baseSpread, boolean taper, boolean fadeTaper) {
		super(paint);
		this.rotation = rotation;

		this.baseSpread = baseSpread;
		this.taper = taper;
		this.fadeTaper = fadeTaper;

		this.baseSpread = baseSpread;
		this.taper = taper;
		this.fadeTaper = fadeTaper;
		
		type = BrushManager.STANDARD;
	}

	/**
	 * Called repeatedly while a stroke grows and once more with finished set; it stamps only the
	 * part of the path past prevDistance and leaves both prevDistance and prevPressure ready for
	 * the next call.
	 */
	@Override
	public void draw(Canvas canvas, boolean finished) {

		// set initial distance to non-zero at the start of a stroke
		if(prevDistance == 0) {
			// A prevDistance of 0 means nothing has been stamped in this stroke yet; starting at 1
			// sets where the first stamp goes, and the current pressure becomes the base for
			// interpolation.
			prevDistance = 1;
			prevPressure = Pressure.pressure;
		}

		// decrement to 0
		if(mixOn) {
			// mixValue falls by mixDecay on every call and stops at 0. For example, 100 with a
			// decay of 10 reaches 0 after ten calls, after which the mix weight 1 - mixValue / 100
			// is 1, fully the sampled color.
			mixValue -= mixDecay;
			if(mixValue < 0) {
				mixValue = 0;
			}
		}

		// fade out decreases the alpha value by the decay rate
		int alpha = paint.getAlpha();
		if(fadeOut) {
			alphaValue -= alphaDecay;
			if(alphaValue < 0) alphaValue = 0;
			// alphaValue is a percentage, so a paint alpha of 200 with alphaValue 50 gives 100.
			alpha = (int) (alpha * (alphaValue / 100.0f));
			if(alpha < 0) alpha = 0;
		}

		// reference of current paint color
		int paintColor = paint.getColor();

		float pressure = Pressure.pressure;
		
		if(pinch){
			// speedPressure is speed to the power 0.6, so speed 4 gives about 2.3 and pressure is
			// divided by that; for factors between 0.5 and 1 the division raises pressure instead.
			float speedPressure = (float)Math.pow(Pressure.speed, 0.6f);
			if(speedPressure > 0.5f){
				pressure /= speedPressure;
			}
		}
		
		if(inflate){
			float speedPressure = (float)Math.pow(Pressure.speed, 0.6f);
			if(speedPressure > 1){
				pressure *= speedPressure;
			}
		}
		// maxPressure holds the highest pressure seen after pinch and inflate.
		if(pressure > maxPressure) maxPressure = pressure;

		// calculate modified alpha and color
		alpha = (int) (alpha *
				((Pressure.mode == Pressure.SCREEN || Pressure.mode == Pressure.BOTH) ? pressure : 1));
		// Pressure above 1 can push alpha past 255, so it is capped before Color.argb.
		if(alpha > 255) alpha = 255;
		int color = Color.argb(alpha,
				Color.red(paintColor),
				Color.green(paintColor),
				Color.blue(paintColor));
		// color that the end fading starts from
		int baseColor = color;
		
		// calculate stroke size based on user size parameter and pressure
		float size = paint.getStrokeWidth() *
				((Pressure.mode == Pressure.SIZE || Pressure.mode == Pressure.BOTH) ? pressure : 1);

		// a size of 0 is replaced by 1
		if(size == 0) size = 1;
		// Stored on the brush so code outside this method can read the size of the last call.
		this.size = size;

		// Step between stamps tied to the global width; with baseSpread 0.4, width 50 and sizeMul
		// 1 it is 0.4 * 10 * 50 / 50 = 4 path units.
		float spread = baseSpread * 10 * PaintManager.width / 50 * sizeMul;
		
		if(adjustSpread){
			// With adjustSpread the step follows the current size instead: baseSpread 0.4 and size
			// 40 give 0.4 * 40 / 4 = 4.
			spread = baseSpread * size / 2.0f / 2.0f;
		}

		// The measure covers the whole path every call, so distance is the total stroke length so
		// far, not just the newest part.
		PathMeasure measure = new PathMeasure(path, false);
		float distance = measure.getLength();
		
		float previous = prevDistance;
		this.length = distance;
		boolean dot = false;
		// this checks whether the stroke will be considered a dot or not
		if(this.dot && finished && distance < 5) {
			dot = true;
		}

		// draw a dot, or draw once the stroke and its undrawn part are long enough
		if((finished && dot) || !(length < 5 || distance - prevDistance < 5)) {

			// set the step size used in the loop to draw the stroke
			float change = 1 * spread;
			// The step is floored at 1 so the loop always moves forward; a spread of 0 would
			// otherwise give a step of 0.
			if(change < 1) {
				change = 1;
			}
			
			float[] tan = new float[2];
			float[] pos = new float[2];

			// Scale factor that turns the head image's BrushEngine width into the wanted stamp
			// size.
			float ratio = size / getWidth();

			// Length of the segment added since the last stamp; later steps use it for taper and
			// smudge fractions.
			float dr = distance - prevDistance;

			// if blend then blend color based on distance and canvas color
			int smudgeClr = color;
			int prevSmudgeClr = color;
			// Blend samples the canvas color at the path end and makes it the smudge target;
			// smudgeClr keeps the starting color.
			if(blend) {
				measure.getPosTan(distance, pos, tan);
				int cl = getBlendColor(pos[0], pos[1], paint.getColor(), (int)paint.getStrokeWidth(), origPaint.getAlpha());
				paint.setColor(cl);
				prevSmudgeClr = cl;
			}

			// if mix then mix with underlying color
			else if(mixOn) {
				measure.getPosTan(distance, pos, tan);
				int newColor = getBlendColor(pos[0], pos[1], paint.getColor(), (int)paint.getStrokeWidth(), origPaint.getAlpha());
				int colorA = Color.alpha(paintColor);
				int colorR = Color.red(paintColor);
				int colorG = Color.green(paintColor);
				int colorB = Color.blue(paintColor);
				int newColorA = Color.alpha(newColor);
				int newColorR = Color.red(newColor);
				int newColorG = Color.green(newColor);
				int newColorB = Color.blue(newColor);
				// Each channel moves from the paint color toward the sampled color by 1 - mixValue
				// / 100. With mixValue 25 the weight is 0.75, so a red of 200 over a sampled 100
				// gives 200 - 100 * 0.75 = 125.
				colorA = (int) (colorA + (newColorA - colorA) * (1.0f - (mixValue / 100.0f)));
				colorR = (int) (colorR + (newColorR - colorR) * (1.0f - (mixValue / 100.0f)));
				colorG = (int) (colorG + (newColorG - colorG) * (1.0f - (mixValue / 100.0f)));
				colorB = (int) (colorB + (newColorB - colorB) * (1.0f - (mixValue / 100.0f)));
				newColor = Color.argb(colorA, colorR, colorG, colorB);
				paint.setColor(newColor);
				color = newColor;
				prevSmudgeClr = color;
			}

			// if fade out then scale alpha by the remaining fade value
			if(fadeOut) {
				// The faded alpha is taken from the color after blend or mix, and it also becomes
				// the smudge target.
				baseColor = color;
				int fadedAlpha = (int) (Color.alpha(baseColor) * (alphaValue / 100.0f));
				baseColor = Color.argb(fadedAlpha,
						Color.red(baseColor),
						Color.green(baseColor),
						Color.blue(baseColor));
				color = baseColor;
				prevSmudgeClr = baseColor;

				paint.setColor(color);
			}
			Debugger.print("force = "+dot);
			// loop runs at least once for a dot
			for(float i = prevDistance; i < distance || dot; dot = false, i += change) {

				// if tapering then set new size based on distance
				if(taper && finished) {
					// realLength works out to i - prevDistance, so taperInterp gets the distance
					// still left to the path end, with dr as the span.
					float realLength = dr - (distance - i);
					realLength = taperInterp.interpolate(1.0f, dr - realLength, dr);
					ratio = size * realLength / getWidth();
				}
				if(fadeTaper && finished) {
					float realLength = dr - (distance - i);
					realLength = fTaperInterp.interpolate(1.0f, dr - realLength, dr);
					int fadeAlpha = (int) (Color.alpha(baseColor) * realLength);
					if(fadeAlpha > 255) fadeAlpha = 255;
					if(fadeAlpha < 0) fadeAlpha = 0;
					int cl = Color.argb(fadeAlpha,
							Color.red(baseColor),
							Color.green(baseColor),
							Color.blue(baseColor));
					color = cl;
				}

				// Start taper: taperInterp gets the stamp's distance from the path start, over
				// taperLength.
				if(taper && i <= taperLength) {
					float realLength = taperInterp.interpolate(1.0f, i, taperLength);
					ratio = size * realLength / getWidth();
				}
				// Same start rule as the size taper, applied to alpha over fadeLength, with the
				// result clamped to 0..255.
				if(fadeTaper && i <= fadeLength) {
					float realLength = fTaperInterp.interpolate(1.0f, i, fadeLength);
					int fadeAlpha = (int) (Color.alpha(baseColor) * realLength);
					if(fadeAlpha > 255) fadeAlpha = 255;
					if(fadeAlpha < 0) fadeAlpha = 0;
					int cl = Color.argb(fadeAlpha,
							Color.red(baseColor),
							Color.green(baseColor),
							Color.blue(baseColor));
					color = cl;
				}

				// linear pressure changes overrides current pressure
				if(Pressure.on || pinch) {

					float realLength = dr - (distance - i);
					realLength = linear.interpolate(pressure - prevPressure,
							dr - realLength, dr);
					float realPressure = pressure - realLength;
					if(realPressure < 0) realPressure = 0;
					if(Pressure.mode == Pressure.SIZE || Pressure.mode == Pressure.BOTH) {
						size = paint.getStrokeWidth() * realPressure;
						this.size = size;
						ratio = size / getWidth();
					}

					if(Pressure.mode == Pressure.SCREEN || Pressure.mode == Pressure.BOTH) {

						// Here alpha is based on the global PaintManager.alpha rather than the
						// paint's alpha.
						alpha = (int) (PaintManager.alpha * realPressure);
						if(alpha > 255) alpha = 255;
						baseColor = Color.argb(alpha,
								Color.red(paintColor),
								Color.green(paintColor),
								Color.blue(paintColor));
						color = baseColor;
					}

				}

				if(blend || mixOn || fadeOut) {
					// interpolate from the starting color towards the sampled color
					// smudge strength = factor to adjusts how fast blending increases
					float id = (i - previous) / dr;

					int x0 = Color.alpha(smudgeClr);
					int y0 = Color.red(smudgeClr);
					int z0 = Color.green(smudgeClr);
					int w0 = Color.blue(smudgeClr);

					id = linear.interpolate(1.0f, id, 5.0f * (smudgeStrength / 100.0f));
					Debugger.print("sa = "+id);
					int x1 = Color.alpha(prevSmudgeClr);
					int y1 = Color.red(prevSmudgeClr);
					int z1 = Color.green(prevSmudgeClr);
					int w1 = Color.blue(prevSmudgeClr);

					// Each channel moves from the starting color toward the target color by id,
					// then is clamped, because id can fall outside 0..1.
					x0 = (int) (x0 + (x1-x0)*id);
					y0 = (int) (y0 + (y1-y0)*id);
					z0 = (int) (z0 + (z1-z0)*id);
					w0 = (int) (w0 + (w1-w0)*id);
					x0 = clamp(x0, 0, 255);
					y0 = clamp(y0, 0, 255);
					z0 = clamp(z0, 0, 255);
					w0 = clamp(w0, 0, 255);

					// Blend and fade keep the interpolated alpha; mix alone keeps the
					// pressure-based alpha and takes only the RGB values.
					int cl = blend || fadeOut ? Color.argb(x0, y0, z0, w0) : Color.argb(alpha, y0, z0, w0);
					baseColor = cl;
					color = cl;

					paint.setColor(color);
				}

				measure.getPosTan(i, pos, tan);
				Line line = new Line((float)pos[0], (float)pos[1],
						(float)pos[0] + 10 * tan[0], (float)pos[1] + 10 * tan[1]);
				float angle = rotation.getAngle(line);
				
				// if current stroke is a dot then override line to draw it
				if(dot) {
					// A dot is drawn at prevX/prevY with a size taken from the global width. With
					// pressure 1 and width 50 the ratio is 1 / 2 * 50 / 100 = 0.25.
					line.x1 = (float) prevX;
					line.y1 = (float) prevY;
					ratio = (Pressure.mode == Pressure.SIZE || Pressure.mode == Pressure.BOTH ? pressure : 1) / 2.0f * PaintManager.width / 100.0f;
					int dotAlpha = origPaint.getAlpha();
					dotAlpha = (int) (dotAlpha * (Pressure.mode == Pressure.SCREEN || Pressure.mode == Pressure.BOTH ? pressure : 1));
					if(dotAlpha > 255) dotAlpha = 255;
					color = Color.argb(dotAlpha, Color.red(color), Color.green(color), Color.blue(color));
				}
				// sizeMul is applied here on top of every size rule above.
				drawHead(canvas, line.x1, line.y1, ratio * sizeMul, angle, color, finished);
				// prevDistance is an int, so it is set from i rather than summed, which would drop the
				// fraction of every step.
				prevDistance = (int) (i + change);
			}
			// Updated only when stamps were drawn, so calls that return early keep interpolating
			// from the last drawn pressure.
			prevPressure = pressure;
		}
	}

	/**
	 * The translate puts the head's centre on (x, y); rotating and scaling about (x, y) afterwards
	 * keeps that centre fixed. strokePath gets a circle of radius 100 * ratioX at each stamp.
	 */
	@Override
	public void drawHead(Canvas canvas, float x, float y, float ratioX, float angle, int clr, boolean last) {
		float width = getWidth();
		float height = getHeight();
		matrix.setTranslate(x - (width / 2.0f), y - (height / 2.0f));
		matrix.postRotate(angle, x, y);
		matrix.postScale(ratioX, ratioX, x, y);
		BrushEngine.drawHead(canvas, matrix, clr);
		strokePath.addCircle(x, y, 100 * ratioX, Path.Direction.CW);
	}

	@Override
	public float getHeight() {
		return BrushEngine.height;
	}

	@Override
	public float getWidth() {
		return BrushEngine.width;
	}

	/**
	 * Keeps a color channel in min..max after the smudge interpolation.
	 */
	protected int clamp(int x, int min, int max) {
		if(x < min) x = min;
		if(x > max) x = max;
		return x;
	}

	/**
	 * The copy is filled from the stored preferences in Main.prefs, not from this instance's
	 * fields, so changes that were never saved are not carried over.
	 */
	@Override
	public Brush copy() {
		Brush brush = new Standard();
		brush.load(Main.prefs);
		return brush;
	}

	/**
	 * Writes 30 bytes in big-endian order, ByteBuffer's default: an int 0 slot read back as the
	 * roll type, spread, bright, Pressure.mode, taper and fadeTaper as one byte each (1 or 0),
	 * then PaintManager.alpha, PaintManager.width and Brush.blendStrength.
	 */
	@Override
	public void saveParameters(FileOutputStream fo) throws IOException {
		/* save parameters specific to Standard brush */
		/* the order of these parameters can never change */
		fo.write(ByteBuffer.allocate(4).putInt(0).array());
		fo.write(ByteBuffer.allocate(4).putFloat(baseSpread).array());
		fo.write(ByteBuffer.allocate(4).putInt(bright).array());
		fo.write(ByteBuffer.allocate(4).putInt(Pressure.mode).array());
		fo.write(ByteBuffer.allocate(1).put((byte)(taper?1:0)).array());
		fo.write(ByteBuffer.allocate(1).put((byte)(fadeTaper?1:0)).array());
		fo.write(ByteBuffer.allocate(4).putInt(PaintManager.alpha).array());
		fo.write(ByteBuffer.allocate(4).putFloat(PaintManager.width).array());
		fo.write(ByteBuffer.allocate(4).putInt(Brush.blendStrength).array());
	}

	/**
	 * Reads the fields in the order saveParameters writes them; at end of stream it returns, and
	 * every field not yet reached keeps its current value.
	 */
	@Override
	public void loadParameters(BufferedInputStream buf) throws IOException {
		Debugger.print("Loading Parameters");
		int r;
		int i;

		// For each field the first byte is read and tested for -1, then the rest are added and the
		// buffer is rewound before decoding.
		ByteBuffer buffer = ByteBuffer.wrap(new byte[4]);
		buffer.put((byte)(r = buf.read()));
		if(r != -1){
			for(i = 1; i < 4; i++){
				buffer.put((byte)buf.read());
			}
			buffer.rewind();
			// The roll type is read only to keep the stream aligned; it is logged and not applied.
			int rollType = buffer.getInt();
			Debugger.print("Roll Type = " + rollType);
		}
		else return;
		buffer = ByteBuffer.wrap(new byte[4]);
		buffer.put((byte)(r = buf.read()));
		if(r != -1){
			for(i = 1; i < 4; i++){
				buffer.put((byte)buf.read());
			}
			buffer.rewind();
			baseSpread = buffer.getFloat();
			Debugger.print("BaseSpread = " + baseSpread);
		}
		else return;
		buffer = ByteBuffer.wrap(new byte[4]);
		buffer.put((byte)(r = buf.read()));
		if(r != -1){
			for(i = 1; i < 4; i++){
				buffer.put((byte)buf.read());
			}
			buffer.rewind();
			bright = buffer.getInt();
			Debugger.print("Bright = " + bright);
		}
		else return;
		buffer = ByteBuffer.wrap(new byte[4]);
		buffer.put((byte)(r = buf.read()));
		if(r != -1){
			for(i = 1; i < 4; i++){
				buffer.put((byte)buf.read());
			}
			buffer.rewind();
			// This value and the alpha, width and blendStrength read below are static, so loading
			// a brush changes them for everything that uses them.
			Pressure.mode = buffer.getInt();
		}
		else return;
		buffer = ByteBuffer.wrap(new byte[1]);
		buffer.put((byte)(r = buf.read()));
		if(r != -1){
			buffer.rewind();
			// Only a byte of exactly 1 means true; any other value gives false.
			taper = buffer.get() == 1 ? true : false;
		}
		else return;
		buffer = ByteBuffer.wrap(new byte[1]);
		buffer.put((byte)(r = buf.read()));
		if(r != -1){
			buffer.rewind();
			fadeTaper = buffer.get() == 1 ? true : false;
		}
		else return;
		buffer = ByteBuffer.wrap(new byte[4]);
		buffer.put((byte)(r = buf.read()));
		if(r != -1){
			for(i = 1; i < 4; i++){
				buffer.put((byte)buf.read());
			}
			buffer.rewind();
			PaintManager.alpha = buffer.getInt();
		}
		else return;
		buffer = ByteBuffer.wrap(new byte[4]);
		buffer.put((byte)(r = buf.read()));
		if(r != -1){
			for(i = 1; i < 4; i++){
				buffer.put((byte)buf.read());
			}
			buffer.rewind();
			PaintManager.width = buffer.getFloat();
		}
		else return;
		buffer = ByteBuffer.wrap(new byte[4]);
		buffer.put((byte)(r = buf.read()));
		if(r != -1){
			for(i = 1; i < 4; i++){
				buffer.put((byte)buf.read());
			}
			buffer.rewind();
			Brush.blendStrength = buffer.getInt();
		}
		else return;
	}

	/* reset the head spin when the brush is destroyed */
	@Override
	public void destroy() {
		// Clears the spin that has built up so a later stroke starts without the old rotation
		// offset.
		super.destroy();
		rotation.spinAngle = 0;
	}

	/**
	 * Inserts rows at positions 0, 1, 2 and so on, so this brush's controls come before the rows
	 * super.setupDialog adds at the end.
	 */
	@Override
	public void setupDialog(View dialog, final CustomStrokeView strokeView) {
		TableLayout tb = (TableLayout)dialog.findViewById(R.id.brush_attributes_table);
		TableRow r;
		TextView t;
		int index = 0;
		TableRow.LayoutParams lp0 = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		// Lets slider rows fill both table columns.
		lp0.span = 2;

		/* spread setting */
		r = new TableRow(dialog.getContext());
		t = new TextView(dialog.getContext());
		t.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		t.setText(Strings.get(R.string.spread));
		r.addView(t);
		final TextView spreadValue = new TextView(dialog.getContext());
		spreadValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		spreadValue.setText("0");
		spreadValue.setGravity(Gravity.RIGHT);
		r.addView(spreadValue);
		tb.addView(r, index++);

		r = new TableRow(dialog.getContext());
		SeekBar s = new SeekBar(dialog.getContext());
		s.setBackgroundResource(R.drawable.slider);
		s.setProgressDrawable(Main.res.getDrawable(R.drawable.indent));
		s.setThumb(Main.res.getDrawable(R.drawable.knob));
		s.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0..100 maps to a spread of 0.1..5.0, so 50 gives 0.1 + 4.9 * 0.5 =
				// 2.55; the label shows raw progress.
				baseSpread = 0.1f + 4.9f *(progress / 100.0f);
				spreadValue.setText(""+progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// On release the brush is registered again: it is made the active brush, paint and
				// brush are rebuilt, the earlier settings are saved, symmetry is reset, and the
				// view gets the brush. Every control repeats this sequence.
				BrushManager.brush = Standard.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				strokeView.setBrush(Standard.this);
			}

		});
		s.setMax(100);
		// Inverse of the mapping in onProgressChanged, truncated to an int.
		s.setProgress((int) (((baseSpread - 0.1f) / 4.9f) * 100));
		r.addView(s, lp0);
		tb.addView(r, index++);

		/* roll type selection */
		r = new TableRow(dialog.getContext()); 
		t = new TextView(dialog.getContext()); 
		t.setText(Strings.get(R.string.roll_type));
		t.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		r.addView(t);
		Spinner s0 = new Spinner(dialog.getContext()); 
		// The order of this list sets the rotation.type values: 0 fixed, 1 tangent, 2 random.
		String[] types = { Strings.get(R.string.fixed), Strings.get(R.string.tangent), Strings.get(R.string.random) };
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(dialog.getContext(), android.R.layout.simple_spinner_item, types); 
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		s0.setAdapter(adapter); 
		s0.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int i, long arg3) {
				rotation.type = (int)i;
				BrushManager.brush = Standard.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				strokeView.setBrush(Standard.this);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		s0.setSelection(rotation.type);
		r.addView(s0); 
		tb.addView(r, index++);

		/* head angle setting */
		r = new TableRow(dialog.getContext());
		t = new TextView(dialog.getContext());
		t.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		t.setText(Strings.get(R.string.head_angle));
		r.addView(t);
		final TextView headAngleValue = new TextView(dialog.getContext());
		headAngleValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		headAngleValue.setText("0");
		headAngleValue.setGravity(Gravity.RIGHT);
		r.addView(headAngleValue);
		tb.addView(r, index++);

		r = new TableRow(dialog.getContext());
		SeekBar s1 = new SeekBar(dialog.getContext());
		s1.setBackgroundResource(R.drawable.slider);
		s1.setProgressDrawable(Main.res.getDrawable(R.drawable.indent));
		s1.setThumb(Main.res.getDrawable(R.drawable.knob));
		// Head angle in whole degrees, 0..359.
		s1.setMax(359);
		s1.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				rotation.angle = progress;
				headAngleValue.setText(""+progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				BrushManager.brush = Standard.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				strokeView.setBrush(BrushManager.brush);
			}

		});
		s1.setProgress((int) rotation.angle);
		r.addView(s1, lp0);
		tb.addView(r, index++);

		/* jitter angle setting */
		r = new TableRow(dialog.getContext());
		t = new TextView(dialog.getContext());
		t.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		t.setText(Strings.get(R.string.angle_jitter));
		r.addView(t);
		final TextView angleJitterValue = new TextView(dialog.getContext());
		angleJitterValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		angleJitterValue.setText("0");
		angleJitterValue.setGravity(Gravity.RIGHT);
		r.addView(angleJitterValue);
		tb.addView(r, index++);

		r = new TableRow(dialog.getContext());
		SeekBar s2 = new SeekBar(dialog.getContext());
		s2.setBackgroundResource(R.drawable.slider);
		s2.setProgressDrawable(Main.res.getDrawable(R.drawable.indent));
		s2.setThumb(Main.res.getDrawable(R.drawable.knob));
		// Jitter is limited to 0..45.
		s2.setMax(45);
		s2.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				rotation.jitter = progress;
				angleJitterValue.setText(""+progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				BrushManager.brush = Standard.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				strokeView.setBrush(BrushManager.brush);
			}

		});
		s2.setProgress((int) rotation.jitter);
		r.addView(s2, lp0);
		tb.addView(r, index++);

		/* spin rate setting */
		final TextView spinAmountT = new TextView(dialog.getContext());
		spinAmountT.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		spinAmountT.setText(Strings.get(R.string.spin_rate));
		final TextView spinAmountValue = new TextView(dialog.getContext());
		spinAmountValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		spinAmountValue.setText("0");
		spinAmountValue.setGravity(Gravity.RIGHT);
		final SeekBar s4 = new SeekBar(dialog.getContext());
		s4.setBackgroundResource(R.drawable.slider);
		s4.setProgressDrawable(Main.res.getDrawable(R.drawable.indent));
		s4.setThumb(Main.res.getDrawable(R.drawable.knob));
		s4.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 0..100 maps to a spin amount of 0..5, so 30 gives 1.5.
				rotation.spinAmount = progress / 20.0f;
				spinAmountValue.setText(""+progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				BrushManager.brush = Standard.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				strokeView.setBrush(BrushManager.brush);
			}

		});
		s4.setMax(100);
		s4.setProgress((int)(rotation.spinAmount * 20.0f));

		/* spin toggle */
		r = new TableRow(dialog.getContext());
		t = new TextView(dialog.getContext());
		t.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		t.setText(Strings.get(R.string.spin));
		r.addView(t);
		// These rows hold the spin rate label and slider and are shown only while spin is on.
		final TableRow r1 = new TableRow(dialog.getContext());
		final TableRow r2 = new TableRow(dialog.getContext());
		ToggleButton b2 = new ToggleButton(dialog.getContext());
		b2.setTextOn(Strings.get(R.string.on));
		b2.setTextOff(Strings.get(R.string.off));
		b2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean is) {
				rotation.spin = is;
				BrushManager.brush = Standard.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				if(rotation.spin) {
					r1.setVisibility(View.VISIBLE);
					r2.setVisibility(View.VISIBLE);
				}
				else {
					r1.setVisibility(View.GONE);
					r2.setVisibility(View.GONE);
				}
				strokeView.setBrush(Standard.this);
			}

		});
		b2.setChecked(rotation.spin);
		// Visibility is set directly here because setChecked calls the listener only when the
		// checked state actually changes.
		if(rotation.spin) {
			r1.setVisibility(View.VISIBLE);
			r2.setVisibility(View.VISIBLE);
		}
		else {
			r1.setVisibility(View.GONE);
			r2.setVisibility(View.GONE);
		}
		r.addView(b2);
		tb.addView(r, index++);
		r1.addView(spinAmountT);
		r1.addView(spinAmountValue);
		tb.addView(r1, index++);

		r2.addView(s4, lp0);
		tb.addView(r2, index++);

		// Adds the common brush controls after this brush's rows.
		super.setupDialog(dialog, strokeView);
	}

	/**
	 * Keys combine the setting name, PREF_KEY and preset, so each preset of each brush kind has
	 * its own values; commit writes them synchronously before the superclass saves its own
	 * settings.
	 */
	@Override
	public void save(SharedPreferences prefs) {
		/* save settings from active preset only */
		SharedPreferences.Editor e = prefs.edit();

		e.putInt("PREF_BRUSH_HEAD_ROLL_"+PREF_KEY+"_PRESET_"+preset, rotation.type);
		e.putFloat("PREF_BRUSH_HEAD_ANGLE_"+PREF_KEY+"_PRESET_"+preset, rotation.angle);
		e.putFloat("PREF_BRUSH_HEAD_JITTER_"+PREF_KEY+"_PRESET_"+preset, rotation.jitter);
		e.putBoolean("PREF_BRUSH_HEAD_SPIN_"+PREF_KEY+"_PRESET_"+preset, rotation.spin);
		e.putFloat("PREF_BRUSH_HEAD_SPIN_AMOUNT_"+PREF_KEY+"_PRESET_"+preset, rotation.spinAmount);
		e.putFloat("PREF_BRUSH_SPREAD_"+PREF_KEY+"_PRESET_"+preset, baseSpread);
		e.putBoolean("PREF_BRUSH_TAPER_ENDS_"+PREF_KEY+"_PRESET_"+preset, taper);
		e.putBoolean("PREF_BRUSH_FADE_ENDS_"+PREF_KEY+"_PRESET_"+preset, fadeTaper);

		e.commit();

		super.save(prefs);

	}

	@Override
	public void load(SharedPreferences prefs) {
		// The superclass settings load first, and this brush's values are then read for the same
		// preset.
		super.load(prefs);

		rotation.type = prefs.getInt("PREF_BRUSH_HEAD_ROLL_"+PREF_KEY+"_PRESET_"+preset, DEFAULT_HEAD_ROLL);
		rotation.angle = prefs.getFloat("PREF_BRUSH_HEAD_ANGLE_"+PREF_KEY+"_PRESET_"+preset, DEFAULT_HEAD_ANGLE);
		rotation.jitter = prefs.getFloat("PREF_BRUSH_HEAD_JITTER_"+PREF_KEY+"_PRESET_"+preset, DEFAULT_HEAD_JITTER);
		rotation.spin = prefs.getBoolean("PREF_BRUSH_HEAD_SPIN_"+PREF_KEY+"_PRESET_"+preset, DEFAULT_HEAD_SPIN);
		rotation.spinAmount = prefs.getFloat("PREF_BRUSH_HEAD_SPIN_AMOUNT_"+PREF_KEY+"_PRESET_"+preset, DEFAULT_HEAD_SPIN_AMOUNT);
		baseSpread = prefs.getFloat("PREF_BRUSH_SPREAD_"+PREF_KEY+"_PRESET_"+preset, DEFAULT_SPREAD);
		taper = prefs.getBoolean("PREF_BRUSH_TAPER_ENDS_"+PREF_KEY+"_PRESET_"+preset, DEFAULT_TAPER_ENDS);
		fadeTaper = prefs.getBoolean("PREF_BRUSH_FADE_ENDS_"+PREF_KEY+"_PRESET_"+preset, DEFAULT_FADE_ENDS);

		// Loading the brush also switches the shared head image to BASE_HEAD and refreshes its
		// drawable.
		ImageManager.image = BASE_HEAD;
		ImageManager.setDrawable();
	}

	@Override
	public void resetToDefaultSettings(SharedPreferences prefs) {
		// Writes the defaults for the active preset to preferences only; this method does not
		// change the fields, so load must run again before the defaults take effect.
		super.resetToDefaultSettings(prefs);

		SharedPreferences.Editor e = prefs.edit();

		e.putInt("PREF_BRUSH_HEAD_ROLL_"+PREF_KEY+"_PRESET_"+preset, DEFAULT_HEAD_ROLL);
		e.putFloat("PREF_BRUSH_HEAD_ANGLE_"+PREF_KEY+"_PRESET_"+preset, DEFAULT_HEAD_ANGLE);
		e.putFloat("PREF_BRUSH_HEAD_JITTER_"+PREF_KEY+"_PRESET_"+preset, DEFAULT_HEAD_JITTER);
		e.putBoolean("PREF_BRUSH_HEAD_SPIN_"+PREF_KEY+"_PRESET_"+preset, DEFAULT_HEAD_SPIN);
		e.putFloat("PREF_BRUSH_HEAD_SPIN_AMOUNT_"+PREF_KEY+"_PRESET_"+preset, DEFAULT_HEAD_SPIN_AMOUNT);
		e.putFloat("PREF_BRUSH_SPREAD_"+PREF_KEY+"_PRESET_"+preset, DEFAULT_SPREAD);
		e.putBoolean("PREF_BRUSH_TAPER_ENDS_"+PREF_KEY+"_PRESET_"+preset, DEFAULT_TAPER_ENDS);
		e.putBoolean("PREF_BRUSH_FADE_ENDS_"+PREF_KEY+"_PRESET_"+preset, DEFAULT_FADE_ENDS);

		e.commit();
	}

}
