package com.motorola.contextual.actions;

/**
 * Constants shared by the actions: the action keys and the extras they exchange.
 */
public interface Constants {

    /** Each action key is this prefix followed by the action's name, e.g. ...actions.Wifi */
    public static final String ACTION_KEY_PREFIX = "com.motorola.contextual.actions.";

    /**
     * Keys are compared with equals and stored in DatabaseUtilityService rows, so changing a value
     * leaves rows already stored under the old key unmatched.
     */
    public static final String AUTO_SMS_ACTION_KEY = ACTION_KEY_PREFIX + "autosms";
    public static final String LAUNCH_APP_ACTION_KEY = ACTION_KEY_PREFIX + "launchapp";
    public static final String NOTIFICATION_ACTION_KEY = ACTION_KEY_PREFIX + "notification";
    public static final String WEBSITE_ACTION_KEY = ACTION_KEY_PREFIX + "website";
    public static final String EMAIL_ACTION_KEY = ACTION_KEY_PREFIX + "email";
    public static final String SMS_ACTION_KEY = ACTION_KEY_PREFIX + "sms";
    public static final String PLAYSONG_ACTION_KEY = ACTION_KEY_PREFIX + "playsong";
    public static final String PLAYLIST_ACTION_KEY = ACTION_KEY_PREFIX + "playlist";

    /** Extra of a status intent that carries the debug request/response key */
    public static final String EXTRA_DEBUG_REQRESP = "com.motorola.intent.extra.DEBUG_REQRESP";
}
