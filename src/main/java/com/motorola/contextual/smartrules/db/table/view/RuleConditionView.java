/*
 * Defines a view listing each rule with its conditions, inheriting from RuleView and giving its
 * own name, URI, SQL and column count.
 */
package com.motorola.contextual.smartrules.db.table.view;

import android.net.Uri;

import com.motorola.contextual.smartrules.db.table.ConditionTable;
import com.motorola.contextual.smartrules.db.table.RuleTable;

/** 
 * Represents view which joins over Rules and their Conditions tables.
 */
public class RuleConditionView extends RuleView {
        
    public static final String VIEW_NAME = RuleConditionView.class.getSimpleName();
    
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + VIEW_NAME + "/");

    /**
     * A rule with no conditions still appears once with null condition columns; one with two
     * conditions appears twice. Rows sort by rule name.
     */
    public static final String CREATE_VIEW_OUTER_JOIN = 
            " CREATE VIEW IF NOT EXISTS " + VIEW_NAME + 
            " AS SELECT * " +
                " FROM Rule AS  r" + 
                    " LEFT OUTER JOIN Condition AS  c" + 
                    " ON  c.FkRule_id =  r._id" +
                " ORDER BY  r.Name";

    /** 
     * 
     * Columns of RuleCondition view
     *
     */
    public static interface Columns extends RuleTable.Columns, ConditionTable.Columns {

        /**
         * Rule plus condition column counts.
         */
        public static final int MAX_COLUMNS = RuleTable.getColumnNames().length + ConditionTable.getColumnNames().length;
    }

    /** 
     * 
     * Gets the view name
     *
     * @return  
     *          Returns the view name.
     */
    @Override
    public String getViewName() {
        // Overridden so this subclass reports its own name instead of RuleView's.
        return VIEW_NAME;
    }
    
}
