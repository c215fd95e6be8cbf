package i2l.app.fandom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import common.lib.utility.JSONParser;
import common.lib.utility.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 유저 정보 클래스
 */
public class BeanUserInfo implements Parcelable {

	private long idx; // fandom 계정에 대한 idx 정보
	private String email; // 이메일
	private String nickname; // 닉네임
	/**
	 * Created up front so setThumbnailList and readFromParcel can add to it without a null check.
	 */
	private ArrayList<BeanThumbnail> thumbnailList = new ArrayList<BeanThumbnail>(); // 상태별 thumbnail 이미지

	/**
	 * 생성자
	 */
	public BeanUserInfo() {

	}

	/**
	 * 생성자
	 * 
	 * @param contents 유저 정보가 들어 있는 JSON object
	 */
	public BeanUserInfo(JSONObject contents) {
		// idx 값
		this.idx = JSONParser.getJSONLong(contents, "idx");
		// email
		this.email = JSONParser.getJSONString(contents, "email");
		// nickname
		this.nickname = JSONParser.getJSONString(contents, "nickname");
		// thumbnail
		this.setThumbnailList(JSONParser.getJSONArray(contents, "thumbnails"));
	}

	/**
	 * 생성자
	 * 
	 */
	public BeanUserInfo(Parcel in) {
		readFromParcel(in);
	}

	public static final Creator<BeanUserInfo> CREATOR = new Creator<BeanUserInfo>() {
		public BeanUserInfo[] newArray(int size) {
			return new BeanUserInfo[size];
		}

		public BeanUserInfo createFromParcel(Parcel in) {
			return new BeanUserInfo(in);
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// IMPORTANT: must read/write in the same order !
		dest.writeLong(idx);
		dest.writeString(email);
		dest.writeString(nickname);
		// This is written as a typed list, so it must be read back with BeanThumbnail.CREATOR.
		dest.writeTypedList(thumbnailList);

	}

	public void readFromParcel(Parcel in) {
		// IMPORTANT: must read/write in the same order !
		idx = in.readLong();
		email = in.readString();
		nickname = in.readString();
		// This fills the list created at field initialisation, so thumbnailList is not null after
		// unparceling.
		in.readTypedList(thumbnailList, BeanThumbnail.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 계정에 대한 idx 값을 리턴한다.
	 * 
	 * @return idx 값
	 */
	public long getIdx() {
		return idx;
	}

	/**
	 * 이메일 정보를 리턴한다.
	 * 
	 * @return 이메일 정보
	 */
	public String getEmail() {
		return Util.IsEmpty(email);
	}

	/**
	 * 닉네임 정보를 리턴한다.
	 * 
	 * @return 닉네임 정보
	 */
	public String getNickname() {
		return Util.IsEmpty(nickname);
	}

	/**
	 * 썸네일 이미지 정보를 리턴한다.
	 * 
	 * @return 썸네일 이미지 리스트
	 */
	public ArrayList<BeanThumbnail> getThumbnailList() {
		// An empty list is returned as null, never as an empty list, so callers must null-check.
		return (thumbnailList == null || thumbnailList.size() <= 0) ? null
				: thumbnailList;
	}

	/**
	 * A null or empty array leaves the list as it is. Otherwise entries are appended, so calling
	 * this twice duplicates thumbnails.
	 */
	public void setThumbnailList(JSONArray iconArray) {
		if (iconArray == null || iconArray.length() == 0) {
			return;
		}

		int i = 0;
		JSONObject icon;
		for (i = 0; i < iconArray.length(); i++) {
			icon = JSONParser.getJSONObject(iconArray, i);
			this.thumbnailList.add(new BeanThumbnail(JSONParser
					.getJSONInteger(icon, "width"), JSONParser.getJSONInteger(
					icon, "height"), JSONParser.getJSONString(icon, "url")));
		}
	}

	@Override
	public String toString() {
		StringBuilder strInfo = new StringBuilder();
		strInfo.append("** BeanUserInfo value **\n");
		strInfo.append("idx = " + this.idx + "\n");
		strInfo.append("email = " + this.email + "\n");
		strInfo.append("nickname = " + this.nickname + "\n");

		if (thumbnailList != null) {
			for (BeanThumbnail info : this.thumbnailList) {
				strInfo.append(info.toString());
			}
		}

		return strInfo.toString();
	}
}
