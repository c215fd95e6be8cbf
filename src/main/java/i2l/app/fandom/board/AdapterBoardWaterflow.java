/*
 * Shows boards as cards with an icon and a name in a RecyclerView. It also tracks the holders
 * currently attached to the window, so that destroyView can cancel their image downloads. Row
 * clicks go to an IRecyclerItemClickListener along with the clicked view.
 */
package i2l.app.fandom.board;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import common.lib.utility.ImageUtil;
import common.lib.utility.SystemUtil;
import common.lib.widget.WebImage;

import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanBoard;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.listener.IRecyclerItemClickListener;

import java.util.ArrayList;

public class AdapterBoardWaterflow extends RecyclerView.Adapter<AdapterBoardWaterflow.BoardViewHolder> {
    private Context mContext;
    private ArrayList<BeanBoard> mBoardList;
    /**
     * Holders that are currently attached. The attach callback adds to it, the detach callback
     * removes from it, and destroyView sets it to null.
     */
    private ArrayList<BoardViewHolder> mViewHolderList;
    private IRecyclerItemClickListener mItemClickListener;

    public static final class BoardViewHolder extends RecyclerView.ViewHolder {
        private CardView mCardView;
        private WebImage mWebImgBoard;
        private TextView mTxtTitle;

        public BoardViewHolder(Context context, View itemView) {
            super(itemView);

            // The 5dp corner radius is converted to pixels once and used for the card and, before
            // Lollipop, for the image too.
            float radius = SystemUtil.convertDipToPixel(context, 5f);
            mCardView = (CardView)itemView.findViewById(R.id.cvExampleCard);
            mWebImgBoard = (WebImage)itemView.findViewById(R.id.webImgBoard);
            mTxtTitle = (TextView)itemView.findViewById(R.id.txtTitle);

            mCardView.setRadius(radius);
            mCardView.setUseCompatPadding(true);

            // Before Lollipop, CardView does not clip its children to its rounded corners, so the
            // image rounds its own top corners with the same radius.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mCardView.setPreventCornerOverlap(false);
                mWebImgBoard.setRoundType(ImageUtil.ROUND_TYPE.TOP, (int)radius);
            } else {
                mWebImgBoard.setResizeLikeView(true);
            }

            mWebImgBoard.setHeightRatio(1.0);
        }
    }

    public AdapterBoardWaterflow(Context context, ArrayList<BeanBoard> boardList, IRecyclerItemClickListener listener) {
        mContext = context;
        mBoardList = boardList;
        mItemClickListener = listener;
        mViewHolderList = new ArrayList<>();
    }

    @Override
    public void onViewAttachedToWindow(BoardViewHolder holder) {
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
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.board_waterflow_item, parent, false);

        // The listener is attached once per created view, not on each bind, and it passes the
        // row's root view, so the receiver has to work out the item from that view.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemClick(v);
            }
        });

        return new BoardViewHolder(mContext, v);
    }

    @Override
    public int getItemCount() {
        return mBoardList.size();
    }

    @Override
    public void onBindViewHolder(BoardViewHolder holder, int position) {
        BeanBoard board = mBoardList.get(position);

        if(board.getIconList() != null) {
            FandomUtil.setOptimizeThumbnail(board.getIconList(), holder.mWebImgBoard, R.drawable.default_img);
        } else {
            holder.mWebImgBoard.setEmptyView(-1);
        }

        holder.mTxtTitle.setText(board.getName());
    }

    /**
     * Cancels the downloads of every attached holder and then drops the list. Because the list is
     * null afterwards, no attach or detach callback may follow this call.
     */
    public void destroyView() {
        for (BoardViewHolder holder : mViewHolderList) {
            holder.mWebImgBoard.cancelDownload();
        }

        mViewHolderList.clear();
        mViewHolderList = null;
    }
}
