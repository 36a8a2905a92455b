/*
 * Holds one static editing state for a multi-layer painting. Each layer's pixels live in an
 * app-private PNG named "layer" plus its list index, and only the selected layer is kept in
 * memory, in image. buildLayers flattens the layers under the selection into below and those over
 * it into top, so draw only composites three bitmaps plus the fat-finger overlays. Snapshots of
 * image go to a ring of private files "undo0" to "undo10", tracked by undoIndex, undoCount and
 * redoCount. Projects are written to and read from .paint files on external storage. init must run
 * first, because most methods use context and the bitmaps it creates.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;

import com.drabelio.sketch.brushes.FatFinger;

import custom.utils.Debugger;
import custom.utils.Point;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class LayersManager {
	
	/**
	 * Next id handed to a new Layer. init and clear set it to 1 after layer 0 exists; load counts
	 * it up from 0, so there ids match list indices.
	 */
	public static int id = 0;
	/**
	 * Index into layers of the layer being edited. It also names that layer's file ("layer" +
	 * selected), so renaming files and changing this index have to stay in step.
	 */
	public static int selected = 0;
	/**
	 * undoCount is how many snapshots can still be stepped back through, capped at 10. saveUndo
	 * sets redoCount to undoCount, so undoCount < redoCount means a redo is available.
	 */
	public static int undoCount = 0,  redoCount = 0;
	/**
	 * Ordered bottom to top: index 0 is drawn first into below, and the last index ends up in top.
	 */
	public static List<Layer> layers = new LinkedList<Layer>();
	/**
	 * Each canvas targets the bitmap of the same role below and is rebuilt whenever that bitmap is
	 * replaced.
	 */
	public static Canvas imageCanvas  = null;
	public static Canvas belowCanvas  = null;
	public static Canvas topCanvas  = null;
	public static Canvas tCanvas  = null;
	public static Canvas lastCanvas = null;
	/**
	 * image is the selected layer, below and top are flattened neighbours, last is a copy of image
	 * kept for undo/redo, and temp is scratch that many methods replace with decoded bitmaps of
	 * any size.
	 */
	public static Bitmap image = null;
	public static Bitmap below = null;
	public static Bitmap top = null;
	public static Bitmap temp = null;
	public static Bitmap last = null;
	/**
	 * Painted under every layer. It is stored as the first four bytes of a .paint file, and load
	 * makes it opaque.
	 */
	public static int background = Color.WHITE;
	/**
	 * File path of a photo that redraw paints under the layers; the empty string means no photo.
	 */
	public static String imageUri = "";
	/**
	 * undoing and redoing stop undo and redo from overlapping. drawSelected makes draw show the
	 * selected layer alone.
	 */
	static boolean undoing = false, redoing = false, drawSelected = false;
	/**
	 * Slot in 0..10 for the next snapshot. It wraps, e.g. 10 + 1 becomes 0.
	 */
	protected static int undoIndex = 0;
	static Context context;
	/**
	 * True while save or saveUndo writes. saveUndo returns false, undo and redo do nothing, and
	 * destroy spins while it is set.
	 */
	private static boolean saving = false;
	public static final int LAYERS_LIMIT = 6;
	/**
	 * Strokes gathered by setLastStrokes since the last successful onUp, which hands them to the
	 * selected layer and clears this.
	 */
	public static StrokeList lastStrokes = null;
	
	/**
	 * Allocates each screen-size buffer only when it is null, so a second call keeps existing
	 * pixels and buffers recreated after destroy come back blank. Camera.screen_w and screen_h
	 * must already be set.
	 */
	public static void init(int color, Context context){
		
		LayersManager.context = context;
		
		if(image == null){
			image = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
			imageCanvas = new Canvas(image);
		}
		
		
		if(below == null){
			below = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
			belowCanvas = new Canvas(below);
		}
		
		
		if(top == null){
			top = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
			topCanvas = new Canvas(top);
		}
		
		
		if(last == null){
			last = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
			lastCanvas = new Canvas(last);
		}
		
		if(temp == null){
			temp = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
			tCanvas = new Canvas(temp);
		}
		
				
		// Seeds an empty document with layer 0 so getSelected and saveLayer have something to work
		// on.
		if(layers.isEmpty()){
			layers.add(new Layer(0));
			id = 1;
		}
		
	}
	
	
	/**
	 * Never returns null. On an empty list it returns a new Layer(0) that is not in the list; a
	 * selection past the end is clamped to the top layer, e.g. 3 layers with selected 5 gives
	 * layers.get(2).
	 */
	public static Layer getSelected(){
		
		if(layers.isEmpty()) { return new Layer(0);}
		else if(selected > layers.size() - 1){
			return layers.get(layers.size() - 1);
		}else{
			return layers.get(selected);
		}
		
	}
	
	
	/**
	 * Paint order is background, below, the selected layer, top, then the fat-finger stroke and
	 * cursor. below is skipped at index 0 and top at the last index because buildLayers only
	 * refreshes them when such layers exist. save and restore keep the clip from leaking to the
	 * caller.
	 */
	public static void draw(Canvas canvas){
		
		canvas.save();
		canvas.clipRect(new Rect(0, 0,  Camera.screen_w, Camera.screen_h));
		canvas.drawColor(background);
		
		if(below != null){
			if(selected > 0 && !drawSelected){
				canvas.drawBitmap(below, 0, 0, null);
			}
		}
		
		Layer selectedLayer = getSelected();
		selectedLayer.drawImage(canvas, image);
		
		if(top != null){
			if(selected < layers.size() - 1 && !drawSelected){
				canvas.drawBitmap(top, 0, 0, null);
			}
		}
		
		FatFinger.draw(canvas);
		FatFinger.drawCursor(canvas);
		canvas.restore();
		
	}
	
	
	
	/**
	 * Fills c with the photo at imageUri, scaled to screen width and aligned to the bottom edge.
	 */
	private static void drawImageBackGround(Canvas c) {
		try {
			File f = new File(imageUri);
			Uri uri = Uri.fromFile(f);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first decode only reads the image size into outWidth and outHeight; no pixels
			// are loaded.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imageUri,opts);
			opts.inJustDecodeBounds = false;
            
            // The sample size grows in steps of 2 until the shorter side fits. Example: a
            // 4000x3000 photo on a 1080x1920 screen gives desiredWidth 3000 and halfLength 1081;
            // 3000/2 = 1500 is still larger, so it becomes 4 and 750 fits.
            int desiredWidth = Math.min(opts.outWidth, opts.outHeight);
            int halfLength = Math.min(Camera.screen_w + 1, Camera.screen_h + 1);
            int inSampleSize = 1;
            if (desiredWidth > halfLength) {
                inSampleSize = 2;
                while (desiredWidth / inSampleSize > halfLength) inSampleSize += 2;
            }
            opts.inSampleSize = inSampleSize;
            
			temp = BitmapFactory.decodeStream(ImageManager.contentResolver.openInputStream(uri), null, opts);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Matrix m = new Matrix();
		// Example: a 1000x750 decode on a 1080x1920 screen scales by 1.08 to 1080x810 and is moved
		// down by 1920 - 810 = 1110 so it sits on the bottom edge.
		float scale = (float)Camera.screen_w / temp.getWidth();
		m.setScale(scale, scale);
		m.postTranslate(0, Camera.screen_h - (temp.getHeight() * scale));
		c.drawBitmap(temp, m, null);
		// The decode replaced temp with a bitmap of photo size; this restores the screen-size
		// scratch buffer.
		refreshTemp();
	}
	
	
	/**
	 * Rebuilds image from nothing: the background photo if there is one, then each layer's own
	 * draw into imageCanvas, told whether it is the selected one. The inner lock on layers keeps
	 * the list steady during the loop.
	 */
	public static synchronized void redraw(){
				
		image = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
		imageCanvas = new Canvas(image);
		if(!imageUri.isEmpty()) drawImageBackGround(imageCanvas); 
		synchronized(layers){
			for(int i = 0; i < layers.size(); i++){
				Layer layer = layers.get(i);
				layer.draw(imageCanvas, i == selected, context);
			}
		}
		
		MainView.redraw();
		
	}
	
	/**
	 * Does the same work as redraw on a new thread and returns at once. Touch input is off until
	 * the thread finishes, and handler messages 8 and 9 are sent before and after the work. The
	 * synchronized run locks the Runnable, not this class.
	 */
	public static synchronized void redrawAndShowDialog(){
		
		MainView.touch  = false;
		
		Runnable runner = new Runnable() {
			@Override
			public synchronized void run() {
				
				Container.handler.sendEmptyMessage(8);
				
				image = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
				imageCanvas = new Canvas(image);
				if(!imageUri.isEmpty()) drawImageBackGround(imageCanvas);
				synchronized(layers){
					for(int i = 0; i < layers.size(); i++){
						Layer layer = layers.get(i);
						layer.draw(imageCanvas, i == selected, context);
					}
				}
				
				
				Container.handler.sendEmptyMessage(9);
				
				MainView.redraw();
				
				MainView.touch = true;
			
			}
		};
		
		Thread thread = new Thread(runner);
		
		thread.start();
		
	}
	
	
	public static synchronized void redrawOffset(final int offset) {
	}
	
	/**
	 * Loads the selected layer's file into image. The file is opened before image is erased, so a
	 * missing file throws before the erase and leaves image as it was.
	 */
	public static void redrawSelected(){
			
			String name =  "layer" + selected;
					
			try {
				
				FileInputStream fi = context.openFileInput(name);
					
				System.gc();
					
				image.eraseColor(Color.argb(0, 0, 0, 0));
				
				temp = BitmapFactory.decodeStream(fi);
				
				// decodeStream returns null for data it cannot decode; then image stays
				// transparent.
				if(temp != null)imageCanvas.drawBitmap(temp, 0, 0, null);
				
				// temp is reallocated after the decode, and tCanvas is rebuilt to target it.
				temp = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
				tCanvas = new Canvas(temp);
				
				fi.close();
					
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			MainView.redraw();
	}

	public static void draw(boolean background){}

	
	/**
	 * Counts the path lists of the selected layer only; getNumberOfAllPaths below adds them up
	 * over every layer.
	 */
	public static synchronized int getNumberOfPaths(){
		
		int paths = 0;
		
		
		Layer layer = getSelected();
		paths = paths + layer.paths.size();
		
		
		return paths;
		
	}
	
	public static synchronized int getNumberOfAllPaths(){
		
		int paths = 0;
		
		
		synchronized(layers){
			
			for(Layer l : layers){
			
				paths = paths + l.paths.size();
			
			}
			
		}
		
		
		return paths;
		
	}
	
	
	/**
	 * Composites the visible stack into temp, with the same below/top conditions as draw, and
	 * writes it under Paintings on external storage. With keepBack the background colour is
	 * painted and JPEG is used. Without it the result keeps transparency, so PNG is used.
	 */
	public static synchronized void saveImage(boolean keepBack) {
		
		temp.eraseColor(Color.argb(0, 0, 0, 0));
			
		if(keepBack)tCanvas.drawColor(background);
		
		if(below != null){
			if(selected > 0){
				tCanvas.drawBitmap(below, 0, 0, null);
			}
		}
				
		Layer selectedLayer = getSelected();
		selectedLayer.drawImage(tCanvas, image);
					
				
				
		if(top != null){
			if(selected < layers.size() - 1){
				tCanvas.drawBitmap(top, 0, 0, null);
			}
		}
			    		
	    Bitmap myImage = temp;
	 
	    // MM is the month and mm the minutes.
	    DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	    Date date = new Date();
	    String fileName = dateFormat.format(date);
	    
	 
	    String fileType = ".jpg";
	    Bitmap.CompressFormat compressor = Bitmap.CompressFormat.JPEG;
	    if(!keepBack){
	    	fileType = ".png";
	    	compressor = Bitmap.CompressFormat.PNG;
	    }
	    
	 
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    myImage.compress(compressor, 100, bytes);
	 
	    File f = new File(Environment.getExternalStorageDirectory()
	            + File.separator + "Infinite Design" + File.separator + "Paintings");
	    
	    
	    if (!f.isDirectory()) {
	            f.mkdirs();
	    }
	    
	    // The name has one-second resolution. A second save in the same second finds the file
	    // already there and writes nothing.
	    File f2 = new File(f + File.separator + fileName + fileType);
	    
	    if (!f2.exists()) {
	            try {
					f2.createNewFile();
					FileOutputStream fo = new FileOutputStream(f2);
					fo.write(bytes.toByteArray());
					fo.flush();
					fo.close();
				} catch (IOException e) {
					
					e.printStackTrace();
				
				}
	            
	    }
		
	}
	
	public static synchronized void saveLayersAsImages(){
	}
	
	/**
	 * Writes only the selected layer's pixels as PNG to the private file "last", the same name
	 * saveLast writes its full composite to.
	 */
	public static synchronized void saveCache(){
		
		if(image != null){
			
			Bitmap myImage = image;
			String name = "last";
			Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;
		    
		    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		    myImage.compress(compressor, 100, bytes);
			
			try {
				
				FileOutputStream fo = context.openFileOutput(name, Context.MODE_PRIVATE);
				fo.write(bytes.toByteArray());
				fo.flush();
				fo.close();
				
			} catch (IOException e) {
				
				e.printStackTrace();
				
			}
			
		}
		
	}
	
	public static synchronized void loadCache(){
		
		
		for(int i = 1; i <= 4; i++){
		
		}
		
	}

	/**
	 * Composites below, the selected layer and top without background into temp and writes it to
	 * Cache/camera.jpg on external storage, replacing the previous file each time. temp is given a
	 * fresh screen-size buffer afterwards.
	 */
	public static void saveSelf(){
		
		temp.eraseColor(Color.argb(0, 0, 0, 0));
		
		
		if(below != null){
			if(selected > 0){
				tCanvas.drawBitmap(below, 0, 0, null);
			}
		}
				
		Layer selectedLayer = getSelected();
		selectedLayer.drawImage(tCanvas, image);
					
				
				
		if(top != null){
			if(selected < layers.size()){
				tCanvas.drawBitmap(top, 0, 0, null);
			}
		}
			    		
	    Bitmap myImage = temp;
	 
	    String name = "camera";
	    String fileType = ".jpg";
	    Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;
	  
	 
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    myImage.compress(compressor, 100, bytes);
	 
	    String pathName = Environment.getExternalStorageDirectory()
	            + File.separator + "Infinite Design" + File.separator + "Cache"; 
	    
	    File f = new File(pathName + File.separator + name + fileType);
	    
	    File dir = new File(pathName);
	    if (!dir.isDirectory()) {
	            dir.mkdirs();
	    }
	    
	    try {
	            	
            	f.createNewFile();
            
            	FileOutputStream fo = new FileOutputStream(f);
            
            	fo.write(bytes.toByteArray());
            	fo.flush();
            	fo.close();
				
        	} catch (IOException e) {
				
        		e.printStackTrace();
        	
        	}
	    
		temp = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
		tCanvas = new Canvas(temp);
	}
	
	// Project file: background color, then for each layer its opacity, PNG size and PNG bytes.
	public static synchronized void save(Context context, String name) throws IOException{
		
		// Nothing is written while image is null, e.g. after destroy.
		if(image != null){
			
			// Set before any file work so undo, redo and saveUndo stand aside while layer files
			// are read; the finally block clears it even when writing throws.
			saving = true;
			
			// Flushes the selected layer's in-memory pixels to its file first; every layer below
			// is copied from its file, not from memory.
			saveLayer();
			
			try {
			List<Layer> lyrs = new LinkedList<Layer>();
			
			// Aliases the live list, so layers are read in bottom-to-top order, which is the order
			// load rebuilds them in.
			lyrs = LayersManager.layers;
			
			File f = new File(Environment.getExternalStorageDirectory()
		            + File.separator + "Infinite Design" + File.separator + "Projects");
		    
		    
		    if (!f.isDirectory()) f.mkdirs();
		    
		    
		    File f2 = new File(f + File.separator + name +  ".paint");
		    
		    if (!f2.exists()) f2.createNewFile();
		    
		    FileOutputStream fo = new FileOutputStream(f2);
		    
		    
		    // ByteBuffer writes big-endian by default, and load reads the same order. A two-layer
		    // file is 4 colour bytes, then [4 opacity][4 length][PNG] twice.
		    fo.write(ByteBuffer.allocate(4).putInt(LayersManager.background).array());
			
			
				
				for(int i = 0; i < lyrs.size(); i++){
					
					Layer layer = lyrs.get(i);
					float opacity = layer.opacity;
					
					fo.write(ByteBuffer.allocate(4).putFloat(opacity).array());
				
					String n = "layer" + i;
					
					try {
						
						FileInputStream fi = context.openFileInput(n);
					
						// Drops the old scratch bitmap before decoding so its memory can be
						// reclaimed.
						tCanvas = null;
						temp = null;
						System.gc();
						
						temp = BitmapFactory.decodeStream(fi);
						
						fi.close();
					
					} catch (IOException e) {
						
						e.printStackTrace();
					
					}
					
					
					Bitmap myImage = temp;
					 

					Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;
				    
				    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				    myImage.compress(compressor, 100, bytes);
				    
				    byte[] byteArray = bytes.toByteArray();
				    
				    // The length prefix tells load how many PNG bytes follow before the next layer
				    // record.
				    fo.write(ByteBuffer.allocate(4).putInt(bytes.size()).array());
				    fo.write(byteArray);
					
				}
				
			
				
			fo.flush();
			fo.close();
				    	
			
				
			} finally {
			// The loop left temp holding the last decoded layer; this restores a screen-size
			// scratch buffer.
			temp = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
			tCanvas = new Canvas(temp);
				    
			saving = false;
			}
				    
		
		}

	}
	

	/**
	 * Replaces the whole document with the named project, clearing layers, selection and the
	 * action history first. Each layer record becomes a Layer whose id equals its index, and its
	 * PNG is copied into the private "layer" file buildLayers reads.
	 */
	public static void load(Context context, String name) throws Exception{
		
		layers.clear();
		id = 0;
		selected = 0;
		ClipManager.clipNum = 1;
		ActionManager.destroy();
		
		
		Debugger.print("loading");
		
		FileInputStream fileIn = new FileInputStream(Environment.getExternalStorageDirectory()
	            + File.separator + "Infinite Design" + File.separator + "Projects" + File.separator + name +  ".paint");
		
		BufferedInputStream buf = new BufferedInputStream(fileIn);
		// The file size bounds the layer lengths read below.
		FileChannel channel = fileIn.getChannel();
		long fileSize = channel.size();
		int i = 0;
		
		
		ByteBuffer buffer = ByteBuffer.wrap(new byte[4]);
		
		// Reads one byte first to tell an empty file apart. An empty file loads no layers and
		// leaves the list empty.
		int read = buf.read();
		buffer.put((byte)read);
		
		
		if(read != -1){
		
			for(i = 1; i < 4; i++){
				
				read = buf.read();
				buffer.put((byte)read);
				
			}
			
			buffer.rewind();
				
			int color = buffer.getInt();
			
			// Rebuilt from red, green and blue only, so the stored alpha is dropped and the
			// background is opaque.
			LayersManager.background = Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
			
			buffer = ByteBuffer.wrap(new byte[4]);
			
			read = buf.read();
			buffer.put((byte)read);
						
			
			// Each layer record starts with one byte read ahead; -1 there means the file ended
			// cleanly after the previous record.
			while(read != -1){
				
				for(i = 1; i < 4; i++){
				
					read = buf.read();
					buffer.put((byte)read);
				
				}
				buffer.rewind();
				
				float opacity = buffer.getFloat();
				
				Debugger.print("opacity = ", opacity);
				
				Layer layer = new Layer(id);
				layer.opacity = opacity;
				layer.loaded = true;
				layers.add(layer);
				
				// selected ends as the last layer read, the top one.
				selected = id;
				id++;
				
				
				buffer = ByteBuffer.wrap(new byte[4]);
				
				
				for(i = 0; i < 4; i++){
				
					read = buf.read();
					buffer.put((byte)read);
			
				}
				
				buffer.rewind();
				
				int imageSize = buffer.getInt();
				
				// Rejects a length that cannot fit in the file before allocating for it; e.g. a
				// prefix of 5,000,000 in a 2 MB file throws.
				if(imageSize < 0 || imageSize > fileSize){
					buf.close();
					fileIn.close();
					throw new IOException("Invalid layer size: " + imageSize);
				}
				
				buffer = ByteBuffer.wrap(new byte[imageSize]);
				
				for(i = 0; i < imageSize; i++){
					
					read = buf.read();
					buffer.put((byte)read);
			
				}
				
				byte[] byteArray = buffer.array();
				
				image = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
				
				// The raw PNG bytes go to both "layer" + index, the working copy, and "load" +
				// index.
				String n = "layer" + selected;
				String n2 = "load" + selected;
				
				try {
					
					FileOutputStream fo = context.openFileOutput(n, Context.MODE_PRIVATE);
					fo.write(buffer.array());
					fo.flush();
					fo.close();
					
					
				} catch (IOException e) {
					
					e.printStackTrace();
					
				}
				
				try {
					
					FileOutputStream fo = context.openFileOutput(n2, Context.MODE_PRIVATE);
					fo.write(buffer.array());
					fo.flush();
					fo.close();
					
					
				} catch (IOException e) {
					
					e.printStackTrace();
					
				}
				
				
				buffer = ByteBuffer.wrap(new byte[4]);
				
				read = buf.read();
				buffer.put((byte)read);
				
				
			}
			
			buf.close();
			fileIn.close();
			
			// image is reset to a blank screen-size buffer; buildLayers then fills below and top
			// and loads the selected layer's file into it.
			image = Bitmap.createBitmap(Camera.screen_w, Camera.screen_h, Bitmap.Config.ARGB_8888);
			imageCanvas = new Canvas(image);
			
			buildLayers();
			
		}
		
		
	}
	
	
	/**
	 * Snapshots image as PNG into slot undoIndex and advances the ring. It returns false and does
	 * nothing while another save is running, so callers can keep their pending strokes.
	 */
	public static boolean saveUndo() throws IOException{
		
		boolean saved = false;
		
		if(!saving){
			
			saving = true;
		
			last = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
			lastCanvas = new Canvas(last);
			lastCanvas.drawBitmap(image, 0,  0,  null);
		
			// After an undo, undoIndex points at the slot shown on screen. Example: undoCount 0,
			// redoCount 2, index 0. Stepping once puts the new snapshot in slot 1 after it instead
			// of over slot 0.
			if(undoCount != redoCount){
				undoIndex++;
				if(undoIndex > 10) undoIndex = 0;
				undoCount++;
				if(undoCount > 10) undoCount = 10;
			}
			
			Bitmap myImage = last;
			String name = "undo" + undoIndex;
			
			Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;
		    
		    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		    myImage.compress(compressor, 100, bytes);
						
			try {
				
				FileOutputStream fo = context.openFileOutput(name, Context.MODE_PRIVATE);
				fo.write(bytes.toByteArray());
				fo.flush();
				fo.close();
				
				
			} catch (IOException e) {
				
				e.printStackTrace();
				
				
			}
			
			
			
			undoIndex++;
			if(undoIndex > 10) undoIndex = 0;
			undoCount++;
			if(undoCount > 10) undoCount = 10;
			
			// Any steps that could be redone are dropped, since redoCount now equals undoCount.
			redoCount = undoCount;
			
			saving = false;
			
			Debugger.print("undoCount = ", undoCount);
			Debugger.print("undoIndex = ", undoIndex);
			
			saved = true;
		}
		
		return saved;
		
	}
	
	/**
	 * Ignored while an undo, redo or save is running. When nothing has been undone yet (undoCount
	 * == redoCount), image is kept in last and the slot of the current state is skipped. Example:
	 * after two snapshots (count 2, index 2) this drops to 1/1, and loadUndo drops to 0/0 and
	 * loads undo0.
	 */
	public static synchronized void undo(){
		
		if(!undoing && !redoing && !saving){
			
			undoing = true;
			
			if(undoCount == redoCount){
				
				last = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
				lastCanvas = new Canvas(last);
				lastCanvas.drawBitmap(image, 0,  0,  null);
				
				undoCount--;
				undoIndex--;
				if(undoIndex < 0) undoIndex = 10;
				
			}
			
			
			try {
				
				loadUndo();
				
			} catch (IOException e) {
				
				e.printStackTrace();
						
			}
		
			undoing = false;
			
		}
		
	}
	
	/**
	 * Ignored while an undo, redo or save is running. When undoCount is exactly one behind
	 * redoCount, image is first restored from last and the ring moves one slot. Then, if still
	 * behind, loadRedo loads the next snapshot.
	 */
	public static synchronized void redo(){
		
		
		if(!undoing && !redoing && !saving){
			
			redoing = true;
			
			if(undoCount == redoCount - 1){
			
				image = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
				imageCanvas = new Canvas(image);
				imageCanvas.drawBitmap(last, 0,  0,  null);
			
				undoIndex++;
				if(undoIndex > 10) undoIndex = 0;
				undoCount++;
				if(undoCount > 10) undoCount = 10;
				
			}
			
			if(undoCount < redoCount){
				
				try {
					
					loadRedo();
					
				} catch (IOException e) {
					
					e.printStackTrace();
				
				}
			
			}
			
			redoing = false;
			
		}
		
	}

	private static StrokeList getLastStroke() {
		
		Layer l = getSelected();
		
		return l.getLastStroke();
		
	}
	
	
	/**
	 * On wrap-around, the index moves to slot 10 and that slot is loaded.
	 */
	public static synchronized void loadUndo() throws IOException{
		
		
		
		// Does nothing when undoCount is 0, so the ring is never stepped back past the oldest kept
		// snapshot.
		if(undoCount > 0){
			
			undoCount--;
			undoIndex--;
			if(undoIndex < 0){
				undoIndex = 10;
			}
			{

				image = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
				imageCanvas = new Canvas(image);
				
				String name = "undo" + undoIndex;
				
				try {
					
					FileInputStream fi = context.openFileInput(name);
					
					System.gc();
					
					image = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
					imageCanvas = new Canvas(image);

				
					temp = BitmapFactory.decodeStream(fi);
					
					imageCanvas.drawBitmap(temp, 0, 0, null);
						
					// Gives temp back a screen-size buffer after the decode replaced it.
					temp = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
					tCanvas = new Canvas(temp);
					
					fi.close();
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}

		}

	}
	
	/**
	 * Mirrors loadUndo. It moves one slot forward and loads that snapshot into a fresh image, only
	 * while undoCount < redoCount.
	 */
	public static synchronized void loadRedo() throws IOException{

		
		if(undoCount < redoCount){
			
			undoIndex++;
			if(undoIndex > 10) undoIndex = 0;
			undoCount++;
			if(undoCount > 10)undoCount = 10;

				image = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
				imageCanvas = new Canvas(image);
				
				String name = "undo" + undoIndex;
				
				try {
					
					FileInputStream fi = context.openFileInput(name);
					
					System.gc();
					
					image = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
					imageCanvas = new Canvas(image);

				
					temp = BitmapFactory.decodeStream(fi);
					
					imageCanvas.drawBitmap(temp, 0, 0, null);
						
					temp = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
					tCanvas = new Canvas(temp);
						
					fi.close();
					
				} catch (IOException e) {
					e.printStackTrace();
				}	

		}
		
	}

	/**
	 * Resets pan to the origin and zoom to 1.
	 */
	public static void setToFullScreen(boolean exact){
		
		Camera.tx = 0;
		Camera.ty = 0;
		Camera.zoom	= 1;	
		
	}
	
	public static  synchronized void saveAsSVG(Context context, String name) throws IOException{
	}
	
	/**
	 * Searches bottom to top, so where paths of several layers overlap, the lowest layer's path is
	 * returned; null if none matches.
	 */
	public static PathTracer getPath(int x, int y){
		 
		
		for(Layer layer : layers){
			
			PathTracer path = layer.getPath(x, y);
			
			if(path != null) return path;
			
		}
		
		return null;
	
	}
	
	/**
	 * Concatenates each layer's points in bottom-to-top order, skipping layers that return null.
	 */
	public static List<Point> getPoints(){
		 
		
		List<Point> points = new LinkedList<>();
		
		for(Layer layer : layers){
			
			List<Point> pts = layer.getPoints();
			
			if(pts != null){
				
				for(Point p : pts) points.add(p);
				
			}
		}
		
		return points;
	
	}
	
	public static void reconstruct(){
		
		for(Layer layer : layers){
			
			layer.reconstruct();
			
		}
	
	}
	
	/**
	 * Mirrors about the horizontal centre line: y maps to screen_h - y, e.g. on a 1920 screen y
	 * 100 becomes 1820. Paths and pixels are both flipped, and the pixels go through temp because
	 * image cannot be erased and drawn into itself at once. saveLayer then persists the result.
	 */
	public static  void  flipVertical(){
		
		Matrix m = new Matrix();
		m.setScale(1, -1, 0, Camera.screen_h / 2);
		
		getSelected().transform(m, true, 1);
		
		temp = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
		tCanvas = new Canvas(temp);
		
		tCanvas.drawBitmap(image, m, null);
		
		image.eraseColor(Color.argb(0, 0, 0, 0));
		imageCanvas.drawBitmap(temp, 0, 0, null);
		
		saveLayer();
		
		MainView.redraw();
		
	}
	
	/**
	 * Mirrors about the vertical centre line, x to screen_w - x, in the same way flipVertical does
	 * for y.
	 */
	public static  void  flipHorizontal(){
		
		Matrix m = new Matrix();
		m.setScale(-1, 1, Camera.screen_w / 2, 0);
		
		getSelected().transform(m, true, 1);
		
		temp = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
		tCanvas = new Canvas(temp);
		
		tCanvas.drawBitmap(image, m, null);
		
		image.eraseColor(Color.argb(0, 0, 0, 0));
		imageCanvas.drawBitmap(temp, 0, 0, null);
		
		saveLayer();
		
		MainView.redraw();
		
	}
	
	/**
	 * Inserts the copy just above the selection and selects it; layer files above are shifted up
	 * one slot first.
	 */
	public static  void  duplicateSelected(){
		
		// The copy gets a new id, so id-based lookups (as in onUp's actions) can tell it apart
		// from the original.
		Layer copy = new Layer(id);
		
		id++;
		
		copy.set(getSelected());
		
		layers.add(selected + 1, copy);
		
		selected++;
		
		// Runs after the insert and selected++. Example: layers 0..2 with selected 1 become four
		// layers with selected 2; layer2 is renamed to layer3, and saveLayer then writes image,
		// still the original's pixels, as layer2.
		moveAllUp();
		
		saveLayer();
	
	}
	
	/**
	 * Needs a layer under the selection (selected > 0). The pixels of both layers are painted into
	 * image, lower first, and written over the lower layer's file. The upper layer's file is
	 * closed up by moveAllDown, its strokes are moved to the lower Layer, and the upper Layer is
	 * removed.
	 */
	public static  void  mergeSelectedDown(){
		
		// Persists in-memory edits first, since both layers are read back from their files.
		saveLayer();
		
		image.eraseColor(Color.argb(0, 0, 0, 0));
		
		String n = "layer" + (selected - 1);
		
		try {
			
			FileInputStream fi = context.openFileInput(n);
		
			System.gc();
			
			temp = BitmapFactory.decodeStream(fi);
			
			fi.close();
		
		} catch (IOException e) {
			
			e.printStackTrace();
		
		}
		
		imageCanvas.drawBitmap(temp, 0, 0, null);
		
		String n2 = "layer" + selected;
		
		try {
			
			FileInputStream fi = context.openFileInput(n2);
		
			System.gc();
			
			temp = BitmapFactory.decodeStream(fi);
			
			fi.close();
		
		} catch (IOException e) {
			
			e.printStackTrace();
		
		}
		
		imageCanvas.drawBitmap(temp, 0, 0, null);
		
		Bitmap myImage = image;
		 

		Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    myImage.compress(compressor, 100, bytes);
		
	    try {
			
			FileOutputStream fo = context.openFileOutput(n, Context.MODE_PRIVATE);
			fo.write(bytes.toByteArray());
			fo.flush();
			fo.close();
			bytes.flush();
			bytes.close();
			
		} catch (IOException e) {
			
			e.printStackTrace();
			
		}
		
		if(selected < layers.size()){
			// Example: 4 layers with selected 2 rename layer3 to layer2 and try layer4 to layer3,
			// filling the slot of the merged-away layer.
			moveAllDown();
		}
		
		temp = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
		tCanvas = new Canvas(temp);
		
		// Both lookups happen before selected is decremented, while getSelected still returns the
		// upper layer.
		Layer layer = layers.get(selected - 1);
		Layer selectedLayer = getSelected();
		
		for(StrokeList strokes : selectedLayer.paths){
			
			layer.add(strokes);				
			
		}
		
		selected--;
		
		layers.remove(selected + 1);
		
		// Recomposites with the lower layer selected and loads its merged file into image.
		buildLayers();
		
	}

	/**
	 * Many methods replace temp with decoded bitmaps of other sizes; this restores a screen-size
	 * buffer and its canvas.
	 */
	public static void refreshTemp() {
		temp = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
		tCanvas = new Canvas(temp);
	}

	/**
	 * Runs on a background thread when a stroke ends. If saveUndo takes a snapshot, it registers
	 * an undo/redo action, moves lastStrokes into the selected layer and clears them. If no
	 * snapshot was taken because a save was running, lastStrokes are kept and later strokes are
	 * appended to them.
	 */
	public static void onUp() {
		
		Runnable runner = new Runnable() {

			@Override
			public void run() {
				try {
					Debugger.print("START_SAVING");
				
					if (saveUndo()) {
						
						final StrokeList strokeList = lastStrokes;
						// The layer is captured by id, not by index, and is searched for again
						// when the action runs.
						final int layerId = getSelected().id;
						
						ActionManager.add(new ActionManager.Action() {
							
							@Override
							public void redo() {
								
								Container.handler.sendEmptyMessage(8);
								
								Runnable runner = new Runnable() {
									
									@Override
									public synchronized void run() {
										
										Layer layer = null;
										int index = 0;
									
										for (int i = 0; i < layers.size(); i++) {
											Layer l = layers.get(i);
											if(l.id == layerId){
												layer = l;
												index = i;
												break;
											}
										}
										
										// If no layer with that id is found, layer stays null
										// here.
										layer.add(strokeList);
										
										// For another layer, the selection is switched to it
										// temporarily so LayersManager.redo and saveLayer act on
										// its pixels and file; buildLayers then reloads the real
										// selection into image.
										if(layer.id == getSelected().id){
											LayersManager.redo();
										}else{
									
											int prevSelected = selected;
											
											selected = index;
											LayersManager.redo();
											saveLayer();
											selected = prevSelected;
											
											buildLayers();
										}
								
										MainView.redraw();
										
										Debugger.print("undoCount = ", undoCount);
										Debugger.print("undoIndex = ", undoIndex);
										
										Container.handler.sendEmptyMessage(9);
										
									}
								};
	
								Thread thread = new Thread(runner);
	
								thread.start();
								
							}
			
							@Override
							public void undo() {
								
								Container.handler.sendEmptyMessage(8);
								
								Runnable runner = new Runnable() {
									
									@Override
									public synchronized void run() {
										Layer layer = null;
										int index = 0;
										
										for (int i = 0; i < layers.size(); i++) {
											Layer l = layers.get(i);
											if(l.id == layerId){
												layer = l;
												index = i;
												break;
											}
										}
										
										// Removes only the newest stroke list, and only if the
										// layer has one.
										if(!layer.isEmpty()){
											layer.remove(layer.size() - 1);
										}
										
										if(layer.id == getSelected().id){
											LayersManager.undo();
										}else{
											int prevSelected = selected;
											
											selected = index;
											LayersManager.undo();
											saveLayer();
											selected = prevSelected;
											
											buildLayers();
										}
							
										MainView.redraw();
								
										Debugger.print("undoCount = ", undoCount);
										Debugger.print("undoIndex = ", undoIndex);
									
										Container.handler.sendEmptyMessage(9);
								
									}
								};
	
								Thread thread = new Thread(runner);
	
								thread.start();
								
							}
			
						});
						
						getSelected().add(strokeList);
						
						lastStrokes = null;

					}
					
					Debugger.print("undoCount = ", undoCount);
					Debugger.print("undoIndex = ", undoIndex);

					Debugger.print("DONE_SAVING");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};

		Thread thread = new Thread(runner);

		thread.start();

	}
		
	/**
	 * Resets to a single empty layer 0 with fresh blank buffers, no background photo and zeroed
	 * undo counters.
	 */
	public static void clear(){
		
		selected = 0;
		id = 1;
		imageUri = "";
		image = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
		imageCanvas = new Canvas(image);
		
		below = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
		belowCanvas = new Canvas(below);
		
		top = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
		topCanvas = new Canvas(top);
		
		last = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
		lastCanvas = new Canvas(last);
		
		temp = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
		tCanvas = new Canvas(temp);
			
		layers.clear();
		layers.add(new Layer(0));
		
		undoCount = 0;
		redoCount = 0;
		
		LoadProjectDialog.loadedName = "";
	
	}
	
	
	/**
	 * The first call builds a new list holding the same Stroke objects rather than keeping
	 * list.strokes itself. Later calls append to that accumulated list until onUp clears it.
	 */
	public static void setLastStrokes(StrokeList list) {
		
		if(lastStrokes == null){
			
			List<Stroke> strokes = new LinkedList<>();
			
			for(Stroke stroke : list.strokes){
				strokes.add(stroke);
			}
			
			lastStrokes = new StrokeList(strokes);
		
		}else{
			
			List<Stroke> strokes = lastStrokes.strokes;
			
			for(Stroke stroke : list.strokes){
				strokes.add(stroke);
			}
			
		}
	}
	
	/**
	 * Writes image as PNG to "layer" + selected, the file buildLayers, redrawSelected, save and
	 * mergeSelectedDown read. It must run while image holds the selected layer.
	 */
	public static void saveLayer(){
		
		Bitmap myImage = image;
		String name = "layer" + selected;
		Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;
	    
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    myImage.compress(compressor, 100, bytes);
					
		try {
			
			FileOutputStream fo = context.openFileOutput(name, Context.MODE_PRIVATE);
			fo.write(bytes.toByteArray());
			fo.flush();
			fo.close();
			
			
		} catch (IOException e) {
			
			e.printStackTrace();
			
			
		}
		
	}
	
	/**
	 * Writes a transparent PNG as the file at the selected index and recomposites. Below the top,
	 * files from that index up are first renamed one slot higher so the blank does not overwrite
	 * them. The layers list itself is not changed here.
	 */
	public static void createNewLayer() {
		
		
		if(selected < layers.size() - 1){
			moveAllUp();
		}
		
		image.eraseColor(Color.argb(0, 0, 0, 0));
		
		Bitmap myImage = image;
		String name = "layer" + selected;
		Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;
	    
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    myImage.compress(compressor, 100, bytes);
					
		try {
			
			FileOutputStream fo = context.openFileOutput(name, Context.MODE_PRIVATE);
			fo.write(bytes.toByteArray());
			fo.flush();
			fo.close();
			
			bytes.flush();
			bytes.close();
			
			
		} catch (IOException e) {
			
			e.printStackTrace();
			
			
		}
		
		image.eraseColor(Color.argb(0, 0, 0, 0));
		
		buildLayers();
		
	}
	
	
	/**
	 * Renames from the highest index down, so each target name has already been vacated. Example:
	 * size 3 with selected 1 renames layer2 to layer3, then layer1 to layer2. renameTo returns
	 * false for a missing file, and that result is ignored.
	 */
	private static void moveAllUp() {
		
		int selected = LayersManager.selected;
		int size = layers.size();
		
		for(int i = size - 1; i >= selected; i--){
			
			File f = new File(context.getFilesDir().getAbsolutePath() + "/" + "layer" + i);
			f.renameTo(new File(context.getFilesDir().getAbsolutePath() + "/" + "layer" + (i + 1)));
			
		}
		
	}
	
	
	/**
	 * Renames upward from the file just above the selection, so that file takes the selection's
	 * name. Example: size 4 with selected 1 renames layer2 to layer1, layer3 to layer2, layer4 to
	 * layer3; a missing source just fails to rename.
	 */
	private static void moveAllDown() {
		
		
		int selected = LayersManager.selected;
		int size = layers.size();
		
		for(int i = selected + 1; i <= size; i++){
			
			File f = new File(context.getFilesDir().getAbsolutePath() + "/" + "layer" + i);
			f.renameTo(new File(context.getFilesDir().getAbsolutePath() + "/" + "layer" + (i - 1)));
			
		}
		
	}
	
	/**
	 * Swaps the files at selected and selected - 1 through "layer_temp", because renaming one
	 * straight onto the other would lose it. The layers list and selected stay as they are.
	 */
	public static void moveSelectedUp(){
		
		File f = new File(context.getFilesDir().getAbsolutePath() + "/" + "layer" + (selected - 1));
		f.renameTo(new File(context.getFilesDir().getAbsolutePath() + "/" + "layer_temp"));
		
		File f2 = new File(context.getFilesDir().getAbsolutePath() + "/" + "layer" + (selected));
		f2.renameTo(new File(context.getFilesDir().getAbsolutePath() + "/" + "layer" + (selected - 1)));
		
		File f3 = new File(context.getFilesDir().getAbsolutePath() + "/" + "layer_temp");
		f3.renameTo(new File(context.getFilesDir().getAbsolutePath() + "/" + "layer" + selected));
	
		buildLayers();
		
	}
	
	/**
	 * Swaps the files at selected and selected + 1 the same way as moveSelectedUp.
	 */
	public static void moveSelectedDown(){
		
		File f = new File(context.getFilesDir().getAbsolutePath() + "/" + "layer" + (selected + 1));
		f.renameTo(new File(context.getFilesDir().getAbsolutePath() + "/" + "layer_temp"));
		
		File f2 = new File(context.getFilesDir().getAbsolutePath() + "/" + "layer" + (selected));
		f2.renameTo(new File(context.getFilesDir().getAbsolutePath() + "/" + "layer" + (selected + 1)));
		
		File f3 = new File(context.getFilesDir().getAbsolutePath() + "/" + "layer_temp");
		f3.renameTo(new File(context.getFilesDir().getAbsolutePath() + "/" + "layer" + selected));
		
		buildLayers();
		
	}
	
	/**
	 * Shifts the files above the selection down over its file and recomposites; the layers list
	 * and selected are left as they are.
	 */
	public static void deleteSelected(){
		moveAllDown();
		buildLayers();
	}
	
	
	/**
	 * Redraws below from the files at indices 0 to selected - 1 and top from the files above, each
	 * through its Layer's drawImage in order. It then loads the selected layer into image. When
	 * one side has no layers it is not erased, and draw skips it by the same index checks.
	 */
	public static void buildLayers(){
		
		int i;
		
		if(selected > 0){
			
			
			if(below != null){
				below.eraseColor(Color.argb(0,0,0,0));
			}else{
				below = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
				belowCanvas = new Canvas(below);
			}
			
			
				for(i = 0; i < selected ; i++){
					
					String name = "layer" + i;
					
					try {
						
						FileInputStream fi = context.openFileInput(name);
					
						// Drops the previous decode before the next, so only one full layer bitmap
						// is alive at a time.
						tCanvas = null;
						temp = null;
						System.gc();
						
						temp = BitmapFactory.decodeStream(fi);
						
						Layer layer = layers.get(i);
						
						layer.drawImage(belowCanvas, temp);
						
						fi.close();
					
					} catch (IOException e) {
						
						e.printStackTrace();
					
					}
					
					refreshTemp();
					
				}
			
			
		}
		
		final int size = layers.size();
		
		if(selected < size - 1){
			
			
			if(top != null){
				top.eraseColor(Color.argb(0,0,0,0));
			}else{
				top = Bitmap.createBitmap(Camera.screen_w ,Camera.screen_h, Bitmap.Config.ARGB_8888);
				topCanvas = new Canvas(top);
			}
			
			
				for(i = selected + 1; i < size ; i++){
					
					String name = "layer" + i;
					
					try {
						
						FileInputStream fi = context.openFileInput(name);
					
						tCanvas = null;
						temp = null;
						System.gc();
						
						temp = BitmapFactory.decodeStream(fi);
					
						Layer layer = layers.get(i);
						
						layer.drawImage(topCanvas, temp);
						
						fi.close();
					
					} catch (IOException e) {
						
						e.printStackTrace();
					
					}
					
					refreshTemp();
					
				}
			
			
		}
		
		redrawSelected();
		
	}
	
	/**
	 * Composites background, below, the selected layer and top into temp and writes it as PNG to
	 * the private file "last". The null check covers calls after destroy.
	 */
	public static void saveLast(){
		
		if(temp != null){
			
			temp.eraseColor(Color.argb(0, 0, 0, 0));
			tCanvas.drawColor(background);
			
			if(below != null){
				if(selected > 0){
					tCanvas.drawBitmap(below, 0, 0, null);
				}
			}
					
			Layer selectedLayer = getSelected();
			selectedLayer.drawImage(tCanvas, image);
						
					
					
			if(top != null){
				if(selected < layers.size()){
					tCanvas.drawBitmap(top, 0, 0, null);
				}
			}
				    		
		    Bitmap myImage = temp;
		    String name = "last";
		    Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;
		    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		    myImage.compress(compressor, 100, bytes);
		 
		    try {
				
				FileOutputStream fo = context.openFileOutput(name, Context.MODE_PRIVATE);
				fo.write(bytes.toByteArray());
				fo.flush();
				fo.close();
				
				bytes.flush();
				bytes.close();
				
				
			} catch (IOException e) {
				
				e.printStackTrace();
				
				
			}
		    
		    
		}
		
	}
	
	
	/**
	 * Waits until a running save or saveUndo on another thread clears saving, then drops every
	 * bitmap and canvas. A later init recreates them because it checks each one for null.
	 */
	public static void destroy() {
		
		while(saving){}
		
		
		imageCanvas = null;
		tCanvas = null;
		lastCanvas = null;
		belowCanvas = null;
		topCanvas = null;
		
		top = null;
		below = null;
		last = null;
		image = null;
		
		
		temp  =null;
		
	}


	/**
	 * Scales image (the selected layer only) to the given height, keeping the aspect ratio.
	 * Example: 1080x1920 with height 480 gives r 0.25 and a 270x480 bitmap. The result is the
	 * shared temp, so later work that reuses temp changes it.
	 */
	public static Bitmap getBackgroundForNote(int height) {
		float r = (float)height / Camera.screen_h;
		temp = Bitmap.createBitmap((int)(Camera.screen_w * r) ,height, Bitmap.Config.ARGB_8888);
		tCanvas = new Canvas(temp);
		Matrix m = new Matrix();
		m.setScale(r, r);
		tCanvas.drawBitmap(image, m, null);
		return temp;
	}


	/**
	 * Persists the selected layer's in-memory pixels to its file.
	 */
	public static void returningFromNote() {
		LayersManager.saveLayer();
	}

}
