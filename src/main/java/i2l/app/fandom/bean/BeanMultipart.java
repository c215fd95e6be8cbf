/*
 * Turns one multipart item from JSON into a parcelable bean. The bean holds an id, a kind, a
 * title, a description, a thumbnail list and a list of kind-specific data entries. The JSON
 * constructor first fills the plain fields and the thumbnails, then picks one private setter by
 * the parsed kind. Each setter appends BeanData subclasses to the shared data list. writeToParcel
 * and readFromParcel move the same six values in the same order, so a change to one must be
 * mirrored in the other.
 */
package i2l.app.fandom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import common.lib.utility.JSONParser;
import common.lib.utility.Util;

import i2l.app.fandom.common.FandomConstant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeanMultipart implements Parcelable {

	private long idx;
	private FandomConstant.MULTIPART_TYPE type;
	private String title;
	private String desc;

	/**
	 * Never reassigned in this class; setThumbnail and readFromParcel only add to it.
	 */
	private ArrayList<BeanThumbnail> thumbnails = new ArrayList<BeanThumbnail>();			// 썸네일 정보 리스트!
	/**
	 * Entries come from one subclass chosen by the item kind. TEXT, LINK and YOUTUBE add exactly
	 * one entry, IMAGE, AUDIO and VIDEO add one per array element, and MAP adds one or none.
	 */
	private ArrayList<BeanData> multipartData = new ArrayList<BeanData>(); 				// 멀티 파트 데이터 정보 리스트!

	public BeanMultipart() {
	}

	public BeanMultipart(Parcel item) {
		readFromParcel(item);
	}

	public BeanMultipart(JSONObject multipart) {
		idx = JSONParser.getJSONLong(multipart, "idx");
		type = FandomConstant.MULTIPART_TYPE.fromString(JSONParser.getJSONString(multipart,"type"));
		title = JSONParser.getJSONString(multipart,"title");
		desc = JSONParser.getJSONString(multipart,"desc");

		setThumbnail(JSONParser.getJSONArray(multipart, "thumbnails"));

		// Kinds not listed here leave the data list empty, so getUrls returns null for them.
		switch (type) {
			case TEXT:
				setTextUrlBean();
				break;
			case IMAGE:
				setImageUrlBean(JSONParser.getJSONArray(multipart, "urls"));
				break;
			case AUDIO:
				setAudioUrlBean(JSONParser.getJSONArray(multipart, "urls"));
				break;
			case VIDEO:
				setVideoUrlBean(JSONParser.getJSONArray(multipart, "urls"));
				break;
			case LINK:
				setLinkUrlBean(JSONParser.getJSONString(multipart, "tag"));
				break;
			case YOUTUBE:
				setYoutubeUrlBean(JSONParser.getJSONString(multipart, "tag"));
				break;
			case MAP:
				setMapBean(JSONParser.getJSONObject(multipart, "location"));
				break;
			default:

				break;
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(idx);
		// The kind travels as its integer value and is restored through fromInteger.
		dest.writeInt(type.value());
		dest.writeString(title);
		dest.writeString(desc);
		dest.writeTypedList(thumbnails);
		dest.writeTypedList(multipartData);
	}

	public void readFromParcel(Parcel in) {
		idx = in.readLong();
		type = FandomConstant.MULTIPART_TYPE.fromInteger(in.readInt());
		title = in.readString();
		desc = in.readString();
		in.readTypedList(thumbnails, BeanThumbnail.CREATOR);
		in.readTypedList(multipartData, BeanData.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<BeanMultipart> CREATOR = new Parcelable.Creator<BeanMultipart>() {

		@Override
		public BeanMultipart createFromParcel(Parcel source) {
			return new BeanMultipart(source);
		}

		@Override
		public BeanMultipart[] newArray(int size) {
			return new BeanMultipart[size];
		}
	};

	//***** Public Getter *****//
	public long getIdx() { return idx; }
	public FandomConstant.MULTIPART_TYPE getType() { return type; }
	public String getTitle() {
		return Util.IsEmpty(title);
	}
	public String getDesc() {
		return Util.IsEmpty(desc);
	}
	public ArrayList<BeanThumbnail> getThumbnails() {
		// An empty list is reported as null, so callers must null-check rather than test the size;
		// getUrls follows the same rule.
		return thumbnails != null && thumbnails.size() > 0 ? thumbnails : null;
	}
	public ArrayList<? extends BeanData> getUrls() {
		return multipartData != null && multipartData.size() > 0 ? multipartData : null;
	}

	//***** Private Setter *****//
	private void setVideoUrlBean(JSONArray videoUrls) {
		if (videoUrls == null) return;
		for (int i = 0; i < videoUrls.length(); i++) {
			String type 	= JSONParser.getJSONString(JSONParser.getJSONObject(videoUrls,i), "type");
			String url  	= JSONParser.getJSONString(JSONParser.getJSONObject(videoUrls,i), "url");
			int duration 	= JSONParser.getJSONInteger(JSONParser.getJSONObject(videoUrls,i), "duration");

			BeanMultipartDataMedia beanUrl = new BeanMultipartDataMedia(type, url, duration);

			multipartData.add(beanUrl);
		}
	}

	/**
	 * Builds the same media bean as the video setter, so an audio entry's getMultipartType also
	 * reports the VIDEO value.
	 */
	private void setAudioUrlBean(JSONArray audioUrls) {
		if (audioUrls == null) return;
		for (int i = 0; i < audioUrls.length(); i++) {
			String type 	= JSONParser.getJSONString(JSONParser.getJSONObject(audioUrls, i), "type");
			String url  	= JSONParser.getJSONString(JSONParser.getJSONObject(audioUrls, i), "url");
			int duration 	= JSONParser.getJSONInteger(JSONParser.getJSONObject(audioUrls, i), "duration");

			BeanMultipartDataMedia beanUrl = new BeanMultipartDataMedia(type, url, duration);

			multipartData.add(beanUrl);
		}
	}

	/**
	 * Adds one entry even when the tag string is missing.
	 */
	private void setLinkUrlBean(String link) {
		BeanMultipartDataLink beanUrl = new BeanMultipartDataLink(link);
		multipartData.add(beanUrl);
	}

	/**
	 * The text entry carries no fields; it only makes getUrls non-null for text items.
	 */
	private void setTextUrlBean() {
		BeanMultipartDataText beanUrl = new BeanMultipartDataText();
		multipartData.add(beanUrl);
	}

	private void setImageUrlBean(JSONArray imgUrls) {
		if(imgUrls != null) {
			for (int i = 0; i < imgUrls.length(); i++) {
				String url = JSONParser
						.getJSONString(JSONParser.getJSONObject(imgUrls, i),
								"url");

				BeanMultipartDataImage beanUrl = new BeanMultipartDataImage(url);

				multipartData.add(beanUrl);
			}
		}
	}

	/**
	 * getDouble throws when lat or lng is absent or not numeric. The exception is printed and no
	 * entry is added, so a bad location leaves the data list empty.
	 */
	private void setMapBean(JSONObject mapObject){
		if (mapObject != null) {
			try {
				double lat = mapObject.getDouble("lat");
				double lng = mapObject.getDouble("lng");
				BeanMultipartDataMap map = new BeanMultipartDataMap(lat, lng);
				multipartData.add(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setYoutubeUrlBean(String youtube) {
		BeanMultipartDataYoutube beanUrl = new BeanMultipartDataYoutube(youtube);
		multipartData.add(beanUrl);
	}

	/**
	 * Each element gives the width, height and url of one BeanThumbnail, kept in array order.
	 */
	private void setThumbnail(JSONArray thumnailList) {

		if (thumnailList != null) {
			for (int i = 0; i < thumnailList.length(); i++) {
				int width 	= JSONParser.getJSONInteger(JSONParser.getJSONObject( thumnailList,i),"width");
				int height 	= JSONParser.getJSONInteger(JSONParser.getJSONObject( thumnailList,i),"height");
				String url 	= JSONParser.getJSONString(JSONParser.getJSONObject( thumnailList,i),"url");

				BeanThumbnail beanThumb = new BeanThumbnail(width, height, url);
				thumbnails.add(beanThumb);
			}
		}
	}

}
