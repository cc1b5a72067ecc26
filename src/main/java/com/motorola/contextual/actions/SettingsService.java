package com.motorola.contextual.actions;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Observes the settings of the actions that are registered for setting changes. Each start
 * observes the settings of the actions registered at that time; with none, the service stops.
 * A change is confirmed to the rule that asked for it, or reported as the user's own.
 */
public class SettingsService extends Service {
    private static final String TAG = "QA" + SettingsService.class.getSimpleName();

    /** The settings observed now; empty while the service does not run */
    private static final Set<String> sObserved = new HashSet<String>();

    private final List<ContentObserver> mObservers = new ArrayList<ContentObserver>();

    /**
     * @return true when the service observes this setting, so a change of it will be reported
     */
    public static boolean isSettingObserved(String setting) {
        return sObserved.contains(setting);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start rebuilds the observers from the current registrations.
        if (!observe()) stopSelf(startId);
        return START_STICKY;
    }

    /**
     * Observes the settings of the registered actions and of those that wait for a change.
     *
     * @return true when a setting is observed
     */
    private boolean observe() {
        // Clearing first drops settings no longer wanted and lets sObserved.add below succeed
        // again.
        unregisterObservers();
        for (StatefulActionInterface sai : getObservingActions(this)) {
            String[] settings = sai.getSettingToObserve();
            if (settings == null) continue;
            for (final String setting : settings) {
                // A setting already observed for an earlier action gets no second observer;
                // handleSettingChange serves every action that observes it.
                if (!sObserved.add(setting)) continue;
                // The handler belongs to the thread running observe, so onChange runs on that
                // thread.
                ContentObserver observer = new ContentObserver(new Handler()) {
                    @Override
                    public void onChange(boolean selfChange) {
                        handleSettingChange(SettingsService.this, setting);
                    }
                };
                // false: only changes of this exact uri are reported, not of its descendants.
                getContentResolver().registerContentObserver(sai.getUriForSetting(setting), false, observer);
                mObservers.add(observer);
            }
        }
        Log.i(TAG, "Observing " + sObserved);
        return !mObservers.isEmpty();
    }

    /**
     * @return the actions registered for setting changes, and those whose request waits for the
     *         confirmation of a change
     */
    private static List<StatefulActionInterface> getObservingActions(Context context) {
        List<StatefulActionInterface> list = new ArrayList<StatefulActionInterface>();
        for (StatefulActionInterface sai : StatefulActionHelper.getAllActions()) {
            if (StatefulActionHelper.isRegistered(context, sai.getActionKey())
                    || Persistence.retrieveValue(context, sai.getActionKey()) != null) {
                list.add(sai);
            }
        }
        return list;
    }

    @Override
    public void onDestroy() {
        unregisterObservers();
        super.onDestroy();
    }

    private void unregisterObservers() {
        for (ContentObserver observer : mObservers) {
            getContentResolver().unregisterContentObserver(observer);
        }
        mObservers.clear();
        sObserved.clear();
    }

    /**
     * Hands a changed setting to each registered action that observes it, and sends the status
     * to the rule that waits for the change, or else reports a change the user made.
     */
    void handleSettingChange(Context context, String setting) {
        boolean confirmed = false;
        for (StatefulActionInterface sai : getObservingActions(context)) {
            String[] settings = sai.getSettingToObserve();
            if (settings == null || !Arrays.asList(settings).contains(setting)) continue;
            StatefulActionInterface.Status status = sai.handleSettingChange(context, setting);
            // Any other status sends nothing for this action.
            if (status != StatefulActionInterface.Status.SUCCESS
                    && status != StatefulActionInterface.Status.FAILURE) continue;

            String actionKey = sai.getActionKey();
            String statusString = status == StatefulActionInterface.Status.SUCCESS ? "Success" : "Failure";
            String actionState = sai.getSettingString(context);
            // origin (rule key), request key, request type
            String[] request = Persistence.removeValues(context, actionKey);
            if (request != null) {
                // Item 0 is the default setting that builds the default uri, item 1 its human
                // readable string.
                String[] defaults = Persistence.removeValues(context, actionKey + "-default");
                StatefulActionHelper.sendActionStatus(context, actionKey, statusString, request[0],
                        actionState, defaults == null ? null : sai.getDefaultUri(defaults[0]),
                        defaults == null ? null : defaults[1], Integer.parseInt(request[2]));
                Utils.writeToDebugViewer(context, request[0], "out", "QA to MM",
                        sai.getState(context), request[1], statusString, actionKey);
                confirmed = true;
            } else if (Persistence.retrieveValue(context, actionKey + "-monitor") != null) {
                StatefulActionHelper.sendSettingsChange(context, actionKey,
                        sai.getActionString(context), actionState);
                Utils.writeToDebugViewer(context, "User", "out", "QA to MM",
                        sai.getState(context), Utils.generateReqRespKey(), statusString, actionKey);
            }
        }
        // An action that only waited for this change is no longer observed
        if (confirmed && !observe()) stopSelf();
    }
}
