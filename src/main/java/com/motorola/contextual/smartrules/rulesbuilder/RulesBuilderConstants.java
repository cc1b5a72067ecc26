package com.motorola.contextual.smartrules.rulesbuilder;

/**
 * Marker of the rules builder's model classes: the rule, its conditions and the palettes.
 */
public interface RulesBuilderConstants {
}
