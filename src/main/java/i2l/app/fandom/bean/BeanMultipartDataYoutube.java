package i2l.app.fandom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import common.lib.utility.Util;

import i2l.app.fandom.common.FandomConstant;

/**
 * YouTube entry of a multipart post. The id is the video id from the post JSON "tag".
 */
public class BeanMultipartDataYoutube extends BeanData {

    private String id;

    public BeanMultipartDataYoutube(String id) {
        this.id     = id;
    }

    public BeanMultipartDataYoutube(Parcel item) {
        readFromParcel(item);
    }

    @Override
    public int getMultipartType() {
        return FandomConstant.MULTIPART_TYPE.YOUTUBE.value();
    }

    //***** Public Getter *****//
    public String getId() {
        return Util.IsEmpty(id);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part (type tag) is written first, then the id.
        super.writeToParcel(dest, flags);
        dest.writeString(id);
    }

    /**
     * Reads only the id; the type tag was consumed by BeanData.getConcreateClass.
     */
    public void readFromParcel(Parcel in) {
        id = in.readString();
    }

    public static final  Parcelable.Creator<BeanMultipartDataYoutube> CREATOR = new  Parcelable.Creator<BeanMultipartDataYoutube>() {

        @Override
        public BeanMultipartDataYoutube createFromParcel(Parcel item) {
            return new BeanMultipartDataYoutube(item);
        }

        @Override
        public BeanMultipartDataYoutube[] newArray(int size) {
            return new BeanMultipartDataYoutube[size];
        }
    };

}
