/*
 * Draws a preview that runs the current brush over touch input and plots the pressure response
 * curve under it. onTouchEvent records each touch point and passes down, move and up events to
 * Pressure and the brush. onDraw then either draws the live stroke or, once the finger is up,
 * replays the recorded points through the brush. It also plots each point's pressure after amp,
 * mul, the 0.1 to 1.4 clamp and buffer easing. During each call Pressure.on is forced true and
 * then restored, so the global setting is unchanged.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.dalvetec.painterfull.R;
import com.drabelio.sketch.brushes.master.Brush;

import custom.utils.UsefulMethods;

import java.util.LinkedList;
import java.util.List;

public class PressureView extends View {

	final int WIDTH = 1000;
	final int HEIGHT = 600;
	int width, height;
	// cache
	private boolean prevPressure;
	private float prevPress;
	private boolean pressed;
	// vars
	private int back = 0xFFFFFFFF;
	// paints
	private Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	// engines
	private Brush brush = null;
	// recorded pointers
	private List<Pointer> pointers = new LinkedList<Pointer>();

	public PressureView(Context context) {
		super(context);

		setFocusable(true);

		stroke.setColor(0xFFCCCCCC);
		stroke.setDither(true);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeJoin(Paint.Join.ROUND);
		stroke.setStrokeCap(Paint.Cap.ROUND);
		stroke.setStrokeWidth(3);
		stroke.setShadowLayer(2.0f, 1, 1, 0xFF444444);

		line.setColor(0xFF000000);
		line.setDither(true);
		line.setStyle(Paint.Style.STROKE);
		line.setStrokeJoin(Paint.Join.ROUND);
		line.setStrokeCap(Paint.Cap.ROUND);
		line.setStrokeWidth(2);

		brush = BrushManager.brush;
		Brush.test = true;

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w;
		int h;
		// get the width and height, ignoring any preset wants
		w = getDefaultSize(WIDTH, widthMeasureSpec);
		h = getDefaultSize(HEIGHT, heightMeasureSpec);
		// keep aspect ratio
		if (w > WIDTH) {
			w = WIDTH;
		}
		if (w < WIDTH) {
			width = w;
			// Widths below 1000 get a height scaled by UsefulMethods.getAdjustedValue, which is
			// called with 1000, the measured width and 600.
			height = UsefulMethods.getAdjustedValue(WIDTH, w, HEIGHT);
		} else {
			width = WIDTH;
			height = HEIGHT;
		}
		setMeasuredDimension(width, height);
		// At full size the hint text is 600 / 16 = 37 px.
		text.setTextSize(height / 16);
		text.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// clear
		canvas.drawColor(back);

		canvas.drawText(Strings.get(R.string.draw_across_screen), width / 2,
				height / 8, text);

		if (pressed) {
			brush.draw(canvas);
		}

		// The curve's baseline is height - height / 8, e.g. 525 at a height of 600.
		prevPress = 0;
		int nextX = 0;
		Path path = new Path();
		path.moveTo(0, height - height / 8);
		synchronized (pointers) {
			for (int p = 0; p < pointers.size(); p++) {
				Pointer pt = pointers.get(p);
				// simulate brush drawing
				if (!pressed) {
					// draw
					prevPressure = Pressure.on;
					Pressure.on = true;
					if (p == 0) {
						prevPress = 0;
						Pressure.onDown(pt);
						brush.onDown((int) pt.x, (int) pt.y);
						brush.draw(canvas);
					} else if (p == pointers.size() - 1) {
						brush.draw(canvas);
						Pressure.onUp();
						brush.onUp(canvas);
					} else {
						Pressure.onMove(pt);
						brush.onMove((int) pt.x, (int) pt.y);
						brush.draw(canvas);
					}
					Pressure.on = prevPressure;
				}

				// Only points to the right of the last plotted x extend the path, so the curve
				// always runs left to right.
				if (pt.x > nextX) {
					Pressure.onMove(pt);
					// Raw pressure is raised to amp and scaled by mul, e.g. 0.8 with amp 2 and mul
					// 2 gives 1.28.
					float pressure = ((float) Math.pow(pt.pressure, Pressure.amp)) * Pressure.mul;
					if (pressure < 0.1f) {
						pressure = 0.1f;
					}
					if (pressure > 1.4f) {
						pressure = 1.4f;
					}

					// ease toward the new pressure, damped by the buffer
					float dist = pressure - prevPress;
					// With prevPress 0, a target of 1.0 and buffer 10, the plotted value moves
					// only to 0.1, so larger buffers smooth the curve more.
					dist /= Pressure.buffer;
					pressure = prevPress + dist;

					prevPress = pressure;

					path.lineTo(
							pt.x,
							height - height / 8 - ((height * 3 / 4)
									* pressure / 1.4f));

					nextX = (int) pt.x;

				}

			}
		}
		// These segments drop the curve back to the baseline and run it to the right edge.
		path.lineTo(nextX, height - height / 8);
		path.lineTo(width, height - height / 8);
		canvas.drawPath(path, stroke);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();

		final int x = (int) event.getX();
		final int y = (int) event.getY();

		final Pointer pointer = new Pointer(0);
		pointer.update(event, 0);

		synchronized (pointer) {
			pointers.add(pointer);
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				requestFocus();
				pressed = true;
				// The list is cleared on down, so each new stroke replaces the previous recording.
				pointers.clear();
				prevPress = 0;
				prevPressure = Pressure.on;
				Pressure.on = true;
				Pressure.onDown(pointer);
				brush.onDown(x, y);
				Pressure.on = prevPressure;
				invalidate();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				pressed = true;
				prevPressure = Pressure.on;
				Pressure.on = true;
				Pressure.onMove(pointer);
				brush.onMove(x, y);
				Pressure.on = prevPressure;
				invalidate();
				break;
			}
			case MotionEvent.ACTION_UP:
				clearFocus();
				prevPressure = Pressure.on;
				Pressure.on = true;
				Pressure.onUp();
				Pressure.on = prevPressure;
				invalidate();
				// pressed is cleared after invalidate is requested, so the redraw takes the replay
				// branch in onDraw.
				pressed = false;
				break;
			}
		}
		return true;
	}
}
