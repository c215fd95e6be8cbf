/*
 * Shows a paged, scroll-to-load list of bookmarked contents for one cafe index. It also has an
 * edit mode where the user checks items and deletes them in one request. onCreateView builds the
 * views, binds an adapter over mBookmarkList and starts the first load. Each load runs a
 * MyBookmarkAPITask that fetches one page of ITEM_PER_PAGE items in the background and appends it
 * on the UI thread. The paging fields and the mIsRunTimeMore flag are shared by the task, the
 * scroll listener and excuteTask; a completed delete or a local CONTENTS_REFRESH broadcast reloads
 * from the first page.
 */
package i2l.app.fandom.navi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import common.lib.utility.ImageUtil;
import common.lib.utility.JSONParser;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.api.FandomAPI;
import i2l.app.fandom.bean.BeanContentsBookmark;
import i2l.app.fandom.common.RecyclerViewScrollChangedListener;
import i2l.app.fandom.listener.IAPIListener;
import i2l.app.fandom.listener.IActionCallBackListener;
import i2l.app.fandom.listener.IRecyclerItemClickListener;
import i2l.app.fandom.widget.OkCancelPopupDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragMyBookmark extends Fragment {

	private long mCafeIdx;
	
	private FrameLayout mLayoutContainer;
	private TextView mBtnSelectAll;
	private TextView mBtnDelete;
	private TextView mBtnModify;
	
	private SwipeRefreshLayout mSwipeRefreshWidget;
	private RecyclerView mRecycler;
	private TextView mEmptyView;
	private ProgressBar mProgressLoading;
	
	private AdapterMyHomeBookmarks mAdapter;
	
	/**
	 * Stores the cafe index under "APP_IDX" in the arguments bundle, which onCreateView reads
	 * back; a fragment created without these arguments has null getArguments() there.
	 */
	public static FragMyBookmark newInstance(long cafeIdx) 
	{
		FragMyBookmark fb = new FragMyBookmark();
		Bundle bundle = new Bundle();
		bundle.putLong("APP_IDX", cafeIdx);
		fb.setArguments(bundle);
		return fb;
	}
	
	private MyBookmarkAPITask mTask;
	private final int ITEM_PER_PAGE = 50; //한 페이지당 보여지는 content의 개수
	private int mStart;           //시작 글 번호
	private int mTotalCount;      //전체 항목 수
	private int mTotalPage;       //전체페이지수
	private int mCurrentPage;     //현재 페이지	
	
	/**
	 * Null means no receiver is registered, which lets registerChangedUIReceiver and
	 * unRegisterChangedUIReceiver each act only once per registration.
	 */
	private BroadcastReceiver mReceiver=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Util.log("onCreateView");
		View view = inflater.inflate(R.layout.my_home_bookmark, container, false);
		
		mCafeIdx = getArguments().getLong("APP_IDX");
			
		mLayoutContainer = (FrameLayout) view.findViewById(R.id.layoutContainer);
		mBtnSelectAll = (TextView) view.findViewById(R.id.btnSelectAll);
		mBtnDelete = (TextView) view.findViewById(R.id.btnDelete);
		mBtnModify = (TextView) view.findViewById(R.id.btnModify);
		
		mRecycler = (RecyclerView) view.findViewById(R.id.recyclerView);
		mEmptyView = (TextView) view.findViewById(android.R.id.empty);
		mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
		mProgressLoading = (ProgressBar) view.findViewById(R.id.progressLoading);
		
		mLayoutContainer.setBackgroundColor(SystemUtil.getColor(getContext(), R.color.bg_my_home));
		
		// Builds three identical transparent drawables with 5dp corners and a 1dp border so each
		// button gets its own Drawable instance rather than sharing one.
		Drawable draw1 = ImageUtil.makeRoundDrawable(Color.TRANSPARENT, (int)SystemUtil.convertDipToPixel(getContext(), 5), SystemUtil.getColor(getContext(), R.color.txt_my_home_selected), Util.convertDipToPixel(getContext(),1), ImageUtil.ROUND_TYPE.ALL);
		Drawable draw2 = ImageUtil.makeRoundDrawable(Color.TRANSPARENT, (int)SystemUtil.convertDipToPixel(getContext(), 5), SystemUtil.getColor(getContext(), R.color.txt_my_home_selected), Util.convertDipToPixel(getContext(),1), ImageUtil.ROUND_TYPE.ALL);
		Drawable draw3 = ImageUtil.makeRoundDrawable(Color.TRANSPARENT, (int)SystemUtil.convertDipToPixel(getContext(), 5), SystemUtil.getColor(getContext(), R.color.txt_my_home_selected), Util.convertDipToPixel(getContext(),1), ImageUtil.ROUND_TYPE.ALL);
		
		SystemUtil.setBackground(mBtnSelectAll, draw1);
		SystemUtil.setBackground(mBtnDelete, draw2);
		SystemUtil.setBackground(mBtnModify, draw3);
		
		mBtnSelectAll.setVisibility(View.GONE);
		mBtnDelete.setVisibility(View.GONE);
		
		mBtnModify.setVisibility(View.VISIBLE);
		// The Boolean tag on this button holds the edit-mode flag; the click handler casts it
		// back, so it must be set before the first click.
		mBtnModify.setTag(false);
		
		mBtnModify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the flag: a tag of false yields true (enter edit mode), true yields
				// false.
				boolean isModify =  !((Boolean)v.getTag()) ? true : false;
				
				mBtnModify.setTag(isModify);
				// mAdapter is assigned later in onCreateView, but clicks only arrive after the
				// view is returned, so it is set by then.
				mAdapter.setModify(isModify);
				
				if(isModify) {
					mBtnModify.setText(getResources().getString(R.string.done));
					mBtnSelectAll.setVisibility(View.VISIBLE);
					mBtnDelete.setVisibility(View.VISIBLE);
					
					// Select-all state restarts at false each time edit mode is entered;
					// selectAllClickListener reads and flips this tag.
					mBtnSelectAll.setTag(false);
					mBtnSelectAll.setOnClickListener(selectAllClickListener);
					
					mBtnDelete.setOnClickListener(deleteClickListener);
					
				} else {
					mBtnModify.setText(getResources().getString(R.string.modify));
					mBtnSelectAll.setVisibility(View.GONE);
					// Listeners are detached on leaving edit mode and attached again on the next
					// entry, so the hidden buttons hold no handlers.
					mBtnSelectAll.setOnClickListener(null);
					mBtnDelete.setVisibility(View.GONE);
					mBtnDelete.setOnClickListener(null);
				}
			}
		});
		
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
		mRecycler.setLayoutManager(layoutManager);
		mRecycler.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
		mRecycler.setHasFixedSize(true);
		// Loads the next page on reaching the bottom, but only while no task is running and
		// isMorePage reports pages beyond mCurrentPage.
		mRecycler.addOnScrollListener(new RecyclerViewScrollChangedListener(new RecyclerViewScrollChangedListener.OnScrollBottom() {
			
			@Override
			public void onBottom() {
				if(mIsRunTimeMore == false) {
					boolean isMore = FandomAPI.getInstance(getContext()).isMorePage(mCurrentPage, mTotalPage);
					if(isMore)	excuteTask(false);
				}
			}
		}));
		
		mAdapter = new AdapterMyHomeBookmarks(getContext(), mBookmarkList, itemClickListener);
		mRecycler.setAdapter(mAdapter);
		
		// Pull-to-refresh is switched off; the widget only serves as the task's loading indicator.
		mSwipeRefreshWidget.setOnRefreshListener(null);
		mSwipeRefreshWidget.setEnabled(false);
		
		// From here on, a CONTENTS_REFRESH broadcast reloads the list from the first page until
		// onDestroy unregisters it.
		registerChangedUIReceiver();
		
		excuteTask(true);
		
		return view;
	}
	
	/**
	 * Opens the detail screen for the tapped bookmark's contents and ignores a view whose adapter
	 * position is NO_POSITION.
	 */
	private IRecyclerItemClickListener itemClickListener = new IRecyclerItemClickListener() {
		
		@Override
		public void onItemClick(View view) {
			
			int position = mRecycler.getChildAdapterPosition(view);
			if (position == RecyclerView.NO_POSITION)
				return;
			// The adapter position indexes mBookmarkList directly because the adapter was built
			// over this same list.
			BeanContentsBookmark beanContentsBookmark = mBookmarkList.get(position);
			
			BuilderDao.getInstance().actionContentsDetail(getActivity(), beanContentsBookmark.getContents());	
		}
	};
	
	/**
	 * With nothing checked, this only shows a toast. Otherwise, after the user confirms, it
	 * collects the Long values of the adapter's checked map into one list and sends them in a
	 * single deleteBookmark call, with -1L as the second argument.
	 */
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final HashMap<Integer, Long> checkedList = mAdapter.getCheckedList();
			
			if(checkedList.size() <= 0) {
				Toast.makeText(getActivity(), getResources().getString(R.string.no_select_bookmark), Toast.LENGTH_SHORT).show();
			} else {
				try {
					OkCancelPopupDialog dialog = OkCancelPopupDialog.getInstance(null, getResources().getString(R.string.check_delete_msg), new IActionCallBackListener() {
						
						@Override
						public void onActionCallBack() {
							ArrayList<Long> idxs = new ArrayList<>();
							
							for(Map.Entry<Integer, Long> entry : checkedList.entrySet()) {
								idxs.add(entry.getValue());
							}
							
							mProgressLoading.setVisibility(View.VISIBLE);
							
							FandomAPI.getInstance(getContext()).deleteBookmark(mCafeIdx, -1L, idxs, new IAPIListener() {
								
								@Override
								public void onComplete() {
									// Both callbacks post their UI work through the clicked view,
									// so it runs on the main thread whichever thread calls back.
									v.post(new Runnable() {
										
										@Override
										public void run() {
											mProgressLoading.setVisibility(View.GONE);
											// Checks are cleared before excuteTask(true) rebuilds
											// the list from the first page, so no earlier
											// selection carries over to the reloaded items.
											mAdapter.getCheckedList().clear();
											excuteTask(true);
										}
									});
										
								}
								
								@Override
								public void onFail(int failCode, String failMessage) {
									
									v.post(new Runnable() {
										
										@Override
										public void run() {
											mProgressLoading.setVisibility(View.GONE);
											Toast.makeText(getActivity(), failMessage, Toast.LENGTH_SHORT).show();
										}
									});
								}
							});
						}
					});
					
					dialog.show(getFragmentManager(), dialog.getClass().getName());
				} catch(Exception ex) {
					// Any exception while building or showing the dialog is only printed, and
					// nothing is deleted.
					ex.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * A tag of false selects every item through the adapter and stores true; the next tap
	 * deselects and stores false.
	 */
	private View.OnClickListener selectAllClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			boolean isSelectedAll = (boolean)v.getTag();
			
			mAdapter.setSelectAll(!isSelectedAll);
			v.setTag(!isSelectedAll);
		}
	};
	
	/**
	 * The adapter's backing list: tasks append to it and excuteTask(true) clears it, each followed
	 * by notifyDataSetChanged.
	 */
	private ArrayList<BeanContentsBookmark> mBookmarkList = new ArrayList<>();
	/**
	 * Set in a task's onPreExecute and cleared in its onPostExecute, so the scroll listener does
	 * not start overlapping page loads.
	 */
	private boolean mIsRunTimeMore = false;
	
	/**
	 * Cancelling the running task here means its onPostExecute does not run against the destroyed
	 * fragment's views.
	 */
	@Override
	public void onDestroy() {
		Util.log("onDestroy");
		
		super.onDestroy();
		
		unRegisterChangedUIReceiver();
		
		if(mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
	}
	
	/**
	 * A refresh resets paging to page zero and empties the list first; otherwise the next page is
	 * fetched from mStart. Any running task is cancelled before the new one starts, so only the
	 * newest task's onPostExecute updates the list.
	 */
	private void excuteTask(boolean isRefresh) {
		if(isRefresh) {
			mStart = 0;
			mCurrentPage = 0;
			mTotalPage = 0;
			mBookmarkList.clear();
			mAdapter.notifyDataSetChanged();
		}
		
		if(mTask != null) {
			mTask.cancel(true);
		}
		mTask = new MyBookmarkAPITask();
		mTask.execute();
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread and bracket the loading flag and
	 * spinner; doInBackground makes the request and parses the totals.
	 */
	private class MyBookmarkAPITask extends AsyncTask<String, String, Boolean> {
		String  response =  null;
		JSONArray bodys;
		Context mAppContext;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			// The application context is captured on the UI thread while the fragment is attached,
			// for use in doInBackground.
			mAppContext = getActivity().getApplicationContext();
			mIsRunTimeMore = true;
			mSwipeRefreshWidget.post(new Runnable() {
				
				@Override
				public void run() {
					mSwipeRefreshWidget.setRefreshing(true);
				}
			});
		}

		@Override
		protected Boolean doInBackground(String... args) 
		{
			// The raw response is kept in a field so onPostExecute can show its result message on
			// failure.
			response = FandomAPI.getInstance(mAppContext).getMyBookmark(mCafeIdx, mStart, ITEM_PER_PAGE);
			
			boolean isResult = FandomAPI.getInstance(mAppContext).isSuccessAPI(response);
			
			if (isResult) 
			{
				JSONObject json = JSONParser.getJSONObject(response); 
				bodys = JSONParser.getJSONArray(json, "body");		
				mTotalCount = JSONParser.getJSONInteger(json, "iTotalRecords");
				// mTotalPage is what the scroll listener compares with mCurrentPage through
				// isMorePage.
				mTotalPage = FandomAPI.getInstance(mAppContext).getTotalPage(ITEM_PER_PAGE, mTotalCount);
			}
			
			return isResult;
		}  
		 
		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			
			if(result) {
				int totalItemSize = mBookmarkList.size();
				
				if(bodys != null && bodys.length() > 0) {
		            for(int i=0;i<bodys.length();i++) {
		            	BeanContentsBookmark beanComment = new BeanContentsBookmark(JSONParser.getJSONObject(bodys, i));	            	 
		            	// Index i + totalItemSize always equals the current size, so each row is
		            	// appended; with 50 rows loaded, the new rows land at 50, 51 and so on.
		            	mBookmarkList.add(i + totalItemSize, beanComment);
		            }
				}
				
				// Paging advances only on success; after the first page mStart is 50 and
				// mCurrentPage is 1, and after a failure the next scroll requests the same page
				// again.
				mStart += ITEM_PER_PAGE;
				mCurrentPage += 1;
				
				mEmptyView.setVisibility(View.GONE);
			} else {
				// On failure, the result message taken from the response is shown in the empty
				// view.
				mEmptyView.setText(FandomAPI.getInstance(getActivity()).getResultMsg(response));
				mEmptyView.setVisibility(View.VISIBLE);
			}
			
			// Cleared on both success and failure, so the scroll listener can request again.
			mIsRunTimeMore = false;
			mAdapter.notifyDataSetChanged();
			mSwipeRefreshWidget.post(new Runnable() {
				
				@Override
				public void run() {
					mSwipeRefreshWidget.setRefreshing(false);
				}
			});
		}		 
	}
	
	/**
	 * Registers one local receiver that reloads from the first page on CONTENTS_REFRESH; the null
	 * check makes repeated calls register only once.
	 */
	private void registerChangedUIReceiver()
	{

		if(mReceiver==null)
		{
			Util.log("registerChangedUIReceiver");
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("i2l.app.fandom.CONTENTS_REFRESH");
		    mReceiver = new BroadcastReceiver()
		    {
		        @Override
		        public void onReceive(Context context, Intent intent)
		        {
		            String action = Util.IsEmpty(intent.getAction());
		            if(action.equals("i2l.app.fandom.CONTENTS_REFRESH"))
		            	excuteTask(true);
		        }
		    };		     
		     
		    LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, intentFilter);
		}    
	}
	
	/**
	 * Resets mReceiver to null after unregistering, so a second call does nothing and
	 * registerChangedUIReceiver can register again.
	 */
	public void unRegisterChangedUIReceiver()
	{
		if(mReceiver!=null) 
		{
			Util.log("unRegisterChangedUIReceiver");
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
