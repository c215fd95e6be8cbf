/*
 * Lists notice items in an ArrayAdapter and manages an open/closed state on the row at position 0.
 * getView inflates a new row only when there is no convertView, and records each new holder in
 * mViewHolderList. On the first new row, a pre-draw listener measures the row height and reports
 * it through onDecidedHeight. When the list holds more than one item, the row at position 0 shows
 * a tappable text instead of the "more" image; tapping it calls onItemOpen and then setCloseUI.
 * setOpenUI and setCloseUI switch that row directly and set listOpened, and setUI reads listOpened
 * so that rebinding keeps the same state.
 */
package i2l.app.fandom.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import common.lib.utility.CalendarUtil;

import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.listener.INoticeListListener;

import java.util.ArrayList;
import java.util.List;

public class AdapterCoverflowNoticeList extends ArrayAdapter<BeanContent> {
	private LayoutInflater mInflater = null;
	private INoticeListListener mListener;
	private int mItemHeight;
	/**
	 * Set only in the constructor, from the list size at that moment. Later changes to the list do
	 * not update it.
	 */
	private boolean itemIsSingle = false;
	private boolean listOpened = false;
	/**
	 * Holds every holder ever inflated, so setCloseUI and setOpenUI can find the row that was last
	 * bound to position 0 without going through getView.
	 */
	private ArrayList<ViewHolder> mViewHolderList = new ArrayList<ViewHolder>();

	private class ViewHolder {
		FrameLayout mLayoutSelector;
		TextView mTxtTitle;
		TextView mTxtTime;
		TextView mTxtOpen;
		ImageView mImgMore;
		/**
		 * Overwritten on each bind in setUI. Because rows are recycled, it holds the last position
		 * shown, not a fixed one.
		 */
		int mPosition;
	}

	public AdapterCoverflowNoticeList(Context context, int resource,
			List<BeanContent> objects, INoticeListListener listener) {
		super(context, resource, objects);
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mItemHeight = 0;
		this.mListener = listener;

		if (objects.size() == 1) {
			itemIsSingle = true;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BeanContent content = getItem(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.notice_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.mLayoutSelector = (FrameLayout) convertView.findViewById(R.id.layoutSelector);
			viewHolder.mTxtTitle = (TextView) convertView.findViewById(R.id.txtName);
			viewHolder.mTxtTime = (TextView) convertView.findViewById(R.id.txtTime);
			viewHolder.mTxtOpen = (TextView) convertView.findViewById(R.id.txtOpen);
			viewHolder.mImgMore = (ImageView) convertView.findViewById(R.id.imgMore);

			viewHolder.mLayoutSelector.setBackgroundColor(Color.WHITE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				viewHolder.mLayoutSelector.setForeground(getContext().getResources().getDrawable(R.drawable.item_selector, null));
			} else {
				viewHolder.mLayoutSelector.setForeground(getContext().getResources().getDrawable(R.drawable.item_selector));
			}
			// Only freshly inflated holders are added here. A recycled view reuses its tagged
			// holder, so the list holds no duplicates.
			mViewHolderList.add(viewHolder);

			// Measurement runs at most until a positive height is stored. Until then mItemHeight
			// stays 0, and each new inflate registers another listener.
			if (mItemHeight <= 0 && mListener != null) {
				checkItemHeight(viewHolder);
			}

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		setUI(position, viewHolder, content);

		return convertView;
	}

	public int getItemHeight() {
		return mItemHeight;
	}

	/**
	 * Stops at the first holder whose last-bound position is 0. Setting listOpened to true makes
	 * later binds of position 0 keep the "more" image and no click handler.
	 */
	public void setCloseUI() {
		for (ViewHolder viewHolder : mViewHolderList) {
			if (viewHolder.mPosition == 0) {
				viewHolder.mImgMore.setVisibility(View.VISIBLE);
				viewHolder.mTxtOpen.setVisibility(View.GONE);
				viewHolder.mTxtOpen.setOnClickListener(null);

				break;
			}
		}
		listOpened = true;
	}

	/**
	 * Mirrors setCloseUI: it puts the tappable text back on the position-0 row and clears
	 * listOpened, so setUI binds that row the same way afterwards.
	 */
	public void setOpenUI() {
		for (ViewHolder viewHolder : mViewHolderList) {
			if (viewHolder.mPosition == 0) {
				viewHolder.mImgMore.setVisibility(View.GONE);
				viewHolder.mTxtOpen.setVisibility(View.VISIBLE);
				viewHolder.mTxtOpen.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (mListener != null) {
							mListener.onItemOpen();
						}

						setCloseUI();
					}
				});

				break;
			}
		}
		listOpened = false;
	}

	private void checkItemHeight(final ViewHolder viewHolder) {
		ViewTreeObserver vto = viewHolder.mLayoutSelector.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			// Pre-draw fires before every frame. The listener waits until layout has given the row
			// a positive height, records it once, then removes itself so later frames do not
			// report again. Returning true lets the frame draw.
			public boolean onPreDraw() {
				if (viewHolder.mLayoutSelector.getHeight() > 0) {
					mItemHeight = viewHolder.mLayoutSelector.getHeight();
					if (mListener != null) {
						mListener.onDecidedHeight(viewHolder.mLayoutSelector.getHeight());
					}
					viewHolder.mLayoutSelector.getViewTreeObserver().removeOnPreDrawListener(this);
				}
				return true;
			}
		});
	}

	private void setUI(int position, ViewHolder viewHolder, BeanContent content) {
		viewHolder.mPosition = position;

		// A single-item list never offers the open text, whatever listOpened holds.
		if (itemIsSingle) {
			viewHolder.mImgMore.setVisibility(View.VISIBLE);
			viewHolder.mTxtOpen.setVisibility(View.GONE);
			viewHolder.mTxtOpen.setOnClickListener(null);
		} else {
			if (position == 0) {
				// Both states also set or clear the click listener, so a recycled row never keeps
				// a handler from its earlier state.
				if (listOpened) {
					viewHolder.mImgMore.setVisibility(View.VISIBLE);
					viewHolder.mTxtOpen.setVisibility(View.GONE);
					viewHolder.mTxtOpen.setOnClickListener(null);
				} else {
					viewHolder.mImgMore.setVisibility(View.GONE);
					viewHolder.mTxtOpen.setVisibility(View.VISIBLE);
					viewHolder.mTxtOpen.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (mListener != null) {
								mListener.onItemOpen();
							}
	
							setCloseUI();
						}
					});
				}
			} else {	
				viewHolder.mImgMore.setVisibility(View.VISIBLE);
				viewHolder.mTxtOpen.setVisibility(View.GONE);
				viewHolder.mTxtOpen.setOnClickListener(null);
			}
		}

		viewHolder.mTxtTitle.setText(content.getTitle());
		viewHolder.mTxtTime.setText(CalendarUtil.getPubDate(getContext(), content.getTime()));
	}
}
