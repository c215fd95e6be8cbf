/*
 * Downloads the intro media for a list of startup items into the intro cache, as a started service
 * that borrows a bound DownloadExecutorService to do the transfers. A start intent hands over the
 * list, and the first start binds the executor. The download pass runs once the binding connects;
 * later starts run it directly. Each URL whose download is started is kept as a key in
 * startupDownloadState, and the download callbacks remove it again. When no keys are left, the
 * service trims the intro cache and stops itself, and this check also runs at the end of every
 * pass.
 */
package i2l.app.fandom.controller;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import common.lib.http.DownloadExecutorService;
import common.lib.http.DownloadInterface;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;

import i2l.app.fandom.bean.BeanMultipartDataMedia;
import i2l.app.fandom.bean.BeanStartup;
import i2l.app.fandom.bean.BeanThumbnail;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.dao.IntroImageDao;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class IntroDownloader extends Service {
	/**
	 * Intent extra key for the parcelable ArrayList<BeanStartup> to download.
	 */
	public static final String STARTUP_INFO = "STARTUP_INFO";

	private DownloadExecutorService downloaderService;
	/**
	 * Keys are URLs started by this service and not yet reported finished; only the map's size is
	 * checked, and an empty map is the signal to stop.
	 */
	private HashMap<String, Boolean> startupDownloadState;
	/**
	 * Replaced by each start command that carries a non-empty list.
	 */
	private ArrayList<BeanStartup> startupList;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Util.log("onCreate");
		super.onCreate();

		// Created before any start command so that the callbacks and quitDownloader can rely on it
		// being non-null.
		startupDownloadState = new HashMap<String, Boolean>();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// An intent without the extra, or a null intent, falls through to
			// START_REDELIVER_INTENT and starts nothing.
			if (intent.getParcelableArrayListExtra(STARTUP_INFO) != null) {
				ArrayList<BeanStartup> startupList = intent.getParcelableArrayListExtra(STARTUP_INFO);
				if (startupList != null && startupList.size() > 0) {
					this.startupList = startupList;
					// The first start binds the executor, and mConnection runs the pass once it
					// connects; later starts reuse the bound executor at once.
					if (downloaderService == null) {
						Intent downloaderIntent = new Intent(IntroDownloader.this, DownloadExecutorService.class);
						bindService(downloaderIntent, mConnection, Context.BIND_AUTO_CREATE);
					} else {
						excuteDownloadStartup();
					}
				} else {
					// An empty list asks the system not to restart the service for this intent.
					return START_NOT_STICKY;
				}
			}
		}
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		Util.log("onDestory");
		super.onDestroy();

		if (mConnection != null) {
			if (downloaderService != null) {
				downloaderService = null;
			}
			unbindService(mConnection);
			mConnection = null;
		}
	}

	/**
	 * Stores the executor and runs the pass that was waiting for the binding.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
			DownloadExecutorService.DownloadExecutorBinder binder = (DownloadExecutorService.DownloadExecutorBinder) serviceBinder;
			downloaderService = binder.getService();

			excuteDownloadStartup();
		}

		public void onServiceDisconnected(ComponentName arg0) {
		}
	};

	/**
	 * IMAGE and POPUP items fetch one thumbnail, while VIDEO items fetch both a preview thumbnail
	 * and a media file; any other type is passed over. A URL is skipped when its cache file
	 * already exists or the executor is already fetching it.
	 */
	private void excuteDownloadStartup() {
		if (startupList != null) {
			for (int i = 0; i < startupList.size(); i++) {
				switch (startupList.get(i).getType()) {
				case IMAGE:
				case POPUP:
					BeanThumbnail thumb = null;
					// Picks the image variant the helper matches to the current screen width; a
					// null result skips the item.
					thumb = FandomUtil.getSimilarSizeWithView(startupList.get(i).getImage(), SystemUtil.getScreenWidth(getApplicationContext()));
					if (thumb != null && !checkDownloaded(thumb.getUrl())) {
						if (!downloaderService.isDownloading(thumb.getUrl())) {
							try {
								downloaderService.excuteDownload(thumb.getUrl(),
										IntroImageDao.getInstance(getApplicationContext()).makeIntroCacheFileFromUrl(thumb.getUrl()).getAbsolutePath(),
										downloadCallback);
								// Recorded only after excuteDownload returns without throwing, so
								// a start that fails does not keep the service waiting.
								startupDownloadState.put(thumb.getUrl(), false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					break;
				case VIDEO:
					// The preview image and the media file are separate downloads that share one
					// callback, so both must finish before the service can stop.
					BeanThumbnail popup = FandomUtil.getSimilarSizeWithView(startupList.get(i).getImage(), SystemUtil.getScreenWidth(getApplicationContext()));
					if (popup != null && !checkDownloaded(popup.getUrl())) {
						if (!downloaderService.isDownloading(popup.getUrl())) {
							try {
								downloaderService.excuteDownload(popup.getUrl(),
										IntroImageDao.getInstance(getApplicationContext()).makeIntroCacheFileFromUrl(popup.getUrl()).getAbsolutePath(),
										downloadCallback);
								startupDownloadState.put(popup.getUrl(), false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					BeanMultipartDataMedia media = null;
					media = FandomUtil.getSimilarSizeMediaWithView(startupList.get(i).getMedia(), SystemUtil.getScreenWidth(getApplicationContext()));
					if (media != null && !checkDownloaded(media.getUrl())) {
						if (!downloaderService.isDownloading(media.getUrl())) {
							try {
								downloaderService.excuteDownload(media.getUrl(),
										IntroImageDao.getInstance(getApplicationContext()).makeIntroCacheFileFromUrl(media.getUrl()).getAbsolutePath(),
										downloadCallback);
								startupDownloadState.put(media.getUrl(), false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					break;
				}
			}
		}
		// Runs even when nothing was queued, so a list whose files are all cached stops the
		// service straight away.
		quitDownloader();
	}

	/**
	 * Returns true only if the cache file exists; an exception from the DAO counts as not
	 * downloaded, so a download is attempted.
	 */
	private boolean checkDownloaded(String url) {
		boolean check = false;
		try {
			File file = IntroImageDao.getInstance(getApplicationContext()).getIntroCacheFileFromUrl(url);
			if (file.exists()) {
				check = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return check;
	}

	/**
	 * Removing a URL that is not tracked changes nothing, but the stop check still runs.
	 */
	private void checkNeedToStop(String url) {
		startupDownloadState.remove(url);

		quitDownloader();
	}

	private void quitDownloader() {
		if (startupDownloadState.size() <= 0) {
			// The LRU trim runs only after every tracked download has finished, so it never
			// removes a file that is still being written.
			IntroImageDao.getInstance(getApplicationContext()).removeIntroCacheFileLru();
			stopSelf();
		}
	}

	private DownloadInterface downloadCallback = new DownloadInterface() {

		@Override
		public void onDownloadWatting(String url) {
			Util.log("onDownloadWatting = " + url);
		}

		@Override
		public void onDownloadStart(String url) {
		}

		@Override
		public void onDownloadPercent(String url, int percent) {
		}

		@Override
		public void onDownloadError(String url, String message) {
			// Errors and stops count as finished, so one failed URL does not keep the service
			// alive.
			checkNeedToStop(url);
		}

		@Override
		public void onDownloadComplete(String url) {
			Util.log("onDownloadComplete = " + url);

			// Refreshing the used date lets the LRU trim keep the file that was just fetched.
			IntroImageDao.getInstance(getApplicationContext()).updateIntroCacheFileUsedDate(url);

			checkNeedToStop(url);
		}

		@Override
		public void onDownloadStop(String url) {
			checkNeedToStop(url);
		}
	};

}
