/*
 * Three plain scan-mode constants with no attached data, told apart only by name and ordinal.
 */
package com.torrirex.enums;

public enum ScanMode {
	
	BLE,
	RADIOUS_IBEACON,
	APRILBEACON
	


}
