/*
 * Shows a list of boards, each with its contents, in a RecyclerView, using one of three row
 * layouts. getItemViewType counts how many of a board's contents have a thumbnail list and picks a
 * three-thumbnail, two-thumbnail or text-only row. onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder picks one of three binders from the holder's class. Each binder
 * first fills the board header through setBindBoardInfoViewHolder, then spreads the contents over
 * the row's thumbnail and text slots. Board details come from the cafe info held by the BuilderDao
 * singleton, both when binding and at click time, and clicks are reported through
 * IPortalBoardClickListener.
 */
package i2l.app.fandom.board;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.lib.utility.Util;
import common.lib.widget.WebImage;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanBoard;
import i2l.app.fandom.bean.BeanBoardWithContents;
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.common.FandomConstant;
import i2l.app.fandom.common.FandomUtil;

import java.util.ArrayList;

public class AdapterBoardPortal extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * One row per board. The constructor keeps the given list itself rather than a copy, so later
     * changes to it show once the adapter is notified.
     */
    private ArrayList<BeanBoardWithContents> mPortalList;
    /**
     * Receives header clicks (onMoreItemClick) and content clicks (onCtItemClick); every click
     * handler here calls it without a null check.
     */
    private IPortalBoardClickListener mPortalBoardClickListener;

    /**
     * Callbacks for the two kinds of click a row offers: the board header link and a single
     * content slot.
     */
    public interface IPortalBoardClickListener {
        void onMoreItemClick(BeanBoard boardInfo);
        void onCtItemClick(BeanBoard boardInfo, BeanContent ctInfo);
    }

    /**
     * The listener is required. When it is null, a stack trace is reported through
     * Util.showStackTrace and none of the three fields is set, so the context and the list stay
     * null as well.
     */
    public AdapterBoardPortal(Context context, ArrayList<BeanBoardWithContents> portalList, IPortalBoardClickListener portalBoardClickListener) {
        if (portalBoardClickListener == null) {
            Util.showStackTrace("AdapterBoardPortal need to set IPortalBoardClickListener", true);
        } else {
            mContext = context;
            mPortalList = portalList;
            mPortalBoardClickListener = portalBoardClickListener;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;

        // The view type comes from getItemViewType. Only the two thumbnail styles have their own
        // layouts; any other PORTAL_STYLE constant, the text style included, takes the default
        // branch and gets the five-slot text layout.
        switch(FandomConstant.PORTAL_STYLE.fromInteger(viewType)) {
            case TWO_THUMB_STYLE_1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.portal_2_thumb_item, parent, false);
                viewHolder = new TwoThumbStyleViewHolder(v);
                break;
            case THREE_THUMB_STYLE_1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.portal_3_thumb_item, parent, false);
                viewHolder = new ThreeThumbStyleViewHolder(v);
                break;
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.portal_text_item, parent, false);
                viewHolder = new TxtStyleViewHolder(v);
                break;
        }

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return mPortalList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BeanBoardWithContents portalItem = mPortalList.get(position);

        // Nothing is bound for a board whose contents list is null or empty, and the holder's
        // views are left as they are.
        if (portalItem.getContentsList() != null && portalItem.getContentsList().size() > 0) {
            // The binder is chosen by holder class rather than by view type. The two agree because
            // onCreateViewHolder picks the class from the view type.
            if (holder instanceof TwoThumbStyleViewHolder)
                setBindTwoThumbStyleViewHolder(portalItem, (TwoThumbStyleViewHolder) holder);
            else if (holder instanceof ThreeThumbStyleViewHolder)
                setBindThreeThumbStyleViewHolder(portalItem, (ThreeThumbStyleViewHolder) holder);
            else if (holder instanceof TxtStyleViewHolder)
                setBindTxtStyleViewHolder(portalItem, (TxtStyleViewHolder) holder);
        }
    }

    @Override
    public int getItemViewType(int position) {
        BeanBoardWithContents portalItem = mPortalList.get(position);
        // -1 stays the result only for a board whose contents list is null or empty.
        int value = -1;

        if (portalItem.getContentsList() != null && portalItem.getContentsList().size() > 0) {
            value = FandomConstant.PORTAL_STYLE.TEXT_STYLE_1.value();

            if (portalItem.getContentsList() != null) {
                int thumbCount = 0;
                // Counts the contents whose thumbnail list is non-null, so an empty but non-null
                // list still counts.
                for (BeanContent contents : portalItem.getContentsList()) {
                    if (contents.getThumbnailList() != null) thumbCount++;
                }

                // Three or more thumbnails give the three-thumbnail row, exactly two give the
                // two-thumbnail row, and zero or one give the text row. For example, contents
                // [thumb, text, thumb] give thumbCount 2 and TWO_THUMB_STYLE_1. This count ensures
                // that every thumbnail slot of the chosen row gets content when it is bound.
                value = thumbCount >= 3 ? FandomConstant.PORTAL_STYLE.THREE_THUMB_STYLE_1.value() :
                        thumbCount == 2 ? FandomConstant.PORTAL_STYLE.TWO_THUMB_STYLE_1.value() :
                        FandomConstant.PORTAL_STYLE.TEXT_STYLE_1.value();
            }
        }

        return value;
    }

    /**
     * Puts the first two contents that have thumbnails into the two thumbnail slots and the other
     * contents, in list order, into the three text slots. A thumbnail content that comes after
     * both thumbnail slots are taken goes into a text slot instead. Example: [thumb, text, thumb,
     * thumb] puts contents 0 and 2 in the thumbnail slots and contents 1 and 3 in text slots 0 and
     * 1, and text slot 2 is hidden. Contents left over once the slots are full are skipped, but
     * each one still advances ctIndex.
     */
    private void setBindTwoThumbStyleViewHolder(BeanBoardWithContents data, TwoThumbStyleViewHolder viewHolder) {
        setBindBoardInfoViewHolder(data, viewHolder.boardInfo);

        int imgCount = 0;
        int txtCount = 0;
        int ctIndex = 0;

        for (BeanContent contents : data.getContentsList()) {
            if (contents.getThumbnailList() != null && imgCount < 2) {
                ThumbViewHolder thumbViewHolder = viewHolder.webImgViewList.get(imgCount);
                if (thumbViewHolder != null) {
                    FandomUtil.setOptimizeThumbnail(contents.getThumbnailList(), thumbViewHolder.webImgContents, R.drawable.default_img);
                    thumbViewHolder.txtCtTitle.setText(contents.getTitle());
                    // ctIndex is this content's index in the list. The listener uses it to read
                    // the content back.
                    // Example: contents [thumb, text, thumb] get 0, 1 and 2.
                    if (thumbViewHolder.layoutThumb != null) thumbViewHolder.layoutThumb.setOnClickListener(new ItemClickListner(data, ctIndex));
                    imgCount++;
                }
            } else if (viewHolder.textTypeList.size() > txtCount) {
                LinearLayout layoutTxtView = viewHolder.textTypeList.get(txtCount).layoutTxtType;
                TextView txtView = viewHolder.textTypeList.get(txtCount).txtCtTitle;
                layoutTxtView.setVisibility(View.VISIBLE);
                txtView.setText(contents.getTitle());
                layoutTxtView.setOnClickListener(new ItemClickListner(data, ctIndex));
                txtCount++;
            }
            ctIndex++;
        }

        // Hides the text slots that were left empty. The bound 3 matches the three text slots
        // built by TwoThumbStyleViewHolder; a larger bound would index past the list.
        for (int j = txtCount; j < 3; j++) {
            viewHolder.textTypeList.get(j).layoutTxtType.setVisibility(View.GONE);
        }
    }

    /**
     * Fills slots the same way as the two-thumbnail binder, but with three thumbnail slots and two
     * text slots. Example: [thumb, thumb, thumb, thumb, text] puts contents 0 to 2 in the
     * thumbnail slots and contents 3 and 4 in the text slots.
     */
    private void setBindThreeThumbStyleViewHolder(BeanBoardWithContents data, ThreeThumbStyleViewHolder viewHolder) {
        setBindBoardInfoViewHolder(data, viewHolder.boardInfo);

        int imgCount = 0;
        int txtCount = 0;
        int ctIndex = 0;

        for (BeanContent contents : data.getContentsList()) {
            if (contents.getThumbnailList() != null && imgCount < 3) {
                ThumbViewHolder thumbViewHolder = viewHolder.webImgViewList.get(imgCount);
                if (thumbViewHolder != null) {
                    FandomUtil.setOptimizeThumbnail(contents.getThumbnailList(), thumbViewHolder.webImgContents, R.drawable.default_img);
                    thumbViewHolder.txtCtTitle.setText(contents.getTitle());
                    // ctIndex counts the contents passed so far and is the index the
                    // listener reads back from the contents list.
                    if (thumbViewHolder.layoutThumb != null) thumbViewHolder.layoutThumb.setOnClickListener(new ItemClickListner(data, ctIndex));
                    imgCount++;
                }
            } else {
                if (viewHolder.textTypeList.size() > txtCount) {
                    LinearLayout layoutTxtView = viewHolder.textTypeList.get(txtCount).layoutTxtType;
                    TextView txtView = viewHolder.textTypeList.get(txtCount).txtCtTitle;
                    layoutTxtView.setVisibility(View.VISIBLE);
                    txtView.setText(contents.getTitle());
                    layoutTxtView.setOnClickListener(new ItemClickListner(data, ctIndex));
                    txtCount++;
                }
            }
            ctIndex++;
        }

        // The bound 2 matches the two text slots built by ThreeThumbStyleViewHolder.
        for (int j = txtCount; j < 2; j++) {
            viewHolder.textTypeList.get(j).layoutTxtType.setVisibility(View.GONE);
        }
    }

    /**
     * Text style puts every content into a text slot, in list order. The holder has five slots, so
     * contents past the fifth are not shown.
     */
    private void setBindTxtStyleViewHolder(BeanBoardWithContents data, TxtStyleViewHolder viewHolder) {
        viewHolder.mainLayout.setVisibility(View.VISIBLE);
        setBindBoardInfoViewHolder(data, viewHolder.boardInfo);

        int itemCount = 0;
        for (BeanContent contents : data.getContentsList()) {
            // Stops once every slot is used, so itemCount never goes past the slot count.
            if (itemCount >= viewHolder.textTypeList.size()) break;
            LinearLayout layoutTxtView = viewHolder.textTypeList.get(itemCount).layoutTxtType;
            TextView txtView = viewHolder.textTypeList.get(itemCount).txtCtTitle;
            layoutTxtView.setVisibility(View.VISIBLE);
            txtView.setText(contents.getTitle());
            // itemCount serves as both the slot index and the content index. This holds because
            // each content before the break takes the next slot.
            layoutTxtView.setOnClickListener(new ItemClickListner(data, itemCount));
            itemCount++;
        }

        // Hides the slots that were left empty; with three contents, slots 3 and 4 are hidden. The
        // bound 5 matches the five slots built by TxtStyleViewHolder.
        for (int j = itemCount; j < 5; j++) {
            viewHolder.textTypeList.get(j).layoutTxtType.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the board by the row's idx in the cafe info's board map. If there is no entry, the
     * name and link views are hidden. Otherwise the name is shown and the link calls
     * onMoreItemClick with the board found.
     */
    private void setBindBoardInfoViewHolder(final BeanBoardWithContents data, BoardInfoViewHolder viewHolder) {
        final BeanBoard boardInfo = BuilderDao.getInstance().getCafeInfo().getBoardInfoMap().get(data.getIdx());
        if (boardInfo == null) {
            viewHolder.txtBoardName.setVisibility(View.GONE);
            viewHolder.txtBoardInto.setVisibility(View.GONE);
        } else {
            viewHolder.txtBoardName.setVisibility(View.VISIBLE);
            viewHolder.txtBoardInto.setVisibility(View.VISIBLE);
            viewHolder.txtBoardName.setText(boardInfo.getName());
            // Each bind sets a new listener, which replaces the one left from the holder's
            // previous board.
            viewHolder.txtBoardInto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPortalBoardClickListener.onMoreItemClick(boardInfo);
                }
            });
        }
    }

    /**
     * Views of the two-thumbnail row: the board header, two thumbnail slots and three text slots.
     * The order in each list is the slot order that setBindTwoThumbStyleViewHolder fills.
     */
    public final class TwoThumbStyleViewHolder extends RecyclerView.ViewHolder {
        private BoardInfoViewHolder boardInfo;
        private ArrayList<ThumbViewHolder> webImgViewList = new ArrayList<>();
        private ArrayList<TextTitleViewHolder> textTypeList = new ArrayList<>();

        public TwoThumbStyleViewHolder(View itemView) {
            super(itemView);

            // 게시판 정보
            TextView txtBoardName = (TextView)itemView.findViewById(R.id.txtBoardName);
            TextView txtBoardInto = (TextView)itemView.findViewById(R.id.txtBoardInto);
            boardInfo = new BoardInfoViewHolder(txtBoardName, txtBoardInto);

            // Thumbnail View 1
            FrameLayout layoutItem1 = (FrameLayout)itemView.findViewById(R.id.layoutItem1);
            // Every thumbnail frame has children with the same ids, so each lookup is done inside
            // its own frame. A search from itemView would return the first frame's child.
            WebImage webImgContents1 = (WebImage)layoutItem1.findViewById(R.id.webImgCtThumb);
            TextView txtCtTitle1 = (TextView)layoutItem1.findViewById(R.id.txtCtTitle);
            ThumbViewHolder thumbViewHolder1 = new ThumbViewHolder(layoutItem1, webImgContents1, txtCtTitle1);
            webImgViewList.add(thumbViewHolder1);

            // Thumbnail View 2
            FrameLayout layoutItem2 = (FrameLayout)itemView.findViewById(R.id.layoutItem2);
            WebImage webImgContents2 = (WebImage)layoutItem2.findViewById(R.id.webImgCtThumb);
            TextView txtCtTitle2 = (TextView)layoutItem2.findViewById(R.id.txtCtTitle);
            ThumbViewHolder thumbViewHolder2 = new ThumbViewHolder(layoutItem2, webImgContents2, txtCtTitle2);
            webImgViewList.add(thumbViewHolder2);

            // Text View 1
            LinearLayout layoutTxtType1 = (LinearLayout)itemView.findViewById(R.id.layoutItem3);
            TextView txtTypeTitle1 = (TextView)itemView.findViewById(R.id.txtTypeTitle1);
            textTypeList.add(new TextTitleViewHolder(layoutTxtType1, txtTypeTitle1));

            // Text View 2
            LinearLayout layoutTxtType2 = (LinearLayout)itemView.findViewById(R.id.layoutItem4);
            TextView txtTypeTitle2 = (TextView)itemView.findViewById(R.id.txtTypeTitle2);
            textTypeList.add(new TextTitleViewHolder(layoutTxtType2, txtTypeTitle2));

            // Text View 3
            LinearLayout layoutTxtType3 = (LinearLayout)itemView.findViewById(R.id.layoutItem5);
            TextView txtTypeTitle3 = (TextView)itemView.findViewById(R.id.txtTypeTitle3);
            textTypeList.add(new TextTitleViewHolder(layoutTxtType3, txtTypeTitle3));
        }
    }

    /**
     * Views of the three-thumbnail row: the header, three thumbnail slots, and two text slots at
     * layoutItem4 and layoutItem5.
     */
    public final class ThreeThumbStyleViewHolder extends RecyclerView.ViewHolder {
        private BoardInfoViewHolder boardInfo;
        private ArrayList<ThumbViewHolder> webImgViewList = new ArrayList<>();
        private ArrayList<TextTitleViewHolder> textTypeList = new ArrayList<>();

        public ThreeThumbStyleViewHolder(View itemView) {
            super(itemView);

            // 게시판 정보
            TextView txtBoardName = (TextView)itemView.findViewById(R.id.txtBoardName);
            TextView txtBoardInto = (TextView)itemView.findViewById(R.id.txtBoardInto);
            boardInfo = new BoardInfoViewHolder(txtBoardName, txtBoardInto);

            // Thumbnail View 1
            FrameLayout layoutItem1 = (FrameLayout)itemView.findViewById(R.id.layoutItem1);
            WebImage webImgContents1 = (WebImage)layoutItem1.findViewById(R.id.webImgCtThumb);
            TextView txtCtTitle1 = (TextView)layoutItem1.findViewById(R.id.txtCtTitle);
            ThumbViewHolder thumbViewHolder1 = new ThumbViewHolder(layoutItem1, webImgContents1, txtCtTitle1);
            webImgViewList.add(thumbViewHolder1);

            // Thumbnail View 2
            FrameLayout layoutItem2 = (FrameLayout)itemView.findViewById(R.id.layoutItem2);
            WebImage webImgContents2 = (WebImage)layoutItem2.findViewById(R.id.webImgCtThumb);
            TextView txtCtTitle2 = (TextView)layoutItem2.findViewById(R.id.txtCtTitle);
            ThumbViewHolder thumbViewHolder2 = new ThumbViewHolder(layoutItem2, webImgContents2, txtCtTitle2);
            webImgViewList.add(thumbViewHolder2);

            // Thumbnail View 3
            FrameLayout layoutItem3 = (FrameLayout)itemView.findViewById(R.id.layoutItem3);
            WebImage webImgContents3 = (WebImage)layoutItem3.findViewById(R.id.webImgCtThumb);
            TextView txtCtTitle3 = (TextView)layoutItem3.findViewById(R.id.txtCtTitle);
            ThumbViewHolder thumbViewHolder3 = new ThumbViewHolder(layoutItem3, webImgContents3, txtCtTitle3);
            webImgViewList.add(thumbViewHolder3);

            // Text View 1
            LinearLayout layoutTxtType1 = (LinearLayout)itemView.findViewById(R.id.layoutItem4);
            TextView txtTypeTitle1 = (TextView)itemView.findViewById(R.id.txtTypeTitle1);
            textTypeList.add(new TextTitleViewHolder(layoutTxtType1, txtTypeTitle1));

            // Text View 2
            LinearLayout layoutTxtType2 = (LinearLayout)itemView.findViewById(R.id.layoutItem5);
            TextView txtTypeTitle2 = (TextView)itemView.findViewById(R.id.txtTypeTitle2);
            textTypeList.add(new TextTitleViewHolder(layoutTxtType2, txtTypeTitle2));
        }
    }

    /**
     * Views of the text-only row: the header, the main layout, and five text slots at layoutItem1
     * to layoutItem5.
     */
    public final class TxtStyleViewHolder extends RecyclerView.ViewHolder {
        private BoardInfoViewHolder boardInfo;
        private LinearLayout mainLayout;
        private ArrayList<TextTitleViewHolder> textTypeList = new ArrayList<>();

        public TxtStyleViewHolder(View itemView) {
            super(itemView);

            // 전체 화면
            mainLayout = (LinearLayout)itemView.findViewById(R.id.mainLayout);

            // 게시판 정보
            TextView txtBoardName = (TextView)itemView.findViewById(R.id.txtBoardName);
            TextView txtBoardInto = (TextView)itemView.findViewById(R.id.txtBoardInto);
            boardInfo = new BoardInfoViewHolder(txtBoardName, txtBoardInto);

            // Text View 1
            LinearLayout layoutTxtType1 = (LinearLayout)itemView.findViewById(R.id.layoutItem1);
            TextView txtTypeTitle1 = (TextView)itemView.findViewById(R.id.txtTypeTitle1);
            textTypeList.add(new TextTitleViewHolder(layoutTxtType1, txtTypeTitle1));

            // Text View 2
            LinearLayout layoutTxtType2 = (LinearLayout)itemView.findViewById(R.id.layoutItem2);
            TextView txtTypeTitle2 = (TextView)itemView.findViewById(R.id.txtTypeTitle2);
            textTypeList.add(new TextTitleViewHolder(layoutTxtType2, txtTypeTitle2));

            // Text View 3
            LinearLayout layoutTxtType3 = (LinearLayout)itemView.findViewById(R.id.layoutItem3);
            TextView txtTypeTitle3 = (TextView)itemView.findViewById(R.id.txtTypeTitle3);
            textTypeList.add(new TextTitleViewHolder(layoutTxtType3, txtTypeTitle3));

            // Text View 4
            LinearLayout layoutTxtType4 = (LinearLayout)itemView.findViewById(R.id.layoutItem4);
            TextView txtTypeTitle4 = (TextView)itemView.findViewById(R.id.txtTypeTitle4);
            textTypeList.add(new TextTitleViewHolder(layoutTxtType4, txtTypeTitle4));

            // Text View 5
            LinearLayout layoutTxtType5 = (LinearLayout)itemView.findViewById(R.id.layoutItem5);
            TextView txtTypeTitle5 = (TextView)itemView.findViewById(R.id.txtTypeTitle5);
            textTypeList.add(new TextTitleViewHolder(layoutTxtType5, txtTypeTitle5));
        }
    }

    /**
     * Click handler for one content slot. It keeps the row and the content's index, and looks up
     * the board and the content only when clicked, using the board map and the contents list as
     * they are at that moment.
     */
    private class ItemClickListner implements View.OnClickListener {
        private BeanBoardWithContents boardWithContentsItem;
        private int position;

        public ItemClickListner(BeanBoardWithContents boardWithContentsItem, int position) {
            this.boardWithContentsItem = boardWithContentsItem;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // When the map has no entry for this idx, the board passed on is null.
            BeanBoard boardInfo = BuilderDao.getInstance().getCafeInfo().getBoardInfoMap().get(boardWithContentsItem.getIdx());
            BeanContent ctInfo = boardWithContentsItem.getContentsList().get(position);
            mPortalBoardClickListener.onCtItemClick(boardInfo, ctInfo);
        }
    }

    /**
     * Groups the frame, image and title of one thumbnail slot; the frame is what receives the
     * click listener.
     */
    private final class ThumbViewHolder {
        private FrameLayout layoutThumb;
        private WebImage webImgContents;
        private TextView txtCtTitle;

        public ThumbViewHolder(FrameLayout layout, WebImage webImgCt, TextView txtCtTitle) {
            this.layoutThumb = layout;
            this.webImgContents = webImgCt;
            this.txtCtTitle = txtCtTitle;
        }
    }

    /**
     * Groups the container and title of one text slot; the container receives the visibility
     * changes and the click listener.
     */
    private final class TextTitleViewHolder {
        private LinearLayout layoutTxtType;
        private TextView txtCtTitle;

        public TextTitleViewHolder(LinearLayout layout, TextView txtCtTtile) {
            this.layoutTxtType = layout;
            this.txtCtTitle = txtCtTtile;
        }
    }

    private final class BoardInfoViewHolder {
        private TextView txtBoardName, txtBoardInto;

        public BoardInfoViewHolder(TextView txtName, TextView txtInto) {
            txtBoardName = txtName;
            txtBoardInto = txtInto;
        }
    }
}
