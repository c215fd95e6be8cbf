/*
 * Data entry shared by multipart video and audio items and by startup videos. It stores a type
 * string, a URL, a size and a duration, and parcels them after the BeanData parent's output.
 * readFromParcel takes the five values back in the order writeToParcel writes them.
 */
package i2l.app.fandom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import common.lib.utility.Util;

import i2l.app.fandom.common.FandomConstant;

/**
 * 동영성/음성 의 멀티파트 데이터
 */
public class BeanMultipartDataMedia extends BeanData {

    private String  type;
    private String  url;
    private int     width;
    private int     height;
    private int     duration;

    public BeanMultipartDataMedia(Parcel item) {
        readFromParcel(item);
    }

    /**
     * Used for multipart video and audio entries; width and height keep their default of 0.
     */
    public BeanMultipartDataMedia(String type, String url, int duration) {
        this.type       = type;
        this.url        = url;
        this.duration   = duration;
    }

    /**
     * Used by BeanStartup for video URLs, where the JSON also supplies width and height.
     */
    public BeanMultipartDataMedia(String type, String url, int width, int height, int duration) {
        this.type       = type;
        this.url        = url;
        this.width      = width;
        this.height     = height;
        this.duration   = duration;
    }

    //***** Public Getter *****//
    public String getType() {
        return type;
    }
    public String getUrl() {
        return Util.IsEmpty(url);
    }
    public int getWidth() {
        return width;
    }
    public int getHeight() {
        return height;
    }
    public int getDuration() {
        return duration;
    }

    /**
     * Returns the VIDEO value for every instance, including those built from audio entries.
     */
    @Override
    public int getMultipartType() {
        return FandomConstant.MULTIPART_TYPE.VIDEO.value();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(duration);
    }

    /**
     * The order must match writeToParcel: type, url, width, height, duration.
     */
    public void readFromParcel(Parcel in) {
        type     	= in.readString();
        url      	= in.readString();
        width       = in.readInt();
        height      = in.readInt();
        duration    = in.readInt();
    }

    public static final Parcelable.Creator<BeanMultipartDataMedia> CREATOR = new Parcelable.Creator<BeanMultipartDataMedia>() {

        @Override
        public BeanMultipartDataMedia createFromParcel(Parcel item) {
            return new BeanMultipartDataMedia(item);
        }

        @Override
        public BeanMultipartDataMedia[] newArray(int size) {
            return new BeanMultipartDataMedia[size];
        }
    };

}
