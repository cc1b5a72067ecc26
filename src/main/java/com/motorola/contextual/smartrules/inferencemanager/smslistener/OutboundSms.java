package com.motorola.contextual.smartrules.inferencemanager.smslistener;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;

import com.motorola.contextual.smartrules.inferencemanager.ruleinferer.Constants;
import com.motorola.contextual.smartrules.inferencemanager.ruleinferer.InferenceUtils;

/**
 * Captures the outgoing SMS and broadcasts it
 */
public class OutboundSms implements Constants.InferenceConstants {

    private static String TAG = OutboundSms.class.getSimpleName();

    private static OutboundSmsContentObserver outboundSmsObserver = null;
    private static Context mContext = null;
    /** _id of the last sent message broadcast, so that a later change of the db does not send it again */
    private static long lastSentSmsId = -1;

    /**
     * Method to register content observer for sms db
     * @param context
     * @param tagLocal - tag used for logging
     */
    final static synchronized void registerContentObserverForSmsDB(final Context context, final String tagLocal) {
        // Only the first call registers, so later calls keep the first caller's context and tag.
        if (outboundSmsObserver == null) {
            // From here on every log line in this class uses the caller's tag.
            TAG = tagLocal;
            mContext = context;
            // The Handler binds to the calling thread's Looper, so onChange is delivered on that
            // thread.
            outboundSmsObserver = new OutboundSmsContentObserver(new Handler());
            mContext.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, outboundSmsObserver);
        } else {
            Log.w(TAG, "Observer already registered");
        }
    }

    /**
     * @param id _id of the newest message, a sent one
     * @return true if it is newer than the last sent message broadcast, which it then becomes
     */
    private static synchronized boolean isNewSentSms(long id) {
        // Ids at or below the last one broadcast are rejected, so repeated change notifications
        // for the same message send it once. Starting at -1 lets the first id of 0 or more
        // through.
        if (id <= lastSentSmsId) return false;
        lastSentSmsId = id;
        return true;
    }


    /**
     * Content Observer class to observe SMS db
     */
    final static class OutboundSmsContentObserver extends ContentObserver {
        public OutboundSmsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Each change starts its own thread so the query runs off the observer's thread.
            // Workers may overlap, and the synchronized id check lets only one broadcast a given
            // message.
            Thread t = new Worker(mContext);
            t.setPriority(Thread.NORM_PRIORITY - 1);
            t.start();
        }

        /**
         * Worker class to handle sms db changes
         *
         */
        private static class Worker extends Thread {
            private Context workerContext = null;
            private static final String ADDRESS = "address";

            Worker(Context context) {
                // The application context outlives the caller's context.
                workerContext = context.getApplicationContext();
            }

            /**
             * Run method which sends the outgoing SMS intent
             */
            @Override
            public void run() {
                sendOutboundSmsIntent();
            }

            /**
             * Method which broadcasts the outgoing SMS intent
             */
            private void sendOutboundSmsIntent() {
                Uri smsUri = Uri.parse("content://sms/");
                Cursor cur = null;
                try {
                    cur = workerContext.getContentResolver().query(smsUri, null, null, null, null);
                    if (cur != null) {
                        // Only the first row is examined. On an empty cursor the reads below
                        // throw, which the catch logs.
                        cur.moveToNext();
                        String protocol = cur.getString(cur.getColumnIndex("protocol"));
                        String type = cur.getString(cur.getColumnIndex("type"));
                        //Check if it is sms based on protocol NULL and it is sent message based on type 2, not yet broadcast
                        if ((protocol == null && type.equals("2")) && isNewSentSms(cur.getLong(cur.getColumnIndex("_id")))) {
                            String p = cur.getString(cur.getColumnIndex(ADDRESS));
                            if (p != null) {
                                //if addr contains '-' characters, remove all
                                p = InferenceUtils.removeCharacter(p, '-');
                                //if addr contains '+' characters, remove all
                                p = InferenceUtils.removeCharacter(p, '+');
                                p = InferenceUtils.rTrimCharacters(p, 10);
                                // NO_NAME is returned when the lookup finds nothing or fails.
                                String displayName = getDisplayNameFromContacts(workerContext, p);
                                Intent outgoingIntent = new Intent();
                                outgoingIntent.setAction(OUTBOUND_SMS_ACTION);
                                outgoingIntent.putExtra(ADDRESS, p);
                                outgoingIntent.putExtra(DISPLAY_NAME, displayName);
                                outgoingIntent.toURI();
                                workerContext.sendBroadcast(outgoingIntent);
                            } else {
                                Log.e(TAG, "Address not available in sms db");
                            }
                        }
                    } else {
                        Log.e(TAG, "Unable to fetch cursor for SMS content observer");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception while sending outbound SMS intent " + e.getMessage());
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }
            }

            /**
             * Method to get display name from contact DB for a phone number
             * @param ctx - context of the caller function
             * @param personId - phone number
             * @return completeDisplayName - display name
             * Columns to be fetched (display name, id)
             */
            private String getDisplayNameFromContacts(Context ctx, String personId) {
                // This default is returned when the cursor is null, empty or the query throws.
                String completeDisplayName = NO_NAME;
                // Projection of the columns to be fetched from contacts db
                String[] projection = new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID };
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(personId));
                Cursor cursor = null;
                try {
                    cursor = ctx.getContentResolver().query(uri, projection, null, null, null);
                    // With several matching contacts, only the first row's name is used.
                    if(cursor != null && cursor.moveToFirst()) {
                        completeDisplayName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    }else{
                        Log.e(TAG,"cursor null in getDisplayNameFromContacts or No records exist");
                    }
                } catch (Exception e) {
                    Log.e(TAG,"Exception in getDisplayNameFromContacts");
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return completeDisplayName;
            }

        }
    }
}
