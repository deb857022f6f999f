package com.torrirex.enums;

/**
 * Special navigation types.
 */
public enum NavigationType {
	/**
	 * DEFAULT is the ordinary case; the other constants select special navigation types.
	 */
	DEFAULT,
	ESCALATORS,
	DISABLED
}
