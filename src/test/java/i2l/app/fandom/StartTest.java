/*
 * Checks the app's start. The Application class is ApplicationExt, and the splash activity
 * inflates the intro image view. After the launcher and the first-launch guide, the slide-menu
 * shell is on top, the audio service is set, and the seeded cafe list shows with its first cafe.
 */
package i2l.app.fandom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import i2l.app.fandom.navi.ActNaviStyleSlideMenu;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends JobTestBase {

    @Test
    public void applicationAndSplashLayout() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationExt);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).create().get();
        assertNotNull(splash.findViewById(R.id.webImgIntro));
    }

    @Test
    public void splashReachesCafeListWithSeedCafes() throws Exception {
        startToMain();
        assertTrue(host.top() instanceof ActNaviStyleSlideMenu);
        assertNotNull(((ApplicationExt) RuntimeEnvironment.getApplication()).mAudioService);
        RecyclerView list = (RecyclerView) host.find("recyclerView", 0);
        // 31 rows are the banner header plus the first page of 30 cafes.
        assertEquals(31, list.getAdapter().getItemCount());
        assertEquals("Aurora Fan Cafe", text("txtName"));
    }
}
