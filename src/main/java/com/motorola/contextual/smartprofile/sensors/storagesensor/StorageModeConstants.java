package com.motorola.contextual.smartprofile.sensors.storagesensor;

/**
 * Defines contants to be used by Storage Rule Context
 *
 */
interface StorageModeConstants {
	/**
	 * String values naming the storage states handled by the storage rule context.
	 */
	public static final String NOT_LOW = "NotLow";
	public static final String LOW  = "Low";

}
