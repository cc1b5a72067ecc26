package com.motorola.contextual.smartrules.rulesbuilder;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.util.Log;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.db.DbSyntax;
import com.motorola.contextual.smartrules.db.Schema;
import com.motorola.contextual.smartrules.db.business.ActionPersistence;
import com.motorola.contextual.smartrules.db.business.ConditionPersistence;
import com.motorola.contextual.smartrules.db.business.ConditionSensorPersistence;
import com.motorola.contextual.smartrules.db.business.RulePersistence;
import com.motorola.contextual.smartrules.db.table.ActionTable;
import com.motorola.contextual.smartrules.db.table.ActionTuple;
import com.motorola.contextual.smartrules.db.table.ConditionSensorTuple;
import com.motorola.contextual.smartrules.db.table.ConditionTable;
import com.motorola.contextual.smartrules.db.table.ConditionTuple;
import com.motorola.contextual.smartrules.db.table.RuleTable;
import com.motorola.contextual.smartrules.db.table.RuleTuple;
import com.motorola.contextual.smartrules.rulesbuilder.RulesBuilderAction.Actions;
import com.motorola.contextual.smartrules.rulesbuilder.RulesBuilderCondition.Conditions;
import com.motorola.contextual.smartrules.service.DumpDbService;
import com.motorola.contextual.smartrules.util.Util;

import java.util.Date;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * RulesBuilderRule contains Rule's basic Information, Actions and Conditions.
 * This class is an Extension of RuleTuple Class.
 *
 */
public class RulesBuilderRule extends RuleTuple implements Constants, RulesBuilderConstants, DbSyntax {
    
    // List of actions available for each Rule
    private Actions mActionList;
    
    // List of Conditions available for each Rule
    private Conditions mConditionList;

    /**
     * Set from the rule flags by setIsPresetOrSuggestedFlag.
     */
    private boolean mIsPresetOrSuggested;
    
    // To check whether the Rule is copied from other rule
    private boolean mIsCopy;
    
    // To check whether the Rule is edited while active
    private boolean mIsEditWhileActive;
    
    // To check whether the Rule is quick saved(save into active Rule)
    private boolean mQuickSaveOfActiveRule;
    
    /** Copy of the Rule icon */
    private Drawable mRuleIconCopy;
    
    /** has the rule icon changed */
    private boolean mHasRuleIconChanged;
    
    /** Is Save Button Enabled */
    private boolean mSaveButtonEnabled;

    /** Whether rule is modified at all */
    private boolean isRuleModified;

    /**
     * Log tag for this class.
     */
    private static final String TAG = RulesBuilderRule.class.getSimpleName();
    
    /**
     * Default Constructor
     */
    public RulesBuilderRule() {
    	super();
    }
    
    /**
     * Constructor for parcel
     *
     * @param p The Parcel from opaque buffer
     */
    public RulesBuilderRule(Parcel p) {
    	super(p);
    }

    /**
     * Constructor
     *
     * @param ruleTuple Rule Information
     */
    public RulesBuilderRule(RuleTuple ruleTuple) {
		// The tuple constructor starts with empty action and condition lists; readFromActionTable
		// and readFromConditionTable fill them.
		super(ruleTuple);
		mActionList = new Actions();
		mConditionList = new Conditions();

        mIsPresetOrSuggested = false;
        mIsCopy = false;
        mQuickSaveOfActiveRule = false;
	}
      
    /**
     *  Constructor
     */
    public RulesBuilderRule(long _id, int enabled, float rank, String key, int active, int ruleType,
            int source, int communityRating, String communityAuthor, String flags, String name,
            String desc, String tags, String conditions, String inferLogic, String InferStatus,
            int suggState, String suggested, long lifecycle, int silent, String vSensor,
            String ruleSyntax, long lastActiveDateTime, long lastInactiveDateTime,
            long createdDateTime, long lastEditedDateTime, String icon, long aSampleFkOrCount) {
        super(_id, enabled, rank, key, active, ruleType, source, communityRating, communityAuthor, flags, name, desc,
                tags, conditions, inferLogic, InferStatus, suggState, suggested, lifecycle,
                silent, vSensor, ruleSyntax, lastActiveDateTime, lastInactiveDateTime,
                createdDateTime, lastEditedDateTime, icon, aSampleFkOrCount);

        // When a new Rule is created, set to false.
        mIsPresetOrSuggested = false;

        // When a new Rule is created, set to false.
        mIsCopy = false;

        // When a new Rule is created, set to false.
        mQuickSaveOfActiveRule = false;

        // Icon doesn't change when a new Rule is created.
        mHasRuleIconChanged = false;

        // The Save button will be initialized to a disabled state when a new
        // rule is created
        mSaveButtonEnabled = false;

        // List of actions
        mActionList = new Actions();

        // List of Conditions
        mConditionList = new Conditions();
    }

    /**
     * The given lists are stored as they are, not copied, so later changes through either
     * reference are seen by both. The state flags keep their default false.
     */
    public RulesBuilderRule(RuleTuple aRulesBuilderRule, Actions actions, Conditions conditions) {
        super(aRulesBuilderRule);

        mActionList = actions;
        mConditionList = conditions;
    }

    /**
     * Builds a new rule key from a fixed prefix, the rule name (spaces encoded as %20)
     * and the existing rule key. Characters that are not letters, digits, dots (.) or %
     * are removed from the rule key.
     */
    public void setUpdatedRuleKey () {
        String ruleKey;
        String ruleName = getName();
        // When the name is null, the key is left unchanged.
        if (ruleName != null) {
            String tempRuleName = ruleName.replaceAll(" ", "%20");
            // Example: name "My Rule" and key "abc" give "com.motorola.contextual.My%20Rule.abc".
            // The % is kept by the filter so the encoded spaces survive. Each call prepends the
            // prefix and name to the existing key again.
            ruleKey = ("com.motorola.contextual." + tempRuleName + "." + getKey()).replaceAll("[^a-zA-Z0-9.%]", "");
            setKey(ruleKey);
        }
    }

    /**
	 * This method fetches the boolean value from member variable which tells
	 * whether the Rule is Preset/Suggested Rule
	 *
	 * @return mIsPresetOrSuggested
	 */
    public boolean getIsPresetOrSuggestedFlag() {
        return mIsPresetOrSuggested;
    }

    /**
     * The flag is derived from the current flags, so call this after the flags have been loaded.
     */
    public void setIsPresetOrSuggestedFlag () {
        mIsPresetOrSuggested = isPresetOrSuggestedRule();
    }
    
    /**
     * This method sets the copy of passed rule icon.
     * 
     * @param context   Context
     * @param iconName  Name of the rule icon
     */
    public void setRuleIconCopy(Context context, String iconName) {
    	mRuleIconCopy = copyRuleIcon(context, iconName);
    }
    
    /**
     * Fetches Rule icon copy.
     * 
     * @return  the copy of the rule icon
     */
    public Drawable getRuleIconCopy() {
    	return mRuleIconCopy;
    }

    /**
     * To find rule is copied or not.
     * 
     * @return Whether the rule is copied from other rule.
     */
    public boolean getIsCopyFlag() {
        return mIsCopy;
    }
    
    /**
     * To set the boolean whenever a rule is copied.
     * 
     * @param aIsCopyFlag
     */
    public void setIsCopyFlag(boolean aIsCopyFlag) {
        mIsCopy = aIsCopyFlag;
    }
    
    /**
     * This method is to set the boolean whenever a rule is edited while active.
     * 
     * @params aIsEditWhileActive
     */ 
    public void setEditWhileActiveFlag(boolean aIsEditWhileActive){
        mIsEditWhileActive = aIsEditWhileActive;
    }  
        
    /**
     * This method is to find whether the rule is edited while active or not.
     * 
     * @return Whether the rule is edited while active
     */
    public boolean getEditWhileActiveFlag() {
        return mIsEditWhileActive;
    }

    /**
     * To check whether the Rule is manual or not. If there is no connected condition,
     *  then it is Manual otherwise Automatic.
     */
    public boolean isManualRule() {
        boolean manualRule = false;
        Conditions newConditionList = getConditionList();
        // A rule with no connected condition counts as manual, even if it has unconnected ones.
        if (!newConditionList.isConnectedConditionPresent()) {
            manualRule = true;
        }
        return manualRule;
    }

    /**
     * It will indicate whether all the mandatory information has been filled or not.
     * A rule is valid when at least one connected action is present and the rule
     * is completely configured.
     *
     * @return Returns true if all the necessary information has been filled else returns false.
     */
    public boolean isValidRule() {
    	boolean validRule = true;
        Actions actionList = getActionList();

        // Both a connected action and full configuration of every condition and action are
        // required.
        if (!actionList.isConnectedActionPresent() || !isCompletelyConfigured()) {
            validRule = false;
        }
        return validRule;
    }

    /**
     * To check whether the Rule is suggested or not. If there is "s" in rule tuples
     * flag field then the rule is suggested otherwise not.
     */
    public boolean isPresetOrSuggestedRule() {
        boolean isPresetOrSuggested = false;
        // Only a flags value of exactly "s" counts; any other value, including one that contains
        // "s", returns false.
        if ("s".equals(getFlags())) {
            isPresetOrSuggested = true;
        }
        return isPresetOrSuggested;
    }

    /**
     * To check whether rule configuration is completely done. If there is any unconfigured
     * condition or action it returns false otherwise true.
     */
    public boolean isCompletelyConfigured() {
        boolean isConfigured = true;
        Conditions newConditionList = getConditionList();
        Actions newActionList = getActionList();
        if (newConditionList.isUnconfiguredConditionPresent() || newActionList.isUnconfiguredActionPresent()) {
            isConfigured = false;
        }
        return isConfigured;
    }

    /**
     * This method is to set the boolean whenever a rule is saved in place.
     *
     * @params aQuickSaveOfActiveRuleFlag
     */
    public void setQuickSaveOfActiveRuleFlag(boolean aQuickSaveOfActiveRuleFlag) {
        mQuickSaveOfActiveRule = aQuickSaveOfActiveRuleFlag;
    }

    /**
     * This method is to find whether the active rule should be saved in place or not.
     */
    public boolean getQuickSaveOfActiveRuleFlag() {
        return mQuickSaveOfActiveRule;
    }

	/**
     * Fetches Actions List for this rule
     * 
     * @return Actions List
     */
    public Actions getActionList() {
        return mActionList;
    }
    
    /**
     * Sets action list for this rule
     * 
     * @params actionList
     */
    public void setActionList(Actions actionList) {
        this.mActionList = actionList;
    }

    /**
     * To set whether the rule icon is changed from the 1st rule icon.
     */
    public void setHasRuleIconChanged(boolean aRuleIcon) {
        mHasRuleIconChanged = aRuleIcon;
    }

    /**
     * To check whether the rule icon is changed from the 1st rule icon.
     */
    public boolean getHasRuleIconChanged() {
        return mHasRuleIconChanged;
    }
    /**
     * To get the status of save button
     *
     * @return Whether save button is enabled/disable
     */
    public boolean isSaveButtonEnabled() {
        return mSaveButtonEnabled;
    }

    /**
     * Flag to enable/disable save button
     *
     * @param aIsSaveButtonEnabled Flag value (true/false)
     */
    public void setSaveButtonEnabled(boolean aIsSaveButtonEnabled) {
        mSaveButtonEnabled = aIsSaveButtonEnabled;
    }

    public boolean isRuleModified() {
        return isRuleModified;
    }

    public void setRuleModified(boolean isRuleModified) {
        this.isRuleModified = isRuleModified;
    }
    
    /**
     * Fetches Conditions List for this rule
     *
     * @return Conditions List
     */
    public Conditions getConditionList() {
        return mConditionList;
    }

    /**
     * Sets condition list for this rule
     *
     * @params conditionList
     */
    public void setConditionList(Conditions conditionList) {
        mConditionList = conditionList;
    }
    
    /**
     * Gets number of entries list on publisher's action block id
     * 
     * @param blockId
     *        Publisher's action block id.
     * @return Number of entries.
     */
    public int getNumberOfActionEntriesForBlockId(String blockId) {    	
    	int numEntries = 0;
    	
    	// The count includes entries in every state, deleted ones too.
    	for(int i = 0; i < mActionList.size(); i++) {
    		if(mActionList.get(i).getBlockId()
					 .equals(blockId))
    			numEntries++;
    	}
    	return numEntries;
    }
    
    /**
     * Gets number of entries list on condition block id
     * 
     * @param blockId
     *        Condition's block id.
     * @return Number of entries.
     */
    public int getNumberOfConditionEntriesForBlockId(String blockId) {    	
    	int numEntries = 0;
    	for(int i = 0; i < mConditionList.size(); i++) {
    		if(mConditionList.get(i)
					  .getBlockId()
					  .equals(blockId))
    			numEntries++;
    	}
    	return numEntries;
    }
    
    /**
     * Gets action from the List for the given InstanceId
     * 
     * @param *blockInstanceId*
     *        Publisher's action block instance id.
     * @return Action details.
     */
    public RulesBuilderAction getActionForBlockInstanceId(String blockInstanceId) {
        RulesBuilderAction result = null;
        
        // The loop stops at the first match. The result is null when no entry has this instance
        // id.
        for(int i = 0; result == null && i < mActionList.size(); i++) {
            if(mActionList.get(i)
						  .getBlockInstanceId()
						  .equals(blockInstanceId))
                result = mActionList.get(i);
        }
        return result;
    }
    
    /**
     * Gets condition from the List for the given InstanceId
     * 
     * @param *blockInstanceId*
     *        Publisher's condition block instance id.
     * @return Condition details.
     */
    public RulesBuilderCondition getConditionForBlockInstanceId(String blockInstanceId) {
        RulesBuilderCondition result = null;
        
        for(int i = 0; result == null && i < mConditionList.size(); i++) {
            if(mConditionList.get(i)
							 .getBlockInstanceId()
							 .equals(blockInstanceId))
                result = mConditionList.get(i);
        }
        return result;
    }

    /**
     * Returns a plain RuleTuple with the same column values and no action or condition lists,
     * suitable for RulePersistence.insertRule.
     */
    public RuleTuple toRuleTuple()
	  {
          return new RuleTuple(get_id(), getEnabled(), getRank(), getKey(), getActive(),
                getRuleType(), getSource(), getCommunityRating(), getCommunityAuthor(), getFlags(), getName(),
                getDesc(), getTags(), getConditions(), getInferLogic(), getInferStatus(), getSuggState(),
                getSuggested(), getLifecycle(), getSilent(), getVSensor(), getRuleSyntax(),
                getLastActiveDateTime(), getLastInactiveDateTime(), getCreatedDateTime(),
                getLastEditedDateTime(), getIcon(), getSampleFkOrCount());
	  }

    /**
     * Inserts this rule and then all its actions and conditions that are not
     * marked as deleted.
     */
    public void insertNewRule(Context mContext) {
        Uri ruleTableKey;
        RuleTuple ruleTuple = toRuleTuple();
        ruleTableKey = RulePersistence.insertRule(mContext, ruleTuple);
        Actions newActionList = this.getActionList();
        Conditions newConditionList = this.getConditionList();
        if (ruleTableKey != null) {
            // The new row id is the last path segment of the returned Uri. It is stored on this
            // rule before any child is inserted because insertAction and insertCondition copy
            // get_id() into each child's parent key.
            Long ruleId = Long.parseLong(ruleTableKey.getLastPathSegment());
            this.set_id(ruleId);
            for (int actionIndex = 0;
                actionIndex < newActionList.size(); actionIndex++) {
                // Entries already marked deleted are skipped, since a rule that is being created
                // has no stored rows for them to remove.
                if (!newActionList.get(actionIndex).getState().equals("deleted")) {
                    insertAction(mContext, newActionList.get(actionIndex));
                    String debugLine = "Action:OnCreate";
                    if (newActionList.get(actionIndex).getEnabled() != 1) {
                        debugLine += ":Disabled";
                    }
                    RulesBuilderUtils.writeInfoToDebugTable(mContext, "out",
                            "Smartrules Internal", getName(), getKey(), newActionList.get(actionIndex).getDescription(),
                            Util.retTerminalWordOfPublisherKey(newActionList.get(actionIndex).getPublisherKey()), debugLine);
                }
            }
            for (int conditionIndex = 0; conditionIndex < newConditionList
                       .size(); conditionIndex++) {
                   if (!newConditionList.get(conditionIndex).getState().equals("deleted")) {
                       insertCondition(mContext, newConditionList.get(conditionIndex));
                       String debugLine = "Condition:OnCreate";
                       if (newConditionList.get(conditionIndex).getEnabled() != 1) {
                           debugLine += ":Disabled";
                       }
                       RulesBuilderUtils.writeInfoToDebugTable(mContext, "out",
                               "To VSM", getName(), getKey(), newConditionList.get(conditionIndex).getDescription(),
                               Util.retTerminalWordOfPublisherKey(newConditionList.get(conditionIndex).getPublisherKey()), debugLine);
                   }
            }   
        } else {
            Log.e(TAG, "Rule key is null");
        }
    }

    /**
     * Conditions and actions are written before the rule row because both loops can set
     * isRuleModified, and the rule update reads that flag to decide whether LastEditedDT is
     * stamped. Moving updateRuleTable first would drop the edit time.
     */
    public void updateExistingRule(Context context) {
        updateConditionTable(context);
        updateActionTable(context);
        updateRuleTable(context);
    }


    /**
     * Method to update the Rule table
     */
    private void updateRuleTable(Context mContext) {
       ContentValues updateValues = new ContentValues();
       getUpdatedRuleTableValues(mContext, updateValues);

       String whereClause = "_id = '" + get_id() + "'";

       RulePersistence.updateRule(mContext, updateValues, whereClause);
    }

    /**
     * Method to handle all actions on the rule.
     * Possibilities:
     * 1. Newly added action to an existing rule
     * 2. Edit an existing action in the rule
     * 3. Delete an existing action in the rule
     */
    private void updateActionTable(Context mContext) {

        Actions newActionList = this.getActionList();

        for (int i = 0; i < newActionList.size(); i++) {
            String debugLine = null;
            if (newActionList.get(i).getState().equals("added")) {
                insertAction(mContext, newActionList.get(i));
                debugLine = "Action:OnCreate";

            } else if (newActionList.get(i).getState().equals("edited")) {
                editExistingAction(mContext, newActionList.get(i));
                debugLine = "Action:OnEdit";
                if(newActionList.get(i).getEnabled()==1) {
                    debugLine += ":Enabled";
                } else {
                    debugLine += ":Disabled";
                }
            } else if (newActionList.get(i).getState().equals("deleted")) {
                deleteAction(mContext, newActionList.get(i));
                debugLine = "Action:OnDelete";
            }
            // Only entries whose state is added, edited or deleted mark the rule as modified.
            // Other entries leave debugLine null but still get a debug table row.
            if(debugLine!=null){
                setRuleModified(true);
            }
            RulesBuilderUtils.writeInfoToDebugTable(mContext, "out",
                    "Smartrules Internal", getName(), getKey(), newActionList.get(i).getDescription(),
                    Util.retTerminalWordOfPublisherKey(newActionList.get(i).getPublisherKey()), debugLine);
        }
    }

    /**
     * Method to handle all conditions on the rule.
     * Possibilities:
     * 1. Newly added condition to an existing rule
     * 2. Edit an existing condition in the rule
     * 3. Delete an existing condition in the rule
     */
    private void updateConditionTable(Context mContext) {

        Conditions newConditionList = this.getConditionList();

        for (int i = 0; i < newConditionList.size(); i++) {
            String debugLine = null;
            RulesBuilderCondition condition = newConditionList.get(i);
            // Publishers are notified for every condition, whatever its state, when the rule is
            // automatic and is either enabled but inactive, a sample or suggested. This happens
            // before the condition rows are changed.
            if (isAutomatic()) { // This is an automatic rule
                if ((!isActive() && isEnabled()) || isSample() || isSuggested()) // enabled but inactive, sample or suggested
                    {
                        RulesBuilderCondition.notifyConditionPublisher(mContext, condition, this.getFlags());
                }
            }
            if (newConditionList.get(i).getState().equals("added")) {
                insertCondition(mContext, newConditionList.get(i));
                debugLine = "Condition:OnCreate";
                
            } else if (newConditionList.get(i).getState().equals("edited")) {
                editExistingCondition(mContext, newConditionList.get(i));
                debugLine = "Condition:OnEdit";
                if(newConditionList.get(i).getEnabled()==1) {
                    debugLine += ":Enabled";
                } else {
                    debugLine += ":Disabled";
                }
            } else if (newConditionList.get(i).getState().equals("deleted")) {
                deleteCondition(mContext, newConditionList.get(i));
                debugLine = "Condition:OnDelete";
            }                           
            // Same rule as for actions: only added, edited or deleted conditions mark the rule as
            // modified, and that later sets LastEditedDT.
            if(debugLine!=null){
                setRuleModified(true);
            }
            RulesBuilderUtils.writeInfoToDebugTable(mContext, "out",
                    "To VSM", getName(), getKey(), newConditionList.get(i).getDescription(),
                    Util.retTerminalWordOfPublisherKey(newConditionList.get(i).getPublisherKey()), debugLine);
        }
    }

    /**
     * Method to add a new Action
     */
    private void insertAction(Context mContext, RulesBuilderAction action) {
        action.setParentFk(this.get_id());
        ActionTuple actionTuple = action.toActionTuple();
        if (actionTuple != null) {
            // Inserted actions always start inactive and not as conflict winner, whatever the
            // in-memory action holds.
            actionTuple.setActive(0);
            actionTuple.setConfWinner(0);
            Uri actionKey = ActionPersistence.insertAction(mContext, actionTuple);
            if (actionKey != null) action.set_id(Long.parseLong(actionKey.getLastPathSegment()));

        }
    }

    /**
     * Method to update an existing Action (Since a new action is to be added,
     * the old one is deleted)
     */
    private void editExistingAction(Context mContext, RulesBuilderAction action) {
        // An edit is stored as a delete of the row with the action's current id, followed by a
        // fresh insert. The old row is removed first so the rule never holds both copies.
        deleteAction(mContext, action);
        insertAction(mContext, action);
    }

    /**
     * Method to delete an existing action
     */
    private void deleteAction(Context mContext, RulesBuilderAction action) {
        Long actId = action.get_id();
        String whereActionClause = "_id = '" + actId + "'";
        ActionPersistence.deleteAction(mContext, whereActionClause);
    }

    /**
     * Method to update an existing Condition (Since a new condition is
     * to be added, the old one is deleted)
     */
    private void editExistingCondition(Context mContext, RulesBuilderCondition condition) {
        // An edit removes the condition row and its sensor rows, then inserts them again from the
        // in-memory condition, so sensors that were dropped from the vsensor XML do not survive.
        deleteCondition(mContext, condition);
        insertCondition(mContext, condition);
    }

    /**
     * Method to add a new Condition and its condition sensors.
     */
    private void insertCondition(Context mContext, RulesBuilderCondition condition) {
        condition.setParentFkey(this.get_id());
        ConditionTuple conditionTuple = condition.toConditionTuple();
        Uri conditionKey = ConditionPersistence.insertCondition(mContext, conditionTuple);
        if (conditionKey != null) {
            Long conditionId = Long.parseLong(conditionKey.getLastPathSegment());
            condition.set_id(conditionId);
            // Each node of the condition's vsensor XML becomes one condition sensor row keyed by
            // the new condition id. condition.conditionSensor keeps only the last one that was
            // inserted.
            NodeList nl = RulesBuilderUtils.extractVSensorNodeList(condition.getVSensor());
            if (nl != null) {
                for (int index = 0; index < nl.getLength(); index++) {
                    Node n = nl.item(index);
                    // transform node to string; only VirtualSensor nodes are stored
                    String vSensorString = RulesBuilderUtils.performTransformerFactoryOperationsForVSensor(n);
                    // Nodes whose serialized text lacks VirtualSensor are skipped, so no row is
                    // stored for them.
                    if (vSensorString != null && vSensorString.contains("VirtualSensor")) {

                        String sensorName = n.getAttributes().getNamedItem("name").getNodeValue();
                        condition.setCSensorName(sensorName);
                        // The instance name is read from the same name attribute as the sensor
                        // name, so both columns get the same value.
                        String sensorInstanceName = n.getAttributes().getNamedItem("name").getNodeValue();
                        // Condition Sensor Tuple is constructed
                        condition.conditionSensor = new ConditionSensorTuple(-1, conditionId,
                                sensorName, sensorInstanceName, vSensorString);
                        // Condition Sensor Persistence is inserted.
                        ConditionSensorPersistence.insertConditionSensor(mContext, condition.conditionSensor);
                    }
                }
            } else {
                Log.e(TAG, "VSensor Node list is null");
            }
        }
    }

    /**
     * Method to delete an existing condition
     */
    private void deleteCondition(Context mContext, RulesBuilderCondition condition) {
        String whereConditionClause = "_id = '" + condition.get_id() + "'";
        // Sensor rows are matched on FkCondition_id, the same id that is used to delete the
        // condition row itself.
        String conditionSensorClause = "FkCondition_id = '" + condition.get_id() + "'";
        ConditionPersistence.deleteCondition(mContext, whereConditionClause);
        ConditionSensorPersistence.deleteConditionSensor(mContext, conditionSensorClause);
    }

    /**
     * Method to get updated values of rule table.
     */
    private void getUpdatedRuleTableValues(Context mContext, ContentValues aUpdateValues) {
        // The value -1 (or null for flags) means that column is left out of the update, so the
        // stored value stays as it is.
        int ruleTableEnabled = -1;
        String ruleFlags = null;
        int ruleTableRuleType = -1;
        int ruleTableActive = -1;
        // When there are no conditions, the literal string "null" is written to RuleVSensor, not a
        // SQL NULL.
        String xmlString = "null";

        // If a rule gets accepted, source will not change
        int ruleTableSource = this.getSource();

        Conditions newConditionList = this.getConditionList();
        // This is true for rules with no conditions - inference, tag
        if (newConditionList.size() != 0) {
            xmlString = newConditionList.getNewVsensorXmlString(this);
        }

        // Only sources 0, 3 and 4 change the type, enabled state or flags. Every other source
        // writes just the common columns below. A quick save of an active rule skips these changes
        // for every source.
        switch (ruleTableSource) {
        // RuleSource is FactoryPreset
            case 0:
                if (!this.getQuickSaveOfActiveRuleFlag()) {
                    // This is a FactoryPreset rule so if it has connected conditions set ruleType to Automatic
                    if (newConditionList.isConnectedConditionPresent()) {
                        ruleTableRuleType = 0;
                    } else { // set ruleType to Manual
                        ruleTableRuleType = 1;
                        // Manual rules are saved disabled
                        ruleTableEnabled = 0;
                    }
                }
                break;

            case 3:
            case 4:
                // Rule is not a normal rule and Accepted
                if (!this.getQuickSaveOfActiveRuleFlag()) {
                    // If the rule is of automatic type set ruleType to Automatic
                    if (newConditionList.isConnectedConditionPresent()) {
                        ruleTableRuleType = 0;
                    } else {
                        // If the rule is Manual set Enable to False and rule Type to Manual
                        ruleTableEnabled = 0;
                        ruleTableRuleType = 1;
                    }

                    String debugLine;
                    // Source 4 is logged as an accepted sample and source 3 as an accepted
                    // suggestion.
                    if (ruleTableSource == 4)
                        debugLine = "Sample rule accepted";
                    else
                        debugLine = "Suggested rule accepted";


                    RulesBuilderUtils.writeInfoToDebugTable(mContext, "out",
                            "Smartrules Internal", getName(), getKey(), null, null, debugLine);


                    // Negotiate process with the Services being used.
                    Intent dumpActionConditionServiceIntent = new Intent(mContext, DumpDbService.class);
                    dumpActionConditionServiceIntent.putExtra(
                            DumpDbService.SERVICE_TYPE, "REGULAR");
                    dumpActionConditionServiceIntent.putExtra("_id", this.get_id());
                    mContext.startService(dumpActionConditionServiceIntent);

                    // Removing Suggested String from Flags
                    ruleFlags = "";

                }
                break;

            default:
                break;
        }
        
        if (ruleTableEnabled != -1)
            aUpdateValues.put("Ena", ruleTableEnabled);
        if (ruleFlags != null)
            aUpdateValues.put("Flags", ruleFlags);
        if (ruleTableRuleType != -1)
            aUpdateValues.put("Manual", ruleTableRuleType);
        if (ruleTableActive != -1)
            aUpdateValues.put("Act", ruleTableActive);

        // LastEditedDT is set only when a child actually changed, using wall clock milliseconds.
        if (isRuleModified()) {
            Date lastEditedDateTime = new Date();
            aUpdateValues.put("LastEditedDT", lastEditedDateTime.getTime());
        }

        aUpdateValues.put("Source", ruleTableSource);
        aUpdateValues.put("RuleVSensor", xmlString);
        aUpdateValues.put("RuleIcon", getIcon());
        aUpdateValues.put("Name", getName());
    }

    /**
     * Returns null when the row is missing, the cursor is null, or reading throws. Exceptions are
     * printed, not rethrown.
     */
    public static RulesBuilderRule readFromRuleTable(Context context, long rowId) {
        RulesBuilderRule rule = null;
        String ruleTableSelection = "_id = '" + rowId + "'";

        Cursor ruleTableCursor = context.getContentResolver().
                query(Schema.RULE_TABLE_CONTENT_URI, null, ruleTableSelection, null, null);
        if (ruleTableCursor == null) {
            Log.e(TAG, "Rule Table Cursor is NULL");
        } else {
            try {
                if (ruleTableCursor.moveToFirst()) {
                    RuleTuple tempRuleTuple = new RuleTable().toTuple(ruleTableCursor);
                    rule = new RulesBuilderRule(tempRuleTuple);

                    // Provide the default icon rather than passing a blank icon
                    // to apps that read this rule from the content provider.
                    if (rule.getIcon() == null || rule.getIcon().equals("null")) {
                        rule.setIcon("ic_default_w");
                    }
                    rule.setRuleIconCopy(context, rule.getIcon());   
                } else {
                    Log.e(TAG, "Rule Table Cursor is Empty");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (!ruleTableCursor.isClosed()) {
                    ruleTableCursor.close();
                }
            }
        }
        return rule;
    }

    /**
     * Retrieve all rows from Action Table based on the fkRule key and populate ActionList
     */
    public void readFromActionTable(Context context) {
        // Rows are appended to the current list, so calling this twice duplicates the actions.
        Long ruleId = this.get_id();
        String actionTableSelection = "FkRule_id = '" + ruleId + "'";
        Cursor actionTableCursor = context.getContentResolver().query(
                Schema.ACTION_TABLE_CONTENT_URI, null, actionTableSelection, null,
                null);
        if (actionTableCursor != null) {
            try {
                if (actionTableCursor.moveToFirst()) {
                    // The loop runs getCount() times, advancing with moveToNext, so each cursor
                    // row becomes exactly one action appended to the existing list.
                    for (int index = 0; index < actionTableCursor.getCount(); index++) {
                        ActionTuple tempActionTuple = new ActionTable()
                                .toTuple(actionTableCursor);
                        RulesBuilderAction tempAction = new RulesBuilderAction(tempActionTuple);
                        this.getActionList().add(tempAction);
                        actionTableCursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (!actionTableCursor.isClosed()) {
                    actionTableCursor.close();
                }
            }
        }
    }

    /**
     * Retrieve all rows from Condition Table based on the fkRule key and populate condition list
     */
    public void readFromConditionTable(Context context) {
        Long ruleId = this.get_id();
        String conditionTableSelection = "FkRule_id = '" + ruleId + "'";
        Cursor conditionTableCursor = context.getContentResolver().query(
                Schema.CONDITION_TABLE_CONTENT_URI, null, conditionTableSelection, null,
                null);
        if (conditionTableCursor != null) {
            try {
                if (conditionTableCursor.moveToFirst()) {
                    for (int index = 0; index < conditionTableCursor.getCount(); index++) {
                        ConditionTuple tempConditionTuple = new ConditionTable()
                                .toTuple(conditionTableCursor);
                        RulesBuilderCondition tempCondition = new RulesBuilderCondition(
                                tempConditionTuple);
                        this.getConditionList().add(tempCondition);
                        long conditionId = tempCondition.get_id();
                        String conditionSensorClause = "FkCondition_id = '" + conditionId + "'";
                        Cursor conditionSensorTableCursor = context.getContentResolver()
                                .query(Schema.CONDITION_SENSOR_TABLE_CONTENT_URI, null,
                                        conditionSensorClause, null, null);
                        // Fetch all the condition sensor vsensors of this condition into one single string
                        StringBuffer appendVSensor = new StringBuffer();
                        StringBuffer appendCSensorName = new StringBuffer();
                        // The condition just appended is always the last element; its vsensor and
                        // sensor name are replaced from its sensor rows.
                        int lastInsertedConditionIndex = this.getConditionList().size() - 1;
                        if (conditionSensorTableCursor != null) {
                            try {
                                if (conditionSensorTableCursor.moveToFirst()) {
                                    for (int i = 0; i < conditionSensorTableCursor.getCount(); i++) {
                                        appendVSensor.append(conditionSensorTableCursor.
                                                getString(conditionSensorTableCursor.
                                                getColumnIndexOrThrow("StateVSensor")));
                                        appendCSensorName.append(conditionSensorTableCursor.
                                                getString(conditionSensorTableCursor.
                                                getColumnIndexOrThrow("CSensorName")));
                                        conditionSensorTableCursor.moveToNext();
                                    }
                                    // Sensor strings are joined in cursor order with no separator.
                                    // For example, rows "A" and "B" give "AB". A condition with no
                                    // sensor rows keeps the value from its tuple.
                                    this.getConditionList()
                                            .get(lastInsertedConditionIndex).setVSensor(appendVSensor.toString());
                                    this.getConditionList()
                                            .get(lastInsertedConditionIndex).setCSensorName(appendCSensorName.toString());
                                } else {
                                    Log.e(TAG, "Condition Sensor Table is empty");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (!conditionSensorTableCursor.isClosed()) {
                                    conditionSensorTableCursor.close();
                                }
                            }
                        }
                       
                        conditionTableCursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (!conditionTableCursor.isClosed()) {
                    conditionTableCursor.close();
                }
            }
        } else {
            Log.e(TAG, "Condition Table cursor reurned null for this rule: " + ruleId);
        }
    }

    public static Drawable copyRuleIcon(Context context, String iconName) {
        Drawable ruleIconCopy = null;
        // getIdentifier returns 0 for an unknown name. decodeResource then yields null, and this
        // method returns null.
        int ruleIconResourceId = context.getResources().getIdentifier(iconName,
                "drawable", context.getPackageName());

        // Creating a copy of rule icon resource
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), ruleIconResourceId);
        // decodeResource returns null when the resource can't be decoded
        if(icon != null) {
            // A same-size scaled copy is made so the original bitmap can be recycled while the
            // drawable keeps its own pixels; for an immutable bitmap the copy is the same object,
            // which is then kept.
            Bitmap iconCopy = Bitmap.createScaledBitmap(icon, icon.getWidth(), icon.getHeight(), true);
            ruleIconCopy = new BitmapDrawable(iconCopy);
            if (iconCopy != icon) icon.recycle();
        }
        return ruleIconCopy;
    }    
}
