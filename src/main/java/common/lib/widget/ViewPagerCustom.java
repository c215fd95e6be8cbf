/*
 * ViewPager that, given a positive ratio, measures with an exact height derived from the width it
 * is offered.
 */
package common.lib.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager whose height follows its width: with a ratio above 0 it measures as width * ratio.
 */
public class ViewPagerCustom extends ViewPager {

	private float mHeightRatio = 0;

	public ViewPagerCustom(Context context) {
		super(context);
	}

	public ViewPagerCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeightRatio(float heightRatio) {
		mHeightRatio = heightRatio;
		// requestLayout makes the new ratio apply on the next measure pass instead of waiting for
		// some other layout.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// A ratio of 0 or less, or a width of 0, leaves the parent's height spec unchanged.
		// Example: width 1080 and ratio 0.5625 give 607.5, and the cast makes an EXACTLY spec of
		// 607.
		if(mHeightRatio > 0 && width > 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * mHeightRatio), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
