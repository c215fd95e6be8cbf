package i2l.app.fandom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import i2l.app.fandom.common.FandomConstant;

/**
 * Map entry of a multipart post: the "location" lat/lng.
 */
public class BeanMultipartDataMap extends BeanData {

    private double latitude;
    private double longitude;

    public BeanMultipartDataMap(double lat, double lng) {
        this.latitude   = lat;
        this.longitude  = lng;
    }

    public BeanMultipartDataMap(Parcel item) {
        readFromParcel(item);
    }

    @Override
    public int getMultipartType() {
        return FandomConstant.MULTIPART_TYPE.MAP.value();
    }

    //***** Public Getter *****//
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part (type tag) is written first, then the coordinates.
        super.writeToParcel(dest, flags);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    /**
     * Reads only the coordinates; the type tag was consumed by BeanData.getConcreateClass.
     */
    public void readFromParcel(Parcel in) {
        latitude    = in.readDouble();
        longitude   = in.readDouble();
    }

    public static final  Parcelable.Creator<BeanMultipartDataMap> CREATOR = new  Parcelable.Creator<BeanMultipartDataMap>() {

        @Override
        public BeanMultipartDataMap createFromParcel(Parcel item) {
            return new BeanMultipartDataMap(item);
        }

        @Override
        public BeanMultipartDataMap[] newArray(int size) {
            return new BeanMultipartDataMap[size];
        }
    };

}
