/*
 * Stand-in: the interface of the outside rules engine (another program) that the virtual sensor
 * manager binds to with the action "com.motorola.situation.engine.IRecognition"; only the members
 * that the app calls. RecognitionEngine beside it is a stand-in of the engine.
 */
package com.motorola.situation.engine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRecognition extends IInterface {

    /** Loads a ruleset (rules separated by new lines) under a name; returns &lt; 0 on error. */
    int rulesetLoadString(String rules, String name, int activate) throws RemoteException;

    /** Deletes the ruleset of that name; returns &lt; 0 if there is none. */
    int rulesetDelete(String name) throws RemoteException;

    /** Names of the loaded rulesets. */
    String[] rulesetList() throws RemoteException;

    /** Activates (1) or deactivates (0) the ruleset of that name; returns &lt; 0 if there is none. */
    int rulesetActivation(String name, int activate) throws RemoteException;

    /** The engine side of the binder. */
    public static abstract class Stub extends Binder implements IRecognition {

        private static final String DESCRIPTOR = "com.motorola.situation.engine.IRecognition";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The interface behind a binder handed to onServiceConnected, or null. */
        public static IRecognition asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, where AIDL's generated stub returns a
            // proxy.
            return (iin instanceof IRecognition) ? (IRecognition) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
