package com.motorola.contextual.smartrules.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.db.DbSyntax;
import com.motorola.contextual.smartrules.db.business.ConditionPersistence;
import com.motorola.contextual.smartrules.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

/**
 * Cold start service ensures status of all trigger plugins are set
 */
public class TriggerStateService extends IntentService implements Constants, DbSyntax{

	// Global vars
	private static final String TAG = TriggerStateService.class.getSimpleName();/*Tag for logs*/
	//Handle to the service Context
	private Context mContext= null;

	/**
	 * Constructor
	 */
	public TriggerStateService(){
		super(TAG);
	}

	/**
	 * Constructor
	 */
	public TriggerStateService(String name) {
		super(name);
	}

	/**
	 * Publishers with a row in the trigger state view get "start", and all other declared
	 * publishers get "stop".
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		mContext = this;
		Util.sendMessageToNotificationManager(mContext, 0);
		// Collect all trigger pub keys
		ArrayList<String> pubKeyArrayList =
				getPublishedTriggerPublisherKeys(mContext);
		// Keys are quoted and comma-joined for the view query; an empty list still queries, and
		// then every declared key falls through to the second pass.
		String pubKeyList =
				Util.toCommaDelimitedQuotedString(pubKeyArrayList.toArray(new String[0]));
		Cursor triggerStateCntCursor =
				ConditionPersistence.getTriggerStateViewCursor(mContext, pubKeyList);
		// One timestamp is taken up front so every start and stop broadcast in this pass carries
		// the same time.
		long timeStamp = new Date().getTime();
		String actionString = "start";
		if(triggerStateCntCursor != null){
			try{
				/*Send "start" for those already in table*/
				if(triggerStateCntCursor.moveToFirst()){
					do{
						String pubKey = triggerStateCntCursor.getString(triggerStateCntCursor
								.getColumnIndex("StatePubKey"));
						Log.i(TAG, "Sending START for "+pubKey);
						ConditionPersistence.sendBroadcastToPublisher(mContext, pubKey, actionString, timeStamp);
						//Remove processed entries
						pubKeyArrayList.remove(pubKey);
					}while(triggerStateCntCursor.moveToNext());
				}
			}catch(Exception ex){
				Log.e(TAG, "Exception processing the triggerStateCntCursor");
				ex.printStackTrace();
			}finally{
				if(!triggerStateCntCursor.isClosed())
					triggerStateCntCursor.close();
			}
		}
		/*Send "stop" for left overs in pubKeyArrayList */
		if(pubKeyArrayList.size()>0){
			ListIterator<String> iter = pubKeyArrayList.listIterator();
			if(iter == null){
				Log.e(TAG, "Nothing to send");
			}else{
				while(iter.hasNext()){
					String pubKey = iter.next();
					//Motion gets "start" unless the location publisher is also left over
					if(pubKey.equals("com.motorola.contextual.Motion") && !pubKeyArrayList.contains("com.motorola.contextual.smartprofile.location")){
						actionString = "start";
					}else{
						actionString = "stop";
					}
					Log.i(TAG, "Sending "+actionString+" for "+pubKey);
					ConditionPersistence.sendBroadcastToPublisher(mContext, pubKey, actionString, timeStamp);
				}
			}
		}
	}

	/**
	 * Scans the device for the declared Trigger Publishers
	 * @param context context used to query the package manager
	 * @return publisher keys found in the publishers' meta data
	 */
	private static final ArrayList<String> getPublishedTriggerPublisherKeys(
			Context context){

		ArrayList<String> pubKeyArrayList = new ArrayList<String>();

		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory("com.motorola.intent.category.VIRTUAL_SENSOR");
		List<ResolveInfo> list=
				context.getPackageManager().queryIntentActivities(mainIntent, PackageManager.GET_META_DATA);
		if(list != null){
			for(int i=0;i<list.size();i++){
				final ResolveInfo info=list.get(i);
				Bundle metaData = info.activityInfo.metaData;
				// A publisher whose meta data lacks the key is left out.
				if(metaData != null && metaData.getString("com.motorola.contextual.publisherkey") != null){
					pubKeyArrayList.add(metaData.getString("com.motorola.contextual.publisherkey"));
				}
			}
		}
		return pubKeyArrayList;
	}
}
