/*
 * Data entry for a link item. It keeps the single tag string from the item JSON, reports the LINK
 * kind value, and parcels that string after the BeanData parent's output.
 */
package i2l.app.fandom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import common.lib.utility.Util;

import i2l.app.fandom.common.FandomConstant;

public class BeanMultipartDataLink extends BeanData {

    private String url;

    /**
     * The argument may be whatever JSONParser returned for a missing tag; it is stored as given.
     */
    public BeanMultipartDataLink(String url) {
        this.url    = url;
    }

    public BeanMultipartDataLink(Parcel item) {
        readFromParcel(item);
    }

    @Override
    public int getMultipartType() {
        return FandomConstant.MULTIPART_TYPE.LINK.value();
    }

    //***** Public Getter *****//
    public String getUrl() {
        // Returned through Util.IsEmpty rather than raw.
        return Util.IsEmpty(url);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
    }

    public void readFromParcel(Parcel in) {
        url = in.readString();
    }

    public static final  Parcelable.Creator<BeanMultipartDataLink> CREATOR = new  Parcelable.Creator<BeanMultipartDataLink>() {

        @Override
        public BeanMultipartDataLink createFromParcel(Parcel item) {
            return new BeanMultipartDataLink(item);
        }

        @Override
        public BeanMultipartDataLink[] newArray(int size) {
            return new BeanMultipartDataLink[size];
        }
    };

}
