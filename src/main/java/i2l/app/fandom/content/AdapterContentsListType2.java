/*
 * Feeds a RecyclerView with a list of BeanContent entries, optionally preceded by one
 * caller-supplied header view. Each position maps to one of three row types: the header at
 * position 0 when one exists, a notice row for entries of type NOTICE, and a content row for every
 * other entry. onCreateViewHolder inflates the row and routes its click to the shared listener.
 * onBindViewHolder then fills the row from the entry found by getData, which shifts the position
 * back past the header. Content rows get a rounded, colored tile whose color and icon come from
 * the entry's first part, plus rating, like and comment counters whose sections are switched on or
 * off by the constructor flags.
 */
package i2l.app.fandom.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.lib.utility.CalendarUtil;
import common.lib.utility.ImageUtil;
import common.lib.utility.SystemUtil;

import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.bean.BeanMultipart;
import i2l.app.fandom.listener.IRecyclerItemClickListener;

import java.util.ArrayList;

public class AdapterContentsListType2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Either 0 or 1; every adapter position after the header is offset by this value when reading
     * mDataList, so a header makes the list one row longer.
     */
    private int mHeaderCount = 0;

    private View mHeaderView;
    private ArrayList<BeanContent> mDataList;
    private IRecyclerItemClickListener mItemClickListener;
    private Context mContext;

    /**
     * Read by CtViewHolder when each content row is created, to show or hide the rating, like and
     * comment sections; they are not reapplied on bind.
     */
    private boolean mShowRating;
    private boolean mShowLike;
    private boolean mShowComment;

    /**
     * Edge length in pixels of the square bitmap drawn behind each content row's type icon, read
     * once from a dimension resource.
     */
    private int thumbSize;

    public AdapterContentsListType2(Context context, ArrayList<BeanContent> dataList, boolean showRating, boolean showLike, boolean showComment, IRecyclerItemClickListener listener, View headerView) {
        mDataList = dataList;
        mContext = context;
        mItemClickListener = listener;
        mHeaderView = headerView;
        if (mHeaderView != null)
            mHeaderCount = 1;
        else
            mHeaderCount = 0;

        mShowRating = showRating;
        mShowLike = showLike;
        mShowComment = showComment;

        thumbSize = (int)context.getResources().getDimension(R.dimen.ct_list_thumb_size);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Every header holder wraps the same mHeaderView, so there is one header row at most; this
        // branch is reached only when getItemViewType returned HEADER, which needs a non-null
        // header.
        if (viewType == VIEW_TYPES.HEADER) {
            holder = new HeaderViewHolder(mHeaderView);
        } else if (viewType == VIEW_TYPES.NOTICE) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_item, parent, false);
            holder = new NoticeViewHolder(v);
            // The click reports the row view rather than a position, so the listener must work out
            // which entry was tapped; mItemClickListener must be non-null once rows can be tapped.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(v);
                }
            });

        } else if (viewType == VIEW_TYPES.CONTENTS) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_list2_item, parent, false);
            holder = new CtViewHolder(v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(v);
                }
            });
        }

        return holder;
    }

    @Override
    public int getItemCount() {
        // For example, 5 entries with a header give 6 positions, with position 0 as the header.
        return (mDataList.size() + mHeaderCount);
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Position 0 is the header only when one was supplied; without a header, position 0 is the
        // first entry.
        if (mHeaderCount > 0 && position == 0) {
            type = VIEW_TYPES.HEADER;
        } else {
            BeanContent contents = getData(position);

            // Only NOTICE entries get their own row type; every other content type falls through
            // to the CONTENTS layout.
            switch (contents.getType()) {
                case NOTICE:
                    type = VIEW_TYPES.NOTICE;
                    break;
                default:
                    type = VIEW_TYPES.CONTENTS;
                    break;
            }
        }

        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header view arrives fully built from the caller, so there is nothing to bind.
        if (getItemViewType(position) == VIEW_TYPES.HEADER)
            return;

        final BeanContent contents = getData(position);

        if (getItemViewType(position) == VIEW_TYPES.NOTICE) {
            NoticeViewHolder noticeViewHolder = (NoticeViewHolder)holder;
            noticeViewHolder.mTxtTitle.setText(contents.getTitle());
            noticeViewHolder.mTxtTime.setText(CalendarUtil.getPubDate(mContext, contents.getTime()));

        } else if (getItemViewType(position) == VIEW_TYPES.CONTENTS) {
            CtViewHolder viewHolder = (CtViewHolder)holder;

            viewHolder.mTxtTitle.setText(contents.getTitle());
            viewHolder.mTxtTime.setText(CalendarUtil.getPubDate(mContext, contents.getTime()));

            // An empty description collapses the text view with GONE so it takes no space; getDesc
            // must return non-null, or the equals call throws.
            if (!contents.getDesc().equals("")) {
                viewHolder.mTxtDesc.setText(contents.getDesc());
                viewHolder.mTxtDesc.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mTxtDesc.setVisibility(View.GONE);
            }

            // Visibility is reset first because a recycled holder may still carry GONE from an
            // earlier entry of type NONE.
            viewHolder.mLayoutImg.setVisibility(View.VISIBLE);
            ColorDrawable bgDrawable = null;
            if (contents.getParts().size() > 0) {
                // Only the first part decides the tile: its type picks the background color and
                // the icon. VIDEO and YOUTUBE share the video icon, and LINK reuses the AUDIO
                // color with the text icon.
                switch (((BeanMultipart) contents.getParts().get(0)).getType()) {
                    case TEXT:
                        bgDrawable = ImageUtil.getDrawableFromString("#9A9A9A");
                        viewHolder.mImgCtType.setImageResource(R.drawable.icon_text_2);
                        break;
                    case IMAGE:
                        bgDrawable = ImageUtil.getDrawableFromString("#93BBEF");
                        viewHolder.mImgCtType.setImageResource(R.drawable.icon_image_2);
                        break;
                    case VIDEO:
                    case YOUTUBE:
                        bgDrawable = ImageUtil.getDrawableFromString("#F17879");
                        viewHolder.mImgCtType.setImageResource(R.drawable.icon_video_2);
                        break;
                    case AUDIO:
                        bgDrawable = ImageUtil.getDrawableFromString("#EDC387");
                        viewHolder.mImgCtType.setImageResource(R.drawable.icon_audio_2);
                        break;
                    case LINK:
                        bgDrawable = ImageUtil.getDrawableFromString("#EDC387");
                        viewHolder.mImgCtType.setImageResource(R.drawable.icon_text_2);
                        break;
                    case MAP:
                        bgDrawable = ImageUtil.getDrawableFromString("#4ACDCB");
                        viewHolder.mImgCtType.setImageResource(R.drawable.icon_map_2);
                        break;
                    // NONE leaves bgDrawable null, so the branch further down also hides the tile.
                    case NONE:
                        viewHolder.mLayoutImg.setVisibility(View.GONE);
                        SystemUtil.setBackground(viewHolder.mImgCtType, null);
                        break;
                }

                // Shows the total number of parts; for example, three parts give "+3".
                viewHolder.mTxtMultipartCount.setText(String.format("+%d", contents.getParts().size()));
            } else {
                // An entry with no parts is drawn like a TEXT part, with a count of "+0".
                bgDrawable = ImageUtil.getDrawableFromString("#9A9A9A");
                viewHolder.mImgCtType.setImageResource(R.drawable.icon_text_2);
                viewHolder.mTxtMultipartCount.setText("+0");
            }

            if (bgDrawable != null)
            {
                Bitmap bmp;
                // The solid color is drawn into a thumbSize by thumbSize bitmap so that its
                // corners can be rounded, with LEFT as the round type, using the radius from
                // round_size.
                bmp = ImageUtil.drawableToBitmap(bgDrawable, thumbSize, thumbSize);
                if (bmp != null) {
                    int px = (int)mContext.getResources().getDimension(R.dimen.round_size);
                    bmp = ImageUtil.getRoundedCornerBitmap(bmp, px, ImageUtil.ROUND_TYPE.LEFT);
                }
                // If drawableToBitmap returned null, rounding is skipped and the drawable is built
                // from that null bitmap.
                final BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), bmp);

                SystemUtil.setBackground(viewHolder.mLayoutImg, drawable);

                // setBackground exists only from API level 16 onward, so older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < 16)
                    viewHolder.mLayoutImg.setBackgroundDrawable(drawable);
                else
                    viewHolder.mLayoutImg.setBackground(drawable);
            } else
            {
                viewHolder.mLayoutImg.setVisibility(View.GONE);
            }

            // Counters are written only when the row layout contains them. The rating gets one
            // decimal place in the default locale; for example, 3.5 shows as "3.5".
            if (viewHolder.mTxtRatingCount != null)
                viewHolder.mTxtRatingCount.setText(String.format("%.1f", contents.getRating()));
            if (viewHolder.mTxtLikeCount != null)
                viewHolder.mTxtLikeCount.setText(Integer.toString(contents.getLike()));
            // This checks the comment section, not the count text view, before writing the comment
            // count.
            if (viewHolder.mLayoutComment != null)
                viewHolder.mTxtCommentCount.setText(Integer.toString(contents.getComment()));

            // The like icon is set on every bind, so a recycled row never keeps the previous
            // entry's state.
            if (contents.getLiked())
                viewHolder.mImgLike.setImageResource(R.drawable.btn_like_on);
            else
                viewHolder.mImgLike.setImageResource(R.drawable.btn_like);
        }
    }

    private BeanContent getData(int position) {
        // Converts an adapter position to a list index; with a header, position 3 reads index 2.
        // Passing the header's own position would ask for index -1, and the list throws.
        return (mDataList.get(position - mHeaderCount));
    }

    /**
     * Row type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    public final class VIEW_TYPES {
        public static final int HEADER = 1;
        public static final int NOTICE = 2;
        public static final int CONTENTS = 3;
    }

    /**
     * Holds the title and time views of a notice row, each looked up once when the row is created.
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
     * Caches every view of a content row. As an inner class, it reads the adapter's show flags to
     * set section visibility once at creation; findViewById returns null for ids the layout lacks,
     * which the null checks here and in binding rely on.
     */
    public final class CtViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mLayoutImg;
        ImageView mImgCtType;
        TextView mTxtMultipartCount;
        TextView mTxtTitle, mTxtDesc, mTxtTime;
        LinearLayout mLayoutRating;
        TextView mTxtRatingCount;
        LinearLayout mLayoutLike;
        ImageView mImgLike;
        TextView mTxtLikeCount;
        LinearLayout mLayoutComment;
        TextView mTxtCommentCount;

        public CtViewHolder(View itemView) {
            super(itemView);

            mLayoutImg = (LinearLayout) itemView.findViewById(R.id.layoutImg);
            mImgCtType = (ImageView) itemView.findViewById(R.id.imgCtType);
            mTxtMultipartCount = (TextView) itemView.findViewById(R.id.txtMultipartCount);
            mTxtTitle = (TextView) itemView.findViewById(R.id.txtName);
            mTxtDesc = (TextView) itemView.findViewById(R.id.txtDesc);
            mTxtTime = (TextView) itemView.findViewById(R.id.txtTime);

            mLayoutRating = (LinearLayout) itemView.findViewById(R.id.layoutRating);
            mTxtRatingCount = (TextView) itemView.findViewById(R.id.txtRatingCount);

            mLayoutLike = (LinearLayout) itemView.findViewById(R.id.layoutLike);
            mImgLike = (ImageView) itemView.findViewById(R.id.imgLike);
            mTxtLikeCount = (TextView) itemView.findViewById(R.id.txtLikeCount);

            mLayoutComment = (LinearLayout) itemView.findViewById(R.id.layoutComment);
            mTxtCommentCount = (TextView) itemView.findViewById(R.id.txtCommentCount);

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
        }
    }

    /**
     * Wraps the caller's header view and forces it to full width and content height, replacing
     * whatever layout params it had.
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
}
