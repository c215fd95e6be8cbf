/*
 * Stores which boards a user picked for each app in its own SQLite database through OrmLite, with
 * one BeanBoardWithUserSelected row per app and board pair. Each instance counts itself in a
 * static open counter until close(), gets its Dao lazily and drops the table on any version
 * upgrade. Inserts skip pairs that are already stored by looking them up through the combined id
 * column, while deletes and counts filter on the separate appIdx and boardIdx columns. Most
 * methods print SQLException; createDao and updateDao pass it to the caller.
 */
package i2l.app.fandom.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import common.lib.utility.Util;

import i2l.app.fandom.bean.BeanBoardWithUserSelected;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class UserSelectedBoardDoa extends OrmLiteSqliteOpenHelper {
	
	private static final String DATABASE_NAME = "BOARD_SELECTED.db";
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Counts instances that were constructed but not yet closed; CheckValidation reports any count
	 * above zero.
	 */
	private static AtomicInteger OpenCounter = new AtomicInteger();
	public static void CheckValidation() {
		if( OpenCounter.get() > 0 ) {
			Util.showStackTrace("UserSelectedBoardDoa is still alive. this object still using = " + OpenCounter.get(), true );
		}
	}
	
	private Dao< BeanBoardWithUserSelected, Long> mBoardUserSelectedDao = null;
	
	public UserSelectedBoardDoa( Context context) {
		super( context, DATABASE_NAME, null, DATABASE_VERSION );
		Util.log("UserSelectedBoardDoa open = " + OpenCounter.incrementAndGet() );
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connsrc) {
		try {
			TableUtils.createTable( connsrc, BeanBoardWithUserSelected.class);
		} catch( Exception e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource con, int oldVersion, int newVersion) {
		try {
			// Ignores both version numbers and rebuilds an empty table, discarding every saved
			// selection.
			TableUtils.dropTable( con, BeanBoardWithUserSelected.class, true);
			onCreate( db, con);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void close() {
		Util.log("UserSelectedBoardDoa close = " + OpenCounter.decrementAndGet() );
		super.close();
		// Forgets the cached Dao so it is fetched again if this instance is used after close().
		mBoardUserSelectedDao = null;
	}
	
	/**
	 * Gets the Dao lazily and caches it. Returns null if fetching throws SQLException.
	 */
	private Dao< BeanBoardWithUserSelected, Long> getDao() {
		try {
			if( mBoardUserSelectedDao == null) {
				mBoardUserSelectedDao = getDao( BeanBoardWithUserSelected.class);
			}
		} catch( SQLException e) {
			e.printStackTrace();
		}
		
		return mBoardUserSelectedDao;
	}
	
	// 데이타 추가
	public void createDao( BeanBoardWithUserSelected itemBean ) throws SQLException {	
		Dao< BeanBoardWithUserSelected, Long> dao = getDao();

		// Insert-if-absent: a pair that already exists is left unchanged, so a second call with
		// new field values does not change the stored row; updateDao does that.
		BeanBoardWithUserSelected selected = selectBoard( itemBean.getAppIdx(), itemBean.getBoardIdx() );
		
		if( selected == null ) {
			dao.create(itemBean);
		}
	}
	
	public void updateDao( BeanBoardWithUserSelected itemBean ) throws SQLException {
		Dao< BeanBoardWithUserSelected, Long> dao = getDao();

		// Updates by primary key only. A bean with no stored row changes nothing and is not
		// inserted.
		int res = dao.update(itemBean);
		if( res > 0 ) {
			Util.log("updateDao = " + itemBean.toString());
		}
	}	
	
	// 인덱스의 데이타 가져오기
	public List< BeanBoardWithUserSelected> selectBoardList( long appIdx ) {
		
		Dao< BeanBoardWithUserSelected, Long> dao = getDao();
		
		try {
			QueryBuilder< BeanBoardWithUserSelected, Long> queryBuider = dao.queryBuilder();
			queryBuider.where().eq("appIdx", appIdx);
			// Oldest first by date. Returns null rather than an empty list when the app has no
			// selections or the query throws.
			queryBuider.orderBy("date", true);
			PreparedQuery< BeanBoardWithUserSelected> query = queryBuider.prepare();
	
			List< BeanBoardWithUserSelected> haveSelected = dao.query( query );
	
			if( haveSelected != null && haveSelected.size() > 0 ) {
				
				Util.log( " selectBoardList * where cafeIdx = " + appIdx + ", result size = " + haveSelected.size() );	
				
				return haveSelected;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * For app 3 and board 12 the looked-up id is 3/12. Returns the first match, or null for no
	 * match or on error.
	 */
	public BeanBoardWithUserSelected selectBoard(long appIdx, long boardIdx) {
		Dao< BeanBoardWithUserSelected, Long> dao = getDao();
		
		try {
			QueryBuilder< BeanBoardWithUserSelected, Long> queryBuider = dao.queryBuilder();
			// the id column holds "appIdx/boardIdx"
			queryBuider.where().eq("id", appIdx + "/" + boardIdx );
			PreparedQuery< BeanBoardWithUserSelected> query = queryBuider.prepare();
	
			List< BeanBoardWithUserSelected> haveSelected = dao.query( query );
	
			if( haveSelected != null && haveSelected.size() > 0 ) {
				
				Util.log( " selectBoardList * where cafeIdx = " + appIdx + ", result size = " + haveSelected.size() );	
				
				return haveSelected.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Returns 0 both for an app with no selections and when the count query fails.
	 */
	public long getBoardSelectedCount( long appIdx ) {
		Dao< BeanBoardWithUserSelected, Long> dao = getDao();
		
		QueryBuilder< BeanBoardWithUserSelected, Long> queryBuilder = dao.queryBuilder();
		
		long countOf = 0;
		try {
			queryBuilder.where().eq("appIdx", appIdx );
			countOf = queryBuilder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	    
		Util.log("getBoardSelectedCount(" + appIdx + ") number of row = " + countOf );
	    return countOf;
	}
	
	// 인덱스의 데이타 삭제
	public void deleteDao( long appIdx, long boardIdx ) {
		// Deletes by the appIdx and boardIdx columns rather than the combined id. The log line is
		// written only when a row was removed.
		Dao< BeanBoardWithUserSelected, Long> dao = getDao();
		
		DeleteBuilder< BeanBoardWithUserSelected, Long> deleteBuilder = dao.deleteBuilder();
		boolean isDeleted = false;
		try {
			Where< BeanBoardWithUserSelected, Long> where = deleteBuilder.where();
			where.eq("appIdx", appIdx);
			where.and(); 
			where.eq("boardIdx", boardIdx);
			int deleted = deleteBuilder.delete();
			if (deleted > 0) {
				isDeleted = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if( isDeleted ) {
			Util.log("deleted = " + boardIdx );
		}
	}
}
