/*
 * Holds a list of strokes by reference together with an integer id.
 */
package com.drabelio.sketch;

import java.util.List;

import com.dalvetec.infinitestudio.sketchbook.Stroke;

public class StrokeList {
	
	public List<Stroke> strokes;
	public int id;
	
	public StrokeList(List<Stroke> strokes){
		this.strokes = strokes;
	}
	
}
