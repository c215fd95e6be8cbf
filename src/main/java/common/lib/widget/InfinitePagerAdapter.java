package common.lib.widget;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps an adapter so a pager can scroll round it: with two or more pages the count is a large
 * virtual one and each position maps to position % realCount.
 */
public class InfinitePagerAdapter extends PagerAdapter {

	/** Virtual pages per real page; InfiniteViewPager starts at realCount * 100, the middle. */
	private static final int CYCLES = 200;

	private final PagerAdapter mAdapter;

	public InfinitePagerAdapter(PagerAdapter adapter) {
		mAdapter = adapter;
	}

	public int getRealCount() {
		return mAdapter.getCount();
	}

	@Override
	public int getCount() {
		int realCount = getRealCount();
		return realCount < 2 ? realCount : realCount * CYCLES;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return mAdapter.instantiateItem(container, position % getRealCount());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		mAdapter.destroyItem(container, position % getRealCount(), object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return mAdapter.isViewFromObject(view, object);
	}

	@Override
	public void startUpdate(ViewGroup container) {
		mAdapter.startUpdate(container);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		mAdapter.finishUpdate(container);
	}

	@Override
	public Parcelable saveState() {
		return mAdapter.saveState();
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		mAdapter.restoreState(state, loader);
	}
}
