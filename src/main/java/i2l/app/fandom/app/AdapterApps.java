/*
 * Binds BeanCafe rows to a RecyclerView and shifts every data index by mHeaderCount when a header
 * view is present. Each bind reads the unread-push count from PushHistoryDao for the badge and
 * hides an empty name or description. Row clicks go to the IRecyclerItemClickListener as views. A
 * checkbox click re-reads the bookmark state, then inserts or deletes the BookmarkCafeDao row,
 * with a delete also clearing push history. After that it rebinds everything, starts
 * ActionServiceDo with the new push choice and broadcasts BROADCAST_BOOKMARK_CHANGED locally.
 */
package i2l.app.fandom.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import common.lib.utility.ImageUtil;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;
import common.lib.viewcontroller.ParallaxHeaderViewController;
import common.lib.widget.WebImage;

import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanCafe;
import i2l.app.fandom.bean.BeanCafeBookmark;
import i2l.app.fandom.bean.BeanThumbnail;
import i2l.app.fandom.common.FandomConstant;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.dao.BookmarkCafeDao;
import i2l.app.fandom.dao.PushHistoryDao;
import i2l.app.fandom.listener.IRecyclerItemClickListener;
import i2l.app.fandom.service.ActionServiceDo;

import java.util.ArrayList;

/**
 * Lists cafes, with an optional single header row at adapter position 0. In a search list given a
 * BookmarkCafeDao (list type 2), each row has a checkbox that bookmarks or un-bookmarks the cafe.
 */
public class AdapterApps extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<BeanCafe> mDataList;
    /**
     * Null when built with the header constructor, and then no row shows the bookmark checkbox.
     */
    private BookmarkCafeDao mBookmarkDao;
    private PushHistoryDao mPushHistoryDao;
    private boolean mIsSearchList;
    private IRecyclerItemClickListener mItemClickListener;
    private ParallaxHeaderViewController mHeaderViewController;
    /**
     * Either 1 or 0 and fixed in the constructor, so later changes to the controller's header are
     * not reflected in counts or positions.
     */
    private int mHeaderCount;

    public final class VIEW_TYPES {
        public static final int NORMAL = 1;
        public static final int HEADER = 2;
    }

    /**
     * Header constructor: it passes no bookmark DAO, so the checkbox stays hidden on every row.
     */
    public AdapterApps(Activity act, ArrayList<BeanCafe> list, PushHistoryDao pushHistoryDao, boolean isSearchList,
                       IRecyclerItemClickListener clickListener, ParallaxHeaderViewController headerViewController) {
        this(act, list, null, pushHistoryDao, isSearchList, clickListener, headerViewController);
    }

    /**
     * Bookmark constructor: it passes no header controller, so mHeaderCount is 0 and positions
     * equal data indexes.
     */
    public AdapterApps(Activity act, ArrayList<BeanCafe> list, BookmarkCafeDao bookmarkDao, PushHistoryDao pushHistoryDao,
                       boolean isSearchList, IRecyclerItemClickListener clickListener) {
        this(act, list, bookmarkDao, pushHistoryDao, isSearchList, clickListener, null);
    }

    private AdapterApps(Activity act, ArrayList<BeanCafe> list, BookmarkCafeDao bookmarkDao, PushHistoryDao pushHistoryDao,
                        boolean isSearchList, IRecyclerItemClickListener clickListener,
                        ParallaxHeaderViewController headerViewController) {
        this.mContext = act;
        this.mDataList = list;
        this.mBookmarkDao = bookmarkDao;
        this.mPushHistoryDao = pushHistoryDao;
        this.mIsSearchList = isSearchList;
        this.mItemClickListener = clickListener;
        this.mHeaderViewController = headerViewController;

        // A controller alone is not enough; it must also supply a custom header view, the same
        // view that HeaderViewHolder later wraps.
        if (mHeaderViewController != null && mHeaderViewController.getCustomHeader() != null) {
            mHeaderCount = 1;
        } else {
            mHeaderCount = 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case VIEW_TYPES.HEADER:
                // The controller's existing view is wrapped rather than a layout being inflated.
                holder = new HeaderViewHolder(mHeaderViewController.getCustomHeader());
                break;
            case VIEW_TYPES.NORMAL:
            default:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_item, parent, false);
                holder = new AppsViewHolder(view);
                // The listener is attached once per inflated row and receives the row view, not a
                // position. Any position a receiver derives still includes the header offset.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemClickListener.onItemClick(v);
                    }
                });
                break;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // Example: 5 cafes with a header give 6 positions. Position 0 is the header and positions
        // 1 to 5 map to data indexes 0 to 4.
        return mDataList.size() + mHeaderCount;
    }

    @Override
    public int getItemViewType(int position) {
        return (mHeaderCount > 0 && position == 0) ? VIEW_TYPES.HEADER : VIEW_TYPES.NORMAL;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header has no data in mDataList, so there is nothing to bind.
        if (getItemViewType(position) == VIEW_TYPES.HEADER)
            return;

        final AppsViewHolder viewHolder = (AppsViewHolder) holder;
        // Subtracting the header count turns the adapter position into a list index. Example:
        // position 3 with a header reads index 2.
        final BeanCafe app = mDataList.get(position - getHeaderCount());

        FandomUtil.setOptimizeThumbnail(app.getIconList(), viewHolder.mWebImgThumb);

        // The unread count is queried from the DAO on every bind, so a rebind picks up new pushes.
        long count = mPushHistoryDao.getCafeNotReadPushHistoryCount(app.getIdx());
        if (count > 0) {
            viewHolder.mTxtPushCount.setVisibility(View.VISIBLE);
            // Counts of 100 or more are capped in the text. Example: 150 shows "99+", while 99
            // shows "99".
            viewHolder.mTxtPushCount.setText(count >= 100 ? "99+" : Long.toString(count));
        } else {
            viewHolder.mTxtPushCount.setVisibility(View.GONE);
        }

        // Each text view is set visible or gone on every bind, so a recycled holder never keeps
        // the previous cafe's visibility.
        if (!app.getName().equals("")) {
            viewHolder.mTxtName.setText(app.getName());
            viewHolder.mTxtName.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mTxtName.setVisibility(View.GONE);
        }

        if (!app.getDesc().equals("")) {
            viewHolder.mTxtDesc.setText(app.getDesc());
            viewHolder.mTxtDesc.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mTxtDesc.setVisibility(View.GONE);
        }

        // The bookmark checkbox exists only in a search list that was given the bookmark DAO.
        if (!mIsSearchList || mBookmarkDao == null) {
            // Clearing the listener keeps a hidden checkbox from acting, and the return skips the
            // bookmark setup below.
            viewHolder.mCheckboxBookmark.setVisibility(View.GONE);
            viewHolder.mCheckboxBookmark.setOnClickListener(null);
            return;
        }

        viewHolder.mCheckboxBookmark.setVisibility(View.VISIBLE);
        // The checkbox starts checked when the DAO has a row for this cafe's idx.
        setCheckImage(viewHolder.mCheckboxBookmark, mBookmarkDao.selectDao(app.getIdx()) != null);
        viewHolder.mCheckboxBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read again at click time instead of being captured at bind time, so
                // a change made since the last bind is honoured.
                boolean bookmarked = mBookmarkDao.selectDao(app.getIdx()) != null;
                if (bookmarked) {
                    mBookmarkDao.deleteDao(app.getIdx());
                    // Removing the bookmark also deletes the cafe's push history, so its badge
                    // disappears on the rebind.
                    mPushHistoryDao.deleteAllCafeItem(app.getIdx());
                } else {
                    // The saved thumbnail URL is picked from the icon list by the thumbnail view's
                    // current width, and an empty string is stored when no icon is returned.
                    BeanThumbnail thumb = FandomUtil.getSimilarSizeWithView(app.getIconList(),
                            viewHolder.mWebImgThumb.getWidth());
                    try {
                        mBookmarkDao.createDao(new BeanCafeBookmark(app.getIdx(), app.getName(), app.getDesc(),
                                thumb != null ? thumb.getUrl() : ""));
                    } catch (Exception e) {
                        Util.showStackTrace("bookmark createDao failed : " + e.getMessage(), true);
                        // When the insert fails, returning here skips the rebind, the push change
                        // and the broadcast, so nothing else changes.
                        return;
                    }
                }
                // Rebinding redraws the checkbox and the badge, whose push history may be gone.
                notifyDataSetChanged();
                // bookmarked holds the state before the click, so its negation turns push on for a
                // new bookmark and off for a removed one.
                registerCafePush(!bookmarked, app.getIdx());
                // LocalBroadcastManager delivers only to receivers registered in this app's
                // process.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(FandomConstant.BROADCAST_BOOKMARK_CHANGED));
            }
        });
    }

    private void setCheckImage(ImageView checkBox, boolean checked) {
        // Checked shows checkbox_enable; unchecked shows checkbox_board_not_select.
        checkBox.setImageResource(checked ? R.drawable.checkbox_enable : R.drawable.checkbox_board_not_select);
    }

    /**
     * Starts ActionServiceDo with ACTION_TYPE 4, turning the cafe's push on or off, as
     * AdapterBookmarkApps does when a bookmark is removed.
     */
    private void registerCafePush(boolean isRegister, long appIdx) {
        Intent intent = new Intent(mContext, ActionServiceDo.class);
        // The extras are keyed by plain strings, so these names must match the ones the service
        // reads.
        intent.putExtra("ACTION_TYPE", FandomConstant.ACTION_REGISTE_PUSH_APP);
        intent.putExtra("NOTIFICATION_PUSH", isRegister);
        intent.putExtra("APP_IDX", appIdx);
        mContext.startService(intent);
    }

    /**
     * Caches one row's views. As an inner class it uses the adapter's mContext for the placeholder
     * and corner setup, which runs once per inflated row.
     */
    public final class AppsViewHolder extends RecyclerView.ViewHolder {
        WebImage mWebImgThumb;
        TextView mTxtPushCount, mTxtName, mTxtDesc;
        ImageView mCheckboxBookmark;

        public AppsViewHolder(View itemView) {
            super(itemView);

            mWebImgThumb = (WebImage) itemView.findViewById(R.id.webImgThumb);
            mTxtPushCount = (TextView) itemView.findViewById(R.id.txtPushCount);
            mTxtName = (TextView) itemView.findViewById(R.id.txtName);
            mTxtDesc = (TextView) itemView.findViewById(R.id.txtDesc);
            mCheckboxBookmark = (ImageView) itemView.findViewById(R.id.checkBoxBookmark);

            // The placeholder background is the default color with only the left corners rounded,
            // the same round type and size given to the image below.
            Drawable draw = ImageUtil.makeRoundDrawable(SystemUtil.getColor(mContext, R.color.bg_default_color),
                    (int) mContext.getResources().getDimension(R.dimen.round_size), ImageUtil.ROUND_TYPE.LEFT);

            mWebImgThumb.setDefBackground(draw);

            mWebImgThumb.setRoundType(ImageUtil.ROUND_TYPE.LEFT, (int) mContext.getResources().getDimension(R.dimen.round_size));
        }
    }

    /**
     * Holds the header view unchanged; its content stays with the controller.
     */
    public final class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Any code mapping an adapter position back to mDataList must subtract this, as
     * onBindViewHolder does.
     */
    public int getHeaderCount() {
        return mHeaderCount;
    }
}
