/*
 * Holds five brush texture bitmaps decoded from resources, indexed by the constants SPRAYER
 * through PENCIL in the order that load decodes them.
 */
package com.drabelio.sketch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalvetec.painterfull.R;

public class GraphicsContainer {

	public static final int SPRAYER = 0;
	public static final int BRUSH_1 = 1;
	public static final int BRUSH_2 = 2;
	public static final int CHARCOAL = 3;
	public static final int PENCIL = 4;
	
	
	static Bitmap[] bitmaps = null;
	
	public static void load(Resources res){
		bitmaps = null;
		bitmaps = new Bitmap[]{
				BitmapFactory.decodeResource(res, R.drawable.s1),
				BitmapFactory.decodeResource(res, R.drawable.t4a),
				BitmapFactory.decodeResource(res, R.drawable.t4),
				BitmapFactory.decodeResource(res, R.drawable.p4),
				BitmapFactory.decodeResource(res, R.drawable.p9)
		};
	}
	
	public static Bitmap getBitmap(int i){
		if(bitmaps != null && i <= bitmaps.length-1)
        	return bitmaps[i];
		// Before load, or for an index past the end, each call returns a new transparent 1 by 1
		// bitmap.
		return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);


	}
	
}
