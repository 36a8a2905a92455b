/*
 * Keeps the sketchbook's paper background as static state: the selected paper type, a paint that
 * tiles a paper bitmap or carries the plain background color, and a colorize flag. setPaperType
 * and refresh fetch the type's bitmap through paperTypes, tint it toward MainView.background when
 * colorize is set, and install it as a repeating shader. draw fills a canvas with that paint, or
 * with the background color when no paper is chosen. createTilePaths renders cache tiles through
 * draw, getTilePath locates them, and updateBackgroundColor adopts the paper's average color when
 * tinting is off.
 */
package com.dalvetec.infinitestudio.sketchbook.paper.copy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MainView;
import com.dalvetec.infinitestudio.utils.Debugger;

import java.io.ByteArrayOutputStream;

public class PaperManager {
	/**
	 * setPaperType compares against the literal 0, so this value must stay 0.
	 */
	public static final int NONE = 0;

	public static int paper = NONE;
    public static Paint paperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Chooses between tinting the paper to the background (true) and using the paper as decoded
     * (false).
     */
    public static boolean colorize = false;

    private static int avgColor = 0xFFFFFFFF;

	public static PaperTypes paperTypes = new PaperTypes();
	
	public static void draw(Canvas canvas) {
        Debugger.print("paper = " + paper);
        Debugger.print("color = " + MainView.background);
		if(paper != NONE) {
			// No shader means no paper bitmap is installed, so the paint is rebuilt; while the
			// lookup returns no bitmap, each draw repeats this and fills with the background color
			// held by the paint.
			if(paperPaint == null || paperPaint.getShader() == null) {
                refresh();
            }
            canvas.drawPaint(paperPaint);
        } else {
            canvas.drawColor(MainView.background);
        }
	}
	
	/**
	 * Replaces paperPaint with a new object each call: a bitmap becomes a REPEAT shader in both
	 * directions, null becomes a shaderless paint in the background color.
	 */
	public static void setPaperBackground(Bitmap paper) {
		if(paper == null) {
			paperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paperPaint.setColor(MainView.background);
		}
		else {

			paperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			BitmapShader shader = new BitmapShader(paper, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			paperPaint.setShader(shader);
		}
	}

    public static Bitmap getPaper(Bitmap paper) {
        Bitmap b = getColoredPaper(paper, colorize);
        return b;
    }

    /**
     * Decodes without tinting regardless of colorize, whereas getColoredPaperFromId always tints.
     */
    public static Bitmap getPaperFromId(int resourceId) {
        Bitmap paper = BitmapFactory.decodeResource(Main.res, resourceId);
        Bitmap b = getColoredPaper(paper, false);
        return b;
    }

    public static Bitmap getColoredPaperFromId(int resourceId) {
        Bitmap paper = BitmapFactory.decodeResource(Main.res, resourceId);
        Bitmap b = getColoredPaper(paper, true);
        return b;
    }

    /**
     * The colorize parameter, not the field, decides the path; when tinting, the passed bitmap is
     * recycled and a fresh ARGB_8888 bitmap returned, so callers must use only the result.
     */
    public static Bitmap getColoredPaper(Bitmap paper, boolean colorize) {
        if(colorize) {
            if(paper != null) {
                //get Bitmap so we can modify it
                int w = paper.getWidth();
                int h = paper.getHeight();
                int[] pixels = new int[w*h];
                paper.getPixels(pixels, 0, w, 0, 0, w, h);
                paper.recycle();

                int rsum = 0, gsum = 0, bsum = 0;
                for(Integer i : pixels) {
                    rsum += Color.red(i);
                    gsum += Color.green(i);
                    bsum += Color.blue(i);
                }
                // Truncating averages: blue values 0, 0 and 5 give 5/3 = 1.
                int avgr = rsum/pixels.length;
                int avgg = gsum/pixels.length;
                int avgb = bsum/pixels.length;
                avgColor = Color.argb(255, avgr, avgg, avgb);

                //modify the paper using the background color
                for(int i = 0; i < pixels.length; i++) {
                    int c = pixels[i];
                    // Adds background minus average to every channel and clamps to 0..255, so the
                    // texture keeps its contrast but centers on the background; green 90 with
                    // average 120 and background 40 becomes 10, and with background 20 it would be
                    // -10, clamped to 0.
                    pixels[i] = Color.argb(Color.alpha(c),
                            clamp(Color.red(c) - avgr + Color.red(MainView.background), 0, 255),
                            clamp(Color.green(c) - avgg + Color.green(MainView.background), 0, 255),
                            clamp(Color.blue(c) - avgb + Color.blue(MainView.background), 0, 255));
                }

                //create bitmap from modified pixels and use it
                paper = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
            } else {
                paper = null;
            }
        }
        return paper;
    }

    private static int clamp(int i, int floor, int ceil) {
        if(i < floor) {
            i = floor;
        }
        if(i > ceil) {
            i = ceil;
        }
        return i;
    }

    public static void refresh() {
        setPaperType(paper);
    }
	
	public static int getPaperType() {
		return paper;
	}

    /**
     * Sets the type before rebuilding, so refresh and draw read the new value; getPaper applies
     * the colorize flag to the looked-up bitmap.
     */
    public static void setPaperType(int paperType) {
        paper = paperType;
        if(paperType == 0) {
            setPaperBackground(null);
        } else {
            setPaperBackground(PaperManager.getPaper(paperTypes.getPaperResource(paper)));
        }
    }

    /**
     * Returns an opaque color from truncated per-channel means, records it in avgColor, and
     * recycles the bitmap passed in.
     */
    private static int getAverageColor(Bitmap paper) {
        int w = paper.getWidth();
        int h = paper.getHeight();
        int[] pixels = new int[w*h];
        paper.getPixels(pixels, 0, w, 0, 0, w, h);
        paper.recycle();

        int rsum = 0, gsum = 0, bsum = 0;
        for(Integer i : pixels) {
            rsum += Color.red(i);
            gsum += Color.green(i);
            bsum += Color.blue(i);
        }
        int avgr = rsum/pixels.length;
        int avgg = gsum/pixels.length;
        int avgb = bsum/pixels.length;

        avgColor =  Color.argb(255, avgr, avgg, avgb);
        return avgColor;
    }

	// renders the paper into a 4x4 grid of 64px tiles saved in the cache
	public static void createTilePaths() {
        int dim = 64;
		for(int y = 0; y < 4; y++) {
			for(int x = 0; x < 4; x++ ) {
				Bitmap bitmap = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				canvas.save();  
				// For x = 3, y = 2 the canvas moves by (-192, -128), so this 64-pixel tile holds
				// that part of the repeating paper.
				canvas.translate(x*-dim, y*-dim);
				draw(canvas);
				canvas.restore();
				
		        Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;  
		        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		        // PNG bytes are built in memory and written to the cache as paper_x_y.
		        bitmap.compress(compressor, 100, bytes);
				byte[] byteArray = bytes.toByteArray();
				
		        FileManager.save(FileManager.getCachePath(), paperString + x + "_" + y, byteArray);
			}
		}
	}
	
	private static final String paperString = "paper_";
	public static String getTilePath(int x, int y) {
		return FileManager.getDirectoryPath(FileManager.getCachePath()) + paperString + x + "_" + y;
	}

    /**
     * Only runs when colorize is off. In that case the background takes on the paper's average
     * color instead of tinting the paper; with no paper bitmap the background is left as it is.
     */
    public static void updateBackgroundColor() {
        if(!colorize) {
            // With colorize off getPaper returns the looked-up bitmap itself, which
            // getAverageColor then recycles.
            Bitmap b = getPaper(paperTypes.getPaperResource(paper));
            if(b != null) {
                MainView.background = getAverageColor(b);
            }
        }
    }
}
