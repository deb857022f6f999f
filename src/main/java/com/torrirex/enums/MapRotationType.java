/*
 * Three plain rotation-type constants with no attached data, told apart only by name and ordinal.
 */
package com.torrirex.enums;

public enum MapRotationType {
	STATIC,
	COMPASS,
	ORIENTATION
}
