/*
 * Carries a cafe's index, name, description and icons, filled from a server JSON object or from a
 * Parcel. The JSON path reads the scalar fields directly and hands the "icons" array to setIcon.
 * writeToParcel and readFromParcel must stay in step: index, name, description, then the typed
 * icon list.
 */
package i2l.app.fandom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import common.lib.utility.JSONParser;
import common.lib.utility.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeanCafe implements Parcelable {

	public BeanCafe() {
	}

	public BeanCafe(Parcel in) {
		this();
		readFromParcel(in);
	}

	public BeanCafe(JSONObject jObj) {
		this();
		mIdx = JSONParser.getJSONLong(jObj, "idx");
		mName = JSONParser.getJSONString(jObj, "name");
		mDesc = JSONParser.getJSONString(jObj, "desc");
		setIcon(jObj);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mIdx);
		dest.writeString(mName);
		dest.writeString(mDesc);
		dest.writeTypedList(mIconList);
	}

	public void readFromParcel(Parcel in) {
		mIdx = in.readLong();
		mName = in.readString();
		mDesc = in.readString();
		// The icons are read into the list that the field initializer created. Java runs field
		// initializers before the constructor body, so the list already exists when the parcel
		// constructor calls this.
		in.readTypedList(mIconList, BeanThumbnail.CREATOR);
	}

	public static final Parcelable.Creator<BeanCafe> CREATOR = new Parcelable.Creator<BeanCafe>() {
		@Override
		public BeanCafe[] newArray(int size) {
			return new BeanCafe[size];
		}

		@Override
		public BeanCafe createFromParcel(Parcel in) {
			return new BeanCafe(in);
		}
	};

	// 카페명
	private String						mName;

	// 카페설명
	private String						mDesc;

	// 카페 인덱스
	private long						mIdx;

	// 아이콘
	private ArrayList<BeanThumbnail>	mIconList		= new ArrayList<BeanThumbnail>();

	private void setIcon(JSONObject app) {
		JSONArray icons = JSONParser.getJSONArray(app, "icons");

		// Each icon element becomes a BeanThumbnail built from its width, height and url. A
		// missing or empty array leaves the list empty.
		if (icons != null && icons.length() != 0) {
			for (int i = 0; i < icons.length(); i++) {
				JSONObject icon = JSONParser.getJSONObject(icons, i);

				mIconList.add(new BeanThumbnail(JSONParser.getJSONInteger(icon, "width"),JSONParser.getJSONInteger(icon, "height"),JSONParser.getJSONString(icon, "url")));

			}
		}
	}

	public long getIdx() {
		return mIdx;
	}

	public String getName() {
		return Util.IsEmpty(mName);
	}

	public String getDesc() {
		return Util.IsEmpty(mDesc);
	}

	public ArrayList<BeanThumbnail> getIconList() {

		// Returns null instead of an empty list, so callers must null-check before iterating.
		if (mIconList != null && mIconList.size() > 0) {
			return mIconList;
		} else {
			return null;
		}
	}
}
