package i2l.app.fandom.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import i2l.app.fandom.R;
import i2l.app.fandom.content.detail.ActContentsDetail;
import org.junit.Test;

/** List types 1, 2, 3 and the FragContentAPI rules every list style rests on. */
public class ContentListTest extends ContentTestBase {

    @Test
    public void listStylesShowTheirBoardAndOpenAPost() throws Exception {
        openCafe();
        host.tap("txtBoardInto", 0); // Notice & News: list type 1 with a banner and a notice
        assertTrue(list() instanceof AdapterContentsListType1);
        assertEquals(4, list().getItemCount());
        assertEquals("Welcome to Aurora Fan Cafe", text("txtName", 0));
        assertEquals("Tour announced", text("txtName", 1));
        assertFalse(shown("btnWrite"));
        host.item("recyclerView", 2);
        assertTrue(host.top() instanceof ActContentsDetail);
        assertEquals("Tour announced", text("txtTitle", 0));
        host.back();
        host.back();
        openBoard(1, 2); // Headlines: list type 2
        assertTrue(list() instanceof AdapterContentsListType2);
        assertEquals("Headline one", text("txtName", 0));
        host.back();
        openBoard(3, 0); // Album: list type 3
        assertTrue(list() instanceof AdapterContentsListType3);
        assertEquals("Album photo 1", text("txtName", 0));
    }

    @Test
    public void writeButtonFollowsTheLevelAndALikeInThePostReachesTheList() throws Exception {
        openCafe();
        openBoard(3, 1); // Members Only: reading asks to sign in
        signIn("bob@example.com", "bobpass12"); // regular member (level 3)
        assertEquals("Members only post", text("txtName", 0));
        assertTrue(shown("btnWrite")); // board writes at level 3
        host.back();
        host.item("menuPager", 0);
        host.tap("txtBoardInto", 0);
        assertFalse(shown("btnWrite")); // Notice & News writes at level 2 and up only
        host.item("recyclerView", 3); // Behind the scenes, no likes yet
        host.tap("layoutBottomItem2", 0);
        host.back();
        assertEquals("1", rowText(3, R.id.txtLikeCount));
    }

    @Test
    public void changeBroadcastsTouchOnlyTheirBoard() throws Exception {
        openCafe();
        host.tap("txtBoardInto", 0);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(host.app);
        lbm.sendBroadcast(new Intent("i2l.app.fandom.RATING_CHANGED").putExtra("BOARD_IDX", 101L).putExtra("CONTENTS_IDX", 2L).putExtra("RATING_AVERAGE", 2.5));
        lbm.sendBroadcast(new Intent("i2l.app.fandom.LIKE_CHANGED").putExtra("BOARD_IDX", 102L).putExtra("CONTENTS_IDX", 2L).putExtra("LIKE_COUNT", 9));
        host.settle();
        assertEquals("2.5", rowText(2, R.id.txtRatingCount));
        assertEquals("1", rowText(2, R.id.txtLikeCount));
        lbm.sendBroadcast(new Intent("i2l.app.fandom.CONTENTS_REFRESH").putExtra("BOARD_IDX", 101L));
        host.settle();
        assertEquals("4.0", rowText(2, R.id.txtRatingCount)); // reloaded from the server
    }

    @Test
    public void emptyBoardShowsTheServersMessage() throws Exception {
        startToMain();
        host.item("recyclerView", 4); // Fan Club 4: one board, no posts
        assertEquals("No posts yet.", text("android:empty", 0));
    }
}
