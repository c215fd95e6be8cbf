/*
 * Shows one month of schedule contents for a board, with buttons that step to the previous or next
 * month. Board settings come from saved state or fragment arguments, and the month comes from
 * saved state or the device clock. Each month change cancels any running ContentAPITask and starts
 * a new one for the first day of that month. The task clears the shared mContentsList, fetches
 * notices and contents, and appends them in that order. The adapter and SpacesItemDecoration read
 * that same list instance.
 */
package i2l.app.fandom.content;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.lib.utility.JSONParser;
import common.lib.utility.Util;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.api.FandomAPI;
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.common.FandomConstant;
import i2l.app.fandom.listener.IRecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 컨텐츠 일정형 Fragment
 */
public class FragScheduleList extends Fragment {

	private FandomConstant.DETAIL_CONTENTS_STYLE mCtDetailStyle;
	private boolean isShowLike;
	private boolean isShowComment;
	protected long mBoardIdx;
	private LinearLayout mLayoutContainer;
	private RecyclerView mRecycler;
	private AdapterSchedule mAdapter;
	protected ArrayList<BeanContent> mContentsList;
	/**
	 * Load in progress, or null; replaced on every month change and cleared when a load finishes.
	 */
	private ContentAPITask mTask;
	private ImageView mBtnLeft;
	private ImageView mBtnRight;
	private TextView mTxtMonth;
	/**
	 * Shown year and 1-based month (1..12). Both are 0 until getCurrentDate fills them or saved
	 * state restores them.
	 */
	private int mYear, mMonth;

	private SwipeRefreshLayout mSwipeRefreshWidget;
	private TextView mEmptyView;
	/**
	 * Only ever set to 0 here, since the adapter is given no header view. The offset and click
	 * math still subtract it.
	 */
	private int mHeaderViewCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.log("onCreate");
		// Saved state wins over arguments and is the only source of year and month. On a fresh
		// start they stay 0, and onActivityCreated picks the current month.
		if (savedInstanceState != null) {
			mBoardIdx = savedInstanceState.getLong("BOARD_IDX");
			mCtDetailStyle = FandomConstant.DETAIL_CONTENTS_STYLE.fromInteger(savedInstanceState.getInt("CONTENTS_DETAIL_STYLE"));
			isShowComment = savedInstanceState.getBoolean("CONTENTS_SHOW_COMMENT");
			isShowLike = savedInstanceState.getBoolean("CONTENTS_SHOW_LIKE");
			mYear = savedInstanceState.getInt("SCHEDULE_YEAR");
			mMonth = savedInstanceState.getInt("SCHEDULE_MONTH");
		} else {
			mBoardIdx = getArguments().getLong("BOARD_IDX");
			mCtDetailStyle = FandomConstant.DETAIL_CONTENTS_STYLE.fromInteger(getArguments().getInt("CONTENTS_DETAIL_STYLE"));
			isShowComment = getArguments().getBoolean("CONTENTS_SHOW_COMMENT");
			isShowLike = getArguments().getBoolean("CONTENTS_SHOW_LIKE");
		}
		// A non-positive board index is reported but creation goes on, and requests are sent with
		// that value.
		if (mBoardIdx <= 0) {
			Util.showStackTrace("FragContentAPI BOARD_IDX is null. Please check BOARD_IDX", true);
		}
		mHeaderViewCount = 0;
		mContentsList = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Util.log("onCreateView");
		View view = inflater.inflate(R.layout.schedule_list_view, container, false);
		mLayoutContainer = (LinearLayout) view.findViewById(R.id.layoutContainer);
		mRecycler = (RecyclerView) view.findViewById(R.id.recyclerView);
		mEmptyView = (TextView) view.findViewById(android.R.id.empty);
		mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
		mBtnLeft = (ImageView) view.findViewById(R.id.btnLeft);
		mBtnRight = (ImageView) view.findViewById(R.id.btnRight);
		mTxtMonth = (TextView) view.findViewById(R.id.txtMonth);

		mLayoutContainer.setBackgroundColor(Color.parseColor(BuilderDao.getInstance().getCafeInfo().getBodyColor()));

		mBtnLeft.setOnClickListener(mBtnLeftClickListener);
		mBtnRight.setOnClickListener(mBtnRightClickListener);

		int paddingUpside = getResources().getDimensionPixelSize(R.dimen.schedule_list_padding_upside);
		int paddingside = getResources().getDimensionPixelSize(R.dimen.schedule_list_padding_side);
		RecyclerView.LayoutManager layoutManager =
				new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
		mRecycler.setLayoutManager(layoutManager);
		mRecycler.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
		mRecycler.setHasFixedSize(true);
		// The decoration keeps the same list instance as the adapter, so clearing and refilling
		// mContentsList is seen by both.
		mRecycler.addItemDecoration(new SpacesItemDecoration(paddingUpside, paddingside, mContentsList));

		mAdapter = new AdapterSchedule(getActivity(), mContentsList, isShowLike, isShowComment, itemClickListener, null);
		mRecycler.setAdapter(mAdapter);
		// Pull-to-refresh is disabled; the widget only shows the spinner while a month loads.
		mSwipeRefreshWidget.setEnabled(false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		String params;
		// mYear > 0 only after a restore. The request then starts at 00:00:00 on day 1 of the
		// saved month, with the device's current UTC offset.
		if (mYear > 0) {
			String timeZone = new java.text.SimpleDateFormat("Z", java.util.Locale.getDefault()).format(new java.util.Date());
			params = String.format("%04d-%02d-%02d %02d:%02d:%02d %s", mYear, mMonth, 1, 0, 0, 0, timeZone);
		} else {
			params = getCurrentDate();
		}

		// Runs after the branch above because getCurrentDate assigns mYear and mMonth.
		mTxtMonth.setText(mYear + "." + String.format("%02d", mMonth));

		mTask = new ContentAPITask(params);
		mTask.execute();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Year and month are saved so a recreated fragment reloads the month that was on screen,
		// not the current one.
		outState.putLong("BOARD_IDX", mBoardIdx);
		outState.putInt("CONTENTS_DETAIL_STYLE", mCtDetailStyle.value());
		outState.putBoolean("CONTENTS_SHOW_COMMENT", isShowComment);
		outState.putBoolean("CONTENTS_SHOW_LIKE", isShowLike);
		outState.putInt("SCHEDULE_YEAR", mYear);
		outState.putInt("SCHEDULE_MONTH", mMonth);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a late response
		// never touches the views of a destroyed fragment.
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		super.onDestroy();
	}

	private IRecyclerItemClickListener itemClickListener = new IRecyclerItemClickListener() {
		@Override
		public void onItemClick(View v) {
			int position = mRecycler.getChildAdapterPosition(v);
			// NO_POSITION is checked before the header shift, so a detached view never reaches
			// mContentsList.get.
			if (position == RecyclerView.NO_POSITION)
				return;
			position = position - mHeaderViewCount;
			BeanContent content = mContentsList.get(position);
			BuilderDao.getInstance().actionContentsDetail(getActivity(), content);
		}
	};

	/** 아이템간 여백을 위한 클래스*/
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
		public void getItemOffsets(Rect outRect, View view,
								   RecyclerView parent, RecyclerView.State state) {

			// Rules: a header row at position 0 gets no space. The last data row gets side, top
			// and bottom space. Every other row gets side and top space only, so the bottom gap
			// appears once, under the list.
			if (mHeaderViewCount > 0 && parent.getChildAdapterPosition(view) == 0) {
				outRect.set(0, 0, 0, 0);
			} else if (parent.getChildAdapterPosition(view) == (dataList.size()-1) + mHeaderViewCount) {
				// add padding to top and bottom
				outRect.set(sideSpace, upsideSpace, sideSpace, upsideSpace);
			} else {
				// add side and top padding
				outRect.set(sideSpace, upsideSpace, sideSpace, 0);
			}
		}
	}

	/**
	 * Loads one month. onPreExecute clears the list on the UI thread, doInBackground only calls
	 * the API and keeps the raw arrays, and onPostExecute builds BeanContent rows and refreshes
	 * the adapter.
	 */
	protected class ContentAPITask extends AsyncTask<String, String, Boolean> {

		String date;
		JSONArray contents;
		JSONArray notices;
		android.content.Context appContext;

		public ContentAPITask(String date) {
			this.date = date;
		}

		@Override
		protected void onPreExecute() {
			// The context is read here on the UI thread, so doInBackground does not call
			// getActivity.
			appContext = getActivity().getApplicationContext();
			mSwipeRefreshWidget.setRefreshing(true);
			// Clearing first empties the screen at once, so a failed call or an empty month shows
			// no leftover rows from the previous month.
			mContentsList.clear();
			mAdapter.notifyDataSetChanged();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String response = FandomAPI.getInstance(appContext).requestScheduleContents(mBoardIdx, date);
			boolean success = FandomAPI.getInstance(appContext).isSuccessAPI(response);
			if (success) {
				JSONObject jsonBody = JSONParser.getJSONObject(response);
				contents = JSONParser.getJSONArray(jsonBody, "body");
				notices = JSONParser.getJSONArray(jsonBody, "notices");
			}

			return success;
		}


		@Override
		protected void onPostExecute(Boolean result) {

			if(result){
				mEmptyView.setVisibility(View.GONE);

				// Notices are added before regular contents, so they come first in the list.
				// Either array may be missing or empty, and is then skipped.
				if(notices!=null && notices.length() > 0){
					for (int i = 0; i<notices.length(); i++){
						BeanContent parseBean =  new BeanContent(JSONParser.getJSONObject(notices, i));
						mContentsList.add(parseBean);
					}
				}

				if (contents!=null && contents.length() > 0) {
					for (int i = 0; i < contents.length(); i++) {
						BeanContent parseBean = new BeanContent(JSONParser.getJSONObject(contents, i));
						mContentsList.add(parseBean);
					}
				}
			}else{
				mEmptyView.setVisibility(View.VISIBLE);
			}

			mAdapter.notifyDataSetChanged();
			mSwipeRefreshWidget.setRefreshing(false);

			// Clearing mTask marks that no load is running; the month buttons and onDestroy then
			// have nothing to cancel.
			mTask = null;
			super.onPostExecute(result);
		}
	}


	private android.view.View.OnClickListener mBtnLeftClickListener = new android.view.View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The old task must be cancelled, or its onPostExecute would append its rows to the
			// list the new task has just cleared.
			if (mTask != null) {
				mTask.cancel(true);
				mTask = null;
			}

			// getStartDateOfMonth moves mYear and mMonth before the label below reads them.
			mTask = new ContentAPITask(getStartDateOfMonth(true));
			mTask.execute();

			mTxtMonth.setText(mYear + "." + String.format("%02d", mMonth));

		}
	};

	private android.view.View.OnClickListener mBtnRightClickListener = new android.view.View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if (mTask != null) {
				mTask.cancel(true);
				mTask = null;
			}

			mTask = new ContentAPITask(getStartDateOfMonth(false));
			mTask.execute();

			mTxtMonth.setText(mYear + "." + String.format("%02d", mMonth));
		}
	};


	private String getCurrentDate(){
		String result = "%04d-%02d-%02d %02d:%02d:%02d %s";
		java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"), java.util.Locale.getDefault());
		// SimpleDateFormat formats in the device's default zone, so the "Z" offset is the
		// device's. The GMT calendar only supplies the instant.
		String timeZone = new java.text.SimpleDateFormat("Z", java.util.Locale.getDefault()).format(c.getTime());

		c = java.util.Calendar.getInstance(java.util.Locale.getDefault());
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH)+1;
		// getActualMinimum gives day 1 and 0 for hour, minute and second, so the request starts at
		// the beginning of the current month.
		result = String.format(result, mYear, mMonth, c.getActualMinimum(Calendar.DATE),
				c.getActualMinimum(Calendar.HOUR_OF_DAY), c.getActualMinimum(Calendar.MINUTE), c.getActualMinimum(Calendar.SECOND), timeZone);


		return result;
	}

	private String getStartDateOfMonth(boolean isPrevious){
		String result = "%04d-%02d-%02d %02d:%02d:%02d %s";
		java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"), java.util.Locale.getDefault());
		String timeZone = new java.text.SimpleDateFormat("Z", java.util.Locale.getDefault()).format(c.getTime());

		// 이전 달 버튼, 다음달 버튼 클릭에 따라 변화가 있는 부분
		if(isPrevious){
			// Example: going back from month 1 gives month 12 of the year before, and going
			// forward from 12 gives month 1 of the next year. The <= and >= tests also pull
			// out-of-range months back into 1..12.
			if(mMonth <= 1){
				mYear--;
				mMonth = 12;
			}else{
				mMonth--;
			}
		}else{
			if(mMonth >= 12){
				mYear++;
				mMonth = 1;
			}else{
				mMonth++;
			}
		}

		//그냥 매달 1일에서 쏘기
		result = String.format(result, mYear, mMonth, 1,
				0, 0, 0, timeZone);


		return result;
	}

}
