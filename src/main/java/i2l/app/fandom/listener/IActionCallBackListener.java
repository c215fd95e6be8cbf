/*
 * A single no-argument callback through which an action reports back.
 */
package i2l.app.fandom.listener;

public interface IActionCallBackListener {
	void onActionCallBack();
}
