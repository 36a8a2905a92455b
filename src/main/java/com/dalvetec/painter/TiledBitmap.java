package com.dalvetec.painter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.sketchbook.ActionManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.Layer;
import com.dalvetec.infinitestudio.sketchbook.Page;
import com.dalvetec.infinitestudio.sketchbook.SceneObject;
import com.dalvetec.infinitestudio.sketchbook.Sketchbook;
import com.dalvetec.infinitestudio.sketchbook.paper.PaperManager;
import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.painterfull.PainterMain;
import com.dalvetec.painterfull.R;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

/**
 * All members are static. Each method parses the file on its own stream, so calls share no read
 * position, only the PaperManager state that header parsing sets.
 */
public class TiledBitmap {
	
	/**
	 * Side length in pixels of one square tile. Tile indices from the file are multiplied by it to
	 * get pixel offsets, so with 64 the tile at index 3 starts at pixel 192. It is a mutable
	 * static, and every size and translation below reads it at call time.
	 */
	public static int TILE_SIZE = 64;
	
	public static int left = 0;
	public static int top = 0;
	public static int right = 0;
	public static int bottom = 0;
	
	public static int startX = 0;
	public static int startY = 0;
	
	/**
	 * Tags that start each record in the tile section of a .painter file.
	 */
	
	public static final int TILE_TAG = 1;
	/**
	 * Tag that ends the tile scan. getIndexBounds and generateLayerPreview5 break out of their
	 * loops on it, and the two full previews return the bitmap drawn so far.
	 */
	public static final int SKETCH_TAG = 2;
	/**
	 * hasTiles reports true for files whose leading version int is below this value, which routes
	 * them through the file-parsing code instead of the cache methods.
	 */
	private static final int CURRENT_VERSION = 4;

	/**
	 * Returns the rectangle of tile indices covered by every tile record, with right and bottom
	 * exclusive, by reading through the header and then each record up to the sketch tag. Files
	 * that hasTiles rejects are answered by getIndexBoundsFromCache instead. The result is null
	 * for an empty file, a header cut short, or a blob length outside 0 to the file size. As a
	 * side effect the header sets PaperManager's paper type and colorize flag.
	 */
	public static Rect getIndexBounds(String name) throws IOException {
		// The check opens the file once just to read the version; the bounds scan below then opens
		// it again from the start.
		if(!hasTiles(name)) return getIndexBoundsFromCache(name);
		
		Debugger.print("file = " + name);
		
        Rect bounds = new Rect();
		boolean firstRect = true;
		// The .painter suffix is appended only when the name lacks it, so "sketch" and
		// "sketch.painter" open the same file. The same rule recurs in every .painter reader
		// below.
		FileInputStream fileIn = FileManager.getFile("", name + (name.endsWith(".painter") ? "" : ".painter"));
		BufferedInputStream buf = new BufferedInputStream(fileIn);
		try {
		
		ByteBuffer buffer;
        int ch;
		int i;
		
		buffer = ByteBuffer.wrap(new byte[4]);
		ch = buf.read();
		// Each read returns 0 to 255, or -1 at end of file. The cast to byte keeps the low eight
		// bits, and ByteBuffer reads them back in its default big-endian order, so the bytes 00 00
		// 00 03 give the version 3.
		buffer.put((byte) ch);
		if (ch != -1) {
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			int v = buffer.getInt();
			// Files at version 3 or later start with two blobs, each a length int followed by that
			// many bytes. They are read into throwaway buffers only to move the stream past them.
			if(v >= 3) {
				buffer = ByteBuffer.wrap(new byte[4]);
				for (i = 0; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int dataLength = buffer.getInt();
				Debugger.print("thumb size = ",dataLength);
				// A negative length, or one larger than the whole file, is rejected with null
				// before a buffer of that size is allocated.
				if(dataLength < 0 || dataLength > fileIn.getChannel().size()) return null;

				buffer = ByteBuffer.wrap(new byte[dataLength]);
				for (i = 0; i < dataLength; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				
				buffer = ByteBuffer.wrap(new byte[4]);
				for (i = 0; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				dataLength = buffer.getInt();
				Debugger.print("preview size = ",dataLength);
				if(dataLength < 0 || dataLength > fileIn.getChannel().size()) return null;

				buffer = ByteBuffer.wrap(new byte[dataLength]);
				for (i = 0; i < dataLength; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
			}
			
			// Six fixed header values follow: four ints, a float and an int. None is needed for
			// bounds, so each is decoded and dropped. Reaching end of file at the first byte of
			// any of them returns null.
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getFloat();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			// Files above version 1 carry a paper block: a background flag short, image width and
			// height ints, a paper type int, a colorize short and one more int.
			if(v>1) {
				buffer = ByteBuffer.wrap(new byte[2]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 2; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				short backgroundExists = buffer.getShort();
				Debugger.print("flags = " + backgroundExists);

				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				buffer.getInt();
				
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int imageH = buffer.getInt();
				Debugger.print("imageH = " + imageH);
				
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int paperType = buffer.getInt();
				Debugger.print("paperType = " + paperType);
				
				buffer = ByteBuffer.wrap(new byte[2]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 2; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				short colorize = buffer.getShort();
				Debugger.print("flags = " + backgroundExists);
				
				// Only a short equal to 1 turns colorize on; any other value, 2 included, turns it
				// off.
				PaperManager.colorize = colorize == 1 ? true : false;
				PaperManager.setPaperType(paperType);
			
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int selected2 = buffer.getInt();
				Debugger.print("selected = " + selected2);
				
			} else {
                // Version 1 files have no paper block, so the paper is reset to type 0 without
                // colorize. This keeps the previous file's paper from carrying over.
                PaperManager.setPaperType(0);
                PaperManager.colorize = false;
            }

			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			// Layer count, followed by one 10-byte record per layer: a float opacity, a short
			// visible flag and an int.
			int numberOfLayers = buffer.getInt();
			
			// Bounds need only the tile records, so each layer record is read and discarded. A
			// count of 0 or below skips the loop.
			for(int layerIndex = 0; layerIndex < numberOfLayers; layerIndex++) {
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				buffer.getFloat();

				buffer = ByteBuffer.wrap(new byte[2]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 2; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				buffer.getShort();

				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				buffer.getInt();
			}
			
			// The first byte of the next tag is read ahead so the loop condition can stop cleanly
			// at end of file. The loop body reads the remaining three bytes.
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			
			while (ch != -1) {
				// each record starts with an int tag; a tile record holds layer, x index, y index, data length and data
				
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int tag = buffer.getInt();
				
				// A tag other than the two constants carries no payload here. The loop simply
				// reads the next four bytes as a new tag.
				if(tag == TILE_TAG) {
					
					buffer = ByteBuffer.wrap(new byte[4]);
					for (i = 0; i < 4; i++) {
						ch = buf.read();
						buffer.put((byte) ch);
					}
					((Buffer) buffer).rewind();
					// The tile's layer int is skipped because the bounds cover tiles of all layers
					// alike.
					buffer.getInt();
					
					buffer = ByteBuffer.wrap(new byte[4]);
					for (i = 0; i < 4; i++) {
						ch = buf.read();
						buffer.put((byte) ch);
					}
					((Buffer) buffer).rewind();
					int currentXIndex = buffer.getInt();
					
					buffer = ByteBuffer.wrap(new byte[4]);
					for (i = 0; i < 4; i++) {
						ch = buf.read();
						buffer.put((byte) ch);
					}
					((Buffer) buffer).rewind();
					int currentYIndex = buffer.getInt();
					
					// The first tile seeds a one-by-one rectangle. The minimum and maximum updates
					// then start from a real cell rather than the all-zero Rect, which would
					// otherwise pull index 0 into the result.
					if(firstRect) {
						bounds.left = currentXIndex;
						bounds.top = currentYIndex;
						bounds.right = currentXIndex+1;
						bounds.bottom = currentYIndex+1;
						firstRect = false;
					}
					// Each tile widens the rectangle to include its cell. Tiles at (2,3) and (5,1)
					// give left 2, top 1, right 6, bottom 4: 4 by 3 tiles, or 256 by 192 pixels at
					// a tile size of 64.
					if(currentXIndex < bounds.left) {
						bounds.left = currentXIndex;
					}
					if(currentXIndex+1 > bounds.right) {
						bounds.right = currentXIndex+1;
					}
					if(currentYIndex < bounds.top) {
						bounds.top = currentYIndex;
					}
					if(currentYIndex+1 > bounds.bottom) {
						bounds.bottom = currentYIndex+1;
					}
					
					buffer = ByteBuffer.wrap(new byte[4]);
					for (i = 0; i < 4; i++) {
						ch = buf.read();
						buffer.put((byte) ch);
					}
					((Buffer) buffer).rewind();
					int dataLength = buffer.getInt();
					// A negative length ends the scan early and returns the bounds gathered so
					// far.
					if(dataLength < 0) return bounds;

					// Tile data is skipped byte by byte. The loop also stops at end of file, which
					// then ends the outer loop too.
					for (i = 0; i < dataLength && ch != -1; i++) {
						ch = buf.read();
					}
				} else if(tag == SKETCH_TAG) {
					// Records after the sketch tag are not tiles, so the scan stops here.
					break;
				}
				
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
			}

			// A file with no tile records returns the all-zero Rect. Its width and height of 0
			// trigger the size fallback in the preview builders.
			return bounds;
		}
		} finally {
			buf.close();
		}

		// Reached only when the very first byte of the file is end of file.
		return null;
	}
	
	/**
	 * Reads only the leading version int and returns true when it is below CURRENT_VERSION. A null
	 * name, a null stream from FileManager and an empty file all give false, which sends callers
	 * to the cache methods.
	 */
	public static boolean hasTiles(String name) throws IOException {
        if (name == null) return false;
		FileInputStream fileIn = FileManager.getFileInputStream("",name+(name.endsWith(".painter")?"":".painter"));
        if (fileIn == null) return false;
		BufferedInputStream buf = new BufferedInputStream(fileIn);
		FileChannel channel = fileIn.getChannel();
		channel.size();
		
		ByteBuffer buffer;
		int ch;
		int i;
		
		buffer = ByteBuffer.wrap(new byte[4]);
		ch = buf.read();
		buffer.put((byte) ch);
		if (ch == -1) return false;
        for (i = 1; i < 4; i++) {
        	ch = buf.read();
        	buffer.put((byte) ch);
        }
        ((Buffer) buffer).rewind();
        
        int versionNumber = buffer.getInt();
		
        buf.close();
		fileIn.close();
		
		// With CURRENT_VERSION at 4, versions 1 to 3 answer true and version 4 or higher answers
		// false.
		return versionNumber < CURRENT_VERSION;
	}

	/**
	 * Returns a new empty Rect on every call. The cache-based previews therefore always see
	 * zero-size bounds and take the width and height fallback.
	 */
	public static Rect getIndexBoundsFromCache(String name) {
		return new Rect();
	}
	
	public static Rect getLayerBoundsFromCache(int layer, String name) {
		return new Rect();
	}
	
	/**
	 * Builds a preview bitmap of all visible tile layers for files that hasTiles accepts. It is
	 * scaled so its pixel count stays within width times height, with the paper painted underneath
	 * when drawBackground is set. The tile extent comes from getIndexBounds, and tiles are
	 * positioned relative to the top-left tile of that extent. Returns null for an empty or
	 * truncated header. Returns the partly drawn bitmap when a tile length is out of range or the
	 * sketch tag is reached.
	 */
	public static Bitmap generatePreview2(String name, int width, int height, boolean drawBackground, boolean drawSketch, String cameraKey) throws IOException {
		// Files that hasTiles rejects go to the cache path, which receives cameraKey as its cache
		// key.
		if(!hasTiles(name)) return generatePreview2FromCache(width, height, drawBackground, cameraKey);

        Bitmap temp = null;
        FileInputStream fileIn = FileManager.getFile("",name+(name.endsWith(".painter")?"":".painter"));
		BufferedInputStream buf = new BufferedInputStream(fileIn);
		try {

		ByteBuffer buffer;
        int ch;
		int i;
		
		buffer = ByteBuffer.wrap(new byte[4]);
		ch = buf.read();
		buffer.put((byte) ch);
		if (ch != -1) {
            for (i = 1; i < 4; i++) {
            	ch = buf.read();
            	buffer.put((byte) ch);
            }
            ((Buffer) buffer).rewind();
            int v = buffer.getInt();
            // The header walk matches getIndexBounds step for step. A change to the file layout
            // must be made in every reader, or the stream will be misaligned when the tile records
            // start.
            if(v >= 3) {
				buffer = ByteBuffer.wrap(new byte[4]);
				for (i = 0; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int dataLength = buffer.getInt();
				Debugger.print("thumb size = ",dataLength);
				if(dataLength < 0 || dataLength > fileIn.getChannel().size()) return null;

				buffer = ByteBuffer.wrap(new byte[dataLength]);
				for (i = 0; i < dataLength; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				
				buffer = ByteBuffer.wrap(new byte[4]);
				for (i = 0; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				dataLength = buffer.getInt();
				Debugger.print("preview size = ",dataLength);
				if(dataLength < 0 || dataLength > fileIn.getChannel().size()) return null;

				buffer = ByteBuffer.wrap(new byte[dataLength]);
				for (i = 0; i < dataLength; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
			}
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getFloat();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			if(v>1) {
				buffer = ByteBuffer.wrap(new byte[2]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 2; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				short backgroundExists = buffer.getShort();
				Debugger.print("flags = " + backgroundExists);
				
				boolean restoreBackground = backgroundExists == 1 ? true : false;

				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int imageW = buffer.getInt();
				
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int imageH = buffer.getInt();
				Debugger.print("imageH = " + imageH);
				
				if(restoreBackground) {
					int cx = Camera.screen_w/2;
					int cy = Camera.screen_h/2;
					int cw = imageW/2;
					int ch2 = imageH/2;
					new Rect(cx-cw,cy-ch2,cx+cw,cy+ch2);
				}
				
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int paperType = buffer.getInt();
				Debugger.print("paperType = " + paperType);
				
				buffer = ByteBuffer.wrap(new byte[2]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 2; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				short colorize = buffer.getShort();
				Debugger.print("flags = " + backgroundExists);
				
				PaperManager.colorize = colorize == 1 ? true : false;
				PaperManager.setPaperType(paperType);
			
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int selected2 = buffer.getInt();
				Debugger.print("selected = " + selected2);
				
			} else {
                PaperManager.setPaperType(0);
                PaperManager.colorize = false;
            }

			int w, h;

			w = width;
			h = height;
			// getIndexBounds reopens and rescans the same file independently of this stream. It
			// parses the header a second time and sets the same PaperManager values again.
			Rect r = TiledBitmap.getIndexBounds(name);
			// Content size in pixels: a bounds rectangle 4 tiles wide and 3 high gives 256 by 192.
			int bw = r.width()*TILE_SIZE;
			int bh = r.height()*TILE_SIZE;
			int sw = bw;
			int sh = bh;
			int startX = r.left*TILE_SIZE;
			int startY = r.top*TILE_SIZE;
			int offsetX = 0;
			int offsetY = 0;
			
			// xr is the linear factor that makes the content's area equal the requested area. For
			// a 256 by 256 request and 1024 by 512 content, sqrt(65536 / 524288) is about 0.354,
			// which gives a 362 by 181 bitmap.
			float xr = (float) Math.sqrt((w*h)/(float) (sw*sh));
			// Zero-size bounds, as from a file without tiles, fall back to the requested width and
			// height at scale 1.
			if(sw==0 || sh==0 || Float.isNaN(xr) || Float.isNaN(sw) || Float.isNaN(sh)) {
				sw = width;
				sh = height;
				xr = 1;
			}
			// The factor is capped at 1 so small drawings are never enlarged: 128 by 64 content in
			// a 256 by 256 request stays 128 by 64.
			if(xr > 1) xr = 1;
			
			temp = Bitmap.createBitmap((int) (sw*xr), (int) (sh*xr), Bitmap.Config.ARGB_8888);
			
			Canvas canvas = new Canvas(temp);
			
			// Paper is drawn first so the tiles land on top of it, using the paper type the header
			// just stored.
			if(drawBackground) {
				PaperManager.draw(canvas);
			}
			
			int newCanvasWidth = canvas.getWidth();
			int newCanvasHeight = canvas.getHeight();
			
			// The translation moves the leftmost and topmost tile to the origin. With bounds left
			// 2 and top 1, dx is -128 and dy is -64.
			int dx = offsetX - startX;
			int dy = offsetY - startY;

			float xs = (float) newCanvasWidth / sw;
			float ys = (float) newCanvasHeight / sh;
			
			// s takes the horizontal ratio when that keeps the scaled height within the canvas,
			// and the vertical ratio otherwise, so the content fits inside both dimensions.
			float s = sh*xs < newCanvasHeight ? xs : ys;
			
			// Translation is applied first and scaling second, so the offset is measured in
			// content pixels before shrinking.
			Matrix matrix = new Matrix();
			matrix.setTranslate(dx, dy);
			matrix.postScale(s, s);
			
			/** Process tiles **/
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			int numberOfLayers = buffer.getInt();
			
			// Layers are kept in file order so a tile's layer int can index this list directly.
			List<Layer> layers = new LinkedList<Layer>();
			
			for(int layerIndex = 0; layerIndex < numberOfLayers; layerIndex++) {
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				float opacity = buffer.getFloat();

				buffer = ByteBuffer.wrap(new byte[2]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 2; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				// Only a short equal to 1 makes the layer visible.
				short buffVisible = buffer.getShort();
				boolean visible = buffVisible == 1 ? true : false;

				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				buffer.getInt();
				
				// Only opacity and visibility are filled in. The Layer serves as a holder for
				// those two values while tiles are drawn.
				Layer layer = new Layer(0);
				layer.opacity = opacity;
				layer.visible = visible;
				layers.add(layer);
			}
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			
			while (ch != -1) {
				// each record starts with an int tag; a tile record holds layer, x index, y index, data length and data
				
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int tag = buffer.getInt();
				
				if(tag == TILE_TAG) {
					buffer = ByteBuffer.wrap(new byte[4]);
					for (i = 0; i < 4; i++) {
						ch = buf.read();
						buffer.put((byte) ch);
					}
					((Buffer) buffer).rewind();
					int currentTileLayer = buffer.getInt();
					Layer layer = new Layer(0);
					// A layer number outside the list leaves a fresh Layer(0). Such tiles are
					// drawn with that object's own opacity and visibility.
					if(currentTileLayer>=0 && currentTileLayer<layers.size()) {
						layer = layers.get(currentTileLayer);
					}
					buffer = ByteBuffer.wrap(new byte[4]);
					for (i = 0; i < 4; i++) {
						ch = buf.read();
						buffer.put((byte) ch);
					}
					((Buffer) buffer).rewind();
					int currentXIndex = buffer.getInt();
					
					buffer = ByteBuffer.wrap(new byte[4]);
					for (i = 0; i < 4; i++) {
						ch = buf.read();
						buffer.put((byte) ch);
					}
					((Buffer) buffer).rewind();
					int currentYIndex = buffer.getInt();
					
					buffer = ByteBuffer.wrap(new byte[4]);
					for (i = 0; i < 4; i++) {
						ch = buf.read();
						buffer.put((byte) ch);
					}
					((Buffer) buffer).rewind();
					int dataLength = buffer.getInt();
					// An out-of-range tile length stops drawing and returns the bitmap with the
					// tiles drawn so far.
					if(dataLength < 0 || dataLength > fileIn.getChannel().size()) return temp;

					buffer = ByteBuffer.wrap(new byte[dataLength]);
					for (i = 0; i < dataLength; i++) {
						ch = buf.read();
						buffer.put((byte) ch);
					}
					
					byte[] byteArray = buffer.array();

					// The tile matrix replaces the canvas matrix rather than adding to it. Save
					// and restore keep each tile's placement from leaking into the next.
					canvas.save();
					
					Matrix m = new Matrix();
					// Each tile is placed at its index times TILE_SIZE and then passed through the
					// shared matrix. Tile x 3 with bounds left 2 and s 0.5 lands at (192 - 128) *
					// 0.5 = 32 pixels.
					m.setTranslate(TILE_SIZE*currentXIndex, TILE_SIZE*currentYIndex);
					m.postConcat(matrix);
					canvas.setMatrix(m);
					// Tile data is an encoded image that BitmapFactory decodes. Bytes it cannot
					// decode yield null, and that tile is skipped without stopping the scan.
					Bitmap b = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
					
					if(b!=null) {
						Paint p = new Paint();
						// Opacity from 0 to 1 maps to an alpha of 0 to 255, truncated, so 0.5
						// gives 127. Tiles of invisible layers are still read and decoded but draw
						// nothing.
						p.setAlpha((int) (layer.opacity*255));
						if(layer.visible) {
							canvas.drawBitmap(b, 0, 0, p);
						}
					}
					canvas.restore();
				} else if(tag == SKETCH_TAG) {
					// stop at the sketch record
					return temp;
				}
				
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
			}
        }
		} finally {
			buf.close();
		}
		
		// Null only when the file was empty from its first byte.
		return temp;
	}

	/**
	 * Works like generatePreview2, except that when the header's background flag is 1 it frames
	 * the preview on the stored image size centred on Camera's screen size. Tiles are then placed
	 * relative to that frame rather than to the tile extent. The hasTiles check comes after the
	 * header, so the cache fallback receives the frame and the PaperManager state already set.
	 */
	public static Bitmap generatePreview5(String name, int width, int height, boolean drawBackground, boolean drawSketch, String cameraKey) throws IOException {
        Bitmap temp = null;
        Debugger.print("file = " + name);
		FileInputStream fileIn = FileManager.getFile("",name+(name.endsWith(".painter")?"":".painter"));
		BufferedInputStream buf = new BufferedInputStream(fileIn);
		try {
		
		ByteBuffer buffer;
        int ch;
		int i;
		
		buffer = ByteBuffer.wrap(new byte[4]);
		ch = buf.read();
		buffer.put((byte) ch);
		if (ch != -1) {
            for (i = 1; i < 4; i++) {
            	ch = buf.read();
            	buffer.put((byte) ch);
            }
            ((Buffer) buffer).rewind();
            int v = buffer.getInt();
            
            if(v >= 3) {
				buffer = ByteBuffer.wrap(new byte[4]);
				for (i = 0; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int dataLength = buffer.getInt();
				Debugger.print("thumb size = ",dataLength);
				if(dataLength < 0 || dataLength > fileIn.getChannel().size()) return null;

				buffer = ByteBuffer.wrap(new byte[dataLength]);
				for (i = 0; i < dataLength; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				
				buffer = ByteBuffer.wrap(new byte[4]);
				for (i = 0; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				dataLength = buffer.getInt();
				Debugger.print("preview size = ",dataLength);
				if(dataLength < 0 || dataLength > fileIn.getChannel().size()) return null;

				buffer = ByteBuffer.wrap(new byte[dataLength]);
				for (i = 0; i < dataLength; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
			}
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getFloat();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			// c stays null for version 1 files and whenever the background flag is not 1.
			Rect c = null;
			if(v>1) {
				buffer = ByteBuffer.wrap(new byte[2]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 2; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				short backgroundExists = buffer.getShort();
				Debugger.print("flags = " + backgroundExists);
				
				boolean restoreBackground = backgroundExists == 1 ? true : false;

				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int imageW = buffer.getInt();
				
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int imageH = buffer.getInt();
				if(restoreBackground) {
					int cx = Camera.screen_w/2;
					int cy = Camera.screen_h/2;
					int cw = imageW/2;
					int ch2 = imageH/2;
					// The frame is the image size centred on the screen. A 1080 by 1920 screen and
					// an 800 by 600 image give (140, 660, 940, 1260). Integer halving drops a
					// pixel from odd sizes, so 801 wide becomes 800.
					c = new Rect(cx-cw,cy-ch2,cx+cw,cy+ch2);
				}
				
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int paperType = buffer.getInt();
				Debugger.print("paperType = " + paperType);
				
				buffer = ByteBuffer.wrap(new byte[2]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 2; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				short colorize = buffer.getShort();
				Debugger.print("flags = " + backgroundExists);
				
				PaperManager.colorize = colorize == 1 ? true : false;
				PaperManager.setPaperType(paperType);
			
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int selected2 = buffer.getInt();
				Debugger.print("selected = " + selected2);
			} else {
                PaperManager.setPaperType(0);
                PaperManager.colorize = false;
            }

			// The file is opened again here to read its version. Files that hasTiles rejects leave
			// at this point with a preview built from the cache.
			if(!hasTiles(name)) {
				temp = generatePreview5FromCache(width, height, drawBackground, c, cameraKey);
				
				return temp;
			}

			int w, h;
			
			w = width;
			h = height;
			// The tile extent still comes from getIndexBounds when a frame is set, because the
			// frame offset is measured from the first tile.
			Rect r = TiledBitmap.getIndexBounds(name);
			int bw = r.width()*TILE_SIZE;
			int bh = r.height()*TILE_SIZE;
			int startX=0;
			int startY=0;
			// With a frame, the bitmap takes the frame's size, and startX and startY hold the
			// distance from the frame's corner to the first tile. Parts of tiles outside the frame
			// fall off the canvas.
			if(c != null) {
				bw = c.width();
				bh = c.height();
				startX = r.left*TILE_SIZE - c.left;
				startY = r.top*TILE_SIZE - c.top;
			}
			
			float xr = (float) Math.sqrt((w*h)/(float) (bw*bh));
			if(bw==0 || bh==0 || Float.isNaN(xr) || Float.isNaN(bw) || Float.isNaN(bh)) {
				bw = width;
				bh = height;
				xr = 1;
			}
			if(xr > 1) xr = 1;
			
			Debugger.print("xr = "+xr);
			Debugger.print("bw = "+bw);
			Debugger.print("bh = "+bh);
			Debugger.print("nw = "+(bw*xr));
			Debugger.print("nh = "+(bh*xr));
			
			// With the 800 by 600 frame and a 400 by 400 request, xr = sqrt(160000 / 480000),
			// about 0.577, which gives a 461 by 346 bitmap.
			temp = Bitmap.createBitmap((int) (bw*xr), (int) (bh*xr), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(temp);
			
			if(drawBackground) {
				PaperManager.draw(canvas);
			}
			
			int newCanvasWidth = canvas.getWidth();
			int newCanvasHeight = canvas.getHeight();
			
			// dx reduces to -c.left with a frame and to -r.left * TILE_SIZE without one. With the
			// frame above, dx is -140 and dy is -660, so content pixel 140 lands at the canvas's
			// left edge.
			int dx = startX - r.left*TILE_SIZE;
			int dy = startY - r.top*TILE_SIZE;
			
			float xs = (float) newCanvasWidth / bw;
			float ys = (float) newCanvasHeight / bh;
			
			float s = bh*xs < newCanvasHeight ? xs : ys;
			
			Matrix matrix = new Matrix();
			matrix.setTranslate(dx, dy);
			matrix.postScale(s, s);
			
			/** Process tiles **/
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			int numberOfLayers = buffer.getInt();
			
			List<Layer> layers = new LinkedList<Layer>();
			
			for(int layerIndex = 0; layerIndex < numberOfLayers; layerIndex++) {
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				float opacity = buffer.getFloat();

				buffer = ByteBuffer.wrap(new byte[2]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 2; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				short buffVisible = buffer.getShort();
				boolean visible = buffVisible == 1 ? true : false;

				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				buffer.getInt();
				
				Layer layer = new Layer(0);
				layer.opacity = opacity;
				layer.visible = visible;
				layers.add(layer);
			}
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			
			while (ch != -1) {
				// each record starts with an int tag; a tile record holds layer, x index, y index, data length and data
				
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int tag = buffer.getInt();
				
				if(tag == TILE_TAG) {
					buffer = ByteBuffer.wrap(new byte[4]);
					for (i = 0; i < 4; i++) {
						ch = buf.read();
						buffer.put((byte) ch);
					}
					((Buffer) buffer).rewind();
					int currentTileLayer = buffer.getInt();
					Layer layer = new Layer(0);
					if(currentTileLayer>=0 && currentTileLayer<layers.size()) {
						layer = layers.get(currentTileLayer);
					}
					buffer = ByteBuffer.wrap(new byte[4]);
					for (i = 0; i < 4; i++) {
						ch = buf.read();
						buffer.put((byte) ch);
					}
					((Buffer) buffer).rewind();
					int currentXIndex = buffer.getInt();
					
					buffer = ByteBuffer.wrap(new byte[4]);
					for (i = 0; i < 4; i++) {
						ch = buf.read();
						buffer.put((byte) ch);
					}
					((Buffer) buffer).rewind();
					int currentYIndex = buffer.getInt();
					
					buffer = ByteBuffer.wrap(new byte[4]);
					for (i = 0; i < 4; i++) {
						ch = buf.read();
						buffer.put((byte) ch);
					}
					((Buffer) buffer).rewind();
					int dataLength = buffer.getInt();
					// As in generatePreview2, a bad length returns the partly drawn bitmap, and
					// the finally block closes the stream.
					if(dataLength < 0 || dataLength > fileIn.getChannel().size()) return temp;

					buffer = ByteBuffer.wrap(new byte[dataLength]);
					for (i = 0; i < dataLength; i++) {
						ch = buf.read();
						buffer.put((byte) ch);
					}
					
					byte[] byteArray = buffer.array();

					canvas.save();
					
					Matrix m = new Matrix();
					m.setTranslate(TILE_SIZE*currentXIndex, TILE_SIZE*currentYIndex);
					
					m.postConcat(matrix);
					
					canvas.setMatrix(m);
					Bitmap b = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
					
					if(b!=null) {
						// A BitmapDrawable with bounds equal to the tile's own size draws the tile
						// at the origin of the tile matrix. Layer opacity is applied as alpha with
						// the same 0 to 255 mapping.
						BitmapDrawable bd = new BitmapDrawable(PainterMain.res,b);
						bd.setBounds(0,0,b.getWidth(),b.getHeight());
						bd.setAlpha((int) (layer.opacity*255));
						if(layer.visible) {
							bd.draw(canvas);
						}
					}
					
					canvas.restore();
					
				} else if(tag == SKETCH_TAG) {
					// stop at the sketch record
					return temp;
				}
				
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
			}
        }
		} finally {
			buf.close();
		}
		
		return temp;
	}
	
	/**
	 * Draws only the tiles of the layer numbered layerIndex, with the same sizing and framing as
	 * generatePreview5 but no paper background. Files that hasTiles rejects are drawn from the
	 * cache by layer index instead.
	 */
	public static Bitmap generateLayerPreview5(String name, int width, int height, int layerIndex, String cameraKey) throws IOException {
		if(!hasTiles(name)) return generateLayerPreviewFromCache(layerIndex, width, height, cameraKey);

        Bitmap temp = null;
        Debugger.print("file = " + name);
		FileInputStream fileIn = FileManager.getFile("",name+(name.endsWith(".painter")?"":".painter"));
		BufferedInputStream buf = new BufferedInputStream(fileIn);
		try {

		ByteBuffer buffer;
        int ch;
		int i;
		
		buffer = ByteBuffer.wrap(new byte[4]);
		ch = buf.read();
		buffer.put((byte) ch);
		if (ch != -1) {
            for (i = 1; i < 4; i++) {
            	ch = buf.read();
            	buffer.put((byte) ch);
            }
            ((Buffer) buffer).rewind();
            int v = buffer.getInt();
            
            if(v >= 3) {
				buffer = ByteBuffer.wrap(new byte[4]);
				for (i = 0; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int dataLength = buffer.getInt();
				Debugger.print("thumb size = ",dataLength);
				if(dataLength < 0 || dataLength > fileIn.getChannel().size()) return null;

				buffer = ByteBuffer.wrap(new byte[dataLength]);
				for (i = 0; i < dataLength; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				
				buffer = ByteBuffer.wrap(new byte[4]);
				for (i = 0; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				dataLength = buffer.getInt();
				Debugger.print("preview size = ",dataLength);
				if(dataLength < 0 || dataLength > fileIn.getChannel().size()) return null;

				buffer = ByteBuffer.wrap(new byte[dataLength]);
				for (i = 0; i < dataLength; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
			}
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getFloat();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			Rect c = null;
			if(v>1) {
				buffer = ByteBuffer.wrap(new byte[2]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 2; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				short backgroundExists = buffer.getShort();
				Debugger.print("flags = " + backgroundExists);
				
				boolean restoreBackground = backgroundExists == 1 ? true : false;

				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int imageW = buffer.getInt();
				
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int imageH = buffer.getInt();
				if(restoreBackground) {
					int cx = Camera.screen_w/2;
					int cy = Camera.screen_h/2;
					int cw = imageW/2;
					int ch2 = imageH/2;
					c = new Rect(cx-cw,cy-ch2,cx+cw,cy+ch2);
				}
				
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int paperType = buffer.getInt();
				Debugger.print("paperType = " + paperType);
				
				buffer = ByteBuffer.wrap(new byte[2]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 2; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				short colorize = buffer.getShort();
				Debugger.print("flags = " + backgroundExists);
				
				PaperManager.colorize = colorize == 1 ? true : false;
				PaperManager.setPaperType(paperType);
			
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int selected2 = buffer.getInt();
				Debugger.print("selected = " + selected2);
			} else {
                PaperManager.setPaperType(0);
                PaperManager.colorize = false;
            }

			int w, h;
			
			w = width;
			h = height;
			Rect r = TiledBitmap.getIndexBounds(name);
			int bw = r.width()*TILE_SIZE;
			int bh = r.height()*TILE_SIZE;
			int startX=0;
			int startY=0;
			if(c != null) {
				bw = c.width();
				bh = c.height();
				startX = r.left*TILE_SIZE - c.left;
				startY = r.top*TILE_SIZE - c.top;
			}
			
			float xr = (float) Math.sqrt((w*h)/(float) (bw*bh));
			if(bw==0 || bh==0 || Float.isNaN(xr) || Float.isNaN(bw) || Float.isNaN(bh)) {
				bw = width;
				bh = height;
				xr = 1;
			}
			if(xr > 1) xr = 1;
			
			Debugger.print("Screen w",Camera.screen_w);
			Debugger.print("Screen h",Camera.screen_h);
			Debugger.print("cw = "+w);
			Debugger.print("ch = "+h);
			
			Debugger.print("xr = "+xr);
			Debugger.print("bw = "+bw);
			Debugger.print("bh = "+bh);
			Debugger.print("nw = "+(bw*xr));
			Debugger.print("nh = "+(bh*xr));
			
			// No paper is drawn in this method, so pixels outside the chosen layer's tiles stay
			// transparent.
			temp = Bitmap.createBitmap((int) (bw*xr), (int) (bh*xr), Bitmap.Config.ARGB_8888);
			
			Canvas canvas = new Canvas(temp);
			
			int newCanvasWidth = canvas.getWidth();
			int newCanvasHeight = canvas.getHeight();
			
			int dx = startX - r.left*TILE_SIZE;
			int dy = startY - r.top*TILE_SIZE;
			
			float xs = (float) newCanvasWidth / bw;
			float ys = (float) newCanvasHeight / bh;
			
			float s = bh*xs < newCanvasHeight ? xs : ys;
			
			Matrix matrix = new Matrix();
			matrix.setTranslate(dx, dy);
			matrix.postScale(s, s);
			
			/** Process tiles **/
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			int numberOfLayers = buffer.getInt();
			
			List<Layer> layers = new LinkedList<Layer>();
			
			// The loop uses its own counter so the layerIndex parameter stays available for the
			// tile filter below.
			for(int index = 0; index < numberOfLayers; index++) {
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				float opacity = buffer.getFloat();

				buffer = ByteBuffer.wrap(new byte[2]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 2; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				short buffVisible = buffer.getShort();
				boolean visible = buffVisible == 1 ? true : false;

				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				buffer.getInt();
				
				Layer layer = new Layer(0);
				layer.opacity = opacity;
				layer.visible = visible;
				layers.add(layer);
			}
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			
			while (ch != -1) {
				// each record starts with an int tag; a tile record holds layer, x index, y index, data length and data
				
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int tag = buffer.getInt();
				
				if(tag == TILE_TAG) {
					buffer = ByteBuffer.wrap(new byte[4]);
					for (i = 0; i < 4; i++) {
						ch = buf.read();
						buffer.put((byte) ch);
					}
					((Buffer) buffer).rewind();
					int currentTileLayer = buffer.getInt();
					Layer layer = new Layer(0);
					if(currentTileLayer>=0 && currentTileLayer<layers.size()) {
						layer = layers.get(currentTileLayer);
					}
					buffer = ByteBuffer.wrap(new byte[4]);
					for (i = 0; i < 4; i++) {
						ch = buf.read();
						buffer.put((byte) ch);
					}
					((Buffer) buffer).rewind();
					int x = buffer.getInt();
					
					buffer = ByteBuffer.wrap(new byte[4]);
					for (i = 0; i < 4; i++) {
						ch = buf.read();
						buffer.put((byte) ch);
					}
					((Buffer) buffer).rewind();
					int y = buffer.getInt();
					
					buffer = ByteBuffer.wrap(new byte[4]);
					for (i = 0; i < 4; i++) {
						ch = buf.read();
						buffer.put((byte) ch);
					}
					((Buffer) buffer).rewind();
					int dataLength = buffer.getInt();
					if(dataLength < 0 || dataLength > fileIn.getChannel().size()) return temp;

					buffer = ByteBuffer.wrap(new byte[dataLength]);
					for (i = 0; i < dataLength; i++) {
						ch = buf.read();
						buffer.put((byte) ch);
					}
					
					byte[] byteArray = buffer.array();

					// Tiles of other layers are skipped only after their data has been read, which
					// keeps the stream aligned on the next tag.
					if(layerIndex==currentTileLayer) {
						canvas.save();
						
						Matrix m = new Matrix();
						m.setTranslate(TILE_SIZE*x, TILE_SIZE*y);
						
						m.postConcat(matrix);
						
						canvas.setMatrix(m);
						Bitmap b = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
						
						if(b!=null) {
							if(b!=null) {
								Paint p = new Paint();
								p.setAlpha((int) (layer.opacity*255));
								if(layer.visible) {
									canvas.drawBitmap(b, 0, 0, p);
								}
							}
						}
						canvas.restore();
					}
					
				} else if(tag == SKETCH_TAG) {
					// Stops at the sketch tag and returns what was drawn.
					break;
				}
				
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
			}
        }
		} finally {
			buf.close();
		}
		
		return temp;
	}
	
	/**
	 * Returns the layer count from the header without reading further. Returns 0 for an empty
	 * file, a truncated header or an out-of-range blob length. The header walk still sets
	 * PaperManager's paper type and colorize flag.
	 */
	public static int getNumberOfLayers(String name) throws IOException {
        Debugger.print("file = " + name);
		FileInputStream fileIn = FileManager.getFile("",name+(name.endsWith(".painter")?"":".painter"));
		BufferedInputStream buf = new BufferedInputStream(fileIn);
		
		ByteBuffer buffer;
        int ch;
		int i;
		
		buffer = ByteBuffer.wrap(new byte[4]);
		ch = buf.read();
		buffer.put((byte) ch);
		if (ch != -1) {
            for (i = 1; i < 4; i++) {
            	ch = buf.read();
            	buffer.put((byte) ch);
            }
            ((Buffer) buffer).rewind();
            int v = buffer.getInt();
            
            if(v>=3) {
				buffer = ByteBuffer.wrap(new byte[4]);
				for (i = 0; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int dataLength = buffer.getInt();
				Debugger.print("thumb size = ",dataLength);
				if(dataLength < 0 || dataLength > fileIn.getChannel().size()) return 0;

				buffer = ByteBuffer.wrap(new byte[dataLength]);
				for (i = 0; i < dataLength; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				
				buffer = ByteBuffer.wrap(new byte[4]);
				for (i = 0; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				dataLength = buffer.getInt();
				Debugger.print("preview size = ",dataLength);
				if(dataLength < 0 || dataLength > fileIn.getChannel().size()) return 0;

				buffer = ByteBuffer.wrap(new byte[dataLength]);
				for (i = 0; i < dataLength; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
			}
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return 0;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return 0;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return 0;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return 0;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return 0;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getFloat();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return 0;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			if(v>1) {
				buffer = ByteBuffer.wrap(new byte[2]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return 0;
				for (i = 1; i < 2; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				short backgroundExists = buffer.getShort();
				Debugger.print("flags = " + backgroundExists);
				
				boolean restoreBackground = backgroundExists == 1 ? true : false;

				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return 0;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int imageW = buffer.getInt();
				
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return 0;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int imageH = buffer.getInt();
				if(restoreBackground) {
					int cx = Camera.screen_w/2;
					int cy = Camera.screen_h/2;
					int cw = imageW/2;
					int ch2 = imageH/2;
					new Rect(cx-cw,cy-ch2,cx+cw,cy+ch2);
				}
				
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return 0;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int paperType = buffer.getInt();
				Debugger.print("paperType = " + paperType);
				
				buffer = ByteBuffer.wrap(new byte[2]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return 0;
				for (i = 1; i < 2; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				short colorize = buffer.getShort();
				Debugger.print("flags = " + backgroundExists);
				
				PaperManager.colorize = colorize == 1 ? true : false;
				PaperManager.setPaperType(paperType);
			
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return 0;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int selected2 = buffer.getInt();
				Debugger.print("selected = " + selected2);
			} else {
                PaperManager.setPaperType(0);
                PaperManager.colorize = false;
            }

			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return 0;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			// The tile records after this count are never read.
			int numberOfLayers = buffer.getInt();
			
			buf.close();
			fileIn.close();
			
			return numberOfLayers;
		}

		// Reached only when the file is empty from its first byte.
		return 0;
	}
	
	/**
	 * Returns a bitmap holding only the paper. For a file that hasTiles accepts, it has the same
	 * pixel size that generatePreview5 produces for the same request. The header is parsed only to
	 * set the paper type, colorize flag and frame; the layer table and tile records are never
	 * read.
	 */
	public static Bitmap generateBackgroundPreview5(String name, int width, int height) throws IOException {
		FileInputStream fileIn = FileManager.getFile("",name+(name.endsWith(".painter")?"":".painter"));
		BufferedInputStream buf = new BufferedInputStream(fileIn);
		
		ByteBuffer buffer;
        int ch;
		int i;
		
		buffer = ByteBuffer.wrap(new byte[4]);
		ch = buf.read();
		buffer.put((byte) ch);
		if (ch != -1) {
            for (i = 1; i < 4; i++) {
            	ch = buf.read();
            	buffer.put((byte) ch);
            }
            ((Buffer) buffer).rewind();
            int v = buffer.getInt();
            
            if(v >= 3) {
				buffer = ByteBuffer.wrap(new byte[4]);
				for (i = 0; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int dataLength = buffer.getInt();
				Debugger.print("thumb size = ",dataLength);
				if(dataLength < 0 || dataLength > fileIn.getChannel().size()) return null;

				buffer = ByteBuffer.wrap(new byte[dataLength]);
				for (i = 0; i < dataLength; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				
				buffer = ByteBuffer.wrap(new byte[4]);
				for (i = 0; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				dataLength = buffer.getInt();
				Debugger.print("preview size = ",dataLength);
				if(dataLength < 0 || dataLength > fileIn.getChannel().size()) return null;

				buffer = ByteBuffer.wrap(new byte[dataLength]);
				for (i = 0; i < dataLength; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
			}
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getFloat();
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return null;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();
			
			Rect c = null;
			if(v>1) {
				buffer = ByteBuffer.wrap(new byte[2]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 2; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				short backgroundExists = buffer.getShort();
				Debugger.print("flags = " + backgroundExists);
				
				boolean restoreBackground = backgroundExists == 1 ? true : false;

				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int imageW = buffer.getInt();
				
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int imageH = buffer.getInt();
				if(restoreBackground) {
					int cx = Camera.screen_w/2;
					int cy = Camera.screen_h/2;
					int cw = imageW/2;
					int ch2 = imageH/2;
					c = new Rect(cx-cw,cy-ch2,cx+cw,cy+ch2);
				}
				
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int paperType = buffer.getInt();
				Debugger.print("paperType = " + paperType);
				
				buffer = ByteBuffer.wrap(new byte[2]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 2; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				short colorize = buffer.getShort();
				Debugger.print("flags = " + backgroundExists);
				
				PaperManager.colorize = colorize == 1 ? true : false;
				PaperManager.setPaperType(paperType);
			
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
				if (ch == -1) return null;
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int selected2 = buffer.getInt();
				Debugger.print("selected = " + selected2);
			} else {
                PaperManager.setPaperType(0);
                PaperManager.colorize = false;
            }

			int w, h;
			
			w = width;
			h = height;
			Rect r = TiledBitmap.getIndexBounds(name);
			int bw = r.width()*TILE_SIZE;
			int bh = r.height()*TILE_SIZE;
			int startX=0;
			int startY=0;
			if(c != null) {
				bw = c.width();
				bh = c.height();
				startX = r.left*TILE_SIZE - c.left;
				startY = r.top*TILE_SIZE - c.top;
			}
			
			float xr = (float) Math.sqrt((w*h)/(float) (bw*bh));
			if(bw==0 || bh==0 || Float.isNaN(xr) || Float.isNaN(bw) || Float.isNaN(bh)) {
				bw = width;
				bh = height;
				xr = 1;
			}
			if(xr > 1) xr = 1;
			
			Bitmap temp = Bitmap.createBitmap((int) (bw*xr), (int) (bh*xr), Bitmap.Config.ARGB_8888);
			
			Canvas canvas = new Canvas(temp);
			
			// Unlike the previews, the paper is drawn unconditionally here, since it is the only
			// content.
			PaperManager.draw(canvas);
			
			buf.close();
			fileIn.close();
	
			return temp;
		}
		
		return null;
	}
	
	/**
	 * Cache-based counterpart of generatePreview2 for files that hasTiles rejects. Because
	 * getIndexBoundsFromCache returns an empty Rect, bw and bh are 0. The bitmap is therefore
	 * exactly width by height at scale 1, holding the paper when drawBackground is set and
	 * transparent pixels otherwise.
	 */
	public static Bitmap generatePreview2FromCache(int width, int height, boolean drawBackground, String cacheKey) {
		
        Bitmap temp = null;
        
		int w, h;

		w = width;
		h = height;

		Rect bounds = getIndexBoundsFromCache(cacheKey);
		int bw = bounds.width()*TILE_SIZE;
		int bh = bounds.height()*TILE_SIZE;
		
		Debugger.print("iw = "+bw);
		Debugger.print("ih = "+bh);
		
		float xr = (float) Math.sqrt((w*h)/(float) (bw*bh));
		if(bw==0 || bh==0 || Float.isNaN(xr) || Float.isNaN(bw) || Float.isNaN(bh)) {
			bw = width;
			bh = height;
			xr = 1;
		}
		Debugger.print("xr = "+xr);
		// The cap matters only for non-empty cached bounds; with the empty Rect, the fallback has
		// already set xr to 1.
		if(xr > 1) xr = 1;
		
		temp = Bitmap.createBitmap((int) (bw*xr), (int) (bh*xr), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(temp);
		
		if(drawBackground) {
			PaperManager.draw(canvas);
		}
		
		int newCanvasWidth = canvas.getWidth();
		int newCanvasHeight = canvas.getHeight();
		
		int dx = 0 - bounds.left*TILE_SIZE;
		int dy = 0 - bounds.top*TILE_SIZE;
		
		float xs = (float) newCanvasWidth / bw;
		float ys = (float) newCanvasHeight / bh;
		
		float s = bh*xs < newCanvasHeight ? xs : ys;

		Matrix matrix = new Matrix();
		matrix.setTranslate(dx, dy);
		matrix.postScale(s, s);
		
		getTiles(cacheKey);
		
		return temp;
	}
	
	/**
	 * Sizes the bitmap on the frame c when the header supplied one, and defers to
	 * generatePreview2FromCache when it did not.
	 */
	public static Bitmap generatePreview5FromCache(int width, int height, boolean drawBackground, Rect c, String cacheKey) {
        Bitmap temp = null;
        
        if(c==null) {
			temp = generatePreview2FromCache(width, height, drawBackground, cacheKey);
		} else {
			int w, h;
			w = width;
			h = height;
			
			Rect bounds = getIndexBoundsFromCache(cacheKey);
			int bw = bounds.width()*TILE_SIZE;
			int bh = bounds.height()*TILE_SIZE;
			int startX = 0;
			int startY = 0;
			if(c != null) {
				// With a frame, the bitmap follows the frame's size: an 800 by 600 frame and a 400
				// by 300 request give xr 0.5 and a 400 by 300 bitmap.
				bw = c.width();
				bh = c.height();
				startX = bounds.left*TILE_SIZE - c.left;
				startY = bounds.top*TILE_SIZE - c.top;
			}
			float xr = (float) Math.sqrt((w*h)/(float) (bw*bh));
			if(bw==0 || bh==0 || Float.isNaN(xr) || Float.isNaN(bw) || Float.isNaN(bh)) {
				bw = width;
				bh = height;
				xr = 1;
			}
			if(xr > 1) xr = 1;
			
			temp = Bitmap.createBitmap((int) (bw*xr), (int) (bh*xr), Bitmap.Config.ARGB_8888);
			
			Canvas canvas = new Canvas(temp);
			
			if(drawBackground) {
				PaperManager.draw(canvas);
			}
			
			int newCanvasWidth = canvas.getWidth();
			int newCanvasHeight = canvas.getHeight();
			
			int dx = startX - bounds.left*TILE_SIZE;
			int dy = startY - bounds.top*TILE_SIZE;
			
			float xs = (float) newCanvasWidth / bw;
			float ys = (float) newCanvasHeight / bh;
			
			float s = bh*xs < newCanvasHeight ? xs : ys;
			
			Matrix matrix = new Matrix();
			matrix.setTranslate(dx, dy);
			matrix.postScale(s, s);
			
			getTiles(cacheKey);
		}
		
		return temp;
	}
	
	/**
	 * Cache-based counterpart of generateLayerPreview5. It sizes a transparent bitmap the same way
	 * as generatePreview2FromCache, without paper, and goes through the names from getTiles,
	 * matching each one's layer against the layer argument.
	 */
	public static Bitmap generateLayerPreviewFromCache(int layer, int width, int height, String cacheKey) {
		Bitmap temp = null;
		
		int w, h;

		w = width;
		h = height;
		
		Rect bounds = getIndexBoundsFromCache(cacheKey);
		int bw = bounds.width()*TILE_SIZE;
		int bh = bounds.height()*TILE_SIZE;
		
		Debugger.print("iw = "+bw);
		Debugger.print("ih = "+bh);
		
		float xr = (float) Math.sqrt((w*h)/(float) (bw*bh));
		if(bw==0 || bh==0 || Float.isNaN(xr) || Float.isNaN(bw) || Float.isNaN(bh)) {
			bw = width;
			bh = height;
			xr = 1;
		}
		Debugger.print("xr = "+xr);
		if(xr > 1) xr = 1;
		
		temp = Bitmap.createBitmap((int) (bw*xr), (int) (bh*xr), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(temp);
		
		int newCanvasWidth = canvas.getWidth();
		int newCanvasHeight = canvas.getHeight();
		
		int dx = 0 - bounds.left*TILE_SIZE;
		int dy = 0 - bounds.top*TILE_SIZE;
		
		float xs = (float) newCanvasWidth / bw;
		float ys = (float) newCanvasHeight / bh;
		
		float s = bh*xs < newCanvasHeight ? xs : ys;
		
		Matrix matrix = new Matrix();
		matrix.setTranslate(dx, dy);
		matrix.postScale(s, s);
				
		List<TileString> list = getTiles(cacheKey);
		
		for (TileString t : list) {
			int currentTileLayer = t.layer;
			if(currentTileLayer == layer) {
				int x = t.x;
				int y = t.y;
			}
		}
		
		return temp;
	}
	
	/**
	 * Sizes a bitmap the same way as the other cache methods, from the cached bounds and the
	 * requested area, and paints the current paper into it.
	 */
	public static void generateBackgroundFromCache(int width, int height, Rect bounds, String cacheKey) {
        Bitmap temp = null;
        
		int w, h;

		w = width;
		h = height;

		Rect bounds2 = getIndexBoundsFromCache(cacheKey);
		int bw = bounds2.width()*TILE_SIZE;
		int bh = bounds2.height()*TILE_SIZE;
		
		Debugger.print("iw = "+bw);
		Debugger.print("ih = "+bh);
		
		float xr = (float) Math.sqrt((w*h)/(float) (bw*bh));
		if(bw==0 || bh==0 || Float.isNaN(xr) || Float.isNaN(bw) || Float.isNaN(bh)) {
			bw = width;
			bh = height;
			xr = 1;
		}
		Debugger.print("xr = "+xr);
		if(xr > 1) xr = 1;
		
		temp = Bitmap.createBitmap((int) (bw*xr), (int) (bh*xr), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(temp);
		
		PaperManager.draw(canvas);
	}
	
	/**
	 * Rebuilds the selected sketchbook page from a .paint file. The first int becomes
	 * PainterMainView.background, each following record becomes an image layer, and one empty
	 * layer is added on top before the page is saved. An empty file returns before any layer is
	 * installed or saved.
	 */
	public static void convertDesignToLayers(Context context, String name, boolean old) throws Exception {
		// Global state is reset before the file is opened. Even an unreadable file therefore
		// leaves a single fresh page, paper type 0, ActionManager destroyed, and the camera at
		// zero offset with full zoom.
		PainterMainView.background = -1;
		PaperManager.setPaperType(0);
		PaperManager.refresh();
		ActionManager.destroy();
		Sketchbook.frames.clear();
		List<Layer> frames = new LinkedList<Layer>();
		Sketchbook.getNextFrame();
		Sketchbook.frames.add(new Page(Sketchbook.frame));
		Camera.tx = 0;
		Camera.ty = 0;
		Camera.zoom = Camera.fullZoom;
		
		int i;
		try {
			// The .paint suffix is added when missing, and the file is looked up under the
			// projects path.
			FileInputStream fileIn = FileManager.getFileInputStream(FileManager.getProjectsPath(), name+(name.endsWith(".paint")?"":".paint"));
			BufferedInputStream buf = new BufferedInputStream(fileIn);
			fileIn.getChannel().size();
			
			ByteBuffer buffer;
			int ch;
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			if (ch == -1) return;
			for (i = 1; i < 4; i++) {
				ch = buf.read();
				buffer.put((byte) ch);
			}
			((Buffer) buffer).rewind();
			PainterMainView.background = buffer.getInt();
			// Paper type is set to 0 again after the background value is read, so the conversion
			// never takes a paper from the file.
			PaperManager.setPaperType(0);
			
			buffer = ByteBuffer.wrap(new byte[4]);
			ch = buf.read();
			buffer.put((byte) ch);
			// layerId holds the index of the layer added in the current pass, since frames starts
			// empty and gains one entry per record.
			int layerId = 0;
			
			// each record: float opacity, int image length, image data
			while (ch != -1) {
				for (i = 1; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				// Each record is a float opacity, an int image length and that many image bytes.
				// The first byte of the opacity was read ahead by the loop condition.
				float opacity = buffer.getFloat();
				Debugger.print("opacity = " + opacity);
				
				buffer = ByteBuffer.wrap(new byte[4]);
				for (i = 0; i < 4; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				((Buffer) buffer).rewind();
				int dataLength = buffer.getInt();
				// An out-of-range image length ends the record loop; the layers read so far are
				// still installed.
				if(dataLength < 0 || dataLength > fileIn.getChannel().size()) break;
				
				buffer = ByteBuffer.wrap(new byte[dataLength]);
				for (i = 0; i < dataLength; i++) {
					ch = buf.read();
					buffer.put((byte) ch);
				}
				
				byte[] byteArray = buffer.array();
				
				// Each image is written as its own file in the extra folder under the first free
				// name, and the SceneObject is built from that file's path.
				String newName = getNewImageName();
				FileManager.save(FileManager.getExtraPath(), newName, byteArray);
				
				// Only one scene object is marked editing at a time: the previous one is released
				// before the new one replaces it.
				if(PainterMainView.sceneObject != null) {
					PainterMainView.sceneObject.editing = false;
					PainterMainView.sceneObject = null;
				}
				SceneObject obj = new SceneObject(FileManager.getFilePath(FileManager.getExtraPath(), newName));
				obj.editing = true;
				PainterMainView.sceneObject = obj;
				
				Sketchbook.getNextFrame();
				// Each Layer is built with the Sketchbook.frame value set by the getNextFrame call
				// just before it.
				frames.add(new Layer(Sketchbook.frame, PainterMainView.sceneObject));
				frames.get(layerId).opacity = opacity;
				layerId++;
				
				buffer = ByteBuffer.wrap(new byte[4]);
				ch = buf.read();
				buffer.put((byte) ch);
			}
			
			buf.close();
			fileIn.close();
		} catch (IOException e) {
			// Read errors are only printed. The code after the catch still installs and saves the
			// layers collected before the failure.
			e.printStackTrace();
		}
		
		// A final empty layer is appended above the image layers; it becomes the selected one
		// below.
		Sketchbook.getNextFrame();
		frames.add(new Layer(Sketchbook.frame));
		Debugger.print("layers = " + frames.size());
		// The selected page's layers are replaced wholesale, in record order.
		Sketchbook.getSelected().layers.clear();
		for (i = 0; i < frames.size(); i++) {
			Sketchbook.getSelected().layers.add(frames.get(i));
		}
		// Selection goes to the last index, the empty layer. With three image records the page
		// holds four layers and selected is 3.
		Sketchbook.getSelected().selected = Sketchbook.getSelected().layers.size() - 1;
		
		Debugger.print("saving preview: tiled");
		Sketchbook.getNextFrame();
		Sketchbook.save(true);
	}
	
	/**
	 * Returns the untitled string from resources if no file of that name exists in the extra
	 * folder. Otherwise it appends 1, 2 and so on, and returns the first name that is free. The
	 * loop ends only by returning.
	 */
	private static String getNewImageName() {
		boolean done = false;
		int i = 0;
		String shortName;
		while(!done) {
			shortName = Strings.get(R.string.untitled) + (i == 0 ? "" : i);
			if(!FileManager.fileExists(FileManager.getExtraPath(), shortName)) return shortName;
			i++;
		}
		shortName = "";
		return shortName;
	}
	
	/**
	 * A tile key parsed from a name of the form layer_x_y, ordered by layer, then x, then y.
	 */
	public static class TileString implements Comparable<TileString> {
		String string;
		int layer = 0, x = 0, y = 0;
		
		/**
		 * The string is split on underscores, and the first three parts become layer, x and y, so
		 * "2_5_-1" yields layer 2, x 5, y -1. Extra parts are ignored. Fewer than three parts, or
		 * non-numeric parts, throw.
		 */
		public TileString(String s) {
			String[] array = s.split("_");
			
			string = s;
			layer = Integer.valueOf(array[0]);
			x = Integer.valueOf(array[1]);
			y = Integer.valueOf(array[2]);
		}
		
		/**
		 * Compares layer first, then x, then y, and returns 0 only when all three match. Sorting
		 * therefore groups tiles by layer, with x and then y ascending.
		 */
		@Override
		public int compareTo(TileString t) {
			if(t.layer != layer) {
				return layer - t.layer;
			} else {
				if(t.x != x) {
					return x - t.x;
				} else {
					if(t.y != y) {
						return y - t.y;
					} else {
						return 0;
					}
				}
			}
		}
	}
	
	/**
	 * Returns a new empty list on each call, so the cache methods that walk it find no tiles.
	 */
	private static List<TileString> getTiles(String cacheKey) {
		
		return new LinkedList<TileString>();
	}
}
