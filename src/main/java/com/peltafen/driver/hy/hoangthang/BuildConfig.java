package com.peltafen.driver.hy.hoangthang;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.peltafen.driver.hy.hoangthang";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavorRelease";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.1.0";
  public static final String BASE_URL = "http://dispatch.example";
  public static final String SERVER_URL = "http://dispatch.example:5708";
  public static final String HOST = "dispatch.example";
  public static final int PORT = 5700;
}
