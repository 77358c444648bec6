package com.belsaro.mdc.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belsaro.mdcx.toyotamaterialhandling";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "toyotamaterialhandling";
  public static final int BUILD_COUNT = 8283;
  public static final int VERSION_CODE = 5112296;
  public static final String VERSION_NAME = "1.4.13-8283";

  public static final String METRICS_SERVER_URL = "https://stats.example/g-telemetry/v0/app/report";

  public static final String SERVER_BASE_URL = "https://mdc.example/server_example";

  public static final String SERVER_API_KEY = "YOUR_SERVER_API_KEY";

  public static final String ACTIVATION_SERVER_URL = "https://activation.example";

  public static final String ACTIVATION_PRODUCT = "MDC";

  public static final int ACTIVATION_CODE_TYPE = 1;

  public static final boolean AUTO_LOGIN_AFTER_ACTIVATION = true;

  public static final boolean ENABLE_BEACONS = false;

  public static final int FORCE_SCREEN_ORIENTATION = 1;

  public static final boolean SCREEN_CAPURE_ENABLED = true;

  public static final boolean SKIP_CHECK_PLAYSERVICES = false;

  public static final int LOGIN_HEADER_TYPE = 3;
  public static final boolean CHANGE_PASSWORD_ENABLED = true;
  public static final int DEBUG_DB_SERVER_PORT = 0;
  public static final String DEBUG_DB_SERVER_URL = "";
  public static final boolean DEFAULT_TOPBAR_VISIBLE = true;
  public static final boolean ENABLED_LOGIN_CHECK_REMEMBER_ME = true;
  public static final String GCHAT_FCM_SENDER_ID = "";
  public static final String GCHAT_GOAL_API_KEY = "";
  public static final String GCHAT_GOAL_PROJECT_ID = "";
  public static final boolean GCHAT_ONLY = false;
  public static final boolean GOAL_ENABLED = false;

  public static final String GOAL_SERVER_BASE_URL = "https://services.example";

  public static final int SEND_METRICS_INTERVAL_MILLIS = 300000;
  public static final int SHOW_EDIT_USER_PROFILE = 0;
  public static final int SHOW_ERROR_NETWORK_MESSAGE = 0;
  public static final boolean SHOW_LOGIN_CHECK_REMEMBER_ME = true;
  public static final boolean SHOW_SPLASH = false;
  public static final boolean SHOW_TOOLBAR_LOGO = false;
  public static final String SMS_SERVICE_API_KEY = "";
  public static final String SMS_SERVICE_DATA_SOURCE = "";
  public static final int SYNC_PROTOCOL_VERSION = 50;
  public static final boolean USE_ENCRYPTED_DB = false;

  public static final String B2C_CUSTOMER_NAME = "EXAMPLECORP";

  public static final boolean B2C_ENABLED = true;

  public static final String B2C_AREA = "toyota_materialhandling_it";

  public static final boolean B2C_FACEBOOK_SIGNIN_ENABLED = false;

  public static final boolean B2C_GOOGLE_SIGNIN_ENABLED = false;

  public static final boolean B2C_SMS_SIGNIN_ENABLED = false;

  public static final boolean B2C_MICROSOFT_SIGNIN_ENABLED = false;

  public static final boolean B2C_CUSTOM_SIGNIN_ENABLED = true;

  public static final boolean B2C_AUTH0_SIGNIN_ENABLED = false;

  public static final String B2C_GUEST_USER = "";
  public static final String B2C_GUEST_PWD = "";
  public static final int B2C_GUEST_TYPE = 0;

  public static final boolean B2C_CAN_USE_ACTIVATIONCODE = false;

  public static final boolean B2C_PWD_RECOVER_ENABLED = true;
  public static final String B2C_PWD_RECOVER_WEB_URL = "";

  public static final boolean B2C_SIGNUP_ENABLED = false;
  public static final String B2C_SIGNUP_WEB_URL = "";

  public static final boolean B2C_SIGNUP_REQUEST_EMAIL_PIN = false;
  public static final boolean B2C_SIGNUP_WITH_EMAIL = false;

  public static final String B2B_SIGNUP_WEB_URL = "";

  public static final boolean B2B_PWD_RECOVER_ENABLED = false;
  public static final String B2B_PWD_RECOVER_WEB_URL = "";

  public static final boolean DEFAULT_REMEMBER_ME = true;

  public static final boolean RUN_ON_ROOT_DEVICE = false;

  public static final boolean USE_LEGACY_NOTIFICATION = true;

  public static final String[] CERTIFICATE_PINNING_HOSTNAME = new String[] {};
  public static final String[] CERTIFICATE_PINNING_PINS = new String[] {};

  public static final boolean PLAY_STORE_APP_UPDATED_MESSAGE = false;

  public static final boolean ARMANDO_DB_ENABLED = false;

  public static final boolean REMOTE_DEBUG_DB = false;
}
