/*
 * Mirrors or rotates one touch stroke onto several brushes so that a single gesture paints in
 * horizontal, vertical, angled-line, radial or kaleidoscopic symmetry. All state is static and
 * shared: init() must run first to build the brush list for the current type, then onDown, onMove
 * and onUp (and their multi-touch versions) route each gesture to those brushes. A touch held near
 * the axis or center for 800 ms switches into an adjust mode, where drags move the symmetry
 * instead of painting, and onUp records that move as an undoable action. draw renders the live
 * strokes and drawControls renders the dashed guides in screen coordinates.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MainView;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Symmetry {

	/**
	 * Half-size of the hit zone around an axis or center. onDown divides it by Camera.zoom to get
	 * canvas units, so at zoom 2 the zone is ±10 units.
	 */
	public static final int TOUCH_SIZE = 20;
	/**
	 * Mode constants stored in type; init and every event method branch on them.
	 */
	public static final int NONE = 0;
	public static final int X = 1;
	public static final int Y = 2;
	public static final int ANGULAR = 3;
	public static final int RADIAL = 4;
	public static final int KALEIDOSCOPIC = 5;
	
	/**
	 * Brushes that receive the mirrored input. In NONE, X, Y and ANGULAR, entry 0 is
	 * BrushManager's own brush and entry 1 is its copy; in RADIAL and KALEIDOSCOPIC every entry is
	 * a copy.
	 */
	public static List<Brush> brushes = new LinkedList<Brush>();
	public static Brush brush;
	public static Brush connectBrush;
	public static boolean draw = false;
	public static boolean drawBrushes = false;
	public static boolean connect = false;
	public static int type = NONE;
	public static boolean assist = false;
	public static int rCount;
	/**
	 * px and py hold the symmetry position in canvas units: py is the axis for X, px the axis for
	 * Y, both are the center for RADIAL and KALEIDOSCOPIC, and for ANGULAR py is symLine.b.
	 */
	public static float px, py, prevX, prevY, angle, sweep;
	public static int planes;
	public static float pAngle, prevAngle, x, y;
	/**
	 * Backups of px and py. Event methods save into them and restore from them at their end, so
	 * any temporary screen-space conversion of px and py does not outlive the call.
	 */
	public static float ppx, ppy;
	public static Line symLine = new Line(0, 0, 0, 0);
	public static boolean drawAngle;
	/**
	 * Set by the long-press timer. While it is true, moves reposition the symmetry and destroy the
	 * brushes' strokes; onUp records the change and clears it.
	 */
	private static boolean adjust;
	private static boolean drawFan;
	public static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static Paint cPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * A cancelled Timer cannot schedule again, so every cancel is followed by creating a new
	 * Timer.
	 */
	private static Timer longTimer = new Timer();
	public static float downX;
	public static float downY;
	public static boolean longpressing = false;
	public static boolean prevMerge = false;

	private static float oldPX;
	private static float oldPY;

	public static Line kLine = new Line(0, 0, 0, 0);

	/**
	 * Rebuilds the brush list from BrushManager.brush. X, Y and ANGULAR get two brushes, RADIAL
	 * gets rCount copies, and KALEIDOSCOPIC gets planes * 2 copies (4 planes give 8). It must run
	 * before onDown, which indexes brushes.get(1) in the mirror modes.
	 */
	public static void init() {
		brush = BrushManager.brush;
		brushes.clear();
		if (type == X) {
			brushes.add(brush);
			brushes.add(brush.copy());
		} else if (type == Y) {
			brushes.add(brush);
			brushes.add(brush.copy());
		} else if (type == ANGULAR) {
			brushes.add(brush);
			brushes.add(brush.copy());
		} else if (type == RADIAL) {
			for (int i = 0; i < rCount; i++) {
				brushes.add(brush.copy());
			}
		} else if (type == KALEIDOSCOPIC) {
			for (int i = 0; i < (planes * 2); i++) {
				brushes.add(brush.copy());
			}
		} else {
			brushes.add(brush);
		}

		// Numbers the brushes by their position in the list.
		for (int i = 0; i < brushes.size(); i++) {
			brushes.get(i).index = i;
		}

		// Dashed stroke paint used for the guide lines in drawControls: dashes 5 on and 5 off with
		// a phase of 1, drawn 2 px wide.
		paint.setColor(-3355444);
		paint.setDither(true);
		DashPathEffect dash = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		paint.setPathEffect(dash);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(2f);

		cPaint.setColor(-12303292);
		cPaint.setDither(true);
		cPaint.setStyle(Paint.Style.STROKE);
		cPaint.setStrokeJoin(Paint.Join.ROUND);
		cPaint.setStrokeCap(Paint.Cap.ROUND);
		cPaint.setStrokeWidth(1f);
		cPaint.setShadowLayer(1f, 1f, 1f, -3355444);

		// Each init starts with the primary brush painting again.
		assist = false;
	}

	public static void onDown(float x, float y) {
		drawBrushes = true;

		prevX = x;
		prevY = y;
		downX = x;
		downY = y;
		// Saved here and restored at the end of the method. An early return in the ANGULAR branch
		// skips that restore, and it also skips setting draw.
		ppy = py;
		ppx = px;

		// drawAngle only applies to ANGULAR (type 3), so other modes clear it.
		if (type != 3) {
			drawAngle = false;
		}

		if (!drawAngle) {
			if (type == X) {
				// The hit test is a band around the horizontal axis. With py 100 and zoom 2, a
				// touch with y between 90 and 110 starts the long press.
				if (y < py + (TOUCH_SIZE / Camera.zoom)
						&& y > py - (TOUCH_SIZE / Camera.zoom)) {
					longpressing = true;
					// Fires after 800 ms unless onMove (a move beyond TOUCH_SIZE), onUp or
					// onMultiDown cancels it first. It runs on the timer thread, so it only sets
					// flags and posts message 1 to Main.handler.
					longTimer.schedule(new TimerTask() {
						public void run() {
							longpressing = false;
							adjust = true;
							oldPY = py;
							Main.handler.sendEmptyMessage(1);
						}
					}, 800);
				}
				// assist mode leaves the primary brush idle, but the mirrored brush still paints.
				if (!assist) {
					brushes.get(0).onDown(x, y);
				}
				// Reflection across the line y = py: with py 100, a touch at y 70 maps to y 130.
				brushes.get(1).onDown(x, (py * 2) - y);
				brushes.get(1).angle = (float) Math.PI;
				brushes.get(1).vFlip = true;
			} else if (type == Y) {
				if (x < px + (TOUCH_SIZE / Camera.zoom)
						&& x > px - (TOUCH_SIZE / Camera.zoom)) {
					longpressing = true;
					longTimer.schedule(new TimerTask() {
						public void run() {
							longpressing = false;
							adjust = true;
							oldPX = px;
							Main.handler.sendEmptyMessage(1);
						}
					}, 800);
				}
				if (!assist) {
					brushes.get(0).onDown(x, y);
				}
				brushes.get(1).onDown((px * 2) - x, y);
				brushes.get(1).angle = (float) Math.PI;
				brushes.get(1).vFlip = true;
			} else if (type == ANGULAR) {
				float x1 = symLine.x1;
				float y1 = symLine.y1;
				float x2 = symLine.x2;
				float y2 = symLine.y2;
				float x3 = x;
				float y3 = y;
				// Distance from the touch to symLine, from dist² = |v|² − (u·v)²/|u|². For u =
				// (10,0) and v = (3,4): a = 25, dot = 30, b = 100, so dist = √(25 − 9) = 4.
				float ux = x2 - x1;
				float uy = y2 - y1;
				float vx = x3 - x1;
				float vy = y3 - y1;
				float dot = (ux * vx) + (uy * vy);
				float a = (float) (Math.pow(vx, 2) + Math.pow(vy, 2));
				float b = (float) (Math.pow(ux, 2) + Math.pow(uy, 2));
				float dist = (float) Math.sqrt(a - (Math.pow(dot, 2) / b));
				if (dist < (TOUCH_SIZE / Camera.zoom)) {
					longpressing = true;
					longTimer.schedule(new TimerTask() {
						public void run() {
							longpressing = false;
							adjust = true;
							oldPY = py;
							Main.handler.sendEmptyMessage(1);
						}
					}, 800);
				}
				if (!assist) {
					brushes.get(0).onDown(x, y);
				}
				// Builds a short perpendicular from the touch and intersects it with symLine to
				// find the foot of the perpendicular. The mirrored point is touch + 2 × (foot −
				// touch), so a touch at (0,0) with its foot at (3,0) mirrors to (6,0).
				float angle = symLine.getAngle();
				float xt = (float) (x + ((10) * Math.cos(angle + (Math.PI / 2))));
				float yt = (float) (y + ((10) * Math.sin(angle + (Math.PI / 2))));
				Line line = new Line(x, y, xt, yt);
				Point pt = line.intersectsAt(symLine);
				if (pt == null) {
					return;
				}
				float xi = pt.x;
				float yi = pt.y;
				float dx = xi - x;
				float dy = yi - y;
				float xs = x + (dx * 2);
				float ys = y + (dy * 2);
				brushes.get(1).onDown(xs, ys);
				brushes.get(0).angle = angle;
				float sAngle = symLine.getAngle();
				// Both angle and sAngle are read from symLine, so this gives the line's angle
				// minus PI.
				brushes.get(1).angle = (float) (sAngle + (sAngle - angle - Math.PI));
				brushes.get(1).vFlip = true;
			} else if (type == RADIAL) {
				if (y < py + (TOUCH_SIZE / Camera.zoom)
						&& y > py - (TOUCH_SIZE / Camera.zoom)
						&& x < px + (TOUCH_SIZE / Camera.zoom)
						&& x > px - (TOUCH_SIZE / Camera.zoom)) {
					longpressing = true;
					longTimer.schedule(new TimerTask() {
						public void run() {
							longpressing = false;
							adjust = true;
							oldPX = px;
							oldPY = py;
							Main.handler.sendEmptyMessage(1);
						}
					}, 800);
				}
				// Fan layout: a is the angular step, and pR and pAngle place the touch relative to
				// the center. The first loop counts j down from size/2 to 0, and the brush at
				// index size/2 gets offset 0, so it sits exactly on the touch; assist skips that
				// brush. The second loop puts the remaining brushes at negative offsets. With
				// rCount 5, the offsets are +2a, +a, 0, −a, −2a; with rCount 4, they are +2a, +a,
				// 0, −a.
				float a = sweep / rCount;
				float pR = (float) Math.sqrt(Math.pow(prevX - px, 2)
						+ Math.pow(prevY - py, 2));
				float pAngle = new Line(px, py, prevX, prevY).getAngle();
				int size = brushes.size();
				for (int i = 0; i < (size / 2 + 1); i++) {
					int j = (size / 2) - i;
					float rPX = (float) (pR * Math.cos((j * a) + pAngle));
					float rPY = (float) (pR * Math.sin((j * a) + pAngle));
					if (!(assist && i == (size / 2))) {
						brushes.get(i).onDown(px + rPX, py + rPY);
					}
					brushes.get(i).angle = j * a;
				}

				int max = size / 2;
				if (size % 2 != 0) {
					max += 1;
				}
				for (int i = 1; i < max; i++) {
					float rPX = (float) (pR * Math.cos(pAngle - (i * a)));
					float rPY = (float) (pR * Math.sin(pAngle - (i * a)));
					brushes.get((size / 2) + i).onDown(px + rPX, py + rPY);
					brushes.get((size / 2) + i).angle = -i * a;
				}

			} else if (type == KALEIDOSCOPIC) {
				if (y < py + (TOUCH_SIZE / Camera.zoom)
						&& y > py - (TOUCH_SIZE / Camera.zoom)
						&& x < px + (TOUCH_SIZE / Camera.zoom)
						&& x > px - (TOUCH_SIZE / Camera.zoom)) {
					longpressing = true;
					longTimer.schedule(new TimerTask() {
						public void run() {
							longpressing = false;
							adjust = true;
							oldPX = px;
							oldPY = py;
							Main.handler.sendEmptyMessage(1);
						}
					}, 800);
				}
				// The first planes brushes are rotated copies spaced a = 2π/planes apart, so 4
				// planes give 90° steps; assist skips brush 0, the untouched copy.
				float a = (float) ((2 * Math.PI) / planes);
				float pR = (float) Math.sqrt(Math.pow(x - px, 2)
						+ Math.pow(y - py, 2));
				float pAngle = new Line(px, py, x, y).getAngle();
				for (int i = 0; i < planes; i++) {
					float rPX = (float) (pR * Math.cos((i * a) + pAngle));
					float rPY = (float) (pR * Math.sin((i * a) + pAngle));
					if (!(assist && i == 0)) {
						brushes.get(i).onDown(px + rPX, py + rPY);
					}
					brushes.get(i).angle = i * a;

				}

				Line mLine = null;
				// Looks for the sector whose ±a/2 window holds pAngle; i runs up to planes so the
				// window around a full turn is also tested. A match only decides whether mLine is
				// built, and its direction comes from the angle field plus a.
				for (int i = 0; i < (planes + 1); i++) {
					if (pAngle >= ((i * a) - (a / 2))
							&& pAngle < ((i * a) + (a / 2))) {
						float x2 = (float) (px + (1000) * Math
								.cos(angle + a));
						float y2 = (float) (py + (1000) * Math
								.sin(angle + a));
						mLine = new Line(px, py, x2, y2);
						break;
					}
				}
				if (mLine != null) {
					float mAngle = mLine.getAngle();
					// Reflects the touch angle about mLine. Brushes planes through planes*2−1 then
					// take the reflected angle plus their own i*a. All of them are flipped, and
					// odd indices are also turned by an extra PI.
					float newpAngle = mAngle - pAngle;
					pAngle = newpAngle + angle;
					for (int i = planes; i < (planes * 2); i++) {
						float rPX = (float) (pR * Math.cos((i * a) + pAngle));
						float rPY = (float) (pR * Math.sin((i * a) + pAngle));
						brushes.get(i).onDown(px + rPX, py + rPY);
						if (i % 2 != 0) {
							brushes.get(i).angle = (float) ((i * a) + Math.PI);
							brushes.get(i).vFlip = true;
						} else {
							brushes.get(i).angle = i * a;
							brushes.get(i).vFlip = true;
						}
					}
				}

			} else {
				// Without symmetry, only the primary brush paints and any adjust state is cleared.
				adjust = false;
				brushes.get(0).onDown(x, y);
			}
		}

		draw = true;

		py = ppy;
		px = ppx;
	}

	public static void onMove(float x, float y) {
		// While adjusting, the backups are not taken, so the new px and py set below persist.
		if (!adjust) {
			ppy = py;
			ppx = px;
		}

		// Drawing a new angled axis: the line from the down point to the finger is extended to the
		// screen's top (y 0) and bottom (screen_h), and its intercept is stored in py.
		if (drawAngle) {
			symLine.init(prevX, prevY, x, y);
			float x1 = symLine.getXfromY(0);
			float y1 = symLine.getYfromX(x1);
			float x2 = symLine.getXfromY(Camera.screen_h);
			float y2 = symLine.getYfromX(x2);
			symLine.init(x1, y1, x2, y2);
			py = symLine.b;
		} else {
			if (adjust) {
				// Discards any stroke started by this gesture while the symmetry is being moved.
				for (Brush brush : brushes) {
					brush.destroy();
				}
				if (type == X) {
					py = y;
				} else if (type == Y) {
					px = x;
				} else if (type == ANGULAR) {
					// Moves the axis by the finger's delta since the last move; prevX and prevY
					// are updated at the end of this branch, so each delta is incremental.
					float xi = x - prevX;
					float yi = y - prevY;
					Line line = new Line(symLine.x1 + xi, symLine.y1 + yi,
							symLine.x2 + xi, symLine.y2 + yi);
					symLine = line;

					float x1 = symLine.getXfromY(0);
					float y1 = symLine.getYfromX(x1);
					float x2 = symLine.getXfromY(Camera.screen_h);
					float y2 = symLine.getYfromX(x2);
					symLine.init(x1, y1, x2, y2);
					py = symLine.b;
				} else if (type == RADIAL) {
					py = y;
					px = x;
				} else if (type == KALEIDOSCOPIC) {
					py = y;
					px = x;
				}
			} else {
				new Pointer(0);
				// Moving farther than TOUCH_SIZE from the down point cancels a pending long press.
				if ((float) Math.sqrt(Math.pow(x - downX, 2) + Math.pow(y - downY, 2)) > TOUCH_SIZE) {
					longpressing = false;
					longTimer.cancel();
					longTimer.purge();
					longTimer = new Timer();
				}
				if (type == X) {
					if (!assist) {
						brushes.get(0).onMove(x, y);
					}
					brushes.get(1).onMove(x, (py * 2) - y);
				} else if (type == Y) {
					if (!assist) {
						brushes.get(0).onMove(x, y);
					}
					brushes.get(1).onMove((px * 2) - x, y);
				} else if (type == ANGULAR) {
					if (!assist) {
						brushes.get(0).onMove(x, y);
					}
					float angle = symLine.getAngle();
					float xt = (float) (x + ((1000) * Math
							.cos(angle + (Math.PI / 2))));
					float yt = (float) (y + ((1000) * Math
							.sin(angle + (Math.PI / 2))));
					Line line = new Line(x, y, xt, yt);
					Point pt = line.intersectsAt(symLine);
					if (pt == null) {
						return;
					}
					float xi = pt.x;
					float yi = pt.y;
					float dx = xi - x;
					float dy = yi - y;
					float xs = x + (dx * 2);
					float ys = y + (dy * 2);
					brushes.get(1).onMove(xs, ys);
				} else if (type == RADIAL) {
					float a = sweep / rCount;
					// The radius is truncated to whole units before the fan is placed, using the
					// same layout as onDown.
					float r = (int) Math.sqrt(Math.pow(x - px, 2)
							+ Math.pow(y - py, 2));
					float mAngle = new Line(px, py, x, y).getAngle();

					int size = brushes.size();
					for (int i = 0; i < (size / 2 + 1); i++) {
						int j = (size / 2) - i;
						float rPX = (float) (r * Math.cos((j * a) + mAngle));
						float rPY = (float) (r * Math.sin((j * a) + mAngle));
						if (!(assist && i == (size / 2))) {
							brushes.get(i).onMove(px + rPX, py + rPY);
						}						
					}

					int max = size / 2;
					if (size % 2 != 0) {
						max += 1;
					}
					for (int i = 1; i < max; i++) {
						float rPX = (float) (r * Math.cos(mAngle - (i * a)));
						float rPY = (float) (r * Math.sin(mAngle - (i * a)));
						brushes.get((size / 2) + i).onMove(px + rPX, py + rPY);
					}
				} else if (type == KALEIDOSCOPIC) {
					float a = (float) ((2 * Math.PI) / planes);
					float pR = (float) Math.sqrt(Math.pow(x - px, 2)
							+ Math.pow(y - py, 2));
					float pAngle = new Line(px, py, x, y).getAngle();

					for (int i = 0; i < planes; i++) {
						float rPX = (float) (pR * Math.cos((i * a) + pAngle));
						float rPY = (float) (pR * Math.sin((i * a) + pAngle));
						if (!(assist && i == 0)) {
							brushes.get(i).onMove(px + rPX, py + rPY);
						}
					}

					Line mLine = null;
					for (int i = 0; i < (planes + 1); i++) {
						if (pAngle >= ((i * a) - (a / 2))
								&& pAngle < ((i * a) + (a / 2))) {
							float x2 = (float) (px + (1000) * Math
									.cos(angle + a));
							float y2 = (float) (py + (1000) * Math
									.sin(angle + a));
							mLine = new Line(px, py, x2, y2);
							break;
						}
					}
					if (mLine != null) {
						float mAngle = mLine.getAngle();
						float newpAngle = mAngle - pAngle;
						pAngle = newpAngle + angle;
						for (int i = planes; i < (planes * 2); i++) {
							float rPX = (float) (pR * Math.cos((i * a)
									+ pAngle));
							float rPY = (float) (pR * Math.sin((i * a)
									+ pAngle));
							brushes.get(i).onMove(px + rPX, py + rPY);
						}
					}

				} else {
					brushes.get(0).onMove(x, y);
				}
			}
			// Kept for the next move's delta and for the fan guide in drawControls.
			prevX = x;
			prevY = y;
		}

		if (!adjust) {
			py = ppy;
			px = ppx;
		}
	}

	/**
	 * Ends the gesture: cancels the long press, stops live drawing and either commits the strokes
	 * or records the symmetry move.
	 */
	public static void onUp(Canvas canvas) {
		longpressing = false;
		longTimer.cancel();
		longTimer.purge();
		longTimer = new Timer();
		Brush.refreshSmudge = true;
		draw = false;
		drawBrushes = false;
		if (drawAngle) {
			drawAngle = false;
		} else {
			if (!adjust) {
				List<StrokeResult> strokes = new LinkedList<StrokeResult>();
				boolean close = false;
				// Once any brush returns a stroke, every later brush in the list is told to close.
				for (Brush brush : brushes) {
					if (close) {
						brush.close = true;
					}
					StrokeResult stroke = brush.onUp(canvas);
					if (stroke != null) {
						close = true;
						strokes.add(stroke);
					}
				}
				// Collects the tiles of all strokes, dropping exact duplicates, and unions them
				// into one rectangle for the undo snapshot. For example, tiles (0,0,256,256) and
				// (256,0,512,256) become (0,0,512,256).
				if (!strokes.isEmpty()) {
					List<Rect> tiles = new LinkedList<Rect>();
					for (StrokeResult stroke : strokes) {
						List<Rect> strokeTiles = stroke.getTilesFromRects();
						for (Rect r : strokeTiles) {
							boolean found = false;
							for (Rect tile : tiles) {
								if (r.left == tile.left && r.right == tile.right
										&& r.top == tile.top
										&& r.bottom == tile.bottom) {
									found = true;
									break;
								}
							}

							if (!found) {
								tiles.add(r);
							}
						}
					}

					if (!tiles.isEmpty()) {
						Rect r = new Rect();
						for (Rect tile : tiles) {
							r.union(tile);
						}

						ActionManager.saveUndo(r);
						MainView.saveLast();
					}
				}
			} else if (type == X) {
				// The action captures the axis before (oldPY, saved when the long press fired) and
				// after the drag, so undo and redo just swap py.
				final float temp1 = py;
				final float temp2 = oldPY;
				ActionManager.add(new ActionManager.Action(0) {
					@Override
					public void undo() {
						py = temp2;
					}

					@Override
					public void redo() {
						py = temp1;
					}
				});
			} else if (type == Y) {
				final float temp1 = px;
				final float temp2 = oldPX;
				ActionManager.add(new ActionManager.Action(0) {
					@Override
					public void undo() {
						px = temp2;
					}

					@Override
					public void redo() {
						px = temp1;
					}
				});
			} else if (type == RADIAL) {
				final float temp1 = py;
				final float temp2 = oldPY;
				final float temp3 = px;
				final float temp4 = oldPX;
				ActionManager.add(new ActionManager.Action(0) {
					@Override
					public void undo() {
						py = temp2;
						px = temp4;
					}

					@Override
					public void redo() {
						py = temp1;
						px = temp3;
					}
				});
			} else if (type == KALEIDOSCOPIC) {
				final float temp1 = py;
				final float temp2 = oldPY;
				final float temp3 = px;
				final float temp4 = oldPX;
				ActionManager.add(new ActionManager.Action(0) {
					@Override
					public void undo() {
						py = temp2;
						px = temp4;
					}

					@Override
					public void redo() {
						py = temp1;
						px = temp3;
					}
				});
			}
		}

		// Every gesture end leaves adjust mode, whichever branch ran.
		adjust = false;
	}

	/**
	 * A second finger cancels the long press. px and py are converted to screen space as (p + t) ×
	 * zoom for this call (px 100, tx 20, zoom 2 give 240) and restored at the end.
	 */
	public static void onMultiDown(float x1, float y1, float x2, float y2) {
		longpressing = false;
		longTimer.cancel();
		longTimer.purge();
		longTimer = new Timer();
		ppy = py;
		ppx = px;
		px = px * Camera.zoom + Camera.tx * Camera.zoom;
		py = py * Camera.zoom + Camera.ty * Camera.zoom;

		if (!adjust) {
			for (Brush brush : brushes) {
				brush.onMultiDown(x1, y1, x2, y2);
			}
		} else if (type == ANGULAR) {
			for (Brush brush : brushes) {
				brush.destroy();
			}
		} else if (type == RADIAL) {
			for (Brush brush : brushes) {
				brush.destroy();
			}
			drawFan = true;
		} else if (type == KALEIDOSCOPIC) {
			for (Brush brush : brushes) {
				brush.destroy();
			}
			// Records the second finger's start angle around the center and the current rotation,
			// which onMultiMove uses as its base.
			Line pLine = new Line(px, py, x2, y2);
			pAngle = pLine.getAngle();
			prevAngle = angle;
		}
		py = ppy;
		px = ppx;
	}

	public static void onMultiMove(float x1, float y1, float x2, float y2) {
		ppy = py;
		ppx = px;
		px *= Camera.zoom;
		px += Camera.tx * Camera.zoom;
		py *= Camera.zoom;
		py += Camera.ty * Camera.zoom;
		if (type == ANGULAR && adjust) {
			symLine.init(x1, y1, x2, y2);
			float x1i = symLine.getXfromY(0);
			float y1i = symLine.getYfromX(x1i);
			float x2i = symLine.getXfromY(Camera.screen_h);
			float y2i = symLine.getYfromX(x2i);
			symLine.init(x1i, y1i, x2i, y2i);
		} else if (type == RADIAL && adjust) {
			// Finger spread sets the fan width. tl is clamped to at least 200, ntl = tl ×
			// (tl/200)^(tl/200), and sweep = 400π/ntl. So tl 200 gives sweep 2π and tl 400 gives
			// ntl 1600 and sweep π/4, meaning a wider spread makes a narrower fan.
			Line line = new Line(x1, y1, x2, y2);
			float tl = line.getLength();
			if (tl < 200) {
				tl = 200;
			}
			float ntl = (float) (tl * Math.pow(tl / 200, tl / 200));
			sweep = (float) (((400 / ntl) * Math.PI));
		} else if (type == KALEIDOSCOPIC && adjust) {
			// Rotates the kaleidoscope by the change in the second finger's angle since
			// onMultiDown.
			Line pLine = new Line(px, py, x2, y2);
			float da = pLine.getAngle() - pAngle;
			angle = prevAngle + da;
		} else if (!adjust || (type != ANGULAR && type != RADIAL)) {
			// Brush rotation follows the angle from the down point to the first finger, and
			// mirrored brushes get the reflected angle. For X with angle 0, brush 1 gets 3.5π,
			// which is the same direction as 1.5π.
			float angle = new Line(downX, downY, x1, y1).getAngle();
			if (type == X) {
				brushes.get(0).angle = angle;
				brushes.get(1).angle = (float) ((2 * Math.PI) - angle + (3 * (Math.PI / 2)));
			} else if (type == Y) {
				brushes.get(0).angle = angle;
				brushes.get(1).angle = (float) (((2 * Math.PI) - angle) + (Math.PI / 2));
			} else if (type == ANGULAR) {
				brushes.get(0).angle = angle;
				float sAngle = symLine.getAngle();
				brushes.get(1).angle = (float) (sAngle + (sAngle - angle - (Math.PI / 2)));
			} else if (type == RADIAL) {
				float ang = sweep / rCount;
				for (int i = 0; i < brushes.size(); i++) {
					brushes.get(i).angle = (i * ang) + angle;
				}
			} else if (type != KALEIDOSCOPIC) {
				brushes.get(0).angle = angle;
			}

			for (Brush brush : brushes) {
				brush.onMultiMove(x1, y1, x2, y2);
			}
		}

		py = ppy;
		px = ppx;
	}

	public static void onMultiUp() {
		// Outside adjust mode the two-finger gesture belongs to the brushes; in RADIAL adjust it
		// only hides the fan guide.
		if (!adjust) {
			for (Brush brush : brushes) {
				brush.onMultiUp();
			}
		} else if (type == RADIAL) {
			drawFan = false;
		}
	}

	/**
	 * Draws the live strokes, and only while drawBrushes is set between onDown and onUp.
	 */
	public synchronized static void draw(Canvas canvas) {
		canvas.save();
		// An identity matrix makes the brush paths draw in screen coordinates.
		canvas.setMatrix(new Matrix());

		Point p = new Point(px, py);
		Camera.applyMatrixToPoint(p);

		if (drawBrushes) {
			synchronized (brushes) {
				// In connect mode, one path is built from brush 0's path with every other brush's
				// path appended in list order and brush 0's path again at the end, then drawn with
				// connectBrush. connectBrush must therefore be set whenever connect is on.
				if (connect && type != NONE) {
					connectBrush.path.set(brushes.get(0).path);
					for (int i = 1; i < brushes.size(); i++) {
						connectBrush.path.linearConcat(brushes.get(i).path);
					}
					connectBrush.path.linearConcat(brushes.get(0).path);
					connectBrush.draw(canvas);
				} else {
					for (Brush brush : brushes) {
						brush.draw(canvas);
					}
				}
			}
		}

		canvas.restore();
	}

	public synchronized static void drawControls(Canvas canvas) {
		canvas.save();
		canvas.setMatrix(new Matrix());

		// These locals shadow the fields with the center in screen coordinates; the X and Y
		// branches read the canvas values through Symmetry.px and Symmetry.py.
		Point p = new Point(px, py);
		Camera.applyMatrixToPoint(p);
		float px = p.x;
		float py = p.y;

		Point sp1 = new Point(symLine.x1, symLine.y1);
		Point sp2 = new Point(symLine.x2, symLine.y2);
		Camera.applyMatrixToPoint(sp1);
		Camera.applyMatrixToPoint(sp2);
		Line symLine = new Line(sp1, sp2);

		// The fan guide draws rCount spokes of length 200 spaced sweep/rCount apart, the first
		// pointing up (3π/2 with y down), plus a line to the last touch.
		if (drawFan) {
			canvas.drawLine(px, py, prevX, prevY, paint);
			Line pLine = new Line(prevX, prevY, px, py);
			float a = sweep / rCount;
			float angle = (float) ((3 * Math.PI) / 2);
			float mag = 200;
			for (int i = 0; i < rCount; i++) {
				float x = (float) (px + mag * Math.cos((i * a) + angle));
				float y = (float) (py + mag * Math.sin((i * a) + angle));
				canvas.drawLine(px, py, x, y, paint);
			}
		}

		if (type == X) {
			Point a = new Point(0, Symmetry.py);
			Point b = new Point(Camera.screen_w, Symmetry.py);
			Camera.applyMatrixToPoint(a);
			Camera.applyMatrixToPoint(b);
			canvas.drawLine(a.x, a.y, b.x, b.y, paint);
		} else if (type == Y) {
			Point a = new Point(Symmetry.px, 0);
			Point b = new Point(Symmetry.px, Camera.screen_h);
			Camera.applyMatrixToPoint(a);
			Camera.applyMatrixToPoint(b);
			canvas.drawLine(a.x, a.y, b.x, b.y, paint);
		} else if (type == ANGULAR) {
			canvas.drawLine(symLine.x1, symLine.y1, symLine.x2, symLine.y2,
					paint);
		} else if (type == RADIAL) {
			canvas.drawLine(px - 10, py, px + 10, py, paint);
			canvas.drawLine(px, py - 10, px, py + 10, paint);
			canvas.drawCircle(px, py, 20, paint);
		} else if (type == KALEIDOSCOPIC) {
			// Each plane gets two spokes twice the screen height long: one on the plane boundary
			// and one half a step on. Both are turned by the kaleidoscope angle and the camera
			// rotation.
			float an = (float) ((2 * Math.PI) / planes);
			for (int i = 0; i < planes; i++) {
				float x = (float) (px + (Camera.screen_h * 2) * Math.cos((i * an) + angle + Math.toRadians(Camera.deg)));
				float y = (float) (py + (Camera.screen_h * 2) * Math.sin((i * an) + angle + Math.toRadians(Camera.deg)));
				canvas.drawLine(px, py, x, y, paint);
				x = (float) (px + (Camera.screen_h * 2) * Math.cos((i * an) + (an / 2) + angle + Math.toRadians(Camera.deg)));
				y = (float) (py + (Camera.screen_h * 2) * Math.sin((i * an) + (an / 2) + angle + Math.toRadians(Camera.deg)));
				canvas.drawLine(px, py, x, y, paint);
			}
		}

		canvas.restore();

		// Drawn after restore, so the brush's own controls use the canvas matrix again.
		if (!brushes.isEmpty()) {
			brushes.get(0).drawControls(canvas);
		}

	}

	public synchronized static void drawCursor(Canvas canvas, float x, float y) {

	}

	/**
	 * The passed Line object itself becomes symLine, clipped to the screen's top and bottom edges,
	 * and its intercept is kept in py.
	 */
	public static void setAngleSymmetry(Line sym) {
		symLine = sym;
		float x1 = symLine.getXfromY(0);
		float y1 = symLine.getYfromX(x1);
		float x2 = symLine.getXfromY(Camera.screen_h);
		float y2 = symLine.getYfromX(x2);
		symLine.init(x1, y1, x2, y2);
		py = symLine.b;
	}

	/**
	 * Applies a camera transform to the symmetry. RADIAL and KALEIDOSCOPIC map their center and
	 * truncate it to whole units, and KALEIDOSCOPIC also adds the camera rotation.
	 */
	public static void transform(Matrix matrix) {
		BrushManager.transform(Camera.zoom);
		if (type != NONE) {
			if (type == RADIAL) {
				float[] points = { px, py };
				matrix.mapPoints(points);
				px = (int) points[0];
				py = (int) points[1];
			} else if (type == KALEIDOSCOPIC) {
				float[] points = { px, py };
				matrix.mapPoints(points);
				px = (int) points[0];
				py = (int) points[1];
				angle += Math.toRadians(Camera.deg);
			} else {
				float[] points;
				// Mirror modes map their axis as a line and reclassify it by the mapped angle.
				// Exactly 0 or 180 degrees gives X, exactly 90 or 270 gives Y, and anything else
				// gives ANGULAR. The brushes are then rebuilt because the mode may have changed.
				if (type == X) {
					symLine = new Line(0, py, Camera.screen_w, py);
				} else if (type == Y) {
					symLine = new Line(px, 0, px, Camera.screen_h);
				}

				points = new float[] { symLine.x1, symLine.y1, symLine.x2,
						symLine.y2 };
				matrix.mapPoints(points);
				Line line = new Line(points[0], points[1], points[2], points[3]);
				float ang = (float) Math.toDegrees(line.getAngle());
				if (ang == 0 || ang == 180) {
					type = X;
					py = (int) line.y1;
				} else if (ang == 90 || ang == 270) {
					type = Y;
					px = (int) line.x1;
				} else {
					type = ANGULAR;
					setAngleSymmetry(line);
				}
				BrushManager.create();
				init();
			}
		}
	}

	/**
	 * Moves the center to the middle of the visible screen: with a 1080 × 1920 screen, (540, 960)
	 * is mapped back to canvas units. The angled line's endpoints are mapped the same way.
	 */
	public static void center() {
		Point p = new Point(Camera.screen_w / 2, Camera.screen_h / 2);
		Camera.applyMatrixToTouch(p);
		px = (int) p.x;
		py = (int) p.y;
		Point a = new Point(symLine.x1, symLine.y1);
		Camera.applyMatrixToTouch(a);
		Point b = new Point(symLine.x2, symLine.y2);
		Camera.applyMatrixToTouch(b);
		symLine = new Line(a, b);
	}

	/**
	 * Cancels any pending long press and destroys every brush's stroke, holding the brush list's
	 * lock.
	 */
	public synchronized static void destroy() {
		longTimer.cancel();
		longTimer.purge();
		longTimer = new Timer();
		synchronized (brushes) {
			for (Brush brush : brushes) {
				brush.destroy();
			}
		}
	}

}
