/*
 * Stamps a brush-head image repeatedly along the current stroke path, turning pressure, speed,
 * tapers, canvas color sampling and random jitter into a size, angle and color for each stamp. The
 * caller invokes draw as the path grows; each call measures the whole path, resumes at the
 * inherited prevDistance, steps by the spread and hands each stamp to drawHead, which builds the
 * head matrix, calls BrushEngine.drawHead and enlarges the dirty rectangle. prevDistance,
 * prevPressure, mixValue and alphaValue carry state between calls, so a stroke must be drawn
 * through one instance in order, with a final call passing finished as true. Settings persist two
 * ways: per-preset SharedPreferences keys through save, load and resetToDefaultSettings, and a
 * fixed binary sequence through saveParameters and loadParameters, whose field order must match.
 */
package com.dalvetec.infinitestudio.sketchbook.brushes;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PathMeasure;
import android.view.View;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.color.HSLColor;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.color.PaintTracer;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.sketchbook.CustomStrokeView;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Standard extends Brush {

    /**
     * Head id written to HeadManager.headId on every load, so loading this brush always switches
     * to this head.
     */
    public int BASE_HEAD = 0;
    /**
     * Supplies each stamp's angle from the path tangent; its type, angle, jitter, spin and
     * spinAmount are persisted per preset, and destroy clears its spinAngle.
     */
    public Rotation rotation = new Rotation(0);
    /**
     * Percent of the current scale; for example scale 0.5 and sizeJitter 20 give rand(-10, 10) /
     * 100, so each stamp's scale lands between 0.4 and 0.6.
     */
    public float sizeJitter = 0;
    /**
     * Hue, saturation and lightness jitters are added to HSL components in the 0 to 1 range;
     * saturation and lightness are clamped, while hue is taken modulo 1.
     */
    public float saturationJitter = 0;
    public float hueJitter = 0;
    public float brightJitter = 0;
    /**
     * Alpha offset in 0 to 255 units, scaled per stamp by the ratio of the pressure alpha to the
     * original paint alpha.
     */
    public float opacityJitter = 0;
    /**
     * Maximum offset, in path units, applied perpendicular to the path tangent.
     */
    public float normalJitter = 0;
    /**
     * Maximum random shift of each stamp's sampling distance along the path, clamped to the path
     * length.
     */
    public float stepJitter = 0;
    /**
     * Spacing factor; draw turns it into a step in path units.
     */
    public float baseSpread;
    public boolean taper, fadeTaper;
    /**
     * When set, spacing follows the pressure-scaled size instead of the global PaintManager.width.
     */
    public boolean adjustSpread = false;
    /**
     * Pinch divides and inflate multiplies pressure by speed^0.6 when that exceeds 1; for example
     * speed 4 gives about 2.30, so pressure 0.8 becomes about 0.35 under pinch. Pinch alone also
     * turns on per-stamp pressure interpolation.
     */
    public boolean pinch = false;
    public boolean inflate = false;

    /**
     * Distances from the path start within which the start taper and the start fade apply.
     */
    public float taperLength, fadeLength;

    /**
     * Defaults used by load when a preset key is missing and written by resetToDefaultSettings.
     */
    public float DEFAULT_SPREAD = 0.4f;
    public int DEFAULT_HEAD_ROLL = 1;
    public float DEFAULT_HEAD_ANGLE = 0;
    public float DEFAULT_HEAD_JITTER = 0;
    public boolean DEFAULT_HEAD_SPIN = false;
    public float DEFAULT_HEAD_SPIN_AMOUNT = 0;
    public boolean DEFAULT_TAPER_ENDS = false;
    public boolean DEFAULT_FADE_ENDS = false;

    /**
     * Used by copy, which then fills the fields through load.
     */
    public Standard(){}

    /**
     * Keeps the given rotation object itself rather than a copy, so changes to it affect this
     * brush.
     */
    public Standard(PaintTracer paint, Rotation rotation, float spread, boolean taper, boolean fadeTaper){
        super(paint);
        this.rotation = rotation;
        baseSpread = spread;

        this.taper = taper;
        this.fadeTaper = fadeTaper;

        this.baseSpread = spread;
        this.taper = taper;
        this.fadeTaper = fadeTaper;

        type = 2;
    }

    @Override
    public void draw(Canvas canvas, boolean finished){
        // A zero prevDistance marks a fresh stroke: the first head goes at distance 1 and pressure
        // interpolation starts from the current pressure instead of a stale value.
        if(prevDistance == 0) {
            prevDistance = 1;
            prevPressure = Pressure.pressure;
        }

        // mixValue falls by mixDecay on each call and stops at 0; because the mix weights the
        // sampled color by 1 - mixValue/100, later segments take more canvas color.
        if (mixOn) {
            mixValue -= mixDecay;
            if(mixValue < 0) mixValue = 0;
        }

        // alphaValue is a percentage that decays per call; for example paint alpha 200 at
        // alphaValue 50 gives 100.
        int a = paint.getAlpha();
        if (fadeOut) {
            alphaValue -= alphaDecay;
            if(alphaValue<0) alphaValue = 0;
            a *= alphaValue/100f;
            if(a< 0) a = 0;
        }

        int color = paint.getColor();
        int origColor = color;

        float pressure = Pressure.pressure;
        if (pinch) {
            float speed = (float) Math.pow(Pressure.speed, 0.6f);
            if (speed > 1) {
                pressure /= speed;
            }
        }
        if(inflate){
            float speed = (float)Math.pow(Pressure.speed, 0.6f);
            if(speed > 1){
                pressure *= speed;
            }
        }
        // maxPressure keeps the peak pressure seen so far, including the pinch and inflate
        // adjustments.
        if(pressure > maxPressure) maxPressure = pressure;

        // Pressure scales alpha only in modes 1 and 2; the cap is needed because inflate can push
        // pressure above 1.
        int alp = (int) (a * ((Pressure.mode == 1 ||
                Pressure.mode == 2) ? pressure : 1));
        if(alp>255) alp = 255;
        a = alp;

        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        color = Color.argb(a, r, g, b);
        // sColor keeps the color from before sampling and mixing; it is the start point of the
        // per-stamp blend later in the loop.
        int sColor = color;
        int strokeColor = color;

        // Pressure scales width only in modes 0 and 2; a zero result is raised to 1 so the scale
        // never starts at zero.
        float newSize = paint.getStrokeWidth() *
                ((Pressure.mode == 0 ||
                        Pressure.mode == 2) ? pressure : 1);
        Debugger.print("newsize 3 = " + PaintManager.width);
        Debugger.print("newsize 4 = " + paint.getStrokeWidth());
        if (newSize == 0){
            newSize = 1;
        }
        size = newSize;

        // For example baseSpread 0.4, width 50 and sizeMul 1 give a step of 4; with adjustSpread
        // and a size of 40 the step is 0.4 * 40 / 4 = 4.
        float spread = baseSpread * 10 * PaintManager.width / 50f * sizeMul;

        if(adjustSpread) spread = baseSpread * newSize/2/2;

        // The whole path is measured on each call, but only the part beyond prevDistance is
        // stamped.
        PathMeasure pm = new PathMeasure(path, false);
        float pathLength = pm.getLength();
        float startDistance = prevDistance;
        int distance = prevDistance;
        length = pathLength;

        // A dot brush finishing a path shorter than 5 units still gets exactly one stamp.
        boolean forceDraw = dot && finished && pathLength < 5;
        // Length of the new segment not yet stamped; the tapers, pressure interpolation and blend
        // percentage are all measured against it.
        float endLength = pathLength - prevDistance;

        // Wait until the path has grown by at least 5 past the last drawn head, unless a dot is forced
        if(!(finished && forceDraw) && (length < 5 || endLength < 5)){
            return;
        }

        float[] pos = {0,0};
        float[] tan = {0,0};

        // The floor of 1 keeps the stamp loop advancing even when the computed step is tiny.
        if (spread < 1) spread = 1;

        float w = getWidth();
        getHeight();
        // The head image is w units wide, so dividing the target size by w gives the matrix scale.
        float scale = newSize / w;
        int newColor = color;

        // Blend samples the canvas at the path end and writes it into paint, so the sampled color
        // carries into later calls.
        if(blend){
            pm.getPosTan(pathLength, pos, tan);
            newColor = getBlendColor(pos[0], pos[1], paint.getColor(), (int) paint.getStrokeWidth(), origPaint.getAlpha());
            paint.setColor(newColor);
        }else if(mixOn){
            pm.getPosTan(pathLength, pos, tan);
            newColor = getBlendColor(pos[0], pos[1], paint.getColor(), (int) paint.getStrokeWidth(), origPaint.getAlpha());

            int paintColor = origColor;

            int paintA = Color.alpha(paintColor);
            int paintR = Color.red(paintColor);
            int paintG = Color.green(paintColor);
            int paintB = Color.blue(paintColor);

            int a1 = Color.alpha(newColor);
            int r1 = Color.red(newColor);
            int g1 = Color.green(newColor);
            int b1 = Color.blue(newColor);

            int finalColorA = (int) (paintA + (a1 - paintA) * (1 - mixValue / 100f));
            int finalColorR = (int) (paintR + (r1 - paintR) * (1 - mixValue / 100f));
            int finalColorG = (int) (paintG + (g1 - paintG) * (1 - mixValue / 100f));
            int finalColorB = (int) (paintB + (b1 - paintB) * (1 - mixValue / 100f));

            newColor = Color.argb(finalColorA, finalColorR, finalColorG, finalColorB);

            paint.setColor(newColor);
            color = newColor;
        }

        // Applies the fade percentage again, to the color after any mixing, and makes it the base
        // for the taper fades.
        if(fadeOut){
            newColor = color;
            a = Color.alpha(newColor);
            a = (int) (a * (alphaValue/100f));
            r = Color.red(newColor);
            g = Color.green(newColor);
            b = Color.blue(newColor);
            newColor = Color.argb(a, r, g, b);
            color = newColor;
            paint.setColor(color);
            strokeColor = newColor;
        }

        Debugger.print("force = " + forceDraw);
        // Stamps at distance, distance + spread and so on until the path end; prevDistance is
        // updated each step so the next call resumes there, and forceDraw guarantees one pass even
        // past the end.
        while(distance < pathLength || forceDraw){
            float d = distance;
            // Jitter moves only the sample point; distance itself still advances by the plain
            // spread.
            if (stepJitter != 0) {
                d += UsefulMethods.rand(-stepJitter, stepJitter);
                if (d < 0) d = 0;
                else if (d > length){
                    d = length;
                }
            }

            // t is the distance from this call's start to the stamp, so the interpolator gets the
            // distance left to the path end; on the finishing call the taper therefore spans the
            // final segment.
            if (taper && finished) {
                float t = endLength-(pathLength-d);
                float taperPercent = taperInterp.interpolate(1, endLength - t, endLength);
                scale = (newSize * taperPercent) / w;
            }

            if (fadeTaper && finished) {
                float t = endLength-(pathLength-d);
                float f = fTaperInterp.interpolate(1, endLength - t, endLength);
                int fade = (int) (Color.alpha(strokeColor) * f);
                if(fade > 255) fade = 255;
                if(fade < 0) fade = 0;
                color = Color.argb(fade, Color.red(strokeColor), Color.green(strokeColor), Color.blue(strokeColor));
            }

            // Runs after the end taper, so where both apply the start taper sets the scale.
            if (taper && d <= taperLength) {
                float taperPercent = taperInterp.interpolate(1, d, taperLength);
                scale = (newSize * taperPercent) / w;
            }

            if (fadeTaper && d <= fadeLength) {
                float f = fTaperInterp.interpolate(1, d, fadeLength);
                int fade = (int) (Color.alpha(strokeColor) * f);
                if(fade > 255) fade = 255;
                if(fade < 0) fade = 0;
                color = Color.argb(fade, Color.red(strokeColor), Color.green(strokeColor), Color.blue(strokeColor));
            }

            // In modes 1 and 2 alpha is rebuilt from PaintManager.alpha and the original RGB,
            // dropping any mixed color until the blend step below reapplies it.
            if (Pressure.on || pinch) {
                // Interpolate from the previous pressure to the current one along the new segment
                float t = endLength-(pathLength-d);
                float p = linear.interpolate(pressure - prevPressure, endLength - t, endLength);
                p = pressure - p;
                if(p<0) p=0;
                if (Pressure.mode == 0 ||
                        Pressure.mode == 2) {
                    newSize = p * paint.getStrokeWidth();
                    size = newSize;
                    scale = newSize / w;
                }
                if (Pressure.mode == 1 ||
                        Pressure.mode == 2) {
                    alp = (int) (PaintManager.alpha * p);

                    if(alp > 255) alp = 255;

                    a = alp;

                    r = Color.red(origColor);
                    g = Color.green(origColor);
                    b = Color.blue(origColor);
                    color = Color.argb(a, r, g, b);
                    strokeColor = color;
                }
            }

            // percent is the fraction of the new segment covered; the interpolator, bounded by 5 *
            // smudgeStrength / 100, weights the move from sColor toward the sampled or mixed
            // color.
            if(blend || mixOn || fadeOut){
                float percent = (d-startDistance)/endLength;

                float originalColorA = Color.alpha(sColor);
                float originalColorR = Color.red(sColor);
                float originalColorG = Color.green(sColor);
                float originalColorB = Color.blue(sColor);

                float a1 = linear.interpolate(1, percent, 5 * (smudgeStrength / 100f));
                Debugger.print("sa = " + a1);

                float newColorA = Color.alpha(newColor);
                float newColorR = Color.red(newColor);
                float newColorG = Color.green(newColor);
                float newColorB = Color.blue(newColor);

                int finalColorA = (int) (originalColorA + (newColorA - originalColorA) * a1);
                int finalColorR = (int) (originalColorR + (newColorR - originalColorR) * a1);
                int finalColorG = (int) (originalColorG + (newColorG - originalColorG) * a1);
                int finalColorB = (int) (originalColorB + (newColorB - originalColorB) * a1);

                finalColorA = clamp(finalColorA, 0,255);
                finalColorR = clamp(finalColorR, 0,255);
                finalColorG = clamp(finalColorG, 0,255);
                finalColorB = clamp(finalColorB, 0,255);

                // With mixing only, the pressure alpha replaces the interpolated alpha.
                if (!blend && !fadeOut) {
                    finalColorA = alp;
                }
                color = Color.argb(finalColorA, finalColorR, finalColorG, finalColorB);
                strokeColor = color;
                paint.setColor(color);
            }

            pm.getPosTan(d, pos, tan);
            // A short line along the tangent gives the head angle and the normal direction; its
            // start point is the stamp position.
            Line tangent = new Line(pos[0], pos[1], pos[0] + (10 * tan[0]), pos[1] + (10 * tan[1]));
            float angle = rotation.getAngle(tangent);
            // A forced dot is placed at prevX, prevY; for example pressure 1 with width 50 gives
            // scale 0.5 * 50 / 100 = 0.25, and alpha comes from the original paint.
            if (forceDraw) {
                tangent.x1 = prevX;
                tangent.y1 = prevY;
                float s = (Pressure.mode == 0 ||
                        Pressure.mode == 2) ? pressure : 1;
                scale = (s / 2) * PaintManager.width / 100f;

                float w2 = origPaint.getAlpha();
                int forceAlpha = (int) (w2 * ((Pressure.mode == 1 ||
                        Pressure.mode == 2) ? pressure : 1));
                if(forceAlpha>255) forceAlpha = 255;
                color = Color.argb(forceAlpha, Color.red(color), Color.green(color), Color.blue(color));
            }

            if(sizeJitter != 0) {
                scale += UsefulMethods.rand(-sizeJitter * scale, sizeJitter * scale) / 100f;
                if(scale<0) scale = 0;
            }

            if(opacityJitter != 0) {
                // For example alp 100, original alpha 200 and jitter 40 give an alpha change
                // between -20 and 20, then clamped to 0 to 255.
                float w2 = alp/ ((float) origPaint.getAlpha() );
                int x2 = (int)(Color.alpha(color) + UsefulMethods.rand(-opacityJitter * w2, opacityJitter * w2));
                if(x2 < 0) x2 = 0;
                else if(x2 > 255) x2 = 255;
                color = Color.argb(x2, Color.red(color), Color.green(color), Color.blue(color));
            }

            if(hueJitter != 0 || saturationJitter != 0 || brightJitter != 0) {
                float[] hsl = new float[3];
                HSLColor.fromRGB(color, hsl);
                float h = hsl[0];
                float ss = hsl[1];
                float l = hsl[2];

                if(hueJitter != 0) {
                    h += UsefulMethods.rand(-hueJitter, hueJitter);
                    h = h % 1.0f;
                }
                if(saturationJitter != 0) {
                    ss += UsefulMethods.rand(-saturationJitter, saturationJitter);
                    if(ss > 1) ss = 1;
                    else if(ss < 0) ss = 0;
                }
                if(brightJitter != 0) {
                    l += UsefulMethods.rand(-brightJitter, brightJitter);
                    if(l > 1) l = 1;
                    else if(l < 0) l = 0;
                }
                hsl[0] = h;
                hsl[1] = ss;
                hsl[2] = l;
                // HSL conversion is applied to RGB only; the alpha is saved first and put back
                // afterwards.
                alp = Color.alpha(color);
                color = HSLColor.toRGB(hsl);
                color = Color.argb(alp, Color.red(color), Color.green(color), Color.blue(color));
            }

            if(normalJitter != 0){
                // The offset direction is the tangent angle plus a quarter turn, so stamps scatter
                // across the stroke rather than along it.
                float angleP = (float) (tangent.getAngle() + Math.PI / 2);
                float mag = UsefulMethods.rand(-normalJitter, normalJitter);
                double offsetX = mag * Math.cos(angleP);
                double offsetY = mag * Math.sin(angleP);
                tangent.x1 += offsetX;
                tangent.y1 += offsetY;
            }

            drawHead(canvas, tangent.x1, tangent.y1, scale*sizeMul, angle, color, finished);

            // A forced dot is drawn only once
            forceDraw = false;
            // distance is an int, so the compound addition truncates; a spread of 2.7 advances by
            // 2.
            distance += spread;
            prevDistance = distance;
        }

        // Saved so the next call's pressure interpolation starts from this value.
        prevPressure = pressure;
    }

    @Override
    public void drawHead(Canvas canvas, float x, float y, float scale, float angle, int color, boolean finished){
        float w = getWidth();
        float h = getHeight();

        matrix.setTranslate(x - w / 2, y - h / 2);
        matrix.postRotate(angle, x, y);

        float s = 1;
        if(stylusTilt){
            // Tilt narrows the alpha by up to four fifths of the tilt value; for example alpha 200
            // at tilt 0.5 becomes 120. The tilt also stretches the x and y scale according to the
            // stylus rotation.
            float tilt = tiltInterp.interpolate(1, Pressure.prevPointer.tilt/((float)Math.PI/2.5f), 1);
            s = tilt;
            int alp = Color.alpha(color);
            alp -= alp*(4.F/5.F)*tilt;
            color = Color.argb(alp, Color.red(color), Color.green(color), Color.blue(color));
            float dx = (float) (tilt * Math.abs(Math.cos(Pressure.prevPointer.rotation+Math.PI/2)));
            float dy = (float) (tilt * Math.abs(Math.sin(Pressure.prevPointer.rotation+Math.PI/2)));
            matrix.postScale(scale+dx, scale+dy, x, y);
        }else{
            matrix.postScale(scale, scale, x, y);
        }

        BrushEngine.drawHead(canvas, matrix, color);

        // Set dirty rectangle to update
        float x1 = x-(1+s)*scale*50;
        // Half-extent is (1 + s) * scale * 50; for example scale 0.5 without tilt gives 50 on each
        // side.
        float x2 = (1+s)*scale*50+x;
        float y1 = y-(1+s)*scale*50;
        float y2 = (1+s)*scale*50+y;
        updateStrokeRect(x1, y1, x2, y2);
    }

    @Override
    public float getHeight() {
        return BrushEngine.height;
    }

    @Override
    public float getWidth() {
        return BrushEngine.width;
    }

    @Override
    public Brush copy() {
        Brush brush = new Standard();
        brush.load(Main.prefs);
        return brush;
    }

    @Override
    public void saveParameters(FileOutputStream out) throws IOException {
        // Writes 30 big-endian bytes: int 0, float spread, int bright, int pressure mode, taper
        // byte, fade byte, int alpha, float width and int blend strength. The mode, alpha and
        // width are global values, not fields of this brush.
        out.write(ByteBuffer.allocate(4).putInt(0).array());
        out.write(ByteBuffer.allocate(4).putFloat(baseSpread).array());
        out.write(ByteBuffer.allocate(4).putInt(bright).array());
        out.write(ByteBuffer.allocate(4).putInt(Pressure.mode).array());
        out.write(ByteBuffer.allocate(1).put((byte) (taper ? 1 : 0)).array());
        out.write(ByteBuffer.allocate(1).put((byte) (fadeTaper ? 1 : 0)).array());
        out.write(ByteBuffer.allocate(4).putInt(PaintManager.alpha).array());
        out.write(ByteBuffer.allocate(4).putFloat(PaintManager.width).array());
        out.write(ByteBuffer.allocate(4).putInt(blendStrength).array());
    }

    @Override
    public void loadParameters(BufferedInputStream in) throws IOException {
        Debugger.print("Loading Parameters");

        ByteBuffer buff = ByteBuffer.wrap(new byte[4]);
        int b = in.read();
        buff.put((byte)b);
        if(b != -1){
            for(int k = 1; k < 4; k++){
                b = in.read();
                buff.put((byte)b);
            }
            ((Buffer) buff).rewind();
            int rollType = buff.getInt();
            Debugger.print("Roll Type = " + rollType);
        }else return;

        // Spread float.
        buff = ByteBuffer.wrap(new byte[4]);
        b = in.read();
        buff.put((byte)b);
        if(b != -1){
            for(int k = 1; k < 4; k++){
                b = in.read();
                buff.put((byte)b);
            }
            ((Buffer) buff).rewind();
            baseSpread = buff.getFloat();
            Debugger.print("BaseSpread = " + baseSpread);
        }else return;

        // Brightness int.
        buff = ByteBuffer.wrap(new byte[4]);
        b = in.read();
        buff.put((byte)b);
        if(b != -1){
            for(int k = 1; k < 4; k++){
                b = in.read();
                buff.put((byte)b);
            }
            ((Buffer) buff).rewind();
            bright = buff.getInt();
            Debugger.print("Bright = " + bright);
        }else return;

        // Overwrites the global pressure mode, which affects every brush that reads it.
        buff = ByteBuffer.wrap(new byte[4]);
        b = in.read();
        buff.put((byte)b);
        if(b != -1){
            for(int k = 1; k < 4; k++){
                b = in.read();
                buff.put((byte)b);
            }
            ((Buffer) buff).rewind();
            Pressure.mode = buff.getInt();
        }else return;

        // Single-byte flag; taper is set only when the byte is exactly 1.
        buff = ByteBuffer.wrap(new byte[1]);
        b = in.read();
        buff.put((byte)b);
        if(b != -1){
            ((Buffer) buff).rewind();
            taper = b == 1;
        }else return;

        // Fade flag, stored the same way as the taper flag.
        buff = ByteBuffer.wrap(new byte[1]);
        b = in.read();
        buff.put((byte)b);
        if(b != -1){
            ((Buffer) buff).rewind();
            fadeTaper = b == 1;
        }else return;

        // Global paint alpha, followed by the global width float.
        buff = ByteBuffer.wrap(new byte[4]);
        b = in.read();
        buff.put((byte)b);
        if(b != -1){
            for(int k = 1; k < 4; k++){
                b = in.read();
                buff.put((byte)b);
            }
            ((Buffer) buff).rewind();
            PaintManager.alpha = buff.getInt();
        }else return;

        buff = ByteBuffer.wrap(new byte[4]);
        b = in.read();
        buff.put((byte)b);
        if(b != -1){
            for(int k = 1; k < 4; k++){
                b = in.read();
                buff.put((byte)b);
            }
            ((Buffer) buff).rewind();
            PaintManager.width = buff.getFloat();
        }else return;

        // Last field; blend strength int.
        buff = ByteBuffer.wrap(new byte[4]);
        b = in.read();
        buff.put((byte)b);
        if(b != -1){
            for(int k = 1; k < 4; k++){
                b = in.read();
                buff.put((byte)b);
            }
            ((Buffer) buff).rewind();
            blendStrength = buff.getInt();
        }else return;
    }

    @Override
    public void destroy(){
        super.destroy();
        rotation.spinAngle = 0;
    }

    @Override
    public void setupDialog(View v, CustomStrokeView customStrokeView) {

    }

    @Override
    public void save(SharedPreferences prefs) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("PREF_BRUSH_HEAD_ROLL_" + PREF_KEY + "_PRESET_" + preset, rotation.type);
        ed.putFloat("PREF_BRUSH_HEAD_ANGLE_" + PREF_KEY + "_PRESET_" + preset, rotation.angle);
        ed.putFloat("PREF_BRUSH_HEAD_JITTER_" + PREF_KEY + "_PRESET_" + preset, rotation.jitter);
        ed.putBoolean("PREF_BRUSH_HEAD_SPIN_" + PREF_KEY + "_PRESET_" + preset, rotation.spin);
        ed.putFloat("PREF_BRUSH_HEAD_SPIN_AMOUNT_" + PREF_KEY + "_PRESET_" + preset, rotation.spinAmount);

        ed.putFloat("PREF_BRUSH_SPREAD_" + PREF_KEY + "_PRESET_" + preset, baseSpread);

        ed.putBoolean("PREF_BRUSH_TAPER_ENDS_" + PREF_KEY + "_PRESET_" + preset, taper);
        ed.putBoolean("PREF_BRUSH_FADE_ENDS_" + PREF_KEY + "_PRESET_" + preset, fadeTaper);
        ed.commit();

        super.save(prefs);
    }

    @Override
    public void load(SharedPreferences prefs) {
        // The base class loads first; the keys below are built from PREF_KEY and preset.
        super.load(prefs);
        rotation.type = prefs.getInt("PREF_BRUSH_HEAD_ROLL_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_HEAD_ROLL);
        rotation.angle = prefs.getFloat("PREF_BRUSH_HEAD_ANGLE_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_HEAD_ANGLE);
        rotation.jitter = prefs.getFloat("PREF_BRUSH_HEAD_JITTER_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_HEAD_JITTER);
        rotation.spin = prefs.getBoolean("PREF_BRUSH_HEAD_SPIN_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_HEAD_SPIN);
        rotation.spinAmount = prefs.getFloat("PREF_BRUSH_HEAD_SPIN_AMOUNT_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_HEAD_SPIN_AMOUNT);

        baseSpread = prefs.getFloat("PREF_BRUSH_SPREAD_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_SPREAD);

        // The saved taper and fade flags are applied on load; unsaved ones take the defaults.
        taper = prefs.getBoolean("PREF_BRUSH_TAPER_ENDS_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_TAPER_ENDS);
        fadeTaper = prefs.getBoolean("PREF_BRUSH_FADE_ENDS_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_FADE_ENDS);

        //default to the base head
        HeadManager.headId = BASE_HEAD;
        HeadManager.loadHead();
    }

    @Override
    public void resetToDefaultSettings(SharedPreferences prefs) {
        super.resetToDefaultSettings(prefs);

        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("PREF_BRUSH_HEAD_ROLL_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_HEAD_ROLL);
        ed.putFloat("PREF_BRUSH_HEAD_ANGLE_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_HEAD_ANGLE);
        ed.putFloat("PREF_BRUSH_HEAD_JITTER_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_HEAD_JITTER);
        ed.putBoolean("PREF_BRUSH_HEAD_SPIN_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_HEAD_SPIN);
        ed.putFloat("PREF_BRUSH_HEAD_SPIN_AMOUNT_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_HEAD_SPIN_AMOUNT);

        ed.putFloat("PREF_BRUSH_SPREAD_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_SPREAD);

        ed.putBoolean("PREF_BRUSH_TAPER_ENDS_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_TAPER_ENDS);
        ed.putBoolean("PREF_BRUSH_FADE_ENDS_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_FADE_ENDS);
        ed.commit();
    }
}
