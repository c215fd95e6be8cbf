/*
 * Reports an API call's completion with a double rating, or its failure.
 */
package i2l.app.fandom.listener;

public interface IAPIReturnRatingListener {
	void onComplete(double rating);
	void onFail(int code, String msg);
}
