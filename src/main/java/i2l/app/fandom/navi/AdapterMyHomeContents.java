/*
 * Binds a list of content beans to rows that show a thumbnail, the title and the comment count in
 * brackets. It uses the same item layout as the bookmarks adapter, but it has no selection mode,
 * so the checkbox in each row is always hidden. Row taps are handed to the supplied listener with
 * the tapped row view.
 */
package i2l.app.fandom.navi;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import common.lib.utility.SystemUtil;
import common.lib.widget.WebImage;

import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.listener.IRecyclerItemClickListener;

import java.util.ArrayList;

public class AdapterMyHomeContents extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context                        context;
    private IRecyclerItemClickListener     mItemClickListener;
    private ArrayList<BeanContent>         contentsList;

    public AdapterMyHomeContents(Context context,
                                 ArrayList<BeanContent> contentsList,
                                 IRecyclerItemClickListener listener) {
        this.context = context;
        this.contentsList = contentsList;
        this.mItemClickListener = listener;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        WebImage webImgCtThumb;
        TextView txtTitle;
        TextView txtCommentCount;
        CheckBox checkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);

            webImgCtThumb = (WebImage) itemView.findViewById(R.id.webImgCtThumb);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtCommentCount = (TextView) itemView.findViewById(R.id.txtCommentCount);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);

            // Sets the default image shown in the thumbnail view, using the adapter's context.
            webImgCtThumb.setDefBackground(SystemUtil.getDrawable(context, R.drawable.default_img));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_home_contents_item, parent, false);
        RecyclerView.ViewHolder holder = new ItemViewHolder(v);

        // The listener is attached once when the view is created and gets only the view, so the
        // receiver must find the position itself.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemClick(v);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 final int position) {
        final BeanContent ct = contentsList.get(position);
        final ItemViewHolder viewHolder = (ItemViewHolder) holder;

        FandomUtil.setOptimizeThumbnail(ct.getThumbnailList(), viewHolder.webImgCtThumb);
        viewHolder.txtTitle.setText(ct.getTitle());
        viewHolder.txtCommentCount.setText(String.format("(%d)", ct.getComment()));
        // The shared layout contains a checkbox that this screen never uses, so it is hidden on
        // every bind.
        viewHolder.checkBox.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // Reads the size of the caller's list directly, so later changes to that list need a
        // notify call to appear.
        return contentsList.size();
    }
}
