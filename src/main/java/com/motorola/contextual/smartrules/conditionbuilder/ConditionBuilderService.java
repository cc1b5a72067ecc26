/*
 * On each start, queues one job on a shared single-thread executor. The job brings the virtual
 * sensors registered with VSM in line with the rule tables, then stops the service and broadcasts
 * an optional callback intent. It works as mark-and-sweep. First, every condition builder row is
 * reset to unused, or the table and matching sensors are wiped when their counts disagree. Next,
 * each enabled rule and its enabled conditions mark the rows they still need, or create the
 * sensors and insert rows. Last, rows still unused have their sensors deleted and are removed.
 * Child condition sensors are handled before the rule's own derived sensor, whose logic is the AND
 * of the conditions' state syntax gathered in a shared list. On the first launch the job also
 * creates any missing fixed sensors and starts the rules importer; with the IS_DURING_POWERUP flag
 * it restarts the importer when init is incomplete or the bundled XML version grew.
 */
package com.motorola.contextual.smartrules.conditionbuilder;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.db.DbSyntax;
import com.motorola.contextual.smartrules.db.Schema;
import com.motorola.contextual.smartrules.db.table.ConditionBuilderTable;
import com.motorola.contextual.smartrules.db.table.ConditionBuilderTuple;
import com.motorola.contextual.smartrules.inferencemanager.ruleinferer.Constants.RuleTableSource;
import com.motorola.contextual.smartrules.rulesimporter.FileUtil;
import com.motorola.contextual.smartrules.rulesimporter.RulesImporter;
import com.motorola.contextual.smartrules.rulesimporter.RulesImporterService;
import com.motorola.contextual.smartrules.util.Util;
import com.motorola.contextual.smartrules.vsmbridge.VSM;
import com.motorola.contextual.smartrules.vsmbridge.VirtualSensorConstants;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConditionBuilderService extends Service implements Constants, DbSyntax {

	/**
	 * Extra keys read from the start intent.
	 */
	public interface InputParams{
		/**
		 * Extra holding an intent URI string; after the build, fireCallbackIntent parses and
		 * broadcasts it.
		 */
		String CALLBACK_URI 		= "com.motorola.contextual.conditionbuilder.callback";
	}
    private static final String TAG = ConditionBuilderService.class.getSimpleName();
	/**
	 * Application context, set in onStartCommand before each job is queued and read later by the
	 * job on the executor thread.
	 */
	private Context mContext;
    /**
     * Result codes passed up the rule walk. UPDATE_CB means the sensor exists in VSM but the
     * caller must insert its condition builder row. UPDATED_CB means the row is already marked or
     * updated. SKIP_TO_NEXT_RULE abandons the current rule. PROCEED_WITH_THIS_RULE means nothing
     * blocks it.
     */
    private enum UpdateCbStatus {
    	UPDATE_CB,
    	UPDATED_CB,
    	DONT_UPDATE_CB,
    	SKIP_TO_NEXT_RULE,
    	PROCEED_WITH_THIS_RULE,
    	PROCEED_TO_NEXT_CONDITION;
    }

	private static final String EXTRA_INTERNAL_NAME = "com.motorola.contextual.internalName";
	private static final String EXTRA_DELETE_ALL = "com.motorola.contextual.deleteAll";
	private static final String VSENSOR_DELETED   = "com.motorola.contextual.vSensorDeleted";
	private static final String VSENSOR_CREATED   = "com.motorola.contextual.vSensorCreated";
	private static final String TIME_SENSOR_ACTION_PREFIX = "com.motorola.contextual.smartprofile.sensors.timesensor";
	private static final String INTENT_END_SPECIFIER = ";";
	/**
	 * Static and single-threaded, so jobs from repeated starts, even across service instances, run
	 * one at a time in submit order.
	 */
	private static final ExecutorService mQueueExecutor = Executors.newSingleThreadExecutor();
    /**
     * Per-rule accumulator. processConditionCursor appends each compatible condition's
     * StateSyntax, and processRuleCursor joins it into the rule's derived sensor. It must be
     * cleared before the next rule, or one rule's clauses would join the next rule's logic.
     */
    private ArrayList<String> mRuleStateSyntax = new ArrayList<String>();

	/**
	 * Fixed sensor definitions created on first launch, stored without the XML declaration, which
	 * createStaticSensors prepends.
	 */
	private static final String[] staticVsensors = new String[]{
					"<VirtualSensor name =\"com.motorola.virtualsensor.WiFiSensor\" persistenceSensor =\"persist_forever\" persistenceValue =\"persist_forever\" vendor =\"Motorola\" version =\"1\" description =\"WiFi Sensor tracks the WiFi connection state changes of the phone\"  ><initialValue value=\"{none}\"/><permissions clean=\"true\"><perm name=\"com.motorola.contextual.permission.ACCESS_DESTROY_SMARTRULES_SENSORS\"/></permissions><possibleValues0> <value>true</value><value>false</value></possibleValues0><mechanism value=\"rules\"/><ruleset><rule>#sensor;name=wifi;ssid=([^;]*);.*;status=connected;end TRIGGERS #vsensor;name=com.motorola.virtualsensor.WiFiSensor;p0=${1,1};end </rule><rule>#sensor;name=wifi;ssid=([^;]*);.*;status=disconnected;end TRIGGERS #vsensor;name=com.motorola.virtualsensor.WiFiSensor;p0=none;end </rule></ruleset></VirtualSensor>",
					"<VirtualSensor name =\"com.motorola.virtualsensor.BTSensor\" persistenceSensor =\"persist_forever\" persistenceValue =\"persist_forever\" vendor =\"Motorola\" version =\"1\" description =\"BT Sensor tracks the BT connection state changes of the phone\"  ><initialValue value=\"{null}\"/><permissions clean=\"true\"><perm name=\"com.motorola.contextual.permission.ACCESS_DESTROY_SMARTRULES_SENSORS\"/></permissions><possibleValues0> <value>true</value><value>false</value></possibleValues0><mechanism value=\"rules\"/><ruleset><rule>#sensor;name=bt;.*mac=([^;]*);.*status=connected;end TRIGGERS #vsensor;name=com.motorola.virtualsensor.BTSensor;p0=${1,1};end </rule> <rule>#sensor;name=bt;.*mac=([^;]*);.*status=disconnected;end TRIGGERS #vsensor;name=com.motorola.virtualsensor.BTSensor;p0=none;end </rule></ruleset></VirtualSensor>"}; 
    /**
     * Parallel to staticVsensors: the name at index i must match the name attribute of the XML at
     * index i, because the existence check reads this array while creation reads the other.
     */
    private static final String[] staticSensorName = new String[]{"com.motorola.virtualsensor.WiFiSensor",
                                        "com.motorola.virtualsensor.BTSensor"};

	/**
	 * {@inheritDoc}
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
			// Stored before submit so the queued job, which runs later on the executor thread, has
			// a context to use.
			mContext = getApplicationContext();
			// The job signals mHandler when done, and mHandler stops the service; returning at
			// once keeps the main thread free.
			mQueueExecutor.submit(new ProcessConditionBuilder(mHandler,intent));
		// Not sticky: if the process is killed, the system does not recreate the service unless
		// start intents are still pending.
		return Service.START_NOT_STICKY;
	}

	/**
	 * One queued build pass for one start intent; it carries the handler to signal completion and
	 * the intent for its flag and callback.
	 */
	private final class ProcessConditionBuilder implements Runnable {
		Handler callBackHandle = null;
		Intent inboundIntent = null;
		/**
		 * True when the start intent carries IS_DURING_POWERUP; it selects the importer check in
		 * run and is passed down to the rule walk.
		 */
		private boolean isLaunchedByVSM = false;

		public ProcessConditionBuilder(Handler callBack, Intent intent){
			this.callBackHandle = callBack;
			this.inboundIntent = intent;
			// A null intent leaves the flag false, so run takes the importer path only if this is
			// the first launch.
			if (intent!= null){
				isLaunchedByVSM = intent.getBooleanExtra(Constants.IS_DURING_POWERUP, false);
			}
			else{
				Log.e(TAG,"intent null case isLaunchedByVSM : "+isLaunchedByVSM);
			}
		}

		public void run() {
			// Priority 3 is below Thread.NORM_PRIORITY (5), so this background pass yields to
			// normally prioritised threads.
			Thread.currentThread().setPriority(3);
			// Runs before the first-launch flag is cleared, so on the very first launch the
			// exporter is not started.
			runRuleExporter();
			if(isFirstLaunch(mContext)){
				// Cleared before the setup steps, so a later start skips this block even if one of
				// the steps below throws.
				setFirstLaunchState(false);
				createStaticSensors();
				Intent newintent = new Intent("com.motorola.ca.ruleinferer.CLEAR_INFERENCE_DATA");
				mContext.sendBroadcast(newintent);
				initRulesImporter();
			}
			else if(isLaunchedByVSM){
				launchRulesImporterIfNeeded();
			}
			// Runs on every start, after any importer launch; startService only queues the
			// importer, so it may still be running while this pass reads the tables.
			conditionBuildStart(isLaunchedByVSM);
			// An empty message: only its delivery matters, because mHandler reacts to any message
			// by calling stopSelf.
			Message responseMsg = Message.obtain();
			responseMsg.setTarget(callBackHandle);
			responseMsg.sendToTarget();
			// Sent after the stop message is posted; the callback broadcast does not wait for the
			// service to be destroyed.
			fireCallbackIntent(inboundIntent);
		}

		private void fireCallbackIntent(Intent inboundIntent) {
			// The callback is optional; without the extra, nothing is sent.
			String callbackIntentStr = inboundIntent.getStringExtra(ConditionBuilderService.InputParams.CALLBACK_URI);
			if(callbackIntentStr != null){
				try {
					Intent intent = Intent.parseUri(callbackIntentStr,0);
					// Clears the URI read and write grant flags the parsed intent may carry, so
					// the broadcast grants no URI access.
					intent.setFlags(intent.getFlags()
							& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
					sendBroadcast(intent);
				} catch (URISyntaxException e) {
					// A malformed callback URI is only logged; the build itself has already
					// finished by now.
					e.printStackTrace();
				}
				
			}			
		}
		
		private void runRuleExporter()
		{
			// Exports only after the first launch has completed and once the rules importer
			// reports its init as complete.
			if (!ConditionBuilderService.isFirstLaunch(mContext) && RulesImporter.getInitCompleteState(mContext)) {
				// Create the source list
				ArrayList<String> sourceList = new ArrayList<String>();
				// Sources go out as decimal strings in a string list extra.
				sourceList.add(Integer.toString(RuleTableSource.USER));
				sourceList.add(Integer.toString(RuleTableSource.SUGGESTED));
				sourceList.add(Integer.toString(RuleTableSource.FACTORY));

				// Use source to know which rule modules to launch
				Intent newintent = new Intent("com.motorola.contextual.launch.rulesexporter");
				newintent.putStringArrayListExtra("com.motorola.intent.extra.SOURCE_LIST", sourceList);
				mContext.sendBroadcast(newintent);    
			}
		}

		private void initRulesImporter() {
			 // Reads the bundled rules XML and stores its version so later power-up starts can
			 // compare against it, then starts the importer service.
			 float xmlVersion = FileUtil.getTheXmlVersion(FileUtil.readXmlFromFile(mContext, false));
			 Util.storeXmlVersion(mContext, xmlVersion);
			 Intent serviceIntent = new Intent(mContext, RulesImporterService.class);
			 serviceIntent.putExtra(Constants.IMPORT_TYPE, 6);
			 mContext.startService(serviceIntent);
		}
		
		/**
		 * Starts the importer when its init never completed, or when the bundled XML version is
		 * higher than the stored one. Example: stored 1.0 and current 1.1 starts it; equal
		 * versions do not.
		 */
		private void launchRulesImporterIfNeeded() {
			 //check for init completion and version change
			 if (!RulesImporter.getInitCompleteState(mContext)) {
				 Intent serviceIntent = new Intent(mContext, RulesImporterService.class);
				 serviceIntent.putExtra(Constants.IMPORT_TYPE, 6);
				 mContext.startService(serviceIntent);
			 } else {
				 SharedPreferences sharedPreferences = mContext.getSharedPreferences("com.motorola.contextual.xmlversion", 0);
				 // A missing value reads as 0.0, so any current version above zero triggers an
				 // import.
				 float storedXmlVersion = sharedPreferences.getFloat("xmlversion", 0.0f);
				 float currentXmlVersion = FileUtil.getTheXmlVersion(FileUtil.readXmlFromFile(mContext, false));				 
				 if (currentXmlVersion > storedXmlVersion) {
					 Intent serviceIntent = new Intent(mContext, RulesImporterService.class);
					 serviceIntent.putExtra(Constants.IMPORT_TYPE, 6);
					 mContext.startService(serviceIntent);
				 }
			 }
		}
	}

	/**
	 * Created with the service on the main thread, so stopSelf runs on the main looper after the
	 * job posts its message.
	 */
	private final Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			stopSelf();
		}
	};

	private void createStaticSensors(){		
				for(int index=0;index<staticVsensors.length;index++){
                // Creates each fixed sensor only if VSM has no sensor of that name yet, so
                // repeated calls add no duplicates.
                if(!isSensorNameExistInVsm(staticSensorName[index])){
                    final String vSensorXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + staticVsensors[index];
                    VirtualSensorConstants.VSM_CreateOpPacket packet = (VirtualSensorConstants.VSM_CreateOpPacket) VSM.createVirtualSensor(mContext, vSensorXML);
				}
			  }
   }

	private void conditionBuildStart(Boolean isLaunchedByVSM){
		// Only the row count is needed from this cursor.
		String[] projStr = { "_id" };
		Cursor cbCursor = getContentResolver().query(Schema.CONDITION_BUILDER_TABLE_CONTENT_URI,
				projStr,null, null, null);
		// SQL LIKE with % on both sides matches any VSM sensor whose name contains this prefix,
		// the same prefix required of rule keys and sensor names in the walk below.
		String whereClause = "vsName LIKE '%com.motorola.contextual.%'";
		int vsCountFromVSM = VSM.getVirtualSensorCount(mContext,whereClause);
		try
		{
			// Equal counts keep existing rows and only reset their used flags. Unequal counts wipe
			// both sides, so everything is rebuilt from the rule tables. Example: 5 rows but 4
			// sensors deletes all 5 rows and the 4 sensors.
			if ((cbCursor != null) && (vsCountFromVSM >=0)) {
				if ((cbCursor.getCount()) !=(vsCountFromVSM)) {
					/*
					If the condition builder table count is not equal
					to vsensor query count, then we need to delete all the rows,
					from condition  builder table and all vsensors from
					master and cache vsm.
					*/
					String selStr = "1 = 1";
					// The '1 = 1' selection matches every row, emptying the table.
					getContentResolver().delete(
							Schema.CONDITION_BUILDER_TABLE_CONTENT_URI, selStr, null);
					// Broadcast before the VSM delete, with the delete-all marker in place of a
					// single internal name.
					sendVSensorBroadcast(VSENSOR_DELETED,null,true);
					VSM.deleteVirtualSensor(mContext,whereClause);
				} else {
					/*if table count and vsm count is same,then
					Reset the flag in conditionbuilder table*/
					ConditionBuilderService.this.processTableReset(cbCursor);
				}
			} else if (vsCountFromVSM==0) {
				/*
				If VSM count is zero, then delete table
				*/
				sendVSensorBroadcast(VSENSOR_DELETED, null, true);
				if (cbCursor != null) {
					String selStr = "1 = 1";
					getContentResolver().delete(
							Schema.CONDITION_BUILDER_TABLE_CONTENT_URI, selStr, null);
				} else {
					Log.e(TAG,"Both cbCursor and vsList are null !!");
				}
			} else if (vsCountFromVSM!=0) {
				/*
				Otherwise delete all vsensors created by rulesimporter from
				cache and master vsm.
				*/
				sendVSensorBroadcast(VSENSOR_DELETED, null, true);
				// Reached when the cursor is null with a positive count, or when VSM returned a
				// negative count.
				VSM.deleteVirtualSensor(mContext,whereClause);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally {
			if((cbCursor!=null) && (!cbCursor.isClosed()))
				cbCursor.close();
		}
		/*begin of first cursor over rule table */
		Cursor ruleCursor = getContentResolver().query(Schema.RULE_TABLE_CONTENT_URI, null, null, null, null);
		// Mark phase: each enabled rule sets CbUsedFlag to 1 on the rows it still needs, or
		// creates its sensors and inserts rows.
		if(ruleCursor == null){
			Log.e(TAG,"Rule Cursor is null!");
		} else {
			try {
				ConditionBuilderService.this.processRuleCursor(ruleCursor,isLaunchedByVSM);
			}
			catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(!ruleCursor.isClosed()){
					ruleCursor.close();
				}
			}
		}
		/*end of first cursor over rule table */

		//Begin of second cursor to be used analyse the condition builder table
		int flag_disabled = 0;
		// First sweep: unused rows whose condition and condition-sensor keys are both 0, which is
		// how rule-level derived sensor rows are inserted, so these go before the child sensor
		// rows.
		String selectionString = "CbUsedFlag = '" +flag_disabled +"' AND "
		+"FkCondition_id = '" +flag_disabled +"' AND "+"FkConditionSensor_id = '" +flag_disabled +"'" ;
		Cursor tableCursorfinal = getContentResolver().query(Schema.CONDITION_BUILDER_TABLE_CONTENT_URI, null,
				selectionString, null, null);
		if( tableCursorfinal == null) {
			Log.e(TAG,"tableCursorfinal is null!");
		} else {
			try {
				ConditionBuilderService.this.processTableCursorForComplexSensor(tableCursorfinal);
			}
			catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(!tableCursorfinal.isClosed()){
					tableCursorfinal.close();
				}
			}
		}

		//start of third cursor to be used to analyse the condition builder table for independent vsensors
		String selectionStringVSensor = "CbUsedFlag = '" +flag_disabled +"'" ;
		// Second sweep: every row still unused, including child rows and any rule-level row whose
		// deletion failed above.
		Cursor tableCursorfinalVSensor = getContentResolver().query( Schema.CONDITION_BUILDER_TABLE_CONTENT_URI,
        		 null, selectionStringVSensor, null, null);
		if( null == tableCursorfinalVSensor) {
			Log.e(ConditionBuilderService.TAG,"tableCursorfinalVSensor is null!");
		} else {
			try {
				ConditionBuilderService.this.processTableCursorForIndependentSensor(tableCursorfinalVSensor);
			}
			catch (Exception e) {
				e.printStackTrace();
			}finally {
				if(!tableCursorfinalVSensor.isClosed()){
					tableCursorfinalVSensor.close();
				}
			}
		}
 }/* end of function */

	/**
	 * Deletes the VSM sensor named by each row. Only when VSM returns 0 does it broadcast the
	 * deletion and remove the row; a row whose sensor cannot be deleted stays in the table.
	 */
	private void processTableCursorForIndependentSensor(	Cursor tableCursorFinalVSensor) {
		if (tableCursorFinalVSensor.moveToFirst()) {
			for (int i = 0; i < tableCursorFinalVSensor.getCount(); i++) {
				String sensorKeyInstance = tableCursorFinalVSensor.getString(
						tableCursorFinalVSensor.getColumnIndexOrThrow(
										"CbSensorName"));
				String ID = tableCursorFinalVSensor.getString(
									tableCursorFinalVSensor.getColumnIndexOrThrow("_id"));
				String vSensorString = tableCursorFinalVSensor.getString(tableCursorFinalVSensor.getColumnIndexOrThrow(
										"CbVSensor"));
				int delete_status = deleteVirtualSensor(ConditionBuilderService.this,sensorKeyInstance);
				if (delete_status == 0) {
					// Broadcast before the row delete, so sendVSensorBroadcast still counts this
					// row in its shared-name check.
					sendVSensorBroadcast(VSENSOR_DELETED, vSensorString, false);
					String selection = "_id = '" + ID + "'";
					ConditionBuilderService.this.getContentResolver().delete(
								Schema.CONDITION_BUILDER_TABLE_CONTENT_URI, selection, null);
 				}
				tableCursorFinalVSensor.moveToNext();
			}
		}
   }

	/**
	 * Same sweep as the independent pass, but rows with no sensor name or no CbVsHash are left for
	 * that later pass; rule-level rows get a hash when processConditionBuilderTableCursor inserts
	 * them.
	 */
	private void processTableCursorForComplexSensor(Cursor tableCursorFinal) {
		if (tableCursorFinal.moveToFirst()) {
			for (int i = 0; i < tableCursorFinal.getCount(); i++) {
				String sensorKeyInstance = tableCursorFinal.getString(
						tableCursorFinal.getColumnIndexOrThrow(
								"CbSensorName"));
				String ID = tableCursorFinal.getString(
						tableCursorFinal.getColumnIndexOrThrow("_id"));
				String rule_id =tableCursorFinal.getString(
						tableCursorFinal.getColumnIndexOrThrow("CbVsHash"));
				String vSensorString = tableCursorFinal.getString(tableCursorFinal.getColumnIndexOrThrow(
                            "CbVSensor"));
				if(sensorKeyInstance != null && rule_id != null){
					int delete_status = deleteVirtualSensor(ConditionBuilderService.this,sensorKeyInstance);
					if (delete_status == 0) {
                            sendVSensorBroadcast(VSENSOR_DELETED, vSensorString, false);
						String selection = "_id = '" + ID + "'";
						ConditionBuilderService.this.getContentResolver().delete(
								Schema.CONDITION_BUILDER_TABLE_CONTENT_URI, selection, null);
					}
				}
				tableCursorFinal.moveToNext();
			}
		}
	}

	/**
	 * Uses the cursor only to learn that the table is non-empty, then sets CbUsedFlag to 0 on
	 * every row through a null selection. The mark phase sets it back to 1 for rows still needed.
	 * If the update fails, it is logged and rows keep their old flags.
	 */
	private void processTableReset(Cursor tablereset){
		int disabled = 0;
		if (tablereset.moveToFirst() ) {
			ContentValues updateValues = new ContentValues();
			updateValues.put("CbUsedFlag", disabled);
			try {
				getContentResolver().update(Schema.CONDITION_BUILDER_TABLE_CONTENT_URI,
						updateValues, null, null);
			}catch (Exception e) {
				Log.e(TAG,"Update to Condition Builder table : reset Flags failed");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Walks every rule, building only enabled rules (Ena 1) whose Key starts with the contextual
	 * prefix and whose _id is positive. For each such rule, child condition sensors are handled
	 * first; then the rule's derived sensor XML is chosen and matched against the condition
	 * builder table.
	 */
	private void processRuleCursor(Cursor ruleCursor,Boolean isLaunchedByVSM){
		UpdateCbStatus updatecbstatus = UpdateCbStatus.PROCEED_WITH_THIS_RULE;
		if(ruleCursor.moveToFirst()){
			for(int j = 0; j < ruleCursor.getCount();j++){
				updatecbstatus = UpdateCbStatus.PROCEED_WITH_THIS_RULE;
				int rule_enabled = ruleCursor.getInt(ruleCursor.getColumnIndexOrThrow("Ena"));
				String Name = ruleCursor.getString(ruleCursor.getColumnIndex("Name"));
				String ruleKey = ruleCursor.getString(ruleCursor.getColumnIndexOrThrow("Key"));
				String tags = ruleCursor.getString(ruleCursor.getColumnIndexOrThrow("Tags"));
				if(rule_enabled ==  1){
					if(ruleKey.startsWith("com.motorola.contextual.")){
						//Update the condition builder table for the child sensors
						long ruleId = ruleCursor.getLong(ruleCursor.getColumnIndexOrThrow("_id"));
						if(ruleId > 0){
							// Only the rule's enabled conditions (EnabledCond 1) feed its sensors
							// and its state syntax.
							String conditionTableSelection ="FkRule_id = '" +ruleId+"' AND "+"EnabledCond = '" +1+"'";
							Cursor conditionCursor = getContentResolver().query(Schema.CONDITION_TABLE_CONTENT_URI, null,
									conditionTableSelection, null, null);
							// With no condition cursor, the status stays PROCEED_WITH_THIS_RULE
							// and the syntax list stays empty, so the stored RuleVSensor is used.
							if(conditionCursor == null){
								Log.e(TAG,"Condition table cursor is null");
							}else{
								try{
								   updatecbstatus = ConditionBuilderService.this.processConditionCursor(ruleCursor, conditionCursor);
								}catch (Exception e) {
									// Any exception in the child walk abandons only this rule; the
									// loop goes on with the next one.
									updatecbstatus = UpdateCbStatus.SKIP_TO_NEXT_RULE;
									e.printStackTrace();
								} finally {
									if(!conditionCursor.isClosed()){
											conditionCursor.close();
									}
								}
							}
							if(updatecbstatus == UpdateCbStatus.SKIP_TO_NEXT_RULE){
								Log.e(TAG,"Child Sensor Creation failed for rule Key: "+ruleKey+"proceed to next rule");
								mRuleStateSyntax.clear();
								// Each continue moves the cursor itself, because the moveToNext at
								// the end of the loop is skipped.
								ruleCursor.moveToNext();
								continue;
							}
							String ruleName = ruleCursor.getString(ruleCursor.getColumnIndexOrThrow("Name"));
							String ruleSource = ruleCursor.getString(ruleCursor.getColumnIndexOrThrow("Source"));
							String vSensorCreation;
							// Inferred rules, and rules with no collected syntax, keep the XML
							// already stored in RuleVSensor. Otherwise the XML is rebuilt from the
							// syntax and written back to the rule row.
							if ((mRuleStateSyntax.size() == 0) || ruleSource.equals(String.valueOf(RuleTableSource.INFERRED))){
								vSensorCreation = ruleCursor.getString(ruleCursor.getColumnIndexOrThrow("RuleVSensor"));
							} else {
								vSensorCreation = updateRuleTableVsensorField(ruleKey, ruleSource);
							}
							// Cleared for every rule that reaches here, so the next rule starts
							// with an empty list.
							mRuleStateSyntax.clear();
							// The literal string "null" is treated like a missing value, and the
							// rule is passed over.
							if ((vSensorCreation == null) || (vSensorCreation.equals("null"))) {
								Log.e(TAG,"vSensorCreation string is null");
								ruleCursor.moveToNext();
								continue;
							}
							// Matches on the full XML text, so a rule whose derived XML is
							// unchanged finds its existing row.
							String selectionString = "CbVSensor = ?";
							Cursor tableCursor = getContentResolver().query(Schema.CONDITION_BUILDER_TABLE_CONTENT_URI, null, selectionString,
									new String[]{vSensorCreation}, null);
							if(tableCursor == null) {
								Log.e(TAG,"tableCursor is null!");
							} else {
								try {
									ConditionBuilderService.this.processConditionBuilderTableCursor(ruleCursor,
											tableCursor, vSensorCreation, ruleName,selectionString,isLaunchedByVSM);
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									if (!tableCursor.isClosed()) {
										tableCursor.close();
									}
								}
							}
						}else{
							Log.e(TAG," Invalid  rule id ");
						}//end of update condition builder table for the child sensors
					}
				}
				ruleCursor.moveToNext();
			}
		}
	}
	
    /**
     * Joins the collected clauses with " AND " into a derived sensor named by the rule key, whose
     * true clause uses that logic in parentheses, and stores it in the rule's RuleVSensor.
     * Example: clauses A and B give logic "(A AND B)". Returns null for inferred rules or an empty
     * list, leaving the rule row untouched.
     */
    private String updateRuleTableVsensorField(String ruleKey, String ruleSource) {
		String ruleVSensor = null;
		if (!ruleSource.equals(String.valueOf(RuleTableSource.INFERRED))){
			int size = mRuleStateSyntax.size();
			if( size != 0){
				StringBuffer buf = new StringBuffer();
				for(int i = 0;i < size;i++){
					buf.append(mRuleStateSyntax.get(i));
					if(i < size-1){
						buf.append(" AND ");
					}
				}
				ruleVSensor= String.format("<VirtualSensor name =\"%s\" persistenceSensor =\"persist_forever\" persistenceValue =\"persist_forever\" vendor =\"Motorola\" version =\"1\" description =\"Test Sensor1\"  ><initialValue value=\"{false}\"/><permissions clean=\"true\"><perm name=\"com.motorola.contextual.permission.ACCESS_DESTROY_SMARTRULES_SENSORS\"/></permissions><possibleValues0> <value>true</value><value>false</value></possibleValues0><mechanism value=\"derived\"/><derived><clause  value=\"{true}\" logic=\"(%s)\"/><clause  value=\"{false}\" logic=\"\"/></derived></VirtualSensor>",
						ruleKey, buf.toString());
				ContentValues cv = new ContentValues();
				cv.put("RuleVSensor", ruleVSensor);
				String whereClause ="Key = ?";
				getContentResolver().update(Schema.RULE_TABLE_CONTENT_URI,cv, whereClause, new String[]{ruleKey});
			}
		}
		return ruleVSensor;
    }
	
	/*
	 * Marks the existing condition builder row for the rule's vsensor as used,
	 * or creates the vsensor and inserts a new condition builder row for it.
	 */
	private void processConditionBuilderTableCursor(Cursor ruleCursor, Cursor tableCursor,String vSensorCreation,String ruleName, String selectionString,Boolean isLaunchedByVSM) {
		UpdateCbStatus updatecbstatus = UpdateCbStatus.PROCEED_WITH_THIS_RULE;
		int flag_enabled = 1;
		// A row with identical XML exists, so the sensor in VSM is unchanged and only its used
		// flag is set.
		if (tableCursor.moveToFirst()) {
			ContentValues updateValues = new ContentValues();
			updateValues.put("CbUsedFlag", flag_enabled);
			updatecbstatus = UpdateCbStatus.UPDATED_CB;
			try {
				getContentResolver().
                    update(Schema.CONDITION_BUILDER_TABLE_CONTENT_URI,
                    updateValues, selectionString, new String[]{vSensorCreation});
			} catch (Exception e) {
				Log.e(TAG,"Update to Condition Builder table for CvSensor failed");
				e.printStackTrace();
			}
		} else {
			String ruleKey = ruleCursor.getString(ruleCursor.getColumnIndexOrThrow("Key"));
			String rule_id = ruleCursor.getString(ruleCursor.getColumnIndexOrThrow("_id"));
			// Creates the sensor, or re-creates it when VSM already has one under the rule key.
			// UPDATED_CB from there means an existing row was updated in place, so only UPDATE_CB
			// leads to an insert.
			updatecbstatus = processDerivedAndRuleBasedVirtualSensors(mContext,vSensorCreation,ruleKey,rule_id);
			if(updatecbstatus == UpdateCbStatus.UPDATE_CB){
				ConditionBuilderTuple t = new ConditionBuilderTuple();
				t.set_id(-1L);
				t.setRuleFkey(Long.valueOf(rule_id));
				// Zero condition and condition-sensor keys mark this as a rule-level row, which
				// the first sweep query selects.
				t.setConditionFkey(0L);
				t.setConditionSensorFkey(0L);
				t.setSensorName(ruleKey);
				t.setFlag(flag_enabled);
				t.setVSensor(vSensorCreation);
				// The rule key's hash as a decimal string; the first sweep passes over rows
				// without one.
				t.setHashValue(String.valueOf(ruleKey.hashCode()));
				ConditionBuilderTable tbl = new ConditionBuilderTable();
				ContentValues cv = tbl.toContentValues(t);
				try{
					getContentResolver().insert(Schema.CONDITION_BUILDER_TABLE_CONTENT_URI,cv);
				}
				catch(Exception e)
				{
					Log.e(TAG,"processConditionBuilderTableCursor : Inserting into ConditionBuilderTable failed !!");
					e.printStackTrace();
				}
				updatecbstatus = UpdateCbStatus.UPDATED_CB;
			}
		}
	 }

	/**
	 * Walks the rule's enabled conditions. A condition whose StatePubKey fails the availability
	 * check is ignored and adds no syntax. For the rest, their condition sensors are processed,
	 * and a non-empty StateSyntax is appended to mRuleStateSyntax. Returns SKIP_TO_NEXT_RULE at
	 * the first condition whose sensors fail; otherwise the status of the last condition, or
	 * PROCEED_WITH_THIS_RULE when there are no conditions.
	 */
	private UpdateCbStatus processConditionCursor(Cursor ruleCursor, Cursor conditionCursor) {
		UpdateCbStatus updatecbstatus = UpdateCbStatus.PROCEED_WITH_THIS_RULE;
		String ruleKey = ruleCursor.getString(ruleCursor.getColumnIndexOrThrow("Key"));
		if(conditionCursor.moveToFirst()){
			for(int i = 0; i < conditionCursor.getCount();i++){
				// Preset to skip, so a null sensor cursor or an exception in the sensor walk
				// abandons the rule.
				updatecbstatus = UpdateCbStatus.SKIP_TO_NEXT_RULE;
				/*checking the availability of sensor*/
				String pubKey = conditionCursor.getString(conditionCursor.getColumnIndexOrThrow("StatePubKey"));
				boolean compatible = false;
				// This one key is accepted without an availability check.
				if(pubKey.equals("com.motorola.contextual.smartprofile.noideawhatitis")){
					compatible = true;
						}
				else{
					// Any other key is checked through Util for availability under the virtual
					// sensor category.
					compatible = Util.checkForFeatureAvailability(mContext,pubKey, "com.motorola.intent.category.VIRTUAL_SENSOR");
				}
				if(!compatible){
					updatecbstatus = UpdateCbStatus.PROCEED_WITH_THIS_RULE;
				}else{
					long condruleId = conditionCursor.getLong(conditionCursor.getColumnIndexOrThrow("_id"));
					//Update the condition builder table for complex vSensor
					String conditionSensorTableSelection = "FkCondition_id = '" +condruleId+"'";
					Cursor conditionSensorCursor = getContentResolver().query(Schema.CONDITION_SENSOR_TABLE_CONTENT_URI, null,
							conditionSensorTableSelection, null, null);
					if(conditionSensorCursor == null){
						Log.e(TAG,"conditionSensorCursor is null");
					}
					else{
						try {
							updatecbstatus = processConditionSensorCursor(ruleCursor, conditionCursor, conditionSensorCursor);
						} catch (Exception e) {
							e.printStackTrace();
						}finally {
							if(!conditionSensorCursor.isClosed()){
								conditionSensorCursor.close();
							}
						}
					}
					if(updatecbstatus == UpdateCbStatus.SKIP_TO_NEXT_RULE){
						Log.e(TAG,"processConditionCursor: Child Sensor Creation failed for ruleKey : "+ruleKey+" ConditionCursor proceed to next rule");
						return updatecbstatus;
					}
					String stateSyntax = conditionCursor.getString(conditionCursor.getColumnIndexOrThrow("StateSyntax"));
					if((stateSyntax != null) && (!stateSyntax.equals(""))) {
						mRuleStateSyntax.add(stateSyntax);
					}
				}
				conditionCursor.moveToNext();
			}
		}
		return updatecbstatus;
	}

		/**
		 * Walks the condition's sensors. Each must have a CSensorName or VSMInstance starting with
		 * the contextual prefix, or the whole rule is skipped. An existing row with that
		 * CbSensorName is marked used. Otherwise the sensor is created through
		 * processDerivedAndRuleBasedVirtualSensors, and on UPDATE_CB a row linking rule, condition
		 * and condition sensor is inserted. Returns SKIP_TO_NEXT_RULE at the first failure,
		 * UPDATED_CB when all succeed, and PROCEED_WITH_THIS_RULE for a condition with no sensors.
		 */
		private UpdateCbStatus processConditionSensorCursor(Cursor ruleCursor, Cursor conditionCursor,
				Cursor conditionSensorCursor) {
		UpdateCbStatus updatecbstatus = UpdateCbStatus.SKIP_TO_NEXT_RULE;
		String ruleKey = ruleCursor.getString(ruleCursor.getColumnIndexOrThrow("Key"));
			if (conditionSensorCursor.moveToFirst()) {
				for(int k = 0; k < conditionSensorCursor.getCount();k++){
					// Reset for each sensor, so each one must succeed on its own.
					updatecbstatus = UpdateCbStatus.SKIP_TO_NEXT_RULE;
					String vSensorCreation = conditionSensorCursor.getString(conditionSensorCursor.getColumnIndexOrThrow("StateVSensor"));
					String vSensorName = conditionSensorCursor.getString(conditionSensorCursor.getColumnIndexOrThrow("CSensorName"));
					String vSensorInstanceKey = conditionSensorCursor.getString(conditionSensorCursor.getColumnIndexOrThrow("VSMInstance"));
					if(vSensorName.startsWith("com.motorola.contextual.") ||
							vSensorInstanceKey.startsWith("com.motorola.contextual.")) {
						String selectionString = "CbSensorName = ?";
						// Looked up by CSensorName, while a row inserted below stores the
						// VSMInstance value as its sensor name.
						Cursor tableCursor = getContentResolver().query(Schema.CONDITION_BUILDER_TABLE_CONTENT_URI, null, selectionString,
								new String[]{vSensorName}, null);
						if(tableCursor == null) {
							Log.e(TAG,"tableCursor is null ");
						} else {
							try {
								int flag_enabled = 1;
								try{
									if (tableCursor.moveToFirst()) {
										updatecbstatus = UpdateCbStatus.UPDATED_CB;
										ContentValues updateValues = new ContentValues();
										updateValues.put("CbUsedFlag", flag_enabled);
										try {
											getContentResolver().update(Schema.CONDITION_BUILDER_TABLE_CONTENT_URI,
													updateValues, selectionString, new String[]{vSensorName});
										}catch (Exception e) {
											Log.e(TAG,"Update to Condition Builder table for vSensor failed");
											e.printStackTrace();
										}
									} else {
										// No rule id is passed for child sensors.
										updatecbstatus = processDerivedAndRuleBasedVirtualSensors(mContext,vSensorCreation,vSensorName,null);
										if(updatecbstatus == UpdateCbStatus.UPDATE_CB){
											ConditionBuilderTuple t = new ConditionBuilderTuple();
											t.set_id(-1L);
											t.setRuleFkey(ruleCursor.getLong(ruleCursor.getColumnIndexOrThrow("_id")));
											t.setConditionFkey(conditionCursor.getLong(conditionCursor.getColumnIndexOrThrow("_id")));
											t.setConditionSensorFkey(conditionSensorCursor.getLong(conditionSensorCursor.getColumnIndexOrThrow("_id")));
											t.setSensorName(vSensorInstanceKey);
											t.setFlag(flag_enabled);
											t.setVSensor(vSensorCreation);
											ConditionBuilderTable tbl = new ConditionBuilderTable();
											ContentValues cv = tbl.toContentValues(t);
											try{
												getContentResolver().insert(Schema.CONDITION_BUILDER_TABLE_CONTENT_URI,cv);
											}
											catch(Exception e)
											{
												Log.e(TAG,"processConditionSensorCursor : Inserting into ConditionBuilderTable failed !!");
												e.printStackTrace();
											}
											updatecbstatus = UpdateCbStatus.UPDATED_CB;
										}// UPDATE_CB check over
									}// end of else
								} catch (Exception e) {
									e.printStackTrace();
								}
							} finally {
								if (!tableCursor.isClosed()) {
									tableCursor.close();
									Log.e(TAG,"Condition sensor table cursor closed");
								}
							}
						}
					}else {
						Log.e(TAG,"Will skip the rule for sensorName: "+vSensorName+" VsmInstance: "+vSensorInstanceKey);
					}
					// A null table cursor, a name without the prefix, or a failed create each
					// leave the preset skip status and end the walk here.
					if(updatecbstatus == UpdateCbStatus.SKIP_TO_NEXT_RULE){
						Log.e(TAG,"Child Sensor Creation failed for ruleKey :"+ruleKey+" ConditionSensor proceed to next rule");
						return updatecbstatus;
					}
					conditionSensorCursor.moveToNext();
				} // end of for
				return updatecbstatus;
			} else {
				updatecbstatus = UpdateCbStatus.PROCEED_WITH_THIS_RULE;
				return updatecbstatus;
			}
		}

	/*
	 * Marks the existing condition builder row for the sensor as used with the new vsensor,
	 * or reports that a new row has to be inserted.
	 */
	private UpdateCbStatus updateConditionBuilderTable(String rule_id,String vSensor,
			String possibleVSensorName){
		// Defaults to skip, so a null cursor or a failure abandons the rule.
		UpdateCbStatus Status = UpdateCbStatus.SKIP_TO_NEXT_RULE;
		String selectionString = "CbSensorName = ?";
		Cursor c = getContentResolver().query(Schema.CONDITION_BUILDER_TABLE_CONTENT_URI, null, selectionString,new String[]{possibleVSensorName}, null);
		if(c == null){
			Log.e(TAG,"Cursor c is null");
		}else{
			try {
				// Only the first matching row is read, but the update selects by name and so
				// rewrites every row with that name.
				if(c.moveToFirst()){
						String sensorname = c.getString(c.getColumnIndexOrThrow("CbSensorName"));
						Long _id = c.getLong(c.getColumnIndexOrThrow("_id"));
						ConditionBuilderTable tbl = new ConditionBuilderTable();
						// The tuple is rebuilt from the row, then its id, used flag and XML are
						// replaced before it is written back.
						ConditionBuilderTuple t = tbl.toTuple(c);
						t.set_id(_id);
						t.setFlag(1);
						t.setVSensor(vSensor);
						ContentValues contentValues = tbl.toContentValues(t);
						try{
							getContentResolver().update(Schema.CONDITION_BUILDER_TABLE_CONTENT_URI, contentValues, selectionString,
									new String[]{possibleVSensorName});
							Status = UpdateCbStatus.UPDATED_CB;
						}
						catch(Exception e)
						{
							Log.e(TAG,"Exception in updateConditionBuilderTable");
							e.printStackTrace();
							Status = UpdateCbStatus.SKIP_TO_NEXT_RULE;
						}
				}else{
					// No row yet: the caller must insert one.
					Status = UpdateCbStatus.UPDATE_CB;
				}
			} catch (Exception e) {
				Status = UpdateCbStatus.SKIP_TO_NEXT_RULE;
				e.printStackTrace();
			}finally {
				if(!c.isClosed()){
					c.close();
				}
			}
		}
		return Status;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public IBinder onBind(Intent intent) {
		return null;
	}//end of onBind method
	
	/**
	 * Returns UPDATE_CB when the caller should insert a row. That happens after a fresh create, or
	 * when VSM refuses to delete an existing sensor because it has listeners, which leaves that
	 * sensor in place. When the sensor exists and is deleted and re-created, the row is updated
	 * here, giving UPDATED_CB, or UPDATE_CB if no row exists. Any other delete or create failure,
	 * or null XML, returns SKIP_TO_NEXT_RULE.
	 */
	private UpdateCbStatus processDerivedAndRuleBasedVirtualSensors(Context context,String vSensorString,String sensorName, String Id){
		UpdateCbStatus Status = UpdateCbStatus.SKIP_TO_NEXT_RULE;
		int creationOrDeletionStatus = -1;
		if(vSensorString!=null){
			if(isSensorNameExistInVsm(sensorName)){
				if(sensorName!=null){
					creationOrDeletionStatus = deleteVirtualSensor(ConditionBuilderService.this, sensorName);
				}else {
					Log.e(TAG,"Sensor Name is NULL");
				}
				// Re-create only after a clean delete (result 0), so the new XML replaces the old
				// definition.
				if(creationOrDeletionStatus==0){
			         final String vSensorXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + vSensorString;
			         VirtualSensorConstants.VSM_CreateOpPacket result = (VirtualSensorConstants.VSM_CreateOpPacket)VSM.createVirtualSensor(mContext, vSensorXML);
					if(result.result == 0){
						Status = updateConditionBuilderTable(Id,vSensorString,sensorName);
						// The created broadcast is sent whatever the row update returned.
						sendVSensorBroadcast(VSENSOR_CREATED, vSensorString, false);
					}
				}else if(creationOrDeletionStatus==VirtualSensorConstants.ErrorCode.ERROR_HAS_LISTENERS){
						Status = UpdateCbStatus.UPDATE_CB;
				}
			}else{
				// The stored XML has no declaration, so it is prepended before each create.
				final String vSensorXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + vSensorString;
				VirtualSensorConstants.VSM_CreateOpPacket result = (VirtualSensorConstants.VSM_CreateOpPacket)VSM.createVirtualSensor(mContext, vSensorXML);
				if(result.result == 0){
					Status = UpdateCbStatus.UPDATE_CB;
					sendVSensorBroadcast(VSENSOR_CREATED, vSensorString, false);
				}
			}
		} else {
			Log.e(TAG,"vSensorString is null");
		}
		return Status;
	}

	/*This function deletes the sensor from virtual sensor table and cache*/
	private int deleteVirtualSensor(Context context, String sensorName) {
		// Selects the sensor by exact vsName; the VSM result code is returned as is, and callers
		// treat 0 as deleted.
		String whereClause = "vsName = '"+sensorName+"'";
		VirtualSensorConstants.VSM_DeleteOpPacket result = (VirtualSensorConstants.VSM_DeleteOpPacket)VSM.deleteVirtualSensor(mContext,whereClause);
		return result.result;
	}
	
	/*This function Check if the sensor already exists in smartrulesvirtualsensor table*/
	private boolean isSensorNameExistInVsm(String sensorName){
		Boolean isSensorExist = VSM.isSensorAvailableInVsm(mContext, sensorName);
		return isSensorExist;
	}

	/**
	 * With deleteAll set, sends the action with the delete-all marker as the internal name.
	 * Otherwise it acts only on time sensor XML: it extracts the internal name after the time
	 * sensor prefix and, for deletions, broadcasts only when at most one condition builder row
	 * still mentions that name. Callers broadcast before removing their row, so that row itself is
	 * counted.
	 */
	private void sendVSensorBroadcast(String action,String vSensorString,boolean deleteAll) {
		if (deleteAll) {
			Intent intent = new Intent(action);
			intent.putExtra(EXTRA_INTERNAL_NAME, EXTRA_DELETE_ALL);
			sendBroadcast(intent);
		} else {
			if ((vSensorString != null) && (vSensorString.contains(TIME_SENSOR_ACTION_PREFIX))) {
				// Find the internal name of each vSensor -- Right now only for time link vSensors
				String internalName;
				// Skips the prefix and the one character after it; the name then runs to the next
				// ';', which must exist. Example: "...timesensor.Home;..." gives "Home".
				int i = vSensorString.indexOf(TIME_SENSOR_ACTION_PREFIX) + TIME_SENSOR_ACTION_PREFIX.length() + 1;
				int j = vSensorString.indexOf(INTENT_END_SPECIFIER, i);
				internalName = vSensorString.substring(i, j);
				Cursor cursor = null;
				// Stays -1 for created actions, and when the query throws or returns null, so
				// those cases always broadcast.
				int count = -1;
				try
				{
					/*
					*This if condition is used to deterime if there is any vSensor Left in the table
					* with the same internal name defined for a timelink vSenor.
					*example rule country, calendar   , when i delete calendar  , the internal id of calendar is used by country , hence
					* by country is not deleted , when i delete country , there is nothing that uses the same internalname
					* of time calendar  , hence  delete is called on calendar.
					*/
					if (action.equals(VSENSOR_DELETED)) {
						// LIKE with the prefix, a dot and the internal name finds every row whose
						// XML mentions that name.
						String selectionString = "CbVSensor LIKE '%"+TIME_SENSOR_ACTION_PREFIX+"."+internalName+"%'";
						cursor = getContentResolver().query(
								Schema.CONDITION_BUILDER_TABLE_CONTENT_URI, null,
								selectionString, null, null);
						if (cursor != null) {
							count = cursor.getCount();
						}
					}
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				finally {
					if(cursor != null){
						cursor.close();
					}
				}
				// Example: two rows share the name; the first delete counts 2 and stays silent,
				// the second counts 1 and broadcasts.
				if (count < 2) {
					Intent intent = new Intent(action);
					intent.putExtra(EXTRA_INTERNAL_NAME, internalName);
					sendBroadcast(intent);
				}
			}
		}
	}

	/*Function to store the XML version*/
  private void storeXmlVersion(float xmlVersion) {
	  // Same preferences file and key that launchRulesImporterIfNeeded reads; clear drops any
	  // other keys before the version is written.
	  SharedPreferences mXmlVersionPrefs = mContext.getSharedPreferences("com.motorola.contextual.xmlversion", 0);
	  SharedPreferences.Editor xmlVersionEditor = mXmlVersionPrefs.edit();
	  xmlVersionEditor.clear();
	  xmlVersionEditor.putFloat("xmlversion", xmlVersion);
	  xmlVersionEditor.commit();
}

	/**
	 * A missing flag reads as true, so a fresh install counts as the first launch until
	 * setFirstLaunchState(false) has been committed.
	 */
	public static boolean isFirstLaunch(Context context){
		SharedPreferences prefs = context.getSharedPreferences(CB_INIT_COMPLETE_SHARED_PREFERENCE,0);
		boolean result = prefs.getBoolean(CB_INIT_COMPLETE_STRING, true);
		return result;
	}

	private void setFirstLaunchState(boolean state){
		SharedPreferences prefsnew = mContext.getSharedPreferences(CB_INIT_COMPLETE_SHARED_PREFERENCE,0);
		SharedPreferences.Editor editor = prefsnew.edit();
		// Clears the whole preference file before writing the flag, so it holds only this key.
		editor.clear();
		editor.putBoolean(CB_INIT_COMPLETE_STRING, state);
		editor.commit();
	}
}
