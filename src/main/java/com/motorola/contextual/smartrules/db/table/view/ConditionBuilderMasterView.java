/*
 * Defines a view that keeps every condition builder row and attaches its rule and, through
 * ConditionSensorView, its condition and sensor data. Because it reads ConditionSensorView, that
 * view must exist before this one is queried.
 */
package com.motorola.contextual.smartrules.db.table.view;

import android.net.Uri;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.db.DbSyntax;
import com.motorola.contextual.smartrules.db.table.ConditionBuilderTable;
import com.motorola.contextual.smartrules.db.table.ConditionSensorTable;
import com.motorola.contextual.smartrules.db.table.ConditionTable;
import com.motorola.contextual.smartrules.db.table.RuleTable;

/**
 * Class represents the ConditionBuilderMasterView view.
 */
public class ConditionBuilderMasterView extends ViewBase implements DbSyntax, Constants {

    /**
     * Simple class name, so the view is named ConditionBuilderMasterView.
     */
    public static final String VIEW_NAME = ConditionBuilderMasterView.class.getSimpleName();
    
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + VIEW_NAME + "/");
    
    /**
     * Left outer joins keep a builder row even when it has no rule or no matching condition, with
     * those columns null; the inner view is joined under its alias from
     * ConditionSensorView.SQL_REF.
     */
    public static final String CREATE_VIEW_OUTER_JOIN_SQL =
            " CREATE VIEW IF NOT EXISTS " + VIEW_NAME +
            " AS SELECT * " +
            " FROM ConditionBuilder AS  cb" +
                " LEFT OUTER JOIN Rule AS  r" + 
                " ON  cb.FkRule_id =  r._id" + 
                " LEFT OUTER JOIN " + ConditionSensorView.VIEW_NAME + " AS " + ConditionSensorView.SQL_REF + 
                " ON  cb.FkCondition_id = " + ConditionSensorView.SQL_REF + "._id" + 
            " ORDER BY  cb._id";

    /**
    * Columns of ConditionBuilderMaster view
    *
    */
    public static interface Columns
                extends      ConditionBuilderTable.Columns,
                             RuleTable.Columns,
                             ConditionTable.Columns,
                             ConditionSensorTable.Columns {

        /**
         * Counts four tables because the joined inner view already carries both condition and
         * sensor columns.
         */
        public static final int MAX_COLUMNS = ConditionBuilderTable.getColumnNames().length +
                                              RuleTable.getColumnNames().length + 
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
        // Returns this class's name so base code addresses this view.
        return VIEW_NAME;
    }

}
