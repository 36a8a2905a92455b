/*
 * Extends the platform Paint so that style, cap, join and one optional effect (blur mask, emboss
 * mask or shadow layer) are mirrored in plain fields. Those fields can then be scaled, copied,
 * written to and read back from a colon-separated text line, and turned into SVG style text. Each
 * overridden setter records a small code and then forwards to Paint. Each effect setter first
 * calls clearEffects, so at most one effect and its matching special code exist at a time. A
 * shadow is staged by setupShadowLayer and only reaches the Paint once applyShadowLayer runs.
 */
package com.drabelio.sketch;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Region;

import java.io.BufferedWriter;
import java.io.IOException;

/****
 * 
 * System for remember previous settings
 *
 */
public class PaintTracer extends Paint{
	/**
	 * Codes mirror the Paint state. Style is 0 FILL, 1 FILL_AND_STROKE, 2 STROKE; cap is 0 BUTT, 1
	 * ROUND, 2 SQUARE; join is 0 BEVEL, 1 MITER, 2 ROUND. The starting values match the platform
	 * Paint defaults of FILL, BUTT and MITER.
	 */
	int style = 0, cap = 0, join = 1;
	/**
	 * Active effect: 0 none, 1 blur, 2 emboss, 3 shadow. transform and save switch on it and read
	 * the matching field, so it has to stay in step with which of blur, emboss or shadow is set.
	 */
	int special = 0;
	BlurEffect blur = null;
	EmbossEffect emboss = null;
	ShadowEffect shadow = null;
	
	/**
	 * Set only by applyShadowLayer once the staged shadow is on the Paint; set uses it to decide
	 * whether the copy should apply its shadow too.
	 */
	boolean useShadow = false;
	
	public PaintTracer(){
		super();
	}
	
	public PaintTracer(int flags){
		// The implicit super() runs first, and setFlags then replaces the default flags with
		// exactly these.
		setFlags(flags);
	}
	
	@Override
	public void setStyle(Style s){
		// An unlisted value leaves the previous code in place while still reaching Paint.
		switch(s){
			default:
				break;
			case FILL:
				style = 0;
				break;
			case FILL_AND_STROKE:
				style = 1;
				break;
			case STROKE:
				style = 2;
				break;
		}
		super.setStyle(s);
	}
	
	@Override
	public void setStrokeCap(Cap c){
		switch(c){
			default:
				break;
			case BUTT:
				cap = 0;
				break;
			case ROUND:
				cap = 1;
				break;
			case SQUARE:
				cap = 2;
				break;
		}
		super.setStrokeCap(c);
	}
	
	@Override
	public void setStrokeJoin(Join j){
		switch(j){
			default:
				break;
			case BEVEL:
				join = 0;
				break;
			case MITER:
				join = 1;
				break;
			case ROUND:
				join = 2;
				break;
		}
		super.setStrokeJoin(j);
	}
	
	
    /**
     * Record of the arguments given to setBlurMask; the int constants are the codes saved to text
     * and mapped to BlurMaskFilter.Blur.
     */
    private class BlurEffect{
    	private static final int NORMAL = 0;
    	private static final int INNER = 1;
    	private static final int OUTER = 2;
    	private static final int SOLID = 3;
    	
    	float radius;
    	int blurType;
    	
    	public BlurEffect(float radius,int blurType){
        	this.blurType = blurType;
        	this.radius = radius;
        }
    }
    
    /**
     * Emboss arguments for scaling, copying and saving; direction is the caller's array held by
     * reference, which is why set copies it.
     */
    private class EmbossEffect{
    	float[] direction;
    	float ambience, specularity, radius;
    	
    	public EmbossEffect(float[] direction,float ambience, float specularity, float radius){
        	this.direction = direction;
        	this.ambience = ambience;
        	this.specularity = specularity;
        	this.radius = radius;
        }
    }
    
	/**
	 * Staged shadow values; type is stored and saved but not read when the shadow is applied.
	 */
	private class ShadowEffect {
	    private static final int OUTER = 0;
	    private static final int INNER = 1;
	    public  int type, color;
	    public  float radius, dx, dy;
	    
	    public ShadowEffect(int type,float radius,float dx,float dy,int color){
	    	this.type = type;
			this.radius = radius;
			this.dx = dx;
			this.dy = dy;
			this.color = color;	
	    }
	    
	    
	}
    /**
     * Replaces any current effect with a blur mask. A blurType outside 0 to 3 is stored as given
     * but drawn as NORMAL, because style keeps its initial value.
     */
    public void setBlurMask(float radius,int blurType){
    	clearEffects();
    	blur = new BlurEffect(radius,blurType);
    	
    	BlurMaskFilter.Blur style = BlurMaskFilter.Blur.NORMAL;
    	
    	switch(blurType){
        	default: break;
        	case BlurEffect.NORMAL:
        		style = BlurMaskFilter.Blur.NORMAL;
        		break;
        	case BlurEffect.INNER:
        		style = BlurMaskFilter.Blur.INNER;
        		break;
        	case BlurEffect.OUTER:    
        		style = BlurMaskFilter.Blur.OUTER;
        		break;
        	case BlurEffect.SOLID:
        		style = BlurMaskFilter.Blur.SOLID;
        		break;
        }
    	special = 1;
    	super.setMaskFilter(new BlurMaskFilter(radius, style));
    }
    
    public void setEmbossMask(float[] direction,float ambience, float specularity, float radius){
    	clearEffects();
    	emboss = new EmbossEffect(direction,ambience,specularity,radius);
    	special = 2;
    	super.setMaskFilter(new EmbossMaskFilter(direction,ambience,specularity,radius));
    }
    
    /**
     * Only records the shadow and marks special 3. The Paint draws no shadow until
     * applyShadowLayer is called, and useShadow is reset so a restaged shadow, for example after
     * transform, has to be applied again.
     */
    public void setupShadowLayer(int type,float radius,float dx,float dy,int color){
    	clearEffects();
    	special = 3;
    	shadow = new ShadowEffect(type,radius,dx,dy,color);
    	
    	useShadow = false;
    }
    
    //updates shadow preview...
    public void applyShadowLayer() {
    	// Does nothing when no shadow is staged.
    	if (shadow != null) {
    		useShadow = true;
    		super.setShadowLayer(shadow.radius, shadow.dx, shadow.dy, shadow.color);
    	}
    }
    
    /**
     * Removes both the staged shadow and the one on the Paint and resets special to 0.
     */
    public void deleteShadowLayer() {
    	useShadow = false;
		shadow = null;
		special = 0;
		super.clearShadowLayer();
    }
    
    /**
     * Replays src's setters so this object's codes and effect records are rebuilt, then super.set
     * copies the remaining Paint state such as color, alpha and stroke width. A shadow that src
     * had only staged stays staged here as well.
     */
    public void set(PaintTracer src){
    	setStyle(src.getStyle());
    	setStrokeCap(src.getStrokeCap());
    	setStrokeJoin(src.getStrokeJoin());
    	
    	if(src.blur != null){
    		int blurType;
    		blurType = src.blur.blurType;
    		setBlurMask(src.blur.radius,blurType);
    	}
    	else if(src.emboss != null){
    		// A new array, so the two paints never share one direction.
    		float[] rot = new float[3];
    		rot[0] = src.emboss.direction[0];
    		rot[1] = src.emboss.direction[1];
    		rot[2] = src.emboss.direction[2];
    		setEmbossMask(rot,src.emboss.ambience,src.emboss.specularity,src.emboss.radius);
    	}
    	else if(src.shadow != null){
    		setupShadowLayer(src.shadow.type, src.shadow.radius, src.shadow.dx, src.shadow.dy, src.shadow.color);
    		if (src.useShadow) {
    			applyShadowLayer();
    		}
    	}
    	else {
    		clearEffects();
    	}
    	
    	super.set(src);
	}
    
    /**
     * Scales the stroke width and the active effect's size by one factor: scale 2 turns width 3
     * with blur radius 4 into width 6 with radius 8. Fill brushes (style 0) keep their width. The
     * emboss direction and shadow color stay unchanged, and a scaled shadow is restaged, so it
     * must be applied again.
     */
    public void transform(float scale){
    	//Make sure it isn't a fill brush
    	if (style != 0)
    		setStrokeWidth(getStrokeWidth()*scale);
    	
    	switch(special){
    		default:
    			break;
    		//Blur Mask
    		case 1:
    			setBlurMask(blur.radius*scale,blur.blurType);
    			break;
    			//Emboss Mask
    		case 2:
    			setEmbossMask(emboss.direction,emboss.ambience,emboss.specularity,emboss.radius*scale);
    			break;
    		case 3:
    			setupShadowLayer(shadow.type,shadow.radius*scale,shadow.dx*scale,shadow.dy*scale,shadow.color);
    			break;
    	}
    }
    
    /**
     * Draws the path normally, then adds an inner shadow. It builds a region of the screen minus
     * the path and outlines it with an invisible paint that carries the shadow layer, clipped to
     * the path, so only the blur falling inside the shape shows. The paint is left as a zero-width
     * stroke with alpha 0, so callers must restore it.
     */
    public static void paintInnerShadow(Canvas canvas,PathTracer path,PaintTracer paint){
    	//First draw the path with a normal canvas
    	canvas.drawPath(path, paint);
    	
    	//Now to do inner shadow we use the inverse of the path
    	paint.setStyle(Paint.Style.STROKE);
    	// Width 0 makes Paint draw a one-pixel hairline.
    	paint.setStrokeWidth(0);
    	
    	canvas.drawPath(path, paint);
    	// Alpha 0 hides the outline itself while the shadow layer still draws in its own color.
    	paint.setAlpha(0x00);
    	
    	//Gets the invert path
    	Region screenRgn = new Region(0,0,Camera.screen_w,Camera.screen_h);
	    Region pathReg = new Region();
	    pathReg.setPath(path,screenRgn);
	    screenRgn.op(pathReg,Region.Op.DIFFERENCE); 
	    
	    // Uses the shadow staged by setupShadowLayer; with none staged, no shadow is added.
	    paint.applyShadowLayer();
	    
	    //Draws portion that is inside the path
	    canvas.save();
    	canvas.clipPath(path);
    	canvas.drawPath(screenRgn.getBoundaryPath(), paint);
    	canvas.restore();
    	   
    	// Only the Paint's shadow is cleared; the shadow field and useShadow keep their values.
    	paint.clearShadowLayer();
    }
    
    public boolean hasSpecial(){
    	return !(special == 0);
    }
    
    public ShadowEffect getShadow() {
    	return shadow;
    }
    
    public BlurEffect getBlur() {
    	return blur;
    }
    
    public EmbossEffect getEmboss() {
    	return emboss;
    }
    
    /**
     * Clears every effect field and removes both the mask filter and the shadow from the Paint;
     * each effect setter relies on this to keep a single effect.
     */
    public void clearEffects(){
    	blur = null;
		emboss = null;
		shadow = null;
		special = 0;
		super.clearShadowLayer();
		useShadow = false;
		super.setMaskFilter(null);
    }
    
    /**
     * Writes one colon-separated line with no newline. Order: style; then width, cap and join only
     * for non-fill styles; then color, alpha and special; then the effect's parameters. A
     * round-capped, round-joined opaque black stroke of width 5 with a normal blur of radius 3
     * gives "2:5.0:1:2:-16777216:255:1:0:3.0", and a plain opaque red fill gives "0:-65536:255:0".
     */
    public void save(BufferedWriter buf) throws IOException{
    	buf.write(Integer.toString(style));
    	if(style != 0){
    		buf.write(":");
    		buf.write(Float.toString(getStrokeWidth()));
    	
    		buf.write(":");
    		buf.write(Integer.toString(cap));
    		
    		buf.write(":");
   			buf.write(Integer.toString(join));
    	}
    	
    	buf.write(":");
    	buf.write(Integer.toString(getColor()));
    	
    	buf.write(":");
    	buf.write(Integer.toString(getAlpha()));
    	
    	buf.write(":");
    	buf.write(Integer.toString(special));
    	
    	if(special != 0){
	    	switch(special){
	    		default:break;
	    		case 1:
	    			buf.write(":");
	    			buf.write(Integer.toString(blur.blurType));
	    			buf.write(":");
	    			buf.write(Float.toString(blur.radius));
	    			break;
	    		case 2:
	    			buf.write(":");
	    			buf.write(Float.toString(emboss.direction[0]));
	    			buf.write(":");
	    			buf.write(Float.toString(emboss.direction[1]));
	    			buf.write(":");
	    			buf.write(Float.toString(emboss.direction[2]));
	    			buf.write(":");
	    			buf.write(Float.toString(emboss.ambience));
	    			buf.write(":");
	    			buf.write(Float.toString(emboss.specularity));
	    			buf.write(":");
	    			buf.write(Float.toString(emboss.radius));
	    			break;
	    		case 3:
	    			buf.write(":");
	    			buf.write(Integer.toString(shadow.type));
	    			buf.write(":");
	    			buf.write(Float.toString(shadow.radius));
	    			buf.write(":");
	    			buf.write(Float.toString(shadow.dx));
	    			buf.write(":");
	    			buf.write(Float.toString(shadow.dy));
	    			buf.write(":");
	    			buf.write(Integer.toString(shadow.color));
	    			break;
	    		}
    	}
    }
    
    /**
     * Reads the format written by save. Token positions shift down by three when style is 0,
     * because width, cap and join are absent. Flags are set to anti-aliasing only. Unknown codes
     * are skipped, missing or non-numeric tokens throw from the parse calls, and a shadow is
     * restored only as staged, not applied.
     */
    public static PaintTracer createFromString(String s){
    	PaintTracer paint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);//creates a paint object
    	String[] tokens = s.split(":");//splits the string
    	
    	int style = Integer.parseInt(tokens[0]);
    	
    	if (style != 0) {
	    	switch(style) {
	    		default: break;
	    		case 1:
	    			paint.setStyle(Paint.Style.FILL_AND_STROKE);
	    			break;
	    		case 2:
	    			paint.setStyle(Paint.Style.STROKE);
	    			break;
	    	}
	
	    	paint.setStrokeWidth(Float.parseFloat(tokens[1]));
	    	
	    	int cap = Integer.parseInt(tokens[2]);
	    	
	    	switch(cap){
	    		default:break;
	    		case 0:paint.setStrokeCap(Paint.Cap.BUTT);
	    			break;
	    		case 1:paint.setStrokeCap(Paint.Cap.ROUND);
	    			break;
	    		case 2:paint.setStrokeCap(Paint.Cap.SQUARE);
	    			break;
	    	}
	    	
	    	int join = Integer.parseInt(tokens[3]);
	    	
	    	switch(join){
	    		default:break;
	    		case 0:paint.setStrokeJoin(Paint.Join.BEVEL);
	    			break;
	    		case 1:paint.setStrokeJoin(Paint.Join.MITER);
	    			break;
	    		case 2:paint.setStrokeJoin(Paint.Join.ROUND);
	    			break;
	    	}
	    	
	    	paint.setColor(Integer.parseInt(tokens[4]));
	    	
	    	// setColor also replaces alpha, so the saved alpha token is applied after it.
	    	paint.setAlpha(Integer.parseInt(tokens[5]));
	    	
	    	int special = Integer.parseInt(tokens[6]);
	    	
	    	switch(special){
	    		default:break;
	    		case 1:
	    			int blurType = Integer.parseInt(tokens[7]);
	    			float blurRadius = Float.parseFloat(tokens[8]);
	    			paint.setBlurMask(blurRadius,blurType);
	    			break;
	    		case 2:
	    			float[] direction = new float[3];
	    			direction[0] = Float.parseFloat(tokens[7]);
	    			direction[1] = Float.parseFloat(tokens[8]);
	    			direction[2] = Float.parseFloat(tokens[9]);
	    			float ambience = Float.parseFloat(tokens[10]);
	    			float specularity = Float.parseFloat(tokens[11]);
	    			float radius = Float.parseFloat(tokens[12]);
	    			paint.setEmbossMask(direction,ambience,specularity,radius);
	    			break;
	    		case 3:
	    			paint.setupShadowLayer(Integer.parseInt(tokens[7]), 
	    									Float.parseFloat(tokens[8]),
	    									Float.parseFloat(tokens[9]), 
	    									Float.parseFloat(tokens[10]), 
	    									Integer.parseInt(tokens[11]));
	    			break;
	    	}
    	}
    	else {
    		paint.setColor(Integer.parseInt(tokens[1]));
	    	
	    	paint.setAlpha(Integer.parseInt(tokens[2]));
	    	
	    	int special = Integer.parseInt(tokens[3]);
	    	
	    	switch(special){
	    		default:break;
	    		case 1:
	    			int blurType = Integer.parseInt(tokens[4]);
	    			float blurRadius = Float.parseFloat(tokens[5]);
	    			paint.setBlurMask(blurRadius,blurType);
	    			break;
	    		case 2:
	    			float[] direction = new float[3];
	    			direction[0] = Float.parseFloat(tokens[4]);
	    			direction[1] = Float.parseFloat(tokens[5]);
	    			direction[2] = Float.parseFloat(tokens[6]);
	    			float ambience = Float.parseFloat(tokens[7]);
	    			float specularity = Float.parseFloat(tokens[8]);
	    			float radius = Float.parseFloat(tokens[9]);
	    			paint.setEmbossMask(direction,ambience,specularity,radius);
	    			break;
	    		case 3:
	    			paint.setupShadowLayer(Integer.parseInt(tokens[4]), 
	    									Float.parseFloat(tokens[5]),
	    									Float.parseFloat(tokens[6]), 
	    									Float.parseFloat(tokens[7]), 
	    									Integer.parseInt(tokens[8]));
	    			break;
	    	}
    	}
    	
    	return paint;
    }
    
    /**
     * Builds inline SVG style declarations from the tracked codes and the current color; opacity
     * is alpha over 255, so alpha 128 gives about 0.502. Only the stroke style includes the line
     * cap, the fill style has no stroke width, and an unknown style gives an empty string.
     */
    public String toSVG() {
    	String output = "";
    	
    	int clr = getColor();
    	String c = "rgb("+Color.red(clr)+","+Color.green(clr)+","+Color.blue(clr)+")";
    	float opac = ((float) getAlpha()) / 0xFF;
    	String sp = "";
    	
    	String ca = "";
    	switch(this.cap) {
	    	default:break;
	    	case 0:ca = "butt";
	    		break;
	    	case 1:ca = "round";
	    		break;
	    	case 2:ca = "square";
	    		break;
    	}
    	String jo = "";
    	
    	switch(this.join){
    		default:break;
    		case 0:jo = "bevel";
    			break;
    		case 1:jo = "miter";
    			break;
    		case 2:jo = "round";
    			break;
    	}
    	
    	switch(this.style) {
	    	default: break;
	    	case 0:
	    		output += "fill:"+c+"; fill-opacity:"+opac+"; stroke-linejoin: "+jo+sp;
	    		break;
	    	case 1:
	    		output += "stroke:"+c+"; stroke-width:"+this.getStrokeWidth()+"; fill:"+c+"; stroke-opacity:"+opac+"; fill-opacity:"+opac+"; stroke-linejoin: "+jo+sp;
	    		break;
	    	case 2:
	    		output += "stroke:"+c+"; stroke-width:"+this.getStrokeWidth()+"; fill:none"+"; stroke-opacity:"+opac+"; stroke-linecap: "+ca+"; stroke-linejoin: "+jo+sp;
	    		break;	
    	}
    	
    	return output;
    }
    
    /**
     * Returns a fixed defs block with one Gaussian blur filter with id special and stdDeviation 4;
     * it does not read this paint's effect values.
     */
    public String specialToSVG() {
    	String output = "";
    	
    	output += "<defs>\n";
		output += "<filter id=\"special\" x=\"0\" y=\"0\" width=\"200%\" height=\"200%\">\n";
		output += "<feGaussianBlur in=\"SourceGraphic\" stdDeviation=\""+4+"\"/>\n";
		output += "</filter>\n";
    	output += "</defs>\n";
    	
    	return output;
    }
}
