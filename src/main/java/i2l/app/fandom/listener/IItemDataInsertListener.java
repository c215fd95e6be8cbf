/*
 * Reports that an item was inserted at the given position.
 */
package i2l.app.fandom.listener;

public interface IItemDataInsertListener {
	void onItemDataInsert(int position);
}
