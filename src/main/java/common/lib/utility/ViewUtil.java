/*
 * Sizes a view so its height follows a given width-to-height ratio at the view's current laid-out
 * width. When the view has no width yet, the work waits for the next pre-draw pass, and the chosen
 * size is then reported to an optional listener.
 */
package common.lib.utility;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import common.lib.IViewListener;

public class ViewUtil {

	public static void resizeRatioView(int width, int height, View targetView, ViewGroup.LayoutParams params) {
		resizeRatioView(width, height, targetView, params, null);
	}
	
	public static void resizeRatioView(int width, int height, final View view, final ViewGroup.LayoutParams params, final IViewListener litener) {
		// A 400x300 source gives a ratio of 0.75; width must be non-zero.
		final float ratio = (float) height/(float) width;
		if(view.getWidth() <= 0){
			// Wait until the view has been laid out and has a width
			ViewTreeObserver vto = view.getViewTreeObserver(); 
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				
				@Override
				public boolean onPreDraw() {
					if(view.getWidth() <= 0){
						return true;
					}
					setViewSize(view, params, ratio);
					if(litener != null){
						litener.onDecidedSize(params.width, params.height);
					}
					view.getViewTreeObserver().removeOnPreDrawListener(this);
					// Returning false cancels this draw so the frame is redrawn with the new
					// layout params.
					return false;
				}
			});
		}else{
			setViewSize(view, params, ratio);
			if(litener != null){
				litener.onDecidedSize(params.width, params.height);
			}
		}
	}
	
	private static void setViewSize(View view, ViewGroup.LayoutParams params, float ratio) {
		params.width = view.getWidth();
		// A 1080-pixel-wide view with ratio 0.75 gets height 810.
		params.height = (int) (view.getWidth() * ratio);
		view.setLayoutParams(params);
		view.invalidate();
	}
}
