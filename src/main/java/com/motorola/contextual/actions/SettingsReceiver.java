package com.motorola.contextual.actions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives broadcasts on system event changes and takes the required actions 
 * per Action.
 * 
 */
public class SettingsReceiver extends
		BroadcastReceiver implements Constants {
	/* Tag used for debugging/logging */
	private static final String TAG = "QA" + SettingsReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context appContext, Intent intent) {		
		if (intent == null || intent.getAction() == null) {
			Log.w(TAG, "Null intent or action");
			return;
		}
		
		String action = intent.getAction();
		Log.i(TAG, "In onReceive to handle " + action);
		
		/* Default origin is User with a freshly generated Request Response Key */
		String origin = "User";
		// The user origin and the fresh key are used for the debug entry when no pending request
		// replaces them.
		String reqRespKey = Utils.generateReqRespKey();
		
		boolean publishedSettingChange = false;
		
		StatefulActionInterface sai = StatefulActionHelper.convertBroadcastActionToActionInterface(appContext, action);
		
		if (sai == null) {
			/* Unsupported broadcast */
			Log.w(TAG, "Unrecognized setting change");
		} else {
			/* Someone changed an Action's state */
			String actionKey = sai.getActionKey();
			StatefulActionInterface.Status status = sai.handleSettingChange(appContext, intent);
			// Only a settled SUCCESS or FAILURE is reported; TRANSIENT and NO_CHANGE wait for a
			// later broadcast.
			if (status.equals(StatefulActionInterface.Status.SUCCESS) || status.equals(StatefulActionInterface.Status.FAILURE)) {

				String actionState = sai.getSettingString(appContext);
				// The pending request for this key is removed here, so a later change to the same
				// setting will not be reported to it again; the array is read as origin, request
				// key, request id.
				String[] originAndRequestIdStatus = Persistence.removeValues(appContext, actionKey);
				
				Log.i(TAG, "Status.SUCCESS or Status.FAILURE : " + originAndRequestIdStatus);
				
				/* Was it from the MM with a request Id attached ? */
				if (originAndRequestIdStatus != null) {
					origin = originAndRequestIdStatus[0];
					reqRespKey = originAndRequestIdStatus[1];
					
					/* Get the persisted default uri source and default setting string */
					String[] defaults = Persistence.removeValues(appContext, actionKey + "-default");
					
					/*  Get the default action state */
					String defUri = null;
					String previousActionState = null;

					// Without a persisted default both stay null and the status is still sent.
					if (defaults != null) {
						/* Get the previous action state */
						defUri = sai.getDefaultUri(defaults[0]);
						previousActionState = defaults[1];
					}
					
					/* Send a success / failure status */
                    StatefulActionHelper.sendActionStatus(appContext, actionKey,
                            (status.equals(StatefulActionInterface.Status.SUCCESS)) ? "Success" : "Failure",
                            origin, actionState, defUri, previousActionState,
                            Integer.parseInt(originAndRequestIdStatus[2]));
                    Log.i(TAG, "sendActionStatus : " + actionKey + " : " + origin + " : " + defUri); 
				} else if (Persistence.retrieveValue(appContext, actionKey + "-monitor") != null) {
					/* Must have been from the user, send a onSettingsChange */
					StatefulActionHelper.sendSettingsChange(appContext, actionKey, sai.getActionString(appContext), actionState);
					publishedSettingChange = true;
                    Log.i(TAG, "sendSettingsChange : " + actionKey + " : " + actionState);
				}
				
				/* Write to debug viewer */
				if ((originAndRequestIdStatus != null) || publishedSettingChange) {
					Utils.writeToDebugViewer(appContext, origin, "out", "QA to MM",
							sai.getState(appContext), reqRespKey, (status
									.equals(StatefulActionInterface.Status.SUCCESS)) ? "Success" : "Failure",actionKey);
				}
			} else {
				/* Wait for notification on the actual setting change */
				Log.i(TAG, "Transient state or action status already sent");
			}
		}
	}
}
