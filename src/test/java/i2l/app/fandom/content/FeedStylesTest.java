/*
 * Checks the feed, cover flow, card and creep board styles in Aurora, plus one cover-flow board in
 * Stellar that needs sign-in. It covers how each style shows its rows and what a tap on a part
 * opens: audio playback in place, a link sent outside the app, comments and likes updated in the
 * list, and the video and YouTube players. Rows are checked by adapter position after scrolling
 * them into view, because a view holder exists only for bound rows. last() reads the newest intent
 * the host recorded as leaving the app.
 */
package i2l.app.fandom.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import common.lib.media.ActVideoPlayerFullScreen;
import common.lib.media.ActYoutubePlayer;
import i2l.app.fandom.ApplicationExt;
import i2l.app.fandom.R;
import i2l.app.fandom.content.extra.ActComment;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** The SNS feed, the cover flow, waterflow cards and the creep list. */
public class FeedStylesTest extends ContentTestBase {

    @Test
    public void feedShowsEveryPartTypeInlineAndPlaysAudio() throws Exception {
        openCafe();
        host.tap("txtBoardInto", 1); // Fan Feed: a notice, then posts led by text, audio, link, map, YouTube, image, video
        // The i-th id must be visible in row i, so the list order follows the feed's order, and
        // its size, 8, is also the expected row count: a notice plus seven posts.
        List<Integer> parts = Arrays.asList(R.id.txtName, R.id.txtDesc, R.id.seekBarMultipartAudio, R.id.txtMultipartLink,
                R.id.lite_listrow_map, R.id.youtubeThumb, R.id.webImgMultipart, R.id.videoMultipart);
        RecyclerView feed = (RecyclerView) host.find("recyclerView", 0);
        assertEquals(parts.size(), feed.getAdapter().getItemCount());
        for (int i = 0; i < parts.size(); i++) {
            host.scroll("recyclerView", i);
            assertTrue("row " + i, feed.findViewHolderForAdapterPosition(i).itemView.findViewById(parts.get(i)).isShown());
        }
        // Row 2 is the audio-led post; it is scrolled into view so its play button can be tapped.
        host.scroll("recyclerView", 2);
        host.tap("imgMultipartAudioPlay", 0);
        host.waitFor(2000);
        assertTrue(((ApplicationExt) host.app).mAudioService.isPlaying());
        // A duration other than "00:00" shows that playback progress got back from the audio
        // service to the row.
        assertNotEquals("00:00", text("txtMultipartAudioDuration", 0)); // progress reaches the feed, the service's client
        host.scroll("recyclerView", 3);
        host.tap("layoutLink", 0);
        assertEquals("https://www.example.org/tickets", last().getDataString());
    }

    @Test
    public void coverFlowShowsNoticesCoversAndTheChosenCover() throws Exception {
        openCafe();
        host.scroll("recyclerView", 2);
        // The row is found by board name, so the tap does not depend on where Cover Story sits
        // after the scroll.
        host.tap("txtBoardInto", texts("txtBoardName").indexOf("Cover Story"));
        assertEquals(1, texts("txtName").size()); // two notices, folded to the first
        host.tap("txtOpen", 0);
        assertEquals(Arrays.asList("Cover story notice", "Cover vote"), texts("txtName"));
        // Two notices plus the close footer make three list items.
        assertEquals(3, ((android.widget.ListView) host.find("listNotice", 0)).getAdapter().getCount()); // and the close footer
        // Three covers fit on one page, so there is a single pager page.
        assertEquals(1, ((android.support.v4.view.ViewPager) host.find("viewpager", 0)).getAdapter().getCount()); // three covers a page
        // Called only for its failure: the test stops if no indicator is on screen.
        host.find("indicator", 0);
        host.tap("webImgCover", 1); // Cover: stage, an image and a video
        assertEquals(2, ((RecyclerView) host.find("multipartList", 0)).getAdapter().getItemCount());
    }

    @Test
    public void coverFlowHeaderLikesAndOpensComments() throws Exception {
        startToMain();
        // Row 3 of the main list is Stellar, which opens only after signing in.
        host.item("recyclerView", 3); // Stellar Club asks to sign in
        signIn("alice@example.com", "alicepass1");
        openBoard(1, 1); // Highlights: cover flow with a detail header
        assertEquals("Highlight", text("txtCtTitle", 0));
        host.tap("layoutLike", 0);
        assertEquals("1", text("txtLikeCount", 0));
        host.tap("layoutComment", 0);
        assertTrue(host.top() instanceof ActComment);
    }

    @Test
    public void cardsLikeAndCommentInPlace() throws Exception {
        openCafe();
        openBoard(1, 0); // Photo Wall
        // The first tap asks for sign-in instead of liking, so the same tap is repeated after
        // signIn.
        host.tap("layoutLike", 1); // Map of the venue; signing in first
        signIn("alice@example.com", "alicepass1");
        host.tap("layoutLike", 1);
        assertEquals("1", rowText(1, R.id.txtLikeCount));
        host.tap("layoutComment", 1);
        assertTrue(host.top() instanceof ActComment);
        host.type("editComment", "Easy to find");
        host.tap("btnInput", 0);
        host.back();
        // The comment sent in ActComment must raise the card's comment count once back in the
        // list.
        assertEquals("1", rowText(1, R.id.txtCommentCount));
    }

    @Test
    public void creepVideoIconsOpenThePlayers() throws Exception {
        openCafe();
        openBoard(1, 1); // Deep Dive
        host.tap("iconVideo", 0); // Rehearsal video
        Activity player = host.top();
        assertTrue(player instanceof ActVideoPlayerFullScreen);
        // The full-screen player gets the part's file URL through the VIDEO_INFO_URL extra.
        assertTrue(player.getIntent().getStringExtra("VIDEO_INFO_URL").endsWith("/clip.mp4"));
        host.back();
        host.tap("iconVideo", 1); // Interview, a YouTube part
        assertTrue(host.top() instanceof ActYoutubePlayer);
        // A YouTube part opens its own player, with the video id passed through the YOUTUBE_ID
        // extra.
        assertEquals("M7lc1UVf-VE", host.top().getIntent().getStringExtra("YOUTUBE_ID"));
    }

    /**
     * Throws IndexOutOfBoundsException if nothing has been sent out of the app yet.
     */
    private android.content.Intent last() {
        return host.outside.get(host.outside.size() - 1);
    }
}
