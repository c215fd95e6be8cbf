/*
 * Binds a RecyclerView with an optional parallax header at position 0, followed by one row per
 * scheduled item. Adapter positions are shifted by mHeaderCount to index mDataList. Each row shows
 * the start date's day of month and weekday, the title, the description, a multipart icon, and
 * like and comment counts. The like and comment sections are shown or hidden once, when each
 * holder is created, from flags passed to the constructor.
 */
package i2l.app.fandom.content;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.lib.utility.SystemUtil;
import common.lib.utility.Util;
import common.lib.viewcontroller.ParallaxHeaderViewController;

import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.listener.IRecyclerItemClickListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AdapterSchedule extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	
	/**
	 * These values differ from the other adapters' constants; only comparisons within this class
	 * depend on them.
	 */
	public final class VIEW_TYPES {
		public static final int HEADER = 1;
		public static final int SCHEDULE = 2;
	}
	
	private ParallaxHeaderViewController mHeaderViewController;
	private ArrayList<BeanContent> mDataList = null;
	private Context mContext = null;	
	private IRecyclerItemClickListener mItemClickListener = null;
	private int mHeaderCount = 0;
	private boolean mShowLike;
	private boolean mShowComment ;
	
	public final class ScheduleViewHolder extends RecyclerView.ViewHolder {		
		
		TextView mTxtDay;
		TextView mTxtWeek;
		TextView mTxtTitle;
		TextView mTxtDesc;
		ImageView mImgMultipart;
		LinearLayout mLayoutLike;
		TextView mTxtLikeCount;
		LinearLayout mLayoutComment;
		TextView mTxtCommentCount;
		
		public ScheduleViewHolder(View itemView) {
			super(itemView);		
		
			mTxtDay = (TextView) itemView.findViewById(R.id.txtDay);
			mTxtWeek = (TextView) itemView.findViewById(R.id.txtWeek);
			mTxtTitle = (TextView) itemView.findViewById(R.id.txtName);
			mTxtDesc = (TextView) itemView.findViewById(R.id.txtDesc);
			mImgMultipart = (ImageView) itemView.findViewById(R.id.imgMultipart);
			mLayoutLike = (LinearLayout) itemView.findViewById(R.id.layoutLike);
			mTxtLikeCount = (TextView) itemView.findViewById(R.id.txtLikeCount);
			mLayoutComment = (LinearLayout) itemView.findViewById(R.id.layoutComment);
			mTxtCommentCount = (TextView) itemView.findViewById(R.id.txtCommentCount);
			
			// Reads the adapter's flags at holder creation. onBindViewHolder never touches this
			// visibility, so it stays fixed for the holder's lifetime. The null checks let layouts
			// without these sections inflate without error.
			if (mLayoutLike != null) {
				if (mShowLike) {
					mLayoutLike.setVisibility(View.VISIBLE);
				}else {
					mLayoutLike.setVisibility(View.GONE);
				}
			}
			
			if (mLayoutComment != null) {
				if (mShowComment) {
					mLayoutComment.setVisibility(View.VISIBLE);
				}else {
					mLayoutComment.setVisibility(View.GONE);
				}
			}
		}	
	}	

	public final class HeaderViewHolder extends RecyclerView.ViewHolder {
		private ParallaxHeaderViewController.CustomRelativeWrapper headerView;

		public HeaderViewHolder(View itemView) {
			super(itemView);
            // The cast requires the custom header to be a CustomRelativeWrapper, otherwise a
            // ClassCastException is thrown. The params make it full width with wrapped height.
            headerView = (ParallaxHeaderViewController.CustomRelativeWrapper) itemView;
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            this.headerView.setLayoutParams(params);            
		}		
	}

	public AdapterSchedule (Context context, ArrayList<BeanContent> dataList, boolean showLike, boolean showComment, IRecyclerItemClickListener listener, ParallaxHeaderViewController headerView) {
		this.mDataList = dataList;
		this.mContext = context;		
		this.mItemClickListener = listener;		
		this.mHeaderViewController = headerView;
		
		// A header exists only when both the controller and its custom header are present. So when
		// HEADER is requested in onCreateViewHolder, the controller is non-null.
		if (mHeaderViewController != null && mHeaderViewController.getCustomHeader() != null) {
			mHeaderCount = 1;
		} else {
			mHeaderCount = 0;
		}
		
		this.mShowLike = showLike;
		this.mShowComment = showComment;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;

		if(viewType == VIEW_TYPES.HEADER) {
			holder = new HeaderViewHolder(mHeaderViewController.getCustomHeader());
		} else if(viewType == VIEW_TYPES.SCHEDULE) {

			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_schedule_list_item, parent, false);
			holder = new ScheduleViewHolder(v);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is called without a null check and receives the row view.
					mItemClickListener.onItemClick(v);
				}
			});
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		if(getItemViewType(position) == VIEW_TYPES.HEADER) {
			//header view.
		} else {
			BeanContent contents = getData(position);
			if(getItemViewType(position) == VIEW_TYPES.SCHEDULE) {
				ScheduleViewHolder scheduleViewHolder = ((ScheduleViewHolder) holder);

				FandomUtil.setMultipartTypeImg(contents.getParts(), scheduleViewHolder.mImgMultipart);				
				setDateUI(contents.getScheduleStartDate(), scheduleViewHolder.mTxtDay, scheduleViewHolder.mTxtWeek);				
				scheduleViewHolder.mTxtTitle.setText(contents.getTitle());				
				scheduleViewHolder.mTxtDesc.setText(contents.getDesc());
				
				// Counts are always written, even when their sections are hidden, so toggling
				// visibility needs no rebind.
				scheduleViewHolder.mTxtLikeCount.setText(Integer.toString(contents.getLike()));
				scheduleViewHolder.mTxtCommentCount.setText(Integer.toString(contents.getComment()));

			} 
		}		
	}
	
	private void setDateUI(String txtDate, TextView textDay, TextView textWeek) {
		// The default colours are reset on every bind because a recycled row may still carry the
		// Sunday colours from an earlier item.
		textDay.setTextColor(Color.parseColor("#383837"));
		textWeek.setTextColor(Color.parseColor("#B3B3B3"));
		// When the date is judged empty, the weekday shows a dash and the day number is hidden.
		if (Util.IsEmpty(txtDate).equals("")) {
			textWeek.setText("-");
			textDay.setVisibility(View.GONE);
		}else {
			textDay.setVisibility(View.VISIBLE);
			// Expects a pattern with seconds and a zone offset; any other shape falls into the
			// ParseException branch. A new formatter is built on each call.
			DateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);

			try {
				Date date = dateFormate.parse(txtDate);
				// The default Calendar uses the device time zone, so the day and weekday shown can
				// differ from the zone written in the string.
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);

				// The day is not zero-padded, so the 5th shows as "5".
				textDay.setText(String.format("%d", cal.get(Calendar.DAY_OF_MONTH)));

				// The weekday array is indexed with Sunday at 0 and Monday to Saturday at 1 to 6.
				// Only Sunday also changes the text colours.
				switch(cal.get(Calendar.DAY_OF_WEEK)) {
				case Calendar.MONDAY:
					textWeek.setText(mContext.getApplicationContext().getResources().getStringArray(R.array.dayOfWeek)[1]);
					break;
				case Calendar.TUESDAY:
					textWeek.setText(mContext.getApplicationContext().getResources().getStringArray(R.array.dayOfWeek)[2]);
					break;
				case Calendar.WEDNESDAY:
					textWeek.setText(mContext.getApplicationContext().getResources().getStringArray(R.array.dayOfWeek)[3]);
					break;
				case Calendar.THURSDAY:
					textWeek.setText(mContext.getApplicationContext().getResources().getStringArray(R.array.dayOfWeek)[4]);
					break;
				case Calendar.FRIDAY:
					textWeek.setText(mContext.getApplicationContext().getResources().getStringArray(R.array.dayOfWeek)[5]);
					break;
				case Calendar.SATURDAY:
					textWeek.setText(mContext.getApplicationContext().getResources().getStringArray(R.array.dayOfWeek)[6]);                    
					break;
				case Calendar.SUNDAY:
					textWeek.setText(mContext.getApplicationContext().getResources().getStringArray(R.array.dayOfWeek)[0]);
					textWeek.setTextColor(Color.parseColor("#E79393"));
					textDay.setTextColor(SystemUtil.getColor(mContext , android.R.color.holo_red_light));

					break;
				default:
					break;
				}
			} catch (ParseException e) {
				e.printStackTrace();
				textDay.setVisibility(View.GONE);
				textWeek.setText("-");

			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		// With a header, only position 0 is HEADER. Without one, every position is SCHEDULE.
		if(mHeaderCount > 0) {
			return (position == 0) ? VIEW_TYPES.HEADER : VIEW_TYPES.SCHEDULE;
		}

		return VIEW_TYPES.SCHEDULE;
	}

	@Override
	public int getItemCount() {
		// For example, 5 items plus a header gives 6 positions.
		return mDataList.size() + mHeaderCount;
	}
	
	private BeanContent getData(int position) {
		// Adapter position 1 maps to list index 0 when there is a header.
		return mDataList.get(position - mHeaderCount);
	}
}
