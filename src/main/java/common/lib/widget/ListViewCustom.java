/*
 * ListView that, while setScrollLock(true) is in effect, drops move events in its own dispatch so
 * a drag cannot scroll it.
 */
package common.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView whose touch scrolling can be locked; taps still reach the rows and footers.
 */
public class ListViewCustom extends ListView {

	private boolean mScrollLock = false;

	public ListViewCustom(Context context) {
		super(context);
	}

	public ListViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollLock(boolean lock) {
		mScrollLock = lock;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_MOVE is consumed. Returning true marks it handled, so the list never sees
		// the drag, while down, up and cancel still go through the normal dispatch.
		if(mScrollLock && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
