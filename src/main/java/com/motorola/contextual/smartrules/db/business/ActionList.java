/*
 * Holds Action elements; setParentFKey and resetPersistentFields each walk every element, one
 * stamping the same parent key on all and the other clearing each element's id and last-fired
 * time.
 */
package com.motorola.contextual.smartrules.db.business;

import java.util.Iterator;

public class ActionList<E extends Action> extends SmartActionsList<E> {
	private static final long serialVersionUID = 5193933487225234043L;

	public ActionList() {
		super();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public ActionList getNewList() {
		// Always returns an empty list typed to Action, whatever E is.
		return (new ActionList<Action>());
	}

	/**
	 * Sets the parent fkey for all elements of the list
	 * @param parentKey
	 */
	public void setParentFKey(long parentKey) {
		Iterator<E> iter = iterator();
		while(iter.hasNext()) {
			Action action = iter.next();
			action.setParentFk(parentKey);
		}
	}

	public void resetPersistentFields() {
		for(Action action : this) {
			action.resetPersistentFields();
		}
	}
}
