/*
 * Holds one touch sample (a point, an optional second point, pressure and a draw count) and
 * converts lists of samples to and from text. save writes each sample as "x:y:pressure:drawCount"
 * and joins the records with "t". createFromString splits on those same two separators, so the two
 * methods must change together. Only the first point is written or read.
 */
package com.dalvetec.infinitestudio.sketchbook;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class TouchEvent {
	
	public static final int DOWN = 0;
	public static final int MOVE = 1;
	public static final int UP = 2;
	
	public static final int MULTI_DOWN = 3;
	public static final int MULTI_MOVE = 4;
	public static final int MULTI_UP = 5;
	/**
	 * The second point is set only by the six-argument constructor; otherwise it stays 0.
	 */
	public float x1, y1;
	public float x2, y2;
	public float pressure;
	public int drawCount;
	
	public TouchEvent(float x, float y, float pressure, int drawCount){
		this.x1 = x;
		this.y1 = y;
		this.pressure = pressure;
		this.drawCount = drawCount;
	}
	
	public TouchEvent(float x1, float y1, float x2, float y2, float pressure, int drawCount){
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.pressure = pressure;
		this.drawCount = drawCount;
	}
	
	public void transform(){
		
	}
	
	public static List<TouchEvent> createFromString(String string){
		List<TouchEvent> touches = new LinkedList<TouchEvent>();
		// An empty string means no samples; without this check, split would return one empty
		// record and parsing it would throw.
		if(string.length() == 0)
			return touches;
		String[] strings = string.split("t");
		for(String t : strings){
			// For example, "1.0:2.0:0.5:3t4.0:5.0:1.0:3" splits into two records, giving events at
			// (1,2) and (4,5). A record with fewer than four fields, or with a non-numeric field,
			// throws.
			String[] vals = t.split(":");
			float x = (float)Float.valueOf(vals[0]);
			float y = (float)Float.valueOf(vals[1]);
			float pressure =(float) Float.valueOf(vals[2]);
			int drawCount = (int)Integer.valueOf(vals[3]);
			TouchEvent event = new TouchEvent(x, y, pressure, drawCount);
			touches.add(event);
		}
		return touches;
	}
	
	public static void save(BufferedWriter writer, List<TouchEvent> touches) throws IOException{
		int size = touches.size();
		for(int i = 0 ; i < size ; i ++){
			TouchEvent t = touches.get(i);
			writer.write(Float.toString(t.x1));
			writer.write(":");
			writer.write(Float.toString(t.y1));
			writer.write(":");
			writer.write(Float.toString(t.pressure));
			writer.write(":");
			writer.write(Integer.toString(t.drawCount));
			// No separator follows the last record, so splitting produces exactly one piece per
			// event.
			if(i != size - 1)
				writer.write("t");
		}
	}
}
