/*
 * Computes a brush angle in degrees. getAngle picks a base angle by type, then adds jitter, an
 * accumulating spin and optional stylus rotation. spinAngle is instance state, so each call
 * advances the spin.
 */
package com.dalvetec.infinitestudio.sketchbook.brushes;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

public class Rotation {

	public final static int FIXED = 0;
	public final static int TANGENT = 1;
	public final static int RANDOM = 2;

	public int type = TANGENT;
	
	public float jitter = 0.0f;
	public float angle = 0;

    public boolean spin;
    public float spinAngle = 0;
    public float spinAmount = 0f;

	public boolean stylusRotation = false;
	
	public Rotation(int type) {
		this.type = type;
	}
	
	public Rotation(int rotation, float rotationAngle, float rotationJitter, boolean spin, float spinAmount) {
		type = rotation;
		angle = rotationAngle;
		jitter = rotationJitter;

		this.spin = spin;
		this.spinAmount = spinAmount;
	}
	
	/**
	 * RANDOM adds a whole number of degrees from 0 to 359, and TANGENT adds the line's angle
	 * truncated to whole degrees. A type other than the three constants starts from 0. A result of
	 * exactly 0 becomes 1, so FIXED with angle 0, no jitter and no spin returns 1.
	 */
	public float getAngle(Line line) {		
		float angle = 0;
		if(type == RANDOM)
			angle = this.angle + (int) Math.toDegrees((Math.random() * 2.0 * Math.PI));
		else if(type == TANGENT)
			angle = this.angle + (int) Math.toDegrees(line.getAngle());
		else if(type == FIXED) {
			angle = this.angle;
		}
		
		if(jitter > 0.0f)
			angle += UsefulMethods.rand(-jitter, jitter);

		// Spin builds up across calls and is never reset here: with spinAmount 5, successive calls
		// add 5, 10, 15 and so on.
		if(spin) {
			spinAngle += spinAmount;
			angle += spinAngle;
		}

		// Stylus rotation is added only when the last pointer's tilt exceeds 0.2, and it is
		// converted from radians to degrees.
		if(stylusRotation && (Pressure.prevPointer.tilt > .2f))
			angle += Math.toDegrees(Pressure.prevPointer.rotation);
		
		if(angle == 0)
			angle = 1;
		return angle;
	}
	
}
