/*
 * Collects application-wide constants: storage and session keys, network timeouts in milliseconds,
 * intent and URI parameter names, and folder and bundle names. It also holds groups of int codes
 * for sync modes, printer types, guest types, activation-code types and forced screen orientation.
 * These codes are plain ints rather than enums, so the same numbers repeat across groups. A code
 * only has meaning when compared within its own group.
 */
package com.belsaro.mdc.android.app;

public class AppGlobalConstant {

    public static final String SHARED_PREFERENCES_CONSTANT_NAME = "com.belsaro.mdcx.toyotamaterialhandling.data";

    /**
     * 512 * 1024 = 524,288 bytes, that is 512 KiB per segment.
     */
    public static final int DEF_MEDIA_SEGMENT_FILE_SIZE_BYTES = 512 * 1024;

    // Prevent double click
    public static final int PREVENT_DOUBLE_CLICK_DELAY_MS = 300;

    //Timeouts
    public static final int DEF_SYNC_SERVER_CONNECTION_TIMEOUT_MS = 60000;  //1min
    public static final int DEF_SYNC_SERVER_WRITE_TIMEOUT_MS = 10000;       //10sec
    public static final int DEF_SYNC_SERVER_READ_TIMEOUT_MS = 60000;        //1min

    /**
     * The NTP limits are much shorter than the sync server ones: 5 seconds to connect and 3
     * seconds to read.
     */
    public static final int DEF_NTP_CONNECTION_TIMEOUT_MS = 5000;
    public static final int DEF_NTP_READ_TIMEOUT_MS = 3000;

    /**
     * Commands and parameters of URIs received through the custom URI scheme intent filter,
     * e.g. scheme://host/open?username=whatever&password=whatever&idq=whatever
     */
    public static final String INTENT_FILTER_COMMAND_OPEN = "open";
    public static final String INTENT_FILTER_COMMAND_LOGIN = "login";
    public static final String INTENT_FILTER_PARAMS_IDQ = "idq";
    public static final String INTENT_FILTER_PARAMS_USERNAME = "username";
    public static final String INTENT_FILTER_PARAMS_PASSWORD = "password";

    /**
     * Sync modes
     */
    public static final int SYNC_MODE_MANUAL = 0;
    /**
     * Together with SYNC_MODE_MANUAL, these three codes run from 0 to 2.
     */
    public static final int SYNC_MODE_AUTO_END_COLLECTION_YES = 1;
    public static final int SYNC_MODE_AUTO_END_COLLECTION_NO = 2;
    public static final int MAX_SYNC_USAGE_LIST_SIZE = 20; // Only the latest 20 usages are kept

    public static final int DEF_MAX_DISTANCE_METERS_OF_SHOW_RECORD_IN_MAPS = 10000; // 10 km
    public static final String DEF_SYNC_SERVER_URL = "";

    /**
     * Number of full data syncs between vacuums
     */
    public static final int VACUUM_EVERY_SYNC_ALLDATA_COUNT = 1;

    /**
     * The value is prefixed with the package name, which keeps it apart from unqualified keys.
     */
    public static final String DEF_MDC_APP_SESSION = "com.belsaro.mdc.android.app.DEF_MDC_APP_SESSION";

    /**
     * Printer type codes run from 1 to 5 with no zero code, unlike the sync-mode, guest-type and
     * orientation groups, which start at 0.
     */
    public static final int PRINTER_TYPE_CUSTOM_SPRINT = 1;
    public static final int PRINTER_TYPE_ZEBRA_CPCL = 2;
    public static final int PRINTER_TYPE_CUSTOM_MYPRINT = 3;
    public static final int PRINTER_TYPE_TSC = 4;
    public static final int PRINTER_TYPE_INTERMEC_CPCL = 5;

    /**
     * Folder and file names used as path parts; BUNDLE_FILE_NAME and JS_MAIN_MODULE_PATH name the
     * JS bundle file and its entry module.
     */
    public static final String REMOTE_RESOURCE_BASE_FOLDER_NAME = "resources";

    public static final String BUNDLE_ROOT_FOLDER = "modules";
    public static final String BUNDLE_FILE_NAME = "index.android.jsbundle";
    public static final String JS_MAIN_MODULE_PATH = "index"; // Main module of the JS bundle

    public static final String BOTTOMBAR_MODULE_NAME = "bottombar";
    public static final String SIDEBAR_MODULE_NAME = "sidebar";

    public static final String TMP_SUBFOLDER_NAME = "tmp";

    /**
     * Keys for extras carried by the start intent; each value is distinct, so the extras do not
     * overwrite one another in a single bundle.
     */
    public static final String KEY_EXTRA_START_INTENT_PWD = "mdcintentextrapwd";
    public static final String KEY_EXTRA_START_INTENT_USER = "mdcintentextrauser";
    public static final String KEY_EXTRA_START_INTENT_IDQ = "mdcintentidq";
    public static final String KEY_EXTRA_START_INTENT_SESSION_TIMEOUT = "mdcintentextratimeout";
    public static final String KEY_EXTRA_START_INTENT_REQUIRED_ADMIN_ACCESS = "mdcintentextraadminaccess";

    public static final int MAX_RECOVER_PASSWORD_REQUEST_PER_DAY = 3;
    /**
     * Guest-type codes run from 0 to 3, with 0 meaning the guest flow is off.
     */
    public static final int B2C_GUEST_TYPE_DISABLED = 0;
    public static final int B2C_GUEST_TYPE_GUEST_ONLY = 1;
    public static final int B2C_GUEST_TYPE_BECOME_A_USER = 2;
    public static final int B2C_GUEST_TYPE_AUTO_LOGIN_BECOME_A_USER = 3;

    /**
     * Key of the external-app cache map; the PARAM1 to PARAM3 names below are the field keys
     * inside it.
     */
    public static final String KEY_EXTRA_START_INTENT_CACHE_EXTAPP_MAP = "EXTAPP_GLOBALCACHE";
    //Cache fields
    public static final String KEY_EXTRA_START_INTENT_CACHE_EXTAPP_PARAM1 = "PARAM1";
    public static final String KEY_EXTRA_START_INTENT_CACHE_EXTAPP_PARAM2 = "PARAM2";
    public static final String KEY_EXTRA_START_INTENT_CACHE_EXTAPP_PARAM3 = "PARAM3";

    public static final int PROFILE_PHOTO_SIZE = 300;

    public static final int NATIVE_MODULE_API_LEVEL = 3;
    /**
     * Activation-code types run from 1 to 3, with no zero code.
     */
    public static final int ACTIVATION_CODE_TYPE_CODE = 1;
    public static final int ACTIVATION_CODE_TYPE_EMAIL_AND_PASSWORD = 2;
    public static final int ACTIVATION_CODE_TYPE_EMAIL_AND_ACTIVATIONPRODUCT = 3;

    /**
     * Orientation codes: 0 leaves the orientation unforced, while 1 and 2 force portrait or
     * landscape.
     */
    public static final int FORCE_SCREEN_ORIENTATION_NONE = 0;
    public static final int FORCE_SCREEN_ORIENTATION_PORTRAIT = 1;
    public static final int FORCE_SCREEN_ORIENTATION_LANDSCAPE = 2;
}
