package com.jalsaza.forchildren;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "srilanka";
  public static final int VERSION_CODE = 312;
  public static final String VERSION_NAME = "3.1.2v-srilanka";
  public static final String APPLICATION_ID = "com.srilankaprogram.lk";
}
