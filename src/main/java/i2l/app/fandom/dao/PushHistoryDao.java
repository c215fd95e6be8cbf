/*
 * Keeps a local SQLite history of received push items through OrmLite, as a single BeanPushHistory
 * table grouped by cafe, and keeps the launcher's unread badge in step with it. Each instance
 * opens the database in its constructor and raises a process-wide open counter that close() lowers
 * again, so every instance needs a matching close(); CheckValidation reports any left open. The
 * public methods get a lazily cached Dao and build ORM queries on the columns mId, mCtIdx,
 * mCafeIdx, mRead and mDate. Most of them print SQLException instead of throwing it. Most writes
 * end by calling setBadgeCount, which counts the unread rows again and broadcasts the number.
 */
package i2l.app.fandom.dao;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import common.lib.utility.SystemUtil;
import common.lib.utility.Util;

import i2l.app.fandom.bean.BeanPushHistory;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PushHistoryDao extends OrmLiteSqliteOpenHelper {
	
	private static final String DATABASE_NAME = "PUSH_HISTORY.db";
	/**
	 * Raising this value makes onUpgrade drop and recreate the table, so all stored push history
	 * is lost on a version bump.
	 */
	private static final int DATABASE_VERSION = 2;
	
	/**
	 * Shared by every instance: the constructor increments it and close() decrements it, so it
	 * counts helpers that were opened but not yet closed.
	 */
	private static AtomicInteger OpenCounter = new AtomicInteger();
	
	/**
	 * Per-cafe row cap. getAllCafeItemDao returns at most this many rows, and
	 * deleteMaxOverColumnFromCafe trims every row past it.
	 */
	public static final long MAX_COLUMN = 100L;
	
	/**
	 * Only reports and closes nothing. A count above zero means some instance was constructed and
	 * never closed.
	 */
	public static void CheckValidation() {
		if( OpenCounter.get() > 0 ) {
			Util.showStackTrace("PushHistoryDao is still alive. this object still using = " + OpenCounter.get(), true );
		}
	}
	
	private Dao< BeanPushHistory, Long> mPushHistoryDao = null;
	private Context mContext;
	
	/**
	 * The context is kept for setBadgeCount, which needs it for the package name and for sending
	 * the broadcast.
	 */
	public PushHistoryDao( Context context) {
		super( context, DATABASE_NAME, null, DATABASE_VERSION );
		mContext = context;
		Util.log("PushHistoryDao open = " + OpenCounter.incrementAndGet() );
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connsrc) {
		try {
			TableUtils.createTable( connsrc, BeanPushHistory.class);
		} catch( Exception e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource con, int oldVersion, int newVersion) {
		try {
			// The old and new version numbers are ignored: any upgrade discards every row and
			// rebuilds the table from the current BeanPushHistory mapping.
			TableUtils.dropTable( con, BeanPushHistory.class, true);
			onCreate( db, con);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void close() {
		Util.log("PushHistoryDao close = " + OpenCounter.decrementAndGet() );
		super.close();
		// Clearing the cached Dao makes a later getDao() on this instance ask the helper for a new
		// one.
		mPushHistoryDao = null;
	}
	
	/**
	 * Returns the cached Dao and creates it on first use. If creation throws SQLException, the
	 * exception is printed and null is returned to the caller.
	 */
	private Dao< BeanPushHistory, Long> getDao() {
		try {
			if( mPushHistoryDao == null) {
				mPushHistoryDao = getDao( BeanPushHistory.class);
			}
		} catch( SQLException e) {
			e.printStackTrace();
		}
		
		return mPushHistoryDao;
	}
	
	// 데이타 추가
	public void createDao( BeanPushHistory itemBean ) throws SQLException {	
		Dao< BeanPushHistory, Long> dao = getDao();

		// Upsert by primary key: update() returns the number of rows changed, so 0 means no row
		// with this bean's id exists yet. The badge is refreshed only on the insert path, and
		// SQLException reaches the caller.
		int res = dao.update(itemBean);
		
		if( res == 0 ) {
			// no existing row was updated, so insert it
			res = dao.create(itemBean);
			setBadgeCount();
		}
	}
	
	// 인덱스의 데이타 가져오기
	public BeanPushHistory selectDaoWithIdx( long pushIdx ) {
		BeanPushHistory recvBean = null;
		Dao< BeanPushHistory, Long> dao = getDao();
		try {
			QueryBuilder< BeanPushHistory, Long> queryBuider = dao.queryBuilder();
			// Matches on mId. When several rows match, only the first is used; null means no match
			// or a query error.
			queryBuider.where().eq("mId", pushIdx);
			PreparedQuery< BeanPushHistory> query = queryBuider.prepare();
	
			List< BeanPushHistory> haveSelected = dao.query( query );
	
			if( haveSelected != null && haveSelected.size() > 0 ) {
				recvBean = haveSelected.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return recvBean;
	}
	
	/**
	 * Counts unread rows across every cafe; this is the number setBadgeCount shows. Returns 0 when
	 * the query throws.
	 */
	public long getNotReadPushHistoryCount() {
		
		Dao< BeanPushHistory, Long> dao = getDao();
		
		QueryBuilder<BeanPushHistory, Long> queryBuilder = dao.queryBuilder();
		
		long countOf = 0;
		try {
			Where<BeanPushHistory, Long> where = queryBuilder.where();
			where.eq("mRead", false);
			countOf = queryBuilder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	    
	    return countOf;
	}
	
	
	// 인덱스의 데이타 삭제
	public void deleteDao(long ctIdx ) {
		Dao< BeanPushHistory, Long> dao = getDao();
		
		// Removes every row with this mCtIdx, not just one, and refreshes the badge only when at
		// least one row was removed.
		DeleteBuilder<BeanPushHistory, Long> deleteBuilder = dao.deleteBuilder();
		boolean isDeleted = false;
		try {
			Where<BeanPushHistory, Long> where = deleteBuilder.where();
			where.eq("mCtIdx", ctIdx);
			int deleted = deleteBuilder.delete();
			if (deleted > 0) {
				isDeleted = true;
			}
			if( isDeleted ) {
				setBadgeCount();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same lookup as selectDaoWithIdx but on mCtIdx. Returns null for no match or on error.
	 */
	public BeanPushHistory selectDaoWithCtIdx(long ctIdx) {
		
		Dao< BeanPushHistory, Long> dao = getDao();
		try {
			QueryBuilder<BeanPushHistory, Long> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("mCtIdx", ctIdx);
			PreparedQuery<BeanPushHistory> prepare = queryBuilder.prepare();
			List<BeanPushHistory> list = dao.query(prepare);
			if(list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
		
	}

	public void updateItemRead( long ctIdx) {
		Dao< BeanPushHistory, Long> dao = getDao();
		try {
			// Touches only unread rows with this mCtIdx, so an item already read is left as is.
			// The badge is refreshed even when no row changed.
			UpdateBuilder<BeanPushHistory, Long> ub = dao.updateBuilder();
			ub.updateColumnValue("mRead", true);
			Where<BeanPushHistory, Long> where = ub.where();
            where.eq( "mRead", false);
            where.and();
            where.eq("mCtIdx", ctIdx );
			// update the value of your field(s)
			ub.update();
			setBadgeCount();
		} catch( Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts read and unread rows of one cafe; deleteMaxOverColumnFromCafe compares this count
	 * with MAX_COLUMN.
	 */
	public long getCafePushHistoryCount( long cafeIdx) {
		
		Dao< BeanPushHistory, Long> dao = getDao();
		
		QueryBuilder<BeanPushHistory, Long> queryBuilder = dao.queryBuilder();
		
		long countOf = 0;
		try {
			queryBuilder.where().eq("mCafeIdx", cafeIdx);
			countOf = queryBuilder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	    
	    return countOf;
	}
	
	/**
	 * Unread rows of a single cafe only. Returns 0 on error.
	 */
	public long getCafeNotReadPushHistoryCount( long cafeIdx) {
		
		Dao< BeanPushHistory, Long> dao = getDao();
		
		QueryBuilder<BeanPushHistory, Long> queryBuilder = dao.queryBuilder();
		
		long countOf = 0;
		try {
			Where<BeanPushHistory, Long> where = queryBuilder.where();
			where.eq("mCafeIdx", cafeIdx);
			where.and();
			where.eq("mRead", false);			
			countOf = queryBuilder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	    
	    return countOf;
	}	
	
	public List<BeanPushHistory> getAllCafeItemDao( long cafeIdx ) {
		
		Dao< BeanPushHistory, Long> dao = getDao();
		
		try {
			QueryBuilder<BeanPushHistory, Long> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("mCafeIdx", cafeIdx);
			// Newest first by mDate and capped at MAX_COLUMN: with 130 rows for the cafe, the 100
			// most recent come back. An empty result returns null rather than an empty list.
			queryBuilder.orderBy("mDate", false); // false : desc
			queryBuilder.offset( 0L ).limit( PushHistoryDao.MAX_COLUMN );
			PreparedQuery<BeanPushHistory> prepare = queryBuilder.prepare();
			List<BeanPushHistory> list = dao.query(prepare);
			if(list != null && list.size() > 0) {
				return list;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}	
	
	public void deleteAllCafeItem( final long cafeIdx ) {
		try {
		// The outer catch also covers exceptions that are not SQLException, such as a null Dao
		// from getDao().
		Dao< BeanPushHistory, Long> dao = getDao();

		DeleteBuilder<BeanPushHistory, Long> deleteBuilder = dao.deleteBuilder();
		boolean isDeleted = false;
		try {
			Where<BeanPushHistory, Long> where = deleteBuilder.where();
			where.eq("mCafeIdx", cafeIdx );
			int deleted = deleteBuilder.delete();
			if (deleted > 0) {
				isDeleted = true;
			}
			if( isDeleted ) {
				setBadgeCount();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * Deletes only rows already read, so the unread count is unchanged and no badge refresh is
	 * sent.
	 */
	public void deleteCafeReadItem( final long cafeIdx ) {
		try {
			Dao< BeanPushHistory, Long> dao = getDao();

			DeleteBuilder<BeanPushHistory, Long> deleteBuilder = dao.deleteBuilder();
			try {
			Where<BeanPushHistory, Long> where = deleteBuilder.where();
			where.eq("mCafeIdx", cafeIdx);
			where.and();
			where.eq("mRead", true);
			deleteBuilder.delete();

			} catch (SQLException e) {
				e.printStackTrace();
			}
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
	}	
	
	public void updateCafeWholeItemRead( long cafeIdx) {
		Dao< BeanPushHistory, Long> dao = getDao();
		try {
			UpdateBuilder<BeanPushHistory, Long> ub = dao.updateBuilder();
			// Marks every unread row of the cafe as read in one statement, then refreshes the
			// badge.
			ub.updateColumnValue("mRead", true);
			Where<BeanPushHistory, Long> where = ub.where();
            where.eq( "mRead", false);
            where.and();
            where.eq("mCafeIdx", cafeIdx );
			// update the value of your field(s)
			ub.update();
			setBadgeCount();
		} catch( Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteMaxOverColumnFromCafe( final long cafeIdx ) {
		try {
			Dao< BeanPushHistory, Long> dao = getDao();
			
			long numRows = getCafePushHistoryCount( cafeIdx );
			// Example: a cafe with 130 rows sorted newest first. Offset 100 skips the newest 100,
			// and the unbounded limit returns the 30 oldest, which are then deleted by entity.
			// With 100 rows or fewer, nothing is queried.
			if( numRows > MAX_COLUMN ) {
				
				// select every row beyond the newest MAX_COLUMN rows and delete them
				QueryBuilder<BeanPushHistory, Long> queryBuilder = dao.queryBuilder();
				queryBuilder.where().eq("mCafeIdx", cafeIdx);
				queryBuilder.orderBy("mDate", false); // false : desc
				queryBuilder.offset( MAX_COLUMN ).limit( Long.MAX_VALUE );
				PreparedQuery<BeanPushHistory> prepare = queryBuilder.prepare();
				List<BeanPushHistory> list = dao.query(prepare);
				if(list != null ) {
					int deleted= dao.delete(list);
					if ( deleted > 0 ) {
						setBadgeCount();
					}
				}	
			}
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * Does nothing when SystemUtil finds no launcher class. Otherwise it counts unread rows across
	 * all cafes and broadcasts that count together with the package and launcher class names. The
	 * count is narrowed to int for the extra.
	 */
	private void setBadgeCount() {
		String launcherClassName = SystemUtil.getLauncherClassName( mContext);

		if (launcherClassName == null) {
			return;
		}
		long countNotReadPushHistory = getNotReadPushHistoryCount();
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count_package_name", mContext.getPackageName());
		intent.putExtra("badge_count_class_name", launcherClassName);
		intent.putExtra("badge_count", (int)countNotReadPushHistory );
		mContext.sendBroadcast(intent);
	}
	
}
