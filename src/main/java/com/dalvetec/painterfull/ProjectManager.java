/*
 * Reserves a project name by counting up from 0 to the first unused number and creating that
 * directory. With 0 and 1 present, it returns "2".
 */
package com.dalvetec.painterfull;

import com.drabelio.sketch.FileManager;

public class ProjectManager {

	public static final String FROM_PM = "from_pm";
	
	public static String getNewProjectName(){
		String filename = "";
		boolean done = false;
		for(int i = 0; !done; i++){
			filename = "" + i;
			if(!FileManager.fileExists(FileManager.PROJECTS, filename)){
				FileManager.createDirectory(FileManager.PROJECTS, filename);
				done = true;
			}
		}
		return filename;
	}
}
