/*
 * Draws a paint dab with dry, broken bristle marks. A map bitmap that persists between dabs
 * collects small blurred spots as the stroke goes on. Each dab fills a scratch bitmap with the
 * colour, punches out the randomly rotated map, clips the result to the head shape, and stamps it
 * onto the cache canvas. Fewer spots are added per dab as the inherited length grows, and the
 * final dab erases spots instead. load reads the dryout settings and then calls init, which
 * allocates the bitmaps drawHead draws into.
 */
package com.drabelio.sketch.brushes.paintbrushes;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalvetec.painterfull.Main;
import com.dalvetec.painterfull.R;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.CustomStrokeView;
import com.drabelio.sketch.ImageManager;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.Strings;
import com.drabelio.sketch.brushes.Symmetry;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.Standard;

import custom.utils.UsefulMethods;

public class DryBristle extends Standard
{
    /**
     * Each stored key is one of these prefixes followed by PREF_KEY, "_PRESET_" and the preset,
     * e.g. "PREF_DRYOUT_RATE" + "DRY_BRISTLES" + "_PRESET_" + preset.
     */
    public static final String PREF_DRYOUT_RATE = "PREF_DRYOUT_RATE";
    public static final String PREF_DRYOUT_END = "PREF_DRYOUT_END";
    public static final String PREF_DRYOUT_INTENSITY = "PREF_DRYOUT_INTENSITY";

    Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * dstIn, dstOut and clear only get their transfer modes in init.
     */
    Paint dstIn = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint dstOut = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

    //Bitmap head
    public Bitmap dstBit;
    /**
     * Both bitmaps take the head bitmap's size. mapBit keeps its spots from dab to dab, while
     * dstBit is rebuilt on every dab.
     */
    public Bitmap mapBit;

    //Canvas head
    public Canvas dstCanvas;
    public Canvas mapCanvas;

    /**
     * endArtifacts is the spot count for the final dab, dryoutRate scales the per-dab count, and
     * intensity is the exponent applied to length. load overwrites all three.
     */
    public int endArtifacts = 0;
    public int dryoutRate = 0;
    public float intensity = 0.1f;

    /**
     * Called at the end of every load, so each load allocates fresh bitmaps sized to the current
     * head and starts with an empty spot map.
     */
    public void init()
    {
        Bitmap bit = ImageManager.getHead();
        dstBit = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(), Bitmap.Config.ARGB_8888);
        dstCanvas = new Canvas(dstBit);
        mapBit = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(), Bitmap.Config.ARGB_8888);
        mapCanvas = new Canvas(mapBit);

        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(1);
        stroke.setAlpha(200);

        dstIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        dstOut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // With CLEAR and a blur, this paint erases soft-edged spots from the map, while fill adds
        // equally soft ones.
        clear.setMaskFilter(new BlurMaskFilter(2.0f, BlurMaskFilter.Blur.NORMAL));
        clear.setAlpha(200);

        fill.setAlpha(200);
        fill.setMaskFilter(new BlurMaskFilter(2.0f, BlurMaskFilter.Blur.NORMAL));
    }

    @Override
    public void drawHead(Canvas cacheCanvas, float x, float y, float width, float angle, int color, boolean end) {
        // On the final dab the count is endArtifacts. Otherwise it is dryoutRate divided by length
        // raised to intensity, e.g. rate 100, intensity 0.5, length 400 gives 100 / 20 = 5 spots,
        // and length 1 gives 100.
        int amount = end ? endArtifacts : (int)(dryoutRate / Math.pow(length, intensity));
        if(amount < 1) amount = 1;
        // A rate of zero disables spots entirely and overrides the minimum of one, including on
        // the final dab. With a non-zero rate, an endArtifacts of 0 still yields one erased spot.
        if(this.dryoutRate == 0) amount = 0;
        //add dried bristles
        for(int i = 0; i < amount; i++)
        {
            float mapWidth = mapCanvas.getWidth();
            float mapHeight = mapCanvas.getHeight();
            // Centres fall anywhere in the map, and radii are between 2 and 4 pixels.
            float px = (float)UsefulMethods.rand(0.0f, mapWidth);
            float py = (float)UsefulMethods.rand(0.0f, mapHeight);
            float ppx = (float)UsefulMethods.rand(0.0f, mapWidth);
            float ppy = (float)UsefulMethods.rand(0.0f, mapHeight);
            float rad = (float)UsefulMethods.rand(2.0f, 4.0f);

            // Adding spots during the stroke and erasing them on the final dab changes the map
            // that later dabs punch out.
            mapCanvas.drawCircle(px, py, rad, end ? this.clear : this.fill);
        }


        Bitmap headBit = ImageManager.getHead();

        // SRC replaces every pixel, alpha included, so nothing from the previous dab survives.
        dstCanvas.drawColor(color, PorterDuff.Mode.SRC);

        //Paint
        dstCanvas.save();
        // A random angle about the centre makes the same accumulated map cut a different pattern
        // on each dab.
        dstCanvas.rotate((float) Math.random() * 360, dstCanvas.getWidth()/2, dstCanvas.getHeight()/2);
        // DST_OUT removes colour wherever the map is opaque, leaving the dry gaps. DST_IN with the
        // head then keeps colour only inside the head's shape.
        dstCanvas.drawBitmap(mapBit, 0, 0, dstOut);
        dstCanvas.restore();

        //Shape
        dstCanvas.drawBitmap(headBit, 0, 0, dstIn);

        // save and restore leave the cache canvas's matrix as the caller had it. Translate, scale
        // and rotate place the dab at (x, y), sized by width and turned by angle.
        cacheCanvas.save();
        cacheCanvas.translate(x, y);
        cacheCanvas.scale(width, width);
        cacheCanvas.rotate(angle);
        // Offsetting by half of the inherited width and height centres the bitmap on (x, y).
        cacheCanvas.drawBitmap(dstBit, -getWidth() / 2.0f, -getHeight() / 2.0f, null);
        cacheCanvas.restore();
        // Records a circle of radius 100 × width around the dab, e.g. width 0.5 gives radius 50.
        strokePath.addCircle(x, y, 100 * width, Path.Direction.CW);
    }

    /**
     * The copy reads its settings from Main.prefs, not from this instance, so unsaved slider
     * changes are not carried over. Its load also allocates new bitmaps.
     */
    public Brush copy()
    {
        Brush b = new DryBristle();
        b.load(Main.prefs);
        return b;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Wipes every spot from the map so later dabs start without any.
        mapCanvas.drawPaint(clear);
    }

    public void save(SharedPreferences p)
    {
        // PREF_KEY must be set before super.save so the base settings and the three dryout values
        // share one key. commit writes synchronously.
        PREF_KEY = "DRY_BRISTLES";
        super.save(p);

        SharedPreferences.Editor editor = p.edit();
        editor.putInt(PREF_DRYOUT_RATE + PREF_KEY + "_PRESET_" + preset, dryoutRate);
        editor.putInt(PREF_DRYOUT_END + PREF_KEY + "_PRESET_" + preset, endArtifacts);
        editor.putFloat(PREF_DRYOUT_INTENSITY + PREF_KEY + "_PRESET_" + preset, intensity);
        editor.commit();
    }

    public void load(SharedPreferences p)
    {
        // These defaults are assigned before super.load runs, so they are in place while it reads
        // the preferences.
        PREF_KEY = "DRY_BRISTLES";
        BASE_HEAD = "t1";
        DEFAULT_SPREAD = 0.8f;
        DEFAULT_HEAD_ROLL = 1;
        DEFAULT_TAPER_ENDS = true;
        DEFAULT_FADE_ENDS = true;
        DEFAULT_BLEND_MIX_IN = true;
        DEFAULT_BLEND_MIX_AMOUNT = 0.5f;
        DEFAULT_PRESSURE_EFFECTS = 2;
        super.load(p);
        // Fallbacks 100, 10 and 0.5 match what resetToDefaultSettings writes and must stay equal
        // to it.
        dryoutRate = p.getInt(PREF_DRYOUT_RATE + PREF_KEY + "_PRESET_" + preset, 100);
        endArtifacts = p.getInt(PREF_DRYOUT_END + PREF_KEY + "_PRESET_" + preset, 10);
        intensity = p.getFloat(PREF_DRYOUT_INTENSITY + PREF_KEY + "_PRESET_" + preset, 0.5f);

        init();
    }

    /**
     * Uses whatever PREF_KEY and preset load or save last set.
     */
    public void resetToDefaultSettings(SharedPreferences p) {
        super.resetToDefaultSettings(p);

        SharedPreferences.Editor editor = p.edit();
        editor.putInt(PREF_DRYOUT_RATE + PREF_KEY + "_PRESET_" + preset, 100);
        editor.putInt(PREF_DRYOUT_END + PREF_KEY + "_PRESET_" + preset, 10);
        editor.putFloat(PREF_DRYOUT_INTENSITY + PREF_KEY + "_PRESET_" + preset, 0.5f);
        editor.commit ( );
    }

    public void setupDialog(View dialog, final CustomStrokeView strokeView)
    {
        super.setupDialog(dialog, strokeView);

        TableLayout tb = (TableLayout) dialog.findViewById(R.id.brush_attributes_table);

        // i is the insertion index. Starting at 0 places these six rows, in this order, above
        // whatever super.setupDialog put in the table.
        int i = 0;

        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        lp.span = 2; //Span for full width

        //////////////////////////////////
        ///DRYOUT RATE

        {
            TableRow row = new TableRow(dialog.getContext());
            final TextView tv = new TextView(dialog.getContext());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
            tv.setText(Strings.get(R.string.dryout_rate));
            row.addView(tv);

            final TextView tv2 = new TextView(dialog.getContext());
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
            tv2.setText("" + dryoutRate);
            tv2.setGravity(Gravity.RIGHT);
            row.addView(tv2);
            tb.addView(row, i);
            i++;
        }

        {
            TableRow row = new TableRow(dialog.getContext());
            SeekBar sb = new SeekBar(dialog.getContext());
            sb.setBackgroundResource(R.drawable.slider);
            sb.setProgressDrawable(Main.res.getDrawable(R.drawable.indent));
            sb.setThumb(Main.res.getDrawable(R.drawable.knob));
            // Range is 0 to 200. A stored rate above 200 is clamped by setProgress, and the
            // listener then writes 200 back into dryoutRate.
            sb.setMax(200);
            sb.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Once the slider is released, this brush is handed back to
                            // BrushManager and the paint, brush and symmetry setup is rerun. The
                            // resulting brush is then installed on the stroke view.
                            BrushManager.brush = DryBristle.this;

                            PaintManager.create ( );
                            BrushManager.savePrevBrushSettings(BrushManager.type);
                            BrushManager.create ( );
                            Symmetry.init ( );
                            strokeView.setBrush(BrushManager.brush);
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // The field changes live while dragging, but nothing is saved until
                            // release.
                            dryoutRate = progress;
                            tv2.setText("" + DryBristle.this.dryoutRate);
                        }
                    }
            );
            // Called after the listener is attached, so a value different from the initial
            // progress runs the listener once, updating both the field and the label.
            sb.setProgress(dryoutRate);

            row.addView(sb, lp);
            tb.addView(row, i);
            i++;
        }

        //////////////////////////////////
        ///END ARTIFACTS
        {
            TableRow row = new TableRow(dialog.getContext());
            final TextView tv = new TextView(dialog.getContext());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
            tv.setText(Strings.get(R.string.end_artifacts));
            row.addView(tv);

            final TextView tv2 = new TextView(dialog.getContext());
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
            tv2.setText("" + endArtifacts);
            tv2.setGravity(Gravity.RIGHT);
            row.addView(tv2);
            tb.addView(row, i);
            i++;
        }

        {
            TableRow row = new TableRow(dialog.getContext());
            SeekBar sb = new SeekBar(dialog.getContext());
            sb.setBackgroundResource(R.drawable.slider);
            sb.setProgressDrawable(Main.res.getDrawable(R.drawable.indent));
            sb.setThumb(Main.res.getDrawable(R.drawable.knob));
            // No setMax here, so the SeekBar default of 100 applies and larger stored counts are
            // clamped to 100 through the listener.
            sb.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            BrushManager.brush = DryBristle.this;

                            PaintManager.create ( );
                            BrushManager.savePrevBrushSettings(BrushManager.type);
                            BrushManager.create ( );
                            Symmetry.init ( );
                            strokeView.setBrush(BrushManager.brush);
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            endArtifacts = progress;
                            tv2.setText("" + DryBristle.this.endArtifacts);
                        }
                    }
            );
            sb.setProgress(endArtifacts);

            row.addView(sb, lp);
            tb.addView(row, i);
            i++;
        }

        //////////////////////////////////
        ///INTENSITY (slider is inverted: right means a lower exponent)
        {
            TableRow row = new TableRow(dialog.getContext());
            final TextView tv = new TextView(dialog.getContext());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
            tv.setText(Strings.get(R.string.intensity));
            row.addView(tv);

            final TextView tv2 = new TextView(dialog.getContext());
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
            tv2.setText("" + (int)this.intensity);
            tv2.setGravity(Gravity.RIGHT);
            row.addView(tv2);
            tb.addView(row, i);
            i++;
        }

        {
            TableRow row = new TableRow(dialog.getContext());
            SeekBar sb = new SeekBar(dialog.getContext());
            sb.setBackgroundResource(R.drawable.slider);
            sb.setProgressDrawable(Main.res.getDrawable(R.drawable.indent));
            sb.setThumb(Main.res.getDrawable(R.drawable.knob));
            sb.setMax(100);
            sb.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            BrushManager.brush = DryBristle.this;

                            PaintManager.create ( );
                            BrushManager.savePrevBrushSettings(BrushManager.type);
                            BrushManager.create ( );
                            Symmetry.init ( );
                            strokeView.setBrush(BrushManager.brush);
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Maps progress 0 to 1.0, 50 to 0.525 and 100 to 0.05, keeping the
                            // exponent above zero. A lower exponent means the count shrinks more
                            // slowly with length.
                            intensity = ((float) (100 - progress) / 100) * 0.95f + 0.05f;
                            tv2.setText("" + progress);
                        }
                    }
            );
            // Approximately inverts the mapping above: the default 0.5 gives 52, which the
            // listener turns back into about 0.506.
            sb.setProgress((int)(-105 * (intensity - 1)));

            row.addView(sb, lp);
            tb.addView(row, i);
            i++;
        }
    }
}
