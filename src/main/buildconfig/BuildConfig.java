package com.ixvevel.cerystreamv2;

/** Build constants; the build copies this file with @TOKENS@ replaced from pom.xml properties. */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.ixvevel.cerystreamv2";
    /** Empty unless the build is given -Dadmin.password=…: the app then refuses the admin unlock. */
    public static final String ADMIN_PASSWORD = "@ADMIN_PASSWORD@";

    private BuildConfig() {}
}
