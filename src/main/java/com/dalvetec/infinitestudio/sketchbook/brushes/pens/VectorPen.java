/*
 * Renders a pen stroke as a chain of filled circles along a growing path. Each draw call measures
 * the path and walks it in one-unit steps from where the previous call stopped. At each step it
 * works out a scale and color from pressure, speed, taper, fade and color mixing, and records a
 * SmartPoint through drawHead. When the walk ends, the recorded points become one path of circles
 * filled with getPaint, and the list is cleared. prevDistance and prevPressure carry over between
 * calls, so each call draws only the new stretch of the path.
 */
package com.dalvetec.infinitestudio.sketchbook.brushes.pens;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.utils.Debugger;

import java.util.LinkedList;
import java.util.List;

//a pen
public class VectorPen extends Brush
{
	
	/**
	 * Distance from the path start over which the start taper applies, compared against the walk
	 * position i.
	 */
	public float taperLength;
	public boolean taper;
	
	public float fadeLength;
	public boolean fadeTaper;
	
	/**
	 * pinch thins the line at high speed and also turns on the pressure easing in draw; inflate
	 * widens it at high speed.
	 */
	public boolean pinch = false;
	public boolean inflate = false;
	
	/**
	 * Heads recorded by drawHead during one draw call, emptied once they are painted.
	 */
	public List<SmartPoint> smartPoints = new LinkedList<>();
	
	@Override
	public void draw(Canvas canvas, boolean restart) 
	{
		// First call of a stroke: the walk starts at distance 1, and prevPressure is seeded so
		// that the easing starts with no change.
		if(prevDistance == 0)
		{
			prevDistance = 1;
			prevPressure = Pressure.pressure;
		}
		
		if(mixOn)
		{
			mixValue -= mixDecay;
			if(mixValue < 0) mixValue = 0;
		}
		
		int alpha = paint.getAlpha();
		if(fadeOut)
		{
			// Example: paint alpha 200 with alphaValue 50 gives 100.
			alphaValue -= alphaDecay;
			if(alphaValue < 0) alphaValue = 0;
			alpha = (int) (alpha * (alphaValue / 100f));
			if(alpha < 0) alpha = 0;
		}
			
		int baseColor = paint.getColor();
		float pressure = Pressure.pressure;
		if(pinch)
		{
			// Example: speed 2 gives sp of about 1.52, so pressure 1 drops to about 0.66; when sp
			// is 0.5 or less, pressure is left alone.
			float sp = (float)Math.pow(Pressure.speed, .6f);
			if(sp > .5f) pressure = pressure / sp;
		}
		if(inflate)
		{
			float sp = (float)Math.pow(Pressure.speed, .6f);
			if(sp > 1f) pressure = pressure * sp;
		}
		if(pressure > maxPressure) maxPressure = pressure;
		
		// Pressure changes opacity only in modes 1 and 2 and width only in modes 0 and 2; the
		// clamp covers pressure above 1 from inflate.
		alpha = (int) ((Pressure.mode != 1 && Pressure.mode != 2 ? 1f : pressure) * alpha);
		if(alpha > 255) alpha = 255;
		
		int alphaColor = Color.argb(alpha, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
		int color = alphaColor;
		
		//apply pressure to width
		float strokeWidth = paint.getStrokeWidth() * ((Pressure.mode != 0 && Pressure.mode != 2 ? 1f : pressure));
		if(strokeWidth == 0) strokeWidth = 1;
		size = strokeWidth;
		
		PathMeasure pm = new PathMeasure(path, false);
		float length = pm.getLength();
		// Start of this call's batch, used below to measure progress through the new stretch.
		float length2 = prevDistance;
		this.length = length;
		
		boolean forceDot = false;
		// A dot is forced only when dots are on, restart is set and the path is shorter than 5.
		if(dot && restart && length < 5) forceDot = true;
		// Growth since the last drawn step. With prevDistance 1, a path of length 4 draws nothing
		// yet, while length 8 gives dist 7 and is drawn.
		float dist = length - prevDistance;
		
		//wait until the path has grown enough, unless a dot is forced at the end
		if(!((length >= 5 && dist >= 5) || (restart && forceDot))) return;
		
		float[] pos = new float[2];
		float[] tan = new float[2];
		
		float segment = 1; //segment size for drawing dots along path
		
		if(segment < 1) segment = 1;

		float width = getWidth();
		float height = getHeight();
		// The stroke width relative to the 100-unit head width. Width 20 gives scale 0.2, which
		// becomes a circle radius of 10 before sizeMul.
		float scale = strokeWidth / width; //starting scale
		
		int startColor = color;
		int prevColor = color;
		
		if(blend)
		{
			// Blend samples the color under the end of the path and uses it as the paint color for
			// this batch.
			pm.getPosTan(length, pos, tan);
			int blendColor = getBlendColor(pos[0], pos[1], paint.getColor(), (int)paint.getStrokeWidth(), origPaint.getAlpha());
			paint.setColor(blendColor);
			prevColor = blendColor;
		}
		else if(mixOn)
		{
			pm.getPosTan(length, pos, tan);
			color = getBlendColor(pos[0], pos[1], paint.getColor(), (int)paint.getStrokeWidth(), origPaint.getAlpha());
			
			int r0 = Color.red(baseColor);
			int g0 = Color.green(baseColor);
			int b0 = Color.blue(baseColor);
			int a0 = Color.alpha(baseColor);
			
			int r1 = Color.red(color);
			int g1 = Color.green(color);
			int b1 = Color.blue(color);
			int a1 = Color.alpha(color);
			
			int alpha2 = (int)(a0 + (a1 - a0) * (1f - mixValue / 100f));
			// mixValue 100 keeps the base color and 0 takes the sampled color fully; at 25 the
			// result lies three quarters of the way to the sample.
			int red = (int)(r0 + (r1 - r0) * (1f - mixValue / 100f));
			int green = (int)(g0 + (g1 - g0) * (1f - mixValue / 100f));
			int blue = (int)(b0 + (b1 - b0) * (1f - mixValue / 100f));

			color = Color.argb(paint.getAlpha(), red, green, blue);
			
			paint.setColor(color);
			
			prevColor = color;
		}
		if(fadeOut)
		{
			// Applies alphaValue to the chosen color again, on top of the earlier alpha scaling.
			alphaColor = color;
			int a1 = Color.alpha(alphaColor);
			a1 = (int) (a1 * (alphaValue / 100f));
			alphaColor = Color.argb(a1, Color.red(alphaColor), Color.green(alphaColor), Color.blue(alphaColor));
			color = alphaColor;
			
			prevColor = color;
			paint.setColor(color);
		}
		
		Debugger.print("force = " + forceDot);
		
		int i = prevDistance;
		// forceDot keeps the loop running for one pass even when the path is too short to walk.
		while(i < length || forceDot)
		{
			if(taper && restart)
			{
				// length - i is the distance left to the end, so the interpolator sees the
				// remaining share of dist: with dist 20, length 100 and i 90 it gets 10 of 20.
				float ldn = dist - (length - i);
				float newtaper = taperInterp.interpolate(1, dist - ldn, dist);
				float taperStroke = strokeWidth * newtaper;
				float sc = taperStroke / width;
				scale = sc;
			}
			if(fadeTaper && restart)
			{
				float ldn = dist - (length - i);
				float fade2 = Color.alpha(alphaColor);
				float ratio = fTaperInterp.interpolate(1, dist - ldn, dist);
				fade2 *= ratio;
				
				fade2 = fade2 > 255 ? 255 : fade2;
				fade2 = fade2 < 0 ? 0 : fade2;
				
				int color2 = Color.argb((int)fade2, Color.red(alphaColor), Color.green(alphaColor), Color.blue(alphaColor));
				
				color = color2;
			}

			// Start taper and fade-in measure from the path start, i, against their own lengths.
			if(taper && i <= taperLength)
			{
				float newtaper = taperInterp.interpolate(1, i, taperLength);
				float taperStroke = strokeWidth * newtaper;
				float sc = taperStroke / width;
				scale = sc;
			}
			if(fadeTaper && i <= fadeLength)
			{
				float fade2 = Color.alpha(alphaColor);
				float ratio = fTaperInterp.interpolate(1, i, fadeLength);
				fade2 *= ratio;
				
				fade2 = fade2 > 255 ? 255 : fade2;
				fade2 = fade2 < 0 ? 0 : fade2;
				
				int color2 = Color.argb((int)fade2, Color.red(alphaColor), Color.green(alphaColor), Color.blue(alphaColor));
				
				color = color2;
			}
			
			//ease pressure from the previous value to the current one
			if(Pressure.on || pinch)
			{
				// The amount taken off pressure is keyed on the remaining distance, so width or
				// opacity moves from the previous call's pressure toward the current one across
				// the batch; negative results clamp to 0.
				float ldn = dist - (length - i);
				float newtaper = linear.interpolate(pressure - prevPressure, dist - ldn, dist);
				
				float taperStroke = pressure - newtaper;
				if(taperStroke < 0) taperStroke = 0;
				
				if(Pressure.mode == 0 || Pressure.mode == 2)
				{
					strokeWidth = paint.getStrokeWidth() * taperStroke;
					size = strokeWidth;
					float sc = size / width;
					scale = sc;
				}
				if(Pressure.mode == 1 || Pressure.mode == 2)
				{
					int opacity = (int) (PaintManager.alpha * taperStroke);
					if(opacity > 255) opacity = 255;
					alphaColor = Color.argb(opacity, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
					
					color = alphaColor;
				}
			}
			
			if(blend || mixOn || fadeOut)
			{
				// Progress through this batch; smudgeStrength sets the span over which the color
				// moves from startColor toward prevColor.
				float schange = (i - length2) / dist;
				
				int sa = Color.alpha(startColor);
				int sr = Color.red(startColor);
				int sg = Color.green(startColor);
				int sb = Color.blue(startColor);
				
				float smudged = linear.interpolate(1,  schange, (5f * (smudgeStrength / 100f)));
				Debugger.print("sa = " + smudged);
				
				int ea = Color.alpha(prevColor);
				int er = Color.red(prevColor);
				int eg = Color.green(prevColor);
				int eb = Color.blue(prevColor);
				
				int red = (int) (sr + (er - sr) * smudged);
				int green = (int) (sg + (eg - sg) * smudged);
				int blue = (int) (sb + (eb - sb) * smudged);
				int alpha2 = (int) (sa + (ea - sa) * smudged);
				
				alpha2 = clamp(alpha2, 0, 255);
				red = clamp(red, 0, 255);
				green = clamp(green, 0, 255);
				blue = clamp(blue, 0, 255);
				
				alphaColor = Color.argb(blend || fadeOut ? alpha2 : paint.getAlpha(), red, green, blue);
				color = alphaColor;
				paint.setColor(color);
			}
			
			pm.getPosTan(i, pos, tan);
			
			// A 10-unit line along the tangent gives the heading of the path at this step.
			Line dif = new Line(pos[0], pos[1], pos[0] + 10 * tan[0], pos[1] + 10 * tan[1]);
			angle = dif.getAngle();
			
			if(forceDot)
			{
				// A forced dot sits at the last touch point rather than on the path, with size and
				// opacity taken straight from pressure and the global width and alpha.
				dif.x1 = prevX;
				dif.y1 = prevY;
				
				scale = (Pressure.mode != 0 && Pressure.mode != 2 ? 1f : pressure) / 2  * PaintManager.width / 100f;
				
				float a = origPaint.getAlpha();
				a = a * (Pressure.mode != 1 && Pressure.mode != 2 ? 1f : pressure);
				if(a > 255) a = 255;
				color = Color.argb((int)a, Color.red(color), Color.green(color), Color.blue(color));
			}
			
			drawHead(canvas, dif.x1, dif.y1, scale * sizeMul, angle, color, restart);
			
			// Both counters advance, so the next call resumes after the last placed head.
			prevDistance += segment;
			i += segment;
			forceDot = false;
		}
		
		// All heads of this call are painted in one fill, then discarded.
		Path p = createPathFromSmartPoints();
		Paint temp = getPaint();
		canvas.drawPath(p, temp);
		smartPoints.clear();
		
		// Saved so that the next call eases from this pressure.
		prevPressure = pressure;
	}

	public Paint getPaint()
	{
		// Fill-style copy of the brush paint with alpha forced to 255.
		Paint temp = new Paint(Paint.ANTI_ALIAS_FLAG);
		temp.set(paint);
		temp.setStyle(Paint.Style.FILL);
		temp.setAlpha(255);
		return temp;
	}
	
	public PathTracer createPathFromSmartPoints()
	{
		PathTracer path = new PathTracer();
		
		for(SmartPoint p : smartPoints)
		{
			// The radius is scale times 50, half the 100-unit head width; each circle also grows
			// the stroke's bounding rectangle.
			path.addCircle(p.x, p.y, p.scale * 50, Path.Direction.CW);
			updateStrokeRect(p.x - p.scale * 50, p.y - p.scale * 50, p.x + p.scale * 50, p.y + p.scale * 50);
		}

		path.close();
		return path;
	}

	@Override
	public void drawHead(Canvas canvas, float x, float y, float scale, float angle, int color, boolean restart) 
	{
		// Records the head only; painting happens once per draw call.
		smartPoints.add(new SmartPoint(x, y, angle, scale));
	}
	
	@Override
	public float getHeight() {
		// Both head dimensions are 100, the divisor that turns a stroke width into a scale.
		return 100;
	}

	@Override
	public float getWidth() {
		return 100;
	}

	@Override
	public Brush copy() {
		Brush b = new VectorPen();
		b.load(Main.prefs);
		return b;
	}

	@Override
	public void destroy() {
		super.destroy();
		// Pending heads are dropped along with the brush.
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

	/**
	 * One recorded head: its center, scale and heading.
	 */
	public class SmartPoint
	{
		public float x;
		public float y;
		public float scale = 1;
		public float angle = 0;
		
		public SmartPoint(float x, float y, float angle, float scale)
		{
			this.x = x;
			this.y = y;
			this.angle = angle;
			this.scale = scale;
		}
	}
}
