/*
 * Reports a RecyclerView row click by passing the view, not a position.
 */
package i2l.app.fandom.listener;

import android.view.View;

public interface IRecyclerItemClickListener {
	void onItemClick(View view);
}
