/*
 * Default controls returned by Main.getMainControls: every default function id is 0 and every hook
 * does nothing. Main passes volumeMode or expressKeysMode as the mode.
 */
package com.dalvetec.infinitestudio;

import com.dalvetec.infinitestudio.sketchbook.GestureView;

public class MainControls {

	public void apply(GestureView pinchView) {
		
	}
	
	public MainControls() {}
	
	public int getDefaultStylusButton1Function() {
		return 0;
	}
	
	public int getDefaultStylusButton2Function() {
		return 0;
	}

	public int getDefaultFingerFunction() {
		return 0;
	}
	
	public int getDefaultVolumeFunction() {
		return 0;
	}
	
	public int getDefaultExpressFunction() {
		return 0;
	}
	
	public void handleVolumeDown(int mode){
	}
	
	public void handleVolumeUp(int mode){
	}
	
	protected void handleGestureEvent(int mode) {
	}
	
	
}
