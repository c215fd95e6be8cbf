/*
 * Loads and shows the portal for one menu, where each entry pairs a board with a list of its
 * contents. The data is fetched from FandomAPI.requestHomeMenuData in a background AsyncTask and
 * shown through AdapterBoardPortal. Only the menu index survives recreation, so data is fetched
 * again on every onCreateView. mData is the one list shared by the adapter and the item
 * decoration. The task collects results in its own list and appends them on the main thread, while
 * pull-to-refresh clears mData before starting a new task.
 */
package i2l.app.fandom.board;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import common.lib.utility.JSONParser;
import common.lib.utility.Util;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.api.FandomAPI;
import i2l.app.fandom.bean.BeanBoard;
import i2l.app.fandom.bean.BeanBoardWithContents;
import i2l.app.fandom.bean.BeanContent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragBoardPortal extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	private FrameLayout 			mLayoutContainer = null;
	private TextView 				mEmptyView = null;
	private RecyclerView 			mRecycler = null;
	private SwipeRefreshLayout 		mSwipeRefreshWidget = null;
	private AdapterBoardPortal 		mAdapter = null;
	/**
	 * Backing list for the adapter. It is changed only on the main thread, in onPostExecute and on
	 * refresh, each time followed by notifyDataSetChanged.
	 */
	private ArrayList<BeanBoardWithContents> mData = null;

	/**
	 * The running load, or null once it has finished or been cancelled; kept so a new load or
	 * onDestroy can cancel it.
	 */
	private PortalAPITask 			mTask = null;

	private long mMenuIdx;

	private AdapterBoardPortal.IPortalBoardClickListener portalClickListner = new AdapterBoardPortal.IPortalBoardClickListener() {

		@Override
		public void onMoreItemClick(BeanBoard boardInfo) {
			BuilderDao.getInstance().actionBoardClick(boardInfo, getContext(), getFragmentManager());
		}

		@Override
		public void onCtItemClick(BeanBoard board, BeanContent content) {
			BuilderDao.getInstance().actionContentsDetail(getActivity(), content);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.log("onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Util.log("onCreateView");

		// Saved state takes priority over the arguments; getLong yields 0 when the key is absent.
		if (savedInstanceState != null) {
			mMenuIdx = savedInstanceState.getLong("MENU_IDX");
		} else {
			mMenuIdx = getArguments().getLong("MENU_IDX");
		}

		View view = inflater.inflate(R.layout.list_recyclerview_swipe_refresh, container, false);
		mLayoutContainer = (FrameLayout)view.findViewById(R.id.layoutContainer);
		mEmptyView = (TextView)view.findViewById(android.R.id.empty);
		mSwipeRefreshWidget = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_widget);
		mRecycler = (RecyclerView) view.findViewById(R.id.recyclerView);

		// A fresh empty list each time the view is created; PortalAPITask fills it later.
		mData = new ArrayList<BeanBoardWithContents>();
		mLayoutContainer.setBackgroundColor(Color.parseColor(BuilderDao.getInstance().getCafeInfo().getBodyColor()));
		mSwipeRefreshWidget.setOnRefreshListener(this);

		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
		mRecycler.setLayoutManager(layoutManager);

		// The 7dp gap is converted to pixels for the screen density before the decoration uses it.
		mRecycler.addItemDecoration(new SpacesItemDecoration(Util.convertDipToPixel(getActivity().getApplicationContext(), 7)));
		mRecycler.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

		mAdapter = new AdapterBoardPortal(getActivity(), mData, portalClickListner);
		mRecycler.setAdapter(mAdapter);

		// isRefresh is false here because mData was just created empty, so only the task is
		// started.
		excuteTask(false);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Util.log("onSaveInstanceState");

		outState.putLong("MENU_IDX", mMenuIdx);
	
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onDestroy() {
		Util.log("onDestry");
		super.onDestroy();
		// cancel(true) interrupts the background thread. A cancelled AsyncTask runs onCancelled
		// instead of onPostExecute, so a late result is not appended to the mData that is nulled
		// below.
		if(mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		mData.clear();
		mData = null;
	}	

	@Override
	public void onRefresh() {
		excuteTask(true);
	}

	private void excuteTask(boolean isRefresh) {		
		// Clearing first removes the old rows at once instead of leaving them visible until new
		// data arrives.
		if(isRefresh) {
			mData.clear();
			mAdapter.notifyDataSetChanged();
		}
		// A load still running is cancelled so its onPostExecute cannot append a second copy of
		// the results.
		if(mTask != null) {
			mTask.cancel(true);
		}
		mTask = new PortalAPITask();
		mTask.execute();
	}
	
	/**
	 * An AsyncTask runs only once and rejects a second execute, which is why excuteTask creates a
	 * new instance each time.
	 */
	private class PortalAPITask extends AsyncTask<String, String, Boolean> {
		String response = null;
		private final ArrayList<BeanBoardWithContents> mItems = new ArrayList<BeanBoardWithContents>();
		private android.content.Context mAppContext;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The application context is taken here on the main thread, so doInBackground does not
			// have to call getActivity.
			mAppContext = getActivity().getApplicationContext();

			// setRefreshing is posted to the widget's queue rather than called directly, so it
			// runs on the UI thread after work already queued there.
			mSwipeRefreshWidget.post(new Runnable() {
				
				@Override
				public void run() {
					mSwipeRefreshWidget.setRefreshing(true);
				}
			});
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;

			response = FandomAPI.getInstance(mAppContext).requestHomeMenuData(mMenuIdx, 0, 0);

			if(FandomAPI.getInstance(mAppContext).isSuccessAPI(response)) {
				JSONObject jsonObjMain = JSONParser.getJSONObject(response);
				JSONArray jsonArrayBoardPortal = JSONParser.getJSONArray(jsonObjMain, "body");

				// Entries whose contents list is null are skipped, e.g. a body of 3 boards where
				// one has null contents yields 2 items.
				if(jsonArrayBoardPortal != null && jsonArrayBoardPortal.length() > 0) {					
					for(int i = 0; i < jsonArrayBoardPortal.length(); i++) {
						BeanBoardWithContents portalData = new BeanBoardWithContents(JSONParser.getJSONObject(jsonArrayBoardPortal, i));
						if(portalData.getContentsList() != null) {
							mItems.add(portalData);
						}
					}
				}
				// True whenever the API call succeeded, even with an empty body; false only when
				// isSuccessAPI rejects the response.
				result = true;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Items are appended whatever the result; after a failed call mItems is empty, so only
			// the spinner changes.
			mData.addAll(mItems);
			mAdapter.notifyDataSetChanged();

			mSwipeRefreshWidget.post(new Runnable() {
				
				@Override
				public void run() {
					mSwipeRefreshWidget.setRefreshing(false);
				}
			});

			// Clearing mTask records that no load is running, so onDestroy and the next excuteTask
			// skip cancelling a finished task.
			mTask = null;
		}
	}

	/**
	 * Each row gets a top gap. The row at position mData.size() - 1 also gets a bottom gap, so
	 * with 4 entries position 3 gets (0, space, 0, space). Each time offsets are computed, the
	 * row's background is also set to white.
	 */
	private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
		private int space;
		public SpacesItemDecoration(int space) {
			this.space = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			if(parent.getChildAdapterPosition(view) == mData.size() -1) {
				outRect.set(0, space, 0, space);
			}else {
				outRect.set(0, space, 0, 0);
			}
			view.setBackgroundColor(Color.WHITE);        
		}
	}
}
