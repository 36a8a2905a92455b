/*
 * Renders a layered sketchbook and routes pointer input to the active tool. Finger, eraser and
 * stylus events go to one of several transform, mesh or lasso tools, picked by a chain of boolean
 * flags, or otherwise to the FatFinger brush cursor. Two-finger events go to Hand. Each onDraw
 * composites the bottom layers bitmap, the current layer merged with the pending stroke bitmap in
 * a way set by erase, trace-rub, locked, vector-brush or layer opacity, any scene object, and the
 * top layers. It then adds guides, symmetry controls, the cursor and screen-space overlays. Much
 * state is static and shared with the static helpers saveLast, set, clear, redraw and fadeOut. The
 * first onDraw measures the view and loads the sketchbook.
 */
package com.dalvetec.infinitestudio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.ActionManager;
import com.dalvetec.infinitestudio.sketchbook.AspectRatio;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GestureView;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.sketchbook.Layer;
import com.dalvetec.infinitestudio.sketchbook.Pointer;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.sketchbook.SceneObject;
import com.dalvetec.infinitestudio.sketchbook.Sketchbook;
import com.dalvetec.infinitestudio.sketchbook.Symmetry;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.infinitestudio.sketchbook.cursors.FatFinger;
import com.dalvetec.infinitestudio.sketchbook.cursors.LazyFinger;
import com.dalvetec.infinitestudio.sketchbook.paper.PaperManager;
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
import com.dalvetec.infinitestudio.utils.Debugger;

import java.util.LinkedList;
import java.util.List;

public class MainView extends GestureView {
	
	public static final float MAX_SIZE_MUL = 1.5f;
	
	/**
	 * Colour given to the fallback paper paint that drawLayers builds when PaperManager has no
	 * paper paint.
	 */
	public static int background = Color.WHITE;
	
	public static boolean lock = true;
	
	public static final int MODE_DRAW = 0;
	public static final int MODE_HAND = 1;
	public static final int MODE_LAYERS = 2;
	public static final int MODE_IMAGE = 3;
	public static final int MODE_AUTO = 4;
	public static final int MODE_SKETCH = 5;
	public static final int MODE_BUCKET = 6;
	public static final int MODE_TRANSFORM = 7;
	public static final int MODE_WAND = 8;
	
	/**
	 * Negative so it stays apart from the tool modes 0 to 8; drawLayers compares mode against it
	 * to turn the pending stroke into a cut-out of the current layer.
	 */
	public static final int MODE_ERASE = -1;
	
	/**
	 * Static, so one value serves every MainView; the constructor resets it to MODE_DRAW and
	 * changeMode overwrites it.
	 */
	public static int mode = MODE_DRAW;
	public static int fingerMode = 0;
	public static int volumeMode = 0;
	public static int expressKeysMode = 0;
	
	public static int stylusButton1 = 0;
	public static int stylusButton2 = 0;
	
	public static int doubleTapMode = 0;
	public static int longPressMode = 0;
	
	/**
	 * When true, onDraw shows the frame returned by Sketchbook.loadFrame instead of compositing
	 * the live layers.
	 */
	public static boolean preview = false;
	
	/**
	 * While true, input goes to MeshTool, and onDraw stops forcing the view back onto a hardware
	 * layer.
	 */
	public static boolean liquify = false;
	public static boolean smudge = false;
	
	public static boolean button1Pressed = false;
	public static boolean button2Pressed = false;
	
	public static boolean hovering = false;
	
	public static boolean touch = false;
	
	/**
	 * trace draws the lower layers through tracePaint; trace together with rub makes the stroke
	 * copy the lower layers; locked limits the stroke to pixels the layer already has. clear
	 * resets trace and rub.
	 */
	public static boolean trace = false;
	public static boolean rub = false;
	public static boolean locked = false;
	
	/**
	 * Alpha from 0 to 255 applied to tracePaint each time the lower layers are drawn in trace
	 * mode.
	 */
	public static int traceOpacity = 100;
	public static Paint tracePaint = new Paint();
	
	public static boolean drawCursor = true;
	
	/**
	 * Taken from the selected layer's object in onDraw and nulled when that layer has none;
	 * drawLayers paints it above the current layer, and set commits it.
	 */
	public static SceneObject sceneObject;
	
	public MainControls controls;
	
	private Pointer finger1 = new Pointer(0);
	private Pointer finger2 = new Pointer(1);
	
	private SharedPreferences prefs;
	
	private Bitmap bitmap;
	
	int downX, downY;
	
	public boolean drawing, loadImage;
	
	public boolean prevBlend;
	
	private GestureDetector mDetector; 
	
    public static final int TOUCH_SIZE = 10;
    public float prevX, prevY;
    public boolean strict = false;
    
    /**
     * Replaced at the start of every drawLayers by the selected layer's paint, so its alpha
     * carries the layer opacity.
     */
    private Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reset to null on every drawLayers, so the top layers and the opaque-layer branch draw with
     * default paint.
     */
    private Paint filterPaint = null;
    
    /**
     * When set, onDraw draws the Eyedropper overlay in screen coordinates; forceEyedropper turns
     * it on.
     */
    public static boolean eyedropper = false;
    
    /**
     * down, move, up and drawLayers test these flags in a fixed order: distort, freeTransform,
     * moveTransform, rotateTransform, scaleTransform, then liquify. The first true flag takes the
     * event, and input falls through to FatFinger only when none is set.
     */
    public boolean select,transform,transformAll;
    public boolean distort, freeTransform, moveTransform, rotateTransform, scaleTransform, selectLasso;
    
    /**
     * True while the temp bitmap still has to be filled from the scene object's bitmap; onDraw
     * fills it once per object and sets this to true again when the layer has no object.
     */
    private boolean setSceneObject = true;
    
    public boolean lasso = false;
    public boolean fill = false;
    
    /**
     * Raw screen positions of the current stroke, restarted on each down; move reads them to size
     * the invalidated rect.
     */
    public List<Point> points = new LinkedList<>();
    List<MotionEvent> touches = new LinkedList<>();

    /**
     * Fades out the current stroke in steps of 10 until the opacity runs out
     */
    private static Handler handler;
	
    @SuppressLint("NewApi") public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Kept static so fadeOut can reach it; each new MainView replaces it, so fades invalidate
		// the most recently built view.
		handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) 
	        {
	            // msg.what carries the remaining opacity. fadeOut starts at 255, and each pass
	            // lowers it by 10 until 5 becomes -5, giving 26 passes.
	            int opacity = msg.what;
	            Paint tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		        // DST_OUT at alpha 40 removes about 40/255, roughly 16%, of the stroke's remaining
		        // alpha on each pass.
		        tempPaint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
		        tempPaint.setAlpha(40);
		        BitmapManager.getCurrentStrokeCanvas().drawPaint(tempPaint);
		        BitmapManager.getCurrentStrokeCanvas().drawColor(Color.TRANSPARENT);
	            opacity -= 10;
	            if (opacity > 0)
	            {
	            	// The next step is queued on the same handler instead of being called
	            	// directly, so each pass runs on a later turn of the looper and the view can
	            	// repaint in between.
	            	MainView.handler.sendEmptyMessage(opacity);
	            }
	            MainView.this.postInvalidate();
	        }
	    };
		needsMeasurement = true;
		setFocusable(true);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		Pressure.init(context);
		
		PaintManager.init(context);
		
		// invalidateAll treats any nonzero Symmetry.type as needing full-screen invalidation, so
		// starting at 0 keeps move on small dirty rects.
		Symmetry.type = 0;
		
		PaintManager.init(context);
		BrushManager.init(context);
		BrushManager.create();
    	Symmetry.init();
    	FatFinger.init();
        LazyFinger.init();
        PaintManager.create();
		
    	setFocusable(true);
    	needsMeasurement = true;
    	// These are static, so building a view also resets preview and mode for every other user
    	// of them.
    	preview = false;
    	mode = MODE_DRAW;
    	
    	// this is passed as both the gesture listener and the double-tap listener, which
    	// GestureView's type must support for this to compile.
    	mDetector = new GestureDetector(context, this);
    	mDetector.setOnDoubleTapListener(this);
    	
        needsMeasurement = true;
        
        // Controls come from the overridable getMainControls; init applies them again after the
        // input listeners are registered.
        controls = getMainControls();
        controls.apply(this);
        
        // setLayerType exists only from API 11; onDraw restores this layer type on later frames
        // while liquify is off.
        if (Build.VERSION.SDK_INT >= 11) {
	        setLayerType(LAYER_TYPE_HARDWARE, null);
        }
        
        init();
	}
    
    /**
     * Composites the layer stack in sketch coordinates, since onDraw has already applied the
     * camera matrix. hasBottom is true when the selected index is above 0, and hasTop when it is
     * below the last index.
     */
    private void drawLayers(Canvas canvas) {
    	boolean hasBottom, hasTop;
    	Layer frame = Sketchbook.getSelected().getSelected();
    	alphaPaint = frame.getPaint();
    	filterPaint = null;
    	hasBottom = Sketchbook.getSelected().selected > 0;
    	hasTop = Sketchbook.getSelected().selected < Sketchbook.getSelected().layers.size()-1;
    	
    	//draw previous layers paint
    	if (hasBottom) {
    		Paint tPaint = null;
    		// In trace mode the lower layers are drawn through tracePaint at traceOpacity;
    		// otherwise tPaint stays null and they draw at full strength.
    		if (trace) {
    			tPaint = tracePaint;
    			tracePaint.setAlpha(traceOpacity);
    		}
    		// With transformAll and a live matrix, the lower layers move along with the current
    		// one.
    		if (transformAll && Transformer.matrix != null) {
    			canvas.drawBitmap(BitmapManager.getBottomLayersBitmap(), Transformer.matrix, tPaint);
    		} else {
    			canvas.drawBitmap(BitmapManager.getBottomLayersBitmap(), 0, 0, tPaint);
    		}
    	} else {
    		// With no layer below, AspectRatio.draw is called in place of the lower layers bitmap.
    		Paint paper = PaperManager.paperPaint;
    		if (paper == null) {
    			paper = new Paint(Paint.ANTI_ALIAS_FLAG);
    			paper.setColor(background);
    		}
    		AspectRatio.draw(canvas);
    	}
    	
    	//draw transform tool if necessary
    	if (distort) {
    		DistortTool.draw(canvas);
    	} else if (freeTransform) {
    		FreeTransformTool.draw(canvas);
    	} else if (moveTransform) {
    		MoveTool.draw(canvas);
    	} else if (rotateTransform) {
    		RotateTool.draw(canvas);
    	} else if (scaleTransform) {
    		ScaleTool.draw(canvas);
    	} else if (liquify) {//current layer + mesh tool
        	MeshTool.draw(canvas);                                                         
        } else if (Sketchbook.getSelected().getSelected().isObject && sceneObject == null) { //draw the object layer with the temp bitmap
        	Sketchbook.getSelected().getSelected().draw(canvas, BitmapManager.getTempBitmap());
    	} else {
    		//draw current layers stroke paint
        	if (!BrushManager.isVectorBrush()) {
        		if (mode == MODE_ERASE && Symmetry.brush != null && Symmetry.brush.type != -1) {
        			FatFinger.draw(canvas);
        		} else {
        			FatFinger.draw(BitmapManager.getCurrentStrokeCanvas());
        		}
        	}
        	
        	//draw the transformed layer
        	if ((transform || transformAll) && Transformer.matrix != null) {
        		canvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(), Transformer.matrix, alphaPaint);
        	} else if (mode == MODE_ERASE && Symmetry.brush != null && Symmetry.brush.type == -1) {
        		BitmapManager.getTempBitmap().eraseColor(Color.TRANSPARENT);
        		BitmapManager.getTempCanvas().drawBitmap(BitmapManager.getCurrentLayerBitmap(), 0, 0, null);

        		Paint tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            	tempPaint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
            	tempPaint.setAlpha((int)PaintManager.flow);
    			if (!BrushManager.isVectorBrush()) {
    				BitmapManager.getTempCanvas().drawBitmap(BitmapManager.getCurrentStrokeBitmap(), 0, 0, tempPaint);
    			} else {
        			// Brush.force is held true only around this call so FatFinger renders the
        			// vector stroke into the stroke bitmap. The stroke bitmap is emptied after use
        			// so the next frame starts clean.
        			Brush.force = true;
        			FatFinger.draw(BitmapManager.getCurrentStrokeCanvas());
        			Brush.force = false;
        			BitmapManager.getTempCanvas().drawBitmap(BitmapManager.getCurrentStrokeBitmap(), 0, 0, tempPaint);
        			BitmapManager.getCurrentStrokeBitmap().eraseColor(Color.TRANSPARENT);
    			}
        		
    			canvas.drawBitmap(BitmapManager.getTempBitmap(), 0, 0, alphaPaint);
        	} else if (trace && rub) {
        		canvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(), 0, 0, alphaPaint);
        		BitmapManager.getTempBitmap().eraseColor(Color.TRANSPARENT);
        		BitmapManager.getTempCanvas().drawBitmap(BitmapManager.getBottomLayersBitmap(), 0, 0, null);
        		
        		Paint tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            	tempPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
            	
            	tempPaint.setAlpha((int)PaintManager.flow);
    			if (!BrushManager.isVectorBrush()) {
    				BitmapManager.getTempCanvas().drawBitmap(BitmapManager.getCurrentStrokeBitmap(), 0, 0, tempPaint);
    			} else {
        			Brush.force = true;
        			FatFinger.draw(BitmapManager.getCurrentStrokeCanvas());
        			Brush.force = false;
        			BitmapManager.getTempCanvas().drawBitmap(BitmapManager.getCurrentStrokeBitmap(), 0, 0, tempPaint);
        			BitmapManager.getCurrentStrokeBitmap().eraseColor(Color.TRANSPARENT);
    			}
        		
    			canvas.drawBitmap(BitmapManager.getTempBitmap(), 0, 0, alphaPaint);
        	} else if (locked) {
        		canvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(), 0, 0, alphaPaint);
        		BitmapManager.getTempBitmap().eraseColor(Color.TRANSPARENT);
        		BitmapManager.getTempCanvas().drawBitmap(BitmapManager.getCurrentLayerBitmap(), 0, 0, null);
        		
        		Paint tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            	tempPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
            	
            	tempPaint.setAlpha((int)PaintManager.flow);
    			if (!BrushManager.isVectorBrush()) {
    				BitmapManager.getTempCanvas().drawBitmap(BitmapManager.getCurrentStrokeBitmap(), 0, 0, tempPaint);
    			} else {
        			Brush.force = true;
        			FatFinger.draw(BitmapManager.getCurrentStrokeCanvas());
        			Brush.force = false;
        			BitmapManager.getTempCanvas().drawBitmap(BitmapManager.getCurrentStrokeBitmap(), 0, 0, tempPaint);
        			BitmapManager.getCurrentStrokeBitmap().eraseColor(Color.TRANSPARENT);
    			}
        		
    			canvas.drawBitmap(BitmapManager.getTempBitmap(), 0, 0, alphaPaint);
        	} else if (BrushManager.isVectorBrush()) {
        		canvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(), 0, 0, alphaPaint);
        		FatFinger.draw(canvas);
        	} else if (alphaPaint != null && alphaPaint.getAlpha() < 255) {
    			//draw stroke on temp bitmap
	    		BitmapManager.getTempBitmap().eraseColor(Color.TRANSPARENT);
	    		BitmapManager.getTempCanvas().drawBitmap(BitmapManager.getCurrentLayerBitmap(), 0, 0, null);
	    		Paint flowPaint = null;
	    		// flowPaint stays null at full flow, so the stroke then draws unchanged.
	    		if (PaintManager.flow < 255) {
	    			flowPaint = new Paint();
	    			flowPaint.setAlpha((int)PaintManager.flow);
	    		}
	        		BitmapManager.getTempCanvas().drawBitmap(BitmapManager.getCurrentStrokeBitmap(), 0, 0, flowPaint);
	        	
	    		canvas.drawBitmap(BitmapManager.getTempBitmap(), 0, 0, alphaPaint);
	    		
	    	} else {
	    		
	    		// On an opaque layer, the layer and the stroke can be drawn straight onto the view
	    		// without a temp pass.
	    		canvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(), 0, 0, filterPaint);
	    		
        			// Below full flow, the stroke is drawn through alphaPaint with its alpha
        			// reduced by the flow; a null layer paint is first replaced by a fresh paint.
        			if (PaintManager.flow < 255) {
	        			if (alphaPaint == null) {
	        				alphaPaint = new Paint();
	        			}
	        			alphaPaint.setAlpha((int)((PaintManager.flow/255)*alphaPaint.getAlpha()/255*255));
	        		}
        			canvas.drawBitmap(BitmapManager.getCurrentStrokeBitmap(), 0, 0, alphaPaint);
	    	}
    	}
    	
    	//draw scene object (over current layer)
    	if (sceneObject != null) {
    		sceneObject.draw(canvas, BitmapManager.getTempBitmap());
    	}
    	
    	//draw next layers paint
        if (hasTop) {
        	// Uses the same matrix as the lower layers, so the whole stack moves together under
        	// transformAll.
        	if (transformAll && Transformer.matrix != null) {
        		canvas.drawBitmap(BitmapManager.getTopLayersBitmap(), Transformer.matrix, filterPaint);
    		} else {
    			canvas.drawBitmap(BitmapManager.getTopLayersBitmap(), 0, 0, filterPaint);
    		}
        }
    }
    
    /**
     * Called from the constructor, so a subclass can supply other controls.
     */
    public MainControls getMainControls() {
		return new MainControls();
	}

	public void init() {
    	// Finger cancel also invalidates, while the eraser and stylus cancels only destroy the
    	// cursor through cancel.
    	setFingerListener(new OnFingerListener() {
			@Override
			public void onDown(Pointer finger) { down(finger); }
			@Override
			public void onMove(Pointer finger) { move(finger); }
			@Override
			public void onUp(Pointer finger) { up(); }
			@Override
			public void onCancel() {
				FatFinger.destroy();
				invalidate();
			}
		});
		
		setEraserListener(new OnEraserListener() {
			@Override
			public void onDown(Pointer eraser) { down(eraser); }
			@Override
			public void onMove(Pointer eraser) { move(eraser); }
			@Override
			public void onUp(Pointer eraser) { up(); }
			@Override
			public void onCancel() { cancel(); }
		});
		
		setStylusListener(new OnStylusListener() {
			@Override
			public void onDown(Pointer stylus, boolean mainStylus) {
				// The main and secondary stylus take the same path; the two button callbacks below
				// ignore clicks.
				if (mainStylus) {
					down(stylus);
				} else {
					down(stylus);
				}
			}
			@Override
			public void onMove(Pointer stylus, boolean mainStylus) {
				if (mainStylus) {
					move(stylus);
				} else {
					move(stylus);
				}
			}

			@Override
			public void onUp(Pointer stylus, boolean mainStylus) {
				if (mainStylus) {
					up();
				} else {
					up();
				}
			}
			@Override
			public void onCancel() { cancel(); }
			@Override
			public void onButton1Click() {}
			@Override
			public void onButton2Click() {}
		});
		
		setTwoFingerListener(new OnTwoFingerListener() {
			@Override
			public void onDown(List<Pointer> startPointers) {
				// A second finger discards the half-drawn stroke and hands the gesture to Hand in
				// integer screen coordinates; FatFinger is destroyed so the cursor does not
				// continue the stroke.
				if (startPointers.size() >= 2) {
					BitmapManager.getCurrentStrokeBitmap().eraseColor(Color.TRANSPARENT);
					
					//show the zoom text
					Message msg = Main.handler.obtainMessage(8);
					msg.obj = Camera.getZoomText();
					Main.handler.sendMessage(msg);

					//send on touch
					Pointer pointer1 = startPointers.get(0);
					Pointer pointer2 = startPointers.get(1);
					int x1 = (int)pointer1.x;
					int y1 = (int)pointer1.y;
					int x2 = (int)pointer2.x;
					int y2 = (int)pointer2.y;
					Hand.onMultiDown(x1, y1, x2, y2);
					
					FatFinger.destroy();
				}
			}

			@Override
			public void onMove(List<Pointer> movePointers) {
				// Hand updates the camera on each move, so the whole view is invalidated rather
				// than a dirty rect.
				if (movePointers.size() >= 2) {
					//show the zoom text
					Message msg = Main.handler.obtainMessage(8);
					msg.obj = Camera.getZoomText();
					Main.handler.sendMessage(msg);
					
					//send on touch
					Pointer pointer1 = movePointers.get(0);
					Pointer pointer2 = movePointers.get(1);
					int x1 = (int)pointer1.x;
					int y1 = (int)pointer1.y;
					int x2 = (int)pointer2.x;
					int y2 = (int)pointer2.y;
					Hand.onMultiMove(x1, y1, x2, y2);
					
					invalidate();
				}
			}
			@Override
			public void onUp(List<Pointer> finalPointers) {
				// Called whatever the pointer count, so Hand always gets an end to the gesture it
				// started.
				Hand.onMultiUp();
				
				//hide the zoom text
				Main.handler.sendEmptyMessage(9);
				invalidate();
			}
			@Override
			public void onCancel() {
				Main.handler.sendEmptyMessage(9);
			}
		});
    	
    	controls.apply(this);
	}
    
    public void down(Pointer finger) {
    	// Pressure is updated first so the tool receiving this event reads the pressure for it.
    	Pressure.onDown(finger);
    	
    		Point point = new Point(finger.x, finger.y);
	    	// Tools work in sketch coordinates, so the screen point is mapped through the camera
	    	// before routing.
	    	Camera.applyMatrixToTouch(point);
    	
			if (distort) {
				DistortTool.onDown(point.x, point.y);
			} else if (freeTransform) {
				FreeTransformTool.onDown(point.x, point.y);
			} else if (moveTransform) {
				MoveTool.onDown(point.x, point.y);
			} else if (rotateTransform) {
				RotateTool.onDown(point.x, point.y);
			} else if (scaleTransform) {
				ScaleTool.onDown(point.x, point.y);
			} else if (liquify) {
				MeshTool.onDown(point.x, point.y);
			} else if (selectLasso) {
				SelectionLassoTool.onDown(point.x, point.y);
			} else {
		    	FatFinger.onDown(point.x, point.y);
			}
			// points keeps the unmapped screen position, because getDirtyRect works in screen
			// space.
			points.clear();
	        points.add(new Point(finger.x, finger.y));
    }
    
    public void move(Pointer finger) {
    	Pressure.onMove(finger);
    		
    		Point point = new Point(finger.x, finger.y);
	    	Camera.applyMatrixToTouch(point);
			
			if (distort) {
				DistortTool.onMove(point.x, point.y);
			} else if (freeTransform) {
				FreeTransformTool.onMove(point.x, point.y);
			} else if (moveTransform) {
				MoveTool.onMove(point.x, point.y);
			} else if (rotateTransform) {
				RotateTool.onMove(point.x, point.y);
			} else if (scaleTransform) {
				ScaleTool.onMove(point.x, point.y);
			} else if (liquify) {
				MeshTool.onMove(point.x, point.y);
			} else if (selectLasso) {
				SelectionLassoTool.onMove(point.x, point.y);
			} else {
		    	FatFinger.onMove(point.x, point.y);
			}
        
		int x = (int)finger.x;
		int y = (int)finger.y;
		
        // Stops get from failing when a move arrives with no recorded down.
        if (points.isEmpty()) {
        	points.add(new Point(x, y));
        }
        // Reaches three points back, so the invalidated area spans the last three segments. With
        // 10 points it uses index 7, and the new point becomes index 10; with fewer than 4 it uses
        // index 0.
        Point prev = points.get(points.size() < 4 ? 0 : points.size()-3);
        invalidate(getDirtyRect(prev.x, prev.y, x, y));
        points.add(new Point(x, y));
    }
    
    public void up() {
    	Pressure.onUp();
    	
		// clearFocus is called before the tool finishes; the full invalidate at the end shows the
		// committed result.
		clearFocus();
			
			if (distort) {
				DistortTool.onUp();
			} else if (freeTransform) {
				FreeTransformTool.onUp();
			} else if (moveTransform) {
				MoveTool.onUp();
			} else if (rotateTransform) {
				RotateTool.onUp();
			} else if (scaleTransform) {
				ScaleTool.onUp();
			} else if (liquify) {
				MeshTool.onUp();
			} else if (selectLasso) {
				SelectionLassoTool.onUp();
			} else {
		    	// FatFinger finishes the stroke onto the stroke canvas, where drawLayers and
		    	// saveLast pick it up.
		    	FatFinger.onUp(BitmapManager.getCurrentStrokeCanvas());
			}
			
    	invalidate();
    }
    
    public void cancel() {
    	FatFinger.destroy();
    }
    
    //screen area touched by the last segment, widened by the brush size and cursor offsets
    public Rect getDirtyRect(float prevX, float prevY, int x, int y) {
    	Rect rect;
    	// Brush width and cursor margins are added on top of the segment's bounds. Width 10 at
    	// zoom 2 gives size 40 and margin 90, so a segment from (100,100) to (120,110) yields
    	// (10,10,210,200) before clamping to the screen.
    	if (invalidateAll()) {
    		rect = new Rect(0, 0, Camera.screen_w, Camera.screen_h);
    	} else {
			int left = (int)Math.min(prevX, x);
			int top = (int)Math.min(prevY, y);
			int right = (int)Math.max(prevX, x);
			int bottom = (int)Math.max(prevY, y);
			
			float size = 2 * (PaintManager.width) * Camera.zoom;
			float margin = 50f;
			margin += size;
			if (LazyFinger.active) {
				margin += LazyFinger.radius;
			}
			if (FatFinger.active) {
				margin += FatFinger.fatMag;
			}

    		rect = new Rect((int) (left - margin), (int) (top - margin), (int) (right + margin), (int) (bottom + margin));
    		if (rect.left < 0) { rect.left = 0; }
    		if (rect.top < 0) { rect.top = 0; }
    		if (rect.right > Camera.screen_w) { rect.right = Camera.screen_w; }
    		if (rect.bottom > Camera.screen_h) { rect.bottom = Camera.screen_h; }
    	}
    	return rect;
    }
    
    public boolean invalidateAll() {
    	// Any symmetry type other than 0, or brush type 101, forces full-screen redraws instead of
    	// dirty rects.
    	return BrushManager.type == 101 || Symmetry.type != 0;
    }
    
    /**
     * Blends the pending stroke into the current layer at flow alpha and empties the stroke
     * bitmap. When the brush is locked, both are left as they are.
     */
    public static void saveLast() {
    	if (!BrushManager.isBrushLocked(BrushManager.type)) {
	    	Paint paint = new Paint();
	    	paint.setAlpha((int)PaintManager.flow);
	    	BitmapManager.getCurrentLayerCanvas().drawBitmap(BitmapManager.getCurrentStrokeBitmap(), 0, 0, paint);
			BitmapManager.getCurrentStrokeBitmap().eraseColor(Color.TRANSPARENT);
    	}
    }

    /**
     * Stays true until the first onDraw has read the view size and loaded the sketchbook.
     */
    public boolean needsMeasurement;
    
    @Override
    protected void onDraw(Canvas canvas) {
    	
    	// While liquify is off, each frame puts the view back on a hardware layer if it is on any
    	// other type.
    	if (!liquify && Build.VERSION.SDK_INT >= 11 && getLayerType() != LAYER_TYPE_HARDWARE) {
    		setLayerType(LAYER_TYPE_HARDWARE, null);
    	}
    	
    	Debugger.print("Camera.zoom = " + Camera.zoom);
    	
    	// The pivot is taken from screen_w and screen_h before measurement updates them, so the
    	// very first frame still uses the old screen size.
    	Camera.px = Camera.screen_w / 2;
		Camera.py = Camera.screen_h / 2;
    	
    	//runs once, on the first draw after construction
    	if (needsMeasurement) {
    		Debugger.print("MEASURING");
    		
    		int w = getWidth(); int h = getHeight();
    		
			// With no canvas size yet, it starts as the landscape screen size and is then replaced
			// by AspectRatio.getNewBounds. A 1080x1920 view is first set to 1920x1080.
			if (Camera.w <= 0 || Camera.h <= 0) {
				//fill the screen landscape
				Debugger.print("BOUNDS IS NULL");
				Camera.w = Math.max(w, h);
				Camera.h = Math.min(w, h);
				Rect rect = AspectRatio.getNewBounds(w, h);
				Camera.w = rect.width();
				Camera.h = rect.height();
			}
    		
			Camera.screen_w = w;
			Camera.screen_h = h;
			
			AspectRatio.refreshRect();
			
			GuideLines.init();
			
			initOnMeasure();
    		
	    	Camera.center();
	        	
	        	// After centring, a zero canvas size falls back to the screen size.
	        	if (Camera.w == 0) {
	        		Camera.w = Camera.screen_w;
	        	}
	        	if (Camera.h == 0) {
	        		Camera.h = Camera.screen_h;
	        	}
	        	
	        	// Loading waits until the camera and screen sizes are set, and postInvalidate then
	        	// redraws with the loaded layers.
	        	load();
			
			needsMeasurement = false;
			postInvalidate();
    	}

    	if (Sketchbook.getSelected().getSelected().object != null) {
    		sceneObject = Sketchbook.getSelected().getSelected().object;
	    	sceneObject.editing = true;
	    	
	    	if (setSceneObject) {
		    	
		    	//show object on current layer
		    	Bitmap bit = sceneObject.getBitmap();
		    	// The temp bitmap is sized to the object, so drawLayers and the scene object draw
		    	// from a bitmap of its dimensions.
		    	BitmapManager.tempWidth = bit.getWidth();
		    	BitmapManager.tempHeight = bit.getHeight();
		    	
				BitmapManager.getTempBitmap().eraseColor(Color.TRANSPARENT);
		    	BitmapManager.getTempCanvas().drawBitmap(bit, 0, 0, null);
		    	
		    	setSceneObject = false;
	    	}
    	} else {
    		// Without an object the temp bitmap goes back to canvas size, and any object left from
    		// before stops editing.
    		BitmapManager.tempWidth = Camera.w;
		    BitmapManager.tempHeight = Camera.h;
		    
			setSceneObject = true;
			
			if (sceneObject != null) {
				sceneObject.editing = false;
				sceneObject = null;
			}
    	}
		
		canvas.drawColor(Color.DKGRAY);
		
		// The outer save holds the camera matrix for the paper, layers, guides, symmetry controls
		// and cursor; everything after the final restore is drawn in screen coordinates.
		canvas.save();
		Camera.applyMatrix(canvas);
		
		canvas.save();
    	canvas.drawRect(AspectRatio.getRect(), PaperManager.paperPaint);
		if (preview) {
			Matrix m = new Matrix();
			// An identity matrix draws the loaded frame at the sketch origin.
			canvas.drawBitmap(Sketchbook.loadFrame(Sketchbook.selected), m, null);
		} else {
			drawLayers(canvas);
		}
		
		AspectRatio.draw(canvas);
		
		canvas.restore();

		GuideLines.draw(canvas);
		
		Symmetry.drawControls(canvas);
			
		FatFinger.drawCursor(canvas);
		
		canvas.restore();
		
		if (fill) {
			PaintBucket.draw(canvas);
		}
        
        if (selectLasso) {
        	SelectionLassoTool.draw(canvas);
        }
        
    	Sketchbook.drawReferenceImages(canvas);
		
        if (eyedropper) {
        	Eyedropper.draw(canvas);
        }
        
        drawOnScreen(canvas);
    }
    
    //called once the view size is known
    public void initOnMeasure() {
    	
    }
    
    //draw things in screen coordinates on top of the canvas, like the palette
    public void drawOnScreen(Canvas canvas) {
    	
    }
	
	public void load() {
	    // Camera.fullscreen runs before Sketchbook.load, so the sketchbook loads against the
	    // fitted camera.
	    Camera.fullscreen();
		Sketchbook.load();
	}
	
	public static void set() {
		// Ends editing of the current scene object and saves the sketchbook; does nothing when no
		// object is active.
		if (sceneObject != null) {
			//apply the sceneobject
			sceneObject.editing = false;
			sceneObject = null;
	    	Sketchbook.save(false);
		}
	}
	
	public static void redraw() {
		// Posts message 2 to Main's handler so static code can request a redraw; it does nothing
		// before Main.handler exists.
		if (Main.handler != null) {
			Main.handler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * Clears every tool flag, including the static liquify and smudge, so input falls back to
	 * FatFinger; eyedropper is not among them.
	 */
	public void deselectTools() {
		select = false;
    	fill = false;
    	lasso = false;
    	transform = false;
    	transformAll = false;
    	distort = false;
    	freeTransform = false;
    	moveTransform = false;
    	rotateTransform = false;
    	scaleTransform = false;
    	liquify = false;
    	smudge = false;
    	selectLasso = false;
		redraw();
	}
	
	public void changeMode(int mode) {
		MainView.mode = mode;
	}
	
	public static void clear() {
		// Fills in a canvas size first so the reload below never runs with a zero-sized canvas.
		if (Camera.w == 0) {
			Camera.w = Camera.screen_w;
    	}
    	if (Camera.h == 0) {
    		Camera.h = Camera.screen_h;
    	}
		
		lock = false;
		rub = false;
		trace = false;
		
		Sketchbook.frame = 0;
		
		// The project named Main.projectName is deleted, and bitmaps, ActionManager and paper are
		// reset before Sketchbook.load rebuilds from that empty state.
		Sketchbook.clear();
    	Sketchbook.delete(Main.projectName);
		
		BitmapManager.clearAll();
		
		ActionManager.initialize();
		
		PaperManager.refresh();
		
		Sketchbook.load();
		
		redraw();
	}
	
	public void forceEyedropper() {
		Eyedropper.init();
		eyedropper = true;
		redraw();
	}
    
    public static void fadeOut() {
    	// Starts the fade at full opacity 255; the handler only exists once a MainView has been
    	// constructed.
    	handler.sendEmptyMessage(255);
    }
}
