/*
 * Runs a single, static image brush: a source bitmap held in LayersManager.temp is placed over the
 * drawing with its own offset, rotation and scale about its centre, flips and a ColorMatrix tint,
 * and strokes stamp pieces of that placed image, cut out by a brush-shape image, onto
 * LayersManager.imageCanvas. init picks the brush-shape image and spacing from BrushManager.type
 * and, on its first run, builds the paints and wedge paths of a circular on-screen menu. onDown,
 * onMove and onUp read and write shared static fields. The menu centre rx, ry that draw computes
 * each frame decides which button or colour arc a touch hits, and the chosen mode steers how later
 * moves change the placement, the colour or the stroke. draw either previews the placed image with
 * the menu around it or, in RUB mode, stamps along the smoothed stroke that cubicSmoothSpecial
 * builds.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dalvetec.painterfull.R;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.Camera;
import com.drabelio.sketch.Container;
import com.drabelio.sketch.ImageManager;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Random;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.TouchEvent;

import custom.utils.Debugger;
import custom.utils.Line;
import custom.utils.Point;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All state is static, so there is one shared placement and one stroke at a time; init has to run
 * before the touch and draw methods, because they read inner, outer, the paints and the menu paths
 * that init creates.
 */
public class ImageRubberControl {
	/**
	 * Current action of a single-finger gesture; COLOR stays set across touches, so the colour
	 * panel remains open until its button is hit again.
	 */
	private static int mode;
	
	/**
	 * Values for rollType: draw turns each stamp by a random angle for RANDOM, by the segment
	 * direction for ROTATE, and not at all for TRANSLATE.
	 */
	public static final int RANDOM = 2;
	public static final int ROTATE = 1;
	public static final int TRANSLATE = 0;
	static int rollType;
	
	/**
	 * These constants serve two fields: mode takes NONE, MOVE, ROTATION, ZOOM_OUT, ZOOM_IN,
	 * FLIP_VERTICAL, FLIP_HORIZONTAL, COLOR, PICK_IMAGE and RUB, while colorMode takes NONE, HUE,
	 * SATURATION, BRIGHTNESS and ALPHA, and each field is compared only with its own set.
	 */
	private static final int MOVE = 1;
	private static final int SATURATION = 2;
	private static final int BRIGHTNESS = 3;
	private static final int ALPHA = 4;
	private static final int ROTATION = 4;
	private static final int COLOR = 2;
	private static final int HUE = 1;
	private static final int ZOOM_OUT = 3;
	private static final int ZOOM_IN = 5;
	private static final int FLIP_VERTICAL = 6;
	private static final int FLIP_HORIZONTAL = 7;
	private static final int PICK_IMAGE = 8;
	private static final int RUB = 10;
	private static final int NONE = 0;
	
	/**
	 * Snapshots taken at onDown, so that onMove computes new values from the start of the gesture
	 * rather than from the previous move event.
	 */
	private static float prevDeg, prevScale, prevTx, prevTy, prevAngle, prevRx, prevRy;
	static float prevX, prevY;
	private static int paintColor, rgb,satColor,colorMode;
	/**
	 * Colour-panel settings: hue is the touch angle divided by 360, and sat, bright and alpha are
	 * positions along their 112-degree arcs divided by 112.
	 */
	private static float hue, sat = 1, bright = .5f, alpha = 1;
	private static float rx, ry;
	private static boolean flipHorizontal, flipVertical;
	private static Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Paint mColorPaint,mAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Paint mSatPaint;
	private static int mTrueColors[],mSatColors[] = new int[2],mAlphaColors[] = new int[2];
	private static Paint mBWPaint;
	private static int mBWColors[] = new int[3];
	private static int mWheelColors[] = new int[7];
	/**
	 * Stop positions for the SweepGradient shaders: 0.31111 of a full turn is 112 degrees, the
	 * sweep of each colour arc, and 0.15555 is its 56-degree midpoint, so each gradient ends where
	 * its arc ends once the canvas is rotated to the arc's start.
	 */
	private static final float alphaPeriods[] = { 0.0f, 0.31111f };
	private static final float satPeriods[] = { 0.0f, 0.31111f };
	private static final float bwPeriods[] = { 0.0f, 0.15555f, 0.31111f };
	
	/**
	 * Radii of the menu ring in screen pixels, set in init from the shorter screen side; touches
	 * between them hit the buttons or the hue ring.
	 */
	static int inner, outer;
	/**
	 * angle is the rotation-drag offset that draw also uses to turn the filler wedges; rm is how
	 * far the finger is beyond the inner radius, used by zoom and by the sliding buttons.
	 */
	private static float angle,rm;
	private static int downX,downY;
	/**
	 * Distance in pixels from the down point beyond which a touch no longer counts as a press in
	 * place: onMove then cancels the pending 500 ms commit timer and clears inCenter.
	 */
	private static final float TOUCH_SIZE = 20;
	private static float r, ringScale = 1;//radius
	private static Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Tint built by updatePaints and applied to the preview, to the whole-image commit and to
	 * every stamp.
	 */
	private static ColorMatrix cm =  new ColorMatrix();
	private static Line line = new Line(0f, 0f, 0f, 0f);
	
	/**
	 * closed means the menu ring is hidden; while it is closed, a press starts rubbing, and
	 * holding still for 500 ms commits the whole placed image.
	 */
	public static boolean closed = true;
	/**
	 * Set on the first init call, so the one-time setup, including the reset of placement and
	 * colour, runs only once.
	 */
	public static boolean returning;
	private static Timer longTimer = new Timer();
	/**
	 * Set when a press lands inside the inner circle of an open menu; if it is still set at onUp,
	 * the menu closes.
	 */
	static boolean inCenter = true;
	
	int tail = 0;
	
	/**brush */
	static float baseSpread = 0.5f;
	/**
	 * Leftover stamp spacing carried from one draw call to the next, so stamps stay evenly spaced
	 * across segment boundaries.
	 */
	static float initialOffset = 0;	
	/**
	 * Number of trailing curves that cubicSmoothSpecial rebuilds; draw also uses it to decide when
	 * initialOffset is carried forward.
	 */
	static int paths = 3; //should be < size
	/**
	 * Counts draw calls since the last recorded TouchEvent; onMove stores the count with each
	 * event and then resets it.
	 */
	static int drawCount;
	static List<TouchEvent> touches = new LinkedList<TouchEvent>();
	static List<Point> points = new LinkedList<Point>();
	/**
	 * Menu shapes built in init around the origin along the positive x axis: button is a 24-degree
	 * wedge from inner to outer, and filler is a 20-degree wedge from inner to halfway to outer;
	 * draw rotates them into place.
	 */
	static Path button, filler;
	
	static Paint fillBack = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint innerFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint buttonBack = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint selected = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Smoothed stroke for RUB mode, rebuilt by cubicSmoothSpecial on each move and read back as
	 * line segments by draw.
	 */
	static PathTracer path = new PathTracer();
	
	/**
	 * Placement of the source image in canvas coordinates: tx and ty translate it, and deg rotates
	 * and scale scales it about px, py, which init sets to the image centre.
	 */
	static float tx, ty, px, py, deg, scale = 1;
	
	/**
	 * Selects the brush for BrushManager.type and opens the menu. The switch sets the brush-shape
	 * image key, rollType, baseSpread (stamp spacing as a fraction of half the stamp size) and
	 * paths; a type with no case keeps the previous values. The block guarded by returning runs
	 * once: it centres the image on screen, sizes the ring, and builds the paints, the menu paths
	 * and the colour arrays.
	 */
	public static void init() {
		// The pivot is reset on every call, so it follows the current size of LayersManager.temp.
		px = LayersManager.temp.getWidth()/2;
		py = LayersManager.temp.getHeight()/2;
		switch(BrushManager.type) {
			case 0:ImageManager.image = "s1";rollType = 0;baseSpread = .4f;paths = 3;break;
			case 1:ImageManager.image = "s1";rollType = 0;baseSpread = .4f;paths = 3;break;
			case 2:ImageManager.image = "s2";rollType = RANDOM;baseSpread = 1f;paths = 3;break;
			case 3:ImageManager.image = "s3";rollType = RANDOM;baseSpread = 1f;paths = 2;break;
			case 4:ImageManager.image = "s4";rollType = RANDOM;baseSpread = 1.2f;paths = 2;break;
			case 5:ImageManager.image = "s5";rollType = 0;baseSpread = 1.2f;paths = 2;break;
			
			case 6:ImageManager.image = "p1";rollType = ROTATE;baseSpread = .8f;paths = 4;break;
			case 21:ImageManager.image = "p2";rollType = ROTATE;baseSpread = .8f;paths = 4;break;
			case 22:ImageManager.image = "p3";rollType = ROTATE;baseSpread = .8f;paths = 4;break;
			case 23:ImageManager.image = "p4";rollType = ROTATE;baseSpread = .8f;paths = 4;break;
			
			case 33:ImageManager.image = "s6";rollType = RANDOM;baseSpread = 1.2f;paths = 2;break;
			case 34:ImageManager.image = "s7";rollType = RANDOM;baseSpread = 1.2f;paths = 2;break;
			
			case 30:ImageManager.image = "p6";rollType = ROTATE;baseSpread = .8f;paths = 4;break;
			case 32:ImageManager.image = "p5";rollType = ROTATE;baseSpread = .8f;paths = 4;break;
			case 37:ImageManager.image = "p7";rollType = ROTATE;baseSpread = .8f;paths = 4;break;
			
			case 31:ImageManager.image = "s1";rollType = 0;baseSpread = .4f;paths = 3;break;
			case 35:ImageManager.image = "s1";rollType = 0;baseSpread = .4f;paths = 3;break;
			case 36:ImageManager.image = "s1";rollType = 0;baseSpread = .4f;paths = 3;break;
		}
		// Every init opens the menu, even when the one-time setup is skipped.
		closed = false;
		if(!returning) {
			returning = true;
			mode = NONE;
			paint.setStyle(Paint.Style.STROKE);
			paint = PaintManager.paint;
			fillBack.setColor(Color.DKGRAY);
			fillBack.setDither(true);
			fillBack.setStyle(Paint.Style.FILL);
			fillBack.setAlpha(60);
			innerFill.setColor(Color.BLACK);
			innerFill.setDither(true);
			innerFill.setStyle(Paint.Style.STROKE);
			innerFill.setAlpha(100);
			buttonBack.setColor(Color.LTGRAY);
			buttonBack.setDither(true);
			buttonBack.setStyle(Paint.Style.FILL);
			buttonBack.setAlpha(60);
			selected.setColor(Color.rgb(255, 168, 0));
			selected.setDither(true);
			selected.setStyle(Paint.Style.FILL);
			stroke.setColor(Color.LTGRAY);
			stroke.setDither(true);
			stroke.setStyle(Paint.Style.STROKE);
			stroke.setStrokeJoin(Paint.Join.ROUND);
			stroke.setStrokeCap(Paint.Cap.ROUND);
			stroke.setStrokeWidth(3);
			stroke.setShadowLayer(2, 1, 1, Color.DKGRAY);
			// Centres the image on screen in canvas coordinates: for Camera.tx 0, zoom 1, a
			// 1080-pixel-wide screen and a 400-pixel-wide image, tx = 540 - 200 = 340.
			tx = -Camera.tx + Camera.screen_w/2*1/Camera.zoom - LayersManager.temp.getWidth()/2;
			ty = -Camera.ty + Camera.screen_h/2*1/Camera.zoom - LayersManager.temp.getHeight()/2;
			px = LayersManager.temp.getWidth()/2;
			py = LayersManager.temp.getHeight()/2;
			deg = 0;
			scale=1;
			flipVertical = false;
			flipHorizontal = false;
			// The ring is sized from the shorter screen side, capped at 500: with 500, inner is
			// 150, outer is 200 and the filler reaches 175.
			int r = Camera.screen_w;
			if(Camera.screen_h < Camera.screen_w) {
				r = Camera.screen_h;
			}
			if(r>500) {
				r = 500;
			}
			inner = r*3/10;
			outer = r*4/10;
			int fOuter = inner+(outer-inner)/2;
			
			button = new Path();
			float buttonRadians = (float) Math.toRadians(12);
			// Each wedge side is a radial line, and each end arc is a cubic whose control points
			// sit 1/64 further out at half the angle, which gives a slightly bulged curve.
			button.moveTo((float)(inner*Math.cos(buttonRadians)), (float)(inner*Math.sin(buttonRadians)));
			button.lineTo((float)(outer*Math.cos(buttonRadians)), (float)(outer*Math.sin(buttonRadians)));
			button.cubicTo((float)((outer+outer/64)*Math.cos(buttonRadians/2)), (float)((outer+outer/64)*Math.sin(buttonRadians/2)),
					(float)((outer+outer/64)*Math.cos(-buttonRadians/2)), (float)((outer+outer/64)*Math.sin(-buttonRadians/2)), (float)(outer*Math.cos(-buttonRadians)), (float)(outer*Math.sin(-buttonRadians)));
			button.lineTo((float)(inner*Math.cos(-buttonRadians)), (float)(inner*Math.sin(-buttonRadians)));
			button.cubicTo((float)((inner+inner/64)*Math.cos(-buttonRadians/2)), (float)((inner+inner/64)*Math.sin(-buttonRadians/2)),
					(float)((inner+inner/64)*Math.cos(buttonRadians/2)), (float)((inner+inner/64)*Math.sin(buttonRadians/2)), (float)(inner*Math.cos(buttonRadians)), (float)(inner*Math.sin(buttonRadians)));
			button.close();
			
			filler = new Path();
			float fillerRadians = (float) Math.toRadians(10);
			filler.moveTo((float)(inner*Math.cos(fillerRadians)), (float)(inner*Math.sin(fillerRadians)));
			filler.lineTo((float)(fOuter*Math.cos(fillerRadians)), (float)(fOuter*Math.sin(fillerRadians)));
			filler.cubicTo((float)((fOuter/64+fOuter)*Math.cos(fillerRadians/2)), (float)((fOuter/64+fOuter)*Math.sin(fillerRadians/2)),
					(float)((fOuter/64+fOuter)*Math.cos(-fillerRadians/2)), (float)((fOuter/64+fOuter)*Math.sin(-fillerRadians/2)), (float)(fOuter*Math.cos(-fillerRadians)), (float)(fOuter*Math.sin(-fillerRadians)));
			filler.lineTo((float)(inner*Math.cos(-fillerRadians)), (float)(inner*Math.sin(-fillerRadians)));
			filler.cubicTo((float)((inner+inner/64)*Math.cos(-fillerRadians/2)), (float)((inner+inner/64)*Math.sin(-fillerRadians/2)),
					(float)((inner+inner/64)*Math.cos(fillerRadians/2)), (float)((inner+inner/64)*Math.sin(fillerRadians/2)), (float)(inner*Math.cos(fillerRadians)), (float)(inner*Math.sin(fillerRadians)));
			filler.close();
			
			// Tiled bitmap drawn under the alpha gradient, so the transparent end of the alpha arc
			// shows against a pattern.
			alphaPaint.setShader(new BitmapShader(
					BitmapFactory.decodeResource(Container.res, R.drawable.transparent),
					Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
			
			// Hue stops around the wheel, ending with red again so that interpColor over 0..1
			// wraps back to the start.
			mTrueColors = new int[] { Color.argb(255, 255, 0, 0),
									  Color.argb(255, 255, 255, 0),
									  Color.argb(255, 0, 255, 0),
									  Color.argb(255, 0, 255, 255),
									  Color.argb(255, 0, 0, 255),
									  Color.argb(255, 255, 0, 255),
									  Color.argb(255, 255, 0, 0)
			};
			hue = 0;
			sat = 1;
			bright = .5f;
			alpha = .5f;
			
			// Wheel colour levels derived from sat and bright, with cr as the strong channel and
			// cg as the weak one. At sat 1 and bright 0.5, cr = -128 + 127.5 + 127.5 + 128 = 255
			// and cg = 0, which gives pure hues; at sat 0 both come to 127, a grey.
			int cr = (int) (-128*sat+255*(1-bright)+sat*(1-bright)*255+sat*128);
			int cg = (int) (-128*sat+255*(1-bright)+sat*(1-bright)*255-sat*127);
			if(cr>255) {
				cr = 255;
			}
			if(cg<0) {
				cg = 0;
			}
			// Same six-hue pattern as mTrueColors, but built from cr and cg, so the hue ring
			// follows the current saturation and brightness.
			mWheelColors = new int[] {
					Color.argb(255, cr, cg, cg),
					Color.argb(255, cr, cr, cg),
					Color.argb(255, cg, cr, cg),
					Color.argb(255, cg, cr, cr),
					Color.argb(255, cg, cg, cr),
					Color.argb(255, cr, cg, cr),
					Color.argb(255, cr, cg, cg),
			};
			rgb = interpColor(mTrueColors, hue);
			satColor = interpColor(mWheelColors, hue);
			
			mSatColors[0] = Color.argb(255, 127, 127, 127);
			mSatColors[1] = Color.argb(Color.alpha(rgb),
					Color.red(rgb), Color.green(rgb), Color.blue(rgb));
			

			// Final color that is shown to the user.
			mBWColors[0] = Color.argb(255, 255, 255, 255);
			mBWColors[1] = Color.argb(255, Color.red(satColor), Color.green(satColor), Color.blue(satColor));
			mBWColors[2] = Color.argb(255, 0, 0, 0);
			interpColor(mBWColors, bright);
			
			paintColor = PaintManager.color;
			mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mColorPaint.setStyle(Paint.Style.STROKE);

			// Paint for the saturation arc.
			mSatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mSatPaint.setStyle(Paint.Style.FILL);

			// Paint for the white/color/black brightness arc.
			mBWPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mBWPaint.setStyle(Paint.Style.FILL);
			
			mAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mAlphaPaint.setStyle(Paint.Style.FILL);
		}
	}
	
	/**
	 * Starts a single-finger gesture by measuring the touch against the menu centre rx, ry from
	 * the last draw. In COLOR mode it picks the hue ring or one of the three outer arcs. Otherwise
	 * a 45-degree sector between inner and outer picks a menu action, and any other touch begins a
	 * rub stroke at the point mapped by Camera.applyMatrixToTouch.
	 */
	public static void onDown(int x, int y) {
		// Clears the previous stroke so the new one does not join it.
		destroy();
		Line l = new Line(rx,ry,x,y);
		// The centre is stored because draw moves rx, ry as the image changes; onMove measures
		// from this stored point for the whole gesture.
		prevRx = rx;
		prevRy = ry;
		downX = x;
		downY = y;
		Point xy = new Point(x,y);
		Camera.applyMatrixToTouch(xy);
		int canvasX = (int)xy.x;
		int canvasY = (int)xy.y;
		int length = (int) l.getLength();
		int ang = (int) Math.toDegrees(l.getAngle());
		
		if(mode==COLOR&&!closed) {
			// The colour-mode button turns with the hue, so the touch angle is taken relative to
			// hue*360 and wrapped into 0..360 before the 202.5 to 247.5 degree hit range is checked.
			float relAng = ((ang-hue*360)%360+360)%360;
			if(length>inner&&length<outer&&relAng>202.5f&&relAng<247.5f) {//clicked the icon
				mode = NONE;
			}else {
				// The hue ring is the band from inner to inner + outer/4, which comes out at or
				// near outer (150 to 200 for a 500 base). Beyond it, the outer arcs are chosen by
				// angle: 150 to 270 degrees is brightness, 30 to 150 is alpha, and the rest is
				// saturation.
				if(length<inner + outer/4&&length>inner) {
					colorMode = HUE;
					hue = ang/360f;
				}else if(length>inner) {
					if(ang>=150&&ang<270) {
						colorMode = BRIGHTNESS;
					}else if(ang>=30&&ang<150) {
						colorMode = ALPHA;
					}else if(ang>=270||ang<30) {
						colorMode = SATURATION;
					}
				}
				// A tap applies the same clamped mapping as onMove, so the value jumps to the
				// touched position at once.
				float newAngle;
				if(colorMode==BRIGHTNESS) {
					newAngle = ang;
					// The brightness arc spans 154 to 266 degrees: angles above 30 and below 154
					// clamp to 154, the rest outside the arc clamp to 266, and an angle of 210
					// gives (210 - 154) / 112 = 0.5.
					if(newAngle<154&&newAngle>30) {
						newAngle = 154;
					}if(newAngle>266||newAngle<=30) {
						newAngle = 266;
					}
					bright = ((newAngle-154)/112);
				}else if(colorMode==SATURATION) {
					newAngle = ang;
					// The saturation arc runs from 274 degrees through 360 to 26. Angles above 150
					// and below 274 clamp to 274, and angles above 26 up to 150 clamp to 26. The
					// result is then shifted by 274 with wrap, so 300 gives 26 / 112, about 0.23,
					// and 26 gives 112 / 112 = 1.
					if(newAngle<274&&newAngle>150) {
						newAngle = 274;
					}if((newAngle>26&&newAngle<150)||(newAngle<=150&&newAngle>26)) {
						newAngle = 26;
					}
					newAngle = newAngle-274;
					if(newAngle<0) {
						newAngle = 360+newAngle;
					}
					sat = (newAngle/112);
				}else if(colorMode==ALPHA) {
					newAngle = ang;
					// The alpha arc spans 34 to 146 degrees: angles between 146 and 270 clamp to
					// 146, angles below 34 or above 270 clamp to 34, and 90 gives (90 - 34) / 112
					// = 0.5.
					if(newAngle>146&&newAngle<270) {
						newAngle = 146;
					}if(newAngle<34||newAngle>270) {
						newAngle = 34;
					}
					alpha = ((newAngle-34)/112);
				}
			}
		}else {
			// Menu hit test: the ring is split into 45-degree sectors centred on the button angles
			// that draw uses, namely 45 rotate, 90 flip vertical, 135 zoom out, 180 flip
			// horizontal, 225 colour, 270 pick image and 315 zoom in. The sector around 0 degrees,
			// and exact sector borders, fall through to MOVE.
			if(!closed&&length>inner&&length<outer) {
				float angle = (float)Math.toDegrees(l.getAngle());
				if(angle>22.5f&&angle<67.5f) {//rotate
					mode = ROTATION;
					prevDeg = deg;
					prevAngle = (float)Math.toDegrees(l.getAngle());
				}else if(angle>67.5f&&angle<112.5f) {//flip vertical
					mode = FLIP_VERTICAL;
					// Flips toggle at once on press; the mode only highlights the button until
					// onUp.
					flipVertical=!flipVertical;
				}else if(angle>112.5f&&angle<157.5f) {//zoom out
					mode = ZOOM_OUT;
					prevScale = scale;
				}else if(angle>157.5f&&angle<202.5f) {//flip horizontal
					mode = FLIP_HORIZONTAL;
					flipHorizontal=!flipHorizontal;
				}else if(angle>202.5f&&angle<247.5f) {
					// The colour button toggles the colour panel on and off.
					if(mode==COLOR) {
						mode = NONE;
					}else {
						mode = COLOR;
					}
				}else if(angle>247.5f&&angle<292.5f) {
					mode = PICK_IMAGE;
					// Posts two messages to Container.handler and does nothing else here.
					Container.handler.sendEmptyMessage(3);
					Container.handler.sendEmptyMessage(12);
				}else if(angle>292.5f&&angle<337.5f) {
					mode = ZOOM_IN;
					prevScale = scale;
				}else {
					// MOVE records the image offset and the mapped touch point, so onMove can add
					// the finger's canvas-space travel.
					mode = MOVE;
					prevTx = tx;
					prevTy = ty;
					prevX = canvasX;
					prevY = canvasY;
				}
			}else {
				// Touches inside the inner circle or outside the ring land here; a touch in the
				// centre of an open menu is marked so the menu closes on release.
				if(length<inner&&!closed) {
					inCenter = true;
				}
				if(closed) {
					// While the menu is closed, a press held for 500 ms draws the whole placed and
					// tinted image into the image layer, with the same transform as the preview.
					// onMove cancels this after TOUCH_SIZE of movement, and onUp cancels it on
					// release.
					longTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							Container.handler.sendEmptyMessage(3);
							Canvas canvas = LayersManager.imageCanvas;
							BitmapDrawable b = new BitmapDrawable(LayersManager.temp);
							b.setColorFilter(new ColorMatrixColorFilter(cm));
							int w = LayersManager.temp.getWidth();
							int h = LayersManager.temp.getHeight();
							b.setBounds(0,0,w,h);
							canvas.save();
							canvas.translate(tx, ty);
							canvas.rotate(deg, px,py);
							canvas.scale(flipHorizontal?-scale:scale, flipVertical?-scale:scale, px, py);
							b.draw(canvas);
							canvas.restore();
						}
					}, 500);
					// RUB is set immediately, so the stroke starts stamping whether or not the
					// timer later fires.
					mode = RUB;
				}
				int pointX = (int)xy.x, pointY = (int)xy.y;
				prevX = pointX;
				prevY = pointY;
				// The stroke starts at the mapped touch point in both cases, and its first
				// TouchEvent carries a draw count of 0.
				path.moveTo(pointX, pointY);
				points.add(new Point(pointX, pointY));
				touches.add(new TouchEvent(pointX, pointY, Pressure.pressure, 0));
			}
		}
	}
	
	/**
	 * Continues the gesture according to mode. Zoom and rotation are measured from the centre
	 * stored at onDown, while MOVE and RUB use the touch point mapped by
	 * Camera.applyMatrixToTouch.
	 */
	public static void onMove(int x, int y) {
		Line l = new Line(prevRx,prevRy,x,y);
		// rm is the finger's distance beyond the inner radius, floored at 0.
		rm = l.getLength()-inner;
		
		if(rm<0) {
			rm = 0;
		}
		float dist = (float) Math.sqrt(Math.pow(x-downX, 2)+Math.pow(y-downY, 2));
		if(dist>TOUCH_SIZE) {
			inCenter = false;
			// A cancelled java.util.Timer cannot schedule again, so a fresh one replaces it.
			longTimer.cancel();
			longTimer.purge();
			longTimer = new Timer();
		}
		float newAngle;
		Point xy = new Point(x,y);
		Camera.applyMatrixToTouch(xy);
		int canvasX = (int)xy.x;
		int canvasY = (int)xy.y;
		int ang = (int) Math.toDegrees(l.getAngle());
		switch(mode) {
			case ZOOM_OUT:
				// Zoom multiplies the scale held at onDown by a ratio of radii: with inner 150 and
				// rm 100, zoom out gives 150 / 200 = 0.75, and zoom in gives 200 / 150, about
				// 1.33.
				scale = prevScale*(inner/(inner+rm/2));
				ringScale = inner/(inner+rm/2);
				break;
			case ZOOM_IN:
				scale = ImageRubberControl.prevScale*((inner+rm/2)/inner);
				ringScale = (inner+rm/2)/inner;
				break;
			case RUB:
				// Each move appends a point, rebuilds the stroke's last curves, and records a
				// TouchEvent carrying the number of draws since the previous one.
				points.add(new Point(canvasX, canvasY));
				cubicSmoothSpecial(points, path, paths);
				prevX = canvasX;
				prevY = canvasY;
				touches.add(new TouchEvent(canvasX, canvasY, Pressure.pressure, drawCount));
				drawCount = 0;
				break;
			case ROTATION:
				// Rotation follows the change of touch angle around the stored centre: with
				// prevAngle 45 and a current angle of 60, angle is -15 and deg becomes prevDeg +
				// 15. deg then snaps to a multiple of 45 when it falls in one of the listed
				// 8-degree windows, so 43 becomes 45.
				angle = ImageRubberControl.prevAngle-(int)Math.toDegrees(l.getAngle());
				ImageRubberControl.deg = ImageRubberControl.prevDeg-angle;
				//snap to angle
				if((deg>356&&deg<=360)||(deg<4&&deg>=0)) {
					deg = 0;
				}else if(deg<49&&deg>41) {
					deg = 45;
				}else if(deg<94&&deg>86) {
					deg = 90;
				}else if(deg<139&&deg>131) {
					deg = 135;
				}else if(deg<184&&deg>176) {
					deg = 180;
				}else if(deg<229&&deg>221) {
					deg = 225;
				}else if(deg<274&&deg>266) {
					deg = 270;
				}else if(deg<319&&deg>311) {
					deg = 315;
				}else if(deg<-41&&deg>-49) {
					deg = -45;
				}else if(deg<-86&&deg>-94) {
					deg = -90;
				}else if(deg<-131&&deg>-139) {
					deg = -135;
				}else if(deg<-176&&deg>-184) {
					deg = -180;
				}else if(deg<-221&&deg>-229) {
					deg = -225;
				}else if(deg<-266&&deg>-274) {
					deg = -270;
				}else if(deg<-311&&deg>-319) {
					deg = -315;
				}
				break;
			case MOVE:
				// The image moves by the finger's canvas-space travel since the down point: tx =
				// prevTx + (canvasX - prevX).
				ImageRubberControl.tx = ImageRubberControl.prevTx-(ImageRubberControl.prevX-canvasX);
				ImageRubberControl.ty = ImageRubberControl.prevTy-(ImageRubberControl.prevY-canvasY);
				break;
			case COLOR:
				// Dragging in the colour panel applies the same clamps as onDown to the arc chosen
				// at the down touch; hue follows any angle.
				if(colorMode==BRIGHTNESS) {
					newAngle = ang;
					if(newAngle<154&&newAngle>30) {
						newAngle = 154;
					}if(newAngle>266||newAngle<=30) {
						newAngle = 266;
					}
					bright = ((newAngle-154)/112);
				}else if(colorMode==SATURATION) {
					newAngle = ang;
					if(newAngle<274&&newAngle>150) {
						newAngle = 274;
					}if((newAngle>26&&newAngle<150)||(newAngle<=150&&newAngle>26)) {
						newAngle = 26;
					}
					newAngle = newAngle-274;
					if(newAngle<0) {
						newAngle = 360+newAngle;
					}
					sat = (newAngle/112);
				}else if(colorMode==ALPHA) {
					newAngle = ang;
					if(newAngle>146&&newAngle<270) {
						newAngle = 146;
					}if(newAngle<34||newAngle>270) {
						newAngle = 34;
					}
					alpha = ((newAngle-34)/112);
				}else if(colorMode==HUE) {
					hue = ang/360f;
				}
				break;
		}
	}
	
	/**
	 * Ends a single-finger gesture. It cancels the commit timer, hands a finished rub to
	 * LayersManager.onUp on a new thread, closes the menu if the press stayed in its centre, and
	 * resets the gesture state. COLOR mode is kept, so the colour panel stays open for the next
	 * touch.
	 */
	public static Stroke onUp() {
		Stroke s = null;
		longTimer.cancel();
		longTimer.purge();
		longTimer = new Timer();
		if(mode==RUB) {
			Runnable runner = new Runnable() {
				@Override
				public void run() {
					LayersManager.onUp();
				}
			};
			Thread thread = new Thread(runner);
			thread.start();
		}
		if(inCenter) {
			closed = true;
			Container.handler.sendEmptyMessage(13);
		}
		rm = 0;
		angle = 0;
		inCenter = false;
		if(mode!=COLOR) {
			mode = NONE;
		}
		colorMode = NONE;
		ringScale = 1;
		touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, drawCount));
		destroy();
		return s;
	}
	
	/**
	 * Two-finger gestures are handed to Hand after the stroke is cleared; mode is reset so that a
	 * later onMove does not continue a single-finger action.
	 */
	public static void onMultiDown(int x1, int y1, int x2, int y2) {
		destroy();
		Hand.onMultiDown(x1,y1,x2,y2);
		mode = NONE;
	}
	
	public static void onMultiMove(int x1, int y1, int x2, int y2) {
		Hand.onMultiMove(x1,y1,x2,y2);
	}
	
	public static void onMultiUp() {
		Hand.onMultiUp();
	}
	
	/**
	 * Renders a frame. In RUB mode it shows a faint preview of the placed image and stamps the
	 * stroke into LayersManager.imageCanvas. Otherwise it shows the preview at the chosen alpha
	 * and, when the menu is open, the ring around the image pivot as it appears on screen. The
	 * method is synchronized on the class, so two calls never run it at once.
	 */
	public synchronized static void draw(Canvas canvas) {
		float[] xy;
		if(mode==RUB) {
			if(LayersManager.temp!=null) {
				xy = new float[2];
				xy[0] = ImageRubberControl.px;
				xy[1] = ImageRubberControl.py;
				canvas.save();
				BitmapDrawable b = new BitmapDrawable(LayersManager.temp);
				b.setColorFilter(new ColorMatrixColorFilter(cm));
				// While rubbing, the preview is drawn at alpha 40 of 255.
				b.setAlpha(40);
				int w = LayersManager.temp.getWidth();
				int h = LayersManager.temp.getHeight();
				b.setBounds(0,0,w,h);
				// The transform order is camera zoom and offset, then image offset, then rotation
				// and scale about the pivot; a negative scale gives the flips.
				canvas.scale(Camera.zoom, Camera.zoom);
				canvas.translate(Camera.tx, Camera.ty);
				canvas.translate(ImageRubberControl.tx, ImageRubberControl.ty);
				canvas.rotate(ImageRubberControl.deg, ImageRubberControl.px, ImageRubberControl.py);
				canvas.scale(ImageRubberControl.flipHorizontal?-ImageRubberControl.scale:ImageRubberControl.scale, 
						ImageRubberControl.flipVertical?-ImageRubberControl.scale:ImageRubberControl.scale, ImageRubberControl.px, ImageRubberControl.py);
				b.draw(canvas);
				Matrix m = canvas.getMatrix();
				m.mapPoints(xy);
				canvas.restore();
			}
			
			float offset = initialOffset;
			// Stamp size is brush width times pressure, and spacing is baseSpread times half the
			// size, each at least 1: width 40, pressure 1 and baseSpread 0.4 give s = 40 and
			// spread = 8.
			int s = (int) (PaintManager.width*Pressure.pressure);
			if(s==0) {
				s=1;
			}
			int spread = (int) (baseSpread*s/2);
			if(spread==0) {
				spread=1;
			}
			int i,j;
			Canvas imageCanvas = LayersManager.imageCanvas;
			List<LinkedList<Line>> lines =  path.getLineSegments();
			for(i=0;i<lines.size();i++) {
				LinkedList<Line> list = lines.get(i);
				for(j=0;j<list.size();j++) {
					Line l = list.get(j);
					float m = l.getLength();
					// The number of stamps per segment and the first stamp's position come from
					// the carried offset: with m = 20, offset 3 and spread 8, times is 2 and
					// tOffset is 5 / 20 = 0.25. Stamps land at fractions 0.25 and 0.75 of the
					// segment, and the next offset is 23 % 8 = 7.
					int times = (int) ((m+offset)/spread);
					float tOffset = (spread-offset)/m;
					int angle = 0;
					// The stamp angle is random per segment for RANDOM (Random.get scaled by 2 pi
					// and converted to degrees), the segment direction for ROTATE, and 0
					// otherwise.
					if(rollType==RANDOM) {
						angle = (int) Math.toDegrees(Random.get()*2*Math.PI);
					}else if(rollType==ROTATE) {
						angle = (int) Math.toDegrees(l.getAngle());
					}
					for(int k=0;k<times;k++) {
						float xp = l.x1+(float)(l.x2-l.x1)*(((float)k)/times+tOffset);
						float yp = l.y1+(float)(l.y2-l.y1)*(((float)k)/times+tOffset);
						imageCanvas.save();
						imageCanvas.translate(xp, yp);
						
						BitmapDrawable bit = ImageManager.getDrawable();
						bit.setBounds(-s/2, -s/2, s/2, s/2);
						
						
						// Each stamp is built in its own s by s bitmap. The brush-shape image is
						// drawn there rotated about the centre, and the placed image is drawn over
						// it with SRC_IN, so the image is kept only where the brush shape has
						// coverage and takes its tint from cm.
						Bitmap b = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888);
						Canvas ca = new Canvas(b);
						Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
						p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
						p.setColorFilter(new ColorMatrixColorFilter(cm));
						
						
						ca.save();
						ca.translate(s/2, s/2);
						ca.rotate(angle);
						bit.draw(ca);
						ca.restore();
						
						ca.save();
						// This translation moves the canvas point (xp, yp) to the bitmap centre
						// and then applies the same image placement as the preview, so each stamp
						// shows the part of the image that lies under it.
						ca.translate(-xp+s/2+ImageRubberControl.tx, -yp+s/2+ImageRubberControl.ty);
						ca.rotate(ImageRubberControl.deg, ImageRubberControl.px, ImageRubberControl.py);
						ca.scale(ImageRubberControl.flipHorizontal?-ImageRubberControl.scale:ImageRubberControl.scale, 
								ImageRubberControl.flipVertical?-ImageRubberControl.scale:ImageRubberControl.scale, ImageRubberControl.px, 
								ImageRubberControl.py);
						if(LayersManager.temp!=null) {
							ca.drawBitmap(LayersManager.temp, 0,0, p);
						}
						ca.restore();
						
						BitmapDrawable tinted = new BitmapDrawable(b);
						tinted.setBounds(-s/2, -s/2, s/2, s/2);
						// The stamp is drawn centred on the point, at the paint alpha from
						// PaintManager.
						tinted.setAlpha(PaintManager.alpha);
						tinted.draw(imageCanvas);
						
						imageCanvas.restore();
					}
					offset = (m+offset)%spread;
				}
				// Once the stroke has at least paths * 3 points, the offset left after segment
				// list paths - 1 becomes the starting offset for the next draw; with paths 3, that
				// needs 9 points.
				if(points.size()>=paths*3) {
					if(i==paths-1) {
						initialOffset = offset;
					}
				}
			}
			
			drawCount++;
		}else {
			if(LayersManager.temp!=null) {
				xy = new float[2];
				xy[0] = ImageRubberControl.px;
				xy[1] = ImageRubberControl.py;
				canvas.save();
				BitmapDrawable b = new BitmapDrawable(LayersManager.temp);
				b.setColorFilter(new ColorMatrixColorFilter(cm));
				int w = LayersManager.temp.getWidth();
				int h = LayersManager.temp.getHeight();
				b.setBounds(0,0,w,h);
				// Outside RUB, the preview uses the alpha setting, so alpha 0.5 gives 127.
				b.setAlpha((int)(alpha*255));
				canvas.scale(Camera.zoom, Camera.zoom);
				canvas.translate(Camera.tx, Camera.ty);
				canvas.translate(ImageRubberControl.tx, ImageRubberControl.ty);
				canvas.rotate(ImageRubberControl.deg, ImageRubberControl.px, ImageRubberControl.py);
				canvas.scale(ImageRubberControl.flipHorizontal?-ImageRubberControl.scale:ImageRubberControl.scale, 
						ImageRubberControl.flipVertical?-ImageRubberControl.scale:ImageRubberControl.scale, ImageRubberControl.px, 
						ImageRubberControl.py);
				b.draw(canvas);
				// The pivot is mapped through the full canvas matrix to find the image centre on
				// screen; that point becomes the menu centre rx, ry that onDown hit-tests against.
				Matrix m = canvas.getMatrix();
				m.mapPoints(xy);
				canvas.restore();
				rx = xy[0];
				ry = xy[1];
				float prx = rx;
				float pry = ry;
				// While zooming, the ring stays at the centre stored at onDown, which is the same
				// point onMove measures rm from.
				if(mode==ZOOM_IN||mode==ZOOM_OUT) {
					prx = prevRx;
					pry = prevRy;
				}
				if(!closed) {
					Path circ = new Path();
					circ.addCircle(prx, pry, inner, Path.Direction.CCW);
					canvas.save();
					// The arcs are drawn as wedges from the centre, so clipping out the inner
					// circle leaves only their outer parts.
					canvas.clipPath(circ, Region.Op.DIFFERENCE);
						int i, s; w = outer;
						innerFill.setStrokeWidth(w/32);
						
						if(mode==COLOR) {
							mColorPaint.setStrokeWidth(w / 4);
							updatePaints();
							
							// The hue ring radius sits half a stroke inside outer, at r = outer *
							// 7/8, so the ring covers 3/4 of outer up to outer, and the arcs reach
							// r + 3/8 outer, which is 5/4 of outer.
							r = w-(mColorPaint.getStrokeWidth()*0.5f);

							// Translate the origin to the center of the wheel.
							canvas.save();
							canvas.translate(prx,pry);
							
							// Draw the little marker around the color wheel.
							Path marker = new Path();
							// The marker points along +y, which is 90 degrees in canvas rotation,
							// so each rotate below is the arc angle minus 90. For saturation, 184
							// + sat * 112 puts it at 274 + sat * 112; brightness lands at 154 +
							// bright * 112 and alpha at 34 + alpha * 112, matching the ranges in
							// onDown and onMove.
							marker.moveTo(2, r+w/8);
							marker.lineTo(4, r+w*3/8+5);
							marker.lineTo(-4, r+w*3/8+5);
							marker.lineTo(-2, r+w/8);
							marker.close();
							
							Path path = new Path();
							path.addCircle(0, 0, r+w/8, Path.Direction.CW);
							canvas.save();
							// Each arc is drawn after rotating to its start angle, so its
							// SweepGradient, which starts at 0 degrees in local coordinates,
							// begins at the arc's start.
							canvas.rotate(274f);
							canvas.drawArc(new RectF(-r-(w*3/8), -r-(w*3/8), r+(w*3/8), r+(w*3/8)), 0, 112f,true, mSatPaint);
							canvas.drawArc(new RectF(-r-(w*3/8), -r-(w*3/8), r+(w*3/8), r+(w*3/8)), 0, 112f, true, stroke);
							canvas.restore();
							canvas.save();
							canvas.rotate(184f+sat*112f);
							canvas.drawPath(marker, stroke);
							canvas.restore();
							
							canvas.save();
							canvas.rotate(154f);
							canvas.drawArc(new RectF(-r-(w*3/8), -r-(w*3/8), r+(w*3/8), r+(w*3/8)), 0, 112f,true, mBWPaint);
							canvas.drawArc(new RectF(-r-(w*3/8), -r-(w*3/8), r+(w*3/8), r+(w*3/8)), 0, 112f, true, stroke);
							canvas.restore();
							canvas.save();
							canvas.rotate(64f+bright * 112f);
							canvas.drawPath(marker, stroke);
							canvas.restore();
							
							canvas.save();
							canvas.rotate(34f);
							canvas.drawArc(new RectF(-r-(w*3/8), -r-(w*3/8), r+(w*3/8), r+(w*3/8)), 0, 112f,true, alphaPaint);
							canvas.drawArc(new RectF(-r-(w*3/8), -r-(w*3/8), r+(w*3/8), r+(w*3/8)), 0, 112f,true, mAlphaPaint);
							canvas.drawArc(new RectF(-r-(w*3/8), -r-(w*3/8), r+(w*3/8), r+(w*3/8)), 0, 112f, true, stroke);
							canvas.drawPath(path, clearPaint);
							canvas.restore();
							canvas.save();
							canvas.rotate(-56f+alpha * 112f);
							canvas.drawPath(marker, stroke);
							canvas.restore();
							
							canvas.drawOval(new RectF(-r, -r, r, r), mColorPaint);
							canvas.drawCircle(0, 0, r+w/8, stroke);
							canvas.drawCircle(0, 0, r-w/8, stroke);
							Path hueMarker = new Path();
							hueMarker.moveTo(2, r-w/8);
							hueMarker.lineTo(4, r+w/8+5);
							hueMarker.lineTo(-4, r+w/8+5);
							hueMarker.lineTo(-2, r-w/8);
							hueMarker.close();
							
							canvas.save();
							// For the same reason, the hue marker lands at hue * 360 degrees.
							canvas.rotate(-90f + hue * 360f);
							canvas.drawPath(hueMarker, stroke);
							canvas.restore();
							
							canvas.restore();
						}
					// Restores the clip, then draws the ring outlines and the inner circle.
					canvas.restore();
					
					canvas.drawPath(circ, stroke);
					canvas.drawCircle(prx, pry, inner-w/64, innerFill);
					canvas.drawCircle(prx, pry, inner-w/32, stroke);
					canvas.drawCircle(prx, pry, inner/2-w/32, stroke);
					
					canvas.save();
					canvas.translate(prx, pry);
					// Outside COLOR mode, the eight fillers sit between the buttons and turn with
					// the rotation drag through angle. The buttons sit every 45 degrees, in the
					// order onDown tests, and use selected when their mode is active.
					if(mode!=COLOR) {
						canvas.rotate(22.5f-ImageRubberControl.angle);
						for(i=0;i<8;i++) {
							canvas.save();
							canvas.rotate(i*45);
							canvas.drawPath(filler, fillBack);
							canvas.drawPath(filler, stroke);
							canvas.restore();
						}
						canvas.rotate(-22.5f);
						Drawable bit = Container.res.getDrawable(R.drawable.move);
						s = outer-inner;
						canvas.save();
						canvas.rotate(0);
						canvas.drawPath(button, (mode==MOVE)?selected:buttonBack);
						bit = Container.res.getDrawable(R.drawable.move);
						bit.setBounds(inner, -s/2, inner+s, s/2);
						bit.draw(canvas);
						canvas.drawPath(button, stroke);
						canvas.restore();
						
						canvas.save();
						// The rotation and zoom buttons slide outwards while dragged. Translating
						// and then rotating about (-rm, 0) amounts to turning by the button angle
						// about the centre and shifting rm along that direction, and a line fills
						// the gap from inner to inner + rm.
						if(mode==ROTATION) {
							canvas.translate(rm, 0);
							canvas.rotate(45,-rm,0);
							canvas.drawLine(inner-rm, 0, inner, 0, stroke);
						}else {
							canvas.rotate(45);
						}
						canvas.drawPath(button, (mode==ROTATION)?selected:buttonBack);
						bit = Container.res.getDrawable(R.drawable.rotate);
						bit.setBounds(inner, -s/2, inner+s, s/2);
						bit.draw(canvas);
						canvas.drawPath(button, stroke);
						canvas.restore();
					
						canvas.save();
						canvas.rotate(90);
						canvas.drawPath(button, (mode==FLIP_VERTICAL)?selected:buttonBack);
						bit = Container.res.getDrawable(R.drawable.flip_vertical);
						bit.setBounds(inner, -s/2, inner+s, s/2);
						bit.draw(canvas);
						canvas.drawPath(button, stroke);
						canvas.restore();
						
						canvas.save();
						if(mode==ZOOM_OUT) {
							canvas.translate(rm, 0);
							canvas.rotate(135,-rm,0);
							canvas.drawLine(inner-rm, 0, inner, 0, stroke);
						}else {
							canvas.rotate(135);
						}
						canvas.drawPath(button, (mode==ZOOM_OUT)?selected:buttonBack);
						bit = Container.res.getDrawable(R.drawable.zoom_out2);
						bit.setBounds(inner, -s/2, inner+s, s/2);
						bit.draw(canvas);
						canvas.drawPath(button, stroke);
						canvas.restore();
						
						canvas.save();
						canvas.rotate(180);
						canvas.drawPath(button, (mode==FLIP_HORIZONTAL)?selected:buttonBack);
						bit = Container.res.getDrawable(R.drawable.flip_horizontal);
						bit.setBounds(inner, -s/2, inner+s, s/2);
						bit.draw(canvas);
						canvas.drawPath(button, stroke);
						canvas.restore();
						
						canvas.save();
						canvas.rotate(225);
						canvas.drawPath(button, (mode==COLOR)?selected:buttonBack);
						bit = Container.res.getDrawable(R.drawable.recolor);
						bit.setBounds(inner, -s/2, inner+s, s/2);
						bit.draw(canvas);
						canvas.drawPath(button, stroke);
						canvas.restore();
						
						canvas.save();
						canvas.rotate(270);
						canvas.drawPath(button, (mode==PICK_IMAGE)?selected:buttonBack);
						bit = Container.res.getDrawable(R.drawable.images2);
						bit.setBounds(inner, -s/2, inner+s, s/2);
						bit.draw(canvas);
						canvas.drawPath(button, stroke);
						canvas.restore();
						
						canvas.save();
						if(mode==ZOOM_IN) {
							canvas.translate(rm, 0);
							canvas.rotate(315,-rm,0);
							canvas.drawLine(inner-rm, 0, inner, 0, stroke);
						}else {
							canvas.rotate(315);
						}
						canvas.drawPath(button, (mode==ZOOM_IN)?selected:buttonBack);
						bit = Container.res.getDrawable(R.drawable.zoom_in2);
						bit.setBounds(inner, -s/2, inner+s, s/2);
						bit.draw(canvas);
						canvas.drawPath(button, stroke);
						canvas.restore();
						
						canvas.restore();
					}else {
						// In COLOR mode only the colour button is drawn, turned by hue * 360 from
						// 225 degrees, which is why onDown checks its hit angle relative to hue.
						s = outer-inner;
						canvas.save();
						canvas.rotate(225f + hue * 360f);
						canvas.drawPath(button, (mode==COLOR)?selected:buttonBack);
						Drawable bit = Container.res.getDrawable(R.drawable.position);
						bit.setBounds(inner, -s/2, inner+s, s/2);
						bit.draw(canvas);
						canvas.drawPath(button, stroke);
						canvas.restore();
					}
				}
			}
		}
	}
	
	/**
	 * Clears the stroke state; it is called at the start and at the end of each gesture and at a
	 * two-finger down.
	 */
	public static void destroy() {
		touches.clear();
		initialOffset = 0;
		points.clear();
		path.rewind();
		drawCount = 0;
	}
	
	public static void drawCursor(Canvas canvas, int x, int y) {
		
	}
	
	/**
	 * Rebuilds the smoothed stroke from the sampled points and replaces path with it. Points are
	 * read in groups of three from index 1: points i and i+1 are the control points, and the
	 * midpoint of points i+1 and i+3 is the end, so consecutive curves share a tangent. Fewer than
	 * 7 points, or paths below 1, leave path untouched.
	 */
	public static void cubicSmoothSpecial(List<Point> points, PathTracer path, int paths) {
		PathTracer temp = new PathTracer();
		int size = points.size();
		if (size < 7 || paths < 1) {
			return;
		}
		// num is the point count that covers paths curves; once there are at least num + 3 points,
		// only the tail is rebuilt. With paths 3, num is 10, and for 14 points start is 4 - 1 - 1
		// = 2, so the curve begins at point 2 and curves are added for i = 4, 7 and 10.
		int num = (paths-1)*3 + 4;
		int start = 0;
		Point st;
		if (size < num + 3) {
			st = points.get(start);
			temp.moveTo(st.x,st.y);
		} else {
			start = (size-num) - (size-4)%3-1;// start far enough back to cover the last paths segments
			st = points.get(start);
			temp.moveTo(st.x,st.y);
		}
		for (int i = 1; i < size;i+=3) {
			// A curve needs point i + 3, so up to three trailing points wait for the next call.
			if (i + 3 < size) {
				Point a = points.get(i);// control point a
				Point b = points.get(i+1);// control point b
				Point d = points.get(i+3);
				Point c = new Line(b,d).getCenter();
				// end point: midpoint of b and d
				if(i>=start) {
					temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
				}
			}
		}
		path.set(temp);
	}
	
	/**
	 * Rotates hue with a luminance-preserving matrix whose weights are 0.213, 0.715 and 0.072 for
	 * red, green and blue; the value is in degrees, and 0 leaves cm unchanged.
	 */
	public static void adjustHue(ColorMatrix cm, float value) {
		// hue*360 is clamped to ±360 and converted from degrees to radians before rotating.
		value = cleanValue(value, 360f) / 180f * (float) Math.PI;
		if (value != 0) {
			float cosVal = (float) Math.cos(value);
			float sinVal = (float) Math.sin(value);
			float lumR = 0.213f;
			float lumG = 0.715f;
			float lumB = 0.072f;
			float mat[] = new float[] {
					lumR + cosVal * (1 - lumR) + sinVal * (-lumR),
					lumG + cosVal * (-lumG) + sinVal * (-lumG),
					lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
					lumR + cosVal * (-lumR) + sinVal * (0.143f),
					lumG + cosVal * (1 - lumG) + sinVal * (0.140f),
					lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
					lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)),
					lumG + cosVal * (-lumG) + sinVal * (lumG),
					lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0, 0, 0, 0,
					1, 0,0,0,0,0,1 };
			// postConcat applies the hue rotation after the saturation and brightness already in
			// cm.
			cm.postConcat(new ColorMatrix(mat));
		}
	}
	
	/**
	 * Clamps p_val to the range -p_limit..p_limit: 400 with limit 360 gives 360.
	 */
	protected static float cleanValue(float p_val, float p_limit)
    {
        return Math.min(p_limit, Math.max(-p_limit, p_val));
    }
	
	/**
	 * Rebuilds every colour-panel shader and the tint from hue, sat, bright and alpha; draw calls
	 * it on each COLOR-mode frame.
	 */
	private static void updatePaints() {
	    // Update the saturation paint.
	    interpColor(mBWColors, bright);
	    rgb = interpColor(mTrueColors, hue);
		satColor = interpColor(mWheelColors, hue);
		mSatColors[0] = Color.argb(255, 127, 127, 127);
		mSatColors[1] = Color.argb(Color.alpha(rgb),
				Color.red(rgb), Color.green(rgb), Color.blue(rgb));
		Shader satShader = new SweepGradient(0, 0, mSatColors, satPeriods);
	    mSatPaint.setShader(satShader);
	    
	    int cr = (int) (-128*sat+255*(1-bright)+sat*(1-bright)*255+sat*128);
		int cg = (int) (-128*sat+255*(1-bright)+sat*(1-bright)*255-sat*127);
		if(cr>255) {
			cr = 255;
		}
		if(cg<0) {
			cg = 0;
		}
		mWheelColors[0] = Color.argb(255, cr, cg, cg);
		mWheelColors[1] = Color.argb(255, cr, cr, cg);
		mWheelColors[2] = Color.argb(255, cg, cr, cg);
		mWheelColors[3] = Color.argb(255, cg, cr, cr);
		mWheelColors[4] = Color.argb(255, cg, cg, cr);
		mWheelColors[5] = Color.argb(255, cr, cg, cr);
		mWheelColors[6] = Color.argb(255, cr, cg, cg);
		Shader colorShader = new SweepGradient(0, 0, mWheelColors, null);
		mColorPaint.setShader(colorShader);
		
	    mBWColors[0] = Color.argb(255, 255, 255, 255);
		mBWColors[1] = Color.argb(255, Color.red(satColor), Color.green(satColor), Color.blue(satColor));
		mBWColors[2] = Color.argb(255, 0, 0, 0);
		Shader bwShader = new SweepGradient(0, 0, mBWColors, bwPeriods);
		mBWPaint.setShader(bwShader);
		
		// The brightness gradient is white at 0, the saturated hue at 0.5 and black at 1. The
		// colour at bright becomes paintColor and the end of the alpha gradient, which fades in
		// from the same colour at alpha 0.
		int color = interpColor(mBWColors, bright);
		paintColor = color;
		mAlphaColors[0] = Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
		mAlphaColors[1] = color;
		Shader alphaShader = new SweepGradient(0, 0, mAlphaColors, alphaPeriods);
		mAlphaPaint.setShader(alphaShader);
		
		ColorMatrix satMatrix = new ColorMatrix();
		satMatrix.setSaturation(sat);
		ColorMatrix hueMatrix = new ColorMatrix();
		// Brightness is a channel scale of 2 * (1 - bright): 0.5 leaves colours as they are, 0
		// doubles them and 1 makes them black. cm applies saturation first, then this scale, then
		// the hue rotation.
		hueMatrix.setScale(2*(1-bright), 2*(1-bright), 2*(1-bright), 1);
		
		cm.set(satMatrix);
		cm.postConcat(hueMatrix);
		adjustHue(cm, hue*360f);
	}
	
	/**
	 * Linear mix of two channel values, rounded to an int: s 0, d 255 and p 0.5 give 128.
	 */
	private static int ave(int s, int d, float p) {
		return s + Math.round(p * (d - s));
	}

	/**
	 * Picks a colour along an evenly spaced list, clamping unit to the ends. With seven colours
	 * and unit 0.25, p is 1.5, so it mixes colors[1] and colors[2] half and half; for mTrueColors
	 * that is yellow and green, which gives red 128, green 255 and blue 0.
	 */
	private static int interpColor(int colors[], float unit) {
		if (unit <= 0) {
			return colors[0];
		}
		if (unit >= 1) {
			return colors[colors.length - 1];
		}

		float p = unit * (colors.length - 1);
		// unit is below 1 here, so i + 1 stays within the array.
		int i = (int)p;
		p -= i;

		// now p is just the fractional part [0...1) and i is the index
		int c0 = colors[i];
		int c1 = colors[i + 1];
		int a = ave(Color.alpha(c0), Color.alpha(c1), p);
		int r = ave(Color.red(c0), Color.red(c1), p);
		int g = ave(Color.green(c0), Color.green(c1), p);
		int b = ave(Color.blue(c0), Color.blue(c1), p);

		return Color.argb(a, r, g, b);
	}
	
	private static void applyXRotation(Matrix m, float t) {
		float height = LayersManager.temp.getHeight();
		float width = LayersManager.temp.getWidth();
		float[] initials = new float[]{
				0,height/2,
				width,height/2,
				0,-height/2,
				width,-height/2
		};
		float e1x = (float) (ImageRubberControl.tx);
		float e1y = (float) (ImageRubberControl.ty);
		float e2x = (float) (ImageRubberControl.tx+width);
		float e2y = (float) (ImageRubberControl.ty);
		float a,b,c,d;
		float bxs = height/2;
		float axs = bxs/4;
		a=b=0.25f;
		c=d=0.75f;
		float[] points = new float[]{
			(float) (e1x+axs*Math.cos(t+a)),(float) (e1y+bxs*Math.sin(t+a)),
			(float) (e2x+axs*Math.cos(t-b)),(float) (e2y+bxs*Math.sin(t-b)),
			(float) (e1x+axs*Math.cos(t+c)),(float) (e1y+bxs*Math.sin(t+c)),
			(float) (e2x+axs*Math.cos(t-d)),(float) (e2y+bxs*Math.sin(t-d))
		};
		for(float f: initials) {
			Debugger.print(""+f);
		}
		Debugger.printBorder();
		for(float f: points) {
			Debugger.print(""+f);
		}
		Matrix poly = new Matrix();
		poly.setPolyToPoly(initials, 0, points, 0, 4);
		m.postConcat(poly);
	}
	
	private float[] getYRotationMatrix(float t) {
		float axs = LayersManager.temp.getWidth();
		float bxs = axs/2;
		float a,b,c,d;
		a=b=0.25f;
		c=d=0.75f;
		float[] points = new float[]{
			(float) (axs*Math.cos(t+a)),(float) (bxs*Math.sin(t+a)),
			(float) (axs*Math.cos(t-b)),(float) (bxs*Math.sin(t-b)),
			(float) (axs*Math.cos(t+c)),(float) (bxs*Math.sin(t+c)),
			(float) (axs*Math.cos(t-d)),(float) (bxs*Math.sin(t-d)),
		};
		return points;
	}
}
