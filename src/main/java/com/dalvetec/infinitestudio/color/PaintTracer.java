/*
 * Extends Android's Paint so that, besides the native drawing state, it keeps integer mirrors of
 * style, cap and join, plus a code and parameter record for the most recently set effect (blur,
 * emboss, shadow or clip), which can be scaled, clamped, compared and written out. Each effect
 * setter first calls clearEffects, so a newer effect replaces the older one, and the code in
 * special tells save, load, transform and refresh which effect record to read. A shadow works in
 * two stages: setupShadowLayer only records it, and drawing code calls applyShadowLayer just
 * before a draw and clearShadowLayer after it. Three paired formats live here: a colon-separated
 * string (save(BufferedWriter) with createFromString), 4-byte binary fields
 * (save(FileOutputStream) with load(InputStream, ByteBuffer)) and keyed text lines
 * (save(FileWriter) with load(BufferedReader)), while toSVG renders the style as SVG CSS.
 */
package com.dalvetec.infinitestudio.color;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Region;
import android.graphics.Xfermode;

import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.painter.ClipManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PaintTracer extends Paint{

	/**
	 * Mirror of the Paint style: 0 fill, 1 fill and stroke, 2 stroke. The overridden setStyle
	 * keeps it in step, and the save methods, toSVG and equals read it. A value of 0 equals
	 * Paint.Style.FILL.ordinal(), which is what the != FILL checks compare against.
	 */
	int style = 0;
	/**
	 * Cap code: 0 butt, 1 round, 2 square. The start value 0 matches Paint's default BUTT cap, so
	 * save(FileWriter) omits it.
	 */
	int cap = 0;
	/**
	 * Join code: 0 bevel, 1 miter, 2 round. The start value 1 matches Paint's default MITER join,
	 * which save(FileWriter) omits.
	 */
	int join = 1;
	/**
	 * Code of the last effect set: 0 none, 1 blur, 2 emboss, 3 shadow, 4 clip. Every serializer
	 * switches on it to decide which effect fields follow, so it must agree with the non-null
	 * effect record it points at.
	 */
	int special = 0;
	BlurEffect blur = null;
	EmbossEffect emboss = null;
	ShadowEffect shadow = null;
	ClipEffect clip = null;
	GradientEffect gradient = null;
	PatternEffect pattern = null;

	/**
	 * True only while the recorded shadow is actually installed on the native paint through
	 * applyShadowLayer. set() uses it to decide whether a copied shadow is installed or only set
	 * up.
	 */
	boolean useShadow = false;

	public PaintTracer(){
		super();
	}

	public PaintTracer(int flags){
		// setFlags replaces every flag that the implicit super() call set, rather than adding to
		// them.
		setFlags(flags);
	}

	@Override
	public void setStyle(Paint.Style s){
		// Each setter override updates its int mirror before passing the value on, because the
		// save methods, toSVG and equals read only the mirrors.
		switch(s){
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
	public void setStrokeCap(Paint.Cap c){
		switch(c){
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
	public void setStrokeJoin(Paint.Join j){
		switch (j){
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
	 * Starts with clearEffects, so any emboss or shadow is dropped. A type outside 0 to 3 leaves
	 * blurType at NORMAL for drawing, while the BlurEffect still stores and saves the original
	 * number.
	 */
	public void setBlurMask(float radius, int type){
		clearEffects();
		blur = new BlurEffect(radius, type);
		BlurMaskFilter.Blur blurType = BlurMaskFilter.Blur.NORMAL;
		switch(type){
		case BlurEffect.NORMAL:
			blurType = BlurMaskFilter.Blur.NORMAL;
			break;
		case BlurEffect.INNER:
			blurType = BlurMaskFilter.Blur.INNER;
			break;
		case BlurEffect.OUTER:
			blurType = BlurMaskFilter.Blur.OUTER;
			break;
		case BlurEffect.SOLID:
			blurType = BlurMaskFilter.Blur.SOLID;
			break;
		}
		special = 1;
		super.setMaskFilter(new BlurMaskFilter(radius, blurType));
	}

	/**
	 * Minimum stroke width that drawPath forces on its copy, so a width of 0.5 is drawn as 2. It
	 * is static and non-final, so one value is shared by every draw.
	 */
	static float pin = 2.0f;

	/**
	 * The direction array is stored by reference in the EmbossEffect, so a caller that later edits
	 * it changes what save writes.
	 */
	public void setEmbossMask(float[] direction, float ambience, float specularity, float radius){
		clearEffects();
		emboss = new EmbossEffect(direction, ambience, specularity, radius);
		special = 2;
		super.setMaskFilter(new EmbossMaskFilter(direction, ambience, specularity, radius));
	}

	/**
	 * Only records the shadow and marks special 3. The native shadow layer stays off, and
	 * useShadow stays false, until applyShadowLayer is called.
	 */
	public void setupShadowLayer(int type, float radius, float dx, float dy, int color){
		clearEffects();
		special = 3;
		shadow = new ShadowEffect(type, radius, dx, dy, color);
		useShadow = false;
	}

	/**
	 * Installs the recorded shadow on the native paint. It does nothing when no shadow is set up,
	 * so drawing code can call it unconditionally.
	 */
	public void applyShadowLayer(){
		if(shadow != null){
			useShadow = true;
			super.setShadowLayer(shadow.radius, shadow.dx, shadow.dy, shadow.color);
		}
	}

	/**
	 * Drops the shadow record and the native layer, but unlike clearEffects it leaves any mask
	 * filter and xfermode in place.
	 */
	public void deleteShadowLayer(){
		useShadow = false;
		shadow = null;
		special = 0;
		super.clearShadowLayer();
	}

	/**
	 * Any xfermode marks the clip effect. The saved forms record only code 4, and set and the
	 * loaders rebuild it as PorterDuff CLEAR. clearEffects must call super.setXfermode rather than
	 * this override, or the two methods would call each other without end.
	 */
	public Xfermode setXfermode(Xfermode xfermode){
		clearEffects();
		special = 4;
		clip = new ClipEffect();
		return super.setXfermode(xfermode);
	}

	/**
	 * Copies another tracer in three steps. The mirrors go first through the overridden setters,
	 * then one effect chosen in the order blur, emboss, shadow, clip, and finally super.set copies
	 * the native paint attributes.
	 */
	public void set(PaintTracer p){
		setStyle(p.getStyle());
		setStrokeCap(p.getStrokeCap());
		setStrokeJoin(p.getStrokeJoin());
		if(p.blur != null){
			setBlurMask(p.blur.radius, p.blur.blurType);
		}
		else if(p.emboss != null){
			// The direction is copied into a fresh array, so the two paints do not share emboss
			// vectors.
			float[] direction = new float[3];
			direction[0] = p.emboss.direction[0];
			direction[1] = p.emboss.direction[1];
			direction[2] = p.emboss.direction[2];
			setEmbossMask(direction, p.emboss.ambience, p.emboss.specularity, p.emboss.radius);
		}
		else if(p.shadow != null){
			setupShadowLayer(p.shadow.type, p.shadow.radius, p.shadow.dx, p.shadow.dy, p.shadow.color);
			// Setting up leaves the layer off, so it is installed only if the source had it
			// installed.
			if(p.useShadow){
				applyShadowLayer();
			}
		}
		else if(p.clip != null){
			setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		super.set(p);
	}

	/**
	 * Scales by zoom in place: the stroke width for non-fill styles, the active blur or emboss
	 * radius, the shadow radius and offsets, and the text size. With zoom 2, a width of 3 becomes
	 * 6, and a shadow of radius 4 at (1, -1) becomes radius 8 at (2, -2). The values compound, so
	 * calling it twice with 2 multiplies them by 4.
	 */
	public void transform(float zoom){
		if(style != Paint.Style.FILL.ordinal()){
			setStrokeWidth(getStrokeWidth() * zoom);
		}
		// Re-running the setter replaces the effect record with a scaled one. In case 3,
		// setupShadowLayer also turns the native shadow off and resets useShadow, so the shadow
		// must be applied again before drawing. A clip (code 4) is left untouched.
		switch(special){
		case 1:
			setBlurMask(blur.radius * zoom, blur.blurType);
			break;
		case 2:
			setEmbossMask(emboss.direction, emboss.ambience, emboss.specularity, emboss.radius * zoom);
			break;
		case 3:
			setupShadowLayer(shadow.type, shadow.radius * zoom,
					shadow.dx * zoom, shadow.dy * zoom, shadow.color);
			break;
		}
		setTextSize(getTextSize() * zoom);
	}

	/**
	 * Draws with a temporary anti-aliased copy, so the stroke floor and the shadow toggling do not
	 * change the caller's paint. The inner-shadow branch is the exception, because it clears the
	 * caller's native shadow layer.
	 */
	public static void drawPath(Canvas canvas, Path path, PaintTracer paint){
		PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		p.set(paint);
		// Raises thin strokes to pin, so 1.0 becomes 2.0, while wider strokes keep their width.
		if(p.getStrokeWidth() < pin){
			p.setStrokeWidth(pin);
		}
		if(p.hasSpecial()){
			if(PaintManager.cut){
				path = ClipManager.cutSpecial(path);
			}
			// Inner shadow: the shape is first drawn with the caller's paint. Then a large
			// rectangle with the shape cut out is drawn, clipped to the shape, so only the shadow
			// that the hole's edge casts inward shows.
			if(p.getShadow() != null && p.getShadow().type == ShadowEffect.INNER){
				paint.clearShadowLayer();
				p.setColor(p.getShadow().color);
				canvas.drawPath(path, paint);
				// The region reaches 100 units past each side of the Camera.w by Camera.h area,
				// for example -100 to 1180 when w is 1080, so the rectangle's outer edge and its
				// shadow lie out of view. setPath keeps only the part of the shape inside this
				// region, and DIFFERENCE leaves the rectangle minus the shape.
				Region clip = new Region(-100, -100, Camera.w + 100, Camera.h + 100);
				Region r2 = new Region();
				r2.setPath(path, clip);
				clip.op(r2, Region.Op.DIFFERENCE);
				p.applyShadowLayer();
				canvas.save();
				canvas.clipPath(path);
				canvas.drawPath(clip.getBoundaryPath(), p);
				canvas.restore();
				p.clearShadowLayer();
			}
			else{
				// Effect paints are drawn between ClipManager.restoreAll and cutAll, and the
				// shadow is installed only around this one draw.
				ClipManager.restoreAll(canvas);
				p.applyShadowLayer();
				canvas.drawPath(path, p);
				p.clearShadowLayer();
				ClipManager.cutAll(canvas);
			}
		}
		else{
			// applyShadowLayer does nothing when no shadow is recorded, so the path is then drawn
			// with the copied paint as it is.
			p.applyShadowLayer();
			canvas.drawPath(path, p);
			p.clearShadowLayer();
		}
	}

	/**
	 * Unlike drawPath, this works on the given paint itself and leaves it set to stroke style,
	 * zero width and zero alpha, so the caller must reset the paint or discard it. The region
	 * spans exactly Camera.screen_w by Camera.screen_h, with no margin.
	 */
	public static void paintInnerShadow(Canvas canvas, PathTracer path, PaintTracer paint){
		//draw path with default paint to get its shape
		//draw only its outline with same paint color, but no alpha
		//paint the boundary of the region by the path
		//with the region having a shadow layer
		//clip the canvas by region outline, to keep paint under stroke width

		canvas.drawPath(path, paint);

		paint.setStyle(Paint.Style.STROKE);
		// A width of 0 draws a hairline outline over the filled shape.
		paint.setStrokeWidth(0.0f);
		canvas.drawPath(path, paint);

		paint.setAlpha(0);
		Region clip = new Region(0, 0, Camera.screen_w, Camera.screen_h);
		Region r2 = new Region();
		r2.setPath(path, clip);
		clip.op(r2, Region.Op.DIFFERENCE);
		paint.applyShadowLayer();
		canvas.save();
		canvas.clipPath(path);
		canvas.drawPath(clip.getBoundaryPath(), paint);
		canvas.restore();
		paint.clearShadowLayer();
	}

	public boolean hasSpecial(){
		return special != 0;
	}

	public ShadowEffect getShadow(){
		return shadow;
	}

	public BlurEffect getBlur(){
		return blur;
	}

	public EmbossEffect getEmboss(){
		return emboss;
	}

	/**
	 * Drops the blur, emboss and shadow records, the native shadow layer, the mask filter and the
	 * xfermode, and sets special to 0. Every effect setter calls this first, which is why setting
	 * one effect removes the others.
	 */
	public void clearEffects(){
		blur = null;
		emboss = null;
		shadow = null;
		special = 0;
		super.clearShadowLayer();
		useShadow = false;
		super.setMaskFilter(null);
		super.setXfermode(null);
	}

	/**
	 * Writes one colon-separated record with no line end. The order is style, then width, cap and
	 * join only when the style is not fill, then color, alpha, special and that effect's
	 * parameters. A red opaque fill with no effect becomes "0:-65536:255:0", while a stroke of
	 * width 3 with round cap and miter join puts ":3.0:1:1" right after the leading 2.
	 */
	public void save(BufferedWriter buf) throws IOException{
		buf.write(Integer.toString(style));
		if(style != Paint.Style.FILL.ordinal()){
			buf.write(":"); buf.write(Float.toString(getStrokeWidth()));
			buf.write(":"); buf.write(Integer.toString(cap));
			buf.write(":"); buf.write(Integer.toString(join));
		}
		buf.write(":"); buf.write(Integer.toString(getColor()));
		buf.write(":"); buf.write(Integer.toString(getAlpha()));
		buf.write(":"); buf.write(Integer.toString(special));
		switch(special){
		case 1: //BLUR
			buf.write(":"); buf.write(Integer.toString(blur.blurType));
			buf.write(":"); buf.write(Float.toString(blur.radius));
			break;
		case 2: //EMBOSS
			buf.write(":"); buf.write(Float.toString(emboss.direction[0]));
			buf.write(":"); buf.write(Float.toString(emboss.direction[1]));
			buf.write(":"); buf.write(Float.toString(emboss.direction[2]));
			buf.write(":"); buf.write(Float.toString(emboss.ambience));
			buf.write(":"); buf.write(Float.toString(emboss.specularity));
			buf.write(":"); buf.write(Float.toString(emboss.radius));
			break;
		case 3: //SHADOW
			buf.write(":"); buf.write(Integer.toString(shadow.type));
			buf.write(":"); buf.write(Float.toString(shadow.radius));
			buf.write(":"); buf.write(Float.toString(shadow.dx));
			buf.write(":"); buf.write(Float.toString(shadow.dy));
			buf.write(":"); buf.write(Integer.toString(shadow.color));
			break;
		}
	}

	/**
	 * Parses the string that save(BufferedWriter) writes. Effect fields start at index 7 when
	 * stroke fields are present and at index 4 for a fill. Missing fields throw
	 * ArrayIndexOutOfBoundsException and bad numbers throw NumberFormatException, while unknown
	 * codes are skipped and leave the defaults in place.
	 */
	public static PaintTracer createFromString(String s){
		PaintTracer paint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		String[] ss = s.split(":");
		int style = Integer.parseInt(ss[0]);
		if(style != Paint.Style.FILL.ordinal()){
			switch(style){
			case 1:
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				break;
			case 2:
				paint.setStyle(Paint.Style.STROKE);
				break;
			}
			paint.setStrokeWidth(Float.parseFloat(ss[1]));
			int cap = Integer.parseInt(ss[2]);
			switch(cap){
			case 0:
				paint.setStrokeCap(Paint.Cap.BUTT);
				break;
			case 1:
				paint.setStrokeCap(Paint.Cap.ROUND);
				break;
			case 2:
				paint.setStrokeCap(Paint.Cap.SQUARE);
				break;
			}
			int join = Integer.parseInt(ss[3]);
			switch(join){
			case 0:
				paint.setStrokeJoin(Paint.Join.BEVEL);
				break;
			case 1:
				paint.setStrokeJoin(Paint.Join.MITER);
				break;
			case 2:
				paint.setStrokeJoin(Paint.Join.ROUND);
				break;
			}
			paint.setColor(Integer.parseInt(ss[4]));
			paint.setAlpha(Integer.parseInt(ss[5]));
			int special = Integer.parseInt(ss[6]);
			switch(special){
			case 1: //BLUR
				int blurType = Integer.parseInt(ss[7]);
				float blurRadius = Float.parseFloat(ss[8]);
				paint.setBlurMask(blurRadius, blurType);
				break;
			case 2: //EMBOSS
				float[] embossDirection = new float[3];
				embossDirection[0] = Float.parseFloat(ss[7]);
				embossDirection[1] = Float.parseFloat(ss[8]);
				embossDirection[2] = Float.parseFloat(ss[9]);
				float embossAmbient = Float.parseFloat(ss[10]);
				float embossSpecular = Float.parseFloat(ss[11]);
				float embossBlurRadius = Float.parseFloat(ss[12]);
				paint.setEmbossMask(embossDirection, embossAmbient, embossSpecular, embossBlurRadius);
				break;
			case 3: //SHADOW
				int shadowType = Integer.parseInt(ss[7]);
				float shadowRadius = Float.parseFloat(ss[8]);
				float shadowdx = Float.parseFloat(ss[9]);
				float shadowdy = Float.parseFloat(ss[10]);
				int shadowColor = Integer.parseInt(ss[11]);
				paint.setupShadowLayer(shadowType, shadowRadius, shadowdx, shadowdy, shadowColor);
				break;
			case 4: //CLIP
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				break;
			}
		}
		else{
			// Fill records carry no width, cap or join, so the color sits right after the style:
			// "0:-65536:255:0" gives color -65536, alpha 255 and no effect.
			paint.setColor(Integer.parseInt(ss[1]));
			paint.setAlpha(Integer.parseInt(ss[2]));
			int special = Integer.parseInt(ss[3]);
			switch(special){
			case 1: //BLUR
				int blurType = Integer.parseInt(ss[4]);
				float blurRadius = Float.parseFloat(ss[5]);
				paint.setBlurMask(blurRadius, blurType);
				break;
			case 2: //EMBOSS
				float[] embossDirection = new float[3];
				embossDirection[0] = Float.parseFloat(ss[4]);
				embossDirection[1] = Float.parseFloat(ss[5]);
				embossDirection[2] = Float.parseFloat(ss[6]);
				float embossAmbient = Float.parseFloat(ss[7]);
				float embossSpecular = Float.parseFloat(ss[8]);
				float embossBlurRadius = Float.parseFloat(ss[9]);
				paint.setEmbossMask(embossDirection, embossAmbient, embossSpecular, embossBlurRadius);
				break;
			case 3: //SHADOW
				int shadowType = Integer.parseInt(ss[4]);
				float shadowRadius = Float.parseFloat(ss[5]);
				float shadowdx = Float.parseFloat(ss[6]);
				float shadowdy = Float.parseFloat(ss[7]);
				int shadowColor = Integer.parseInt(ss[8]);
				paint.setupShadowLayer(shadowType, shadowRadius, shadowdx, shadowdy, shadowColor);
				break;
			case 4: //CLIP
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				break;
			}
		}
		return paint;
	}

	/**
	 * Builds CSS declarations for an SVG style attribute from the color, the alpha and the int
	 * mirrors. For a stroke with color 0xFF336699 and alpha 128, it gives stroke rgb(51,102,153),
	 * stroke-opacity 0.5019608 (128 / 255) and fill none.
	 */
	public String toSVG(){
		String s = "";
		int color = getColor();
		String c = "rgb(" + Color.red(color) + "," + Color.green(color) + "," + Color.blue(color) + ")";
		float a = getAlpha() / 255f;
		String sp = "";
		String capS = "";
		switch(cap){
		case 0:
			capS = "butt";
			break;
		case 1:
			capS = "round";
			break;
		case 2:
			capS = "square";
			break;
		}
		String joinS = "";
		switch(join){
		case 0:
			joinS = "bevel";
			break;
		case 1:
			joinS = "miter";
			break;
		case 2:
			joinS = "round";
			break;
		}
		// Only the stroke case writes a line cap. The last declaration carries no trailing
		// semicolon, so a caller appending more declarations must add one.
		switch(style){
		case 0: //fill
			s += "fill:" + c + "; ";
			s += "fill-opacity:" + a + "; ";
			s += "stroke-linejoin: " + joinS + sp;
			break;
		case 1: //fill and stroke
			s += "stroke:" + c + "; ";
			s += "stroke-width:" + getStrokeWidth() + "; ";
			s += "fill:" + c + "; ";
			s += "stroke-opacity:" + a + "; ";
			s += "fill-opacity:" + a + "; ";
			s += "stroke-linejoin: " + joinS + sp;
			break;
		case 2: //stroke
			s += "stroke:" + c + "; ";
			s += "stroke-width:" + getStrokeWidth() + "; ";
			s += "fill:" + "none" + "; ";
			s += "stroke-opacity:" + a + "; ";
			s += "stroke-linecap: " + capS + "; ";
			s += "stroke-linejoin: " + joinS + sp;
			break;
		}
		return s;
	}

	/**
	 * Returns a fixed defs block defining a Gaussian blur filter with id special and standard
	 * deviation 4. It reads none of this paint's effect fields.
	 */
	public String specialToSVG(){
		String s = "";
		s += "<defs>\n";
		s += "<filter id=\"special\" x=\"0\" y=\"0\" width=\"200%\" height=\"200%\">\n";
		s += "<feGaussianBlur in=\"SourceGraphic\" stdDeviation=\"4\"/>\n";
		s += "</filter>\n";
		s += "</defs>\n";
		return s;
	}

	/**
	 * Binary form of save(BufferedWriter): the same fields in the same order, each written as 4
	 * bytes from a ByteBuffer, whose default byte order is big-endian. A fill paint with no effect
	 * takes 16 bytes; a stroke adds 12, a blur 8, an emboss 24 and a shadow 20.
	 */
	public void save(FileOutputStream fo) throws IOException{
		fo.write(ByteBuffer.allocate(4).putInt(style).array());
		if(style != Paint.Style.FILL.ordinal()){
			fo.write(ByteBuffer.allocate(4).putFloat(getStrokeWidth()).array());
			fo.write(ByteBuffer.allocate(4).putInt(cap).array());
			fo.write(ByteBuffer.allocate(4).putInt(join).array());
		}
		fo.write(ByteBuffer.allocate(4).putInt(getColor()).array());
		fo.write(ByteBuffer.allocate(4).putInt(getAlpha()).array());
		fo.write(ByteBuffer.allocate(4).putInt(special).array());
		switch(special){
		case 1: //BLUR
			fo.write(ByteBuffer.allocate(4).putInt(blur.blurType).array());
			fo.write(ByteBuffer.allocate(4).putFloat(blur.radius).array());
			break;
		case 2: //EMBOSS
			fo.write(ByteBuffer.allocate(4).putFloat(emboss.direction[0]).array());
			fo.write(ByteBuffer.allocate(4).putFloat(emboss.direction[1]).array());
			fo.write(ByteBuffer.allocate(4).putFloat(emboss.direction[2]).array());
			fo.write(ByteBuffer.allocate(4).putFloat(emboss.ambience).array());
			fo.write(ByteBuffer.allocate(4).putFloat(emboss.specularity).array());
			fo.write(ByteBuffer.allocate(4).putFloat(emboss.radius).array());
			break;
		case 3: //SHADOW
			fo.write(ByteBuffer.allocate(4).putInt(shadow.type).array());
			fo.write(ByteBuffer.allocate(4).putFloat(shadow.radius).array());
			fo.write(ByteBuffer.allocate(4).putFloat(shadow.dx).array());
			fo.write(ByteBuffer.allocate(4).putFloat(shadow.dy).array());
			fo.write(ByteBuffer.allocate(4).putInt(shadow.color).array());
			break;
		}
	}

	/**
	 * Reads back what save(FileOutputStream) writes, one 4-byte field at a time through the
	 * caller's buffer. The buffer must start at position 0 with room for 4 bytes and use the
	 * writer's big-endian order. Each field is put, rewound, read and rewound again, so the next
	 * field reuses bytes 0 to 3. Only the first byte of each field is checked for end of stream;
	 * when it is reached, the method returns with the fields read so far applied.
	 */
	public void load(InputStream buf, ByteBuffer buffer) throws IOException{
		int r = 0;
		int i = 1;
		r = buf.read(); buffer.put((byte)r); if(r == -1){return;}
		while(i < 4){buffer.put((byte)buf.read());i += 1;}
		((Buffer) buffer).rewind(); style = buffer.getInt(); ((Buffer) buffer).rewind();
		// Setting the style through the override reapplies the native style and rewrites the
		// mirror just read. An unknown code leaves the native style as it was.
		switch(style){
		case 0:
			setStyle(Paint.Style.FILL);
			break;
		case 1:
			setStyle(Paint.Style.FILL_AND_STROKE);
			break;
		case 2:
			setStyle(Paint.Style.STROKE);
			break;
		}
		if(style != Paint.Style.FILL.ordinal()){
			r = buf.read(); buffer.put((byte)r); if(r == -1){return;}
			i = 1;
			while(i < 4){buffer.put((byte)buf.read());i += 1;}
			((Buffer) buffer).rewind(); setStrokeWidth(buffer.getFloat()); ((Buffer) buffer).rewind();
			r = buf.read(); buffer.put((byte)r); if(r == -1){return;}
			i = 1;
			while(i < 4){buffer.put((byte)buf.read());i += 1;}
			((Buffer) buffer).rewind(); cap = buffer.getInt(); ((Buffer) buffer).rewind();
			r = buf.read(); buffer.put((byte)r); if(r == -1){return;}
			i = 1;
			while(i < 4){buffer.put((byte)buf.read());i += 1;}
			((Buffer) buffer).rewind(); join = buffer.getInt(); ((Buffer) buffer).rewind();
			// cap and join were assigned raw above and are pushed to the native paint here. Codes
			// outside 0 to 2 stay in the mirrors without changing the native cap or join.
			switch(cap){
			case 0:
				setStrokeCap(Paint.Cap.BUTT);
				break;
			case 1:
				setStrokeCap(Paint.Cap.ROUND);
				break;
			case 2:
				setStrokeCap(Paint.Cap.SQUARE);
				break;
			}
			switch(join){
			case 0:
				setStrokeJoin(Paint.Join.BEVEL);
				break;
			case 1:
				setStrokeJoin(Paint.Join.MITER);
				break;
			case 2:
				setStrokeJoin(Paint.Join.ROUND);
				break;
			}
		}
		r = buf.read(); buffer.put((byte)r); if(r == -1){return;}
		i = 1;
		while(i < 4){buffer.put((byte)buf.read());i += 1;}
		((Buffer) buffer).rewind(); setColor(buffer.getInt()); ((Buffer) buffer).rewind();
		r = buf.read(); buffer.put((byte)r); if(r == -1){return;}
		i = 1;
		while(i < 4){buffer.put((byte)buf.read());i += 1;}
		((Buffer) buffer).rewind(); setAlpha(buffer.getInt()); ((Buffer) buffer).rewind();
		r = buf.read(); buffer.put((byte)r); if(r == -1){return;}
		i = 1;
		while(i < 4){buffer.put((byte)buf.read());i += 1;}
		((Buffer) buffer).rewind(); special = buffer.getInt(); ((Buffer) buffer).rewind();
		// The effect setters are used so that special and the effect record are rebuilt together,
		// replacing the raw special just read.
		switch(special){
		case 1: //BLUR
			int blurType = 0;
			float blurRadius = 0f;
			r = buf.read(); buffer.put((byte)r); if(r == -1){return;}
			i = 1;
			while(i < 4){buffer.put((byte)buf.read());i += 1;}
			((Buffer) buffer).rewind(); blurType = buffer.getInt(); ((Buffer) buffer).rewind();
			r = buf.read(); buffer.put((byte)r); if(r == -1){return;}
			i = 1;
			while(i < 4){buffer.put((byte)buf.read());i += 1;}
			((Buffer) buffer).rewind(); blurRadius = buffer.getFloat(); ((Buffer) buffer).rewind();
			setBlurMask(blurRadius, blurType);
			break;
		case 2: //EMBOSS
			float[] embossDirection = new float[3];
			r = buf.read(); buffer.put((byte)r); if(r == -1){return;}
			i = 1;
			while(i < 4){buffer.put((byte)buf.read());i += 1;}
			((Buffer) buffer).rewind(); embossDirection[0] = buffer.getFloat(); ((Buffer) buffer).rewind();
			r = buf.read(); buffer.put((byte)r); if(r == -1){return;}
			i = 1;
			while(i < 4){buffer.put((byte)buf.read());i += 1;}
			((Buffer) buffer).rewind(); embossDirection[1] = buffer.getFloat(); ((Buffer) buffer).rewind();
			r = buf.read(); buffer.put((byte)r); if(r == -1){return;}
			i = 1;
			while(i < 4){buffer.put((byte)buf.read());i += 1;}
			((Buffer) buffer).rewind(); embossDirection[2] = buffer.getFloat(); ((Buffer) buffer).rewind();
			float embossAmbient = 0f;
			r = buf.read(); buffer.put((byte)r); if(r == -1){return;}
			i = 1;
			while(i < 4){buffer.put((byte)buf.read());i += 1;}
			((Buffer) buffer).rewind(); embossAmbient = buffer.getFloat(); ((Buffer) buffer).rewind();
			float embossSpecular = 0f;
			r = buf.read(); buffer.put((byte)r); if(r == -1){return;}
			i = 1;
			while(i < 4){buffer.put((byte)buf.read());i += 1;}
			((Buffer) buffer).rewind(); embossSpecular = buffer.getFloat(); ((Buffer) buffer).rewind();
			float embossBlurRadius = 0f;
			r = buf.read(); buffer.put((byte)r); if(r == -1){return;}
			i = 1;
			while(i < 4){buffer.put((byte)buf.read());i += 1;}
			((Buffer) buffer).rewind(); embossBlurRadius = buffer.getFloat(); ((Buffer) buffer).rewind();
			setEmbossMask(embossDirection, embossAmbient, embossSpecular, embossBlurRadius);
			break;
		case 3: //SHADOW
			int shadowType = 0;
			float shadowRadius = 0f;
			float shadowdx = 0f;
			float shadowdy = 0f;
			int shadowColor = 0;
			r = buf.read(); buffer.put((byte)r); if(r == -1){return;}
			i = 1;
			while(i < 4){buffer.put((byte)buf.read());i += 1;}
			((Buffer) buffer).rewind(); shadowType = buffer.getInt(); ((Buffer) buffer).rewind();
			r = buf.read(); buffer.put((byte)r); if(r == -1){return;}
			i = 1;
			while(i < 4){buffer.put((byte)buf.read());i += 1;}
			((Buffer) buffer).rewind(); shadowRadius = buffer.getFloat(); ((Buffer) buffer).rewind();
			r = buf.read(); buffer.put((byte)r); if(r == -1){return;}
			i = 1;
			while(i < 4){buffer.put((byte)buf.read());i += 1;}
			((Buffer) buffer).rewind(); shadowdx = buffer.getFloat(); ((Buffer) buffer).rewind();
			r = buf.read(); buffer.put((byte)r); if(r == -1){return;}
			i = 1;
			while(i < 4){buffer.put((byte)buf.read());i += 1;}
			((Buffer) buffer).rewind(); shadowdy = buffer.getFloat(); ((Buffer) buffer).rewind();
			r = buf.read(); buffer.put((byte)r); if(r == -1){return;}
			i = 1;
			while(i < 4){buffer.put((byte)buf.read());i += 1;}
			((Buffer) buffer).rewind(); shadowColor = buffer.getInt(); ((Buffer) buffer).rewind();
			setupShadowLayer(shadowType, shadowRadius, shadowdx, shadowdy, shadowColor);
			break;
		case 4: //CLIP
			setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			break;
		}
	}

	/**
	 * Caps effect sizes and reinstalls them: radii above 6 become 6 and shadow offsets are held to
	 * the range -2 through 2. A shadow of radius 10 at (5, -3) becomes radius 6 at (2, -2), while
	 * lower radii are not raised. Reapplying a shadow leaves it set up but not installed.
	 */
	public void clampEffects(){
		if(blur != null){
			if(blur.radius > 6f){
				blur.radius = 6f;
			}
			blur.apply(this);
		}
		if(emboss != null){
			if(emboss.radius > 6f){
				emboss.radius = 6f;
			}
			emboss.apply(this);
		}
		if(shadow != null){
			if(shadow.radius > 6f){
				shadow.radius = 6f;
			}
			if(shadow.dx > 2f){
				shadow.dx = 2f;
			}
			if(shadow.dy > 2f){
				shadow.dy = 2f;
			}
			if(shadow.dx < -2f){
				shadow.dx = -2f;
			}
			if(shadow.dy < -2f){
				shadow.dy = -2f;
			}
			shadow.apply(this);
		}
	}

	/**
	 * Adds only the paint color; a shadow color is not added.
	 */
	public void populateSwatch(Swatch swatch){
		swatch.add(getColor());
	}

	/**
	 * Only the paint's own color is matched, exactly and including its alpha bits; a shadow color
	 * is left as it is.
	 */
	public void replaceAllColors(int prevColor, int nextColor){
		if(getColor() == prevColor){
			setColor(nextColor);
		}
	}

	/**
	 * Writes a PAINT ... END-PAINT block of keyed lines and skips values equal to a new paint's
	 * defaults: cap 0, join 1, black and alpha 255. An opaque black stroke of width 3 with round
	 * cap writes PAINT, PAINT-STYLE: 2, PAINT-CAP: 1, PAINT-WIDTH: 3.0 and END-PAINT. Because
	 * defaults are skipped, load(BufferedReader) restores the saved paint only into a tracer that
	 * still holds those defaults.
	 */
	public void save(FileWriter writer) throws IOException{
		writer.write("PAINT"); writer.write(System.getProperty("line.separator"));
		if(style != Paint.Style.FILL.ordinal()){
			writer.write("PAINT-STYLE: " + style); writer.write(System.getProperty("line.separator"));
			if(cap != 0){writer.write("PAINT-CAP: " + cap); writer.write(System.getProperty("line.separator"));}
			if(join != 1){writer.write("PAINT-JOIN: " + join); writer.write(System.getProperty("line.separator"));}
			writer.write("PAINT-WIDTH: " + getStrokeWidth()); writer.write(System.getProperty("line.separator"));
		}
		int color = getColor();
		if(color != Color.BLACK){writer.write("PAINT-COLOR: " + color); writer.write(System.getProperty("line.separator"));}
		int alpha = getAlpha();
		if(alpha != 255){writer.write("PAINT-ALPHA: " + alpha); writer.write(System.getProperty("line.separator"));}
		if(special != 0){
			switch(special){
			case 1: //BLUR
				writer.write("PAINT-SPECIAL-BLUR: " + blur.blurType + " " + blur.radius); writer.write(System.getProperty("line.separator"));
				break;
			case 2: //EMBOSS
				writer.write("PAINT-SPECIAL-EMBOSS: " + emboss.direction[0] + " " + emboss.direction[1] + " " + emboss.direction[2] + " " + emboss.ambience + " " + emboss.specularity + " " + emboss.radius); writer.write(System.getProperty("line.separator"));
				break;
			case 3: //SHADOW
				writer.write("PAINT-SPECIAL-SHADOW: " + shadow.type + " " + shadow.radius + " " + shadow.dx + " " + shadow.dy + " " + shadow.color); writer.write(System.getProperty("line.separator"));
				break;
			case 4: //CLIP
				writer.write("PAINT-SPECIAL-CLIP"); writer.write(System.getProperty("line.separator"));
				break;
			}
		}
		writer.write("END-PAINT"); writer.write(System.getProperty("line.separator"));
	}

	/**
	 * Reads keyed lines until END-PAINT or the end of input, ignoring unknown lines such as the
	 * PAINT header. Each value is cut off after its key and trimmed. A key with nothing after it
	 * gives a one-element split and is skipped, and unparsable numbers are swallowed, leaving the
	 * field as it was. Style, cap and join only set mirrors here, so refresh() at the end pushes
	 * them to the native paint.
	 */
	public void load(BufferedReader reader) throws IOException{
		boolean end = false;
		while(!end){
			String s = reader.readLine();
			if(s == null || s.startsWith("END-PAINT")){
				end = true;
				break;
			}
			else if(s.startsWith("PAINT-STYLE: ")){
				String[] ss = s.split("PAINT-STYLE: ");
				if(ss.length > 1){
					String sss = ss[1].trim();
					try{
						style = Integer.parseInt(sss);
					}
					catch(Exception e){}
				}
			}
			else if(s.startsWith("PAINT-CAP: ")){
				String[] ss = s.split("PAINT-CAP: ");
				if(ss.length > 1){
					String sss = ss[1].trim();
					try{
						cap = Integer.parseInt(sss);
					}
					catch(Exception e){}
				}
			}
			else if(s.startsWith("PAINT-WIDTH: ")){
				String[] ss = s.split("PAINT-WIDTH: ");
				if(ss.length > 1){
					String sss = ss[1].trim();
					try{
						float width = Float.parseFloat(sss);
						setStrokeWidth(width);
					}
					catch(Exception e){}
				}
			}
			else if(s.startsWith("PAINT-JOIN: ")){
				String[] ss = s.split("PAINT-JOIN: ");
				if(ss.length > 1){
					String sss = ss[1].trim();
					try{
						join = Integer.parseInt(sss);
					}
					catch(Exception e){}
				}
			}
			else if(s.startsWith("PAINT-COLOR: ")){
				String[] ss = s.split("PAINT-COLOR: ");
				if(ss.length > 1){
					String sss = ss[1].trim();
					try{
						int color = Integer.parseInt(sss);
						setColor(color);
					}
					catch(Exception e){}
				}
			}
			else if(s.startsWith("PAINT-ALPHA: ")){
				String[] ss = s.split("PAINT-ALPHA: ");
				if(ss.length > 1){
					String sss = ss[1].trim();
					try{
						int alpha = Integer.parseInt(sss);
						setAlpha(alpha);
					}
					catch(Exception e){}
				}
			}
			else if(s.startsWith("PAINT-SPECIAL-BLUR: ")){
				String[] ss = s.split("PAINT-SPECIAL-BLUR: ");
				if(ss.length > 1){
					// The line is saved as type then radius, while BlurEffect takes radius first,
					// hence the swapped tokens below. apply goes through setBlurMask, which clears
					// any earlier effect and sets special.
					String[] ss2 = ss[1].trim().split(" "); if(ss2.length > 1){
						String d1String = ss2[0].trim();
						String d2String = ss2[1].trim();
						try{
							blur = new BlurEffect(Float.parseFloat(d2String), Integer.parseInt(d1String));
							blur.apply(this);
						}
						catch(Exception e){}
					}
				}
			}
			else if(s.startsWith("PAINT-SPECIAL-EMBOSS: ")){
				String[] ss = s.split("PAINT-SPECIAL-EMBOSS: ");
				if(ss.length > 1){
					String[] ss2 = ss[1].trim().split(" "); if(ss2.length > 5){
						String d1String = ss2[0].trim();
						String d2String = ss2[1].trim();
						String d3String = ss2[2].trim();
						String d4String = ss2[3].trim();
						String d5String = ss2[4].trim();
						String d6String = ss2[5].trim();
						try{
							emboss = new EmbossEffect(new float[]{
									Float.parseFloat(d1String),
									Float.parseFloat(d2String),
									Float.parseFloat(d3String)
							}, Float.parseFloat(d4String),
									Float.parseFloat(d5String),
									Float.parseFloat(d6String));
							emboss.apply(this);
						}
						catch(Exception e){}
					}
				}
			}
			else if(s.startsWith("PAINT-SPECIAL-SHADOW: ")){
				String[] ss = s.split("PAINT-SPECIAL-SHADOW: ");
				if(ss.length > 1){
					String[] ss2 = ss[1].trim().split(" "); if(ss2.length > 4){
						String d1String = ss2[0].trim();
						String d2String = ss2[1].trim();
						String d3String = ss2[2].trim();
						String d4String = ss2[3].trim();
						String d5String = ss2[4].trim();
						try{
							shadow= new ShadowEffect(Integer.parseInt(d1String), Float.parseFloat(d2String), Float.parseFloat(d3String), Float.parseFloat(d4String), Integer.parseInt(d5String));
							shadow.apply(this);
						}
						catch(Exception e){}
					}
				}
			}
			else if(s.startsWith("PAINT-SPECIAL-CLIP")){
				// apply installs a CLEAR xfermode, which also marks special 4.
				clip = new ClipEffect();
				clip.apply(this);
			}
		}
		refresh();
	}

	/**
	 * Rebuilds the native state from the mirrors and the effect record. A fresh dithered,
	 * anti-aliased tracer is configured from style, cap, join, width, color, alpha and the effect
	 * matching special, then copied in with set(). Running the effect setters on the copy
	 * recreates matching effect records, and set() routes them back through this paint's own
	 * setters.
	 */
	private void refresh(){
		PaintTracer paint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		paint.clearEffects();
		paint.setDither(true);
		paint.setColor(getColor());
		paint.setAlpha(getAlpha());
		paint.setStrokeWidth(getStrokeWidth());
		switch(cap){
		case 0:
			paint.setStrokeCap(Paint.Cap.BUTT);
			break;
		case 1:
			paint.setStrokeCap(Paint.Cap.ROUND);
			break;
		case 2:
			paint.setStrokeCap(Paint.Cap.SQUARE);
			break;
		}
		switch(join){
		case 0:
			paint.setStrokeJoin(Paint.Join.BEVEL);
			break;
		case 1:
			paint.setStrokeJoin(Paint.Join.MITER);
			break;
		case 2:
			paint.setStrokeJoin(Paint.Join.ROUND);
			break;
		}
		switch(style){
		case 0:
			paint.setStyle(Paint.Style.FILL);
			break;
		case 1:
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			break;
		case 2:
			paint.setStyle(Paint.Style.STROKE);
			break;
		}
		switch(special){
		case 1: //BLUR
			// Codes 0 to 3 equal the BlurEffect constants, so this passes the stored type through;
			// any other code sets no blur on the copy.
			switch(blur.blurType){
			case 0:
				paint.setBlurMask(blur.radius, BlurEffect.NORMAL);
				break;
			case 1:
				paint.setBlurMask(blur.radius, BlurEffect.INNER);
				break;
			case 2:
				paint.setBlurMask(blur.radius, BlurEffect.OUTER);
				break;
			case 3:
				paint.setBlurMask(blur.radius, BlurEffect.SOLID);
				break;
			}
			break;
		case 2: //EMBOSS
			paint.setEmbossMask(emboss.direction, emboss.ambience, emboss.specularity, emboss.radius);
			break;
		case 3: //SHADOW
			paint.setupShadowLayer(shadow.type, shadow.radius, shadow.dx, shadow.dy, shadow.color);
			break;
		case 4: //CLIP
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			break;
		}
		set(paint);
	}

	/**
	 * Compares field by field. It overloads rather than overrides Object.equals, so collections
	 * and Object-typed calls do not use it, and paint must be non-null. Width, cap and join count
	 * only for non-fill styles, floats are compared exactly, and a clip matches on presence alone.
	 */
	public boolean equals(PaintTracer paint){
		if(style != paint.style){
			return false;
		}
		if(style != Paint.Style.FILL.ordinal()){
			if(cap != paint.cap || join != paint.join || getStrokeWidth() != paint.getStrokeWidth()){
				return false;
			}
		}
		if(getColor() != paint.getColor() || getAlpha() != paint.getAlpha()){
			return false;
		}
		if(blur != null && paint.blur != null){
			if(blur.blurType != paint.blur.blurType || blur.radius != paint.blur.radius){
				return false;
			}
		}
		if(blur == null && paint.blur != null){
			return false;
		}
		if(blur != null && paint.blur == null){
			return false;
		}
		if(emboss == null && paint.emboss != null){
			return false;
		}
		if(emboss != null && paint.emboss == null){
			return false;
		}
		if(shadow == null && paint.shadow != null){
			return false;
		}
		if(shadow != null && paint.shadow == null){
			return false;
		}
		if(clip == null && paint.clip != null){
			return false;
		}
		if(clip != null && paint.clip == null){
			return false;
		}
		if(blur != null && paint.blur != null){
			if(blur.blurType != paint.blur.blurType || blur.radius != paint.blur.radius){
				return false;
			}
		}
		if(emboss != null && paint.emboss != null){
			if(emboss.direction[0] != paint.emboss.direction[0] || 
					emboss.direction[1] != paint.emboss.direction[1] || 
					emboss.direction[2] != paint.emboss.direction[2] || 
					emboss.radius != paint.emboss.radius || 
					emboss.ambience != paint.emboss.ambience || 
					emboss.specularity != paint.emboss.specularity){
				return false;
			}
		}
		if(shadow != null && paint.shadow != null){
			if(shadow.type != paint.shadow.type || 
					shadow.dx != paint.shadow.dx || 
					shadow.dy != paint.shadow.dy || 
					shadow.radius != paint.shadow.radius || 
					shadow.color != paint.shadow.color){
				return false;
			}
		}
		return true;
	}

	/**
	 * Common type of the effect records; apply installs a record on a paint through that paint's
	 * own setters.
	 */
	abstract static class Effect{

		public abstract void apply(PaintTracer paint);

	}

	/**
	 * Blur record; its four codes are the values that setBlurMask maps to BlurMaskFilter.Blur and
	 * that all three save formats write.
	 */
	static class BlurEffect extends Effect{

		private static final int NORMAL = 0;
		private static final int INNER = 1;
		private static final int OUTER = 2;
		private static final int SOLID = 3;
		int blurType;
		float radius;

		public BlurEffect(float r, int b){
			blurType = b;
			radius = r;
		}

		/**
		 * Goes through setBlurMask, which clears any other effect and replaces the paint's blur
		 * with a new record holding the same values.
		 */
		public void apply(PaintTracer paint){
			paint.setBlurMask(radius, blurType);
		}

	}

	static class EmbossEffect extends Effect{

		float[] direction;
		float ambience;
		float specularity;
		float radius;

		/**
		 * Keeps the given direction array itself, not a copy.
		 */
		public EmbossEffect(float[] d, float a, float s, float r){
			direction = d;
			ambience = a;
			specularity = s;
			radius = r;
		}

		public void apply(PaintTracer paint){
			paint.setEmbossMask(direction, ambience, specularity, radius);
		}

	}

	/**
	 * Shadow record; type INNER (1) selects drawPath's inner-shadow branch, and any other value
	 * selects the normal drop shadow.
	 */
	static class ShadowEffect extends Effect{

		private static final int OUTER = 0;
		private static final int INNER = 1;
		public int type;
		public float radius, dx, dy;
		public int color;

		public ShadowEffect(int t, float r, float x, float y, int c){
			type = t;
			radius = r;
			dx = x;
			dy = y;
			color = c;
		}

		/**
		 * Only sets the shadow up; applyShadowLayer must still be called before it is drawn.
		 */
		public void apply(PaintTracer paint){
			paint.setupShadowLayer(type, radius, dx, dy, color);
		}

	}

	/**
	 * Clip record with no parameters; its presence is all that set, equals and the loaders check.
	 */
	static class ClipEffect extends Effect{

		public ClipEffect(){}

		public void apply(PaintTracer paint){
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}

	}

	static class GradientEffect extends Effect{

		private static final int LINEAR = 0;
		private static final int RADIAL = 1;
		public int type;
		public int tileMode;
		public int[] colors;
		public float[] positions;
		public float x1, y1, x2, y2;

		public GradientEffect(int t, float X1, float Y1, float X2, float Y2, int[] c, float[] p, int tm){
			type = t;
			x1 = X1;
			y1 = Y1;
			x2 = X2;
			y2 = Y2;
			colors = c;
			positions = p;
			tileMode = tm;
		}

		public void apply(PaintTracer paint){
		}

	}

	static class PatternEffect extends Effect{

		public PatternEffect(){}

		public void apply(PaintTracer paint){
		}

	}

}
