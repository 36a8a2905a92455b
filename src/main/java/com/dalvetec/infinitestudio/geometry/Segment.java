/*
 * Declares the operations of a curve piece: its length, its nearest point to a given point,
 * splitting by parameters or at a point, and evaluation at t.
 */
package com.dalvetec.infinitestudio.geometry;

import java.util.List;

public abstract class Segment {

    public abstract float getLength();
    public abstract Point getClosestPoint(Point p, float accuracy);
    public abstract List<Segment> cut(float... ts);
    public abstract List<Segment> cut(Point p);
    public abstract Point getPointAtT(float t);

}
