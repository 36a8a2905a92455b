/*
 * Collects PostScript operator names and Document Structuring Convention header prefixes as string
 * constants, plus a helper that mirrors a y value using the screen height held in Camera.
 */
package com.dalvetec.infinitestudio.image.eps;

import com.dalvetec.infinitestudio.sketchbook.Camera;

public class EPSUtils {

    /**
     * Each value is the literal PostScript operator word, so emitted program text can use these
     * constants instead of repeating the spellings.
     */
    public static final String SHOW_PAGE = "showpage";
    public static final String NEW_PATH = "newpath";
    public static final String SET_LINE_JOIN = "setlinejoin";
    public static final String SET_LINE_CAP = "setlinecap";
    public static final String SET_LINE_WIDTH = "setlinewidth";
    public static final String SAVE_GRAPHICS_STATE = "save";
    public static final String RESTORE_GRAPHICS_STATE = "restore";
    public static final String MOVE_TO = "moveto";
    public static final String R_MOVE_TO = "rmoveto";
    public static final String LINE_TO = "lineto";
    public static final String R_LINE_TO = "rlineto";
    public static final String CURVE_TO = "curveto";
    public static final String R_CURVE_TO = "rcurveto";
    public static final String CLOSE_PATH = "closepath";
    public static final String STROKE = "stroke";
    public static final String FILL = "fill";
    public static final String SCALE = "scale";
    public static final String TRANSLATE = "translate";
    public static final String SET_COLOR = "setrgbcolor";

    /**
     * The first line marks an Encapsulated PostScript 3.0 file; each following prefix ends with a
     * space so a value can be appended directly.
     */
    private static final String EPS_HEADER = "%!PS-Adobe-3.0 EPSF-3.0";
    private static final String BOUNDING_BOX_COMMENT = "%%BoundingBox: ";
    private static final String CREATOR_COMMENT = "%%Creator: ";
    private static final String TITLE_COMMENT = "%%Title: ";
    private static final String CREATION_DATE_COMMENT = "%%CreationDate: ";
    private static final String PAGES_COMMENT = "%%Pages: ";
    private static final String PAGE_COMMENT = "%%Page: ";

    // Mirrors a y coordinate around the vertical center of the screen
    public static float flip(float y) {
        // For example, with Camera.screen_h 1000, flip(100) gives 500 - (100 - 500) = 900 and
        // flip(900) gives 100, so a second call restores the value.
        return Camera.screen_h / 2 - (y - Camera.screen_h / 2);
    }

}
