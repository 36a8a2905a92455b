/*
 * Paints a stroke by stamping a bitmap head built from many small bristles, each holding its own
 * colour that drifts toward the canvas colour it samples. draw walks the path from prevDistance in
 * steps set by the spread, works out each dab's scale and colour from pressure, tapers, fades and
 * blending, then calls drawHead. drawHead seeds the bristle list on the first dab of a stroke,
 * lets every bristle refresh, rebuilds the shared head bitmap when one changed, and stamps it
 * through BrushEngine. destroy sets starting again so the next stroke reseeds; load sets this
 * brush's defaults before the superclass reads preferences.
 */
package com.dalvetec.painter.brushes.paintbrushes;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathMeasure;

import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Polar;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushEngine;
import com.dalvetec.infinitestudio.utils.UsefulMethods;
import com.dalvetec.painter.brushes.master.ParticleBrush;
import com.dalvetec.painterfull.PainterMain;

import java.util.LinkedList;
import java.util.List;

public class Bristles extends ParticleBrush {

	/**
	 * Reseeded on the first dab of each stroke and reused for every later dab until destroy sets
	 * starting again.
	 */
	List<Bristle> bristles = new LinkedList<>();

	/**
	 * True until the first drawHead of a stroke finishes; while true it reseeds bristles, snaps
	 * each bristle's previous position and forces a head rebuild.
	 */
	boolean starting = true;

	/**
	 * Scales the seeding angle range to [-PI*round, PI*round], so 1 spreads bristles over a full
	 * circle.
	 */
	float round = 1;
	/**
	 * Extra points drawn around each bristle centre, truncated to int: 3 gives the centre plus
	 * three points 120 degrees apart.
	 */
	float population = 3;

	/**
	 * 100x100 so bristles drawn around (50,50) with radius in [-50,50] fit inside it.
	 */
	Bitmap head = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

	public Bristles() {
		super();

		BrushEngine.setHead(head);
	}

	@Override
	public Brush copy() {
		// The copy reads PainterMain.prefs, so it takes saved settings rather than this instance's
		// fields.
		Brush copy = new Bristles();
		copy.load(PainterMain.prefs);
		return copy;
	}

	@Override
	public void draw(Canvas canvas, boolean end) {
		// prevDistance 0 marks the first call of a stroke; starting at 1 with the current pressure
		// as previous keeps the pressure easing from using a stale value.
		if (prevDistance == 0) {
			prevDistance = 1;
			prevPressure = Pressure.pressure;
		}

		if (mixOn) {
			mixValue -= mixDecay;
			if (mixValue < 0) mixValue = 0;
		}

		int baseAlpha = paint.getAlpha();
		if (fadeOut) {
			alphaValue -= alphaDecay;
			if (alphaValue < 0) alphaValue = 0;
			// alphaValue is a percent: baseAlpha 200 at alphaValue 40 gives 80.
			baseAlpha = (int) (baseAlpha * (alphaValue / 100f));
			if (baseAlpha < 0) baseAlpha = 0;
		}

		int baseColor = paint.getColor();
		float pressure = Pressure.pressure;
		if (pinch) {
			// Raising speed to 0.6 damps it; only speeds above 1 act, e.g. speed 4 gives about
			// 2.3, which divides pressure here and multiplies it for inflate.
			float speed = (float) Math.pow(Pressure.speed, 0.6f);
			if (speed > 1) pressure /= speed;
		}
		if (inflate) {
			float speed = (float) Math.pow(Pressure.speed, 0.6f);
			if (speed > 1) pressure *= speed;
		}
		if (pressure > maxPressure) maxPressure = pressure;

		// Pressure.mode 1 or 2 lets pressure drive opacity; mode 0 or 2 lets it drive size below.
		float alphaFactor = (Pressure.mode != 1 && Pressure.mode != 2) ? 1 : pressure;
		int alpha = (int) (alphaFactor * baseAlpha);
		if (alpha > 255) alpha = 255;

		int clr2 = Color.argb(alpha, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
		int color = clr2;

		float s = paint.getStrokeWidth() * ((Pressure.mode != 0 && Pressure.mode != 2) ? 1 : pressure);
		// A zero size is raised to 1 so the head still gets a nonzero scale.
		if (s == 0) s = 1;
		size = s;

		// Spread is the pixel step between dabs; with adjustSpread it follows the pressure size
		// instead, e.g. baseSpread 0.15 and s 40 give 1.5.
		float spread = baseSpread * 10f * PaintManager.width / 50f * sizeMul;
		if (adjustSpread) spread = baseSpread * s / 2f / 2f;

		PathMeasure pm = new PathMeasure(path, false);
		float pathLength = pm.getLength();
		float startDistance = prevDistance;
		length = pathLength;

		// a short tap still leaves a single dab
		boolean force = dot && end && pathLength < 5;

		float endLength = pathLength - prevDistance;
		// Waits until the path and its unpainted remainder are each at least 5 pixels, unless a
		// short tap forces one dab at stroke end.
		if (!(end && force) && (length < 5 || endLength < 5)) return;

		float[] tan = new float[2];
		float[] pos = new float[2];

		float step = spread;
		// Floored at 1 so the loop always advances.
		if (step < 1) step = 1;

		float iw = getWidth();
		getHeight();
		// Maps head width to the wanted size: s 30 over width 100 gives 0.3.
		float scale = s / iw;

		int startColor = color;
		int nextColor = color;

		// Samples the canvas once at the path end; that colour becomes the target the per-dab mix
		// moves toward.
		if (blend) {
			pm.getPosTan(pathLength, pos, tan);
			int blendColor = getBlendColor(pos[0], pos[1], paint.getColor(), (int) paint.getStrokeWidth(),
					origPaint.getAlpha());
			paint.setColor(blendColor);
			nextColor = blendColor;
		}

		if (fadeOut) {
			clr2 = color;
			int newA = (int) (Color.alpha(clr2) * (alphaValue / 100f));
			clr2 = Color.argb(newA, Color.red(clr2), Color.green(clr2), Color.blue(clr2));
			color = clr2;
			nextColor = clr2;
			paint.setColor(color);
		}

		// The force term runs one pass even when nothing is left to paint; the update clears force
		// after that pass.
		for (int i = prevDistance; i < pathLength || force; force = false, i = (int) (i + step)) {

			// At stroke end, size is interpolated from the distance left before pathLength
			// relative to this segment's length.
			if (taper && end) {
				float d = endLength - (pathLength - i);
				float sf = taperInterp.interpolate(1, endLength - d, endLength);
				scale = s * sf / iw;
			}

			if (fadeTaper && end) {
				float d = endLength - (pathLength - i);
				float ff = fTaperInterp.interpolate(1, endLength - d, endLength);
				int na = (int) (Color.alpha(clr2) * ff);
				if (na > 255) na = 255;
				if (na < 0) na = 0;
				color = Color.argb(na, Color.red(clr2), Color.green(clr2), Color.blue(clr2));
			}

			// Start taper over the first taperLength pixels, measured from the path start.
			if (taper && i <= taperLength) {
				float d = i;
				float sf = taperInterp.interpolate(1, d, taperLength);
				scale = s * sf / iw;
			}

			if (fadeTaper && i <= fadeLength) {
				float d = i;
				float ff = fTaperInterp.interpolate(1, d, fadeLength);
				int na = (int) (Color.alpha(clr2) * ff);
				if (na > 255) na = 255;
				if (na < 0) na = 0;
				color = Color.argb(na, Color.red(clr2), Color.green(clr2), Color.blue(clr2));
			}

			// The pressure change since the last call is interpolated over the distance left in
			// this segment and subtracted from current pressure; the result, floored at 0, sets
			// size, alpha or both by mode.
			if (Pressure.on || pinch) {
				float d = endLength - (pathLength - i);
				float sf = linear.interpolate(pressure - prevPressure, endLength - d, endLength);
				float newPressure = pressure - sf;
				if (newPressure < 0) newPressure = 0;
				if (Pressure.mode == 0 || Pressure.mode == 2) {
					s = paint.getStrokeWidth() * newPressure;
					size = s;
					scale = s / iw;
				}
				if (Pressure.mode == 1 || Pressure.mode == 2) {
					alpha = (int) (PaintManager.alpha * newPressure);
					if (alpha > 255) alpha = 255;
					clr2 = Color.argb(alpha, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
					color = clr2;
				}
			}

			if (fadeOut || blend) {
				// d is the fraction of this segment covered; each channel moves from startColor
				// toward nextColor by sa and is clamped.
				float d = (i - startDistance) / endLength;
				int startA = Color.alpha(startColor);
				int startR = Color.red(startColor);
				int startG = Color.green(startColor);
				int startB = Color.blue(startColor);
				float sa = linear.interpolate(1, d, 5f * (smudgeStrength / 100f));
				int nextA = Color.alpha(nextColor);
				int nextR = Color.red(nextColor);
				int nextG = Color.green(nextColor);
				int nextB = Color.blue(nextColor);
				int newA = (int) (startA + (nextA - startA) * sa);
				int newR = (int) (startR + (nextR - startR) * sa);
				int newG = (int) (startG + (nextG - startG) * sa);
				int newB = (int) (startB + (nextB - startB) * sa);
				newA = clamp(newA, 0, 255);
				newR = clamp(newR, 0, 255);
				newG = clamp(newG, 0, 255);
				newB = clamp(newB, 0, 255);
				if (!blend && !fadeOut) newA = alpha;
				clr2 = Color.argb(newA, newR, newG, newB);
				color = clr2;
				paint.setColor(color);
			}

			pm.getPosTan(i, pos, tan);
			Line line = new Line(pos[0], pos[1], pos[0] + 10f * tan[0], pos[1] + 10f * tan[1]);
			float angle = rotation.getAngle(line);

			// A forced dab sits at prevX/prevY and takes its scale from pressure and
			// PaintManager.width, overriding taper scale.
			if (force) {
				line.x1 = prevX;
				line.y1 = prevY;
				scale = ((Pressure.mode != 0 && Pressure.mode != 2) ? 1 : pressure) / 2f * PaintManager.width / 100f;
				float origAlpha = origPaint.getAlpha();
				int forcedAlpha = (int) (((Pressure.mode != 1 && Pressure.mode != 2) ? 1 : pressure) * origAlpha);
				if (forcedAlpha > 255) forcedAlpha = 255;
				color = Color.argb(forcedAlpha, Color.red(color), Color.green(color), Color.blue(color));
			}

			drawHead(canvas, line.x1, line.y1, scale * sizeMul, angle, color, end);
			// Kept equal to i so the next call resumes where this one stopped.
			prevDistance = (int) (prevDistance + step);
		}

		// Stored so the next call eases from this pressure.
		prevPressure = pressure;
	}

	@Override
	public void drawHead(Canvas canvas, float x, float y, float scale,
			float angle, int color, boolean start) {
		BrushEngine.head = head;

		// Each bristle gets a random angle within plus or minus PI*round offset by PI/2, a radius
		// in [-50,50] where negative puts it on the opposite side, and a metallicity offset within
		// plus or minus metallicity.
		if(starting){
			bristles.clear();
			for(int p = 0; p < particles; p++){

				float theta = UsefulMethods.rand((float) (-Math.PI * round), (float) (Math.PI * round));
				float r = (float) UsefulMethods.rand(-50, 50);
				bristles.add(new Bristle(r, (float) (Math.PI / 2 + theta), color, (int) UsefulMethods.rand(-metallicity, metallicity)));

			}
		}

		boolean refresh = false;
		// Every bristle is refreshed, with no early exit, so every countdown advances each dab.
		for(Bristle b : bristles){
			boolean did = b.refresh(canvas, x, y, scale,angle, color, start, starting);
			if(did) refresh = true;
		}

		if(refresh || starting){
			buildHead(bristles, head);
		}

		// Keeps the incoming alpha but replaces the RGB with PaintManager.color.
		color = Color.argb(Color.alpha(color), Color.red(PaintManager.color), Color.green(PaintManager.color), Color.blue(PaintManager.color));

		float width = getWidth();
		float height = getHeight();
		float scalefloat = 1;

		// Centres the head on (x,y), then rotates and scales about that point.
		matrix.setTranslate(x-(width/2), y-(height/2) );
		matrix.postRotate(angle,x,y);
		if(stylusTilt){
			// Tilt is scaled by 0.4*PI and added to the scale along axes taken from the pointer
			// rotation, stretching the head.
			float ttilt = this.tiltInterp.interpolate(1f, Pressure.prevPointer.tilt/(float)(Math.PI*0.40), 1);
			int alpha = Color.alpha(color);
			float a = alpha-(alpha * 0.8f * ttilt);
			int colorT = Color.argb((int) a, Color.red(color), Color.green(color), Color.blue(color));

			float tiltXScale = (float)(ttilt * Math.abs(Math.cos(Pressure.prevPointer.rotation + (Math.PI/2))));
			float tiltYScale = (float)(ttilt * Math.abs(Math.sin(Pressure.prevPointer.rotation + (Math.PI/2))));

			matrix.postScale(scale + tiltXScale, scale + tiltYScale, x, y);
			scalefloat = ttilt;
		}else{
			matrix.postScale(scale,scale,x,y);
		}
		BrushEngine.drawHead(canvas, matrix, color);

		// Cleared after the first stamp so later dabs reuse the same bristles.
		starting = false;

		// The dirty rect reaches 50*scale (half the head) from the centre, enlarged by
		// (1+scalefloat) when tilt stretched the head.
		updateStrokeRect(x - ((50*scale)*(1+scalefloat)), y - ((50*scale)*(1+scalefloat)), ((50*scale)*(1+scalefloat)) + x, ((50*scale)*(1+scalefloat)) + y);

	}

	@Override
	public void destroy(){
		super.destroy();
		// Makes the next stroke reseed its bristles.
		starting = true;
	}

	@Override
	public void save(SharedPreferences prefs){
		// Set before super.save so values go under this brush's key.
		PREF_KEY = "BRISTLES";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs){
		PREF_KEY = "BRISTLES";

		// Set before super.load so it can fall back to these defaults.
		DEFAULT_SPREAD = 0.15f;
		DEFAULT_FLOW = 255;
		DEFAULT_HEAD_ROLL = 0;
		DEFAULT_PRESSURE_EFFECTS = 0;
		DEFAULT_BLEND_MIX_IN = true;

		DEFAULT_PARTICLES = 20;
		DEFAULT_PARTICLES_SIZE = 30;
		DEFAULT_PARTICLES_SIZE_JITTER = 1;
		DEFAULT_PARTICLES_METALLICITY = 20;

		super.load(prefs);
	}

	/**
	 * A bristle is a polar offset from the head centre with its own paint, colour and a countdown
	 * of dabs until it samples the canvas again.
	 */
	private class Bristle extends Polar {

		int renewCount = 10;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private int prevColor;
		private float metallicity;
		private boolean dry;
		private float prevX = 0;
		private float prevY = 0;
		int life;

		public Bristle(float r, float angle, int color, float metallicity) {
			super(r, angle);

			this.metallicity = metallicity;
			prevColor = color;

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);

			// particleSize 30 gives 0.6, plus a random jitter/10, floored at 0.1, then stroke
			// width is ten times that.
			float width = Bristles.this.particleSize / 50;

			width += UsefulMethods.rand(-jitter, jitter) / 10d;
			if(width < 0.1f) width = 0.1f;

			paint.setStrokeWidth(10f * width);
			paint.setAlpha(PaintManager.alpha);

			renew();
			setColor(color);

			// About one bristle in six starts dry; blend makes all dry, and a dry bristle's
			// countdown of 0 makes it sample on its first refresh.
			dry = ((int) (Math.random() * 6)) == 0;
			if(blend) dry = true;
			life = UsefulMethods.rand(400, 1200);
			if (dry) renewCount = 0;
		}

		public boolean refresh(Canvas canvas, float x, float y, float scale,
				float ang, int color, boolean head, boolean starting) {

			boolean refresh = false;
			// With no life left the bristle is left unchanged and reports no refresh.
			if (life <= 0) {
			} else {

				// Bristle angle is in radians, head angle in degrees, hence the conversion.
				float newX = (float) (x + r * scale * Math.cos(angle + (Math.toRadians(ang))));
				float newY = (float) (y + r * scale * Math.sin(angle + (Math.toRadians(ang))));

				if(starting){
					prevX = newX;
					prevY = newY;
				}

				// When the countdown runs out it is reset and the colour walks toward the canvas
				// sample by 0.1 plus a mixDecay share: mixDecay 0 gives 0.1, mixDecay 3 gives 0.9.
				if (renewCount <= 0) {

					refresh = true;
					renew();

					int blendColor = getBlendColor(newX, newY, Color.argb(PaintManager.alpha, Color.red(prevColor),
							Color.green(prevColor), Color.blue(prevColor)), 2, 255);

					int red = Color.red(blendColor);
					int green = Color.green(blendColor);
					int blue = Color.blue(blendColor);
					blendColor = Color.argb(paint.getAlpha(),  red, green, blue);

					int newColor = walkToColor(Color.argb(PaintManager.alpha, Color.red(prevColor),
								Color.green(prevColor), Color.blue(prevColor)), blendColor, 0.1f + (mixDecay/3f * 0.8f));

					setColor(Color.argb(Color.alpha(color),Color.red(newColor),Color.green(newColor),Color.blue(newColor)));

					prevColor = newColor;

				}else if(starting){

					// On the first dab a dry bristle takes the canvas colour once, then stops
					// being dry.
					if(dry){

						int blendColor = getBlendColor(newX, newY, prevColor, 2, 255);

						int red = Color.red(blendColor);
						int green = Color.green(blendColor);
						int blue = Color.blue(blendColor);
						blendColor = Color.argb(paint.getAlpha(),  red, green, blue);

						int newColor = walkToColor(Color.argb(PaintManager.alpha, Color.red(prevColor),
								Color.green(prevColor), Color.blue(prevColor)), blendColor, 0.1f + (mixDecay/3f * 0.8f));

						setColor(newColor);

						prevColor = newColor;
						dry = false;
						refresh = true;

					}

				}else{

					// The countdown only runs while mixing or blending.
					if(mixOn || blend) renewCount--;

				}

			}

			return refresh;

		}

		/**
		 * Draws in head-bitmap coordinates without rotation, since drawHead rotates the whole
		 * bitmap.
		 */
		public void draw(Canvas canvas, float x, float y, float scale) {

			float newX = (float) (x + r * scale * Math.cos(angle));
			float newY = (float) (y + r * scale * Math.sin(angle));
			canvas.drawPoint(newX, newY, paint);

			int p = (int) population;
			for (int i = 0; i < p; i++) {

				float perc = (float) i / (float) (p);

				float rFloat = paint.getStrokeWidth() * 1;

				float xFloat = (float) (newX + rFloat * Math.cos(perc * Math.PI * 2));
				float yFloat = (float) (newY + rFloat * Math.sin(perc * Math.PI * 2));

				canvas.drawPoint(xFloat, yFloat, paint);

			}

		}

		public void renew() {

			// number of steps before the bristle picks up colour again
			float pressureFactor = 2f - (mixDecay/3f);

			renewCount = (int) UsefulMethods.rand(10f/baseSpread * pressureFactor,
					40f/baseSpread * pressureFactor);

		}

		/**
		 * Per-channel linear mix: percent 0 gives color1, 1 gives color2, results clamped to
		 * 0..255.
		 */
		private int walkToColor(int color1, int color2, float percent){

			int color1Alpha = Color.alpha(color1);
			int color1Red = Color.red(color1);
			int color1Green = Color.green(color1);
			int color1Blue = Color.blue(color1);

			int color2Alpha = Color.alpha(color2);
			int color2Red = Color.red(color2);
			int color2Green = Color.green(color2);
			int color2Blue = Color.blue(color2);

			int newColorAlpha = (int) ((color2Alpha - color1Alpha) * percent) + color1Alpha;
			int newColorRed = (int) ((color2Red - color1Red) * percent) + color1Red;
			int newColorGreen = (int) ((color2Green - color1Green) * percent) + color1Green;
			int newColorBlue = (int) ((color2Blue - color1Blue) * percent) + color1Blue;

			newColorAlpha = clamp(newColorAlpha);
			newColorRed = clamp(newColorRed);
			newColorGreen = clamp(newColorGreen);
			newColorBlue = clamp(newColorBlue);

			return Color.argb(newColorAlpha, newColorRed, newColorGreen, newColorBlue);

		}

		private int clamp(int value){

			if(value < 0) value = 0;
			if(value > 255) value = 255;
			return value;

		}

		/**
		 * Adds the metallicity offset equally to red, green and blue, brightening or darkening,
		 * clamped; alpha is unchanged.
		 */
		public void setColor(int color){
			int sadjust = (int) metallicity;
			int alpha = Color.alpha(color);
			int red = Color.red(color) + sadjust;
			int green = Color.green(color) + sadjust;
			int blue = Color.blue(color) + sadjust;

			if(red < 0) red = 0;
			if(green < 0) green = 0;
			if(blue < 0) blue = 0;

			if(red > 255) red = 255;
			if(green > 255) green = 255;
			if(blue > 255) blue = 255;

			paint.setColor(Color.argb(alpha, red, green, blue));
		}

	}

	/**
	 * Clears the bitmap, then redraws every bristle around (50,50) at scale 1.
	 */
	public static void buildHead(List<Bristle> bristles, Bitmap b){

		b.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(b);

		for(Bristle b1 : bristles){
			b1.draw(canvas, 50, 50, 1);
		}

	}

}
