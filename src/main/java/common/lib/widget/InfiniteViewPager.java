/*
 * ViewPager that, with an InfinitePagerAdapter reporting at least two pages, keeps public
 * positions in terms of the real items while the pager itself sits at a large virtual position.
 * setCurrentItem maps real positions to virtual ones and getCurrentItem maps them back. An adapter
 * must be set before any position call, since each one reads getAdapter().getCount().
 */
package common.lib.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

public class InfiniteViewPager extends ViewPagerCustom {
	
    public InfiniteViewPager(Context context) {
        super(context);
    }
    
    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        setCurrentItem(0);
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
    	if (getAdapter().getCount() < 2) {
			super.setCurrentItem(item, smoothScroll);
		} else {
			if (getAdapter() instanceof InfinitePagerAdapter) {
				InfinitePagerAdapter infAdapter = (InfinitePagerAdapter) getAdapter();
				// With 5 real items the offset is 500, so item 7 lands on virtual page 502.
				item = getOffsetAmount() + (item % infAdapter.getRealCount());
			}
			super.setCurrentItem(item, smoothScroll);
		}
    }

    @Override
    public int getCurrentItem() {
    	if (getAdapter().getCount() < 2) {
			return super.getCurrentItem();
		}else{
			int position = super.getCurrentItem();
			if (getAdapter() instanceof InfinitePagerAdapter) {
				InfinitePagerAdapter infAdapter = (InfinitePagerAdapter) getAdapter();
				// Virtual page 502 with 5 real items maps back to item 2.
				return position % infAdapter.getRealCount();
			}
			return super.getCurrentItem();
		}
    }
    
    @Override
    public void setHeightRatio(float heightRatio) {
    	super.setHeightRatio(heightRatio);
    }
    
    public void showNext(){
    	if (getAdapter().getCount() >= 2) {
			int position = super.getCurrentItem();
			// At the last virtual page it jumps without animation back to the offset page;
			// otherwise it animates one page forward.
			if(position >= getAdapter().getCount() - 1){
				super.setCurrentItem(getOffsetAmount(), false);
			}else{
				super.setCurrentItem(position + 1, true);
			}
		}
    }

    private int getOffsetAmount() {
        if (getAdapter() instanceof InfinitePagerAdapter) {
            InfinitePagerAdapter infAdapter = (InfinitePagerAdapter) getAdapter();
            // Start after 100 full cycles of the real items
            return infAdapter.getRealCount() * 100;
        } else {
            return 0;
        }
    }
}
