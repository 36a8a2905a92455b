/*
 * Labels a dialog choice with a name and priority; sorting orders choices by ascending priority,
 * and onClicked runs the choice's action.
 */
package com.drabelio.sketch;

public abstract class MenuOption implements Comparable<MenuOption>{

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
