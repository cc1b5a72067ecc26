/*
 * Stand-in of the outside rules engine (another program): keeps the rulesets that it is given by
 * name and does not evaluate rules. Tests hand it to Robolectric for the
 * bind that RulesEngineInterface makes (see README, Stand-ins).
 */
package com.motorola.situation.engine;

import java.util.LinkedHashMap;
import java.util.Map;

public class RecognitionEngine extends IRecognition.Stub {

    private final Map<String, String> mRulesets = new LinkedHashMap<String, String>();

    /** Returns the number of rules loaded. */
    @Override
    public synchronized int rulesetLoadString(String rules, String name, int activate) {
        mRulesets.put(name, rules);
        int count = 0;
        for (String rule : rules.split("\n")) {
            if (rule.trim().length() > 0) {
                count++;
            }
        }
        return count;
    }

    @Override
    public synchronized int rulesetDelete(String name) {
        return mRulesets.remove(name) == null ? -1 : 0;
    }

    @Override
    public synchronized String[] rulesetList() {
        return mRulesets.keySet().toArray(new String[mRulesets.size()]);
    }

    @Override
    public synchronized int rulesetActivation(String name, int activate) {
        // rules are not evaluated here, so there is nothing to switch on or off
        return mRulesets.containsKey(name) ? 0 : -1;
    }
}
