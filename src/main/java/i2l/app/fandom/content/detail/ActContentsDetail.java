/*
 * Shows the detail screen for one content item by choosing a detail fragment from its board's
 * settings. The content and its display settings come from one of three sources: the saved
 * instance state on recreation, the launching intent's parcel plus the cached cafe and board info,
 * or a background API request when only an index is known or the board is not cached. Whichever
 * source is used fills mCtIdx, mContents, mStyle, the show flags and the colors before
 * setDetailFragmentStyle marks the item read, broadcasts a news-count update and swaps in the
 * fragment. A local receiver re-requests the content on a refresh action, and onDestroy
 * unregisters it, cancels any running task and closes the push history DAO.
 */
package i2l.app.fandom.content.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import common.lib.utility.JSONParser;
import common.lib.utility.Util;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.api.FandomAPI;
import i2l.app.fandom.bean.BeanBoard;
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.common.FandomConstant;
import i2l.app.fandom.dao.PushHistoryDao;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActContentsDetail extends AppCompatActivity {

    private Fragment mFrag;
    private FrameLayout mLayoutProgress;
    private FrameLayout mMainContainer;
    private TextView mEmptyView;

    /**
     * mCtIdx must be positive or onCreate ends the activity; mCafeIdx goes out with the news-count
     * broadcast and into the type-3 fragment.
     */
    private long mCafeIdx, mCtIdx;
    private BeanContent mContents;
    /**
     * Selects the fragment class in setDetailFragmentStyle and is saved as its integer value, or 0
     * when null.
     */
    private FandomConstant.DETAIL_CONTENTS_STYLE mStyle;
    private boolean isShowComment;
    private boolean isShowLike;
    private boolean isShowRating;
    private boolean isShowBookmark;
    private boolean isShowShare;
    /**
     * The colors and share URL may be null, and only values for which Util.IsEmpty does not give
     * an empty string are written to the saved state.
     */
    private String mNaviColor, mNaviTxtColor, mBodyColor, mBodyTxtColor, mShareUrl;

    /**
     * Holds the most recent task; onDestroy cancels it, and onPostExecute clears it only if no
     * newer task has replaced it.
     */
    private ContentSpecificAPITask mTask;
    private PushHistoryDao mPushHistoryDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.log("onCreate");
        setContentView(R.layout.contents_detail);

        mMainContainer = (FrameLayout) findViewById(R.id.mainContainer);
        mEmptyView = (TextView) findViewById(android.R.id.empty);
        mLayoutProgress = (FrameLayout) findViewById(R.id.layoutProgress);

        // On recreation mCtIdx is rebuilt only from the saved content, so if no content was saved
        // it stays 0 and the index check below ends the activity.
        if (savedInstanceState != null) {
            mContents = savedInstanceState.getParcelable("CONTENT_PARCELABLE");
            // A missing style key falls back to 0 before being mapped through fromInteger.
            mStyle = FandomConstant.DETAIL_CONTENTS_STYLE.fromInteger(savedInstanceState.getInt("CONTENTS_DETAIL_STYLE", 0));
            isShowComment = savedInstanceState.getBoolean("CONTENTS_SHOW_COMMENT");
            isShowLike = savedInstanceState.getBoolean("CONTENTS_SHOW_LIKE");
            isShowRating = savedInstanceState.getBoolean("CONTENTS_SHOW_RATING");
            isShowBookmark = savedInstanceState.getBoolean("CONTENTS_SHOW_BOOKMARK");
            isShowShare = savedInstanceState.getBoolean("CONTENTS_SHOW_SHARE");
            mCafeIdx = savedInstanceState.getLong("APP_IDX");
            mNaviColor = savedInstanceState.getString("NAVI_COLOR");
            mNaviTxtColor = savedInstanceState.getString("NAVI_TXT_COLOR");
            mBodyColor = savedInstanceState.getString("BODY_COLOR");
            mBodyTxtColor = savedInstanceState.getString("BODY_TXT_COLOR");
            mShareUrl = savedInstanceState.getString("SHARE_URL");

            if (mContents != null)
                mCtIdx = mContents.getIdx();
        }
        else {
            Intent i = getIntent();
            BeanContent tmp = i.getParcelableExtra("CONTENT_PARCELABLE");
            if (tmp != null) {
                mCtIdx = tmp.getIdx();

                // If the content's board is not in the cached board map, mContents stays null even
                // though mCtIdx is kept, so the API task below loads the content and all settings
                // from the server.
                if (BuilderDao.getInstance().getCafeInfo().getBoardInfoMap().get(tmp.getBoardIdx()) == null) {
                    mContents = null;
                }
                else {
                    mContents = tmp;

                    BeanBoard board = (BeanBoard) BuilderDao.getInstance().getCafeInfo().getBoardInfoMap().get(tmp.getBoardIdx());
                    mStyle = board.getCtDetailStyle();
                    isShowComment = board.isShowComment();
                    isShowLike = board.isShowLike();
                    isShowRating = board.isShowRating();
                    isShowBookmark = board.isShowBookmark();
                    isShowShare = board.isShowShare();

                    if (BuilderDao.getInstance().getCafeInfo() != null) {
                        mCafeIdx = BuilderDao.getInstance().getCafeInfo().getIdx();
                        mNaviColor = BuilderDao.getInstance().getCafeInfo().getNaviColor();
                        mNaviTxtColor = BuilderDao.getInstance().getCafeInfo().getNaviTxtColor();
                        mBodyColor = BuilderDao.getInstance().getCafeInfo().getBodyColor();
                        mBodyTxtColor = BuilderDao.getInstance().getCafeInfo().getBodyTxtColor();
                    }
                }
            }
            else {
                // Without a parcel only the index extra is used; its default of -1 fails the check
                // below.
                mContents = null;
                mCtIdx = i.getLongExtra("CONTENTS_IDX", -1);
            }

            // On a fresh launch the share URL always comes from the cached group info, whichever
            // branch ran above.
            mShareUrl = BuilderDao.getInstance().getGroupInfo().getShareUrl();
        }

        // For example, a missing CONTENTS_IDX gives -1, and the return keeps the DAO, the receiver
        // and the view-count call from ever being set up; onDestroy tolerates their null fields.
        if (mCtIdx <= 0) {
            Util.showStackTrace("ctIdx is null", true);
            finish();
            return;
        }

        // The DAO must exist before setDetailFragmentStyle runs, because it calls updateItemRead.
        mPushHistoryDao = new PushHistoryDao(getApplicationContext());

        // A null mContents means the server fetch path, where the task's onPostExecute calls
        // setDetailFragmentStyle once the data arrives.
        if (mContents == null) {
            mTask = new ContentSpecificAPITask();
            mTask.execute();
        }
        else {
            setDetailFragmentStyle();
        }

        registerChangedUIReceiver();
        // This runs on every onCreate that passes the index check, including recreation from saved
        // state.
        FandomAPI.getInstance(getApplicationContext()).setContentsView(mCtIdx);    // 컨텐츠 뷰 카운트 증가 API
    }

    /**
     * The new intent's extras are not read and setIntent is not called; the content for the
     * current mCtIdx is simply fetched again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any earlier task is not cancelled here; only the field reference is replaced.
        mTask = new ContentSpecificAPITask();
        mTask.execute();
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);

        // A null mContents is stored as null, which on restore leaves mCtIdx at 0.
        out.putParcelable("CONTENT_PARCELABLE", mContents);
        out.putLong("APP_IDX", mCafeIdx);
        out.putInt("CONTENTS_DETAIL_STYLE", mStyle != null ? mStyle.value() : 0);
        out.putBoolean("CONTENTS_SHOW_COMMENT", isShowComment);
        out.putBoolean("CONTENTS_SHOW_LIKE", isShowLike);
        out.putBoolean("CONTENTS_SHOW_RATING", isShowRating);
        out.putBoolean("CONTENTS_SHOW_BOOKMARK", isShowBookmark);
        out.putBoolean("CONTENTS_SHOW_SHARE", isShowShare);

        // When a key is not written, getString returns null for it on restore.
        if (!Util.IsEmpty(mNaviColor).equals(""))
            out.putString("NAVI_COLOR", mNaviColor);
        if (!Util.IsEmpty(mNaviTxtColor).equals(""))
            out.putString("NAVI_TXT_COLOR", mNaviTxtColor);
        if (!Util.IsEmpty(mBodyColor).equals(""))
            out.putString("BODY_COLOR", mBodyColor);
        if (!Util.IsEmpty(mBodyTxtColor).equals(""))
            out.putString("BODY_TXT_COLOR", mBodyTxtColor);
        if (!Util.IsEmpty(mShareUrl).equals(""))
            out.putString("SHARE_URL", mShareUrl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home acts like back, and the call still falls through to the superclass.
        if (id == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        Util.log("onDestroy");

        // 브로드캐스트 수신자 등록 해제
        unRegisterChangedUIReceiver();

        // 태스크 해제
        if (mTask != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the views and
            // fields are not touched after the activity is gone.
            mTask.cancel(true);
            mTask = null;
        }

        if (mPushHistoryDao != null) {
            mPushHistoryDao.close();
            mPushHistoryDao = null;
        }
    }

    /**
     * 컨텐츠 상세 화면 프래그먼트 구성.
     * 설정 정보에 따라서 상세 화면의 프래그먼트 구성을 다르게 한다.
     */
    private void setDetailFragmentStyle() {
        // The content must already be set, either from the intent or from the task's result.
        if (mContents == null)
            Util.showStackTrace("BeanContent is null, getContentsDetailFragment need BeanContent parameters", true);
        else {
            // DB 에 읽음으로 업데이트
            mPushHistoryDao.updateItemRead(mCtIdx);

            // After the read mark this tells local UPDATE_NEWS_COUNT receivers which cafe's count
            // changed.
            Intent intent = new Intent("i2l.app.fandom.UPDATE_NEWS_COUNT");
            intent.putExtra("APP_IDX", mCafeIdx);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

            // Types 1 and 2 share FragContentDetailType1, which gets mStyle to tell them apart.
            // Type 3 gets the cafe index, body text color and share URL instead of the navigation
            // colors. Any other style falls back to type 1.
            switch (mStyle) {
                case DETAIL_TYPE1_MEDIUM:
                case DETAIL_TYPE2_MEDIUM:
                    mFrag = FragContentDetailType1.newInstance(mContents, mStyle, isShowComment, isShowLike, isShowRating, isShowBookmark, isShowShare, mNaviColor, mNaviTxtColor, mBodyColor);
                    break;
                case DETAIL_TYPE3_MEDIUM:
                    mFrag = FragContentDetailType3.newInstance(mCafeIdx, mContents, isShowComment, isShowLike, isShowRating, isShowBookmark, isShowShare, mBodyColor, mBodyTxtColor, mShareUrl);
                    break;
                default:
                    mFrag = FragContentDetailType1.newInstance(mContents, mStyle, isShowComment, isShowLike, isShowRating, isShowBookmark, isShowShare, mNaviColor, mNaviTxtColor, mBodyColor);
                    break;
            }

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Replacing with the class-name tag swaps out any previous detail fragment when a
            // refresh runs again.
            ft.replace(R.id.mainContainer, mFrag, mFrag.getClass().getName());
            // The task may finish after onSaveInstanceState, and a plain commit would throw
            // IllegalStateException in that case.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 브로드캐스트 수신자 등록
     */
    private BroadcastReceiver mReceiver = null;

    private void registerChangedUIReceiver() {
        // The null check stops a second registration of the receiver.
        if (mReceiver == null) {
            Util.log("registerChangedUIReceiver");
            IntentFilter filter = new IntentFilter();
            filter.addAction("i2l.app.fandom.CONTENTS_REFRESH");
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (Util.IsEmpty(intent.getAction()).equals("i2l.app.fandom.CONTENTS_REFRESH")) {
                        long boardIdx = intent.getLongExtra("BOARD_IDX", -1l);
                        // A missing board extra (-1) refreshes any open detail screen. Otherwise
                        // the refresh happens only when the board matches the loaded content, so
                        // nothing happens while mContents is still null.
                        if (boardIdx == -1 || (mContents != null && boardIdx == mContents.getBoardIdx())) {
                            // A task already running is not cancelled, so two requests can
                            // overlap.
                            mTask = new ContentSpecificAPITask();
                            mTask.execute();
                        }
                    }
                }
            };
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, filter);
        }
    }

    /**
     * 리시버 해제
     */
    public void unRegisterChangedUIReceiver() {
        // After the field is nulled, a second call does nothing.
        if (mReceiver != null) {
            Util.log("unRegisterChangedUIReceiver");
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * The Boolean parameters are unused. The task hides the content while it fetches on a
     * background thread, writes the activity's fields there, and then rebuilds the UI on the main
     * thread.
     */
    private class ContentSpecificAPITask extends AsyncTask<Boolean, String, Boolean> {

        String response = null;
        JSONArray contents;

        @Override
        protected void onPreExecute() {
            mLayoutProgress.setVisibility(View.VISIBLE);
            mMainContainer.setVisibility(View.INVISIBLE);
            if (getSupportActionBar() != null)
                getSupportActionBar().hide();

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            response = FandomAPI.getInstance(getApplicationContext()).requestContentsSpecific(mCtIdx);
            // On failure the raw response is kept so onPostExecute can show the server's message.
            if (!FandomAPI.getInstance(getApplicationContext()).isSuccessAPI(response))
                return false;

            JSONObject json = JSONParser.getJSONObject(response);
            contents = JSONParser.getJSONArray(json, "body");

            JSONObject jsonSettingInfo = JSONParser.getJSONObject(json, "info");
            // Design colors are read from info.cafe.design and display flags from info.board; the
            // detailStyle string is mapped through fromString.
            JSONObject jsonCafeDesign = JSONParser.getJSONObject(JSONParser.getJSONObject(jsonSettingInfo, "cafe"), "design");
            JSONObject jsonBoardInfo = JSONParser.getJSONObject(jsonSettingInfo, "board");
            mCafeIdx = JSONParser.getJSONLong(JSONParser.getJSONObject(jsonSettingInfo, "cafe"), "idx");
            mNaviColor = JSONParser.getJSONString(jsonCafeDesign, "topbarBackgroundColor");
            mNaviTxtColor = JSONParser.getJSONString(jsonCafeDesign, "topbarTextColor");
            mBodyColor = JSONParser.getJSONString(jsonCafeDesign, "bodyBackgroundColor");
            mBodyTxtColor = JSONParser.getJSONString(jsonCafeDesign, "bodyTextColor");

            isShowComment = JSONParser.getJSONBoolean(jsonBoardInfo, "commentEnable");
            isShowLike = JSONParser.getJSONBoolean(jsonBoardInfo, "likeEnable");
            isShowRating = JSONParser.getJSONBoolean(jsonBoardInfo, "rateable");
            isShowBookmark = JSONParser.getJSONBoolean(jsonBoardInfo, "bookmarkable");
            isShowShare = JSONParser.getJSONBoolean(jsonBoardInfo, "sharable");
            mStyle = FandomConstant.DETAIL_CONTENTS_STYLE.fromString(JSONParser.getJSONString(jsonBoardInfo, "detailStyle"));

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mLayoutProgress.setVisibility(View.GONE);
            mMainContainer.setVisibility(View.VISIBLE);
            if (getSupportActionBar() != null)
                getSupportActionBar().show();

            if (result) {
                // A successful response with an empty body builds no fragment, so the container is
                // shown empty and the empty view stays hidden.
                if (contents != null && contents.length() > 0) {
                    mContents = new BeanContent(JSONParser.getJSONObject(contents, 0));
                    setDetailFragmentStyle();
                }

                mEmptyView.setVisibility(View.GONE);
            }
            else {
                mEmptyView.setText(FandomAPI.getInstance(getApplicationContext()).getResultMsg(response));
                mEmptyView.setVisibility(View.VISIBLE);
            }

            // The field is cleared only if no newer task has replaced it, so a stale task cannot
            // drop the reference to a running one.
            if (mTask == this)
                mTask = null;
            super.onPostExecute(result);
        }
    }
}
