package com.drabelio.custom.anim;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.dalvetec.infinitestudio.interpolators.Interpolator;

public class TextAnim extends PaintAnim {

	/**
	 * Line width limit in pixels, as measured by paint; getBreakChar wraps text that exceeds it.
	 */
	private int maxW;
	/**
	 * Multiple of the current text size between line baselines.
	 */
	private float lSpacing;
	
	public TextAnim(String s) {
		super(s);
	}
	
	/* Text Creation */
	public void create(String text, int x, int y, int a, int r, int g, int b, int size, int c, int maxW, float lineSpacing, boolean aA, Paint.Align align) {
		// new* and cur* start equal, so the first animation measures its distance from these
		// values; the rotation fields are not set here.
		this.paint.setAntiAlias(aA);
		this.paint.setTextSize(size);
		this.paint.setTextAlign(align);
		this.paint.setARGB(a, r, g, b);
		this.text = text;
		this.newX = x;
		this.newY = y;
		this.newA = a;
		this.newR = r;
		this.newG = g;
		this.newB = b;
		this.newC = c;
		this.newSize = size;
		this.curX = x;
		this.curY = y;
		this.curA = a;
		this.curR = r;
		this.curG = g;
		this.curB = b;
		this.curC = c;
		this.curSize = size;
		this.maxW = maxW;
		this.lSpacing = lineSpacing;
	}
	
	/* Immediate Text */
	public void set(Canvas canvas) {
		// Draws with the accumulated rotation curD about the text anchor.
		draw(canvas, curD);
	}
	
	/* Text within a Frame Range */
	public void set(Canvas canvas, float frame, float render, boolean cCond) {
		if (frame >= 0 && frame <= render && cCond) {
			draw(canvas);
		}
	}
	
	/* Single Movement and Resizing */
	public void set(Canvas canvas, float x, float y, int size, float frame, float render, boolean cCond, boolean newVal) {
		
		/* Local Variables */
		float fromX = newX;
		float fromY = newY;
		int fromSize = newSize;
		
		/* Initializing Necessary Variables */
		if (frame >= 0 && frame <= render) {
			
			/* Properties */
			curX = x;
			curY = y;
			curSize = size;

			/* Drawing */
			if (cCond) {draw(canvas);}
			
			/* Completing the Current Animation */
			if (frame == render) {
				// Completion runs only on the frame that equals render exactly; newVal true makes
				// the target the base for later animations, and false snaps back to the base.
				if (newVal == true) {
					newX = x;
					newY = y;
					newSize = size;
				} else {
					curX = fromX;
					curY = fromY;
					curSize = fromSize;
				}
			}
		}
	}
	
	/* Continual Motion */
	public void move(Canvas canvas, float x, float y, float frame, float render, boolean cCond, boolean newVal, Interpolator xInterpolator, Interpolator yInterpolator) {
		
		/* Local Variables */
		float fromX = newX;
		float fromY = newY;
		float distY = y - fromY;
		float distX = x - fromX;
		
		if (frame >= 0 && frame <= render) {
			
			/* Initializing Necessary Variables */
			if (frame == 0) {
				// prev holds the offset added on the previous frame; clearing it at frame 0 keeps
				// a new run from subtracting a stale offset.
				prevX = 0;
				prevY = 0;
			}

			/* Motion */
			float nX = xInterpolator.interpolate(distX, frame, render);
			float nY = yInterpolator.interpolate(distY, frame, render);
			// Taking away last frame's offset and adding this one keeps cur equal to its value
			// before the run plus the current offset, so changes made to cur elsewhere persist.
			// With curX and newX at 100, x at 200 and interpolator results of 40 then 70, curX
			// becomes 140 then 170.
			curX = curX - prevX + nX;
			curY = curY - prevY + nY;
			prevX = nX;
			prevY = nY;
			
			/* Drawing */
			if (cCond) {draw(canvas);}
			
			/* Completing the Current Animation */
			if (frame == render) {
				if (newVal == true) {
					newX = x;
					newY = y;
				} else {
					curX = fromX;
					curY = fromY;
				}
				// Cleared so that a later run starting after frame 0 does not subtract this run's
				// last offset.
				prevX = 0;
				prevY = 0;
			}
		}
	}
	
	/* Fading */
	public void fade(Canvas canvas, int a, float frame, float render, boolean cCond, boolean newVal, Interpolator aInterpolator) {
		
		/* Local Variables */
		int fromA = newA;
		float distA = a - fromA;
		
		/* Initializing Necessary Variables */
		if (frame >= 0 && frame <= render) {
			if (frame == 0) {
				prevA = 0;
			}

			/* Fading */
			int nA = (int) aInterpolator.interpolate(distA, frame, render);
			curA = curA - prevA + nA;
			prevA = nA;
			// draw also sets alpha from curA.
			paint.setAlpha(curA);

			/* Drawing */
			if (cCond) {draw(canvas);}
			
			/* Completing the Current Animation */
			if (frame == render) {
				if (newVal == true) {
					newA = a;
				} else {
					curA = fromA;
				}
				prevA = 0;
			}
		}
	}
	
	/* Colorization */
	public void colorize(Canvas canvas, int a, int r, int g, int b, float frame, float render, boolean cCond, boolean newVal, Interpolator aInterpolator, Interpolator rInterpolator, Interpolator gInterpolator, Interpolator bInterpolator) {
		
		/* Local Variables */
		int fromA = newA;
		int fromR = newR;
		int fromG = newG;
		int fromB = newB;
		float distA = a - fromA;
		float distR = r - fromR;
		float distG = g - fromG;
		float distB = b - fromB;
		
		/* Initializing Necessary Variables */
		if (frame >= 0 && frame <= render) {
			if (frame == 0) {
				prevA = 0;
				prevR = 0;
				prevG = 0;
				prevB = 0;
			}

			/* Colorization */
			int nA = (int) aInterpolator.interpolate(distA, frame, render);
			int nR = (int) rInterpolator.interpolate(distR, frame, render);
			int nG = (int) gInterpolator.interpolate(distG, frame, render);
			int nB = (int) bInterpolator.interpolate(distB, frame, render);
			curA = curA - prevA + nA;
			curR = curR - prevR + nR;
			curG = curG - prevG + nG;
			curB = curB - prevB + nB;
			prevA = nA;
			prevR = nR;
			prevG = nG;
			prevB = nB;
			// setARGB applies all four channels, then draw re-applies curA as alpha.
			paint.setARGB(curA, curR, curG, curB);

			/* Drawing */
			if (cCond) {draw(canvas);}
			
			/* Completing the Current Animation */
			if (frame == render) {
				if (newVal == true) {
					newA = a;
					newR = r;
					newG = g;
					newB = b;
				} else {
					curA = fromA;
					curR = fromR;
					curG = fromG;
					curB = fromB;
				}
				prevA = 0;
				prevR = 0;
				prevG = 0;
				prevB = 0;
			}
		}
	}
	
	/* Scaling */
	public void scale(Canvas canvas, int size, float frame, float render, boolean cCond, boolean newVal, Interpolator sInterpolator) {
		
		/* Local Variables */
		int fromSize = newSize;
		float distSize = size - fromSize;
		
		/* Initializing Necessary Variables */
		if (frame >= 0 && frame <= render) {
			if (frame == 0) {
				prevSize = 0;
			}

			/* Scaling */
			int nS = (int) sInterpolator.interpolate(distSize, frame, render);
			curSize = curSize - prevSize + nS;
			prevSize = nS;
			// Text size feeds measureText, so scaling also moves the line breaks and, through
			// curSize, the line spacing.
			paint.setTextSize(curSize);
			
			/* Drawing */
			if (cCond) {draw(canvas);}
			
			/* Completing the Current Animation */
			if (frame == render) {
				if (newVal == true) {
					newSize = size;
				} else {
					curSize = fromSize;
				}
				prevSize = 0;
			}
		}
	}
	
	/* Rotation */
	public void rotate(Canvas canvas, float d, float frame, float render, boolean cCond, boolean newVal, Interpolator interpolator) {
		
		/* Local Variables */
		float fromD = newD;
		float distD = d - fromD;
		
		/* Initializing Necessary Variables */
		if (frame >= 0 && frame <= render) {
			if (frame == 0) {
				prevD = 0;
			}

			/* Rotation */
			float nD = interpolator.interpolate(distD, frame, render);
			// curD accumulates like the other properties and is reused by set(Canvas) for later
			// static draws.
			curD = curD - prevD + nD;
			prevD = nD;
			
			/* Drawing */
			if (cCond) {draw(canvas, curD);}
			
			/* Completing the Current Animation */
			if (frame == render) {
				if (newVal == true) {
					newD = d;
				} else {
					curD = fromD;
				}
				prevD = 0;
			}
		}
	}
	
	/* Rotation using a Custom Pivot Point */
	public void rotate(Canvas canvas, float d, float px, float py, float frame, float render, boolean cCond, boolean newVal, Interpolator interpolator) {
		
		/* Local Variables */
		float fromD = newD;
		float distD = d - fromD;
		
		/* Initializing Necessary Variables */
		if (frame >= 0 && frame <= render) {
			if (frame == 0) {
				prevD = 0;
			}

			/* Rotation */
			float nD = interpolator.interpolate(distD, frame, render);
			curD = curD - prevD + nD;
			prevD = nD;
			
			/* Drawing */
			if (cCond) {
				// The pivot comes from the caller and does not follow curX and curY.
				draw(canvas, curD, px, py);
			}
			
			/* Completing the Current Animation */
			if (frame == render) {
				if (newVal == true) {
					newD = d;
				} else {
					curD = fromD;
				}
				prevD = 0;
			}
		}
	}
	
	/* Typewriter Effect */
	public void type(Canvas canvas, int c, float frame, float render, boolean cCond, boolean newVal, Interpolator cInterpolator) {

		/* Local Variables */
		int fromC = newC;
		float distC = c - fromC;
		
		/* Initializing Necessary Variables */
		if (frame >= 0 && frame <= render) {
			if (frame == 0) {
				prevC = 0;
			}
			
			/* Typewriter Effect */
			int nC = (int) cInterpolator.interpolate(distC, frame, render);
			curC = curC - prevC + nC;
			prevC = nC;
			
			/* Drawing */
			if (cCond) {draw(canvas);}
			
			/* Completing the Current Animation */
			if (frame == render) {
				if (newVal == true) {
					newC = c;
				} else {
					curC = fromC;
				}
				prevC = 0;
			}
		}
	}
	
	/* Typewriter Effect at Continuous Speed */
	public void type(Canvas canvas, int c, float frame, int s, boolean cCond, boolean newVal, Interpolator cInterpolator) {
		
		/* Local Variables */
		int fromC = newC;
		float distC = c - fromC;
		// s is characters per frame, so the run lasts ceil(distance / s) frames: going from 0 to
		// 25 characters at 4 per frame gives ceil(6.25) = 7, frames 0 through 7.
		float customRender = (float) Math.ceil(distC / s);
		
		/* Initializing Necessary Variables */
		if (frame >= 0 && frame <= customRender) {
			if (frame == 0) {
				prevC = 0;
			}

			/* Typewriter Effect */
			int nC = (int) cInterpolator.interpolate(distC, frame, customRender);
			curC = curC - prevC + nC;
			prevC = nC;
			
			/* Correcting Character Accumulation */
			if (curC > c) {
				curC = c;
			}
			
			/* Drawing */
			if (cCond) {draw(canvas);}
			
			/* Completing the Current Animation */
			if (frame == customRender) {
				if (newVal == true) {
					newC = c;
				} else {
					curC = fromC;
				}
				prevC = 0;
			}
		}
	}
	
	/* Drawing */
	public void draw(Canvas canvas) {
		
		/* Color Value Assignment */
		paint.setAlpha(curA);
		
		/* Draw Properties */
		if (curC <= getEndChar(1)) {
			typeLine(canvas, 1);
		} else if (curC <= getEndChar(2)) {
			drawLine(canvas, 1);
			typeLine(canvas, 2);
		} else if (curC <= getEndChar(3)) {
			drawLine(canvas, 1);
			drawLine(canvas, 2);
			typeLine(canvas, 3);
		} else if (curC <= getEndChar(4)) {
			drawLine(canvas, 1);
			drawLine(canvas, 2);
			drawLine(canvas, 3);
			typeLine(canvas, 4);
		} else if (curC <= getEndChar(5)) {
			drawLine(canvas, 1);
			drawLine(canvas, 2);
			drawLine(canvas, 3);
			drawLine(canvas, 4);
			typeLine(canvas, 5);
		} else if (curC <= getEndChar(6)) {
			drawLine(canvas, 1);
			drawLine(canvas, 2);
			drawLine(canvas, 3);
			drawLine(canvas, 4);
			drawLine(canvas, 5);
			typeLine(canvas, 6);
		} else if (curC <= getEndChar(7)) {
			drawLine(canvas, 1);
			drawLine(canvas, 2);
			drawLine(canvas, 3);
			drawLine(canvas, 4);
			drawLine(canvas, 5);
			drawLine(canvas, 6);
			typeLine(canvas, 7);
		} else if (curC <= getEndChar(8)) {
			drawLine(canvas, 1);
			drawLine(canvas, 2);
			drawLine(canvas, 3);
			drawLine(canvas, 4);
			drawLine(canvas, 5);
			drawLine(canvas, 6);
			drawLine(canvas, 7);
			typeLine(canvas, 8);
		}
	}
	
	/* Drawing with Rotation */
	public void draw(Canvas canvas, float d) {
		canvas.save();
		// save and restore keep the rotation from affecting anything drawn afterward.
		canvas.rotate(d, curX, curY);
		draw(canvas);
		canvas.restore();
	}
	
	/* Drawing with Rotation and Custom Pivot Point */
	public void draw(Canvas canvas, float d, float px, float py) {
		canvas.save();
		canvas.rotate(d, px, py);
		draw(canvas);
		canvas.restore();
	}
	
	/* Drawing along a Path */
	public void drawToPath(Canvas canvas, Path path) {
		// Same line choice as draw, but every line goes onto the same path at zero offsets, and
		// alpha is not reset from curA.
		if (curC <= getEndChar(1)) {
			typeLineToPath(canvas, path, 1);
		} else if (curC <= getEndChar(2)) {
			drawLineToPath(canvas, path, 1);
			typeLineToPath(canvas, path, 2);
		} else if (curC <= getEndChar(3)) {
			drawLineToPath(canvas, path, 1);
			drawLineToPath(canvas, path, 2);
			typeLineToPath(canvas, path, 3);
		} else if (curC <= getEndChar(4)) {
			drawLineToPath(canvas, path, 1);
			drawLineToPath(canvas, path, 2);
			drawLineToPath(canvas, path, 3);
			typeLineToPath(canvas, path, 4);
		} else if (curC <= getEndChar(5)) {
			drawLineToPath(canvas, path, 1);
			drawLineToPath(canvas, path, 2);
			drawLineToPath(canvas, path, 3);
			drawLineToPath(canvas, path, 4);
			typeLineToPath(canvas, path, 5);
		} else if (curC <= getEndChar(6)) {
			drawLineToPath(canvas, path, 1);
			drawLineToPath(canvas, path, 2);
			drawLineToPath(canvas, path, 3);
			drawLineToPath(canvas, path, 4);
			drawLineToPath(canvas, path, 5);
			typeLineToPath(canvas, path, 6);
		} else if (curC <= getEndChar(7)) {
			drawLineToPath(canvas, path, 1);
			drawLineToPath(canvas, path, 2);
			drawLineToPath(canvas, path, 3);
			drawLineToPath(canvas, path, 4);
			drawLineToPath(canvas, path, 5);
			drawLineToPath(canvas, path, 6);
			typeLineToPath(canvas, path, 7);
		} else if (curC <= getEndChar(8)) {
			drawLineToPath(canvas, path, 1);
			drawLineToPath(canvas, path, 2);
			drawLineToPath(canvas, path, 3);
			drawLineToPath(canvas, path, 4);
			drawLineToPath(canvas, path, 5);
			drawLineToPath(canvas, path, 6);
			drawLineToPath(canvas, path, 7);
			typeLineToPath(canvas, path, 8);
		}
	}
	
	/* Utilities */
	public boolean isFinishedTyping() {
		// True once the revealed count equals the full text length.
		if (curC == text.length()) {return true;}
		else {return false;}
	}
	
	// line drawing functions
	public void typeLine(Canvas canvas, int line) {
		canvas.drawText(text, getStartChar(line), curC, curX, curY + ((line - 1) * lSpacing * curSize), paint);
	}
	
	public void drawLine(Canvas canvas, int line) {
		canvas.drawText(text, getStartChar(line), getEndChar(line), curX, curY + ((line - 1) * lSpacing * curSize), paint);
	}
	
	// path line drawing functions (drawTextOnPath takes a character count, not an end index)
	public void typeLineToPath(Canvas canvas, Path path, int line) {
		int start = getStartChar(line);
		// A line starting at 12 with curC 14 draws two characters.
		canvas.drawTextOnPath(text.toCharArray(), start, curC - start, path, 0, 0, paint);
	}
	
	public void drawLineToPath(Canvas canvas, Path path, int line) {
		int start = getStartChar(line);
		canvas.drawTextOnPath(text.toCharArray(), start, getEndChar(line) - start, path, 0, 0, paint);
	}
	
	// line breaking functions
	public int getBreakChar(int sc) {
		
		/* Local Variables */
		int bc = 0;
		// psp tracks the last space whose prefix still fits; if no space fits, the result stays sc
		// - 1.
		int psp = sc - 1;
		int sp = sc;
		
		// When the whole remainder fits, the break is the text end. Otherwise each space from sc
		// onward is tried, and the first one whose prefix is too wide ends the search, returning
		// the previous fitting space. For "hello world foo" with only "hello world" fitting,
		// spaces 5 and 11 fit and no space follows, so the break is 11.
		if (paint.measureText(text, sc, text.length()) > maxW) {
			while (bc == 0) {
				int space = text.indexOf(' ', sp);
				sp = space + 1;
				if (space >= sc && space <= text.length()) {
					if (paint.measureText(text, sc, space) > maxW) {
						bc = psp;
					} else {
						psp = space;
					}
				} else {
					bc = psp;
				}
			}
		} else {
			bc = text.length();
		}
		return bc;
	}
	
	public int getEndChar(int line) {
		
		/* Local Variables */
		int ec = 0;
		
		if (line <= 0) {
			ec = 0;
		} else {
			int i = 0;
			while (i <= line - 1) {
				// Each pass wraps from the previous break, so line n ends at the nth break counted
				// from 0.
				ec = getBreakChar(ec);
				i++;
			}
		}
		return ec;
	}
	
	public int getStartChar(int line) {
		
		/* Local Variables */
		int sc = 0;
		int ec = 0;
		
		if (line > 1) {
			int i = 0;
			while (i <= line - 2) {
				ec = getBreakChar(ec);
				i++;
			}
			sc = ec + 1;
		} else {
			sc = 0;
		}
		return sc;
	}

	public float getMeasuredWidth() {
		// Measures the revealed characters as one run, ignoring line wrapping.
		return paint.measureText(text, 0, curC);
	}
}
