/*
 * Base list activity that stores itself as mContext in onCreate and gives subclasses setRuleIcon,
 * which reads a row's RuleIcon column and uses it as an ImageButton background.
 */
package com.motorola.contextual.smartrules.app;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageButton;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.db.DbSyntax;
import com.motorola.contextual.smartrules.db.table.RuleTable;

public class RuleListActivityBase extends ListActivity implements Constants, DbSyntax {

    /**
     * Null until onCreate runs; subclasses can rely on it only after calling super.onCreate.
     */
    protected Context mContext = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }


    /**
     * Convenience method for setting the icon associated with the rule
     * @param c 
     * @param button
     * @return true if the rule's own icon was set on the button
     */
    protected boolean setRuleIcon(Cursor c, ImageButton button) {
        
        boolean usingRuleIcon = false;
        
        int ix = c.getColumnIndex("RuleIcon");
        String iconStr = c.getString(ix);
        // A null RuleIcon leaves the button's background untouched and returns false.
        if (iconStr != null) {
            // Only strings longer than 15 characters are decoded by RuleTable into the rule's
            // image; a 10-character value, for example, clears the background and returns false.
            if (iconStr.length() > 15) {
                Drawable myDrawable = RuleTable.decodeToDrawable(c, ix);
                button.setBackgroundDrawable(myDrawable);
                usingRuleIcon = true;
            } else {
                button.setBackgroundDrawable(null);
                usingRuleIcon = false;
            }
        }  
        return usingRuleIcon;
        
        
    }//setRuleIcon 
}
