package com.motorola.contextual.actions;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.AudioManager;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.motorola.contextual.smartrules.db.SchemaOpenHelper;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Performs the actions that work on the phone's messages and calls. It sends the message of the
 * SMS action, and keeps a database row for each active auto-SMS and VIP ringer action, keyed by
 * its internal name. While rows exist it listens to the phone: an incoming SMS or a missed call
 * from a number of an auto-SMS row is answered with its message, and a call from a number of a
 * VIP ringer row rings with that row's ringer, which is restored when the call ends.
 */
public class DatabaseUtilityService extends Service implements Constants {
    private static final String TAG = "QA" + DatabaseUtilityService.class.getSimpleName();

    private static final String TABLE = "action_rows";
    private static final String INTERNAL_NAME = "internal_name";
    private static final String ACTION_KEY = "action_key";
    private static final String INTENT_URI = "intent_uri";
    /** the ringer that a VIP call replaced, as VipRinger's default setting */
    private static final String VIP_DEFAULT = "vip_ringer_default";

    private SQLiteOpenHelper mDbHelper;
    /** the number of the call that rings and has not been answered */
    private String mRingingNumber;

    private final BroadcastReceiver mPhoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handlePhoneEvent(intent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // internal_name is the primary key, so each action instance has at most one row.
        mDbHelper = new SchemaOpenHelper(this, "actions.db", "CREATE TABLE " + TABLE + " ("
                + INTERNAL_NAME + " TEXT PRIMARY KEY, " + ACTION_KEY + " TEXT, " + INTENT_URI + " TEXT)");
        // The receiver lives as long as the service, which stops once the table is empty.
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        registerReceiver(mPhoneReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (SMS_ACTION_KEY.equals(intent.getStringExtra("com.motorola.intent.extra.ACTION_KEY"))) {
                sendSms(intent.getStringExtra("number"), intent.getStringExtra("message"),
                        (Intent) intent.getParcelableExtra("status_intent"));
            } else if (intent.hasExtra("reg_receiver_flag")) {
                updateRow(intent);
            }
        }
        // Checked after every start, the SMS action included. A START_STICKY restart brings a null
        // intent, and the rows left keep the service running.
        if (DatabaseUtils.queryNumEntries(mDbHelper.getReadableDatabase(), TABLE) == 0) {
            // stopSelf(startId) stops nothing while a later start is pending.
            stopSelf(startId);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mPhoneReceiver);
        mDbHelper.close();
        super.onDestroy();
    }

    /**
     * Adds the action's row when reg_receiver_flag is true, removes it when false.
     */
    private void updateRow(Intent intent) {
        String name = intent.getStringExtra("internal_name");
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if (intent.getBooleanExtra("reg_receiver_flag", false)) {
            ContentValues values = new ContentValues();
            values.put(INTERNAL_NAME, name);
            values.put(ACTION_KEY, intent.getStringExtra("com.motorola.intent.extra.ACTION_KEY"));
            // The whole intent is kept so findRows can later read its "number" and "message"
            // extras.
            values.put(INTENT_URI, intent.toUri(0));
            // REPLACE lets a repeated registration update the numbers and message of the same
            // internal name.
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            db.delete(TABLE, INTERNAL_NAME + " = ?", new String[] { name });
        }
        Log.i(TAG, "Row " + name + " kept: " + intent.getBooleanExtra("reg_receiver_flag", false));
    }

    private void handlePhoneEvent(Intent intent) {
        if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            // Only the sender of the first part is answered, so a multipart message gets one
            // reply.
            if (messages != null && messages.length > 0) {
                autoReply(messages[0].getOriginatingAddress());
            }
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // The number may be null; findRows then returns no rows, so the call gets neither a
            // VIP ringer nor an auto reply.
            mRingingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            applyVipRinger(mRingingNumber);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // An answered call clears the number, so the IDLE after it sends no auto reply.
            mRingingNumber = null;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            // A call that rang and was not answered is a missed call
            if (mRingingNumber != null) autoReply(mRingingNumber);
            mRingingNumber = null;
            // Runs on every IDLE; it does nothing when no VIP default was kept.
            restoreVipRinger();
        }
    }

    /**
     * @return the intents of the rows of the action whose numbers hold this number
     */
    private List<Intent> findRows(String actionKey, String number) {
        List<Intent> rows = new ArrayList<Intent>();
        if (number == null) return rows;
        Cursor c = mDbHelper.getReadableDatabase().query(TABLE, new String[] { INTENT_URI },
                ACTION_KEY + " = ?", new String[] { actionKey }, null, null, null);
        try {
            while (c.moveToNext()) {
                Intent row = Intent.parseUri(c.getString(0), 0);
                String numbers = row.getStringExtra("number");
                if (numbers == null) continue;
                // A row may list several comma separated numbers, each trimmed before the loose
                // comparison.
                for (String listed : numbers.split(",")) {
                    if (PhoneNumberUtils.compare(listed.trim(), number)) {
                        rows.add(row);
                        // Stops at the first match, so a row listing the number twice is added
                        // once.
                        break;
                    }
                }
            }
        } catch (URISyntaxException e) {
            Log.e(TAG, "Bad row " + e.toString());
        } finally {
            c.close();
        }
        return rows;
    }

    private void autoReply(String number) {
        for (Intent row : findRows(AUTO_SMS_ACTION_KEY, number)) {
            // One message per matching row, so two rows listing the same number send two replies.
            sendSms(number, row.getStringExtra("message"), null);
        }
    }

    /**
     * Rings a call from a VIP number with the ringer of its row, keeping the ringer it replaces.
     */
    private void applyVipRinger(String number) {
        List<Intent> rows = findRows(VipRinger.VIP_RINGER_ACTION_KEY, number);
        if (rows.isEmpty()) return;
        // When several rows list the number, only the first one's ringer is used.
        Intent ringer = rows.get(0);
        // Without the quick setting action, VipRinger applies the ringer of the intent
        ringer.setAction(null);
        VipRinger vipRinger = new VipRinger();
        // Cleared before the call so a flag left by an earlier call cannot stop this call's
        // restore.
        Persistence.removeValue(this, "vip_no_revert");
        vipRinger.setState(this, ringer);
        // The presence of this value marks a VIP call in progress; restoreVipRinger reads it back
        // as ringerMode::vibrateSetting::ringerVolume.
        Persistence.commitValue(this, VIP_DEFAULT, vipRinger.getDefaultSetting(this));
        VipRinger.registerForSettingChangesDuringCall(this);
    }

    /**
     * Restores the ringer that a VIP call replaced, unless the user changed it during the call.
     */
    private void restoreVipRinger() {
        // Removing the default makes the restore happen once; a later IDLE finds nothing.
        String[] defaults = Persistence.removeValues(this, VIP_DEFAULT);
        if (defaults == null) return;
        VipRinger.deregisterFromSettingChangesDuringCall(this);
        // The flag is removed here too, so it applies to this call only.
        if (Persistence.removeValues(this, "vip_no_revert") != null) return;
        // ringerMode::vibrateSetting::ringerVolume
        String[] setting = defaults[0].split("::");
        int mode = Integer.parseInt(setting[0]);
        Intent restore = new Intent();
        restore.putExtra("RINGER_MODE", mode);
        // The vibrate setting is stored as an int but sent as a flag that is true only for
        // VIBRATE_SETTING_ON.
        restore.putExtra("VIB_CHECK_STATUS", Integer.parseInt(setting[1]) == AudioManager.VIBRATE_SETTING_ON);
        restore.putExtra("RINGER_VOLUME", Integer.parseInt(setting[2]));
        restore.putExtra("MODE_STRING", VipRinger.convertRingerModeToString(mode));
        new VipRinger().setState(this, restore);
    }

    /**
     * Sends the message to each of the comma separated numbers, and the status when a status
     * intent is given.
     */
    private void sendSms(String numbers, String message, Intent statusIntent) {
        boolean status = true;
        String exception = null;
        try {
            SmsManager smsManager = SmsManager.getDefault();
            // A null numbers string throws inside the try and is reported as a failure. A failure
            // part way leaves the earlier numbers already sent.
            for (String number : numbers.split(",")) {
                smsManager.sendTextMessage(number.trim(), null, message, null, null);
            }
        } catch (Exception e) {
            Log.e(TAG, "Sending SMS failed " + e.toString());
            status = false;
            exception = e.toString();
        }
        StatelessActionHelper.sendActionStatus(this, statusIntent, status, exception);
    }
}
