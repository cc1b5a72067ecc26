/*
 * Defines a view joining each rule to its actions and, through ConditionSensorView, to its
 * conditions and their sensors. ConditionSensorView must exist before this view is queried.
 */
package com.motorola.contextual.smartrules.db.table.view;

import android.net.Uri;

import com.motorola.contextual.smartrules.db.table.ActionTable;
import com.motorola.contextual.smartrules.db.table.ConditionSensorTable;
import com.motorola.contextual.smartrules.db.table.ConditionTable;
import com.motorola.contextual.smartrules.db.table.RuleTable;

/**
 * Class represents the RuleMasterView view.
 */
public class RuleMasterView extends RuleView {

    public static final String VIEW_NAME = RuleMasterView.class.getSimpleName();
    
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + VIEW_NAME + "/");
    
    /**
     * Both joins are left outer and independent of each other, so a rule with two actions and
     * three condition-sensor rows yields six rows, and a rule with neither yields one row of
     * nulls. The inner view is aliased c here, not SQL_REF.
     */
    public static final String CREATE_VIEW_OUTER_JOIN =
            " CREATE VIEW IF NOT EXISTS " + VIEW_NAME +
            " AS SELECT * " +
            " FROM Rule AS  r" +
                " LEFT OUTER JOIN Action AS  a" +
                " ON  a.FkRule_id =  r._id" +
                " LEFT OUTER JOIN " + ConditionSensorView.VIEW_NAME + " AS  c" +
                " ON  c.FkRule_id =  r._id" +
            " ORDER BY  r.Name";

    /**
    * Columns of RuleMaster view
    *
    */
    public static interface Columns extends RuleTable.Columns,
                                            ActionTable.Columns,
                                            ConditionTable.Columns,
                                            ConditionSensorTable.Columns {

        /**
         * Four tables are counted because the inner view brings both condition and sensor columns.
         */
        public static final int MAX_COLUMNS = RuleTable.getColumnNames().length +
                                              ActionTable.getColumnNames().length +
                                              ConditionTable.getColumnNames().length +
                                              ConditionSensorTable.getColumnNames().length;
    }

    /**
     * Gets the view name
     *
     * @return
     *          Returns the view name.
     */
    @Override
    public String getViewName() {
        // Overrides RuleView's method so this view's own name is returned.
        return VIEW_NAME;
    }

}
