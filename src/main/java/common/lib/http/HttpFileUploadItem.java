/*
 * Holds one part of a file upload, either a plain named parameter or a file, with its name, value
 * and path. It crosses process or component boundaries as a Parcelable, with the type written as
 * its int code and turned back into the enum on read.
 */
package common.lib.http;

import android.os.Parcel;
import android.os.Parcelable;

public class HttpFileUploadItem implements Parcelable {
	
	public enum UPLOAD_ITEM_TYPE {
		
		PARAMETER (1),
		FILE (2);
		
		private final int _value;
		
		UPLOAD_ITEM_TYPE(int value) {
			_value = value;
		}
		
		public int value() {
			return _value;
		}
		
		/**
		 * Maps the codes written by writeToParcel back to the enum; any code other than 1 or 2
		 * gives a null type.
		 */
		public static UPLOAD_ITEM_TYPE fromInteger(int value) {
	        switch(value) {
            case 1:
                return PARAMETER;
            case 2:
                return FILE;
	        }
	        
	        return null;
	    }	
	}
	
	private UPLOAD_ITEM_TYPE type;
	private String name;
	private String value;
	private String path;
	
	public HttpFileUploadItem(UPLOAD_ITEM_TYPE type, String name, String value, String path) {
		this.type = type;
		this.name = name;
		this.value = value;
		this.path = path;
	}
	
	public HttpFileUploadItem(Parcel in) {
		readFromParcel(in);
	}
	
	public UPLOAD_ITEM_TYPE getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getPath() {
		return path;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields must be read in the same order writeToParcel writes them: the int type code, then
	 * name, value and path.
	 */
	public void readFromParcel(Parcel in) {
		type = UPLOAD_ITEM_TYPE.fromInteger(in.readInt());
		name = in.readString();
		value = in.readString();
		path = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The type must be set here, because its int code is taken directly from the enum value.
		dest.writeInt(type.value());
		dest.writeString(name);
		dest.writeString(value);
		dest.writeString(path);
	}
	
    /**
     * Required by the Parcelable contract; it rebuilds items through the Parcel constructor and
     * sizes arrays for bulk reads.
     */
    public static final Parcelable.Creator<HttpFileUploadItem> CREATOR = new Parcelable.Creator<HttpFileUploadItem>() {
        public HttpFileUploadItem[] newArray(int size) {
            return new HttpFileUploadItem[size];
        }

        public HttpFileUploadItem createFromParcel(Parcel in) {
            return new HttpFileUploadItem(in);
        }
    };
}
