/*
 * Holds three parallel int arrays of animation values and writes them to, or reads them from, a
 * Bundle. create sizes all three from its input, copies the input into curV and newV, and leaves
 * prevV at zero. It must run before getCurrentValue, save or load.
 */
package com.drabelio.custom.anim;

import android.os.Bundle;

public class CustomAnim {
	// custom animation variables	
	public int curV [];
	public int newV [];
	public int prevV [];
	
	// appended to the bundle keys
	private String keySuffix;
	
	// constructor
	public CustomAnim(String suffix){
		keySuffix = suffix;
	}
	
	// initialize values
	public void create(int screenValue []){
		prevV = new int [screenValue.length];
		curV = new int [screenValue.length];
		newV = new int [screenValue.length];
		
		// set to static value
		for(int i = 0; i < screenValue.length; i++){
			curV[i] = screenValue[i];
			newV[i] = screenValue[i];
		}
	}
	
	public int getCurrentValue(int position){
		return curV[position];
	}
	
	// save state
	public void save(Bundle state){
		for(int i = 0; i < prevV.length; i++){
			// Each key is the array name, then the index, then the suffix, so index 2 with suffix
			// "_a" gives "curV2_a". Different suffixes keep several instances apart in one Bundle.
			state.putInt("prevV"+i+keySuffix, prevV[i]);
		}
		
		for(int i = 0; i < curV.length; i++){
			state.putInt("curV"+i+keySuffix, curV[i]);
		}
		
		for(int i = 0; i < newV.length; i++){
			state.putInt("newV"+i+keySuffix, newV[i]);
		}
	}
	
	// load state
	public void load(Bundle state){
		// Reads as many entries as the arrays from create hold; a missing key yields getInt's
		// default of 0.
		for(int i = 0; i < prevV.length; i++){
			prevV[i] = state.getInt("prevV"+i+keySuffix);
		}
		
		for(int i = 0; i < curV.length; i++){
			curV[i] = state.getInt("curV"+i+keySuffix);
		}
		
		for(int i = 0; i < newV.length; i++){
			newV[i] = state.getInt("newV"+i+keySuffix);
		}
	}
}
