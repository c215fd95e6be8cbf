/*
 * Builds the slide-out drawer menu, an expandable list in which each group is a menu from the
 * shared cafe info and each child is one of that menu's boards. The constructor finds or inflates
 * the list inside the given parent and attaches an adapter. It wires click and expand listeners so
 * that only one group stays open, then registers a local broadcast receiver. Broadcasts and
 * backToMenu move the adapter's selected group and child positions, and the affected group is
 * collapsed and re-expanded to redraw the highlight. unRegisterReciver must be called to detach
 * the receiver.
 */
package i2l.app.fandom.navi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.lib.db.UrlDBManager;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;
import common.lib.widget.WebImage;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanBanner;
import i2l.app.fandom.bean.BeanBoard;
import i2l.app.fandom.bean.BeanCafeInfo;
import i2l.app.fandom.bean.BeanMenu;
import i2l.app.fandom.bean.BeanThumbnail;
import i2l.app.fandom.common.FandomUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SlideMenuBuilder{
	private BroadcastReceiver reciver;
	
	/**
	 * Position of the group opened most recently by the expand listener, or -1 before any group
	 * has opened.
	 */
	private int lastExpandedPosition = -1;
	private Context context;
	private LayoutInflater inflater;
	
	private BeanCafeInfo cafeInfo;
	private ExpandableAdapter adapter;
	
	private ExpandableListView listMenu;    
	
	private UrlDBManager dbManager;

	/**
	 * Each early return below leaves adapter and the list unset and registers no receiver, so
	 * backToMenu and later broadcasts do nothing.
	 */
	public SlideMenuBuilder(Context context, RelativeLayout parent, final SlideMenuListener listener){
		this.context = context;

		if(context == null){
			Util.showStackTrace("SlideMenuBuilder contstructor : context is null", true);
			return;
		}
		
		if(parent == null){
			Util.showStackTrace("SlideMenuBuilder contstructor : parent view is null", true);
			return;
		}
		
		if(BuilderDao.getInstance().getCafeInfo() == null){
			Util.showStackTrace("SlideMenuBuilder contstructor : cafeInfo is null", true);
			return;
		}
		
		dbManager = new UrlDBManager(context);

		cafeInfo = BuilderDao.getInstance().getCafeInfo();
		inflater = LayoutInflater.from(context);
		
		// A parent that already has children is taken to hold the list from an earlier build, so
		// it is reused and the banner header is not added a second time.
		if(parent.getChildCount() > 0){
			listMenu = (ExpandableListView)parent.findViewById(R.id.expandableListView);
		}else{
			listMenu = (ExpandableListView)RelativeLayout.inflate(context, R.layout.merge_expandable_list_view, parent).findViewById(R.id.expandableListView);
			
	        listMenu.setCacheColorHint(0);
			listMenu.setBackgroundColor(Color.TRANSPARENT);
			listMenu.setDividerHeight(0);
			listMenu.setDivider(null);
			listMenu.setChildDivider(null);
			
			if(BuilderDao.getInstance().getGroupInfo().getBannerList() != null){
				// Only the first banner is used, and its thumbnail closest to the screen width is
				// chosen.
				ArrayList<BeanThumbnail> bannerList = ((BeanBanner)BuilderDao.getInstance().getGroupInfo().getBannerList().get(0)).getUrlList();
				BeanThumbnail thumb = FandomUtil.getSimilarSizeWithView(bannerList, SystemUtil.getScreenWidth(context));
				
				if(thumb != null){
					InputStream is = new UrlDBManager(context).getStream(thumb.getUrl());
				
					if(is != null){
						WebImage bannerImg = new WebImage(context);
						
						// The ratio keeps the banner's aspect; a 720x360 thumbnail gives 0.5, so
						// the image is half as tall as it is wide.
						double ratio = (double)thumb.getHeight() / (double)thumb.getWidth();
						bannerImg.setHeightRatio(ratio);
						try{
							bannerImg.setImageBitmap(BitmapFactory.decodeStream(is));
						}finally{
							// The stream is closed even if decoding throws.
							closeStream(is);
						}
				
						listMenu.addHeaderView(bannerImg);
					}
				}
			}
		}
		
		adapter = new ExpandableAdapter();
		listMenu.setAdapter(adapter);
		
		listMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Groups with one board report no children, so a child click only passes a board
				// when the menu has several; otherwise only the group position is passed.
				if(adapter.getChildrenCount(groupPosition) > 1){					
					listener.onBoardClick(adapter.getChild(groupPosition, childPosition), groupPosition);
				}else{
					listener.onBoardClick(groupPosition);
				}
				
				// Returning true marks the child click as handled.
				return true;
			}
		});
		
		listMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if(listener != null){
					listener.onMenuClick(groupPosition);
				}
				// Returning false lets the list go on to expand or collapse the group after the
				// listener is told.
				return false;
			}
		});
		
		listMenu.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				// keep only one group expanded at a time
				if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
					listMenu.collapseGroup(lastExpandedPosition);
		         }				
		        lastExpandedPosition = groupPosition;
			}
		});
		
        // The first menu opens at start, which matches the adapter's default selected group of 0.
        if(adapter.getGroupCount() > 0)
        	listMenu.expandGroup(0);
        
        registerMainReceiver();
	}
	
	/**
	 * Registers at most once; the field doubles as the flag for whether the receiver is active.
	 */
	private void registerMainReceiver(){
		if(reciver == null){
			IntentFilter filter = new IntentFilter();
			filter.addAction("i2l.app.fandom.MENU_POSITION_CHANGED");
			filter.addAction("i2l.app.fandom.BROADCAST_BOARD_CLICK");
			filter.addAction("i2l.app.fandom.MENU_RESET");
			
			reciver = new BroadcastReceiver() {				
				
				@Override
				public void onReceive(Context context, Intent intent) {				
					if(Util.IsEmpty(intent.getAction()).equals("i2l.app.fandom.MENU_POSITION_CHANGED")){
						if(adapter != null){
							int position = intent.getIntExtra("PAGER_POSITION", 0);
							// A page change selects the whole menu, so any board selection is
							// cleared with -1.
							adapter.setGroupPosition(position);
							adapter.setChildPosition(-1);
							
							// Collapsing then expanding forces the group to redraw, and the expand
							// listener closes whichever other group was open.
							listMenu.collapseGroup(position);
							listMenu.expandGroup(position);
						}
					}else if(Util.IsEmpty(intent.getAction()).equals("i2l.app.fandom.BROADCAST_BOARD_CLICK")){
						if(adapter != null){
							long boardIdx = intent.getLongExtra("BOARD_IDX", 0);
							
							// A missing or zero BOARD_IDX is ignored.
							if(boardIdx > 0){
								// Only the boards of the currently selected group are searched; if
								// the index is not among them, the selection is left unchanged.
								ArrayList<Long> boardIdxList = adapter.getGroup(adapter.groupPosition).getBoardIdxList();
								for(int i = 0; i < boardIdxList.size(); i++){
									// The list holds Long objects, and comparing one with the
									// primitive boardIdx unboxes it, so the values are compared as
									// numbers.
									if(boardIdxList.get(i) == boardIdx){
										adapter.setChildPosition(i);
										
										listMenu.collapseGroup(adapter.groupPosition);
										listMenu.expandGroup(adapter.groupPosition);
										break;
									}
								}
							}
						}
					}else if(Util.IsEmpty(intent.getAction()).equals("i2l.app.fandom.MENU_RESET")){
						if(adapter != null){
							// A reset restores the default selection but only redraws rows; it
							// does not change which group is expanded.
							adapter.setGroupPosition(0);
							adapter.setChildPosition(-1);
							adapter.notifyDataSetChanged();
						}				
					}
				}
			};
			
			LocalBroadcastManager.getInstance(context).registerReceiver(reciver, filter);
		}
	}
	
	/**
	 * Nulling the field keeps repeated calls harmless.
	 */
	public void unRegisterReciver(){
		if(reciver != null){
			LocalBroadcastManager.getInstance(context).unregisterReceiver(reciver);
			reciver = null;
		}
	}
	
	/**
	 * A failure while closing is ignored because the image has already been decoded.
	 */
	private static void closeStream(InputStream is){
		try{
			is.close();
		}catch(IOException e){
			// nothing more to do once the image has been read
		}
	}
	
	/**
	 * Clears the board selection so the group row itself shows as selected, then re-expands the
	 * current group to redraw it.
	 */
	public void backToMenu(){
		if(adapter != null){
			adapter.setChildPosition(-1);		
			listMenu.collapseGroup(adapter.groupPosition);
			listMenu.expandGroup(adapter.groupPosition);
		}
	}
	
	
	/**
	 * Supplies rows from the cafe info's menu list and board map, and highlights the row that
	 * matches groupPosition and childPosition.
	 */
	public class ExpandableAdapter extends BaseExpandableListAdapter{
		private int groupPosition = 0;
		/**
		 * -1 means no board is chosen, so the group row carries the select marker.
		 */
		private int childPosition = -1;
		
		public void setGroupPosition(int groupPosition){
			this.groupPosition = groupPosition;
		}
		
		public void setChildPosition(int childPosition){
			this.childPosition = childPosition;
		}

		@Override
		public int getGroupCount() {
			return cafeInfo.getMenuInfoList().size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// menus with a single board show no children
			return cafeInfo.getMenuInfoList().get(groupPosition).getBoardIdxList().size() > 1 ?
					cafeInfo.getMenuInfoList().get(groupPosition).getBoardIdxList().size() : 0;
		}

		@Override
		public BeanMenu getGroup(int groupPosition) {
			return cafeInfo.getMenuInfoList().get(groupPosition);
		}

		@Override
		public BeanBoard getChild(int groupPosition, int childPosition) {
			// A child is found by taking the board index at childPosition in the menu's list and
			// looking it up in the board map.
			return cafeInfo.getBoardInfoMap().get(cafeInfo.getMenuInfoList().get(groupPosition).getBoardIdxList().get(childPosition));
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The board index is used as the child id, and hasStableIds relies on it staying the
			// same for the same board.
			return cafeInfo.getMenuInfoList().get(groupPosition).getBoardIdxList().get(childPosition);
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			View v = convertView;			
			final GroupViewHolder groupViewHolder;
			
			// Recycled rows keep their holder in the tag, so the child views are looked up only
			// once per inflated row.
			if(v == null){
				groupViewHolder = new GroupViewHolder();
				
				v = inflater.inflate(R.layout.menu_slide_group_item, parent, false);
				groupViewHolder.imgIcon = (WebImage) v.findViewById(R.id.imgIcon);
				groupViewHolder.txtMenu = (TextView) v.findViewById(R.id.txtMenu);	
				groupViewHolder.imgSelectMarker = (ImageView)v.findViewById(R.id.imgSelectMarker);
				
				v.setTag(groupViewHolder);
			}else{
				groupViewHolder = (GroupViewHolder)v.getTag();				
			}	
			
			groupViewHolder.txtMenu.setText(getGroup(groupPosition).getName());
			
			// The selected group always gets the selected text style, but its marker shows only
			// while no board is chosen.
			if(this.groupPosition == groupPosition){
				SystemUtil.setTextStyle(groupViewHolder.txtMenu, R.style.DrawerTxtItemSelected);
				
				if(childPosition < 0){
					groupViewHolder.imgSelectMarker.setVisibility(View.VISIBLE);
				}else{
					groupViewHolder.imgSelectMarker.setVisibility(View.GONE);
				}
			}else{
				SystemUtil.setTextStyle(groupViewHolder.txtMenu, R.style.DrawerTxtItem);
				groupViewHolder.imgSelectMarker.setVisibility(View.GONE);
			}
			
			ArrayList<BeanThumbnail> iconList = getGroup(groupPosition).getIcon();
			// The icon chosen is the one closest in size to the slide_menu_icon dimension; with no
			// icon list there is no thumbnail.
			BeanThumbnail thumb = iconList != null ? FandomUtil.getSimilarSizeWithView(iconList, context.getResources().getDimensionPixelSize(R.dimen.slide_menu_icon)) : null;
			if(thumb != null){
				
				// use the cached image if available, otherwise load from the url
				InputStream is = dbManager.getStream(thumb.getUrl());
				if(is != null){
					try{
						groupViewHolder.imgIcon.setImageBitmap(BitmapFactory.decodeStream(is));
					}finally{
						closeStream(is);
					}
				}else{				
					// With no stored copy, the WebImage loads the picture from its URL.
					groupViewHolder.imgIcon.load(thumb.getUrl(), true, true);
				}
				
				groupViewHolder.imgIcon.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the icon's space, so menu names stay aligned
				// across rows.
				groupViewHolder.imgIcon.setVisibility(View.INVISIBLE);
			}

			return v;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View v = convertView;			
			ChildViewHolder childViewHolder;
			
			if(v == null){
				childViewHolder = new ChildViewHolder();
				
				v = inflater.inflate(R.layout.menu_slide_child_item, parent, false);
				childViewHolder.txtBoard = (TextView) v.findViewById(R.id.txtBoard);
				childViewHolder.imgSelectMarker = (ImageView) v.findViewById(R.id.imgSelectMarker);
				
				v.setTag(childViewHolder);
			}else{
				childViewHolder = (ChildViewHolder)v.getTag();				
			}	
			
			childViewHolder.txtBoard.setText(getChild(groupPosition, childPosition).getName());
			
			// A child is highlighted only when both positions match, so a board with the same
			// child index in another group stays plain.
			if(this.groupPosition == groupPosition && this.childPosition == childPosition){
				SystemUtil.setTextStyle(childViewHolder.txtBoard, R.style.DrawerTxtSubItemSelected);
				childViewHolder.imgSelectMarker.setVisibility(View.VISIBLE);
			}else{
				SystemUtil.setTextStyle(childViewHolder.txtBoard, R.style.DrawerTxtSubItem);
				childViewHolder.imgSelectMarker.setVisibility(View.GONE);
			}
			
			return v;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {			
			return true;
		}
		
		private class GroupViewHolder{
			WebImage imgIcon;
			TextView txtMenu;
			ImageView imgSelectMarker;
		}
		
		private class ChildViewHolder{
			TextView txtBoard;        
			ImageView imgSelectMarker;
		}
		
	}
	
	public interface SlideMenuListener{
		public void onBoardClick(int position);
		public void onBoardClick(BeanBoard board, int groupPosition);
		public void onMenuClick(int position);
	}
}
