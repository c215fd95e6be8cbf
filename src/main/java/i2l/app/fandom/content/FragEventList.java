/*
 * Shows a paged list of event contents in a vertical RecyclerView with pull-to-refresh, using
 * list, paging and loading helpers inherited from FragContentAPI. The banner header is built only
 * after the container has been laid out; then the adapter is attached and the first load starts.
 * Reaching the bottom asks for more through excuteContentTask(false), while refresh and a
 * completed upload call excuteContentTask(true). preExcute and postExcute switch the spinner and
 * mIsRunTimeMore, and dataChaged or onItemDataInsert pass list changes to the adapter.
 */
package i2l.app.fandom.content;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.common.RecyclerViewScrollChangedListener;
import i2l.app.fandom.inheritance.FragContentAPI;
import i2l.app.fandom.listener.IItemDataInsertListener;
import i2l.app.fandom.listener.IRecyclerItemClickListener;
import i2l.app.fandom.common.FandomConstant;
import i2l.app.fandom.api.FandomAPI;

public class FragEventList extends FragContentAPI
		implements SwipeRefreshLayout.OnRefreshListener, IItemDataInsertListener {

	private FrameLayout mLayoutContainer;
	private RecyclerView mRecycler;
	private AdapterEvent mAdapter;
	private SwipeRefreshLayout mSwipeRefreshWidget;
	private TextView mEmptyView;
	/**
	 * Count of rows before the data rows: 1 when getBannerView returned a view, else 0. Click
	 * positions are shifted by it.
	 */
	private int mHeaderViewCount;
	/**
	 * True from preExcute until postExcute; while it is set, reaching the bottom does not request
	 * another page.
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
		mEmptyView = (TextView) view.findViewById(android.R.id.empty);
		mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
		mRecycler = (RecyclerView) view.findViewById(R.id.recyclerView);

		mLayoutContainer.setBackgroundColor(Color.parseColor(BuilderDao.getInstance().getCafeInfo().getBodyColor()));

		RecyclerView.LayoutManager layoutManager =
				new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
		mRecycler.setLayoutManager(layoutManager);
		mRecycler.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
		mRecycler.setHasFixedSize(false);
		mRecycler.addOnScrollListener(new RecyclerViewScrollChangedListener(new RecyclerViewScrollChangedListener.OnScrollBottom() {
			@Override
			public void onBottom() {
				// Repeated bottom events during a load are ignored, so loads never overlap from
				// scrolling alone.
				if (!mIsRunTimeMore) {
					if (isMorePage()) {
						excuteContentTask(false);
					}
				}
			}
		}));

		mSwipeRefreshWidget.setOnRefreshListener(this);

		//배너 크기에 레이아웃의 폭과 높이가 필요하여 View로 그려지기를 기다린다.
		setItemInsertListener(this);
		// Posting defers this until after layout, when getWidth and getHeight give the container's
		// real size instead of 0. The adapter is created here, so mAdapter is null until this
		// runs.
		mLayoutContainer.post(new Runnable() {
			@Override
			public void run() {
				mHeaderViewCount = 0;
				View headerView = getBannerView(mRecycler, mLayoutContainer.getWidth(), mLayoutContainer.getHeight());
				if (headerView != null) {
					mHeaderViewCount += 1;
				}
				setListView(headerView);

				excuteContentTask(false);
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Util.log("onActivityResult = " + requestCode + ", " + resultCode);

		// 결과 코드 500이면 리스트 갱신
		if (resultCode == FandomConstant.RESULT_UPLOAD_COMPLETED) {
			// Only resultCode is compared; any child screen returning this code triggers the
			// reload, whatever the requestCode.
			excuteContentTask(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAdapter != null) {
			mAdapter.destroyView();
		}
		Util.log("onDestry");
	}

	private void setListView(View headerView) {
		mAdapter = new AdapterEvent(getActivity(), mContentsList, itemClickListener, headerView);
		mRecycler.setAdapter(mAdapter);
	}


	@Override
	public void onRefresh() {
		excuteContentTask(true);
	}

	@Override
	public void dataChaged() {
		// On the first page the whole list is redrawn; later pages are announced row by row
		// through onItemDataInsert.
		if (mCurrentPage == 0) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void preExcute() {
		mIsRunTimeMore = true;
		//데이터가 갱신되기 이전에 Refershing 시작
		mSwipeRefreshWidget.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshWidget.setRefreshing(true);
			}
		});
	}

	@Override
	public void postExcute(int code, String errMsg) {
		mSwipeRefreshWidget.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshWidget.setRefreshing(false);
			}
		});
		mIsRunTimeMore = false;
		// On failure the given message becomes the empty view text. On success the empty view is
		// hidden even when the list has no rows.
		if (code != FandomAPI.RESULT_CODE_SUCCESS) {
			mEmptyView.setText(errMsg);
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemDataInsert(int position) {
		mAdapter.notifyItemInserted(position);
	}


	private IRecyclerItemClickListener itemClickListener = new IRecyclerItemClickListener() {
		@Override
		public void onItemClick(View v) {
			int position = mRecycler.getChildAdapterPosition(v);
			// Example: with a banner, tapping adapter position 3 opens mContentsList index 2. The
			// banner itself gives -1 and is ignored, as is NO_POSITION (-1) when there is no
			// banner.
			position = position - mHeaderViewCount;
			if (position >= 0) {
				BeanContent content = (BeanContent) mContentsList.get(position);
				BuilderDao.getInstance().actionContentsDetail(getActivity(), content);
			}
		}
	};

}
