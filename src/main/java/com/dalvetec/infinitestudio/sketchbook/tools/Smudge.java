/*
 * Smudge brush that paints with pixels sampled from the current layer instead of a flat color.
 * init allocates two scratch bitmaps of the brush size. drawHead copies the layer under each stamp
 * into sBit, may tint it with the brush color, cuts it to the head shape in tBit, and stamps tBit
 * onto the target canvas. sBit carries paint from stamp to stamp within a stroke. destroy clears
 * it and re-arms the full pickup for the next stroke.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.interpolators.AccelInterpolator;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushEngine;
import com.dalvetec.infinitestudio.sketchbook.brushes.HeadManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.Standard;

public class Smudge extends Standard{

    /**
     * Holds the paint carried along the stroke; it persists between drawHead calls and is cleared
     * in destroy.
     */
    public Bitmap sBit;
    public Canvas sCanvas;
    public Bitmap tBit;
    public Canvas tCanvas;
    private boolean starting;
    public boolean mix = true;
    public float startValue = 20f;
    /**
     * Opacity, as a percentage, of the brush color mixed in each stamp; it starts at startValue
     * and decays by a fraction of itself, e.g. 20 becomes 20 - 0.25 * 0.2 = 19.95 after one stamp.
     */
    public float mixValue = startValue;
    public float mixDecay = 0.25f;
    Paint dstIn = new Paint();
    Paint dstOut = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint srcIn = new Paint();
    Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Smudge(){ super(); init(); }

    public void init(){
        type = 290;
        if(index == 0){ HeadManager.createDefault(0, new AccelInterpolator(1)); }
        Bitmap head = BrushEngine.head;
        // Both scratch bitmaps must match the brush size because drawHead centers the sample and
        // the head at getWidth()/2, getHeight()/2.
        sBit = Bitmap.createBitmap((int)getWidth(), (int)getHeight(), Bitmap.Config.ARGB_8888);
        sCanvas = new Canvas(sBit);
        tBit = Bitmap.createBitmap((int)getWidth(), (int)getHeight(), Bitmap.Config.ARGB_8888);
        tCanvas = new Canvas(tBit);

        clear.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        dstIn.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        dstIn.setAlpha(20);
        // DST_IN with alpha 254 multiplies sBit's alpha by about 254/255 per stamp, so carried
        // paint fades slowly along a stroke.
        dstOut.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.DST_IN));dstOut.setAlpha(254);
        srcIn.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        srcIn.setAlpha(255);
    }

    @Override
    public Brush copy() {
        // The copy reads its settings from the stored preferences, not from this instance's
        // current fields.
        Brush b = new Smudge();
        b.load(Main.prefs);
        return b;
    }

    @Override
    public void drawHead(Canvas canvas, float x, float y, float multiplier, float rotation, int color, boolean pressureAffectedColor){
        Bitmap head = BrushEngine.head;
        sCanvas.save();
        Paint p = new Paint();
        // The first stamp picks up the layer fully, later stamps only blend a little in
        if(starting){ p.setAlpha(255); starting = false; }
        else{ p.setAlpha(20); }
        // Offsets the layer so the canvas point (x, y) lands at the center of sBit.
        sCanvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(), -x + (getWidth() / 2), -y + (getHeight() / 2), p);
        sCanvas.restore();
        if(mix && !blend) {
            // Tints the carried paint toward the brush color; skipped when blend is set.
            sCanvas.drawColor(Color.argb((int) (mixValue * 255f / 100f), Color.red(color), Color.green(color), Color.blue(color)));
            mixValue = mixValue - (mixDecay * (mixValue / 100f));
            if(mixValue < 0){ mixValue = 0; }
        }
        // tBit is rebuilt each stamp so no head shape from the previous stamp remains.
        tBit.eraseColor(0);
        tCanvas.save();
        // Rotating the sample by -rotation here cancels the +rotation applied to the target canvas
        // below, so sampled pixels stay aligned with the layer while the head outline turns.
        tCanvas.rotate(-rotation, getWidth() / 2f, getHeight() / 2f);
        tCanvas.drawBitmap(sBit, 0, 0, dstIn);
        tCanvas.restore();
        tCanvas.drawBitmap(head, 0, 0, null);
        tCanvas.save();
        tCanvas.rotate(-rotation, getWidth() / 2f, getHeight() / 2f);
        // SRC_IN keeps sBit's pixels only where the head bitmap has alpha, giving a head-shaped
        // patch of carried paint.
        tCanvas.drawBitmap(sBit, 0, 0, srcIn);
        tCanvas.restore();
        canvas.save();
        canvas.translate(x, y);
        // Scale and rotation are applied around (x, y) because the canvas was first translated
        // there, and tBit is drawn centered on that point.
        canvas.scale(multiplier, multiplier);
        canvas.rotate(rotation);
        canvas.drawBitmap(tBit, -getWidth() / 2f, -getHeight() / 2f, null);
        canvas.restore();
        sCanvas.drawPaint(dstOut);
        sCanvas.drawColor(0);
    }

    @Override
    public void destroy(){
        super.destroy();
        mixValue = startValue;
        // Clearing sBit and setting starting makes the first stamp of the next stroke pick up the
        // layer at full alpha.
        sCanvas.drawPaint(clear);
        starting = true;
    }

    @Override
    public void save(SharedPreferences prefs){
        PREF_KEY = "SMUDGE";
        super.save(prefs);
    }

    @Override
    public void load(SharedPreferences prefs){
        PREF_KEY = "SMUDGE";
        // Defaults are assigned before super.load so they are in place when the base class reads
        // the preferences under the SMUDGE key.
        DEFAULT_SIZE_MULTIPLIER = 1;
        DEFAULT_SPREAD = 0.8f;
        DEFAULT_HEAD_ROLL = 2;
        DEFAULT_PRESSURE_EFFECTS = 2;
        super.load(prefs);
    }
}
