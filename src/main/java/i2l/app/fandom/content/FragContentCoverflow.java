/*
 * Shows a board's contents as a paged strip of thumbnails, three per page, above a vertical list
 * that renders the parts of the selected item, with an optional notice list on top. onCreateView
 * wires the views and waits for the pager's first real layout to size it, attach its adapter and
 * start the first content load. Loaded data returns through dataChaged, preExcute and postExcute,
 * which read the inherited state mContentsList, mTotalCount, mCurrentPage, mStart and mNoticeList.
 * Tapping a thumbnail rebuilds the detail adapter through setContentView, and audio-service
 * callbacks keep that adapter's audio controls in step.
 */
package i2l.app.fandom.content;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;

import common.lib.media.AudioPlayerServiceInterface;
import common.lib.utility.CalendarUtil;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;
import common.lib.widget.ListViewCustom;

import i2l.app.fandom.ApplicationExt;
import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.content.detail.AdapterMultipartType1_2;
import i2l.app.fandom.content.extra.ActComment;
import i2l.app.fandom.dao.LoginStatusInfo;
import i2l.app.fandom.inheritance.FragContentAPI;
import i2l.app.fandom.listener.IAPIReturnCountListener;
import i2l.app.fandom.listener.IItemClickListener;
import i2l.app.fandom.listener.IItemDataChangedListener;
import i2l.app.fandom.listener.INoticeListListener;
import i2l.app.fandom.login.LoginDialog;
import i2l.app.fandom.common.FandomConstant;
import i2l.app.fandom.api.FandomAPI;

 public class FragContentCoverflow extends FragContentAPI implements IItemClickListener, AudioPlayerServiceInterface, IItemDataChangedListener{
	 /**
	  * Items per pager page; used for the pager height, the total page count in dataChaged and the
	  * load-more trigger in setIndicator.
	  */
	 private final int ITEM_PER_PAGE = 3;
 	
 	private RelativeLayout mLayoutContainer, mLayoutDataView;
 	private ViewPager mViewPager;
 	private CirclePageIndicator mIndicator;
 	private AdapterContentCoverflow mAdapter;
 	/**
 	 * Detail adapter for the selected content; replaced on each selection and null until the first
 	 * content is shown, so every use checks for null.
 	 */
 	private AdapterMultipartType1_2 mAdapterCoverflowDetail;
 	private RecyclerView mMultipartList;
 	private TextView mEmptyView;
 	/**
 	 * Header for the detail list, inflated once and reused; its tag holds the BeanContent it shows
 	 * so onItemDataChanged can redraw it.
 	 */
 	private View mHeaderView;
 	private ListViewCustom mListNotice;
 	private TextView mNoticeFooterView;
 	private AdapterCoverflowNoticeList mAdapterCoverflowNotice;
 	private FrameLayout mLayoutProgress;
 	private ImageView mBtnWrite;
 	
 	@Override
 	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
 		Util.log("onCreateView");
 		View view = inflater.inflate(R.layout.content_coverflow, container, false);
 		
 		mLayoutContainer = (RelativeLayout) view.findViewById(R.id.layoutContainer);
 		mLayoutDataView = (RelativeLayout) view.findViewById(R.id.layoutDataView);
 		mListNotice = (ListViewCustom) view.findViewById(R.id.listNotice);
 		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
 		mIndicator	= (CirclePageIndicator) view.findViewById(R.id.indicator);
 		mMultipartList = (RecyclerView) view.findViewById(R.id.multipartList);
 		mLayoutProgress = (FrameLayout)view.findViewById(R.id.layoutProgress);
 		mEmptyView = (TextView) view.findViewById(android.R.id.empty);
 		mBtnWrite = (ImageView) view.findViewById(R.id.btnWrite);
 		
 		setWritePermissionUI(mBtnWrite);
 		
 		// Color.parseColor throws IllegalArgumentException if the cafe body color string cannot be
 		// parsed, which would fail view creation.
 		mLayoutContainer.setBackgroundColor(Color.parseColor(BuilderDao.getInstance().getCafeInfo().getBodyColor()));
 		
 		int upsidePadding = getResources().getDimensionPixelSize(R.dimen.detail_padding_upside);
 		int sidePadding = getResources().getDimensionPixelSize(R.dimen.detail_padding_side);
  
 		RecyclerView.LayoutManager layout = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
 		mMultipartList.setLayoutManager(layout);
 		mMultipartList.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
 		mMultipartList.setHasFixedSize(false);
 		mMultipartList.addItemDecoration(new SpacesItemDecoration(upsidePadding, sidePadding));
 		// On each scroll, passes the first and last visible positions to the detail adapter's
 		// checkScrollStopVideoPosition. The exception branch is reached only if the layout manager
 		// set above is replaced with one that is not a LinearLayoutManager.
 		mMultipartList.addOnScrollListener(new RecyclerView.OnScrollListener() {

 		    @Override
 		    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
 		        super.onScrolled(recyclerView, dx, dy);
 		       
 		        final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
 		        if (lm instanceof LinearLayoutManager) {
					int startPosition = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
					int endPosition = ((LinearLayoutManager) lm).findLastVisibleItemPosition();

					if (mAdapterCoverflowDetail != null) {
						mAdapterCoverflowDetail.checkScrollStopVideoPosition(startPosition, endPosition);
					}
				} else {
					throw new RuntimeException("Unsupported without LinearLayoutManager");
				}
 		    }
 		});
 		
 		// The adapter keeps the same mContentsList reference, so later loads only need
 		// notifyDataSetChanged.
 		mAdapter = new AdapterContentCoverflow(getActivity(), ITEM_PER_PAGE, mContentsList, this);
 		
 		ViewTreeObserver vto = mViewPager.getViewTreeObserver();
        // The pager's width is 0 until it has been laid out, so sizing waits for a layout pass
        // with a real width; until then the listener stays registered and runs again.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
			@Override
            public void onGlobalLayout() {
                    if (mViewPager.getWidth() > 0) {
                    	// Each page shows ITEM_PER_PAGE items across the pager width minus side paddings and inner margins
                    	int itemSize = (int)((mViewPager.getWidth() - ((SystemUtil.getPixelByDipID(getActivity().getApplicationContext(), R.dimen.detail_padding_side) * 2) + (SystemUtil.getPixelByDipID(getActivity().getApplicationContext(), R.dimen.coverflow_margin_inside) * 2))) / ITEM_PER_PAGE);
                    	
                    	// The pager height is set to one item's size, so the items come out
                    	// square. For example, a 1080 px pager with 30 px side padding and a 15 px
                    	// inner margin gives (1080 - (60 + 30)) / 3 = 330 px.
                    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemSize);
                    	mViewPager.setLayoutParams(params);
                    	mAdapter.setSize(itemSize);
                    	mViewPager.setAdapter(mAdapter);
                    	mViewPager.setOffscreenPageLimit(1);
                    	setIndicator();
                    	// The first load starts only after setSize, so the adapter has its item
                    	// size before any data arrives.
                    	excuteContentTask(false);
                    	
                        // The listener is removed once sizing succeeds, so the adapter setup and
                        // first load run only once; the removal method name depends on the API
                        // level.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
            }
       });
 		
 		
 		// Like and comment changes are reported back through onItemDataChanged, which redraws the
 		// header.
 		setLikeChangedListener(this);
 		setCommentChangedListener(this);
 		
 		return view;
 	}
 	
 	@Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        
        // Binds the audio service if none exists yet, otherwise registers this fragment as its
        // client, so the onPlayer callbacks below reach it either way.
        if (((ApplicationExt) getActivity().getApplicationContext()).mAudioService == null) {
        	((ApplicationExt) getActivity().getApplicationContext()).bindAudioService(this);
		}else {
			((ApplicationExt) getActivity().getApplicationContext()).mAudioService.setClient(this);
		}
    }
 	
 	@Override
 	public void onActivityResult(int requestCode, int resultCode, Intent data) {
 		super.onActivityResult(requestCode, resultCode, data);
 		
 		Util.log("onActivityResult = "+requestCode+", "+resultCode);
     	// After a successful upload, the content is loaded again with true.
     	if (resultCode == FandomConstant.RESULT_UPLOAD_COMPLETED) {
 			excuteContentTask(true);
 		}
     }
 	
 	@Override
    public void onDestroy() {
        super.onDestroy();
        Util.log("onDestroy");
        // Stops and releases any playing detail video before the fragment goes away, then
        // unregisters from the audio service.
        if(mAdapterCoverflowDetail != null){
        	mAdapterCoverflowDetail.stopVideo();
        	mAdapterCoverflowDetail.destroyView();
        }
        if (((ApplicationExt) getActivity().getApplicationContext()).mAudioService != null) {
			((ApplicationExt) getActivity().getApplicationContext()).mAudioService.removeClient(this);
		}
    }
 	
 	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
	    // When a parent pager hides this fragment, its video stops, but the detail adapter is
	    // kept.
	    if (!isVisibleToUser && mAdapterCoverflowDetail != null) {
	    	mAdapterCoverflowDetail.stopVideo();
	    }
    }
 	
 	@Override
	public void dataChaged() {
		if(mAdapter != null){
			// Rounds the page count up. For example, 7 items give 7 / 3 = 2 with remainder 1, so 3
			// pages; 6 items give 2 pages; 0 items give 0 pages.
			mAdapter.setTotalPage(mTotalCount / ITEM_PER_PAGE + (mTotalCount % ITEM_PER_PAGE > 0 ? 1 : 0 ));
			// Only a first-page load selects the first item for the detail list; later pages leave
			// the current selection alone.
			if(mContentsList != null && mContentsList.size() > 0 && mCurrentPage == 0){
				setContentView(mContentsList.get(0));
			}
			// Adapter reset and notice rebuild run only on the first page, so later pages extend
			// the strip without clearing it.
			if(mCurrentPage == 0){
				mAdapter.resetValue();
				setNotice();
			}
			mAdapter.notifyDataSetChanged();
		}
		if(mCurrentPage == 0){
			setWritePermissionUI(mBtnWrite);
		}
	}
	
	@Override
	public void preExcute() {
		// The change is posted to the view's queue, so it runs on the UI thread whichever thread
		// calls preExcute.
		mLayoutProgress.post(new Runnable() {
			@Override
			public void run() {
				mLayoutProgress.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@Override
	public void postExcute(int code, String msg) {
		mLayoutProgress.post(new Runnable() {
			@Override
			public void run() {
				mLayoutProgress.setVisibility(View.GONE);
			}
		});
		// On failure the server message replaces the data area; on success the data area is shown
		// and the empty view is hidden.
		if(code != FandomAPI.RESULT_CODE_SUCCESS){
			mEmptyView.setText(msg);
			mEmptyView.setVisibility(View.VISIBLE);
			mLayoutDataView.setVisibility(View.GONE);
		}else{
			mEmptyView.setVisibility(View.GONE);
			mLayoutDataView.setVisibility(View.VISIBLE);
		}
	}
	
	private void setIndicator(){
		mIndicator.setViewPager(mViewPager);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Loads the next batch when a page near the loaded end is selected. For example,
				// mStart 9 gives 9 / 3 - 1 = 2, which matches position 1, so selecting the second
				// page triggers the load if more pages remain. mStart 0 never triggers.
				if(mStart != 0 && mStart / ITEM_PER_PAGE -1  == position + 1 && isMorePage()){
					excuteContentTask(false);
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	
	private void setContentView(final BeanContent content){
		// Stops video in the previous adapter, releases it and hides the list before a new adapter
		// is built.
		if(mAdapterCoverflowDetail != null){
			mAdapterCoverflowDetail.stopVideo();
			mAdapterCoverflowDetail.destroyView();
			mMultipartList.setVisibility(View.GONE);
		}
		if(content == null){
			mAdapterCoverflowDetail.notifyDataSetChanged();
			mAdapterCoverflowDetail = null;
		}else{
			// Only MULTIPART content gets a new adapter and makes the list visible again; other
			// types leave it hidden.
			switch (content.getType()) {
			case MULTIPART:
					switch (mCtDetailStyle) {
					// The medium style shows no header, so mHeaderView is cleared and
					// onItemDataChanged then has nothing to redraw.
					case DETAIL_TYPE2_MEDIUM:
						mHeaderView = null;
						mAdapterCoverflowDetail = new AdapterMultipartType1_2(getActivity(), content.getParts(), content.getTitle(), content.getDesc(), null);
						break;
					default:
						setHeaderDetailView(content);
						mAdapterCoverflowDetail = new AdapterMultipartType1_2(getActivity(), content.getParts(), content.getTitle(), content.getDesc(), mHeaderView);
						break;
					}
				mMultipartList.setAdapter(mAdapterCoverflowDetail);
				mAdapterCoverflowDetail.notifyDataSetChanged();
				mMultipartList.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Rebuilds the notice list from mNoticeList on each first-page load, or hides it when there
	 * are no notices.
	 */
	private void setNotice(){
		if(mNoticeList != null && mNoticeList.size() > 0){
			AbsListView.LayoutParams paramsMoreOepn = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			int padding = Util.convertDipToPixel(getActivity(), 10);
			
			// The old footer is removed before a new one is made, so repeated rebuilds don't stack
			// footers.
			mListNotice.removeFooterView(mNoticeFooterView);
			mNoticeFooterView = new TextView(getActivity());
			SystemUtil.setTextStyle(mNoticeFooterView, R.style.TxtNoticeOpenClose);
			mNoticeFooterView.setText(R.string.notice_close);
			mNoticeFooterView.setGravity(Gravity.CENTER);
			mNoticeFooterView.setLayoutParams(paramsMoreOepn);
			mNoticeFooterView.setPadding(padding, padding, padding,padding);
			mNoticeFooterView.setBackgroundColor(Color.parseColor("#EAEAEA"));
			mNoticeFooterView.setClickable(true);
			// The footer collapses the list back to one item's height, scrolls to the top and
			// locks scrolling again.
			mNoticeFooterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mAdapterCoverflowNotice.setOpenUI();
					mListNotice.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
					mListNotice.getLayoutParams().height = mAdapterCoverflowNotice.getItemHeight();
					mListNotice.requestLayout();
					mListNotice.smoothScrollToPosition(0);
					mListNotice.setScrollLock(true);
				}
			});
			
			mListNotice.setVisibility(View.VISIBLE);
			mListNotice.setScrollLock(true);
			
			// A single notice gets no footer and no open or close listener, and the list just
			// wraps its content.
			if(mNoticeList.size() == 1){
				mListNotice.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				mListNotice.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				mListNotice.removeFooterView(mNoticeFooterView);
				mAdapterCoverflowNotice = new AdapterCoverflowNoticeList(getActivity(), ViewGroup.LayoutParams.MATCH_PARENT, mNoticeList, null);
			}else{
				mListNotice.addFooterView(mNoticeFooterView);
				// With several notices, opening an item unlocks scrolling and lets the list wrap
				// its content, while onDecidedHeight pins the list to the height the adapter
				// reports.
				mAdapterCoverflowNotice = new AdapterCoverflowNoticeList(getActivity(), ViewGroup.LayoutParams.MATCH_PARENT, mNoticeList, new INoticeListListener() {
					@Override
					public void onItemOpen() {
						mListNotice.setScrollLock(false);
						mListNotice.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
						mListNotice.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
						mListNotice.requestLayout();
						mAdapterCoverflowNotice.notifyDataSetChanged();
						mAdapterCoverflowNotice.notifyDataSetInvalidated();
					}
					@Override
					public void onDecidedHeight(int height) {
						mListNotice.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
						mListNotice.getLayoutParams().height = height;
						mListNotice.requestLayout();
						mAdapterCoverflowNotice.notifyDataSetChanged();
						mAdapterCoverflowNotice.notifyDataSetInvalidated();
					}
				});
			}
			mListNotice.setAdapter(mAdapterCoverflowNotice);
			mAdapterCoverflowNotice.notifyDataSetChanged();
			
			mListNotice.setSelector(R.drawable.item_selector);
			mListNotice.setDividerHeight(1);
			mListNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onNoticeClick(position);
				}
			});
		}else{
			// Drops the notice adapter when there are no notices, so the footer click and open
			// callbacks have nothing left to act on.
			if(mAdapterCoverflowNotice != null){
				mAdapterCoverflowNotice = null;
			}
			mListNotice.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Fills the reused header with the content's title, description, time, writer and social
	 * counts. Each show/hide branch sets visibility both ways, because the same view is redrawn
	 * for different contents.
	 */
	private void setHeaderDetailView(final BeanContent contents){
		if (mHeaderView == null) {
			mHeaderView = View.inflate(getActivity(), R.layout.content_detail_info, null);
		}
		TextView txtCtTitle = (TextView) mHeaderView.findViewById(R.id.txtCtTitle);
		TextView txtCtDesc = (TextView) mHeaderView.findViewById(R.id.txtCtDesc);
		TextView txtWriter = (TextView) mHeaderView.findViewById(R.id.txtWriter);
		LinearLayout layoutSocial =  (LinearLayout) mHeaderView.findViewById(R.id.layoutSocial);
		LinearLayout layoutLike =  (LinearLayout) mHeaderView.findViewById(R.id.layoutLike);
		TextView txtLikeCount = (TextView) mHeaderView.findViewById(R.id.txtLikeCount);
		ImageView btnLike = (ImageView) mHeaderView.findViewById(R.id.btnLike);
		TextView txtTime  = (TextView) mHeaderView.findViewById(R.id.txtTime);
		LinearLayout layoutComment = (LinearLayout) mHeaderView.findViewById(R.id.layoutComment);
		TextView txtCommentCount = (TextView) mHeaderView.findViewById(R.id.txtCommentCount);

		txtCtTitle.setText(contents.getTitle());
		// An empty description or writer nickname hides its row instead of showing an empty line.
		if (contents.getDesc().equals("")) {
			txtCtDesc.setVisibility(View.GONE);
		} else {
			txtCtDesc.setVisibility(View.VISIBLE);
			txtCtDesc.setText(contents.getDesc());
		}
		txtTime.setText(CalendarUtil.getPubDate(getActivity().getApplicationContext(), contents.getTime()));
	
		if (contents.getUserInfo() != null && !contents.getUserInfo().getNickname().equals("")) {
			txtWriter.setVisibility(View.VISIBLE);
			txtWriter.setText(contents.getUserInfo().getNickname());
		} else {
			txtWriter.setVisibility(View.GONE);
		}

		// The social row is shown if either comments or likes are enabled, and each half is then
		// shown or hidden on its own.
		if (mIsShowComment || mIsShowLike) {
			layoutSocial.setVisibility(View.VISIBLE);

			if (mIsShowComment) {
				layoutComment.setVisibility(View.VISIBLE);
				txtCommentCount.setText(Integer.toString(contents.getComment()));
				
				layoutComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the comment screen with the board and content indexes as extras.
						Intent intent = new Intent(getActivity(), ActComment.class);
						intent.putExtra("BOARD_IDX", mBoardIdx);
						intent.putExtra("CONTENTS_IDX", contents.getIdx());
						startActivity(intent);
					}
				});
			} else {
				layoutComment.setVisibility(View.GONE);
			}

			if (mIsShowLike) {
				layoutLike.setVisibility(View.VISIBLE);
				txtLikeCount.setText(Integer.toString(contents.getLike()));
				// The tag keeps the numeric like count next to its displayed text.
				txtLikeCount.setTag(Integer.valueOf(contents.getLike()));
				
				if(contents.getLiked()){
					btnLike.setImageResource(R.drawable.btn_like_on);
				}else{
					btnLike.setImageResource(R.drawable.btn_like);
				}
				
				layoutLike.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Users who are not logged in get the login dialog and no like request is
						// sent.
						if(!LoginStatusInfo.getInstance(getActivity().getApplicationContext()).isLogin()){
							LoginDialog dialog = LoginDialog.getInstance();
							dialog.show(getFragmentManager(), dialog.getClass().getName());
							return;
						}
						// The button is disabled while the like request is outstanding, so
						// repeated taps don't send duplicate requests. Both callbacks post back to
						// the view to enable it again, so this works from any callback thread. The
						// count and icon are not updated here.
						v.setClickable(false);
						FandomUtil.changeLikeStatus(getActivity(), contents.getLiked(), mBoardIdx, contents.getIdx(), new IAPIReturnCountListener() {
							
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
							
							@Override
							public void onComplete(int count) {
								v.post(new Runnable() {
									@Override
									public void run() {
										v.setClickable(true);
									}
								});
							}
						});
					}
				});
			} else {
				layoutLike.setVisibility(View.GONE);
			}
		} else {
			layoutSocial.setVisibility(View.GONE);
		}

		// Saving the content in the tag lets onItemDataChanged redraw this header later without a
		// reference to the list.
		mHeaderView.setTag(contents);
	}
	
	public void onNoticeClick(final int position){
		// The position indexes mNoticeList directly, and the detail screen is opened through
		// BuilderDao.
		BeanContent content = mNoticeList.get(position);
		BuilderDao.getInstance().actionContentsDetail(getActivity(), content);
	}
	
	@Override
	public void onPlayerPlayLoading() {}
	@Override
	public void onPlayerPlaySuccess() {
		if (mAdapterCoverflowDetail != null) {
			mAdapterCoverflowDetail.refreshAudioControl();
		}
	}
	@Override
	public void onPlayerPlayCompletion() {
		if (mAdapterCoverflowDetail != null) {
			mAdapterCoverflowDetail.stopAudio();
			mAdapterCoverflowDetail.refreshAudioControl();
		}
	}
	@Override
	public void onPlayerPlaySeeking() {}
	@Override
	public void onPlayerPlayError() {
		if (mAdapterCoverflowDetail != null) {
			mAdapterCoverflowDetail.stopAudio();
			mAdapterCoverflowDetail.refreshAudioControl();
		}
	}
	@Override
	public void onPlayerPlayPause() {
		if (mAdapterCoverflowDetail != null) {
			mAdapterCoverflowDetail.refreshAudioControl();
		}
	}
	@Override
	public void onPlayerPlayStop() {
		if (mAdapterCoverflowDetail != null) {
			mAdapterCoverflowDetail.refreshAudioControl();
		}
	}
	@Override
	public void onItemClick(int position) {
		// The position indexes mContentsList directly, so it must be in range for the loaded list.
		setContentView(mContentsList.get(position));
	}
	
	@Override
	public void onItemDataChanged(int idx) {
		if(mHeaderView != null && mHeaderView.getTag() != null){
			BeanContent contents = (BeanContent)mHeaderView.getTag();
			setHeaderDetailView(contents);	
		}
	}
	
	/**
	 * Gives every detail row side spacing and top spacing, and the last row bottom spacing as
	 * well, so the list ends with the same gap it starts with.
	 */
	private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
		private int upsideSpace, sideSpace;

	    public SpacesItemDecoration(int upsideSpace, int sideSpace) {
	        this.upsideSpace = upsideSpace;
	        this.sideSpace = sideSpace;
	    }

	    @Override
	    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
	        // The last-row check reads the current detail adapter's item count, so this decoration
	        // relies on that adapter being set whenever rows are laid out.
	        if(parent.getChildAdapterPosition(view) == mAdapterCoverflowDetail.getItemCount()-1){
	        	outRect.set(sideSpace, upsideSpace, sideSpace, upsideSpace);
	        }else{
	        	outRect.set(sideSpace, upsideSpace, sideSpace, 0);
	        }
	    }
	}
}
