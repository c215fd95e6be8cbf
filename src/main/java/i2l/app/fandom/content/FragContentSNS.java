/*
 * Shows the board's content as a vertical RecyclerView feed with pull-to-refresh and load-more
 * when scrolled to the bottom, using the list, paging state and fetch call inherited from
 * FragContentAPI. Once the container has been laid out, a posted task builds an optional banner
 * header, creates the adapter around mContentsList and requests the first page. preExcute and
 * postExcute bracket each request: they toggle the spinner and the mIsRunTimeMore flag that blocks
 * overlapping load-more calls, and they show or hide the error text. The fragment also registers
 * with the application's audio service so playback events refresh the adapter's audio controls,
 * and it stops video when the item goes off screen, the fragment is hidden, an item is opened or
 * the fragment is destroyed.
 */
package i2l.app.fandom.content;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import common.lib.media.AudioPlayerServiceInterface;
import common.lib.utility.Util;

import i2l.app.fandom.ApplicationExt;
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

/**
 * Acts as its own swipe-refresh listener, audio-service client and item-change listener, so each
 * of those callbacks lands on the adapter created in setListView.
 */
public class FragContentSNS extends FragContentAPI implements SwipeRefreshLayout.OnRefreshListener , AudioPlayerServiceInterface , IItemDataChangedListener{
    private FrameLayout mLayoutContainer;

    //컨텐츠 피드 편집버튼
    private ImageView mBtnWrite;

    //컨텐츠 리스트 스와이프 업데이트
    private SwipeRefreshLayout mSwipeRefreshWidget;
    //컨텐츠 리스트 아이템 데이터가 없을 경우
    private TextView mEmptyView;

    private RecyclerView mRecycler;
    private AdapterContentsSNS mAdapter;
    /**
     * True from preExcute until postExcute; onBottom checks it so that a second page request is
     * not started while one is still running.
     */
    private boolean mIsRunTimeMore;
    /**
     * Either 0 or 1, set in the posted layout task; subtracting it turns an adapter position into
     * an index in mContentsList, e.g. with a banner, adapter position 3 is list item 2.
     */
    private int mHeaderViewCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.log("onCreate");

        mIsRunTimeMore = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Util.log("onCreateView");
        View view = inflater.inflate(R.layout.list_recyclerview_swipe_refresh, container, false);

        mLayoutContainer = (FrameLayout) view.findViewById(R.id.layoutContainer);

        mRecycler = (RecyclerView) view.findViewById(R.id.recyclerView);
        mEmptyView =(TextView)view.findViewById(android.R.id.empty);
        mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        //컨텐츠 입력 버튼
        mBtnWrite = (ImageView)view.findViewById(R.id.btnWrite);
        // Called again from dataChaged whenever the first page is reloaded.
        setWritePermissionUI(mBtnWrite);

        //배경색 변경
        mLayoutContainer.setBackgroundColor(Color.parseColor((BuilderDao.getInstance().getCafeInfo()).getBodyColor()));

        //item간 간격
        int iSpace = getResources().getDimensionPixelSize(R.dimen.sns_padding);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        mRecycler.setHasFixedSize(false);
        // The decoration is given the mContentsList reference and reads its size each time it lays
        // out, so it can find the current last item.
        mRecycler.addItemDecoration(new SpacesItemDecoration(iSpace, iSpace, mContentsList));

        //아래 스크롤을 했을때
        mRecycler.addOnScrollListener(new RecyclerViewScrollChangedListener(new RecyclerViewScrollChangedListener.OnScrollBottom() {
            @Override
            public void onBottom() {
                // Loads the next page only when no request is running and the paging state reports
                // more pages.
                if(!mIsRunTimeMore && isMorePage()){
                    excuteContentTask(false);
                }
            }
        }));

        // A second scroll listener passes the visible range to the adapter, so it can stop a video
        // whose item has scrolled out.
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (lm instanceof LinearLayoutManager){
                    int startPosition =((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                    int endPosition = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
                    if(mAdapter != null)
                        mAdapter.checkScrollStopVideoPosition(startPosition,endPosition);
                }else throw new RuntimeException("Unsupported without LinearLayoutManager");
            }
        });

        //pull down했을 경우
        mSwipeRefreshWidget.setOnRefreshListener(this);

        setRatingChangedListener(this);
        setLikeChangedListener(this);
        setCommentChangedListener(this);

        // Posted so it runs after layout; before that, getWidth and getHeight return 0 and the
        // banner would be sized wrongly.
        mLayoutContainer.post(new Runnable() {
            @Override
            public void run() {
                mHeaderViewCount =0;
                // A null result means there is no banner, and the header count stays 0.
                View bannerView = getBannerView(mRecycler, mLayoutContainer.getWidth(), mLayoutContainer.getHeight());
                if(bannerView != null){
                    mHeaderViewCount = 1;
                }
                setListView(bannerView);
                // First load; pull-to-refresh and a finished upload make the same call with true
                // instead.
                excuteContentTask(false);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Binds the application-wide audio service on first use; if it is already bound, this
        // fragment becomes its client instead.
        if(((ApplicationExt)getActivity().getApplicationContext()).mAudioService == null)
            ((ApplicationExt)getActivity().getApplicationContext()).bindAudioService(this);
        else ((ApplicationExt)getActivity().getApplicationContext()).mAudioService.setClient(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Util.log("onActivityResult = " + requestCode + ", " + resultCode);

        // A completed upload reloads the feed so the new post appears.
        if(resultCode == FandomConstant.RESULT_UPLOAD_COMPLETED){
            excuteContentTask(true);
        }
    }

    private void setListView( View headerView){
        // The adapter shares mContentsList with this fragment and the decoration, so list changes
        // show up after a notify call.
        mAdapter = new AdapterContentsSNS(getActivity(), mContentsList, mIsShowRating, mIsShowLike, mIsShowComment, itemClickListener, headerView);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is nulled after release, so the null checks in the audio and data callbacks
        // skip it if those callbacks still arrive.
        if(mAdapter != null) {
            mAdapter.stopVideo();
            mAdapter.destroyView();
            mAdapter = null;
        }
        // Detaches from the service so it no longer calls back into this destroyed fragment.
        if(((ApplicationExt)getActivity().getApplicationContext()).mAudioService != null)
            ((ApplicationExt)getActivity().getApplicationContext()).mAudioService.removeClient(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment is hidden, for example by swiping away in a pager, any playing video
        // is stopped.
        if(!isVisibleToUser) {
            if(mAdapter != null)
                mAdapter.stopVideo();
        }
    }

    /*****
     * OnRefreshListener 스와이프 업데이트 - Override Start
     ***************************************************************************************************/
    @Override
    public void onRefresh() {
        excuteContentTask(true);
    }

    @Override
    public void dataChaged() {
        if(mAdapter != null)
            mAdapter.notifyDataSetChanged();
        // The write button is re-evaluated only when the first page has loaded.
        if(mCurrentPage == 0){
            setWritePermissionUI(mBtnWrite);//쓰기 권한
        }
    }

    @Override
    public void preExcute() {
        // The flag is set at once, while the spinner change is posted to the widget's message
        // queue.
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
        mSwipeRefreshWidget.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshWidget.setRefreshing(false);
            }
        });

        // Cleared so that the next onBottom can request another page.
        mIsRunTimeMore = false;
        // On failure the server message is shown in the empty view; on success the view is hidden.
        if(code != FandomAPI.RESULT_CODE_SUCCESS){
            mEmptyView.setText(msg);
            mEmptyView.setVisibility(View.VISIBLE);
        }else{
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /*****
     * OnRefreshListener 스와이프 업데이트 - Override End
     ***************************************************************************************************/
    /*****
     * Audio Player Service Interface 콜백  Override Start
     ***************************************************************************************************/
    @Override
    public void onPlayerPlayLoading() {
    }

    /**
     * Loading and seeking leave the controls as they are; the other playback events redraw them.
     */
    @Override
    public void onPlayerPlaySuccess() {
        if(mAdapter != null)
            mAdapter.refreshAudioControl();
    }

    @Override
    public void onPlayerPlayCompletion() {
        // Completion and error also reset the adapter's audio state before the controls are
        // redrawn.
        if(mAdapter != null){
            mAdapter.stopAudio();
            mAdapter.refreshAudioControl();
        }
    }

    @Override
    public void onPlayerPlaySeeking() {

    }

    @Override
    public void onPlayerPlayError() {
        if(mAdapter != null){
            mAdapter.stopAudio();
            mAdapter.refreshAudioControl();
        }
    }

    @Override
    public void onPlayerPlayPause() {
        if(mAdapter != null){
            mAdapter.refreshAudioControl();
        }
    }

    @Override
    public void onPlayerPlayStop() {
        if(mAdapter != null){
            mAdapter.refreshAudioControl();
        }
    }

    /*****
     * IRecyclerItemClickListener 아이템 전체 클릭리스너 - 상세이동 Start
     ***************************************************************************************************/
    private IRecyclerItemClickListener itemClickListener = new IRecyclerItemClickListener() {
        @Override
        public void onItemClick(View view) {
            // This is NO_POSITION (-1) if the view is detached; after the header offset is
            // subtracted, the result is negative and the click is ignored.
            int position = mRecycler.getChildAdapterPosition(view);

            //header가 존재할 수도 있다. 아이템에서 벗어나는 Exception처리
            position = position - mHeaderViewCount;

            // A negative index means the header was tapped (with a banner, adapter position 0
            // becomes -1), so nothing is opened.
            if(position >=0){
                // Video is stopped before the detail screen opens.
                mAdapter.stopVideo();
                BeanContent contents = mContentsList.get(position);
                BuilderDao.getInstance().actionContentsDetail(getActivity(), contents);
            }
        }
    };
    /*****
     * IRecyclerItemClickListener 아이템 전체 클릭리스너 - 상세이동 END
     ***************************************************************************************************/
    @Override
    public void onItemDataChanged(int position) {
        // The position is not used; the whole list is redrawn.
        if(mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Gives each content item side and top spacing; the header gets none, and only the last item
     * also gets bottom spacing.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int upsideSpace;
        private int sideSpace;
        private ArrayList<BeanContent> dataList;

        public SpacesItemDecoration(int upsideSpace, int sideSpace, ArrayList<BeanContent> contentList) {
            this.upsideSpace = upsideSpace;
            this.sideSpace = sideSpace;
            this.dataList = contentList;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if(mHeaderViewCount >0 && parent.getChildAdapterPosition(view) == 0){
                outRect.set(0,0,0,0);
            }else if (parent.getChildAdapterPosition(view) == dataList.size()-1 + mHeaderViewCount){
                outRect.set(sideSpace, upsideSpace, sideSpace, upsideSpace);
            }else {
                outRect.set(sideSpace, upsideSpace, sideSpace, 0);
            }
        }
    }
}
