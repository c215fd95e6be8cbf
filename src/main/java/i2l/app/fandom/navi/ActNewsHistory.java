/*
 * Shows the push-notification history for one cafe and lets the user mark all of it read or delete
 * the read entries. onCreate takes the cafe index and colours from saved state or the shared cafe
 * info, styles the bar, and starts a NewsListTask that loads the list from PushHistoryDao off the
 * UI thread. The two buttons run DAO work on plain threads and post view changes back through
 * mHandler. Marking all read sends a local UPDATE_NEWS_COUNT broadcast that this screen's own
 * receiver picks up, so the unread count refreshes and the list reloads. The task, the threads and
 * onDestroy all use the DAO under a lock on the activity.
 */
package i2l.app.fandom.navi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.lib.utility.ImageUtil;
import common.lib.utility.Util;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanPushHistory;
import i2l.app.fandom.common.FandomDialogActivity;
import i2l.app.fandom.dao.PushHistoryDao;

import java.util.ArrayList;
import java.util.List;

public class ActNewsHistory extends FragmentActivity {
    private RelativeLayout mLayoutNavi;
    private ImageView      mBtnBack;
    private TextView       mTxtTitle;
    private TextView       mBtnWholeRead;
    private TextView       mBtnDeleteReadItem;
    private TextView       mTxtPushCount;
    private ListView       mList;
    private ProgressBar    mProgressLoading;
    private TextView       mEmpty;

    private AdapterNewsHistoryList mAdapter;
    /**
     * Replaced by a whole new list from the DAO each time a load or delete runs, always inside the
     * activity lock. The item click handler indexes into it by row position.
     */
    private List<BeanPushHistory>  itemList;

    /**
     * Created in onCreate with the application context only when the cafe index is valid. It is
     * null after onDestroy.
     */
    private PushHistoryDao mDao;
    /**
     * Created on the UI thread, so every Runnable posted to it from the worker threads runs on the
     * main looper and may touch views.
     */
    private Handler        mHandler;

    private long   mCafeIdx;  // 카페 식별키
    private String mNaviColor; // 네비게이션 색상
    private String mNaviTxtColor;
    private String mCafeName;

    /**
     * Tracks at most one list load. It is cancelled before a replacement starts and cleared in
     * onPostExecute.
     */
    private NewsListTask        mTask;
    private BroadcastReceiver   mReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.log("onCreate");

        setContentView(R.layout.news_history);

        mLayoutNavi = (RelativeLayout) findViewById(R.id.layoutNavi);
        mBtnBack = (ImageView) findViewById(R.id.btnBack);
        mTxtTitle = (TextView) findViewById(R.id.txtTitle);
        mBtnWholeRead = (TextView) findViewById(R.id.btnWholeRead);
        mBtnDeleteReadItem = (TextView) findViewById(R.id.btnDeleteReadItem);
        mTxtPushCount = (TextView) findViewById(R.id.txtPushCount);
        mList = (ListView) findViewById(android.R.id.list);
        mProgressLoading = (ProgressBar) findViewById(R.id.progressLoading);
        mEmpty = (TextView) findViewById(android.R.id.empty);

        // The keys read here must match those written in onSaveInstanceState. With no saved state
        // and no cafe info, mCafeIdx stays 0.
        if (savedInstanceState != null) {
            mCafeIdx = savedInstanceState.getLong("APP_IDX");
            mNaviColor = savedInstanceState.getString("NAVI_COLOR");
            mNaviTxtColor = savedInstanceState.getString("NAVI_TXT_COLOR");
            mCafeName = savedInstanceState.getString("TITLE");
        } else {
            if (BuilderDao.getInstance().getCafeInfo() != null) {
                mCafeIdx = BuilderDao.getInstance().getCafeInfo().getIdx();
                mNaviColor = BuilderDao.getInstance().getCafeInfo().getNaviColor();
                mNaviTxtColor = BuilderDao.getInstance().getCafeInfo().getNaviTxtColor();
                mCafeName = BuilderDao.getInstance().getCafeInfo().getName();
            }
        }

        // A zero or negative index ends the screen before the handler, receiver or DAO exist, so
        // onDestroy finds all of them null.
        if (mCafeIdx <= 0) {
            Util.showStackTrace("CafeIdx is null", true);
            finish();
        } else {
            mHandler = new Handler();

            // 읽지않은 푸시수 표시를 위해...
            IntentFilter filter = new IntentFilter();
            filter.addAction("i2l.app.fandom.UPDATE_NEWS_COUNT");
            // LocalBroadcastManager delivers on the main thread, so this receiver may set text and
            // start an AsyncTask directly. It ignores broadcasts for other cafes. For this cafe it
            // rewrites the unread count and restarts the list load.
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = Util.IsEmpty(intent.getAction());
                    if (action.equals("i2l.app.fandom.UPDATE_NEWS_COUNT")) {
                        long appIdx = intent.getLongExtra("APP_IDX", 0);
                        if (appIdx == mCafeIdx) {
                            if (mTxtPushCount != null) {
                                mTxtPushCount.setText(getResources().getString(R.string.not_read_news, mDao.getCafeNotReadPushHistoryCount(mCafeIdx)));
                            }

                            // 해당 카페 새소식 갱신
                            if (mTask != null) mTask.cancel(true);
                            mTask = new NewsListTask();
                            mTask.execute();
                        }
                    }
                }
            };
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, filter);

            itemList = new ArrayList<BeanPushHistory>();

            mDao = new PushHistoryDao(getApplicationContext());

            // The height from the slide-menu screen is applied only when positive. Otherwise the
            // layout's own height stays.
            if (ActNaviStyleSlideMenu.NAVIGATION_HEIGHT > 0) {
                ViewGroup.LayoutParams params = mLayoutNavi.getLayoutParams();
                params.height = ActNaviStyleSlideMenu.NAVIGATION_HEIGHT;
            }

            // Color.parseColor throws on a null or malformed string, so both navigation colour
            // fields must hold valid colour strings such as "#RRGGBB".
            mLayoutNavi.setBackgroundColor(Color.parseColor(mNaviColor));
            mTxtTitle.setText(mCafeName);
            mTxtTitle.setTextColor(Color.parseColor(mNaviTxtColor));
            mBtnWholeRead.setTextColor(Color.parseColor(mNaviColor));
            mBtnDeleteReadItem.setTextColor(Color.parseColor(mNaviColor));
            
            // Two separate drawables are built so each button gets its own object. They use the
            // navigation colour, and their sizes are converted from dp to pixels.
            Drawable draw1 = ImageUtil.makeRoundDrawable(Color.TRANSPARENT,
                                                        Util.convertDipToPixel(getApplicationContext(), 15),
                                                        Color.parseColor(mNaviColor),
                                                        Util.convertDipToPixel(getApplicationContext(), 1),
                                                        ImageUtil.ROUND_TYPE.ALL);
            Drawable draw2 = ImageUtil.makeRoundDrawable(Color.TRANSPARENT,
                                                        Util.convertDipToPixel(getApplicationContext(), 15),
                                                        Color.parseColor(mNaviColor),
                                                        Util.convertDipToPixel(getApplicationContext(), 1),
                                                        ImageUtil.ROUND_TYPE.ALL);

            // View.setBackground exists only from API 16 (Jelly Bean). Older devices need the
            // deprecated setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mBtnWholeRead.setBackgroundDrawable(draw1);
                mBtnDeleteReadItem.setBackgroundDrawable(draw2);
            } else {
                mBtnWholeRead.setBackground(draw1);
                mBtnDeleteReadItem.setBackground(draw2);
            }

            mBtnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActNewsHistory.this.finish();
                }
            });

            mBtnWholeRead.setOnClickListener(wholeItemReadListener);
            mBtnDeleteReadItem.setOnClickListener(deleteReadItemListener);
            
            // Counts of 100 and above are capped in the label. For example, 120 shows "99+"
            // through the max string, while 42 is passed as a number to the normal string.
            long pushCount = mDao.getCafeNotReadPushHistoryCount(mCafeIdx);
            if (pushCount >= 100) {
                mTxtPushCount.setText(getResources().getString(R.string.not_read_news_max, "99+"));
            } else {
                mTxtPushCount.setText(getResources().getString(R.string.not_read_news, pushCount));
            }
            
            // Removes the cache colour hint, the selection highlight and the dividers, so each row
            // draws only its own layout.
            mList.setCacheColorHint(0);
            mList.setSelector(new ColorDrawable(Color.TRANSPARENT));
            mList.setDividerHeight(0);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Content, comment and like pushes open the content detail by the item's
                    // content index. A notice opens a dialog with the push's title and
                    // description. Any other type does nothing.
                    BeanPushHistory item = itemList.get(position);
                    if (item != null) {
                        switch (item.getPushType()) {
                        case NEW_CONTENTS:
                        case COMMENT:
                        case LIKE:
                            BuilderDao.getInstance().actionContentsDetail(ActNewsHistory.this, item.getCtIdx());
                            break;
                        case NOTICE: {
                            Intent noticeDialog = new Intent(ActNewsHistory.this, FandomDialogActivity.class);
                            noticeDialog.putExtra(FandomDialogActivity.DIALOG_TYPE_VALUE, FandomDialogActivity.DIALOG_TYPE.NOTICE.getValue());
                            noticeDialog.putExtra(FandomDialogActivity.DIALOG_TITLE, item.getName());
                            noticeDialog.putExtra(FandomDialogActivity.DIALOG_DESC, item.getDesc());
                            startActivity(noticeDialog);
                            // Passing 0 for both animations turns off the transition, so the
                            // dialog appears at once.
                            ActNewsHistory.this.overridePendingTransition(0, 0);
                            break;
                        }
                        default:
                            break;
                        }
                    }
                }
            });

            // First load. Later loads come from the receiver.
            mTask = new NewsListTask();
            mTask.execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so that a recreated activity skips the shared cafe info and restores the same cafe
        // and colours.
        outState.putLong("APP_IDX", mCafeIdx);
        outState.putString("NAVI_COLOR", mNaviColor);
        outState.putString("NAVI_TXT_COLOR", mNaviTxtColor);
        outState.putString("TITLE", mCafeName);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Util.log("onDestroy");

        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no views are
        // touched after destruction. The DAO is closed afterwards, under the lock that the
        // background work holds while it uses the DAO, which then finds it gone.
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }

        synchronized (this) {
            if (mDao != null) {
                mDao.close();
                mDao = null;
            }
        }

        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * The DAO work runs on a new thread. Every view change, including showing the spinner, is
     * posted to mHandler because this thread is not the UI thread. The work stops if the screen
     * has closed the DAO.
     */
    private View.OnClickListener deleteReadItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressLoading.setVisibility(View.VISIBLE);
                        }
                    });

                    synchronized (ActNewsHistory.this) {
                        if (mDao == null) return;

                        // 확인한 푸시 히스토리 삭제
                        mDao.deleteCafeReadItem(mCafeIdx);

                        // 새로운 리스트 갱신을 위해 데이터 재로딩
                        itemList = mDao.getAllCafeItemDao(mCafeIdx);
                    }

                    // Does the same as NewsListTask.onPostExecute. A non-empty reloaded list gets
                    // a fresh adapter; otherwise the empty text replaces the list. In both cases
                    // the spinner is hidden.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (itemList != null && itemList.size() > 0) {
                                mEmpty.setVisibility(View.GONE);
                                mList.setVisibility(View.VISIBLE);

                                mAdapter = new AdapterNewsHistoryList(getApplicationContext(), -1, itemList);
                                mList.setAdapter(mAdapter);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                mEmpty.setVisibility(View.VISIBLE);
                                mList.setVisibility(View.GONE);
                            }

                            mProgressLoading.setVisibility(View.GONE);
                        }
                    });
                }
            });
            thread.start();
        }
    };

    /**
     * Marks every history item of this cafe as read on a worker thread, under the activity lock.
     * It does not reload the list itself. It broadcasts UPDATE_NEWS_COUNT with this cafe's index,
     * and this activity's own receiver then refreshes the unread count and restarts NewsListTask,
     * so the read states come from that reload.
     */
    private View.OnClickListener wholeItemReadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressLoading.setVisibility(View.VISIBLE);
                        }
                    });

                    // 해당 카페의 모든 히스토리 읽은 상태로 업데이트
                    synchronized (ActNewsHistory.this) {
                        if (mDao == null) return;
                        mDao.updateCafeWholeItemRead(mCafeIdx);
                    }

                    // 카페 새소식 개수 브로드 캐스트
                    Intent updateNewsCountIntent = new Intent("i2l.app.fandom.UPDATE_NEWS_COUNT");
                    updateNewsCountIntent.putExtra("APP_IDX", mCafeIdx);
                    // sendBroadcast only queues the intent. Receivers run later on the main
                    // thread, so it may be called from this worker thread.
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(updateNewsCountIntent);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressLoading.setVisibility(View.GONE);
                        }
                    });
                }
            });
            thread.start();
        }
    };

    /**
     * onPreExecute and onPostExecute run on the UI thread and manage the spinner and the views.
     * doInBackground does only the DAO read, holding the activity lock.
     */
    public class NewsListTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows the spinner and hides the empty text, then empties the current list and
            // notifies any existing adapter before the reload starts.
            mProgressLoading.setVisibility(View.VISIBLE);
            mEmpty.setVisibility(View.GONE);

            if (itemList != null) {
                itemList.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // If the DAO has been closed, the load reports no data and nothing else is read.
            synchronized (ActNewsHistory.this) {
                if (mDao == null) return false;
                itemList = mDao.getAllCafeItemDao(mCafeIdx);
            }
            // True only for a non-null, non-empty list. Null or zero items lead onPostExecute to
            // show the empty text instead of the list.
            return (itemList != null && itemList.size() > 0) ? true : false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mProgressLoading.setVisibility(View.GONE);

            if (result) {
                mEmpty.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);

                mAdapter = new AdapterNewsHistoryList(getApplicationContext(), -1, itemList);
                mList.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            } else {
                mEmpty.setVisibility(View.VISIBLE);
                mList.setVisibility(View.GONE);
            }

            // Marks that no load is running, so the next broadcast has nothing to cancel.
            mTask = null;
        }
    }
}
