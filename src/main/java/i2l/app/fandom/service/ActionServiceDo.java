/*
 * Turns a requested push-setting change into calls to the Fandom server for one cafe.
 * onHandleIntent picks the cafe index from the APP_IDX extra when it is positive, else from the
 * cafe currently held by BuilderDao. It then dispatches on ACTION_TYPE to one of four routines,
 * each of which does its network work on a new background thread. The three on/off routines (whole
 * cafe, new contents, comment and like) call the matching FandomAPI registration, store the
 * outcome in SharedPrefAppInfo and broadcast i2l.app.fandom.VALID_PUSH_UI locally. The board
 * routine instead sends one JSON array built from the boards the user has selected.
 */
package i2l.app.fandom.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import common.lib.service.ActionService;
import common.lib.utility.Util;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.api.FandomAPI;
import i2l.app.fandom.bean.BeanBoard;
import i2l.app.fandom.dao.SharedPrefAppInfo;
import i2l.app.fandom.dao.UserSelectedBoardDoa;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import i2l.app.fandom.common.FandomConstant;

public class ActionServiceDo extends ActionService 
{
	
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		super.onHandleIntent(intent);
		
		// Any ACTION_TYPE that matches none of the four cases falls through the switch and does
		// nothing.
		int type = intent.getIntExtra("ACTION_TYPE", -1);
		long cafeIdx = 0;
		final SharedPrefAppInfo appInfoDB = SharedPrefAppInfo.getInstance(getApplicationContext());
		// A missing extra reads as -1, so a missing or zero APP_IDX falls back to the current
		// cafe; e.g. APP_IDX 12 wins over a loaded cafe with index 5.
		if (intent.getLongExtra("APP_IDX", -1) > 0)
			cafeIdx = intent.getLongExtra("APP_IDX", -1);
		else if (BuilderDao.getInstance().getCafeInfo() != null)
			cafeIdx = BuilderDao.getInstance().getCafeInfo().getIdx();
		
		// The log text names ACTION_REGISTE_PUSH_APP whatever the action type, so it does not tell
		// which request lacked a cafe.
		if (cafeIdx <= 0)
			Util.showStackTrace("ACTION_REGISTE_PUSH_APP appIdx is empty", true);
		else
		{
			final long appIdx = cafeIdx;
			// NOTIFICATION_PUSH defaults to false (turn off); the board case ignores it.
			final boolean isPush = intent.getBooleanExtra("NOTIFICATION_PUSH", false);
			switch (type)
			{
			case FandomConstant.ACTION_REGISTE_PUSH_BOARD:
				setPushBoard(appIdx, appInfoDB);
				break;
				
			case FandomConstant.ACTION_REGISTE_PUSH_NEW_CT:
				setPushNewContents(appIdx, isPush, appInfoDB);
				break;
				
			case FandomConstant.ACTION_REGISTE_PUSH_CMT_LIKE:
				setPushCmtALike(appIdx, isPush, appInfoDB);
				break;
				
			case FandomConstant.ACTION_REGISTE_PUSH_APP:
				setPushCafe(appIdx, isPush, appInfoDB);
				break;
			}
		}
	}
	
	/**
	 * set on or off cafe push
	 */
	private void setPushCafe(final long cafeIdx, final boolean isOn, final SharedPrefAppInfo appInfoDB)
	{
		// The thread is started and onHandleIntent returns without waiting, so the server call and
		// the broadcast happen after the intent is handled.
		new Thread(new Runnable() {
			
			@Override
			public void run() 
			{
				String gcmEndpointArn = appInfoDB.getGCMEndpoinArn();
				// Without a stored endpoint nothing is sent, nothing is saved and no broadcast
				// goes out, so listeners for VALID_PUSH_UI get no answer.
				if (gcmEndpointArn.equals(""))
					Util.showStackTrace("ActionServiceDo gcmEndpointArn is empty", true);
				else
				{
					String response = null;
					if (isOn)
						response = FandomAPI.getInstance(getApplicationContext()).registerCafePush(cafeIdx, gcmEndpointArn, true);
					else
						response = FandomAPI.getInstance(getApplicationContext()).registerCafePush(cafeIdx, gcmEndpointArn, false);
					
					Intent intent = new Intent("i2l.app.fandom.VALID_PUSH_UI");
					
					// On success the requested state is stored; on failure the opposite is stored
					// and the server's message is attached. Example: isOn true and a failed call
					// store false and send ERROR_PUSH_MSG.
					if (FandomAPI.getInstance(getApplicationContext()).isSuccessAPI(response))
						appInfoDB.setNotificationGCM(isOn, cafeIdx);
					else
					{
						appInfoDB.setNotificationGCM((isOn ? false:true), cafeIdx);
						intent.putExtra("i2l.app.fandom.ERROR_PUSH_MSG", FandomAPI.getInstance(getApplicationContext()).getResultMsg(response));
					}
					LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
					lbm.sendBroadcast(intent);
				}
			}
		}).start();
	}
	
	/**
	 * set on or off cafe's new contents push
	 */
	private void setPushNewContents(final long cafeIdx, final boolean isOn, final SharedPrefAppInfo appInfoDB)
	{
		new Thread(new Runnable() 
		{
			
			@Override
			public void run() 
			{
				String gcmEndpointArn = appInfoDB.getGCMEndpoinArn();
				if (gcmEndpointArn.equals(""))
					Util.showStackTrace("ActionServiceDo gcmEndpointArn is empty", true);
				else
				{
					String response = null;
					if (isOn)
						response = FandomAPI.getInstance(getApplicationContext()).registerCafeNewCtPush(cafeIdx, gcmEndpointArn, true);
					else
						response = FandomAPI.getInstance(getApplicationContext()).registerCafeNewCtPush(cafeIdx, gcmEndpointArn, false);
					
					Intent intent = new Intent("i2l.app.fandom.VALID_PUSH_UI");
					
					// Same success and failure handling as the cafe toggle, but stored through
					// setPushNewContents.
					if (FandomAPI.getInstance(getApplicationContext()).isSuccessAPI(response))
						appInfoDB.setPushNewContents(isOn, cafeIdx);
					else
					{
						appInfoDB.setPushNewContents((isOn ? false:true), cafeIdx);
						intent.putExtra("i2l.app.fandom.ERROR_PUSH_MSG", FandomAPI.getInstance(getApplicationContext()).getResultMsg(response));
					}
					LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
					lbm.sendBroadcast(intent);
				}
			}
		}).start();
	}
	
	/**
	 * set on or off comment & like push
	 */
	private void setPushCmtALike(final long cafeIdx, final boolean isOn, final SharedPrefAppInfo appInfoDB)
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String gcmEndpointArn = appInfoDB.getGCMEndpoinArn();
				if (gcmEndpointArn.equals(""))
					Util.showStackTrace("ActionServiceDo gcmEndpointArn is empty", true);
				else
				{
					String response = null;
					if (isOn)
						response = FandomAPI.getInstance(getApplicationContext()).registerCafeCmtLikePush(cafeIdx, gcmEndpointArn, true);
					else
						response = FandomAPI.getInstance(getApplicationContext()).registerCafeCmtLikePush(cafeIdx, gcmEndpointArn, false);
					
					Intent intent = new Intent("i2l.app.fandom.VALID_PUSH_UI");
					
					// Same handling again, stored through setPushCmtLike.
					if (FandomAPI.getInstance(getApplicationContext()).isSuccessAPI(response))
						appInfoDB.setPushCmtLike(isOn, cafeIdx);
					else
					{
						appInfoDB.setPushCmtLike((isOn ? false:true), cafeIdx);
						intent.putExtra("i2l.app.fandom.ERROR_PUSH_MSG", FandomAPI.getInstance(getApplicationContext()).getResultMsg(response));
					}
					LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
					lbm.sendBroadcast(intent);
				}
			}
		}).start();
	}
	
	/**
	 * register push in each boards
	 */
	private void setPushBoard(final long cafeIdx, final SharedPrefAppInfo appInfoDB)
	{
		// The board list is always taken from BuilderDao's current cafe, even when cafeIdx came
		// from the intent extra.
		if (BuilderDao.getInstance().getCafeInfo() == null)
			Util.showStackTrace("ACTION_REGISTE_PUSH_BOARD cafeInfo is empty", true);
		else
		{
			// The map is read later on the worker thread, not copied here.
			final HashMap<Long, BeanBoard> boardList = BuilderDao.getInstance().getCafeInfo().getBoardInfoMap();
			
			if (boardList == null)
				Util.showStackTrace("ACTION_REGISTE_PUSH_BOARD boardList is empty", true);
			else
			{
				new Thread(new Runnable() 
				{
					@Override
					public void run() 
					{
						JSONArray pushBoardJsonArray = new JSONArray();
						UserSelectedBoardDoa boardSelectedDao = new UserSelectedBoardDoa(getApplicationContext());
						String gcmEndpointArn = appInfoDB.getGCMEndpoinArn();
						if (gcmEndpointArn.equals(""))
							Util.showStackTrace("ActionServiceDo gcmEndpointArn is empty", true);
						else
						{
							for (Iterator<Map.Entry<Long, BeanBoard>> i = boardList.entrySet().iterator(); i.hasNext();)
							{
								Map.Entry<Long, BeanBoard> entry = i.next();
								BeanBoard boardInfo = entry.getValue();
								try {
									JSONObject pushBoardJsonObject = new JSONObject();
									// A board the user selected gets both flags true, any other
									// board both false. Example: boards 3 and 7 with only 7
									// selected give
									// [{boardIdx:3,false,false},{boardIdx:7,true,true}].
									if (boardSelectedDao.selectBoard(cafeIdx, boardInfo.getBoardIdx()) != null)
									{
										pushBoardJsonObject.put("boardIdx", boardInfo.getBoardIdx());
										pushBoardJsonObject.put("newcontents", true);
										pushBoardJsonObject.put("comment_like", true);
									}
									else
									{
										pushBoardJsonObject.put("boardIdx", boardInfo.getBoardIdx());
										pushBoardJsonObject.put("newcontents", false);
										pushBoardJsonObject.put("comment_like", false);
									}
									pushBoardJsonArray.put(pushBoardJsonObject);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// The response is not checked, and no preference is saved and no
							// broadcast is sent, unlike the three toggle routines.
							FandomAPI.getInstance(getApplicationContext()).registerCafeBoardPush(cafeIdx, gcmEndpointArn, pushBoardJsonArray);
						}
					}
				}).start();
			}
		}
	}
}
