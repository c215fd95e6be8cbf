/*
 * Binds a list of BeanBoard entries to RecyclerView rows inflated from board_list_item. Each row
 * is styled one of two ways, chosen by the BOARD_STYLE_TYPE given at construction. The style is
 * applied twice: once when a holder is built (scale type, placeholder, selector and mask
 * drawables) and again on every bind (which of title, description, mask and image are visible, and
 * the image's height ratio). Row clicks pass the row view itself to the supplied listener, which
 * has to work out the position. Holders attached to the window are tracked so destroyView can
 * cancel their image downloads.
 */
package i2l.app.fandom.board;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import common.lib.utility.ImageUtil;
import common.lib.utility.SystemUtil;
import common.lib.widget.WebImage;

import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanBoard;
import i2l.app.fandom.common.FandomConstant;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.listener.IRecyclerItemClickListener;

import java.util.ArrayList;

public class AdapterBoards extends RecyclerView.Adapter<AdapterBoards.BoardViewHolder> {
    private Context 			mContext = null;
    /**
     * Stored as the caller's reference, so getItemCount and binding read the caller's list
     * directly, and the owner must notify the adapter after changing it.
     */
    private ArrayList<BeanBoard> 		mBoardList = null;
    /**
     * Holders now attached to the window; filled and emptied by the attach and detach callbacks,
     * then drained by destroyView.
     */
    private ArrayList<BoardViewHolder> mViewHolderList = null;
    private IRecyclerItemClickListener mItemClickListener = null;
    private FandomConstant.BOARD_STYLE_TYPE	mStyle = null;

    public AdapterBoards(Context context, ArrayList<BeanBoard> boardList, IRecyclerItemClickListener listener, FandomConstant.BOARD_STYLE_TYPE style) {
        mContext = context;
        mBoardList = boardList;
        mItemClickListener = listener;
        mStyle = style;
        mViewHolderList = new ArrayList<BoardViewHolder>();
    }

    @Override
    public void onViewAttachedToWindow(BoardViewHolder holder) {
        // Only attached holders are recorded, so destroyView cancels downloads for on-screen rows
        // only.
        mViewHolderList.add(holder);
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(BoardViewHolder holder) {
        mViewHolderList.remove(holder);
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public BoardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.board_list_item, parent, false);
        // The listener is set on the whole row, so the callback receives the row view and the
        // receiver resolves the adapter position from it.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemClick(v);
            }
        });
        // mContext, not the parent's context, is handed to the holder for loading its style
        // drawables.
        return new BoardViewHolder(mContext,v);
    }

    @Override
    public int getItemCount() {
        return mBoardList.size();
    }

    @Override
    public void onBindViewHolder(BoardViewHolder holder, int position) {
        BeanBoard board = mBoardList.get(position);

        // Visibility is set on every path because holders are recycled: a row that showed an image
        // for one board must be reset when rebound to a board without one.
        switch (mStyle) {
            case ORIGINAL_SCALE_IMAGE_TYPE:
                // With no image list the row falls back to a text card: the image is INVISIBLE
                // rather than GONE, so it keeps its layout space at the 0.43 height ratio under
                // the title and mask.
                if (board.getImgIconList() == null) {
                    holder.mTxtTitle.setVisibility(View.VISIBLE);
                    holder.mTxtDesc.setVisibility(View.VISIBLE);
                    holder.mImgViewMask.setVisibility(View.VISIBLE);
                    holder.mWebImgBoard.setVisibility(View.INVISIBLE);
                    holder.mWebImgBoard.setHeightRatio(0.43);
                } else {
                    holder.mTxtTitle.setVisibility(View.GONE);
                    holder.mTxtDesc.setVisibility(View.GONE);
                    holder.mImgViewMask.setVisibility(View.GONE);
                    holder.mWebImgBoard.setVisibility(View.VISIBLE);

                    // The ratio is taken from the first image's own size, e.g. width 600 and
                    // height 800 give 800 / 600 ≈ 1.33. The cast applies to the height before
                    // dividing, so the division is done in floating point.
                    double ratio = (double) board.getImgIconList().get(0).getHeight()
                                    / board.getImgIconList().get(0).getWidth();
                    holder.mWebImgBoard.setHeightRatio(ratio);

                    FandomUtil.setOptimizeThumbnail(board.getImgIconList(), holder.mWebImgBoard);
                }
                break;


            // Every other style always shows title, description and mask over a 0.43-ratio image.
            // Only the image's visibility depends on getIconList, which this style reads instead
            // of getImgIconList.
            default:
                holder.mTxtTitle.setVisibility(View.VISIBLE);
                holder.mTxtDesc.setVisibility(View.VISIBLE);
                holder.mImgViewMask.setVisibility(View.VISIBLE);
                holder.mWebImgBoard.setHeightRatio(0.43);
                if (board.getIconList() == null) {
                    holder.mWebImgBoard.setVisibility(View.INVISIBLE);
                } else {
                    FandomUtil.setOptimizeThumbnail(board.getIconList(), holder.mWebImgBoard);
                    holder.mWebImgBoard.setVisibility(View.VISIBLE);
                }
                break;
        }
        // Text is set even when hidden with GONE, so it is already correct if the view is shown
        // again.
        holder.mTxtTitle.setText(board.getName());
        holder.mTxtDesc.setText(board.getDesc());
    }

    /**
     * Non-static, because it reads the adapter's mStyle and mContext; the style must be set before
     * any holder is created.
     */
    public final class BoardViewHolder extends RecyclerView.ViewHolder {
        FrameLayout mLayoutSelector;
        WebImage mWebImgBoard;
        ImageView mImgViewMask;
        TextView mTxtTitle;
        TextView mTxtDesc;

        public BoardViewHolder(Context context, View itemView) {
            super(itemView);

            mLayoutSelector = (FrameLayout)itemView.findViewById(R.id.layoutSelector);
            mWebImgBoard = (WebImage)itemView.findViewById(R.id.webImgBoard);
            mImgViewMask = (ImageView)itemView.findViewById(R.id.imgViewMask);
            mTxtTitle = (TextView)itemView.findViewById(R.id.txtName);
            mTxtDesc = (TextView)itemView.findViewById(R.id.txtDesc);

            // This setup does not depend on the bound board, so it runs once per holder rather
            // than on every bind.
            switch (mStyle) {
                case ORIGINAL_SCALE_IMAGE_TYPE:

                    // Only mWebImgBoard is null-checked; mLayoutSelector and mImgViewMask are used
                    // directly, so the layout must contain those two views.
                    if (mWebImgBoard != null) {
                        // FIT_XY stretches the picture to the view bounds, and the bind step sizes
                        // the view to the picture's own ratio.
                        mWebImgBoard.setScaleType(ImageView.ScaleType.FIT_XY);
                        mWebImgBoard.setResizeLikeView(true);
                        mWebImgBoard.setDefBackground(SystemUtil.getDrawable(context, R.drawable.default_img));
                    }
                    mLayoutSelector.setForeground(SystemUtil.getDrawable(context,R.drawable.item_selector));
                    SystemUtil.setBackground(mImgViewMask, SystemUtil.getDrawable(context, R.color.mask_selector));
                    break;

                default:

                    if (mWebImgBoard != null) {
                        // The default style crops to fill the view and rounds all corners by
                        // round_size. The placeholder is a rounded plain-color drawable of the
                        // same radius.
                        mWebImgBoard.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        Drawable draw = ImageUtil.makeRoundDrawable(
                                SystemUtil.getColor(mContext, R.color.bg_default_color),
                                (int) (mContext.getResources().getDimension(R.dimen.round_size)),
                                ImageUtil.ROUND_TYPE.ALL);
                        mWebImgBoard.setDefBackground(draw);
                        mWebImgBoard.setRoundType(ImageUtil.ROUND_TYPE.ALL, (int) (mContext.getResources().getDimension(R.dimen.round_size)));
                    }
                    mLayoutSelector.setForeground(SystemUtil.getDrawable(context,R.drawable.item_round_selector));
                    SystemUtil.setBackground(mImgViewMask, SystemUtil.getDrawable(context, R.drawable.rounded_selector_press));
                    break;
            }
        }
    }

    /**
     * Call once, when the owner is torn down. It cancels downloads on the attached holders and
     * then nulls the list, so no attach or detach callbacks may follow it.
     */
    public void destroyView() {
        for (BoardViewHolder holder : mViewHolderList) {
            holder.mWebImgBoard.cancelDownload();
        }
        mViewHolderList.clear();
        mViewHolderList = null;
    }
}
