package com.motorola.contextual.virtualsensor.manager.derived;

import android.os.RemoteException;
import android.util.Log;

import com.motorola.contextual.virtualsensor.manager.Constants;
import com.motorola.contextual.virtualsensor.manager.ContentResolverWrapper;
import com.motorola.contextual.virtualsensor.manager.utils.VirtualSensorUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A virtual sensor whose value follows its clauses: the value of the first clause whose logic
 * holds over the other sensors' last known values becomes the sensor's value. A logic is made of
 * blocks "#sensor;name=S;p0=v;end" (true when value 0 of sensor S is v) joined by AND, OR, NOT
 * and parentheses; an empty logic always holds.
 */
public class DerivedSensor implements Constants {

    private static final String TAG = DerivedSensor.class.getSimpleName();
    /**
     * A block runs from "#sensor;" to the first ";end", so it never swallows a following block.
     * Text matching no token, such as spaces, is skipped. "#sensor;name=A;p0=on;end AND NOT (x)"
     * gives 7 tokens.
     */
    private static final Pattern TOKEN = Pattern.compile("#sensor;((?!;end).)*;end|\\(|\\)|AND|OR|NOT");
    /**
     * The digits are the value's index and the rest of the field is the expected text: "p10=on"
     * means value 10 is "on".
     */
    private static final Pattern PARAM = Pattern.compile("p([0-9]+)=(.*)");

    private final String mName;
    private final String[] mState;
    private final String[] mClauseVals;
    private final String[] mDerivedLogic;

    /**
     * Parser state, reset by holds for each logic, so one instance must not evaluate two logics at
     * once.
     */
    private List<String> mTokens;
    private int mPos;

    /**
     * @param name - name of the derived sensor
     * @param state - its current value
     * @param clauseVals - the value of each clause, comma separated
     * @param derivedLogic - the logic of each clause
     */
    public DerivedSensor(String name, String[] state, String[] clauseVals, String[] derivedLogic)
            throws RemoteException {
        mName = name;
        mState = state;
        mClauseVals = clauseVals;
        mDerivedLogic = derivedLogic;
    }

    /**
     * Evaluates the clauses in order and reports the value of the first that holds.
     * @param sendValueUpdate - true to report the value even when it has not changed
     */
    public void evaluateRulesAndUpdateSensorState(boolean sendValueUpdate) {
        // Clause order is priority. mDerivedLogic needs at least as many entries as mClauseVals.
        for (int i = 0; i < mClauseVals.length; i++) {
            if (holds(mDerivedLogic[i])) {
                // "on,1" gives {"on","1"}; trailing empty values are dropped, so "a,," gives
                // {"a"}.
                String[] newState = mClauseVals[i].split(",");
                if (sendValueUpdate || !Arrays.equals(newState, mState)) {
                    VirtualSensorUtility.onSensorChanged(mName, newState, 0, System.currentTimeMillis());
                }
                // Later clauses are not looked at. When no clause holds, nothing is reported and
                // the value stays as it was.
                return;
            }
        }
        if (LOG_DEBUG) Log.d(TAG, "no clause holds for " + mName);
    }

    private boolean holds(String logic) {
        if (logic == null || logic.trim().length() == 0) {
            return true;
        }
        mTokens = new ArrayList<String>();
        Matcher m = TOKEN.matcher(logic);
        while (m.find()) {
            mTokens.add(m.group());
        }
        mPos = 0;
        return expression();
    }

    // term, then (AND|OR) term up to the closing parenthesis
    private boolean expression() {
        boolean value = term();
        while (mPos < mTokens.size() && !mTokens.get(mPos).equals(")")) {
            String operator = mTokens.get(mPos++);
            boolean right = term();
            // There is no precedence: "A OR B AND C" is (A OR B) AND C. The right term is always
            // parsed before combining, so its tokens are consumed even when the result is already
            // known. Any operator other than AND is taken as OR.
            value = operator.equals("AND") ? value && right : value || right;
        }
        return value;
    }

    private boolean term() {
        String token = mTokens.get(mPos++);
        if (token.equals("NOT")) {
            // NOT applies to the next term only: "NOT A AND B" is (NOT A) AND B.
            return !term();
        } else if (token.equals("(")) {
            boolean value = expression();
            // Skips the closing parenthesis.
            mPos++;
            return value;
        }
        return blockHolds(token);
    }

    // "#sensor;name=S;p0=v;end": every pN names the value at index N
    private boolean blockHolds(String block) {
        String[] fields = block.split(";");
        String[] values = null;
        for (String field : fields) {
            if (field.startsWith("name=")) {
                // If there are several name fields, the last one wins. A sensor with no known
                // value makes the block false.
                values = ContentResolverWrapper.getInstance().getSensorVal(field.substring("name=".length()));
            }
        }
        if (values == null) {
            return false;
        }
        for (String field : fields) {
            Matcher m = PARAM.matcher(field);
            if (m.matches()) {
                int index = Integer.parseInt(m.group(1));
                // Each pN must equal its value exactly as text, so "1" does not match "01". An
                // index past the end fails. A block with no pN holds whenever the sensor has a
                // value.
                if (index >= values.length || !m.group(2).equals(values[index])) {
                    return false;
                }
            }
        }
        return true;
    }
}
