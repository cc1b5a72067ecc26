package com.motorola.contextual.smartrules;

/**
 * Constants shared across Smart Rules.
 */
public interface Constants {

    /** the application package, also the authority of the rules database provider */
    public static final String PACKAGE = "com.motorola.contextual.smartrules";

    /** authority of the rules database content provider */
    public static final String AUTHORITY = PACKAGE;

    /** boolean extra: the condition builder was started while the phone powers up */
    public static final String IS_DURING_POWERUP = PACKAGE + ".isduringpowerup";

    /** int extra of the rules importer: which kind of import to run */
    public static final String IMPORT_TYPE = PACKAGE + ".importtype";

    /** preferences file and key of the condition builder's first launch state */
    public static final String CB_INIT_COMPLETE_SHARED_PREFERENCE = PACKAGE + ".cbinitcomplete";
    /**
     * The key inside the CB_INIT_COMPLETE_SHARED_PREFERENCE file. Unlike the file name, it has no
     * package prefix.
     */
    public static final String CB_INIT_COMPLETE_STRING = "cbinitcomplete";

    /** preference key: the user is told about suggested rules */
    public static final String NOTIFY_SUGGESTIONS_PREF = "notify_suggestions";
}
