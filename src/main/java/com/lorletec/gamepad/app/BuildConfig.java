package com.lorletec.gamepad.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.lorletec.gamepad.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Releases";
  public static final int VERSION_CODE = 441;
  public static final String VERSION_NAME = "4.4.1";
}
