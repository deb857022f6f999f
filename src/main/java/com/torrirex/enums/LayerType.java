/*
 * Five plain layer-kind constants with no attached data, told apart only by name and ordinal.
 */
package com.torrirex.enums;

public enum LayerType {
	POI_BUBLES,
	LABLES,
	NAVIGATION_PATHS,
	POI_ICONS,
	SOCIAL
	
}
