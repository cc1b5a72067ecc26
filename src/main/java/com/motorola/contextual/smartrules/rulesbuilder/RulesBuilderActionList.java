package com.motorola.contextual.smartrules.rulesbuilder;

import android.content.Context;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.util.PublisherFilterlist;

import java.util.ArrayList;
import java.util.List;

/**
 * UI business logic for actions in a new rule
 *
 */
public class RulesBuilderActionList implements Constants, RulesBuilderConstants {
    private static final String TAG = RulesBuilderActionList.class.getSimpleName();

    /**
     * Shared by every instance and replaced by each constructor call, so building a second list
     * discards the first.
     */
    static List<Blocks.BlockIcon> currentActionList;

    public RulesBuilderActionList(Blocks.BlockIcon[] masterActionList, RulesBuilderRule newRule, Context ctx) {
        initializeActionList(masterActionList, newRule, ctx);
    }

    /**
     * Finalize the list of actions currently available.
     *
     * @param masterActionList Array of actions available on the system
     */
    private static void initializeActionList(Blocks.BlockIcon[] masterActionList, RulesBuilderRule newRule, Context ctx) {
        int actionListSize = masterActionList.length;
        currentActionList = new ArrayList<Blocks.BlockIcon>(actionListSize);

        List<RulesBuilderAction> allActions = newRule.getActionList();
        List<RulesBuilderCondition> allEvents = newRule.getConditionList();
        PublisherFilterlist instFilterList= PublisherFilterlist.getPublisherFilterlistInst();

        boolean skip = false;
        for (int i=0; i<actionListSize; i++) {
            // Reset for every entry, because a skip set for one publisher must not carry over to
            // the next.
            skip = false;
            String publisherKey = masterActionList[i].publisherKey;
            boolean in_black=instFilterList.isBlacklisted(ctx, publisherKey);
            // The whitelist is checked by activity package URI, while the blacklist is checked by
            // publisher key.
            boolean in_white=instFilterList.isWhitelisted(ctx, masterActionList[i].activityPkgUri);
            //Is this publisher blocked by white or black list?
            if (in_black || !in_white)
                skip = true;
            else if (masterActionList[i].stateType.equals("stateful"))
            {
                // Draw Action from Publisher, if available and if it's not unknown
                for (int j = 0; j < allActions.size(); j++) {
                    // Deleted actions are ignored, so a stateful publisher whose only action was
                    // deleted shows up again in the list.
                    if (allActions.get(j).getPublisherKey().equals(publisherKey)
                            && !allActions.get(j).getState().equals("deleted")) {
                        // This is the point to add more code for alternate actions, if existing within a publisher
                        // The above if statement & the publisherKey definition in the loop should each become array handlers
                        skip = true;
                        break;
                    }
                }
            }
            if (!skip) {
                currentActionList.add(masterActionList[i]);
                // The master entry itself is added, not a copy, so clearing the flag here also
                // changes the shared master array. This clears any disabled state left over from
                // an earlier pass.
                currentActionList.get(currentActionList.size()-1).isDisabled=false;
            }
        }

        // This pass only ever sets isDisabled to true. A single live conflicting condition keeps
        // the entry visible but disabled.
        for (int i=0; i<currentActionList.size(); i++) {
            String publisherKey = currentActionList.get(i).publisherKey;

            for (int j = 0; j < allEvents.size(); j++) {
                if (allEvents.get(j).getPublisherKey().equals("com.motorola.contextual.smartprofile.wificonnectionwithaddresssensor")
                        && !allEvents.get(j).getState().equals("deleted")) {

                	if(publisherKey.equals("com.motorola.contextual.actions.Wifi")|| publisherKey.equals("com.motorola.contextual.actions.Airplane")) {
                            // Block "Auto Wi-Fi networks"/"Airplane Mode" for Wi-Fi Connected condition and Geo-Fence Trigger
                            currentActionList.get(i).isDisabled=true; 
                      }
                }
                else if (allEvents.get(j).getPublisherKey().equals("com.motorola.contextual.smartprofile.btconnectionwithaddresssensor")
                        && !allEvents.get(j).getState().equals("deleted")) {

                	if(publisherKey.equals("com.motorola.contextual.actions.Bluetooth")|| publisherKey.equals("com.motorola.contextual.actions.Airplane")) {
                            // Block "Auto Bt networks"/"Airplane Mode" for Bt Connected condition and Geo-Fence Trigger
                            currentActionList.get(i).isDisabled=true; 
                  }
                }
                else if (allEvents.get(j).getPublisherKey().equals("com.motorola.contextual.smartprofile.missedcallsensor")
                        && !allEvents.get(j).getState().equals("deleted")) {

                    if(publisherKey.equals("com.motorola.contextual.actions.autosms")) {
                            // Block "AutoSMS" Action for Missed Call Trigger
                            currentActionList.get(i).isDisabled=true;
                  }
                }
                else if (allEvents.get(j).getPublisherKey().equals("com.motorola.contextual.smartprofile.location")
                        && !allEvents.get(j).getState().equals("deleted")) {

                    // Wi-Fi is disabled against a location condition only when Wi-Fi autoscan is
                    // not supported. Airplane is disabled against it always.
                    if(publisherKey.equals("com.motorola.contextual.actions.Airplane")
                       || (publisherKey.equals("com.motorola.contextual.actions.Wifi")&& !LocationConsent.isWifiAutoscanSupported(ctx))) {
                            // Block "Airplane Mode"/"Auto Wi-Fi networks" Action for Location Trigger
                            // Block "Auto Wi-Fi networks" for Location Trigger
                            currentActionList.get(i).isDisabled=true;
                  }
                }
            }
        }
    }
}
