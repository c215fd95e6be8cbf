/*
 * Binds a list of bookmarks to rows that show the bookmarked content's thumbnail, title and
 * comment count. In modify mode each row shows a checkbox. Checked rows are kept in checkedList,
 * which maps an adapter position to that bookmark's index, and the caller reads the map through
 * getCheckedList. Row taps are handed to the supplied listener with the tapped view.
 */
package i2l.app.fandom.navi;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import common.lib.utility.SystemUtil;
import common.lib.widget.WebImage;

import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.bean.BeanContentsBookmark;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.listener.IRecyclerItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterMyHomeBookmarks extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context                             context;
    private IRecyclerItemClickListener          mItemClickListener;
    private ArrayList<BeanContentsBookmark>     bookmarkList;
    private boolean                             isModify;
    private HashMap<Integer, Long>              checkedList;

    public AdapterMyHomeBookmarks(Context context,
                                  ArrayList<BeanContentsBookmark> bookmarkList,
                                  IRecyclerItemClickListener listener) {
        this.context = context;
        this.bookmarkList = bookmarkList;
        this.mItemClickListener = listener;
        checkedList = new HashMap<Integer, Long>();
        isModify = false;
    }
    
    /**
     * Entering modify mode starts with no selections. Leaving it keeps the map as it is. Every row
     * is rebound so the checkboxes appear or disappear.
     */
    public void setModify(boolean isModify) {
        if (isModify) {
            checkedList.clear();
        }
        
        this.isModify = isModify;
        notifyDataSetChanged();
    }
    
    /**
     * Selecting all maps each position from 0 to getItemCount()-1 to its bookmark index. For
     * example, three bookmarks give {0: idx0, 1: idx1, 2: idx2}. Deselecting empties the map.
     */
    public void setSelectAll(boolean isSelectAll) {
        if (isSelectAll) {
            for (int i = 0; i < getItemCount(); i++) {
                checkedList.put(i, bookmarkList.get(i).getIdx());
            }
        } else {
            checkedList.clear();
        }
        
        notifyDataSetChanged();
    }
    
    /**
     * Returns the adapter's own map, not a copy. Its keys are positions as they were when each row
     * was checked.
     */
    public HashMap<Integer, Long> getCheckedList() {
        return checkedList;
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

            webImgCtThumb.setDefBackground(SystemUtil.getDrawable(context, R.drawable.default_img));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_home_contents_item, parent, false);
        RecyclerView.ViewHolder holder = new ItemViewHolder(v);

        // The listener is attached once per created view and receives the row view itself, so the
        // receiver must work out which item was tapped.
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
        // Each row displays the content nested inside the bookmark, while selection records the
        // bookmark's own index.
        final BeanContent ct = bookmarkList.get(position).getContents();
        final ItemViewHolder viewHolder = (ItemViewHolder) holder;
        
        FandomUtil.setOptimizeThumbnail(ct.getThumbnailList(), viewHolder.webImgCtThumb);
        
        viewHolder.txtTitle.setText(ct.getTitle());
        // Formats the comment count in brackets, so 5 comments show as "(5)".
        viewHolder.txtCommentCount.setText(String.format("(%d)", ct.getComment()));

        // A recycled holder still carries the listener from its previous position. Removing it
        // first stops the setChecked calls below from adding or removing the wrong entry in
        // checkedList.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        
        if (isModify) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);

            if (checkedList.get(position) != null) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }

            // Captures this bind's position, so checking adds that position with its bookmark
            // index and unchecking removes the key.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedList.put(position, bookmarkList.get(position).getIdx());
                    } else {
                        checkedList.remove(position);
                    }
                }
            });
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so changes made by the caller appear only after the
        // adapter is notified.
        return bookmarkList.size();
    }
}
