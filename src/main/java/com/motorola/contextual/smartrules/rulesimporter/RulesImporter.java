package com.motorola.contextual.smartrules.rulesimporter;

import com.motorola.contextual.smartrules.Constants;

/**
 * Imports rules into the rules database.
 */
public class RulesImporter implements Constants {

    /** int extra: which kind of import to run */
    public static final String IMPORT_TYPE = Constants.IMPORT_TYPE;
}
