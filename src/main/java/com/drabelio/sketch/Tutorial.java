/*
 * Runs a step-by-step tutorial overlay on top of the painting screen, with all state kept in
 * static fields (mode, step, count, draw, pressed). The six touch handlers return true in
 * MODE_OFF, and otherwise only on steps where the user is meant to paint or navigate, so the
 * caller can treat the result as a pass-through flag; some gestures also advance step. Button
 * callbacks such as launchedColorPicker advance step when the user does the action the current
 * bubble describes. draw renders a rounded white bubble with centered text for the current mode
 * and step. init must run before draw or the color-button steps, since it sets the text paint and
 * colorBtn; setMode restarts a sequence at step 0.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

import custom.utils.Debugger;

public class Tutorial {
	public static final int MODE_OFF = 0;
	public static final int MODE_BASIC = 1;
	public static final int MODE_LAYERS = 2;
	public static final int MODE_IMAGE = 3;
	/**
	 * Written by setMode and also set straight to MODE_OFF by onUp when a sequence finishes; step
	 * is not reset then.
	 */
	public static int mode = MODE_OFF;
		
	/**
	 * Position within the current sequence: MODE_BASIC uses 0 to 16, MODE_LAYERS 0 to 2, and
	 * MODE_IMAGE draws text for 0 and 1.
	 */
	static int step = 0;
	/**
	 * Releases counted during a painting step; it is reset to 0 whenever such a step advances, but
	 * setMode does not clear it.
	 */
	static int count = 0;
	
	/**
	 * Rebuilt by createTextBubble before each bubble is drawn, so one Path is reused every frame.
	 */
	static Path topBubble = new Path();
	static Paint bubbleBack = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Stays null until createTextBubble first runs; every draw case that reads centerX builds the
	 * bubble first.
	 */
	static RectF textBox;
	
	/**
	 * On the color-button steps, onDown and onUp forward the touch to this button themselves and
	 * return false, so the button still reacts while the touch is held back from painting.
	 */
	static ColorButton colorBtn;
	
	/**
	 * Example: on a 1024 by 1920 screen the smaller side is 1024, so the text size is 1024/16 = 64
	 * px. Camera.screen_w and screen_h must already hold the screen size.
	 */
	public static void init(Context c, ColorButton colorBtn){
		Tutorial.colorBtn = colorBtn;
		bubbleBack.setColor(0xffffffff);
		// Shadow with blur radius 5 and offset 2 px downward, drawn in opaque black under the
		// white bubble.
		bubbleBack.setShadowLayer(5f, 0, 2f, 0xff000000);
		
		text.setColor(0xff000000);
		float size = Math.min(Camera.screen_h, Camera.screen_w);
		text.setTextSize(size/16);
		Typeface tf = Typeface.createFromAsset(c.getAssets(), "Extrafine.ttf");
		text.setTypeface(tf);
		// Centered alignment lets every line be drawn at textBox.centerX() and sit in the middle
		// of the bubble.
		text.setTextAlign(Paint.Align.CENTER);
	}
	
	/**
	 * Only step is reset here; count, draw and pressed keep their values from earlier sequences.
	 */
	public static void setMode(int m){
		mode = m;
		step = 0;
		Debugger.print("mode = ", m);
	}
	
	/**
	 * In MODE_BASIC, step 1 advances on the down itself and returns true, so the same touch starts
	 * the first practice stroke. Step 6 clears draw so the eyedropper bubble hides while the
	 * finger is down. Step 16 records pressed for onUp.
	 */
	public static boolean onDown(int scrX, int scrY){
		switch (mode){
		case MODE_OFF:
			return true;
			
		case MODE_BASIC:	
			switch (step){
			case 0:	return false;
			case 1: step++; return true;
			case 2:	return true;
			case 3: colorBtn.onDown(scrX, scrY); return false;
			case 4: return true;
			case 5: colorBtn.onDown(scrX, scrY); return false;
			case 6: draw = false; colorBtn.onDown(scrX, scrY); return false;
			case 7: colorBtn.onDown(scrX, scrY); return false;
			case 8: return true;
			case 9: colorBtn.onDown(scrX, scrY); return false;
			case 10: colorBtn.onDown(scrX, scrY); return false;
			case 11: return true;
			case 12: colorBtn.onDown(scrX, scrY); return false;
			case 13: return true;
			case 14: return false;
			// Step 15 waits for a two-finger gesture, so a single-finger down drops out of both
			// switches and is held back by the final return false.
			case 15:break;
			case 16: pressed = true; return false;
			}
			break;
			
		case MODE_LAYERS:
			switch (step){
			case 0: return false;
			case 1: return false;
			case 2: return false;
			}
			break;
			
		case MODE_IMAGE:
			switch (step){
			case 0: return false;
			case 1: return false;
			case 2: return false;
			}
			break;
		}
		
		// Reached by any step without its own case, for example step 15 above, and by LAYERS or
		// IMAGE steps outside 0 to 2.
		return false;
	}
	
	/**
	 * Moves pass through only on the free-painting steps 2, 4, 8, 11 and 13, the same steps on
	 * which onUp counts strokes, so a stroke is either fully drawn or fully blocked.
	 */
	public static boolean onMove(int scrX, int scrY){
		switch (mode){
		case MODE_OFF:
			return true;
			
		case MODE_BASIC:	
			switch (step){
			case 0:	return false;
			case 1: return false;
			case 2:	return true;
			case 3: return false;
			case 4: return true;
			case 5: return false;
			case 6: return false;
			case 7: return false;
			case 8: return true;
			case 9: return false;
			case 10: return false;
			case 11: return true;
			case 12: return false;
			case 13: return true;
			case 14: return false;
			case 15:break;
			case 16: return false;
			}
			break;
			
		case MODE_LAYERS:
			switch (step){
			case 0: return false;
			case 1: return false;
			case 2: return false;
			}
			break;
			
		case MODE_IMAGE:
			switch (step){
			case 0: return false;
			case 1: return false;
			case 2: return false;
			}
			break;
		}
		
		return false;
	}

	/**
	 * Most step changes happen here on release. In MODE_LAYERS each release moves to the next
	 * bubble, and the release on step 2 turns the tutorial off. In MODE_IMAGE the release on step
	 * 1 turns it off.
	 */
	public static boolean onUp(){
		switch (mode){
		case MODE_OFF:
			return true;
			
		case MODE_BASIC:	
			// painting steps let a few strokes through before advancing
			switch (step){
			// The tap that dismisses the opening bubble returns false so it leaves no paint.
			case 0:	step++; return false;
			// Step 1 already advanced on the down, so a release still seen at step 1 does nothing.
			case 1: return false;
			// With a limit of 5, count goes 0 to 5 over the first five releases, and the sixth
			// release resets it and advances. Every release returns true, so six strokes are
			// painted before the next bubble appears.
			case 2:	if (count < 5){ count++; return true;}
					count = 0;
					step++; return true;
			
			// Steps 3, 5, 6, 7, 9, 10 and 12 are never advanced here; they wait for the matching
			// callback at the end of the class, while the release is still passed to the button.
			case 3: colorBtn.onUp(); return false;
			case 4:	if (count < 5){ count++; return true;}
					count = 0;
					step++; return true;
					
			case 5:	colorBtn.onUp(); return false;
			// Restoring draw on release shows the eyedropper bubble again once the finger lifts.
			case 6:	colorBtn.onUp(); draw = true; return false;
			case 7:	colorBtn.onUp(); return false;
			// The blending step uses a limit of 3, so four strokes are let through: count runs 0
			// to 3, and the fourth release advances.
			case 8:	if (count < 3){ count++; return true;}
					count = 0;
					step++; return true;
					
			case 9:	colorBtn.onUp(); return false;
			case 10:colorBtn.onUp(); return false;
			case 11:if (count < 5){ count++; return true;}
					count = 0;
					step++; return true;
					
			case 12:colorBtn.onUp(); return false;
			case 13:if (count < 5){ count++; return true;}
					count = 0;
					step++; return true;
					
			// A tap dismisses the pressure-sensitivity note and moves to the navigation step.
			case 14:step++; return false;
			case 15:break;
			// pressed is only set by onDown at step 16, so the tour ends only on a release that
			// follows a fresh touch on the final bubble, not on one left over from the pinch that
			// led here.
			case 16:if (pressed) mode = MODE_OFF; return false;
			}
			break;
			
		case MODE_LAYERS:
			switch (step){
			case 0: step++; return false;
			case 1: step++; return false;
			case 2: mode = MODE_OFF; return false;
			}
			break;
			
		case MODE_IMAGE:
			switch (step){
			case 0: step++; return false;
			case 1: mode = MODE_OFF; return false;
			case 2: return false;
			}
			break;
		}
		
		return false;
	}

	/**
	 * Two-finger input is blocked on every step except 15, where it is passed through so the user
	 * can try navigating, and draw is cleared to hide that step's bubble during the gesture.
	 */
	public static boolean onMultiDown(int scrX, int scrY, int scrX2, int scrY2){
		switch (mode){
		case MODE_OFF:
			return true;
			
		case MODE_BASIC:	
			switch (step){
			case 0:	return false;
			case 1: return false;
			case 2:	return false;
			case 3: return false;
			case 4: return false;
			case 5: return false;
			case 6: return false;
			case 7: return false;
			case 8: return false;
			case 9: return false;
			case 10: return false;
			case 11: return false;
			case 12: return false;
			case 13: return false;
			case 14: return false;
			case 15:draw = false; return true;
			case 16: return false;
			}
			break;
			
		case MODE_LAYERS:
			switch (step){
			case 0: return false;
			case 1: return false;
			case 2: return false;
			}
			break;
			
		case MODE_IMAGE:
			switch (step){
			case 0: return false;
			case 1: return false;
			case 2: return false;
			}
			break;
		}
		
		return false;
	}
	
	/**
	 * Only step 15 lets a two-finger move through, matching onMultiDown.
	 */
	public static boolean onMultiMove(int scrX, int scrY, int scrX2, int scrY2){
		switch (mode){
		case MODE_OFF:
			return true;
			
		case MODE_BASIC:	
			switch (step){
			case 0:	return false;
			case 1: return false;
			case 2:	return false;
			case 3: return false;
			case 4: return false;
			case 5: return false;
			case 6: return false;
			case 7: return false;
			case 8: return false;
			case 9: return false;
			case 10: return false;
			case 11: return false;
			case 12: return false;
			case 13: return false;
			case 14: return false;
			case 15:return true;
			case 16: return false;
			}
			break;
			
		case MODE_LAYERS:
			switch (step){
			case 0: return false;
			case 1: return false;
			case 2: return false;
			}
			break;
			
		case MODE_IMAGE:
			switch (step){
			case 0: return false;
			case 1: return false;
			case 2: return false;
			}
			break;
		}
		
		return false;
	}
	
	/**
	 * Ending the two-finger gesture on step 15 advances to the closing bubble and sets draw again.
	 */
	public static boolean onMultiUp(){
		switch (mode){
		case MODE_OFF:
			return true;
			
		case MODE_BASIC:	
			switch (step){
			case 0:	return false;
			case 1: return false;
			case 2:	return false;
			case 3: return false;
			case 4: return false;
			case 5: return false;
			case 6: return false;
			case 7: return false;
			case 8: return false;
			case 9: return false;
			case 10: return false;
			case 11: return false;
			case 12: return false;
			case 13: return false;
			case 14: return false;
			case 15:step++; draw = true; return true;
			case 16: return false;
			}
			break;
			
		case MODE_LAYERS:
			switch (step){
			case 0: return false;
			case 1: return false;
			case 2: return false;
			}
			break;
			
		case MODE_IMAGE:
			switch (step){
			case 0: return false;
			case 1: return false;
			case 2: return false;
			}
			break;
		}
		
		return false;
	}
	
	/**
	 * Sizes the bubble from the screen: left at width/16, top at width/32, right at width minus
	 * width/32, bottom at height/16 plus lines times height/16. Example on 1024 by 1920 with 5
	 * lines: left 64, top 32, right 992, bottom 120 + 600 = 720, corner radius 1024/64 = 16.
	 * rewind empties the old path before the new rectangle is added.
	 */
	private static void createTextBubble(int lines){
		textBox = new RectF(Camera.screen_w/16, Camera.screen_w/32, Camera.screen_w-Camera.screen_w/32, Camera.screen_h/16 + Camera.screen_h*lines/16);
		topBubble.rewind();
		topBubble.addRoundRect(textBox, Camera.screen_w/64f, Camera.screen_w/64f, Path.Direction.CCW);
	}
	/**
	 * Visibility flag for the bubbles on steps 6 and 15. It starts false, so the step 6 bubble
	 * appears only after onUp at step 6 sets it.
	 */
	private static boolean draw;
	/**
	 * Set by a touch down on step 16 and read by onUp on that step.
	 */
	private static boolean pressed;
	/**
	 * Called per frame; MODE_OFF and the painting steps 2, 4, 8, 11 and 13 draw nothing, leaving
	 * the canvas clear. Text baselines start at height/12 and move down by height/16 per line.
	 * With a height of 1920 that gives 160, 280, 400 and so on, so a five-line bubble ending at
	 * 720 holds a last baseline of 640.
	 */
	public static void draw(Canvas canvas){

		switch (mode){
		case MODE_OFF:
			break;
			
		case MODE_BASIC:	
			switch (step){
			case 0:	createTextBubble(5);
					canvas.drawPath(topBubble, bubbleBack);
					canvas.drawText("I know you're probably", textBox.centerX(), Camera.screen_h/12, text);
					canvas.drawText("ready to get started", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h/16, text);
					canvas.drawText("but there are a few", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*2/16, text);
					canvas.drawText("features I'd like to", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*3/16, text);
					canvas.drawText("show you first...", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*4/16, text);
					break;
					
			case 1: createTextBubble(4);
					canvas.drawPath(topBubble, bubbleBack);
					canvas.drawText("First, let's try painting.", textBox.centerX(), Camera.screen_h/12, text);
					canvas.drawText("You can do this by", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h/16, text);
					canvas.drawText("placing a finger on the", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*2/16, text);
					canvas.drawText("screen and moving it.", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*3/16, text);
					break;
					
			case 2:	break;
			
			case 3: createTextBubble(3);
					canvas.drawPath(topBubble, bubbleBack);
					canvas.drawText("Press the button on", textBox.centerX(), Camera.screen_h/12, text);
					canvas.drawText("the bottom left to", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h/16, text);
					canvas.drawText("change the color.", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*2/16, text);
					break;
					
			case 4: break;

			case 5: createTextBubble(5);
					canvas.drawPath(topBubble, bubbleBack);
					canvas.drawText("You can also change", textBox.centerX(), Camera.screen_h/12, text);
					canvas.drawText("the shade by placing", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h/16, text);
					canvas.drawText("your finger on the", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*2/16, text);
					canvas.drawText("Color Button and", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*3/16, text);
					canvas.drawText("sweeping outward.", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*4/16, text);
					break;
					
			case 6: if (draw){
					 createTextBubble(6);
					 canvas.drawPath(topBubble, bubbleBack);
					 canvas.drawText("You can pick a color", textBox.centerX(), Camera.screen_h/12, text);
					 canvas.drawText("off the canvas by", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h/16, text);
					 canvas.drawText("sweeping out even", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*2/16, text);
					 canvas.drawText("further and hovering", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*3/16, text);
					 canvas.drawText("over the color. This", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*4/16, text);
					 canvas.drawText("is the eyedropper.", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*5/16, text);}
					break;
			
			case 7: createTextBubble(6);
					canvas.drawPath(topBubble, bubbleBack);
					canvas.drawText("Very nice. You may", textBox.centerX(), Camera.screen_h/12, text);
					canvas.drawText("have noticed the", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h/16, text);
					canvas.drawText("rainbow-colored button", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*2/16, text);
					canvas.drawText("beside the Color Button.", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*3/16, text);
					canvas.drawText("This will turn on", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*4/16, text);
					canvas.drawText("blending. Try it out.", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*5/16, text);
					break;
					
			case 8: break;
					
			case 9: createTextBubble(5);
					canvas.drawPath(topBubble, bubbleBack);
					canvas.drawText("On the bottom right", textBox.centerX(), Camera.screen_h/12, text);
					canvas.drawText("there is a button", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h/16, text);
					canvas.drawText("similar in style to", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*2/16, text);
					canvas.drawText("the Color Button. Press", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*3/16, text);
					canvas.drawText("it to change your brush.", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*4/16, text);
					break;
					
			case 10:createTextBubble(5);
					canvas.drawPath(topBubble, bubbleBack);
					canvas.drawText("To change the size", textBox.centerX(), Camera.screen_h/12, text);
					canvas.drawText("of the brush, place", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h/16, text);
					canvas.drawText("your finger on the", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*2/16, text);
					canvas.drawText("Brush Button and sweep", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*3/16, text);
					canvas.drawText("outward.", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*4/16, text);
					break;
					
			case 11: break;
					
			case 12: createTextBubble(5);
					canvas.drawPath(topBubble, bubbleBack);
					canvas.drawText("The button beside", textBox.centerX(), Camera.screen_h/12, text);
					canvas.drawText("the Brush Button will", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h/16, text);
					canvas.drawText("turn pressure-", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*2/16, text);
					canvas.drawText("sensitivity on.", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*3/16, text);
					canvas.drawText("Give it a try.", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*4/16, text);
					break;
					
			case 13: break;
					
			case 14: createTextBubble(5);
					canvas.drawPath(topBubble, bubbleBack);
					canvas.drawText("Pressure-sensitivity", textBox.centerX(), Camera.screen_h/12, text);
					canvas.drawText("differs between", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h/16, text);
					canvas.drawText("different devices.", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*2/16, text);
					canvas.drawText("You can tweak its", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*3/16, text);
					canvas.drawText("sensitivity in Settings.", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*4/16, text);
					break;
					
			case 15: if (draw) {
					createTextBubble(5);
					canvas.drawPath(topBubble, bubbleBack);
					canvas.drawText("You can navigate by", textBox.centerX(), Camera.screen_h/12, text);
					canvas.drawText("pinching two fingers", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*1/16, text);
					canvas.drawText("to zoom in and out", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*2/16, text);
					canvas.drawText("or by moving both", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*3/16, text);
					canvas.drawText("fingers to move.", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*4/16, text);}
					break;
					
			case 16: createTextBubble(7);
					canvas.drawPath(topBubble, bubbleBack);
					canvas.drawText("That should get you", textBox.centerX(), Camera.screen_h/12, text);
					canvas.drawText("started. You can press", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h/16, text);
					canvas.drawText("back on your device to", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*2/16, text);
					canvas.drawText("open the Corrections", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*3/16, text);
					canvas.drawText("Menu. If you want to", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*4/16, text);
					canvas.drawText("exit, just hold down", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*5/16, text);
					canvas.drawText("the back key. Enjoy!", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*6/16, text);
					break;
			
			}
			break;
			
		// These bubbles start their text one line lower than the MODE_BASIC ones, at height/12 +
		// height/16, so each bubble is sized one line taller than its text. For example, step 0
		// has six lines of text in a seven-line bubble.
		case MODE_LAYERS:
			switch (step){
			case 0: createTextBubble(7);
					canvas.drawPath(topBubble, bubbleBack);
					canvas.drawText("Layers are like", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h/16, text);
					canvas.drawText("transparencies. They", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*2/16, text);
					canvas.drawText("let you work on", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*3/16, text);
					canvas.drawText("individual parts of", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*4/16, text);
					canvas.drawText("your artwork without", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*5/16, text);
					canvas.drawText("effecting the other parts.", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*6/16, text);
					break;
					
			case 1: createTextBubble(5);
					canvas.drawPath(topBubble, bubbleBack);
					canvas.drawText("If you press the Color", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h/16, text);
					canvas.drawText("Button in the bottom", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*2/16, text);
					canvas.drawText("left, you can change", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*3/16, text);
					canvas.drawText("the background color.", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*4/16, text);
					break;
					
			case 2: createTextBubble(6);
					canvas.drawPath(topBubble, bubbleBack);
					canvas.drawText("You can select a layer", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h/16, text);
					canvas.drawText("by using the volume", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*2/16, text);
					canvas.drawText("keys on your device or", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*3/16, text);
					canvas.drawText("by sweeping out of the", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*4/16, text);
					canvas.drawText("Color Button.", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*5/16, text);
					break;
					
			}
			break;
			
		case MODE_IMAGE:
			switch (step){
			case 0: createTextBubble(7);
					canvas.drawPath(topBubble, bubbleBack);
					canvas.drawText("When you are though", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h/16, text);
					canvas.drawText("editing the image, press", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*2/16, text);
					canvas.drawText("the center circle.", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*3/16, text);
					canvas.drawText("The Edit Ring will", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*4/16, text);
					canvas.drawText("drop to the bottom of", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*5/16, text);
					canvas.drawText("the screen.", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*6/16, text);
					break;
					
			case 1: createTextBubble(8);
					canvas.drawPath(topBubble, bubbleBack);
					canvas.drawText("With the Edit Ring out", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h/16, text);
					canvas.drawText("of the way, you can", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*2/16, text);
					canvas.drawText("now either stamp the", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*3/16, text);
					canvas.drawText("image onto the canvas", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*4/16, text);
					canvas.drawText("by holding down on the", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*5/16, text);
					canvas.drawText("screen, or you can rub", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*6/16, text);
					canvas.drawText("the image onto the canvas.", textBox.centerX(), Camera.screen_h/12 + Camera.screen_h*7/16, text);
					break;
			}
			break;
		}
	}

	/**
	 * Each callback advances only when MODE_BASIC is on and step equals the one that describes
	 * that action, so calls at any other time do nothing. Opening the color picker moves step 3 to
	 * step 4, a painting step.
	 */
	public static void launchedColorPicker(){
		if (mode == MODE_BASIC && step == 3) step++;
	}
	
	/**
	 * Turning on blending at step 7 opens the four-stroke painting step 8.
	 */
	public static void pressedBlendButton(){
		if (mode == MODE_BASIC && step == 7) step++;
	}
	
	/**
	 * A shade sweep at step 5 moves to the eyedropper explanation.
	 */
	public static void sweepColor(){
		if (mode == MODE_BASIC && step == 5) step++;
	}
	
	/**
	 * Using the eyedropper at step 6 moves on to the blending bubble.
	 */
	public static void eyeDropper(){
		if (mode == MODE_BASIC && step == 6) step++;
	}
	
	/**
	 * Turning on pressure sensitivity at step 12 opens painting step 13.
	 */
	public static void pressedPressureButton(){
		if (mode == MODE_BASIC && step == 12) step++;
	}
	
	/**
	 * Opening the brush picker at step 9 moves to the brush-size bubble.
	 */
	public static void launchedBrushPicker(){
		if (mode == MODE_BASIC && step == 9) step++;
	}
	
	/**
	 * A size sweep at step 10 opens painting step 11.
	 */
	public static void sweepSize(){
		if (mode == MODE_BASIC && step == 10) step++;
	}
}
