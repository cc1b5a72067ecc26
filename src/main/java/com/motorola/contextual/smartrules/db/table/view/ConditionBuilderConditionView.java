/*
 * Defines the SQLite view that pairs each condition builder row with its condition and that
 * condition's sensor rows, plus the view's name, content URI and a column count. Callers run the
 * create statement once the three tables exist, then reach the view by name or by URI.
 */
package com.motorola.contextual.smartrules.db.table.view;

import android.net.Uri;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.db.DbSyntax;
import com.motorola.contextual.smartrules.db.table.ConditionBuilderTable;
import com.motorola.contextual.smartrules.db.table.ConditionSensorTable;
import com.motorola.contextual.smartrules.db.table.ConditionTable;

/**
 * Class represents the ConditionBuilderConditionView view, which joins the
 * condition builder entries with their conditions and condition sensors.
 */
public class ConditionBuilderConditionView extends ViewBase implements DbSyntax, Constants {
    /**
     * Set from the simple class name, so renaming the class renames the view and the last segment
     * of CONTENT_URI.
     */
    public static final String VIEW_NAME = ConditionBuilderConditionView.class.getSimpleName();
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + VIEW_NAME + "/");
    /**
     * Inner joins drop a builder row whose condition is missing or has no sensor row, and a
     * condition with three sensor rows yields three rows.
     */
    public static final String CREATE_VIEW_INNER_JOIN_SQL =
                   " CREATE VIEW IF NOT EXISTS " + VIEW_NAME +
                   " AS SELECT * " +
                   " FROM ConditionBuilder AS  cb" +
                       " INNER JOIN Condition AS  c" +
                       " ON  cb.FkCondition_id =  c._id" +
                       " INNER JOIN ConditionSensor AS  cs" +
                       " ON  cs.FkCondition_id =  c._id" +
                    " ORDER BY  cb._id";


    /**
    * Columns of ConditionBuilderCondition view
    *
    */
    public static interface Columns
                extends      ConditionBuilderTable.Columns,
                             ConditionTable.Columns,
                             ConditionSensorTable.Columns {

        /**
         * Sum of the three tables' column-name counts, since SELECT * returns every column of each
         * joined table.
         */
        public static final int MAX_COLUMNS = ConditionBuilderTable.getColumnNames().length +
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
        // Overrides ViewBase so base code gets this view's own name.
        return VIEW_NAME;
    }

}
