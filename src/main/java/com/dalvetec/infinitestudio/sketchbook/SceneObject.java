/*
 * Holds one image placed on the sketch canvas, loaded from a file path in loc or, when loc is
 * null, from a bundled drawable chosen by objectId. The image is placed by its center (tx, ty), a
 * rotation in degrees and a scale for each axis, and a negative scaleX mirrors it. onDown decides
 * whether a gesture owns the object. onMove drags it, onUp mirrors it after a tap, and the
 * multi-touch handlers pinch, rotate and move it relative to the state saved in onMultiDown. Every
 * draw overload applies the same translate, rotate and scale order and tints with a MULTIPLY color
 * filter. The binary and text save/load pairs must call create() once the source is known and
 * before transform values are set, because create() resets them.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public class SceneObject {
	/**
	 * Distance in pixels a single finger must travel from the press point before the gesture
	 * counts as a drag rather than a tap.
	 */
	public static final int TOUCH_SIZE = 20;
	public float tx, ty, scaleX, scaleY, angle;
	/**
	 * width and height are the image's intrinsic size, set by create(), and define an
	 * untransformed rectangle centered on the origin.
	 */
	private int width, height, downX, downY, prevX, prevY;
	/**
	 * Snapshot of position, rotation, scale and finger geometry taken at gesture start, so each
	 * move is computed from it rather than added up step by step.
	 */
	private float downTX, downTY, downDeg, downScaleX, downScaleY, downMag, downAngle;
	public int objectId;
	/**
	 * down means the current gesture started on this object; update is cleared by onMultiUp; move
	 * means the gesture became a drag.
	 */
	private boolean down = false, update, move;
	/**
	 * Sampled during a drag: speed in pixels per millisecond and direction as returned by
	 * Line.getAngle.
	 */
	private float direction, speed;
	private long prevTime;
	private boolean flinging;
	public String loc = null;
	public boolean editing = false;
	
	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public float opacity = 1.0f;
	
	/**
	 * The white tint leaves the image's colors unchanged under the MULTIPLY filter used when
	 * drawing.
	 */
	private void init(){
		stroke.setColor(0xffcccccc);
		stroke.setDither(true);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeJoin(Paint.Join.ROUND);
		stroke.setStrokeCap(Paint.Cap.ROUND);
		stroke.setStrokeWidth(3f);
		stroke.setShadowLayer(2, 1, 1, 0xff444444);
		
		paint.setColor(0xffffffff);
	}
	
	
	public SceneObject(){
		
	}
	
	public SceneObject(int objectId){
		this.objectId = objectId;
		
		create();
	}
	public SceneObject(String loc){
		this.loc = loc;
		
		create();
	}
	
	/**
	 * Loads the image only to read its intrinsic size, then centers the object on the Camera view
	 * with identity rotation and scale.
	 */
	public void create(){
		final BitmapDrawable dr;
		if(loc != null){
			dr = new BitmapDrawable(Main.res, create(loc));
		}else{
			dr = (BitmapDrawable) Main.res.getDrawable(SceneObjectManager.getObject(objectId));
		}
		width = dr.getIntrinsicWidth();
		height = dr.getIntrinsicHeight();
		tx = Camera.w/2;
		ty = Camera.h/2;
		this.scaleX = 1;
		this.scaleY = 1;
		this.angle = 0;
		init();
	}
	
	/**
	 * Records start state even when the touch misses, and returns true only when the point lies
	 * inside the transformed image.
	 */
	public boolean onDown(int x, int y){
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
	
	public boolean onMove(int x, int y){
		if(!down) return false;
		
		if(update){
			// Until a drag starts, prevX/prevY still hold the press point. Down at (100,100) then
			// (112,116) gives distance 20, still a tap; (113,117) gives about 21.2 and starts the
			// drag.
			if(!move && UsefulMethods.dist(prevX, prevY, x, y) > TOUCH_SIZE){
				move = true;
			}
			if(move){
				// Offset from the press point keeps the grabbed spot under the finger instead of
				// snapping the center to it.
				tx = downTX+(x-downX);
			    ty = downTY+(y-downY);
			    long t = System.currentTimeMillis();
			    long dt = t-prevTime;
			    // Velocity is sampled only after more than 20 ms, avoiding huge speeds from tiny
			    // intervals; 30 px over 25 ms gives 1.2 px/ms.
			    if(dt > 20){
				    Line line = new Line(prevX, prevY, x, y);
				    float d = line.getLength();
				    speed = d/(float)dt;
				    direction = line.getAngle();
				    prevTime = t;
			    }
			    prevX = x;
			    prevY = y;
			}
		}
		return down;
	}
	
	public boolean onUp(){
		if(!down) return false;

		boolean oldDown = down;
		down = false;
		// A press that never became a drag toggles the horizontal mirror. A fling starts only if
		// no second finger was lifted, since onMultiUp clears update.
		if(!move){
			scaleX *= -1;
		}else if(update && oldDown){
			flinging = true;
		}
		return oldDown;
	}
	
	/**
	 * A second finger is honored only if the first landed on the object. Setting move stops the
	 * final onUp from treating the gesture as a tap.
	 */
	public boolean onMultiDown(int x1, int y1, int x2, int y2){
		if(!down) return false;
		
		this.move = true;
		flinging = false;
		Line line = new Line(x1, y1, x2, y2);
		downTX = tx;
		downTY = ty;
		downDeg = angle;
		downScaleX = scaleX;
		downScaleY = scaleY;
		Point center = line.getCenter();
		downX = (int)center.x;
		downY = (int)center.y;
		downMag = line.getLength();
		// Converted to degrees to match angle and Canvas.rotate.
		downAngle = (float)Math.toDegrees(line.getAngle());
		return down;
	}
	
	public boolean onMultiMove(int x1, int y1, int x2, int y2){
		if(!down) return false;

		Line line = new Line(x1, y1, x2, y2);
		Point center = line.getCenter();
	    // The int casts truncate position and angle to whole units. Scale follows the
	    // finger-distance ratio: 100 px apart at start and 150 px now turns scale 1 into 1.5.
	    tx = (int) (downTX+(center.x-downX));
	    ty = (int) (downTY+(center.y-downY));
	    angle = (int) (downDeg+((float)Math.toDegrees(line.getAngle())-downAngle));
		scaleX = downScaleX*(line.getLength()/downMag);
		scaleY = downScaleY*(line.getLength()/downMag);
		return down;
	}
	
	/**
	 * Clearing update stops the remaining finger's onMove from dragging against the two-finger
	 * snapshot and stops onUp from starting a fling.
	 */
	public boolean onMultiUp(){
		boolean result = false;
		if(down){
			update = false;
			result = down;
		}
		return result;
	}
	
	/**
	 * Each call decodes the file again or fetches the resource again. Centered bounds make
	 * rotation and scale pivot on the image center. Alpha is restored to 255 after drawing.
	 */
	public void draw(Canvas c){
		c.save();
		c.translate(tx, ty);
		c.rotate(angle);
		c.scale(scaleX, scaleY);
		if(loc != null){
			BitmapDrawable bd = new BitmapDrawable(Main.res, create(loc));
			bd.setColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY);
			bd.setBounds(-width/2, -height/2, width/2, height/2);
			bd.setAlpha((int)(opacity*255f));
			bd.draw(c);
			bd.setAlpha(255);
		}else{
			Drawable dr = Main.res.getDrawable(SceneObjectManager.getObject(objectId));
			dr.setColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY);
			dr.setBounds(-width/2, -height/2, width/2, height/2);
			
			dr.setAlpha((int)(opacity*255f));
			dr.draw(c);
			dr.setAlpha(255);
		}
		c.restore();
	}
	
	/**
	 * Applies the inverse transform to the touch point (untranslate, unrotate, unscale) and tests
	 * it against the centered rectangle. With tx=100, angle 0, scale 2 and width 50, touch x=140
	 * maps to 20, which is inside ±25.
	 */
	public boolean contains(int x, int y){
		Point xy = new Point(x, y);
		Matrix m = new Matrix();
		m.setTranslate(-tx, -ty);
		m.postRotate(-angle);
		m.postScale(1f/scaleX, 1f/scaleY);
		xy.transform(m);
		RectF rect = new RectF(-width/2, -height/2, width/2, height/2);
		return rect.contains(xy.x, xy.y);
	}
	
	/**
	 * First decodes bounds only, then picks a power-of-two sample size so the smaller side is at
	 * most Camera.w/2. With Camera.w 1080 and a 3000x2000 image, the limit is 540: 2000/2=1000 is
	 * too large, so sampleSize becomes 4 (500). A null path returns null.
	 */
	public Bitmap create(String imagePath){
		Bitmap bitmap = null;
		if(imagePath != null){
			BitmapFactory.Options bfo = new BitmapFactory.Options();
			bfo.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, bfo);
			bfo.inJustDecodeBounds = false;
			int minSize = Math.min(bfo.outWidth, bfo.outHeight);
			int sampleSize = 1;
			if (minSize > Camera.w/2) {
				sampleSize = 2;
				while (minSize / sampleSize > Camera.w/2) sampleSize *= 2;
			}
			bfo.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeFile(imagePath, bfo);
		}
		return bitmap;
	}
	
	/**
	 * Returns the axis-aligned bounds of the transformed image rectangle, built in the same
	 * scale-rotate-translate order as draw, as a one-element list.
	 */
	public StrokeResult getStrokeResult(){
		PathTracer path = new PathTracer();
		path.moveTo(-width/2, -height/2);
		path.lineTo(width/2, -height/2);
		path.lineTo(width/2, height/2);
		path.lineTo(-width/2, height/2);
		path.lineTo(-width/2, -height/2);
		path.close();
		Matrix matrix = new Matrix();
		matrix.setScale(scaleX, scaleY);
		matrix.postRotate(angle);
		matrix.postTranslate(tx, ty);
		path.transform(matrix);
		RectF bounds = new RectF();
		path.computeBounds(bounds, false);
		List<RectF> rects = new LinkedList<RectF>();
		rects.add(bounds);
		return new StrokeResult(rects);
	}
	
	/**
	 * Binary layout, big-endian by ByteBuffer default: id, loc byte length (0 when null), loc
	 * bytes in the default charset, color, then tx, ty, angle, scaleX and scaleY as floats. load
	 * reads the same order.
	 */
	public void save(FileOutputStream fo)throws IOException{
		fo.write(ByteBuffer.allocate(4).putInt(objectId).array());
		if(loc == null){
			fo.write(ByteBuffer.allocate(4).putInt(0).array());
		}else{
			fo.write(ByteBuffer.allocate(4).putInt(loc.getBytes().length).array());
			fo.write(loc.getBytes());
		}
		fo.write(ByteBuffer.allocate(4).putInt(paint.getColor()).array());
		fo.write(ByteBuffer.allocate(4).putFloat(tx).array());
		fo.write(ByteBuffer.allocate(4).putFloat(ty).array());
		fo.write(ByteBuffer.allocate(4).putFloat(angle).array());
		fo.write(ByteBuffer.allocate(4).putFloat(scaleX).array());
		fo.write(ByteBuffer.allocate(4).putFloat(scaleY).array());
	}
	
	/**
	 * Each 4-byte field is read byte by byte, and only its first byte is checked for end of
	 * stream, which returns the partly filled object. create() runs after id and loc but before
	 * the transform fields, because it resets them.
	 */
	public static SceneObject load(BufferedInputStream buf, int version)throws IOException{
		SceneObject object = new SceneObject();
		int read;
		ByteBuffer buffer = ByteBuffer.wrap(new byte[4]);
		read = buf.read();
		buffer.put((byte)read);
		if(read == -1) return object;
		for(int i=1;i<4;i++){
			buffer.put((byte)buf.read());
		}
		((Buffer)buffer).rewind();
		object.objectId = buffer.getInt();
		Debugger.print("Object Id = "+object.objectId);
		
		buffer = ByteBuffer.wrap(new byte[4]);
		read = buf.read();
		buffer.put((byte)read);
		if(read == -1) return object;
		for(int i=1;i<4;i++){
			buffer.put((byte)buf.read());
		}
		((Buffer)buffer).rewind();
		int size = buffer.getInt();
		Debugger.print("size = "+size);
		// A size of 0 leaves loc null, so the image comes from objectId.
		if(size > 0){
			buffer = ByteBuffer.wrap(new byte[size]);
			read = buf.read();
			buffer.put((byte)read);
			if(read == -1) return object;
			for(int i=1;i<size;i++){
				buffer.put((byte)buf.read());
			}
			((Buffer)buffer).rewind();
			// Decoded with the default charset, matching getBytes() in save.
			object.loc = new String(buffer.array());
			Debugger.print("loc = "+object.loc);
		}
		
		object.create();
		
		buffer = ByteBuffer.wrap(new byte[4]);
		read = buf.read();
		buffer.put((byte)read);
		if(read == -1) return object;
		for(int i=1;i<4;i++){
			buffer.put((byte)buf.read());
		}
		((Buffer)buffer).rewind();
		object.paint.setColor(buffer.getInt());
		Debugger.print("color = "+object.paint.getColor());
		
		buffer = ByteBuffer.wrap(new byte[4]);
		read = buf.read();
		buffer.put((byte)read);
		if(read == -1) return object;
		for(int i=1;i<4;i++){
			buffer.put((byte)buf.read());
		}
		((Buffer)buffer).rewind();
		object.tx = buffer.getFloat();
		Debugger.print("tx = "+object.tx);

		buffer = ByteBuffer.wrap(new byte[4]);
		read = buf.read();
		buffer.put((byte)read);
		if(read == -1) return object;
		for(int i=1;i<4;i++){
			buffer.put((byte)buf.read());
		}
		((Buffer)buffer).rewind();
		object.ty = buffer.getFloat();
		Debugger.print("ty = "+object.ty);
		
		buffer = ByteBuffer.wrap(new byte[4]);
		read = buf.read();
		buffer.put((byte)read);
		if(read == -1) return object;
		for(int i=1;i<4;i++){
			buffer.put((byte)buf.read());
		}
		((Buffer)buffer).rewind();
		object.angle = buffer.getFloat();
		Debugger.print("angle = "+object.angle);
		
		buffer = ByteBuffer.wrap(new byte[4]);
		read = buf.read();
		buffer.put((byte)read);
		if(read == -1) return object;
		for(int i=1;i<4;i++){
			buffer.put((byte)buf.read());
		}
		((Buffer)buffer).rewind();
		object.scaleX = buffer.getFloat();
		Debugger.print("scaleX = "+object.scaleX);

		buffer = ByteBuffer.wrap(new byte[4]);
		read = buf.read();
		buffer.put((byte)read);
		if(read == -1) return object;
		for(int i=1;i<4;i++){
			buffer.put((byte)buf.read());
		}
		((Buffer)buffer).rewind();
		object.scaleY = buffer.getFloat();
		Debugger.print("scaleY = "+object.scaleY);
		
		return object;
	}
	
	/**
	 * Maps the object through the matrix by moving its center and a point 10000×(average scale)
	 * along its rotated x axis. The new angle and a uniform scale factor come from that segment.
	 * Example: scale 1 under a 2x matrix gives length 20000, so the factor is 2. A negative scaleX
	 * keeps its sign.
	 */
	public void transform(Matrix matrix){
		float multi = (Math.abs(scaleX)+Math.abs(scaleY))/2f;
		Point a = new Point(tx, ty);
		Point b = new Point((float)(tx+multi*10000f*Math.cos(Math.toRadians(angle))), (float)(ty+multi*10000f*Math.sin(Math.toRadians(angle))));
		a.transform(matrix);
		b.transform(matrix);
		tx = a.x;
		ty = a.y;
		Line line = new Line(a, b);
		angle = (float)Math.toDegrees(line.getAngle());
		multi = line.getLength()/10000f;
		multi /= (Math.abs(scaleX)+Math.abs(scaleY))/2f;
		scaleX *= multi;
		scaleY *= multi;
	}
	
	/**
	 * Tints with the given paint's color instead of this object's, with no opacity applied.
	 */
	public void draw(Canvas c, Paint paint){
		c.save();
		c.translate(tx, ty);
		c.rotate(angle);
		c.scale(scaleX, scaleY);
		if(loc != null){
			BitmapDrawable bd = new BitmapDrawable(Main.res, create(loc));
			bd.setColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY);
			bd.setBounds(-width/2, -height/2, width/2, height/2);
			bd.draw(c);
		}else{
			Drawable dr = Main.res.getDrawable(SceneObjectManager.getObject(objectId));
			dr.setColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY);
			dr.setBounds(-width/2, -height/2, width/2, height/2);
			dr.draw(c);
		}
		c.restore();
	}
	
	/**
	 * create() runs before the transform is copied, since it resets the transform.
	 */
	public SceneObject copy(){
		SceneObject object = new SceneObject();
		object.objectId = objectId;
		object.loc = loc;
		object.create();
		object.paint.setColor(paint.getColor());
		object.tx = tx;
		object.ty = ty;
		object.angle = angle;
		object.scaleX = scaleX;
		object.scaleY = scaleY;
		return object;
	}
	
	/**
	 * Draws a drawable supplied by the caller, which avoids decoding on each frame. Both branches
	 * do the same thing.
	 */
	public void draw(Canvas c, BitmapDrawable bd){
		c.save();
		c.translate(tx, ty);
		c.rotate(angle);
		c.scale(scaleX, scaleY);
		if(loc != null){
			bd.setColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY);
			bd.setBounds(-width/2, -height/2, width/2, height/2);
			bd.setAlpha((int)(opacity*255f));
			bd.draw(c);
			bd.setAlpha(255);
		}else{
			bd.setColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY);
			bd.setBounds(-width/2, -height/2, width/2, height/2);
			
			bd.setAlpha((int)(opacity*255f));
			bd.draw(c);
			bd.setAlpha(255);
		}
		c.restore();
	}
	
	public Drawable getDrawable(){
		Drawable dr;
		if(loc != null){
			dr = new BitmapDrawable(Main.res, create(loc));
		}else{
			dr = Main.res.getDrawable(SceneObjectManager.getObject(objectId));
		}
		return dr;
	}
	
	/**
	 * A file image is subsampled as in create(String). A resource is decoded with BitmapFactory
	 * defaults.
	 */
	public Bitmap getBitmap(){
		if(loc != null){
			return create(loc);
		}else{
			return BitmapFactory.decodeResource(Main.res, SceneObjectManager.getObject(objectId));
		}
	}
	
	/**
	 * A null bitmap falls back to draw(c). Otherwise the bitmap is drawn centered at its own pixel
	 * size, with opacity but without the color tint.
	 */
	public void draw(Canvas c, Bitmap bitmap){
		if(bitmap == null){
			draw(c);
		}else{
			c.save();
			c.translate(tx, ty);
			c.rotate(angle);
			c.scale(scaleX, scaleY);
			Paint paint = new Paint();
			paint.setAlpha((int)(opacity*255));
			c.drawBitmap(bitmap, -bitmap.getWidth()/2, -bitmap.getHeight()/2, paint);
			c.restore();
		}
	}

	/**
	 * Three-line text record; a null loc is written as the literal "null".
	 */
	public void save(FileWriter fw) throws IOException {
		fw.write("OBJECT: "+loc);
		fw.write(System.getProperty("line.separator"));
		fw.write("OBJECT_DETAIL: "+objectId+" "+tx+" "+ty+" "+angle+" "+scaleX+" "+scaleY);
		fw.write(System.getProperty("line.separator"));
		fw.write("END-OBJECT");
		fw.write(System.getProperty("line.separator"));
	}
	
	/**
	 * line must contain "OBJECT: ". Reads until END-OBJECT or end of stream. A detail line needs
	 * six values separated by single spaces, or it is skipped. If parsing fails partway, the
	 * fields parsed before it keep their new values, and the color is reset to white.
	 */
	public void load(String line, BufferedReader br)throws IOException{
		String[] objectParts = line.split("OBJECT: ");
		if(objectParts.length > 0){
			// The literal "null" written by save maps back to a resource-backed object.
			loc = "null".equals(objectParts[1]) ? null : objectParts[1];
			if(loc != null) create();
		}
		String nextLine = "";
		boolean stop = false;
		while(!stop && (nextLine = br.readLine()) != null){
			if(nextLine.startsWith("END-OBJECT")){
				Debugger.print(nextLine);
				stop = true;
				break;
			}else if(nextLine.startsWith("OBJECT_DETAIL: ")){
				Debugger.print(nextLine);
				String[] detailParts = nextLine.split("OBJECT_DETAIL: ");
				if(detailParts.length > 1){
					String[] values = detailParts[1].trim().split(" ");
					if(values.length > 5){
						String idValue = values[0].trim();
						String txValue = values[1].trim();
						String tyValue = values[2].trim();
						String angleValue = values[3].trim();
						String scaleXValue = values[4].trim();
						String scaleYValue = values[5].trim();
						try{
							objectId = Integer.parseInt(idValue);
							if(loc == null) create();
							tx = Float.parseFloat(txValue);
							ty = Float.parseFloat(tyValue);
							angle = Float.parseFloat(angleValue);
							scaleX = Float.parseFloat(scaleXValue);
							scaleY = Float.parseFloat(scaleYValue);
							paint.setColor(0xffffffff);
						}catch(Exception e){
							
						}
					}
				}
			}
		}
	}
}
