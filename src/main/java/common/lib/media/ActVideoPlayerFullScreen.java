/*
 * Plays one video full screen from a URL and an optional start position passed in the launching
 * intent. onCreate wires up the custom video view, starts loading and shows a spinner;
 * onVideoPrepared hides the spinner and seeks to the saved position. A playback error or normal
 * completion closes the activity, and orientation changes are passed on to the view so it can lay
 * itself out.
 */
package common.lib.media;

import android.common.lib.R;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;

public class ActVideoPlayerFullScreen extends FragmentActivity implements VideoViewCustom.IVideoPrepared
{
	private VideoViewCustom mVideoView;
	private String mUrl;
	private int mPosition;
	private ProgressBar mProgressBar;
	
	private boolean mLandscape;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_screen_video);
		
		mVideoView = (VideoViewCustom) findViewById(R.id.videoView);
		mProgressBar = (ProgressBar) findViewById(R.id.progressLoading);
		// Sets the starting orientation; later changes arrive through onConfigurationChanged.
		mLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		
		Intent intent = getIntent();
		mUrl = intent.getStringExtra("VIDEO_INFO_URL");
		// This offset goes to seekTo once the video is prepared. A missing extra gives 0, which
		// means play from the start.
		mPosition = intent.getIntExtra("VIDEO_INFO_POSITION", 0);
		
		// The callback is registered before startVideo so onVideoPrepared can reach this activity
		// when loading finishes.
		mVideoView.setCallback(this);
		MediaController mc = new MediaController(this);
		mVideoView.setMediaController(mc);
		mVideoView.setLandscape(mLandscape);
		mVideoView.startVideo(mUrl);
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_video), Toast.LENGTH_SHORT).show();
				finish();
				// Returning true marks the error as handled, so the player does not also call the
				// completion listener.
				return true;
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				finish();
			}
		});
		mProgressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(mVideoView != null)
		{
			mVideoView.stopPlayback();
			mVideoView = null;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		mLandscape = (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation);
		mVideoView.setLandscape(mLandscape);
	}

	@Override
	public void onVideoPrepared()
	{
		mProgressBar.setVisibility(View.GONE);
		// Only a positive offset triggers a seek. For example, 0 or a negative extra leaves
		// playback at the view's own starting point.
		if(mPosition > 0)
			mVideoView.seekTo(mPosition);
	}
}
