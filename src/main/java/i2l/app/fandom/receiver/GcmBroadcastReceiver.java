package i2l.app.fandom.receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import common.lib.utility.Util;

import i2l.app.fandom.service.GcmIntentService;

/**
 * Receives GCM messages and hands them to GcmIntentService under a wake lock. The service releases
 * it with completeWakefulIntent when done.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ACTION_RECEIVE.equals(intent.getAction())) {
			return;
		}

		Util.log("GcmBroadcastReceiver onReceive");
		ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		startWakefulService(context, intent.setComponent(comp));

		if (isOrderedBroadcast()) {
			setResultCode(Activity.RESULT_OK);
		}
	}
}
