package ru.tormevia.buhotchet;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "ru.tormevia.buhotchet.debug";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "0.1.0-debug";
    public static final String API_BASE_URL = "http://localhost:8080/";
}
