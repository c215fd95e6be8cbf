/*
 * Registers the device with Google Cloud Messaging and syncs the registration with the app's
 * server, storing regId, endpoint ARN, device id and app version in SharedPrefAppInfo.
 * registerGCMServer gets a regId off the UI thread, then either registers a new endpoint when no
 * ARN is stored or refreshes the stored one. Failure text travels back as a local broadcast.
 * getRegistrationArn reports an empty ARN when none is stored or the app version changed, and
 * MainActivity uses that to trigger re-registration.
 */
package i2l.app.fandom.api;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import common.lib.utility.JSONParser;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.dao.SharedPrefAppInfo;
import i2l.app.fandom.service.ActionServiceDo;

import java.io.IOException;
import i2l.app.fandom.common.FandomConstant;

public class GCMConnector {

	/**
	 * GCM 등록 후 서버에 등록 정보를 전송하고, 오류 메시지는 로컬 브로드캐스트로 알린다.
	 */
	public static void registerGCMServer(final Context context, final boolean isNotifyPush) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}

					// gcm.register blocks on the network, which is why it runs in doInBackground.
					// An IOException here becomes an "Error :" message for the broadcast.
					String regId = gcm.register(context.getResources()
							.getString(R.string.google_project_id));

					Util.log("registerGCMServer regId = " + regId);
					msg = sendRegistrationToThirdpartServer(context, regId, isNotifyPush);

				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				// When the check on msg passes, the error text goes out in a VALID_PUSH_UI local
				// broadcast under the ERROR_PUSH_MSG extra.
				if (!Util.IsEmpty(msg).equals("")) {
					Intent it = new Intent("i2l.app.fandom.VALID_PUSH_UI");
					it.putExtra("i2l.app.fandom.ERROR_PUSH_MSG", msg);
					LocalBroadcastManager.getInstance(context).sendBroadcast(it);
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * 3rd party server 에 PUSH 연동 정보를 전송한다.
	 * 
	 * @param context
	 * @param regId
	 * @return
	 */
	private static String sendRegistrationToThirdpartServer(Context context, String regId, boolean isNotifyPush) {
		SharedPrefAppInfo appInfoDB = SharedPrefAppInfo.getInstance(context);
		FandomAPI instance = FandomAPI.getInstance(context);

		// An empty stored ARN selects first registration with a fresh device id. Otherwise the
		// stored ARN and stored device id are refreshed with the new regId.
		if (appInfoDB.getGCMEndpoinArn().equals("")) {
			String appId = context.getResources().getString(R.string.app_id);
			String deviceId = SystemUtil.getDeviceId(context);

			String response = instance.registerPushToThirdPartyServer(appId, regId, deviceId);
			Util.log("registerPushToThirdPartyServer response = " + response);

			if (response != null && instance.isSuccessAPI(response)) {
				// The ARN is read from response.body.endpointArn after the success check.
				String endpointArn = JSONParser
						.getJSONString(
								JSONParser.getJSONObject(JSONParser.getJSONObject(response), "body"),
								"endpointArn");
				Util.log("GCM register endPointArn = " + endpointArn);
				setRegistrationInfo(context, endpointArn, regId, deviceId);

				// After a first registration, ActionServiceDo is started to register the push app
				// for non-group apps or when the caller asked for push notification.
				if (!BuilderDao.getInstance().isGroupApp() || isNotifyPush) {
					Intent intent2 = new Intent(context, ActionServiceDo.class);
					intent2.putExtra("ACTION_TYPE", FandomConstant.ACTION_REGISTE_PUSH_APP);
					intent2.putExtra("NOTIFICATION_PUSH", true);
					context.startService(intent2);
				}
			} else {
				Util.showStackTrace("register endpoint failure =" + instance.getResultMsg(response),
						true);
				// A failure message is returned only when isNotifyPush is true. Otherwise it is
				// logged, and null reaches onPostExecute.
				if (isNotifyPush) return instance.getResultMsg(response);
			}
		} else {
			String arn = appInfoDB.getGCMEndpoinArn();
			String deviceId = appInfoDB.getDeviceId();
			String response = instance.refreshPushToThirdPartyServer(regId, arn, deviceId);
			Util.log("refreshPushToThirdPartyServer response = " + response);

			if (response != null && instance.isSuccessAPI(response)) {
				// The same ARN is saved again, but the new regId and the current app version
				// replace the stored ones, so getRegistrationArn accepts the ARN afterwards.
				setRegistrationInfo(context, arn, regId, deviceId);
			} else {
				Util.showStackTrace("register endpoint failure =" + instance.getResultMsg(response),
						true);
				if (isNotifyPush) return instance.getResultMsg(response);
			}
		}
		return null;
	}

	/**
	 * GCM server endPoint_ARN Id 를 조회한다.
	 * 
	 * @param context
	 * @return
	 */
	public static String getRegistrationArn(Context context) {
		String endpoinArn = "";

		SharedPrefAppInfo appInfoDB = SharedPrefAppInfo.getInstance(context);
		endpoinArn = appInfoDB.getGCMEndpoinArn();

		if (endpoinArn.equals("")) {
			Util.log("gcm endpointArn id is null");
			endpoinArn = "";

		} else {
			// 등록 당시 APP version 과 다를경우 새로 갱신하기 위해
			int registedVersion = appInfoDB.getAppVersion();
			int currentVersion = SystemUtil.getPackageVersionCode(context);

			if (registedVersion != currentVersion) {
				Util.log("App version changed.");
				endpoinArn = "";
			}
		}
		return endpoinArn;
	}

	/**
	 * 사용자의 Google Push 등록 id 값을 반환한다.
	 * 
	 * @param context
	 * @return
	 */
	public static String getGcmRegId(Context context) {
		SharedPrefAppInfo appInfoDB = SharedPrefAppInfo.getInstance(context);
		return appInfoDB.getGCMRegId();
	}

	/**
	 * 저장된 디바이스 ID를 반환한다.
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		SharedPrefAppInfo appInfoDB = SharedPrefAppInfo.getInstance(context);
		return appInfoDB.getDeviceId();
	}

	/**
	 * Google push 와 관련된 등록 정보를 Preference DB 에 저장한다.
	 * 
	 * @param context
	 * @param endPointArn
	 * @param regId
	 * @param deviceId
	 */
	private static void setRegistrationInfo(Context context, String endPointArn, String regId,
			String deviceId) {
		// The app version is stored together with the ARN so getRegistrationArn can detect app
		// upgrades.
		int appVersion = SystemUtil.getPackageVersionCode(context);
		SharedPrefAppInfo appInfoDB = SharedPrefAppInfo.getInstance(context);

		appInfoDB.setGCMRegId(regId);
		appInfoDB.setAppVersion(appVersion);
		appInfoDB.setGCMEndpoinArn(endPointArn);
		appInfoDB.setDeviceId(deviceId);
	}
}
