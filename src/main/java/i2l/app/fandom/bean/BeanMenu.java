/*
 * Holds one menu entry: its index, icons, name, board style and the indexes of the boards it
 * lists. It is filled through setters and carried between components as a Parcel. The icon and
 * board-index setters append to lists created with the object. writeToParcel and readFromParcel
 * must keep the same order: index, icons, name, style, board indexes.
 */
package i2l.app.fandom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import common.lib.utility.JSONParser;
import common.lib.utility.Util;

import i2l.app.fandom.common.FandomConstant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeanMenu implements Parcelable{
	
	private long menuIdx;
	private ArrayList<BeanThumbnail> iconList = new ArrayList<BeanThumbnail>();
	private String name;
	/**
	 * Parcelled as its int value, so it must be set before writeToParcel runs.
	 */
	private FandomConstant.BOARD_STYLE_TYPE style;
	private ArrayList<Long> boardIdxList = new ArrayList<Long>();

	public BeanMenu(){
		super();
	}
	
	public BeanMenu(Parcel in){
        this();
        readFromParcel(in);
    }
 
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeLong(menuIdx);
    	dest.writeTypedList(iconList);
    	dest.writeString(name);
    	dest.writeInt(style.value());
    	// The board index list goes through Java serialization rather than typed parcel writes.
    	// readFromParcel replaces the field with the deserialized list and casts it back
    	// unchecked.
    	dest.writeSerializable(boardIdxList);
    }
    
    public void readFromParcel(Parcel in){
    	menuIdx = in.readLong();
    	in.readTypedList(iconList, BeanThumbnail.CREATOR);
    	name = in.readString();
    	style = FandomConstant.BOARD_STYLE_TYPE.fromInteger(in.readInt());
    	boardIdxList = (ArrayList<Long>) in.readSerializable();
    }
     
    public static final Parcelable.Creator<BeanMenu> CREATOR = new Parcelable.Creator<BeanMenu>(){
		@Override
		public BeanMenu createFromParcel(Parcel in) {
			return new BeanMenu(in);
		}

		@Override
		public BeanMenu[] newArray(int size) {
			return new BeanMenu[size];
		}
    };

	public long getMenuIdx() {
		return menuIdx;
	}

	public void setMenuIdx(long menuIdx) {
		this.menuIdx = menuIdx;
	}

	public ArrayList<BeanThumbnail> getIcon() {
		// Returns null rather than an empty list when no icons are set.
		return (iconList != null && iconList.size() > 0)?iconList:null;
	}

	public void setIcon(JSONArray iconArray){
		
		// Null or empty input changes nothing. Each call appends, so repeated calls duplicate the
		// icons.
		if(iconArray == null || iconArray.length() == 0)return;
		
		for(int i = 0;i < iconArray.length();i++){
			JSONObject icon = JSONParser.getJSONObject(iconArray, i);
			iconList.add(new BeanThumbnail(	JSONParser.getJSONInteger(icon, "width"),
											JSONParser.getJSONInteger(icon, "height"),
											JSONParser.getJSONString(icon, "url")));
		}
	}

	public String getName() {
		return Util.IsEmpty(name);
	}

	public void setName(String name) {
		this.name = name;
	}

	public FandomConstant.BOARD_STYLE_TYPE getStyle() {
		return style;
	}

	public void setStyle(FandomConstant.BOARD_STYLE_TYPE style) {
		this.style = style;
	}

	public ArrayList<Long> getBoardIdxList() {
		return boardIdxList;
	}
	
	public void setBoardIdxList(JSONArray boardIdxArray) {
		
		if(boardIdxArray != null && boardIdxArray.length() > 0 ){
			
			for(int i=0; i< boardIdxArray.length(); i++){
				
				// An element that getLong cannot read is logged and skipped, and the rest of the
				// array is still added; for [3, "x", 5] the list gains 3 and 5.
				try {
					boardIdxList.add(boardIdxArray.getLong(i));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Appends one index without checking for duplicates.
	 */
	public void setBoardIdx(long idx) {
		boardIdxList.add(idx);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
