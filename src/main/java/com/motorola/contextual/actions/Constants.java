package com.motorola.contextual.actions;

/**
 * Constants shared by the actions: the action keys and the extras they exchange.
 */
public interface Constants {

    /** Each action key is this prefix followed by the action's name, e.g. ...actions.Wifi */
    String ACTION_KEY_PREFIX = "com.motorola.contextual.actions.";

    String AUTO_SMS_ACTION_KEY = ACTION_KEY_PREFIX + "autosms";
    String LAUNCH_APP_ACTION_KEY = ACTION_KEY_PREFIX + "launchapp";
    String NOTIFICATION_ACTION_KEY = ACTION_KEY_PREFIX + "notification";
    String WEBSITE_ACTION_KEY = ACTION_KEY_PREFIX + "website";
    String EMAIL_ACTION_KEY = ACTION_KEY_PREFIX + "email";
    String SMS_ACTION_KEY = ACTION_KEY_PREFIX + "sms";
    String PLAYSONG_ACTION_KEY = ACTION_KEY_PREFIX + "playsong";
    String PLAYLIST_ACTION_KEY = ACTION_KEY_PREFIX + "playlist";

    /** Extra of a status intent that carries the debug request/response key */
    String EXTRA_DEBUG_REQRESP = "com.motorola.intent.extra.DEBUG_REQRESP";
}
