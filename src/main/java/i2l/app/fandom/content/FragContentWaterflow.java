/*
 * Shows the board's content in a two-column staggered grid with pull-to-refresh and load-more at
 * the bottom, using the list, paging state and fetch call inherited from FragContentAPI. After
 * layout, a posted task builds the optional banner header and the adapter, then requests the first
 * page. preExcute and postExcute bracket each request: they toggle the spinner and the
 * mIsRunTimeMore guard, and they show or hide the error text. Besides opening an item's detail,
 * the adapter is given a like toggle that requires login and calls FandomUtil, and a comment
 * button that starts ActComment. Item inserts and changes reported through the listeners are
 * turned into targeted adapter notifications.
 */
package i2l.app.fandom.content;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import common.lib.utility.SystemUtil;
import common.lib.utility.Util;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.common.RecyclerViewScrollChangedListener;
import i2l.app.fandom.content.extra.ActComment;
import i2l.app.fandom.dao.LoginStatusInfo;
import i2l.app.fandom.inheritance.FragContentAPI;
import i2l.app.fandom.listener.IAPIReturnCountListener;
import i2l.app.fandom.listener.IItemClickListener;
import i2l.app.fandom.listener.IItemDataChangedListener;
import i2l.app.fandom.listener.IItemDataInsertListener;
import i2l.app.fandom.listener.ILikeStatusChangeListener;
import i2l.app.fandom.listener.IRecyclerItemClickListener;
import i2l.app.fandom.login.LoginDialog;
import i2l.app.fandom.common.FandomConstant;
import i2l.app.fandom.api.FandomAPI;

/**
 * Registers itself as the rating, like, comment and insert listener, so data updates reach the
 * adapter created in setListView.
 */
public class FragContentWaterflow extends FragContentAPI implements SwipeRefreshLayout.OnRefreshListener, IItemDataChangedListener, IItemDataInsertListener {
    private AdapterWaterflow mAdapter;
    private FrameLayout mLayoutContainer;

    //컨텐츠 피드 편집버튼
    private ImageView mBtnWrite;

    //컨텐츠 리스트 스와이프 업데이트
    private SwipeRefreshLayout mSwipeRefreshWidget;
    //컨텐츠 리스트 아이템 데이터가 없을 경우
    private TextView mEmptyView;

    /**
     * Used for both the layout manager's span count and the decoration, so they stay in step.
     */
    private final int GRID_COLUMN = 2;
    private RecyclerView mRecycler;
    private StaggeredGridLayoutManager mSGLM;
    /**
     * True from preExcute until postExcute, so onBottom cannot start an overlapping page request.
     */
    private boolean mIsRunTimeMore;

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
        mEmptyView =(TextView)view.findViewById(android.R.id.empty);
        mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        mRecycler  = (RecyclerView)view.findViewById(R.id.recyclerView);
        //컨텐츠 입력 버튼
        mBtnWrite = (ImageView)view.findViewById(R.id.btnWrite);
        setWritePermissionUI(mBtnWrite);

        //배경색 변경
        mLayoutContainer.setBackgroundColor(Color.parseColor((BuilderDao.getInstance().getCafeInfo()).getBodyColor()));

        mSGLM = new StaggeredGridLayoutManager(GRID_COLUMN, StaggeredGridLayoutManager.VERTICAL);
        // Lets the manager move items between columns to close gaps left when item heights differ.
        mSGLM.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        mRecycler.setLayoutManager(mSGLM);
        // The header count (0 or 1) is taken from mBannerList at this point, before the banner
        // view is built, together with a 6dp spacing converted to pixels.
        mRecycler.addItemDecoration(new ContentsWaterflowDecoration(getActivity(), GRID_COLUMN, (mBannerList == null || mBannerList.size() ==0)?0:1, (int)SystemUtil.convertDipToPixel(getActivity().getApplicationContext(), 6)));
        mRecycler.setHasFixedSize(false);
        //아래 스크롤을 했을때
        mRecycler.addOnScrollListener(new RecyclerViewScrollChangedListener(new RecyclerViewScrollChangedListener.OnScrollBottom() {
            @Override
            public void onBottom() {
                if(!mIsRunTimeMore && isMorePage() ) {
                    excuteContentTask(false);
                }
            }
        }));

        //pull down했을 경우
        mSwipeRefreshWidget.setOnRefreshListener(this);

        setRatingChangedListener(this);
        setLikeChangedListener(this);
        setCommentChangedListener(this);
        setItemInsertListener(this);

        // Posted so the container has its real size when the banner is measured against it.
        mLayoutContainer.post(new Runnable() {
            @Override
            public void run() {
                // getBannerView may return null, in which case the adapter is built without a
                // header.
                setListView(getBannerView(mRecycler, mLayoutContainer.getWidth(), mLayoutContainer.getHeight()));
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Util.log("onActivityResult = " + requestCode + ", " + resultCode);

        if(resultCode == FandomConstant.RESULT_UPLOAD_COMPLETED){
            // A completed upload reloads the grid from the first page.
            excuteContentTask(true);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the adapter's views are released here; this fragment has no audio client or video
        // to stop.
        if(mAdapter != null)
            mAdapter.destroyView();
        Util.log("onDestry");
    }

    private void setListView(View headerView){
        mAdapter = new AdapterWaterflow(getActivity(), mContentsList,  mIsShowRating, mIsShowLike, mIsShowComment, itemClickListener, likeClickListener, commentClickListener, headerView);
        mRecycler.setAdapter(mAdapter);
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
        // The adapter is fully redrawn and the write permission re-checked only for the first
        // page; for later pages this method does nothing, and the other adapter notifications come
        // from onItemDataInsert and onItemDataChanged.
        if(mCurrentPage == 0) {
            mAdapter.notifyDataSetChanged();
            setWritePermissionUI(mBtnWrite);//쓰기 권한
        }
    }

    @Override
    public void preExcute() {
        // Set before the posted spinner update, so the guard holds as soon as the request starts.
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

        // Cleared so the next scroll to the bottom can fetch another page.
        mIsRunTimeMore = false;

        // On failure the server message is shown in the empty view; on success the view is hidden.
        if(code != FandomAPI.RESULT_CODE_SUCCESS){
            mEmptyView.setText(msg);
            mEmptyView.setVisibility(View.VISIBLE);
        }else{
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemDataInsert(int position) {
        // Passes the position on unchanged, so the grid animates the single new cell instead of
        // being rebuilt.
        mAdapter.notifyItemInserted(position);
    }

    @Override
    public void onItemDataChanged(final int position) {
        // Posted to the RecyclerView's queue, so the notification is not issued from inside a
        // layout or scroll pass, which RecyclerView rejects.
        mRecycler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemDataChanged(position);
            }
        });
    }

    /*****
     * OnRefreshListener 스와이프 업데이트 - Override End
     ***************************************************************************************************/

    /*****
     * IRecyclerItemClickListener 아이템 전체 클릭리스너 - 상세이동 Start
     ***************************************************************************************************/
    private IRecyclerItemClickListener itemClickListener = new IRecyclerItemClickListener() {
        @Override
        public void onItemClick(View view) {
            // The adapter position includes the header, so the header count from the adapter is
            // subtracted to get the list index.
            int position = mRecycler.getChildAdapterPosition(view);
            //header가 존재할 수도 있다. 아이템에서 벗어나는 Exception처리
            position = position - mAdapter.getHeaderViewsCount();

            // A negative index means the header (or a detached view) was tapped, so nothing is
            // opened.
            if(position >=0) {
                BeanContent contents = mContentsList.get(position);

                BuilderDao.getInstance().actionContentsDetail(getActivity(), contents);
            }
        }
    };
    /*****
     * IRecyclerItemClickListener 아이템 전체 클릭리스너 - 상세이동 END
     ***************************************************************************************************/
    /*****
     * ILikeStatusChangeListener 전체 적용되는 좋아요 버튼 클릭 이벤트 Start
     ***************************************************************************************************/
    private ILikeStatusChangeListener likeClickListener = new ILikeStatusChangeListener() {
        @Override
        public void onRequestLikeStatusChange(final View clickView, BeanContent contents) {
            // A logged-out user gets the login dialog, and no request is sent.
            if (!LoginStatusInfo.getInstance(getActivity()).isLogin()) {
                LoginDialog dialog = LoginDialog.getInstance();
                dialog.show(getFragmentManager(), dialog.getClass().getName());
            } else {
                // The button stays disabled until the request reports back, so repeated taps
                // cannot send duplicate like toggles.
                clickView.setClickable(false);
                FandomUtil.changeLikeStatus(getActivity(), contents.getLiked(), mBoardIdx, contents.getIdx(), new IAPIReturnCountListener() {
                    @Override
                    public void onComplete(int count) {
                        // The result count is not used; the button is re-enabled through post
                        // because the callback may not arrive on the UI thread.
                        clickView.post(new Runnable() {
                            @Override
                            public void run() {
                                clickView.setClickable(true);
                            }
                        });
                    }

                    @Override
                    public void onFail(int failCode, final String msg) {
                        clickView.post(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the server message is shown before the button is
                                // re-enabled.
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                clickView.setClickable(true);
                            }
                        });
                    }
                });
            }
        }
    };
    /*****
     * ILikeStatusChangeListener 전체 적용되는 좋아요 버튼 클릭 이벤트 END
     ***************************************************************************************************/

    /*****
     * CommentClickListener 전체 적용되는 댓글버튼 클릭 이벤트 Start
     ***************************************************************************************************/
    private IItemClickListener commentClickListener = new IItemClickListener() {
        @Override
        public void onItemClick(int position) {

            Intent intent = new Intent(getActivity(), ActComment.class);
            intent.putExtra("BOARD_IDX", mBoardIdx);
            // The position comes from the adapter and includes the header, so the header count is
            // subtracted before indexing mContentsList.
            intent.putExtra("CONTENTS_IDX", mContentsList.get(position-mAdapter.getHeaderViewsCount()).getIdx());
            startActivity(intent);
        }
    };
    /*****
     * CommentClickListener 전체 적용되는 댓글버튼 클릭 이벤트 END
     ***************************************************************************************************/

}
