package com.brilezo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brilezo.acme";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "AcmeGas";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "1.0.15";
}
