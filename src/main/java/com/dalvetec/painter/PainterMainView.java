/*
 * Routes finger, stylus, eraser-end, two-finger, double-tap and long-press input to the
 * sketchbook's drawing tools. init() installs one listener per input kind, and most single-pointer
 * paths end in down, move and up. Those three methods offer each event to a fixed chain of
 * consumers: hand mode (mode 1), Sketchbook, the scene object, Protractor, the transformer, then
 * whichever tool flag is set, and finally the FatFinger stroke. The first consumer that matches
 * wins. State inherited from MainView (mode, tool flags, points, prevX/prevY) and the force and
 * down fields here carry a gesture from its down event to its up or cancel event.
 */
package com.dalvetec.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MainControls;
import com.dalvetec.infinitestudio.MainView;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GestureView;
import com.dalvetec.infinitestudio.sketchbook.Pointer;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.sketchbook.Sketchbook;
import com.dalvetec.infinitestudio.sketchbook.Symmetry;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.SoftEraser;
import com.dalvetec.infinitestudio.sketchbook.cursors.FatFinger;
import com.dalvetec.infinitestudio.sketchbook.tools.DistortTool;
import com.dalvetec.infinitestudio.sketchbook.tools.Eyedropper;
import com.dalvetec.infinitestudio.sketchbook.tools.FreeTransformTool;
import com.dalvetec.infinitestudio.sketchbook.tools.Hand;
import com.dalvetec.infinitestudio.sketchbook.tools.MeshTool;
import com.dalvetec.infinitestudio.sketchbook.tools.MoveTool;
import com.dalvetec.infinitestudio.sketchbook.tools.PaintBucket;
import com.dalvetec.infinitestudio.sketchbook.tools.RotateTool;
import com.dalvetec.infinitestudio.sketchbook.tools.ScaleTool;
import com.dalvetec.infinitestudio.sketchbook.tools.SelectionLassoTool;
import com.dalvetec.infinitestudio.sketchbook.tools.Transformer;
import com.dalvetec.painter.brushes.Protractor;
import com.dalvetec.painter.brushes.Selector;
import com.dalvetec.painter.brushes.StrictTool;
import com.dalvetec.painterfull.PainterMain;

import java.util.List;

public class PainterMainView extends MainView {

	/**
	 * Set when a finger down is taken by hand mode, Sketchbook, Protractor, the eyedropper or a
	 * scene object; the rest of that gesture then goes straight to move/up/cancel, ignoring
	 * fingerMode; cleared on up and on cancel.
	 */
	protected boolean force;
	/**
	 * True between a single-pointer down and its up or cancel; a two-finger down also clears it;
	 * drawOnScreen draws the eraser cursor only while this is true and mode is -1.
	 */
	private boolean down;

	public PainterMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void init() {

		// Local eraser behaviour shared by finger mode 2 and the eraser listener: down swaps in a
		// SoftEraser built from the current brush type, and up or cancel restores a normal brush
		// through BrushManager.create().
		final GestureView.OnEraserListener eraserListener = new GestureView.OnEraserListener() {

			@Override
			public void onDown(Pointer pointer) {
				// Mode -1 marks an eraser stroke; drawOnScreen uses it to decide whether to draw
				// the brush cursor.
				mode = -1;
				BrushManager.brush = new SoftEraser(BrushManager
						.getBrush(BrushManager.type));
				Symmetry.init();
				PainterMainView.this.down(pointer);
				PainterMainView.this.invalidate();
			}

			@Override
			public void onMove(Pointer pointer) {
				PainterMainView.this.move(pointer);
				PainterMainView.this.invalidate();
			}

			@Override
			public void onUp(Pointer pointer) {
				// The stroke is finished before mode and brush are reset, so it is committed with
				// the eraser brush still active.
				PainterMainView.this.up();
				mode = 0;
				BrushManager.create();
				Symmetry.init();
				PainterMainView.this.invalidate();
			}

			@Override
			public void onCancel() {
				// Cancel discards the pending FatFinger stroke instead of committing it, then
				// restores the normal brush just as up does.
				FatFinger.destroy();
				mode = 0;
				BrushManager.create();
				Symmetry.init();
				PainterMainView.this.invalidate();
			}

		};

		setFingerListener(new GestureView.OnFingerListener() {

			@Override
			public void onDown(Pointer pointer) {
				Main.handler.sendEmptyMessage(202);
				float x = pointer.x;
				float y = pointer.y;
				Point touch = new Point(pointer.x, pointer.y);
				Camera.applyMatrixToTouch(touch);
				// The checks short-circuit, so Protractor is only asked if Sketchbook declines;
				// any match sends the whole gesture through the forced path.
				if (mode == 1
						|| Sketchbook.onDown((int) pointer.x,
								(int) pointer.y)
						|| Protractor.onDown((int) pointer.x,
								(int) pointer.y, touch) || eyedropper || sceneObject != null) {
					force = true;
					PainterMainView.this.down(pointer);
				}

				else {
					// fingerMode 0 draws, 1 draws with blend forced on (old value kept in
					// prevBlend), 2 erases, 3 picks colour, 4 pans, and 5 ignores the touch
					// entirely, returning before the handler message and the down flag.
					switch (fingerMode) {
					case 0:
						down(pointer);
						break;
					case 1:
						prevBlend = Brush.blend;
						Brush.blend = true;
						down(pointer);
						break;
					case 2:
						eraserListener.onDown(pointer);
						break;
					case 3:
						eyedropper = true;
						Eyedropper.init();
						Point point = new Point(x, y);
						Camera.applyMatrixToTouch(point);
						Eyedropper.onDown((int) point.x, (int) point.y);
						invalidate();
						break;
					case 4:
						Point point2 = new Point(x, y);
						Matrix zoom = new Matrix();
						// Only the camera rotation is undone here, about the pivot (px, py);
						// unlike the eyedropper path, no full applyMatrixToTouch is applied. With
						// deg 90, the touch is rotated back 90 degrees around the pivot before
						// Hand sees it.
						zoom.setRotate(-Camera.deg, Camera.px, Camera.py);
						point2.transform(zoom);
						Hand.onDown(point2.x, point2.y);
						invalidate();
						break;
					case 5:
						return;
					default:
						break;
					}
				}
				PainterMain.handler.sendEmptyMessage(287);
				down = true;
			}

			@Override
			public void onMove(Pointer pointer) {
				// A forced gesture keeps using move(); otherwise fingerMode is read again on every
				// event.
				if (force)
					PainterMainView.this.move(pointer);
				else {
					float x = pointer.x;
					float y = pointer.y;
					switch (fingerMode) {
					case 0:
					case 1:
						PainterMainView.this.move(pointer);
						break;
					case 2:
						eraserListener.onMove(pointer);
						break;
					case 3:
						Point point = new Point(x, y);
						Camera.applyMatrixToTouch(point);
						Eyedropper.onMove((int) point.x, (int) point.y);
						invalidate();
						break;
					case 4:
						Point point2 = new Point(x, y);
						Matrix zoom = new Matrix();
						zoom.setRotate(-Camera.deg, Camera.px, Camera.py);
						point2.transform(zoom);
						Hand.onMove(point2.x, point2.y);
						invalidate();
						break;
					default:
						break;
					}
				}
			}

			@Override
			public void onUp(Pointer pointer) {
				// The flag is cleared first so the eraser cursor stops even when mode 5 returns
				// early.
				down = false;
				if (force)
					PainterMainView.this.up();
				else {
					switch (fingerMode) {
					case 0:
						PainterMainView.this.up();
						break;
					case 1:
						PainterMainView.this.up();
						// Blend is restored only after up(), so the finished stroke is still
						// committed with blend on.
						Brush.blend = prevBlend;
						break;
					case 2:
						eraserListener.onUp(pointer);
						break;
					case 3:
						Eyedropper.onUp();
						eyedropper = false;
						// The eyedropper sends the same message 285 here as the stylus path and
						// up() send when picking ends.
						Main.handler.sendEmptyMessage(285);
						invalidate();
						break;
					case 4:
						Hand.onUp();
						invalidate();
						break;
					case 5:
						return;
					default:
						break;
					}
				}
				force = false;
				PainterMain.handler.sendEmptyMessage(287);
			}

			@Override
			public void onCancel() {
				down = false;
				if (force)
					PainterMainView.this.cancel();
				else {
					switch (fingerMode) {
					case 0:
						FatFinger.destroy();
						invalidate();
						break;
					case 1:
						Brush.blend = prevBlend;
						FatFinger.destroy();
						invalidate();
						break;
					case 2:
						eraserListener.onCancel();
						break;
					case 3:
						eyedropper = false;
						invalidate();
						break;
					case 4:
						Hand.onUp();
						invalidate();
						break;
					case 5:
						return;
					default:
						break;
					}
				}
				// Every branch except mode 5 ends here, so any pending FatFinger stroke is
				// discarded on cancel.
				FatFinger.destroy();
				force = false;
			}

		});
		// Eraser-end input always erases, whatever fingerMode is, and adds the same handler
		// messages and down flag as the finger path.
		setEraserListener(new GestureView.OnEraserListener() {

			@Override
			public void onDown(Pointer pointer) {
				Main.handler.sendEmptyMessage(202);
				PainterMain.handler.sendEmptyMessage(287);
				eraserListener.onDown(pointer);
				down = true;
			}

			@Override
			public void onMove(Pointer pointer) {
				eraserListener.onMove(pointer);
			}

			@Override
			public void onUp(Pointer pointer) {
				down = false;
				eraserListener.onUp(pointer);
				PainterMain.handler.sendEmptyMessage(287);
			}

			@Override
			public void onCancel() {
				down = false;
				eraserListener.onCancel();
			}

		});

		setStylusListener(new GestureView.OnStylusListener() {

			@Override
			public void onDown(Pointer pointer, boolean button2Pressed) {
				Main.handler.sendEmptyMessage(202);
				// With the second button held, stylusButton1 chooses the action: 0 draws, 1 picks
				// colour; any other value does nothing apart from the handler messages and down
				// flag.
				if (button2Pressed) {
					switch (stylusButton1) {
					case 0:
						down(pointer);
						break;
					case 1:
						eyedropper = true;
						Eyedropper.init();
						Point point = new Point(pointer.x, pointer.y);
						Camera.applyMatrixToTouch(point);
						Eyedropper.onDown((int) point.x, (int) point.y);
						invalidate();
						break;
					}
				} else {
					down(pointer);
				}
				PainterMain.handler.sendEmptyMessage(287);
				down = true;
			}

			@Override
			public void onMove(Pointer pointer, boolean button2Pressed) {
				// The button state is checked on each event, so the branch taken here depends on
				// the current press, not on the one seen at down.
				if (button2Pressed) {
					switch (stylusButton1) {
					case 0:
						move(pointer);
						break;
					case 1:
						Point point = new Point(pointer.x, pointer.y);
						Camera.applyMatrixToTouch(point);
						Eyedropper.onMove((int) point.x, (int) point.y);
						invalidate();
						break;
					}
				} else {
					move(pointer);
				}
			}

			@Override
			public void onUp(Pointer pointer, boolean button2Pressed) {
				down = false;
				if (button2Pressed) {
					switch (stylusButton1) {
					case 0:
						up();
						break;
					case 1:
						eyedropper = false;
						Eyedropper.onUp();
						Main.handler.sendEmptyMessage(285);
						invalidate();
						break;
					}
				} else {
					PainterMainView.this.up();
				}
				PainterMain.handler.sendEmptyMessage(287);
			}

			@Override
			public void onCancel() {
				// A stylus cancel drops both the stroke preview and any running eyedropper without
				// notifying the tools.
				down = false;
				eyedropper = false;
				FatFinger.destroy();
				invalidate();
			}

			@Override
			public void onButton1Click() {
				// stylusButton1 is used both for the held-button action and for click actions: 1
				// toggles blend and 2 sends message 3.
				switch (stylusButton1) {
				case 1:
					Brush.blend = !Brush.blend;
					Main.handler.sendEmptyMessage(285);
					break;
				case 2:
					Main.handler.sendEmptyMessage(3);
					break;
				default:
					break;
				}
			}

			@Override
			public void onButton2Click() {
				// Only value 1 of stylusButton2 does anything, sending message 279.
				switch (stylusButton2) {
				case 1:
					Main.handler.sendEmptyMessage(279);
					break;
				default:
					break;
				}
			}

		});

		setTwoFingerListener(new GestureView.OnTwoFingerListener() {

			@Override
			public void onDown(List<Pointer> pointers) {
				// Only the first two pointers are used; a single pointer does nothing here.
				if (pointers.size() >= 2) {
					// Starting a two-finger gesture abandons the single-finger one: both flags are
					// cleared, and the stroke bitmap is wiped unless liquify is active, so the
					// first finger's partial stroke is dropped.
					down = false;
					Main.handler.sendEmptyMessage(202);
					force = false;
					if (!liquify)
						BitmapManager.getCurrentStrokeBitmap().eraseColor(Color.TRANSPARENT);
					Pointer pointer1 = pointers.get(0);
					Pointer pointer2 = pointers.get(1);

					int x1 = (int) pointer1.x;
					int y1 = (int) pointer1.y;
					int x2 = (int) pointer2.x;
					int y2 = (int) pointer2.y;

					// The same priority order as down() is kept, but raw screen coordinates are
					// passed, not camera-transformed ones.
					if (!Sketchbook.onMultiDown(x1, y1, x2, y2)) {
						if (sceneObject != null)
							sceneObject.onMultiDown(x1, y1, x2, y2);
						else if (!Protractor.onMultiDown(x1, y1, x2, y2)) {
							if (transform || transformAll)
								Transformer.onMultiDown(x1, y1, x2, y2);
							else {
								if (strict)
									StrictTool.onMultiDown(x1, y1, x2, y2);
								else if (MainView.mode == 1) {
									Hand.onMultiDown(x1, y1, x2, y2);
								} else {
									// Default pan and zoom: a paint-bucket action in progress is
									// cancelled, the zoom text is posted with message 8, and the
									// stroke preview is destroyed.
									if (fill)
										PaintBucket.cancel();

									Message msg = Main.handler
											.obtainMessage(8);
									msg.obj = Camera.getZoomText();
									Main.handler.sendMessage(msg);
									Hand.onMultiDown(x1, y1, x2, y2);
									FatFinger.destroy();
								}
							}
						}
					}
				}
			}

			@Override
			public void onMove(List<Pointer> pointers) {
				if (pointers.size() >= 2) {
					Pointer finger1 = pointers.get(0);
					Pointer finger2 = pointers.get(1);

					int x1 = (int) finger1.x;
					int y1 = (int) finger1.y;
					int x2 = (int) finger2.x;
					int y2 = (int) finger2.y;

					// Each consumer in this chain is asked only if the ones before it declined.
					if (Sketchbook.onMultiMove(x1, y1, x2, y2)) {
						invalidate();
					} else if (sceneObject != null) {
						sceneObject.onMultiMove(x1, y1, x2, y2);
					} else if (Protractor.onMultiMove(x1, y1, x2, y2)) {
					} else if (transform || transformAll) {
						Transformer.onMultiMove(x1, y1, x2, y2);
					} else if (strict) {
						StrictTool.onMultiMove(x1, y1, x2, y2);
					} else if (MainView.mode == 1) {
						Hand.onMultiMove(x1, y1, x2, y2);
					} else {
						// The zoom text is re-posted on every move so the shown zoom follows the
						// pinch.
						Hand.onMultiMove(x1, y1, x2, y2);
						Message msg = Main.handler
								.obtainMessage(8);
						msg.obj = Camera.getZoomText();
						Main.handler.sendMessage(msg);
					}
					invalidate();
				}
			}

			@Override
			public void onUp(List<Pointer> pointers) {
				// Pointer count is not checked on up; message 9 is sent after a default pan, as it
				// is on cancel.
				if (!Sketchbook.onMultiUp()) {
					if (sceneObject != null)
						sceneObject.onMultiUp();
					else if (Protractor.onMultiUp()) {
					} else if (transform || transformAll) {
						Transformer.onMultiUp();
					} else if (strict) {
						StrictTool.onMultiUp();
					} else if (MainView.mode == 1) {
						Hand.onMultiUp();
					} else {
						Hand.onMultiUp();
						Main.handler.sendEmptyMessage(9);
					}

				}
				invalidate();

			}

			@Override
			public void onCancel() {
				Main.handler.sendEmptyMessage(9);

			}

		});

		setOnDoubleTapListener(new GestureView.OnDoubleTapListener() {

			@Override
			public void doubleTap() {
				// doubleTapMode 0 does nothing, 1 calls Camera.doubleTap, and 2 mirrors: while
				// transforming, only the transformed content is flipped; otherwise the camera
				// pivot is set to the screen centre, Camera.mirror is flipped and the canvas is
				// redrawn.
				switch (doubleTapMode) {
				case 0:
					break;
				case 1:
					FatFinger.destroy();
					Camera.doubleTap();
					break;
				case 2:
					if(transform)
						Transformer.mirror *= -1f;
					else {
						FatFinger.destroy();
						Camera.px = Camera.screen_w / 2;
						Camera.py = Camera.screen_h / 2;
						Camera.mirror *= -1;
						redraw();
					}
					break;
				}
			}
		});

		setOnLongpressListener(new GestureView.OnLongpressListener() {

			@Override
			public void longpress() {
				// The same three modes as double tap, except that mode 2 always mirrors the
				// camera, even while transforming.
				switch (longPressMode) {
				case 0:
					break;
				case 1:
					FatFinger.destroy();
					Camera.doubleTap();
					break;
				case 2:
					FatFinger.destroy();
					Camera.px = Camera.screen_w / 2;
					Camera.py = Camera.screen_h / 2;
					Camera.mirror *= -1;
					redraw();
					break;
				}
			}
		});

		// Controls are applied only after all listeners are installed.
		controls.apply(this);
	}

	@Override
	public void down(Pointer pointer) {
		// prevX/prevY keep raw screen coordinates for the eraser cursor. point is the canvas-space
		// touch used by the tools, while hand, Sketchbook, the Protractor hit test and Transformer
		// take screen coordinates.
		prevX = pointer.x;
		prevY = pointer.y;
		Pressure.onDown(pointer);
		Point point = new Point(pointer.x, pointer.y);
		Camera.applyMatrixToTouch(point);
		if (mode == 1) {
			Hand.onDown((int) pointer.x, (int) pointer.y);
			invalidate();
		} else if (Sketchbook.onDown((int) pointer.x, (int) pointer.y))
			invalidate();
		else if (sceneObject != null) {
			sceneObject.onDown((int) point.x, (int) point.y);
			invalidate();
		} else if (Protractor.onDown((int) pointer.x, (int) pointer.y, point))
			invalidate();
		else if (transform || transformAll) {
			Transformer.onDown((int) pointer.x, (int) pointer.y);
			invalidate();
		} else {
			// Tool flags are tested in this order, so if several are set, the earliest one wins;
			// with none set, the touch starts a FatFinger stroke.
			if (liquify) {
				MeshTool.onDown(point.x, point.y);
			} else if (eyedropper) {
				Eyedropper.onDown((int) point.x, (int) point.y);
				invalidate();
			} else if (select) {
				Selector.onDown((int) point.x, (int) point.y);
				invalidate();
			} else if (fill) {
				PaintBucket.onDown((int) point.x, (int) point.y);
				invalidate();
			} else if (strict) {
				StrictTool.onDown((int) point.x, (int) point.y);
			} else if (lasso) {
				SelectionLassoTool.onDown(point.x, point.y);
			} else if (distort) {
				DistortTool.onDown(point.x, point.y);
			} else if (freeTransform) {
				FreeTransformTool.onDown(point.x, point.y);
			} else if (moveTransform) {
				MoveTool.onDown(point.x, point.y);
			} else if (rotateTransform) {
				RotateTool.onDown(point.x, point.y);
			} else if (scaleTransform) {
				ScaleTool.onDown(point.x, point.y);
			} else
				FatFinger.onDown(point.x, point.y);
		}
		// points holds screen coordinates of the current stroke; move() uses them to bound the
		// area to redraw.
		points.clear();
		points.add(new Point(pointer.x, pointer.y));
	}

	@Override
	public void move(Pointer pointer) {
		prevX = pointer.x;
		prevY = pointer.y;
		// Tool dispatch here mirrors down() branch by branch, so a tool that receives a down event
		// also receives its moves.
		Pressure.onMove(pointer);
		Point point = new Point(pointer.x, pointer.y);
		Camera.applyMatrixToTouch(point);
		if (mode == 1) {
			Hand.onMove((int) pointer.x, (int) pointer.y);
			invalidate();
		} else if (Sketchbook.onMove((int) pointer.x, (int) pointer.y))
			invalidate();
		else if (sceneObject != null) {
			sceneObject.onMove((int) point.x, (int) point.y);
			invalidate();
		} else if (Protractor.onMove((int) pointer.x, (int) pointer.y, point))
			invalidate();
		else if (transform || transformAll) {
			Transformer.onMove((int) pointer.x, (int) pointer.y);
			invalidate();
		} else {

			if (liquify) {
				MeshTool.onMove(point.x, point.y);
			} else if (eyedropper) {
				Eyedropper.onMove((int) point.x, (int) point.y);
				invalidate();
			} else if (select) {
				Selector.onMove((int) point.x, (int) point.y);
				invalidate();
			} else if (fill) {
				PaintBucket.onMove((int) point.x, (int) point.y);
				invalidate();
			} else if (strict) {
				StrictTool.onMove((int) point.x, (int) point.y);
				invalidate();
			} else if (lasso) {
				SelectionLassoTool.onMove(point.x, point.y);
				invalidate();
			} else if (distort) {
				DistortTool.onMove(point.x, point.y);
				invalidate();
			} else if (freeTransform) {
				FreeTransformTool.onMove(point.x, point.y);
				invalidate();
			} else if (moveTransform) {
				MoveTool.onMove(point.x, point.y);
				invalidate();
			} else if (rotateTransform) {
				RotateTool.onMove(point.x, point.y);
				invalidate();
			} else if (scaleTransform) {
				ScaleTool.onMove(point.x, point.y);
				invalidate();
			} else
				FatFinger.onMove(point.x, point.y);
		}

		int x = (int) pointer.x;
		int y = (int) pointer.y;

		// A move with no earlier down, or after up cleared the list, seeds it so the get below has
		// an element.
		if (points.isEmpty()) {
			points.add(new Point(x, y));
		}

		// invalidate only the region covered by the last few points
		int offset = points.size() < 4 ? 0 : points.size() - 3;
		// With 6 stored points the offset is 3, so the rectangle spans points[3] to the current
		// position; with 3 or fewer points it starts at points[0].
		Point point0 = points.get(offset);
		Rect dirty = getDirtyRect(point0.x, point0.y, x, y);
		invalidate(dirty);

		points.add(new Point(x, y));
	}

	@Override
	public void up() {

		Pressure.onUp();
		// Hand mode redraws only through the invalidate at the end of this method.
		if (mode == 1) {
			Hand.onUp();
		} else if (Sketchbook.onUp())
			invalidate();
		else if (sceneObject != null) {
			sceneObject.onUp();
			invalidate();
		} else if (Protractor.onUp())
			invalidate();
		else if (transform || transformAll) {
			Transformer.onUp();
			invalidate();
		} else {
			if (liquify) {
				MeshTool.onUp();
			} else if (eyedropper) {
				Eyedropper.onUp();
				// The eyedropper and the selector clear their own flags, so each acts for one
				// gesture; the other tool flags stay set.
				eyedropper = false;
				Main.handler.sendEmptyMessage(285);
			} else if (select) {
				Selector.onUp();
				select = false;
			} else if (fill) {
				PaintBucket.onUp();
			} else if (strict) {
				// Strict strokes and normal FatFinger strokes are committed to the current stroke
				// canvas.
				StrictTool.onUp(BitmapManager.getCurrentStrokeCanvas());
			} else if (lasso) {
				SelectionLassoTool.onUp();
			} else if (distort) {
				DistortTool.onUp();
			} else if (freeTransform) {
				FreeTransformTool.onUp();
			} else if (moveTransform) {
				MoveTool.onUp();
			} else if (rotateTransform) {
				RotateTool.onUp();
			} else if (scaleTransform) {
				ScaleTool.onUp();
			} else {
				FatFinger.onUp(BitmapManager.getCurrentStrokeCanvas());
			}
		}

		// Clearing points ends the stroke, so the next move without a down starts a new dirty
		// region.
		points.clear();
		invalidate();
		Main.handler.sendEmptyMessage(287);
	}

	@Override
	public void cancel() {
		// Only the FatFinger stroke is discarded; tools and flags are left as they are.
		FatFinger.destroy();
		PainterMainView.this.invalidate();
	}

	public MainControls getMainControls() {
		// Each call builds a new controls instance.
		return new PainterMainControls();
	}

	@Override
	public void initOnMeasure() {
		// Protractor and StrictTool are initialised from the measure step.
		Protractor.init();
		StrictTool.init();
	}

	@Override
	public void drawOnScreen(Canvas canvas) {
		if (lasso)
			SelectionLassoTool.draw(canvas);
		if (strict)
			StrictTool.draw(canvas);
		Protractor.draw(canvas);
		// While the sketchbook has a selected object, message 287 is sent on every draw.
		if (Sketchbook.getSelected().getSelected().object != null)
			Main.handler.sendEmptyMessage(287);
		// The eraser cursor follows the last raw pointer position, and only during an eraser
		// stroke in progress.
		if (mode == -1 && down)
			BrushManager.brush.drawCursor(canvas, prevX, prevY);
	}

	@Override
	public boolean invalidateAll() {
		// A full redraw is also requested whenever brush type 508 is active, whatever the parent
		// decides.
		return super.invalidateAll() || BrushManager.type == 508;
	}

}
