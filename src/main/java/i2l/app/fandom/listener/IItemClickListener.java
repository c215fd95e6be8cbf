/*
 * Reports a click on an item given by its int position.
 */
package i2l.app.fandom.listener;

public interface IItemClickListener {
	void onItemClick(int position);
}
