/*
 * Declares an empty public class with no fields or methods.
 */
package com.torrirex.dual;

public class DataBindingInfo {
}
