/*
 * Supplies default answers for brush ids that BrushManager does not build itself: no brush, not
 * vector, not locked, and SIMPLE as default.
 */
package com.dalvetec.infinitestudio.sketchbook.brushes;

public class BrushTypes {

    public Brush getBrush(int id) {
        return null;
    }

    public boolean isVectorBrush() {
        return false;
    }

    public boolean isBrushLocked(int type) {
        return false;
    }

    public int getDefault() {
        return BrushManager.SIMPLE;
    }
}
