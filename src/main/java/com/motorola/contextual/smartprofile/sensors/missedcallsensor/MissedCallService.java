/*
 * Turns call-log activity into two broadcasts. When a call-log entry is added, it reads the newest
 * call-log row and, if that row is a missed call, broadcasts the missed-call action with the
 * number cut to its last ten digits. It also registers one process-wide ContentObserver on the
 * call log, on the first add-entry or init-complete intent. On every call-log change, that
 * observer looks at the newest missed call and broadcasts the user-seen action if the call is no
 * longer flagged new. The static handler and observer are shared across service instances, and the
 * handler has to exist before the observer is built.
 */
package com.motorola.contextual.smartprofile.sensors.missedcallsensor;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.motorola.contextual.smartprofile.Constants;
import com.motorola.contextual.smartrules.db.DbSyntax;

/**
 * The purpose of this service is to check for any missed calls and then send broadcast to the MissedCallVsensor
 *
 */
public class MissedCallService extends IntentService implements Constants, DbSyntax {


    private static final String TAG = MissedCallService.class.getSimpleName();
    private static final String VSM_INIT_COMPLETE = "com.motorola.contextual.virtualsensor.manager.INIT_COMPLETE";
    private static final String ACTION_CALLS_TABLE_ADD_ENTRY = "com.android.phone.intent.action.CALLS_ADD_ENTRY";
    private static final String MISSED_CALL_INTENT_ACTION = "com.motorola.dummy.MissedCall";
    private static final String USER_SEEN_INTENT_ACTION = "com.motorola.missedcall.userseen";
    private static final String NUMBER_EXTRA = "incoming_number";
    /**
     * Static so it outlives each short-lived IntentService instance; staying non-null is what
     * keeps registration to once per process.
     */
    private static MissedCallContentObserver sCursorObserver;
    /**
     * Handed to the observer's constructor, so it must be assigned before the observer is created.
     */
    private static Handler sHandler;


    /**
    * Class constructor
    */
    public MissedCallService() {
        super("MissedCallService");
    }

    /**
    * Class constructor
    */
    public MissedCallService(String name) {
        super(name);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.i(TAG, " onDestroy");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, " onHAndleIntent ");
        if (intent == null) {
            Log.w(TAG, " Null intent received ");
            return;
        } else {
            final String action = intent.getAction();


            if (action != null)
            {
                if (action.equals(ACTION_CALLS_TABLE_ADD_ENTRY))
                {
                    Log.i(TAG,"Received CALLS_ADD_ENTRY");
                    // A quick check without the lock; the synchronized registration method checks
                    // again, so a race cannot register twice.
                    if(sCursorObserver == null)
                    {
                        registerContentObserverForUserSeenMc(getApplicationContext());
                    }
                    getMissedCallInfoAndPost(getApplicationContext());
                }
                else if (action.equals(VSM_INIT_COMPLETE))
                {
                    Log.i(TAG, "Received VSM_INIT_COMPLETE");
                    if(sCursorObserver == null)
                    {
                        registerContentObserverForUserSeenMc(getApplicationContext());
                    }
                }
           }
            else
            {
                Log.w(TAG, " Null intent received ");
                return;
            }
        }
    }


    /**
    * Registers ContentObserver for missed call.
    *
    *
    * @param applicationContext Context of this component
    */
    static final synchronized void registerContentObserverForUserSeenMc(Context applicationContext)
    {
        // The handler runs on the main looper: this service's own looper ends with the service.
        if(sHandler ==null)
        {
            sHandler = new Handler(applicationContext.getMainLooper());
        }
        if(sCursorObserver == null)
        {

            // sHandler is already set at this point, which the observer's constructor needs.
            sCursorObserver = new MissedCallContentObserver(applicationContext);
            // With notifyForDescendants true, a change to any row under the calls URI triggers
            // onChange.
            applicationContext.getContentResolver().registerContentObserver
            (android.provider.CallLog.Calls.CONTENT_URI, true, sCursorObserver);

            // Runs one check right away, so a missed call that was already seen at registration
            // time is reported without waiting for a change.
            sendCallListSeenIntent(applicationContext);
        }
    }


    /**
     * Monitors user activity on mobile phone for recent calls.
     *
     *
     * @param context the application context
     * @attention This will send a broadcast with USER_SEEN ACTION only if the last missed call is no longer marked as new
     */
    static final synchronized void sendCallListSeenIntent(Context context) {

            // Only the NEW flag is needed to decide whether the user has seen the call.
            final String[] EVENT_PROJECTION = {
                    CallLog.Calls.NEW,
            };
            Cursor callCursor = null;
            // Restricts the query to missed calls, e.g. "type = 3" for the MISSED_TYPE value.
            String selection = android.provider.CallLog.Calls.TYPE + " = " + android.provider.CallLog.Calls.MISSED_TYPE;

            // LIMIT 1 is appended to the sort order, so together with _ID DESC the query returns
            // only the newest row.
            String sortOrder = android.provider.CallLog.Calls._ID + " DESC LIMIT 1";

            Log.i(TAG,"Entering sendCallListSeenIntent");
            try {
                callCursor = context.getContentResolver()
                                                        .query(CallLog.Calls.CONTENT_URI,
                                                                EVENT_PROJECTION,
                                                                selection,
                                                               null,
                                                               sortOrder);

                if (callCursor != null) {
                    Log.i(TAG, "MissedCallContentObserver : number of rows"+callCursor.getCount());
                    // If there are no missed calls, the cursor is empty and nothing is broadcast.
                    if (callCursor.moveToFirst()) {

                        int colnumber = callCursor.getColumnIndexOrThrow(CallLog.Calls.NEW);
                        int mc_new = callCursor.getInt(colnumber);
                        Log.i(TAG, "MissedCallContentObserver : "+ mc_new);

                        // A NEW value of 0 means the newest missed call has been seen. Every later
                        // call-log change rereads this same row, so the user-seen broadcast can be
                        // sent many times for one call.
                        if (mc_new == 0) {
                            Log.i(TAG, "registerContentObserverForUserSeenMc - changed : ");
                                Intent userSeenIntent = new Intent();
                                userSeenIntent.setAction(USER_SEEN_INTENT_ACTION);
                                context.sendBroadcast(userSeenIntent);
                        }
                    }
                }
                else {
                    Log.e(TAG, "callCursor is null");
                }
           } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                if (callCursor != null && !callCursor.isClosed()) {
                    callCursor.close();
                }
            }
    }

    /**
     * Get all the details of the last call in the call log,if the last call was a missed call,
     * it will send a broadcast
     * @param context the application context
     *
     */

    private final void getMissedCallInfoAndPost(Context context)
    {
        Cursor callCursor = null;
        final String[] EVENT_PROJECTION = {
                CallLog.Calls.TYPE,
                CallLog.Calls.NUMBER,

        };

        try{
            // There is no selection, so this reads the newest row of any type; if that row is not
            // a missed call, nothing is sent.
            String sortOrder = android.provider.CallLog.Calls._ID + " DESC LIMIT 1";

            callCursor = context.getContentResolver()
                                                    .query(CallLog.Calls.CONTENT_URI,
                                                            EVENT_PROJECTION,
                                                            null,
                                                           null,
                                                           sortOrder);

            if (callCursor != null) {
                if (callCursor.moveToFirst()) {
                    int colnumber = callCursor.getColumnIndexOrThrow(CallLog.Calls.TYPE);
                    int type = callCursor.getInt(colnumber) ;


                   if(type == CallLog.Calls.MISSED_TYPE)
                   {
                       int numberColnumber = callCursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER);
                       String formatNumber = callCursor.getString(numberColnumber);
                       Log.i(TAG,"FormatNumber before fomrat : "+formatNumber);
                       // Drops formatting and post-dial characters, e.g. "+1 (555) 123-4567"
                       // becomes "+15551234567".
                       formatNumber = PhoneNumberUtils.extractNetworkPortion(formatNumber);
                       Log.i(TAG,"FormatNumber after format : "+formatNumber);

                       // Keeps only the trailing digits: "+15551234567" has 12 characters, so
                       // substring(2, 12) gives "5551234567". Numbers of ten characters or fewer,
                       // and null, pass through unchanged.
                       if(formatNumber != null && formatNumber.length() > MissedCallRuleConstants.MAX_SUPPORTED_DIGITS_IN_NUMBER){
                           formatNumber =  formatNumber.substring(formatNumber.length() - MissedCallRuleConstants.MAX_SUPPORTED_DIGITS_IN_NUMBER,formatNumber.length());
                       }

                       Log.i(TAG,"FormatNumber after strip : "+formatNumber);

                       Intent missedCallIntent = new Intent(MISSED_CALL_INTENT_ACTION);
                       // The extra can be null if the call log gave no number; this matches the
                       // incoming_number group in the rule pattern.
                       missedCallIntent.putExtra(NUMBER_EXTRA, formatNumber);

                       context.sendBroadcast(missedCallIntent);

                   }
                }
            } else {
                Log.e(TAG, "callCursor is null");
            }
      }
            catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                if (callCursor != null && !callCursor.isClosed()) {
                    callCursor.close();
                }
            }
    }
    /**
     * Calls back on the main-looper handler and repeats the user-seen check on each call-log
     * change, whatever selfChange is.
     */
    static final class MissedCallContentObserver extends ContentObserver{

        private Context mContext;

        MissedCallContentObserver(Context context){
            // Reads the static handler at construction time, which is why registration sets
            // sHandler before it creates this observer.
            super(sHandler);
            mContext = context;
        }

        @Override
        public void onChange(boolean selfChange) {

            super.onChange(selfChange);
            Log.i(TAG, "onChange");
            // This is a static synchronized method, so it shares a lock with registration and the
            // two never run at the same time.
            sendCallListSeenIntent(mContext);

        }


    }
}
