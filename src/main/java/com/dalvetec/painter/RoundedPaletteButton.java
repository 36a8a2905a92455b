/*
 * Button that draws a colour palette as a row of adjacent coloured segments inside a 5-pixel
 * inset. Each segment's width is a fraction of the view width, and only the outer ends have
 * rounded corners. setPalette swaps the palette and forces a redraw.
 */
package com.dalvetec.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

import com.dalvetec.infinitestudio.color.ColourLovers;
import com.dalvetec.infinitestudio.color.ColourLovers.Palette;

public class RoundedPaletteButton extends Button {

	/**
	 * An empty palette makes draw paint nothing at all.
	 */
	private Palette palette = new Palette("");
	private Paint paint;

	public RoundedPaletteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShadowLayer(2, 1f, 1f, Color.BLACK);
	}

	/**
	 * super.draw is never called, so the button's own background and text are not drawn.
	 */
	@Override
	public void draw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		float current = 0f;

		// current holds the right edge of the segment drawn last. With w=200 and widths 0.25 and
		// 0.5, the first segment spans 5 to 50 and the second spans 50 to 150.
		for (int i = 0; i < palette.colors.size(); i++) {
			Path path = new Path();
			if (i == 0) {
				current = palette.widths.get(0) * w;
				// The radii pairs run top-left, top-right, bottom-right, bottom-left, so only the
				// left corners are rounded. A one-colour palette takes only this branch.
				path.addRoundRect(new RectF(5, 5, current, h - 5), new float[] { 5, 5, 0, 0, 0, 0, 5, 5 }, Direction.CW);
			} else if (i == palette.colors.size() - 1) {
				// The last segment ignores its own width and stretches to w-5. This closes any gap
				// left by the earlier fractions.
				path.addRoundRect(new RectF(current, 5, w - 5, h - 5), new float[] { 0, 0, 5, 5, 5, 5, 0, 0 }, Direction.CW);
			} else {
				float last = current;
				current += palette.widths.get(i) * w;
				path.addRect(new RectF(last, 5, current, h - 5), Direction.CW);
			}
			paint.setColor(palette.colors.get(i).color);
			canvas.drawPath(path, paint);
		}
	}

	public void setPalette(ColourLovers.Palette palette) {
		this.palette = palette;
		invalidate();
	}

}
