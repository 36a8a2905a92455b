package com.drabelio.custom.anim;

import android.graphics.Canvas;

import com.dalvetec.infinitestudio.interpolators.Interpolator;

/**
 * Class that defines a clip 
 * which dimensions can change with time
 */
public class ClipAnim extends Anim{
	
	/**
	 * Constructor
	 */
	public ClipAnim(String s){
		this.s = s;
	}
	
	/**
	 * Initialize dimensions
	 * 
	 * @param x
	 * @param y
	 * @param h
	 * @param w
	 * @param degree
	 */
	public void create(float x, float y, float h, float w, float degree){
		// set variables
		curX = x;
		curY = y;
		curH = h;
		curW = w;
		curD = degree;
		
		// for cancelling nicely
		newX = x;
		newY = y;
		newH = h;
		newW = w;
		newD = degree;
	}
	
	/**
	 * Draw clip at current dimensions
	 * 
	 * @param canvas
	 */
	@Override
	public void set(Canvas canvas){
		draw(canvas);
	}
	
	/**
	 * No animation, draw clip at current dimensions
	 * @param canvas
	 * @param time
	 * @param duration
	 * @param draw - apply the clip (true)
	 */
	@Override
	public void set(Canvas canvas, float time, float duration, boolean draw){
		if(time >= 0.0f && time <= duration){
			if(draw){
				draw(canvas);
			}
		}
	}
	
	/**
	 * For canceling nicely
	 * 
	 * @param canvas
	 * @param x
	 * @param y
	 * @param time
	 * @param duration
	 * @param draw
	 * @param fillAfter
	 */
	@Override
	public void set(Canvas canvas, float x, float y, float time,
			float duration, boolean draw, boolean fillAfter){
		float FROM_X = newX;
		float FROM_Y = newY;
		
		if(time >= 0.0f && time <= duration){
			curX = x;
			curY = y;
		
			if(draw){
				draw(canvas);
			}
			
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
	
	/**
	 * For canceling nicely
	 * 
	 * @param canvas
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param degrees
	 * @param time
	 * @param duration
	 * @param draw
	 * @param fillAfter
	 */
	public void set(Canvas canvas,
			float x, float y, float w, float h, float degrees, float time, float duration, boolean draw,
			boolean fillAfter){
		float FROM_X = newX;
		float FROM_Y = newY;
		float FROM_H = newH;
		float FROM_W = newW;
		float FROM_D = newD;
		
		if(time >= 0.0f && time <= duration){
			curX = x;
			curY = y;
			curH = h;
			curW = w;
			curD = degrees;
		
			if(draw){
				draw(canvas);
			}
			
			if(time == duration){
				if(fillAfter){
					newX = x;
					newY = y;
					newH = h;
					newW = w;
					newD = degrees;
				}else{
					curX = FROM_X;
					curY = FROM_Y;
					curH = FROM_H;
					curW = FROM_W;
					curD = FROM_D;
				}
			}
		}
	}
	
	/**
	 * Move clip
	 * 
	 * @param canvas
	 * @param toX
	 * @param toY
	 * @param time
	 * @param duration
	 * @param draw
	 * @param fillAfter
	 * @param hInterp
	 * @param vInterp
	 */
	@Override
	public void move(Canvas canvas, float toX, float toY, float time,
			float duration, boolean draw, boolean fillAfter,
			Interpolator hInterp, Interpolator vInterp) {
		float FROM_X = newX;
		float FROM_Y = newY;
		float dY = toY - FROM_Y;
		float dX = toX - FROM_X;
		
		if(time >= 0.0f && time <= duration){
			// Move and scale here work incrementally: each frame removes the previous offset and
			// adds the new one. prev* must be zero at time 0, or the first frame would subtract a
			// stale offset.
			if(time == 0.0f){
				// set to static value
				prevX = prevY = 0.0f;
			}
			
			float x = hInterp.interpolate(dX, time, duration);
			float y = vInterp.interpolate(dY, time, duration);
			
			// For example, curX of 10 with a prevX of 4 and a new offset of 6 becomes 12. Frames
			// must arrive in order for the result to match newX plus the offset.
			curX = curX - prevX + x;
			curY = curY - prevY + y;
			prevX = x;
			prevY = y;			
			
			if(draw){								
				draw(canvas);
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
				
				// The offsets are reset after finishing, so the next animation starts from zero
				// even if it never receives a frame at time 0.
				prevX = prevY = 0.0f;
			}
		}
	}

	/**
	 * Resize clip
	 * 
	 * @param canvas
	 * @param toW
	 * @param toH
	 * @param time
	 * @param duration
	 * @param draw
	 * @param fillAfter
	 * @param hInterp
	 * @param vInterp
	 */
	@Override
	public void scale(Canvas canvas, float toW, float toH, float time,
			float duration, boolean draw, boolean fillAfter,
			Interpolator hInterp, Interpolator vInterp) {
		float FROM_H = newH;
		float FROM_W = newW;
		float dH = toH - FROM_H;
		float dW = toW - FROM_W;
		
		if(time >= 0.0f && time <= duration){
			if(time == 0.0f){
				// set to static value
				prevH = prevW = 0.0f;
			}
			
			float w = hInterp.interpolate(dW, time, duration);
			float h = vInterp.interpolate(dH, time, duration);
			
			// This works like move: the previous frame's size delta is removed before the new one
			// is added.
			curH = curH - prevH + h;
			curW = curW - prevW + w;			
			prevH = h;
			prevW = w;
			
			
			if(draw){
				draw(canvas);
			}
			
			if(time == duration){
				if(fillAfter){
					newW = toW;
					newH = toH;
				}else{
					curH = FROM_H;
					curW = FROM_W;
				}
				
				prevH = prevW = 0.0f;
			}
		}
	}
	
	/**
	 * Rotate the clip
	 * 
	 * @param canvas
	 * @param degrees
	 */
	public void draw(Canvas canvas, int degrees){
		canvas.save();
		// The angle is cast to int before canvas.rotate, which takes degrees, so fractional angles
		// are lost.
		canvas.rotate(degrees, curX, curY);
		draw(canvas);
		canvas.restore();
	}
	
	/**
	 * Rotate the clip about a given x,y
	 * 
	 * @param canvas
	 * @param degrees
	 * @param x
	 * @param y
	 */
	public void draw(Canvas canvas, int degrees, int x, int y){
		canvas.save();
		canvas.rotate(degrees, x, y);
		draw(canvas);
		canvas.restore();
	}
	
	/**
	 * Set clip to current dimensions
	 * 
	 * @param canvas
	 */
	@Override
	public void draw(Canvas canvas){	
		float halfW = curW / 2;
		float halfH = curH / 2;
		
		float l = curX - halfW;
		float t = curY - halfH;
		float r = curX + halfW;
		float b = curY + halfH;
		
		// clipRect narrows the existing clip and does not replace it, so repeated calls without a
		// canvas restore keep shrinking the region.
		canvas.clipRect(l, t, r, b);
	}
}
