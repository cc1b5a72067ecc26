package com.motorola.contextual.smartrules.rulesimporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.motorola.contextual.smartrules.Constants;

/**
 * Imports rules into the rules database: receives com.motorola.rules.launch.CANNED_RULES (the
 * IMPORT_TYPE and, for type 8, the rules XML) and hands the work to {@link RulesImporterService}.
 */
public class RulesImporter extends BroadcastReceiver implements Constants {

    /** int extra: which kind of import to run */
    public static final String IMPORT_TYPE = Constants.IMPORT_TYPE;

    /** preferences file and key of the state: the bundled rules are imported */
    public static final String RI_INIT_COMPLETE_SHARED_PREFERENCE = PACKAGE + ".riinitcomplete";
    public static final String RI_INIT_COMPLETE_STRING = "riinitcomplete";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, RulesImporterService.class);
        // All extras are copied, IMPORT_TYPE and the XML among them. A broadcast without extras
        // starts the service with none, and the service reads that as type 0.
        if (intent.getExtras() != null) {
            serviceIntent.putExtras(intent.getExtras());
        }
        // onReceive runs on the main thread, so the service's worker thread does the parsing and
        // the inserts.
        context.startService(serviceIntent);
    }

    /**
     * @return true once the bundled rules are imported
     */
    public static boolean getInitCompleteState(Context context) {
        // Mode 0 is private. The value is false until the service has imported the bundled file.
        return context.getSharedPreferences(RI_INIT_COMPLETE_SHARED_PREFERENCE, 0)
                .getBoolean(RI_INIT_COMPLETE_STRING, false);
    }
}
