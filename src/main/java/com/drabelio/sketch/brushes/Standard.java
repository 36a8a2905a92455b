/*
 * A stamping brush: touches are smoothed into a path, and each draw call stamps the current
 * ImageManager drawable at even spacing along the path's line segments onto the shared layer
 * canvas. onDown, onMove and onUp build the path and log one TouchEvent per input, holding the
 * number of draw calls made since the previous entry. getStroke packs that log with the paint, and
 * redraw replays it in the same order to paint the stroke again. setupDialog edits static assist
 * settings, and save and createFromString write and read the stroke as an 'a'-separated text
 * record.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvetec.painterfull.R;
import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.BlendAttributes;
import com.drabelio.sketch.BrushDialog;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.Container;
import com.drabelio.sketch.ImageManager;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Random;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.TouchEvent;

import custom.utils.Line;
import custom.utils.Point;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class Standard extends Brush {
	
	/**
	 * Values of rollType: no stamp rotation, rotation along each line, or a random angle per line;
	 * RANDOM also makes pressure scale stamp size instead of alpha in draw.
	 */
	public static final int TRANSLATE = 0;
	public static final int ROTATE = 1;
	public static final int RANDOM = 2;
	
	int rollType;
	/**
	 * Stamp spacing as a fraction of half the stamp width; see the spread example in draw.
	 */
	float baseSpread = .5f;
	
	/**
	 * Distance carried into the first line of the next draw call so spacing continues across
	 * calls; destroy resets it to 0.
	 */
	float initialOffset = 0;
	
	/**
	 * Draw calls since the last logged touch; stored in each TouchEvent so redraw can put the same
	 * number of frames between replayed inputs.
	 */
	int drawCount;
	int tail = 0;
	List<TouchEvent> touches = new LinkedList<TouchEvent>();
	
	int paths = 3;
	
	//constructor
	public Standard(PaintTracer paint, boolean smooth, int rollType, float baseSpread, int paths){
		type = BrushManager.STANDARD;
		this.smooth = smooth;
		// The caller's paint is switched to STROKE style too, not only this brush's copy.
		paint.setStyle(Paint.Style.STROKE);
		this.paint.set(paint);
		this.rollType = rollType;
		this.baseSpread = baseSpread;
		this.paths = paths;
		cursor.setColor(Color.DKGRAY);
		cursor.setDither(true);
        cursor.setStrokeJoin(Paint.Join.ROUND);
        cursor.setStrokeCap(Paint.Cap.ROUND);
        
        cursor.setStrokeWidth(1);
        cursor.setShadowLayer(1, 1, 1, Color.LTGRAY);
	}
	
	 /** Base Functions **/
    
    public void onDown(int x, int y){
    	// Each stroke starts from empty points, path, touches and offset, so leftovers from an
    	// unfinished stroke never join it.
    	destroy();
    	//set start position
    	prevX = x;
		prevY = y;
		//check if "drip" and reset color if so
		if(blend){
			// Picks up the colour under the touch, sampled over twice the stroke width, before the
			// path starts.
			int color = getBlendColor(x, y, 
					paint.getColor(), (int)(2*paint.getStrokeWidth()), paint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
		}
		path.moveTo(prevX, prevY);
		// Paint snapshot at stroke start, which getStroke later saves for replay.
		attributes.paint.set(paint);
		points.add(new Point(x, y));
		paint.applyShadowLayer();
		
		// The down entry always logs 0 frames, because destroy has just reset drawCount.
		touches.add(new TouchEvent(x, y, Pressure.pressure, 0));
    }
    
    public void onMove(int x, int y){
    	points.add(new Point(x, y));
    	cubicSmoothSpecial(points, path, paths);
    	prevX = x;
        prevY = y;
        
        touches.add(new TouchEvent(x, y, Pressure.pressure, drawCount));
        // Frames drawn before this move are now logged; counting restarts for the next entry.
        drawCount = 0;
    }
    
    public Stroke onUp(){
    	attributes.blendAttributes.remember();
    	// The final entry stands for the up event; redraw() replays its frames, sets its pressure
    	// and then calls onUp().
    	touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, drawCount));
    	
    	Stroke stroke = null;
    	// An empty path gives no stroke, so onUp returns null; state is cleared either way.
    	if(!path.isEmpty()){
    		paint.clearShadowLayer();
	        stroke = getStroke();
    	}
        destroy();
        return stroke;
    }
    
    //Multitouch
    public void onMultiDown(int x1, int y1, int x2, int y2){ 
    	// Drops any single-finger stroke in progress; only the brush with index 0 passes the
    	// gesture to Hand.
    	destroy();
    	if(index == 0){
    		Hand.onMultiDown(x1, y1, x2, y2); 
    	}
    	
    }
    public void onMultiMove(int x1, int y1, int x2, int y2){ 
    	if(index == 0){
    		Hand.onMultiMove(x1, y1, x2, y2); 
    	}
    	
    }
    public void onMultiUp(){ 
    	if(index == 0){
    		Hand.onMultiUp();
    	}
    }
    
    public void draw(Canvas canvasOld){
    	
		// The canvas argument is not used; stamps always go to LayersManager.imageCanvas.
		Canvas canvas = LayersManager.imageCanvas;
		
		List<LinkedList<Line>> lineSegments = path.getLineSegments();
		
		float offset = initialOffset;
		
		BitmapDrawable brush = ImageManager.getDrawable();
    	
		int color = paint.getColor();
		float alpha = paint.getAlpha();
		
		// Pressure scales stamp alpha except in RANDOM mode, where the next step uses it to scale
		// size instead.
		int colorTemp = Color.argb((int)((rollType != RANDOM ? Pressure.pressure : 1)*alpha), Color.red(color), Color.green(color),Color.blue(color));
		
		brush.setColorFilter(colorTemp, PorterDuff.Mode.SRC_IN);
		
		float strokeWidth = paint.getStrokeWidth();
		
		// Stamp size is at least 1 pixel, with bounds centred on the origin so translate puts the
		// stamp centre on the path.
		int stroke = (int)(strokeWidth*(rollType == RANDOM ? Pressure.pressure : 1));
		if(stroke==0){stroke = 1;}
		brush.setBounds(-stroke/2, -stroke/2, stroke/2, stroke/2);
		
		// Example: strokeWidth 20, pressure 1 and baseSpread .5 give stroke 20 and spread 5;
		// spread is kept at least 1 so the divisions below never divide by zero.
		int spread = (int)(baseSpread*((float)stroke)/2f);//spread
		if(spread==0){spread = 1;}
		
		for(int j = 0; j < lineSegments.size(); j++){
			LinkedList<Line> lines = lineSegments.get(j);
			
			//repeat the following for each line segment in this path
			for(int i = 0; i < lines.size(); i++){
				
				Line line = lines.get(i);
				
				float distH = line.getLength();
				// Example with spread 5 and offset 0: a line of length 12 gives repeat 2 and
				// offsetPercentage 5/12, so stamps fall at fractions 0.417 and 0.917 along it, and
				// offset becomes 12 % 5 = 2 for the next line.
				int repeat = (int)((distH + offset)/spread);
				float offsetPercentage = (spread - offset)/distH;
				
				int rotation = 0;
				// The angle is chosen once per line, so all stamps on one line share it; TRANSLATE
				// leaves it 0.
				if(rollType == RANDOM){
					rotation = (int) Math.toDegrees(Random.get()*2*Math.PI);
				}else if(rollType == ROTATE){
					//rotate along the line
					rotation = (int) Math.toDegrees(line.getAngle());
				}
				
				for(int k = 0; k < repeat; k++){
					//calculate distance between starting point and draw point on line
					float xp = line.x1 + (line.x2 - line.x1)*((float)(k)/repeat + offsetPercentage);
					float yp = line.y1 + (line.y2 - line.y1)*((float)(k)/repeat + offsetPercentage);
					
					//check if "drip" and reset color if so
					if(blend){
						int colorTemp2 = getBlendColor(xp, yp, 
								paint.getColor(), (int)(2*paint.getStrokeWidth()), paint.getAlpha());
						paint.setColor(Color.argb(Color.alpha(colorTemp2), Color.red(colorTemp2), 
								Color.green(colorTemp2), Color.blue(colorTemp2)));
						colorTemp2 = Color.argb(paint.getAlpha(), Color.red(colorTemp2), 
								Color.green(colorTemp2), Color.blue(colorTemp2));
						brush.setColorFilter(colorTemp2, PorterDuff.Mode.SRC_IN);
					}
					
					// save and restore stop translation and rotation from building up from one
					// stamp to the next.
					canvas.save();
					canvas.translate(xp, yp);
					canvas.rotate(rotation);
					brush.draw(canvas);
					canvas.restore();
				}
				
				offset = (distH + offset)%spread;
			}
		
			//step behind
			if(points.size() >= paths*3 && j == paths-1){
				initialOffset = offset;
			}
			
		}
		
		drawCount++;

	}

	@Override
	public Brush copy(){
		// The constructor copies this paint and sets it to STROKE, giving a brush with the same
		// settings and empty stroke state.
		PaintTracer paintTemp = new PaintTracer(1);
		paintTemp.set(paint);
		return new Standard(paintTemp, smooth, rollType, baseSpread, paths);
	}
	
	@Override
	public void destroy() {
		// Also resets attributes, so getStroke must run before this, as it does in onUp.
		touches.clear();
		initialOffset = 0;
        points.clear();
    	path.rewind();
    	attributes.reset();
    	drawCount = 0;
	}
	
	@Override
	public void redraw(Canvas canvas, Attributes attr){
		// The live blend state is kept in tempA while the stroke's own is applied; both it and
		// ImageManager.image are restored at the end.
		BlendAttributes tempA = new BlendAttributes();
		tempA.remember();
		attr.blendAttributes.set();
		
		String image = ImageManager.image;
		ImageManager.image = attr.image;
		paint.set(attr.paint);
		
		
		// The log needs at least one entry, since get(0) throws on an empty list; with one entry
		// it serves as both down and up.
		TouchEvent t = attr.touches.get(0);
		Pressure.pressure = t.pressure;
		onDown((int)t.x1, (int)t.y1);
		for(int i = 0; i < t.drawCount; i++){
			draw(canvas);
		}
		
		// Entries between the first and the last are replayed as moves, each after the frames
		// drawn before it; the last one is the up.
		for(int i = 1; i < attr.touches.size() - 1; i++){
			t = attr.touches.get(i);
			for(int j = 0; j < t.drawCount; j++){
				draw(canvas);
			}
			// Pressure is set after the frames and before the move, the order in which onMove read
			// it while recording; it stays at the last entry's value after redraw.
			Pressure.pressure = t.pressure;
			onMove((int)t.x1, (int)t.y1);
		}
		
		t = attr.touches.get(attr.touches.size() - 1);
		for(int j = 0; j < t.drawCount; j++){
			draw(canvas);
		}
		Pressure.pressure = t.pressure;
		// The Stroke returned by onUp is dropped; redraw only paints onto the layer canvas.
		onUp();
		
		destroy();
		ImageManager.image = image;
		tempA.set();
	}
	
	@Override
	public Stroke getStroke(){
		// The touch log and current image go into attributes, and the Stroke gets
		// attributes.copy() and a brush from copy() rather than this brush itself.
		attributes.touches.clear();
		attributes.image = ImageManager.image;
		for(TouchEvent e : touches)
			attributes.touches.add(e);
		Attributes tempA = attributes.copy();
		return new Stroke(copy(), tempA);
	}
   
	@Override
	public void drawCursor(Canvas canvas, int x2, int y2){
		// Draws a 10-pixel cross centred on the point.
		canvas.drawLine(x2-5, y2, x2+5, y2, cursor);
		canvas.drawLine(x2, y2-5, x2, y2+5, cursor);
	}
    
    /** Menu Functions **/
    
    public void setupDialog(final BrushDialog brushDialog){
    	
    	// The Smooth toggle writes BrushManager.freeSmooth at once; Cancel sets it back to this
    	// brush's smooth flag as captured here.
    	prevSmooth = smooth;
    	//default brush menu stuff
    	//toggle 1 row
    	TableRow row = (TableRow)brushDialog.findViewById(R.id.toggle1_row);
		row.setVisibility(TableRow.VISIBLE);
    	//description
    	TextView desc = (TextView)brushDialog.findViewById(R.id.description);
    	desc.setText(Container.res.getText(R.string.simple_desc));
    	

    	TextView toggleTxt = (TextView)brushDialog.findViewById(R.id.toggle1_text);
    	toggleTxt.setText("Smooth");
    	final ToggleButton toggle = (ToggleButton)brushDialog.findViewById(R.id.toggle1);
    	toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				BrushManager.freeSmooth = isChecked;
			}
		});
    	toggle.setChecked(BrushManager.freeSmooth);
    	
    	//restore button
        final Button restore_btn = (Button)brushDialog.findViewById(R.id.restore_btn);
    	restore_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggle.setChecked(true);
			}
        });
    	
    	//cancel button
        final Button cancel_btn = (Button)brushDialog.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//reset all
				FatFinger.active = FatFinger.prevActive;
				FatFinger.fatMag = FatFinger.prevFatMag;
				
				LazyFinger.active = LazyFinger.prevActive;
				LazyFinger.radius = LazyFinger.prevRadius;
				
				TouchFilter.touchFilter = TouchFilter.prevTouchFilter;
				
				BrushManager.freeSmooth = prevSmooth;
				
				FatFinger.mode = FatFinger.prevMode;
				
				TangentGuide.active = TangentGuide.prevActive;
				
				brushDialog.dismiss();
			}
        });
        
        //ok button
        final Button ok_btn = (Button)brushDialog.findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// OK sets this brush's type in BrushManager, calls create and reinitialises
				// Symmetry.
				BrushManager.type = type;
				BrushManager.create();
				Symmetry.init();
				//close menu
				brushDialog.dismiss();
			}
        });
    }
    
    /** Save Functions **/
	
	@Override
	public String toString(){ return type+""; }
	
	/**
	 * Parses save's record: splitting on the double quote gives the type prefix, image name and
	 * the rest; splitting the rest on 'a' gives paint, blend, rollType, baseSpread, paths and
	 * touches in that order. The image name must hold no double quote and no field may contain
	 * 'a', or the parts shift.
	 */
	public void createFromString(String s){
            String[] parts = s.split(Character.toString('"'));
            attributes.image = parts[1];
            String[] parts2 = parts[2].split("a");
            attributes.paint.set(PaintTracer.createFromString(parts2[0]));
            attributes.blendAttributes.copy(BlendAttributes.createFromString(parts2[1]));
            rollType = Integer.valueOf(parts2[2]);
            baseSpread = Float.valueOf(parts2[3]);
            paths = Integer.valueOf(parts2[4]);
            touches = TouchEvent.createFromString(parts2[5]);
            ImageManager.image = attributes.image;
    }
	
	public void save(BufferedWriter buf, Attributes a) throws IOException {
		// Field order here must match the indexes read in createFromString.
		buf.write(Integer.toString(type)); buf.write("b");
		buf.write('"'+a.image+'"');
		a.paint.save(buf);
		buf.write("a");
		a.blendAttributes.save(buf);
		buf.write("a");
		buf.write(Integer.toString(rollType)); buf.write("a");
		buf.write(Float.toString(baseSpread)); buf.write("a");
		buf.write(Integer.toString(paths)); buf.write("a");
		TouchEvent.save(buf, a.touches);
	}

}
