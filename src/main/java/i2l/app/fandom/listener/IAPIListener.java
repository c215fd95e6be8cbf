/*
 * Reports an API call's plain completion or its failure code and message.
 */
package i2l.app.fandom.listener;

public interface IAPIListener {
	void onComplete();
	void onFail(int code, String msg);
}
