package com.motorola.contextual.virtualsensor.manager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.IBinder;
import android.util.Log;

import com.motorola.contextual.debug.DebugTable;
import com.motorola.contextual.virtualsensor.manager.db.provider.Provider;
import com.motorola.contextual.virtualsensor.manager.rulesengine.RulesEngineInterface;
import com.motorola.contextual.virtualsensor.manager.utils.DerivedVirtualSensorUtility;
import com.motorola.contextual.virtualsensor.manager.utils.RuleBasedVirtualSensorUtility;
import com.motorola.contextual.virtualsensor.manager.utils.VirtualSensorUtility;
import com.motorola.contextual.virtualsensor.manager.xmlparser.VsmXmlParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Intent service of the virtual sensor manager. Handles boot, package
 * replaced, provider started, sensor and vsensor intents and builds the
 * virtual sensors from the vsensor xml files.
 */
public final class VirtualSensorManager extends IntentService implements Constants {

    public static final String TAG = VirtualSensorManager.class.getSimpleName();

    // This will be used to fetch version code stored on 
    //disk using shared preference
    private static final String VERSION_PREF = "VERSION_PREF";

    //This will be used to fetch version code stored on disk using shared preference
    private static final String VERSION_CODE = "VERSION_CODE";

    /**
     * Sensor update Type : RULES / DERIVED SENSORS.
     */

    public static enum UpdateMechanism {
        RULES, DERIVED;
    }

    /**
     * Types of persistency supported.
     */
    public static enum Persistency {
        persist_forever, persist_reboot
    }

    public interface HandlerMsg {
        public static final int VSM_XML_PARSING = 101;
        public static final int SEND_INIT_COMPLETE = 102;
        public static final int VSENSOR_CTRL_INTENT = 103;
        public static final int VSENSOR_INTENT = 104;
        public static final int VS_LOAD_COMPLETE = 105;
        public static final int SEND_INIT_BOOT_COMPLETE = 106;
        public static final int SEND_INIT_ALL_RULES_INSERTED = 107;
        public static final int PROCESS_VSM_RESTART = 108;
        public static final int PROCESS_PACKAGE_REPLACED = 109;
        public static final int RE_INIT = 203;
        public static final int RE_BIND_COMPLETE = 204;
    }

    /**
     * Set in onCreate; null until the service has been created once.
     */
    private static VirtualSensorManager vsmInstance;

    private VsmXmlParser xmlParser = new VsmXmlParser();

    public VirtualSensorManager() {
        super(TAG);
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate called");

        super.onCreate();

        vsmInstance = this;
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy called");
        super.onDestroy();
    }

    /**
     * @return {@link VirtualSensorManager} instance
     *
     */
    public static VirtualSensorManager getVsmInstance() {
        return vsmInstance;
    }

    /**
     * @return {@link Context}
     *
     */
    public static Context getContext() {
        // Returns the application context held by Provider, not this service.
        return Provider.getApplicationContext();
    }

    /** {@inheritDoc} */
    @Override
    public final IBinder onBind(Intent intent) {
        // Started only; returning null means clients cannot bind.
        return null;
    }


    /**
     * Order matters: old internal files and rule sets are removed before the assets are copied
     * again. Any exception ends the whole copy and is only printed, and files written so far
     * remain.
     */
    private void copyVsensorFiles() {
        AssetManager assetManager = getAssets();
        FileOutputStream os = null;
        try {
            // Get the list of all the asset file names present in vsensor.d
            // folder
            String[] filelist = assetManager.list(VSENSOR_D);
            // Internal directory that receives the vsensor files
            File internalFile = this.getDir(VSENSOR_D, Context.MODE_PRIVATE);

            // Cleaning up of old rule files
            cleanupOldFiles(internalFile);

            // reinit all rules
            RulesEngineInterface.getInstance().deleteRuleSets();
            RuleBasedVirtualSensorUtility.insertRulesOnVsmReRestart();
            ContentResolverWrapper.getInstance().updateVsmForDeletedSensors();

            // Iterate through list of files present in assets/vsensor.d
            int bytesRead;
            for (String filename : filelist) {
                // Read the file from assets/vsensor.d folder
                InputStream inputStream = assetManager.open(VSENSOR_D + File.separator + filename);
                // Copies in 8192-byte chunks. An empty asset gets no internal file.
                byte[] buffer = new byte[8192];
                bytesRead = inputStream.read(buffer);
                if (bytesRead > 0) {
                    // Write the file to internal storage only if there
                    // exists some content
                    File newFile = new File(internalFile.getAbsolutePath(), filename);
                    newFile.createNewFile();
                    os = new FileOutputStream(newFile);
                    while (bytesRead > 0) {
                        os.write(buffer, 0, bytesRead);
                        bytesRead = inputStream.read(buffer);
                    }
                    os.close();
                    // Cleared so the finally block does not close this stream again.
                    os = null;
                }
                inputStream.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

/*
 * Capability clean up. Delete the files which are no longer used.
 */
    private void cleanupOldFiles(File internalFile) {
        // listFiles returns null if the directory cannot be listed; nothing is deleted then.
        File[] files = internalFile.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }


    /**
     * The version code is stored first, so a later process restart with the same package version
     * sends init complete. The data-cleared flag is reset before the init broadcasts go out.
     */
    public void handlePackageReplaced() {
        //Set shared preference value to the latest package version code
        setStoredVersionCode();

        //copy vsensor files to internal memory of vsmanager
        copyVsensorFiles();

        //Process the xml files present in vsensor folder for building VS capabilities
        handleXmlParsing();

        //Reset the data cleared flag
        Provider.setProcessStartedDataCleared(false);

        //Send out init complete
        sendInitComplete(PACKAGE_REPLACED);

        //Send out vsm init complete with all rules inserted
        sendInitAllRulesInserted();

        //create vsm restart derived sensors
        DerivedVirtualSensorUtility.createDerivedSensorOnVsmRestart();
    }

    /**
     * Sent from the service context; sendInitAllRulesInserted uses the application context
     * instead.
     */
    public void sendInitComplete(String situationTrigger) {
        Log.i(TAG, "Sending VSM_INIT_COMPLETE");
        Intent initCompleteIntent = new Intent(VIRTUAL_SENSOR_INIT_COMPLETE_INTENT);
        initCompleteIntent.putExtra(SEND_INIT_COMPLETE_EXTRA, situationTrigger);
        // Only receivers holding the permission get the broadcast
        sendBroadcast(initCompleteIntent, VIRTUAL_SENSOR_INIT_COMPLETE_INTENT_PERMISSION);
    }

    public void sendInitAllRulesInserted() {
        Log.i(TAG, "mHandler Message SEND_INIT_ALL_RULES_INSERTED; Sending INIT_ALL_RULES_INSERTED");
        Intent initCompleteIntent = new Intent(VIRTUAL_SENSOR_INIT_COMPLETE_WITH_RULES_INSERTED_INTENT);
        //Only receivers holding the permission get the broadcast
        getContext().sendBroadcast(initCompleteIntent,
                VIRTUAL_SENSOR_INIT_COMPLETE_WITH_RULES_INSERTED_INTENT_PERMISSION);
    }

    public void handleSendInitBootComplete() {
        Log.i(TAG, "mHandler Message SEND_INIT_BOOT_COMPLETE; Sending INIT_BOOT_COMPLETE");
        Intent vsmInitBootCompleteIntent = new Intent(VIRTUAL_SENSOR_INIT_BOOT_COMPLETE_INTENT);
        // Sticky. Once it exists, isInitBootCompletePending returns false, so the boot-pending
        // block in onHandleIntent stops running.
        getContext().sendStickyBroadcast(vsmInitBootCompleteIntent);
    }

    public void handleXmlParsing() {
        try {
            // Parse failures are only logged, so callers still go on to send their init
            // broadcasts.
            xmlParser.createVSfromXML();
        } catch (Exception e) {
            Log.e(TAG, "Exception in VsmXmlParser.createVSfromXML: " + e);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "onHandleIntent called intent is " + intent.toUri(0) + " isProcess Restarted : "
                + Provider.isProcessStartedDataCleared());
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // Data was cleared and the intent is neither package replaced
                // nor a vsensor intent; checked before the boot block resets the flag
                if (Provider.isProcessStartedDataCleared()
                        && !action.equals(VIRTUAL_SENSOR_MANAGER_PACKAGE_REPLACED)
                        && !action.equals(VIRTUAL_SENSOR_VSENSOR_INTENT)) {
                    // Runs before the boot-pending block below, because that block clears the
                    // flag.
                    handleDataCleared();
                }
                // Runs on every intent for as long as the sticky INIT_BOOT_COMPLETE broadcast is
                // absent.
                if (isInitBootCompletePending()) {
                    //start the events handling in insert table as active
                    ContentResolverWrapper.getInstance().updateVsmOnBootComplete();

                    // Resetting the flag so that insert/update/delete
                    // operations are handled by Vsm normally
                    Provider.setProcessStartedDataCleared(false);

                    //stored version code, package version code
                    int storedVersionCode = getStoredVersionCode();
                    // A mismatch here only refreshes the stored code; no package-replaced
                    // processing is done in this block.
                    int retrivedVersionCode = getPackageVersionCode();

                    //different version code, package was replaced
                    if (storedVersionCode != retrivedVersionCode) {
                        // Set shared preference for version code with the latest package version code number
                        setStoredVersionCode();
                    }
                    // Nothing more to do for the provider started intent
                    if (action.equals(VIRTUAL_SENSOR_MANAGER_PROCESS_STARTED)) {
                        // While boot completion is pending, a provider-started intent ends here
                        // and handleVsmProcessReStarted is not reached.
                        return;
                    }
                    //If not provider started intent, continue working on this intent in vsm

                }

                if (action.equals(VIRTUAL_SENSOR_MANAGER_PACKAGE_REPLACED)) {
                    handlePackageReplaced();
                } else if (action.equals(VIRTUAL_SENSOR_CTRL_INTENT)) {
                    String sensordata = intent.getStringExtra(Intent.EXTRA_TEXT);
                    VirtualSensorUtility.setupSensorMonitor(getContext(), sensordata);
                } else if (action.equals(VIRTUAL_SENSOR_VSENSOR_INTENT)) {
                    // vsensor intents are ignored while the data-cleared flag is set.
                    if (!Provider.isProcessStartedDataCleared()) {
                        String sensordata = intent.getStringExtra(Intent.EXTRA_TEXT);
                        VirtualSensorUtility.handleVSensorIntent(sensordata);
                    }
                } else if (action.equals(RE_INIT_COMPLETE)) {
                    handleREInitComplete(intent.getIntExtra(EXTRA_RULE_STATUS, -1));
                } else if (action.equals(VIRTUAL_SENSOR_MANAGER_PROCESS_STARTED)) {
                    handleVsmProcessReStarted();
                }
            }
        }
    }

    // RE received INIT COMPLETE intent start here
    private void handleREInitComplete(int ruleStatus) {
        // Any rule status other than 1 means the rules have to be inserted again
        if (ruleStatus != RULES_PRESERVED) {
            // Restart RuleBasedVirtualSensorUtility Insert Rules
            RuleBasedVirtualSensorUtility.insertRulesOnVsmReRestart();
            DebugTable.writeToDebugViewer(getContext(), "internal", null,
                    PACKAGE_NAME,
                    PACKAGE_NAME, null, null,
                    null, null, null, "RE restart");
        }
    }
    // RE received INIT COMPLETE intent End here

    // VSM Process startup start here
    /*
     * com.motorola.contextual.virtualsensor.manager.PROVIDER_STARTED
     * When the package version is unchanged, broadcast init complete and
     * create the vsm restart derived sensors.
     */
    private void handleVsmProcessReStarted() {
        // since provider has come up, data cleared flag is going to be false
        Provider.setProcessStartedDataCleared(false);
        // stored version code, package version code
        int storedVersionCode = getStoredVersionCode();
        int retrivedVersionCode = getPackageVersionCode();
        // same version code, package is not replaced
        if (storedVersionCode == retrivedVersionCode) {
            // When the codes differ, nothing is broadcast and no derived sensors are created here.
            sendInitComplete(PROCESS_RESTARTED);
            sendInitAllRulesInserted();
            //create vsm restart derived sensors
            DerivedVirtualSensorUtility.createDerivedSensorOnVsmRestart();
        }
    }
    // VSM Process startup end here

    // VSM Data cleared start here
    private void handleDataCleared() {
        RulesEngineInterface re = RulesEngineInterface.getInstance();
        if (re != null) {
            re.deleteRuleSets();
        }
        // Set shared preference for version code with the latest package version code number
        setStoredVersionCode();
        copyVsensorFiles();
        handleXmlParsing();
    }

    // Get package version code
    private int getPackageVersionCode() {
        // Stays 0 if the lookup of this package fails.
        int retrivedVersionCode = 0;
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(getPackageName(), 0);
            retrivedVersionCode = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return retrivedVersionCode;
    }

    // get the stored application version code
    private int getStoredVersionCode() {
        SharedPreferences vsSharedPref = getSharedPreferences(VERSION_PREF, MODE_PRIVATE);
        // Defaults to 1 when nothing is stored, so a package at versionCode 1 with no stored value
        // compares equal.
        int storedVersionCode = vsSharedPref.getInt(VERSION_CODE, 1);
        return storedVersionCode;
    }

    // set the stored application version code to current
    private void setStoredVersionCode() {
        //Set shared preference for version code with the latest package version code
        SharedPreferences vsSharedPref = getSharedPreferences(VERSION_PREF, MODE_PRIVATE);
        SharedPreferences.Editor vsSharedPrefEditor = vsSharedPref.edit();
        int versionCode = getPackageVersionCode();
        vsSharedPrefEditor.putInt(VERSION_CODE, versionCode);
        // commit writes synchronously, so the new code is in place before the following steps read
        // it.
        vsSharedPrefEditor.commit();
    }
    // VSM Data cleared end here

    /* Boot completion is pending while the sticky INIT_BOOT_COMPLETE
     * broadcast has not been sent yet.
     */

    private boolean isInitBootCompletePending() {
        boolean isBootCompletePending = false;
        Intent initBootCompleteStickyIntent;
        IntentFilter initBootCompleteStickyIntentFilter = new IntentFilter();
        initBootCompleteStickyIntentFilter.addAction(VIRTUAL_SENSOR_INIT_BOOT_COMPLETE_INTENT);

        // Register a receiver with null values just to query if there exists a sticky broadcast intent with the matching IntentFilter
        initBootCompleteStickyIntent = getContext().registerReceiver(null, initBootCompleteStickyIntentFilter);

        //check whether boot ever completed or not
        if (initBootCompleteStickyIntent == null) {
            // Sticky intent not received yet
            isBootCompletePending = true;
        }
        return isBootCompletePending;
    }
} // End of Class
