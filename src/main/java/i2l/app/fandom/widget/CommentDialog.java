/*
 * Shows a bottom-anchored dialog that lists comments for one content item page by page and lets a
 * logged-in user post a new one. The board and content indexes come from the fragment arguments
 * built by getInstance. onCreateView wires the views and starts the first load, and further pages
 * are requested when the list is scrolled to its end. CommentListTask fetches one page off the UI
 * thread and appends it, advancing the paging fields mStart, mCurrentPage and mTotalPage that
 * excuteCommentTask resets on a refresh. After a successful post, the list is reloaded from the
 * start and a local COMMENT_CHANGED broadcast carries the new total count.
 */
package i2l.app.fandom.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import common.lib.utility.JSONParser;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;

import i2l.app.fandom.R;
import i2l.app.fandom.api.FandomAPI;
import i2l.app.fandom.content.extra.AdapterCommentList;
import i2l.app.fandom.dao.LoginStatusInfo;
import i2l.app.fandom.listener.IAPIListener;
import i2l.app.fandom.login.LoginDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentDialog extends DialogFragment {
	private long mBoardIdx;
	private long mCtIdx;
	private ArrayList<JSONObject> mCommentList;
	private AdapterCommentList mAdapter;
	private ListView mList;
	private EditText mEditComment;
	private TextView mBtnInput;
	private ProgressBar mProgressLoading;
	private TextView mEmpty;
	private CommentListTask mTask;
	/**
	 * Page size; mStart advances by this amount after each page that loads.
	 */
	private final int ITEM_PER_PAGE = 50;
	private int mStart;
	private int mCurrentPage;
	private int mTotalPage;
	/**
	 * True while a scroll-triggered load is running, so repeated onScroll calls at the list end
	 * start only one task; it is cleared in onPostExecute.
	 */
	private boolean mIsRunTimeMore;
	private int mTotalRecords;

	public static CommentDialog getInstance(long boardIdx, long ctIdx) {
		CommentDialog commentDialog = new CommentDialog();
		Bundle bundle = new Bundle();
		bundle.putLong("BOARD_IDX", boardIdx);
		bundle.putLong("CONTENTS_IDX", ctIdx);
		commentDialog.setArguments(bundle);
		return commentDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = View.inflate(getContext(), R.layout.popup_comment, null);
		if (savedInstanceState != null) {
			// Saved state wins, with the arguments as fallback and -1 when neither holds a value.
			mBoardIdx = savedInstanceState.getLong("BOARD_IDX", getArguments().getLong("BOARD_IDX", -1));
			mCtIdx = savedInstanceState.getLong("CONTENTS_IDX", getArguments().getLong("CONTENTS_IDX", -1));
		} else {
			mBoardIdx = getArguments().getLong("BOARD_IDX", -1);
			mCtIdx = getArguments().getLong("CONTENTS_IDX", -1);
		}
		if (v == null)
			getDialog().dismiss();

		// The -1 default fails this check as well, so a dialog created without getInstance
		// arguments is dismissed.
		if (mCtIdx <= 0 || mBoardIdx <= 0) {
			Util.showStackTrace("ctIdx or boardIdx is null", true);
			dismiss();
		}
		mCommentList = new ArrayList<JSONObject>();
		mStart = 0;
		mCurrentPage = 0;
		mIsRunTimeMore = false;
		mEditComment = (EditText) v.findViewById(R.id.editComment);
		mBtnInput = (TextView) v.findViewById(R.id.btnInput);
		mList = (ListView) v.findViewById(android.R.id.list);
		mProgressLoading = (ProgressBar) v.findViewById(R.id.progressLoading);
		mEmpty = (TextView) v.findViewById(android.R.id.empty);

		mBtnInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				enterComment();
				SystemUtil.editTextClearFocus(getContext(), mEditComment);
			}
		});

		int padding = Util.convertDipToPixel(getContext(), 5);
		mEditComment.setPadding(padding, padding, padding, padding);
		mEditComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					enterComment();
					SystemUtil.editTextClearFocus(getContext(), mEditComment);
				}
				return true;
			}
		});
		mEditComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Util.log("onFocusChange = " + hasFocus);
				// While typing, the window grows to full height so the keyboard and input fit; on
				// losing focus it returns to half the screen height.
				if (hasFocus) {
					Window dialogWindow = getDialog().getWindow();
					dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					dialogWindow.setGravity(Gravity.BOTTOM);
				} else {
					Window dialogWindow = getDialog().getWindow();
					dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
											SystemUtil.getScreenHeight(getContext()) / 2);
					dialogWindow.setGravity(Gravity.BOTTOM);
				}
			}
		});

		mAdapter = new AdapterCommentList(getContext(), -1, mCommentList);
		padding = Util.convertDipToPixel(getContext(), 13);
		mList.setPadding(0, padding, 0, padding);
		mList.setAdapter(mAdapter);
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
									int totalItemCount) {
				// True when the last row is visible; isMorePage then decides from the current page
				// against the total page count.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (!mIsRunTimeMore && (FandomAPI.getInstance(getContext()).isMorePage(mCurrentPage,
																							mTotalPage))) {
						mIsRunTimeMore = true;
						excuteCommentTask(false, false);
					}
				}
			}
		});
		// Initial load: refresh resets paging, and no broadcast is sent because nothing has
		// changed.
		excuteCommentTask(true, false);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		mEditComment.clearFocus();
		mBtnInput.requestFocus();
		Window dialogWindow = getDialog().getWindow();
		// ADJUST_RESIZE makes the window shrink above the keyboard instead of being covered by it.
		dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, SystemUtil.getScreenHeight(getContext()) / 2);
		dialogWindow.setGravity(Gravity.BOTTOM);
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void enterComment() {
		// Users who are not logged in get the login dialog instead, and their typed text is kept.
		if (!LoginStatusInfo.getInstance(getContext()).isLogin()) {
			LoginDialog loginDialog = LoginDialog.getInstance();
			loginDialog.show(getFragmentManager(), loginDialog.getClass().getName());
		} else if (!Util.IsEmpty(mEditComment.getText().toString()).equals("")) {
			FandomAPI.getInstance(getContext()).addComment(mCtIdx, mEditComment.getText().toString(),
															new IAPIListener() {

				@Override
				public void onFail(int errCode, final String responseMsg) {
					// The callbacks may run after the fragment is detached, so a null activity
					// ends them; runOnUiThread moves UI work to the main thread.
					final Activity activity = getActivity();
					if (activity == null)
						return;
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(activity, responseMsg, Toast.LENGTH_SHORT).show();
						}
					});
				}

				@Override
				public void onComplete() {
					Activity activity = getActivity();
					if (activity == null)
						return;
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Reloads from the first page with the broadcast flag set, so the new
							// comment appears and listeners learn the new count.
							excuteCommentTask(true, true);
						}
					});
				}
			});
		} else {
			Toast.makeText(getActivity(), R.string.empty_comment, Toast.LENGTH_SHORT).show();
		}
	}

	private void excuteCommentTask(boolean refresh, boolean sendBroadCast) {
		if (refresh) {
			// cancel(false) lets a running request finish, but a cancelled AsyncTask skips
			// onPostExecute, so stale results are never appended to the cleared list.
			if (mTask != null)
				mTask.cancel(false);
			mStart = 0;
			mCurrentPage = 0;
			mTotalPage = 0;
			mCommentList.clear();
			mAdapter.notifyDataSetChanged();
		}
		mTask = new CommentListTask();
		mTask.execute(sendBroadCast);
	}

	public class CommentListTask extends AsyncTask<Boolean, Void, Boolean> {
		private JSONArray jsonBody;
		private String response;
		private boolean sendBroadcast;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sendBroadcast = false;
			mProgressLoading.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			// The flag is carried from the execute argument into onPostExecute through this field.
			sendBroadcast = params[0];
			// Requests ITEM_PER_PAGE comments starting at offset mStart; mTotalRecords is written
			// here on the background thread and read in onPostExecute.
			response = FandomAPI.getInstance(getContext()).getCommentList(mCtIdx, mStart, ITEM_PER_PAGE);
			if (FandomAPI.getInstance(getContext()).isSuccessAPI(response)) {
				jsonBody = JSONParser.getJSONArray(JSONParser.getJSONObject(response), "body");
				mTotalRecords = JSONParser.getJSONInteger(JSONParser.getJSONObject(response), "iTotalRecords");
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mProgressLoading.setVisibility(View.GONE);
			// The input is cleared after the load that follows posting a comment.
			if (sendBroadcast)
				mEditComment.setText(null);
			if (result) {
				for (int i = 0; i < jsonBody.length(); i++) {
					mCommentList.add(JSONParser.getJSONObject(jsonBody, i));
				}
				mTotalPage = FandomAPI.getInstance(getContext()).getTotalPage(ITEM_PER_PAGE, mTotalRecords);
				// Example: after the first page, mStart goes from 0 to 50 and mCurrentPage from 0
				// to 1, so the next request starts at offset 50.
				mStart = mStart + ITEM_PER_PAGE;
				mCurrentPage++;
				mAdapter.notifyDataSetChanged();
				if (sendBroadcast) {
					// Listeners receive the board and content indexes with the server's total
					// record count.
					Intent intent = new Intent("i2l.app.fandom.COMMENT_CHANGED");
					intent.putExtra("BOARD_IDX", mBoardIdx);
					intent.putExtra("CONTENTS_IDX", mCtIdx);
					intent.putExtra("COMMENT_COUNT", mTotalRecords);
					LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
				}
			} else {
				// Any failed load shows the empty view, even when earlier pages are already
				// listed.
				mEmpty.setVisibility(View.VISIBLE);
			}
			// Clearing both lets the next scroll to the end start a new page load.
			mIsRunTimeMore = false;
			mTask = null;
		}
	}

}
