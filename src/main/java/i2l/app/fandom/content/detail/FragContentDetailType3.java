/*
 * Shows one content item's detail screen: a vertical RecyclerView of the content's parts plus a
 * bottom action bar for rating, like, comment, bookmark, sharing and deleting. newInstance packs
 * the content and display flags into arguments, and onCreateView reads them back, builds the list
 * and fills the bar. onActivityCreated then attaches the fragment to the app's audio service and
 * registers a local receiver for comment-count changes; onDestroy undoes both and releases the
 * adapter. Clicks on bar items call FandomAPI or FandomUtil, post results back through the clicked
 * view, update mContents and rebuild the bar by calling setBottomSlideDetail again.
 */
package i2l.app.fandom.content.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;
import com.kakao.util.KakaoParameterException;

import common.lib.media.AudioPlayerServiceInterface;
import common.lib.utility.CommonDialog;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;
import common.lib.widget.PopupWindowCustom;

import i2l.app.fandom.ApplicationExt;
import i2l.app.fandom.R;
import i2l.app.fandom.api.FandomAPI;
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.dao.LoginStatusInfo;
import i2l.app.fandom.listener.IAPIListener;
import i2l.app.fandom.listener.IAPIReturnCountListener;
import i2l.app.fandom.listener.IAPIReturnRatingListener;
import i2l.app.fandom.listener.IActionCallBackListener;
import i2l.app.fandom.login.LoginDialog;
import i2l.app.fandom.widget.CommentPopupWindow;
import i2l.app.fandom.widget.OkCancelPopupDialog;

import java.util.ArrayList;
import java.util.List;

public class FragContentDetailType3 extends Fragment implements AudioPlayerServiceInterface {
    /**
     * Kinds of bottom-bar actions; the order they appear in is set by the order
     * setBottomSlideDetail adds them, not by the order of these constants.
     */
    private enum BOTTOM_DETAIL_ITEM_TYPE {
        GRADE, LIKE, COMMENT, BOOKMARK, SHARE_KAKAO, SHARE_FACEBOOK, TRASH,
    }

    /**
     * Visibility flags read from arguments in onCreateView; they decide which entries
     * setBottomSlideDetail adds.
     */
    private boolean mIsShowComment;
    private boolean mIsShowLike;
    private boolean mIsShowRating;
    private boolean mIsShowBookmark;
    private boolean mIsShowShare;
    /**
     * Colour strings handed to Color.parseColor and to the adapter, so they must be in a format
     * parseColor accepts.
     */
    private String mBodyColor;
    private String mBodyTxtColor;
    /**
     * Base value passed to FandomAPI.getShareUrl together with the content idx to build the link
     * used by both share actions.
     */
    private String mShareUrl;
    private long mCafeIdx;
    private BeanContent mContents;
    private long mCtIdx;
    private long mBoardIdx;
    private CoordinatorLayout mLayoutContainer;
    private ImageView mBtnBack;
    private RecyclerView mRecycler;
    private AdapterMultipartType3 mAdapter;
    private LinearLayout mLayoutBottom;
    private LinearLayout mLayoutBottomItem1;
    private LinearLayout mLayoutBottomItem2;
    private LinearLayout mLayoutBottomItem3;
    private LinearLayout mLayoutBottomItem4;
    //bottom popup
    private View mGradePopupView = null;
    /**
     * Popup content holding the overflow slots moreItem1 to moreItem4; inflated once, only when
     * more than three actions exist, and reused on later rebuilds.
     */
    private View mMorePopupView = null;
    /**
     * Most recently shown overflow popup, kept so the delete flow can dismiss it; it stays null
     * until the more button is first clicked.
     */
    private PopupWindowCustom morePopup;


    /**
     * Argument keys written here must match the keys read in onCreateView; a changed key silently
     * falls back to that read's default.
     */
    public static FragContentDetailType3 newInstance(long cafeIdx, BeanContent contentInfo, boolean isShowComment
            , boolean isShowLike, boolean isShowGrade, boolean isShowBookmark, boolean isShowShare, String bodyColor, String textColor, String shareUrl) {
        FragContentDetailType3 frag = new FragContentDetailType3();
        Bundle args = new Bundle();
        args.putLong("APP_IDX", cafeIdx);
        args.putParcelable("CONTENT_PARCELABLE", contentInfo);
        args.putBoolean("CONTENTS_SHOW_COMMENT", isShowComment);
        args.putBoolean("CONTENTS_SHOW_LIKE", isShowLike);
        args.putBoolean("CONTENTS_SHOW_RATING", isShowGrade);
        args.putBoolean("CONTENTS_SHOW_BOOKMARK", isShowBookmark);
        args.putBoolean("CONTENTS_SHOW_SHARE", isShowShare);
        args.putString("BODY_COLOR", bodyColor);
        args.putString("BODY_TXT_COLOR", textColor);
        args.putString("SHARE_URL", shareUrl);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.log("onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Util.log("onCreateView");
        View view = inflater.inflate(R.layout.content_detail_type3, container, false);
        // A missing APP_IDX yields -1, which the range check below treats as invalid.
        mCafeIdx = getArguments().getLong("APP_IDX", -1);
        mContents = getArguments().getParcelable("CONTENT_PARCELABLE");

        // Without content there is nothing to show, so no view is returned at all.
        if (mContents == null) {
            Util.showStackTrace("BeanContent || cafeIdx is null", true);
            return null;
        }

        // Comment and like default to shown when absent; rating, bookmark and share default to
        // hidden, since getBoolean without a default returns false.
        mIsShowComment = getArguments().getBoolean("CONTENTS_SHOW_COMMENT", true);
        mIsShowLike = getArguments().getBoolean("CONTENTS_SHOW_LIKE", true);
        mIsShowRating = getArguments().getBoolean("CONTENTS_SHOW_RATING");
        mIsShowBookmark = getArguments().getBoolean("CONTENTS_SHOW_BOOKMARK");
        mIsShowShare = getArguments().getBoolean("CONTENTS_SHOW_SHARE");
        mBodyColor = getArguments().getString("BODY_COLOR");
        mBodyTxtColor = getArguments().getString("BODY_TXT_COLOR");
        mShareUrl = getArguments().getString("SHARE_URL");
        mCtIdx = mContents.getIdx();
        mBoardIdx = mContents.getBoardIdx();

        // Any non-positive idx returns the inflated layout with nothing wired: no adapter, no back
        // button and no bottom bar, so mAdapter stays null.
        if (mCafeIdx <= 0 || mCtIdx <= 0 || mBoardIdx <= 0) {
            Util.showStackTrace("cafeIdx or ctIdx or barodIDx is null", true);
            return view;
        }

        mLayoutContainer = (CoordinatorLayout) view.findViewById(R.id.layoutContainer);
        mBtnBack = (ImageView) view.findViewById(R.id.btnBack);
        mRecycler = (RecyclerView) view.findViewById(R.id.recyclerView);
        mLayoutBottom = (LinearLayout) view.findViewById(R.id.layoutBottom);
        mLayoutBottomItem1 = (LinearLayout) view.findViewById(R.id.layoutBottomItem1);
        mLayoutBottomItem2 = (LinearLayout) view.findViewById(R.id.layoutBottomItem2);
        mLayoutBottomItem3 = (LinearLayout) view.findViewById(R.id.layoutBottomItem3);
        mLayoutBottomItem4 = (LinearLayout) view.findViewById(R.id.layoutBottomItem4);

        // Throws IllegalArgumentException if mBodyColor cannot be parsed.
        mLayoutContainer.setBackgroundColor(Color.parseColor(mBodyColor));

        int upsidePadding = getResources().getDimensionPixelSize(R.dimen.detail_padding_upside);
        int sidePadding = getResources().getDimensionPixelSize(R.dimen.detail_padding_side);

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        //List
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(),LinearLayoutManager.VERTICAL,false);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setDrawingCacheBackgroundColor(0x00000000);
        mRecycler.setHasFixedSize(false);
        // Adds spacing between list items; see SpacesItemDecoration for the per-position offsets.
        mRecycler.addItemDecoration(new SpacesItemDecoration(upsidePadding, sidePadding));
        setListView();

        //Bottom detail
        setBottomSlideDetail();

        return view;
    }

    /**
     * Runs after onCreateView, so the adapter already exists when the audio service starts calling
     * back into this fragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Util.log("onActivityCreated");
        // Binds the service the first time; when it is already bound, only registers this fragment
        // as its current client.
        if (((ApplicationExt) (getActivity().getApplicationContext())).mAudioService == null) {
            ((ApplicationExt) (getActivity().getApplicationContext())).bindAudioService(this);
        } else {
            ((ApplicationExt) (getActivity().getApplicationContext())).mAudioService.setClient(this);
        }

        // The null check inside makes repeated calls register only one receiver.
        registerChangedUIReceiver();
    }

    /**
     * Reverses onActivityCreated: drops the audio client, stops video and releases the adapter's
     * views, then unregisters the receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Util.log("onDestroy");

        if (((ApplicationExt)(getActivity().getApplicationContext())).mAudioService != null)
            ((ApplicationExt)(getActivity().getApplicationContext())).mAudioService.removeClient(this);

        if (mAdapter != null) {
            mAdapter.stopVideo();
            mAdapter.destroyView();
            // Nulling the adapter makes the scroll listener and the player callbacks skip their
            // work afterwards.
            mAdapter = null;
        }

        unRegisterChangedUIReceiver();
    }

    /* Bottom Slide Layout */
    private void setBottomSlideDetail() {
        // Rebuilt from the current flags on every call, so calls after the first refresh counts
        // and states in place.
        List<BOTTOM_DETAIL_ITEM_TYPE> validItemList = new ArrayList<BOTTOM_DETAIL_ITEM_TYPE>();

        if (mIsShowRating) validItemList.add(BOTTOM_DETAIL_ITEM_TYPE.GRADE);
        if (mIsShowLike) validItemList.add(BOTTOM_DETAIL_ITEM_TYPE.LIKE);
        if (mIsShowComment) validItemList.add(BOTTOM_DETAIL_ITEM_TYPE.COMMENT);
        if (mIsShowBookmark) validItemList.add(BOTTOM_DETAIL_ITEM_TYPE.BOOKMARK);
        if (mIsShowShare) {
            validItemList.add(BOTTOM_DETAIL_ITEM_TYPE.SHARE_KAKAO);
            validItemList.add(BOTTOM_DETAIL_ITEM_TYPE.SHARE_FACEBOOK);
        }
        //게시글 오너인경우
        if (mContents.getUserInfo().getIdx() == LoginStatusInfo.getInstance(getContext()).getUserIdx()) {
            // The delete action is added only when the content author's user idx equals the
            // logged-in user's idx.
            validItemList.add(BOTTOM_DETAIL_ITEM_TYPE.TRASH);
        }

        //더보기 메뉴 생성
        if (validItemList.size() > 3) {
            // More than three actions means the fourth bar slot becomes a more button, and actions
            // from the fourth on go into the overflow popup.
            mLayoutBottomItem4.setVisibility(View.VISIBLE);
            mLayoutBottomItem4.setOnClickListener(moreClick);
            if (mMorePopupView == null) {
                mMorePopupView = View.inflate(getContext(), R.layout.popup_detail_more, null);
            }
        } else {
            mLayoutBottomItem4.setVisibility(View.GONE);
        }

        // Maps list index to slot: 0 to 2 go to bar items 1 to 3, and 3 to 6 go to overflow slots
        // 1 to 4. For example, rating, like, comment and share enabled give five actions: grade,
        // like and comment fill the bar, and Kakao and Facebook share fill overflow slots 1 and 2.
        for (int i = 0; i < validItemList.size(); i++) {
            ViewGroup layoutBottom = null;
            if (i == 0) layoutBottom = mLayoutBottomItem1;
            else if (i == 1) layoutBottom = mLayoutBottomItem2;
            else if (i == 2) layoutBottom = mLayoutBottomItem3;
            else if (i == 3) layoutBottom = (ViewGroup) mMorePopupView.findViewById(R.id.moreItem1);
            else if (i == 4) layoutBottom = (ViewGroup) mMorePopupView.findViewById(R.id.moreItem2);
            else if (i == 5) layoutBottom = (ViewGroup) mMorePopupView.findViewById(R.id.moreItem3);
            else if (i == 6) layoutBottom = (ViewGroup) mMorePopupView.findViewById(R.id.moreItem4);

            // Makes the slot visible before filling it, since only the first three bar slots are
            // addressed here and overflow slots are shown only when used.
            layoutBottom.setVisibility(View.VISIBLE);

            switch (validItemList.get(i)) {
                case GRADE: {
                    // item 생성
                    if (layoutBottom.getChildCount() == 0) {
                        // The child-count check means each slot is inflated and given its listener
                        // once; later calls only update the text and images below.
                        View.inflate(getContext(), R.layout.ct_option_grade, layoutBottom);
                        layoutBottom.setOnClickListener(gradeClick);

                        if (mGradePopupView == null) {
                            // popup background is drawn horizontally mirrored into a bitmap
                            mGradePopupView = View.inflate(getContext(), R.layout.popup_detail_grade, null);
                            // Measured with UNSPECIFIED so the popup's natural size is known
                            // before any parent lays it out; that size fixes the bitmap's
                            // dimensions.
                            mGradePopupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                            Bitmap bmp = Bitmap.createBitmap(mGradePopupView.getMeasuredWidth(),
                                    mGradePopupView.getMeasuredHeight(),
                                    Bitmap.Config.ARGB_8888);
                            // The background drawable is drawn to fill the whole bitmap, so it
                            // stretches to the popup's measured size.
                            Drawable drawable = SystemUtil.getDrawable(getContext(), R.drawable.bg_detail_popup);
                            Canvas canvas = new Canvas(bmp);
                            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            drawable.draw(canvas);
                            Matrix matrix = new Matrix();
                            // A scale of -1 on x mirrors the bitmap left to right; the mirrored
                            // copy replaces the first bitmap as the popup background.
                            matrix.preScale(-1.0f, 1.0f);
                            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
                            SystemUtil.setBackground(mGradePopupView, new BitmapDrawable(getResources(), bmp));

                            RatingBar ratingBar = (RatingBar) mGradePopupView.findViewById(R.id.ratingBar);
                            // Five stars in half-star steps, starting at half a star; the popup
                            // view is cached, so this setup runs only once.
                            ratingBar.setMax(5);
                            ratingBar.setStepSize(0.5f);
                            ratingBar.setRating(0.5f);
                        }
                    }
                    //rating count
                    TextView txtGradeCount = (TextView) layoutBottom.findViewById(R.id.txtGradeCount);
                    if (txtGradeCount != null) {
                        Util.log(mContents.getRating() + ", " + Float.toString(mContents.getRating()));
                        // Shows the stored rating as Float.toString renders it, for example 3.5
                        // becomes "3.5".
                        txtGradeCount.setText(Float.toString(mContents.getRating()));
                    }
                    break;
                }
                case LIKE: {
                    // item 생성
                    if (layoutBottom.getChildCount() == 0) {
                        View.inflate(getContext(), R.layout.ct_option_like, layoutBottom);
                        layoutBottom.setOnClickListener(likeClick);
                    }
                    //like count
                    TextView txtLikeCount = (TextView) layoutBottom.findViewById(R.id.txtLikeCount);
                    if (txtLikeCount != null) {
                        txtLikeCount.setText(Integer.toString(mContents.getLike()));
                    }
                    //like status
                    ImageView imgLike = (ImageView) layoutBottom.findViewById(R.id.imgLike);
                    if (imgLike != null) {
                        // The tag mirrors the liked state shown by the image.
                        if (mContents.getLiked()) {
                            imgLike.setImageResource(R.drawable.btn_like_on);
                            imgLike.setTag(true);
                        } else {
                            imgLike.setImageResource(R.drawable.btn_like);
                            imgLike.setTag(false);
                        }
                    }
                    break;
                }
                case COMMENT: {
                    // item 생성
                    if (layoutBottom.getChildCount() == 0) {
                        View.inflate(getContext(), R.layout.ct_option_comment, layoutBottom);
                        layoutBottom.setOnClickListener(commentClick);
                    }
                    //comment count
                    TextView txtCommentCount = (TextView) layoutBottom.findViewById(R.id.txtCommentCount);
                    if (txtCommentCount != null) {
                        txtCommentCount.setText(Integer.toString(mContents.getComment()));
                    }
                    break;
                }
                case BOOKMARK: {
                    // item 생성
                    if (layoutBottom.getChildCount() == 0) {
                        View.inflate(getContext(), R.layout.ct_option_bookmark, layoutBottom);
                        layoutBottom.setOnClickListener(bookmarkClick);
                    }
                    break;
                }
                case SHARE_KAKAO: {
                    // item 생성
                    if (layoutBottom.getChildCount() == 0) {
                        View.inflate(getContext(), R.layout.ct_option_share_kakao, layoutBottom);
                        layoutBottom.setOnClickListener(shareKaKaoClick);
                    }
                    break;
                }
                case SHARE_FACEBOOK: {
                    // item 생성
                    if (layoutBottom.getChildCount() == 0) {
                        View.inflate(getContext(), R.layout.ct_option_share_facebook, layoutBottom);
                        layoutBottom.setOnClickListener(shareFacebookClick);
                    }
                    break;
                }
                case TRASH: {
                    // item 생성
                    if (layoutBottom.getChildCount() == 0) {
                        View.inflate(getContext(), R.layout.ct_option_trash, layoutBottom);
                        layoutBottom.setOnClickListener(trashClick);
                    }
                    break;
                }
            }
        }

        // Redraws the container so entries changed during the rebuild are shown.
        mLayoutContainer.invalidate();
    }

    private void setListView() {
        mAdapter = new AdapterMultipartType3(getActivity(), mContents, mBodyTxtColor);
        mRecycler.setAdapter(mAdapter);
        // On every scroll step, passes the first and last visible adapter positions to the
        // adapter's checkScrollStopVideoPosition.
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (lm instanceof LinearLayoutManager) {
                    int startPosition = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                    int endPosition = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
                    if (mAdapter != null) mAdapter.checkScrollStopVideoPosition(startPosition, endPosition);
                } else {
                    // Only a LinearLayoutManager offers the visible-position lookups used above.
                    throw new RuntimeException("Unsupported without LinearLayoutManager");
                }
            }
        });
    }

    /**
     * Stores the server's new average, refreshes the bar and broadcasts the change locally, keyed
     * by board and content idx.
     */
    private void changeRatingStatus(double average) {
        mContents.setRating(average);
        setBottomSlideDetail();

        //UI Change Broadcast
        Intent intent = new Intent("i2l.app.fandom.RATING_CHANGED");
        // Receivers can use these two ids to match the item whose average changed.
        intent.putExtra("BOARD_IDX", mBoardIdx);
        intent.putExtra("CONTENTS_IDX", mCtIdx);
        intent.putExtra("RATING_AVERAGE", average);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Called from the comment-change receiver after its board and content ids have matched this
     * screen.
     */
    private void changeCommentStatus(int count) {
        mContents.setComment(count);
        setBottomSlideDetail();
    }

    /**
     * The liked flag is set before the bar rebuild, so the like icon and its tag match the new
     * count.
     */
    private void changeLikeStatus(int count, boolean isRequestLike) {
        mContents.setLiked(isRequestLike);
        mContents.setLike(count);
        setBottomSlideDetail();
    }

    /**
     * Asks for confirmation and, on OK, deletes the content; on success it closes the activity and
     * broadcasts a list refresh for the board.
     */
    private View.OnClickListener trashClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Closes the overflow popup before the confirmation dialog opens.
            if (morePopup != null) morePopup.dismiss();

            try {
                OkCancelPopupDialog dialog = OkCancelPopupDialog.getInstance(null, getResources().getString(R.string.check_delete_msg), new IActionCallBackListener() {
                    @Override
                    public void onActionCallBack() {
                        // Shows a dimmed overlay while the delete request runs; View.post runs it
                        // on the UI thread.
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                CommonDialog.showDimTransparentDialog(getContext(), true);
                            }
                        });

                        // On both success and failure the overlay is cleared through View.post;
                        // failure also shows the server's message.
                        FandomAPI.getInstance(getContext()).deleteContents(mContents.getIdx(), new IAPIListener() {
                            @Override
                            public void onComplete() {
                                v.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonDialog.showDimTransparentDialog(getContext(), false);
                                        if (morePopup != null) morePopup.dismiss();
                                    }
                                });

                                ((ActContentsDetail) getActivity()).unRegisterChangedUIReceiver();
                                // The receiver is unregistered through the activity before finish
                                // so that it stops getting broadcasts once the activity closes.
                                getActivity().finish();

                                //게시글 삭제시 listview 수정
                                Intent intent = new Intent("i2l.app.fandom.CONTENTS_REFRESH");
                                // The refresh broadcast names the board whose list holds the
                                // deleted item.
                                intent.putExtra("BOARD_IDX", mBoardIdx);
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                            }

                            @Override
                            public void onFail(int failCode, final String msg) {
                                v.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonDialog.showDimTransparentDialog(getContext(), false);
                                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                                        if (morePopup != null) morePopup.dismiss();
                                    }
                                });
                            }
                        });
                    }
                });
                dialog.show(getFragmentManager(), dialog.getClass().getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Sends the title and share link as plain text to the Facebook app when it is installed,
     * otherwise opens its store page.
     */
    private View.OnClickListener shareFacebookClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemUtil.isPackageInstalled(getContext(), "com.facebook.katana") == true) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, mContents.getTitle());
                // The link comes from getShareUrl with the base share value and the content idx,
                // the same one the Kakao button uses.
                intent.putExtra(Intent.EXTRA_TEXT, FandomAPI.getInstance(getContext()).getShareUrl(mShareUrl, mContents.getIdx()));
                intent.setPackage("com.facebook.katana");
                startActivity(intent);
            } else {
                SystemUtil.openGoogleMarket(getContext(), "com.facebook.katana");
            }
        }
    };

    /**
     * Builds a KakaoTalk link message from the title, an optional first thumbnail and a web button
     * to the share link, then sends it.
     */
    private View.OnClickListener shareKaKaoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                KakaoLink kakaoLink = KakaoLink.getKakaoLink(getContext());
                KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
                kakaoTalkLinkMessageBuilder.addText(mContents.getTitle());

                // Only the first thumbnail is used, with its own width and height; without
                // thumbnails the message has no image.
                if (mContents.getThumbnailList() != null && !mContents.getThumbnailList().isEmpty()) {
                    kakaoTalkLinkMessageBuilder.addImage(mContents.getThumbnailList().get(0).getUrl(), mContents.getThumbnailList().get(0).getWidth(), mContents.getThumbnailList().get(0).getHeight());
                }

                kakaoTalkLinkMessageBuilder.addWebButton(getResources().getString(R.string.show_detail), FandomAPI.getInstance(getContext()).getShareUrl(mShareUrl, mContents.getIdx()));
                // Parameter problems from the builder surface as KakaoParameterException, which is
                // caught below.
                kakaoTalkLinkMessageBuilder.build();
                kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder, getActivity());
            } catch (KakaoParameterException e) {
                // A failed build or send is only printed; nothing is shown to the user.
                e.printStackTrace();
            }

        }
    };
    /**
     * Adds the content to bookmarks and reports success or the server's message in a toast.
     */
    private View.OnClickListener bookmarkClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            FandomAPI.getInstance(getContext()).addBookmark(mCafeIdx, -1, mContents.getIdx(), new IAPIListener() {
                @Override
                public void onComplete() {
                    // Toasts are posted through the clicked view so they run on the UI thread.
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), R.string.success_bookmark, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onFail(int failCode, final String msg) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    };

    private View.OnClickListener commentClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Opens the comment popup for this board and content; comment-count updates come back
            // through the COMMENT_CHANGED receiver, not from this listener.
            CommentPopupWindow popupWindow = new CommentPopupWindow(getActivity(), mBoardIdx, mCtIdx, mLayoutBottom);
            popupWindow.show();
        }
    };


    /**
     * Without a login this shows the login dialog; with one, it toggles the like through
     * FandomUtil and applies the returned count.
     */
    private View.OnClickListener likeClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (!LoginStatusInfo.getInstance(getActivity().getApplicationContext()).isLogin()) {
                LoginDialog dialog = LoginDialog.getInstance();
                dialog.show(getFragmentManager(), dialog.getClass().getName());
            } else {
                //빠른 클릭 방지
                v.setClickable(false);

                // The current liked state is passed so FandomUtil can decide whether to like or
                // unlike; the view stays unclickable until either callback re-enables it.
                FandomUtil.changeLikeStatus(getActivity(), mContents.getLiked(), mBoardIdx, mContents.getIdx(), new IAPIReturnCountListener() {
                    @Override
                    public void onComplete(final int count) {
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                // The new state is the inverse of the state sent, applied together
                                // with the server's count.
                                changeLikeStatus(count, !mContents.getLiked());
                                v.setClickable(true);
                            }
                        });
                    }

                    @Override
                    public void onFail(int failCode, final String msg) {
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                v.setClickable(true);
                            }
                        });
                    }
                });
            }
        }
    };

    /**
     * Without a login this shows the login dialog; with one, it opens the shared grade popup and
     * submits whatever rating is chosen.
     */
    private View.OnClickListener gradeClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (!LoginStatusInfo.getInstance(getActivity().getApplicationContext()).isLogin()) {
                LoginDialog dialog = LoginDialog.getInstance();
                dialog.show(getFragmentManager(), dialog.getClass().getName());
            } else {
                // The popup wraps the cached grade view, so its RatingBar keeps the value from the
                // last time it was shown.
                final PopupWindowCustom popup = new PopupWindowCustom(v, mGradePopupView, true, true);
                popup.show();

                RatingBar ratingBar = (RatingBar) mGradePopupView.findViewById(R.id.ratingBar);
                // Setting a new listener on each click replaces the previous one, so only one
                // submit handler is active.
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // Stars are sent doubled as an integer: 3.5 stars becomes 7 and 0.5
                        // becomes 1; a zero rating is sent as 1.
                        int ratingValue = 1;
                        if (rating > 0) ratingValue = (int) (2 * rating);
                        FandomAPI.getInstance(getContext()).addRating(mContents.getIdx(), ratingValue, new IAPIReturnRatingListener() {
                            @Override
                            public void onComplete(final double grade) {
                                v.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), R.string.success_rating, Toast.LENGTH_SHORT).show();
                                        // The grade returned by the server, not the submitted
                                        // value, becomes the stored average.
                                        changeRatingStatus(grade);
                                    }
                                });
                            }

                            @Override
                            public void onFail(int failCode, final String msg) {
                                v.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                        // Dismissed right after the request is sent, without waiting for its
                        // result.
                        popup.dismiss();
                    }
                });
            }
        }
    };
    /**
     * Shows the overflow popup anchored to the more button and keeps it in morePopup for later
     * dismissal.
     */
    private View.OnClickListener moreClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            morePopup = new PopupWindowCustom(v, mMorePopupView, true, false);
            morePopup.show();
        }
    };

    @Override
    public void onPlayerPlayLoading() {

    }

    /**
     * Each player event refreshes the adapter's audio controls only while the adapter exists.
     */
    @Override
    public void onPlayerPlaySuccess() {
        if (mAdapter != null) mAdapter.refreshAudioControl();
    }

    /**
     * Completion and error also stop the adapter's audio before the controls refresh.
     */
    @Override
    public void onPlayerPlayCompletion() {
        if (mAdapter != null) {
            mAdapter.stopAudio();
            mAdapter.refreshAudioControl();
        }
    }

    @Override
    public void onPlayerPlaySeeking() {

    }

    @Override
    public void onPlayerPlayError() {
        if (mAdapter != null) {
            mAdapter.stopAudio();
            mAdapter.refreshAudioControl();
        }
    }

    @Override
    public void onPlayerPlayPause() {
        if (mAdapter != null) mAdapter.refreshAudioControl();
    }

    @Override
    public void onPlayerPlayStop() {
        if (mAdapter != null) mAdapter.refreshAudioControl();
    }

    //comment UI변경 receiver 등록
    private BroadcastReceiver mReceiver = null;

    /**
     * Listens for COMMENT_CHANGED broadcasts and updates the comment count when the board and
     * content ids match this screen.
     */
    private void registerChangedUIReceiver() {
        if (mReceiver == null) {
            Util.log("registerChangedUIReceiver = " + mBoardIdx);

            IntentFilter filter = new IntentFilter();
            filter.addAction("i2l.app.fandom.COMMENT_CHANGED");

            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The received ids default to -1 when missing, which never matches this screen
                    // since its ids are positive.
                    if (Util.IsEmpty(intent.getAction()).equals("i2l.app.fandom.COMMENT_CHANGED")) {
                        long ctIdx = intent.getLongExtra("CONTENTS_IDX", -1);
                        int count = intent.getIntExtra("COMMENT_COUNT", 0);
                        long boardIdx = intent.getLongExtra("BOARD_IDX", -1);

                        Util.log("BROADCAST_COMMENT_CHANGED = " + ctIdx + ", " + count + ", " + boardIdx + ", " + mBoardIdx);
                        if (boardIdx == mBoardIdx && ctIdx == mCtIdx) {
                            changeCommentStatus(count);
                        }
                    }
                }
            };
            // Registered with the application context's LocalBroadcastManager;
            // unRegisterChangedUIReceiver must use the same manager to remove it.
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Nulling the field lets a later register call create a new receiver and stops repeated
     * unregister calls.
     */
    private void unRegisterChangedUIReceiver() {
        if (mReceiver != null) {
            Util.log("unRegisterChangedUIReceiver");
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Sets per-item offsets: none for the first item, side and top space for middle items, and
     * bottom space as well for the last.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int upsideSpace;
        private int sideSpace;

        public SpacesItemDecoration(int upsideSpace, int sideSpace) {
            this.upsideSpace = upsideSpace;
            this.sideSpace = sideSpace;

        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first-position check wins, so with a single item that item gets no offsets at
            // all.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.set(0, 0, 0, 0);
            } else if (parent.getChildAdapterPosition(view) == mAdapter.getItemCount() - 1) {
                // With five items, positions 1 to 3 get side and top space, and position 4 also
                // gets bottom space.
                outRect.set(sideSpace, upsideSpace, sideSpace, upsideSpace);
            } else {
                outRect.set(sideSpace, upsideSpace, sideSpace, 0);
            }
        }
    }
}
