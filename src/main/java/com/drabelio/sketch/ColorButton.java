/*
 * Draws and handles touches for two corner controls over the canvas: a color button with a smaller
 * blend toggle at the lower left, and a mirrored size button with a pressure toggle at the lower
 * right. onDown records which control a touch starts on. onMove turns a drag into a live pick: a
 * shade from a quarter-circle gradient, an eye-dropper sample, an eraser softness level, a layer,
 * a brush size, or a layer opacity on a bar. onUp commits the pick into PaintManager, BrushManager
 * and related state, or, for a tap, toggles a flag or opens a picker dialog. draw reads the same
 * flags to show the gesture in progress, and the integer mode chooses which picks apply.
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
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PorterDuff.Mode;
import android.graphics.RectF;
import android.graphics.Region.Op;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.dalvetec.painterfull.R;
import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.custom.anim.interpolators.LinearInterpolator;
import com.drabelio.sketch.brushes.Brush;
import com.drabelio.sketch.brushes.Eraser;
import com.drabelio.sketch.brushes.ImageRubberControl;
import com.drabelio.sketch.brushes.Knife;
import com.drabelio.sketch.brushes.Symmetry;

import custom.utils.Line;
import custom.utils.UsefulMethods;

public class ColorButton {

	/**
	 * Static, so the hide settings read in the constructor apply to every instance;
	 * hideColorButton also blocks shade picking and the color dialogs, and hideSizeButton blocks
	 * the size and pressure controls.
	 */
	public static boolean hideColorButton = false, hideSizeButton;

	/**
	 * button is the frame image drawn over both corner controls; pressure is the icon that marks
	 * the pressure toggle.
	 */
	private Drawable button, pressure;
	private Drawable blend;
	/**
	 * Set in onDown when a touch starts on sizeBounds; a release without a drag then opens the
	 * brush picker, and a drag outside the controls turns into size picking.
	 */
	private boolean changeBrush;
	/**
	 * Static and shared: shows the committed brush color and alpha inside the color button.
	 */
	public static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint sizeBack = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint sizeFront = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint shadeWheel = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Three stops for the shade wheel: white, the current hue pulled toward grey by saturation,
	 * and black; update rebuilds them.
	 */
	private int[] colors = new int[3];
	/**
	 * Hue ring of seven colors with red at both ends, so interpColor over hue/360 wraps back to
	 * red at 360 degrees.
	 */
	private int colores[];
	private Interpolator accel = new LinearInterpolator();

	/**
	 * oval is the full wheel circle around the lower-left corner point; innerOval is the same
	 * circle inset 32 pixels and frames the level ticks.
	 */
	private RectF oval = new RectF();
	private RectF innerOval = new RectF();
	/**
	 * bounds and altBounds are the color button and the blend toggle; sizeBounds and
	 * pressureBounds are their mirror images at the lower right, matching where draw paints them
	 * through a horizontal flip.
	 */
	private RectF bounds = new RectF();
	private RectF altBounds = new RectF();
	private RectF sizeBounds = new RectF();
	private RectF pressureBounds = new RectF();
	
	private boolean touched;
	/**
	 * altPressed and sizeAltPressed mark a press on the two small toggles; pickSize, pickShade and
	 * eyeDropper mark which drag is live; sizeAlt holds the toggled pressure state.
	 */
	private boolean sizeAlt, altPressed, sizeAltPressed, eyeDropper, pickSize, pickShade;
	private boolean aTouched;
	private boolean alt;

	Context context;
	private SharedPreferences prefs;

	Line line = new Line(0, 0, 0, 0);

	/**
	 * mode 0 and 3 pick brush color, -1 picks an eraser softness level, and 2 picks a layer and
	 * its opacity. center is the wheel pivot offset w/10, color is the candidate color during a
	 * drag, and alpha runs 0..255.
	 */
	int mode = 0, color, alpha, center;

	public static final String
		PREF_BRIGHT = "PREF_BRIGHT",
		PREF_HUE = "PREF_HUE",
		PREF_ALPHA = "PREF_ALPHA",
		PREF_COLOR = "PREF_COLOR",
		PREF_SATURATION = "PREF_SATURATION",
		PREF_LAYER_HUE = "PREF_LAYER_HUE",
		PREF_LAYER_COLOR = "PREF_LAYER_COLOR",
		PREF_LAYER_BRIGHT = "PREF_LAYER_BRIGHT",
		PREF_LAYER_SATURATION = "PREF_LAYER_SATURATION",
		PREF_SHADOW_COLOR = "PREF_SHADOW_COLOR",
		PREF_SHADOW_BRIGHT = "PREF_SHADOW_BRIGHT";
		
	/**
	 * Loads the saved color and alpha, builds the tinted shade gradient the same way update does,
	 * and lays out every control from a size w derived from the screen. PREF_ALPHA holds a
	 * fraction, so the default .5 becomes alpha 127.
	 */
	public ColorButton(Context context, Resources res) {
		this.context = context;
		button = res.getDrawable(R.drawable.colorbutton2);
		pressure = res.getDrawable(R.drawable.pressure);
		blend = res.getDrawable(R.drawable.blend);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		color = prefs.getInt(PREF_COLOR, Color.RED);
		alpha = (int) (255f*prefs.getFloat(PREF_ALPHA, .5f));
		hideColorButton = prefs.getBoolean("PREF_HIDE_COLOR_BUTTON", false);
		hideSizeButton = prefs.getBoolean("PREF_HIDE_SIZE_BUTTON", false);
		
		colores = new int []{
				Color.argb(255, 255, 0, 0),
				Color.argb(255, 255, 255, 0),
				Color.argb(255, 0, 255, 0),
				Color.argb(255, 0, 255, 255),
				Color.argb(255, 0, 0, 255),
				Color.argb(255, 255, 0, 255),
				Color.argb(255, 255, 0, 0)
			};
		
		float [] jsv = new float[]{
				0f, 0f, 0f
		};
		
		// Hue in degrees over 360 indexes the hue ring; a hue of 90 degrees gives unit .25, which
		// lands halfway between yellow and green and yields (128, 255, 0).
		Color.colorToHSV(color, jsv);
		hue = interpColor(colores, jsv[0]/(360));
		sat = jsv [1];
		
		int r = Color.red(hue);
		int g = Color.green(hue);
		int b = Color.blue(hue);
		// Saturation pulls each channel toward 127: pure red at saturation .5 gives r = 127 + 128
		// * .5 = 191 and g = b = 127 - 127 * .5 = 63.5, cut to 63; at saturation 0 every channel
		// is 127.
		r = (int) (127+(r-127)*(sat));
		g = (int) (127+(g-127)*(sat));
		b = (int) (127+(b-127)*(sat));
		
		paint.setColor(color);
		paint.setAlpha(alpha);
		paint.setStyle(Style.FILL);
		sizeBack.setColor(Color.WHITE);
		sizeBack.setStyle(Style.FILL);
		sizeFront.setColor(Color.DKGRAY);
		sizeFront.setStyle(Style.FILL);
		newPaint.setColor(color);
		newPaint.setStyle(Style.FILL);
		// Tiled bitmap painted under translucent swatches so their transparency shows.
		alphaPaint.setShader(new BitmapShader(BitmapFactory.decodeResource(res, R.drawable.transparent)
				, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		
		stroke.setColor(Color.LTGRAY);
		stroke.setDither(true);
		stroke.setStyle(Style.STROKE);
		stroke.setStrokeJoin(Join.ROUND);
		stroke.setStrokeCap(Cap.ROUND);
		stroke.setStrokeWidth(3f);
		stroke.setShadowLayer(2, 1, 1, Color.DKGRAY);
		
		shadeWheel = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadeWheel.setStyle(Style.FILL);
		
		colors[0] = Color.argb(255, 255, 255, 255);
		colors[1] = Color.argb(255, r, g, b);
		colors[2] = Color.argb(255, 0, 0, 0);
		
		w = Camera.screen_w;
		h = Camera.screen_h;
		
		// The chain leaves w as the smallest of screen width, screen height and 460; for a 1080 by
		// 1920 screen, w goes 854, 480, then 460.
		if(w > 854){
			w = 854;
		}
		if(w > 480){
			w = 480;
		}
		if(w > Camera.screen_h){
			w = Camera.screen_h;
		}
		if(w > 460){
			w = 460;
		}
		
		// With w = 460, center is 46 and the wheel radius size is 368, so the oval is centered 46
		// pixels in from the left and bottom edges.
		center = w / 10;
		int size = w - (w / 5);
		oval.set(center - size, h - center - size, center + size, h - center + size);
		innerOval = new RectF(oval.left + 32, oval.top + 32, oval.right - 32, oval.bottom - 32);
		
		// Circle centers and radii are fixed fractions of the button image, with radii scaled by
		// bh/211; with w = 460, bh is 115, r1 is 50 and ar is 35.
		int bh = w/4;
		int bw = UsefulMethods.getAdjustedValue(211, w/4, 352);
		
		int cx = (int) (.27272728f * bw);
		int r1 = (int) (93f * (bh / 211f));
		int cy = (int) (h - .44549763f * bh);
		int ax = (int) (.72159094f * bw);
		int ay = (int) (h - .30805686f * bh);
		int ar = (int) (65f * (bh / 211f));
		
		// The frame image sits on the bottom edge from x 0 to bw.
		button.setBounds(0, h - bh, bw, h);
		bounds.set(cx - r1, cy - r1, cx + r1, cy + r1);
		altBounds.set(ax - ar, ay - ar, ax + ar, ay + ar);
		
		int rw = 2*bw/5;
		UsefulMethods.getAdjustedValue(100, rw, 200);
		// Mirror of bounds and altBounds about the screen's vertical center, so touches hit where
		// the flipped size controls are drawn.
		sizeBounds.set(Camera.screen_w -cx - r1, cy - r1, Camera.screen_w - cx + r1, cy + r1);
		pressureBounds.set(Camera.screen_w -ax - ar, ay - ar, Camera.screen_w - ax + ar, ay + ar);
		
		// Starting bounds only; draw moves blend and pressure on every frame according to alt and
		// sizeAlt.
		blend.setBounds((int)altBounds.left, (int)altBounds.top, (int)altBounds.right, (int)altBounds.bottom);
		pressure.setBounds((int)altBounds.left, (int)altBounds.top, (int)altBounds.right, (int)altBounds.bottom);
		// SRC_IN tints the pressure icon dark grey while keeping its shape.
		pressure.setColorFilter(Color.DKGRAY, Mode.SRC_IN);
		
		int aw = w*3 / 4;
		UsefulMethods.getAdjustedValue(500, w*3 / 4, 100);
		// The opacity bar spans five eighths of the screen width, ends one twelfth of the width
		// from the right edge, and sits vertically inside the color button's circle, inset by 10.
		alphaBox.set(Camera.screen_w - Camera.screen_w/12 - Camera.screen_w*5/8, bounds.top + 10,
				Camera.screen_w - Camera.screen_w/12, bounds.bottom - 10);
		// The marker is an 8-pixel-wide bar drawn at the origin, reaching 8 pixels past the bar's
		// top and bottom; draw translates it to the opacity position.
		aMarker.moveTo(4, -8);
		aMarker.lineTo(4, alphaBox.height() + 8);
		aMarker.lineTo(-4, alphaBox.height() + 8);
		aMarker.lineTo(-4, -8);
		aMarker.close();
		
		// periods place white at the start of the sweep, the tint at an eighth of a turn and black
		// at a quarter turn, so the 90-degree arc shows the whole ramp.
		Shader shader = new SweepGradient(center, h - center, colors, periods);
		shadeWheel.setShader(shader);
		
	}

	/**
	 * Paints, in order, the active gesture overlay, the color button, the mirrored size button
	 * and, in mode 2 when no control is held, the opacity bar; later layers paint over earlier
	 * ones.
	 */
	public void draw(Canvas canvas) {
		
		if(pickShade){
			canvas.save();
			// Rotating 270 degrees about the corner point turns the 0-to-90 arc and its gradient
			// into the quarter reaching up and right from the corner, with white pointing up and
			// black pointing right.
			canvas.rotate(270, w/10, h - w/10);
			if(mode == 0 || mode == 3)canvas.drawArc(oval, 0, 90, true, shadeWheel);
			canvas.translate(-1, -1);
			// Ticks split the quarter into one slice per level, with levels - 1 dividers running
			// from 30 pixels inside the rim to the rim; mode -1 counts paths and mode 2 counts
			// layers, so 4 levels give pi/8 slices and three ticks.
			if(mode == -1){
				
				int numLevels = LayersManager.getNumberOfPaths();
				float angle = (float) (Math.PI/2/numLevels);
				int levels = numLevels;
				for(int b = 1; b < levels; b++){
					int sx = (int) (oval.centerX() + (oval.width()/2 - 30) * Math.cos(Math.PI*2 - (b*angle)));
					int sy = (int) (oval.centerY() - (oval.width()/2 - 30) * Math.sin(Math.PI*2 - (b*angle)));
					int ex = (int) (oval.centerX() + (oval.width()/2) * Math.cos(Math.PI*2 - (b*angle)));
					int ey = (int) (oval.centerY() - (oval.width()/2) * Math.sin(Math.PI*2 - (b*angle)));
					canvas.drawLine(sx, sy, ex, ey, stroke);
				}
				
				canvas.drawArc(innerOval, 0, 90, true, stroke);
				
			}else if(mode == 2){
				
				int numLevels = LayersManager.layers.size();
				float angle = (float) (Math.PI/2/numLevels);
				int levels = numLevels;
				for(int b = 1; b < levels; b++){
					int sx = (int) (oval.centerX() + (oval.width()/2 - 30) * Math.cos(Math.PI*2 - (b*angle)));
					int sy = (int) (oval.centerY() - (oval.width()/2 - 30) * Math.sin(Math.PI*2 - (b*angle)));
					int ex = (int) (oval.centerX() + (oval.width()/2) * Math.cos(Math.PI*2 - (b*angle)));
					int ey = (int) (oval.centerY() - (oval.width()/2) * Math.sin(Math.PI*2 - (b*angle)));
					canvas.drawLine(sx, sy, ex, ey, stroke);
				}
				
				canvas.drawArc(innerOval, 0, 90, true, stroke);
				
			}
			canvas.drawArc(oval, 0, 90, true, stroke);
			
			canvas.restore();

			// The pointer runs from the drag start line.x1, line.y1 one wheel radius toward the
			// finger; angles in the first and third quadrants snap to the quarter's edges, the
			// same ranges onMove maps to black and white.
			float radius = oval.width() / 2;
			float angle = line.getAngle();
			if(angle >= 0 && angle <= Math.PI/2){
				angle = 0;
			}else if(angle >= Math.PI && angle <= (Math.PI/2 + Math.PI)){
				angle = (float) (Math.PI/2 * 3);
			}
			
			int sx = (int) line.x1;
			int sy = (int) line.y1;
			int x = (int) (sx + radius * Math.cos(angle));
			int y = (int) (sy + radius * Math.sin(angle));
			canvas.drawLine(sx, sy, x, y, stroke);
			// Preview swatch: the tiled bitmap, then the candidate color, then the outline.
			if(mode == 0 || mode == 3){
				canvas.drawCircle(x, y, w/10, alphaPaint);
				canvas.drawCircle(x, y, w/10, newPaint);
				canvas.drawCircle(x, y, w/10, stroke);
			}
			
		}else if(pickSize){
			
			canvas.save();
			// Flipping about the screen's vertical center before the same rotation draws the size
			// quarter at the lower-right corner, opening up and to the left.
			canvas.scale(-1f, 1f, Camera.screen_w/2, 0);
			canvas.rotate(270, w/10, h - w/10);
			canvas.translate(-1, -1);
			canvas.drawArc(oval, 0, 90, true, stroke);
			canvas.restore();

			float radius = oval.width() / 2;
			float angle = line.getAngle();
			// These snaps mirror onMove's size branch: the fourth quadrant pins the pointer to
			// 3*pi/2 and the first two quadrants pin it to pi.
			if(angle <= (Math.PI/2 * 4) && angle >= (Math.PI/2 + Math.PI)){
				angle = (float) (Math.PI/2 * 3);
			}else if(angle <= Math.PI && angle >= 0){
				angle = (float) Math.PI;
			}
			
			int sx = (int) line.x1;
			int sy = (int) line.y1;
			int x = (int) (sx + radius * Math.cos(angle));
			int y = (int) (sy + radius * Math.sin(angle));
			canvas.drawLine(sx, sy, x, y, stroke);
			canvas.drawCircle(x, y, w/10, sizeBack);
			// The inner dot scales with newSize as a percent of the w/10 preview radius; newSize
			// 50 with w 460 gives 23 pixels.
			if(!sizeAlt)
				canvas.drawCircle(x + 1, y + 1, newSize/100*w/10f, sizeFront);
			else{
				
				// With pressure on, the pressure icon stands in for the dot, scaled the same way
				// but against w/12.
				canvas.save();
				canvas.translate(x + 1, y + 1);
				BitmapDrawable bit = (BitmapDrawable) Container.res.getDrawable(R.drawable.pressure);
			    int width = (int) (newSize/100*w/12f);
			    bit.setBounds(-width, -width, width, width);
				
				bit.draw(canvas);
				canvas.restore();
				
			}
			canvas.drawCircle(x, y, w/10, stroke);
			
		}else if(eyeDropper){
			
			// Ring preview around the last touch point: clipping out the w/8 circle leaves a band
			// between radii w/8 and w/4 showing the sampled color, and the sampled spot itself
			// stays uncovered.
			int mx = prevX;
			int my = prevY;
			Path circle = new Path();
			circle.addCircle(mx, my, w/8, Direction.CCW);
			canvas.save();
			
			canvas.clipPath(circle, Op.DIFFERENCE);
			
			canvas.drawCircle(mx, my, w/4, alphaPaint);
			canvas.drawCircle(mx, my, w/4, newPaint);
			canvas.drawCircle(mx, my, w/4, stroke);
			canvas.restore();
			
			canvas.drawPath(circle, stroke);
		}

		// The color button is hidden while a size is being picked.
		if(!pickSize && !hideColorButton){
			Path circle = new Path();
			circle.addCircle(bounds.centerX(), bounds.centerY(),
					bounds.width()/2, Direction.CCW);
			
			// alt swaps roles: with blend on, the color shows in the small circle and the blend
			// icon fills the large one.
			if(alt){
				// The tiled bitmap goes under translucent colors only, since an opaque fill would
				// cover it.
				if(paint.getAlpha() < 255){
					canvas.drawCircle(altBounds.centerX(), altBounds.centerY(),
							altBounds.width()/2, alphaPaint);
				}
				canvas.drawCircle(altBounds.centerX(), altBounds.centerY(),
						altBounds.width()/2, paint);
				blend.setBounds((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
				blend.draw(canvas);
			}else{
				if(paint.getAlpha() < 255){
					canvas.drawCircle(bounds.centerX(), bounds.centerY(),
							bounds.width()/2, alphaPaint);
				}
				canvas.drawCircle(bounds.centerX(), bounds.centerY(),
						bounds.width()/2, paint);
				blend.setBounds((int)altBounds.left, (int)altBounds.top, (int)altBounds.right, (int)altBounds.bottom);
				blend.draw(canvas);
			}
			
			button.draw(canvas);
		}
		
		// The size controls use the same bounds as the color controls but are drawn through a
		// horizontal flip, landing at sizeBounds and pressureBounds; button.draw repeats the frame
		// mirrored.
		if((mode == 0 || mode == -1 || mode == 3)
				&& !eyeDropper && !pickShade && !hideSizeButton){
			
			canvas.save();
			canvas.scale(-1f, 1f, Camera.screen_w/2, 0);
			
			canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width()/2, sizeBack);
			canvas.drawCircle(altBounds.centerX(), altBounds.centerY(), altBounds.width()/2, sizeBack);
			
			if(!sizeAlt){
				// PaintManager.width is read as a percent of the circle radius, so width 100 fills
				// the circle and width 25 gives a quarter radius.
				canvas.drawCircle(bounds.centerX(), bounds.centerY(), PaintManager.width/100*bounds.width()/2, sizeFront);
				int left = (int) (altBounds.centerX() - altBounds.width()/3);
				int top = (int) (altBounds.centerY() - altBounds.height()/3);
				int right = (int) (altBounds.centerX() + altBounds.width()/3);
				int bottom = (int) (altBounds.centerY() + altBounds.height()/3);
				pressure.setBounds(left, top, right, bottom);
				pressure.draw(canvas);
			}else{
				// With pressure on, the small circle gets a fixed dot and the large circle shows
				// the pressure icon, sized by the brush width.
				canvas.drawCircle(altBounds.centerX(), altBounds.centerY(), altBounds.width()/3, sizeFront);
				int left = (int) (bounds.centerX() - PaintManager.width/100 * bounds.width()/2);
				int top = (int) (bounds.centerY() - PaintManager.width/100 * bounds.height()/2);
				int right = (int) (bounds.centerX() + PaintManager.width/100 * bounds.width()/2);
				int bottom = (int) (bounds.centerY() + PaintManager.width/100 * bounds.height()/2);
				pressure.setBounds(left, top, right, bottom);
				pressure.draw(canvas);
			}
			
			button.draw(canvas);
			
			canvas.restore();
		}
		
		// Opacity bar: a gradient from transparent white to black over the tiled bitmap, with the
		// marker at the selected layer's opacity; an opacity of .4 on a 300-pixel bar puts the
		// marker 120 pixels in.
		if(mode == 2 && !touched){
			int left_color = Color.argb(0, 255, 255, 255);
			alphaShader = new LinearGradient(alphaBox.left, 0, alphaBox.right, 0,
										left_color, Color.BLACK, Shader.TileMode.CLAMP);
			mAlphaPaint.setShader(alphaShader);
			
			Path aBox = new Path();
			aBox.addRoundRect(alphaBox, 10, 4, Direction.CCW);
			canvas.drawPath(aBox, alphaPaint);
			canvas.drawPath(aBox, mAlphaPaint);
			canvas.drawPath(aBox, stroke);
			float op = LayersManager.getSelected().opacity;
			canvas.save();
			canvas.translate(alphaBox.left + alphaBox.width()*op, alphaBox.top);
			canvas.drawPath(aMarker, stroke);
			canvas.restore();
		}
		
	}

	/**
	 * Retints the shade wheel from a color: sets paint, then repeats the constructor's hue and
	 * saturation steps to rebuild the middle stop and the sweep gradient; the color field itself
	 * is left unchanged.
	 */
	public void update(int color, int alpha) {
		this.alpha = alpha;

		paint.setColor(color);
		paint.setAlpha(alpha);

		float [] jsv = new float[]{
				0f, 0f, 0f
		};
		Color.colorToHSV(color, jsv);

		hue = interpColor(colores, jsv[0]/(360));
		sat = jsv [1];
		
		int r = Color.red(hue);
		int g = Color.green(hue);
		int b = Color.blue(hue);
		r = (int) (127+(r-127)*(sat));
		g = (int) (127+(g-127)*(sat));
		b = (int) (127+(b-127)*(sat));
		
		colors[0] = Color.argb(255, 255, 255, 255);
		colors[1] = Color.argb(255, r, g, b);
		colors[2] = Color.argb(255, 0, 0, 0);
		
		Shader shader = new SweepGradient(center, h - center, colors, periods);
		shadeWheel.setShader(shader);
		
	}
	
    int h;
    float sat;
	/**
	 * Starts a gesture and returns true only when the touch lands on a live control, setting
	 * touched, or aTouched for the opacity bar in mode 2. The flags for the small controls are set
	 * here and cleared only in onUp.
	 */
	public boolean onDown(int x, int y) {
		
		touched = false;
		aTouched = false;
		if(mode == 2 && alphaBox.contains(x, y)){
			prevX = x;
			prevY = y;
			aTouched = true;
		}else if(bounds.contains(x, y) || sizeBounds.contains(x, y) ||
				altBounds.contains(x, y) || pressureBounds.contains(x, y)){
			if((mode == 0 || mode == -1 || mode == 3)
					&& sizeBounds.contains(x, y) && !hideSizeButton){
				changeBrush = true;
			}
			if((mode == 0 || mode == -1 || mode == 3)
					&& altBounds.contains(x, y)  && !hideColorButton){
				altPressed = true;
			}
			if((mode == 0 || mode == -1 || mode == 3)
					&& pressureBounds.contains(x, y) && !hideSizeButton){
				sizeAltPressed = true;
			}
			// If no control flag was set, the touch is claimed only when the color button is
			// shown.
			if(changeBrush || altPressed || sizeAltPressed || !hideColorButton){
				touched = true;
				prevX = x;
				prevY = y;
			}else{
				return false;
			}
		}else{
			return false;
		}
		return true;
	}

	/**
	 * Follows a claimed drag, trying branches in order. Returning over a control clears the live
	 * picks tied to it, so a release there acts like a tap. A drag begun on the size controls
	 * picks a size. Any other drag from a shown color button picks from the quarter wheel or, past
	 * its rim in mode 0, samples the picture. In mode 2, a drag begun on the opacity bar sets the
	 * selected layer's opacity instead.
	 */
	public boolean onMove(int x, int y) {
		
		if(touched){
		
			if(((mode == 0 || mode == -1 || mode == 3)
					&& sizeBounds.contains(x, y) && !hideSizeButton)){
				pickSize = false;
				eyeDropper = false;
			}else if(((mode == 0 || mode == -1 || mode == 3)
					&& altBounds.contains(x, y)) && !hideColorButton){
				altPressed = true;
				pickShade = false;
				eyeDropper = false;
			}else if(((mode == 0 || mode == -1 || mode == 3)
					&& pressureBounds.contains(x, y)) && !hideSizeButton){
				sizeAltPressed = true;
				pickSize = false;
				eyeDropper = false;
			}else if(bounds.contains(x, y) && !hideColorButton){
				pickShade = false;
				altPressed = false;
			}else if(changeBrush || pickSize || sizeAltPressed){
				// Size angles are measured from the lower-right corner point, the pivot of the
				// mirrored arc.
				line.init(Camera.screen_w - w / 10, h - w / 10, x, y);
                float angle = line.getAngle();
                float length = line.getLength();
                // ang maps the quarter from 3*pi/2 to 2*pi onto 0..1. The fourth quadrant then
                // pins it to 0 and the first two quadrants to 1, so only angles between pi and
                // 3*pi/2 keep a computed value, which is negative.
                float ang = (float) (((angle - (Math.PI/2 * 3)) / (Math.PI/2)));
                if(angle <= (Math.PI/2 * 4) && angle >= (Math.PI/2 + Math.PI)){
                	ang = 0;
				}else if(angle <= Math.PI && angle >= 0){
                	ang = 1;
				}
                // The size handed to accel is 100 * (1 - |ang|); at 5*pi/4, ang is -.5 and accel
                // receives 50.
                newSize = accel.interpolate(100, 100 * (1 - Math.abs(ang) / 1f), 100);
                // Clearing sizeAltPressed makes the release commit the size rather than toggle
                // pressure.
                pickSize = true;
                eyeDropper = false;
                sizeAltPressed = false;
			}else if(!bounds.contains(x, y) && !hideColorButton){
			    // Shade angles are measured from the lower-left corner point, the pivot of the
			    // wheel.
			    line.init(w / 10, h - w / 10, x, y);
                float angle = line.getAngle();
                float length = line.getLength();
                float ang = (float) (((angle - (Math.PI/2 * 3)) / (Math.PI/2)));
                // The first quadrant pins ang to 1 (black) and the third to 0 (white); between
                // 3*pi/2 and 2*pi it runs linearly, so 7*pi/4 gives .5 and picks the tinted middle
                // stop exactly.
                if(angle >= 0 && angle <= Math.PI/2){
                	ang = 1;
				}else if(angle >= Math.PI && angle <= (Math.PI/2 + Math.PI)){
                	ang = 0;
				}
                // && binds tighter than ||: in mode 0 the wheel applies only inside the wheel
                // radius and before the eye-dropper has started, while any other mode always takes
                // the wheel branch.
                if(length <= oval.height()/2 && !eyeDropper || mode != 0){
                	if(mode == 0 || mode == 3){
                		// The candidate keeps the current alpha and is only previewed in newPaint;
                		// onUp commits it.
                		int picked = interpColor(colors, ang);
                		color = Color.argb(alpha, Color.red(picked), Color.green(picked), Color.blue(picked));
                		newPaint.setColor(color);
                	}else if(mode == -1){
	                	int numLevels = LayersManager.getNumberOfPaths();
	                	float iterator = (float) ((Math.PI/2)/numLevels);
	                	
	                	// curAngle is the angle past 3*pi/2; angles up to about .71 radians
	                	// (3*pi/2 - 4) wrap to pi/2, and anything else at or below 3*pi/2 becomes
	                	// 0.
	                	float curAngle = (float) (angle - (Math.PI/2 * 3));
	                	if(curAngle <= -4){
	                		curAngle = (float) (Math.PI/2);
	                	}else if(curAngle <= 0){
	                		curAngle = 0;
	                	}
	                	
	                	// Levels count down as the angle grows. With 4 levels each slice is pi/8,
	                	// so curAngle 3*pi/16 gives (int)(4 - 1.5) = 2, and curAngle 0 gives 4,
	                	// clamped to 3. The softness applies at once through redrawOffset, and
	                	// onUp commits nothing further in mode -1.
	                	int level = (int)(numLevels - curAngle / iterator);
	                	if(level >= numLevels)level = numLevels - 1;
	                	Eraser.softness = level;
	                	LayersManager.redrawOffset(Eraser.softness);
	                }else if(mode == 2){
	                	// With a single layer, layer 0 is selected directly; otherwise numLevels
	                	// is restored to the layer count and the same angle mapping picks the
	                	// layer to highlight.
	                	int numLevels = LayersManager.layers.size() - 1;
	                	if(numLevels == 0){
	                		LayersManager.selected = 0;
	                    	LayersManager.drawSelected = true;
	                    	LayersManager.redrawSelected();
	                	}else{
	                		numLevels++;
	                		float iterator = (float) ((Math.PI/2)/numLevels);
		                	
		                	float curAngle = (float) (angle - (Math.PI/2 * 3));
		                	if(curAngle <= -4){
		                		curAngle = (float) (Math.PI/2);
		                	}else if(curAngle <= 0){
		                		curAngle = 0;
		                	}
		                	
		                	int level = (int)(numLevels - curAngle / iterator);
		                	if(level >= numLevels)level = numLevels - 1;
		                	LayersManager.selected = level;
		                	LayersManager.drawSelected = true;
		                	
		                	LayersManager.redrawSelected();
	                	}
	                	
	                }
	                pickShade = true;
	                altPressed = false;
                }else{
                	pickShade = false;
	
        			Bitmap image = LayersManager.image;
        			
        			// Screen point to picture pixel: undo the zoom, then the pan offset.
        			int mx = (int) (x / Camera.zoom - Camera.tx);
        			int my = (int) (y / Camera.zoom - Camera.ty);
        			int width = image.getWidth();
        			int height = image.getHeight();
        			// Outside the picture the sample is black, and a fully transparent pixel falls
        			// back to the layer background color; either way the sample takes the current
        			// alpha.
        			if(mx < 0 || mx >= width || my < 0 || my >= height){
        				color = Color.argb(alpha, 0, 0, 0);
        			}else{
        				
        				color = image.getPixel(mx, my);
        				if (Color.alpha(color) == 0) {
        					color = LayersManager.background;
        				}
        				color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        			}
        			newPaint.setColor(color);
        			
        			eyeDropper = true;
                	altPressed = false;
                }
            }
		
			prevX = x;
			prevY = y;
		}else if(mode == 2 && aTouched){
			// Opacity follows the finger's x along the bar, clamped to 0..1; an x 150 pixels past
			// the left edge of a 300-pixel bar gives .5.
			int sx = (int) (x - alphaBox.left);
			float ratio = sx / alphaBox.width();
			if(ratio < 0){
				ratio = 0;
			}else if(ratio > 1){
				ratio = 1;
			}
			LayersManager.getSelected().opacity = ratio;
			MainView.redraw();
		}else{
			return false;
		}
		return true;
	}

	/**
	 * Ends a claimed gesture by running one outcome, chosen in priority order: commit a shade or
	 * layer, commit a size, commit an eye-dropper sample, toggle blend, toggle pressure, open the
	 * brush picker, or, on a tap, open a color dialog. The press flags are then cleared. An
	 * opacity-bar drag leaves touched false, so its release returns false.
	 */
	public boolean onUp() {

		if(touched){

			if(mode == 2){
				Container.handler.sendEmptyMessage(4);
			}
			
			if(pickShade){
				
				// Copies the picked color and alpha into PaintManager, then rebuilds PaintManager,
				// then BrushManager, then Symmetry.
				if(mode == 0 || mode == 3){
					paint.setColor(color);
					paint.setAlpha(alpha);
					PaintManager.color = color;
					PaintManager.alpha = alpha;
					PaintManager.paint.setColor(color);
					PaintManager.paint.setAlpha(alpha);
					PaintManager.create();
					BrushManager.create();
					Symmetry.init();
					Tutorial.sweepColor();
				}else if(mode == 2){
   	            	// Ends the highlight shown during the drag and rebuilds the layers with the
   	            	// new selection.
   	            	LayersManager.drawSelected = false;
	            	LayersManager.buildLayers();
	            	MainView.redraw();
	            	Tutorial.sweepColor();
				}
				pickShade = false;
			}else if(pickSize){
				
				Tutorial.sweepSize();
				// newSize becomes both the stored width and the paint's stroke width before the
				// brush is rebuilt from them.
				PaintManager.width = newSize;
				PaintManager.paint.setStrokeWidth(newSize);
				PaintManager.create();
				// The knife (KNIFE) and eraser (ERASER) are rebuilt around a copy of the brush
				// that BrushManager.create just made, so they keep their wrapper type.
				if(BrushManager.brush.type == BrushManager.KNIFE){
					BrushManager.create();
					BrushManager.brush = new Knife(BrushManager.brush.copy());
				}else if(BrushManager.brush.type == BrushManager.ERASER){
					BrushManager.create();
					BrushManager.brush = new Eraser(BrushManager.brush.copy());
				}else{
            		BrushManager.create();
				}
				Symmetry.init();
				pickSize = false;
				
			}else if(eyeDropper){
				
				// Commits like a shade pick, then calls update so the shade wheel retints to the
				// sampled hue.
				paint.setColor(color);
				paint.setAlpha(alpha);
				PaintManager.color = color;
				PaintManager.alpha = alpha;
				PaintManager.paint.setColor(color);
   	            PaintManager.paint.setAlpha(alpha);
        		BrushManager.create();
        		Symmetry.init();
				update(color, alpha);
				eyeDropper = false;
				Tutorial.eyeDropper();
			}else if(altPressed){
				Tutorial.pressedBlendButton();
				// alt and Brush.blend toggle together, and the brush is rebuilt so blending takes
				// effect.
				alt = !alt;
				Brush.blend = alt;
        		PaintManager.create();
        		BrushManager.create();
        		Symmetry.init();
			}else if(sizeAltPressed){
				Tutorial.pressedPressureButton();
				sizeAlt = !sizeAlt;
				// Pressure.on mirrors sizeAlt; draw swaps the size button's icons on this flag.
				Pressure.on = sizeAlt;
			}else if(changeBrush){

				Container.handler.sendEmptyMessage(3);
				
				// The picker's listener rebuilds paint, brush and symmetry, closes the picker,
				// then reinitializes ImageRubberControl.
				final BrushPicker tool = new BrushPicker(context);
				tool.show();
				tool.setOnBrushChangedListener(new OnBrushChangedListener(){
	
					public void brushChanged() {
						PaintManager.create();
						BrushManager.create();
						Symmetry.init();
						tool.dismiss();
						ImageRubberControl.init();
					}});
				
				Tutorial.launchedBrushPicker();
			}else if(mode == -1){
			}else if(mode == 0 || mode == 3){
				if(!hideColorButton){
					Container.handler.sendEmptyMessage(3);
					// The dialog opens seeded from the saved hue, saturation, brightness and fade.
					// On a choice, the listener saves these with the color, pushes the color and a
					// fade-derived alpha into PaintManager, rebuilds, and retints the wheel via
					// update.
					final ARGBWheelDialog tool = new ARGBWheelDialog(context);
					tool.show();
					tool.update(prefs.getFloat(PREF_HUE, 0f),
							prefs.getFloat(PREF_SATURATION, 1f),
							prefs.getFloat(PREF_BRIGHT, .5f),
							prefs.getFloat(PREF_ALPHA, .5f));
					tool.setOnColorChangedListener(new OnColorChangedListener(){
	
						public void colorChanged(int color) {
							final SharedPreferences.Editor edit = prefs.edit();
							edit.putFloat(PREF_BRIGHT, tool.getBrightness());
							edit.putFloat(PREF_SATURATION, tool.getSaturation());
							edit.putFloat(PREF_HUE, tool.getHue());
							edit.putFloat(PREF_ALPHA, tool.getFade());
							edit.putInt(PREF_COLOR, color);
							
							// alpha is the fade scaled to 0..255, so a fade of .5 gives 127.
							alpha = (int) (tool.getFade()*255f);
							PaintManager.color = color;
							PaintManager.paint.setColor(color);
							PaintManager.alpha = alpha;
							PaintManager.paint.setAlpha(alpha);
							PaintManager.create();
							BrushManager.create();
							Symmetry.init();
							edit.commit();
							paint.setAlpha(Color.alpha(color));
							paint.setColor(color);
							
							tool.dismiss();
	
							MainView.redraw();
							update(color, alpha);
						}});
					Tutorial.launchedColorPicker();
				}
			}else{
				if(!hideColorButton){
					Container.handler.sendEmptyMessage(3);
					
					// Other modes edit the layer background color instead, with its own saved hue,
					// saturation and brightness and no fade.
					final RGBWheelDialog tool = new RGBWheelDialog(context);
					tool.show();
					
					tool.update(prefs.getFloat(PREF_LAYER_HUE, 0f),
							prefs.getFloat(PREF_LAYER_SATURATION, 1f),
							prefs.getFloat(PREF_LAYER_BRIGHT, 1f));
					
					tool.setOnColorChangedListener(new OnColorChangedListener() {
						
						public void colorChanged(int color) {
							final SharedPreferences.Editor edit = prefs.edit();
							edit.putFloat(PREF_LAYER_BRIGHT, tool.getBrightness());
							edit.putFloat(PREF_LAYER_SATURATION, tool.getSaturation());
							edit.putFloat(PREF_LAYER_HUE, tool.getHue());
							edit.putInt(PREF_LAYER_COLOR, color);
							LayersManager.background = color;
							edit.commit();
							tool.dismiss();
							paint.setColor(color);
							MainView.redraw();
						}
					});
					Tutorial.launchedColorPicker();
				}
			}
			// pickShade, pickSize and eyeDropper are cleared in their own branches above.
			touched = false;
			aTouched = false;
			sizeAltPressed = false;
			altPressed = false;
			changeBrush = false;
		}else{
			return false;
		}
		return true;
	}

	int hue;
	static Paint newPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);

	private float newSize;

	/**
	 * Linear blend from s to d at fraction p, rounded; ave(255, 0, .5) is Math.round(-127.5) + 255
	 * = 128.
	 */
	private int ave(int s, int d, float p) {
		return Math.round((d - s) * p) + s;
	}
	
	private Shader alphaShader = null;
	private Paint mAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * Gradient stop positions, as fractions of a full turn, for the three colors.
	 */
	private float [] periods = new float[]{0, .125f, .25f};
	/**
	 * Piecewise-linear color lookup: unit 0..1 spans the array evenly, and values outside that
	 * range clamp to the end colors. With 3 colors and unit .75, p is 1.5, so the result lies
	 * halfway between colors[1] and colors[2].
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

		// now p is just the fractional part [0...1) and i is the index
		int c0 = colors[i];
		int c1 = colors[i+1];
		int a = ave(Color.alpha(c0), Color.alpha(c1), p);
		int r = ave(Color.red(c0), Color.red(c1), p);
		int g = ave(Color.green(c0), Color.green(c1), p);
		int b = ave(Color.blue(c0), Color.blue(c1), p);

		return Color.argb(a, r, g, b);
	}

	/**
	 * Layout size shared statically: the smaller screen side capped at 460, set by the
	 * constructor.
	 */
	static int w;
	private Path aMarker = new Path();
	private RectF alphaBox = new RectF();
	/**
	 * Only stores the mode; draw and the touch methods read it on their next call.
	 */
	public void changeMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * Drops the frame image; draw dereferences button, so draw must not run after this.
	 */
	public void destroy(){
		button = null;
	}

    /**
     * Last touch point, which draw uses to place the eye-dropper ring.
     */
    private int prevX;
    private int prevY;
	
}
