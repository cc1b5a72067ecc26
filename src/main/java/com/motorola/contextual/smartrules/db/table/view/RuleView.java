package com.motorola.contextual.smartrules.db.table.view;

import android.content.Context;
import android.net.Uri;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.db.DbSyntax;
import com.motorola.contextual.smartrules.db.table.ActionTable;
import com.motorola.contextual.smartrules.db.table.ConditionTable;
import com.motorola.contextual.smartrules.db.table.RuleTable;

/** 
 * Implements the view which joins over Rules and it's corresponding actions and conditions table.
 * 
 */
public class RuleView extends ViewBase implements DbSyntax, Constants {
       
    private static final String TAG = RuleView.class.getSimpleName();
    
    /**
     * Subclasses declare their own VIEW_NAME and override getViewName, so this constant names only
     * this view.
     */
    public static final String VIEW_NAME = RuleView.class.getSimpleName();
    
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + VIEW_NAME + "/");

    /**
     * The two left outer joins are independent, so a rule with A actions and C conditions yields A
     * times C rows.
     */
    public static final String CREATE_VIEW_OUTER_JOIN = 
            " CREATE VIEW IF NOT EXISTS " + VIEW_NAME + 
            " AS SELECT * " +
                " FROM Rule AS  r" + 
                    " LEFT OUTER JOIN Action AS  a" + 
                    " ON  a.FkRule_id =  r._id" +
                    " LEFT OUTER JOIN Condition AS  c" + 
                    " ON  c.FkRule_id =  r._id" +
            " ORDER BY  r.Name";
    
    /** 
     * 
     * Holds columns information
     * 
     *
     */
    public static interface Columns extends RuleTable.Columns, ActionTable.Columns, ConditionTable.Columns {

        /**
         * Sums the Rule, Action and Condition column counts that SELECT * returns.
         */
        public static final int MAX_COLUMNS = RuleTable.getColumnNames().length + ActionTable.getColumnNames().length + ConditionTable.getColumnNames().length;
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
        return VIEW_NAME;
    }
    
    /** 
     * Intentionally does nothing.
     *
     * @param    context
     *           The context.
     * 
     * @param    prefix
     *           The prefix for the dump line.
     */
    public static void dumpAll(Context context, String prefix) {
    }
    
}
