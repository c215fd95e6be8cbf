/*
 * Loads every bookmarked cafe from BookmarkCafeDao on a background thread and hands the result to
 * an IAPITaskListener. The listener receives onStartAPI, then responseAPI, then onFinishAPI. Each
 * run clears the shared list first, so the list only ever holds the latest load.
 */
package i2l.app.fandom.app;

import android.content.Context;
import android.os.AsyncTask;

import i2l.app.fandom.bean.BeanCafeBookmark;
import i2l.app.fandom.dao.BookmarkCafeDao;
import i2l.app.fandom.listener.IAPITaskListener;

import java.util.ArrayList;

public class BookmarkAppListAsyncTask {
    private Context mContext;
    private BookmarkCafeDao mDao;

    private ArrayList<BeanCafeBookmark> mAppList;
    private IAPITaskListener<BeanCafeBookmark> mListener;

    private BookmarkAppAPITask mTask;

    public BookmarkAppListAsyncTask(Context context, IAPITaskListener<BeanCafeBookmark> listener, BookmarkCafeDao dao) {
        this.mContext = context;
        this.mListener = listener;
        this.mDao = dao;
        this.mAppList = new ArrayList<>();
    }

    public ArrayList<BeanCafeBookmark> getAppList() {
        return mAppList;
    }

    /**
     * Clearing before the task starts means the list is empty until the result arrives.
     */
    public void excuteBookmarkAppListTask() {
        mAppList.clear();
        mTask = new BookmarkAppAPITask();
        mTask.execute();
    }

    /**
     * cancel(true) prevents onPostExecute from running, so onFinishAPI is called here.
     */
    public void cancelExcuteTask() {
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
            if (mListener != null) {
                mListener.onFinishAPI();
            }
        }
    }

    private class BookmarkAppAPITask extends AsyncTask<String, String, Boolean> {
        ArrayList<BeanCafeBookmark> cafeList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mListener != null) {
                mListener.onStartAPI();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean ret = false;
            // The DAO is read off the UI thread.
            cafeList = (ArrayList) mDao.getAllDownloadItemDao();
            // A null result counts as failure and leaves the list empty.
            if (cafeList != null) {
                ret = true;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                mAppList.addAll(cafeList);
            }

            // responseAPI is called even when the read failed, in which case the list passed is
            // empty.
            if (mListener != null) {
                mListener.responseAPI(mAppList);
            }

            if (mListener != null) {
                mListener.onFinishAPI();
            }

            mTask = null;
        }

    }


}
