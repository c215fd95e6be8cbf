/*
 * Holds a board index together with the content items posted to it, built either from a server
 * JSON object or from an Android Parcel. The JSON constructor reads "idx" and then turns each
 * element of the "contents" array into a BeanContent. The Parcel constructor and writeToParcel
 * must keep the same field order, the index first and then the typed list, so that a bean survives
 * being passed through an Intent or Bundle.
 */
package i2l.app.fandom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import common.lib.utility.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeanBoardWithContents implements Parcelable {

	private long					idx					= 0;
	private ArrayList<BeanContent>	contentsList		= new ArrayList<BeanContent>();

	public BeanBoardWithContents() {
	}

	public BeanBoardWithContents(JSONObject postAll) {
		this();
		idx = JSONParser.getJSONLong(postAll, "idx");
		setContentsList(postAll);
	}

	protected BeanBoardWithContents(Parcel in) {
		this();
		idx = in.readLong();
		// This replaces the empty list made by the field initializer with a new list read from the
		// parcel, with the items in the order writeTypedList wrote them.
		contentsList = in.createTypedArrayList(BeanContent.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(idx);
		dest.writeTypedList(contentsList);
	}

	public static final Parcelable.Creator<BeanBoardWithContents>	CREATOR			= new Parcelable.Creator<BeanBoardWithContents>() {
																						@Override
																						public BeanBoardWithContents createFromParcel(Parcel in) {
																							return new BeanBoardWithContents(in);
																						}

																						@Override
																						public BeanBoardWithContents[] newArray(int size) {
																							return new BeanBoardWithContents[size];
																						}
																					};

	public long getIdx() {
		return idx;
	}

	public void setIdx(long idx) {
		this.idx = idx;
	}

	public ArrayList<BeanContent> getContentsList() {
		// An empty list is reported as null, so callers must check for null rather than for size
		// zero.
		if (contentsList != null && contentsList.size() > 0) {
			return contentsList;
		} else {
			return null;
		}
	}

	private void setContentsList(JSONObject object) {
		JSONArray arrayContents = JSONParser.getJSONArray(object, "contents");
		// A missing or empty "contents" array leaves the list empty. Otherwise each element is
		// appended in array order, so index 0 of the JSON becomes the first item.
		if (arrayContents != null && arrayContents.length() > 0) {
			for (int i = 0; i < arrayContents.length(); i++) {
				JSONObject jsonContents = JSONParser.getJSONObject(arrayContents, i);
				contentsList.add(new BeanContent(jsonContents));
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("idx=").append(idx);
		sb.append(", ").append("contentsCount=").append(contentsList.size());
		return sb.toString();
	}
}
