/*
 * Binds a RecyclerView that can have one header at position 0, followed by one row per event.
 * Every adapter position is shifted by mHeaderCount to find its entry in mDataList. Each event row
 * shows a thumbnail, with its height taken from the first thumbnail's proportions. An overlay is
 * chosen by comparing the current time with the schedule start and end dates: not yet started,
 * running with a countdown, or finished. Event holders are kept in a list so that destroyView can
 * cancel their image downloads.
 */
package i2l.app.fandom.content;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.lib.utility.CalendarUtil;
import common.lib.utility.Util;
import common.lib.widget.WebImage;

import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.bean.BeanThumbnail;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.listener.IRecyclerItemClickListener;

import java.util.ArrayList;

public class AdapterEvent extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	private View mHeaderView = null;	
	private ArrayList<BeanContent> mDataList = null;
	private Context mContext = null;	
	private IRecyclerItemClickListener mItemClickListener = null;
	/**
	 * Either 0 or 1. It is set once from whether a header view was passed in.
	 */
	private int mHeaderCount = 0;
	/**
	 * Filled in onCreateViewHolder and emptied by destroyView.
	 */
	private ArrayList<EventViewHolder> mEventViewHolderList = null;
	
	private final class VIEW_TYPES {
		public static final int HEADER = 0;
		public static final int EVENT = 1;
	}
	
	public final class EventViewHolder extends RecyclerView.ViewHolder {	
		FrameLayout layoutEventItem;
		WebImage webImgCtThumb;
		FrameLayout layoutEventEndTime;
		ImageView imgEventRemain;
		TextView txtEndTime;
		LinearLayout layoutEventEnd;
		ImageView imgEventNotice;
		TextView txtEventNotice;
		
			public EventViewHolder(View itemView) {
				super(itemView);
				layoutEventItem = (FrameLayout) itemView.findViewById(R.id.layoutEventItem);
				webImgCtThumb = (WebImage) itemView.findViewById(R.id.webImgCtThumb);
				layoutEventEndTime = (FrameLayout) itemView.findViewById(R.id.layoutEventEndTime);
				imgEventRemain = (ImageView) itemView.findViewById(R.id.imgEventRemain);
				txtEndTime = (TextView) itemView.findViewById(R.id.txtEndTime);				
				layoutEventEnd = (LinearLayout) itemView.findViewById(R.id.layoutEventEnd);
				imgEventNotice = (ImageView) itemView.findViewById(R.id.imgEventNotice);
				txtEventNotice = (TextView) itemView.findViewById(R.id.txtEventNotice);

				webImgCtThumb.setResizeLikeView(true);
			}
	}	

	public final class HeaderViewHolder extends RecyclerView.ViewHolder {
		private View headerView;

		public HeaderViewHolder(View itemView) {
			super(itemView);
            headerView = itemView;
            // The header stretches to the full width and wraps its height, whatever layout params
            // it arrived with.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            this.headerView.setLayoutParams(params);
		}		
	}

	public AdapterEvent (Context context, ArrayList<BeanContent> dataList, IRecyclerItemClickListener listener, View headerView) {
		this.mDataList = dataList;	
		this.mContext = context;		
		this.mItemClickListener = listener;
		this.mHeaderView = headerView;
		
		if (mHeaderView != null) {
			this.mHeaderCount = 1;
		} else {
			this.mHeaderCount = 0;
		}
		mEventViewHolderList = new ArrayList<EventViewHolder>();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;

		if(viewType == VIEW_TYPES.HEADER) {
			// The same header view instance backs every header holder that is created.
			holder = new HeaderViewHolder(mHeaderView);
		} else if(viewType == VIEW_TYPES.EVENT) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_event_list_item, parent, false);
			holder = new EventViewHolder(v);
			// The row view itself goes to the listener. The listener is called without a null
			// check, so one must be supplied for event rows.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mItemClickListener.onItemClick(v);
				}
			});
			
			mEventViewHolderList.add((EventViewHolder) holder);
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		// The header needs no binding; its content belongs to whoever built mHeaderView.
		if(getItemViewType(position) == VIEW_TYPES.HEADER) {
			//header view.
		} else {
			BeanContent contents = getData(position);
			if(getItemViewType(position) == VIEW_TYPES.EVENT) {
				EventViewHolder eventViewHolder = ((EventViewHolder) holder);

				// Events without a thumbnail list are collapsed to height 0 and GONE so they take
				// no space. A recycled row gets full-width params and VISIBLE back when it is
				// bound to an event that has thumbnails.
				if (contents.getThumbnailList() != null) {
					eventViewHolder.layoutEventItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					eventViewHolder.layoutEventItem.setVisibility(View.VISIBLE);

					// Height divided by width of the first thumbnail. For example, a 600 by 800
					// thumbnail gives a ratio of 0.75, so the image is drawn three quarters as
					// tall as it is wide.
					float ratio = (float) ((BeanThumbnail) contents.getThumbnailList().get(0)).getHeight() / (float) ((BeanThumbnail) contents.getThumbnailList().get(0)).getWidth();					
					eventViewHolder.webImgCtThumb.setHeightRatio(ratio);
					
					FandomUtil.setOptimizeThumbnail(contents.getThumbnailList(), eventViewHolder.webImgCtThumb, R.drawable.default_img);
					setEventRemainTime(eventViewHolder, contents);
				} else {
					eventViewHolder.layoutEventItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
					eventViewHolder.layoutEventItem.setVisibility(View.GONE);
				}
			} 
		}		
	}	

	@Override
	public int getItemViewType(int position) {
		// With a header, only position 0 is HEADER. Without one, every position is EVENT.
		if(mHeaderCount > 0) {
			return (position == 0) ? VIEW_TYPES.HEADER : VIEW_TYPES.EVENT;
		}

		return VIEW_TYPES.EVENT;
	}

	@Override
	public int getItemCount() {
		// For example, 5 events plus a header gives 6 positions.
		return mDataList.size() + mHeaderCount;
	}
	
	private BeanContent getData(int position) {
		// Adapter position 1 maps to list index 0 when there is a header, and position 0 maps to
		// index 0 when there is none.
		return mDataList.get(position - mHeaderCount);
	}

	public void setEventRemainTime(EventViewHolder viewHolder, BeanContent contents) {
		// Picks exactly one of three overlay states: start still ahead, end still ahead, or
		// finished. Each branch sets both layouts' visibility, so a recycled row never shows two
		// overlays.
		try{
			long currentTime = CalendarUtil.getCurrentTime();
			// A negative difference means the event has not started yet. This uses a translucent
			// light overlay and a start message built from the time remaining until start.
			if(currentTime - CalendarUtil.getGMTTime(contents.getScheduleStartDate()) < 0) {
				viewHolder.layoutEventEndTime.setVisibility(View.GONE);
				viewHolder.layoutEventEnd.setVisibility(View.VISIBLE);			
				viewHolder.layoutEventEnd.setBackgroundColor(Color.parseColor("#AAFFFFFF"));
				viewHolder.imgEventNotice.setImageResource(R.drawable.icon_start_event);
				viewHolder.txtEventNotice.setText(mContext.getResources().getString(R.string.start_event, CalendarUtil.getTimeRemain(mContext, contents.getScheduleStartDate())));
				viewHolder.txtEventNotice.setTextColor(Color.parseColor("#283439"));
			} else if(CalendarUtil.getGMTTime(contents.getScheduleEndDate()) - currentTime > 0) {
				viewHolder.layoutEventEndTime.setVisibility(View.VISIBLE);
				viewHolder.layoutEventEnd.setVisibility(View.GONE);
				// Recomputed with a fresh current time rather than reusing currentTime, so the
				// value can differ slightly from the one used in the test.
				long remainTime = CalendarUtil.getGMTTime(contents.getScheduleEndDate()) - CalendarUtil.getCurrentTime();
				// Whole days by integer division. Hours count total hours, not hours within the
				// day, but they are shown only when day is 0, so they stay under 24.
				int day = (int) (remainTime / (1000 * 60 * 60 * 24)); 
				int hours = (int)(remainTime / (1000 * 60 * 60));
				// The remainder after whole hours, given in whole minutes.
				int minutes = (int)(remainTime % (1000 * 60 * 60) / (1000 * 60));
				Util.log(day + ", " + hours + ", "+ minutes);

				// e.g. 90,061,000 ms remaining gives day 1 and "D-1day"; 5,400,000 ms gives day 0,
				// hours 1, minutes 30 and "-01:30". Under one minute the second branch shows
				// "-00:00".
				if(day > 0) {
					viewHolder.imgEventRemain.setImageResource(R.drawable.icon_event_end_time);
					viewHolder.txtEndTime.setText(new StringBuffer().append(String.format("D-%dday", day)));
				} else {
					viewHolder.imgEventRemain.setImageResource(R.drawable.icon_event_end_time);
					viewHolder.txtEndTime.setText(new StringBuffer().append(String.format("-%02d:%02d", hours, minutes)));
				}	
			} else {
				viewHolder.layoutEventEndTime.setVisibility(View.GONE);
				viewHolder.layoutEventEnd.setVisibility(View.VISIBLE);			
				viewHolder.layoutEventEnd.setBackgroundColor(Color.parseColor("#AA000000"));
				viewHolder.imgEventNotice.setImageResource(R.drawable.icon_end_event);
				viewHolder.txtEventNotice.setText(R.string.finish_event);
				viewHolder.txtEventNotice.setTextColor(Color.parseColor("#FFDD32"));
			}

		}catch(Exception e){
			e.printStackTrace();
			viewHolder.layoutEventEndTime.setVisibility(View.GONE);
			viewHolder.layoutEventEnd.setVisibility(View.GONE);			
		}
	}
	
	/**
	 * Cancels pending downloads on every event holder ever created, then forgets them. Holders
	 * created after this call are tracked again.
	 */
	public void destroyView() {				
		if (mEventViewHolderList != null && mEventViewHolderList.size() > 0) {
			for (EventViewHolder holder : mEventViewHolderList) {				
				holder.webImgCtThumb.cancelDownload();				
			}			
		}
		mEventViewHolderList.clear();
	}
}
