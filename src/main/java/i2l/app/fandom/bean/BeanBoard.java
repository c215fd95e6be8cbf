/*
 * Describes one board: its id, feature flags, icon, image-icon and banner lists, name,
 * description, type and style enums, and read and write permission levels. The JSON constructor
 * reads each field by key through the setters, and the Parcel constructor restores exactly what
 * writeToParcel wrote, in the same order. isPaid is never read from JSON; it changes only through
 * setPaid or a Parcel.
 */
package i2l.app.fandom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import common.lib.utility.JSONParser;

import i2l.app.fandom.common.FandomConstant.BOARD_TYPE;
import i2l.app.fandom.common.FandomConstant.CONTENT_STYLE;
import i2l.app.fandom.common.FandomConstant.DETAIL_CONTENTS_STYLE;
import i2l.app.fandom.common.FandomConstant.USER_LEVEL;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeanBoard implements Parcelable {

	private long boardIdx;
	private boolean isPaid;
	private boolean mLoginRequired;
	/**
	 * Set from the JSON keys like, comment, rateable, bookmarkable and sharable, in that order.
	 */
	private boolean showLike, showComment, showRating, showBookmark, showShare;
	private boolean isEnforcement;
	/**
	 * The lists are created up front so that the JSON setters and readTypedList can fill them;
	 * their getters return null when a list is empty.
	 */
	private ArrayList<BeanThumbnail> mIconList = new ArrayList<>();
	private ArrayList<BeanThumbnail> mImgIconList = new ArrayList<>();
	private ArrayList<BeanBanner> mBannerList = new ArrayList<>();
	private String name;
	private String desc;
	private BOARD_TYPE type;
	private CONTENT_STYLE ctStyle;
	private DETAIL_CONTENTS_STYLE ctDetailStyle;
	private USER_LEVEL readPermission;
	private USER_LEVEL writePermission;

	public BeanBoard() {
	}

	public BeanBoard(Parcel in) {
		this();
		readFromParcel(in);
	}

	public BeanBoard(JSONObject jsonBoard) {
		this();
		// The board id comes from the JSON key idx.
		setBoardIdx(JSONParser.getJSONLong(jsonBoard, "idx"));
		//////////////////////////////////////////////

		setLoginRequired(JSONParser.getJSONBoolean(jsonBoard, "loginRequired"));
		setShowLike(JSONParser.getJSONBoolean(jsonBoard, "like"));
		setShowComment(JSONParser.getJSONBoolean(jsonBoard, "comment"));
		setShowRating(JSONParser.getJSONBoolean(jsonBoard, "rateable"));
		setShowBookmark(JSONParser.getJSONBoolean(jsonBoard, "bookmarkable"));
		setShowShare(JSONParser.getJSONBoolean(jsonBoard, "sharable"));
		setEnforcement(JSONParser.getJSONBoolean(jsonBoard, "enforcement"));

		setIcon(JSONParser.getJSONArray(jsonBoard, "icons"));
		// Unlike the icon setters, setBanners takes the whole board object and reads its banners
		// array itself.
		setBanners(jsonBoard);

		setImgIcon(JSONParser.getJSONArray(jsonBoard, "imageBoardIcons"));
		setName(JSONParser.getJSONString(jsonBoard, "name"));
		setDesc(JSONParser.getJSONString(jsonBoard, "desc"));
		setType(BOARD_TYPE.fromString(JSONParser.getJSONString(jsonBoard,
				"type")));
		setCtStyle(CONTENT_STYLE.fromString(JSONParser.getJSONString(
				jsonBoard, "style")));
		setCtDetailStyle(DETAIL_CONTENTS_STYLE.fromString(JSONParser
				.getJSONString(jsonBoard, "detailStyle")));

		// Permissions arrive as integers and are converted to USER_LEVEL inside the setters.
		setReadPermission(JSONParser.getJSONInteger(jsonBoard,
				"readPermission"));
		setWritePermission(JSONParser.getJSONInteger(jsonBoard,
				"writePermission"));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes a long, eight flag bytes, three typed lists, two strings and five enum integers;
		// readFromParcel reads the same sequence, so reordering either side shifts every later
		// field. Each enum must be non-null for its value() call.
		dest.writeLong(boardIdx);
		// Booleans are stored as one byte each, 1 or 0, and read back as true when the byte is not
		// 0.
		dest.writeByte((byte) (isPaid ? 1 : 0));
		dest.writeByte((byte) (mLoginRequired ? 1 : 0));
		dest.writeByte((byte) (showLike ? 1 : 0));
		dest.writeByte((byte) (showComment ? 1 : 0));
		dest.writeByte((byte) (showRating ? 1 : 0));
		dest.writeByte((byte) (showBookmark ? 1 : 0));
		dest.writeByte((byte) (showShare ? 1 : 0));
		dest.writeByte((byte) (isEnforcement ? 1 : 0));

		dest.writeTypedList(mIconList);
		dest.writeTypedList(mImgIconList);
		dest.writeTypedList(mBannerList);

		dest.writeString(name);
		dest.writeString(desc);

		dest.writeInt(type.value());
		dest.writeInt(ctStyle.value());
		dest.writeInt(ctDetailStyle.value());
		dest.writeInt(readPermission.value());
		dest.writeInt(writePermission.value());

	}

	public void readFromParcel(Parcel in) {
		boardIdx = in.readLong();
		isPaid = in.readByte() != 0;
		mLoginRequired = in.readByte() != 0;
		showLike = in.readByte() != 0;
		showComment = in.readByte() != 0;
		showRating = in.readByte() != 0;
		showBookmark = in.readByte() != 0;
		showShare = in.readByte() != 0;
		isEnforcement = in.readByte() != 0;

		// The lists are filled in place, which relies on this() having run before readFromParcel
		// in the Parcel constructor.
		in.readTypedList(mIconList, BeanThumbnail.CREATOR);
		in.readTypedList(mImgIconList, BeanThumbnail.CREATOR);
		in.readTypedList(mBannerList, BeanBanner.CREATOR);

		name = in.readString();
		desc = in.readString();

		// Enum fields are rebuilt from their integer values with each type's fromInteger.
		type = BOARD_TYPE.fromInteger(in.readInt());
		ctStyle = CONTENT_STYLE.fromInteger(in.readInt());
		ctDetailStyle = DETAIL_CONTENTS_STYLE.fromInteger(in.readInt());

		readPermission = USER_LEVEL.fromInteger(in.readInt());
		writePermission = USER_LEVEL.fromInteger(in.readInt());

	}

	/**
	 * Lets Android rebuild a BeanBoard from a Parcel through the Parcel constructor.
	 */
	public static final Creator<BeanBoard> CREATOR = new Creator<BeanBoard>() {
		@Override
		public BeanBoard createFromParcel(Parcel in) {
			return new BeanBoard(in);
		}

		@Override
		public BeanBoard[] newArray(int size) {
			return new BeanBoard[size];
		}
	};

	public long getBoardIdx() {
		return boardIdx;
	}

	public void setBoardIdx(long boardIdx) {
		this.boardIdx = boardIdx;
	}

	public boolean isPaid() {
		return isPaid;
	}

	public void setPaid(boolean isPaid) {
		this.isPaid = isPaid;
	}

	public boolean isLoginRequired() {
		return mLoginRequired;
	}

	public void setLoginRequired(boolean loginRequired) {
		this.mLoginRequired = loginRequired;
	}

	public boolean isShowLike() {
		return showLike;
	}

	public void setShowLike(boolean showLike) {
		this.showLike = showLike;
	}

	public boolean isShowComment() {
		return showComment;
	}

	public void setShowComment(boolean showComment) {
		this.showComment = showComment;
	}

	public boolean isShowRating() {
		return showRating;
	}

	public void setShowRating(boolean showRating) {
		this.showRating = showRating;
	}

	public boolean isShowBookmark() {
		return showBookmark;
	}

	public void setShowBookmark(boolean showBookmark) {
		this.showBookmark = showBookmark;
	}

	public boolean isShowShare() {
		return showShare;
	}

	public void setShowShare(boolean showShare) {
		this.showShare = showShare;
	}

	public boolean isEnforcement() {
		return isEnforcement;
	}

	public void setEnforcement(boolean enforcement) {
		this.isEnforcement = enforcement;
	}

	public ArrayList<BeanThumbnail> getIconList() {
		// Returns null rather than an empty list when there are no icons.
		return (mIconList == null || mIconList.size() <= 0) ? null : mIconList;
	}

	/**
	 * A null or empty array adds nothing. Otherwise each entry becomes a BeanThumbnail of width,
	 * height and url, appended to the existing list, so a second call adds duplicates.
	 */
	public void setIcon(JSONArray iconArray) {
		if (iconArray != null && iconArray.length() != 0) {
			for (int i = 0; i < iconArray.length(); i++) {
				JSONObject object = JSONParser.getJSONObject(iconArray, i);
				mIconList.add(new BeanThumbnail(JSONParser.getJSONInteger(
						object, "width"), JSONParser.getJSONInteger(object,
						"height"), JSONParser.getJSONString(object, "url")));
			}
		}
	}

	public ArrayList<BeanThumbnail> getImgIconList() {
		return (mImgIconList == null || mImgIconList.size() <= 0) ? null
				: mImgIconList;
	}

	/**
	 * Builds image-board icons with the same rules as setIcon, into a separate list.
	 */
	public void setImgIcon(JSONArray imgIconArray) {
		if (imgIconArray != null && imgIconArray.length() != 0) {
			for (int i = 0; i < imgIconArray.length(); i++) {
				JSONObject object = JSONParser.getJSONObject(imgIconArray, i);
				mImgIconList.add(new BeanThumbnail(JSONParser.getJSONInteger(
						object, "width"), JSONParser.getJSONInteger(object,
						"height"), JSONParser.getJSONString(object, "url")));
			}
		}
	}

	public ArrayList<BeanBanner> getBanners() {
		return (mBannerList == null || mBannerList.size() <= 0) ? null
				: mBannerList;
	}

	/**
	 * Each banners entry's type, value, title, desc and urls are passed to the BeanBanner JSON
	 * constructor; a missing or empty array leaves the list empty.
	 */
	private void setBanners(JSONObject jsonBoard) {
		JSONArray bannerList = JSONParser.getJSONArray(jsonBoard, "banners");
		if (bannerList != null && bannerList.length() != 0) {
			for (int i = 0; i < bannerList.length(); i++) {
				JSONObject banners = JSONParser.getJSONObject(bannerList, i);

				mBannerList.add(new BeanBanner(JSONParser.getJSONString(banners,
						"type"), JSONParser.getJSONString(banners, "value"),
						JSONParser.getJSONString(banners, "title"), JSONParser
								.getJSONString(banners, "desc"), JSONParser
								.getJSONArray(banners, "urls")));
			}
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public BOARD_TYPE getType() {
		return type;
	}

	public void setType(BOARD_TYPE type) {
		this.type = type;
	}

	public CONTENT_STYLE getCtStyle() {
		return ctStyle;
	}

	public void setCtStyle(CONTENT_STYLE style) {
		this.ctStyle = style;
	}

	public DETAIL_CONTENTS_STYLE getCtDetailStyle() {
		return ctDetailStyle;
	}

	public void setCtDetailStyle(DETAIL_CONTENTS_STYLE ctDetailStyle) {
		this.ctDetailStyle = ctDetailStyle;
	}

	public USER_LEVEL getReadPermission() {
		return readPermission;
	}

	/**
	 * Converts the raw level with USER_LEVEL.fromInteger, so the getter returns the enum, not the
	 * number.
	 */
	public void setReadPermission(int readPermission) {
		this.readPermission = USER_LEVEL.fromInteger(readPermission);
	}

	public USER_LEVEL getWritePermission() {
		return writePermission;
	}

	/**
	 * Uses the same integer-to-USER_LEVEL conversion as the read permission.
	 */
	public void setWritePermission(int writePermission) {
		this.writePermission = USER_LEVEL.fromInteger(writePermission);
	}
}
