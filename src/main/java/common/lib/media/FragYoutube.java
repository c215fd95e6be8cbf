/*
 * A YouTube player fragment that initializes the library player with a developer key and loads one
 * video id. When recreated, the key and id come from saved state; otherwise they come from the
 * arguments set by ActYoutubePlayer. They are saved again for the next recreation. The player
 * handed over on success is kept until destroy releases it.
 */
package common.lib.media;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import common.lib.utility.Util;

public class FragYoutube extends YouTubePlayerSupportFragment implements YouTubePlayer.OnInitializedListener
{
	private YouTubePlayer 	player;
	private String 			devKey;
	private String 			videoId;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Util.log("onCreate");
		
		if(savedInstanceState != null)
		{
			devKey 	= savedInstanceState.getString("DEVELOPER_KEY");
			videoId = savedInstanceState.getString("YOUTUBE_ID");
		}else
		{
			devKey 	= getArguments().getString("DEVELOPER_KEY");
			videoId = getArguments().getString("YOUTUBE_ID");
		}
		
		// Initialization is asynchronous; its result arrives in onInitializationSuccess or
		// onInitializationFailure on this fragment.
		initialize(devKey, this);
	}
	

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		bundle.putString("DEVELOPER_KEY", 	devKey);
		bundle.putString("YOUTUBE_ID", 		videoId);
	}

	@Override
	public void onDestroy()
	{
		Util.log("onDestroy");
		if(player != null)
		{
			// Releases the player and clears the reference so it is not used after the fragment
			// goes away.
			player.release();
			player = null;
		}
		super.onDestroy();
	} 
	
	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult)
	{
		Util.log("onInitializationFailure = ");
		// No player is kept after a failure, so onDestroy has nothing to release.
		player = null;
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored)
	{
		Util.log("onInitializationSuccess = " + wasRestored + ", " + videoId);
		this.player = player;
		// A restored player resumes its previous video, so the video is loaded only on a fresh
		// start. loadVideo also begins playback.
		if(!wasRestored && videoId != null)
			player.loadVideo(videoId);
	}
}
