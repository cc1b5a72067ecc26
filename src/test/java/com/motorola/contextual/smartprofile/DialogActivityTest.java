/*
 * Parameterized Robolectric test run once per sensor picker, each run given the DialogActivity
 * subclass, its sensor name and the modes behind list items 0 and 1. pick opens the picker, clicks
 * an item in its dialog and returns the picker's result intent. The test then checks the result's
 * target state, description, name, rule text, virtual sensor XML and edit uri, and reopens the
 * picker from that uri expecting the same item to be checked.
 */
package com.motorola.contextual.smartprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.motorola.contextual.smartprofile.sensors.airplanesensor.Airplane;
import com.motorola.contextual.smartprofile.sensors.batterysensor.BatteryLevel;
import com.motorola.contextual.smartprofile.sensors.chargingsensor.Charging;
import com.motorola.contextual.smartprofile.sensors.displaysensor.Display;
import com.motorola.contextual.smartprofile.sensors.docksensor.Dock;
import com.motorola.contextual.smartprofile.sensors.headsetsensor.HeadSet;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class DialogActivityTest {

    /**
     * The "{0}" pattern names each run after its picker class.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> pickers() {
        // Each row lists picker, sensor name, mode of item 0 and mode of item 1; for BatteryLevel,
        // item 0 yields "50" and item 1 yields "35".
        return Arrays.asList(new Object[][] {
            { Airplane.class, "com.motorola.contextual.AP", "On", "Off" },
            { BatteryLevel.class, "com.motorola.contextual.batterylevel", "50", "35" },
            { Charging.class, "com.motorola.contextual.Charging", "USB/ACCharging", "ACCharging" },
            { Display.class, "com.motorola.contextual.DP", "On", "Off" },
            { Dock.class, "com.motorola.contextual.Dock", "AnyDock", "DeskDock" },
            { HeadSet.class, "com.motorola.contextual.HS", "Connected", "NotConnected" },
        });
    }

    private final Class<? extends DialogActivity> mPicker;
    private final String mSensor;
    private final String[] mModes;

    /**
     * The runner passes each row's four values in order, and the two modes are indexed by list
     * position.
     */
    public DialogActivityTest(Class<? extends DialogActivity> picker, String sensor, String mode0, String mode1) {
        mPicker = picker;
        mSensor = sensor;
        mModes = new String[] { mode0, mode1 };
    }

    /** Opens the picker, rotated for item 1, picks the item and returns the picker's result. */
    private Intent pick(Intent intent, int item) {
        ActivityController<? extends DialogActivity> controller = Robolectric.buildActivity(mPicker, intent).setup();
        // Recreating rebuilds the activity as a rotation would, so item 1 is picked from the
        // dialog of the rebuilt activity, which get then returns.
        if (item == 1) controller.recreate();
        Activity activity = controller.get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(item);
        // A pick must finish the picker with RESULT_OK before the result is read.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void pickReturnsTheModesRuleAndEditUriPreselectsIt() throws Exception {
        for (int item = 0; item < 2; item++) {
            Intent result = pick(new Intent(), item);
            String mode = mModes[item];
            assertEquals(mode, result.getStringExtra("com.motorola.rulescomposer.EventTargetState"));
            assertTrue(result.getExtras().get("com.motorola.rulescomposer.EventDescription") instanceof String);
            assertTrue(result.getStringExtra("com.motorola.rulescomposer.EventName").length() > 0);
            // The rule text joins sensor name and mode; for Airplane item 0 it is
            // "(#sensor;name=com.motorola.contextual.APOn;p0=true;end)".
            assertEquals("(#sensor;name=" + mSensor + mode + ";p0=true;end)",
                    result.getStringExtra(Intent.EXTRA_TEXT));
            assertTrue(result.getStringExtra("VSENSOR").contains("<VirtualSensor name =\"" + mSensor + mode + "\""));

            // The edit uri parses with flags 0 into an intent that opens the same picker, whose
            // dialog must check the item just picked.
            Intent edit = Intent.parseUri(result.getStringExtra("com.motorola.rulescomposer.EditUri"), 0);
            Robolectric.buildActivity(mPicker, edit).setup();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(item, dialog.getListView().getCheckedItemPosition());
        }
    }
}
