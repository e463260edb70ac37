package com.fenviza.inrestoc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenviza.justfired";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "justfired";
  public static final int VERSION_CODE = 37;
  public static final String VERSION_NAME = "1.0.37";
  public static final String SERVER_URL = "http://203.0.113.10:3000";
  public static final boolean PAYTM_PROD = true;
  public static final String ENVIRONMENT = "test";
  public static final String COUNTRY_CODE = "91";
  public static final boolean IS_COST_ESTIMATION_ENABLED = false;
  public static final boolean PICK_DEFAULT_DELIVERY_LOC = true;
  public static final String REST_ID = "5a39f7e151d83df37799dfba";
  public static final String DEFAULT_REST_ID = "5a39f7e151d83df37799dfba";
  public static final String REST_UNIQUE_ID = "JFMM_";
}
