/*
 * Holds shared string keys for preferences, intent extras and broadcast actions, plus a few
 * numeric constants. The fields without final can be reassigned at run time, unlike the final
 * ones. SaveGame and CustomHttpConnection read some of these keys, so renaming a value changes
 * which stored entry is found.
 */
package com.prilano.BigBoss.util;

public class Extra {
    public static final String PREF_NAME = "nickname";
    public static final String PREF_PASSWORD = "password";
    public static final String PREF_EMAIL = "email";
    public static final String PREF_IS_NOT_SHOW_INTRO = "PREF_IS_NOT_SHOW_INTRO";
    public static String EXTRA_USER_OBJECT = "EXTRA_USER_OBJECT";
    public static final String EXTRA_IS_FROM_PANIC = "EXTRA_IS_FROM_PANIC";
    public static final String EXTRA_IS_MONITOR = "EXTRA_IS_MONITOR";
    public static String EXTRA_OPEN_MESSAGE = "EXTRA_OPEN_MESSAGE";

    public static final String EXTRA_OBJECT2 = "EXTRA_OBJECT2";
    public static String EXTRA_POSITION = "EXTRA_POSITION";
    /**
     * SaveGame string key whose value CustomHttpConnection.enqueue sends as the Authorization
     * header.
     */
    public static final String PREF_REFRESH_TOKEN = "PREF_REFRESH_TOKEN";
    public static String EXTRA_TYPE = "EXTRA_TYPE";
    public static String EXTRA_OBJECT = "EXTRA_OBJECT";

    public static String PREF_IS_LOGIN = "PREF_IS_LOGIN";
    /**
     * Its stored value is logged by SaveGame.clearAll before and after clearing.
     */
    public static String PREF_FCM_TOKEN = "PREF_FCM_TOKEN";

    public static String ACTION_OPEN_PANIC = "ACTION_OPEN_PANIC";

    public static String EXTRA_VALUE = "EXTRA_VALUE";
    public static String EXTRA_URL = "EXTRA_URL";
    public static String EXTRA_TITLE = "EXTRA_TITLE";
    public static String ACTION_EXIT_APP = "ACTION_EXIT_APP";
    public static final String EXTRA_SHOW_MAP = "EXTRA_SHOW_MAP";
    public static final String ACTION_UPDATE_AVATAR = "ACTION_UPDATE_AVATAR";
    public static final String ACTION_LOGIN = "ACTION_LOGIN";

    public static final String EXTRA_UPDATE_GPS_CASE = "EXTRA_UPDATE_GPS_CASE";
    public static final String ACTION_MONITORING_END = "ACTION_MONITORING_END";
    public static final String ACTION_RESTART_SERVICE = "ACTION_RESTART_SERVICE";
    public static String ACTION_UPDATE_FREQ_TIME = "ACTION_UPDATE_FREQ_TIME";
    public static String ACTION_UPDATE_MESSAGE = "ACTION_UPDATE_MESSAGE";
    public static String EXTRA_FREQ_TIME = "EXTRA_FREQ_TIME";
    public static String EXTRA_ID = "EXTRA_ID";
    public static String EXTRA_JSON = "EXTRA_JSON";

    /**
     * Mutable int; unlike the string keys above, this holds a code number rather than a key.
     */
    public static int REQ_CHECK_GPS_SETTINGS = 1000;
    public static final String AVATAR_URI = "AVATAR_URI";
    public static final String ACTION_LOCATION = "ACTION_LOCATION";
    /**
     * Evaluates to 5000, held as a boxed Long.
     */
    public static Long EMERGENCY_INTERVAL = 5 * 1000L;
    public static final String ACTION_DEACTIVATE = "ACTION_DEACTIVATE";
    public static final int PICK_CONTACT = 1022;
    public static String EXTRA_IS_PLAY_SOUND = "EXTRA_IS_PLAY_SOUND";
    public static String ENUM_TYPE = "ENUM_TYPE";

    public static String HOUR = "HOUR";
    public static String MINUTE = "MINUTE";
    public static String SECONDS = "SECONDS";
    public static String MILLIS = "MILLIS";

    public static String ID = "ID";
    public static final String DAY_OF_MONTH = "DAY_OF_MONTH";
    public static final String MONTH = "MONTH";
    public static final String YEAR = "YEAR";
    public static String LAT = "LAT";
    public static final String LNG = "LNG";

}
