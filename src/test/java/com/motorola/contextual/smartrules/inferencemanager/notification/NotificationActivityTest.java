package com.motorola.contextual.smartrules.inferencemanager.notification;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.motorola.contextual.smartrules.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Test
    public void importButtonReportsWhenTheImportThreadIsDone() throws InterruptedException {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        TextView tvMain = activity.findViewById(R.id.tvMain);

        activity.findViewById(R.id.bAdditional).performClick();
        assertTrue(tvMain.getText().toString().startsWith("Please wait"));

        for (int i = 0; i < 100 && !tvMain.getText().toString().startsWith("Additional"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(tvMain.getText().toString().startsWith("Additional rules"));
    }
}
