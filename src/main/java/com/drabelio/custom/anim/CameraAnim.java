/*
 * Animates an android.graphics.Camera's rotation and translation and applies the resulting 3D
 * transform to a canvas. rx/ry/rz and tx/ty/tz hold the values for the current frame, while the
 * p-prefixed fields hold the committed start values; init sets both. Each frame adds an
 * interpolator offset to the start value. On the call where time equals duration, fillAfter
 * commits the target to the p fields; otherwise the current values revert.
 */
package com.drabelio.custom.anim;

import android.graphics.Camera;
import android.graphics.Canvas;

import com.dalvetec.infinitestudio.interpolators.Interpolator;

import com.dalvetec.infinitestudio.utils.Debugger;

public class CameraAnim {
	
	public Camera camera;
	public float rx, ry, rz;
	public float pRx, pRy, pRz;
	public float tx, ty, tz;
	public float pTx, pTy, pTz;
	
	// constructor
	public CameraAnim(){
		camera = new Camera();
	}
	
	// set inital position
	public void init(float rx, float ry, float rz, float tx, float ty, float tz){
		this.rx = rx;
		this.ry = ry;
		this.rz = rz;
		this.pRx = rx;
		this.pRy = ry;
		this.pRz = rz;
		this.tx = tx;
		this.ty = ty;
		this.tz = tz;
		this.pTx = tx;
		this.pTy = ty;
		this.pTz = tz;
	}
	
	// rotate camera
	public void rotate(Canvas canvas, float roX, float roY, float roZ, float time, float duration, boolean apply, boolean fillAfter, Interpolator roXInterp, Interpolator roYInterp,Interpolator roZInterp){
		float FROM_X = pRx;
		float FROM_Y = pRy;
		float FROM_Z = pRz;
		float dX = roX - FROM_X;
		float dY = roY - FROM_Y;
		float dZ = roZ - FROM_Z;
		
		// CHECK IF WITHIN DURATION
		if(time >= 0.0f && time <= duration){
			rx = pRx + roXInterp.interpolate(dX, time, duration);
			ry = pRy + roYInterp.interpolate(dY, time, duration);
			rz = pRz + roZInterp.interpolate(dZ, time, duration);
			
			// The camera state is saved and restored around each frame so rotations do not
			// accumulate across calls. Rotation is applied X, then Y, then Z, and reaches the
			// canvas whatever the value of apply.
			camera.save();
			camera.rotateX(rx);
			camera.rotateY(ry);
			camera.rotateZ(rz);
			camera.applyToCanvas(canvas);
			camera.restore();
			
			if(time == duration){
				Debugger.print("HERE");
				if(fillAfter){
					// set new transform
					pRx = roX;
					pRy = roY;
					pRz = roZ;
				}else{
					// set back to original position
					rx = FROM_X;
					ry = FROM_Y;
					rz = FROM_Z;
				}
			}
		}
	}

	// translate camera
	public void translate(Canvas canvas, float toX, float toY, float toZ, float time, float duration, boolean apply, boolean fillAfter, Interpolator hInterp, Interpolator vInterp, Interpolator zInterp){
		float FROM_X = pTx;
		float FROM_Y = pTy;
		float FROM_Z = pTz;
		float dX = toX - FROM_X;
		float dY = toY - FROM_Y;
		float dZ = toZ - FROM_Z;
		
		// CHECK IF WITHIN DURATION
		if(time >= 0.0f && time <= duration){
			// For example, pTz=0, toZ=-200 and an offset of -50 give tz=-50.
			tx = pTx + hInterp.interpolate(dX, time, duration);
			ty = pTy + vInterp.interpolate(dY, time, duration);
			tz = pTz + zInterp.interpolate(dZ, time, duration);
			
			camera.save();
			camera.translate(tx, ty, tz);
			
			if(apply){
				// Unlike rotate, translate applies to the canvas only when apply is true.
				camera.applyToCanvas(canvas);
			}
			camera.restore();
			
			if(time == duration){
				if(fillAfter){
					// set new transform
					pTx = toX;
					pTy = toY;
					pTz = toZ;
				}else{
					// set back to original position
					tx = FROM_X;
					ty = FROM_Y;
					tz = FROM_Z;
				}
			}
		}
	}
}
