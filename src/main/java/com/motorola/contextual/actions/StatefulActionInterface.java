package com.motorola.contextual.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * This interface is to be implemented for all stateful actions.
 * All action templates that have a persisted state should implement this interface.
 * 
 *
 */
public interface StatefulActionInterface {
	
	/**
	 * Enum defining the Status of relaying the request to the Settings
	 *
	 */
	public enum Status {
		/* Action send notification returned a Success */
		SUCCESS,
		/* Action send notification returned a Failure */
		FAILURE,
		/* Action is attempting to reach a desired state, subsequent status notification might be sent */
		TRANSIENT,
		/* Action state is not going to change */
		NO_CHANGE
	};
	
	/**
	 * Called to get the key string for this action
	 * This key would be used for managing the action subsequently (persisting state, unregister receivers, etc)
	 * 
	 * @return {@link String} the unique key representing this action
	 */
	public String getActionKey();
	
	/**
	 * To get the broadcast action string of this action
	 */
	public String getBroadcastAction();
	
	/**
	 * Sets the new state of an action setting
	 * All actions, that carry a state or return state information should implement this method
	 * 
	 * @param appContext {@link Context}
	 * @param data {@link Intent} from an action
	 * @return true if successful, false if not
	 */
	public boolean setState(Context appContext, Intent data);
	
	/**
	 * Handles a Phone State change
	 * No change to the action state is expected, just perform any required actions for reactivation upon state change. 
	 * This would normally be where any required receivers or flags are registered
	 * 
	 * @param appContext {@link Context}
	 * @param data {@link String} Phone state
	 * @return true if successful, false if not
	 */
	public boolean handlePhoneState(Context appContext, String data);
	
	/**
	 * For a stateful action command, call getState.
	 * In case of a Rule being deactivated, get the default state for this setting.
	 * 
	 * @param appContext {@link Context}
	 * @return the current state
	 */
	public String getState(Context appContext);
	
	/**
	 * Register listeners for any changes that happen to the action/setting
	 * 
	 * @param appContext {@link Context} context to register the receiver from
	 */
	public void registerForSettingChanges(Context appContext);
	
	/**
	 * Deregister for changes that happen to the action/setting
	 * 
	 * @param appContext {@link Context} context to deregister the receiver
	 */
	public void deregisterFromSettingChanges(Context appContext);
	
	/**
	 * Get a human readable string format of the stateful action and any parameters
	 * 
	 * @param appContext {@link Context}
	 * @return Human readable action string
	 */
	public String getActionString(Context appContext);
	
	/**
	 * Get a human readable string format of the current state
	 * 
	 * @param appContext {@link Context}
	 * @return Human readable state string
	 */
	public String getSettingString(Context appContext);
	
	/**
	 * Get a human readable string format of the default state
	 * 
	 * @param appContext {@link Context}
	 * @return Human readable state string
	 */
	public String getDefaultSettingString(Context appContext);
	
	/**
	 * Handle any setting changes and send the status to the concerned Action
	 * 
	 * @param appContext
	 * @param data
	 * @return the resulting status
	 */
	public Status handleSettingChange(Context appContext, Object data);
	
	/** 
	 * Get a list of settings to be observed and return the array
	 * 
	 * @return the settings to observe
	 */
	public String[] getSettingToObserve();
	
	/**
	 * To the get the Uri for the given setting.
	 * 
	 * @param settingName
	 * @return the Uri of the setting
	 */
	public Uri getUriForSetting(String settingName);
	
	/**
	 * Get the default uri for this action
	 * 
	 * @return the default uri
	 */
	public String getDefaultUri();
	
	/**
	 * Get the default uri for this action from the given value
	 * 
	 * @param defUri
	 * @return the default uri
	 */
	public String getDefaultUri(String defUri);
	
	/**
	 * Get the default setting for this action
	 * 
	 * @param appContext
	 * @return the default setting
	 */
	public String getDefaultSetting(Context appContext);
	
	/**
	 * Implement acting on an alarm
	 * 
	 * @param appContext
	 * @return true if successful, false if not
	 */
	public boolean handleTimer(Context appContext);
	
	/**
	 * Whether the action should wait for a settings change confirmation
	 * before its status is reported.
	 * 
	 * @return {@link Boolean}
	 */	
	public boolean waitForSettingsChangeConfirmation();
}
