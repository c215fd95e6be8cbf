/*
 * Manages intro images with two preference stores: one maps caller keys to the date they were last
 * marked, the other maps image URLs to the date their cached file was last used. Cache files are
 * looked up in an "intro" folder under external Downloads with internal file storage as a
 * fallback. Looking a file up by URL refreshes its used date, and removeIntroCacheFileLru deletes
 * files and entries whose date is older than today on a background thread. The synchronized
 * methods and the cleanup thread share the instance monitor, so a lookup and a cleanup pass do not
 * interleave.
 */
package i2l.app.fandom.dao;

import android.content.Context;
import android.os.Environment;

import common.lib.CommonConstant;
import common.lib.db.LocalSharePreference;
import common.lib.utility.CalendarUtil;
import common.lib.utility.FileManager;
import common.lib.utility.Util;

import java.io.File;
import java.util.Map;

public class IntroImageDao {

    private Context mContext;
    private LocalSharePreference mIntroTodayDB;
    private LocalSharePreference mIntroDataDB;
    /**
     * Set by getInstance on first call and returned on later calls; the public constructor can
     * still build separate instances.
     */
    public static IntroImageDao mInstance;

    public static final String INTRO_TODAY_DB = "INTRO_TODAY_DB";
    public static final String INTRO_DATA_DB = "INTRO_DATA_DB";

    public static IntroImageDao getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new IntroImageDao(context);
        }

        return mInstance;
    }

    public IntroImageDao(Context context) {
        // The application context is kept because the instance can outlive the caller's context.
        mContext = context.getApplicationContext();
        mIntroTodayDB = new LocalSharePreference(context, INTRO_TODAY_DB);
        mIntroDataDB = new LocalSharePreference(context, INTRO_DATA_DB);
    }

    /**
     * Marks key with today's date; getTodayDate returns an empty string for a key never marked,
     * which never equals a real date.
     */
    public void setTodayDate(String key) {
        mIntroTodayDB.addValueEditor(key, CalendarUtil.getDate());
        mIntroTodayDB.commit();
    }

    public String getTodayDate(String key) {
        return (String) mIntroTodayDB.getValue(key, "");
    }

    /**
     * Removes every mark whose value differs from today's date, so only marks made today survive;
     * commit runs once and only when something was removed.
     */
    public void removeTodayPastDate() {
        Map<String, ?> entryList = mIntroTodayDB.getAllEntries();
        boolean existRemoveItem = false;
        String today = CalendarUtil.getDate();

        for (Map.Entry<String, ?> entry : entryList.entrySet()) {
            if (!entry.getValue().equals(today)) {
                existRemoveItem = true;
                mIntroTodayDB.removeValue(entry.getKey());
            }
        }

        if (existRemoveItem) {
            mIntroTodayDB.commit();
        }
    }

    /**
     * Synchronized on the same monitor as the cleanup thread, so a refresh cannot land between
     * that thread's read and its removal of an entry.
     */
    public synchronized void updateIntroCacheFileUsedDate(String path) {
        Util.log("updateIntroCacheFileUsedDate = " + CalendarUtil.getDate() + ", " + path);
        mIntroDataDB.addValueEditor(path, CalendarUtil.getDate());
        mIntroDataDB.commit();
    }

    public void removeIntroCacheFileLru() {
        // Cleanup runs on a new thread, so this method returns before any file is deleted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (IntroImageDao.this) {
                Map<String, ?> entryList = mIntroDataDB.getAllEntries();
                boolean existRemoveItem = false;
                // Stored dates and today are parsed as integers, so an entry is stale when its
                // number is smaller than today's.
                int today = Integer.parseInt(CalendarUtil.getDate());

                for (Map.Entry<String, ?> entry : entryList.entrySet()) {
                    if (Integer.parseInt((String) entry.getValue()) < today) {
                        existRemoveItem = true;

                        try {
                            // This lookup also re-stamps the entry with today through
                            // updateIntroCacheFileUsedDate, which re-enters the monitor this
                            // thread already holds; the removeValue below then drops the entry
                            // anyway.
                            File cacheFile = getIntroCacheFileFromUrl(entry.getKey());

                            if (cacheFile != null) {
                                cacheFile.delete();
                            }

                            // The entry is removed even when no file was found, so a missing file
                            // does not leave its entry behind.
                            mIntroDataDB.removeValue(entry.getKey());
                            Util.log("removeLruCache removed = " + entry.getKey() + ", " + entry.getValue());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (existRemoveItem) {
                    mIntroDataDB.commit();
                }
                }
            }
        }).start();
    }

    /**
     * Builds the target for a new cache file without checking that it exists: external storage
     * first, internal storage if obtaining the external file throws.
     */
    private File makeIntroCacheFile(String fileName) throws Exception {
        if (Util.IsEmpty(fileName).equals("")) {
            throw new Exception("parameter fileName is empty");
        }

        File file;
        try {
            file = FileManager.getInstance(mContext).getExternalFile("intro", fileName, Environment.DIRECTORY_DOWNLOADS);
        } catch (Exception e) {
            file = FileManager.getInstance(mContext).getInternalFile(CommonConstant.INTERNAL_STORAGE_TYPE.FILE, fileName);
        }

        return file;
    }

    public File makeIntroCacheFileFromUrl(String url) throws Exception {
        if (Util.IsEmpty(url).equals("")) {
            throw new Exception("parameter url is empty");
        }

        // The file name is taken from the last path segment of the URL, so two URLs ending in the
        // same name share one cache file.
        String fileName = FileManager.getInstance(mContext).getLastPathFromUrl(url, true);

        return makeIntroCacheFile(fileName);
    }

    /**
     * Unlike makeIntroCacheFile, checks existence: tries external, falls back to internal when
     * external throws or is missing, and returns null when neither exists.
     */
    private File getIntroCacheFile(String fileName) throws Exception {
        if(Util.IsEmpty(fileName).equals("")) {
            throw new Exception("parameter fileName is empty");
        }

        File file = null;

        try {
            file = FileManager.getInstance(mContext).getExternalFile("intro", fileName, Environment.DIRECTORY_DOWNLOADS);
        } catch (Exception e) {
        }

        if (file == null || file.exists() == false) {
            file = FileManager.getInstance(mContext).getInternalFile(CommonConstant.INTERNAL_STORAGE_TYPE.FILE, fileName);
        }

        if (file == null || file.exists() == false) {
            file = null;
        }

        return file;
    }

    public synchronized File getIntroCacheFileFromUrl(String url) throws Exception {
        if (Util.IsEmpty(url).equals("")) {
            throw new Exception("parameter url is empty");
        }

        String fileName = FileManager.getInstance(mContext).getLastPathFromUrl(url, true);
        File file = getIntroCacheFile(fileName);

        // Only a hit refreshes the used date, so URLs with no cached file never get an entry in
        // the data store.
        if (file != null && file.exists()) {
            updateIntroCacheFileUsedDate(url);
        }

        return file;
    }
}
