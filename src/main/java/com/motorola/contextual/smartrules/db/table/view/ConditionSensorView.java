/*
 * Defines a view joining each condition to its sensor rows, used on its own and as a building
 * block of the builder master and rule master views.
 */
package com.motorola.contextual.smartrules.db.table.view;

import android.net.Uri;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.db.DbSyntax;
import com.motorola.contextual.smartrules.db.table.ConditionSensorTable;
import com.motorola.contextual.smartrules.db.table.ConditionTable;

/**
 * Class represents the ConditionSensorView view.
 */
public class ConditionSensorView extends ViewBase implements DbSyntax, Constants {

    /**
     * Alias that ConditionBuilderMasterView gives this view in its join, so a column there is
     * reached as csv._id.
     */
    public static final String SQL_REF = "csv";
    
    /**
     * Other views join to this name, so renaming the class changes their SQL too.
     */
    public static final String VIEW_NAME = ConditionSensorView.class.getSimpleName();
    
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + VIEW_NAME + "/");
    
    /**
     * Inner join drops conditions with no sensor row; a condition with two sensors appears twice,
     * ordered by condition _id.
     */
    public static final String CREATE_VIEW_INNER_JOIN_SQL =
            " CREATE VIEW IF NOT EXISTS " + VIEW_NAME +
            " AS SELECT * " +
            " FROM Condition AS  c" + 
                " INNER JOIN ConditionSensor AS  cs" + 
                " ON  cs.FkCondition_id =  c._id" +
            " ORDER BY  c._id";

    /**
    * Columns of ConditionSensor view
    *
    */
    public static interface Columns
                extends      ConditionTable.Columns,
                             ConditionSensorTable.Columns {

        public static final int MAX_COLUMNS = ConditionTable.getColumnNames().length +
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
        return VIEW_NAME;
    }

}
