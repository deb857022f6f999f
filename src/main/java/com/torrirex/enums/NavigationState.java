/*
 * Nine plain navigation-state constants with no attached data, told apart only by name and
 * ordinal.
 */
package com.torrirex.enums;

public enum NavigationState {
	IDLE,
	STARTED,
	NAVIGATE,
	FLOOR_CHANGED,
	TURNED_BACK,
	REROUTE,
	SILENT_REROUTE,
	STOPED,
	PENDING
	
	

}
