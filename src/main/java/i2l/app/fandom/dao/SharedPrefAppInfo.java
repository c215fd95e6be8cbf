/*
 * Wraps one LocalSharePreference store named APP_INFO_DB with typed getters and setters for app
 * settings: notification switches, registration identifiers, the stored app version and a
 * first-launch flag. Every setter and remover commits at once, and every getter passes a default
 * to getValue and casts the result to the expected type. Per-cafe settings share the same store by
 * appending the cafe index to a fixed key prefix.
 */
package i2l.app.fandom.dao;

import android.content.Context;

import common.lib.db.LocalSharePreference;

public class SharedPrefAppInfo {
	
	/**
	 * Lazily created singleton. The context of the first call builds it, and contexts passed in
	 * later calls are ignored.
	 */
	public static SharedPrefAppInfo mInstance = null;	

	public static SharedPrefAppInfo getInstance( Context context ) {
		if( mInstance == null ) {
			mInstance = new SharedPrefAppInfo( context );
		}
		
		return mInstance;
	}
	
	private LocalSharePreference mAppInfoDB;	
	
	public SharedPrefAppInfo( Context context) {
		mAppInfoDB = new LocalSharePreference( context, "APP_INFO_DB");	
	}
	
	////////////////////////////////////////////////////////
	// set and get & remove
	
	public void setNotificationNetwork( boolean serviceOn ) {
		mAppInfoDB.addValueEditor( "NOTIFICATION_NETWORK", serviceOn);
		mAppInfoDB.commit();
	}
	
	/**
	 * true is the default handed to getValue, unlike the per-cafe switches, which default to
	 * false.
	 */
	public boolean getNotificationNetwork( ) {
		boolean ret = true;
		ret = (Boolean)mAppInfoDB.getValue( "NOTIFICATION_NETWORK", ret );
		return ret;
	}
	
	public void removeNotificationNetwork( ) {
		mAppInfoDB.removeValue( "NOTIFICATION_NETWORK" );
		mAppInfoDB.commit();
	}
	
	////////////////////////////////////////////////////
	// + for GCM control for each cafe
	
	public void setNotificationGCM( boolean serviceOn, long cafeIdx ) {
		// The key is a prefix plus the cafe index, so cafe 7 gives NOTIFICATION_PUSH7 and each
		// cafe has its own switch. PUSH_NEW_CT and PUSH_CMT_LIK use the same scheme.
		mAppInfoDB.addValueEditor( "NOTIFICATION_PUSH" + cafeIdx, serviceOn);
		mAppInfoDB.commit();
	}
	
	/**
	 * false is the default handed to getValue for this per-cafe switch.
	 */
	public boolean getNotificationGCM( long cafeIdx ) {
		boolean ret = false;
		ret = (Boolean)mAppInfoDB.getValue( "NOTIFICATION_PUSH" + cafeIdx, ret );
		return ret;
	}
	
	public void setPushNewContents( boolean push, long cafeIdx) {
		mAppInfoDB.addValueEditor( "PUSH_NEW_CT" + cafeIdx, push );
		mAppInfoDB.commit();
	}
	
	public boolean getPushNewContents( long cafeIdx) {
		boolean ret = false;
		ret = (Boolean)mAppInfoDB.getValue( "PUSH_NEW_CT" + cafeIdx, ret);
		return ret;
	}
	
	public void setPushCmtLike( boolean push, long cafeIdx) {
		mAppInfoDB.addValueEditor( "PUSH_CMT_LIK" + cafeIdx, push );
		mAppInfoDB.commit();
	}
	
	public boolean getPushCmtLike( long cafeIdx) {
		boolean ret = false;
		ret = (Boolean)mAppInfoDB.getValue( "PUSH_CMT_LIK" + cafeIdx, ret);
		return ret;
	}

	public void setGCMEndpoinArn( String endpointArn ) {
		mAppInfoDB.addValueEditor( "SERVER_ENDPOINTARN", endpointArn );
		mAppInfoDB.commit();
	}
	
	public String getGCMEndpoinArn() {
		String ret = "";
		ret = (String)mAppInfoDB.getValue( "SERVER_ENDPOINTARN", ret );
		return ret;
	} 
	
	public void removeGCMEndpoinArn() {
		mAppInfoDB.removeValue( "SERVER_ENDPOINTARN" );
		mAppInfoDB.commit();		
	}	
	
	public void setDeviceId( String deviceid ) {
		mAppInfoDB.addValueEditor( "DEVICE_ID", deviceid );
		mAppInfoDB.commit();
	}
	
	public String getDeviceId() {
		String ret = "";
		ret = (String)mAppInfoDB.getValue( "DEVICE_ID", ret );
		return ret;		
	} 
	
	public void removeDeviceId() {
		mAppInfoDB.removeValue( "DEVICE_ID" );
		mAppInfoDB.commit();		
	}

	public void setGCMRegId( String registrationId ) {
		mAppInfoDB.addValueEditor( "GCM_REG_ID", registrationId);
		mAppInfoDB.commit();
	}
	
	public String getGCMRegId() {
		String ret = "";
		ret = (String)mAppInfoDB.getValue( "GCM_REG_ID", ret );
		return ret;		
	}
	
	public void removeGCMRegId() {
		mAppInfoDB.removeValue( "GCM_REG_ID" );
		mAppInfoDB.commit();		
	}
	
	public void setAppVersion( int appVersion ) {
		mAppInfoDB.addValueEditor( "PROPERTY_APP_VERSION", appVersion);
		mAppInfoDB.commit();
	}
	
	public int getAppVersion() {
		// Integer.MIN_VALUE is the default passed, letting callers tell an unset version apart
		// from a stored one.
		int ret = Integer.MIN_VALUE;
		ret = (Integer)mAppInfoDB.getValue( "PROPERTY_APP_VERSION", ret );
		return ret;		
	}
	
	public void removeAppVersion() {
		mAppInfoDB.removeValue( "PROPERTY_APP_VERSION" );
		mAppInfoDB.commit();		
	}
	
	/**
	 * Writes false, so after the first call getFirstBegan, whose default is true, reports that the
	 * app has started before. Nothing here sets the flag back to true.
	 */
	public void setFirstBeginApp( ) {
		mAppInfoDB.addValueEditor( "APP_FIRST_BEGIN", false );
		mAppInfoDB.commit();
	}
	
	public boolean getFirstBegan( ) {
		boolean ret = true;
		ret = (Boolean)mAppInfoDB.getValue( "APP_FIRST_BEGIN", ret );
		return ret;			
	}

}
