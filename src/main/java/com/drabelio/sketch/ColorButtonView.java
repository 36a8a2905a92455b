/*
 * Draws the round colour button in the view's bottom-left corner and turns drags on it into
 * colour, alpha or blend-strength picks. init() lays out the button circles and a quarter-circle
 * picker wedge around a pivot one tenth of the width in from the bottom-left corner. The wedge
 * shows a shade gradient or a fade gradient, chosen by wheelMode. onDown, onMove and onUp keep the
 * press state in touched, pickShade and altPressed. A drag inside the wedge previews a colour in
 * newPaint, a drag past it runs the Eyedropper, and a drag onto the small alt circle toggles
 * Brush.blend. Only onUp commits the result to PaintManager, BrushManager and the default
 * SharedPreferences; draw() reads those shared statics on every frame.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import com.drabelio.sketch.brushes.Eyedropper;
import com.drabelio.sketch.brushes.Symmetry;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.miscellaneous.SoftEraser;

import custom.utils.Line;
import custom.utils.Point;
import custom.utils.UsefulMethods;

public class ColorButtonView extends View {
	
	/**
	 * Values stored in wheelMode and PREF_WHEEL_MODE: SHADE picks along white, pure hue and black;
	 * FADE picks alpha along opaque to transparent.
	 */
	public static final int SHADE = 0, FADE = 1;
	public static final String PREF_COLOR = "PREF_COLOR", PREF_ALPHA = "PREF_ALPHA";
	public static final String PREF_WHEEL_MODE = "PREF_WHEEL_MODE";
	public static final String PREF_HUE = "PREF_HUE", PREF_SATURATION = "PREF_SATURATION";
	public static final String PREF_BRIGHT = "PREF_BRIGHT";
	public static final String PREF_LAYER_COLOR = "PREF_LAYER_COLOR";
	public static final String PREF_LAYER_HUE = "PREF_LAYER_HUE", PREF_LAYER_SATURATION = "PREF_LAYER_SATURATION";
	public static final String PREF_LAYER_BRIGHT = "PREF_LAYER_BRIGHT";
	public static final String PREF_SHADOW_COLOR = "PREF_SHADOW_COLOR";
	public static final String PREF_SHADOW_BRIGHT = "PREF_SHADOW_BRIGHT";

	public static int size = 0;
	
	/**
	 * Shared static paints for the committed colour: paint carries the chosen alpha and fullPaint
	 * the same colour at full opacity; draw() reloads both from PaintManager on each frame.
	 */
	public static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static Paint fullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * Preview paints for the knob on the wedge; onMove changes them while dragging, and they only
	 * reach paint on onUp.
	 */
	static Paint newPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint newFullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * True once a drag has picked from inside the wedge; it makes draw() show the wedge and makes
	 * onUp commit the pick.
	 */
	private boolean pickShade;
	/**
	 * Set when the press or the drag ends on the small alt circle; onUp then toggles Brush.blend
	 * instead of picking.
	 */
	private boolean altPressed;
	private Drawable button, button2;
	public static Drawable blend;
	
	Context context;
	Resources res;
	private SharedPreferences prefs;
	
	public int prevX, prevY;
	/**
	 * Static, so every instance shares it; draw() and onWindowFocusChanged() fill it from
	 * getWidth(), and all layout is scaled from it.
	 */
	static int viewWidth;
	int center, viewHeight;
	
	/**
	 * True only between an onDown that hit a button circle and the next onUp; onMove and onUp
	 * ignore input without it.
	 */
	boolean touched;
	
	/**
	 * Working colour; during a fade or erase pick its alpha channel holds the picked alpha, which
	 * onUp reads back out.
	 */
	int color;
	public static int alpha;
	int hue;
	float sat, bright;
	/**
	 * Fills a circle with a tiled bitmap drawn under translucent colours so their transparency
	 * shows.
	 */
	private Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint shadeWheel = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint fadeWheel = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Three stops of the shade gradient (white, the colour at lightness 0.5, black); interpColor
	 * samples the same array so the knob matches the gradient.
	 */
	private int[] colors = new int[3];
	/**
	 * Two stops of the fade gradient: the colour fully opaque, then fully transparent.
	 */
	private int[] fColors = new int[2];
	private int[] trueColors = new int[] { 
		Color.argb(255, 255, 0, 0),
		Color.argb(255, 255, 255, 0),
		Color.argb(255, 0, 255, 0),
		Color.argb(255, 0, 255, 255),
		Color.argb(255, 0, 0, 255),
		Color.argb(255, 255, 0, 255),
		Color.argb(255, 255, 0, 0)
	};
	
	/**
	 * Starts as FADE but init() replaces it from preferences, with SHADE as the default.
	 */
	public static int wheelMode = 1;
	
	private Interpolator accel = new LinearInterpolator();
	private Shader alphaShader = new Shader();
	private Paint mAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Sweep positions for the three shade stops: 0, 0.125 and 0.25 of a full turn put white at 0°,
	 * the hue at 45° and black at 90°, exactly spanning the quarter-circle arc that draw() paints.
	 */
	private float[] periods = {0, 0.125f, 0.25f};
	private RectF oval = new RectF();
	private RectF innerOval = new RectF();
	private RectF bounds = new RectF();
	private RectF altBounds = new RectF();
	Line line = new Line(0, 0, 0, 0);
	
	public ColorButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        res = context.getResources();
    }
	
	/**
	 * Builds handler, paints and layout from the current viewWidth and viewHeight. It is run again
	 * on each focus change, and each run re-reads the colour, alpha and wheel mode from
	 * preferences.
	 */
	private void init() {
		// animates the expanding circle around the color button
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.what is the animation step; each message schedules the next with a step 5
				// larger, so one sweep takes 40 messages from 0 to 195.
				int idx = msg.what;
				
				if(idx < 200) {
					// While not cancelled the ring keeps full strength; once cancelled it fades
					// steeply, e.g. at step 100 the factor is (155/255)^6 ≈ 0.05, so the alpha of
					// 100 drops to 5.
					double fade = cancel ? Math.pow((255-idx)/255f, 6) : 1;
					// Alpha falls by 5 per step: 200 at step 0, 5 at step 195.
					circlePaint.setAlpha((int) (fade*(255-(idx+55))));
					// The radius grows from a tenth of the width by up to 0.75 of the width,
					// shaped by the decelerating interpolator over 200 steps.
					circleR = viewWidth*0.1f+interp.interpolate(1, idx, 200)*viewWidth*0.75f;
					postInvalidate();
					handler.sendEmptyMessage(idx+5);
				} else if(!cancel) {
					// At the end of a sweep the ring restarts from step 0 after 200 ms for as long
					// as cancel stays false.
					handler.sendEmptyMessageDelayed(0, 200);
				} else {
					// A radius of 0 makes draw() skip the ring.
					circleR = 0;
				}
			}
		};
		
		button = res.getDrawable(R.drawable.colorbutton2);
		button2 = res.getDrawable(R.drawable.colorbutton);
		blend = res.getDrawable(R.drawable.blend);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		color = prefs.getInt(PREF_COLOR, Color.RED);
		// The alpha preference is stored as a 0–1 fraction; 0.5 becomes 127 after truncation.
		alpha = (int)(255*prefs.getFloat(PREF_ALPHA, 0.5f));
		wheelMode = prefs.getInt(PREF_WHEEL_MODE, SHADE);
		
		// update() builds the gradients before center is set below, so the shaders are built again
		// further down with the right pivot.
		update(color, alpha);
        paint.setColor(color);
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.LTGRAY);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2);
        fullPaint.setColor(color);
        fullPaint.setStyle(Paint.Style.FILL);
        fullPaint.setAlpha(255);
        
        newPaint.setColor(color);
        newPaint.setStyle(Paint.Style.FILL);
        newFullPaint.setColor(color);
        newFullPaint.setAlpha(255);
        newFullPaint.setStyle(Paint.Style.FILL);
        
        // Tiles the transparent resource in both directions to make alphaPaint's background.
        Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.transparent);
        alphaPaint.setShader(new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        
        stroke.setColor(Color.LTGRAY);
        stroke.setDither(true);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeJoin(Paint.Join.ROUND);
        stroke.setStrokeCap(Paint.Cap.ROUND);
        stroke.setStrokeWidth(3);
        stroke.setShadowLayer(2, 1, 1, Color.DKGRAY);
        
        shadeWheel = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadeWheel.setStyle(Paint.Style.FILL);
        fadeWheel = new Paint(Paint.ANTI_ALIAS_FLAG);
        fadeWheel.setStyle(Paint.Style.FILL);
        
        // Pivot of the wedge: one tenth of the width in from the left and the bottom edge.
        center = viewWidth/10;
		// Wedge radius. With viewWidth 200, center is 20 and size 155, so the oval runs from
		// (-135, h-175) to (175, h+135) around (20, h-20).
		int size = viewWidth-viewWidth/5-5;
		oval.set(center-size, (viewHeight-center-size), center+size, (viewHeight-center+size));
		innerOval = new RectF(oval.left+32, oval.top+32, oval.right-32, oval.bottom-32);
        
		// Button sizes are scaled from a quarter of the width. With viewWidth 844 this is 211, so
		// radius comes out as 93, radius2 as 65 and y as viewHeight-94.
		int btnSymSize = viewWidth/4;
		//button1
        int btnSize = UsefulMethods.getAdjustedValue(211, viewWidth/4, 352);
        int radiusSize = 93;
        int x = (int) (0.27272728f*btnSize);
        int radius = (int) (radiusSize*(btnSymSize/211f));
        int y = (int) (viewHeight-0.44549763f*btnSymSize);
        int x2 = (int) (0.73295456f*btnSize);
        int y2 = (int) (viewHeight-0.3270142f*btnSymSize);
        int radius2 = (int) (65*(btnSymSize/211f));
	    // The button drawable sits flush against the bottom-left corner, btnSymSize tall.
	    button.setBounds(0, viewHeight-btnSymSize, btnSize, viewHeight);
	    // bounds is the main colour circle and altBounds the smaller circle to its right; onDown,
	    // onMove and draw() all hit-test and paint against these two rectangles.
	    bounds.set(x-radius, y-radius, x+radius, y+radius);
	    altBounds.set(x2-radius2, y2-radius2, x2+radius2, y2+radius2);
	    
	    //button2
	    btnSize = UsefulMethods.getAdjustedValue(211, viewWidth/4, 234);
	    button2.setBounds(0, viewHeight-btnSymSize, btnSize, viewHeight);
	    
	    btnSize = btnSize*2/5;
	    int btnH = UsefulMethods.getAdjustedValue(100, btnSize, 200);
	    
	    // Default blend icon spot; draw() moves the icon between altBounds and bounds depending on
	    // Brush.blend.
	    blend.setBounds((int)altBounds.left, (int)altBounds.top, (int)altBounds.right, (int)altBounds.bottom);
		
		btnSymSize = viewWidth*3/4;
		btnSize = UsefulMethods.getAdjustedValue(500, viewWidth*3/4, 100);
        
        // Rebuilt here because update() ran while center was still unset, so its shaders had the
        // wrong pivot.
        Shader shader = new SweepGradient(center, viewHeight-center, colors, periods);
        shadeWheel.setShader(shader);
        
        Shader fShader = new SweepGradient(center, viewHeight-center, fColors, new float[]{0, 0.25f});
        fadeWheel.setShader(fShader);
        
        // Sets bright from the loaded colour so the first wedge draw places the shade indicator
        // correctly.
        getBright();
	}
	
	/**
	 * Stores the third component that HSLColor.fromRGB writes for color into bright; draw() turns
	 * it into the shade indicator angle.
	 */
	private void getBright() {
        float[] hsv = new float[3];
		HSLColor.fromRGB(color, hsv);
		bright = hsv[2];
	}

	/**
	 * Draws nothing until the view has a size: the first call only measures, runs init() and asks
	 * for a redraw 50 ms later. Afterwards it paints the ring animation, the wedge and knob while
	 * pickShade is set, and the button circles, all from PaintManager, MainView and Brush state.
	 */
	@Override
	public void draw(Canvas canvas) {
		if(viewWidth == 0 || viewHeight == 0) {
        	viewWidth = getWidth();
        	viewHeight = getHeight();
        	init();
        	postInvalidateDelayed(50);
        } else if(blend != null && button != null && button2 != null) {
        	// With the knife brush the whole button is hidden, matching onDown, onMove and onUp,
        	// which ignore touches for it.
        	if(Symmetry.brush == null || Symmetry.brush.type != BrushManager.KNIFE) {
        		if(circleR > 0) {
            		canvas.drawCircle(bounds.centerX(), bounds.centerY(), circleR, circlePaint);
            	}
        		
	        	// Reloaded on every frame so the button follows colour changes made outside this
	        	// view.
	        	fullPaint.setColor(PaintManager.color);
	        	fullPaint.setAlpha(255);
	        	
	        	paint.setColor(PaintManager.color);
	        	paint.setAlpha(PaintManager.alpha);
	        	
	 	        float r = oval.width()/2;
	 	        // In layer and image modes only the animation ring can appear.
	 	        if(MainView.mode != MainView.MODE_LAYERS && MainView.mode != MainView.MODE_IMAGE) {
	 	        	if(pickShade) {
	 	        		canvas.save();
			 	        // Rotating 270° about the pivot turns the 0–90° arc so the wedge opens
			 	        // between straight up and straight right of the pivot.
			 	        canvas.rotate(270, viewWidth/10, viewHeight-viewWidth/10);
			 	        if(MainView.mode == MainView.MODE_DRAW || (MainView.mode == MainView.MODE_ERASE && Symmetry.brush != null && Symmetry.brush.type == BrushManager.SOFT_ERASER) || MainView.mode == MainView.MODE_BUCKET) {
			 	        	// Erase mode rebuilds the fade gradient from the background colour
			 	        	// each frame, so the wedge shows opaque-to-transparent background.
			 	        	if(MainView.mode == MainView.MODE_ERASE) {
			 	        		int color = MainView.background;
					 	        fColors[0] = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
					 	        fColors[1] = Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
			 	        		Shader fShader = new SweepGradient(center, viewHeight-center, fColors, new float[]{0, 0.25f});
			 	        		fadeWheel.setShader(fShader);
				 	        	canvas.drawArc(oval, 0, 90, true, alphaPaint);
				 	        	canvas.drawArc(oval, 0, 90, true, fadeWheel);
			 	        	} else {
				                // The shade gradient is used only in SHADE mode with blending off;
				                // blending or FADE shows the fade gradient over the tiled
				                // background.
				                if(wheelMode == SHADE && !Brush.blend) {
				                	canvas.drawArc(oval, 0, 90, true, shadeWheel);
				                } else {    
				                	canvas.drawArc(oval, 0, 90, true, alphaPaint);
				                	canvas.drawArc(oval, 0, 90, true, fadeWheel);
				                }
			 	        	}
			                
			                // strength lies in [-1, 0] here and maps to ang = -strength·π/2 in [0,
			                // π/2] in the rotated frame. E.g. alpha 255 gives 0, the opaque edge,
			                // and bright 0.5 in SHADE mode gives π/4, the middle stop.
			                float strength;
			                
			                if(MainView.mode == MainView.MODE_ERASE) {
			                	strength = (alpha/255f)-1;
			                } else {
			                	if(Brush.blend) {
			                		strength = (Brush.blendStrength/255f)-1;
			                	} else {
			                		if(wheelMode == SHADE) {
			                			strength = this.bright-1;
					                } else {
					                	strength = (alpha/255f)-1;
					                }
			                	}
			                }
			                
			                float ang = (float) (-strength*Math.PI/2);
			                int line = (int) this.line.x1;
			                int line2 = (int) this.line.y1;
			                int circ = (int) (line+(r*Math.cos(ang)));
			                int circ2 = (int) (line2+(r*Math.sin(ang)));
			                canvas.drawLine(line, line2, circ, circ2, stroke);
			 	        }
			 	        // Shifting by one pixel before stroking the outline offsets it from the
			 	        // filled arc.
			 	        canvas.translate(-1, -1);
			 	        canvas.drawArc(oval, 0, 90, true, stroke);
			 	        canvas.restore();

		 	        	// The drag line's angle is snapped to the wedge edges: angles from 0 to
		 	        	// π/2 become 0 and angles from π to 1.5π become 1.5π, so the knob stays on
		 	        	// an edge when the drag goes off the sides.
		 	        	float ang = line.getAngle();
				        if(ang >=0 && ang <= Math.PI/2) {
				        	ang = 0;
				        } else if(ang >= Math.PI && ang <= Math.PI*1.5f) {
				        	ang = (float) (Math.PI*1.5f);
				        }
				        int line = (int) this.line.x1;
				        int line2 = (int) this.line.y1;
				        int circ = (int) (line+(r*Math.cos(ang)));
				        int circ2 = (int) (line2+(r*Math.sin(ang)));

				        canvas.drawLine(line, line2, circ, circ2, stroke);
		 	        
			 	        // The erase knob uses copies tinted with the background colour, so the
			 	        // shared newPaint and newFullPaint keep the picked colour.
			 	        if(MainView.mode == MainView.MODE_ERASE) {
			 	        	int tAlpha = newPaint.getAlpha();
			 	        	
				 	        Paint tPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				 	        tPaint.set(newPaint);
				 	        tPaint.setColor(MainView.background);
				 	        tPaint.setAlpha(tAlpha);
				 	        
				 	        Paint tFullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				 	        tFullPaint.set(newFullPaint);
				 	        tFullPaint.setColor(MainView.background);
				 	        tFullPaint.setAlpha(255);
				 	        
				 	        // Knob layers: tiled background, translucent picked colour, an opaque
				 	        // centre at half the radius, then the outline.
				 	        canvas.drawCircle(circ, circ2, viewWidth/10, alphaPaint);
				 	        canvas.drawCircle(circ, circ2, viewWidth/10, tPaint);
					        canvas.drawCircle(circ, circ2, viewWidth/20, tFullPaint);
					        canvas.drawCircle(circ, circ2, viewWidth/10, stroke);
			 	        }
			 	        
			 	        if(MainView.mode == MainView.MODE_DRAW || MainView.mode == MainView.MODE_BUCKET) {
			 	        	canvas.drawCircle(circ, circ2, viewWidth/10, alphaPaint);
				        	canvas.drawCircle(circ, circ2, viewWidth/10, newPaint);
					        canvas.drawCircle(circ, circ2, viewWidth/20, newFullPaint);
					        canvas.drawCircle(circ, circ2, viewWidth/10, stroke);
			 	        }
	 	        	}
		            
				    // The button circles are drawn only when a brush exists and it is not the
				    // plain eraser.
				    if(Symmetry.brush != null && Symmetry.brush.type != BrushManager.ERASER) {
				        Path circ = new Path();
				        circ.addCircle(bounds.centerX(), bounds.centerY(), bounds.width()/2, Path.Direction.CCW);
			            // Full button with the blend toggle only outside bucket mode and for
			            // brushes other than the soft eraser, type 7 and type 40; otherwise
			            // button2 with a plain swatch.
			            if(MainView.mode != MainView.MODE_BUCKET && (Symmetry.brush == null || (Symmetry.brush.type != BrushManager.SOFT_ERASER && Symmetry.brush.type != 7 && Symmetry.brush.type != 40))) {
			            	// When blending, the colour swatch moves to the small alt circle and
			            	// the blend icon takes the main circle; otherwise the swatch fills the
			            	// main circle with an opaque centre and the icon sits in the alt
			            	// circle.
			            	if(Brush.blend) {
			            		// The tiled background goes underneath only when the colour is
			            		// translucent.
			            		if(paint.getAlpha() < 255) {
			            			canvas.drawCircle(altBounds.centerX(), altBounds.centerY(), altBounds.width()/2, alphaPaint);
			            		}
				            	canvas.drawCircle(altBounds.centerX(), altBounds.centerY(), altBounds.width()/2, paint);
				            	
				            	//left, top, right, bottom
				            	blend.setBounds((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
				            	blend.draw(canvas);
			            	} else {
			            		if(paint.getAlpha() < 255) {
			            			canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width()/2, alphaPaint);
			            		}
				                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width()/2, paint);
				                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width()/4, fullPaint);
				                if(MainView.mode != MainView.MODE_LAYERS) {
				                	blend.setBounds((int)altBounds.left, (int)altBounds.top, (int)altBounds.right, (int)altBounds.bottom);
					            	blend.draw(canvas);
				                }
			                }

			            	if(MainView.mode != MainView.MODE_LAYERS) {
			        	    	button.draw(canvas);
			        	    }
			            } else {
			            	// Locals shadow the static paints so that in MODE_ERASE they can be
			            	// swapped for background-coloured copies without altering the shared
			            	// ones.
			            	Paint paint = ColorButtonView.paint;
			                Paint fullPaint = ColorButtonView.fullPaint;
			                
			                if(MainView.mode == MainView.MODE_ERASE) {
			                	Paint tPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				                tPaint.set(paint);
				                tPaint.setColor(MainView.background);
				                tPaint.setAlpha(PaintManager.alpha);
				                paint = tPaint;
				                
				                Paint tFullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				                tFullPaint.set(fullPaint);
				                tFullPaint.setColor(MainView.background);
				                tFullPaint.setAlpha(255);
				                fullPaint = tFullPaint;
			                }
			                
			                // Same swatch as the main button, but on button2; in erase mode it
			                // uses the background-coloured copies.
			                if(paint.getAlpha() < 255) {
	                			canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width()/2, alphaPaint);
	                		}
			                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width()/2, paint);
			                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width()/4, fullPaint);
			                button2.draw(canvas);
			            }
			        }
	 	        }
            }
        }
	}
	
	/**
	 * Copies PaintManager.alpha into the shared paint without touching its colour.
	 */
	public static void updateAlpha() {
		paint.setAlpha(PaintManager.alpha);
	}
	
	/**
	 * Makes color and alpha the committed colour: it sets the shared paints, the static alpha, and
	 * both gradients, then invalidates.
	 */
	public void update(int color, int alpha) {
		ColorButtonView.alpha = alpha;
		this.color = color;
		paint.setColor(color);
        paint.setAlpha(alpha);
        fullPaint.setColor(color);
        fullPaint.setAlpha(255);
        
        float[] hsl = new float[3];
		HSLColor.fromRGB(color, hsl);
		// Forcing lightness to 0.5 gives the middle stop of the shade gradient, between white and
		// black.
		hsl[2] = 0.5f;
        
		int blended = HSLColor.toRGB(hsl);
		int r = Color.red(blended);
		int g = Color.green(blended);
		int b = Color.blue(blended);
		
        colors[0] = Color.argb(255, 255, 255, 255);
        colors[1] = Color.argb(255, r, g, b);
        colors[2] = Color.argb(255, 0, 0, 0);
        
        // Both shaders pivot at (center, viewHeight-center), so they line up with the wedge only
        // after init() has set center.
        Shader shader = new SweepGradient(center, viewHeight-center, colors, periods);
        shadeWheel.setShader(shader);
        
        fColors[0] = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
        fColors[1] = Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
        Shader fShader = new SweepGradient(center, viewHeight-center, fColors, new float[]{0, 0.25f});
        fadeWheel.setShader(fShader);
        
        invalidate();
	}
	
	private Handler handler;
	/**
	 * Starts a press only on the main or the alt circle, outside layer and image modes, and not
	 * with the eraser or the knife. It returns true when the press is taken; touched then gates
	 * onMove and onUp.
	 */
	public boolean onDown(int x, int y) {
		if(Symmetry.brush == null || Symmetry.brush.type != BrushManager.KNIFE) {
			touched = false;
	    	// A press only counts inside the main or the alt circle, and never in MODE_LAYERS and MODE_IMAGE.
	    	if(MainView.mode != MainView.MODE_IMAGE && MainView.mode != MainView.MODE_LAYERS && (bounds.contains(x, y) || altBounds.contains(x, y)) && (Symmetry.brush == null || Symmetry.brush.type != BrushManager.ERASER)) {
	    		// altPressed needs draw or erase mode and a brush that is not an eraser, type 7 or
	    		// type 40, the same cases in which draw() shows the blend toggle.
	    		if((MainView.mode == MainView.MODE_DRAW || MainView.mode == MainView.MODE_ERASE) && (Symmetry.brush == null || Symmetry.brush.type != BrushManager.SOFT_ERASER && Symmetry.brush.type != BrushManager.ERASER && Symmetry.brush.type != 7 && Symmetry.brush.type != 40) && altBounds.contains(x, y)) {
	    			altPressed = true;
	    		}
	    		
		        touched = true;
		        prevX = x;
		        prevY = y;
		        return true;
		    }
	    }
	    return false;
	}
	
	/**
	 * Stops the ring animation; set by each onUp, each unhandled touch action and each wedge or
	 * eyedropper pick in onMove.
	 */
	private boolean cancel = false;
	
	/**
	 * Restarts the ring sweep from step 0 with the fade-out disabled.
	 */
	private void launchCircle() {
		cancel = false;
		handler.sendEmptyMessage(0);
	}
	
	private Interpolator interp = new DecelInterpolator(1);
	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 0 means no ring is drawn.
	 */
	private float circleR = 0;
	
	/**
	 * Classifies the current finger position and updates the preview. Back on the main circle it
	 * clears any pick, on the alt circle it arms the blend toggle, inside the wedge radius it
	 * picks, and beyond it in non-erase modes it runs the eyedropper.
	 */
	public boolean onMove(int x, int y) {
		if(Symmetry.brush == null || Symmetry.brush.type != BrushManager.KNIFE) {
			if(touched) {
		      // The alt-circle case in the else branch is reachable only in draw or erase mode
		      // with a normal brush; every other combination goes through the pick logic.
		      if((MainView.mode != MainView.MODE_DRAW && MainView.mode != MainView.MODE_ERASE) || (Symmetry.brush != null && (Symmetry.brush.type == BrushManager.SOFT_ERASER || Symmetry.brush.type == 7 || Symmetry.brush.type == 40 || Symmetry.brush.type == BrushManager.SOFT_ERASER || Symmetry.brush.type == BrushManager.ERASER)) || !altBounds.contains(x, y)) {
		    	  // Returning to the main circle undoes any pick in progress, so releasing there
		    	  // counts as a plain tap.
		    	  if(bounds.contains(x, y) && Symmetry.brush != null && Symmetry.brush.type != BrushManager.ERASER) {
		    		  Main.handler.sendEmptyMessage(23);
		    		  pickShade = false;
		    		  altPressed = false;
		    	  } else if(!bounds.contains(x, y)) {
		    		  Main.handler.sendEmptyMessage(22);
		    		  int xCenter = viewWidth/10;
		    		  int yCenter = viewHeight-viewWidth/10;
		    		  // The drag line runs from the wedge pivot to the finger; its angle picks the
		    		  // value and its length decides between picking and the eyedropper.
		    		  line.init(xCenter, yCenter, x, y);
		    		  
		    		  float angle = line.getAngle();
		              float mag = line.getLength();
		              // Maps the angle 1.5π to 0 and 2π to 1, e.g. 1.75π gives 0.5; the next
		              // checks clamp 0 to π/2 to 1 and π to 1.5π to 0.
		              float strength = (float) ((angle-(Math.PI*1.5f))/(Math.PI/2));
		              if(angle >= 0 && angle <= Math.PI/2) {
		            	  strength = 1;
		              } else if(angle >= Math.PI && angle <= Math.PI*1.5f) {
		            	  strength = 0;
		              }
		              
		              // Picking needs the finger within the wedge radius and no eyedropper in
		              // progress, so once the eyedropper has started, moving back inside the wedge
		              // keeps using it.
		              if((mag <= oval.height()/2) && !MainView.eyedropper && (MainView.mode != MainView.MODE_ERASE || Symmetry.brush == null || Symmetry.brush.type == BrushManager.SOFT_ERASER)) {
						  if(MainView.mode == MainView.MODE_DRAW || MainView.mode == MainView.MODE_BUCKET) {
							  // SHADE example: strength 0.25 gives the colour halfway between
							  // white and the mid hue, and 0.5 gives the mid hue exactly; the
							  // committed alpha is kept.
							  int temp = interpColor(colors, strength);
							  
							  if(wheelMode == SHADE && !Brush.blend) {
				            	  color = Color.argb(alpha, Color.red(temp), Color.green(temp), Color.blue(temp));
				            	  newPaint.setColor(color);
				            	  newFullPaint.setColor(color);
				            	  newFullPaint.setAlpha(255);
				              } else {    
				            	  // FADE and blend keep the RGB and set alpha to (1-strength)·255,
				            	  // e.g. 0.5 gives 127.
				            	  color = Color.argb((int)((1-strength)*255), Color.red(color), Color.green(color), Color.blue(color));
				            	  newPaint.setColor(color);
				            	  newFullPaint.setColor(color);
				            	  newFullPaint.setAlpha(255);
				              }
						  } else if(MainView.mode == MainView.MODE_ERASE) {
							  color = Color.argb((int)((1-strength)*255), Color.red(color), Color.green(color), Color.blue(color));
							  newPaint.setColor(color);
				              newFullPaint.setColor(color);
				              newFullPaint.setAlpha(255);
						  }
						  
						  // Cancelling the ring and setting pickShade makes draw() show the wedge
						  // and onUp commit.
						  pickShade = true;
						  altPressed = false;
						  cancel = true;
					  } else if(MainView.mode != MainView.MODE_ERASE) {
						  Main.handler.sendEmptyMessage(22);
						  
		        		  Point np = new Point(this.getLeft()+x, this.getTop()+y);

		        		  // The first call starts the eyedropper and later calls move it; the flag
		        		  // tells them apart.
		        		  if(!MainView.eyedropper) { 
			            	  Eyedropper.init();
			            	  Eyedropper.onDown((int)np.x, (int)np.y);
				        	  MainView.eyedropper = true;
			              } else {
			            	  Eyedropper.onMove((int)np.x, (int)np.y);
			              }
			            
			        	  pickShade = false;
			        	  MainView.eyedropper = true;
			        	  altPressed = false;
			        	  cancel = true;
			        	  MainView.redraw();
					  }
		    	  }
		      } else {
		    	  Main.handler.sendEmptyMessage(23);
		    	  altPressed = true;
		    	  pickShade = false;
		    	  MainView.eyedropper = false;
		      }
		      prevX = x;
		      prevY = y;
		      return true;
		    }
	     }
         return false;
	}
	
	/**
	 * Finishes a press. A wedge pick commits colour, alpha or blend strength and rebuilds the
	 * brush, an eyedropper run adopts the sampled colour, an alt press toggles blending, and any
	 * other press sends a tap message.
	 */
	public boolean onUp() {
		// The ring is stopped on every release, even when no press was taken.
		cancel = true;
		Main.handler.sendEmptyMessage(23);
		if(Symmetry.brush == null || Symmetry.brush.type != BrushManager.KNIFE) {
	    	if(touched) {
	    		if(pickShade) {
		    		if(MainView.mode == MainView.MODE_DRAW || MainView.mode == MainView.MODE_BUCKET) {
		    			// With blending on, the picked alpha becomes the blend strength.
		    			if(Brush.blend) {
		    				Brush.blendStrength = Color.alpha(color);
		    			}
		    			//update alpha only in fade mode
		    			if(wheelMode == FADE) {
		    				alpha = Color.alpha(color);
		    				paint.setAlpha(Color.alpha(color));
		    				PaintManager.paint.setAlpha(Color.alpha(color));
		    			} else {
		    				// In SHADE mode the picked RGB keeps the current alpha, e.g. a pick of
		    				// 0xFF808080 with PaintManager.alpha 128 commits 0x80808080.
		    				alpha = PaintManager.alpha;
		    				color = Color.argb(PaintManager.alpha, Color.red(color), Color.green(color), Color.blue(color));	    			
		    			}

		    			paint.setColor(color);
		                fullPaint.setColor(color);
		                fullPaint.setAlpha(255);
		    			// PaintManager takes the colour before PaintManager.create() and
		    			// BrushManager.create() run, and savePrevBrushSettings runs before the
		    			// brush is rebuilt.
		    			PaintManager.color = color;
		    			PaintManager.alpha = Color.alpha(color);
		    			PaintManager.paint.setColor(color);
		    			BrushManager.savePrevBrushSettings(BrushManager.type);
		    			PaintManager.create();
		    			// A soft eraser is wrapped in a new SoftEraser around the brush that
		    			// create() builds.
		    			if(BrushManager.brush.type == BrushManager.SOFT_ERASER) {
							BrushManager.create();
							BrushManager.brush = new SoftEraser(BrushManager.brush);
						} else {
			    			BrushManager.create();
						}

		    			Symmetry.init();
		    			getBright();
			    		SharedPreferences.Editor edit = prefs.edit();
			    			// Brightness is stored as 1-bright here and alpha as a 0–1 fraction.
			    			edit.putFloat(PREF_BRIGHT, 1-bright);
			    			edit.putFloat(PREF_ALPHA, alpha/255f);
			    			edit.putInt(PREF_COLOR, color);
			    		edit.commit();
		    		} else if(MainView.mode == MainView.MODE_ERASE) {
		    			PaintManager.alpha = Color.alpha(color);
		    			PaintManager.create();
		    			BrushManager.savePrevBrushSettings(BrushManager.type);
		    			if(BrushManager.brush.type == BrushManager.SOFT_ERASER) {
							BrushManager.create();
							BrushManager.brush = new SoftEraser(BrushManager.brush);
						} else {
			    			BrushManager.create();
						}
		    			Symmetry.init();
	    			}
    			    pickShade = false;
	    		} else if(MainView.eyedropper) {
                    Eyedropper.onUp();
                    // Colour and alpha are read back from PaintManager after Eyedropper.onUp, then
                    // copied into every paint.
                    color = PaintManager.color;
                    alpha = PaintManager.alpha;
	            	paint.setColor(color);
	                paint.setAlpha(alpha);
	                fullPaint.setColor(color);
	                fullPaint.setAlpha(255);
	                PaintManager.paint.setColor(color);
	                PaintManager.paint.setAlpha(alpha);
	    			BrushManager.create();
	                Symmetry.init();
	                
	                // Hue, saturation and bright are saved from the sampled colour; bright is
	                // stored as is, not as 1-bright.
	                float hsv[] = new float[3];
	        		HSLColor.fromRGB(color, hsv);
	        		SharedPreferences.Editor edit = prefs.edit();
		        		edit.putFloat(PREF_HUE, hsv[0]);
		        		edit.putFloat(PREF_SATURATION, hsv[1]);
		        		getBright();
		        		edit.putFloat(PREF_BRIGHT, bright);
        			edit.commit();

	                // Rebuilds the gradients so the wedge offers shades of the sampled colour.
	                update(color, alpha);
	                MainView.eyedropper = false;
	                MainView.redraw();
                } else if(altPressed) {
                	Brush.blend = !Brush.blend;
	    			PaintManager.create();
	    			BrushManager.create();
	    			Symmetry.init();
                } else {
                	// A plain tap on the button sends 78 when blending and 79 otherwise, and only
                	// in MODE_DRAW and MODE_BUCKET.
                	if(MainView.mode != MainView.MODE_ERASE && (MainView.mode == MainView.MODE_DRAW || MainView.mode == MainView.MODE_BUCKET)) {
                		if(MainView.mode != MainView.MODE_BUCKET && Brush.blend) {
                			Main.handler.sendEmptyMessage(78);
                		} else {
                			Main.handler.sendEmptyMessage(79);
                		}
                	}
                }
	    		touched = false;
	    		altPressed = false;
	    		return true;
	    	}
    	}
        return false;
	}
	
	/**
	 * Linear step from s to d, rounded, e.g. ave(255, 0, 0.5) = 255 + round(-127.5) = 128.
	 */
	private int ave(int s, int d, float p) {
        return s + Math.round(p * (d - s));
    }
    
    /**
     * Samples evenly spaced stops at unit in [0, 1], clamped at both ends. With three stops, 0.75
     * gives p = 1.5, so the result is halfway between colors[1] and colors[2], each channel
     * through ave.
     */
    private int interpColor(int colors[], float unit) {
        if (unit <= 0) {
            return colors[0];
        }
        if (unit >= 1) {
            return colors[colors.length - 1];
        }

        float p = unit * (colors.length - 1);
        int i = (int)p;
        p -= i;

        int c0 = colors[i];
        int c1 = colors[i+1];
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);

        return Color.argb(a, r, g, b);
    }
    
    /**
     * Measures the view and runs init() again on each focus change, so layout, handler and the
     * colour read from preferences are rebuilt.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	viewWidth = getWidth();
    	viewHeight = getHeight();
    	init();
        invalidate();
    }
    
    /**
     * Sends down, move and up to onDown, onMove and onUp; any other action stops the ring. It
     * redraws after every event and ignores touches until init() has loaded blend.
     */
    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
    	if(blend == null) {
    		return false;
    	}
    	
    	float x = event.getX();
		float y = event.getY();
		boolean onTouch = false;
		
		switch(event.getAction()) {
	    	case MotionEvent.ACTION_DOWN:
	    		onTouch = onDown((int)x, (int)y);
	            break;
	            
	    	case MotionEvent.ACTION_MOVE:
	    		onTouch = onMove((int)x, (int)y);
	            break;
	
	    	case MotionEvent.ACTION_UP:
	            onTouch = onUp();
	            break;
	
	    	default:
	    		cancel = true;
	            break;
		}
		
		invalidate();
    	return onTouch;
    }
}
