/*
 * Shows a dialog of sliders that shape a star-like outline and hands the finished path to a
 * listener. show inflates the layout, ties each SeekBar to a static parameter, and calls refresh
 * after each change. refresh rebuilds the outline from all the parameters, draws a 200 by 200
 * preview into the image view and copies the outline into the shared path. updateAster derives the
 * inner radius at which the inner vertices sit on straight edges, and runs whenever the point
 * count changes. All state is static, so settings carry over between dialogs, and refresh relies
 * on show having set imageView first.
 */
package com.dalvetec.infinitestudio.sketchbook.shapes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.interpolators.AccelInterpolator;
import com.dalvetec.infinitestudio.interpolators.DecelInterpolator;
import com.dalvetec.infinitestudio.interpolators.Interpolator;

import java.util.LinkedList;
import java.util.List;

public class PathCreator {

	private static Context context;
	/**
	 * Preview target assigned by show; refresh writes into it, so refresh must not run before
	 * show.
	 */
	private static ImageView imageView;
	
	static Interpolator accel = new AccelInterpolator(1);
	static Interpolator decel = new DecelInterpolator(1);
	
	/**
	 * The one path instance the listener receives; refresh copies each new outline into it with
	 * set, so the object stays the same while its contents change.
	 */
	private static PathTracer path = new PathTracer();
	/**
	 * Number of outer tips; refresh divides the full turn by it, so it must stay above zero.
	 */
	private static int points = 4;
	/**
	 * Fraction of the outer radius removed for the inner vertices: 0 gives an inner radius of 100,
	 * 1 puts them at the centre.
	 */
	private static float aster = 0;
	/**
	 * Radians, added only to the inner vertex angles.
	 */
	private static float spin = 0;
	private static float stretch = 1;
	private static float squash = 1;
	private static float skewX = 0;
	private static float skewY = 0;
	private static float sweepAngle = (float) (Math.PI*2);
	/**
	 * Whole degrees, given unchanged to Matrix.setRotate, so it turns the whole shape.
	 */
	private static int rotate = 0;
	/**
	 * Pixel distance before a corner where rounding begins; with both smooth values at 0, refresh
	 * takes the straight-line branch.
	 */
	private static int outerSmooth = 0;
	private static int innerSmooth = 0;
	
	static boolean invert = true;
	
	private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public static void show(Activity activity, final OnPathCreatedListener listener){

		context = activity.getBaseContext();
		
		final AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		RelativeLayout items  = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.path_creator, null);
		alert.setView(items);
		
		alert.setCancelable(true);

		alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
	
			}
		});
		
		alert.setCancelable(true);
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		
		imageView = (ImageView) items.findViewById(R.id.path_imageview);
		
		final TextView asterVal = (TextView) items.findViewById(R.id.aster_value);
		asterVal.setText(""+aster);
		final SeekBar asterSeek = (SeekBar) items.findViewById(R.id.aster_seek);
		asterSeek.setMax(100);
		asterSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int paramInt,boolean paramBoolean) {
				// Slider range 0..100 maps to aster 0.00..1.00.
				aster = paramInt / 100f;
				asterVal.setText(""+aster);
				refresh();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		// Replaces any saved aster with the value derived from the current point count, so the
		// dialog opens at that value rather than the last slider setting.
		updateAster();
		// The listener is already set, so a changed progress writes the value back as whole
		// hundredths and redraws; e.g. 0.2929 becomes progress 29 and aster 0.29.
		asterSeek.setProgress((int) (aster*100));
		
		final TextView pointsVal = (TextView) items.findViewById(R.id.points_value);
		pointsVal.setText(""+points);
		final SeekBar pointsSeek = (SeekBar) items.findViewById(R.id.points_seek);
		pointsSeek.setMax(72);
		pointsSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int paramInt,boolean paramBoolean) {
				
				// The count is 3 plus the slider value run through the accelerating interpolator.
				// Because aster depends on the count, the inner radius is then re-derived and
				// pushed through the aster slider before the redraw.
				points = (int) accel.interpolate(72f, paramInt, 72f) + 3;
				
				pointsVal.setText(""+points);
				updateAster();
				asterSeek.setProgress((int) (aster*100));
				refresh();
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		// Runs the saved point count back through the decelerating curve to place the thumb,
		// rounding up so the mapping above gives the same count back. It comes after the listener
		// is set, so a changed progress recomputes points and aster and redraws.
		pointsSeek.setProgress((int) Math.ceil(decel.interpolate(72f, points - 3, 72f)));
		
		final TextView spinVal = (TextView) items.findViewById(R.id.spin_value);
		spinVal.setText(""+spin);
		final SeekBar spinSeek = (SeekBar) items.findViewById(R.id.spin_seek);
		spinSeek.setMax(360);
		spinSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int paramInt,boolean paramBoolean) {
				// The slider works in whole degrees 0..360, but spin is kept in radians for the
				// trig in refresh; the label converts back.
				spin = (float) Math.toRadians(paramInt);
				spinVal.setText(""+(float) Math.toDegrees(spin));
				refresh();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		spinSeek.setProgress((int) Math.toDegrees(spin));
		
		final TextView outerSmoothVal = (TextView) items.findViewById(R.id.outer_smooth_value);
		outerSmoothVal.setText(""+outerSmooth);
		final SeekBar outerSmoothSeek = (SeekBar) items.findViewById(R.id.outer_smooth_seek);
		outerSmoothSeek.setMax(100);
		outerSmoothSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int paramInt,boolean paramBoolean) {
				// Used directly as a pixel distance in refresh.
				outerSmooth = paramInt;
				outerSmoothVal.setText(""+outerSmooth);
				refresh();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		outerSmoothSeek.setProgress(outerSmooth);
		
		final TextView innerSmoothVal = (TextView) items.findViewById(R.id.inner_smooth_value);
		innerSmoothVal.setText(""+innerSmooth);
		final SeekBar innerSmoothSeek = (SeekBar) items.findViewById(R.id.inner_smooth_seek);
		innerSmoothSeek.setMax(100);
		innerSmoothSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int paramInt,boolean paramBoolean) {
				innerSmooth = paramInt;
				innerSmoothVal.setText(""+innerSmooth);
				refresh();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		innerSmoothSeek.setProgress(innerSmooth);
		
		final TextView stretchVal = (TextView) items.findViewById(R.id.stretch_value);
		stretchVal.setText(""+stretch);
		final SeekBar stretchSeek = (SeekBar) items.findViewById(R.id.stretch_seek);
		stretchSeek.setMax(100);
		stretchSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int paramInt,boolean paramBoolean) {
				stretch = paramInt / 100f;
				stretchVal.setText(""+stretch);
				refresh();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		stretchSeek.setProgress((int) (stretch*100f));
		
		final TextView squashVal = (TextView) items.findViewById(R.id.squash_value);
		squashVal.setText(""+squash);
		final SeekBar squashSeek = (SeekBar) items.findViewById(R.id.squash_seek);
		squashSeek.setMax(100);
		squashSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int paramInt,boolean paramBoolean) {
				squash = paramInt / 100f;
				squashVal.setText(""+squash);
				refresh();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		squashSeek.setProgress((int) (squash*100f));
		
		final TextView skewXVal = (TextView) items.findViewById(R.id.skew_x_value);
		skewXVal.setText(""+skewX);
		final SeekBar skewXSeek = (SeekBar) items.findViewById(R.id.skew_x_seek);
		skewXSeek.setMax(100);
		skewXSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int paramInt,boolean paramBoolean) {
				skewX = paramInt / 100f;
				skewXVal.setText(""+skewX);
				refresh();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		skewXSeek.setProgress((int) (skewX*100f));
		
		final TextView skewYVal = (TextView) items.findViewById(R.id.skew_y_value);
		skewYVal.setText(""+skewY);
		final SeekBar skewYSeek = (SeekBar) items.findViewById(R.id.skew_y_seek);
		skewYSeek.setMax(100);
		skewYSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int paramInt,boolean paramBoolean) {
				skewY = paramInt / 100f;
				skewYVal.setText(""+skewY);
				refresh();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		skewYSeek.setProgress((int) (skewY*100f));
		
		final TextView rotateVal = (TextView) items.findViewById(R.id.rotate_value);
		rotateVal.setText(""+rotate);
		final SeekBar rotateSeek = (SeekBar) items.findViewById(R.id.rotate_seek);
		rotateSeek.setMax(360);
		rotateSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int paramInt,boolean paramBoolean) {
				rotate = paramInt;
				rotateVal.setText(""+rotate);
				refresh();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		rotateSeek.setProgress(rotate);
		
		alert.setPositiveButton("Create", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// Passes the shared static instance rather than a copy, holding whatever refresh
				// last produced.
				listener.pathCreated(path);

				dialog.dismiss();
			}
		});
		
		alert.show();
		
	}
	
	/**
	 * Builds the outline centred on the origin with outer radius 100, then rotates, skews and
	 * scales it, previews it, and stores it.
	 */
	private static void refresh(){
		
		int w = 200;
		int h = 200;
		
		// A new bitmap on each call, sized to twice the outer radius.
		Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		
		// Angle between neighbouring tips; e.g. 4 points gives PI/2.
		float sweep = sweepAngle / points;
		float outerR = 100;
		float innerR = 100 * (1 - aster);
		// Inner vertices sit halfway between tips, plus spin. The tips ignore spin, so spin twists
		// the star rather than turning it.
		float innerStartAngle = (sweep / 2f) + spin;
		
		PathTracer temp = new PathTracer();
		
		// The first tip is always at angle 0, i.e. (100, 0).
		int x = (int) (outerR * Math.cos(0));
		int y = (int) (outerR * Math.sin(0));
		
		
		// With no smoothing the outline is plain line segments; otherwise the vertices are
		// collected first so each corner can see its neighbours.
		if(outerSmooth == 0 && innerSmooth == 0){
			
			temp.moveTo(x, y);
			
			int xi, yi, xo, yo;
			// Odd i gives the inner vertex of step i/2 and even i the tip of step i/2, using
			// integer division. With 4 points: i=1 is inner at PI/4, i=2 a tip at PI/2, and i=8
			// the tip at 2*PI, back on the start before close.
			for(int i = 1; i < (points * 2) + 1; i++){
				
				if(i%2 != 0){
					xi = (int) (innerR * Math.cos((i/2 * sweep) + innerStartAngle));
					yi = (int) (innerR * Math.sin((i/2 * sweep) + innerStartAngle));
					temp.lineTo(xi, yi);
				} else {
					xo = (int) (outerR * Math.cos((i/2 * sweep)));
					yo = (int) (outerR * Math.sin((i/2 * sweep)));
					temp.lineTo(xo, yo);
				}
				
			}
			
			temp.close();
			
		} else{
			
			List<Point> pts = new LinkedList<Point>();
			int xi, yi, xo, yo;
			// Same order as above without the starting tip, so index 0 is the first inner vertex
			// and the last entry is the tip at 2*PI. Even indices are therefore inner vertices and
			// odd ones are tips, which the smoothing choice below relies on.
			for(int i = 1; i < (points * 2) + 1; i++){
				
				if(i%2 != 0){
					xi = (int) (innerR * Math.cos((i/2 * sweep) + innerStartAngle));
					yi = (int) (innerR * Math.sin((i/2 * sweep) + innerStartAngle));
					pts.add(new Point(xi, yi));
				} else {
					xo = (int) (outerR * Math.cos((i/2 * sweep)));
					yo = (int) (outerR * Math.sin((i/2 * sweep)));
					pts.add(new Point(xo, yo));
				}
				
			}
			
			// Each corner starts at the centre of the line from the previous vertex and runs
			// straight along it. A quadratic curve with the vertex as control point follows, then
			// a straight run to the centre of the line to the next vertex. That centre joins the
			// same two points the next corner starts from.
			for(int i = 0; i < pts.size(); i++){
				
				float smooth = i % 2 == 0 ? innerSmooth : outerSmooth;
				
				Point point = pts.get(i);
				
				Point last;
				// Neighbours wrap around so the first and last corners close the loop.
				if(i == 0)
					last = pts.get(pts.size() - 1);
				else
					last = pts.get(i - 1);
				
				Point next;
				if(i == (pts.size() - 1))
					next = pts.get(0);
				else
					next = pts.get(i + 1);
				
				Line line1 = new Line(last, point);
				Point start = line1.getCenter();
				// Only the first corner moves the pen; later ones continue from the previous
				// corner's end.
				if(i == 0) temp.moveTo(start.x, start.y);
				// Distance walked from the edge centre along line1's angle. E.g. an 80-pixel edge
				// with smooth 10 walks 30, leaving 10 for the curve. A smooth over 40 clamps this
				// to 0, so the curve spans the whole half edge.
				float margin1 = line1.getLength() / 2f - smooth;
				if(margin1 < 0) margin1 = 0;
				float angle1 = line1.getAngle();
				float ax = (float) (start.x + (margin1 * Math.cos(angle1)));
				float ay = (float) (start.y + (margin1 * Math.sin(angle1)));
				
				temp.lineTo(ax, ay);
				
				float bx = point.x;
				float by = point.y;
				
				// Built from next to point, so stepping from its centre along its angle mirrors
				// the incoming side.
				Line line2 = new Line(next, point);
				Point end = line2.getCenter();
				float margin2 = line2.getLength() / 2f - smooth;
				if(margin2 < 0) margin2 = 0;
				float angle2 = line2.getAngle();
				float cx = (float) (end.x + (margin2 * Math.cos(angle2)));
				float cy = (float) (end.y + (margin2 * Math.sin(angle2)));
				
				temp.quadTo(bx, by, cx, cy);
				temp.lineTo(end.x, end.y);
				
			}
			
			temp.close();
			
		}
		
		
		// Rotation is set first, then skew and scale are each applied after it.
		Matrix matrix = new Matrix();
		matrix.setRotate(rotate);
		
		// The larger of squash and stretch is pulled to 1 and the other keeps its gap below it,
		// then both shrink by a quarter of the larger skew. E.g. squash 0.5 and stretch 0.8 give
		// sd 0.2, sx 0.7 and sy 1.0; a skewX of 0.4 lowers both by 0.1.
		float skewMax = skewX > skewY ? skewX : skewY;
		float sd = 1 - (squash > stretch ? squash : stretch);
		float sx = squash + sd - (skewMax / 4);
		float sy = stretch + sd - (skewMax / 4);
		
		matrix.postSkew(skewX, skewY);
		matrix.postScale(sx, sy);
		
		temp.transform(matrix);

		// Moves the outline to the bitmap centre for drawing only; the stored path stays centred
		// on the origin.
		canvas.translate(100, 100);
		canvas.drawPath(temp, paint);
		
		path.set(temp);
		
		imageView.setImageBitmap(image);
		
	}
	
	/**
	 * Finds the aster at which each inner vertex lies on the straight line between its two
	 * neighbouring tips. Working in a frame centred at (100, 100), line1 runs from the centre
	 * toward the first inner vertex, and line2 joins the tips at angles 0 and sweep. The crossing
	 * point's distance from the centre, divided by the outer radius, is the inner radius ratio.
	 */
	private static void updateAster(){
		
		float sweep = sweepAngle / points;
		float outerR = 100;
		float inner = 100;
		// Includes spin, so the derived value follows the twisted direction of the inner vertex.
		float innerStartAngle = (sweep / 2f) + spin;
		
		int xi1, yi1, xo1, yo1, xo2, yo2;
		
		xi1 = (int) (100 + inner*Math.cos(innerStartAngle) + (0*sweep));
		yi1 = (int) (100 + inner*Math.sin(innerStartAngle) + (0*sweep));
		Line line1 = new Line(100, 100, xi1, yi1);
		
		xo1 = (int) (100 + outerR*Math.cos(0*sweep));
		yo1 = (int) (100 + outerR*Math.sin(0*sweep));
		xo2 = (int) (100 + outerR*Math.cos(sweep));
		yo2 = (int) (100 + outerR*Math.sin(sweep));
		
		
		Line line2 = new Line(xo1, yo1, xo2, yo2);
		
		Point intersection = line1.intersectsAt(line2);

		if(intersection != null){
			Line line3 = new Line(100, 100, intersection.x, intersection.y);
			// With 4 points and no spin, line1 ends at (170, 170) after truncation and line2 joins
			// (200, 100) and (100, 200). They cross at (150, 150), about 70.71 from the centre, so
			// aster is about 0.293.
			aster = 1 - (line3.getLength() / outerR);
		} else{
			// With no crossing, aster 0 keeps the inner radius equal to the outer one.
			aster = 0;
		}
		
	}
	
	/**
	 * Receives the path when Create is pressed.
	 */
	public static interface OnPathCreatedListener{
		
		public void pathCreated(PathTracer path);
		
	}
	
}
