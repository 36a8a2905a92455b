/*
 * Draws a palette as side-by-side colored bands and reports the color of the tapped band to a
 * listener. draw and onTouchEvent compute the band edges the same way, each width being a fraction
 * of the view width. The first band starts at 0 with rounded left corners, and the last band
 * always stretches to the right edge with rounded right corners. A tap counts only if the finger
 * never left the view between down and up.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import custom.utils.ColourLovers;

public class ColorPaletteButton extends Button {

	private boolean outted;
	private ColourLovers.Palette palette = new ColourLovers.Palette("");
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private OnSwatchColorClickedListener listener;
	
	public ColorPaletteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void draw(Canvas canvas) {
		
		int w = getWidth();
		int h = getHeight();
		float right = 0;
		// With widths 0.2, 0.5 and 0.3 at w = 100, the bands cover 0..20, 20..70 and 70..100; the
		// last band's own width is never read. An empty palette draws nothing.
		for(int i = 0; i < palette.colors.size(); i++) {
			float left;
			Path path = new Path();
			if (i == 0) {
				left = 0f;
				right = palette.widths.get(0) * w;
				// The eight radii are x/y pairs for the top-left, top-right, bottom-right and
				// bottom-left corners, so only the left corners get a 5 pixel radius.
				path.addRoundRect(new RectF(left, 0f, right, h), new float[] {5f, 5f, 0f, 0f, 0f, 0f, 5f, 5f}, Path.Direction.CW);
			} else if (i == palette.colors.size() - 1) {
				left = right;
				right = w;
				path.addRoundRect(new RectF(left, 0f, right, h), new float[] {0f, 0f, 5f, 5f, 5f, 5f, 0, 0}, Path.Direction.CW);
			} else {
				left = right;
				right += palette.widths.get(i) * w;
				path.addRect(new RectF(left, 0f, right, h), Path.Direction.CW);
			}
			paint.setColor(palette.colors.get(i).color);
			canvas.drawPath(path, paint);
		}
		
	}

	public void setPalette(ColourLovers.Palette palette) {
		this.palette = palette;
		invalidate();
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent e) {
		// getLeft is added here to move into parent coordinates, and dx below subtracts it again.
		int x = (int) (getLeft() + e.getX());
		int y = (int) (getTop() + e.getY());
		
		int w = getWidth();
		int h = getHeight();
		int r = Math.max(w, h);
		
		
		switch(e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			outted = false;
			break;
		case MotionEvent.ACTION_UP:
			if (!outted) {
				float dx = x - getLeft();
				float left = 0;
				float right = 0;
				int index = -1;
				for(int i = 0; i < palette.colors.size(); i++) {
					
					if (i == 0) {
						left = 0f;
						right = palette.widths.get(0) * w;
					} else if (i == palette.colors.size() - 1) {
						left = right;
						right = w;
					} else {
						left = right;
						right += palette.widths.get(i) * w;
					}
					// The comparisons are strict, so a touch exactly on a band edge matches no
					// band and nothing fires.
					if (dx > left && dx < right) {
						index = i;
						break;
					}
				}
				if (index > -1) {
					// The listener is called without a null check, so it must be set before any
					// band can be tapped.
					listener.onSwatchColorClicked(palette.colors.get(index).color);
					performClick();
				}
			}
			
			outted = false;
			setPressed(false);
			break;
		case MotionEvent.ACTION_MOVE:
			float dl = getLeft() - x;
			float dt = getTop() - y;
			float dr = x - getRight();
			float db = y - getBottom();
			
			// Leaving the view on any side marks the gesture as outside, and the later ACTION_UP
			// will then not fire.
			boolean mOut = dr > 0;
			boolean oOut = (dl > 0 || dt > 0 || db > 0);
			
			if (mOut) {
				outted = true;
				setPressed(false);
			} else if (oOut) {
				outted = true;
				setPressed(false);
			}
		}
		
		// Returning true keeps the whole gesture coming to this view.
		return true;
    }
	
	public void setOnSwatchColorClickedListener(OnSwatchColorClickedListener listener) {
		this.listener = listener;
	}
	
	public static interface OnSwatchColorClickedListener {
		public void onSwatchColorClicked(int color);
	}
	
}
