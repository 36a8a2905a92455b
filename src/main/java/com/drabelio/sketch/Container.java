/*
 * Static slots that share one Handler and one Resources object.
 */
package com.drabelio.sketch;

import android.content.res.Resources;
import android.os.Handler;

public class Container {
	public static Handler handler;
	public static Resources res;
}
