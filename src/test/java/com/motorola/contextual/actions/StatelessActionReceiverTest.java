/*
 * Robolectric tests that broadcast one-shot action requests and check the execution-status
 * broadcast each action sends back, together with the activity, notification, SMS or stored row it
 * produces. oneShot builds a request carrying an action key, a rule key and a request type, and
 * run delivers it, idles the main looper and returns the newest EXEC_STATUS intent. Some actions
 * reply only from DatabaseUtilityService, so those tests call runStartedService and then read
 * lastStatus again. MediaProvider answers media queries for the song and playlist test.
 */
package com.motorola.contextual.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatelessActionReceiverTest {

    /**
     * Each action name is appended to this to form the action key, and the sms test expects the
     * same full key back in its reply.
     */
    private static final String PREFIX = "com.motorola.contextual.actions.";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The media store: one song (and playlist) with _id 7, whatever the query */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The uri, projection, selection and order are all ignored, so any media lookup gets the
         * same single row with _id 7, matching the id "7" passed by both the playsong and playlist
         * requests.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] { "_id", "_display_name", "artist" });
            c.addRow(new Object[] { 7, "Song.mp3", "<unknown>" });
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The rule key "rule1" and request type 0 are the same for every test; putExtra returns the
     * same intent, so callers chain their action-specific extras onto it.
     */
    private Intent oneShot(String name) {
        Intent intent = new Intent("com.motorola.intent.action.QUICK_ONESHOT");
        intent.putExtra("com.motorola.intent.extra.ACTION_KEY", PREFIX + name);
        intent.putExtra("com.motorola.contextual.smartrules.rulekey", "rule1");
        intent.putExtra("com.motorola.contextual.smartrules.REQUEST_TYPE", 0);
        return intent;
    }

    /** Sends the one-shot action and returns its status reply */
    private Intent run(Intent intent) {
        app.sendBroadcast(intent);
        // Idling runs the receiver and anything it posted to the main looper before the broadcasts
        // are scanned.
        ShadowLooper.idleMainLooper();
        return lastStatus();
    }

    private Intent lastStatus() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = null;
        // Only the last matching intent is kept, so when several statuses were sent the newest
        // wins; null means the action replied with nothing yet.
        for (Intent i : sent) if ("com.motorola.intent.action.EXEC_STATUS".equals(i.getAction())) last = i;
        sent.clear();
        return last;
    }

    private static String status(Intent statusIntent) {
        return statusIntent.getStringExtra("com.motorola.intent.extra.ACTION_STATUS");
    }

    /** Runs the DatabaseUtilityService that the action started */
    private void runStartedService() {
        // The intent the action started is handed to the service so it sees the same extras;
        // startCommand passes flags 0 and start id 1.
        Robolectric.buildService(DatabaseUtilityService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // Idling delivers the status broadcast the service sent once its work ended.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launchAppStartsTheAppOrFailsWhenItIsMissing() {
        ComponentName cn = new ComponentName("com.example.clock", "com.example.clock.Main");
        // A launcher activity is registered so the flattened name
        // "com.example.clock/com.example.clock.Main" resolves to an installed app.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);

        Intent launch = oneShot("launchapp").putExtra("comp", cn.flattenToString());
        assertEquals("Success", status(run(launch)));
        assertEquals(cn, shadowOf(app).getNextStartedActivity().getComponent());

        // The same request is reused with a component that was never registered, so the action
        // must answer Failure with the unavailable-item text and start no activity.
        launch.putExtra("comp", "com.example.gone/.Main");
        Intent failure = run(launch);
        assertEquals("Failure", status(failure));
        assertEquals("The item is no longer available",
                failure.getStringExtra("com.motorola.intent.extra.EXCEPTION_STRING"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void notificationIsPosted() {
        assertEquals("Success", status(run(oneShot("notification").putExtra("message", "Take keys"))));
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // Its tap intent cannot be filled in by whoever receives it
        assertTrue(shadowOf(nm).getAllNotifications().get(0).contentIntent.isImmutable());
    }

    @Test
    public void websiteOpensWithHttpOrRetriesWithHttps() {
        assertEquals("Success", status(run(oneShot("website").putExtra("url", "example.com"))));
        assertEquals("http://example.com", shadowOf(app).getNextStartedActivity().getDataString());

        // Only https can be opened: the retry replaces the http prefix
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Limiting the browser to the https scheme leaves nothing to handle the http attempt,
        // which forces the retry.
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        assertEquals("Success", status(run(oneShot("website").putExtra("url", "example.com"))));
        assertEquals("https://example.com", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void emailIsHandedToTheMailAppOrFailsWithoutOne() {
        Intent email = oneShot("email").putExtra("id", "a@b.com").putExtra("subject", "Hi");
        assertEquals("Success", status(run(email)));
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("a@b.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // With activity checking on and no mail app registered, starting ACTION_SEND fails and the
        // same request now reports Failure.
        shadowOf(app).checkActivities(true);
        assertEquals("Failure", status(run(email)));
    }

    @Test
    public void smsIsSentByTheServiceOrFailsWithoutAnAddress() {
        Intent sms = oneShot("sms").putExtra("number", "5551234").putExtra("message", "Late");
        // The sms action sends no status itself, so run returns null; the text is sent and
        // reported by the service it started.
        assertNull(run(sms));
        runStartedService();
        assertEquals("5551234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        Intent success = lastStatus();
        assertEquals("Success", status(success));
        assertEquals(PREFIX + "sms", success.getStringExtra("com.motorola.intent.extra.ACTION_KEY"));

        // An empty number still reaches the service, which reports Failure; a missing number fails
        // in the receiver at once, without a service run.
        sms.putExtra("number", "");
        run(sms);
        runStartedService();
        assertEquals("Failure", status(lastStatus()));

        sms.removeExtra("number");
        assertEquals("Failure", status(run(sms)));
    }

    @Test
    public void songAndPlaylistArePlayed() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        assertEquals("Success", status(run(oneShot("playsong").putExtra("com.motorola.intent.extra.songid", "7"))));
        Intent play = shadowOf(app).getNextStartedActivity();
        // The data uri is the external audio media uri with the song id 7 appended, and the type
        // asks for any audio player.
        assertEquals("content://media/external/audio/media/7", play.getDataString());
        assertEquals("audio/*", play.getType());

        assertEquals("Success", status(run(oneShot("playlist").putExtra("com.motorola.intent.extra.playlistid", "7"))));
        assertEquals("7", shadowOf(app).getNextStartedActivity().getStringExtra("playlist"));
    }

    @Test
    public void autoSmsRowAnswersAMissedCallFromAListedNumber() {
        // The autosms request stores a row named auto1 for this number and message, written when
        // the started service runs.
        Intent autoSms = oneShot("autosms").putExtra("internal_name", "auto1")
                .putExtra("number", "5551234").putExtra("message", "Driving");
        assertEquals("Success", status(run(autoSms)));
        runStartedService();

        // Ringing from the listed number followed by idle, with no answer between, is treated as a
        // missed call and answered with the stored message.
        app.sendBroadcast(StatefulActionReceiverTest.phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234"));
        app.sendBroadcast(StatefulActionReceiverTest.phoneState(TelephonyManager.EXTRA_STATE_IDLE, null));
        ShadowLooper.idleMainLooper();
        assertEquals("Driving", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }
}
