/*
 * Shows a picture as a floating card over the screen that can be dragged, flung, pinched, rotated
 * and tapped to open. init decodes the file downsampled, saves a PNG thumbnail, builds a border
 * outline and centres the card. onDown hit-tests through the inverse of the draw transform. onMove
 * drags once the finger has moved past a threshold. onUp either opens the full view for a tap or
 * starts a fling that draw animates frame by frame. The multi-touch methods pan, rotate and zoom
 * from a snapshot taken at the second touch. save and load persist the file path and placement as
 * three text lines.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Message;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class ReferenceImage {
	
	private int w, h;
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint boarder = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Untransformed bounds of the decoded bitmap; contains tests against it and the border path is
	 * built from it.
	 */
	private Rect frame = new Rect();
	private int tx, ty;
	/**
	 * Snapshot of position and touch point at gesture start, so moves are offsets from this rather
	 * than accumulated steps.
	 */
	private int downTX, downTY, downX, downY;
	private float downDeg, deg;
	private float downZoom, zoom = 1;
	private float downMag, downAngle;
	private Path path;
	public Bitmap bitmap;
	private boolean down = false;
	/**
	 * Cleared when a second finger lifts, so the remaining finger neither drags nor flings the
	 * card afterwards.
	 */
	private boolean update;
	private boolean move;
	public boolean visible = true;
	public String image;
	public String thumb;
	
	public ReferenceImage(String image) {
		init(image);
	}
	
	public ReferenceImage(){}
	
	private void init(String image) {
		this.image = image;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(this.image, options);
		options.inJustDecodeBounds = false;
		
		// Doubles the sample size until the short side fits 40% of the smaller screen side; a 3000
		// px short side against a 400 px limit tries 1500, 750 and 375, so it settles on 8.
		int inSampleSize = 1;
		int min = Math.min(options.outWidth, options.outHeight);
		int max = (int) Math.min(Camera.screen_w * .4f, Camera.screen_h * .4f);
		w = max;
		if(min > max) {
			for(int i = 2; ; i *= 2) {
				if(min/i <= max) {
					inSampleSize = i;
					break;
				}
			}
		}
		
		options.inSampleSize = inSampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(this.image,options);
		// If decoding fails, init stops here with no bitmap, thumbnail, border path or centred
		// position.
		if(bitmap == null) return;
		w = bitmap.getWidth();
		h = bitmap.getHeight();
		
		String thumbFileName = Sketchbook.getNewThumbName();
		Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.PNG;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(outputFormat, 100, bos);
        FileManager.save(FileManager.getExtraPath(), thumbFileName, bos.toByteArray());
        this.bitmap = bitmap;
		thumb = FileManager.getFilePath(FileManager.getExtraPath(), thumbFileName);
		
		boarder.setColor(Color.BLACK);
		boarder.setShadowLayer(4, 0f, 0f, Color.BLACK);

		frame = new Rect(0, 0, w, h);
		path = new Path();
		path.moveTo(frame.left, frame.top); 
		path.lineTo(frame.right, frame.top); 
		path.lineTo(frame.right, frame.bottom); 
		path.lineTo(frame.left, frame.bottom); 
		path.close();
		
		// Centres the card on screen using its unscaled size.
		tx = (Camera.screen_w/2)-(w/2);
		ty = (Camera.screen_h/2)-(h/2);
		
	}

	private boolean flinging;
	private int prevX, prevY;
	private long prevTime;
	private float speed, direction;
	public boolean onDown(int x, int y) {
		if(visible) {
			flinging = false;
			down = contains(x, y);
			update = true;
			downTX = tx;
			downTY = ty;
			downX = x;
			downY = y;
			move = false;
			prevX = x;
			prevY = y;
			prevTime = System.currentTimeMillis();
			return down;
		}
		return false;
	}

	public boolean onMove(int x, int y) {
		if(visible && down) {
			if(update) {
				// prevX and prevY still hold the down point until dragging starts, so the 20 px
				// threshold is measured from where the finger landed.
				if(move == false && UsefulMethods.dist(prevX, prevY, x, y) > 20) move = true;
				if(move) {
					tx = downTX + (x - downX);
					ty = downTY + (y - downY);
					long t = System.currentTimeMillis();
					long dt = t - prevTime;
					Debugger.print("t = " + t);
					Debugger.print("dt = " + dt);
					// Speed in px/ms and direction in radians are sampled only after more than 20
					// ms, and draw uses them for the fling.
					if(dt > 20) {
						Line line = new Line(prevX, prevY, x, y);
						float d = line.getLength();
						speed = d/dt;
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
	
	/**
	 * Clamps zoom to 0.5–2, maps the image centre through the current transform and shifts tx and
	 * ty so that centre stays on screen; a centre at x = −30 moves right by 30.
	 */
	private void limit() {
		if(zoom < .5f) zoom = .5f;
		if(zoom > 2) zoom = 2;
		
		Point xy = new Point(w/2, h/2);
		Matrix matrix = new Matrix();
		matrix.setTranslate(tx, ty);
		matrix.postRotate(deg, tx + (w/2) * zoom, ty + (h/2) * zoom);
		matrix.postScale(zoom, zoom, tx + (w/2) * zoom, ty + (h/2) * zoom);
		xy.transform(matrix);
		
		int dx = 0;
		int dy = 0;
		if(xy.x < 0) dx = (int) (0f - xy.x);
		if(xy.y < 0) dy = (int) (0f - xy.y);
		if(xy.x > Camera.screen_w) dx = (int) (Camera.screen_w - xy.x);
		if(xy.y > Camera.screen_h) dy = (int) (Camera.screen_h - xy.y);
		tx += dx;
		ty += dy;
	}

	public boolean onUp() {
		if(visible) {
			if(down) {
				boolean ret = down;
				down = false;
				// A touch that never passed the drag threshold counts as a tap and opens the
				// image, while a drag without a pinch ends in a fling.
				if(!move) {
					showImage();
				} else {
					if(update) {
						flinging = true;
					}
				}
				return ret;
			}
		}
		return false;
	}
	
	private void showImage() {
		// Message 294 hands this image to the main handler, which opens it in ReferenceView.
		Message msg = Main.handler.obtainMessage(294);
		msg.obj = this;
		Main.handler.sendMessage(msg);
	}
	
	/**
	 * Acts only when the first finger is already on the card, and records the finger midpoint,
	 * distance and angle in degrees as the baseline.
	 */
	public boolean onMultiDown(int x1, int y1, int x2, int y2) {
		if(visible) {
			if(down) {
				move = true;
				flinging = false;
				Line line = new Line(x1, y1, x2, y2);
				downTX = tx;
				downTY = ty;
				downDeg = deg;
				downZoom = zoom;
				
				Point p = line.getCenter();
				downX = (int) p.x;
				downY = (int) p.y;
				
				downMag = line.getLength();
				downAngle = (float) Math.toDegrees(line.getAngle());
				return down;
			}
		}
		return false;
	}

	public boolean onMultiMove(int x1, int y1, int x2, int y2) {
		if(visible && down) {
			Line line = new Line(x1, y1, x2, y2);
			
			Point p = line.getCenter();
			tx = (int) (downTX + (p.x - downX));
			ty = (int) (downTY + (p.y - downY));
			
			// Rotation is the change in the finger line's angle since the second touch, cut to
			// whole degrees. Zoom scales with finger distance, so fingers moving from 100 px to
			// 150 px apart at zoom 1 give 1.5.
			deg = (int) (downDeg + ((float) Math.toDegrees(line.getAngle()) - downAngle));
			zoom = downZoom * (line.getLength() / downMag);
			
			limit();
			return down;
		}
		return false;
	}
	
	public boolean onMultiUp() {
		if(visible) {
			if(down) {
				update = false;
				return down;
			}
		}
		return false;
	}
	
	public void draw(Canvas canvas) {
		if(visible) {
			if(bitmap == null) bitmap = loadThumb();
			if(bitmap == null) return;
			
			if(flinging) {
				// Each frame takes 0.25 off the speed before moving speed × 10 px along the
				// direction; a speed of 1 moves 7.5, 5, 2.5 and 0 px, then stops.
				speed -= 0.25f;
				if(speed < 0) {
					speed = 0;
					flinging = false;
				}
				
				tx += speed * 10f * Math.cos(direction);
				ty += speed * 10f * Math.sin(direction);
				limit();
			}
			
			Matrix matrix = new Matrix();
			matrix.setTranslate(tx, ty);
			matrix.postRotate(deg, tx + (w/2), ty + (h/2));
			matrix.postScale(zoom, zoom, tx + (w/2), ty + (h/2));
			
			Path tempPath = new Path();
			tempPath.set(path);
			tempPath.transform(matrix);
			// The shadowed border is drawn first so the bitmap covers its inside, leaving only the
			// shadow around the card.
			canvas.drawPath(tempPath, boarder);
			canvas.drawBitmap(bitmap, matrix, paint);
		}
	}

	private Bitmap loadThumb() {
		return BitmapFactory.decodeFile(thumb, null);
	}
	
	/**
	 * Undoes draw's scale, rotation and translation in reverse order, then tests the point against
	 * the untransformed frame.
	 */
	private boolean contains(int x, int y) {
		Matrix matrix = new Matrix();
		matrix.postScale(1f/zoom, 1f/zoom, tx + (w/2), ty + (h/2));
		matrix.postRotate(-deg, tx + (w/2), ty + (h/2));
		matrix.postTranslate(-tx, -ty);
		
		Point xy = new Point(x, y);
		xy.transform(matrix);
		
		return frame.contains((int)xy.x, (int)xy.y);
	}
	
	/**
	 * Decoded again on every call, with an 80% screen limit instead of the card's 40%, for the
	 * full-size view.
	 */
	public Bitmap loadBitmap() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(image, options);
		
		int inSampleSize = 1;
		int min = Math.min(options.outWidth, options.outHeight);
		int max = (int) Math.min(Camera.screen_w * .8f, Camera.screen_h * .8f);
		if(min > max) {
			for(int i = 2; ; i *= 2) {
				if(min/i <= max) {
					inSampleSize = i;
					break;
				}
			}
		}
		
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(image, options);
	}
	
	
	/**
	 * Writes the path line, then visible, tx, ty, zoom and deg separated by spaces, then the end
	 * marker.
	 */
	public void save(FileWriter writer) throws IOException {
		writer.write("REFERENCE-IMAGE: " + image);
		writer.write(System.getProperty("line.separator"));
		writer.write("REFERENCE-IMAGE-DETAIL:" + visible + " " + tx + " " + ty + " " + zoom + " " + deg);
		writer.write(System.getProperty("line.separator"));
		writer.write("END-REFERENCE-IMAGE");
		writer.write(System.getProperty("line.separator"));
	}
	
	public void load(String line, BufferedReader br) throws IOException {
		String key = "REFERENCE-IMAGE: ";
		String[] array1 = line.split(key);
		if(array1.length > 0)
		{
			image = array1[1];
			init(image);
		}
		
		// Reads until the end marker or end of input. A detail line needs at least five fields,
		// and a parse error keeps the fields already assigned and leaves the rest as they were.
		while(true) {
			line = br.readLine();
			if(line == null) break;
			if(line.startsWith("END-REFERENCE-IMAGE")) {
				Debugger.print(line);
				break;
			}
			
			key = "REFERENCE-IMAGE-DETAIL:";
			if(line.startsWith(key)) {
				Debugger.print(line);
				String[] temp = line.split(key);
				if(temp.length > 1) {
					String data = temp[1].trim();
					String[] array3 = data.split(" ");
					if(array3.length > 4) {
						String _visible = array3[0].trim();
						String _tx = array3[1].trim();
						String _ty = array3[2].trim();
						String _zoom = array3[3].trim();
						String _deg = array3[4].trim();
						
						try {
							visible = Boolean.parseBoolean(_visible);
							tx = Integer.parseInt(_tx);
							ty = Integer.parseInt(_ty);
							zoom = Float.parseFloat(_zoom);
							deg = Float.parseFloat(_deg);
						} catch (Exception e) {}
					}
				}
			}
			
		}
		
	}
	
}
