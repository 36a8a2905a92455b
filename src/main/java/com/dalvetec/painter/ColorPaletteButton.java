/*
 * Draws a colour palette as side-by-side bands, with each band's width given as a fraction of the
 * button's width. Touches act like a press: pressing starts the press, dragging off the button
 * cancels it, and lifting inside reports the colour of the band under the finger to the listener
 * before performClick. The drawing and the hit test walk the bands with the same width arithmetic.
 */
package com.dalvetec.painter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.dalvetec.infinitestudio.color.ColourLovers;

public class ColorPaletteButton extends Button {
	
	private ColourLovers.Palette palette = new ColourLovers.Palette("");
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSwatchColorClickedListener listener;
	
	private boolean outted;

	public ColorPaletteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void draw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float left = 0;
		for(int i = 0; i < palette.colors.size(); i++) {
			Path path = new Path();
			if(i == 0) {
				// For example, with w=400 and a first width of 0.25, the first band spans 0..100.
				// Middle bands add w times their own fraction. The last band ignores its fraction
				// and always runs to w. A single-colour palette takes only this first branch, so
				// it fills just its fraction of the width.
				float right = w*palette.widths.get(0).floatValue();
				// The radii are x,y pairs for the top-left, top-right, bottom-right and
				// bottom-left corners. This array rounds only the left corners, and the last
				// band's array rounds only the right corners.
				path.addRoundRect(new RectF(0, 0, right, h), new float[] {5,5,0,0,0,0,5,5}, Path.Direction.CW);
				left = right;
			}
			else if(i == palette.colors.size()-1) {
				path.addRoundRect(new RectF(left, 0, w, h), new float[] {0,0,5,5,5,5,0,0}, Path.Direction.CW);
				left = w;
			}
			else {
				float right = left + w*palette.widths.get(i).floatValue();
				path.addRect(new RectF(left, 0, right, h), Path.Direction.CW);
				left = right;
			}
			paint.setColor(palette.colors.get(i).color);
			canvas.drawPath(path, paint);
		}
	}
	
	public void setPalette(ColourLovers.Palette palette) {
		this.palette = palette;
		invalidate();
	}
	
	@SuppressLint("ClickableViewAccessibility") 
	public boolean onTouchEvent(MotionEvent event) {
		// The touch point is converted to parent coordinates so that the move checks can compare
		// it with getLeft, getTop, getRight and getBottom.
		int x = (int) (getLeft()+event.getX());
		int y = (int) (getTop()+event.getY());
		int w = getWidth();
		int h = getHeight();
		int max = Math.max(w, h);
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setPressed(true);
				outted = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_UP:
				if(!outted) {
					float left = 0;
					float right = 0;
					int index = -1;
					// Subtracting getLeft turns x back into a coordinate relative to the view for
					// the band search.
					float dx = x - getLeft();
					for(int i = 0; i < palette.colors.size(); i++) {
						if(i == 0) {
							right = w*palette.widths.get(0).floatValue();
						}
						else if(i == palette.colors.size()-1) {
							left = right;
							right = w;
						}
						else {
							left = right;
							right = left + w*palette.widths.get(i).floatValue();
						} 
						// The bounds are strict, so a touch exactly on a band edge matches no band
						// and nothing fires.
						if(dx > left && dx < right) {
							index = i;
							break;
						}
					}
					if(index > -1) {
						// A listener must already be set, since it is called unconditionally once
						// a band is hit.
						listener.onSwatchColorClicked(palette.colors.get(index).color);
						performClick();
					}
				}
				
				outted = false;
				setPressed(false);
				break;
			case MotionEvent.ACTION_MOVE:
				// The finger counts as out once it goes past any edge. The right-edge branch and
				// the other-edges branch do the same thing.
				float dl = getLeft()-x;
				float dt = getTop()-y;
				float dr = x-getRight();
				float db = y-getBottom();
				boolean mOut = dr > 0;
				boolean oOut = dl > 0 || dt > 0 || db > 0;
				
				if(mOut) {
					outted = true;
					setPressed(false);
				}
				else if(oOut) {
					outted = true;
					setPressed(false);
				}
				break;
		}
		// Returning true keeps the whole gesture coming to this view, including the later MOVE and
		// UP events.
		return true;
	}
	
	public void setOnSwatchColorClickedListener(OnSwatchColorClickedListener l) {
		listener = l;
	}

	public static interface OnSwatchColorClickedListener {
		public void onSwatchColorClicked(int c);
	}

}
