/*
 * Checks that NotificationActivity's import button shows a wait message and a progress dialog, and
 * that both give way to the result once the background import finishes. This is done twice in a
 * row.
 */
package com.motorola.contextual.smartrules.inferencemanager.notification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.motorola.contextual.smartrules.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Test
    public void importButtonReportsWhenTheImportThreadIsDone() throws InterruptedException {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        TextView tvMain = activity.findViewById(R.id.tvMain);

        // a second import shows the progress dialog again, and it closes again when that import is done
        for (int run = 0; run < 2; run++) {
            activity.findViewById(R.id.bAdditional).performClick();
            assertTrue(tvMain.getText().toString().startsWith("Please wait"));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());

            // The import finishes on another thread and posts its result to the main looper. The
            // loop sleeps and idles up to 100 times, about five seconds, until the text changes.
            for (int i = 0; i < 100 && !tvMain.getText().toString().startsWith("Additional"); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(tvMain.getText().toString().startsWith("Additional rules"));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
