/*
 * Maps paper ids to their drawable textures and decodes the chosen one from the app resources into
 * a new bitmap on each call. Any id without a case in the switch, including 0, falls back to
 * paper_none.
 */
package com.dalvetec.painter.paper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.sketchbook.paper.PaperTypes;
import com.dalvetec.painterfull.R;

public class PainterPaperTypes extends PaperTypes {

    /**
     * Ids used by the picker and passed to getPaperResource. The numbers skip 8 and 9, so those
     * ids also get paper_none.
     */
    public static final int PAPER_1 = 1;
    public static final int PAPER_2 = 2;
    public static final int PAPER_3 = 3;
    public static final int PAPER_4 = 4;
    public static final int PAPER_5 = 5;
    public static final int PAPER_6 = 6;
    public static final int PAPER_7 = 7;
    public static final int PAPER_10 = 10;
    public static final int PAPER_11 = 11;
    public static final int PAPER_12 = 12;
    public static final int PAPER_13 = 13;
    public static final int PAPER_14 = 14;
    public static final int PAPER_15 = 15;
    public static final int PAPER_16 = 16;
    public static final int PAPER_17 = 17;
    public static final int PAPER_18 = 18;

    public PainterPaperTypes() {
        super();
    }

    @Override
    public Bitmap getPaperResource(int paper) {
        int resource = R.drawable.paper_none;
        switch(paper) {
            case PAPER_1 : resource = R.drawable.paper_1; break;
            case PAPER_2 : resource = R.drawable.paper_2; break;
            case PAPER_3 : resource = R.drawable.paper_3; break;
            case PAPER_4 : resource = R.drawable.paper_4; break;
            case PAPER_5 : resource = R.drawable.paper_5; break;
            case PAPER_6 : resource = R.drawable.paper_6; break;
            case PAPER_7 : resource = R.drawable.paper_7; break;
            case PAPER_10 : resource = R.drawable.paper_10; break;
            case PAPER_11 : resource = R.drawable.paper_11; break;
            case PAPER_12 : resource = R.drawable.paper_12; break;
            case PAPER_13 : resource = R.drawable.paper_13; break;
            case PAPER_14 : resource = R.drawable.paper_14; break;
            case PAPER_15 : resource = R.drawable.paper_15; break;
            case PAPER_16 : resource = R.drawable.paper_16; break;
            case PAPER_17 : resource = R.drawable.paper_17; break;
            case PAPER_18 : resource = R.drawable.paper_18; break;
        }
        return BitmapFactory.decodeResource(Main.res, resource);
    }
}
