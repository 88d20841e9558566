package com.game.admob;

public final class BuildConfig {
    @Deprecated
    public static final String APPLICATION_ID = "com.game.admob";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "overseas";
    public static final String LIBRARY_PACKAGE_NAME = "com.game.admob";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "2.0.0";
}
