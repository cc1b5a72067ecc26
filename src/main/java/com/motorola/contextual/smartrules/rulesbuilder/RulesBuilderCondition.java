package com.motorola.contextual.smartrules.rulesbuilder;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.util.Log;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.R;
import com.motorola.contextual.smartrules.db.DbSyntax;
import com.motorola.contextual.smartrules.db.business.ConditionPersistence;
import com.motorola.contextual.smartrules.db.table.ConditionSensorTuple;
import com.motorola.contextual.smartrules.db.table.ConditionTuple;
import com.motorola.contextual.smartrules.util.Util;

import java.util.ArrayList;
import java.util.Date;

/**
 * Rules Builder Condition tuple class which is a merge of Block and Condition Tuple.
 */
public class RulesBuilderCondition extends ConditionTuple implements Constants, RulesBuilderConstants, DbSyntax {
    private static final String TAG = RulesBuilderCondition.class.getSimpleName();

    String              mBlockId;
    String              mBlockInstanceId;
    String              mState;
    String              mConditionName;
    String              VSMSensorInstance;
    String              conditionVSensor;
    String              cSensorName;
    ConditionSensorTuple conditionSensor;

    /**
     *  Initialize the tuple without any attributes
     */
    public RulesBuilderCondition(){
    }

    /**
     *  Initialize struct with the given parent tuple, empty block ids and unknown state
     *
     *  @param conditionTuple the parent tuple to which this structure adds members
     */
    public RulesBuilderCondition(ConditionTuple conditionTuple) {
        // The block ids start as empty strings rather than null, and the state starts as
        // "unknown". notifyConditionPublisher treats "unknown" as a newly added condition.
        super(conditionTuple);
        mBlockId         = "";
        mBlockInstanceId = "";
        mState           = "unknown";
        return;
    }


    /**
     *  Initialize objects
     *
     *  @param id                  auto-generated id which will be used to refer the block
     *  @param parent_fkey         foreign key to the parent block
     *  @param enabled             initial state of the block
     *  @param sugg_state          if the state is suggested
     *  @param sugg_reason         reason why a state was suggested
     *  @param cond_met            if this  type of block has met it's conditions
     *  @param publisher_key       block type
     *  @param text1               sensor name
     *  @param text2               target state
     *  @param created_date_time   created date and time
     *  @param last_fail_date_time last date and time
     *  @param cond_fail_msg       condition fail message
     *  @param icon                string representing the block icon
     *  @param cSensorName         CSensor name associated with given publisher
     */
    public RulesBuilderCondition(long             id,
                                 long             parent_fkey,
                                 int              enabled,
                                 int              sugg_state,
                                 String           sugg_reason,
                                 int              cond_met,
                                 String           publisher_key,
                                 int              modality,
                                 String           text1,
                                 String           intent_uri,
                                 String           text2,
                                 String           description,
                                 String           state_syntax_string,
                                 long             created_date_time,
                                 long             last_fail_date_time,
                                 String           cond_fail_msg,
                                 String           icon,
                                 String           vsensor,
                                 String           conditionId,
                                 String           conditionInstanceId,
                                 String           state,
                                 String           conditionName,
                                 String           vsmSensorInstance,
                                 String           cSensorName){
        super(id, parent_fkey, enabled, sugg_state, sugg_reason, cond_met,
              publisher_key, modality, text1, intent_uri, text2, description,
              state_syntax_string, created_date_time, last_fail_date_time,
              cond_fail_msg, icon);
        setVSensor(vsensor);
        setBlockId(conditionId);
        setBlockInstanceId(conditionInstanceId);
        setState(state);
        setConditionName(conditionName);
        setVsmSensorInstance(vsmSensorInstance);
        setCSensorName(cSensorName);
        return;
    }


    /**
     * Only the parent fields are read from the parcel, so the block ids, state, names and sensor
     * fields stay null. Calling getState().equals on such an object throws.
     */
    public RulesBuilderCondition(Parcel in) {
        super(in);
        return;
    }

    /**
     * Return the parent tuple portion of this merged tuple
     *
     * @return A ConditionTuple object for this rule
     */
    public ConditionTuple toConditionTuple(){
        // Builds a new parent tuple from the current field values. The rules-builder fields (block
        // ids, state, sensor names) are not carried over.
        return new ConditionTuple(get_id(),
                                    getParentFkey(),
                                    getEnabled(),
                                    getSuggState(),
                                    getSuggReason(),
                                    getCondMet(),
                                    getPublisherKey(),
                                    getModality(),
                                    getSensorName(),
                                    getActivityIntent(),
                                    getTargetState(),
                                    getDescription(),
                                    getStateSyntax(),
                                    getCreatedDateTime(),
                                    getLastFailDateTime(),
                                    getCondFailMsg(),
                                    getIcon());
    }

    public String getCSensorName() {
        return cSensorName;
    }

    public void setCSensorName(String sensorName) {
        cSensorName = sensorName;
    }

    public String getVSensor() {
        return(conditionVSensor);
    }

    public void setVSensor(String vSensor) {
        conditionVSensor = vSensor;
    }

    public String getBlockId() {
        return(mBlockId);
    }

    public void setBlockId(String id) {
        mBlockId = id;
    }

    public String getBlockInstanceId() {
        return(mBlockInstanceId);
    }

    public void setBlockInstanceId(String id) {
        mBlockInstanceId = id;
    }

    public String getState() {
        return(mState);
    }

    public void setState(String state) {
        mState = state;
    }

    public String getConditionName() {
        return(mConditionName);
    }

    public void setConditionName(String name) {
        mConditionName = name;
    }

    public String getVsmSensorInstance(){
    	return(VSMSensorInstance);
    }

    public void setVsmSensorInstance(String VSMInst){
    	VSMSensorInstance = VSMInst;
    }

    /**
     * Class to hold a list of Condition tuples
     */
    public static class Conditions extends ArrayList<RulesBuilderCondition> {
        private static final long serialVersionUID = 1L;

        /**
         * Return if a Connected condition is already in use?
         *
         * @return global connected condition
         */
        public boolean isConnectedConditionPresent() {
            // Any enabled, non-deleted condition counts as "connected", whatever its publisher.
            if (size() != 0) {
                for (int i = 0; i < size(); i++) {
                    if ((get(i).getEnabled() == 1) && !get(i).getState().equals("deleted")) {
                        return(true);
                    }
                }
            }
            return(false);
        }

        /**
         * Returns the name of the first non-deleted condition. With no such condition, or if that
         * condition's name is null, it falls back to the localized manual-rule string.
         */
        public String getFirstConditionName(Context ctx) {
            String firstCondName = null;
            if (size() != 0) {
                for (int i = 0; i < size(); i++) {
                    if (!get(i).getState().equals("deleted")) {
                        firstCondName = get(i).getConditionName();
                        break;
                    }
                }
            }
            if (firstCondName == null) {
               firstCondName = ctx.getString(R.string.manual_rule);
            }
            return firstCondName;
        }

        /**
         * Return if a condition is already in use but not fully configured.
         *
         * @return global unconfigued condition
         */
        public boolean isUnconfiguredConditionPresent() {
            if (size() != 0) {
                for (int i = 0; i < size(); i++) {
                    if (!get(i).getState().equals("deleted")
                        && (get(i).getEnabled() == 1)
                        && (Util.isNull(get(i).getStateSyntax()))) {
                        return(true);
                    }
                }
            }
            return(false);
        }


        /**
         * Check whether particular publisher condition is part of the rule
         *
         * @param publisherKey - publisherKey to be checked
         *
         * @return true if the condition is present in the rule else return false
         */
         public boolean isParticularConditionPresent(String publisherKey) {
             if (size() != 0) {
                 for (int i = 0; i < size(); i++) {
                     if (!get(i).getState().equals("deleted")
                         && get(i).getPublisherKey().equals(publisherKey)) {
                           return true;
                      }
                  }
              }
             return false;
            }
            
         /**
          * Return the virtual sensor XML for a given rule
          *
          * @param newRule rule whose key names the virtual sensor
          *
          * @return virtual sensor XML, or "null" if no enabled condition is present
          */
         public String getNewVsensorXmlString(RulesBuilderRule newRule) {
                // The default is the literal text "null", not a null reference, so callers must
                // compare against that string.
                String newVsensorXmlString = "null";
                String conditionVsmString = getStateSyntaxStringForAllEnabledConditions();

                //If StateSyntax is proper then only update the squel string
                if(conditionVsmString != null && !conditionVsmString.equals("")) {
                    String keyId = newRule.getKey();
                    // Insert new condition in vsmSquel at the end
                    newVsensorXmlString = String.format("<VirtualSensor name =\"%s\" persistenceSensor =\"persist_forever\" persistenceValue =\"persist_forever\" vendor =\"Motorola\" version =\"1\" description =\"Test Sensor1\"  ><initialValue value=\"{false}\"/><permissions clean=\"true\"><perm name=\"com.motorola.contextual.permission.ACCESS_DESTROY_SMARTRULES_SENSORS\"/></permissions><possibleValues0> <value>true</value><value>false</value></possibleValues0><mechanism value=\"derived\"/><derived><clause  value=\"{true}\" logic=\"(%s)\"/><clause  value=\"{false}\" logic=\"\"/></derived></VirtualSensor>",
                     keyId,
                     conditionVsmString);
                }
                return newVsensorXmlString;
         }

         /**
          * Returns a string in the format (condition1 and condition2) ignoring all deleted conditions.
          */
         private String getStateSyntaxStringForAllEnabledConditions(){
                 // Example: syntaxes "A" and "B" give "A AND B AND ", which is trimmed to "A AND
                 // B" and then wrapped as "(A AND B)". An empty list gives "".
                 StringBuffer buf = new StringBuffer();
                 for (int i = 0; i < size(); i++) {
                         if (!get(i).getState().equals("deleted") && get(i).getEnabled() == 1) {
                                 buf.append(get(i).getStateSyntax());
                                 buf.append(" AND ");
                         }
                 }
                 String finalStateSyntaxString = buf.toString();

                 //If finalStateSyntaxString end with AND keyword then remove the same
                 if(finalStateSyntaxString.endsWith(" AND ")) { //Need to trim last AND keyword
                          // The string ends with " AND ", so lastIndexOf finds the final separator
                          // and only that one is stripped.
                          int positionOfAnd = finalStateSyntaxString.lastIndexOf(" AND ");
                          finalStateSyntaxString = finalStateSyntaxString.substring(0, positionOfAnd);
                 }
                 // Put the whole conditions inside round bracket
                 if(!finalStateSyntaxString.equals("")) {
                          finalStateSyntaxString = "(" + finalStateSyntaxString + ")";
                 }
                 return finalStateSyntaxString;
          }
        
    }


    /**
     *  Notify a Condition publisher specified in the provided Condition, if no more rules/conditions then
     *  stop the Condition
     *
     *  @param ctx      context
     *  @param condition
     * @param ruleFlags 
     */
    public static void notifyConditionPublisher(Context ctx, RulesBuilderCondition condition, String ruleFlags) {

        String           publish;
        Cursor           cursor;
        String        editType = condition.getState();
        boolean				isChecked;

        // isChecked means the condition is enabled, whether it was just added or is already
        // enabled in the rule.
        isChecked = (condition.getEnabled() == 1) ? true : false;

        //if new condition is added/enabled or disableModified condition then notify the publisher
        if(isChecked || !editType.equals("unknown")) { //either listiview checked or already part of rule
                	
		        String pubKey = condition.getPublisherKey();
		        publish       = null;
		        // The publisher key is wrapped in single quotes before it is passed to the query
		        // helper.
		        cursor        = ConditionPersistence.getTriggerStateViewCursor(ctx, "'" + pubKey + "'");
		        try {
		            if (cursor != null) {
		            	
		                if (cursor.moveToFirst()) {
		                    // True if only one row is found
		                    boolean isMatchFound = cursor.getInt(cursor.getColumnIndex("TriggerByStatusCount")) == 1;
		                    // Only a count of exactly one triggers a start or stop. Any other
		                    // count leaves publish as null, so nothing is sent.
		                    if (isMatchFound) {
		                    	// When pubKey found in Background Conditions start conditions if unknown (new condition added or unknown)
		                    	if (isChecked) {
                                // An enabled condition in the "unknown" state is started only when
                                // ruleFlags is not null.
                                if (editType.equals("unknown") && !Util.isNull(ruleFlags))
									publish = "start";
                                else if (editType.equals("deleted"))
									publish = "stop";
		                    	} else {
		                    		publish = "stop";
		                    	}
		                     }
		                } else if (!editType.equals("deleted")) {
		                    // When pubKey not found in Background Conditions start conditions only in case of adding (enable = 1)
		                    // or Disable modifed rule conditions
		                    if (isChecked) {
		                        publish = "start";
		                    } else {
		                        publish = "stop";
		                    }
		                }
		            }
		        } catch (Exception e) {
		            // Errors are logged and swallowed. Whatever publish value was set before the
		            // exception is still broadcast below.
		            Log.e(TAG, "Exception in cursor for "+pubKey);
		            e.printStackTrace();
		        } finally {
		            if (cursor != null && !cursor.isClosed()) {
		                cursor.close();
		            }
		        }
		
		        if (publish != null) {
		            // Notify the publisher
		            ConditionPersistence.sendBroadcastToPublisher(ctx, pubKey, publish, new Date().getTime());
		        }
        }
    }
}
