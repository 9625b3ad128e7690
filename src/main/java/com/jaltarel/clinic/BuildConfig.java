package com.jaltarel.clinic;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.jaltarel.patient";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "patient";
    public static final int VERSION_CODE = 300;
    public static final String VERSION_NAME = "3.0.0";
    public static final String APP_KEY = "patient";
    public static final String APP_TITLE = "العيادة الرقمية — مريض";
    public static final String API_BASE_URL = "https://clinic.medical-app.example/api/";
    public static final String STAGING_API_BASE_URL = "http://10.0.2.2:18082/api/";
}
