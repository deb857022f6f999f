/*
 * Holds the integer ids that data binding uses for bindable properties.
 */
package com.torrirex.dual;

public class BR {
  public static final int _all = 0;
  public static final int visit = 1;
}
