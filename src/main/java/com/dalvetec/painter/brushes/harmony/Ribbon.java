/*
 * Moves 50 followers toward the touch point with a damped spring step, each drawing a line from
 * its old to its new position, which leaves a bundle of trailing strands. The first sample after
 * destroy places every follower on the touch without drawing. At the end of a line the followers
 * take 20 extra steps toward the final point. Each line's outline bounds go to updateStrokeRect.
 */
package com.dalvetec.painter.brushes.harmony;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painterfull.PainterMain;

import java.util.LinkedList;
import java.util.List;

public class Ribbon extends Brush {

    private Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Painter> painters = new LinkedList<Painter>();
    private boolean starting = true;
    /**
     * prevAlpha holds the alpha of the latest non-end sample and starts at 0, so an end sample
     * right after the start sample draws fully transparent.
     */
    private int prevAlpha = 0;

    public Ribbon() {
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(0.1f);
        for(int i = 0; i < 50; i++){
            // All followers share div 0.1 and differ only in ease, from 0.6 up to 0.8, which
            // scales each new velocity.
            painters.add(new Painter(
                    0,
                    0,
                    0,
                    0,
                    0.1f,
                    (float)(Math.random() * 0.2 + 0.6)
            ));
        }
    }

    @Override
    public Brush copy() {
        Brush brush = new Ribbon();
        brush.load(PainterMain.prefs);
        return brush;
    }

    @Override
    public void drawHead(Canvas canvas, float x, float y, float pressure, float angle, int color, boolean endLine) {
        stroke.setStrokeWidth(2f * PaintManager.width / 100f);
        stroke.setColor(color);

        // Only positions are reset here; velocityX and velocityY keep their values from the
        // previous stroke.
        if(starting){
            for(int i = 0; i < painters.size(); i++){
                Painter p = painters.get(i);
                p.dx = x;
                p.dy = y;
            }
            starting = false;
        }else{
            int runs = 1;
            if(endLine){
                runs = 20;
                // setColor above also set the alpha, so this override must come after it.
                stroke.setAlpha(prevAlpha);
            }else{
                prevAlpha = Color.alpha(color);
            }
            for(int j = 0; j < runs; j++){
                for(int i = 0; i < painters.size(); i++){
                    Painter p = painters.get(i);
                    float px = p.dx;
                    float py = p.dy;
                    // The velocity becomes (velocity + (position - touch) * div) * ease and is
                    // subtracted from the position. For example, position 0, touch 10, velocity 0
                    // and ease 0.7 give velocity -0.7 and a new position of 0.7.
                    p.dx -= (p.velocityX = (p.velocityX + (p.dx - x) * p.div) * p.ease);
                    p.dy -= (p.velocityY = (p.velocityY + (p.dy - y) * p.div) * p.ease);
                    canvas.drawLine(px, py, p.dx, p.dy, stroke);

                    Path temp = new Path();
                    temp.moveTo(px, py);
                    temp.lineTo(p.dx, p.dy);

                    Path temp2 = new Path();
                    stroke.getFillPath(temp, temp2);

                    RectF bounds = new RectF();
                    temp2.computeBounds(bounds, false);
                    updateStrokeRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
                }
            }
        }

    }

    @Override
    public void destroy(){
        super.destroy();
        starting = true;
    }

    @Override
    public void save(SharedPreferences prefs) {
        PREF_KEY = "HARMONY_RIBBON";
        super.save(prefs);
    }

    @Override
    public void load(SharedPreferences prefs) {
        PREF_KEY = "HARMONY_RIBBON";
        super.load(prefs);
    }

    /**
     * Per-follower state: dx and dy hold its current position, velocityX and velocityY its
     * velocity, and div and ease the constants of the spring step.
     */
    private class Painter{
        float dx, dy, velocityX, velocityY, div, ease;
        public Painter(float dx, float dy, float velocityX, float velocityY, float div, float ease){
            this.dx = dx;
            this.dy = dy;
            this.velocityX = velocityX;
            this.velocityY = velocityY;
            this.div = div;
            this.ease = ease;
        }
    }
}
