/*
 * Paints the button as a rounded rectangle in its color, then outlines it twice: once with a
 * blurred rectangle and once with a crisp stroke over the exact bounds. The direction value
 * chooses which edges of the blurred rectangle are pushed 10 px past the view, so the soft outline
 * on those sides lies outside the view.
 */
package com.dalvetec.infinitestudio.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

public class VerticalRoundedColorButton extends RoundedColorButton
{

	public VerticalRoundedColorButton(Context context)
	{
		super(context);
	}

	public VerticalRoundedColorButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas)
	{
		int width = getWidth();
		int height = getHeight();
		Path colorPath = new Path();

		// The corner radii come from getRadii, so only the fill has rounded corners, while both
		// outlines are plain rectangles.
		colorPath.addRoundRect(new RectF(0, 0, width, height), getRadii(), Path.Direction.CW);
		paint.setColor(color);
		canvas.drawPath(colorPath, paint);

		Path strokePath = new Path();

		// Direction 4 pushes the top edge out, 2 the bottom, 5 the left and 3 the right; 1 pushes
		// none, and any other value pushes both top and bottom.
		if(direction == 4)
		{
			strokePath.addRect(new RectF(0, -10, width, height), Path.Direction.CW);
			canvas.drawPath(strokePath, blurPaint);

			strokePath = new Path();
			strokePath.addRect(new RectF(0, 0, width, height), Path.Direction.CW);
			canvas.drawPath(strokePath, strokePaint);
		}
		else if(direction == 2)
		{
			strokePath.addRect(new RectF(0, 0, width, height + 10), Path.Direction.CW);
			canvas.drawPath(strokePath, blurPaint);

			strokePath = new Path();
			strokePath.addRect(new RectF(0, 0, width, height), Path.Direction.CW);
			canvas.drawPath(strokePath, strokePaint);
		}
		else if(direction == 5)
		{
			strokePath.addRect(new RectF(-10, 0, width, height), Path.Direction.CW);
			canvas.drawPath(strokePath, blurPaint);

			strokePath = new Path();
			strokePath.addRect(new RectF(0, 0, width, height), Path.Direction.CW);
			canvas.drawPath(strokePath, strokePaint);
		}
		else if(direction == 3)
		{
			strokePath.addRect(new RectF(0, 0, width + 10, height), Path.Direction.CW);
			canvas.drawPath(strokePath, blurPaint);

			strokePath = new Path();
			strokePath.addRect(new RectF(0, 0, width, height), Path.Direction.CW);
			canvas.drawPath(strokePath, strokePaint);
		}
		else if(direction == 1)
		{
			strokePath.addRect(new RectF(0, 0, width, height), Path.Direction.CW);
			canvas.drawPath(strokePath, blurPaint);

			strokePath = new Path();
			strokePath.addRect(new RectF(0, 0, width, height), Path.Direction.CW);
			canvas.drawPath(strokePath, strokePaint);
		}
		else
		{
			// Both vertical ends extend, so only the left and right sides of the soft outline fall
			// within the view.
			strokePath.addRect(new RectF(0, -10, width, height + 10), Path.Direction.CW);
			canvas.drawPath(strokePath, blurPaint);

			strokePath = new Path();
			strokePath.addRect(new RectF(0, 0, width, height), Path.Direction.CW);
			canvas.drawPath(strokePath, strokePaint);

		}
	}
}
