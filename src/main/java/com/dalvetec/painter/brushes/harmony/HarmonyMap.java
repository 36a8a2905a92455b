package com.dalvetec.painter.brushes.harmony;

import com.dalvetec.infinitestudio.geometry.Point;

import java.util.LinkedList;
import java.util.List;

public class HarmonyMap {

    //How many sectors it divides the screen by
    private static final int QUALITY = 10;

    /**
     * Holds QUALITY * QUALITY slots, 100 at 10; each slot starts null.
     */
    private static Sector[] sectors = new Sector[QUALITY * QUALITY];

    private class Sector {
        public List<Point> points = new LinkedList<>();
    }

}
