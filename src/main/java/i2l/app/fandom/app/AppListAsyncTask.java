/*
 * Loads the cafe list page by page from FandomAPI, with an optional search keyword, and
 * accumulates every page into one list. Each run uses a new AsyncTask. onPreExecute marks the
 * loader running and calls onStartAPI. doInBackground fetches the page at mStart and reads the
 * total record count. onPostExecute appends the rows, advances paging, and reports the whole
 * accumulated list. resetValues clears paging and the list so the next run starts at the first
 * page.
 */
package i2l.app.fandom.app;

import android.content.Context;
import android.os.AsyncTask;

import common.lib.utility.JSONParser;

import i2l.app.fandom.api.FandomAPI;
import i2l.app.fandom.bean.BeanCafe;
import i2l.app.fandom.listener.IAPITaskListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppListAsyncTask {

    private Context mContext;
    private String mKeyword;

    /**
     * The page size, used both as the request count and as the step for mStart.
     */
    public static final int PER_COUNT = 30;
    /**
     * Offset of the next page to request: 0, then 30, then 60, and so on.
     */
    public int mStart;
    public int mCurrentPage, mTotalPage;
    public int mTotalCount;

    private ArrayList<BeanCafe> mAppList;
    private IAPITaskListener<BeanCafe> mListener;

    private AppAPITask mTask;
    /**
     * True from onPreExecute until onPostExecute or cancellation, so callers can avoid starting
     * overlapping loads.
     */
    private boolean mIsRunTimeMore;


    public AppListAsyncTask(Context context, IAPITaskListener<BeanCafe> listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mTotalCount = 0;
        this.mStart = 0;
        this.mCurrentPage = 0;
        this.mTotalPage = 0;
        this.mIsRunTimeMore = false;

        this.mAppList = new ArrayList<>();
    }

    public void setKeyword(String keyword) {
        this.mKeyword = keyword;
    }

    public ArrayList<BeanCafe> getAppList() {
        return mAppList;
    }

    public boolean isRunningTask() {
        return mIsRunTimeMore;
    }

    /**
     * Leaves mKeyword untouched, so a search keyword stays in effect across resets.
     */
    public void resetValues() {
        mStart = 0;
        mCurrentPage = 0;
        mTotalCount = 0;
        mTotalPage = 0;
        mAppList.clear();
    }

    /**
     * For example, with mTotalPage 3, after three successful loads mCurrentPage is 3 and this
     * returns false. With mTotalPage 1 it is always false.
     */
    public boolean isMorePage() {
        return mCurrentPage < mTotalPage && mTotalPage > 1;
    }

    /**
     * An AsyncTask instance can only run once, so a new one is created for every call.
     */
    public void excuteAppListTask() {
        mTask = new AppAPITask();
        mTask.execute();
    }

    /**
     * After cancel(true), onPostExecute does not run, so the finish callback and the flag reset
     * happen here instead.
     */
    public void cancelExcuteTask() {
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
            mIsRunTimeMore = false;
            if (mListener != null) {
                mListener.onFinishAPI();
            }
        }
    }

    private class AppAPITask extends AsyncTask<String, String, Boolean> {
        String response = null;
        JSONArray contents;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mIsRunTimeMore = true;
            if (mListener != null) {
                mListener.onStartAPI();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean ret = false;

            // Runs on a worker thread and reads mStart and mKeyword as they are when the task
            // starts.
            response = FandomAPI.getInstance(mContext).requestCafeList(mStart, PER_COUNT, mKeyword);
            if (FandomAPI.getInstance(mContext).isSuccessAPI(response)) {
                ret = true;
                JSONObject jObject = JSONParser.getJSONObject(response);
                contents = JSONParser.getJSONArray(jObject, "body");
                // The totals are written on the worker thread and read later on the UI thread
                // through isMorePage.
                mTotalCount = JSONParser.getJSONInteger(jObject, "iTotalRecords");

                mTotalPage = FandomAPI.getInstance(mContext).getTotalPage(PER_COUNT, mTotalCount);

            } else {
                ret = false;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                if (contents != null) {
                    if (contents.length() > 0) {
                        for (int i = 0; i < contents.length(); i++) {
                            BeanCafe content = new BeanCafe(JSONParser.getJSONObject(contents, i));
                            mAppList.add(content);
                        }
                    }
                }

                // Paging advances only on success, so a failed request leaves mStart unchanged and
                // a retry asks for the same page.
                mStart += PER_COUNT;
                mCurrentPage++;

                if (mListener != null) {
                    // Passes the whole accumulated list, the same object that getAppList returns.
                    mListener.responseAPI(mAppList);
                }
            }

            // onFinishAPI runs on both success and failure.
            if (mListener != null) {
                mListener.onFinishAPI();
            }

            mIsRunTimeMore = false;
            mTask = null;
        }

    }

}
