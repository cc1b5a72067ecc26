/*
 * Robolectric tests that open action picker activities, make a choice as a user would, and check
 * the result intent each one returns. Each test builds its activity with setup(), acts on the
 * dialog, list or edit fields it shows, then reads the result code and intent from the activity's
 * shadow. The song picker test also has to wait on background queries and a rescan before it can
 * bind and click a row.
 */
package com.motorola.contextual.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.contextual.smartrules.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    private static final String PREFIX = "com.motorola.contextual.actions.";

    @Test
    public void binaryPickersReturnTheirQuickSettingChange() {
        // The action key is derived from the class name: DataOnRoamingActivity loses "Activity"
        // and gains the prefix, giving com.motorola.contextual.actions.DataOnRoaming.
        Class<?>[] pickers = { DataOnRoamingActivity.class, DataSaverModeActivity.class,
                HapticFeedbackActivity.class, RingerVibrationActivity.class,
                ScreenRotationActivity.class, SoundEffectsActivity.class };
        for (Class<?> picker : pickers) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) picker).setup().get();
            // Item 1 of the latest dialog is expected to switch the setting off, so the result
            // must carry state false and "Disable".
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            Intent result = shadowOf(activity).getResultIntent();
            String name = picker.getSimpleName().replace("Activity", "");
            assertEquals("com.motorola.intent.action.QUICK_SETTING_CHANGE", result.getAction());
            assertEquals(PREFIX + name, result.getStringExtra("com.motorola.intent.extra.ACTION_KEY"));
            assertFalse(result.getBooleanExtra("state", true));
            assertEquals("Disable", result.getStringExtra("com.motorola.intent.extra.SETTING_STRING"));
            // A picker is expected to finish itself once it has set its result.
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void songPickerReturnsTheChosenSong() throws Exception {
        // Registers the test media provider under the "media" authority, so the picker's song
        // queries are answered by it.
        Robolectric.setupContentProvider(StatelessActionReceiverTest.MediaProvider.class, "media");
        PlaysongActivity activity = Robolectric.buildActivity(PlaysongActivity.class).setup().get();
        // The songs are queried on a thread of their own
        for (int i = 0; i < 200 && activity.getListAdapter() == null; i++) {
            // Polls at most 200 times at 10 ms each, about two seconds, idling the main looper
            // each time so an adapter posted from the query thread gets set.
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        ListView list = activity.getListView();
        // Measuring and laying out the list at 480 by 800 gives it a size, so the row can be bound
        // and clicked as on screen.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        // A finished media scan queries the songs again; a row bound before the new list is
        // shown still reads the list's own cursor
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));
        ShadowLooper.idleMainLooper();
        // Waits up to about two seconds while the main looper is idle, that is, until the rescan
        // has queued work on it.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // A null convert view makes the adapter inflate and bind a fresh row for position 0.
        View row = activity.getListAdapter().getView(0, null, list);
        assertEquals("Song.mp3", ((TextView) row.findViewById(R.id.song_name)).getText().toString());

        // Clicking row 0 is what sets the result checked below.
        shadowOf(list).performItemClick(0);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Play a song", result.getStringExtra("com.motorola.intent.extra.ACTION_STRING"));
        // The song id comes back as a string extra, not a number.
        assertEquals("7", result.getStringExtra("com.motorola.intent.extra.songid"));
        assertEquals("Play song: Song.mp3", result.getStringExtra("DESCRIPTION"));
    }

    @Test
    public void emailEditorSavesOnlyWithARecipientAndText() {
        SendEmailActivity activity = Robolectric.buildActivity(SendEmailActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.subject)).setText("Hello");
        // A subject alone is not enough to enable saving.
        assertFalse(activity.findViewById(R.id.btn_save).isEnabled());
        ((EditText) activity.findViewById(R.id.to)).setText("a@b.com");
        // Adding a recipient enables the save button, because the subject is already set.
        assertTrue(activity.findViewById(R.id.btn_save).isEnabled());
        activity.findViewById(R.id.btn_save).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(PREFIX + "email", result.getStringExtra("com.motorola.intent.extra.ACTION_KEY"));
        assertEquals("a@b.com", result.getStringExtra("id"));
        assertEquals("Hello", result.getStringExtra("subject"));
        assertEquals("Send email to a@b.com", result.getStringExtra("DESCRIPTION"));
    }
}
