/*
 * Draws a filled, tapered ribbon along the touch path. Each onMove appends the point and the
 * current Pressure.pressure, rebuilds a closed outline with newTaper, and in smooth mode turns it
 * into cubic curves with newSmooth before copying it into path, which draw fills. onUp paints the
 * ribbon onto the image canvas, packs the recorded TouchEvents into a Stroke and calls destroy to
 * clear the per-stroke state. redraw replays a saved stroke by feeding those touches back through
 * onDown, onMove and onUp. setupDialog edits global settings in BrushManager and PaintManager
 * rather than this instance.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.drabelio.sketch.BlendAttributes;
import com.drabelio.sketch.BrushDialog;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.Container;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.TouchEvent;

import custom.utils.Line;
import custom.utils.Point;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class Marker extends Brush {
    /**
     * Closed outline from newTaper: points along one side in stroke order, then points along the
     * other side in reverse; it is cleared and rebuilt on every move.
     */
    List<Point> taperPoints = new LinkedList<Point>();
    PathTracer temp = new PathTracer();		//temporary path
    Interpolator interp = new LinearInterpolator();
    /**
     * taperMag is the taper length setting, and newTaper spreads the width change over taperMag *
     * 10 units of stroke length. prevTaperMag holds the value from when the dialog opened, for
     * Cancel.
     */
    float prevTaperMag, taperMag;
    /**
     * initialSize = size * initialRatio is the half-width at both ends before pressure. For
     * example, stroke width 20 and ratio 0.5 give size 10 and ends of half-width 5.
     */
    float initialRatio;
    float initialSize;
    /**
     * One pressure per entry in points, appended in the same order.
     */
    List<Float> pressures = new LinkedList<Float>();
    /**
     * Every touch of the stroke, stored with it so redraw can replay it.
     */
    List<TouchEvent> touches = new LinkedList<TouchEvent>();
    /**
     * totalMag is the summed length of all moves so far. curMag is the length newTaper has walked
     * up to the current point; comparing the two tells which end a point is nearer.
     */
    int curMag;
    int totalMag;

    public Marker(PaintTracer paint, boolean smooth, float taperMag, float initalRatio) {
        super();
        type = BrushManager.MARKER;
        init(paint, smooth, taperMag, initalRatio);
    }

    private void init(PaintTracer paint, boolean smooth, float taperMag, float initalRatio) {
        this.smooth = smooth;
        // Width is halved because the outline is offset to each side of the centre line. A width
        // of 0 becomes 1 so the ribbon and cursor keep a size.
        size = paint.getStrokeWidth() / 2f;
        if (size == 0) {
            size = 1;
        }
        // Fractions of the taper length are dropped, so 9.7 becomes 9.
        this.taperMag = (int) taperMag;
        this.paint.set(paint);
        this.initialRatio = (float) initalRatio;
        initialSize = size * initalRatio;

        paint.setStyle(Paint.Style.FILL);

        // The cursor is a 2-pixel round-jointed outline in the brush color and alpha.
        cursor.setColor(paint.getColor());
        cursor.setDither(true);
        cursor.setStrokeJoin(Paint.Join.ROUND);
        cursor.setStrokeCap(Paint.Cap.ROUND);
        cursor.setStrokeWidth(2);
        cursor.setAlpha(paint.getAlpha());
        cursor.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDown(int x, int y) {
        // Starts from empty lists and a rewound path; newTaper, getStroke and redraw all index
        // these lists from 0 for the current stroke.
        destroy();
        prevX = x;
        prevY = y;
        // With blend on, the start color comes from getBlendColor around the touch, with a span of
        // twice the stroke width, and is kept for the whole stroke.
        if (blend) {
            int color = getBlendColor(x, y, paint.getColor(), (int) (paint.getStrokeWidth() * 2), paint.getAlpha());
            paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
        }
        pressures.add(Pressure.pressure);
        path.moveTo(prevX, prevY);
        temp.moveTo(prevX, prevY);
        points.add(new Point(x, y));
        // The stroke's saved paint is captured here, with the start color.
        attributes.paint.set(paint);
        paint.applyShadowLayer();
        touches.add(new TouchEvent(x, y, Pressure.pressure, 0));
    }

    @Override
    public void onMove(int x, int y) {
        Line line = new Line(prevX, prevY, x, y);
        // Running length of the stroke, which newTaper uses to find the halfway mark of the
        // symmetric taper.
        totalMag += line.getLength();
        points.add(new Point(x, y));
        pressures.add(Pressure.pressure);

        // Until four points exist, newTaper returns early and taperPoints stays empty from
        // destroy, so the block below is skipped and path keeps only its starting moveTo.
        newTaper();

        //If there is actually a taper, make the path a polygon
        if (!taperPoints.isEmpty()) {
            temp.rewind();
            // Straight mode joins the outline points with lines and closes the polygon.
            if (!smooth) {
                Point p1 = taperPoints.get(0);
                temp.moveTo(p1.x, p1.y);
                for (int i = 1; i < taperPoints.size(); i++) {
                    Point p = taperPoints.get(i);
                    temp.lineTo(p.x, p.y);
                }
                temp.close();
            } else {
                newSmooth(taperPoints, temp);
            }

            if (points.size() > 1) {
                Point p1 = points.get(1);
                Point p2 = points.get(0);
                line = new Line(p1, p2);

                int size = points.size();
                p1 = points.get(size - 2);
                p2 = points.get(size - 1);
                line.init(p1, p2);
            }
            // Copies the outline into path, which draw fills.
            path.set(temp);
        }

        prevX = x;
        prevY = y;

        touches.add(new TouchEvent(x, y, Pressure.pressure, 0));
    }

    @Override
    public Stroke onUp() {
        attributes.blendAttributes.remember();
        // Adds a closing touch at the last position. redraw passes the final touch only to onUp,
        // so on replay this touch ends the stroke and every real move is still replayed.
        touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, 0));
        // Commits the ribbon to the image layer before destroy rewinds path.
        draw(LayersManager.imageCanvas);
        Stroke stroke = null;
        if (!touches.isEmpty()) {
            paint.clearShadowLayer();
            // The stroke is built before destroy, which clears touches and resets attributes.
            stroke = getStroke();
        }
        destroy();

        return stroke;
    }

    @Override
    public void onMultiDown(int x1, int y1, int x2, int y2) {
        // A second finger cancels the stroke in progress. Only the instance with index 0 hands the
        // gesture to Hand.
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
        // The new Marker gets the current paint and settings, but none of the recorded points or
        // touches.
        PaintTracer p = new PaintTracer(1);
        p.set(paint);
        return new Marker(p, smooth, taperMag, initialRatio);
    }

    @Override
    public void destroy() {
        pressures.clear();
        path.rewind();
        temp.rewind();
        points.clear();
        taperPoints.clear();

        attributes.reset();

        totalMag = 0;

        touches.clear();
    }

    @Override
    public void redraw(Canvas canvas, Attributes attributes) {
        // A fresh BlendAttributes remembers the current blend state. The stroke's own state is
        // applied for the replay, and the remembered one is set back at the end.
        BlendAttributes blendAttributes = new BlendAttributes();
        blendAttributes.remember();

        attributes.blendAttributes.set();
        paint.set(attributes.paint);

        // Needs at least one touch. Each touch sets its pressure before its call so widths come
        // out as recorded. For touches t0..t4, t0 goes to onDown, t1..t3 to onMove, and t4 only
        // sets the pressure for onUp. With one touch the loop is skipped and that touch is both
        // first and last.
        TouchEvent touch = attributes.touches.get(0);
        Pressure.pressure = touch.pressure;
        onDown((int) touch.x1, (int) touch.y1);
        for (int i = 1; i < attributes.touches.size() - 1; i++) {
            touch = attributes.touches.get(i);
            Pressure.pressure = touch.pressure;
            onMove((int) touch.x1, (int) touch.y1);
        }
        touch = attributes.touches.get(attributes.touches.size() - 1);
        Pressure.pressure = touch.pressure;
        // onUp draws onto LayersManager.imageCanvas, not the canvas parameter.
        onUp();

        destroy();

        blendAttributes.set();
    }

    @Override
    public Stroke getStroke() {
        // The live touch list is copied into this.attributes; the stroke then gets a copy of those
        // attributes and a fresh copy of this brush.
        this.attributes.touches.clear();
        for (TouchEvent touch : touches) {
            this.attributes.touches.add(touch);
        }
        Attributes attributes = this.attributes.copy();
        return new Stroke(this.copy(), attributes);
    }

    @Override
    public void drawCursor(Canvas canvas, int x, int y) {
        // A cross 10 pixels wide, plus a circle of radius size - 2, just inside the brush
        // half-width.
        canvas.drawLine(x - 5, y, x + 5, y, cursor);
        canvas.drawLine(x, y - 5, x, y + 5, cursor);
        canvas.drawCircle(x, y, size - 2, cursor);
    }

    private void newTaper() {
        // Fewer than four points return with taperPoints unchanged; the code below reads points 0
        // to 3 at least.
        if (points.size() < 4) return;

        float p;
        float ax, ay, bx, by, cx, cy, dx, dy;
        float angle;
        Line line;
        Point p1, p2;
        int s;

        taperPoints.clear();
        curMag = 0;

        List<Point> left = new LinkedList<Point>();
        List<Point> right = new LinkedList<Point>();

        p1 = points.get(0);
        p2 = points.get(1);
        line = new Line(p1, p2);
        angle = line.getAngle();
        // Start cap: two points beside the first point, at right angles to the first segment and
        // initialSize times the first pressure away. Copies of them moved forward by half that
        // segment's length give c and d.
        ax = (float) (p1.x + initialSize * pressures.get(0) * Math.cos(angle + (Math.PI / 2)));
        ay = (float) (p1.y + initialSize * pressures.get(0) * Math.sin(angle + (Math.PI / 2)));
        bx = (float) (p1.x + initialSize * pressures.get(0) * Math.cos(angle - (Math.PI / 2)));
        by = (float) (p1.y + initialSize * pressures.get(0) * Math.sin(angle - (Math.PI / 2)));
        p = line.getLength() / 2;
        cx = (float) (ax + p * Math.cos(angle));
        cy = (float) (ay + p * Math.sin(angle));
        dx = (float) (bx + p * Math.cos(angle));
        dy = (float) (by + p * Math.sin(angle));

        left.add(new Point(ax, ay));
        right.add(new Point(bx, by));
        left.add(new Point(cx, cy));
        right.add(new Point(dx, dy));

        // s is the point count rounded down so that s - 4 is a multiple of 3. For example, 11 or
        // 12 points give 10, and 13 gives 13; any extra points wait until more arrive.
        s = points.size() - 4;
        s = (s / 3) * 3 + 4;

        // For each point p2 from index 1 to s - 2, a half-width p and a normal taken across its
        // neighbours p1 and p3 give one point on each side. left grows at its tail and right at
        // its head, so right ends up reversed.
        for (int i = 0; i < s; i++) {
            p1 = points.get(i);
            if (i + 1 >= s) break;
            p2 = points.get(i + 1);
            if (i + 2 >= s) break;
            Point p3 = points.get(i + 2);

            line.init(p1, p2);

            // In the first half of the stroke the width grows with distance from the start, and in
            // the second half with distance to the end, so both ends narrow alike. The
            // interpolator gets the change from the end width to size * pressures[i], that
            // distance, and a span of taperMag * 10.
            curMag += line.getLength();
            if (curMag < totalMag / 2) {
                p = initialSize * pressures.get(0) + interp.interpolate(size * pressures.get(i) - initialSize * pressures.get(0), curMag, taperMag * 10);
            } else {
                p = initialSize * pressures.get(0) + interp.interpolate(size * pressures.get(i) - initialSize * pressures.get(0), totalMag - curMag, taperMag * 10);
            }

            line.init(p1, p3);
            angle = line.getAngle();

            ax = (float) (p2.x + p * Math.cos(angle + (Math.PI / 2)));
            ay = (float) (p2.y + p * Math.sin(angle + (Math.PI / 2)));

            bx = (float) (p2.x + p * Math.cos(angle - (Math.PI / 2)));
            by = (float) (p2.y + p * Math.sin(angle - (Math.PI / 2)));

            left.add(new Point(ax, ay));
            right.add(0, new Point(bx, by));
        }

        // The end cap mirrors the start: two points beside point s - 1 at the starting end width,
        // pushed past it by half the last segment's length. They go to the head of right, so the
        // outline turns there.
        p1 = points.get(s - 2);
        p2 = points.get(s - 1);
        line.init(p1, p2);
        angle = line.getAngle();

        ax = (float) (p2.x + initialSize * pressures.get(0) * Math.cos(angle + (Math.PI / 2)));
        ay = (float) (p2.y + initialSize * pressures.get(0) * Math.sin(angle + (Math.PI / 2)));

        bx = (float) (p2.x + initialSize * pressures.get(0) * Math.cos(angle - (Math.PI / 2)));
        by = (float) (p2.y + initialSize * pressures.get(0) * Math.sin(angle - (Math.PI / 2)));

        p = line.getLength() / 2;

        cx = (float) (ax + p * Math.cos(angle));
        cy = (float) (ay + p * Math.sin(angle));

        dx = (float) (bx + p * Math.cos(angle));
        dy = (float) (by + p * Math.sin(angle));

        left.add(new Point(ax, ay));
        right.add(0, new Point(bx, by));
        left.add(new Point(cx, cy));
        right.add(0, new Point(dx, dy));

        // Joined as left then right, the points run up one side and back down the other. For s = 4
        // each side has 2 + 2 + 2 = 6 points, 12 in all.
        for (Point point : left) {
            taperPoints.add(point);
        }
        for (Point point : right) {
            taperPoints.add(point);
        }
    }

    private void newSmooth(List<Point> points, PathTracer path) {
        Point p1, p2, p3, center;
        PathTracer temp = new PathTracer();

        //The first half of the points runs along one side of the taper, the second half back along the other
        int size = points.size();
        if (size < 8) return;

        // half splits the outline at the far end. For 12 points half is 6: indices 0 to 5 lie on
        // one side and 6 to 11 on the other.
        int half = size / 2;
        p1 = (Point) points.get(1);
        temp.moveTo(p1.x, p1.y);

        //smooth all the points
        for (int i = 2; i < half; i += 3) {
            if (i + 3 < half) {
                p1 = (Point) points.get(i);
                p2 = (Point) points.get(i + 1);
                p3 = (Point) points.get(i + 3);
                center = new Line(p2, p3).getCenter();
                temp.cubicTo(p1.x, p1.y, p2.x, p2.y, center.x, center.y);
            } else if (i + 2 < half) {
                p1 = (Point) points.get(i);
                p2 = (Point) points.get(i + 1);
                p3 = (Point) points.get(i + 2);
                temp.cubicTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
            }
        }

        //cubic to center of the thing
        p1 = (Point) points.get(half - 1);
        p2 = (Point) points.get(half);
        p3 = (Point) points.get(half + 1);
        temp.cubicTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);

        // The second side uses the same stepping, starting at half + 1.
        for (int i = half + 1; i < size - 1; i += 3) {
            if (i + 3 < size) {
                p1 = (Point) points.get(i);
                p2 = (Point) points.get(i + 1);
                p3 = (Point) points.get(i + 3);
                center = new Line(p2, p3).getCenter();
                temp.cubicTo(p1.x, p1.y, p2.x, p2.y, center.x, center.y);
            } else if (i + 2 < size - 1) {
                p1 = (Point) points.get(i);
                p2 = (Point) points.get(i + 1);
                p3 = (Point) points.get(i + 2);
                temp.cubicTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
            }
        }

        // The final cubic goes from the last point, with point 0 as a control, back to point 1
        // where the path began; close then seals it.
        p1 = (Point) points.get(size - 1);
        p2 = (Point) points.get(0);
        temp.cubicTo(p1.x, p1.y, p2.x, p2.y, points.get(1).x, points.get(1).y);

        temp.close();

        path.set(temp);
    }

    @Override
    public String toString() {
        // Tag text for this brush; save writes the numeric type field instead.
        return "7";
    }

    @Override
    public void setupDialog(final BrushDialog brushDialog) {
        // Kept so Cancel can put the global settings back.
        prevSmooth = smooth;
        prevTaperMag = taperMag;
        prevSize = size;

        TableRow toggle1 = (TableRow) brushDialog.findViewById(R.id.toggle1_row);
        toggle1.setVisibility(View.VISIBLE);

        TableRow seek1 = (TableRow) brushDialog.findViewById(R.id.seek1_row);
        seek1.setVisibility(View.VISIBLE);
        TableRow seek2 = (TableRow) brushDialog.findViewById(R.id.seek2_row);
        seek2.setVisibility(View.VISIBLE);

        TableRow seek1_text = (TableRow) brushDialog.findViewById(R.id.seek1_text_row);
        seek1_text.setVisibility(View.VISIBLE);
        TableRow seek2_text = (TableRow) brushDialog.findViewById(R.id.seek2_text_row);
        seek2_text.setVisibility(View.VISIBLE);

        TextView description = (TextView) brushDialog.findViewById(R.id.description);
        description.setText(Container.res.getText(R.string.taper_poly_desc));

        TextView tView1 = (TextView) brushDialog.findViewById(R.id.toggle1_text);
        tView1.setText("Smooth");

        final ToggleButton toggle = (ToggleButton) brushDialog.findViewById(R.id.toggle1);
        // The controls write to BrushManager and PaintManager globals, not to this brush; OK then
        // builds a new brush from them.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                BrushManager.freeSmooth = arg1;
            }
        });
        toggle.setChecked(smooth);

        final TextView text1 = (TextView) brushDialog.findViewById(R.id.seek1_text);
        final TextView value1 = (TextView) brushDialog.findViewById(R.id.seek1_value);
        final SeekBar seek1_bar = (SeekBar) brushDialog.findViewById(R.id.seek1);
        final TextView text2 = (TextView) brushDialog.findViewById(R.id.seek2_text);
        final TextView value2 = (TextView) brushDialog.findViewById(R.id.seek2_value);
        final SeekBar seek2_bar = (SeekBar) brushDialog.findViewById(R.id.seek2);

        text1.setText("Size");
        value1.setText((size / BrushManager.sizeMul) + "");
        seek1_bar.setMax(100);
        seek1_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            public void onStartTrackingTouch(SeekBar arg0) {
            }

            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                PaintManager.width = arg1;
                value1.setText(PaintManager.width + "");
            }
        });
        // The bar shows size divided by BrushManager.sizeMul, as an integer, in the same units the
        // listener writes to PaintManager.width.
        seek1_bar.setProgress((int) (size / BrushManager.sizeMul));

        text2.setText("Taper Length");
        value2.setText(((int) taperMag) + "");
        seek2_bar.setMax(100);
        seek2_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            public void onStartTrackingTouch(SeekBar arg0) {
            }

            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                // Taper length is progress plus one, so the bar's 0 to 100 gives 1 to 101 and
                // never 0; the setProgress call below subtracts one to match.
                BrushManager.taperMag = arg1 + 1;
                value2.setText(BrushManager.taperMag + "");
            }
        });
        seek2_bar.setProgress(((int) taperMag) - 1);

        Button restore = (Button) brushDialog.findViewById(R.id.restore_btn);
        restore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Defaults are smooth on, size progress 20 and taper progress 9, which the
                // listener turns into taperMag 10.
                toggle.setChecked(true);
                seek1_bar.setProgress(20);
                seek2_bar.setProgress(9);
            }
        });

        Button cancel = (Button) brushDialog.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Cancel also sets FatFinger, LazyFinger and TangentGuide back to their prev
                // values, and converts the saved size back through BrushManager.sizeMul.
                FatFinger.active = FatFinger.prevActive;
                FatFinger.fatMag = FatFinger.prevFatMag;
                FatFinger.mode = FatFinger.prevMode;
                LazyFinger.active = LazyFinger.prevActive;
                LazyFinger.radius = LazyFinger.prevRadius;
                TangentGuide.active = TangentGuide.prevActive;
                BrushManager.freeSmooth = prevSmooth;
                BrushManager.taperMag = prevTaperMag;
                PaintManager.width = (float) (prevSize / BrushManager.sizeMul);
                brushDialog.dismiss();
            }
        });

        Button ok = (Button) brushDialog.findViewById(R.id.ok_btn);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // OK selects the marker type and rebuilds the brush and symmetry setup from the
                // edited globals.
                BrushManager.type = BrushManager.MARKER;
                BrushManager.create();
                Symmetry.init();
                brushDialog.dismiss();
            }
        });
    }

    @Override
    public void createFromString(String s) {
        // Reads six 'a'-separated fields in the order save writes them: paint, blend attributes,
        // taper length, stroke width, initial ratio and touches.
        String[] parts = s.split("a");

        attributes.paint.set(PaintTracer.createFromString(parts[0]));
        attributes.blendAttributes.copy(BlendAttributes.createFromString(parts[1]));
        taperMag = Float.valueOf(parts[2]);
        // The width is set on the paint before init, so size and initialSize come from the saved
        // width. init is always called with smooth set to true.
        attributes.paint.setStrokeWidth(Float.valueOf(parts[3]));
        float initalRatio = Float.valueOf(parts[4]);
        touches = TouchEvent.createFromString(parts[5]);

        init(attributes.paint, true, taperMag, initalRatio);
    }

    @Override
    public void save(BufferedWriter buf, Attributes attrs) throws IOException {
        // Writes the type, then 'b', then the fields separated by 'a'. Stroke width comes from
        // attrs.paint, while taper length and ratio come from this brush.
        buf.write(Integer.toString(type));
        buf.write("b");
        attrs.paint.save(buf);
        buf.write("a");
        attrs.blendAttributes.save(buf);
        buf.write("a");
        buf.write(Float.toString(taperMag));
        buf.write("a");
        buf.write(Float.toString(attrs.paint.getStrokeWidth()));
        buf.write("a");
        buf.write(Float.toString(initialRatio));
        buf.write("a");
        TouchEvent.save(buf, attrs.touches);
    }
}
