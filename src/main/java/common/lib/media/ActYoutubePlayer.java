/*
 * Hosts a YouTube player fragment for one video id, using a developer key passed in the intent.
 * After recreation the id and key come from the saved state; otherwise they come from the intent.
 * onSaveInstanceState stores them again so a rebuilt activity finds them. If either is empty, the
 * activity closes with a toast. Otherwise it checks that the YouTube service is available and
 * places a FragYoutube, given the same two values as arguments, into the main container.
 */
package common.lib.media;

import android.common.lib.R;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;

import common.lib.utility.Util;

public class ActYoutubePlayer extends FragmentActivity
{
	private FragYoutube fragYoutube;
	
	private String videoId;
	private String devKey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Util.log("onCreate");
		setContentView(R.layout.youtube_player);
		
		if(savedInstanceState != null)
		{
			videoId = savedInstanceState.getString("YOUTUBE_ID");
			devKey 	= savedInstanceState.getString("DEVELOPER_KEY");
		}else
		{
			videoId = getIntent().getStringExtra("YOUTUBE_ID");
			devKey 	= getIntent().getStringExtra("DEVELOPER_KEY");
		}
		
		// Util.IsEmpty(...).equals("") is the emptiness test used throughout. If either value
		// fails it, setup stops here.
		if(Util.IsEmpty(videoId).equals("") || Util.IsEmpty(devKey).equals(""))
		{
			// the developer key itself is never written to the log
			Util.showStackTrace("videoId = " + videoId + ", devKey = " + (Util.IsEmpty(devKey).equals("") ? "" : "***") + " is empty", true);
			// finish only schedules the close, so the toast on the next line is still shown.
			finish();
			Toast.makeText(this, "Invalid youtube video", Toast.LENGTH_SHORT).show();
		}else
		{
			// The fragment is added whatever this check reports; the check only shows a dialog or
			// a toast to the user.
			checkYouTubeApi();
			
			fragYoutube = new FragYoutube();
			Bundle bundle = new Bundle();
			bundle.putString("YOUTUBE_ID", 		videoId);
			bundle.putString("DEVELOPER_KEY", 	devKey);
			fragYoutube.setArguments(bundle);
			
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.mainContainer, fragYoutube, fragYoutube.getClass().getName());
			// Allowing state loss lets the commit go through even after state was saved, at the
			// cost that this transaction may not be kept if the activity is killed.
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	protected void onDestroy()
	{
		Util.log("onDestroy");
		super.onDestroy();
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) 
	{
        super.onSaveInstanceState(outState);
        outState.putString("YOUTUBE_ID", 	videoId);
        outState.putString("DEVELOPER_KEY", devKey);
    }
	
	private void checkYouTubeApi(){
        YouTubeInitializationResult errorReason = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(this);
       
        if (errorReason.isUserRecoverableError()) {
            // A recoverable error gets the library's own dialog, which reports back with request
            // code 1.
            errorReason.getErrorDialog(this, 1).show();
        } else if (errorReason != YouTubeInitializationResult.SUCCESS) {
            // error_player is a format string whose single placeholder takes the error's name.
            String errorMessage = String.format(getString(R.string.error_player), errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        } 
    }
}
