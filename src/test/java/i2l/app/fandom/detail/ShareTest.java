/*
 * Checks the two share items of the style-3 More popup by the intent each sends out of the app,
 * taken as the newest entry of host.outside. The chat share must target the chat app's package,
 * with the title first and the share URL last in its text. The other item opens the store page
 * while no matching package is installed. After a package is installed through the shadow package
 * manager, it sends ACTION_SEND with the subject and the URL.
 */
package i2l.app.fandom.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import org.junit.Test;

/** Share a post (style 3) through KakaoTalk or Facebook, with the group's share URL. */
public class ShareTest extends DetailTestBase {

    /**
     * Back closes the More popup so the next call can open it again.
     */
    private Intent share(String item) throws Exception {
        host.tap("layoutBottomItem4", 0); // "More"
        host.tap(item, 0);
        host.back();
        return host.outside.get(host.outside.size() - 1);
    }

    @Test
    public void kakaoAndFacebookCarryTheShareUrl() throws Exception {
        openCafe();
        host.tap("layoutItem1", 0); // "Tour announced", post 2
        String url = "http://127.0.0.1:18080/share/2"; // the group's shareUrl and the post's idx
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());

        Intent kakao = share("moreItem2");
        assertEquals("com.kakao.talk", kakao.getPackage());
        String text = kakao.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Tour announced\n") && text.endsWith("Show details\n" + url));

        assertEquals("market://details?id=com.facebook.katana", share("moreItem3").getDataString()); // no Facebook app: its store page

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(host.app.getPackageManager()).installPackage(facebook);
        Intent send = share("moreItem3");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.facebook.katana", send.getPackage());
        assertEquals("Tour announced", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
