package i2l.app.fandom.common;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Reports when a RecyclerView has been scrolled forward to its last item, so the next page can be
 * loaded. Works with Linear, Grid (a LinearLayoutManager) and StaggeredGrid layout managers.
 */
public class RecyclerViewScrollChangedListener extends RecyclerView.OnScrollListener {

	public interface OnScrollBottom {
		public void onBottom();
	}

	private OnScrollBottom mListener;

	public RecyclerViewScrollChangedListener(final OnScrollBottom listener) {
		mListener = listener;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		// Only a forward scroll by the user counts; layout passes report (0, 0).
		if (mListener == null || (dx <= 0 && dy <= 0)) {
			return;
		}

		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		if (manager == null) {
			return;
		}

		int itemCount = manager.getItemCount();
		int lastVisible = getLastVisiblePosition(manager);

		if (itemCount > 0 && lastVisible >= itemCount - 1) {
			mListener.onBottom();
		}
	}

	private int getLastVisiblePosition(RecyclerView.LayoutManager manager) {
		if (manager instanceof StaggeredGridLayoutManager) {
			int[] positions = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
			int max = RecyclerView.NO_POSITION;
			for (int position : positions) {
				max = Math.max(max, position);
			}
			return max;
		} else if (manager instanceof LinearLayoutManager) {
			// GridLayoutManager is a LinearLayoutManager too.
			return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
		}
		return RecyclerView.NO_POSITION;
	}
}
