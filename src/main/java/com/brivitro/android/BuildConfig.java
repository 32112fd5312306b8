package com.brivitro.android;

import java.util.Arrays;
import java.util.List;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "de.priritro.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "priritro";
  public static final int VERSION_CODE = 9852;
  public static final String VERSION_NAME = "9.9.0";
  public static final String COUNTRY_CODE = "DE";
  public static final List<String> SUPPORTED_LANGUAGES = Arrays.asList("de");
  public static final String buildTime = "20190319130001";
}
