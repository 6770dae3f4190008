package com.velnono;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velnono.dubai.parkhyattdubai";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 35;
  public static final String VERSION_NAME = "2.9.3";
  public static final String BEACON_APP_ID = "idNotUsed";
  public static final String BEACON_TOKEN = "tokenNotUsed";
  public static final String UA_PROD_KEY = "YOUR_UA_PROD_KEY";
  public static final String UA_DEV_SECRET = "";
  public static final String UA_PROD_SECRET = "YOUR_UA_PROD_SECRET";
  public static final boolean DISABLE_CRASHLYTICS = false;
}
