/*
 * One drawer filter row: a label and a checked flag that the adapter changes in place.
 */
package com.torrirex.menu;

public class MapFiltersDrawerItem {
	
    public String name;
    boolean isChecked;
    
    public MapFiltersDrawerItem(String name, boolean isChecked){ 
        this.name = name; 
        this.isChecked = isChecked; 
    } 
}
