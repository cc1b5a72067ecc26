/*
 * Defines a view joining each condition builder row to the rule it refers to, with its name,
 * content URI and summed column count.
 */
package com.motorola.contextual.smartrules.db.table.view;

import android.net.Uri;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.db.DbSyntax;
import com.motorola.contextual.smartrules.db.table.ConditionBuilderTable;
import com.motorola.contextual.smartrules.db.table.RuleTable;

/**
 * Class represents the ConditionBuilderRuleView view.
 */
public class ConditionBuilderRuleView extends ViewBase implements DbSyntax, Constants {

    /**
     * Simple class name, also the final path segment of CONTENT_URI.
     */
    public static final String VIEW_NAME = ConditionBuilderRuleView.class.getSimpleName();
    
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + VIEW_NAME + "/");
    
    /**
     * Inner join, so a builder row whose FkRule_id matches no rule is left out; rows come in
     * builder _id order.
     */
    public static final String CREATE_VIEW_INNER_JOIN_SQL =
            " CREATE VIEW IF NOT EXISTS " + VIEW_NAME +
            " AS SELECT * " +
            " FROM ConditionBuilder AS  cb" +
                " INNER JOIN Rule AS  r" + 
                " ON  cb.FkRule_id =  r._id" +
            " ORDER BY  cb._id";

    /**
    * Columns of ConditionBuilderRule view
    *
    */
    public static interface Columns
                extends      ConditionBuilderTable.Columns,
                             RuleTable.Columns {

        /**
         * Rule columns plus builder columns, matching what SELECT * returns from the two tables.
         */
        public static final int MAX_COLUMNS = RuleTable.getColumnNames().length +
                                              ConditionBuilderTable.getColumnNames().length;
    }

    /**
     * Gets the view name
     *
     * @return
     *          Returns the view name.
     */
    @Override
    public String getViewName() {
        // Keeps base code pointed at this view's own name.
        return VIEW_NAME;
    }

}
