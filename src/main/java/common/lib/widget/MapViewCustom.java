/*
 * FrameLayout that hosts a SupportMapFragment showing one titled marker at a stored position.
 * setInitialize stores the position and title, then either reapplies them to the existing fragment
 * or adds a new fragment into this view's id and waits for onMapReady; both paths end in setMap.
 * setViewSize only stores a size that setMap applies later, so it has to be called before setMap
 * runs to take effect. Touch down and up are reported to an optional listener before normal
 * dispatch.
 */
package common.lib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import common.lib.utility.Util;

public class MapViewCustom extends FrameLayout implements OnMapReadyCallback {

	private SupportMapFragment fragMap;
	private double latitude;
	private double longitude;
	private String title;
	private int mapHegit;
	private int mapWidth;
	private OnMapDispatchListener listener;
	
	public interface OnMapDispatchListener{
		public void onMapTouchDown();
		public void onMapTouchUp();
	}

	@SuppressLint("NewApi")
	public MapViewCustom(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public MapViewCustom(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MapViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapViewCustom(Context context) {
		super(context);
	}
	
	public void setInitialize(FragmentManager fm, double latitute, double longitude, String title){
		this.latitude = latitute;
		this.longitude = longitude; 
		this.title = title;
		// Reuse needs both a fragment tagged with this class name in the manager and a fragment
		// held by this view; otherwise a new one is added.
		if(fm.findFragmentByTag(this.getClass().getName()) != null && fragMap != null){
			Util.log("setInitialize reuse map");
			setMap();
		}else{
			Util.log("setInitialize new map");
			GoogleMapOptions options = new GoogleMapOptions().liteMode(true);
			fragMap = SupportMapFragment.newInstance();
			fragMap.getMapAsync(this);
			FragmentTransaction ft = fm.beginTransaction();
			// The view needs an id to serve as the fragment's container; commitAllowingStateLoss
			// also runs after the host's state is saved.
			ft.add(getId(), fragMap, this.getClass().getName());
			ft.commitAllowingStateLoss();

		}
	}
	
	public void setViewSize(int width, int height){
		Util.log("setMapSize " + width + ", " + height);
		mapHegit = height;
		mapWidth = width;
	}

	public void setMapDispatchTouchListener(OnMapDispatchListener listener){
		this.listener = listener;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			if(listener != null){
				listener.onMapTouchDown();
			}
			break;
		case MotionEvent.ACTION_UP:
			if(listener != null){
				listener.onMapTouchUp();
			}
			break;
		}
		// The listener only observes; the event is always passed on and the result comes from the
		// normal dispatch.
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onMapReady(final GoogleMap map) {
		Util.log("onMapReady");
		setMap();
	}
	
	private void setMap(){
		Util.log("setMap = "+latitude+", "+longitude);
		// getMap gives null until the map is ready, and then nothing is applied until onMapReady
		// calls back.
		if(fragMap != null && fragMap.getMap() != null){
			GoogleMap map = fragMap.getMap();
			// The stored size is applied to the fragment's view only when both sides are positive.
			if(mapWidth > 0 && mapHegit > 0){
				fragMap.getView().getLayoutParams().width = mapWidth;
				fragMap.getView().getLayoutParams().height = mapHegit;
				fragMap.getView().invalidate();
				fragMap.getView().requestLayout();
				
			}
			LatLng location = new LatLng(latitude, longitude);
			UiSettings setting = map.getUiSettings();
			setting.setCompassEnabled(false);
			setting.setMyLocationButtonEnabled(false);
			setting.setZoomControlsEnabled(false);
			
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 13));
			// Each setMap call clears the earlier marker first, so the map shows only the stored
			// position.
			map.clear();
			map.addMarker(new MarkerOptions().title(title).position(location));
			Util.log("setMap 1");
		}
	}
}
