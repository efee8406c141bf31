/*
 * Broadcast receiver that starts StreamingViewerActivity from the activity, copying the Bluetooth
 * device name and address extras only when the incoming intent carries them, then calls
 * afterStreamingLaunch.
 */
package com.minobex.android.dotnote.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class StreamingLaunchReceiver extends BroadcastReceiver {
    final BaseActivity activity;
    StreamingLaunchReceiver(BaseActivity activity) {
    	this.activity = activity;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent newIntent = new Intent(context, StreamingViewerActivity.class);
        Bundle extras = intent.getExtras();
        // An intent without extras still starts the viewer, only without device details; a key
        // that is present is copied even if its value is null.
        if( null != extras ) {
        	if( extras.containsKey("EXTRA_BLUETOOTH_DEVICE_NAME"))newIntent.putExtra("EXTRA_BLUETOOTH_DEVICE_NAME", extras.getString("EXTRA_BLUETOOTH_DEVICE_NAME"));
        	if( extras.containsKey("EXTRA_BLUETOOTH_DEVICE_ADDRESS"))newIntent.putExtra("EXTRA_BLUETOOTH_DEVICE_ADDRESS", extras.getString("EXTRA_BLUETOOTH_DEVICE_ADDRESS"));
        }
        activity.startActivity(newIntent);
        activity.afterStreamingLaunch();        
    }
}
