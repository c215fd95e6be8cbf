/*
 * Plays one audio stream at a time in a foreground service, driven by control codes sent through
 * startService and by clients bound through AudioPlayerBinder. A PLAY with a URL builds a fresh
 * StatefulMediaPlayer, prepares it asynchronously and goes foreground with a notification. The
 * notification's buttons send PAUSE, PLAY and STOP back to this service, and playback begins in
 * onPrepared. Each state change is reported to every registered AudioPlayerServiceInterface
 * client. Completion and errors reset the player and drop the foreground notification; STOP, an
 * "EXIST_APP" broadcast while nothing is playing, or destruction release the player.
 */
package common.lib.media;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.common.lib.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import common.lib.CommonConstant;
import common.lib.db.LocalSharePreference;
import common.lib.db.UrlDBManager;
import common.lib.utility.BitmapOptionManager;
import common.lib.utility.CopyInputStream;
import common.lib.utility.ImageUtil;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class AudioPlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
													MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener
{
	/**
	 * Jump sizes in milliseconds: rewind goes back 15 s and fast forward goes ahead 30 s.
	 */
	private final int AUDIO_REWIN_SECOUND 			= 15000;
	private final int AUDIO_FAST_FORWARD_SECOUND 	= 30000;
	
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	
	/**
	 * Starts as an unconfigured player so that stopMediaPlayer and the state queries have an
	 * object before the first PLAY.
	 */
	private StatefulMediaPlayer mMediaPlayer = new StatefulMediaPlayer();
	
	private final AudioPlayerBinder mBinder = new AudioPlayerBinder();
	
	/**
	 * This is a plain list. Adding the same client twice makes it receive each event twice, and
	 * removeClient drops only one entry.
	 */
	private ArrayList<AudioPlayerServiceInterface> mClients = new ArrayList<AudioPlayerServiceInterface>();
	
	public class AudioPlayerBinder extends Binder
	{
		/**
		 * Bound clients call this to reach the service, then register with setClient to receive
		 * events.
		 */
		public AudioPlayerService getService()
		{
            return AudioPlayerService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		Util.log("AudioPlayerService onBind");
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent)
	{
		Util.log("AudioPlayerService onUnbind");
		return super.onUnbind(intent);
	}
	
	public void setClient(AudioPlayerServiceInterface client)
	{
		mClients.add(client);
	}
	
	public void removeClient(AudioPlayerServiceInterface client)
	{
		mClients.remove(client);
	}
	
	public StatefulMediaPlayer.MPStates getMediaPlayerState()
	{
		return mMediaPlayer.getState();
	}
	
	public boolean isPlaying()
	{
		return mMediaPlayer.isStarted();
	}
	
	public int getCurrentPosition()
	{
		return mMediaPlayer.getCurrentPosition();
	}
	
	public int getDuration()
	{
		return mMediaPlayer.getDuration();
	}
	
	public void setLooping(boolean looping)
	{
		mMediaPlayer.setLooping(looping);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent.hasExtra("SERVICE_AUDIO_CONTROL"))
		{
			CommonConstant.AUDIO_CONTROL control = CommonConstant.AUDIO_CONTROL.fromInteger(intent.getIntExtra("SERVICE_AUDIO_CONTROL", -1));
			switch (control)
			{
				case PLAY:
				{
					// PLAY without a URL means resume; this is what the notification's play button
					// sends.
					if(Util.IsEmpty(intent.getStringExtra("AUDIO_URL")).equals(""))
					{
						// no URL: resume a paused player
						if(mMediaPlayer.getState() == StatefulMediaPlayer.MPStates.PAUSED)
						{
							mMediaPlayer.start();
							// Switches the existing notification to show the pause button. This
							// has no effect if no notification was built yet, since
							// updateNotification needs the manager that getAudioNotification
							// creates.
							updateNotification(StatefulMediaPlayer.MPStates.STARTED);
							
							for(AudioPlayerServiceInterface client : mClients)
								client.onPlayerPlaySuccess();
						}else
						{
							Util.showStackTrace("AudioPlayerService Error = URL is empty", true);
						}
					}else
					{
						// initializePlayer releases any current player first, so a new URL
						// replaces whatever was playing.
						initializePlayer(intent.getStringExtra("AUDIO_URL"));
						// Goes foreground at once with the pause button showing, before
						// preparation finishes, so the notification is up while the stream loads.
						startForeground(CommonConstant.NOTIFICATION_AUDIO_ID, getAudioNotification(getApplicationContext(), StatefulMediaPlayer.MPStates.STARTED));
					}
				}
				break;
	
				case STOP:
					stopMediaPlayer();
				break;
				
				case PAUSE:
				{
					// Pausing happens only from the started state; in any other state the command
					// is ignored.
					if(mMediaPlayer.isStarted())
					{
						mMediaPlayer.pause();
						updateNotification(StatefulMediaPlayer.MPStates.PAUSED);
						
						for(AudioPlayerServiceInterface client : mClients)
							client.onPlayerPlayPause();
					}
				}
				break;
				
				case FAST_FORWORD:
				{
					// A duration of -1 means the length is unknown, so relative jumps are skipped.
					if(mMediaPlayer.isStarted() && mMediaPlayer.getDuration() != -1)
					{
						// Clamps the target to one millisecond before the end. Example: at 100000
						// of 120000, the target 130000 exceeds the length, so it seeks to 119999.
						mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition() + AUDIO_FAST_FORWARD_SECOUND <= mMediaPlayer.getDuration() ? 
											mMediaPlayer.getCurrentPosition() + AUDIO_FAST_FORWARD_SECOUND : 
											mMediaPlayer.getDuration() - 1);
						
						for(AudioPlayerServiceInterface client : mClients)
							client.onPlayerPlaySeeking();
					}
				}
				break;
				
				case REWIN:
				{
					if(mMediaPlayer.isStarted() && mMediaPlayer.getDuration() != -1)
					{
						// Clamps the target at the start. Example: at 10000 the target -5000
						// becomes 0, and a position of exactly 15000 also gives 0.
						mMediaPlayer.seekTo(	mMediaPlayer.getCurrentPosition() - AUDIO_REWIN_SECOUND > 0 ? 
												mMediaPlayer.getCurrentPosition() - AUDIO_REWIN_SECOUND : 
												0);
						
						for(AudioPlayerServiceInterface client : mClients)
							client.onPlayerPlaySeeking();
					}
				}
				break;
				
				case SEEKING:
				{
					if(mMediaPlayer.isStarted())
					{
						// The absolute target comes from the SEEKING_POSITION extra, in
						// milliseconds, and defaults to 0.
						mMediaPlayer.seekTo(intent.getIntExtra("SEEKING_POSITION", 0));
						
						for(AudioPlayerServiceInterface client : mClients)
							client.onPlayerPlaySeeking();
					}
				}
				break;
			}
		}
		// If the process is killed, the service is not recreated unless new start commands are
		// pending.
		return START_NOT_STICKY;
	}
	
	private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(Util.IsEmpty(intent.getAction()).equals("EXIST_APP"))
			{
				// Leaving the app releases a paused or idle player but lets active playback
				// continue in the background.
				if(!mMediaPlayer.isStarted())
				{
					stopMediaPlayer();
				}
			}
		}
	};
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		IntentFilter intent = new IntentFilter();
		intent.addAction("EXIST_APP");
		// The receiver is registered with the local broadcast manager, so only broadcasts sent
		// inside this app reach it; onDestroy unregisters it.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mNotificationReceiver, intent);
	}
	
	@Override
	public void onDestroy()
	{
		stopMediaPlayer();
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mNotificationReceiver);
		super.onDestroy();
	}
	
	private void initializePlayer(String url)
	{
		// Listeners are detached before stopping so the old player cannot report events into the
		// service once it is replaced.
		if(mMediaPlayer != null)
		{
			setMediaPlayerCallback(null);
			stopMediaPlayer();
		}
		
		mMediaPlayer = new StatefulMediaPlayer();
		setMediaPlayerCallback(this);
		// The stream type has to be set before the player is prepared for it to take effect.
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
		try
		{
			mMediaPlayer.setDataSource(url);
			// prepareAsync returns at once and onPrepared starts playback later, so clients are
			// told here only that loading has begun.
			mMediaPlayer.prepareAsync();
			
			for(AudioPlayerServiceInterface client : mClients)
				client.onPlayerPlayLoading();
		} catch (Exception e)
		{
			e.printStackTrace();
			stopForeground(true);
			// If setting the source or preparing throws, the player is reset to idle, the
			// notification is removed and clients get an error.
			mMediaPlayer.reset();
			
			for(AudioPlayerServiceInterface client : mClients)
				client.onPlayerPlayError();
		}
	}
	
	private void stopMediaPlayer()
	{
		if(mMediaPlayer != null)
		{
			// Only a started player is stopped and announced as stopped; a paused or idle player
			// is released without notice.
			if(mMediaPlayer.isStarted())
			{
				mMediaPlayer.stop();
				for(AudioPlayerServiceInterface client : mClients)
					client.onPlayerPlayStop();
			}
			
			mMediaPlayer.release();
		}
		setMediaPlayerCallback(null);
		// stopForeground(true) also takes down the notification.
		stopForeground(true);
	}
	
	/**
	 * Passing null detaches all six listeners; passing the service attaches it to all six.
	 */
	private void setMediaPlayerCallback(AudioPlayerService service)
	{
		if(service == null)
		{
			mMediaPlayer.setOnPreparedListener(null);
			mMediaPlayer.setOnBufferingUpdateListener(null);
			mMediaPlayer.setOnErrorListener(null);
			mMediaPlayer.setOnInfoListener(null);
			mMediaPlayer.setOnCompletionListener(null);
			mMediaPlayer.setOnSeekCompleteListener(null);
		}else
		{
			mMediaPlayer.setOnPreparedListener(service);
			mMediaPlayer.setOnBufferingUpdateListener(service);
			mMediaPlayer.setOnErrorListener(service);
			mMediaPlayer.setOnInfoListener(service);
			mMediaPlayer.setOnCompletionListener(service);
			mMediaPlayer.setOnSeekCompleteListener(service);
		}
	}
	
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		if (mp != null)
		{
			// Starts the player reported by the callback, then sends clients a play-success event.
			mp.start();
			for(AudioPlayerServiceInterface client : mClients)
				client.onPlayerPlaySuccess();
		}
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
	}
	
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// At the end of a track the service leaves the foreground and the player returns to idle,
		// so a new PLAY with a URL is needed.
		stopForeground(true);
		mMediaPlayer.reset();
		for(AudioPlayerServiceInterface client : mClients)
			client.onPlayerPlayCompletion();
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		Util.showStackTrace("AudioPlayerService onError = " + what + "," + extra, true);
		stopForeground(true);
		mMediaPlayer.reset();
		for(AudioPlayerServiceInterface client : mClients)
			client.onPlayerPlayError();
		// Returning true marks the error as handled, so onCompletion is not called afterwards.
		return true;
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra)
	{
		// Returning false leaves every info event unhandled.
		return false;
	}
	
	@Override
	public void onSeekComplete(MediaPlayer mp) 
	{
		// A seek that finishes while the player is not in the started state starts it again.
		// Clients get a play-success event either way.
		if (!mMediaPlayer.isStarted())
		{
			mp.start();
		}
		
		for(AudioPlayerServiceInterface client : mClients)
			client.onPlayerPlaySuccess();
	}
	
	/**
	 * Builds the notification layout: a title and subtitle from the stored audio info, an image
	 * slot, a play/pause button and a close button.
	 */
	private RemoteViews getContentView(Context context, StatefulMediaPlayer.MPStates state) 
	{
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_audio);
		LocalSharePreference lsp = new LocalSharePreference(context, "AUDIO_INFO_DB");
		String thumb 	= null;
		String title 	= (String)lsp.getValue("AUDIO_INFO_TITLE", "");
		String desc 	= (String)lsp.getValue("AUDIO_INFO_DESC", "");
		
		InputStream is = null;
		if(!Util.IsEmpty(thumb).equals(""))
			is = new UrlDBManager(getApplicationContext()).getStream(thumb);
		
		if(is != null)
		{
			CopyInputStream cis 	= new CopyInputStream(is);
			InputStream inputThumb 	= null;
			InputStream inputSample = null;
			try 
			{
				inputThumb	= new ByteArrayInputStream(cis.getByteArray());
				inputSample	= new ByteArrayInputStream(cis.getByteArray());
				
				BitmapOptionManager 	bom 			= new BitmapOptionManager();
				int 					sampleRetio 	= ImageUtil.getSampleSizeCalculation((int)SystemUtil.getPixelByDipID(getApplicationContext(), R.dimen.notification_img_size),
																							 (int)SystemUtil.getPixelByDipID(getApplicationContext(), R.dimen.notification_img_size),
																							 inputSample);
				inputSample.close();
				
				if(sampleRetio > 0)
					bom.setSampleSize(sampleRetio);
				
				Bitmap bmp = BitmapFactory.decodeStream(inputThumb, null, bom.getOption());
				if (bmp != null)
				{
					contentView.setImageViewBitmap(R.id.imgNoti, bmp);
				}
				
				inputThumb.close();	
			} catch (Exception e)
			{
				e.printStackTrace();
				contentView.removeAllViews(R.id.imgNoti);
			}finally
			{
				cis.close();
			}
		}else
		{
			// Without an image stream, the launcher icon fills the image slot.
			contentView.setImageViewResource(R.id.imgNoti, R.drawable.ic_launcher);
		}
		contentView.setTextViewText(R.id.txtTitle, title);
		contentView.setTextViewText(R.id.txtSubTitle, desc);
		
		// In the started state the button shows pause and sends PAUSE. Otherwise it shows play and
		// sends PLAY with no URL, which resumes playback.
		if(state == StatefulMediaPlayer.MPStates.STARTED)
		{
			contentView.setImageViewResource(R.id.btnPlay, R.drawable.btn_status_pause_selector);
			// Both button states use PLAY's value as the request code, so FLAG_UPDATE_CURRENT
			// replaces the extra of one shared PendingIntent instead of creating a second one.
			contentView.setOnClickPendingIntent(R.id.btnPlay, 
												PendingIntent.getService(context, CommonConstant.AUDIO_CONTROL.PLAY.value(), new Intent(context, AudioPlayerService.class).putExtra("SERVICE_AUDIO_CONTROL", CommonConstant.AUDIO_CONTROL.PAUSE.value()), PendingIntent.FLAG_UPDATE_CURRENT));
		}else
		{
			contentView.setImageViewResource(R.id.btnPlay, R.drawable.btn_status_play_selector);
			contentView.setOnClickPendingIntent(R.id.btnPlay, 
												PendingIntent.getService(context, CommonConstant.AUDIO_CONTROL.PLAY.value(), new Intent(context, AudioPlayerService.class).putExtra("SERVICE_AUDIO_CONTROL", CommonConstant.AUDIO_CONTROL.PLAY.value()), PendingIntent.FLAG_UPDATE_CURRENT));
		}
		
		// Using STOP's value as the request code keeps the close intent separate from the
		// play/pause one.
		contentView.setOnClickPendingIntent(R.id.btnClose, 
											PendingIntent.getService(context, CommonConstant.AUDIO_CONTROL.STOP.value(), new Intent(context, AudioPlayerService.class).putExtra("SERVICE_AUDIO_CONTROL", CommonConstant.AUDIO_CONTROL.STOP.value()), PendingIntent.FLAG_UPDATE_CURRENT));
		
		return contentView;
	}
	
	private void updateNotification(StatefulMediaPlayer.MPStates state)
	{
		// mNotificationManager stays null until getAudioNotification has run once, so updates
		// before the first PLAY with a URL are skipped.
		if(mBinder != null && mNotificationManager != null)
		{
			mBuilder.setContent(getContentView(getApplicationContext(), state));
			mNotificationManager.notify(CommonConstant.NOTIFICATION_AUDIO_ID, mBuilder.build());
		}
	}
	
	private Notification getAudioNotification(Context context, StatefulMediaPlayer.MPStates state)
	{
		// Also stores the manager and builder that updateNotification reuses later.
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.ic_launcher)
																		  .setWhen(System.currentTimeMillis())
																		  .setContent(getContentView(getApplicationContext(), state))
																		  .setOngoing(true);
		
		return mBuilder.build();
	}
}
