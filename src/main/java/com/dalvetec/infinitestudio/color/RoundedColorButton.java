/*
 * Draws a flat color button: a filled shape in the stored color, a blurred dark outline and a thin
 * black outline. The direction value picks which side's blurred line is pushed 10 px past the
 * view, so only the remaining sides show it; setBackgroundColor stores the fill color and redraws.
 */
package com.dalvetec.infinitestudio.color;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

public class RoundedColorButton extends Button{


    /**
     * Fill color read by draw in place of any standard background.
     */
    public int color = Color.RED;
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG), blurPaint;

    public RoundedColorButton(Context context) {
        super(context);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(1);

        // A 3 px stroke with a 1 px normal blur, drawn under the 1 px black outline to give the
        // edges a soft shade.
        blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blurPaint.setColor(Color.BLACK);
        blurPaint.setStyle(Paint.Style.STROKE);
        blurPaint.setStrokeCap(Paint.Cap.ROUND);
        blurPaint.setStrokeWidth(3);
        blurPaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
    }

    public RoundedColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(1);

        blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blurPaint.setColor(Color.BLACK);
        blurPaint.setStyle(Paint.Style.STROKE);
        blurPaint.setStrokeCap(Paint.Cap.ROUND);
        blurPaint.setStrokeWidth(3);
        blurPaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
    }

    /**
     * direction starts at 0, which is NONE.
     */
    public static final int NONE = 0, ALL = 1, TOP = 2, LEFT = 3, BOTTOM = 4, RIGHT = 5;
    protected int direction;
    /**
     * super.draw is not called, so the shapes drawn here are the only output of this view, with no
     * standard background or text.
     */
    @Override
    public void draw(Canvas canvas){
        int w = getWidth();
        int h = getHeight();

        Path background = new Path();
        // getRadii returns all zeros here, so the fill has square corners; subclasses can supply
        // other radii.
        background.addRoundRect(new RectF(0, 0, w, h), getRadii(), Path.Direction.CW);

        paint.setColor(color);
        canvas.drawPath(background, paint);

        Path sides = new Path();
        // For BOTTOM the rectangle's top edge is raised 10 px above the view, so that edge's blur
        // falls off the view and only the left, right and bottom edges show it.
        if(this.direction == BOTTOM){
            sides.addRect(new RectF(0, -10, w, h), Path.Direction.CW);
            canvas.drawPath(sides, blurPaint);

            sides = new Path();
            sides.addRect(new RectF(0, 0, w, h), Path.Direction.CW);
            canvas.drawPath(sides, strokePaint);
        }
        else if(this.direction == TOP) {
            sides.addRect(new RectF(0, 0, w, h + 10), Path.Direction.CW);
            canvas.drawPath(sides, blurPaint);

            sides = new Path();
            sides.addRect(new RectF(0, 0, w, h), Path.Direction.CW);
            canvas.drawPath(sides, strokePaint);
        }
        else if(this.direction == RIGHT){
            sides.addRect(new RectF(-10, 0, w, h), Path.Direction.CW);
            canvas.drawPath(sides, blurPaint);

            sides = new Path();
            sides.addRect(new RectF(0, 0, w, h), Path.Direction.CW);
            canvas.drawPath(sides, strokePaint);
        }
        else if(this.direction == LEFT){
            sides.addRect(new RectF(0, 0, w + 10, h), Path.Direction.CW);
            canvas.drawPath(sides, blurPaint);

            sides = new Path();
            sides.addRect(new RectF(0, 0, w, h), Path.Direction.CW);
            canvas.drawPath(sides, strokePaint);
        }
        else if(this.direction == ALL){
            sides.addRect(new RectF(0, 0, w, h), Path.Direction.CW);
            canvas.drawPath(sides, blurPaint);

            sides = new Path();
            sides.addRect(new RectF(0, 0, w, h), Path.Direction.CW);
            canvas.drawPath(sides, strokePaint);
        }
        else{
            sides.addRect(new RectF(-10, 0, w + 10, h), Path.Direction.CW);
            canvas.drawPath(sides, blurPaint);
            Path rect = new Path();
            rect.addRect(new RectF(0, 0, w, h), Path.Direction.CW);
            canvas.drawPath(rect, strokePaint);
        }
    }

    /**
     * Stores the color used by draw and redraws; super is not called.
     */
    @Override
    public void setBackgroundColor(int c){
        this.color = c;
        invalidate();
    }

    /**
     * Does not call invalidate, so the new direction appears on the next redraw.
     */
    public void setDirection(int direction){
        this.direction = direction;
    }

    /**
     * Eight values, one x/y radius pair per corner, in the order top-left, top-right,
     * bottom-right, bottom-left, as Path.addRoundRect expects.
     */
    protected float[] getRadii(){
        return new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
    }

}
