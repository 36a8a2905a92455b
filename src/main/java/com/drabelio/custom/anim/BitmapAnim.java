/*
 * Draws one bitmap centred on a point and animates its position, size, alpha, rotation and
 * displayed frame over time. Each animation call takes a time and a duration, adds an
 * interpolator's offset to the committed start value (new*), stores the result in cur* and
 * optionally draws. On the call where time equals duration exactly, fillAfter copies the target
 * into new* so the next animation starts there; otherwise cur* snaps back to the start. Every draw
 * path dereferences drawable, so create or setGraphic must run first.
 */
package com.drabelio.custom.anim;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dalvetec.infinitestudio.interpolators.Interpolator;

/*
	Loads bitmaps and performs transforms to canvas about bitmap
*/
public class BitmapAnim extends Anim{

	// holds bitmap graphic
	public BitmapDrawable drawable;
	private Matrix matrix = new Matrix();
	
	// constructor
	public BitmapAnim(String tag){
		s = tag;
	}
	
	// prepare to display the anim
	public void create(Resources res, int graphicID){
		drawable = (BitmapDrawable) res.getDrawable(graphicID);
		// mutate gives this drawable its own state, so later setAlpha calls do not change other
		// drawables loaded from the same resource.
		drawable.mutate();
		
		// 0-> invisible, 255-> opaque
		curX = curY = 0.0f;
		curA = 255;
		// Size starts at the bitmap's intrinsic pixel size, and cur and new get the same values,
		// so the first animation starts from this state.
		curH = drawable.getIntrinsicHeight();
		curW = drawable.getIntrinsicWidth();
		curD = 0.0f;
		
		newX = newY = 0.0f;
		newA = 255;
		newH = drawable.getIntrinsicHeight();
		newW = drawable.getIntrinsicWidth();
		newD = 0.0f;
	}
	public void create(Resources res, int graphicID, float x, float y){
		drawable = (BitmapDrawable) res.getDrawable(graphicID);
		drawable.mutate();
		
		// 0-> invisible, 255-> opaque
		curX = x;
		curY = y;
		curA = 255;
		curH = drawable.getIntrinsicHeight();
		curW = drawable.getIntrinsicWidth();
		curD = 0.0f;
		
		// for cancelling nicely
		newX = x;
		newY = y;
		newA = 255;
		newH = drawable.getIntrinsicHeight();
		newW = drawable.getIntrinsicWidth();
		newD = 0.0f;
	}
	
	/**
	 * Unlike the other overloads, this one takes size and alpha from the caller rather than the
	 * bitmap, so w and h need not match the image. Alpha is stored unclamped here, unlike in fade.
	 */
	public void create(Resources res, int graphicID, float x, float y, float w, float h, int a, float degree){		
		// load graphic
		drawable = (BitmapDrawable) res.getDrawable(graphicID);
		drawable.mutate();
		
		// set variables
		curX = x;
		curY = y;
		curH = h;
		curW = w;
		curA = a;
		curD = degree;
		
		// for cancelling nicely
		newX = x;
		newY = y;
		newH = h;
		newW = w;
		newA = a;
		newD = degree;
	}
	
	// maintain last transform position, no animations
	@Override
	public void set(Canvas canvas){
		// Draws at cur* with the current alpha and rotation without checking time, so it can
		// repaint the last state between animations.
		draw(canvas, curA, curD);
	}
	
	// draw at current transform, no anims
	@Override
	public void set(Canvas canvas, float time, float duration, boolean draw){
		// Draws only while time is within 0..duration inclusive. Outside that range nothing is
		// drawn and no state changes.
		if(time >= 0.0f && time <= duration){
			if(draw){
				draw(canvas, curA, curD);
			}
		}
	}
	
	// for dumb canceling
	@Override
	public void set(Canvas canvas, float x, float y, float time, float duration, boolean draw, boolean fillAfter){
		// The start point is read before the time check so that, with fillAfter false, the last
		// frame puts cur* back where the animation began.
		float FROM_X = newX;
		float FROM_Y = newY;
		float newH = this.newH;
		float newW = this.newW;
		
		if(time >= 0.0f && time <= duration){
			curX = x;
			curY = y;
		
			if(draw){
				draw(canvas, curA, curD);
			}
			
			// Commit or revert happens only on a call whose time equals duration exactly. If that
			// exact value is never passed, cur* keeps the last frame and new* is unchanged.
			if(time == duration){
				if(fillAfter){
					newX = x;
					newY = y;
				}else{
					curX = FROM_X;
					curY = FROM_Y;
				}
			}
		}
	}
	
	// for dumb canceling
	public void set(Canvas canvas, float x, float y, float w, float h, int alpha, float degree, float time, float duration, boolean draw, boolean fillAfter){
		// Snapshot of the committed state, taken before cur* is overwritten, so the non-fillAfter
		// branch can restore all six values.
		float FROM_X = newX;
		float FROM_Y = newY;
		float FROM_H = newH;
		float FROM_W = newW;
		int FROM_A = newA;
		float FROM_D = newD;
		
		if(time >= 0.0f && time <= duration){
			curX = x;
			curY = y;
			curH = h;
			curW = w;
			curA = alpha;
			curD = degree;
		
			if(draw){
				draw(canvas, curA, curD);
			}
			
			if(time == duration){
				if(fillAfter){
					newX = x;
					newY = y;
					newH = h;
					newW = w;
					newA = alpha;
					newD = degree;
				}else{
					curX = FROM_X;
					curY = FROM_Y;
					curH = FROM_H;
					curW = FROM_W;
					curA = FROM_A;
					curD = FROM_D;
				}
			}
		}
	}
	
	// translate
	@Override
	public void move(Canvas canvas, float toX, float toY, float time, float duration, boolean draw, boolean fillAfter, Interpolator hInterp, Interpolator vInterp){
		// The start point is the committed new* position, not cur*, so each frame is computed from
		// the same origin whatever earlier frames did.
		float FROM_X = newX;
		float FROM_Y = newY;
		float dY = toY - FROM_Y;
		float dX = toX - FROM_X;
		
		if(time >= 0.0f && time <= duration){
			prevX = curX;
			prevY = curY;
			// The interpolator returns an offset along dX for this time. With newX=100, toX=300
			// and an offset of 100, curX becomes 200. prev* keeps the previous frame's values.
			curX = newX + hInterp.interpolate(dX, time, duration);
			curY = newY + vInterp.interpolate(dY, time, duration);
			
			if(draw){								
				draw(canvas, curA, curD);
			}
			
			if(time == duration){
				if(fillAfter){
					// set new transform
					newX = toX;
					newY = toY;
				}else{
					// set back to original position
					curX = FROM_X;
					curY = FROM_Y;
				}
			}
		}
	}
	
	// scale
	@Override
	public void scale(Canvas canvas, float toW, float toH, float time, float duration, boolean draw, boolean fillAfter, Interpolator hInterp, Interpolator vInterp){
		float FROM_H = newH;
		float FROM_W = newW;
		float dH = toH - FROM_H;
		float dW = toW - FROM_W;
		
		if(time >= 0.0f && time <= duration){
			prevH = curH;
			prevW = curW;
			// Width uses hInterp and height uses vInterp. Offsets are added to the committed size:
			// newW=64, toW=128 and an offset of 32 give curW=96.
			curW = newW + hInterp.interpolate(dW, time, duration);
			curH = newH + vInterp.interpolate(dH, time, duration);
			
			if(draw){
				draw(canvas, curA, curD);
			}
			
			if(time == duration){
				if(fillAfter){
					newW = toW;
					newH = toH;
				}else{
					curH = FROM_H;
					curW = FROM_W;
				}
			}
		}
	}
	
	// change alpha value
	public void fade(Canvas canvas, int toA, float time, float duration, boolean draw, boolean fillAfter, Interpolator aInterp){
		int FROM_A = newA;
		float dA = toA - FROM_A;
		
		if(time >= 0.0f && time <= duration){
			prevA = curA;
			// The cast truncates before the clamp to 0..255, so an interpolator that overshoots
			// cannot pass an out-of-range alpha to setAlpha. For example, newA=255, toA=0 and an
			// offset of -300 give -45, which is clamped to 0.
			curA = (int) (newA + aInterp.interpolate(dA, time, duration));
			curA = (curA < 0) ? 0 : curA;
			curA = (curA > 255) ? 255 : curA;
						
			if(draw){
				draw(canvas, curA, curD);
			}
			
			if(time == duration){
				if(fillAfter){
					newA = toA;
				}else{
					curA = FROM_A;
				}
			}
		}
	}
	
	// rotate
	public void rotate(Canvas canvas, float toD, float time, float duration, boolean draw, boolean fillAfter, Interpolator dInterp){
		float FROM_D = newD;
		float dD = toD - FROM_D;
		
		if(time >= 0.0f && time <= duration){
			prevD = curD;
			// Degrees are not wrapped, so a target of 720 from 0 turns the bitmap twice.
			curD = newD + dInterp.interpolate(dD, time, duration);
			
			if(draw){
				draw(canvas, curA, curD);
			}
			
			if(time == duration){
				if(fillAfter){
					newD = toD;
				}else{
					curD = FROM_D;
				}
			}
		}
	}
	
	// rotate about point
	public void rotate(Canvas canvas, float toD, float rX, float rY, float time, float duration, boolean draw, boolean fillAfter, Interpolator dInterp){
		float FROM_D = newD;
		float dD = toD - FROM_D;
		
		if(time >= 0.0f && time <= duration){
			prevD = curD;
			curD = newD + dInterp.interpolate(dD, time, duration);
			
			if(draw){
				// This overload pivots the canvas at (rX, rY) instead of at the bitmap centre, and
				// it draws with the committed alpha newA.
				draw(canvas, newA, curD, rX, rY);
			}
			
			if(time == duration){
				if(fillAfter){
					newD = toD;
				}else{
					curD = FROM_D;
				}
			}
		}
	}
	
	/**
	 * Flip-book animation: the interpolator maps the frame count to an index. With 4 frames, an
	 * offset of 2.7 selects frame 2, and 4.0 at the end clamps to frame 3. bit must be non-empty,
	 * because bit[0] is read before the time check.
	 */
	public void reel(Canvas canvas, BitmapDrawable [] bit, float time, float duration, boolean draw, boolean fillAfter, Interpolator gInterp){
		BitmapDrawable FROM_G = bit[0];
		int dG = bit.length;
		
		if(time >= 0.0f && time <= duration){
			prevG = curG;
			curG = (int) gInterp.interpolate(dG, time, duration);
			
			// for flexi interpolators
			curG = (curG < 0) ? 0 : curG;
			curG = (curG >= dG) ? dG-1 : curG;
			
			// setGraphic mutates the chosen frame and makes it the drawable that draw uses.
			setGraphic(bit[curG]);
			
			if(draw){
				draw(canvas, curA, curD);
			}
			
			if(time == duration){
				if(fillAfter){
					// The last frame stays when fillAfter is true; otherwise the first frame is
					// restored and curG is reset to 0.
					this.drawable = bit[bit.length-1];
				}else{
					this.drawable = FROM_G;
					curG = 0;
				}
			}
		}
	}
	
	/**
	 * Works like the array reel but loads each frame from resources by ID, so every frame change
	 * calls getDrawable and mutate again.
	 */
	public void reel(Canvas canvas, Resources res, int bit[], float time, float duration, boolean draw, boolean fillAfter, Interpolator gInterp){
		int FROM_G = bit[0];
		int dG = bit.length;
		
		if(time >= 0.0f && time <= duration){
			prevG = curG;
			curG = (int) gInterp.interpolate(dG, time, duration);
			
			// for flexi interpolators
			curG = (curG < 0) ? 0 : curG;
			curG = (curG >= dG) ? dG-1 : curG;
			
			setGraphic(res, bit[curG]);
			
			if(draw){
				draw(canvas, curA, curD);
			}
			
			if(time == duration){
				if(fillAfter){
					setGraphic(res, bit[bit.length-1]);
				}else{
					setGraphic(res, FROM_G);
					curG = 0;
				}
			}
		}
	}
	
	// draw at position
	@Override
	public void draw(Canvas canvas){
		// Bounds are a box centred on (curX, curY). Half sizes are truncated to int, so curW=101
		// gives cW=50 and a box 100 pixels wide. This draw leaves alpha as it was last set on the
		// drawable.
		int cH = (int) (curH/2f);
		int cW = (int) (curW/2f);
		int l = (int) (curX-  cW);
		int t = (int) (curY - cH);
		int r = (int) (curX + cW);
		int b = (int) (curY + cH);
		
		setBounds(l, t, r, b);
		
		canvas.save();
		drawable.draw(canvas);
		canvas.restore();
	}
	
	public void draw(Canvas canvas, int alpha){
		int cH = (int) (curH/2f);
		int cW = (int) (curW/2f);
		int l = (int) (curX - cW);
		int t = (int) (curY - cH);
		int r = (int) (curX + cW);
		int b = (int) (curY + cH);
		
		setBounds(l, t, r, b);
		drawable.setAlpha(alpha);
		
		canvas.save();
		drawable.draw(canvas);
		canvas.restore();
	}
	
	// draw at position and rotate by deg
	public void draw(Canvas canvas, int alpha, float degree){
		int cH = (int) (curH/2f);
		int cW = (int) (curW/2f);
		int l = (int) (curX - cW);
		int t = (int) (curY - cH);
		int r = (int) (curX + cW);
		int b = (int) (curY + cH);
		
		setBounds(l, t, r, b);
		
		canvas.save();
		// Rotation pivots on the bitmap centre and is undone by restore, so it does not affect
		// later drawing on the canvas.
		drawable.setAlpha(alpha);
		canvas.rotate(degree, curX, curY);
		drawable.draw(canvas);
		canvas.restore();
	}
	
	// draw at position and rotate by deg about a given point
	public void draw(Canvas canvas, int alpha, float degree, float rX, float rY){
		int cH = (int) (curH/2f);
		int cW = (int) (curW/2f);
		int l = (int) (curX - cW);
		int t = (int) (curY - cH);
		int r = (int) (curX + cW);
		int b = (int) (curY + cH);
		
		setBounds(l, t, r, b);
		
		canvas.save();
		drawable.setAlpha(alpha);
		canvas.save();
		canvas.rotate(degree, rX, rY);
		drawable.draw(canvas);
		canvas.restore();
		canvas.restore();
	}
	
	// release the graphic
	public void destroy(){
		// Until create or setGraphic runs again, every draw path and setAlpha would dereference
		// this null drawable.
		drawable = null;
	}
	
	// for reels
	public void destroyReel(Drawable [] bit){
		// Clears the caller's array entries in place. The drawable field of this object is left as
		// it is.
		for(int i = 0; i < bit.length; i++){
			bit[i] = null;
		}
	}
	
	public void setGraphic(Resources resource, int graphic){
		drawable = (BitmapDrawable) resource.getDrawable(graphic);
		drawable.mutate();
	}
	
	/**
	 * The given drawable is used directly. mutate acts on that same object, which the caller's
	 * reel array also holds.
	 */
	public void setGraphic(BitmapDrawable bit){
		drawable = bit;
		drawable.mutate();
	}
	
	public void setAlpha(int alpha){
		// Sets both current and committed alpha, so the next fade starts from this value.
		curA = newA = alpha;
		drawable.setAlpha(curA);
	}
	
	// points the graphic is positioned relative to
	public void setBounds(int l, int t, int r, int b){
		drawable.setBounds(l, t, r, b);
	}
	
	// stupid scaling
	public void preScale(float downsampledWidth, float downsampledHeight) {
		// The bounds are computed from the size before this call. The new size is stored in both
		// cur and new and takes effect at the next draw, which recomputes the bounds.
		drawable.mutate();
		
		// recaculate new bound balue
		int cH = (int) (curH/2f);
		int cW = (int) (curW/2f);
		int l = (int) (curX - cW);
		int t = (int) (curY - cH);
		int r = (int) (curX + cW);
		int b = (int) (curY + cH);
		
		setBounds(l, t, r, b);
		
		newH = downsampledHeight;
		newW = downsampledWidth;
		curH = downsampledHeight;
		curW = downsampledWidth;
	}
	
	/**
	 * Loads one drawable per resource ID in order, without mutating; reel mutates each frame as it
	 * is shown. An empty ID array gives an empty reel, which reel cannot use.
	 */
	public BitmapDrawable[] prepareReel(Resources res, int []graphics){
		BitmapDrawable [] reel = new BitmapDrawable[graphics.length];
		
		for(int i = 0; i < graphics.length; i++){
			reel[i] = (BitmapDrawable) res.getDrawable(graphics[i]);
		}
		
		return reel;
	}
}
