/*
 * Shows a paged, scroll-to-load list of contents for one cafe index, fetched with
 * requestCafeContentsList. onCreateView binds an adapter over mContentsList and starts the first
 * load. Each MyContentAPITask fetches ITEM_PER_PAGE items in the background and appends them on
 * the UI thread. The paging fields and mIsRunTimeMore are shared by the task, the scroll listener
 * and excuteTask, and a local CONTENTS_REFRESH broadcast reloads from the first page.
 */
package i2l.app.fandom.navi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import android.widget.TextView;

import common.lib.utility.JSONParser;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.api.FandomAPI;
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.common.RecyclerViewScrollChangedListener;
import i2l.app.fandom.listener.IRecyclerItemClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragMyContents extends Fragment {

	private long mCafeIdx;
	
	private FrameLayout mLayoutContainer;
	
	private SwipeRefreshLayout mSwipeRefreshWidget;
	private RecyclerView mRecycler;
	private TextView mEmptyView;
	
	private AdapterMyHomeContents mAdapter;
	
	/**
	 * Passes the cafe index under "APP_IDX" in the arguments bundle; onCreateView reads it back
	 * and needs it to be present.
	 */
	public static FragMyContents newInstance(long cafeIdx) 
	{
		FragMyContents fb = new FragMyContents();
		Bundle bundle = new Bundle();
		bundle.putLong("APP_IDX", cafeIdx);
		fb.setArguments(bundle);
		return fb;
	}
	
	private MyContentAPITask mTask;
	private final int ITEM_PER_PAGE = 50; //한 페이지당 보여지는 content의 개수
	private int mStart;           //시작 글 번호
	private int mTotalCount;      //전체 항목 수
	private int mTotalPage;       //전체페이지수
	private int mCurrentPage;     //현재 페이지	
	
	private BroadcastReceiver mReceiver=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Util.log("onCreateView");
		View view = inflater.inflate(R.layout.list_recyclerview_swipe_refresh, container, false);
		
		mCafeIdx = getArguments().getLong("APP_IDX");
			
		mLayoutContainer = (FrameLayout) view.findViewById(R.id.layoutContainer);
		
		mRecycler = (RecyclerView) view.findViewById(R.id.recyclerView);
		mEmptyView = (TextView) view.findViewById(android.R.id.empty);
		mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);		
		
		mLayoutContainer.setBackgroundColor(SystemUtil.getColor(getContext(), R.color.bg_my_home));
		
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
		mRecycler.setLayoutManager(layoutManager);
		mRecycler.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
		mRecycler.setHasFixedSize(true);
		// Requests the next page at the bottom only when no task is running and isMorePage reports
		// more pages beyond mCurrentPage.
		mRecycler.addOnScrollListener(new RecyclerViewScrollChangedListener(new RecyclerViewScrollChangedListener.OnScrollBottom() {
			
			@Override
			public void onBottom() {
				if(mIsRunTimeMore == false) {
					boolean isMore = FandomAPI.getInstance(getContext()).isMorePage(mCurrentPage, mTotalPage);
					if(isMore)	excuteTask(false);
				}
			}
		}));
		
		mAdapter = new AdapterMyHomeContents(getContext(), mContentsList, itemClickListener);
		mRecycler.setAdapter(mAdapter);
		
		// Pull-to-refresh is off; the widget only shows loading progress.
		mSwipeRefreshWidget.setOnRefreshListener(null);
		mSwipeRefreshWidget.setEnabled(false);
		
		registerChangedUIReceiver();
		
		excuteTask(true);
		
		return view;
	}
	  
	/**
	 * If the cached cafe info has board info for the item's board index, the whole BeanContent
	 * goes to the detail screen; otherwise only its index is passed.
	 */
	private IRecyclerItemClickListener itemClickListener = new IRecyclerItemClickListener() {
		
		@Override
		public void onItemClick(View view) {
			
			int position = mRecycler.getChildAdapterPosition(view);
			if (position == RecyclerView.NO_POSITION)
				return;
			// The adapter position indexes mContentsList directly, since the adapter wraps this
			// list.
			BeanContent beanContent = mContentsList.get(position);
			
			if(BuilderDao.getInstance().getCafeInfo() != null && 
					BuilderDao.getInstance().getCafeInfo().getBoardInfoMap().get(beanContent.getBoardIdx()) != null) {
				BuilderDao.getInstance().actionContentsDetail(getActivity(), beanContent);	
			} else {
				BuilderDao.getInstance().actionContentsDetail(getActivity(), beanContent.getIdx());
			}
		}
	};
	/**
	 * Shared with the adapter; changed only on the UI thread, in excuteTask and onPostExecute.
	 */
	private ArrayList<BeanContent> mContentsList = new ArrayList<>();
	/**
	 * True from a task's onPreExecute to its onPostExecute, which blocks overlapping scroll loads.
	 */
	private boolean mIsRunTimeMore = false;
	
	/**
	 * Unregisters the receiver and cancels the running task, so its onPostExecute does not touch
	 * the views.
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
	 * A refresh resets paging and clears the list before loading. Any running task is cancelled,
	 * so only the newest task appends rows.
	 */
	private void excuteTask(boolean isRefresh) {
		if(isRefresh) {
			mStart = 0;
			mCurrentPage = 0;
			mTotalPage = 0;
			mContentsList.clear();
			mAdapter.notifyDataSetChanged();
		}
		
		if(mTask != null) {
			mTask.cancel(true);
		}
		mTask = new MyContentAPITask();
		mTask.execute();
	}
	
	private class MyContentAPITask extends AsyncTask<String, String, Boolean> {
		String  response =  null;
		JSONArray contents;
		Context mAppContext;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			// Captured on the UI thread while the fragment is attached, for the background
			// request.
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
			response = FandomAPI.getInstance(mAppContext).requestCafeContentsList(mCafeIdx, mStart, ITEM_PER_PAGE, true);
			
			boolean isResult = FandomAPI.getInstance(mAppContext).isSuccessAPI(response);
			
			if (isResult) 
			{
				JSONObject json = JSONParser.getJSONObject(response); 
				contents = JSONParser.getJSONArray(json, "body");		
				mTotalCount = JSONParser.getJSONInteger(json, "iTotalRecords");
				mTotalPage = FandomAPI.getInstance(mAppContext).getTotalPage(ITEM_PER_PAGE, mTotalCount);
			}
			
			return isResult;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			
			if(result) {
				int totalItemSize = mContentsList.size();
				
				if(contents != null && contents.length() > 0) {
		            for(int i=0;i<contents.length();i++) {
		            	BeanContent beanContent = new BeanContent(JSONParser.getJSONObject(contents, i));
		            	 
		            	// Appends: i + totalItemSize equals the list size, so with 50 rows the
		            	// next rows go to 50, 51, and so on.
		            	mContentsList.add(i + totalItemSize, beanContent);
		            }
				}
				
				// Advances paging only on success, so a failed page is requested again on the next
				// scroll.
				mStart += ITEM_PER_PAGE;
				mCurrentPage += 1;
				
				mEmptyView.setVisibility(View.GONE);
			} else {
				// On failure, the empty view shows the result message taken from the response.
				mEmptyView.setText(FandomAPI.getInstance(getActivity()).getResultMsg(response));
				mEmptyView.setVisibility(View.VISIBLE);
			}
			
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
	 * The null check keeps a second call from registering another receiver.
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
	 * Resetting mReceiver to null makes repeated calls harmless and allows registering again
	 * later.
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
