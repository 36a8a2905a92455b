/*
 * Stamps a tinted brush image at even spacing along a finger-drawn path, painting straight onto
 * the shared image layer canvas. onDown and onMove grow the path, and each draw call measures only
 * the part added since the previous call, placing stamps every phase pixels. The leftover distance
 * is carried in initialOffset so spacing stays even from one draw call to the next. onUp resets
 * the per-stroke state through destroy, and since getStroke returns null here, no stroke record is
 * produced.
 */
package com.drabelio.sketch.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;

import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.BrushDialog;
import com.drabelio.sketch.Container;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.Stroke;

import custom.utils.Point;
import custom.utils.UsefulMethods;

import java.io.BufferedWriter;
import java.io.IOException;

public class Roller extends Brush {

	// list of constants for drawing type
	public static final int TRANSLATE = 0;
	public static final int ROTATE = 1;
	public static final int MORPH = 2;

    private int image;

	/**
	 * Selects the draw loop: TRANSLATE stamps at path positions with a random spin, ROTATE turns
	 * each stamp to follow the path tangent.
	 */
	private int style;

	/**
	 * Path length already stamped; draw measures from here to the current end, and destroy resets
	 * it to 0.
	 */
	private float prevDistance = 0;
	/**
	 * Distance between stamp centres: with stroke width 20 and advance 0.5, stamps sit 10 pixels
	 * apart.
	 */
	private float phase;
	private float advance;
	/**
	 * How far into the next new segment the first stamp lies, carried over from the previous draw
	 * call.
	 */
	float initialOffset = 0;

	private int prevStyle;
	private float prevPhase;
	private float taper = 60;

	public Roller(int image, PaintTracer paint, float advance, int style,
			boolean smooth) {
		this.image = image;
		this.smooth = smooth;

		this.paint.set(paint);
		this.advance = advance;
		this.style = style;
		this.paint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));

		cursor.setColor(0xFF444444);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(1);
		cursor.setShadowLayer(1, 1, 1, 0xFFCCCCCC);

		// phase uses the width at construction; copy builds a fresh Roller, so a copy recomputes
		// it from its own paint.
		phase = paint.getStrokeWidth() * advance;

	}

	public void onDown(int x, int y) {
		prevX = x;
		prevY = y;

		// onDown does not clear the old path itself, so a new stroke relies on onUp or onMultiDown
		// having called destroy.
		path.moveTo(prevX, prevY);

		attributes.paint.set(paint);
		points.add(new Point(x, y));
		paint.applyShadowLayer();
	}

	public void onMove(int x, int y) {
		points.add(new Point(x, y));
		if (smooth)
			cubicSmooth(points, path);
		else
			path.lineTo(x, y);

		prevX = x;
		prevY = y;
	}

	public Stroke onUp() {
		Stroke stroke = null;
		// The shadow is cleared only when the path has content; destroy runs in every case, and
		// onUp returns null because getStroke here returns null.
		if (!path.isEmpty()) {
			paint.clearShadowLayer();
			stroke = getStroke();
		}
		destroy();

		return stroke;

	}

	public void onMultiDown(int pX0, int pY0, int pX1, int pY1) {
		// Clears the current stroke before a two-finger gesture; only the brush with index 0
		// forwards the gesture to Hand.
		destroy();
		if (index == 0)
			Hand.onMultiDown(pX0, pY0, pX1, pY1);
	}

	public void onMultiMove(int pX0, int pY0, int pX1, int pY1) {
		if (index == 0)
			Hand.onMultiMove(pX0, pY0, pX1, pY1);
	}

	public void onMultiUp() {
		if (index == 0)
			Hand.onMultiUp();
	}

	public void draw(Canvas canvas) {
		// Prepare the newly created segment of the path
		// for arranging the brush images
		Canvas canvas2 = LayersManager.imageCanvas;
		// The canvas argument is not used; stamps go to LayersManager.imageCanvas.
		PathMeasure measure = new PathMeasure(path, false);
		Path perPath = new Path();
		// Cutting from prevDistance keeps earlier stamps from being drawn again; the new segment
		// starts at its own distance 0.
		measure.getSegment(prevDistance, measure.getLength(), perPath, true);
		prevDistance = measure.getLength();

		// After the loop initialOffset becomes times × phase + initialOffset − length: with length
		// 47, offset 4 and phase 10, stamps fall at 4 to 44 and the next offset is 7, so the next
		// stamp lands 10 past the last.
		PathMeasure perMeasure = new PathMeasure(perPath, false);
		Matrix m = new Matrix();
		// Every step of phase from the offset up to the segment end fits. With length 50, offset 4
		// and phase 10, times is 5, at 4, 14, 24, 34 and 44.
		int times = (int) Math.floor((perMeasure.getLength() - initialOffset) / phase) + 1;

		switch (style) {
		// translate
		case TRANSLATE:
			for (int i = 0; i < times; i++) {
				// MATRIX_POSITION alone gives a pure translation to the point at that distance
				// along the segment.
				perMeasure.getMatrix(i * phase + initialOffset, m,
						PathMeasure.MATRIX_POSITION);

				// check to see if they want to blend
				if (blend) {
					// Mapping the origin through the matrix yields the stamp's canvas position,
					// where the blend colour is sampled.
					float[] pPoints = { 0, 0 };
					m.mapPoints(pPoints);
					int color = getBlendColor(pPoints[0], pPoints[1],
							PaintManager.color,
							(int) (paint.getStrokeWidth() * 2),
							PaintManager.alpha);
					paint.setColor(Color.argb(Color.alpha(color),
							Color.red(color), Color.green(color),
							Color.blue(color)));
				}

                // tint the brush image with the paint color
                BitmapDrawable bit = ((BitmapDrawable)Container.res.getDrawable(image));
                int color = paint.getColor();
                int c = Color.argb(paint.getAlpha(), Color.red(color), Color.green(color), Color.blue(color));
                // SRC_IN keeps the image's own shape and fills it with the paint colour at the
                // paint alpha.
                bit.setColorFilter(c, PorterDuff.Mode.SRC_IN);
                int s = (int) paint.getStrokeWidth();
                // Bounds centred on the origin make the stamp 2 × stroke width across, centred on
                // the path point once the matrix applies.
                bit.setBounds(-s, -s, s, s);

				canvas2.save();

				// rotate the image randomly
				m.preRotate((float) UsefulMethods.rand(0, 359));

				// Because the rotation is pre-applied, it spins the image about its own centre
				// before the translation moves it onto the path.
				canvas2.concat(m);
				bit.draw(canvas2);
				canvas2.restore();
			}
			break;
		// rotate
		case ROTATE:
			for (int i = 0; i < times; i++) {
				// Adding MATRIX_TANGENT turns each stamp so its x axis follows the path direction
				// at that point.
				perMeasure.getMatrix(i * phase + initialOffset, m,
						PathMeasure.MATRIX_POSITION | PathMeasure.MATRIX_TANGENT);

				// tint the brush image with the paint color
				BitmapDrawable bit = ((BitmapDrawable)Container.res.getDrawable(image));
				int color = paint.getColor();
				int c = Color.argb(paint.getAlpha(), Color.red(color), Color.green(color), Color.blue(color));
				bit.setColorFilter(c, PorterDuff.Mode.SRC_IN);
				int s = (int) paint.getStrokeWidth();
				bit.setBounds(-s, -s, s, s);

				canvas2.save();
				canvas2.concat(m);
				bit.draw(canvas2);
				canvas2.restore();

			}
			break;
		}

		// set the next initial offset from where to draw
		initialOffset = times * phase + initialOffset - perMeasure.getLength();
	}

	public Brush copy() {
		// The copy gets its own PaintTracer with the same settings plus the same image, advance,
		// style and smoothing.
		PaintTracer p = new PaintTracer(1);
		p.set(paint);
		return new Roller(image, p, advance, style, smooth);
	}

	public void destroy() {
		prevDistance = 0;
		points.clear();
		path.rewind();
		attributes.reset();
	}

	public void redraw(Canvas canvas, Attributes attributes) {
	}

	public Stroke getStroke() {
    	return null;
    }

	public void drawCursor(Canvas canvas, int pX, int pY) {
		// Draws a 10 pixel cross centred on the touch point.
		canvas.drawLine(pX - 5, pY, pX + 5, pY, cursor);
		canvas.drawLine(pX, pY - 5, pX, pY + 5, cursor);
	}

	public void setupDialog(final BrushDialog brushDialog) {
	}

	public String toString() {
		String s = "";

		// type
		s += type;

		return s;
	}

	public void createFromString(String s) {
	}

	public void save(BufferedWriter buf, Attributes attrs) throws IOException {
		// Writes the type, a "b" separator, the paint from attrs and a closing "b"; no path is
		// written.
		buf.write(Integer.toString(type));
		buf.write("b");
		attrs.paint.save(buf);
		buf.write("b");
	}

	@Override
	public void transform(Matrix m) {
	}

}
