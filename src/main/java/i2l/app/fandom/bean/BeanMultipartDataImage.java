/*
 * Data entry for an image item. It stores one URL, reports the IMAGE kind value, and parcels the
 * URL after whatever the BeanData parent writes.
 */
package i2l.app.fandom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import common.lib.utility.Util;

import i2l.app.fandom.common.FandomConstant;

public class BeanMultipartDataImage extends BeanData {

    private String url;

    public BeanMultipartDataImage(Parcel item) {
        readFromParcel(item);
    }

    /**
     * BeanMultipart calls this once for each element of an item's url array.
     */
    public BeanMultipartDataImage(String url) {
        this.url    = url;
    }

    @Override
    public int getMultipartType() {
        return FandomConstant.MULTIPART_TYPE.IMAGE.value();
    }


    //***** Public Getter *****//
    public String getUrl() {
        // The stored url is passed through Util.IsEmpty before being returned.
        return Util.IsEmpty(url);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's writeToParcel runs before the url is appended.
        super.writeToParcel(dest, flags);
        dest.writeString(url);
    }

    /**
     * Reads back only the url string.
     */
    public void readFromParcel(Parcel in) {
        url = in.readString();
    }

    public static final  Parcelable.Creator<BeanMultipartDataImage> CREATOR = new  Parcelable.Creator<BeanMultipartDataImage>() {

        @Override
        public BeanMultipartDataImage createFromParcel(Parcel item) {
            return new BeanMultipartDataImage(item);
        }

        @Override
        public BeanMultipartDataImage[] newArray(int size) {
            return new BeanMultipartDataImage[size];
        }
    };

}
