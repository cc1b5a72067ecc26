/*
 * Holds permission name strings as constants in a nested class, so other code can refer to them by
 * field rather than by repeating the literal text. Manifest is final and adds no members of its
 * own; every value sits in permission.
 */
package com.motorola.contextual.smartrules;

/**
 * <p>
 * SmartRules PermissionSet
 * </p>
 */

public final class Manifest {
	/**
	 * Each field is a compile-time constant String, so other classes that use it get the value
	 * inlined when compiled, and a change here needs those classes rebuilt.
	 */
	public static final class permission {
		public static final String ACTION = "com.motorola.contextual.permission.ACTION";
		public static final String CONDITIONBUILDER = "com.motorola.contextual.permission.CONDITIONBUILDER";
		public static final String INFERENCE_MANAGER = "com.motorola.contextual.permission.INFERENCE_MANAGER";
		public static final String SMARTRULES = "com.motorola.contextual.permission.SMARTRULES";
		public static final String TRIGGERPUBLISTENER = "com.motorola.contextual.permission.TRIGGERPUBLISTENER";
		public static final String RULESIMPORTER = "com.motorola.contextual.permission.RULESIMPORTER";

		/**
		 * From here down the names use a virtualsensor prefix rather than the
		 * contextual.permission prefix of the six above.
		 */
		public static final String VALUE               = "com.motorola.contextual.virtualsensor.manager.permission.VALUE";
		public static final String WRITE_VS            = "com.motorola.contextual.virtualsensor.manager.permission.WRITE_VS";
		public static final String READ_VS             = "com.motorola.contextual.virtualsensor.manager.permission.READ_VS";
		public static final String INIT_BOOT_COMPLETE  = "com.motorola.contextual.virtualsensor.manager.permission.INIT_BOOT_COMPLETE";
		public static final String INIT_COMPLETE       = "com.motorola.contextual.virtualsensor.manager.permission.INIT_COMPLETE";
		public static final String INIT_COMPLETE_WITH_RULES_INSERTED = "com.motorola.contextual.virtualsensor.manager.permission.INIT_COMPLETE_WITH_RULES_INSERTED";
		public static final String MEANINGFUL_LOCATION = "com.motorola.virtualsensor.MEANINGFUL_LOCATION";
	}
}
