package com.motorola.contextual.smartrules.inferencemanager.ruleinferer;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

/**
 * Handles the intents that {@link IntentReceiver} forwards: one at a time, in the order they
 * arrive, on a worker thread, each through the {@link InferenceHandler} for its action.
 */
public class InferenceService extends IntentService {
    private static final String TAG = Constants.Debug.TAG;

    public InferenceService() {
        // The name given to the superclass is the name of the worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null handler means no handler fits the intent's action; the intent is logged and
        // dropped.
        InferenceHandler handler = InferenceHandler.getInferenceHandlerInstance(this, intent, TAG);
        if (handler != null) {
            handler.handleIntent();
        } else {
            Log.e(TAG, "No handler for " + intent);
        }
    }
}
