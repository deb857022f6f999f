/*
 * Integer identifiers for bindable properties: 0 for _all, 1 for visit.
 */
package com.android.databinding.library.baseAdapters;

public class BR {
  public static final int _all = 0;

  public static final int visit = 1;
}
