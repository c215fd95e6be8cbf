/*
 * Holds one banner (type, value, title, description and a list of thumbnails), built either from
 * JSON fields or from a Parcel. writeToParcel and readFromParcel must keep the same order: type as
 * an int, three strings, then the typed thumbnail list.
 */
package i2l.app.fandom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import common.lib.utility.JSONParser;

import i2l.app.fandom.common.FandomConstant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeanBanner implements Parcelable {

	private FandomConstant.BANNER_TYPE type;
	private String value;
	private String title;
	private String desc;
	private ArrayList<BeanThumbnail> urls = new ArrayList<BeanThumbnail>();

	public BeanBanner() {
	};

	public BeanBanner(Parcel in) {
		this();
		readFromParcel(in);
	}

	/**
	 * The type string is mapped through BANNER_TYPE.fromString, and each entry of urls becomes a
	 * BeanThumbnail of width, height and url; a null urls array leaves the list empty.
	 */
	public BeanBanner(String type, String vlaue, String title, String desc, JSONArray urls) {
		this();
		this.type = FandomConstant.BANNER_TYPE.fromString(type);
		this.value = vlaue;
		this.title = title;
		this.desc = desc;

		for (int i = 0; urls != null && i < urls.length(); i++) {
			JSONObject mJsonObject = JSONParser.getJSONObject(urls, i);
			this.urls.add(new BeanThumbnail(JSONParser.getJSONInteger(mJsonObject, "width"), JSONParser.getJSONInteger(mJsonObject, "height"), JSONParser
					.getJSONString(mJsonObject, "url")));
		}

	}

	public FandomConstant.BANNER_TYPE getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public ArrayList<BeanThumbnail> getUrlList() {
		// Gives null instead of an empty list when there are no thumbnails, so callers such as the
		// bookmark list's banner code test for null.
		return (urls == null || urls.size() <= 0) ? null : urls;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The type is written as its integer value, so it must be set by this point;
		// readFromParcel maps it back with fromInteger.
		dest.writeInt(type.value());
		dest.writeString(value);
		dest.writeString(title);
		dest.writeString(desc);
		dest.writeTypedList(urls);
	}

	public void readFromParcel(Parcel in) {
		type = FandomConstant.BANNER_TYPE.fromInteger(in.readInt());
		value = in.readString();
		title = in.readString();
		desc = in.readString();
		// Reads into the list created when the field was set up, which is why the Parcel
		// constructor calls this() first.
		in.readTypedList(urls, BeanThumbnail.CREATOR);
	}

	public static final Parcelable.Creator<BeanBanner> CREATOR = new Parcelable.Creator<BeanBanner>() {
		@Override
		public BeanBanner createFromParcel(Parcel in) {
			return new BeanBanner(in);
		}

		@Override
		public BeanBanner[] newArray(int size) {
			return new BeanBanner[size];
		}
	};

	@Override
	public String toString() {
		// for debug
		StringBuilder mStringBuilder = new StringBuilder();
		mStringBuilder.append("* BeanBanner \n");
		mStringBuilder.append("type = " + type.toString() + "\n");
		mStringBuilder.append("value = " + value + "\n");
		mStringBuilder.append("title = " + title + "\n");
		mStringBuilder.append("desc = " + desc + "\n");
		for (int i = 0; i < urls.size(); i++) {
			mStringBuilder.append(urls.get(i).toString());
		}
		return mStringBuilder.toString();
	}
}
