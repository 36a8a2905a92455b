/*
 * Draws the palette as side-by-side colour bands, replacing the normal button look. Each band's
 * width is its palette.widths fraction of the view width, with a 5 px inset all round.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

import custom.utils.ColourLovers;

public class RoundedPaletteButton extends Button {
	
	private ColourLovers.Palette palette = new ColourLovers.Palette("");
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedPaletteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		paint.setShadowLayer(2, 1, 1, Color.BLACK);
		
	}
	
	@Override
	public void draw(Canvas canvas){
		final int w = getWidth();
		final int h = getHeight();
		float x = 0, lastX;
		
		for(int i = 0;i < palette.colors.size();i++){
			Path path = new Path();
			
			if(i == 0){
				x = palette.widths.get(i).floatValue() * w;
				// The eight radii run clockwise from top-left, so the first band rounds its left
				// corners and the last band its right ones.
				path.addRoundRect(new RectF(5,5,x,h-5), new float[]{5,5,0,0,0,0,5,5}, Path.Direction.CW);
			} else if(i == palette.colors.size() - 1){
				lastX = x;
				x = w;
				// The last band always stretches to the right inset. With three colours, widths
				// 0.3 and 0.5 on a 200 px view, the bands end at 60, 160 and 195.
				path.addRoundRect(new RectF(lastX,5,w-5,h-5), new float[]{0,0,5,5,5,5,0,0}, Path.Direction.CW);
			} else {
				lastX = x;
				x = lastX + palette.widths.get(i).floatValue() * w;
				
				path.addRect(new RectF(lastX,5,x,h-5), Path.Direction.CW);
			}
			
			paint.setColor(palette.colors.get(i).color);
			canvas.drawPath(path, paint);
		}
		
	}

	public void setPalette(ColourLovers.Palette palette){
		this.palette = palette;
		this.invalidate();
	}

}
