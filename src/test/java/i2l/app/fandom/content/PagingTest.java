package i2l.app.fandom.content;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** Paging at the end of a list (56 a board page, 50 a search page), with 60 more posts in Free Talk and 54 more in Deep Dive. */
public class PagingTest extends ContentTestBase {

    @Override
    protected Map<String, String> serverOptions() {
        Map<String, String> options = new HashMap<>();
        options.put("fill", "111:60,105:54");
        return options;
    }

    @Test
    public void boardLoadsTheNextPageAtTheEndAndRefreshStartsOver() throws Exception {
        openCafe();
        host.item("menuPager", 4); // Free Talk: 62 posts
        assertEquals(56, list().getItemCount());
        host.scroll("recyclerView");
        assertEquals(62, list().getItemCount());
        host.scroll("recyclerView");
        assertEquals("Hello everyone 60", texts("txtName").get(texts("txtName").size() - 1));
        host.refresh("swipe_refresh_widget");
        assertEquals(56, list().getItemCount());
    }

    @Test
    public void searchLoadsTheNextPageAtTheEnd() throws Exception {
        openCafe();
        host.tap("btnSearch", 0);
        host.type("editSearch", "hello");
        host.ime("editSearch");
        assertEquals(50, list().getItemCount());
        host.scroll("recyclerView");
        assertEquals(62, list().getItemCount());
    }

    @Test
    public void rowsUnderABannerStayInStepWhenAPageArrives() throws Exception {
        openCafe();
        openBoard(1, 1); // Deep Dive: a banner over 57 posts
        host.scroll("recyclerView");
        assertEquals(58, list().getItemCount());
        host.scroll("recyclerView");
        List<String> titles = texts("txtTitle");
        assertEquals(titles.toString(), "Rehearsal video 54", titles.get(titles.size() - 1)); // not the row above it again
    }
}
