/*
 * Checks the default cafe list through its RecyclerView: paging on scroll, restart on pull to
 * refresh, and unread badges from pushes. Search is checked too: it replaces the list with hits,
 * opens a hit as a cafe home, refuses an empty word, and shows an empty text when nothing matches.
 * Row counts include the banner header at position 0.
 */
package i2l.app.fandom.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import i2l.app.fandom.JobTestBase;
import i2l.app.fandom.menu.FragCafeHome;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Browse the cafe list; search cafes. */
public class CafeListTest extends JobTestBase {

    /**
     * The adapter count of the first visible RecyclerView, banner header included.
     */
    private int listCount() {
        return ((RecyclerView) host.find("recyclerView", 0)).getAdapter().getItemCount();
    }

    @Test
    public void cafeListPagesRefreshesAndShowsUnreadBadge() throws Exception {
        startToMain();
        assertEquals(31, listCount()); // banner header + first page of 30 cafes
        // Scrolling to the end asks the server for the next page.
        host.scroll("recyclerView");
        assertEquals(34, listCount()); // second page: the remaining 3 of 33
        host.scroll("recyclerView"); // on to the new end: no third page
        assertEquals(34, listCount());
        RecyclerView list = (RecyclerView) host.find("recyclerView", 0);
        // Position 33 is the last row: the header plus 33 cafes.
        View last = list.findViewHolderForAdapterPosition(33).itemView;
        assertEquals("Fan Club 33", ((TextView) last.findViewById(i2l.app.fandom.R.id.txtName)).getText().toString());

        list.scrollToPosition(0); // back up to the top, where the list is pulled down
        host.refresh("swipe_refresh_widget");
        assertEquals(31, listCount()); // pull to refresh starts again from the first page

        // Two pushes for cafe 1 give its row a badge of 2.
        host.push("{\"idx\":1,\"cafeIdx\":1,\"contentsIdx\":2,\"type\":\"newcontents\",\"title\":\"Tour announced\"}");
        host.push("{\"idx\":2,\"cafeIdx\":1,\"contentsIdx\":3,\"type\":\"newcontents\",\"title\":\"Behind the scenes\"}");
        assertEquals("Aurora Fan Cafe", text("txtName", 0));
        assertEquals("2", text("txtPushCount", 0));
    }

    @Test
    public void searchFindsCafesAndOpensOne() throws Exception {
        startToMain();
        host.tap("btnSearch", 0);
        host.type("editSearch", "club 2"); // a keyword with a space
        host.tap("btnSearch", 0);
        assertEquals(10, listCount()); // Fan Club 20 .. 29
        assertEquals("Fan Club 20", text("txtName", 0));

        // Tapping a hit opens the cafe home fragment under its class-name tag, titled with that
        // cafe's name.
        host.tap("txtName", 0);
        FragmentActivity act = (FragmentActivity) host.top();
        assertTrue(act.getSupportFragmentManager().findFragmentByTag(FragCafeHome.class.getName()) instanceof FragCafeHome);
        assertEquals("Fan Club 20", text("txtTitle", 0));
    }

    @Test
    public void emptyKeywordIsRefusedAndNoHitShowsNothingFound() throws Exception {
        startToMain();
        host.tap("btnSearch", 0);
        EditText edit = (EditText) host.find("editSearch", 0);
        // The keyboard's search action on the empty field triggers the "Enter a search word."
        // toast; settle lets the posted UI work run first.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
        assertEquals("Enter a search word.", ShadowToast.getTextOfLatestToast());
        host.tap("btnSearch", 0); // empty: the field closes, no search
        // The title shows again and no search fragment was added.
        assertEquals(View.VISIBLE, host.find("txtTitle", 0).getVisibility());
        assertNull(((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag(FragAppSearchList.class.getName()));

        host.tap("btnSearch", 0);
        host.type("editSearch", "no such cafe");
        host.tap("btnSearch", 0);
        // "android:empty" is the list's empty view; a search with no hits shows the message there.
        assertEquals("Nothing found.", text("android:empty", 0));
    }
}
