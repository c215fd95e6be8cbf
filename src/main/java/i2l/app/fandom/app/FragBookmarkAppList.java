/*
 * Shows the user's bookmarked cafes in a vertical RecyclerView, optionally topped by a parallax
 * header built from the first banner of the group info. onCreateView wires the views, opens both
 * DAOs, builds a CafeController that reports back to this fragment, and hands the controller's
 * bookmark list to the adapter. onActivityCreated then starts the bookmark load and registers a
 * local broadcast receiver, so it depends on onCreateView having set the controller. The
 * IAPITaskListener callbacks drive the refresh spinner and redraw the adapter on the UI thread.
 * onDestroy closes both DAOs and unregisters the receiver.
 */
package i2l.app.fandom.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import i2l.app.fandom.bean.BeanCafeBookmark;
import i2l.app.fandom.bean.BeanThumbnail;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.common.RecyclerViewScrollChangedListener;
import i2l.app.fandom.dao.BookmarkCafeDao;
import i2l.app.fandom.dao.PushHistoryDao;
import i2l.app.fandom.listener.IAPITaskListener;
import i2l.app.fandom.listener.IRecyclerItemClickListener;

import java.util.ArrayList;

public class FragBookmarkAppList extends Fragment implements IAPITaskListener<BeanCafeBookmark> {

	private CafeController mConteroller;
	private FrameLayout mLayoutContainer;
	private SwipeRefreshLayout mSwipeRefreshWidget;
	private RecyclerView mRecycler;
	private ParallaxHeaderViewController mHeaderViewController;
	private AdapterBookmarkApps mAdapter;
	private BookmarkCafeDao mBookmarkCafeDao;
	private PushHistoryDao mPushHistoryDao;
	private BroadcastReceiver mReceiver = null;

	/**
	 * Turns the clicked child's adapter position into a bookmark index by removing header rows;
	 * with one banner header, adapter position 3 becomes bookmark 2, and a tap on the header
	 * itself (0 - 1 = -1) is ignored.
	 */
	private IRecyclerItemClickListener itemClickListener = new IRecyclerItemClickListener() {
		@Override
		public void onItemClick(View v) {
			int position = mRecycler.getChildAdapterPosition(v);
			position -= mAdapter.getHeaderCount();
			if (position >= 0) mConteroller.startCafeFromBookmark(position);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Util.log("onCreateView");
		View view = inflater.inflate(R.layout.list_recyclerview_swipe_refresh, container, false);
		mLayoutContainer = (FrameLayout) view.findViewById(R.id.layoutContainer);
		mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
		mRecycler = (RecyclerView) view.findViewById(R.id.recyclerView);

		{// init Recycler View
			mLayoutContainer.setBackgroundResource(R.color.list_background);
			// set layout manager
			RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity()
					.getApplicationContext(), LinearLayoutManager.VERTICAL, false);
			mRecycler.setLayoutManager(layoutManager);
			// set divider decoration
			mRecycler.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.cafe_list_padding)));
			// ////////////////////////////////////////
			// Custom
			// ////////////////////////////////////////
			mRecycler.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
			// Item changes here do not resize the RecyclerView itself, so it can skip a full
			// relayout on each adapter update.
			mRecycler.setHasFixedSize(true);

			// On reaching the bottom, the next cafe page is requested only while the controller
			// reports more; any exception is printed and dropped, so scrolling carries on.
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

			// ////////////////////////////////////////
			// Custom
			// ////////////////////////////////////////
			if (getBannerView() != null) {
				// The header controller exists only when a banner view can be built; otherwise it
				// stays null and is passed to the adapter as null. getBannerView builds a new
				// WebImage on every call, so the view attached here is a different one from the
				// one built for the null check.
				mHeaderViewController = new ParallaxHeaderViewController();
				mHeaderViewController.setParallaxHeader(getBannerView(), mRecycler); // header
				// ,listview
				// 매칭
			}
		}

		// The null guards keep DAOs that are already open when the view is rebuilt without
		// onDestroy in between; onDestroy closes them and sets them back to null.
		if (mBookmarkCafeDao == null) mBookmarkCafeDao = new BookmarkCafeDao(getActivity().getApplicationContext());
		if (mPushHistoryDao == null) mPushHistoryDao = new PushHistoryDao(getActivity().getApplicationContext());
		// A new controller is made on each view creation and bound to this fragment and the
		// bookmark DAO before the adapter reads its bookmark list.
		mConteroller = new CafeController(getActivity());
		mConteroller.setBookmarkCafeListTask(this, mBookmarkCafeDao);

		mAdapter = new AdapterBookmarkApps(getActivity(), mConteroller.getBookmarkCafeList(), mBookmarkCafeDao, mPushHistoryDao, itemClickListener,
				mHeaderViewController);
		mRecycler.setAdapter(mAdapter);
		// Pull-to-refresh is disabled, so the widget serves only as a loading spinner switched by
		// onStartAPI and onFinishAPI.
		mSwipeRefreshWidget.setEnabled(false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// excute bookmark cafe api
		try {
			// Runs the first bookmark load; mConteroller was set in onCreateView, which runs
			// before this method.
			mConteroller.excuteBookmarkCafeListTask();
		} catch (Exception e) {
			e.printStackTrace();
		}

		registerReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBookmarkCafeDao != null) {
			mBookmarkCafeDao.close();
			mBookmarkCafeDao = null;
		}
		if (mPushHistoryDao != null) {
			mPushHistoryDao.close();
			mPushHistoryDao = null;
		}
		unRegisterReceiver();
	}

	private void registerReceiver() {
		// The null check keeps the receiver from being registered twice; unRegisterReceiver resets
		// it to null.
		if (mReceiver == null) {
			// 지정한 Action을 받을 수 있도록 필터를 설정한다
			IntentFilter filter = new IntentFilter();
			filter.addAction("i2l.app.fandom.BOOKMARK_CHANGED"); // 북마크 변경 regresh
			filter.addAction("i2l.app.fandom.UPDATE_NEWS_COUNT"); // 새 글 업데이트

			// IntentFilter 생성시 지정한 Action가 수신되었을 때 받을 Broadcast 리시버 설정
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// BOOKMARK_CHANGED reloads the whole bookmark list through the controller,
					// while UPDATE_NEWS_COUNT only redraws the rows already loaded; both are
					// skipped while there is no adapter.
					if (Util.IsEmpty(intent.getAction()).equals("i2l.app.fandom.BOOKMARK_CHANGED")) {
						if (mAdapter != null) {
							try {
								mConteroller.excuteBookmarkCafeListTask();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} else if (Util.IsEmpty(intent.getAction()).equals("i2l.app.fandom.UPDATE_NEWS_COUNT")) {
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			};

			// Broadcast 리시버 설정( 지정한 IntentFilter를 받을 수 있도록 )

			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
		}
	}

	private void unRegisterReceiver() {
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * Cafe banner view
	 */
	private View getBannerView() {
		// Returns null unless the group has a banner list and its first banner has thumbnails;
		// getUrlList yields null for an empty list, so a banner with no images gives no header.
		WebImage v = null;
		// set banner
		if (BuilderDao.getInstance().getGroupInfo().getBannerList() != null) {
			ArrayList<BeanThumbnail> thumbnailList = BuilderDao.getInstance().getGroupInfo().getBannerList().get(0).getUrlList();
			if (thumbnailList != null) {
				v = new WebImage(getActivity());
				v.setScaleType(ImageView.ScaleType.FIT_XY);
				v.setResizeLikeView(true);

				// The height-to-width ratio of the first thumbnail sets the view's aspect; for a
				// 720x360 image the ratio is 360 / 720 = 0.5, so the view is half as tall as it is
				// wide.
				double ratio = (double) (thumbnailList.get(0).getHeight()) / (double) (thumbnailList.get(0).getWidth());
				v.setHeightRatio(ratio);

				FandomUtil.setOptimizeThumbnail(thumbnailList, v, R.drawable.default_img);
				FandomUtil.setBannerAction(getActivity(), v, BuilderDao.getInstance().getGroupInfo().getBannerList().get(0));
			}

		}
		return v;
	}

	@Override
	public void responseAPI(ArrayList<BeanCafeBookmark> response) {
		// A null activity means the fragment has been detached, so the update is dropped;
		// otherwise the adapter is notified on the UI thread.
		Activity activity = getActivity();
		if (activity == null) return;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onStartAPI() {
		// Posting to the widget runs setRefreshing on the UI thread, whichever thread invokes the
		// callback.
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

	/**
	 * The header row gets no margin; the last bookmark gets `space` on all four sides; every other
	 * row gets left, top and right only, so rows sit one `space` apart. With one header and three
	 * bookmarks, the last row is at adapter position 3 - 1 + 1 = 3.
	 */
	private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
		private int space;

		public SpacesItemDecoration(int space) {
			this.space = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

			// Set Magin

			if (mAdapter.getHeaderCount() > 0 && parent.getChildAdapterPosition(view) == 0) {
				// HeadView
				outRect.set(0, 0, 0, 0);
			} else if (parent.getChildAdapterPosition(view) == mConteroller.getBookmarkCafeList().size() - 1 + mAdapter.getHeaderCount()) {
				// last position
				outRect.set(space, space, space, space);
			} else {
				outRect.set(space, space, space, 0);
			}

		}
	}

}
