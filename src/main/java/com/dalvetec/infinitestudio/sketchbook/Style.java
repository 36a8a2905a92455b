/*
 * Holds a fill paint, a stroke paint and an order code that selects which of them are drawn and in
 * what sequence, and applies that choice consistently to drawing, hit-testing, export and
 * persistence. Drawing methods copy the paints before touching them, so stored paints keep their
 * settings. When both paints are used, the stroke's width and color are derived from size,
 * strokeSize and colorDist by applyLawsToStroke every time the fill color, alpha or size changes.
 * A style round-trips through a binary stream (save/load) or a line-based text format
 * (save/constructor), and it can also be emitted as SVG groups or PostScript operators.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;

import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.color.PaintTracer;
import com.dalvetec.infinitestudio.color.Swatch;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.painter.ClipManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public class Style{
	
    //FILL0, STROKE1, FILL_STROKE2, STROKE_FILL3, EPS4
	public int id = 0;
	/**
	 * Default 3 draws the stroke first and the fill over it; codes outside 0..4 make drawPath draw
	 * nothing.
	 */
	public int order = 3;
	/**
	 * When true, applyLawsToStroke offsets the stroke's current color by colorDist; when false,
	 * colorDist is used directly as an absolute ARGB color. Constructors, load and both save
	 * methods reset it to false.
	 */
	public boolean strokeColorIsRelative = false;
    public boolean strokeSizeIsRelative = false;
    /**
     * 0 adds colorDist to the A,R,G,B channels, and 1 adds it to alpha and H,S,V. With any other
     * value and a relative stroke color, the stroke becomes white.
     */
    public int colorLaw = 1;
	
	public PaintTracer stroke = new PaintTracer(1);
	public PaintTracer fill = new PaintTracer(1);
	
	public float size = 1f;
    /**
     * Index 0 is an alpha delta or alpha value, and 1..3 are R,G,B or H,S,V deltas, or absolute
     * R,G,B. Used as absolute, the default gives argb(0,180,0,0), which is fully transparent; used
     * as an HSV delta, it turns the hue by 180 degrees.
     */
    float[] colorDist = new float[]{0f, 180f, 0f, 0f};
	/**
	 * Absolute stroke width, or a multiplier of size when strokeSizeIsRelative is set.
	 */
	public float strokeSize = 10f;
	
	/**
	 * Minimum stroke width applied to the temporary paint in the private drawPath.
	 */
	float pin = 2;
		
	/**
	 * A STROKE paint gives order 1 and goes into stroke, while FILL or FILL_AND_STROKE gives order
	 * 0 and goes into fill. size takes the paint's stroke width either way.
	 */
	public Style(PaintTracer pnt) {
		size = pnt.getStrokeWidth();
		if(pnt.getStyle() == Paint.Style.STROKE) {
			order = 1;
			stroke.set(pnt);
		} else {
			order = 0;
			fill.set(pnt);
		}
	}
	
	/**
	 * Keeps the default order 3, so the first paint is drawn under the second.
	 */
	public Style(PaintTracer pnt, PaintTracer p2) {
		stroke.set(pnt);
		fill.set(p2);
	}
	
	public Style() {
		strokeColorIsRelative = false;
	}

	/**
	 * Consumes lines until END-STYLE or the end of the stream. A number that fails to parse is
	 * skipped silently and the field keeps its current value. The STYLE-FILL and STYLE-STROKE
	 * markers hand the reader to PaintTracer.load, which must consume exactly that paint's lines.
	 */
	public Style(String header, BufferedReader reader) throws IOException {
		String line = null;

		boolean alive = true;
		while(alive) {
			
			line = reader.readLine();
			
			if(line == null) {
				alive = false;
				continue;
			} else if(line.startsWith("END-STYLE")) {
				alive = false;
				continue;
			} else if(line.startsWith("STYLE-ORDER: ")) {
				// Splitting on the key leaves an empty first element and the value second; the
				// length check covers a key line with nothing usable after it.
				String vals[] = line.split("STYLE-ORDER: ");
				if(vals.length > 1) {
					String s1 = vals[1].trim();
					try {
						this.order = Integer.parseInt(s1);
					} catch(Exception ex) {}
				}
			} else if(line.startsWith("STYLE-SIZE: ")) {
				String vals[] = line.split("STYLE-SIZE: ");
				if(vals.length > 1) {
					String s1 = vals[1].trim();
					try {
						this.size = Float.parseFloat(s1);
					} catch(Exception ex) {}
				}				
			} else if(line.startsWith("STYLE-STROKE-SIZE: ")) {
				String vals[] = line.split("STYLE-STROKE-SIZE: ");
				if(vals.length > 1) {
					String s1 = vals[1].trim();
					try {
						this.strokeSize = Float.parseFloat(s1);
					} catch(Exception ex) {}
				}				
			} else if(line.startsWith("STYLE-COLOR-DISTANCE: ")) {
				String vals[] = line.split("STYLE-COLOR-DISTANCE: ");
				if(vals.length > 1) {
					// Needs four space-separated numbers, or colorDist is left unchanged. Parsing
					// stops at the first bad value, so "1 2 x 4" sets only [0] and [1].
					String[] dists = vals[1].trim().split(" ");
					if(dists.length > 3) {
						String s1 = dists[0].trim();
						String s2 = dists[1].trim();
						String s3 = dists[2].trim();
						String s4 = dists[3].trim();
						try {
							this.colorDist[0] = Float.parseFloat(s1);
							this.colorDist[1] = Float.parseFloat(s2);
							this.colorDist[2] = Float.parseFloat(s3);
							this.colorDist[3] = Float.parseFloat(s4);
						} catch(Exception ex) {}
					}
				}
			} else if(line.startsWith("STYLE-FILL")) {
				PaintTracer pnt = new PaintTracer(1);
				pnt.load(reader); 
				fill = pnt;
			} else if(line.startsWith("STYLE-STROKE")) {
				PaintTracer pnt = new PaintTracer(1);
				pnt.load(reader); 
				stroke = pnt;
			}
			
		}
		strokeColorIsRelative = false;
	}

	/**
	 * Android centers a stroke on the path, so in order 3 the fill drawn second covers the inner
	 * half of the stroke, while in order 2 the full stroke shows on top.
	 */
	public void drawPath(Canvas canvas, Path path) {
		switch(order) {
		case 0: //FILL
			drawPath(canvas, path, fill);
			break;
		case 1: //STROKE
			drawPath(canvas, path, stroke);
			break;
		case 2: //FILL_STROKE
			drawPath(canvas, path, fill);
			drawPath(canvas, path, stroke);
			break;
			
		case 3: //STROKE_FILL
			drawPath(canvas, path, stroke);
			drawPath(canvas, path, fill);
			break;
		case 4: //EPS
			break;
		}
	}
	
	/**
	 * Works on a copy, so the raised width (for example 1 becomes 2) and the shadow layer never
	 * reach the stored paint. Special paints are drawn with every clip restored and then reapplied
	 * afterwards. When PaintManager.cut is set, they use the path returned by
	 * ClipManager.cutSpecial.
	 */
	private void drawPath(Canvas canvas, Path path, PaintTracer pnt) {		
		PaintTracer tmp = new PaintTracer(1);
		tmp.set(pnt);
		if(tmp.getStrokeWidth() < pin) tmp.setStrokeWidth(pin);
		if(tmp.hasSpecial()) {
			Path useMe = path;
			if(PaintManager.cut) {
				useMe = ClipManager.cutSpecial(path);
			}
			ClipManager.restoreAll(canvas);
			tmp.applyShadowLayer();
			canvas.drawPath(useMe, tmp);
			tmp.clearShadowLayer();
			ClipManager.cutAll(canvas);
		} else {
			tmp.applyShadowLayer();
			canvas.drawPath(path, tmp);
			tmp.clearShadowLayer();
		}
	}
	
	/**
	 * Converts the text to an outline using the fill paint's typeface, size and alignment, with
	 * the baseline at (0,0). It then draws that outline in the full order, so stroked styles
	 * outline each glyph.
	 */
	public void drawText(Canvas canvas, String tex) {		
		PathTracer textPath = new PathTracer();
		fill.getTextPath(tex, 0, tex.length(), 0, 0, textPath);
		
		drawPath(canvas, textPath);
	}
	
	/**
	 * Every field takes a 4-byte big-endian slot, the ByteBuffer default, followed by a paint
	 * count and the paints. Order 4 is rewritten to 1 on this object itself before writing, so its
	 * stroke paint is the one saved.
	 */
	public void save(FileOutputStream output) throws IOException {
		if(order == 4) order = 1;
		output.write(ByteBuffer.allocate(4).putInt(order).array());
		// The flag sits in the first two bytes of the slot and the last two stay zero; load reads
		// it back with getShort from the same position.
		output.write(ByteBuffer.allocate(4).putShort((short)(strokeColorIsRelative ? 1 : 0)).array());
		output.write(ByteBuffer.allocate(4).putShort((short)(strokeSizeIsRelative ? 1 : 0)).array());
		
		output.write(ByteBuffer.allocate(4).putFloat(size).array());
		output.write(ByteBuffer.allocate(4).putFloat(strokeSize).array());
		output.write(ByteBuffer.allocate(4).putFloat(colorDist[0]).array());
		output.write(ByteBuffer.allocate(4).putFloat(colorDist[1]).array());
		output.write(ByteBuffer.allocate(4).putFloat(colorDist[2]).array());
		output.write(ByteBuffer.allocate(4).putFloat(colorDist[3]).array());
		
		// The count tells load how many paints follow, and the paint sequence matches the drawing
		// sequence so that load can map them by index.
		switch(order) {
		case 0: //FILL
			output.write(ByteBuffer.allocate(4).putInt(1).array());
			fill.save(output);
			break;
		case 1: //STROKE
			output.write(ByteBuffer.allocate(4).putInt(1).array());
			stroke.save(output);
			break;
		case 2: //FILL_STROKE
			output.write(ByteBuffer.allocate(4).putInt(2).array());
			fill.save(output);
			stroke.save(output);
			break;	
		case 3: //STROKE_FILL
			output.write(ByteBuffer.allocate(4).putInt(2).array());
			stroke.save(output);
			fill.save(output);
			break;	
		case 4: //EPS		
			break;
		}
		// The flags were already written above, so the file keeps their previous values while this
		// object loses strokeColorIsRelative.
		strokeColorIsRelative = false;
	}

	/**
	 * Reads the fields in the order save wrote them, using the caller's buffer. That buffer needs
	 * at least 4 bytes and position 0, because only rewind resets it between slots. A field is
	 * read only when its first byte is not end-of-stream; otherwise the rest of the fields keep
	 * their current values.
	 */
	public void load(InputStream input, ByteBuffer buffer) throws IOException {
		int b; //used for reading each byte
		
		b = input.read();
		buffer.put((byte) b);
		if(b != -1) {

			// Fills the slot's remaining three bytes; for example, bytes 00 00 00 02 give order 2.
			int loadIndex = 1;
			while(loadIndex < 4) {
				buffer.put((byte) input.read());
				loadIndex++;
			}
			buffer.rewind();
			order = buffer.getInt();
			buffer.rewind();
			
			b = input.read();
			buffer.put((byte) b);
			if(b != -1) {

				loadIndex = 1;
				while(loadIndex < 4) {
					buffer.put((byte) input.read());
					loadIndex++;
				}
				buffer.rewind();
				// Only the first two bytes are examined, and the value 1 means true.
				strokeColorIsRelative = buffer.getShort() == 1;
				buffer.rewind();
				
				b = input.read();
				buffer.put((byte) b);
				if(b != -1) {
	
					loadIndex = 1;
					while(loadIndex < 4) {
						buffer.put((byte) input.read());
						loadIndex++;
					}
					buffer.rewind();
					strokeSizeIsRelative = buffer.getShort() == 1;
					buffer.rewind();
					
					b = input.read();
					buffer.put((byte) b);
					if(b != -1) {
		
						loadIndex = 1;
						while(loadIndex < 4) {
							buffer.put((byte) input.read());
							loadIndex++;
						}
						buffer.rewind();
						size = buffer.getFloat();
						buffer.rewind();
						
						b = input.read();
						buffer.put((byte) b);
						if(b != -1) {
			
							loadIndex = 1;
							while(loadIndex < 4) {
								buffer.put((byte) input.read());
								loadIndex++;
							}
							buffer.rewind();
							strokeSize = buffer.getFloat();
							buffer.rewind();
							
							b = input.read();
							buffer.put((byte) b);
							if(b != -1) {
				
								loadIndex = 1;
								while(loadIndex < 4) {
									buffer.put((byte) input.read());
									loadIndex++;
								}
								buffer.rewind();
								colorDist[0] = buffer.getFloat();
								buffer.rewind();
								
								b = input.read();
								buffer.put((byte) b);
								if(b != -1) {
					
									int pos = 1;
									while(pos < 4) {
										buffer.put((byte) input.read());
										pos++;
									}
									buffer.rewind();
									colorDist[1] = buffer.getFloat();
									buffer.rewind();
									
									b = input.read();
									buffer.put((byte) b);
									if(b != -1) {
											
										loadIndex = 1;
										while(loadIndex < 4) {
											buffer.put((byte) input.read());
											loadIndex++;
										}
										buffer.rewind();
										colorDist[2] = buffer.getFloat();
										buffer.rewind();
										
										b = input.read();
										buffer.put((byte) b);
										if(b != -1) {
					
											loadIndex = 1;
											while(loadIndex < 4) {
												buffer.put((byte) input.read());
												loadIndex++;
											}
											buffer.rewind();
											colorDist[3] = buffer.getFloat();
											buffer.rewind();
										
											b = input.read();
											buffer.put((byte) b);
											if(b != -1) {
											
												int loadIndex3 = 1;
												while(loadIndex3 < 4) {
													buffer.put((byte) input.read());
													loadIndex3++;
												}
												buffer.rewind();
												// The same buffer is then passed to each
												// PaintTracer.load, so the paints read sequentially
												// from the same position.
												int numPaints = buffer.getInt();
												buffer.rewind();
												
												List<PaintTracer> pnts = new LinkedList<PaintTracer>();
												for(int i = 0; i < numPaints; i++) {
													PaintTracer pnt = new PaintTracer(1);
													pnt.load(input, buffer);
													pnts.add(pnt);
												}
													
												//get style settings
												switch(order) {	
												case 0: //FILL
													if(!pnts.isEmpty()) fill.set(pnts.get(0));
													break;
												case 1: //STROKE
													if(!pnts.isEmpty()) stroke.set(pnts.get(0));						
													break;
												case 2: //FILL and STROKE
													if(!pnts.isEmpty()) fill.set(pnts.get(0));
													if(pnts.size() > 1) stroke.set(pnts.get(1));						
													break;
												case 3: //STROKE and FILL
													if(!pnts.isEmpty()) stroke.set(pnts.get(0));
													if(pnts.size() > 1) fill.set(pnts.get(1));						
													break;
												case 4: //EPS
													if(!pnts.isEmpty()) stroke.set(pnts.get(0));
													break;
												}
												
												if(order == 4) order = 1;
												
												strokeColorIsRelative = false;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Copies colorDist element by element so the two styles never share the array. id is not
	 * copied.
	 */
	public void set(Style style) {
		order = style.order;
		size = style.size;
		strokeSize = style.strokeSize;
		colorDist[0] = style.colorDist[0];
		colorDist[1] = style.colorDist[1];
		colorDist[2] = style.colorDist[2];
		colorDist[3] = style.colorDist[3];
		strokeColorIsRelative = style.strokeColorIsRelative;
		strokeSizeIsRelative = style.strokeSizeIsRelative;
		colorLaw = style.colorLaw;
		stroke.set(style.stroke);
		fill.set(style.fill);
	}

	/**
	 * For example, t = 2 doubles size, strokeSize and the paints' own scalable values; colorDist
	 * is unchanged.
	 */
	public void transform(float t) {
		size *= t;
		strokeSize *= t;
		stroke.transform(t);
		fill.transform(t);
	}
	
	public void applyShadowLayer() {
		stroke.applyShadowLayer();
		fill.applyShadowLayer();
	}
	
	public void clearShadowLayer() {
		stroke.clearShadowLayer();
		fill.clearShadowLayer();
	}
	
	public float measureText(String text) {
		return fill.measureText(text);
	}
	
	/**
	 * Order 4 reports neither fill nor stroke.
	 */
	public boolean hasFill() {
		return (order == 0 || order == 2 || order == 3);
	}
	
	public boolean hasStroke() {
		return (order == 1 || order == 2 || order == 3);
	}
	
	public void clearEffects() {
		stroke.clearEffects();
		fill.clearEffects();
	}

	public void setXfermode(PorterDuffXfermode xf) {
		stroke.setXfermode(xf);
		fill.setXfermode(xf);
	}
	
	/**
	 * In the combined orders only the fill takes c, and the stroke is then recomputed, so it
	 * follows the new color only through the configured laws. Order 4 ignores the call.
	 */
	public void setColor(int c) {
		switch(order) {
		case 0: //FILL
			fill.setColor(c);
			break;
		case 1: //STROKE
			stroke.setColor(c);						
			break;
		case 2: //FILL and STROKE
			fill.setColor(c);
			applyLawsToStroke(stroke);
			break;
		case 3: //STROKE and FILL
			fill.setColor(c);
			applyLawsToStroke(stroke);
			break;
		}
	}
	
	/**
	 * Only the combined orders re-derive the stroke, because size affects the stroke width only
	 * when strokeSizeIsRelative is set.
	 */
	public void setSize(float f) {
		size = f;
		switch(order) {
		case 2: //FILL and STROKE
			applyLawsToStroke(stroke);						
			break;
		case 3: //STROKE and FILL
			applyLawsToStroke(stroke);
			break;
		}
	}

	public float getSize() {
		return this.size;
	}

	public void setAlpha(int a) {
		switch(order) {
		case 0: //FILL
			fill.setAlpha(a);
			break;
		case 1: //STROKE
			stroke.setAlpha(a);						
			break;
		case 2: //FILL and STROKE
			fill.setAlpha(a);
			applyLawsToStroke(stroke);
			break;
		case 3: //STROKE and FILL
			fill.setAlpha(a);
			applyLawsToStroke(stroke);
			break;
		}
	}

	/**
	 * Only order 1 reports the stroke color; the combined orders and order 4 report the fill
	 * color.
	 */
	public int getColor() {
		switch(order) {
		case 0: //FILL
			return fill.getColor();
		case 1: //STROKE
			return stroke.getColor();						
		case 2: //FILL and STROKE
			return fill.getColor();
		case 3: //STROKE and FILL
			return fill.getColor();
		}
		return fill.getColor();
	}

	public int getAlpha() {
		switch(order) {
		case 0: //FILL
			return fill.getAlpha();
		case 1: //STROKE
			return stroke.getAlpha();						
		case 2: //FILL and STROKE
			return fill.getAlpha();
		case 3: //STROKE and FILL
			return fill.getAlpha();
		}
		return fill.getAlpha();
	}

	/**
	 * Frames 80% of the canvas around its center. For example, a 100x50 canvas gives the rectangle
	 * (10,5)-(90,45). Integer halving makes odd sizes sit half a pixel off center.
	 */
	public void drawThumb(Canvas canvas) {
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		
		float per = 0.8f;
		RectF r = new RectF((w/2) - (w*per / 2.0f), (h/2) - (h*per / 2.0f), (w/2) + (w*per / 2.0f), (h/2) + (h*per / 2.0f));
		PathTracer rect = new PathTracer();
		rect.addRect(r, Path.Direction.CW);
		
		Style st = new Style();
		st.set(this);
		st.drawPath(canvas, rect);
	}

	/**
	 * Stroke width is size*strokeSize when relative (size 4 and strokeSize 10 give 40) and
	 * strokeSize otherwise. A relative color starts from pnt's own current color, so each call
	 * adds the offset again to the result of the previous call.
	 */
	public void applyLawsToStroke(PaintTracer pnt) {
		if(strokeSizeIsRelative) {
			pnt.setStrokeWidth(size * strokeSize);
		} else {
			pnt.setStrokeWidth(strokeSize);
		}
		if(strokeColorIsRelative) {
			int p = pnt.getColor();
			int aa = Color.alpha(p);
			int newColor = Color.WHITE;
			if(colorLaw == 0) { //XRGB
				int rr = Color.red(p);
				int gg = Color.green(p);
				int bb = Color.blue(p);
				// Each channel is clamped, so R 200 plus an offset of 100 becomes 255.
				aa = (int) pin(aa + colorDist[0], 0, 255);
				rr = (int) pin(rr + colorDist[1], 0, 255);
				gg = (int) pin(gg + colorDist[2], 0, 255);
				bb = (int) pin(bb + colorDist[3], 0, 255);
				newColor = Color.argb(aa, rr, gg, bb);
			} else if(colorLaw == 1) { //XHSV
				aa = (int) pin(aa + colorDist[0], 0, 255);

				//HSV
				float[] hsv = new float[3];
				Color.colorToHSV(p, hsv);
				
				//Slider values
				hsv[0] = rotate(hsv[0] + colorDist[1], 0, 360);
				hsv[1] = pin(hsv[1] + colorDist[2], 0, 1);
				hsv[2] = pin(hsv[2] + colorDist[3], 0, 1);
						
				//Apply ARGB
				int nc = Color.HSVToColor(hsv);
				int r = Color.red(nc);
				int g = Color.green(nc);
				int b = Color.blue(nc);
				
				newColor = Color.argb(aa, r, g, b);
			}
			pnt.setColor(newColor);
		} else {
			// No clamping happens here, so the four entries must already lie in 0..255 to act as
			// channels.
			pnt.setColor(Color.argb((int)colorDist[0], (int)colorDist[1], (int)colorDist[2], (int)colorDist[3]));
		}
	}
	
	/**
	 * A single wrap into [min, max]; for example, -30 with 0..360 gives 330.
	 */
	private static float rotate(float i, int min, int max) {
		if(i < min) i = max - (min - i);
		if(i > max) i = min + (i - max);
		return i;
	}
	
	private static float pin(float i, float min, float max) {
		if(i < min) i = min;
		if(i > max) i = max;
		return i;
	}
	
	/**
	 * A point outside the path's bounds is rejected first, even when it lies on the part of the
	 * stroke that extends past them. The stroke tolerance is half the truncated width with a floor
	 * of 10: width 30 gives 15 and width 12 gives 10. Fill hits use a region clipped to the screen
	 * size, so points off screen never count as fill hits. Orders 2, 3 and 4 accept either kind of
	 * hit.
	 */
	public boolean contains(float x, float y, PathTracer p) {
		PaintTracer strokePaint = stroke;
		
		RectF sReg = new RectF();
		p.computeBounds(sReg, false);
		if(!sReg.contains(x, y)) return false;
		
		if(order == 1) {
			Point closest = p.getClosestPoint(new Point(x, y), 5);
			int ss = (int) strokePaint.getStrokeWidth() / 2;
			if(ss < 10) ss = 10;
			double dist = Math.sqrt(Math.pow(closest.x - x, 2) + Math.pow(closest.y - y, 2));
			if(dist < ss) {
				return true;
			}
		} else if(order == 0) {
			Region r = new Region();
			r.setPath(p, new Region(0, 0, Camera.screen_w, Camera.screen_h));
			if(r.contains((int)x, (int) y)) return true;
		} else {
			if(strokePaint != null) {
				Point closest = p.getClosestPoint(new Point(x, y), 5);
				int ss = (int) strokePaint.getStrokeWidth() / 2;
				if(ss < 10) ss = 10;
				double dist = Math.sqrt(Math.pow(closest.x - x, 2) + Math.pow(closest.y - y, 2));
				if(dist < ss) {
					return true;
				}
			}
			
			Region r = new Region();
			r.setPath(p, new Region(0, 0, Camera.screen_w, Camera.screen_h));
			if(r.contains((int)x, (int) y)) return true;
		}
		
		return false;
	}

	/**
	 * r is the selection region, pMeas measures the selection path and sReg is its bounds. The box
	 * test rejects only when no containment or span relation holds. A lone stroke is widened to
	 * its outline, at least 10 wide, so thin lines can be hit. PathMeasure.getLength covers only
	 * the first contour, so each walk samples only that contour.
	 */
	public boolean contains(Region r, PathTracer ela, PathMeasure pMeas, PathTracer p, RectF sReg) {
		PaintTracer strokePaint = stroke;
		
		RectF pthReg = new RectF();
		p.computeBounds(pthReg, false);
		
		//if paths are not intersecting, don't perform expensive check
		if( !sReg.contains(pthReg)
			&&
			
			!pthReg.contains(sReg)
		
			&&
			
			!(sReg.left > pthReg.left && sReg.right < pthReg.right) //selection lies within the path horizontally
		
			&&
			
			!(sReg.right > pthReg.right && sReg.left < pthReg.left) //selection spans the path horizontally
			
			&&
			
			!(sReg.top > pthReg.top && sReg.bottom < pthReg.bottom) //selection lies within the path vertically
			
			&&
			
			!(sReg.bottom > pthReg.bottom && sReg.top < pthReg.top) //selection spans the path vertically
			
		) return false;
		
		if(order == 1) {	
			Paint pnt = new Paint(1);
			pnt.set(strokePaint);
			if(pnt.getStrokeWidth() < 10)
				pnt.setStrokeWidth(10);

			PathTracer stroked = new PathTracer();
			pnt.getFillPath(p, stroked);
			p = stroked;
		}	
		
		float[] pos = new float[2];
		float ss = pMeas.getLength();
		
		PathMeasure stroke = new PathMeasure(p,  false);
		float sl = stroke.getLength();
		// Samples at every whole unit of length, so the cost grows with the path length.
		for(int a = 0; a < sl; a++) {
			stroke.getPosTan(a, pos, null);
			if(r.contains((int)pos[0], (int) pos[1])) return true;
		}
		
		Region rw = new Region();
		rw.setPath(p, new Region(0, 0, Camera.screen_w, Camera.screen_h));
		// Covers the case where no sampled point of the path falls inside the selection, yet the
		// selection outline runs through the path's area.
		for(int a = 0; a < ss; a++) {
			pMeas.getPosTan(a, pos, null);
			if(rw.contains((int)pos[0], (int) pos[1])) return true;
		}
		
		return false;
	}

	public void clampEffects() {
		stroke.clampEffects();
		fill.clampEffects();
	}
	
	/**
	 * Only the paints that are actually drawn contribute colors.
	 */
	public synchronized void populateSwatch(Swatch swatch) {
		if(hasStroke()) stroke.populateSwatch(swatch);
		if(hasFill()) fill.populateSwatch(swatch);
	}

	public void replaceAllColors(int oldColor, int newColor) {
		stroke.replaceAllColors(oldColor, newColor);
		fill.replaceAllColors(oldColor, newColor);
	}
	
	/**
	 * Both paints get identical text settings, so text measured with the fill matches the stroked
	 * outline. italic replaces skewX with -0.40, and an alignment outside 0..2 leaves the current
	 * alignment unchanged.
	 */
	public void setTextAttributes(Typeface typeface, float size, int alignment, float scaleX, float skewX, boolean bold, boolean italic) {
		PaintTracer stroke = this.stroke; 
		
		stroke.setTypeface(typeface);
		
		if(alignment == 0) stroke.setTextAlign(Paint.Align.LEFT);
		else if(alignment == 1) stroke.setTextAlign(Paint.Align.CENTER);
		else if(alignment == 2) stroke.setTextAlign(Paint.Align.RIGHT);
		
		stroke.setTextSize(size);
		stroke.setTextScaleX(scaleX);
		if(italic) stroke.setTextSkewX(-0.40f);
		else stroke.setTextSkewX(skewX);
		
		stroke.setFakeBoldText(bold);		
		
		PaintTracer fill = this.fill; 
		
		fill.setTypeface(typeface);

		if(alignment == 0) fill.setTextAlign(Paint.Align.LEFT);
		else if(alignment == 1) fill.setTextAlign(Paint.Align.CENTER);
		else if(alignment == 2) fill.setTextAlign(Paint.Align.RIGHT);
		
		fill.setTextSize(size);
		fill.setTextScaleX(scaleX);
		if(italic) fill.setTextSkewX(-0.40f);
		else fill.setTextSkewX(skewX);
		
		fill.setFakeBoldText(bold);
	}

	/**
	 * Writes one group per drawn paint, with the path repeated inside each, in the same sequence
	 * as drawPath. Order 4 writes nothing.
	 */
	public void toSVG(BufferedWriter writer, PathTracer path) throws IOException {
		{	
			switch(order) {
			case 0: //FILL
				writer.write("<g style=\"");
				writer.write(fill.toSVG() + "\"" + ">" + '\n');
			
				path.toSVG(null, writer);
	
				writer.write("</g>" + "\n");
				break;
			case 1: //STROKE
				writer.write("<g style=\"");
				writer.write(stroke.toSVG() + "\"" + ">" + '\n');
			
				path.toSVG(null, writer);
	
				writer.write("</g>" + "\n");
				break;
			case 2: //FILL_STROKE
				writer.write("<g style=\"");
				writer.write(fill.toSVG() + "\"" + ">" + '\n');
			
				path.toSVG(null, writer);			
				
				writer.write("</g>" + "\n");
				
				writer.write("<g style=\"");
				writer.write(stroke.toSVG() + "\"" + ">" + '\n');
			
				path.toSVG(null, writer);
	
				writer.write("</g>" + "\n");
				break;	
			case 3: //STROKE_FILL
				writer.write("<g style=\"");
				writer.write(stroke.toSVG() + "\"" + ">" + '\n');
			
				path.toSVG(null, writer);
	
				writer.write("</g>" + "\n");
				
				writer.write("<g style=\"");
				writer.write(fill.toSVG() + "\"" + ">" + '\n');
			
				path.toSVG(null, writer);
			
				writer.write("</g>" + "\n");
				break;	
			case 4: //EPS		
				break;
			}
		}
	}

	/**
	 * Resets both sizes to the stroke width, so a relative stroke size afterwards gives width
	 * squared.
	 */
	public void recreate() {
		size = stroke.getStrokeWidth();
		strokeSize = stroke.getStrokeWidth();
	}

	/**
	 * Writes PostScript painting operators for a current path that already exists in the output.
	 * Alpha is dropped, and channels are scaled to 0..1, so 204 becomes 0.8. Orders 3 and 4 write
	 * nothing.
	 */
	public void toEPS(FileWriter writer) throws IOException {
		//rgb
		//1 0.6 0.8 setrgbcolor
		
		//Set the width of the stroke
		//width setlinewidth		
		
		//Fill closed path
		//fill
		
		//Stroke current path
		//stroke
		
		//setlinecap
		//0 = butt cap
		//1 = round cap
		//2 = square cap
		
		if(order == 0) { //FILL
			//Get color
			int color = fill.getColor();
			float r = ((float)Color.red(color) / 255.0f);
			float g = ((float)Color.green(color) / 255.0f);
			float b = ((float)Color.blue(color) / 255.0f);
			writer.write(r + " " + g + " " + b + " " + "setrgbcolor");
			writer.write(System.getProperty("line.separator"));
			//fill
			writer.write("fill");
			writer.write(System.getProperty("line.separator"));
		} else if(order == 1) { //STROKE
			//Get color
			int color = stroke.getColor();
			float r = ((float)Color.red(color) / 255.0f);
			float g = ((float)Color.green(color) / 255.0f);
			float b = ((float)Color.blue(color) / 255.0f);
			writer.write(r + " " + g + " " + b + " " + "setrgbcolor");
			writer.write(System.getProperty("line.separator"));
			//Width
			writer.write(stroke.getStrokeWidth() + " " + "setlinewidth");
			writer.write(System.getProperty("line.separator"));
			//Linecap, round
			writer.write("1 setlinecap");
			writer.write(System.getProperty("line.separator"));
			//stroke
			writer.write("stroke");
			writer.write(System.getProperty("line.separator"));
		} else if(order == 2) { //FILL AND STROKE
			
			//Fill color
			int color = fill.getColor();
			float r = ((float)Color.red(color) / 255.0f);
			float g = ((float)Color.green(color) / 255.0f);
			float b = ((float)Color.blue(color) / 255.0f);
			//Stroke color
			int color2 = stroke.getColor();
			float r2 = ((float)Color.red(color2) / 255.0f);
			float g2 = ((float)Color.green(color2) / 255.0f);
			float b2 = ((float)Color.blue(color2) / 255.0f);
			
			// In PostScript fill consumes the current path, so save/restore brings the path back
			// for the following stroke.
			writer.write("save");
			writer.write(System.getProperty("line.separator"));
			
			writer.write(r + " " + g + " " + b + " " + "setrgbcolor");
			writer.write(System.getProperty("line.separator"));
			//fill
			writer.write("fill");
			writer.write(System.getProperty("line.separator"));

			writer.write("restore");
			writer.write(System.getProperty("line.separator"));
			
			//Stroke
			writer.write(r2 + " " + g2 + " " + b2 + " " + "setrgbcolor");
			writer.write(System.getProperty("line.separator"));
			//Width
			writer.write(stroke.getStrokeWidth() + " " + "setlinewidth");
			writer.write(System.getProperty("line.separator"));
			//stroke
			writer.write("stroke");
			writer.write(System.getProperty("line.separator"));
		}

	}

	/**
	 * Writes the format the reader constructor parses. The relative flags and colorLaw are not
	 * written, so after loading they take the defaults false, false and 1.
	 */
	public void save(FileWriter writer) throws IOException {
		writer.write("STYLE");
		writer.write(System.getProperty("line.separator"));
		writer.write("STYLE-ORDER: " + order);
		writer.write(System.getProperty("line.separator"));
		writer.write("STYLE-SIZE: " + size);
		writer.write(System.getProperty("line.separator"));
		writer.write("STYLE-STROKE-SIZE: " + strokeSize);
		writer.write(System.getProperty("line.separator"));
		writer.write("STYLE-COLOR-DISTANCE: " + colorDist[0] + " " + colorDist[1] + " " + colorDist[2] + " " + colorDist[3]);
		writer.write(System.getProperty("line.separator"));
		switch(order) {
		case 0: //FILL
			writer.write("STYLE-FILL");
			writer.write(System.getProperty("line.separator"));
			fill.save(writer);
			break;
		case 1: //STROKE
			writer.write("STYLE-STROKE");
			writer.write(System.getProperty("line.separator"));
			stroke.save(writer);
			break;	
		case 2: //FILL_STROKE
			writer.write("STYLE-FILL");
			writer.write(System.getProperty("line.separator"));
			fill.save(writer);
			writer.write("STYLE-STROKE");
			writer.write(System.getProperty("line.separator"));
			stroke.save(writer);
			break;	
		case 3: //STROKE_FILL
			writer.write("STYLE-STROKE");
			writer.write(System.getProperty("line.separator"));
			stroke.save(writer);
			writer.write("STYLE-FILL");
			writer.write(System.getProperty("line.separator"));
			fill.save(writer);
			break;	
		case 4: //EPS		
			break;
		}
		
		strokeColorIsRelative = false;
		writer.write("END-STYLE");
		writer.write(System.getProperty("line.separator"));
	}

	/**
	 * Overloads, rather than overrides, Object.equals. It compares only the paints the order
	 * draws, and it ignores the relative flags, colorLaw and id. Order 4 compares no paints.
	 */
	public boolean equals(Style style) {
		if(
				order != style.order 
				|| strokeSize != style.strokeSize 
				|| size != style.size
				|| colorDist[0] != style.colorDist[0]
				|| colorDist[1] != style.colorDist[1]
				|| colorDist[2] != style.colorDist[2]
				|| colorDist[3] != style.colorDist[3]
		) {
			return false;
		} else {
			switch(order) {
			case 0: //FILL
				if(!fill.equals(style.fill)) return false;
				break;
			case 1: //STROKE
				if(!stroke.equals(style.stroke)) return false;				
				break;
			case 2: //FILL and STROKE
				if(!fill.equals(style.fill)) return false;
				if(!stroke.equals(style.stroke)) return false;				
				break;
			case 3: //STROKE and FILL
				if(!stroke.equals(style.stroke)) return false;
				if(!fill.equals(style.fill)) return false;				
				break;
			}
			return true;
		}
	}

	/**
	 * Returns 0 when no fill is drawn, which is the same value as transparent black.
	 */
	public int getFillColor() {
		int color = 0;
		switch(order) {
		case 0: //FILL
			color = fill.getColor();
			break;
		case 1: //STROKE
			break;	
		case 2: //FILL_STROKE
			color = fill.getColor();
			break;	
		case 3: //STROKE_FILL
			color = fill.getColor();
			break;	
		case 4: //EPS		
			break;
		}
		return color;
	}

	/**
	 * Returns 0 when no stroke is drawn, including order 4, which is the same value as transparent
	 * black.
	 */
	public int getStrokeColor() {
		int color = 0;
		switch(order) {
		case 0: //FILL
			break;
		case 1: //STROKE
			color = stroke.getColor();
			break;	
		case 2: //FILL_STROKE
			color = stroke.getColor();
			break;	
		case 3: //STROKE_FILL
			color = stroke.getColor();
			break;	
		case 4: //EPS		
			break;
		}
		return color;
	}
	
}
