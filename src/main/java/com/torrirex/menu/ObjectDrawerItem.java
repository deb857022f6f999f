package com.torrirex.menu;

/**
 * One row of the left drawer: an icon and a name.
 */
public class ObjectDrawerItem {
	public int icon;
	public String name;

	public ObjectDrawerItem(int icon, String name) {
		this.icon = icon;
		this.name = name;
	}
}
