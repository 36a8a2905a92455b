/*
 * Draws a saturation/brightness square for one hue and turns touches into a color. Saturation runs
 * along x, from 0 at the left to 1 at the right. The inherited `value` field runs along y and
 * holds one minus HSV brightness, so the top row is full brightness. update(int) splits a color
 * into those fields, setXY maps them to the marker position, updatePaints rebuilds the gradients
 * and onDraw paints them. onTouchEvent works the other way, from a point to the fields to a new
 * color that is reported to the listener.
 */
package com.dalvetec.infinitestudio.color;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;

public class SVSquare extends ColorPickerView
{
	private static final int NONE = -1;
	private static final int CENTER = 0;

	/**
	 * Set to CENTER on touch down and back to NONE on touch up; only CENTER lets a move change the
	 * color.
	 */
	private int in = NONE;
	private boolean inCenter;
	/**
	 * Current marker position in pixels, written by setXY.
	 */
	private float prevX;
	private float prevY;
	/**
	 * Marker position from the first sized draw, kept as the faint reference crosshair.
	 */
	private float startX;
	private float startY;
	RectF rect = new RectF();
	private Paint mBrightPaint;
	private Paint mColorPaint;
	private Paint mPaint;
	private Paint mMarkerPaint;
	private Paint mStrokePaint;
	private Paint strokePaint;
	private Paint blurPaint;
	private Paint softStrokePaint;
	private float x, y;

	public SVSquare(Context c, AttributeSet attrs)
	{
		super(c, attrs);

		mBrightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBrightPaint.setStyle(Paint.Style.FILL);

		mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mColorPaint.setStyle(Paint.Style.FILL);

		mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMarkerPaint.setStyle(Paint.Style.FILL);
		mMarkerPaint.setColor(Color.BLACK);
		mMarkerPaint.setAlpha(100);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);

		mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mStrokePaint.setColor(Color.WHITE);
		mStrokePaint.setDither(true);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
		mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		mStrokePaint.setStrokeWidth(2);
		mStrokePaint.setShadowLayer(1, 1, 1, Color.BLACK);

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(Color.BLACK);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(1);

		softStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		softStrokePaint.set(strokePaint);
		softStrokePaint.setAlpha(60);

		blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blurPaint.setColor(Color.BLACK);
		blurPaint.setStyle(Paint.Style.STROKE);
		blurPaint.setStrokeCap(Paint.Cap.ROUND);
		blurPaint.setStrokeWidth(3);
		blurPaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));

		setFocusable(true);

		update(color);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		w = getWidth();
		h = getHeight();
		int cenX = w / 2;
		int cenY = h / 2;

		rect.set(0, 0, w, h);

		// The square cannot be mapped before the view has a size, so drawing waits and retries
		// every 100 ms. On the first sized pass the color is split into fields again and the start
		// crosshair is fixed.
		if (!set)
		{
			if(w <= 0 || h <= 0)
			{
				postInvalidateDelayed(100);
				return;
			}
			update(color);
			set = true;
			setXY();
			startX = prevX;
			startY = prevY;
		}

		updatePaints();

		// The hue-to-white gradient goes down first, and the clear-to-black overlay on top darkens
		// it toward the bottom, which makes y the brightness axis.
		canvas.drawRect(rect, mColorPaint);
		canvas.drawRect(rect, mBrightPaint);

		// Faint lines mark the starting position and solid lines the current one.
		canvas.drawLine(0, startY, w, startY, softStrokePaint);
		canvas.drawLine(startX, 0, startX, h, softStrokePaint);
		canvas.drawLine(0, prevY, w, prevY, strokePaint);
		canvas.drawLine(prevX, 0, prevX, h, strokePaint);

		float x = prevX;
		float y = prevY;
		// Marker disc of radius 15 filled with the current color, then outlined in white.
		canvas.drawCircle(x, y, 15, mPaint);

		canvas.drawCircle(x, y, 15, mStrokePaint);

		canvas.drawRect(rect, blurPaint);
	}

	/**
	 * Maps sat and value into rect and clamps the result to its edges; for a 200 by 100 view, sat
	 * 0.25 and value 0.4 give (50, 40).
	 */
	private void setXY()
	{
		Point xy = new Point(rect.left + rect.width() * sat, rect.top + rect.height()
				* value);

		if(xy.x < rect.left)
			xy.x = rect.left;
		if(xy.y < rect.top)
			xy.y = rect.top;
		if(xy.x > rect.left + rect.width())
			xy.x = rect.left + rect.width();
		if(xy.y > rect.top + rect.height())
			xy.y = rect.top + rect.height();

		prevX = xy.x;
		prevY = xy.y;
	}
	
	@Override
	public void updatePaints()
	{
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Pure hue at full saturation and brightness; this local shadows the field, which is read
		// below through this.color.
		int color = Color.HSVToColor(new float[] { hue, 1, 1 });

		// Both shaders span rect, so they must be rebuilt after the size changes.
		mBrightPaint.setShader(new LinearGradient(rect.left, rect.top, rect.left, rect.bottom,
				new int[] { 0x00000000, 0xFF000000 }, new float[] { 0, 1 }, Shader.TileMode.CLAMP));

		mColorPaint.setShader(new LinearGradient(rect.right, rect.top, rect.left, rect.top,
				color, 0xFFFFFFFF, Shader.TileMode.CLAMP));

		mPaint.setColor(this.color);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX();
		float y = event.getY();
		
		// Clamping keeps sat and value inside 0..1 even when the finger leaves the square.
		if(x < rect.left) x = rect.left;
		if(y < rect.top) y = rect.top;
		if(x > rect.right) x = rect.right;
		if(y > rect.bottom) y = rect.bottom;
		
		this.x = x;
		this.y = y;

		Line line = new Line(w / 2, h / 2, x, y);
		float radius = line.getLength();

		float angle = (float) Math.toDegrees(line.getAngle());

		switch(event.getAction())
		{
			// DOWN falls through into MOVE, so the first touch picks a color at once.
			case MotionEvent.ACTION_DOWN:
				in = CENTER;
				requestFocus();
			case MotionEvent.ACTION_MOVE:
				if(in == CENTER)
				{
					// On a 200 by 100 square, a touch at (150, 25) gives sat 0.75 and value 0.25,
					// so the new color has HSV brightness 0.75.
					sat = (x-rect.left) / rect.width();
					if(sat < 0)
						sat = 0;
					if(sat > 1)
						sat = 1;
					value = (y-rect.top) / rect.height();
					if(value < 0)
						value = 0;
					if(value > 1)
						value = 1;

					float[] val = new float[] { hue, sat, 1-value };
					int newColor = Color.HSVToColor(val);

					float[] hsl = new float[3];
					HSLColor.fromRGB(newColor, hsl);

					// bright holds one minus the HSL lightness of the new color, kept beside the
					// HSV fields.
					bright = 1-hsl[2];

					setXY();
					
					color = newColor;
					invalidate();
				}
				if(listener != null) listener.colorChanging(color);
				break;
			// colorChanging reports every step of the drag, while colorChanged is sent once, here,
			// when the finger lifts.
			case MotionEvent.ACTION_UP:

				clearFocus();
				inCenter = false;
				in = NONE;
				if(listener != null) listener.colorChanged(color);
			default:
		}

		updatePaints();
		invalidate();

		return true;
	}

	@Override
	public void update(int color)
	{
		// Splits the color into the fields and moves the marker; the listener is told the color
		// changed on every call, including the call from onDraw.
		this.color = color;
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);

		float[] hsl = new float[3];
		HSLColor.fromRGB(color, hsl);

		hue = hsv[0];
		sat = hsv[1];
		value = 1 - hsv[2];

		bright = 1-hsl[2];

		updatePaints();
		if(listener != null) listener.colorChanged(color);
		setXY();
		invalidate();
	}
	
	@Override
	public void update()
	{
		// Redraws from the current fields, for callers that changed hue or the other fields
		// directly.
		setXY();
		updatePaints();
		invalidate();
	}
}
