/*
 * Parcelable value for one image size, written and read in the fixed order width, height, url.
 */
package i2l.app.fandom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import common.lib.utility.Util;

/**
 * One size of an image (width, height, url) as sent by the server in thumbnail/icon lists.
 */
public class BeanThumbnail implements Parcelable {

	private int width;
	private int height;
	private String url;

	public BeanThumbnail(int width, int height, String url) {
		this.width = width;
		this.height = height;
		this.url = url;
	}

	public BeanThumbnail(Parcel in) {
		readFromParcel(in);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getUrl() {
		return Util.IsEmpty(url);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match readFromParcel exactly. Swapping two writes would make the reader
		// assign values to the wrong fields.
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeString(url);
	}

	/**
	 * Fills the existing fields in place, and the Parcel constructor relies on it to set all
	 * three.
	 */
	public void readFromParcel(Parcel in) {
		width = in.readInt();
		height = in.readInt();
		url = in.readString();
	}

	public static final Parcelable.Creator<BeanThumbnail> CREATOR = new Parcelable.Creator<BeanThumbnail>() {
		@Override
		public BeanThumbnail createFromParcel(Parcel in) {
			return new BeanThumbnail(in);
		}

		@Override
		public BeanThumbnail[] newArray(int size) {
			return new BeanThumbnail[size];
		}
	};

	@Override
	public String toString() {
		// Prints the raw url field, not the getUrl result, and ends with a newline so that
		// concatenated entries appear one per line.
		return "* BeanThumbnail width = " + width + ", height = " + height + ", url = " + url + "\n";
	}
}
