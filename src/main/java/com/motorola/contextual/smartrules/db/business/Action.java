/*
 * Builds an action from an ActionTuple; resetPersistentFields sets its id to -1 and clears its
 * last-fired time.
 */
package com.motorola.contextual.smartrules.db.business;

import com.motorola.contextual.smartrules.db.table.ActionTuple;

public class Action extends ActionTuple {

	public Action(ActionTuple actionTuple) {
		super(actionTuple);
	}

	public void resetPersistentFields() {
		set_id(-1L);
		clearLastFiredDateTime();
	}

}
