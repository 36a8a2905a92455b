/*
 * Picks a layer of the selected frame by touch. Down and move track the layer under the finger,
 * and draw outlines it in red when it is an object layer. onUp makes it the selected layer and,
 * for object layers, the scene object being edited.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.ActionManager;
import com.drabelio.sketch.FrameManager;
import com.drabelio.sketch.ImageFrame;
import com.drabelio.sketch.MainView;
import com.drabelio.sketch.PaintManager;

public class Selector {

	private static Paint paint;
	private static ImageFrame layer = null;
	private static int x = 0;
	private static int y = 0;
	
	public static void init(){
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShadowLayer(5, 2, 2, 0xFF000000);
		paint.setColor(0xFFFF0000);
		layer = null;
	}

	public static void draw(Canvas canvas){
		if (layer != null && layer.isObject){
			layer.draw(canvas, paint);
		}
	}

	public static void onDown(int x, int y){
		Selector.x = x;
		Selector.y = y;
		layer = Selector.getObject(x, y);
	}

	public static void onMove(int x, int y){
		Selector.x = x;
		Selector.y = y;
		layer = Selector.getObject(x, y);
	}

	public static void onUp(){
		// Current state is saved and ActionManager cleared before switching layers.
		FrameManager.save(false);
		ActionManager.destroy();
		int index = FrameManager.getSelected().selected;
		if (layer != null){
			int i = FrameManager.getSelected().layers.indexOf(layer);
			// If no layer, or one not in the frame's list, is under the finger, the earlier
			// selection index stays.
			if (i >= 0)
				index = i;
		}
		FrameManager.getSelected().selected = index;
		FrameManager.load();
		ImageFrame frame = FrameManager.getSelected().getSelected();
		// An object layer becomes MainView.sceneObject and lends its paint colour to PaintManager.
		// Picking a non-object layer ends editing of any previous scene object.
		if (frame.isObject){
			MainView.sceneObject = frame.object;
			frame.object.editing = true;
			PaintManager.color = frame.object.paint.getColor();
		}else if (MainView.sceneObject != null){
			MainView.sceneObject.editing = false;
			MainView.sceneObject = null;
		}
		MainView.redraw();
		Main.handler.sendEmptyMessage(20);
	}

	public static ImageFrame getObject(int x, int y){
		return FrameManager.getSelected().getLayer(x, y, false);
	}
}
