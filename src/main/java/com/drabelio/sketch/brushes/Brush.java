package com.drabelio.sketch.brushes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.BrushDialog;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Stroke;

import custom.utils.Debugger;
import custom.utils.Line;
import custom.utils.Point;
import custom.utils.UsefulMethods;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * The {@code Brush} class is the base class for all other brushes.
 * It has the {@code draw} method abstracted as any implementing brush
 * defines its own way of drawing.
 */
public abstract class Brush {

	/**
	 * Possible values for backTreatment-like color choices.
	 */
	public static final int NO_COLOR = 0;
	public static final int BACKGROUND_COLOR = 1;
	public static final int SELECTED_COLOR = 2;

	/**The blend strength*/
	public static int blendStrength;

	/**The blend size*/
	public static float blendSize;

	/**The {@code Smudge} amount*/
	public static int smudgeStrength = 100;

	/**The smudge color*/
	public static int smudgeColor;

	/**Should custom blending be used*/
	public static boolean blend;

	/**Should the brush color also be mixed in*/
	public static boolean mix;

	/**Amount of brush color mixed in*/
	public static int mixAmount;

	/**The number of points selected for blending from*/
	public static int blendPoints;

	/**
	 * Selects how transparent samples are treated in getBlendColor: 0 averages alpha, 1 uses the
	 * background.
	 */
	public static int backTreatment;

	/**The {@code Brush} size*/
	public float size;

	public float prevSize;

	/**The {@code Brush} angle*/
	public float angle;

	/**The {@code Brush} type*/
	public int type;

	/**Is this {@code Brush} flipped horizontally*/
	public boolean hFlip;

	/**Is this {@code Brush} flipped vertically*/
	public boolean vFlip;

	/**Should the stroke be closed*/
	boolean close = false;

	public boolean prevSmooth;

	boolean hasPressure;

	/**Should simplification/smoothing be used*/
	public boolean smooth;

	/**The {@code Brush} index*/
	public int index;

	/**The {@code PaintTracer} used to draw*/
	public PaintTracer paint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);

	/**The {@code Paint} used to draw the cursor*/
	public Paint cursor = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**Used to keep track of vertices*/
	List<Point> points = new LinkedList<Point>();

	int prevX;
	int prevY;

	/**The {@code Attributes} that are to be saved*/
	public Attributes attributes;

	/**The {@code Path} used to draw*/
	public PathTracer path = new PathTracer();

	boolean draw;

	/**
	 * Creates a new {@code Brush}
	 */
	public Brush() {
		attributes = new Attributes();
	}

	/**
	 * Starts a new stroke with the point ({@code x} , {@code y})
	 */
	public abstract void onDown(int x, int y);

	/**
	 * Continues a stroke with the point ({@code x} , {@code y})
	 */
	public abstract void onMove(int x, int y);

	/**
	 * Finishes the current stroke and returns it
	 */
	public abstract Stroke onUp();

	/**
	 * Draws this {@code Stroke} on the specified {@code Canvas}
	 */
	public abstract void draw(Canvas canvas);

	/**
	 * Redraws this {@code Stroke} with the specified {@code Attributes}
	 */
	public abstract void redraw(Canvas canvas, Attributes attributes);

	/**
	 * Transforms this {@code Stroke} by the specified {@code Matrix}
	 */
	public void transform(Matrix matrix){}

	/**
	 * Called when two points are found on the screen
	 */
	public void onMultiDown(int x1, int y1, int x2, int y2) {};

	/**
	 * Called when two points are found and moved on the screen
	 */
	public void onMultiMove(int x1, int y1, int x2, int y2) {};

	/**
	 * Called when two points are no longer found on the screen
	 */
	public void onMultiUp() {};

	/**
	 * Draws a cursor at point ({@code x},{@code y})
	 */
	public void drawCursor(Canvas canvas, int x, int y) {};

	/**
	 * Ends the latest stroke and returns it
	 */
	public Stroke getStroke() {
		return null;
	}

	/**
	 * Makes a copy of this {@code Brush}
	 */
	public abstract Brush copy();

	/**
	 * Undoes the previous action
	 */
	public void undo() {
		return;
	}

	/**
	 * Destroys the effects of this {@code Brush}
	 */
	public void destroy() {}

	/**
	 * Returns a string representation of this {@code Brush}
	 */
	@Override
	public abstract String toString();

	/**
	 * Recreates the {@code Brush} from the specified {@code String}
	 */
	public abstract void createFromString(String string);

	/**
	 * Saves the {@code Brush} settings to the specified {@code BufferedWriter}
	 */
	public abstract void save(BufferedWriter buf, Attributes attributes) throws IOException;

	/**
	 * Sets up a {@code BrushDialog} for this {@code Brush}
	 */
	public void setupDialog(BrushDialog dialog) {}

	/**
	 * Converts a list of points into a smoothed {@code Path}
	 */
	public void quadSmooth(List<Point> path, PathTracer p) {
		PathTracer path1 = new PathTracer();
		int size = path.size();
		// With fewer than three points p is left untouched rather than cleared.
		if (size < 3)
			return;

		int p1X, p1Y;
		int p11X, p11Y;

		p1X = path.get(0).x;
		p1Y = path.get(0).y;
		path1.moveTo(p1X, p1Y);

		// Each step consumes two points, one control and the next control, with the curve ending
		// midway between them.
		for (int i = 1; i < size; i = i + 2) {

			// Except for the final pair, curves end at a midpoint so consecutive quads stay
			// tangent.
			if (i + 2 < size) {
				p1X = path.get(i).x;
				p1Y = path.get(i).y;
				Line l1 = new Line(path.get(i), path.get(i + 2));
				Point c = l1.getCenter();
				path1.quadTo(p1X, p1Y, c.x, c.y);
			} else if (i + 1 < size) {
				p1X = path.get(i).x;
				p1Y = path.get(i).y;
				p11X = path.get(i + 1).x;
				p11Y = path.get(i + 1).y;
				path1.quadTo(p1X, p1Y, p11X, p11Y);
			}
		}
		p.set(path1);
	}

	/**
	 * Converts a list of points into a smoothed {@code Path}
	 */
	public void cubicSmooth(List<Point> points, PathTracer p) {
		PathTracer path = new PathTracer();
		int size = points.size();
		// With fewer than four points p is left untouched rather than cleared.
		if (size < 4)
			return;

		int p1X, p1Y;
		int c1X, c1Y, c2X, c2Y;

		p1X = points.get(0).x;
		p1Y = points.get(0).y;
		path.moveTo(p1X, p1Y);

		// Each step consumes three points; a trailing one or two points that do not fill a segment
		// are not drawn.
		for (int i = 1; i < size; i = i + 3) {

			if (i + 3 < size) {
				p1X = points.get(i).x;
				p1Y = points.get(i).y;
				c1X = points.get(i + 1).x;
				c1Y = points.get(i + 1).y;
				Line l1 = new Line(points.get(i + 1), points.get(i + 3));
				Point c = l1.getCenter();
				path.cubicTo(p1X, p1Y, c1X, c1Y, c.x, c.y);
			} else if (i + 2 < size) {
				p1X = points.get(i).x;
				p1Y = points.get(i).y;
				c1X = points.get(i + 1).x;
				c1Y = points.get(i + 1).y;
				c2X = points.get(i + 2).x;
				c2Y = points.get(i + 2).y;
				path.cubicTo(p1X, p1Y, c1X, c1Y, c2X, c2Y);
			}
		}
		p.set(path);
	}

	/**
	 * Smooths only the last {@code value} cubic segments once enough points exist
	 */
	public void cubicSmoothSpecial(List<Point> points, PathTracer p, int value) {
		PathTracer path = new PathTracer();
		int size = points.size();
		// Fewer than seven points or a value below one leaves p unchanged.
		if ((size < 7) || (value < 1))
			return;

		int p1X, p1Y;
		int c1X, c1Y;
		int index = 0;
		// The count of points that the last value segments need, three per segment plus the start,
		// e.g. value 2 gives 7.
		int threashold = (3 * (value - 1)) + 4;
		// When too few points exist for the window, smoothing starts from the first point.
		if (size < (threashold + 3)) {
			p1X = points.get(0).x;
			p1Y = points.get(0).y;
			path.moveTo(p1X, p1Y);
		} else {
			// Moves the start back onto the three-point segment grid used by the loop, e.g. size
			// 13 with value 2 gives 13-7-0-1 = 5.
			index = size - threashold - ((size - 4) % 3) - 1;
			p1X = points.get(index).x;
			p1Y = points.get(index).y;
			path.moveTo(p1X, p1Y);
		}

		for (int i = 1; i < size; i = i + 3) {

			if (i + 3 < size) {
				p1X = points.get(i).x;
				p1Y = points.get(i).y;
				c1X = points.get(i + 1).x;
				c1Y = points.get(i + 1).y;
				Line l1 = new Line(points.get(i + 1), points.get(i + 3));
				Point c = l1.getCenter();
				// Segments before the start index are skipped so that only the last ones are
				// drawn; the loop still walks from 1 to keep the same grid.
				if (i >= index)
					path.cubicTo(p1X, p1Y, c1X, c1Y, c.x, c.y);
			}
		}
		p.set(path);
	}

	public void smooth(List<Point> points, PathTracer p) {
		PathTracer path = new PathTracer();
		int size = points.size();
		// An empty list leaves p unchanged; sizes one to four get a point, line, quad or cubic.
		if (size == 0)
			return;

		int p1X, p1Y;
		int p11X, p11Y, c1X, c1Y, c2X, c2Y;

		p1X = points.get(0).x;
		p1Y = points.get(0).y;
		path.moveTo(p1X, p1Y);

		if (size == 1) {
			p.set(path);
		} else if (size == 2) {
			p11X = points.get(1).x;
			p11Y = points.get(1).y;
			path.lineTo(p11X, p11Y);
			p.set(path);
		} else if (size == 3) {
			c1X = points.get(1).x;
			c1Y = points.get(1).y;
			p11X = points.get(2).x;
			p11Y = points.get(2).y;
			path.quadTo(c1X, c1Y, p11X, p11Y);
			p.set(path);
		} else if (size == 4) {
			c1X = points.get(1).x;
			c1Y = points.get(1).y;
			c2X = points.get(2).x;
			c2Y = points.get(2).y;
			p11X = points.get(3).x;
			p11Y = points.get(3).y;
			path.cubicTo(c1X, c1Y, c2X, c2Y, p11X, p11Y);
			p.set(path);
		} else {
			// Each cubic uses three points after the start, so the remainder of size+1 decides how
			// the tail is finished.
			int mod = (size + 1) % 3;
			int quoto = (size + 1) / 3;
			// Two groups are kept back so the tail cases below can close the stroke on the last
			// point, e.g. size 8 gives quoto 3 and one cubic.
			int cubics = quoto - 2;
			for (int i = 0; i < cubics; i++) {
				p1X = points.get((i * 3) + 1).x;
				p1Y = points.get((i * 3) + 1).y;
				c1X = points.get((i * 3) + 2).x;
				c1Y = points.get((i * 3) + 2).y;
				// The segment ends at the midpoint between this control and the next segment's
				// first point, so adjacent curves join smoothly.
				Line l1 = new Line(points.get((i * 3) + 2), points.get((i * 3) + 4));
				Point c = l1.getCenter();
				path.cubicTo(p1X, p1Y, c1X, c1Y, c.x, c.y);
			}

			// Remainder 0: two quads through the midpoint of points size-4 and size-2 end exactly
			// on the last point.
			if (mod == 0) {
				p1X = points.get(size - 4).x;
				p1Y = points.get(size - 4).y;
				c1X = points.get(size - 2).x;
				c1Y = points.get(size - 2).y;
				c2X = points.get(size - 1).x;
				c2Y = points.get(size - 1).y;
				Line l1 = new Line(points.get(size - 4), points.get(size - 2));
				Point c = l1.getCenter();
				path.quadTo(p1X, p1Y, c.x, c.y);
				path.quadTo(c1X, c1Y, c2X, c2Y);
			} else if (mod == 1) {
				p1X = points.get(size - 5).x;
				p1Y = points.get(size - 5).y;
				c1X = points.get(size - 4).x;
				c1Y = points.get(size - 4).y;
				c2X = points.get(size - 2).x;
				c2Y = points.get(size - 2).y;
				p11X = points.get(size - 1).x;
				p11Y = points.get(size - 1).y;
				Line l1 = new Line(points.get(size - 4), points.get(size - 2));
				Point c = l1.getCenter();
				path.cubicTo(p1X, p1Y, c1X, c1Y, c.x, c.y);
				path.quadTo(c2X, c2Y, p11X, p11Y);
			} else if (mod == 2) {
				p1X = points.get(size - 6).x;
				p1Y = points.get(size - 6).y;
				c1X = points.get(size - 5).x;
				c1Y = points.get(size - 5).y;
				c2X = points.get(size - 3).x;
				c2Y = points.get(size - 3).y;
				p11X = points.get(size - 2).x;
				p11Y = points.get(size - 2).y;
				int p22X = points.get(size - 1).x;
				int p22Y = points.get(size - 1).y;
				Line l1 = new Line(points.get(size - 5), points.get(size - 3));
				Point c = l1.getCenter();
				path.cubicTo(p1X, p1Y, c1X, c1Y, c.x, c.y);
				path.cubicTo(c2X, c2Y, p11X, p11Y, p22X, p22Y);
			}

			p.set(path);
		}
	}

	/**
	 * Returns a blend color sampled from the image around ({@code x}, {@code y})
	 */
	public static int getBlendColor(float x, float y, int color, int brushSize, int alpha) {
		int c = 0;
		Bitmap bm = LayersManager.image;
		int rs = 0, gs = 0, bs = 0, as = 0, t = 0;

		for (int i = 0; i < blendPoints; i++) {
			float angle = (float) UsefulMethods.rand(0f, 359f);
			// Samples are taken at a random radius up to half the brush size; angle is passed to
			// cos and sin in radians although drawn from 0 to 359.
			float random = (float) UsefulMethods.rand(0f, brushSize / 2);
			int testX = (int) (x + (random * Math.cos(angle)));
			int testY = (int) (y + (random * Math.sin(angle)));

			// Samples on the zero row or column or outside the bitmap are discarded.
			if ((testX < bm.getWidth()) && (testX > 0) && (testY < bm.getHeight()) && (testY > 0)) {

				int clr = bm.getPixel(testX, testY);

				// With backTreatment 1, transparent pixels count as the background color.
				if ((backTreatment == 1) && (Color.alpha(clr) == 0)) {
					clr = LayersManager.background;
				} else if ((backTreatment == 0) && (Color.alpha(clr) == 0) && (t > 0)) {
					int a = (int) (as / t);
					if (a > 255)
						a = 255;
					if (a < 0)
						a = 0;
					Debugger.print("a = ", a);
					Debugger.print("as = ", as);
					Debugger.print("t = ", t);
					clr = Color.argb(a, Color.red(clr), Color.green(clr), Color.blue(clr));
				}

				// Only pixels with some alpha add to the average; t counts them.
				if (Color.alpha(clr) > 0) {
					as += Color.alpha(color);
					rs += Color.red(clr);
					gs += Color.green(clr);
					bs += Color.blue(clr);
					t++;

				}
			}
		}

		if (t > 0) {
			
			int r = rs / t;
			int g = gs / t;
			int b = bs / t;
			
			if(mix){
				// mixAmount is a percent weight of the brush color, e.g. 25 gives three parts
				// sample, one part brush.
				r = ((r * (100-mixAmount))+(Color.red(color) * mixAmount)) / 100;
				g = ((g * (100-mixAmount))+(Color.green(color) * mixAmount)) / 100;
				b = ((b * (100-mixAmount))+(Color.blue(color) * mixAmount)) / 100;
			}
			
			if (r > 255)
				r = 255;
			if (g > 255)
				g = 255;
			if (b > 255)
				b = 255;
			
			// The result alpha is the smaller of blendStrength and the given alpha.
			int alpha1 = ((blendStrength < alpha ? blendStrength : alpha));	
			
			c = Color.argb(alpha1, r, g, b);
			// The last blend color is kept in the shared smudgeColor.
			smudgeColor = c;

		} else {
			if (backTreatment == 0) {
				
				int r =Color.red(color);
				int g =Color.green(color);
				int b =Color.blue(color);
				
				
				if(mix){
					r = ((r * (100-mixAmount))+(Color.red(color) * mixAmount)) / 100;
					g = ((g * (100-mixAmount))+(Color.green(color) * mixAmount)) / 100;
					b = ((b * (100-mixAmount))+(Color.blue(color) * mixAmount)) / 100;
				}
				
				if (r > 255)
					r = 255;
				if (g > 255)
					g = 255;
				if (b > 255)
					b = 255;

				int alpha1 = 0;
				c = Color.argb(alpha1, r, g, b);
			} else if (backTreatment == 1) {
				
				int r = Color.red(LayersManager.background);
				int g = Color.green(LayersManager.background);
				int b = Color.blue(LayersManager.background);
				
				if(mix){
					r = ((r * (100-mixAmount))+(Color.red(color) * mixAmount)) / 100;
					g = ((g * (100-mixAmount))+(Color.green(color) * mixAmount)) / 100;
					b = ((b * (100-mixAmount))+(Color.blue(color) * mixAmount)) / 100;
				}
				
				int alpha1 = (blendStrength < alpha ? blendStrength : alpha);
				c = Color.argb(alpha1, r, g, b);
			}else{
				int r =Color.red(color);
				int g =Color.green(color);
				int b =Color.blue(color);
				
				
				if(mix){
					r = ((r * (100-mixAmount))+(Color.red(color) * mixAmount)) / 100;
					g = ((g * (100-mixAmount))+(Color.green(color) * mixAmount)) / 100;
					b = ((b * (100-mixAmount))+(Color.blue(color) * mixAmount)) / 100;
				}
				
				if (r > 255)
					r = 255;
				if (g > 255)
					g = 255;
				if (b > 255)
					b = 255;
				
				int alpha1 = ((blendStrength < alpha ? blendStrength : alpha));	
				
				c = Color.argb(alpha1, r, g, b);
			}

			smudgeColor = c;
		}

		return c;
	}

	/**
	 * A touch event record; type holds one of the constants below and x2, y2 are set only for
	 * two-finger events.
	 */
	public class BrushEvent {
		int x1;
		int y1;
		int x2;
		int y2;
		public static final int DOWN = 1;
		public static final int MOVE = 2;
		public static final int UP = 3;
		public static final int MULTI_DOWN = 4;
		public static final int MULTI_MOVE = 5;
		public static final int MULTI_UP = 6;
		int type;
	}

	public class Down extends BrushEvent {
		public Down(int x , int y) {
			type = DOWN;
			x1 = x;
			y1 = y;
		}
	}

	public class Move extends BrushEvent {
		public Move(int x , int y) {
			type = MOVE;
			x1 = x;
			y1 = y;
		}
	}

	public class Up extends BrushEvent {
		public Up() {
			type = UP;
		}
	}

	public class MultiDown extends BrushEvent {
		public MultiDown(int x1, int y1, int x2, int y2) {
			type = MULTI_DOWN;
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
		}
	}

	public class MultiMove extends BrushEvent {
		public MultiMove(int x1, int y1, int x2, int y2) {
			type = MULTI_MOVE;
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
		}
	}

	public class MultiUp extends BrushEvent {
		public MultiUp() {
			type = MULTI_UP;
		}
	}

}
