package com.renbevex.client;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.renbevex.client";
  public static final String APP_ID = "com.oem1.infotainment.da.proxy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vendor1";
}
