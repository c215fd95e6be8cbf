package common.lib;

/**
 * Told the size a view was given after a ratio resize.
 */
public interface IViewListener {
	void onDecidedSize(int width, int height);
}
