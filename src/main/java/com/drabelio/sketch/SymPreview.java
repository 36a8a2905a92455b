/*
 * Draws a small preview of the current symmetry mode, read from Symmetry's static fields, centred
 * over a translucent white background. Each mode repeats the sym_stroke drawable using rotations,
 * translations and mirror scaling, and mirror modes add dashed axis lines. A mode value outside 0
 * to 5 draws only the background.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.dalvetec.painterfull.R;
import com.drabelio.sketch.brushes.Symmetry;

public class SymPreview extends View {

	private int previewWidth;
	private int previewHeight;

	public SymPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Overrides draw, not onDraw. Before layout the size is zero, so it retries after 50 ms until
	 * the view has been measured.
	 */
	public void draw(Canvas canvas) {
		previewWidth = getWidth();
		previewHeight = getHeight();
		if (previewWidth == 0 || previewHeight == 0) {
			this.postInvalidateDelayed(50);
			return;
		}
		canvas.drawColor(Color.argb(50, 255, 255, 255));

		canvas.save();
		canvas.translate(previewWidth / 2, previewHeight / 2);
		drawCenterImage(canvas);
		canvas.restore();
	}

	private void drawCenterImage(Canvas canvas) {
		// These numbers must match the values stored in Symmetry.type.
		final int PLANE = 0;
		final int MIRROR_X = 1;
		final int MIRROR_Y = 2;
		final int MIRROR_XY = 3;
		final int RADIAL = 4;
		final int PLANE_RADIAL = 5;
		int type = Symmetry.type;
		Resources res = getResources();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.LTGRAY);
		paint.setDither(true);
		// Axis lines use 5-pixel dashes and gaps with a phase of 1.
		DashPathEffect dashPathEffect = new DashPathEffect(new float[] {
				5f, 5f, 5f, 5f
		}, 1f);
		paint.setPathEffect(dashPathEffect);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		float srce = 2;
		paint.setStrokeWidth(srce);
		// Every shape is sized from half the larger side. For a 400×200 view, size is 200, so the
		// stroke bounds are 40 wide and 200 tall around the origin.
		float size = Math.max(previewWidth, previewHeight) * .5f;
		Drawable temp = null;
		switch (type) {
		case PLANE:
			temp = res.getDrawable(R.drawable.sym_stroke);
			temp.setBounds((int) (-size / 10), (int) (-size / 2),
					(int) (+size / 10), (int) (+size / 2));
			temp.draw(canvas);
			break;
		case MIRROR_X:
			canvas.save();
			// Rotating by 90 degrees turns the vertical axis and the pair of strokes horizontal.
			canvas.rotate(90);
			canvas.drawLine(0, -size / 2, 0, +size / 2, paint);
			temp = res.getDrawable(R.drawable.sym_stroke);
			temp.setBounds((int) (-size / 10), (int) (-size / 2),
					(int) (+size / 10), (int) (+size / 2));

			canvas.save();
			// The first copy sits size/4 to one side. The scale(-1,1) that follows mirrors the
			// same translate, so the second copy lands at +size/4 facing the other way.
			canvas.translate(-size / 4, 0);
			temp.draw(canvas);
			canvas.restore();

			canvas.save();
			canvas.scale(-1, 1);
			canvas.translate(-size / 4, 0);
			temp.draw(canvas);
			canvas.restore();

			canvas.restore();
			break;
		case MIRROR_Y:
			canvas.drawLine(0, -size / 2, 0, +size / 2, paint);
			temp = res.getDrawable(R.drawable.sym_stroke);
			temp.setBounds((int) (-size / 10), (int) (-size / 2),
					(int) (+size / 10), (int) (+size / 2));

			canvas.save();
			canvas.translate(-size / 4, 0);
			temp.draw(canvas);
			canvas.restore();

			canvas.save();
			canvas.scale(-1, 1);
			canvas.translate(-size / 4, 0);
			temp.draw(canvas);
			canvas.restore();
			break;
		case MIRROR_XY:
			canvas.save();
			// A 45-degree rotation puts the mirror axis on the diagonal.
			canvas.rotate(45);
			canvas.drawLine(0, -size / 2, 0, +size / 2, paint);
			temp = res.getDrawable(R.drawable.sym_stroke);
			temp.setBounds((int) (-size / 10), (int) (-size / 2),
					(int) (+size / 10), (int) (+size / 2));

			canvas.save();
			canvas.translate(-size / 4, 0);
			temp.draw(canvas);
			canvas.restore();

			canvas.save();
			canvas.scale(-1, 1);
			canvas.translate(-size / 4, 0);
			temp.draw(canvas);
			canvas.restore();

			canvas.restore();
			break;
		case RADIAL:
			int count = Symmetry.rCount;
			canvas.save();
			// count * -180 is a whole turn for even counts and a half turn for odd ones; for
			// example, 3 gives -540, the same as 180.
			canvas.rotate(count * -180);
			for (int i = 0; i < count; i++) {
				canvas.save();
				// Copies are spread evenly and pushed out by size/4; for example, 4 copies sit at
				// 0, 90, 180 and 270 degrees.
				canvas.rotate(360f / count * i);
				canvas.translate(0, size / 4);
				temp = res.getDrawable(R.drawable.sym_stroke);
				temp.setBounds((int) (-size / 10), (int) (-size / 2),
						(int) (+size / 10), (int) (+size / 2));
				temp.draw(canvas);
				canvas.restore();
			}
			canvas.restore();
			break;
		case PLANE_RADIAL:
			// This is two more than Symmetry.planes, so planes = 1 gives 3 mirrored pairs at
			// 120-degree steps.
			int planes = Symmetry.planes + 2;
			// Axis lines are drawn every 180/planes degrees; for example, every 60 degrees when
			// planes is 3.
			for (int i = 0; i < planes * 2; i++) {
				canvas.save();
				canvas.rotate(360f / (planes * 2) * i);
				canvas.drawLine(0, -size / 2, 0, +size / 2, paint);
				canvas.restore();
			}
			for (int i = 0; i < planes; i++) {
				canvas.save();
				canvas.rotate(360f / planes * i);
				canvas.translate(0, size / 4);
				temp = res.getDrawable(R.drawable.sym_stroke);
				temp.setBounds((int) (-size / 10), (int) (-size / 2),
						(int) (+size / 10), (int) (+size / 2));

				canvas.save();
				canvas.translate(-size / 4, 0);
				temp.draw(canvas);
				canvas.restore();

				canvas.save();
				canvas.scale(-1, 1);
				canvas.translate(-size / 4, 0);
				temp.draw(canvas);
				canvas.restore();

				canvas.restore();
			}
			break;
		}
	}
}
