/*
 * A single callback signalling that profile changes should be saved.
 */
package i2l.app.fandom.listener;

public interface IModifyProfileListener {
	void onSaveModify();
}
