/*
 * Constant colors stored as packed ints for the color code.
 */
package com.dalvetec.infinitestudio.color;

import android.graphics.Color;

public class Colors {
	
	/**
	 * Color.rgb gives this constant an alpha of 255. The hex constants below carry no alpha byte,
	 * so their top eight bits are zero.
	 */
	public static final int WACOM_BLUE = Color.rgb(0, 151, 212);
	
	public static final int LIGHT = 0x0ddd;
	public static final int WHITE = 0x0fff;
	public static final int BLACK = 0;
    public static final int DARK = 0x0222;

    public static final int HOLO_BLUE = 0x33b5e5;
    public static final int HOLO_GREEN = 0x99cc00;
    public static final int HOLO_ORANGE = 0xffbb33;
    public static final int HOLO_RED = 0xff4444;

    public static final int HOLO_BLUE_DARK = 0x0099cc;
    public static final int HOLO_GREEN_DARK = 0x669900;
    public static final int HOLO_ORANGE_DARK = 0xff8800;
    public static final int HOLO_RED_DARK = 0xcc0000;

    public static final int HOLO_PURPLE = 0xaa66cc;
    public static final int HOLO_PURPLE_DARK = 0x9933cc;
	
}
