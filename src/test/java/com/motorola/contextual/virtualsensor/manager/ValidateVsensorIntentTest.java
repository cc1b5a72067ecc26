/*
 * Unit checks on ValidateVsensorIntent.validateIntent, which accepts or rejects sensor update
 * strings made of semicolon-separated fields, plus a check that app string resources resolve.
 */
package com.motorola.contextual.virtualsensor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.motorola.contextual.smartrules.R;

@RunWith(RobolectricTestRunner.class)
public class ValidateVsensorIntentTest {

    @Test
    public void appResourcesLoadAtTheirIds() {
        // The app's own R ids resolve to its strings under Robolectric.
        assertEquals("Smart Rules", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    @Test
    public void acceptsWellFormedSensorUpdates() {
        assertTrue(ValidateVsensorIntent.validateIntent("#vsensor;name=Charging;p0=true;end"));
        // Surrounding spaces and a missing #vsensor prefix are accepted when name and end are
        // present; accuracy 100 is accepted here.
        assertTrue(ValidateVsensorIntent.validateIntent(" name=Dock;accuracy=100;inc1=5;end "));
        // lockbreak is accepted as a bare field with no value.
        assertTrue(ValidateVsensorIntent.validateIntent("#vsensor;name=S;lockout=30;lockbreak;end"));
    }

    @Test
    public void rejectsMalformedSensorUpdates() {
        // An empty name is rejected.
        assertFalse(ValidateVsensorIntent.validateIntent("#vsensor;name=;p0=true;end"));
        // A string without the end field is rejected.
        assertFalse(ValidateVsensorIntent.validateIntent("#vsensor;name=S;p0=true"));
        // accuracy with no p0 or inc value is rejected.
        assertFalse(ValidateVsensorIntent.validateIntent("#vsensor;name=S;accuracy=100;end"));
        // p0 and inc1 together are rejected.
        assertFalse(ValidateVsensorIntent.validateIntent("#vsensor;name=S;p0=1;inc1=2;end"));
        // Accuracy 101 is rejected, while 100 passed above.
        assertFalse(ValidateVsensorIntent.validateIntent("#vsensor;name=S;accuracy=101;p0=1;end"));
        // A non-numeric lockout is rejected.
        assertFalse(ValidateVsensorIntent.validateIntent("#vsensor;name=S;lockout=x;end"));
    }
}
