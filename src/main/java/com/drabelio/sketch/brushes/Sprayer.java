/*
 * Sprays clusters of small tinted images around the finger onto the shared image canvas, and
 * records the gesture so it can be painted again. Each draw call scatters intensity stamps around
 * the last touch point and counts itself in drawCount; onMove and onUp store each touch point with
 * the draw calls made since the previous one. getStroke copies that list into the attributes, and
 * redraw replays it through onDown, onMove, draw and onUp. rollType decides whether stamps keep
 * the current angle, follow the latest movement or turn at random.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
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
import com.drabelio.sketch.ImageManager;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.Random;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.TouchEvent;

import custom.utils.Line;
import custom.utils.Point;
import custom.utils.UsefulMethods;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class Sprayer extends Brush {

	// list of constants for drawing type
	public static final int TRANSLATE = 0;
	public static final int ROTATE = 1;
	public static final int RANDOM = 2;

	/**
	 * Number of draw calls since the last recorded touch; stored with the next touch and then
	 * reset to 0.
	 */
	private int drawCount;
	/**
	 * Touch log for the current gesture; onDown starts it and onUp ends it with the last position.
	 */
	List<TouchEvent> touches = new LinkedList<TouchEvent>();

	String[] images;

	/**
	 * Stamps drawn per draw call.
	 */
	private int intensity = 5;

	/**
	 * RANDOM and ROTATE set angle in draw; TRANSLATE and any other value leave angle as it was.
	 */
	int rollType;

	public Sprayer(String[] images, PaintTracer paint, int rollType, float spraySize) {
		this.type = BrushManager.SPRAYER;

		this.paint.set(paint);
		this.images = images;
		this.rollType = rollType;

		cursor.setColor(0xFF444444);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(1);
		cursor.setShadowLayer(1, 1, 1, 0xFFCCCCCC);
	}

	public void onDown(int x, int y) {
		destroy();

		prevX = x;
		prevY = y;

		// With blend on, the paint colour becomes the colour sampled around the touch over twice
		// the stroke width; each sample starts from the colour set by the previous one.
		if (blend) {
			int color = getBlendColor(x, y, paint.getColor(),
					(int) (paint.getStrokeWidth() * 2), paint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(color), Color.red(color),
					Color.green(color), Color.blue(color)));
		}
		attributes.paint.set(paint);
		points.add(new Point(x, y));
		paint.applyShadowLayer();

		// The down entry carries a draw count of 0, since no draws precede it.
		touches.add(new TouchEvent(x, y, 0, 0));
	}

	public void onMove(int x, int y) {

		points.add(new Point(x, y));

		if (blend) {
			int color = getBlendColor(x, y, paint.getColor(),
					(int) (paint.getStrokeWidth() * 2), paint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(color), Color.red(color),
					Color.green(color), Color.blue(color)));
		}
		prevX = x;
		prevY = y;

		// The count stored here is the draws made since the previous entry; redraw repeats that
		// many draws after replaying that previous entry.
		touches.add(new TouchEvent(x, y, 0, drawCount));
		drawCount = 0;
	}

	public Stroke onUp() {

		// The up entry records the draws made after the last move, at the last known position.
		touches.add(new TouchEvent(prevX, prevY, 0, drawCount));

		Stroke stroke = null;
		// A stroke is returned whenever points were recorded since the last down event.
		if (!points.isEmpty()) {
			paint.clearShadowLayer();
			// getStroke must run before destroy, which clears the touch log.
			stroke = getStroke();
		}
		destroy();

		return stroke;
	}

	public void onMultiDown(int pX0, int pY0, int pX1, int pY1) {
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

		// The canvas argument is not used; stamps go to LayersManager.imageCanvas.
		Canvas canvas2 = LayersManager.imageCanvas;

		// direction of the latest movement
		Line l = new Line(prevX, prevY, prevX, prevY);
		// Until two points exist the direction line has zero length at the last position;
		// afterwards it runs from the second-last to the last point.
		if (points.size() > 1) {
			Point from = points.get(points.size() - 2);
			Point to = points.get(points.size() - 1);
			l = new Line(from, to);
		}

		for (int i = 0; i < intensity; i++) {
			
			// Random.get() scaled by the image count picks which image to stamp.
			int index = (int)(Random.get() * images.length);
			BitmapDrawable bit = ImageManager.getDrawable(images[index]);
			int clr = paint.getColor();
			paint.setColor(Color.argb(Color.alpha(clr), Color.red(clr), Color.green(clr), Color.blue(clr)));
	        // SRC_IN fills the image's own shape with clr.
	        bit.setColorFilter(clr, PorterDuff.Mode.SRC_IN);
			int radius = (int) paint.getStrokeWidth();
			// Half-size comes from rand between an eighth and a quarter of the stroke width: width
			// 40 passes 5 and 10.
			int s = (int) (UsefulMethods.rand(radius / 8, radius / 4));
            bit.setBounds(-s, -s, s, s);
			
			// rotation depends on the roll type
			if (rollType == Sprayer.RANDOM)
				angle = (int)Math.toDegrees(Random.get() * 2 * Math.PI);
			else if(rollType == Sprayer.ROTATE)
				angle = (int)Math.toDegrees(l.getAngle()); 
			
			canvas2.save();
			// x and y each use their own random distance and angle, so the two offsets are chosen
			// independently, each scaled by the stroke width around the last touch point.
			int xPos = (int)(prevX + (Random.get() * radius) * Math.cos((Random.get() * 2 * Math.PI)));
			int yPos = (int)(prevY + (Random.get() * radius) * Math.sin((Random.get() * 2 * Math.PI)));
			// Translating before rotating turns the stamp about its own centre, since its bounds
			// are centred on the origin.
			canvas2.translate(xPos, yPos);
			canvas2.rotate(angle);
			
			
			bit.draw(canvas2);
			canvas2.restore();
		}

		// One count per call, not per stamp; a replayed call scatters intensity fresh random
		// stamps.
		drawCount++;
	}

	public Brush copy() {
		PaintTracer p = new PaintTracer(1);
		p.set(paint);
		// The copy shares the images array and gets a separate PaintTracer.
		return new Sprayer(images, p, rollType, 1.0f);
	}

	public void destroy() {
		touches.clear();
		points.clear();
		path.rewind();
		attributes.reset();

		drawCount = 0;
	}

	@Override
	public void redraw(Canvas canvas, Attributes attributes) {

		// This replays the recorded touches through the live handlers. The list needs at least a
		// down and an up entry. The first and last entries are treated as down and up, and each
		// entry is replayed after the draws recorded with it.
		TouchEvent down = attributes.touches.get(0);

		onDown((int) down.x1, (int) down.y1);
		// Touches [down 0, move 2, up 3] replay as onDown, two draws, onMove, three draws, onUp.
		for (int i = 0; i < attributes.touches.get(1).drawCount; i++) {
			draw(canvas);
		}

		for (int i = 1; i < attributes.touches.size() - 1; i++) {
			TouchEvent move = attributes.touches.get(i);
			onMove((int) move.x1, (int) move.y1);

			for (int j = 0; j < attributes.touches.get(i + 1).drawCount; j++) {
				draw(canvas);
			}
		}

		TouchEvent up = attributes.touches.get(attributes.touches.size() - 1);

		// onUp appends a touch and builds a stroke that is not used; destroy then clears what the
		// replay left.
		onUp();

		destroy();
	}

	public Stroke getStroke() {
		// The log replaces whatever touches the attributes held before they are copied into the
		// Stroke.
		attributes.touches.clear();

		for (TouchEvent e : touches) {
			attributes.touches.add(e);
		}

		Attributes attributes = this.attributes.copy();

		return new Stroke(copy(), attributes);
	}

	public void drawCursor(Canvas canvas, int pX, int pY) {
		canvas.drawLine(pX - 5, pY, pX + 5, pY, cursor);
		canvas.drawLine(pX, pY - 5, pX, pY + 5, cursor);
	}

	public void setupDialog(final BrushDialog brushDialog) {
		// prevSmooth keeps this brush's smooth flag so Cancel can write it back to
		// BrushManager.freeSmooth.
		prevSmooth = smooth;

		TableRow toggleRow1 = (TableRow) brushDialog
				.findViewById(R.id.toggle1_row);
		toggleRow1.setVisibility(View.VISIBLE);

		TextView desc = (TextView) brushDialog.findViewById(R.id.description);
		desc.setText(Container.res.getText(R.string.simple_desc));

		TextView toggle1Text = (TextView) brushDialog
				.findViewById(R.id.toggle1_text);
		toggle1Text.setText("Smooth");
		final ToggleButton toggle = (ToggleButton) brushDialog
				.findViewById(R.id.toggle1);

		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// This toggle, labelled Smooth, sets BrushManager.sprayRandom.
				BrushManager.sprayRandom = arg1;
			}
		});

		// The listener is attached before the initial state, so a changed state is written
		// straight back to sprayRandom.
		toggle.setChecked(BrushManager.sprayRandom);

		Button restore = (Button) brushDialog.findViewById(R.id.restore_btn);
		restore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restore switches sprayRandom on.
				toggle.setChecked(true);
			}
		});

		Button cancel = (Button) brushDialog.findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel restores the saved helper settings, touch filter and smoothing, then
				// closes without rebuilding.
				FatFinger.active = FatFinger.prevActive;
				FatFinger.fatMag = FatFinger.prevFatMag;
				LazyFinger.active = LazyFinger.prevActive;
				LazyFinger.radius = LazyFinger.prevRadius;
				TouchFilter.touchFilter = TouchFilter.prevTouchFilter;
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
				// OK makes the sprayer the active type, rebuilds the brush from the current
				// globals and calls Symmetry.init.
				BrushManager.type = BrushManager.SPRAYER;
				BrushManager.create();
				Symmetry.init();
				brushDialog.dismiss();
			}
		});
	}

	public String toString() {
		return "9";
	}

	public void createFromString(String s) {

	}

	public void save(BufferedWriter buf, Attributes attributes)
			throws IOException {

	}

}
