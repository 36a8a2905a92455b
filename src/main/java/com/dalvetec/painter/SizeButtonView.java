/*
 * Draws a pair of round buttons in the bottom corner of the view, mirrored left to right, and
 * turns touches on them into brush-size picking or messages to PainterMain.handler. init lays out
 * all geometry from the view size, draw paints the buttons and, while a drag is picking a size, a
 * dial with a preview circle, and onTouchEvent routes events to onDown, onMove and onUp. The touch
 * methods share the flags touched, changeBrush, pickSize and sizeAltPressed: onDown sets them from
 * the button hit, onMove switches to pickSize once the finger leaves both buttons, and onUp
 * applies or dispatches the result. A Handler loop animates a ripple circle until cancel is set.
 */
package com.dalvetec.painter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.interpolators.DecelInterpolator;
import com.dalvetec.infinitestudio.interpolators.Interpolator;
import com.dalvetec.infinitestudio.interpolators.LinearInterpolator;
import com.dalvetec.infinitestudio.sketchbook.Symmetry;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.SoftEraser;
import com.dalvetec.infinitestudio.utils.UsefulMethods;
import com.dalvetec.painter.brushes.miscellaneous.Eraser;
import com.dalvetec.painter.brushes.miscellaneous.Knife;
import com.dalvetec.painterfull.PainterMain;
import com.dalvetec.painterfull.R;

public class SizeButtonView extends View {
	
	private Drawable button, pressure, button2;
	private Handler handler;
	int h;
	int center;
	boolean touched;
	Context context;
	Resources res;
	public int prevX;
	public int prevY;
	static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Gesture state: changeBrush after touching the size button, sizeAltPressed for the other
	 * button, pickSize while dragging the dial; onUp acts on the first one set in the order
	 * pickSize, sizeAltPressed, changeBrush.
	 */
	private boolean changeBrush, pickSize, sizeAltPressed;
	/**
	 * Size computed in onMove from the drag angle, shown in the dial preview and written to
	 * PaintManager.width on release.
	 */
	private float newSize;
	public Paint sizeFront;
	private RectF oval = new RectF();
	private RectF innerOval = new RectF();
	private RectF bounds = new RectF();
	private RectF altBounds = new RectF();
	/**
	 * bounds and altBounds live in the mirrored drawing space; sizeBounds and pressureBounds are
	 * the same circles reflected to screen x = w - x, so every hit test uses these two.
	 */
	private RectF sizeBounds = new RectF();
	private RectF pressureBounds = new RectF();
	/**
	 * Runs from the dial centre to the finger; onMove re-initialises it on each pick move and draw
	 * reads it.
	 */
	Line line = new Line(0, 0, 0, 0);
	public Paint sizeBack;
	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Ripple radius; 0 stops draw from painting the ripple.
	 */
	private float circleR = 0;
	private Interpolator interp = new DecelInterpolator(1);
	/**
	 * Set by any move, release or other touch action to end the ripple loop.
	 */
	private boolean cancel = false;
	private Interpolator accel = new LinearInterpolator();

	public SizeButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		sizeBack = new Paint(Paint.ANTI_ALIAS_FLAG);
        sizeFront = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.context = context;
		res = context.getResources();
	}
	
	public void init() {
		// The message code is the animation step: each step redraws and posts the next one, so the
		// loop runs on the UI thread without a timer.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int ms = msg.what;
				if(ms < 200) {
					// Alpha fades from 200 at step 0 to 5 at step 195; when cancelled it is also
					// scaled by ((255 - ms) / 255)^6, e.g. at step 100 by about 0.05, giving alpha
					// 5.
					circlePaint.setAlpha((int)((cancel?Math.pow((255 - ms) / 255f, 6) :1) * (255 - (ms + 55))));
					// Radius starts at a tenth of the width and grows by up to 0.75 w, scaled by
					// the decelerating interpolator's value for ms out of 200.
					circleR = w * (0.1f) + interp.interpolate(1, ms, 200) * w * (0.75f);
					postInvalidate();
					// Steps of 5 give 40 frames from 0 to 195; at 200 the loop restarts after 200
					// ms unless cancel is set, in which case circleR drops to 0.
					handler.sendEmptyMessage(ms + 5);
				} else if(!cancel) handler.sendEmptyMessageDelayed(0, 200);
				else circleR = 0;
			}
		};
		this.button2 = res.getDrawable(R.drawable.colorbutton);
		this.button = res.getDrawable(R.drawable.colorbutton2);
		this.pressure = res.getDrawable(R.drawable.eraser_head);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
        sizeBack.setColor(Color.WHITE);
        sizeBack.setStyle(Paint.Style.FILL);
        sizeFront.setColor(Color.DKGRAY);
        sizeFront.setStyle(Paint.Style.STROKE);
        sizeFront.setStrokeWidth(3);
        
        circlePaint.setColor(Color.LTGRAY);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2);
        
        stroke.setColor(Color.LTGRAY);
		stroke.setDither(true);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeJoin(Paint.Join.ROUND);
		stroke.setStrokeCap(Paint.Cap.ROUND);
		stroke.setStrokeWidth(3);
		stroke.setShadowLayer(2, 1, 1, Color.DKGRAY);
		
		// Dial centre sits one tenth of the width from the corner; for w = 800, center is 80 and
		// radius is 635.
		center = w / 10;
        int radius = w - (w / 5) - 5;
		oval.set(center - radius, h - center - radius, center + radius, h - center + radius);
		innerOval = new RectF(oval.left + 32, oval.top + 32, oval.right - 32, oval.bottom - 32);
        
        int dh = w / 4;
        int dw = UsefulMethods.getAdjustedValue(211, dh, 352); //get width relative to height
        int cx = (int)(0.27272728f*dw);
        // Button radii scale 93 and 65 by dh / 211; for w = 800, dh is 200, so r is 88 and rb is
        // 61.
        int r = (int)(93 * ((float)dh / 211f));
        int cy = (int)(h - 0.44549763f*dh);
        int ax = (int)(0.73295456f*dw);
        int ay = (int)(h - 0.3270142f*dh);
        int rb = (int)(65 * ((float)dh / 211f));
        button.setBounds(0, h - dh, dw, h);
        
        bounds.set(cx - r, cy - r, cx + r, cy + r);
        altBounds.set(ax - rb, ay - rb, ax + rb, ay + rb);
        
        Rect altRect = new Rect();
        altRect.set(ax - rb, ay - rb, ax + rb, ay + rb);
        dw = UsefulMethods.getAdjustedValue(211, dh, 234);
        button2.setBounds(0, h - dh, dw, h);
        int rw = dw * 2 / 5;
        UsefulMethods.getAdjustedValue(100, rw, 200);
        // Mirror of the draw-space circles, matching the canvas.scale(-1, 1, w/2, 0) flip used in
        // draw.
        sizeBounds.set(w - cx - r, cy - r, w - cx + r, cy + r);
        pressureBounds.set(w - ax - rb, ay - rb, w - ax + rb, ay + rb);
        pressure.setBounds(altRect.left, altRect.top, altRect.right, altRect.bottom);
        dw = (3 * w) / 4;
        dw = UsefulMethods.getAdjustedValue(500, dw, 100);
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Width and height are unknown until layout, so the first draw only measures, builds the
		// geometry and schedules another frame; w is static, so all instances share it.
		if(w == 0 || h == 0) {
            w = getWidth();
            h = getHeight();
            init();
            postInvalidateDelayed(50);
            return;
		}
		if(pressure == null || button == null || button2 == null) return;
        // Brush type -3 hides the whole control.
        if(Symmetry.brush != null && Symmetry.brush.type == -3) return;
        float cr = oval.width() / 2f;
        if(circleR > 0) {
            // Painted before the mirror is applied, so its centre is reflected by hand onto the
            // on-screen size button.
            canvas.drawCircle(w - bounds.centerX(), bounds.centerY(), circleR, circlePaint);
        }
        
        // Mode 2 shows only the ripple.
        if(PainterMainView.mode == 2) return;
        
	    //draw the angled line thing
	    if(pickSize) {
            // The quarter arc of the dial is drawn in a flipped, rotated frame and restored before
            // the lines, which use screen coordinates.
            canvas.save();
            canvas.scale(-1, 1, w/2, 0);
            canvas.rotate(270, w / 10, h - w / 10);
            canvas.translate(-1, -1);
            canvas.drawArc(oval, 0, 90, true, stroke);
            canvas.restore();
            
            //left side
            float startAngle = (float)(Math.PI + PaintManager.width / 100f * Math.PI / 2f);
            // Marks the current width: 0 points at angle π and 100 at 3π/2.
            int x1 = (int)line.x1;
            int y1 = (int)line.y1;
            int x2 = (int)(x1 + cr * Math.cos((double)startAngle));
            int y2 = (int)(y1 + cr * Math.sin((double)startAngle));
            canvas.drawLine(x1, y1, x2, y2, stroke);
            
            //line that follows the circle
            float angle = line.getAngle();
            // Clamps the finger direction to the quarter from π to 3π/2 that onMove maps to sizes.
            if(angle <= Math.PI * 2 && angle >= Math.PI * (3f / 2f)) {
                angle = (float) (Math.PI * (3f / 2f));
            } else if(angle <= Math.PI && angle >= 0) {
                angle = (float) Math.PI;
            }
            x1 = (int)line.x1;
            y1 = (int)line.y1;
            x2 = (int)(x1 + cr * Math.cos(angle));
            y2 = (int)(y1 + cr * Math.sin(angle));
            canvas.drawLine(x1, y1, x2, y2, stroke);
            
            int cx = x2;
            int cy = y2;
            canvas.drawCircle(cx, cy, w / 10, sizeBack);
            // The inner ring shows the pending size; newSize 50 with w = 800 gives radius 40
            // inside the 80 px backing circle.
            canvas.drawCircle(cx + 1, cy + 1, newSize / 100f * (float)w / 10f, sizeFront);
            canvas.drawCircle(cx, cy, w / 10, stroke);
        }
        // Only modes 0 and -1 draw the buttons; the save here pairs with the restore after
        // button.draw.
        if(PainterMainView.mode != 0 && PainterMainView.mode != -1) {
            return;
        } else {
            canvas.save();
            canvas.scale(-1, 1, w/2, 0);
        }
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2f, sizeBack);
        canvas.drawCircle(altBounds.centerX(), altBounds.centerY(), altBounds.width() / 2f, sizeBack);
        // With no brush or brush type -1, the eraser-head image goes on the size button at alpha
        // 100 and the current brush head on the other button; otherwise the two swap.
        if(Symmetry.brush == null || Symmetry.brush.type == -1) {
            int l = (int)(bounds.centerX() - bounds.width() / 3f);
            int t = (int)(bounds.centerY() - bounds.height() / 3f);
            int r = (int)(bounds.centerX() + bounds.width() / 3f);
            int b = (int)(bounds.centerY() + bounds.height() / 3f);
    		pressure.setBounds(l, t, r, b);
    		pressure.setAlpha(100);
    		canvas.save();
            canvas.scale(-1, 1, bounds.width() / 2f, 0);
    		pressure.draw(canvas);
            canvas.restore();
    		pressure.setAlpha(255);
            l = (int)(altBounds.centerX() - altBounds.width() / 3f);
            t = (int)(altBounds.centerY() - altBounds.height() / 3f);
            r = (int)(altBounds.centerX() + altBounds.width() / 3f);
            b = (int)(altBounds.centerY() + altBounds.height() / 3f);
            // The head image is chosen by BrushManager.type through PainterImageManager.getHeadId
            // and decoded on each draw.
            BitmapDrawable dr = new BitmapDrawable(PainterMain.res, BitmapFactory.decodeResource(context.getResources(),PainterImageManager.getHeadId(BrushManager.type)));
            dr.setBounds(l, t, r, b);
            canvas.save();
            canvas.scale(-1, 1, altBounds.centerX(), 0);
            dr.draw(canvas);
            canvas.restore();
    		// Ring radius follows the current width: width 50 on a 176 px button gives 44.
    		canvas.drawCircle(bounds.centerX(), bounds.centerY(), PaintManager.width / 100f * bounds.width() / 2f, sizeFront);
        } else {
            int l = (int)(altBounds.centerX() - altBounds.width() / 3f);
            int t = (int)(altBounds.centerY() - altBounds.height() / 3f);
            int r = (int)(altBounds.centerX() + altBounds.width() / 3f);
            int b = (int)(altBounds.centerY() + altBounds.height() / 3f);
            pressure.setBounds(l, t, r, b);
            canvas.save();
            canvas.scale(-1, 1, altBounds.centerX(), 0);
            pressure.draw(canvas);
            canvas.restore();
            l = (int)(bounds.centerX() - bounds.width() / 3f);
            t = (int)(bounds.centerY() - bounds.height() / 3f);
            r = (int)(bounds.centerX() + bounds.width() / 3f);
            b = (int)(bounds.centerY() + bounds.height() / 3f);
            BitmapDrawable dr = new BitmapDrawable(PainterMain.res, BitmapFactory.decodeResource(context.getResources(),PainterImageManager.getHeadId(BrushManager.type)));
            dr.setBounds(l, t, r, b);
            dr.setAlpha(100);
            canvas.save();
            canvas.scale(-1, 1, bounds.width() / 2f, 0);
            dr.draw(canvas);
            canvas.restore();
            dr.setAlpha(255);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), PaintManager.width / 100f * bounds.width() / 2f, sizeFront);
        }
		button.draw(canvas);
        canvas.restore();
	}

	/**
	 * Returns true only when a button is hit, so touches elsewhere are not consumed.
	 */
	public boolean onDown(int x, int y) { //touch down
	    if(Symmetry.brush != null && Symmetry.brush.type == -3) return false;
	    touched = false;
        if(PainterMainView.mode == 2) return false;
        if(sizeBounds.contains(x, y) || pressureBounds.contains(x, y)) {
            if(((PainterMainView.mode == 0 || PainterMainView.mode == -1) && sizeBounds.contains(x, y))){
                changeBrush = true;
            } else if(Symmetry.brush != null && Symmetry.brush.type == -2) {
                return false;
            }
            // The second button counts only in modes 0 or -1 with a brush present whose type is
            // not -2.
            if((PainterMainView.mode == 0 || PainterMainView.mode == -1) && PainterMainView.mode != 5 && Symmetry.brush != null && Symmetry.brush.type != -2 && pressureBounds.contains(x, y)) {
                sizeAltPressed = true;
            }
			touched = true;
			prevX = x;
			prevY = y;
		} else return false;
		return true;
	}
	
	private void launchCircle() {
	    cancel = false;
        handler.sendEmptyMessage(0);
	}

	public boolean onMove(int x, int y) {
	    if(Symmetry.brush != null && Symmetry.brush.type == -3) return false;
		if(touched) {
		    // Sliding back onto a button cancels picking and reselects that button; message 223 is
		    // posted on each such move.
		    if(((PainterMainView.mode == 0 || PainterMainView.mode == -1) && Symmetry.brush != null && Symmetry.brush.type != -2 && pressureBounds.contains(x, y))) {
		        PainterMain.handler.sendEmptyMessage(223);
		        sizeAltPressed = true;
		        pickSize = false;
		    } else if(PainterMainView.mode != 6 && sizeBounds.contains(x, y)) {
		        PainterMain.handler.sendEmptyMessage(223);
		        pickSize = false;
		        sizeAltPressed = false;
		        changeBrush = true;
		    } else if(changeBrush || pickSize || sizeAltPressed) {
    			// Angles are measured about the dial centre at (w - w/10, h - w/10), which is the
    			// on-screen position of the oval centre.
    			line.init(w - (w / 10), h - (w / 10), x, y);
    			float angle = line.getAngle();
    			line.getLength();
    			// Maps angle π to p = -1 and 3π/2 to p = 0; for 5π/4, p is -0.5.
    			float p = (float)((angle - Math.PI * (3f / 2f)) / (Math.PI / 2));
    			// clamp the size fraction outside the picking quarter
    			if(angle <= Math.PI * 2 && angle >= Math.PI * (3f / 2f)) {
    			    // Clamped: the lower quarter from 3π/2 to 2π gives the largest size, and
    			    // angles from 0 to π give the smallest.
    			    p = 0;
    			} else if(angle <= Math.PI && angle >= 0) {
    			    p = 1;
    			}
                // 100 * (1 - |p|) turns p into a size, e.g. p = -0.5 gives 50, then passes it
                // through the linear interpolator.
                newSize = accel.interpolate(100, 100 * (1 - Math.abs(p) / 1), 100);
                pickSize = true;
                sizeAltPressed = false;
                PainterMain.handler.sendEmptyMessage(222);
                cancel = true;
    		}
			prevX = x;
			prevY = y;
			return true;
		}
		return false;
	}

	public boolean onUp() {
	    // Message 223 is posted and the ripple stopped before any early return.
	    cancel = true;
	    PainterMain.handler.sendEmptyMessage(223);
	    if(Symmetry.brush != null && Symmetry.brush.type == -3) return false;
		if(touched) {
			if(pickSize) {
				// Width is set on PaintManager before either manager's create runs, so the rebuilt
				// brush picks up the new size.
				PaintManager.width = newSize;
				PaintManager.paint.setStrokeWidth(newSize);
				PaintManager.create();
				// Called with the current type before BrushManager.create rebuilds the brush.
				BrushManager.savePrevBrushSettings(BrushManager.type);
				// Types -3, -2 and -1 are rebuilt and then wrapped as Knife, Eraser or SoftEraser
				// around a copy; other types only need create.
				if(BrushManager.brush.type == -3) {
				    BrushManager.create();
				    BrushManager.brush = new Knife(BrushManager.brush.copy());
				} else if(BrushManager.brush.type == -2) {
				    BrushManager.create();
                    BrushManager.brush = new Eraser(BrushManager.brush.copy());
                } else if(BrushManager.brush.type == -1) {
                    BrushManager.create();
                    BrushManager.brush = new SoftEraser(BrushManager.brush.copy());
                } else BrushManager.create();
				// Symmetry is re-initialised after the brush is replaced.
				Symmetry.init();
				pickSize = false;
			} else if(sizeAltPressed) {
                PainterMain.handler.sendEmptyMessage(255);
            } else if(changeBrush) {
			    // Message 277 is not sent for brush type -2 or in mode 5.
			    if(BrushManager.brush.type != -2 && PainterMainView.mode != 5) PainterMain.handler.sendEmptyMessage(277);
			}
			// Flags are cleared only after a handled touch; an unhandled release leaves them as
			// they were.
			touched = false;
			sizeAltPressed = false;
			changeBrush = false;
			return true;
		}
		return false;
	}
	
	public static int size = 0;
	private SharedPreferences prefs;
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    // Re-reads the size and rebuilds the handler, drawables and geometry each time focus
	    // changes.
	    w = getWidth();
	    h = getHeight();
	    init();
	    invalidate();
	}
	
	static int w;
	
	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
	    // pressure is null until init has run, so touches are ignored before the first layout.
	    if(pressure == null) return false;
		float x = event.getX();
		float y = event.getY();
		boolean result = false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				result = onDown((int)x, (int)y);
				break;
			case MotionEvent.ACTION_UP:
				result = onUp();
				break;
			case MotionEvent.ACTION_MOVE:
				result = onMove((int)x, (int)y);
				break;
			default:
			    // Other actions, such as a cancelled gesture, only stop the ripple and leave the
			    // touch flags set.
			    cancel = true;
			    break;
		}
		invalidate();
		return result;
	}
}
