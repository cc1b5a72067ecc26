/*
 * Defines a view listing each rule with its actions, built on RuleView, which supplies AUTHORITY
 * through Constants.
 */
package com.motorola.contextual.smartrules.db.table.view;

import android.net.Uri;

import com.motorola.contextual.smartrules.db.table.ActionTable;
import com.motorola.contextual.smartrules.db.table.RuleTable;

/** 
 * 
 * Class represents the RuleActionView view.
 *
 */ 
public class RuleActionView extends RuleView {

    public static final String VIEW_NAME = RuleActionView.class.getSimpleName();
    
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + VIEW_NAME + "/");

    /**
     * Left outer join keeps a rule without actions once with null action columns; a rule with
     * three actions yields three rows, sorted by rule name.
     */
    public static final String CREATE_VIEW_OUTER_JOIN = 
            " CREATE VIEW IF NOT EXISTS " + VIEW_NAME + 
            " AS SELECT * " +
            " FROM Rule AS  r" + 
                " LEFT OUTER JOIN Action AS  a" + 
                " ON  a.FkRule_id =  r._id" +
            " ORDER BY  r.Name";

    /** 
     * 
     * Columns of RuleAction view
     *
     */
    public static interface Columns extends RuleTable.Columns, ActionTable.Columns {

        public static final int MAX_COLUMNS = RuleTable.getColumnNames().length + ActionTable.getColumnNames().length;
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
        // Needed because the inherited RuleView method would return RuleView's name; the static
        // VIEW_NAME here only hides the parent's field.
        return VIEW_NAME;
    }

}
