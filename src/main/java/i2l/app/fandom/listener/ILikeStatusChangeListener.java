/*
 * Asks for a content's like status change, passing the clicked view.
 */
package i2l.app.fandom.listener;

import android.view.View;

import i2l.app.fandom.bean.BeanContent;

public interface ILikeStatusChangeListener {
	void onRequestLikeStatusChange(View clickView, BeanContent contents);
}
