package com.telnenex.driverapp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.telnenex.driverapp.green_earth";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "green_earth";
  public static final int VERSION_CODE = 32;
  public static final String VERSION_NAME = "5.0";
}
