/*
 * Reports an API call's completion with a count, or its failure.
 */
package i2l.app.fandom.listener;

public interface IAPIReturnCountListener {
	void onComplete(int count);
	void onFail(int code, String msg);
}
