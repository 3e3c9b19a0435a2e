package com.bridalio.player;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("false");
  public final static String APPLICATION_ID = "com.android.lsp.player";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "mdc";
  public final static int VERSION_CODE = 130;
  public final static String VERSION_NAME = "3.7";
}
