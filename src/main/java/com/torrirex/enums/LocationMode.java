/*
 * Three location modes, each tied to a fixed integer code of 0, 1 or 2 that getValue returns.
 */
package com.torrirex.enums;

public enum LocationMode {
	
	INDOOR_MODE(0),
	OUTDOOR_MODE(1),
	GOOGLE_LOCATION_MODE(2);
	
	private final int value;
	
	LocationMode(int value){
		this.value=value;
	}
	
	public int getValue(){
		return value;
		
	}

}
