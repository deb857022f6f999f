package com.torrirex.dual;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final boolean DISABLE_CRASHLYTICS = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.pelrolin.cmapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Nike";
  public static final int VERSION_CODE = 191;
  public static final String VERSION_NAME = "2.0.191";
}
