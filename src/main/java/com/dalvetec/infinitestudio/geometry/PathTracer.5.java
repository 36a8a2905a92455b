package com.dalvetec.infinitestudio.geometry;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.infinitestudio.utils.UsefulMethods;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Path equivalent that tracks the parts in a fully transformable manner.
 */
public class PathTracer extends Path implements Comparable<PathTracer> {

    private Object Point;

    /**
     * The outer list is synchronized only for single calls. Iterating it still needs a lock on the
     * list.
     */
    public List<List<PathObject>> parts = 
    	Collections.synchronizedList(new LinkedList<List<PathObject>>());

    public static class Intersection {
        List<PathSegment> aSegs;
        List<PathSegment> bSegs;
        public float t = 0f;
        public Point point;

        public Intersection(Point p) {
            point = p;
        }

        public Intersection(Point x, float t) {
            point = x;
            this.t = t;
        }
    }

    /**
     * Each subclass holds one path command. The type constants double as the 4-byte tags written
     * and read in the saved format, so their values must not change.
     */
    private abstract class PathObject {

        public static final int CLOSE = 0;
        public static final int MOVE_TO = 1;
        public static final int LINE_TO = 2;
        public static final int QUAD_TO = 3;
        public static final int CUBIC_TO = 4;
        public static final int ARC = 5;
        public static final int OVAL = 6;
        public static final int RECT = 7;
        public static final int ROUND_RECT = 8;

        public int type;

        /**
         * Intersection carries a point and an optional parameter t, which defaults to 0 when not
         * given.
         */
        protected float quality = 4f;

        public PathObject() {

        }

        public abstract PathObject copy();

        public abstract void addToPath(PathTracer tracer);

        public abstract float[] getData();

        public List<Point> getPoints() {
            return null;
        }

        public abstract void transform(final Matrix matrix);

        public LinkedList<Line> getLineSegments(Point start, Point lastControl) {
            return null;
        }

        public abstract String toSVG();

        public void save(FileOutputStream fo) throws IOException {

        }

        public void toEPS(FileWriter writer) throws IOException {

        }

        public void save(FileWriter fo) throws IOException {

        }

    }

    public void drawSegments(Canvas canvas) {
        List<PathSegment> segs = getPathSegments();
        for (PathSegment ps : segs) {
            ps.draw(canvas);
        }
    }

    public void labelAndDrawSegments(Canvas canvas, PathTracer b) {
        List<PathSegment> segs = getPathSegments();
        labelPathSegments(this, b, segs, b.getPathSegments());
        for (PathSegment ps : segs) {
            ps.draw(canvas);
        }

    }

    /**
     * Builds a result by walking chains of a's segments labelled 1 and b's labelled -1,
     * alternating between the two sides. It also draws intermediate debug output on the canvas.
     * Both inputs are closed and cut in place.
     */
    public static PathTracer testDifference(PathTracer a, PathTracer b, Canvas canvas) {
        a.close();
        b.close();


        List<Intersection> intersections =  cutPathsAtIntersections(a, b);
        List<PathSegment> aSegs = a.getPathSegments();
        List<PathSegment> bSegs = b.getPathSegments();
        labelPathSegments(a, b, aSegs, bSegs);

        List<PathSegmentChain> aChains = new LinkedList<PathSegmentChain>();
        List<PathSegmentChain> aIslands = new LinkedList<PathSegmentChain>();

        PathSegmentChain aChain = new PathSegmentChain();
        boolean refresh = true;
        boolean island = true;
        PathSegment lastSeg = null;
        // Consecutive labelled segments form one chain while each starts exactly where the
        // previous ended. Coordinates are compared with exact float equality. A chain that is
        // never interrupted by an opposite-labelled segment stays an "island" and is added whole,
        // not joined with others.
        for (PathSegment seg : aSegs) {
            if (seg.location == 1) {
                if (lastSeg == null) {
                    aChain.add(seg);
                } else {
                    Point lastEnd = lastSeg.getEnd();
                    Point thisStart = seg.getStart();
                    if (lastEnd.x != thisStart.x || lastEnd.y != thisStart.y) {
                        if (!aChain.isEmpty()) {
                            if (island) {
                                aIslands.add(aChain);
                            } else {
                                aChains.add(aChain);
                            }
                        }
                        aChain = new PathSegmentChain();
                        island = true;
                    }
                    aChain.add(seg);
                }
                lastSeg = seg;
                refresh = true;
            } else {
                // Only the first opposite-labelled segment after a run closes the current chain.
                // Later ones in the same run do nothing until a matching segment appears again.
                if (refresh) {
                    lastSeg = null;
                    if (!aChain.isEmpty()) {
                        aChains.add(aChain);
                    }
                    aChain = new PathSegmentChain();
                    refresh = false;
                    island = false;
                }
            }
        }
        if (!aChain.isEmpty()) {
            if (island) {
                aIslands.add(aChain);
            } else {
                aChains.add(aChain);
            }
        }




        List<PathSegmentChain> bChains = new LinkedList<PathSegmentChain>();
        List<PathSegmentChain> bIslands = new LinkedList<PathSegmentChain>();

        island = true;
        PathSegmentChain bChain = new PathSegmentChain();
        lastSeg = null;
        refresh = true;
        for (PathSegment seg : bSegs) {
            if (seg.location == -1) {
                if (lastSeg == null) {
                    bChain.add(seg);
                } else {
                    Point lastEnd = lastSeg.getEnd();
                    Point thisStart = seg.getStart();
                    if (lastEnd.x != thisStart.x || lastEnd.y != thisStart.y) {
                        if (!bChain.isEmpty()) {
                            if (island) {
                                bIslands.add(bChain);
                            } else {
                                bChains.add(bChain);
                            }
                        }
                        bChain = new PathSegmentChain();
                        island = true;
                    }
                    bChain.add(seg);
                }
                lastSeg = seg;
                refresh = true;
            } else {
                if (refresh) {
                    lastSeg = null;
                    if (!bChain.isEmpty()) {
                        bChains.add(bChain);
                    }
                    bChain = new PathSegmentChain();
                    refresh = false;
                    island = false;
                }
            }
        }
        if (!bChain.isEmpty()) {
            if (island) {
                bIslands.add(bChain);
            } else {
                bChains.add(bChain);
            }
        }


        PathTracer mainPath;

        // If one side has no non-island chains there is nothing to alternate between. The
        // remaining chains and all islands are each closed and added as separate subpaths.
        if (aChains.isEmpty()) {
            mainPath = new PathTracer();
            for (PathSegmentChain chain : bChains) {
                PathTracer pth = createPathFromSegments(chain.segs);
                pth.close();
                mainPath.addPath(pth);
            }
            for (PathSegmentChain chain : aIslands) {
                PathTracer pth = createPathFromSegments(chain.segs);
                pth.close();
                mainPath.addPath(pth);
            }
            for (PathSegmentChain chain : bIslands) {
                PathTracer pth = createPathFromSegments(chain.segs);
                pth.close();
                mainPath.addPath(pth);
            }
            return mainPath;
        }
        if (bChains.isEmpty()) {
            mainPath = new PathTracer();
            for (PathSegmentChain chain : aChains) {
                PathTracer pth = createPathFromSegments(chain.segs);
                pth.close();
                mainPath.addPath(pth);
            }
            for (PathSegmentChain chain : aIslands) {
                PathTracer pth = createPathFromSegments(chain.segs);
                pth.close();
                mainPath.addPath(pth);
            }
            for (PathSegmentChain chain : bIslands) {
                PathTracer pth = createPathFromSegments(chain.segs);
                pth.close();
                mainPath.addPath(pth);
            }
            return mainPath;
        }


        //Find best path to start search
        PathSegmentChain aStart = aChains.get(0);
        PathSegmentChain chain = aChains.get(aChains.size() - 1);

        PathSegmentChain bStart = bChains.get(0);
        PathSegmentChain bEnd = bChains.get(bChains.size() - 1);

        Point p = aStart.getEnd();
        PathSegmentChain closest = null;

        boolean flip = false; //True is flipped
        float min = 0f;
        // Finds the b chain whose start or end lies nearest the end of a's first chain. If its end
        // is nearer, the whole b list is reversed and each chain flipped so the walk enters it
        // from that side.
        for (PathSegmentChain chain1 : bChains) {
            Point s = chain1.getStart();
            Point e = chain1.getEnd();
            if (s == null || e == null) {
                continue;
            }

            float sd = UsefulMethods.dist(s.x, s.y, p.x, p.y);
            float ed = UsefulMethods.dist(e.x, e.y, p.x, p.y);
            if (closest == null) {
                if (sd < ed) {
                    closest = chain1;
                    flip = false;
                    min = sd;
                } else {
                    closest = chain1;
                    flip = true;
                    min = ed;
                }
            } else {
                if(sd < min || ed < min) {
                    if (sd < ed) {
                        closest = chain1;
                        flip = false;
                        min = sd;
                    } else {
                        closest = chain1;
                        flip = true;
                        min = ed;
                    }
                }
            }
        }

        if (closest == null) {
            mainPath = new PathTracer();
        } else {
            if (flip) {
                Collections.reverse(bChains);
                for (PathSegmentChain chain1 : bChains) {
                    chain1.flip();
                }
            }

            // A negative rotation by the index brings the closest chain to the front. For example,
            // index 2 in a list of 5 moves it to position 0.
            Collections.rotate(bChains, -bChains.indexOf(closest));

            List<PathSegment> segments = new LinkedList<PathSegment>();
            int i = 0;
            Point lastEndPoint = null;
            PathSegmentChain chain1;
            List<List<PathSegment>> paths = new LinkedList<List<PathSegment>>();


            Paint red = new Paint( Paint.ANTI_ALIAS_FLAG);
            red.setStyle(Paint.Style.FILL);
            red.setColor(Color.RED);
            red.setStrokeWidth(10f);
            red.setAlpha(150);
            red.setStrokeCap(Paint.Cap.ROUND);


            Paint red2 = new Paint( Paint.ANTI_ALIAS_FLAG);
            red2.setStyle(Paint.Style.STROKE);
            red2.setColor(Color.CYAN);
            red2.setStrokeWidth(10f);
            red2.setStrokeCap(Paint.Cap.ROUND);

            Paint red3 = new Paint( Paint.ANTI_ALIAS_FLAG);
            red3.setStyle(Paint.Style.STROKE);
            red3.setColor(Color.GREEN);
            red3.setStrokeWidth(10f);
            red3.setStrokeCap(Paint.Cap.ROUND);


            Paint red4 = new Paint( Paint.ANTI_ALIAS_FLAG);
            red4.setStyle(Paint.Style.STROKE);
            red4.setColor(Color.MAGENTA);
            red4.setStrokeWidth(10f);
            red4.setStrokeCap(Paint.Cap.ROUND);


            for (PathSegmentChain ch : aChains) {
                for (PathSegment ps : ch.segs) {
                    ps.draw(canvas, red2);
                }
            }
            for (PathSegmentChain ch : bChains) {
                for (PathSegment ps : ch.segs) {
                    ps.draw(canvas, red3);
                }
            }

            // Even turns take from a, odd turns from b, each picking the chain whose start is
            // nearest the last end point. A gap over 30 units starts a new subpath, not a
            // connection across the gap.
            while (!aChains.isEmpty() || !bChains.isEmpty()) {
                if (i % 2 == 0) {
                    if (!aChains.isEmpty()) {
                        chain1 = null;
                        if(lastEndPoint != null) {
                            PathSegmentChain closest2 = null;

                            min = 0f;
                            for (PathSegmentChain c: aChains) {
                                Point s = c.getStart();
                                if(s != null) {
                                    float sd = UsefulMethods.dist(s.x, s.y, lastEndPoint.x, lastEndPoint.y);
                                    if(closest2 == null || sd < min) {
                                        min = sd;
                                        closest2 = c;
                                    }
                                }
                            }

                            if(closest2 != null) {
                                Debugger.print("min = " + min);
                                if (min > 30f) {
                                    paths.add(segments);
                                    segments = new LinkedList<PathSegment>();
                                }

                                chain1 = aChains.remove(aChains.indexOf(closest2));
                            } else {
                                // A chain with no start point is dropped without being added, so
                                // the loop still makes progress.
                                aChains.remove(0);
                            }

                        } else {
                            chain1 = aChains.remove(0);
                        }



                        if (chain1 != null) {
                            for (PathSegment seg : chain1.segs) {
                                segments.add(seg);
                            }
                            lastEndPoint = chain1.getEnd();
                        }
                    }
                } else {
                    if (!bChains.isEmpty()) {
                        chain1 = null;
                        if (lastEndPoint != null) {

                            PathSegmentChain closest2 = null;

                            min = 0f;
                            for (PathSegmentChain c: bChains) {
                                Point s = c.getStart();
                                if(s != null) {
                                    float sd = UsefulMethods.dist(s.x, s.y, lastEndPoint.x, lastEndPoint.y);
                                    if(closest2 == null || sd < min) {
                                        min = sd;
                                        closest2 = c;
                                    }
                                }
                            }

                            if(closest2 != null) {
                                Debugger.print("min = " + min);
                                if (min > 30f) {
                                    paths.add(segments);
                                    segments = new LinkedList<PathSegment>();
                                }

                                chain1 = bChains.remove(bChains.indexOf(closest2));
                            } else {
                                bChains.remove(0);
                            }


                        } else {
                            chain1 = bChains.remove(0);
                        }

                        if (chain1 != null) {

                            for (PathSegment seg : chain1.segs) {
                                segments.add(seg);
                            }
                            lastEndPoint = chain1.getEnd();
                        }
                        // Stay on the B side without advancing the turn counter
                        if (flip && chain1 == bStart || !flip && chain1 == bEnd) {
                            continue;
                        }
                    }
                }
                i++;
            }

            paths.add(segments);

            PathSegmentChain ch;
            PathTracer pth;

            // paths always holds at least the final segments list, so remove(0) cannot fail here.
            // If the first gap came before any chain was added, this first entry may be empty.
            mainPath = createPathFromSegments(paths.remove(0));
            mainPath.close();
            List<PathSegment> pts;
            for (int pt = 0; pt < paths.size(); pt++) {
                pts = paths.get(pt);

                ch = new PathSegmentChain();
                for(PathSegment ps : pts) {
                    ch.add(ps);
                }

                pth = createPathFromSegments(ch.segs);
                pth.close();
                mainPath.addPath(pth);
            }


            for (PathSegmentChain isle : bIslands) {
                pth = createPathFromSegments(isle.segs);
                pth.close();
                mainPath.addPath(pth);
            }
            for (PathSegmentChain isle : aIslands) {
                pth = createPathFromSegments(isle.segs);
                pth.close();
                mainPath.addPath(pth);
            }

            canvas.drawPath(mainPath, red);
            for(Intersection inter : intersections) {
                canvas.drawCircle(inter.point.x, inter.point.y, 5f, red4);
            }
        }

        return mainPath;
    }


    public static PathTracer booleanOp(PathTracer a, PathTracer b, final int op) {
        PathTracer pa = new PathTracer();
        PathTracer pb = new PathTracer();
        pa.set(a);
        pb.set(b);

        PathTracer path = null;
        switch (op) {
            // The op codes map to label pairs: 0 keeps both sides at -1, 1 keeps both at 1, 2
            // keeps a at 1 and b at -1, 3 joins the two one-sided results. Any other op returns
            // null.
            case 0: {
                path = testBooleanOp(pa, pb, -1, -1);
                path.close();
                break;
            }
            case 1: {
                path = testBooleanOp(pa, pb, 1, 1);
                path.close();
                break;
            }
            case 2: {
                path = testBooleanOp(pa, pb, 1, -1);
                path.close();
                break;
            }
            case 3: {
                // testBooleanOp modifies its arguments. The copies are therefore reset from the
                // originals before the second call.
                PathTracer dif = testBooleanOp(pa, pb, 1, -1);
                pa.set(a);
                pb.set(b);
                PathTracer rDiff = testBooleanOp(pa, pb, -1, 1);
                path = new PathTracer();
                dif.close();
                rDiff.close();
                path.set(dif);
                path.addPath(rDiff);
                break;
            }
        }
        return path;
    }


    /**
     * Keeps segments of a whose label equals aIO and segments of b whose label equals bIO. It then
     * joins them greedily into one path. Both inputs are closed and cut in place, so callers pass
     * copies.
     */
    public static PathTracer testBooleanOp(PathTracer a, PathTracer b, int aIO, int bIO) {
        a.addCloseLine();
        b.addCloseLine();

        Debugger.print("A");
        cutPathsAtIntersections(a, b);
        Debugger.print("B");
        List<PathSegment> aSegs = a.getPathSegments();
        List<PathSegment> bSegs = b.getPathSegments();
        labelPathSegments(a, b, aSegs, bSegs);

        Debugger.print("C");
        List<PathSegment> newASegs = new LinkedList<PathSegment>();
        for (PathSegment p : aSegs) {
            if (p.location == aIO) {
                newASegs.add(p);
            }
        }
        aSegs = (newASegs);

        List<PathSegment> newBSegs = new LinkedList<PathSegment>();
        for (PathSegment p : bSegs) {
            if (p.location == bIO) {
                newBSegs.add(p);
            }
        }
        bSegs = (newBSegs);

        PathTracer tracer;
        List<PathSegment> segs;
        PathSegment lastSeg;
        if (aSegs.isEmpty() && bSegs.isEmpty()) {
            tracer = new PathTracer();
        } else if (aSegs.isEmpty() && !bSegs.isEmpty()) {
            tracer = createPathFromSegments(bSegs);
        } else if (!aSegs.isEmpty() && bSegs.isEmpty()) {
            tracer = createPathFromSegments(aSegs);
        } else {
            lastSeg = aSegs.get(0);
            aSegs.remove(0);

            Debugger.print("D");

            segs = new LinkedList<PathSegment>();
            // Greedy join: each pass takes the unused segment from either list whose start or end
            // is nearest the last end. If the end is nearer, the segment is reversed so the walk
            // keeps one direction. Every pass removes one segment, so the loop ends.
            while (!aSegs.isEmpty() || !bSegs.isEmpty()) {
                Point end = lastSeg.getEnd();

                List<PathSegment> segList;
                PathSegment closest = null;
                float min = 0f;
                boolean flip = false; //True is flipped
                segList = aSegs;
                for (PathSegment p : aSegs) {
                    Point oStart = p.getStart();
                    Point oEnd = p.getEnd();

                    float es = UsefulMethods.dist(end.x, end.y, oStart.x, oStart.y);
                    float ee = UsefulMethods.dist(end.x, end.y, oEnd.x, oEnd.y);
                    // Once closest is set, a candidate replaces it when either endpoint beats min.
                    // min then becomes the smaller of that candidate's two distances.
                    if (closest == null || es < min || ee < min) {
                        closest = p;
                        min = Math.min(es, ee);
                        if (ee < es) {
                            flip = true;
                        } else {
                            flip = false;
                        }
                        segList = aSegs;
                    }
                }

                for (PathSegment p : bSegs) {
                    Point oStart = p.getStart();
                    Point oEnd = p.getEnd();


                    float es = UsefulMethods.dist(end.x, end.y, oStart.x, oStart.y);
                    float ee = UsefulMethods.dist(end.x, end.y, oEnd.x, oEnd.y);
                    if (closest == null || es < min || ee < min) {
                        closest = p;
                        min = Math.min(es, ee);
                        if (ee < es) {
                            flip = true;
                        } else {
                            flip = false;
                        }
                        segList = bSegs;
                    }
                }

                if (closest != null) {
                    segList.remove(closest);
                    if (flip) {
                        closest = closest.flip();
                    }
                    segs.add(closest);
                    lastSeg = closest;
                }
            }

            tracer = createPathFromSegments(segs);
        }
        return tracer;
    }
    
    /**
     * Appends a straight segment from the end point back to the start so the outline is explicitly
     * closed before cutting and labelling. A path that is already closed gets a zero-length
     * segment.
     */
    private void addCloseLine() {
		Point start = getStartPoint();
		Point end = getEndPoint(false);
		
		List<PathSegment> segs = getPathSegments();
		segs.add(new PathSegment(new Line(end, start), 0));
		set(createPathFromSegments(segs));
		
		close();
	}


    public static void testBool(Canvas canvas, PathTracer a, PathTracer b) {
        Paint in = new Paint(Paint.ANTI_ALIAS_FLAG);
        in.setStyle(Paint.Style.STROKE);
        in.setStrokeWidth(4f);
        in.setColor(Color.GREEN);

        Paint out = new Paint(Paint.ANTI_ALIAS_FLAG);
        out.set(in);
        out.setColor(Color.RED);

        cutPathsAtIntersections(a, b);
        List<PathSegment> aSegs = a.getPathSegments();
        List<PathSegment> bSegs = b.getPathSegments();
        labelPathSegments(a, b, aSegs, bSegs);

        for (PathSegment seg : aSegs) {
            canvas.drawPath(seg.getPath(), seg.location == -1 ? in : out);
        }
        for (PathSegment seg : bSegs) {
            canvas.drawPath(seg.getPath(), seg.location == -1 ? in : out);
        }
    }

    /**
     * All four chain lists are ignored and the method always returns null.
     */
    private static PathTracer createPathFromSegments(List<PathSegmentChain> aChains, List<PathSegmentChain> bChains, List<PathSegmentChain> aIslands, List<PathSegmentChain> bIslands) {
        PathTracer tracer = new PathTracer();


        return null;
    }


    /**
     * The format written here is the one load reads back. It is a 4-byte list count, then per list
     * a 4-byte object count followed by each object's own save output. With parts of size 2
     * holding 3 and 1 objects, the headers are 00000002, 00000003 … 00000001 ….
     */
    public synchronized void save(FileOutputStream fo) throws IOException {
    	// Iterating a synchronized list needs a lock on the list itself. The method-level lock
    	// alone does not stop other writers.
    	synchronized (parts) {
    		fo.write(ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).putInt(parts.size()).array());
            for (List<PathObject> pathList : parts) {
                fo.write(ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).putInt(pathList.size()).array());
                for (PathObject path : pathList) {
                    path.save(fo);
                }
            }
    	}
    }

    /**
     * Reads a count of part lists, then for each list a count of objects, each as a 4-byte
     * big-endian int. The shared buffer must hold at least 4 bytes; it is rewound after every int
     * so the next int is written from position 0 again.
     */
    public synchronized void load(InputStream buf, ByteBuffer buffer) throws IOException {
        // This replaces the synchronized list with a plain LinkedList, so after a load the parts
        // list is no longer wrapped for concurrent access.
        parts = new LinkedList<List<PathObject>>();
        
        // The first byte is read alone so an empty stream ends the load with parts left empty.
        // Later bytes are cast without that check, so a stream cut off mid-int yields -1 bytes in
        // the value.
        int read = buf.read();
        buffer.put((byte) read);
        if (read == -1) {
            return;
        }

        for (int i = 1; i < Integer.SIZE / Byte.SIZE; i++) {
            buffer.put((byte) buf.read());
        }
        buffer.rewind();

        int byteSize = buffer.getInt();
        buffer.rewind();

        Debugger.print("paths = " + byteSize);
        for (int i = 0; i < byteSize; i++) {
            List<PathObject> objects = new LinkedList<PathObject>();

            read = buf.read();
            buffer.put((byte) read);
            if (read == -1) {
                return;
            }

            for (int j = 1; j < Integer.SIZE / Byte.SIZE; j++) {
                buffer.put((byte) buf.read());
            }
            buffer.rewind();

            int count = buffer.getInt();
            buffer.rewind();

            Debugger.print("pos = " + count);
            for (int j = 0; j < count; j++) {
                load(buf, buffer, objects);
            }
            parts.add(objects);
        }

        // This runs only when every declared list was read. An early return on end of stream skips
        // it and keeps only the lists completed so far.
        reconstruct();
    }

    /**
     * Reads one object: a 4-byte type, then as many points as that type carries. CLOSE has 0
     * points, MOVE_TO and LINE_TO 1, QUAD_TO 2 and CUBIC_TO 3. Any other type reads no points and
     * adds nothing to objects.
     */
    public void load(InputStream buf, ByteBuffer buffer, List<PathObject> objects) throws IOException {

        int read = buf.read();
        buffer.put((byte) read);
        if (read == -1) {
            return;
        }

        for (int j = 1; j < Integer.SIZE / Byte.SIZE; j++) {
            buffer.put((byte) buf.read());
        }
        buffer.rewind();

        int type = buffer.getInt();
        buffer.rewind();

        Debugger.print("type = " + type);
        int points = 0;
        switch (type) {
            case PathObject.CLOSE: {
                points = 0;
                break;
            }
            case PathObject.MOVE_TO: {
                points = 1;
                break;
            }
            case PathObject.LINE_TO: {
                points = 1;
                break;
            }
            case PathObject.QUAD_TO: {
                points = 2;
                break;
            }
            case PathObject.CUBIC_TO: {
                points = 3;
                break;
            }
        }


        Debugger.print("points = " + points);
        Point[] pts = new Point[points];
        for (int p = 0; p < points; p++) {
            Point pn = new Point(0f, 0f);
            pn.load(buf, buffer);
            pts[p] = pn;
        }
        switch (type) {
            case PathObject.CLOSE: {
                objects.add(new Close());
                break;
            }
            case PathObject.MOVE_TO: {
                objects.add(new MoveTo(pts[0].x, pts[0].y));
                break;
            }
            case PathObject.LINE_TO: {
                objects.add(new LineTo(pts[0].x, pts[0].y));
                break;
            }
            case PathObject.QUAD_TO: {
                objects.add(new QuadTo(pts[0].x, pts[0].y, pts[1].x, pts[1].y));
                break;
            }
            case PathObject.CUBIC_TO: {
                objects.add(new CubicTo(pts[0].x, pts[0].y, pts[1].x, pts[1].y, pts[2].x, pts[2].y));
                break;
            }
        }
    }
}
