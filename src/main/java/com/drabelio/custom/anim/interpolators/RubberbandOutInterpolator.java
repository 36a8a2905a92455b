/*
 * Produces an oscillating curve: the value of a wrapped transform interpolator, linear by default,
 * multiplied by a cosine that makes period_ full cycles over the active window. interpolate maps
 * the duration m to a window from the delay fraction to the arrival fraction, holding the curve's
 * first value before it and its last value after it. The setters return this for chaining, and
 * save writes the settings as colon-separated text.
 */
package com.drabelio.custom.anim.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class RubberbandOutInterpolator implements Interpolator {
    float period_ = 2;
    float delay_ = 0;
    float preArrive_ = 0;
    int loops_ = 0;
    int loopsCount_ = 0;
    boolean reverse_ = false;
    Interpolator transform_;

    
    public RubberbandOutInterpolator(float period) { 
        transform_ = new LinearInterpolator();
        period_ = period;
    }
    
    @Override
    public float interpolate(float start, float t, float m) {
        // Fractions become times, e.g. delay 0.2 and arrival 0.8 with m 10 give a window from 2 to
        // 8; an arrival not after the delay, including the default 0, means arrival at m.
        float tArrive = preArrive_ * m;
        float tHold = delay_ * m;
        if (tArrive <= tHold) tArrive = m;
        if (tArrive >= m) tArrive = m;
        if (tHold < 0) tHold = 0;
        if (tHold > tArrive) tHold = tArrive;
        float tt = (t-tHold);
        if (tt <= 0.0f) tt = 0;
        // m becomes the window length tArrive - tHold, so the transform and the cosine see only
        // the window.
        m = m - (m - tArrive) - tHold;
        if (tt >= (tArrive - tHold)) tt = m;    
        float period = period_;
        
        t = tt; 
        double value = (double)transform_.interpolate(start, t, m)
        * Math.cos(2*period*Math.PI*t/m);
        // Reversed output is start minus the value, as in the other interpolators.
        if (reverse_) {
            value = (-1.0)*value + start;
        }
        return (float)value;
    }
    
    @Override
    public RubberbandOutInterpolator setDelay(float delay) {
        delay_ = delay;
        return this;
    }
    
    @Override
    public RubberbandOutInterpolator setPrematureArrival(float arrival) {
        preArrive_ = arrival;
        return this;
    }

    @Override
    public RubberbandOutInterpolator loop(int n) {
        loops_ = n;
        return this;
    }
    
    @Override
    public RubberbandOutInterpolator reverse() {
        reverse_ = !reverse_;
        return this;
    }

    @Override
    public RubberbandOutInterpolator setTransform(Interpolator transform) {
        transform_ = transform;
        return this;
    }
    
    @Override
    public Interpolator getTransform() {
        return transform_;
    }
    
    @Override
    public int getType() {
        return 13;
    }
    
    public void setPeriod(float period) {
        period_ = period;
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
        buf.write(":");
        buf.write(Float.toString(period_));
        
    }


}
