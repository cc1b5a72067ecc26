/*
 * Performs one-shot rule actions delivered as QUICK_ONESHOT broadcasts. onReceive picks a handler
 * by action key and request type. Each handler fills a fresh ReturnValues with success, debug
 * text, a route label and any exception text, and onReceive then reports that outcome. Auto-SMS
 * requests go to DatabaseUtilityService for every request type, with the receiver flag true only
 * for type 0. Other actions run only for type 1 if they are end-of-rule actions, and type 0
 * otherwise. Status normally goes out through StatelessActionHelper.sendActionStatus. A successful
 * SMS hand-off only writes a debug record, because the service is given its own status intent.
 */
package com.motorola.contextual.actions;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.contextual.smartrules.R;

import java.net.URISyntaxException;
import java.security.SecureRandom;

/**
 * Broadcast receiver for Stateless actions
 */
public class StatelessActionReceiver extends BroadcastReceiver implements Constants {
    //String constants
    private static final String TAG = "QA" + StatelessActionReceiver.class.getSimpleName();

    /**
     * Scheme prefixes used to normalize website URLs and to retry a failed http launch as https.
     */
    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";
    private static final String AUDIO_MIME_TYPE = "audio/*";
    /**
     * MIME type set on the ACTION_SEND intent built by sendEmail.
     */
    private static final String EMAIL_MIME_TYPE = "plain/text";

    /**
     * Per-request result holder. status maps to "Success" or "Failure", dbgString becomes debug
     * info, and exceptionString goes into the status broadcast. toFrom is read only on the
     * debug-only path in onReceive.
     */
    private static class ReturnValues {
        boolean status;
        String toFrom;
        String dbgString;
        String exceptionString;
    }

    /**
     * This function handles the intents for stateless actions broadcast by the manager.
     *
     * @param context is the context
     * @param intent is the intent recieved for performing stateless actions
     */
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();

        // A broadcast without an action is ignored, with no status or debug record.
        if (intentAction == null) {
            Log.w(TAG, "Null intent or action");
            return;
        }

        if (intentAction.equals("com.motorola.intent.action.QUICK_ONESHOT")) {
            String debugReqResp = Utils.generateReqRespKey();
            String ruleKey = intent.getStringExtra("com.motorola.contextual.smartrules.rulekey");
            // A missing type reads as -1. That matches neither 0 nor 1, so non-SMS actions are
            // dropped silently, while auto SMS treats -1 like a rule-end request.
            int reqType = intent.getIntExtra("com.motorola.contextual.smartrules.REQUEST_TYPE",-1);
            String actionKey = intent.getStringExtra("com.motorola.intent.extra.ACTION_KEY");
            // Chooses which request type triggers the action: 1 if the action runs when the rule
            // ends, 0 otherwise.
            boolean ruleEnd = intent.getBooleanExtra("com.motorola.intent.extra.WHEN_RULE_ENDS", false);

            Log.i(TAG, "Starting service");
            ReturnValues retValues = new ReturnValues();
            // With no action key, handling stops after this log, and no status is broadcast.
            if (actionKey == null) {
                Log.e(TAG, "Null Action Key");
            } else {
                boolean sendFinalStatus = true;
                if(actionKey.equals(AUTO_SMS_ACTION_KEY)) {
                    // Type 0 (rule start) writes the "in" record and asks the service to create
                    // the receiver. Any other value, including -1, asks it to remove the receiver,
                    // with no "in" record.
                    if(reqType == 0) {
                        //Initialize request type to Rule started state
                        Utils.writeToDebugViewer(context, ruleKey, "in",
                                "MM to QA", "", debugReqResp, "", actionKey);
                        retValues = updateAutoSmsReceiver(context, intent, true);
                    } else {
                        //Request type type rule ends state
                        retValues = updateAutoSmsReceiver(context, intent, false);
                    }
                } else if (reqType == (ruleEnd?1:0)) {
                    Utils.writeToDebugViewer(context, ruleKey, "in",
                            "MM to QA", "", debugReqResp, "", actionKey);
                    if (actionKey.equals(LAUNCH_APP_ACTION_KEY)) {
                        retValues = launchApplication(context, intent);
                    } else if (actionKey.equals(NOTIFICATION_ACTION_KEY)) {
                        retValues = sendNotification(context, intent);
                    } else if (actionKey.equals(WEBSITE_ACTION_KEY)) {
                        retValues = launchWebsite(context, intent);
                    } else if (actionKey.equals(EMAIL_ACTION_KEY)) {
                        retValues = sendEmail(context, intent);
                    } else if (actionKey.equals(SMS_ACTION_KEY)) {
                        retValues = sendSms(context, intent, ruleKey, reqType,debugReqResp);
                        // A successful SMS hand-off leaves status to the service's status intent,
                        // so only failures are reported from here.
                        sendFinalStatus = retValues.status ? false : true;
                    } else if (actionKey.equals(PLAYSONG_ACTION_KEY)) {
                        retValues = playSong(context, intent);
                    } else if (actionKey.equals(PLAYLIST_ACTION_KEY)) {
                        retValues = playPlaylist(context, intent);
                    } else {
                        Log.w(TAG, "Unrecognized action");
                        // An unknown key returns after the "in" record was already written, so no
                        // "out" record or status follows.
                        return;
                    }
                } else {
                    //Avoid pending status event for not matching request type
                    return;
                }
                // Final status path. The helper broadcasts EXEC_STATUS and writes the "out" record
                // with its own fixed "QA to MM" label.
                if (sendFinalStatus) {
                    StatelessActionHelper.sendActionStatus(context,
                            actionKey,
                            retValues.status ? "Success" : "Failure",
                                    ruleKey,reqType,retValues.exceptionString,retValues.dbgString,debugReqResp);
                } else {
                    // Debug-only path, reached only after a successful SMS hand-off, labelled with
                    // the handler's toFrom ("QA to FW").
                    Utils.writeToDebugViewer(context,ruleKey, "out", retValues.toFrom, retValues.dbgString, debugReqResp, retValues.status ? "Success" : "Failure",actionKey);
                }
                Log.i(TAG, " dbgString is "+retValues.dbgString + " : "+actionKey);
            }
        }
    }

    /**
     * Opens the specified URL in a browser.
     *
     * @param ctx is the context
     * @param intent is the intent received for launch website
     */
    private ReturnValues launchWebsite(Context ctx, Intent intent) {
        ReturnValues retValues = new ReturnValues();
        retValues.status = true;
        String url = intent.getStringExtra("url");
        Log.i(TAG, "Website url is "+url);
        retValues.dbgString = url;
        retValues.toFrom = "QA to MM";
        if (url != null) {
            if (!url.startsWith(HTTP_PREFIX) && !url.startsWith(HTTPS_PREFIX)) {
                url = new StringBuilder().append(HTTP_PREFIX).append(url).toString();
            }
        }
        launchBrowserIntent(ctx, url, retValues);
        if (! retValues.status && url != null && url.startsWith(HTTP_PREFIX)) {
            url = new StringBuilder().append(HTTPS_PREFIX).append(url.substring(HTTP_PREFIX.length())).toString();
            Log.i(TAG, " URl is "+url);
            launchBrowserIntent(ctx, url, retValues);
        }
        return retValues;
    }

    /**
     * Opens the specified URL in a browser.
     * @param ctx the Context
     * @param url the Url
     * @param retValues Return values to update properly.
     *
     */
    private void launchBrowserIntent(Context ctx ,String url,ReturnValues retValues) {
        // Any exception from parsing or starting the activity is caught and marks failure. Success
        // clears exceptionString, so a retry that succeeds leaves no stale error from the first
        // attempt.
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            browserIntent.setData(Uri.parse(url));
            ctx.startActivity(browserIntent);
            retValues.status = true;
            retValues.exceptionString = null;
        } catch (Exception exception) {
            retValues.status = false;
            retValues.exceptionString = exception.toString();
            Log.e(TAG, "Exception received while launching URI :"+exception.toString());
        }
    }


    /**
     * Launches the application.
     *
     * @param ctx is the context
     * @param actionIntent is the intent to be received for launch application
     */
    private ReturnValues launchApplication(Context ctx, Intent actionIntent) {
        ReturnValues retValues = new ReturnValues();
        String comp;

        // Starts as a failure; only a completed startActivity sets success.
        retValues.status = false;
        retValues.toFrom = "QA to MM";
        retValues.exceptionString = null;

        // Try and get an Intent URI for the launch.
        String actionUri = actionIntent.getStringExtra("app_uri");

        // A non-empty app_uri takes precedence over the comp/app_name fallback. An empty string is
        // treated like a missing one.
        if (actionUri != null && actionUri.length() != 0) {
            try {
                Intent intent = Intent.parseUri(actionUri, 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                retValues.dbgString = actionUri;
                Log.i(TAG, "Launch app "+retValues.dbgString);
                // Resolving first lets launches of activities that are not exported be refused. If
                // nothing resolves, startActivity is still tried, and its exception is caught
                // below.
                ResolveInfo ri = ctx.getPackageManager().resolveActivity(intent, 0);
                if (ri != null && ri.activityInfo != null && !ri.activityInfo.exported) {
                    Log.e(TAG, "actionUri passed refers to a non exported activity! "+ actionUri);
                    // This refusal sets no exceptionString, so the status broadcast carries a null
                    // exception.
                    retValues.status = false;
                } else {
                    ctx.startActivity(intent);
                    retValues.status = true;
                }
            } catch (URISyntaxException e) {
                // if actionUri passed is not valid
                Log.e(TAG, "actionUri passed is invalid! "+ actionUri);
                // The syntax error is caught ahead of the general handler; both record the
                // exception text as the failure reason.
                e.printStackTrace();
                retValues.status = false;
                retValues.exceptionString = e.toString();
            } catch (Exception e) {
                // if actionUri passed cannot be started
                Log.e(TAG, "actionUri passed cannot be started! "+ actionUri);
                e.printStackTrace();
                retValues.status = false;
                retValues.exceptionString = e.toString();
            }
        } else {
            // Try and fall back on the appName and component name for the launch.
            comp = actionIntent.getStringExtra("comp");
            retValues.dbgString = actionIntent.getStringExtra("app_name");
            Log.i(TAG, "Launch app "+retValues.dbgString);
            if (comp != null) {
                ComponentName cn = ComponentName.unflattenFromString(comp);
                Intent launch = new Intent(Intent.ACTION_MAIN, null);
                launch.addCategory(Intent.CATEGORY_LAUNCHER);
                launch.setComponent(cn);
                // A component that no longer resolves is reported with the localized missing-item
                // message instead of an exception string.
                if (ctx.getPackageManager().resolveActivity(launch, 0) != null) {
                    launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(launch);
                    retValues.status = true;
                } else {
                    retValues.exceptionString = ctx.getString(R.string.error_item_missing);
                    Log.e(TAG, "App to be launched has been uninstalled");
                    retValues.status = false;
                }
            }
        }
        return retValues;
    }

    /**
     * Sends a notification to user.
     *
     * @param ctx is the context
     * @param actionIntent is the intent to send a notification
     */
    private ReturnValues sendNotification(Context ctx, Intent actionIntent) {

        ReturnValues retValues = new ReturnValues();
        // Success is set up front, and no later step in this method changes it.
        retValues.status = true;
        retValues.toFrom = "QA to MM";

        String note = actionIntent.getStringExtra("message");
        retValues.dbgString = note;
        Log.i(TAG, "Set notification "+note);
        boolean doSound = actionIntent.getBooleanExtra("sound", false);
        boolean doVibrate = actionIntent.getBooleanExtra("vibrate", false);

        // The icon to use in the notification bar
        int icon = R.drawable.stat_notify_sr_notification;

        // Text to be shown in the ticker
        CharSequence tickerText = note;

        // Notification time
        long when = System.currentTimeMillis();

        // Title text in the expanded part of the notification
        CharSequence contentTitle = ctx.getString(R.string.notification_title);

        // Detailed message in the expanded part
        CharSequence contentText = note;

        // The content intent wraps a blank Intent, so the notification carries no target of its
        // own.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new Notification(icon, tickerText, when);
        notification.setLatestEventInfo(ctx, contentTitle, contentText, contentIntent);
        // Defaults are reset and then only the requested sound and vibrate bits are OR'd in.
        // FLAG_AUTO_CANCEL clears the notification when it is tapped.
        notification.defaults = 0;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        if (doVibrate) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (doSound) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        // Generate a random id for the notification
        SecureRandom random = new SecureRandom();
        // A random id, which may be negative, keeps each notification from replacing an earlier
        // one that used the same id.
        int notifyId = random.nextInt();
        // This replaces the message set above, so the debug record shows the notification id
        // rather than the text.
        retValues.dbgString = Long.toString(notifyId);
        NotificationManager notifMgr = (NotificationManager) ctx
        .getSystemService(Context.NOTIFICATION_SERVICE);
        notifMgr.notify(notifyId, notification);
        retValues.exceptionString = null;
        return retValues;
    }

    /**
     * Plays a song from the music app
     *
     * @param ctx is the context of the calling component
     * @param actionIntent is the intent which separates play song checkbox from each other
     */
    private ReturnValues playSong(Context ctx, Intent actionIntent) {
        ReturnValues retValues = new ReturnValues();
        retValues.status = false;
        retValues.toFrom = "QA to MM";
        String songId = actionIntent.getStringExtra("com.motorola.intent.extra.songid");
        retValues.dbgString = actionIntent.getStringExtra("com.motorola.intent.extra.SETTING_STRING");
        Log.i(TAG, "Playing song :"+retValues.dbgString);

        // The song URI is the external audio content URI plus "/" plus the song id. A missing
        // songid becomes the literal text "null" in the path.
        Uri fileUri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI+"/"+songId);
        // The presence check alone decides status. Missing media returns a failure with a null
        // exceptionString and no launch attempt.
        retValues.status =  Utils.isMediaPresent(ctx,fileUri);
        if(retValues.status){
            try{
                Intent playIntent = new Intent(Intent.ACTION_VIEW);
                playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                playIntent.setDataAndType(fileUri, AUDIO_MIME_TYPE);
                ctx.startActivity(playIntent);
                retValues.exceptionString = null;
            }catch(Exception exception){
                retValues.status = false;
                retValues.exceptionString = exception.toString();
                Log.e(TAG, "Exception while playing song "+ retValues.dbgString + " : "+exception.toString());
            }
        }
        return retValues;
    }


    /**
     * Plays a playlist from the music app
     *
     * @param ctx is the context of the calling component
     * @param actionIntent is the intent which separates play playlist checkbox from each other
     */
    private ReturnValues playPlaylist(Context ctx, Intent actionIntent) {

        ReturnValues retValues = new ReturnValues();
        retValues.status = false;
        retValues.toFrom = "QA to MM";
        String playlistId = actionIntent.getStringExtra("com.motorola.intent.extra.playlistid");
        retValues.dbgString = actionIntent.getStringExtra("com.motorola.intent.extra.SETTING_STRING");
        Log.i(TAG, "Playing playlist :"+retValues.dbgString);

        Uri fileUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        // Looks the playlist id up against the external playlists URI before any launch.
        retValues.status = Utils.isPlaylistPresent(ctx, fileUri, playlistId);

        if(retValues.status){
            try{
                Intent playlistIntent = new Intent(Intent.ACTION_VIEW);
                playlistIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String type = "vnd.android.cursor.dir/playlist";
                // Empty data with the playlist directory MIME type. The id travels as the
                // "playlist" extra, and String.valueOf turns null into "null".
                playlistIntent.setDataAndType(Uri.EMPTY,type);
                playlistIntent.putExtra("playlist", String.valueOf(playlistId));
                ctx.startActivity(playlistIntent);
                retValues.exceptionString = null;
            }catch(ActivityNotFoundException exception){
                retValues.status = false;
                // No activity can play the playlist
                retValues.exceptionString = ctx.getString(R.string.error_item_missing);
                Log.e(TAG, "Exception while playing playlist "+ retValues.dbgString + " : "+exception.toString());
            }catch(Exception exception){
                retValues.status = false;
                retValues.exceptionString = exception.toString();
                Log.e(TAG, "Exception while playing playlist "+ retValues.dbgString + " : "+exception.toString());
            }
        }
        return retValues;
    }

    /**
     * Signals the DatabaseUtilityService to perform the required action on the
     * database row.
     *
     * @param context is the context
     * @param intent is the intent to be performed
     * @param createReceiver indicates if receiver should be created
     */
    private ReturnValues updateAutoSmsReceiver(Context context,Intent intent,boolean createReceiver) {
        ReturnValues retValues = new ReturnValues();
        // Always reports success, because the service is only started here and its result is not
        // awaited.
        retValues.status = true;
        retValues.toFrom = "QA to MM";
        String intName = intent.getStringExtra("internal_name");
        retValues.dbgString =intName;
        Intent serviceIntent = new Intent(context, DatabaseUtilityService.class);
        serviceIntent.putExtra("intent_action", intent.getAction());
        serviceIntent.putExtra("reg_receiver_flag", createReceiver);
        // Added after the action name and flag, so incoming extras with the same names would
        // override them.
        serviceIntent.putExtras(intent);
        context.startService(serviceIntent);
        return retValues;
    }

    /**
     * Sends an email.
     *
     * @param ctx is the context
     * @param actionIntent is the intent to be performed
     */
    private ReturnValues sendEmail(Context ctx, Intent actionIntent) {

        ReturnValues retValues = new ReturnValues();
        retValues.status = true;
        retValues.toFrom = "QA to MM";
        // The "id" extra is the single recipient address, and it is also used as the debug text.
        String id = actionIntent.getStringExtra("id");
        retValues.dbgString  = id;
        retValues.exceptionString = null;
        Log.i(TAG, "Sending Email to "+id);
        String subject = actionIntent.getStringExtra("subject");
        String text = actionIntent.getStringExtra("message");


        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType(EMAIL_MIME_TYPE);
        i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{id});
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        i.putExtra(android.content.Intent.EXTRA_TEXT, text);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Only ActivityNotFoundException is caught; it turns the preset success into failure.
        try {
            ctx.startActivity(i);
        } catch (ActivityNotFoundException exception) {
            retValues.status = false;
            retValues.exceptionString = exception.toString();
        }

        return retValues;
    }

    /**
     * Sends an SMS.
     *
     * @param context is the context
     * @param actionIntent is the intent to be performed
     */
    private ReturnValues sendSms(Context context, Intent actionIntent , String ruleName,int requestType,String debugReqResp) {
        ReturnValues retValues = new ReturnValues();
        retValues.status = true;

        // A null number fails with the localized "address not configured" message, and the service
        // is not started.
        String numbers = actionIntent.getStringExtra("number");
        retValues.dbgString = numbers;
        Log.i(TAG, "Sending Message to Number "+numbers);
        retValues.toFrom = "QA to MM";
        try{
            if(numbers != null) {
                Intent serviceIntent = new Intent(context, DatabaseUtilityService.class);
                serviceIntent.putExtra("intent_action", actionIntent.getAction());
                serviceIntent.putExtras(actionIntent);
                // Has the rule key, request type, debug key and action key extras that the
                // intent-based StatelessActionHelper.sendActionStatus reads, but no status or
                // exception extra yet.
                Intent status_intent = new Intent("com.motorola.intent.action.EXEC_STATUS");
                status_intent.putExtra("com.motorola.contextual.smartrules.rulekey", ruleName);
                status_intent.putExtra("com.motorola.contextual.smartrules.REQUEST_TYPE", requestType);
                status_intent.putExtra(EXTRA_DEBUG_REQRESP, debugReqResp);
                status_intent.putExtra("com.motorola.intent.extra.ACTION_KEY", SMS_ACTION_KEY);
                serviceIntent.putExtra("status_intent", status_intent);
                context.startService(serviceIntent);
                // The route label changes only after a successful hand-off. onReceive then writes
                // just a debug record under it.
                retValues.toFrom = "QA to FW";
            } else {
                retValues.status = false;
                retValues.exceptionString = context.getString(R.string.address_not_configured);
            }
        } catch (Exception exception) {
            // Any exception while building or starting the service request becomes a failure,
            // which onReceive reports through the helper.
            exception.printStackTrace();
            retValues.status = false;
            retValues.exceptionString = exception.toString();
        }
        return retValues;
    }
}
