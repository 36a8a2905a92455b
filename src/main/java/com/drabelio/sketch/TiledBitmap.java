/*
 * Reads tiled drawings stored in .painter files, or in a per-drawing cache of tile image files
 * named layer_x_y, to compute tile bounds, count layers and render previews, and converts .paint
 * projects into layered frames. hasTiles picks the source: versions below CURRENT_VERSION carry
 * tiles inline, later ones use the cache. Every file reader walks the same big-endian layout in
 * order: version, optional thumbnail and preview, six skipped fields, the size and paper block,
 * the layer table, then tagged tile records. Parsing sets PaperManager's paper type and colorize
 * flag as it goes. Renderers shift the tile bounds to the origin and scale to about w*h pixels.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.dalvetec.painterfull.Main;
import com.dalvetec.painterfull.R;

import custom.utils.Debugger;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TiledBitmap {

		/**
		 * Edge length in pixels of one tile; tile index n starts at pixel n * TILE_SIZE, so index
		 * 3 starts at 192. Every bounds and matrix computation in this class multiplies by it, so
		 * changing it at run time changes where tiles that are already stored get placed.
		 */
		public static int TILE_SIZE = 64;

		/**
		 * Format version at or above which tiles are kept in the tile cache instead of inside the
		 * file; hasTiles answers true only below it, so a version 3 file is read inline and a
		 * version 4 file from the cache.
		 */
		private static final int CURRENT_VERSION = 4;

		/**
		 * Tag of a record that carries one tile: after the tag come the layer index, x index, y
		 * index, a byte count and that many image bytes, all ints big-endian.
		 */
		public static final int TILE_TAG = 1;
		/**
		 * The preview readers stop at the first record with this tag, so nothing after it is
		 * drawn; getIndexBounds does not test for it and simply reads the next four bytes as
		 * another tag.
		 */
		public static final int SKETCH_TAG = 2;

		public static int left = 0, top = 0, right = 0, bottom = 0;
		
		public static int startX, startY;
		
		/**
		 * Bounds, in tile indices, of the tiles stored in the file
		 */
		public static Rect getIndexBounds(String name) throws IOException{

			// Files of version 4 and later hold no tiles inline, so their bounds come from the
			// cache file names; a file FileManager cannot open or an empty file also gets false
			// from hasTiles and takes this path.
			if(!hasTiles(name)){
				return getIndexBoundsFromCache(name);
			}

			FileInputStream fileIn = null;
			BufferedInputStream buf = null;
			int read = 0;
			ByteBuffer buffer;

			Debugger.print("file = " + name);

			// Each field is assembled byte by byte into a freshly wrapped array and decoded with
			// ByteBuffer's default big-endian order, so the bytes 00 00 00 03 give version 3.
			buffer = ByteBuffer.wrap(new byte[4 /*size of the int that tells us the version number of the file*/]);
			// The .painter extension is appended unless the name already ends with it, so "cat"
			// and "cat.painter" open the same file.
			fileIn = FileManager.getFile("", name + (name.endsWith(".painter") ? "" : ".painter"));
			buf = new BufferedInputStream(fileIn);
			try{

			Rect rect = new Rect();
			boolean first = true;

			//read version number
			read = buf.read();
			buffer.put((byte) read);
			// Only the first byte of a field is tested for end of file: an empty file returns null
			// here, while a field cut short still decodes, with 0xFF in each missing byte because
			// (byte) -1 is 0xFF.
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}

			((Buffer) buffer).rewind();
			int versionNumber = buffer.getInt();

			// Versions 3 and up store a thumbnail and then a preview image, each as a byte count
			// followed by the bytes; both are read into throwaway arrays only to move the stream
			// past them.
			if(versionNumber >= 3){
				//read thumbnail size
				buffer = ByteBuffer.wrap(new byte[4]);
				for(int i = 0; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				int size = buffer.getInt();
				Debugger.print("thumb size = ", size);
				// fitsInFile rejects a negative count or one larger than the whole file before an
				// array of that size is allocated, so a damaged count such as 2,000,000,000 in a
				// 50 KB file returns null instead of attempting a huge allocation.
				if(fitsInFile(fileIn, size)){
					buffer = ByteBuffer.wrap(new byte[size]);
					for(int i = 0; i < size; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
				} else{
					return null;
				}

				//read preview size
				buffer = ByteBuffer.wrap(new byte[4]);
				for(int i = 0; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				size = buffer.getInt();
				Debugger.print("preview size = ", size);
				if(fitsInFile(fileIn, size)){
					buffer = ByteBuffer.wrap(new byte[size]);
					for(int i = 0; i < size; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
				} else{
					return null;
				}

			}

			//skip the header fields that are not needed here
			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getFloat();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			// Only versions above 1 carry this block: flags short, image width int, image height
			// int, paper type int, colorize short and selected-layer int, 20 bytes in all.
			if(versionNumber > 1){

				//read size defined
				buffer = ByteBuffer.wrap(new byte[2]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 2; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				short flags = buffer.getShort();
				Debugger.print("flags = " + flags);

				//read imageW
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				buffer.getInt();

				//read imageH
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				int imageH = buffer.getInt();
				Debugger.print("imageH = " + imageH);

				//read paper type
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				int paperType = buffer.getInt();
				Debugger.print("paperType = " + paperType);

				//read colorize
				buffer = ByteBuffer.wrap(new byte[2]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 2; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				short colorize = buffer.getShort();
				Debugger.print("flags = " + flags);
				// Header parsing writes into PaperManager's shared state, so merely asking for
				// bounds switches the current paper type and colorize flag to this file's values;
				// colorize is on only for the exact stored value 1.
				PaperManager.colorize = colorize == 1;
				PaperManager.setPaperType(paperType);

				//read selected
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				int selected = buffer.getInt();
				Debugger.print("selected = " + selected);

			} else{
				// Version 1 files have no paper block, so the paper is reset to type 0 with
				// colorize off rather than keeping whatever the previously read file set.
				PaperManager.setPaperType(0);
				PaperManager.colorize = false;
			}

			//read number of layers
			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			int numberOfLayers = buffer.getInt();

			// Each layer entry is 10 bytes: opacity float, visible short and blend mode int. A
			// zero or negative count skips the loop, and the tile records start right after the
			// last entry.
			for(int l = 0; l < numberOfLayers; l++){

				//read opacity
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				buffer.getFloat();

				//read visible
				buffer = ByteBuffer.wrap(new byte[2]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 2; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				buffer.getShort();

				//read blendMode
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				buffer.getInt();

			}

			// One tag byte is read before the loop so that end of file is noticed exactly between
			// records; that byte already sits in the buffer when the loop body adds bytes 1 to 3.
			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			while(read != -1){
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				int tag = buffer.getInt();

				// Only tile records widen the bounds; for any other tag nothing more is read, and
				// the next four bytes are taken as the following tag.
				if(tag == TILE_TAG){
					//read layer index
					buffer = ByteBuffer.wrap(new byte[4]);
					for(int i = 0; i < 4; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
					((Buffer) buffer).rewind();
					// The layer index is read and dropped because the bounds cover all layers
					// together.
					buffer.getInt();

					//read x index
					buffer = ByteBuffer.wrap(new byte[4]);
					for(int i = 0; i < 4; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
					((Buffer) buffer).rewind();
					int xIndex = buffer.getInt();

					//read y index
					buffer = ByteBuffer.wrap(new byte[4]);
					for(int i = 0; i < 4; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
					((Buffer) buffer).rewind();
					int yIndex = buffer.getInt();

					// The first tile seeds the rectangle so a drawing far from the origin is not
					// stretched back to 0,0; right and bottom stay one past the largest index.
					// Tiles at (2,3) and (5,1) give left 2, top 1, right 6, bottom 4, so width()
					// is 4 and height() is 3 tiles.
					if(first){
						first = false;
						rect.left = xIndex;
						rect.top = yIndex;
						rect.right = xIndex + 1;
						rect.bottom = yIndex + 1;
					}

					if(xIndex < rect.left){
						rect.left = xIndex;
					}
					if(xIndex + 1 > rect.right){
						rect.right = xIndex + 1;
					}

					if(yIndex < rect.top){
						rect.top = yIndex;
					}
					if(yIndex + 1 > rect.bottom){
						rect.bottom = yIndex + 1;
					}

					//read size
					buffer = ByteBuffer.wrap(new byte[4]);
					for(int i = 0; i < 4; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
					((Buffer) buffer).rewind();
					int size = buffer.getInt();
					// A negative byte count ends the scan, and the bounds gathered up to that
					// point are returned.
					if(size < 0){
						break;
					}
					// The tile bytes are read and dropped, stopping at end of file; the tag read
					// below then returns -1 and the loop ends.
					for(int i = 0; i < size && read != -1; i++){
						read = buf.read();
					}
				}

				//read tag
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
			}

			// With no tile records the rectangle stays all zero, so width() and height() are 0 and
			// the renderers fall back to the requested w by h size.
			return rect;
			} finally{
				// The finally block closes the buffered stream, and through it the file stream, on
				// every return, including the early null returns above.
				buf.close();
			}
		}


		/**
		 * Reads only the leading version int to decide whether the file holds its tiles inline:
		 * true for versions below CURRENT_VERSION, false for a null name, a file FileManager
		 * returns no stream for, an empty file, or version 4 and up.
		 */
		public static boolean hasTiles(String file) throws IOException{

			if(file == null){
				return false;
			}

			FileInputStream fileIn = null;
			BufferedInputStream buf = null;
			FileChannel channel = null;
			int read = 0;
			ByteBuffer buffer;

			fileIn = FileManager.getFileInputStream("", file + (file.endsWith(".painter") ? "" : ".painter"));
			if(fileIn == null){
				return false;
			}
			buf = new BufferedInputStream(fileIn);

			channel = fileIn.getChannel();
			channel.size();

			buffer = ByteBuffer.wrap(new byte[4 /*size of the int that tells us the version number of the file*/]);

			//read version number
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return false;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();

			int versionNumber = buffer.getInt();

			buf.close();
			fileIn.close();

			// A version 3 file gives 3 < 4, true, so callers read its tiles from the file; a
			// version 4 file gives false and callers read the tile cache.
			return versionNumber < CURRENT_VERSION;
		}

		/**
		 * Computes the same exclusive tile-index bounds as getIndexBounds, but from the names of
		 * the files in the cache directory for name, each split on underscores into layer, x and
		 * y; no tile file is opened. An empty directory gives an all-zero rectangle.
		 */
		public static Rect getIndexBoundsFromCache(String name){
			
			Rect rect = new Rect();
			
			String[] files = FileManager.getFiles(FileManager.getTileCache(name), false);
			boolean first = true;
			for(String tile : files){
				String bits[] = tile.split("_");
				// The layer part is parsed only to be checked and its value discarded: a name
				// whose first three parts are not integers throws NumberFormatException, and one
				// with fewer than three parts throws ArrayIndexOutOfBoundsException.
				Integer.valueOf(bits[0]);
				int xIndex = Integer.valueOf(bits[1]);
				int yIndex = Integer.valueOf(bits[2]);
				// Names 0_2_3 and then 1_5_1 give left 2, top 1, right 6, bottom 4, the same
				// result the file scan gives for tiles at those indices.
				if(first){
					first = false;
					rect.left = xIndex;
					rect.top = yIndex;
					rect.right = xIndex + 1;
					rect.bottom = yIndex + 1;
				}
				if(xIndex < rect.left){
					rect.left = xIndex;
				}
				if(xIndex + 1 > rect.right){
					rect.right = xIndex + 1;
				}

				if(yIndex < rect.top){
					rect.top = yIndex;
				}
				if(yIndex + 1 > rect.bottom){
					rect.bottom = yIndex + 1;
				}
			}
			return rect;
		}
		
		/**
		 * Same bounds as getIndexBoundsFromCache but counting only cache files whose layer part
		 * equals layerIndex; when no file matches, the rectangle stays all zero.
		 */
		public static Rect getLayerBoundsFromCache(int layerIndex, String name){
			
			Rect rect = new Rect();
			
			String[] files = FileManager.getFiles(FileManager.getTileCache(name), false);
			boolean first = true;
			for(String tile : files){
				String bits[] = tile.split("_");
				int layer = Integer.valueOf(bits[0]);
				
				// x and y are parsed only for matching names, so a name on another layer needs an
				// integer layer part but is not otherwise checked.
				if(layer == layerIndex){
					int xIndex = Integer.valueOf(bits[1]);
					int yIndex = Integer.valueOf(bits[2]);
					if(first){
						first = false;
						rect.left = xIndex;
						rect.top = yIndex;
						rect.right = xIndex + 1;
						rect.bottom = yIndex + 1;
					}
					if(xIndex < rect.left){
						rect.left = xIndex;
					}
					if(xIndex + 1 > rect.right){
						rect.right = xIndex + 1;
					}

					if(yIndex < rect.top){
						rect.top = yIndex;
					}
					if(yIndex + 1 > rect.bottom){
						rect.bottom = yIndex + 1;
					}
				}
				
			}
			return rect;
		}


		/**
		 * Renders every layer of a drawing into one bitmap of about w*h pixels covering the tile
		 * bounds, optionally over the paper when white is true. Inline tiles are decoded from the
		 * file; otherwise the cache renderer draws the preview.
		 */
		public static Bitmap generatePreview2(String file, int w, int h, boolean white, boolean drawSketch, String name) throws IOException{

			// hasTiles opens the file once more just for the version; for version 4 and up the
			// whole preview comes from the cache directory named by name, not by file.
			if(!hasTiles(file)){
				return generatePreview2FromCache(w, h, white, name);
			}

			FileInputStream fileIn = null;
			BufferedInputStream buf = null;
			Bitmap temp = null;
			int read = 0;
			ByteBuffer buffer;

			fileIn = FileManager.getFile("", file + (file.endsWith(".painter") ? "" : ".painter"));
			buf = new BufferedInputStream(fileIn);
			try{

			buffer = ByteBuffer.wrap(new byte[4 /*size of the int that tells us the version number of the file*/]);

			//read version number
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();

			int versionNumber = buffer.getInt();

			// This header walk matches getIndexBounds byte for byte; any change to the layout must
			// be made in every reader in this class, or the tile records are read from the wrong
			// offset.
			if(versionNumber >= 3){
				//read thumbnail size
				buffer = ByteBuffer.wrap(new byte[4]);
				for(int i = 0; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				int size = buffer.getInt();
				Debugger.print("thumb size = ", size);
				if(fitsInFile(fileIn, size)){
					buffer = ByteBuffer.wrap(new byte[size]);
					for(int i = 0; i < size; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
				} else{
					return null;
				}

				//read preview size
				buffer = ByteBuffer.wrap(new byte[4]);
				for(int i = 0; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				size = buffer.getInt();
				Debugger.print("preview size = ", size);
				if(fitsInFile(fileIn, size)){
					buffer = ByteBuffer.wrap(new byte[size]);
					for(int i = 0; i < size; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
				} else{
					return null;
				}

			}

			//skip the header fields that are not needed here
			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getFloat();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			int imageW = 0;
			int imageH = 0;
			if(versionNumber > 1){

				//read size defined
				buffer = ByteBuffer.wrap(new byte[2]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 2; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				short flags = buffer.getShort();
				boolean hasDefinedSize = false;
				Debugger.print("flags = " + flags);
				// Only a flags value of exactly 1 marks a defined image size; any other value
				// leaves the image box unset.
				if(flags == 1){
					hasDefinedSize = true;
				}

				//read imageW
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				imageW = buffer.getInt();

				//read imageH
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				imageH = buffer.getInt();
				Debugger.print("imageH = " + imageH);

				Rect imageBox = null;

				if(hasDefinedSize){
					int centerX = Camera.screen_w / 2;
					int centerY = Camera.screen_h / 2;

					imageW /= 2;
					imageH /= 2;

					imageBox = new Rect(centerX - imageW, centerY - imageH, centerX + imageW, centerY + imageH);

				}

				//read paper type
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				int paperType = buffer.getInt();
				Debugger.print("paperType = " + paperType);

				//read colorize
				buffer = ByteBuffer.wrap(new byte[2]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 2; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				short colorize = buffer.getShort();
				Debugger.print("flags = " + flags);
				PaperManager.colorize = colorize == 1;
				PaperManager.setPaperType(paperType);

				//read selected
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				int selected = buffer.getInt();
				Debugger.print("selected = " + selected);

			} else{
				PaperManager.setPaperType(0);
				PaperManager.colorize = false;
			}

			int cw = w;
			int ch = h;

			// getIndexBounds reopens and scans the whole file and sets the paper state again; this
			// method's own stream stays where it is, positioned at the layer count read below.
			Rect indexBounds = getIndexBounds(file);

			// Tile bounds become pixel sizes: bounds of 16 by 8 tiles give 1024 by 512 pixels.
			int iw = indexBounds.width() * TILE_SIZE;
			int ih = indexBounds.height() * TILE_SIZE;

			int bw = iw;
			int bh = ih;
			int l = indexBounds.left * TILE_SIZE;
			int t = indexBounds.top * TILE_SIZE;
			// l and t are the pixel corner of the bounds, so isx and isy are always 0 and tx, ty
			// below reduce to minus that corner.
			int isx = indexBounds.left * TILE_SIZE - l;
			int isy = indexBounds.top * TILE_SIZE - t;

			// xr scales the content so the bitmap keeps its aspect ratio and has about w*h pixels.
			// With w = h = 256 and 1024x512 content, xr = sqrt(65536 / 524288) ≈ 0.354, giving a
			// 362x181 bitmap.
			float xr = (float) Math.sqrt((float)(cw * ch) / (bw * bh));
			// With no tiles bw*bh is 0, and the float division yields Infinity, or NaN when w*h is
			// also 0; either way the bitmap falls back to exactly w by h with no scaling.
			if(bw == 0 || bh == 0 || Float.isNaN(xr) || Float.isNaN(bw) || Float.isNaN(bh)){
				bw = w;
				bh = h;
				xr = 1;
			}
			// Content smaller than the target is never enlarged: 256x128 content for a 256x256
			// target gives xr ≈ 1.41, clamped to 1, so the bitmap stays 256x128.
			if(xr > 1){
				xr = 1;
			}

			temp = Bitmap.createBitmap((int) (bw * xr), (int) (bh * xr), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(temp);

			// The paper is painted before any tile so the tiles, drawn afterwards, cover it.
			if(white){
				PaperManager.draw(canvas);
			}

			cw = canvas.getWidth();
			ch = canvas.getHeight();
			int tx = isx - indexBounds.left * TILE_SIZE;
			int ty = isy - TILE_SIZE * indexBounds.top;
			// The expression picks the smaller of sw and sh: if scaling by the width ratio keeps
			// the height inside the canvas, sw is used, otherwise sh. Because both axes were
			// scaled by the same xr, the two differ only through integer truncation of the bitmap
			// size.
			float sw = (float) cw / bw;
			float sh = (float) ch / bh;
			float scale = (bh * sw < ch ? sw : sh);

			// The base matrix shifts by tx, ty and then scales; each tile's own offset is applied
			// before both. For bounds starting at tile (2,1) and scale 0.5, tile (3,1) goes from
			// pixel 192,64 to 64,0 and then to 32,0.
			Matrix matrix = new Matrix();
			matrix.setTranslate(tx, ty);
			matrix.postScale(scale, scale);

			//read number of layers
			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			int numberOfLayers = buffer.getInt();

			// Layer settings are kept in file order, so a tile's layer index selects its entry by
			// position in this list.
			List<Layer> layers = new LinkedList<Layer>();

			for(int l2 = 0; l2 < numberOfLayers; l2++){
				float opacity;
				short visible;
				int blendMode;

				//read opacity
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				opacity = buffer.getFloat();

				//read visible
				buffer = ByteBuffer.wrap(new byte[2]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 2; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				visible = buffer.getShort();

				//read blendMode
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				blendMode = buffer.getInt();

				// Every entry is created with id 0; entries are told apart only by their position
				// in the list.
				Layer layer = new Layer(0);
				layer.opacity = opacity;
				layer.visible = visible == 1;
				layer.blendMode = blendMode;
				layers.add(layer);

			}

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			while(read != -1){
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				int tag = buffer.getInt();

				if(tag == TILE_TAG){

					//read layer index
					buffer = ByteBuffer.wrap(new byte[4]);
					for(int i = 0; i < 4; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
					((Buffer) buffer).rewind();
					int layerIndex = buffer.getInt();

					// A tile whose layer index is outside the table is drawn with a default Layer,
					// fully opaque and visible.
					Layer layer = new Layer(0);
					if(layerIndex >= 0 && layerIndex < layers.size()){
						layer = layers.get(layerIndex);
					}

					//read x index
					buffer = ByteBuffer.wrap(new byte[4]);
					for(int i = 0; i < 4; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
					((Buffer) buffer).rewind();
					int xIndex = buffer.getInt();

					//read y index
					buffer = ByteBuffer.wrap(new byte[4]);
					for(int i = 0; i < 4; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
					((Buffer) buffer).rewind();
					int yIndex = buffer.getInt();

					//read size
					buffer = ByteBuffer.wrap(new byte[4]);
					for(int i = 0; i < 4; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
					((Buffer) buffer).rewind();
					int size = buffer.getInt();
					// The tile's bytes are copied into an array of exactly the stored count, and
					// that whole array is handed to BitmapFactory to decode.
					if(fitsInFile(fileIn, size)){
						buffer = ByteBuffer.wrap(new byte[size]);
						for(int i = 0; i < size; i++){
							read = buf.read();
							buffer.put((byte) read);
						}
						byte[] byteArray = buffer.array();
						// setMatrix replaces the canvas matrix instead of combining with it, so
						// save and restore bracket each tile to return the canvas to its previous
						// state.
						canvas.save();

						Matrix tileMatrix = new Matrix();
						// The tile matrix applies the tile's own pixel offset first, then the
						// shared shift and scale through postConcat.
						tileMatrix.setTranslate(xIndex * TILE_SIZE, yIndex * TILE_SIZE);
						tileMatrix.postConcat(matrix);

						canvas.setMatrix(tileMatrix);
						Bitmap decode = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
						if(decode != null){
							Paint paint = new Paint();
							// Layer opacity 0.5 gives alpha (int) 127.5 = 127. Tiles of a hidden
							// layer are still read so the stream stays aligned, but they are not
							// drawn.
							paint.setAlpha((int)(layer.opacity * 255));
							if(layer.visible){
								canvas.drawBitmap(decode, 0, 0, paint);
							}
						}
						canvas.restore();
					} else{
						// A byte count that fails fitsInFile stops drawing, and the bitmap with
						// the tiles drawn so far is still returned rather than null.
						break;
					}
				} else if(tag == SKETCH_TAG){
					// A sketch record ends the tile data for previews; anything stored after it is
					// not read.
					break;
				}

				//read tag
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
			}

			return temp;
			} finally{
				buf.close();
			}
		}

		/**
		 * Renders like generatePreview2, except that a defined image size in the header frames the
		 * preview to a box centred on the screen, and tiles are drawn through BitmapDrawable. The
		 * header is parsed before the inline check so the box also reaches the cache renderer.
		 */
		public static Bitmap generatePreview5(String file, int w, int h, boolean white, boolean drawSketch, String name) throws IOException{

			FileInputStream fileIn = null;
			BufferedInputStream buf = null;
			Bitmap temp = null;
			int read = 0;
			ByteBuffer buffer;

			Debugger.print("file = " + file);

			fileIn = FileManager.getFile("", file + (file.endsWith(".painter") ? "" : ".painter"));
			buf = new BufferedInputStream(fileIn);
			try{

			buffer = ByteBuffer.wrap(new byte[4 /*size of the int that tells us the version number of the file*/]);

			//read version number
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();

			int versionNumber = buffer.getInt();

			// The same thumbnail and preview skipping as getIndexBounds; a count failing
			// fitsInFile returns null before anything is drawn.
			if(versionNumber >= 3){
				//read thumbnail size
				buffer = ByteBuffer.wrap(new byte[4]);
				for(int i = 0; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				int size = buffer.getInt();
				Debugger.print("thumb size = ", size);
				if(fitsInFile(fileIn, size)){
					buffer = ByteBuffer.wrap(new byte[size]);
					for(int i = 0; i < size; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
				} else{
					return null;
				}

				//read preview size
				buffer = ByteBuffer.wrap(new byte[4]);
				for(int i = 0; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				size = buffer.getInt();
				Debugger.print("preview size = ", size);
				if(fitsInFile(fileIn, size)){
					buffer = ByteBuffer.wrap(new byte[size]);
					for(int i = 0; i < size; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
				} else{
					return null;
				}

			}

			//skip the header fields that are not needed here
			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getFloat();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			int imageW = 0;
			int imageH = 0;
			Rect imageBox = null;
			// Both the paper settings and the optional image box come from this block; a version 1
			// file has neither, so its preview is always framed by the tile bounds.
			if(versionNumber > 1){

				//read size defined
				buffer = ByteBuffer.wrap(new byte[2]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 2; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				short flags = buffer.getShort();
				boolean hasDefinedSize = false;
				Debugger.print("flags = " + flags);
				if(flags == 1){
					hasDefinedSize = true;
				}

				//read imageW
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				imageW = buffer.getInt();

				//read imageH
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				imageH = buffer.getInt();

				// A defined size becomes a box of that size centred on the current screen: a
				// 1080x1920 screen and an 800x600 image give half sizes 400 and 300 and the box
				// 140,660 to 940,1260. Integer halving makes an odd size one pixel smaller, 801
				// giving 800.
				if(hasDefinedSize){
					int centerX = Camera.screen_w / 2;
					int centerY = Camera.screen_h / 2;

					imageW /= 2;
					imageH /= 2;

					imageBox = new Rect(centerX - imageW, centerY - imageH, centerX + imageW, centerY + imageH);
				}

				//read paper type
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				int paperType = buffer.getInt();
				Debugger.print("paperType = " + paperType);

				//read colorize
				buffer = ByteBuffer.wrap(new byte[2]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 2; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				short colorize = buffer.getShort();
				Debugger.print("flags = " + flags);
				PaperManager.colorize = colorize == 1;
				PaperManager.setPaperType(paperType);

				//read selected
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				int selected = buffer.getInt();
				Debugger.print("selected = " + selected);

			} else{
				PaperManager.setPaperType(0);
				PaperManager.colorize = false;
			}

			// The inline check comes after the header because the cache path needs imageBox; for
			// version 4 and up only the file's header is read and the tiles come from the cache
			// named by name.
			if(!hasTiles(file)){
				temp = generatePreview5FromCache(w, h, white, imageBox, name);
				return temp;
			}

			int cw = w;
			int ch = h;

			Rect indexBounds = getIndexBounds(file);

			int iw = indexBounds.width() * TILE_SIZE;
			int ih = indexBounds.height() * TILE_SIZE;

			int bw = iw;
			int bh = ih;
			int bx = 0;
			int by = 0;
			// With a box the preview covers the box, not the tile bounds. bx minus the bounds'
			// pixel corner leaves tx = -imageBox.left and ty = -imageBox.top, so the box corner
			// maps to the origin: with box left 140, a tile at index 3 starts at 192 - 140 = 52
			// pixels before scaling. Tiles outside the box fall off the bitmap.
			if(imageBox != null){
				bw = imageBox.width();
				bh = imageBox.height();
				bx = indexBounds.left * TILE_SIZE - imageBox.left;
				by = indexBounds.top * TILE_SIZE - imageBox.top;
			}

			// The box now sets the output size: an 800x600 box for w = h = 256 gives xr =
			// sqrt(65536 / 480000) ≈ 0.370 and a 295x221 bitmap.
			float xr = (float) Math.sqrt((float)(cw * ch) / (bw * bh));
			if(bw == 0 || bh == 0 || Float.isNaN(xr) || Float.isNaN(bw) || Float.isNaN(bh)){
				bw = w;
				bh = h;
				xr = 1;
			}
			if(xr > 1){
				xr = 1;
			}

			Debugger.print("xr = " + xr);
			Debugger.print("bw = " + bw);
			Debugger.print("bh = " + bh);
			Debugger.print("nw = " + bw * xr);
			Debugger.print("nh = " + bh * xr);
			// ARGB_8888 takes four bytes per pixel, so the 295x221 bitmap from the example above
			// holds 260,780 bytes.
			temp = Bitmap.createBitmap((int) (bw * xr), (int) (bh * xr), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(temp);

			// The paper goes down first, under the tiles; paper type and colorize were set from
			// this file's header above.
			if(white){
				PaperManager.draw(canvas);
			}

			cw = canvas.getWidth();
			ch = canvas.getHeight();
			int tx = bx - indexBounds.left * TILE_SIZE;
			int ty = by - TILE_SIZE * indexBounds.top;
			float sw = (float) cw / (bw);
			float sh = (float) ch / (bh);
			float scale = (bh * sw < ch ? sw : sh);

			Matrix matrix = new Matrix();
			matrix.setTranslate(tx, ty);
			matrix.postScale(scale, scale);

			//read number of layers
			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			int numberOfLayers = buffer.getInt();

			List<Layer> layers = new LinkedList<Layer>();

			for(int l = 0; l < numberOfLayers; l++){
				float opacity;
				short visible;
				int blendMode;

				//read opacity
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				opacity = buffer.getFloat();

				//read visible
				buffer = ByteBuffer.wrap(new byte[2]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 2; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				visible = buffer.getShort();

				//read blendMode
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				blendMode = buffer.getInt();

				Layer layer = new Layer(0);
				layer.opacity = opacity;
				layer.visible = visible == 1;
				layer.blendMode = blendMode;
				layers.add(layer);

			}

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			while(read != -1){
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				int tag = buffer.getInt();

				if(tag == TILE_TAG){

					//read layer index
					buffer = ByteBuffer.wrap(new byte[4]);
					for(int i = 0; i < 4; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
					((Buffer) buffer).rewind();
					int layerIndex = buffer.getInt();

					Layer layer = new Layer(0);
					if(layerIndex >= 0 && layerIndex < layers.size()){
						layer = layers.get(layerIndex);
					}

					//read x index
					buffer = ByteBuffer.wrap(new byte[4]);
					for(int i = 0; i < 4; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
					((Buffer) buffer).rewind();
					int xIndex = buffer.getInt();

					//read y index
					buffer = ByteBuffer.wrap(new byte[4]);
					for(int i = 0; i < 4; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
					((Buffer) buffer).rewind();
					int yIndex = buffer.getInt();

					//read size
					buffer = ByteBuffer.wrap(new byte[4]);
					for(int i = 0; i < 4; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
					((Buffer) buffer).rewind();
					int size = buffer.getInt();
					if(fitsInFile(fileIn, size)){
						buffer = ByteBuffer.wrap(new byte[size]);
						for(int i = 0; i < size; i++){
							read = buf.read();
							buffer.put((byte) read);
						}
						byte[] byteArray = buffer.array();
						canvas.save();

						Matrix tileMatrix = new Matrix();
						tileMatrix.setTranslate(xIndex * TILE_SIZE, yIndex * TILE_SIZE);
						tileMatrix.postConcat(matrix);

						canvas.setMatrix(tileMatrix);

						Bitmap decode = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
						if(decode != null){
							// The drawable's bounds are set to the decoded size so the tile is
							// drawn at its own size; the drawable's alpha carries the layer
							// opacity, as the Paint alpha does in the other readers.
							BitmapDrawable bd = new BitmapDrawable(Main.res, decode);
							bd.setBounds(0, 0, decode.getWidth(), decode.getHeight());
							bd.setAlpha((int)(layer.opacity * 255));
							if(layer.visible){
								bd.draw(canvas);
							}
						}
						canvas.restore();
					} else{
						break;
					}
				} else if(tag == SKETCH_TAG){
					break;
				}

				//read tag
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
			}

			return temp;
			} finally{
				buf.close();
			}
		}

		/**
		 * Renders the single layer layerIndex on a transparent bitmap, sized and framed like
		 * generatePreview5 for inline tiles. Without inline tiles it uses the cache renderer,
		 * which frames by the tile bounds only and takes no image box.
		 */
		public static Bitmap generateLayerPreview5(String file, int w, int h, int layerIndex, String name) throws IOException{


			if(!hasTiles(file)){
				return generateLayerPreviewFromCache(layerIndex, w, h, name);
			}

			FileInputStream fileIn = null;
			BufferedInputStream buf = null;
			Bitmap temp = null;
			int read = 0;
			ByteBuffer buffer;

			Debugger.print("file = " + file);

			fileIn = FileManager.getFile("", file + (file.endsWith(".painter") ? "" : ".painter"));
			buf = new BufferedInputStream(fileIn);
			try{

			buffer = ByteBuffer.wrap(new byte[4 /*size of the int that tells us the version number of the file*/]);

			//read version number
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();

			int versionNumber = buffer.getInt();

			// The same header walk as the other readers; the layer filter applies only once the
			// tile records are reached.
			if(versionNumber >= 3){
				//read thumbnail size
				buffer = ByteBuffer.wrap(new byte[4]);
				for(int i = 0; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				int size = buffer.getInt();
				Debugger.print("thumb size = ", size);
				if(fitsInFile(fileIn, size)){
					buffer = ByteBuffer.wrap(new byte[size]);
					for(int i = 0; i < size; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
				} else{
					return null;
				}

				//read preview size
				buffer = ByteBuffer.wrap(new byte[4]);
				for(int i = 0; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				size = buffer.getInt();
				Debugger.print("preview size = ", size);
				if(fitsInFile(fileIn, size)){
					buffer = ByteBuffer.wrap(new byte[size]);
					for(int i = 0; i < size; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
				} else{
					return null;
				}

			}

			//skip the header fields that are not needed here
			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getFloat();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			int imageW = 0;
			int imageH = 0;
			Rect imageBox = null;
			if(versionNumber > 1){

				//read size defined
				buffer = ByteBuffer.wrap(new byte[2]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 2; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				short flags = buffer.getShort();
				boolean hasDefinedSize = false;
				Debugger.print("flags = " + flags);
				if(flags == 1){
					hasDefinedSize = true;
				}

				//read imageW
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				imageW = buffer.getInt();

				//read imageH
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				imageH = buffer.getInt();

				if(hasDefinedSize){
					int centerX = Camera.screen_w / 2;
					int centerY = Camera.screen_h / 2;

					imageW /= 2;
					imageH /= 2;

					imageBox = new Rect(centerX - imageW, centerY - imageH, centerX + imageW, centerY + imageH);
				}

				//read paper type
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				int paperType = buffer.getInt();
				Debugger.print("paperType = " + paperType);

				//read colorize
				buffer = ByteBuffer.wrap(new byte[2]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 2; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				short colorize = buffer.getShort();
				Debugger.print("flags = " + flags);
				PaperManager.colorize = colorize == 1;
				PaperManager.setPaperType(paperType);

				//read selected
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				int selected = buffer.getInt();
				Debugger.print("selected = " + selected);

			} else{
				PaperManager.setPaperType(0);
				PaperManager.colorize = false;
			}

			int cw = w;
			int ch = h;

			// getIndexBounds covers tiles of all layers, so the bitmap size and offset are the
			// same whichever layer is requested and previews of different layers line up.
			Rect indexBounds = getIndexBounds(file);

			int iw = indexBounds.width() * TILE_SIZE;
			int ih = indexBounds.height() * TILE_SIZE;

			int bw = iw;
			int bh = ih;
			int bx = 0;
			int by = 0;
			if(imageBox != null){
				bw = imageBox.width();
				bh = imageBox.height();
				bx = indexBounds.left * TILE_SIZE - imageBox.left;
				by = indexBounds.top * TILE_SIZE - imageBox.top;
			}

			float xr = (float) Math.sqrt((float)(cw * ch) / (bw * bh));
			if(bw == 0 || bh == 0 || Float.isNaN(xr) || Float.isNaN(bw) || Float.isNaN(bh)){
				bw = w;
				bh = h;
				xr = 1;
			}
			if(xr > 1){
				xr = 1;
			}

			Debugger.print("Screen w", Camera.screen_w);
			Debugger.print("Screen h", Camera.screen_h);

			Debugger.print("cw = " + cw);
			Debugger.print("ch = " + ch);
			Debugger.print("xr = " + xr);
			Debugger.print("bw = " + bw);
			Debugger.print("bh = " + bh);
			Debugger.print("nw = " + bw * xr);
			Debugger.print("nh = " + bh * xr);
			temp = Bitmap.createBitmap((int) (bw * xr), (int) (bh * xr), Bitmap.Config.ARGB_8888);
			// No paper is painted here, so every pixel without a tile of the requested layer stays
			// transparent.
			Canvas canvas = new Canvas(temp);

			cw = canvas.getWidth();
			ch = canvas.getHeight();
			int tx = bx - indexBounds.left * TILE_SIZE;
			int ty = by - TILE_SIZE * indexBounds.top;
			float sw = (float) cw / (bw);
			float sh = (float) ch / (bh);
			float scale = (bh * sw < ch ? sw : sh);

			Matrix matrix = new Matrix();
			matrix.setTranslate(tx, ty);
			matrix.postScale(scale, scale);

			//read number of layers
			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			int numberOfLayers = buffer.getInt();

			List<Layer> layers = new LinkedList<Layer>();

			for(int l = 0; l < numberOfLayers; l++){
				float opacity;
				short visible;
				int blendMode;

				//read opacity
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				opacity = buffer.getFloat();

				//read visible
				buffer = ByteBuffer.wrap(new byte[2]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 2; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				visible = buffer.getShort();

				//read blendMode
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				blendMode = buffer.getInt();

				Layer layer = new Layer(0);
				layer.opacity = opacity;
				layer.visible = visible == 1;
				layer.blendMode = blendMode;
				layers.add(layer);

			}

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			while(read != -1){
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				int tag = buffer.getInt();

				if(tag == TILE_TAG){

					//read layer index
					buffer = ByteBuffer.wrap(new byte[4]);
					for(int i = 0; i < 4; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
					((Buffer) buffer).rewind();
					// The record's own layer index is kept apart from the requested layerIndex; it
					// picks opacity and visibility and decides below whether the tile is drawn.
					int currentlayerIndex = buffer.getInt();

					Layer layer = new Layer(0);
					if(currentlayerIndex >= 0 && currentlayerIndex < layers.size()){
						layer = layers.get(currentlayerIndex);
					}

					//read x index
					buffer = ByteBuffer.wrap(new byte[4]);
					for(int i = 0; i < 4; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
					((Buffer) buffer).rewind();
					int xIndex = buffer.getInt();

					//read y index
					buffer = ByteBuffer.wrap(new byte[4]);
					for(int i = 0; i < 4; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
					((Buffer) buffer).rewind();
					int yIndex = buffer.getInt();

					//read size
					buffer = ByteBuffer.wrap(new byte[4]);
					for(int i = 0; i < 4; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
					((Buffer) buffer).rewind();
					int size = buffer.getInt();
					// Tiles of other layers are still read in full so the next record starts at
					// the right offset, and a failing byte count ends the scan even on a layer
					// that is not drawn.
					if(fitsInFile(fileIn, size)){
						buffer = ByteBuffer.wrap(new byte[size]);
						for(int i = 0; i < size; i++){
							read = buf.read();
							buffer.put((byte) read);
						}
						byte[] byteArray = buffer.array();
						//only tiles of the requested layer are drawn
						if(layerIndex == currentlayerIndex){
							canvas.save();

							Matrix tileMatrix = new Matrix();
							tileMatrix.setTranslate(xIndex * TILE_SIZE, yIndex * TILE_SIZE);
							tileMatrix.postConcat(matrix);

							canvas.setMatrix(tileMatrix);
							Bitmap decode = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
							if(decode != null){
								Paint paint = new Paint();
								paint.setAlpha((int)(layer.opacity * 255));
								// Visibility from the file still applies, so asking for a layer
								// that is hidden yields a fully transparent bitmap.
								if(layer.visible){
									canvas.drawBitmap(decode, 0, 0, paint);
								}
							}
							canvas.restore();
						}
					} else{
						break;
					}
				} else if(tag == SKETCH_TAG){
					break;
				}

				//read tag
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
			}

			return temp;
			} finally{
				buf.close();
			}
		}

		/**
		 * Walks the header up to the layer count and returns it, or 0 when the file ends early or
		 * a thumbnail or preview count fails fitsInFile. Like the other readers it sets
		 * PaperManager's paper state on the way.
		 */
		public static int getNumberOfLayers(String file) throws IOException{

			FileInputStream fileIn = null;
			BufferedInputStream buf = null;
			int read = 0;
			ByteBuffer buffer;

			Debugger.print("file = " + file);

			fileIn = FileManager.getFile("", file + (file.endsWith(".painter") ? "" : ".painter"));
			buf = new BufferedInputStream(fileIn);

			buffer = ByteBuffer.wrap(new byte[4 /*size of the int that tells us the version number of the file*/]);

			//read version number
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return 0;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();

			int versionNumber = buffer.getInt();

			// The thumbnail and preview blobs must be passed even though only the count is wanted,
			// because the count is stored after them and the size block.
			if(versionNumber >= 3){
				//read thumbnail size
				buffer = ByteBuffer.wrap(new byte[4]);
				for(int i = 0; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				int size = buffer.getInt();
				Debugger.print("thumb size = ", size);
				if(fitsInFile(fileIn, size)){
					buffer = ByteBuffer.wrap(new byte[size]);
					for(int i = 0; i < size; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
				} else{
					return 0;
				}

				//read preview size
				buffer = ByteBuffer.wrap(new byte[4]);
				for(int i = 0; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				size = buffer.getInt();
				Debugger.print("preview size = ", size);
				if(fitsInFile(fileIn, size)){
					buffer = ByteBuffer.wrap(new byte[size]);
					for(int i = 0; i < size; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
				} else{
					return 0;
				}

			}

			//skip the header fields that are not needed here
			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return 0;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return 0;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return 0;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return 0;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return 0;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getFloat();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return 0;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			int imageW = 0;
			int imageH = 0;
			Rect imageBox = null;
			if(versionNumber > 1){

				//read size defined
				buffer = ByteBuffer.wrap(new byte[2]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return 0;
				}
				for(int i = 1; i < 2; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				short flags = buffer.getShort();
				boolean hasDefinedSize = false;
				Debugger.print("flags = " + flags);
				if(flags == 1){
					hasDefinedSize = true;
				}

				//read imageW
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return 0;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				imageW = buffer.getInt();

				//read imageH
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return 0;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				imageH = buffer.getInt();

				if(hasDefinedSize){
					int centerX = Camera.screen_w / 2;
					int centerY = Camera.screen_h / 2;

					imageW /= 2;
					imageH /= 2;

					imageBox = new Rect(centerX - imageW, centerY - imageH, centerX + imageW, centerY + imageH);
				}

				//read paper type
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return 0;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				int paperType = buffer.getInt();
				Debugger.print("paperType = " + paperType);

				//read colorize
				buffer = ByteBuffer.wrap(new byte[2]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return 0;
				}
				for(int i = 1; i < 2; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				short colorize = buffer.getShort();
				Debugger.print("flags = " + flags);
				PaperManager.colorize = colorize == 1;
				PaperManager.setPaperType(paperType);

				//read selected
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return 0;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				int selected = buffer.getInt();
				Debugger.print("selected = " + selected);

			} else{
				PaperManager.setPaperType(0);
				PaperManager.colorize = false;
			}

			//read number of layers
			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return 0;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			// The count is returned exactly as stored; no range check is made on it.
			int numberOfLayers = buffer.getInt();

			buf.close();
			fileIn.close();

			return numberOfLayers;
		}

		/**
		 * Produces a bitmap of the size generatePreview5 computes for the same file, w and h,
		 * filled only with the paper chosen in the file's header; the layer table and tiles are
		 * not read.
		 */
		public static Bitmap generateBackgroundPreview5(String file, int w, int h) throws IOException{

			FileInputStream fileIn = null;
			BufferedInputStream buf = null;
			Bitmap temp = null;
			int read = 0;
			ByteBuffer buffer;

			fileIn = FileManager.getFile("", file + (file.endsWith(".painter") ? "" : ".painter"));
			buf = new BufferedInputStream(fileIn);

			buffer = ByteBuffer.wrap(new byte[4 /*size of the int that tells us the version number of the file*/]);

			//read version number
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();

			int versionNumber = buffer.getInt();

			if(versionNumber >= 3){
				//read thumbnail size
				buffer = ByteBuffer.wrap(new byte[4]);
				for(int i = 0; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				int size = buffer.getInt();
				Debugger.print("thumb size = ", size);
				if(fitsInFile(fileIn, size)){
					buffer = ByteBuffer.wrap(new byte[size]);
					for(int i = 0; i < size; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
				} else{
					return null;
				}

				//read preview size
				buffer = ByteBuffer.wrap(new byte[4]);
				for(int i = 0; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				size = buffer.getInt();
				Debugger.print("preview size = ", size);
				if(fitsInFile(fileIn, size)){
					buffer = ByteBuffer.wrap(new byte[size]);
					for(int i = 0; i < size; i++){
						read = buf.read();
						buffer.put((byte) read);
					}
				} else{
					return null;
				}

			}

			//skip the header fields that are not needed here
			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getFloat();

			buffer = ByteBuffer.wrap(new byte[4]);
			read = buf.read();
			buffer.put((byte) read);
			if(read == -1){
				return null;
			}
			for(int i = 1; i < 4; i++){
				read = buf.read();
				buffer.put((byte) read);
			}
			((Buffer) buffer).rewind();
			buffer.getInt();

			int imageW = 0;
			int imageH = 0;
			Rect imageBox = null;
			if(versionNumber > 1){

				//read size defined
				buffer = ByteBuffer.wrap(new byte[2]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 2; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				short flags = buffer.getShort();
				boolean hasDefinedSize = false;
				Debugger.print("flags = " + flags);
				if(flags == 1){
					hasDefinedSize = true;
				}

				//read imageW
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				imageW = buffer.getInt();

				//read imageH
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				imageH = buffer.getInt();

				if(hasDefinedSize){
					int centerX = Camera.screen_w / 2;
					int centerY = Camera.screen_h / 2;

					imageW /= 2;
					imageH /= 2;

					imageBox = new Rect(centerX - imageW, centerY - imageH, centerX + imageW, centerY + imageH);
				}

				//read paper type
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				int paperType = buffer.getInt();
				Debugger.print("paperType = " + paperType);

				//read colorize
				buffer = ByteBuffer.wrap(new byte[2]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 2; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				short colorize = buffer.getShort();
				Debugger.print("flags = " + flags);
				PaperManager.colorize = colorize == 1;
				PaperManager.setPaperType(paperType);

				//read selected
				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte) read);
				if(read == -1){
					return null;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte) read);
				}
				((Buffer) buffer).rewind();
				int selected = buffer.getInt();
				Debugger.print("selected = " + selected);

			} else{
				PaperManager.setPaperType(0);
				PaperManager.colorize = false;
			}

			int cw = w;
			int ch = h;

			// For version 4 and up getIndexBounds reads the cache directory under the file name,
			// so the size comes from the same bounds either way.
			Rect indexBounds = getIndexBounds(file);

			int iw = indexBounds.width() * TILE_SIZE;
			int ih = indexBounds.height() * TILE_SIZE;

			int bw = iw;
			int bh = ih;
			int bx = 0;
			int by = 0;
			if(imageBox != null){
				bw = imageBox.width();
				bh = imageBox.height();
				bx = indexBounds.left * TILE_SIZE - imageBox.left;
				by = indexBounds.top * TILE_SIZE - imageBox.top;
			}

			float xr = (float) Math.sqrt((float)(cw * ch) / (bw * bh));
			if(bw == 0 || bh == 0 || Float.isNaN(xr) || Float.isNaN(bw) || Float.isNaN(bh)){
				bw = w;
				bh = h;
				xr = 1;
			}
			if(xr > 1){
				xr = 1;
			}

			temp = Bitmap.createBitmap((int) (bw * xr), (int) (bh * xr), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(temp);
			// The paper type and colorize flag were set from this file's header above, before this
			// draw.
			PaperManager.draw(canvas);

			buf.close();
			fileIn.close();

			return temp;
		}

		/**
		 * Renders the cached tiles of all layers into a preview bitmap
		 */
		public static Bitmap generatePreview2FromCache(int w, int h, boolean drawBackground, String name){
			
			int cw = w;
			int ch = h;
			
			// The name selects the cache directory; an empty cache gives zero bounds and the plain
			// w by h fallback below.
			Rect indexBounds = getIndexBoundsFromCache(name);

			int iw = indexBounds.width() * TILE_SIZE;
			int ih = indexBounds.height() * TILE_SIZE;
			
			Debugger.print("iw = " + iw);
			Debugger.print("ih = " + ih);
			
			float xr = (float) Math.sqrt((float)(cw * ch) / (iw * ih));
			if(iw == 0 || ih == 0 || Float.isNaN(xr) || Float.isNaN(iw) || Float.isNaN(ih)){
				iw = w;
				ih = h;
				xr = 1;
			}
			Debugger.print("xr = " + xr);
			if(xr > 1){
				xr = 1;
			}
			
			Bitmap temp = Bitmap.createBitmap((int) (iw * xr), (int) (ih * xr), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(temp);
			if(drawBackground){
				PaperManager.draw(canvas);
			}
			
			cw = canvas.getWidth();
			ch = canvas.getHeight();
			int tx = 0 - indexBounds.left * TILE_SIZE;
			int ty = 0 - TILE_SIZE * indexBounds.top;
			float sw = (float) cw / iw;
			float sh = (float) ch / ih;
			float scale = (ih * sw < ch ? sw : sh);
			
			Matrix matrix = new Matrix();
			matrix.setTranslate(tx, ty);
			matrix.postScale(scale, scale);
			
			// getTiles sorts by layer, then x, then y, so lower layers are drawn first and higher
			// layers end up on top. Cached tiles are drawn with a null paint, so no layer opacity
			// or visibility is applied.
			List<TileString> tiles = getTiles(name);
			for(TileString ts : tiles){
				int l = ts.layer;
				int xIndex = ts.x;
				int yIndex = ts.y;
				// Each tile file is opened, decoded and closed before the next, so one tile stream
				// is open at a time; a file that fails to decode is skipped.
				FileInputStream fileIn2 = FileManager.getFile(FileManager.getTileCache(name), ts.string);
				Bitmap decode = BitmapFactory.decodeStream(fileIn2);
				closeQuietly(fileIn2);
				if(decode != null){
					Matrix tileMatrix = new Matrix();
					tileMatrix.setTranslate(xIndex * TILE_SIZE, yIndex * TILE_SIZE);
					tileMatrix.postConcat(matrix);
					// drawBitmap with a matrix leaves the canvas matrix untouched, so no save or
					// restore is needed here, unlike the file readers that call setMatrix.
					canvas.drawBitmap(decode, tileMatrix, null);
				}
			}
			
			return temp;
		}
		
		/**
		 * Cache counterpart of generatePreview5's tile path: a null box means no defined size, so
		 * the preview framed by the tile bounds is used; otherwise the box sets the output size
		 * and offset exactly as in generatePreview5.
		 */
		public static Bitmap generatePreview5FromCache(int w, int h, boolean drawBackground, Rect imageBox, String name){
			
			if(imageBox == null){
				return generatePreview2FromCache(w, h, drawBackground, name);
			}
			
			int cw = w;
			int ch = h;
			
			Rect indexBounds = getIndexBoundsFromCache(name);

			int iw = indexBounds.width() * TILE_SIZE;
			int ih = indexBounds.height() * TILE_SIZE;
			
			int bw = imageBox.width();
			int bh = imageBox.height();
			// bx and by cancel against the bounds' pixel corner in tx and ty below, leaving a
			// shift of minus the box corner, as in the file reader.
			int bx = indexBounds.left * TILE_SIZE - imageBox.left;
			int by = indexBounds.top * TILE_SIZE - imageBox.top;
			

			float xr = (float) Math.sqrt((float)(cw * ch) / (bw * bh));
			if(bw == 0 || bh == 0 || Float.isNaN(xr) || Float.isNaN(bw) || Float.isNaN(bh)){
				bw = w;
				bh = h;
				xr = 1;
			}
			if(xr > 1){
				xr = 1;
			}
			
			Bitmap temp = Bitmap.createBitmap((int) (bw * xr), (int) (bh * xr), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(temp);
			if(drawBackground){
				PaperManager.draw(canvas);
			}
			
			cw = canvas.getWidth();
			ch = canvas.getHeight();
			int tx = bx - indexBounds.left * TILE_SIZE;
			int ty = by - TILE_SIZE * indexBounds.top;
			float sw = (float) cw / bw;
			float sh = (float) ch / bh;
			float scale = (bh * sw < ch ? sw : sh);
			Matrix matrix = new Matrix();
			matrix.setTranslate(tx, ty);
			matrix.postScale(scale, scale);
			
			List<TileString> tiles = getTiles(name);
			for(TileString ts : tiles){
				int l = ts.layer;
				int xIndex = ts.x;
				int yIndex = ts.y;
				FileInputStream fileIn2 = FileManager.getFile(FileManager.getTileCache(name), ts.string);
				Bitmap decode = BitmapFactory.decodeStream(fileIn2);
				closeQuietly(fileIn2);
				if(decode != null){
					Matrix tileMatrix = new Matrix();
					tileMatrix.setTranslate(xIndex * TILE_SIZE, yIndex * TILE_SIZE);
					tileMatrix.postConcat(matrix);
					canvas.drawBitmap(decode, tileMatrix, null);
				}
			}
			
			return temp;
		}
		
		/**
		 * Cache counterpart of generateLayerPreview5: the bitmap is framed by the bounds of all
		 * layers, not just layerIndex, so previews of different layers line up; no paper is drawn.
		 */
		public static Bitmap generateLayerPreviewFromCache(int layerIndex, int w, int h, String name){
			
			int cw = w;
			int ch = h;
			
			Rect indexBounds = getIndexBoundsFromCache(name);

			int iw = indexBounds.width() * TILE_SIZE;
			int ih = indexBounds.height() * TILE_SIZE;
			
			Debugger.print("iw = " + iw);
			Debugger.print("ih = " + ih);
			
			float xr = (float) Math.sqrt((float)(cw * ch) / (iw * ih));
			if(iw == 0 || ih == 0 || Float.isNaN(xr) || Float.isNaN(iw) || Float.isNaN(ih)){
				iw = w;
				ih = h;
				xr = 1;
			}
			Debugger.print("xr = " + xr);
			if(xr > 1){
				xr = 1;
			}
			
			Bitmap temp = Bitmap.createBitmap((int) (iw * xr), (int) (ih * xr), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(temp);
			
			cw = canvas.getWidth();
			ch = canvas.getHeight();
			int tx = 0 - indexBounds.left * TILE_SIZE;
			int ty = 0 - TILE_SIZE * indexBounds.top;
			float sw = (float) cw / iw;
			float sh = (float) ch / ih;
			float scale = (ih * sw < ch ? sw : sh);
			
			Matrix matrix = new Matrix();
			matrix.setTranslate(tx, ty);
			matrix.postScale(scale, scale);
			
			List<TileString> tiles = getTiles(name);
			for(TileString ts : tiles){
				int l = ts.layer;
				// Files of other layers are not opened at all, whereas the inline reader must read
				// through them.
				if(l == layerIndex){
					int xIndex = ts.x;
					int yIndex = ts.y;
					FileInputStream fileIn2 = FileManager.getFile(FileManager.getTileCache(name), ts.string);
					Bitmap decode = BitmapFactory.decodeStream(fileIn2);
					closeQuietly(fileIn2);
					if(decode != null){
						Matrix tileMatrix = new Matrix();
						tileMatrix.setTranslate(xIndex * TILE_SIZE, yIndex * TILE_SIZE);
						tileMatrix.postConcat(matrix);
						canvas.drawBitmap(decode, tileMatrix, null);
					}
				}
			}
			
			return temp;
		}
		
		/**
		 * Turns each cache file name into a TileString and sorts the list; this order is what
		 * stacks layers bottom to top in the cached previews. A name that does not parse throws
		 * from the TileString constructor.
		 */
		private static List<TileString> getTiles(String name){
			String[] files = FileManager.getFiles(FileManager.getTileCache(name), false);
			List<TileString> tiles = new LinkedList<TileString>();
			for(String f : files){
				tiles.add(new TileString(f));
			}
			Collections.sort(tiles);
			
			return tiles;
		}
		
		/**
		 * Sizes a bitmap from the cache bounds exactly as generatePreview2FromCache does, with the
		 * same w by h fallback for an empty cache, and paints the paper into it.
		 */
		public static void generateBackgroundFromCache(int w, int h, Rect imageBox, String name){
			
			int cw = w;
			int ch = h;
			
			Rect indexBounds = getIndexBoundsFromCache(name);

			int iw = indexBounds.width() * TILE_SIZE;
			int ih = indexBounds.height() * TILE_SIZE;
			
			Debugger.print("iw = " + iw);
			Debugger.print("ih = " + ih);
			
			float xr = (float) Math.sqrt((float)(cw * ch) / (iw * ih));
			if(iw == 0 || ih == 0 || Float.isNaN(xr) || Float.isNaN(iw) || Float.isNaN(ih)){
				iw = w;
				ih = h;
				xr = 1;
			}
			Debugger.print("xr = " + xr);
			if(xr > 1){
				xr = 1;
			}
			
			Bitmap temp = Bitmap.createBitmap((int) (iw * xr), (int) (ih * xr), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(temp);
			PaperManager.draw(canvas);
		}
		
		/**
		 * Imports a .paint project from Projects: each stored image is written to Extra under a
		 * fresh name and becomes an ImageFrame holding a SceneObject, one empty ImageFrame is
		 * added after them, the list becomes the selected frame's layers, and
		 * FrameManager.save(true) is called.
		 */
		public static void convertDesignToLayers(Context context, String file, boolean old) throws Exception{
			// Shared editor state is reset before reading: background -1, paper type 0 and a
			// refresh, the action manager destroyed and all frames removed; then a single
			// LayeredImageFrame is added.
			MainView.background = -1;
			PaperManager.setPaperType(0);
			PaperManager.refresh();
			ActionManager.destroy();
			FrameManager.frames.clear();
			
			List<ImageFrame> frames = new LinkedList<ImageFrame>();
			FrameManager.getNextFrame();
			FrameManager.frames.add(new LayeredImageFrame(FrameManager.frame));
			
			FileInputStream fileIn = null;
			BufferedInputStream buf = null;
			FileChannel channel = null;
			int read = 0;
			ByteBuffer buffer;
			
			// The camera returns to no pan and full zoom.
			Camera.tx = 0;
			Camera.ty = 0;
			Camera.zoom = Camera.fullZoom;
			
			try{
				// The .paint extension is appended unless present; this format has no version
				// field and starts directly with the background int.
				fileIn = FileManager.getFileInputStream("Projects", file + (file.endsWith(".paint") ? "" : ".paint"));
				buf = new BufferedInputStream(fileIn);

				channel = fileIn.getChannel();
				channel.size();

				//read background
				buffer = ByteBuffer.wrap(new byte[4 /*bytes per int*/]);
				read = buf.read();
				buffer.put((byte)read);
				if(read == -1){
					return;
				}
				for(int i = 1; i < 4; i++){
					read = buf.read();
					buffer.put((byte)read);
				}
				((Buffer) buffer).rewind();
				
				MainView.background = buffer.getInt();
				PaperManager.setPaperType(0);

				buffer = ByteBuffer.wrap(new byte[4]);
				read = buf.read();
				buffer.put((byte)read);
				int layerId = 0;
				// Each record is an opacity float, an image byte count and the image bytes; the
				// loop reads the first byte of the next record at its end, so end of file between
				// records ends the loop.
				while(read != -1){

					//read opacity
					for(int i = 1; i < 4; i++){
						read = buf.read();
						buffer.put((byte)read);
					}
					((Buffer) buffer).rewind();
					float opacity = buffer.getFloat();
					Debugger.print("opacity = " + opacity);

					//read image size
					buffer = ByteBuffer.wrap(new byte[4]);
					for(int i = 0; i < 4; i++){
						read = buf.read();
						buffer.put((byte)read);
					}
					((Buffer) buffer).rewind();
					int imageSize = buffer.getInt();

					// A negative count, or one larger than the whole file, ends the import; the
					// layers read before it are kept.
					if(imageSize < 0 || imageSize > channel.size()){
						break;
					}

					buffer = ByteBuffer.wrap(new byte[imageSize]);
					for(int i = 0; i < imageSize; i++){
						read = buf.read();
						buffer.put((byte)read);
					}
					byte[] byteArray = buffer.array();

					//store the layer image and add it as a scene object frame
					String newName = getNewImageName();
					FileManager.save("Extra", newName, byteArray);
					// Any scene object being edited is released first, so only the new object is
					// in editing state when it becomes the frame's content.
					if(MainView.sceneObject != null){
						MainView.sceneObject.editing = false;
						MainView.sceneObject = null;
					}
					SceneObject obj = new SceneObject(FileManager.getFilePath("Extra", newName));
					obj.editing = true;
					MainView.sceneObject = obj;
					// getNextFrame is called right before each read of FrameManager.frame, so each
					// ImageFrame is built with the value current after that call.
					FrameManager.getNextFrame();
					frames.add(new ImageFrame(FrameManager.frame, MainView.sceneObject));
					// Exactly one frame is added per record, so layerId is the index of the frame
					// just added and it gets this record's opacity.
					frames.get(layerId).opacity = opacity;
					layerId++;

					//read next opacity
					buffer = ByteBuffer.wrap(new byte[4]);
					read = buf.read();
					buffer.put((byte)read);
				}
				buf.close();
				fileIn.close();

			} catch(IOException e){
				// An I/O error is printed and the import goes on with the layers read so far,
				// which are still installed and saved below.
				e.printStackTrace();
			}
			
			// The empty ImageFrame always goes last, after the imported images.
			FrameManager.getNextFrame();
			frames.add(new ImageFrame(FrameManager.frame));
			
			Debugger.print("layers = " + frames.size());
			// The selected frame's layer list is replaced by the imported frames in file order;
			// three images give four layers with index 3 selected, the empty top one.
			FrameManager.getSelected().layers.clear();
			for(int i = 0; i < frames.size(); i++){
				FrameManager.getSelected().layers.add(frames.get(i));
			}
			FrameManager.getSelected().selected = FrameManager.getSelected().layers.size() - 1;
			Debugger.print("saving preview: tiled");
			FrameManager.getNextFrame();
			FrameManager.save(true);
		}

		/**
		 * Checks a stored byte count against the total file length from the stream's channel,
		 * which does not depend on how far the buffered reader has consumed; 0 passes. The
		 * comparison is with the whole length, not the bytes left after the current position.
		 */
		private static boolean fitsInFile(FileInputStream in, int size) throws IOException{
			return size >= 0 && size <= in.getChannel().size();
		}

		/**
		 * A null stream is ignored and a close failure is printed instead of thrown, so one bad
		 * tile file does not abort a preview.
		 */
		private static void closeQuietly(FileInputStream in){
			if(in == null){
				return;
			}
			try{
				in.close();
			} catch(IOException e){
				e.printStackTrace();
			}
		}

		/**
		 * Returns the first untitled name, with a numeric suffix from 1 up, that does not yet
		 * exist in Extra. The loop exits only through that return.
		 */
		private static String getNewImageName(){
			boolean done = false;
			int i = 0;
			String shortName;
			while(!done){
				// The first candidate, with i = 0, is the text for R.string.untitled with no
				// suffix; after that come the same text followed by 1, 2 and so on.
				shortName = Strings.get(R.string.untitled) + (i == 0 ? "" : i);
				if(!FileManager.fileExists("Extra", shortName)){
					return shortName;
				}
				i++;
			}
			shortName = "";
			return shortName;
		}

		/**
		 * One entry of a file's layer table while a preview is drawn; the defaults, visible and
		 * fully opaque, are what a tile with an out-of-range layer index gets. compareTo reports
		 * every pair as equal, so a stable sort keeps the existing order.
		 */
		private static class Layer implements Comparable<Layer>{

			public boolean visible = true;

			public float opacity = 1f;

			public int blendMode = 0;

			public int id;

			@Override
			public int compareTo(Layer another){
				return 0;
			}

			public Layer(int id){
				this.id = id;
			}

		}

		/**
		 * Parses a cache file name of the form layer_x_y into three integers and keeps the name to
		 * reopen the file. The order is layer, then x, then y: 0_5_1 sorts before 1_0_0, and 1_2_3
		 * before 1_2_7.
		 */
		public static class TileString implements Comparable<TileString>{

			int layer = 0, x = 0, y = 0;

			String string;

			public TileString(String string){
				// Parts after the third are ignored; fewer than three parts, or a non-integer
				// among the first three, throws.
				String[] bits = string.split("_");
				this.string = string;
				layer = Integer.valueOf(bits[0]);
				x = Integer.valueOf(bits[1]);
				y = Integer.valueOf(bits[2]);
			}

			@Override
			public int compareTo(TileString another){
				if(another.layer != layer){
					return layer - another.layer;
				}
				if(another.x != x){
					return x - another.x;
				}
				if(another.y != y){
					return y - another.y;
				}
				return 0;
			}

		}

	}
