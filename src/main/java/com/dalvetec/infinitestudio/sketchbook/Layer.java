/*
 * One layer of a sketchbook frame, drawn either from a SceneObject or, for raster layers, from the
 * image file "layer_<id>" in the current project's folder, which is decoded again on every draw.
 * Visibility, opacity and a blend mode decide how it is composited: getPaint turns them into a
 * Paint for raster drawing, and object layers pass their opacity to the object just before it
 * draws. The layer goes to disk in three forms: id plus notes (save/load), a versioned binary
 * record (save2/load2), and a text block between "LAYER:" and "END-LAYER" lines. Blend menu
 * entries change mode and then reload the sketchbook.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MenuOption;
import com.dalvetec.infinitestudio.utils.Debugger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

public class Layer extends Frame{
	
	/**
	 * Blend mode codes held in mode; getBlendName, getBlendMode and the blend menu each switch on
	 * these values.
	 */
	public static final int
	NORMAL = 0,
	ADD = 1,
	DARKEN = 3,
	DST_ATOP = 5,
	DST_IN = 6,
	DST_OUT = 7,
	LIGHTEN = 9,
	MULTIPLY = 10,
	OVERLAY = 11,
	SCREEN = 12,
	SRC_ATOP = 14,
	SRC_IN = 15,
	SRC_OUT = 16;
	
	public Bitmap thumb;
	
	/**
	 * Free text written and read only by the id-and-notes form of save and load.
	 */
	String notes = "";
	
	public float opacity = 1.0f;
	public boolean visible = true;
	
	/**
	 * draw and drawOpaque use object only when this is true and object is non-null; otherwise they
	 * read the raster file.
	 */
	public boolean isObject = false;
	public SceneObject object;
	
	int mode = NORMAL;
	public Layer(int id){
		this.id = id;
	}
	public Layer(int id, SceneObject object) {
		this.id = id;
		this.object = object;
		isObject = true;
	}
	
	/**
	 * Copies id, kind, visibility and opacity; the SceneObject reference is shared, not copied,
	 * and mode and notes start at their defaults.
	 */
	public Layer(Layer layer){
		this.id = layer.id;
		this.isObject = layer.isObject;
		this.object = layer.object;
		this.visible = layer.visible;
		this.opacity = layer.opacity;
	}
	
	@Override
	public void draw(Canvas canvas){
		if (visible && opacity > 0){
			if (isObject && object != null){
				// The object takes its opacity from this layer each time it is drawn.
				object.opacity = opacity;
				object.draw(canvas);
			} else {
				// The file is read and decoded on every call; no bitmap is kept between draws.
				FileInputStream in = FileManager.getFile(FileManager.getProjectsPath() + File.separator + Main.projectName, "layer_" + id);
				Bitmap temp = BitmapFactory.decodeStream(in);
				if (in != null){
					try {
						in.close();
					} catch (IOException e){}
				}
				// A missing or undecodable file draws nothing.
				if (temp != null){
					// getPaint returns null for a plain opaque layer, which drawBitmap treats as
					// default drawing.
					Paint paint = getPaint();
					canvas.drawBitmap(temp, 0.0f, 0.0f, paint);
				}
			}
		}
		
	}
	
	/**
	 * Display label for mode; any code not listed reads as Normal.
	 */
	private String getBlendName(){
		String name;
		switch (mode) {
			case ADD:
				name = "Add";
				break;
			case DARKEN:
				name = "Darken";
				break;
			case DST_ATOP:
				name = "Dst Atop";
				break;
			case DST_IN:
				name = "Dst In";
				break;
			case DST_OUT:
				name = "Dst Out";
				break;
			case LIGHTEN:
				name = "Lighten";
				break;
			case MULTIPLY:
				name = "Multiply";
				break;
			case SCREEN:
				name = "Screen";
				break;
			case SRC_ATOP:
				name = "Src Atop";
				break;
			case SRC_IN:
				name = "Src In";
				break;
			case SRC_OUT:
				name = "Src Out";
				break;
			case NORMAL:
			default:
				name = "Normal";
				break;
		 
		}
		
		return name;
	}
	
	/**
	 * The local mode hides the field, so the switch reads this.mode. NORMAL and unlisted codes
	 * return null, which leaves the canvas's default source-over drawing.
	 */
	private Xfermode getBlendMode(){
		Xfermode mode = null;
		switch (this.mode) {
			case DARKEN:
				mode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
				break;
			case DST_ATOP:
				mode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
				break;
			case DST_IN:
				mode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
				break;
			case DST_OUT:
				mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
				break;
			case LIGHTEN:
				mode = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
				break;
			case MULTIPLY:
				mode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
				break;
			case SCREEN:
				mode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
				break;
			case SRC_ATOP:
				mode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
				break;
			case SRC_IN:
				mode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
				break;
			case SRC_OUT:
				mode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
				break;
			case NORMAL:
			default:
				// ADD and OVERLAY are only available on newer platform versions
				if (android.os.Build.VERSION.SDK_INT > 11){
					if (this.mode == ADD){
						mode = new PorterDuffXfermode(PorterDuff.Mode.ADD);
					}
					else if (this.mode == OVERLAY){
						mode = new PorterDuffXfermode(PorterDuff.Mode.OVERLAY);
					}
				}
				break;
		 
		}
		
		return mode;
	}
	
	/**
	 * Adds one entry per blend mode; each click sets mode, reloads the sketchbook so the layer is
	 * composited again, and posts message 20 to Main.handler. Add and Overlay are offered only
	 * under the same platform check getBlendMode uses to build them.
	 */
	public void getBlendOptions(List<MenuOption> options){
		options.add(new MenuOption("Normal", 17){
			@Override
			public void onClicked() {
				mode = NORMAL;
				Sketchbook.load();
				Main.handler.sendEmptyMessage(20);
			}
		});
		if (android.os.Build.VERSION.SDK_INT > 11){
			options.add(new MenuOption("Add", 16){
				@Override
				public void onClicked() {
					mode = ADD;
					Sketchbook.load();
					Main.handler.sendEmptyMessage(20);
				}
			});
		}
		options.add(new MenuOption("Darken", 14){
			@Override
			public void onClicked() {
				mode = DARKEN;
				Sketchbook.load();
				Main.handler.sendEmptyMessage(20);
			}
		});
		options.add(new MenuOption("Dst Atop", 12){
			@Override
			public void onClicked() {
				mode = DST_ATOP;
				Sketchbook.load();
				Main.handler.sendEmptyMessage(20);
			}
		});
		options.add(new MenuOption("Dst In", 11){
			@Override
			public void onClicked() {
				mode = DST_IN;
				Sketchbook.load();
				Main.handler.sendEmptyMessage(20);
			}
		});
		options.add(new MenuOption("Dst Out", 10){
			@Override
			public void onClicked() {
				mode = DST_OUT;
				Sketchbook.load();
				Main.handler.sendEmptyMessage(20);
			}
		});
		options.add(new MenuOption("Lighten", 8){
			@Override
			public void onClicked() {
				mode = LIGHTEN;
				Sketchbook.load();
				Main.handler.sendEmptyMessage(20);
			}
		});
		options.add(new MenuOption("Multiply", 7){
			@Override
			public void onClicked() {
				mode = MULTIPLY;
				Sketchbook.load();
				Main.handler.sendEmptyMessage(20);
			}
		});
		if (android.os.Build.VERSION.SDK_INT > 11){
			options.add(new MenuOption("Overlay", 6){
				@Override
				public void onClicked() {
					mode = OVERLAY;
					Sketchbook.load();
					Main.handler.sendEmptyMessage(20);
				}
			});
		}
		options.add(new MenuOption("Screen", 5){
			@Override
			public void onClicked() {
				mode = SCREEN;
				Sketchbook.load();
				Main.handler.sendEmptyMessage(20);
			}
		});
		options.add(new MenuOption("Src Atop", 3){
			@Override
			public void onClicked() {
				mode = SRC_ATOP;
				Sketchbook.load();
				Main.handler.sendEmptyMessage(20);
			}
		});
		options.add(new MenuOption("Src In", 2){
			@Override
			public void onClicked() {
				mode = SRC_IN;
				Sketchbook.load();
				Main.handler.sendEmptyMessage(20);
			}
		});
		options.add(new MenuOption("Src Out", 1){
			@Override
			public void onClicked() {
				mode = SRC_OUT;
				Sketchbook.load();
				Main.handler.sendEmptyMessage(20);
			}
		});
	}
	
	/**
	 * Writes the id, then the notes' byte length and bytes; ints are big-endian, ByteBuffer's
	 * default order, and load reads the same layout.
	 */
	public void save(FileOutputStream fo) throws IOException {
		fo.write(ByteBuffer.allocate(4).putInt(id).array());
		
		byte[] notes = this.notes.getBytes();
		fo.write(ByteBuffer.allocate(4).putInt(notes.length).array());
		fo.write(notes);
	}

	/**
	 * Reads the record written by save(FileOutputStream). A field whose first byte is end of
	 * stream ends the read, so a short record keeps the values it had before.
	 */
	public void load(BufferedInputStream buf) throws IOException{
		ByteBuffer buffer = ByteBuffer.wrap(new byte[4]);
		int b = buf.read();
		buffer.put((byte) b);
		
		if (b != -1){
		for (int j = 1;j < 4;j++){
			buffer.put((byte) buf.read());
		}
		((Buffer) buffer).rewind();
		id = buffer.getInt();
		Debugger.print("id = " + id);
		
		buffer = ByteBuffer.wrap(new byte[4]);
			b = buf.read();
			buffer.put((byte) b);
			
			if (b != -1){
			for (int j = 1;j < 4;j++){
				buffer.put((byte) buf.read());
			}
			((Buffer) buffer).rewind();
			int sizes = buffer.getInt();
			Debugger.print("size = " + sizes);
			
			// A zero or negative length leaves notes as they were.
			if (sizes > 0){
				buffer = ByteBuffer.wrap(new byte[sizes]);
				b = buf.read();
				buffer.put((byte) b);
				
				if (b != -1){
				for (int j = 1;j < sizes;j++){
					buffer.put((byte) buf.read());
				}
				((Buffer) buffer).rewind();
				// Decoded with the platform default charset, as getBytes() in save encodes it.
				notes = new String(buffer.array());
				Debugger.print("notes = " + notes);
				}
			}
			}
		}
	}
	
	/**
	 * Writes the binary record read by load2: id (4 bytes), visible (2), opacity float (4),
	 * isObject (2), then the object's own data. The object is written only when one exists, and
	 * the flag is written as set only in that case.
	 */
	public void save2(FileOutputStream fo) throws IOException {
		fo.write(ByteBuffer.allocate(4).putInt(id).array());
		
		fo.write(ByteBuffer.allocate(2).putShort(visible ? (short) 1 : (short) 0).array());
		fo.write(ByteBuffer.allocate(4).putFloat(opacity).array());
		fo.write(ByteBuffer.allocate(2).putShort(!(isObject && object != null) ? (short) 0 : (short) 1).array());
		
		if (object != null && isObject){
			object.save(fo);
		}
		
	}

	/**
	 * Reads one save2 record; version decides which fields are present. Up to version 2 only the
	 * id is read; versions 3 and 4 add visible and opacity; above 4 the isObject flag and, when
	 * set, the object's data follow, read by SceneObject.load. Fields not read keep the defaults
	 * of new Layer(0): visible, opacity 1, raster.
	 */
	public static Layer load2(BufferedInputStream buf, int version) throws IOException{
		Layer frame = new Layer(0);
		
		ByteBuffer buffer = ByteBuffer.wrap(new byte[4]);
		int b = buf.read();
		buffer.put((byte) b);
		
		if (b != -1){
		for (int j = 1;j < 4;j++){
			buffer.put((byte) buf.read());
		}
		((Buffer) buffer).rewind();
		frame.id = buffer.getInt();
		Debugger.print("id = " + frame.id);
			
		if (version > 2){
		
		buffer = ByteBuffer.wrap(new byte[2]);
		b = buf.read();
		buffer.put((byte) b);
		
		// End of stream here returns the layer with only the fields read so far.
		if (b == -1){
			return frame;
		}
		for (int j = 1;j < 2;j++){
			buffer.put((byte) buf.read());	
		}
		((Buffer) buffer).rewind();
		short flags = buffer.getShort();
		Debugger.print("flags = " + flags);
		// Only the value 1 means visible; any other short gives a hidden layer.
		frame.visible = flags == 1 ? true : false;
		
		
		buffer = ByteBuffer.wrap(new byte[4]);
		b = buf.read();
		buffer.put((byte) b);
		
		if (b == -1){
			return frame;
		}
		for (int j = 1;j < 4;j++){
			buffer.put((byte) buf.read());
		}
		((Buffer) buffer).rewind();
		frame.opacity = buffer.getFloat();
		Debugger.print("opacity = " + frame.opacity);
		}
		
		if (version > 4){
		
		buffer = ByteBuffer.wrap(new byte[2]);
		b = buf.read();
		buffer.put((byte) b);
		
		if (b != -1){
		for (int j = 1;j < 2;j++){
			buffer.put((byte) buf.read());	
		}
		((Buffer) buffer).rewind();
		short flags = buffer.getShort();
		Debugger.print("flags = " + flags);
		frame.isObject = flags == 1 ? true : false;
			
		if (frame.isObject){
			frame.object = SceneObject.load(buf, version);
		}}}
		}
			return frame;
		}
	
	/**
	 * Draws only object layers, through the given paint; raster layers draw nothing on this path.
	 */
	public void draw(Canvas canvas, Paint paint) {
		if (visible && opacity > 0){ if (isObject && object != null){
			object.opacity = opacity;
			object.draw(canvas, paint);
		}}
	}
	
	/**
	 * getNextFrame runs first, so the new id comes from the advanced Sketchbook.frame plus
	 * layerOffset. The object is deep-copied with copy(), unlike in the copy constructor; mode and
	 * notes are not carried over.
	 */
	public Layer copy(int layerOffset) {
		Sketchbook.getNextFrame();
		Layer layer = new Layer(Sketchbook.frame + layerOffset);
		layer.isObject = isObject;
		if (object != null){
			layer.object = object.copy();
		}
		layer.opacity = opacity;
		layer.visible = visible;
		
		return layer;
	}
	
	public boolean isVisible() {
		// Same test that draw(Canvas) applies before drawing anything.
		return visible && opacity > 0 ? true : false;
	}
	/**
	 * Draws as if opacity were 1: the object's opacity is set to 1 for the call and then restored.
	 * The raster image is centred on the Camera.w x Camera.h canvas, so an 800-wide image on a
	 * 1000-wide canvas starts at x 100, while draw(Canvas) puts it at 0,0.
	 */
	public void drawOpaque(Canvas canvas) {
		if (isObject && object != null){
			object.opacity = 1.0f;
			object.draw(canvas);
			object.opacity = opacity;
		} else {
			FileInputStream in = FileManager.getFile(FileManager.getProjectsPath() + File.separator + Main.projectName, "layer_" + id);
			Bitmap temp = BitmapFactory.decodeStream(in);
			if (in != null){
				try {
					in.close();
				} catch (IOException e){}
			}
			if (temp != null){
				BitmapDrawable bit = new BitmapDrawable(Main.res, temp);
				// center the layer image on the canvas
				int left = (Camera.w - temp.getWidth()) / 2;
				int top = (Camera.h - temp.getHeight()) / 2;
				bit.setBounds(left, top, left + temp.getWidth(), top + temp.getHeight());
				bit.draw(canvas);
			}
		}
	}
	
	public int getAlpha() {
		// Opacity 0.5 gives (int) 127.5 = 127; a hidden layer gives 0 whatever its opacity.
		return visible ? (int) (opacity * 255) : 0;
	}
	
	/**
	 * Null when nothing differs from default drawing: NORMAL mode, opacity exactly 1 and visible.
	 * Otherwise alpha and the blend mode, which may be null, are set; opacity 0.5 in MULTIPLY
	 * gives alpha 127 and a multiply Xfermode.
	 */
	public Paint getPaint() {
		Paint paint = null;
		if (!(mode == NORMAL && opacity == 1 && visible)){
			paint = new Paint();
			paint.setAlpha((int) (!visible ? 0 : (opacity * 255)));
			paint.setXfermode(getBlendMode());
		}
		return paint;
	}
	/**
	 * Any layer with an object draws through the object with temp, whether or not isObject is set;
	 * others fall back to draw(canvas), which applies its own opacity check.
	 */
	public void draw(Canvas canvas, Bitmap temp) {
		if (visible){
			if (object != null){
				object.draw(canvas, temp);
			} else {
				draw(canvas);
			}
		}
	}
	/**
	 * Sets the canvas size from this layer's image file, reading only the image's bounds.
	 */
	public void updateCanvasSizeFromImage() {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inJustDecodeBounds = true;
		FileInputStream fileIn = FileManager.getFile(FileManager.getProjectsPath() + File.separator + Main.projectName, "layer_" + id);
		// inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeStream(fileIn, new Rect(), ops);
		if (fileIn != null){
			try {
				fileIn.close();
			} catch (IOException e){}
		}
		
		Camera.w = ops.outWidth;
		Camera.h = ops.outHeight;
		Debugger.printBorder();
		Debugger.print("WIDTH = " + Camera.w);
		Debugger.print("HEIGHT = " + Camera.h);
		// A size that could not be read, zero or negative, falls back to the screen size.
		if (Camera.w <= 0){
			Camera.w = Camera.screen_w;
		}
		if (Camera.h <= 0){
			Camera.h = Camera.screen_h;
		}
		// Camera.w and Camera.h must be settled before the bitmaps are rebuilt below, because
		// BitmapManager creates them at that size; centring also reads them.
		AspectRatio.bounds = new Rect(0, 0, Camera.w, Camera.h);
		Camera.center();
		Debugger.printBorder();
		Debugger.print("w = " + Camera.w);
		Debugger.print("h = " + Camera.h);
		
		AspectRatio.refreshRect();
		
		//set up bitmaps at the new size
		BitmapManager.clearAll();
		
		ActionManager.createBitmaps();
		
	}
	/**
	 * Text form: a "LAYER: id visible opacity isObject" line, the object's own lines when this is
	 * an object layer, then "END-LAYER"; load(String, BufferedReader) reads it back.
	 */
	public void save(FileWriter writer) throws IOException{
		writer.write("LAYER: "+ id + " " + visible + " " + opacity + " " + isObject);
		writer.write(System.getProperty("line.separator"));
		
		if (isObject && object != null){
			object.save(writer);
		}
		writer.write("END-LAYER");
		writer.write(System.getProperty("line.separator"));
	}
	
	public void load(String first, BufferedReader reader) throws IOException {
		String[] kinds = first.split("LAYER: ");
		if (kinds.length > 1){
			String[] content = kinds[1].trim().split(" ");
			
			// With fewer than four fields all four values stay unchanged.
			if (content.length > 3){
				String idStr = content[0].trim();
				String visStr = content[1].trim();
				String opaStr = content[2].trim();
				String isoStr = content[3].trim();
				
				// Fields are parsed in order, so a bad number stops at that field and keeps the
				// values already set; parseBoolean gives false for anything but "true" in any
				// letter case.
				try {
					id = Integer.parseInt(idStr);
					visible = Boolean.parseBoolean(visStr);
					opacity = Float.parseFloat(opaStr);
					isObject = Boolean.parseBoolean(isoStr);
				} catch(Exception e){}
			}
		}
		
		boolean done = false;
		// Reads until END-LAYER or end of stream. Each OBJECT line creates a new SceneObject that
		// reads its own lines from reader, whatever isObject says; a later OBJECT line replaces an
		// earlier one.
		while(!done){
			String line = reader.readLine();
			
			if (line != null){
				if (line.startsWith("END-LAYER")){
					Debugger.print(line);
					break;
				}
				else if (line.startsWith("OBJECT: ")){
					Debugger.print(line);
					object = new SceneObject();
					object.load(line, reader);
				}
			} else {
				break;
			}
		}
	}
}
