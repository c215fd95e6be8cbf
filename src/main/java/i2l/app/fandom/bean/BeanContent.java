/*
 * Holds one board content item, built either from a server JSON object or from a Parcel, and
 * written back to a Parcel so it can pass between Android components. The JSON constructor fills
 * the scalar fields through the setters, then appends thumbnails and multipart entries to lists
 * created with the object. writeToParcel and readFromParcel must handle the fields in the same
 * order, the nested lists and the user object included. The title, description and time getters
 * pass their values through Util.IsEmpty, and the thumbnail getter returns null instead of an
 * empty list.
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

public class BeanContent implements Parcelable{
	
	private long boardIdx;
	private long idx;
	private FandomConstant.CONTENT_TYPE type;
	private String title;
	private String desc;
	private int price;
	private String url;
	private float rating;
	private int comment;
	private int like;
	private boolean liked;
	private String time;
	private String scheduleStartDate;
	private String scheduleEndDate;
	/**
	 * Initialised here so that setThumbnailList and readTypedList always have a list to fill;
	 * setThumbnailList only appends to it.
	 */
	private ArrayList<BeanThumbnail> thumbnailList = new ArrayList<BeanThumbnail>();
	/**
	 * Initialised the same way for the multipart entries; getParts hands out this live list, not a
	 * copy.
	 */
	private ArrayList<BeanMultipart> parts = new ArrayList<BeanMultipart>();
	private BeanUserInfo userInfo;
	
	public BeanContent(){
		super();
	}
	
	public BeanContent(JSONObject contents){
		this();
		setIdx(JSONParser.getJSONLong(contents, "idx"));
		setBoardIdx(JSONParser.getJSONLong(contents, "boardIdx"));
		setThumbnailList(JSONParser.getJSONArray(contents, "thumbnails"));
		setType(JSONParser.getJSONString(contents, "type"));
		setTitle(JSONParser.getJSONString(contents, "title"));
		setDesc(JSONParser.getJSONString(contents, "desc"));
		setPrice(JSONParser.getJSONInteger(contents, "price"));
		// Rating arrives as a double and setRating narrows it to float, so 4.123456789 is kept as
		// about 4.1234565.
		setRating(JSONParser.getJSONDouble(contents, "rating"));
		setComment(JSONParser.getJSONInteger(contents, "comment"));
		setLike(JSONParser.getJSONInteger(contents, "like"));
		setLiked(JSONParser.getJSONBoolean(contents, "liked"));		
		setUrl(JSONParser.getJSONString(contents, "url"));
		setScheduleStartDate(JSONParser.getJSONString(JSONParser.getJSONObject(contents, "schedule"), "startdate"));
		setScheduleEndDate(JSONParser.getJSONString(JSONParser.getJSONObject(contents, "schedule"), "enddate"));
		setTime(JSONParser.getJSONString(contents, "pubdate"));
		// userInfo is built from whatever the user lookup returns; how a missing user object is
		// handled is up to BeanUserInfo.
		userInfo = new BeanUserInfo(JSONParser.getJSONObject(contents, "user"));
		

		JSONArray parts = JSONParser.getJSONArray(contents, "parts");
		BeanMultipart multipart;
		// With no parts array the list stays empty; otherwise each element becomes one
		// BeanMultipart, in array order.
		if(parts != null){
			for(int j=0;j<parts.length();j++){
				multipart = new BeanMultipart(JSONParser.getJSONObject(parts, j));
				this.parts.add(multipart);
			}
		}
	}
	
	public BeanContent(Parcel in){
        this();
        readFromParcel(in);
    }
 
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	
    	// This order is the wire format: readFromParcel must read the same types in the same
    	// order, so a field added to one method has to go at the same spot in the other.
    	dest.writeLong(idx);
    	dest.writeLong(boardIdx);
    	// The type enum is sent as its int value, so type must be set before parceling, and
    	// CONTENT_TYPE.fromInteger has to accept every value() it can produce.
    	dest.writeInt(type.value());
    	dest.writeString(title);
    	dest.writeString(desc);
    	dest.writeInt(price);
    	dest.writeString(url);
    	dest.writeFloat(rating);
    	dest.writeInt(comment);
    	dest.writeInt(like);
    	// The boolean goes as one byte, 1 or 0; readFromParcel treats any non-zero byte as true.
    	dest.writeByte((byte) (liked?1:0));
    	dest.writeString(time);
    	dest.writeString(scheduleStartDate);
    	dest.writeString(scheduleEndDate);
    	dest.writeTypedList(thumbnailList);
    	
    	// writeParcelable stores the class name with the object, which is why readFromParcel
    	// passes BeanUserInfo's class loader.
    	dest.writeParcelable(userInfo, flags);
    	dest.writeTypedList(parts);
    }
    
    public void readFromParcel(Parcel in){
    	
    	idx = in.readLong();
    	boardIdx = in.readLong();
    	type = FandomConstant.CONTENT_TYPE.fromInteger(in.readInt());
    	title = in.readString();
    	desc = in.readString();
    	price = in.readInt();
    	url = in.readString();
    	rating = in.readFloat();
    	comment = in.readInt();
    	like = in.readInt();
    	liked = in.readByte() != 0;
    	time = in.readString();
    	scheduleStartDate = in.readString();
    	scheduleEndDate = in.readString();
    	// Fills the list created at field initialisation, using each element's CREATOR.
    	in.readTypedList(thumbnailList, BeanThumbnail.CREATOR);

    	userInfo = in.readParcelable(BeanUserInfo.class.getClassLoader());
    	
    	in.readTypedList(parts, BeanMultipart.CREATOR);
    }
     
    public static final Parcelable.Creator<BeanContent> CREATOR = new Parcelable.Creator<BeanContent>(){

		@Override
		public BeanContent createFromParcel(Parcel in) {
			return new BeanContent(in);
		}

		@Override
		public BeanContent[] newArray(int size) {
			return new BeanContent[size];
		}
    	
    };
    
	public long getIdx() {
		return idx;
	}

	public void setIdx(long idx) {
		this.idx = idx;
	}
	
	public long getBoardIdx() {
		return boardIdx;
	}

	public void setBoardIdx(long idx) {
		this.boardIdx = idx;
	}

	public FandomConstant.CONTENT_TYPE getType() {
		return type;
	}

	public void setType(String type) {
		// Stores the enum mapped from the JSON string, so this setter takes a String while getType
		// returns the enum.
		this.type = FandomConstant.CONTENT_TYPE.fromString(type);
	}

	public String getTitle() {
		// Returns the stored title passed through Util.IsEmpty rather than the raw field, unlike
		// getUrl and the schedule getters.
		return Util.IsEmpty(title);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return Util.IsEmpty(desc);
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = (float)rating;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int commentCnt) {
		this.comment = commentCnt;
	}

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}
	
	public boolean getLiked(){
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public String getTime() {
		return Util.IsEmpty(time);
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getScheduleStartDate() {
		return scheduleStartDate;
	}

	public void setScheduleStartDate(String scheduleStartDate) {
		this.scheduleStartDate = scheduleStartDate;
	}

	public String getScheduleEndDate() {
		return scheduleEndDate;
	}

	public void setScheduleEndDate(String scheduleendDate) {
		this.scheduleEndDate = scheduleendDate;
	}

	public ArrayList<BeanThumbnail> getThumbnailList() {
		// Returns null rather than an empty list when there are no thumbnails, so callers must
		// check for null; getParts does not do this.
		return (thumbnailList != null && thumbnailList.size() > 0)?thumbnailList:null;
	}

	public void setThumbnailList(JSONArray iconArray){
		// Null or empty input leaves the list unchanged. Each call appends, so calling it twice
		// with the same array duplicates every thumbnail.
		if(iconArray == null || iconArray.length() == 0)return;
		
		for(int i = 0;i < iconArray.length();i++){
			JSONObject icon = JSONParser.getJSONObject(iconArray, i);
			// Each thumbnail keeps only the width, height and url of its JSON object.
			thumbnailList.add(new BeanThumbnail(	JSONParser.getJSONInteger(icon, "width"),
													JSONParser.getJSONInteger(icon, "height"),
													JSONParser.getJSONString(icon, "url")));
		}
	}
	
	public BeanUserInfo getUserInfo(){
		return userInfo;
	}
	
	public ArrayList<BeanMultipart> getParts() {
		return parts;
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
