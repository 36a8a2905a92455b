/*
 * Maps object ids to drawable resource ids; every id, OBJECT_1 or any other, resolves to
 * R.drawable.icon.
 */
package com.dalvetec.infinitestudio.sketchbook;

import com.dalvetec.infinitestudio.R;

public class SceneObjectManager {
	public static final int OBJECT_1 = 100;
	
	public static int getObject(int drawable){
		int dr;
		switch(drawable){
			case OBJECT_1:
				dr = R.drawable.icon;
				break;
			default:
				dr = R.drawable.icon;
				break;
		}
		return dr;
	}
}
