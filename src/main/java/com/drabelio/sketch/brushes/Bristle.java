/*
 * Simulates a bristle brush by driving a set of Simple sub-brushes, one per bristle, each kept at
 * its own polar offset from the touch point and scaled by pressure. onDown resets the paint and
 * records the point, and the second point starts every bristle. After that, every refreshRate-th
 * point commits the bristle paths to the layer canvas, decays alpha and mix, re-jitters each
 * bristle colour and restarts the bristles; other points just extend them. onUp flushes the
 * bristles and, for long enough strokes, packages the recorded touches into a Stroke. redraw
 * replays those touches later, and save and createFromString write and read the settings as
 * "a"-separated fields.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;

import com.dalvetec.painterfull.R;
import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.BlendAttributes;
import com.drabelio.sketch.BrushDialog;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.TouchEvent;

import custom.utils.Line;
import custom.utils.Point;
import custom.utils.Polar;
import custom.utils.UsefulMethods;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * A Brush that tracks multiple Brush objects.
 */
public class Bristle extends Brush {
    /**
     * Head shapes that init checks to choose how the bristle offsets are laid out.
     */
    private static final int ROUND = 0;
    private static final int FAN = 1;
    private static final int ANGLE = 2;
    /**
     * Touch samples of the current stroke, copied into attributes by getStroke, replayed by redraw
     * and cleared by destroy.
     */
    List<TouchEvent> touches = new LinkedList<TouchEvent>();
    int drawCount = 0;
    /**
     * Per-brush blend flag; when it is set and the global Brush.blend is off, onMove samples the
     * canvas colour using temporarily overridden global blend settings.
     */
    private boolean blend;
    private float prevDistance = 0;
    /**
     * One offset per bristle, index-aligned with brushes; init adds exactly one of each per loop
     * pass, so both lists keep the same length.
     */
    private List<Polar> polars = new LinkedList<Polar>();
    private List<Brush> brushes = new LinkedList<Brush>();
    /**
     * Bristle paths are committed and restarted whenever the point count is a multiple of this
     * value.
     */
    private int refreshRate = 4;
    /**
     * Alpha of the paint given to init, restored on the main paint and on every bristle when a
     * stroke starts.
     */
    private int initialAlpha;
    /**
     * Subtracted from the main paint alpha at each refresh and clamped at 0; with alpha 200 and
     * decay 10, the refreshes at points 4, 8 and 12 leave 170.
     */
    private int alphaDecay = 0;
    private boolean mix;
    private int mixDecay = 5;
    /**
     * Reset to 100 by onDown and lowered by mixDecay at each refresh, floor 0; with decay 5 it
     * reaches 0 after 20 refreshes, at point 80.
     */
    private int mixAmount = 100;
    /**
     * Largest random shift added equally to red, green and blue of each bristle, in both
     * directions.
     */
    private int metallic;
    private int metallicDecay = 5;
    private static final int METALLIC_FLOOR = 10;
    /**
     * Unchanged copy of the configured paint: onDown restores from it, blend sampling reads its
     * colour, width and alpha, and copy builds the new brush from it.
     */
    private Paint origPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int headType = ROUND;

    /**
     * Construct a Bristle Brush object.
     *
     * @param bristles    number of bristles
     * @param paint       base Paint object
     * @param smooth      smoothing flag
     * @param alphaDecay  paint alpha decay
     * @param metallic    change color over time
     * @param blend       enable color blending
     */
    public Bristle(int bristles, PaintTracer paint, boolean smooth, int alphaDecay, int metallic, boolean blend) {
        this.type = BrushManager.BRISTLE;
        init(bristles, paint, smooth, alphaDecay, metallic, blend);
    }

    /**
     * Finish the initialization of this Brush.
     */
    private void init(int bristles, PaintTracer paint, boolean smooth, int alphaDecay, int metallic, boolean blend) {
        // Sets STROKE on the caller's paint before copying it, so both this.paint and origPaint
        // carry that style.
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        this.paint.set(paint);
        origPaint.set(paint);
        initialAlpha = paint.getAlpha();
        this.alphaDecay = alphaDecay;
        this.metallic = metallic;
        this.blend = blend;
        // Per-brush blending always starts with mixing on at full strength.
        if (blend) {
            mix = true;
            mixAmount = 100;
        }
        for (int i = 0; i < bristles; i++) {

            float angle = 0, r = 0;
            // ROUND takes any angle and a radius in [-w/2, w/2], where w is the stroke width;
            // negative radii land on the opposite side, so bristles cover a disc of diameter w.
            // FAN uses radii from 3w/4 to w between -30 and -150 degrees, and ANGLE puts every
            // bristle on the -45 degree line.
            if (headType == ROUND) {
                angle = (float) Math.toRadians(UsefulMethods.rand(0f, 359f));
                r = (float) UsefulMethods.rand(-paint.getStrokeWidth() / 2f, paint.getStrokeWidth() / 2f);
            } else if (headType == FAN) {
                angle = (float) Math.toRadians(UsefulMethods.rand(-30f, -150f));
                r = (float) UsefulMethods.rand(3f * paint.getStrokeWidth() / 4f, paint.getStrokeWidth());
            } else if (headType == ANGLE) {
                angle = (float) Math.toRadians(-45d);
                r = (float) UsefulMethods.rand(-paint.getStrokeWidth() / 2f, paint.getStrokeWidth() / 2f);
            }
            polars.add(new Polar(r, angle));
            // One shift for all three channels keeps the hue and changes brightness; colour
            // (250,100,0) with s = 8 becomes (255,108,8) after clamping to 0..255.
            int s = (int) (UsefulMethods.rand(-metallic, metallic));
            int red = Color.red(paint.getColor()) + s;
            int green = Color.green(paint.getColor()) + s;
            int blue = Color.blue(paint.getColor()) + s;
            if (red < 0) red = 0;
            if (green < 0) green = 0;
            if (blue < 0) blue = 0;
            if (red > 255) red = 255;
            if (green > 255) green = 255;
            if (blue > 255) blue = 255;
            PaintTracer sub = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
            sub.set(this.paint);
            sub.setColor(Color.rgb(red, green, blue));
            sub.setAlpha(paint.getAlpha());
            // Each bristle is 4 to 8 percent of the main width, so a width of 50 gives bristles
            // between 2 and 4 pixels wide.
            sub.setStrokeWidth((float) UsefulMethods.rand(4f, 8f) * (paint.getStrokeWidth() / 100f));
            brushes.add(new Simple(sub, true));
        }
        this.smooth = smooth;
        cursor.setColor(Color.DKGRAY);
        cursor.setDither(true);
        cursor.setStrokeJoin(android.graphics.Paint.Join.ROUND);
        cursor.setStrokeCap(android.graphics.Paint.Cap.ROUND);
        cursor.setStrokeWidth(1);
        cursor.setShadowLayer(1, 1, 1, Color.LTGRAY);
    }

    @Override
    public void onDown(int x, int y) {
        this.prevX = x;
        this.prevY = y;
        // Restoring from origPaint drops the colour and alpha changes left by the previous
        // stroke's blending and decay; attributes gets the same paint so a saved Stroke records
        // the original settings.
        paint.set(origPaint);
        attributes.paint.set(origPaint);
        // Only the point is recorded here; the bristles start at the second point, in onMove.
        points.add(new Point(x, y));
        paint.applyShadowLayer();
        mixAmount = 100;

        touches.add(new TouchEvent(x, y, Pressure.pressure, 0));
    }

    @Override
    public void onMove(int x, int y) {
        // Moves that arrive before any onDown point is recorded are ignored.
        if (points.size() >= 1) {

            Point prev = points.get(points.size() - 1);
            Point point = new Point(x, y);
            points.add(point);


            Line line = new Line(prev, point);
            float f = (float) ((line.getAngle() % Math.PI) / 2d);
            float angle = 0;
            float xm = 1;
            float ym = 1;

            // The second point starts the stroke: it picks the colour, resets alpha and puts each
            // bristle down at its offset around the current point.
            if (points.size() == 2) {
                if (Brush.blend) {
                    // The sampling radius is twice the width times pressure, so width 10 at
                    // pressure 0.5 samples radius 10.
                    int color = getBlendColor(x, y, origPaint.getColor(), (int) (origPaint.getStrokeWidth() * 2f * Pressure.pressure), origPaint.getAlpha());
                    paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
                } else if (this.blend) {
                    // Global blend settings are saved, overridden for this sample and then
                    // restored, so the override does not leak to other brushes; restoring must
                    // come after getBlendColor.
                    int backTreatment = Brush.backTreatment;
                    boolean mix = Brush.mix;
                    int mixAmount = Brush.mixAmount;
                    int blendStrength = Brush.blendStrength;
                    Brush.backTreatment = 2;
                    Brush.mix = true;
                    Brush.mixAmount = this.mixAmount;
                    Brush.blendStrength = PaintManager.alpha;
                    int color = getBlendColor(x, y, origPaint.getColor(), (int) (origPaint.getStrokeWidth() * 2f * Pressure.pressure), origPaint.getAlpha());
                    paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
                    Brush.backTreatment = backTreatment;
                    Brush.mix = mix;
                    Brush.mixAmount = mixAmount;
                    Brush.blendStrength = blendStrength;
                }
                // Replaces any alpha taken from the sampled colour with the stroke's starting
                // alpha.
                paint.setAlpha(initialAlpha);


                for (int i = 0; i < polars.size(); i++) {
                    Polar p = polars.get(i);
                    Brush brush = brushes.get(i);

                    // The offset is r * pressure rotated by the bristle angle; r = 10 at 90
                    // degrees with pressure 0.5 lands at (x, y + 5).
                    int px = (int) (x + p.r * Pressure.pressure * xm * Math.cos(p.angle + angle));
                    int py = (int) (y + p.r * Pressure.pressure * ym * Math.sin(p.angle + angle));
                    brush.paint.setAlpha(initialAlpha);
                    brush.onDown(px, py);
                }
            }

            // Because onDown adds the first point, counts 4, 8, 12 fall on the third, seventh and
            // eleventh moves.
            if (points.size() % refreshRate == 0) {

                if (Brush.blend) {
                    int color = getBlendColor(x, y, origPaint.getColor(), (int) (origPaint.getStrokeWidth() * 2f * Pressure.pressure), origPaint.getAlpha());
                    paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
                } else if (this.blend) {
                    int backTreatment = Brush.backTreatment;
                    boolean mix = Brush.mix;
                    int mixAmount = Brush.mixAmount;
                    int blendStrength = Brush.blendStrength;
                    Brush.backTreatment = 2;
                    Brush.mix = true;
                    Brush.mixAmount = this.mixAmount;
                    Brush.blendStrength = PaintManager.alpha;
                    int color = getBlendColor(x, y, origPaint.getColor(), (int) (origPaint.getStrokeWidth() * 2f * Pressure.pressure), origPaint.getAlpha());
                    paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
                    Brush.backTreatment = backTreatment;
                    Brush.mix = mix;
                    Brush.mixAmount = mixAmount;
                    Brush.blendStrength = blendStrength;
                }

                // Mix and alpha fade once per refresh, not per point, so the fade rate depends on
                // refreshRate.
                mixAmount -= mixDecay;
                if (mixAmount < 0) mixAmount = 0;
                int alpha = paint.getAlpha();
                alpha -= alphaDecay;
                if (alpha < 0) alpha = 0;
                paint.setAlpha(alpha);
                // Always present, since a refresh needs at least four points; restarting here
                // makes each new bristle segment begin two points behind the current position.
                Point prev2 = points.get(points.size() - 3);
                for (int i = 0; i < polars.size(); i++) {
                    Brush b = brushes.get(i);
                    Polar p = polars.get(i);
                    // Drawing to the layer canvas and then calling onUp commits the piece drawn so
                    // far before the bristle is restarted.
                    b.draw(LayersManager.imageCanvas);
                    b.onUp();

                    // A fresh shift on each refresh makes the bristle colours vary around the
                    // current main colour along the stroke.
                    int s = (int) UsefulMethods.rand(-metallic, metallic);
                    int red = Color.red(paint.getColor()) + s;
                    int green = Color.green(paint.getColor()) + s;
                    int blue = Color.blue(paint.getColor()) + s;
                    if (red < 0) red = 0;
                    if (green < 0) green = 0;
                    if (blue < 0) blue = 0;
                    if (red > 255) red = 255;
                    if (green > 255) green = 255;
                    if (blue > 255) blue = 255;

                    b.paint.setColor(Color.rgb(red, green, blue));
                    // Color.rgb gives full alpha, so the decayed alpha is applied afterwards.
                    b.paint.setAlpha(paint.getAlpha());

                    int px = (int) (prev2.x + p.r * xm * Pressure.pressure * Math.cos(p.angle + angle));
                    int py = (int) (prev2.y + p.r * ym * Pressure.pressure * Math.sin(p.angle + angle));
                    b.onDown(px, py);
                }
            } else {
                for (int i = 0; i < polars.size(); i++) {

                    Polar p = polars.get(i);
                    Brush brush = brushes.get(i);

                    int px = (int) (x + p.r * xm * Pressure.pressure * Math.cos(p.angle + angle));
                    int py = (int) (y + p.r * ym * Pressure.pressure * Math.sin(p.angle + angle));
                    brush.onMove(px, py);
                }
            }
            prevX = x;
            prevY = y;


            // The move is stored with the current drawCount, which then returns to 0.
            touches.add(new TouchEvent(x, y, Pressure.pressure, drawCount));
            drawCount = 0;
        }
    }

    @Override
    public Stroke onUp() {
        attributes.blendAttributes.remember();
        // The final touch repeats the last move position with the current pressure.
        touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, drawCount));
        Brush brush = brushes.get(0);
        // Flushes every bristle so the last partial segments reach the layer canvas.
        for (Brush b : brushes) {
            b.draw(LayersManager.imageCanvas);
            b.onUp();
        }
        Stroke stroke = null;
        // Strokes with refreshRate or fewer touches (for example a tap with few moves) yield null
        // and are not kept.
        if (touches.size() > refreshRate) {
            paint.clearShadowLayer();
            stroke = getStroke();
        }
        // Clears the per-stroke state only; the bristle offsets and sub-brushes stay for the next
        // stroke.
        destroy();
        return stroke;
    }

    @Override
    public void onMultiDown(int x1, int y1, int x2, int y2) {
        // Any stroke in progress is discarded when a second finger comes down.
        destroy();
        // Multi-touch is forwarded to Hand only when index is 0.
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
        // Draws each bristle's current path onto the given canvas.
        for (Brush brush : brushes) {
            brush.draw(canvas);
        }
    }

    @Override
    public Brush copy() {
        PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
        p.set(origPaint);
        // init randomizes again, so the copy has the same settings and bristle count but new
        // offsets and colours.
        return new Bristle(brushes.size(), p, smooth, alphaDecay, metallic, blend);
    }

    @Override
    public void destroy() {
        prevDistance = 0;
        points.clear();
        path.rewind();
        attributes.reset();
        touches.clear();
    }

    @Override
    public void redraw(Canvas canvas, Attributes attributes) {
        // The current global blend settings are saved first and put back at the end, so replay
        // leaves them as they were.
        BlendAttributes blendAttrs = new BlendAttributes();
        blendAttrs.remember();
        attributes.blendAttributes.set();
        paint.set(attributes.paint);
        // The first touch acts as the down, the touches between first and last as moves, and the
        // last only sets pressure before onUp; each replay needs at least one touch.
        TouchEvent down = attributes.touches.get(0);
        Pressure.pressure = down.pressure;
        onDown((int) down.x1, (int) down.y1);
        draw(canvas);
        for (int i = 1; i < attributes.touches.size() - 1; i++) {
            TouchEvent move = attributes.touches.get(i);
            Pressure.pressure = move.pressure;
            onMove((int) move.x1, (int) move.y1);
            draw(canvas);
        }
        TouchEvent up = attributes.touches.get(attributes.touches.size() - 1);
        Pressure.pressure = up.pressure;
        onUp();
        destroy();
        blendAttrs.set();
    }

    /**
     * Get a Stroke object representing the state of the Brush when called.
     *
     * @return Stroke object of Brush
     */
    @Override
    public Stroke getStroke() {
        // The recorded touches are moved into attributes before it is copied, so the Stroke gets
        // its own snapshot.
        attributes.touches.clear();
        for (TouchEvent touch : touches) {
            attributes.touches.add(touch);
        }
        Attributes attributes = this.attributes.copy();
        return new Stroke(copy(), attributes);
    }

    @Override
    public void drawCursor(Canvas canvas, int x, int y) {
        // Draws a 10-pixel crosshair centred on the position.
        canvas.drawLine(x - 5, y, x + 5, y, cursor);
        canvas.drawLine(x, y - 5, x, y + 5, cursor);
    }

    @Override
    public void setupDialog(final BrushDialog brushDialog) {
        Button cancel = (Button) brushDialog.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel puts the previous finger, filter, smoothing and guide settings back
                // before closing.
                FatFinger.active = FatFinger.prevActive;
                FatFinger.fatMag = FatFinger.prevFatMag;
                LazyFinger.active = LazyFinger.prevActive;
                LazyFinger.radius = LazyFinger.prevRadius;
                TouchFilter.touchFilter = TouchFilter.prevTouchFilter;
                BrushManager.freeSmooth = prevSmooth;
                FatFinger.mode = FatFinger.prevMode;
                TangentGuide.active = TangentGuide.prevActive;
                brushDialog.dismiss();
            }
        });
        Button ok = (Button) brushDialog.findViewById(R.id.ok_btn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // BRISTLE (8) matches this brush's type and its toString id.
                BrushManager.type = BrushManager.BRISTLE;
                // Builds the new brush only after the type is set, then re-initializes symmetry
                // for it.
                BrushManager.create();
                Symmetry.init();
                brushDialog.dismiss();
            }
        });
    }

    // Brush object ID
    @Override
    public String toString() {
        return "8";
    }

    @Override
    public void createFromString(String s) {
        // Fields follow the order save writes after its "b": paint, blend attributes, bristle
        // count, alpha decay, metallic, blend as 0 or 1, then the touches.
        String[] ms = s.split("a");
        attributes.paint.set(PaintTracer.createFromString(ms[0]));
        attributes.blendAttributes.copy(BlendAttributes.createFromString(ms[1]));
        int bristles = Integer.valueOf(ms[2]);
        alphaDecay = Integer.valueOf(ms[3]);
        metallic = Integer.valueOf(ms[4]);
        blend = Integer.valueOf(ms[5]) != 0;
        touches = TouchEvent.createFromString(ms[6]);
        // Smoothing is always on for a loaded brush, and init rebuilds the bristles from the
        // loaded paint.
        init(bristles, attributes.paint, true, alphaDecay, metallic, blend);
    }

    @Override
    public void save(BufferedWriter buf, Attributes attrs) throws IOException {
        // The type id is followed by "b", and the remaining fields are joined by "a" in the order
        // createFromString reads them.
        buf.write(Integer.toString(type));
        buf.write("b");
        attrs.paint.save(buf);
        buf.write("a");
        attrs.blendAttributes.save(buf);
        buf.write("a");
        // polars.size() equals the bristle count, since init adds one offset per bristle.
        buf.write(Integer.toString(polars.size()));//brush data
        buf.write("a");
        buf.write(Integer.toString(alphaDecay));
        buf.write("a");
        buf.write(Integer.toString(metallic));
        buf.write("a");
        buf.write(Integer.toString(blend ? 1 : 0));
        buf.write("a");
        TouchEvent.save(buf, attrs.touches);
    }
}
