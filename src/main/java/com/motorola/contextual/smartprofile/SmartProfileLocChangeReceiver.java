/*
 * Forwards location broadcasts to SmartProfileLocChangeService. A location change passes on its
 * nested "locdata" bundle only when status is "location". An import copies the location data
 * string into a new bundle.
 */
package com.motorola.contextual.smartprofile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.motorola.contextual.smartprofile.locations.LocConstants;

public class SmartProfileLocChangeReceiver extends BroadcastReceiver implements Constants,LocConstants{
	
	private static final String TAG  = SmartProfileLocChangeReceiver.class.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent) {
	
		String action = intent.getAction();	
		Bundle b = intent.getExtras();
		// A missing action or extras bundle ends handling, so no service start happens.
		if(b != null && action != null){				
			if(action.equals("com.motorola.intent.action.LOCATION_CHANGE")){
				
				final String status = b.getString("status");
				// Any other or missing status clears the bundle, which suppresses the service
				// start.
				if (status != null && status.equals("location")) {
					b = b.getBundle("locdata");
				} else {
					b = null;
				}
			}else if(action.equals("com.motorola.contextual.smartprofile.sensors.locationsensor.IMPORT")){
				// A fresh bundle carries only the location data extra and drops the other extras.
				Bundle bData = new Bundle();
				String locationData = intent.getStringExtra("com.motorola.contextual.smartprofile.locations.intent.extra.LOCATION_DATA");
				bData.putString("com.motorola.contextual.smartprofile.locations.intent.extra.LOCATION_DATA", locationData);
				b = bData;
			}
			else{
				b = null;
			}
			// A null here means the action was unknown or had no usable location payload.
			if (b != null) {
				final Intent i = new Intent(context, SmartProfileLocChangeService.class);
				i.putExtras(b);
				context.startService(i);
			}
		}
	}
}
