package custom.utils;

/**
 * A Catmull-Rom spline class for calculating interpolations between 4 x/y points p0, p1, p2, and p3.
 */
public class CatmullRomSpline {
    /**
     * X and y are interpolated independently, each as its own one-dimensional spline.
     */
    private CatmullRom splineXVals;
    private CatmullRom splineYVals;

    /**
     * Creates a new CatmullRomSpline with the given 4 control values.
     *
     * @param p0 The first control point.
     * @param p1 The first principle point.
     * @param p2 The second principle point.
     * @param p3 The second control point.
     */
    public CatmullRomSpline(Point p0, Point p1, Point p2, Point p3) {
        splineXVals = new CatmullRom(p0.x, p1.x, p2.x, p3.x);
        splineYVals = new CatmullRom(p0.y, p1.y, p2.y, p3.y);
    }

    /**
     * Returns the point on the spline curve at position 0.0-1.0, where 0 is the principle point p1 and 1 is the
     * principle point p2.
     *
     * @param percent Percent (0.0-1.0) of movement position along the curve between p1 and p2.
     * @return The point along the spline curve at the position identified by the percent argument.
     */
    public Point q(float percent) {
        // percent 0 gives p1 and 1 gives p2; p0 and p3 only shape the curve between them.
        return new Point(splineXVals.q(percent), splineYVals.q(percent));
    }

}
