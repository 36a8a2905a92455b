/*
 * Turns a Line into an angle in degrees. The base angle is used as is (FIXED) or has the line's
 * direction (TANGENT) or a random turn (RANDOM) added, and then optional jitter and a running spin
 * are applied.
 */
package com.drabelio.sketch;

import custom.utils.Line;
import custom.utils.UsefulMethods;

public class Rotation {
	
	public static final int FIXED = 0;
	public static final int TANGENT = 1;
	public static final int RANDOM = 2;
	
	public int type = Rotation.TANGENT;
	public float jitter = 0;
	public float angle = 0;
	
	public float spinAngle = 0;
	public float spinAmount = 0;
	
	public boolean spin = false;
	
	public Rotation(int type){
		this.type = type;
	}
	
	public Rotation(int type, float angle, float jitter, boolean spin, float spinAmount){
		this.type = type;
		this.angle = angle;
		this.jitter = jitter;
		this.spin = spin;
		this.spinAmount = spinAmount;
	}
	
	public float getAngle(Line line){
		float deg = 0;
		
		if(type == RANDOM)
			deg = angle + (int)Math.toDegrees(Math.random() * 2 * Math.PI);
		else if (type == TANGENT)
			deg = angle + (int)Math.toDegrees(line.getAngle());
		else if (type == FIXED)
			deg = angle;
		
		if(jitter > 0)
			deg += UsefulMethods.rand( - jitter, jitter);
		
		if(spin){
			// spinAngle grows on every call, so the spin builds up across calls on the same
			// instance.
			spinAngle += spinAmount;
			deg += spinAngle;
		}
		
		// An exact 0 becomes 1, so the method never returns 0.
		if(deg == 0)
			deg = 1;
		
		return deg;
	}
	
}
