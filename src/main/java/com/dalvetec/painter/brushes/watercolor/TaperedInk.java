/*
 * Draws a tapered, soft-edged ink stroke and manages the brush's settings. onDown clears
 * per-stroke state and records the first point. Each onMove keeps a sliding window of recent
 * points and matching pressures, builds a closed outline around them with newTaper, and turns that
 * outline into the preview path with newSmooth; draw then fills the path. onUp smooths the full
 * point history into the path returned to the caller and resets through destroy. setupDialog,
 * save, load and resetToDefaultSettings read and write the taper length and shared brush settings
 * under per-preset preference keys.
 */
package com.dalvetec.painter.brushes.watercolor;

import android.content.SharedPreferences;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.color.PaintTracer;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.interpolators.Interpolator;
import com.dalvetec.infinitestudio.interpolators.LinearInterpolator;
import com.dalvetec.infinitestudio.sketchbook.Attributes;
import com.dalvetec.infinitestudio.sketchbook.CustomStrokeView;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.sketchbook.Stroke;
import com.dalvetec.infinitestudio.sketchbook.StrokeResult;
import com.dalvetec.infinitestudio.sketchbook.Symmetry;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.infinitestudio.sketchbook.tools.Hand;
import com.dalvetec.painterfull.R;

import java.util.LinkedList;
import java.util.List;

public class TaperedInk extends Brush {
	
	/**
	 * Counts draw calls since the last onMove or destroy; onMove resets it to zero and each draw
	 * adds one.
	 */
	int drawCount;
	/**
	 * totalMag is the summed length of the current point window, and curMag the running length
	 * inside newTaper; both are ints, so each added segment length is truncated.
	 */
	int totalMag, curMag;
	private float prevTaper = 0;
	float taperMag, prevTaperMag = 0, initialSize, initialRatio = DEFAULT_INITIAL_TAPER;
	/**
	 * Closed outline built by newTaper: the left edge runs forward, followed by the right edge in
	 * reverse, so the list walks once around the stroke.
	 */
	List<Point> taperPoints = new LinkedList<Point>();
    PathTracer temp = new PathTracer();
    Interpolator interp = new LinearInterpolator();
    /**
     * Kept in step with points: every add and every window trim touches both lists, so index i of
     * pressures belongs to point i.
     */
    List<Float> pressures = new LinkedList<Float>();
    
    public static final float 
    	DEFAULT_SIZE = 50, 
    	DEFAULT_TAPER_LENGTH = 40,
    	DEFAULT_INITIAL_TAPER = 0;
    public static final int
    	DEFAULT_OPACITY = 255, 
    	DEFAULT_FLOW = 200;
    public static final float
		DEFAULT_BLEND_MIX_AMOUNT = 1.5f,
		DEFAULT_BLEND_FADE_RATE = 0.05f;
    public static final int
		DEFAULT_BLEND_STRENGTH = 125,
		DEFAULT_BLEND_SMUDGE = 50;
    public static final boolean
		DEFAULT_BLEND_MIX_IN = false,
		DEFAULT_BLEND_FADE_OUT = false;
    public static final int
		DEFAULT_PRESSURE_EFFECTS = 2;
    
    public static final String 
    	PREF_INK_TAPER_LENGTH = "PREF_MARKER_TAPER_LENGTH",
    	PREF_INK_INITIAL_TAPER = "PREF_MARKER_INITIAL_TAPER",
    	PREF_KEY = "TAPERED_INK";
    
    PaintTracer origPaint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
    /**
     * Sets the preview window size: onMove keeps at most paths * 3 recent points, which is 24
     * here.
     */
    private int paths = 8;
    
    /**
     * Every point of the current stroke, never trimmed, so onUp can smooth the whole stroke rather
     * than only the window.
     */
    List<Point> allPoints = new LinkedList<Point>();
    
    public TaperedInk(){
    }
    
    public TaperedInk(PaintTracer paint, float taperMag, float initialRatio){
    	type = 175;
    	init(paint, true, taperMag, initialRatio);
    }
    
    /**
     * The boolean picks between the smooth outline and a plain polygon in onMove. Size is half the
     * stroke width, and a zero width becomes 1 so the outline never collapses. For example, a
     * width of 30 gives size 15, and an alpha of 200 gives a working paint alpha of 100.
     */
    private void init(PaintTracer paint, boolean type, float taperMag, float initialRatio){
    	
    	this.smooth = type;
    	this.size = paint.getStrokeWidth() / 2;
    	if(size == 0)
    		size = 1;
    	// Truncated to a whole number and kept at least 1, so the slider range and the saved value
    	// stay whole.
    	this.taperMag = (int)taperMag;
    	if(this.taperMag == 0)
    		this.taperMag = 1;
    	this.paint.set(paint);
    	this.paint.setAlpha((int) (paint.getAlpha() * 0.5f));
    	this.paint.setBlurMask(8, 1);
    	// the initial taper is always reset to zero
    	this.initialRatio = 0;
    	this.initialSize = this.size * this.initialRatio;
    	
    	// This changes the caller's paint as well, and that same object is kept as origPaint, so
    	// later changes to one are seen through the other.
    	paint.setStyle(Style.FILL);
    	this.paint.setStyle(Style.FILL);
    	this.origPaint = paint;
    	
    	cursor.setStyle(Style.STROKE);
    	cursor.setColor(Color.DKGRAY);
    	cursor.setDither(true);
    	cursor.setStrokeJoin(Join.ROUND);
    	cursor.setStrokeCap(Cap.ROUND);
    	cursor.setStrokeWidth(2);
    }

	/**
	 * destroy must run first so that nothing from the previous stroke is left in the point lists,
	 * the path or the stroke bounds.
	 */
	@Override
	public void onDown(float x, float y) {
		destroy();
		prevX = x;
		prevY = y;
		
		if( blend ) {
			// When blending, the colour is sampled from the canvas over twice the brush size under
			// the touch; otherwise the paint is restored from origPaint.
			int color = getBlendColor(x, y, paint.getColor(), (int)( size * 2 ), origPaint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
		} else
			paint.set( origPaint );
		
    	pressures.add(Pressure.pressure);
    	path.moveTo(prevX, prevY);
    	temp.moveTo(prevX, prevY);
    	points.add(new Point(x, y));
    	allPoints.add(new Point(x, y));
    	
    	// The attributes take the paint before the shadow layer is applied, so the recorded
    	// attributes do not carry it.
    	attributes.paint.set(paint);
    	paint.applyShadowLayer();
    }
	
	@Override
	public void onMove(float x, float y) {
		points.add(new Point(x, y));
		allPoints.add(new Point(x, y));
    	pressures.add(Pressure.pressure);
    	
    	// maxPressure is reset to -1 by destroy, so after a stroke it holds the highest pressure
    	// reported during that stroke.
    	if(Pressure.pressure > maxPressure)
    		maxPressure = Pressure.pressure;
    	
    	if( blend ) {
			int color = getBlendColor(x, y, paint.getColor(), (int)size, origPaint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
    	}
    	
    	// Once the window reaches 24 points it is cut back to 22 from the front, together with the
    	// matching pressures, so the live outline only covers the newest part of the stroke.
    	if(points.size() >= paths * 3){
    		while(points.size() > (paths * 3) - 2){
    			points.remove(0);
    			pressures.remove(0);
    		}
    	}
    	
    	// Recomputed from scratch each move, because trimming the window can drop segments from
    	// the front.
    	totalMag = 0;
    	Line line = new Line(prevX, prevY, x, y);
    	for(int i = 0; i < points.size() - 1; i++){
    		line.init(points.get(i), points.get(i + 1));
    		totalMag += line.getLength();
    	}
    	newTaper();

    	// newTaper leaves taperPoints empty until the window holds four points, so the first few
    	// moves leave the path unchanged.
    	if(!taperPoints.isEmpty()){
    		temp.rewind();
    		if(!smooth){
	    		Point mp = taperPoints.get(0);
	    		temp.moveTo(mp.x, mp.y);
		    	for(int i = 1; i < taperPoints.size(); i++){
		    		mp = taperPoints.get(i);
		    		temp.lineTo(mp.x, mp.y);
		    	}
		    	temp.close();
    		} else {
    			// newSmooth only writes into temp when the outline has at least 8 points;
    			// otherwise temp stays rewound and the path becomes empty.
    			newSmooth(taperPoints, temp);
    		}
    		
        	if(points.size() > 1) {    		
	    		line.init(points.get(1), points.get(0));
	    		line.init(points.get(points.size() - 2), points.get(points.size() - 1));
        	}
            	
	    	path.set(temp);
    	}
    	prevX = x;
    	prevY = y;
    	drawCount = 0;
	}

	@Override
	public StrokeResult onUp(Canvas canvas) {
		// A local path that hides the preview field; it receives the smoothed centre line of the
		// whole stroke made from allPoints.
		PathTracer temp = new PathTracer();
    	List<Point> points = catmullPopulate(allPoints, 2);
    	quadSmooth(points, temp, true);
    	
    	// In pressure mode 1 the maximum pressure is forced to 1, and the result width below skips
    	// the pressure factor in that mode.
    	if(Pressure.mode == 1) {
    		maxPressure = 1f;
    	}
		draw(canvas, true);
		
		Stroke stroke = null;
    	if(!temp.isEmpty()) {
    		// The shadow layer is cleared before getStroke copies the paint, so the saved stroke
    		// is built from a paint without it.
    		paint.clearShadowLayer();
    		stroke = getStroke();
    	}
		
		StrokeResult result = null;
		// When nothing was traced, an empty StrokeResult is returned. Otherwise the result holds a
		// copy of the smoothed path and a width of twice PaintManager.width scaled by the stroke's
		// highest pressure; for example, width 20 and peak pressure 0.8 give 32.
		if(stroke == null) {
			destroy();
			result = new StrokeResult();
		} else {
			PathTracer newPath = new PathTracer();
			newPath.set( temp );
			float size = PaintManager.width * 2f;
			size *= (Pressure.mode != 1)? maxPressure: 1f;
			result = new StrokeResult(newPath, size);
			destroy();
		}
		return result;
	}

	/**
	 * Only the brush with index 0 forwards two-finger gestures to Hand, so a gesture is handled
	 * once however many brush instances receive it.
	 */
	public void onMultiDown(int x1, int y1, int x2, int y2) {
		destroy();
		if( index == 0 )
			Hand.onMultiDown(x1, y1, x2, y2);
	}
	
	public void onMultiMove(int x1, int y1, int x2, int y2) {
		if( index == 0 )
			Hand.onMultiMove(x1, y1, x2, y2);
	}
	
	@Override
	public void onMultiUp() {
		if( index == 0 )
			Hand.onMultiUp();
	}
	
	@Override
	public void draw(Canvas canvas) {
		draw(canvas, false);
	}
	
	@Override
	public void draw(Canvas canvas, boolean end){
		// The working paint is copied, so the alpha and mask filter set here never change the
		// brush's own paint.
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.set(paint);
		
		// Pressure changes opacity only in modes 1 and 2. For example, pressure 0.5 with
		// PaintManager.alpha 200 gives alpha 100.
		float pressure = (Pressure.mode == 1 || Pressure.mode == 2)? Pressure.pressure: 1f;
		int alpha = (int) (pressure * PaintManager.alpha);
		
		if( blend ){
			// The blur radius is half the brush size below 20 and 10 from there up, but never
			// below 1; size 8 gives 4, size 1 gives 1 after the floor.
			int blur = (int)(size < 20? size/2 : 10);
			if( blur < 1) blur = 1;
			p.setMaskFilter(new BlurMaskFilter(blur, Blur.NORMAL));
			// When blending, alpha is capped at blendStrength before the general cap at 255.
			if( alpha > blendStrength ) alpha = blendStrength;
		}
		
		if( alpha > 255 ) alpha = 255;
		p.setAlpha( alpha );
		
		if( canvas != null ){
			canvas.drawPath(path, p);
			
			// The path bounds are added to the stroke rectangle so that the area drawn by this
			// stroke is known; destroy resets the rectangle.
			RectF rect = new RectF();
			path.computeBounds(rect, false);
			updateStrokeRect(rect.left, rect.top, rect.right, rect.bottom);
		}
		drawCount++;
	}
	
	@Override
	public Brush copy(){
		PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		p.set(paint);
		// The copy runs through the constructor's init, so the copied paint is halved in alpha and
		// blurred again as part of that setup.
		return new TaperedInk(p, taperMag, initialRatio);
	}
	
	@Override
	public void destroy(){
		strokeRect = new RectF();
		drawCount = 0;
		pressures.clear();
		path.rewind();
    	temp.rewind();
    	points.clear();
    	taperPoints.clear();
    	attributes.reset();
    	totalMag = 0;
    	allPoints.clear();
    	maxPressure = -1;
    	paint.set(origPaint);
    	paint.setAlpha(PaintManager.alpha);
	}

	@Override
	public Stroke getStroke(){
		Attributes attributes = this.attributes.copy();
    	return new Stroke(copy(), attributes);
	}
	
	public void drawCursor(Canvas canvas, int x, int y) {
		// Nothing is drawn before the first pressure of a stroke is recorded. The radius is half
		// the brush size scaled by the latest pressure; size 15 at pressure 0.6 gives 4.5.
		if (!pressures.isEmpty()) {
			float pressure = pressures.get(pressures.size() - 1);
			canvas.drawCircle(x, y, (size / 2) * pressure, cursor);
		}
	}
	
	/**
	 * Needs at least four window points. Each edge point is offset at right angles from a centre
	 * point: s1 gets the left offsets in order and s2 gets the right offsets prepended, so s1
	 * followed by s2 forms one closed loop.
	 */
	private void newTaper(){
		if(points.size() >= 4){
			taperPoints.clear();
			
	    	curMag = 0;
	    	List<Point> s1 = new LinkedList<Point>();
	    	List<Point> s2 = new LinkedList<Point>();
	    	
	    	//initial points
	    	{
	    		Point p1 = points.get(0);
	    		Point p2 = points.get(1);
	    		Line line = new Line(p1, p2);
	    		float angle = line.getAngle();
	    		// Start cap: two points at right angles to the first segment, at distance pressure
	    		// times initialSize, each followed by a control point half the first segment's
	    		// length further along the stroke.
	    		float x1 = (float) (p1.x + (((pressures.get(0)) * initialSize) * Math.cos(angle + (Math.PI / 2))));
	    		float y1 = (float) (p1.y + (((pressures.get(0)) * initialSize) * Math.sin(angle + (Math.PI / 2))));
	    		float x2 = (float) (p1.x + (((pressures.get(0)) * initialSize) * Math.cos(angle - (Math.PI / 2))));
	    		float y2 = (float) (p1.y + (((pressures.get(0)) * initialSize) * Math.sin(angle - (Math.PI / 2))));
	    		
	    		float mag = line.getLength() / 2;
	    		float cx1 = (float) (x1 + mag * Math.cos(angle));
	    		float cy1 = (float) (y1 + mag * Math.sin(angle));
	    		float cx2 = (float) (x2 + mag * Math.cos(angle));
	    		float cy2 = (float) (y2 + mag * Math.sin(angle));
	    		
	    		s1.add(new Point(x1, y1));
	    		s2.add(new Point(x2, y2));
	    		
	    		s1.add(new Point(cx1, cy1));
	    		s2.add(new Point(cx2, cy2));
	    	}
	    	
	    	// Rounds the usable count down to 4 plus a multiple of 3, matching the groups of three
	    	// that newSmooth consumes. For example, 10, 11 and 12 points all give 10, while 13
	    	// gives 13.
	    	int lim = (points.size() - 4) / 3;
	    	lim = lim * 3 + 4;
	    	for(int i = 0; i < lim; i++){
	    		Point p1 = points.get(i);
	    		// p2 and p3 turn null near lim, so the loop ends after lim - 2 passes, each one
	    		// placing offsets around the middle point p2.
	    		Point p2 = i+1 < lim? points.get(i+1): null;
	    		Point p3 = i+2 < lim? points.get(i+2): null;
	    		if(p2 == null || p3 == null)
	    			break;
	    		
	    		Line line = new Line(p1, p2);
	    		curMag += line.getLength();
	    		
	    		float dist;
	    		// Before half the window's length the distance travelled so far is passed to the
	    		// interpolator, and after it the distance left to the end. Each half is therefore
	    		// measured from its nearer end, with taperMag * 10 as the third argument.
	    		if(curMag < totalMag / 2)
	    			dist = (initialSize * pressures.get(0)) + interp.interpolate((pressures.get(i) * size) - (pressures.get(0) * initialSize), (float) curMag, taperMag * 10);
	    		else {
	    			dist = (initialSize * pressures.get(0)) + interp.interpolate((pressures.get(i) * size) - (pressures.get(0) * initialSize), (float) (totalMag - curMag), taperMag * 10);
	    		}
	    		
	    		// The direction is taken from the points on both sides of p2, so the offset is at
	    		// right angles to the local chord rather than to a single segment.
	    		line.init(p1, p3);
	    		float angle = line.getAngle();
	    		float x1 = (float) (p2.x + (dist * Math.cos(angle + (Math.PI / 2))));
	    		float y1 = (float) (p2.y + (dist * Math.sin(angle + (Math.PI / 2))));
	    		float x2 = (float) (p2.x + (dist * Math.cos(angle - (Math.PI / 2))));
	    		float y2 = (float) (p2.y + (dist * Math.sin(angle - (Math.PI / 2))));
	    		
	    		s1.add(new Point(x1, y1));
	    		s2.add(0, new Point(x2, y2));
	    	}
	    	
	    	{
		    	// End cap: the same construction as the start, built on the last used segment; its
		    	// points are prepended to s2 so they lead into the right edge.
		    	Point p1 = points.get(lim-2);
	    		Point p2 = points.get(lim-1);
	    		Line line = new Line(p1, p2);
	    		float angle = line.getAngle();
	    		float x1 = (float) (p2.x + (((pressures.get(0)) * initialSize) * Math.cos(angle + (Math.PI / 2))));
	    		float y1 = (float) (p2.y + (((pressures.get(0)) * initialSize) * Math.sin(angle + (Math.PI / 2))));
	    		float x2 = (float) (p2.x + (((pressures.get(0)) * initialSize) * Math.cos(angle - (Math.PI / 2))));
	    		float y2 = (float) (p2.y + (((pressures.get(0)) * initialSize) * Math.sin(angle - (Math.PI / 2))));
	    		
	    		float mag = line.getLength() / 2;
	    		float cx1 = (float) (x1 + mag * Math.cos(angle));
	    		float cy1 = (float) (y1 + mag * Math.sin(angle));
	    		float cx2 = (float) (x2 + mag * Math.cos(angle));
	    		float cy2 = (float) (y2 + mag * Math.sin(angle));
	    		
	    		s1.add(new Point(x1, y1));
	    		s2.add(0, new Point(x2, y2));
	    		
	    		s1.add(new Point(cx1, cy1));
	    		s2.add(0, new Point(cx2, cy2));
	    	}
	    	
	    	for(Point p: s1)
	    		taperPoints.add(p);
	    	for(Point p: s2)
	    		taperPoints.add(p);
		}
	}
	
    /**
     * Uses a half-and-half layout, with the forward edge in the first half of the list and the
     * return edge in the second. Each edge is traced with cubic curves over groups of three
     * points. A curve's end point is the centre between points i+1 and i+3, which keeps
     * neighbouring curves joined. Lists shorter than 8 are ignored.
     */
    private void newSmooth(List<Point> points, PathTracer tracer) {
    	
    	PathTracer temp = new PathTracer();
    	
    	int size = points.size();
    	if(size >= 8) {
    		int mid = size / 2;
    		Point p1 = points.get(1);
    		// Starts at index 1 rather than 0, because the closing curve below ends at point 1 to
    		// complete the loop.
    		temp.moveTo(p1.x, p1.y);
    		
    		for(int i = 2; i < mid; i+=3) {
    			
    			if(i+3 < mid) {
	    			p1 = points.get(i);
	    			Point p2 = points.get(i+1);
	    			Point p3 = points.get(i+3);
	    			
	    			Line line = new Line(p2, p3);
	    			p3 = line.getCenter();
	    			
	    			temp.cubicTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
    			} else if(i+2 < mid) {
    				p1 = points.get(i);
	    			Point p2 = points.get(i+1);
	    			Point p3 = points.get(i+2);
	    			
	    			temp.cubicTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
    			}
    		}
    		
    		// This curve crosses from the end of the forward edge to the start of the return edge,
    		// around points mid - 1, mid and mid + 1.
    		p1 = points.get(mid - 1);
			Point p2 = points.get(mid);
			Point p3 = points.get(mid + 1);
			temp.cubicTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);

			for(int i = mid + 1; i < size - 1; i+=3) {
				
    			if(i+3 < size) {
	    			p1 = points.get(i);
	    			p2 = points.get(i+1);
	    			p3 = points.get(i+3);
	    			
	    			Line line = new Line(p2, p3);
	    			p3 = line.getCenter();
	    			
	    			temp.cubicTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
    			} else if(i+2 < size - 1) {
    				p1 = points.get(i);
	    			p2 = points.get(i+1);
	    			p3 = points.get(i+2);
	    			
	    			temp.cubicTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
    			}
    		}
			
    		// The closing curve runs through the last point and point 0 and ends at point 1, where
    		// the path began.
    		p1 = points.get(size - 1);
			p2 = points.get(0);
			temp.cubicTo(p1.x, p1.y, p2.x, p2.y, points.get(1).x, points.get(1).y);
    		
    		temp.close();
    		
    		tracer.set(temp);
    	}
    }
    
	@Override
	public void setupDialog(final View dialogView, final CustomStrokeView strokeView) {
    	PreferenceManager.getDefaultSharedPreferences(dialogView.getContext());
    	TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
    				TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
    	layoutParams.span = 2;
    	
    	int offset = 0;
    	
		TableLayout tb;
    	TableRow tableRow;
    	TextView title;
    	TextView title2;
    	
		tb = (TableLayout) dialogView.findViewById(R.id.brush_attributes_table);
	    
	    tableRow = new TableRow(dialogView.getContext());
	    title = new TextView(dialogView.getContext());
	    title.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
	    title.setText( Strings.get(R.string.taper_length) );
	    tableRow.addView(title);
	    
	    title2 = new TextView(dialogView.getContext());
		title2.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		title2.setText("0");
	    title2.setGravity(Gravity.RIGHT);
	    tableRow.addView(title2);
	    tb.addView(tableRow, offset++);
    	
    	tableRow = new TableRow(dialogView.getContext());
    	final SeekBar taper = new SeekBar(dialogView.getContext());
    	taper.setBackgroundResource(R.drawable.slider);
    	taper.setProgressDrawable(Main.res.getDrawable(R.drawable.indent));
    	taper.setThumb(Main.res.getDrawable(R.drawable.knob));
    	// The slider runs from 0 to 99 and maps to a taper length of 1 to 100, so taperMag never
    	// reaches 0.
    	taper.setMax(99);
        taper.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
	        public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
	        	taperMag = arg1 + 1;
	        	title2.setText("" + (int)taperMag);
	        }
	        public void onStartTrackingTouch(SeekBar arg0) {
	        }
	        // On release the brush is registered again, its paint rebuilt and the settings saved,
	        // and the stroke view is given this brush so the new taper is used straight away.
	        public void onStopTrackingTouch(SeekBar arg0) {
	        	BrushManager.brush = TaperedInk.this;
	        	PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				
				BrushManager.create();
				Symmetry.init();
	        	strokeView.setBrush( TaperedInk.this );
	        }
        });
        // The slider value is set after the listener is attached, so a change from 0 also updates
        // the label through onProgressChanged.
        taper.setProgress((int)(taperMag - 1));
        tableRow.addView(taper, layoutParams);
        tb.addView(tableRow, offset++);

	}
	
    @Override
    public void save(SharedPreferences prefs) {
    	// Each key joins a setting prefix, PREF_KEY and the preset number, so every preset stores
    	// its own values. load must read each key with the same type used here, because a
    	// preference stored under one type cannot be read back as another.
    	SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("PREF_BRUSH_SIZE_" + PREF_KEY + "_PRESET_" + preset, PaintManager.width);
        editor.putFloat("PREF_BRUSH_OPACITY_" + PREF_KEY + "_PRESET_" + preset, PaintManager.flow);
        editor.putInt("PREF_BRUSH_FLOW_" + PREF_KEY + "_PRESET_" + preset, PaintManager.alpha);
        editor.putInt("PREF_BRUSH_BLEND_STRENGTH_" + PREF_KEY + "_PRESET_" + preset, blendStrength);
        editor.putInt("PREF_BRUSH_BLEND_SMUDGE_" + PREF_KEY + "_PRESET_" + preset, smudgeStrength);
        editor.putBoolean("PREF_BRUSH_BLEND_MIX_IN_" + PREF_KEY + "_PRESET_" + preset, mixOn);
        editor.putFloat("PREF_BRUSH_BLEND_MIX_AMOUNT_" + PREF_KEY + "_PRESET_" + preset, mixDecay);
        editor.putBoolean("PREF_BRUSH_BLEND_FADE_OUT_" + PREF_KEY + "_PRESET_" + preset, fadeOut);
        editor.putFloat("PREF_BRUSH_BLEND_FADE_RATE_" + PREF_KEY + "_PRESET_" + preset, alphaDecay);
        editor.putInt("PREF_BRUSH_PRESSURE_EFFECTS_" + PREF_KEY + "_PRESET_" + preset, Pressure.mode);
        editor.putFloat(PREF_INK_TAPER_LENGTH + "_PRESET_" + preset, taperMag);
        editor.putFloat(PREF_INK_INITIAL_TAPER + "_PRESET_" + preset, initialRatio);
        // commit writes the values synchronously before returning.
        editor.commit();
    }
	
    @Override
    public void load(SharedPreferences prefs) {
    	// The DEFAULT constants are returned when a preset has never been saved.
    	PaintManager.width = prefs.getFloat("PREF_BRUSH_SIZE_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_SIZE);
		PaintManager.flow = prefs.getFloat("PREF_BRUSH_OPACITY_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_OPACITY);
		PaintManager.alpha = prefs.getInt("PREF_BRUSH_FLOW_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_FLOW);
		blendStrength = prefs.getInt("PREF_BRUSH_BLEND_STRENGTH_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_BLEND_STRENGTH);
		smudgeStrength = prefs.getInt("PREF_BRUSH_BLEND_SMUDGE_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_BLEND_SMUDGE);
		mixOn = prefs.getBoolean("PREF_BRUSH_BLEND_MIX_IN_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_BLEND_MIX_IN);
		mixDecay = prefs.getFloat("PREF_BRUSH_BLEND_MIX_AMOUNT_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_BLEND_MIX_AMOUNT);
		fadeOut = prefs.getBoolean("PREF_BRUSH_BLEND_FADE_OUT_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_BLEND_FADE_OUT);
		alphaDecay = prefs.getFloat("PREF_BRUSH_BLEND_FADE_RATE_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_BLEND_FADE_RATE);
		Pressure.mode = prefs.getInt("PREF_BRUSH_PRESSURE_EFFECTS_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_PRESSURE_EFFECTS);
		taperMag = prefs.getFloat(PREF_INK_TAPER_LENGTH + "_PRESET_" + preset, DEFAULT_TAPER_LENGTH);
        initialRatio = prefs.getFloat(PREF_INK_INITIAL_TAPER + "_PRESET_" + preset, DEFAULT_INITIAL_TAPER);
        
    	// The paint is rebuilt from the loaded values before init, so size, alpha and blur are
    	// derived from the newly loaded width and opacity.
    	PaintManager.create();
    	origPaint.set( PaintManager.paint );
    	paint.set(PaintManager.paint);
    	init(origPaint, true, taperMag, initialRatio);
    }
    
    @Override
    public void resetToDefaultSettings(SharedPreferences prefs) {
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putFloat("PREF_BRUSH_SIZE_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_SIZE);
        editor.putFloat("PREF_BRUSH_OPACITY_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_FLOW);
        editor.putInt("PREF_BRUSH_FLOW_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_OPACITY);
        editor.putInt("PREF_BRUSH_BLEND_STRENGTH_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_BLEND_STRENGTH);
        editor.putInt("PREF_BRUSH_BLEND_SMUDGE_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_BLEND_SMUDGE);
        editor.putBoolean("PREF_BRUSH_BLEND_MIX_IN_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_BLEND_MIX_IN);
        editor.putFloat("PREF_BRUSH_BLEND_MIX_AMOUNT_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_BLEND_MIX_AMOUNT);
        editor.putBoolean("PREF_BRUSH_BLEND_FADE_OUT_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_BLEND_FADE_OUT);
        editor.putFloat("PREF_BRUSH_BLEND_FADE_RATE_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_BLEND_FADE_RATE);
        editor.putInt("PREF_BRUSH_PRESSURE_EFFECTS_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_PRESSURE_EFFECTS);
        editor.putFloat(PREF_INK_TAPER_LENGTH + "_PRESET_" + preset, DEFAULT_TAPER_LENGTH);
        editor.putFloat(PREF_INK_INITIAL_TAPER + "_PRESET_" + preset, DEFAULT_INITIAL_TAPER);
		editor.commit();
    }
    
}
