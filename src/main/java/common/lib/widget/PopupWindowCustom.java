/*
 * Shows a layout in a PopupWindow placed above or below a trigger view and offset horizontally
 * from the trigger's center, and dismisses it on any touch outside. The constructor measures the
 * layout once so show can use its measured size to compute the screen position.
 */
package common.lib.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import common.lib.utility.Util;

public class PopupWindowCustom implements View.OnTouchListener {

	protected final WindowManager windowManager;

	private View triggerView;
	private PopupWindow window;
	private boolean alignTop;
	private boolean alignLeft;
	private float paddingPercent;

	public PopupWindowCustom(View triggerView, View layout, boolean alignTop, boolean alignLeft) {
		this.triggerView = triggerView;
		this.alignTop = alignTop;
		this.alignLeft = alignLeft;

		window = new PopupWindow(triggerView.getContext());
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setTouchable(true);
		window.setTouchInterceptor(this);

		windowManager = (WindowManager) triggerView.getContext().getSystemService(Context.WINDOW_SERVICE);

		window.setContentView(layout);
		window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// Measuring with zero specs, which means unspecified, gives the content's natural size
		// before it is shown.
		layout.measure(0,0);

		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);

	}
	
	public void setPaddingSide(float percent){
		this.paddingPercent = percent;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			window.dismiss();
			return true;
		}
		return false;
	}

	public void dismiss(){
		window.dismiss();
	}

	public void show(){
		int padding = 0;
		if(paddingPercent > 0){
			// A 200-pixel-wide content with 0.1 gives 20 pixels of padding.
			padding = (int) (window.getContentView().getMeasuredWidth() * paddingPercent);
			Util.log(padding);
		}

		int[] location = new int[2];
		triggerView.getLocationOnScreen(location);

		if(alignTop){
			location[1] = location[1] - window.getContentView().getMeasuredHeight();
		}
		else{
			location[1] = location[1] + triggerView.getHeight();
		}
		if(alignLeft){
			// Ends the popup at the trigger's center plus padding. A trigger at x 300 that is 100
			// wide, with content 200 wide and padding 20, gives x 170, so the popup spans to 370.
			location[0] = location[0] - window.getContentView().getMeasuredWidth() + triggerView.getWidth() / 2 + padding;
		}
		else{
			// Starts the popup at the trigger's center minus padding, so it extends to the right.
			location[0] = location[0] + triggerView.getWidth() / 2 - padding;
		}
		window.showAtLocation(triggerView, Gravity.NO_GRAVITY, location[0], location[1]);
	}
}
