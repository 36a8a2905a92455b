/*
 * Adds a half sine bump to a wrapped transform interpolator, linear by default, over a
 * delay-to-arrival window clamped as in RubberbandOutInterpolator, with reverse subtracting the
 * result from start. The setters return this for chaining, and save writes type, reverse, delay
 * and arrival separated by colons.
 */
package com.drabelio.custom.anim.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class SmoothDecelInterpolator implements Interpolator {
    float delay_ = 0;
    float preArrive_ = 0;
    int loops_ = 0;
    int loopsCount_ = 0;
    boolean reverse_ = false;
    Interpolator transform_;

    
    public SmoothDecelInterpolator() { 
        transform_ = new LinearInterpolator();
    }
    
    @Override
    public float interpolate(float start, float t, float m) {
        // Before the window t is held at 0, and after it at the window length.
        float tArrive = preArrive_ * m;
        float tHold = delay_ * m;
        if (tArrive <= tHold) tArrive = m;
        if (tArrive >= m) tArrive = m;
        if (tHold < 0) tHold = 0;
        if (tHold > tArrive) tHold = tArrive;
        float tt = (t-tHold);
        if (tt <= 0.0f) tt = 0;
        m = m - (m - tArrive) - tHold;
        if (tt >= (tArrive - tHold)) tt = m;    
        double p = 1;
        
        // With p fixed at 1, c is 2π·start/m and sin(t·π/m) rises from 0 to 1 at mid-window and
        // falls back to 0, so the bump adds nothing at either end; e.g. start 10 and m 2 add about
        // 31.4 at t 1.
        double c = start/(m/2.0f)/p*Math.PI;
        double b = p/m*Math.PI;
        
        t = tt;
        double value = transform_.interpolate(start,t,m) + Math.sin(t*b)*c;
        if (reverse_) {
            value = (-1.0)*value + start;
        }
        return (float)value;
    }
    
    @Override
    public SmoothDecelInterpolator setDelay(float delay) {
        delay_ = delay;
        return this;
    }
    
    @Override
    public SmoothDecelInterpolator setPrematureArrival(float arrival) {
        preArrive_ = arrival;
        return this;
    }

    @Override
    public SmoothDecelInterpolator loop(int n) {
        loops_ = n;
        return this;
    }
    
    @Override
    public SmoothDecelInterpolator reverse() {
        reverse_ = !reverse_;
        return this;
    }

    @Override
    public SmoothDecelInterpolator setTransform(Interpolator transform) {
        transform_ = transform;
        return this;
    }
    
    @Override
    public Interpolator getTransform() {
        return transform_;
    }
    
    @Override
    public int getType() {
        return 4;
    }

    @Override
    public void save(BufferedWriter buf) throws IOException {
        buf.write(Integer.toString(this.getType()));
        buf.write(":");
        buf.write(Boolean.toString(reverse_));
        buf.write(":");
        buf.write(Float.toString(delay_));
        buf.write(":");
        buf.write(Float.toString(preArrive_));
        
    }


}
