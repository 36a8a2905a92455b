/*
 * Holds the latest readings of one touch or pen contact and fills them from a MotionEvent: update
 * reads the current sample, and updateFromHistory reads a batched older one. Both always read
 * position, pressure and size. They read the contact ellipse and orientation only at SDK level 9
 * or higher, and tilt at 14 or higher. On devices whose manufacturer name starts with "wacom", two
 * generic axes are read as a serial number and a pen id, and the id is matched against fixed
 * constants to set the pen-kind flags. getToolTypeString reads those flags, and copy snapshots the
 * state into a new Pointer.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.os.Build;
import android.view.MotionEvent;

public class Pointer
{
	/**
	 * Both of these are read once per instance, at construction.
	 */
	private int androidVersion = Build.VERSION.SDK_INT;
	/**
	 * Lowercasing first makes the match ignore case, so "Wacom" and "WACOM" both count.
	 */
	private boolean isWacomDevice = Build.MANUFACTURER.toLowerCase().startsWith("wacom");
	public int id;
	public float x, y, pressure, tilt;
	/**
	 * Stays 0, the value of MotionEvent.TOOL_TYPE_UNKNOWN, until update runs at SDK level 14 or
	 * higher.
	 */
	public int tool = 0;
	public float size, touchMajor, touchMinor, toolMajor, toolMinor, rotation;
	public float artRotation, airbrushWheel;
	
	public boolean primaryPressed = false, secondaryPressed = false, tertiaryPressed = false;
	public boolean isGripPen=false, isArtPen=false,
					isClassicPen=false, isAirbrushPen=false,
					isInkingPen=false, isEraser=false;
	public float serialNumber;
	public boolean alive = true;
	
	public Pointer(int id)
	{
		this.id = id;
	}
	
	public void update(MotionEvent event, int index)
	{
		// The flags are set only in the Wacom branch below, so clearing them first keeps them
		// false on other devices.
		isGripPen=false; isArtPen=false;
		isClassicPen=false; isAirbrushPen=false;
		isInkingPen=false; isEraser=false;
		this.x = event.getX(index);
		this.y = event.getY(index);
		this.pressure = event.getPressure(index);
		this.size = event.getSize(index);
		// Below SDK level 9 these fields keep whatever they held before.
		if(androidVersion >= 9)
		{
			this.touchMajor = event.getTouchMajor(index);
			this.touchMinor = event.getTouchMinor(index);
			this.toolMajor = event.getToolMajor(index);
			this.toolMinor = event.getToolMinor(index);
			this.rotation = event.getOrientation(index);
		}
		if(androidVersion >= 14)
		{
			this.tool = event.getToolType(index);
			this.tilt = event.getAxisValue(MotionEvent.AXIS_TILT, index);
		}
		if(isWacomDevice)
		{
			// floatToRawIntBits reinterprets the axis's float bits as an integer, which is then
			// stored as a float.
			this.serialNumber = Float.floatToRawIntBits(event.getAxisValue(MotionEvent.AXIS_GENERIC_1, index));
			// This local shadows the id field, which stays unchanged.
			float id = event.getAxisValue(MotionEvent.AXIS_GENERIC_2, index);
			this.isGripPen = isGripPen(id);
			this.isArtPen = isArtPen(id);
			this.isClassicPen = isClassicPen(id);
			this.isAirbrushPen = isAirbrushPen(id);
			this.isInkingPen = isInkingPen(id);
			this.isEraser = isEraser(id);
			// Tests the field just set, and for this pen replaces the orientation read above with
			// the axis after AXIS_GENERIC_2.
			if(isArtPen)
			{
				this.rotation = event.getAxisValue(MotionEvent.AXIS_GENERIC_2+1, index);
			}
			if(isAirbrushPen)
			{
				event.getAxisValue(MotionEvent.AXIS_GENERIC_2+2, index);
			}
		}
	}
	
	/**
	 * position picks a batched sample, 0 being the oldest, and must be below
	 * event.getHistorySize(); tool is not read here, so it keeps the value from the last update.
	 */
	public void updateFromHistory(MotionEvent event, int index, int position)
	{
		isGripPen=false; isArtPen=false;
		isClassicPen=false; isAirbrushPen=false;isInkingPen=false;
		this.x = event.getHistoricalX(index, position);
		this.y = event.getHistoricalY(index, position);
		this.pressure = event.getHistoricalPressure(index, position);
		this.size = event.getHistoricalSize(index, position);
		if(androidVersion >= 9)
		{
			this.touchMajor = event.getHistoricalTouchMajor(index, position);
			this.touchMinor = event.getHistoricalTouchMinor(index, position);
			this.toolMajor = event.getHistoricalToolMajor(index, position);
			this.toolMinor = event.getHistoricalToolMinor(index, position);
			this.rotation = event.getHistoricalOrientation(index, position);
		}
		if(androidVersion >= 14)
		{
			this.tilt = event.getHistoricalAxisValue(MotionEvent.AXIS_TILT, index, position);
		}
		if(isWacomDevice)
		{
			this.serialNumber = Float.floatToRawIntBits(event.getHistoricalAxisValue(MotionEvent.AXIS_GENERIC_1, index, position));
			float id = event.getHistoricalAxisValue(MotionEvent.AXIS_GENERIC_2, index, position);
			this.isGripPen = isGripPen(id);
			this.isArtPen = isArtPen(id);
			this.isClassicPen = isClassicPen(id);
			this.isAirbrushPen = isAirbrushPen(id);
			this.isInkingPen = isInkingPen(id);
			this.isEraser = isEraser(id);
			if(isArtPen)
			{
				this.rotation = event.getHistoricalAxisValue(MotionEvent.AXIS_GENERIC_2+1, index, position);
			}
			if(isAirbrushPen)
			{
				event.getHistoricalAxisValue(MotionEvent.AXIS_GENERIC_2+2, index, position);
			}
		}
	}
	
	
	
	public boolean isFinger()
	{
		return this.tool == MotionEvent.TOOL_TYPE_FINGER;
	}
	
	public boolean isStylus()
	{
		return this.tool == MotionEvent.TOOL_TYPE_STYLUS;
	}
	
	public boolean isUnknown()
	{
		return this.tool == MotionEvent.TOOL_TYPE_UNKNOWN;
	}
	
	/**
	 * Checks the Android tool type, unlike isEraser(float), which checks a Wacom pen id.
	 */
	public boolean isEraser()
	{
		return this.tool == MotionEvent.TOOL_TYPE_ERASER;
	}
	
	private static final int GRIP_PEN_ID_1 = 395266;
	private static final int GRIP_PEN_ID_2 = 2050;
	/**
	 * Exact float equality works because these integer ids are below 2^24 and so are exactly
	 * representable as floats.
	 */
	public boolean isGripPen(float id)
	{
		return id == GRIP_PEN_ID_1 || id == GRIP_PEN_ID_2;
	}
	
	private static final int ART_PEN_ID = 2052;
	public boolean isArtPen(float id)
	{
		return id == ART_PEN_ID;
	}
	
	private static final int CLASSIC_PEN_ID = 264194;
	public boolean isClassicPen(float id)
	{
		return id == CLASSIC_PEN_ID;
	}
	
	private static final int AIRBRUSH_PEN_ID = 2306;
	public boolean isAirbrushPen(float id)
	{
		return id == AIRBRUSH_PEN_ID;
	}
	
	private static final int INKING_PEN_ID = 133122;
	public boolean isInkingPen(float id)
	{
		return id == INKING_PEN_ID;
	}
	
	private static final int CLASSIC_PEN_ERASER_ID = 264202;
	private static final int ART_PEN_ERASER_ID = 2060;
	private static final int GRIP_PEN_ERASER_ID_1 = 395274;
	private static final int GRIP_PEN_ERASER_ID_2 = 2058;
	private static final int AIRBRUSH_PEN_ERASER_ID = 2314;
	public boolean isEraser(float id)
	{
		return id == GRIP_PEN_ERASER_ID_1
				|| id == GRIP_PEN_ERASER_ID_2
				|| id == ART_PEN_ERASER_ID
				|| id == CLASSIC_PEN_ERASER_ID
				|| id == AIRBRUSH_PEN_ERASER_ID;
	}
	
	public String getToolTypeString()
	{
		// Wacom flags are tested first, so a Wacom eraser reports "Wacom Eraser" even when tool is
		// TOOL_TYPE_ERASER; the Android tool type decides only when no flag is set.
		return isEraser?"Wacom Eraser":
			isGripPen?"Wacom Grip Pen":
				isArtPen?"Wacom Art Pen":
					isClassicPen?"Wacom Classic Pen":
						isAirbrushPen?"Wacom Airbrush Pen":
							isInkingPen?"Wacom Inking Pen":
								isEraser()?"Eraser":
									isStylus()?"Stylus":
										isFinger()?"Finger":
											"Unknown";
	}
	
	public Pointer copy()
	{
		// The copy starts with alive true, since alive is not copied.
		Pointer p = new Pointer(id);
		p.x = this.x;
		p.y = this.y;
		p.pressure = this.pressure;
		p.tool = this.tool;
		p.size = this.size;
		p.touchMajor = this.touchMajor;
		p.touchMinor = this.touchMinor;
		p.toolMajor = this.toolMajor;
		p.toolMinor = this.toolMinor;
		p.rotation = this.rotation;
		p.tilt = this.tilt;
		p.primaryPressed = this.primaryPressed;
		p.secondaryPressed = this.secondaryPressed;
		p.tertiaryPressed = this.tertiaryPressed;
		p.serialNumber = this.serialNumber;
		p.isGripPen = this.isGripPen;
		p.isArtPen = this.isArtPen;
		p.isClassicPen = this.isClassicPen;
		p.isAirbrushPen = this.isAirbrushPen;
		p.isInkingPen = this.isInkingPen;
		p.isEraser = this.isEraser;
		p.artRotation = this.artRotation;
		p.airbrushWheel = this.airbrushWheel;
		return p;
	}
}
