/*
 * Turns brush-head names into bitmaps and installs them in BrushEngine as the stamping head or the
 * texture; it also builds gradient heads, loads a reference image and maps numeric brush IDs to
 * drawable resources. setDrawable and setDrawable2 read the shared static names image and image2
 * and pass each through getDrawable. They then hand only the resulting bitmap to
 * BrushEngine.setHead or setTexture. getDrawable sizes every drawable it builds from the current
 * stroke width of PaintManager.paint. Its file-path branch, like getImage, reads through the
 * static contentResolver, so that field has to be assigned before any path is resolved. Built-in
 * names are matched by exact, case-sensitive comparison against the string constants declared
 * below.
 */
package com.drabelio.sketch;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.dalvetec.painterfull.Main;
import com.dalvetec.painterfull.R;
import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.sketch.brushes.BrushEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Every member is static, so all callers share one set of names, one resolver and one mode; there
 * is no instance state, and a change made by one caller is seen by every other.
 */
public class ImageManager {

    /**
     * Used to open file URIs in getDrawable's path branch and in getImage. Both methods call
     * openInputStream on it without a null check and catch only FileNotFoundException, so while it
     * is null, decoding a path throws a NullPointerException out of those methods.
     */
    public static ContentResolver contentResolver = null;

    /**
     * Absolute file path read by getImage; null or the empty string makes getImage skip decoding
     * and return null.
     */
    public static String imageUri = "";
    /**
     * Head name or file path resolved by setDrawable; it must not be null, because getDrawable
     * calls compareTo on the value it is given.
     */
    public static String image = "";
    /**
     * Texture name or file path resolved by setDrawable2, under the same non-null rule as image.
     */
    public static String image2 = "";

    /**
     * Keys matched by getDrawable, which compares them in a fixed if-else order, so the first
     * equal key wins; any string matching none of them is treated as a file path.
     */
    public static final String IMAGE_1 = "i1";
    public static final String TEST_1 = "t1";
    public static final String TEST_2 = "t2";

    public static final String SPRAY_1 = "s1";
    public static final String SPRAY_2 = "s2";
    public static final String SPRAY_3 = "s3";
    public static final String SPRAY_4 = "s4";
    public static final String SPRAY_5 = "s5";
    public static final String SPRAY_6 = "s6";
    public static final String SPRAY_7 = "s7";
    public static final String SPRAY_8 = "s8";
    public static final String SPRAY_9 = "s9";
    public static final String SPRAY_10 = "s10";

    public static final String PENCIL_2B = "pencil2b";
    public static final String PENCIL_4B = "pencil4b";
    public static final String PENCIL_6B = "pencil6b";
    public static final String PENCIL_8B = "pencil8b";
    public static final String PENCIL_HB = "pencilhb";
    public static final String PENCIL_2H = "pencil2h";
    public static final String PENCIL_4H = "pencil4h";
    public static final String PENCIL_6H = "pencil6h";
    public static final String PENCIL_8H = "pencil8h";

    public static final String PENCIL_4 = "p4";
    public static final String PENCIL_7 = "p7";
    public static final String PENCIL_9 = "p9";
    public static final String PENCIL_10 = "p10";
    public static final String PENCIL_11 = "p11";
    public static final String PENCIL_12 = "p12";
    public static final String PENCIL_13 = "p13";

    /**
     * Selects the no_head resource, which is still loaded and installed like any other bitmap
     * head.
     */
    public static final String NO_HEAD = "no head";

    public static final String SPONGE_1 = "sponge_1";
    public static final String SPONGE_2 = "sponge_2";
    public static final String SPONGE_3 = "sponge_3";
    public static final String SPONGE_4 = "sponge_4";
    public static final String SPONGE_5 = "sponge_5";
    public static final String SPONGE_6 = "sponge_6";

    public static final String CALLIGRAPHY_1 = "calligraphy1";
    public static final String CALLIGRAPHY_2 = "calligraphy2";
    public static final String CALLIGRAPHY_3 = "calligraphy3";
    public static final String CALLIGRAPHY_4 = "calligraphy4";
    public static final String CALLIGRAPHY_5 = "calligraphy5";
    public static final String CALLIGRAPHY_6 = "calligraphy6";
    public static final String CALLIGRAPHY_7 = "calligraphy7";
    public static final String CALLIGRAPHY_8 = "calligraphy8";
    public static final String CALLIGRAPHY_9 = "calligraphy9";
    public static final String CALLIGRAPHY_10 = "calligraphy10";

    public static final String SHAPE_CIRCLE_STROKE = "shape_circle_stroke";
    public static final String SHAPE_CIRCLE_FILLED = "shape_circle_filled";
    public static final String SHAPE_SQUARE_STROKE = "shape_square_stroke";
    public static final String SHAPE_SQUARE_FILLED = "shape_square_filled";
    public static final String SHAPE_TRIANGLE_STROKE = "shape_triangle_stroke";
    public static final String SHAPE_TRIANGLE_FILLED = "shape_triangle_filled";
    public static final String SHAPE_PENTAGON_STROKE = "shape_pentagon_stroke";
    public static final String SHAPE_PENTAGON_FILLED = "shape_pentagon_filled";
    public static final String SHAPE_HEXAGON_STROKE = "shape_hexagon_stroke";
    public static final String SHAPE_HEXAGON_FILLED = "shape_hexagon_filled";
    public static final String SHAPE_OCTAGON_STROKE = "shape_octagon_stroke";
    public static final String SHAPE_OCTAGON_FILLED = "shape_octagon_filled";
    public static final String SHAPE_OVAL_STROKE = "shape_oval_stroke";
    public static final String SHAPE_OVAL_FILLED = "shape_oval_filled";
    public static final String SHAPE_SWIRLY = "shape_swirly";
    public static final String SHAPE_STAR_STROKE = "shape_star_stroke";
    public static final String SHAPE_STAR_FILLED = "shape_star_filled";
    public static final String SHAPE_CHECKERBOARD = "shape_checkerboard";
    public static final String SHAPE_CRESCENT_STROKE = "shape_crescent_stroke";
    public static final String SHAPE_CRESCENT_FILLED = "shape_crescent_filled";
    public static final String SHAPE_RAINDROP = "shape_raindrop";
    public static final String SHAPE_SPADES = "shape_spades";
    public static final String SHAPE_CLUB = "shape_club";
    public static final String SHAPE_HEART = "shape_heart";
    public static final String SHAPE_DIAMOND_STROKE = "shape_diamond_stroke";
    public static final String SHAPE_DIAMOND_FILLED = "shape_diamond_filled";
    public static final String SHAPE_ROUND_STAR = "shape_round_star";
    public static final String SHAPE_MUSIC_NOTE = "shape_music_note";
    public static final String SHAPE_MUSIC_NOTE2 = "shape_music_note2";

    /**
     * Selects a head made from a downscaled snapshot of MainView.board instead of a packaged
     * resource.
     */
    public static final String FROM_CANVAS = "from_canvas";

    public static final String TEXTURE_1 = "texture_1";
    public static final String TEXTURE_1A = "texture_1a";
    public static final String TEXTURE_2 = "texture_2";
    public static final String TEXTURE_2A = "texture_2a";
    public static final String TEXTURE_3 = "texture_3";
    public static final String TEXTURE_3A = "texture_3a";
    public static final String TEXTURE_4 = "texture_4";
    public static final String TEXTURE_4A = "texture_4a";
    public static final String TEXTURE_5 = "texture_5";
    public static final String TEXTURE_5A = "texture_5a";
    public static final String TEXTURE_6 = "texture_6";
    public static final String TEXTURE_6A = "texture_6a";
    public static final String TEXTURE_7 = "texture_7";
    public static final String TEXTURE_7A = "texture_7a";
    public static final String TEXTURE_8 = "texture_8";
    public static final String TEXTURE_8A = "texture_8a";
    public static final String TEXTURE_9 = "texture_9";
    public static final String TEXTURE_9A = "texture_9a";
    public static final String TEXTURE_10 = "texture_10";
    public static final String TEXTURE_10A = "texture_10a";
    public static final String TEXTURE_11 = "texture_11";
    public static final String TEXTURE_11A = "texture_11a";
    public static final String TEXTURE_12 = "texture_12";
    public static final String TEXTURE_12A = "texture_12a";
    public static final String TEXTURE_13 = "texture_13";
    public static final String TEXTURE_13A = "texture_13a";
    public static final String TEXTURE_14 = "texture_14";
    public static final String TEXTURE_14A = "texture_14a";
    public static final String TEXTURE_15 = "texture_15";
    public static final String TEXTURE_15A = "texture_15a";
    public static final String TEXTURE_16 = "texture_16";
    public static final String TEXTURE_16A = "texture_16a";
    public static final String TEXTURE_17 = "texture_17";
    public static final String TEXTURE_17A = "texture_17a";
    public static final String TEXTURE_18 = "texture_18";
    public static final String TEXTURE_18A = "texture_18a";
    public static final String TEXTURE_19 = "texture_19";
    public static final String TEXTURE_19A = "texture_19a";
    public static final String TEXTURE_20 = "texture_20";
    public static final String TEXTURE_20A = "texture_20a";

    /**
     * Makes getDrawable return null, so setDrawable and setDrawable2 leave BrushEngine's current
     * head or texture in place.
     */
    public static final String CUSTOM = "custom";

    /**
     * Values stored in mode; setDrawable always resets mode to SINGLE.
     */
    public static final int SINGLE = 0;
    public static final int MULTIPLE = 1;

    /**
     * Reset to null by setDrawable each time a single head is installed.
     */
    public static BitmapDrawable[] drawables = null;

    static int multiIndex = 0;

    public static void splitDrawable(int w){
    }

    /**
     * Installs the head named by image. It first resets mode and drawables, so those are cleared
     * even when no new bitmap ends up being installed.
     */
    public static void setDrawable(){
        mode = SINGLE;
        drawables = null;
        BitmapDrawable drawable = getDrawable(image);
        // getDrawable returns null for CUSTOM and a drawable with a null bitmap when a file path
        // fails to decode. Both checks keep BrushEngine's existing head in those cases rather than
        // passing null to setHead. Only the bitmap is passed on, so the bounds set inside
        // getDrawable do not reach BrushEngine.
        if(drawable != null && drawable.getBitmap() != null) BrushEngine.setHead(drawable.getBitmap());
    }

    /**
     * Reports whatever bitmap BrushEngine currently holds as its head, whether it came from
     * setDrawable, loadCustom, createDefault or setHead.
     */
    public static Bitmap getHead(){
        return BrushEngine.head;
    }

    /**
     * Reports BrushEngine's current texture bitmap, as installed by setDrawable2.
     */
    public static Bitmap getTextureHead(){
        return BrushEngine.texture;
    }

    /**
     * Texture counterpart of setDrawable: it resolves image2 the same way but leaves mode and
     * drawables untouched, and it keeps the current texture when getDrawable yields null or a null
     * bitmap.
     */
    public static void setDrawable2(){
        BitmapDrawable drawable = getDrawable(image2);
        if(drawable != null && drawable.getBitmap() != null) BrushEngine.setTexture(drawable.getBitmap());
    }

    static int mode = SINGLE;

    /**
     * Resolves a name to a drawable centred on the origin. Packaged names load a resource,
     * FROM_CANVAS snapshots the board, CUSTOM gives null, and anything else is decoded as a file.
     * The parameter shadows the static image field, so setDrawable2 can pass image2 through the
     * same code. A null argument throws at the first compareTo.
     */
    public static BitmapDrawable getDrawable(String image){
        BitmapDrawable head = null;
        // Each branch bounds the drawable from -radius to +radius on both axes, where radius is
        // the stroke width truncated to int. A stroke width of 12.7 gives radius 12, a 24 by 24
        // square centred on the origin. A stroke width below 1 gives an empty 0 by 0 box.
        if(image.compareTo(IMAGE_1)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            // The cast requires the resource to inflate as a BitmapDrawable; a resource of any
            // other drawable type throws ClassCastException here.
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.bubble);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(FROM_CANVAS)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            Bitmap b = Bitmap.createBitmap(100,100,Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            BitmapDrawable d = new BitmapDrawable(Main.res, MainView.board);
            int iw = MainView.board.getWidth();
            int ih = MainView.board.getHeight();
            float r = 1;
            // (100/iw)*ih < 100 holds exactly when the board is wider than tall, and then the
            // width is fitted; otherwise the height is. For an 800 by 600 board, 100/800*600 = 75
            // < 100, so r = 0.125, w = 100 and h = 75.
            if((100f/iw)*ih < 100) r = 100f/iw;
            else r = 100f/ih;
            int w = (int)(iw*r);
            int h = (int)(ih*r);
            // The bounds straddle the origin, and the translate by 50,50 moves that origin to the
            // thumbnail's centre. Integer halving can trim a pixel: h = 75 gives bounds -37 to 37,
            // 74 pixels tall.
            d.setBounds(-w/2,-h/2,w/2,h/2);
            // save and restore keep the translation from affecting anything else later drawn on
            // this canvas.
            c.save();
            c.translate(50,50);
            d.draw(c);
            c.restore();
            // The thumbnail bitmap b becomes the head's pixels and is then bounded by the stroke
            // radius like the resource heads.
            head = new BitmapDrawable(b);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEST_1)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.t4a);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEST_2)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.t4);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(PENCIL_4)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.p4);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(PENCIL_7)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.p7);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(PENCIL_9)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.p9);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(PENCIL_10)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.p_h);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(PENCIL_11)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.p11);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(PENCIL_12)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.p_b);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(PENCIL_13)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.p_bb);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(PENCIL_8B)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.p_bb);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(PENCIL_6B)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.p_b);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(PENCIL_4B)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.sponge_5);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(PENCIL_2B)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.p11);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(PENCIL_HB)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.s1);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(PENCIL_2H)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.p_h);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(PENCIL_4H)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.p4);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(PENCIL_6H)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.spray_1);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(PENCIL_8H)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.spray_1a);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SPRAY_1)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.s1);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SPRAY_2)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.s2);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SPRAY_3)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.s3);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SPRAY_4)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.s4);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SPRAY_5)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.s5);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SPRAY_6)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.s6);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SPRAY_7)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.s7);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SPRAY_9)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.s9);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SPRAY_10)==0) {
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.s10);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SPONGE_1)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.sponge_1);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SPONGE_2)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.sponge_2);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SPONGE_3)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.sponge_3);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SPONGE_4)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.sponge_4);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SPONGE_5)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.sponge_5);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SPONGE_6)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.sponge_6);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(NO_HEAD)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.no_head);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(CALLIGRAPHY_1)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.calligraphy_1);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(CALLIGRAPHY_2)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.calligraphy_2);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(CALLIGRAPHY_3)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.calligraphy_3);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(CALLIGRAPHY_4)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.calligraphy_4);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(CALLIGRAPHY_5)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.calligraphy_5);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(CALLIGRAPHY_6)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.calligraphy_6);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(CALLIGRAPHY_7)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.calligraphy_7);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(CALLIGRAPHY_8)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.calligraphy_8);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(CALLIGRAPHY_9)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.calligraphy_9);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(CALLIGRAPHY_10)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.calligraphy_11);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_CHECKERBOARD)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.checkerboard);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_CIRCLE_FILLED)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.circle_fill);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_CIRCLE_STROKE)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.circle_stroke);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_CRESCENT_FILLED)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.crescent_fill);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_CRESCENT_STROKE)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.crescent_stroke);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_DIAMOND_FILLED)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.diamond_fill);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_DIAMOND_STROKE)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.diamond_stroke);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_HEXAGON_FILLED)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.hexagon_fill);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_HEXAGON_STROKE)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.hexagon_stroke);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_OCTAGON_FILLED)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.octagon_fill);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_OCTAGON_STROKE)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.octagon_stroke);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_OVAL_FILLED)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.oval_fill);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_OVAL_STROKE)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.oval_stroke);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_PENTAGON_FILLED)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.pentagon_fill);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_PENTAGON_STROKE)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.pentagon_stroke);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_SQUARE_FILLED)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.square_fill);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_SQUARE_STROKE)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.square_stroke);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_STAR_FILLED)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.star_fill);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_STAR_STROKE)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.star_stroke);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_TRIANGLE_FILLED)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.triangle_fill);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_TRIANGLE_STROKE)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.triangle_stroke);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_CLUB)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.club);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_HEART)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.heart);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_RAINDROP)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.raindrop);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_ROUND_STAR)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.sunburst);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_SPADES)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.spade);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_SWIRLY)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.swirly_fill);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_MUSIC_NOTE)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.musicnote);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(SHAPE_MUSIC_NOTE2)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.musicnote_2);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_1)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_1);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_1A)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_1a);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_2)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_2);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_2A)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_2a);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_3)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_3);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_3A)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_3a);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_4)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_4);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_4A)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_4a);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_5)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_5);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_5A)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_5a);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_6)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_6);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_6A)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_6a);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_7)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_7);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_7A)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_7a);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_8)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_8);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_8A)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_8a);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_9)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_9);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_9A)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_9a);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_10)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_10);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_10A)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_10a);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_11)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_11);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_11A)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_11a);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_12)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_12);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_12A)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_12a);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_13)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_13);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_13A)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_13a);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_14)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_14);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_14A)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_14a);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_15)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_15);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_15A)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_15a);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_16)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_16);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_16A)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_16a);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_17)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_17);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_17A)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.texture_17a);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_18)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.charc_1);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_18A)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.charc_1a);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_19)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.charc_2);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_19A)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.charc_2a);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_20)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.fiber_1);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(TEXTURE_20A)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = (BitmapDrawable)Main.res.getDrawable(R.drawable.fiber_1a);
            head.setBounds(-radius, -radius, radius, radius);
        }else if(image.compareTo(CUSTOM)==0){
            int radius = (int)PaintManager.paint.getStrokeWidth();
        }else{
            // any other name is a file path; decode it downsampled to about 200px
            Bitmap bit = null;
            try {
                // The path is used twice: decodeFile reads only the image's dimensions, and the
                // pixels are then read through contentResolver from a file URI built from the same
                // path.
                File f = new File(image);
                Uri uri = Uri.fromFile(f);
                BitmapFactory.Options o = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without
                // allocating pixels. The flag is cleared afterwards so that the second decode
                // produces a real bitmap.
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(image, o);
                o.inJustDecodeBounds = false;
                // The sample size is sized from the shorter side. It stays 1 up to 200 pixels and
                // otherwise steps up by 2 until that side divided by the scale is 200 or less. For
                // w = 1000 the steps are 2 (500), 4 (250) and 6 (166), so the scale becomes 6.
                int w = Math.min(o.outWidth, o.outHeight);
                int scale = 1;
                if(w > 200){
                    scale = 2;
                    while(w/scale > 200){
                        scale+=2;
                    }
                }
                o.inSampleSize = scale;
                // If openInputStream throws FileNotFoundException, the catch below only prints it
                // and bit stays null.
                bit = BitmapFactory.decodeStream(contentResolver.openInputStream(uri), null, o);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // This code runs even after a failed decode, so the returned drawable may wrap a null
            // bitmap; callers that install it check getBitmap for that reason.
            int radius = (int)PaintManager.paint.getStrokeWidth();
            head = new BitmapDrawable(bit);
            head.setBounds(-radius, -radius, radius, radius);
        }
        return head;
    }

    /**
     * Wraps the bitmap from BrushManager.loadHead as a resource-aware drawable and installs it as
     * the head. On an IOException the error is only printed, and the head is left unchanged.
     */
    public static void loadCustom(String filename){
        BitmapDrawable head0 = null;
        try {
            head0 = new BitmapDrawable(Main.res, BrushManager.loadHead(filename));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        BrushEngine.setHead(head0.getBitmap());
    }

    /**
     * Draws a soft round head into a 100 by 100 bitmap and installs it. The radial gradient holds
     * black at alpha midFade*255 from the centre out to posOfMid of the radius, then fades to
     * fully transparent at the edge. posOfMid is expected between 0 and 1 so the three stops stay
     * in increasing order.
     */
    public static void createDefault(float midFade, float posOfMid){
        Bitmap b = Bitmap.createBitmap(100,100, Bitmap.Config.ARGB_8888);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Example: midFade 0.5 and posOfMid 0.3 give alpha 127 within 15 pixels of the centre,
        // falling linearly to 0 at 50 pixels. CLAMP extends the transparent end stop into the
        // corners beyond the radius.
        p.setShader(new RadialGradient(50,50,50,
                new int[]{Color.argb((int)(midFade * 255),0,0,0), Color.argb((int)(midFade * 255),0,0,0), Color.argb(0,0,0,0)},
                new float[]{0,posOfMid,1}, Shader.TileMode.CLAMP));
        Canvas c = new Canvas(b);
        // drawPaint covers the whole bitmap with the shader, so every pixel, corners included,
        // takes its value from the gradient.
        c.drawPaint(p);
        BrushEngine.setHead(b);
    }

    /**
     * Builds the same kind of round head as the other createDefault, but shapes the falloff with
     * 20 stops taken from the interpolator instead of a single midpoint.
     */
    public static void createDefault(float fade, Interpolator interpolator) {
        int sampleNum = 20;
        float[] positions = new float[sampleNum];
        int[] colors = new int[sampleNum];
        // The loop fills stops 0 to 18 at positions i/20 (0, 0.05, up to 0.9); the last stop is
        // set after the loop so the edge is always transparent.
        for (int i = 0; i < sampleNum - 1; i++) {
            positions[i] = (float) i / sampleNum;
            // Each alpha is 255 minus the interpolator's value for step i of 20 on a 255 range,
            // scaled by fade and truncated to int. For example, an interpolated value of 55 with
            // fade 0.5 gives (255 - 55) * 0.5 = 100.
            colors[i] = Color.argb((int) ((255 - (interpolator.interpolate(255f, i, sampleNum))) * fade), 0, 0, 0);
        }
        // Forcing position 1 and alpha 0 here means the gradient ends transparent at the full
        // radius whatever the interpolator returns.
        positions[sampleNum - 1] = 1;
        colors[sampleNum - 1] = Color.argb(0, 0, 0, 0);
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setShader(new RadialGradient(50, 50, 50,
                colors, positions, Shader.TileMode.CLAMP));
        Canvas c = new Canvas(b);
        c.drawPaint(p);
        BrushEngine.setHead(b);
    }

    /**
     * Decodes the file at imageUri downsampled to the screen size and returns it. It returns null
     * when imageUri is null or empty or when the file cannot be opened, and it leaves every static
     * field unchanged.
     */
    public static Bitmap getImage(){
        Bitmap bit = null;
        if(imageUri != null && imageUri.compareTo("") != 0) {
            try {
                File f = new File(imageUri);
                Uri uri = Uri.fromFile(f);
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imageUri, o);
                o.inJustDecodeBounds = false;
                // Like getDrawable's file branch, it reads the dimensions first and derives the
                // sample size from the shorter side.
                int w = Math.min(o.outWidth, o.outHeight);
                int scale = 1;
                // downsample to about 1.5 times the screen size
                int size = (int)Math.min(Camera.screen_w*1.5f, Camera.screen_h*1.5f);
                // Here the scale doubles instead of stepping by 2. On a 1080 by 1920 screen, size
                // = 1620; a shorter side of 4000 gives 2000 at scale 2 and 1000 at scale 4, so
                // scale 4 is used.
                if (w > size) {
                    scale = 2;
                    while (w / scale > size) {
                        scale = scale * 2;
                    }
                }
                o.inSampleSize = scale;
                // Pixels are read through contentResolver from a file URI; a FileNotFoundException
                // is only printed, and the method then returns null.
                bit = BitmapFactory.decodeStream(contentResolver.openInputStream(uri), null, o);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return bit;
    }

    /**
     * Maps a numeric brush ID to a drawable resource ID using a fixed table of non-contiguous IDs.
     */
    public static int getHeadId(int brushID){
        // p9 is the fallback, so an ID with no case, such as 7, returns R.drawable.p9 rather than
        // failing. Some IDs share a resource, for example 244 and 245.
        int id = R.drawable.p9;
        switch(brushID){
            case 0: id = R.drawable.head_bristle; break;
            case 1: id = R.drawable.head_airbrush; break;
            case 2: id = R.drawable.s2; break;
            case 3: id = R.drawable.s3; break;
            case 4: id = R.drawable.s4; break;
            case 5: id = R.drawable.s5; break;
            case 6: id = R.drawable.head_chalk; break;
            case 13: id = R.drawable.free_poly; break;
            case 21: id = R.drawable.head_graphicpen; break;
            case 22: id = R.drawable.head_rake; break;
            case 23: id = R.drawable.head_charcoal; break;
            case 30: id = R.drawable.head_sprayer; break;
            case 31: id = R.drawable.head_marker; break;
            case 32: id = R.drawable.head_fur; break;
            case 33: id = R.drawable.s6; break;
            case 34: id = R.drawable.s7; break;
            case 35: id = R.drawable.head_ink; break;
            case 36: id = R.drawable.head_pen; break;
            case 37: id = R.drawable.head_bristle2; break;
            case 38: id = R.drawable.head_tube; break;
            case 39: id = R.drawable.head_felt; break;
            case 50: id = R.drawable.head_watercolor; break;
            case 101: id = R.drawable.text_head; break;
            case 200: id = R.drawable.pencil_8b; break;
            case 201: id = R.drawable.pencil_6b; break;
            case 202: id = R.drawable.pencil_4b; break;
            case 203: id = R.drawable.pencil_2b; break;
            case 204: id = R.drawable.pencil_hb; break;
            case 205: id = R.drawable.pencil_2h; break;
            case 206: id = R.drawable.pencil_4h; break;
            case 207: id = R.drawable.pencil_6h; break;
            case 208: id = R.drawable.pencil_8h; break;
            case 220: id = R.drawable.calligraphy_1; break;
            case 221: id = R.drawable.calligraphy_2; break;
            case 222: id = R.drawable.calligraphy_3; break;
            case 223: id = R.drawable.calligraphy_4; break;
            case 224: id = R.drawable.calligraphy_5; break;
            case 225: id = R.drawable.calligraphy_6; break;
            case 226: id = R.drawable.calligraphy_7; break;
            case 227: id = R.drawable.calligraphy_8; break;
            case 228: id = R.drawable.calligraphy_9; break;
            case 229: id = R.drawable.calligraphy_11; break;
            case 240: id = R.drawable.odyssey; break;
            case 241: id = R.drawable.atari; break;
            case 242: id = R.drawable.nintendo; break;
            case 243: id = R.drawable.sega; break;
            case 244: id = R.drawable.playstation; break;
            case 245: id = R.drawable.playstation; break;
            case 246: id = R.drawable.pixel_circle_full; break;
            case 247: id = R.drawable.pixel_circle_and; break;
            case 248: id = R.drawable.pixel_circle_or; break;
            case 249: id = R.drawable.pixel_circle_nor; break;
            case 250: id = R.drawable.pixel_circle_lines; break;
            case 251: id = R.drawable.pixel_circle_random; break;
            case 252: id = R.drawable.pixel_square_full; break;
            case 253: id = R.drawable.pixel_square_and; break;
            case 254: id = R.drawable.pixel_square_or; break;
            case 255: id = R.drawable.pixel_square_nor; break;
            case 256: id = R.drawable.pixel_square_lines; break;
            case 257: id = R.drawable.pixel_square_random; break;
            case 280: id = R.drawable.sponge_1; break;
            case 281: id = R.drawable.sponge_2; break;
            case 282: id = R.drawable.sponge_3; break;
            case 283: id = R.drawable.sponge_4; break;
            case 284: id = R.drawable.sponge_5; break;
            case 285: id = R.drawable.sponge_6; break;
            case 300: id = R.drawable.checkerboard; break;
            case 301: id = R.drawable.circle_fill; break;
            case 302: id = R.drawable.circle_stroke; break;
            case 303: id = R.drawable.club; break;
            case 304: id = R.drawable.crescent_fill; break;
            case 305: id = R.drawable.crescent_stroke; break;
            case 306: id = R.drawable.diamond_fill; break;
            case 307: id = R.drawable.diamond_stroke; break;
            case 308: id = R.drawable.heart; break;
            case 309: id = R.drawable.hexagon_fill; break;
            case 310: id = R.drawable.hexagon_stroke; break;
            case 311: id = R.drawable.musicnote; break;
            case 312: id = R.drawable.musicnote_2; break;
            case 313: id = R.drawable.octagon_fill; break;
            case 314: id = R.drawable.octagon_stroke; break;
            case 315: id = R.drawable.oval_fill; break;
            case 316: id = R.drawable.oval_stroke; break;
            case 317: id = R.drawable.pentagon_fill; break;
            case 318: id = R.drawable.pentagon_stroke; break;
            case 319: id = R.drawable.raindrop; break;
            case 320: id = R.drawable.sunburst; break;
            case 321: id = R.drawable.spade; break;
            case 322: id = R.drawable.square_fill; break;
            case 323: id = R.drawable.square_stroke; break;
            case 324: id = R.drawable.star_fill; break;
            case 325: id = R.drawable.star_stroke; break;
            case 326: id = R.drawable.swirly_fill; break;
            case 327: id = R.drawable.triangle_fill; break;
            case 328: id = R.drawable.triangle_stroke; break;
            case 400: id = R.drawable.texture_1; break;
            case 401: id = R.drawable.texture_2; break;
            case 402: id = R.drawable.texture_3; break;
            case 403: id = R.drawable.texture_4; break;
            case 404: id = R.drawable.texture_5; break;
            case 405: id = R.drawable.texture_6; break;
            case 406: id = R.drawable.texture_7; break;
            case 407: id = R.drawable.texture_8; break;
            case 408: id = R.drawable.texture_9; break;
            case 409: id = R.drawable.texture_10; break;
            case 410: id = R.drawable.texture_11; break;
            case 411: id = R.drawable.texture_12; break;
            case 412: id = R.drawable.texture_13; break;
            case 413: id = R.drawable.texture_14; break;
            case 414: id = R.drawable.texture_15; break;
            case 415: id = R.drawable.texture_16; break;
            case 416: id = R.drawable.texture_17; break;
            case 417: id = R.drawable.charc_1; break;
            case 418: id = R.drawable.charc_2; break;
            case 419: id = R.drawable.fiber_1; break;
            case 500: id = R.drawable.head_bristle_round; break;
            case 501: id = R.drawable.head_dry_brush; break;
            case 502: id = R.drawable.sketcher; break;
            case 503: id = R.drawable.circles_grid; break;
            case 504: id = R.drawable.squares_grid; break;
            case 505: id = R.drawable.lines_grid; break;
            case 506: id = R.drawable.go_grid; break;
            case 507: id = R.drawable.poly_grapes; break;
            case 508: id = R.drawable.pi; break;
            case 509: id = R.drawable.head_sharpie; break;
            case 510: id = R.drawable.quill_pen; break;
            default: break;
        }
        return id;
    }

    /**
     * Installs a bitmap the caller has already built, with no sizing or null check here, so
     * whatever BrushEngine.setHead does with null also applies.
     */
    public static void setHead(Bitmap b){
        BrushEngine.setHead(b);
    }

}
