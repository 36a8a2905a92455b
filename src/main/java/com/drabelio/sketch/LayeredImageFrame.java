/*
 * Keeps the ordered stack of ImageFrame layers that makes up one frame, with index 0 the lowest
 * layer and the last index the top. Raster layers keep their pixels in project files named
 * layer_<id>, with one-eighth-size copies in preview_<id>. Object layers carry an object that is
 * drawn and transformed in place of a file. Edits redraw layers onto Camera-sized bitmaps and
 * write them back as PNG, and several edits then call FrameManager.load. Composites are built from
 * the static MainView bitmaps: createBottom and createTop bake the layers under and over the
 * selected one, and savePreview and the export methods stack these around the selected layer.
 */
package com.drabelio.sketch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.dalvetec.painterfull.Main;

import custom.utils.Debugger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public class LayeredImageFrame extends Frame {

	/**
	 * Divisor for layer previews and thumbnails. A 1600x1200 canvas gives 200x150 images.
	 */
	public static final float THUMB_FACTOR = 8;

	/**
	 * Stacking order: index 0 is drawn first (lowest), as createBottom and createTop rely on.
	 */
	public List<ImageFrame> layers = new LinkedList<ImageFrame>();

	/**
	 * Index into layers of the layer being edited. getSelected and delete clamp it into range.
	 */
	public int selected = 0;
	private int prevId;

	public LayeredImageFrame() {
	}

	
	/**
	 * Starts with a single layer whose id matches the frame id.
	 */
	public LayeredImageFrame(int frameId) {
		this.id = frameId;
		layers.add(new ImageFrame(frameId));
	}

	public LayeredImageFrame(ImageFrame frame) {
		layers.add(frame);
	}

	/**
	 * Copies every layer of other under new ids. The ids are consecutive, starting at
	 * FrameManager.frame after a single getNextFrame call. For each layer, both its layer_ and
	 * preview_ files are copied under the new id.
	 */
	public LayeredImageFrame(LayeredImageFrame other) {
		FrameManager.getNextFrame();
		int next = FrameManager.frame;
		for (ImageFrame f : other.layers) {
			ImageFrame newFrame = new ImageFrame(next);
			newFrame.visible = f.visible;
			newFrame.opacity = f.opacity;
			// Raster layers may carry no object; only an existing object is copied.
			newFrame.object = f.object == null ? null : f.object.copy();
			newFrame.isObject = f.isObject;
			// A failed file copy is only printed, and the new layer is still added.
			try {
				FileManager.duplicate(FileManager.PROJECTS + File.separator + Main.projectName,
										"layer_"+f.id,
										"layer_"+newFrame.id);
				
				FileManager.duplicate(FileManager.PROJECTS + File.separator + Main.projectName,
						"preview_"+f.id,
						"preview_"+newFrame.id);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			layers.add(newFrame);
			next++;
		}
	}

	/**
	 * Written as bit value 1 of the trailing flags short in save, and read back in load.
	 */
	boolean visible = true;
	/**
	 * Bitmap filtering for composites drawn in savePreview and the export methods.
	 */
	private Paint filter = new Paint(Paint.FILTER_BITMAP_FLAG);

	@Override
	public void draw(Canvas canvas) {

	}

	public String getPreviewPath() {
		return "preview";
	}
	
	
	/**
	 * Reads as the frame id followed by "_thumb". loadThumb and delete use this name.
	 */
	public String getThumbPath(){
		return id+"_thumb";
	}

	/**
	 * Never returns null. An empty stack first gets a fresh layer with the next frame id, and
	 * selected is then clamped into range. For example, selected 5 with 3 layers becomes 2, and -1
	 * becomes 0.
	 */
	public ImageFrame getSelected() {
		if (layers.isEmpty()) {
			FrameManager.getNextFrame();
			ImageFrame newFrame = new ImageFrame(FrameManager.frame);
			layers.add(newFrame);
		}
		if(selected > layers.size() - 1){
			selected = layers.size() - 1;
		}
		if(selected < 0){
			selected = 0;
		}
		return layers.get(selected);
	}

	/**
	 * Renders the whole frame as the view shows it, in this order: paper, the baked bottom, the
	 * selected layer, then the baked top. It stores this as a full-size JPEG under getPreviewPath
	 * and as a quarter-size JPEG under that name plus "_thumb". Nothing happens until Camera has a
	 * non-zero size.
	 */
	public void savePreview() {
		Debugger.print("SAVING PREVIEW");
		if (Camera.w != 0 && Camera.h != 0) {
			Bitmap myImage = Bitmap.createBitmap(Camera.w, Camera.h,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(myImage);
			PaperManager.draw(canvas);
			Matrix m = new Matrix();
			if(MainView.bottom != null){
				canvas.drawBitmap(MainView.bottom, m, filter);
			}
			
			// Object layers are drawn live because they have no pixels on the board.
			if(getSelected().isObject){
				canvas.save();
				canvas.concat(m);
				getSelected().draw(canvas);
				canvas.restore();
			}else{
				// Only a fully opaque, visible raster layer can reuse MainView.board directly.
				// Otherwise the layer is drawn so that its opacity and visibility apply.
				if(getSelected().opacity == 1 && getSelected().visible && MainView.board != null){
					canvas.drawBitmap(MainView.board, m, filter);
				}else{
					canvas.save();
					canvas.concat(m);
					getSelected().draw(canvas);
					canvas.restore();
				}
			}
			
			if(MainView.top != null){
				canvas.drawBitmap(MainView.top, m, filter);
			}

			Bitmap.CompressFormat compressor = Bitmap.CompressFormat.JPEG;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			myImage.compress(compressor, 100, bytes);

			FileManager.save(FileManager.PROJECTS + File.separator
					+ Main.projectName, getPreviewPath(), bytes.toByteArray());

			// Quarter size per side, so 1600x1200 becomes 400x300, filtered.
			myImage = Bitmap.createScaledBitmap(myImage,
					myImage.getWidth() / 4, myImage.getHeight() / 4, true);

			bytes = new ByteArrayOutputStream();
			myImage.compress(compressor, 100, bytes);
			FileManager.save(FileManager.PROJECTS + File.separator
					+ Main.projectName, getPreviewPath() + "_thumb", bytes.toByteArray());
		}
	}

	public Bitmap loadPreview() {
		Bitmap myImage = BitmapFactory.decodeStream(FileManager.getFile(
				FileManager.PROJECTS + File.separator + Main.projectName,
				getPreviewPath()));
		return myImage;
	}

	/**
	 * Reads the file named by getThumbPath. If that file is absent, it decodes the full preview
	 * with inSampleSize 8, which gives about one eighth of each side.
	 */
	public Bitmap loadThumb() {
		Bitmap bm = null;
		FileInputStream fileIn = FileManager.getFile(FileManager.PROJECTS + File.separator
				+ Main.projectName, getThumbPath());
		if (fileIn != null) {
			bm = BitmapFactory.decodeStream(fileIn);
		} else {
			BitmapFactory.Options ops = new BitmapFactory.Options();
			ops.inSampleSize = 8;
			bm = BitmapFactory.decodeStream(FileManager.getFile(
					FileManager.PROJECTS
							+ File.separator + Main.projectName,
					getPreviewPath()), null, ops);
		}
		return bm;
	}

	/**
	 * Record layout, with ints big-endian as ByteBuffer writes them by default: 4-byte frame id,
	 * 4-byte layer count, 4-byte selected index, each layer through save2, then a 2-byte flags
	 * short. load must read the fields back in exactly this order.
	 */
	public void save(FileOutputStream fo) throws IOException {
		ByteBuffer dbuf = ByteBuffer.allocate(4);
		dbuf.putInt(id);
		fo.write(dbuf.array());

		dbuf = ByteBuffer.allocate(4);
		dbuf.putInt(layers.size());
		fo.write(dbuf.array());

		dbuf = ByteBuffer.allocate(4);
		dbuf.putInt(selected);
		fo.write(dbuf.array());

		for (ImageFrame f : layers) {
			f.save2(fo);
		}

		dbuf = ByteBuffer.allocate(2);
		short flags = (short) 0;
		if (visible)
			flags = (short) 1;
		dbuf.putShort(flags);
		fo.write(dbuf.array());
	}

	/**
	 * Reads the record that save writes, and the version number decides which fields are present.
	 * The id exists only when version is above 3, and the selected index only from version 6 on.
	 * Each int is gathered one byte at a time into a 4-byte buffer. The method returns early if
	 * the first byte of a field is end of stream.
	 */
	public void load(BufferedInputStream buf, int version) throws IOException {
		ByteBuffer dbuf2;
		int index2 = 0;
		int data = 0;

		if (version > 3) {
			// read id
			dbuf2 = ByteBuffer.wrap(new byte[4]);
			index2 = 0;
			data = buf.read();
			dbuf2.put((byte) data);
			if (data == -1)
				return;
			while (index2 < 3) {
				data = buf.read();
				dbuf2.put((byte) data);
				index2++;
			}
			dbuf2.rewind();
			id = dbuf2.getInt();
		}

		// read layers
		dbuf2 = ByteBuffer.wrap(new byte[4]);
		index2 = 0;
		data = buf.read();
		dbuf2.put((byte) data);
		if (data == -1)
			return;
		while (index2 < 3) {
			data = buf.read();
			dbuf2.put((byte) data);
			index2++;
		}
		dbuf2.rewind();
		int layersSize = dbuf2.getInt();
		Debugger.print("layers = " + layersSize);
		int selectedLayer = 0;
		
		if(version >= 6){
			// read selected
			dbuf2 = ByteBuffer.wrap(new byte[4]);
			index2 = 0;
			data = buf.read();
			dbuf2.put((byte) data);
			if (data == -1)
				return;
			while (index2 < 3) {
				data = buf.read();
				dbuf2.put((byte) data);
				index2++;
			}
			dbuf2.rewind();
			selectedLayer = dbuf2.getInt();
		}

		// read layer data
		for (int i = 0; i < layersSize; i++) {
			// Layers read here are appended to whatever layers already holds.
			ImageFrame s = ImageFrame.load2(buf, version);
			layers.add(s);
		}
		
		// An out-of-range stored index is ignored, leaving selected as it was.
		if(selectedLayer >= 0 && selectedLayer < layers.size()){
			selected = selectedLayer;
		}

		// read flags
		dbuf2 = ByteBuffer.wrap(new byte[2]);
		index2 = 0;
		data = buf.read();
		dbuf2.put((byte) data);
		if (data == -1)
			return;
		// The flags field is two bytes, so only one more byte follows the first.
		while (index2 < 1) {
			data = buf.read();
			dbuf2.put((byte) data);
			index2++;
		}
		dbuf2.rewind();
		short flags = dbuf2.getShort();
		Debugger.print("flags = " + flags);
		visible = (flags == (short) 1);
	}

	/**
	 * Starts from 0, so the result is never negative even if every id is.
	 */
	public int getMaxId() {
		int max = 0;
		max = Math.max(max, id);
		for (ImageFrame f : layers) {
			max = Math.max(max, f.id);
		}
		return max;
	}

	/**
	 * Builds a small thumbnail on a white background. Raster layers decode preview_<id>, falling
	 * back to the full layer_<id> file. Object layers are drawn at one-eighth scale. Returns null
	 * for a raster layer whose files are both missing or undecodable.
	 */
	public Bitmap getLayerThumb(int index) {
		Bitmap temp = null;
		boolean isObject = layers.get(index).isObject;
		if(!isObject){
			FileInputStream fileIn = FileManager.getFile(FileManager.PROJECTS + File.separator
					+ Main.projectName, "preview_" + layers.get(index).id);
			if (fileIn == null) {
				fileIn = FileManager.getFile(FileManager.PROJECTS + File.separator
						+ Main.projectName, "layer_" + this.layers.get(index).id);
			}
			temp = BitmapFactory.decodeStream(fileIn);
		}
		Bitmap thumb = null;
		Canvas thumbCanvas = null;
		if (temp != null) {
			// A decoded image narrower than a quarter of the canvas is taken to be a preview
			// already and is copied at its own size. With Camera.w 1600, a 200-wide preview is
			// copied as is, while a 1600-wide layer file is scaled by 1/8 into 200x150.
			if(temp.getWidth() < Camera.w / 4){
				thumb = Bitmap.createBitmap(temp.getWidth(), temp.getHeight(), Bitmap.Config.ARGB_8888);
				thumbCanvas = new Canvas(thumb);
				thumbCanvas.drawColor(Color.WHITE);
				Matrix m = new Matrix();
				thumbCanvas.drawBitmap(temp, m, null);
			}else{
				thumb = Bitmap.createBitmap((int)(Camera.w / THUMB_FACTOR), (int)(Camera.h / THUMB_FACTOR), Bitmap.Config.ARGB_8888);
				thumbCanvas = new Canvas(thumb);
				thumbCanvas.drawColor(Color.WHITE);
				Matrix m = new Matrix();
				float zoom = 1 / THUMB_FACTOR;
				m.postScale(zoom, zoom);
				thumbCanvas.drawBitmap(temp, m, null);
			}
		} else {
			if(isObject){
				thumb = Bitmap.createBitmap((int)(Camera.w / THUMB_FACTOR), (int)(Camera.h / THUMB_FACTOR), Bitmap.Config.ARGB_8888);
				thumbCanvas = new Canvas(thumb);
				thumbCanvas.drawColor(Color.WHITE);
				thumbCanvas.save();
				thumbCanvas.scale(1 / THUMB_FACTOR, 1 / THUMB_FACTOR);
				layers.get(index).draw(thumbCanvas);
				thumbCanvas.restore();
			}
		}

		if(thumbCanvas != null){
			// hidden layers are hatched with diagonal lines
			if (!layers.get(index).visible || layers.get(index).opacity == 0) {
				Path line = new Path();
				line.moveTo(-Camera.w/16f, 0);
				line.lineTo(0, Camera.h/8f);
				Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				linePaint.setStyle(Paint.Style.STROKE);
				linePaint.setStrokeWidth(1);
				linePaint.setColor(Color.rgb(200, 200, 200));
				for(int l = 0; l < 20; l++){
					thumbCanvas.drawPath(line, linePaint);
					line.offset((Camera.w/8f + Camera.w/16f) / 20f, 0);
				}
			}
		}
		return thumb;
	}

	/**
	 * Removes layers whose id already appears in ids, and records the id of each kept layer in
	 * ids. The frame's own id is added first, so a layer sharing it is also removed. ids is
	 * changed in place, so passing one list across several frames drops ids that are shared
	 * between frames.
	 */
	public void clean(List<Integer> ids) {
		List<ImageFrame> removals = new LinkedList<ImageFrame>();
		ids.add(id);
		for (ImageFrame s : layers) {
			boolean found = false;
			for (Integer i : ids) {
				if (i == s.id) {
					removals.add(s);
					found = true;
					break;
				}
			}
			if (!found) {
				ids.add(s.id);
			}
		}
		// Removal runs after the scan so the list is not changed while it is being iterated.
		for (ImageFrame s : removals) {
			layers.remove(s);
		}
	}

	/**
	 * Deletes the layer_ file and the entry, and keeps selected pointing at the same layer when a
	 * lower one goes. Deleting index 0 while selected is 0 first gives -1, which the later clamp
	 * turns back into 0. An emptied stack gets a fresh layer so getSelected always has one to
	 * return.
	 */
	public void delete(int index) {
		FileManager.delete(FileManager.PROJECTS + File.separator
					+ Main.projectName, "layer_" + this.layers.get(index).id);
		
		layers.remove(index);
		if (index <= selected) {
			selected--;
		}
		if (layers.isEmpty()) {
			FrameManager.getNextFrame();
			layers.add(new ImageFrame(FrameManager.frame));
		}
		if(selected > layers.size() - 1){
			selected = layers.size() - 1;
		}
		if(selected < 0){
			selected = 0;
		}
		FrameManager.load();
	}

	/**
	 * Inserts the copy at index, which pushes the original up to index+1, and selected always
	 * moves up by one. Object layers get a copied object that is not in editing mode. Raster
	 * layers copy only the layer_ file, so the copy has no preview_ file until one is saved.
	 */
	public void duplicate(int index) {
		FrameManager.getNextFrame();
		ImageFrame newFrame = new ImageFrame(FrameManager.frame);
		ImageFrame oldFrame = layers.get(index);
		if(oldFrame.isObject){
			newFrame.object = oldFrame.object.copy();
			newFrame.object.editing = false;
			newFrame.isObject = true;
		}else{
			try {
				FileManager.duplicate(FileManager.PROJECTS
						+ File.separator + Main.projectName,
						"layer_" + layers.get(index).id,
						"layer_" + newFrame.id);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		layers.add(index, newFrame);
		selected++;
		FrameManager.load();
	}

	/**
	 * Draws the layer onto a transparent canvas-size bitmap and turns an object layer into a
	 * raster one. It stores the result as layer_<id> and a one-eighth preview_<id>, and resets the
	 * layer to visible at full opacity. Reads object.editing before checking isObject, so the
	 * layer must carry an object.
	 */
	public void rasterize(int index) {
		Bitmap raster = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
		Canvas rasterCanvas = new Canvas(raster);
		ImageFrame selected = layers.get(index);
		selected.object.editing = false;
		selected.draw(rasterCanvas);
		if(selected.isObject){
			selected.object = null;
			selected.isObject = false;
		}

		Bitmap myImage = raster;
		Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		myImage.compress(compressor, 100, bytes);

		FileManager.save(FileManager.PROJECTS + File.separator
				+ Main.projectName, "layer_"+selected.id, bytes.toByteArray());
		
		myImage = Bitmap.createScaledBitmap(myImage,
				(int)(myImage.getWidth() / THUMB_FACTOR), (int)(myImage.getHeight() / THUMB_FACTOR), false);

		compressor = Bitmap.CompressFormat.PNG;
		bytes = new ByteArrayOutputStream();
		myImage.compress(compressor, 100, bytes);
		
		FileManager.save(FileManager.PROJECTS + File.separator
				+ Main.projectName, "preview_"+selected.id, bytes.toByteArray());

		selected.visible = true;
		selected.opacity = 1;
		FrameManager.load();
	}

	/**
	 * Flattens the layer at index onto the one below it: the lower layer is drawn first, then the
	 * upper one on top. The result replaces the lower layer's files. The lower layer becomes a
	 * visible raster layer at full opacity, and the upper one is then removed through delete.
	 * Index 0 has nothing below it and does nothing.
	 */
	public void mergeDown(int index) {
		if (index > 0) {

			// merge locally
			Bitmap merged = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
			Canvas mergedCanvas = new Canvas(merged);
			ImageFrame bottom = layers.get(index - 1);
			ImageFrame selected = layers.get(index);
			if(bottom.object != null){
				bottom.object.editing = false;
			}
			if(selected.object != null){
				selected.object.editing = false;
			}
			bottom.draw(mergedCanvas);
			selected.draw(mergedCanvas);
			if(bottom.isObject){
				bottom.object = null;
				bottom.isObject = false;
			}
			bottom.visible = true;
			bottom.opacity = 1;

			Bitmap myImage = merged;
			Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			myImage.compress(compressor, 100, bytes);

			FileManager.save(FileManager.PROJECTS + File.separator
					+ Main.projectName, "layer_"+bottom.id, bytes.toByteArray());
			
			myImage = Bitmap.createScaledBitmap(myImage,
					(int)(myImage.getWidth() / THUMB_FACTOR), (int)(myImage.getHeight() / THUMB_FACTOR), false);

			compressor = Bitmap.CompressFormat.PNG;
			bytes = new ByteArrayOutputStream();
			myImage.compress(compressor, 100, bytes);
			
			FileManager.save(FileManager.PROJECTS + File.separator
					+ Main.projectName, "preview_"+bottom.id, bytes.toByteArray());

			delete(index);
			FrameManager.load();
		}
	}

	/**
	 * Object layers are mirrored around the canvas centre. Raster layers are mirrored around their
	 * own image centre onto a canvas-size bitmap and saved with a new preview. A missing or
	 * undecodable file still results in a blank transparent bitmap being written.
	 */
	public void flipHorizontal(int index) {
		ImageFrame selected = layers.get(index);
		if(selected.isObject){
			Matrix m = new Matrix();
			m.setScale(-1, 1, Camera.w/2, Camera.h/2);
			selected.object.transform(m);
		}else{
			Bitmap bit = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bit);
			FileInputStream fileIn = FileManager.getFile(FileManager.PROJECTS
					+ File.separator + Main.projectName, "layer_"
					+ this.layers.get(index).id);
			if (fileIn != null) {
				Bitmap temp = BitmapFactory.decodeStream(fileIn);
				if (temp != null) {
					Matrix m = new Matrix();
					m.setScale(-1, 1, temp.getWidth() / 2, temp.getHeight() / 2);
					canvas.drawBitmap(temp, m, null);
				}
			}
			Bitmap myImage = bit;
			Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			myImage.compress(compressor, 100, bytes);

			FileManager.save(FileManager.PROJECTS + File.separator
					+ Main.projectName, "layer_" + this.layers.get(index).id,
					bytes.toByteArray());
			
			myImage = Bitmap.createScaledBitmap(myImage,
					(int)(myImage.getWidth() / THUMB_FACTOR), (int)(myImage.getHeight() / THUMB_FACTOR), false);

			compressor = Bitmap.CompressFormat.PNG;
			bytes = new ByteArrayOutputStream();
			myImage.compress(compressor, 100, bytes);
			
			FileManager.save(FileManager.PROJECTS + File.separator
					+ Main.projectName, "preview_"+this.layers.get(index).id, bytes.toByteArray());
		}
	}
	
	/**
	 * Same steps as flipHorizontal, but on the vertical axis.
	 */
	public void flipVertical(int index) {
		ImageFrame selected = layers.get(index);

		if(selected.isObject){
			Matrix m = new Matrix();
			m.setScale(1, -1, Camera.w/2, Camera.h/2);
			selected.object.transform(m);
		}else{
			Bitmap bit = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bit);
			FileInputStream fileIn = FileManager.getFile(FileManager.PROJECTS
					+ File.separator + Main.projectName, "layer_"
					+ this.layers.get(index).id);
			if (fileIn != null) {
				Bitmap temp = BitmapFactory.decodeStream(fileIn);
				if (temp != null) {
					Matrix m = new Matrix();
					m.setScale(1, -1, temp.getWidth() / 2, temp.getHeight() / 2);
					canvas.drawBitmap(temp, m, null);
				}
			}
			Bitmap myImage = bit;
			Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			myImage.compress(compressor, 100, bytes);
			
			FileManager.save(FileManager.PROJECTS + File.separator
					+ Main.projectName, "layer_" + this.layers.get(index).id,
					bytes.toByteArray());
			
			myImage = Bitmap.createScaledBitmap(myImage,
					(int)(myImage.getWidth() / THUMB_FACTOR), (int)(myImage.getHeight() / THUMB_FACTOR), false);

			compressor = Bitmap.CompressFormat.PNG;
			bytes = new ByteArrayOutputStream();
			myImage.compress(compressor, 100, bytes);
			
			FileManager.save(FileManager.PROJECTS + File.separator
					+ Main.projectName, "preview_"+this.layers.get(index).id, bytes.toByteArray());
		}
	}

	/**
	 * Bakes the paper and every layer below the selected one into MainView.bottom, so the view can
	 * redraw them as one bitmap. When the lowest layer is selected there is nothing below it, and
	 * bottom is cleared instead.
	 */
	public void createBottom() {
		if (selected != 0) {
			MainView.bottom = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
			Bitmap bottom = MainView.bottom;
			Canvas canvas = new Canvas(bottom);
			PaperManager.draw(canvas);
			for (int i = 0; i < selected; i++) {
				ImageFrame frame = layers.get(i);
				frame.draw(canvas);
			}
			Paint paint = new Paint();
			paint.setAlpha(0);
			canvas.drawPaint(paint);
			return;
		}
		MainView.bottom = null;
	}

	/**
	 * Bakes every layer above the selected one into MainView.top, with no paper. This is cleared
	 * when the top layer is selected.
	 */
	public void createTop() {
		if (selected == layers.size() - 1) {
			MainView.top = null;
		} else {
			MainView.top = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
			Bitmap top = MainView.top;
			Canvas canvas = new Canvas(top);
			for (int i = selected + 1; i < layers.size(); i++) {
				ImageFrame frame = layers.get(i);
				frame.draw(canvas);
			}
		}
	}

	/**
	 * Draws the selected raster layer fully opaque onto MainView.board, which must already exist.
	 * Object layers leave the board untouched.
	 */
	public void createSelected() {
		Canvas canvas = new Canvas(MainView.board);
		ImageFrame frame = getSelected();
		if (!frame.isObject) {
			frame.drawOpaque(canvas);
		}
	}

	/**
	 * Applies the matrix to every layer. Objects transform in place. Raster layers are redrawn
	 * through the matrix from their layer_ files and written back. Their preview_ files are not
	 * rewritten here.
	 */
	public void transform(Matrix matrix) {
		Bitmap bit = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bit);
		for (ImageFrame s : layers) {
			if (s.isObject) {
				s.object.transform(matrix);
				continue;
			}
			// The same scratch bitmap is reused for every layer, so it is cleared first to keep
			// one layer's pixels out of the next.
			bit.eraseColor(Color.TRANSPARENT);
			FileInputStream fileIn = FileManager.getFile(FileManager.PROJECTS
					+ File.separator + Main.projectName, "layer_" + s.id);
			if (fileIn != null) {
				Bitmap temp = BitmapFactory.decodeStream(fileIn);
				if (temp != null) {
					canvas.drawBitmap(temp, matrix, null);
					Bitmap myImage = bit;
					Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					myImage.compress(compressor, 100, bytes);
					FileManager.save(FileManager.PROJECTS + File.separator
							+ Main.projectName, "layer_" + s.id, bytes.toByteArray());
				}
			}
		}
	}

	/**
	 * Writes the board's current pixels as PNG over the selected raster layer's file. Does nothing
	 * for object layers or when there is no board.
	 */
	public void saveLayer() {
		if (MainView.board != null && !getSelected().isObject) {
			Bitmap myImage = MainView.board;
			Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			myImage.compress(compressor, 100, bytes);
			FileManager.save(FileManager.PROJECTS + File.separator
					+ Main.projectName, "layer_" + getSelected().id, bytes.toByteArray());
		}
	}

	/**
	 * Builds fresh ImageFrames from the project's file names. A file named like layer_<n> yields
	 * id n. Names whose part after the first underscore is not an integer, such as layer_5.png,
	 * are skipped.
	 */
	public List<ImageFrame> getLayers() {
		String[] files = FileManager.getFiles(FileManager.PROJECTS + File.separator
				+ Main.projectName, false);
		List<ImageFrame> newLayers = new LinkedList<ImageFrame>();
		for (String file : files) {
			if (file.startsWith("layer")) {
				String idString = file.split("_")[1];
				try {
					int layerId = Integer.parseInt(idString);
					newLayers.add(new ImageFrame(layerId));
				} catch (Exception e) {
				}
			}
		}
		return newLayers;
	}

	/**
	 * Like saveLayer, but writes the given bitmap. MainView.board must still be non-null.
	 */
	public void saveLayer(Bitmap bitmap) {
		if (MainView.board != null && bitmap != null && !getSelected().isObject) {
			Bitmap myImage = bitmap;
			Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			myImage.compress(compressor, 100, bytes);
			FileManager.save(FileManager.PROJECTS + File.separator
					+ Main.projectName, "layer_" + getSelected().id, bytes.toByteArray());
		}
	}

	/**
	 * Writes the board scaled by 1/8 without filtering as preview_<id> of the selected raster
	 * layer.
	 */
	public void saveLayerPreview() {
		if (MainView.board != null && !getSelected().isObject) {
			Debugger.print("success");
			int nw = (int) (MainView.board.getWidth() / THUMB_FACTOR);
			int nh = (int) (MainView.board.getHeight() / THUMB_FACTOR);
			Bitmap myImage = Bitmap.createScaledBitmap(MainView.board, nw, nh, false);
			Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			myImage.compress(compressor, 100, bytes);
			FileManager.save(FileManager.PROJECTS + File.separator
					+ Main.projectName, "preview_" + getSelected().id, bytes.toByteArray());
		}
	}

	public boolean isTop() {
		return selected == layers.size() - 1;
	}

	public boolean isBottom() {
		return selected == 0;
	}

	/**
	 * Works on the frame that FrameManager.getSelected returns, not on this instance's own fields.
	 * It swaps the selected layer with the one above and keeps it selected. The undo history is
	 * cleared first, and then a single undo/redo action is recorded. That action uses the captured
	 * index, so it swaps the same two positions again.
	 */
	public void moveUp() {
		final int selected = FrameManager.getSelected().selected;
		int size = FrameManager.getSelected().layers.size();
		if (selected < size - 1) {
			ActionManager.destroy();
			FrameManager.getSelected().layers.add(selected + 1, FrameManager.getSelected().layers.remove(selected));
			FrameManager.getSelected().selected++;
			FrameManager.load();
			MainView.redraw();
			ActionManager.add(new ActionManager.Action(0) {
				@Override
				public void redo() {
					FrameManager.getSelected().layers.add(selected + 1, FrameManager.getSelected().layers.remove(selected));
					FrameManager.getSelected().selected++;
					FrameManager.load();
					MainView.redraw();
				}

				@Override
				public void undo() {
					FrameManager.getSelected().layers.add(selected, FrameManager.getSelected().layers.remove(selected + 1));
					FrameManager.getSelected().selected--;
					FrameManager.load();
					MainView.redraw();
				}
			});
			Main.handler.sendEmptyMessage(20);
		}
	}

	/**
	 * Mirror of moveUp: swaps the selected layer with the one below it. The undo action puts it
	 * back at the captured index.
	 */
	public void moveDown() {
		final int selected = FrameManager.getSelected().selected;
		if (selected > 0) {
			ActionManager.destroy();
			FrameManager.getSelected().layers.add(selected - 1, FrameManager.getSelected().layers.remove(selected));
			FrameManager.getSelected().selected--;
			FrameManager.load();
			MainView.redraw();
			ActionManager.add(new ActionManager.Action(0) {
				@Override
				public void redo() {
					FrameManager.getSelected().layers.add(selected - 1, FrameManager.getSelected().layers.remove(selected));
					FrameManager.getSelected().selected--;
					FrameManager.load();
					MainView.redraw();
				}

				@Override
				public void undo() {
					FrameManager.getSelected().selected++;
					FrameManager.getSelected().layers.add(selected, FrameManager.getSelected().layers.remove(selected - 1));
					FrameManager.load();
					MainView.redraw();
				}
			});
			Main.handler.sendEmptyMessage(20);
		}
	}

	/**
	 * Removes every layer_ file plus the frame's preview and thumbnail files. preview_<id> files
	 * of individual layers are left alone.
	 */
	public void delete() {
		for (int i = 0; i < layers.size(); i++) {
			FileManager.delete(FileManager.PROJECTS + File.separator
					+ Main.projectName, "layer_" + layers.get(i).id);
		}
		FileManager.delete(FileManager.PROJECTS + File.separator
				+ Main.projectName, getPreviewPath());
		FileManager.delete(FileManager.PROJECTS + File.separator
				+ Main.projectName, getThumbPath());
	}

	// returns the topmost layer with a non-transparent pixel at (x, y)
	public ImageFrame getLayer(int x, int y, boolean isObject) {
		// A 1x1 bitmap is shifted so that (x, y) lands on its only pixel. Layers are then drawn
		// from the top down. A layer is reached only if every layer drawn before it left alpha 0,
		// so the first hit is the topmost. When isObject is true, only object layers are tested.
		// Returns null if nothing is opaque there.
		Bitmap bit = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Canvas bitCanvas = new Canvas(bit);
		bitCanvas.save();
		bitCanvas.translate(-x, -y);
		ImageFrame layer = null;
		for (int i = layers.size() - 1; i >= 0; i--) {
			ImageFrame frame = layers.get(i);
			if (!isObject || frame.isObject) {
				frame.draw(bitCanvas);
				int px = bit.getPixel(0, 0);
				if (Color.alpha(px) > 0) {
					layer = frame;
					break;
				}
			}
		}
		bitCanvas.restore();
		return layer;
	}

	public void prepForExport(int index) {
		saveExport(index);
	}

	/**
	 * Composes white, the baked bottom, the selected layer and the baked top, then saves the
	 * result as JPEG under image_<index>.jpg. resolveAfterExport deletes the same name.
	 */
	public void saveExport(int index) {
		Bitmap myImage = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(myImage);
		canvas.drawColor(Color.WHITE);
		Matrix m = new Matrix();
		if (MainView.bottom != null) {
			canvas.drawBitmap(MainView.bottom, m, filter);
		}
		canvas.save();
		canvas.concat(m);
		getSelected().draw(canvas);
		canvas.restore();
		if (MainView.top != null) {
			canvas.drawBitmap(MainView.top, m, filter);
		}
		Bitmap.CompressFormat compressor = Bitmap.CompressFormat.JPEG;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		myImage.compress(compressor, 100, bytes);
		FileManager.save(FileManager.PROJECTS + File.separator
				+ Main.projectName, "image_" + getFormattedNumber(index) + ".jpg", bytes.toByteArray());
	}

	/**
	 * Composes in the same order as saveExport and returns the bitmap unsaved. When createBottom
	 * has run with a layer above the lowest one selected, the bottom bitmap already holds the
	 * paper. So keepBack=false leaves the background transparent only when nothing is baked below.
	 */
	public Bitmap getExport(boolean keepBack, boolean isPNG) {
		Debugger.print("keepback = " + keepBack);
		Bitmap myImage = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(myImage);
		if (keepBack) {
			PaperManager.draw(canvas);
		}
		Debugger.print("Bottom is null : " + (MainView.bottom == null));
		Matrix m = new Matrix();
		if (MainView.bottom != null) {
			canvas.drawBitmap(MainView.bottom, m, filter);
		}
		canvas.save();
		canvas.concat(m);
		getSelected().draw(canvas);
		canvas.restore();
		Debugger.print("top is null : " + (MainView.top == null));
		if (MainView.top != null) {
			canvas.drawBitmap(MainView.top, m, filter);
		}
		return myImage;
	}

	public void resolveAfterExport(int index) {
		FileManager.delete(FileManager.PROJECTS + File.separator
				+ Main.projectName, "image_" + index + ".jpg");
	}

	private String getFormattedNumber(int index) {
		return "" + index;
	}

	/**
	 * Match is by id only, not by object identity.
	 */
	public boolean has(ImageFrame linkedLayer) {
		for (ImageFrame layer : layers) {
			if (layer.id == linkedLayer.id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when this frame has more layers than other, or any of its layer ids is missing from
	 * other. For example, ids {1,2} against {1,2,3} give false, while {1,4} against {1,2,3} give
	 * true.
	 */
	public boolean isDifferentThan(LayeredImageFrame other) {
		if (layers.size() <= other.layers.size()) {
			for (ImageFrame layer : layers) {
				boolean found = false;
				for (ImageFrame otherLayer : other.layers) {
					if (otherLayer.id == layer.id) {
						found = true;
						break;
					}
				}
				if (!found) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Draws one layer alone onto a transparent canvas-size bitmap.
	 */
	public Bitmap getLayer(int index) {
		Bitmap temp = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(temp);
		layers.get(index).draw(canvas);
		return temp;
	}

	/**
	 * Only the first raster layer decides the canvas size, and object layers are skipped.
	 */
	public void updateCanvasSizeFromImage() {
		for (ImageFrame c : layers) {
			if(!c.isObject){
				c.updateCanvasSizeFromImage();
				break;
			}
		}
	}

	/**
	 * Drops the cached thumbnails of all layers.
	 */
	public void destroyThumbs() {
		for(ImageFrame layer: layers){
			layer.thumb = null;
		}
	}

}
