package i2l.app.fandom.widget;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Comment list and input for one content item, shown as CommentDialog with its bottom edge on
 * the anchor's top edge, so the anchor (the detail screen's bottom bar) stays visible.
 */
public class CommentPopupWindow {
	private FragmentActivity mAct;
	private long mBoardIdx;
	private long mCtIdx;
	private View mAnchor;

	public CommentPopupWindow(Activity act, long boardIdx, long ctIdx, View anchor) {
		this.mAct = (FragmentActivity) act;
		this.mBoardIdx = boardIdx;
		this.mCtIdx = ctIdx;
		this.mAnchor = anchor;
	}

	public void show() {
		FragmentManager fm = mAct.getSupportFragmentManager();
		CommentDialog dialog = CommentDialog.getInstance(mBoardIdx, mCtIdx);
		dialog.show(fm, CommentDialog.class.getName());
		// Runs the show now, so the dialog's window exists and can be moved.
		fm.executePendingTransactions();

		if (mAnchor != null && dialog.getDialog() != null && dialog.getDialog().getWindow() != null) {
			int[] location = new int[2];
			mAnchor.getLocationInWindow(location);
			// CommentDialog keeps its window at the bottom; y lifts it by the height below the anchor's top.
			Window window = dialog.getDialog().getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.y = Math.max(0, mAnchor.getRootView().getHeight() - location[1]);
			window.setAttributes(params);
		}
	}
}
