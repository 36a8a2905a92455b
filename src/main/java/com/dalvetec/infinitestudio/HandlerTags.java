/*
 * Message codes carried in msg.what to Main.handler, which acts on CLOSE, LIGHT_VIBRATE,
 * INVALIDATE, SHOW_ZOOM and HIDE_ZOOM and passes every message to handleMessageCall.
 */
package com.dalvetec.infinitestudio;

public class HandlerTags {

	public static final int CLOSE = 0;
	public static final int LIGHT_VIBRATE = 1;
	public static final int INVALIDATE = 2;
	public static final int MENU_PRESSED = 3;
	public static final int UNDO_PRESSED = 4;
	public static final int REDO_PRESSED = 5;
	public static final int LAUNCH_REDRAW = 6;
	public static final int DISMISS_REDRAW = 7;
	public static final int SHOW_ZOOM = 8;
	public static final int HIDE_ZOOM = 9;
	
}
