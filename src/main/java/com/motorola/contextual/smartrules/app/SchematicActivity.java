/*
 * Draws one rule as a schematic on a SchematicView: a column of trigger blocks, then the rule's
 * own block, then a column of action blocks, each with an in port and an out port. When the
 * launching intent carries a rule key, a worker thread and a 500 ms timeout each post a message to
 * a main-thread handler. Whichever message arrives first cancels the other and builds the canvas
 * from the rule, action and condition tables. Block colours come from the debug content provider,
 * the VSM provider and the conflict checker. Clicking a block opens a debug listing filtered by
 * that block's where clause; without a key a fixed demo diagram is drawn.
 */
package com.motorola.contextual.smartrules.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.R;
import com.motorola.contextual.smartrules.db.Schema;
import com.motorola.contextual.smartrules.db.business.Conflicts;
import com.motorola.contextual.smartrules.db.table.ActionTable;
import com.motorola.contextual.smartrules.db.table.ActionTuple;
import com.motorola.contextual.smartrules.db.table.RuleTable;
import com.motorola.contextual.smartrules.db.table.RuleTuple;
import com.motorola.contextual.smartrules.db.table.view.ConditionSensorView;
import com.motorola.contextual.smartrules.vsmbridge.VSM;
import com.motorola.contextual.smartrules.widget.SchematicView;
import com.motorola.contextual.smartrules.widget.SchematicView.BlockColor;
import com.motorola.contextual.smartrules.widget.SchematicView.DrawableContainer;
import com.motorola.contextual.smartrules.widget.SchematicView.IOBlock;
import com.motorola.contextual.smartrules.widget.SchematicView.IOComponentSet;

import java.util.Vector;

public class SchematicActivity extends Activity implements Constants, Schema, SchematicView.OnClickDrawableListener {

	private static final String TAG = SchematicActivity.class.getSimpleName();

	/**
	 * Component key stored in the compkey column of action debug records; the action where clauses
	 * below match on it together with the action's ActPubKey.
	 */
	private static final String QA_COMP_KEY = "com.motorola.contextual.actions";
	
	private Context mContext = null;
	private TextView mTitle = null;
	private SchematicView mCanvas = null;
    private HorizontalScrollView mScrollView = null;

	/**
	 * Rule key read from the launching intent's "Key" extra; null selects the demo diagram instead
	 * of a database lookup.
	 */
	String ruleKey;
	
	/*
	 * Message IDs posted by the VSM retrieval threads back to the caller
	 */
	public interface MessageIds {
		/**
		 * Values for Message.what sent to virtualSensorManagerReady; when either id arrives, the
		 * handler removes any pending message with the other id.
		 */
		static final int VSM_INSTANCE_CREATED = 0;
		static final int VSM_INSTANCE_CREATE_TIMEOUT = 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.schematic);
		mScrollView = (HorizontalScrollView) findViewById(R.id.horiz_scroll_view);
	}
	
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Listener unregistered");
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // Done here rather than in onCreate because setContentView calls onContentChanged, so the
        // views found below already exist once the layout is inflated.
        ruleKey = getIntent().getStringExtra("Key");

        mTitle = (TextView) findViewById(R.id.title);
        mCanvas = (SchematicView) findViewById(R.id.canvas);
        
        if(ruleKey == null) {
        	constructDummyCanvas();
        } else {
        	// Fallback: if the worker's message has not arrived within 500 ms, the handler builds
        	// the canvas anyway.
        	virtualSensorManagerReady.sendEmptyMessageDelayed(MessageIds.VSM_INSTANCE_CREATE_TIMEOUT, 500);
        	Thread th = new Thread(new GetVirtualManager(virtualSensorManagerReady));
        	th.start();
        }
    }

	/**
	 * Assigned at the start of constructCanvas; the handler checks it for null so a late
	 * VSM_INSTANCE_CREATED message does not build the diagram a second time.
	 */
	Vector<IOComponentSet> compSet = null;

	/**
	 * Lays out up to three columns from left to right, each a header with blocks stacked under it:
	 * triggers, the rule, then actions. start holds the next position. Setting it to null after a
	 * column makes the next header start 25 pixels right of the last block, at y = 20. A column
	 * with no rows leaves start unchanged, so a rule with no conditions puts the Smart Rules
	 * header at (20,20).
	 */
	private void constructCanvas(String ruleKey) {
    	RuleTable ruleTable = new RuleTable();
    	ActionTable actionTable = new ActionTable();
    	ConditionSensorView conditionTable = new ConditionSensorView();
    	
    	// The key is escaped for SQL. An unknown key only sets the title text; moveToFirst then
    	// fails, no blocks are added, and the cursors are still closed at the end.
    	Cursor ruleCursor = ruleTable.fetchWhere(this, null, "Key = " + DatabaseUtils.sqlEscapeString(ruleKey), null, null, 0);

        if((ruleCursor == null) || (ruleCursor.getCount() < 1)) {
        	mTitle.setText("Rule not found for key=" + ruleKey);
        }
        
        Cursor actionCursor = null;
        Cursor conditionView = null;
		Point start = new Point(20,20);
		compSet = new Vector<IOComponentSet> (3);

        if(ruleCursor != null && ruleCursor.moveToFirst()) {
        	RuleTuple ruleTuple = ruleTable.toTuple(ruleCursor, "");
        	long ruleId = ruleTuple.get_id();
        	boolean isRuleEnabled = ruleTuple.isEnabled();
			boolean isRuleActive = ruleTuple.isActive();

        	actionCursor = actionTable.fetchWhere(this, null, "FkRule_id = " + ruleId, null, null, 0);
        	conditionView = conditionTable.fetchWhere(this, "FkRule_id = " + ruleId, null);

        	Log.d(TAG, "conditionView.getCount()=" + conditionView.getCount());
        	
        	conditionView.moveToFirst();
        	IOBlock[] inputs, outputs;
        	
        	if(conditionView.getCount() > 0) {
            	int _idCol = 0;
            	compSet.add(createComponentBlockHeader(new Point(start), new IOBlock().setName("Triggers").setFillColor(BlockColor.getDefaultFrameColor())));

	        	int count = 1;
	        	do {
	        		_idCol = conditionView.getColumnIndex("_id");

                  int id = (int)conditionView.getLong(_idCol);

                  String name = conditionView.getString(conditionView.getColumnIndex("SensorName"));
        			String vsmInstance = conditionView.getString(conditionView.getColumnIndex("VSMInstance"));

        			inputs  = newIODebugBlockArray(1);
        			outputs = newIODebugBlockArray(1);

        			// Input block
        			String where_in = "compinstkey = '"
        				+ vsmInstance + "' AND (direction"
        				+ " = 'in' OR direction = 'In')";
        			// The input port is blue when the debug table holds any record for this sensor
        			// instance whose direction is in, in either letter case.
        			boolean after = checkIfComponentActive(ruleTuple, where_in);
        			
        			inputs[0] = new IOBlock();
        			inputs[0].setName("in").setCurrentState("?").setWaitingForState("?").setOnClickListener(this).setFillColor(after ? BlockColor.BLUE : BlockColor.GRAY).setOnClickWhereClause(where_in);
        			Log.d(TAG, "Input Created for condition = " + name);
        			
        			// Output block
        			String where_out = "compinstkey = '"
        				+ vsmInstance + "' AND (direction"
        				+ " = 'out' OR direction = 'Out')";
        			after = checkIfOutComponentActive(ruleTuple, where_in, where_out);

        			outputs[0].setName("out").setCurrentState("?").setWaitingForState("?").setOnClickListener(this).setFillColor(after ? BlockColor.BLUE : BlockColor.GRAY).setOnClickWhereClause(where_out);

	                // Worked example for a header 40 pixels tall with its top at 20: centerY is
	                // 40, so the first block's top is 40 + 80 + 20 = 140. Later blocks use the
	                // previous centerY + height + 25, which puts each one half a height plus 25
	                // pixels below the previous block's bottom.
	                if(count == 1) {
	                	// First condition goes below the header
	                	int X = compSet.lastElement().getBounds().left;
	                	int Y = compSet.lastElement().getBounds().centerY() + (compSet.lastElement().getBounds().height() * 2);
	                	Y = Y + compSet.lastElement().getBounds().height()/2;
	                	start = new Point(X,Y);
	                } else {
	                	int X = compSet.lastElement().getBounds().left;
		                int Y = compSet.lastElement().getBounds().centerY() + compSet.lastElement().getBounds().height() + 25;
	                	start = new Point(X,Y);
	                }
	
	                // Create the condition component
	    			Log.d(TAG, "Output Created for condition = " + name);
	                // The block itself matches every debug record for the instance, whatever the
	                // direction, so a click on it lists both in and out records.
	                String where = "compinstkey = '"
	                + vsmInstance + "'";
	                String targetState = conditionView.getString(conditionView.getColumnIndex("TargetState"));
	                // Blue only when the VSM provider reports a matching row for this instance
	                // name; see checkConditionState.
	                after = checkConditionState(vsmInstance, targetState);
	                compSet.add(createCanvasComponentSet(new Point(start), new IOBlock().setName(name).setOnClickListener(this).setOnClickWhereClause(where).setFillColor(after ? BlockColor.BLUE : BlockColor.GRAY ), inputs, outputs));
	                count++;
	                
	        	} while(conditionView.moveToNext());
	        	start = null;
        	}
        	Log.d(TAG, "Preconditions created");

        	// Rule ports and the rule block stay grey while the rule is disabled, whatever the
        	// debug records show.
        	if(ruleTuple != null && actionCursor != null && conditionView != null) {
	            // add rule name
	            mTitle.setText("Rule:  " + ruleTuple.getName());
	            // Create the rule component
				inputs  = newIODebugBlockArray(1);
				outputs = newIODebugBlockArray(1);
				
				String where_in = "modekey = '"
				+ ruleTuple.getKey() + "' AND compkey"
				+ " = '" + PACKAGE + "' AND (direction"
				+ " = 'in' OR direction = 'In')";
				boolean after = checkIfComponentActive(ruleTuple, where_in);
				
				inputs[0].setName("in").setCurrentState("?").setWaitingForState("?").setFillColor(after&&isRuleEnabled ? BlockColor.BLUE : BlockColor.GRAY).setOnClickListener(this).setOnClickWhereClause(where_in);
	            
				String where_out = "modekey = '"
				+ ruleTuple.getKey() + "' AND compkey"
				+ " = '" + PACKAGE + "' AND (direction"
				+ " = 'out' OR direction = 'Out')";
				after = checkIfOutComponentActive(ruleTuple, where_in, where_out);

				outputs[0].setName("out").setCurrentState("?").setWaitingForState("?").setFillColor(after&&isRuleEnabled ? BlockColor.BLUE : BlockColor.GRAY).setOnClickListener(this).setOnClickWhereClause(where_out);
	            
				String where = "modekey = '"
				+ ruleTuple.getKey() + "' AND compkey"
				+ " = '" + PACKAGE + "'";
	            
	            Log.i(TAG, "ZZZ Rule Where=" + where);
	
	            if(start == null) {
	            	int X = compSet.lastElement().getBounds().right + 25;
	            	start = new Point(X, 20);
	            }
	            
	            compSet.add(createComponentBlockHeader(new Point(start), new IOBlock().setName("Smart Rules").setFillColor(BlockColor.WHITE)));
	            
	            int X = compSet.lastElement().getBounds().left;
	            int Y = compSet.lastElement().getBounds().centerY() + (compSet.lastElement().getBounds().height() * 2);
	            Y = Y + compSet.lastElement().getBounds().height()/2;
	            start = new Point(X,Y);
	
	            compSet.add(createCanvasComponentSet(new Point(start), new IOBlock().setName(ruleTuple.getName()).setFillColor(isRuleActive&&isRuleEnabled ? BlockColor.BLUE : BlockColor.GRAY).setOnClickListener(this).setOnClickWhereClause(where), inputs, outputs));
        	start = null;
        	}
        	Log.d(TAG, "Mode Manager created");

        	if(ruleTuple != null && actionCursor != null) {
	            // Create each action component
	        	if(actionCursor.getCount() > 0) {
	        		actionCursor.moveToFirst();
	        		
	        		if(start == null) {
	                	int X = compSet.lastElement().getBounds().right + 25;
		            	start = new Point(X, 20);
		            }
		        	
	                compSet.add(createComponentBlockHeader(new Point(start), new IOBlock().setName("Actions").setFillColor(BlockColor.WHITE)));
		        	int count = 1;
	        		do {
	                	inputs  = newIODebugBlockArray(1);
	                	outputs = newIODebugBlockArray(1);
	        			
        				String actPubKey = actionCursor.getString(actionCursor.getColumnIndex("ActPubKey"));

	            		// Build the ActionTuple
	        			ActionTuple actionTuple = actionTable.toTuple(actionCursor);

	        			// input block
	        			String where_in = "modekey = '"
	        				+ ruleTuple.getKey() + "' AND compkey"
	        				+ " = '" + QA_COMP_KEY + "' AND compinstkey"
	        				+ " = '" + actPubKey + "' AND (direction"
	        				+ " = 'in' OR direction = 'In')";
	        			// Action ports filter debug records by the rule key, QA_COMP_KEY and this
	        			// action's public key, so each action gets its own in and out history.
	        			boolean after = checkIfComponentActive(ruleTuple, where_in);
	        			
	        			Log.i(TAG, "ZZZ - action where="+where_in);
	        			inputs[0].setName("in").setCurrentState("?").setWaitingForState("?").setOnClickListener(this).setFillColor(after&&isRuleEnabled ? BlockColor.BLUE : BlockColor.GRAY).setOnClickWhereClause(where_in);
	
	        			// output block
	        			String where_out = "modekey = '"
	        				+ ruleTuple.getKey() + "' AND compkey"
	        				+ " = '" + QA_COMP_KEY + "' AND compinstkey"
	        				+ " = '" + actPubKey + "' AND (direction"
	        				+ " = 'out' OR direction = 'Out')";
	        			after = checkIfOutComponentActive(ruleTuple, where_in, where_out);
	
	        			outputs[0].setName("out").setCurrentState("?").setWaitingForState("?").setOnClickListener(this).setFillColor(after&&isRuleEnabled ? BlockColor.BLUE : BlockColor.GRAY).setOnClickWhereClause(where_out);
	
	        			String where = "modekey = '"
	            			+ ruleTuple.getKey() + "' AND compkey"
	            			+ " = '" + QA_COMP_KEY + "' AND compinstkey"
	            			+ " = '" + actPubKey + "'";
	
	        			if(count == 1) {
	                    	// First action goes below the header
	                    	int X = compSet.lastElement().getBounds().left;
		                    int Y = compSet.lastElement().getBounds().centerY() + (compSet.lastElement().getBounds().height() * 2);
		                    Y = Y + compSet.lastElement().getBounds().height()/2;
	                    	start = new Point(X, Y);
	
	        			} else {
	                        int X = compSet.lastElement().getBounds().left;
	                        int Y = compSet.lastElement().getBounds().centerY() + compSet.lastElement().getBounds().height() + 25;
	                        start = new Point(X,Y);
	        			}
	        			String name = actionCursor.getString(actionCursor.getColumnIndex("StateMach"));
	                    // The action block colour depends on the enabled and active flags and on
	                    // conflicts; see getActionColor.
	                    compSet.add(createCanvasComponentSet(new Point(start), new IOBlock().setName(name).setFillColor(getActionColor(actionCursor)).setOnClickListener(this).setOnClickWhereClause(where), inputs, outputs));
	        			count++;
	                	} while(actionCursor.moveToNext());
	        	}
        	}
        	Log.d(TAG, "All Actions created");
        }	// If(rulecursor.count ...
        
        // All three cursors are closed here, whether or not the rule was found.
        if(actionCursor != null) {
        	actionCursor.close();
        }
        if(conditionView != null) {
        	conditionView.close();
        }
        
		if(ruleCursor != null) {
			ruleCursor.close();
		}
	}

  /**
   * Every slot holds a fresh IOBlock, so callers can call setters on any index without a null
   * check; a size of 0 gives an empty array.
   */
  private static IOBlock[] newIODebugBlockArray(int size) {
      IOBlock[] result = new IOBlock[size];
      for (int i = 0; i < size; i++) {
          result[i] = new IOBlock(); 
      }
      return result;
  }

	/**
	 * Places a standard-size set with its top-left corner at start. The set is registered in the
	 * canvas's component list before its inputs, middle component and outputs are added, and null
	 * port arrays are skipped. Callers read the returned set's bounds to position the next block.
	 */
	private IOComponentSet createCanvasComponentSet(Point start, IOBlock component, IOBlock[] inputs, IOBlock[] outputs) {
        Rect rect = new Rect(SchematicView.DEFAULT_RECTANGLE_SIZE);
        rect.offsetTo(start.x, start.y);

        Vector<DrawableContainer> components = mCanvas.getComponents();

        IOComponentSet ioCompSet = new IOComponentSet(rect, null);
        components.add(ioCompSet);

        if(inputs != null) {
            for(int i = 0; i < inputs.length; i ++) {
                ioCompSet.addInput(inputs[i]);
            }
        }

        ioCompSet.setComponent(component);

        if(outputs != null) {
            for(int i = 0; i < outputs.length; i++) {
                ioCompSet.addOutput(outputs[i]);
            }
        }
        return ioCompSet;
	}

	/**
	 * Works like createCanvasComponentSet but uses the header rectangle size and a header
	 * component, and adds no ports.
	 */
	private IOComponentSet createComponentBlockHeader(Point start, IOBlock component) {
        Rect rect = new Rect(SchematicView.DEFAULT_HEADER_RECT_SIZE);
        rect.offsetTo(start.x, start.y);

        Vector<DrawableContainer> components = mCanvas.getComponents();

        IOComponentSet ioCompSet = new IOComponentSet(rect, null);
        components.add(ioCompSet);

        ioCompSet.setHeaderComponent(component);
        return ioCompSet;
	}

	/**
	 * Demo diagram shown when no rule key is given: three sets in one row at the first set's top,
	 * each 25 pixels right of the previous set's right edge. The keys returned by the add calls
	 * are logged.
	 */
	private void constructDummyCanvas() {
	    IOBlock ioblock = new IOBlock();

	    // create a DVS with 2 inputs and 1 output.
	    Rect rect = new Rect(SchematicView.DEFAULT_RECTANGLE_SIZE);
	    rect.offsetTo(20, 20);

	    Vector<DrawableContainer> components = mCanvas.getComponents();

	    IOComponentSet dvs = new IOComponentSet(rect, null);
	    components.add(dvs);

	    long dvsKeyIn1 = dvs.addInput(ioblock.setName("Vs1"));
	    long dvsKey    = dvs.addInput(ioblock.setName("Vs2"));

	    long dvsKeyOut1 = dvs.setComponent(new IOBlock().setName("DVS"));
	    long dvsKeyOut2 = dvs.addOutput(ioblock.setName("Model"));

	    Log.i(TAG, "Keys=" + dvsKeyIn1 + ", " + dvsKey + ", " + dvsKeyOut1 + ", " + dvsKeyOut2);

	    // Create a mode with 1 input and 2 outputs.

	    int modeLeft = dvs.getBounds().right + 25;
	    int modeTop = dvs.getBounds().top;

        Rect rect1 = new Rect(SchematicView.DEFAULT_RECTANGLE_SIZE);
        rect1.offsetTo(modeLeft, modeTop);

        Vector<DrawableContainer> components1 = mCanvas.getComponents();

        IOComponentSet mode = new IOComponentSet(rect1, null);
        components1.add(mode);

        long modeKeyIn = mode.addInput(ioblock.setName("DVS1"));
        long modeKey   = mode.setComponent(new IOBlock().setName("Mode1"));

        long modeKeyOut1 = mode.addOutput(ioblock.setName("Act1"));
        long modeKeyOut2 = mode.addOutput(ioblock.setName("Act2"));

        Log.i(TAG, "Keys=" + modeKeyIn + ", " + modeKey + ", " + modeKeyOut1 + ", " + modeKeyOut2);

        // Create a quick action with 2 inputs and 2 outputs.

        int qaLeft = mode.getBounds().right + 25;
        int qaTop = dvs.getBounds().top;

        Rect rect2 = new Rect(SchematicView.DEFAULT_RECTANGLE_SIZE);
        rect2.offsetTo(qaLeft, qaTop);

        Vector<DrawableContainer> components2 = mCanvas.getComponents();

        IOComponentSet qa = new IOComponentSet(rect2, null);
        components2.add(qa);

        long qaKeyIn1 = qa.addInput(ioblock.setName("Act1"));
        long qaKeyIn2 = qa.addInput(ioblock.setName("Act2"));

        long qaKey   = qa.setComponent(new IOBlock().setName("QA1"));

        long qaKeyOut1 = qa.addOutput(ioblock.setName("req1"));
        long qaKeyOut2 = qa.addOutput(ioblock.setName("req2"));

        Log.i(TAG, "Keys1=" + qaKeyIn1 + "2=" + qaKeyIn2 + ", " + qaKey + ", " + qaKeyOut1 + ", " + qaKeyOut2);
	}

	/**
	 * Starts an ACTION_VIEW activity for the debug MIME type and passes the clicked block's where
	 * clause as the "where" extra, so the debug records behind that block are listed. The canvas
	 * is then invalidated and true is returned.
	 */
	@Override
	public boolean onClick(DrawableContainer drawable) {

		Log.i(TAG, "ZZZ onClick - " + drawable.toString());


		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setType("vnd.android.cursor.dir/vnd.motorola.contextual.debug");
		String where = drawable.getIoDebugBlock().getOnClickWhereClause();
		intent.putExtra("where", where);
		startActivity(intent);
		Log.e(TAG, "ZZZ where=" + where);
		mCanvas.invalidate();
		return true;
	}

    /**
     * Grey unless both EnabledAct and ActiveAct equal 1. After that, the active conflicting
     * actions for the same ActPubKey decide. With no conflict rows, or when the first row's
     * Action_id equals this row's _id, the result is blue; otherwise it is yellow. For example,
     * with both flags 1, a first Action_id of 7 and a current _id of 9, the result is yellow. A
     * null cursor or an exception gives grey.
     */
    private BlockColor getActionColor(Cursor actionCursor) {
        BlockColor result = BlockColor.GRAY;

        boolean isActionEnabled;
        int enabledIndex = actionCursor.getColumnIndex("EnabledAct");
        isActionEnabled = (1 == actionCursor.getInt(enabledIndex));

        boolean isActionActive;
        int activeIndex = actionCursor.getColumnIndex("ActiveAct");
        isActionActive = (1 == actionCursor.getInt(activeIndex));

        if (!(isActionEnabled && isActionActive)) {
            return result;
        }

        int actPubKeyCol = actionCursor.getColumnIndex("ActPubKey");
        String actPubKey = actionCursor.getString(actPubKeyCol);
        Cursor c_conflictingActions = Conflicts.getConflictingActionsCursor(mContext, actPubKey, Conflicts.Type.ACTIVE_ONLY);
        if (c_conflictingActions == null) {
            return result;
        }
        try {
            // With a count of 0 the method returns before any row is read; the finally block
            // closes the cursor on every path.
            c_conflictingActions.moveToFirst();
            int count = c_conflictingActions.getCount();
            if (count <= 0) {
                return BlockColor.BLUE;
            }
            int actionIdCol = c_conflictingActions.getColumnIndex("Action_id"); 
            long activeActionId = c_conflictingActions.getLong(actionIdCol);

            int currActionIdCol = actionCursor.getColumnIndex("_id");
            long currActionId = actionCursor.getLong(currActionIdCol);
            if (currActionId == activeActionId) {
                return BlockColor.BLUE;
            }
            return BlockColor.YELLOW;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!c_conflictingActions.isClosed()) {
                c_conflictingActions.close();
            }
        }
        return result;
    }

    /**
     * True when the debug provider returns at least one row for where. LIMIT 1 is appended through
     * the sort order, so at most one row comes back. A null cursor counts as not found.
     */
    private boolean checkIfComponentActive(RuleTuple ruleTuple, String where) {
    	Cursor tempCursor = getContentResolver().query(com.motorola.contextual.debug.DebugTable.DEBUG_DB_URI,
        				new String[] {"timestamp"}, where, null, "timestamp LIMIT 1");
    	if(tempCursor == null) {
    		return false;
    	}
    	boolean found = tempCursor.getCount() > 0;
    	tempCursor.close();
    	return found;
    }

    // Returns true if only 'out' records exist, or the latest 'out' record is newer than the latest 'in' record
	private boolean checkIfOutComponentActive(RuleTuple ruleTuple, String where_in, String where_out) {
		// Each query keeps only the newest row for its direction. A null cursor for either
		// direction, an in record with no later out, equal timestamps, or an exception all give
		// false. For example, in at 1000 and out at 1200 gives true, while out at 900 gives false.
		Cursor tempInCursor = null;
		Cursor tempOutCursor = null;
		boolean inActive = false;
		try {
    		String[] column = new String[] {"timestamp"};
    		String sortOrder = "timestamp DESC LIMIT 1";
    		tempInCursor = getContentResolver().query(com.motorola.contextual.debug.DebugTable.DEBUG_DB_URI,
    				column, where_in, null, sortOrder);
    		tempOutCursor = getContentResolver().query(com.motorola.contextual.debug.DebugTable.DEBUG_DB_URI,
    				column, where_out, null, sortOrder);

        	if((tempInCursor != null) && (tempOutCursor != null)) {
        		if((tempInCursor.getCount() == 0) && (tempOutCursor.getCount() > 0)) {
        			inActive = true;
        		} else if ((tempInCursor.getCount() > 0) && (tempOutCursor.getCount() > 0)) {
          			tempInCursor.moveToFirst();
        			tempOutCursor.moveToFirst();
					long inDateTime = tempInCursor.getLong(tempInCursor.getColumnIndex("timestamp"));
					long outDateTime = tempOutCursor.getLong(tempInCursor.getColumnIndex("timestamp"));
					// 'out' happened after the last 'in'
					if(outDateTime > inDateTime) {
						inActive = true;
					}
        		}
        		tempInCursor.close();
        		tempOutCursor.close();
        	}
        } catch (Exception e) {
        	e.printStackTrace();
		} finally {
			// On success both cursors are already closed above; these checks close whichever is
			// still open after an exception.
			if((tempInCursor != null) && (!tempInCursor.isClosed())) {
				tempInCursor.close();
			}
			if((tempOutCursor != null) && (!tempOutCursor.isClosed())) {
				tempOutCursor.close();
			}
		}
        return inActive;
	}

    /**
     * Counts VSM rows named name whose upper-cased lastKnownValue matches the SQL LIKE pattern
     * TRUE_, where _ stands for exactly one character. One or more rows gives true; a null cursor
     * gives false.
     */
    private boolean checkConditionState(String name, String targetState) {
            boolean status = false;
            String whereClause = "vsName = '" + name +"' AND upper(lastKnownValue) LIKE 'TRUE_'";
            Cursor cursor = VSM.queryVSM(mContext, new String[] {"_id"}, whereClause);
            if(cursor != null) {
                    status = (cursor.getCount() >= 1);
                    cursor.close();
            }
            return status;
    }

	/**
	 * Built in a field initializer, so it binds to the looper of the thread that constructs the
	 * activity, the main thread; constructCanvas and its view updates therefore run there.
	 */
	private final Handler virtualSensorManagerReady = new Handler() {

		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MessageIds.VSM_INSTANCE_CREATED:
				Log.i(TAG, "virtualSensorManagerReady.");
				// Cancelling the pending timeout here, and pending VSM_INSTANCE_CREATED messages
				// in the timeout case, normally lets only the first message build the canvas.
				virtualSensorManagerReady.removeMessages(MessageIds.VSM_INSTANCE_CREATE_TIMEOUT);
				if(compSet == null) {
					constructCanvas(ruleKey);
				}
				break;
			case MessageIds.VSM_INSTANCE_CREATE_TIMEOUT:
				Log.i(TAG, "VSM instance creation timedout");
				virtualSensorManagerReady.removeMessages(MessageIds.VSM_INSTANCE_CREATED);
				constructCanvas(ruleKey);
				break;
			default:
				Log.i(TAG, "Received invalid message with id=" + msg.what);
			}
		}
	};

	/**
	 * Posts VSM_INSTANCE_CREATED to the given handler as soon as it runs and does no other work;
	 * the handler does all the database work on the main thread.
	 */
	private final class GetVirtualManager implements Runnable {
		Handler callBackHandle = null;

		public GetVirtualManager(Handler callBack) {
			callBackHandle = callBack;
		}

		public void run() {
			Message responseMsg  = Message.obtain();
			responseMsg.what = SchematicActivity.MessageIds.VSM_INSTANCE_CREATED;
			responseMsg.setData(null);

			responseMsg.setTarget(callBackHandle);
			responseMsg.sendToTarget();
		}
	}
}
