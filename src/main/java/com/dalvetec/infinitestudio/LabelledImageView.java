package com.dalvetec.infinitestudio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * Image button whose art is a placeholder shape: its content description is written over the
 * picture, white with a dark shadow as the LabelledArt style, shrunk to fit the width.
 */
public class LabelledImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float size;

	public LabelledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The 10sp base text size is converted to pixels once; every draw starts again from it.
		size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
		paint.setColor(Color.WHITE);
		paint.setShadowLayer(3, 0, 0, Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence word = getContentDescription();
		if (word == null) return;
		// Reset on each draw because the line below may have shrunk the size on an earlier draw.
		paint.setTextSize(size);
		float w = paint.measureText(word.toString());
		// Keeps a 2 px margin on each side. For example, 20 px text measuring 120 px in a 100 px
		// view becomes 20 * 96 / 120 = 16 px.
		if (w > getWidth() - 4) paint.setTextSize(size * (getWidth() - 4) / w);
		// ascent() is negative, so this baseline puts the text's box in the middle of the view's
		// height.
		canvas.drawText(word.toString(), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
