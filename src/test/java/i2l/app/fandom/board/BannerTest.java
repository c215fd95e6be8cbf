package i2l.app.fandom.board;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import i2l.app.fandom.JobTestBase;
import org.junit.Test;

/** The board banner carousel: wraps round, moves on by itself, and a tap dials, browses or mails. */
public class BannerTest extends JobTestBase {

    private ViewPager openBoardBanner(int menuPage, String boardLink, int n) throws Exception {
        startToMain();
        host.tap("txtName", 0); // Aurora
        host.item("menuPager", menuPage);
        host.waitFor(200);
        host.tap(boardLink, n);
        return (ViewPager) host.find("InfiniteViewPager", 0);
    }

    private Intent lastOutside() {
        return host.outside.get(host.outside.size() - 1);
    }

    @Test
    public void bannersTurnByThemselvesWrapAndOpenTheirLinks() throws Exception {
        ViewPager banner = openBoardBanner(0, "txtBoardInto", 0); // Notice & News: a URL banner and a mail banner
        assertEquals(0, banner.getCurrentItem());
        host.waitFor(5500);
        assertEquals(1, banner.getCurrentItem());
        host.waitFor(5500);
        assertEquals(0, banner.getCurrentItem()); // past the last banner comes the first again

        host.item("InfiniteViewPager", 0);
        assertEquals(Intent.ACTION_VIEW, lastOutside().getAction());
        assertEquals("https://www.example.org/news", lastOutside().getDataString());
        host.item("InfiniteViewPager", 1);
        assertEquals(Intent.ACTION_SENDTO, lastOutside().getAction());
        assertEquals("help@example.org", lastOutside().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void aSingleBannerStaysAndDials() throws Exception {
        ViewPager banner = openBoardBanner(2, "txtTitle", 2); // Calendar > Events: one phone banner
        assertEquals(1, banner.getAdapter().getCount());
        host.waitFor(5500);
        assertEquals(0, banner.getCurrentItem());
        host.item("InfiniteViewPager", 0);
        assertEquals(Intent.ACTION_DIAL, lastOutside().getAction());
        assertEquals("tel:0212345678", lastOutside().getDataString());
    }
}
