/*
 * Backs a list of upload entries with editable rows: each entry's type picks one of four row
 * layouts, getView inflates or recycles a row, and a set*UI method binds it. Text typed into a row
 * flows back into its UploadListItem through watchers that hold the row's current position, and
 * the bind methods mute those watchers while they fill the fields. Close buttons carry their
 * position as a tag, and one shared listener removes that entry. Photo loads and video thumbnails
 * share one LRU bitmap cache keyed by file path.
 */
package i2l.app.fandom.content.extra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import common.lib.utility.SystemUtil;
import common.lib.utility.Util;
import common.lib.utility.ViewUtil;
import common.lib.widget.LocalImage;

import i2l.app.fandom.R;
import i2l.app.fandom.common.FandomConstant;

import java.util.List;

public class AdapterUploadContents extends ArrayAdapter<UploadListItem> {
	private LayoutInflater mInflater;
	private LruCache<String, Bitmap> mMemoryCache;

	/**
	 * Shared by every close button; the tag read here is the position written by setTxtUI or
	 * setYoutubeUI at the last bind, so it names the entry that row currently shows.
	 */
	private View.OnClickListener mCloseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 아이템 제거
			AdapterUploadContents.this.remove(getItem((Integer) v.getTag()));
			notifyDataSetChanged();
		}
	};

	public AdapterUploadContents(Context context, int resource,
			List<UploadListItem> objects) {
		// The resource argument is not passed on; -1 is given because getView inflates every row
		// itself, so ArrayAdapter's own layout path is never used.
		super(context, -1, objects);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Sizes are in kilobytes on both sides: with a 64 MB heap, maxMemory is 65536 KB and the
		// cache holds 8192 KB, so a 400x300 ARGB_8888 bitmap (480000 bytes) counts as 468.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	@Override
	public int getItemViewType(int position) {
		// The returned ids must stay in 0..3 to match getViewTypeCount, and they keep recycling
		// within one layout, so the holder cast in each getView branch meets the holder class it
		// expects.
		switch (getItem(position).getType()) {
		case TITLE:
		case TEXT:
			return 0;
		case PHOTO:
		case VIDEO:
			return 1;
		case TEXT_DESC:
			return 2;
		case YOUTUBE:
			return 3;
		}

		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@SuppressLint("CutPasteId")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Casting the context requires the adapter to be built with an Activity; any focused
		// EditText loses focus before a row is bound.
		View focus = ((Activity) getContext()).getCurrentFocus();
		if (focus != null && focus instanceof EditText) {
			SystemUtil.editTextClearFocus(getContext(), (EditText) focus);
		}

		switch (getItem(position).getType()) {
		case TITLE:
		case TEXT: {
			ViewHolderText holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.upload_text_item,
						parent, false);
				holder = new ViewHolderText();
				holder.mLayoutTop = (RelativeLayout)convertView.findViewById(R.id.layoutTop);
				holder.mEditTxtTitle = (EditText) convertView
						.findViewById(R.id.editTxtTitle);
				holder.mImgDivider = (ImageView) convertView
						.findViewById(R.id.imgDivider);
				holder.mEditTxtDesc = (EditText) convertView
						.findViewById(R.id.editTxtDesc);
				holder.mBtnClose = (ImageView) convertView
						.findViewById(R.id.btnClose);
				// Each holder owns its watchers for life; only their position and active flag
				// change between binds.
				holder.mTitleWatcher = new MutableTxtWatcher(true);
				holder.mDescWatcher = new MutableTxtWatcher(false);

				// Every editable field gets the same emoticon filter from Util, applied once at
				// inflation rather than on each bind.
				holder.mEditTxtTitle
						.setFilters(new InputFilter[] { Util
								.getInvalidEmoticonFilter() });
				holder.mEditTxtDesc.setFilters(new InputFilter[] { Util
						.getInvalidEmoticonFilter() });

				holder.mEditTxtTitle.addTextChangedListener(holder.mTitleWatcher);
				holder.mEditTxtDesc.addTextChangedListener(holder.mDescWatcher);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderText) convertView.getTag();
			}

			setTxtUI(position, holder);
		}
			break;
		case PHOTO:
		case VIDEO: {
			ViewHolderMedia holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.upload_media_item,
						parent, false);
				holder = new ViewHolderMedia();
				holder.mLayoutTop = (RelativeLayout)convertView.findViewById(R.id.layoutTop);
				holder.mEditTxtTitle = (EditText) convertView
						.findViewById(R.id.editTxtTitle);
				holder.mEditTxtDesc = (EditText) convertView
						.findViewById(R.id.editTxtDesc);
				holder.mBtnClose = (ImageView) convertView
						.findViewById(R.id.btnClose);
				holder.mImg = (LocalImage) convertView.findViewById(R.id.img);
				holder.mTitleWatcher = new MutableTxtWatcher(true);
				holder.mDescWatcher = new MutableTxtWatcher(false);

				holder.mEditTxtTitle
						.setFilters(new InputFilter[] { Util
								.getInvalidEmoticonFilter() });
				holder.mEditTxtDesc.setFilters(new InputFilter[] { Util
						.getInvalidEmoticonFilter() });

				holder.mEditTxtTitle.addTextChangedListener(holder.mTitleWatcher);
				holder.mEditTxtDesc.addTextChangedListener(holder.mDescWatcher);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderMedia) convertView.getTag();
			}

			setMediaUI(position, holder);
		}
			break;
		case YOUTUBE: {
			ViewHolderYoutube holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.upload_youtube_item,
						parent, false);
				holder = new ViewHolderYoutube();
				holder.mLayoutTop = (RelativeLayout)convertView.findViewById(R.id.layoutTop);
				holder.mEditTxtTag = (EditText) convertView
						.findViewById(R.id.editTxtTag);
				holder.mBtnClose = (ImageView) convertView
						.findViewById(R.id.btnClose);
				holder.mTagWatcher = new MutableTagWatcher();

				holder.mEditTxtTag.setFilters(new InputFilter[] { Util
						.getInvalidEmoticonFilter() });
				holder.mEditTxtTag.addTextChangedListener(holder.mTagWatcher);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderYoutube) convertView.getTag();
			}

			setYoutubeUI(position, holder);
		}
			break;
		case TEXT_DESC: {
			ViewHolderTextDesc holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.upload_text_desc_item,
						parent, false);
				// The TEXT_DESC layout has no title, divider or close button, so only the fields
				// of the base ViewHolderTextDesc are filled here.
				holder = new ViewHolderText();
				holder.mLayoutTop = (RelativeLayout)convertView.findViewById(R.id.layoutTop);
				holder.mEditTxtDesc = (EditText) convertView
						.findViewById(R.id.editTxtDesc);
				holder.mDescWatcher = new MutableTxtWatcher(false);

				holder.mEditTxtDesc.setFilters(new InputFilter[] { Util
						.getInvalidEmoticonFilter() });

				holder.mEditTxtDesc.addTextChangedListener(holder.mDescWatcher);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderText) convertView.getTag();
			}

			setTxtDescUI(position, holder);
		}
			break;
		}

		return convertView;
	}

	/**
	 * Writes a field's trimmed text into the entry at mPosition, into the title when isTitle is
	 * set and the description otherwise.
	 */
	public class MutableTxtWatcher implements TextWatcher {
		private int mPosition;
		/**
		 * Starts false, so nothing is written before the first bind sets a position.
		 */
		private boolean mActivie;
		private boolean isTitle;

		public MutableTxtWatcher(boolean isTitle) {
			this.isTitle = isTitle;
		}

		public void setPosition(int position) {
			mPosition = position;
		}

		public void setActivie(boolean active) {
			mActivie = active;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Skipping while inactive keeps the bind's own setText from being stored as a user
			// edit.
			if (!mActivie) {
				return;
			}

			if (isTitle) {
				getItem(mPosition).setTitle(s.toString().trim());
			} else {
				getItem(mPosition).setDesc(s.toString().trim());
			}
		}
	}

	/**
	 * Stores the trimmed text of the YouTube row's field as the entry's path, which setYoutubeUI
	 * reads back for display.
	 */
	public class MutableTagWatcher implements TextWatcher {
		private int mPosition;
		private boolean mActivie;

		public void setPosition(int position) {
			mPosition = position;
		}

		public void setActivie(boolean active) {
			mActivie = active;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!mActivie) {
				return;
			}

			getItem(mPosition).setPath(s.toString().trim());
		}
	}

	/**
	 * Holder classes nest by layout: TextDesc has the description field, Text adds title, divider
	 * and close button, Media adds the image; the YouTube holder stands apart.
	 */
	public class ViewHolderTextDesc {
		RelativeLayout mLayoutTop;
		EditText mEditTxtDesc;
		MutableTxtWatcher mDescWatcher;
	}

	public class ViewHolderText extends ViewHolderTextDesc {
		EditText mEditTxtTitle;
		ImageView mImgDivider;
		ImageView mBtnClose;
		MutableTxtWatcher mTitleWatcher;
	}

	public class ViewHolderMedia extends ViewHolderText {
		LocalImage mImg;
	}

	public class ViewHolderYoutube {
		RelativeLayout mLayoutTop;
		EditText mEditTxtTag;
		ImageView mBtnClose;
		MutableTagWatcher mTagWatcher;
	}

	/**
	 * The order matters: setText fires afterTextChanged, so the watcher is muted first and gets
	 * its new position only afterward. If a holder recycled from position 3 to 7 stayed active,
	 * entry 3's description would be overwritten with entry 7's.
	 */
	private void setTxtDescUI(int position, ViewHolderTextDesc holder) {
		UploadListItem item = getItem(position);

		holder.mDescWatcher.setActivie(false);
		holder.mEditTxtDesc.clearFocus();
		holder.mEditTxtDesc.setText(Util.IsEmpty(item.getDesc()));
		holder.mDescWatcher.setPosition(position);
		holder.mDescWatcher.setActivie(true);
	}

	private void setTxtUI(int position, ViewHolderText holder) {
		setTxtDescUI(position, holder);
		UploadListItem item = getItem(position);

		// TITLE rows hide the close button and drop its listener, so the title entry cannot be
		// removed from the list.
		if (item.getType() == FandomConstant.UPLOAD_LIST_TYPE.TITLE) {
			if (holder.mBtnClose != null) {
				holder.mBtnClose.setVisibility(View.GONE);
				holder.mBtnClose.setOnClickListener(null);
			}
		} else {
			if (holder.mBtnClose != null) {
				holder.mBtnClose.setVisibility(View.VISIBLE);
				holder.mBtnClose.setTag(position);
				holder.mBtnClose.setOnClickListener(mCloseClickListener);
			}
		}

		// Same mute, set, reposition, unmute order as setTxtDescUI, for the title watcher.
		holder.mTitleWatcher.setActivie(false);
		holder.mEditTxtTitle.clearFocus();
		holder.mEditTxtTitle.setText(Util.IsEmpty(item.getTitle()));
		holder.mTitleWatcher.setPosition(position);
		holder.mTitleWatcher.setActivie(true);
	}

	private void setMediaUI(int position, ViewHolderMedia holder) {
		setTxtUI(position, holder);
		UploadListItem item = getItem(position);

		if (item.getType() == FandomConstant.UPLOAD_LIST_TYPE.PHOTO) {
			// Photo decoding is handed to LocalImage with the shared cache and a default drawable.
			holder.mImg.load(item.getPath(), R.drawable.default_img, new FrameLayout.LayoutParams(0, 0), mMemoryCache);
		} else {
			// A blank path only cancels a photo load left from this holder's last bind.
			holder.mImg.load(null, -1, null, mMemoryCache);
			Bitmap bmp;
			// Video thumbnails are cached under the file path; a failed extraction is not cached,
			// so it is retried on the next bind.
			if (mMemoryCache.get(item.getPath()) != null) {
				bmp = mMemoryCache.get(item.getPath());
			} else {
				bmp = ThumbnailUtils.createVideoThumbnail(item.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
				if (bmp != null) {
					mMemoryCache.put(item.getPath(), bmp);
				}
			}

			// The image view is resized to the thumbnail's proportions, or to fixed 500 by 300
			// proportions around the default drawable when no thumbnail could be made.
			if (bmp != null) {
				holder.mImg.setImageBitmap(bmp);
				ViewUtil.resizeRatioView(bmp.getWidth(), bmp.getHeight(), holder.mImg, new FrameLayout.LayoutParams(0, 0));
			} else {
				holder.mImg.setImageResource(R.drawable.default_img);
				ViewUtil.resizeRatioView(500, 300, holder.mImg, new FrameLayout.LayoutParams(0, 0));
			}
		}
	}

	private void setYoutubeUI(int position, ViewHolderYoutube holder) {
		UploadListItem item = getItem(position);

		// YouTube rows always show the close button, tagged with the current position for
		// mCloseClickListener.
		if (holder.mBtnClose != null) {
			holder.mBtnClose.setVisibility(View.VISIBLE);
			holder.mBtnClose.setTag(position);
			holder.mBtnClose.setOnClickListener(mCloseClickListener);
		}
		// Mutes the tag watcher while the stored path is shown, so the rebinding text is not
		// written to the entry this holder showed before.
		holder.mTagWatcher.setActivie(false);
		holder.mEditTxtTag.clearFocus();
		holder.mEditTxtTag.setText(Util.IsEmpty(item.getPath()));
		holder.mTagWatcher.setPosition(position);
		holder.mTagWatcher.setActivie(true);
	}
}
