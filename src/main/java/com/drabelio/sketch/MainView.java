/*
 * Draws a painting canvas and turns touch, stylus and hover input into tool actions. onDraw sizes
 * the camera and loads frames on its first pass, then stacks the paper, the bottom bitmap, the
 * selected layer (board), the pending stroke pixels (last), any scene object and the top bitmap
 * under the camera matrix, and draws tool overlays on top. handleTouchEvent hands each gesture to
 * the first handler that claims it: FrameManager, then Protractor, then the transform tools, then
 * whichever tool flag is set, and finally FatFinger for ordinary strokes. Bitmaps, canvases and
 * mode flags are static fields that other classes read and write. saveLast merges last into board
 * at the current flow.
 */
package com.drabelio.sketch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dalvetec.painterfull.Main;
import com.drabelio.custom.anim.interpolators.AccelInterpolator;
import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.sketch.brushes.Eyedropper;
import com.drabelio.sketch.brushes.FatFinger;
import com.drabelio.sketch.brushes.Hand;
import com.drabelio.sketch.brushes.Lasso;
import com.drabelio.sketch.brushes.LazyFinger;
import com.drabelio.sketch.brushes.PaintBucket;
import com.drabelio.sketch.brushes.Protractor;
import com.drabelio.sketch.brushes.Selector;
import com.drabelio.sketch.brushes.StrictTool;
import com.drabelio.sketch.brushes.Symmetry;
import com.drabelio.sketch.brushes.Transformer;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.miscellaneous.SoftEraser;

import custom.utils.Debugger;
import custom.utils.Point;

import java.util.LinkedList;
import java.util.List;

/**
 * Both gesture listener interfaces are implemented so the one GestureDetectorCompat built in the
 * constructor can report double taps and long presses here. The other callbacks return false, so
 * the detector leaves those events unhandled and onTouchEvent passes them on to handleTouchEvent.
 */
public class MainView extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener{
	
	public static final int META_FINGER = 0;
	public static final int META_PEN = 1;
	public static final int META_ERASER = 2;
	
	/**
	 * Values of the static mode field.
	 */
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
	 * eraserDown sets this value for the length of one eraser stroke, and eraserUp and
	 * eraserCancel put MODE_DRAW back.
	 */
	public static final int MODE_ERASE = -1;
	
	public static final int DOUBLE_TAP_NONE = 0;
	public static final int DOUBLE_TAP_FIT = 1;
	public static final int DOUBLE_TAP_FLIP = 2;
	
	/**
	 * onLongPress compares longPressMode against the DOUBLE_TAP_ labels, which have the same
	 * values 0, 1 and 2.
	 */
	public static final int LONGPRESS_NONE = 0;
	public static final int LONGPRESS_FIT = 1;
	public static final int LONGPRESS_FLIP = 2;
	
	/**
	 * Chooses what fingerDown, fingerMove, fingerUp and fingerCancel do with a finger touch.
	 * FINGER_DISABLE matches no case in those switches, so such a touch does nothing there.
	 */
	public static final int FINGER_NONE = 0;
	public static final int FINGER_BLEND = 1;
	public static final int FINGER_ERASE = 2;
	public static final int FINGER_PICKER = 3;
	public static final int FINGER_TRANSLATE = 4;
	public static final int FINGER_DISABLE = 5;
	
	public static final int VOLUME_NONE = 0;
	public static final int VOLUME_UNDO = 1;
	public static final int VOLUME_LAYERS = 2;
	public static final int VOLUME_SIZE = 3;
	public static final int VOLUME_OPACITY = 4;
	
	/**
	 * Used in two places. On hover, a secondary-button press either toggles Brush.blend or
	 * notifies Main. During an alt stroke, altDown, altMove and altUp use it to choose between a
	 * plain stroke and the eyedropper. STYLUS_1_MENUS has no case in the alt methods.
	 */
	public static final int STYLUS_1_NONE = 0;
	public static final int STYLUS_1_BLEND = 1;
	public static final int STYLUS_1_MENUS = 2;
	
	/**
	 * Read when the tertiary button is released while the stylus floats. STYLUS_2_AIRBRUSH matches
	 * no case there.
	 */
	public static final int STYLUS_2_NONE = 0;
	public static final int STYLUS_2_COLORS = 1;
	public static final int STYLUS_2_AIRBRUSH = 2;
	
	/**
	 * Passed to setFilterBitmap on every paint drawLayers uses for layer bitmaps.
	 */
	public boolean filter = false;
	
	/**
	 * onDraw sets this from the selected layer whenever that layer is an object. While it is
	 * non-null, touches go to it instead of to the brushes.
	 */
	public static SceneObject sceneObject = null;
	
	/**
	 * Any pointer id that differs from finger1.id is routed to finger2, so a third finger
	 * overwrites finger2's position.
	 */
	private Pointer finger1 = new Pointer(0);
	private Pointer finger2 = new Pointer(1);
	
	public static int background = Color.WHITE;
	
	/**
	 * board and last are Camera.w by Camera.h. Strokes render into last, which drawLayers shows on
	 * top of board, and saveLast merges last into board and clears it.
	 */
	public static Bitmap board;
	public static Bitmap last;
	public static Canvas boardCanvas;
	public static Canvas lastCanvas;
	
	public static boolean lock = true;
	
	public static int mode = MODE_DRAW;
	
	public static int fingerMode = FINGER_NONE;
	public static int volumeMode = VOLUME_NONE;
	
	public static int stylusButton1 = STYLUS_1_NONE;
	public static int stylusButton2 = STYLUS_2_NONE;
	
	public static int doubleTapMode = DOUBLE_TAP_NONE;
	public static int longPressMode = LONGPRESS_NONE;
	
	/**
	 * When true, onDraw shows FrameManager's loaded frame instead of the layers, and ACTION_DOWN
	 * only records downX and downY.
	 */
	public static boolean preview = false;
	
	/**
	 * Drawn beneath and above board, and moved with Transformer.matrix during transformAll.
	 * destroy() sets both to null.
	 */
	public static Bitmap bottom;
	public static Bitmap top;
	/**
	 * During a touch, button1Pressed is true only on the event where the secondary button becomes
	 * pressed. button2Pressed follows the tertiary button for as long as it is held.
	 */
	public static boolean button1Pressed = false;
	public static boolean button2Pressed = false;
	public static boolean hovering = false;
	
	/**
	 * These choose the compositing branch in drawLayers. trace with rub reveals bottom through the
	 * stroke. locked keeps the stroke to pixels board already has. trace on its own draws bottom
	 * with tracePaint.
	 */
	public static boolean trace = false;
	public static boolean rub = false;
	public static boolean locked = false;
	
	/**
	 * Passed to Paint.setAlpha, so the range is 0 to 255. The default of 100 gives about 39
	 * percent opacity.
	 */
	public static int traceOpacity = 100;
	
	public static Paint tracePaint = new Paint();

	int downX;
	int downY;
	
	public static boolean touch;
	
	/**
	 * drawLayers replaces this on every pass with the selected frame's paint, which may be null. A
	 * null paint draws at full opacity.
	 */
	private Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Non-null only while filter is on, so board is drawn unfiltered otherwise.
	 */
	private Paint filterPaint = null;
	
	/**
	 * Set by forceEyedropper, altDown and fingerDown. While it is set, the next touch-down goes to
	 * Eyedropper and onDraw draws the picker. Every up path that finishes the picker clears it
	 * again.
	 */
	public static boolean eyedropper;
	public boolean drawing;
	/**
	 * select and lasso last one gesture and are cleared when it ends. deselectTools clears select,
	 * fill and lasso together.
	 */
	public boolean select;	
	public boolean transform = false;
	public boolean transformAll = false;
	public boolean lasso = false;
	
	public boolean fill = false;
		
	/**
	 * temp is shared scratch space. onDraw copies the scene object's bitmap into it. drawLayers
	 * reuses it when it is exactly Camera.w by Camera.h and allocates a new one otherwise.
	 */
	public static Bitmap temp;
	public static Bitmap sample;
	
	public static Canvas tempCanvas;
	public static Canvas sampleCanvas;
	
	private Bitmap b;
	
	private GestureDetectorCompat mDetector; 
	
	public boolean strict = false;
	
	public boolean loadImage;
	
	/** Is the eraser end of a stylus in use right now? */
	private boolean usingEraser;
	/** Are we using the finger on a tablet? */
	private boolean usingFinger;
	/**
	 * Copied from button2Pressed at ACTION_DOWN. While it is true, the whole stroke runs through
	 * altDown, altMove and altUp.
	 */
	private boolean altPressed; 
	
	/**
	 * True only after a hover enter with no button held. Any touch clears it, so stylus button
	 * actions fire only while the pen is in the air.
	 */
	private boolean floating = false;
	
	public static final int TOUCH_SIZE = 10;
	/**
	 * Stays true until onDraw has copied the scene object into temp. It goes back to true once the
	 * selected layer is no longer an object, so the next selection copies again.
	 */
	private boolean setSceneObject = true;
	
	private int oldButtonState; //previous stylus button state, used to find newly pressed buttons
	
	private SharedPreferences prefs;
		
	private int puckX;
	private int puckY;
	
	private Paint floatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint floatPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static boolean drawCursor = true;
	/**
	 * Last hover position and AXIS_DISTANCE, tracked only while drawCursor is set.
	 */
	private float hoverX;
	private float hoverY;
	private float distance;
	
	private Interpolator interp = new AccelInterpolator(2.0f);
	
	/**
	 * Canvas coordinates of the last processed touch after Camera.applyMatrixToTouch. altDown
	 * stores screen coordinates here instead.
	 */
	public float prevX;
	public float prevY;
	
	public static final float MAX_SIZE_MUL = 1.5f;
	
	/**
	 * While true, the next onDraw measures the view, sets the camera size and loads the frames.
	 */
	public boolean needsMeasurement;
	
	/**
	 * Hover listening and getButtonState need API 14, so both are gated on this value.
	 */
	private int androidVersion = android.os.Build.VERSION.SDK_INT;
	
	/**
	 * Builds the fade handler, loads graphics and initialises the managers. It resets static
	 * fields that outlive earlier views, sets up the hover paints and listener, and creates the
	 * gesture detector. Statics such as board, preview and mode are reset because they persist
	 * across view instances.
	 */
	@SuppressLint("NewApi")
	public MainView(Context context, AttributeSet atrs) {
	    super(context, atrs);
	    
	    //fades the last layer out a step at a time until the counter runs out
	    handler = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		 // msg.what carries a counter. Each pass takes 40 alpha out of last with DST_OUT,
	    		 // which multiplies every pixel's alpha by about 215/255. It then subtracts 10 and
	    		 // re-sends while the counter is still positive.
	    		 int p = msg.what;
	    		 
	    		 Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); 
	    		 paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	    	     paint.setAlpha(40);
	    	     
	    	     lastCanvas.drawPaint(paint);
	    	     lastCanvas.drawColor(Color.TRANSPARENT);
	     		 p = p-10;
	    		 if(p > 0)
	    			 handler.sendEmptyMessage(p);
	    	     
	    		 // Invalidating after each step makes every fade step visible.
	    		 postInvalidate();
	    	}
	    };
	    
	    GraphicsContainer.load(context.getResources());
	    
	    needsMeasurement = true;
		setFocusable(true);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	  
	    Pressure.init(context);
		PaintManager.init(context);
		// Symmetry.type is reset to NONE before Symmetry.init, so a new view starts without
		// symmetry.
		Symmetry.type = Symmetry.NONE;
		PaintManager.init(context);
		BrushManager.init(context);
		BrushManager.create();
		Symmetry.init();
		FatFinger.init();
		LazyFinger.init();
		
		// The width is set before PaintManager.create runs.
		PaintManager.width = 8;
		PaintManager.create();
		
		setFocusable(true);
		// Clearing board makes drawLayers allocate a new one at the camera size measured on the
		// first draw.
		board = null;
		needsMeasurement = true;
		preview = false;
		mode = MODE_DRAW;	
		
		floatPaint.setStyle(Paint.Style.STROKE);
		floatPaint.setStrokeWidth(4);
		floatPaint.setAlpha(255);
		floatPaint.setColor(Color.DKGRAY);
		
		floatPaint2.setStyle(Paint.Style.STROKE);
		floatPaint2.setStrokeWidth(8);
		floatPaint2.setAlpha(255);
		floatPaint2.setColor(Color.DKGRAY);
		
		if(androidVersion >= 14){
			this.setOnHoverListener(new View.OnHoverListener() {
			    @SuppressLint("NewApi")
				@Override
			    public boolean onHover(View view, MotionEvent event) {
			    	// pressed holds only the bits newly set since the last event. For example, old
			    	// 0 and now SECONDARY gives SECONDARY. On the next event with the same state,
			    	// pressed is 0, so the else branch runs the stylusButton1 action once (if
			    	// floating) and resets button1Pressed.
			    	int buttonState = event.getButtonState();
			    	int pressed = (buttonState & (~oldButtonState));
			    	oldButtonState = buttonState;
			    	       	

			    	if ((pressed & MotionEvent.BUTTON_SECONDARY) != 0) {
			           button1Pressed = true;
			        }else{
			        	if(button1Pressed && floating){
			        		switch(stylusButton1){
			        		case STYLUS_1_NONE:
			        			break;
			        		case STYLUS_1_BLEND:
			        			Brush.blend = !Brush.blend;
			        			Main.handler.sendEmptyMessage(85);
			        			break;
			        		case STYLUS_1_MENUS:
			        			Main.handler.sendEmptyMessage(50);
			        			break;
			        		}
			        	}
			        	button1Pressed = false;
			        }

			        // Unlike button 1, this tests the held state, so the stylusButton2 action
			        // fires on the first hover event after the tertiary button is released.
			        if ((buttonState & MotionEvent.BUTTON_TERTIARY) != 0) {
			           button2Pressed = true;
			        }else{
			        	if(button2Pressed && floating){
			        		switch(stylusButton2){
			        		case STYLUS_2_NONE:
			        			break;
			        		case STYLUS_2_COLORS:
			        			Main.handler.sendEmptyMessage(79);
			        			break;
			        		}
			        	}
			        	button2Pressed = false;
			        }
			    	
			    	int action = event.getAction();
			    	switch (action) {
			    		  case MotionEvent.ACTION_HOVER_MOVE:
			    		    if(drawCursor){
			    			  	float x = event.getX();
			    		    	float y = event.getY();
			    		    	Point p = new Point(event.getX(), event.getY());
			    				 floatPaint.setColor(Color.BLACK);
			    				
			    				hoverX = x;
			    				hoverY = y;

			    				distance = event.getAxisValue(MotionEvent.AXIS_DISTANCE);
			    				
			    				// A reported distance of 0 is replaced by 10.
			    				if(distance == 0){
			    					distance = 10;
			    				}
			    		    }
			    		    break;
			    		  // floating is set only if no button is held on entry, so a button held
			    		  // while entering cannot trigger an action until the next hover enter.
			    		  case MotionEvent.ACTION_HOVER_ENTER: 
			    			  	hovering = true; 

			    			  	if(!button1Pressed && !button2Pressed)
			    			  		floating = true;
			    			  	
			    		        break;
			    		  case MotionEvent.ACTION_HOVER_EXIT:  
			    		       hovering = false; 
			    		       floating = false;
			    		       break;
			    	}
		    
			        // Returning false lets the view's own hover handling still see the event.
			        postInvalidate();
			        return false;
			    }
			});
		}
		// Must exist before any touch arrives, because onTouchEvent passes every event to it
		// first.
		mDetector = new GestureDetectorCompat(context, this);  
		mDetector.setOnDoubleTapListener(this);  
		
		needsMeasurement = true;
	}

	
	/**
	 * FIT discards FatFinger state and calls Camera.doubleTap. FLIP negates Transformer.mirror
	 * while a transform is active. Otherwise it recentres the camera pivot on the screen middle,
	 * negates Camera.mirror (1 becomes -1 and back) and requests a redraw. Returning true makes
	 * the detector consume the second tap's down event, so no stroke starts from it.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		switch(doubleTapMode){
		case DOUBLE_TAP_NONE:
			break;
		case DOUBLE_TAP_FIT:
			FatFinger.destroy();
			Camera.doubleTap();
			break;
		case DOUBLE_TAP_FLIP:
			if(transform){
				Transformer.mirror *= -1;
			}else{
				FatFinger.destroy();
				Camera.px = Camera.screen_w/2;
				Camera.py = Camera.screen_h/2;
				Camera.mirror *= -1;
				  redraw();
			}
			break;
		}
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	/**
	 * Returning false keeps the detector from claiming ACTION_DOWN, so ordinary strokes start in
	 * handleTouchEvent.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	/**
	 * Runs the same actions as onDoubleTap, selected by longPressMode, but does nothing while
	 * Symmetry.longpressing is set.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		if(!Symmetry.longpressing){
			switch(longPressMode){
			case DOUBLE_TAP_NONE:
				break;
			case DOUBLE_TAP_FIT:
				FatFinger.destroy();
				Camera.doubleTap();
				break;
			case DOUBLE_TAP_FLIP:
				if(transform){
					Transformer.mirror *= -1;
				}else{
					FatFinger.destroy();
					Camera.px = Camera.screen_w/2;
					Camera.py = Camera.screen_h/2;
					Camera.mirror *= -1;
					  redraw();
				}
				break;
			}
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		return;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;

	}
	
	/**
	 * Every frame recentres the camera pivot, measures once when needed, and syncs sceneObject
	 * with the selected layer. The first save and restore pair undoes the camera matrix. The inner
	 * pair, taken after the matrix is applied, lets guides, symmetry controls, the cursor and
	 * selection tools be drawn in canvas space. Bucket, reference images, eyedropper and
	 * protractor are drawn afterwards in screen space.
	 */
	@Override
	protected void onDraw(Canvas c) {
		Camera.px = Camera.screen_w/2;
		Camera.py = Camera.screen_h/2;
		
		if(needsMeasurement){
			Debugger.print("MEASURING");
			int w = getWidth();
			int h = getHeight();
			
			// With no saved bounds, Camera.w and Camera.h are first set landscape, so an 800 by
			// 1280 view gives 1280 by 800, before AspectRatio.getNewBounds supplies the real
			// canvas size.
			if(AspectRatio.bounds == null){
				Debugger.print("BOUNDS IS NULL");
				Camera.w = Math.max(w, h);
				Camera.h = Math.min(w, h);
				
				Rect rect = AspectRatio.getNewBounds(w, h);
				
				Camera.w = rect.width();
				Camera.h = rect.height();
			}else{
				Debugger.print("BOUNDS IS NOT NULL");
				Rect rect = AspectRatio.bounds;
				Camera.w = rect.width();
				Camera.h = rect.height();
			}
			
			
			// The screen size is recorded before refreshRect and the tool inits that follow.
			Camera.screen_w = w;
			Camera.screen_h = h;
			
			AspectRatio.refreshRect();
			
			Protractor.init();
			GuideLines.init();
			StrictTool.init();
			 
			Camera.center();
			
			// A zero size falls back to the screen size, because Bitmap.createBitmap throws on a
			// zero width or height.
			if(Camera.w == 0)
				Camera.w = Camera.screen_w;
			if(Camera.h == 0)
				Camera.h = Camera.screen_h;
			 
			// Loading happens only after the camera size is final, since the bitmaps are created
			// at that size.
			load();
			
			 needsMeasurement = false;
			 postInvalidate();
			 Main.handler.sendEmptyMessage(6);
		}
		 
		 Main.handler.sendEmptyMessage(87);
		 
		 // When the selected layer is an object, it becomes sceneObject in editing state. Its
		 // bitmap is copied into temp once per selection, and temp is reused if it is mutable and
		 // the same size.
		 if(FrameManager.getSelected().getSelected().isObject){
			Main.handler.sendEmptyMessage(89);
			sceneObject = FrameManager.getSelected().getSelected().object;
			sceneObject.editing = true;
			
			if(setSceneObject){
				Bitmap bit = sceneObject.getBitmap();
				if(temp == null || temp.getWidth() != bit.getWidth() || temp.getHeight() != bit.getHeight() || !temp.isMutable())
					temp = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(), Bitmap.Config.ARGB_8888);
				else
					temp.eraseColor(Color.TRANSPARENT);
				tempCanvas = new Canvas(temp);
				tempCanvas.drawBitmap(bit, 0, 0, null);
				setSceneObject = false;
			}
		 }else{
			 setSceneObject = true;
			 Main.handler.sendEmptyMessage(88);
			 if(sceneObject != null){
				 sceneObject.editing = false;
				 sceneObject = null;
			 }
		 }			
		
		 
		 // The dark grey fills the area outside the paper.
		 c.drawColor(Color.DKGRAY);
		 
		 c.save();
		 
	 
		 Camera.applyMatrix(c);
		 c.save();
		 
		// The paper rectangle is drawn when there is no bottom bitmap or when tracing. Otherwise
		// bottom is drawn straight onto the backdrop.
		if(bottom == null || trace){
			c.drawRect(AspectRatio.getRect(), PaperManager.paperPaint);
		}
		 
		 // Preview shows the loaded frame bitmap with an identity matrix, and the layer stack is
		 // skipped.
		 if(preview){
			Matrix m = new Matrix();

				c.drawBitmap(FrameManager.loadFrame(FrameManager.selected), m, null);
		 }else{
			 drawLayers(c);
		 }

		 AspectRatio.draw(c);
		 c.restore();
		 
		 GuideLines.draw(c);
		 
		 Symmetry.drawControls(c);

		 FatFinger.drawCursor(c);
		 
		 // Only one of the lasso, selector or strict overlays is drawn, in that order of priority.
		 if(lasso)
			Lasso.draw(c);
		 else if(select)
			 Selector.draw(c);
		 else if(strict)
			 StrictTool.draw(c);
			
		 
		 // After this restore the camera matrix is gone, so the remaining overlays use screen
		 // coordinates.
		 c.restore();
		 
		 if(fill)
			 PaintBucket.draw(c);
		 
		 FrameManager.drawReferenceImages(c);
		 
		 if(eyedropper){
			 Eyedropper.draw(c);
		 }
			 
		 
		 Protractor.draw(c);
	}

	/**
	 * Draws bottom, the selected layer with its pending stroke, the scene object and top, in that
	 * order. board and last are allocated on first use. How last is combined with board depends on
	 * erase mode, trace with rub, locked, and the layer's alpha.
	 */
	private void drawLayers(Canvas c){
		if(board == null){
			board = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
			boardCanvas = new Canvas(board);
		}
		
		if(last == null){
			last = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
			lastCanvas = new Canvas(last);
		}
		
		ImageFrame frame = FrameManager.getSelected().getSelected();
	
		alphaPaint = frame.getPaint();
		
		// With filter on, both paints must exist so that filtering applies to board and last
		// alike.
		if(filter){
			if(alphaPaint == null)
				alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			
			if(filterPaint == null)
				filterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}else{
			filterPaint = null;
		}
			
		if(alphaPaint != null)
			alphaPaint.setFilterBitmap(filter);
		
		if(filterPaint != null)
			filterPaint.setFilterBitmap(filter);
		
		// When tracing, bottom uses tracePaint at traceOpacity. During transformAll it follows
		// Transformer.matrix.
		if(bottom != null){
			Paint tPaint = null;
			if(trace){
				tPaint = tracePaint;
				tracePaint.setAlpha(traceOpacity);
				tracePaint.setFilterBitmap(filter);
			}
			
			if(transformAll && Transformer.matrix != null)
				c.drawBitmap(bottom, Transformer.matrix, tPaint);
			else
				c.drawBitmap(bottom, 0, 0, tPaint);
		}
		
		// An object layer that onDraw has not yet picked up as sceneObject draws itself, using
		// temp.
		if(FrameManager.getSelected().getSelected().isObject && sceneObject == null){
			FrameManager.getSelected().getSelected().draw(c, temp);
		}else if(board != null && last != null){
			// Raster brushes render the pending stroke here. Erasing with a brush whose type is
			// not SOFT_ERASER draws straight to the screen; everything else renders into last.
			if(!BrushManager.isVectorBrush()){
				if(mode == MODE_ERASE && Symmetry.brush != null && Symmetry.brush.type != BrushManager.SOFT_ERASER){
					FatFinger.draw(c);
				}else{
					FatFinger.draw(lastCanvas);
				}
			}

			// This reads as (neither transform flag set) or (no matrix). So only a transform with
			// a matrix takes the else branch, which draws board through the matrix and leaves last
			// undrawn.
			if(!transform && !transformAll || Transformer.matrix == null){
				
				// A soft-erase preview. temp gets a copy of board, and last punches holes in it
				// with DST_OUT at flow alpha, so board itself is untouched until commit. With flow
				// 128, an opaque stroke pixel removes about half of board's alpha at that point.
				if(mode == MODE_ERASE && Symmetry.brush != null && Symmetry.brush.type == BrushManager.SOFT_ERASER){
					if(temp != null && temp.getWidth() == Camera.w  && temp.getHeight() == Camera.h)
						temp.eraseColor(Color.TRANSPARENT);
					else{
						temp = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
						tempCanvas = new Canvas(temp);
					}
					
					tempCanvas.drawBitmap(board, 0,0, null);
					 
					Paint flowPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 

					flowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
					flowPaint.setAlpha((int)PaintManager.flow);
					
					if(!BrushManager.isVectorBrush()){
						tempCanvas.drawBitmap(last, 0,0, flowPaint);
					}else{
						// A vector stroke is forced into last for this frame only. last is erased
						// right after use, so it never keeps the vector stroke between frames.
						Brush.force = true;
						FatFinger.draw(lastCanvas);
						Brush.force = false;
						tempCanvas.drawBitmap(last, 0,0, flowPaint);
						last.eraseColor(Color.TRANSPARENT);
					}
					
					c.drawBitmap(temp, 0, 0, alphaPaint);
				}else if(trace && rub){
					c.drawBitmap(board, 0,0, alphaPaint);
					
					if(temp != null && temp.getWidth() == Camera.w  && temp.getHeight() == Camera.h)
						temp.eraseColor(Color.TRANSPARENT);
					else{
						temp = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
						tempCanvas = new Canvas(temp);
					}
					if(bottom != null){
						tempCanvas.drawBitmap(bottom, 0,0, null);
					}
					 
					Paint flowPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
					flowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
					flowPaint.setAlpha((int)PaintManager.flow);
					
					if(!BrushManager.isVectorBrush()){
						tempCanvas.drawBitmap(last, 0,0, flowPaint);
					}else{
						Brush.force = true;
						FatFinger.draw(lastCanvas);
						Brush.force = false;
						tempCanvas.drawBitmap(last, 0,0, flowPaint);
						last.eraseColor(Color.TRANSPARENT);
					}
					
					c.drawBitmap(temp, 0, 0, alphaPaint);
				}else if(locked){
					c.drawBitmap(board, 0,0, alphaPaint);
					
					if(temp != null && temp.getWidth() == Camera.w  && temp.getHeight() == Camera.h)
						temp.eraseColor(Color.TRANSPARENT);
					else{
						temp = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
						tempCanvas = new Canvas(temp);
					}
					tempCanvas.drawBitmap(board, 0,0, null);
					 
					Paint flowPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
					flowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					flowPaint.setAlpha((int)PaintManager.flow);
					
					if(!BrushManager.isVectorBrush()){
						tempCanvas.drawBitmap(last, 0,0, flowPaint);
					}else{
						Brush.force = true;
						FatFinger.draw(lastCanvas);
						Brush.force = false;
						tempCanvas.drawBitmap(last, 0,0, flowPaint);
						last.eraseColor(Color.TRANSPARENT);
					}
					
					c.drawBitmap(temp, 0, 0, alphaPaint);
				}else{
					if(BrushManager.isVectorBrush()){
						c.drawBitmap(board, 0, 0, alphaPaint);
						FatFinger.draw(c);
					}else if(alphaPaint != null && alphaPaint.getAlpha() < 255){

						if(temp != null && temp.getWidth() == Camera.w  && temp.getHeight() == Camera.h)
							temp.eraseColor(Color.TRANSPARENT);
						else{
							temp = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
							tempCanvas = new Canvas(temp);
						}
						
						tempCanvas.drawBitmap(board, 0, 0, null);
						
						if(last != null){
							Paint flowPaint = null;
							if(PaintManager.flow < 255){
								flowPaint = new Paint();
								flowPaint.setAlpha((int)PaintManager.flow);
							}

							tempCanvas.drawBitmap(last, 0, 0, flowPaint);
						}
						
						c.drawBitmap(temp, 0, 0, alphaPaint);
					}else{
						// An opaque layer draws board, then last with an alpha that combines flow
						// and the layer alpha. The paint is copied first, so the frame's own paint
						// keeps its alpha.
						c.drawBitmap(board, 0, 0, filterPaint);
						
						if(PaintManager.flow < 255){
							alphaPaint = alphaPaint == null ? new Paint() : new Paint(alphaPaint);
							
							alphaPaint.setAlpha((int)((PaintManager.flow/255 * alphaPaint.getAlpha()/255) * 255));
							alphaPaint.setFilterBitmap(filter);
						}
						
						if(last != null)
							c.drawBitmap(last, 0, 0, alphaPaint);
					}
				}
			}else{
				c.drawBitmap(board, Transformer.matrix, alphaPaint);
			}
		}

		// Drawn after the layer and before top, using the temp copy made in onDraw.
		if(sceneObject != null){
			sceneObject.draw(c, temp);
		}
		
		if(top != null){
			if(transformAll && Transformer.matrix != null)
				c.drawBitmap(top, Transformer.matrix, filterPaint);
			else
				c.drawBitmap(top, 0, 0, filterPaint);
		}
	}
	
	/**
	 * The detector sees each event first, and only events it leaves unhandled reach
	 * handleTouchEvent. Returning true always keeps the view receiving the rest of the gesture.
	 */
	@Override
	public synchronized boolean onTouchEvent(MotionEvent e)   {
		
		if (!mDetector.onTouchEvent(e)) {
	           //gestures handled here the usual way
			handleTouchEvent(e);
			
	    }
		
		return true;
	}
	 
	/**
	 * Walks every pointer in the event and updates finger1 or finger2 from it. Pointer down and up
	 * events are handled once, on the iteration whose index matches the action's pointer index.
	 * Single-pointer moves replay history samples. Two-pointer moves are handled on the second
	 * iteration, after both fingers are updated.
	 */
	private void handleTouchEvent(MotionEvent event){
		int index,action, oIndex, px, py;
		Pointer pointer;
		
		// Any touch ends floating, so stylus button actions do not fire until the next hover
		// enter.
		floating = false;
		
		if(androidVersion >= 14){
			 int buttonState = event.getButtonState();
			 int pressed = (buttonState & (~oldButtonState));
			 oldButtonState = buttonState;
			   
			if ((pressed & MotionEvent.BUTTON_SECONDARY) != 0) {
			   button1Pressed = true;
			}else{
				button1Pressed = false;
			}

			if ((buttonState & MotionEvent.BUTTON_TERTIARY) != 0) {
			   button2Pressed = true;
			}else{
				button2Pressed = false;
			}
		}
		
		int pCount = event.getPointerCount();
		
		for (int pIndex = 0; pIndex < pCount; pIndex++) {
			
			// For example, a raw action of 0x0105 gives oIndex 1 and action 5, which is
			// ACTION_POINTER_DOWN.
			action = event.getAction();
			oIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			action = action & 0xFF;
		
			index = event.getPointerId(pIndex);
			pointer = index == finger1.id ? finger1 : finger2;
			pointer.update(event, pIndex);
			
			px = (int)pointer.x;
			py = (int)pointer.y;
			
			// For pointers of a pointer-down or pointer-up event that are not the acting pointer,
			// the else switch has no matching case, so they are ignored.
			if(action >= MotionEvent.ACTION_POINTER_DOWN && pIndex == oIndex){
				switch (action) {
				case MotionEvent.ACTION_POINTER_DOWN:
					if(usingEraser){
						eraserCancel();
					}if(usingFinger){
						fingerCancel();
					}
					usingEraser = false;
					usingFinger = false;
					
					// multi makes later single-pointer moves and the final up of this gesture
					// return early, until the next ACTION_DOWN clears it.
					multi = true;
					
					px = (int)finger1.x;
					py = (int)finger1.y;
					
					int x2 = (int)finger2.x;
					int y2 = (int)finger2.y;
					
					altPressed = false;
					
					// The first handler returning true claims the two-finger gesture, and the
					// empty bodies stop the chain there.
					if(FrameManager.onMultiDown(px, py, x2, y2)){
						
					}else if(Protractor.onMultiDown(px, py, x2, y2)){
						
					}else if(transform || transformAll){
						Transformer.onMultiDown(px, py, x2, y2);
					}else{
						if(strict){
							StrictTool.onMultiDown(px, py, x2, y2);
						}else if(sceneObject != null){
							sceneObject.onMultiDown(px, py, x2, y2);
						}else if(mode == MODE_HAND){
							Hand.onMultiDown(px, py, x2, y2);
						}else{
							if(fill)
								PaintBucket.cancel();
							
							// Pending stroke pixels are dropped before FatFinger takes the pinch.
							// Message 83 carries Camera.getZoomText.
							last.eraseColor(Color.TRANSPARENT);
							FatFinger.onMultiDown(px, py, x2, y2);
								
							Message msg = Main.handler.obtainMessage(83);
							msg.obj = Camera.getZoomText();
							Main.handler.sendMessage(msg);
					
						}
					}
					
					break;
				case MotionEvent.ACTION_POINTER_UP:
					if(FrameManager.onMultiUp()){
						
					}else if(Protractor.onMultiUp()){
						
					}else if(transform || transformAll){
						Transformer.onMultiUp();
					}else{
						if(sceneObject != null){
							sceneObject.onMultiUp();
						}else if(strict){
							StrictTool.onMultiUp();
						}else if(mode == MODE_HAND){
							Hand.onMultiUp();
						}else{
							// FatFinger receives boardCanvas here, unlike single-finger up paths,
							// which pass lastCanvas.
							FatFinger.onMultiUp(boardCanvas);
							Main.handler.sendEmptyMessage(84);
						}
					}
					
					invalidate();
					break;
				}
			}else{
			switch (action) {
			
				// Starts a gesture. Pressure is read from finger1 and the touch is mapped into
				// canvas coordinates. If the tertiary button is held, the stroke becomes an alt
				// stroke. Otherwise the down goes through the priority chain, ending with the
				// pointer type: eraser end, finger, or plain FatFinger.
				case MotionEvent.ACTION_DOWN:
					multi = false;
					
					Main.handler.sendEmptyMessage(2);
					Pressure.onDown(finger1);
					
					Point p = new Point(finger1.x, finger1.y);
					usingFinger = false;
					usingEraser = false;
					altPressed = false;
					altPressed = button2Pressed;
					
					Camera.applyMatrixToTouch(p);
					
					// Alt and hand downs bypass FrameManager and Protractor, and they do not reset
					// points.
					if(altPressed){
						altDown(px, py, p);
					}else if(mode == MODE_HAND){
						Hand.onDown(px, py);
						invalidate();
					}else{
						requestFocus();
						
							if(FrameManager.onDown(px, py))
								invalidate();
							else if(Protractor.onDown(px, py, p))
								invalidate();
							else if(preview){
								downX = (int)finger1.x;
								downY = (int)finger1.y;
							}else if(transform || transformAll){
								Transformer.onDown(px, py);
							}else{
								if(eyedropper){
									Eyedropper.onDown((int)p.x, (int)p.y);
								}else if(select){
									Selector.onDown((int)p.x, (int)p.y);
								}else if(fill){
									PaintBucket.onDown((int)p.x, (int)p.y);
								}else if(strict){
									StrictTool.onDown((int)p.x, (int)p.y);
								}else if(lasso){
									Lasso.onDown((int)p.x, (int)p.y);
								}else if(sceneObject != null){
									sceneObject.onDown((int)p.x, (int)p.y);
								}else if(pointer.isEraser()){
									eraserDown(px, py, p);
									usingEraser = true;
								}else if(pointer.isFinger()){
									fingerDown(px, py, p);
									usingFinger = true;
								}else{
									FatFinger.onDown((int)p.x, (int)p.y); 
								}
							}
							
							// points restarts with finger1's screen position, which later dirty
							// rectangles are measured from.
							px = (int)finger1.x;
							py = (int)finger1.y;
							
							prevX = p.x;
							prevY = p.y;
							
						  points.clear();
						  points.add(new Point(px, py));
					}
					break;
				case MotionEvent.ACTION_MOVE:
					
					// Only a lone pointer with id 0 draws. If the first finger lifts and a second
					// remains, its id is 1, so its moves are ignored.
					if(pCount == 1 && index == 0){
						if(!multi){
							//walk the historical move points, sampling at most about five of them
							int end = event.getHistorySize(); 
							int start;
							
							if(end <= 5){
								start = 1;
							}else{
								start = 1;
								start += end / 5;
							}
							
							for(int d = 0; d < end + 1; d += start){
								if(d == end){
									pointer.update(event, pIndex);
								}else{
									pointer.updateFromHistory(event, pIndex, d);
								}
							
								Pressure.onMove(finger1);
								p = new Point(finger1.x, finger1.y);
								Camera.applyMatrixToTouch(p);
								
								// Routing follows the flags captured at down (altPressed,
								// usingEraser, usingFinger), so a stroke keeps its tool even if
								// the buttons change.
								if(FrameManager.onMove((int)pointer.x, (int)pointer.y))
									invalidate();
								else if(Protractor.onMove((int)pointer.x, (int)pointer.y, p))
									invalidate();
								else if(altPressed){
									altMove((int)pointer.x, (int)pointer.y, p);
								}else if(usingEraser){
									eraserMove((int)pointer.x, (int)pointer.y, p);
								}else if(usingFinger){
									fingerMove((int)pointer.x, (int)pointer.y, p);
								}else if(mode == MODE_HAND){
										Hand.onMove((int)pointer.x, (int)pointer.y);
										invalidate();
								}else{
									px = (int)finger1.x;
									py = (int)finger1.y;
									
									if(!transform && !transformAll){
										if(eyedropper){
											Eyedropper.onMove((int)p.x, (int)p.y);
											invalidate();
										}else if(fill){
											PaintBucket.onMove((int)p.x, (int)p.y);
											invalidate();
											}else if(strict){
												StrictTool.onMove((int)p.x, (int)p.y);
												invalidate();
											}else if(select){
												Selector.onMove((int)p.x, (int)p.y);
												invalidate();
											}else if(lasso){
												Lasso.onMove((int)p.x, (int)p.y);
												invalidate();
											}else if(sceneObject != null){
												sceneObject.onMove((int)p.x, (int)p.y);
												invalidate();
											}else{
												FatFinger.onMove((int)p.x, (int)p.y);
												
												// The dirty area spans from the third-last recorded
												// point, or the first point while fewer than four
												// exist, to the current one. With 6 points that is
												// index 3. With symmetry on, the whole view is
												// invalidated instead.
												int startIndex = points.size() < 4 ? 0 : points.size() - 3;
												
												Point SuperPoint = points.get(startIndex);
												
												if(Symmetry.type != Symmetry.NONE){
													invalidate();
												}else{
													invalidate(getDirtyRect(SuperPoint.x, SuperPoint.y, px, py));
												}
											}
									}else{
										Transformer.onMove((int)pointer.x, (int)pointer.y);
										invalidate();
									}
									
									px = (int)finger1.x;
									py = (int)finger1.y;
									
									prevX = p.x;
									prevY = p.y;
									
									if(points.isEmpty()){
										points.add(new Point(px, py));
									}
									
									points.add(new Point(px, py));
								}
							}
						}else{
							return;
						}
					}else if(pCount == 2 && pIndex == 1){
						px = (int)finger1.x;
						py = (int)finger1.y;
						
						int x2 = (int)finger2.x;
						int y2 = (int)finger2.y;
						
						if(FrameManager.onMultiMove(px, py, x2, y2))
							invalidate();
						else if(Protractor.onMultiMove(px, py, x2, y2))
							{}
						else if(transform || transformAll){
							Transformer.onMultiMove(px, py, x2, y2);
						}else{
							if(sceneObject != null){
								sceneObject.onMultiMove(px, py, x2, y2);
							}else if(strict){
								StrictTool.onMultiMove(px, py, x2, y2);
							}else if(mode == MODE_HAND){
								Hand.onMultiMove(px, py, x2, y2);
							}else{	
								FatFinger.onMultiMove(px, py, x2, y2);
								Message msg = Main.handler.obtainMessage(83);
								msg.obj = Camera.getZoomText();
								Main.handler.sendMessage(msg);
							}
						}
							
						invalidate();
					}
					break;
				// Ignored after a multi-touch gesture. Otherwise it finishes the tool chosen at
				// down, clears the one-shot eyedropper, select and lasso flags, and resets the
				// per-stroke flags.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if(!multi){
						Pressure.onUp();
						clearFocus();
			
						if(altPressed){
							altUp();
						}else if(usingEraser){
							eraserUp();
						}else if(usingFinger){
							fingerUp();
						}else if(FrameManager.onUp())
							invalidate();
						else if(Protractor.onUp())
							invalidate();
						else if(!transform && !transformAll){
							if(eyedropper){
								Eyedropper.onUp();
								
								eyedropper = false;
							}else if(fill){
								PaintBucket.onUp();
							}else if(strict){
								StrictTool.onUp(lastCanvas);
							}else if(select){
								Selector.onUp();
								
								select = false;
							}
							else if(lasso){
								Lasso.onUp();
								
								lasso = false;
							}else if(sceneObject != null){
								sceneObject.onUp();
							}else if(mode == MODE_HAND){
								Hand.onUp();
							}else{
								FatFinger.onUp(lastCanvas);
							}
						}else{
							Transformer.onUp();
						}	
						
						usingEraser = false;	
						usingFinger = false;
						altPressed = false;
						
						invalidate();
					}else{
						return;
					}
					break;
			}
			}
		}
	}
	
	/**
	 * Screen positions of the current stroke's samples, used to size dirty rectangles. Cleared at
	 * each normal down.
	 */
	List<Point> points = new LinkedList<Point>();
	List<MotionEvent> touches = new LinkedList<MotionEvent>();
	private boolean multi;
	
	/**
	 * Unlike the normal path, prevX and prevY get screen coordinates here, and the eyedropper also
	 * starts at the screen position.
	 */
	private void altDown(int px, int py, Point p){
		prevX = px;
		prevY = py;
		
		points.clear();
		points.add(new Point(px, py));
		
		switch(stylusButton1){
		case STYLUS_1_NONE:
			FatFinger.onDown((int)p.x, (int)p.y);
			
			invalidate();
			break;
		case STYLUS_1_BLEND:
			eyedropper = true;
			Eyedropper.init();
			Eyedropper.onDown(px, py);
			invalidate();
			break;
		}
	}
	
	/**
	 * Uses the same dirty-rectangle rule as an ordinary stroke move.
	 */
	private void altMove(int px, int py, Point p){
		switch(stylusButton1){
		case STYLUS_1_NONE:
			FatFinger.onMove((int)p.x, (int)p.y);
			
			Point SuperPoint = points.get(points.size() < 4 ? 0 : points.size()-3);
			
			if(Symmetry.type != Symmetry.NONE){
				invalidate();
			}else{
				invalidate(getDirtyRect(SuperPoint.x, SuperPoint.y, px, py));
			}
			break;
		case STYLUS_1_BLEND:
			Eyedropper.onMove(px, py);
			invalidate();
			break;
		}
	}
			
	private void altUp(){
		switch(stylusButton1){
		case STYLUS_1_NONE:
			FatFinger.onUp(lastCanvas);
			invalidate();
			break;
		case STYLUS_1_BLEND:
			Eyedropper.onUp();
			eyedropper = false;
			invalidate();
			break;
		}
	}
	
	/**
	 * Holds Brush.blend from before a FINGER_BLEND touch, so fingerUp or fingerCancel can restore
	 * it.
	 */
	private boolean prevBlend;
	
	/**
	 * FINGER_ERASE goes through eraserDown, which switches mode to MODE_ERASE. FINGER_PICKER
	 * samples at screen coordinates.
	 */
	private void fingerDown(int px, int py, Point p){
		switch(fingerMode){
		case FINGER_NONE:
			FatFinger.onDown((int)p.x, (int)p.y);
			invalidate();
			break;
		case FINGER_BLEND:
			prevBlend = Brush.blend;
			Brush.blend = true;
			FatFinger.onDown((int)p.x, (int)p.y);
			invalidate();
			break;
		case FINGER_ERASE:
			eraserDown(px, py, p);
			break;
		case FINGER_PICKER:
			eyedropper = true;
			Eyedropper.init();
			Eyedropper.onDown(px, py);
			invalidate();
			break;
		case FINGER_TRANSLATE:
			Hand.onDown(px, py);
			invalidate();
			break;
		}
	}
	
	private void fingerMove(int px, int py, Point p){
		int startIndex;
			
		Point SuperPoint;
		switch(fingerMode){
			case FINGER_BLEND:
			case FINGER_NONE:
				FatFinger.onMove((int)p.x, (int)p.y);
				
				startIndex = points.size() < 4 ? 0 : points.size() - 3;
				
				SuperPoint = points.get(startIndex);
				
				if(Symmetry.type != Symmetry.NONE){
					invalidate();
				}else{
					invalidate(getDirtyRect(SuperPoint.x, SuperPoint.y, px, py));
				}
				break;
			case FINGER_ERASE:
				eraserMove(px, py, p);
				break;
			case FINGER_PICKER:
				Eyedropper.onMove(px, py);
				invalidate();
				break;
			case FINGER_TRANSLATE:
				Hand.onMove(px, py);
				invalidate();
				break;
		}
	}

	private void fingerUp(){
		switch(fingerMode){
		case FINGER_BLEND:
			Brush.blend = prevBlend;
			//falls through to finish the stroke
		case FINGER_NONE:
			FatFinger.onUp(lastCanvas);
			invalidate();
			break;
		case FINGER_ERASE:
			eraserUp();	
			break;
		case FINGER_PICKER:
			Eyedropper.onUp();
			eyedropper = false;
			invalidate();
			break;
		case FINGER_TRANSLATE:
			Hand.onUp();
			invalidate();
			break;
		}
	}

	/**
	 * Called when a second finger lands. A drawing finger's stroke is destroyed rather than
	 * finished, while FINGER_TRANSLATE still ends the pan with Hand.onUp.
	 */
	private void fingerCancel(){
		switch(fingerMode){
		case FINGER_BLEND:
			Brush.blend = prevBlend;
			//falls through to drop the stroke
		case FINGER_NONE:
			FatFinger.destroy();
			invalidate();
			break;
		case FINGER_ERASE:
			eraserCancel();	
			break;
		case FINGER_PICKER:
			Eyedropper.cancel();
			eyedropper = false;
			invalidate();
			break;
		case FINGER_TRANSLATE:
			Hand.onUp();
			invalidate();
			break;
		}
	}
	
	/**
	 * Wraps the current brush type in a SoftEraser, then re-inits Symmetry. drawLayers checks
	 * Symmetry.brush.type to pick the soft-erase branch.
	 */
	private void eraserDown(int px, int py, Point p){
			mode = MODE_ERASE;
			
			BrushManager.brush = new SoftEraser(BrushManager.getBrush(BrushManager.type));
			
			Symmetry.init();

			FatFinger.onDown((int)p.x, (int)p.y);
			invalidate();
	} 
	
	private void eraserMove(int px, int py, Point p){
		FatFinger.onMove((int)p.x, (int)p.y);
		
		invalidate();
	}
							
	/**
	 * FatFinger.onUp runs while the eraser brush is still active. Only after that are MODE_DRAW
	 * and the normal brush restored.
	 */
	private void eraserUp(){
		FatFinger.onUp(lastCanvas);
			mode = MODE_DRAW;
			BrushManager.create();
			Symmetry.init();
		invalidate();
	}
	
	/**
	 * Same restore as eraserUp, but the stroke is not finished.
	 */
	private void eraserCancel(){
			mode = MODE_DRAW;
			BrushManager.create();
			Symmetry.init();
		invalidate();
	}
	
	/**
	 * Screen area to redraw for a stroke segment. For brush types FREE_POLY and PI and for pixel brushes
	 * it is the whole screen.
	 */
	private Rect getDirtyRect(float px, float py, int x, int y){		
		Rect dirty; 
		
			if(BrushManager.type == BrushManager.FREE_POLY || BrushManager.isPixelBrush() || BrushManager.type == BrushManager.PI){
			dirty = new Rect(0, 0, Camera.screen_w, Camera.screen_h);
		}else{
			int left = (int)Math.min(px, x);
			int top = (int)Math.min(py, y);
			int right = (int)Math.max(px, x);
			int bottom = (int)Math.max(py, y);
			
			// With width 8 and zoom 1 the margin is 8*2*1*2+50 = 82. A segment from (100,100) to
			// (120,90) then gives the rectangle (18, 8, 202, 182), clamped to the screen. Active
			// LazyFinger and FatFinger widen the margin further.
			float magic = PaintManager.width * 2 * Camera.zoom * 2 + 50;
			
			if(LazyFinger.active){
				magic += LazyFinger.radius;
			}
			
			if(FatFinger.active){
				magic += FatFinger.fatMag;
			}
			
			dirty = new Rect((int)(left - magic), (int)(top - magic), (int)(right + magic), (int)(bottom + magic));
			
			if(dirty.left < 0)
				dirty.left = 0;
			if(dirty.top < 0)
				dirty.top = 0;
			if(dirty.right > Camera.screen_w)
				dirty.right = Camera.screen_w;
			if(dirty.bottom > Camera.screen_h)
				dirty.bottom = Camera.screen_h;
		}

	    return dirty;
	}
	
	/**
	 * Merges last into board at flow alpha, so flow 128 commits stroke pixels at about half
	 * opacity, then clears last. It does nothing for locked brush types. boardCanvas must already
	 * exist; drawLayers and clear assign it.
	 */
	public static void saveLast(){
		if(BrushManager.isBrushLocked(BrushManager.type))
			return;
			
		Paint paint = new Paint();
		paint.setAlpha((int)PaintManager.flow);
		
		if(last == null){
			last = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
			lastCanvas = new Canvas(last);
		}
		
		boardCanvas.drawBitmap(last, 0, 0, paint);
		last.eraseColor(Color.TRANSPARENT);
	}
	
	/**
	 * Camera.fullscreen runs before the frames load.
	 */
	public void load(){
		Camera.fullscreen();
		
		FrameManager.load();
	}
	
	/**
	 * Ends scene object editing and saves the frames.
	 */
	public static void set(){
		if(sceneObject != null){
			sceneObject.editing = false;
			sceneObject = null;
			FrameManager.save(false); 
		}
	}
		
	/**
	 * Does not invalidate this view; it only sends message 80 to Main when that handler exists.
	 */
	public static void redraw(){
		if(Main.handler != null){
			Main.handler.sendEmptyMessage(80);
		}
	}

	/**
	 * With bottom null, onDraw goes back to drawing the paper rectangle.
	 */
	public static void destroy(){
		top = null;
		bottom = null;
	}
	
	public void deselectTools(){
		select = false;
		fill = false;
		lasso = false;
		redraw();
	}
	
	/**
	 * The parameter shadows the static field, so the class name is needed to assign it.
	 */
	public void changeMode(int mode){
		MainView.mode = mode;
	}

	/**
	 * Starts an empty project. It applies the zero-size fallback, resets the trace flags and frame
	 * index, creates new board and last bitmaps, deletes the project named by Main.projectName and
	 * reloads the frames.
	 */
	public static void clear(){
		if(Camera.w == 0)
			Camera.w = Camera.screen_w;
		
		if(Camera.h == 0)
			Camera.h = Camera.screen_h;
		
		lock = false;
		rub = false;
		trace = false;
		
		FrameManager.frame = 0;
		board = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
		last = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
		boardCanvas = new Canvas(board);
		lastCanvas = new Canvas(last);
		FrameManager.clear();
		FrameManager.delete(Main.projectName);
		PaperManager.refresh();
		FrameManager.load();
		
		if(Main.handler != null){
			Main.handler.sendEmptyMessage(80);
		}
	}
	
	/**
	 * The next touch-down samples a colour, and the up that follows clears the flag.
	 */
	public void forceEyedropper(){
		Eyedropper.init();
		eyedropper = true;
		redraw();
	}

	/**
	 * Assigned in the constructor, so fadeOut needs a MainView to have been built first.
	 */
	private static Handler handler;
	
	/**
	 * Starting at 255, the handler runs 26 passes (255, 245 and so on down to 5). Each pass keeps
	 * about 215/255 of the alpha, which leaves roughly 1 percent of it at the end.
	 */
	public static void fadeOut(){
		if(last == null){
			last = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
			lastCanvas = new Canvas(last);
		}
		
		handler.sendEmptyMessage(255);
	}
}
