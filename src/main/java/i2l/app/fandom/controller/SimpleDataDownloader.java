/*
 * Downloads single files requested by intents into the public music, pictures or movies folder and
 * shows one notification per file with its progress. Each start intent adds a SimpleDownloadItem
 * with its target path to downloadItemList and starts it, either directly or, before the executor
 * service is bound, after the binding connects. Download callbacks find the item by URL and update
 * its notification. The notification id is SIMPLE_DOWNLOAD_ID plus the item's position in the
 * list. Once every item is complete, the list is cleared and the service stops, so positions stay
 * fixed for as long as any item is running.
 */
package i2l.app.fandom.controller;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import common.lib.http.DownloadExecutorService;
import common.lib.http.DownloadInterface;
import common.lib.utility.FileManager;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;

import i2l.app.fandom.R;
import i2l.app.fandom.common.FandomConstant;
import i2l.app.fandom.common.FandomConstant.MULTIPART_TYPE;

import java.io.File;
import java.util.ArrayList;

public class SimpleDataDownloader extends Service {
	/**
	 * Intent extra key for the file URL.
	 */
	public static final String DOWNLOAD_URL = "DOWNLOAD_URL";
	/**
	 * Intent extra key for the MULTIPART_TYPE as an int.
	 */
	public static final String DOWNLOAD_TYPE = "DOWNLOAD_TYPE";

	private DownloadExecutorService downloaderService;
	/**
	 * Items in arrival order; an item's index gives its notification id, so items are never
	 * removed one by one, only cleared together.
	 */
	private ArrayList<SimpleDownloadItem> downloadItemList;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Util.log("onCreate");
		super.onCreate();

		downloadItemList = new ArrayList<SimpleDownloadItem>();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (intent.getStringExtra(DOWNLOAD_URL) != null) {
				String url = intent.getStringExtra(DOWNLOAD_URL);
				// A missing type extra reads as 0 and is converted by fromInteger; types without a
				// case below are rejected in the default branch.
				MULTIPART_TYPE type = MULTIPART_TYPE.fromInteger(intent.getIntExtra(DOWNLOAD_TYPE, 0));

				// An empty result from Util.IsEmpty is treated as no URL, and the request is
				// dropped with a toast.
				if (Util.IsEmpty(url).equals("")) {
					Toast.makeText(getApplicationContext(), "download url is empty", Toast.LENGTH_SHORT).show();
					return START_NOT_STICKY;
				}

				String downloadPath = "";
				SimpleDownloadItem item = new SimpleDownloadItem();
				item.setUrl(url);
				item.setType(type);
				

				// The file name is the last path segment of the URL, so two URLs ending in the
				// same name and of the same type get the same target path.
				String fileName = FileManager.getInstance(getApplicationContext()).getLastPathFromUrl(url);
				// The type picks the public folder, for example VIDEO goes to
				// Environment.DIRECTORY_MOVIES. If FileManager throws, the message is shown as a
				// toast and the item is not added.
				switch (type) {
					case AUDIO:
						try {
							downloadPath = FileManager.getInstance(getApplicationContext()).getExternalPublicFile(null, fileName, Environment.DIRECTORY_MUSIC).getAbsolutePath();
							item.setDownloadPath(downloadPath);
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
							return START_NOT_STICKY;
						}
						break;
					case IMAGE:
						try {
							downloadPath = FileManager.getInstance(getApplicationContext()).getExternalPublicFile(null, fileName, Environment.DIRECTORY_PICTURES).getAbsolutePath();
							item.setDownloadPath(downloadPath);
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
							return START_NOT_STICKY;
						}
						break;
					case VIDEO:
						try {
							downloadPath = FileManager.getInstance(getApplicationContext()).getExternalPublicFile(null, fileName, Environment.DIRECTORY_MOVIES).getAbsolutePath();
							item.setDownloadPath(downloadPath);
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
							return START_NOT_STICKY;
						}
						break;
					default:
						Toast.makeText(getApplicationContext(), R.string.not_support_download, Toast.LENGTH_SHORT).show();
						return START_NOT_STICKY;
				}

				// Added before binding so that onServiceConnected finds it in the list.
				downloadItemList.add(item);
				// Until the connection arrives, each new item is only queued; the connection then
				// starts every queued item.
				if (downloaderService == null) {
					Intent downloaderIntent = new Intent(this, DownloadExecutorService.class);
					bindService(downloaderIntent, mConnection, Context.BIND_AUTO_CREATE);
				} else {
					excuteDownload(item);
				}

			}
		}
		// Also returned for a null intent or one without a URL, and nothing is started in that
		// case.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		Util.log("onDestory");
		super.onDestroy();

		// Drops the executor reference and unbinds once, then nulls mConnection so the unbind does
		// not repeat.
		if (mConnection != null) {
			if (downloaderService != null) {
				downloaderService = null;
			}
			unbindService(mConnection);
			mConnection = null;
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
			DownloadExecutorService.DownloadExecutorBinder binder = (DownloadExecutorService.DownloadExecutorBinder) serviceBinder;
			downloaderService = binder.getService();
			// Starts every item that was queued while the binding was pending.
			excuteDownload();
		}

		public void onServiceDisconnected(ComponentName arg0) {
		}
	};

	/**
	 * On connect every item added while binding is started. Items added after the connection start
	 * directly from onStartCommand.
	 */
	private void excuteDownload() {
		for (int i = 0; i < downloadItemList.size(); i++) {
			excuteDownload(downloadItemList.get(i));
		}
	}

	private void excuteDownload(SimpleDownloadItem item) {
		// If the executor is already fetching this URL, the item is marked complete at once and
		// gets no notification, so it does not hold the service open.
		if (!downloaderService.isDownloading(item.getUrl())) {
			// For example, the third item in the list gets SIMPLE_DOWNLOAD_ID + 2; indexOf matches
			// by identity because SimpleDownloadItem does not override equals.
			int notiIndx = FandomConstant.SIMPLE_DOWNLOAD_ID + downloadItemList.indexOf(item);
			// The builder is kept on the item so that the callbacks update the same notification
			// instead of building a new one.
			NotificationCompat.Builder builder = getProgressBuilder(item.getDownloadPath());
			item.setBuilder(builder);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(notiIndx, builder.build());

			downloaderService.excuteDownload(item.getUrl(), item.getDownloadPath(), downloadCallback);
		} else {
			item.setDownloadComplete();
		}
	}

	private DownloadInterface downloadCallback = new DownloadInterface() {

		@Override
		public void onDownloadWatting(String url) {
		}

		@Override
		public void onDownloadStart(String url) {
		}

		@Override
		public void onDownloadPercent(String url, int percent) {
			// getItem returns the first item with this URL, so a later item with the same URL
			// never receives updates.
			SimpleDownloadItem item = getItem(url);
			if (item != null) {
				int notiIndx = FandomConstant.SIMPLE_DOWNLOAD_ID + downloadItemList.indexOf(item);
				NotificationCompat.Builder builder = item.getBuilder();
				// A determinate bar out of 100 replaces the indeterminate bar set in
				// getProgressBuilder.
				builder.setProgress(100, percent, false);
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(notiIndx, builder.build());
			}
		}

		@Override
		public void onDownloadError(String url, String message) {
			SimpleDownloadItem item = getItem(url);
			if (item != null) {
				// Marked complete before checkNeedToStop, so a failed item does not block the
				// service from stopping.
				item.setDownloadComplete();

				int notiIndx = FandomConstant.SIMPLE_DOWNLOAD_ID + downloadItemList.indexOf(item);
				
				NotificationCompat.Builder builder = item.getBuilder();
				// The error notification stays, can be dismissed by the user, and shows the
				// message as expanded text.
				builder.setContentTitle("Error");
				builder.setProgress(0, 0, false);
				builder.setOngoing(false);
				builder.setAutoCancel(true);
				builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
				builder.setPriority(NotificationCompat.PRIORITY_MAX);
				
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(notiIndx, builder.build());
			}
			// Runs even when no item matched the URL.
			checkNeedToStop();
		}

		@Override
		public void onDownloadComplete(String url) {
			SimpleDownloadItem item = getItem(url);
			if (item != null) {
				item.setDownloadComplete();
				
				if(item.getType() == FandomConstant.MULTIPART_TYPE.IMAGE) {
					// Only images are added to the gallery.
					SystemUtil.galleryAddPic(getApplicationContext(), item.getDownloadPath());
				}

				int notiIndx = FandomConstant.SIMPLE_DOWNLOAD_ID + downloadItemList.indexOf(item);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Defaults to images; AUDIO and VIDEO override it below.
				String mimeType = "image/*";
				if (item.getType() == FandomConstant.MULTIPART_TYPE.AUDIO) {
					mimeType = "audio/*";
				} else if (item.getType() == FandomConstant.MULTIPART_TYPE.VIDEO) {
					mimeType = "video/*";
				}
				intent.setDataAndType(Uri.fromFile(new File(item.getDownloadPath())), mimeType);
				// Using notiIndx as the request code keeps each item's PendingIntent separate, and
				// FLAG_CANCEL_CURRENT replaces any earlier one with the same code.
				PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notiIndx, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				
				NotificationCompat.Builder builder = item.getBuilder();
				builder.setContentTitle("Download complete");
				builder.setProgress(0, 0, false);
				builder.setOngoing(false);
				builder.setAutoCancel(true);
				builder.setContentIntent(pendingIntent);
				
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(notiIndx, builder.build());
			}
			checkNeedToStop();
		}

		@Override
		public void onDownloadStop(String url) {
			SimpleDownloadItem item = getItem(url);
			if (item != null) {
				item.setDownloadComplete();

				int notiIndx = FandomConstant.SIMPLE_DOWNLOAD_ID + downloadItemList.indexOf(item);
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// A stopped download removes its notification entirely instead of showing an end
				// state.
				notificationManager.cancel(notiIndx);
			}
			checkNeedToStop();
		}
	};

	/**
	 * For example, with three items and two complete, the list is kept and the service keeps
	 * running; when the third completes, the list is cleared and stopSelf is called.
	 */
	private void checkNeedToStop() {
		boolean removeAllItem = true;
		for (SimpleDownloadItem item : downloadItemList) {
			if (!item.isDownloadComplete()) {
				removeAllItem = false;
				break;
			}
		}

		if (removeAllItem) {
			downloadItemList.clear();
		}
		quitDownloader();
	}

	/**
	 * Stops only once the list is empty, which happens after checkNeedToStop clears it.
	 */
	private void quitDownloader() {
		if (downloadItemList.size() <= 0) {
			stopSelf();
		}
	}

	/**
	 * One requested download, holding its URL, type, target path, notification builder and a
	 * one-way completion flag.
	 */
	public class SimpleDownloadItem {
		String url;
		MULTIPART_TYPE type;
		String downloadPath;
		/**
		 * Only ever set to true; a completed item stays completed until the list is cleared.
		 */
		boolean downloadComplete = false;
		NotificationCompat.Builder builder;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public MULTIPART_TYPE getType() {
			return type;
		}

		public void setType(MULTIPART_TYPE type) {
			this.type = type;
		}

		public String getDownloadPath() {
			return downloadPath;
		}

		public void setDownloadPath(String downloadPath) {
			this.downloadPath = downloadPath;
		}

		public boolean isDownloadComplete() {
			return downloadComplete;
		}

		public void setDownloadComplete() {
			this.downloadComplete = true;
		}

		public NotificationCompat.Builder getBuilder() {
			return builder;
		}

		public void setBuilder(NotificationCompat.Builder builder) {
			this.builder = builder;
		}

		@Override
		public String toString() {
			String urlText = "\n url = " + url;
			String typeText = "\n type = " + type.toString();
			String pathText = "\n downloadPath = " + downloadPath;
			String completeText = "\n downloadComplete = " + downloadComplete;
			return "--- SimpleDownloadItem ---" + urlText + typeText + pathText + completeText;
		}
	}

	/**
	 * Compares each item's URL, passed through Util.IsEmpty, with the callback URL and returns the
	 * first match, or null when none matches.
	 */
	private SimpleDownloadItem getItem(String url) {
		SimpleDownloadItem resultItem = null;
		for (SimpleDownloadItem item : downloadItemList) {
			if (Util.IsEmpty(item.getUrl()).equals(url)) {
				resultItem = item;
				break;
			}
		}
		return resultItem;
	}

	/**
	 * The notification is ongoing and shows an indeterminate bar until the first percent update.
	 * Its content intent is null, so tapping it does nothing until the completion handler sets a
	 * view intent.
	 */
	private NotificationCompat.Builder getProgressBuilder(String message) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext());
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle("Downloading");
		builder.setContentText(message);
		builder.setTicker("Download start");
		builder.setOngoing(true);

		PendingIntent pendingIntent = null;

		builder.setContentIntent(pendingIntent);
		builder.setProgress(100, 0, true);
		return builder;
	}

}
