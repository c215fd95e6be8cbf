package i2l.app.fandom.detail;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Rate a post in half stars; the server's average shows in the post and the list behind. */
public class RateTest extends DetailTestBase {

    @Test
    public void halfStarRatingShowsTheServersAverage() throws Exception {
        openCafe();
        host.tap("txtBoardInto", 0);
        host.item("recyclerView", 2); // "Tour announced": Bob gave 8 of 10 (4.0)
        host.tap("layoutBottomItem1", 0);
        signIn("alice@example.com", "alicepass1");
        host.tap("layoutBottomItem1", 0);
        host.type("ratingBar", "3.5"); // sent as 7 of 10
        assertEquals("Thanks for rating.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(3.8, post(2).getDouble("rating"), 0.001); // (8 + 7) / 2 / 2, one decimal
        assertEquals("3.8", text("txtGradeCount", 0));
        host.tap("btnBack", 0);
        assertEquals("3.8", text("txtRatingCount", 0)); // the list behind heard RATING_CHANGED
    }
}
