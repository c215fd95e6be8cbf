/*
 * Lets one list view carry several scroll listeners. addScrollListener collects them in the order
 * added, and each scroll-state change and scroll event is passed on to every one of them in that
 * order, with the same arguments.
 */
package common.lib.listener;

import android.widget.AbsListView;

import java.util.ArrayList;

/**
 * One OnScrollListener that passes every event on to all listeners added to it.
 */
public class MultiScrollListener implements AbsListView.OnScrollListener {

	private final ArrayList<AbsListView.OnScrollListener> mListeners = new ArrayList<AbsListView.OnScrollListener>();

	public void addScrollListener(AbsListView.OnScrollListener listener) {
		// Null is dropped so the loops never call into null; adding the same listener twice keeps
		// both entries, so it is called twice.
		if(listener != null) {
			mListeners.add(listener);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		for(AbsListView.OnScrollListener listener : mListeners) {
			listener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		for(AbsListView.OnScrollListener listener : mListeners) {
			listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
