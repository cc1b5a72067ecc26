package com.motorola.contextual.smartrules.db.business;

import java.util.Iterator;

/**
 * The list of condition sensors.
 *
 * @param <E> the condition sensor type held by the list
 */
public class ConditionSensorList<E extends ConditionSensor> extends SmartActionsList<E>{

	private static final long serialVersionUID = -2338787749774581478L;

	public ConditionSensorList() {
		super();
	}

	/**
	 * Returns an empty list of the same kind, typed raw because the element type is fixed to
	 * ConditionSensor.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public ConditionSensorList getNewList() {
		return (new ConditionSensorList<ConditionSensor>());
	}

	/**
	 * Sets the parent fkey for all elements of the list
	 * @param parentKey
	 */
	public void setParentFKey(long parentKey) {
		Iterator<E> iter = iterator();
		while(iter.hasNext()) {
			ConditionSensor condition = iter.next();
			condition.setParentFkey(parentKey);
		}
	}

	/**
	 * Resets every sensor id to -1 so the list can be inserted as a copy under a new parent.
	 */
	public void resetPersistentFields() {
		for( ConditionSensor condition: this) {
			condition.resetPersistentFields();
		}		
	}
	
	
}
