/*
 * Robolectric tests that broadcast requests to the stateful actions and check what they change and
 * what they report. Each request sets an action on under the rule "rule1"; the test then checks
 * the setting, reads the EXEC_STATUS reply, and rebuilds the restore request from the reply's
 * DEFAULT_URI. The helpers send broadcasts synchronously by idling the main looper, and they drain
 * the recorded broadcasts, so each check sees only the replies sent since the previous one. Other
 * tests cover observing a setting through SettingsService, user changes reported as
 * SETTING_CHANGE, a status that waits for the vibrate broadcast, and the VIP ringer during a call.
 */
package com.motorola.contextual.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.motorola.android.providers.settings.SettingsProvider;
import com.motorola.contextual.debug.DebugTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatefulActionReceiverTest {

    private static final String PREFIX = "com.motorola.contextual.actions.";
    /**
     * The application and its resolver are shared by every helper and test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();

    @Before
    public void setUp() {
        // Runs before each test, so reads and writes of the Motorola settings go to a fresh
        // provider.
        Robolectric.setupContentProvider(SettingsProvider.class, "com.motorola.android.providers.settings");
    }

    private void send(Intent intent) {
        // Idling the main looper straight after the broadcast lets the receivers, and anything
        // they post, run before the test asserts.
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private Intent quickSetting(String name, boolean state, String extra) {
        // Builds the request that turns an action on or off for rule1, with request type 0; the
        // extra named by the caller is set to true, and every call here passes SAVE_DEFAULT.
        Intent intent = new Intent("com.motorola.intent.action.QUICK_SETTING_CHANGE");
        intent.putExtra("com.motorola.intent.extra.ACTION_KEY", PREFIX + name);
        intent.putExtra("com.motorola.contextual.smartrules.rulekey", "rule1");
        intent.putExtra("com.motorola.contextual.smartrules.REQUEST_TYPE", 0);
        intent.putExtra("state", state);
        intent.putExtra(extra, true);
        return intent;
    }

    /** @return the last broadcast of this action, removing all broadcasts seen so far */
    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = null;
        // Later broadcasts overwrite earlier ones, so the last match wins; the result is null when
        // none of that action was sent.
        for (Intent i : sent) if (action.equals(i.getAction())) last = i;
        sent.clear();
        return last;
    }

    private int system(String name) {
        // Gives -1 when the setting is absent, so a missing value can never pass as 0 or 1.
        return Settings.System.getInt(cr, name, -1);
    }

    /** Sets the action on with the rule, checks the setting and the status, then restores it. */
    private void setAndRestore(String name, java.util.concurrent.Callable<Integer> setting)
            throws Exception {
        // Turning the action on must leave the setting at 1.
        send(quickSetting(name, true, "com.motorola.intent.action.SAVE_DEFAULT"));
        assertEquals(name, 1, (int) setting.call());
        Intent status = lastBroadcast("com.motorola.intent.action.EXEC_STATUS");
        assertEquals(name, "Success", status.getStringExtra("com.motorola.intent.extra.ACTION_STATUS"));
        assertEquals("rule1", status.getStringExtra("com.motorola.contextual.smartrules.rulekey"));
        assertEquals("Enable", status.getStringExtra("com.motorola.intent.extra.SETTING_STRING"));
        assertEquals("Disable", status.getStringExtra("com.motorola.intent.extra.DEFAULT_SETTING_STRING"));

        // The reply carries the restore request as an intent URI; the rule key is added to it so
        // the restore is made under the same rule as the request.
        Intent restore = Intent.parseUri(status.getStringExtra("com.motorola.intent.extra.DEFAULT_URI"), 0);
        restore.putExtra("com.motorola.contextual.smartrules.rulekey", "rule1");
        // Sending the restore must bring the setting back to 0 and report "Disable".
        send(restore);
        assertEquals(name, 0, (int) setting.call());
        status = lastBroadcast("com.motorola.intent.action.EXEC_STATUS");
        assertEquals(name, "Success", status.getStringExtra("com.motorola.intent.extra.ACTION_STATUS"));
        assertEquals("Disable", status.getStringExtra("com.motorola.intent.extra.SETTING_STRING"));
    }

    @Test
    public void eachBinaryActionIsSetAndRestoredWithItsStatus() throws Exception {
        // Each setting starts at 0, so both the switch to 1 and the restore back to 0 are visible
        // changes.
        Settings.Secure.putInt(cr, Settings.Secure.DATA_ROAMING, 0);
        Settings.System.putInt(cr, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
        Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0);
        Settings.System.putInt(cr, Settings.System.SOUND_EFFECTS_ENABLED, 0);
        setAndRestore("DataOnRoaming", () -> Settings.Secure.getInt(cr, Settings.Secure.DATA_ROAMING));
        // Data saver mode is read from the Motorola settings table and mapped to 1 or 0, so
        // setAndRestore can compare it like the others.
        setAndRestore("DataSaverMode", () -> MotorolaSettingsTable.getSetting(app, "name == 'data_saver_mode'") ? 1 : 0);
        setAndRestore("HapticFeedback", () -> system(Settings.System.HAPTIC_FEEDBACK_ENABLED));
        setAndRestore("ScreenRotation", () -> system(Settings.System.ACCELEROMETER_ROTATION));
        setAndRestore("SoundEffects", () -> system(Settings.System.SOUND_EFFECTS_ENABLED));

        // The schematic finds an action's requests and replies under the rule and action keys
        for (String direction : new String[] { "in", "out" }) {
            // SoundEffects was both set and restored, so two rows are expected in each direction
            // under the rule, component and action keys.
            Cursor rows = cr.query(DebugTable.DEBUG_DB_URI, null, "modekey = ? AND compkey = ? AND "
                    + "compinstkey = ? AND direction = ?", new String[] { "rule1",
                    "com.motorola.contextual.actions", PREFIX + "SoundEffects", direction }, null);
            assertEquals(direction, 2, rows.getCount());
            rows.close();
        }
    }

    @Test
    public void observedSettingIsConfirmedBySettingsService() throws Exception {
        Settings.System.putInt(cr, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
        send(quickSetting("HapticFeedback", true, "com.motorola.intent.action.SAVE_DEFAULT"));
        Intent status = lastBroadcast("com.motorola.intent.action.EXEC_STATUS");
        // The registration started the service that observes the setting
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SettingsService.class.getName(), service.getComponent().getClassName());
        // Runs the service on that same intent, created and started once with start id 1.
        ServiceController<SettingsService> controller =
                Robolectric.buildService(SettingsService.class, service).create().startCommand(0, 1);
        assertTrue(SettingsService.isSettingObserved(Settings.System.HAPTIC_FEEDBACK_ENABLED));

        // Each change the user makes meanwhile is reported
        for (int value : new int[] { 0, 1 }) {
            Settings.System.putInt(cr, Settings.System.HAPTIC_FEEDBACK_ENABLED, value);
            ShadowLooper.idleMainLooper();
            assertEquals(value == 1 ? "Enable" : "Disable", lastBroadcast("com.motorola.intent.action.SETTING_CHANGE")
                    .getStringExtra("com.motorola.intent.extra.SETTING_STRING"));
        }

        Intent restore = Intent.parseUri(status.getStringExtra("com.motorola.intent.extra.DEFAULT_URI"), 0);
        restore.putExtra("com.motorola.contextual.smartrules.rulekey", "rule1");
        // Request type 1 is sent with the restore, and the reply must echo it.
        restore.putExtra("com.motorola.contextual.smartrules.REQUEST_TYPE", 1);
        send(restore);
        status = lastBroadcast("com.motorola.intent.action.EXEC_STATUS");
        assertEquals(1, status.getIntExtra("com.motorola.contextual.smartrules.REQUEST_TYPE", -1));
        assertEquals("Disable", status.getStringExtra("com.motorola.intent.extra.SETTING_STRING"));
        // Destroying the controller stops the service, so it no longer observes the setting.
        controller.destroy();
    }

    @Test
    public void userChangeIsReportedAsSettingChange() {
        send(quickSetting("DataSaverMode", true, "com.motorola.intent.action.SAVE_DEFAULT"));
        // Drains the status reply, so the later lookups see only the SETTING_CHANGE broadcasts.
        lastBroadcast("com.motorola.intent.action.EXEC_STATUS");

        Intent userChange = new Intent(DataSaverMode.DATA_SAVER_MODE_CHANGE);
        // The Value extra gives the new mode: 0 is reported as "Disable" and 1 as "Enable".
        userChange.putExtra("Value", 0);
        send(userChange);
        Intent change = lastBroadcast("com.motorola.intent.action.SETTING_CHANGE");
        assertEquals(PREFIX + "DataSaverMode", change.getStringExtra("com.motorola.intent.extra.ACTION_KEY"));
        assertEquals("Disable", change.getStringExtra("com.motorola.intent.extra.SETTING_STRING"));

        // The setting stays monitored, so the next change is reported too
        userChange.putExtra("Value", 1);
        send(userChange);
        change = lastBroadcast("com.motorola.intent.action.SETTING_CHANGE");
        assertEquals("Enable", change.getStringExtra("com.motorola.intent.extra.SETTING_STRING"));
    }

    @Test
    public void ringerVibrationStatusWaitsForTheVibrateBroadcast() {
        send(quickSetting("RingerVibration", true, "com.motorola.intent.action.SAVE_DEFAULT"));
        // No status may be sent until the vibrate setting has changed.
        assertEquals(null, lastBroadcast("com.motorola.intent.action.EXEC_STATUS"));
        send(new Intent(AudioManager.VIBRATE_SETTING_CHANGED_ACTION));
        Intent status = lastBroadcast("com.motorola.intent.action.EXEC_STATUS");
        assertEquals("Success", status.getStringExtra("com.motorola.intent.extra.ACTION_STATUS"));
        assertEquals("rule1", status.getStringExtra("com.motorola.contextual.smartrules.rulekey"));
    }

    @Test
    public void vipRingerRingsAVipCallWithItsRingerAndRestoresIt() {
        AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
        // The phone starts silent, so the ringer set for a VIP call and its restore are both
        // visible.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Intent vip = quickSetting("VipRinger", true, "com.motorola.intent.action.SAVE_DEFAULT");
        vip.putExtra("internal_name", "vip1");
        // Two numbers separated by a comma and a space; the test call comes from the second one.
        vip.putExtra("number", "5551234, 5559876");
        vip.putExtra("RINGER_MODE", AudioManager.RINGER_MODE_NORMAL);
        vip.putExtra("MODE_STRING", "Normal");
        send(vip);
        assertEquals("Success", lastBroadcast("com.motorola.intent.action.EXEC_STATUS")
                .getStringExtra("com.motorola.intent.extra.ACTION_STATUS"));

        Intent row = shadowOf(app).getNextStartedService();
        assertNotNull(row);
        // The service started by the request is run on its intent before the call comes in.
        Robolectric.buildService(DatabaseUtilityService.class, row).create().startCommand(0, 1);
        send(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5559876"));
        // A call ringing from a listed number switches the phone to the rule's normal ringer.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        send(phoneState(TelephonyManager.EXTRA_STATE_IDLE, null));
        // Going back to idle restores the silent mode that was set before.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    static Intent phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // The state is ringing or idle; the idle intent here carries a null incoming number.
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        return intent;
    }
}
