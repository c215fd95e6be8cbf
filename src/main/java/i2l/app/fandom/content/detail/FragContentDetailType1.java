/*
 * Shows one content item in full: it reads the content bean and display options from the fragment
 * arguments, styles a toolbar, and fills a vertical RecyclerView with the content parts through
 * AdapterMultipartType1_2. For most styles it also builds a header with title, description,
 * writer, time and the like and comment controls. onCreateView must fill mContents, mStyle and the
 * indices before anything else runs. onActivityCreated then attaches the fragment as a client of
 * the application's audio service and registers a local broadcast receiver. Player events and
 * comment-count broadcasts feed back into the bean, the adapter and the header, and onDestroy
 * releases the service client, the adapter and the receiver.
 */
package i2l.app.fandom.content.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.lib.media.AudioPlayerServiceInterface;
import common.lib.utility.CalendarUtil;
import common.lib.utility.Util;

import i2l.app.fandom.ApplicationExt;
import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.common.FandomConstant;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.content.extra.ActComment;
import i2l.app.fandom.dao.LoginStatusInfo;
import i2l.app.fandom.listener.IAPIReturnCountListener;
import i2l.app.fandom.login.LoginDialog;

public class FragContentDetailType1 extends Fragment implements AudioPlayerServiceInterface
{
    /**
     * Content shown by this fragment, restored from the arguments. Like and comment handlers
     * change its counts in place, and the header is rebuilt from it.
     */
    private BeanContent mContents;
    /**
     * Picks the layout: DETAIL_TYPE2_MEDIUM gets no header view, and every other style gets the
     * header from setHeaderDetailView.
     */
    private FandomConstant.DETAIL_CONTENTS_STYLE mStyle;
    /**
     * The comment and like flags decide which parts of the header's social row are shown.
     */
    private boolean mIsShowComment;
    private boolean mIsShowLike;
    private boolean mIsShowRating;
    private boolean mIsShowBookmark;
    private boolean mIsShowShare;
    /**
     * These color strings go to Color.parseColor, so each must be in a format it accepts, such as
     * "#RRGGBB". A null or malformed value throws.
     */
    private String mNaviColor;
    private String mNaviTxtColor;
    private String mBodyColor;
    /**
     * Content and board indices copied from the bean. Both must be positive for the view to be set
     * up, and both filter incoming comment broadcasts.
     */
    private long mCtIdx;
    private long mBoardIdx;

    private LinearLayout mLayoutContainer;
    private RecyclerView mRecycler;
    private SwipeRefreshLayout mSwipeRefreshWidget;

    /**
     * Inflated once and reused on every refresh. It stays null in the medium style.
     */
    private View mHeaderView;

    /**
     * The host must be an AppCompatActivity because of the cast in onCreateView.
     */
    private AppCompatActivity mAct;

    /**
     * Non-null exactly while the receiver is registered, which keeps it from being registered
     * twice.
     */
    private BroadcastReceiver mReceiver = null;
    /**
     * Null until setListView runs and again after onDestroy. Every callback checks it before use.
     */
    private AdapterMultipartType1_2 mAdapter;

    /**
     * Packs every option into the arguments Bundle so the framework can recreate the fragment with
     * the same values. The style is stored as its int value and read back with fromInteger. Each
     * key here must match the one read in onCreateView.
     */
    public static FragContentDetailType1 newInstance(BeanContent contents,
                                                     FandomConstant.DETAIL_CONTENTS_STYLE style,
                                                     boolean isShowComment,
                                                     boolean isShowLike,
                                                     boolean isShowRating,
                                                     boolean isShowBookmark,
                                                     boolean isShowShare,
                                                     String naviColor,
                                                     String naviTxtColor,
                                                     String bodyColor)
    {
        FragContentDetailType1 frag = new FragContentDetailType1();
        Bundle args = new Bundle();
        args.putParcelable("CONTENT_PARCELABLE", contents);
        args.putInt("CONTENTS_DETAIL_STYLE", style.value());
        args.putBoolean("CONTENTS_SHOW_COMMENT", isShowComment);
        args.putBoolean("CONTENTS_SHOW_LIKE", isShowLike);
        args.putBoolean("CONTENTS_SHOW_RATING", isShowRating);
        args.putBoolean("CONTENTS_SHOW_BOOKMARK", isShowBookmark);
        args.putBoolean("CONTENTS_SHOW_SHARE", isShowShare);
        args.putString("NAVI_COLOR", naviColor);
        args.putString("NAVI_TXT_COLOR", naviTxtColor);
        args.putString("BODY_COLOR", bodyColor);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Util.log("onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Util.log("onCreateView");
        // The inflated view is returned even when the content or its indices are invalid; it is
        // then left without a toolbar setup or an adapter.
        View view = inflater.inflate(R.layout.content_detail_type1_2, container, false);
        mContents = getArguments().getParcelable("CONTENT_PARCELABLE");
        // A missing bean only logs a stack trace. mStyle and mAdapter then stay null, and the
        // callbacks that check mAdapter do nothing.
        if (mContents == null)
        {
            Util.showStackTrace("BeanContent is null", true);
        }
        else
        {
            mStyle = FandomConstant.DETAIL_CONTENTS_STYLE.fromInteger(getArguments().getInt("CONTENTS_DETAIL_STYLE"));
            mIsShowComment = getArguments().getBoolean("CONTENTS_SHOW_COMMENT");
            mIsShowLike = getArguments().getBoolean("CONTENTS_SHOW_LIKE");
            mIsShowRating = getArguments().getBoolean("CONTENTS_SHOW_RATING");
            mIsShowBookmark = getArguments().getBoolean("CONTENTS_SHOW_BOOKMARK");
            mIsShowShare = getArguments().getBoolean("CONTENTS_SHOW_SHARE");
            mNaviColor = getArguments().getString("NAVI_COLOR");
            mNaviTxtColor = getArguments().getString("NAVI_TXT_COLOR");
            mBodyColor = getArguments().getString("BODY_COLOR");
            mCtIdx = mContents.getIdx();
            mBoardIdx = mContents.getBoardIdx();
            // Setup needs both indices above zero. For example, idx 12 with boardIdx 0 skips all
            // view setup and only logs.
            if (mCtIdx > 0 && mBoardIdx > 0)
            {
                Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
                mLayoutContainer = (LinearLayout)view.findViewById(R.id.layoutContainer);
                mRecycler = (RecyclerView)view.findViewById(R.id.recyclerView);
                mSwipeRefreshWidget = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_widget);
                mAct = (AppCompatActivity)getActivity();
                // The layout may lack a toolbar. In that case the action bar is left alone, but
                // the body color and the list are still set up.
                if (toolbar != null)
                {
                    // getSupportActionBar returns the toolbar-backed bar only after
                    // setSupportActionBar, so this order is required.
                    mAct.setSupportActionBar(toolbar);
                    ActionBar actionBar = mAct.getSupportActionBar();
                    // Title and home items are disabled so that only the full-size custom view
                    // below fills the bar.
                    actionBar.setDisplayShowCustomEnabled(true);
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    actionBar.setDisplayShowHomeEnabled(false);
                    actionBar.setDisplayShowTitleEnabled(false);
                    actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(mNaviColor)));

                    View customView = View.inflate(getContext(), R.layout.custom_action_bar, null);
                    actionBar.setCustomView(customView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    ImageView naviBack = (ImageView)customView.findViewById(R.id.actionBarMenu);
                    TextView naviTitle = (TextView)customView.findViewById(R.id.actionBarTitle);

                    naviBack.setImageResource(R.drawable.navi_back);
                    naviBack.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The back icon finishes the whole hosting activity, not just this
                            // fragment.
                            mAct.finish();
                        }
                    });
                    naviTitle.setTextColor(Color.parseColor(mNaviTxtColor));
                    naviTitle.setText(mContents.getTitle());
                }
                mLayoutContainer.setBackgroundColor(Color.parseColor(mBodyColor));

                int upsidePadding = getResources().getDimensionPixelSize(R.dimen.detail_padding_upside);
                int sidePadding = getResources().getDimensionPixelSize(R.dimen.detail_padding_side);

                // The scroll listener added in setListView throws unless the manager is a
                // LinearLayoutManager, so this type must be kept.
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                mRecycler.setLayoutManager(layoutManager);
                mRecycler.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
                mRecycler.setHasFixedSize(false);
                // Adds the padding worked out in SpacesItemDecoration around each list item.
                mRecycler.addItemDecoration(new SpacesItemDecoration(upsidePadding, sidePadding)); // Add space between item
                // Swipe-to-refresh is turned off, so the layout only wraps the list.
                mSwipeRefreshWidget.setEnabled(false);

                // Needs mRecycler, mStyle and mContents, all set above.
                setListView();
            }
            else
            {
                Util.showStackTrace("ctIdx or barodIDx is null", true);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Runs after onCreateView, so the indices used by the receiver are already set. A missing
        // audio service is bound with this fragment as its client; an existing one just gets this
        // fragment attached.
        super.onActivityCreated(savedInstanceState);
        Util.log("onActivityCreated");
        if (((ApplicationExt)getActivity().getApplicationContext()).mAudioService == null)
        {
            ((ApplicationExt)getActivity().getApplicationContext()).bindAudioService(this);
        }
        else
        {
            ((ApplicationExt)getActivity().getApplicationContext()).mAudioService.setClient(this);
        }
        // Paired with unRegisterChangedUIReceiver in onDestroy.
        registerChangedUIReceiver();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Util.log("onDestroy");
        // Detaches from the audio service so the player stops calling back into a destroyed
        // fragment.
        if (((ApplicationExt)getActivity().getApplicationContext()).mAudioService != null)
        {
            ((ApplicationExt)getActivity().getApplicationContext()).mAudioService.removeClient(this);
        }
        // Stops any playing video and releases the adapter's views. Nulling it makes any later
        // player callbacks or scroll events do nothing.
        if (mAdapter != null)
        {
            mAdapter.stopVideo();
            mAdapter.destroyView();
            mAdapter = null;
        }
        unRegisterChangedUIReceiver();
    }

    /**
     * Builds the adapter from the content parts, title and description. It passes null as the
     * header in the medium style and the header view otherwise. It then adds a scroll listener
     * that reports the first and last visible positions, so the adapter can stop videos scrolled
     * out of view. For example, when items 3 to 5 are on screen, the adapter gets (3, 5).
     */
    private void setListView()
    {
        switch (mStyle)
        {
            case DETAIL_TYPE2_MEDIUM:
                mHeaderView = null;
                mAdapter = new AdapterMultipartType1_2(getActivity(), mContents.getParts(), mContents.getTitle(), mContents.getDesc(), null);
                break;
            default:
                // Must run before the adapter is built, because the constructor takes the
                // mHeaderView reference.
                setHeaderDetailView();
                mAdapter = new AdapterMultipartType1_2(getActivity(),
                        mContents.getParts(), mContents.getTitle(), mContents.getDesc(), mHeaderView);
                break;
        }
        mRecycler.setAdapter(mAdapter);
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (!(lm instanceof LinearLayoutManager))
                {
                    throw new RuntimeException("Unsupported without LinearLayoutManager");
                }
                int startPosition = ((LinearLayoutManager)lm).findFirstVisibleItemPosition();
                int endPosition = ((LinearLayoutManager)lm).findLastVisibleItemPosition();
                // Scroll events can still arrive after onDestroy has cleared the adapter.
                if (mAdapter != null)
                {
                    mAdapter.checkScrollStopVideoPosition(startPosition, endPosition);
                }
            }
        });
    }

    /**
     * Inflates the header only on the first call. Later calls from changeLikeStatus and
     * changeCommentStatus rebind the same views to the bean's current values and set the click
     * listeners again. Any header change should therefore go through the bean first and then
     * through this method.
     */
    private void setHeaderDetailView()
    {
        if (mHeaderView == null)
        {
            mHeaderView = View.inflate(getActivity(), R.layout.content_detail_info, null);
        }
        final TextView txtCtTitle = (TextView)mHeaderView.findViewById(R.id.txtCtTitle);
        TextView txtCtDesc = (TextView)mHeaderView.findViewById(R.id.txtCtDesc);
        TextView txtWriter = (TextView)mHeaderView.findViewById(R.id.txtWriter);
        LinearLayout layoutSocial = (LinearLayout)mHeaderView.findViewById(R.id.layoutSocial);

        LinearLayout layoutLike = (LinearLayout)mHeaderView.findViewById(R.id.layoutLike);
        final TextView txtLikeCount = (TextView)mHeaderView.findViewById(R.id.txtLikeCount);
        final ImageView btnLike = (ImageView)mHeaderView.findViewById(R.id.btnLike);

        TextView txtTime = (TextView)mHeaderView.findViewById(R.id.txtTime);

        LinearLayout layoutComment = (LinearLayout)mHeaderView.findViewById(R.id.layoutComment);
        TextView txtCommentCount = (TextView)mHeaderView.findViewById(R.id.txtCommentCount);

        txtCtTitle.setText(mContents.getTitle());
        // An empty description hides its text view. getDesc must not return null, because equals
        // is called on its result.
        if (mContents.getDesc().equals(""))
        {
            txtCtDesc.setVisibility(View.GONE);
        }
        else
        {
            txtCtDesc.setVisibility(View.VISIBLE);
            txtCtDesc.setText(mContents.getDesc());
        }
        txtTime.setText(CalendarUtil.getPubDate(getActivity().getApplicationContext(), mContents.getTime()));

        // The writer line is hidden when there is no user info or the nickname is empty.
        if (mContents.getUserInfo() == null || mContents.getUserInfo().getNickname().equals(""))
        {
            txtWriter.setVisibility(View.GONE);
        }
        else
        {
            txtWriter.setVisibility(View.VISIBLE);
            txtWriter.setText(mContents.getUserInfo().getNickname());
        }
        // The whole social row is hidden only when both comment and like are off. Otherwise each
        // part follows its own flag.
        if (!mIsShowComment && !mIsShowLike)
        {
            layoutSocial.setVisibility(View.GONE);
        }
        else
        {
            layoutSocial.setVisibility(View.VISIBLE);

            if (mIsShowComment)
            {
                layoutComment.setVisibility(View.VISIBLE);
                txtCommentCount.setText(Integer.toString(mContents.getComment()));
                layoutComment.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The comment screen gets the board and content indices. Count changes
                        // come back through the COMMENT_CHANGED broadcast handled in
                        // registerChangedUIReceiver.
                        Intent intent = new Intent(getActivity(), ActComment.class);
                        intent.putExtra("BOARD_IDX", mBoardIdx);
                        intent.putExtra("CONTENTS_IDX", mContents.getIdx());
                        startActivity(intent);
                    }
                });
            }
            else
            {
                layoutComment.setVisibility(View.GONE);
            }

            if (mIsShowLike)
            {
                layoutLike.setVisibility(View.VISIBLE);
                txtLikeCount.setText(Integer.toString(mContents.getLike()));
                if (mContents.getLiked())
                {
                    btnLike.setImageResource(R.drawable.btn_like_on);
                }
                else
                {
                    btnLike.setImageResource(R.drawable.btn_like);
                }
                layoutLike.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        // A logged-out user gets the login dialog, and no like request is sent.
                        if (!LoginStatusInfo.getInstance(getActivity().getApplicationContext()).isLogin())
                        {
                            LoginDialog dialog = LoginDialog.getInstance();
                            dialog.show(getFragmentManager(), dialog.getClass().getName());
                        }
                        else
                        {
                            // Clicks are blocked until the request completes or fails, so a second
                            // toggle cannot be sent while one is pending.
                            v.setClickable(false);
                            // Sends the current liked state; onComplete then receives the new like
                            // count.
                            FandomUtil.changeLikeStatus(getActivity(),
                                    mContents.getLiked(),
                                    mBoardIdx,
                                    mContents.getIdx(),
                                    new IAPIReturnCountListener()
                                    {
                                        @Override
                                        public void onComplete(final int count)
                                        {
                                            // post runs the update on the view's UI thread,
                                            // whichever thread the listener is called on.
                                            v.post(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    // Flips the stored liked state and stores the
                                                    // returned count. For example, liked false with a
                                                    // returned count of 8 becomes liked true with 8
                                                    // likes.
                                                    changeLikeStatus(count, !mContents.getLiked());
                                                    v.setClickable(true);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFail(int failCode, final String msg)
                                        {
                                            v.post(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    // Shows the message from the failure and allows
                                                    // clicks again without changing the bean.
                                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                                    v.setClickable(true);
                                                }
                                            });
                                        }
                                    });
                        }
                    }
                });
            }
            else
            {
                layoutLike.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the new comment count. The header is redrawn only when the style has one, since the
     * medium style has nothing to update.
     */
    private void changeCommentStatus(int count)
    {
        mContents.setComment(count);
        switch (mStyle)
        {
            case DETAIL_TYPE2_MEDIUM:
                break;
            default:
                setHeaderDetailView();
                break;
        }
    }

    private void changeLikeStatus(int count, boolean isRequestLike)
    {
        // The bean is updated before setHeaderDetailView because the header reads its count, icon
        // and state from the bean.
        mContents.setLiked(isRequestLike);
        mContents.setLike(count);
        switch (mStyle)
        {
            case DETAIL_TYPE2_MEDIUM:
                break;
            default:
                setHeaderDetailView();

                break;
        }
    }

    /**
     * Loading and seeking need no UI change here.
     */
    @Override
    public void onPlayerPlayLoading()
    {

    }

    /**
     * Each player event only reaches the adapter when one exists, because events can arrive before
     * setListView or after onDestroy.
     */
    @Override
    public void onPlayerPlaySuccess()
    {
        if (mAdapter != null)
        {
            mAdapter.refreshAudioControl();
        }
    }

    @Override
    public void onPlayerPlayCompletion()
    {
        // On completion the adapter's audio is stopped before the controls are refreshed, so they
        // show the stopped state.
        if (mAdapter != null)
        {
            mAdapter.stopAudio();
            mAdapter.refreshAudioControl();
        }
    }

    @Override
    public void onPlayerPlaySeeking()
    {

    }

    /**
     * Errors are handled the same way as completion: the audio is stopped, then the controls are
     * refreshed.
     */
    @Override
    public void onPlayerPlayError()
    {
        if (mAdapter != null)
        {
            mAdapter.stopAudio();
            mAdapter.refreshAudioControl();
        }
    }

    @Override
    public void onPlayerPlayPause()
    {
        if (mAdapter != null)
        {
            mAdapter.refreshAudioControl();
        }
    }

    @Override
    public void onPlayerPlayStop()
    {
        if (mAdapter != null)
        {
            mAdapter.refreshAudioControl();
        }
    }

    /**
     * Registers, at most once, a receiver for the app's local COMMENT_CHANGED broadcast. It
     * updates the comment count only when the broadcast's board and content indices match this
     * fragment's.
     */
    private void registerChangedUIReceiver()
    {
        if (mReceiver == null)
        {
            Util.log("registerChangedUIReceiver = " + mBoardIdx);
            IntentFilter filter = new IntentFilter();
            filter.addAction("i2l.app.fandom.COMMENT_CHANGED");
            mReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    if (Util.IsEmpty(intent.getAction()).equals("i2l.app.fandom.COMMENT_CHANGED"))
                    {
                        // Missing index extras default to -1, which never matches indices that
                        // passed the positive check. A missing count defaults to 0.
                        long ctIdx = intent.getLongExtra("CONTENTS_IDX", -1);
                        int count = intent.getIntExtra("COMMENT_COUNT", 0);
                        long boardIdx = intent.getLongExtra("BOARD_IDX", -1);
                        Util.log("BROADCAST_COMMENT_CHANGED = " + ctIdx + ", " + count + ", " + boardIdx + ", " + mBoardIdx);
                        if (boardIdx == mBoardIdx && ctIdx == mCtIdx)
                        {
                            changeCommentStatus(count);
                        }
                    }
                }
            };
            // LocalBroadcastManager delivers only broadcasts sent within this app's process.
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Safe to call more than once: the null check and the reset below make later calls do nothing.
     */
    private void unRegisterChangedUIReceiver()
    {
        if (mReceiver != null)
        {
            Util.log("unRegisterChangedUIReceiver");
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Sets each list item's spacing: both sides and the top of every item get padding, and only
     * the last item also gets bottom padding. For example, with upsideSpace 16, sideSpace 8 and
     * three items, items 0 and 1 get (8, 16, 8, 0) and item 2 gets (8, 16, 8, 16). It reads
     * mAdapter from the enclosing fragment to find the last position.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration
    {
        private int upsideSpace;
        private int sideSpace;

        public SpacesItemDecoration(int upsideSpace, int sideSpace)
        {
            this.upsideSpace = upsideSpace;
            this.sideSpace = sideSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            if (parent.getChildAdapterPosition(view) == mAdapter.getItemCount() - 1)
            {
                outRect.set(sideSpace, upsideSpace, sideSpace, upsideSpace);
            }
            else
            {
                outRect.set(sideSpace, upsideSpace, sideSpace, 0);
            }
        }
    }
}
