/*
 * Turns another brush into an eraser. The wrapped brush builds the shape while the finger moves,
 * and its path is listed in ClipManager.temps. On release, the wrapped brush's paint is switched
 * to alpha 0 with a CLEAR transfer mode and drawn onto the image canvas, wiping the pixels inside
 * the shape. destroy, called at each onDown, puts full alpha back and removes the CLEAR mode so
 * the next preview shows. Loaded strokes are rebuilt as a filled FreePoly from the saved paint and
 * path.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.BrushDialog;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.ClipManager;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Stroke;

import java.io.BufferedWriter;
import java.io.IOException;

public class Knife extends Brush {
    public static int softness;
    private Brush brush;

    public Knife(Brush brush) {
        super();
        type = BrushManager.KNIFE;
        this.brush = brush;

        this.brush = brush;
        // The wrapped brush's paint loses its effects and takes the background color and fill
        // style, so the shape previewed while dragging looks like bare background.
        this.brush.paint.clearEffects();
        this.brush.paint.setColor(LayersManager.background);
        this.brush.paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDown(int x, int y) {
        // Undoes the alpha 0 and CLEAR mode left by the previous onUp, so this stroke's preview is
        // visible again.
        destroy();
        prevX = x;
        prevY = y;

        // Only the instance with index 0 empties the shared temp list; paths added by other
        // instances in the same event stay listed.
        if (index == 0) {
            ClipManager.temps.clear();
        }
        brush.onDown(x, y);
        ClipManager.temps.add(brush.path);

        draw = true;
    }

    @Override
    public void onMove(int x, int y) {
        if (index == 0) {
            ClipManager.temps.clear();
        }
        brush.onMove(x, y);
        // The same path object is added on every move, so the list shows the path's latest shape.
        ClipManager.temps.add(brush.path);

        prevX = x;
        prevY = y;
    }

    @Override
    public Stroke onUp() {
        // Alpha 0 with PorterDuff CLEAR makes drawing the shape erase the pixels under it instead
        // of painting them.
        brush.paint.setAlpha(0);
        brush.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        draw(LayersManager.imageCanvas);

        if (index == 0) {
            ClipManager.temps.clear();
        }

        Stroke stroke = getStroke();
        if (stroke != null) {
            stroke.attributes.brush = brush.copy();
            stroke.brush = copy();
            // The saved paint carries CLEAR as well, so replaying the stroke erases again.
            stroke.attributes.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            ClipManager.temps.add(brush.path);
        }

        draw = false;
        return stroke;
    }

    @Override
    public void onMultiDown(int x1, int y1, int x2, int y2) {
        brush.onMultiDown(x1, y1, x2, y2);
    }

    @Override
    public void onMultiMove(int x1, int y1, int x2, int y2) {
        brush.onMultiMove(x1, y1, x2, y2);
    }

    @Override
    public void onMultiUp() {
        brush.onMultiUp();
        draw = true;
    }

    @Override
    public void draw(Canvas canvas) {
        brush.draw(canvas);
    }

    @Override
    public void redraw(Canvas canvas, Attributes attributes) {
        // Replays with the brush stored in the stroke's attributes, not the live wrapped brush,
        // and draws onto LayersManager.imageCanvas whatever canvas is passed.
        Brush brush = attributes.brush;
        brush.redraw(LayersManager.imageCanvas, attributes);
    }

    @Override
    public void drawCursor(Canvas canvas, int x, int y) {
        brush.drawCursor(canvas, x, y);
    }

    @Override
    public Brush copy() {
        return new Knife(brush.copy());
    }

    @Override
    public void destroy() {
        brush.paint.setAlpha(0xFF);
        brush.paint.setXfermode(null);
    }

    @Override
    public Stroke getStroke() {
        Stroke stroke = brush.getStroke();
        stroke.attributes.brush = brush.copy();
        stroke.brush = copy();
        return stroke;
    }

    @Override
    public void setupDialog(BrushDialog brushDialog) {
    }

    @Override
    public String toString() {
        // -1 is the tag for this brush; save writes the same value first.
        return "-1";
    }

    @Override
    public void createFromString(String s) {
        // parts[0] holds the paint and parts[1] the path, split on the 'a' that save writes
        // between them.
        String[] parts = s.split("a");

        attributes.paint.set(PaintTracer.createFromString(parts[0]));
        path = PathTracer.createPathFromString(parts[1]);
        attributes.path.set(path);

        attributes.paint.setAlpha(0);
        attributes.paint.setStyle(Paint.Style.FILL);
        attributes.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // A loaded stroke is always a FreePoly with the CLEAR fill paint and the loaded path,
        // whichever brush was wrapped when it was saved.
        brush = new FreePoly(attributes.paint, true, true);
        brush.attributes.paint.set(attributes.paint);
        brush.path = attributes.path;
        attributes.brush = brush;
    }

    @Override
    public void save(BufferedWriter buf, Attributes attrs) throws IOException {
        buf.write(Integer.toString(-1));
        buf.write("b");
        attrs.paint.save(buf);
        buf.write("a");
        attrs.path.save(buf);
    }

    @Override
    public void transform(Matrix matrix) {
        brush.transform(matrix);
    }
}
