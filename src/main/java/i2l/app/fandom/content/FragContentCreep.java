/*
 * Shows a list of content items in a vertical RecyclerView with pull-to-refresh, an optional
 * banner header and loading of further pages when the list is scrolled to the bottom. onCreateView
 * builds the views, registers this fragment as the refresh, rating, like, comment and insert
 * listener, then posts a task that builds the header from the container's size, creates the
 * adapter over the inherited mContentsList and starts the first load. preExcute and postExcute
 * bracket each load: they drive the spinner, the empty-message view and the mIsRunTimeMore flag
 * that blocks overlapping page loads. Clicks and insert notices convert between list indexes and
 * adapter positions by the adapter's header count.
 */
package i2l.app.fandom.content;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import common.lib.utility.Util;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.common.RecyclerViewScrollChangedListener;
import i2l.app.fandom.inheritance.FragContentAPI;
import i2l.app.fandom.listener.IItemDataChangedListener;
import i2l.app.fandom.listener.IItemDataInsertListener;
import i2l.app.fandom.listener.IRecyclerItemClickListener;
import i2l.app.fandom.common.FandomConstant;
import i2l.app.fandom.api.FandomAPI;

public class FragContentCreep extends FragContentAPI implements SwipeRefreshLayout.OnRefreshListener, IItemDataChangedListener, IItemDataInsertListener {
    private SwipeRefreshLayout  mSwipeRefreshWidget;
    private FrameLayout mLayoutContainer;
    private RecyclerView mRecycler;
    private TextView mEmptyView;
    private ImageView mBtnWrite;

    private AdapterContentsCreep mAdapter;
    /**
     * Set to true in preExcute and back to false in postExcute; while true, reaching the bottom
     * starts no new load, so repeated bottom events during one request do not stack page requests.
     */
    private boolean mIsRunTimeMore;

    public FragContentCreep() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.log("onCreate");
        mIsRunTimeMore = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Util.log("onCreateView");
        View view = inflater.inflate(R.layout.list_recyclerview_swipe_refresh, container, false);
        mLayoutContainer = (FrameLayout) view.findViewById(R.id.layoutContainer);
        mEmptyView = (TextView) view.findViewById(android.R.id.empty);
        mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        mRecycler = (RecyclerView) view.findViewById(R.id.recyclerView);
        mBtnWrite = (ImageView) view.findViewById(R.id.btnWrite);
        setWritePermissionUI(mBtnWrite);

        // Color.parseColor throws IllegalArgumentException when the body color string is not a
        // format it accepts, such as #RRGGBB, so a bad value fails view creation here.
        mLayoutContainer.setBackgroundColor(Color.parseColor(BuilderDao.getInstance().getCafeInfo().getBodyColor()));

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), OrientationHelper.VERTICAL, false);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setDrawingCacheBackgroundColor(0x00000000);
        mRecycler.setHasFixedSize(false);
        mRecycler.addOnScrollListener(new RecyclerViewScrollChangedListener(new RecyclerViewScrollChangedListener.OnScrollBottom() {
            @Override
            public void onBottom() {
                // A next-page load with argument false starts only when no load is running and
                // isMorePage reports more data; otherwise the bottom event is dropped.
                if(!mIsRunTimeMore) {
                    if(isMorePage())
                        excuteContentTask(false);
                }
            }
        }));
        mSwipeRefreshWidget.setOnRefreshListener(this);
        setRatingChangedListener(this);
        setLikeChangedListener(this);
        setCommentChangedListener(this);
        setItemInsertListener(this);

        // Posting defers this work until the container is attached and laid out, so getWidth and
        // getHeight give real sizes for the banner instead of 0 at inflate time; the adapter and
        // the first load therefore both start here, not directly in onCreateView.
        mLayoutContainer.post(new Runnable() {
            @Override
            public void run() {
                setListView(getBannerView(mRecycler, mLayoutContainer.getWidth(), mLayoutContainer.getHeight()));
                excuteContentTask(false);
            }
        });

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Util.log("onActivityResult = "+requestCode+", "+resultCode);
        // Any request code counts: a completed upload reloads with argument true, the same call a
        // pull-to-refresh makes.
        if(resultCode == FandomConstant.RESULT_UPLOAD_COMPLETED)
            excuteContentTask(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mAdapter stays null if the fragment is destroyed before the posted setup task runs, so
        // the check prevents a NullPointerException on early teardown.
        if(mAdapter != null)
            mAdapter.destroyView();

        Util.log("onDestry");
    }

//**********************************************************************************************************************************************************************************************************************************************
//  Adapter Manage
//**********************************************************************************************************************************************************************************************************************************************

    private void setListView(View headerView) {
        // The adapter receives the mContentsList reference itself, so later additions to that list
        // become visible only after one of the notify calls below.
        mAdapter = new AdapterContentsCreep(getActivity(), mContentsList, mIsShowRating, mIsShowLike, mIsShowComment, itemClickListener, headerView);
        mRecycler.setAdapter(mAdapter);
    }


    private IRecyclerItemClickListener itemClickListener = new IRecyclerItemClickListener() {
        @Override
        public void onItemClick(View view) {
            int position = mRecycler.getChildAdapterPosition(view);
            // Converts the adapter position to a list index; with one header, a tap at adapter
            // position 3 opens item 2, while the header itself (0 - 1 = -1) or an unresolved
            // position (NO_POSITION, -1) gives a negative index and is ignored.
            position -= mAdapter.getHeaderCount();
            if(position >= 0) {
                BeanContent item = mContentsList.get(position);
                BuilderDao.getInstance().actionContentsDetail(getActivity(), item);
            }
        }
    };


//**********************************************************************************************************************************************************************************************************************************************
//  Listener Manage
//**********************************************************************************************************************************************************************************************************************************************
    @Override
    public void onRefresh() {
        excuteContentTask(true);
    }


    @Override
    public void dataChaged() {
        // For any nonzero mCurrentPage this does nothing: neither the list is redrawn nor the
        // write button updated.
        if(mCurrentPage == 0) {
            mAdapter.notifyDataSetChanged();
            setWritePermissionUI(mBtnWrite);
        }
    }

    @Override
    public void preExcute() {
        mIsRunTimeMore = true;
        // setRefreshing is posted rather than called directly so the spinner change runs on the
        // view's message queue.
        mSwipeRefreshWidget.post(new Runnable() {
            @Override
            public void run() {

                mSwipeRefreshWidget.setRefreshing(true);
            }
        });
    }

    @Override
    public void postExcute(int code, String msg) {
        mSwipeRefreshWidget.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshWidget.setRefreshing(false);
            }
        });
        // Clearing the flag here re-enables bottom-triggered loads whether the request succeeded
        // or failed.
        mIsRunTimeMore = false;
        // On failure the message text is shown in the empty view; on success the view is hidden,
        // so an earlier error disappears after the next good load.
        if(code != FandomAPI.RESULT_CODE_SUCCESS) {
            mEmptyView.setText(msg);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        else
            mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void onItemDataInsert(int position) {
        // Shifts the list index past the header; inserting at index 0 with one header notifies
        // adapter position 1.
        mAdapter.notifyItemInserted(position + mAdapter.getHeaderCount());
    }

    @Override
    public void onItemDataChanged(final int position) {
            // The item update is posted to the RecyclerView's queue, so it runs after the current
            // main-thread work rather than inside the caller.
            mRecycler.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyItemDataChanged(position);
                }
            });
    }


}
