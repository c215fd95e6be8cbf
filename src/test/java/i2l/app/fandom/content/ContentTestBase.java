package i2l.app.fandom.content;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import i2l.app.fandom.JobTestBase;
import java.util.ArrayList;
import java.util.List;

/** Aurora Fan Cafe (cafe 1): tabs Home (portal: 101, 102, 103), Feeds (104, 105, 106), Calendar (107, 108), Gallery (109, 110), Free Talk (111). */
abstract class ContentTestBase extends JobTestBase {

    /** Picks the board in row `row` of the menu tab `tab`. */
    protected void openBoard(int tab, int row) throws Exception {
        host.item("menuPager", tab);
        host.item("recyclerView", row);
    }

    protected RecyclerView.Adapter<?> list() {
        return ((RecyclerView) host.find("recyclerView", 0)).getAdapter();
    }

    /** Text of view `id` in the row at adapter position `position` of the list, brought into view. */
    protected String rowText(int position, int id) throws Exception {
        host.scroll("recyclerView", position);
        RecyclerView rv = (RecyclerView) host.find("recyclerView", 0);
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Texts of every view with that id on the screen, top to bottom. */
    protected List<String> texts(String id) {
        List<String> out = new ArrayList<>();
        for (int n = 0; ; n++) {
            try {
                out.add(text(id, n));
            } catch (IllegalArgumentException e) {
                return out;
            }
        }
    }

    protected boolean shown(String id) {
        try {
            return host.find(id, 0).getVisibility() == View.VISIBLE;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
