/*
 * Keeps global, static paper state and draws the canvas background from it. A paper id picks a
 * drawable, which is decoded, optionally recolored toward MainView.background, and wrapped in a
 * repeating BitmapShader on paperPaint. draw rebuilds that paint lazily when it has no shader and
 * uses a flat background color when paper is NONE. Tiles of the drawn background can be cached as
 * PNG files, and the background color can be set from a paper's average color.
 */
package com.drabelio.sketch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.dalvetec.painterfull.Gallery;
import com.dalvetec.painterfull.R;

import custom.utils.Debugger;

import java.io.ByteArrayOutputStream;

public class PaperManager {
	public static final int NONE = 0;
	public static final int PAPER_1 = 1;
	public static final int PAPER_2 = 2;
	public static final int PAPER_3 = 3;
	public static final int PAPER_4 = 4;
	public static final int PAPER_5 = 5;
	public static final int PAPER_6 = 6;
	public static final int PAPER_7 = 7;
	public static final int PAPER_10 = 10;
	public static final int PAPER_11 = 11;
	public static final int PAPER_12 = 12;
	public static final int PAPER_13 = 13;
	public static final int PAPER_14 = 14;
	public static final int PAPER_15 = 15;
	public static final int PAPER_16 = 16;
	public static final int PAPER_17 = 17;
	public static final int PAPER_18 = 18;
	
	private static final String paperString = "paper_";
	
	/**
	 * Current paper id, where 0 (NONE) means a flat color; read by draw, refresh and
	 * updateBackgroundColor.
	 */
	public static int paper = 0;
	public static Paint paperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//The paint to apply the color
	/**
	 * When true, decoded papers are shifted toward MainView.background before use.
	 */
	public static boolean colorize = false;
	
	private static int avgColor = -1;
	
	public static void draw(Canvas c){
		Debugger.print("paper = "+paper);
		Debugger.print("color = "+MainView.background);
		if (paper != 0) {
			// A missing shader means the paint has not been built for the current paper, so it is
			// rebuilt from paper.
			if (paperPaint == null || paperPaint.getShader() == null) {//TODO write a better check?
				refresh();
			}
			c.drawPaint(paperPaint);
		} else {
			c.drawColor(MainView.background);
		}
	}


	/**
	 * A null bitmap yields a paint filled with the current background color; otherwise the bitmap
	 * is tiled in both directions from the canvas origin.
	 */
	public static void setPaperBackground(Bitmap paper){
		if(paper == null){//If not specified then normal background will be render
			paperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paperPaint.setColor(MainView.background);
		}
		else {
			paperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paperPaint.setShader(new BitmapShader(paper, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		}
	}
	
	public static Bitmap getPaper(int id){
		return getColoredPaper(BitmapFactory.decodeResource(Gallery.res, id), colorize);
	}
	
	public static Bitmap getPaperFromId(int id) {
		return getColoredPaper(BitmapFactory.decodeResource(Gallery.res, id), false);
	}
	
	public static Bitmap getColoredPaperFromId(int id) {
		return getColoredPaper(BitmapFactory.decodeResource(Gallery.res, id), true);
	}
	
	/**
	 * Recolors by moving each channel by the gap between the background and the paper's average,
	 * clamped to 0..255, keeping alpha. For example, with an average red of 180 and a background
	 * red of 100, a pixel with red 200 becomes 120. The input bitmap is recycled, so callers must
	 * use the returned one. With colorize false the input is returned untouched.
	 */
	public static Bitmap getColoredPaper(Bitmap paper, boolean colorize) {
		if (colorize) {
			int w = paper.getWidth();
			int h = paper.getHeight();
			int[] pixels = new int[w * h];
			paper.getPixels(pixels, 0, w, 0, 0, w, h);
			paper.recycle();
			
			int rsum = 0;
			int gsum = 0;
			int bsum = 0;
			for ( Integer c : pixels) {
				rsum += Color.red(c);
				gsum += Color.green(c);
				bsum += Color.blue(c);
			}
			int avgr = rsum / pixels.length;
			int avgg = gsum / pixels.length;
			int avgb = bsum / pixels.length;
			
			avgColor = Color.argb(255, avgr, avgg, avgb);
			
			for ( int i = 0; i < pixels.length; i++) {
				int pixel = pixels[i];
				pixels[i] = Color.argb(Color.alpha(pixel),
										clamp(Color.red(pixel) - avgr + Color.red(MainView.background), 0, 255),
										clamp(Color.green(pixel) - avgg + Color.green(MainView.background), 0, 255),
										clamp(Color.blue(pixel) - avgb + Color.blue(MainView.background), 0, 255));
			}
			
			paper = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		}
		
		return paper;
	}
	
	private static int clamp(int a, int getMin, int getMax) {
		if (a < getMin)
			a = getMin;
		if (a > getMax)
			a = getMax;
		
		return a;
	}
	
	public static void refresh(){
		setPaperType(paper);
	}
	
	/**
	 * Ids without a case, including 8 and 9, map to the paper_none drawable.
	 */
	public static int getPaperResource(int paper) {
		int resourceId;
		
		switch (paper) {
			default: resourceId = R.drawable.paper_none;
				break;
			case PAPER_1: resourceId = R.drawable.paper_1;
				break;
			case PAPER_2: resourceId = R.drawable.paper_2;
				break;
			case PAPER_3: resourceId = R.drawable.paper_3;
				break;
			case PAPER_4: resourceId = R.drawable.paper_4;
				break;
			case PAPER_5: resourceId = R.drawable.paper_5;
				break;
			case PAPER_6: resourceId = R.drawable.paper_6;
				break;
			case PAPER_7: resourceId = R.drawable.paper_7;
				break;
			case PAPER_10: resourceId = R.drawable.paper_10;
				break;
			case PAPER_11: resourceId = R.drawable.paper_11;
				break;
			case PAPER_12: resourceId = R.drawable.paper_12;
				break;
			case PAPER_13: resourceId = R.drawable.paper_13;
				break;
			case PAPER_14: resourceId = R.drawable.paper_14;
				break;
			case PAPER_15: resourceId = R.drawable.paper_15;
				break;
			case PAPER_16: resourceId = R.drawable.paper_16;
				break;
			case PAPER_17: resourceId = R.drawable.paper_17;
				break;
			case PAPER_18: resourceId = R.drawable.paper_18;
				break;
		}
		
		return resourceId;
	}
	
	public static int getPaperType(){
		return paper;
	}
	
	/**
	 * Decodes and tiles the drawable on every call, so refresh can rebuild the paint after the
	 * background color changes.
	 */
	public static void setPaperType(int p){
		paper = p;
		//TODO make new paper patterns just by changing color
		if(paper == NONE){
			setPaperBackground(null);
		}else{
			setPaperBackground(getPaper(getPaperResource(paper)));
		}
	}
	
	/**
	 * Same averaging as getColoredPaper, returning the opaque average; it also recycles the given
	 * bitmap.
	 */
	private static int getAverageColor(Bitmap paper) {
		int w = paper.getWidth();
		int h = paper.getHeight();
		int[] pixels = new int[w * h];
		paper.getPixels(pixels, 0, w, 0, 0, w, h);
		paper.recycle();
		
		int rsum = 0;
		int gsum = 0;
		int bsum = 0;
		for ( Integer c : pixels) {
			rsum += Color.red(c);
			gsum += Color.green(c);
			bsum += Color.blue(c);
		}
		int avgr = rsum / pixels.length;
		int avgg = gsum / pixels.length;
		int avgb = bsum / pixels.length;
		
		avgColor = Color.argb(255, avgr, avgg, avgb);
		return avgColor;
	}
	
	/**
	 * Warning this is a slow process, do this earlier on and cache the result!
	 */
	public static void createTilePaths() {
		// Renders the current background into a 4 by 4 grid of 64-pixel tiles covering 256 by 256
		// from the origin. Each translate moves tile x,y to the bitmap's corner, and the files are
		// named paper_x_y in Cache to match getTilePath.
		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 4; x++) {
				Bitmap image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		        Canvas c = new Canvas(image);
				
		        c.save();
				c.translate(x*-64, y*-64);
				draw(c);
				c.restore();
				
				Bitmap.CompressFormat f = Bitmap.CompressFormat.PNG;
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 100 has no effect.
				image.compress(f, 100, stream);
				byte[] byteArray = stream.toByteArray();
				FileManager.save("Cache", paperString+x+"_"+y, byteArray);
			}
		}
	}
	
	/**
	 * Must build the same name that createTilePaths saves under.
	 */
	public static String getTilePath(int x, int y){
		return FileManager.getDirectoryPath("Cache")+paperString+x+"_"+y;
	}
	
	/**
	 * Runs only when colorize is off, so getPaper returns the raw bitmap, which getAverageColor
	 * recycles after averaging it into the new background.
	 */
	public static void updateBackgroundColor() {
		if (!colorize) {
			MainView.background = getAverageColor(getPaper(getPaperResource(paper)));
		}
	}
}
