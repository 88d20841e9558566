package com.galrarel.mxcsgja1.android;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.galrarel.mxcsgja1.android";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 11;
    public static final String VERSION_NAME = "48688.11";
}
