package com.motorola.contextual.actions;

import android.content.Context;
import android.content.Intent;

/**
 * Helper class to perform stateless action specific functionalities
 */
public class StatelessActionHelper implements Constants {
    /**
     * Sends an Execution Status intent to the Manager (Under-Dog ) which in
     * turn informs the Rules Engine(Over-Dog), to make it aware of the
     * completion or failure of the execution.
     *
     * @param context is the context
     * @param actionKey is the action key of the action whose status is sent
     * @param status is the completion status
     * @param allActionKeys is the rule key the status belongs to
     * @param requestType is the request type
     * @param exception represents the exception string received by rule engine while sending sms
     * @param dbgString is the string which is send back to rule to display in debug screen
     * @param debugReqResp is the debug request/response key
     */
	public static void sendActionStatus(Context context, String actionKey, String status,String allActionKeys,int requestType, String exception,String dbgString,String debugReqResp) {
		// Builds a fresh status intent. The rule key extra is filled from allActionKeys, and
		// exception may be null on success.
		Intent status_intent = new Intent("com.motorola.intent.action.EXEC_STATUS");
		status_intent.putExtra("com.motorola.intent.extra.ACTION_KEY", actionKey);
		status_intent.putExtra("com.motorola.intent.extra.ACTION_STATUS", status);
		status_intent.putExtra("com.motorola.intent.extra.EXCEPTION_STRING", exception);
		status_intent.putExtra("com.motorola.contextual.smartrules.rulekey", allActionKeys);
		status_intent.putExtra("com.motorola.contextual.smartrules.REQUEST_TYPE", requestType);
		// The broadcast goes out before the debug entry. The debug key is passed only to the
		// viewer, not put into the broadcast.
		context.sendBroadcast(status_intent);

		// send a message to show debug status
		Utils.writeToDebugViewer(context,allActionKeys, "out", "QA to MM", dbgString, debugReqResp, status,actionKey);
	}

    /**
     * Sends an Execution Status intent to the Manager (Under-Dog ) which in
     * turn informs the Rules Engine(Over-Dog), to make it aware of the
     * completion or failure of the execution.
     *
     * @param context of the calling component
     * @param statusIntent is the intent containing the status to be sent.
     * @param status is the completion status
     * @param exception represents the exception string received by rule engine while sending sms
     */
    public static void sendActionStatus(Context context, Intent statusIntent, boolean status, String exception) {
        // A null intent sends nothing and writes no debug entry. The caller gets no signal of
        // this.
        if (statusIntent != null) {
            String statusString = status ? "Success" : "Failure";
            // The status text and the debug status use the same "Success"/"Failure" value.
            statusIntent.putExtra("com.motorola.intent.extra.ACTION_STATUS", statusString);
            statusIntent.putExtra("com.motorola.intent.extra.EXCEPTION_STRING", exception);
            context.sendBroadcast(statusIntent);

            // send a message to show debug message in ame using writetodebugviewer api
            Utils.writeToDebugViewer(context,statusIntent.getStringExtra("com.motorola.contextual.smartrules.rulekey"),"out","QA to MM", statusString, statusIntent.getStringExtra(EXTRA_DEBUG_REQRESP), statusString, statusIntent.getStringExtra("com.motorola.intent.extra.ACTION_KEY"));
        }
    }
}
