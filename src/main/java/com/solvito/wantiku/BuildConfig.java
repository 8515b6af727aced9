package com.solvito.wantiku;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solvito.shuiwu";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "WTK_z_shuiwushi";
  public static final int VERSION_CODE = 4240;
  public static final String VERSION_NAME = "4.2.4.0";
}
