package com.dalvovel.carswap.me;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalvovel.carswap.me";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "A1.2022.0823_1";
  public static final int VERSION_CODE = 134;
}
