/*
 * Shows cafe search results for a keyword taken from the fragment arguments or the saved state,
 * and loads further pages as the list reaches the bottom. excuteAppList points the controller at
 * the search task for that keyword, builds a new adapter on the controller's list and starts the
 * first request. The adapter also gets a bookmark DAO when the group's list type is TYPE_2. Each
 * response redraws the list and switches between the list and an empty-state text, depending on
 * whether that response held any items. Pull-to-refresh is turned off, and the swipe widget only
 * shows the loading spinner.
 */
package i2l.app.fandom.app;

import android.app.Activity;
import android.graphics.Rect;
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

import common.lib.utility.Util;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanCafe;
import i2l.app.fandom.common.FandomConstant;
import i2l.app.fandom.common.RecyclerViewScrollChangedListener;
import i2l.app.fandom.dao.BookmarkCafeDao;
import i2l.app.fandom.dao.PushHistoryDao;
import i2l.app.fandom.listener.IAPITaskListener;
import i2l.app.fandom.listener.IRecyclerItemClickListener;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class FragAppSearchList extends Fragment implements IAPITaskListener<BeanCafe> {

	private FrameLayout mlayoutContainer;
	private RecyclerView mRecycler;
	private TextView mEmptyView;
	private AdapterApps mAdapter;
	private CafeController mConteroller;
	/**
	 * Saved in onSaveInstanceState, so a recreated fragment runs the same search again.
	 */
	private String mKeyword;
	private SwipeRefreshLayout mSwipeRefreshWidget;
	private BookmarkCafeDao mBookmarkCafeDao;
	private PushHistoryDao mPushHistoryDao;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Util.log("onCreateView");

		final View view = inflater.inflate(R.layout.list_recyclerview_swipe_refresh, container, false);

		mlayoutContainer = (FrameLayout) view.findViewById(R.id.layoutContainer);
		mRecycler = (RecyclerView) view.findViewById(R.id.recyclerView);
		mEmptyView = (TextView) view.findViewById(android.R.id.empty);
		mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);

		mConteroller = new CafeController(getActivity());
		// On first creation the keyword is read from the arguments under "SEARCH_WORD". After
		// recreation it is read from the bundle that onSaveInstanceState wrote.
		if (savedInstanceState == null) {
			mKeyword = this.getArguments().getString("SEARCH_WORD");
		} else {
			mKeyword = savedInstanceState.getString("SEARCH_WORD");
		}
		mlayoutContainer.setBackgroundResource(R.color.list_background);
		mEmptyView.setText(R.string.no_data);

		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
		mRecycler.setLayoutManager(layoutManager);
		mRecycler.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.cafe_list_padding)));
		mRecycler.setDrawingCacheBackgroundColor(0x00000000);
		mRecycler.setHasFixedSize(true);

		mRecycler.addOnScrollListener(new RecyclerViewScrollChangedListener(new RecyclerViewScrollChangedListener.OnScrollBottom() {
			@Override
			public void onBottom() {
				// Another page is requested only while isMoreCafeList is true. Failures are only
				// printed.
				if (mConteroller.isMoreCafeList()) {
					try {
						mConteroller.excuteCafeListTask();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}));

		// The listener is removed and the widget disabled, so the user cannot pull to refresh.
		// onStartAPI and onFinishAPI still show and hide the spinner.
		mSwipeRefreshWidget.setOnRefreshListener(null);
		mSwipeRefreshWidget.setEnabled(false);

		// Each DAO is created only if it is still null. Both are closed and cleared in onDestroy.
		if (mBookmarkCafeDao == null) mBookmarkCafeDao = new BookmarkCafeDao(getActivity().getApplicationContext());
		if (mPushHistoryDao == null) mPushHistoryDao = new PushHistoryDao(getActivity().getApplicationContext());

		// The search starts only for a non-empty keyword. Otherwise no adapter is attached until
		// excuteAppList is called.
		if (!Util.IsEmpty(mKeyword).equals(""))
			excuteAppList(mKeyword);

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("SEARCH_WORD", mKeyword);
	}

	@Override
	public void onDestroy() {
		Util.log("onDestroy");
		super.onDestroy();

		if (mBookmarkCafeDao != null)
			mBookmarkCafeDao.close();
		mBookmarkCafeDao = null;

		if (mPushHistoryDao != null)
			mPushHistoryDao.close();
		mPushHistoryDao = null;
	}

	/**
	 * Every call replaces the keyword and the adapter, then requests the first page for the new
	 * keyword.
	 */
	public void excuteAppList(String pKeyword) {

		mKeyword = pKeyword;
		try {

			// Must come before excuteCafeListTask, so the controller runs the search task for this
			// keyword and reports to this fragment.
			mConteroller.setSearchCafeListTask(FragAppSearchList.this, pKeyword);

			// Only the TYPE_2 adapter receives the bookmark DAO. The other adapter gets null for
			// its header controller.
			if (BuilderDao.getInstance().getGroupInfo().getAppListType() == FandomConstant.APP_LIST_TYPE.TYPE_2) {
				mAdapter = new AdapterApps(getActivity(), mConteroller.getCafeList(), mBookmarkCafeDao, mPushHistoryDao, true, itemClickListener);
			} else {
				mAdapter = new AdapterApps(getActivity(), mConteroller.getCafeList(), mPushHistoryDao, true, itemClickListener, null);
			}

			mRecycler.setAdapter(mAdapter);

			// The request is made after setAdapter, so responseAPI notifies the adapter that was
			// just attached.
			mConteroller.excuteCafeListTask();

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
		private int space;

		public SpacesItemDecoration(int space) {
			this.space = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

			// There is no header here, so the last cafe is at index size minus 1. It gets padding
			// on all four sides, and the other rows get no bottom padding.
			if (parent.getChildAdapterPosition(view) == mConteroller.getCafeList().size() - 1) {
				outRect.set(space, space, space, space);
			} else {
				outRect.set(space, space, space, 0);
			}
		}
	}

	@Override
	public void responseAPI(final ArrayList<BeanCafe> response) {

		// If the fragment is no longer attached to an activity, the update is skipped.
		final Activity activity = getActivity();
		if (activity == null)
			return;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();

				// A null or empty response hides the list and shows the no-data text. Any
				// non-empty response shows the list again.
				if (response != null && response.size() > 0) {
					mEmptyView.setVisibility(View.GONE);
					mRecycler.setVisibility(View.VISIBLE);
				} else {
					mEmptyView.setVisibility(View.VISIBLE);
					mRecycler.setVisibility(View.GONE);
				}

			}

		});

	}

	@Override
	public void onStartAPI() {
		mSwipeRefreshWidget.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshWidget.setRefreshing(true);
			}
		});
	}

	@Override
	public void onFinishAPI() {
		mSwipeRefreshWidget.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshWidget.setRefreshing(false);
			}
		});

	}

	private IRecyclerItemClickListener itemClickListener = new IRecyclerItemClickListener() {

		@Override
		public void onItemClick(View view) {
			int position = mRecycler.getChildAdapterPosition(view);
			// Returns early when the clicked view has no adapter position. Otherwise the position
			// is used directly as the cafe index, because this list has no header.
			if (position == RecyclerView.NO_POSITION)
				return;

			mConteroller.startCafe(position);
		}
	};
}
