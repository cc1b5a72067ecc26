package com.motorola.contextual.virtualsensor.locationsensor.metrics;

/**
 * This class wraps the System functions, 
 * which are not mockable.
 *
 */
public class SystemTime {
	
	/**
	 * This function returns current time in UTC format
	 * @return current time in UTC format
	 */
	public long currentTimeMillis() {

		// Calls through an instance method so tests can substitute a subclass returning a fixed
		// time.
		return System.currentTimeMillis();
	}

}
