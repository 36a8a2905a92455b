/*
 * Keeps one reference picture that floats over the drawing. It decodes a downsampled copy, saves
 * it as a PNG thumbnail, and lets the user drag, pinch-zoom, rotate and fling it by touch. The
 * touch handlers share the down* snapshot fields: onDown records the start and whether the touch
 * hit the image, the move handlers work out the new offset, angle and zoom from that snapshot, and
 * onUp either posts a tap message or starts a fling that draw slows a little each frame. limit
 * runs after every change to clamp the zoom and keep the image centre on screen. save and load
 * write and read a three-line text record.
 */
package com.drabelio.sketch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvetec.painterfull.Gallery;
import com.dalvetec.painterfull.Main;
import com.dalvetec.painterfull.R;

import custom.utils.Debugger;
import custom.utils.Line;
import custom.utils.Point;
import custom.utils.UsefulMethods;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ReferenceImage {
	
	/**
	 * image is the source file path and thumb is the path of the PNG copy written by init.
	 */
	private String image, thumb;
	private Bitmap bitmap;
	
	boolean visible;
	
	/**
	 * tx and ty are the untransformed top-left corner in screen pixels; w and h are the decoded
	 * bitmap size.
	 */
	private int tx,ty,w,h;
	private float zoom, deg;
	
	private int downTX, downTY, downX, downY;
	private float downZoom, downDeg, downAngle, downMag;
	
	/**
	 * down means the current touch began inside the image, and move means the drag threshold was
	 * passed or a second finger arrived. onMultiUp clears update, and only onDown sets it again.
	 */
	private boolean down = false, move, update;
	private int prevX, prevY;
	private long prevTime;
	/**
	 * speed is in pixels per millisecond, and direction is in radians for draw's cos and sin.
	 */
	private float speed, direction;
	private boolean flinging;
	
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private Paint boarder = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path;
	/**
	 * frame is the image rectangle in local coordinates, starting at (0,0).
	 */
	private Rect frame = new Rect();
		
	public ReferenceImage(){
		zoom = 1;
		visible = true;
	}
	
	public ReferenceImage(String image){
		zoom = 1;
		visible = true;
		
		init(image);
	}
	
	private void init(String image) {
		
		this.image = image;
		
		// A bounds-only pass reads the file's dimensions without allocating pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(this.image, options);
		options.inJustDecodeBounds = false;
		int sizew = options.outWidth;
		int sizeh = options.outHeight;
		int size = Math.min(sizew, sizeh);
		int sample = 1;
		
		// The target is 40% of the shorter screen side. The sample doubles until the shorter image
		// side fits: with a 1080x1920 screen the target is 432, so a 3000 px side gives 1500, 750
		// and then 375, which means sample 8.
		w = (int) Math.min(Camera.screen_w * .4f, Camera.screen_h * .4f);
		
		if(size > w){
			sample = 2;
			while(size / sample > w){
				sample *= 2;
			}
		}
		
		options.inSampleSize = sample;
		
		bitmap = BitmapFactory.decodeFile(this.image, options);
		// If the file can't be decoded, nothing else is set up and no thumbnail is written.
		if(bitmap == null) return;
		
		w = bitmap.getWidth();
		h = bitmap.getHeight();
		
		// The downsampled copy is saved under the "Extra" folder, so that draw and getView can
		// reload it from thumb when bitmap is null.
		String name = FrameManager.getNewThumbName();
		Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, 100, out);
		FileManager.save("Extra", name, out.toByteArray());
		
		this.bitmap = bitmap;
		
		thumb = FileManager.getFilePath("Extra", name);
		
		boarder.setColor(Color.BLACK);
		boarder.setShadowLayer(4, 0, 0, Color.BLACK);
		
		frame = new Rect(0,0,w,h);
		
		// The outline is drawn with the shadowed border paint under the bitmap, so only the shadow
		// shows around the edges.
		path = new Path();
		path.moveTo(frame.left, frame.top);
		path.lineTo(frame.right, frame.top);
		path.lineTo(frame.right, frame.bottom);
		path.lineTo(frame.left, frame.bottom);
		path.close();
		
		// The image starts centred on the screen.
		tx = Camera.screen_w / 2 - w / 2;
		ty = Camera.screen_h / 2 - h / 2;
		
	}

	public boolean onDown(int x, int y) {
		if(visible){
			flinging = false;
			// Clearing flinging stops any running fling. Later moves act only when this first
			// touch hits the image.
			down = contains(x, y);
			update = true;
			
			downTX = tx;
			downTY = ty;
			
			downX = x;
			downY = y;
			
			move = false;
			
			// prevX, prevY and prevTime seed both the drag threshold and the speed sampling.
			prevX = x;
			prevY = y;
			prevTime = System.currentTimeMillis();
			
			return down;
		}
		return false;
	}
	
	public boolean onMove(int x, int y) {
		if(visible && down){
			if(update){
				// Until the finger moves more than 20 px from the down point, the touch still
				// counts as a tap.
				if(!move && UsefulMethods.dist(prevX, prevY, x, y) > 20)
					move = true;	
				if(move){
					// The offset is the snapshot plus the finger's travel since down: with downTX
					// 100, downX 300 and x 350, tx becomes 150.
					tx = (int) (downTX + (x - downX));
					ty = (int) (downTY + (y - downY));
					
					long t = System.currentTimeMillis();
					long dt = t - prevTime;

					Debugger.print("t = " + t);
					Debugger.print("dt = " + dt);
					
					// Speed is sampled only after more than 20 ms. Because prevX and prevY advance
					// on every move but prevTime only on a sample, the speed is the last step's
					// length over the time since the previous sample.
					if(dt > 20){
						Line line = new Line(prevX, prevY, x, y);
						float d = line.getLength();
						speed = d / dt;
						direction = line.getAngle();
						prevTime = t;
					}
					
					prevX = x;
					prevY = y;
					
					limit();
				}
			}
			
			return down;
		}
		return false;
	}
	
	// clamps the zoom and keeps the image centre on screen
	private void limit(){
		
		// Zoom is held between 0.5 and 2.
		if(zoom < .5f) zoom = .5f;
		if(zoom > 2) zoom = 2f;
		
		float x, y;
		
		x = 0;
		y = 0;
		
		Point xy = new Point(w / 2, h / 2);
		Matrix matrix = new Matrix();
		matrix.setTranslate(tx, ty);
		matrix.postRotate(deg, tx + w / 2 * zoom, ty + h / 2 * zoom);
		matrix.postScale(zoom, zoom, tx + w / 2 * zoom, ty + h / 2 * zoom);
		
		xy.transform(matrix);
		
		// The transformed centre is pushed back onto the screen: a centre at x = -30 adds 30 to
		// tx.
		if(xy.x < 0) x = 0 - xy.x;
		if(xy.y < 0) y = 0 - xy.y;
		
		if(xy.x > Camera.screen_w) x = Camera.screen_w - xy.x;
		if(xy.y > Camera.screen_h) y = Camera.screen_h - xy.y;
		
		tx += (int) x;
		ty += (int) y;
	}
	
	public boolean onUp(){
		if(visible && down){
			boolean wasDown = down;
			down = false;
			
			// A touch that never passed the threshold is a tap and opens the preview. A drag
			// flings only if no second finger was lifted during it.
			if(!move)
				showImage();
			else {
				if(update && wasDown){
					flinging = true;
				}
			}
			
			return wasDown;
		}
		
		return false;
	}
	
	private void showImage(){
		// Posts message 94, carrying this object, to Main.handler.
		Message msg = Main.handler.obtainMessage(94);
		msg.obj = this;
		Main.handler.sendMessage(msg);
		
	}

	public boolean onMultiDown(int x1, int y1, int x2, int y2) {
		if(visible && down){
			// Setting move keeps onUp from treating a pinch as a tap. The snapshot stores the
			// transform together with the pinch's centre, length and angle in degrees.
			move = true;
			flinging = false;
			
			Line line = new Line(x1, y1, x2, y2);
			
			downTX = tx;
			downTY = ty;
			downDeg = deg;
			downZoom = zoom;
			
			Point center = line.getCenter();
			
			downX = (int) center.x;
			downY = (int) center.y;
			
			downMag = line.getLength();
			downAngle = (float) Math.toDegrees(line.getAngle());
			
			return down;
		}
		
		return false;
	}

	public boolean onMultiMove(int x1, int y1, int x2, int y2) {
		if(visible && down){
			Line line = new Line(x1, y1, x2, y2);
			Point center = line.getCenter();
			
			// The offset follows the pinch centre, and the rotation is the change in finger angle,
			// cut to whole degrees.
			tx = (int) (downTX + (center.x - downX));
			ty = (int) (downTY + (center.y - downY));
			
			deg = (int) (downDeg + ((float) Math.toDegrees(line.getAngle()) - downAngle));
			// Zoom scales by the ratio of finger distances: downMag 200 and a current length 300
			// with downZoom 1 give 1.5.
			zoom = downZoom * (line.getLength() / downMag);
			
			limit();
			
			return down;
		}
		
		return false;
	}

	public boolean onMultiUp() {
		if(visible && down){
			// With update cleared, onMove ignores the remaining finger and onUp won't fling, until
			// the next onDown.
			update = false;
			
			return down;
		}
		
		return false;
	}
	
	public void draw(Canvas canvas) {
		if(visible){
		
			// If the bitmap is missing, it is reloaded from the saved thumbnail.
			if(bitmap == null)
				bitmap = loadThumb();
			if(bitmap == null) return;
			
			if(flinging){
				// Each frame takes 0.25 from speed and moves speed×10 px: starting at 1 px/ms the
				// steps are 7.5, 5, 2.5 and 0, and then flinging ends. redraw keeps the frames
				// coming.
				speed -= .25f;
				if(speed < 0){
					speed = 0;
					flinging = false;
				}
				
				tx += speed * 10 * Math.cos(direction);
				ty += speed * 10 * Math.sin(direction);
				
				limit();
				MainView.redraw();
			}
			
			// The image is translated, then rotated and scaled about its centre. contains undoes
			// these steps in reverse order.
			Matrix m = new Matrix();
			m.setTranslate(tx, ty);
			m.postRotate(deg, tx + w/2, ty + h/2);
			m.postScale(zoom, zoom, tx + w/2, ty + h/2);
			
			// The outline is copied so the stored path stays in local coordinates.
			Path temp = new Path();
			temp.set(path);
			temp.transform(m);
			
			canvas.drawPath(temp, boarder);
			canvas.drawBitmap(bitmap, m, paint);
		}
	}
	
	private Bitmap loadThumb(){
		return BitmapFactory.decodeFile(thumb, null);
	}
	
	private boolean contains(int x, int y) {
		// transform x and y backwards until its in local spaces
		
		Matrix m = new Matrix();
		// The point is unscaled, unrotated and then untranslated, undoing draw's steps in reverse
		// order.
		m.postScale(1 / zoom, 1 / zoom, tx + w/2, ty + h/2);
		m.postRotate(-deg, tx + w/2, ty + h/2);
		m.postTranslate(-tx, -ty);
		
		Point xy = new Point(x, y);
		xy.transform(m);
		
		return frame.contains((int) xy.x, (int) xy.y);
	}

	public View getView(final Main main, LayoutInflater inflater, int position) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.reference_thumb, null);
		ImageView iv = (ImageView) view.findViewById(R.id.reference_thumb_image);
		
		Gallery.setPressAction(iv, .9f);
		
		// The row thumbnail uses the loaded bitmap when there is one, and otherwise the thumb
		// file.
		if(bitmap != null){
			iv.setImageBitmap(bitmap);
		} else {
			File imgFile = new  File(thumb);
			iv.setImageURI(Uri.fromFile(imgFile));
		}
		
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setPadding(10, 10, 10, 10);
		
		iv.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				final CharSequence[] items = {Strings.get(R.string.convert_to_layer), Strings.get(R.string.delete)};

				AlertDialog.Builder builder = new AlertDialog.Builder(main);
				builder.setTitle(Strings.get(R.string.options));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
				        switch(item){
				        case 0:
				        	{
				        	// Converting ends editing of any current scene object and makes a new
				        	// one from the original file, in editing state.
				        	ImageManager.imageUri = ReferenceImage.this.image;
							
							if(MainView.sceneObject != null){
								MainView.sceneObject.editing = false;
								MainView.sceneObject = null;
							}
							final SceneObject obj = new SceneObject(ImageManager.imageUri);
							obj.editing = true;
							MainView.sceneObject = obj;
							
							// The current frame is saved and the action history cleared before the
							// new layer is inserted.
							FrameManager.save(false);
							ActionManager.destroy();
							
							// The selected index is captured so the undo and redo actions below
							// can insert or remove the layer just above it.
							int selected = FrameManager.getSelected().selected;
							
							FrameManager.getNextFrame();
							// The new image layer goes directly above the selected one and becomes
							// the selection.
							FrameManager.getSelected().layers.add(selected + 1, new ImageFrame(FrameManager.frame, obj));
							FrameManager.getSelected().selected++;
							
							ActionManager.add(new ActionManager.Action(0){
	
								@Override
								public void redo() {
									FrameManager.getNextFrame();
									FrameManager.getSelected().layers.add(selected + 1, new ImageFrame(FrameManager.frame));
									FrameManager.getSelected().selected = selected + 1;
								}
	
								@Override
								public void undo() {
									FrameManager.getSelected().selected = selected;
									FrameManager.getSelected().layers.remove(selected + 1);
								}
								
							});
							
							FrameManager.load();
							
							MainView.redraw();

							obj.paint.setColor(Color.WHITE);
							
	
							Main.handler.sendEmptyMessage(80);
							Main.handler.sendEmptyMessage(20);
							// After conversion this reference is taken out of FrameManager.images.
							FrameManager.images.remove(ReferenceImage.this);
							Main.handler.sendEmptyMessage(93);
							
							break;
				        	}
				        case 1:
				        	{
				        	AlertDialog.Builder alert = new AlertDialog.Builder(main);
							alert.setMessage(Strings.get(R.string.delete_reference));
	
							alert.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Only the yes button removes the reference.
								FrameManager.images.remove(ReferenceImage.this);
								Main.handler.sendEmptyMessage(91);
							}
							});
	
							alert.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
							});
	
							alert.show();
				        	}
				        }
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();	
				
			}
			
		});
		
		ImageView vis = (ImageView) view.findViewById(R.id.eye_button);
		Gallery.setPressAction(vis, .8f);
		vis.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// The visibility flips between a save and a load of the current frame. The icon
				// shows the state from when this row was built.
				FrameManager.save(false);
				visible = !visible;
				FrameManager.load();
				Main.handler.sendEmptyMessage(91);
			}
			
		});
		vis.setImageResource(visible ? R.drawable.layers_vis_button_active : R.drawable.layers_vis_button);
		
		return view;
	}

	/**
	 * Decodes a larger copy for the full preview, targeting 80% of the shorter screen side.
	 */
	public Bitmap loadBitmap() {
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(image, options);
		options.inJustDecodeBounds = false;
		int sizew = options.outWidth;
		int sizeh = options.outHeight;
		int size = Math.min(sizew, sizeh);
		int sample = 1;
		
		// The local w hides the field, so the image's own size is left alone. The sample uses the
		// same power-of-two loop as init, and the method returns null if decoding fails.
		int w = (int) Math.min(Camera.screen_w * .8f, Camera.screen_h * .8f);
		
		if(size > w){
			sample = 2;
			while(size / sample > w){
				sample *= 2;
			}
		}
		
		options.inSampleSize = sample;
		
		bitmap = BitmapFactory.decodeFile(image, options);
		
		return bitmap;
	}
	
	public void save(FileWriter writer) throws IOException{
		// The record is a path line, a detail line and an end marker, for example
		// "REFERENCE-IMAGE-DETAIL:true 120 340 1.5 30.0", with no space after the colon.
		writer.write("REFERENCE-IMAGE: "+image);
		writer.write(System.getProperty("line.separator"));
		writer.write("REFERENCE-IMAGE-DETAIL:"+visible+" "+tx+" "+ty+" "+zoom+" "+deg);
		writer.write(System.getProperty("line.separator"));
		writer.write("END-REFERENCE-IMAGE");
		writer.write(System.getProperty("line.separator"));
	}

	public void load(String line, BufferedReader reader) throws IOException {
		String s;
		// Splitting the header line on the prefix leaves the path at index 1. init then decodes
		// the image again, writes a new thumbnail and re-centres it, and the detail line overrides
		// that position.
		String[] parts1 = line.split("REFERENCE-IMAGE: ");
		
		if(parts1.length > 0){
			image = parts1[1];
			init(image);
		}
		
		boolean done = false;
		
		// Lines are read until the end marker or end of file, and lines it doesn't recognise are
		// skipped.
		while(!done){
			s = reader.readLine();
			
			if(s == null) break;
			
			if(s.startsWith("END-REFERENCE-IMAGE")) {
				Debugger.print(s);
				break;
			}
			
			if(s.startsWith("REFERENCE-IMAGE-DETAIL:")){
				Debugger.print(s);
				String[] parts = s.split("REFERENCE-IMAGE-DETAIL:");
				if(parts.length > 1){
					String part = parts[1].trim();
					parts = part.split(" ");
					// At least five fields are needed. A parse error stops at that field: earlier
					// fields keep their new values and later ones their old.
					if(parts.length > 4){
						String Svisible = parts[0].trim();
						String Stx = parts[1].trim();
						String Sty = parts[2].trim();
						String Szoom = parts[3].trim();
						String Sdeg = parts[4].trim();
						
						try{
							visible = Boolean.parseBoolean(Svisible);
							tx = Integer.parseInt(Stx);
							ty = Integer.parseInt(Sty);
							zoom = Float.parseFloat(Szoom);
							deg = Float.parseFloat(Sdeg);
						} catch(Exception e){}
					}
				}
				
				
			}
		}
		
	}
	
}
