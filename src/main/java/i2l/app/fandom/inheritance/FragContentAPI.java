/*
 * Shows one board's contents as a paged list, with the UI left to subclasses through three
 * abstract hooks and four listeners. onCreate loads the board settings, either from saved state or
 * from the board map in BuilderDao, and registers a local broadcast receiver. excuteContentTask
 * runs a ContentAPITask that fetches PER_COUNT items from offset mStart, appends them to
 * mContentsList (first-page notices go to mNoticeList or mContentsList depending on mStyle), and
 * then advances the paging counters. Broadcasts for comment, like and rating changes patch the
 * matching item in place and report its index, and a refresh broadcast reloads from the first
 * page.
 */
package i2l.app.fandom.inheritance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import common.lib.utility.JSONParser;
import common.lib.utility.Util;
import common.lib.viewcontroller.ParallaxHeaderViewController;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.api.FandomAPI;
import i2l.app.fandom.bean.BeanBanner;
import i2l.app.fandom.bean.BeanBoard;
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.bean.BeanThumbnail;
import i2l.app.fandom.common.FandomConstant;
import i2l.app.fandom.content.extra.ActUploadContents;
import i2l.app.fandom.dao.LoginStatusInfo;
import i2l.app.fandom.listener.IItemDataChangedListener;
import i2l.app.fandom.listener.IItemDataInsertListener;
import i2l.app.fandom.widget.BannerViewPager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FragContentAPI extends Fragment {	
	/**
	 * Page size. Each request asks for 56 items, and mStart moves forward by 56 after each
	 * successful load.
	 */
	protected final int PER_COUNT = 56;
	
	protected long mBoardIdx;
	protected FandomConstant.CONTENT_STYLE mStyle;	
	protected FandomConstant.DETAIL_CONTENTS_STYLE mCtDetailStyle;
	protected FandomConstant.USER_LEVEL mWritePermssion;
	protected boolean mIsShowRating;													// 평가하기 버튼 
	protected boolean mIsShowComment;													// 댓글 아이콘 및 댓글등록 
	protected boolean mIsShowLike;													    // 좋아요 아이콘
	protected ArrayList<BeanBanner> mBannerList;
	
	/**
	 * Offset sent with each request. It is reset to 0 on refresh.
	 */
	protected int mStart;
	/**
	 * mTotalPage is derived from mTotalCount by api.getTotalPage, and mCurrentPage counts the
	 * successful loads.
	 */
	protected int mTotalCount;
	protected int mTotalPage;
	protected int mCurrentPage;

	/**
	 * Notices land in mNoticeList only for the COVERFLOW_TYPE1_MEDIUM and SNS_TYPE2_MEDIUM styles.
	 * For every other style they are mixed into mContentsList ahead of the regular items.
	 */
	protected ArrayList<BeanContent> mContentsList;
	protected ArrayList<BeanContent> mNoticeList;

	/**
	 * Only the latest task is kept. A new call cancels the previous task, and onDestroy cancels it
	 * too.
	 */
	private ContentAPITask mTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
	 
		// Restore path. The keys must match those written in onSaveInstanceState.
		if(savedInstanceState != null){  
			mBoardIdx = savedInstanceState.getLong("BOARD_IDX");
			mStyle = FandomConstant.CONTENT_STYLE.fromInteger(savedInstanceState.getInt("CONTENTS_STYLE"));
			mCtDetailStyle = FandomConstant.DETAIL_CONTENTS_STYLE.fromInteger(savedInstanceState.getInt("CONTENTS_DETAIL_STYLE"));
			mIsShowRating = savedInstanceState.getBoolean("CONTENTS_SHOW_RATING");
			mIsShowComment = savedInstanceState.getBoolean("CONTENTS_SHOW_COMMENT");
			mIsShowLike = savedInstanceState.getBoolean("CONTENTS_SHOW_LIKE");
			mWritePermssion = FandomConstant.USER_LEVEL.fromInteger(savedInstanceState.getInt("WRITE_PERMISSION"));
			mBannerList = savedInstanceState.getParcelableArrayList("BOARD_BANNER");
			
		}else{
			mBoardIdx = getArguments().getLong("BOARD_IDX"); 
			// When the board is not in the map this returns early, so the lists and the broadcast
			// receiver below are not set up.
			if(BuilderDao.getInstance().getCafeInfo().getBoardInfoMap().get(mBoardIdx) == null){
				Util.showStackTrace("BuilderDao.getInstance().getCafeInfo().getBoardInfoMap().get(mBoardIdx) is null! please check valid boardIdx", true);
				return;
			}

			BeanBoard beanBoard = BuilderDao.getInstance().getCafeInfo().getBoardInfoMap().get(mBoardIdx);
			mStyle = beanBoard.getCtStyle();
			mCtDetailStyle = beanBoard.getCtDetailStyle();
			mIsShowRating = beanBoard.isShowRating();
			mIsShowComment = beanBoard.isShowComment();
			mIsShowLike = beanBoard.isShowLike();
			mWritePermssion = beanBoard.getWritePermission();
			mBannerList = beanBoard.getBanners();
		}
	   
		// This only logs; setup continues with the invalid index.
		if(mBoardIdx <= 0){
			Util.showStackTrace("FragContentAPI BOARD_IDX is null. Please check BOARD_IDX", true);
		}
		 
		mStart = 0;
		mCurrentPage = 0;
		mContentsList = new ArrayList<BeanContent>();
		mNoticeList = new ArrayList<BeanContent>();

		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// fragment.
		registerChangedUIReceiver();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) { 
		super.onActivityCreated(savedInstanceState);
		Util.log("onActivityCreated");
	}
	
	@Override
	public void onResume() { 
		super.onResume();

		// Banner auto-scroll runs only while this page is visible to the user. setUserVisibleHint
		// and onPause start and stop it as that changes.
		if(getUserVisibleHint()) {
			if(mBannerView != null) {
				mBannerView.startAutoScroll();
			}	
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if(mBannerView != null) {
			mBannerView.stopAutoScroll();
		}	
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) { 
		outState.putLong("BOARD_IDX", mBoardIdx);
		outState.putInt("CONTENTS_STYLE", mStyle.value());
		outState.putInt("CONTENTS_DETAIL_STYLE", mCtDetailStyle.value());
		outState.putBoolean("CONTENTS_SHOW_RATING", mIsShowRating);
		outState.putBoolean("CONTENTS_SHOW_COMMENT", mIsShowComment);
		outState.putBoolean("CONTENTS_SHOW_LIKE", mIsShowLike);
		outState.putInt("WRITE_PERMISSION", mWritePermssion.value());
		outState.putParcelableArrayList("BOARD_BANNER", mBannerList);
	 
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() { 
		Util.log("onDestroy");
		super.onDestroy();
		if(mBannerView != null) {
			mBannerView.stopAutoScroll();
		}	
		
		unRegisterChangedUIReceiver();
		
		// cancel(true) keeps onPostExecute from running, so a finished request cannot touch this
		// fragment after it is destroyed.
		if(mTask != null){
			mTask.cancel(true);
			mTask = null;
		}
		 
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) { 
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			if(mBannerView != null) {
				mBannerView.startAutoScroll();
			}	
		} else {
			if(mBannerView != null) {
				mBannerView.stopAutoScroll();
			}	
		}	 	
	}
	 
	/**
	 * Called once per inserted item with its position in mContentsList.
	 */
	private IItemDataInsertListener mItemInsertListener;
	protected void setItemInsertListener(IItemDataInsertListener listener) {
		mItemInsertListener = listener;
	}
	
	/**
	 * The rating, like and comment listeners receive the index in mContentsList of the changed
	 * item.
	 */
	private IItemDataChangedListener mRatingChangedListener;
	protected void setRatingChangedListener(IItemDataChangedListener listener) {
		mRatingChangedListener = listener;
	}
	
	private IItemDataChangedListener mLikeChangedListener;
	protected void setLikeChangedListener(IItemDataChangedListener listener) {
		mLikeChangedListener = listener;
	}
	
	private IItemDataChangedListener mCommentChangedListener;
	protected void setCommentChangedListener(IItemDataChangedListener listener) {
		mCommentChangedListener = listener;
	}
	  
	private BannerViewPager mBannerView;
	/**
	 * Returns null when there are no banners or the arguments are invalid. The aspect ratio is
	 * height/width of the first thumbnail of the first banner. For example, 400/1000 gives 0.4, so
	 * with containerWidth 1080 the banner is 432 high. A container 432 high or less gets the bare
	 * ViewPager, and a taller one gets the pager wrapped as a parallax header of the RecyclerView.
	 */
	protected View getBannerView(final RecyclerView recyclerView, int containerWidth, int contariierHeight) {		
		if(mBannerList == null || mBannerList.size() <= 0) return null;

		if(recyclerView == null || containerWidth <=0 || contariierHeight <= 0) {
			Util.showStackTrace("invalid parameter", true);
			return null;
		}
		
		//beanBoard의 Banner의 종횡비를 가져오기 위해 첫번째 리스트에서 연산
		ArrayList<BeanThumbnail> urlList = mBannerList.get(0).getUrlList();
		if(urlList == null) return null;
		float ratio = (urlList.get(0).getHeight()/(float)urlList.get(0).getWidth());
		
		mBannerView = new BannerViewPager(getContext(), mBannerList, ratio);	
		
		if(mBannerView.getViewPager() == null) return null; 

		if(getUserVisibleHint()) {
			if(mBannerView != null) {
				mBannerView.startAutoScroll();
			}	
		}
		
		int bannerHeight = (int)(containerWidth * ratio);
		if(contariierHeight <= bannerHeight) {
			return mBannerView.getViewPager();
		} else {
			ParallaxHeaderViewController mHeaderViewController;
			mHeaderViewController = new ParallaxHeaderViewController();
			mHeaderViewController.setParallaxHeader(mBannerView.getViewPager(), recyclerView, urlList.get(0).getHeight()/(float)urlList.get(0).getWidth());
			return mHeaderViewController.getCustomHeader();	
		}	
	}
	
	/**
	 * Unlike the overload above, this always wraps the pager in a parallax header and does not
	 * pass the ratio to BannerViewPager.
	 */
	protected View getBannerView(final RecyclerView recyclerView) {		
		mBannerView = new BannerViewPager(getContext(), mBannerList);	
		if(mBannerView == null || mBannerView.getViewPager() == null) return null;
		
		//beanBoard의 Banner의 종횡비를 가져오기 위해 첫번째 리스트에서 연산
		ArrayList<BeanThumbnail> urlList = mBannerList.get(0).getUrlList();
		if(urlList == null) return null;
		
		ParallaxHeaderViewController mHeaderViewController;
		mHeaderViewController = new ParallaxHeaderViewController();
		mHeaderViewController.setParallaxHeader(mBannerView.getViewPager(), recyclerView, urlList.get(0).getHeight()/(float)urlList.get(0).getWidth());
		return mHeaderViewController.getCustomHeader();		
	}
	
	/**
	 * Example: with mTotalPage 3 and mCurrentPage 1 this is true. A single-page board is never
	 * reported as having more pages.
	 */
	protected boolean isMorePage() {  
		return mCurrentPage < mTotalPage && mTotalPage > 1;
 	}
	
	/**
	 * A refresh resets the paging and clears both lists before loading. Without a refresh the
	 * offset is unchanged, so a cancelled, unfinished load is simply re-requested at the same
	 * mStart.
	 */
	public void excuteContentTask(boolean isRefresh) {
		if(isRefresh) {
			mStart = 0;
			mCurrentPage = 0;
			mTotalPage = 0;
			mContentsList.clear();
			mNoticeList.clear();
		}
 
		if(mTask != null){
			mTask.cancel(true);
		}
		mTask = new ContentAPITask();
		mTask.execute();
	}
	
	/**
	 * response, notices and contents are filled in doInBackground and read in onPostExecute on the
	 * UI thread.
	 */
	protected class ContentAPITask extends AsyncTask<String, String, Boolean> {
		String response = null;
		JSONArray notices;
		JSONArray contents;
		Context appContext;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread, where getActivity is reachable. The application context is
			// captured for the background call.
			appContext = getActivity().getApplicationContext();
			preExcute();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			FandomAPI api = FandomAPI.getInstance(appContext);
			response = api.requestContents(mBoardIdx, mStart, PER_COUNT);
			// On failure no counters change, and onPostExecute still calls dataChaged and
			// postExcute.
			if(api.isSuccessAPI(response) == false){
				return false;
			}
			
			JSONObject body = JSONParser.getJSONObject(response);
			notices = JSONParser.getJSONArray(body, "notices");
			contents = JSONParser.getJSONArray(body, "body");
			mTotalCount = JSONParser.getJSONInteger(body, "iTotalRecords");
			mTotalPage = api.getTotalPage(PER_COUNT, mTotalCount); 
			return true; 
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if(result) {
				// Notices are taken only from the first page's response.
				if(mCurrentPage == 0){
					if(notices != null && notices.length() > 0){
						for (int j = 0; j < notices.length(); j++) {
							BeanContent item = new BeanContent( JSONParser.getJSONObject(notices, j));
							switch(mStyle) {
								case COVERFLOW_TYPE1_MEDIUM:
								case SNS_TYPE2_MEDIUM:
									mNoticeList.add(item);
									break;
								default:
									mContentsList.add(item);
									break;									
							}
						}
					}
				}
				
				// The size is captured before appending, so each new item's index is i + itemSize.
				// With 56 items already loaded, the third new item lands at index 58, and the
				// listener is told that index.
				int itemSize = mContentsList.size(); //새로 추가되는 index 값
				if(contents != null && contents.length() > 0){						
					for (int i = 0; i < contents.length(); i++) {
						BeanContent item = new BeanContent(JSONParser.getJSONObject(contents, i));
						mContentsList.add(i+itemSize, item);	
						if(mItemInsertListener != null) {
							mItemInsertListener.onItemDataInsert(i+itemSize);
						}					
					}
				}
								
				// dataChaged runs before mStart and mCurrentPage advance. Subclasses therefore see
				// the pre-increment values inside the hook.
				dataChaged();
				mStart += PER_COUNT;
				mCurrentPage++;				
			}else{
				dataChaged();
			}
		
			// postExcute receives the result code and message parsed from the same response, on
			// success and on failure alike.
			FandomAPI api = FandomAPI.getInstance(getActivity().getApplicationContext());
			postExcute(api.getResultCode(response), api.getResultMsg(response));
		}
	}
	
	/**
	 * Linear search of mContentsList by content idx. Only the first match is updated, and its
	 * index is reported. Items in mNoticeList are not searched, and a missing idx changes nothing.
	 */
	private void changeRatingStatus(long contentIdx, double rating){
		BeanContent content = null;
		int i = 0;
		for(i=0; i<mContentsList.size(); i++){	
			if(mContentsList.get(i).getIdx() == contentIdx){
				content = mContentsList.get(i);
				break;
			}
		}
		
		if(content != null){
			
			content.setRating(rating);
			
			if(mRatingChangedListener != null){
				mRatingChangedListener.onItemDataChanged(i);
			}
		}
	}
	
	/**
	 * The liked flag comes from the broadcast's REQUEST_LIKE extra, and the count replaces the
	 * stored like total.
	 */
	private void changeLikeStatus(long contentIdx, int count, boolean isRequestLike){
		BeanContent content = null;
		int i = 0;
		for(i=0; i<mContentsList.size(); i++){	
			if(mContentsList.get(i).getIdx() == contentIdx){
				content = mContentsList.get(i);
				break;
			}
		}
		
		if(content != null){
			content.setLiked(isRequestLike);
			content.setLike(count);
			
			if(mLikeChangedListener != null){
				mLikeChangedListener.onItemDataChanged(i);
			}
		}
	}
	
	/**
	 * Replaces the stored comment count with the broadcast total and reports the item's index, as
	 * the rating and like versions do.
	 */
	private void changeCommentStatus(long contentIdx, int count){
		BeanContent content = null;
		int i = 0;
		for(i=0; i< mContentsList.size(); i++){	
			if(mContentsList.get(i).getIdx() == contentIdx){
				content = mContentsList.get(i);
				break;
			}
		}
		
		if(content != null){
			content.setComment(count);
			
			if(mCommentChangedListener != null){
				mCommentChangedListener.onItemDataChanged(i);
			}
		}
	}
	
	/**
	 * Opens the upload screen with request code 0, passing this board and its detail style.
	 */
	protected void onActUpload() {
		Intent i = new Intent(getActivity(), ActUploadContents.class);
		i.putExtra("BOARD_IDX", mBoardIdx);
		i.putExtra("CONTENTS_DETAIL_STYLE", mCtDetailStyle.value());
		startActivityForResult(i, 0);
	}

	/**
	 * The view is shown only to a logged-in user, and only when the permission is NOT_JOIN_MEMBER
	 * or its value is at least the user's level value. For example, permission 3 with user level 2
	 * shows it. Otherwise it is hidden and its click listener is removed.
	 */
	protected void setWritePermissionUI(View view) {
		if (LoginStatusInfo.getInstance(getActivity().getApplicationContext()).isLogin()) {
			if (mWritePermssion == FandomConstant.USER_LEVEL.NOT_JOIN_MEMBER
					|| mWritePermssion.value() >= LoginStatusInfo.getInstance(getActivity().getApplicationContext()).getUserLevel().value()) {
				view.setVisibility(View.VISIBLE);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onActUpload();
					}
				});
			} else {
				view.setVisibility(View.GONE);
				view.setOnClickListener(null);
			}
		} else {
			view.setVisibility(View.GONE);
			view.setOnClickListener(null);
		}
	} 
	
	/**
	 * Created once. Because it is registered with LocalBroadcastManager, it sees only broadcasts
	 * sent within this app's process.
	 */
	private BroadcastReceiver mReceiver = null;
	protected void registerChangedUIReceiver(){
		if(mReceiver == null){
			IntentFilter filter = new IntentFilter();
			filter.addAction("i2l.app.fandom.COMMENT_CHANGED");
			filter.addAction("i2l.app.fandom.LIKE_CHANGED");
			filter.addAction("i2l.app.fandom.RATING_CHANGED");
			filter.addAction("i2l.app.fandom.CONTENTS_REFRESH");
			mReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					// Comment, like and rating events are applied only when their BOARD_IDX equals
					// this board; a missing extra reads as -1.
					if(Util.IsEmpty(intent.getAction()).equals("i2l.app.fandom.COMMENT_CHANGED")){
						long contentIdx = intent.getLongExtra("CONTENTS_IDX", -1);
						long boardIdx = intent.getLongExtra("BOARD_IDX", -1);
						int count = intent.getIntExtra("COMMENT_COUNT", 0);
						
						Util.log("BROADCAST_COMMENT_CHANGED = "+contentIdx+", "+count+", "+boardIdx+", "+mBoardIdx);
						if(boardIdx == mBoardIdx){
							changeCommentStatus(contentIdx, count);
						} 
						
					}else if(Util.IsEmpty(intent.getAction()).equals("i2l.app.fandom.LIKE_CHANGED")){
						long contentIdx = intent.getLongExtra("CONTENTS_IDX", -1);
						long boardIdx = intent.getLongExtra("BOARD_IDX", -1);
						int count = intent.getIntExtra("LIKE_COUNT", 0);
						boolean isRequestLike = intent.getBooleanExtra("REQUEST_LIKE", true);
						
						Util.log("BROADCAST_LIKE_CHANGED = "+contentIdx+", "+count+", "+boardIdx+", "+mBoardIdx);
						if(boardIdx == mBoardIdx){
							changeLikeStatus(contentIdx, count, isRequestLike);
						}
						
					}else if(Util.IsEmpty(intent.getAction()).equals("i2l.app.fandom.RATING_CHANGED")){
						long contentIdx = intent.getLongExtra("CONTENTS_IDX", -1);
						long boardIdx = intent.getLongExtra("BOARD_IDX", -1);
						double rating = intent.getDoubleExtra("RATING_AVERAGE", 0);
						
						Util.log("BROADCAST_RATING_CHANGED = "+contentIdx+", "+rating+", "+boardIdx+", "+mBoardIdx);
						if(boardIdx == mBoardIdx){
							changeRatingStatus(contentIdx, rating);
						}
						
					}else if(Util.IsEmpty(intent.getAction()).equals("i2l.app.fandom.CONTENTS_REFRESH")){
						long boardIdx = intent.getLongExtra("BOARD_IDX", -1);
						// A refresh with no BOARD_IDX reloads every registered board fragment, not
						// only the matching one.
						if(boardIdx == -1 || boardIdx == mBoardIdx){
							excuteContentTask(true);
						}
					}
				}
				
			};
			LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mReceiver, filter);
		}
	}

	/**
	 * Clearing the field makes a second call a no-op and lets registerChangedUIReceiver register
	 * again.
	 */
	private void unRegisterChangedUIReceiver(){
		if(mReceiver != null){
			LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * preExcute runs in onPreExecute. postExcute runs after every load with the API result.
	 * dataChaged runs after every load, whether it succeeded or failed.
	 */
	public abstract void preExcute(); 
	public abstract void postExcute(int resultCode, String resultMsg); 
	public abstract void dataChaged();
	
}
