/*
 * Handles quick-setting change broadcasts by reading the rule key, request type, action key and
 * save/restore-default flags, then applying the new state through the StatefulActionInterface that
 * StatefulActionHelper returns for that key. Saving the default marks the action as monitored in
 * Persistence and registers for setting changes. Restoring the default clears that mark and
 * deregisters. If the action succeeded and asks to wait for confirmation, the request details are
 * persisted under the action key and no status is sent now. Otherwise status goes out at once
 * through StatefulActionHelper.sendActionStatus. Each handled request writes an "in" and an "out"
 * debug-viewer record sharing one request/response key.
 */
package com.motorola.contextual.actions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.contextual.smartrules.R;

/**
 * Broadcast receiver for stateful actions.
 */
public class StatefulActionReceiver extends BroadcastReceiver implements Constants {
    //Private constants
    private static final String TAG = "QA" + StatefulActionReceiver.class.getSimpleName();

    /**
     * Handles the intents for stateful actions broadcast by the manager
     * Currently supported intent : Modify quick setting
     *
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "Receiver invoked with intent "+intent.toUri(0));

        String intentAction = intent.getAction();

        // An intent without an action is dropped here, with no status and no debug record.
        if (intentAction == null) {
            Log.w(TAG, "Null intent or action");
            return;
        }

        if (intentAction.equals("com.motorola.intent.action.QUICK_SETTING_CHANGE") ) {
            String ruleKey = intent.getStringExtra("com.motorola.contextual.smartrules.rulekey");
            boolean saveDefault = intent.getBooleanExtra("com.motorola.intent.action.SAVE_DEFAULT", false);
            boolean restoreDefault = intent.getBooleanExtra("com.motorola.intent.action.RESTORE_DEFAULT", false);
            // Defaults to -1 when absent. The value is passed through unchanged to the persisted
            // values, the status broadcast and the debug info.
            int reqType = intent.getIntExtra("com.motorola.contextual.smartrules.REQUEST_TYPE", -1);
            String actionKey = intent.getStringExtra("com.motorola.intent.extra.ACTION_KEY");
            Log.i(TAG, "onReceive called - "+ actionKey +","+ saveDefault +","+ restoreDefault);

            // Initialize debug intent parameters.
            String debugReqResp = Utils.generateReqRespKey();
            // Direction labels for the debug viewer. debugto keeps "QA to FW" when status is
            // deferred and becomes "QA to MM" when status is sent back directly.
            String debugfrom = "MM to QA";
            String debugto = "QA to FW";
            String debugStatus = "";
            String debugInfo = Integer.toString(reqType);
            String defaultUri = null;
            String defaultSettingString = null;
            // Localized fallback shown as the setting string when setState fails.
            String displayName = context.getString(R.string.unknown);

            Utils.writeToDebugViewer(context, ruleKey, "in", debugfrom, debugInfo, debugReqResp, debugStatus,actionKey);

            // When no interface matches the key, the request ends after only the "in" debug
            // record, and no status is broadcast.
            StatefulActionInterface sai = StatefulActionHelper.getActionInterfaceForActionKey(actionKey);

            if (sai != null) {
                // setState runs before the save/restore bookkeeping, so the monitor flag and the
                // registration change even when setState returns false.
                boolean status = sai.setState(context, intent);
                if (saveDefault) {
                    // The monitor marker is stored under the action key plus "-monitor"; for
                    // example, key X gives "X-monitor". Restoring the default removes that same
                    // key.
                    Persistence.commitValue(context, actionKey+"-monitor", "true");
                    sai.registerForSettingChanges(context);
                } else if (restoreDefault) {
                    Persistence.removeValue(context, actionKey+"-monitor");
                    sai.deregisterFromSettingChanges(context);
                }

                // Status is deferred only when setState succeeded and the action wants
                // confirmation. A failure is always reported immediately by the else branch.
                if (status && sai.waitForSettingsChangeConfirmation()) {
                    // Wait for settings change confirmation
                    Log.i(TAG, " Action status is success and wait for settings change confirmation for actionkey "+ actionKey);
                    // Stored in the order rule key, debug request/response key, request type,
                    // under the plain action key. The debug key is the same one used in this
                    // request's "in" and "out" records.
                    Persistence.commitValues(context, actionKey,new String[] {ruleKey,debugReqResp,Integer.toString(reqType)});
                    if (saveDefault) {
                        // The default value and its display string go under the action key plus
                        // "-default", and only when saving defaults.
                        Persistence.commitValues(context, actionKey+"-default",new String[] {sai.getDefaultSetting(context), sai.getDefaultSettingString(context)});
                    }
                    debugto = "QA to FW";
                } else {
                    // If status is success, send the display string, otherwise send "unknown".
                    if (saveDefault) {
                        // Default values are fetched only on save; otherwise both stay null in the
                        // status broadcast.
                        defaultSettingString = sai.getDefaultSettingString(context);
                        defaultUri = sai.getDefaultUri();
                    }

                    StatefulActionHelper.sendActionStatus(
                                context,
                                actionKey,
                                status ? "Success" : "Failure",
                                ruleKey,
                                status ? sai.getSettingString(context) : displayName,
                                defaultUri,
                                defaultSettingString,
                                reqType);
                    debugto = "QA to MM";
                }

                // Logs sai.getState as the outcome whichever branch ran, with debugto showing
                // whether status was sent or is pending.
                Utils.writeToDebugViewer(context, ruleKey, "out", debugto, sai.getState(context), debugReqResp, status ? "Success" : "Failure",actionKey);
            } else {
                Log.w(TAG, "Action not recognized");
            }
        }
    }
}
