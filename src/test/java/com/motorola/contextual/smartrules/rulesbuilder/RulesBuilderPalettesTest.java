/*
 * Checks how the trigger and action palettes are filtered against a rule under Robolectric. Each
 * test builds a master array of BlockIcon entries and a RulesBuilderRule, then constructs
 * RulesBuilderConditionList or RulesBuilderActionList. The result is read from the static
 * currentConditionList or currentActionList, not from the new object. Device state set through
 * shadows before construction, namely the network location feature and Wi-Fi scan-always
 * availability, changes which entries are kept or marked disabled, so each palette is built again
 * after a shadow change.
 */
package com.motorola.contextual.smartrules.rulesbuilder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

import com.motorola.contextual.smartrules.db.table.ActionTuple;
import com.motorola.contextual.smartrules.db.table.ConditionTuple;
import com.motorola.contextual.smartrules.db.table.RuleTuple;
import com.motorola.contextual.smartrules.rulesbuilder.Blocks.BlockIcon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesBuilderPalettesTest {

    /**
     * Prefixes for trigger publisher keys and action publisher keys; every entry below appends a
     * short name to one of them.
     */
    private static final String SP = "com.motorola.contextual.smartprofile.";
    private static final String ACT = "com.motorola.contextual.actions.";

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Sets the publisher key, the activity package and the state type; every other BlockIcon field
     * keeps its default.
     */
    private static BlockIcon icon(String publisherKey, String stateType) {
        BlockIcon icon = new BlockIcon();
        icon.publisherKey = publisherKey;
        icon.activityPkgUri = "com.motorola.contextual.smartrules";
        icon.stateType = stateType;
        return icon;
    }

    /** A rule with a condition of each trigger key and an action of each action key. */
    private static RulesBuilderRule rule(String[] triggers, String[] actions) {
        RulesBuilderRule rule = new RulesBuilderRule(new RuleTuple());
        for (String key : triggers) {
            // Only the publisher key, the seventh argument, varies; the remaining arguments are
            // fixed ids, zeros and nulls, so conditions differ by key alone.
            rule.getConditionList().add(new RulesBuilderCondition(new ConditionTuple(-1, -1, 1, 0, null, 0, key,
                    0, null, null, null, null, null, 0, 0, null, null)));
        }
        for (String key : actions) {
            rule.getActionList().add(new RulesBuilderAction(new ActionTuple(-1, -1, 1, 0, 0, 0, 0, null, null, key,
                    0, null, null, null, null, null, 0, null, null)));
        }
        return rule;
    }

    /** @return the publisher keys of the palette entries that are disabled, or of those that are not */
    private static List<String> keys(List<BlockIcon> palette, boolean disabled) {
        List<String> keys = new ArrayList<String>();
        for (BlockIcon icon : palette) {
            // Keeps palette order, so the assertions can compare ordered lists.
            if (icon.isDisabled == disabled) keys.add(icon.publisherKey);
        }
        return keys;
    }

    @Test
    public void triggerPaletteDropsBlacklistedAndInUseAndDisablesConflicts() {
        // Network location is reported present for the first palette; it is turned off before the
        // second palette is built.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK, true);
        RulesBuilderRule rule = rule(new String[] {SP + "charging", SP + "dock"}, new String[] {ACT + "Airplane"});
        // Marking the dock condition deleted lets dock return to the enabled entries even though
        // it is still in the condition list.
        rule.getConditionList().get(1).setState("deleted");
        BlockIcon[] master = {icon(SP + "noideawhatitis", "stateless"), icon(SP + "charging", "stateful"),
                icon(SP + "dock", "stateful"), icon(SP + "location", "stateful"),
                icon(SP + "missedcallsensor", "stateful"), icon(SP + "wificonnectionwithaddresssensor", "stateful")};

        // The new object is discarded; the palette is read from the static field afterwards.
        new RulesBuilderConditionList(context, master, rule);

        List<BlockIcon> palette = RulesBuilderConditionList.currentConditionList;
        // noideawhatitis and the in-use charging are in neither list, so they are left out of the
        // palette rather than disabled.
        assertEquals(Arrays.asList(SP + "dock", SP + "missedcallsensor"), keys(palette, false));
        // With Airplane as the rule's action, location and wificonnectionwithaddresssensor come
        // out disabled.
        assertEquals(Arrays.asList(SP + "location", SP + "wificonnectionwithaddresssensor"), keys(palette, true));

        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK, false);
        // With an empty rule and network location absent, charging is enabled again,
        // wificonnectionwithaddresssensor is enabled again, and location is not among the enabled
        // entries.
        new RulesBuilderConditionList(context, master, rule(new String[0], new String[0]));
        assertEquals(Arrays.asList(SP + "charging", SP + "dock", SP + "missedcallsensor",
                SP + "wificonnectionwithaddresssensor"), keys(RulesBuilderConditionList.currentConditionList, false));
    }

    @Test
    public void actionPaletteDisablesWifiBesideALocationTriggerOnlyWithoutWifiAutoscan() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Scan-always is reported unavailable for the first palette and available for the second.
        shadowOf(wifi).setIsScanAlwaysAvailable(false);
        RulesBuilderRule rule = rule(new String[] {SP + "location", SP + "missedcallsensor"},
                new String[] {ACT + "Airplane"});
        BlockIcon[] master = {icon(ACT + "Wifi", "stateful"), icon(ACT + "Airplane", "stateful"),
                icon(ACT + "Bluetooth", "stateful"), icon(ACT + "autosms", "stateless")};

        // The argument order differs from the condition list: master, rule, then context.
        new RulesBuilderActionList(master, rule, context);

        // Airplane is already an action of the rule and appears in neither list.
        assertEquals(Arrays.asList(ACT + "Bluetooth"), keys(RulesBuilderActionList.currentActionList, false));
        // Wi-Fi is disabled beside the location trigger while scan-always is off, and autosms, the
        // only stateless entry, also comes out disabled.
        assertEquals(Arrays.asList(ACT + "Wifi", ACT + "autosms"), keys(RulesBuilderActionList.currentActionList, true));

        shadowOf(wifi).setIsScanAlwaysAvailable(true);
        new RulesBuilderActionList(master, rule, context);
        // With scan-always available, the same rule leaves Wi-Fi enabled, while autosms stays out
        // of the enabled list.
        assertEquals(Arrays.asList(ACT + "Wifi", ACT + "Bluetooth"), keys(RulesBuilderActionList.currentActionList, false));
    }
}
