package com.renvovio.abschusssmeldung;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renvovio.abschusssmeldung";
  public static final String BUILD_TYPE = "Abschussmeldung";
  public static final String VERSION_NAME = "3.05";
  public static final int VERSION_CODE = 305;
}
