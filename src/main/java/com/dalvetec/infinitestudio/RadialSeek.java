/*
 * A round seek control whose value changes by dragging rather than by moving a thumb. A press that
 * moves past a threshold locks onto one axis, and the drag distance along that axis is added to
 * the progress held at touch-down. onTouchEvent records the press, picks the axis and updates
 * progress, then invalidates so draw repaints the ring, the direction arrows and the value shifted
 * by minValue. Taps and long presses go through the click fields and a GestureDetector; by default
 * they open launchEditDialog for typing a value, or toggle active when toggable is set.
 */
package com.dalvetec.infinitestudio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.interpolators.AccelInterpolator;
import com.dalvetec.infinitestudio.interpolators.Interpolator;

public class RadialSeek extends SeekBar implements GestureDetector.OnGestureListener {

	private Paint paint, fadePaint, notActivePaint, backPaint;
	private Paint textPaint, arrowPaint, trackPaint;

	private int w, h;
	/**
	 * When set, a drag past either end wraps instead of clamping; see the bounds checks in
	 * ACTION_MOVE.
	 */
	private boolean mod = false;

	private PathTracer arrow;

	private Interpolator interp = new AccelInterpolator(0.6f);

	private boolean longPressed = false;
	private boolean active = true;

	/**
	 * When true, a tap flips active instead of opening the edit dialog.
	 */
	private boolean toggable = false;
	private boolean verticalable = true;
	private boolean horizontalable = true;


	private static final int VERTICAL = 0;
	private static final int HORIZONTAL = 1;

	private static final float MAX_DISTANCE = 500;
	/**
	 * Compared against the drag distance scaled by getMax()/100, not against raw pixels.
	 */
	private static final float MIN_DISTANCE = 20;

	private GestureDetector mDetector;

	/**
	 * True once the current drag has passed the threshold and locked onto pullCase; it is reset on
	 * up and on cancel.
	 */
	private boolean out;
	private float downAngle;
	private float winding;
	private OnSeekBarChangeListener listener;
	private OnClickListener clickListener;
	private OnLongClickListener longClickListener;


	public RadialSeek(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addDefaultListeners();
	}

	public RadialSeek(Context context, AttributeSet attrs) {
		super(context, attrs);
		addDefaultListeners();
	}

	public RadialSeek(Context context) {
		super(context);
		addDefaultListeners();
	}

	/**
	 * Because setOnClickListener and setOnLongClickListener are overridden below, these defaults
	 * are stored in clickListener and longClickListener and fired by this class's own touch
	 * handling rather than by View; a caller's later call replaces them.
	 */
	private void addDefaultListeners() {

		mDetector = new GestureDetector(getContext(), this);
		mDetector.setIsLongpressEnabled(true);

		setOnClickListener (new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(toggable) {
					active = !active;
				}else{
					launchEditDialog();
				}
			}
		});

		setOnLongClickListener (new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				launchEditDialog();
				return true;
			}
		});

	}

	@Override
	public void draw(Canvas canvas) {

		w = getWidth(); h = getHeight();
		// Paints and the arrow path are built once, on the first draw that has a real size,
		// because their dimensions derive from w and h; until then the view retries every 50 ms.
		if(paint == null) {
			if(w > 0 && h > 0)
				init();
			else {
				postInvalidateDelayed(50);
				return;
			}
		}

		float padding = 0;
		float cw = w / 2;
		float ch = h / 2;
		float rw = cw - (padding/2);
		float rh = ch - (padding/2);

		// The track oval fills the view inset by 4 px on each side; padding is zero, so rw and rh
		// are half the width and half the height.
		RectF track = new RectF(cw - rw + 4,
				ch - rh + 4,
				cw + rw - 4,
				ch + rh - 4);

		Paint p = trackPaint;

		// The ring is drawn blue while pressed, but goes back to the plain track paint once a drag
		// has started.
		if(!out && isPressed())
			p = paint;

		canvas.drawOval(track, backPaint);
		canvas.drawOval(track, p);

		if(active) {
			p = arrowPaint;

			if(isPressed()) p = paint;

			canvas.save();
			canvas.translate(w / 2, h / 2);

			// Arrows appear only during a drag and only for the locked axis; each copy is the same
			// downward triangle rotated by a multiple of 90 degrees and pushed out to 0.8 of the
			// half-height.
			if(out) {

				//south
				if(verticalable && (!out || pullCase == VERTICAL)) {
					canvas.save();
					canvas.translate(0, rh * .8f);
					canvas.drawPath(arrow, p);
					canvas.restore();
				}

				//west
				if(horizontalable && (!out || pullCase == HORIZONTAL)) {
					canvas.save();
					canvas.rotate(90);
					canvas.translate(0, rh * .8f);
					canvas.drawPath(arrow, p);
					canvas.restore();
				}

				//north
				if(verticalable && (!out || pullCase == VERTICAL)) {
					canvas.save();
					canvas.rotate(180);
					canvas.translate(0, rh * .8f);
					canvas.drawPath(arrow, p);
					canvas.restore();
				}

				//east
				if(horizontalable && (!out || pullCase == HORIZONTAL)) {
					canvas.save();
					canvas.rotate(270);
					canvas.translate(0, rh * .8f);
					canvas.drawPath(arrow, p);
					canvas.restore();
				}
			}

			canvas.restore();
		}

		// The shown number is progress shifted by minValue, so with minValue -50 and progress 0 it
		// reads -50.
		String text = getProgress() + minValue + "";
		if(active)
			textPaint.setAlpha(255);
		else
			textPaint.setAlpha(50);
		canvas.drawText(text,
				w / 2,
				h / 2 + textPaint.getTextSize()/4,
				textPaint);
	}

	private int pullCase = VERTICAL;

	private void init() {
		int PALE_SFAFFRON = Color.rgb(255, 187, 51);
		int BLUE = Color.rgb(51, 181, 229);
		int RED = Color.rgb(255, 68, 68);
		int DARK_BLUE = Color.rgb(0, 143, 194);

		//text
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Text height is a quarter of the view height; draw adds a quarter of this size to the
		// baseline to centre the text roughly vertically.
		textPaint.setTextSize(h * .25f);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Align.CENTER);

		//arrow
		arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arrowPaint.setColor(Color.rgb(20,20,20));

		// w/18 is integer division done before the conversion to float; with w = 180, s = 10 and
		// the triangle spans (-10,-5), (0,5), (10,-5), pointing toward +y.
		float s = w/18;
		arrow = new PathTracer();
		arrow.moveTo(-s, -s/2);
		arrow.lineTo(0, s/2);
		arrow.lineTo(s, -s/2);
		arrow.close();

		//back
		backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backPaint.setColor(Color.rgb(60,60,60));

		//not active
		notActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		notActivePaint.setStyle(Style.STROKE);
		notActivePaint.setStrokeWidth(3);
		notActivePaint.setColor(Color.GRAY);

		//fade
		fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fadePaint.setStyle(Style.STROKE);
		fadePaint.setStrokeWidth(3);
		fadePaint.setColor(DARK_BLUE);

		//normal track
		trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trackPaint.setStyle(Style.STROKE);
		trackPaint.setStrokeWidth(1);
		trackPaint.setColor(Color.rgb(20,20,20));

		//normal
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(BLUE);
		paint.setShadowLayer(2, 0, 0, Color.BLUE);

	}

	public void setToggable(boolean toggable) {
		this.toggable = toggable;
	}

	public void setHorizontalable(boolean horizontalable) {
		this.horizontalable = horizontalable;
	}

	public void setVerticalable(boolean verticalable) {
		this.verticalable = verticalable;
	}

	public boolean getActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Every event goes to the detector so it can raise onLongPress; the switch runs only for
		// events the detector reports as unhandled, and true is returned either way so the view
		// keeps receiving the gesture.
		if (!mDetector.onTouchEvent(event)) {
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setPressed(true);
					click = true;
					downX = x;
					downY = y;
					// Progress during a drag is computed from this snapshot plus the total offset
					// from the down point, not accumulated per move event.
					startProgress = getProgress();
					if(active && listener != null) listener.onStartTrackingTouch(this);
					break;
				case MotionEvent.ACTION_MOVE:
					int deltaY = downY - y;
					int deltaX = x - downX;

					// Distances are scaled by getMax()/100, so the pixel threshold shrinks as the
					// range grows: with max 100 a 21 px move passes MIN_DISTANCE, and with max 200
					// only 11 px is needed.
					int moveX = (int) Math.abs(getMax() * deltaX / 100f);
					int moveY = (int) Math.abs(getMax() * deltaY / 100f);

					if(!out) {

						Line line = new Line(downX, downY, x, y);

						if(moveX > MIN_DISTANCE || moveY > MIN_DISTANCE) {

							float tipAngle = (float) Math.toDegrees(line.getAngle());

							downAngle = tipAngle;
							click = false;

							// Horizontal wins when both axes pass the threshold; if neither
							// allowed axis passes, out stays false and the value does not move,
							// though the pending click is still cancelled.
							if(horizontalable && moveX > MIN_DISTANCE) {
								pullCase = HORIZONTAL;
								out = true;
							}else if(verticalable && moveY > MIN_DISTANCE) {
								pullCase = VERTICAL;
								out = true;
							}
						}
					}

					if(active && out) {
						int progress = startProgress;
						// Five pixels change the value by one, so dragging up or right by 100 px
						// adds 20; deltaY is positive upward because it is downY minus y.
						if(pullCase == VERTICAL)
							progress += deltaY/5;
						else
							progress += deltaX/5;

						// Without mod the result is clamped to 0..getMax(); with mod it becomes
						// its absolute value modulo getMax(), so with max 100, -5 becomes 5 and
						// 130 becomes 30, while exactly 100 is kept.
						if(progress < 0)
							if(mod)
								progress = Math.abs(progress)%getMax();
							else
								progress = 0;
						if(progress > getMax())
							if(mod)
								progress = Math.abs(progress)%getMax();
							else
								progress = getMax();

						setProgress(progress);
						if(listener != null) listener.onProgressChanged(this, progress, true);
					}
					break;
				case MotionEvent.ACTION_UP:

					setPressed(false);

					if(active && listener != null) listener.onStopTrackingTouch(this);

					// A click fires only when the press never passed the drag threshold and no
					// long press was reported during it.
					if(click && clickListener != null && !longPressed) clickListener.onClick(this);

					longPressed = false;

					out = false;
					break;
				case MotionEvent.ACTION_CANCEL:

					setPressed(false);

					if(active && listener != null) listener.onStopTrackingTouch(this);

					longPressed = false;

					out = false;
					break;
			}
			invalidate();
		}

		return true;


	}

	private int downX, downY;
	private int startProgress;
	private boolean click;

	private static float getDifferenceAngle(double a1, double a2) {
		double a = a2 - a1;

		while(a < -180) a += 360;
		while(a > 180) a -= 360;

		return (float) a;
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public void setOnLongClickListener (OnLongClickListener listener) {
		this.longClickListener = listener;
	}

	/**
	 * The dialog works in displayed units: it pre-fills progress plus minValue and subtracts
	 * minValue from the entered number before setProgress, which SeekBar keeps within 0..getMax().
	 */
	public void launchEditDialog() {

		AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
		final EditText input = new EditText(getContext());
		input.setText(getProgress() + minValue + "");
		input.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// Only the digits 0 to 9 are accepted, plus a minus sign when minValue is negative, so
		// fractional input cannot be typed despite the decimal input type.
		input.setKeyListener( DigitsKeyListener.getInstance(minValue < 0 ? "-0123456789" : "0123456789") );
		input.selectAll();
		alert.setView(input);

		alert.setMessage("Input a number between " + minValue + " and " + (getMax() + minValue) + ":");

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString().trim();
				try{
					// The text is parsed as a float and truncated toward zero; input that fails to
					// parse, such as an empty field or a lone minus sign, throws and is ignored,
					// so the value stays as it was.
					float newValue = Float.valueOf(value).floatValue();
					setProgress((int)newValue - minValue);
					if(listener != null) {
						// Observers get the same pair of calls as at the end of a touch drag, so a
						// typed edit looks to them like a finished drag.
						listener.onProgressChanged(RadialSeek.this, getProgress(), true);
						listener.onStopTrackingTouch(RadialSeek.this);
					}
				}catch(Exception e) {
				}
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.setCancelable(true);
		alert.show();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	/**
	 * Sets longPressed so the following ACTION_UP skips the click, even when inactive; the
	 * long-click listener itself runs only while active.
	 */
	@Override
	public void onLongPress(MotionEvent e) {

		longPressed = true;
		if(active && longClickListener != null) longClickListener.onLongClick(this);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void setMod(boolean mod) {
		this.mod = mod;
	}

	public void setMinValue(int min) {
		minValue = min;
	}

	private int minValue = 0;
}
