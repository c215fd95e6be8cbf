/*
 * Stores cafe bookmarks as BeanCafeBookmark rows in an OrmLite-managed SQLite table keyed by Long,
 * and reads them back newest first or by index. Each constructor raises a static open counter and
 * each close lowers it, so CheckValidation can report helpers left open. The table is created when
 * the database is first built, and dropped and rebuilt when DATABASE_VERSION rises, so stored
 * bookmarks are lost on upgrade. Every query goes through a Dao fetched lazily and cached until
 * close. Read methods return null both for no rows and for SQL failures.
 */
package i2l.app.fandom.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import common.lib.utility.Util;

import i2l.app.fandom.bean.BeanCafeBookmark;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BookmarkCafeDao extends OrmLiteSqliteOpenHelper {
    /**
     * Shared by all instances; a helper that is never closed leaves this above zero for the life
     * of the process.
     */
    private static AtomicInteger OpenCounter = new AtomicInteger();
    private static final String DATABASE_NAME ="I2l.db";
    /**
     * Raising this makes onUpgrade drop and recreate the table.
     */
    private static final int DATABASE_VERSION = 2;
    private Dao<BeanCafeBookmark,Long> mCafeListBookmarkDao = null;

    /**
     * A count above zero means at least one constructed helper has not yet been closed; the report
     * includes a stack trace.
     */
    public static void CheckValidation() {
        if (OpenCounter.get() > 0) {
            Util.showStackTrace("BookmarkCafeDao is still alive. this object still using = " + OpenCounter.get(), true);
        }
    }

    public BookmarkCafeDao(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Util.log("BookmarkCafeDao open = " + OpenCounter.incrementAndGet());
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        Util.log("onCreate");
        try {
            // Failures are only printed, so a missing table shows up later as SQLException in the
            // query methods.
            TableUtils.createTable(connectionSource, BeanCafeBookmark.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {

        try {
            // The true flag makes a missing table ignored rather than thrown; rows are discarded
            // whatever oldVersion and newVersion are.
            TableUtils.dropTable(connectionSource, BeanCafeBookmark.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        Util.log("BookmarkCafeDao close = " + OpenCounter.decrementAndGet());
        super.close();
        // Cleared so a later getDao fetches a new Dao instead of reusing one tied to the closed
        // connection.
        mCafeListBookmarkDao = null;
    }

    /**
     * Fetches the Dao on first use and caches it; if the fetch throws, the field stays null and
     * null is returned.
     */
    private Dao<BeanCafeBookmark,Long> getDao() {
        try {
            if (mCafeListBookmarkDao==null) {
                mCafeListBookmarkDao = getDao(BeanCafeBookmark.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return mCafeListBookmarkDao;
    }

    public List<BeanCafeBookmark> getAllDownloadItemDao() {
        Dao<BeanCafeBookmark,Long> localDao = getDao();
        QueryBuilder<BeanCafeBookmark, Long> readQueryBuilder = null;
        PreparedQuery<BeanCafeBookmark> readPreparedQuery = null;
        List<BeanCafeBookmark> resultList = null;

        try {
            readQueryBuilder = localDao.queryBuilder();
            // Sorts on the mBookmarkDate column so the latest bookmark comes first.
            readQueryBuilder.orderBy("mBookmarkDate", false); // false is descending
            readPreparedQuery = readQueryBuilder.prepare();
            resultList = localDao.query(readPreparedQuery);


            // An empty list is turned into null, so callers see the same value for no bookmarks
            // and for a failed query.
            if (resultList != null && resultList.size() > 0) {
                return resultList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Looks the row up by mIdx through selectDao and deletes that object; an index with no row
     * does nothing.
     */
    public void deleteDao(long index) {
        Dao<BeanCafeBookmark,Long> localDao = getDao();

        try {
            BeanCafeBookmark readItem = selectDao(index);
            if (readItem != null) {
                Util.log("deleteDao = " + index);
                if(localDao.delete(readItem) > 0){
                    Util.log("deleted");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upsert: update matches by id and returns 0 when no row has that id, in which case the item
     * is inserted. Unlike the other methods, SQLException propagates to the caller.
     */
    public void createDao(BeanCafeBookmark itemBean) throws SQLException {
        Dao<BeanCafeBookmark,Long> localDao = getDao();

        int updateCount = localDao.update(itemBean);

        if (updateCount == 0) {
            localDao.create(itemBean);
            Util.log("createDao = " + itemBean.toString());
        }else{
            Util.log("updateDao = " + itemBean.toString());
        }
    }


    public BeanCafeBookmark selectDao(long index) {
        Dao<BeanCafeBookmark,Long> localDao = getDao();
        QueryBuilder<BeanCafeBookmark, Long> readQueryBuilder = null;
        PreparedQuery<BeanCafeBookmark> readPreparedQuery = null;
        List<BeanCafeBookmark> resultList = null;

        try {
            readQueryBuilder = localDao.queryBuilder();
            // Filters on the mIdx column; if several rows match, only the first returned is used.
            readQueryBuilder.where().eq("mIdx", index);
            readPreparedQuery = readQueryBuilder.prepare();
            resultList = localDao.query(readPreparedQuery);

            if (resultList != null && resultList.size() > 0) {
                Util.log(" selectDao * where index = " + index + ", result size = " + resultList.size());
                return resultList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }
}
