package com.motorola.contextual.smartrules.rulesbuilder;

/**
 * The blocks of the rules builder.
 */
public class Blocks {

    /**
     * One entry of the trigger or action palette: a publisher that a block can be made of.
     */
    public static class BlockIcon {
        /** the publisher's key */
        public String publisherKey;
        /** the package of the publisher's activity, checked against the white list */
        public String activityPkgUri;
        /** "stateful" (a rule holds one block of it at most) or "stateless" */
        public String stateType;
        /** shown but not to be picked: it conflicts with a block of the rule */
        public boolean isDisabled;
    }
}
