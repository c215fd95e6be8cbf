/*
 * Builds an auto-sliding banner carousel from a list of banners, with one web-loaded image page
 * per banner, wrapped in an infinite pager adapter. The constructor sets up the adapter and a
 * page-state listener. startAutoScroll and stopAutoScroll share the interrupt and stopped flags
 * with that listener and with the timed runnable. A drag cancels the pending slide, and each
 * return to the idle state schedules the next one unless the carousel has been stopped.
 */
package i2l.app.fandom.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import common.lib.utility.SystemUtil;
import common.lib.widget.InfinitePagerAdapter;
import common.lib.widget.InfiniteViewPager;
import common.lib.widget.WebImage;

import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanBanner;
import i2l.app.fandom.bean.BeanThumbnail;
import i2l.app.fandom.common.FandomUtil;

import java.util.ArrayList;

public class BannerViewPager {
	private Handler handler;
	/**
	 * Slides forward once per posting and does not repost itself; the next slide is scheduled by
	 * the idle-state listener after the page settles.
	 */
	private Runnable AutoSlideRunnable;
	private boolean interrupt;
	private boolean stopped;
	/**
	 * Delay in milliseconds between reaching idle and the next automatic slide.
	 */
	private final int AUTO_SCROLL_DURATION = 5000;
	private ArrayList<BeanBanner> banners;
	private InfiniteViewPager viewPager;
	private InfinitePagerAdapter wrapperAdapter;

	public BannerViewPager(final Context context, ArrayList<BeanBanner> banners) {
		this(context, banners, 0);
	}

	public BannerViewPager(final Context context, ArrayList<BeanBanner> banners, float mHeightRatio) {
		AutoSlideRunnable = new Runnable() {

			@Override
			public void run() {
				// Posts the slide back through the handler, so it is still skipped if a drag or
				// stop sets interrupt in the meantime.
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (!interrupt && getViewPager() != null)
							getViewPager().showNext();
					}
				});
			}

		};
		this.banners = banners;
		// With no banners, handler and viewPager stay null, so getViewPager returns null and
		// startAutoScroll posts nothing because wrapperAdapter is also null.
		if (banners == null || banners.size() <= 0)
			return;
		handler = new Handler();
		interrupt = false;
		viewPager = new InfiniteViewPager(context);
		if (mHeightRatio > 0) {
			viewPager.setHeightRatio(mHeightRatio);
		}
		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view.equals(object);
			}

			@Override
			public int getCount() {
				return banners.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				WebImage webBanner = new WebImage(context);
				webBanner.setResizeLikeView(true);
				webBanner.setDefBackground(SystemUtil.getDrawable(context, R.drawable.default_img));
				webBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);

				ArrayList<BeanThumbnail> imgUrls = banners.get(position).getUrlList();
				if (imgUrls != null) {
					// Every page takes its height ratio from the first thumbnail of the first
					// banner, so all pages share one height; for example, 360 high by 720 wide
					// gives 0.5, and the double casts keep this from truncating to 0.
					ArrayList<BeanThumbnail> firstUrls = banners.get(0).getUrlList();
					if (firstUrls != null) {
						double heightRatio = ((double) firstUrls.get(0).getHeight() / (double) firstUrls
																.get(0).getWidth());
						webBanner.setHeightRatio(heightRatio);
					}
					// Picks the thumbnail whose size best suits the screen width; no load happens
					// if none is returned.
					BeanThumbnail beanWebImg = FandomUtil.getSimilarSizeWithView(imgUrls,
																					SystemUtil.getScreenWidth(context));
					if (beanWebImg != null)
						webBanner.load(beanWebImg.getUrl(), true, true);
					FandomUtil.setBannerAction(context, webBanner, banners.get(position));
				}
				container.addView(webBanner);
				return webBanner;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				View view = ((View) object);
				// Stops any image download still in flight before the page leaves the container.
				if (view instanceof WebImage)
					((WebImage) view).cancelDownload();
				container.removeView(view);
			}

		};

		wrapperAdapter = new InfinitePagerAdapter(pagerAdapter);
		viewPager.setAdapter(wrapperAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				// Reaching idle after a swipe or an automatic slide re-arms the timer, unless
				// stopAutoScroll has run.
				case ViewPager.SCROLL_STATE_IDLE:
					if (!stopped)
						startAutoScroll();
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					// Once a drag starts, the pending slide is removed, and interrupt also blocks
					// a slide that is already posted.
					interrupt = true;
					handler.removeCallbacks(AutoSlideRunnable);
					break;
				}
			}
		});
	}

	public void startAutoScroll() {
		stopped = false;
		interrupt = false;
		// A single real banner never auto-slides, because there is nothing to slide to.
		if (wrapperAdapter != null && wrapperAdapter.getRealCount() > 1) {
			handler.postDelayed(AutoSlideRunnable, AUTO_SCROLL_DURATION);
		}
	}

	public void stopAutoScroll() {
		stopped = true;
		interrupt = true;
		// Stopping also jumps back to the first item.
		if (getViewPager() != null)
			getViewPager().setCurrentItem(0);
		if (handler != null && AutoSlideRunnable != null)
			handler.removeCallbacks(AutoSlideRunnable);
	}

	public InfiniteViewPager getViewPager() {
		return viewPager;
	}
}
