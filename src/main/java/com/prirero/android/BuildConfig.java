package com.prirero.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.prirero.megme15";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "casual";
  public static final int VERSION_CODE = 1490103;
  public static final String VERSION_NAME = ":1.49.1+3";
  public static final String DS_SERVER_URL = "";
  public static final String IDS_SERVER_URL = "";
  public static final String WIKITUDE_LICENSE = "";
  public static final String BRANDING_CODE = "megme15";
  public static final boolean APP_LOGS_ENABLED = false;
  public static final String BUILD_ISO8610_DATE_TIME = "2020-02-27T07:41:30Z";
  public static final String LAST_BRANCH_COMMIT = "407f61d";
  public static final String FILE_PROVIDER_AUTHORITY = "com.prirero.megme15.fileprovider";
  public static final String OS = "android";
  public static final String BRANCH = "";
  public static final String SEM_VERSION = "1.49.1+3";
  public static final String SOURCE_VERSION = "1.49.1";
}
