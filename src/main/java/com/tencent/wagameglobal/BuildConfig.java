package com.tencent.wagameglobal;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.tencent.wagameglobal";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wagame";
  public static final String EXTEND_SDK_VERSION = "2.0.2";
 public static final Boolean isDynamicAAR = Boolean.valueOf("false");
}
