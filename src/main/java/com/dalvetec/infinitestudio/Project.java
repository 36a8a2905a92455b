/*
 * Holds a project's location, file name and integer type, all set by the constructor; the other
 * methods do nothing here and both getters return null.
 */
package com.dalvetec.infinitestudio;

import android.graphics.Bitmap;

public class Project {

	public int type;
	public String loc, file;

	public Project(String loc, String file, int type){
		this.loc = loc;
		this.file = file;
		this.type = type;
	}

	public String getPreviewLocation(){
		return null;
	}

	public void options(){

	}

	public void upload(){

	}

	public void export(){

	}

	public void duplicate(){

	}

	public Bitmap getBitmap(){
		return null;
	}

	public void load(){

	}

	public void open(){

	}

	public void delete(){

	}

}
