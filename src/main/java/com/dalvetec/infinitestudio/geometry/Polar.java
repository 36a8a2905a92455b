/*
 * Holds a polar coordinate as a public, mutable radius and angle.
 */
package com.dalvetec.infinitestudio.geometry;

public class Polar {
    public float r, angle;

    public Polar(float r, float angle){
        this.r=r;
        this.angle=angle;
    }
}
