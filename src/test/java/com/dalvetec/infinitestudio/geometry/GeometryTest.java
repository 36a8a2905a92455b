/*
 * Checks the geometry classes against small shapes whose answers can be worked out by hand. It
 * covers Line intersections, clamped closest points and cuts, and the evaluation and splitting of
 * CubicBezier and QuadraticBezier. PathTracer is checked as a recorded path that can be queried,
 * edited, combined, reversed, transformed, saved and loaded. Most PathTracer tests build a path
 * with moveTo, lineTo, quadTo, cubicTo and close, then compare its toString shape text before and
 * after a round trip or an edit. The booleanOp test sets Camera's static sizes first, because the
 * region clipping reads them.
 */
package com.dalvetec.infinitestudio.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.dalvetec.infinitestudio.sketchbook.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

/** Line and curve maths the symmetry, guides and tools rest on, and PathTracer's saved formats. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeometryTest {

	/**
	 * Compares both coordinates within 0.01, so results of float arithmetic such as Bézier
	 * evaluation still pass; the message includes the point, so a failure shows which one was off.
	 */
	static void assertPoint(float x, float y, Point p) {
		assertEquals("x of " + p, x, p.x, 0.01f);
		assertEquals("y of " + p, y, p.y, 0.01f);
	}

	@Test
	public void lineIntersectionsAndClosestPoints() {
		// Symmetry's mirror: perpendicular from (10, 0) meets the axis x = 4 at (4, 0)
		Line axis = new Line(4, -100, 4, 100);
		// The segment runs from x = 10 to 20, yet the crossing is reported at x = 4, so
		// intersectsAt treats both segments as infinite lines.
		assertPoint(4, 0, new Line(10, 0, 20, 0).intersectsAt(axis));
		// y = x meets y = 4 − x where x = 4 − x, that is at (2, 2).
		assertPoint(2, 2, new Line(0, 0, 1, 1).intersectsAt(new Line(0, 4, 4, 0)));
		// Both lines have slope 0.5 but intercepts 0 and 3, so they are parallel and the result is
		// null rather than a point.
		assertNull(new Line(0, 0, 10, 5).intersectsAt(new Line(0, 3, 10, 8)));

		// segments: crossing, apart on the same lines, touching at an end
		assertTrue(new Line(0, 0, 4, 4).intersectSegments(new Line(0, 4, 4, 0)));
		// The segment (0,0)-(1,1) stops short of (2,2), where its line would meet the other one.
		assertFalse(new Line(0, 0, 1, 1).intersectSegments(new Line(0, 4, 4, 0)));
		// The two segments share only the end point (2,2), and that still counts as intersecting.
		assertTrue(new Line(0, 0, 2, 2).intersectSegments(new Line(2, 2, 5, 0)));

		// closest point: the projection, clamped to the ends
		Line l = new Line(0, 0, 10, 0);
		// Projecting (3,7) onto the x-axis segment drops the y, which gives (3,0).
		assertPoint(3, 0, l.getClosestPoint(new Point(3, 7)));
		// (15,2) projects to x = 15, past the end at 10, so the result is clamped to (10,0); this
		// call passes the extra argument 5.
		assertPoint(10, 0, l.getClosestPoint(new Point(15, 2), 5));
		// (-4,-4) projects before the start, so it clamps to (0,0).
		assertPoint(0, 0, l.getClosestPoint(new Point(-4, -4)));
		// The segment has length 5, and (4,-3) is perpendicular to it from the origin because 3·4
		// + 4·(−3) = 0; the distance is therefore |(4,−3)| = 5.
		assertEquals(5, Line.distanceFromLine(new Line(0, 0, 3, 4), new Point(4, -3)), 1e-4f);

		// y-intercept and x/y lookups Symmetry uses to stretch its axis over the screen
		Line d = new Line(1, 3, 3, 7);
		// Through (1,3) and (3,7) the slope is 4/2 = 2, so the line is y = 2x + 1 and b is 1.
		assertEquals(1, d.b, 0);
		// Solving 0 = 2x + 1 gives x = −0.5.
		assertEquals(-0.5f, d.getXfromY(0), 1e-5f);
		// 2·10 + 1 = 21.
		assertEquals(21, d.getYfromX(10), 1e-5f);
		// The vertical axis has no finite slope, yet getXfromY still returns its x of 4.
		assertEquals(4, axis.getXfromY(0), 0);

		// cut at absolute ts and at a point
		LinkedList<Line> pieces = l.cut(0.25f, 0.5f);
		// The ts are fractions of the whole segment, so the 10-long line splits into 0..2.5,
		// 2.5..5 and 5..10.
		assertEquals(3, pieces.size());
		assertPoint(2.5f, 0, new Point(pieces.get(0).x2, pieces.get(0).y2));
		assertPoint(5, 0, new Point(pieces.get(1).x2, pieces.get(1).y2));
		assertPoint(10, 0, new Point(pieces.get(2).x2, pieces.get(2).y2));
		// (7,3) is projected onto the segment at (7,0), and the two halves meet there.
		List<Line> halves = l.cut(new Point(7, 3));
		assertPoint(7, 0, new Point(halves.get(0).x2, halves.get(0).y2));
		assertPoint(7, 0, new Point(halves.get(1).x1, halves.get(1).y1));
	}

	@Test
	public void pathContainsUsesLongRayCrossings() {
		// A 20×20 square drawn as four lines back to its start, with no close call.
		PathTracer square = new PathTracer();
		square.moveTo(10, 10);
		square.lineTo(30, 10);
		square.lineTo(30, 30);
		square.lineTo(10, 30);
		square.lineTo(10, 10);
		assertTrue(square.contains(20, 20));
		// Points to the right and to the left of the square, at the same height as the inside
		// point, both count as outside.
		assertFalse(square.contains(40, 20));
		assertFalse(square.contains(5, 20));
	}

	@Test
	public void cubicBezierPointsAndCuts() {
		// The control points are (0,0), (0,30), (30,30) and (30,0), a hump symmetric about x = 15.
		CubicBezier c = new CubicBezier(0, 0, 0, 30, 30, 30, 30, 0);
		// At t = 0.5 the weights are 1/8, 3/8, 3/8, 1/8, so x = (3·30 + 30)/8 = 15 and y = (3·30 +
		// 3·30)/8 = 22.5.
		assertPoint(15, 22.5f, c.getPointAtT(0.5f));
		assertPoint(30, 0, c.getPointAtT(1));

		// As with Line.cut, the ts are absolute on the whole curve, so the pieces span 0..0.25,
		// 0.25..0.5 and 0.5..1.
		LinkedList<CubicBezier> pieces = c.cut(0.25f, 0.5f);
		assertEquals(3, pieces.size());
		Point q = c.getPointAtT(0.25f);
		// The first piece ends, and the second begins, at the whole curve's point for t = 0.25.
		assertPoint(q.x, q.y, new Point(pieces.get(0).x4, pieces.get(0).y4));
		assertPoint(q.x, q.y, new Point(pieces.get(1).x1, pieces.get(1).y1));
		// the middle piece's own middle is the whole curve at t = 0.375
		Point m = c.getPointAtT(0.375f);
		// The middle piece spans 0.25..0.5, so its own t = 0.5 is the whole curve's t = 0.375;
		// this shows the piece is reparameterised and does not merely share its ends.
		assertPoint(m.x, m.y, pieces.get(1).getPointAtT(0.5f));
		assertPoint(30, 0, new Point(pieces.get(2).x4, pieces.get(2).y4));

		// cutting at a point splits where the curve passes nearest to it
		List<CubicBezier> halves = c.cut(new Point(15, 40));
		// (15,40) lies straight above the apex, and the split happens at the apex (15,22.5), which
		// is t = 0.5.
		assertPoint(15, 22.5f, new Point(halves.get(0).x4, halves.get(0).y4));
		assertPoint(15, 22.5f, new Point(halves.get(1).x1, halves.get(1).y1));
		// getClosestPoint with tolerance .01 finds the same point that the cut used.
		assertPoint(15, 22.5f, c.getClosestPoint(new Point(15, 40), .01f));

		// quadratic: two cuts give three pieces ending on the curve's end
		LinkedList<QuadraticBezier> quads = new QuadraticBezier(0, 0, 10, 20, 20, 0).cut(0.5f, 0.5f);
		// Cutting twice at 0.5 still gives three pieces, the middle one of zero length, and the
		// last piece ends on (20,0).
		assertEquals(3, quads.size());
		assertPoint(20, 0, new Point(quads.getLast().x3, quads.getLast().y3));
	}

	@Test
	public void pathSavesAndLoadsBothFormats() throws Exception {
		PathTracer path = new PathTracer();
		// The path uses every kind of entry (move, line, quad, cubic and close), so both formats
		// must carry each kind.
		path.moveTo(1, 2);
		path.lineTo(10, 2);
		path.quadTo(15, 8, 10, 14);
		path.cubicTo(8, 20, 3, 20, 1, 14);
		path.close();
		String shape = path.toString();

		File bin = File.createTempFile("path", ".bin");
		FileOutputStream fo = new FileOutputStream(bin);
		path.save(fo);
		fo.close();
		PathTracer loaded = new PathTracer();
		FileInputStream in = new FileInputStream(bin);
		// The stream is read through a 4-byte buffer, the width of one int or float.
		loaded.load(in, ByteBuffer.allocate(4));
		in.close();
		assertEquals(shape, loaded.toString());
		// the drawn path is rebuilt too
		RectF a = new RectF(), b = new RectF();
		// Computing exact bounds on both paths compares the geometry Android draws, not just the
		// shape text.
		path.computeBounds(a, true);
		loaded.computeBounds(b, true);
		assertEquals(a, b);

		File text = File.createTempFile("path", ".txt");
		FileWriter writer = new FileWriter(text);
		path.save(writer);
		writer.close();
		BufferedReader reader = new BufferedReader(new FileReader(text));
		// The text format begins with a PATH line; the constructor is given that header as already
		// read and reads the rest from the reader.
		assertEquals("PATH", reader.readLine());
		assertEquals(shape, new PathTracer("PATH", reader).toString());
		reader.close();
	}

	@Test
	public void editablePointsGiveALineTwoControlCopies() {
		PathTracer path = new PathTracer();
		path.moveTo(0, 0);
		path.lineTo(10, 0);
		LinkedList<Point> points = path.getEditablePoints();
		// After the start point, the line adds its end point plus two more copies of it, which
		// makes 4 points.
		assertEquals(4, points.size());
		assertPoint(0, 0, points.get(0));
		assertPoint(10, 0, points.get(1));
		assertPoint(10, 0, points.get(2));
		assertPoint(10, 0, points.get(3));
	}

	@Test
	public void pointIndexCountsQuadTwoAndCubicThree() {
		PathTracer quad = new PathTracer();
		quad.moveTo(0, 0);
		quad.quadTo(1, 2, 3, 4);
		quad.lineTo(5, 6);
		// The move takes index 0, the quad indexes 1 and 2 (control and end) and the line index 3,
		// so there are 4 points in all.
		assertEquals(4, quad.getPoints());
		assertPoint(5, 6, quad.getPoint(quad.parts.get(0), 3));

		PathTracer cubic = new PathTracer();
		cubic.moveTo(0, 0);
		cubic.cubicTo(1, 2, 3, 4, 5, 6);
		// A cubic takes three indexes (1, 2, 3), so its end is also index 3.
		assertEquals(4, cubic.getPoints());
		assertPoint(5, 6, cubic.getPoint(cubic.parts.get(0), 3));
	}

	@Test
	public void drawingAfterResetOrRewindIsRecorded() {
		PathTracer path = new PathTracer();
		path.moveTo(0, 0);
		path.lineTo(5, 5);
		path.reset();
		path.quadTo(1, 1, 2, 2);
		// After reset, a quad drawn with no moveTo must still be recorded, as a type-3 entry
		// holding its control and end.
		assertTrue(path.toString(), path.toString().endsWith("@3:1.0:1.0:2.0:2.0"));

		path.rewind();
		path.lineTo(3, 4);
		// After rewind, the line is likewise recorded, as a type-2 entry.
		assertTrue(path.toString(), path.toString().endsWith("@2:3.0:4.0"));
	}

	@Test
	public void closeSurvivesStringRoundTrip() {
		PathTracer path = new PathTracer();
		path.moveTo(0, 0);
		path.lineTo(10, 0);
		path.lineTo(10, 10);
		path.close();
		// createPathFromString parses the toString text, and the close must survive for the two
		// texts to match.
		assertEquals(path.toString(), PathTracer.createPathFromString(path.toString()).toString());
	}

	/**
	 * Traces a closed rectangle clockwise on screen (y down), from (l, t) through (r, t) and (r,
	 * b) to (l, b); the arguments follow RectF's order.
	 */
	static PathTracer rect(float l, float t, float r, float b) {
		PathTracer p = new PathTracer();
		p.moveTo(l, t);
		p.lineTo(r, t);
		p.lineTo(r, b);
		p.lineTo(l, b);
		p.close();
		return p;
	}

	@Test
	public void booleanOpKeepsTheFirstSegmentOfA() {
		// the regions that label segments are clipped to the camera and screen
		Camera.w = Camera.h = Camera.screen_w = Camera.screen_h = 200;
		// The union keeps A's top edge, from (10,10) to (50,10), as its first segment.
		PathTracer union = PathTracer.booleanOp(rect(10, 10, 50, 50), rect(30, 30, 70, 70), PathTracer.UNION);
		PathTracer.PathSegment first = union.getPathSegments().getFirst();
		assertPoint(10, 10, first.getStart());
		assertPoint(50, 10, first.getEnd());
		// A's top edge lies outside B, so the first segment kept for the intersection is the part
		// of A's right edge x = 50 inside B, from y = 30 to 50.
		PathTracer both = PathTracer.booleanOp(rect(10, 10, 50, 50), rect(30, 30, 70, 70), PathTracer.INTERSECT);
		first = both.getPathSegments().getFirst();
		assertPoint(50, 30, first.getStart());
		assertPoint(50, 50, first.getEnd());
	}

	@Test
	public void walkPathEndsWhereNoSegmentFollows() {
		// Walking the square into an empty result collects its four edges and ends when no segment
		// continues from the last end.
		PathTracer walked = PathTracer.walkPath(rect(10, 10, 30, 30), new PathTracer(), new LinkedList<Point>());
		assertEquals(4, walked.getPathSegments().size());
	}

	@Test
	public void cutUpAndCurveRebuildsKeepTheClose() {
		PathTracer r = rect(10, 10, 30, 30);
		// Each rebuild of the closed rectangle must still report isClosed; on failure the message
		// shows its shape text.
		for (PathTracer rebuilt : new PathTracer[] {r.cutUp(15), r.replaceCornersWithCurves(), r.replaceLinesWithCurves(), r.removeUselessObjects()})
			assertTrue(rebuilt.toString(), rebuilt.isClosed());
	}

	@Test
	public void pointEditsKeepTheCubicAndTheClose() {
		// a cubic that ends its subpath comes back after convertToCurve on its end point
		PathTracer cubic = new PathTracer();
		cubic.moveTo(0, 0);
		cubic.cubicTo(1, 2, 3, 4, 5, 6);
		String shape = cubic.toString();
		// The point is the end of a cubic that is last in its subpath, and after the call the
		// shape text must be unchanged.
		cubic.convertToCurve(new Point(5, 6));
		assertEquals(shape, cubic.toString());

		// a line followed by the close keeps the close after convertToAngle
		PathTracer closed = new PathTracer();
		closed.moveTo(0, 0);
		closed.lineTo(10, 0);
		closed.lineTo(10, 10);
		closed.close();
		shape = closed.toString();
		// (10,10) ends the line just before the close, and the text, close included, must come out
		// the same.
		closed.convertToAngle(new Point(10, 10));
		assertEquals(shape, closed.toString());
	}

	@Test
	public void reverseKeepsCurveControlPoints() {
		PathTracer path = new PathTracer();
		path.moveTo(0, 0);
		path.quadTo(5, 10, 10, 0);
		path.cubicTo(12, 5, 18, 5, 20, 0);
		path.reverse();
		// The reversed path starts at the old end (20,0), gives the cubic's controls swapped as
		// (18,5) then (12,5), and keeps the quad's single control (5,10).
		assertEquals("@1:20.0:0.0@4:18.0:5.0:12.0:5.0:10.0:0.0@3:5.0:10.0:0.0:0.0", path.toString());
	}

	@Test
	public void svgExportDrawsArcsAndRoundRects() throws Exception {
		PathTracer path = new PathTracer();
		path.addArc(new RectF(0, 0, 20, 10), 0, 90);
		path.addRoundRect(new RectF(0, 0, 20, 10), 2, 3, android.graphics.Path.Direction.CW);
		java.io.StringWriter out = new java.io.StringWriter();
		java.io.BufferedWriter buf = new java.io.BufferedWriter(out);
		path.toSVG(null, buf);
		buf.close();
		String[] lines = out.toString().split("\n");
		// The ellipse in 0,0,20,10 has centre (10,5) and radii 10 and 5. The arc goes from 0°,
		// (20,5), to 90°, (10,10), written as two arc commands. The point between them is (10 +
		// 10·cos45°, 5 + 5·sin45°) ≈ (17.07, 8.53), and the regex accepts any further digits.
		assertTrue(lines[0], lines[0].matches("<path d=\"M20\\.0,5\\.0 A10\\.0,5\\.0 0 0,1 17\\.07\\d*,8\\.53\\d* A10\\.0,5\\.0 0 0,1 10\\.0,10\\.0\"/>"));
		// The clockwise round rect starts at (2,0), writes its straight edges as H and V, each
		// corner as an arc with radii 2,3, and ends with Z.
		assertEquals("<path d=\"M2.0,0.0 H18.0 A2.0,3.0 0 0,1 20.0,3.0 V7.0 A2.0,3.0 0 0,1 18.0,10.0 H2.0"
				+ " A2.0,3.0 0 0,1 0.0,7.0 V3.0 A2.0,3.0 0 0,1 2.0,0.0 Z\"/>", lines[1]);
	}

	@Test
	public void roundRectRadiiScaleButDoNotMove() {
		PathTracer path = new PathTracer();
		path.addRoundRect(new RectF(0, 0, 10, 10), 2, 3, android.graphics.Path.Direction.CCW);
		android.graphics.Matrix m = new android.graphics.Matrix();
		m.setScale(2, 2);
		m.postTranslate(100, 50);
		path.transform(m);
		// Scaling by 2 and then translating by (100,50) maps 0,0,10,10 to 100,50,120,70; the four
		// radius pairs 2,3 are only scaled, to 4,6.
		assertEquals("@8:100.0:50.0:120.0:70.0:4.0:6.0:4.0:6.0:4.0:6.0:4.0:6.0:1.0", path.toString());
	}
}
