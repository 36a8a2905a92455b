/*
 * Maps integer brush-type codes to concrete brush objects for the painter, extending the shared
 * BrushTypes table. The public int constants are the codes callers pass around. getBrush turns a
 * code into a fresh brush that has loaded its settings from Main.prefs, and returns null for any
 * code it has no case for. isBrushLocked picks out the codes that are refused while the global
 * Main.lock flag is set. getDefault names the code to start with, and isVectorBrush answers for
 * the whole table. Every call to getBrush also resets Brush.test and PaintManager before the
 * switch runs, so that reset happens even when no brush comes back.
 */
package com.dalvetec.painter.brushes;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushTypes;
import com.dalvetec.painter.brushes.calligraphy.Calligraphy1;
import com.dalvetec.painter.brushes.calligraphy.Calligraphy10;
import com.dalvetec.painter.brushes.calligraphy.Calligraphy2;
import com.dalvetec.painter.brushes.calligraphy.Calligraphy3;
import com.dalvetec.painter.brushes.calligraphy.Calligraphy4;
import com.dalvetec.painter.brushes.calligraphy.Calligraphy5;
import com.dalvetec.painter.brushes.calligraphy.Calligraphy6;
import com.dalvetec.painter.brushes.calligraphy.Calligraphy7;
import com.dalvetec.painter.brushes.calligraphy.Calligraphy8;
import com.dalvetec.painter.brushes.calligraphy.Calligraphy9;
import com.dalvetec.painter.brushes.deco.CirclesGrid;
import com.dalvetec.painter.brushes.deco.GoGrid;
import com.dalvetec.painter.brushes.deco.LineGrid;
import com.dalvetec.painter.brushes.deco.Pi;
import com.dalvetec.painter.brushes.deco.PolyGrapes;
import com.dalvetec.painter.brushes.deco.SquaresGrid;
import com.dalvetec.painter.brushes.harmony.Chrome;
import com.dalvetec.painter.brushes.harmony.Circles;
import com.dalvetec.painter.brushes.harmony.Curvy;
import com.dalvetec.painter.brushes.harmony.Grid;
import com.dalvetec.painter.brushes.harmony.LongFur;
import com.dalvetec.painter.brushes.harmony.Ramper;
import com.dalvetec.painter.brushes.harmony.Ribbon;
import com.dalvetec.painter.brushes.harmony.Shaded;
import com.dalvetec.painter.brushes.harmony.ShortFur;
import com.dalvetec.painter.brushes.harmony.Sketchy;
import com.dalvetec.painter.brushes.harmony.Squares;
import com.dalvetec.painter.brushes.harmony.Stringy;
import com.dalvetec.painter.brushes.harmony.Web;
import com.dalvetec.painter.brushes.master.TextBrush;
import com.dalvetec.painter.brushes.miscellaneous.Tube;
import com.dalvetec.painter.brushes.paintbrushes.Bristles;
import com.dalvetec.painter.brushes.paintbrushes.DryBristle;
import com.dalvetec.painter.brushes.paintbrushes.FlatOil;
import com.dalvetec.painter.brushes.paintbrushes.ThickOil;
import com.dalvetec.painter.brushes.particles.Chalk;
import com.dalvetec.painter.brushes.particles.Fur;
import com.dalvetec.painter.brushes.particles.GraphicPen;
import com.dalvetec.painter.brushes.particles.Rake;
import com.dalvetec.painter.brushes.particles.Sprayer;
import com.dalvetec.painter.brushes.pencils.Charcoal;
import com.dalvetec.painter.brushes.pencils.Pencil2B;
import com.dalvetec.painter.brushes.pencils.Pencil2H;
import com.dalvetec.painter.brushes.pencils.Pencil4B;
import com.dalvetec.painter.brushes.pencils.Pencil4H;
import com.dalvetec.painter.brushes.pencils.Pencil6B;
import com.dalvetec.painter.brushes.pencils.Pencil6H;
import com.dalvetec.painter.brushes.pencils.Pencil8B;
import com.dalvetec.painter.brushes.pencils.Pencil8H;
import com.dalvetec.painter.brushes.pencils.PencilHB;
import com.dalvetec.painter.brushes.pixel.Atari;
import com.dalvetec.painter.brushes.pixel.CustomPixel;
import com.dalvetec.painter.brushes.pixel.Nintendo;
import com.dalvetec.painter.brushes.pixel.Odyssey;
import com.dalvetec.painter.brushes.pixel.PixelCircleAnd;
import com.dalvetec.painter.brushes.pixel.PixelCircleFull;
import com.dalvetec.painter.brushes.pixel.PixelCircleLines;
import com.dalvetec.painter.brushes.pixel.PixelCircleNor;
import com.dalvetec.painter.brushes.pixel.PixelCircleOr;
import com.dalvetec.painter.brushes.pixel.PixelCircleRandom;
import com.dalvetec.painter.brushes.pixel.PixelSquareAnd;
import com.dalvetec.painter.brushes.pixel.PixelSquareFull;
import com.dalvetec.painter.brushes.pixel.PixelSquareLines;
import com.dalvetec.painter.brushes.pixel.PixelSquareNor;
import com.dalvetec.painter.brushes.pixel.PixelSquareOr;
import com.dalvetec.painter.brushes.pixel.PixelSquareRandom;
import com.dalvetec.painter.brushes.pixel.Playstation;
import com.dalvetec.painter.brushes.pixel.Sega;
import com.dalvetec.painter.brushes.shapes.CheckerboardShape;
import com.dalvetec.painter.brushes.shapes.CircleFilledShape;
import com.dalvetec.painter.brushes.shapes.CircleStrokeShape;
import com.dalvetec.painter.brushes.shapes.ClubShape;
import com.dalvetec.painter.brushes.shapes.CrescentFilledShape;
import com.dalvetec.painter.brushes.shapes.CrescentStrokeShape;
import com.dalvetec.painter.brushes.shapes.DiamondFilledShape;
import com.dalvetec.painter.brushes.shapes.DiamondStrokeShape;
import com.dalvetec.painter.brushes.shapes.HeartShape;
import com.dalvetec.painter.brushes.shapes.HexagonFilledShape;
import com.dalvetec.painter.brushes.shapes.HexagonStrokeShape;
import com.dalvetec.painter.brushes.shapes.MusicNoteShape;
import com.dalvetec.painter.brushes.shapes.MusicNoteShape2;
import com.dalvetec.painter.brushes.shapes.OctagonFilledShape;
import com.dalvetec.painter.brushes.shapes.OctagonStrokeShape;
import com.dalvetec.painter.brushes.shapes.OvalFilledShape;
import com.dalvetec.painter.brushes.shapes.OvalStrokeShape;
import com.dalvetec.painter.brushes.shapes.PentagonFilledShape;
import com.dalvetec.painter.brushes.shapes.PentagonStrokeShape;
import com.dalvetec.painter.brushes.shapes.RaindropShape;
import com.dalvetec.painter.brushes.shapes.RoundStarShape;
import com.dalvetec.painter.brushes.shapes.SpadesShape;
import com.dalvetec.painter.brushes.shapes.SquareFilledShape;
import com.dalvetec.painter.brushes.shapes.SquareStrokeShape;
import com.dalvetec.painter.brushes.shapes.StarFilledShape;
import com.dalvetec.painter.brushes.shapes.StarStrokeShape;
import com.dalvetec.painter.brushes.shapes.SwirlyShape;
import com.dalvetec.painter.brushes.shapes.TriangleFilledShape;
import com.dalvetec.painter.brushes.shapes.TriangleStrokeShape;
import com.dalvetec.painter.brushes.standard.Airbrush;
import com.dalvetec.painter.brushes.standard.Burlap;
import com.dalvetec.painter.brushes.standard.Cloudy;
import com.dalvetec.painter.brushes.standard.Fibers;
import com.dalvetec.painter.brushes.standard.Gothic;
import com.dalvetec.painter.brushes.standard.Pixelated;
import com.dalvetec.painter.brushes.standard.Scratchy;
import com.dalvetec.painter.brushes.standard.Sponge1;
import com.dalvetec.painter.brushes.standard.Sponge2;
import com.dalvetec.painter.brushes.standard.Sponge3;
import com.dalvetec.painter.brushes.standard.Sponge4;
import com.dalvetec.painter.brushes.standard.Sponge5;
import com.dalvetec.painter.brushes.standard.Sponge6;
import com.dalvetec.painter.brushes.texture.Texture1;
import com.dalvetec.painter.brushes.texture.Texture10;
import com.dalvetec.painter.brushes.texture.Texture11;
import com.dalvetec.painter.brushes.texture.Texture12;
import com.dalvetec.painter.brushes.texture.Texture13;
import com.dalvetec.painter.brushes.texture.Texture14;
import com.dalvetec.painter.brushes.texture.Texture15;
import com.dalvetec.painter.brushes.texture.Texture16;
import com.dalvetec.painter.brushes.texture.Texture17;
import com.dalvetec.painter.brushes.texture.Texture18;
import com.dalvetec.painter.brushes.texture.Texture19;
import com.dalvetec.painter.brushes.texture.Texture2;
import com.dalvetec.painter.brushes.texture.Texture20;
import com.dalvetec.painter.brushes.texture.Texture3;
import com.dalvetec.painter.brushes.texture.Texture4;
import com.dalvetec.painter.brushes.texture.Texture5;
import com.dalvetec.painter.brushes.texture.Texture6;
import com.dalvetec.painter.brushes.texture.Texture7;
import com.dalvetec.painter.brushes.texture.Texture8;
import com.dalvetec.painter.brushes.texture.Texture9;
import com.dalvetec.painter.brushes.watercolor.RoundWatercolor;
import com.dalvetec.painter.brushes.watercolor.TaperedInk;

/**
 * Brush-code table for the painter. The codes live in separate numeric bands (111, 150–191,
 * 199–208, 220–229, 240–257, 280–285, 300–328, 400–419, 500–508, 551–563, 999), and getBrush and
 * isBrushLocked both dispatch on these exact values. Any code added as a switch case must have a
 * value that no other case uses, because Java rejects duplicate case labels at compile time.
 */
public class PainterBrushTypes extends BrushTypes{

	/**
	 * Default code returned by getDefault; getBrush turns 150 into a ThickOil brush, not a class
	 * named after oil brushes in general.
	 */
	public static final int OIL_BRUSH = 150;
	/**
	 * Only this code (151) reaches the Airbrush case in getBrush. AIRBRUSH below has its own
	 * value, 174, and no case, so getBrush returns null for 174.
	 */
	public static final int AIR_BRUSH = 151;
	public static final int CLOUDY = 152;
	public static final int GOTHIC = 153;
	public static final int SCRATCHY = 154;
	public static final int BURLAP = 155;
	public static final int CHALK = 156;
	public static final int GRAPHIC_PEN = 157;
	public static final int RAKE = 158;
	public static final int CHARCOAL = 159;
	public static final int PARTICLE_SPRAYER = 160;
	public static final int FUR = 162;
	public static final int PIXELATED = 163;
	public static final int FIBERS = 164;
	/**
	 * getBrush builds a TaperedInk for 165; the constant name and the class name differ, so search
	 * by value or by case label when tracing it.
	 */
	public static final int INDIAN_INK = 165;
	public static final int FLAT_OIL = 167;
	public static final int TUBE = 168;
	/**
	 * Code 160 reaches the particles Sprayer class. The separate SPRAYER constant (173) has no
	 * case in getBrush and yields null.
	 */
	public static final int ROUND_WATERCOLOR = 170;
	/**
	 * 172 has no case in getBrush. The paint-brush Bristles class is reached through BRISTLES
	 * (500) instead.
	 */
	public static final int BRISTLE = 172;
	public static final int SPRAYER = 173;
	/**
	 * BRISTLES and DRY_BRISTLES sit at 500 and 501, outside the 150s band around them, next to the
	 * decorative codes 503–508. A new code placed there must not collide with those values.
	 */
	public static final int BRISTLES = 500;
	public static final int DRY_BRISTLES = 501;
	public static final int AIRBRUSH = 174;
	public static final int WATER_COLOR = 175;
	public static final int STANDARD = 176;
	/**
	 * SIMPLE through LASSO, like WATER_COLOR, STANDARD and TUBE_BRUSH above, have no case in
	 * getBrush, so asking it for any of them returns null. Callers that pass these codes must
	 * handle the null.
	 */
	public static final int SIMPLE = 178;
	public static final int IMAGE_RUBBER = 179;
	/**
	 * getBrush treats PENCIL (181) as another name for PENCIL_8B: both labels share one case, so
	 * either code yields a Pencil8B.
	 */
	public static final int PENCIL = 181;
	public static final int TUBE_BRUSH = 182;
	public static final int SYMMETRY = 183;
	public static final int SELECT_CIRCLE = 184;
	public static final int SELECT_RECT = 185;
	public static final int SCISSORS = 186;
	public static final int SELECT_WAND = 187;
	public static final int SELECT_BRUSH = 188;
	public static final int LASSO = 190;
	/**
	 * Listed as a case in getBrush that breaks without assigning, so 191 always yields null even
	 * though the code is known.
	 */
	public static final int TEST_BRUSH = 191;
	
	/**
	 * 199 has no case in getBrush and returns null. It is not the same code as CUSTOM_PIXEL (245),
	 * which does build a brush.
	 */
	public static final int CUSTOM = 199;
	/**
	 * Pencil grades run 200 (8B) to 208 (8H), one class per grade. None of them appear in
	 * isBrushLocked, so they stay available while Main.lock is set.
	 */
	public static final int PENCIL_8B = 200;
	public static final int PENCIL_6B = 201;
	public static final int PENCIL_4B = 202;
	public static final int PENCIL_2B = 203;
	public static final int PENCIL_HB = 204;
	public static final int PENCIL_2H = 205;
	public static final int PENCIL_4H = 206;
	public static final int PENCIL_6H = 207;
	public static final int PENCIL_8H = 208;
	
	/**
	 * Calligraphy codes 220–229. isBrushLocked lists 2 through 10 but not CALLIGRAPHY_1, so under
	 * Main.lock only the first calligraphy brush stays usable.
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
	 * 240–245 name fixed pixel brushes and the CUSTOM_PIXEL brush. None of these six are in the
	 * lock list, while the pixel circle and square codes right after them (246–257) all are.
	 */
	public static final int ODYSSEY = 240;
	public static final int ATARI = 241;
	public static final int NINTENDO = 242;
	public static final int SEGA = 243;
	public static final int PLAYSTATION = 244;
	public static final int CUSTOM_PIXEL = 245;
	/**
	 * Six circle and six square pixel variants (246–257), each mapped one-to-one to its own class
	 * in getBrush and each locked under Main.lock.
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
	 * Sponge codes 280–285 map to Sponge1–Sponge6 and are not in the lock list.
	 */
	public static final int SPONGE_1 = 280;
	public static final int SPONGE_2 = 281;
	public static final int SPONGE_3 = 282;
	public static final int SPONGE_4 = 283;
	public static final int SPONGE_5 = 284;
	public static final int SPONGE_6 = 285;
	
	/**
	 * Decorative codes are declared out of numeric order: CIRCLES_GRID is 503, SQUARES_GRID 504,
	 * LINES_GRID 505, GO_GRID 506, GRAPES 507, PI 508. Check the values, not the order of the
	 * lines, when adding one. All six are locked under Main.lock.
	 */
	public static final int SQUARES_GRID = 504;
	public static final int CIRCLES_GRID = 503;
	public static final int LINES_GRID = 505;
	public static final int GO_GRID = 506;
	public static final int PI = 508;
	public static final int GRAPES = 507;
	
	/**
	 * Shape stamps run from 300 to 328 with no gaps, 29 codes. Every one of them appears in
	 * isBrushLocked and has a matching case in getBrush.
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
	 * Texture codes 400–419 map in order to Texture1–Texture20 (TEXTURE_n is 399 + n). All twenty
	 * are locked under Main.lock.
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
	 * Codes 551–563 build the harmony package's brushes. All thirteen are in the lock list.
	 */
	public static final int HARMONY_CHROME = 551;
	public static final int HARMONY_CIRCLES = 552;
	public static final int HARMONY_CURVY = 553;
	/**
	 * 554 builds a ShortFur from the harmony package. It is not the particles Fur brush, which is
	 * code 162 (FUR).
	 */
	public static final int HARMONY_FUR = 554;
	public static final int HARMONY_GRID = 555;
	public static final int HARMONY_LONGFUR = 556;
	public static final int HARMONY_RAMPER = 557;
	public static final int HARMONY_RIBBON = 558;
	public static final int HARMONY_SHADED = 559;
	public static final int HARMONY_SKETCHY = 560;
	public static final int HARMONY_SQUARES = 561;
	public static final int HARMONY_STRINGY = 562;
	public static final int HARMONY_WEB = 563;
	
	/**
	 * 111 lies below every other band, so a range check on the 150+ values would miss the text
	 * brush; getBrush matches it by exact value.
	 */
	public static final int TEXT_BRUSH = 111;
	
	/**
	 * 999 builds the same Chrome class as HARMONY_CHROME (551). It is not in isBrushLocked, so 999
	 * still yields a Chrome while Main.lock blocks 551.
	 */
	public static final int SCAN = 999;
	
	/**
	 * Returns OIL_BRUSH (150), which getBrush resolves to ThickOil. This is a valid, unlocked
	 * code, so the default never hits the null path or the lock.
	 */
	@Override
	public int getDefault(){
		return OIL_BRUSH;
	}
	
	/**
	 * Builds a new brush for the given code. First it clears Brush.test and resets PaintManager,
	 * then it switches on the code, creates the matching class and calls load with the shared
	 * Main.prefs. Example: 205 reaches the PENCIL_2H case, creates a Pencil2H, loads it and
	 * returns it. A code with no case, such as 176, skips the switch, and the method still runs
	 * the three reset steps before returning null. Each call returns a separate object, so callers
	 * own what they get.
	 */
	@Override
	public Brush getBrush(int brushtype) {
		// Static flag shared by all brushes. It is cleared on every lookup, before the switch, so
		// it is reset even when the method returns null.
		Brush.test = false;
		// style is set before create() is called, so create() runs with style 2. Swapping these
		// two lines would let create() see whatever style was left from earlier code.
		PaintManager.style = 2;
		PaintManager.create();
		// Stays null for TEST_BRUSH and for any code without a case; that null is what the method
		// returns.
		Brush brush = null;
		// Switch on a primitive int. Cases compare exact values, with no ranges and no default
		// branch.
		switch(brushtype){
		// Explicit case that leaves brush null, so 191 returns null like an unknown code but after
		// being matched.
		case TEST_BRUSH:
			break;
		// Every building case follows the same two steps: create the class, then load it from
		// Main.prefs before the break. A new case that skips load would return a brush without its
		// stored settings.
		case ROUND_WATERCOLOR:
			brush = new RoundWatercolor();
			brush.load(Main.prefs);
			break;
		case BRISTLES:
			brush = new Bristles();
			brush.load(Main.prefs);
			break;
		case DRY_BRISTLES:
			brush = new DryBristle();
			brush.load(Main.prefs);
			break;
		case FLAT_OIL:
			brush = new FlatOil();
			brush.load(Main.prefs);
			break;
		case AIR_BRUSH:
			brush = new Airbrush();
			brush.load(Main.prefs);
			break;
		// The default code ends here: getDefault returns 150, which creates a ThickOil.
		case OIL_BRUSH:
			brush = new ThickOil();
			brush.load(Main.prefs);
			break;
		case CLOUDY:
			brush = new Cloudy();
			brush.load(Main.prefs);
			break;
		case GOTHIC:
			brush = new Gothic();
			brush.load(Main.prefs);
			break;
		case SCRATCHY:
			brush = new Scratchy();
			brush.load(Main.prefs);
			break;
		case BURLAP:
			brush = new Burlap();
			brush.load(Main.prefs);
			break;
		case CHALK:
			brush = new Chalk();
			brush.load(Main.prefs);
			break;
		case GRAPHIC_PEN:
			brush = new GraphicPen();
			brush.load(Main.prefs);
			break;
		case RAKE:
			brush = new Rake();
			brush.load(Main.prefs);
			break;
		case CHARCOAL:
			brush = new Charcoal();
			brush.load(Main.prefs);
			break;
		case PARTICLE_SPRAYER:
			brush = new Sprayer();
			brush.load(Main.prefs);
			break;
		case FUR:
			brush = new Fur();
			brush.load(Main.prefs);
			break;
		case PIXELATED:
			brush = new Pixelated();
			brush.load(Main.prefs);
			break;
		case FIBERS:
			brush = new Fibers();
			brush.load(Main.prefs);
			break;
		// INDIAN_INK (165) creates the watercolor package's TaperedInk.
		case INDIAN_INK:
			brush = new TaperedInk();
			brush.load(Main.prefs);
			break;
		case TUBE:
			brush = new Tube();
			brush.load(Main.prefs);
			break;
		case TEXT_BRUSH:
			brush = new TextBrush();
			brush.load(Main.prefs);
			break;
		// PENCIL has no body of its own and falls through into PENCIL_8B, so codes 181 and 200
		// both produce a Pencil8B. Adding a statement or break under PENCIL would split the two.
		case PENCIL:
		case PENCIL_8B:
			brush = new Pencil8B();
			brush.load(Main.prefs);
			break;
		case PENCIL_6B:
			brush = new Pencil6B();
			brush.load(Main.prefs);
			break;
		case PENCIL_4B:
			brush = new Pencil4B();
			brush.load(Main.prefs);
			break;
		case PENCIL_2B:
			brush = new Pencil2B();
			brush.load(Main.prefs);
			break;
		case PENCIL_HB:
			brush = new PencilHB();
			brush.load(Main.prefs);
			break;
		case PENCIL_2H:
			brush = new Pencil2H();
			brush.load(Main.prefs);
			break;
		case PENCIL_4H:
			brush = new Pencil4H();
			brush.load(Main.prefs);
			break;
		case PENCIL_6H:
			brush = new Pencil6H();
			brush.load(Main.prefs);
			break;
		case PENCIL_8H:
			brush = new Pencil8H();
			brush.load(Main.prefs);
			break;
		case CALLIGRAPHY_1:
			brush = new Calligraphy1();
			brush.load(Main.prefs);
			break;
		case CALLIGRAPHY_2:
			brush = new Calligraphy2();
			brush.load(Main.prefs);
			break;
		case CALLIGRAPHY_3:
			brush = new Calligraphy3();
			brush.load(Main.prefs);
			break;
		case CALLIGRAPHY_4:
			brush = new Calligraphy4();
			brush.load(Main.prefs);
			break;
		case CALLIGRAPHY_5:
			brush = new Calligraphy5();
			brush.load(Main.prefs);
			break;
		case CALLIGRAPHY_6:
			brush = new Calligraphy6();
			brush.load(Main.prefs);
			break;
		case CALLIGRAPHY_7:
			brush = new Calligraphy7();
			brush.load(Main.prefs);
			break;
		case CALLIGRAPHY_8:
			brush = new Calligraphy8();
			brush.load(Main.prefs);
			break;
		case CALLIGRAPHY_9:
			brush = new Calligraphy9();
			brush.load(Main.prefs);
			break;
		case CALLIGRAPHY_10:
			brush = new Calligraphy10();
			brush.load(Main.prefs);
			break;
		case ODYSSEY:
			brush = new Odyssey();
			brush.load(Main.prefs);
			break;
		case ATARI:
			brush = new Atari();
			brush.load(Main.prefs);
			break;
		case NINTENDO:
			brush = new Nintendo();
			brush.load(Main.prefs);
			break;
		case SEGA:
			brush = new Sega();
			brush.load(Main.prefs);
			break;
		case PLAYSTATION:
			brush = new Playstation();
			brush.load(Main.prefs);
			break;
		case CUSTOM_PIXEL:
			brush = new CustomPixel();
			brush.load(Main.prefs);
			break;
			
		case PIXEL_CIRCLE_FULL:
			brush = new PixelCircleFull();
			brush.load(Main.prefs);
			break;
		case PIXEL_CIRCLE_AND:
			brush = new PixelCircleAnd();
			brush.load(Main.prefs);
			break;
		case PIXEL_CIRCLE_OR:
			brush = new PixelCircleOr();
			brush.load(Main.prefs);
			break;
		case PIXEL_CIRCLE_NOR:
			brush = new PixelCircleNor();
			brush.load(Main.prefs);
			break;
		case PIXEL_CIRCLE_LINES:
			brush = new PixelCircleLines();
			brush.load(Main.prefs);
			break;
		case PIXEL_CIRCLE_RANDOM:
			brush = new PixelCircleRandom();
			brush.load(Main.prefs);
			break;
			
		case PIXEL_SQUARE_FULL:
			brush = new PixelSquareFull();
			brush.load(Main.prefs);
			break;
		case PIXEL_SQUARE_AND:
			brush = new PixelSquareAnd();
			brush.load(Main.prefs);
			break;
		case PIXEL_SQUARE_OR:
			brush = new PixelSquareOr();
			brush.load(Main.prefs);
			break;
		case PIXEL_SQUARE_NOR:
			brush = new PixelSquareNor();
			brush.load(Main.prefs);
			break;
		case PIXEL_SQUARE_LINES:
			brush = new PixelSquareLines();
			brush.load(Main.prefs);
			break;
		case PIXEL_SQUARE_RANDOM:
			brush = new PixelSquareRandom();
			brush.load(Main.prefs);
			break;
			
		// Decorative cases appear here in a different order from their values (504, 503, 505, 506,
		// 508, 507); order does not matter to a switch on distinct constants. LINES_GRID creates
		// LineGrid, and GRAPES creates PolyGrapes.
		case SQUARES_GRID:
			brush = new SquaresGrid();
			brush.load(Main.prefs);
			break;
		case CIRCLES_GRID:
			brush = new CirclesGrid();
			brush.load(Main.prefs);
			break;
		case LINES_GRID:
			brush = new LineGrid();
			brush.load(Main.prefs);
			break;
		case GO_GRID:
			brush = new GoGrid();
			brush.load(Main.prefs);
			break;
		case PI:
			brush = new Pi();
			brush.load(Main.prefs);
			break;
		case GRAPES:
			brush = new PolyGrapes();
			brush.load(Main.prefs);
			break;
			
		case SPONGE_1:
			brush = new Sponge1();
			brush.load(Main.prefs);
			break;
		case SPONGE_2:
			brush = new Sponge2();
			brush.load(Main.prefs);
			break;
		case SPONGE_3:
			brush = new Sponge3();
			brush.load(Main.prefs);
			break;
		case SPONGE_4:
			brush = new Sponge4();
			brush.load(Main.prefs);
			break;
		case SPONGE_5:
			brush = new Sponge5();
			brush.load(Main.prefs);
			break;
		case SPONGE_6:
			brush = new Sponge6();
			brush.load(Main.prefs);
			break;
			
		case SHAPE_CHECKERBOARD:
			brush = new CheckerboardShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_CIRCLE_FILLED:
			brush = new CircleFilledShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_CIRCLE_STROKE:
			brush = new CircleStrokeShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_CLUB:
			brush = new ClubShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_CRESCENT_FILLED:
			brush = new CrescentFilledShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_CRESCENT_STROKE:
			brush = new CrescentStrokeShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_DIAMOND_FILLED:
			brush = new DiamondFilledShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_DIAMOND_STROKE:
			brush = new DiamondStrokeShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_HEART:
			brush = new HeartShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_HEXAGON_FILLED:
			brush = new HexagonFilledShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_HEXAGON_STROKE:
			brush = new HexagonStrokeShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_MUSIC_NOTE:
			brush = new MusicNoteShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_MUSIC_NOTE2:
			brush = new MusicNoteShape2();
			brush.load(Main.prefs);
			break;
		case SHAPE_OCTAGON_FILLED:
			brush = new OctagonFilledShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_OCTAGON_STROKE:
			brush = new OctagonStrokeShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_OVAL_FILLED:
			brush = new OvalFilledShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_OVAL_STROKE:
			brush = new OvalStrokeShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_PENTAGON_FILLED:
			brush = new PentagonFilledShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_PENTAGON_STROKE:
			brush = new PentagonStrokeShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_RAINDROP:
			brush = new RaindropShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_ROUND_STAR:
			brush = new RoundStarShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_SPADES:
			brush = new SpadesShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_SQUARE_FILLED:
			brush = new SquareFilledShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_SQUARE_STROKE:
			brush = new SquareStrokeShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_STAR_FILLED:
			brush = new StarFilledShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_STAR_STROKE:
			brush = new StarStrokeShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_SWIRLY:
			brush = new SwirlyShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_TRIANGLE_FILLED:
			brush = new TriangleFilledShape();
			brush.load(Main.prefs);
			break;
		case SHAPE_TRIANGLE_STROKE:
			brush = new TriangleStrokeShape();
			brush.load(Main.prefs);
			break;
			
		case TEXTURE_1:
			brush = new Texture1();
			brush.load(Main.prefs);
			break;
		case TEXTURE_2:
			brush = new Texture2();
			brush.load(Main.prefs);
			break;
		case TEXTURE_3:
			brush = new Texture3();
			brush.load(Main.prefs);
			break;
		case TEXTURE_4:
			brush = new Texture4();
			brush.load(Main.prefs);
			break;
		case TEXTURE_5:
			brush = new Texture5();
			brush.load(Main.prefs);
			break;
		case TEXTURE_6:
			brush = new Texture6();
			brush.load(Main.prefs);
			break;
		case TEXTURE_7:
			brush = new Texture7();
			brush.load(Main.prefs);
			break;
		case TEXTURE_8:
			brush = new Texture8();
			brush.load(Main.prefs);
			break;
		case TEXTURE_9:
			brush = new Texture9();
			brush.load(Main.prefs);
			break;
		case TEXTURE_10:
			brush = new Texture10();
			brush.load(Main.prefs);
			break;
		case TEXTURE_11:
			brush = new Texture11();
			brush.load(Main.prefs);
			break;
		case TEXTURE_12:
			brush = new Texture12();
			brush.load(Main.prefs);
			break;
		case TEXTURE_13:
			brush = new Texture13();
			brush.load(Main.prefs);
			break;
		case TEXTURE_14:
			brush = new Texture14();
			brush.load(Main.prefs);
			break;
		case TEXTURE_15:
			brush = new Texture15();
			brush.load(Main.prefs);
			break;
		case TEXTURE_16:
			brush = new Texture16();
			brush.load(Main.prefs);
			break;
		case TEXTURE_17:
			brush = new Texture17();
			brush.load(Main.prefs);
			break;
		case TEXTURE_18:
			brush = new Texture18();
			brush.load(Main.prefs);
			break;
		case TEXTURE_19:
			brush = new Texture19();
			brush.load(Main.prefs);
			break;
		case TEXTURE_20:
			brush = new Texture20();
			brush.load(Main.prefs);
			break;
			
		case HARMONY_CHROME:
			brush = new Chrome();
			brush.load(Main.prefs);
			break;
		case HARMONY_CIRCLES:
			brush = new Circles();
			brush.load(Main.prefs);
			break;
		case HARMONY_CURVY:
			brush = new Curvy();
			brush.load(Main.prefs);
			break;
		// HARMONY_FUR creates ShortFur, while HARMONY_LONGFUR below creates LongFur.
		case HARMONY_FUR:
			brush = new ShortFur();
			brush.load(Main.prefs);
			break;
		case HARMONY_GRID:
			brush = new Grid();
			brush.load(Main.prefs);
			break;
		case HARMONY_LONGFUR:
			brush = new LongFur();
			brush.load(Main.prefs);
			break;
		case HARMONY_RAMPER:
			brush = new Ramper();
			brush.load(Main.prefs);
			break;
		case HARMONY_RIBBON:
			brush = new Ribbon();
			brush.load(Main.prefs);
			break;
		case HARMONY_SHADED:
			brush = new Shaded();
			brush.load(Main.prefs);
			break;
		case HARMONY_SKETCHY:
			brush = new Sketchy();
			brush.load(Main.prefs);
			break;
		case HARMONY_SQUARES:
			brush = new Squares();
			brush.load(Main.prefs);
			break;
		case HARMONY_STRINGY:
			brush = new Stringy();
			brush.load(Main.prefs);
			break;
		case HARMONY_WEB:
			brush = new Web();
			brush.load(Main.prefs);
			break;
			
		// SCAN (999) also creates a Chrome, so the same class is reachable from two codes, but
		// only 551 is subject to the lock.
		case SCAN:
			brush = new Chrome();
			brush.load(Main.prefs);
			break;
		}
		// Returns the loaded brush, or null when the code matched TEST_BRUSH or no case at all.
		return brush;
	}
	
	/**
	 * True only when the global Main.lock flag is set and the code is one of the listed ones:
	 * CALLIGRAPHY_2 to 10, the twelve pixel circle and square codes, the six decorative codes, all
	 * texture, shape and harmony codes. Example: with lock on, 221 gives true and 220 gives false.
	 * With lock off, every code gives false. Codes that getBrush does not build, such as 176, also
	 * give false.
	 */
	@Override
	public boolean isBrushLocked(int brush){
		// The && short-circuits, so when Main.lock is false none of the comparisons run. The list
		// is a plain chain of equality tests, so a new lockable code must be added here by name.
		return Main.lock && (brush == CALLIGRAPHY_2 || brush == CALLIGRAPHY_3 || brush == CALLIGRAPHY_4 
				|| brush == CALLIGRAPHY_5 || brush == CALLIGRAPHY_6 || brush == CALLIGRAPHY_7 
				|| brush == CALLIGRAPHY_8 || brush == CALLIGRAPHY_9 || brush == CALLIGRAPHY_10
				|| brush == PIXEL_CIRCLE_FULL || brush == PIXEL_CIRCLE_AND || brush == PIXEL_CIRCLE_OR
				|| brush == PIXEL_CIRCLE_NOR || brush == PIXEL_CIRCLE_LINES || brush == PIXEL_CIRCLE_RANDOM
				|| brush == PIXEL_SQUARE_FULL || brush == PIXEL_SQUARE_AND || brush == PIXEL_SQUARE_OR
				|| brush == PIXEL_SQUARE_NOR || brush == PIXEL_SQUARE_LINES || brush == PIXEL_SQUARE_RANDOM
				|| brush == CIRCLES_GRID || brush == SQUARES_GRID || brush == LINES_GRID || brush == GO_GRID
				|| brush == CIRCLES_GRID || brush == GRAPES || brush == PI 
				|| brush == TEXTURE_1 || brush == TEXTURE_2 || brush == TEXTURE_3 || brush == TEXTURE_4
				|| brush == TEXTURE_5 || brush == TEXTURE_6 || brush == TEXTURE_7 || brush == TEXTURE_8
				|| brush == TEXTURE_9 || brush == TEXTURE_10 || brush == TEXTURE_11 || brush == TEXTURE_12
				|| brush == TEXTURE_13 || brush == TEXTURE_14 || brush == TEXTURE_15 || brush == TEXTURE_16
				|| brush == TEXTURE_17 || brush == TEXTURE_18 || brush == TEXTURE_19 || brush == TEXTURE_20
				|| brush == SHAPE_CHECKERBOARD || brush == SHAPE_CIRCLE_FILLED || brush == SHAPE_CIRCLE_STROKE
				|| brush == SHAPE_CLUB || brush == SHAPE_CRESCENT_FILLED || brush == SHAPE_CRESCENT_STROKE
				|| brush == SHAPE_DIAMOND_FILLED || brush == SHAPE_DIAMOND_STROKE || brush == SHAPE_HEART
				|| brush == SHAPE_HEXAGON_FILLED || brush == SHAPE_HEXAGON_STROKE || brush == SHAPE_MUSIC_NOTE
				|| brush == SHAPE_MUSIC_NOTE2 || brush == SHAPE_OCTAGON_FILLED || brush == SHAPE_OCTAGON_STROKE
				|| brush == SHAPE_OVAL_FILLED || brush == SHAPE_OVAL_STROKE || brush == SHAPE_PENTAGON_FILLED
				|| brush == SHAPE_PENTAGON_STROKE || brush == SHAPE_RAINDROP || brush == SHAPE_ROUND_STAR
				|| brush == SHAPE_SPADES || brush == SHAPE_SQUARE_FILLED || brush == SHAPE_SQUARE_STROKE
				|| brush == SHAPE_STAR_FILLED || brush == SHAPE_STAR_STROKE || brush == SHAPE_SWIRLY
				|| brush == SHAPE_TRIANGLE_FILLED || brush == SHAPE_TRIANGLE_STROKE
				|| brush == HARMONY_CHROME || brush == HARMONY_CIRCLES || brush == HARMONY_CURVY
				|| brush == HARMONY_FUR || brush == HARMONY_GRID || brush == HARMONY_LONGFUR
				|| brush == HARMONY_RAMPER || brush == HARMONY_RIBBON || brush == HARMONY_SHADED
				|| brush == HARMONY_SKETCHY || brush == HARMONY_SQUARES || brush == HARMONY_STRINGY
				|| brush == HARMONY_WEB );
	}
	
	/**
	 * Takes no code, so the answer applies to the whole table, not to single brushes. It reports
	 * false for every code getBrush can return.
	 */
	@Override
	public boolean isVectorBrush(){
		return false;
	}

}
