/*
 * Keeps two process-wide flags for whether the active network is Wi-Fi or another connected type,
 * refreshed by checkNetwork on each received broadcast or direct call. After each refresh a
 * registered callback runs whenever any network is connected, not only when the state changes.
 */
package common.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReceiver extends BroadcastReceiver
{
	//네트워크 연결 상태
	public static boolean NETWORK_MOBILE = false;
	/**
	 * Both flags are written only by checkNetwork, and at most one of them is true at a time.
	 */
	public static boolean NETWORK_WIFI = false;
 
	public interface NetworkConnectedCallBack
	{
		void onNetworkConnected();  
	}
	
	/**
	 * Single static slot; setting a new callback replaces the old one, and null turns notification
	 * off.
	 */
	private static NetworkConnectedCallBack onNetworkConnectedCallBack;
	public static void setNetworkConnectedCallBack(NetworkConnectedCallBack callBack)
	{
		onNetworkConnectedCallBack = callBack;
	}
	
	/**
	 * @return 네트워크가 연결 되어있으면 true <br>
	 * Mobile OR Wifi
	 */
	private static final boolean isConnected()
	{
		if (NETWORK_MOBILE || NETWORK_WIFI)
			return true; 
		else 
			return false;
	}
 
	public static void checkNetwork(Context context)
	{
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conn.getActiveNetworkInfo();
		
		// WIFI 데이터 네트워크가 연결된 경우
		if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected())
		{
			NETWORK_WIFI = true;
			NETWORK_MOBILE = false;
		}
		// 그 밖의 데이터 네트워크가 연결된 경우
		else if (networkInfo != null && networkInfo.isConnected())
		{
			// Any connected type other than Wi-Fi, not only cellular, is counted as mobile.
			NETWORK_MOBILE = true;
			NETWORK_WIFI = false;
		}
		// 데이터 네트워크가 연결되지 않은 경우
		else
		{
			NETWORK_MOBILE = false;
			NETWORK_WIFI = false;
		}
		
		if(onNetworkConnectedCallBack != null)
		{
			if(isConnected())
				onNetworkConnectedCallBack.onNetworkConnected();
		}
	}
 
	@Override
	public void onReceive(Context context, Intent intent)
	{
		checkNetwork(context);
	}
 
}
