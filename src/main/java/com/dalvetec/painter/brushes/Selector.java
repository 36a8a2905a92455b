/*
 * Static picker that highlights and selects the layer under a touch. onDown and onMove look up the
 * layer at the touch point, draw outlines it in red with a shadow only when it is an object layer,
 * and onUp makes it the selected layer and syncs the edited scene object and current color. init
 * must run first because it creates the paint.
 */
package com.dalvetec.painter.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.sketchbook.ActionManager;
import com.dalvetec.infinitestudio.sketchbook.Layer;
import com.dalvetec.infinitestudio.sketchbook.Sketchbook;
import com.dalvetec.painter.PainterMainView;
import com.dalvetec.painterfull.PainterMain;

public class Selector {

	private static Layer layer;
	private static Paint paint;
	private static int x = 0;
	private static int y = 0;

	public static void init(){
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShadowLayer(5, 2, 2, Color.BLACK);
		paint.setColor(Color.RED);
		layer = null;
	}

	public static void draw(Canvas canvas) {
		if(layer != null && layer.isObject){
			layer.draw(canvas, paint);
		}
	}

	public static void onDown(int x, int y){
		Selector.x = x;
		Selector.y = y;
		layer = getObject(x, y);
	}
	
	public static void onMove(int x, int y){
		Selector.x = x;
		Selector.y = y;
		layer = getObject(x, y);
	}

	public static void onUp(){
		Sketchbook.save(false);
		ActionManager.destroy();
		// Starts from the current selection, so a touch that hits nothing, or a layer not in the
		// list (indexOf gives -1), keeps it.
		int index = Sketchbook.getSelected().selected;
		if(layer != null){
			int i = Sketchbook.getSelected().layers.indexOf(layer);
			if(i >= 0) index = i;
		}
		Sketchbook.getSelected().selected = index;
		Sketchbook.load();
		Layer frame = Sketchbook.getSelected().getSelected();
		// An object layer becomes the scene object in edit mode and lends its paint color to
		// PaintManager; any other layer ends editing of the previous scene object.
		if(frame.isObject){
			PainterMainView.sceneObject = frame.object;
			frame.object.editing = true;
			PaintManager.color = frame.object.paint.getColor();
		}else if(PainterMainView.sceneObject != null){
			PainterMainView.sceneObject.editing = false;
			PainterMainView.sceneObject = null;
		}

		PainterMainView.redraw();
		PainterMain.handler.sendEmptyMessage(220);
	}
	
	public static Layer getObject(int x, int y){
		return Sketchbook.getSelected().getLayer(x, y, false);
	}
}
