/*
 * Holds a traced path with its brush size and turns it into pixel regions: getBounds pads the path
 * bounds by half the size and clamps them to Camera.w and Camera.h, and both tile methods lay a
 * grid of 64-pixel squares from that box's top-left corner. getTiles keeps only squares the brush
 * reaches when sampled along the path; getFillTiles returns the whole grid.
 */
package com.drabelio.sketch;

import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.LinkedList;
import java.util.List;

public class StrokeResult {

    public StrokeResult(){

    }

    /**
     * Loads the given path into this object's own PathTracer through set.
     */
    public StrokeResult(PathTracer path, float size){
        this.path.set(path);
        this.size = size;
    }

    PathTracer path = new PathTracer();
    float size = 0;

    /**
     * Edges move outward by half the brush size, floored and ceiled: bounds 10..50 with size 8
     * give 6..54, then clipped to 0 and the camera size.
     */
    public Rect getBounds(){
        RectF bounds = new RectF();
        path.computeBounds(bounds, false);
        Rect current = new Rect(
            (int)Math.floor(bounds.left - size / 2),
            (int)Math.floor(bounds.top - size / 2),
            (int)Math.ceil(bounds.right + size / 2),
            (int)Math.ceil(bounds.bottom + size / 2));

        if (current.left < 0)
            current.left = 0;
        if (current.top < 0)
            current.top = 0;
        if (current.right > Camera.w)
            current.right = Camera.w;
        if (current.bottom > Camera.h)
            current.bottom = Camera.h;

        return current;
    }

    public List<Rect> getTiles(){

        // Get number of horizontal and vertical tiles in documentworld

        RectF bounds = new RectF();
        path.computeBounds(bounds, false);
        Rect current = new Rect(
                (int) Math.floor(bounds.left - size / 2),
                (int) Math.floor(bounds.top - size / 2),
                (int) Math.ceil(bounds.right + size / 2),
                (int) Math.ceil(bounds.bottom + size / 2));

        if (current.left < 0)
            current.left = 0;
        if (current.top < 0)
            current.top = 0;
        if (current.right > Camera.w)
            current.right = Camera.w;
        if (current.bottom > Camera.h)
            current.bottom = Camera.h;

        // One more tile than width / 64 each way: a 128 px width gives 3 columns, so the grid can
        // reach past the clamped edge.
        int wt = current.width() / 64 + 1;
        int ht = current.height() / 64 + 1;

        int startX = current.left;
        int startY = current.top;

        // Create rects
        List<Rect> testRects = new LinkedList<Rect>();
        for (int i = 0; i < wt; i++) {
            for (int j = 0; j < ht; j++) {
                // Tiles are anchored at the clamped bounds, not at multiples of 64 in document
                // space.
                Rect r = new Rect(i * 64 + startX, j * 64 + startY, (i + 1) * 64 + startX, (j + 1) * 64 + startY);
                testRects.add(r);
            }
        }

        List<Rect> marked = new LinkedList<Rect>();

        // Get point coords along path
        PathMeasure pm = new PathMeasure(path, false);
        float length = pm.getLength();

        // Coordinates
        float[] pos = new float[2];

        // Half the brush size, giving a square brush footprint around each sample.
        float s = size / 2f;

        // Traverse all coords
        for (int i = 0; i < Math.ceil(length); i += 4) {

            pm.getPosTan(i, pos, null);

            float x = pos[0];
            float y = pos[1];

            // Bounds for brush at current point in path
            Rect brushRect = new Rect((int) (x - s), (int) (y - s),
                    (int) (x + s), (int) (y + s));

            Rect remove = null;
            for (Rect r : testRects) {
                // Only the first tile in list order that meets the brush square is taken per
                // sample.
                if (r.contains(brushRect) || Rect.intersects(r, brushRect)) {
                    remove = r;
                    break;
                }
            }

            if (remove != null) {
                // Removing it from testRects keeps a tile from being marked twice.
                marked.add(testRects.remove(testRects.indexOf(remove)));
            }
        }

        return marked;
    }

    /**
     * Builds the same grid as getTiles but returns every tile without sampling the path.
     */
    public List<Rect> getFillTiles(){
        // Get number of horizontal and vertical tiles in documentworld

        RectF bounds = new RectF();
        path.computeBounds(bounds, false);
        Rect current = new Rect(
                (int) Math.floor(bounds.left - size / 2),
                (int) Math.floor(bounds.top - size / 2),
                (int) Math.ceil(bounds.right + size / 2),
                (int) Math.ceil(bounds.bottom + size / 2));

        if (current.left < 0)
            current.left = 0;
        if (current.top < 0)
            current.top = 0;
        if (current.right > Camera.w)
            current.right = Camera.w;
        if (current.bottom > Camera.h)
            current.bottom = Camera.h;

        int wt = current.width() / 64 + 1;
        int ht = current.height() / 64 + 1;

        int startX = current.left;
        int startY = current.top;

        // Create rects
        List<Rect> testRects = new LinkedList<Rect>();
        for (int i = 0; i < wt; i++) {
            for (int j = 0; j < ht; j++) {
                Rect r = new Rect(i * 64 + startX, j * 64 + startY, (i + 1) * 64 + startX, (j + 1) * 64 + startY);
                testRects.add(r);
            }
        }

        return testRects;
    }

}
