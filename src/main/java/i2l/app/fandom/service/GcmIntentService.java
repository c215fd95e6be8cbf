/*
 * Handles incoming cloud messages that a wakeful broadcast receiver hands over, and turns data
 * messages into local notifications. The msg extra is parsed into GCMInfo. For the four known push
 * types whose pushIdx is not yet in the push history, it builds a tap intent and title, picks a
 * thumbnail and posts a notification. That notification carries a big picture when a thumbnail can
 * be downloaded on a separate thread, otherwise it is a plain one. It then records the push in
 * history and broadcasts i2l.app.fandom.UPDATE_NEWS_COUNT. Each normal exit from onHandleIntent
 * releases the receiver's wake lock.
 */
package i2l.app.fandom.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import common.lib.http.HttpRequest;
import common.lib.utility.CopyInputStream;
import common.lib.utility.ImageUtil;
import common.lib.utility.JSONParser;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;

import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanPushHistory;
import i2l.app.fandom.bean.BeanThumbnail;
import i2l.app.fandom.common.FandomDialogActivity;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.dao.PushHistoryDao;
import i2l.app.fandom.navi.ActNaviStyleSlideMenu;
import i2l.app.fandom.receiver.GcmBroadcastReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import i2l.app.fandom.common.FandomConstant;

public class GcmIntentService extends IntentService 
{

	public GcmIntentService()
	{
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		Util.log("GcmIntentService onHandleIntent");
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// Intents with no extras skip straight to releasing the wake lock.
		if (!extras.isEmpty())
		{  // has effect of unparcelling Bundle

			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType))
			{
				Util.log("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType))
			{
				Util.log("Deleted messages on server: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) 
			{
				// Builds a debug dump of every extra; the per-key try keeps one bad value from
				// stopping the dump.
				StringBuilder sb = new StringBuilder();
				for (String key : extras.keySet()) 
				{
					try
					{
						sb.append(key + " = "
								+ extras.getString(key) + '\n');
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				Util.log(sb.toString());
				GCMInfo gcmInfo = null;
				try
				{
					// A msg that is not parseable JSON throws. This path releases the wake lock
					// itself and returns, because the release at the end of the method would be
					// skipped.
					gcmInfo = new GCMInfo((String)extras.get("msg"));
				}catch (Exception e)
				{
					Util.showStackTrace(e.getMessage(), true);
					GcmBroadcastReceiver.completeWakefulIntent(intent);
					return;
				}
				
				// NONE, which includes any type string the server sends that is not recognised,
				// produces no notification and no history entry.
				switch (gcmInfo.type)
				{
				case NONE:
					break;
				case NEW_CONTENTS:
				case NOTICE:
				case COMMENT:
				case LIKE:
					PushHistoryDao pHistoryDao = new PushHistoryDao(getApplicationContext()); 
					// History is keyed by pushIdx, so a redelivered message that is already stored
					// is dropped without a second notification.
					if(pHistoryDao.selectDaoWithIdx(gcmInfo.pushIdx) == null)
					{
						Intent pendingIntnet = null;
						String title = null;
						String desc = null;
						// Comment and like titles insert the sender's nickname. Every type except
						// NOTICE opens the content screen; NOTICE opens a dialog instead.
						if (gcmInfo.type == PUSH_TYPE.NEW_CONTENTS){
							pendingIntnet = makePendingIntentForNews(gcmInfo);
							title = getApplicationContext().getResources().getString(R.string.news_new_contents);
							desc = gcmInfo.title;
						}else if (gcmInfo.type == PUSH_TYPE.NOTICE) {
							pendingIntnet = makePendingIntentForNotice(gcmInfo);
							title = getApplicationContext().getResources().getString(R.string.news_new_notice);
							desc = gcmInfo.title;
						}else if (gcmInfo.type == PUSH_TYPE.COMMENT){
							pendingIntnet = makePendingIntentForNews(gcmInfo);
							title = getApplicationContext().getResources().getString(R.string.news_new_comment, gcmInfo.nickname);
							desc = gcmInfo.title;
						}else if (gcmInfo.type == PUSH_TYPE.LIKE){
							pendingIntnet = makePendingIntentForNews(gcmInfo);
							title = getApplicationContext().getResources().getString(R.string.news_new_like, gcmInfo.nickname);
							desc = gcmInfo.title;
						}
						// A null thumb passes a null URL, which leads to the plain notification.
						BeanThumbnail thumb = FandomUtil.getSimilarSizeWithView(gcmInfo.extraInfo.thumbnails, SystemUtil.getScreenWidth(getApplicationContext()));
						// When an image is fetched the notification is posted later from the
						// download thread, so the history save and broadcast below do not wait for
						// it.
						generateNotification(title, desc, (thumb == null ? null : thumb.getUrl()), pendingIntnet);
						
						// save push info in db
						savePushInfoToDB(gcmInfo, pHistoryDao);
						
						// update news count UI
						Intent updateNewsCountIntent = new Intent("i2l.app.fandom.UPDATE_NEWS_COUNT");
						// APP_IDX tells receivers which cafe's news count changed.
						updateNewsCountIntent.putExtra("APP_IDX", gcmInfo.cafeIdx);
						LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
						lbm.sendBroadcast(updateNewsCountIntent);
					}
					// The DAO is closed whether or not the push was new.
					pHistoryDao.close();
					break;
				}
			}
		}
		
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	/**
	 * Inserts the history row and then calls deleteMaxOverColumnFromCafe for the same cafe, so
	 * trimming runs after every insert. Exceptions are swallowed so a storage error cannot stop
	 * the wake lock release. It is synchronized on the service instance.
	 */
	private synchronized void savePushInfoToDB(GCMInfo info, PushHistoryDao dao)
	{
		try
		{
			
			BeanPushHistory history = new BeanPushHistory(
					info.pushIdx,
					info.cafeIdx,
					info.ctIdx,
					info.type.getValue(),
					info.title,
					info.desc,
					info.nickname);
			dao.createDao(history);
			dao.deleteMaxOverColumnFromCafe(info.cafeIdx);
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// make notice dialog type intent
	private Intent makePendingIntentForNotice(GCMInfo info)
	{
		// FandomDialogActivity reads these extras; the notice's action URL comes from the extra
		// block of the message.
		Intent dialogIntent = new Intent(getApplicationContext(), FandomDialogActivity.class);
		dialogIntent.putExtra("DIALOG_TYPE_VALUE", FandomDialogActivity.DIALOG_TYPE.NOTICE.getValue());
		dialogIntent.putExtra("DIALOG_TITLE", info.title);
		dialogIntent.putExtra("DIALOG_DESC", info.desc);
		dialogIntent.putExtra("DIALOG_NOTICE_ACTION", info.extraInfo.url);
		
		return dialogIntent;
	}
	
	// make news activity intent
	private Intent makePendingIntentForNews(GCMInfo info)
	{
		Intent newContentsIntent = new Intent(getApplicationContext(), ActNaviStyleSlideMenu.class);
		newContentsIntent.putExtra("ACTION_TYPE", FandomConstant.ACTION_NEW_CONTENTS);
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from outside an activity context.
		newContentsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		newContentsIntent.putExtra("CONTENTS_IDX", info.ctIdx);
		return newContentsIntent;
	}
	
	private void generateNotification(final String title, final String msg, String imgUrl, final Intent intent)
	{
		// A non-blank URL starts a download thread whose callback posts the big-picture version on
		// success or the plain one on failure, from that thread.
		if (Util.IsEmpty(imgUrl).equals(""))
			postNotification(makeBasicStyleNotification(title, msg, intent));
		else
		{
			downloadImageTask task = new downloadImageTask(imgUrl, new BitmapDownloadCallback()
			{
				@Override
				public void downloadFailure() 
				{
					postNotification(makeBasicStyleNotification(title, msg, intent));
				}
				
				@Override
				public void downloadComplete(Bitmap bmp) 
				{
					postNotification(makeBigPicNotification(title, msg, intent, bmp));
				}
			});
			task.start();
		}
	}
		
	@SuppressLint("NewApi") private Notification makeBigPicNotification(String title, String msg, Intent intent, Bitmap bmp)
	{
		PendingIntent pendingIntent = null;
		
		if (intent != null)
			pendingIntent = PendingIntent.getActivity(getApplicationContext(), 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		
		NotificationCompat.Builder notif = new NotificationCompat.Builder(getApplicationContext())
			.setSmallIcon(R.drawable.ic_launcher)
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true)
			.setContentTitle(title)
			.setContentText(msg)
			.setDefaults(Notification.DEFAULT_SOUND)
			.setStyle(new NotificationCompat.BigPictureStyle()
					.bigPicture(bmp)
					.setBigContentTitle(title)
					.setSummaryText(msg))
			.setPriority(Notification.PRIORITY_MAX);
		
		if (pendingIntent != null)
			notif.setContentIntent(pendingIntent);
		
		return notif.build();
	}
	
	/**
	 * Fetches the image with HttpRequest.getData, decodes it, shrinks it through ImageUtil and
	 * calls the callback on this worker thread.
	 */
	private class downloadImageTask extends Thread
	{
		private String url;
		private BitmapDownloadCallback callBackListener;
		
		public downloadImageTask(String url, BitmapDownloadCallback listener)
		{
			super();
			this.url = url;
			callBackListener = listener;
		}
		
		@Override
		public void run() 
		{
			super.run();
			InputStream input = null;
			boolean useCopy = false;
			CopyInputStream copyInputStream = null;
			try
			{
				input = HttpRequest.getData(getApplicationContext(), url, HttpRequest.Method.GET, null, true, useCopy);
				
				if (input != null){
					Bitmap origBmp = BitmapFactory.decodeStream(input);
					Bitmap bmp = ImageUtil.resizeBitmapUsingOpenGLMaxSize(origBmp);
					if (callBackListener != null)
						callBackListener.downloadComplete(bmp);
				}
				else
				{
					callBackListener.downloadFailure();
				}
			}catch (Exception e)
			{
				e.printStackTrace();
				callBackListener.downloadFailure();
			}finally
			{
				if (useCopy)
				{
					copyInputStream.close();
				}
				// The stream is closed only after the callback has run; errors while closing are
				// ignored.
				if (input != null)
					try {
						input.close();
					} catch (IOException e) { }
			}
		}
	}
	
	/**
	 * simple style notification(use when image is not exist)
	 */
	private Notification makeBasicStyleNotification(String title, String msg, Intent intent)
	{
		PendingIntent pendingIntent = null;
		
		if (intent != null)
			pendingIntent = PendingIntent.getActivity(getApplicationContext(), 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		
		NotificationCompat.Builder notif = new NotificationCompat.Builder(getApplicationContext())
			.setSmallIcon(R.drawable.ic_launcher)
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true)
			.setContentTitle(title)
			.setContentText(msg)
			.setDefaults(Notification.DEFAULT_SOUND); // Can also add Notification.DEFAULT_LIGHTS or Notification.DEFAULT_VIBRATE
		
		if (pendingIntent != null)
			notif.setContentIntent(pendingIntent);
		
		return notif.build();
	}
	
	/**
	 * show notification with Notification
	 */
	private void postNotification(Notification notif)
	{
		try
		{
			NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 2 makes each new notification replace the one already shown.
			notificationManager.notify(2, notif);
		}
		catch (SecurityException e) { e.printStackTrace(); }
		catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * The int values are what history rows store through getValue; fromInteger maps them back.
	 */
	public enum PUSH_TYPE
	{
		NONE(0),
		NEW_CONTENTS(1),
		NOTICE(2),
		COMMENT(3),
		LIKE(4);
		      
		private final int value;

		PUSH_TYPE(int value) {
		      this.value = value;
		}
		      
		public int getValue(){
		    return value;
		}
		
		/**
		 * Maps the server's type string. Example: "like" gives LIKE, while "video" or an empty
		 * value gives NONE.
		 */
		public static PUSH_TYPE fromString(String value) {
			return
			Util.IsEmpty(value).equals("newcontents") ? NEW_CONTENTS : (
			Util.IsEmpty(value).equals("notice") ? NOTICE : (
					Util.IsEmpty(value).equals("like") ? LIKE : 
						(Util.IsEmpty(value).equals("comment") ? COMMENT : NONE)
					)
					);
		}
		
		/**
		 * Example: 3 gives COMMENT; 0, 9 or any other unlisted number gives NONE.
		 */
		public static PUSH_TYPE fromInteger(int value) {
			PUSH_TYPE type = NONE;
		      switch(value) {
		      case 1:
		      	type = NEW_CONTENTS;
		          break;
		      case 2:
		          type = NOTICE;
		          break;
		      case 3:
		          type = COMMENT;
		          break;
		      case 4:
		          type = LIKE;
		          break;
		      }
		      return type;
		}
	}
	
	/**
	 * Both methods are called on the download thread, not the service thread.
	 */
	public interface BitmapDownloadCallback {
		void downloadComplete(Bitmap bmp);
		void downloadFailure();
	}
	
	/**
	 * The service reads the private fields directly because GCMInfo is an inner class.
	 */
	public class GCMInfo
	{
		private long pushIdx;
		private long cafeIdx;
		private long ctIdx;
		private PUSH_TYPE type;
		private String title;
		private String desc;
		private String nickname;
		private GCMExtraInfo extraInfo;
		
		@SuppressWarnings("unused")
		public GCMInfo(String msg) throws Exception
		{
			JSONObject jsonMsg = JSONParser.getJSONObject(msg);
			// Throwing here lets onHandleIntent abandon the message and release the wake lock.
			if (jsonMsg == null)
				throw new Exception("gcm msg is null");
			
			pushIdx = JSONParser.getJSONLong(jsonMsg, "idx");
			cafeIdx = JSONParser.getJSONLong(jsonMsg, "cafeIdx");
			ctIdx = JSONParser.getJSONLong(jsonMsg, "contentsIdx");
			type = PUSH_TYPE.fromString(JSONParser.getJSONString(jsonMsg, "type"));
			title = JSONParser.getJSONString(jsonMsg, "title");
			desc = JSONParser.getJSONString(jsonMsg, "description");
			nickname = JSONParser.getJSONString(jsonMsg, "nickname");
			// The extra block is always wrapped, so extraInfo is never null after construction.
			extraInfo = new GCMExtraInfo(JSONParser.getJSONObject(jsonMsg, "extra"));
		}
	}
	
	public class GCMExtraInfo
	{
		private String url;
		private ArrayList<BeanThumbnail> thumbnails;
		
		public GCMExtraInfo(JSONObject extra)
		{
			url = JSONParser.getJSONString(extra, "url");
			JSONArray jsonThumbnails = JSONParser.getJSONArray(extra, "thumbnails");
			// thumbnails stays null when the array is absent and is an empty list when the array
			// is empty.
			if (jsonThumbnails != null){
				thumbnails = new ArrayList<BeanThumbnail>();
				for (int i = 0; i < jsonThumbnails.length(); i++){
					JSONObject icon = JSONParser.getJSONObject(jsonThumbnails, i);
					thumbnails.add(new BeanThumbnail(
								JSONParser.getJSONInteger(icon, "width"),
								JSONParser.getJSONInteger(icon, "height"),
								JSONParser.getJSONString(icon, "url")));
				}
			}
			
		}
	}
}
