/*
 * Holds the full settings of one cafe as sent by the server: access flags, the current user's
 * membership status and level, colours for the top bar and the body, push preference, menu style,
 * icons, menus, and a map of boards keyed by board index. The JSON constructor reads the scalar
 * fields and the nested "myinfo" and "design" objects, then calls helpers that parse the enums and
 * the icon, board and menu arrays. writeToParcel and readFromParcel mirror each other field by
 * field: booleans travel as single bytes, enums as their integer values, and the board map as a
 * count followed by key and value pairs. Any new field has to be written and read at the same
 * position in both methods.
 */
package i2l.app.fandom.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import common.lib.utility.JSONParser;
import common.lib.utility.Util;

import i2l.app.fandom.common.FandomConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeanCafeInfo implements Parcelable {

	public BeanCafeInfo() {
	}

	public BeanCafeInfo(Parcel in) {
		this();
		readFromParcel(in);
	}

	public BeanCafeInfo(JSONObject jObj) {
		this();

		mIdx = JSONParser.getJSONLong(jObj, "idx");
		mLoginRequired = JSONParser.getJSONBoolean(jObj, "loginRequired");
		mApprovalRequired = JSONParser.getJSONBoolean(jObj, "approvalRequired");
		mIsUserDefinitionBoard = JSONParser.getJSONBoolean(jObj, "userDefinitionBoards");

		// The presence of "myinfo" alone sets mMyApprovalState. Approval and level are read only
		// from that object, so when it is absent they keep their defaults, false and 0.
		if(JSONParser.getJSONObject(jObj, "myinfo") != null){
			mMyApprovalState = true;
			mMyApproval = JSONParser.getJSONBoolean(JSONParser.getJSONObject(jObj, "myinfo"), "approval");
			mMyLevel = JSONParser.getJSONInteger(JSONParser.getJSONObject(jObj, "myinfo"), "level");
		}else{
			mMyApprovalState = false;

		}

		mName = JSONParser.getJSONString(jObj, "name");
		mDesc = JSONParser.getJSONString(jObj, "desc");
		// All four colours come from the nested "design" object and are kept as the strings the
		// server sent.
		mNaviColor = JSONParser.getJSONString(JSONParser.getJSONObject(jObj, "design"), "topbarBackgroundColor");
		mNaviTxtColor = JSONParser.getJSONString(JSONParser.getJSONObject(jObj, "design"), "topbarTextColor");
		mBodyColor = JSONParser.getJSONString(JSONParser.getJSONObject(jObj, "design"), "bodyBackgroundColor");
		mBodyTxtColor = JSONParser.getJSONString(JSONParser.getJSONObject(jObj, "design"), "bodyTextColor");

		setIcon(jObj);
		setPushType(jObj);
		setMenuStyle(jObj);
		setBoardInfo(jObj);
		setMenuInfo(jObj);

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeLong(mIdx);
		// Each boolean is written as one byte, 1 for true and 0 for false. readFromParcel treats
		// any non-zero byte as true.
		dest.writeByte((byte) (mLoginRequired ? 1 : 0));
		dest.writeByte((byte) (mApprovalRequired ? 1 : 0));
		dest.writeByte((byte) (mIsUserDefinitionBoard ? 1 : 0));
		dest.writeByte((byte) (mMyApprovalState ? 1 : 0));
		dest.writeByte((byte) (mMyApproval ? 1 : 0));
		dest.writeInt(mMyLevel);
		dest.writeString(mName);
		dest.writeString(mDesc);
		dest.writeString(mNaviColor);
		dest.writeString(mNaviTxtColor);
		dest.writeString(mBodyColor);
		dest.writeString(mBodyTxtColor);

		// Both enums must be set before writing, since value() is called on each. readFromParcel
		// rebuilds them through fromInteger, so value and fromInteger must map to each other.
		dest.writeInt(mPushType.value());
		dest.writeInt(mMenuStyle.value());
		dest.writeTypedList(mIconList);
		dest.writeTypedList(mMenuInfoList);

		// mBoardInfoMap
		dest.writeInt(mBoardInfoMap.size());
		// Each entry is written as its key followed by its BeanBoard. readFromParcel first reads
		// the count written just before this loop, then reads that many pairs and puts them back
		// by key, so the HashMap iteration order does not matter.
		for (Map.Entry<Long, BeanBoard> entry : mBoardInfoMap.entrySet()) {
			dest.writeLong(entry.getKey());
			dest.writeParcelable(entry.getValue(), 0);
		}
	}

	public void readFromParcel(Parcel in) {

		mIdx = in.readLong();
		mLoginRequired = in.readByte() != 0;
		mApprovalRequired = in.readByte() != 0;
		mIsUserDefinitionBoard = in.readByte() != 0;
		mMyApprovalState = in.readByte() != 0;
		mMyApproval = in.readByte() != 0;
		mMyLevel = in.readInt();
		mName = in.readString();
		mDesc = in.readString();
		mNaviColor = in.readString();
		mNaviTxtColor = in.readString();
		mBodyColor = in.readString();
		mBodyTxtColor = in.readString();

		mPushType = FandomConstant.PUSH_PREFERENCE_TYPE.fromInteger(in.readInt());
		mMenuStyle = FandomConstant.MENU_STYLE.fromInteger(in.readInt());
		// Both lists are read, icons first and then menus, into the instances that the field
		// initializers created, matching the order writeToParcel used.
		in.readTypedList(mIconList, BeanThumbnail.CREATOR);
		in.readTypedList(mMenuInfoList, BeanMenu.CREATOR);

		int boardInfoSize = in.readInt();
		for (int i = 0; i < boardInfoSize; i++) {
			long key = in.readLong();
			// The BeanBoard class loader is passed so that the parcel can find the class when it
			// recreates each board.
			BeanBoard board = (BeanBoard)in.readParcelable(BeanBoard.class.getClassLoader());
			mBoardInfoMap.put(key, board);
		}
	}

	public static final Parcelable.Creator<BeanCafeInfo> CREATOR = new Parcelable.Creator<BeanCafeInfo>() {
		@Override
		public BeanCafeInfo[] newArray(int size) {
			return new BeanCafeInfo[size];
		}

		@Override
		public BeanCafeInfo createFromParcel(Parcel in) {
			return new BeanCafeInfo(in);
		}
	};

	// 카페 아이디
	private long							mIdx;
	// 로그인이 필요한 카페 인가?
	private boolean							mLoginRequired;
	//해당 카페로 가입하려면 승인이 필요한 카페인가?
	private boolean							mApprovalRequired;
	//사용자가 게시판을 직접 수정할 수 있는 카페인가?
	private boolean							mIsUserDefinitionBoard;
	//현재 유저가 이 카페에 이미 가입 신청을 했고 해당 신청의 승인여부가 결정되었는가? (true : 승인함, false : 승인안함.
	private boolean							mMyApprovalState;
	/**
	 * This holds the "approval" flag from "myinfo" and has a meaning only while mMyApprovalState
	 * is true.
	 */
	private boolean							mMyApproval;
	//유저의 이 카페에서의 레벨(값이 클수록 높은 등급)
	private int								mMyLevel;
	// 카페명
	private String							mName;
	// 카페설명
	private String							mDesc;
	// 내비게이션 바 색상
	private String							mNaviColor;
	// 내비게이션 바 텍스트 색상
	private String							mNaviTxtColor;
	// 배경 색상
	private String							mBodyColor;
	// 배경 텍스트 색상
	private String							mBodyTxtColor;

	// 푸시타입
	private FandomConstant.PUSH_PREFERENCE_TYPE	mPushType;

	// 카페 메뉴 타입
	private FandomConstant.MENU_STYLE			mMenuStyle;

	// 아이콘
	private ArrayList<BeanThumbnail>		mIconList		= new ArrayList<BeanThumbnail>();

	// 메뉴 obj
	private ArrayList<BeanMenu>				mMenuInfoList	= new ArrayList<BeanMenu>();

	//게시판 obj: Hash map화 시켜서 관리한다.
	@SuppressLint("UseSparseArrays")
	private HashMap<Long, BeanBoard>		mBoardInfoMap	= new HashMap<Long, BeanBoard>();

	/**
	 * 카페의 푸시 옵션설정값을 세팅한다.
	 */
	private void setPushType(JSONObject jObj) {
		// Maps the server's "pushPreferenceType" string to the enum through fromString.
		mPushType = FandomConstant.PUSH_PREFERENCE_TYPE.fromString(JSONParser.getJSONString(jObj, "pushPreferenceType"));
	}

	/**
	 * 카페의 메뉴 스타일을 세팅한다.
	 */
	private void setMenuStyle(JSONObject jObj) {
		String style = JSONParser.getJSONString(jObj, "navigation");
		mMenuStyle = FandomConstant.MENU_STYLE.fromString(style);
	}

	private void setIcon(JSONObject app) {
		JSONArray icons = JSONParser.getJSONArray(app, "icons");

		if (icons != null && icons.length() != 0) {
			for (int i = 0; i < icons.length(); i++) {
				JSONObject icon = JSONParser.getJSONObject(icons, i);

				mIconList.add(new BeanThumbnail(JSONParser.getJSONInteger(icon, "width"),JSONParser.getJSONInteger(icon, "height"),JSONParser.getJSONString(icon, "url")));

			}
		}
	}

	/**
	 * 카페 메뉴 정보를 세팅한다.
	 */
	private void setMenuInfo(JSONObject jObj) {
		JSONArray menuList = JSONParser.getJSONArray(jObj, "menus");

		if (menuList != null && menuList.length() > 0) {
			for (int i = 0; i < menuList.length(); i++) {
				JSONObject menu = JSONParser.getJSONObject(menuList, i);
				// Each menu element becomes a BeanMenu. Its icons and board list are passed as raw
				// JSON arrays to BeanMenu's setters, and its style string is mapped to a board
				// style enum. A missing or empty "menus" array leaves the list empty.
				BeanMenu beanMenu = new BeanMenu();
				beanMenu.setMenuIdx(JSONParser.getJSONLong(menu, "idx"));
				beanMenu.setIcon(JSONParser.getJSONArray(menu, "icons"));
				beanMenu.setName(JSONParser.getJSONString(menu, "name"));
				beanMenu.setStyle(FandomConstant.BOARD_STYLE_TYPE.fromString(JSONParser.getJSONString(menu, "style")));
				beanMenu.setBoardIdxList(JSONParser.getJSONArray(menu, "boards"));

				mMenuInfoList.add(beanMenu);
			}
		}
	}

	/**
	 * Stores the given list reference without copying it, so later changes the caller makes to
	 * that list show through this bean and are written to the parcel.
	 */
	public void setMenuInfo(ArrayList<BeanMenu> menuInfo) {
		mMenuInfoList = menuInfo;
	}

	/**
	 * 카페 게시판 정보를 세팅한다.
	 */
	private void setBoardInfo(JSONObject object) {
		JSONArray boardList = JSONParser.getJSONArray(object, "boards");

		// Unlike the icon and menu helpers, this checks only for null. Each board is keyed by its
		// own getBoardIdx, so if two boards share an index, only the later one stays in the map.
		if (boardList != null) {
			for (int i = 0; i < boardList.length(); i++) {
				BeanBoard boardInfo = new BeanBoard(JSONParser.getJSONObject(boardList, i));
				mBoardInfoMap.put(boardInfo.getBoardIdx(), boardInfo);
			}
		}
	}

	public long getIdx() {
		return mIdx;
	}

	public boolean isLoginRequired() {
		return mLoginRequired;
	}

	public boolean isApprovalRequired() {
		return mApprovalRequired;
	}

	public boolean isUserDefinitionBoard() {
		return mIsUserDefinitionBoard;
	}

	public boolean isMyApproval() {
		return mMyApproval;
	}

	public boolean isMyApprovalState() {
		return mMyApprovalState;
	}
	public int getMyLevel() {
		return mMyLevel;
	}

	public String getName() {
		return Util.IsEmpty(mName);
	}

	public String getDesc() {
		return Util.IsEmpty(mDesc);
	}

	public String getNaviColor() {
		return Util.IsEmpty(mNaviColor);
	}

	public String getNaviTxtColor() {
		return Util.IsEmpty(mNaviTxtColor);
	}

	public String getBodyColor() {
		return Util.IsEmpty(mBodyColor);
	}

	public String getBodyTxtColor() {
		return Util.IsEmpty(mBodyTxtColor);
	}

	public FandomConstant.PUSH_PREFERENCE_TYPE getPushType() {
		return mPushType;
	}

	public FandomConstant.MENU_STYLE getMenuStyle() {
		return mMenuStyle;
	}

	public ArrayList<BeanThumbnail> getIconList() {

		// Returns null for an empty icon list, whereas getMenuInfoList and getBoardInfoMap return
		// their collections even when they are empty.
		if (mIconList != null && mIconList.size() > 0) {
			return mIconList;
		} else {
			return null;
		}
	}

	public ArrayList<BeanMenu> getMenuInfoList() {
		return mMenuInfoList;
	}

	/**
	 * Returns the live map, so any change a caller makes alters this bean.
	 */
	public HashMap<Long, BeanBoard> getBoardInfoMap() {
		return mBoardInfoMap;
	}
}
