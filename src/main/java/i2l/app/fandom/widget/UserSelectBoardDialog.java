/*
 * Shows a full-screen dialog where the user sorts the cafe's boards into a selected group and a
 * not-selected group, and saves that choice through a local store. The static helper attaches the
 * completion callback before adding the fragment. onCreate builds the two lists and the store.
 * onActivityCreated starts InitializationTask, which fills the lists in the background and only
 * then installs BoardSelectAdapter. Tapping a row's marker moves the board between the lists. The
 * done button runs UpdateSelectedBoardTask, which writes the choice, and the store is closed in
 * onDestroy.
 */
package i2l.app.fandom.widget;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.lib.utility.ImageUtil;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanBoard;
import i2l.app.fandom.bean.BeanBoardWithUserSelected;
import i2l.app.fandom.dao.UserSelectedBoardDoa;
import i2l.app.fandom.listener.IActionCallBackListener;
import i2l.app.fandom.navi.ActNaviStyleSlideMenu;
import i2l.app.fandom.service.ActionServiceDo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import i2l.app.fandom.common.FandomConstant;

public class UserSelectBoardDialog extends DialogFragment{
	private UserSelectedBoardDoa boardSelectedDao;
	private IActionCallBackListener selectCompleteListener;
	private LayoutInflater inflater;
	private ArrayList<BeanBoard> selectedBoardList;
	private ArrayList<BeanBoard> notSelectedBoardList;
	
	private RelativeLayout layoutNavi; 
	private ImageView btnBack; 
	private TextView txtNaviTitle;
	private TextView btnDone;
	private ExpandableListView expandableListView;
	private ProgressBar progressBar;
	
	/**
	 * When any argument is null, only a stack trace is logged and nothing is shown. Otherwise the
	 * dialog must be a UserSelectBoardDialog, or the cast throws ClassCastException. The callback
	 * is set as a plain field before the transaction, so it is in place when the done button later
	 * fires. The fragment is tagged with its class name, and commitAllowingStateLoss lets the add
	 * go through even after the activity has saved its state.
	 */
	public static void showUserSelectBoardDialog(FragmentActivity act, IActionCallBackListener callBack,DialogFragment dialog){
		if(act==null||callBack==null||dialog==null){
			Util.showStackTrace("showUserSelectBoardDialog initialize failure", true);
		}else{
			((UserSelectBoardDialog)dialog).selectCompleteListener = callBack;
			FragmentTransaction ft = act.getSupportFragmentManager().beginTransaction();
			ft.add(dialog, dialog.getClass().getName());
			ft.commitAllowingStateLoss();
		}
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Util.log("onCreate");
		super.onCreate(savedInstanceState);
		// No frame, combined with a no-title theme, gives the dialog a full-screen look.
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar);
		inflater = LayoutInflater.from(getContext());
		selectedBoardList = new ArrayList<BeanBoard>();
		notSelectedBoardList = new ArrayList<BeanBoard>();
		boardSelectedDao = new UserSelectedBoardDoa(getContext());
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Util.log("onCreateView");
		View view = inflater.inflate(R.layout.user_select_board, container, true);
		layoutNavi = (RelativeLayout)view.findViewById(R.id.layoutNavi);
		btnBack = (ImageView)view.findViewById(R.id.btnBack);
		txtNaviTitle = (TextView)view.findViewById(R.id.txtNaviTitle);
		btnDone = (TextView)view.findViewById(R.id.btnDone);
		expandableListView = (ExpandableListView)view.findViewById(R.id.expandableListView);
		progressBar = (ProgressBar)view.findViewById(R.id.progressLoading);
		
		// The navigation bar height is overridden only when a positive height is known; otherwise
		// the layout's own height stays.
		if(ActNaviStyleSlideMenu.NAVIGATION_HEIGHT>0){
			ViewGroup.LayoutParams params = layoutNavi.getLayoutParams();
			params.height = ActNaviStyleSlideMenu.NAVIGATION_HEIGHT;
		}
		// Color.parseColor throws IllegalArgumentException if the cafe's colour string is not a
		// valid colour.
		SystemUtil.setBackground(layoutNavi,new ColorDrawable(Color.parseColor(BuilderDao.getInstance().getCafeInfo().getNaviColor())));
		txtNaviTitle.setTextColor(Color.parseColor(BuilderDao.getInstance().getCafeInfo().getNaviTxtColor()));
		btnDone.setTextColor(Color.parseColor(BuilderDao.getInstance().getCafeInfo().getNaviTxtColor()));
		
		// Returning true consumes group taps, so a group cannot be collapsed; getGroupView also
		// re-expands each group whenever it is drawn.
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		expandableListView.setDivider(null);
		expandableListView.setDividerHeight(0);
		expandableListView.setChildDivider(null);
		expandableListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back closes the dialog without writing anything, so marker moves made in the
				// dialog are not saved.
				getDialog().dismiss();
			}
		});
		btnDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new task is built on each tap because an AsyncTask instance can be executed
				// only once.
				UpdateSelectedBoardTask task = new UpdateSelectedBoardTask();
				task.execute();
			}
		});
		return view;
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Util.log("onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// The list has no adapter until this task finishes, so the lists are never read while they
		// are being filled.
		InitializationTask task = new InitializationTask();
		task.execute();
	}


	@Override
	public void onCancel(DialogInterface dialog) {
		Util.log("onCancel");
		super.onCancel(dialog);
	}


	@Override
	public void onDestroyView() {
		Util.log("onDestroyView");
		super.onDestroyView();
	}


	@Override
	public void onDestroy() {
		Util.log("onDestroy");
		super.onDestroy();
		if(boardSelectedDao!=null){
			boardSelectedDao.close();
		}
	}
	
	/**
	 * Group 0 lists selectedBoardList and group 1 lists notSelectedBoardList; both are read
	 * straight from the enclosing fragment, so changes show up after notifyDataSetChanged.
	 */
	public class BoardSelectAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return 2;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return (groupPosition==0?selectedBoardList.size():notSelectedBoardList.size());
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public BeanBoard getChild(int groupPosition, int childPosition) {
			return (groupPosition==0?selectedBoardList.get(childPosition):notSelectedBoardList.get(childPosition));
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			// Every id is 0, so ids are declared unstable.
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View v = convertView;
			GroupViewHolder groupViewHolder = null;
			// Views are recycled: a holder is created only for a new view and is fetched from the
			// tag otherwise.
			if(v==null){
				groupViewHolder = new GroupViewHolder();
				v = inflater.inflate(R.layout.select_group_item, parent,false);
				groupViewHolder.layoutMain = (LinearLayout)v.findViewById(R.id.layoutMain);
				groupViewHolder.txtTitle = (TextView)v.findViewById(R.id.txtTitle);
				groupViewHolder.txtCount = (TextView)v.findViewById(R.id.txtCount);
				v.setTag(groupViewHolder);
				
			}else{
				groupViewHolder = (GroupViewHolder)v.getTag();
			}
			
			// Draws a rounded outline in the navigation colour, with a 5dp corner radius and a 2dp
			// stroke.
			Drawable draw = ImageUtil.makeRoundDrawable(Color.TRANSPARENT, (int)SystemUtil.convertDipToPixel(getContext(), 5), 
					Color.parseColor(BuilderDao.getInstance().getCafeInfo().getNaviColor()), 
					Util.convertDipToPixel(getContext(), 2),ImageUtil.ROUND_TYPE.ALL);
			SystemUtil.setBackground(groupViewHolder.layoutMain, draw);
			if(groupPosition==0){
				groupViewHolder.txtCount.setVisibility(View.VISIBLE);
				// The count reflects the current size, so with 3 selected boards the string is
				// formatted with 3.
				groupViewHolder.txtCount.setText(getResources().getString(R.string.selected_count,selectedBoardList.size()));
				groupViewHolder.txtTitle.setText(getResources().getString(R.string.selected_board_title));
			}else if(groupPosition==1){
				groupViewHolder.txtCount.setVisibility(View.GONE);
				groupViewHolder.txtTitle.setText(getResources().getString(R.string.not_selected_board_title));
				
			}
			expandableListView.expandGroup(groupPosition);
			return v;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View v = convertView;
			ChildViewHolder childViewHolder = null;
			// Declared final so the marker listeners below can move this exact board.
			final BeanBoard boardInfo = getChild(groupPosition, childPosition);
			if(v==null){
				childViewHolder = new ChildViewHolder();
				v = inflater.inflate(R.layout.select_board_item, parent,false);
				childViewHolder.layoutMain = (LinearLayout)v.findViewById(R.id.layoutMain);
				childViewHolder.txtBoard = (TextView)v.findViewById(R.id.txtBoard);
				childViewHolder.imgMarker = (ImageView)v.findViewById(R.id.imgMarker);
				childViewHolder.imgDivier = (ImageView)v.findViewById(R.id.imgDivier);
				v.setTag(childViewHolder);
			}else{
				childViewHolder = (ChildViewHolder)v.getTag();
			}
			
			if(groupPosition==0){
				SystemUtil.setBackground(childViewHolder.layoutMain, new ColorDrawable(Color.parseColor("#E2E3E4")));
				SystemUtil.setBackground(childViewHolder.imgDivier, new ColorDrawable(Color.parseColor("#FFFFFF")));
				// Enforced boards cannot be deselected. The listener is cleared as well as hidden
				// because a recycled view may still carry a listener from another row.
				if(boardInfo.isEnforcement()){
					childViewHolder.imgMarker.setVisibility(View.INVISIBLE);
					childViewHolder.imgMarker.setOnClickListener(null);
				}else{
					childViewHolder.imgMarker.setVisibility(View.VISIBLE);
					childViewHolder.imgMarker.setImageResource(R.drawable.checkbox_board_select);
					childViewHolder.imgMarker.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// ArrayList.remove(Object) removes the first equal element, and the
							// board is appended to the end of the other group.
							selectedBoardList.remove(boardInfo);
							notSelectedBoardList.add(boardInfo);
							BoardSelectAdapter.this.notifyDataSetChanged();
						}
					});
				}
				// The divider is hidden on the last row; with 4 selected boards, only
				// childPosition 3 hides it.
				if(childPosition==selectedBoardList.size()-1){
					childViewHolder.imgDivier.setVisibility(View.INVISIBLE);
				}else{
					childViewHolder.imgDivier.setVisibility(View.VISIBLE);
				}
			}else{
				SystemUtil.setBackground(childViewHolder.layoutMain, new ColorDrawable(Color.parseColor("#FFFFFF")));
				SystemUtil.setBackground(childViewHolder.imgDivier, new ColorDrawable(Color.parseColor("#E2E3E4")));
				childViewHolder.imgMarker.setVisibility(View.VISIBLE);
				childViewHolder.imgMarker.setImageResource(R.drawable.checkbox_board_not_select);
				childViewHolder.imgMarker.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						notSelectedBoardList.remove(boardInfo);
						selectedBoardList.add(boardInfo);
						BoardSelectAdapter.this.notifyDataSetChanged();
					}
				});
				
				if(childPosition==notSelectedBoardList.size()-1){
					childViewHolder.imgDivier.setVisibility(View.INVISIBLE);
				}else{
					childViewHolder.imgDivier.setVisibility(View.VISIBLE);
				}
			}
			childViewHolder.txtBoard.setText(boardInfo.getName());
			return v;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		private class GroupViewHolder{
			LinearLayout layoutMain;
			TextView txtTitle;
			TextView txtCount;
		}
		private class ChildViewHolder{
			LinearLayout layoutMain;
			TextView txtBoard;
			ImageView imgMarker;
			ImageView imgDivier;
		}
	}

	/**
	 * Saves the selection, then either reports completion or warns when nothing ends up stored as
	 * selected.
	 */
	public class UpdateSelectedBoardTask extends AsyncTask<Void, Void, Void>{
		// Copies taken on the main thread when the task is created, so the background loop does
		// not see marker taps made while it runs.
		private final ArrayList<BeanBoard> selectedSnapshot = new ArrayList<BeanBoard>(selectedBoardList);
		private final ArrayList<BeanBoard> notSelectedSnapshot = new ArrayList<BeanBoard>(notSelectedBoardList);

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			for(BeanBoard boardInfo:selectedSnapshot){
				try {
					// For each selected board, including enforced ones, the store is looked up by
					// cafe idx and board idx; a new row is created if none exists, otherwise the
					// existing row is updated.
					if(boardSelectedDao.selectBoard(BuilderDao.getInstance().getCafeInfo().getIdx(), boardInfo.getBoardIdx())==null){
						boardSelectedDao.createDao(new BeanBoardWithUserSelected(BuilderDao.getInstance().getCafeInfo().getIdx(),boardInfo.getBoardIdx()));
					}else{
						boardSelectedDao.updateDao(new BeanBoardWithUserSelected(BuilderDao.getInstance().getCafeInfo().getIdx(),boardInfo.getBoardIdx()));
					}
				} catch (SQLException e) {
					// A failure on one board is only printed, and the loop goes on to the
					// remaining boards.
					e.printStackTrace();
				}
			}
			for(BeanBoard boardInfo:notSelectedSnapshot){
				// Every board left unselected has its stored row deleted.
				boardSelectedDao.deleteDao(BuilderDao.getInstance().getCafeInfo().getIdx(), boardInfo.getBoardIdx());
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			// The stored count for this cafe is checked after the writes. If it is positive, the
			// callback runs, the dialog closes and the service is started with the push-board
			// action. If it is zero, a toast is shown and the dialog stays open.
			if(boardSelectedDao.getBoardSelectedCount(BuilderDao.getInstance().getCafeInfo().getIdx())>0){
				selectCompleteListener.onActionCallBack();
				getDialog().dismiss();
				Intent service = new Intent(getContext(), ActionServiceDo.class);
				service.putExtra("ACTION_TYPE", FandomConstant.ACTION_REGISTE_PUSH_BOARD);
				getContext().startService(service);
			}else{
				Toast.makeText(getContext(), getResources().getString(R.string.msg_not_selected), Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	/**
	 * Fills both lists from the cafe's board map and the stored rows, then attaches the adapter on
	 * the main thread.
	 */
	public class InitializationTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<BeanBoard> forcedBoard = new ArrayList<BeanBoard>();
			// Enforced boards are set aside; a non-enforced board goes to the not-selected group
			// only when it has no stored row.
			for(Map.Entry<Long, BeanBoard> entry:BuilderDao.getInstance().getCafeInfo().getBoardInfoMap().entrySet()){
				BeanBoard boardInfo = entry.getValue();
				if(boardInfo.isEnforcement()){
					forcedBoard.add(boardInfo);
				}else{
					if(boardSelectedDao.selectBoard(BuilderDao.getInstance().getCafeInfo().getIdx(), boardInfo.getBoardIdx())==null){
						notSelectedBoardList.add(boardInfo);
					}
				}
			}
			// Enforced boards are added first, so they lead group 0, ahead of stored boards in the
			// order the store returns them.
			for(int i=0;i<forcedBoard.size();i++){
				selectedBoardList.add(forcedBoard.get(i));
			}
			List<BeanBoardWithUserSelected> dbBoard = boardSelectedDao.selectBoardList(BuilderDao.getInstance().getCafeInfo().getIdx());
			if(dbBoard!=null){
				for(BeanBoardWithUserSelected selectedBoard:dbBoard){
					// Stored rows are skipped when their board is no longer in the map, or when it
					// is enforced and already added above, which keeps group 0 free of duplicates.
					if(BuilderDao.getInstance().getCafeInfo().getBoardInfoMap().get(selectedBoard.getBoardIdx())==null)continue;
					if(BuilderDao.getInstance().getCafeInfo().getBoardInfoMap().get(selectedBoard.getBoardIdx()).isEnforcement()==true)continue;
					selectedBoardList.add(BuilderDao.getInstance().getCafeInfo().getBoardInfoMap().get(selectedBoard.getBoardIdx()));
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			// The adapter is created only after both lists are complete.
			BoardSelectAdapter adapter = new BoardSelectAdapter();
			expandableListView.setAdapter(adapter);
		}
	}
}
