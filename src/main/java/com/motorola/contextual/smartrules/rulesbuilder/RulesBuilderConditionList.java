package com.motorola.contextual.smartrules.rulesbuilder;

import android.content.Context;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.util.PublisherFilterlist;
import com.motorola.contextual.smartrules.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * UI business logic for conditions in a new rule
 * <p>
 *
 */
public class RulesBuilderConditionList implements Constants, RulesBuilderConstants {
    /**
     * This tag uses the action-list class name, so log lines from this class are labelled with
     * that name.
     */
    private static final String TAG = RulesBuilderActionList.class.getSimpleName();

    /**
     * Shared by every instance and replaced each time a condition list is built.
     */
    static List<Blocks.BlockIcon> currentConditionList;
    
    public RulesBuilderConditionList(Context ctx, Blocks.BlockIcon[] masterConditionList, RulesBuilderRule newRule) {
        initializeConditionList(masterConditionList, newRule, ctx);
    }

    /**
     * Remove the location trigger from the list when it is to be hidden
     *
     */
   private static void removeUnwantedConditions(List<Blocks.BlockIcon> currentConditionList, Context ctx){
	   int i;
	   
	   // Removes at most one location entry, then stops. This relies on the master list holding
	   // that publisher once at most.
	   for (i=0; i<currentConditionList.size(); i++) {
		    if (currentConditionList.get(i).publisherKey.equals("com.motorola.contextual.smartprofile.location") &&
		    	Util.hideLocationTrigger(ctx)){
		    	currentConditionList.remove(i);
		        break; //If the trigger is removed then for loop can be broken.
		    }
	    }
	    
    }
   
    
    /**
     * Finalize the list of Conditions after doing validation on 
     * -- Publisher's filter list (either white.keylist or black, which has been mutually exclusive)
     * -- If Condition key complies with Action key
     *     
     * @param masterConditionList Array of available Conditions available on the system
     */
    private static void initializeConditionList(Blocks.BlockIcon[] masterConditionList, RulesBuilderRule newRule,Context ctx) {
        int conditionListSize = masterConditionList.length;
        currentConditionList = new ArrayList<Blocks.BlockIcon>(conditionListSize);
        
        List<RulesBuilderCondition> allEvents = newRule.getConditionList();
        List<RulesBuilderAction> allActions = newRule.getActionList();
        PublisherFilterlist instFilterList= PublisherFilterlist.getPublisherFilterlistInst();
        boolean skip = false;
        for (int i=0; i<conditionListSize; i++) {
            skip = false;
            String publisherKey = masterConditionList[i].publisherKey;
            boolean in_black=instFilterList.isBlacklisted(ctx, publisherKey);
            boolean in_white=instFilterList.isWhitelisted(ctx, masterConditionList[i].activityPkgUri);
            //Is this publisher blocked by white or black list?
            if (in_black || !in_white)
                skip = true;
            else if (masterConditionList[i].stateType.equals("stateful"))
            {
                // Draw Condition from Publisher, if available and if it's not unknown
                for (int j = 0; j < allEvents.size(); j++) {
                    if (allEvents.get(j).getPublisherKey().equals(publisherKey)
                            && !allEvents.get(j).getState().equals("deleted")) {
                        // This is the point to add more code for alternate Conditions, if existing within a publisher
                        // The above if statement & the publisherKey definition in the loop should each become array handlers
                        skip = true;
                        break;
                    }
                }
            }
            if (!skip) {
                currentConditionList.add(masterConditionList[i]);
                // The master entry itself is added, so clearing isDisabled here also changes the
                // master array's entry.
                currentConditionList.get(currentConditionList.size()-1).isDisabled=false;
            }
        }
        
        // Runs before the conflict pass, so a removed location trigger is never flagged. Per the
        // existing note, the action list must apply the same hiding.
        removeUnwantedConditions(currentConditionList,ctx); //Remove the key from trigger list and Actions need to check for this also.
    
        // This pass mirrors the conflict rules in RulesBuilderActionList in reverse. Any live
        // conflicting action disables the condition, and nothing here ever re-enables it.
        for (int i=0; i<currentConditionList.size(); i++) {
            String publisherKey = currentConditionList.get(i).publisherKey;
           
            for (int j = 0; j < allActions.size(); j++) {
              if (allActions.get(j).getPublisherKey().equals("com.motorola.contextual.actions.Wifi")
                       && !allActions.get(j).getState().equals("deleted")) {

                    // Location is disabled against a Wi-Fi action only when Wi-Fi autoscan is not
                    // supported. The Wi-Fi connection sensor is disabled against it always.
                    if(publisherKey.equals("com.motorola.contextual.smartprofile.wificonnectionwithaddresssensor")
                       || (publisherKey.equals("com.motorola.contextual.smartprofile.location") && !LocationConsent.isWifiAutoscanSupported(ctx))) {
                        // Block "Geo-Fence" for Auto Wi-Fi networks Action
                        // Block "Geo-Fence" and "Location Trigger" for Auto Wifi Networks Action when
                        // Wifi autoscan is not supported
                        currentConditionList.get(i).isDisabled=true;
                  }
                }
                else if (allActions.get(j).getPublisherKey().equals("com.motorola.contextual.actions.Bluetooth")
                        && !allActions.get(j).getState().equals("deleted")) {
                    if(publisherKey.equals("com.motorola.contextual.smartprofile.btconnectionwithaddresssensor")){
                        // Block "Bluetooth Geo-Fence" for Auto BT Networks Action
                        currentConditionList.get(i).isDisabled=true;
                    }
                }
                else if (allActions.get(j).getPublisherKey().equals("com.motorola.contextual.actions.Airplane")
                        && !allActions.get(j).getState().equals("deleted")) {

                    // Airplane mode conflicts with all three connectivity and location triggers.
                    if(publisherKey.equals("com.motorola.contextual.smartprofile.wificonnectionwithaddresssensor")
                       || publisherKey.equals("com.motorola.contextual.smartprofile.btconnectionwithaddresssensor")
                       || publisherKey.equals("com.motorola.contextual.smartprofile.location")){
                      currentConditionList.get(i).isDisabled=true;
                    }
                 }
               else  if (allActions.get(j).getPublisherKey().equals("com.motorola.contextual.actions.autosms")
                        && !allActions.get(j).getState().equals("deleted")) {

                   if(publisherKey.equals("com.motorola.contextual.smartprofile.missedcallsensor")) {
                     currentConditionList.get(i).isDisabled=true;
                    }
                }
            }
        }
    }
}
