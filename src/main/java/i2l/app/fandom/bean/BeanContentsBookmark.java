/*
 * Wraps a bookmarked content item together with the bookmark's own idx and a tagIdx. It is parsed
 * from a JSON object whose contents key holds the item, and it is parcelled with the item nested
 * inside. The Parcel constructor reads idx, tagIdx and then the nested BeanContent, which matches
 * the order that writeToParcel writes them.
 */
package i2l.app.fandom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import common.lib.utility.JSONParser;

import org.json.JSONObject;

public class BeanContentsBookmark implements Parcelable{
	
	private long idx;
	private long tagIdx;
	private BeanContent contents;
	
	public BeanContentsBookmark(){
		super();
	}
	
	public BeanContentsBookmark(JSONObject object){
		this();
		
		idx = JSONParser.getJSONLong(object, "idx");
		tagIdx = JSONParser.getJSONLong(object, "tagIdx");
		// The nested item goes through BeanContent's JSON constructor, which also builds that
		// item's thumbnails, parts and user.
		contents = new BeanContent(JSONParser.getJSONObject(object, "contents"));
	}

	protected BeanContentsBookmark(Parcel in) {
		this();
		
		idx = in.readLong();
		tagIdx = in.readLong();
		// The item was written with writeParcelable, so it is read back with BeanContent's class
		// loader.
		contents = in.readParcelable(BeanContent.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(idx);
		dest.writeLong(tagIdx);
		dest.writeParcelable(contents, flags);
	}

	public static final Creator<BeanContentsBookmark> CREATOR = new Creator<BeanContentsBookmark>() {
		@Override
		public BeanContentsBookmark createFromParcel(Parcel in) {
			return new BeanContentsBookmark(in);
		}

		@Override
		public BeanContentsBookmark[] newArray(int size) {
			return new BeanContentsBookmark[size];
		}
	};

	public long getIdx() {
		return idx;
	}

	public long getTagIdx() {
		return tagIdx;
	}

	public BeanContent getContents() {
		return contents;
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("idx=").append(idx);
		sb.append("\ntagIdx=").append(tagIdx);
		// Delegates to contents.toString(), so contents must be non-null here; the no-arg
		// constructor leaves it null.
		sb.append("\ncontents=").append(contents.toString());
		
		return sb.toString();
	}
}
