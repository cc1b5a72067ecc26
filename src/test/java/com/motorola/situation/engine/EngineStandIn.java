package com.motorola.situation.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.shadows.ShadowApplication;

/**
 * Hands the rules engine stand-in of stubs/ to Robolectric, so that the bind that the virtual
 * sensor manager's RulesEngineInterface makes reaches it.
 */
public final class EngineStandIn {

    private EngineStandIn() {
    }

    /**
     * @return the engine that answers the bind
     */
    public static RecognitionEngine handTo(Application app) {
        RecognitionEngine engine = new RecognitionEngine();
        ComponentName service = new ComponentName("com.motorola.situation.engine", RecognitionEngine.class.getName());
        // Lets the bind intent resolve to this service.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(IRecognition.class.getName()));
        ShadowApplication shadowApp = shadowOf(app);
        // Only a bind whose intent equals this one, action and component alike, gets the engine.
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IRecognition.class.getName()).setComponent(service), service, engine);
        // Calls onServiceConnected inside bindService, so no looper has to run.
        shadowApp.setBindServiceCallsOnServiceConnectedDirectly(true);
        // Unbinding leaves onServiceDisconnected uncalled.
        shadowApp.setUnbindServiceCallsOnServiceDisconnected(false);
        return engine;
    }
}
