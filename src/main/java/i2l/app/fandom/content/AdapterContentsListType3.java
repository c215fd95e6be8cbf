/*
 * Feeds a RecyclerView with a list of BeanContent entries, optionally led by one caller-supplied
 * header view, using text-only content rows with no thumbnail. getItemViewType sorts each position
 * into the header (position 0, only when a header exists), a notice row for NOTICE entries, or a
 * content row for every other entry. onCreateViewHolder inflates the matching layout and sends
 * clicks to the shared listener. onBindViewHolder fills the row from the entry that getData finds
 * after stepping back past the header. The constructor flags decide, once per created row, whether
 * the rating, like and comment sections are visible.
 */
package i2l.app.fandom.content;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.lib.utility.CalendarUtil;

import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.listener.IRecyclerItemClickListener;

import java.util.ArrayList;

public class AdapterContentsListType3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Either 0 or 1; it is added to the entry count and subtracted from positions before list
     * access.
     */
    private int mHeaderCount = 0;

    private View mHeaderView;
    private ArrayList<BeanContent> mDataList;
    private IRecyclerItemClickListener mItemClickListener;
    private Context mContext;

    /**
     * Applied only when each CtViewHolder is constructed; rows that already exist keep the
     * visibility they were created with.
     */
    private boolean mShowRating;
    private boolean mShowLike;
    private boolean mShowComment;

    public AdapterContentsListType3(Context context, ArrayList<BeanContent> dataList, boolean showRating, boolean showLike, boolean showComment, IRecyclerItemClickListener listener, View headerView) {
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
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Every header holder wraps the single mHeaderView; this branch only runs when a header
        // was passed in, since otherwise HEADER is never returned.
        if (viewType == VIEW_TYPES.HEADER) {
            holder = new HeaderViewHolder(mHeaderView);
        } else if (viewType == VIEW_TYPES.NOTICE) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_item, parent, false);
            holder = new NoticeViewHolder(v);
            // The listener receives the clicked row view, not its position, so it must map the
            // view back to an entry itself.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(v);
                }
            });

        } else if (viewType == VIEW_TYPES.CONTENTS) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_list3_item, parent, false);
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
        // For example, 4 entries and no header give 4 positions; with a header they give 5.
        return (mDataList.size() + mHeaderCount);
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Without a header, position 0 goes straight to the data list as its first entry.
        if (mHeaderCount > 0 && position == 0) {
            type = VIEW_TYPES.HEADER;
        } else {
            BeanContent contents = getData(position);

            // Every type other than NOTICE is shown with the content layout.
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
        // The header view is already complete, so binding stops here.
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

            // An empty description hides the text view entirely; getDesc must not return null, or
            // equals throws.
            if (!contents.getDesc().equals("")) {
                viewHolder.mTxtDesc.setText(contents.getDesc());
                viewHolder.mTxtDesc.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mTxtDesc.setVisibility(View.GONE);
            }

            // Rating text is written only if the layout has that view, using one decimal place in
            // the default locale, so a rating of 4 shows "4.0".
            if (viewHolder.mTxtRatingCount != null)
                viewHolder.mTxtRatingCount.setText(String.format("%.1f", contents.getRating()));
            // The like and comment counts are written without a null check, so content_list3_item
            // must contain txtLikeCount and txtCommentCount.
            viewHolder.mTxtLikeCount.setText( Integer.toString(contents.getLike()) );
            viewHolder.mTxtCommentCount.setText( Integer.toString(contents.getComment()) );

            // Set on every bind so that a recycled row picks up this entry's liked state.
            if (contents.getLiked())
                viewHolder.mImgLike.setImageResource(R.drawable.btn_like_on);
            else
                viewHolder.mImgLike.setImageResource(R.drawable.btn_like);
        }
    }

    private BeanContent getData(int position) {
        // Maps a position to a list index; with a header, position 1 reads index 0. It must not be
        // given the header's own position.
        return (mDataList.get(position - mHeaderCount));
    }

    /**
     * Ids shared by getItemViewType, onCreateViewHolder and onBindViewHolder to tell the three row
     * kinds apart.
     */
    public final class VIEW_TYPES {
        public static final int HEADER = 1;
        public static final int NOTICE = 2;
        public static final int CONTENTS = 3;
    }

    /**
     * Holds the title and time views of a notice row, each looked up once at creation.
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
     * Caches the content row's views and, being an inner class, reads the adapter's show flags to
     * hide or show each section once at creation; findViewById yields null for ids the layout
     * lacks.
     */
    public final class CtViewHolder extends RecyclerView.ViewHolder {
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
     * Wraps the caller's header and forces full-width, content-height layout params on it,
     * replacing any it had.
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
