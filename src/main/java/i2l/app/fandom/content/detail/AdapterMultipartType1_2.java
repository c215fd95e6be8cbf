/*
 * Drives a RecyclerView that shows an optional header view above a list of multipart content
 * items, each drawn with the layout that matches its type. Adapter positions map to list indexes
 * by subtracting the header count, so position 0 is the header whenever one was supplied. The view
 * type picks the layout and holder type, and the matching set...UI method fills it. Every set...UI
 * method shows the title, the description and the divider between them, then adds type-specific
 * content: an HLS stream URL for video and audio, a thumbnail, a map location, a YouTube id or a
 * link target. Tapping an image opens a slide viewer over all image parts, and tapping a link
 * opens its URL.
 */
package i2l.app.fandom.content.detail;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import common.lib.utility.SystemUtil;
import common.lib.utility.Util;

import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanData;
import i2l.app.fandom.bean.BeanMultipart;
import i2l.app.fandom.bean.BeanMultipartDataImage;
import i2l.app.fandom.bean.BeanMultipartDataLink;
import i2l.app.fandom.bean.BeanMultipartDataMap;
import i2l.app.fandom.bean.BeanMultipartDataMedia;
import i2l.app.fandom.bean.BeanMultipartDataYoutube;
import i2l.app.fandom.bean.BeanThumbnail;
import i2l.app.fandom.common.FandomConstant;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.inheritance.AdapterContentsMultipart;

import java.util.ArrayList;
import java.util.List;

/**
 * 멀티파트 레이아웃 타입 1-2의 Adapter
 *
 */
public class AdapterMultipartType1_2 extends AdapterContentsMultipart {

	/**
	 * Parts to display, in order; list index = adapter position - mHeaderCount.
	 */
	private List<BeanMultipart> mMultipartList;
	private Context mContext;
	/**
	 * Supplied by the caller and reused as-is for the single header row; may be null, in which
	 * case no header row exists.
	 */
	private View mHeaderView;
	/**
	 * Either 0 or 1, fixed in the constructor from whether a header view was given; it offsets
	 * every position-to-index lookup.
	 */
	private int mHeaderCount;
	/**
	 * Title and description of the whole content, run through Util.IsEmpty; they are copied into
	 * every audio holder alongside the part's own title and description.
	 */
	private String mTitle;
	private String mDesc;

	public AdapterMultipartType1_2(Context context, List<BeanMultipart> objects, String title, String desc, View headerView) {
		super(context);
		mContext = context;
		mTitle = Util.IsEmpty(title);
		mDesc = Util.IsEmpty(desc);

		mMultipartList = objects;
		mHeaderView = headerView;
		if (mHeaderView == null) {
			mHeaderCount = 0;
		} else {
			mHeaderCount = 1;
		}
	}

	/**
	 * Inflates the layout for the given view type, with parent passed but not attached. A view
	 * type matching none of the branches leaves holder null, and null is returned.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateMultipartViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		if (viewType == VIEW_TYPES.HEADER) {
			holder = new HeaderViewHolder(mHeaderView);
		} else {
			if (viewType == FandomConstant.MULTIPART_TYPE.VIDEO.value()) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_detail_multipart_video, parent, false);
				holder = new VideoViewHolder(view);
			} else if (viewType == FandomConstant.MULTIPART_TYPE.AUDIO.value()) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_detail_multipart_audio, parent, false);
				holder = new AudioViewHolder(view);
			} else if (viewType == FandomConstant.MULTIPART_TYPE.IMAGE.value()) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_detail_multipart_image, parent, false);
				holder = new ImageViewHolder(view);
			} else if (viewType == FandomConstant.MULTIPART_TYPE.TEXT.value()) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_detail_multipart_text, parent, false);
				holder = new TextViewHolder(view);
			} else if (viewType == FandomConstant.MULTIPART_TYPE.LINK.value()) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_detail_multipart_link, parent, false);
				holder = new LinkViewHolder(view);
			} else if (viewType == FandomConstant.MULTIPART_TYPE.MAP.value()) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_detail_multipart_map, parent, false);
				holder = new MapViewHolder(view);
			} else if (viewType == FandomConstant.MULTIPART_TYPE.YOUTUBE.value()){
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_detail_multipart_youtube, parent, false);
				holder = new YoutubeViewHolder(view);
			}
		}
		return holder;
	}

	/**
	 * The casts in each case rely on onCreateMultipartViewHolder having built the matching holder
	 * class for the same view type, since both read it from getItemViewType.
	 */
	@Override
	public void onBindMultipartViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The header view arrives fully built, so nothing is bound for it.
		if (getItemViewType(position)== VIEW_TYPES.HEADER) {
			// Header
		} else {
			switch (FandomConstant.MULTIPART_TYPE.fromInteger(getItemViewType(position))) {
				case VIDEO:
					setVideoUI(position, (VideoViewHolder) holder);
					break;
				case AUDIO:
					setAudioUI(position, (AudioViewHolder) holder);
					break;
				case IMAGE:
					setImageUI(position, (ImageViewHolder) holder);
					break;
				case TEXT:
					setTextUI(position, (TextViewHolder) holder);
					break;
				case LINK:
					setLinkUI(position, (LinkViewHolder) holder);
					break;
				case MAP:
					setMapUI(position, (MapViewHolder) holder);
					break;
				case YOUTUBE:
					setYoutubeUI(position, (YoutubeViewHolder) holder);
					break;
				default:
					break;
			}

		}
	}

	/**
	 * The header, when present, counts as one extra row, e.g. 5 parts plus a header gives 6.
	 */
	@Override
	public int getMultipartItemCount() {
		return mMultipartList.size() + mHeaderCount;
	}

	/**
	 * With a header, position 0 is always HEADER and the other positions read their part; parts
	 * typed NONE reuse the TEXT layout rather than getting their own.
	 */
	@Override
	public int getItemViewType(int position) {
		if (mHeaderCount > 0) {
			if (position == 0) {
				return VIEW_TYPES.HEADER;
			} else {
				BeanMultipart data = getData(position);
				switch (data.getType()) {
					case NONE:
						return FandomConstant.MULTIPART_TYPE.TEXT.value();
					default:
						return data.getType().value();
				}
			}
		} else {
			BeanMultipart data = getData(position);
			switch (data.getType()) {
				case NONE:
					return FandomConstant.MULTIPART_TYPE.TEXT.value();
				default:
					return data.getType().value();
			}
		}
	}

	/**
	 * Shifts by the header offset, e.g. with a header present adapter position 3 reads list index
	 * 2; position 0 must not be passed when a header exists.
	 */
	private BeanMultipart getData(int position){
		return mMultipartList.get(position-mHeaderCount);
	}

	/**
	 * All set...UI methods expect a non-null title and description on the part, since both are
	 * compared with equals(""). The divider shows only when both are non-empty.
	 */
	private void setVideoUI(final int position, final VideoViewHolder viewHolder){
		final BeanMultipart multipart = getData(position);

		if(!multipart.getTitle().equals("") && !multipart.getDesc().equals("")) viewHolder.imgDivider.setVisibility(View.VISIBLE);
		else viewHolder.imgDivider.setVisibility(View.GONE);

		if(multipart.getTitle().equals("")) viewHolder.txtTitle.setVisibility(View.GONE);
		else{
			viewHolder.txtTitle.setVisibility(View.VISIBLE);
			viewHolder.txtTitle.setText(multipart.getTitle());
		}

		if(multipart.getDesc().equals("")) viewHolder.txtDesc.setVisibility(View.GONE);
		else{
			viewHolder.txtDesc.setVisibility(View.VISIBLE);
			viewHolder.txtDesc.setText(multipart.getDesc());
		}

		// Holders are recycled, so url is cleared before the search; it stays null when no media
		// entry of type "hls" is found.
		viewHolder.position = position;
		viewHolder.url = null;
		if (multipart.getUrls() != null)
		for (BeanData url : multipart.getUrls()) {
			if (url instanceof BeanMultipartDataMedia) {
				if (Util.IsEmpty(((BeanMultipartDataMedia) url).getType()).equals("hls")) {
					viewHolder.url = ((BeanMultipartDataMedia) url).getUrl();
					break;
				}
			}
		}

		// With thumbnails, the height ratio comes from the first thumbnail, e.g. 720 / 1280 =
		// 0.5625.
		viewHolder.webImgVideoThumb.setVisibility(View.VISIBLE);
		if(multipart.getThumbnails() != null) {
			float ratio = (float)((BeanThumbnail)multipart.getThumbnails().get(0)).getHeight() / ((BeanThumbnail)multipart.getThumbnails().get(0)).getWidth();
			viewHolder.webImgVideoThumb.setHeightRatio(ratio);
			FandomUtil.setOptimizeThumbnail(multipart.getThumbnails(), viewHolder.webImgVideoThumb, R.drawable.default_img);
		}
		else{
			// Without thumbnails, the image is sized to 16:9 of the screen width minus side
			// padding on both edges, e.g. 1080 - 2 * 48 = 984 px wide, giving 984 * 0.5625 = 553
			// px high after truncation.
			int imgWidth = (int) (SystemUtil.getScreenWidth(mContext) - SystemUtil.getPixelByDipID(mContext, R.dimen.detail_padding_side) * 2);
			FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(imgWidth * 0.5625F));
			viewHolder.webImgVideoThumb.setLayoutParams(layoutParam);
			FandomUtil.setOptimizeThumbnail(null, viewHolder.webImgVideoThumb, R.drawable.default_img);
		}

		// The whole part is stored as the tag on the time label, and the player is set up only
		// after url, position and the thumbnail are in place on the holder.
		viewHolder.txtVideoTime.setTag(multipart);
		setVideoViewPlayer(viewHolder);
	}

	private void setAudioUI(final int position, final AudioViewHolder viewHolder) {
		final BeanMultipart multipart = getData(position);

		if(!multipart.getTitle().equals("") && !multipart.getDesc().equals("")) viewHolder.imgDivider.setVisibility(View.VISIBLE);
		else viewHolder.imgDivider.setVisibility(View.GONE);

		if(multipart.getTitle().equals("")) viewHolder.txtTitle.setVisibility(View.GONE);
		else{
			viewHolder.txtTitle.setVisibility(View.VISIBLE);
			viewHolder.txtTitle.setText(multipart.getTitle());
		}
		if(multipart.getDesc().equals("")) viewHolder.txtDesc.setVisibility(View.GONE);
		else{
			viewHolder.txtDesc.setVisibility(View.VISIBLE);
			viewHolder.txtDesc.setText(multipart.getDesc());
		}

		// Same HLS lookup as for video: first media entry of type "hls", otherwise null.
		String hlsUrl = null;
		if (multipart.getUrls() != null)
		for (BeanData url : multipart.getUrls()) {
			if (url instanceof BeanMultipartDataMedia) {
				if (Util.IsEmpty(((BeanMultipartDataMedia) url).getType()).equals("hls")) {
					hlsUrl = ((BeanMultipartDataMedia) url).getUrl();
					break;
				}
			}
		}

		viewHolder.idx = multipart.getIdx();
		viewHolder.url = hlsUrl;
		// The play button carries its own holder as a tag, so a click handler can get back to the
		// part's idx, url and texts.
		viewHolder.imgMultipartAudioPlay.setTag(viewHolder);

		// 해당 정보(파트)를 나타내기 위해
		viewHolder.ctName = mTitle;
		viewHolder.ctDesc = mDesc;
		viewHolder.audioTitle = multipart.getTitle();
		viewHolder.audioDesc = multipart.getDesc();

		// Called only after every holder field above has been assigned.
		refreshAudioControl();
	}

	/**
	 * A part with no thumbnails hides the whole thumbnail layout; otherwise the first thumbnail's
	 * height/width sets the image's height ratio.
	 */
	private void setImageUI(final int position, ImageViewHolder viewHolder){
		final BeanMultipart multipart = getData(position);

		viewHolder.layoutThumb.setVisibility(View.VISIBLE);
		if(multipart.getThumbnails() != null) {
			double ratio = (double)((BeanThumbnail)multipart.getThumbnails().get(0)).getHeight() / ((BeanThumbnail)multipart.getThumbnails().get(0)).getWidth();
			viewHolder.webImgMultipart.setHeightRatio(ratio);
			FandomUtil.setOptimizeThumbnail(multipart.getThumbnails(), viewHolder.webImgMultipart, R.drawable.default_img);
		}else {
			viewHolder.layoutThumb.setVisibility(View.GONE);
		}

		if(!multipart.getTitle().equals("") && !multipart.getDesc().equals("")) viewHolder.imgDivider.setVisibility(View.VISIBLE);
		else viewHolder.imgDivider.setVisibility(View.GONE);

		if(multipart.getTitle().equals("")) viewHolder.txtTitle.setVisibility(View.GONE);
		else{
			viewHolder.txtTitle.setVisibility(View.VISIBLE);
			viewHolder.txtTitle.setText(multipart.getTitle());
		}

		if(multipart.getDesc().equals("")) viewHolder.txtDesc.setVisibility(View.GONE);
		else{
			viewHolder.txtDesc.setVisibility(View.VISIBLE);
			viewHolder.txtDesc.setText(multipart.getDesc());
		}

		// The listener is created on each bind and replaces the previous one, so position always
		// refers to the part last bound to this holder.
		viewHolder.webImgMultipart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> imgUrlList = new ArrayList<String>();
				SparseIntArray imagePosition = new SparseIntArray();

				int imgIdx = 0;
				// Collects every IMAGE part's last URL entry and maps its adapter position to its
				// order among images. With a header and parts [TEXT, IMAGE, TEXT, IMAGE],
				// positions 2 and 4 map to 0 and 1, so tapping the part at position 4 opens the
				// viewer at image 1. Parts typed NONE do not count.
				for(int i=mHeaderCount; i< getItemCount(); i++){
					if(getData(i).getType() == FandomConstant.MULTIPART_TYPE.IMAGE) {
						imgUrlList.add(((BeanMultipartDataImage)getData(i).getUrls().get(getData(i).getUrls().size() - 1)).getUrl());
						imagePosition.put(i, imgIdx);
						imgIdx++;
					}
				}

				Intent intent = new Intent(mContext, ActSlideImageViewer.class);
				intent.putExtra("IMAGE_URL_LIST", imgUrlList);
				intent.putExtra("START_POSITION", imagePosition.get(position) );
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * Text parts need nothing but the title, the description and the divider rule shared with the
	 * other types.
	 */
	private void setTextUI(int position, TextViewHolder viewHolder){
		final BeanMultipart multipart = getData(position);

		if(!multipart.getTitle().equals("") && !multipart.getDesc().equals("")) viewHolder.imgDivider.setVisibility(View.VISIBLE);
		else viewHolder.imgDivider.setVisibility(View.GONE);

		if(multipart.getTitle().equals("")) viewHolder.txtTitle.setVisibility(View.GONE);
		else{
			viewHolder.txtTitle.setVisibility(View.VISIBLE);
			viewHolder.txtTitle.setText(multipart.getTitle());
		}
		if(multipart.getDesc().equals("")) viewHolder.txtDesc.setVisibility(View.GONE);
		else{
			viewHolder.txtDesc.setVisibility(View.VISIBLE);
			viewHolder.txtDesc.setText(multipart.getDesc());
		}

		if(multipart.getTitle().equals("") || multipart.getDesc().equals("")) viewHolder.imgDivider.setVisibility(View.GONE);
	}

	/**
	 * With thumbnails the link is shown as a clickable image; without them a text row shows the
	 * URL. Both paths read the first URL entry as a BeanMultipartDataLink.
	 */
	private void setLinkUI(int position, LinkViewHolder viewHolder){
		final BeanMultipart multipart = getData(position);
		if(!multipart.getTitle().equals("") && !multipart.getDesc().equals("")) viewHolder.imgDivider.setVisibility(View.VISIBLE);
		else viewHolder.imgDivider.setVisibility(View.GONE);

		if(multipart.getTitle().equals("")) viewHolder.txtTitle.setVisibility(View.GONE);
		else{
			viewHolder.txtTitle.setVisibility(View.VISIBLE);
			viewHolder.txtTitle.setText(multipart.getTitle());
		}
		if(multipart.getDesc().equals("")) viewHolder.txtDesc.setVisibility(View.GONE);
		else{
			viewHolder.txtDesc.setVisibility(View.VISIBLE);
			viewHolder.txtDesc.setText(multipart.getDesc());
		}

		if(multipart.getThumbnails() != null) {
			viewHolder.layoutLink.setVisibility(View.GONE);
			viewHolder.webImgMultipart.setVisibility(View.VISIBLE);
			double ratio = (double)((BeanThumbnail)multipart.getThumbnails().get(0)).getHeight() / ((BeanThumbnail)multipart.getThumbnails().get(0)).getWidth();
			viewHolder.webImgMultipart.setHeightRatio(ratio);
			FandomUtil.setOptimizeThumbnail(multipart.getThumbnails(), viewHolder.webImgMultipart, R.drawable.default_img);
			viewHolder.webImgMultipart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SystemUtil.actionUrl(mContext, ((BeanMultipartDataLink) multipart.getUrls().get(0)).getUrl());
				}
			});
		}
		else{
			// The image gets the default placeholder before it is hidden, so a recycled holder
			// keeps no earlier link's picture.
			viewHolder.webImgMultipart.setEmptyView(R.drawable.default_img);
			viewHolder.webImgMultipart.setVisibility(View.GONE);
			viewHolder.layoutLink.setVisibility(View.VISIBLE);
			viewHolder.layoutLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SystemUtil.actionUrl(mContext, ((BeanMultipartDataLink)multipart.getUrls().get(0)).getUrl());
				}
			});
			viewHolder.txtMultipartLink.setText(((BeanMultipartDataLink)multipart.getUrls().get(0)).getUrl());
		}
	}

	/**
	 * Shows the map only when the part's first URL entry is a BeanMultipartDataMap, otherwise
	 * hides the map view.
	 */
	private void setMapUI(int position, MapViewHolder viewHolder){
		final BeanMultipart multipart = getData(position);
		if(!multipart.getTitle().equals("") && !multipart.getDesc().equals("")) viewHolder.imgDivider.setVisibility(View.VISIBLE);
		else viewHolder.imgDivider.setVisibility(View.GONE);

		if(multipart.getTitle().equals("")) viewHolder.txtTitle.setVisibility(View.GONE);
		else{
			viewHolder.txtTitle.setVisibility(View.VISIBLE);
			viewHolder.txtTitle.setText(multipart.getTitle());
		}
		if(multipart.getDesc().equals("")) viewHolder.txtDesc.setVisibility(View.GONE);
		else{
			viewHolder.txtDesc.setVisibility(View.VISIBLE);
			viewHolder.txtDesc.setText(multipart.getDesc());
		}

		// Remove any previous marker
		if (viewHolder.map != null) {
			// Holders are recycled, so markers from the previously bound part are cleared first.
			viewHolder.map.clear();
		}

		if(multipart.getUrls() != null && multipart.getUrls().get(0) instanceof BeanMultipartDataMap){
			viewHolder.mapView.setVisibility(View.VISIBLE);

			BeanMultipartDataMap mapData = (BeanMultipartDataMap)multipart.getUrls().get(0);
			// The location data is stored as the view's tag on every bind, while setMapLocation
			// runs only when the holder already has a map object.
			viewHolder.mapView.setTag(mapData);
			if (viewHolder.map != null) {
				setMapLocation(viewHolder.map, mapData);
			}
		}else{
			viewHolder.mapView.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the first URL entry without a null check, so YouTube parts are expected to carry at
	 * least one entry.
	 */
	private void setYoutubeUI(int position, final YoutubeViewHolder viewHolder) {
		final BeanMultipart multipart = getData(position);

		if(!multipart.getTitle().equals("") && !multipart.getDesc().equals("")) viewHolder.imgDivider.setVisibility(View.VISIBLE);
		else viewHolder.imgDivider.setVisibility(View.GONE);

		if(multipart.getTitle().equals("")) viewHolder.txtTitle.setVisibility(View.GONE);
		else{
			viewHolder.txtTitle.setVisibility(View.VISIBLE);
			viewHolder.txtTitle.setText(multipart.getTitle());
		}

		if(multipart.getDesc().equals("")) viewHolder.txtDesc.setVisibility(View.GONE);
		else{
			viewHolder.txtDesc.setVisibility(View.VISIBLE);
			viewHolder.txtDesc.setText(multipart.getDesc());
		}

		// The placeholder thumbnail is reset on every bind so a recycled holder does not show the
		// previous video's image.
		viewHolder.youtubeThumb.setImageDrawable(SystemUtil.getDrawable(mContext, R.drawable.no_thumbnail));

		if(multipart.getUrls().get(0) instanceof BeanMultipartDataYoutube){
			String id = ((BeanMultipartDataYoutube)multipart.getUrls().get(0)).getId();
			if(id != null) {
				// The id is kept as the thumbnail's tag, and when a loader already exists it is
				// pointed at the video right away; a null id clears the tag.
				viewHolder.youtubeThumb.setTag(id);
				if(viewHolder.youtubeLoader != null)
					viewHolder.youtubeLoader.setVideo(id);
			}else
				viewHolder.youtubeThumb.setTag(null);
		}
	}

	/**
	 * View type used for the header row; part rows use their MULTIPART_TYPE value as view type.
	 */
	private final class VIEW_TYPES {
		public static final int HEADER = 0;
	}

	/**
	 * Wraps the caller's header view and gives it full-width, wrap-content RecyclerView layout
	 * params, replacing any params the view had before.
	 */
	public final class HeaderViewHolder extends RecyclerView.ViewHolder {
		private View headerView;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			headerView = itemView;

			RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			headerView.setLayoutParams(params);
		}
	}


}
