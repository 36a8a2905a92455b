/*
 * Keeps the drawing app's brush selection as shared static state and turns brush type ids into
 * brush objects. init loads saved settings from the default SharedPreferences into this class and
 * into LazyFinger, FatFinger, Symmetry, MainView, Brush and Pressure, then calls create. create
 * builds the brush through getBrush, wraps it in a SoftEraser while the view is in erase mode, and
 * writes the settings back. init must run first, because getBrush hands prefs to each brush's
 * load. Brush files and a five-slot history of recent brushes are also read and written here.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.preference.PreferenceManager;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.FatFinger;
import com.drabelio.sketch.brushes.LazyFinger;
import com.drabelio.sketch.brushes.Symmetry;
import com.drabelio.sketch.brushes.calligraphy.Calligraphy1;
import com.drabelio.sketch.brushes.calligraphy.Calligraphy10;
import com.drabelio.sketch.brushes.calligraphy.Calligraphy2;
import com.drabelio.sketch.brushes.calligraphy.Calligraphy3;
import com.drabelio.sketch.brushes.calligraphy.Calligraphy4;
import com.drabelio.sketch.brushes.calligraphy.Calligraphy5;
import com.drabelio.sketch.brushes.calligraphy.Calligraphy6;
import com.drabelio.sketch.brushes.calligraphy.Calligraphy7;
import com.drabelio.sketch.brushes.calligraphy.Calligraphy8;
import com.drabelio.sketch.brushes.calligraphy.Calligraphy9;
import com.drabelio.sketch.brushes.deco.CirclesGrid;
import com.drabelio.sketch.brushes.deco.GoGrid;
import com.drabelio.sketch.brushes.deco.LineGrid;
import com.drabelio.sketch.brushes.deco.Pi;
import com.drabelio.sketch.brushes.deco.PolyGrapes;
import com.drabelio.sketch.brushes.deco.SquaresGrid;
import com.drabelio.sketch.brushes.harmony.Shader;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.Standard;
import com.drabelio.sketch.brushes.master.TextBrush;
import com.drabelio.sketch.brushes.miscellaneous.CustomBrush;
import com.drabelio.sketch.brushes.miscellaneous.Eraser;
import com.drabelio.sketch.brushes.miscellaneous.FeltTipPen;
import com.drabelio.sketch.brushes.miscellaneous.Knife;
import com.drabelio.sketch.brushes.miscellaneous.Smudge;
import com.drabelio.sketch.brushes.miscellaneous.SoftEraser;
import com.drabelio.sketch.brushes.miscellaneous.Tube;
import com.drabelio.sketch.brushes.paintbrushes.Bristles;
import com.drabelio.sketch.brushes.paintbrushes.DryBristle;
import com.drabelio.sketch.brushes.paintbrushes.FlatOil;
import com.drabelio.sketch.brushes.paintbrushes.ThickOil;
import com.drabelio.sketch.brushes.particles.Chalk;
import com.drabelio.sketch.brushes.particles.Fur;
import com.drabelio.sketch.brushes.particles.GraphicPen;
import com.drabelio.sketch.brushes.particles.Rake;
import com.drabelio.sketch.brushes.particles.Sprayer;
import com.drabelio.sketch.brushes.pencils.Charcoal;
import com.drabelio.sketch.brushes.pencils.Pencil2B;
import com.drabelio.sketch.brushes.pencils.Pencil2H;
import com.drabelio.sketch.brushes.pencils.Pencil4B;
import com.drabelio.sketch.brushes.pencils.Pencil4H;
import com.drabelio.sketch.brushes.pencils.Pencil6B;
import com.drabelio.sketch.brushes.pencils.Pencil6H;
import com.drabelio.sketch.brushes.pencils.Pencil8B;
import com.drabelio.sketch.brushes.pencils.Pencil8H;
import com.drabelio.sketch.brushes.pencils.PencilHB;
import com.drabelio.sketch.brushes.pens.Quill;
import com.drabelio.sketch.brushes.pens.Sharpie;
import com.drabelio.sketch.brushes.pixel.Atari;
import com.drabelio.sketch.brushes.pixel.CustomPixel;
import com.drabelio.sketch.brushes.pixel.Nintendo;
import com.drabelio.sketch.brushes.pixel.Odyssey;
import com.drabelio.sketch.brushes.pixel.PixelCircleAnd;
import com.drabelio.sketch.brushes.pixel.PixelCircleFull;
import com.drabelio.sketch.brushes.pixel.PixelCircleLines;
import com.drabelio.sketch.brushes.pixel.PixelCircleNor;
import com.drabelio.sketch.brushes.pixel.PixelCircleOr;
import com.drabelio.sketch.brushes.pixel.PixelCircleRandom;
import com.drabelio.sketch.brushes.pixel.PixelSquareAnd;
import com.drabelio.sketch.brushes.pixel.PixelSquareFull;
import com.drabelio.sketch.brushes.pixel.PixelSquareLines;
import com.drabelio.sketch.brushes.pixel.PixelSquareNor;
import com.drabelio.sketch.brushes.pixel.PixelSquareOr;
import com.drabelio.sketch.brushes.pixel.PixelSquareRandom;
import com.drabelio.sketch.brushes.pixel.Playstation;
import com.drabelio.sketch.brushes.pixel.Sega;
import com.drabelio.sketch.brushes.shapes.CheckerboardShape;
import com.drabelio.sketch.brushes.shapes.CircleFilledShape;
import com.drabelio.sketch.brushes.shapes.CircleStrokeShape;
import com.drabelio.sketch.brushes.shapes.ClubShape;
import com.drabelio.sketch.brushes.shapes.CrescentFilledShape;
import com.drabelio.sketch.brushes.shapes.CrescentStrokeShape;
import com.drabelio.sketch.brushes.shapes.DiamondFilledShape;
import com.drabelio.sketch.brushes.shapes.DiamondStrokeShape;
import com.drabelio.sketch.brushes.shapes.HeartShape;
import com.drabelio.sketch.brushes.shapes.HexagonFilledShape;
import com.drabelio.sketch.brushes.shapes.HexagonStrokeShape;
import com.drabelio.sketch.brushes.shapes.MusicNoteShape;
import com.drabelio.sketch.brushes.shapes.MusicNoteShape2;
import com.drabelio.sketch.brushes.shapes.OctagonFilledShape;
import com.drabelio.sketch.brushes.shapes.OctagonStrokeShape;
import com.drabelio.sketch.brushes.shapes.OvalFilledShape;
import com.drabelio.sketch.brushes.shapes.OvalStrokeShape;
import com.drabelio.sketch.brushes.shapes.PentagonFilledShape;
import com.drabelio.sketch.brushes.shapes.PentagonStrokeShape;
import com.drabelio.sketch.brushes.shapes.RaindropShape;
import com.drabelio.sketch.brushes.shapes.RoundStarShape;
import com.drabelio.sketch.brushes.shapes.SpadesShape;
import com.drabelio.sketch.brushes.shapes.SquareFilledShape;
import com.drabelio.sketch.brushes.shapes.SquareStrokeShape;
import com.drabelio.sketch.brushes.shapes.StarFilledShape;
import com.drabelio.sketch.brushes.shapes.StarStrokeShape;
import com.drabelio.sketch.brushes.shapes.SwirlyShape;
import com.drabelio.sketch.brushes.shapes.TriangleFilledShape;
import com.drabelio.sketch.brushes.shapes.TriangleStrokeShape;
import com.drabelio.sketch.brushes.standard.Airbrush;
import com.drabelio.sketch.brushes.standard.Burlap;
import com.drabelio.sketch.brushes.standard.Cloudy;
import com.drabelio.sketch.brushes.standard.Fibers;
import com.drabelio.sketch.brushes.standard.Gothic;
import com.drabelio.sketch.brushes.standard.Pixelated;
import com.drabelio.sketch.brushes.standard.Scratchy;
import com.drabelio.sketch.brushes.standard.Sponge1;
import com.drabelio.sketch.brushes.standard.Sponge2;
import com.drabelio.sketch.brushes.standard.Sponge3;
import com.drabelio.sketch.brushes.standard.Sponge4;
import com.drabelio.sketch.brushes.standard.Sponge5;
import com.drabelio.sketch.brushes.standard.Sponge6;
import com.drabelio.sketch.brushes.texture.Texture1;
import com.drabelio.sketch.brushes.texture.Texture10;
import com.drabelio.sketch.brushes.texture.Texture11;
import com.drabelio.sketch.brushes.texture.Texture12;
import com.drabelio.sketch.brushes.texture.Texture13;
import com.drabelio.sketch.brushes.texture.Texture14;
import com.drabelio.sketch.brushes.texture.Texture15;
import com.drabelio.sketch.brushes.texture.Texture16;
import com.drabelio.sketch.brushes.texture.Texture17;
import com.drabelio.sketch.brushes.texture.Texture18;
import com.drabelio.sketch.brushes.texture.Texture19;
import com.drabelio.sketch.brushes.texture.Texture2;
import com.drabelio.sketch.brushes.texture.Texture20;
import com.drabelio.sketch.brushes.texture.Texture3;
import com.drabelio.sketch.brushes.texture.Texture4;
import com.drabelio.sketch.brushes.texture.Texture5;
import com.drabelio.sketch.brushes.texture.Texture6;
import com.drabelio.sketch.brushes.texture.Texture7;
import com.drabelio.sketch.brushes.texture.Texture8;
import com.drabelio.sketch.brushes.texture.Texture9;
import com.drabelio.sketch.brushes.vector.BallPointPen;
import com.drabelio.sketch.brushes.vector.FreePoly;
import com.drabelio.sketch.brushes.vector.Marker;
import com.drabelio.sketch.brushes.watercolor.RoundWatercolor;
import com.drabelio.sketch.brushes.watercolor.TaperedInk;

import custom.utils.Debugger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Every field and method is static, so the whole app shares one current type, one brush and one
 * prefs handle, and a change made through any caller is seen by all the others.
 */
public class BrushManager {
    //Brush Types
    public static final int OIL_BRUSH = 0;
    /**
     * The int ids are the keys that getBrush switches on and that are stored under PREF_BRUSH_TYPE
     * and in the history slots. Their values must stay unique among the ids used as switch cases,
     * because duplicate case labels do not compile. Ids with no case in getBrush, such as
     * AIRBRUSH, MARKER, BRISTLE, SPRAYER, WATER_COLOR or SIMPLE, fall to the default branch and
     * produce null. AIR_BRUSH (1) is the one that builds an Airbrush.
     */
    public static final int AIR_BRUSH = 1;
    public static final int CLOUDY = 2;
    public static final int GOTHIC = 3;
    public static final int SCRATCHY = 4;
    public static final int BURLAP = 5;
    public static final int CHALK = 6;
    public static final int MARKER = 7;
    public static final int BRISTLE = 8;
    public static final int SPRAYER = 9;
    public static final int AIRBRUSH = 10;
    public static final int WATER_COLOR = 11;
    public static final int STANDARD = 12;
    public static final int FREE_POLY = 13;
    public static final int SIMPLE = 18;
    public static final int IMAGE_RUBBER = 19;
    public static final int SYMMETRY = 20;
    public static final int GRAPHIC_PEN = 21;
    public static final int RAKE = 22;
    public static final int CHARCOAL = 23;
    /**
     * PARTICLE_SPRAYER, not SPRAYER, is the id that getBrush turns into a Sprayer, and
     * VECTOR_TAPERED and VECTOR_PEN build a Marker and a BallPointPen.
     */
    public static final int PARTICLE_SPRAYER = 30;
    public static final int VECTOR_TAPERED = 31;
    public static final int FUR = 32;
    public static final int PIXELATED = 33;
    public static final int FIBERS = 34;
    public static final int INDIAN_INK = 35;
    public static final int VECTOR_PEN = 36;
    public static final int FLAT_OIL = 37;
    public static final int TUBE = 38;
    public static final int FELT_TIP = 39;
    public static final int FELT_PEN = 40;

    /**
     * QUILL lies outside the 500 to 509 run that sits below it. New ids only need to stay
     * distinct, not contiguous.
     */
    public static final int QUILL = 510;

    /**
     * These negative ids are tool modes rather than painting brushes. setPreviousBrush refuses to
     * remember any of the three, and create checks SOFT_ERASER so that it does not wrap an eraser
     * inside another eraser.
     */
    public static final int KNIFE = -1;
    public static final int SOFT_ERASER = -2;
    public static final int ERASER = -3;

    public static final int TUBE_BRUSH = 42;
    public static final int ROUND_WATERCOLOR = 50;
    public static final int BRISTLES = 500;
    public static final int DRY_BRISTLES = 501;
    public static final int SKETCHER = 502;
    public static final int CIRCLES_GRID = 503;
    public static final int SQUARES_GRID = 504;
    public static final int LINES_GRID = 505;
    public static final int GO_GRID = 506;
    public static final int GRAPES = 507;
    public static final int PI = 508;
    public static final int SHARPIE = 509;

    /**
     * PENCIL is the generic pencil id. init substitutes it for SMUDGE and for a custom brush with
     * no saved name, and getBrush builds a Pencil8B for it, as it does for PENCIL_8B. isPencil
     * tests only the nine graded ids, so it returns false when type is PENCIL.
     */
    public static final int PENCIL = 41;

    /**
     * Each graded pencil has an id, a size and an alpha. Size and alpha fall from the soft grades
     * to the hard ones: PENCIL_8B is 60 and 200, PENCIL_HB is 44 and 85, and PENCIL_8H is 30 and
     * 15.
     */
    public static final int PENCIL_2B = 203;
    public static final int PENCIL_2B_SIZE = 48;
    public static final int PENCIL_2B_ALPHA = 100;
    public static final int PENCIL_HB = 204;
    public static final int PENCIL_HB_SIZE = 44;
    public static final int PENCIL_HB_ALPHA = 85;

    public static final int PENCIL_2H = 205;
    public static final int PENCIL_2H_SIZE = 42;
    public static final int PENCIL_2H_ALPHA = 61;

    public static final int PENCIL_4H = 206;
    public static final int PENCIL_4H_SIZE = 37;
    public static final int PENCIL_4H_ALPHA = 47;

    public static final int PENCIL_6H = 207;
    public static final int PENCIL_6H_SIZE = 33;
    public static final int PENCIL_6H_ALPHA = 28;

    public static final int PENCIL_8H = 208;
    public static final int PENCIL_8H_SIZE = 30;
    public static final int PENCIL_8H_ALPHA = 15;

    public static final int PENCIL_4B = 202;
    public static final int PENCIL_4B_SIZE = 51;
    public static final int PENCIL_4B_ALPHA = 120;

    public static final int PENCIL_6B = 201;
    public static final int PENCIL_6B_SIZE = 55;
    public static final int PENCIL_6B_ALPHA = 148;


    public static final int PENCIL_8B = 200;
    public static final int PENCIL_8B_SIZE = 60;
    public static final int PENCIL_8B_ALPHA = 200;
    /**
     * These are the shared pencil defaults. Of this group, only PENCIL_BLEND_STRENGTH (125) is
     * read in this class, where init copies it into Brush.blendStrength.
     */
    public static final int PENCIL_OPACITY = 200;
    public static final boolean PENCIL_FADE = false;
    public static final float PENCIL_SIZE = 40f;
    public static final float PENCIL_SPREAD = 0.8f;
    public static final int PENCIL_BLEND_STRENGTH = 125;
    public static final boolean PENCIL_TAPER = false;
    public static final int PENCIL_ROLL = 2;

    /**
     * The calligraphy ids run 220 to 229. isBrushLocked covers CALLIGRAPHY_2 to CALLIGRAPHY_10 but
     * not CALLIGRAPHY_1.
     */
    public static final int CALLIGRAPHY_1 = 220;
    public static final int CALLIGRAPHY_2 = 221;
    public static final int CALLIGRAPHY_3 = 222;
    public static final int CALLIGRAPHY_4 = 223;
    public static final int CALLIGRAPHY_5 = 224;
    public static final int CALLIGRAPHY_6 = 225;
    public static final int CALLIGRAPHY_7 = 226;
    public static final int CALLIGRAPHY_8 = 227;
    public static final int CALLIGRAPHY_9 = 228;
    public static final int CALLIGRAPHY_10 = 229;

    /**
     * The console-style pixel ids run 240 to 245. isPixelBrush accepts 240 to 244 only, so
     * CUSTOM_PIXEL and the PIXEL_CIRCLE and PIXEL_SQUARE ids below all return false there.
     */
    public static final int ODYSSEY = 240;
    public static final int ATARI = 241;
    public static final int NINTENDO = 242;
    public static final int SEGA = 243;
    public static final int PLAYSTATION = 244;
    public static final int CUSTOM_PIXEL = 245;

    /**
     * All twelve PIXEL_CIRCLE and PIXEL_SQUARE ids, 246 to 257, are on the locked list in
     * isBrushLocked.
     */
    public static final int PIXEL_CIRCLE_FULL = 246;
    public static final int PIXEL_CIRCLE_AND = 247;
    public static final int PIXEL_CIRCLE_OR = 248;
    public static final int PIXEL_CIRCLE_NOR = 249;
    public static final int PIXEL_CIRCLE_LINES = 250;
    public static final int PIXEL_CIRCLE_RANDOM = 251;

    public static final int PIXEL_SQUARE_FULL = 252;
    public static final int PIXEL_SQUARE_AND = 253;
    public static final int PIXEL_SQUARE_OR = 254;
    public static final int PIXEL_SQUARE_NOR = 255;
    public static final int PIXEL_SQUARE_LINES = 256;
    public static final int PIXEL_SQUARE_RANDOM = 257;

    /**
     * A saved SMUDGE type is not restored at startup: init replaces it with PENCIL before the
     * first brush is built.
     */
    public static final int SMUDGE = 290;

    public static final int SPONGE_1 = 280;
    public static final int SPONGE_2 = 281;
    public static final int SPONGE_3 = 282;
    public static final int SPONGE_4 = 283;
    public static final int SPONGE_5 = 284;
    public static final int SPONGE_6 = 285;

    /**
     * The texture ids run 400 to 419, and every one of them is on the locked list.
     */
    public static final int TEXTURE_1 = 400;
    public static final int TEXTURE_2 = 401;
    public static final int TEXTURE_3 = 402;
    public static final int TEXTURE_4 = 403;
    public static final int TEXTURE_5 = 404;
    public static final int TEXTURE_6 = 405;
    public static final int TEXTURE_7 = 406;
    public static final int TEXTURE_8 = 407;
    public static final int TEXTURE_9 = 408;
    public static final int TEXTURE_10 = 409;
    public static final int TEXTURE_11 = 410;
    public static final int TEXTURE_12 = 411;
    public static final int TEXTURE_13 = 412;
    public static final int TEXTURE_14 = 413;
    public static final int TEXTURE_15 = 414;
    public static final int TEXTURE_16 = 415;
    public static final int TEXTURE_17 = 416;
    public static final int TEXTURE_18 = 417;
    public static final int TEXTURE_19 = 418;
    public static final int TEXTURE_20 = 419;

    /**
     * The shape ids run 300 to 328, which is 29 values, and every one of them is on the locked
     * list.
     */
    public static final int SHAPE_CHECKERBOARD = 300;
    public static final int SHAPE_CIRCLE_FILLED = 301;
    public static final int SHAPE_CIRCLE_STROKE = 302;
    public static final int SHAPE_CLUB = 303;
    public static final int SHAPE_CRESCENT_FILLED = 304;
    public static final int SHAPE_CRESCENT_STROKE = 305;
    public static final int SHAPE_DIAMOND_FILLED = 306;
    public static final int SHAPE_DIAMOND_STROKE = 307;
    public static final int SHAPE_HEART = 308;
    public static final int SHAPE_HEXAGON_FILLED = 309;
    public static final int SHAPE_HEXAGON_STROKE = 310;
    public static final int SHAPE_MUSIC_NOTE = 311;
    public static final int SHAPE_MUSIC_NOTE2 = 312;
    public static final int SHAPE_OCTAGON_FILLED = 313;
    public static final int SHAPE_OCTAGON_STROKE = 314;
    public static final int SHAPE_OVAL_FILLED = 315;
    public static final int SHAPE_OVAL_STROKE = 316;
    public static final int SHAPE_PENTAGON_FILLED = 317;
    public static final int SHAPE_PENTAGON_STROKE = 318;
    public static final int SHAPE_RAINDROP = 319;
    public static final int SHAPE_ROUND_STAR = 320;
    public static final int SHAPE_SPADES = 321;
    public static final int SHAPE_SQUARE_FILLED = 322;
    public static final int SHAPE_SQUARE_STROKE = 323;
    public static final int SHAPE_STAR_FILLED = 324;
    public static final int SHAPE_STAR_STROKE = 325;
    public static final int SHAPE_SWIRLY = 326;
    public static final int SHAPE_TRIANGLE_FILLED = 327;
    public static final int SHAPE_TRIANGLE_STROKE = 328;

    /**
     * Tool and selection ids. getBrush has a case only for TEST_BRUSH, which still returns null,
     * and for TEXT_BRUSH. CUSTOM falls to the default branch, so create falls back to a ThickOil
     * and loadBrush substitutes a CustomBrush.
     */
    public static final int TEST_BRUSH = 99;
    public static final int SCISSORS = 95;
    public static final int TEXT_BRUSH = 101;
    public static final int CUSTOM = 100;
    public static final int LASSO = 98;
    public static final int SELECT_CIRCLE = 93;
    public static final int SELECT_RECT = 94;
    public static final int SELECT_WAND = 96;
    public static final int SELECT_BRUSH = 97;

    /**
     * Written as the first int of every brush file. loadBrush reads it and discards it, so files
     * of any version are parsed with the same layout.
     */
    public static final int CURRENT_VERSION = 1;

    /**
     * Cumulative scale factor that transform multiplies into. It starts at 1 and nothing in this
     * class resets it, so transform(2) followed by transform(0.5) brings it back to 1.
     */
    public static float sizeMul = 1f;

    /**
     * Id of the selected brush. init reads it and create persists it, while isPencil,
     * isVectorBrush and isPixelBrush test it. It can differ from the kind of brush actually built
     * when create has to fall back.
     */
    public static int type;
    /**
     * The active brush instance. In erase mode it is a SoftEraser wrapping the built brush rather
     * than the brush itself.
     */
    public static Brush brush;
    /**
     * Last brush worth returning to. setPreviousBrush skips erasers, the knife and the selection
     * tools, so after using one of those this still holds the painting brush that came before it.
     */
    public static Brush prevBrush;
    /**
     * Not read from prefs: init sets it to true on every start.
     */
    public static boolean freeSmooth;
    public static int eraserBrush;
    public static boolean eraserUseCurrent;
    /**
     * Restored from PREF_IMAGE_PATH with "" as the default and written back by every create call
     * that runs after init.
     */
    public static String imagePath;

    private static PaintTracer pencilPaint;

    /**
     * File name of the selected custom brush, null when there is none. init defaults it to null so
     * that a CUSTOM type with no name can be detected. The history keeps a copy of it in parallel
     * with each slot's type.
     */
    public static String custom_2;

    /**
     * Null until init runs. create guards against that, but getBrush, the history methods and
     * savePrevBrushSettings use prefs directly.
     */
    public static SharedPreferences prefs;

    /**
     * Keys for global settings that init reads and create writes, each paired with the default
     * given at its read.
     */
    public static final String PREF_TOUCH_ACTIVE = "PREF_TOUCH_ACTIVE";
    public static final String PREF_TANGENT_ACTIVE = "PREF_TANGENT_ACTIVE";
    public static final String PREF_SYM_SWEEP = "PREF_SYM_SWEEP";
    public static final String PREF_SYM_RCOUNT = "PREF_SYM_RCOUNT";
    public static final String PREF_SYM_PLANES = "PREF_SYM_PLANES";
    public static final String PREF_SYM_TYPE = "PREF_SYM_TYPE";
    public static final String PREF_PRESSURE_ON = "PREF_PRESSURE_ON";
    public static final String PREF_IMAGE_PATH = "PREF_IMAGE_PATH";
    public static final String PREF_FAT_ACTIVE = "PREF_FAT_ACTIVE";
    public static final String PREF_FAT_ANGLE = "PREF_FAT_ANGLE";
    public static final String PREF_FAT_MAG = "PREF_FAT_MAG";
    public static final String PREF_FAT_MODE = "PREF_FAT_MODE";
    public static final String PREF_LAZY_ACTIVE = "PREF_LAZY_ACTIVE";
    public static final String PREF_LAZY_FILTER = "PREF_LAZY_FILTER";
    public static final String PREF_LAZY_MAG = "PREF_LAZY_MAG";
    public static final String PREF_DRAW_CURSOR = "PREF_DRAW_CURSOR";

    /**
     * Key for custom_2. The five history keys below hold the custom name that goes with the same
     * numbered PREF_BRUSH_HISTORY slot.
     */
    public static final String PREF_CUSTOM = "PREF_CUSTOM";
    public static final String PREF_CUSTOM_BRUSH_HISTORY_1  = "PREF_CUSTOM_BRUSH_HISTORY_1";
    public static final String PREF_CUSTOM_BRUSH_HISTORY_2  = "PREF_CUSTOM_BRUSH_HISTORY_2";
    public static final String PREF_CUSTOM_BRUSH_HISTORY_3  = "PREF_CUSTOM_BRUSH_HISTORY_3";
    public static final String PREF_CUSTOM_BRUSH_HISTORY_4  = "PREF_CUSTOM_BRUSH_HISTORY_4";
    public static final String PREF_CUSTOM_BRUSH_HISTORY_5  = "PREF_CUSTOM_BRUSH_HISTORY_5";

    /**
     * Keys ending in an underscore are prefixes meant to be followed by a suffix. For example,
     * getBrush reads PREF_BRUSH_PRESSURE_EFFECTS_ + "99", which is the key
     * "PREF_BRUSH_PRESSURE_EFFECTS_99".
     */
    public static final String PREF_BRUSH_TYPE = "PREF_BRUSH_TYPE";
    public static final String PREF_BRUSH_PRESSURE_EFFECTS_ = "PREF_BRUSH_PRESSURE_EFFECTS_";
    public static final String PREF_BRUSH_SIZE_ = "PREF_BRUSH_SIZE_";
    public static final String PREF_BRUSH_OPACITY_ = "PREF_BRUSH_OPACITY_";
    public static final String PREF_BRUSH_HEAD_ANGLE_ = "PREF_BRUSH_HEAD_ANGLE_";
    public static final String PREF_BRUSH_HEAD_JITTER_ = "PREF_BRUSH_HEAD_JITTER_";
    public static final String PREF_BRUSH_HEAD_SPIN_ = "PREF_BRUSH_HEAD_SPIN_";
    public static final String PREF_BRUSH_HEAD_ROLL_ = "PREF_BRUSH_HEAD_ROLL_";
    public static final String PREF_BRUSH_HEAD_SPIN_AMOUNT_ = "PREF_BRUSH_HEAD_SPIN_AMOUNT_";
    public static final String PREF_BRUSH_BLEND_SMUDGE_ = "PREF_BRUSH_BLEND_SMUDGE_";
    public static final String PREF_BRUSH_BLEND_STRENGTH_ = "PREF_BRUSH_BLEND_STRENGTH_";
    public static final String PREF_BRUSH_BLEND_FADE_OUT_ = "PREF_BRUSH_BLEND_FADE_OUT_";
    public static final String PREF_BRUSH_BLEND_FADE_RATE_ = "PREF_BRUSH_BLEND_FADE_RATE_";
    public static final String PREF_BRUSH_BLEND_MIX_IN_ = "PREF_BRUSH_BLEND_MIX_IN_";
    public static final String PREF_BRUSH_BLEND_MIX_AMOUNT_ = "PREF_BRUSH_BLEND_MIX_AMOUNT_";
    public static final String PREF_BRUSH_FADE_ENDS_ = "PREF_BRUSH_FADE_ENDS_";
    public static final String PREF_BRUSH_TAPER_ENDS_ = "PREF_BRUSH_TAPER_ENDS_";
    public static final String PREF_BRUSH_SPREAD_ = "PREF_BRUSH_SPREAD_";
    public static final String PREF_BRUSH_FLOW_ = "PREF_BRUSH_FLOW_";
    public static final String PREF_BRUSH_COUNT_ = "PREF_BRUSH_COUNT_";

    /**
     * Recent brush type ids, with slot 1 the newest and slot 5 the oldest. saveBrushToHistory
     * shifts them down one place on each save.
     */
    public static final String PREF_BRUSH_HISTORY_1 = "PREF_BRUSH_HISTORY_1";
    public static final String PREF_BRUSH_HISTORY_2 = "PREF_BRUSH_HISTORY_2";
    public static final String PREF_BRUSH_HISTORY_3 = "PREF_BRUSH_HISTORY_3";
    public static final String PREF_BRUSH_HISTORY_4 = "PREF_BRUSH_HISTORY_4";
    public static final String PREF_BRUSH_HISTORY_5 = "PREF_BRUSH_HISTORY_5";

    /**
     * Must run before getBrush, create or the history methods, since they all need prefs. It reads
     * the saved state, adjusts it, and ends by calling create, which also writes the settings
     * straight back.
     */
    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // OIL_BRUSH is used when no type has been saved, for example on a first run.
        type = prefs.getInt(PREF_BRUSH_TYPE, OIL_BRUSH);
        //start with free smooth on
        freeSmooth = true;
        imagePath = prefs.getString(PREF_IMAGE_PATH, "");

        // A null default, rather than "", is what lets the CUSTOM check further down tell that no
        // custom brush name was ever stored.
        custom_2 = prefs.getString(PREF_CUSTOM, null);

        LazyFinger.active = prefs.getBoolean(PREF_LAZY_ACTIVE, false);
        LazyFinger.radius = prefs.getInt(PREF_LAZY_MAG, 40);

        FatFinger.active = prefs.getBoolean(PREF_FAT_ACTIVE, false);
        FatFinger.mode = prefs.getInt(PREF_FAT_MODE, 0);
        FatFinger.fatMag = prefs.getInt(PREF_FAT_MAG, 100);
        FatFinger.angleOffset = prefs.getInt(PREF_FAT_ANGLE, 0);

        // The symmetry defaults are 10 repetitions, three planes and a sweep of 2π, which is a
        // full turn.
        Symmetry.rCount = prefs.getInt(PREF_SYM_RCOUNT, 10);
        Symmetry.sweep = prefs.getFloat(PREF_SYM_SWEEP, (float) Math.PI * 2f);
        Symmetry.planes = prefs.getInt(PREF_SYM_PLANES, 3);

        MainView.drawCursor = prefs.getBoolean(PREF_DRAW_CURSOR, true);

        // These Brush statics are reset to fixed values on every init and are not read from prefs,
        // so any changes made to them during the previous session are lost.
        Brush.blendSize = 99;
        Brush.mix = false;
        Brush.mixAmount = 20;
        Brush.backTreatment = 2;
        Brush.blendStrength = PENCIL_BLEND_STRENGTH;
        Brush.blendPoints = 10;

        Pressure.on = prefs.getBoolean(PREF_PRESSURE_ON, true);

        // A smudge selection, or a CUSTOM selection without a file name, is replaced by PENCIL
        // before the brush is built, so startup never begins in those states.
        if (type == SMUDGE || (type == CUSTOM && custom_2 == null))
            type = PENCIL;

        // Blending is switched off before create builds the first brush.
        Brush.blend = false;

        create();

    }

    /**
     * Builds the brush for the current type and then saves all the global settings. The saved type
     * is the requested id, even when a fallback brush was built.
     */
    public static void create() {
        brush = getBrush(type);

        // The fallback applies when getBrush returns null, for an id with no case such as CUSTOM,
        // TEST_BRUSH or SELECT_RECT. type is left as it was, so with type 94 the brush becomes a
        // ThickOil while 94 is still what gets saved under PREF_BRUSH_TYPE.
        if (brush == null)
            brush = getBrush(OIL_BRUSH);

        // While the view mode is MODE_ERASE, the fresh brush is wrapped in a SoftEraser. The type check
        // avoids wrapping an eraser inside another eraser.
        if (MainView.mode == MainView.MODE_ERASE && brush != null && brush.type != SOFT_ERASER) {
            brush = new SoftEraser(brush);
        }

        // Before init runs, prefs is null, so the brush is built but nothing is saved.
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(PREF_BRUSH_TYPE, type);

            edit.putString(PREF_IMAGE_PATH, imagePath);
            edit.putString(PREF_CUSTOM, custom_2);

            edit.putBoolean(PREF_LAZY_ACTIVE, LazyFinger.active);
            edit.putInt(PREF_LAZY_MAG, LazyFinger.radius);

            edit.putBoolean(PREF_FAT_ACTIVE, FatFinger.active);
            edit.putInt(PREF_FAT_MODE, FatFinger.mode);
            edit.putInt(PREF_FAT_MAG, FatFinger.fatMag);
            edit.putInt(PREF_FAT_ANGLE, FatFinger.angleOffset);

            edit.putInt(PREF_SYM_RCOUNT, Symmetry.rCount);
            edit.putFloat(PREF_SYM_SWEEP, Symmetry.sweep);
            edit.putInt(PREF_SYM_PLANES, Symmetry.planes);
            edit.putBoolean(PREF_PRESSURE_ON, Pressure.on);
            // This key is a literal instead of a constant, and init does not read it back in this
            // class.
            edit.putFloat("PREF_PRESSURE_CURVE", Pressure.curve);

            edit.putBoolean(PREF_DRAW_CURSOR, MainView.drawCursor);

            // commit writes synchronously on the calling thread. Its boolean result is not
            // checked.
            edit.commit();
        }
    }

    /**
     * Creates a new brush for the id, or returns null for an unknown id or for TEST_BRUSH. Most
     * cases construct the brush and then call load(prefs) to restore that brush's saved settings,
     * so prefs must already be set. Every call has side effects whatever the id: Brush.test is
     * cleared, the paint is rebuilt in style 2, and ColorButtonView.updateAlpha runs.
     */
    public static Brush getBrush(int type) {
        Brush brush = null;
        Brush.test = false;
        // Paint style 2 is set and the shared paint rebuilt before any brush is constructed, so
        // every brush starts from the same paint state. STANDARD and TEST_BRUSH repeat this step.
        PaintManager.style = 2;
        PaintManager.create();
        switch (type) {
            default:
                break;
            case SKETCHER:
                brush = new Shader();
                brush.load(prefs);
                break;
            case OIL_BRUSH:
                brush = new ThickOil();
                brush.load(prefs);
                break;
            case AIR_BRUSH:
                brush = new Airbrush();
                brush.load(prefs);
                break;
            case CLOUDY:
                brush = new Cloudy();
                brush.load(prefs);
                break;
            case GOTHIC:
                brush = new Gothic();
                brush.load(prefs);
                break;
            case SCRATCHY:
                brush = new Scratchy();
                brush.load(prefs);
                break;
            case BURLAP:
                brush = new Burlap();
                brush.load(prefs);
                break;
            case CHALK:
                brush = new Chalk();
                brush.load(prefs);
                break;
            case ROUND_WATERCOLOR:
                brush = new RoundWatercolor();
                brush.load(prefs);
                break;
            case BRISTLES:
                brush = new Bristles();
                brush.load(prefs);
                break;
            case DRY_BRISTLES:
                brush = new DryBristle();
                brush.load(prefs);
                break;
            case STANDARD:
                PaintManager.style = 2;
                PaintManager.create();
                // The pressure mode for STANDARD is read from the key with suffix "99", the same
                // key the TEST_BRUSH case reads, and not from a key for the STANDARD id.
                Pressure.mode = prefs.getInt(PREF_BRUSH_PRESSURE_EFFECTS_ + "99", 0);
                // Standard is the one brush here built from constructor arguments alone: it takes
                // the shared PaintManager.paint and is not given load(prefs).
                brush = new Standard(PaintManager.paint, new Rotation(1), 0.8f, false, false);
                break;
            case GRAPHIC_PEN:
                brush = new GraphicPen();
                brush.load(prefs);
                break;
            case PARTICLE_SPRAYER:
                brush = new Sprayer();
                brush.load(prefs);
                break;
            case VECTOR_TAPERED:
                brush = new Marker();
                brush.load(prefs);
                break;
            case RAKE:
                brush = new Rake();
                brush.load(prefs);
                break;
            case CHARCOAL:
                brush = new Charcoal();
                brush.load(prefs);
                break;
            case FIBERS:
                brush = new Fibers();
                brush.load(prefs);
                break;
            case PIXELATED:
                brush = new Pixelated();
                brush.load(prefs);
                break;
            case VECTOR_PEN:
                brush = new BallPointPen();
                brush.load(prefs);
                break;
            case FLAT_OIL:
                brush = new FlatOil();
                brush.load(prefs);
                break;
            case FUR:
                brush = new Fur();
                brush.load(prefs);
                break;
            case INDIAN_INK:
                brush = new TaperedInk();
                brush.load(prefs);
                break;
            case TUBE:
                brush = new Tube();
                brush.load(prefs);
                break;
            case FELT_TIP:
                brush = new FeltTipPen();
                brush.load(prefs);
                break;
            // Both PENCIL and PENCIL_8B produce a Pencil8B, so the generic pencil behaves as the
            // 8B grade.
            case PENCIL:
            case PENCIL_8B:
                brush = new Pencil8B();
                brush.load(prefs);
                break;
            case PENCIL_HB:
                brush = new PencilHB();
                brush.load(prefs);
                break;
            case PENCIL_2B:
                brush = new Pencil2B();
                brush.load(prefs);
                break;
            case PENCIL_4B:
                brush = new Pencil4B();
                brush.load(prefs);
                break;
            case PENCIL_6B:
                brush = new Pencil6B();
                brush.load(prefs);
                break;

            case PENCIL_2H:
                brush = new Pencil2H();
                brush.load(prefs);
                break;
            case PENCIL_4H:
                brush = new Pencil4H();
                brush.load(prefs);
                break;
            case PENCIL_6H:
                brush = new Pencil6H();
                brush.load(prefs);
                break;
            case PENCIL_8H:
                brush = new Pencil8H();
                brush.load(prefs);
                break;
            case TEXT_BRUSH:
                brush = new TextBrush();
                brush.load(prefs);
                break;
            case CALLIGRAPHY_1:
                brush = new Calligraphy1();
                brush.load(prefs);
                break;
            case CALLIGRAPHY_2:
                brush = new Calligraphy2();
                brush.load(prefs);
                break;
            case CALLIGRAPHY_3:
                brush = new Calligraphy3();
                brush.load(prefs);
                break;
            case CALLIGRAPHY_4:
                brush = new Calligraphy4();
                brush.load(prefs);
                break;
            case CALLIGRAPHY_5:
                brush = new Calligraphy5();
                brush.load(prefs);
                break;
            case CALLIGRAPHY_6:
                brush = new Calligraphy6();
                brush.load(prefs);
                break;
            case CALLIGRAPHY_7:
                brush = new Calligraphy7();
                brush.load(prefs);
                break;
            case CALLIGRAPHY_8:
                brush = new Calligraphy8();
                brush.load(prefs);
                break;
            case CALLIGRAPHY_9:
                brush = new Calligraphy9();
                brush.load(prefs);
                break;
            case CALLIGRAPHY_10:
                brush = new Calligraphy10();
                brush.load(prefs);
                break;
            case FREE_POLY:
                brush = new FreePoly();
                brush.load(prefs);
                break;

            // TEST_BRUSH sets the paint style and pressure mode but leaves brush null, so create
            // falls back to OIL_BRUSH.
            case TEST_BRUSH:
                PaintManager.style = 2;
                PaintManager.create();
                Pressure.mode = prefs.getInt(PREF_BRUSH_PRESSURE_EFFECTS_ + "99", 0);
                break;
            // Knife and Eraser are given the local brush variable and are not passed to
            // load(prefs).
            case KNIFE:
                brush = new Knife(brush);
                break;
            case ERASER:
                brush = new Eraser(brush);
                break;

            case SHARPIE:
                brush = new Sharpie();
                brush.load(prefs);
                break;

            case QUILL:
                brush = new Quill();
                brush.load(prefs);
                break;

            case PI:
                brush = new Pi();
                brush.load(prefs);
                break;

            case CIRCLES_GRID:
                brush = new CirclesGrid();
                brush.load(prefs);
                break;
            case SQUARES_GRID:
                brush = new SquaresGrid();
                brush.load(prefs);
                break;
            case LINES_GRID:
                brush = new LineGrid();
                brush.load(prefs);
                break;
            case GO_GRID:
                brush = new GoGrid();
                brush.load(prefs);
                break;
            case GRAPES:
                brush = new PolyGrapes();
                brush.load(prefs);
                break;

            case ODYSSEY:
                brush = new Odyssey();
                brush.load(prefs);
                break;
            case ATARI:
                brush = new Atari();
                brush.load(prefs);
                break;
            case NINTENDO:
                brush = new Nintendo();
                brush.load(prefs);
                break;
            case SEGA:
                brush = new Sega();
                brush.load(prefs);
                break;
            case PLAYSTATION:
                brush = new Playstation();
                brush.load(prefs);
                break;
            case PIXEL_CIRCLE_FULL:
                brush = new PixelCircleFull();
                brush.load(prefs);
                break;
            case PIXEL_CIRCLE_AND:
                brush = new PixelCircleAnd();
                brush.load(prefs);
                break;
            case PIXEL_CIRCLE_OR:
                brush = new PixelCircleOr();
                brush.load(prefs);
                break;
            case PIXEL_CIRCLE_NOR:
                brush = new PixelCircleNor();
                brush.load(prefs);
                break;
            case PIXEL_CIRCLE_LINES:
                brush = new PixelCircleLines();
                brush.load(prefs);
                break;
            case PIXEL_CIRCLE_RANDOM:
                brush = new PixelCircleRandom();
                brush.load(prefs);
                break;
            case PIXEL_SQUARE_FULL:
                brush = new PixelSquareFull();
                brush.load(prefs);
                break;
            case PIXEL_SQUARE_AND:
                brush = new PixelSquareAnd();
                brush.load(prefs);
                break;
            case PIXEL_SQUARE_OR:
                brush = new PixelSquareOr();
                brush.load(prefs);
                break;
            case PIXEL_SQUARE_NOR:
                brush = new PixelSquareNor();
                brush.load(prefs);
                break;
            case PIXEL_SQUARE_LINES:
                brush = new PixelSquareLines();
                brush.load(prefs);
                break;
            case PIXEL_SQUARE_RANDOM:
                brush = new PixelSquareRandom();
                brush.load(prefs);
                break;
            case CUSTOM_PIXEL:
                brush = new CustomPixel();
                brush.load(prefs);
                break;

            // Smudge shares PaintManager.paint, like Standard, but then also loads its saved
            // settings.
            case SMUDGE:
                brush = new Smudge(PaintManager.paint, new Rotation(0), 0.5f, false, false);
                brush.load(prefs);
                break;

            case SPONGE_1:
                brush = new Sponge1();
                brush.load(prefs);
                break;
            case SPONGE_2:
                brush = new Sponge2();
                brush.load(prefs);
                break;
            case SPONGE_3:
                brush = new Sponge3();
                brush.load(prefs);
                break;
            case SPONGE_4:
                brush = new Sponge4();
                brush.load(prefs);
                break;
            case SPONGE_5:
                brush = new Sponge5();
                brush.load(prefs);
                break;
            case SPONGE_6:
                brush = new Sponge6();
                brush.load(prefs);
                break;

            case SHAPE_CHECKERBOARD:
                brush = new CheckerboardShape();
                brush.load(prefs);
                break;
            case SHAPE_CIRCLE_FILLED:
                brush = new CircleFilledShape();
                brush.load(prefs);
                break;
            case SHAPE_CIRCLE_STROKE:
                brush = new CircleStrokeShape();
                brush.load(prefs);
                break;
            case SHAPE_CLUB:
                brush = new ClubShape();
                brush.load(prefs);
                break;
            case SHAPE_CRESCENT_FILLED:
                brush = new CrescentFilledShape();
                brush.load(prefs);
                break;
            case SHAPE_CRESCENT_STROKE:
                brush = new CrescentStrokeShape();
                brush.load(prefs);
                break;
            case SHAPE_DIAMOND_FILLED:
                brush = new DiamondFilledShape();
                brush.load(prefs);
                break;
            case SHAPE_DIAMOND_STROKE:
                brush = new DiamondStrokeShape();
                brush.load(prefs);
                break;
            case SHAPE_HEART:
                brush = new HeartShape();
                brush.load(prefs);
                break;
            case SHAPE_HEXAGON_FILLED:
                brush = new HexagonFilledShape();
                brush.load(prefs);
                break;
            case SHAPE_HEXAGON_STROKE:
                brush = new HexagonStrokeShape();
                brush.load(prefs);
                break;
            case SHAPE_MUSIC_NOTE:
                brush = new MusicNoteShape();
                brush.load(prefs);
                break;
            case SHAPE_MUSIC_NOTE2:
                brush = new MusicNoteShape2();
                brush.load(prefs);
                break;
            case SHAPE_OCTAGON_FILLED:
                brush = new OctagonFilledShape();
                brush.load(prefs);
                break;
            case SHAPE_OCTAGON_STROKE:
                brush = new OctagonStrokeShape();
                brush.load(prefs);
                break;
            case SHAPE_OVAL_FILLED:
                brush = new OvalFilledShape();
                brush.load(prefs);
                break;
            case SHAPE_OVAL_STROKE:
                brush = new OvalStrokeShape();
                brush.load(prefs);
                break;
            case SHAPE_PENTAGON_FILLED:
                brush = new PentagonFilledShape();
                brush.load(prefs);
                break;
            case SHAPE_PENTAGON_STROKE:
                brush = new PentagonStrokeShape();
                brush.load(prefs);
                break;
            case SHAPE_RAINDROP:
                brush = new RaindropShape();
                brush.load(prefs);
                break;
            case SHAPE_ROUND_STAR:
                brush = new RoundStarShape();
                brush.load(prefs);
                break;
            case SHAPE_SPADES:
                brush = new SpadesShape();
                brush.load(prefs);
                break;
            case SHAPE_SQUARE_FILLED:
                brush = new SquareFilledShape();
                brush.load(prefs);
                break;
            case SHAPE_SQUARE_STROKE:
                brush = new SquareStrokeShape();
                brush.load(prefs);
                break;
            case SHAPE_STAR_FILLED:
                brush = new StarFilledShape();
                brush.load(prefs);
                break;
            case SHAPE_STAR_STROKE:
                brush = new StarStrokeShape();
                brush.load(prefs);
                break;
            case SHAPE_SWIRLY:
                brush = new SwirlyShape();
                brush.load(prefs);
                break;
            case SHAPE_TRIANGLE_FILLED:
                brush = new TriangleFilledShape();
                brush.load(prefs);
                break;
            case SHAPE_TRIANGLE_STROKE:
                brush = new TriangleStrokeShape();
                brush.load(prefs);
                break;

            case TEXTURE_1:
                brush = new Texture1();
                brush.load(prefs);
                break;
            case TEXTURE_2:
                brush = new Texture2();
                brush.load(prefs);
                break;
            case TEXTURE_3:
                brush = new Texture3();
                brush.load(prefs);
                break;
            case TEXTURE_4:
                brush = new Texture4();
                brush.load(prefs);
                break;
            case TEXTURE_5:
                brush = new Texture5();
                brush.load(prefs);
                break;
            case TEXTURE_6:
                brush = new Texture6();
                brush.load(prefs);
                break;
            case TEXTURE_7:
                brush = new Texture7();
                brush.load(prefs);
                break;
            case TEXTURE_8:
                brush = new Texture8();
                brush.load(prefs);
                break;
            case TEXTURE_9:
                brush = new Texture9();
                brush.load(prefs);
                break;
            case TEXTURE_10:
                brush = new Texture10();
                brush.load(prefs);
                break;
            case TEXTURE_11:
                brush = new Texture11();
                brush.load(prefs);
                break;
            case TEXTURE_12:
                brush = new Texture12();
                brush.load(prefs);
                break;
            case TEXTURE_13:
                brush = new Texture13();
                brush.load(prefs);
                break;
            case TEXTURE_14:
                brush = new Texture14();
                brush.load(prefs);
                break;
            case TEXTURE_15:
                brush = new Texture15();
                brush.load(prefs);
                break;
            case TEXTURE_16:
                brush = new Texture16();
                brush.load(prefs);
                break;
            case TEXTURE_17:
                brush = new Texture17();
                brush.load(prefs);
                break;
            case TEXTURE_18:
                brush = new Texture18();
                brush.load(prefs);
                break;
            case TEXTURE_19:
                brush = new Texture19();
                brush.load(prefs);
                break;
            case TEXTURE_20:
                brush = new Texture20();
                brush.load(prefs);
                break;

        }
        // Runs for every id, including the ones that return null, so the colour button's alpha
        // follows each call.
        ColorButtonView.updateAlpha();
        return brush;
    }

    /**
     * The parameter is not read: whatever brush currently holds is saved into prefs. Callers must
     * invoke this before type and brush are replaced, as loadBrushFromHistory does, or the wrong
     * brush's settings would be stored.
     */
    public static void savePrevBrushSettings(int type) {
        brush.save(prefs);
    }

    /**
     * Multiplies into sizeMul rather than setting it, so repeated calls compound: 1.5 then 2 gives
     * 3.
     */
    public static void transform(float sizeMulIn) {
        sizeMul *= sizeMulIn;
    }

    /**
     * Writes a brush file into the "Brushes" folder. The layout is four 4-byte big-endian ints
     * (version, type, count, head length), then the head PNG, a 4-byte length and a stroke preview
     * PNG, and finally the brush's own parameters. A name gets ".brush" added unless it already
     * ends with it: "ink" becomes "ink.brush".
     */
    public static void saveBrush(String file, Brush brush) throws IOException {
        FileOutputStream fo = FileManager.getFileOutputStream("Brushes", file + (file.endsWith(".brush") ? "" : ".brush"));
        // When FileManager returns no stream, nothing is written and no error is raised.
        if (fo == null)
            return;
        // Integer.SIZE / 8 is 4, so each field is a 4-byte buffer. ByteBuffer defaults to
        // big-endian order, which the readers below rely on when they wrap bytes in the same
        // order.
        fo.write(ByteBuffer.allocate(Integer.SIZE / 8).putInt(CURRENT_VERSION).array());
        fo.write(ByteBuffer.allocate(Integer.SIZE / 8).putInt(brush.type).array());
        fo.write(ByteBuffer.allocate(Integer.SIZE / 8).putInt(brush.count).array());
        // The head image is whatever ImageManager holds at this moment, not an image taken from
        // the brush argument.
        Bitmap head = ImageManager.getHead();
        Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        head.compress(compressor, 100, out);
        byte[] array = out.toByteArray();
        // The length is written before the PNG bytes so that a reader knows how many bytes to
        // take. out.size() equals array.length here because the array was just copied from out.
        fo.write(ByteBuffer.allocate(Integer.SIZE / 8).putInt(out.size()).array());
        fo.write(array);

        // CustomStrokeView.brush stays set to this brush after the save, because drawStrokePreview
        // needs it in order to render the 300 by 60 preview.
        CustomStrokeView.brush = brush;
        Bitmap view = Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(view);
        CustomStrokeView.drawStrokePreview(canvas, 300, 60);

        compressor = Bitmap.CompressFormat.PNG;
        out = new ByteArrayOutputStream();
        view.compress(compressor, 100, out);
        array = out.toByteArray();
        fo.write(ByteBuffer.allocate(Integer.SIZE / 8).putInt(out.size()).array());
        fo.write(array);

        // The parameters go last, so loadHead and loadStrokeView can stop after the images without
        // having to parse parameter formats that differ from brush to brush.
        brush.saveParameters(fo);

        fo.flush();
        fo.close();
    }

    /**
     * Reads a file written by saveBrush from the "Brushes" folder. As a side effect it installs
     * the file's head image in ImageManager. It returns null when the file cannot be opened, when
     * the stream ends before the first byte of a header field, or when the head length is
     * negative.
     */
    public static Brush loadBrush(String file) throws IOException {
        FileInputStream in = FileManager.getFileInputStream("Brushes", file + (file.endsWith(".brush") ? "" : ".brush"));
        if (in == null)
            return null;
        BufferedInputStream buf = new BufferedInputStream(in);
        in.getChannel().size();
        ByteBuffer bytes;
        int next;

        //version
        bytes = ByteBuffer.wrap(new byte[Integer.SIZE / 8]);
        // The first byte of each int is read separately so that an end of stream (-1) can be
        // detected before the remaining three bytes are read.
        next = buf.read();
        bytes.put((byte) next);
        if (next == -1)
            return null;
        for (int i = 1; i < Integer.SIZE / 8; i++) {
            bytes.put((byte) buf.read());
        }
        bytes.rewind();
        // The version and, further down, the count are read only to move past them, and their
        // values are dropped.
        bytes.getInt();

        //brush type
        bytes = ByteBuffer.wrap(new byte[Integer.SIZE / 8]);
        next = buf.read();
        bytes.put((byte) next);
        if (next == -1)
            return null;
        for (int i = 1; i < Integer.SIZE / 8; i++) {
            bytes.put((byte) buf.read());
        }
        bytes.rewind();
        int brushType = bytes.getInt();

        //count
        bytes = ByteBuffer.wrap(new byte[Integer.SIZE / 8]);
        next = buf.read();
        bytes.put((byte) next);
        if (next == -1)
            return null;
        for (int i = 1; i < Integer.SIZE / 8; i++) {
            bytes.put((byte) buf.read());
        }
        bytes.rewind();
        bytes.getInt();

        //head byte length
        bytes = ByteBuffer.wrap(new byte[Integer.SIZE / 8]);
        next = buf.read();
        bytes.put((byte) next);
        if (next == -1)
            return null;
        for (int i = 1; i < Integer.SIZE / 8; i++) {
            bytes.put((byte) buf.read());
        }
        bytes.rewind();
        int headSize = bytes.getInt();

        // A negative length is treated as a corrupt file rather than being passed on to readBytes.
        if (headSize < 0)
            return null;

        //head
        byte[] array = readBytes(buf, headSize);

        // If the bytes are not a valid image, decodeByteArray returns null, and that null becomes
        // the head.
        ImageManager.setHead(BitmapFactory.decodeByteArray(array, 0, array.length));

        //stroke byte length
        bytes = ByteBuffer.wrap(new byte[Integer.SIZE / 8]);
        next = buf.read();
        bytes.put((byte) next);
        if (next == -1)
            return null;
        for (int i = 1; i < Integer.SIZE / 8; i++) {
            bytes.put((byte) buf.read());
        }
        bytes.rewind();
        int strokeSize = bytes.getInt();
        //stroke
        //ignore stroke view
        readBytes(buf, strokeSize);

        // getBrush also resets the shared paint and loads the saved settings of a built-in type,
        // and loadParameters then applies the file's own values on top. Types with no case, such
        // as CUSTOM, get a plain CustomBrush instead.
        Brush brush = getBrush(brushType);

        if (brush == null)
            brush = new CustomBrush();

        // The parameters are read from buf, the same buffered stream, because the buffer may
        // already hold bytes read ahead from the file. Reading from in at this point would skip
        // them.
        brush.loadParameters(buf);

        buf.close();

        in.close();

        return brush;
    }

    /**
     * Returns only the stroke preview image of a saved brush, using the same name rule as
     * saveBrush.
     */
    public static Bitmap loadStrokeView(String file) throws IOException {
        FileInputStream in = FileManager.getFileInputStream("Brushes", file + (file.endsWith(".brush") ? "" : ".brush"));
        return loadStrokeView(in);
    }

    /**
     * Same as the overload above, but looks in FileManager.DOWNLOADED_BRUSHES instead of
     * "Brushes".
     */
    public static Bitmap loadDownloadedStrokeView(String file) throws IOException {
        FileInputStream in = FileManager.getFileInputStream(FileManager.DOWNLOADED_BRUSHES, file + (file.endsWith(".brush") ? "" : ".brush"));
        return loadStrokeView(in);
    }

    /**
     * Walks the header up to the stroke preview and decodes it, without touching the head image or
     * the parameters. It returns null at end of stream or when the stroke length is negative.
     */
    public static Bitmap loadStrokeView(InputStream in) throws IOException {
        BufferedInputStream buf = new BufferedInputStream(in);
        ByteBuffer bytes;
        int next;

        //version and brush type
        bytes = ByteBuffer.wrap(new byte[Integer.SIZE / 8]);
        // Moves past the version and the type, 2 × 4 = 8 bytes, since neither is needed for the
        // preview.
        buf.skip(2 * (Integer.SIZE / 8));

        //count
        bytes = ByteBuffer.wrap(new byte[Integer.SIZE / 8]);
        next = buf.read();
        bytes.put((byte) next);
        if (next == -1)
            return null;
        for (int i = 1; i < Integer.SIZE / 8; i++) {
            bytes.put((byte) buf.read());
        }
        bytes.rewind();
        bytes.getInt();

        //head byte length
        bytes = ByteBuffer.wrap(new byte[Integer.SIZE / 8]);
        next = buf.read();
        bytes.put((byte) next);
        if (next == -1)
            return null;
        for (int i = 1; i < Integer.SIZE / 8; i++) {
            bytes.put((byte) buf.read());
        }
        bytes.rewind();
        int headSize = bytes.getInt();
        // The head image bytes are read and discarded to reach the stroke length field.
        readBytes(buf, headSize);

        //stroke byte length
        bytes = ByteBuffer.wrap(new byte[Integer.SIZE / 8]);
        next = buf.read();
        bytes.put((byte) next);
        if (next == -1)
            return null;
        for (int i = 1; i < Integer.SIZE / 8; i++) {
            bytes.put((byte) buf.read());
        }
        bytes.rewind();
        int strokeSize = bytes.getInt();

        if (strokeSize < 0)
            return null;

        //stroke
        byte[] array = readBytes(buf, strokeSize);

        // Returns null if the bytes are not a decodable image.
        Bitmap b = BitmapFactory.decodeByteArray(array, 0, array.length);

        buf.close();

        in.close();

        return b;
    }

    /**
     * Head image of a brush in the downloaded-brushes folder, using the same ".brush" name rule.
     */
    public static Bitmap loadDownloadedHead(String file) throws IOException {
        FileInputStream in = FileManager.getFileInputStream(FileManager.DOWNLOADED_BRUSHES, file + (file.endsWith(".brush") ? "" : ".brush"));
        return loadHead(in);
    }

    /**
     * Head image of a brush saved in "Brushes". getHistoryHead uses it for custom history entries.
     */
    public static Bitmap loadHead(String file) throws IOException {
        FileInputStream in = FileManager.getFileInputStream("Brushes", file + (file.endsWith(".brush") ? "" : ".brush"));
        return loadHead(in);
    }

    /**
     * Decodes only the head image from a brush file stream. It returns null at end of stream, for
     * a negative length, or when decoding fails.
     */
    public static Bitmap loadHead(InputStream in) throws IOException {
        BufferedInputStream buf = new BufferedInputStream(in);
        ByteBuffer bytes;
        int next;

        //version, brush type and count
        bytes = ByteBuffer.wrap(new byte[Integer.SIZE / 8]);
        // Moves past version, type and count, 3 × 4 = 12 bytes, to reach the head length.
        buf.skip(3 * (Integer.SIZE / 8));

        //head byte length
        bytes = ByteBuffer.wrap(new byte[Integer.SIZE / 8]);
        next = buf.read();
        bytes.put((byte) next);
        if (next == -1)
            return null;
        for (int i = 1; i < Integer.SIZE / 8; i++) {
            bytes.put((byte) buf.read());
        }
        bytes.rewind();
        int headSize = bytes.getInt();
        Debugger.print("Head Size = " + headSize);
        if (headSize < 0)
            return null;

        //head
        byte[] array = readBytes(buf, headSize);

        Bitmap b = BitmapFactory.decodeByteArray(array, 0, array.length);

        buf.close();

        in.close();

        return b;
    }

    /**
     * Collects up to size bytes in chunks of at most 8192, looping because a read may return fewer
     * bytes than requested. For example, size 20000 is read as 8192, 8192 and 3616. The array is
     * shorter if the stream ends first, and empty when size is zero or negative. Callers do not
     * check its length.
     */
    private static byte[] readBytes(InputStream in, int size) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int remaining = size;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n == -1)
                break;
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    //BRUSH HISTORY

    public static void setPreviousBrush(Brush prevBrush) {
        // Records the brush unless it is one of the ten tool types listed, so that switching to an
        // eraser, the knife or a selection tool does not replace the brush to return to. The
        // argument must be non-null.
        if (prevBrush.type != KNIFE && prevBrush.type != ERASER && prevBrush.type != SOFT_ERASER && prevBrush.type != SIMPLE && prevBrush.type != LASSO && prevBrush.type != SELECT_BRUSH && prevBrush.type != SELECT_WAND && prevBrush.type != SCISSORS && prevBrush.type != SELECT_RECT && prevBrush.type != SELECT_CIRCLE)
            BrushManager.prevBrush = prevBrush;
    }

    public static boolean isPencil() {
        // True only for the nine graded pencils, 200 to 208. It reads the static type, not the
        // class of the current brush.
        return type == PENCIL_8B || type == PENCIL_6B || type == PENCIL_4B || type == PENCIL_2B || type == PENCIL_HB || type == PENCIL_2H || type == PENCIL_4H || type == PENCIL_6H || type == PENCIL_8H;
    }

    public static void saveBrushToHistory() {
        // Pushes the current type and custom_2 onto the top of both history lists. Each slot is
        // overwritten with the value of the slot above it, working from slot 5 up to slot 1, and
        // each put is committed before the next read, so a value is copied down before it is
        // overwritten. The old slot 5 entry is lost. [A,B,C,D,E] becomes [type,A,B,C,D]. Nothing
        // checks for duplicates, so saving the same type twice fills both slot 1 and slot 2 with
        // it.
        SharedPreferences.Editor edit = prefs.edit();

        // An empty slot is read with its fallback value (GOTHIC, CLOUDY, AIR_BRUSH, OIL_BRUSH), so
        // the list behaves as if it had been seeded with those brushes.
        edit.putInt(PREF_BRUSH_HISTORY_5, prefs.getInt(PREF_BRUSH_HISTORY_4, GOTHIC)).commit();
        edit.putInt(PREF_BRUSH_HISTORY_4, prefs.getInt(PREF_BRUSH_HISTORY_3, CLOUDY)).commit();
        edit.putInt(PREF_BRUSH_HISTORY_3, prefs.getInt(PREF_BRUSH_HISTORY_2, AIR_BRUSH)).commit();
        edit.putInt(PREF_BRUSH_HISTORY_2, prefs.getInt(PREF_BRUSH_HISTORY_1, OIL_BRUSH)).commit();
        edit.putInt(PREF_BRUSH_HISTORY_1, type).commit();

        // The custom names shift in the same order as the types, so slot n of both lists always
        // describes the same entry. custom_2 is stored even when the type is not CUSTOM, and a
        // null custom_2 removes the slot 1 key, which later reads as "".
        edit.putString(PREF_CUSTOM_BRUSH_HISTORY_5, prefs.getString(PREF_CUSTOM_BRUSH_HISTORY_4, "")).commit();
        edit.putString(PREF_CUSTOM_BRUSH_HISTORY_4, prefs.getString(PREF_CUSTOM_BRUSH_HISTORY_3, "")).commit();
        edit.putString(PREF_CUSTOM_BRUSH_HISTORY_3, prefs.getString(PREF_CUSTOM_BRUSH_HISTORY_2, "")).commit();
        edit.putString(PREF_CUSTOM_BRUSH_HISTORY_2, prefs.getString(PREF_CUSTOM_BRUSH_HISTORY_1, "")).commit();
        edit.putString(PREF_CUSTOM_BRUSH_HISTORY_1, custom_2).commit();
    }

    public static void loadBrushFromHistory(int which) {
        // The outgoing brush's settings are saved before type changes, because
        // savePrevBrushSettings saves whatever brush currently holds.
        savePrevBrushSettings(type);
        // which is 0 to 4 for slots 1 to 5. Any other value leaves type unchanged, so the current
        // brush is simply rebuilt. When a slot is empty its fallback is used, and for slot 5 that
        // is SCRATCHY here, while saveBrushToHistory uses GOTHIC.
        switch (which) {
            case 0:
                type = prefs.getInt(PREF_BRUSH_HISTORY_1, OIL_BRUSH);
                break;
            case 1:
                type = prefs.getInt(PREF_BRUSH_HISTORY_2, AIR_BRUSH);
                break;
            case 2:
                type = prefs.getInt(PREF_BRUSH_HISTORY_3, CLOUDY);
                break;
            case 3:
                type = prefs.getInt(PREF_BRUSH_HISTORY_4, GOTHIC);
                break;
            case 4:
                type = prefs.getInt(PREF_BRUSH_HISTORY_5, SCRATCHY);
                break;
        }

        // A CUSTOM entry also needs its file name, which comes from the custom slot with the same
        // index.
        if (type == CUSTOM)
            loadCustomBrushFromHistory(which);

        // When the symmetry brush is currently a SoftEraser, the rebuilt brush is wrapped in a new
        // SoftEraser so that erasing continues with the newly chosen brush. In both branches the
        // brush is replaced before Symmetry.init runs.
        if (Symmetry.brush != null && Symmetry.brush.type == SOFT_ERASER) {
            PaintManager.create();
            create();
            brush = new SoftEraser(BrushManager.brush);
            Symmetry.init();
        } else {
            PaintManager.create();
            create();
            Symmetry.init();
        }
    }

    private static void loadCustomBrushFromHistory(int which) {
        // An empty custom slot sets custom_2 to "" rather than null, so the null test in init does
        // not treat it as a missing name.
        switch (which) {
            case 0:
                custom_2 = prefs.getString(PREF_CUSTOM_BRUSH_HISTORY_1, "");
                break;
            case 1:
                custom_2 = prefs.getString(PREF_CUSTOM_BRUSH_HISTORY_2, "");
                break;
            case 2:
                custom_2 = prefs.getString(PREF_CUSTOM_BRUSH_HISTORY_3, "");
                break;
            case 3:
                custom_2 = prefs.getString(PREF_CUSTOM_BRUSH_HISTORY_4, "");
                break;
            case 4:
                custom_2 = prefs.getString(PREF_CUSTOM_BRUSH_HISTORY_5, "");
                break;
        }
    }

    /**
     * Returns the head image for history slot which (0 to 4). For a CUSTOM entry it reads the
     * saved brush file named in the parallel custom slot, and it gets null if that read throws an
     * IOException. For a built-in type it decodes the app resource that ImageManager.getHeadId
     * gives for the id. Any other which leaves brushType at 0, so the OIL_BRUSH head is shown.
     */
    public static Bitmap getHistoryHead(int which) {
        int brushType = 0;
        switch (which) {
            case 0:
                brushType = prefs.getInt(PREF_BRUSH_HISTORY_1, OIL_BRUSH);
                break;
            case 1:
                brushType = prefs.getInt(PREF_BRUSH_HISTORY_2, AIR_BRUSH);
                break;
            case 2:
                brushType = prefs.getInt(PREF_BRUSH_HISTORY_3, CLOUDY);
                break;
            case 3:
                brushType = prefs.getInt(PREF_BRUSH_HISTORY_4, GOTHIC);
                break;
            case 4:
                brushType = prefs.getInt(PREF_BRUSH_HISTORY_5, SCRATCHY);
                break;
        }

        Bitmap head;
        if (brushType == CUSTOM) {
            String loadedCustom2 = "";
            switch (which) {
                case 0:
                    loadedCustom2 = prefs.getString(PREF_CUSTOM_BRUSH_HISTORY_1, "");
                    break;
                case 1:
                    loadedCustom2 = prefs.getString(PREF_CUSTOM_BRUSH_HISTORY_2, "");
                    break;
                case 2:
                    loadedCustom2 = prefs.getString(PREF_CUSTOM_BRUSH_HISTORY_3, "");
                    break;
                case 3:
                    loadedCustom2 = prefs.getString(PREF_CUSTOM_BRUSH_HISTORY_4, "");
                    break;
                case 4:
                    loadedCustom2 = prefs.getString(PREF_CUSTOM_BRUSH_HISTORY_5, "");
                    break;
            }
            try {
                head = BrushManager.loadHead(loadedCustom2);
            } catch (IOException e) {
                e.printStackTrace();
                head = null;
            }
        } else
            head = BitmapFactory.decodeResource(Main.res, ImageManager.getHeadId(brushType));
        return head;
    }

    public static boolean isVectorBrush() {
        // MARKER is included here even though getBrush has no case for it. VECTOR_TAPERED is the
        // id that builds the Marker brush.
        return type == VECTOR_TAPERED || type == VECTOR_PEN || type == MARKER || type == FREE_POLY;
    }

    public static boolean isPixelBrush() {
        // Covers the five console-style ids, 240 to 244. CUSTOM_PIXEL and the pixel circle and
        // square ids return false.
        return type == ODYSSEY || type == ATARI || type == NINTENDO || type == SEGA || type == PLAYSTATION;
    }

    public static boolean isBrushLocked(int brush) {
        // The parameter is a type id and hides the static brush field inside this method. When
        // Main.lock is false nothing is locked. When it is true, the locked ids are CALLIGRAPHY_2
        // to CALLIGRAPHY_10, the twelve pixel circle and square ids, the five grid-style ids and
        // PI (503 to 508), all twenty textures and all 29 shapes. For example, CALLIGRAPHY_1 (220)
        // and PENCIL_HB (204) stay available.
        return Main.lock && (
                brush == CALLIGRAPHY_2 ||
                        brush == CALLIGRAPHY_3 ||
                        brush == CALLIGRAPHY_4 ||
                        brush == CALLIGRAPHY_5 ||
                        brush == CALLIGRAPHY_6 ||
                        brush == CALLIGRAPHY_7 ||
                        brush == CALLIGRAPHY_8 ||
                        brush == CALLIGRAPHY_9 ||
                        brush == CALLIGRAPHY_10 ||
                        brush == PIXEL_CIRCLE_FULL ||
                        brush == PIXEL_CIRCLE_AND ||
                        brush == PIXEL_CIRCLE_OR ||
                        brush == PIXEL_CIRCLE_NOR ||
                        brush == PIXEL_CIRCLE_LINES ||
                        brush == PIXEL_CIRCLE_RANDOM ||
                        brush == PIXEL_SQUARE_FULL ||
                        brush == PIXEL_SQUARE_AND ||
                        brush == PIXEL_SQUARE_OR ||
                        brush == PIXEL_SQUARE_NOR ||
                        brush == PIXEL_SQUARE_LINES ||
                        brush == PIXEL_SQUARE_RANDOM ||
                        brush == LINES_GRID ||
                        brush == GO_GRID ||
                        brush == CIRCLES_GRID ||
                        brush == SQUARES_GRID ||
                        brush == GRAPES ||
                        brush == PI ||
                        brush == TEXTURE_1 ||
                        brush == TEXTURE_2 ||
                        brush == TEXTURE_3 ||
                        brush == TEXTURE_4 ||
                        brush == TEXTURE_5 ||
                        brush == TEXTURE_6 ||
                        brush == TEXTURE_7 ||
                        brush == TEXTURE_8 ||
                        brush == TEXTURE_9 ||
                        brush == TEXTURE_10 ||
                        brush == TEXTURE_11 ||
                        brush == TEXTURE_12 ||
                        brush == TEXTURE_13 ||
                        brush == TEXTURE_14 ||
                        brush == TEXTURE_15 ||
                        brush == TEXTURE_16 ||
                        brush == TEXTURE_17 ||
                        brush == TEXTURE_18 ||
                        brush == TEXTURE_19 ||
                        brush == TEXTURE_20 ||
                        brush == SHAPE_CHECKERBOARD ||
                        brush == SHAPE_CIRCLE_FILLED ||
                        brush == SHAPE_CIRCLE_STROKE ||
                        brush == SHAPE_CLUB ||
                        brush == SHAPE_CRESCENT_FILLED ||
                        brush == SHAPE_CRESCENT_STROKE ||
                        brush == SHAPE_DIAMOND_FILLED ||
                        brush == SHAPE_DIAMOND_STROKE ||
                        brush == SHAPE_HEART ||
                        brush == SHAPE_HEXAGON_FILLED ||
                        brush == SHAPE_HEXAGON_STROKE ||
                        brush == SHAPE_MUSIC_NOTE ||
                        brush == SHAPE_MUSIC_NOTE2 ||
                        brush == SHAPE_OCTAGON_FILLED ||
                        brush == SHAPE_OCTAGON_STROKE ||
                        brush == SHAPE_OVAL_FILLED ||
                        brush == SHAPE_OVAL_STROKE ||
                        brush == SHAPE_PENTAGON_FILLED ||
                        brush == SHAPE_PENTAGON_STROKE ||
                        brush == SHAPE_RAINDROP ||
                        brush == SHAPE_ROUND_STAR ||
                        brush == SHAPE_SPADES ||
                        brush == SHAPE_SQUARE_FILLED ||
                        brush == SHAPE_SQUARE_STROKE ||
                        brush == SHAPE_STAR_FILLED ||
                        brush == SHAPE_STAR_STROKE ||
                        brush == SHAPE_SWIRLY ||
                        brush == SHAPE_TRIANGLE_FILLED ||
                        brush == SHAPE_TRIANGLE_STROKE);
    }
}
