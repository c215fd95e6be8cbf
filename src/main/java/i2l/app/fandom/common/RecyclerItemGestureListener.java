/*
 * Listens to a RecyclerView's touch stream and passes each intercepted event to a GestureDetector
 * whose callbacks only log. onInterceptTouchEvent records the recycler and the child under the
 * touch point, so onSingleTapUp can log that child's positions. It always returns false, leaving
 * touch handling to RecyclerView. The stored OnRecyclerItemClickListener is checked for null but
 * its methods are never called here.
 */
package i2l.app.fandom.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import common.lib.utility.Util;

public class RecyclerItemGestureListener implements RecyclerView.OnItemTouchListener {

	public interface OnRecyclerItemClickListener {
		public void onItemClick(int position);

		public void onItemLongClick(int position);
	}

	private GestureDetector mGestureDetector;
	private OnRecyclerItemClickListener mListener;
	private RecyclerView mRecyclerView;
	/**
	 * Both mRecyclerView and mChildView are reassigned on each intercepted event before the
	 * detector runs, so gesture callbacks see the child under the latest touch. mChildView is null
	 * when a touch lands outside every child.
	 */
	private View mChildView;

	public RecyclerItemGestureListener(final Context context, final OnRecyclerItemClickListener litener) {

		mListener = litener;
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapUp(final MotionEvent e) {

				Util.log("onSingleTapUp");
				// Adapter and layout positions can differ while adapter changes are still waiting
				// for the next layout pass.
				Util.log(mRecyclerView.getChildAdapterPosition(mChildView) + ", " + mRecyclerView.getChildLayoutPosition(mChildView));

				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				Util.log("onLongPress");

				super.onLongPress(e);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				Util.log("onFling");
				return super.onFling(e1, e2, velocityX, velocityY);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				Util.log("onDoubleTap");
				return super.onDoubleTap(e);
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Util.log("onSingleTapConfirmed");
				return super.onSingleTapConfirmed(e);
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(final RecyclerView view, final MotionEvent e) {

		Util.log("onInterceptTouchEvent " + e.getAction());

		mRecyclerView = view;
		mChildView = mRecyclerView.findChildViewUnder(e.getX(), e.getY());

		// The detector is fed only when a listener was supplied.
		if (mRecyclerView != null && mListener != null) {
			mGestureDetector.onTouchEvent(e);
		}

		// Never intercepting means RecyclerView does not route the rest of the gesture to
		// onTouchEvent below; events reach the detector only through this method.
		return false;
	}

	@Override
	public void onTouchEvent(final RecyclerView view, final MotionEvent motionEvent) {
		Util.log("onTouchEvent " + motionEvent.getAction());
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

	}

}
