/*
 * Maps a numeric brush-head id to a bitmap decoded from the app's drawable resources. The class
 * declares 107 int constants with consecutive values from 100 to 206, grouped as calligraphy,
 * pencil, shape, sponge, texture, tube, bristle and charcoal heads. The single override, loadHead,
 * switches on the id and calls BitmapFactory.decodeResource with the shared Main.res resources and
 * the matching R.drawable id. Nothing is cached and no state is kept between calls, so every call
 * decodes and returns a new bitmap, or null when the id is not listed or decoding fails.
 */
package com.dalvetec.painter.brushes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.sketchbook.brushes.HeadTypes;
import com.dalvetec.painterfull.R;

/**
 * Extends HeadTypes only to override loadHead; it adds no instance fields, so one instance behaves
 * the same as any other and holds nothing between calls.
 */
public class PainterHeadTypes extends HeadTypes {

    /**
     * The ids run without gaps from 100 to 206, grouped as calligraphy 100–109, pencil 110–118,
     * shape 119–147, sponge 148–153, texture 154–193, tube and single heads 194–202, bristle
     * 203–205 and charcoal 206. They must stay compile-time constants because loadHead uses them
     * as case labels, and no two may share a value, since duplicate case labels in one switch do
     * not compile. A new id that is not added to loadHead falls to its default branch and yields
     * null.
     */
    public static final int CALLIGRAPHY_1 = 100, CALLIGRAPHY_2 = 101,
            CALLIGRAPHY_3 = 102, CALLIGRAPHY_4 = 103, CALLIGRAPHY_5 = 104,
            CALLIGRAPHY_6 = 105, CALLIGRAPHY_7 = 106, CALLIGRAPHY_8 = 107,
            CALLIGRAPHY_9 = 108, CALLIGRAPHY_10 = 109,

    PENCIL_8B = 110, PENCIL_6B = 111, PENCIL_4B = 112, PENCIL_2B = 113,
            PENCIL_HB = 114, PENCIL_2H = 115, PENCIL_4H = 116,
            PENCIL_6H = 117, PENCIL_8H = 118,

    SHAPE_CHECKERBOARD = 119,
    SHAPE_CIRCLE_FILLED = 120, SHAPE_CIRCLE_STROKE = 121,
    SHAPE_CLUB = 122,
    SHAPE_CRESCENT_FILLED = 123, SHAPE_CRESCENT_STROKE = 124,
    SHAPE_DIAMOND_FILLED = 125, SHAPE_DIAMOND_STROKE = 126,
    SHAPE_HEART = 127,
    SHAPE_HEXAGON_FILLED = 128, SHAPE_HEXAGON_STROKE = 129,
    SHAPE_MUSIC_NOTE = 130, SHAPE_MUSIC_NOTE2 = 131,
    SHAPE_OCTAGON_FILLED = 132, SHAPE_OCTAGON_STROKE = 133,
    SHAPE_OVAL_FILLED = 134, SHAPE_OVAL_STROKE = 135,
    SHAPE_PENTAGON_FILLED = 136, SHAPE_PENTAGON_STROKE = 137,
    SHAPE_RAINDROP = 138,
    SHAPE_ROUND_STAR = 139, SHAPE_SPADE = 140,
    SHAPE_SQUARE_FILLED = 141, SHAPE_SQUARE_STROKE = 142,
    SHAPE_STAR_FILLED = 143, SHAPE_STAR_STROKE = 144,
    SHAPE_SWIRLY = 145, SHAPE_TRIANGLE_FILLED = 146,
    SHAPE_TRIANGLE_STROKE = 147,

    SPONGE_1 = 148, SPONGE_2 = 149, SPONGE_3 = 150, SPONGE_4 = 151,
            SPONGE_5 = 152, SPONGE_6 = 153, TEXTURE_1 = 154, TEXTURE_1A = 155,
            TEXTURE_2 = 156, TEXTURE_2A = 157, TEXTURE_3 = 158, TEXTURE_3A = 159,
            TEXTURE_4 = 160, TEXTURE_4A = 161, TEXTURE_5 = 162, TEXTURE_5A = 163,
            TEXTURE_6 = 164, TEXTURE_6A = 165, TEXTURE_7 = 166, TEXTURE_7A = 167,
            TEXTURE_8 = 168, TEXTURE_8A = 169, TEXTURE_9 = 170, TEXTURE_9A = 171,
            TEXTURE_10 = 172, TEXTURE_10A = 173, TEXTURE_11 = 174, TEXTURE_11A = 175,
            TEXTURE_12 = 176, TEXTURE_12A = 177, TEXTURE_13 = 178, TEXTURE_13A = 179,
            TEXTURE_14 = 180, TEXTURE_14A = 181, TEXTURE_15 = 182, TEXTURE_15A = 183,
            TEXTURE_16 = 184, TEXTURE_16A = 185, TEXTURE_17 = 186, TEXTURE_17A = 187,
            TEXTURE_18 = 188, TEXTURE_18A = 189, TEXTURE_19 = 190, TEXTURE_19A = 191,
            TEXTURE_20 = 192, TEXTURE_20A = 193,

    TUBE_BASE = 194, TUBE_TEXTURE = 195, AIRBRUSH = 196, BURLAP = 197,
            CLOUDY = 198, FIBERS = 199, GOTHIC = 200, PIXELATED = 201,
            SCRATCHY = 202,

    BRISTLE_BASE = 203, BRISTLE_TEXTURE = 204, FLAT_BRISTLE = 205,

    CHARCOAL = 206;

    /**
     * Builds its result by choosing exactly one drawable for a matched id and decoding it. No
     * other lookup is made, and the superclass's loadHead is never called, so an id with no case
     * here returns null. Main.res must already hold a Resources object when this runs, because
     * every branch passes it straight to decodeResource.
     */
    @Override
    public Bitmap loadHead(int headId) {
        // Starting from null lets the default branch, and a failed decode in any branch, both end
        // in the same single return at the bottom.
        Bitmap head = null;

        // Each case only assigns head and breaks, so the order of the cases has no effect on the
        // result. Cases may be moved or regrouped freely, as long as each one keeps its own break.
        switch (headId) {

            // decodeResource, called without options, scales the image to the device density and
            // allocates a new Bitmap on every call. A caller that asks for the same id twice gets
            // two separate bitmaps and owns both of them.
            case CALLIGRAPHY_1:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_calligraphy_1);
                break;
            case CALLIGRAPHY_2:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_calligraphy_2);
                break;
            case CALLIGRAPHY_3:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_calligraphy_3);
                break;
            case CALLIGRAPHY_4:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_calligraphy_4);
                break;
            case CALLIGRAPHY_5:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_calligraphy_5);
                break;
            case CALLIGRAPHY_6:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_calligraphy_6);
                break;
            case CALLIGRAPHY_7:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_calligraphy_7);
                break;
            case CALLIGRAPHY_8:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_calligraphy_8);
                break;
            case CALLIGRAPHY_9:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_calligraphy_9);
                break;
            case CALLIGRAPHY_10:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_calligraphy_10);
                break;

            // The pencil cases follow the constant order from 110 for PENCIL_8B through 118 for
            // PENCIL_8H. Each one maps to the drawable of the same grade, so PENCIL_HB (114)
            // decodes head_pencil_hb.
            case PENCIL_8B:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_pencil_8b);
                break;
            case PENCIL_6B:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_pencil_6b);
                break;
            case PENCIL_4B:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_pencil_4b);
                break;
            case PENCIL_2B:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_pencil_2b);
                break;
            case PENCIL_HB:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_pencil_hb);
                break;
            case PENCIL_2H:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_pencil_2h);
                break;
            case PENCIL_4H:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_pencil_4h);
                break;
            case PENCIL_6H:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_pencil_6h);
                break;
            case PENCIL_8H:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_pencil_8h);
                break;

            // The filled and stroke variants of a shape have neighbouring ids, for example
            // SHAPE_CIRCLE_FILLED is 120 and SHAPE_CIRCLE_STROKE is 121. Two resource names here
            // do not follow the constant names: SHAPE_MUSIC_NOTE2 reads head_shape_music_note_2
            // and SHAPE_ROUND_STAR reads head_shape_roundstar. Renaming a drawable means updating
            // the R reference in the matching case, not the constant.
            case SHAPE_CHECKERBOARD:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_checkerboard);
                break;
            case SHAPE_CIRCLE_FILLED:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_circle_filled);
                break;
            case SHAPE_CIRCLE_STROKE:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_circle_stroke);
                break;
            case SHAPE_CLUB:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_club);
                break;
            case SHAPE_CRESCENT_FILLED:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_crescent_filled);
                break;
            case SHAPE_CRESCENT_STROKE:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_crescent_stroke);
                break;
            case SHAPE_DIAMOND_FILLED:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_diamond_filled);
                break;
            case SHAPE_DIAMOND_STROKE:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_diamond_stroke);
                break;
            case SHAPE_HEART:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_heart);
                break;
            case SHAPE_HEXAGON_FILLED:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_hexagon_filled);
                break;
            case SHAPE_HEXAGON_STROKE:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_hexagon_stroke);
                break;
            case SHAPE_MUSIC_NOTE:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_music_note);
                break;
            case SHAPE_MUSIC_NOTE2:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_music_note_2);
                break;
            case SHAPE_OCTAGON_FILLED:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_octagon_filled);
                break;
            case SHAPE_OCTAGON_STROKE:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_octagon_stroke);
                break;
            case SHAPE_OVAL_FILLED:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_oval_filled);
                break;
            case SHAPE_OVAL_STROKE:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_oval_stroke);
                break;
            case SHAPE_PENTAGON_FILLED:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_pentagon_filled);
                break;
            case SHAPE_PENTAGON_STROKE:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_pentagon_stroke);
                break;
            case SHAPE_RAINDROP:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_raindrop);
                break;
            case SHAPE_ROUND_STAR:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_roundstar);
                break;
            case SHAPE_SPADE:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_spade);
                break;
            case SHAPE_SQUARE_FILLED:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_square_filled);
                break;
            case SHAPE_SQUARE_STROKE:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_square_stroke);
                break;
            case SHAPE_STAR_FILLED:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_star_filled);
                break;
            case SHAPE_STAR_STROKE:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_star_stroke);
                break;
            case SHAPE_SWIRLY:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_swirly);
                break;
            case SHAPE_TRIANGLE_FILLED:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_triangle_filled);
                break;
            case SHAPE_TRIANGLE_STROKE:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_shape_triangle_stroke);
                break;

            // The sponge ids take 148 to 153, one drawable per number. The texture ids continue
            // straight after them at 154 without a gap.
            case SPONGE_1:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_sponge_1);
                break;
            case SPONGE_2:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_sponge_2);
                break;
            case SPONGE_3:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_sponge_3);
                break;
            case SPONGE_4:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_sponge_4);
                break;
            case SPONGE_5:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_sponge_5);
                break;
            case SPONGE_6:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_sponge_6);
                break;
            // Each texture number has a plain id and an "A" id right after it. TEXTURE_n equals
            // 154 + 2·(n−1), and TEXTURE_nA is one more. For example, n = 7 gives 154 + 12 = 166
            // for TEXTURE_7 and 167 for TEXTURE_7A, which decode head_texture_7 and
            // head_texture_7a.
            case TEXTURE_1:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_1);
                break;
            case TEXTURE_1A:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_1a);
                break;
            case TEXTURE_2:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_2);
                break;
            case TEXTURE_2A:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_2a);
                break;
            case TEXTURE_3:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_3);
                break;
            case TEXTURE_3A:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_3a);
                break;
            case TEXTURE_4:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_4);
                break;
            case TEXTURE_4A:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_4a);
                break;
            case TEXTURE_5:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_5);
                break;
            case TEXTURE_5A:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_5a);
                break;
            case TEXTURE_6:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_6);
                break;
            case TEXTURE_6A:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_6a);
                break;
            case TEXTURE_7:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_7);
                break;
            case TEXTURE_7A:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_7a);
                break;
            case TEXTURE_8:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_8);
                break;
            case TEXTURE_8A:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_8a);
                break;
            case TEXTURE_9:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_9);
                break;
            case TEXTURE_9A:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_9a);
                break;
            case TEXTURE_10:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_10);
                break;
            case TEXTURE_10A:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_10a);
                break;
            case TEXTURE_11:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_11);
                break;
            case TEXTURE_11A:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_11a);
                break;
            case TEXTURE_12:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_12);
                break;
            case TEXTURE_12A:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_12a);
                break;
            case TEXTURE_13:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_13);
                break;
            case TEXTURE_13A:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_13a);
                break;
            case TEXTURE_14:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_14);
                break;
            case TEXTURE_14A:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_14a);
                break;
            case TEXTURE_15:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_15);
                break;
            case TEXTURE_15A:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_15a);
                break;
            case TEXTURE_16:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_16);
                break;
            case TEXTURE_16A:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_16a);
                break;
            case TEXTURE_17:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_17);
                break;
            case TEXTURE_17A:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_17a);
                break;
            case TEXTURE_18:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_18);
                break;
            case TEXTURE_18A:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_18a);
                break;
            case TEXTURE_19:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_19);
                break;
            case TEXTURE_19A:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_19a);
                break;
            case TEXTURE_20:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_20);
                break;
            case TEXTURE_20A:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_texture_20a);
                break;

            // TUBE_BASE (194) maps to head_tube, whose name has no "base" suffix, while
            // TUBE_TEXTURE (195) maps to head_tube_texture. The two ids load separate bitmaps, and
            // this method never combines them.
            case TUBE_BASE:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_tube);
                break;
            case TUBE_TEXTURE:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_tube_texture);
                break;

            // Each of these single heads (196–202) maps to one drawable whose name matches the
            // constant in lower case. For example, PIXELATED (201) decodes head_pixelated.
            case AIRBRUSH:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_airbrush);
                break;
            case BURLAP:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_burlap);
                break;
            case CLOUDY:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_cloudy);
                break;
            case FIBERS:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_fibers);
                break;
            case GOTHIC:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_gothic);
                break;
            case PIXELATED:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_pixelated);
                break;
            case SCRATCHY:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_scratchy);
                break;

            // BRISTLE_BASE (203) decodes head_bristle, with no "base" in the resource name.
            // BRISTLE_TEXTURE (204) and FLAT_BRISTLE (205) each decode their own separate
            // drawable.
            case BRISTLE_BASE:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_bristle);
                break;
            case BRISTLE_TEXTURE:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_bristle_texture);
                break;
            case FLAT_BRISTLE:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_flat_bristle);
                break;

            // CHARCOAL, at 206, is the highest id declared here. Any new constant placed after it
            // also needs its own case above the default branch.
            case CHARCOAL:
                head = BitmapFactory.decodeResource(Main.res, R.drawable.head_charcoal);
                break;
            // Reached for any id outside 100–206, which leaves head at its initial null and
            // returns it unchanged.
            default:

                break;

        }

        // Returns null in two cases: when the id matched no case, or when decodeResource could not
        // decode the chosen resource. Callers must check for null before drawing with the result
        // or reading its size.
        return head;
    }

}
