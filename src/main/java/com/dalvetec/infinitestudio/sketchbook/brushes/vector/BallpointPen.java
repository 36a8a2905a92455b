/*
 * Sets up and draws a stroked vector pen line, keeping its size, opacity and cap setting per
 * preset in SharedPreferences through the shared PaintManager fields. While drawing, the stroke is
 * rendered in screen space through the Camera at the live opacity. The final pass draws the
 * untransformed path at full opacity. load() must run before the paint reflects a preset, since it
 * rebuilds PaintManager.paint and then copies it into both paint fields.
 */
package com.dalvetec.infinitestudio.sketchbook.brushes.vector;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.color.PaintTracer;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;

public class BallpointPen extends Brush {

    public static final float DEFAULT_SIZE = 5.0f;
    public static final int DEFAULT_OPACITY = 255;
    public static final int DEFAULT_PEN_CAP = 1;

    public static final String PREF_KEY = "BALL_POINT_PEN";
    public static final String PREF_PEN_CAP = "PREF_PEN_CAP";

    public BallpointPen(){
        super();
    }

    /**
     * Both paint copies are forced to STROKE style, whatever style the incoming paint had.
     */
    public BallpointPen(PaintTracer paint){
        this.type = 102;
        this.origPaint.set(paint);
        this.origPaint.setStyle(Paint.Style.STROKE);
        // Half the incoming stroke width times the current multiplier; with width 10 and a
        // multiplier of 0.1 this gives 0.5. Only an exact zero, as from a zero width, is bumped to
        // 1.
        this.size = (paint.getStrokeWidth() / 2) * DEFAULT_SIZE_MULTIPLIER;
        if(this.size == 0) this.size = 1;
        this.paint.set(paint);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void draw(Canvas canvas, boolean end){
        PathTracer p = path;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.set(this.paint);
        // For live preview the path is copied before transforming, so the stored path stays in
        // canvas coordinates. The width is scaled by zoom to match; on the end or forced pass the
        // path is drawn as stored.
        if(!end && !force){
            PathTracer temp = new PathTracer();
            temp.set(path);
            temp.transform(Camera.getMatrix());
            p = temp;
            paint.setStrokeWidth(this.paint.getStrokeWidth() * Camera.zoom);
        }
        paint.setColor(PaintManager.color);
        // The committed stroke is always opaque here; live opacity applies only while drawing.
        paint.setAlpha(end ? 255 : PaintManager.alpha);
        canvas.drawPath(p, paint);
    }

    public Brush copy() {
        return new BallpointPen(PaintManager.paint);
    }

    public void save(SharedPreferences prefs) {
        SharedPreferences.Editor edit = prefs.edit();
        // Keys combine a fixed prefix, PREF_KEY and the preset, so each preset has its own values.
        edit.putFloat("PREF_BRUSH_SIZE_" + PREF_KEY + "_PRESET_" + preset, PaintManager.width);
        edit.putInt("PREF_BRUSH_OPACITY_" + PREF_KEY + "_PRESET_" + preset, PaintManager.alpha);
        edit.putInt(PREF_PEN_CAP + "_PRESET_" + preset, PaintManager.cap);
        edit.commit();
    }

    public void load(SharedPreferences prefs) {
        PaintManager.width = prefs.getFloat("PREF_BRUSH_SIZE_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_SIZE);
        PaintManager.alpha = prefs.getInt("PREF_BRUSH_OPACITY_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_OPACITY);
        PaintManager.cap = prefs.getInt(PREF_PEN_CAP + "_PRESET_" + preset, DEFAULT_PEN_CAP);
        // This changes the inherited multiplier for this brush before the width is derived, so a
        // saved width of 5 becomes a stroke width of 0.5.
        DEFAULT_SIZE_MULTIPLIER = 0.1f;
        PaintManager.create();
        origPaint.set(PaintManager.paint);
        origPaint.setStrokeWidth(PaintManager.width * DEFAULT_SIZE_MULTIPLIER);
        paint.set(origPaint);
    }

    public void resetToDefaultSettings(SharedPreferences prefs){
        // Unlike FreePoly, the base reset runs first; then this brush's three keys are written
        // back to their defaults.
        super.resetToDefaultSettings(prefs);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putFloat("PREF_BRUSH_SIZE_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_SIZE);
        edit.putInt("PREF_BRUSH_OPACITY_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_OPACITY);
        edit.putInt(PREF_PEN_CAP + "_PRESET_" + preset, DEFAULT_PEN_CAP);
        edit.commit();
    }
}
