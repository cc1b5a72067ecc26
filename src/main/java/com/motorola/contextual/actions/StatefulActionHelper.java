package com.motorola.contextual.actions;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

/**
 * Helper class to perform stateful action specific functionalities
 */
public class StatefulActionHelper implements Constants {

    /** Suffix of the persisted flag of an action that is registered for setting changes */
    private static final String REGISTERED = "-registered";

    /**
     * @return a new instance of each stateful action
     */
    static List<StatefulActionInterface> getAllActions() {
        // Each call makes new instances, so a field such as mState is not kept between calls;
        // anything kept goes through Persistence.
        return Arrays.asList(new DataOnRoaming(), new DataSaverMode(), new HapticFeedback(),
                new RingerVibration(), new ScreenRotation(), new SoundEffects(), new VipRinger());
    }

    /**
     * @return true when the action is registered for setting changes
     */
    static boolean isRegistered(Context context, String actionKey) {
        // Only the presence of the flag counts; deregistering removes it.
        return Persistence.retrieveValue(context, actionKey + REGISTERED) != null;
    }

    /**
     * @return the action whose key this is, or null
     */
    public static StatefulActionInterface getActionInterfaceForActionKey(String actionKey) {
        for (StatefulActionInterface sai : getAllActions()) {
            // A null key matches no action and gives null.
            if (sai.getActionKey().equals(actionKey)) return sai;
        }
        return null;
    }

    /**
     * Finds the action that a setting change broadcast belongs to. When several actions listen
     * to the broadcast, one that is registered for setting changes is taken.
     *
     * @return the action, or null when none listens to the broadcast
     */
    public static StatefulActionInterface convertBroadcastActionToActionInterface(Context context,
            String broadcastAction) {
        StatefulActionInterface found = null;
        for (StatefulActionInterface sai : getAllActions()) {
            String actions = sai.getBroadcastAction();
            // The broadcast action may list several, split on commas without trimming, so entries
            // must not carry spaces.
            if (actions != null && Arrays.asList(actions.split(",")).contains(broadcastAction)
                    && (found == null || isRegistered(context, sai.getActionKey()))) {
                found = sai;
            }
        }
        return found;
    }

    /**
     * Registers the action for changes of the settings it observes and has SettingsService
     * observe them.
     */
    public static void registerForSettingChanges(Context context, String actionKey) {
        // The flag is written before the start so that observe, run by the start, finds the
        // action.
        Persistence.commitValue(context, actionKey + REGISTERED, true);
        context.startService(new Intent(context, SettingsService.class));
    }

    public static void deregisterFromSettingChanges(Context context, String actionKey) {
        Persistence.removeValue(context, actionKey + REGISTERED);
        // The start makes the service drop this action's settings, and stop when none are left.
        context.startService(new Intent(context, SettingsService.class));
    }

    /**
     * Sends an Execution Status intent to the Manager for a stateful action.
     *
     * @param context is the context
     * @param actionKey is the action key
     * @param status is Success or Failure
     * @param ruleKey is the key of the rule that asked for the change
     * @param settingString is the human readable current setting
     * @param defaultUri is the uri that restores the default setting
     * @param defaultSettingString is the human readable default setting
     * @param requestType is the request type
     */
    public static void sendActionStatus(Context context, String actionKey, String status,
            String ruleKey, String settingString, String defaultUri,
            String defaultSettingString, int requestType) {
        Intent statusIntent = new Intent("com.motorola.intent.action.EXEC_STATUS");
        statusIntent.putExtra("com.motorola.intent.extra.ACTION_KEY", actionKey);
        statusIntent.putExtra("com.motorola.intent.extra.ACTION_STATUS", status);
        statusIntent.putExtra("com.motorola.contextual.smartrules.rulekey", ruleKey);
        statusIntent.putExtra("com.motorola.intent.extra.SETTING_STRING", settingString);
        statusIntent.putExtra("com.motorola.intent.extra.DEFAULT_URI", defaultUri);
        statusIntent.putExtra("com.motorola.intent.extra.DEFAULT_SETTING_STRING", defaultSettingString);
        statusIntent.putExtra("com.motorola.contextual.smartrules.REQUEST_TYPE", requestType);
        context.sendBroadcast(statusIntent);
    }

    /**
     * Tells the Manager that the user changed an action's setting.
     */
    public static void sendSettingsChange(Context context, String actionKey, String actionString,
            String settingString) {
        Intent intent = new Intent("com.motorola.intent.action.SETTING_CHANGE");
        intent.putExtra("com.motorola.intent.extra.ACTION_KEY", actionKey);
        intent.putExtra("com.motorola.intent.extra.ACTION_STRING", actionString);
        intent.putExtra("com.motorola.intent.extra.SETTING_STRING", settingString);
        context.sendBroadcast(intent);
    }
}
