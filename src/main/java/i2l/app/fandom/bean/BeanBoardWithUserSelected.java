/*
 * Row of the ORMLite table "BoardSelectedDB" that records a board chosen within an app, keyed by a
 * string built from both indexes and stamped with its creation time. The public constants give the
 * column names to use in queries.
 */
package i2l.app.fandom.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@DatabaseTable(tableName = "BoardSelectedDB")
public class BeanBoardWithUserSelected {
	public static final String	ID			= "id";
	public static final String	DATE		= "date";
	public static final String	APP_IDX		= "appIdx";
	public static final String	BOARD_IDX	= "boardIdx";

	// appIdx/boardIdx
	@DatabaseField(canBeNull = false, id = true)
	private String				id;

	@DatabaseField(canBeNull = false)
	private long				appIdx;

	@DatabaseField(canBeNull = false)
	private long				boardIdx;

	@DatabaseField(dataType = DataType.DATE)
	private Date				date;

	/**
	 * ORMLite calls this constructor when it loads a row and then fills in the fields.
	 */
	public BeanBoardWithUserSelected() {
	}

	public BeanBoardWithUserSelected(long cafeIdx, long boardIdx) {
		// The key joins the two indexes with a slash, so app 3 and board 15 give "3/15". Selecting
		// the same board again therefore maps to the same row id.
		this.id = cafeIdx + "/" + boardIdx;
		this.appIdx = cafeIdx;
		this.boardIdx = boardIdx;
		this.date = new Date();
	}

	public long getBoardIdx() {
		return boardIdx;
	}

	public long getAppIdx() {
		return appIdx;
	}

	public Date getDate() {
		return date;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("appIdx=").append(appIdx);
		sb.append(", boardIdx=").append(boardIdx);
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
		sb.append(", date = ").append(dateFormatter.format(date));
		return sb.toString();
	}
}
