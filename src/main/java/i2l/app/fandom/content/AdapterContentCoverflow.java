/*
 * Pages a list of BeanContent items through a ViewPager, packing mItemPerPage square thumbnails
 * side by side on each page and marking one item as selected with a selector overlay. The owner
 * supplies cell size and page count through setSize and setTotalPage, and these must be set before
 * pages are built, because getPagerView sizes every cell and placeholder bitmap from mSize. Each
 * built page is cached in mViews by position and carries its ViewHolder list as its tag. A
 * thumbnail click stores that item's global index, and setSelectView then walks every cached page
 * to toggle the selectors and report the choice to the listener.
 */
package i2l.app.fandom.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import common.lib.utility.ImageUtil;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;
import common.lib.widget.WebImage;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.listener.IItemClickListener;

import java.util.ArrayList;

public class AdapterContentCoverflow extends PagerAdapter {

    private Context             mContext;
    private LayoutInflater      mInflater;

    private IItemClickListener  mLitener;

    /**
     * Edge length in pixels of each square cell and of the placeholder bitmap drawn into it; it is
     * set through setSize.
     */
    private int                 mSize;

    /**
     * Number of cells laid out on one page; page p shows items p*mItemPerPage up to
     * (p+1)*mItemPerPage-1.
     */
    private int                 mItemPerPage;

    /**
     * Returned by getCount, so this is the page count the ViewPager sees; it is set from outside
     * and is not derived from mDataList here.
     */
    private int                 mTotalPage;

    /**
     * Pages currently built, keyed by page position; destroyItem removes entries, so setSelectView
     * only reaches live pages.
     */
    private SparseArray<View>   mViews;

    private ArrayList<BeanContent> mDataList;

    /**
     * Index into mDataList, not into a page, of the item whose selector is shown; it starts at 0,
     * so the first item is selected before any click.
     */
    private int mCurrentSelectedItem;

    public AdapterContentCoverflow(Context context, int itemPerPage, ArrayList<BeanContent> dataList, IItemClickListener litener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItemPerPage = itemPerPage;
        mCurrentSelectedItem = 0;
        mLitener = litener;
        mViews = new SparseArray<View>();
        mDataList = dataList;
    }

    public void setTotalPage(int totalPage) {
        this.mTotalPage = totalPage;
    }

    public void setSize(int size) {
        this.mSize = size;
    }

    /**
     * Moves the selection back to item 0 and redraws the selectors; if the page holding item 0 is
     * cached, the listener is also told about item 0.
     */
    public void resetValue() {
        mCurrentSelectedItem = 0;
        setSelectView();
    }

    @Override
    public int getCount() {
        return mTotalPage;
    }

    @Override
    public boolean isViewFromObject(View container, Object object) {
        // instantiateItem returns the page view itself as the key object, so equality with the
        // view is the whole test.
        return container.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view;
        if (mViews != null && mViews.get(position) != null) {
            view = mViews.get(position);
        } else {
            view = getPagerView(position);
            mViews.put(position, view);
            ((ViewPager) container).addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        ((ViewPager) container).removeView(view);
        // Dropping the cache entry keeps setSelectView away from discarded views and makes the
        // next instantiateItem for this position build a fresh page.
        mViews.remove(position);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @SuppressLint("NewApi")
    private View getPagerView(final int position) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.START);

        ArrayList<ViewHolder> viewHolderList = new ArrayList<AdapterContentCoverflow.ViewHolder>();
        for (int i = 0; i < mItemPerPage; i++) {
            // Global data index for slot i: with 3 items per page, page 2 slot 1 is 3*2+1 = 7. On
            // a short last page, slots past mDataList.size() are skipped and the page stays partly
            // filled.
            int itemIdx = (mItemPerPage * position) + i;
            if (itemIdx < mDataList.size()) {
                ViewHolder holder = new ViewHolder();
                BeanContent content = mDataList.get(itemIdx);
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mSize, mSize);
                // The first cell gets the outer side padding on its left. The last cell gets that
                // padding on its right plus the inner gap on its left, and middle cells get only
                // the inner gap. With one item per page only the first branch runs, so no right
                // padding is added.
                if (i == 0) {
                    layoutParams.leftMargin = (int)SystemUtil.getPixelByDipID(mContext, R.dimen.detail_padding_side);
                } else {
                    if (i == (mItemPerPage - 1)) {
                        layoutParams.rightMargin = (int)SystemUtil.getPixelByDipID(mContext, R.dimen.detail_padding_side);
                    }

                    layoutParams.leftMargin = (int)SystemUtil.getPixelByDipID(mContext, R.dimen.coverflow_margin_inside);
                }

                View view = mInflater.inflate(R.layout.content_coverflow_item, layout, false);
                holder.LayoutCoverflowDetailItem = (FrameLayout)view.findViewById(R.id.layoutCoverflowItem);
                holder.mWebImgCover = (WebImage)view.findViewById(R.id.webImgCover);
                holder.mSelector = (FrameLayout)view.findViewById(R.id.selector);

                // Selector background built from transparent, the coverflow corner radius, the
                // navigation colour from BuilderDao's cafe info and a 2dp width. Color.parseColor
                // throws IllegalArgumentException if that colour string cannot be parsed.
                Drawable draw = ImageUtil.makeRoundDrawable(Color.TRANSPARENT,
                        (int)mContext.getResources().getDimension(R.dimen.coverflow_round_size),
                        Color.parseColor(BuilderDao.getInstance().getCafeInfo().getNaviColor()),
                        Util.convertDipToPixel(mContext, 2.0F),
                        ImageUtil.ROUND_TYPE.ALL);

                // View.setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < 16) {
                    holder.mSelector.setBackgroundDrawable(draw);
                } else {
                    holder.mSelector.setBackground(draw);
                }
                holder.LayoutCoverflowDetailItem.setLayoutParams(layoutParams);
                holder.mWebImgCover.setRoundType(ImageUtil.ROUND_TYPE.ALL, (int)mContext.getResources().getDimension(R.dimen.coverflow_round_size));

                int resourceId;
                // Without a thumbnail list, the placeholder reflects the item's multipart type:
                // VIDEO and YOUTUBE share one image, and any unlisted type falls back to the multi
                // image. With a list, a generic image is shown until the thumbnail loads.
                if(content.getThumbnailList() == null){
	                switch (FandomUtil.getMultipartType(content.getParts())) {
	    				case IMAGE:
	    					resourceId = R.drawable.default_thumb_image;
	    					break;
	    				case TEXT:
	    					resourceId = R.drawable.default_thumb_text;
	    					break;
	    				case VIDEO: 
	    				case YOUTUBE:
	    					resourceId = R.drawable.default_thumb_video;
	    					break;
	    				case MAP:
	    					resourceId = R.drawable.default_thumb_map;
	    					break;
	    				case LINK:
	    					resourceId = R.drawable.default_thumb_link;
	    					break;
	    				case AUDIO:
	    					resourceId = R.drawable.default_thumb_audio;
	    					break;
	    				default:
	    					resourceId = R.drawable.default_thumb_multi;
    					break;
                }	
                }
                else{
                	resourceId = R.drawable.default_img;
                }
                
                Drawable defDrawable;
                // getDrawable with a theme argument exists from API 21; earlier versions use the
                // one-argument form.
                if (Build.VERSION.SDK_INT >= 21) {
                	defDrawable = mContext.getResources().getDrawable(resourceId, null);
            	} else {
            		defDrawable = mContext.getResources().getDrawable(resourceId);
            	}
                
                // The placeholder is rasterised to an mSize square, centre-cropped and given the
                // same corner radius as the cover, so it lines up with the loaded image.
                Bitmap bmp = ImageUtil.drawableToBitmap(defDrawable, mSize, mSize);
                bmp = ImageUtil.resizeScaleType(bmp, mSize, mSize, ImageView.ScaleType.CENTER_CROP, true);
        		bmp = ImageUtil.getRoundedCornerBitmap(bmp, (int)Math.ceil(mContext.getResources().getDimension(R.dimen.coverflow_round_size)), ImageUtil.ROUND_TYPE.ALL, true);
        		BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), bmp);

        		holder.mWebImgCover.setDefBackground(drawable);
        		
                FandomUtil.setOptimizeThumbnail(content.getThumbnailList(), holder.mWebImgCover);
                // The tag holds the global index; both the click handler and setSelectView read it
                // to match a cell against mCurrentSelectedItem.
                holder.mWebImgCover.setTag(itemIdx);
                holder.mWebImgCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection is stored only when a listener exists, but setSelectView
                        // runs either way and re-applies whatever selection is stored.
                        if (mLitener != null) {
                            mCurrentSelectedItem = (Integer)v.getTag();
                        }

                        setSelectView();
                    }
                });

                // Sets the initial selector state, so a page built after a selection, such as one
                // scrolled into view later, shows it correctly.
                if (itemIdx == mCurrentSelectedItem) {
                    holder.mSelector.setVisibility(View.VISIBLE);
                } else {
                    holder.mSelector.setVisibility(View.GONE);
                }

                viewHolderList.add(holder);
                layout.addView(view);
            }
        }

        // setSelectView reads this holder list back from the page tag; a page with no cells
        // carries an empty list.
        layout.setTag(viewHolderList);
        return layout;
    }

    private void setSelectView() {
        // Shows the selector only on the cell whose tag equals mCurrentSelectedItem and hides it
        // on all others. The listener fires for the matching cell, and not at all if that cell's
        // page is not cached.
        for (int i = 0; i < mViews.size(); i++) {
            int key = mViews.keyAt(i);
            @SuppressWarnings("unchecked")
            ArrayList<ViewHolder> viewHolderList = (ArrayList<ViewHolder>)mViews.get(key).getTag();

            if (viewHolderList != null && viewHolderList.size() > 0) {
                for (int j = 0; j < viewHolderList.size(); j++) {
                    Object item = viewHolderList.get(j);
                    if (item instanceof ViewHolder) {
                        ViewHolder holder = (ViewHolder)item;
                        if ((int)holder.mWebImgCover.getTag() == mCurrentSelectedItem) {
                            holder.mSelector.setVisibility(View.VISIBLE);
                            if (mLitener != null) {
                                mLitener.onItemClick(mCurrentSelectedItem);
                            }
                        } else {
                            holder.mSelector.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }



    private class ViewHolder {
        FrameLayout LayoutCoverflowDetailItem;
        WebImage mWebImgCover;
        FrameLayout mSelector;
    }
}
