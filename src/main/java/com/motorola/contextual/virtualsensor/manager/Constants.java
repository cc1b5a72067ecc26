/*
 * Holds the flags, intent actions, extra keys, permission names and database name shared by the
 * sensor manager code. Fields declared in an interface are implicitly public static final, so an
 * implementing class such as ContentResolverWrapper reads them without qualification.
 */
package com.motorola.contextual.virtualsensor.manager;

/**
 * interface to hold all the constants used in VirtualSensorManager
 *
 */
public  interface Constants {

	/**
	 * Logging switches: ContentResolverWrapper puts its verbose and debug log calls inside if
	 * blocks on these, so with both false those calls are skipped.
	 */
	static final boolean LOG_VERBOSE = false;
	static final boolean LOG_DEBUG =  false;
	static final boolean LOG_INFO = true;
	static final boolean PRODUCTION_MODE = true;
	static final String VSENSOR_D  = "vsensor.d";

	static final String EXTRA_RULE_STATUS = "RuleStatus";

	static final int RULES_PRESERVED = 1;
	static final String PACKAGE_NAME = "com.motorola.contextual.virtualsensor.manager";
	/**
	 * Read from this interface's own package when the class loads, which gives the same string
	 * that PACKAGE_NAME spells out; AUTHORITY reuses it.
	 */
	static final String PACKAGE = Constants.class.getPackage().getName();
	static final String AUTHORITY = PACKAGE;
	static final String VIRTUAL_SENSOR_CTRL_INTENT = "com.motorola.situation.SENSOR";
	static final String VIRTUAL_SENSOR_VSENSOR_INTENT = "com.motorola.situation.VSENSOR";
	static final String VIRTUAL_SENSOR_WRAPPED_INTENT = "com.motorola.situation.WRAPPED";

	/**
	 * Names built by appending a suffix to PACKAGE_NAME all change together if PACKAGE_NAME
	 * changes.
	 */
	static final String VIRTUAL_SENSOR_VALUE = PACKAGE_NAME +".VALUE";
	static final String VIRTUAL_SENSOR_MANAGER_INIT_INTENT = PACKAGE_NAME+".INIT";
	static final String VIRTUAL_SENSOR_MANAGER_RESTART = PACKAGE_NAME+".RESTART" ;
	static final String VIRTUAL_SENSOR_VALUE_PERMISSION = PACKAGE_NAME + ".permission.VALUE";
	/**
	 * Passed as the action argument to sendInitComplete at the end of the wrapper's boot-complete
	 * work.
	 */
	static final String BOOT_COMPLETE = "BOOT_COMPLETE";
	static final String PACKAGE_REPLACED = "PACKAGE_REPLACED";
	static final String PROCESS_RESTARTED = "PROCESS_RESTARTED";
	static final String SEND_INIT_COMPLETE_EXTRA = "com.motorola.virtualsensor.SEND_INIT_COMPLETE_EXTRA";
	static final String SENSOR_NAME_LIST = "SensorNameList";
	static final String VIRTUAL_SENSOR_MANAGER_PROCESS_STARTED = PACKAGE_NAME+".PROVIDER_STARTED";
	static final String RE_INIT_COMPLETE = "com.motorola.situation.INIT_COMPLETE";


	static final String VIRTUAL_SENSOR_MANAGER_PACKAGE_REPLACED = PACKAGE_NAME+".PACKAGE_REPLACED";
	static final String VIRTUAL_SENSOR_DELETED = PACKAGE_NAME+".VSENSOR_DELETED";

	/**
	 * File name that the boot-complete copy in ContentResolverWrapper joins onto both the source
	 * and the destination database directory.
	 */
	static final String DATABASE_NAME = "virtualsensor.db";
	static final String VIRTUAL_SENSOR_INIT_BOOT_COMPLETE_INTENT = PACKAGE_NAME+".INIT_BOOT_COMPLETE";
	static final String VIRTUAL_SENSOR_INIT_COMPLETE_INTENT = PACKAGE_NAME+".INIT_COMPLETE";
	static final String VIRTUAL_SENSOR_INIT_COMPLETE_INTENT_PERMISSION = PACKAGE_NAME+".permission.INIT_COMPLETE";
	static final String VIRTUAL_SENSOR_INIT_COMPLETE_WITH_RULES_INSERTED_INTENT = PACKAGE_NAME+".INIT_COMPLETE_WITH_RULES_INSERTED" ;
	static final String VIRTUAL_SENSOR_INIT_COMPLETE_WITH_RULES_INSERTED_INTENT_PERMISSION = PACKAGE_NAME+".permission.INIT_COMPLETE_WITH_RULES_INSERTED" ;
	static final String CREATE_DESTROY_VS_PERMISSION = PACKAGE_NAME + ".permission.CREATE_DESTROY_VS";
	/**
	 * Has a trailing space after the comma.
	 */
	static final String COMMA = ", ";
	static final String BOOT_COMPLETE_INTENT = "com.motorola.intent.action.BOOT_COMPLETE_RECEIVED";

}
