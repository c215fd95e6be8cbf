/*
 * Brackets an API call: start, a list of T, then finish.
 */
package i2l.app.fandom.listener;

import java.util.ArrayList;

public interface IAPITaskListener<T> {
	void onStartAPI();
	void responseAPI(ArrayList<T> response);
	void onFinishAPI();
}
