/*
 * Shows content items in a vertical RecyclerView in one of three item layouts picked by mStyle,
 * with pull-to-refresh, an optional banner header, spacing between items and further pages loaded
 * at the bottom. onCreateView sets up the views and listeners, then posts a task that builds the
 * header from the laid-out container size, records whether a header exists in mHeaderViewCount,
 * creates the adapter for the current style and starts the first load. mHeaderViewCount is shared
 * by the click handler and the spacing decoration to map adapter positions onto mContentsList
 * indexes. preExcute and postExcute bracket each load, toggling the spinner, the error view and
 * the mIsRunTimeMore flag that stops overlapping page loads.
 */
package i2l.app.fandom.content;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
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
import i2l.app.fandom.listener.IRecyclerItemClickListener;

import java.util.ArrayList;
import i2l.app.fandom.common.FandomConstant;
import i2l.app.fandom.api.FandomAPI;

public class FragContentList extends FragContentAPI implements SwipeRefreshLayout.OnRefreshListener, IItemDataChangedListener {

    private SwipeRefreshLayout  mSwipeRefreshWidget;
    private FrameLayout mLayoutContainer;
    private RecyclerView mRecycler;
    private TextView mEmptyView;
    private ImageView mBtnWrite;

    /**
     * setListView creates just one of these three, chosen by mStyle; the other two stay null
     * unless setListView runs again with a different style.
     */
    private AdapterContentsListType1 mAdapter1;
    private AdapterContentsListType2 mAdapter2;
    private AdapterContentsListType3 mAdapter3;

    private boolean mIsRunTimeMore;
    /**
     * 1 when getBannerView returned a header, else 0; it must match the header row the adapter
     * adds, or clicks and spacing land on the wrong rows.
     */
    private int mHeaderViewCount;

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
        mRecycler = (RecyclerView) view.findViewById(R.id.recyclerView);
        mEmptyView = (TextView) view.findViewById(android.R.id.empty);
        mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        mBtnWrite = (ImageView) view.findViewById(R.id.btnWrite);
        setWritePermissionUI(mBtnWrite);

        mLayoutContainer.setBackgroundColor(Color.parseColor(BuilderDao.getInstance().getCafeInfo().getBodyColor()));

        int padding = getResources().getDimensionPixelSize(R.dimen.ct_list_padding);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), OrientationHelper.VERTICAL, false);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setDrawingCacheBackgroundColor(0x00000000);
        // With fixed size set, content changes do not make the RecyclerView re-measure itself,
        // which fits a list that fills its container.
        mRecycler.setHasFixedSize(true);
        // The same ct_list_padding value is used for top and side spacing, and the decoration
        // holds mContentsList itself so it sees the current item count.
        mRecycler.addItemDecoration(new SpacesItemDecoration(padding, padding, mContentsList));
        mRecycler.addOnScrollListener(new RecyclerViewScrollChangedListener(new RecyclerViewScrollChangedListener.OnScrollBottom() {
            @Override
            public void onBottom() {
                // Skipped while a load is running or when isMorePage reports no further page.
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

        // Deferred until the container is laid out so the banner gets real width and height values
        // instead of 0.
        mLayoutContainer.post(new Runnable() {
            @Override
            public void run() {
                Util.log("mLayoutContainer.post = "+mLayoutContainer.getWidth()+", "+mLayoutContainer.getHeight());
                View headerView;
                // Reset before building the banner so the count reflects only the header passed to
                // this adapter.
                mHeaderViewCount = 0;
                headerView = getBannerView(mRecycler, mLayoutContainer.getWidth(), mLayoutContainer.getHeight());
                if(headerView != null)
                    mHeaderViewCount = 1;
                setListView(headerView);
                excuteContentTask(false);
            }
        });

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Util.log("onActivityCreated");
    }

    @Override
    public void onStart() {
        Util.log("onStart");
        super.onStart();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Util.log("onActivityResult = " + requestCode + ", " + resultCode);
        // Any request code: a completed upload reloads the list with argument true, the same call
        // as pull-to-refresh.
        if (resultCode == FandomConstant.RESULT_UPLOAD_COMPLETED)
            excuteContentTask(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Util.log("onDestry");
        if (mAdapter1 != null)
            mAdapter1.destroyView();
    }


//**********************************************************************************************************************************************************************************************************************************************
//  Adapter & View Style Manage
//**********************************************************************************************************************************************************************************************************************************************

    private void setListView(View headerView) {
        // LIST_TYPE3_MEDIUM and LIST_TYPE2_MEDIUM get their own adapters; every other style,
        // including an unset one, falls back to the type 1 adapter.
        switch (mStyle) {
            case LIST_TYPE3_MEDIUM:
                mAdapter3 = new AdapterContentsListType3(getActivity(), mContentsList, mIsShowRating, mIsShowLike, mIsShowComment, itemClickListener, headerView);
                mRecycler.setAdapter(mAdapter3);
                mAdapter3.notifyDataSetChanged();
                break;
            case LIST_TYPE2_MEDIUM:
                mAdapter2 = new AdapterContentsListType2(getActivity(), mContentsList, mIsShowRating, mIsShowLike, mIsShowComment, itemClickListener, headerView);
                mRecycler.setAdapter(mAdapter2);
                mAdapter2.notifyDataSetChanged();
                break;
            default:
                mAdapter1 = new AdapterContentsListType1(getActivity(), mContentsList, mIsShowRating, mIsShowLike, mIsShowComment, itemClickListener, headerView);
                mRecycler.setAdapter(mAdapter1);
                mAdapter1.notifyDataSetChanged();
                break;
        }
    }

    private IRecyclerItemClickListener itemClickListener = new IRecyclerItemClickListener() {
        @Override
        public void onItemClick(View view) {
            int position = mRecycler.getChildAdapterPosition(view);
            // Removes the header offset; with a banner, adapter position 4 maps to list index 3,
            // and the banner row or NO_POSITION (-1) gives a negative index that is ignored.
            position -= mHeaderViewCount;
            if (position >= 0) {
                BeanContent item = mContentsList.get(position);
                BuilderDao.getInstance().actionContentsDetail(getActivity(), item);
            }
        }
    };

    /**
     * Adds space around item rows: the header gets none, the last item gets space above and below,
     * and every other item gets side space plus space above only.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int upsideSpace, sideSpace;
        private ArrayList<BeanContent> dataList;
        public SpacesItemDecoration(int upsideSpace, int sideSpace, ArrayList<BeanContent> dataList) {
            this.upsideSpace = upsideSpace;
            this.sideSpace = sideSpace;
            this.dataList = dataList;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Example with a header and 5 items: position 0 gets no offsets, position 5 (5 - 1 +
            // 1) is the last item with bottom space too, positions 1 to 4 get top and side space;
            // with an empty list and no header the last-item test compares against -1 and never
            // matches.
            if(mHeaderViewCount > 0 && parent.getChildAdapterPosition(view) == 0)
                outRect.set(0, 0, 0, 0);
            else if (parent.getChildAdapterPosition(view) == dataList.size()-1+mHeaderViewCount)
                outRect.set(sideSpace, upsideSpace, sideSpace, upsideSpace);
            else
                outRect.set(sideSpace, upsideSpace, sideSpace, 0);
        }
    }

//**********************************************************************************************************************************************************************************************************************************************
//  Listener Manage
//**********************************************************************************************************************************************************************************************************************************************
    @Override
    public void onRefresh() {
        excuteContentTask(true);
    }


    @Override
    public void dataChaged() {
        // Checked in the order type 1, 2, 3 and only the first non-null adapter is notified, which
        // is the single one setListView created.
        if (mAdapter1 != null) {
            mAdapter1.notifyDataSetChanged();
        } else if (mAdapter2 != null) {
            mAdapter2.notifyDataSetChanged();
        } else if (mAdapter3 != null) {
            mAdapter3.notifyDataSetChanged();
        }
        // The write button is refreshed only when mCurrentPage is 0, while the list is redrawn on
        // every call.
        if(mCurrentPage == 0)
            setWritePermissionUI(mBtnWrite);
    }

    @Override
    public void preExcute() {
        mIsRunTimeMore = true;
        mSwipeRefreshWidget.post(new Runnable() {
            @Override
            public void run() {

                mSwipeRefreshWidget.setRefreshing(true);
            }
        });
    }

    @Override
    public void postExcute(int code, String msg) {
        // Clearing the flag first lets the next bottom event load again even if this request
        // failed; the failure message is shown in the empty view and hidden again on success.
        mIsRunTimeMore = false;
        if(code != FandomAPI.RESULT_CODE_SUCCESS) {
            mEmptyView.setText(msg);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        else
            mEmptyView.setVisibility(View.GONE);
        mSwipeRefreshWidget.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshWidget.setRefreshing(false);
            }
        });
    }

    @Override
    public void onItemDataChanged(int position) {
        // The position is not used: the adapter matching mStyle redraws all rows, and nothing
        // happens if that adapter has not been created yet.
        switch (mStyle) {
            case LIST_TYPE3_MEDIUM:
                if(mAdapter3 != null) {
                    mAdapter3.notifyDataSetChanged();
                }
                break;
            case LIST_TYPE2_MEDIUM:
                if(mAdapter2 != null) {
                    mAdapter2.notifyDataSetChanged();
                }
                break;
            default:
                if(mAdapter1 != null) {
                    mAdapter1.notifyDataSetChanged();
                }
                break;
        }
    }


}
