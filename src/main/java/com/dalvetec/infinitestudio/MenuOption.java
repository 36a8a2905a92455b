/*
 * Menu entry with a label and a priority; lower priority sorts first, and each subclass supplies
 * the click action.
 */
package com.dalvetec.infinitestudio;

public abstract class MenuOption implements Comparable<MenuOption> {

	public String name = "";
	public int priority = 0;

	public MenuOption(String name, int priority) {
		this.name = name;
		this.priority = priority;
	}
	
	@Override
	public int compareTo(MenuOption another) {
		return priority - another.priority;
	}
	
	public abstract void onClicked();

}
