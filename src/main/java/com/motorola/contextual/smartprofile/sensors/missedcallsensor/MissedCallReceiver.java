/*
 * Forwards each received broadcast to MissedCallService by starting it with an intent that carries
 * the same action; the receiver does no other work.
 */
package com.motorola.contextual.smartprofile.sensors.missedcallsensor;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.contextual.smartprofile.Constants;

/**
 * Missed call broadcast receiver
 *
 */
public class MissedCallReceiver extends BroadcastReceiver implements Constants {

	private static final String TAG = MissedCallReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "Received Broadcast");

        if(intent ==null){
        	Log.w(TAG, " Null intent received ");
        } else {
		   // Only the action is copied, so the broadcast's extras are not passed on. startService
		   // returns null when the service cannot be found, and that case is logged.
		   Intent svc = new Intent(context, MissedCallService.class);
		   svc.setAction(intent.getAction());
		   // Start the service
		   ComponentName compName = context.startService(svc);
		   
		    if(compName == null){
		       Log.e(TAG, " Start service failed for : " + MissedCallService.class.getSimpleName());
		    }
		}
	}
}
