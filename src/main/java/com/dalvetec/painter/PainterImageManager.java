/*
 * Maps numeric brush-head codes to drawable resource ids and forwards a head bitmap to
 * BrushEngine. getHeadId is a pure lookup: one switch assigns one R.drawable id per listed code
 * and returns a preset default when the code is not listed. setHead does no work of its own; it
 * hands the bitmap straight to the static BrushEngine.setHead, so any state it affects lives
 * there. Both methods are static, so callers need no instance of this ImageManager subclass.
 */
package com.dalvetec.painter;

import android.graphics.Bitmap;

import com.dalvetec.infinitestudio.image.ImageManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushEngine;
import com.dalvetec.painterfull.R;

/**
 * Adds brush-head lookups to ImageManager without overriding anything from it; both members
 * declared here are static.
 */
public class PainterImageManager extends ImageManager {

    /**
     * Returns an int resource id, not a decoded image, so the caller must load the drawable
     * itself. Codes are matched exactly, not by range, so gaps such as 502, 161 or 166 get the
     * default.
     */
    public static int getHeadId(int brushHead) {
        // Default for any code with no case, including 0 and negatives; for example getHeadId(502)
        // matches nothing and returns R.drawable.p9.
        int drawable = R.drawable.p9;
        // Each case only reassigns drawable and breaks, so the order of cases has no effect and
        // adding a code means adding one case; a repeated case label would not compile.
        switch (brushHead) {
            // 552 through 563 select the head_harmony_* drawables, one per code; for example 557
            // gives head_harmony_ramper.
            case 552:
                drawable = R.drawable.head_harmony_circles;
                break;
            case 553:
                drawable = R.drawable.head_harmony_curvy;
                break;
            case 554:
                drawable = R.drawable.head_harmony_short_fur;
                break;
            case 555:
                drawable = R.drawable.head_harmony_grid;
                break;
            case 556:
                drawable = R.drawable.head_harmony_long_fur;
                break;
            case 557:
                drawable = R.drawable.head_harmony_ramper;
                break;
            case 558:
                drawable = R.drawable.head_harmony_ribbon;
                break;
            case 559:
                drawable = R.drawable.head_harmony_shaded;
                break;
            case 560:
                drawable = R.drawable.head_harmony_sketchy;
                break;
            case 561:
                drawable = R.drawable.head_harmony_squares;
                break;
            case 562:
                drawable = R.drawable.head_harmony_stringy;
                break;
            case 563:
                drawable = R.drawable.head_harmony_web;
                break;


            // 551 sits just below the harmony block and maps to R.drawable.sketcher.
            case 551:
                drawable = R.drawable.sketcher;
                break;

            // 500 and 501 pick the bristle-round and dry-brush heads; 502 has no case and falls to
            // the default.
            case 501:
                drawable = R.drawable.head_dry_brush;
                break;
            case 500:
                drawable = R.drawable.head_bristle_round;
                break;

            // 507 down to 503 map to the poly and grid drawables, while 508 is handled at the end
            // of the switch.
            case 507:
                drawable = R.drawable.poly_grapes;
                break;
            case 506:
                drawable = R.drawable.go_grid;
                break;
            case 505:
                drawable = R.drawable.lines_grid;
                break;
            case 504:
                drawable = R.drawable.squares_grid;
                break;
            case 503:
                drawable = R.drawable.circles_grid;
                break;

            // 400 to 419 run in step with the texture number, the suffix being the code minus 399,
            // so 400 gives head_texture_1 and 419 gives head_texture_20.
            case 400:
                drawable = R.drawable.head_texture_1;
                break;
            case 401:
                drawable = R.drawable.head_texture_2;
                break;
            case 402:
                drawable = R.drawable.head_texture_3;
                break;
            case 403:
                drawable = R.drawable.head_texture_4;
                break;
            case 404:
                drawable = R.drawable.head_texture_5;
                break;
            case 405:
                drawable = R.drawable.head_texture_6;
                break;
            case 406:
                drawable = R.drawable.head_texture_7;
                break;
            case 407:
                drawable = R.drawable.head_texture_8;
                break;
            case 408:
                drawable = R.drawable.head_texture_9;
                break;
            case 409:
                drawable = R.drawable.head_texture_10;
                break;
            case 410:
                drawable = R.drawable.head_texture_11;
                break;
            case 411:
                drawable = R.drawable.head_texture_12;
                break;
            case 412:
                drawable = R.drawable.head_texture_13;
                break;
            case 413:
                drawable = R.drawable.head_texture_14;
                break;
            case 414:
                drawable = R.drawable.head_texture_15;
                break;
            case 415:
                drawable = R.drawable.head_texture_16;
                break;
            case 416:
                drawable = R.drawable.head_texture_17;
                break;
            case 417:
                drawable = R.drawable.head_texture_18;
                break;
            case 418:
                drawable = R.drawable.head_texture_19;
                break;
            case 419:
                drawable = R.drawable.head_texture_20;
                break;

            // 300 to 328 cover the head_shape_* drawables, listed from 328 downward; filled and
            // stroke variants of a shape take adjacent codes, such as 327 for the filled triangle
            // and 328 for the stroke triangle.
            case 328:
                drawable = R.drawable.head_shape_triangle_stroke;
                break;
            case 327:
                drawable = R.drawable.head_shape_triangle_filled;
                break;
            case 326:
                drawable = R.drawable.head_shape_swirly;
                break;
            case 325:
                drawable = R.drawable.head_shape_star_stroke;
                break;
            case 324:
                drawable = R.drawable.head_shape_star_filled;
                break;
            case 323:
                drawable = R.drawable.head_shape_square_stroke;
                break;
            case 322:
                drawable = R.drawable.head_shape_square_filled;
                break;
            case 321:
                drawable = R.drawable.head_shape_spade;
                break;
            case 320:
                drawable = R.drawable.head_shape_roundstar;
                break;
            case 319:
                drawable = R.drawable.head_shape_raindrop;
                break;
            case 318:
                drawable = R.drawable.head_shape_pentagon_stroke;
                break;
            case 317:
                drawable = R.drawable.head_shape_pentagon_filled;
                break;
            case 316:
                drawable = R.drawable.head_shape_oval_stroke;
                break;
            case 315:
                drawable = R.drawable.head_shape_oval_filled;
                break;
            case 314:
                drawable = R.drawable.head_shape_octagon_stroke;
                break;
            case 313:
                drawable = R.drawable.head_shape_octagon_filled;
                break;
            case 312:
                drawable = R.drawable.head_shape_music_note_2;
                break;
            case 311:
                drawable = R.drawable.head_shape_music_note;
                break;
            case 310:
                drawable = R.drawable.head_shape_hexagon_stroke;
                break;
            case 309:
                drawable = R.drawable.head_shape_hexagon_filled;
                break;
            case 308:
                drawable = R.drawable.head_shape_heart;
                break;
            case 307:
                drawable = R.drawable.head_shape_diamond_stroke;
                break;
            case 306:
                drawable = R.drawable.head_shape_diamond_filled;
                break;
            case 305:
                drawable = R.drawable.head_shape_crescent_stroke;
                break;
            case 304:
                drawable = R.drawable.head_shape_crescent_filled;
                break;
            case 303:
                drawable = R.drawable.head_shape_club;
                break;
            case 302:
                drawable = R.drawable.head_shape_circle_stroke;
                break;
            case 301:
                drawable = R.drawable.head_shape_circle_filled;
                break;
            case 300:
                drawable = R.drawable.head_shape_checkerboard;
                break;
            // 111 and 101 are lone codes among the 100s; 111 gives text_head and 101 gives
            // free_poly.
            case 111:
                drawable = R.drawable.text_head;
                break;

            case 101:
                drawable = R.drawable.free_poly;
                break;


            // 150 to 170 select another group of heads, but 161, 166 and 169 have no case, so
            // those codes return the default p9.
            case 160:
                drawable = R.drawable.head_sprayer;
                break;
            case 159:
                drawable = R.drawable.head_charcoal_brush;
                break;
            case 158:
                drawable = R.drawable.head_rake;
                break;
            case 157:
                drawable = R.drawable.head_graphicpen;
                break;
            case 156:
                drawable = R.drawable.head_chalk;
                break;
            case 155:
                drawable = R.drawable.head_burlap;
                break;
            case 154:
                drawable = R.drawable.head_scratchy;
                break;
            case 153:
                drawable = R.drawable.head_gothic;
                break;
            case 152:
                drawable = R.drawable.head_cloudy;
                break;
            case 151:
                drawable = R.drawable.head_airbrush_brush;
                break;
            case 150:
                drawable = R.drawable.head_bristle_brush;
                break;
            case 167:
                drawable = R.drawable.head_bristle2;
                break;
            case 168:
                drawable = R.drawable.head_tubebrush;
                break;
            case 170:
                drawable = R.drawable.head_watercolor;
                break;
            case 162:
                drawable = R.drawable.head_fur;
                break;
            case 163:
                drawable = R.drawable.head_pixelated;
                break;
            case 164:
                drawable = R.drawable.head_fibers;
                break;
            case 165:
                drawable = R.drawable.head_ink;
                break;
            // 220 to 229 map to calligraphy heads 1 to 10, the suffix being the code minus 219, so
            // 225 gives head_calligraphy_6.
            case 229:
                drawable = R.drawable.head_calligraphy_10;
                break;
            case 228:
                drawable = R.drawable.head_calligraphy_9;
                break;
            case 227:
                drawable = R.drawable.head_calligraphy_8;
                break;
            case 226:
                drawable = R.drawable.head_calligraphy_7;
                break;
            case 225:
                drawable = R.drawable.head_calligraphy_6;
                break;
            case 224:
                drawable = R.drawable.head_calligraphy_5;
                break;
            case 223:
                drawable = R.drawable.head_calligraphy_4;
                break;
            case 222:
                drawable = R.drawable.head_calligraphy_3;
                break;
            case 221:
                drawable = R.drawable.head_calligraphy_2;
                break;
            case 220:
                drawable = R.drawable.head_calligraphy_1;
                break;

            // 102 to 106 pick the pen, marker, quill, sharpie and felt drawables, one code each.
            case 105:
                drawable = R.drawable.head_sharpie;
                break;
            case 106:
                drawable = R.drawable.head_felt;
                break;
            case 103:
                drawable = R.drawable.head_marker;
                break;
            case 102:
                drawable = R.drawable.head_pen;
                break;
            case 104:
                drawable = R.drawable.quill_pen;
                break;

            // 200 gives pencil_8b, 204 pencil_hb and 208 pencil_8h, with the codes between
            // following the same sequence of names.
            case 200:
                drawable = R.drawable.pencil_8b;
                break;
            case 201:
                drawable = R.drawable.pencil_6b;
                break;
            case 202:
                drawable = R.drawable.pencil_4b;
                break;
            case 203:
                drawable = R.drawable.pencil_2b;
                break;
            case 204:
                drawable = R.drawable.pencil_hb;
                break;
            case 205:
                drawable = R.drawable.pencil_2h;
                break;
            case 206:
                drawable = R.drawable.pencil_4h;
                break;
            case 207:
                drawable = R.drawable.pencil_6h;
                break;
            case 208:
                drawable = R.drawable.pencil_8h;
                break;
            // 280 to 285 map to sponge heads 1 to 6, the suffix being the code minus 279.
            case 285:
                drawable = R.drawable.head_sponge_6;
                break;
            case 284:
                drawable = R.drawable.head_sponge_5;
                break;
            case 283:
                drawable = R.drawable.head_sponge_4;
                break;
            case 282:
                drawable = R.drawable.head_sponge_3;
                break;
            case 281:
                drawable = R.drawable.head_sponge_2;
                break;
            case 280:
                drawable = R.drawable.head_sponge_1;
                break;

            // 252 to 257 select pixel_square_* drawables and 246 to 251 the matching
            // pixel_circle_* ones, six codes apart: 257 square random pairs with 251 circle
            // random, 252 square full with 246 circle full.
            case 257:
                drawable = R.drawable.pixel_square_random;
                break;
            case 256:
                drawable = R.drawable.pixel_square_lines;
                break;
            case 255:
                drawable = R.drawable.pixel_square_nor;
                break;
            case 254:
                drawable = R.drawable.pixel_square_or;
                break;
            case 253:
                drawable = R.drawable.pixel_square_and;
                break;

            case 252:
                drawable = R.drawable.pixel_square_full;
                break;


            case 251:
                drawable = R.drawable.pixel_circle_random;
                break;
            case 250:
                drawable = R.drawable.pixel_circle_lines;
                break;
            case 249:
                drawable = R.drawable.pixel_circle_nor;
                break;
            case 248:
                drawable = R.drawable.pixel_circle_or;
                break;
            case 247:
                drawable = R.drawable.pixel_circle_and;
                break;
            case 246:
                drawable = R.drawable.pixel_circle_full;
                break;

            // 508 belongs with the 503 to 507 run near the top; only its position differs, since
            // the order of cases has no effect.
            case 508:
                drawable = R.drawable.pi;
                break;
        }
        // Single exit: the id from whichever case matched, or the p9 default, is returned.
        return drawable;
    }

    /**
     * Passes the bitmap unchanged to BrushEngine.setHead; nothing is checked or copied here, so
     * BrushEngine receives the caller's own Bitmap object.
     */
    public static void setHead(Bitmap image) {
        BrushEngine.setHead(image);
    }

}
