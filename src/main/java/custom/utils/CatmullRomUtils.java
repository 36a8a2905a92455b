package custom.utils;

public class CatmullRomUtils {
    /**
     * Subdivides the segments between the given points along Catmull-Rom splines.
     *
     * @param points An array of points to create the spline with. The array must be at least length 3.
     * @param subdivisions Number of sub-divisions between each adjacent set of points for the resulting array.
     * @return An array filled with calculated x/y points from the given points given.
     */
    public static Point[] subdividePoints(Point[] points, int subdivisions) {
        assert(points != null);
        assert(points.length >= 3);

        // Adjacent segments share their end point, so n points with s subdivisions need (n-1)*s+1
        // slots; for example 4 points and 5 subdivisions give 16.
        Point[] subdividedPoints = new Point[(points.length - 1) * subdivisions + 1]; // NOTE: Extra index for 1st point in segment

        float increments = 1.0f / subdivisions;

        // Plot each point of the spline into a series of line segments to draw...
        for (int i = 0; i < points.length - 1; i++) {
            // Starting control point or 1st point as a control point...
            Point p0 = (i == 0) ? points[i] : points[i - 1];

            // First principle point...
            Point p1 = points[i];

            // Second principle point
            Point p2 = points[i + 1];

            // Ending control point or last point as a control point...
            Point p3 = (i + 2 == points.length) ? points[i + 1] : points[i + 2];

            // Mini-spline between the midpoints which follows catmull-rom formula...
            CatmullRomSpline crs = new CatmullRomSpline(p0, p1, p2, p3);

            // Create many points along the spline curve, p1 to p2...
            for (int j = 0; j <= subdivisions; j++) {
                // The point at j == subdivisions lands in the same slot as the next segment's j ==
                // 0 and is overwritten by it, which equals p2 so the curve stays continuous.
                subdividedPoints[i * subdivisions + j] = crs.q(j * increments); // point along curve
            }
        }

        return subdividedPoints;
    }
}
