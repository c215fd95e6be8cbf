/*
 * A full-screen dialog that searches contents by keyword within the index given to getInstance and
 * lists the results page by page. onCreateView reads that index and wires up the search box, the
 * close button and the list. A search action in the keyboard starts a fresh search, and scrolling
 * to the bottom loads the next page. Each load runs a SearchTask, which fetches up to 50 items on
 * a background thread and then, on the UI thread, appends them to the shared mContentsList and
 * moves the paging fields forward. A new search cancels the running task and resets the paging
 * state before it starts.
 */
package i2l.app.fandom.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import common.lib.utility.JSONParser;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.api.FandomAPI;
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.common.RecyclerViewScrollChangedListener;
import i2l.app.fandom.content.AdapterContentsListType1;
import i2l.app.fandom.listener.IRecyclerItemClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchDialog extends DialogFragment {
	/**
	 * True from the moment a task is started until its onPostExecute runs, so onBottom cannot
	 * start overlapping page loads.
	 */
	private boolean mIsRunTimeMore;
	/**
	 * The adapter, the item decoration and the click listener all read this same instance, so it
	 * is only cleared or appended to, never replaced.
	 */
	protected ArrayList<BeanContent> mContentsList;
	/**
	 * mStart is the offset sent to the API. It grows by ITEM_PER_PAGE after each successful load
	 * that leaves the list non-empty, so after two pages it is 100. mTotalPage is recomputed from
	 * iTotalRecords in the background.
	 */
	private int mStart, mTotalRecords, mTotalPage, mCurrentPage;
	private final int ITEM_PER_PAGE = 50;
	private SearchTask mTask;
	private long mCafeIdx;
	// *-----------------------------*
	// |UI Components
	// *-----------------------------*
	private RecyclerView mRecycler;
	private SwipeRefreshLayout mSwipeRefreshWidget;
	private AdapterContentsListType1 mAdapter;
	private TextView mEmptyView;
	private ImageView mBtnClose;
	private EditText mEditSearch;

	/**
	 * The index is stored under "APP_IDX". If the argument is missing, onCreateView reads the -1
	 * default, and any negative value dismisses the dialog.
	 */
	public static SearchDialog getInstance(long cafeIdx) {
		SearchDialog searchDialog = new SearchDialog();
		Bundle args = new Bundle();
		args.putLong("APP_IDX", cafeIdx);
		searchDialog.setArguments(args);
		return searchDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
		// The list is created once per fragment, so it is the list the adapter built in
		// onCreateView receives.
		mContentsList = new ArrayList<BeanContent>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mCafeIdx = getArguments().getLong("APP_IDX", -1);

		View v = View.inflate(getContext(), R.layout.search_contents, null);
		if (v == null || mCafeIdx < 0) {
			getDialog().dismiss();
		}
		mStart = 0;
		mCurrentPage = 0;
		mIsRunTimeMore = false;
		mBtnClose = (ImageView) v.findViewById(R.id.btnClose);
		mEditSearch = (EditText) v.findViewById(R.id.editSearch);
		mSwipeRefreshWidget = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_widget);
		mRecycler = (RecyclerView) v.findViewById(R.id.recyclerView);
		mEmptyView = (TextView) v.findViewById(android.R.id.empty);

		mBtnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});

		// Padding of 10dp top and bottom and 20dp left and right, converted to pixels.
		int vpadding = Util.convertDipToPixel(getContext(), 10);
		int hpadding = Util.convertDipToPixel(getContext(), 20);
		mEditSearch.setPadding(hpadding, vpadding, hpadding, vpadding);
		mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action runs a search, but returning true consumes every editor
				// action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchContent();
					SystemUtil.editTextClearFocus(getContext(), mEditSearch);
				}
				return true;
			}
		});

		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
		mRecycler.setLayoutManager(layoutManager);
		mRecycler.setDrawingCacheBackgroundColor(0x0);
		mRecycler.setHasFixedSize(true);

		int margin = getResources().getDimensionPixelSize(R.dimen.ct_list_padding);
		mAdapter = new AdapterContentsListType1(getActivity(), mContentsList, false, false, false, itemClickListener, null);
		mRecycler.setAdapter(mAdapter);
		// The decoration gets the same list so it can tell which child is the last item.
		mRecycler.addItemDecoration(new SpacesItemDecoration(margin, margin, mContentsList));
		mRecycler.addOnScrollListener(new RecyclerViewScrollChangedListener(new RecyclerViewScrollChangedListener.OnScrollBottom() {

			@Override
			public void onBottom() {

				// The next page is requested with whatever text is in the box at that moment.
				if (!mIsRunTimeMore && FandomAPI.getInstance(getContext()).isMorePage(mCurrentPage, mTotalPage)) {
					excuteSearchTask(false, mEditSearch.getText().toString());
				}
			}
		}));

		return v;
	}

	@Override
	public void onDestroyView() {
		if (mTask != null) {
			// With cancel(false), a running doInBackground is allowed to finish, but AsyncTask
			// then calls onCancelled instead of onPostExecute, so no views are touched after this
			// point.
			mTask.cancel(false);
		}
		super.onDestroyView();
	}

	private void searchContent() {
		if (!Util.IsEmpty(mEditSearch.getText().toString()).equals("")) {
			excuteSearchTask(true, mEditSearch.getText().toString());
		} else {
			// Shown when Util.IsEmpty of the text returns an empty string.
			Toast.makeText(getActivity(), R.string.hint_search, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * isRefresh true starts a new search from offset 0. False appends the next page at the current
	 * mStart.
	 */
	private void excuteSearchTask(boolean isRefresh, String keyword) {
		if (isRefresh) {
			if (mTask != null)
				mTask.cancel(false);
			mStart = 0;
			mCurrentPage = 0;
			mTotalPage = 0;
			mContentsList.clear();
			mAdapter.notifyDataSetChanged();
		}
		// Set before execute so that scroll-bottom events during the load are ignored.
		mIsRunTimeMore = true;
		mTask = new SearchTask();
		mTask.execute(keyword);
	}

	private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
		private int upsideSpace;
		private int sideSpace;
		private ArrayList<BeanContent> dataList;

		public SpacesItemDecoration(int upsideSpace, int sideSpace, ArrayList<BeanContent> dataList) {
			this.upsideSpace = upsideSpace;
			this.sideSpace = sideSpace;
			this.dataList = dataList;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Every item gets the side and top spacing. Only the item at position size-1 also gets
			// spacing below, so with a margin m the last item has m on all four sides.
			if (parent.getChildAdapterPosition(view) == dataList.size() - 1) {
				outRect.set(sideSpace, upsideSpace, sideSpace, upsideSpace);
			} else {
				outRect.set(sideSpace, upsideSpace, sideSpace, 0);
			}
		}
	}

	// 게시물 목록 아이템 선택 리스너
	private IRecyclerItemClickListener itemClickListener = new IRecyclerItemClickListener() {

		@Override
		public void onItemClick(View view) {
			int position = mRecycler.getChildAdapterPosition(view);
			// getChildAdapterPosition returns -1 (NO_POSITION) for a view with no adapter
			// position, so such clicks are ignored.
			if (position >= 0) {
				BeanContent content = mContentsList.get(position);
				BuilderDao.getInstance().actionContentsDetail(getActivity(), content);
			}

		}
	};

	// 키워드로 컨텐츠를 검색한다.
	protected class SearchTask extends AsyncTask<String, String, Boolean> {

		String response = null;
		JSONArray contents;
		/**
		 * Captured when the task is constructed on the UI thread, while getActivity() is still
		 * attached, so the background work does not rely on the fragment.
		 */
		Context mAppContext = getActivity().getApplicationContext();
		/**
		 * Items parsed in the background are held here and only added to mContentsList in
		 * onPostExecute, on the UI thread.
		 */
		ArrayList<BeanContent> mLoaded = new ArrayList<BeanContent>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mSwipeRefreshWidget.post(new Runnable() {

				@Override
				public void run() {
					mSwipeRefreshWidget.setRefreshing(true);
				}
			});
		}

		@Override
		protected Boolean doInBackground(String... keyword) {
			Boolean isSuccess = false;

			// Requests up to ITEM_PER_PAGE items starting at mStart. Only the first keyword
			// argument is used.
			response = FandomAPI.getInstance(mAppContext).searchContents(mCafeIdx, mStart, ITEM_PER_PAGE, keyword[0]);

			if (FandomAPI.getInstance(mAppContext).isSuccessAPI(response)) {
				isSuccess = true;
				JSONObject jObject = JSONParser.getJSONObject(response);
				contents = JSONParser.getJSONArray(jObject, "body");

				// The new page's items are collected here and appended on the UI thread, in order
				// after the existing ones.

				if (contents != null && contents.length() > 0) {

					for (int i = 0; i < contents.length(); i++) {
						BeanContent item = new BeanContent(JSONParser.getJSONObject(contents, i));
						mLoaded.add(item);
					}
				}
				// Read on every success, even when body is empty, so mTotalPage tracks the
				// server's latest count.
				mTotalRecords = JSONParser.getJSONInteger(jObject, "iTotalRecords");
				mTotalPage = FandomAPI.getInstance(mAppContext).getTotalPage(ITEM_PER_PAGE, mTotalRecords);
			} else {
				isSuccess = false;
			}

			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Cleared for both success and failure so that a later scroll can trigger another
			// load.
			mIsRunTimeMore = false;
			if (result) {
				mContentsList.addAll(mLoaded);
				// The empty view appears only when the whole list is still empty, so a page that
				// adds nothing to an existing list leaves it hidden.
				if (mContentsList.size() <= 0) {
					mEmptyView.setVisibility(View.VISIBLE);
					mEmptyView.setText(R.string.no_data);
				} else {
					mEmptyView.setVisibility(View.GONE);
					mStart = mStart + ITEM_PER_PAGE;
					mCurrentPage++;
				}
			} else {
				// On failure the list is kept and the API's result message is shown in the empty
				// view.
				mEmptyView.setText(FandomAPI.getInstance(mAppContext).getResultMsg(response));
				mEmptyView.setVisibility(View.VISIBLE);
			}
			// The adapter is refreshed in both branches so the list reflects any appended items.
			mAdapter.notifyDataSetChanged();
			mSwipeRefreshWidget.post(new Runnable() {

				@Override
				public void run() {
					mSwipeRefreshWidget.setRefreshing(false);
				}
			});
		}

	}
}
