package com.brataro.adfairs.expoxxi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "pl.adfairs.mtl.videofoto";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "VideoFoto";
  public static final int VERSION_CODE = 33;
  public static final String VERSION_NAME = "1.8.4.0";
  public static final int FAIR_TO_OPEN = -1;
  public static final boolean IS_MULTIFAIRS = false;
  public static final boolean IS_NO_QR = false;
  public static final boolean IS_SHOPPING = false;
  public static final String SERVER = "app-server.example";
  public static final boolean IS_EVENT_ONLY = true;
  public static final String APP_SERVER_NAME = "random";
}
