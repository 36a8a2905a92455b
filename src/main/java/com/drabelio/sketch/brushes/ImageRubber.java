/*
 * Brush that stamps a tinted image repeatedly along the smoothed touch path onto the image layer,
 * optionally textured by the reference thumbnail. onMove passes the growing point list to
 * cubicSmoothSpecial, and each draw walks the path's line segments, placing a stamp every spread
 * pixels and carrying the leftover distance across segments and calls. Each touch is logged with
 * the number of draws since the previous one. redraw replays those touches through onDown, onMove
 * and onUp with the recorded pressure, blend settings and image swapped in. Strokes are saved and
 * parsed as a type, a quoted image name and fields separated by "a".
 */
package com.drabelio.sketch.brushes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;

import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.BlendAttributes;
import com.drabelio.sketch.BrushDialog;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.ImageManager;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Random;
import com.drabelio.sketch.ReferenceImage;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.TouchEvent;

import custom.utils.Line;
import custom.utils.Point;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class ImageRubber extends Brush {

	/**
	 * Stamp spacing as a fraction of the stamp's half-size; draw never lets the spacing fall below
	 * 1 pixel.
	 */
	float baseSpread;

	/**
	 * Distance already carried into the first segment when a draw starts; draw sets it once the
	 * point list is full, and destroy() resets it to 0.
	 */
	float initialOffset;
	int tail;
	int paths;
	int drawCount;
	/**
	 * One of TRANSLATE, ROTATE or RANDOM; it chooses how draw turns each stamp.
	 */
	int rollType;
	
	/**
	 * TRANSLATE leaves stamps unrotated, ROTATE turns them to each line's angle, and RANDOM picks
	 * one random angle per line.
	 */
	public static final int TRANSLATE = 0;
	public static final int ROTATE = 1;
	public static final int RANDOM = 2;
	Paint back;
	Paint stroke;
	/**
	 * Pivot, rotation, translation and scale that drawCursor uses to place the layer preview;
	 * scale starts at 1.
	 */
	int px;
	int py;
	int deg;
	int tx;
	int ty;
	float scale;

	List<TouchEvent> touches = new LinkedList<TouchEvent>();
		
	public ImageRubber(PaintTracer paintTracer, boolean smooth, int rollDirection, float baseSpread, int paths) {
		this.type = BrushManager.IMAGE_RUBBER;
		
		this.baseSpread = 0.5f;
		this.initialOffset = 0f;
		this.tail = 0;
		this.paths = 3;
		this.smooth = smooth;
		paintTracer.setStyle(Paint.Style.STROKE);
		paint.set(paintTracer);
		this.rollType = rollDirection;
		this.baseSpread = baseSpread;
		this.paths = paths;
		back = new Paint(Paint.ANTI_ALIAS_FLAG);
		back.setColor(Color.WHITE);
		back.setDither(true);
		back.setStyle(Paint.Style.FILL);
		
		stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		stroke.setColor(0xffcccccc);
		stroke.setDither(true);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeJoin(Paint.Join.ROUND);
		stroke.setStrokeCap(Paint.Cap.ROUND);
		stroke.setStrokeWidth(3);
		stroke.setShadowLayer(2, 1, 1, 0xff444444);
		scale = 1;
	}

	@Override
	public void onDown(int x, int y) {
		destroy();
		prevX = x;
		prevY = y;
		
		if(blend){
			int blendColor = getBlendColor(x, y, paint.getColor(), (int)(2*paint.getStrokeWidth()), paint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(blendColor), Color.red(blendColor), Color.green(blendColor), Color.blue(blendColor)));
		} 
		
		path.moveTo(prevX, prevY);
		attributes.paint.set(paint);
		points.add(new Point(x, y));
		paint.applyShadowLayer();
		
		touches.add(new TouchEvent(x, y, Pressure.pressure, 0));
	}

	@Override
	public void onMove(int x, int y) {
		points.add(new Point(x, y));
		// Passes all points and the paths count to cubicSmoothSpecial to shape the path that draw
		// walks.
		cubicSmoothSpecial(points, path, paths);
		prevX = x;
		prevY = y;
		
		// Stores the draws made since the previous touch, then restarts the count.
		touches.add(new TouchEvent(x, y, Pressure.pressure, this.drawCount));
		this.drawCount = 0;
		
	}

	@Override
	public Stroke onUp() {
		attributes.blendAttributes.remember();
		// Final touch at the last accepted position, carrying the draws made since the previous
		// touch.
		touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, this.drawCount));

		Stroke stroke =null;
		if(!path.isEmpty()){
			paint.clearShadowLayer();
			stroke = getStroke();
		}
		destroy();
		return stroke;
	}


	@Override
	public void onMultiDown(int x1, int y1, int x2, int y2) {
		destroy();
		if(index == 0)
			Hand.onMultiDown(x1, y1, x2, y2);
	}

	@Override
	public void onMultiMove(int x1, int y1, int x2, int y2) {
		if(index == 0)
			Hand.onMultiMove(x1, y1, x2, y2);
	}

	@Override
	public void onMultiUp() {
		if(index == 0)
			Hand.onMultiUp();
	}

	@Override
	public void draw(Canvas canvas) {
		Canvas stamp = LayersManager.imageCanvas;

		// The smoothed path as groups of straight lines; this local shadows the points field,
		// which is still read below as this.points.
		List<LinkedList<Line>> points = path.getLineSegments();

		float offset = this.initialOffset;
		
		BitmapDrawable bitDrawable = ImageManager.getDrawable();
		
		int color = paint.getColor();
		paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
		// The SRC_IN colour filter paints the drawable's opaque pixels in the brush colour,
		// keeping its shape.
		bitDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		
		// The stamp size depends on pressure at draw time. If this comes to 0, the bitmap size is
		// 0, which Bitmap.createBitmap rejects.
		int size = (int) (paint.getStrokeWidth() * Pressure.pressure);
		bitDrawable.setBounds(-size, -size, size, size);
		
		// E.g. width 20 at pressure 0.5 gives size 10, a stamp 20 pixels across, and with
		// baseSpread 0.5 a spread of 5 pixels.
		int spread = Math.max(1, (int) (this.baseSpread * size));
		
		Bitmap bit = Bitmap.createBitmap(size * 2, size * 2, Bitmap.Config.ARGB_8888);
		Canvas can = new Canvas(bit);
		Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
		// SRC_IN lets the thumbnail show only where the tinted stamp already has pixels, so the
		// stamp keeps its outline.
		pt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
		can.save();
		// The drawable's bounds are centred on the origin, so translating by size puts it in the
		// middle of the 2*size bitmap.
		can.translate(size, size);
		bitDrawable.draw(can);
		can.restore();
		
		if(ReferenceImage.thumb != null)
			can.drawBitmap(ReferenceImage.thumb.getBitmap(), 0, 0, pt);
		
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bit);
		// Each stamp is centred on its placement point and drawn at alpha 100 of 255.
		bitmapDrawable.setBounds(-size, -size, size, size);
		bitmapDrawable.setAlpha(100);
		
		
		for (int i = 0; i < points.size(); i++) {

			LinkedList<Line> collection = points.get(i);
			for (int j = 0; j < collection.size(); j++) {
				Line line = collection.get(j);

				float l = line.getLength();
				// Trace with spread 10 and offset 0 on a 25 pixel line: count 2, translate 0.4,
				// stamps at fractions 0.4 and 0.9 (10 and 22.5 pixels); offset then becomes 5, so
				// a following 25 pixel line gets count 3 and translate 0.2.
				int count = (int) ((l + offset) / spread);
				float translate = (spread - offset) / l;
				int deg = 0;
				if(rollType == RANDOM)
					deg = (int)Math.toDegrees(Random.get() * 2 * Math.PI);
				else if(rollType == ROTATE)
					deg = (int)Math.toDegrees(line.getAngle());
				for (int k = 0; k < count; k++) {

					float x = line.x1 + (line.x2 - line.x1)
							* ((k / (float) count) + translate);
					float y = line.y1 + (line.y2 - line.y1)
							* ((k / (float) count) + translate);

					stamp.save();
					stamp.translate(x, y);
					stamp.rotate(deg);
					bitmapDrawable.draw(stamp);
					stamp.restore();
				}
				// Carries the distance past the last spread mark into the next line so spacing
				// continues across joints.
				offset = (offset + l) % spread;
			}
			// Once the point list holds paths*3 points, the offset at the end of group paths-1
			// becomes the starting offset of the next draw.
			if(this.points.size()  >= paths * 3)
				if(i == paths-1)
					initialOffset = offset;
		}
		this.drawCount ++;
	}

	@Override
	public Brush copy() {
		PaintTracer p= new PaintTracer(1);
		p.set(paint);
		ImageRubber copy = new ImageRubber(p, smooth, this.rollType, this.baseSpread, this.paths);
		return copy;
	}

	@Override
	public void destroy() {
		touches.clear();
		initialOffset = 0f;
		points.clear();
		path.rewind();
		attributes.reset();
		drawCount = 0;
	}

	@Override
	public void save(BufferedWriter buf, Attributes attrs) throws IOException {

		// Fields after the quoted image name are separated by "a"; createFromString splits on the
		// quote and then on "a", so this order must match its item indexes.
		buf.write(Integer.toString(this.type));
		buf.write("b");
		buf.write('"' + attrs.image + '"');
		attrs.paint.save(buf);
		buf.write("a");
		attrs.blendAttributes.save(buf);
		buf.write("a");
		buf.write(Integer.toString(rollType));
		buf.write("a");
		buf.write(Float.toString(baseSpread));
		buf.write("a");
		buf.write(Integer.toString(paths));
		buf.write("a");
		TouchEvent.save(buf, attrs.touches);
		
	}

	@Override
	public void redraw(Canvas canvas, Attributes attrs) {
		// Keeps the current blend settings and image so the replay can swap in the stroke's values
		// and restore these at the end.
		BlendAttributes bfa = new BlendAttributes();
		bfa.remember();
		attrs.blendAttributes.set();
		String oldImage = ImageManager.image;
		ImageManager.image = attrs.image;
		this.paint.set(attrs.paint);
		
		TouchEvent touch;
		
		// Same order as when recorded: touch 0 goes to onDown, middle touches go to onMove, and
		// each call is followed by the draw count stored in the next touch; at least two touches
		// are required.
		touch = attrs.touches.get(0);
		Pressure.pressure = touch.pressure;
		onDown((int)touch.x1, (int)touch.y1);
		
		for(int i = 0; i < attrs.touches.get(1).drawCount; i ++)
			draw(canvas);
		
		for (int i = 1; i < attrs.touches.size() - 1; i ++) {
			touch = attrs.touches.get(i);
			Pressure.pressure = touch.pressure;
			onMove((int)touch.x1, (int)touch.y1);
			
			for(int j = 0; j < attrs.touches.get(i + 1).drawCount; j ++)
				draw(canvas);
		}
		
		touch = attrs.touches.get(attrs.touches.size() - 1);
		Pressure.pressure = touch.pressure;
		// The last touch only supplies pressure here, because onUp uses the position left by the
		// final onMove.
		onUp();
		destroy();
		
		ImageManager.image = oldImage;
		bfa.set();
	}

	@Override
	public void setupDialog(BrushDialog brushDialog) {
	}

	@Override
	public String toString() {
		return this.type  + "";
	}

	@Override
	public void createFromString(String s) {

		// Splitting on the double quote puts the image name in element 1 and the paint and later
		// fields in element 2; the type prefix in element 0 is not read.
		String[] attrs = s.split(Character.toString('"'));
		
		attributes.image = attrs[1];
		
		// Items are read by position: paint, blend settings, roll type, base spread, paths,
		// touches.
		String[] items = attrs[2].split("a");

		this.attributes.paint.set(PaintTracer.createFromString(items[0]));
		attributes.blendAttributes.copy(BlendAttributes
				.createFromString(items[1]));
		this.rollType = Integer.valueOf(items[2]);
		this.baseSpread = Float.valueOf(items[3]);
		this.paths = Integer.valueOf(items[4]);
		this.touches = TouchEvent.createFromString(items[5]);
		
		// Makes the parsed image the current global image.
		ImageManager.image = attributes.image;
	}

	@Override
	public Stroke getStroke() {
		attributes.touches.clear();
		// Records the image in use so a replay can switch back to it.
		attributes.image = ImageManager.image;
		
		for (TouchEvent touch : this.touches) 
			attributes.touches.add(touch);
		
		Attributes attrss = attributes.copy();
		return new Stroke(copy(), attrss);
	}

	@Override
	public void drawCursor(Canvas canvas, int x, int y) {
		
		// Only the brush with index 0 draws the shared LayersManager.temp bitmap, at alpha 100,
		// translated by tx, ty, then scaled and rotated about px, py.
		if(index == 0){
			canvas.save();
			BitmapDrawable bit = new BitmapDrawable(LayersManager.temp);
			bit.setAlpha(100);
			canvas.translate(tx, ty);
			canvas.scale(scale, scale, px, py);
			canvas.rotate(deg, px, py);
			bit.draw(canvas);
			canvas.restore();
		}		
	}
}
