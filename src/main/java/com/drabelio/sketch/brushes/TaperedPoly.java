/*
 * Builds a filled, closed outline around the finger's path whose half-width shrinks toward both
 * ends of the stroke. onDown resets the state and records the start point. Each onMove adds a
 * point, rebuilds the outline point list with newTaper, and turns it into temp either as a polygon
 * or, when smooth is set, as cubic curves via newSmooth, then copies temp into path for live
 * drawing. onUp wraps a copy of temp and the paint snapshot into a Stroke, and save and
 * createFromString write and read that path as text.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvetec.painterfull.R;
import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.custom.anim.interpolators.LinearInterpolator;
import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.BrushDialog;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.Container;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Stroke;

import custom.utils.Line;
import custom.utils.Point;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class TaperedPoly extends Brush {

    /**
     * Outline points in drawing order: the start point, the left edge going forward, the end
     * point, then the right edge coming back.
     */
    List<Point> taperPoints = new LinkedList<>();
    /**
     * Latest closed outline; getStroke copies it, so it must be filled before destroy runs.
     */
    PathTracer temp = new PathTracer();
    /**
     * totalMag is the stroke length summed over moves; curMag is the running length inside
     * newTaper; prevTaperMag keeps the dialog's starting value for cancel.
     */
    int prevTaperMag, taperMag, totalMag, curMag;
    Interpolator interp = new LinearInterpolator();

    public TaperedPoly(PaintTracer paint, boolean smooth, float taperMag) {
        this.type = 0;
        this.smooth = smooth;
        this.size = paint.getStrokeWidth();
        // A zero stroke width becomes 1, so the taper width and the cursor circle keep a positive
        // size.
        if (size == 0) size = 1;
        this.taperMag = (int) taperMag;
        this.paint = paint;
        cursor.setColor(paint.getColor());
        cursor.setDither(true);
        cursor.setStrokeJoin(Join.ROUND);
        cursor.setStrokeCap(Cap.ROUND);
        cursor.setStrokeWidth(2);
        cursor.setAlpha(paint.getAlpha());
        cursor.setStyle(Style.STROKE);
    }

    @Override
    public void onDown(int x, int y) {
        // Clears whatever a previous stroke left behind, since a new stroke begins from empty
        // lists and zero length.
        destroy();

        prevX = x;
        prevY = y;
        if (blend) {
            // In blend mode the color is picked up from the canvas around the touch, sampled over
            // twice the brush size.
            int color = getBlendColor(x, y, PaintManager.color, (int) (size * 2), PaintManager.alpha);
            paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
        }
        path.moveTo(prevX, prevY);
        temp.moveTo(prevX, prevY);
        points.add(new Point(x, y));
        
        // The paint snapshot is taken before the shadow layer is applied, and onUp clears the
        // shadow again before the stroke is built.
        attributes.paint.set(paint);
        paint.applyShadowLayer();
    }

    @Override
    public void onMove(int x, int y) {
        Line line = new Line(prevX, prevY, x, y);
        // totalMag is an int, so the compound add truncates: 10 + 3.7 gives 13.
        totalMag += line.getLength();
        points.add(new Point(x, y));


        // newTaper returns early under 4 points, so taperPoints stays empty and path keeps only
        // its starting moveTo until the fourth point.
        newTaper();

        if (!taperPoints.isEmpty()) {
            temp.rewind();

            if (!smooth) {
                // Straight mode joins the outline points in order, and close adds the edge from
                // the last point back to the start point.
                Point p = taperPoints.get(0);
                temp.moveTo(p.x, p.y);
                for (int i = 1; i < taperPoints.size(); i++) {
                    p = taperPoints.get(i);
                    temp.lineTo(p.x, p.y);
                }
                temp.close();
            } else {
                newSmooth(taperPoints, temp);
            }

            if (points.size() > 1) {
                Line l = new Line(points.get(1), points.get(0));
                l.init(points.get(points.size() - 2), points.get(points.size() - 1));
            }

            // path is what draw paints while the finger is down; temp stays as the source for
            // getStroke.
            path.set(temp);
        }

        prevX = x;
        prevY = y;
    }

    @Override
    public Stroke onUp() {
        Stroke stroke = null;
        paint.clearShadowLayer();   //Don't want shadow applied to shape
        // A stroke whose path never got an outline (fewer than 4 points) yields no Stroke, and
        // null is returned.
        if (!path.isEmpty()) {
            stroke = getStroke();
        }
        destroy();
        return stroke;
    }

    @Override
    public void onMultiDown(int x1, int y1, int x2, int y2) {
        // A second finger cancels the stroke in progress; only the brush with index 0 passes the
        // gesture on to Hand.
        destroy();
        if (index == 0) {
            Hand.onMultiDown(x1, y1, x2, y2);
        }
    }

    @Override
    public void onMultiMove(int x1, int y1, int x2, int y2) {
        if (index == 0) {
            Hand.onMultiMove(x1, y1, x2, y2);
        }
    }

    @Override
    public void onMultiUp() {
        if (index == 0) {
            Hand.onMultiUp();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public Brush copy() {
        // The copy takes the paint settings, smoothing and taper length but not the points or path
        // being drawn.
        PaintTracer p = new PaintTracer(1);
        p.set(paint);
        return new TaperedPoly(p, smooth, taperMag);
    }

    @Override
    public void destroy() {
        path.rewind();
        temp.rewind();
        points.clear();
        taperPoints.clear();
        attributes.reset();
        totalMag = 0;
    }

    @Override
    public void redraw(Canvas canvas, Attributes attributes) {
        canvas.drawPath(attributes.path, attributes.paint);
    }

    @Override
    public Stroke getStroke() {
        // Builds the stroke from fresh copies of the attributes, the outline and the brush, so the
        // next stroke can reuse this brush's fields.
        Attributes attributes = this.attributes.copy();
        PathTracer path = new PathTracer();
        path.set(temp);
        attributes.path = path;
        return new Stroke(copy(), attributes);
    }

    @Override
    public void drawCursor(Canvas canvas, int x, int y) {
        canvas.drawLine(x - 5, y, x + 5, y, cursor);
        canvas.drawLine(x, y - 5, x, y + 5, cursor);
        // A 10-pixel crosshair inside a circle of radius size - 2.
        canvas.drawCircle(x, y, size - 2, cursor);
    }

    private void newTaper() {
        // Needs four points, because the loop reads three points at a time and the end cap reads
        // the last two counted points.
        if (points.size() < 4) return;
        taperPoints.clear();
        int modulo = 3;
        curMag = 0;
        List<Point> a = new LinkedList<>();
        List<Point> b = new LinkedList<>();

        Line line;
        Point p1, p2, p3;
        float p, ax, ay, bx, by, angle1;
        p1 = points.get(0);
        p2 = points.get(1);
        line = new Line(p1, p2);
        angle1 = line.getAngle();
        ax = p1.x;
        ay = p1.y;
        bx = p1.x;
        by = p1.y;
        a.add(new Point(ax, ay));
        b.add(new Point(bx, by));


        // Rounds the points used down so that stop - 4 is a multiple of 3; e.g. 10 points give
        // stop 10, 9 points give 4 + 1*3 = 7, which lets newSmooth's three-point cubic steps end
        // exactly on each half's last point.
        int stop = 4 + (Math.max(0, points.size() - 4) / modulo) * modulo;
        // Runs for i = 0 to stop - 3, adding one left and one right offset point for each inner
        // point p2.
        for (int i = 0; i < stop; i++) {
            p1 = points.get(i);
            if (i + 1 >= stop) break;
            p2 = points.get(i + 1);
            if (i + 2 >= stop) break;
            p3 = points.get(i + 2);

            line.init(p1, p2);
            curMag += line.getLength();
            // Width depends on the distance to the nearer end of the stroke, measured from the
            // start in the first half and from the end in the second, so both ends taper alike.
            if (curMag < totalMag / 2) {
                p = interp.interpolate(size, curMag, taperMag * 10);
            } else {
                p = interp.interpolate(size, totalMag - curMag, taperMag * 10);
            }

            // The offset is taken at right angles to the chord p1→p3, which gives an even normal
            // at p2 without needing its own tangent.
            line.init(p1, p3);
            angle1 = line.getAngle();
            ax = (float) (p2.x + p * Math.cos(angle1 + Math.PI / 2));
            ay = (float) (p2.y + p * Math.sin(angle1 + Math.PI / 2));
            bx = (float) (p2.x + p * Math.cos(angle1 - Math.PI / 2));
            by = (float) (p2.y + p * Math.sin(angle1 - Math.PI / 2));

            a.add(new Point(ax, ay));
            // Right-edge points go to the front of b, so b runs backward and a followed by b walks
            // around the outline.
            b.add(0, new Point(bx, by));
        }

        p1 = points.get(stop - 2);
        p2 = points.get(stop - 1);
        line.init(p1, p2);
        angle1 = line.getAngle();
        ax = p2.x;
        ay = p2.y;
        bx = p2.x;
        by = p2.y;
        // Each side now holds stop points (start, stop - 2 offsets, end), so taperPoints has 2 *
        // stop entries with the end point first in b at index stop.
        a.add(new Point(ax, ay));
        b.add(0, new Point(bx, by));

        for (Point point : a) {
            taperPoints.add(point);
        }
        for (Point point : b) {
            taperPoints.add(point);
        }

    }

    private void newSmooth(List<Point> points, PathTracer path) {
        PathTracer temp = new PathTracer();
        int size = points.size();
        // Fewer than 8 points leaves path unchanged; a newTaper outline always has at least 8,
        // since stop is at least 4.
        if (size < 8) {
            return;
        }
        Point a, b, c, d;
        // half is the index of the end point, as the outline holds 2 * stop points.
        int half = size / 2;
        Point start = points.get(0);
        temp.moveTo(start.x, start.y);
        // Each cubic uses points i and i+1 as control points and ends midway between i+1 and i+3,
        // the next segment's first control point, so each joint lies on the line between two
        // control points and the curve has no corners there.
        for (int i = 1; i < half; i = i + 3) {
            if (i + 3 < half) {
                a = points.get(i);
                b = points.get(i + 1);
                d = points.get(i + 3);
                c = new Line(b, d).getCenter();
                temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
            } else if (i + 2 < half) {
                a = points.get(i);
                b = points.get(i + 1);
                c = points.get(i + 2);
                temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
            }
        }
        Point end = points.get(half);
        // Straight edge across the end point, from the last left point to the end point.
        temp.lineTo(end.x, end.y);
        // The return half repeats the same pattern over indices half+1 to size-1; its last cubic
        // ends on the final right-edge point before the closing line back to start.
        for (int i = half + 1; i < size; i = i + 3) {
            if (i + 3 < size) {
                a = points.get(i);
                b = points.get(i + 1);
                d = points.get(i + 3);
                c = new Line(b, d).getCenter();
                temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
            } else if (i + 2 < size) {
                a = points.get(i);
                b = points.get(i + 1);
                c = points.get(i + 2);
                temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
            }
        }
        temp.lineTo(start.x, start.y);
        temp.close();
        path.set(temp);
    }

    /**
     * Builds the outline with two offset pairs per segment: one at the segment midpoint normal to
     * the segment, and one at p2 normal to the chord p1→p3.
     */
    private void oldTaper() {
        taperPoints.clear();
        float p;
        curMag = 0;
        List<Point> a = new LinkedList<>();
        List<Point> b = new LinkedList<>();

        a.add(points.get(0));
        b.add(points.get(0));

        Point p1;
        Point p2;
        for (int i = 0; i < points.size(); i++) {
            p1 = points.get(i);
            if (i + 1 >= points.size()) break;
            p2 = points.get(i + 1);
            if (i + 2 < points.size()) {
                Point p3 = points.get(i + 2);
                Line l1 = new Line(p1, p2);
                curMag += l1.getLength();
                if (curMag < totalMag / 2) {
                    // curMag and taperMag are ints, so the division truncates: curMag 35 with
                    // taperMag 10 gives a half-width of 3.
                    p = curMag / taperMag;
                } else {
                    p = (totalMag - curMag) / taperMag;
                }
                // Width grows one unit per taperMag of length from the nearer end, and is capped
                // at the brush size.
                if (p > size) p = size;
                Point c = l1.getCenter();
                float a1 = l1.getAngle();
                float ax = (float) (c.x + p * Math.cos(a1 + Math.PI / 2));
                float ay = (float) (c.y + p * Math.sin(a1 + Math.PI / 2));
                float bx = (float) (c.x + p * Math.cos(a1 - Math.PI / 2));
                float by = (float) (c.y + p * Math.sin(a1 - Math.PI / 2));
                a.add(new Point(ax, ay));
                b.add(0, new Point(bx, by));

                a1 = new Line(p1, p3).getAngle();
                ax = (float) (p2.x + p * Math.cos(a1 + Math.PI / 2));
                ay = (float) (p2.y + p * Math.sin(a1 + Math.PI / 2));
                bx = (float) (p2.x + p * Math.cos(a1 - Math.PI / 2));
                by = (float) (p2.y + p * Math.sin(a1 - Math.PI / 2));
                a.add(new Point(ax, ay));
                b.add(0, new Point(bx, by));
            } else {
                Line l1 = new Line(p1, p2);
                curMag += l1.getLength();
                if (curMag < totalMag / 2) {
                    p = curMag / taperMag;
                } else {
                    p = (totalMag - curMag) / taperMag;
                }
                if (p > size) p = size;
                Point c = l1.getCenter();
                float a1 = l1.getAngle();
                float ax = (float) (c.x + p * Math.cos(a1 + Math.PI / 2));
                float ay = (float) (c.y + p * Math.sin(a1 + Math.PI / 2));
                float bx = (float) (c.x + p * Math.cos(a1 - Math.PI / 2));
                float by = (float) (c.y + p * Math.sin(a1 - Math.PI / 2));
                a.add(new Point(ax, ay));
                b.add(0, new Point(bx, by));
                break;
            }
        }
        // The last input point closes the left edge and opens the right edge, as the first point
        // does at the other end.
        a.add(points.get(points.size() - 1));
        b.add(0, points.get(points.size() - 1));

        for (Point point : a) {
            taperPoints.add(point);
        }
        for (Point point : b) {
            taperPoints.add(point);
        }

    }

    private void oldSmoothTaper(List<Point> points, PathTracer path) {
        PathTracer temp = new PathTracer();
        Point a, b, c;
        Line tan;
        int size = points.size();
        if (size < 3) {
            return;
        }

        Point start = points.get(0);
        temp.moveTo(start.x, start.y);
        // Quadratic steps two points apart use point i as control and end midway between i and
        // i+2; next to the middle index the step ends on the point itself, so the curve passes
        // through the end of the outline.
        for (int i = 1; i < size; i = i + 2) {
            if (i + 2 < size && i + 1 != (size - 1) / 2) {
                a = points.get(i);
                c = points.get(i + 2);
                tan = new Line(a, c);
                b = tan.getCenter();
                temp.quadTo(a.x, a.y, b.x, b.y);
            } else if (i + 1 < size) {
                a = points.get(i);
                b = points.get(i + 1);
                temp.quadTo(a.x, a.y, b.x, b.y);
            }
        }
        path.set(temp);
    }

    @Override
    public String toString() {
        // Type code 0, matching the type set in the constructor and the code that save writes.
        return "0";
    }

    @Override
    public void createFromString(String s) {
        // Rebuilds only the outline path from text; the paint is not read here.
        temp = PathTracer.createPathFromString(s);
        attributes.path.set(temp);
    }

    @Override
    public void setupDialog(final BrushDialog brushDialog) {
        // Starting values are stored so cancel can restore them.
        prevSmooth = smooth;
        prevTaperMag = taperMag;
        prevSize = size;

        TableRow toggle1 = (TableRow) brushDialog.findViewById(R.id.toggle1_row);
        toggle1.setVisibility(View.VISIBLE);
        TableRow seek1Table = (TableRow) brushDialog.findViewById(R.id.seek1_row);
        seek1Table.setVisibility(View.VISIBLE);
        TableRow seek2Table = (TableRow) brushDialog.findViewById(R.id.seek2_row);
        seek2Table.setVisibility(View.VISIBLE);
        TableRow seek1TxtTable = (TableRow) brushDialog.findViewById(R.id.seek1_text_row);
        seek1TxtTable.setVisibility(View.VISIBLE);
        TableRow seek2TxtTable = (TableRow) brushDialog.findViewById(R.id.seek2_text_row);
        seek2TxtTable.setVisibility(View.VISIBLE);

        TextView desc = (TextView) brushDialog.findViewById(R.id.description);
        desc.setText(Container.res.getText(R.string.taper_poly_desc));

        TextView toggleTxt = (TextView) brushDialog.findViewById(R.id.toggle1_text);
        toggleTxt.setText("Smooth");
        final ToggleButton toggle = (ToggleButton) brushDialog.findViewById(R.id.toggle1);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean turnedOn) {
                // The listener writes the shared BrushManager field, not this brush's smooth.
                BrushManager.freeSmooth = turnedOn;
            }

        });
        toggle.setChecked(smooth);

        TextView seek1Txt = (TextView) brushDialog.findViewById(R.id.seek1_text);
        final TextView seek1Val = (TextView) brushDialog.findViewById(R.id.seek1_value);
        final SeekBar seek1 = (SeekBar) brushDialog.findViewById(R.id.seek1);
        TextView seek2Txt = (TextView) brushDialog.findViewById(R.id.seek2_text);
        final TextView seek2Val = (TextView) brushDialog.findViewById(R.id.seek2_value);
        final SeekBar seek2 = (SeekBar) brushDialog.findViewById(R.id.seek2);

        seek1Txt.setText("Size");
        seek1Val.setText("" + size / BrushManager.sizeMul);
        seek1.setMax(100);
        seek1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The size slider writes PaintManager.width, not this brush's size.
                PaintManager.width = progress;
                seek1Val.setText("" + PaintManager.width);
            }

        });
        // Setting progress runs the listener, so PaintManager.width is set to the current size as
        // soon as the dialog opens.
        seek1.setProgress((int) (size / BrushManager.sizeMul));

        seek2Txt.setText("Taper Length");
        seek2Val.setText("" + (int) (taperMag));
        seek2.setMax(100);
        seek2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Slider values 0 to 100 map to taper lengths 1 to 101, and setProgress below uses
                // taperMag - 1 as the inverse.
                BrushManager.taperMag = progress + 1;
                seek2Val.setText("" + BrushManager.taperMag);
            }

        });
        seek2.setProgress(taperMag - 1);

        Button restore = (Button) brushDialog.findViewById(R.id.restore_btn);
        restore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Defaults: smoothing on, size 20 and taper length 10 (progress 9 + 1).
                toggle.setChecked(true);
                seek1.setProgress(20);
                seek2.setProgress(9);
            }

        });

        Button cancel = (Button) brushDialog.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Cancel restores the stored state of all the finger aids, including TangentGuide,
                // as well as this brush's shared settings, so edits made in the dialog do not
                // last.
                FatFinger.active = FatFinger.prevActive;
                FatFinger.fatMag = FatFinger.prevFatMag;
                FatFinger.mode = FatFinger.prevMode;

                LazyFinger.active = LazyFinger.prevActive;
                LazyFinger.radius = LazyFinger.prevRadius;

                TangentGuide.active = TangentGuide.prevActive;

                BrushManager.freeSmooth = prevSmooth;
                BrushManager.taperMag = prevTaperMag;
                PaintManager.width = (int) (prevSize / BrushManager.sizeMul);
                brushDialog.dismiss();
            }
        });

        Button ok = (Button) brushDialog.findViewById(R.id.ok_btn);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Selects brush type 0, then asks BrushManager to build the brush from the shared
                // values written by the controls.
                BrushManager.type = 0;
                BrushManager.create();
                Symmetry.init();
                brushDialog.dismiss();
            }
        });
    }

    @Override
    public void save(BufferedWriter buf, Attributes attrs) throws IOException {
        // Writes the type code, then the paint and the path of the given attributes, with "b"
        // between the fields.
        buf.write(Integer.toString(0));
        buf.write("b");

        attrs.paint.save(buf);
        buf.write("b");
        attrs.path.save(buf);
    }

}
