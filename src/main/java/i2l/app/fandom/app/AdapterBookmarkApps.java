/*
 * Binds a list of bookmarked cafes into a RecyclerView, with an optional single header row taken
 * from a ParallaxHeaderViewController. Adapter positions are shifted by the header count, so a
 * position and its list index differ by at most one. Each row shows a thumbnail, an unread push
 * badge read from PushHistoryDao, a name and a description. Tapping a row goes to the click
 * listener. Tapping the bookmark checkbox deletes the bookmark and its push history, removes the
 * row from the caller's list in place, and asks ActionServiceDo to stop pushes for that cafe.
 */
package i2l.app.fandom.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import common.lib.utility.ImageUtil;
import common.lib.utility.SystemUtil;
import common.lib.viewcontroller.ParallaxHeaderViewController;
import common.lib.widget.WebImage;

import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanCafeBookmark;
import i2l.app.fandom.dao.BookmarkCafeDao;
import i2l.app.fandom.dao.PushHistoryDao;
import i2l.app.fandom.listener.IRecyclerItemClickListener;
import i2l.app.fandom.service.ActionServiceDo;

import java.util.ArrayList;
import i2l.app.fandom.common.FandomConstant;

public class AdapterBookmarkApps extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<BeanCafeBookmark> mDataList;
    private BookmarkCafeDao mBookmarkDao;
    private PushHistoryDao mPushHistoryDao;
    private IRecyclerItemClickListener mItemClickListener;
    private ParallaxHeaderViewController mHeaderViewController;
    /**
     * Either 0 or 1, fixed in the constructor, so a header supplied to the controller later is not
     * picked up.
     */
    private int mHeaderCount;


    public final class VIEW_TYPES {
        public static final int NORMAL = 1;
        public static final int HEADER = 2;
    }

    public AdapterBookmarkApps(Context context, ArrayList<BeanCafeBookmark> list, BookmarkCafeDao dao,
                               PushHistoryDao pushHistoryDao, IRecyclerItemClickListener clickListener,
                               ParallaxHeaderViewController headerViewController) {
        this.mContext = context;
        this.mDataList = list;
        this.mPushHistoryDao = pushHistoryDao;
        this.mBookmarkDao = dao;
        this.mItemClickListener = clickListener;
        this.mHeaderViewController = headerViewController;

        // A header row exists only when both the controller and its custom header view are
        // non-null.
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
                // HEADER is only returned when mHeaderCount is 1, which requires a non-null
                // controller and header, so getCustomHeader is non-null here.
                holder = new HeaderViewHolder(mHeaderViewController.getCustomHeader());
                break;
            case VIEW_TYPES.NORMAL:
            default:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_item, parent, false);
                holder = new AppsViewHolder(view);
                // The listener is attached once per created view and receives the clicked view,
                // not a position, so the receiver must resolve the item from the view itself.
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
        // For example, 5 bookmarks with a header give 6 rows, and without a header give 5.
        return mDataList.size() + mHeaderCount;
    }

    @Override
    public int getItemViewType(int position) {
        // 0번째 아이템을 헤더로 지정한다.
        return (mHeaderCount > 0 && position == 0) ? VIEW_TYPES.HEADER : VIEW_TYPES.NORMAL;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row needs no binding because its view belongs to the controller.
        if (getItemViewType(position) != VIEW_TYPES.HEADER) {
            AppsViewHolder viewHolder = (AppsViewHolder) holder;
            // Maps the adapter position to the list index. For example, position 3 becomes index 2
            // with a header and stays 3 without one.
            final BeanCafeBookmark app = mDataList.get(position - getHeaderCount());

            viewHolder.mWebImgThumb.load(app.getUrl(), true, true, -1);
            // The DAO is queried on every bind, on the UI thread.
            long count = mPushHistoryDao.getCafeNotReadPushHistoryCount(app.getIdx());
            // Both branches set visibility because holders are recycled and may still carry a
            // badge from an earlier row. A count of 100 or more shows "99+", 99 shows "99", and 0
            // hides the badge.
            if (count > 0) {
                viewHolder.mTxtPushCount.setVisibility(View.VISIBLE);
                if (count >= 100) {
                    viewHolder.mTxtPushCount.setText("99+");
                } else {
                    viewHolder.mTxtPushCount.setText(Long.toString(count));
                }
            } else {
                viewHolder.mTxtPushCount.setVisibility(View.GONE);
            }

            // An empty name or description hides its view so the row collapses. The visible branch
            // resets visibility for recycled holders.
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

            // The listener is reattached on every bind so that the captured app always matches the
            // row this recycled holder now shows.
            viewHolder.mCheckboxBookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored data is deleted first, then the in-memory row is removed and all rows
                    // are rebound, and the push unregister request is sent last.
                    mBookmarkDao.deleteDao(app.getIdx());
                    mPushHistoryDao.deleteAllCafeItem(app.getIdx());

                    // Removal is by object rather than by position, so the header offset does not
                    // matter here.
                    mDataList.remove(app);
                    notifyDataSetChanged();
                    unRegisterCafePush(false, app.getIdx());
                }
            });
        }
    }

    /**
     * Starts ActionServiceDo with action ACTION_REGISTE_PUSH_APP. The NOTIFICATION_PUSH extra
     * carries isRegister, so false asks to unregister; the only caller here passes false.
     */
    private void unRegisterCafePush(boolean isRegister, long appIdx) {
        Intent intent = new Intent(mContext, ActionServiceDo.class);
        intent.putExtra("ACTION_TYPE", FandomConstant.ACTION_REGISTE_PUSH_APP);
        intent.putExtra("NOTIFICATION_PUSH", isRegister);
        intent.putExtra("APP_IDX", appIdx);
        mContext.startService(intent);
    }

    /**
     * An inner class, so it reads the adapter's mContext when building the placeholder.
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

            // Builds a placeholder background rounded on the left only. The radius comes from
            // R.dimen.round_size in pixels, truncated to int.
            Drawable draw = ImageUtil.makeRoundDrawable(SystemUtil.getColor(mContext, R.color.bg_default_color),
                    (int) mContext.getResources().getDimension(R.dimen.round_size), ImageUtil.ROUND_TYPE.LEFT);

            mWebImgThumb.setDefBackground(draw);

            mWebImgThumb.setRoundType(ImageUtil.ROUND_TYPE.LEFT, (int) mContext.getResources().getDimension(R.dimen.round_size));

            // Every row is a bookmark, so the checkbox is always shown in its enabled state.
            mCheckboxBookmark.setVisibility(View.VISIBLE);
            mCheckboxBookmark.setImageResource(R.drawable.checkbox_enable);
        }
    }

    public final class HeaderViewHolder extends RecyclerView.ViewHolder {
        private ParallaxHeaderViewController.CustomRelativeWrapper headerView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            // The header view must be a CustomRelativeWrapper; any other view type throws
            // ClassCastException here.
            headerView = (ParallaxHeaderViewController.CustomRelativeWrapper) itemView;
        }

    }

    /**
     * onBindViewHolder uses this value to turn adapter positions into list indexes.
     */
    public int getHeaderCount() {
        return mHeaderCount;
    }


}
