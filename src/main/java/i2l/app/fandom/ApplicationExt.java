/*
 * Keeps one app-wide reference to the audio player service and hands it a client. On process start
 * it starts and binds the service; when the binding connects, it stores the service and delivers
 * any client that was queued. A client passed to bindAudioService is applied at once if the
 * service is already bound, otherwise held until onServiceConnected runs.
 */
package i2l.app.fandom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.IBinder;
import android.support.multidex.MultiDexApplication;

import common.lib.media.AudioPlayerService;
import common.lib.media.AudioPlayerServiceInterface;
import common.lib.utility.Util;

public class ApplicationExt extends MultiDexApplication {
	/**
	 * Stays null until the first connection callback, so callers must check it before use.
	 */
	public AudioPlayerService mAudioService;
	/**
	 * Client waiting for the connection; it is cleared after delivery so that it is applied only
	 * once.
	 */
	private AudioPlayerServiceInterface mSetClient;
	@Override
	public void onCreate() {
		super.onCreate();
		Util.log("ApplicationExt onCreate");
		
		// A null client means this call only starts and binds the service.
		bindAudioService(null);
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Util.log("AudioPlayerService connected");
			// The cast holds only when the binder comes from AudioPlayerService's own binder
			// class.
			AudioPlayerService.AudioPlayerBinder binder = (AudioPlayerService.AudioPlayerBinder) service;
			mAudioService = binder.getService();
			if(mSetClient != null) {
				mAudioService.setClient(mSetClient);
				mSetClient = null;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Util.log("ServiceConnection disconnected");
		}
	};
	
	public void bindAudioService(AudioPlayerServiceInterface client) {
		mSetClient = client;
		if(mAudioService != null && mSetClient != null) {
			mAudioService.setClient(mSetClient);
			mSetClient = null;
		}
		Intent i = new Intent(this, AudioPlayerService.class);
		// Starting as well as binding keeps the service alive after an unbind, until it is
		// stopped.
		startService(i);
		bindService(i, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Util.log("ApplicationExt onConfigurationChanged");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Util.log("ApplicationExt onLowMemory");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Util.log("ApplicationExt onTerminate");
	}	
}
