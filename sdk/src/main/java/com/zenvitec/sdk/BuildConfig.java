package com.zenvitec.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zenvitec.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_NAME = "ZenvitecSdk";
  public static final int VERSION_CODE = 51720;
  public static final String VERSION_NAME = "5.17.1";
}
