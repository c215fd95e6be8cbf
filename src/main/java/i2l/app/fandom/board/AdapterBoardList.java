/*
 * Turns a list of BeanBoard items into list rows in one of two looks chosen by the style given to
 * the constructor. getView inflates a row only when no recycled view is offered, applies the
 * style's fixed setup once, and stores the found child views in a ViewHolder tagged on the row. On
 * every call, new or recycled, setUI then binds the item's name, description and image. Both
 * getView and setUI switch on the same mStyle, so the one-time setup and the per-item binding
 * always agree.
 */
package i2l.app.fandom.board;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import common.lib.utility.ImageUtil;
import common.lib.utility.SystemUtil;
import common.lib.widget.WebImage;

import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanBoard;
import i2l.app.fandom.bean.BeanThumbnail;
import i2l.app.fandom.common.FandomConstant;
import i2l.app.fandom.common.FandomUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterBoardList extends ArrayAdapter<BeanBoard> {
	/**
	 * Gets one entry each time a row is inflated; nothing in this class reads or removes entries.
	 */
	private ArrayList<ViewHolder> mViewHolderList = new ArrayList<ViewHolder>();
	private LayoutInflater mInflater;
	/**
	 * Set once in the constructor; any value other than ORIGINAL_SCALE_IMAGE_TYPE gets the rounded
	 * look.
	 */
	private FandomConstant.BOARD_STYLE_TYPE mStyle;

	public AdapterBoardList(Context context, int resource,
			List<BeanBoard> objects, FandomConstant.BOARD_STYLE_TYPE style) {
		super(context, resource, objects);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mStyle = style;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Style setup runs only here, so a recycled row keeps the setup it was inflated with.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.board_list_item, parent,
					false);

			viewHolder = new ViewHolder();
			viewHolder.mLayoutMain = (FrameLayout) convertView
					.findViewById(R.id.mainLayout);
			viewHolder.mLayoutSelector = (FrameLayout) convertView
					.findViewById(R.id.layoutSelector);
			viewHolder.mWebImgBoard = (WebImage) convertView
					.findViewById(R.id.webImgBoard);
			viewHolder.mImgViewMask = (ImageView) convertView
					.findViewById(R.id.imgViewMask);

			viewHolder.mTxtTitle = (TextView) convertView
					.findViewById(R.id.txtName);
			viewHolder.mTxtDesc = (TextView) convertView
					.findViewById(R.id.txtDesc);

			// BOARD_STYLE_TYPE 값에 의해서 값이 설정됨.
			switch (mStyle) {
			// Zero padding plus FIT_XY with resize-like-view stretches the image to fill the view,
			// whose height setUI later sets through setHeightRatio.
			case ORIGINAL_SCALE_IMAGE_TYPE:
				viewHolder.mLayoutMain.setPadding(0, 0, 0, 0);

				if (viewHolder.mWebImgBoard != null) {
					viewHolder.mWebImgBoard
							.setScaleType(ImageView.ScaleType.FIT_XY);

					viewHolder.mWebImgBoard.setResizeLikeView(true);

					// Resources.getDrawable(int, Theme) exists only from API 21; older devices
					// need the one-argument form.
					if (Build.VERSION.SDK_INT >= 21) {
						viewHolder.mWebImgBoard
								.setDefBackground(getContext()
										.getResources()
										.getDrawable(
												R.drawable.default_img, null));
					} else {
						viewHolder.mWebImgBoard
								.setDefBackground(getContext()
										.getResources()
										.getDrawable(R.drawable.default_img));
					}
				}

				if (Build.VERSION.SDK_INT >= 21) {
					viewHolder.mLayoutSelector.setForeground(getContext()
							.getResources().getDrawable(
									R.drawable.item_selector, null));
				} else {
					viewHolder.mLayoutSelector.setForeground(getContext()
							.getResources().getDrawable(
									R.drawable.item_selector));
				}

				if (Build.VERSION.SDK_INT >= 21) {
					viewHolder.mImgViewMask.setBackground(getContext()
							.getResources().getDrawable(
									R.color.mask_selector, null));
				} else {
					viewHolder.mImgViewMask.setBackground(getContext()
							.getResources().getDrawable(
									R.color.mask_selector));
				}
				break;

			// Rounded look: the placeholder and the image corners both use the round_size
			// dimension as radius, so they match.
			default:
				if (viewHolder.mWebImgBoard != null) {
					viewHolder.mWebImgBoard.setScaleType(ImageView.ScaleType.CENTER_CROP);

					Drawable draw = ImageUtil.makeRoundDrawable(
							SystemUtil.getColor(getContext(),
									R.color.bg_default_color),
							(int)getContext().getResources().getDimension(
									R.dimen.round_size), ImageUtil.ROUND_TYPE.ALL);

					viewHolder.mWebImgBoard.setDefBackground(draw);

					viewHolder.mWebImgBoard.setRoundType(ImageUtil.ROUND_TYPE.ALL,
							(int)getContext().getResources().getDimension(
									R.dimen.round_size));
				}

				// item selector를 변경해줌.
				if (Build.VERSION.SDK_INT >= 21) {
					viewHolder.mLayoutSelector.setForeground(getContext()
							.getResources().getDrawable(
									R.drawable.item_round_selector, null));
				} else {
					viewHolder.mLayoutSelector.setForeground(getContext()
							.getResources().getDrawable(
									R.drawable.item_round_selector));
				}

				if (Build.VERSION.SDK_INT >= 21) {
					viewHolder.mImgViewMask.setBackground(getContext()
							.getResources().getDrawable(
									R.drawable.rounded_selector_press,
									null));
				} else {
					viewHolder.mImgViewMask.setBackground(getContext()
							.getResources().getDrawable(
									R.drawable.rounded_selector_press));
				}
				break;
			}

			// The tag is how the else branch finds this holder again when the view comes back as
			// convertView.
			convertView.setTag(viewHolder);
			mViewHolderList.add(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Binding runs for new and recycled rows alike, so every field that varies per item must
		// be set in setUI.
		setUI(position, viewHolder);
		return convertView;
	}

	private void setUI(int position, ViewHolder viewHolder) {
		try {
			BeanBoard info = getItem(position);

			switch (mStyle) {
			case ORIGINAL_SCALE_IMAGE_TYPE: {
				// With no image list, the text and mask show instead. INVISIBLE, unlike GONE,
				// keeps the image's space, so the row height stays 0.43 of its width, e.g. 430 for
				// a width of 1000.
				if (info.getImgIconList() == null) {
					viewHolder.mTxtTitle.setVisibility(View.VISIBLE);
					viewHolder.mTxtDesc.setVisibility(View.VISIBLE);
					viewHolder.mImgViewMask.setVisibility(View.VISIBLE);
					// image를 보이지 않도록 설정함.
					viewHolder.mWebImgBoard.setVisibility(View.INVISIBLE);
					// width 값 기준의 height 비율.
					viewHolder.mWebImgBoard.setHeightRatio(0.43);
				} else {
					viewHolder.mTxtTitle.setVisibility(View.GONE);
					viewHolder.mTxtDesc.setVisibility(View.GONE);
					viewHolder.mImgViewMask.setVisibility(View.GONE);
					viewHolder.mWebImgBoard.setVisibility(View.VISIBLE);
					// 첫 번째 image의 width 값 기준 height 비율을 사용함.
					double ratio = (double) (((BeanThumbnail) info.getImgIconList().get(0))
							.getHeight())
							/ ((BeanThumbnail) info.getImgIconList().get(0)).getWidth();
					// The ratio is the first thumbnail's height over its width, e.g. 300 over 600
					// gives 0.5. The int height is cast to double before dividing, so the fraction
					// is not cut to 0.
					viewHolder.mWebImgBoard.setHeightRatio(ratio);
					// widht값이 widget의 widht와 가장 차이가 작은 image를 사용함.
					FandomUtil.setOptimizeThumbnail(info.getImgIconList(),
							viewHolder.mWebImgBoard);
				}
				break;
			}
			default:
				// In this style the text and mask always show and the 0.43 ratio is set before the
				// branch, so rows with and without an icon keep the same height. This branch reads
				// getIconList, not getImgIconList.
				viewHolder.mTxtTitle.setVisibility(View.VISIBLE);
				viewHolder.mTxtDesc.setVisibility(View.VISIBLE);
				viewHolder.mImgViewMask.setVisibility(View.VISIBLE);
				// width 값 기준의 height 비율.
				viewHolder.mWebImgBoard.setHeightRatio(0.43);
				
				if (info.getIconList() == null) {
					// image를 보이지 않도록 설정함.
					viewHolder.mWebImgBoard.setVisibility(View.INVISIBLE);
				} else {
					// widht값이 widget의 widht와 가장 차이가 작은 image를 사용함.
					FandomUtil.setOptimizeThumbnail(info.getIconList(),
							viewHolder.mWebImgBoard);
					// image를 보이도록 설정함.
					viewHolder.mWebImgBoard.setVisibility(View.VISIBLE);
				}
				break;
			}

			viewHolder.mTxtTitle.setText(info.getName());
			viewHolder.mTxtDesc.setText(info.getDesc());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the child views found once at inflation, so binding a recycled row needs no
	 * findViewById calls.
	 */
	private class ViewHolder {
		FrameLayout mLayoutMain;
		FrameLayout mLayoutSelector;
		WebImage mWebImgBoard;
		ImageView mImgViewMask;
		TextView mTxtTitle;
		TextView mTxtDesc;
	}
}
