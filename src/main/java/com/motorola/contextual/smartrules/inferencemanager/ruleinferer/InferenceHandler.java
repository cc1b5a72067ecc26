/*
 * Base class for the inference manager's intent handlers: the static factory reads an incoming
 * intent's action and builds the matching subclass, whose handleIntent does the work. Each handler
 * holds the application context, the intent and a log tag, and subclasses share the helpers here:
 * getInferredKey reads the rule key, triggerConditionBuilder broadcasts a rebuild request, and
 * generateNextRuleFromNextKey turns a next key into rule XML and hands it to triggerRulesImporter.
 * Each helper that broadcasts writes a debug-viewer entry first.
 */
package com.motorola.contextual.smartrules.inferencemanager.ruleinferer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.motorola.contextual.debug.DebugTable;
import com.motorola.contextual.smartrules.R;
import com.motorola.contextual.smartrules.db.DbSyntax;
import com.motorola.contextual.smartrules.rulesimporter.RulesImporter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class InferenceHandler 
                        implements DbSyntax, Constants.InferenceIntents, Constants.InferenceConstants, Constants {

    /**
     * Log tag, replaced by the logPrefix given to the constructor.
     */
    protected String TAG = "";
    protected Context mContext = null;
    protected Intent mIncomingIntent = null;

    protected InferenceHandler(Context appContext, Intent incomingIntent, final String logPrefix) {
        // Keeps the application context rather than the caller's, so a handler does not hold on to
        // the calling component.
        this.mContext = appContext.getApplicationContext();
        this.mIncomingIntent = incomingIntent;
        this.TAG = logPrefix;
    }

    /**
     * Package-private and implemented by each subclass; what the returned flag means is left to
     * each subclass.
     */
    abstract boolean handleIntent();

    /**
     * Returns null when the intent or its action is null or the action matches none of the seven
     * known actions, so callers must check the result before calling handleIntent; comparison is
     * exact and case-sensitive.
     */
    public static InferenceHandler getInferenceHandlerInstance(Context appContext,
                                                               Intent incomingIntent,
                                                               String logPrefix) {
        InferenceHandler inferenceHandler = null;
       
        if (incomingIntent != null) {
            String action = incomingIntent.getAction();

            if (action != null) {
                Log.i(logPrefix, action);

                if (action.equals(CUSTOM_INTENT_IC)) {
                    inferenceHandler = new CompleteInferenceHandler(appContext,
                                                                    incomingIntent,
                                                                    logPrefix);
                } else if (action.equals(CUSTOM_INTENT_PARTIAL_INFERENCE)) {
                    inferenceHandler = new PartialInferenceHandler(appContext,
                                                                   incomingIntent,
                                                                   logPrefix);
                } else if (action.equals(CUSTOM_INTENT_CLEAR_DATA)) {
                    inferenceHandler = new InferenceSetupRequestHandler(appContext,
                                                                        incomingIntent,
                                                                        logPrefix);
                } else if (action.equals(CUSTOM_INTENT_NEXT_CONTENT)) {
                    inferenceHandler = new NextContentHandler(appContext,
                                                              incomingIntent,
                                                              logPrefix);
                } else if (action.equals(INTENT_RULES_IMPORTED)) {
                    inferenceHandler = new RulesImportedIntentHandler(appContext,
                                                                      incomingIntent,
                                                                      logPrefix);
                }
                else if (action.equals(CUSTOM_INTENT_DISABLE_RULE)) {
                    inferenceHandler = new DisableRuleHandler(appContext, incomingIntent, logPrefix);
                }
                else if(action.equals(CUSTOM_INTENT_DELETE_RULE)){
                    inferenceHandler = new DeleteRuleHandler(appContext, incomingIntent, logPrefix);
                }
            }
        }

        return inferenceHandler;
    }

    public String getAction() {
        return this.mIncomingIntent.getAction();
    }
    
    public Bundle getExtraBundle() {
        return this.mIncomingIntent.getExtras();
    }
    
    public Intent getIntent() {
        return this.mIncomingIntent;
    }
    
    /**
     * Reads the RULE_ID string extra; returns null when it is absent, which the complete-inference
     * and disable handlers treat the same as an empty key.
     */
    public String getInferredKey() {
        return this.mIncomingIntent.getStringExtra("RULE_ID");
    }
    
    /**
     * Finally causes condition builder to rebuild TriggerLines. 
     * We are supposed to trigger condition builder at the end of handling usage. 
     */
    protected void triggerConditionBuilder() {
        String log = "Invoking Condition Builder";
        Log.i(TAG, log);

        // Recorded as an internal entry on the IM-to-CB route before the broadcast is sent.
        DebugTable.writeToDebugViewer(mContext, Direction.INTERNAL, Debug.TAG, null, null,
                Debug.IM_TO_CB, Debug.IM_MSG_LAUNCH_CB, null, PACKAGE, PACKAGE);
        
        Intent intent = new Intent(CONDITION_BUILDER_ACTION);
        // Sent without a required permission, so any receiver registered for the action gets it.
        mContext.sendBroadcast(intent);
    }
    
    /**
     * Passes the next Rule's content to the rules importer to import a new Rule
     */
    protected void triggerRulesImporter(String mNextRuleKey, String ruleXmlContent) {
        Cursor _tCursor = null;
        InferenceTablePersistence inferenceTable = new InferenceTablePersistence(mContext, TAG);

        try {
            // Looks up the new rule's key in the inference table so a rule already marked
            // suggested is not imported again.
            _tCursor = inferenceTable.getCursor(mNextRuleKey);

            // A null cursor, meaning no inference record for this key, still leads to the
            // broadcast; only a found record marked suggested blocks it.
            if (_tCursor != null && inferenceTable.isSuggested(_tCursor) == true) {
                Log.i(TAG, "Already suggested RTI " + mNextRuleKey);
            } else {
                DebugTable.writeToDebugViewer(mContext, Direction.OUT, Debug.TAG, null, null,
                        Debug.IM_TO_RI, Debug.IM_MSG_LAUNCH_RI, null, PACKAGE, PACKAGE);

                Intent rulesIntent = new Intent(InferenceIntents.RULES_IMPORTER_ACTION);
                // Import type is the fixed value 8 under RulesImporter.IMPORT_TYPE; the XML extra
                // carries the whole generated document, not just the key.
                rulesIntent.putExtra(RulesImporter.IMPORT_TYPE, 8);
                rulesIntent.putExtra(RULES_IMPORTER_EXTRA_XML, ruleXmlContent);
                // Only receivers holding SMART_RULES_PERMISSION get this broadcast.
                mContext.sendBroadcast(rulesIntent, SMART_RULES_PERMISSION);
            }
        } catch (Exception e) {
            // Any failure in the lookup or the broadcast is logged and swallowed, so callers get
            // no signal that the import was skipped.
            Log.e(TAG, "Exception in generateNextRuleFromNextKey()");
            e.printStackTrace();
        } finally {
            if (_tCursor != null) {
                // Closed in every path, including after an exception.
                _tCursor.close();
            }
        }
    }
    
    /**
     * Used to put up a notification for a suggestion
     * Used to put up a notification to inform the user of new rule suggestions.
     */
    @Deprecated
    protected void showNewSuggestionsNotification(int count, int icon) {
        String tickerText;
        String contentTitle;
        String contentText;

        // Any icon id below 1 falls back to the launcher icon.
        if (icon < 1) {
            icon = R.drawable.ic_launcher_smartrules;
        }

        // Timestamp one second after now.
        long when = System.currentTimeMillis() + 1000;

        contentTitle = mContext.getString(R.string.infer_title);

        // Example: count 1 gives "1 " followed by the singular suggested-rule string; counts 0 or
        // 3 use the plural string.
        contentText = count + " ";
        if (count == 1) {
            contentText += mContext.getString(R.string.suggested_rule);    
        } else {
            contentText += mContext.getString(R.string.suggested_rules);    
        }

        NotificationManager mNotificationManager = (NotificationManager) mContext
                                                        .getSystemService(Context.NOTIFICATION_SERVICE);
        tickerText = "New " + contentTitle + " Suggestions";

        Notification mNotification = new Notification(icon, tickerText, when);
        // Auto-cancel removes the notification when it is tapped; only-alert-once keeps later
        // updates from alerting again.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
        
        // This will open Suggested List in Mobile Marketplace
        Intent intent = new Intent(MM_SUGGESTED_LIST_ACTION);
        intent.putExtra(MM_SUGGESTED_LIST_TITLE_KEY, MM_SUGGESTED_LIST_TITLE_VALUE);
        // With the constants this yields Flags = 's' AND Source = '3', passed as text for the list
        // screen to use as its filter.
        String whereClause = RuleTableColumn.FLAGS + " = '" + RuleTableFlags.SOURCE_LIST_VISIBLE
                                + "' AND " + RuleTableColumn.SOURCE
                                    + " = " + "'" + RuleTableSource.SUGGESTED + "'";
        intent.putExtra(MM_SUGGESTED_LIST_WHERE_KEY, whereClause);
        
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

        mNotification.setLatestEventInfo(mContext, contentTitle, contentText, contentIntent );
        // Fixed id 2, so each call replaces the previous suggestion notification instead of adding
        // another.
        mNotificationManager.notify(2, mNotification);
    }
    
    /**
     * Triggers SmartRuleGenerator and generates a rule in XML format (SmartRule)
     * from the nextkey xml
     */
    protected String generateNextRuleFromNextKey(String nextKey) {
        // The generator builds the rule XML from the next key and the incoming intent.
        SmartRuleGenerator ruleGenerator = new SmartRuleGenerator(mContext, TAG, nextKey, mIncomingIntent);
        
        String ruleXmlContent = ruleGenerator.generateXml();
        
        // Null when the XML cannot be parsed, which leads to the empty key being returned.
        Document ruleDoc = InferenceUtils.getDocumentFromXml(ruleXmlContent);

        String mNextRuleKey = "";
        
        if (ruleDoc != null) {
            // Only the first SMARTRULE element is read; the text of its KEY child becomes the
            // returned key.
            NodeList nList = ruleDoc.getElementsByTagName(SMARTRULE_TAG);
            Node nNode = nList.item(0);
            
            // Nodes from getElementsByTagName are always element nodes, so this passes whenever a
            // SMARTRULE element exists.
            if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                Element eElement = (Element) nNode;
                mNextRuleKey = InferenceUtils.getValueForTagUnder(eElement, KEY_TAG);
                
                // Import is attempted only after the key is read, so the rules importer gets both
                // the key for its already-suggested check and the full XML.
                triggerRulesImporter(mNextRuleKey, ruleXmlContent);
            }
    
            Log.i(TAG, "Next record key " + mNextRuleKey);
        } else {
            Log.i(TAG, "Unable to get doc - XML error?");
        }
        
        // Empty string when the XML could not be parsed; CompleteInferenceHandler logs this value
        // and adds it after the next key in its debug entry.
        return mNextRuleKey;
    }
}
