/*
 * Forwards each broadcast it receives to the HorqueActivity registered through setActivity and
 * drops it while none is set; all receiver instances share the one static field.
 */
package com.privera.android.horque;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HorqueReceiver extends BroadcastReceiver {

	private static HorqueActivity activity = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Reading the field once into a local keeps the null check and the call on the same
		// reference.
		HorqueActivity activity = HorqueReceiver.activity;
		if (activity != null)
			activity.forwardReceiverEvent(context, intent);
	}
	
	public static void setActivity(HorqueActivity act)
	{
		HorqueReceiver.activity = act;
	}
}
