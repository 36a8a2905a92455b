/*
 * A view that, in pen-only mode, swallows touches whose first pointer is not a stylus or eraser,
 * so views below see only pen input; otherwise it passes every event on.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PenOnlyView extends View {
	
	public static boolean penOnly = false;
	public static boolean penActive = true;
	
	public PenOnlyView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!penActive)
		{
			return false;
		}
		else if(penOnly && Build.VERSION.SDK_INT >= 14)
		{
			// Consume touches that do not come from a stylus or eraser
			return event.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS && event.getToolType(0) != MotionEvent.TOOL_TYPE_ERASER;
		}
		else
		{
			// Reached when pen-only mode is off or the SDK level is below 14.
			return false;
		}
	}
	
}
