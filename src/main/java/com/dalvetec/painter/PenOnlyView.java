/*
 * Touch filter for pen-only mode. When both static flags are set, it consumes every touch whose
 * first pointer is neither a stylus nor an eraser. Other touches return false and pass to views
 * underneath.
 */
package com.dalvetec.painter;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PenOnlyView extends View {
	
	/**
	 * Static fields, so every instance shares them.
	 */
	public static boolean penOnly = false, penActive = true;

	public PenOnlyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(penActive && penOnly){
			// getToolType exists only from API 14, so older devices never filter.
			if(Build.VERSION.SDK_INT >= 14){
				int type = event.getToolType(0);
				if(type != MotionEvent.TOOL_TYPE_STYLUS && type != MotionEvent.TOOL_TYPE_ERASER){
					return true;
				}
			}
		}
		return false;
	}
}
