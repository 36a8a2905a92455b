/*
 * Holds one drawing layer as a list of StrokeLists, together with visibility, opacity and an id.
 * draw returns at once and replays the strokes on a new thread into LayersManager's shared image
 * canvas. For loaded layers the thread first restores a saved bitmap, and in redraw mode it also
 * takes undo snapshots. Handler messages 8 and 9 bracket that work, and the drawing flag is true
 * while it runs. Access to paths is synchronized on the list itself, so add, remove and size wait
 * while a replay is in progress. drawImage composites a rendered bitmap onto a canvas at the
 * layer's opacity, and createFromString builds a layer from a colon-separated string.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;

import com.drabelio.sketch.brushes.Brush;

import custom.utils.Point;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class Layer implements Comparable<Layer> {
	public List<StrokeList> paths = new LinkedList<StrokeList>();
	public boolean visible = true, loaded;
	public int id;
	public float opacity = 1;
	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public boolean drawing = false;

	public Layer(int id) {
		this.id = id;
	}

	/**
	 * The canvas argument is not used. All drawing targets LayersManager.imageCanvas, and the work
	 * happens on a background thread.
	 */
	public synchronized void draw(final Canvas canvas, final boolean redraw,
			final Context context) {

		drawing = true;

		Container.handler.sendEmptyMessage(8);

		Runnable runner = new Runnable() {
			public synchronized void run() {

				// Clears the shared image, decodes the private file "load" plus id, and draws it
				// at (0, 0). temp is then replaced with a blank screen-sized ARGB_8888 bitmap.
				if (loaded) {

					// Only for loaded layers
					String name = "load" + id;
					try {
						FileInputStream fi = context.openFileInput(name);

						System.gc();
						LayersManager.image.eraseColor(Color.argb(0, 0, 0, 0));
						LayersManager.temp = BitmapFactory.decodeStream(fi);

						LayersManager.imageCanvas.drawBitmap(
								LayersManager.temp, 0, 0, null);
						LayersManager.temp = Bitmap.createBitmap(
								Camera.screen_w, Camera.screen_h,
								Bitmap.Config.ARGB_8888);
						fi.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}

				if (redraw) {

					synchronized (paths) {

						int size = paths.size();

						// Caps redoCount at 10. For example, 14 paths give 10 and 6 paths give 6.
						if (size > 10)
							LayersManager.redoCount = 10;
						else
							LayersManager.redoCount = size;

						for (int i = 0; i < size; i++) {

							StrokeList sl1 = paths.get(i);
							for (Stroke stroke : sl1.strokes) {
								Brush brush = stroke.brush;
								brush.redraw(LayersManager.imageCanvas,
										stroke.attributes);
								MainView.redraw();
							}

							// Keep undo states for the last ten paths
							if (size - i <= 10) {
								try {
									while (!LayersManager.saveUndo()) {
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}

						MainView.redraw();
					}
				} else {
					synchronized (paths) {
						for (StrokeList s : paths) {
							for (Stroke stroke : s.strokes) {
								Brush brush = stroke.brush;
								brush.redraw(LayersManager.imageCanvas,
										stroke.attributes);
							}
						}
					}
				}

				Container.handler.sendEmptyMessage(9);
				drawing = false;

			}
		};

		Thread thread = new Thread(runner);
		thread.start();

	}

	public synchronized void add(StrokeList tracer) {
		synchronized (paths) {
			paths.add(tracer);
		}
	}

	public synchronized void drawStamp() {
	}

	public synchronized void drawOffset(Canvas canvas, int offset) {
	}

	/**
	 * Produces "L", then the opacity, then "S" followed by the strokes' text for each StrokeList,
	 * for example "L1.0S…S…" for two lists.
	 */
	public synchronized String toString() {
		String str = "";
		str += "L";
		str += Float.toString(opacity);
		for (StrokeList sl : paths) {
			str += "S";
			for (Stroke stroke : sl.strokes)
				str += stroke.toString();
		}
		return str;
	}

	/**
	 * Writes the opacity followed by each StrokeList's own output. This method adds no separators.
	 */
	public synchronized void save(BufferedWriter buf) throws IOException {
		buf.write(Float.toString(opacity));
		synchronized (paths) {
			for (StrokeList s : paths) {
				s.save(buf);
			}
		}
	}

	public synchronized static Layer createLayerFromString(String str) {
		return null;
	}

	/**
	 * Takes the next id from LayersManager. The string is split on colons outside double quotes,
	 * and the quotes stay in the parts. For example, 0.5:"a:b" gives "0.5" and "\"a:b\"". The
	 * first part must parse as a float. Fewer than two parts makes remove(0) throw. The second
	 * part's bytes are written to the private file "layer" plus id. An IOException is only
	 * printed, and the layer is still returned.
	 */
	public synchronized static Layer createFromString(String str, Context c) {

		int id = LayersManager.id;
		Layer layer = new Layer(id);
		LayersManager.id++;

		char[] cc = str.toCharArray();
		int p1 = 0, p2 = 0;
		boolean quote = false;
		List<String> parts = new LinkedList<String>();

		for (char ch : cc) {
			p1++;
			if (ch == '"') {
				if (quote)
					quote = false;
				else
					quote = true;

			} else {
				// p1 has already moved past the colon, so substring(p2, p1 - 1) leaves the colon
				// out.
				if (ch == ':' && !quote) {
					parts.add(str.substring(p2, p1 - 1));
					p2 = p1;
				}
			}
		}
		parts.add(str.substring(p2, p1));

		layer.opacity = Float.parseFloat(parts.remove(0));
		byte[] bytes = parts.remove(0).getBytes();

		String name = "layer" + id;
		FileOutputStream fo;
		try {

			fo = c.openFileOutput(name, Context.MODE_PRIVATE);
			fo.write(bytes);
			fo.flush();
			fo.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return layer;
	}

	@Override
	public int compareTo(Layer other) {
		// Sorts layers in ascending id order.
		return id - other.id;
	}

	public synchronized void computeBounds(RectF bounds, boolean temp) {
	};

	public synchronized void transform(Matrix m, boolean render, float cz) {
	};

	public synchronized void transformPerspective(Matrix m) {
	};

	public synchronized void set(Layer layer) {
	};

	public synchronized static PathTracer getPath(Layer layer) {
		return null;
	};

	/**
	 * Averages each channel over every stroke's paint colour. For example, opaque red and opaque
	 * blue give (255, 127, 0, 127). With no strokes the result is black.
	 */
	public int getAverageColor() {

		int average;
		int[] argb = new int[5];

		getAverageARGB(argb);

		if (argb[4] == 0)
			average = Color.BLACK;
		else {
			int a = argb[0] / argb[4];
			int r = argb[1] / argb[4];
			int g = argb[2] / argb[4];
			int b = argb[3] / argb[4];
			average = Color.argb(a, r, g, b);
		}

		return average;
	}

	/**
	 * Adds into the array rather than resetting it, so the caller must pass five zeroed slots.
	 * Slot 4 counts the strokes.
	 */
	public synchronized void getAverageARGB(int[] argb) {

		synchronized (paths) {
			for (StrokeList sl : paths) {
				for (Stroke stroke : sl.strokes) {
					Brush brush = stroke.brush;
					int color = stroke.attributes.paint.getColor();
					argb[0] += Color.alpha(color);
					argb[1] += Color.red(color);
					argb[2] += Color.green(color);
					argb[3] += Color.blue(color);
					argb[4]++;
				}
			}
		}
	}

	public synchronized void transformPaints(float amount) {
	};

	public PathTracer getPath(int x, int y) {
		return null;
	};

	public synchronized List<Point> getPoints() {
		List<Point> points = new LinkedList<Point>();
		return points;
	};

	public synchronized void reconstruct() {
	};

	public synchronized boolean isEmpty() {
		synchronized (paths) {
			return false;
		}
	}

	public int size() {
		synchronized (paths) {
			return paths.size();
		}
	}

	public void remove(int index) {
		synchronized (paths) {
			paths.remove(index);
		}
	}

	/**
	 * Throws when paths is empty, because index -1 is requested.
	 */
	public StrokeList getLastStroke() {
		synchronized (paths) {
			return paths.get(paths.size() - 1);
		}
	}

	/**
	 * A null image or an invisible layer draws nothing.
	 */
	public void drawImage(Canvas canvas, Bitmap image) {
		if (image == null)
			return;

		if (visible) {
			if (opacity < 1) {
				// DST_IN scales the clamped bitmap by the uniform gradient alpha. For example,
				// opacity 0.5 gives alpha 127. drawPaint then fills the whole canvas with that
				// shader.
				paint.setShader(new ComposeShader(new BitmapShader(image,
						Shader.TileMode.CLAMP, Shader.TileMode.CLAMP), new LinearGradient(0,
						0, Camera.screen_w, Camera.screen_h, Color.argb(
								(int) (opacity * 255), 0, 0, 0), Color.argb(
								(int) (opacity * 255), 0, 0, 0),
						Shader.TileMode.CLAMP), PorterDuff.Mode.DST_IN));

				canvas.drawPaint(paint);

			} else
				canvas.drawBitmap(image, 0, 0, null);
		}
	}

}
