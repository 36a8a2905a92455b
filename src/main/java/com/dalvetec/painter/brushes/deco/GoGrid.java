/*
 * Scatters ten rounded corners around each dab. Each corner bends around the grid intersection
 * nearest a random point and grows more opaque the farther that point lies from the intersection.
 * Spacing comes from the inherited interval, and settings live under GO_GRID.
 */
package com.dalvetec.painter.brushes.deco;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painterfull.PainterMain;

public class GoGrid extends Grid {

	public GoGrid(){
		super();
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(1);
	}

	@Override
	public Brush copy() {
		Brush brush = new GoGrid();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void drawHead(Canvas canvas, float x, float y, float scale,
			float d, int col, boolean blend) {
		stroke.setColor(col);
		int a = (int)(255 * scale);
		if(a > 255) a = 255;
		int b = 260 - a;
		int alpha = (int)((Color.alpha(col) * 255) / 255F);
		stroke.setAlpha(alpha);
		for(int i = 0; i < 10; i++){
			// The x and y offsets each use their own random radius and angle, so each stays within
			// scale*100 of the dab centre on its axis.
			int nx = (int)(x + (Math.random()*scale*100) * Math.cos(Math.random() * (Math.PI * 2)));
			int ny = (int)(y + (Math.random()*scale*100) * Math.sin(Math.random() * (Math.PI * 2)));
			int closestX = getClosestX(nx);
			int closestY = getClosestY(ny);
			float dist = Math.max(Math.abs(closestX - nx), Math.abs(closestY - ny));
			// Rounding to the nearest intersection keeps each axis gap within interval/2, so alpha
			// tops out near half the colour's alpha; e.g. interval 50 and gap 20 give 0.4 of it.
			stroke.setAlpha((int)(Color.alpha(col) * (dist / interval)));
			Path path = new Path();
			// Starts on the horizontal grid line at nx, uses the intersection as control point and
			// ends on the vertical grid line at ny, which gives a rounded corner.
			path.moveTo(nx, closestY);
			path.quadTo(closestX, closestY, closestX, ny);
			canvas.drawPath(path, stroke);
			Path temp = new Path();
			// getFillPath turns the stroke into its outline, so the reported bounds include the
			// stroke width.
			stroke.getFillPath(path, temp);
			RectF bounds = new RectF();
			temp.computeBounds(bounds, false);
			updateStrokeRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
		}
	}

	public void save(SharedPreferences prefs){
		PREF_KEY="GO_GRID";
		super.save(prefs);
	}
	
	public void load(SharedPreferences prefs){
		PREF_KEY="GO_GRID";
		DEFAULT_PRESSURE_EFFECTS = 0;
		super.load(prefs);
	}

}
