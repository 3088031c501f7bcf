package com.zennozo.condralib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zennozo.condra";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "CondraFree";
  public static final int VERSION_CODE = 69;
  public static final String VERSION_NAME = "3.0.3";
}
