/*
 * Builds a condition sensor from a ConditionSensorTuple; resetPersistentFields sets its id to -1.
 */
package com.motorola.contextual.smartrules.db.business;

import com.motorola.contextual.smartrules.db.table.ConditionSensorTuple;

public class ConditionSensor extends ConditionSensorTuple {
	
	public ConditionSensor(ConditionSensorTuple tuple) {
		super(tuple);
	}

	public void resetPersistentFields() {
		set_id(-1L);
	}

}
