/*
 * Parcelable composer row whose UPLOAD_LIST_TYPE is fixed at construction, while title, desc and
 * path are filled in through setters and read back through Util.IsEmpty.
 */
package i2l.app.fandom.content.extra;

import android.os.Parcel;
import android.os.Parcelable;

import common.lib.utility.Util;

import i2l.app.fandom.common.FandomConstant.UPLOAD_LIST_TYPE;

/**
 * One row of the post composer. path holds a file path (photo, video) or the YouTube text.
 */
public class UploadListItem implements Parcelable {

	/**
	 * Only the constructors set this and there is no setter, so a row never changes kind.
	 */
	private UPLOAD_LIST_TYPE type;
	private String title;
	private String desc;
	private String path;

	public UploadListItem(UPLOAD_LIST_TYPE type) {
		this.type = type;
	}

	public UploadListItem(Parcel in) {
		// The type travels by name: UPLOAD_LIST_TYPE.fromInteger swaps TEXT and TEXT_DESC.
		type = UPLOAD_LIST_TYPE.valueOf(in.readString());
		// These reads follow writeToParcel's order: type name, title, desc, then path.
		title = in.readString();
		desc = in.readString();
		path = in.readString();
	}

	public UPLOAD_LIST_TYPE getType() {
		return type;
	}

	public String getTitle() {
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

	public String getPath() {
		return Util.IsEmpty(path);
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The enum is written by name, so valueOf on the reading side throws
		// IllegalArgumentException for any string that is not a constant name.
		dest.writeString(type.name());
		dest.writeString(title);
		dest.writeString(desc);
		dest.writeString(path);
	}

	public static final Parcelable.Creator<UploadListItem> CREATOR = new Parcelable.Creator<UploadListItem>() {
		@Override
		public UploadListItem createFromParcel(Parcel in) {
			return new UploadListItem(in);
		}

		@Override
		public UploadListItem[] newArray(int size) {
			return new UploadListItem[size];
		}
	};
}
