package app.util;

/** Build details for ACRA's report (the build config that a Gradle build would generate). */
public final class AppBuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "de.cronenbergertg.app";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";

    private AppBuildConfig() {
    }
}
