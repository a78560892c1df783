package com.prilano.BigBoss;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.prilano.BigBoss";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.0.6";
  public static final String FAQ_URL = "https://www.vendor.example/frequently-asked-questions/#start";
  public static final String TNC_URL = "https://www.vendor.example/terms-and-conditions/";
  public static final String ABOUT_URL = "https://www.vendor.example/about-us/";
  public static final String SERVER_URL = System.getProperty("bigboss.server.url", "https://api.vendor.example/prod");
}
