/*
 * Feeds a RecyclerView from a list of content beans, with an optional header view in front that
 * shifts every data position by one. Each row is a header, a notice row (title and time only) or a
 * content row, chosen from the bean type. A content row's thumbnail area depends on the first
 * multipart: a web image with a play or audio badge, a YouTube thumbnail loaded asynchronously, or
 * a plain image. Every content holder registers itself so that destroyView can release the YouTube
 * thumbnail loaders once the list is gone.
 */
package i2l.app.fandom.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import common.lib.utility.CalendarUtil;
import common.lib.utility.ImageUtil;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;
import common.lib.widget.WebImage;

import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.bean.BeanMultipart;
import i2l.app.fandom.bean.BeanMultipartDataYoutube;
import i2l.app.fandom.common.FandomConstant;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.listener.IRecyclerItemClickListener;

import java.util.ArrayList;

/**
 * The rating, like and comment flags are fixed when the adapter is built and apply to every
 * content row it creates.
 */
public class AdapterContentsListType1 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * onCreateViewHolder compares against the literals 1, 2 and 3 rather than these constants, so
     * changing a value here also needs a change there.
     */
    public final class VIEW_TYPES {
        public static final int HEADER = 1;
        public static final int NOTICE = 2;
        public static final int CONTENTS = 3;
    }

    /**
     * Holds content only; the header is not in this list, and positions map to it through getData.
     */
    private ArrayList<BeanContent> mDataList;
    private Context mContext;
    /**
     * Either 0 or 1, set from whether a header view was passed; it is both the count of extra rows
     * and the offset subtracted from positions.
     */
    private int mHeaderCount = 0;
    private IRecyclerItemClickListener mItemClickListener;
    private View mHeaderView;

    /**
     * Read by each CtViewHolder constructor to show or hide its rating, like and comment layouts.
     */
    private boolean mShowRating, mShowLike, mShowComment;

    /**
     * Default background colour with the left corners rounded by round_size; it serves as the
     * placeholder for both the web image and the YouTube thumbnail.
     */
    private Drawable mDefaultDraw;

    /**
     * Every CtViewHolder adds itself here on creation, so destroyView can reach its loader even
     * after the holder scrolls out of view.
     */
    private ArrayList<CtViewHolder> mYoutubeHolderList;

    public AdapterContentsListType1(Context context, ArrayList<BeanContent> dataList, boolean showRating, boolean showLike, boolean showComment, IRecyclerItemClickListener itemClickListener, View headerView) {
        this.mDataList = dataList;
        this.mContext = context;
        this.mItemClickListener = itemClickListener;
        mHeaderView = headerView;
        if (mHeaderView != null)
            mHeaderCount = 1;
        else
            mHeaderCount = 0;
        this.mShowRating = showRating;
        this.mShowLike = showLike;
        this.mShowComment = showComment;
        mYoutubeHolderList = new ArrayList<CtViewHolder>();
        // Built once and shared by every holder, so the rounded placeholder is not recreated per
        // row.
        mDefaultDraw = ImageUtil.makeRoundDrawable(SystemUtil.getColor(mContext, R.color.bg_default_color), (int)mContext.getResources().getDimension(R.dimen.round_size), ImageUtil.ROUND_TYPE.LEFT);
    }

    /**
     * Any view type other than 1, 2 or 3 yields null, so getItemViewType must return one of these
     * three.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == 1) {
            // The same header view instance is wrapped each time, so the list is expected to hold
            // at most one header row.
            viewHolder = new HeaderViewHolder(mHeaderView);
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_item, parent, false);
            viewHolder = new NoticeViewHolder(itemView);

            // The listener receives only the clicked view, not a position, and it must be non-null
            // when a row is tapped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(v);
                }
            });
        } else if (viewType == 3) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_list1_item, parent, false);
            viewHolder = new CtViewHolder(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(v);
                }
            });
        }

        return viewHolder;
    }

    /**
     * With a header and 5 beans this is 6; without a header it is 5.
     */
    @Override
    public int getItemCount() {
        return mDataList.size() + mHeaderCount;
    }

    /**
     * The result stays 1, 2 or 3: the header rule wins first, and any bean type other than NOTICE
     * falls through to CONTENTS.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = 0;

        if (mHeaderCount > 0 && position == 0) {
            viewType = VIEW_TYPES.HEADER;
        } else {
            BeanContent contents;
            // With a header, position 3 reads mDataList index 2.
            contents = getData(position);

            switch (contents.getType()) {
                case NOTICE:
                    viewType = VIEW_TYPES.NOTICE;
                    break;
                default:
                    viewType = VIEW_TYPES.CONTENTS;
                    break;
            }
        }

        return viewType;
    }

    /**
     * Header rows are skipped because their content is owned by whoever built mHeaderView.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) != VIEW_TYPES.HEADER) {
            BeanContent contents = null;
            contents = getData(position);

            if (getItemViewType(position) == VIEW_TYPES.NOTICE) {
                NoticeViewHolder holder = (NoticeViewHolder)viewHolder;
                holder.mTxtTitle.setText(contents.getTitle());
                holder.mTxtTime.setText(CalendarUtil.getPubDate(mContext, contents.getTime()));
            } else {
                CtViewHolder holder = (CtViewHolder) viewHolder;

                holder.mTxtTitle.setText(contents.getTitle());
                holder.mTxtTime.setText(CalendarUtil.getPubDate(mContext, contents.getTime()));

                // A blank description collapses the text view so the row closes up; the bean's
                // description must not be null here.
                if (!contents.getDesc().equals("")) {
                    holder.mTxtDesc.setVisibility(View.VISIBLE);
                    holder.mTxtDesc.setText(contents.getDesc());
                } else
                    holder.mTxtDesc.setVisibility(View.GONE);

                // Only the first part decides the thumbnail area. Since holders are recycled, each
                // branch sets the visibility of the image views it uses so nothing from a previous
                // row leaks through.
                if (contents.getParts().size() > 0) {
                    BeanMultipart multiPart = (BeanMultipart) contents.getParts().get(0);
                    FandomConstant.MULTIPART_TYPE partType = multiPart.getType();

                    switch (partType) {
                        case AUDIO:
                        case VIDEO:
                            // Audio and video always use the web image, never the YouTube view,
                            // with the mask and a badge that tells the two apart.
                            holder.mLayoutImg.setVisibility(View.VISIBLE);
                            holder.mYoutubeThumb.setVisibility(View.GONE);
                            holder.mWebImgCtThumb.setVisibility(View.VISIBLE);
                            holder.mImgMask.setVisibility(View.VISIBLE);
                            holder.mImgCtType.setVisibility(View.VISIBLE);

                            if (multiPart.getType() == FandomConstant.MULTIPART_TYPE.VIDEO) {
                                holder.mImgCtType.setImageResource(R.drawable.btn_video_play);
                            } else {
                                holder.mImgCtType.setImageResource(R.drawable.icon_audio_2);
                            }

                            if (contents.getThumbnailList() != null) {
                                FandomUtil.setOptimizeThumbnail(contents.getThumbnailList(), holder.mWebImgCtThumb);
                            } else
                                holder.mWebImgCtThumb.setEmptyView(-1);

                            break;
                        // Server-supplied thumbnails take priority; the YouTube thumbnail view is
                        // used only when the bean has none.
                        case YOUTUBE:
                            holder.mLayoutImg.setVisibility(View.VISIBLE);

                            holder.mImgMask.setVisibility(View.VISIBLE);
                            holder.mImgCtType.setVisibility(View.VISIBLE);
                            holder.mImgCtType.setImageResource(R.drawable.btn_video_play);

                            if (contents.getThumbnailList() != null) {
                                holder.mYoutubeThumb.setVisibility(View.GONE);
                                holder.mWebImgCtThumb.setVisibility(View.VISIBLE);

                                FandomUtil.setOptimizeThumbnail(contents.getThumbnailList(), holder.mWebImgCtThumb);
                            } else {
                                holder.mYoutubeThumb.setVisibility(View.VISIBLE);
                                holder.mWebImgCtThumb.setVisibility(View.GONE);

                                // The placeholder is set first so a recycled row does not show the
                                // previous video's image while the new one loads.
                                holder.mYoutubeThumb.setImageDrawable(mDefaultDraw);
                                if (multiPart.getUrls().get(0) instanceof BeanMultipartDataYoutube) {
                                    String videoId = ((BeanMultipartDataYoutube) multiPart.getUrls().get(0)).getId();
                                    if (videoId != null) {
                                        // The tag carries the video id to onInitializationSuccess
                                        // when the loader is not ready yet; if it is ready, the
                                        // video is requested right away.
                                        holder.mYoutubeThumb.setTag(videoId);
                                        if (holder.mYoutubeLoader != null)
                                            holder.mYoutubeLoader.setVideo(videoId);
                                    } else {
                                        // Clearing the tag keeps a late initialisation from
                                        // loading a video left over from an earlier row.
                                        holder.mYoutubeThumb.setTag(null);
                                        holder.mYoutubeThumb.setImageResource(R.drawable.no_thumbnail);
                                    }
                                }
                            }

                            break;
                        // Any other part type hides the badge, mask and YouTube view, and hides
                        // the whole image area when there is no thumbnail.
                        default:
                            holder.mYoutubeThumb.setVisibility(View.GONE);
                            holder.mImgMask.setVisibility(View.GONE);
                            holder.mImgCtType.setVisibility(View.GONE);

                            if (contents.getThumbnailList() != null) {
                                holder.mLayoutImg.setVisibility(View.VISIBLE);
                                holder.mWebImgCtThumb.setVisibility(View.VISIBLE);

                                FandomUtil.setOptimizeThumbnail(contents.getThumbnailList(), holder.mWebImgCtThumb);
                            } else {
                                holder.mLayoutImg.setVisibility(View.GONE);
                            }

                            break;
                    }
                } else {
                    holder.mYoutubeThumb.setVisibility(View.GONE);
                    holder.mImgMask.setVisibility(View.GONE);
                    holder.mImgCtType.setVisibility(View.GONE);

                    if (contents.getThumbnailList() != null) {
                        holder.mLayoutImg.setVisibility(View.VISIBLE);
                        holder.mWebImgCtThumb.setVisibility(View.VISIBLE);

                        FandomUtil.setOptimizeThumbnail(contents.getThumbnailList(), holder.mWebImgCtThumb);
                    } else {
                        holder.mLayoutImg.setVisibility(View.GONE);
                    }
                }

                // Rating, like and comment counts are written only when the inflated layout has
                // those views. The rating is shown with one decimal in the default locale, so 4
                // becomes "4.0".
                if (holder.mTxtRatingCount != null)
                    holder.mTxtRatingCount.setText(String.format("%.1f", Float.valueOf(contents.getRating())));
                if (holder.mTxtLikeCount != null)
                    holder.mTxtLikeCount.setText(Integer.toString(contents.getLike()));
                // The comment count is guarded by its layout's presence rather than the text
                // view's.
                if (holder.mLayoutComment != null)
                    holder.mTxtCommentCount.setText(Integer.toString(contents.getComment()));
                // The like icon is set on every bind so a recycled row never keeps the state of
                // another bean.
                if (contents.getLiked())
                    holder.mImgLike.setImageResource(R.drawable.btn_like_on);
                else
                    holder.mImgLike.setImageResource(R.drawable.btn_like);
            }
        }
    }

    /**
     * Converts an adapter position to a list index by removing the header offset; passing 0 while
     * a header exists would read index -1.
     */
    private BeanContent getData(int position) {
        return mDataList.get(position - mHeaderCount);
    }

    /**
     * Wraps the caller's header view and forces full width and content height so it fits the
     * RecyclerView's layout.
     */
    public final class HeaderViewHolder extends RecyclerView.ViewHolder {
        private View headerView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            headerView = itemView;
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            headerView.setLayoutParams(params);
        }
    }

    public final class CtViewHolder extends RecyclerView.ViewHolder {
        /**
         * Null until the asynchronous initialisation succeeds, and stays null if it fails;
         * onBindViewHolder checks for this before calling setVideo.
         */
        YouTubeThumbnailLoader mYoutubeLoader;

        FrameLayout mLayoutImg;
        WebImage mWebImgCtThumb;

        ImageView mImgMask, mImgCtType;
        TextView mTxtTitle, mTxtDesc, mTxtTime;

        LinearLayout mLayoutRating;
        TextView mTxtRatingCount;

        LinearLayout mLayoutLike;
        ImageView mImgLike;
        TextView mTxtLikeCount;

        LinearLayout mLayoutComment;
        TextView mTxtCommentCount;

        YouTubeThumbnailView mYoutubeThumb;

        /**
         * Binds all child views once and applies the adapter-wide rating, like and comment
         * visibility, so binding never has to toggle them.
         */
        public CtViewHolder(View itemView) {
            super(itemView);

            mLayoutImg = (FrameLayout)itemView.findViewById(R.id.layoutImg);
            mWebImgCtThumb = (WebImage)itemView.findViewById(R.id.webImgCtThumb);
            mYoutubeThumb = (YouTubeThumbnailView)itemView.findViewById(R.id.youtubeThumb);

            mImgMask = (ImageView)itemView.findViewById(R.id.imgMask);
            mImgCtType = (ImageView)itemView.findViewById(R.id.imgCtType);

            mTxtTitle = (TextView)itemView.findViewById(R.id.txtName);
            mTxtDesc = (TextView)itemView.findViewById(R.id.txtDesc);
            mTxtTime = (TextView)itemView.findViewById(R.id.txtTime);

            mLayoutRating = (LinearLayout)itemView.findViewById(R.id.layoutRating);
            mTxtRatingCount = (TextView)itemView.findViewById(R.id.txtRatingCount);

            mLayoutLike = (LinearLayout)itemView.findViewById(R.id.layoutLike);
            mImgLike = (ImageView)itemView.findViewById(R.id.imgLike);
            mTxtLikeCount = (TextView)itemView.findViewById(R.id.txtLikeCount);

            mLayoutComment = (LinearLayout)itemView.findViewById(R.id.layoutComment);
            mTxtCommentCount = (TextView)itemView.findViewById(R.id.txtCommentCount);

            mWebImgCtThumb.setDefBackground(mDefaultDraw);
            // Left-corner rounding matches the placeholder's round_size so loaded images and the
            // placeholder share the same shape.
            mWebImgCtThumb.setRoundType(ImageUtil.ROUND_TYPE.LEFT, (int)mContext.getResources().getDimension(R.dimen.round_size));

            if (mLayoutRating != null) {
                if (mShowRating)
                    mLayoutRating.setVisibility(View.VISIBLE);
                else
                    mLayoutRating.setVisibility(View.GONE);
            }
            if (mLayoutLike != null) {
                if (mShowLike)
                    mLayoutLike.setVisibility(View.VISIBLE);
                else
                    mLayoutLike.setVisibility(View.GONE);
            }
            if (mLayoutComment != null) {
                if (mShowComment)
                    mLayoutComment.setVisibility(View.VISIBLE);
                else
                    mLayoutComment.setVisibility(View.GONE);
            }

            // Each holder starts its own thumbnail initialisation with the key from resources; the
            // callbacks arrive later, possibly after the first bind.
            mYoutubeThumb.initialize(mContext.getResources().getString(R.string.project_key), new YouTubeThumbnailView.OnInitializedListener() {

                @Override
                public void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {
                    loader.setOnThumbnailLoadedListener(new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
                        @Override
                        public void onThumbnailLoaded(YouTubeThumbnailView view, String videoId) {
                            Bitmap bmp = null;
                            try {
                                // The loaded thumbnail is scaled to the view's current size and
                                // scale type, then left-rounded, so it matches the web image
                                // style.
                                bmp = ImageUtil.resizeScaleType(ImageUtil.drawableToBitmap(view.getDrawable()), view.getWidth(), view.getHeight(), view.getScaleType());
                                bmp = ImageUtil.getRoundedCornerBitmap(bmp, (int) mContext.getResources().getDimension(R.dimen.round_size), ImageUtil.ROUND_TYPE.LEFT);

                                if (bmp != null) {
                                    view.setImageBitmap(bmp);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onThumbnailError(YouTubeThumbnailView view, YouTubeThumbnailLoader.ErrorReason errorReason) {
                            Util.log("onThumbnailErrorError = " + errorReason);

                            // A failed video load shows the no_thumbnail image instead of leaving
                            // the placeholder.
                            view.setImageResource(R.drawable.no_thumbnail);
                        }
                    });

                    // Publishing the loader lets later binds call setVideo directly instead of
                    // going through the tag.
                    mYoutubeLoader = loader;

                    // Covers a bind that ran before initialisation finished: the video id stored
                    // in the tag is loaded now.
                    if (view.getTag() != null && view.getTag() instanceof String) {
                        final String videoId = (String) view.getTag();
                        loader.setVideo(videoId);
                    }
                }

                @Override
                public void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult loader) {
                    // The loader is never stored in this case, so every later bind skips setVideo
                    // and the view keeps this image unless a bind sets the placeholder again.
                    view.setImageResource(R.drawable.no_thumbnail);
                    Util.log("onInitializationFailure");
                }
            });

            // Registration happens for every content holder, including those whose rows never show
            // a YouTube thumbnail.
            mYoutubeHolderList.add(this);
        }
    }

    /**
     * Notice rows bind only title and time, and their view ids match those used by content rows.
     */
    public final class NoticeViewHolder extends RecyclerView.ViewHolder {
        TextView mTxtTitle, mTxtTime;

        public NoticeViewHolder(View itemView) {
            super(itemView);

            mTxtTitle = (TextView)itemView.findViewById(R.id.txtName);
            mTxtTime = (TextView)itemView.findViewById(R.id.txtTime);
        }
    }

    /**
     * Releases each initialised loader and drops the holder list and placeholder. Afterwards the
     * adapter must not create content holders, since their constructor adds to the now null list.
     */
    public void destroyView() {
        for (CtViewHolder viewHolder : mYoutubeHolderList) {
            if (viewHolder.mYoutubeLoader != null)
                viewHolder.mYoutubeLoader.release();
        }

        mYoutubeHolderList.clear();
        mYoutubeHolderList = null;
        mDefaultDraw = null;
    }
}
