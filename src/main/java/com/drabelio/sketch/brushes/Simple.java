/*
 * Draws a freehand line as one Android path with the brush paint. onDown clears leftover state and
 * starts the path, onMove extends it with straight segments or quadratic smoothing, and onUp
 * paints the finished path onto the shared image canvas and hands back a Stroke holding its own
 * path and paint copy. redraw repaints a stored stroke, and save and createFromString write and
 * read the paint and path as text. setupDialog wires the settings dialog to static settings in
 * BrushManager and the finger helper classes.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvetec.painterfull.R;
import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.BrushDialog;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.Container;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Stroke;

import custom.utils.Point;

import java.io.BufferedWriter;
import java.io.IOException;

public class Simple extends Brush {

	public Simple(PaintTracer paint, boolean smooth) {
		this.type = BrushManager.SIMPLE;
		this.smooth = smooth;
		this.paint.set(paint);

		cursor.setColor(0xFF444444);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(1);
		cursor.setShadowLayer(1, 1, 1, 0xFFCCCCCC);
	}

	public void onDown(int x, int y) {
		// Calling destroy first drops any points or path left from an earlier gesture.
		destroy();

		prevX = x;
		prevY = y;

		path.moveTo(prevX, prevY);

		// The attributes copy the paint before applyShadowLayer runs, so the recorded paint has
		// the settings from before that call.
		attributes.paint.set(paint);
		points.add(new Point(x, y));
		paint.applyShadowLayer();
	}

	public void onMove(int x, int y) {
		points.add(new Point(x, y));
		if (smooth) {
			quadSmooth(points, path);
		} else {
			path.lineTo(x, y);
		}
		prevX = x;
		prevY = y;
	}

	public Stroke onUp() {
		// draw must run before destroy rewinds the path, and getStroke must run before it too.
		draw(LayersManager.imageCanvas);
		Stroke stroke = null;
		// An empty path, such as one cleared by onMultiDown, yields a null stroke.
		if (!path.isEmpty()) {
			paint.clearShadowLayer();
			stroke = getStroke();
		}
		destroy();

		return stroke;
	}

	public void onMultiDown(int x0, int y0, int x1, int y1) {
		destroy();
		if (index == 0) {
			Hand.onMultiDown(x0, y0, x1, y1);
		}
	}

	public void onMultiMove(int x0, int y0, int x1, int y1) {
		if (index == 0) {
			Hand.onMultiMove(x0, y0, x1, y1);
		}
	}

	public void onMultiUp() {
		if (index == 0) {
			Hand.onMultiUp();
		}
	}

	public void draw(Canvas canvas) {
		// Paints the whole path on each call, so repeated calls draw the same line over itself.
		canvas.drawPath(path, paint);
	}

	@Override
	public Brush copy() {
		PaintTracer p = new PaintTracer(1);
		p.set(paint);
		return new Simple(p, smooth);
	}

	public void destroy() {
		points.clear();
		path.rewind();
		attributes.reset();
	}

	public void redraw(Canvas canvas, Attributes attributes) {
		Canvas imageCanvas = LayersManager.imageCanvas;
		// The canvas argument is ignored; the stored path and paint of the given attributes go to
		// the image canvas.
		imageCanvas.drawPath(attributes.path, attributes.paint);
	}

	public Stroke getStroke() {
		// The current path is set into a separate PathTracer, so the Stroke keeps the shape after
		// destroy rewinds this.path; the Stroke also gets a fresh brush from copy.
		Attributes attributes = this.attributes.copy();
		PathTracer path = new PathTracer();
		path.set(this.path);
		attributes.path = path;
		return new Stroke(copy(), attributes);
	}

	public void drawCursor(Canvas canvas, int pX, int pY) {
		canvas.drawLine(pX - 5, pY, pX + 5, pY, cursor);
		canvas.drawLine(pX, pY - 5, pX, pY + 5, cursor);
	}

	public void setupDialog(final BrushDialog brushDialog) {
		// The current smooth value is saved so Cancel can put BrushManager.freeSmooth back.
		prevSmooth = smooth;

		TableRow toggleRow1 = (TableRow) brushDialog.findViewById(R.id.toggle1_row);
		toggleRow1.setVisibility(View.VISIBLE);

		TextView desc = (TextView) brushDialog.findViewById(R.id.description);
		desc.setText(Container.res.getText(R.string.simple_desc));

		TextView toggle1Text = (TextView) brushDialog.findViewById(R.id.toggle1_text);
		toggle1Text.setText("Smooth");
		final ToggleButton toggle = (ToggleButton) brushDialog.findViewById(R.id.toggle1);

		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// The toggle writes the global BrushManager.freeSmooth, not this brush's smooth
				// field.
				BrushManager.freeSmooth = arg1;
			}
		});

		// The listener is attached first, so setting the initial state also writes freeSmooth
		// whenever the state changes.
		toggle.setChecked(smooth);

		Button restore = (Button) brushDialog.findViewById(R.id.restore_btn);
		restore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restore turns smoothing back on through the same listener.
				toggle.setChecked(true);
			}
		});

		Button cancel = (Button) brushDialog.findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel puts back the saved finger helper and smoothing values, then closes
				// without rebuilding the brush.
				FatFinger.active = FatFinger.prevActive;
				FatFinger.fatMag = FatFinger.prevFatMag;
				LazyFinger.active = LazyFinger.prevActive;
				LazyFinger.radius = LazyFinger.prevRadius;
				BrushManager.freeSmooth = prevSmooth;
				FatFinger.mode = FatFinger.prevMode;
				TangentGuide.active = TangentGuide.prevActive;
				brushDialog.dismiss();
			}
		});
		Button ok = (Button) brushDialog.findViewById(R.id.ok_btn);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK selects type SIMPLE and rebuilds the brush from the global settings.
				BrushManager.type = BrushManager.SIMPLE;
				BrushManager.create();
				Symmetry.init();
				brushDialog.dismiss();
			}
		});
	}

	public String toString() {
		// The same type code that save writes first.
		return "18";
	}

	public void createFromString(String s) {
		// Piece 0 is read as paint and piece 1 as path, matching the "a" that save writes between
		// them.
		String[] array = s.split("a");

		attributes.paint.set(PaintTracer.createFromString(array[0]));

		// The parsed path replaces this brush's path object, while the paint goes into the
		// attributes.
		path = PathTracer.createPathFromString(array[1]);
	}

	public void save(BufferedWriter buf, Attributes attributes) throws IOException {
		buf.write(Integer.toString(18));
		buf.write("b");
		attributes.paint.save(buf);
		buf.write("a");
		attributes.path.save(buf);
	}

}
