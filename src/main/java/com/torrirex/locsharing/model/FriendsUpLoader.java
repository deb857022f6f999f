/*
 * Declares an empty class with no fields or methods.
 */
package com.torrirex.locsharing.model;

public class FriendsUpLoader {
}
