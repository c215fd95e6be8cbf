/*
 * Reports that the item at a given position had its data changed.
 */
package i2l.app.fandom.listener;

public interface IItemDataChangedListener {
	void onItemDataChanged(int position);
}
