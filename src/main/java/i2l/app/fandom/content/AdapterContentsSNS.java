/*
 * Renders a list of content items as RecyclerView rows, with an optional header view at position 0
 * that shifts every data index by one. getItemViewType picks a row type from the item's kind and
 * the type of its first part. onCreateMultipartViewHolder inflates a matching layout and holder,
 * and onBindMultipartViewHolder repeats the same choice to cast the holder and call one setXxxUI
 * method. Each setXxxUI method fills in the title, description, writer and time, then the
 * media-specific views, and ends with the shared rating, like and comment bar. The header offset
 * mHeaderCount and the three show flags are shared state that every holder and index calculation
 * depends on.
 */
package i2l.app.fandom.content;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.lib.utility.CalendarUtil;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;
import common.lib.widget.WebImage;

import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.bean.BeanData;
import i2l.app.fandom.bean.BeanMultipart;
import i2l.app.fandom.bean.BeanMultipartDataLink;
import i2l.app.fandom.bean.BeanMultipartDataMap;
import i2l.app.fandom.bean.BeanMultipartDataMedia;
import i2l.app.fandom.bean.BeanMultipartDataYoutube;
import i2l.app.fandom.common.FandomConstant;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.inheritance.AdapterContentsMultipart;
import i2l.app.fandom.listener.IRecyclerItemClickListener;

import java.util.ArrayList;

/**
 * Overrides the multipart hooks of AdapterContentsMultipart. Its nested holders extend that
 * parent's VideoViewHolder, AudioViewHolder and similar holders, and each adds writer and time
 * text plus a BottomViewHolder.
 */
public class AdapterContentsSNS extends AdapterContentsMultipart {
    /**
     * Either 0 or 1. It is added in getMultipartItemCount and subtracted in getData. For example,
     * with a header and 3 items the count is 4, and position 1 maps to list index 0.
     */
    private int mHeaderCount = 0;
    private View mHeaderView;
    /**
     * The caller's list is stored by reference, so changes the caller makes to it later are seen
     * here on the next count or bind.
     */
    private ArrayList<BeanContent> mDataList;
    private Context mContext;
    private IRecyclerItemClickListener mItemClickListener;

    /**
     * These flags are read only inside the BottomViewHolder constructor, so each holder's bar
     * layout is fixed when that holder is created.
     */
    private boolean mShowRating, mShowLike, mShowComment;

    /**
     * These codes share one int space with MULTIPART_TYPE values. Header and notice rows stay
     * distinct only while no MULTIPART_TYPE value equals 0 or 8.
     */
    private final class VIEW_TYPES {
        public static final int HEADER = 0;
        public static final int NOTICE = 8;
    }

    /**
     * Passing a non-null headerView reserves position 0 for that view. Every data item then
     * appears one position later.
     */
    public AdapterContentsSNS(Context context, ArrayList<BeanContent> dataList, boolean showRating, boolean showLike, boolean showComment, IRecyclerItemClickListener clickListener, View headerView) {
        super(context);

        mDataList = dataList;
        mContext = context;
        mItemClickListener = clickListener;

        mHeaderView = headerView;
        if (mHeaderView != null)
            mHeaderCount = 1;
        else
            mHeaderCount = 0;

        mShowRating = showRating;
        mShowLike = showLike;
        mShowComment = showComment;
    }

    @Override
    public int getItemViewType(int position) {
        // TEXT is the fallback for items with no parts and for item types that are neither
        // MULTIPART nor NOTICE. Binding follows the same path through setTextUI.
        int resp = FandomConstant.MULTIPART_TYPE.TEXT.value();
        // The header check runs before getData, because getData(0) would read index -1 when a
        // header exists.
        if (mHeaderCount > 0 && position == 0) {
            resp = VIEW_TYPES.HEADER;
        } else {
            BeanContent contents = getData(position);
            switch (contents.getType()) {
                case MULTIPART:
                    // An empty parts list leaves the type as TEXT. This matches the bind step,
                    // which sends items with no parts to setTextUI.
                    if (contents.getParts().size() > 0) {
                        resp = contents.getParts().get(0).getType().value();
                    }
                    break;
                case NOTICE:
                    resp =  VIEW_TYPES.NOTICE;
                    break;
            }
        }
        return resp;
    }

    @Override
    public RecyclerView.ViewHolder onCreateMultipartViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // All header rows share the single mHeaderView instance. HeaderViewHolder replaces its
        // layout params.
        if (viewType == VIEW_TYPES.HEADER) {
            holder = new HeaderViewHolder(mHeaderView);
        } else if (viewType == VIEW_TYPES.NOTICE) {
            // attachToRoot is false because RecyclerView adds the row itself. Inflating with the
            // parent still applies the parent's layout params.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_item, parent, false);
            holder = new NoticeViewHolder(v);

            // Each non-header row passes its own root view to mItemClickListener. The listener
            // must be non-null by the time a row is tapped.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(v);
                }
            });
        } else if (viewType == FandomConstant.MULTIPART_TYPE.VIDEO.value()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_sns_video, parent, false);
            holder = new SNSVideoViewHolder(v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(v);
                }
            });
        } else if (viewType == FandomConstant.MULTIPART_TYPE.AUDIO.value()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_sns_audio, parent, false);
            holder = new SNSAudioViewHolder(v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(v);
                }
            });
        } else if (viewType == FandomConstant.MULTIPART_TYPE.IMAGE.value()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_sns_image, parent, false);
            holder = new SNSImageViewHolder(v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(v);
                }
            });
        } else if (viewType == FandomConstant.MULTIPART_TYPE.TEXT.value()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_sns_text, parent, false);
            holder = new SNSTextViewHolder(v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(v);
                }
            });
        } else if (viewType == FandomConstant.MULTIPART_TYPE.LINK.value()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_sns_link, parent, false);
            holder = new SNSLinkViewHolder(v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(v);
                }
            });
        }  else if (viewType == FandomConstant.MULTIPART_TYPE.MAP.value()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_sns_map, parent, false);
            holder = new SNSMapViewHolder(v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(v);
                }
            });
        } else if (viewType == FandomConstant.MULTIPART_TYPE.YOUTUBE.value()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_sns_youtube, parent, false);
            holder = new SNSYoutubeViewHolder(v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(v);
                }
            });
        }

        // A viewType that matches none of the branches leaves holder as null.
        return holder;
    }

    @Override
    public void onBindMultipartViewHolder(RecyclerView.ViewHolder holder,
                          final int position) {
        // getItemViewType is called again here, and the dispatch below mirrors it so each cast
        // matches the created holder. For example, an item whose first part is IMAGE got
        // IMAGE.value(), so the holder is an SNSImageViewHolder.
        if (getItemViewType(position) != VIEW_TYPES.HEADER) {
            BeanContent contents = getData(position);
            if (getItemViewType(position) == VIEW_TYPES.NOTICE) {
                setNoticeUI(position, (NoticeViewHolder) holder);
            } else if (contents.getParts().size() > 0) {
                // Only the first part decides how the row is drawn. Any later parts are not shown
                // in this list.
                switch(contents.getParts().get(0).getType()) {
                    case VIDEO:
                        setVideoUI(position, (SNSVideoViewHolder) holder);
                        break;
                    case AUDIO:
                        setAudioUI(position, (SNSAudioViewHolder) holder);
                        break;
                    case IMAGE:
                        setImageUI(position, (SNSImageViewHolder) holder);
                        break;
                    case TEXT:
                        setTextUI(position, (SNSTextViewHolder) holder);
                        break;
                    case LINK:
                        setLinkUI(position, (SNSLinkViewHolder) holder);
                        break;
                    case MAP:
                        setMapUI(position, (SNSMapViewHolder) holder);
                        break;
                    case YOUTUBE:
                        setYoutubeUI(position, (SNSYoutubeViewHolder)holder);
                        break;
                    // Part types with no case here leave the holder exactly as it was.
                    default:
                        break;
                }
            } else {
                // Items with no parts use the text layout, the same choice made by
                // getItemViewType.
                setTextUI(position, (SNSTextViewHolder) holder);
            }
        }
    }

    @Override
    public int getMultipartItemCount() {
        // Includes the header row when there is one. For example, an empty list with a header
        // gives 1.
        return mDataList.size() + mHeaderCount;
    }

    /**
     * Converts an adapter position to a list index by removing the header offset. It is only valid
     * for non-header positions.
     */
    private BeanContent getData(int position) {
        return mDataList.get(position - mHeaderCount);
    }

    private void setVideoUI(int position, final SNSVideoViewHolder viewHolder) {
        BeanContent contents = getData(position);
        BeanMultipart multipart = contents.getParts().get(0);

        // The else branch sets VISIBLE again because a recycled holder may have been hidden for an
        // earlier item with an empty title.
        if (contents.getTitle().equals(""))
            viewHolder.txtTitle.setVisibility(View.GONE);
        else {
            viewHolder.txtTitle.setVisibility(View.VISIBLE);
            viewHolder.txtTitle.setText(contents.getTitle());
        }

        if (contents.getDesc().equals(""))
            viewHolder.txtDesc.setVisibility(View.GONE);
        else {
            viewHolder.txtDesc.setVisibility(View.VISIBLE);
            viewHolder.txtDesc.setText(contents.getDesc());
        }

        // setWriter hides the writer view when the nickname is missing, so a recycled row does not
        // keep an old name.
        setWriter(contents, viewHolder.txtWriter);

        // position and url are stored on the holder before setVideoViewPlayer runs, so the player
        // setup sees this item's values.
        viewHolder.position = position;

        // Takes the first media entry whose type is "hls". If no entry matches, url is null.
        viewHolder.url = null;
        if (multipart.getUrls() != null)
        for(BeanData url : multipart.getUrls()) {
            if ((url instanceof BeanMultipartDataMedia) &&
                    Util.IsEmpty(((BeanMultipartDataMedia) url).getType()).equals("hls")) {
                viewHolder.url = ((BeanMultipartDataMedia) url).getUrl();
                break;
            }
        }

        // The thumbnail is reset to visible because recycled holders may carry an earlier state.
        viewHolder.webImgVideoThumb.setVisibility(View.VISIBLE);

        if (contents.getThumbnailList() != null) {
            // Height over width of the first thumbnail sets the view's aspect. For example, 720 /
            // 1280 gives 0.5625.
            float ratio = (float) contents.getThumbnailList().get(0).getHeight() / (float) contents.getThumbnailList().get(0).getWidth();
            viewHolder.webImgVideoThumb.setHeightRatio(ratio);
            FandomUtil.setOptimizeThumbnail(contents.getThumbnailList(), viewHolder.webImgVideoThumb, R.drawable.default_img);
        } else {
            // Without thumbnails, the height is computed as 16:9 of the screen width minus padding
            // on both sides. For example, 1080 - 2*48 = 984 wide and (int)(984*0.5625) = 553 high.
            int imgWidth = (int) (SystemUtil.getScreenWidth(mContext) - SystemUtil.getPixelByDipID(mContext, R.dimen.sns_padding) * 2f);
            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (imgWidth * 0.5625f));
            viewHolder.webImgVideoThumb.setLayoutParams(layoutParam);
            // Passing null still gives setOptimizeThumbnail the default_img resource for this
            // view.
            FandomUtil.setOptimizeThumbnail(null, viewHolder.webImgVideoThumb, R.drawable.default_img);
        }

        viewHolder.txtTime.setText(CalendarUtil.getTimeAgo(mContext, contents.getTime()));
        // The whole part is kept on the time view's tag, so code that holds only that view can
        // reach the part.
        viewHolder.txtVideoTime.setTag(multipart);

        // Called after url, position and the tag are set, so the player is prepared for this item
        // rather than for a recycled one.
        setVideoViewPlayer(viewHolder);
        setBottomUI(contents, viewHolder.bottomView);
    }

    private void setAudioUI(int position, final SNSAudioViewHolder viewHolder) {
        BeanContent contents = getData(position);
        BeanMultipart multipart = contents.getParts().get(0);
        // The content and part titles and descriptions are copied onto the holder, so later audio
        // handling can read them without the list position.
        viewHolder.ctName = contents.getTitle();
        viewHolder.ctDesc = contents.getDesc();
        viewHolder.audioTitle = multipart.getTitle();
        viewHolder.audioDesc = multipart.getDesc();

        if (contents.getTitle().equals(""))
            viewHolder.txtTitle.setVisibility(View.GONE);
        else {
            viewHolder.txtTitle.setVisibility(View.VISIBLE);
            viewHolder.txtTitle.setText(contents.getTitle());
        }


        if (contents.getDesc().equals(""))
            viewHolder.txtDesc.setVisibility(View.GONE);
        else {
            viewHolder.txtDesc.setVisibility(View.VISIBLE);
            viewHolder.txtDesc.setText(contents.getDesc());
        }

        setWriter(contents, viewHolder.txtWriter);

        String hlsUrl = null;
        // hlsUrl starts at null, so an item without an "hls" entry clears the holder's url.
        if (multipart.getUrls() != null)
        for(BeanData url : multipart.getUrls()) {
            if ((url instanceof BeanMultipartDataMedia) &&
                    Util.IsEmpty(((BeanMultipartDataMedia) url).getType()).equals("hls")) {
                hlsUrl = ((BeanMultipartDataMedia)url).getUrl();
                break;
            }
        }

        // idx and url together name the track for this row. url stays null when no "hls" entry
        // exists.
        viewHolder.idx = multipart.getIdx();
        viewHolder.url = hlsUrl;

        // The play button's tag is the holder itself, so a click handler can reach idx, url and
        // the text fields from the clicked view.
        viewHolder.imgMultipartAudioPlay.setTag(viewHolder);
        viewHolder.txtTime.setText(CalendarUtil.getTimeAgo(mContext, contents.getTime()));

        // The container is set visible first and then hidden when there are no thumbnails, so
        // recycled rows always match the current item.
        viewHolder.layoutThumb.setVisibility(View.VISIBLE);
        if (contents.getThumbnailList() != null) {
            FandomUtil.setOptimizeThumbnail(contents.getThumbnailList(), viewHolder.webImgCtThumb, R.drawable.default_img);
        } else {
            viewHolder.layoutThumb.setVisibility(View.GONE);
        }

        // Called after this holder's idx and url are updated, so the refresh reflects the current
        // item.
        refreshAudioControl();
        setBottomUI(contents, viewHolder.bottomView);
    }

    private void setImageUI(int position, final SNSImageViewHolder viewHolder) {
        BeanContent contents = getData(position);

        if (contents.getTitle().equals(""))
            viewHolder.txtTitle.setVisibility(View.GONE);
        else {
            viewHolder.txtTitle.setVisibility(View.VISIBLE);
            viewHolder.txtTitle.setText(contents.getTitle());
        }

        if (contents.getDesc().equals(""))
            viewHolder.txtDesc.setVisibility(View.GONE);
        else {
            viewHolder.txtDesc.setVisibility(View.VISIBLE);
            viewHolder.txtDesc.setText(contents.getDesc());
        }

        setWriter(contents, viewHolder.txtWriter);

        // The same show-then-hide reset used in the audio row, applied to the image container.
        viewHolder.layoutThumb.setVisibility(View.VISIBLE);
        if (contents.getThumbnailList() != null) {
            // The image goes into webImgMultipart, the parent ImageViewHolder's view, not into a
            // separate content thumbnail.
            FandomUtil.setOptimizeThumbnail(contents.getThumbnailList(), viewHolder.webImgMultipart, R.drawable.default_img);
        } else {
            viewHolder.layoutThumb.setVisibility(View.GONE);
        }

        viewHolder.txtTime.setText(CalendarUtil.getTimeAgo(mContext, contents.getTime()));
        setBottomUI(contents, viewHolder.bottomView);
    }

    private void setTextUI(int position, final SNSTextViewHolder viewHolder) {
        BeanContent contents = getData(position);

        if (contents.getTitle().equals(""))
            viewHolder.txtTitle.setVisibility(View.GONE);
        else {
            viewHolder.txtTitle.setVisibility(View.VISIBLE);
            viewHolder.txtTitle.setText(contents.getTitle());
        }

        if (contents.getDesc().equals(""))
            viewHolder.txtDesc.setVisibility(View.GONE);
        else {
            viewHolder.txtDesc.setVisibility(View.VISIBLE);
            viewHolder.txtDesc.setText(contents.getDesc());
        }

        setWriter(contents, viewHolder.txtWriter);

        // A text row shows a thumbnail only when the item has a thumbnail list. Otherwise the
        // whole frame is collapsed.
        viewHolder.layoutThumb.setVisibility(View.VISIBLE);
        if (contents.getThumbnailList() != null) {
            FandomUtil.setOptimizeThumbnail(contents.getThumbnailList(), viewHolder.webImgCtThumb, R.drawable.default_img);
        } else {
            viewHolder.layoutThumb.setVisibility(View.GONE);
        }

        viewHolder.txtTime.setText(CalendarUtil.getTimeAgo(mContext, contents.getTime()));
        setBottomUI(contents, viewHolder.bottomView);
    }

    private void setLinkUI(int position, final SNSLinkViewHolder viewHolder) {
        BeanContent contents = getData(position);
        // Declared final so the click listener below can capture this item's part.
        final BeanMultipart multipart = contents.getParts().get(0);

        if (contents.getTitle().equals(""))
            viewHolder.txtTitle.setVisibility(View.GONE);
        else {
            viewHolder.txtTitle.setVisibility(View.VISIBLE);
            viewHolder.txtTitle.setText(contents.getTitle());
        }

        if (contents.getDesc().equals(""))
            viewHolder.txtDesc.setVisibility(View.GONE);
        else {
            viewHolder.txtDesc.setVisibility(View.VISIBLE);
            viewHolder.txtDesc.setText(contents.getDesc());
        }

        setWriter(contents, viewHolder.txtWriter);

        viewHolder.layoutThumb.setVisibility(View.VISIBLE);
        if (contents.getThumbnailList() != null) {
            FandomUtil.setOptimizeThumbnail(contents.getThumbnailList(), viewHolder.webImgCtThumb, R.drawable.default_img);
        } else {
            viewHolder.layoutThumb.setVisibility(View.GONE);
        }

        viewHolder.txtTime.setText(CalendarUtil.getTimeAgo(mContext, contents.getTime()));

        // A new listener is set on every bind and replaces the one from the holder's previous
        // item. It opens the first URL entry of this part.
        viewHolder.layoutLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtil.actionUrl(mContext, ((BeanMultipartDataLink) multipart.getUrls().get(0)).getUrl());
            }
        });

        // The same first URL entry is shown as text. Both the listener and this line cast it to
        // BeanMultipartDataLink.
        viewHolder.txtMultipartLink.setText(((BeanMultipartDataLink) multipart.getUrls().get(0)).getUrl());

        setBottomUI(contents, viewHolder.bottomView);
    }

    private void setMapUI(int position, final SNSMapViewHolder viewHolder) {
        BeanContent contents = getData(position);
        BeanMultipart multipart = contents.getParts().get(0);

        if (contents.getTitle().equals(""))
            viewHolder.txtTitle.setVisibility(View.GONE);
        else {
            viewHolder.txtTitle.setVisibility(View.VISIBLE);
            viewHolder.txtTitle.setText(contents.getTitle());
        }

        if (contents.getDesc().equals(""))
            viewHolder.txtDesc.setVisibility(View.GONE);
        else {
            viewHolder.txtDesc.setVisibility(View.VISIBLE);
            viewHolder.txtDesc.setText(contents.getDesc());
        }

        setWriter(contents, viewHolder.txtWriter);
        viewHolder.txtTime.setText(CalendarUtil.getTimeAgo(mContext, contents.getTime()));

        // Clearing first removes what the holder's previous item drew before this item's location
        // is applied.
        if (viewHolder.map != null)
            viewHolder.map.clear();

        // Only the first URL entry is checked. If it is not map data, the map view is hidden.
        if ((multipart.getUrls() != null) && (multipart.getUrls().get(0) instanceof BeanMultipartDataMap)) {
            viewHolder.mapView.setVisibility(View.VISIBLE);
            BeanMultipartDataMap mapData = (BeanMultipartDataMap) multipart.getUrls().get(0);
            // The data is kept on the view's tag even when map is still null and setMapLocation is
            // skipped below.
            viewHolder.mapView.setTag(mapData);

            if (viewHolder.map != null)
                setMapLocation(viewHolder.map, mapData);
        } else {
            viewHolder.mapView.setVisibility(View.GONE);
        }

        setBottomUI(contents, viewHolder.bottomView);
    }

    private void setYoutubeUI(int position, final SNSYoutubeViewHolder viewHolder) {
        BeanContent contents = getData(position);
        BeanMultipart multipart = contents.getParts().get(0);

        if (contents.getTitle().equals(""))
            viewHolder.txtTitle.setVisibility(View.GONE);
        else {
            viewHolder.txtTitle.setVisibility(View.VISIBLE);
            viewHolder.txtTitle.setText(contents.getTitle());
        }

        if (contents.getDesc().equals(""))
            viewHolder.txtDesc.setVisibility(View.GONE);
        else {
            viewHolder.txtDesc.setVisibility(View.VISIBLE);
            viewHolder.txtDesc.setText(contents.getDesc());
        }

        setWriter(contents, viewHolder.txtWriter);
        viewHolder.txtTime.setText(CalendarUtil.getTimeAgo(mContext, contents.getTime()));

        // The placeholder is set first, so a recycled row never shows the previous item's video
        // thumbnail.
        viewHolder.youtubeThumb.setImageDrawable(SystemUtil.getDrawable(mContext, R.drawable.no_thumbnail));
        if (contents.getParts().get(0).getUrls().get(0) instanceof BeanMultipartDataYoutube) {
            String id = ((BeanMultipartDataYoutube) multipart.getUrls().get(0)).getId();
            if (id != null) {
                // The id is placed on the thumbnail's tag. The loader is asked for this video only
                // if the holder already has one.
                viewHolder.youtubeThumb.setTag(id);
                if (viewHolder.youtubeLoader != null) {
                    viewHolder.youtubeLoader.setVideo(id);
                }
            } else {
                // Clearing the tag keeps a null id from leaving the previous item's id on a
                // recycled view.
                viewHolder.youtubeThumb.setTag(null);
            }
        }

        setBottomUI(contents, viewHolder.bottomView);
    }

    private void setNoticeUI(int position, final NoticeViewHolder viewHolder) {
        BeanContent contents = getData(position);

        // Notice rows show only the title and a publication date from getPubDate, not the relative
        // time used by content rows, and they have no bottom bar.
        viewHolder.mTxtTitle.setText(contents.getTitle());
        viewHolder.mTxtTime.setText(CalendarUtil.getPubDate(mContext, contents.getTime()));
    }

    private void setBottomUI(BeanContent contents, BottomViewHolder viewHolder) {
        // Uses one decimal place with the device's default locale. For example, 4.46 shows as
        // "4.5", and some locales use a comma separator.
        viewHolder.txtRatingCount.setText(String.format("%.1f", contents.getRating()));
        viewHolder.txtLikeCount.setText(Integer.toString(contents.getLike()));
        viewHolder.txtCommentCount.setText(Integer.toString(contents.getComment()));

        // The icon is set in both branches, so a recycled holder never keeps the previous item's
        // liked state.
        if (contents.getLiked()) {
            viewHolder.imgLike.setImageResource(R.drawable.btn_like_on);
        } else {
            viewHolder.imgLike.setImageResource(R.drawable.btn_like);
        }
    }

    /**
     * Wraps the shared header view and gives it full width with wrap-content height, so it spans
     * the list.
     */
    public final class HeaderViewHolder extends RecyclerView.ViewHolder {
        private View headerView;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerView = itemView;

            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT);
            headerView.setLayoutParams(params);
        }
    }

    /**
     * Reads the title from the txtName view and the date from the txtTime view in notice_item.
     */
    public final class NoticeViewHolder extends RecyclerView.ViewHolder {
        TextView mTxtTitle, mTxtTime;
        public NoticeViewHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) itemView.findViewById(R.id.txtName);
            mTxtTime = (TextView) itemView.findViewById(R.id.txtTime);
        }
    }

    /**
     * Adds writer, time and the bottom bar to the parent's VideoViewHolder. Title, description,
     * thumbnail and url come from that parent.
     */
    public final class SNSVideoViewHolder extends VideoViewHolder {
        TextView txtWriter, txtTime;
        BottomViewHolder bottomView;

        public SNSVideoViewHolder(View itemView) {
            super(itemView);
            txtWriter = (TextView) itemView.findViewById(R.id.txtWriter);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);

            bottomView = new BottomViewHolder(itemView);
        }
    }

    /**
     * Besides the audio fields from the parent, it holds a collapsible thumbnail frame that
     * setAudioUI hides when the item has no thumbnails.
     */
    public final class SNSAudioViewHolder extends AudioViewHolder {
        TextView txtTime, txtWriter;
        BottomViewHolder bottomView;
        FrameLayout layoutThumb;
        WebImage webImgCtThumb;

        public SNSAudioViewHolder(View itemView) {
            super(itemView);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);
            txtWriter = (TextView) itemView.findViewById(R.id.txtWriter);

            bottomView = new BottomViewHolder(itemView);
            layoutThumb = (FrameLayout) itemView.findViewById(R.id.layoutThumb);
            webImgCtThumb = (WebImage) itemView.findViewById(R.id.webImgCtThumb);
            webImgCtThumb.setResizeLikeView(true);
        }
    }

    /**
     * Adds writer, time and the bottom bar to the parent's ImageViewHolder, whose image view and
     * frame are filled by setImageUI.
     */
    public final class SNSImageViewHolder extends ImageViewHolder {
        TextView txtWriter, txtTime;
        BottomViewHolder bottomView;

        public SNSImageViewHolder(View itemView) {
            super(itemView);

            txtWriter = (TextView) itemView.findViewById(R.id.txtWriter);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);

            bottomView = new BottomViewHolder(itemView);
        }
    }

    /**
     * Same extra fields as the audio and link holders: writer, time, bottom bar and an optional
     * thumbnail frame.
     */
    public final class SNSTextViewHolder extends TextViewHolder {
        TextView txtWriter, txtTime;
        BottomViewHolder bottomView;
        FrameLayout layoutThumb;
        WebImage webImgCtThumb;

        public SNSTextViewHolder(View itemView) {
            super(itemView);
            txtWriter = (TextView) itemView.findViewById(R.id.txtWriter);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);

            bottomView = new BottomViewHolder(itemView);
            layoutThumb = (FrameLayout) itemView.findViewById(R.id.layoutThumb);
            webImgCtThumb = (WebImage) itemView.findViewById(R.id.webImgCtThumb);
            webImgCtThumb.setResizeLikeView(true);
        }
    }

    /**
     * Adds the thumbnail frame and the common fields to the parent's LinkViewHolder, which
     * supplies the link layout and link text.
     */
    public final class SNSLinkViewHolder extends LinkViewHolder {
        TextView txtWriter, txtTime;
        BottomViewHolder bottomView;
        FrameLayout layoutThumb;
        WebImage webImgCtThumb;

        public SNSLinkViewHolder(View itemView) {
            super(itemView);
            txtWriter = (TextView) itemView.findViewById(R.id.txtWriter);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);

            bottomView = new BottomViewHolder(itemView);
            layoutThumb = (FrameLayout) itemView.findViewById(R.id.layoutThumb);
            webImgCtThumb = (WebImage) itemView.findViewById(R.id.webImgCtThumb);
            webImgCtThumb.setResizeLikeView(true);
        }
    }

    /**
     * Adds writer, time and the bottom bar to the parent's MapViewHolder, which supplies map and
     * mapView.
     */
    public final class SNSMapViewHolder extends MapViewHolder {
        TextView txtWriter, txtTime;
        BottomViewHolder bottomView;

        public SNSMapViewHolder(View itemView) {
            super(itemView);
            txtWriter = (TextView) itemView.findViewById(R.id.txtWriter);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);

            bottomView = new BottomViewHolder(itemView);
        }
    }

    /**
     * Adds writer, time and the bottom bar to the parent's YoutubeViewHolder, which supplies
     * youtubeThumb and youtubeLoader.
     */
    public final class SNSYoutubeViewHolder extends YoutubeViewHolder {
        TextView txtWriter, txtTime;
        BottomViewHolder bottomView;

        public SNSYoutubeViewHolder(View itemView) {
            super(itemView);
            txtWriter = (TextView) itemView.findViewById(R.id.txtWriter);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);

            bottomView = new BottomViewHolder(itemView);
        }
    }

    /**
     * Looks up the rating, like and comment views in a row and sets their visibility from the
     * adapter's show flags once, when the holder is built.
     */
    public final class BottomViewHolder {
        LinearLayout layoutBottom;
        LinearLayout layoutRating;
        TextView txtRatingCount;
        LinearLayout layoutLike;
        ImageView imgLike;
        TextView txtLikeCount;
        LinearLayout layoutComment;
        TextView txtCommentCount;

        public BottomViewHolder(View itemView) {
            layoutBottom = (LinearLayout) itemView.findViewById(R.id.layoutBottom);
            layoutRating = (LinearLayout) itemView.findViewById(R.id.layoutRating);
            txtRatingCount = (TextView) itemView.findViewById(R.id.txtRatingCount);
            layoutLike = (LinearLayout) itemView.findViewById(R.id.layoutLike);
            imgLike = (ImageView) itemView.findViewById(R.id.imgLike);
            txtLikeCount = (TextView) itemView.findViewById(R.id.txtLikeCount);
            layoutComment = (LinearLayout) itemView.findViewById(R.id.layoutComment);
            txtCommentCount = (TextView) itemView.findViewById(R.id.txtCommentCount);

            // When all three flags are false the whole bar is hidden. For example, rating=true,
            // like=false, comment=true keeps the bar and hides only the like group.
            if (!mShowRating && !mShowComment && !mShowLike) {
                layoutBottom.setVisibility(View.GONE);
            } else {
                layoutBottom.setVisibility(View.VISIBLE);

                if (mShowRating) {
                    layoutRating.setVisibility(View.VISIBLE);
                } else {
                    layoutRating.setVisibility(View.GONE);
                }

                if (mShowLike) {
                    layoutLike.setVisibility(View.VISIBLE);
                } else {
                    layoutLike.setVisibility(View.GONE);
                }

                if (mShowComment) {
                    layoutComment.setVisibility(View.VISIBLE);
                } else {
                    layoutComment.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Does nothing when the text view is null. It shows the view only when contents, its user
     * info, and a nickname that Util.IsEmpty does not turn into "" are all present, and hides it
     * otherwise.
     */
    public void setWriter(BeanContent contents, TextView txtWirter) {
        if (txtWirter != null) {
            if (contents != null && contents.getUserInfo() != null && !Util.IsEmpty(contents.getUserInfo().getNickname()).equals("")) {
                txtWirter.setVisibility(View.VISIBLE);
                txtWirter.setText(Util.IsEmpty(contents.getUserInfo().getNickname()));
            } else {
                txtWirter.setVisibility(View.GONE);
            }
        }
    }
}
