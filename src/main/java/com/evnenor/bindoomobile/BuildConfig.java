package com.evnenor.bindoomobile;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.evnenor.bindoomobile.bagira";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "bagira";
	public static final int VERSION_CODE = 42400;
	public static final String VERSION_NAME = "4.2.4";
}
