/*
 * Shows a vertical list of cafes that a CafeController loads, with an optional parallax banner
 * header above it. The user can pull to refresh, and the next page loads when the list is scrolled
 * to the bottom. The adapter is built on the list returned by the controller's getCafeList. Each
 * responseAPI callback only tells the adapter to redraw, while onStartAPI and onFinishAPI turn the
 * refresh spinner on and off around each request. A local news-count broadcast also redraws the
 * rows, and onDestroy releases the receiver and the push-history DAO.
 */
package i2l.app.fandom.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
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
import android.widget.ImageView;

import common.lib.utility.Util;
import common.lib.viewcontroller.ParallaxHeaderViewController;
import common.lib.widget.WebImage;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanBanner;
import i2l.app.fandom.bean.BeanCafe;
import i2l.app.fandom.bean.BeanThumbnail;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.common.RecyclerViewScrollChangedListener;
import i2l.app.fandom.dao.PushHistoryDao;
import i2l.app.fandom.listener.IAPITaskListener;
import i2l.app.fandom.listener.IRecyclerItemClickListener;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class FragAppList extends Fragment implements SwipeRefreshLayout.OnRefreshListener, IAPITaskListener<BeanCafe> {

	private FrameLayout mLayoutContainer;
	private RecyclerView mRecycler;
	private AdapterApps mAdapter;
	private CafeController mConteroller;
	private SwipeRefreshLayout mSwipeRefreshWidget;
	/**
	 * Null while unregistered: registerReceiver and unRegisterReceiver use it as the registered
	 * flag, so neither one acts twice.
	 */
	private BroadcastReceiver mReceiver = null;
	/**
	 * Created in onCreateView only if it is still null, then closed and cleared in onDestroy.
	 */
	private PushHistoryDao mPushHistoryDao;
	/**
	 * Stays null when getBannerView returns null, and the adapter is then given null as its header
	 * controller.
	 */
	private ParallaxHeaderViewController mHeaderViewController;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Util.log("onCreateView");

		final View view = inflater.inflate(R.layout.list_recyclerview_swipe_refresh, container, false);

		mLayoutContainer = (FrameLayout) view.findViewById(R.id.layoutContainer);
		mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
		mRecycler = (RecyclerView) view.findViewById(R.id.recyclerView);
		mConteroller = new CafeController(getActivity());
		// Registers this fragment as the task listener, so the controller's callbacks arrive in
		// onStartAPI, responseAPI and onFinishAPI.
		mConteroller.setCafeListTask(this);
		mLayoutContainer.setBackgroundResource(R.color.list_background);

		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
		mRecycler.setLayoutManager(layoutManager);
		mRecycler.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.cafe_list_padding)));
		mRecycler.setDrawingCacheBackgroundColor(0x00000000);
		mRecycler.setHasFixedSize(true);

		// When the list reaches the bottom, another page is requested only while isMoreCafeList is
		// true. Failures are only printed.
		mRecycler.addOnScrollListener(new RecyclerViewScrollChangedListener(new RecyclerViewScrollChangedListener.OnScrollBottom() {
			@Override
			public void onBottom() {
				if (mConteroller.isMoreCafeList()) {
					try {
						mConteroller.excuteCafeListTask();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}));

		// getBannerView returns null when the group has no banner list or the first banner has no
		// URL list.
		if (getBannerView() != null) {
			mHeaderViewController = new ParallaxHeaderViewController();
			mHeaderViewController.setParallaxHeader(getBannerView(), mRecycler);

		}

		if (mPushHistoryDao == null) mPushHistoryDao = new PushHistoryDao(getActivity().getApplicationContext());

		// The click listener and SpacesItemDecoration both subtract or add getHeaderCount to
		// convert between adapter positions and cafe indices.
		mAdapter = new AdapterApps(getActivity(), mConteroller.getCafeList(), mPushHistoryDao, false, itemClickListener, mHeaderViewController);

		mRecycler.setAdapter(mAdapter);

		mSwipeRefreshWidget.setOnRefreshListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// The first page is requested here, after onCreateView has already attached the
			// adapter that responseAPI will notify.
			mConteroller.excuteCafeListTask();

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		registerReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mPushHistoryDao != null) {
			mPushHistoryDao.close();
			mPushHistoryDao = null;
		}

		unRegisterReceiver();

	}

	/**
	 * 리시버 관련 메소드
	 */
	private void registerReceiver() {
		if (mReceiver != null)
			return;

		IntentFilter filter = new IntentFilter();
		filter.addAction("i2l.app.fandom.UPDATE_NEWS_COUNT");

		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// Returns early unless the action is the news-count action that the filter
				// registered.
				if (!Util.IsEmpty(intent.getAction()).equals("i2l.app.fandom.UPDATE_NEWS_COUNT"))
					return;

				if (mAdapter != null) {
					// Redraws every row, because a news count can change on any cafe.
					mAdapter.notifyDataSetChanged();
				}

			}
		};
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
	}

	private void unRegisterReceiver() {
		if (mReceiver == null)
			return;

		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		mReceiver = null;
	}

	private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
		private int space;

		public SpacesItemDecoration(int space) {
			this.space = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

			// The header row gets no padding. The last cafe, at index size minus 1 plus the header
			// count, gets padding on all four sides. Every other row gets no bottom padding, so
			// the top padding of the next row is the only gap between items. For example, with a
			// header and 5 cafes, positions 1 to 4 have a bottom of 0 and position 5 has full
			// padding.
			if (mAdapter.getHeaderCount() > 0 && parent.getChildAdapterPosition(view) == 0) {
				outRect.set(0, 0, 0, 0);
			} else if (parent.getChildAdapterPosition(view) == (mConteroller.getCafeList().size() - 1) + mAdapter.getHeaderCount()) {
				outRect.set(space, space, space, space);
			} else {
				outRect.set(space, space, space, 0);
			}
		}
	}

	private View getBannerView() {
		WebImage webBanner = null;

		if (BuilderDao.getInstance().getGroupInfo().getBannerList() != null) {
			// Only the first banner in the group's list is used, and the size comes from the first
			// thumbnail in its URL list.
			ArrayList<BeanThumbnail> bannerUrls = ((BeanBanner) BuilderDao.getInstance().getGroupInfo().getBannerList().get(0)).getUrlList();
			if (bannerUrls != null) {
				webBanner = new WebImage(getActivity());
				webBanner.setScaleType(ImageView.ScaleType.FIT_XY);
				webBanner.setResizeLikeView(true);

				// The ratio is height divided by width. For example, a 600 by 300 thumbnail gives
				// 0.5, so the banner's height is half its width.
				double ratio = (double) bannerUrls.get(0).getHeight() / (double) bannerUrls.get(0).getWidth();
				webBanner.setHeightRatio(ratio);

				FandomUtil.setOptimizeThumbnail(bannerUrls, webBanner, R.drawable.default_img);

				// The click action comes from the same first banner whose image is shown.
				FandomUtil.setBannerAction(getActivity(), webBanner, (BeanBanner) BuilderDao.getInstance().getGroupInfo().getBannerList().get(0));

			}
		}

		return webBanner;
	}

	@Override
	public void onRefresh() {
		try {
			// Pull-to-refresh calls the overload that takes true, unlike the no-argument calls
			// used for the first page and later pages.
			mConteroller.excuteCafeListTask(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void responseAPI(final ArrayList<BeanCafe> response) {
		// If the fragment is no longer attached to an activity, the update is skipped. Otherwise
		// the adapter is notified through runOnUiThread, so it runs on the main thread whichever
		// thread delivers the response.
		final Activity activity = getActivity();
		if (activity == null)
			return;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onStartAPI() {
		// Posting to the widget queues the spinner change on the view's thread, not on the thread
		// that calls this method.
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
			position = position - mAdapter.getHeaderCount(); // 배너 View때문에 position 1감소.
			// A click on the header row gives a negative index and is ignored. For example, with
			// one header, adapter position 3 opens cafe 2.
			if (position >= 0) {

				mConteroller.startCafe(position);
			}
		}
	};
}
