/*
 * Data entry for a text item that holds no fields of its own. It reports the TEXT kind value,
 * writes only what the BeanData parent writes, and reads nothing back in readFromParcel.
 */
package i2l.app.fandom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import i2l.app.fandom.common.FandomConstant;

public class BeanMultipartDataText extends BeanData {

    /**
     * BeanMultipart creates one of these for every text item.
     */
    public BeanMultipartDataText() {}

    public BeanMultipartDataText(Parcel item) {
        readFromParcel(item);
    }

    @Override
    public int getMultipartType() {
        return FandomConstant.MULTIPART_TYPE.TEXT.value();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public void readFromParcel(Parcel in) {
    }

    public static final  Parcelable.Creator<BeanMultipartDataText> CREATOR = new  Parcelable.Creator<BeanMultipartDataText>() {

        @Override
        public BeanMultipartDataText createFromParcel(Parcel item) {
            return new BeanMultipartDataText(item);
        }

        @Override
        public BeanMultipartDataText[] newArray(int size) {
            return new BeanMultipartDataText[size];
        }
    };

}
