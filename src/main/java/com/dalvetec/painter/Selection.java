/*
 * Keeps the painter's selection as static state: an ALPHA_8 mask bitmap in which opaque pixels lie
 * outside the selection and cleared pixels lie inside it. Shapes are recorded in order and stamped
 * onto the mask as they are added. ADD shapes clear the mask and SUB shapes paint it back, and
 * invert() rebuilds the mask by replaying that list with the roles swapped. expand, contract and
 * border read the mask back as booleans, find its edge pixels and add circles along them as a new
 * shape. getPath turns a boolean mask into an outline by walking cell edges, while the touch
 * handlers move the mask that apply() draws through getMatrix(). create() must run first to size
 * the mask.
 */
package com.dalvetec.painter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Selection {
	/**
	 * Every array here is indexed y * width + x with these sizes; getPerimeter, getPoints and
	 * isSet read these statics even when a caller passes its own width and height.
	 */
	static int width, height;
	static boolean antiAliasing = true;
	/**
	 * Order matters, because each shape overwrites pixels stamped by earlier ones and invert()
	 * replays the list from first to last.
	 */
	static List<SelectionPath> paths = new LinkedList<SelectionPath>();
	static Bitmap bitmap;
	/**
	 * True while the mask is built with ADD and SUB swapped; invert() toggles it and border(int)
	 * resets it.
	 */
	static boolean invert = false;
	/**
	 * Picks the type the one-argument addPath gives a shape: true gives ADD (0) and false gives
	 * SUB (1).
	 */
	public static boolean add = true;
	/**
	 * Offset in pixels, rotation in degrees and uniform scale read by getMatrix(); only onMove
	 * changes them here.
	 */
	static float tx = 0, ty = 0, angle = 0;
	static float scale = 1;

	/**
	 * Compass steps in plane coordinates with y pointing up; screenY negates planeY, so N moves
	 * one row up the bitmap (y - 1) and S one row down.
	 */
	private enum Direction {
		E(1, 0), NE(1, 1), N(0, 1), NW(-1, 1), W(-1, 0), SW(-1, -1), S(0, -1), SE(1, -1);

		public final int planeX, planeY;
		public final int screenX, screenY;
		public final double length;

		private Direction(int planeX, int planeY) {
			this.planeX = planeX;
			this.planeY = planeY;
			this.screenX = planeX;
			this.screenY = -planeY;
			this.length = ((planeX != 0 && planeY != 0) ? Math.sqrt(2) / 2 : 1);
		}
	}
	
	/**
	 * An alpha-only bitmap is drawn in the paint's colour, so the unselected area, which is opaque
	 * in the mask, shows as red at alpha 100. Nothing is drawn until at least one shape has been
	 * added.
	 */
	public static void draw(Canvas canvas) {
		if(bitmap != null && hasSelection()) {
			canvas.save();
			Paint paint = new Paint();
			paint.setColor(0xffff0000);
			paint.setAlpha(100);
			canvas.drawBitmap(bitmap, 0, 0, paint);
			canvas.restore();
		}
	}

	/**
	 * Must run before addPath or any mask operation, since those draw into bitmap; filling with
	 * black sets every pixel to alpha 255, which means nothing is selected.
	 */
	public static void create(int w, int h) {
		width = w;
		height = h;
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		paths.clear();
		add = true;
	}

	/**
	 * Grows a boolean mask by stamping a 2p by 2p kernel at each edge pixel and copying the other
	 * pixels unchanged. Kernel cell (kx, ky) lands at (x - p + kx, y - p + ky), so p = 3 covers
	 * offsets -3 to +2 around the pixel, clipped to the image.
	 */
	private static boolean[] expand(boolean[] data, int width, int height, int p) {
		boolean[] kernel = getCircleKernel(p * 2);
		boolean[] newData = new boolean[data.length];
		boolean[] mask = getPerimeter(data);
		for(int y = 0; y < height; y++) {
			for(int x = 0; x < width; x++) {
				if(mask[y * width + x]) {
					// on the perimeter
					// expand
					for(int ky = 0; ky < p * 2; ky++) {
						for(int kx = 0; kx < p * 2; kx++) {
							int fx = x - p + kx;
							int fy = y - p + ky;
							if(fx >= 0 && fy >= 0 && fx < width && fy < height) {
								if(kernel[ky * p * 2 + kx])
									newData[fy * width + fx] = true;
							}
						}
					}
				} else {
					// not on the perimeter
					newData[y * width + x] = data[y * width + x];
				}
			}
		}
		return newData;
	}

	/**
	 * Stamps the kernel in the same way as expand, but copies nothing else, so only the band
	 * around the edge comes out true.
	 */
	private static boolean[] border(boolean[] data, int width, int height, int p) {
		boolean[] kernel = getCircleKernel(p * 2);
		boolean[] newData = new boolean[data.length];
		boolean[] mask = getPerimeter(data);
		for(int y = 0; y < height; y++) {
			for(int x = 0; x < width; x++) {
				if(mask[y * width + x]) {
					// on the perimeter
					// expand
					for(int ky = 0; ky < p * 2; ky++) {
						for(int kx = 0; kx < p * 2; kx++) {
							int fx = x - p + kx;
							int fy = y - p + ky;
							if(fx >= 0 && fy >= 0 && fx < width && fy < height) {
								if(kernel[ky * p * 2 + kx])
									newData[fy * width + fx] = true;
							}
						}
					}
				}
			}
		}
		return newData;
	}

	/**
	 * Shrinks the mask by clearing every pixel that falls inside the band border() builds around
	 * the edge.
	 */
	private static boolean[] contract(boolean[] data, int width, int height, int p) {
		boolean[] newData = new boolean[data.length];
		boolean[] border = border(data, width, height, p);
		for(int y = 0; y < height; y++) {
			for(int x = 0; x < width; x++) {
				if(!border[y * width + x])
					newData[y * width + x] = data[y * width + x];
			}
		}
		return newData;
	}

	/**
	 * Flips every entry in place; the caller's array is changed and nothing is returned.
	 */
	public static void invert(boolean[] data, int width, int height) {
		for(int y = 0; y < height; y++) {
			for(int x = 0; x < width; x++) {
				data[y * width + x] = !data[y * width + x];
			}
		}
	}
	
	/**
	 * One recorded selection shape with its mode, ADD (0) or SUB (1).
	 */
	public static class SelectionPath {
		public static final int ADD = 0;
		public static final int SUB = 1;
		
		Path path = new Path();
		int type = ADD;
		
		public SelectionPath(Path path, int type) {
			this.path = path;
			this.type = type;
		}
		
		/**
		 * Used by invert(): ADD shapes paint opaque and SUB shapes clear, the reverse of apply.
		 */
		public void applyInvert(Canvas canvas) {
			canvas.drawPath(path, getInvertedPaint());
		}

		public void apply(Canvas canvas) {
			canvas.drawPath(path, getPaint());
		}
		
		/**
		 * CLEAR sets mask alpha to 0, which marks pixels selected, and the default opaque paint
		 * sets alpha back to 255, which deselects them. Both paints take the antiAliasing setting;
		 * the inverted paints do not.
		 */
		private Paint getPaint() {
			Paint eraser = new Paint();
			eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			Paint painter = new Paint();
			eraser.setAntiAlias(antiAliasing);
			painter.setAntiAlias(antiAliasing);
			return type == ADD ? eraser : painter;
		}
		
		private Paint getInvertedPaint() {
			Paint eraser = new Paint();
			eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			Paint painter = new Paint();
			return type == SUB ? eraser : painter;
		}
		
	}
	
	/**
	 * Records the shape and stamps it onto the mask at once, so the bitmap stays in step with the
	 * list.
	 */
	public static void addPath(Path path) {
		SelectionPath s = new SelectionPath(path, add ? 0 : 1);
		paths.add(s);
		Canvas canvas = new Canvas(bitmap);
		s.apply(canvas);
		PainterMainView.redraw();
	}
	
	/**
	 * Same as the one-argument form, but the mode comes from the argument; expand, contract and
	 * border add their circles through it.
	 */
	public static void addPath(Path path, boolean add) {
		SelectionPath s = new SelectionPath(path, add ? 0 : 1);
		paths.add(s);
		Canvas canvas = new Canvas(bitmap);
		s.apply(canvas);
		PainterMainView.redraw();
	}
	
	/**
	 * These four helpers combine masks pixel by pixel in place on selection and only read mask.
	 * For a pixel where both are true: union gives true, intersect true, xor false and subtract
	 * false.
	 */
	private static void union(boolean[] selection, boolean[] mask, int width, int height) {
		for(int y = 0; y < height; y++) {
			for(int x = 0; x < width; x++) {
				selection[y * width + x] = selection[y * width + x] || mask[y * width + x];
			}
		}
	}

	private static void intersect(boolean[] selection, boolean[] mask, int width, int height) {
		for(int y = 0; y < height; y++) {
			for(int x = 0; x < width; x++) {
				selection[y * width + x] = selection[y * width + x] && mask[y * width + x];
			}
		}
	}
	
	private static void xor(boolean[] selection, boolean[] mask, int width, int height) {
		for(int y = 0; y < height; y++) {
			for(int x = 0; x < width; x++) {
				selection[y * width + x] = selection[y * width + x] ^ mask[y * width + x];
			}
		}
	}

	private static void subtract(boolean[] selection, boolean[] mask, int width, int height) {
		for(int y = 0; y < height; y++) {
			for(int x = 0; x < width; x++) {
				if(mask[y * width + x])
					selection[y * width + x] = false;
			}
		}
	}
	
	/**
	 * A pixel is in the mask only if it lies inside the path bounds clipped to the canvas and
	 * inside a Region built from the path with the same clip. Pixels are tested at integer
	 * coordinates.
	 */
	public static boolean[] getMaskFromPath(Path path) {
		RectF bounds = new RectF();
		path.computeBounds(bounds, false);
		// When the path misses the canvas, RectF.intersect leaves bounds unchanged, and the Region
		// test alone then decides.
		bounds.intersect(new RectF(0, 0, width, height));
		int l = (int) bounds.left;
		int t = (int) bounds.top;
		boolean[] mask = new boolean[width * height];
		Region r = new Region(0, 0, width, height);
		Region clip = new Region(0, 0, width, height);
		r.setPath(path, clip);
		for(int y = 0; y < height; y++) {
			for(int x = 0; x < width; x++) {
				mask[width * y + x] = bounds.contains(x, y) && r.contains(x, y);
			}
		}
		return mask;
	}
	
	/**
	 * The centre is size / 2 by integer division, for example (3, 3) for size 6. Each cell's
	 * distance to it is truncated to an int before it is compared with size.
	 */
	private static boolean[] getCircleKernel(int size) {
		int r = size;
		boolean[] kernel = new boolean[r * r];
		float cx = r / 2, cy = r / 2;
		for(int y = 0; y < r; y++) {
			for(int x = 0; x < r; x++) {
				int dist = (int) UsefulMethods.dist(cx, cy, x, y);
				if(dist <= size)
					kernel[y * r + x] = true;
			}
		}
		return kernel;
	}

	/**
	 * Unions one 1x1 rectangle per selected pixel, so the cost grows with the number of selected
	 * pixels; selection must hold width * height entries.
	 */
	public static Region getRegion(boolean[] selection) {
		Region r = new Region();
		for(int y = 0; y < height; y++) {
			for(int x = 0; x < width; x++) {
				boolean on = selection[width * y + x];
				if(on) {
					r.op(new Rect(x, y, x + 1, y + 1), Region.Op.UNION);
				}
			}
		}
		return r;
	}
	
	/**
	 * Returns an empty PathTracer when no pixel of data is set. The outline and islands are traced
	 * on the perimeter mask, not on data itself. The outline goes through Brush.linear and each
	 * island through Brush.smooth, and all of them are appended to the one returned path.
	 */
	public static PathTracer getPath(boolean[] data, int width, int height) {
		// reduce to the boundary pixels
		boolean[] mask = getPerimeter(data);
		
		// find the first set pixel, which lies on the boundary
		Point initial = null;
		outer: 
		for(int y = 0; y < height; y++) {
			for(int x = 0; x < width; x++) {
				if(data[y * width + x]) {
					initial = new Point(x, y);
					break outer;
				}
			}
		}

		PathTracer currentPath = new PathTracer();
		if(initial != null) {
			List<Point> points = getPoints((int) initial.x, (int) initial.y, mask);
			
			// scan rows for filled -> empty edges; an edge at least 10 pixels
			// away from the traced outline seeds a possible island
			int seedCount = 0;
			List<Point> all = new LinkedList<Point>();
			for(int y = 0; y < height; y++) {
				for(int x = 0; x < width - 1; x++) {
					if(x >= width)
						continue;
					// filled -> not filled
					if(data[y * width + x] && !data[y * width + x + 1]) {
						// The inner loop stops at the first outline point closer than 10, so the
						// check below passes only when every outline point is at least 10 away.
						// min holds the edge pixel itself, not the nearest outline point.
						float dist = -1;
						Point min = null;
						for(Point p : points) {
							float distance = UsefulMethods.dist(p.x, p.y, x, y);
							if(dist == -1 || distance < dist) {
								dist = distance;
								min = new Point(x, y);
							}
							if(dist < 10)
								break;
						}
						if(dist >= 10)
							all.add(min);
					}
				}
			}
			int test = 0;
			seedCount = all.size();
			List<LinkedList<Point>> paths = new LinkedList<LinkedList<Point>>();
			Debugger.startTracking();
			// Several row edges of one island would each seed it. A seed is skipped when any point
			// of an island traced so far lies within 10 pixels, so each island is traced once.
			seed : for(Point p : all) {
				test++;
				if(!paths.isEmpty()) {
					// skip seeds within 10 pixels of an island already traced
					float min = -1;
					for(List<Point> points2 : paths) {
						points : for(Point point : points2) {
							float distance = UsefulMethods.dist(point.x, point.y, p.x, p.y);
							if(min == -1 || distance < min)
								min = distance;
							if(min < 10)
								break points;
						}
						if(min < 10)
							break;
					}
					if(min < 10)
						continue seed;
				}
				LinkedList<Point> island = new LinkedList<Point>();
				for(Point point : getPoints((int) p.x, (int) p.y, mask))
					island.add(point);
				paths.add(island);
			}
			// outline runs clockwise, islands counter-clockwise
			if(!isCW(points))
				Collections.reverse(points);
			List<LinkedList<Point>> islandPaths = new LinkedList<LinkedList<Point>>();
			for(List<Point> pt : paths) {
				LinkedList<Point> p = new LinkedList<Point>();
				for(Point point : pt)
					p.add(point);
				if(isCW(p))
					Collections.reverse(p);
				islandPaths.add(p);
			}
			
			currentPath = new PathTracer();

			Brush.linear(points, currentPath);
			PathTracer newPath = new PathTracer();
			for(LinkedList<Point> point : islandPaths) {
				newPath = new PathTracer();
				Brush.smooth(point, newPath);
				currentPath.addPath(newPath);
			}
		}
		return currentPath;
	}
	
	/**
	 * A pixel is on the edge when it is set and at least one of its four direct neighbours is
	 * unset. Neighbours past the image count as unset, so set pixels on the image border are edge
	 * pixels.
	 */
	private static boolean[] getPerimeter(boolean[] data) {
		boolean[] mask = new boolean[data.length];
		for(int y = 0; y < height; y++) {
			for(int x = 0; x < width; x++) {
				boolean c = data[width * y + x];
				if(!c)
					continue;
				boolean t = y > 0 ? data[width * (y - 1) + x] : false;
				boolean l = x > 0 ? data[width * y + x - 1] : false;
				boolean b = y < height - 1 ? data[width * (y + 1) + x] : false;
				boolean r = x < width - 1 ? data[width * y + x + 1] : false;
				if(c && (!t || !l || !r || !b))
					mask[width * y + x] = true;
			}
		}
		return mask;
	}
	
	/**
	 * Walks cell boundaries: at each step value() packs the 2x2 cell at (x, y) to (x + 1, y + 1)
	 * into four bits, and the switch picks the next step until the walk is back at the start. The
	 * start is clamped into the image. A cell with all bits or none set ends the walk and returns
	 * the points so far. Each point is shifted by +2 on both axes.
	 */
	public static List<Point> getPoints(int x, int y, boolean[] data) {
		if(x < 0)
			x = 0;
		if(x >= width)
			x = width - 1;
		if(y < 0)
			y = 0;
		if(y >= height - 1)
			y = height - 1;
		
		int initialX = x, initialY = y;
		value(x, y, data);
		Direction direction;
		List<Direction> directions = new ArrayList<Direction>();
		List<Point> points = new LinkedList<Point>();
		Direction prevDirection = null;
		do {
			
			int value = value(x, y, data);
			switch(value) {
			case 1: direction = Direction.N; break;
			case 2: direction = Direction.E; break;
			case 4: direction = Direction.W; break;
			case 8: direction = Direction.S; break;
			case 3: direction = Direction.E; break;
			// Values 6 and 9 are diagonal pairs (top right with bottom left, top left with bottom
			// right), so the previous step picks the way through: value 6 reached moving N turns
			// W, otherwise E.
			case 6: direction = prevDirection == Direction.N ? Direction.W : Direction.E; break;
			case 5: direction = Direction.N; break;
			case 12: direction = Direction.W; break;
			case 9: direction = prevDirection == Direction.E ? Direction.N : Direction.S; break;
			case 14: direction = Direction.W; break;
			case 13: direction = Direction.N; break;
			case 11: direction = Direction.S; break;
			case 10: direction = Direction.S; break;
			case 7: direction = Direction.E; break;
			default: return points;
			}
			directions.add(direction);
			points.add(new Point(x + 2, y + 2));
			
			x += direction.screenX;
			y += direction.screenY;
			
			prevDirection = direction;
		} while(x != initialX || y != initialY);

		return points;
	}

	/**
	 * Bits: top left 1, top right 2, bottom left 4, bottom right 8. For example, top left and
	 * bottom right set gives 1 | 8 = 9, which the walk turns into a step S unless it arrived
	 * moving E.
	 */
	private static int value(int initialX, int initialY, boolean[] data) {
		int value = 0;
		
		if(isSet(initialX, initialY, data))
			// top left
			value = value | (0x1 << 0);
		if(isSet(initialX + 1, initialY, data))
			// top right
			value = value | (0x1 << 1);
		if(isSet(initialX, initialY + 1, data))
			// bottom left
			value = value | (0x1 << 2);
		if(isSet(initialX + 1, initialY + 1, data))
			// bottom right
			value = value | (0x1 << 3);
		
		// return value
		// 0000 = 0 nothing
		// 0001 = 1 (top left)
		// 0010 = 2 (top right)
		// 0100 = 4 (bottom left)
		// 1000 = 8 (bottom right)
		return value;
	}

	/**
	 * A pixel counts as set only when its data entry is false and it lies inside the margin, x
	 * from 1 to width - 3 and y from 1 to height - 3; anything outside reads as unset. With the
	 * perimeter mask as data, the set pixels are the ones off the edge.
	 */
	private static boolean isSet(int x, int y, boolean[] data) {
		return x > 0 && x < width - 2 && y > 0 && y < height - 2 && !data[width * y + x];
	}
	
	/**
	 * Shoelace sum, and a zero area counts as CCW. Example: for (0,0), (1,0), (1,1) the terms are
	 * 0, 1 and 0, so the area is 0.5 and the result is true.
	 */
	public static boolean isCCW(List<Point> points) {
	    double area = 0.0;
	    int n = points.size();
	    for(int i = 0; i < n; i++) {
	    	int j = (i+1) % n;
	    	area += points.get(i).x * points.get(j).y;
	        area -= points.get(j).x * points.get(i).y;
	    }
	    return (area / 2.0) >= 0;
	}
	
	/**
	 * A shape with zero area is CCW, so this returns false for it.
	 */
	public static boolean isCW(List<Point> points) {
		return !isCCW(points);
	}

	public static void save() {
		
	}

	public static void load() {
		
	}

	/**
	 * Draws the mask placed by getMatrix() with CLEAR onto the canvas, clearing the pixels under
	 * it; does nothing while there are no shapes.
	 */
	public static void apply(Canvas canvas) {
		if(hasSelection()) {
			Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawBitmap(bitmap, getMatrix(), paint);
		}
	}

	static float prevX, prevY;
	static Line prevLine;
	
	public static void onDown(int x, int y) {
		prevX = x;
		prevY = y;
	}

	/**
	 * Adds the step since the previous event to the translation, so onDown must set prevX and
	 * prevY first or the first step jumps from where the last gesture ended.
	 */
	public static void onMove(int x, int y) {
		int dx = (int) (x - prevX);
		int dy = (int) (y - prevY);
		tx += (dx);
		ty += (dy);
		prevX = x;
		prevY = y;
	}

	public static void onUp() {
		
	}

	public static void onMultiDown(int x1, int y1, int x2, int y2) {
		
	}

	public static void onMultiMove(int x1, int y1, int x2, int y2) {
		
	}

	public static void onMultiUp() {
		
	}

	public static boolean hasSelection() {
		return !paths.isEmpty();
	}

	/**
	 * Post-concatenation applies the translation first, then the rotation about the origin, then
	 * the scale about the origin. Example: (10, 0) with tx = 5, angle 0 and scale 2 becomes (15,
	 * 0), then (30, 0).
	 */
	public static Matrix getMatrix() {
		Matrix matrix = new Matrix();
		
		matrix.setTranslate(tx, ty);
		matrix.postRotate(angle);
		matrix.postScale(scale, scale);
		
		return matrix;
	}

	/**
	 * Rebuilds the mask from scratch on every call. Inverted, it starts fully transparent (all
	 * selected) and replays applyInvert; normal, it starts black and replays apply. The result
	 * therefore depends only on the shape list and the flag.
	 */
	public static void invert() {
		invert = !invert;
		Canvas canvas = new Canvas(bitmap);
		if(invert) {
			bitmap.eraseColor(0);
			for(SelectionPath path : paths)
				path.applyInvert(canvas);
		} else {
			bitmap.eraseColor(Color.BLACK);
			for(SelectionPath path : paths)
				path.apply(canvas);
		}
	}

	/**
	 * ALPHA_8 stores one byte per pixel, hence a buffer of w * h bytes. Any non-zero alpha counts
	 * as true, including partly covered anti-aliased pixels, so in normal mode true marks the
	 * unselected area.
	 */
	public static boolean[] convertToMask() {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		ByteBuffer buffer = ByteBuffer.allocate(w * h);
		bitmap.copyPixelsToBuffer(buffer);
		boolean[] mask = new boolean[w * h];
		byte[] array = buffer.array();
		for(int i = 0; i < array.length; i++) {
			int v = (0xff & array[i]);
			mask[i] = v > 0;
		}
		return mask;
	}

	/**
	 * Same reset as create, but keeps the current size.
	 */
	public static void clear() {
		paths.clear();
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		add = true;
	}

	/**
	 * Inverting the mask makes true mark the selected pixels, so circles of radius pixels around
	 * their edge are added as ADD and grow the selection outward.
	 */
	public static void expand(int pixels) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		boolean[] data = convertToMask();
		invert(data, w, h);
		boolean[] mask = getPerimeter(data);
		Path path = new Path();
		for(int y = 0; y < h; y++) {
			for(int x = 0; x < w; x++) {
				if(mask[y * width + x]) {
					path.addCircle(x, y, pixels, Path.Direction.CW);
				}
			}
		}
		addPath(path, true);
	}

	/**
	 * Without inversion the edge found is that of the unselected area, so circles added as SUB
	 * deselect a band of radius pixels along the inside of the selection's edge.
	 */
	public static void contract(int pixels) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		boolean[] data = convertToMask();
		boolean[] mask = getPerimeter(data);
		Path path = new Path();
		for(int y = 0; y < h; y++) {
			for(int x = 0; x < w; x++) {
				if(mask[y * width + x]) {
					path.addCircle(x, y, pixels, Path.Direction.CW);
				}
			}
		}
		addPath(path, false);
	}

	/**
	 * Replaces the selection: the shape list is emptied and the mask reset to black, then circles
	 * around the edge of the unselected area are added as ADD. Only a band about 2 * pixels wide
	 * around the old edge stays selected.
	 */
	public static void border(int pixels) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		boolean[] data = convertToMask();
		boolean[] mask = getPerimeter(data);
		Path path = new Path();
		for(int y = 0; y < h; y++) {
			for(int x = 0; x < w; x++) {
				if(mask[y * width + x]) {
					path.addCircle(x, y, pixels, Path.Direction.CW);
				}
			}
		}
		paths.clear();
		invert = false;
		if(invert) {
			bitmap.eraseColor(0);
			addPath(path, false);
		} else {
			bitmap.eraseColor(Color.BLACK);
			addPath(path, true);
		}
	}

	
}
