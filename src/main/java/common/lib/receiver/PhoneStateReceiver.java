/*
 * Turns telephony broadcasts into the app's own broadcasts: an outgoing call and a ringing phone
 * both send BROADCAST_PHONE_BELL, a return to idle sends BROADCAST_PHONE_IDLE, and off-hook sends
 * nothing.
 */
package common.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import common.lib.CommonConstant;

public class PhoneStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();

		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
			// 전화 발신 시
			Intent intentbc = new Intent(CommonConstant.BROADCAST_PHONE_BELL);
			 context.sendBroadcast(intentbc);
		}

		else if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
			// Phone-state intents without extras are ignored; the outgoing-call branch never reads
			// extras.
			if (extras == null)
				return;
			// Each branch reads the state extra again and compares it with the TelephonyManager
			// state constants.
			if (extras.getString("state").equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				// 전화 수신 시
				 Intent intentbc = new Intent(CommonConstant.BROADCAST_PHONE_BELL);
				 context.sendBroadcast(intentbc);
			}

			else if (extras.getString("state").equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				// 통화 중에는 별도 처리 없음
			}

			else if (extras.getString("state").equals(TelephonyManager.EXTRA_STATE_IDLE)) {
				// 전화 끊거나 거절 시 부분
				Intent intentbc = new Intent(CommonConstant.BROADCAST_PHONE_IDLE);
				context.sendBroadcast(intentbc);
			}
		}
	}
}
