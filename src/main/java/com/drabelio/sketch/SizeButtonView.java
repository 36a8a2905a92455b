/*
 * Draws two round brush controls mirrored into the bottom-right corner and turns drags that start
 * on them into a new brush width. init lays out the circles in unmirrored coordinates and also
 * builds their mirrored hit rectangles. draw paints the circles through a horizontal flip, so the
 * drawn and hit-tested shapes line up on screen. onTouchEvent routes down, move and up to onDown,
 * onMove and onUp, which share the touched, changeBrush, pickSize and sizeAltPressed flags. A drag
 * away from the buttons enters size picking, and releasing writes the width into PaintManager and
 * rebuilds the brush, while a Handler loop animates an expanding ring until cancel is set.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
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

import com.dalvetec.painterfull.Main;
import com.dalvetec.painterfull.R;
import com.drabelio.custom.anim.interpolators.DecelInterpolator;
import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.custom.anim.interpolators.LinearInterpolator;
import com.drabelio.sketch.brushes.Symmetry;
import com.drabelio.sketch.brushes.miscellaneous.Eraser;
import com.drabelio.sketch.brushes.miscellaneous.Knife;
import com.drabelio.sketch.brushes.miscellaneous.SoftEraser;

import custom.utils.Line;
import custom.utils.UsefulMethods;

public class SizeButtonView extends View {

	public Paint sizeBack = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint sizeFront = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static int size = 0;
	/**
	 * Static, so every instance shares it; draw and onWindowFocusChanged refresh it from this
	 * view's width, and init, draw and onMove derive all geometry from it.
	 */
	static int w;
	int h,center;
	private Drawable button;
	private Drawable button2;
	private Drawable pressure;
	private Interpolator accel = new LinearInterpolator();
	private RectF oval = new RectF();
	private RectF innerOval = new RectF();
	private RectF bounds = new RectF();
	private RectF altBounds = new RectF();
	private RectF sizeBounds = new RectF();
	private RectF pressureBounds = new RectF();
	/**
	 * True from a down on either button until onUp; onMove and onUp do nothing while it is false.
	 */
	boolean touched;
	private boolean changeBrush;
	/**
	 * Set once a drag leaves both buttons; while true, draw shows the arc and onUp commits
	 * newSize.
	 */
	private boolean pickSize; 
	/**
	 * Set when the touch is on the pressure button; onUp then sends message 55 to Main.handler
	 * instead of committing a size.
	 */
	private boolean sizeAltPressed;
	/**
	 * Holds the pivot-to-finger line that onMove fills from the corner point (w - w/10, h - w/10);
	 * draw reads its start point for both arc lines.
	 */
	Line line = new Line(0, 0, 0, 0);
	/**
	 * Candidate width from the last drag, written to PaintManager only on release.
	 */
	private float newSize;
	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Radius of the animated ring; 0 hides it in draw.
	 */
	private float circleR = 0;
	private Interpolator interp = new DecelInterpolator(1);
	private SharedPreferences prefs;
	/**
	 * When true, the ring fades faster and the loop stops after its current pass instead of
	 * restarting.
	 */
	private boolean cancel = false;
	
	Context context;
	Resources res;
	
	private Handler handler;
	
	public SizeButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		res = context.getResources();
	}
		
	/**
	 * Depends on w and h, so draw and onWindowFocusChanged read the view size before calling it;
	 * each call replaces the Handler and recomputes every rectangle.
	 */
	public void init()
	{
		// animates an expanding, fading ring; restarts until cancelled
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// msg.what carries the frame time, stepping by 5 from 0 to 200, so one pass is 40
				// messages posted back to back.
				int time = msg.what;
				if(time < 200)
				{
					double fade = 1;
					// Alpha falls from 200 at time 0 to 5 at time 195; once cancelled it is also
					// scaled by ((255 - time)/255)^6, about 0.05 at time 100, so the ring vanishes
					// quickly.
					if(cancel) fade = Math.pow(((float)(255-time)/255),6);
					circlePaint.setAlpha((int)(fade*(255-(time+55))));
					
					float perc = interp.interpolate(1, time, 200);
					// With perc 0 the ring starts at w/10 and grows by three quarters of w times
					// perc.
					circleR = (.1f*w)+(perc*w)*.75f;
					postInvalidate();
					handler.sendEmptyMessage(time+5);
				}else{
					// At the end of a pass the ring restarts from 0 after 200 ms unless cancelled,
					// in which case it is hidden.
					if(!cancel) handler.sendEmptyMessageDelayed(0, 200);
					else circleR = 0;
				}
			}
		};
		
		button2 = res.getDrawable(R.drawable.colorbutton);
		button = res.getDrawable(R.drawable.colorbutton2);
		pressure = res.getDrawable(R.drawable.eraser_head);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		sizeBack.setColor(Color.WHITE);
		sizeBack.setStyle(Style.FILL);
		sizeFront.setColor(Color.DKGRAY);
		sizeFront.setStyle(Style.STROKE);
		sizeFront.setStrokeWidth(3);
		
		circlePaint.setColor(Color.LTGRAY);
		circlePaint.setStyle(Style.STROKE);
		circlePaint.setStrokeWidth(2);
		
		stroke.setColor(Color.LTGRAY);
		stroke.setDither(true);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeJoin(Paint.Join.ROUND);
		stroke.setStrokeCap(Paint.Cap.ROUND);
		stroke.setStrokeWidth(3);
		stroke.setShadowLayer(2, 1, 1, Color.DKGRAY);
		
		
		// The arc oval is centred on (w/10, h - w/10), which the mirror in draw maps onto the
		// onMove pivot; with w 500, center is 50 and the radius is 395. This local size shadows
		// the static field.
		center = w/10;
		int size = w-(w/5)-5;
		oval.set(center-size, h-center-size, center+size, h-center+size);
		innerOval = new RectF(oval.left+32, oval.top+32, 
				oval.right-32, oval.bottom-32);
		
		int wh = w/4;
		int wb;
		// wb is the button width; buffer and the eye values are fixed ratios of wb, and radius and
		// eyeR scale with wh/211, so wh 211 gives radius 93 and eyeR 65.
		wb = UsefulMethods.getAdjustedValue(211,w/4,352);
		int buffer = (int)(.27272727272f*wb);
		int radius = (int)(93*(wh/211f));
		int centerY = (int)(h-(.44549763f*wh));
		int eyeX = (int)(.73295456f*wb);
		int eyeY = (int)(h-(.3270142f*wh));
		int eyeR = (int)(65*(wh/211f));

		button.setBounds(0, h-wh, wb, h); 
		// bounds and altBounds hold the main and eye circles in unmirrored coordinates, and draw
		// paints them through a horizontal flip.
		bounds.set((buffer)-radius, centerY-radius, (buffer)+radius, centerY+radius);
		altBounds.set((eyeX)-eyeR, (eyeY)-eyeR, eyeX+eyeR, eyeY+eyeR);
		// This local Rect shadows the field only to give pressure integer bounds below; the RectF
		// field keeps the same values.
		Rect altBounds = new Rect();
		altBounds.set((eyeX)-eyeR, (eyeY)-eyeR, eyeX+eyeR, eyeY+eyeR);
		
		//make size button rect
		wb = UsefulMethods.getAdjustedValue(211,w/4,234);
		button2.setBounds(0, h-wh, wb, h);
		
		int cWid = (int)(.4f*wb);
		int eX = UsefulMethods.getAdjustedValue(100,cWid,200);
		
		// The hit rectangles mirror bounds and altBounds about the vertical centre line, because
		// touches arrive in screen coordinates while the drawing is flipped.
		sizeBounds.set((w-buffer)-radius, centerY-radius, (w-buffer)+radius, centerY+radius);
		
		pressureBounds.set((w-eyeX)-eyeR, (eyeY)-eyeR, (w-eyeX)+eyeR, eyeY+eyeR);
		
		
		pressure.setBounds(altBounds.left, altBounds.top, altBounds.right, altBounds.bottom);
		
		int dwt = (int)((w*3)/4);
		int dx;
		dx = UsefulMethods.getAdjustedValue(500, (w*3)/4, 100);
	}
	/**
	 * Static, so it is created before any init call configures it, and every instance shares this
	 * one stroke paint.
	 */
	static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	@Override
	public void draw(Canvas canvas)
	{
		// The first draw with no size yet only records the view size, builds the layout and
		// schedules another draw 50 ms later.
		if(w == 0 || h == 0)
		{
			w = this.getWidth();
			h = this.getHeight();
			
			init();
			postInvalidateDelayed(50);
			return;
		}else if(pressure == null || button == null || button2 == null 
				|| (Symmetry.brush != null && Symmetry.brush.type == BrushManager.KNIFE))
		{
			// Nothing is drawn until the drawables are loaded, nor while the knife brush is
			// active.
			return;
		}
		
		// Centred at w - bounds.centerX(), which is the on-screen centre of the size button.
		if(circleR > 0)
			canvas.drawCircle(w-bounds.centerX(), bounds.centerY(), circleR, circlePaint);
		
		// r equals the arc radius from init, so both lines drawn below end on the arc.
		float r = oval.width()/2;
		if(MainView.mode != MainView.MODE_LAYERS)
		{
			
			if(pickSize)
			{
				//arc
				canvas.save();
				// Mirror first, then rotate about the unmirrored pivot, so the 90-degree wedge
				// lands around the on-screen corner point.
				canvas.scale(-1, 1, w/2, 0);
				canvas.rotate(270, w/10, h-(w/10));
				canvas.translate(-1,-1);
				canvas.drawArc(oval, 0, 90, true, stroke);
				canvas.restore();
				
				//make static line fit on ellipse
				float rr = (float)(Math.PI+((float)PaintManager.width/100)*(Math.PI/2));
				int x1 = (int)line.x1, y1 = (int)line.y1;
				int x2 = (int)(x1+(r)*Math.cos(rr)), y2 = (int)(y1+(r)*Math.sin(rr));
				canvas.drawLine(x1, y1, x2, y2, stroke);
				
				//make moving line fit on ellipse
				rr = (float)line.getAngle();
				// Angles in [3pi/2, 2pi] snap to 3pi/2 and angles in [0, pi] snap to pi, keeping
				// the line inside the arc's quarter; onMove uses the same ranges.
				rr = rr <= Math.PI*2 && rr >= Math.PI*3/2 ? (float)(3*(Math.PI/2)) : rr;
				rr = rr <= Math.PI && rr >= 0 ? (float)Math.PI : rr;
				x1 = (int)line.x1;
				y1 = (int)line.y1;
				x2 = (int)(x1+(r)*Math.cos(rr));
				y2 = (int)(y1+(r)*Math.sin(rr));
				canvas.drawLine(x1, y1, x2, y2, stroke);
				
				// The puck at the end of the line previews newSize with an inner circle of radius
				// w/10 times newSize/100.
				canvas.drawCircle(x2, y2, w/10, sizeBack);
				canvas.drawCircle(x2+1, y2+1, w/10f*(newSize/100), sizeFront);
				canvas.drawCircle(x2, y2, w/10, stroke);
			}
			
			if(MainView.mode == MainView.MODE_DRAW || MainView.mode == MainView.MODE_ERASE)
			{
				// Everything up to the matching restore is drawn mirrored about w/2, so bounds
				// appears where sizeBounds is hit-tested.
				canvas.save();
				canvas.scale(-1, 1, w/2, 0);
				
				canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width()/2, sizeBack);
				canvas.drawCircle(altBounds.centerX(), altBounds.centerY(), altBounds.width()/2, sizeBack);
				// With a brush other than the soft eraser, the pressure icon sits in the eye
				// circle and the brush head in the main one; otherwise the two swap.
				if(Symmetry.brush != null && Symmetry.brush.type != BrushManager.SOFT_ERASER)
				{
					int left = (int)(altBounds.centerX()-(altBounds.width()/3));
					int top = (int)((altBounds.centerY())-(altBounds.height()/3));
					int right = (int)((altBounds.centerX())+(altBounds.width()/3));
					int bottom = (int)((altBounds.centerY())+(altBounds.height()/3));
					pressure.setBounds(left, top, right, bottom);
					canvas.save();
					// A second flip about the icon's own centre undoes the outer mirror for the
					// icon image.
					canvas.scale(-1, 1, altBounds.centerX(), 0);
					pressure.draw(canvas);
					canvas.restore();
					
					
					left = (int)(bounds.centerX()-(bounds.width()/3));
					top = (int)((bounds.centerY())-(bounds.height()/3));
					right = (int)((bounds.centerX())+(bounds.width()/3));
					bottom = (int)((bounds.centerY())+(bounds.height()/3));
					BitmapDrawable dr;
					// The head bitmap is decoded from resources on every draw, chosen by
					// BrushManager.type.
					dr = new BitmapDrawable(Main.res,
							BitmapFactory.decodeResource(context.getResources(),
									ImageManager.getHeadId(BrushManager.type)));
					dr.setBounds(left, top, right, bottom);
					dr.setAlpha(100);
					canvas.save();
					canvas.scale(-1, 1, bounds.width()/2, 0);
				  	dr.draw(canvas);
				  	canvas.restore();
				  	// The size circle that follows shows the width as a fraction of the button
				  	// radius: width 50 on a 100-pixel button gives radius 25.
				  	dr.setAlpha(255);
				  	//make size circle
				  	canvas.drawCircle(bounds.centerX(), bounds.centerY(), (((float)PaintManager.width/100)*(bounds.width()/2)), sizeFront);
				}else
				{
					int left = (int)(bounds.centerX()-(bounds.width()/3));
					int top = (int)((bounds.centerY())-(bounds.height()/3));
					int right = (int)((bounds.centerX())+(bounds.width()/3));
					int bottom = (int)((bounds.centerY())+(bounds.height()/3));
					pressure.setBounds(left, top, right, bottom);
					// Alpha goes to 100 for this draw and back to 255 afterwards, since the other
					// branch draws pressure at full alpha.
					pressure.setAlpha(100);
					canvas.save();
					canvas.scale(-1, 1, bounds.width()/2, 0);
					pressure.draw(canvas);
					canvas.restore();
					pressure.setAlpha(255);
					left = (int)(altBounds.centerX()-(altBounds.width()/3));
					top = (int)((altBounds.centerY())-(altBounds.height()/3));
					right = (int)((altBounds.centerX())+(altBounds.width()/3));
					bottom = (int)((altBounds.centerY())+(altBounds.height()/3));
					
					BitmapDrawable dr;
					dr = new BitmapDrawable(Main.res,
							BitmapFactory.decodeResource(context.getResources(),
									ImageManager.getHeadId(BrushManager.type)));
					dr.setBounds(left, top, right, bottom);
					canvas.save();
					canvas.scale(-1, 1, altBounds.centerX(), 0);
				  	dr.draw(canvas);
				  	canvas.restore();
	
				  	//make size circle
				  	canvas.drawCircle(bounds.centerX(), bounds.centerY(), (((float)PaintManager.width/100)*(bounds.width()/2)), sizeFront);
				}
				
				// The button frame is drawn last, over the discs and icons, still inside the
				// mirror.
				button.draw(canvas);
				canvas.restore();
			}
		}
	}
	
	/**
	 * Claims the gesture only when it starts on one of the mirrored buttons, outside layers mode
	 * and without the knife brush; onTouchEvent returns the result.
	 */
	public boolean onDown(int x, int y)
	{
		if(Symmetry.brush != null && Symmetry.brush.type == BrushManager.KNIFE) return false;
		touched = false;
		if(MainView.mode == MainView.MODE_LAYERS) return false;
		
		if(sizeBounds.contains(x, y) || pressureBounds.contains(x, y))
		{
			if((MainView.mode == MainView.MODE_DRAW || MainView.mode == MainView.MODE_ERASE 
					) && sizeBounds.contains(x, y))
			{
					changeBrush = true;
			}else{
				// With the eraser as brush, a touch on the pressure button or any touch outside
				// draw and erase modes is refused.
				if(Symmetry.brush != null && Symmetry.brush.type == BrushManager.ERASER) return false;
			}
			// The pressure flag needs draw or erase mode, a brush whose type is neither 40 nor the
			// eraser, and a touch inside pressureBounds.
			if((MainView.mode == MainView.MODE_DRAW || MainView.mode == MainView.MODE_ERASE) 
					&& MainView.mode != MainView.MODE_SKETCH
					&& Symmetry.brush != null
					&& Symmetry.brush.type != 40
					&& Symmetry.brush.type != BrushManager.ERASER
					&& pressureBounds.contains(x, y))
			{
				sizeAltPressed = true;
			}
			touched = true;
			prevX = x;
			prevY = y;
			return true;
		}
		
		return false;
	}
	
	
	private void launchCircle()
	{
		cancel = false;
		handler.sendEmptyMessage(0);
	}

	public int prevX = 0, prevY = 0;
	/**
	 * Checks the pressure button first, then the size button, then any active flag, so sliding
	 * back onto a button leaves size picking.
	 */
	public boolean onMove(int x, int y) {
		if(Symmetry.brush != null && Symmetry.brush.type == BrushManager.KNIFE) return false;
		if(touched)
		{ if((MainView.mode == MainView.MODE_DRAW || MainView.mode == MainView.MODE_ERASE 
					) && Symmetry.brush != null && Symmetry.brush.type != 40 
					&& Symmetry.brush.type != BrushManager.ERASER
				&& pressureBounds.contains(x, y))
		{
					// Message 23 goes to Main.handler while the finger is over a button; message
					// 22 is sent while picking.
					Main.handler.sendEmptyMessage(23);
					sizeAltPressed = true;
					pickSize = false;
		}else if(MainView.mode != MainView.MODE_BUCKET
				&& sizeBounds.contains(x, y))
		{
			Main.handler.sendEmptyMessage(23);
			pickSize = false;
			sizeAltPressed = false;
			changeBrush = true;
		}else if(changeBrush || pickSize || sizeAltPressed)
		{
			// The pivot is the on-screen corner point that matches the arc centre drawn in draw.
			line.init(w-(w/10), h-(w/10), (int)x, (int)y);
			float angle = (float)line.getAngle();
			float mag = (float)line.getLength();
			
			// map the drag angle over the quarter arc to 0..1
			float size = (float) ((angle-(Math.PI*3)/2)/(Math.PI/2));
			// Angles in [3pi/2, 2pi] give 0 and angles in [0, pi] give 1; other angles give a
			// value from -1 at pi to 0 at 3pi/2.
			size = angle <= Math.PI*2 && angle >= (Math.PI*3)/2? 0 : size;
			size = angle <= Math.PI && angle >= 0? 1 : size;
			// With angle 5pi/4, size is -0.5 and magnet is 50; pi gives 0 and 3pi/2 gives 100,
			// matching the static line in draw.
			float magnet = 100f*(1-(Math.abs(size)/1));
			// accel turns magnet into the candidate width kept in newSize.
			size = accel.interpolate(100,magnet,100);
			newSize = size;
			pickSize = true;
			sizeAltPressed = false;
			Main.handler.sendEmptyMessage(22);
			// Picking a size stops the ring loop.
			cancel = true;
		}
		
			prevX = x; prevY = y;
			return true;
		
	}
		return false;
	}
	
	public boolean onUp()
	{
		// The ring is cancelled and message 23 sent before the knife check, so both happen on
		// every release.
		cancel = true;
		Main.handler.sendEmptyMessage(23);
		if(Symmetry.brush != null && Symmetry.brush.type == BrushManager.KNIFE) return false;
		if(touched)
		{
			if(pickSize)
			{	
					// Committing sets the paint width and stroke, saves the previous settings for
					// the current type and rebuilds the brush.
					PaintManager.width = newSize;
					PaintManager.paint.setStrokeWidth(PaintManager.width);
					PaintManager.create();
					BrushManager.savePrevBrushSettings(BrushManager.type);
					// After create, knife, eraser and soft eraser brushes are wrapped again in
					// their own class around a copy; Symmetry.init then runs for every type.
					if(BrushManager.brush.type == BrushManager.KNIFE){
						BrushManager.create();
						BrushManager.brush = new Knife(BrushManager.brush.copy());
					}else if(BrushManager.brush.type == BrushManager.ERASER){
						BrushManager.create();
						BrushManager.brush = new Eraser(BrushManager.brush.copy());
					}else if(BrushManager.brush.type == BrushManager.SOFT_ERASER){
						BrushManager.create();
						BrushManager.brush = new SoftEraser(BrushManager.brush.copy());
					}else{
						BrushManager.create();
					}
					Symmetry.init();
				pickSize = false;
			}else if(sizeAltPressed){
				Main.handler.sendEmptyMessage(55);
			}else if(changeBrush && BrushManager.brush.type != BrushManager.ERASER
					&& MainView.mode != MainView.MODE_SKETCH) Main.handler.sendEmptyMessage(77);
			
			// Clears the flags for the next gesture; pickSize was already cleared in its own
			// branch.
			touched = false;
			sizeAltPressed = false;
			changeBrush = false;
			return true;
		}
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean changed)
	{
		super.onWindowFocusChanged(changed);
		// Each focus change re-reads the size and rebuilds the whole layout, including a new
		// Handler.
		w = this.getWidth();
		h = this.getHeight();
		init();
		invalidate();
	}
	
	
	@Override
	public synchronized boolean onTouchEvent(MotionEvent event)
	{
		boolean b= false;
		// Touches are ignored until init has loaded the drawables.
		if(pressure == null) return b;
		
		final float x = event.getX();
		final float y = event.getY();
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				b = onDown((int)x, (int)y);
				break;
			case MotionEvent.ACTION_UP:
				b = onUp();
				break;
			case MotionEvent.ACTION_MOVE:
				b = onMove((int)x, (int)y);
				break;
			default:
				// Any other action, such as a cancel, stops the ring loop.
				cancel = true;
		}
		// Redraws after every event so flag changes show at once.
		invalidate();
		return b;
	}
}
