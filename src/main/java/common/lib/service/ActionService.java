package common.lib.service;

import android.app.IntentService;
import android.content.Intent;

import common.lib.utility.Util;

/**
 * Base IntentService for work requested by intents; subclasses override onHandleIntent and call
 * super first.
 */
public class ActionService extends IntentService {

	public ActionService() {
		super("ActionService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Util.log(getClass().getSimpleName() + " onHandleIntent " + (intent == null ? "null" : intent.getExtras()));
	}
}
