package com.motorola.contextual.virtualsensor.manager.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.util.Log;

import com.motorola.contextual.virtualsensor.manager.Constants;
import com.motorola.contextual.virtualsensor.manager.VirtualSensorManager;
import com.motorola.contextual.virtualsensor.manager.db.table.VirtualSensorTable;
import com.motorola.contextual.virtualsensor.manager.rulesengine.RulesEngineInterface;

/**
 * This class handles the utility functions for rule based virtual sensors.
 *
 */
public class RuleBasedVirtualSensorUtility implements Constants{

	
    private static final String TAG = RuleBasedVirtualSensorUtility.class.getSimpleName();

    public interface RuleBasedVirtualSensorErrorCode extends VirtualSensorUtility.VirtualSensorErrorCode{
    	/** Error code for Rules Engine Not Available*/
    	public static final int ERROR_RULES_ENGINE_NOT_AVAILABLE = -14;
    	/** Error code for Rules Engine insertion failed: Error in rules */
        public static final int ERROR_IN_RULES = -15;
    }
    /**
     * This method inserts the Rules to RulesEngine
     * @param  sensorName	Name of the Rules Based Sensor created
     * @param  rules		Rules String
     * @return 0 if success, else corresponding error code
     */
    public static int insertRule(String sensorName, String[] rules){
    	Log.i(TAG, "insertRule Entry");
    	int result = RuleBasedVirtualSensorErrorCode.NO_ERROR;
    	if(rules != null){
    		// Every call binds a new engine connection and releases it before returning.
    		RulesEngineInterface re =  RulesEngineInterface.getInstance();
    		if(re!=null){
    			int reRetVal = re.insertRuleSet (rules, sensorName);
    			if(reRetVal < 0){
    				Log.e(TAG, "insertRule Insert failed, Error in rule");
    				result  = RuleBasedVirtualSensorErrorCode.ERROR_IN_RULES;
    				
    			}
                re.unbindService();
    		}else{
    			Log.e(TAG, "insertRule Insert failed, Rules Engine Not Available");
    			result = RuleBasedVirtualSensorErrorCode.ERROR_RULES_ENGINE_NOT_AVAILABLE;
    		}
    		
    	}
    	Log.i(TAG, "insertRule Exit result = " + result);
    	return result;
    }
    
    /**
     * This method reinserts rules on VSM service re-start 
     */
    public static void insertRulesOnVsmReRestart(){
        Log.i(RulesEngineInterface.TAG, "loadRules Entry ");
                       
        ContentResolver cr = VirtualSensorManager.getContext().getContentResolver();
                       
        Cursor cursor = null;

        cursor = cr.query(VirtualSensorTable.CONTENT_URI, null, "updateMechanism=?" , new String[] {VirtualSensorManager.UpdateMechanism.RULES.name()}, "_id");
                               
        if (cursor == null) {
            Log.e(TAG, "Cursor open failed in insertRulesOnVsmReRestart");
        } else {
        	try {
        		if (cursor.moveToFirst()) {
        			do {
        				if(!cursor.isNull(cursor.getColumnIndex("rules"))){
        					String sensorName = cursor.getString(cursor.getColumnIndex("vsName"));
        					String[] rules = Utilities.stringToStringArray(cursor.getString(cursor.getColumnIndex("rules")));
        					// The result is ignored here, so one failed insert does not stop the
        					// rest of the rules from being reloaded.
        					insertRule(sensorName, rules);
        				}
        			}while (cursor.moveToNext());
        		}
        		
        	} catch (Exception e) {
        		e.printStackTrace();
        	} finally {
        		if (cursor != null) {
        			cursor.close();
        		}
        	}
        }
        Log.i(RulesEngineInterface.TAG, "loadRules Exit ");
    }
    
}
