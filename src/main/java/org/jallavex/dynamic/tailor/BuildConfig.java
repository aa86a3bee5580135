package org.jallavex.dynamic.tailor;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "org.jallavex.palse";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "pals";

  public static final int VERSION_CODE = 4;

  public static final String VERSION_NAME = "1.3";
}
