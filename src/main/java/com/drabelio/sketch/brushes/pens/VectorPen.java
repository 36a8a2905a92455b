/*
 * Builds a pen stroke from small circles placed every pixel along the touch path and fills them as
 * one path on each call. Each call to draw measures the path and continues from prevDistance, the
 * arc length already covered. It does nothing until a new span of at least 5 units exists, or
 * until a lone dot is due. It works out a size and color for each step from pressure, speed,
 * tapers, blending, mixing and fade-out. drawHead only records each step in smartPoints. After the
 * loop, createPathFromSmartPoints turns them into circles, the circles are drawn with one fill
 * paint, and the list is cleared.
 */
package com.drabelio.sketch.brushes.pens;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.brushes.master.Brush;

import custom.utils.Debugger;
import custom.utils.Line;

import java.util.LinkedList;
import java.util.List;

public class VectorPen extends Brush
{

	public float taperLength;
	public float fadeLength;

	public boolean taper;
	public boolean fadeTaper;

	public boolean pinch = false;
	public boolean inflate = false;

	/**
	 * Heads recorded by drawHead during one draw call; it is emptied after each batch is filled,
	 * and again in destroy.
	 */
	List<SmartPoint> smartPoints = new LinkedList<>();

	/**
	 * One recorded head: its center, the scale that sets its circle radius, and the path angle at
	 * that point.
	 */
	protected class SmartPoint
	{
		float x, y;
		float scale = 1;
		float angle = 0;

		public SmartPoint(float x, float y, float angle, float scale)
		{
			this.x = x;
			this.y = y;
			this.angle = angle;
			this.scale = scale;
		}
	}

	@Override
	public void draw(Canvas c, boolean touchPressed)
	{
		// A zero prevDistance is raised to 1 and prevPressure is set to the current pressure, so
		// the first batch starts with no pressure change to interpolate.
		if (prevDistance == 0)
		{
			prevDistance = 1;
			prevPressure = Pressure.pressure;
		}

		// Mixing weakens on each call; mixValue never drops below 0.
		if (mixOn)
		{
			mixValue -= mixDecay;
			if (mixValue < 0) mixValue = 0;
		}

		int clr = paint.getColor();
		int a = paint.getAlpha();

		// Fade-out lowers alphaValue on each call and scales alpha by it as a percentage, for
		// example alpha 200 at alphaValue 40 gives 80.
		if(fadeOut) {
			alphaValue -= alphaDecay;
			if (alphaValue < 0)
				alphaValue = 0;
			a = (int) (a * (alphaValue / 100f));
			if (a < 0)
				a = 0;
		}

		float pressure = Pressure.pressure;
		// Pinch thins fast strokes: at speed 2, speed^0.6 is about 1.52, so pressure is divided by
		// it; below 0.5 it is left alone.
		if (pinch) {
			float speedPow = (float) Math.pow(Pressure.speed, 0.6f);
			if (speedPow > 0.5f)
				pressure /= speedPow;
		}

		// Inflate does the reverse and multiplies pressure, but only once speed^0.6 is above 1.
		if (inflate) {
			float speedPow = (float) Math.pow(Pressure.speed, 0.6f);
			if (speedPow > 1f)
				pressure *= speedPow;
		}

		if (pressure > maxPressure)
			maxPressure = pressure;

		// pressure modes: SIZE = width, SCREEN = alpha, BOTH = alpha and width
		a *= ((Pressure.mode == Pressure.SCREEN || Pressure.mode == Pressure.BOTH) ? pressure : 1);
		// Pressure above 1 can push alpha past the 255 a color channel can hold.
		if(a>255) a = 255;
		int baseColor = Color.argb(a, Color.red(clr), Color.green(clr), Color.blue(clr));

		int startColor = baseColor;
		// A zero width is raised to 1 so the scale worked out below is never zero.
		float size = (Pressure.mode == Pressure.SIZE || Pressure.mode == Pressure.BOTH) ? paint.getStrokeWidth() * pressure : paint.getStrokeWidth();
		if(size==0)
			size = 1;
		this.size = size;

		// Measures the whole path, not only the new part; the loop skips the part already drawn by
		// starting at prevDistance.
		PathMeasure pm = new PathMeasure(path, false);
		float length = pm.getLength();
		float prevDistance = this.prevDistance;
		this.length = length;
		// A dot is drawn only for a dot brush, while the finger is down, on a path shorter than 5.
		boolean dot = this.dot && touchPressed && length < 5;

		float diff = length - prevDistance;
		// Otherwise the path must be at least 5 long and have grown by at least 5 since the last
		// batch; with length 12 and prevDistance 5, diff is 7 and steps 5 to 11 are drawn.
		if ((touchPressed && dot) || (!(length < 5) && !(diff < 5)))
		{

			float[] pos = new float[2];
			float[] tan = new float[2];

			float spacing = 1;
			if (spacing < 1) spacing = 1;

			// The head is a fixed 100-unit square, so a stroke size of 20 gives a scale of 0.2.
			float dstW = getWidth();
			getHeight();
			float scale = size / dstW;

			int color = baseColor;
			int nextColor = color;
			int aPaint = paint.getAlpha();

			// get blended color at ends of segment
			if (blend)
			{
				// Blending samples the canvas color at the end of the path, which becomes the
				// target color for the span.
				pm.getPosTan(length, pos, tan);
				nextColor = getBlendColor(pos[0], pos[1], paint.getColor(), (int) paint.getStrokeWidth(), origPaint.getAlpha());
				paint.setColor(nextColor);
			} else if (mixOn)
			{
				pm.getPosTan(length, pos, tan);
				// Mixing moves each channel from the paint color toward the sampled color; at
				// mixValue 100 the paint color is kept, and at 0 the sample is used. The result
				// keeps the paint's alpha.
				int blendNum = getBlendColor(pos[0], pos[1], paint.getColor(), (int) paint.getStrokeWidth(), origPaint.getAlpha());
				int a0 = Color.alpha(clr);
				int r0 = Color.red(clr);
				int g0 = Color.green(clr);
				int b0 = Color.blue(clr);
				int a1 = Color.alpha(blendNum);
				int r1 = Color.red(blendNum);
				int g1 = Color.green(blendNum);
				int b1 = Color.blue(blendNum);
				a = (int) (a0 + (a1 - a0) * (1 - (mixValue / 100f)));
				r0 = (int) (r0 + (r1 - r0) * (1 - (mixValue / 100f)));
				g0 = (int) (g0 + (g1 - g0) * (1 - (mixValue / 100f)));
				b0 = (int) (b0 + (b1 - b0) * (1 - (mixValue / 100f)));
				color = Color.argb(aPaint, r0, g0, b0);
				paint.setColor(color);
				nextColor = color;
			}

			// Fade-out is applied again here because the blend or mix branches above may have
			// replaced the color.
			if(fadeOut) {
				baseColor = color;
				a = (int)(Color.alpha(baseColor) * (alphaValue / 100f));
				baseColor = Color.argb(a, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
				color = baseColor;
				nextColor = baseColor;
				paint.setColor(color);
			}

			boolean hasDot = dot;

			float from = prevDistance;

			Debugger.print("force = " + hasDot);

			// The loop steps one unit at a time from the previous distance to the end of the path;
			// hasDot forces one pass even when the path has no length.
			for (int i = (int) (from); i < length || hasDot; i += spacing)
			{
				if (taper && touchPressed)
				{
					// start works out to i - prevDistance, so diff - start is the distance still
					// left to the path end, used to taper the tip while drawing.
					float start = diff - (length - i);

					float scaleFactor = taperInterp.interpolate(1, diff - start, diff);
					scale = 1 * size * scaleFactor / dstW;
				}
				if (fadeTaper && touchPressed)
				{
					float start = diff - (length - i);

					float fadeFactor = fTaperInterp.interpolate(1, diff - start, diff);
					a = (int) (Color.alpha(baseColor) * fadeFactor);
					a = a > 255 ? 255 : a;
					a = a < 0 ? 0 : a;
					color = Color.argb(a, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
				}
				// These two tapers act on the first taperLength or fadeLength units of the stroke,
				// passing i as the distance from the start.
				if (taper && i <= taperLength)
				{
					float start = i;

					float scaleFactor = taperInterp.interpolate(1, start, taperLength);
					scale = 1 * size * scaleFactor / dstW;
				}
				if (fadeTaper && i <= fadeLength)
				{
					float start = i;

					float fadeFactor = fTaperInterp.interpolate(1, start, fadeLength);
					a = (int) (Color.alpha(baseColor) * fadeFactor);
					a = a > 255 ? 255 : a;
					a = a < 0 ? 0 : a;
					color = Color.argb(a, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
				}
				// newP is the current pressure minus an interpolated share of the change since the
				// last batch, which eases the width or alpha across the span. It is clamped at 0.
				if (Pressure.on || pinch)
				{
					float start = diff - (length - i);

					float diffPress = pressure - prevPressure;
					float newScaleAmt = linear.interpolate(diffPress, diff - start, diff);
					float newP = pressure - newScaleAmt;
					if (newP < 0)
					{
						newP = 0;
					}
					if (Pressure.mode == Pressure.SIZE || Pressure.mode == Pressure.BOTH)
					{
						size = paint.getStrokeWidth() * newP;
						this.size = size;
						scale = size / dstW;
					}
					if (Pressure.mode == Pressure.SCREEN || Pressure.mode == Pressure.BOTH)
					{
						a = (int) (PaintManager.alpha * newP);
						if (a > 255)
							a = 255;
						baseColor = Color.argb(a, Color.red(clr), Color.green(clr), Color.blue(clr));
						color = baseColor;
					}
				}

				if (blend || mixOn || fadeOut)
				{
					// pct is how far this step lies through the new span; with prevDistance 5 and
					// diff 10, step 10 gives 0.5. The start color then moves toward nextColor by
					// the interpolated amount.
					float start = i - prevDistance;

					float pct = start / diff;
					int alphaA = Color.alpha(startColor);
					int red1 = Color.red(startColor);
					int green1 = Color.green(startColor);
					int blue1 = Color.blue(startColor);

					float smudge = 5 * (smudgeStrength / 100f);

					float per = linear.interpolate(1, pct, smudge);

					Debugger.print("sa = " + per);
					int ea = Color.alpha(nextColor);
					int er = Color.red(nextColor);
					int eg = Color.green(nextColor);
					int eb = Color.blue(nextColor);

					int alpha1 = clamp((int) (alphaA + (ea - alphaA) * per), 0, 255);
					int red2 = clamp((int) (red1 + (er - red1) * per), 0, 255);
					int green2 = clamp((int) (green1 + (eg - green1) * per), 0, 255);
					int blue2 = clamp((int) (blue1 + (eb - blue1) * per), 0, 255);

					// When only mixing is on, the paint's own alpha is kept instead of the
					// interpolated one.
					if (!blend && !fadeOut)
					{
						alpha1 = paint.getAlpha();
					}
					baseColor = Color.argb(alpha1, red2, green2, blue2);
					color = baseColor;
					paint.setColor(color);
				}

				// The tangent is scaled by 10 to form a short segment, and its angle is stored
				// with the head.
				pm.getPosTan(i, pos, tan);
				Line segment = new Line(pos[0], pos[1], pos[0] + tan[0] * 10, pos[1] + tan[1] * 10);
				angle = segment.getAngle();

				// A dot ignores the path position and the taper scale, and is sized from pressure
				// and PaintManager.width.
				if (hasDot)
				{
					// a lone dot is placed at the previous touch point
					segment.x1 = prevX;
					segment.y1 = prevY;
					scale = (Pressure.mode == Pressure.SIZE || Pressure.mode == Pressure.BOTH) ? pressure : 1;
					scale /=2;
					scale = scale * PaintManager.width / 100;
					int alpha = origPaint.getAlpha();
					alpha *= (Pressure.mode == Pressure.SCREEN || Pressure.mode == Pressure.BOTH) ? pressure : 1;
					if(alpha>255) alpha = 255;
					color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
					hasDot = false;
				}
				// Nothing is painted here; drawHead only queues the point for the fill below.
				drawHead(c, segment.x1, segment.y1, scale * sizeMul, angle, color, touchPressed);

				// Advancing prevDistance each step lets the next call resume where this one
				// stopped.
				this.prevDistance = (int) (this.prevDistance + spacing);
			}

			// the collected heads are filled as one path
			PathTracer path = createPathFromSmartPoints();
			// The batch is filled with the paint's current color and with the alpha of the last
			// step's color.
			Paint fill = getPaint();
			fill.setAlpha(Color.alpha(color));
			c.drawPath(path, fill);
			smartPoints.clear();

			// prevPressure is updated only when a batch was drawn, so the next span interpolates
			// from the pressure at this one.
			prevPressure = pressure;
		}
	}

	public Paint getPaint() {
		// A fresh anti-aliased copy of the brush paint, set to fill and full alpha; callers set
		// their own alpha afterward.
		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		fill.set(paint);
		fill.setStyle(Paint.Style.FILL);
		fill.setAlpha(255);

		return fill;
	}

	public PathTracer createPathFromSmartPoints() {
		PathTracer path = new PathTracer();
		// The radius is scale * 50, half the 100-unit head, so with sizeMul 1 a stroke size of 20
		// gives circles 20 across.
		for(SmartPoint point : smartPoints)
			path.addCircle(point.x, point.y, point.scale * 50, Path.Direction.CW);
		path.close();

		return path;
	}

	@Override
	public void drawHead(Canvas c, float x, float y, float sizeF, float angle, int color, boolean touchPressed)
	{
		smartPoints.add(new SmartPoint(x, y, angle, sizeF));
	}

	@Override
	public float getHeight()
	{
		// Fixed head size; the scale in draw and the radius factor of 50 both depend on this 100.
		return 100;
	}

	@Override
	public float getWidth()
	{
		return 100;
	}

	private int clamp(int i, int min, int max) {
		if (i < min)
			i = min;
		if (i > max)
			i = max;
		return i;
	}
	@Override
	public Brush copy() {
		Brush brush = new VectorPen();
		brush.load(Main.prefs);
		return brush;
	}

	@Override
	public void destroy() {
		super.destroy();
		smartPoints.clear();
	}

	@Override
	public void save(SharedPreferences prefs) {
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		super.load(prefs);
	}

}
