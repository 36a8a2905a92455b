/*
 * Draws a circular colour picker and turns touches on it into hue, saturation, brightness and
 * opacity values. A hue ring surrounds a centre swatch, and three 112-degree outer sectors hold
 * the saturation, brightness and opacity controls, each with a pointer marker. Every onDraw calls
 * updatePaints, which rebuilds the sweep-gradient shaders and the centre colour from the current
 * hue, sat and bright. A touch therefore only has to change those values and invalidate. On
 * release the centre colour and opacity are written to PaintManager, and a touch that starts and
 * ends on the centre also goes to the listener.
 */
package com.dalvetec.infinitestudio.color;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.geometry.Line;

public class ARGBWheel extends RGBWheel {

	/**
	 * Pure hue stops: red, yellow, green, cyan, blue, magenta and red again, fixed whatever the
	 * saturation and brightness. The repeated red closes the circle.
	 */
	private final int[] mTrueColors;
	private Drawable button;
	private int rgb;
	private int satColor;
	private int trueColor;
	private int paintColor;
	
	/**
	 * Repeating checkerboard from R.drawable.transparent, painted under the opacity sector and the
	 * centre swatch so that translucency shows.
	 */
	private Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Dark grey fill for the disc drawn over the inner part of the outer wedges, leaving only
	 * their outer band visible.
	 */
	private Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int backColor;

	/**
	 * Gradient stop positions as fractions of a full turn. 0.31111 is 112/360, so each ramp ends
	 * at the 112-degree (28 * 4) edge of its sector, and bwPeriods puts its middle stop at 56
	 * degrees.
	 */
	private final float[] alphaPeriods = {0f, 0.31111f};
	private final float[] satPeriods = {0f, 0.31111f};
	private final float[] bwPeriods = {0f, 0.15555f, 0.31111f};
	
	/**
	 * Hue ring stops in the same order as mTrueColors, but built from the maxSat1/minSat1 levels
	 * so the ring follows saturation and brightness.
	 */
	private int[] mWheelColors = new int[7];
	private Paint mColorPaint;
	private Paint mCenterPaint;
	private Paint mStrokePaint;
	
	private int[] mAlphaColors = new int[2];	
	private Paint mAlphaPaint;
	
	private int[] mSatColors = new int[2];
	private Paint mSatPaint;
	
	/**
	 * White, the ring colour at the current hue, then black: the brightness ramp from bright 0 to
	 * bright 1.
	 */
	private int[] mBWColors = new int[3];
	private Paint mBWPaint;
	
	public ARGBWheel(Context context, AttributeSet attributes) {
		super(context, attributes);
		clearPaint.setColor(Color.DKGRAY);
		alphaPaint.setShader(new BitmapShader(BitmapFactory.decodeResource(getResources(), R.drawable.transparent), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		mTrueColors = new int[] {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};
		hue = 0;
		sat = 0f;
		bright = 0f;
		alpha = 0f;
		button = getResources().getDrawable(R.drawable.button);
		
		// Both expressions reduce to maxSat1 = 255 * (1 - bright) * (1 + sat) and minSat1 = that
		// minus 255 * sat. For sat 0 and bright 0.5 both are 127, a grey ring. For sat 1 and
		// bright 0.5 they are 255 and 0, full hues. The constructor's zeros give 255 and 255, a
		// white ring.
		int maxSat1 = (int) (sat * -128f + (1f - bright) * 255 + sat * (1f - bright) * 255 + sat * (0 + 128f));
		int minSat1 = (int) (sat * -128f + (1f - bright) * 255 + sat * (1f - bright) * 255 - sat * (255 - 128f));
		
		// Clamps into the 0..255 channel range; for example, sat 1 with bright 0 gives maxSat1 510
		// before clamping.
		if (maxSat1 > 255)
			maxSat1 = 255;
		if (minSat1 < 0)
			minSat1 =0;
		
		mWheelColors[0] = Color.argb(0xFF, maxSat1, minSat1, minSat1);
		mWheelColors[1] = Color.argb(0xFF, maxSat1, maxSat1, minSat1);
		mWheelColors[2] = Color.argb(0xFF, minSat1, maxSat1, minSat1);
		mWheelColors[3] = Color.argb(0xFF, minSat1, maxSat1, maxSat1);
		mWheelColors[4] = Color.argb(0xFF, minSat1, minSat1, maxSat1);
		mWheelColors[5] = Color.argb(0xFF, maxSat1, minSat1, maxSat1);
		mWheelColors[6] = Color.argb(0xFF, maxSat1, minSat1, minSat1);

		// rgb is the pure hue used by the saturation ramp. satColor is the ring's colour at the
		// same hue and becomes the middle stop of the brightness ramp.
		rgb = interpColor(mTrueColors, hue);
		satColor = interpColor(mWheelColors, hue);
		
		mSatColors[0] = Color.argb(0xFF, 127, 127, 127);
		mSatColors[1] = Color.argb(Color.alpha(rgb), Color.red(rgb), Color.green(rgb), Color.blue(rgb));
		
		mBWColors[0] = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
		mBWColors[1] = Color.argb(0xFF, Color.red(satColor), Color.green(satColor), Color.blue(satColor));
		mBWColors[2] = Color.argb(0xFF, 0x00, 0x00, 0x00);
		
		int a = interpColor(mBWColors, bright);
		
		trueColor = a;
		paintColor = Color.RED;
		backColor = Color.RED;
		
		mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mColorPaint.setStyle(Paint.Style.STROKE);
		
		mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCenterPaint.setColor(a);
		mCenterPaint.setStrokeWidth(5);
		
		mSatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSatPaint.setStyle(Paint.Style.FILL);
		
		mBWPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBWPaint.setStyle(Paint.Style.FILL);
		
		mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mStrokePaint.setColor(Color.DKGRAY);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
		mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		mStrokePaint.setStrokeWidth(2);
		mStrokePaint.setShadowLayer(1, 0, 0, Color.BLACK);
		
		mAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mAlphaPaint.setStyle(Paint.Style.FILL);
		
		setFocusable(true);
		
	}
	
	/**
	 * Radius of the hue ring's centre line. It is recomputed on every draw and read by
	 * onTouchEvent to split the touch zones.
	 */
	private float radius;
	@Override
	protected void onDraw(Canvas canvas) {
		w = getWidth();
		h = getHeight();
		
		// With no size yet, another draw is scheduled 50 ms later; the rest of this pass still
		// runs.
		if (w <= 0 || h <= 0)
			this.postInvalidateDelayed(50);
		
		// The centre swatch radius and the ring thickness both follow the width, at w / 8 each.
		CENTER_RADIUS = w / 8;
		mColorPaint.setStrokeWidth(w / 8);
		
		updatePaints();
		// Half the stroke is subtracted so the ring's outer edge sits at 5/8 of the half width.
		// For w = 800, 400 * 5 / 8 = 250, minus 50 gives 200, so the ring spans 150 to 250. The
		// outline circles at radius ± w / 16 then fall on its edges, and the sectors reach radius
		// + 3w / 16 = 350.
		radius = ((w / 2) * 5/8) - (mColorPaint.getStrokeWidth() * .5f);
		
		whiteTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		whiteTextPaint.setColor(Color.WHITE);
		whiteTextPaint.setTextSize(radius / 6);
		whiteTextPaint.setTextAlign(Paint.Align.CENTER);
		whiteTextPaint.setAlpha(140);
		
		blackTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blackTextPaint.set(whiteTextPaint);
		blackTextPaint.setColor(Color.BLACK);
		
		
		canvas.save();
		canvas.translate(getWidth() / 2, getHeight() / 2);
		
		

		// Pointer marker for the outer sectors: a thin tapered shape along the positive y axis,
		// running from the ring's outer edge to 5 pixels past the sectors' outer edge. Rotating
		// the canvas by r before drawing it makes it point at r + 90 degrees.
		Path other = new Path();
		other.moveTo(2, radius + (w / 16));
		other.lineTo(4, radius + (3 * w / 16) + 5);
		other.lineTo(-4, radius + (3 * w / 16) + 5);
		other.lineTo(-2, radius + (w / 16));
		other.close();
		
		Path alphaPath = new Path();
		// Wound counter-clockwise, unlike satPath, so label text along it runs the other way
		// round.
		alphaPath.addCircle(0, 0, radius + (w / 16), Path.Direction.CCW);
		
		Path satPath = new Path();
		satPath.addCircle(0, 0, radius + (w / 16), Path.Direction.CW);
		
		Path colorPath = new Path();
		colorPath.addCircle(0, 0, radius, Path.Direction.CW);
		
		canvas.save();
		// The saturation sector covers 274 through 26 degrees, with a ramp from grey to the pure
		// hue. The fill is drawn first, then the outline. The wedges include the centre; their
		// inner part is hidden later by the clearPaint disc and the hue ring.
		canvas.rotate(274);
		canvas.drawArc(new RectF(-radius -(3 * w / 16), -radius -(3 * w / 16), radius + (3 * w / 16), radius + (3 * w / 16)), 0, 28 * 4, true, mSatPaint);
		canvas.drawArc(new RectF(-radius -(3 * w / 16), -radius -(3 * w / 16), radius + (3 * w / 16), radius + (3 * w / 16)), 0, 28 * 4, true, mStrokePaint);
		canvas.restore();
		canvas.save();
		canvas.rotate(150);
		canvas.drawTextOnPath("Saturation", satPath, 0, -radius / 6, (bright > .5f) ? whiteTextPaint : blackTextPaint);
		canvas.restore();
		canvas.save();
		// 184 + 90 = 274, the sector's start, so the pointer sweeps the 112 degrees as sat goes
		// from 0 to 1. For example, sat 0.5 points at 330 degrees.
		canvas.rotate(184 + (sat * 28 * 4));
		canvas.drawPath(other, mStrokePaint);
		canvas.restore();
		
		canvas.save();
		// Brightness sector from 154 to 266 degrees, running white, then satColor, then black.
		canvas.rotate(154);
		canvas.drawArc(new RectF(-radius -(3 * w / 16), -radius -(3 * w / 16), radius + (3 * w / 16), radius + (3 * w / 16)), 0, 28 * 4, true, mBWPaint);
		canvas.drawArc(new RectF(-radius -(3 * w / 16), -radius -(3 * w / 16), radius + (3 * w / 16), radius + (3 * w / 16)), 0, 28 * 4, true, mStrokePaint);
		canvas.restore();
		canvas.save();
		canvas.rotate(30);
		canvas.drawTextOnPath("Brightness", satPath, 0, -radius / 6, (bright > .5f) ? whiteTextPaint : blackTextPaint);
		canvas.restore();
		canvas.save();
		// Points at 154 + bright * 112 degrees.
		canvas.rotate(64 + (bright * 28 * 4));
		canvas.drawPath(other, mStrokePaint);
		canvas.restore();
		
		canvas.save();
		
		// Opacity sector from 34 to 146 degrees. The checkerboard is drawn first, then the
		// transparent-to-opaque ramp over it, then the outline.
		canvas.rotate(34);
		canvas.drawArc(new RectF(-radius -(3 * w / 16), -radius -(3 * w / 16), radius + (3 * w / 16), radius + (3 * w / 16)), 0, 28 * 4, true, alphaPaint);
		canvas.drawArc(new RectF(-radius -(3 * w / 16), -radius -(3 * w / 16), radius + (3 * w / 16), radius + (3 * w / 16)), 0, 28 * 4, true, mAlphaPaint);
		
		canvas.drawArc(new RectF(-radius -(3 * w / 16), -radius -(3 * w / 16), radius + (3 * w / 16), radius + (3 * w / 16)), 0, 28 * 4, true, mStrokePaint);
		
		
		// This disc of radius radius + w / 16 is drawn after all three wedges and hides their
		// inner parts. It must come before the hue ring, which is drawn on top of it.
		canvas.drawPath(satPath, clearPaint);
		
		
		
		
		canvas.restore();
		canvas.save();
		canvas.rotate(-90);
		canvas.drawTextOnPath("Opacity", alphaPath, 0, radius / 6 + (radius / 12), (bright > .5f) ? whiteTextPaint : blackTextPaint);
		canvas.restore();
		canvas.save();
		// Points at 34 + alpha * 112 degrees; alpha 0.5 gives 90, straight down.
		canvas.rotate(-56 + (alpha * 28 * 4));
		canvas.drawPath(other, mStrokePaint);
		canvas.restore();
		
		// The hue ring uses a w / 8 stroke centred on radius; the sweep gradient starts at 0
		// degrees in the unrotated canvas.
		canvas.drawOval(new RectF(-radius, -radius, radius, radius), mColorPaint);
		canvas.drawCircle(0, 0, radius + (w / 16), mStrokePaint);
		canvas.drawCircle(0, 0, radius - (w / 16), mStrokePaint);
		
		// Hue marker spanning the ring's width, from radius - w / 16 to just past its outer edge.
		Path black = new Path();
		black.moveTo(2, radius - (w / 16));
		black.lineTo(4, radius + (w / 16) + 5);
		black.lineTo(-4, radius + (w / 16) + 5);
		black.lineTo(-2, radius - (w / 16));
		black.close();
		
		canvas.save();
		canvas.rotate(90);
		canvas.drawTextOnPath("Hue", colorPath, 0, 0, (bright > .5f) ? whiteTextPaint : blackTextPaint);
		
		canvas.restore();
		canvas.save();
		// Points at hue * 360 degrees, the inverse of hue = angle / 360 in onTouchEvent.
		canvas.rotate(-90 + (hue * 360));
		canvas.drawPath(black, mStrokePaint);
		canvas.restore();
		// The outer swatch shows the colour at the chosen opacity over the checkerboard. The inner
		// half-radius disc is drawn opaque, so the translucent and the full colour both show.
		mCenterPaint.setAlpha((int) (alpha * 255));
		Path circ = new Path();
		circ.addCircle(0, 0, CENTER_RADIUS - 1, Path.Direction.CCW);
		
		
		canvas.drawCircle(0, 0, CENTER_RADIUS, alphaPaint);
		canvas.drawCircle(0, 0, CENTER_RADIUS, mCenterPaint);
		mCenterPaint.setAlpha(255);
		canvas.drawCircle(0, 0, CENTER_RADIUS / 2, mCenterPaint);
		
		button.setBounds(-CENTER_RADIUS - 1, -CENTER_RADIUS - 1, CENTER_RADIUS + 1, CENTER_RADIUS + 1);
		button.draw(canvas);
		
		
		// While a touch that began on the centre is held, a halo is drawn 5 pixels (the stroke
		// width) outside the swatch. It is fully opaque while the finger is over the centre and
		// half transparent once it leaves.
		if (mTrackingCenter) {
			int c = mCenterPaint.getColor();
			mCenterPaint.setStyle(Paint.Style.STROKE);

			if (mHighlightCenter) {
				mCenterPaint.setAlpha(0xFF);

			} else {
				mCenterPaint.setAlpha(0x80);
			}
			canvas.drawCircle(0, 0, CENTER_RADIUS + mCenterPaint.getStrokeWidth(), mCenterPaint);

			// Style and colour are restored so the next draw fills the swatch again; c still
			// carries the alpha it had before the halo.
			mCenterPaint.setStyle(Paint.Style.FILL);
			mCenterPaint.setColor(c);
		}
		
		canvas.restore();
	}	
	
	@Override
	public void updatePaints()  {
		interpColor(mBWColors, bright);
		rgb = interpColor(mTrueColors, hue);
		satColor = interpColor(mWheelColors, hue);
		
		mSatColors[0] = Color.argb(0xFF, 127, 127, 127);
		mSatColors[1] = Color.argb(Color.alpha(rgb), Color.red(rgb), Color.green(rgb), Color.blue(rgb));
		
		// Grey at 0 to the pure hue at 112 degrees; past the last position the hue colour holds.
		Shader s = new SweepGradient(0, 0, mSatColors, satPeriods);
		mSatPaint.setShader(s);
		
		int maxSat1 = (int) (sat * -128f + (1f - bright) * 255 + sat * (1f - bright) * 255 + sat * (0 + 128f));
		int minSat1 = (int) (sat * -128f + (1f - bright) * 255 + sat * (1f - bright) * 255 - sat * (255 - 128f));
		
		if (maxSat1 > 255)
			maxSat1 = 255;
		if (minSat1 < 0)
			minSat1 =0;
		
		mWheelColors[0] = Color.argb(0xFF, maxSat1, minSat1, minSat1);
		mWheelColors[1] = Color.argb(0xFF, maxSat1, maxSat1, minSat1);
		mWheelColors[2] = Color.argb(0xFF, minSat1, maxSat1, minSat1);
		mWheelColors[3] = Color.argb(0xFF, minSat1, maxSat1, maxSat1);
		mWheelColors[4] = Color.argb(0xFF, minSat1, minSat1, maxSat1);
		mWheelColors[5] = Color.argb(0xFF, maxSat1, minSat1, maxSat1);
		mWheelColors[6] = Color.argb(0xFF, maxSat1, minSat1, minSat1);
		
		// Null positions spread the seven stops evenly, 60 degrees apart.
		Shader s2 = new SweepGradient(0, 0, mWheelColors, null);
		
		mColorPaint.setShader(s2);

		mBWColors[0] = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
		mBWColors[1] = Color.argb(0xFF, Color.red(satColor), Color.green(satColor), Color.blue(satColor));
		mBWColors[2] = Color.argb(0xFF, 0x00, 0x00, 0x00);
		
		Shader s3 = new SweepGradient(0, 0, mBWColors, bwPeriods);
		
		mBWPaint.setShader(s3);
		
		
		// b is the picked colour without opacity. It feeds the centre swatch, trueColor,
		// paintColor and both ends of the opacity ramp.
		int b = interpColor(mBWColors, bright);
		mCenterPaint.setColor(b);
		trueColor = b;
		paintColor = b;
		
		// Both ends share b's RGB and only alpha changes from 0 to full, so the sector fades in
		// over the checkerboard.
		mAlphaColors[0] = Color.argb(0x00, Color.red(b), Color.green(b), Color.blue(b));
		mAlphaColors[1] = b;
		Shader s4 = new SweepGradient(0, 0, mAlphaColors, alphaPeriods);
		mAlphaPaint.setShader(s4);
	}
	
	private Paint whiteTextPaint;
	private Paint blackTextPaint;
	
	
	/**
	 * Touch zones a gesture can be bound to, stored in in.
	 */
	private static final int NONE = -1;
	private static final int CENTER = 0;
	private static final int COLORS = 1;
	private static final int SATURATES = 2;
	private static final int BRIGHTNESS = 3;
	private static final int ALPHA = 4;
	
	/**
	 * inCenter means the finger is on the centre now; mTrackingCenter means the gesture began
	 * there; mHighlightCenter is the halo state last drawn.
	 */
	private boolean inCenter;
	private boolean mHighlightCenter;
	private boolean mTrackingCenter;
	private Line line = new Line(0, 0, 0, 0);
	/**
	 * Opacity from 0 to 1, set through the opacity sector.
	 */
	private float alpha;
	/**
	 * Zone chosen on ACTION_DOWN and kept until ACTION_UP, so dragging across other zones still
	 * drives the first one.
	 */
	private int in = NONE;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		float x = event.getX();
		float y = event.getY();
		
		line.init(w / 2, h / 2, x, y);
		
		
		float mag = line.getLength();
		float angle = (float) Math.toDegrees(line.getAngle());
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.requestFocus();
				
				// Zones are chosen by distance, then angle. With w = 800 and radius 200, up to 100
				// is the centre and up to 275 (radius + 3w / 32) is the hue ring; beyond that the
				// angle picks a sector. The angle splits at 30, 150 and 270 degrees, a few degrees
				// outside the drawn sector edges.
				if (mag <= (w / 8)) {
					in = CENTER;
					inCenter = true;
				} else if (mag <= radius + (3 * w / 32)) {
					in = COLORS;
				} else if (mag > radius + (3 * w / 32) && angle >= 150 && angle < 270) {
					in = BRIGHTNESS;
				} else if (mag > radius + (3 * w / 32) && angle >= 30 && angle < 150) {
					in = ALPHA;
				} else if (mag > radius + (3 * w / 32) && (angle >= 270 || angle < 30)) {
					in = SATURATES;
				}
				
				// Only a down on the centre starts centre tracking; inCenter is cleared on every
				// ACTION_UP.
				mTrackingCenter = inCenter;
				
				if (inCenter) {
	                mHighlightCenter = true;
	                invalidate();
	                break;
				}
				
				// outside the center the touched control is updated right away
			case MotionEvent.ACTION_MOVE:
				if (mTrackingCenter) {
					// Follows whether the finger is still over the centre and redraws only when
					// the halo state changes.
					inCenter = mag <= (w / 8);
					if (mHighlightCenter != inCenter) {
						mHighlightCenter = inCenter;
						invalidate();
					}
				} else {
					if (in == BRIGHTNESS) {
						// Angles from 31 to 153 snap to 154; angles above 266 or up to 30 snap to
						// 266. For 200 degrees, bright = (200 - 154) / 112 ≈ 0.41.
						float a = angle;
						if (a < 154 && a > 30)
							a = 154;
						if (a > 266 || a <= 30)
							a = 266;
						bright = (a - 154) / (4 * 28);
						
					} else if (in == SATURATES) {
						
						float a = angle;
						
						
						// This sector wraps past 0. Angles 151 to 273 snap to 274 and angles 27 to
						// 150 snap to 26; the angle is then shifted so 274 becomes 0. For 10
						// degrees, 10 - 274 + 360 = 96, so sat ≈ 0.86; 26 gives exactly 1.
						if (a < 274 && a > 150) {
							a = 274;
						} if (a > 26 && a < 150 || (a <= 150 && a > 26)) {
							a = 26;
						}
						
						a -= 274;
						
						if (a < 0)
							a += 360;
						
						sat = a / (4 * 28);
						
					} else if (in == ALPHA) {
						
						float a = angle;
						
						// Angles 147 to 269 snap to 146; angles below 34 or above 270 snap to 34.
						// 90 degrees gives alpha (90 - 34) / 112 = 0.5.
						if (a > 146 && a < 270) {
							a = 146;
						} if (a < 34 || a > 270) {
							a = 34;
						}
						
						alpha = (a - 34) / (4 * 28);
						
					} else if (in == COLORS) {
						// 90 degrees gives hue 0.25.
						hue = angle / 360f;
					}

					// The new value reaches the paints on the redraw, when updatePaints recomputes
					// them.
					invalidate();
				}
				
				
				break;
			case MotionEvent.ACTION_UP:
				this.clearFocus();
				// Runs on every release, not only for the centre. The colour is the one the last
				// updatePaints gave mCenterPaint, and alpha is scaled to 0..255, so 0.5 gives 127.
				PaintManager.color = mCenterPaint.getColor();
				PaintManager.alpha = (int) (alpha * 255f);
				if (mTrackingCenter) {
					// The listener only hears of a gesture that both started and ended on the
					// centre.
					if (inCenter && listener != null) {
						listener.colorChanged(mCenterPaint.getColor());
					}
					mTrackingCenter = false; // so we draw w/o halo
					invalidate();
				}
				inCenter = false;
				
				in = NONE;
				break;
		}
		
		return true;
	}
}
