/*
 * Null-safe equality: true when both references are the same (including both null), or when the
 * first is non-null and equals the second.
 */
package com.torrirex.locsharing.model;

public class ObjectUtils {
	public static boolean isSameObject(Object one, Object another) {
		if (one == another) {
			return true;
		}		
		if (one != null && one.equals(another)) {
			return true;
		}
		return false;
	}
}
