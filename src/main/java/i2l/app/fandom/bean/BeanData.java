/*
 * Abstract base for multipart data, which tags each parcel with its multipart type so that one
 * CREATOR can rebuild the right subclass. writeToParcel writes the type int first.
 * getConcreateClass reads that int, maps it through MULTIPART_TYPE and calls the matching
 * subclass's Parcel constructor on the rest of the parcel.
 */
package i2l.app.fandom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import i2l.app.fandom.common.FandomConstant;

public abstract class BeanData implements Parcelable{

	public abstract int getMultipartType();
	
	public BeanData(){
		super();
	}
	
	/**
	 * Reads nothing, because getConcreateClass has already consumed the type int before any
	 * subclass constructor runs.
	 */
	public BeanData(Parcel in){
		this();
	}
	
	@Override
    public int describeContents() {
        return 0;
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getMultipartType());
	}
	
	public static final Parcelable.Creator<BeanData> CREATOR = new Parcelable.Creator<BeanData>(){

		@Override
		public BeanData createFromParcel(Parcel in) {
			
			return getConcreateClass(in);
		}

		@Override
		public BeanData[] newArray(int size) {
			return new BeanData[size];
		}
    	
    };
	
	public static BeanData getConcreateClass(Parcel source){
		
		int type = source.readInt();
		
		FandomConstant.MULTIPART_TYPE multi = FandomConstant.MULTIPART_TYPE.fromInteger(type);

		BeanData data = null;
		
		switch(multi){

			case TEXT:
				data = new BeanMultipartDataText(source);
				break;
				
			case IMAGE:
				data = new BeanMultipartDataImage(source);
				break;
				
			case YOUTUBE:
				data = new BeanMultipartDataYoutube(source);
				break;
				
			case LINK:		
				data = new BeanMultipartDataLink(source);
				break;
				
			case MAP:
				data = new BeanMultipartDataMap(source);
				break;
				
			// VIDEO and AUDIO share one media class.
			case VIDEO:
			case AUDIO:
				data = new BeanMultipartDataMedia(source);
				break;
				
			// Unmapped types give null, so createFromParcel can return null.
			default:
				data = null;
				break;
		}
		
		return data;
	}	
}
