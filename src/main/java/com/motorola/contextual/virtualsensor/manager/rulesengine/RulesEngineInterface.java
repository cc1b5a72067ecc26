/*
 * Binds to the rules engine recognition service and wraps its ruleset calls for rulesets whose
 * names carry the "VSM_" prefix. getInstance builds a new object whose constructor binds and
 * blocks: bindReService waits on this object's monitor until onServiceConnected stores the binder
 * and calls notify. Every service call holds that same monitor and checks mREService for null,
 * because onServiceDisconnected can clear it. Callers finish with unbindService, and
 * handleREInitComplete reloads the stored rules when the engine reports it did not keep them.
 */
package com.motorola.contextual.virtualsensor.manager.rulesengine;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.motorola.contextual.debug.DebugTable;
import com.motorola.contextual.virtualsensor.manager.Constants;
import com.motorola.contextual.virtualsensor.manager.VirtualSensorManager;
import com.motorola.contextual.virtualsensor.manager.utils.RuleBasedVirtualSensorUtility;
import com.motorola.situation.engine.IRecognition;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RulesEngineInterface implements Constants{
	private static final String PACKAGE_NAME = "com.motorola.contextual.virtualsensor.manager";
	public static final String TAG = RulesEngineInterface.class.getSimpleName();
	private static String RULESET_NAME_PREFIX = "VSM_";
	/**
	 * Set by onServiceConnected and cleared on disconnect or unbind; while it is null, every call
	 * returns its failure value.
	 */
	private IRecognition mREService ;
	private static final int WAIT_TIME = 5000;

	/**
	 * Points at this object while it is bound and is the lock for all service access; it is set to
	 * null when binding fails, so getInstance returns null.
	 */
	private RulesEngineInterface rulesEngineInterface = null;
	private RulesEngineInterface getRulesEngineInterface() {
		return rulesEngineInterface;
	}
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) 
		{
			synchronized (rulesEngineInterface) 
			{
				mREService = IRecognition.Stub.asInterface(service);

				rulesEngineInterface.notify();
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName className) 
		{
			synchronized (rulesEngineInterface) 
			{
				mREService = null;
				// The binding is dropped on disconnect, so no automatic reconnect happens; a later
				// getInstance call binds again.
				VirtualSensorManager.getContext().unbindService(mConnection);
			}
			
		}

	};
	public RulesEngineInterface()
	{
		rulesEngineInterface = this;
		mREService = null;
		// On failure the self-reference is cleared, so getInstance hands back null instead of an
		// unbound wrapper.
		boolean bindRes = bindReService();
		if(!bindRes){
			rulesEngineInterface = null;
			Log.e(TAG,"Failed to connect to RulesEngine service");
		}

	}

	public static RulesEngineInterface getInstance()
	{
		RulesEngineInterface re = new RulesEngineInterface();
		return re.getRulesEngineInterface();
	}
	
	/**
	 * Makes up to five bind attempts, each waiting at most WAIT_TIME (5000 ms), so an absent
	 * engine can block the caller for about 25 seconds before the binding is released and false is
	 * returned. Because wait releases the monitor, onServiceConnected can enter it and set
	 * mREService, which ends the loop.
	 */
	private boolean bindReService()
	{
		boolean result = false;
		int i = 0;
		while(mREService == null && i < 5)
		{
			synchronized(rulesEngineInterface)
			{

			// name the service that the action resolves to: an implicit service intent is refused
			Intent reIntent = new Intent(IRecognition.class.getName());
			ResolveInfo reService = VirtualSensorManager.getContext().getPackageManager().resolveService(reIntent, 0);
			if (reService != null)
				reIntent.setClassName(reService.serviceInfo.packageName, reService.serviceInfo.name);
			VirtualSensorManager.getContext().bindService(reIntent, mConnection, Context.BIND_AUTO_CREATE);

				try {
					// a connection made within bindService needs no wait
					if (mREService == null)
						rulesEngineInterface.wait(WAIT_TIME);
				} catch (InterruptedException e) {
					Log.e(TAG, "Unexpected RemoteException", e);
				}
				
			}
			i++;
		}
		if(mREService == null)
		{
			VirtualSensorManager.getContext().unbindService(mConnection);
		}
		else
			result = true;
		
		return result;
		
	}
	
	public int insertRuleSet(String[] ruleSet, String ruleSetName)
	{
		int count  = -1 ;
		try
		{
			// Each rule is followed by a newline, so {"a", "b"} becomes "a\nb\n".
			StringBuffer buf = new StringBuffer();
			for(int i =0; i < ruleSet.length; i++)
			{
				buf.append(ruleSet[i]);
				buf.append("\n");
			}
			StringBuilder sb = new StringBuilder(RULESET_NAME_PREFIX);
			sb.append(ruleSetName);
			String newRuleName = sb.toString();
			String rules = buf.toString();
			synchronized (rulesEngineInterface) 
			{
			if (mREService != null) 
			{
				// Any ruleset already stored under the prefixed name is deleted first, so the load
				// replaces the earlier rules for this sensor.
				mREService.rulesetDelete(newRuleName);
				count = mREService.rulesetLoadString(rules, newRuleName,
						1);
			}
			}
			
			// count is still -1 when no service is bound, so that case and a negative engine
			// result both end here, and nothing stays registered under the name.
			if(count < 0)
			{
				// deleteRuleSet adds the prefix, so it is given the bare name.
				deleteRuleSet(ruleSetName);
				Log.e(TAG, "Error seen while inserting rules into RE");
			}
		}catch(RemoteException e)
		{
			Log.e(TAG, "Unexpected RemoteException", e);
		}
		return count;
	}
	public int deleteRuleSet(String ruleSetName)
	{
		int retVal = -1;
		try 
		{
			synchronized (rulesEngineInterface) 
			{
				if (mREService != null) {
					retVal = mREService.rulesetDelete(RULESET_NAME_PREFIX + ruleSetName);
				}
			}
		} catch (RemoteException e) {
			Log.e(TAG, "Unexpected RemoteException", e);
		}
	return retVal;
	}

	
	public void deleteRuleSets()
	{
		try
		{
				synchronized (rulesEngineInterface) 
				{
					if (mREService != null) 
					{
						String[] rulesAll = mREService.rulesetList();

						if (rulesAll != null) 
						{

							// The returned names are deduplicated through a set before deleting,
							// and only names with the "VSM_" prefix are removed.
							List<String> rulesList = Arrays.asList(rulesAll);
							Set<String> set = new HashSet<String>(rulesList);
							String[] noDuplicatesRules = new String[set.size()];
							set.toArray(noDuplicatesRules);

							for (String rule : noDuplicatesRules) {
								if (rule.startsWith(RULESET_NAME_PREFIX)) {
									mREService.rulesetDelete(rule);
								}
							}

						}
					}
				}

		}catch(RemoteException e)
		{
			Log.e(TAG, "Unexpected RemoteException", e);
		}
	}
	
	/**
	 * Unlike deleteRuleSet, this adds no prefix to the name. flag true sends 1 and false sends 0,
	 * and -1 is returned when unbound or on a remote failure.
	 */
	int activateRuleSet(String ruleSetName, boolean flag)
	{
		int retVal = -1;
		try 
		{
			synchronized (rulesEngineInterface) {
				if (mREService != null) {
					int activationFlag;
					if (flag)
						activationFlag = 1;
					else
						activationFlag = 0;
					
					retVal = mREService.rulesetActivation(
							ruleSetName,
							activationFlag);
					Log.w(TAG ,"activateRuleSet result " + retVal);
				}
			}

		} catch (RemoteException e) {
			Log.e(TAG, "Unexpected RemoteException", e);
		}
		return retVal;
	}
	
	
	public void unbindService()
	{
		// Acts only when both references are set, so a second call, or a call after a failed bind,
		// does nothing.
		if (rulesEngineInterface != null && mREService != null) {
			VirtualSensorManager.getContext().unbindService(
					rulesEngineInterface.mConnection);
			mREService = null;
			rulesEngineInterface = null;
		}
	}
	
	public void handleREInitComplete(int initStatus){
        // Any status other than RULES_PRESERVED is handled as lost rulesets: every stored
        // rule-based sensor is reinserted, and a debug entry records the restart.
        if(initStatus != RULES_PRESERVED){
			RuleBasedVirtualSensorUtility.insertRulesOnVsmReRestart();
			DebugTable.writeToDebugViewer(VirtualSensorManager.getContext(),"internal", null, PACKAGE_NAME, PACKAGE_NAME, null, null, null,null, null, "RE restart");
        }
        
	}


}
