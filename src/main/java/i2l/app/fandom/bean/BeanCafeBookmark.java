/*
 * ORMLite row in the "BookmarkApp" table for a bookmarked cafe, keyed by the cafe's numeric index,
 * so bookmarking the same index again targets the same row id. The four-argument constructor
 * stamps the current time as the bookmark date. INDEX and DATE hold the column names for use in
 * queries.
 */
package i2l.app.fandom.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import common.lib.utility.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@DatabaseTable(tableName = "BookmarkApp")
public class BeanCafeBookmark {
	@DatabaseField(canBeNull = false, id = true)
	private long				mIdx;

	@DatabaseField(canBeNull = false)
	private String				mName;

	@DatabaseField(canBeNull = true)
	private String				mDesc;

	@DatabaseField(canBeNull = true)
	private String				mImgUrl;

	@DatabaseField(dataType = DataType.DATE)
	private Date				mBookmarkDate;

	public static final String	INDEX	= "mIdx";
	public static final String	DATE	= "mBookmarkDate";

	public BeanCafeBookmark() {

	}

	public BeanCafeBookmark(long idx, String name, String desc, String url) {
		this.mIdx = idx;
		this.mName = name;
		this.mDesc = desc;
		this.mImgUrl = url;
		this.mBookmarkDate = new Date();
	}

	public long getIdx() {
		return mIdx;
	}

	public String getName() {
		return Util.IsEmpty(mName);
	}

	public String getDesc() {
		return Util.IsEmpty(mDesc);
	}

	public String getUrl() {
		return Util.IsEmpty(mImgUrl);
	}

	/**
	 * Returns milliseconds since the epoch, as Date.getTime gives them, so callers can compare or
	 * sort the dates as plain numbers.
	 */
	public long getBookmarkDate() {
		return mBookmarkDate.getTime();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("id=").append(mIdx);
		sb.append(", ").append("name=").append(mName);
		sb.append(", ").append("desc=").append(mDesc);
		sb.append(", ").append("imgUrl=").append(mImgUrl);
		// The US locale fixes the month abbreviation to English whatever the device locale is, for
		// example "05-Mar-2020".
		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
		sb.append(", Date = ").append(dateFormatter.format(mBookmarkDate));
		return sb.toString();
	}
}
