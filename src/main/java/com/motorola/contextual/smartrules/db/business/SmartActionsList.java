package com.motorola.contextual.smartrules.db.business;

import java.util.ArrayList;

/**
 * A list of business objects of the rules database.
 *
 * @param <E> the element type
 */
public abstract class SmartActionsList<E> extends ArrayList<E> {

    /**
     * ArrayList is serializable, so this list fixes its serial version.
     */
    private static final long serialVersionUID = 1L;

    public SmartActionsList() {
        super();
    }

    /**
     * @return a new empty list of the same kind
     */
    @SuppressWarnings("rawtypes")
    public abstract SmartActionsList getNewList();
}
