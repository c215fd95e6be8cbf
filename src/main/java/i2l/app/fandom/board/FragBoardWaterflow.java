/*
 * Shows an already-loaded list of boards in a two-column grid through AdapterBoardWaterflow, with
 * spacing from ContentsWaterflowDecoration and pull-to-refresh disabled. On first creation the
 * list comes from the arguments; after recreation it comes from saved state under
 * BOARD_PARCELABLE. A missing or empty list shows the empty text view instead. A tapped cell's
 * position selects the BeanBoard passed to BuilderDao.actionBoardClick, and onDestroy calls the
 * adapter's destroyView.
 */
package i2l.app.fandom.board;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import common.lib.utility.SystemUtil;
import common.lib.utility.Util;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanBoard;
import i2l.app.fandom.content.ContentsWaterflowDecoration;
import i2l.app.fandom.listener.IRecyclerItemClickListener;

import java.util.ArrayList;

public class FragBoardWaterflow extends Fragment {

	private FrameLayout 			mLayoutContainer = null;
	private TextView 				mEmptyView = null;
	private RecyclerView 			mRecycler = null;
	private SwipeRefreshLayout 		mSwipeRefreshWidget = null;
	private GridLayoutManager 		mGLM = null;
	private AdapterBoardWaterflow 	mAdapter = null;
	private ArrayList<BeanBoard> mBoardList = null;

	/**
	 * Used for both the layout manager and the decoration, so the spacing is computed for the same
	 * column count as the grid.
	 */
	private final int GRID_COLUMN = 2;

	private IRecyclerItemClickListener itemClickListener = new IRecyclerItemClickListener() {
		@SuppressLint("CommitTransaction")
		@Override
		public void onItemClick(View view) {
			int itemPosition = mRecycler.getChildAdapterPosition(view);
			if (itemPosition == RecyclerView.NO_POSITION)
				return;
			BuilderDao.getInstance().actionBoardClick(mBoardList.get(itemPosition), getContext(), getFragmentManager());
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

		// containsKey is needed because onSaveInstanceState skips the key when the list is null;
		// the arguments are read again in that case.
		if (savedInstanceState != null && savedInstanceState.containsKey("BOARD_PARCELABLE")) {
			mBoardList = savedInstanceState.getParcelableArrayList("BOARD_PARCELABLE");
		} else {
			mBoardList = getArguments().getParcelableArrayList("BOARD_PARCELABLE");
		}

		View view = inflater.inflate(R.layout.list_recyclerview_swipe_refresh, container, false);
		mLayoutContainer = (FrameLayout)view.findViewById(R.id.layoutContainer);
		mEmptyView = (TextView)view.findViewById(android.R.id.empty);
		mSwipeRefreshWidget = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_widget);
		mRecycler = (RecyclerView) view.findViewById(R.id.recyclerView);

		mLayoutContainer.setBackgroundColor(Color.parseColor(BuilderDao.getInstance().getCafeInfo().getBodyColor()));
		mGLM = new GridLayoutManager(getActivity(), GRID_COLUMN, GridLayoutManager.VERTICAL, false);
		mRecycler.setLayoutManager(mGLM);
		// The decoration receives the same GRID_COLUMN count as the layout manager, and a 10dp
		// size converted to pixels for this screen.
		mRecycler.addItemDecoration(new ContentsWaterflowDecoration(getActivity(), GRID_COLUMN, 0, (int) SystemUtil.convertDipToPixel(getActivity().getApplicationContext(), 10)));
		// Fixed size lets RecyclerView skip re-measuring itself when items change; this fragment
		// never modifies mBoardList after creating the view.
		mRecycler.setHasFixedSize(true);

		mAdapter = new AdapterBoardWaterflow(getActivity(), mBoardList, itemClickListener);
		mRecycler.setAdapter(mAdapter);

		mSwipeRefreshWidget.setEnabled(false);

		// A null list counts as empty here, so the empty view is shown in place of any cells.
		if(mBoardList != null && mBoardList.size() > 0) {
			mEmptyView.setVisibility(View.GONE);
		} else {
			mEmptyView.setVisibility(View.VISIBLE);			
		}		
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mBoardList != null)
			outState.putParcelableArrayList("BOARD_PARCELABLE", mBoardList);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		Util.log("onDestry");
		super.onDestroy();

		if (mAdapter != null) {
			mAdapter.destroyView();
		}
	}
}
