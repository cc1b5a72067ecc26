/*
 * Shared constant names for the rule inferer: debug-viewer labels, rule table column names and
 * values, the intent actions and extras exchanged with other components, and tuning, path and XML
 * tag values. Handlers get these by implementing Constants or its nested interfaces, so they use
 * the names unqualified, as InferenceHandler does with CUSTOM_INTENT_IC and SUGGESTED. Every field
 * in an interface is implicitly public static final and every nested interface is implicitly
 * static, so nothing here holds mutable state.
 */
package com.motorola.contextual.smartrules.inferencemanager.ruleinferer;

import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;

import java.io.File;

public interface Constants {
    
    /**
     * Package name passed as both sender and receiver in debug-viewer entries; inside Debug the
     * nested PACKAGE field hides this one.
     */
    public static final String PACKAGE = "com.motorola.contextual.smartrules";
    /**
     * Receivers must hold this permission to get the rules-importer broadcast sent by
     * triggerRulesImporter.
     */
    public static final String SMART_RULES_PERMISSION = "com.motorola.contextual.permission.SMARTRULES";
    
    /**
     * Labels for DebugTable.writeToDebugViewer: TAG names the component, the X_TO_Y codes name the
     * route a message takes, and the IM_MSG strings are the message text recorded.
     */
    interface Debug {
        /**
         * Computed when the interface is initialised from the package of Constants, so it holds
         * this ruleinferer package name, not the value of the outer PACKAGE; code inside Debug
         * that writes PACKAGE gets this one.
         */
        public static final String PACKAGE = Constants.class.getPackage().getName();        
        public static final String TAG = "InferenceManager";
        public static final String IM_TO_CB = "IM2CB"; // Inference Manager -> Condition Builder
        public static final String IM_TO_MM = "IM2MM"; // Inference Manager -> Mobile Marketplace
        public static final String RI_TO_IM = "RI2IM"; // Rules Importer -> Inference Manager
        public static final String IM_TO_RI = "IM2RI"; // Inference Manager -> Rules Importer
        public static final String RE_TO_IM = "RE2IM"; // Rules Engine -> Inference Manager
        public static final String IM_TO_IM = "IM2IM"; // Inference Manager -> Inference Manager
        /**
         * Message texts; handlers pair each with a route code, for example IM_MSG_LAUNCH_CB with
         * IM_TO_CB when the condition builder is broadcast.
         */
        public static final String IM_MSG_INTERNAL = "Internal";
        public static final String IM_MSG_INTERNAL_ERROR = "Internal Error";
        public static final String IM_MSG_INTERNAL_EXCEPTION = "Internal Exception";
        public static final String IM_MSG_KEY_MISSING = "Missing key";
        public static final String IM_MSG_LAUNCH_RI = "Invoking rules importer";
        public static final String IM_MSG_LAUNCH_CB = "Invoking condition builder";
        public static final String IM_MSG_DISABLE_RULE = "Disable rule";
        public static final String IM_MSG_RULES_IMPORTED = "Rules Imported";
        public static final String IM_MSG_CRITERIA_MET = "Inference criteria met";
        public static final String IM_MSG_CRITERIA_NOT_MET = "Inference criteria not met";
    };

    /**
     * Direction argument of debug-viewer entries: OUT for messages sent to another component,
     * INTERNAL for steps that stay inside the inference manager.
     */
    interface Direction {
        public static final String OUT = "out";
        public static final String INTERNAL = "internal";
        public static final String IN = "in";
    };

    /**
     * Status words for the outcome of a request.
     */
    public static interface ReqStatus {
        public static final String PASS = "pass";
        public static final String FAIL = "fail";
        public static final String ERROR = "error";
    }
    
    /**
     * Single-letter values of the rule table's Flags column; the suggestion notification filters
     * on SOURCE_LIST_VISIBLE.
     */
    interface RuleTableFlags {
        public static final String SOURCE_LIST_VISIBLE = "s";
        public static final String NON_EDITABLE = "n";
        public static final String INVISIBLE = "i";
    };

    /**
     * Values of the rule table's enabled column, stored as integers.
     */
    interface RuleTableEnabled {
        public static final int ENABLED = 1;
        public static final int DISABLED = 0;
    };

    /**
     * Integer codes of the rule table's Source column; the notification query writes SUGGESTED
     * inside quotes, so it compares Source against the text '3'.
     */
    interface RuleTableSource {
        public static final int USER = 0;
        public static final int COMMUNITY = 1;
        public static final int INFERRED = 2;
        public static final int SUGGESTED = 3;
        public static final int FACTORY = 4;
        public static final int DEFAULT = 5;
    };

    /**
     * Column names of the rule table, used to build query strings such as Flags = 's' AND Source =
     * '3'.
     */
    interface RuleTableColumn {
        /**
         * Reuses the platform's standard row id column name.
         */
        public static final String ID = BaseColumns._ID;
        public static final String KEY = "Key";
        public static final String FLAGS = "Flags";
        public static final String SOURCE = "Source";
        public static final String ENABLED = "Ena";
        public static final String INFERENCE_LOGIC = "InferLogic";
    };

    /**
     * Intent actions and extra names exchanged with other components;
     * InferenceHandler.getInferenceHandlerInstance matches the incoming action exactly against
     * seven of these to pick a handler.
     */
    interface InferenceIntents {
        /**
         * The platform's telephony secret-code broadcast action.
         */
        public static final String ACTION_SECRET_CODE = "android.provider.Telephony.SECRET_CODE";

        /**
         * Broadcast by triggerConditionBuilder to ask the condition builder to rebuild.
         */
        public static final String CONDITION_BUILDER_ACTION = "com.motorola.rules.launch.conditionbuilder";
        
        /**
         * Mapped to CompleteInferenceHandler; the partial, clear-data, next-content, disable and
         * delete actions below each map to their own handler in the same factory.
         */
        public static final String CUSTOM_INTENT_IC = "com.motorola.ca.ruleinferer.custom.TRIGGER";
        public static final String CUSTOM_INTENT_PARTIAL_INFERENCE = "com.motorola.ca.ruleinferer.PARTIAL_INFERENCE";
        public static final String CUSTOM_INTENT_CLEAR_DATA = "com.motorola.ca.ruleinferer.CLEAR_INFERENCE_DATA";
        public static final String CUSTOM_INTENT_NEXT_CONTENT = "com.motorola.contextual.dotnext.PUBLISHED";
        /**
         * Mapped to RulesImportedIntentHandler; the extras that go with it follow.
         */
        public static final String INTENT_RULES_IMPORTED = "com.motorola.contextual.RULES_IMPORTED";
        public final static String CUSTOM_INTENT_DISABLE_RULE = "com.motorola.ca.ruleinferer.DISABLE_RULE";
        public final static String CUSTOM_INTENT_DELETE_RULE = "com.motorola.ca.ruleinferer.DELETE_RULE";

        // Extras - INTENT_RULES_IMPORTED
        public static final String EXTRA_RULES_IMPORTED_KEY = "com.motorola.contextual.rulekey";
        public final static String EXTRA_RULES_IMPORTED_SOURCE = "com.motorola.contextual.rulesource";
        public final static String EXTRA_RULES_IMPORTED_INFO = "com.motorola.intent.extra.RULE_INFO";
        public final static String EXTRA_RULES_IMPORTED_RESULT = "com.motorola.contextual.status";

        // Extras - CUSTOM_INTENT_DELETE_RULE
        public final static String EXTRA_DELETE_RULE_INFERENCE = "com.motorola.intent.extra.DELETE_INFERENCE";
        /**
         * Together with EXTRA_DELETE_RULE_INFERENCE, an optional string list of keys;
         * DeleteRuleHandler deletes inference rows for the first list and next-content rows for
         * this one.
         */
        public final static String EXTRA_DELETE_RULE_NEXT_CONTENT = "com.motorola.intent.extra.DELETE_NEXT_CONTENT";

        // Extras - CUSTOM_INTENT_NEXT_CONTENT
        public final static String EXTRA_NEXT_CONTENT = "com.motorola.intent.extra.DOT_NEXT_CONTENT";


        // Rules Importer related
        public static final String RULES_IMPORTER_ACTION = "com.motorola.rules.launch.CANNED_RULES";

        /**
         * Extra carrying the whole generated rule XML text in the rules-importer broadcast.
         */
        public static final String RULES_IMPORTER_EXTRA_XML = "com.motorola.contextual.smartrules.xmlcontent";
        public static final String RULES_IMPORTER_EXTRA_AUTOMATION = "com.motorola.contextual.smartrules.isautomation";

        /**
         * Action, title extra and where-clause extra used to open the suggested-rules list when
         * the suggestion notification is tapped.
         */
        public static final String MM_SUGGESTED_LIST_ACTION = "com.motorola.contextual.suggestionslaunch";
        public static final String MM_SUGGESTED_LIST_TITLE_KEY = "com.motorola.contextual.smartrules.displaytitle";
        public static final String MM_SUGGESTED_LIST_WHERE_KEY = "com.motorola.contextual.smartrules.whereclause";
        public static final String MM_SUGGESTED_LIST_TITLE_VALUE = "Suggested Rules";
        /**
         * Content URI of the rule table.
         */
        public static final Uri MM_CONTENT_URI_RULE = Uri.parse("content://com.motorola.contextual.smartrules/Rule");
    }

    /**
     * Logging switches, timing, size, path and XML tag values.
     */
    interface InferenceConstants {
        /**
         * Log level switches: verbose and debug off, info, warn and error on.
         */
        public static final boolean LOG_VERBOSE = false;
        public static final boolean LOG_DEBUG = false;
        public static final boolean LOG_INFO = true;
        public static final boolean LOG_WARN = true;
        public static final boolean LOG_ERROR = true;
        public static final int FIFTEEN_HUNDRED_MS = 1500;
        public static final String VSM_INIT_COMPLETE = "com.motorola.contextual.virtualsensor.manager.INIT_COMPLETE_WITH_RULES_INSERTED";
        public static final String REGISTER_SMS_OBSERVER = "com.motorola.trigger.REGISTER_CONTENT_OBSERVER";
        public static final String OUTBOUND_SMS_ACTION = "com.motorola.trigger.sentsms";
        /**
         * 8 * 1024 = 8192 bytes.
         */
        public static final int EIGHT_KB = 8 * 1024;
        /**
         * -1 marks a key that is not valid.
         */
        public static final int INVALID_KEY = -1;

        public static final boolean PRODUCTION_MODE = true;
        
        /**
         * Built once at interface initialisation by appending inference and separators to the
         * system root directory; if that root is /system, the directory is /system/inference/ and
         * INFERENCE_DEV_FILE_WITH_PATH is /system/inference/inference.rules.
         */
        public static final String INFERENCE_DEV_DIRECTORY = Environment.getRootDirectory() + File.separator + "inference"
                + File.separator;
        public static final String INFERENCE_DEV_FILE = "inference.rules";
        public static final String INFERENCE_DEV_FILE_WITH_PATH = INFERENCE_DEV_DIRECTORY + INFERENCE_DEV_FILE;
        
        /**
         * XML element names; generateNextRuleFromNextKey finds the first SMARTRULE element and
         * reads the text of its KEY child as the new rule key.
         */
        public static final String RULES_TAG = "RULES";
        public static final String SMARTRULE_TAG = "SMARTRULE";
        
        public static final String KEY_TAG = "KEY";
        public static final String NAME = "NAME";
        public static final String DISPLAY_NAME = "display_name";
        
        public static final String NO_NAME = ".,.,.,";
        public static final String NEXT_FILE = "rulesimporter.rules";
        public static final String NEXT_FILE_EXTENSION = ".next";
        public static final String NEXT_CONTENT = "NEXT_CONTENT";
        
        public static final String INFERENCE_LOGIC = "INFERENCE_LOGIC";
    };
}
