/*
 * Points each received broadcast at GcmIntentService in this package and starts it with
 * startWakefulService, which holds a wake lock until the service releases it.
 */
package com.google.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM broadcast and hands it to GcmIntentService, holding a wake lock until the
 * service has handled it.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		startWakefulService(context, intent.setComponent(comp));
	}
}
