/*
 * Parses the startup intro settings from JSON into a parcelable bean whose filled fields depend on
 * the intro kind. For video, the constructor fills the image list from popups and the media list
 * from urls. For popup, it fills images plus a tap event and its rectangle. For image, it reads a
 * duration and image urls. Every kind reads the enable flag. The nested enums map server strings
 * and parcel integers to constants, and the rectangle getters return the corners sorted with min
 * and max.
 */
package i2l.app.fandom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import common.lib.utility.JSONParser;
import common.lib.utility.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 스플래시 정보 !
 */

public class BeanStartup implements Parcelable {

	public static enum INTRO_TYPE {
		IMAGE(	1),
		POPUP(	2),
		VIDEO(	3);

		private final int value;

		private INTRO_TYPE(int value) {
			this.value = value;
		}

		public int value() {
			return this.value;
		}

		/**
		 * Any unrecognized string falls back to IMAGE. The argument must not be null, because
		 * equals is called on it.
		 */
		public static INTRO_TYPE fromString(String v) {
			return 	v.equals("image") 	? IMAGE :
					v.equals("popup") 	? POPUP :
							v.equals("video") 	? VIDEO :  IMAGE;
		}

		/**
		 * Unknown integers give null here, unlike fromString.
		 */
		public static INTRO_TYPE fromInteger(int v) {
			switch (v) {
				case 1:
					return IMAGE;
				case 2:
					return POPUP;
				case 3:
					return VIDEO;
				default:
					return null;
			}
		}
	}

	public static enum INTRO_EVENT_TYPE {
		NONE(		1),
		TEL(		2),
		URL(		3);

		private final int value;

		private INTRO_EVENT_TYPE(int value) {
			this.value = value;
		}

		public int value() {
			return this.value;
		}

		/**
		 * The input is passed through Util.IsEmpty before each comparison; any value other than
		 * tel or url gives NONE.
		 */
		public static INTRO_EVENT_TYPE fromString(String v) {
			return 	Util.IsEmpty(v).equals("tel") 	? TEL :
					Util.IsEmpty(v).equals("url") 	? URL : NONE;
		}

		/**
		 * Unknown integers, including 0, return NONE. readFromParcel checks for 0 itself so that a
		 * missing event type comes back as null.
		 */
		public static INTRO_EVENT_TYPE fromInteger(int v) {
			switch (v) {
				case 1:
					return NONE;
				case 2:
					return TEL;
				case 3:
					return URL;
				default:
					return NONE;
			}
		}
	}

	private INTRO_TYPE introType;
	private int duration;

	/**
	 * eventValue and the four coordinates are set only for POPUP intros; other kinds keep null and
	 * 0.
	 */
	private String eventValue;
	private float startXPercent;
	private float startYPercent;
	private float endXPercent;
	private float endYPercent;

	/**
	 * Null unless the intro is a popup.
	 */
	private INTRO_EVENT_TYPE eventType;

	private ArrayList<BeanThumbnail> imgList = new ArrayList<BeanThumbnail>();
	private ArrayList<BeanData> multipartMediaList = new ArrayList<BeanData>();

	private boolean isEnable;

	public BeanStartup() {
	}

	public BeanStartup(Parcel item) {
		this();
		readFromParcel(item);
	}

	public BeanStartup(JSONObject startup) {
		this();
		//common
		introType = INTRO_TYPE.fromString(JSONParser.getJSONString(startup, "type"));
		// introType is never null here because fromString always returns a constant.
		switch (introType) {
			case VIDEO:
				// For video intros the images come from the popups array, while urls holds the
				// videos.
				JSONArray videoPopupUrls = JSONParser.getJSONArray(startup, "popups");
				if (videoPopupUrls != null) {
					for (int i = 0; i < videoPopupUrls.length(); i++) {
						JSONObject thumb = JSONParser.getJSONObject(videoPopupUrls, i);
						imgList.add(new BeanThumbnail(JSONParser.getJSONInteger(thumb, "width"),
								JSONParser.getJSONInteger(thumb, "height"),
								JSONParser.getJSONString(thumb, "url")));
					}
				}

				JSONArray videoUrls = JSONParser.getJSONArray(startup, "urls");
				if (videoUrls != null) {
					for (int i = 0; i < videoUrls.length(); i++) {
						JSONObject media = JSONParser.getJSONObject(videoUrls, i);
						// The five-argument constructor keeps each video's width and height.
						multipartMediaList.add(new BeanMultipartDataMedia(
								JSONParser.getJSONString(media, "type"),
								JSONParser.getJSONString(media, "url"),
								JSONParser.getJSONInteger(media, "width"),
								JSONParser.getJSONInteger(media, "height"),
								JSONParser.getJSONInteger(media, "duration")
						));
					}
				}

				break;
			case POPUP:
				JSONArray popupUrls = JSONParser.getJSONArray(startup, "urls");

				if(popupUrls != null) {
					for(int i = 0; i < popupUrls.length(); i++) {
						JSONObject thumb = JSONParser.getJSONObject(popupUrls, i);
						imgList.add(new BeanThumbnail(JSONParser.getJSONInteger(thumb, "width"),
								JSONParser.getJSONInteger(thumb, "height"),
								JSONParser.getJSONString(thumb, "url")));
					}
				}

				JSONObject eventJson = JSONParser.getJSONObject(startup, "event");
				eventType = INTRO_EVENT_TYPE.fromString(JSONParser.getJSONString(eventJson, "type"));
				eventValue = JSONParser.getJSONString(eventJson, "value");

				JSONObject coordinateJson = JSONParser.getJSONObject(eventJson, "coordinate");
				// Each coordinate is cast from double to float.
				startXPercent = (float)JSONParser.getJSONDouble(JSONParser.getJSONObject(coordinateJson, "start"), "x");
				startYPercent = (float)JSONParser.getJSONDouble(JSONParser.getJSONObject(coordinateJson, "start"), "y");
				endXPercent = (float)JSONParser.getJSONDouble(JSONParser.getJSONObject(coordinateJson, "end"), "x");
				endYPercent = (float)JSONParser.getJSONDouble(JSONParser.getJSONObject(coordinateJson, "end"), "y");

				break;
			default:
                // Only image intros read a duration; popup and video intros keep 0.
                duration = JSONParser.getJSONInteger(startup, "duration");

				JSONArray imageUrls = JSONParser.getJSONArray(startup, "urls");
				if (imageUrls != null) {
					for (int i = 0; i < imageUrls.length(); i++) {
						JSONObject thumb = JSONParser.getJSONObject(imageUrls, i);
						imgList.add(new BeanThumbnail(JSONParser.getJSONInteger(thumb, "width"),
								JSONParser.getJSONInteger(thumb, "height"),
								JSONParser.getJSONString(thumb, "url")));
					}
				}
				break;
		}

		isEnable = JSONParser.getJSONBoolean(startup, "enable");
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// readFromParcel must read these values in this order.
		dest.writeInt(introType.value());
		dest.writeInt(duration);
		dest.writeTypedList(imgList);
		dest.writeTypedList(multipartMediaList);
		// 0 stands for a missing event type. No INTRO_EVENT_TYPE uses 0, so readFromParcel can
		// turn it back into null.
		dest.writeInt(eventType == null ? 0 : eventType.value());
		dest.writeString(eventValue);
		dest.writeFloat(startXPercent);
		dest.writeFloat(startYPercent);
		dest.writeFloat(endXPercent);
		dest.writeFloat(endYPercent);
		// The boolean travels as 1 or 0.
		dest.writeInt(isEnable ? 1 : 0);
	}

	public void readFromParcel(Parcel in) {
        // introType comes back null if the integer matches no kind.
        introType                   = INTRO_TYPE.fromInteger(in.readInt());
		duration				    = in.readInt();
		in.readTypedList(imgList, 	BeanThumbnail.CREATOR);
		in.readTypedList(multipartMediaList, 	BeanData.CREATOR);
		int eventTypeValue = in.readInt();
		eventType = eventTypeValue == 0 ? null : INTRO_EVENT_TYPE.fromInteger(eventTypeValue);
		eventValue = in.readString();
		startXPercent = in.readFloat();
		startYPercent = in.readFloat();
		endXPercent = in.readFloat();
		endYPercent = in.readFloat();
		isEnable = in.readInt() != 0;
	}

	@Override
	public int describeContents() { return 0; }

	public static final Parcelable.Creator<BeanStartup> CREATOR = new Parcelable.Creator<BeanStartup>() {

		@Override
		public BeanStartup createFromParcel(Parcel source) {
			return new BeanStartup(source);
		}

		@Override
		public BeanStartup[] newArray(int size) {
			return new BeanStartup[size];
		}
	};

	public INTRO_TYPE getType() {
		return introType;
	}

	public INTRO_EVENT_TYPE getEventType() {
		return eventType;
	}

	public String getEventValue() {
		return eventValue;
	}

	public int getDuration() {
		return duration;
	}

	public ArrayList<BeanThumbnail> getImage() {
		// An empty list is returned as null; getMedia does the same.
		return imgList != null && imgList.size() > 0 ? imgList : null;
	}

	public ArrayList<BeanData> getMedia() {
		return multipartMediaList != null && multipartMediaList.size() > 0 ? multipartMediaList : null;
	}

	/**
	 * Min and max let the JSON give the corners in either order. For example, with start y 70 and
	 * end y 30, this returns 30 and getEndYPercent returns 70.
	 */
	public float getStartYPercent() {
		return Math.min(startYPercent, endYPercent);
	}

	public float getStartXPercent() {
		return Math.min(startXPercent, endXPercent);
	}

	public float getEndXPercent() {
		return Math.max(startXPercent, endXPercent);
	}

	public float getEndYPercent() {
		return Math.max(startYPercent, endYPercent);
	}

	public boolean getIsEnable() {return isEnable; }

}
