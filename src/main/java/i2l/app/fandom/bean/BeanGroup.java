/*
 * Holds a group's profile and app settings, parsed from a JSON response string or restored from a
 * Parcel. The string constructor reads the body object: the name, description and phone come from
 * it, and the app colours, texts, list type, share URL, banners and startup screens come from its
 * appInfo object. Banners and startup entries are appended to lists created with the object, and
 * startup entries only when they carry the required values. writeToParcel and readFromParcel must
 * keep the same field order, and the two colour getters fall back to fixed defaults.
 */
package i2l.app.fandom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import common.lib.utility.JSONParser;
import common.lib.utility.Util;

import i2l.app.fandom.common.FandomConstant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeanGroup implements Parcelable{

	private long	mIdx;
	private String	mName;
	private String	mDesc;
	private String	mTel;
	private String	mAppColor;
	private String 	mAppTxtColor;
	private String	mAppDistribute;
	private String	mAppName;
	private String	mAppDesc;
	private String	mAppVersion;
	private String	mAppSupport;
	/**
	 * Parsed from appInfo.type and parcelled last, as its enum int.
	 */
	private FandomConstant.APP_LIST_TYPE mAppListType;
	private String 	mShareUrl;
	private FandomConstant.NAVIGATION_STYLE mNaviStyle;
	
	private ArrayList<BeanBanner> 	mBannerList = new ArrayList<BeanBanner>();
	private ArrayList<BeanStartup> 	mStartupList = new ArrayList<BeanStartup>();
	
	public BeanGroup(){
		super();
	}
	
	public BeanGroup(Parcel in){
        this();
        readFromParcel(in);
    }
	
	/**
	 * Declared to throw Exception, so callers must handle a failure while the group is built from
	 * the string.
	 */
	public BeanGroup(String groupInfo) throws Exception{
		this();
		
		JSONObject jsonGroupInfo = JSONParser.getJSONObject(groupInfo);
		// Every field below is read from the body object, not from the top level of the response.
		jsonGroupInfo = JSONParser.getJSONObject(jsonGroupInfo, "body");
		
		mIdx = JSONParser.getJSONLong(jsonGroupInfo, "idx");
		mName = JSONParser.getJSONString(jsonGroupInfo, "name");
		mDesc = JSONParser.getJSONString(jsonGroupInfo, "desc");
		mTel=JSONParser.getJSONString(jsonGroupInfo, "tel");
		// appInfo is looked up again for each field; a key missing from it leaves the field at
		// whatever JSONParser returns.
		mAppColor = JSONParser.getJSONString(JSONParser.getJSONObject(jsonGroupInfo, "appInfo"),"color");;
		mAppTxtColor = JSONParser.getJSONString(JSONParser.getJSONObject(jsonGroupInfo, "appInfo"),"textColor");
		mAppDistribute = JSONParser.getJSONString(JSONParser.getJSONObject(jsonGroupInfo, "appInfo"),"distribute");
		mAppName = JSONParser.getJSONString(JSONParser.getJSONObject(jsonGroupInfo, "appInfo"),"name");;
		mAppDesc = JSONParser.getJSONString(JSONParser.getJSONObject(jsonGroupInfo, "appInfo"),"desc");
		mAppVersion = JSONParser.getJSONString(JSONParser.getJSONObject(jsonGroupInfo, "appInfo"),"version");
		mAppSupport = JSONParser.getJSONString(JSONParser.getJSONObject(jsonGroupInfo, "appInfo"),"support");
		mAppListType = FandomConstant.APP_LIST_TYPE.fromString(JSONParser.getJSONString(JSONParser.getJSONObject(jsonGroupInfo, "appInfo"),"type"));
		mShareUrl = JSONParser.getJSONString(JSONParser.getJSONObject(jsonGroupInfo, "appInfo"),"shareUrl");
		
		setBanners(jsonGroupInfo);
		setIntroImage(jsonGroupInfo);
		
		//현재 그룹에서는 이 값이 고정이다.
		mNaviStyle = FandomConstant.NAVIGATION_STYLE.SLIDE;
    }
	
	@Override
    public void writeToParcel(Parcel dest, int flags) {
    	
    	// This order is the wire format, with mAppDistribute ahead of mAppColor unlike the field
    	// declarations; readFromParcel must read the same types in the same order.
    	dest.writeLong(mIdx);
		dest.writeString(mName);
		dest.writeString(mDesc);
		dest.writeString(mTel);
		dest.writeString(mAppDistribute);
		dest.writeString(mAppName);;
		dest.writeString(mAppDesc);
		dest.writeString(mAppVersion);
		dest.writeString(mAppSupport);
		dest.writeString(mAppColor);
		dest.writeString(mAppTxtColor);
		dest.writeString(mShareUrl);
		dest.writeTypedList(mBannerList);
		dest.writeTypedList(mStartupList);
		// Both enums are written as int values, so mNaviStyle and mAppListType must be set before
		// parceling; the string constructor always sets mNaviStyle.
		dest.writeInt(mNaviStyle.value());
		dest.writeInt(mAppListType.value());
		
    }

    public void readFromParcel(Parcel in){
    	
    	mIdx = in.readLong();
    	mName = in.readString();
    	mDesc = in.readString();
    	mTel = in.readString();
    	mAppDistribute = in.readString();
    	mAppName = in.readString();
    	mAppDesc = in.readString();
    	mAppVersion = in.readString();
    	mAppSupport = in.readString();
    	mAppColor = in.readString();
    	mAppTxtColor = in.readString();
    	mShareUrl = in.readString();
    	
    	// Each list is filled through its element type's CREATOR, in the order the lists were
    	// written.
    	in.readTypedList(mBannerList, BeanBanner.CREATOR);
    	in.readTypedList(mStartupList, BeanStartup.CREATOR);
    	
    	mNaviStyle = FandomConstant.NAVIGATION_STYLE.fromInteger(in.readInt());
    	mAppListType = FandomConstant.APP_LIST_TYPE.fromInteger(in.readInt());
    }
     
    public static final Parcelable.Creator<BeanGroup> CREATOR = new Parcelable.Creator<BeanGroup>(){

		@Override
		public BeanGroup createFromParcel(Parcel in) {
			return new BeanGroup(in);
		}

		@Override
		public BeanGroup[] newArray(int size) {
			return new BeanGroup[size];
		}
    	
    };
	
	private void setBanners(JSONObject jsonGroupInfo){
		// Reads appInfo.banners. A null or empty array leaves mBannerList unchanged; otherwise
		// each element becomes one BeanBanner built from its type, value, title, desc and urls.
		JSONArray bannerList = JSONParser.getJSONArray(JSONParser.getJSONObject(jsonGroupInfo, "appInfo"), "banners");

		if(bannerList == null || bannerList.length() == 0)return;
		for(int i = 0;i < bannerList.length();i++){
			JSONObject banners = JSONParser.getJSONObject(bannerList, i);
			mBannerList.add(new BeanBanner(JSONParser.getJSONString(banners, "type"),
											JSONParser.getJSONString(banners, "value"),
											JSONParser.getJSONString(banners, "title"),
											JSONParser.getJSONString(banners, "desc"),
											JSONParser.getJSONArray(banners,"urls")));

		}
	}
	
	private void setIntroImage(JSONObject jsonGroupInfo) {
		
		//커스터마이징의 최초 인트로 정보를 가지고 온다. 
		JSONArray IntroList = JSONParser.getJSONArray(JSONParser.getJSONObject(jsonGroupInfo, "appInfo"), "startup");
		
		if(IntroList == null || IntroList.length() == 0) return;
		  
		 for(int j = 0; j < IntroList.length(); j++){
			 	// For example, an IMAGE entry with an image and duration 0 is skipped, while a
			 	// non-IMAGE entry with an image and duration 0 is kept.
			 	BeanStartup startup = new BeanStartup(JSONParser.getJSONObject(IntroList, j));
				
			 	if( startup.getType() == BeanStartup.INTRO_TYPE.IMAGE ) {
			 		//Image의 유무와 Duration 유무는 필수항목으로 처리한다. 필수값이 없으면 추가하지 않는다.
	   				if( startup.getImage() != null && startup.getDuration() > 0 ) {
	   					mStartupList.add(startup);
	   				}
			 	}
			 	else if( startup.getImage() != null ){ //다른 타입은 Image만 있으면 추가한다.
			 		mStartupList.add(startup);
			 	}
		  	}
	}

	public long getIdx() {
		return mIdx;
	}

	public String getName() {
		return mName;
	}

	public String getDesc() {
		return mDesc;
	}
	
	public String getTel(){
		return mTel;
	}
	
	public String getAppDistribute() {
		return mAppDistribute;
	}

	public String getAppName() {
		return mAppName;
	}

	public String getAppDesc() {
		return mAppDesc;
	}

	public String getAppVersion() {
		return mAppVersion;
	}

	public String getAppSupport() {
		return mAppSupport;
	}

	public String getAppColor() {
		// When Util.IsEmpty gives an empty string the default "#F05B3D" is returned; any other
		// value is returned unchanged, and nothing checks that it is a colour.
		if(Util.IsEmpty(mAppColor).equals("")) return "#F05B3D";
		else return mAppColor;
	}

	public String getAppTxtColor() {
		// The same fallback rule applies here, with "#FFFFFF" as the text colour default.
		if(Util.IsEmpty(mAppTxtColor).equals("")) return "#FFFFFF";
		else return mAppTxtColor;
	}

	public String getShareUrl() {
		return mShareUrl;
	}
	
	public ArrayList<BeanBanner> getBannerList() {
		// Returns null instead of an empty list, so callers must check for null; getStartupList
		// follows the same rule.
		return (mBannerList != null && mBannerList.size() > 0)?mBannerList:null;
	}
	
	public ArrayList<BeanStartup> getStartupList() {
		return (mStartupList != null && mStartupList.size() > 0)?mStartupList:null;
	}
	
	public FandomConstant.NAVIGATION_STYLE getNaviStyle(){
		return mNaviStyle;
	}

	public FandomConstant.APP_LIST_TYPE getAppListType() {
		return mAppListType;
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
