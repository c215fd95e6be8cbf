/*
 * Notice list events: an item was opened, or an int height was reported.
 */
package i2l.app.fandom.listener;

public interface INoticeListListener {
	void onItemOpen();
	void onDecidedHeight(int height);
}
