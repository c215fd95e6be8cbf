/*
 * Wraps a header view in a RelativeLayout subclass and shifts it down by half the scroll distance,
 * so the header scrolls slower than the content. Each setParallaxHeader overload builds a fresh
 * wrapper, resets mOffset, and registers a scroll listener that feeds translateHeader.
 * translateHeader records the rounded shift in mOffset, and the wrapper's dispatchDraw reads it to
 * widen its clip. getCustomHeader returns null until an overload runs with a non-null header.
 */
package common.lib.viewcontroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import common.lib.listener.MultiScrollListener;

public class ParallaxHeaderViewController {

	private static final float SCROLL_MULTIPLIER = 0.5f;

	private CustomRelativeWrapper mCustomHeader;
	/**
	 * Last applied shift in whole pixels, shared with CustomRelativeWrapper.dispatchDraw.
	 */
	private int mOffset;

	private void translateHeader(float of) {
		float ofCalculated = of * SCROLL_MULTIPLIER;

		// Scrolling 301 pixels gives 150.5, stored as 151; the header only moves and redraws when
		// this rounded value changes.
		if (Math.round(ofCalculated) != mOffset) {
			mOffset = Math.round(ofCalculated);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mCustomHeader.setTranslationY(ofCalculated);
			} else {
				// setTranslationY needs API 11, so older devices hold the shift with a zero-length
				// TranslateAnimation kept by setFillAfter.
				TranslateAnimation anim = new TranslateAnimation(0, 0,
						ofCalculated, ofCalculated);
				anim.setFillAfter(true);
				anim.setDuration(0);
				mCustomHeader.startAnimation(anim);
			}
			mCustomHeader.setClipY();
		}
	}

	public void setParallaxHeader(View header, MultiScrollListener listener, final float heightratio) {
		if (header != null) {
			mOffset = 0;

			mCustomHeader = new CustomRelativeWrapper(header.getContext(), heightratio);
			mCustomHeader.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			mCustomHeader.addView(header, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));

			listener.addScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

					// Only reacts while the first item is visible. Its top goes negative as it
					// scrolls off, so a top of -200 becomes 200 and shifts the header by 100. Once
					// the first item leaves the screen, the header stays at its last shift.
					if (view.getChildCount() > 0 && firstVisibleItem == 0) {
						int positionY = view.getChildAt(0).getTop();

						int scrollY = -positionY;

						translateHeader(scrollY);
					}
				}
			});
		}
	}

	public void setParallaxHeader(View header, final RecyclerView view) {
		if (header != null) {
			mOffset = 0;

			// This overload leaves heightRatio at 0, so the wrapper measures with the spec it is
			// given.
			mCustomHeader = new CustomRelativeWrapper(header.getContext());
			mCustomHeader.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mCustomHeader.addView(header, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));

			view.addOnScrollListener(new RecyclerView.OnScrollListener() {

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx,
						int dy) {
					super.onScrolled(recyclerView, dx, dy);
					if (mCustomHeader != null) {
						// Uses the RecyclerView's total vertical scroll offset, so unlike the list
						// path this keeps updating past the first item.
						int positionY = view.computeVerticalScrollOffset();
						translateHeader(positionY);
					}
				}

				@Override
				public void onScrollStateChanged(RecyclerView recyclerView,
						int newState) {
					super.onScrollStateChanged(recyclerView, newState);
				}
			});
		}
	}
	
	public void setParallaxHeader(View header, final RecyclerView view, final float heightratio) {
		if (header != null) {
			mOffset = 0;

			mCustomHeader = new CustomRelativeWrapper(header.getContext(), heightratio);
			mCustomHeader.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mCustomHeader.addView(header, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));

			view.addOnScrollListener(new RecyclerView.OnScrollListener() {

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx,
						int dy) {
					super.onScrolled(recyclerView, dx, dy);
					if (mCustomHeader != null) {
						int positionY = view.computeVerticalScrollOffset();
						translateHeader(positionY);
					}
				}

				@Override
				public void onScrollStateChanged(RecyclerView recyclerView,
						int newState) {
					super.onScrollStateChanged(recyclerView, newState);
				}
			});
		}
	}

	public CustomRelativeWrapper getCustomHeader() {
		return mCustomHeader;
	}

	public class CustomRelativeWrapper extends RelativeLayout {
		float heightRatio = 0;

		public CustomRelativeWrapper(Context context) {
			super(context);
		}

		public CustomRelativeWrapper(Context context, float heightRatio) {
			super(context);
			this.heightRatio = heightRatio;
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			// Clips drawing to the bounds from getLeft, getTop, getRight and getBottom, with the
			// bottom extended by mOffset.
			canvas.clipRect(new Rect(getLeft(), getTop(), getRight(),
					getBottom() + mOffset));
			super.dispatchDraw(canvas);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = View.MeasureSpec.getSize(widthMeasureSpec);
			
			// With a width of 1080 and heightRatio 0.5, the height spec becomes at most 540;
			// without a ratio the parent's spec passes through.
			if(width > 0 && heightRatio > 0){
				super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((int) (width * heightRatio), View.MeasureSpec.AT_MOST));
				return;
			}

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		/**
		 * Only invalidates, so dispatchDraw runs again with the new mOffset.
		 */
		public void setClipY() {
			invalidate();
		}
	}

}
