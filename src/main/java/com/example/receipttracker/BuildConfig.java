package com.example.receipttracker;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.example.receipttracker";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 3;

  public static final String VERSION_NAME = "1.2";

  // The backend's base URL; the default is the development machine as the emulator sees it.
  // Not final, so that a run or test can point the app at another server.
  public static String API_BASE_URL = "http://10.0.2.2:8000/api/";
}
