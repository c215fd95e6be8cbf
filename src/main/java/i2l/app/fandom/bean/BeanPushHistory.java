/*
 * ORMLite entity stored in the PushHistory table, one row per received push, keyed by the push
 * index. The string constants equal the field names, which ORMLite uses as column names by
 * default, so they can name columns in queries. The checked constructor stamps the creation time
 * and leaves the read flag false. getPushType turns the stored integer back into
 * GcmIntentService.PUSH_TYPE.
 */
package i2l.app.fandom.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import common.lib.utility.Util;

import i2l.app.fandom.service.GcmIntentService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@DatabaseTable(tableName = "PushHistory")
public class BeanPushHistory {
    public static final String ID       = "mId";
    public static final String NAME     = "mName";
    public static final String DESC     = "mDesc";
    public static final String DATE     = "mDate";
    public static final String CAFE_IDX = "mCafeIdx";
    public static final String BOARD_IDX= "mBoardIdx";
    public static final String CT_IDX   = "mCtIdx";
    public static final String PUSH_TYPE_2 = "mPushType";
    public static final String READ     = "mRead";

    /**
     * The push index is the primary key, so two pushes with the same index share one row.
     */
    @DatabaseField(id=true)
    private long mId;

    @DatabaseField(canBeNull = true)
    private long mCafeIdx;

    @DatabaseField(canBeNull = true)
    private long mCtIdx;

    @DatabaseField(canBeNull = true)
    private int mPushType;

    @DatabaseField(canBeNull = false)
    private String mName;

    @DatabaseField(canBeNull = true)
    private String mDesc;

    @DatabaseField(canBeNull = true)
    private String mNickname;

    @DatabaseField(dataType = DataType.DATE)
    private Date mDate;

    /**
     * Never set in this class, so new records start unread.
     */
    @DatabaseField
    private boolean mRead;

    /**
     * ORMLite builds instances through this no-argument constructor when it loads rows.
     */
    public BeanPushHistory() {
    }

    /**
     * Rejects negative push, cafe or content indexes and a push type of 0 or below. For example,
     * pushType 0 throws, while cafeIdx 0 is accepted.
     */
    public BeanPushHistory(long pushIdx, long cafeIdx, long ctIdx, int pushType, String name, String desc, String nickname)
        throws Exception {
        if(pushIdx < 0 || ctIdx < 0 || pushType <= 0 || cafeIdx < 0) {
            throw new Exception("BeanPushHistory parameter is invalid");
        }

        mId             = pushIdx;
        mCafeIdx        = cafeIdx;
        mCtIdx          = ctIdx;
        mPushType       = pushType;
        mName           = name;
        mDesc           = desc;
        mNickname       = nickname;
        // The record time is when the bean is created, not a time carried by the push.
        mDate           = new Date();
    }

    public long getId() {
        return mId;
    }

    public long getCafeIdx() {
        return mCafeIdx;
    }

    public long getCtIdx() {
        return mCtIdx;
    }

    public GcmIntentService.PUSH_TYPE getPushType() {
        return GcmIntentService.PUSH_TYPE.fromInteger(mPushType);
    }

    public String getName() {
        return Util.IsEmpty(mName);
    }

    public String getDesc() {
        return Util.IsEmpty(mDesc);
    }

    public String getNickname() {
        return Util.IsEmpty(mNickname);
    }

    public Date getDate() {
        return mDate;
    }

    public boolean isRead() {
        return mRead;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id=").append(mId);
        sb.append(", cafeIdx=").append(mCafeIdx);
        sb.append(", ctIdx=").append(mCtIdx);
        sb.append(", pushType=").append(mPushType);
        sb.append(", name=").append(mName);
        sb.append(", desc=").append(mDesc);
        sb.append(", nickname=").append(mNickname);
        sb.append(", read=").append(mRead);
        // Builds a new formatter on each call. It needs mDate to be set, which the checked
        // constructor always does.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
        sb.append(", date = ").append(dateFormatter.format(mDate));

        return sb.toString();
    }
}
