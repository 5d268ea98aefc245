package com.alverio.meyou;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.alverio.meyou";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.5.9";
  public static final int VERSION_CODE = 159;
}
